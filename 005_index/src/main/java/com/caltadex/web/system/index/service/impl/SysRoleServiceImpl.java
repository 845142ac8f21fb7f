/*
 * Manages roles and their links to users, organisations, menus, actions and subscription tables.
 * It works through setter-injected DAOs, plus a shared JdbcDao for raw SQL on link tables such as
 * sys_role_mutex_link. Most write methods return Constants.SUCCESS or a localised message instead
 * of throwing, and several record an audit entry through writeAuditLog or LoggerUtil. init seeds
 * the built-in roles, the role group with id 1 and the mutual-exclusion rows. The access methods
 * read a user's role links first, then the menu or action links of those roles, to decide which
 * URLs the user may reach.
 */
package com.caltadex.web.system.index.service.impl;

import com.caltadex.core.dao.JdbcDao;
import com.caltadex.core.dao.page.PagingBean;
import com.caltadex.core.i18n.I18n;
import com.caltadex.web.core.util.LoggerUtil;
import com.caltadex.web.core.Constants;
import com.caltadex.web.core.queryfilter.QueryFilter;
import com.caltadex.web.core.util.AnnotationAccessUtil;
import com.caltadex.web.core.util.I18nMessage;
import com.caltadex.web.core.util.ParameterUtils;
import com.caltadex.web.system.index.dao.SysActionInfoOrmDao;
import com.caltadex.web.system.index.dao.SysMenuOrmDao;
import com.caltadex.web.system.index.dao.SysOrgUserLinkOrmDao;
import com.caltadex.web.system.index.dao.SysRoleActionLinkOrmDao;
import com.caltadex.web.system.index.dao.SysRoleGroupOrmDao;
import com.caltadex.web.system.index.dao.SysRoleMenuLinkOrmDao;
import com.caltadex.web.system.index.dao.SysRoleOrmDao;
import com.caltadex.web.system.index.dao.SysRoleUserLinkOrmDao;
import com.caltadex.web.system.index.dao.SysUserOrmDao;
import com.caltadex.web.system.index.entity.SysActionInfo;
import com.caltadex.web.system.index.entity.SysOrgUserLink;
import com.caltadex.web.system.index.entity.SysRole;
import com.caltadex.web.system.index.entity.SysRole.RoleRelateType;
import com.caltadex.web.system.index.entity.SysRoleActionLink;
import com.caltadex.web.system.index.entity.SysRoleGroup;
import com.caltadex.web.system.index.entity.SysRoleMenuLink;
import com.caltadex.web.system.index.entity.SysRoleUserLink;
import com.caltadex.web.system.index.entity.SysUrlMenu;
import com.caltadex.web.system.index.entity.SysUser;
import com.caltadex.web.system.index.service.SysRoleService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class SysRoleServiceImpl implements SysRoleService {

	private Logger logger=Logger.getLogger(this.getClass());

	/**
	 * All DAOs below, and roleGroupDao further down, are set through the setters; each method
	 * assumes the DAOs it uses have been set.
	 */
	private SysRoleOrmDao sysRoleDao;
	private SysRoleUserLinkOrmDao sysRoleUserDao;
	private SysRoleMenuLinkOrmDao sysRoleMenuLinkOrmDao;
	private SysRoleActionLinkOrmDao sysRoleActionLinkOrmDao;
	private SysOrgUserLinkOrmDao sysOrgUserLinkDao;
	private SysUserOrmDao sysUserDao;
	private JdbcDao jdbcDao;
	private SysMenuOrmDao sysMenuDao;
	private SysActionInfoOrmDao sysActionInfoOrmDao;
	
	public SysActionInfoOrmDao getSysActionInfoOrmDao() {
		return sysActionInfoOrmDao;
	}

	public void setSysActionInfoOrmDao(SysActionInfoOrmDao sysActionInfoOrmDao) {
		this.sysActionInfoOrmDao = sysActionInfoOrmDao;
	}


	public SysRoleOrmDao getSysRoleDao() {
		return sysRoleDao;
	}

	public SysRoleMenuLinkOrmDao getSysRoleMenuLinkOrmDao() {
		return sysRoleMenuLinkOrmDao;
	}

	public void setSysRoleMenuLinkOrmDao(SysRoleMenuLinkOrmDao sysRoleMenuLinkOrmDao) {
		this.sysRoleMenuLinkOrmDao = sysRoleMenuLinkOrmDao;
	}

	public JdbcDao getJdbcDao() {
		return jdbcDao;
	}

	public void setJdbcDao(JdbcDao jdbcDao) {
		this.jdbcDao = jdbcDao;
	}

	public void setSysRoleDao(SysRoleOrmDao sysRoleDao) {
		this.sysRoleDao = sysRoleDao;
	}
	public SysUserOrmDao getSysUserDao() {
		return sysUserDao;
	}
	public void setSysUserDao(SysUserOrmDao sysUserDao) {
		this.sysUserDao = sysUserDao;
	}

	public SysMenuOrmDao getSysMenuDao() {
		return sysMenuDao;
	}

	public void setSysMenuDao(SysMenuOrmDao sysMenuDao) {
		this.sysMenuDao = sysMenuDao;
	}

	public SysOrgUserLinkOrmDao getSysOrgUserLinkDao() {
		return sysOrgUserLinkDao;
	}

	public void setSysOrgUserLinkDao(SysOrgUserLinkOrmDao sysOrgUserLinkDao) {
		this.sysOrgUserLinkDao = sysOrgUserLinkDao;
	}
	
	public SysRoleActionLinkOrmDao getSysRoleActionLinkOrmDao() {
		return sysRoleActionLinkOrmDao;
	}

	public void setSysRoleActionLinkOrmDao(
			SysRoleActionLinkOrmDao SysRoleActionLinkOrmDao) {
		this.sysRoleActionLinkOrmDao = SysRoleActionLinkOrmDao;
	}

	public SysRoleGroupOrmDao getRoleGroupDao() {
		return roleGroupDao;
	}

	public void setRoleGroupDao(SysRoleGroupOrmDao roleGroupDao) {
		this.roleGroupDao = roleGroupDao;
	}

	private SysRoleGroupOrmDao roleGroupDao;
	
	/**
	 * 写日志
	 * @param logMsg
	 * @param logResult
	 */
	private void writeAuditLog(String logMsg,String logResult){
		// Every audit entry from this class uses log type SYS_LOG_TYPE_AUTH with the same fixed
		// codes "1" and "104", and the runtime simple class name as its source; logResult carries
		// the outcome text such as 成功 or 失败.
		LoggerUtil.getInstance().writeLog(
				"SYS_LOG_TYPE_AUTH",
			LoggerUtil.createLogContent(logMsg,
					logResult,
					"1",
					"104", getClass().getSimpleName()));
	}
	
	/**
	 * Each seeding step checks before it writes, so a repeated call finds the rows in place and
	 * adds nothing more.
	 */
	@Override
	public void init(){
		//初始化内置角色
		for(String innerRoleCode:Constants.INNER_ROLE_LIST){
			// A built-in role is created only when no role has its code; its name comes from the
			// key system.role.<lowercased code>, with the code itself as the fallback.
			if(sysRoleDao.findByRoleCode(innerRoleCode).isEmpty()){
				SysRole r=new SysRole(innerRoleCode);
				r.setName(I18n.message("system.role."+innerRoleCode.toLowerCase(), innerRoleCode));
				r.setDescription(I18n.message("system.role.group.inner", "系统内置角色")+" "+r.getName());
				sysRoleDao.save(r);
			}
		}
		//初始化内置角色分组
		SysRoleGroup roleGroup=(SysRoleGroup) roleGroupDao.findOne(1);
		if(roleGroup==null){
			//创建内置角色分组
			roleGroup=new SysRoleGroup();
			roleGroup.setId(1);
			roleGroup.setName(I18n.message("system.role.group.business","执行业务应用操作"));
			roleGroup=(SysRoleGroup) roleGroupDao.save(roleGroup);
		}
		// The default operator role belongs to that group, and its description is its name and the
		// group name joined by a comma.
		if(sysRoleDao.findByRoleCode("APP_ROLE_DEFAULT_OPT").isEmpty()){
			SysRole bRole=new SysRole("APP_ROLE_DEFAULT_OPT");
			bRole.setName(I18n.message("system.role."+"APP_ROLE_DEFAULT_OPT".toLowerCase(), "业务操作员角色"));
			bRole.setDescription(bRole.getName()+","+roleGroup.getName());
			bRole.setRoleGroupId(roleGroup.getId());
			sysRoleDao.save(bRole);
		}
		//将已存在的角色增加互斥关系
		String insertSql="insert into sys_role_mutex_link(role_id,mutex_role_id) values(?,?)";
		List<Object[]> args=new ArrayList<>();
		List<SysRole> initRoles=sysRoleDao.findAll();
		// If any role already has a mutex row, in either column, the whole pairing step is
		// skipped.
		boolean hasMutex=false;
		for(SysRole r:initRoles){
			if(!loadRoleMutexIds(r.getId()).isEmpty()){
				hasMutex=true;
				break;
			}
		}
		// Otherwise every unordered pair i<j gets one row; roles 1, 2 and 3 give (1,2), (1,3) and
		// (2,3), n*(n-1)/2 rows in all, which is enough because loadRoleMutexIds reads both
		// columns.
		for(int i=0;i<initRoles.size()&&!hasMutex;i++){
			for(int j=i+1;j<initRoles.size();j++){
				args.add(new Object[]{initRoles.get(i).getId(),initRoles.get(j).getId()});
			}
		}
		// With fewer than two roles, or when mutex rows already exist, nothing is batched.
		if(args.size()>0){
			jdbcDao.batchUpdate(insertSql, args);
		}
	}

	/**
	 * Any exception from the save becomes a localised message built from the class name, the group
	 * and the exception text.
	 */
	@Override
	public String saveGroup(SysRoleGroup roleGroup){
		try {
			roleGroupDao.save(roleGroup);
		} catch (Exception e) {
			return I18nMessage.saveExceptionMessage(SysRoleGroup.class.getName(),roleGroup,e.getMessage());
		}
		return Constants.SUCCESS;
	}

	@Override
	public String save(SysRole sysRole) {
		// A missing or invalid group id is stored as 0.
		if(ParameterUtils.isNotValidateId(sysRole.getRoleGroupId())){
			sysRole.setRoleGroupId(0);
		}
		// The prefix check ignores case, so "app_role_x" passes and is stored as APP_ROLE_X
		// further down.
		if(ParameterUtils.isEmpty(sysRole.getRoleCode())||!sysRole.getRoleCode().toUpperCase().startsWith("APP_ROLE_")){
			return I18n.message("error.role.code.not.valid","角色编码不能为空且必须以:APP_ROLE_ 开头");
		}
		if(ParameterUtils.isEmpty(sysRole.getName())){
			return I18n.message("error.role.name.not.empty","角色名称不能为空");
		}
		
		// Uniqueness and company rules are checked before anything is written; a failure returns
		// the message from roleExist.
		String roleExist=this.roleExist(sysRole);
		if(!Constants.SUCCESS.equals(roleExist)){
			return roleExist;
		}
		
		StringBuffer logMsg=new StringBuffer();
		// An invalid id marks a new role; a valid id marks an edit.
		if(ParameterUtils.isNotValidateId(sysRole.getId())){
			logMsg.append("新增角色 "+sysRole.getName());
		}else{
			// getId returns an Integer, so this removes that value, not an index, which keeps a
			// role from being listed as exclusive with itself.
			sysRole.getMutexRoleIdList().remove(sysRole.getId());
			logMsg.append("编辑角色 "+sysRole.getName());
		}
		sysRole.setRoleCode(sysRole.getRoleCode().toUpperCase());
		// Disabled defaults to 0 when it was not given.
		if(ParameterUtils.isEmptyOrNull(sysRole.getDisabled())){
			sysRole.setDisabled(0);
		}
		try {
			List<Integer> mutexRoleIds=sysRole.getMutexRoleIdList();
			// For an edit, every mutex row naming this role on either side is deleted, so the
			// submitted list replaces the whole set instead of adding to it.
			if(ParameterUtils.isValidateId(sysRole.getId())){
				//先清除互斥标志
				String deleteSql="delete from sys_role_mutex_link "+
						" where role_id = ? or mutex_role_id = ?";
				jdbcDao.update(deleteSql, sysRole.getId(),sysRole.getId());
			}
			// The inserts below run after save and read getId from sysRole, so they use the id the
			// role has once saved.
			sysRoleDao.save(sysRole);
			
			if(!mutexRoleIds.isEmpty()){
				String insertSql="insert into sys_role_mutex_link(role_id,mutex_role_id) values(?,?)";
				// One row per chosen role is written with this role in role_id; loadRoleMutexIds
				// also matches the reverse direction.
				for(Integer mRoleId:mutexRoleIds){
					jdbcDao.update(insertSql, sysRole.getId(),mRoleId);
				}
			}
		} catch (Exception e) {
			return I18nMessage.saveExceptionMessage(SysRole.class.getName(),sysRole,e.getMessage());
		}
		// The audit entry is written only on success; a caught exception returns its message
		// without one.
		writeAuditLog(logMsg.toString(), "成功");
		return Constants.SUCCESS;
	}

	/**
	 * Every role is validated before any is saved, so the first failing bean stops the batch and
	 * its exception message is returned as is.
	 */
	@Override
	public String saveRoleList(List<SysRole> roleList) {
		if(roleList==null||roleList.isEmpty()){
			return I18n.message("error.role.list.empty","角色列表为空");
		}
		try {
			for(SysRole sr:roleList){
				AnnotationAccessUtil.validateEntityBean(sr);
			}
			sysRoleDao.save(roleList);
			
		} catch (Exception e) {
			return e.getMessage();
		}
		return Constants.SUCCESS;
	}

	/**
	 * Returns the id of the first role with this code, first creating one with company 0 whose
	 * name and description are the code.
	 */
	@Override
	public Integer checkRole(String roleCode) {
		List<SysRole> rs=sysRoleDao.findByRoleCode(roleCode);
		if(rs.isEmpty()){
			SysRole r=new SysRole(roleCode);
			r.setCompanyId(0);
			r.setName(roleCode);
			r.setDescription(roleCode);
			sysRoleDao.save(r);
			return r.getId();
		}
		
		return rs.get(0).getId();
	}
	
	/**
	 * A new role must have an unused uppercased code and a name not already used in its company.
	 * An edited role is checked for code clashes only when its code changed, and its company id
	 * must match the stored one.
	 */
	private String roleExist(SysRole role){
		if(ParameterUtils.isNotValidateId(role.getId())){
			//验证角色编码及同一公司下角色名称是否重复
			List<SysRole> roles=sysRoleDao.findByRoleCode(role.getRoleCode().toUpperCase());
			if(!roles.isEmpty()){
				return I18n.message("error.role.code.exist", "编码为{0}的角色已存在", role.getRoleCode().toUpperCase());
			}
			roles=sysRoleDao.findByNameAndCompanyId(role.getName(), role.getCompanyId());
			if(!roles.isEmpty()){
				return I18n.message("error.role.exist.in.company", "当前企业用户下角色:{0}已存在", role.getName());
			}
		}else{
			//验证原角色编码及公司ID是否能更改
			SysRole oldRole=(SysRole) sysRoleDao.findOne(role.getId());
			if(!oldRole.getRoleCode().equals(role.getRoleCode().toUpperCase())){
				List<SysRole> roles=sysRoleDao.findByRoleCode(role.getRoleCode().toUpperCase());
				if(!roles.isEmpty()){
					return I18n.message("error.role.code.exist", "编码为{0}的角色已存在", role.getRoleCode().toUpperCase());
				}
			}
			if(!oldRole.getCompanyId().equals(role.getCompanyId())){
				return I18n.message("error.role.modify.company.id", "不允许修改角色的公司ID");
			}
		}
		
		return Constants.SUCCESS;
	}

	public SysRoleUserLinkOrmDao getSysRoleUserDao() {
		return sysRoleUserDao;
	}

	public void setSysRoleUserDao(SysRoleUserLinkOrmDao sysRoleUserDao) {
		this.sysRoleUserDao = sysRoleUserDao;
	}

	/**
	 * A failed delete is reported as a localised message naming the group id.
	 */
	@Override
	public String deleteRoleGroup(Integer groupId) {
		try {
			roleGroupDao.delete(groupId);
		} catch (Exception e) {
			return I18nMessage.deleteExceptionMessage(SysRoleGroup.class.getName(), groupId, e.getMessage());
		}
		return Constants.SUCCESS;
	}

	@Override
	public List<Integer> loadRoleMutexIds(Integer roleId) {
		if(ParameterUtils.isNotValidateId(roleId)) return new ArrayList<Integer>();
		
		List<Map<String,Object>> list= jdbcDao.queryForList("select rm.mutex_role_id id from sys_role_mutex_link rm where rm.role_id=?", roleId);
		list.addAll(jdbcDao.queryForList("select rm.role_id id from sys_role_mutex_link rm where rm.mutex_role_id=?", roleId));
		return ParameterUtils.getIntegerListFromMap(list,"id");
	}

	/**
	 * A role that does not exist returns SUCCESS with no audit entry. Otherwise the user links are
	 * removed, then the role, then every mutex row that names it.
	 */
	@Override
	public String delete(Integer id) {
		StringBuffer logMsg=new StringBuffer("删除角色 ");
		String ret=Constants.SUCCESS;
		SysRole role=(SysRole) sysRoleDao.findOne(id);
		if(role==null) return ret;
		try {
			List<SysRoleUserLink> userRoleLink= sysRoleUserDao.findByRoleId(id);
			if(!userRoleLink.isEmpty()){
				sysRoleUserDao.delete(userRoleLink);
			}
			if(role!=null){
				logMsg.append(role.getName());
			}
			sysRoleDao.delete(id);
			jdbcDao.update("delete from sys_role_mutex_link where role_id=? or mutex_role_id=?", id,id);
			logMsg.append(" 成功");
		} catch (Exception e) {
			// The audit below is written whether or not this catch runs; " 成功" is added to the
			// message only when every step passed, and the result text becomes 失败 on failure.
			ret=I18nMessage.deleteExceptionMessage("角色", role.getName(), e.getMessage());
		}
		writeAuditLog(logMsg.toString(),Constants.SUCCESS.equals(ret)?"成功":"失败");
		return ret;
	}

	@Override
	public List<SysRoleGroup> loadRoleGroups(String name) {
		// A synthetic group with id -1 and the localised default name is added after the stored
		// groups.
		List<SysRoleGroup> groups=roleGroupDao.findAll();
		SysRoleGroup defaultGroup=new SysRoleGroup();
		defaultGroup.setName(I18n.message("system.default.role.group.name","默认角色分组"));
		defaultGroup.setId(-1);
		groups.add(defaultGroup);
		return groups;
	}

	@Override
	public PagingBean loadRoles(QueryFilter filter, Integer pageSize, Integer pageIndex) {
		// The filter supplies both the where clause and its values. The left join keeps roles that
		// have no group, which get a null group_name.
		String sql="select r.*,rg.name group_name from sys_role r left join sys_role_group rg on r.role_group_id=rg.id"+filter.getWhereSql();
		return jdbcDao.queryForPaging(sql, filter.getConditionValues(), pageSize, pageIndex);
	}

	
	@Override
	public String addRolesToUser(List<Integer> assignList,List<Integer> ids,RoleRelateType idType) {
		// For ROLE_AND_ORG the ids are organisation ids, and the caller's list is rewritten in
		// place to the ids of the users in those organisations.
		if(idType.equals(RoleRelateType.ROLE_AND_ORG)){
			List<SysOrgUserLink> orgUserLinks=sysOrgUserLinkDao.findByOrgIdIn(ids);
			ids.clear();
			for(SysOrgUserLink ol:orgUserLinks){
				ids.add(ol.getUserId());
			}
		}else if(!idType.equals(RoleRelateType.ROLE_AND_USER)){
			// Any relation type other than users or organisations is rejected with this message.
			return I18n.message("error.only.support", "仅支持{0},{1}", "userIds","orgIds");
		}else{
			logger.debug("user ids to be processed");
		}
		List<SysRoleUserLink> toSavedUserRoleList=new ArrayList<SysRoleUserLink>();
		SysRoleUserLink link=null;
		// For each user only role links not already present are created, so repeating a call adds
		// nothing: if user 5 has role 2, assigning [2,3] adds only (5,3).
		for(Integer userId:ids){
			List<SysRoleUserLink> userRoleList=sysRoleUserDao.findByUserIdAndRoleIdIn(userId, assignList);
			List<Integer> alreadyRoleIds=new ArrayList<Integer>();
			for(SysRoleUserLink t:userRoleList){
				alreadyRoleIds.add(t.getRoleId());
			}
			
			for(Integer roleId:assignList){
				if(alreadyRoleIds.contains(roleId)) continue;
				link=new SysRoleUserLink();
				link.setRoleId(roleId);
				link.setUserId(userId);
				toSavedUserRoleList.add(link);
			}
		}
		if(toSavedUserRoleList.size()>0) sysRoleUserDao.save(toSavedUserRoleList);
		return Constants.SUCCESS;
	}
	
	/**
	 * Makes the user's role set equal to roleIds. With existing roles {1,2} and roleIds [2,3], the
	 * link to 1 is deleted and a link to 3 is added, while 2 is left as is.
	 */
	@Override
	public String assignRolesToUser(List<Integer> roleIds, Integer userId) {
		List<SysRoleUserLink> userRoleList=sysRoleUserDao.findByUserId(userId);
		Map<Integer,SysRoleUserLink> roleIdLinkMap=new HashMap<Integer,SysRoleUserLink>();
		List<SysRoleUserLink> toDeleteRoleUserLink=new ArrayList<SysRoleUserLink>();
		for(SysRoleUserLink link:userRoleList){
			Integer roleId=link.getRoleId();
			roleIdLinkMap.put(roleId, link);
			if(!roleIds.contains(roleId)){//需要删除
				toDeleteRoleUserLink.add(link);
			}
		}
		List<SysRoleUserLink> toAddRoleUserLink=new ArrayList<SysRoleUserLink>();
		for(Integer roleId:roleIds){
			if(roleIdLinkMap.containsKey(roleId)) continue;
			//需要增加
			SysRoleUserLink link=new SysRoleUserLink();
			link.setRoleId(roleId);
			link.setUserId(userId);
			toAddRoleUserLink.add(link);
		}
		if(toDeleteRoleUserLink.size()>0){
			sysRoleUserDao.delete(toDeleteRoleUserLink);
		}
		if(toAddRoleUserLink.size()>0){
			sysRoleUserDao.save(toAddRoleUserLink);
		}
		// The log line lists the names of the assigned roles; indexOf>0 puts a comma before every
		// name except the first.
		SysUser u=(SysUser) sysUserDao.findOne(userId);
		StringBuffer logMsg=new StringBuffer("给用户 "+u.getUserName()+" 分配角色:");
		List<SysRole> roles=sysRoleDao.findByIdIn(roleIds.toArray());
		for(SysRole r:roles){
			if(roles.indexOf(r)>0) logMsg.append(",");
			logMsg.append(r.getName());
		}
		LoggerUtil.getInstance().writeLog(
				"SYS_LOG_TYPE_AUTH",
			LoggerUtil.createLogContent(logMsg.toString(),
					"成功",
					"1", "104",
					this.getClass().getSimpleName()));
		return Constants.SUCCESS;
	}

	/**
	 * Users already linked to the role are removed from the caller's assignList; userId is an
	 * Integer, so remove drops that value, not an index.
	 */
	public String addRoleToUsers(List<Integer> assignList,Integer roleId) {
		List<SysRoleUserLink> roleUserList=sysRoleUserDao.findByRoleId(roleId);
		for(SysRoleUserLink link:roleUserList){
				Integer userId=link.getUserId();
				if(assignList.contains(userId)){//去掉已存在的
					assignList.remove(userId);
				}
		}
		for(Integer userId:assignList){
			SysRoleUserLink link=new SysRoleUserLink();
			// Each new link starts with id -1 and is saved one at a time.
			link.setId(-1);
			link.setUserId(userId);
			link.setRoleId(roleId);
			link=(SysRoleUserLink) sysRoleUserDao.save(link);
			if(link.getId()<0) return Constants.SUCCESS;
		}
		
		return Constants.SUCCESS;
	}
	
	@Override
	public String assignRoleActions(List<Integer> assignList, Integer roleId) {
		try{
			// A list holding only 0 means no change: it returns SUCCESS and leaves the existing
			// links untouched.
			if(assignList!=null&&assignList.size()==1&&assignList.get(0).equals(0)){
				return Constants.SUCCESS;
			}
			SysRole role=(SysRole) sysRoleDao.findOne(roleId);
			if(role==null) return "角色ID["+roleId+"]不存在";
			// All of the role's action links are deleted and then rebuilt from assignList, so the
			// list replaces the whole set.
			jdbcDao.update("delete from sys_role_action_link where role_id=?", roleId);
			List<SysRoleActionLink> roleActionLinks=new ArrayList<SysRoleActionLink>();
			Map<Integer,SysActionInfo> actionIdMap = new HashMap<Integer,SysActionInfo>();
			
			for(SysActionInfo action:sysActionInfoOrmDao.findAll(assignList)){
				actionIdMap.put(action.getId(), action);
			}
			// Ids with no matching action are skipped: with [4,99] and no action 99, only 4 is
			// linked. The action's URL is copied onto the link, and loadUserAuth returns that
			// stored URL.
			for(Integer id:assignList){
				if(actionIdMap.get(id)==null) continue;
				roleActionLinks.add(new SysRoleActionLink(roleId,id,actionIdMap.get(id).getUrl()));
			}
			if(!roleActionLinks.isEmpty()){
				sysRoleActionLinkOrmDao.save(roleActionLinks);
			}
			
			writeAuditLog("给角色:"+role.getName()+" 赋功能权限:"+ParameterUtils.join(assignList,","), "成功");
		}catch(Exception e){
			String ret=String.format("给角色授权功能时异常:%s", e.getMessage());
			writeAuditLog(ret,"失败");
			return ret;
		}
		return Constants.SUCCESS;
	}

	@Override
	public String assignMenusToRole(List<Integer> assignList,Integer roleId) {
		try{
			// The same single-0 convention as assignRoleActions applies here.
			if(assignList!=null&&assignList.size()==1&&assignList.get(0).equals(0)){
				return Constants.SUCCESS;
			}
			SysRole role=(SysRole) sysRoleDao.findOne(roleId);
			if(role==null) return "角色ID["+roleId+"]不存在";
			jdbcDao.update("delete from sys_role_menu_link where role_id=?", roleId);
			List<SysRoleMenuLink> roleMenuLinks=new ArrayList<SysRoleMenuLink>();
			// Unlike action ids, menu ids are stored without being checked against existing menus.
			for(Integer menu:assignList){
				roleMenuLinks.add(new SysRoleMenuLink(roleId,menu));
			}
			if(!roleMenuLinks.isEmpty()){
				sysRoleMenuLinkOrmDao.save(roleMenuLinks);
			}
			writeAuditLog("给角色:"+role.getName()+" 赋菜单权限:"+ParameterUtils.join(assignList,","), "成功");
		}catch(Exception e){
			String ret=String.format("给角色授权菜单时异常:%s", e.getMessage());
			writeAuditLog(ret,"失败");
			return ret;
		}
		return Constants.SUCCESS;
	}

	@Override
	public SysRole getRole(Object idOrName) {
		List<SysRole> list=null;
		// A String is matched by name, and the first match or null is returned. Any other value is
		// turned into a String and parsed as an Integer id, so a Long 5 finds id 5, but a value
		// that does not parse throws NumberFormatException.
		if(idOrName instanceof String){
			list=sysRoleDao.findByName(String.valueOf(idOrName));
			if(list.isEmpty()) return null;
			return list.get(0);
		}else{
			return (SysRole) sysRoleDao.findOne(Integer.valueOf(String.valueOf(idOrName)));
		}
	}


	@Override
	public List<SysRole> loadUserRoles(Integer userId) {
		List<SysRoleUserLink> roleUserLinks=sysRoleUserDao.findByUserId(userId);
		List<Integer> roleIds=new ArrayList<Integer>();
		// -1 means no default was found. If several links are flagged default, the last one read
		// wins.
		Integer defaultRoleId=-1;//只能有一个默认角色
		for(SysRoleUserLink r: roleUserLinks){
			roleIds.add(r.getRoleId());
			if(!ParameterUtils.isEmptyOrNull(r.getIsDefault())&&r.getIsDefault().equals(1)){
				defaultRoleId=r.getRoleId();
			}
		}
		
		// Without a default the roles are returned with their defaultStatus left as loaded;
		// otherwise every role gets 1 or 0.
		if(defaultRoleId.equals(-1)){
			return sysRoleDao.findAll(roleIds);
		}
		
		List<SysRole> roleList=sysRoleDao.findAll(roleIds);
		for(int i=0;i<roleList.size();i++){
			if(roleList.get(i).getId().equals(defaultRoleId)) roleList.get(i).setDefaultStatus(1);
			else roleList.get(i).setDefaultStatus(0);
		}
		return roleList;
	}

	@Override
	public String unbindRoleRelation(Object relatedId,Integer roleId, RoleRelateType relatedType) {
		try {
			// relatedId is cast to Integer in every branch. A relation type not handled here does
			// nothing and still returns SUCCESS.
			if(relatedType==RoleRelateType.ROLE_AND_USER){
				List<SysRoleUserLink> urList=sysRoleUserDao.findByUserIdAndRoleId((Integer)relatedId, roleId);
				if(!urList.isEmpty()){
					sysRoleUserDao.delete(urList);
				}
			}else if(relatedType==RoleRelateType.ROLE_AND_ORG){
				// Unbinding from an organisation removes the role from every user who is in that
				// organisation now.
				List<SysOrgUserLink> orgUserList=sysOrgUserLinkDao.findByOrgId((Integer)relatedId);
				List<Integer> userList=new ArrayList<Integer>();
				for(SysOrgUserLink l:orgUserList){
					userList.add(l.getUserId());
				}
				List<SysRoleUserLink> list=sysRoleUserDao.findByUserIdInAndRoleId(userList, roleId);
				if(!list.isEmpty()){
					sysRoleUserDao.delete(list);
				}
			}else if(relatedType==RoleRelateType.ROLE_AND_MENU){
				List<SysRoleMenuLink> list=sysRoleMenuLinkOrmDao.findByRoleIdAndMenuId(roleId, (Integer)relatedId);
				if(!list.isEmpty()){
					sysRoleMenuLinkOrmDao.delete(list);
				}
			}
		} catch (Exception e) {
			return e.getMessage();
		}
		return Constants.SUCCESS;
	}

	@Override
	public boolean checkAllowAccess(String resourceTag,Integer userId) {
		List<SysRoleUserLink> list=sysRoleUserDao.findByUserId(userId);
		// A user with no roles, or a URL that matches no menu, is denied.
		if(list.isEmpty()) return false;
		List<Integer> roleIdList=new ArrayList<Integer>();
		for(SysRoleUserLink l:list){
			roleIdList.add(l.getRoleId());
		}
		
		List<SysUrlMenu> menuList=sysMenuDao.findByUrl(resourceTag);
		if(menuList.isEmpty()) return false;
		
		// When the URL matches several menus, only the first is checked, after a warning is
		// logged.
		if(menuList.size()!=1){
			logger.warn("菜单链接:"+resourceTag+"在多个地方出现");
		}
		
		// Access here comes only from role-menu links; action links are not checked, while
		// loadUserAuth does include them.
		return !sysRoleMenuLinkOrmDao.findByMenuIdAndRoleIdIn(menuList.get(0).getId(), roleIdList).isEmpty();
	}

	@Override
	public List<String> loadUserAuth(Integer userId) {
		// The result holds the URLs of menus granted to any of the user's roles, followed by the
		// action URLs stored on their action links.
		List<String> urlList=new ArrayList<String>();
		try {
			List<Integer> roleIds=new ArrayList<Integer>();
			for(SysRoleUserLink role : sysRoleUserDao.findByUserId(userId)){
				roleIds.add(role.getRoleId());
			}
			
			List<Integer> menuIdList=sysRoleMenuLinkOrmDao.findByRoleIdIn(roleIds);
			for(SysUrlMenu m : sysMenuDao.findAll(menuIdList)){
				urlList.add(m.getUrl());
			}
			
			for(SysRoleActionLink ral : sysRoleActionLinkOrmDao.findByRoleIdIn(roleIds)){
				urlList.add(ral.getActionUrl());
			}
		} catch (Exception e) {
			// A failure is logged, and whatever URLs were collected before it are still returned.
			logger.warn(e);
		}
		return urlList;
	}

	@Override
	public String updateUserDefaultRole(Integer userId,Integer roleId) {
		try {
			// The default flag is cleared for all of the user's links before one is set, so at
			// most one link stays default.
			sysRoleUserDao.cancelDefaultUserRole(userId);
			sysRoleUserDao.updateUserRoleStatus(1, userId, roleId);
		} catch (Exception e) {
			return e.getMessage();
		}
		
		return Constants.SUCCESS;
	}

	@Override
	public List<SysUrlMenu> listMenuByRole(Integer roleId,Integer... menuPosList) {
		
		// The menu positions in menuPosList become the IN list that filters show_on_navi.
		String sql="select m.* from sys_url_menu m where m.id in(" +
				"select rml.menu_id from sys_role_menu_link rml where rml.role_id =?)"+
				" and m.show_on_navi in("+ParameterUtils.joinToInSql(menuPosList)+")";
		return jdbcDao.queryForList(sql, SysUrlMenu.class, roleId);
	}

	@Override
	public List<SysActionInfo> listActionByRole(Integer roleId) {
		List<Integer> actionIds=new ArrayList<Integer>();
		// Collects the role's action ids from its links, then loads those actions.
		for(SysRoleActionLink rml: sysRoleActionLinkOrmDao.findByRoleId(roleId)){
			actionIds.add(rml.getActionId());
		}
		
		return sysActionInfoOrmDao.findAll(actionIds);
	}

	@Override
	public String assignRssToRole(List<Object> rssIds,Integer roleId, String userRssDefKey) {
		// The link table name comes from Constants under the given key, with the key itself as the
		// fallback.
		String userRssDefLinkTable=Constants.getString(userRssDefKey, userRssDefKey);
		String deleteSql="delete from ".concat(userRssDefLinkTable).concat(" where role_id=?");
		String insertSql="insert into ".concat(userRssDefLinkTable).concat("(role_id,rss_id) values(?,?)");
		List<Object[]> delBatchArgs=new ArrayList<Object[]>();
		// The delete gets one argument row and each rssId gets one insert row, so role 8 with ids
		// [a,b] gives a delete for 8 and the inserts (8,a) and (8,b), all sent in one
		// batchMixedUpdate call keyed by SQL text.
		delBatchArgs.add(new Object[]{roleId});
		List<Object[]> batchArgs=new ArrayList<Object[]>();
		for(Object rssId:rssIds){
			batchArgs.add(new Object[]{roleId,rssId});
		}
		Map<String,List<Object[]>> multiBatchArgs=new HashMap<String,List<Object[]>>();
		multiBatchArgs.put(deleteSql, delBatchArgs);
		multiBatchArgs.put(insertSql, batchArgs);
		try {
			jdbcDao.batchMixedUpdate(multiBatchArgs);
		} catch (Exception e) {
			return I18nMessage.saveExceptionMessage(userRssDefLinkTable,ParameterUtils.join(rssIds, ","),e.getMessage());
		}
		return Constants.SUCCESS;
	}

	
}
