/*
 * Holds a user as the workflow engine sees it, as plain get/set properties with no logic or
 * checks.
 */
package com.caltadex.web.system.bpm.client.bean;

/**
 * 流程引擎所见的用户
 */
public class BasicBpmUser {

	/** 用户ID */
	private String id;
	/** 姓名 */
	private String name;
	private String email;
	private String phone;
	/** 所属组 */
	private String groupId;
	/** 角色 */
	private String roleIds;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	/**
	 * Role IDs are held in one String rather than a list, so how several roles are encoded is left
	 * to the code that fills it.
	 */
	public String getRoleIds() {
		return roleIds;
	}

	public void setRoleIds(String roleIds) {
		this.roleIds = roleIds;
	}
}
