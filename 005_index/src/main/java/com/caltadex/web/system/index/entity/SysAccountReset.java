/*
 * Maps sys_account_reset, which its description calls the password reset record table. The user
 * name is the primary key, so each user can have at most one reset row at a time, holding the
 * receiving email, the reset key and an expiry.
 */
package com.caltadex.web.system.index.entity;

import com.caltadex.core.annotation.SmartComment;
import com.caltadex.web.core.annotation.SmartFieldAnnotation;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 描述:账户密码重置记录表
  */
@Entity
@Table(name = "sys_account_reset")
@SmartComment("账户密码重置记录表")
public class SysAccountReset implements Serializable {
    
	/**
	 * Fixed serialization version for stored or transferred instances.
	 */
	private static final long serialVersionUID = -8981598771781567204L;
	
	/**
	 * 用户名
	 */
	@Id
	@Column(name = "user_name", length = 30, nullable = false)
	@SmartFieldAnnotation(description = "用户名", checkValueRange = false, minLength = 0, maxLength = 30)
    private String userName;
	
	/**
	 * 接收邮箱
	 */
	@Column(name = "email", length = 200)
	@SmartFieldAnnotation(description = "接收邮箱", checkValueRange = false, minLength = 0, maxLength = 200)
    private String email;
	
	/**
	 * 置重关键字
	 */
	@Column(name = "reset_key", length = 200)
	@SmartFieldAnnotation(description = "置重关键字", checkValueRange = false, minLength = 0, maxLength = 200)
    private String resetKey;
	
	/**
	 * 过期时间
	 */
	@Column(name = "expire_date", length = 19)
	@SmartFieldAnnotation(description = "过期时间", checkValueRange = false, minValue = 0, maxValue = 0)
    private Long expireDate;
	

	/**
	 * Sets the primary key; choose it before persisting, because JPA does not support changing the
	 * id of a managed entity.
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}
	
	public String getUserName() {
		return userName;
	}
	
	public void setResetKey(String resetKey) {
		this.resetKey = resetKey;
	}
	
	public String getResetKey() {
		return resetKey;
	}
	
	/**
	 * Expiry is kept as a raw Long, not a Date, and this class fixes no unit for it, so the code
	 * that writes it and the code that checks it must agree on one.
	 */
	public void setExpireDate(Long expireDate) {
		this.expireDate = expireDate;
	}
	
	public Long getExpireDate() {
		return expireDate;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}
