package com.caltadex.web.system.logger.service;

import com.caltadex.core.dao.page.PagingBean;

import java.util.Date;
import java.util.List;

/**
 * 审计日志服务: 查询(system.log.table 指定的表), 按时间区间备份为Excel并清理, 备份文件列表与恢复
 */
public interface LogMsgService {

	/**
	 * 分页查询审计日志
	 */
	public PagingBean loadLogs(String priority, String logUser, String logMsg, String logType, List<String> subLogType,
			Date startDate, Date endDate, Integer pageIndex, Integer pageSize, String sortField, String sortOrder);

	/**
	 * 把时间区间内的日志导出到 system.log.backup.location 下的 .xls 文件, 再从表中删除
	 *
	 * @return Constants.SUCCESS 或错误信息
	 */
	public String clearAndBackup(Date startDate, Date endDate);

	/**
	 * 备份文件名列表
	 */
	public List<String> loadBackupFiles();

	/**
	 * 把备份文件中的日志写回 sys_log
	 *
	 * @return Constants.SUCCESS 或错误信息
	 */
	public String recoverLog(String fileName);
}
