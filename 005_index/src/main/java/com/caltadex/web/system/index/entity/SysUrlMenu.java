/*
 * Maps one row of sys_url_menu, a tree of menu entries linked through pid, with a transient child
 * list that callers build. Two constant groups name the values used for show_on_navi and type.
 * Several columns start with default values, so a new entry is enabled, placed at order 0, shown
 * in the navigation menu, and has empty resource strings.
 */
package com.caltadex.web.system.index.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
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
 * 系统菜单表, url 不以"/"开头, 如 jsp/sales/list.jsp
 */
@Entity
@Table(name = "sys_url_menu")
@JsonIgnoreProperties(ignoreUnknown = true)
public class SysUrlMenu implements Serializable {
	private static final long serialVersionUID = 4470188251947530931L;

	/** 菜单显示位置(show_on_navi) */
	public interface MenuPos {
		/**
		 * The constants are boxed Integers, and == on Integer compares references; equals compares
		 * values.
		 */
		Integer DISPLAY_NONE = 0;
		Integer DISPLAY_NAVI_MENU = 1;
		Integer DISPLAY_RIGHT_MENU = 2;
	}

	/** 菜单类型 */
	public interface MenuType {
		/**
		 * The type column is meant to hold one of these two values, though nothing in the class
		 * enforces it.
		 */
		Integer MENU_FOLDER = 0;
		Integer FILE_URL = 1;
	}

	/**
	 * Each insert takes one value from SQ_SYS_URL_MENU.
	 */
	@SequenceGenerator(name = "url_menu_id", allocationSize = 1, initialValue = 1, sequenceName = "SQ_SYS_URL_MENU")
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO, generator = "url_menu_id")
	@Column(name = "id", unique = true, nullable = false)
	@SmartFieldAnnotation(description = "菜单ID")
	private Integer id;

	/**
	 * Unlike SysOrganization, pid has no default value, so a new menu starts with it null.
	 */
	@Column(name = "pid")
	@SmartFieldAnnotation(description = "上级菜单ID")
	private Integer pid;

	@Column(name = "name", length = 100)
	@SmartFieldAnnotation(description = "菜单名称")
	private String name;

	/**
	 * Nothing in this class checks the url format or strips a leading slash.
	 */
	@Column(name = "url", length = 255)
	@SmartFieldAnnotation(description = "链接")
	private String url;

	@Column(name = "orderno")
	@SmartFieldAnnotation(description = "排序号")
	private Integer orderno = 0;

	/**
	 * New menus default to DISPLAY_NAVI_MENU, which is 1.
	 */
	@Column(name = "show_on_navi")
	@SmartFieldAnnotation(description = "显示位置")
	private Integer showOnNavi = MenuPos.DISPLAY_NAVI_MENU;

	@Column(name = "type")
	@SmartFieldAnnotation(description = "菜单类型")
	private Integer type;

	@Column(name = "id_code", length = 100)
	@SmartFieldAnnotation(description = "标识码")
	private String idCode;

	/**
	 * linkRss and excludeRss default to an empty string rather than null, but a setter call with
	 * null still stores null.
	 */
	@Column(name = "link_rss", length = 255)
	@SmartFieldAnnotation(description = "关联资源")
	private String linkRss = "";

	@Column(name = "exclude_rss", length = 255)
	@SmartFieldAnnotation(description = "排除资源")
	private String excludeRss = "";

	@Column(name = "company_id")
	@SmartFieldAnnotation(description = "所属企业")
	private Integer companyId;

	/**
	 * New menus start enabled, with disabled set to 0.
	 */
	@Column(name = "disabled")
	@SmartFieldAnnotation(description = "是否禁用")
	private Integer disabled = 0;

	/**
	 * Transient, so the child list is never loaded from the table; it stays null until a caller
	 * sets it.
	 */
	@Transient
	private List<SysUrlMenu> children;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getPid() {
		return pid;
	}

	public void setPid(Integer pid) {
		this.pid = pid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Integer getOrderno() {
		return orderno;
	}

	public void setOrderno(Integer orderno) {
		this.orderno = orderno;
	}

	public Integer getShowOnNavi() {
		return showOnNavi;
	}

	public void setShowOnNavi(Integer showOnNavi) {
		this.showOnNavi = showOnNavi;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public String getIdCode() {
		return idCode;
	}

	public void setIdCode(String idCode) {
		this.idCode = idCode;
	}

	public String getLinkRss() {
		return linkRss;
	}

	public void setLinkRss(String linkRss) {
		this.linkRss = linkRss;
	}

	public String getExcludeRss() {
		return excludeRss;
	}

	public void setExcludeRss(String excludeRss) {
		this.excludeRss = excludeRss;
	}

	public Integer getCompanyId() {
		return companyId;
	}

	public void setCompanyId(Integer companyId) {
		this.companyId = companyId;
	}

	public Integer getDisabled() {
		return disabled;
	}

	public void setDisabled(Integer disabled) {
		this.disabled = disabled;
	}

	public List<SysUrlMenu> getChildren() {
		return children;
	}

	public void setChildren(List<SysUrlMenu> children) {
		this.children = children;
	}
}
