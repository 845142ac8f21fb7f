/*
 * Finds change-history records by table, record id, time or person, and selects versions of one
 * record.
 */
package com.caltadex.web.system.utility.dao;

import com.caltadex.core.dao.OrmDao;
import com.caltadex.web.system.utility.entity.SysRecordHistory;

import java.util.Date;
import java.util.List;

/**
 * 记录修改历史
 */
public interface SysRecordHistoryOrmDao extends OrmDao<SysRecordHistory ,Integer> {

	public List<SysRecordHistory> findByTableName(String tableName);

	public List<SysRecordHistory> findByRecordId(String recordId);

	public List<SysRecordHistory> findByOccurTime(Date occurTime);

	public List<SysRecordHistory> findByPersonName(String personName);

	/**
	 * Matches one exact version of one record of one table.
	 */
	public List<SysRecordHistory> findByTableNameAndRecordIdAndVer(String tableName, String recordId, Integer ver);

	/**
	 * Returns all versions of one record newest first, so index 0 holds the highest ver.
	 */
	public List<SysRecordHistory> findByTableNameAndRecordIdOrderByVerDesc(String tableName, String recordId);

}
