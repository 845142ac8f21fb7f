/*
 * Builds the menu and permission tree of action entries and keeps the stored action table in line
 * with the actions registered in the running application. loadActionTree reads stored rows,
 * filtered by the caller's role links unless the user is the default admin type or unbound entries
 * are requested, and links them into a forest by matching each parentUrl to another row's url.
 * saveBaseActions calls loadClassActions to walk the module, submodule, bean and action registry
 * into flat entries. It then deletes stored rows absent from that walk, renames matching ones and
 * batch-saves new ones.
 */
package com.caltadex.web.system.index.service.impl;

import com.caltadex.core.action.Action;
import com.caltadex.core.action.ActionBean;
import com.caltadex.core.action.ActionBeanManager;
import com.caltadex.core.dao.JdbcDao;
import com.caltadex.core.i18n.I18n;
import com.caltadex.core.session.SessionFilter;
import com.caltadex.web.core.Constants;
import com.caltadex.web.core.util.ParameterUtils;
import com.caltadex.web.system.index.control.FunctionControl;
import com.caltadex.web.system.index.dao.SysActionInfoOrmDao;
import com.caltadex.web.system.index.dao.SysRoleActionLinkOrmDao;
import com.caltadex.web.system.index.entity.SysActionInfo;
import com.caltadex.web.system.index.service.ActionManagerService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class ActionManagerServiceImpl implements ActionManagerService{

	private Logger logger=Logger.getLogger(ActionManagerServiceImpl.class);
	
	private SysActionInfoOrmDao sysActionInfoOrmDao;
	
	private SysRoleActionLinkOrmDao sysRoleActionLinkOrmDao;

	private JdbcDao jdbcDao;
	
	public SysActionInfoOrmDao getSysActionInfoOrmDao() {
		return sysActionInfoOrmDao;
	}

	public void setSysActionInfoOrmDao(SysActionInfoOrmDao sysActionInfoOrmDao) {
		this.sysActionInfoOrmDao = sysActionInfoOrmDao;
	}

	public SysRoleActionLinkOrmDao getSysRoleActionLinkOrmDao() {
		return sysRoleActionLinkOrmDao;
	}

	public void setSysRoleActionLinkOrmDao(
			SysRoleActionLinkOrmDao sysRoleActionLinkOrmDao) {
		this.sysRoleActionLinkOrmDao = sysRoleActionLinkOrmDao;
	}

	public JdbcDao getJdbcDao() {
		return jdbcDao;
	}

	public void setJdbcDao(JdbcDao jdbcDao) {
		this.jdbcDao = jdbcDao;
	}

	@Override
	public List<SysActionInfo> loadActionTree(Integer userType,List<Integer> roleIds, boolean isLoadUnbind){
		List<SysActionInfo> menuList=null;
		
		if(Constants.DEFAULT_ADMIN_USER_TYPE.equals(userType) || isLoadUnbind){
			menuList = sysActionInfoOrmDao.findAll();
		}else{
			//非管理员添加权限过滤
			//查询角色菜单关联表
			if(roleIds==null || roleIds.isEmpty()){
				return new ArrayList<SysActionInfo>();
			}
			menuList = sysActionInfoOrmDao.findAll(sysRoleActionLinkOrmDao.getActionIdsByRoleIds(roleIds));
		}
		
		List<SysActionInfo> treeData = new ArrayList<SysActionInfo>();

		// 为菜单设置子节点  
		Map<String, SysActionInfo> map = new HashMap<String, SysActionInfo>();
		// Children are reset to fresh lists on every call, so repeated loads do not pile up
		// children. If two entries share a url, the later one wins the map slot and receives all
		// children.
		for(SysActionInfo a:menuList){
			a.setChildren(new ArrayList<SysActionInfo>());
			map.put(a.getUrl(), a);
		}
		
		SysActionInfo parent;  
		for(SysActionInfo a:menuList){
			parent = map.get(a.getParentUrl());
			// An entry whose parentUrl matches no loaded url becomes a root, including one whose
			// parent was filtered out by role.
			if(parent == null) {  
				treeData.add(a);  
				continue;  
			}
			parent.getChildren().add(a);
		} 
		// 返回树形结构数据  
		return treeData; 
	}
	
	/**
	 * Output is flat and ordered child-first: each kept action comes before its bean, the bean
	 * before its submodule, and the submodule before its module.
	 */
	private List<SysActionInfo> loadClassActions(){
		List<SysActionInfo> actionList = new ArrayList<SysActionInfo>();
		Map<String,Action> unBindActionMap = new HashMap<String,Action>();
		// Only actions listed by SessionFilter as unbound by role end up in the result; lookup is
		// by their url.
		for(Action action:SessionFilter.getInstance().getUnRoleBindAction()){
			unBindActionMap.put(action.getUrl(), action);
		}
		for(String module:ActionBeanManager.getInstance().getModules()){
			//test测试模块
			if(module.equals("test")){
				continue;
			}
			SysActionInfo moduleFolderMenu=new SysActionInfo();
			moduleFolderMenu.setIcon("fa-folder");
			moduleFolderMenu.setName(I18n.message("system.module."+module+".name",FunctionControl.moduleNameMap.getOrDefault(module,module)));
			moduleFolderMenu.setUrl(module);
			
			// Each folder level counts its kept descendants, so a folder enters the list only if
			// at least one action beneath it was kept.
			int moduleSubSize = 0;
			
			for(String subMod:ActionBeanManager.getInstance().getSubModules(module)){
				SysActionInfo subModuleMenu=new SysActionInfo();
				
				subModuleMenu.setName(I18n.message("system.submodule."+subMod+".name",FunctionControl.subModuleNameMap.getOrDefault(subMod,subMod)));
				
				subModuleMenu.setIcon("fa-folder");
				subModuleMenu.setUrl(module+"/"+subMod);
				subModuleMenu.setParentUrl(moduleFolderMenu.getUrl());
				int actionBeanSize =0;
				for(ActionBean actionBean: ActionBeanManager.getInstance().getBeans(module, subMod)){
					SysActionInfo actionBeanMenu=new SysActionInfo();
					
					actionBeanMenu.setName(actionBean.getComment());
					
					actionBeanMenu.setIcon("fa-folder");
					
					if(ParameterUtils.isEmptyOrNull(actionBeanMenu.getName())){
						actionBeanMenu.setName(actionBean.getName());
					}
					actionBeanMenu.setUrl(module+"/"+subMod+"/"+actionBean.getName());
					
					actionBeanMenu.setParentUrl(subModuleMenu.getUrl());
					
					String path=module+"/"+subMod;
					
					int actionUrlSize = 0;
					
					for(Action action:ActionBeanManager.getInstance().getActions(module, subMod, actionBean.getName())){
						SysActionInfo actionMenu=new SysActionInfo();
						
						actionMenu.setName(action.getComment());
						
						actionMenu.setIcon("fa-link");
						
						if(ParameterUtils.isEmptyOrNull(actionMenu.getName())){
							actionMenu.setName(action.getName());
						}

						// Worked example: module "system", submodule "index", bean "user", action
						// "list" gives "system/index/user/list.do". The prefix strips below reduce
						// it to "user/list.do", stored as "/user/list.do".
						String url= path+"/"+actionBean.getName()+"/"+action.getName()+".do";
						
						if(url.startsWith("system/")){
							url=url.substring("system/".length());
						}

						if(url.startsWith("index/")){
							url=url.substring("index/".length());
						}
						
						if(url.startsWith("index/")){
							url=url.substring("index/".length());
						}
						
						actionMenu.setUrl("/"+url);
						
						if(unBindActionMap.get(actionMenu.getUrl()) == null){
							logger.debug("Action:"+url+" 为内置、只读或通用权限，需要参与配置.");
						}else{
							actionMenu.setParentUrl(actionBeanMenu.getUrl());
							actionList.add(actionMenu);
							actionUrlSize =actionUrlSize+1;
						}
						
					}
					if(actionUrlSize>0){
						actionList.add(actionBeanMenu);
						actionBeanSize= actionBeanSize+1;
					}
				}
				if(actionBeanSize > 0){
					actionList.add(subModuleMenu);
					moduleSubSize = moduleSubSize+1;
				}
			}
			if(moduleSubSize >0){
				actionList.add(moduleFolderMenu);
			}
		}
		return actionList;
	}

	@Override
	public String saveBaseActions(Integer companyId) {
		
		List<SysActionInfo> waitSaveActionList = new ArrayList<SysActionInfo>();
		
		Map<String,SysActionInfo> sysClassesUrlActionMap = new HashMap<String,SysActionInfo>();

		// The url is the key that matches scanned entries against stored rows.
		List<SysActionInfo> classesActionList = this.loadClassActions(); 
		
		for(SysActionInfo action:classesActionList){
			sysClassesUrlActionMap.put(action.getUrl(), action);
		}
		
		Map<String,SysActionInfo> urlMenuItemMap = new HashMap<String,SysActionInfo>();
		//删除菜单
		List<SysActionInfo> alreadyExistActions = sysActionInfoOrmDao.findAll();
		for(SysActionInfo m:alreadyExistActions){
			urlMenuItemMap.put(m.getUrl(), m);
		}
		List<String> urlList = new ArrayList<String>();
		for(SysActionInfo a: alreadyExistActions){
			urlList.add(a.getUrl());
			// A stored row whose url is still registered keeps its id and takes the scanned name.
			// Rows no longer found by the scan are deleted by id.
			if(sysClassesUrlActionMap.containsKey(a.getUrl())){
				if(!a.getName().equals(sysClassesUrlActionMap.get(a.getUrl()).getName())){
					a.setName(sysClassesUrlActionMap.get(a.getUrl()).getName());
				}
				classesActionList.remove(urlMenuItemMap.get(a.getUrl()));
			}else{
				sysActionInfoOrmDao.delete(a.getId());
			}
		}
		
		for(SysActionInfo a: classesActionList){
			// Scanned entries whose url already exists in storage are skipped, so each url is
			// inserted at most once per run.
			if(!urlList.contains(a.getUrl())){
				waitSaveActionList.add(a);
			}
		}
		
		try{
			if(!waitSaveActionList.isEmpty()){
				sysActionInfoOrmDao.save(waitSaveActionList);
			}
		}catch(Exception e){
			logger.error(e);
			return I18n.message("error.menu.save.exception","保存功能列表时失败");
		}
		return Constants.SUCCESS;
	}
}
