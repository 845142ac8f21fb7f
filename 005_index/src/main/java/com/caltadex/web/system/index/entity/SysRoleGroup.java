/*
 * Maps one row of the role group table, which holds just a generated ID and a name; roles refer to
 * a group through SysRole.roleGroupId.
 */
package com.caltadex.web.system.index.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.caltadex.web.core.annotation.SmartFieldAnnotation;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

/**
 * 系统角色分组表
 */
@Entity
@Table(name = "sys_role_group")
@JsonIgnoreProperties(ignoreUnknown = true)
public class SysRoleGroup implements Serializable {
	private static final long serialVersionUID = 6029466532906170414L;
	/**
	 * The sequence starts at 1, so the IDs it generates never reach the -1 that SysRole uses for
	 * the default group.
	 */
	@SequenceGenerator(name = "role_group_id", allocationSize = 1, initialValue = 1, sequenceName = "SQ_SYS_ROLE_GROUP")
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO, generator = "role_group_id")
	@Column(name = "id", unique = true, nullable = false)
	@SmartFieldAnnotation(description = "角色分组ID")
	private Integer id;

	@Column(name = "name", length = 100)
	@SmartFieldAnnotation(description = "角色分组名称")
	private String name;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
