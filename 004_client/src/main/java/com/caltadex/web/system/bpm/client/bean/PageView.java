/*
 * Read-only page of results: index, size, total count and the page data, set once through the
 * constructor since there are no setters.
 */
package com.caltadex.web.system.bpm.client.bean;

import java.util.List;
import java.util.Map;

public class PageView {
	// 分页对象字段
	private Integer pageIndex;
	private Integer pageSize;
	private Object data;
	private Integer total;

	public PageView() {
		super();
	}

	public PageView(Integer pageIndex, Integer pageSize, Object data, Integer total) {
		super();
		this.pageIndex = pageIndex;
		this.pageSize = pageSize;
		this.data = data;
		this.total = total;
	}

	public Integer getPageIndex() {
		return pageIndex;
	}

	public Integer getPageSize() {
		return pageSize;
	}

	public Object getData() {
		return data;
	}

	/**
	 * The cast is unchecked: data that is not a List throws ClassCastException here, while wrong
	 * element types fail only when elements are used.
	 */
	public List<Map<String, Object>> getList() {
		if (data == null) {
			return null;
		}
		return (List<Map<String, Object>>) data;
	}

	public Integer getTotal() {
		return total;
	}

}
