/*
 * Persists one scheduled-task definition as a JPA row in sys_schedule_tasks: the container and
 * class that run it, the cron expression that triggers it, an optional parameter string, and
 * auto-run and disabled flags. The primary key is a string set by the caller; makeId builds it
 * from groupName and taskName, so both must be set before it is called. Every other member is a
 * plain getter or setter, and toString gives a one-line summary for logging. Jackson ignores
 * unknown JSON properties when it deserializes this object.
 */
package com.caltadex.web.system.utility.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.caltadex.core.annotation.SmartComment;
import com.caltadex.web.core.annotation.SmartFieldAnnotation;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 定时任务配置表
 */
@Entity
@Table(name = "sys_schedule_tasks")
@SmartComment(value = "定时任务配置表")
@JsonIgnoreProperties(ignoreUnknown = true)
public class QuartzTaskConfiguration implements Serializable {
	private static final long serialVersionUID = -6413030224862050151L;

	/**
     * 任务标识
     */
    @Id
    @Column(name = "id", unique = true, nullable = false, length = 128)
    @SmartFieldAnnotation(description = "任务编号")
    private String id;

    /**
     * 任务名称
     */
    @Column(name = "task_name", nullable = false, length = 64)
    @SmartFieldAnnotation(description = "任务名称", checkValueRange = true, minLength = 1, maxLength = 64)
    private String taskName;

    /**
     * 任务所属组
     */
    @Column(name = "group_name", nullable = false, length = 64)
    @SmartFieldAnnotation(description = "组名称", checkValueRange = true, minLength = 1, maxLength = 50, enumName = "QUARTZ_TASK_GROUP")
    private String groupName;

    /**
     * 启动容器名称
     */
    @Column(name = "container_name", nullable = false, length = 64)
    @SmartFieldAnnotation(description = "启动容器名称")
    private String containerName;


    /**
     * 计算服务类名
     */
    @Column(name = "class_full_name", nullable = false, length = 200)
    @SmartFieldAnnotation(description = "计算服务类名")
    private String classFullName;


    /**
     * 启动任务的参数
     */
    @Column(name = "parameter_data", nullable = true, length = 512)
    @SmartFieldAnnotation(description = "启动参数")
    private String parameterData;

    /**
     * 定时触发器Cron表达式
     */
    @Column(name = "cron_config", length = 64, nullable = false)
    @SmartFieldAnnotation(description = "Cron表达式")
    private String cronConfig;

    /**
     * 系统启动时是否自启动
     */
    @Column(name = "auto_run", nullable = false)
    @SmartFieldAnnotation(description = "是否自启动")
    private Integer autoRun;
    /**
     * 禁用状态
     */
    @Column(name = "disabled", nullable = false)
    @SmartFieldAnnotation(description = "禁用启用状态")
    private Integer disabled = 0;

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Derives the key as group name, a dot, then task name: groupName "report" and taskName
     * "daily" give "report.daily". Java string concatenation turns a null field into "null", so a
     * missing group yields "null.daily". Changing either name later does not update the key until
     * makeId is called again.
     */
    public void makeId() {
        this.id = this.groupName + "." + this.taskName;
    }

    public String getTaskName() {
        return this.taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public String getGroupName() {
        return this.groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getClassFullName() {
        return this.classFullName;
    }

    public void setClassFullName(String classFullName) {
        this.classFullName = classFullName;
    }

    public String getCronConfig() {
        return this.cronConfig;
    }

    public void setCronConfig(String cronConfig) {
        this.cronConfig = cronConfig;
    }


    /**
     * autoRun has no default, so it stays null until set, while disabled starts at 0; both columns
     * are declared non-nullable, so autoRun must be assigned before the row is saved.
     */
    public Integer getAutoRun() {
        return autoRun;
    }

    public void setAutoRun(Integer autoRun) {
        this.autoRun = autoRun;
    }

    public Integer getDisabled() {
        return disabled;
    }

    public void setDisabled(Integer disabled) {
        this.disabled = disabled;
    }


    public String getContainerName() {
        return containerName;
    }

    public void setContainerName(String containerName) {
        this.containerName = containerName;
    }


    public String getParameterData() {
        return parameterData;
    }

    public void setParameterData(String parameterData) {
        this.parameterData = parameterData;
    }


    @Override
    public String toString() {
        // The %d conversions take the Integer flags directly, and Formatter prints "null" for a
        // null flag rather than failing. id, classFullName and parameterData are left out of the
        // summary.
        return String.format("group:%s,name:%s,cron:%s,container:%s,auto_run:%d,disabled:%d",
                groupName, taskName, cronConfig, containerName, autoRun, disabled);

    }
}
