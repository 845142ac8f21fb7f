/*
 * Exposes user-administration actions as methods that each return a SmartView. These cover
 * creating and editing accounts, creating the first administrator and tenant accounts, paged and
 * exported user queries, deletion, locking, password and profile changes, and lists of user types
 * and home pages. Most actions check their arguments, hand persistence to the injected
 * SysUserService, and turn the service's result string into a view through dbAccess, where
 * Constants.SUCCESS marks success. Tenant creation also uses SysOrgService and SysRoleService. The
 * current user and company come from UserLoginRegister, which scopes queries and guards actions
 * aimed at the caller, and many outcomes are written to the SYS_LOG_TYPE_AUTH log through
 * LoggerUtil.
 */
package com.caltadex.web.system.index.control;

import com.caltadex.core.annotation.SmartComment;
import com.caltadex.core.annotation.SmartIgnorePwdConfirm;
import com.caltadex.core.annotation.SmartNoSecurityFilter;
import com.caltadex.core.annotation.SmartParaEncryptor;
import com.caltadex.core.annotation.SmartPwdConfirmRequired;
import com.caltadex.core.annotation.SmartRoleAccessBind;
import com.caltadex.core.dao.page.PagingBean;
import com.caltadex.core.i18n.I18n;
import com.caltadex.core.smart.SmartView;
import com.caltadex.web.core.util.LoggerUtil;
import com.caltadex.web.core.Constants;
import com.caltadex.web.core.bean.HeaderConfig;
import com.caltadex.web.core.control.BasicControl;
import com.caltadex.web.core.office.TableModel;
import com.caltadex.web.core.queryfilter.QueryFilter;
import com.caltadex.web.core.util.AnnotationAccessUtil;
import com.caltadex.web.core.util.DateUtil;
import com.caltadex.web.core.util.DirectoryUtil;
import com.caltadex.web.core.util.ExcelDataUtil;
import com.caltadex.web.core.util.I18nMessage;
import com.caltadex.web.core.util.JsonUtil;
import com.caltadex.web.core.util.ParameterUtils;
import com.caltadex.web.core.util.PasswordUtil;
import com.caltadex.web.system.index.entity.SysOrganization;
import com.caltadex.web.system.index.entity.SysUser;
import com.caltadex.web.system.index.entity.UserLoginRegister;
import com.caltadex.web.system.index.service.SysOrgService;
import com.caltadex.web.system.index.service.SysRoleService;
import com.caltadex.web.system.index.service.SysUserService;
import com.caltadex.web.system.index.service.impl.SysUserServiceImpl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.Logger;

/**
 * 用户管理
 * 
 *
 */
@SmartComment(value="用户管理")
@SmartPwdConfirmRequired
@SmartRoleAccessBind(assignRoleCode="SYS_ROLE_ADMIN")//此管理员角色可控制访问
public class UserControl extends BasicControl{

	/**
	 * Used only to warn about an empty columns value and export failures in list.
	 */
	private Logger logger = Logger.getLogger(UserControl.class);
	/**
	 * 本系统用户管理服务类
	 *
	 */
	private SysUserService userService;
	/**
	 * 本系统机构管理服务类
	 *
	 */
	private SysOrgService orgService;
	/**
	 * 本系统角色服务管理类
	 *
	 */
	private SysRoleService roleService;
	
	/**
	 * The three services are supplied through these setters and are never created in this class,
	 * so any action that uses a service needs that service set first.
	 */
	public SysUserService getUserService(){
		return userService;
	}
	public void setUserService(SysUserService userService){
		this.userService=userService;
	}
	public SysOrgService getOrgService() {
		return orgService;
	}
	public void setOrgService(SysOrgService orgService) {
		this.orgService = orgService;
	}
	public SysRoleService getRoleService() {
		return roleService;
	}
	public void setRoleService(SysRoleService roleService) {
		this.roleService = roleService;
	}
	/**
	 * 新增或修改用户，可以同时设置所属机构
	 * @return
	 */
	@SmartComment(value="新增或修改用户，支持同时设置组织机构")
	public SmartView save(SysUser user)
	{
		if(null==user)
		{
			// A null user stops here before any field is read.
			return paramEmptyView("user");
		}
		// The reserved administrator user type is refused for both new and edited users, so only
		// createAdminAccount produces that type.
		if(Constants.DEFAULT_ADMIN_USER_TYPE.equals(user.getUserType())) {
			return SmartView.ERROR(I18n.message("error.usertype.forbidden", "不允许新建用户类型为{0}的账户",Constants.DEFAULT_ADMIN_USER_TYPE));
		}
		// For temporary accounts the expiry must not be later than now plus auth.temp.user.maxtime
		// days (90 if unset); with the default, an expiry 91 days ahead fails, while one at or
		// before the limit passes, since only a strictly later date is rejected.
		if(user.getExpiredDate()!=null) {
			Integer days=Constants.getInteger("auth.temp.user.maxtime", 90);
			Date validDate=DateUtil.addDays(new Date(), days);
			if(validDate.before(user.getExpiredDate())) {
				return SmartView.ERROR(I18n.message("error.temp.user.expiredDate", "临时账号不允许超过{0}天",days));
			}
		}
		// An id that is not a valid id marks a new user, which is bound to the caller's company;
		// for edits the submitted company id is left as it is.
		if(ParameterUtils.isNotValidateId(user.getId()))
		{
			user.setCompanyId(UserLoginRegister.currentCompanyId());
		}
		// Kept so the log text below can tell an add from an edit after addUser has run.
		boolean isNew=ParameterUtils.isNotValidateId(user.getId());
		if(!isNew) {
			// Edits are checked against the stored record first: a missing user or a disabled one
			// is logged and refused before anything is written.
			SysUser ut=userService.getUser(user.getId(),false);
			if(ut==null) {
				LoggerUtil.getInstance().writeLog("SYS_LOG_TYPE_AUTH", LoggerUtil.createLogContent("修改用户失败，原因：用户["+user.getUserName()+"]不存在", "失败", "1", "102", this.getClass().getSimpleName()));
				return SmartView.ERROR(I18nMessage.userNotExistMessage(user.getId()));
			}
			// A null or 0 disabled value lets the edit through; any other value blocks it.
			if(ut.getDisabled()!=null&&!ut.getDisabled().equals(0)) {
				LoggerUtil.getInstance().writeLog("SYS_LOG_TYPE_AUTH", LoggerUtil.createLogContent("修改用户失败，原因：不允许修改只读账户", "失败", "1", "102", this.getClass().getSimpleName()));
				return SmartView.ERROR(I18n.message("error.save.disabled.user", "不允许修改只读账户,可能未同步账户关系表."));
			}
		}
		// addUser handles both insert and update; its result string goes into the audit log and is
		// then mapped to a view by dbAccess.
		String ret=userService.addUser(user);
		StringBuffer logMsg = new StringBuffer();
		if(isNew) {
			logMsg.append(" 新增用户[" + user.getUserName() + "]");
		}else {
			logMsg.append(" 修改用户[" + user.getUserName() + "]");
		}
		if(Constants.SUCCESS.equals(ret)) {
			LoggerUtil.getInstance().writeLog("SYS_LOG_TYPE_AUTH", LoggerUtil.createLogContent(logMsg.toString()+","+ret, "成功", "1", "102", this.getClass().getSimpleName()));
		}else {
			LoggerUtil.getInstance().writeLog("SYS_LOG_TYPE_AUTH", LoggerUtil.createLogContent(logMsg.toString()+","+ret, "失败", "1", "102", this.getClass().getSimpleName()));
		}
		return dbAccess(ret);
	}
	
