/*
 * Describes how one database column links to either a data dictionary or a reference table, giving
 * the table, key column, display column and join condition, and can be bound from JSON while
 * ignoring unknown properties. isDict tells the two kinds apart by whether a dictionary name is
 * set.
 */
package com.caltadex.web.core.database;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 存放数据库字段与数据字典、参考表的关系
 * 包括参考表和参考列及显示列
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ColumnRefInfo {
	//字段与表的关系，对应某表上的某字段
	private String columnName;
	private String referenceTable;
	private String referenceColumn;
	private String referenceDisplayColumn;
	// 外键关联时的引用条件
	private String refCondition;

	// 关联的数据字典名称
	private String dictName;


	/**
	 * Reference fields start as empty strings, not null, while dictName stays null, so an object
	 * built this way is not a dictionary.
	 */
	public ColumnRefInfo(){
		this.setReferenceTable("");
		this.setReferenceColumn("");
		this.setReferenceDisplayColumn("");
		this.setRefCondition("");
	}

	/**
	 * Leaves the reference fields null; only the dictionary name is set.
	 */
	public ColumnRefInfo(String dictName){
		this.dictName=dictName;
	}

	public ColumnRefInfo(String referenceTable, String referenceColumn, String referenceDisplayColumn,
			String refCondition) {
		// Runs the no-argument constructor first, then overwrites all four reference fields with
		// the arguments.
		this();
		this.referenceTable = referenceTable;
		this.referenceColumn = referenceColumn;
		this.referenceDisplayColumn = referenceDisplayColumn;
		this.refCondition = refCondition;
	}

	public String getReferenceTable() {
		return referenceTable;
	}
	public void setReferenceTable(String referenceTable) {
		this.referenceTable = referenceTable;
	}
	public String getReferenceColumn() {
		return referenceColumn;
	}
	public void setReferenceColumn(String referenceColumn) {
		this.referenceColumn = referenceColumn;
	}
	public String getReferenceDisplayColumn() {
		return referenceDisplayColumn;
	}
	public void setReferenceDisplayColumn(String referenceDisplayColumn) {
		this.referenceDisplayColumn = referenceDisplayColumn;
	}
	public String getRefCondition() {
		return refCondition;
	}
	public void setRefCondition(String refCondition) {
		this.refCondition = refCondition;
	}

	public String getDictName() {
		return dictName;
	}

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public void setDictName(String dictName) {
		this.dictName=dictName;
	}

	/**
	 * true：是数据字典；false：非数据字典
	 */
	public boolean isDict(){
		// Tests only for null, so an empty dictionary name still counts as a dictionary.
		if(this.dictName==null)
			return false;
		else
			return true;
	}

}
