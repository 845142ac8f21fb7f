/*
 * Maps one row that links a role to a user, with a generated ID as its primary key. The isDefault
 * column marks the role a user starts with.
 */
package com.caltadex.web.system.index.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

/**
 * 角色与用户连接表
 */
@Entity
@Table(name = "sys_role_user_link")
public class SysRoleUserLink implements Serializable {
	private static final long serialVersionUID = 1846245087453390512L;
	/**
	 * Each insert takes one value from SQ_SYS_ROLE_USER_LINK.
	 */
	@SequenceGenerator(name = "role_user_link_id", allocationSize = 1, initialValue = 1, sequenceName = "SQ_SYS_ROLE_USER_LINK")
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO, generator = "role_user_link_id")
	@Column(name = "id", unique = true, nullable = false)
	private Integer id;

	// 角色ID
	@Column(name = "role_id")
	private Integer roleId;

	// 用户ID
	@Column(name = "user_id")
	private Integer userId;

	// 1 为用户的默认角色
	@Column(name = "is_default")
	private Integer isDefault = 0;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getRoleId() {
		return roleId;
	}

	public void setRoleId(Integer roleId) {
		this.roleId = roleId;
	}

	public Integer getUserId() {
		return userId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	/**
	 * New links start with isDefault at 0, which means not the default. SysRole has a transient
	 * defaultStatus with the same meaning for 1. Nothing in this class limits a user to one
	 * default link.
	 */
	public Integer getIsDefault() {
		return isDefault;
	}

	public void setIsDefault(Integer isDefault) {
		this.isDefault = isDefault;
	}
}
