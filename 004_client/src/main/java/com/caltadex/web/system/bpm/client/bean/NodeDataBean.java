/*
 * Carries what a task node submits: who completed it, a comment and the variables to pass on.
 * Unknown JSON properties are ignored when it is read.
 */
package com.caltadex.web.system.bpm.client.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Map;

/**
 * 任务节点提交的数据
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NodeDataBean {

	/** 任务ID */
	private String taskId;
	/** 节点名称 */
	private String nodeName;
	/** 完成人 */
	private String completor;
	/** 评语 */
	private String comment;
	/** 提交的流程变量 */
	private Map<String, Object> businessVar;

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getNodeName() {
		return nodeName;
	}

	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}

	public String getCompletor() {
		return completor;
	}

	public void setCompletor(String completor) {
		this.completor = completor;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	/**
	 * The setter keeps the given map itself rather than a copy, so later changes the caller makes
	 * to that map show through here.
	 */
	public Map<String, Object> getBusinessVar() {
		return businessVar;
	}

	public void setBusinessVar(Map<String, Object> businessVar) {
		this.businessVar = businessVar;
	}
}