	/**
	 * 新建系统超级管理员账户
	 *
	 * @return
	 */
	@SmartComment(value="新增系统管理员帐户")
	@SmartNoSecurityFilter
	public SmartView createAdminAccount(String phone, String email,
										@SmartParaEncryptor(validator = "smart.action.parameter.validator.pwd") String password, String validateCode) {
		// Both contacts are required because the validation code is checked against one of them,
		// and which one depends on configuration.
		if(ParameterUtils.isEmptyOrNull(phone) || ParameterUtils.isEmptyOrNull(email)){
			return paramEmptyView("手机号和邮箱");
		}
		// With login.code.send.mode equal to email (the default) the code is checked against the
		// email; any other mode checks it against the phone, and a non-success message is returned
		// as the error.
		String ret=checkValidateCode(validateCode,Constants.getString("login.code.send.mode", "email").equals("email")?email:phone);
		if(!Constants.SUCCESS.equals(ret)){
			return SmartView.ERROR(ret);
		}
		if(ParameterUtils.isEmptyOrNull(password)){
			return SmartView.ERROR(I18n.message("system.error.password.emtpy", "密码不能为空"));
		}
		// After the empty check, the password is validated against the password rules for the
		// administrator account name.
		ret=userService.isValidPassword(password,Constants.AdminCountName);
		if(!Constants.SUCCESS.equals(ret)){
			return SmartView.ERROR(ret);
		}
		// Only one account named Constants.AdminCountName may exist, so a second call fails here
		// and is logged.
		if(null!=userService.getSimpleUserInfo(Constants.AdminCountName)){
			LoggerUtil.getInstance().writeLog("SYS_LOG_TYPE_AUTH", LoggerUtil.createLogContent("新增超级管理员["+Constants.AdminCountName+"]失败,原因：管理员账号已存在", "失败", "1", "102", this.getClass().getSimpleName()));
			return SmartView.ERROR("system.user.already.exists", "管理员帐户:"+Constants.AdminCountName+"已存在");
		}
		// The password is stored in the form returned by PasswordUtil.getEncryptedStr; the user
		// then gets the reserved administrator type and the home page from
		// system.admin.dashbord.page (admin.jsp if unset).
		SysUser user = new SysUser(Constants.AdminCountName,
				PasswordUtil.getEncryptedStr(password), phone, email, I18n.message("system.admin.default.name", "系统超级管理员"));
		user.setUserType(Constants.DEFAULT_ADMIN_USER_TYPE);
		user.setHomeUrl(Constants.getString("system.admin.dashbord.page","admin.jsp"));
		LoggerUtil.getInstance().writeLog("SYS_LOG_TYPE_AUTH", LoggerUtil.createLogContent("新增超级管理员["+user.getUserName()+"]成功", "成功", "1", "102", this.getClass().getSimpleName()));
		return dbAccess(userService.saveRegisterUser(user));
	}

	@SmartComment("新增无组织简单账户")
	public SmartView addBusinessUser(String userName,String realName,Integer userType)	{
		// The three required fields are checked in order and only the first missing one is
		// reported.
		if(ParameterUtils.isEmptyOrNull(userName)){
			return SmartView.ERROR(I18n.message("error.user.name.required", "用户名不能为空"));
		}else if(ParameterUtils.isEmptyOrNull(realName)){
			return SmartView.ERROR(I18n.message("error.user.name.required", "用户描述不能为空"));
		}else if(ParameterUtils.isEmptyOrNull(userType)){
			return SmartView.ERROR(I18n.message("error.user.type.required", "用户类型不能为空"));
		}
		SysUser user = new SysUser();
		// The stored names are trimmed, but the mobile and email checks below test the untrimmed
		// userName.
		user.setUserName(userName.trim());
		user.setRealName(realName.trim());
		user.setUserType(userType);
		// A user name shaped like a mobile number doubles as the phone; otherwise a generated
		// alias fills the phone field.
		if(ParameterUtils.isMobileNumber(userName)){
			user.setPhone(userName);
		}else {
			user.setPhone(ParameterUtils.getRandomAlias("13813"));
		}
		// Likewise an email-shaped user name becomes the email; otherwise an address is built from
		// the user name and a fixed domain.
		if(ParameterUtils.isEmailAddress(userName)){
			user.setEmail(userName);
		}else {
			user.setEmail(userName+"@126.com");
		}
		// The account gets the default password from resetDefaultPwd and belongs to the caller's
		// company.
		user.resetDefaultPwd();
		user.setCompanyId(UserLoginRegister.currentCompanyId());
		LoggerUtil.getInstance().writeLog("SYS_LOG_TYPE_AUTH", LoggerUtil.createLogContent("新增无组织简单账户["+userName+"]成功", "成功", "1", "102", this.getClass().getSimpleName()));
		return dbAccess(userService.saveRegisterUser(user));
	}
	
