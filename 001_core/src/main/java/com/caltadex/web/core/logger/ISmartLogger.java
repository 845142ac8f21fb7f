package com.caltadex.web.core.logger;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Pluggable log sink; implementations are created reflectively by LoggerUtil, so they need a
 * public no-argument constructor.
 */
public interface ISmartLogger {

    /**
     * 写日志
     *
     * @param logData 日志内容
     */
    void write(Object logData);

    /**
     * @param category 日志分类
     * @param level 日志级别
     * @return 返回通过参数查到的日志的List(Map)
     */
    List<Map<String, Object>> loadLogs(String category, Integer level, Date startTime, Date endTime, Integer pageIndex, Integer pageSize);

}
