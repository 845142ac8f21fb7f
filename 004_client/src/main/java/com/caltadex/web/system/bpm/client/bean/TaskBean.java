/*
 * Describes one workflow task as read from JSON. The same type is used for pending tasks, group
 * tasks and finished tasks, so which fields are filled depends on the kind of task. Unknown JSON
 * properties are ignored.
 */
package com.caltadex.web.system.bpm.client.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Date;
import java.util.List;

/**
 * 流程任务: 待办、组任务或已办
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TaskBean {

	/** 任务ID */
	private String taskId;
	/** 任务名称 */
	private String taskName;
	/** 任务处理人 */
	private String assignee;
	/** 候选人 */
	private List<String> candidateUsers;
	/** 候选组(角色编码) */
	private List<String> candidateGroups;
	/** 流程实例ID */
	private String processInstanceId;
	/** 流程定义ID */
	private String processDefinitionId;
	/** 任务创建时间 */
	private Date taskCreateTime;
	/** 任务完成人 */
	private String taskCompletor;

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getTaskName() {
		return taskName;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	/**
	 * The assignee and taskCompletor are separate fields, and nothing here links one to the other.
	 */
	public String getAssignee() {
		return assignee;
	}

	public void setAssignee(String assignee) {
		this.assignee = assignee;
	}

	/**
	 * This list starts as null and is stored by reference, not copied.
	 */
	public List<String> getCandidateUsers() {
		return candidateUsers;
	}

	public void setCandidateUsers(List<String> candidateUsers) {
		this.candidateUsers = candidateUsers;
	}

	/**
	 * Groups are held as role codes; like candidateUsers, this list starts as null and is stored
	 * as given.
	 */
	public List<String> getCandidateGroups() {
		return candidateGroups;
	}

	public void setCandidateGroups(List<String> candidateGroups) {
		this.candidateGroups = candidateGroups;
	}

	public String getProcessInstanceId() {
		return processInstanceId;
	}

	public void setProcessInstanceId(String processInstanceId) {
		this.processInstanceId = processInstanceId;
	}

	public String getProcessDefinitionId() {
		return processDefinitionId;
	}

	public void setProcessDefinitionId(String processDefinitionId) {
		this.processDefinitionId = processDefinitionId;
	}

	/**
	 * Date is mutable, and the getter hands back the stored object itself, so changing the result
	 * also changes this task.
	 */
	public Date getTaskCreateTime() {
		return taskCreateTime;
	}

	public void setTaskCreateTime(Date taskCreateTime) {
		this.taskCreateTime = taskCreateTime;
	}

	public String getTaskCompletor() {
		return taskCompletor;
	}

	public void setTaskCompletor(String taskCompletor) {
		this.taskCompletor = taskCompletor;
	}
}
