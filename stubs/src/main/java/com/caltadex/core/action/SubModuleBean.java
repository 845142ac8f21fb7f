/* Stand-in for the framework com.caltadex.core (not in the tree): a sub-module for the API document. */
package com.caltadex.core.action;

import java.util.List;

public class SubModuleBean {
	private String name;
	private String description;
	private List<ActionBean> functionList;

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

	public List<ActionBean> getFunctionList() {
		return functionList;
	}

	public void setFunctionList(List<ActionBean> functionList) {
		this.functionList = functionList;
	}
}
