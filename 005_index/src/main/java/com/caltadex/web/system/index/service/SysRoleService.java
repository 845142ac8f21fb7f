package com.caltadex.web.system.index.service;

import com.caltadex.core.dao.page.PagingBean;
import com.caltadex.web.core.queryfilter.QueryFilter;
import com.caltadex.web.system.index.entity.SysActionInfo;
import com.caltadex.web.system.index.entity.SysRole;
import com.caltadex.web.system.index.entity.SysRoleGroup;
import com.caltadex.web.system.index.entity.SysUrlMenu;

import java.util.List;

/**
 * 系统角色服务接口
 *
 */
public interface SysRoleService {

	/**
	 * 保存角色组
	 *
	 * @param sysRoleGroup
	 * @return
	 */
	String saveGroup(SysRoleGroup sysRoleGroup);

	/**
	 * 保存角色
	 *
	 * @param sysRole
	 * @return
	 */
	String save(SysRole sysRole);

	/**
	 * 批量保存角色
	 *
	 * @param sysRole
	 * @return
	 */
	String saveRoleList(List<SysRole> sysRole);

	/**
	 * 校验角色是否存在
	 *
	 * @param roleCode
	 * @return
	 */
	Integer checkRole(String roleCode);

	/**
	 * 删除角色组
	 *
	 * @param groupId
	 * @return
	 */
	String deleteRoleGroup(Integer groupId);

	/**
	 * 查找互斥的角色
	 *
	 * @param groupId
	 * @return
	 */
	List<Integer> loadRoleMutexIds(Integer groupId);

	/**
	 * 删除角色
	 *
	 * @param roleId
	 * @return
	 */
	String delete(Integer roleId);

	/**
	 * 查找角色组
	 *
	 * @param groupName
	 * @return
	 */
	List<SysRoleGroup> loadRoleGroups(String groupName);

	/**
	 * 加载角色列表
	 *
	 * @param queryFilter
	 * @param pageSize
	 * @param pageIndex
	 * @return
	 */
	PagingBean loadRoles(QueryFilter queryFilter, Integer pageSize, Integer pageIndex);

	/**
	 * 批量的分配用户角色，不是批量的分配角色给用户
	 *
	 * @param roleIds
	 * @param userIds
	 * @param relateType
	 * @return
	 */
	String addRolesToUser(List<Integer> roleIds, List<Integer> userIds, SysRole.RoleRelateType relateType);

	/**
	 * 批量的分配用户角色，不是批量的分配角色给用户
	 *
	 * @param roles
	 * @param userId
	 * @return
	 */
	String assignRolesToUser(List<Integer> roles, Integer userId);

	/**
	 * 分配功能资源
	 *
	 * @param ids
	 * @param roleId
	 * @param rssType
	 * @return
	 */
	String assignRssToRole(List<Object> ids, Integer roleId, String rssType);

	/**
	 * 加载用户角色
	 *
	 * @param userId
	 * @return
	 */
	List<SysRole> loadUserRoles(Integer userId);

	/**
	 * 更新用户默认角色
	 *
	 * @param userId
	 * @param roleId
	 * @return
	 */
	String updateUserDefaultRole(Integer userId, Integer roleId);

	/**
	 * 分配菜单功能，根据截面匹配ID
	 *
	 * @param menuIds
	 * @param roleId
	 * @return
	 */
	String assignMenusToRole(List<Integer> menuIds, Integer roleId);

	/**
	 * 获取单个对象
	 *
	 * @param key
	 * @return
	 */
	SysRole getRole(Object key);

	/**
	 * 去除用户分配的角色
	 *
	 * @param id
	 * @param roleId
	 * @param relateType
	 * @return
	 */
	String unbindRoleRelation(Object id, Integer roleId, SysRole.RoleRelateType relateType);

	/**
	 * 分配权限给角色
	 *
	 * @param ids
	 * @param roleId
	 * @return
	 */
	String assignRoleActions(List<Integer> ids, Integer roleId);

	/**
	 * 加载用户所有授权过的能访问的url
	 *
	 * @param userId
	 * @return
	 */
	List<String> loadUserAuth(Integer userId);

	/**
	 * 检查用户对url是否拥有访问权限
	 *
	 * @param url
	 * @param userId
	 * @return
	 */
	boolean checkAllowAccess(String url, Integer userId);

	/**
	 * 获取当前角色已经分配的菜单
	 *
	 * @param roleId
	 * @param menuPosList
	 * @return
	 */
	List<SysUrlMenu> listMenuByRole(Integer roleId, Integer... menuPosList);

	/**
	 * 根据角色获取所有功能
	 *
	 * @param roleId
	 * @return
	 */
	List<SysActionInfo> listActionByRole(Integer roleId);

	/**
	 * 初始化
	 */
	void init();
}
