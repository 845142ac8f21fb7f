/*
 * Carries a request to terminate a workflow instance, giving its ID, the operator and the reason.
 * Unlike the beans beside it, it has no JsonIgnoreProperties annotation.
 */
package com.caltadex.web.system.bpm.client.bean;

/**
 * 终止流程实例的请求
 */
public class TerminateVO {

	/** 流程实例ID */
	private String instanceId;
	/** 操作人 */
	private String operator;
	/** 终止原因 */
	private String reason;

	public String getInstanceId() {
		return instanceId;
	}

	public void setInstanceId(String instanceId) {
		this.instanceId = instanceId;
	}

	public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}
}
