/*
 * Records one run of a scheduled task as a JPA row in sys_schedule_task_history: the task's name,
 * when it fired, the next planned fire time, and a status code with a result description. The
 * string id has no generator, so the caller must assign a unique value before saving. The class
 * holds no logic beyond getters and setters, and Jackson ignores unknown properties when it
 * deserializes it.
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
 * 定时任务执行历史记录表
 */
@Entity
@Table(name = "sys_schedule_task_history")
@SmartComment(value = "定时任务执行历史记录表")
@JsonIgnoreProperties(ignoreUnknown = true)
public class QuartzTaskExecuteHistory implements Serializable {
	private static final long serialVersionUID = 475878838175407022L;

	/**
     * 任务执行日志ID
     */
    @Id
    @Column(name = "id", unique = true, nullable = false, length = 64)
    @SmartFieldAnnotation(description = "编号")
    private String id;

    /**
     * 任务名称
     */
    @Column(name = "full_name", nullable = false, length = 128)
    @SmartFieldAnnotation(description = "任务名称", checkValueRange = true, minLength = 1, maxLength = 128)
    private String fullName;

    /**
     * 触发时间
     */
    @Column(name = "fire_time", nullable = false)
    @SmartFieldAnnotation(description = "触发时间", checkValueRange = true, minLength = 1, maxLength = 128)
    private Long fireTime;

    /**
     * 下一次执行时间
     */
    @Column(name = "next_fire_time", nullable = true)
    @SmartFieldAnnotation(description = "下一次执行时间")
    private Long nextFireTime;

    /**
     * 执行结果描述
     */
    @Column(name = "exec_result", nullable = false, length = 256)
    @SmartFieldAnnotation(description = "执行结果描述", checkValueRange = false, minLength = 1, maxLength = 256)
    private String execResult;

    /**
     * 执行结果状态
     */
    @Column(name = "exec_status", nullable = false, length = 128)
    @SmartFieldAnnotation(description = "执行结果状态")
    private Integer execStatus;


    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFullName() {
        return this.fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    /**
     * fireTime and nextFireTime are stored as raw Long numbers. fire_time is declared non-nullable
     * while next_fire_time may be null, so code that reads the history must handle a missing next
     * fire time but can rely on fireTime being present once the row is saved.
     */
    public Long getFireTime() {
        return fireTime;
    }

    public void setFireTime(Long fireTime) {
        this.fireTime = fireTime;
    }

    public Long getNextFireTime() {
        return nextFireTime;
    }

    public void setNextFireTime(Long nextFireTime) {
        this.nextFireTime = nextFireTime;
    }

    public String getExecResult() {
        return execResult;
    }

    public void setExecResult(String execResult) {
        this.execResult = execResult;
    }

    /**
     * execStatus is an Integer with no default on a non-nullable column, so it must be assigned
     * before the row is saved.
     */
    public Integer getExecStatus() {
        return execStatus;
    }

    public void setExecStatus(Integer execStatus) {
        this.execStatus = execStatus;
    }


}
