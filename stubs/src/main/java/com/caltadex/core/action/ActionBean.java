/* Stand-in for the framework com.caltadex.core (not in the tree): one control class and its actions. */
package com.caltadex.core.action;

import java.util.List;

public class ActionBean {
	private String name;
	private String comment;
	private String module;
	private String subModule;
	private List<Action> entryList;
	private transient Object control;

	public ActionBean(String module, String subModule, String name, String comment, Object control) {
		this.module = module;
		this.subModule = subModule;
		this.name = name;
		this.comment = comment;
		this.control = control;
	}

	public String getName() {
		return name;
	}

	public String getComment() {
		return comment;
	}

	public String getModule() {
		return module;
	}

	public String getSubModule() {
		return subModule;
	}

	public List<Action> getEntryList() {
		return entryList;
	}

	public void setEntryList(List<Action> entryList) {
		this.entryList = entryList;
	}

	public Object getControl() {
		return control;
	}
}
