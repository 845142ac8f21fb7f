/*
 * Finds area records by name or parent id, and re-enables one record by id.
 */
package com.caltadex.web.system.utility.dao;

import com.caltadex.core.dao.OrmDao;
import com.caltadex.web.system.utility.entity.SysAreaInfo;

import java.util.List;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;

/**
 * 行政区划信息
 */
public interface SysAreaInfoOrmDao extends OrmDao<SysAreaInfo ,Integer> {

	public List<SysAreaInfo> findByName(String name);

	public List<SysAreaInfo> findByPid(Integer pid);
	
	/**
	 * Bulk JPQL update returning the number of rows changed, 0 for an unknown id; it needs an
	 * active transaction.
	 */
	@Modifying
	@Query("UPDATE SysAreaInfo p SET disabled=0 WHERE p.id=:id")
	public Integer enableRecord(Integer id) ;
	
}