	@SmartComment(value="新建企业级用户")
	public SmartView registerTenant(Integer companyId,
			String name,
			String phone,
			String email,Integer userType,List<Integer> roles)
	{
		// userType must be a valid id; it also picks the home page through the key
		// new.tanant.admin.console.type.<userType>, with admin.jsp as fallback.
		if(ParameterUtils.isNotValidateId(userType)){
			return SmartView.ERROR(I18n.message("system.error.usertype.required", "未指定合理可用的用户类型"));
		}
		// Falls back to the caller's company when no valid company id is given.
		companyId=ParameterUtils.isValidateId(companyId)?companyId:UserLoginRegister.currentCompanyId();
		//默认添加部门主节点
		SysOrganization org=new SysOrganization();
		org.setCompanyId(companyId);
		org.setName(name+"-主节点");
		// First a root organization is saved under the tenant name plus a suffix; its id, read
		// from the object after save, becomes the parent of the second organization.
		String ret=orgService.save(org);
		if(!Constants.SUCCESS.equals(ret)){
			return SmartView.ERROR(ret);
		}
		Integer pid=org.getId();
		org=new SysOrganization();
		org.setCompanyId(companyId);
		org.setName(name);
		org.setPid(pid);
		// The second organization carries the plain tenant name and is the only one placed in the
		// new user's organization list.
		ret=orgService.save(org);
		if(!Constants.SUCCESS.equals(ret)){
			return SmartView.ERROR(ret);
		}
		SysUser user=new SysUser();
		// The phone number doubles as the login name; the user gets the default password and a
		// localized real name built from the tenant name.
		user.setUserName(phone);
		user.setEmail(email);
		user.setPhone(phone);
		user.resetDefaultPwd();
		user.setCompanyId(companyId);
		List<SysOrganization> orgList=new ArrayList<SysOrganization>();
		orgList.add(org);
		user.setOrgList(orgList);
		user.setUserType(userType);
		user.setHomeUrl( Constants.getString("new.tanant.admin.console.type."+userType,"admin.jsp"));
		user.setRealName(I18n.message("new.tanant.admin.name", "{0}系统管理员",name));
		// Each step returns its error at once; organizations saved by earlier steps are not
		// removed here.
		ret=userService.addUser(user);
		if(!Constants.SUCCESS.equals(ret)){
			return SmartView.ERROR(ret);
		}
		// checkRole yields the id for the role code PLATFORM_TENANT_ADMIN; if it is not a valid id
		// the method ends with an error after the user has already been added.
		Integer assignRoleId=roleService.checkRole("PLATFORM_TENANT_ADMIN");
		if(!ParameterUtils.isValidateId(assignRoleId)){
			return SmartView.ERROR(I18n.message("system.error.role.assigned", "分配角色{0}失败","PLATFORM_TENANT_ADMIN"));
		}
		// user.getId() is read after addUser, so the new user's id is expected to be set on the
		// object by then.
		roleService.assignRolesToUser(Arrays.asList(new Integer[]{assignRoleId}), user.getId());
		return SmartView.SUCCESS();
	}
	
