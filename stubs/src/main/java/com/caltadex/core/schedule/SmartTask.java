/* Stand-in for the framework com.caltadex.core (not in the tree): a task the scheduler runs by its cron. */
package com.caltadex.core.schedule;

import java.util.Map;

import org.apache.log4j.Logger;

public abstract class SmartTask {
	protected Logger logger = Logger.getLogger(getClass());
	private String name;
	private String group;
	private String notes;
	private String cron;
	private String container;
	private boolean onlyOnce;
	private Map<String, Object> parameters;

	public abstract void run() throws Exception;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public String getCron() {
		return cron;
	}

	public void setCron(String cron) {
		this.cron = cron;
	}

	public String getContainer() {
		return container;
	}

	public void setContainer(String container) {
		this.container = container;
	}

	public boolean isOnlyOnce() {
		return onlyOnce;
	}

	public void setOnlyOnce(boolean onlyOnce) {
		this.onlyOnce = onlyOnce;
	}

	public Map<String, Object> getParameters() {
		return parameters;
	}

	public void setParameters(Map<String, Object> parameters) {
		this.parameters = parameters;
	}

	@Override
	public String toString() {
		return getClass().getName() + "[" + group + "." + name + ", cron=" + cron + ", container=" + container + "]";
	}
}
