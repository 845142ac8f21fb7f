/*
 * Spring Data repository for roles, looked up by name, code, company or id batch.
 */
package com.caltadex.web.system.index.dao;

import com.caltadex.core.dao.OrmDao;
import com.caltadex.web.system.index.entity.SysRole;

import java.util.List;

/**
 * 系统角色DAO
 */
public interface SysRoleOrmDao extends OrmDao<SysRole, Integer> {

    /**
     * 按名字查询
     *
     * @param name 角色名称
     */
    List<SysRole> findByName(String name);

    List<SysRole> findByCompanyId(Integer companyId);

    List<SysRole> findByRoleCode(String roleCode);

    /**
     * Takes arrays rather than lists. An IN match returns every role whose code or id appears in
     * the array.
     */
    List<SysRole> findByRoleCodeIn(String[] roleCode);

    List<SysRole> findByIdIn(Object[] ids);

    List<SysRole> findByNameAndCompanyId(String name, Integer companyId);

}
