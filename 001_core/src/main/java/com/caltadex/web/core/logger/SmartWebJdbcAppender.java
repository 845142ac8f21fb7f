/*
 * Takes each log message as JSON, copies fields of the nested entry named by its tag into log4j
 * MDC keys, then lets JDBCAppender write the event. If parsing fails, those MDC keys are cleared,
 * and the event is still written.
 */
package com.caltadex.web.core.logger;

import com.caltadex.web.core.util.JsonUtil;

import java.util.Map;
import java.util.Objects;

import org.apache.log4j.MDC;
import org.apache.log4j.jdbc.JDBCAppender;
import org.apache.log4j.spi.LoggingEvent;

/**
 * log4j 自定义日志JDBC appender
 * <br/> 
 * 解析JSON格式的日志消息,将username/class/msg/type/subType/result/ip放入MDC后交给JDBCAppender写入
 */
public class SmartWebJdbcAppender extends JDBCAppender {

	@Override
	public void append(LoggingEvent event) {

		String message = event.getMessage().toString();
		try {

			Map<String, Object> mapMsg = JsonUtil.getMapByJson(message);

			// The results are discarded; a missing ip, time or level key makes toString throw,
			// which jumps to the catch so no MDC values are set for this event.
			mapMsg.get("ip").toString();
			mapMsg.get("time").toString();
			mapMsg.get("level").toString();

			String tag = mapMsg.get("tag").toString();

			// log msg map
			Map<String, Object> logMsg = (Map<String, Object>) mapMsg.get(tag);

			String username = logMsg.get("logUsername").toString();
			
			String logClass = logMsg.get("logClass").toString();
			
			String msg = logMsg.get("logMsg").toString();
			
			MDC.put("username", username);
			MDC.put("class", logClass);
			MDC.put("msg", msg);
			// sys_log 的其余列: LoggerUtil.createLogContent 的类型、子类型、结果和客户端IP
			MDC.put("type", Objects.toString(logMsg.get("logType"), ""));
			MDC.put("subType", Objects.toString(logMsg.get("logSubType"), ""));
			MDC.put("result", Objects.toString(logMsg.get("logResult"), ""));
			MDC.put("ip", Objects.toString(logMsg.get("ip"), ""));
		} catch (Exception e) {
			e.printStackTrace();
			// MDC is per thread, so clearing stops values from an earlier event on this thread
			// being written with this one.
			for (String key : new String[] { "username", "class", "msg", "type", "subType", "result", "ip" }) {
				MDC.remove(key);
			}
		}
		super.append(event);
		
	}
}
