/*
 * Handles admin requests on the organisation tree: saving, renaming and deleting units, paging
 * tenants, listing sub-units and managers, and moving users between units. Handlers delegate to
 * two injected services, SysOrgService for organisations and SysUserService for user lookups, and
 * both setters must run before use. Several methods reshape results into flat lists of maps for a
 * tree view. In those lists, organisation nodes carry isLeaf false and user nodes carry isLeaf
 * true. A user node's id is a fresh UUID, with the real user id kept under userId. Service write
 * results are strings, either compared with Constants.SUCCESS or passed to dbAccess.
 */
package com.caltadex.web.system.index.control;

import com.caltadex.core.annotation.SmartComment;
import com.caltadex.core.annotation.SmartPwdConfirmRequired;
import com.caltadex.core.annotation.SmartRoleAccessBind;
import com.caltadex.core.smart.SmartView;
import com.caltadex.web.core.util.LoggerUtil;
import com.caltadex.web.core.Constants;
import com.caltadex.web.core.control.BasicControl;
import com.caltadex.web.core.queryfilter.QueryFilter;
import com.caltadex.web.core.util.I18nMessage;
import com.caltadex.web.core.util.ParameterUtils;
import com.caltadex.web.system.index.entity.SysOrganization;
import com.caltadex.web.system.index.entity.SysUser;
import com.caltadex.web.system.index.entity.UserLoginRegister;
import com.caltadex.web.system.index.service.SysOrgService;
import com.caltadex.web.system.index.service.SysUserService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 组织机构Control
 *
 */
@SmartComment("组织机构管理")
@SmartPwdConfirmRequired
@SmartRoleAccessBind(assignRoleCode="SYS_ROLE_ADMIN")
public class OrganizationControl extends BasicControl{
	
	/**
	 * 组织机构服务类
	 */
	private SysOrgService orgService;
	
	/**
	 * 用户服务
	 */
	private SysUserService userService;
	
	/**
	 * @return the orgService
	 */
	public SysOrgService getOrgService() {
		return orgService;
	}

	/**
	 * @param orgService the orgService to set
	 */
	public void setOrgService(SysOrgService orgService) {
		this.orgService = orgService;
	}
	

	/**
	 * @return the userService
	 */
	public SysUserService getUserService() {
		return userService;
	}

	/**
	 * @param userService the userService to set
	 */
	public void setUserService(SysUserService userService) {
		this.userService = userService;
	}

	/**
	 * 保存组织机构
	 * @param organization SysOrganization 组织机构
	 * @return SmartView
	 */
	@SmartComment("保存组织机构")
	public SmartView save(SysOrganization organization){
		// The company id is always taken from the session, not from the request.
		organization.setCompanyId(UserLoginRegister.currentCompanyId());
		if(ParameterUtils.isEmptyOrNull(organization.getOrgType())) {
			// 默认节点类型为部门
			organization.setOrgType("A");
		}
		// For an existing id, the stored pid is read before saving, because after the save the
		// stored value would already be the new one. New records leave the flag false.
		boolean isChangePid = false;
		if(ParameterUtils.isValidateId(organization.getId())) {
			isChangePid = !orgService.getOrg(organization.getId()).getPid().equals(organization.getPid());
		}
		String ret = orgService.save(organization);
		if(Constants.SUCCESS.equals(ret)) {
			// The message tells the client to reload the whole tree when the parent changed, or
			// only the node otherwise.
			return SmartView.SUCCESS(organization, isChangePid?"reloadAll":"reloadNode");
		} else {
			return SmartView.ERROR(ret);
		}
	}
	
	/**
	 * 修改组织机构名称
	 * @param orgId
	 * @param orgName
	 * @return
	 */
	@SmartComment("修改组织机构名称")
	public SmartView changeName(Integer orgId, String orgName) {
		// The stored record is loaded and only its name is changed, so every other field is saved
		// back with its current value.
		SysOrganization org = orgService.getOrg(orgId);
		org.setName(orgName);
		return dbAccess(orgService.save(org));
	}
	
	/**
	 * 根据ID删除组织机构
	 * @param id
	 * @return
	 */
	@SmartComment("根据ID删除组织机构")
	public SmartView delete(Integer id){
		return dbAccess(orgService.delete(id));
	}
	
