/*
 * Routes log records by category either to a pluggable ISmartLogger or to a log4j Logger, and
 * reads logs back. The static block runs once at class load. It reads every "system.logger."
 * config entry and instantiates the named class as an ISmartLogger, falling back to a log4j logger
 * when that fails; it also caches the host name and IP. writeLog wraps content in a LogBean
 * stamped with those host values, serializes it to JSON and hands it to the logger for its
 * category. The two readLog methods read back through a configurable reader class or by paging the
 * audit table through JdbcDao.
 */
package com.caltadex.web.core.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.caltadex.core.cache.UserLoginCache;
import com.caltadex.core.dao.JdbcDao;
import com.caltadex.core.dao.page.PagingBean;
import com.caltadex.core.session.SessionListener;
import com.caltadex.core.smart.SmartHelper;
import com.caltadex.web.core.Constants;
import com.caltadex.web.core.logger.ISmartLogger;
import com.caltadex.web.core.logger.LogBean;
import com.caltadex.web.core.logger.LoggerInst;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class LoggerUtil {
    /**
     * <b>功能：提供日志的分类类别</b> <br>
     * 提供所有的日志分类类别
     *
     *
     */
    public enum LogType {
        /**
         * createBasicLogContent stores these by ordinal, so reordering or inserting constants
         * changes the stored numbers.
         */
        CREATE, UPDATE, DELETE, QUERY, LOG_ON, LOG_OUT
    }

    private static LoggerUtil loggerUtil = null;

    /**
     * Turns each LogBean's simple data into the JSON string that writeLog passes on.
     */
    ObjectMapper wrapper = new ObjectMapper();

    final static String loggerConfigPrefix = "system.logger.";

    final static String loggerConfigIdSuffix = ".id";

    /**
     * Maps a category to its pluggable logger and is filled only by the static block. writeLog
     * checks this map before the log4j map, so a category present here never reaches log4j.
     */
    static Map<String, ISmartLogger> smartLoggers = new HashMap<String, ISmartLogger>();

    /**
     * Maps a category to its log4j logger. It is filled by the static block for classes that could
     * not be loaded, and by writeLog for each category it sees for the first time after class
     * load.
     */
    static Map<String, Logger> loggers = new ConcurrentHashMap<String, Logger>();

    /**
     * Together with ip, stays null if the local host lookup in the static block throws.
     */
    static String hostName;

    static String ip;

    /** 所有Logger日志信息列表 */
    static List<LoggerInst> loggerInstanceList = new ArrayList<LoggerInst>();

    static {
        // The keys from the config map include the prefix, so the category is the key minus its
        // first prefixLen characters; for example "system.logger.audit" gives "audit".
        Integer prefixLen = loggerConfigPrefix.length();

        Map<String, String> loggerClasses = SmartHelper
                .getConfigResourceMap(loggerConfigPrefix);

        for (String key : loggerClasses.keySet()) {

            // Entries such as "system.logger.audit.id" hold the numeric id that writeLog reads,
            // not a logger class, so they are skipped.
            if (key.endsWith(loggerConfigIdSuffix))
                continue;

            if (smartLoggers.containsKey(loggerConfigPrefix + key))
                continue;

            try {
                // The config value is a class name. Any failure here drops to the catch: class not
                // found, no accessible no-arg constructor, or not an ISmartLogger. The catch
                // registers a log4j logger for the category instead.
                ISmartLogger _log = (ISmartLogger) Class
                        .forName(loggerClasses.get(key)).newInstance();
                smartLoggers.put(
                        key.substring(prefixLen.intValue()),
                        _log);
                // Flag 0 records a pluggable logger with its class name, while the catch records
                // flag 1 with the log4j logger's name.
                loggerInstanceList.add(new LoggerInst(key.substring(prefixLen
                        .intValue()), Integer.valueOf(0),
                        loggerClasses.get(key)));
            } catch (Exception e) {
                Logger _log = Logger
                        .getLogger(key.substring(prefixLen.intValue()));
                loggers.put(
                        key.substring(prefixLen.intValue()),
                        _log);
                loggerInstanceList.add(new LoggerInst(key.substring(prefixLen
                        .intValue()), Integer.valueOf(1), _log
                        .getName()));
            }
        }

        try {

            InetAddress netAddress = InetAddress.getLocalHost();

            hostName = netAddress.getHostName();

            ip = netAddress.getHostAddress();

        } catch (Exception exception) {
            System.out.println("unknown host!");
        }

    }

    public static LoggerUtil getInstance() {
        if (loggerUtil == null) {
            loggerUtil = new LoggerUtil();
        }
        return loggerUtil;
    }

    /**
     * 取得系统日志
     *
     * @return
     */
    public static List<LoggerInst> getLoggers() {

        return loggerInstanceList;
    }

    /**
     * logType is stored as the enum ordinal, so QUERY becomes 3.
     */
    public static Map<String, Object> createBasicLogContent(String logUsername,
                                                            String logMessage, String logClass, LogType logType) {

        Map<String, Object> m = new HashMap<String, Object>();
        m.put("logUsername", logUsername);
        m.put("logMsg", logMessage);
        m.put("logClass", logClass);
        m.put("logType", logType.ordinal());

        return m;
    }

    /**
     * 审计日志内容: SmartWebJdbcAppender 读取 logUsername/logClass/logMsg, 其余为 sys_log 的列
     */
    public static Map<String, Object> createLogContent(String logMsg, String logResult, String logType,
                                                       String logSubType, String logClass) {
        Map<String, Object> m = new HashMap<String, Object>();
        // A missing current user is stored as an empty string, so logUsername is never null; ip
        // comes from the current session.
        String user = UserLoginCache.currentUserName();
        m.put("logUsername", user == null ? "" : user);
        m.put("logMsg", logMsg);
        m.put("logResult", logResult);
        m.put("logType", logType);
        m.put("logSubType", logSubType);
        m.put("logClass", logClass);
        m.put("ip", SessionListener.getCurrentSessionRemoteIP());
        return m;
    }

    public void writeLog(String category, Object content) {
        writeLog(category, content, Level.INFO, null);
    }

    public void writeLog(String category, Object content, Level level,
                         String status) {

        Logger _log;

        // A category with no logger yet gets a log4j logger named by its upper-cased form. It is
        // cached under the original spelling so later calls reuse it.
        if (!(smartLoggers.containsKey(category))
                && !(loggers.containsKey(category))) {
            _log = Logger.getLogger(category.toUpperCase());
            loggers.put(category, _log);
        }

        com.caltadex.web.core.logger.LogBean logBean = new com.caltadex.web.core.logger.LogBean();
        // The id is read from config "system.logger.<category>.id" and is 0 when that entry is
        // absent.
        Integer id = Constants.getInteger(loggerConfigPrefix + category
                + loggerConfigIdSuffix, 0);
        logBean.setId(new Long(id.intValue()));
        logBean.setHostName(hostName);
        logBean.setIp(ip);
        logBean.setTime(DateUtil.format(new Date()));
        logBean.setTag(ParameterUtils.underLineStringToCamelViriableName(category.toLowerCase()));
        logBean.setLevel(level.toString());

        // Map content becomes the extra fields unchanged; anything else is wrapped as {"message":
        // content}.
        if (content instanceof Map) {
            logBean.setExtra((Map) content);
        } else {
            Map<String, Object> msg = new HashMap<String, Object>();
            msg.put("message", content);
            logBean.setExtra(msg);
        }

        // Starts as the raw simple data, so that if JSON conversion throws, the record is still
        // written in that form.
        Object logData = logBean.getSimpleData();

        try {

            logData = wrapper.writeValueAsString(logBean.getSimpleData());

        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }

        // Pluggable loggers get the data without the level. log4j loggers get it at the matching
        // level, and any level not listed, such as TRACE or ALL, goes to trace.
        if (smartLoggers.containsKey(category)) {
            smartLoggers.get(category).write(logData);
        } else if (loggers.containsKey(category)) {
            if (Level.DEBUG.equals(level)) {
                loggers.get(category).debug(logData);
            } else if (Level.INFO.equals(level)) {
                loggers.get(category).info(logData);
            } else if (Level.WARN.equals(level)) {
                loggers.get(category).warn(logData);
            } else if (Level.ERROR.equals(level)) {
                loggers.get(category).error(logData);
            } else if (Level.FATAL.equals(level)) {
                loggers.get(category).fatal(logData);
            } else {
                loggers.get(category).trace(logData);
            }

        }

    }

    public List readLog(String loggerName, Long startTime, Long endTime) {
        /**
         * 读取日志内容
         */
        String readerName = Constants.getString("system.logger.reader",
                "com.caltadex.web.system.logger.reader.Log4jReader");

        try {
            // The reader class needs a public no-arg constructor and a public readLog(String,
            // Long, Long). A new instance is made on each call, and any reflection or reader
            // failure returns an empty list instead of throwing.
            Class readerClazz = Class.forName(readerName);
            Method m = readerClazz.getMethod("readLog", String.class,
                    Long.class, Long.class);
            Object rst = m.invoke(readerClazz.newInstance(), loggerName,
                    startTime, endTime);
            return (List) rst;
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList();
        }

    }

    /**
     * 分页查询审计日志表(system.log.table, 默认 sys_log), 行的键为驼峰形式; 失败返回 null
     */
    public PagingBean readLog(String priority, String logUser, String logMsg, String logType, List<String> subLogTypes,
                              Date start, Date end, Integer pageIndex, Integer pageSize, String sortField, String sortOrder) {
        // Starting from "where 1=1" lets each optional filter append " and ..." without checking
        // whether it is the first. Each value is added to args in the same order as its
        // placeholder.
        StringBuilder sql = new StringBuilder("select * from ")
                .append(Constants.getString("system.log.table", "sys_log")).append(" where 1=1");
        List<Object> args = new ArrayList<Object>();
        if (!ParameterUtils.isEmptyOrNull(priority)) {
            sql.append(" and log_priority = ?");
            args.add(priority);
        }
        if (!ParameterUtils.isEmptyOrNull(logUser)) {
            sql.append(" and log_username like ?");
            // Username and message filters match substrings, so "adm" is bound as "%adm%".
            args.add("%" + logUser + "%");
        }
        if (!ParameterUtils.isEmptyOrNull(logMsg)) {
            sql.append(" and log_msg like ?");
            args.add("%" + logMsg + "%");
        }
        if (!ParameterUtils.isEmptyOrNull(logType)) {
            sql.append(" and log_type = ?");
            args.add(logType);
        }
        if (!ParameterUtils.isEmptyOrNull(subLogTypes)) {
            // Adds one placeholder per sub-type, so three sub-types give "in (?,?,?)".
            sql.append(" and log_sub_type in (").append(String.join(",", Collections.nCopies(subLogTypes.size(), "?"))).append(")");
            args.addAll(subLogTypes);
        }
        if (start != null) {
            sql.append(" and log_time >= ?");
            args.add(start);
        }
        if (end != null) {
            sql.append(" and log_time <= ?");
            args.add(end);
        }
        // 排序字段为驼峰属性名, 仅接受字母数字下划线
        String sortColumn = sortField == null || !sortField.matches("\\w+") ? "log_time"
                : ParameterUtils.camelStyleNameToLowerCaseWithUndderLine(sortField);
        sql.append(" order by ").append(sortColumn).append("asc".equalsIgnoreCase(sortOrder) ? " asc" : " desc");
        try {
            // The DAO takes pageSize before pageIndex. Any failure returns null rather than an
            // empty page.
            return SmartHelper.getBean(JdbcDao.class).queryForPaging(sql.toString(), args.toArray(), pageSize, pageIndex);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