	/**
	 * 根据机构对象和名称查询用户
	 *
	 * @return
	 */
	@SmartIgnorePwdConfirm
	@SmartComment("根据机构对象和名称查询用户,method=export为导出Xls")
	public SmartView list(Integer orgId,String name,
			List<Integer> accountState,//账户状态
			Integer userType,
			Integer queryAccountType,//0表示查询无时限的账号、1表示查询有时限的账号
			Integer deleted,
			Integer pageIndex,Integer pageSize,String sortField,String sortOrder,String columns,String method) {
		// Every query is limited to the caller's company and always excludes the reserved
		// administrator type, whatever the other filters.
		SysUser user=UserLoginRegister.getCurrentUser();//查询当前租户的用户
		QueryFilter queryFilter=new QueryFilter();
		queryFilter.addNumberFieldEqualCondition("u.company_id", user.getCompanyId());
		//普通用户不能查询超级管理员
		queryFilter.addNumberFieldNotEqualCondition("u.user_type", Constants.DEFAULT_ADMIN_USER_TYPE);
		// A null queryAccountType adds no expiry filter; a valid id (such as 1) asks for accounts
		// with an expiry date, and any other value (such as 0) asks for accounts without one.
		if(queryAccountType!=null) {
			if(ParameterUtils.isValidateId(queryAccountType)) {
				queryFilter.addFieldIsNotNullCondition("u.expired_date");
			}else {
				queryFilter.addFieldIsNullCondition("u.expired_date");
			}
		}
		//普通用户不能跨组织查询用户，否则返回本机构下的用户
		if(!user.hasRole("SYS_ROLE_ADMIN")&&!user.hasRole("SYS_ROLE_APP_CFG")
				&& ParameterUtils.isNotValidateId(orgId)) {
			// Callers holding neither SYS_ROLE_ADMIN nor SYS_ROLE_APP_CFG who pass no valid orgId
			// are limited to their own organization.
			orgId=user.getOrgId();
		}
		if(ParameterUtils.isValidateId(orgId))
		{
			queryFilter.addNumberFieldEqualCondition("o.id", orgId);//机构过滤
		}
		// A non-empty name matches user_name or real_name inside one grouped OR, so it combines
		// with the other conditions as a single term.
		if(!ParameterUtils.isEmptyOrNull(name))
		{//查用户集合时，也可用于名称模糊检索
			queryFilter.beginBuildGroup()
			.addStringFieldLikeCondition("u.user_name", name).or()
			.addStringFieldLikeCondition("u.real_name", name).endBuildGroup();
		}
		// accountState values are matched against u.disabled with an IN condition.
		if(!ParameterUtils.isEmptyOrNull(accountState)){
			queryFilter.addNumberFieldInCondition("u.disabled", accountState);
		}
		if(!ParameterUtils.isEmptyOrNull(userType)){
			// A userType equal to the administrator type adds nothing, since the not-equal
			// condition above already excludes that type.
			if(!Constants.DEFAULT_ADMIN_USER_TYPE.equals(userType)){
				queryFilter.addNumberFieldEqualCondition("u.user_type", userType);
			}
		}
		if(!ParameterUtils.isEmptyOrNull(sortField))
		{
		 queryFilter.addSorted("u."+ParameterUtils.camelStyleNameToLowerCaseWithUndderLine(sortField), sortOrder);
		}
		// deleted filters only when ParameterUtils treats it as a valid id.
		if(ParameterUtils.isValidateId(deleted)){
			queryFilter.addNumberFieldEqualCondition("u.deleted", deleted);
		}
		// The last argument selects the query form in loadUsers; this call passes 1 and
		// pageListForRole passes 2.
		PagingBean page = userService.loadUsers(queryFilter,pageSize,pageIndex,1);
		if (page == null) {
			return SmartView.ERROR("获取记录发生错误");
		}
		if("export".equals(method))
		{
			// An empty columns value becomes an empty JSON array, so the export has only the two
			// fixed headers.
			if(columns==null||columns.isEmpty()) {
				columns="[]";
				logger.warn("参数columns为空,导出文件表头不能翻译");
			}
			// The id and orgId headers always come first, followed by the caller's column configs
			// in their given order.
			List<HeaderConfig> headers=new ArrayList<HeaderConfig>();
			headers.add(new HeaderConfig("id","用户ID"));
			headers.add(new HeaderConfig("orgId","所属机构"));
			headers.addAll(JsonUtil.getBeanListByJsonArray(columns, HeaderConfig.class));
			ByteArrayOutputStream outputStream=new ByteArrayOutputStream();
			try {
				
				// Rows with no organization get orgId -1, so that column holds a value in every
				// exported row.
				for(Map<String,Object> map:page.getData())
				{
					if(ParameterUtils.isEmptyOrNull(map.get("orgId"))) {
						map.put("orgId", -1);
					}
				}
				
				// The workbook is built in memory; any exception is logged and returned as an
				// error view carrying the exception message.
				ExcelDataUtil.createExcelByMapList(page.getData(), headers).write(outputStream);
			} catch (Exception e) {
				logger.warn("Create excel from user query map list exception",e);
				return SmartView.ERROR(I18n.message("error.excel.export", new Object[]{e.getMessage()}));
			}
			
			return SmartView.FileView(outputStream, "用户列表.xls");
		}
		else {
			// Without method=export the same page is returned as paged data.
			return pageView(page);
		}
	}

	/**
	 * 按角色分页查询用户列表
	 *
	 * @return
	 */
	@SmartIgnorePwdConfirm
	@SmartComment("按角色分页查询用户列表")
	public SmartView pageListForRole(Integer roleId,Integer pageIndex,Integer pageSize) {
		QueryFilter queryFilter=new QueryFilter();
		// Without a valid roleId no role condition is added, and the query runs with form 2 and an
		// empty filter.
		if(ParameterUtils.isValidateId(roleId)) {
			queryFilter.addNumberFieldEqualCondition("l.role_id", roleId);
		}
		PagingBean page = userService.loadUsers(queryFilter, pageSize,pageIndex,2);
		if (page == null) {
			return SmartView.ERROR("获取记录发生错误");
		}
		return pageView(page);
	}

	/**
	 * 查询用户信息
	 *
	 * @return
	 */
	@SmartComment(value="获取用户信息")
	public SmartView loadUser(String loginId) {
		SysUser user = userService.getSimpleUserInfo(loginId);
		if (user == null) {
			return SmartView.ERROR(I18nMessage
					.objectNotExistMessage(I18n.message("info.table.sys_web_user.id","用户信息表.LoginID"), loginId));
		}
		// The password is blanked before the user object is returned.
		user.setPassword("");
		return SmartView.SUCCESS(user);
	}
	
	/**
	 * 申请注册用户审批
	 *
	 * @return
	 */
	@SmartComment(value="审批用户申请信息")
	public SmartView applyRegister(Integer userId) {
		if(ParameterUtils.isEmptyOrNull(userId)){
			return paramEmptyView("userId");
		}
		return dbAccess(userService.saveApplyRegister(userId));
	}

	/**
	 * 按组织机构、角色、在线状态查找用户(懒加载)
	 *
	 */
	@SmartComment(value="按组织机构、角色、在线状态查找用户(懒加载)")
	public SmartView loadSubNodes(Integer pid,Integer category) {
		return SmartView.SUCCESS(userService.loadSubNodes(pid,category));
	}

	/**
	 * 按角色查找用户列表
	 *
	 */
	@SmartComment(value="按角色查找用户列表")
	public SmartView listByRole(Integer roleId) {
		
		return SmartView.SUCCESS(userService.findUsersByRole(roleId));
	}

	/**
	 * 删除用户-批量接口
	 *
	 */
	@SmartComment("删除用户-批量接口")
	public SmartView delete(List<Integer> userIds) {
		//不能删除登陆用户
		if(userIds.contains(UserLoginRegister.currentUserId())) {
			// The caller's id is taken out of the list before deletion, so a batch that includes
			// the caller still deletes the others.
			userIds.remove(UserLoginRegister.currentUserId());
		}
		// The true flag is the only difference from deletePermanent, which passes false.
		return dbAccess(userService.deleteBatch(userIds,true));
	}

	
	/**
	 * 彻底删除用户-批量接口
	 *
	 */
	@SmartComment("彻底删除用户-批量接口")
	public SmartView deletePermanent(List<Integer> userIds)	{
		// Here the caller's id is removed without a contains check; the list is changed in place
		// before the service call.
		userIds.remove(UserLoginRegister.currentUserId());
		return dbAccess(userService.deleteBatch(userIds,false));
	}
	
	
	/**
	 * 禁用或启用人员
	 *
	 */
	@SmartComment("禁用或启用人员")
	public SmartView changeUserStatus(Integer userId,boolean status){
		SysUser u=userService.getUser(userId,false);
		if(u==null) {
			return SmartView.ERROR(I18nMessage.userNotExistMessage(userId));
		}
		// true sets NORMAL_USER and false sets DISABLED_USER; the change is saved through addUser
		// like an ordinary edit and is audited as a warning.
		u.setDisabled(status?SysUser.NORMAL_USER:SysUser.DISABLED_USER);//启用或禁用用户
		writeAuditLog("SYS_LOG_TYPE_AUTH",UserLoginRegister.currentUserName()+" 执行操作:"+(!status?"禁用 ":"启用 ")+u.getUserName(), "警告", "1", "102");
		return dbAccess(userService.addUser(u));
	}
	
