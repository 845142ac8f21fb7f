package com.caltadex.web.core.bean;

/**
 * 目录树节点(id/pid/text/iconCls)
 */
public class DirTreeItem {

	/**
	 * All fields start as null and are filled through setters; the node holds no child list, so
	 * the tree exists only through id and pid.
	 */
	private String id;

	private String pid;

	private String path;

	private String url;

	private String text;

	private String iconCls;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getIconCls() {
		return iconCls;
	}

	public void setIconCls(String iconCls) {
		this.iconCls = iconCls;
	}
}
