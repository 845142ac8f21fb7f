/*
 * Maps one row of sys_role. Besides the stored columns, it carries two values that are not
 * persisted: defaultStatus and a list of mutually exclusive role IDs. The getter and setter for
 * that list keep it non-null. isSysRoleType tells built-in roles apart by their code prefix.
 */
package com.caltadex.web.system.index.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.caltadex.web.core.annotation.SmartFieldAnnotation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * 系统角色表
 */
@Entity
@Table(name = "sys_role")
@JsonIgnoreProperties(ignoreUnknown = true)
public class SysRole implements Serializable {
	private static final long serialVersionUID = -2618843265270411735L;

	/**
	 * 角色关联对象的类型
	 */
	public enum RoleRelateType {
		/**
		 * The order of these constants fixes their ordinal values, so reordering them changes
		 * ordinal() for any code that uses it.
		 */
		ROLE_AND_USER, ROLE_AND_ORG, ROLE_AND_MENU
	}

	/**
	 * Each insert takes one value from SQ_SYS_ROLE, starting at 1.
	 */
	@SequenceGenerator(name = "role_id", allocationSize = 1, initialValue = 1, sequenceName = "SQ_SYS_ROLE")
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO, generator = "role_id")
	@Column(name = "id", unique = true, nullable = false)
	@SmartFieldAnnotation(description = "角色ID")
	private Integer id;

	@Column(name = "name", length = 100)
	@SmartFieldAnnotation(description = "角色名称")
	private String name;

	@Column(name = "role_code", length = 100)
	@SmartFieldAnnotation(description = "角色编码")
	private String roleCode;

	@Column(name = "description", length = 255)
	@SmartFieldAnnotation(description = "描述")
	private String description;

	/**
	 * disabled is a plain Integer flag, and this class places no limit on its values.
	 */
	@Column(name = "disabled")
	@SmartFieldAnnotation(description = "是否禁用")
	private Integer disabled;

	@Column(name = "company_id")
	@SmartFieldAnnotation(description = "所属企业")
	private Integer companyId;

	/** 角色分组ID, -1为默认分组 */
	@Column(name = "role_group_id")
	@SmartFieldAnnotation(description = "角色分组")
	private Integer roleGroupId;

	/** 1 为用户的默认角色 */
	@Transient
	private Integer defaultStatus;

	/**
	 * The list starts out empty, and with the setter turning null into an empty list, the getter
	 * returns null only if the field is set some other way, for example by reflection.
	 */
	@Transient
	private List<Integer> mutexRoleIdList = new ArrayList<Integer>();

	/**
	 * JPA needs a constructor with no arguments to build instances when it loads rows.
	 */
	public SysRole() {
	}

	/**
	 * Sets only the role code, leaving the ID and every other column null; this is handy when only
	 * isSysRoleType is needed.
	 */
	public SysRole(String roleCode) {
		this.roleCode = roleCode;
	}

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

	public String getRoleCode() {
		return roleCode;
	}

	public void setRoleCode(String roleCode) {
		this.roleCode = roleCode;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Integer getDisabled() {
		return disabled;
	}

	public void setDisabled(Integer disabled) {
		this.disabled = disabled;
	}

	public Integer getCompanyId() {
		return companyId;
	}

	public void setCompanyId(Integer companyId) {
		this.companyId = companyId;
	}

	public Integer getRoleGroupId() {
		return roleGroupId;
	}

	public void setRoleGroupId(Integer roleGroupId) {
		this.roleGroupId = roleGroupId;
	}

	public Integer getDefaultStatus() {
		return defaultStatus;
	}

	public void setDefaultStatus(Integer defaultStatus) {
		this.defaultStatus = defaultStatus;
	}

	/**
	 * The getter returns the live list, so callers who add to it or remove from it change this
	 * role's list directly.
	 */
	public List<Integer> getMutexRoleIdList() {
		return mutexRoleIdList;
	}

	/**
	 * A null list is kept as an empty one: callers remove from it and test isEmpty().
	 */
	public void setMutexRoleIdList(List<Integer> mutexRoleIdList) {
		// A list that is not null is stored by reference rather than copied.
		this.mutexRoleIdList = mutexRoleIdList == null ? new ArrayList<Integer>() : mutexRoleIdList;
	}

	/**
	 * 编码以 SYS_ROLE_ 开头的系统内置角色
	 */
	public boolean isSysRoleType() {
		// The test is case-sensitive and safe for null: "SYS_ROLE_ADMIN" gives true, while
		// "sys_role_admin" and null give false.
		return roleCode != null && roleCode.startsWith("SYS_ROLE_");
	}
}
