/*
 * Finds dictionary definitions by one name, several names or disabled flag, and switches one
 * record's disabled flag with JPQL updates.
 */
package com.caltadex.web.system.utility.dao;

import com.caltadex.core.dao.OrmDao;
import com.caltadex.web.system.utility.entity.SysDictDef;

import java.util.List;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;

/**
 * 字典定义表
 */
public interface SysDictDefOrmDao extends OrmDao<SysDictDef ,Integer> {

	public List<SysDictDef> findByName(String name);

	public List<SysDictDef> findByNameIn(List<String> names);

	public List<SysDictDef> findByDisabled(Integer disabled);
	
	
	/**
	 * Sets disabled to 0 and returns the updated row count; already-loaded entities do not see the
	 * change.
	 */
	@Modifying
	@Query("UPDATE SysDictDef p SET disabled=0 WHERE p.id=:id")
	public Integer enableRecord(Integer id) ;
	
	
	/**
	 * Counterpart of enableRecord, setting disabled to 1.
	 */
	@Modifying
	@Query("UPDATE SysDictDef p SET disabled=1 WHERE p.id=:id")
	public Integer disablRecord(Integer id) ;
	
}
