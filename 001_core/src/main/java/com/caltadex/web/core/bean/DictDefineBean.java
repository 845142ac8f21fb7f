/*
 * Plain bean pairing a dictionary name with its list of DictItemBean entries. The constructor and
 * setter store the given list reference as is, so later changes to that list show through
 * getDictItemList.
 */
package com.caltadex.web.core.bean;

import java.util.List;

public class DictDefineBean {

	private String name;

	private List<DictItemBean> dictItemList;

	public DictDefineBean() {

	}

	public DictDefineBean(String name, List<DictItemBean> dictItemList) {
		this.name = name;
		this.dictItemList = dictItemList;
	}

	public List<DictItemBean> getDictItemList() {
		return dictItemList;
	}

	public void setDictItemList(List<DictItemBean> dictItemList) {
		this.dictItemList = dictItemList;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
