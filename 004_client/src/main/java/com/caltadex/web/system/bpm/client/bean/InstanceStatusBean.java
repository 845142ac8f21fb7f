/*
 * Carries a workflow instance's status as read from JSON. Jackson skips JSON properties with no
 * matching field rather than failing on them.
 */
package com.caltadex.web.system.bpm.client.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * 流程实例的状态, 查询实例信息时包含任务时带有任务列表
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class InstanceStatusBean {

	/** 流程实例ID */
	private String id;
	/** 流程定义ID */
	private String processDefinitionId;
	/** 流程状态编码 */
	private String processStatus;
	/** 流程状态的描述 */
	private String processStatusText;
	/** 实例状态 */
	private BpmConstants.InstanceStatus state;
	/** 实例的任务 */
	private List<TaskBean> tasks;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getProcessDefinitionId() {
		return processDefinitionId;
	}

	public void setProcessDefinitionId(String processDefinitionId) {
		this.processDefinitionId = processDefinitionId;
	}

	public String getProcessStatus() {
		return processStatus;
	}

	public void setProcessStatus(String processStatus) {
		this.processStatus = processStatus;
	}

	public String getProcessStatusText() {
		return processStatusText;
	}

	public void setProcessStatusText(String processStatusText) {
		this.processStatusText = processStatusText;
	}

	/**
	 * The typed state is kept apart from the raw processStatus code and its text; nothing here
	 * keeps the two in step.
	 */
	public BpmConstants.InstanceStatus getState() {
		return state;
	}

	public void setState(BpmConstants.InstanceStatus state) {
		this.state = state;
	}

	/**
	 * Nothing sets a default for this field, so callers must allow for null when tasks were not
	 * returned.
	 */
	public List<TaskBean> getTasks() {
		return tasks;
	}

	public void setTasks(List<TaskBean> tasks) {
		this.tasks = tasks;
	}
}
