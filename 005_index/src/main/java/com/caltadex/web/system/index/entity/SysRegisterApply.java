/*
 * Maps one row of the register approval table, holding the time of the request, its approval
 * status and the applicant's details as a single string of up to 1000 characters.
 */
package com.caltadex.web.system.index.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 用户注册审批表, id 即注册用户的ID
 */
@Entity
@Table(name = "sys_register_apply")
public class SysRegisterApply implements Serializable {
	private static final long serialVersionUID = -5527107414964436528L;
	/**
	 * No generator is declared, so the caller must set the ID to the registered user's ID before
	 * saving.
	 */
	@Id
	@Column(name = "id", unique = true, nullable = false)
	private Integer id;

	@Column(name = "create_time")
	private Date createTime;

	// 0 待审批, 1 已审批
	@Column(name = "status")
	private Integer status;

	/**
	 * The applicant's details are stored as one string, and nothing in this class parses or checks
	 * it.
	 */
	@Column(name = "user_info", length = 1000)
	private String userInfo;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public String getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(String userInfo) {
		this.userInfo = userInfo;
	}
}
