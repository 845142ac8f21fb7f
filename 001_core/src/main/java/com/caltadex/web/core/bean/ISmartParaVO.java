/*
 * Holds the paging, sorting, column and selection parameters of a list or export request, and
 * accepts page numbers as Integer or String. Helper methods split comma-separated text into typed
 * lists. getColumnList parses the columns JSON into HeaderConfig objects. Subclasses turn the
 * parameters into a QueryFilter and check them in validate.
 */
package com.caltadex.web.core.bean;

import com.caltadex.web.core.Constants;
import com.caltadex.web.core.queryfilter.QueryFilter;
import com.caltadex.web.core.util.DateUtil;
import com.caltadex.web.core.util.JsonUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class ISmartParaVO {

	protected Integer pageSize;
	protected Integer pageIndex;
	protected String method;
	protected String columns;
	protected String sortField;
	protected String sortOrder;
	/**
	 * Raw list; the element type is not checked here.
	 */
	protected List selectedIds;
	
	
	public ISmartParaVO() {

	}

	public Integer getPageSize() {
		return pageSize;
	}

	/**
	 * Only Integer and String are accepted. Null or any other type leaves the current value, and a
	 * non-numeric String throws NumberFormatException.
	 */
	public void setPageSize(Object pageSize) {
		if(pageSize instanceof Integer) {
			this.pageSize = (Integer) pageSize;
		}else if(pageSize instanceof String) {
			this.pageSize = Integer.valueOf( (String) pageSize) ;
		}
	}

	public Integer getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(Object pageIndex) {
		if(pageIndex instanceof Integer) {
			this.pageIndex = (Integer) pageIndex;
		}else if(pageIndex instanceof String) {
			this.pageIndex = Integer.valueOf((String) pageIndex);
		}
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}
	
	
	public String getColumns() {
		return columns;
	}

	/**
	 * Returns null, not an empty list, when columns is unset or empty; otherwise columns must hold
	 * a JSON array of HeaderConfig objects.
	 */
	public List<HeaderConfig> getColumnList() {
		if(this.columns==null || this.columns.isEmpty()){
			return null;
		}else {
			return JsonUtil.getBeanListByJsonArray(columns, HeaderConfig.class);
		}
	}

	

	/**
	 * Blank pieces are skipped but the others are not trimmed, so "1,,2" gives [1, 2] while "1, 2"
	 * makes parseInt throw on " 2".
	 */
	public List<Integer> toIntegerList(String strWithComma) {
		List<Integer> integerList = new ArrayList<Integer>();

		if (strWithComma == null || strWithComma.trim().isEmpty())
			return integerList;

		String[] strStrId = strWithComma.split(",");

		for (String sid : strStrId) {
			if (sid == null || sid.trim().isEmpty()) {
				continue;
			}
			integerList.add(Integer.parseInt(sid));
		}
		return integerList;
	}

	public List<Long> toLongList(String strWithComma) {
		List<Long> integerList = new ArrayList<Long>();

		if (strWithComma == null || strWithComma.trim().isEmpty())
			return integerList;

		String[] strStrId = strWithComma.split(",");

		for (String sid : strStrId) {
			if (sid == null || sid.trim().isEmpty()) {
				continue;
			}
			integerList.add(Long.parseLong(sid));
		}
		return integerList;
	}

	

	/**
	 * Pieces keep their spaces, so "a, b" gives "a" and " b".
	 */
	public List<String> toStringList(String strWithComma) {
		List<String> strList = new ArrayList<String>();

		if (strWithComma == null || strWithComma.trim().isEmpty())
			return strList;

		String[] strStrId = strWithComma.split(",");

		for (String sid : strStrId) {
			if (sid == null || sid.trim().isEmpty()) {
				continue;
			}
			strList.add(sid);
		}
		return strList;
	}

	/**
	 * Each non-blank piece goes to DateUtil.getDate untrimmed.
	 */
	public List<Date> toDateList(String strWithComma) {
		List<Date> strList = new ArrayList<Date>();

		if (strWithComma == null || strWithComma.trim().isEmpty())
			return strList;

		String[] strStrId = strWithComma.split(",");

		for (String sid : strStrId) {
			if (sid == null || sid.trim().isEmpty()) {
				continue;
			}
			strList.add(DateUtil.getDate(sid));
		}
		return strList;
	}

	public String getSortField() {
		return sortField;
	}

	public void setSortField(String sortField) {
		this.sortField = sortField;
	}

	public String getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(String sortOrder) {
		this.sortOrder = sortOrder;
	}
	
	public void setColumns(String columns) {
		this.columns = columns;
	}

	/**
	 * Case-insensitive match on export; a null method gives false.
	 */
	public boolean isExport() {
		return Constants.EXPORT_METHOD_NAME.equalsIgnoreCase(this.method);
	}
	
	
	public List getSelectedIds() {
		return selectedIds;
	}

	public void setSelectedIds(List selectedIds) {
		this.selectedIds = selectedIds;
	}


	/**
	 * Subclasses build the filter for the given table and columns from these parameters.
	 */
	public abstract QueryFilter getQueryFilter(String tableName, String columns) throws Exception;

	public abstract void validate() throws Exception;
	
}