	/**
	 * 从组织机构中删除指定用户
	 *
	 * @return
	 */
	@SmartComment("从组织机构中删除指定用户")
	public SmartView deleteUserFromOrg(Integer userId,Integer orgId) {
		return dbAccess(userService.deleteUserFromOrg(userId, orgId));
	}

	/**
	 * 从角色中删除指定用户
	 *
	 * @return
	 */
	@SmartComment("从角色中删除指定用户")
	public SmartView deleteUserFromRole(Integer userId,Integer roleId) {
		return dbAccess(userService.deleteUserFromRole(userId, roleId));
	}
	
	/**
	 * 根据用户ID获取用户数据
	 */
	@SmartComment(value="根据用户ID获取用户数据")
	public SmartView loadOne(Integer id){
		SysUser user=userService.getUser(id,false);
		if(user==null){
			return SmartView.ERROR(I18n.message("user.not.exist", "用户不存在"));
		}
		// The password field is overwritten with fixed text, and the organization and role lists
		// are cleared, so only the base record is returned.
		user.setPassword("就不告诉你");
		user.setOrgList(null);
		user.setRoleList(null);
		return SmartView.SUCCESS(user);
	}
	
	/**
	 * 根据用户ID获取用户详细数据数据
	 */
	@SmartComment(value="根据用户ID获取用户详细数据数据")
	public SmartView loadDetail(Integer id){
		// Passing true to getUser requests the detailed form; organizations and roles are kept
		// here and only the password is masked.
		SysUser user=userService.getUser(id,true);
		if(user==null){
			return SmartView.ERROR(I18n.message("user.not.exist", "用户不存在"));
		}
		user.setPassword("就不告诉你");
		return SmartView.SUCCESS(user);
	}
	
    /**
     *查找用户所属部门列表
     */
	@SmartComment(value="查找用户所属部门列表")
    public SmartView listDepartment(Integer userId) {
        // The second argument selects the form: 0 here and 1 in listDepartmentDetail.
        return SmartView.SUCCESS(userService.listBelongDepartment(userId, 0));
    }
    
    /**
     *查找用户所属部门详情列表
     */
	@SmartComment(value="查找用户所属部门详情列表")
    public SmartView listDepartmentDetail(Integer userId) {
        return SmartView.SUCCESS(userService.listBelongDepartment(userId,1));
    }
	
	 /**
     * 根据用户ID批量查找相应用户信息
     */
    @SmartComment(value="根据用户ID批量查找相应用户信息")
    public SmartView listUserByIds(List<Integer> userIds){
    	return SmartView.SUCCESS(userService.listUserByIds(userIds));
    }
    
    /**
     * 根据用户ID批量查找相应用户信息
     */
    @SmartComment(value="根据用户ID批量查找相应用户信息")
    public SmartView listUserByUserNames(List<String> userNames){
    	return SmartView.SUCCESS(userService.listUserByIds(userNames));
    }

    /**
     * 查询登录用户列表
     * @return
     */
    @SmartComment(value="查询登录用户列表")
	public SmartView listLoginUsers(Integer orgId,Integer pageSize,Integer pageIndex){
    	// A TreeMap keyed by user id gives ascending id order and stores each logged-in user once.
    	TreeMap<Integer,SysUser> userMaped=new TreeMap<Integer,SysUser>();
    	for(SysUser user:UserLoginRegister.getLoginUsers()){
    		// With no orgId every logged-in user is kept; otherwise a user is kept when any of
    		// their departments equals orgId.
    		if(orgId==null){
    			userMaped.put(user.getId(), user);
    		}
    		// The service result is cast to a list of integer ids, so form 0 of
    		// listBelongDepartment is expected to return department ids.
    		for(Integer oId:(List<Integer>)userService.listBelongDepartment(user.getId(),0)){
    			if(orgId!=null&&orgId.equals(oId)){
    				userMaped.put(user.getId(), user);
    				break;
    			}
    		}
    	}
    	// system.pageindex.start tells whether page numbers start at 0 (the default) or at 1; for
    	// example, pageSize 10 and pageIndex 2 start at item 20 when 0-based and item 10
    	// otherwise.
    	Integer pageStart=Constants.getInteger("system.pageindex.start", 0);
    	Integer startIndex=0;
    	if(pageStart.equals(0)){
    		startIndex=pageSize*pageIndex;
    	}else {
			startIndex=pageSize*(pageIndex-1);
		}
    	PagingBean page = new PagingBean(pageSize, pageIndex);
    	// The total counts every matched user, not just those on this page.
    	page.setTotalItems(userMaped.size());
    	Integer idx=0;
    	List<SysUser> users=new ArrayList<SysUser>();
    	// Walks the sorted ids and keeps positions from startIndex up to but not including
    	// startIndex+pageSize; with start 10 and size 10, positions 10 to 19 are kept.
    	for(Integer key:userMaped.keySet()){
    		if(idx>=startIndex&&idx<startIndex+pageSize){
    			users.add(userMaped.get(key));
    		}
    		idx++;
    	}
    	page.setData(JsonUtil.convertListToMapList(users));
    	return pageView(page);
    }
    
