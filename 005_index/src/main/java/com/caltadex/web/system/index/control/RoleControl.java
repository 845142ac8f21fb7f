/*
 * Serves the role administration actions: role groups, roles, mutual-exclusion checks, role
 * assignment to users and organisations, menu and action grants, custom resource links, paged
 * listing with Excel export, and Excel import. Each action checks its arguments, hands the work to
 * SysRoleService or SysUserService, and wraps the outcome in a SmartView. Write actions compare
 * the service's result string with Constants.SUCCESS to pick a success or failure audit entry
 * before building the response. The two services live in fields filled through setters, and every
 * action needs them set first. The class is annotated for the SYS_ROLE_ADMIN role and password
 * confirmation, and several methods carry their own annotations.
 */
package com.caltadex.web.system.index.control;

import com.caltadex.core.annotation.SmartComment;
import com.caltadex.core.annotation.SmartIgnorePwdConfirm;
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
import com.caltadex.web.core.util.ExcelDataUtil;
import com.caltadex.web.core.util.ParameterUtils;
import com.caltadex.web.system.index.entity.SysRole;
import com.caltadex.web.system.index.entity.SysRoleGroup;
import com.caltadex.web.system.index.entity.SysUrlMenu;
import com.caltadex.web.system.index.entity.SysUser;
import com.caltadex.web.system.index.entity.UserLoginRegister;
import com.caltadex.web.system.index.service.SysRoleService;
import com.caltadex.web.system.index.service.SysUserService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 类功能描述:角色操作类
 */
@SmartComment("角色配置")
@SmartPwdConfirmRequired
@SmartRoleAccessBind(assignRoleCode = "SYS_ROLE_ADMIN", allowQueryMethodIgnore = false)
public class RoleControl extends BasicControl {

    /**
     * Role service behind almost every action; it must be injected through setRoleService before
     * any request, or each call ends in a NullPointerException.
     */
    private SysRoleService roleService;

    /**
     * User service, read only by listRoleUserDefRss and listUserDefRss for custom resource lists.
     */
    private SysUserService userService;

    public SysRoleService getRoleService() {
        return roleService;
    }

    public void setRoleService(SysRoleService roleService) {
        this.roleService = roleService;
    }

    public SysUserService getUserService() {
        return userService;
    }

    public void setUserService(SysUserService userService) {
        this.userService = userService;
    }

    /**
     * 新增或修改角色组
     *
     * @param roleGroup 角色组对象
     * @return 操作返回结果
     */
    @SmartComment("新增或修改角色组")
    public SmartView saveRoleGroup(SysRoleGroup roleGroup) {
        // The whole object is checked before its name, so the error names the first missing piece
        // and getName is never called on null.
        if (ParameterUtils.isEmptyOrNull(roleGroup)) {
            return SmartView.ERROR(I18n.paraEmptyMsg("roleGroup"));
        }
        if (ParameterUtils.isEmptyOrNull(roleGroup.getName())) {
            return SmartView.ERROR(I18n.paraEmptyMsg("roleGroup.name"));
        }
        // The audit label depends only on the id: null or 0 means a new group ("新增"), any other id
        // means a modification ("修改"); for example id 0 logs 新增, id 12 logs 修改.
        String strMsg = "修改";
        if (roleGroup.getId() == null || roleGroup.getId() == 0) {
            strMsg = "新增";
        }
        // The service reports by string: Constants.SUCCESS means it worked, and any other value is
        // an error text that the failure entry appends after "失败 :".
        String ret = roleService.saveGroup(roleGroup);
        if (Constants.SUCCESS.equals(ret)) {
            writeAuditLog("SYS_LOG_TYPE_AUTH", strMsg + "角色组[" + roleGroup.getName() + "]成功",
                    "成功", "1", "104");
        } else {
            writeAuditLog("SYS_LOG_TYPE_AUTH", strMsg + "角色组[" + roleGroup.getName() + "]失败 :" + ret,
                    "失败", "1", "104");
        }
        // The audit entry is written before dbAccess turns the result string into the view, so
        // failed saves are recorded too.
        return dbAccess(ret);
    }

    /**
     * 获取角色组列表
     *
     * @return 操作结果
     */
    @SmartComment("获取角色组列表")
    public SmartView listRoleGroups() {
        // Makes the same loadRoleGroups(null) call as listRoleGroupOptions, so the full list and
        // the option map are built from the same set of groups.
        return SmartView.SUCCESS(roleService.loadRoleGroups(null));
    }

