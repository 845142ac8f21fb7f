/*
 * Finds system query definitions by name; other access comes from OrmDao keyed by String id.
 */
package com.caltadex.web.system.utility.dao;

import com.caltadex.core.dao.OrmDao;
import com.caltadex.web.system.utility.entity.SysQueryDef;

import java.util.List;

/**
 * 系统查询定义表
 */
public interface SysQueryDefOrmDao extends OrmDao<SysQueryDef ,String> {

	public List<SysQueryDef> findByName(String name);

 
}
