/*
 * Maps one row of the sys_log table to a JPA entity holding a recorded log event: its time,
 * priority, type and subtype, message, result, originating class, user name, category and IP. Each
 * column carries a SmartFieldAnnotation with a description and declared value bounds. A static
 * header list fixes which fields appear, in what order and with which labels, when log rows are
 * exported to Excel through excelHeaders.
 */
package com.caltadex.web.system.logger.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.caltadex.core.annotation.SmartComment;
import com.caltadex.web.core.annotation.SmartFieldAnnotation;
import com.caltadex.web.core.bean.HeaderConfig;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

@Entity
@Table(name="sys_log")
@SmartComment("系统操作日志记录表")
@JsonIgnoreProperties(ignoreUnknown = true)
public class SysLog {
    
    /**
     * Ids come from the SQ_SYS_LOG sequence; allocationSize 1 makes the provider fetch a fresh
     * sequence value for each insert instead of reserving a block of ids in memory.
     */
    @Id
    @SequenceGenerator(name="_generated_id",
                       allocationSize=1,
                       initialValue=1,
                       sequenceName="SQ_SYS_LOG")
    @GeneratedValue(strategy=GenerationType.AUTO,
                    generator="_generated_id")
    @Column(name = "id", length = 11, nullable = false)
    @SmartFieldAnnotation(description = "id", checkValueRange = false, minValue = 0, maxValue=0)
    private Integer id;
    
    @Column(
            name = "log_time")
    @SmartFieldAnnotation(
            description = "日志记录时间", 
            checkValueRange = false, 
            minDate="1970-01-01 00:00:00",
            maxDate="1970-01-01 00:00:00")
    private Date logTime;
    
    /**
     * checkValueRange is true only on priority, type and subtype, whose declared lengths of 1 to
     * 32 match their 32-character columns; the other text fields declare a minimum length of 0.
     */
    @Column(
            name = "log_priority", 
            length = 32)
    @SmartFieldAnnotation(
            description = "优先级：debug,info,warn,error,fatal",
            checkValueRange = true,
            minLength = 1,
            maxLength = 32)
    private String logPriority;
    
    @Column(
            name = "log_type", 
            length = 32)
    @SmartFieldAnnotation(
            description = "日志的类型", 
            checkValueRange = true,
            minLength = 1,
            maxLength = 32)
    private String logType;
    
    @Column(
            name = "log_sub_type", 
            length = 32)
    @SmartFieldAnnotation(
            description = "日志的子类型", 
            checkValueRange = true,
            minLength = 1,
            maxLength = 32)
    private String logSubType;
    
    /**
     * The message column holds up to 1000 characters, and the annotation declares the same
     * maximum.
     */
    @Column(
            name = "log_msg", 
            length = 1000)
    @SmartFieldAnnotation(
            description = "日志中指定的消息", 
            checkValueRange = false,
            minLength = 0,
            maxLength = 1000)
    private String logMsg;
    
    @Column(
            name = "log_result", 
            length = 32)
    @SmartFieldAnnotation(
            description = "日志结果", 
            checkValueRange = false,
            minLength = 0,
            maxLength = 32)
    private String logResult;
    
    @Column(
            name = "log_class", 
            length = 200)
    @SmartFieldAnnotation(
            description = "日志事件所在的类名", 
            checkValueRange = false,
            minLength = 0,
            maxLength = 200)
    private String logClass;
    
    @Column(
            name = "log_username", 
            length = 64)
    @SmartFieldAnnotation(
            description = "操作人登录名", 
            checkValueRange = false,
            minLength = 0,
            maxLength = 64)
    private String logUsername;
    
    /**
     * category and ip have accessors but are not added to headerConfigs below, so they are absent
     * from the export header list.
     */
    @Column(
            name = "category",
            length = 64)
    @SmartFieldAnnotation(
            description = "分类",
            checkValueRange = false,
            minLength = 0,
            maxLength = 64)
    private String category;


    @Column(
            name = "ip",
            length = 64)
    @SmartFieldAnnotation(
            description = "IP",
            checkValueRange = false,
            minLength = 0,
            maxLength = 64)
    private String ip;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Date getLogTime() {
        return logTime;
    }

    public void setLogTime(Date logTime) {
        this.logTime = logTime;
    }

    public String getLogPriority() {
        return logPriority;
    }

    public void setLogPriority(String logPriority) {
        this.logPriority = logPriority;
    }

    public String getLogType() {
        return logType;
    }

    public void setLogType(String logType) {
        this.logType = logType;
    }

    public String getLogSubType() {
        return logSubType;
    }

    public void setLogSubType(String logSubType) {
        this.logSubType = logSubType;
    }

    public String getLogMsg() {
        return logMsg;
    }

    public void setLogMsg(String logMsg) {
        this.logMsg = logMsg;
    }

    public String getLogResult() {
        return logResult;
    }

    public void setLogResult(String logResult) {
        this.logResult = logResult;
    }

    public String getLogClass() {
        return logClass;
    }

    public void setLogClass(String logClass) {
        this.logClass = logClass;
    }

    public String getLogUsername() {
        return logUsername;
    }

    public void setLogUsername(String logUsername) {
        this.logUsername = logUsername;
    }
    
    /**
     * Built once, when the class loads, and shared by every caller of excelHeaders; the order of
     * additions is the order of the list handed to the Excel builder.
     */
    private static List<HeaderConfig> headerConfigs;
    
    static {
        headerConfigs = new ArrayList<>();
        // The first argument of each entry matches a property name of this class, such as logTime
        // for getLogTime.
        headerConfigs.add(new HeaderConfig("id", "序号"));
        headerConfigs.add(new HeaderConfig("logTime", "记录时间"));
        headerConfigs.add(new HeaderConfig("logUsername", "账户名"));
        headerConfigs.add(new HeaderConfig("logPriority", "等级"));
        headerConfigs.add(new HeaderConfig("logType", "类型"));
        headerConfigs.add(new HeaderConfig("logSubType", "子类型"));
        headerConfigs.add(new HeaderConfig("logMsg", "内容"));
        headerConfigs.add(new HeaderConfig("logResult", "结果"));
        headerConfigs.add(new HeaderConfig("logClass", "记录对象"));
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    /**
     * Returns the shared static list itself rather than a copy, so callers must not add to or
     * reorder it, or every later export changes.
     */
    public static List<HeaderConfig> excelHeaders() {
        return headerConfigs;
    }
    
}