    /**
     * 删除角色组
     *
     * @param roleGroupId 角色组ID
     * @return 操作结果
     */
    @SmartComment("删除角色组")
    public SmartView deleteRoleGroup(Integer roleGroupId) {
        // The id goes to the service as received, with no check here; the audit text shows that
        // raw id whether the delete worked or not.
        String ret = roleService.deleteRoleGroup(roleGroupId);
        if (Constants.SUCCESS.equals(ret)) {
            LoggerUtil.getInstance().writeLog("SYS_LOG_TYPE_AUTH",
                    LoggerUtil.createLogContent("删除角色组[" + roleGroupId + "]成功",
                            "成功", "1", "104", this.getClass().getSimpleName()));
        } else {
            LoggerUtil.getInstance().writeLog("SYS_LOG_TYPE_AUTH",
                    LoggerUtil.createLogContent("删除角色组[" + roleGroupId + "]失败",
                            "失败", "1", "104", this.getClass().getSimpleName()));
        }
        return dbAccess(ret);
    }

    /**
     * 获取角色组选项列表
     *
     * @return 选项列表
     */
    @SmartComment("获取角色组选项列表")
    public SmartView listRoleGroupOptions() {
        List<SysRoleGroup> roleGroups = roleService.loadRoleGroups(null);
        // Builds an id-to-name map for option lists; being a HashMap it keeps no order, and if two
        // groups had the same id the later name would replace the earlier.
        Map<Integer, Object> options = new HashMap<>();
        for (SysRoleGroup roleGroup : roleGroups) {
            options.put(roleGroup.getId(), roleGroup.getName());
        }
        return SmartView.SUCCESS(options);
    }

    /**
     * 新增或修改角色
     *
     * @param role 角色对象
     * @return 操作结果
     */
    @SmartComment("新增或修改角色")
    public SmartView save(SysRole role) {
        // The role's company is always replaced with the current user's company, whatever
        // companyId the request carried.
        SysUser currentUser = UserLoginRegister.getCurrentUser();
        role.setCompanyId(currentUser.getCompanyId());
        // The request is refused only when all three hold: the id is a valid existing id, the
        // current user is not the default admin type, and the role reports isSysRoleType.
        if (ParameterUtils.isValidateId(role.getId()) && !Constants.DEFAULT_ADMIN_USER_TYPE.equals(currentUser.getUserType()) && role.isSysRoleType()) {
            return SmartView.ERROR("不可以创建编码为SYS_ROLE_开头的角色");
        }
        String strMsg = "修改";
        // Same labelling rule as for groups: id null or 0 gives 新增, otherwise 修改.
        if (role.getId() == null || role.getId() == 0) {
            strMsg = "新增";
        }
        // Success is again judged by equality with Constants.SUCCESS; both outcomes are logged
        // with the role's name.
        String ret = roleService.save(role);
        if (Constants.SUCCESS.equals(ret)) {
            LoggerUtil.getInstance().writeLog("SYS_LOG_TYPE_AUTH",
                    LoggerUtil.createLogContent(strMsg + "角色[" + role.getName() + "]成功",
                            "成功", "1", "104", this.getClass().getSimpleName()));
        } else {
            LoggerUtil.getInstance().writeLog("SYS_LOG_TYPE_AUTH",
                    LoggerUtil.createLogContent(strMsg + "角色[" + role.getName() + "]失败",
                            "失败", "1", "104", this.getClass().getSimpleName()));
        }

        return dbAccess(ret);
    }

    /**
     * 获取互斥角色列表
     *
     * @param roleId 当前角色ID
     * @return 互斥角色ID列表
     */
    @SmartComment("获取互斥角色列表")
    public SmartView listMutexIds(Integer roleId) {
        return SmartView.SUCCESS(roleService.loadRoleMutexIds(roleId));
    }

