/*
 * Holds completed tasks and the distinct instance ids they belong to; the id list has no setter
 * and is built only by setCompletedTaskList.
 */
package com.caltadex.web.system.bpm.client.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class InstListTaskListBean {

	private List<String> instList;
	private List<TaskBean> completedTaskList;

	public List<String> getInstList() {
		return instList;
	}

	public List<TaskBean> getCompletedTaskList() {
		return completedTaskList;
	}

	/**
	 * A null list becomes empty; ids are appended, in order of first appearance, to any existing
	 * instList, so a second call adds to it rather than replacing it.
	 */
	public void setCompletedTaskList(List<TaskBean> completedTaskList) {
		this.completedTaskList = completedTaskList == null ? new ArrayList<TaskBean>() : completedTaskList;
		this.instList = this.instList == null ? new ArrayList<String>() : this.instList;
		for (TaskBean t : this.completedTaskList) {
			if (!instList.contains(t.getProcessInstanceId())) {
				instList.add(t.getProcessInstanceId());
			}
		}
	}

}
