/*
 * Records change history for entity records. Saving validates the header fields and rejects a
 * version already stored for the same table and record. It then compares the old and new objects
 * through AnnotationAccessUtil and stores one header plus one detail row for each column that
 * compareEntityChanges returns. Reads join the header to its details by recordHistoryId. The
 * latest entry is the one with the highest version. Errors are returned as message strings instead
 * of thrown.
 */
package com.caltadex.web.system.utility.service.impl;

import com.caltadex.core.cache.UserLoginCache;
import com.caltadex.core.dao.JdbcDao;
import com.caltadex.core.dao.page.PagingBean;
import com.caltadex.web.core.Constants;
import com.caltadex.web.core.bean.ValueChangeBean;
import com.caltadex.web.core.queryfilter.QueryFilter;
import com.caltadex.web.core.util.AnnotationAccessUtil;
import com.caltadex.web.core.util.DateUtil;
import com.caltadex.web.core.util.ParameterUtils;
import com.caltadex.web.system.utility.dao.SysRecordHistoryDetailOrmDao;
import com.caltadex.web.system.utility.dao.SysRecordHistoryOrmDao;
import com.caltadex.web.system.utility.entity.SysRecordHistory;
import com.caltadex.web.system.utility.entity.SysRecordHistoryDetail;
import com.caltadex.web.system.utility.service.RecordHistoryService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class RecordHistoryServiceImpl implements RecordHistoryService {
	private static Logger logger = Logger.getLogger(RecordHistoryServiceImpl.class);
	private JdbcDao jdbcDao;
	private SysRecordHistoryOrmDao sysRecordHistoryOrmDao;
	private SysRecordHistoryDetailOrmDao sysRecordHistoryDetailOrmDao;
	public JdbcDao getJdbcDao() {
		return jdbcDao;
	}
	public void setJdbcDao(JdbcDao jdbcDao) {
		this.jdbcDao = jdbcDao;
	}
	public SysRecordHistoryOrmDao getSysRecordHistoryOrmDao() {
		return sysRecordHistoryOrmDao;
	}
	public void setSysRecordHistoryOrmDao(SysRecordHistoryOrmDao sysRecordHistoryOrmDao) {
		this.sysRecordHistoryOrmDao = sysRecordHistoryOrmDao;
	}
	public SysRecordHistoryDetailOrmDao getSysRecordHistoryDetailOrmDao() {
		return sysRecordHistoryDetailOrmDao;
	}
	public void setSysRecordHistoryDetailOrmDao(
			SysRecordHistoryDetailOrmDao sysRecordHistoryDetailOrmDao) {
		this.sysRecordHistoryDetailOrmDao = sysRecordHistoryDetailOrmDao;
	}

	@Override
	public String save(SysRecordHistory sysRecordHistory,boolean isFullRecord) {
		if(ParameterUtils.isEmptyOrNull(sysRecordHistory.getVer())){
			return "修改必须提供版本号";
		}
		if(ParameterUtils.isEmptyOrNull(sysRecordHistory.getTableName())){
			return "纪录所属表对象不能为空";
		}
		if(ParameterUtils.isEmptyOrNull(sysRecordHistory.getRecordId())){
			return "纪录ID获取复合ID的序列化值不能为空";
		}
		if(sysRecordHistory.getOldRecord() == null || sysRecordHistory.getNewRecord() ==null){
			return "原纪录和历史纪录均不允许为空";
		}
		// Table name, record id and version together must be unique; an existing match rejects the
		// save before any comparison.
		List<SysRecordHistory> tmpList =  sysRecordHistoryOrmDao.findByTableNameAndRecordIdAndVer(sysRecordHistory.getTableName(), sysRecordHistory.getRecordId(), sysRecordHistory.getVer());
		if(!tmpList.isEmpty()){
			return "版本号不能重复";
		}
		
		// Occurrence time and the current user id are set here, overwriting any values the caller
		// supplied.
		sysRecordHistory.setOccurTime(Calendar.getInstance().getTime());
		sysRecordHistory.setPersonName(UserLoginCache.currentUserIdAsString());
		List<SysRecordHistoryDetail> valueChangedList = new ArrayList<>();
		try {
			Map<String,ValueChangeBean> changes = AnnotationAccessUtil.compareEntityChanges(sysRecordHistory.getOldRecord(), sysRecordHistory.getNewRecord(), isFullRecord);
			SysRecordHistoryDetail detail = null;
			for(ValueChangeBean b : changes.values()){
				detail = new SysRecordHistoryDetail();
				detail.setColumnName(b.getColumnName());
				// The type is taken from the old value, or from the new one when the old is null.
				detail.setDataType((b.getOldValue() != null ? b.getOldValue() : b.getNewValue()).getClass().getName());
				detail.setIsChanged(b.getIsChanged());
				// Date formatting is chosen by the old value's type alone. A null old value sends
				// a Date new value through String.valueOf.
				if(b.getOldValue() instanceof Date){//Date 类日期数据类型转化
					detail.setOldValue(DateUtil.format((Date)b.getOldValue()));
					detail.setNewValue(DateUtil.format((Date)b.getNewValue()));
				}else{
					// String.valueOf turns a null value into the text "null".
					detail.setOldValue(String.valueOf(b.getOldValue()));
					detail.setNewValue(String.valueOf(b.getNewValue()));
				}
				valueChangedList.add(detail);
			}
			// When the comparison yields no entries, nothing is written and a message is returned.
			if(valueChangedList.isEmpty()){
				return "新旧值没有发生变化";
			}
			// The header is saved first so its generated id can be copied into every detail row
			// before the details are saved.
			sysRecordHistory = sysRecordHistoryOrmDao.save(sysRecordHistory);
			for (SysRecordHistoryDetail d : valueChangedList) {
				d.setRecordHistoryId(sysRecordHistory.getId());
			}
			sysRecordHistoryDetailOrmDao.save(valueChangedList);
		} catch (Exception e) {
			return e.getMessage();
		}
		return Constants.SUCCESS;
	}
	@Override
	public String delete(String id) {
		try {
			// The id must parse as an integer. Otherwise the NumberFormatException message is
			// returned and nothing is deleted.
			Integer historyId = Integer.valueOf(id);
			// Detail rows are removed before their header.
			sysRecordHistoryDetailOrmDao.delete(sysRecordHistoryDetailOrmDao.findByRecordHistoryId(historyId));
			sysRecordHistoryOrmDao.delete(historyId);
		} catch (Exception e) {
			return e.getMessage();
		}
		return Constants.SUCCESS;
	}

	@Override
	public SysRecordHistory get(Integer id) {
		SysRecordHistory recordHistory =  sysRecordHistoryOrmDao.findOne(id);
		if(recordHistory == null){
			return null;
		}
		// The details are attached only when the header exists; an unknown id returns null.
		recordHistory.setPropertyChangedList(sysRecordHistoryDetailOrmDao.findByRecordHistoryId(id));
		return recordHistory;
	}
	@Override
	public SysRecordHistory findLatestRecord(String tableName, String recordId) {
		List<SysRecordHistory> list = sysRecordHistoryOrmDao.findByTableNameAndRecordIdOrderByVerDesc(tableName, recordId);
		if(!list.isEmpty()){
			// The DAO orders by version descending, so the first element is the highest version.
			return list.get(0);
		}
		return null;
	}
	@Override
	public List<SysRecordHistoryDetail> findLatestRecordHistoryDetail(String tableName, String recordId) {
		// Starts as an empty list so callers get an empty result, never null, when no history
		// exists.
		List<SysRecordHistoryDetail> listDetail = new ArrayList<>();
		SysRecordHistory sysRecordHistory = findLatestRecord(tableName,recordId);
		if(sysRecordHistory != null){
			listDetail = sysRecordHistoryDetailOrmDao.findByRecordHistoryId(sysRecordHistory.getId());
		}
		return listDetail;
	}

	@Override
	public PagingBean query(QueryFilter queryFilter, Integer pageSize,Integer pageIndex) {
		// Only summary header columns are selected, and the filter's WHERE fragment is appended
		// with its values bound separately.
		String sql = "SELECT r.id,r.table_name,r.record_id,r.occur_time,r.person_name FROM sys_record_history r";
		return jdbcDao.queryForPaging(sql + queryFilter.getWhereSql(), queryFilter.getConditionValues(), pageSize, pageIndex);
	}
}