    /**
     * 检查角色互斥关系
     *
     * @param currentRoleId 角色1
     * @param dstRoleIds    角色2
     * @return 操作结果
     */
    @SmartComment("检查互斥")
    @SmartIgnorePwdConfirm
    public SmartView checkMutex(Integer currentRoleId, List<Integer> dstRoleIds) {
        // Both the current role and the target list must be present, otherwise one combined
        // parameter error is returned.
        if (ParameterUtils.isEmptyOrNull(currentRoleId) || ParameterUtils.isEmptyOrNull(dstRoleIds)) {
            return SmartView.ERROR(I18n.paraEmptyMsg("roleId1,roleId2"));
        }
        // With an Integer argument, List.remove resolves to remove(Object), so this drops the
        // first element equal to the current id, not the element at that index; the caller's list
        // itself is changed.
        dstRoleIds.remove(currentRoleId);//排除自己
        // Mutex ids are loaded for the current role only; targets are compared against this one
        // list.
        List<Integer> mutexRoleIds = roleService.loadRoleMutexIds(currentRoleId);
        SysRole currentRole = roleService.getRole(currentRoleId);
        if (currentRole == null) {
            return SmartView.ERROR("角色不存在,请重新加载");
        }
        // The first target found in the mutex list ends the loop; for example current role 5 with
        // mutex ids [7, 9] and targets [5, 7] removes 5, matches 7 and returns TRUE with a "{0} 与
        // {1} 互斥" message.
        for (Integer dstRoleId : dstRoleIds) {
            if (mutexRoleIds.contains(dstRoleId)) {
                // A found conflict is still a SUCCESS view; Boolean.TRUE in the data is what
                // signals the clash, and the target role is read only to name it in the message.
                return SmartView.SUCCESS(Boolean.TRUE, I18n.message("error.role.mutex", "{0} 与  {1} 互斥", currentRole.getName(), (roleService.getRole(dstRoleId).getName())));
            }
        }
        // FALSE means no target conflicts, which is also the answer when the list held nothing but
        // the current role's own id.
        return SmartView.SUCCESS(Boolean.FALSE, "没有互斥");
    }

    /**
     * 删除角色
     *
     * @param roleId 角色ID
     * @return 操作结果
     */
    @SmartComment("删除角色")
    public SmartView delete(Integer roleId) {
        // Unlike the other write actions here, no audit entry is written; the service result goes
        // straight to dbAccess.
        return dbAccess(roleService.delete(roleId));
    }

    /**
     * 给用户赋予角色-批量接口
     *
     * @param roleIds 角色ID列表
     * @param userId  用户ID
     * @return 操作结果
     */
    @SmartComment("给用户赋予角色-批量接口")
    @SmartRoleAccessBind(assignRoleCode = "SYS_ROLE_APP_CFG")
    public SmartView assignToUser(List<Integer> roleIds, Integer userId) {
        // The whole id list and the user id go to the service in one call, and the log records
        // only the user id.
        String ret = roleService.assignRolesToUser(roleIds, userId);
        if (Constants.SUCCESS.equals(ret)) {
            LoggerUtil.getInstance().writeLog("SYS_LOG_TYPE_AUTH",
                    LoggerUtil.createLogContent("批量给用户赋予角色[" + userId + "]成功",
                            "成功", "1", "104", this.getClass().getSimpleName()));
        } else {
            LoggerUtil.getInstance().writeLog("SYS_LOG_TYPE_AUTH",
                    LoggerUtil.createLogContent("批量给用户赋予角色[" + userId + "]失败",
                            "失败", "1", "104", this.getClass().getSimpleName()));
        }
        return dbAccess(ret);
    }

    /**
     * 给组织机构的人员赋予角色-批量接口
     *
     * @param roleIds 角色ID列表
     * @param orgId   机构ID
     * @return 操作结果
     */
    @SmartComment("给组织机构的人员赋予角色-批量接口")
    public SmartView assignToOrg(List<Integer> roleIds, Integer orgId) {
        // The service takes a list of targets plus a relation type, so the single org id is
        // wrapped in a one-element list and tagged ROLE_AND_ORG.
        List<Integer> orgIds = new ArrayList<Integer>();
        orgIds.add(orgId);
        String ret = roleService.addRolesToUser(roleIds, orgIds, SysRole.RoleRelateType.ROLE_AND_ORG);
        if (Constants.SUCCESS.equals(ret)) {
            LoggerUtil.getInstance().writeLog("SYS_LOG_TYPE_AUTH",
                    LoggerUtil.createLogContent("批量给给组织机构的人员赋予角色[" + orgId + "]成功",
                            "成功", "1", "104", this.getClass().getSimpleName()));
        } else {
            LoggerUtil.getInstance().writeLog("SYS_LOG_TYPE_AUTH",
                    LoggerUtil.createLogContent("批量给给组织机构的人员赋予角色[" + orgId + "]失败",
                            "失败", "1", "104", this.getClass().getSimpleName()));
        }
        return dbAccess(ret);
    }