    @SmartComment(value="查询当前登录用户的下级用户列表")
    public SmartView listSubordinateUsers(Integer isContainSelf){
    	// Delegates with the caller's id; the flag is passed to the service unchanged.
    	return SmartView.SUCCESS(userService.listSubordinateUsers(UserLoginRegister.currentUserId(),isContainSelf));
    }
    
    @SmartComment(value="查询当前登录用户所属组织机构的下级机构列表")
    public SmartView listSubordinateDepartment(Integer isContainBelongDepr){
    	// Delegates with the caller's id; the flag is passed to the service unchanged.
    	return SmartView.SUCCESS(userService.listSubordinateDepartment(UserLoginRegister.currentUserId(),isContainBelongDepr));
    }
    
    /**
     * 修改用户主页
     * @return
     */
    @SmartComment(value="修改用户主页")
    public SmartView changeHomeUrl(String homeUrl){
    	// Only the home URL changes on the stored record, which is then saved through addUser.
    	SysUser u=userService.getUser(UserLoginRegister.currentUserId(),false);
    	u.setHomeUrl(homeUrl);
    	return dbAccess(userService.addUser(u));
    }
    
    /**
     * 修改自己的联系方式
     * @param phone
     * @param email
     * @return
     */
    @SmartComment(value="修改自己的联系方式")
    public SmartView changePhoneEmail(String phone,String email){
    	// At least one of phone or email must be non-empty; an empty one leaves the stored value
    	// as it is.
    	if(ParameterUtils.isEmpty(phone)&&ParameterUtils.isEmpty(email)) {
    		return SmartView.ERROR(I18n.message("error.user.field.phone.null", "未指定要修改的联系方式"));
    	}
    	SysUser u=userService.getUser(UserLoginRegister.currentUserId(),false);
    	if(!ParameterUtils.isEmpty(phone)) {
    		u.setPhone(phone);
    	}
    	if(!ParameterUtils.isEmpty(email)) {
    		u.setEmail(email);
    	}
	    LoggerUtil.getInstance().writeLog("SYS_LOG_TYPE_AUTH", LoggerUtil.createLogContent("修改联系方式成功", "成功", "1", "102", this.getClass().getSimpleName()));
    	return dbAccess(userService.addUser(u));
    }
    
    
    /**
     * 打开密码修改视图
     * @return
     */
    @SmartComment(value="打开密码修改视图")
    @SmartIgnorePwdConfirm
    @SmartRoleAccessBind(assignRoleCode="USER_BASE_ROLE")
    public SmartView changePwdView(){
    	Map<String,Object> attr=new HashMap<String,Object>();
    	// The view receives only the caller's id; its JSP path comes from
    	// system.user.change.password.view, with a default.
    	attr.put("userId", UserLoginRegister.currentUserId());
    	return SmartView.JspView(Constants.getString("system.user.change.password.view", "jsp/system/change_password"),attr);
    }
	
	/**
	 * 修改密码
	 * 
	 * @return
	 */
	@SmartComment(value="修改密码")
	@SmartIgnorePwdConfirm
	@SmartRoleAccessBind(assignRoleCode="USER_BASE_ROLE")
	public SmartView changePassword(
			@SmartParaEncryptor(validator = "smart.action.parameter.validator.pwd") String oldPassword,
			@SmartParaEncryptor(validator = "smart.action.parameter.validator.pwd") String newPassword,
			@SmartParaEncryptor(validator = "smart.action.parameter.validator.pwd") String confirmNewPassword) {
		// Checks run in this order: the two new entries must match, must not be empty, and must
		// differ from the old password; each failure is logged and reported.
		if(!newPassword.equals(confirmNewPassword)){
			LoggerUtil.getInstance().writeLog("SYS_LOG_TYPE_AUTH", LoggerUtil.createLogContent("修改密码失败，原因：两次输入的新密码不一致", "失败", "1", "102", this.getClass().getSimpleName()));
			return SmartView.ERROR("两次输入的新密码不一致，请重新输入！");
		}
	    if(newPassword.isEmpty()){
	    	LoggerUtil.getInstance().writeLog("SYS_LOG_TYPE_AUTH", LoggerUtil.createLogContent("修改密码失败，原因：密码不能为空", "失败", "1", "102", this.getClass().getSimpleName()));
	        return SmartView.ERROR("密码不能为空，请重新输入！");
	    }
	    if(newPassword.equals(oldPassword)){
	    	LoggerUtil.getInstance().writeLog("SYS_LOG_TYPE_AUTH", LoggerUtil.createLogContent("修改密码失败，原因：新密码和原密码相同", "失败", "1", "102", this.getClass().getSimpleName()));
	        return SmartView.ERROR("新密码和原密码相同，请重新输入！");
	    }
		// The service checks the old password and stores the new one; confirmNewPassword is
		// passed, which the first check made equal to newPassword.
		String ret = userService.saveNewPassword(
				UserLoginRegister.currentUserId(), oldPassword,
				confirmNewPassword);
		if(Constants.SUCCESS.equals(ret)){
			// On success the session copy of the user gets the normal password state and the newly
			// encrypted password, and the user is then logged out by name so they must sign in
			// again.
			SysUser userToUpdate = UserLoginRegister.getCurrentUser();
			userToUpdate.setState(SysUser.PWD_NORMAL);
			userToUpdate.setPassword(PasswordUtil.getEncryptedStr(newPassword));
			UserLoginRegister.logout(userToUpdate.getUserName());
			LoggerUtil.getInstance().writeLog("SYS_LOG_TYPE_AUTH", LoggerUtil.createLogContent("修改密码方式成功", "成功", "1", "102", this.getClass().getSimpleName()));
			return SmartView.SUCCESS(I18n.message("system.message.pwd.change.success", "密码修改成功请重新登陆"));
		}else{
			LoggerUtil.getInstance().writeLog("SYS_LOG_TYPE_AUTH", LoggerUtil.createLogContent("修改密码失败", "失败", "1", "102", this.getClass().getSimpleName()));
			return SmartView.ERROR(ret);
		}
	}
	
