/*
 * Maps one row that links a workflow key to a role, with a generated ID as its primary key. The
 * mapping declares no unique constraint over bpmKey and roleId together.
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
 * 角色与流程连接表
 */
@Entity
@Table(name = "sys_role_bpm_link")
public class SysRoleBpmLink implements Serializable {
	private static final long serialVersionUID = 2287913657630414281L;
	/**
	 * Each insert takes one value from SQ_SYS_ROLE_BPM_LINK.
	 */
	@SequenceGenerator(name = "role_bpm_link_id", allocationSize = 1, initialValue = 1, sequenceName = "SQ_SYS_ROLE_BPM_LINK")
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO, generator = "role_bpm_link_id")
	@Column(name = "id", unique = true, nullable = false)
	private Integer id;

	// 流程标识
	@Column(name = "bpm_key", length = 100)
	private String bpmKey;

	// 角色ID
	@Column(name = "role_id")
	private Integer roleId;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getBpmKey() {
		return bpmKey;
	}

	public void setBpmKey(String bpmKey) {
		this.bpmKey = bpmKey;
	}

	public Integer getRoleId() {
		return roleId;
	}

	public void setRoleId(Integer roleId) {
		this.roleId = roleId;
	}
}