    /**
     * 角色赋予自定义资源
     *
     * @param rssIds         自定义资源ID列表
     * @param roleId         角色ID
     * @param userRssDefKey  自定义资源标记符
     */
    @SmartComment("给角色配置自定义资源关联")
    public SmartView assignRssToRole(List<Object> rssIds, Integer roleId, String userRssDefKey) {
        // Checks run in order key, ids, role id, and stop at the first failure, so only one
        // missing parameter is reported at a time.
        if (ParameterUtils.isEmptyOrNull(userRssDefKey)) {
            return SmartView.ERROR(I18n.paraEmptyMsg("userRssDef"));
        }
        if (rssIds == null || rssIds.isEmpty()) {
            return SmartView.ERROR(I18n.paraEmptyMsg("rssIds"));
        }
        if (ParameterUtils.isNotValidateId(roleId)) {
            return SmartView.ERROR(I18n.paraEmptyMsg("roleId"));
        }
        // These entries use log code 103, as the menu and action grants do, while the role and
        // user changes use 104.
        String ret = roleService.assignRssToRole(rssIds, roleId, userRssDefKey);
        if (Constants.SUCCESS.equals(ret)) {
            LoggerUtil.getInstance().writeLog("SYS_LOG_TYPE_AUTH",
                    LoggerUtil.createLogContent("给角色配置自定义资源关联[" + roleId + "]成功",
                            "成功", "1", "103", this.getClass().getSimpleName()));
        } else {
            LoggerUtil.getInstance().writeLog("SYS_LOG_TYPE_AUTH",
                    LoggerUtil.createLogContent("给角色配置自定义资源关联[" + roleId + "]失败",
                            "失败", "1", "103", this.getClass().getSimpleName()));
        }
        // The outcome is wrapped with ACTION_RESULT rather than dbAccess as in the other write
        // actions.
        return SmartView.ACTION_RESULT(ret);
    }


