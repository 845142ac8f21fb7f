/*
 * Spring Data repository for organization-user links. Derived finders read links by organization,
 * by user or by both. Three JPQL bulk statements rewrite the default-organization flag or delete
 * links. These statements return affected row counts and act directly on the database, so link
 * entities already loaded in the same persistence context keep their old values.
 */
package com.caltadex.web.system.index.dao;

import com.caltadex.core.dao.OrmDao;
import com.caltadex.web.system.index.entity.SysOrgUserLink;

import java.util.List;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

/**
 * 组织机构用户持久层
 */
public interface SysOrgUserLinkOrmDao extends OrmDao<SysOrgUserLink, Integer> {

    List<SysOrgUserLink> findByOrgId(Integer orgId);

    List<SysOrgUserLink> findByOrgIdIn(List<Integer> orgIds);

    List<SysOrgUserLink> findByUserId(Integer userId);

    List<SysOrgUserLink> findByUserIdIn(List<Integer> userIds);

    List<SysOrgUserLink> findByOrgIdAndUserId(Integer orgId, Integer userId);

    /**
     * Matches managerLevel exactly, so finding every manager level for an organization takes one
     * call per level.
     */
    List<SysOrgUserLink> findByOrgIdAndManagerLevel(Integer orgId, Integer managerLevel);

    /**
     * 根据用户ID更新其所有关联的默认组织标记
     *
     * @param defaultOrg 默认组织标记
     * @param userId     用户ID
     */
    @Modifying
    @Query("update SysOrgUserLink p set p.defaultOrg=:defaultOrg where p.userId=:userId")
    int updateDefaultFlag(@Param(value = "defaultOrg") Integer defaultOrg, @Param("userId") Integer userId);

    /**
     * 根据用户ID删除用户组织机构关联数据
     *
     * @param userId 用户ID
     */
    @Modifying
    @Query("delete from SysOrgUserLink p where p.userId=:userId")
    int deleteByUserId(@Param("userId") Integer userId);

    /**
     * Deletes every link for the organization and user pair, including duplicates, and returns how
     * many rows went. A result of 0 means no such link existed.
     */
    @Modifying
    @Query("delete from SysOrgUserLink p where p.orgId=:orgId and p.userId=:userId")
    int deleteOrgUserLink(@Param("orgId") Integer orgId, @Param("userId") Integer userId);
}
