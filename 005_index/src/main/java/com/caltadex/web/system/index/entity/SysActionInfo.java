/*
 * Maps sys_action_info, the system function table, where each entry has a URL, a display name, an
 * icon and icon colour, and tenant and app ids. Entries form a tree that links each child to its
 * parent by URL through parentUrl rather than by id. The children list is not persisted, so code
 * that wants a tree must query the flat rows and attach each entry to its parent's list itself.
 */
package com.caltadex.web.system.index.entity;

import com.caltadex.core.annotation.SmartComment;
import com.caltadex.web.core.annotation.SmartFieldAnnotation;

import java.io.Serializable;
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
 * 描述:系统功能定义表
  */
@Entity
@Table(name = "sys_action_info")
@SmartComment("系统功能定义表")
public class SysActionInfo implements Serializable {
	/**
	 * Fixed serialization version; children is included in Java serialization even though JPA
	 * ignores it.
	 */
	private static final long serialVersionUID = -1709626010431408929L;

	/**
	 * Generated from sequence SQ_SYS_ACTION_INFO on first persist, one value per insert, and null
	 * before that.
	 */
	@Id
	@SequenceGenerator(name = "_generated_id", allocationSize = 1, initialValue = 1, sequenceName = "SQ_SYS_ACTION_INFO")
	@GeneratedValue(strategy = GenerationType.AUTO, generator = "_generated_id")
	@Column(name = "id", length = 10, nullable = false)
	@SmartFieldAnnotation(description = "id", checkValueRange = false, minValue = 0, maxValue = 0)
	private Integer id;

	/**
	 * url
	 */
	@Column(name = "url", length = 255)
	@SmartFieldAnnotation(description = "url", checkValueRange = false, minLength = 0, maxLength = 255)
	private String url;

	/**
	 * name
	 */
	@Column(name = "name", length = 255)
	@SmartFieldAnnotation(description = "name", checkValueRange = false, minLength = 0, maxLength = 255)
	private String name;

	/**
	 * icon
	 */
	@Column(name = "icon", length = 32)
	@SmartFieldAnnotation(description = "icon", checkValueRange = false, minLength = 0, maxLength = 32)
	private String icon;

	/**
	 * icon_color
	 */
	@Column(name = "icon_color", length = 32)
	@SmartFieldAnnotation(description = "icon_color", checkValueRange = false, minLength = 0, maxLength = 32)
	private String iconColor;

	/**
	 * company_id
	 */
	@Column(name = "company_id", length = 10)
	@SmartFieldAnnotation(description = "company_id", checkValueRange = false, minValue = 0, maxValue = 0)
	private Integer companyId;

	/**
	 * app_id
	 */
	@Column(name = "app_id", length = 10)
	@SmartFieldAnnotation(description = "app_id", checkValueRange = false, minValue = 0, maxValue = 0)
	private Integer appId;

	/**
	 * Parent link given by the parent's url value. If an entry's url changes, any entry pointing
	 * at it through this column loses its parent unless that column is changed too.
	 */
	@Column(name = "parent_url", length = 255)
	@SmartFieldAnnotation(description = "parent_url", checkValueRange = false, minLength = 0, maxLength = 0)
	private String parentUrl;

	/**
	 * Transient, so JPA neither loads nor saves it; the field is null on every loaded entry until
	 * setChildren is called.
	 */
	@Transient
	private List<SysActionInfo> children;

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getId() {
		return this.id;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return this.url;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return this.name;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getIcon() {
		return this.icon;
	}

	public void setIconColor(String iconColor) {
		this.iconColor = iconColor;
	}

	public String getIconColor() {
		return this.iconColor;
	}

	/**
	 * companyId and appId are mapped without a not-null constraint, unlike id.
	 */
	public void setCompanyId(Integer companyId) {
		this.companyId = companyId;
	}

	public Integer getCompanyId() {
		return this.companyId;
	}

	public void setAppId(Integer appId) {
		this.appId = appId;
	}

	public Integer getAppId() {
		return this.appId;
	}

	public String getParentUrl() {
		return parentUrl;
	}

	public void setParentUrl(String parentUrl) {
		this.parentUrl = parentUrl;
	}

	/**
	 * Returns the stored list itself, not a copy, so a caller that adds to it changes this entry's
	 * tree.
	 */
	public List<SysActionInfo> getChildren() {
		return children;
	}

	public void setChildren(List<SysActionInfo> children) {
		this.children = children;
	}

}
