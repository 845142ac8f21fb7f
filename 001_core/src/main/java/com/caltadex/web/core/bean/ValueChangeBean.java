package com.caltadex.web.core.bean;

/**
 * 实体一个属性在两个版本间的值变化
 */
public class ValueChangeBean {

	private String columnName;

	/**
	 * This is an Integer, not a boolean, so it stays null until set. oldValue and newValue are
	 * likewise null until set.
	 */
	private Integer isChanged;

	private Object oldValue;

	private Object newValue;

	public ValueChangeBean(String columnName) {
		this.columnName = columnName;
	}

	public String getColumnName() {
		return columnName;
	}

	public Integer getIsChanged() {
		return isChanged;
	}

	public void setIsChanged(Integer isChanged) {
		this.isChanged = isChanged;
	}

	public Object getOldValue() {
		return oldValue;
	}

	public void setOldValue(Object oldValue) {
		this.oldValue = oldValue;
	}

	public Object getNewValue() {
		return newValue;
	}

	public void setNewValue(Object newValue) {
		this.newValue = newValue;
	}
}