    /**
     * 查找当前用户的全部可用角色
     *
     * @param pageSize   页大小
     * @param pageIndex  页索引
     * @param sortField  排序字段
     * @param sortOrder  排序方式
     * @param method     获取方式[page,export]
     * @param columns    字段定义
     * @param roleName   角色名称
     * @param roleGroupId 角色组ID
     * @param excludeId  排除ID
     * @return 操作返回结果
     */
    @SmartComment("查找当前用户的全部可用角色")
    public SmartView list(String roleName, Integer roleGroupId,
                          Integer excludeId,
                          Integer pageSize,
                          Integer pageIndex,
                          String sortField,
                          String sortOrder,
                          String method,
                          String columns) {
        // Page size and index are required even for export, because the export writes only the
        // page loaded below.
        if (!checkParamNotNull(pageSize, pageIndex)) {
            return paramEmptyView("pageSize, pageIndex");
        }
        QueryFilter filter = new QueryFilter();
        //非默认管理员类型且不具备SYS_ROLE_ADMIN角色的用户不读取内置角色
        if (!Constants.DEFAULT_ADMIN_USER_TYPE.equals(UserLoginRegister.currentUserType()) && !UserLoginRegister.currentUserHasRole("SYS_ROLE_ADMIN")) {
            filter.addStringFieldNotInCondition("r.role_code", Constants.INNER_ROLE_LIST);
        } else {
            // Users of the default admin type or holding SYS_ROLE_ADMIN see built-in roles too;
            // only USER_BASE_ROLE is hidden from them.
            filter.addStringFieldNotEqualCondition("r.role_code", "USER_BASE_ROLE");
        }
        // An optional id to leave out of the result, added only when it passes isValidateId.
        if (ParameterUtils.isValidateId(excludeId)) {
            filter.addNumberFieldNotEqualCondition("r.id", excludeId);
        }
        if (!ParameterUtils.isNull(roleGroupId)) {// 根据角色组过滤角色列表
            filter.addNumberFieldEqualCondition("r.role_group_id", roleGroupId);
        }
        if (!ParameterUtils.isEmptyOrNull(roleName)) {
            // The role name is a LIKE condition on r.name, so part of a name matches.
            filter.addStringFieldLikeCondition("r.name", roleName);
        }
        if (!ParameterUtils.isEmptyOrNull(sortField)) {
            // A sort field without an order sorts ascending; with no sort field the list falls
            // back to r.id ASC, so for example sortField "r.name" with no order gives r.name ASC.
            if (ParameterUtils.isEmptyOrNull(sortOrder)) {
                sortOrder = "ASC";
            }
            filter.addSorted(sortField, sortOrder);
        } else {
            filter.addSorted("r.id", "ASC");
        }
        // A null page means the load failed, and is reported as a general read error.
        PagingBean page = roleService.loadRoles(filter, pageSize, pageIndex);
        if (page == null) {
            return SmartView.ERROR("获取记录发生错误");
        }
        // In export mode the loaded page's rows are written to an Excel sheet, with headers built
        // from SysRole's annotated fields, and the file is returned instead of the JSON page.
        if ("export".equals(method)) {
            //导出
            columns = "[]";
            List<HeaderConfig> headers = AnnotationAccessUtil.makeHeaderConfig(SysRole.class, AnnotationAccessUtil.MapKeyType.FIELD_NAME);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            try {
                // Any failure while building or writing the workbook is printed and returned as an
                // export error carrying the exception message.
                ExcelDataUtil.createExcelByMapList(page.getData(), headers).write(outputStream);
            } catch (Exception e) {
                e.printStackTrace();
                return SmartView.ERROR(I18n.message("error.excel.export", e.getMessage()));
            }
            return SmartView.FileView(outputStream, "角色列表.xls");
        }
        // For rows with a comma-joined mutexRoleIds value a parsed mutexRoleIdList is added, for
        // example "3,8" becomes [3, 8]; rows with an empty value get no list key at all.
        for (Map<String, Object> row : page.getData()) {
            if (ParameterUtils.isEmptyOrNull(row.get("mutexRoleIds"))) {
                continue;
            }
            row.put("mutexRoleIdList", ParameterUtils.toIntegerList(String.valueOf(row.get("mutexRoleIds")).split(",")));
        }

        return pageView(page);
    }

    /**
     * 根据角色ID获取右键菜单列表
     *
     * @param roleId 角色ID
     * @return 列表
     */
    @SmartComment("根据角色ID获取右键菜单列表")
    public SmartView listRoleRightMenus(Integer roleId) {
        // Right-click menus are asked for with the DISPLAY_RIGHT_MENU position only.
        if (ParameterUtils.isNotValidateId(roleId)) {
            return paramEmptyView("roleId");
        }
        return SmartView.SUCCESS(roleService.listMenuByRole(roleId, SysUrlMenu.MenuPos.DISPLAY_RIGHT_MENU));
    }

    /**
     * 根据角色ID获取菜单列表
     *
     * @param roleId 角色ID
     * @return 列表
     */
    @SmartComment("根据角色ID获取菜单列表")
    public SmartView listRoleMenus(Integer roleId) {
        // Shares the same id check as the other role lookups: an invalid id returns the roleId
        // parameter error before the service is called.
        if (ParameterUtils.isNotValidateId(roleId)) {
            return paramEmptyView("roleId");
        }
        // Navigation menus and menus with no display position are returned together, keeping them
        // apart from the right-click list above.
        return SmartView.SUCCESS(roleService.listMenuByRole(roleId, SysUrlMenu.MenuPos.DISPLAY_NAVI_MENU, SysUrlMenu.MenuPos.DISPLAY_NONE));
    }

    /**
     * 根据角色ID获取功能列表
     *
     * @param roleId 角色ID
     * @return 列表
     */
    @SmartComment("根据角色ID获取功能列表")
    public SmartView listRoleActions(Integer roleId) {
        if (ParameterUtils.isNotValidateId(roleId)) {
            return paramEmptyView("roleId");
        }
        return SmartView.SUCCESS(roleService.listActionByRole(roleId));
    }

