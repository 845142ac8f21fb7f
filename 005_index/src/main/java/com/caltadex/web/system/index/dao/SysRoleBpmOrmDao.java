/*
 * Declares queries for SysRoleBpmLink records, whose ids are Integers, filtered by bpm key, by
 * role, or by both.
 */
package com.caltadex.web.system.index.dao;

import com.caltadex.core.dao.OrmDao;
import com.caltadex.web.system.index.entity.SysRoleBpmLink;

import java.util.List;

public interface SysRoleBpmOrmDao extends OrmDao<SysRoleBpmLink, Integer> {
	List<SysRoleBpmLink> findByBpmKey(String bpmKey);

	/**
	 * Narrows one bpm key's links to those whose role id is in the given list.
	 */
	List<SysRoleBpmLink> findByBpmKeyAndRoleIdIn(String bpmKey, List<Integer> roleIds);

	List<SysRoleBpmLink> findByRoleIdIn(List<Integer> roleIds);

	List<SysRoleBpmLink> findByRoleId(Integer roleId);

	List<SysRoleBpmLink> findByBpmKeyAndRoleId(String bpmKey, Integer roleId);
}
