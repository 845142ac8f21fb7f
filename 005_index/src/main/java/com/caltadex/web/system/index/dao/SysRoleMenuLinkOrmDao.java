/*
 * Spring Data repository for role-menu links. Finders read links by role, menu or both, and one
 * bulk delete removes a single pairing.
 */
package com.caltadex.web.system.index.dao;

import com.caltadex.core.dao.OrmDao;
import com.caltadex.web.system.index.entity.SysRoleMenuLink;

import java.util.List;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

/**
 * 系统角色菜单连接DAO
 */
public interface SysRoleMenuLinkOrmDao extends OrmDao<SysRoleMenuLink, Integer> {

    List<SysRoleMenuLink> findByRoleId(Integer roleId);

    List<SysRoleMenuLink> findByMenuId(Integer menuId);

    List<SysRoleMenuLink> findByMenuIdIn(List<Integer> menuIds);

    List<SysRoleMenuLink> findByRoleIdAndMenuId(Integer roleId, Integer menuId);

    List<SysRoleMenuLink> findByMenuIdAndRoleIdIn(Integer menuId, List<Integer> roleIds);

    @Query("select m.menuId from SysRoleMenuLink m where m.roleId in(:roleIds)")
    List<Integer> findByRoleIdIn(List<Integer> roleIds);

    /**
     * Returns the number of links deleted for the pair, which is 0 when they were not linked.
     */
    @Modifying
    @Query("delete from SysRoleMenuLink p where p.roleId=:roleId and p.menuId=:menuId")
    int deleteRoleMenuLink(@Param("roleId") Integer roleId, @Param("menuId") Integer menuId);
}