    /**
     * 根据角色ID获取用户自定义资源列表
     *
     * @param roleId        角色ID
     * @param userRssDefKey 用户自定义资源标记符
     * @return 列表
     */
    @SmartComment("根据角色ID获取用户自定义资源列表")
    public SmartView listRoleUserDefRss(Integer roleId,
                                        String userRssDefKey) {
        // The resource key is checked before the role id, so a request missing both reports
        // userRssDef.
        if (ParameterUtils.isEmptyOrNull(userRssDefKey)) {
            return SmartView.ERROR(I18n.paraEmptyMsg("userRssDef"));
        }
        if (ParameterUtils.isNotValidateId(roleId)) {
            return SmartView.ERROR(I18n.paraEmptyMsg("roleId"));
        }

        return SmartView.SUCCESS(userService.listUserRssByRoleId(roleId, userRssDefKey));
    }

    /**
     * 根据用户自定义资源标记符获取资源列表
     *
     * @param userRssDefKey 用户自定义资源标记符
     * @return 列表
     */
    @SmartComment("根据用户自定义资源标记符获取资源列表")
    public SmartView listUserDefRss(String userRssDefKey) {
        if (ParameterUtils.isEmptyOrNull(userRssDefKey)) {
            return SmartView.ERROR(I18n.paraEmptyMsg("userRssDef"));
        }
        // Makes the same service call as listRoleUserDefRss but with a null role id, so this code
        // applies no role filter to the resources of that key.
        return SmartView.SUCCESS(userService.listUserRssByRoleId(null, userRssDefKey));
    }

    /**
     * 查询用户角色
     *
     * @param userId 用户ID
     * @return 操作结果
     */
    @SmartComment("查询用户角色")
    public SmartView listRoleByUser(Integer userId) {
        // The user id goes to the service as received, with no check here.
        return SmartView.SUCCESS(roleService.loadUserRoles(userId));
    }

    /**
     * 设置为默认角色
     *
     * @param userId 用户ID
     * @param roleId 角色ID
     * @return 操作结果
     */
    @SmartComment("设置为默认角色")
    @SmartRoleAccessBind(assignRoleCode = "SYS_ROLE_APP_CFG")
    public SmartView assignDefaultRole(Integer userId, Integer roleId) {
        // The result string from the service is turned into the view by dbAccess, with no audit
        // entry written.
        return dbAccess(roleService.updateUserDefaultRole(userId, roleId));
    }

    /**
     * 设置当前角色可以访问菜单和功能
     *
     * @param roleId    角色ID
     * @param menuIds   菜单ID列表
     * @param actionIds 按钮列表（功能列表）
     * @return 操作结果
     */
    @SmartComment("设置当前角色可以访问菜单和功能")
    @SmartRoleAccessBind(assignRoleCode = "SYS_ROLE_APP_CFG")
    public SmartView assignMenusAndActions(Integer roleId, List<Integer> menuIds, List<Integer> actionIds) {
        // Only the role id is required; missing menu or action lists are treated as empty.
        if (roleId == null) {
            return paramEmptyView("角色");
        }
        if (menuIds == null || menuIds.isEmpty()) {
            // Null or empty lists are normalised to a new empty list, so the service always
            // receives a non-null list.
            menuIds = new ArrayList<>();
        }
        if (actionIds == null || actionIds.isEmpty()) {
            actionIds = new ArrayList<>();
        }
        SysRole role = roleService.getRole(roleId);
        if (role == null) {
            // A role id that loads nothing gets the same parameter error as a missing id.
            return paramEmptyView("role");
        }
        //SYS_ROLE_开头的内置角色，只有默认管理员类型的用户才允许配置
        if (role.getRoleCode().startsWith("SYS_ROLE_") && !Constants.DEFAULT_ADMIN_USER_TYPE.equals(UserLoginRegister.currentUserType())) {
            return SmartView.ERROR("内置角色不允许配置.");
        }
        // Menus are assigned before actions, and both assignments are always attempted, each with
        // its own success or failure log.
        String ret = roleService.assignMenusToRole(menuIds, roleId);
        if (Constants.SUCCESS.equals(ret)) {
            LoggerUtil.getInstance().writeLog("SYS_LOG_TYPE_AUTH",
                    LoggerUtil.createLogContent("设置当前角色可访问的菜单成功",
                            "成功", "1", "103", this.getClass().getSimpleName()));
        } else {
            LoggerUtil.getInstance().writeLog("SYS_LOG_TYPE_AUTH",
                    LoggerUtil.createLogContent("设置当前角色可访问的菜单失败",
                            "失败", "1", "103", this.getClass().getSimpleName()));
        }
        String actionRet = roleService.assignRoleActions(actionIds, roleId);
        if (Constants.SUCCESS.equals(actionRet)) {
            LoggerUtil.getInstance().writeLog("SYS_LOG_TYPE_AUTH",
                    LoggerUtil.createLogContent("设置当前角色可访问的功能成功",
                            "成功", "1", "103", this.getClass().getSimpleName()));
        } else {
            LoggerUtil.getInstance().writeLog("SYS_LOG_TYPE_AUTH",
                    LoggerUtil.createLogContent("设置当前角色可访问的功能失败",
                            "失败", "1", "103", this.getClass().getSimpleName()));
        }
        // An error is returned only when both assignments fail; if one worked, the view is SUCCESS
        // and the map carries both result strings, for example menu success with an action error
        // text.
        if (!Constants.SUCCESS.equalsIgnoreCase(ret) && !Constants.SUCCESS.equalsIgnoreCase(actionRet)) {
            return SmartView.ERROR("菜单分配:" + ret + ",功能分配:" + actionRet);
        }
        Map<String, Object> data = new HashMap<>();
        data.put("menu", ret);
        // The action result is stored under the key "role", next to the menu result under "menu".
        data.put("role", actionRet);
        return SmartView.SUCCESS(data);
    }


