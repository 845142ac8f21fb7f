/*
 * Base carrying the values a task commit needs beside an entity's own data: comment, next holder,
 * due date, action, task id and a sendMsg value, each with a plain getter and setter, inherited by
 * subclasses as protected state.
 */
package com.caltadex.web.system.bpm.client.bean;

import java.util.Date;

import javax.persistence.Transient;

public abstract class AbstractCommitBean {
	/**
	 * javax.persistence.Transient tells a JPA provider not to map these fields to columns, so they
	 * travel with the object but are not stored.
	 */
	@Transient
	protected String comment;
	@Transient
	protected String nextHolder;
	@Transient
	protected Date dueDate;
	@Transient
	protected TaskCompleteData.TaskAction taskAction;
	@Transient
	protected String taskId;
	@Transient
	protected Integer sendMsg;

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getNextHolder() {
		return nextHolder;
	}

	public void setNextHolder(String nextHolder) {
		this.nextHolder = nextHolder;
	}

	public Date getDueDate() {
		return dueDate;
	}

	public void setDueDate(Date dueDate) {
		this.dueDate = dueDate;
	}

	public TaskCompleteData.TaskAction getTaskAction() {
		return taskAction;
	}

	public void setTaskAction(TaskCompleteData.TaskAction taskAction) {
		this.taskAction = taskAction;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public Integer getSendMsg() {
		return sendMsg;
	}

	public void setSendMsg(Integer sendMsg) {
		this.sendMsg = sendMsg;
	}

}
