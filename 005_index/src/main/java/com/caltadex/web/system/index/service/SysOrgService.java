package com.caltadex.web.system.index.service;

import com.caltadex.core.dao.page.PagingBean;
import com.caltadex.web.core.queryfilter.QueryFilter;
import com.caltadex.web.system.index.entity.SysOrganization;
import com.caltadex.web.system.index.entity.SysUser;

import java.util.List;
import java.util.Map;

/**
 * 系统机构操作服务
 *
 */
public interface SysOrgService {

	/**
	 * 保存企业实例
	 *
	 * @param organization
	 * @return
	 */
	public String save(SysOrganization organization);

	/**
	 * 获取企业对象,该Id对应的部门非禁用状态
	 *
	 * @param companyId
	 * @return
	 */
	public SysOrganization getCompany(Integer companyId);

	/**
	 * 根据父部门ID加载子部门(注意和loadAllSubOrgs方法的区别)
	 *
	 * @param orgId
	 * @param companyId
	 * @return
	 */
	public List<SysOrganization> loadSubOrgs(Integer orgId, Integer companyId);

	/**
	 * 删除机构
	 *
	 * @param orgId:机构ID
	 * @return
	 */
	public String delete(Integer orgId);

	/**
	 * 批量指定用户到机构
	 *
	 * @param userIds  Ids
	 * @param orgId    目标
	 * @param isManage 是否为管理员
	 * @return String
	 */
	public String saveUsersOrgId(List<Integer> userIds, Integer orgId, boolean isManage);

	/**
	 * 获取对象
	 *
	 * @param orgIds
	 */
	public List<SysOrganization> listOrgByIds(List<Integer> orgIds);

	/**
	 * 获取人员所属部门列表
	 *
	 * @param userId
	 */
	public List<SysOrganization> listUserOrgs(Integer userId);

	/**
	 * 返回人员所属部门ID列表
	 *
	 * @param userId
	 * @return
	 */
	public List<Integer> listUserOrgIds(Integer userId);

	/**
	 * 获取机构信息
	 *
	 * @param orgId:机构ID,只能输入部门
	 * @return
	 */
	public SysOrganization getOrg(Integer orgId);

	/**
	 * 加载树形结构
	 *
	 * @param orgId: 加载指定ID及其父级以上的所有机构 如果值为null,则查询其他解决完整的树形结构 如果值为0,则只加载根节点
	 * @return
	 */
	public List<SysOrganization> getOrgTree(Integer orgId);

	/**
	 * 查询出指定部门的管理员
	 *
	 * @param rootId
	 * @param orgId:部门ID
	 * @return
	 */
	public List<SysUser> findManager(Integer rootId, Integer orgId);

	/**
	 * 指定下级管理员
	 *
	 * @param type:部门类型
	 * @param userId:管理员ID
	 * @param orgId
	 * @return String
	 */
	public String setManager(Integer type, Integer userId, Integer orgId);

	/**
	 * 分页方法
	 *
	 * @param queryFilter
	 * @param pageSize
	 * @param pageIndex
	 * @return
	 */
	PagingBean loadCompanys(QueryFilter queryFilter, Integer pageSize, Integer pageIndex);

	/**
	 * findOrgsAndUsersByParentId:(根据parentId得到所有的一级部门和人员 ) <br/>
	 *
	 * @param parentId
	 * @return
	 */
	Map<String, Object> findOrgsAndUsersByParentId(Integer parentId);

	/**
	 * 得到该部门的父部门列表
	 *
	 * @param orgId
	 * @return
	 */
	List<SysOrganization> loadParentOrgs(Integer orgId);

	/**
	 * loadParentIds:( 得到该部门的父部门ID列表). <br/>
	 *
	 * @param orgId
	 * @return
	 */
	List<Integer> loadParentIds(Integer orgId);

	/**
	 * loadAllSubOrgs:(根据部门ID，加载所有的子组织列表). <br/>
	 *
	 * @param parentId
	 * @return
	 */
	List<SysOrganization> loadAllSubOrgs(Integer parentId);

	/**
	 * loadAllSubIds:(根据部门ID，得到所有子部门的ID列表). <br/>
	 *
	 * @param parentId
	 * @return
	 */
	List<Integer> loadAllSubIds(Integer parentId);

	/**
	 * listOrgs:(根据条件查询组织机构列表). <br/>
	 *     使用like查询
	 *
	 * @param companyId 公司ID
	 * @param orgName   部门名称(可选)
	 * @param orgCode   部门编码(可选)
	 * @return
	 */
	List<SysOrganization> listOrgs(Integer companyId, String orgName, String orgCode);

	/**
	 * loadCompanyOrgs:(加载公司所有的部门). <br/>
	 *
	 * @param companyId
	 * @return
	 */
	List<SysOrganization> loadCompanyOrgs(Integer companyId);
}
