/*
 * Maps one row that links a role to a menu, with a generated ID as its primary key. A constructor
 * taking a role and a menu builds an unsaved link in one step.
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
 * 角色与菜单连接表
 */
@Entity
@Table(name = "sys_role_menu_link")
public class SysRoleMenuLink implements Serializable {
	private static final long serialVersionUID = -3307517805939853412L;
	@SequenceGenerator(name = "role_menu_link_id", allocationSize = 1, initialValue = 1, sequenceName = "SQ_SYS_ROLE_MENU_LINK")
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO, generator = "role_menu_link_id")
	@Column(name = "id", length = 10, nullable = false)
	private Integer id;
	@Column(name = "role_id", length = 10)
	private Integer roleId;
	@Column(name = "menu_id", length = 10)
	private Integer menuId;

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

	public Integer getMenuId() {
		return menuId;
	}

	public void setMenuId(Integer menuId) {
		this.menuId = menuId;
	}

	/**
	 * JPA needs a constructor with no arguments to build instances when it loads rows.
	 */
	public SysRoleMenuLink() {
	}

	/**
	 * The ID stays null here, so a generated ID is assigned when the link is saved.
	 */
	public SysRoleMenuLink(Integer roleId, Integer menuId) {
		this.roleId = roleId;
		this.menuId = menuId;
	}
}
