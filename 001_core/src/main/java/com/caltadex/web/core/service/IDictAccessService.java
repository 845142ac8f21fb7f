package com.caltadex.web.core.service;

import com.caltadex.web.core.bean.DictDefineBean;
import com.caltadex.web.core.database.ColumnRefInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface IDictAccessService {

	/**
	 * Interface fields are implicitly public static final, so this one HashMap is shared by every
	 * implementation. HashMap itself does no synchronization.
	 */
	public static final Map<String, ColumnRefInfo> tableColumnRefInfoMap = new HashMap<>();

	/**
	 * 返回所有匹配的字典定义信息
	 * @param dictNames 字典的名称，例如: country
	 * @return 匹配的字典定义信息
	 */
	public List<DictDefineBean> getDictDefinitions(String[] dictNames);

	/**
	 * 在Session检索时使用该方法，返回当前字段相关参照目标表及显示与检索字段等信息
	 * @param tableName 表名
	 * @param columnNames 列名列表
	 */
	public List<ColumnRefInfo> getColumnRefList(String tableName, String[] columnNames);

}
