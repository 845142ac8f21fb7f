/*
 * Holds one sheet: its index, its name, an ordered list of column names and its rows as
 * LinkedHashMaps, which keep insertion order. Rows and columns are stored as plain lists that
 * callers can also reach through the getters.
 */
package com.caltadex.web.core.office;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 表格工作簿MODEL
 * 
 */
public class SheetModel {

	private int sheetIndex = 0; // 工作簿索引号,从0开始
	private String sheetName; // 工作簿名称
	private List<LinkedHashMap<String, Object>> recordList = new ArrayList<LinkedHashMap<String, Object>>(); // 每行排序的数据
	/**
	 * Only addNewColumn uppercases names; lists passed to constructors or setColumnNames are
	 * stored by reference as given.
	 */
	private List<String> columnNames = new ArrayList<String>(); // 列名--大写

	public SheetModel() {

	}

	public SheetModel(int sheetIndex) {
		super();
		this.sheetIndex = sheetIndex;
	}

	public SheetModel(int sheetIndex, String sheetName) {
		super();
		this.sheetIndex = sheetIndex;
		this.sheetName = sheetName;
	}

	public SheetModel(int sheetIndex, String sheetName, List<String> columnNames) {
		super();
		this.sheetIndex = sheetIndex;
		this.sheetName = sheetName;
		// The caller's list is kept, so a later addNewColumn also changes that list.
		this.columnNames = columnNames;
	}

	public SheetModel(int sheetIndex, String sheetName, List<LinkedHashMap<String, Object>> recordList, List<String> columnNames) {
		super();
		this.sheetIndex = sheetIndex;
		this.sheetName = sheetName;
		this.recordList = recordList;
		this.columnNames = columnNames;
	}

	public int getSheetIndex() {
		return sheetIndex;
	}

	public void setSheetIndex(int sheetIndex) {
		this.sheetIndex = sheetIndex;
	}

	public String getSheetName() {
		return sheetName;
	}

	public void setSheetName(String sheetName) {
		this.sheetName = sheetName;
	}

	/**
	 * Counts records, not the columnNames list, so it can differ from getTotalColumns.
	 */
	public long getTotalRows() {
		return recordList.size();
	}

	public long getTotalColumns() {
		return columnNames.size();
	}

	/**
	 * Builds a new list holding the same row maps, so adding to it does not change this sheet but
	 * editing a row does. Returns null only after setRecordList(null).
	 */
	public List<Map<String, Object>> getRecordList() {
		if (null == recordList) {
			return null;
		}
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (LinkedHashMap<String, Object> m : recordList) {
			list.add(m);
		}
		return list;
	}

	/**
	 * Returns the stored list itself; changes through it affect this sheet.
	 */
	public List<LinkedHashMap<String, Object>> getSortedRecordList() {
		return recordList;
	}

	public void setRecordList(List<LinkedHashMap<String, Object>> recordList) {
		this.recordList = recordList;
	}

	public List<String> getColumnNames() {
		return columnNames;
	}

	public void setColumnNames(List<String> columnNames) {
		this.columnNames = columnNames;
	}

	public void addNewColumn(String columnName) {
		// A null name makes toUpperCase throw NullPointerException.
		this.columnNames.add(columnName.toUpperCase());
	}

	public void addRecordToList(LinkedHashMap<String, Object> record) {

		this.recordList.add(record);

	}
}