	/**
	 * 设置组织机构的级别管理员
	 * @param orgId
	 * @param admins
	 * @return
	 */
	@SmartComment("设置组织机构级别的管理员")
	public SmartView setAdmin(Integer orgId, String admins) {
		return null;
		
	}
	
	
	@SmartComment("获取租户列表")
	public SmartView loadCompany(String companyName, String province, String linkMan, String mobilePhone, Integer pageSize, Integer pageIndex) {
		// Both paging values are required; the filters below are optional.
		if(!checkParamNotNull(pageSize, pageIndex)) {
			// Page parameter
			return paramEmptyView("pageSize, pageIndex");
		}
		// Each non-empty filter adds a LIKE condition on its column (c.name, c.province,
		// c.user_name, c.mobile_phone). Empty ones add nothing.
		QueryFilter queryFilter = new QueryFilter();
		if(!ParameterUtils.isEmpty(companyName)) {
			queryFilter.addStringFieldLikeCondition("c.name", companyName);
		}
		if(!ParameterUtils.isEmpty(province)) {
			queryFilter.addStringFieldLikeCondition("c.province", province);
		}
		if(!ParameterUtils.isEmpty(linkMan)) {
			queryFilter.addStringFieldLikeCondition("c.user_name", linkMan);
		}
		if(!ParameterUtils.isEmpty(mobilePhone)) {
			queryFilter.addStringFieldLikeCondition("c.mobile_phone", mobilePhone);
		}
		return pageView(orgService.loadCompanys(queryFilter, pageSize, pageIndex));
	}
	
	/**
	 * 获取下属机构
	 * @param pid
	 * @return
	 */
	@SmartComment("获取下属机构")
	public SmartView list(Integer pid) {
		// Sub-organisations are scoped to the company of the logged-in user.
		return SmartView.SUCCESS(orgService.loadSubOrgs(pid, UserLoginRegister.getCurrentUser().getCompanyId()));
	}
	
	@SmartComment("获取组织机构列表")
	public SmartView listOrgs(Integer id, String name, String orgType) {
		return SmartView.SUCCESS(orgService.listOrgs(id, name, orgType));
	}
	
	@SmartComment("按照当前机构ID获取下属机构和人员并分类返回")
	public SmartView loadSubOrgAndUsers(Integer id) {
		return SmartView.SUCCESS(orgService.findOrgsAndUsersByParentId(id));
	}
	
	
	@SmartComment("按照当前机构ID获取下属机构和人员并按Tree返回")
	public SmartView loadUserAndNextLevelOrg(Integer id) {
		List<Object> list = new ArrayList<Object>();
		Map<String, Object> m = null;
		// A null or negative id returns only the root, organisation 1, as a single node. Any other
		// id returns its child units followed by its users.
		if(id == null || id < 0) {
			SysOrganization org = orgService.getOrg(1);
			m = new HashMap<String, Object>();
			m.put("id", org.getId());
			m.put("isLeaf", false);
			m.put("name", org.getName());
			m.put("level", org.getOrgLevel());
			m.put("orgType", org.getOrgType());
			m.put("img", "resources/icons/tree.png");
			list.add(m);
		} else {
			// Unlike list, this call passes null as the company argument.
			for(SysOrganization org : orgService.loadSubOrgs(id, null)) {
				m = new HashMap<String, Object>();
				m.put("id", org.getId());
				m.put("isLeaf", false);
				m.put("expanded", false);
				m.put("name", org.getName());
				m.put("level", org.getOrgLevel());
				m.put("orgType", org.getOrgType());
				m.put("img", "resources/icons/tree.png");
				list.add(m);
			}
			for(SysUser u : userService.loadUserByOrg(id)) {
				m = new HashMap<String, Object>();
				// A random UUID keeps user node ids distinct from organisation ids in the same
				// tree; the real id is kept under userId.
				m.put("id", ParameterUtils.getUUID());
				m.put("userId", u.getId());
				m.put("userName", u.getUserName());
				m.put("name", u.getRealName());
				m.put("imageLocation", u.getImageLocation());
				m.put("img", "resources/icons/user.png");
				m.put("isLeaf", true);
				list.add(m);
			}
		}
		return SmartView.SUCCESS(list);
	}
	
	
	@SmartComment("给组织机构分配人员")
	public SmartView assignUsers(List<Integer> userIds, Integer orgId) {
		if(!checkParamNotNull(userIds, orgId)) {
			return paramEmptyView("userIds,orgId");
		}
		// The false flag here is the one difference from changeUserDefault, which passes true.
		return dbAccess(orgService.saveUsersOrgId(userIds, orgId, false));
	}
	
