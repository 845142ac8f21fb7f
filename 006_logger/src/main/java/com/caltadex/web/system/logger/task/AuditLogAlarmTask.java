/*
 * Every ten minutes by default, counts the rows in the audit log table and raises an alarm when
 * the count passes a configured limit. When the SMS switch is on, the alarm is a message to the
 * phones of users holding the audit role; otherwise it is a warning written to the log. The
 * constructor sets the schedule and run does the check.
 */
package com.caltadex.web.system.logger.task;

import com.caltadex.core.annotation.SmartTaskAutoStart;
import com.caltadex.core.dao.JdbcDao;
import com.caltadex.core.schedule.SmartTask;
import com.caltadex.core.smart.SmartHelper;
import com.caltadex.web.core.util.LoggerUtil;
import com.caltadex.web.core.Constants;
import com.caltadex.web.core.util.IMSenderUtil;
import com.caltadex.web.core.util.ParameterUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description: 系统审计日志容量定时检测和告警
 */
@SmartTaskAutoStart
public class AuditLogAlarmTask extends SmartTask {

    public AuditLogAlarmTask(){
        setName("system.task.cron."+AuditLogAlarmTask.class.getSimpleName().toLowerCase());
        setGroup("system");
        setNotes("系统审计日志容量");
        setCron("0 0/10 * * * ?");
        // A key made by swapping ".cron." for ".cron_cfg." in the task name can hold a format
        // pattern. Its %s is filled with the value stored under the task name, and the result
        // replaces the default schedule.
        String cronCfg = Constants.getString(getName().replace(".cron.",".cron_cfg."),"");
        if(!cronCfg.isEmpty()){
            setCron(String.format(cronCfg, Constants.getString(getName(),"")));
        }
    }

    @Override
    public void run() throws Exception {
        Integer maxLogSizeMB = Constants.getInteger("system.log.alarm.mb.size",10);
        JdbcDao jdbcDao = SmartHelper.getBean(JdbcDao.class);
        int total = jdbcDao.getCount("select count(1) from sys_log");
        // Every 1000 rows count as one MB, so 12500 rows gives 12.5, sent as "12MB" because
        // intValue truncates.
        Double mbSize = new Double(total)/1000;
        // With the default limit of 10, only counts above 10000 rows trigger an alarm.
        if(total>(maxLogSizeMB*1000)){
            if(Constants.integerConfigIsEnabled("system.log.alarm.sms.enabled")) {
                Map<String, Object> vars = new HashMap<>();
                vars.put("total", total);
                vars.put("size", mbSize.intValue() + "MB");
                List<Map<String,Object>> list = jdbcDao.queryForList("select u.user_name,u.phone from sys_web_user u left join sys_role_user_link ul on u.id=ul.user_id left join sys_role r on r.id=ul.role_id where r.role_code=?",new Object[]{"SYS_ROLE_AUDIT"});
                List<String> addressList = ParameterUtils.getStringListFromMap(list,"phone");
                // With no audit-role phone numbers the run ends here, so neither the message nor
                // the fallback log entry is written.
                if(addressList.isEmpty()){
                    logger.info("未配置审计员角色用户,短信发送失败");
                    return;
                }
                IMSenderUtil.sendMessage(addressList.toArray(new String[]{}), vars, "sms_email_log_alarm");
            }else{
                LoggerUtil.getInstance().writeLog("SYS_LOG_ALARM_TYPE", LoggerUtil.createLogContent("系统审计日志数量:"+total+"条，容量:"+mbSize+"MB,请及时清理","警告","1","107",AuditLogAlarmTask.class.getSimpleName()));
            }
        }else{
            logger.info("日志量未达到上限，忽略");
        }
    }

}
