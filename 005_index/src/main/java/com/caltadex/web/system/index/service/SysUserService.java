package com.caltadex.web.system.index.service;

import com.caltadex.core.dao.page.PagingBean;
import com.caltadex.web.core.queryfilter.QueryFilter;
import com.caltadex.web.system.index.entity.SysOrganization;
import com.caltadex.web.system.index.entity.SysRole;
import com.caltadex.web.system.index.entity.SysUser;
import com.caltadex.web.system.index.service.impl.SysUserServiceImpl;

import java.util.List;
import java.util.Map;

/**
 * 基础用户操作服务
 *
 */
public interface SysUserService {

	/**
	 * Checks a login attempt. The flag tells the implementation whether the password in entityBean
	 * still needs encrypting. The String result carries the outcome.
	 */
	String validateLogin(SysUser entityBean, String captcha, boolean passwordEncrypter);

	/**
	 * Deletes a single user by ID.
	 */
	String delete(Integer userId);

	/**
	 * Deletes several users; physical selects the kind of delete the implementation performs.
	 */
	String deleteBatch(List<Integer> userId, boolean physical);

	/**
	 * userId is typed Object, so callers may pass more than one key type. full asks for the fuller
	 * form of the user.
	 */
	SysUser getUser(Object userId, boolean full);

	/**
	 * uid is a String here, unlike the Integer IDs elsewhere.
	 */
	String resetCount(String uid);

	/**
	 * Returns only the role IDs; userRoleEntityList returns the role entities for the same user.
	 */
	List<Integer> userRoleList(Integer userId);

	List<SysRole> userRoleEntityList(Integer userId);

	/**
	 * 更新用户角色
	 *
	 * @param userId
	 * @param roleId
	 * @param ADD_ROLE
	 * @return
	 */
	String updateUserRoles(Integer userId, String roleId, Integer ADD_ROLE);

	/**
	 * 查询部门人员
	 *
	 * @param orgId
	 * @return
	 */
	List<SysUser> loadDepartmentUsers(Integer orgId);

	/**
	 * 保存用户
	 *
	 * @param user
	 * @return
	 */
	String addUser(SysUser user);

	/**
	 * 保存注册用户
	 *
	 * @param user
	 * @return
	 */
	String saveRegisterUser(SysUser user);

	/**
	 * 批量保存用户
	 *
	 * @param user
	 * @return
	 */
	String saveUserList(List<SysUser> user);

	/**
	 * 创建用户
	 */
	public String saveApplyRegister(Integer id);

	/**
	 * 校验用户输入密码
	 *
	 * @param password
	 * @param loginName
	 * @return
	 */
	String isValidPassword(String password, String loginName);

	/**
	 * 保存新的密码
	 *
	 * @param userId
	 * @param oldPassword
	 * @param newPassword
	 * @return
	 */
	String saveNewPassword(Integer userId, String oldPassword, String newPassword);

	/**
	 * 删除此人的部门信息,并将人员变为可用状态
	 *
	 * @param userId
	 * @param orgId
	 * @return
	 */
	String deleteUserFromOrg(Integer userId, Integer orgId);

	/**
	 * 根据上级用户查找下级节点
	 *
	 * @param parentUserId
	 * @param companyId
	 * @return
	 */
	public List loadSubNodes(Integer parentUserId, Integer companyId);

	/**
	 * 根据角色id查找用户
	 *
	 * @param roleId
	 * @return
	 */
	public List findUsersByRole(Integer roleId);

	/**
	 * listBelongDepartment:根据用户id，查询用户所属的分支机构
	 *
	 * @param userId
	 * @param companyId
	 * @return
	 */
	List listBelongDepartment(Integer userId, Integer companyId);

	/**
	 * 根据用户ID列表获取用户列表
	 *
	 * @param uids
	 * @return
	 */
	public List<SysUser> listUserByIds(List uids);

	/**
	 * 分页查询部门下的用户
	 *
	 * @param queryFilter
	 * @param pageSize
	 * @param pageIndex
	 * @param orgId
	 * @return
	 */
	PagingBean loadUsers(QueryFilter queryFilter, Integer pageSize, Integer pageIndex, Integer orgId);

	/**
	 * listSubordinateUsers:根据父ID，查找下级用户节点. <br/>
	 *
	 * @param userId
	 * @param companyId
	 * @return List
	 */
	List listSubordinateUsers(Integer userId, Integer companyId);

	/**
	 * listSubordinateDepartment:根据父ID，查找下级部门节点. <br/>
	 *
	 * @param userId
	 * @param companyId
	 * @return List
	 */
	List listSubordinateDepartment(Integer userId, Integer companyId);

	/**
	 * deleteUserFromRole:(从用户角色-组里删除用户). <br/>
	 *
	 * @param userId
	 * @param orgId
	 * @return String
	 */
	String deleteUserFromRole(Integer userId, Integer orgId);

	/**
	 * saveState:(设置用户的启用状态 ). <br/>
	 *
	 * @param approveId
	 * @param locked
	 * @return String
	 */
	String saveState(Integer approveId, Integer locked);

	/**
	 * 获取用户指定类型的部门列表
	 *
	 * @param userId
	 * @param type
	 * @return
	 */
	SysOrganization getUserOrgByOrgType(Integer userId, String type);

	/**
	 * loadUserByOrg:(加载部门下所有的人员). <br/>
	 *
	 * @param orgId
	 * @return List<SysUser>
	 */
	List<SysUser> loadUserByOrg(Integer orgId);

	/**
	 * 获取不包含信息的用户对象(基本信息),用于session,将对象序列化为string
	 *
	 * @param userId
	 * @return
	 */
	SysUser getSimpleUserInfo(String userId);

	/**
	 * 更新用户信息,用于在用户未登录前更新用户基本信息
	 *
	 * @param entityId
	 * @param fieldName
	 * @param fieldValue
	 */
	String updateUserInfo(Integer entityId, String fieldName, Object fieldValue);

	/**
	 * 重置密码
	 *
	 * @param password
	 * @param cursor
	 * @param userId
	 * @return
	 */
	public String resetPassword(String password, String cursor, String userId);

	/**
	 * 保存用户状态
	 *
	 * @param userId
	 * @param oper
	 * @return
	 */
	String saveUserStatus(List<Integer> userId, SysUserServiceImpl.OperationType oper);

	/**
	 * Each map is one row of user type data, returned as column name to value.
	 */
	List<Map<String, Object>> listUserTypes();

	/**
	 * getUserHomeUrls:(获取用户类型与首页对应关系，不允许调用其他模块接口). <br/>
	 *
	 * @return List<Map < String, Object>>
	 */
	List<Map<String, Object>> getUserHomeUrls();

	/**
	 * 获取角色拥有的自定义后台资源列表
	 *
	 * @param roleId
	 * @param rssType
	 * @return
	 */
	List<Map<String, Object>> listUserRssByRoleId(Integer roleId, String rssType);

	/**
	 * 添加用户的角色
	 */
	public int ADD_ROLE = 1;

	/**
	 * 更新用户的角色
	 */
	public int UPDATE_ROLE = 2;

	/**
	 * 删除用户的角色
	 */
	public int DELETE_ROLE = 3;
}
