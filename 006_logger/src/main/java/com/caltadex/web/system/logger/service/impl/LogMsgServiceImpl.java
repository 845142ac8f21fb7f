/*
 * Reads audit logs through LoggerUtil, exports a time range of the log table to an .xls file and
 * then deletes those rows, lists the backup files, and loads one back through SysLogOrmDao. The
 * folder comes from system.log.backup.location, so clearAndBackup, loadBackupFiles and recoverLog
 * all see the same directory. jdbcDao and sysLogOrmDao must be injected before use.
 */
package com.caltadex.web.system.logger.service.impl;

import com.caltadex.core.dao.JdbcDao;
import com.caltadex.core.dao.page.PagingBean;
import com.caltadex.web.core.Constants;
import com.caltadex.web.core.bean.HeaderConfig;
import com.caltadex.web.core.util.DateUtil;
import com.caltadex.web.core.util.ExcelDataUtil;
import com.caltadex.web.core.util.LoggerUtil;
import com.caltadex.web.system.logger.dao.SysLogOrmDao;
import com.caltadex.web.system.logger.entity.SysLog;
import com.caltadex.web.system.logger.service.LogMsgService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.PropertyAccessorFactory;
import org.springframework.beans.propertyeditors.CustomDateEditor;

/**
 * 审计日志服务, 备份文件与 AuditLogJdbcBackupTask 相同: SysLog.excelHeaders() 列的 .xls
 */
public class LogMsgServiceImpl implements LogMsgService {

	private static Logger logger = Logger.getLogger(LogMsgServiceImpl.class);

	private JdbcDao jdbcDao;

	private SysLogOrmDao sysLogOrmDao;

	public void setJdbcDao(JdbcDao jdbcDao) {
		this.jdbcDao = jdbcDao;
	}

	public void setSysLogOrmDao(SysLogOrmDao sysLogOrmDao) {
		this.sysLogOrmDao = sysLogOrmDao;
	}

	private static File backupFolder() {
		return new File(Constants.getString("system.log.backup.location", Constants.APP_BASE_LOCATION + "log_backup/"));
	}

	@Override
	public PagingBean loadLogs(String priority, String logUser, String logMsg, String logType, List<String> subLogType,
			Date startDate, Date endDate, Integer pageIndex, Integer pageSize, String sortField, String sortOrder) {
		return LoggerUtil.getInstance().readLog(priority, logUser, logMsg, logType, subLogType, startDate, endDate,
				pageIndex, pageSize, sortField, sortOrder);
	}

	@Override
	public String clearAndBackup(Date startDate, Date endDate) {
		String table = Constants.getString("system.log.table", "sys_log");
		// Both bounds are inclusive, and ordering by log_time puts the sheet rows in time order.
		String where = " where log_time >= ? and log_time <= ?";
		List<Map<String, Object>> list = jdbcDao.queryForList("select * from " + table + where + " order by log_time", startDate, endDate);
		// An empty range returns before any folder or file is created.
		if (list.isEmpty()) {
			return "时间区间内没有日志";
		}
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
		File folder = backupFolder();
		folder.mkdirs();
		// The name is built from both bounds, so backing up the same range again overwrites the
		// earlier file. The fixed-width yyyyMMddHHmmss text also makes names sort in start-time
		// order.
		File xlsFile = new File(folder, f.format(startDate) + "_" + f.format(endDate) + ".xls");
		try (OutputStream out = new FileOutputStream(xlsFile)) {
			ExcelDataUtil.createExcelByMapList(list, SysLog.excelHeaders()).write(out);
		} catch (Exception e) {
			// Returning here leaves every row in the table, because deletion only starts after the
			// file is written.
			logger.warn("审计日志备份失败", e);
			return "备份失败:" + e.getMessage();
		}
		// Deletes by id only the rows that were exported, one statement per row, so rows added to
		// the range after the query stay.
		for (Map<String, Object> row : list) {
			jdbcDao.delete("delete from " + table + " where id = ?", row.get("id"));
		}
		return Constants.SUCCESS;
	}

	@Override
	public List<String> loadBackupFiles() {
		// list answers null when the folder is missing or unreadable, and that null becomes an
		// empty list below.
		String[] names = backupFolder().list((dir, name) -> name.endsWith(".xls"));
		List<String> files = new ArrayList<String>(names == null ? new ArrayList<String>() : Arrays.asList(names));
		files.sort(null);
		return files;
	}

	@Override
	public String recoverLog(String fileName) {
		// getName drops any directory part of the given name, so only files directly in the backup
		// folder are read; for example a/b.xls looks up b.xls.
		File xlsFile = new File(backupFolder(), new File(fileName).getName());
		if (!xlsFile.isFile()) {
			return "备份文件不存在:" + fileName;
		}
		List<SysLog> logs = new ArrayList<SysLog>();
		try {
			for (Map<String, Object> record : ExcelDataUtil.loadExcelData(xlsFile).getFirstSheetData()) {
				SysLog log = new SysLog();
				BeanWrapper bw = PropertyAccessorFactory.forBeanPropertyAccess(log);
				// Cells are matched by header description to property names. Dates use the pattern
				// the backup was written with, and empty text becomes null.
				bw.registerCustomEditor(Date.class, new CustomDateEditor(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"), true));
				// 序号不恢复, 由序列重新生成
				for (HeaderConfig h : SysLog.excelHeaders()) {
					if (!"id".equals(h.getColumnName()) && record.containsKey(h.getColumnDescription())) {
						bw.setPropertyValue(h.getColumnName(), record.get(h.getColumnDescription()));
					}
				}
				logs.add(log);
			}
		} catch (Exception e) {
			// Any row that fails to convert stops the whole recovery before save, so nothing from
			// that file is written.
			logger.warn("读取备份文件失败", e);
			return "读取备份文件失败:" + e.getMessage();
		}
		sysLogOrmDao.save(logs);
		return Constants.SUCCESS;
	}
}
