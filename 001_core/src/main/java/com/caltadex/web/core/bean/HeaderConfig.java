package com.caltadex.web.core.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 导出/导入表格的一列: columnName 为行数据(Map)的键, columnDescription 为表头文字
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class HeaderConfig {

	private String columnName;

	private String columnDescription;

	/**
	 * Jackson needs this no-argument constructor to build the bean from JSON. Unknown properties
	 * are ignored by the class annotation.
	 */
	public HeaderConfig() {

	}

	public HeaderConfig(String columnName, String columnDescription) {
		this.columnName = columnName;
		this.columnDescription = columnDescription;
	}

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public String getColumnDescription() {
		return columnDescription;
	}

	public void setColumnDescription(String columnDescription) {
		this.columnDescription = columnDescription;
	}

	/**
	 * 列名不为空才是有效的列
	 */
	public boolean isValid() {
		// A null or empty columnName is invalid. createExcelByMapList drops such columns, so the
		// later ones move left.
		return columnName != null && !columnName.isEmpty();
	}
}
