/*
 * Spring Data repository for user-role links. Finders read links by role, user or batches of
 * either. Bulk JPQL statements delete a pairing or rewrite the isDefault flag.
 */
package com.caltadex.web.system.index.dao;

import com.caltadex.core.dao.OrmDao;
import com.caltadex.web.system.index.entity.SysRoleUserLink;

import java.util.List;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

/**
 * 系统角色用户连接表DAO
 */
public interface SysRoleUserLinkOrmDao extends OrmDao<SysRoleUserLink, Integer> {

    List<SysRoleUserLink> findByRoleId(Integer roleId);

    List<SysRoleUserLink> findByUserIdAndRoleIdIn(Integer userId, List<Integer> roleIds);

    List<SysRoleUserLink> findByUserIdIn(List<Integer> userIds);

    /**
     * Projects only roleId, giving the role ids of one user without loading link entities.
     */
    @Query("select r.roleId from SysRoleUserLink r where r.userId=:userId")
    List<Integer> loadRoleIdsByUserId(Integer userId);

    List<SysRoleUserLink> findByUserId(Integer userId);

    List<SysRoleUserLink> findByUserIdAndRoleId(Integer userId, Integer roleId);

    List<SysRoleUserLink> findByUserIdInAndRoleId(List<Integer> userIds, Integer roleId);

    /**
     * Deletes the user-role pairing and returns the rows removed. A result of 0 means it did not
     * exist.
     */
    @Modifying
    @Query("delete from SysRoleUserLink p where p.roleId=:roleId and p.userId=:userId")
    int deleteRoleUserLink(@Param("roleId") Integer roleId, @Param("userId") Integer userId);

    /**
     * Sets isDefault for one user-role pair. Calling cancelDefaultUserRole first and then this
     * with 1 leaves that pair as the user's only default link.
     */
    @Modifying
    @Query("update SysRoleUserLink p set p.isDefault=:isDefault where p.userId=:userId and p.roleId=:roleId")
    int updateUserRoleStatus(Integer isDefault, Integer userId, Integer roleId);

    /**
     * 取消默认的用户角色
     *
     * @param userId 用户ID
     */
    @Modifying
    @Query("update SysRoleUserLink p set p.isDefault=0 where p.userId=:userId")
    int cancelDefaultUserRole(Integer userId);


}
