/*
 * Serves admin requests on the navigation menus of the current company. Each handler checks its
 * parameters and stamps the logged-in company id on anything it writes. It then hands the work to
 * the injected SysMenuService, so setSysMenuService must run before any request. Service write
 * results go through dbAccess, and loaded data is wrapped in SmartView.SUCCESS. Besides database
 * menus, it reads the application's jsp folder on disk to list or import module folders. It also
 * searches the in-memory JspPrivilegeManager map to show which actions a jsp page exposes.
 */
package com.caltadex.web.system.index.control;

import com.caltadex.core.annotation.SmartComment;
import com.caltadex.core.annotation.SmartIgnorePwdConfirm;
import com.caltadex.core.annotation.SmartPwdConfirmRequired;
import com.caltadex.core.annotation.SmartRoleAccessBind;
import com.caltadex.core.i18n.I18n;
import com.caltadex.core.privilege.JspPrivilege;
import com.caltadex.core.privilege.JspPrivilegeManager;
import com.caltadex.core.smart.SmartHelper;
import com.caltadex.core.smart.SmartJspResource;
import com.caltadex.core.smart.SmartView;
import com.caltadex.web.core.Constants;
import com.caltadex.web.core.control.BasicControl;
import com.caltadex.web.core.office.TableModel;
import com.caltadex.web.core.util.AnnotationAccessUtil;
import com.caltadex.web.core.util.DirectoryUtil;
import com.caltadex.web.core.util.ExcelDataUtil;
import com.caltadex.web.core.util.I18nMessage;
import com.caltadex.web.core.util.ParameterUtils;
import com.caltadex.web.system.index.entity.SysUrlMenu;
import com.caltadex.web.system.index.entity.UserLoginRegister;
import com.caltadex.web.system.index.service.SysMenuService;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 菜单项
 * 
 */

@SmartComment("菜单项配置")
@SmartPwdConfirmRequired
@SmartRoleAccessBind(assignRoleCode="SYS_ROLE_ADMIN")
public class MenuControl extends BasicControl {
	
	
	/**
	 * 菜单服务
	 */
	private SysMenuService sysMenuService;
	
	
	/**
	 * @return the sysMenuService
	 */
	public SysMenuService getSysMenuService() {
		return sysMenuService;
	}

	/**
	 * @param sysMenuService the sysMenuService to set
	 */
	public void setSysMenuService(SysMenuService sysMenuService) {
		this.sysMenuService = sysMenuService;
	}

	/**
	 * 保存菜单信息
	 * @param menu SysUrlMenu 菜单信息
	 * @return SmartView
	 */
	@SmartComment("保存菜单信息")
	public SmartView save(SysUrlMenu menu){
		// A null entity returns a parameter-empty view naming "menu", so the service is never
		// called.
		if(menu == null) {
			return paramEmptyView("menu");
		}
		// The company id is always replaced by the session's company, whatever the request sent.
		menu.setCompanyId(UserLoginRegister.currentCompanyId());
		// An empty parent id is stored as 0, so a saved menu never reaches the service with a null
		// pid.
		if(ParameterUtils.isEmptyOrNull(menu.getPid())) {
			menu.setPid(0);
		}
		return dbAccess(sysMenuService.save(menu));
	}
	
	/**
	 * 交换两个菜单的顺序-参数1为菜单ID,参数2可为-1/1
	 * @param id
	 * @param direction
	 * @return
	 */
	@SmartComment("交换两个菜单的顺序")
	@SmartIgnorePwdConfirm
	public SmartView changeOrder(Integer id, Integer direction){
		if(ParameterUtils.isNotValidateId(id)){
			return SmartView.ERROR(I18n.message("error.menu.id.null", "菜单ID不能为空"));
		}
		// Only null and 0 are rejected here; any other value, such as 2, goes to updateOrder
		// unchanged.
		if(direction == null || direction.equals(0)){
			return SmartView.ERROR(I18nMessage.paramInvalidMessage("direction", "-1 or 1"));
		}
		return dbAccess(sysMenuService.updateOrder(id,direction));
	}
	/**
	 * 获取单个菜单
	 * @param id
	 * @return
	 */
	@SmartComment("获取单个菜单")
	@SmartIgnorePwdConfirm
	public SmartView one(Integer id){
		if(id == null) {
			return SmartView.ERROR(I18nMessage.paraEmptyMsg("菜单ID"));
		}
		// A missing menu gives an error naming the SysUrlMenu class and the requested id, not an
		// empty success.
		SysUrlMenu menu = sysMenuService.getOne(id);
		if(menu == null) {
			return SmartView.ERROR(I18nMessage.objectNotExistMessage(SysUrlMenu.class.getName(), id));
		}
		return SmartView.SUCCESS(menu);
	}

	
	/**
	 * 载入未绑定到角色的菜单
	 * @return
	 */
	@SmartComment("加载未绑定到角色的菜单")
	public SmartView listUnbindMenus() {
		return SmartView.SUCCESS(sysMenuService.loadUnBindMenus(UserLoginRegister.currentCompanyId()));
	}
	
