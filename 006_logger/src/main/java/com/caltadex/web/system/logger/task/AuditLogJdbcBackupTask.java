/*
 * Once a day, at 01:00 by default, exports the previous day's audit log rows to an Excel file as a
 * backup. The rows are joined with user details and log-type labels. run builds the query, skips
 * writing when no rows match, and otherwise writes one .xls file named after that date. The
 * schedule can be overridden from configuration the same way as in the alarm task.
 */
package com.caltadex.web.system.logger.task;

import com.caltadex.core.annotation.SmartTaskAutoStart;
import com.caltadex.core.dao.JdbcDao;
import com.caltadex.core.schedule.SmartTask;
import com.caltadex.core.smart.SmartHelper;
import com.caltadex.web.core.Constants;
import com.caltadex.web.core.queryfilter.QueryFilter;
import com.caltadex.web.core.util.DateUtil;
import com.caltadex.web.core.util.ExcelDataUtil;
import com.caltadex.web.system.logger.entity.SysLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * @Description: 系统审计日志导出为Excel进行备份的定时任务
 */
@SmartTaskAutoStart
public class AuditLogJdbcBackupTask extends SmartTask {

    public AuditLogJdbcBackupTask(){
        setName("system.task.cron."+AuditLogJdbcBackupTask.class.getSimpleName().toLowerCase());
        setGroup("system");
        setNotes("系统审计日志自动备份");
        setCron("0 0 1 * * ?");
        // The .cron_cfg. key holds a format pattern whose %s is filled with the value stored under
        // the task name.
        String cronCfg = Constants.getString(getName().replace(".cron.",".cron_cfg."),"");
        if(!cronCfg.isEmpty()){
            setCron(String.format(cronCfg, Constants.getString(getName(),"")));
        }
    }

    @Override
    public void run() throws Exception {

        // The folder value is joined directly to the file name below, so a configured location
        // needs a trailing separator.
        String outputFolder = Constants.getString("system.log.backup.location",Constants.APP_BASE_LOCATION+"log_backup/");
        // date1 is yesterday and date2 is today, both as short dates, so the window below runs
        // from yesterday 00:00 to today 00:00.
        String date1 = DateUtil.formatDate(DateUtil.addDays(new Date(),-1),DateUtil.DateFormat.SHORT_DATE_FORMAT);
        String date2 = DateUtil.formatDate(new Date(),DateUtil.DateFormat.SHORT_DATE_FORMAT);

        JdbcDao jdbcDao = SmartHelper.getBean(JdbcDao.class);
        QueryFilter filter = QueryFilter.NEW("");
        filter.append("select l.id,l.category,l.ip,l.log_class,l.log_msg,l.log_priority,l.log_result,l.log_sub_type log_sub_type_value,l.log_time,l.log_username,dict2.log_type_desc log_type,dict.display_value as log_sub_type,u.real_name,u.email ");
        // The source table can be changed through configuration and defaults to sys_log.
        filter.append("from "+Constants.getString("system.log.table","sys_log")+" l");
        filter.append("left join sys_web_user u on l.log_username=u.user_name");
        // The LOG_TYPE dictionary is joined twice: once on log_sub_type for its display text, and
        // once on log_type for the type description.
        filter.append("left join (select i.value,i.display_value from sys_dict_item i left join sys_dict_def def on def.id=i.dict_id where def.name='LOG_TYPE') dict on dict.value=l.log_sub_type");
        filter.append("left join (select i.value,i.display_value log_type_desc from sys_dict_item i left join sys_dict_def def on def.id=i.dict_id where def.name='LOG_TYPE') dict2 on dict2.value=l.log_type");
        filter.where().addDateFieldBetweenCondition("l.log_time", DateUtil.getDate(String.format("%s 00:00:00", date1)),DateUtil.getDate(String.format("%s 00:00:00", date2)));

        String sql = filter.getFullFilledValueSql();

        List<Map<String,Object>> list = jdbcDao.queryForList(sql);

        if(list.isEmpty()){
            logger.info("备份时间区间内没有日志文件");
            return;
        }
        // A rerun on the same day produces the same file name, and opening the stream truncates
        // any existing backup for that date.
        File xlsFile = new File(outputFolder+date1+".xls");

        File folder = new File(outputFolder);
        // The folder must exist before the stream is opened, or FileOutputStream fails with a
        // FileNotFoundException.
        if(!folder.exists()){
            folder.mkdirs();
        }
        OutputStream outputStream = new FileOutputStream(xlsFile);

        // Each row map is keyed by the aliases selected above and is written alongside the header
        // set taken from SysLog.
        ExcelDataUtil.createExcelByMapList(list, SysLog.excelHeaders()).write(outputStream);
        outputStream.close();
    }

}
