/*
 * Lists the log4j loggers currently in the repository with their effective levels, filters them by
 * name and level, pages them in memory and can export the page to Excel. listLogger collects
 * loggers, turns each into a name/level row map, slices the rows into a PagingBean, then returns
 * the page or a workbook built from it. changeLevel writes to the live log4j configuration, so
 * later listings show the new level.
 */
package com.caltadex.web.system.logger.control;

import com.caltadex.core.annotation.SmartComment;
import com.caltadex.core.annotation.SmartRoleAccessBind;
import com.caltadex.core.dao.page.PagingBean;
import com.caltadex.core.i18n.I18n;
import com.caltadex.core.smart.SmartView;
import com.caltadex.web.core.Constants;
import com.caltadex.web.core.bean.HeaderConfig;
import com.caltadex.web.core.util.ExcelDataUtil;
import com.caltadex.web.core.util.JsonUtil;
import com.caltadex.web.core.util.ParameterUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

@SmartComment("日志Appender查看")
@SmartRoleAccessBind(assignRoleCode = "SYS_ROLE_ADMIN")
public class LoggerDebugControl {

	public static final String EXPORT_METHOD = "export";

	public SmartView listLogger(
    		String name,
			String level,
			Integer pageSize,
			Integer pageIndex,
			String columns,
			String method) {

		// The root logger is added before any filtering, so the name filter never drops it; only
		// the level check in the second loop can remove it.
		List<Logger> loggers = new ArrayList<>();
        Logger rootLogger = Logger.getRootLogger();
        loggers.add(rootLogger);
        String rootLoggerLevel = rootLogger.getLevel().toString();

        // log4j's getCurrentLoggers does not include the root logger, which is why it was added
        // separately above.
        Enumeration enumer = rootLogger.getLoggerRepository().getCurrentLoggers();
        while (enumer.hasMoreElements()) {
            Logger logger = (Logger) enumer.nextElement();
			// The name filter is a case-sensitive substring match; a null or empty name keeps
			// every logger.
			if (name != null
					&& !name.isEmpty()
					&& !logger.getName().contains(name)) {
				continue;
			}
			// A logger with no level of its own is matched against the level inherited from its
			// nearest ancestor that has one.
			Level logLevel = logger.getEffectiveLevel();
			if (logLevel == null) {
				logLevel = Logger.getRootLogger().getLevel();
			}
			// The requested level is upper-cased before comparison, so "warn" matches loggers
			// whose effective level prints as WARN; null, empty or "ALL" turns the filter off.
			if (level != null
					&& !level.isEmpty()
					&& !level.equals("ALL")
					&& !logLevel.toString().equals(level.toUpperCase())) {
				continue;
			}
			loggers.add(logger);
		}
        
        // build result
        List<Map<String, Object>> list = new ArrayList<>();
        for (Logger loggerItem : loggers) {
        	Level levelValue = loggerItem.getEffectiveLevel();
            if (levelValue == null) {
                levelValue = Logger.getRootLogger().getLevel();
            }
            
            // The level check is repeated here, and this is the only place where it applies to the
            // root logger.
            if (!ParameterUtils.isEmptyOrNull(level) 
            		&& !level.equals("ALL")
            		&& !levelValue.toString().equals(level.toUpperCase())) {
            	continue;
            }
            Map<String, Object> row = new HashMap<String, Object>();
            row.put("name", loggerItem.getName());
            row.put("level", levelValue != null ? levelValue.toString() : rootLoggerLevel);
            list.add(row);
        }
        
        // paging
        PagingBean page = null;
        // A null, zero or negative pageSize returns the whole list as a single page.
        if (pageSize != null && pageSize > 0) {
        	// With system.pageindex.start set to 1, callers send one-based page numbers, which are
        	// shifted to zero-based; for example pageSize 10 and pageIndex 2 become index 1,
        	// idxStart 10, and rows 10 to 19 are copied, or fewer if the list ends sooner.
        	Integer pageStart = Constants.getInteger("system.pageindex.start", 0);
        	if (pageStart.equals(1)) {
        		pageIndex = pageIndex-1;
        	}
    		page = new PagingBean(pageSize, pageIndex);
    		page.setTotalItems(list.size());
    		Integer idxStart = pageSize*pageIndex;
    		List<Map<String, Object>> subList = new ArrayList<Map<String, Object>>();
    		for (int i=0;i< pageSize && (idxStart+i) < list.size();i++) {
    			subList.add(list.get(idxStart+i));
    		}
    		page.setData(subList);
        } else {
        	page = new PagingBean(pageIndex);
        	page.setTotalItems(list.size());
        	page.setData(list);
        }
        
        // build export result
		if (EXPORT_METHOD.equals(method)) {
			//导出功能
			if (columns == null || columns.isEmpty()) {
				columns = "[]";
			}
			// columns is parsed as a JSON array of HeaderConfig objects, which go to the workbook
			// builder together with the rows.
			@SuppressWarnings("unchecked")
			List<HeaderConfig> headers = JsonUtil.getBeanListByJsonArray(columns, HeaderConfig.class);
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			try {
				// Only the current page's rows are exported, not the whole filtered list.
				ExcelDataUtil.createExcelByMapList(page.getData(),headers).write(outputStream);
			} catch (Exception e) {
				e.printStackTrace();
				return SmartView.ERROR(I18n.message("error.excel.export", new Object[]{e.getMessage()}));
			}
			return SmartView.FileView(outputStream,"日志列表.xls");
		} else {
			return SmartView.PAGEDATA(page);
		}
    }

	
	
	/**
	 * 更改指定日志的level
	 */
	public SmartView changeLevel(String target, String level) {
		// LogManager.getLogger returns the named logger and creates it if it is new, so any name
		// can receive a level; descendants with no level of their own inherit it.
		Level loggerLevel = Level.toLevel(level);
		if (loggerLevel != null) {
			LogManager.getLogger(target).setLevel(loggerLevel);
			return SmartView.SUCCESS();
		} else {
			return SmartView.ERROR("找不到"+level+"日志等级");
		}
	}

}
