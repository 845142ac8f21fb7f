/*
 * Finds dictionary items by dictionary, value, code, display text or disabled flag, and re-enables
 * one item by id.
 */
package com.caltadex.web.system.utility.dao;

import com.caltadex.core.dao.OrmDao;
import com.caltadex.web.system.utility.entity.SysDictItem;

import java.util.List;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;

/**
 * 字典详细表
 */
public interface SysDictItemOrmDao extends OrmDao<SysDictItem ,Integer> {

	public List<SysDictItem> findByDictId(Integer dictId);
	
	/**
	 * Same filter as findByDictId, sorted by value ascending.
	 */
	public List<SysDictItem> findByDictIdOrderByValue(Integer dictId);

	public List<SysDictItem> findByValue(Integer value);

	public List<SysDictItem> findByCode(String code);

	public List<SysDictItem> findByDictIdAndCode(Integer dictId, String code);

	public List<SysDictItem> findByDisplayValue(String displayValue);

	public List<SysDictItem> findByDisabled(Integer disabled);

	
	/**
	 * Bulk update setting disabled to 0; returns the number of rows changed and needs a
	 * transaction.
	 */
	@Modifying
	@Query("UPDATE SysDictItem p SET disabled=0 WHERE p.id=:id")
	public Integer enableRecord(Integer id) ;
	
}