	/**
	 * 根据菜单所属导航条获取对应的菜单或者目录列表
	 * @param menuPos
	 * @return
	 */
	@SmartComment("全部菜单列表")
	public SmartView list(Integer menuPos){
		// A null menuPos falls back to DISPLAY_NAVI_MENU. The last argument is false here and true
		// in listFolder, which is the only difference between the two calls.
		return SmartView.SUCCESS(sysMenuService.loadCompanyMenus(
				UserLoginRegister.currentCompanyId(), 
				menuPos == null?SysUrlMenu.MenuPos.DISPLAY_NAVI_MENU:menuPos, 
				false));
	}
	
	/**
	 * 获取目录列表
	 * @return
	 */
	@SmartComment("全部目录列表")
	public SmartView listFolder(Integer menuPos){
		return SmartView.SUCCESS(sysMenuService.loadCompanyMenus(
				UserLoginRegister.currentCompanyId(), 
				menuPos == null?SysUrlMenu.MenuPos.DISPLAY_NAVI_MENU:menuPos, 
				true));
	}
	
	/**
	 * Lists the direct module folders under the app's jsp directory as id/moduleName/description
	 * maps, leaving out folders configured as off limits to users.
	 */
	@SmartComment("模块目录列表")
	public SmartView listModuleFolder() {
		// Separators are turned into "/" so that the path length matches the prefix of each entry
		// from getFilesUnderFolder. The substring below relies on that match.
		String baseFolder = Constants.APP_BASE_LOCATION.concat("jsp").replace(File.separator, "/");
		List<String> moduleFolders = DirectoryUtil.getFilesUnderFolder(baseFolder, true);
		List<Map<String, Object>> moduleFolderList = new ArrayList<Map<String,Object>>();
		Map<String, Object> m = null;
		int baseLength = baseFolder.length();
		// Folder names come from a comma-separated config value, system.user.noaccess.jsp.folders.
		List<String> userNoAccessFolders = Arrays.asList(Constants.getString("system.user.noaccess.jsp.folders").split(","));
		if(userNoAccessFolders.isEmpty()) {
			userNoAccessFolders.add("include");
		}
		for (String f : moduleFolders) {
			// This strips the base path and its trailing slash. For example, with a base of length
			// 20, "<base>/crm" becomes "crm".
			f = f.substring(baseLength + 1);
			if(userNoAccessFolders.contains(f)) {
				// 配置为用户不可访问的目录不能通过菜单操作
				continue;
			}
			m = new HashMap<String, Object>();
			m.put("id", f);
			m.put("moduleName", f);
			// The label is looked up under the key "system.module.<folder>.name", falling back to
			// the bare folder name when no text exists.
			m.put("description", I18n.message("system.module." + f + ".name", f));
			moduleFolderList.add(m);
		}
		return SmartView.SUCCESS(moduleFolderList);
	}
	
	
	@SmartComment("删除菜单")
	public SmartView delete(List<Integer> menuIds) {
		// Null and empty lists are both rejected before any delete is attempted.
		if(null == menuIds || menuIds.isEmpty()) {
			return paramEmptyView("menuIds");
		}
		return dbAccess(sysMenuService.delete(menuIds));
	}
	
