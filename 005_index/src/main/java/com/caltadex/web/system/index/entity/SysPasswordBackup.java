/*
 * Maps sys_password_backup, one row per user holding a backup copy of that user's password value.
 * The key is the user id itself with no generated value, so userId must be set before persisting.
 */
package com.caltadex.web.system.index.entity;

import com.caltadex.web.core.annotation.SmartFieldAnnotation;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "sys_password_backup")
public class SysPasswordBackup implements Serializable{
	
	private static final long serialVersionUID = 5558001492096636840L;
	
	/**
	 * Primary key assigned by the caller, not by a sequence, which limits each user to one backup
	 * row.
	 */
	@Column(name = "user_id", length = 11, unique = true, nullable = false)
	@Id
	@SmartFieldAnnotation(checkValueRange = false, description = "用户的ID")
	private Integer userId;
	
	/**
	 * User name, limited to 30 characters by the column mapping.
	 */
	@Column(name = "user_name", length = 30)
	@SmartFieldAnnotation(checkValueRange = false, description = "用户名", minLength = 0, maxLength = 255)
	private String userName;
	
	/**
	 * The backed-up password value, stored exactly as passed to the setter, in a column of 80
	 * characters that is mapped as not nullable.
	 */
	@Column(name = "user_pwd", length = 80, nullable = false)
	@SmartFieldAnnotation(checkValueRange = false, description = "用户密码备份", minLength = 0, maxLength = 255)
	private String userPwd;

	public Integer getUserId() {
		return userId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserPwd() {
		return userPwd;
	}

	public void setUserPwd(String userPwd) {
		this.userPwd = userPwd;
	}

}
