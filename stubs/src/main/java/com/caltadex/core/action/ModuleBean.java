/* Stand-in for the framework com.caltadex.core (not in the tree): a module for the API document. */
package com.caltadex.core.action;

import java.util.List;

public class ModuleBean {
	private String name;
	private String description;
	private List<SubModuleBean> subModuleBeanList;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public List<SubModuleBean> getSubModuleBeanList() {
		return subModuleBeanList;
	}

	public void setSubModuleBeanList(List<SubModuleBean> subModuleBeanList) {
		this.subModuleBeanList = subModuleBeanList;
	}
}
