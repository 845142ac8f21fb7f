/*
 * Spring Data repository for role-action links, with lookups by role and bulk cleanup by action
 * URL.
 */
package com.caltadex.web.system.index.dao;

import com.caltadex.core.dao.OrmDao;
import com.caltadex.web.system.index.entity.SysRoleActionLink;

import java.util.List;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

/**
 * 系统角色操作连接DAO
 */
public interface SysRoleActionLinkOrmDao extends OrmDao<SysRoleActionLink, Integer> {

    List<SysRoleActionLink> findByRoleId(Integer id);

    List<SysRoleActionLink> findByRoleIdIn(List<Integer> ids);

    /**
     * Deletes links by actionUrl across all roles and returns the count removed.
     */
    @Modifying
    @Query("delete from SysRoleActionLink s where s.actionUrl=:actionUrl")
    int deleteByUrl(@Param(value = "actionUrl") String actionUrl);

    /**
     * Projects only actionId. With no distinct, an action linked to two of the roles appears
     * twice.
     */
    @Query("select acl.actionId from SysRoleActionLink acl where acl.roleId in(:roleIds)")
    List<Integer> getActionIdsByRoleIds(List<Integer> roleIds);
}