	@SmartComment(value="修改用户头像")
	@SmartRoleAccessBind(assignRoleCode="USER_BASE_ROLE")
	public SmartView changeUserPicture(String imageLocation) {
		// The new image location is saved to the stored user, and on success it is also copied to
		// the session user so that copy matches the stored record.
		SysUser u=userService.getUser(UserLoginRegister.currentUserId(),false);
		u.setImageLocation(imageLocation);
		String ret=userService.addUser(u);
		if(Constants.SUCCESS.equals(ret)){
			SysUser cU=UserLoginRegister.getCurrentUser();
			cU.setImageLocation(imageLocation);
			LoggerUtil.getInstance().writeLog("SYS_LOG_TYPE_AUTH", LoggerUtil.createLogContent("修改用户头像成功", "成功", "1", "102", this.getClass().getSimpleName()));
			return SmartView.SUCCESS("头像修改成功");
		}
		else{
			LoggerUtil.getInstance().writeLog("SYS_LOG_TYPE_AUTH", LoggerUtil.createLogContent("修改用户头像失败", "失败", "1", "102", this.getClass().getSimpleName()));
			return SmartView.ERROR(ret);
		}
	}
	
	/**
	 * 用户头像列表
	 */
	@SmartComment(value="用户头像列表")
	@SmartRoleAccessBind(assignRoleCode="USER_BASE_ROLE")
	public SmartView userPictureList(){
		// The folder named by system.user.photos.location is created if it is missing, and only
		// .png, .jpg and .gif files from it are listed.
		String pictureLocation=Constants.getString("system.user.photos.location");
		File fp=new File(pictureLocation);
		if(!fp.exists()){
			fp.mkdirs();//创建文件夹
		}
		List<String> fileNames=DirectoryUtil.getFilesUnderFolder(pictureLocation);
		List<String> pictures=new ArrayList<String>();
		for(String f:fileNames){
			if(f.endsWith(".png")||f.endsWith(".jpg")||f.endsWith(".gif")){
				// Platform path separators are replaced with / so the paths have the same form on
				// every operating system.
				f=f.replace(File.separator, "/");
				pictures.add(f);
			}
		}
		Map<String, Object> m=new HashMap<String, Object>();
		m.put("userPictures", pictures);
		return SmartView.JspView("jsp/system/user_picture_selector",m);
	}
	
	/**
	 * 获取指定用户及其角色允许查看的流程
	 *
	 */
	@SmartComment(value="获取指定用户及其角色允许查看的流程")
	public SmartView listProcessByUser(Integer userId,Integer isOneself,Integer isTreeView){	
		return SmartView.SUCCESS();
	}
	
	/**
	 * 指定用户可访问的流程
	 *
	 */
	@SmartComment(value="指定用户可访问的流程")
	public SmartView assignToUser(String processKeys,Integer userId){
		return SmartView.SUCCESS("设置成功");
	}
	
	/**
	 * 批量重置密码
	 *
	 */
	@SmartComment("批量重置密码")
	public SmartView resetUserPwd(List<Integer> userIds){
		// A null or empty list is refused first; only a system administrator may reset passwords,
		// and attempts are logged whether they succeed or not.
		if(null==userIds||userIds.isEmpty()){
			return paramEmptyView("userIds");
		}
		if(UserLoginRegister.currentUserIsSysAdmin()){
			LoggerUtil.getInstance().writeLog("SYS_LOG_TYPE_AUTH", LoggerUtil.createLogContent("批量重置密码成功", "成功", "1", "102", this.getClass().getSimpleName()));
			return dbAccess(userService.saveUserStatus(userIds, SysUserServiceImpl.OperationType.RESET_PWD));
		}else {
			LoggerUtil.getInstance().writeLog("SYS_LOG_TYPE_AUTH", LoggerUtil.createLogContent("批量重置密码失败,原因：仅管理员可以重置用户密码", "失败", "1", "102", this.getClass().getSimpleName()));
			return SmartView.ERROR(I18n.message("system.error.reset.password", "仅管理员可以重置用户密码"));
		}
	}
	
	/**
	 * 批量锁定用户
	 *
	 */
	@SmartComment("批量锁定用户")
	public SmartView disableUser(List<Integer> userIds){
		if(null==userIds||userIds.isEmpty()){
			return paramEmptyView("userIds");
		}
		if(UserLoginRegister.currentUserIsSysAdmin()){
			// A batch that contains the caller's id is refused as a whole, unlike delete, which
			// only drops that id.
			if(userIds.contains(UserLoginRegister.currentUserId())) {
				LoggerUtil.getInstance().writeLog("SYS_LOG_TYPE_AUTH", LoggerUtil.createLogContent("批量解锁用户失败，原因：不可以锁定和解锁当前用户", "失败", "1", "102", this.getClass().getSimpleName()));
				return SmartView.ERROR(I18n.message("error.disable.self.forbidden",  "不可以锁定和解锁当前用户"));
			}
			LoggerUtil.getInstance().writeLog("SYS_LOG_TYPE_AUTH", LoggerUtil.createLogContent("批量锁定用户成功", "成功", "1", "102", this.getClass().getSimpleName()));
			return dbAccess(userService.saveUserStatus(userIds, SysUserServiceImpl.OperationType.DISABLE_USER));
		}else {
			LoggerUtil.getInstance().writeLog("SYS_LOG_TYPE_AUTH", LoggerUtil.createLogContent("批量解锁用户失败，原因：仅管理员可以锁定用户", "失败", "1", "102", this.getClass().getSimpleName()));
			return SmartView.ERROR(I18n.message("error.disable.user",  "仅管理员可以锁定用户"));
		}
	}
	