	@SmartComment("切换用户默认所属组织")
	public SmartView changeUserDefault(List<Integer> userIds, Integer orgId, boolean removeExist) {
		if(!checkParamNotNull(userIds, orgId)) {
			return paramEmptyView("userIds,orgId");
		}
		StringBuffer logMsg = new StringBuffer("切换用户 ");
		// Null ids are skipped, and an unknown user aborts before anything is saved. Names are
		// comma-joined by list position: for [3, 7], user 3 at index 0 gets a comma and user 7 at
		// index 1 does not.
		for(Integer id : userIds) {
			if(ParameterUtils.isEmptyOrNull(id)) {
				continue;
			}
			SysUser u = userService.getUser(id, false);
			if(u == null) {
				return SmartView.ERROR(I18nMessage.userNotExistMessage(id));
			}
			logMsg.append(u.getUserName());
			if(userIds.indexOf(id) < userIds.size() - 1) {
				logMsg.append(",");
			}
		}
		String ret = orgService.saveUsersOrgId(userIds, orgId, true);
		// The audit entry is written only when the service reports success, and the result is also
		// appended to the logged text.
		if(Constants.SUCCESS.equals(ret)) {
			logMsg.append(" 默认所属组织机构");
			LoggerUtil.getInstance().writeLog("SYS_LOG_TYPE_AUTH", LoggerUtil.createLogContent(logMsg.toString() + "," + ret, "成功", "1", "104", this.getClass().getSimpleName()));
		}
		return dbAccess(ret);
	}
	
	
	/**
	 * 根据ID批量获取组织机构列表
	 * @param orgIds
	 * @return
	 */
	@SmartComment("根据ID批量获取组织机构列表")
	public SmartView listOrgByIds(List<Integer> orgIds){
		return SmartView.SUCCESS(orgService.listOrgByIds(orgIds));
	}
	
	/**
	 * 根据机构ID获取机构详情
	 * @param id 机构ID
	 * @return SmartView
	 */
	@SmartComment("根据ID获取组织机构详情")
	public SmartView loadOne(Integer id){
		return SmartView.SUCCESS(orgService.getOrg(id));
	}
	
	/**
	 * 获取组织机构负责人
	 * @param orgId
	 * @param managerLever
	 * @return
	 */
	@SmartComment("获取组织机构负责人")
	public SmartView findManager(Integer orgId,Integer managerLever){
		return SmartView.SUCCESS(orgService.findManager(orgId, managerLever));
	}
	
	/**
	 * 保存组织机构负责人
	 * @param orgId
	 * @param userId
	 * @param managerLever
	 * @return
	 */
	@SmartComment("保存组织机构负责人")
	public SmartView saveManagerLevel(Integer orgId,Integer userId,Integer managerLever){
		return SmartView.SUCCESS(orgService.setManager(orgId, userId, managerLever));
	}
	
	/**
	 * 获取机构树形结构
	 * @param companyId
	 * @return
	 */
	@SmartComment("获取组织机构树形结构")
	public SmartView loadCompanyOrgs(Integer companyId){
		// A null company id is replaced by -1 before the tree is loaded.
		if(null==companyId)
			companyId = -1;
		return SmartView.SUCCESS(orgService.loadCompanyOrgs(companyId));
	}
	
	public SmartView loadUserSelect() {
		// Every organisation is loaded unfiltered. Each is followed at once by its users, whose
		// pid points at the organisation id so the client can rebuild the tree from one flat list.
		// This means one user query per organisation.
		List<SysOrganization> orgs = orgService.listOrgs(null, null, null);
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for(SysOrganization org : orgs) {
			Map<String, Object> m = new HashMap<String, Object>();
			m.put("id", org.getId());
			m.put("pid", org.getPid());
			m.put("isLeaf", false);
			m.put("name", org.getName());
			m.put("level", org.getOrgLevel());
			
			list.add(m);
			
			for(SysUser u : userService.loadUserByOrg(org.getId())) {
				Map<String, Object> mm = new HashMap<String, Object>();
				mm.put("id", ParameterUtils.getUUID());
				mm.put("pid", org.getId());
				mm.put("userId", u.getId());
				mm.put("userName", u.getUserName());
				mm.put("name", u.getRealName());
				
				mm.put("isLeaf", true);
				
				list.add(mm);
			}
		}
		return SmartView.SUCCESS(list);
	}
	
	
	@SmartComment("获取全部下属机构")
	public SmartView listSubOrgs(Integer orgId) {
		// Unlike list, this returns all descendant units, not just the next level.
		return SmartView.SUCCESS(orgService.loadAllSubOrgs(orgId));
	}
	

}
