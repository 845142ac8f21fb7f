/*
 * Maps one row of the sys_user_locked table, which records login failures per user: the failure
 * count, the time of the last failure, a lock flag and the time the lock was set. The id comes
 * from the SQ_SYS_USER_LOCKED sequence with allocation size 1. Apart from isLocked, every method
 * is a plain getter or setter.
 */
package com.caltadex.web.system.index.entity;

import com.caltadex.core.annotation.SmartComment;
import com.caltadex.web.core.annotation.SmartFieldAnnotation;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

/**
 * 用户登录失败锁定记录实体类
 *
 */
@Entity
@Table(name="sys_user_locked")
@SmartComment("用户登录失败锁定记录表")
public class SysUserLocked {

	/**
	 * 主键ID 自增
	 */
	@Id
    @SequenceGenerator(name="_generated_id",allocationSize=1,initialValue=1,sequenceName="SQ_SYS_USER_LOCKED")
    @GeneratedValue(strategy=GenerationType.AUTO, generator="_generated_id")
	@Column(name="id",length=10,nullable = false)
	@SmartFieldAnnotation(description="id", checkValueRange=false,minValue=0,maxValue=0)
	private Integer id;
	
	/**
	 * Declared unique, so each user id can appear in at most one locked record.
	 */
	@Column(name="user_id",length=10, unique=true)
	@SmartFieldAnnotation(description="user_name", checkValueRange=false,minLength=0,maxLength=255)
	private Integer userId;

	@Column(name="error_time", length=19)
	@SmartFieldAnnotation(description="error_time", checkValueRange=false,minValue=0,maxValue=0)
	private Long errorTime;
	
	@Column(name="error_count", length=10)
	@SmartFieldAnnotation(description="error_count", checkValueRange=false,minValue=0,maxValue=0)
	private Integer errorCount;

	/**
	 * Kept as an Integer flag rather than a boolean; isLocked treats only the value 1 as locked.
	 */
	@Column(name="locked", length=10)
	@SmartFieldAnnotation(description="locked", checkValueRange=false,minValue=0,maxValue=0)
	private Integer locked;
	
	@Column(name="locked_time", length=19)
	@SmartFieldAnnotation(description="locked_time", checkValueRange=false,minValue=0,maxValue=0)
	private Long lockedTime;

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getId() {
		return id;
	}

	public Integer getUserId() {
		return userId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public void setErrorTime(Long errorTime){
	    this.errorTime = errorTime;
	}
	
	public Long getErrorTime(){
	     return this.errorTime;
	}
	
	public void setErrorCount(Integer errorCount){
	    this.errorCount = errorCount;
	}
	
	public Integer getErrorCount(){
	     return this.errorCount;
	}
	
	public void setLocked(Integer locked){
	    this.locked = locked;
	}
	
	/**
	 * Compares by value with Integer 1, so null, 0 or any other number yields false instead of
	 * throwing.
	 */
	public boolean isLocked() {
		return (new Integer(1)).equals(locked);
	}
	
	public Integer getLocked(){
	     return this.locked;
	}

	public void setLockedTime(Long lockedTime){
	    this.lockedTime = lockedTime;
	}
	
	public Long getLockedTime(){
	     return this.lockedTime;
	}
}