	/**
	 * 重新检索JSP页面
	 * @return
	 */
	@SmartComment("重新检索JSP页面配置")
	@SmartIgnorePwdConfirm
	public SmartView scanJspResources() {
		// A fresh scanner rescans the jsp resources, and any exception's message is returned as an
		// error view.
		try {
			SmartJspResource smartJspResource = new SmartJspResource();
			smartJspResource.scan();
		} catch (Exception e) {
			return SmartView.ERROR(e.getMessage());
		}
		return SmartView.SUCCESS();
	}
	
	@SmartComment("从目录导入菜单列表")
	public SmartView importJspDirectory(){
		// Beyond the class's role binding, only a system administrator may run this import.
		if(!UserLoginRegister.currentUserIsSysAdmin()){
			return SmartView.ERROR("该功能只有超级管理员有权限");
		}
		File jspFolder = new File(Constants.APP_BASE_LOCATION + "jsp/");
		// The configured system modules, plus error and include, are excluded. Only direct
		// subdirectories of jsp/ with other names become menu folders.
		List<String> systemModules = SmartHelper.getConfigResourceList("app.system.modules");
		systemModules.add("error");
		systemModules.add("include");
		List<String> folders = new ArrayList<String>();
		for(File f : jspFolder.listFiles()) {
			if(f.isDirectory() && !systemModules.contains(f.getName())) {
				folders.add(f.getName());
			}
		}
		return dbAccess(sysMenuService.saveBaseMenuTree(folders, UserLoginRegister.currentCompanyId()));
	}
	
	@SmartComment("查看jsp包含的功能")
	@SmartIgnorePwdConfirm
	public SmartView jspFunctions(String jspUrl){
		// Only .jsp paths are accepted. A missing leading slash is added, so "sys/menu.jsp"
		// becomes "/sys/menu.jsp" before it is compared with privilege URLs.
		if(!jspUrl.endsWith(".jsp")){
			return SmartView.ERROR(I18n.message("error.menu.scan.support.jsp", "仅可以支持JSP文件的*.do检索"));
		}
		if(!jspUrl.startsWith("/")){
			jspUrl = "/".concat(jspUrl);
		}
		// Every module's list is walked, and the first privilege whose URL equals the path exactly
		// returns its action privileges.
		Map<String, LinkedList<JspPrivilege>> jspAndFunctions = JspPrivilegeManager.getJspPrivilegeMaps();
		for(String module : jspAndFunctions.keySet()){
			Iterator<JspPrivilege> itr = jspAndFunctions.get(module).iterator();
			while(itr.hasNext()){
				JspPrivilege j = itr.next();
				if(jspUrl.equals(j.getURL())){
					return SmartView.SUCCESS(j.getActionPrivileges());
				}
			}
		}
		// No match still counts as success, returning an empty list with a message that names the
		// path.
		return SmartView.SUCCESS(new ArrayList<Object>(), I18n.message("error.menu.jsp.not.exist", "文件{0}内不包含接口", new Object[]{jspUrl}));
	}
	
	/**
	 * 导入菜单
	 * @param file
	 * @return
	 */
	@SmartComment("导入菜单")
	public SmartView importMenus(File file){
		if(ParameterUtils.isEmptyOrNull(file)){
			return paramEmptyView("file");
		}
		try {
			// Only the first sheet is read. Its columns are matched to SysUrlMenu fields by their
			// description annotation.
			TableModel excelDataModel = ExcelDataUtil.loadExcelData(file);
			if(excelDataModel.getSheetList().isEmpty()){
				return SmartView.ERROR("Excel Empty");
			}
			List<SysUrlMenu> menuList = AnnotationAccessUtil.assembleEntityList(
					SysUrlMenu.class, 
					excelDataModel.getSheetList().get(0).getRecordList(), 
					AnnotationAccessUtil.MapKeyType.DESCRIPTION
			);
			// Every imported row is assigned the session's company before the whole list is saved.
			for(int i=0;i<menuList.size();i++){
				menuList.get(i).setCompanyId(UserLoginRegister.currentCompanyId());
			}
			return dbAccess(sysMenuService.saveList(menuList));
		} catch (Exception e) {
			return SmartView.ERROR(I18n.message("error.load.excel", "读取Excel文件时失败", new Object[]{e.getMessage()}));
		}
	}
	
}
