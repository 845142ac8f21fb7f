package com.caltadex.web.system.index.service;

import com.caltadex.web.system.index.entity.SysUrlMenu;

import java.util.List;

/**
 * 菜单导航操作
 *
 */
public interface SysMenuService {


	/**
	 * Description:初始化菜单
	 *
	 * @param menuPaths
	 * @param companyId
	 * @return
	 */
	String saveBaseMenuTree(List<String> menuPaths, Integer companyId);

	/**
	 * Description:删除对象
	 *
	 * @param menuId
	 * @return
	 */
	String delete(List<Integer> menuId);

	/**
	 * Description:保存对象
	 *
	 * @param menu
	 * @return
	 */
	String save(SysUrlMenu menu);

	/**
	 * Description:保存对象
	 *
	 * @param menuList
	 * @return
	 */
	String saveList(List<SysUrlMenu> menuList);

	/**
	 * Description:调整菜单顺序
	 *
	 * @param menuId
	 * @param value
	 * @return
	 */
	String updateOrder(Integer menuId, Integer value);

	/**
	 * Description:获取对象
	 *
	 * @param id
	 * @return
	 */
	SysUrlMenu getOne(Integer id);

	/**
	 * Description:加载前台用户导航菜单，忽略模块层级
	 *
	 * @param userId
	 * @param systemId
	 * @return
	 */
	List<SysUrlMenu> loadUserNaviMenus(Integer userId, Integer systemId);

	/**
	 * Description:获取公司特定的菜单列表
	 *
	 * @param companyId
	 * @param parentId
	 * @param MustUsed
	 * @return
	 */
	public List<SysUrlMenu> loadCompanyMenus(Integer companyId, Integer parentId, boolean MustUsed);

	/**
	 * Description:处理前台树形菜单,不包含菜单层级
	 *
	 * @param menus
	 * @param directoryOnly true:只显示目录
	 * @return
	 */
	List<SysUrlMenu> processMenuTree(List<SysUrlMenu> menus, boolean directoryOnly);

	/**
	 * Description: 获取公司拥有，但未配置给指定角色的菜单
	 *
	 * @param roleId 为 null时则返回公司所有的菜单
	 * @return
	 */
	List<SysUrlMenu> loadUnBindMenus(Integer roleId);
}
