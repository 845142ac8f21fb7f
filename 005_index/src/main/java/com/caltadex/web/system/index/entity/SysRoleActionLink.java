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
 * 角色与功能连接表
  *
 */
@Entity
@Table(name="sys_role_action_link")
public class SysRoleActionLink implements Serializable {
	/**
	 * Keep this UID fixed while serialized instances must stay readable.
	 */
	private static final long serialVersionUID = 8705579722688911218L;
    /**
     * The generator name is spelled "role_menu_aciton_id" and must match the generator attribute
     * below exactly, or id generation fails.
     */
    @SequenceGenerator(name="role_menu_aciton_id",allocationSize=1,initialValue=1,sequenceName="SQ_SYS_ROLE_ACTION_LINK")
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO,generator="role_menu_aciton_id")
	@Column(name = "id", length = 10, nullable=false)
	private Integer id;
	@Column(name = "role_id", length = 10)
	private Integer roleId;
	@Column(name="action_id",length=10)
    private Integer actionId;
	/**
	 * actionUrl is stored alongside actionId, so it can drift out of step if the action's url
	 * later changes in sys_action_info.
	 */
	@Column(name = "action_url", length = 256)
	private String actionUrl;
	
	/**
	 * @return the id
	 */
	public Integer getId() {
		return id;
	}
	/**
	 * @param id the id to set
	 */
	public void setId(Integer id) {
		this.id = id;
	}
	/**
	 * @return the roleId
	 */
	public Integer getRoleId() {
		return roleId;
	}
	/**
	 * @param roleId the roleId to set
	 */
	public void setRoleId(Integer roleId) {
		this.roleId = roleId;
	}
	/**
	 * @return the actionUrl
	 */
	public String getActionUrl() {
		return actionUrl;
	}
	/**
	 * @param actionUrl the actionUrl to set
	 */
	public void setActionUrl(String actionUrl) {
		this.actionUrl = actionUrl;
	}
	/**
	 * @return the actionId
	 */
	public Integer getActionId() {
		return actionId;
	}
	/**
	 * @param actionId the actionId to set
	 */
	public void setActionId(Integer actionId) {
		this.actionId = actionId;
	}
	/**
	 * JPA needs this no-argument constructor to create instances when loading rows.
	 */
	public SysRoleActionLink(){}
	/**
	 * Leaves id null so the sequence assigns it when the entity is persisted.
	 */
	public SysRoleActionLink(Integer roleId,Integer actionId,String actionUrl){
	    this.roleId=roleId;
	    this.actionId=actionId;
	    this.actionUrl=actionUrl;
	}
}
