package com.caltadex.web.core.logger;

import java.util.List;

/**
 * 日志读取接口(file)
 * 
 */
public interface ILogReader {

	/**
	 * 日志文件列表命名统一规则为:[文件名].yyyyMMdd.[后缀]
	 * <br>
	 * 例:file.20140101.log
	 */
	List<String> logFiles();
	
	/**
	 * 读取日志文件
	 * 
	 * @param logFileName 日志文件名
	 * @param pageNo 当前页
	 * @param pageSize 每页条数
	 */
	List<?> readLog(String logFileName, Long pageNo, Long pageSize);
	
}
