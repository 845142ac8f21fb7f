/*
 * Serves audit-role endpoints for stored system log records: querying and exporting them, clearing
 * and backing up old date ranges, listing backups and restoring one, plus a test write through
 * log4j. The system.log.table setting decides whether queries go to LoggerUtil's reader or to the
 * injected LogMsgService. Both return a PagingBean, which is sent back as page data or rendered
 * into an Excel file with SysLog's fixed headers. Clearing, backup listing and recovery are passed
 * to LogMsgService once their parameters have been checked.
 */
package com.caltadex.web.system.logger.control;

import com.caltadex.core.annotation.SmartComment;
import com.caltadex.core.annotation.SmartRoleAccessBind;
import com.caltadex.core.dao.page.PagingBean;
import com.caltadex.core.i18n.I18n;
import com.caltadex.core.smart.SmartView;
import com.caltadex.web.core.util.LoggerUtil;
import com.caltadex.web.core.Constants;
import com.caltadex.web.core.control.BasicControl;
import com.caltadex.web.core.util.ExcelDataUtil;
import com.caltadex.web.core.util.ParameterUtils;
import com.caltadex.web.system.index.entity.UserLoginRegister;
import com.caltadex.web.system.logger.entity.SysLog;
import com.caltadex.web.system.logger.service.LogMsgService;

import java.io.ByteArrayOutputStream;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.time.DateUtils;
import org.apache.log4j.Logger;

@SmartComment("日志查看功能")
@SmartRoleAccessBind(assignRoleCode = "SYS_ROLE_AUDIT", allowQueryMethodIgnore = false)
public class LoggerMngControl extends BasicControl {
    
    /**
     * Must be set through the setter before clearAndBackup, listBackFiles or recoverLog runs, and
     * before listLogMsg runs when system.log.table is not sys_log.
     */
    public LogMsgService logMsgService;
    
    private Logger logger = Logger.getLogger(this.getClass());
    
    public LogMsgService getLogMsgService() {
        return logMsgService;
    }

    public void setLogMsgService(LogMsgService logMsgService) {
        this.logMsgService = logMsgService;
    }

    public SmartView resetDefault() {
        
        return SmartView.SUCCESS();
    }
    
    public SmartView testWrite(String level) {
        
        // Matching ignores case; any other value, null included, writes an error entry that names
        // the value.
        if ("info".equalsIgnoreCase(level)) {
            logger.info("Test info log");
        } else if ("warn".equalsIgnoreCase(level)) {
            logger.warn("Test warn log");
        } else {
            logger.error("Wrong level for " + level+" 级别");
        }
        
        return SmartView.SUCCESS();
        
    }
    
    @SmartComment("系统日志查看")
    public SmartView listLogMsg(
    		String priority, 
            String logUser, 
            String logMsg, 
            String logType,
            List<String> subLogType,
            Date startDate, 
            Date endDate,
            Integer pageIndex,
            Integer pageSize,
            String method,
            String sortField,
            String sortOrder) {
        
        // 用户权限验证
        if (!ParameterUtils.isEmptyOrNull(priority)
                && !Constants.DEFAULT_ADMIN_USER_TYPE.equals(UserLoginRegister.currentUserType())
                && !UserLoginRegister.currentUserHasRole("SYS_ROLE_AUDIT")) {
            return SmartView.SUCCESS("无查看统计的权限");
        }
        
        // 默认是读取最近7天
        if (!ParameterUtils.isEmptyOrNull(priority)) {
            if (startDate == null) {
                startDate = DateUtils.addDays(new Date(), -7);
            }
            if (endDate == null) {
                endDate = new Date();
            }
        }
        
        // 判断日期
        if (startDate != null 
                && endDate != null
                && startDate.getTime() >= endDate.getTime()) {
            // Equal start and end times are rejected as well as reversed ones.
            return SmartView.ERROR("时间不正确,结束时间必须在开始时间之后！");
        }
        
        PagingBean page = null;
        // The table name is compared without regard to case, so "SYS_LOG" also takes the
        // LoggerUtil path; any other name goes through logMsgService.
        String logTable = Constants.getString("system.log.table", "sys_log");
        if ("sys_log".equalsIgnoreCase(logTable)) {
            // 直接从默认表进行日志查询
            page = LoggerUtil.getInstance().readLog(priority, logUser, logMsg, logType, subLogType, startDate, endDate, pageIndex, pageSize, sortField, sortOrder);
        } else {
            // 从指定的日志表进行查询
            page = logMsgService.loadLogs(priority, logUser, logMsg, logType, subLogType, startDate, endDate, pageIndex, pageSize, sortField, sortOrder);
        }
        
        if (page == null) {
            return SmartView.ERROR("读取日志内容失败");
        }
        
        if ("export".equals(method)) {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            try {
                ExcelDataUtil.createExcelByMapList(page.getData(), SysLog.excelHeaders()).write(outputStream);
            } catch (Exception e) {
                logger.warn("Create excel from user query map list exception",e);
                return SmartView.ERROR(I18n.message("error.excel.export", new Object[]{e.getMessage()}));
            }
            // The audit record is written only after the workbook was built; a failed export
            // returns before this line.
            writeAuditLog("SYS_LOG_LOG_CLEAR", "导出审计日志", "成功", "1", "106");
            return SmartView.FileView(outputStream, "日志记录.xls");
        } else {
            return SmartView.PAGEDATA(page);
        }
    }
    
    @SmartComment("审计日志清理与备份")
    public SmartView clearAndBackup (Date startDate, Date endDate) {
        if (startDate == null
                || endDate == null) {
            return SmartView.ERROR("必须指定开始结束时间！");
        }
        if (startDate.getTime() >= endDate.getTime()) {
            return SmartView.ERROR("时间不正确,结束时间必须在开始时间之后！");
        }
        
        // The end date must lie at least the configured number of days in the past; with days 1,
        // an end 23 hours ago is rejected and one 25 hours ago passes. The 24L forces long
        // arithmetic, so large day counts cannot overflow int.
        Integer days = Constants.getInteger("system.log.backup.days", 1);
        if (System.currentTimeMillis() - endDate.getTime() < days * 24L * 60 * 60 * 1000) {
            return SmartView.ERROR("只能清理" + days + "天以前的数据");
        }
        
        return SmartView.ACTION_RESULT(logMsgService.clearAndBackup(startDate, endDate));
    }
    
    @SmartComment("恢复备份")
    public SmartView listBackFiles() {
        return SmartView.SUCCESS(logMsgService.loadBackupFiles());
    }
    @SmartComment("恢复备份")
    public SmartView recoverLog(String fileName) {
        // An empty or null file name is rejected before the service is called.
        if (ParameterUtils.isEmptyOrNull(fileName)) {
            return SmartView.ERROR("必须指定备份文件名");
        }
        return SmartView.ACTION_RESULT(logMsgService.recoverLog(fileName));
    }

}
