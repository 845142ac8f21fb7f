package com.caltadex.web.core.bean;

/**
 * 字典项(sys_dict_item)的传输对象
 */
public class DictItemBean {

	private Integer id;

	private Integer value;

	private String code;

	private String displayValue;

	/**
	 * All fields are set only here; the bean has no setters, so an instance never changes after
	 * construction.
	 */
	public DictItemBean(Integer id, Integer value, String code, String displayValue) {
		this.id = id;
		this.value = value;
		this.code = code;
		this.displayValue = displayValue;
	}

	public Integer getId() {
		return id;
	}

	public Integer getValue() {
		return value;
	}

	public String getCode() {
		return code;
	}

	public String getDisplayValue() {
		return displayValue;
	}
}
