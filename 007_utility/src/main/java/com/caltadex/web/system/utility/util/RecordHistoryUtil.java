/*
 * Saves versioned change history for a table row through RecordHistoryService, and rebuilds an
 * object from the newest history details. Each method looks the service up through SmartHelper on
 * every call.
 */
package com.caltadex.web.system.utility.util;

import com.caltadex.core.smart.SmartHelper;
import com.caltadex.web.core.util.AnnotationAccessUtil;
import com.caltadex.web.system.utility.entity.SysRecordHistory;
import com.caltadex.web.system.utility.entity.SysRecordHistoryDetail;
import com.caltadex.web.system.utility.service.RecordHistoryService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 记录变更历史工具类
 */
public class RecordHistoryUtil {
	/**
	 * 保存修改记录历史信息
	 * @param tableName 被修改的表名
	 * @param recordId 被修改的记录ID
	 * @param oldRecord 原记录信息
	 * @param newRecord 新记录信息
	 */
	public static String saveHistoryRecord(String tableName,String recordId,Object oldRecord,Object newRecord){
		RecordHistoryService recordHistoryService = SmartHelper.getBean(RecordHistoryService.class);
		
		// The first history of a record gets version 0. Each later save adds one to the newest
		// stored version, so a latest version of 2 yields 3.
		Integer ver = 0;
		SysRecordHistory sysRecordHistory = recordHistoryService.findLatestRecord(tableName, recordId);
		if(sysRecordHistory != null){
			ver = sysRecordHistory.getVer() + 1; 
		}
		sysRecordHistory = new SysRecordHistory(tableName, recordId, oldRecord, newRecord, ver);
		
		return recordHistoryService.save(sysRecordHistory,true);
	}
	
	/**
	 * 根据最后一次记录变更将记录变更对象化
	 */
	public static <T> T getLatestHistoryRecordDetailObj(String tableName,String recordId,final Class<T> classOfT){
		RecordHistoryService recordHistoryService = SmartHelper.getBean(RecordHistoryService.class);
		List<SysRecordHistoryDetail> list = recordHistoryService.findLatestRecordHistoryDetail(tableName, recordId);
		Map<String,Object> map = new HashMap<String,Object>();
		// Maps each detail's column name to its new value. If a column name repeats, the last one
		// wins.
		for(SysRecordHistoryDetail detail : list){
			map.put(detail.getColumnName(), detail.getNewValue());
		}
		// Map keys are read as field names of classOfT when the entity is assembled.
		return AnnotationAccessUtil.assembleEntity(classOfT, map, AnnotationAccessUtil.MapKeyType.FIELD_NAME);
	}
	
	
	

}
