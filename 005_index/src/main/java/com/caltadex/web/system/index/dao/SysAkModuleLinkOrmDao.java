/*
 * Spring Data repository for links between access keys and module patterns.
 */
package com.caltadex.web.system.index.dao;

import com.caltadex.core.dao.OrmDao;
import com.caltadex.web.system.index.entity.SysAkModuleLink;

import java.util.List;

/**
 * 访问密钥模块关联持久层
 **/
public interface SysAkModuleLinkOrmDao extends OrmDao<SysAkModuleLink, Integer> {

    List<SysAkModuleLink> findByAkId(Integer akId);

    /**
     * Filters on the entity property spelled moduleParttern, which the method name fixes
     * regardless of the parameter name.
     */
    List<SysAkModuleLink> findByModuleParttern(String modulePattern);
}
