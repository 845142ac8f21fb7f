/*
 * Spring Data repository for organizations, found by parent, level, code, name or company. It also
 * has fourteen finders, one for each numbered id property.
 */
package com.caltadex.web.system.index.dao;

import com.caltadex.core.dao.OrmDao;
import com.caltadex.web.system.index.entity.SysOrganization;

import java.util.List;

/**
 * 组织机构DAO
 */
public interface SysOrgOrmDao extends OrmDao<SysOrganization, Integer> {

    /**
     * Rows come back with the highest orgLevel first, so within the given ids they run from the
     * largest level value down.
     */
    List<SysOrganization> findByIdInOrderByOrgLevelDesc(List<Integer> ids);

    List<SysOrganization> findByPid(Integer pid);

    List<SysOrganization> findByPidAndCompanyId(Integer pid, Integer companyId);

    List<SysOrganization> findByOrgLevel(Integer orgLevel);

    List<SysOrganization> findByOrgCode(String orgCode);

    List<SysOrganization> findByName(String name);

    List<SysOrganization> findByPidAndName(Integer pid, String name);

    List<SysOrganization> findByOrgTypeAndName(String orgType, String name);

    @Override
    SysOrganization findOne(Integer id);

    /**
     * Each findByIdN method, from id1 through id14, filters on the entity property of the same
     * name and returns every organization that matches.
     */
    List<SysOrganization> findById1(Integer id);

    List<SysOrganization> findById2(Integer id);

    List<SysOrganization> findById3(Integer id);

    List<SysOrganization> findById4(Integer id);

    List<SysOrganization> findById5(Integer id);

    List<SysOrganization> findById6(Integer id);

    List<SysOrganization> findById7(Integer id);

    List<SysOrganization> findById8(Integer id);

    List<SysOrganization> findById9(Integer id);

    List<SysOrganization> findById10(Integer id);

    List<SysOrganization> findById11(Integer id);

    List<SysOrganization> findById12(Integer id);

    List<SysOrganization> findById13(Integer id);

    List<SysOrganization> findById14(Integer id);

    /**
     * Sorting by pid groups each company's organizations under their parents.
     */
    List<SysOrganization> findByCompanyIdOrderByPidAsc(Integer companyId);
}