	/**
	 * 批量解锁用户
	 *
	 */
	@SmartComment("批量解锁用户")
	public SmartView enableUser(List<Integer> userIds){
		if(null==userIds||userIds.isEmpty()){
			return paramEmptyView("userIds");
		}
		if(UserLoginRegister.currentUserIsSysAdmin()){
			// Same guard as disableUser: a list that contains the caller's id is refused as a
			// whole before any change.
			if(userIds.contains(UserLoginRegister.currentUserId())) {
				LoggerUtil.getInstance().writeLog("SYS_LOG_TYPE_AUTH", LoggerUtil.createLogContent("批量解锁用户失败，原因：不可以锁定和解锁当前用户", "失败", "1", "102", this.getClass().getSimpleName()));
				return SmartView.ERROR(I18n.message("error.disable.self.forbidden",  "不可以锁定和解锁当前用户"));
			}
			LoggerUtil.getInstance().writeLog("SYS_LOG_TYPE_AUTH", LoggerUtil.createLogContent("批量解锁用户成功", "成功", "1", "102", this.getClass().getSimpleName()));
			return dbAccess(userService.saveUserStatus(userIds, SysUserServiceImpl.OperationType.ENABLE_USER));
		}else {
			LoggerUtil.getInstance().writeLog("SYS_LOG_TYPE_AUTH", LoggerUtil.createLogContent("批量解锁用户失败，原因：仅管理员可以解锁用户", "失败", "1", "102", this.getClass().getSimpleName()));
			return SmartView.ERROR(I18n.message("error.enable.user",  "仅管理员可以解锁用户"));
		}
	}
	
	@SmartComment(value="导入用户列表")
	public SmartView importFile(File file){
		if(null==file){
			return paramEmptyView("file");
		}
		if(!file.exists()){
			return SmartView.ERROR(I18n.message("error.file.not.exists"));
		}
		try {
			// Only the first sheet is read, and its columns are matched to SysUser fields by their
			// description.
			TableModel excelTableModel=ExcelDataUtil.loadExcelData(file);
			List<SysUser> userList=AnnotationAccessUtil.assembleEntityList(SysUser.class, excelTableModel.getSheetList().get(0).getRecordList(), AnnotationAccessUtil.MapKeyType.DESCRIPTION);
			// Gaps are filled per row with the default password, the caller's company, index.jsp
			// as home page and user type 1; every imported user is set to NORMAL_USER whatever the
			// file says.
			for(SysUser u:userList){
				if(ParameterUtils.isEmptyOrNull(u.getPassword())){
					u.resetDefaultPwd();
				}
				if(ParameterUtils.isEmptyOrNull(u.getCompanyId())){
					u.setCompanyId(UserLoginRegister.currentCompanyId());
				}
				if(ParameterUtils.isEmptyOrNull(u.getHomeUrl())){
					u.setHomeUrl("index.jsp");
				}
				if(ParameterUtils.isNotValidateId(u.getUserType())){
					u.setUserType(1);//默认普通类型
				}
				u.setDisabled(SysUser.NORMAL_USER);
			}
			// A non-success save result becomes a 401 exception view and a thrown exception
			// becomes a 400 view; the success log is written only when neither happens.
			String ret=userService.saveUserList(userList);
			if(!Constants.SUCCESS.equals(ret)){
				return SmartView.EXCEPTION(401, ret);
			}
		} catch (Exception e) {
			return SmartView.EXCEPTION(400, I18n.message("error.user.import.exception", "导入用户时发生异常",e.getMessage()));
		}
		LoggerUtil.getInstance().writeLog("SYS_LOG_TYPE_AUTH", LoggerUtil.createLogContent("导入用户列表成功", "成功", "1", "102", this.getClass().getSimpleName()));
		return SmartView.SUCCESS();
	}
	
	/**
	 * 用户类型列表
	 */
	@SmartComment(value="用户类型列表")
	public SmartView listUserTypes(){
		// When SysUser.assembleUserType() returns true, the types come from SysUser.getUserTypes()
		// as value/displayValue pairs; otherwise they come from the service, and an empty result
		// is returned as an empty list with a message naming the USER_TYPE dictionary.
		if(SysUser.assembleUserType()){
			List<Map<String,Object>> l=new ArrayList<Map<String,Object>>();
			Map<String,Object> tmp=null;
			Map<Integer,String> usrTypes = SysUser.getUserTypes();
			for(Integer key:usrTypes.keySet()){
				tmp=new HashMap<String,Object>();
				tmp.put("value", key);
				tmp.put("displayValue", usrTypes.get(key));
				l.add(tmp);
			}
			return SmartView.SUCCESS(l);
		}
		List<Map<String,Object>> list =userService.listUserTypes();
		if(list==null||list.isEmpty()){
			return SmartView.SUCCESS(new ArrayList<Map<String,Object>>(),I18n.message("error.dict.not.exist", "字典项{0}未定义","USER_TYPE"));
		}else {
			return SmartView.SUCCESS(list);
		}
	}
	
	/**
	 * 用户首页定义列表
	 */
	@SmartComment(value="用户首页定义列表")
	public SmartView listHomeUrls(){
		// The configured value is split on ; into entries, and each entry on , into code and
		// displayValue; entries without exactly two parts are skipped, so
		// index.jsp,Home;admin.jsp,Admin;bad yields two entries.
		if(!Constants.getString("system.user.home.urls").isEmpty()){
			List<Map<String,Object>> l=new ArrayList<Map<String,Object>>();
			Map<String,Object> tmp=null;
			String[] arr=null;
			for(String text:Constants.getString("system.user.home.urls").split(";")){
				arr=text.split(",");
				if(arr==null||arr.length!=2) continue;
				tmp=new HashMap<String,Object>();
				tmp.put("code", arr[0]);
				tmp.put("displayValue", arr[1]);
				l.add(tmp);
			}
			return SmartView.SUCCESS(l);
		}
		// With no configured value the list comes from the service, and an empty list gets one
		// default entry whose code is the localized app.home.page.url (index.jsp by default).
		List<Map<String,Object>> list =userService.getUserHomeUrls();
		if(list.isEmpty()){
			Map<String,Object> m=new HashMap<String,Object>();
			m.put("code", I18n.message("app.home.page.url", "index.jsp"));
			m.put("displayValue", "默认首页[index.jsp]");
			list.add(m);
		}
		return SmartView.SUCCESS(list);
	}
}
