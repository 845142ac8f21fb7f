/*
 * Maps sys_password_history, a log of password changes. Each row ties a user id to the password
 * before and after a change, the time of the latest update and a validity value. Rows get a
 * sequence-generated id, so one user can have many rows. lastUpdateTime and validateTime are
 * mapped as not nullable and must be set before a row is saved.
 */
package com.caltadex.web.system.index.entity;

import com.caltadex.core.annotation.SmartComment;
import com.caltadex.web.core.annotation.SmartFieldAnnotation;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

/**
 * 描述:密码修改历史记录 <br>
  */
@Entity
@Table(name="sys_password_history")
@SmartComment("密码修改历史记录")
public class SysPasswordHistory implements Serializable {

	/**
	 * Fixed serialization version for stored or transferred instances.
	 */
	private static final long serialVersionUID = -1802711274044231004L;
	
	/**
	 * Generated from sequence SQ_SYS_PASSWORD_HISTORY on first persist, with one value per insert.
	 */
	@Id
	@SequenceGenerator(name="_generated_id",allocationSize=1,initialValue=1,sequenceName="SQ_SYS_PASSWORD_HISTORY")
	@GeneratedValue(strategy = GenerationType.AUTO,generator="_generated_id")
	@Column(name = "id", length = 10, nullable = false)
	@SmartFieldAnnotation(description = "用户编号", checkValueRange = false, minValue = 0, maxValue = 0)
    private Integer id;
	
	/**
	 * Owning user; it is not unique, so a user's history is every row with this id.
	 */
	@Column(name = "user_id", length = 10, nullable = false)
	@SmartFieldAnnotation(description = "用户编号", checkValueRange = false, minValue = 0, maxValue = 0)
    private Integer userId;
	
	/**
	 * Nullable, so a row can be saved with no earlier password recorded.
	 */
	@Column(name = "previous_pwd", length = 255)
	@SmartFieldAnnotation(description = "修改前密码", checkValueRange = false, minLength = 0, maxLength = 255)
    private String previousPwd;
	
	@Column(name = "current_pwd", length = 255)
	@SmartFieldAnnotation(description = "当前密码", checkValueRange = false, minLength = 0, maxLength = 255)
    private String currentPwd;
	
	@Column(name = "last_update_time", length = 19, nullable = false)
	@SmartFieldAnnotation(description = "最新一次更新时间", checkValueRange = false, minDate = "1970-01-01 00:00:00", maxDate = "1970-01-01 00:00:00")
    private Date lastUpdateTime;

    /**
     * Validity kept as a raw Long with no unit fixed in this class; code that compares it against
     * lastUpdateTime must agree with the code that writes it.
     */
    @Column(name="validate_time",length = 19,nullable = false)
    @SmartFieldAnnotation(description = "有效期",checkValueRange = false, minValue = 0, maxValue = 0)
    private Long validateTime;

	/**
	 * No-argument constructor, which JPA needs to create loaded instances; it sets nothing, so
	 * every field starts as null.
	 */
	public SysPasswordHistory() {
		super();
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public Integer getUserId() {
		return userId;
	}

	public void setPreviousPwd(String previousPwd) {
		this.previousPwd = previousPwd;
	}

	public String getPreviousPwd() {
		return previousPwd;
	}

	public void setCurrentPwd(String currentPwd) {
		this.currentPwd = currentPwd;
	}

	public String getCurrentPwd() {
		return currentPwd;
	}

	/**
	 * Stores the caller's Date object without copying it, so later changes to that object show up
	 * here.
	 */
	public void setLastUpdateTime(Date lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	public Date getLastUpdateTime() {
		return lastUpdateTime;
	}
	
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	 public Long getValidateTime() {
		return validateTime;
	}

	public void setValidateTime(Long validateTime) {
		this.validateTime = validateTime;
	}
	
}
