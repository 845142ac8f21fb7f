/*
 * Manages the menu table: it saves and validates menu entries, swaps sibling order numbers, builds
 * parent/child trees from flat lists, loads menus by company or by a user's roles, deletes menus
 * with their role links, and creates folder and page entries from JSP files on disk. Every method
 * works through the DAOs and JdbcDao injected by the setters, so those must be set first. Save and
 * delete also write an audit entry through writeAuditLog.
 */
package com.caltadex.web.system.index.service.impl;

import com.caltadex.core.dao.JdbcDao;
import com.caltadex.core.i18n.I18n;
import com.caltadex.core.privilege.JspPrivilege;
import com.caltadex.core.privilege.JspPrivilegeManager;
import com.caltadex.web.core.util.LoggerUtil;
import com.caltadex.web.core.Constants;
import com.caltadex.web.core.util.AnnotationAccessUtil;
import com.caltadex.web.core.util.DirectoryUtil;
import com.caltadex.web.core.util.I18nMessage;
import com.caltadex.web.core.util.ParameterUtils;
import com.caltadex.web.system.index.dao.SysMenuOrmDao;
import com.caltadex.web.system.index.dao.SysRoleMenuLinkOrmDao;
import com.caltadex.web.system.index.dao.SysRoleOrmDao;
import com.caltadex.web.system.index.dao.SysRoleUserLinkOrmDao;
import com.caltadex.web.system.index.entity.SysRoleMenuLink;
import com.caltadex.web.system.index.entity.SysUrlMenu;
import com.caltadex.web.system.index.entity.UserLoginRegister;
import com.caltadex.web.system.index.service.SysMenuService;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class SysMenuServiceImpl implements SysMenuService{
	private static Logger logger=Logger.getLogger(SysMenuServiceImpl.class);
	
	/**
	 * None of these collaborators is created here; a method that reaches an unset one fails with a
	 * NullPointerException.
	 */
	private SysRoleMenuLinkOrmDao sysRoleMenuLinkOrmDao;
	private SysRoleUserLinkOrmDao sysRoleUserDao;
	private SysMenuOrmDao sysMenuOrmDao;
	private SysRoleOrmDao sysRoleOrmDao;
	private JdbcDao jdbcDao;
	
	public SysRoleMenuLinkOrmDao getSysRoleMenuLinkOrmDao() {
		return sysRoleMenuLinkOrmDao;
	}

	public void setSysRoleMenuLinkOrmDao(SysRoleMenuLinkOrmDao sysRoleMenuLinkOrmDao) {
		this.sysRoleMenuLinkOrmDao = sysRoleMenuLinkOrmDao;
	}
	public SysRoleUserLinkOrmDao getSysRoleUserDao() {
		return sysRoleUserDao;
	}
	public void setSysRoleUserDao(SysRoleUserLinkOrmDao sysRoleUserDao) {
		this.sysRoleUserDao = sysRoleUserDao;
	}
	public SysMenuOrmDao getSysMenuOrmDao() {
		return sysMenuOrmDao;
	}
	public void setSysMenuOrmDao(SysMenuOrmDao sysMenuOrmDao) {
		this.sysMenuOrmDao = sysMenuOrmDao;
	}
	public JdbcDao getJdbcDao() {
		return jdbcDao;
	}	
	public void setJdbcDao(JdbcDao jdbcDao) {
		this.jdbcDao = jdbcDao;
	}
	
	public SysRoleOrmDao getSysRoleOrmDao() {
		return sysRoleOrmDao;
	}
	public void setSysRoleOrmDao(SysRoleOrmDao sysRoleOrmDao) {
		this.sysRoleOrmDao = sysRoleOrmDao;
	}
	
	/**
	 * Writes under the SYS_LOG_TYPE_AUTH type, passing the constant arguments and this class's
	 * simple name through to LoggerUtil.createLogContent.
	 */
	private void writeAuditLog(String logMsg,String logResult){
		LoggerUtil.getInstance().writeLog("SYS_LOG_TYPE_AUTH", LoggerUtil.createLogContent(logMsg,
				logResult,
        		"1","105",this.getClass().getSimpleName()));
	}
	
	@Override
	public String save(SysUrlMenu menu) {
		// isNew is used only to pick the wording of the audit message at the end.
		boolean isNew=false;
		String ret=Constants.SUCCESS;
		
		try {
			// A missing or invalid id means an insert, so only bean validation runs; otherwise the
			// edit path checks the chosen parent first.
			if (ParameterUtils.isNotValidateId(menu.getId())){
				isNew=true;
				AnnotationAccessUtil.validateEntityBean(menu);
			}
			else{
				// Early returns here and at the name check skip the audit log below.
				if (menu.getId().equals(menu.getPid()))
					return "分组选择错误";
				// A parent id found in the list that loadIdList returns for this menu's id is
				// refused with the same message as self-parenting.
				if (ParameterUtils.isValidateId(menu.getPid()) && sysMenuOrmDao.loadIdList(menu.getId()).contains(menu.getPid()))
					return "分组选择错误";
				// Validation and the save both act on menu after mergeEntity has combined it with
				// the stored record old.
				SysUrlMenu old=sysMenuOrmDao.findOne(menu.getId());
				AnnotationAccessUtil.mergeEntity(old, menu);
				AnnotationAccessUtil.validateEntityBean(menu);
			}
			
			if (menuExist(menu)){
				return I18n.message("error.menu.name.exist","菜单名重复:{0}",new Object[]{menu.getName()});
			}
			if (ParameterUtils.isEmptyOrNull(menu.getIdCode())){
				menu.setIdCode(menu.getName());
			}
			// Only for showOnNavi 2 with a positive parent: empty linkRss and excludeRss are
			// copied from the parent. A null showOnNavi throws here, inside the try, and ends as
			// the save-failure message.
			if(menu.getShowOnNavi().equals(2) && 
					menu.getPid()!=null && menu.getPid()>0){
				//查找上级
				SysUrlMenu pm=sysMenuOrmDao.findOne(menu.getPid());
				if (ParameterUtils.isEmptyOrNull(menu.getLinkRss())){
					menu.setLinkRss(pm.getLinkRss());
				}
				if (ParameterUtils.isEmptyOrNull(menu.getExcludeRss())){
					menu.setExcludeRss(pm.getExcludeRss());
				}
			}
			sysMenuOrmDao.save(menu);
		} catch (Exception e) {
			logger.warn("保存菜单定义失败:"+e.getMessage(),e);
			ret=I18n.message("error.menu.save.exception","保存菜单定义失败{0}",new Object[]{e.getMessage()});
		}
		
		// The audit entry records success only when ret is still Constants.SUCCESS.
		String strMsg=isNew?"添加菜单":"修改菜单";
    	if (Constants.SUCCESS.equals(ret))
    		writeAuditLog(strMsg+"["+menu.getName()+"]成功","成功");
    	else
    		writeAuditLog(strMsg+"["+menu.getName()+"]失败","失败");
    	return ret;
	}

	/**
	 * Same name under the same pid counts as a duplicate unless the match is the menu itself.
	 * Editing id 5 whose only match is 5 gives false; a new menu with a null id treats any match
	 * as a duplicate.
	 */
	private boolean menuExist(SysUrlMenu menu){
		//同一文件夹下菜单名不能重复
		List<SysUrlMenu> menus=sysMenuOrmDao.findByNameAndPid(menu.getName(), menu.getPid());
		if (menus.isEmpty()) return false;
		for (SysUrlMenu m:menus){
			if (m.getId().equals(menu.getId())) continue;
			return true;
		}
		return false;
	}
	
	@Override
	public String saveList(List<SysUrlMenu> menuList) {
		try {
			// Every bean is validated before the batch save, so one invalid entry stops the whole
			// list from being saved.
			for (SysUrlMenu menu:menuList)
				AnnotationAccessUtil.validateEntityBean(menu); 
			this.sysMenuOrmDao.save(menuList);
		} catch (Exception e) {
			return I18n.message("error.menu.save.exception","批量保存菜单定义失败{0}",
					new Object[]{e.getMessage()});
		}
		return Constants.SUCCESS;
	}

	@Override
	public String updateOrder(Integer id, Integer direction) {
		int ret=0;
		SysUrlMenu menu1=this.getOne(id);
		// Any positive direction moves the order number up by one; zero or negative moves it down
		// by one.
		boolean isUpper=direction.compareTo(0)>0;
		
		// getOne returns null for an empty id, and this line is outside the try, so such an id
		// throws to the caller.
		Integer orderNo=menu1.getOrderno();
		Integer destOrderNo=orderNo+(isUpper?1:-1);
		try {
			String sql="update sys_url_menu set orderno=? where id=?";
			ret=jdbcDao.update(sql, new Object[]{destOrderNo,menu1.getId()});
			// Swaps with the sibling that held the target number: orderno 3 moving up becomes 4,
			// and the sibling under the same pid holding 4 becomes 3.
			sql="update sys_url_menu set orderno=orderno"+(isUpper?"-1":"+1")+
				" where id<>? and pid=? and orderno=?";
			ret=jdbcDao.update(sql, new Object[]{menu1.getId(),menu1.getPid(),destOrderNo});
			// No sibling held the target number, so a hint message is returned.
			if (ret<1){
				return I18nMessage.message("tooltip.menu.orderno","未找到临近菜单项,请继续调整");
			}
		}catch(Exception e) {
			return I18nMessage.saveExceptionMessage("SysUrlMenu",menu1,
					"ChangeOrder Exception:"+e.getMessage());
		}
		return Constants.SUCCESS;
	}

	@Override
	public List<SysUrlMenu> processMenuTree(List<SysUrlMenu> menuList,boolean onlyFolder) {
		List<SysUrlMenu> treeData=new ArrayList<SysUrlMenu>();
		Map<Integer,SysUrlMenu> map=new HashMap<>();
		//准备Map
		for (SysUrlMenu menu:menuList){
			menu.setChildren(new ArrayList<SysUrlMenu>());
			map.put(menu.getId(), menu);
		}
		
		for (SysUrlMenu menu:menuList){
			if (onlyFolder && !menu.getType().equals(SysUrlMenu.MenuType.MENU_FOLDER))
				continue;
			// A pid that is null or not in the list makes the node a root; items 1 (pid 0) and 2
			// (pid 1) give roots [1] with 1's children [2].
			SysUrlMenu parent=map.get(menu.getPid());
			if (parent==null) treeData.add(menu);
			else parent.getChildren().add(menu);
		}
		
		return treeData;
	}
	
	@Override
	public List<SysUrlMenu> loadUnBindMenus(Integer companyId){
		List<SysUrlMenu> all=this.sysMenuOrmDao.
				findByCompanyIdAndShowOnNaviOrderByPidAscOrdernoAsc(companyId,
				SysUrlMenu.MenuPos.DISPLAY_NAVI_MENU);
		//超级用户返回全部菜单作为可选项
		if (UserLoginRegister.currentUserType().equals(Constants.DEFAULT_ADMIN_USER_TYPE))
				return processMenuTree(all,false);
		
		//准备未登记的菜单数据
		List<SysUrlMenu> unBinded=new ArrayList<SysUrlMenu>();
		for (SysUrlMenu m:all){
			if (m.getUrl()==null) unBinded.add(m);
			else {
				// URLs are compared with a leading slash, so "jsp/system/a.jsp" and
				// "/jsp/system/a.jsp" are both skipped by the prefix test.
				String url=m.getUrl().startsWith("/")?m.getUrl():("/"+m.getUrl());
				if (url.startsWith("/jsp/system") || url.startsWith("/jsp/server") ||
						url.startsWith("/jsp/audit") || url.startsWith("/jsp/utility") ||
						url.startsWith("/jsp/bpm"))
					continue;
				else	unBinded.add(m);
			}
		}
		List<SysUrlMenu> returnList=new ArrayList<SysUrlMenu>();
		// Roots without children are dropped, including top-level entries that are pages rather
		// than folders.
		for (SysUrlMenu menu:this.processMenuTree(unBinded,false)){
			if (menu.getChildren().size()<1) continue;
			returnList.add(menu);
		}
		return returnList;								
	}

	@Override
	public List<SysUrlMenu> loadCompanyMenus(Integer companyId, Integer menuPos,boolean onlyFolder) {
		// The query sorts by pid then orderno, so each children list comes out in orderno order.
		return processMenuTree(this.sysMenuOrmDao.findByCompanyIdAndShowOnNaviOrderByPidAscOrdernoAsc(companyId, menuPos),onlyFolder);
	}
	
	@Override
	public List<SysUrlMenu> loadUserNaviMenus(Integer userId,Integer menuPos) {
		// Joins the user's roles to their role-menu links and keeps distinct menu ids; the result
		// is a flat list, not a tree.
		StringBuffer menuQuerySql=new StringBuffer(
				"select m.* from sys_url_menu m inner join " +
				"(select distinct rm.menu_id from sys_role_menu_link rm inner join " +
				"(select role_id,user_id from sys_role_user_link where user_id=?) ru on ru.role_id=rm.role_id " +
				"order by rm.menu_id) am on m.id=am.menu_id ");
		if (menuPos!=null){
			menuQuerySql.append(" where m.show_on_navi=? ");
		}
		menuQuerySql.append(" order by m.pid asc,m.orderno asc ");
		
		List<SysUrlMenu> menuList=this.jdbcDao.queryForList(menuQuerySql.toString(), SysUrlMenu.class,
				menuPos==null?new Object[]{userId}:new Object[]{userId,menuPos});
		return menuList;
	}
	
	@Override
	public String delete(List<Integer> menuIds) {
		try {
			//do not be allowed to delete folders with contents.
			if (!sysMenuOrmDao.findByPidIn(menuIds).isEmpty())
				return I18n.message("error.menu.delete.submenu","子菜单不为空,不能删除父菜单!");
			
			//删除菜单和角色菜单关联
			List<SysUrlMenu> menus=this.sysMenuOrmDao.findAll(menuIds);
			List<SysRoleMenuLink> menuRoleLinkList=this.sysRoleMenuLinkOrmDao.findByMenuIdIn(menuIds);
			// Role links are removed before the menus; the empty checks avoid delete calls with
			// nothing to delete.
			if (!menuRoleLinkList.isEmpty()) this.sysRoleMenuLinkOrmDao.delete(menuRoleLinkList);
			if (!menus.isEmpty()) this.sysMenuOrmDao.delete(menus);
			writeAuditLog("删除菜单成功","成功");
		} catch (Exception e) {
			String ret=I18n.message("error.menu.delete.failed","删除菜单失败:{0}",new Object[]{e.getMessage()});
			logger.warn(ret,e);
			writeAuditLog(ret+" menuId:"+ParameterUtils.join(menuIds, ","),"失败");
    		return ret;
		}
		return Constants.SUCCESS;
	}

	@Override
	public String saveBaseMenuTree(List<String> moduleFolders,Integer companyId){
		if (moduleFolders==null || moduleFolders.isEmpty())
			return I18n.message("error.init.folders.empty","没有指定要初始化的文件夹");
		
		List<String> userNoAccessFolders=Arrays.asList(
				Constants.getString("system.user.noaccess.jsp.folders").split(","));
		if (userNoAccessFolders.isEmpty()){
			userNoAccessFolders.add("include");
			userNoAccessFolders.add("resources");
			userNoAccessFolders.add("error");
			userNoAccessFolders.add("test");
			userNoAccessFolders.add("form");
		}
		
		//缓存本地的url访问权限描述
		Map<String,String> urlDescriptionMap=new HashMap<>();
		
		// Maps each privilege URL to its description, or to the file name after the last slash:
		// "/jsp/a/b.jsp" gives "b.jsp".
		Collection<LinkedList<JspPrivilege>> collection=JspPrivilegeManager.getJspPrivilegeMaps().values();
		for (LinkedList<JspPrivilege> jList:collection){
			for (JspPrivilege j:jList){
				if (ParameterUtils.isEmptyOrNull(j.getDescription())){
					urlDescriptionMap.put(j.getURL(), 
							j.getURL().substring(j.getURL().lastIndexOf("/")+1));
				}else{
					urlDescriptionMap.put(j.getURL(), j.getDescription());
				}
			}
		}

		Map<String,SysUrlMenu> urlMenuItemMap=new HashMap<>();
		int maxFolderOrder=0;
		Map<Integer,Integer> folderMaxMenuOrderMap=new HashMap<>();
		
		// One scan of all menus finds the highest folder orderno, the highest page orderno per
		// parent, and the existing URLs used to skip entries that already exist.
		for (SysUrlMenu m:sysMenuOrmDao.findAll()){
			if (m.getType().equals(SysUrlMenu.MenuType.MENU_FOLDER) && 
					maxFolderOrder<m.getOrderno())
				maxFolderOrder=m.getOrderno();
			else if (m.getType().equals(SysUrlMenu.MenuType.FILE_URL) && folderMaxMenuOrderMap.getOrDefault(m.getPid(), 0)<m.getOrderno()){
				folderMaxMenuOrderMap.put(m.getPid(), m.getOrderno());
			}
			if (ParameterUtils.isEmptyOrNull(m.getUrl()))	continue;
			urlMenuItemMap.put(m.getUrl(), m);
		}
		
		List <SysUrlMenu> menuList=new ArrayList<>();
		String baseFolder=Constants.APP_BASE_LOCATION.concat("jsp").replace(File.separator, "/");
		for (String moduleFolder:moduleFolders){
			if (userNoAccessFolders.contains(moduleFolder)) continue;
			
			SysUrlMenu folder=null;
			// A folder is reused when a menu with URL "jsp/<module>" exists; a new one is saved at
			// once so its id can serve as the pid of its pages.
			if (urlMenuItemMap.containsKey("jsp/"+moduleFolder)){
				folder=urlMenuItemMap.get("jsp/"+moduleFolder);
			}else{
				folder=new SysUrlMenu();
				folder.setType(SysUrlMenu.MenuType.MENU_FOLDER);
				folder.setName(I18n.message("system.submodule."+moduleFolder+".name",moduleFolder));
				folder.setUrl("jsp/"+moduleFolder);
				maxFolderOrder++;
				folder.setOrderno(maxFolderOrder);
				folder.setCompanyId(companyId);
				sysMenuOrmDao.save(folder);
			}
			int pid=folder.getId();

			List<String> jspFiles=DirectoryUtil.getFilesUnderFolder(baseFolder+File.separator+moduleFolder);
			for (String jsp:jspFiles){
				if (!jsp.endsWith(".jsp")) continue;
				jsp=jsp.replace(File.separator, "/");
				// Keeps the path from "jsp/" on: "C:\app\jsp\crm\list.jsp" becomes
				// "jsp/crm/list.jsp", while the description lookup adds the leading slash back.
				String menuUrl=jsp.substring(jsp.indexOf("/jsp/")+1);
				if (urlMenuItemMap.containsKey(menuUrl))	continue;
				
				SysUrlMenu m=new SysUrlMenu();
				m.setType(SysUrlMenu.MenuType.FILE_URL);
				String menuTitle=urlDescriptionMap.get("/"+menuUrl);
				if (ParameterUtils.isEmptyOrNull(menuTitle)){
					menuTitle=menuUrl.substring(menuUrl.lastIndexOf("/")+1);
				}
				m.setName(menuTitle);
				m.setUrl(menuUrl);
				m.setPid(pid);
				// Numbers continue from the folder's highest page orderno: a folder whose max is 4
				// gets 5, 6 and so on.
				int order=folderMaxMenuOrderMap.getOrDefault(pid, 0)+1;
				folderMaxMenuOrderMap.put(pid,order);
				m.setOrderno(order);
				m.setCompanyId(companyId);
				menuList.add(m);
			}
		}
		
		try{
			// Pages are saved in one batch; folders were already saved one by one above, so they
			// remain if this batch fails.
			sysMenuOrmDao.save(menuList);
		}catch(Exception e){
			return I18n.message("error.menu.save.exception","保存菜单列表时失败");
		}
		return Constants.SUCCESS;
	}

	@Override
	public SysUrlMenu getOne(Integer menuId) {
		// An empty id returns null without a query.
		if (ParameterUtils.isEmptyOrNull(menuId)) return null;
		return sysMenuOrmDao.findOne(menuId);
	}
}
