/*
 * Finds history detail rows by column, data type, old or new value, or the id of their parent
 * history record.
 */
package com.caltadex.web.system.utility.dao;

import com.caltadex.core.dao.OrmDao;
import com.caltadex.web.system.utility.entity.SysRecordHistoryDetail;

import java.util.List;

/**
 * 记录修改历史(详细)
 */
public interface SysRecordHistoryDetailOrmDao extends OrmDao<SysRecordHistoryDetail ,Integer>  {

	public List<SysRecordHistoryDetail> findByColumnName(String columnName);

	public List<SysRecordHistoryDetail> findByDataType(Integer dataType);

	public List<SysRecordHistoryDetail> findByOldValue(String oldValue);

	public List<SysRecordHistoryDetail> findByNewValue(String newValue);

	/**
	 * Returns all detail rows of one history record.
	 */
	public List<SysRecordHistoryDetail> findByRecordHistoryId(Integer recordHistoryId);

	
}
