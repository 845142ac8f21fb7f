/* Stand-in for the framework com.caltadex.core (not in the tree): one page of rows and the total. */
package com.caltadex.core.dao.page;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PagingBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private Integer pageSize;
	private Integer pageIndex;
	private int totalItems;
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();

	public PagingBean(Integer pageSize, Integer pageIndex) {
		this.pageSize = pageSize;
		this.pageIndex = pageIndex;
	}

	/** No paging: every row on one page. */
	public PagingBean(Integer pageIndex) {
		this(-1, pageIndex);
	}

	public Integer getPageSize() {
		return pageSize;
	}

	public Integer getPageIndex() {
		return pageIndex;
	}

	public List<Map<String, Object>> getData() {
		return data;
	}

	public void setData(List<Map<String, Object>> data) {
		this.data = data;
	}

	public int getTotalItems() {
		return totalItems;
	}

	public void setTotalItems(int totalItems) {
		this.totalItems = totalItems;
	}
}