    /**
     * 移除用户与角色关联
     *
     * @param userId 用户ID
     * @param roleId 角色ID
     * @return 操作结果
     */
    @SmartComment("移除用户与角色关联")
    @SmartRoleAccessBind(assignRoleCode = "SYS_ROLE_APP_CFG")
    public SmartView unbindUserAndRole(Integer userId, Integer roleId) {
        // Both ids must be non-null; each missing one is reported by its own name.
        if (userId == null) {
            return paramEmptyView("userId");
        }
        if (roleId == null) {
            return paramEmptyView("roleId");
        }
        // Only the user-role link of type ROLE_AND_USER is removed.
        String ret = roleService.unbindRoleRelation(userId, roleId, SysRole.RoleRelateType.ROLE_AND_USER);
        if (Constants.SUCCESS.equals(ret)) {
            LoggerUtil.getInstance().writeLog("SYS_LOG_TYPE_AUTH",
                    LoggerUtil.createLogContent("移除用户与角色关联成功",
                            "成功", "1", "104", this.getClass().getSimpleName()));
        } else {
            LoggerUtil.getInstance().writeLog("SYS_LOG_TYPE_AUTH",
                    LoggerUtil.createLogContent("移除用户与角色关联失败",
                            "失败", "1", "104", this.getClass().getSimpleName()));
        }
        return dbAccess(ret);
    }

    /**
     * 导入角色列表
     *
     * @param file excel文件
     * @return 操作结果
     */

    @SmartComment("导入角色列表")
    public SmartView importFile(File file) {
        // A null file and a missing file give different errors.
        if (file == null) {
            return paramEmptyView("file");
        }
        if (!file.exists()) {
            return SmartView.ERROR(I18n.message("error.file.not.exists"));
        }
        try {
            // Only the first sheet is read, and its records are mapped to SysRole by the same
            // field-name headers that export uses.
            TableModel excelTableModel = ExcelDataUtil.loadExcelData(file);
            List<HeaderConfig> headers = AnnotationAccessUtil.makeHeaderConfig(SysRole.class,
                    AnnotationAccessUtil.MapKeyType.FIELD_NAME);
            List<SysRole> roleList = AnnotationAccessUtil.assembleEntityList(SysRole.class,
                    excelTableModel.getSheetList().get(0).getRecordList(), headers);
            // Any exception from loading, mapping or saving returns an error with its message, and
            // no failure audit entry is written.
            roleService.saveRoleList(roleList);
        } catch (Exception e) {
            return SmartView.ERROR(I18n.message("error.role.import.exception",
                    "导入角色时发生异常", e.getMessage()));
        }
        // The success entry is written only after the whole list has been saved without an
        // exception.
        LoggerUtil.getInstance().writeLog("SYS_LOG_TYPE_AUTH",
                LoggerUtil.createLogContent("导入角色列表成功", "成功", "1", "104", this.getClass().getSimpleName()));
        return SmartView.SUCCESS();
    }
}
