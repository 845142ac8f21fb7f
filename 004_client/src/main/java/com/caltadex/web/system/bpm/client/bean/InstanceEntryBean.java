/*
 * Request and result of starting a process instance: the caller names the model by process key or
 * deployment id plus a starter and instance name, fills business variables, and validate checks
 * the required fields. The same object then carries back the instance id, status, form key or an
 * error message, tested with hasError. The business key is generated on first read when none is
 * set, and the auto-commit flag is kept as a business variable rather than a field, so clearVars
 * resets it.
 */
package com.caltadex.web.system.bpm.client.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.apache.commons.lang3.time.DateUtils;

@JsonIgnoreProperties(ignoreUnknown = true)
public class InstanceEntryBean {

	/** 生成业务键时使用的时间格式 */
	private static SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");

	/** 流程标识键 */
	private String processKey;
	/** 部署id */
	private String deploymentId;
	/** 业务键 */
	private String processBusinessKey;
	/** 实例名称 */
	private String processInstanceName;
	/** 发起人 */
	private String starter;
	/** 创建时间 */
	private Date createTime;
	/** 客户端地址 */
	private String clientAddress;
	/** 流程实例ID */
	private String processInstanceId;
	/** 创建时候的错误信息 */
	private String errorMessage;
	/** 流程变量 */
	private Map<String, Object> businessVar = new HashMap<String, Object>();
	/** 下一个节点处理截止时间 */
	private Date nextTaskDueDate;
	/** 流程状态 0/启动成功 */
	private String processStatus;
	/** 流程状态的描述 */
	private String processStatusText;
	/** 当前表单键key */
	private String formKey;

	private String createCallBack;

	private Map<String, Object> businessEntity;

	private String processDefinitionId;

	/** 流程影响范围 */
	private String flowScope;

	/**
	 * Leaves every field but businessVar null; getProcessKey and getDeploymentId hide that by
	 * returning empty strings.
	 */
	@Deprecated
	public InstanceEntryBean() {

	}

	/**
	 * Picks the model by deployment id and blanks processKey; a bare null first argument would not
	 * compile, being ambiguous with the processKey constructor.
	 */
	public InstanceEntryBean(Integer deploymentId, String starter, String processBusinessKey,
			String processInstanceName) {
		this.starter = starter;
		this.createTime = new Date();
		this.processBusinessKey = processBusinessKey;
		this.deploymentId = String.valueOf(deploymentId);
		this.processKey = "";
		this.processInstanceName = processInstanceName;

	}

	public InstanceEntryBean(String processKey, String starter, String processBusinessKey,
			String processInstanceName) {
		this.starter = starter;
		this.createTime = new Date();
		this.processBusinessKey = processBusinessKey;
		this.deploymentId = "";
		this.processKey = processKey;
		this.processInstanceName = processInstanceName;
	}

	public String getStarter() {
		return starter;
	}

	public void setStarter(String starter) {
		this.starter = starter;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	/**
	 * On first read with a null or blank key, builds "TX-", a 14-digit yyyyMMddHHmmss stamp, "-"
	 * and six random digits, 24 characters in all, and stores it so later reads return the same
	 * key. toString reads the field directly, so it shows null until this getter has run.
	 */
	public String getProcessBusinessKey() {
		if (processBusinessKey == null || processBusinessKey.trim().isEmpty()) {
			String charSet = "0123456789";
			Random RANDOM = new Random();
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < 6; i++) {
				sb.append(charSet.charAt(RANDOM.nextInt(charSet.length())));
			}
			String stamp;
			synchronized (sdf) {
				stamp = sdf.format(new Date());
			}
			processBusinessKey = new StringBuilder("TX-").append(stamp).append("-").append(sb.toString())
					.toString();
		}
		return processBusinessKey;
	}

	public void setProcessBusinessKey(String processBusinessKey) {
		this.processBusinessKey = processBusinessKey;
	}

	public String getProcessInstanceId() {
		return processInstanceId;
	}

	public void setProcessInstanceId(String processInstanceId) {
		this.processInstanceId = processInstanceId;
	}

	public String getProcessInstanceName() {
		return processInstanceName;
	}

	public void setProcessInstanceName(String processInstanceName) {
		this.processInstanceName = processInstanceName;
	}

	public String getClientAddress() {
		return clientAddress;
	}

	public void setClientAddress(String clientAddress) {
		this.clientAddress = clientAddress;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getProcessKey() {
		return processKey == null ? "" : processKey;
	}

	public void setProcessKey(String processKey) {
		this.processKey = processKey;
	}

	public String getDeploymentId() {
		return deploymentId == null ? "" : deploymentId;
	}

	public void setDeploymentId(String deploymentId) {
		this.deploymentId = deploymentId;
	}

	public Map<String, Object> getBusinessVar() {
		return businessVar;
	}

	/**
	 * Copies entries into the existing map instead of replacing it, so earlier variables survive
	 * unless a key is overwritten; call clearVars first to replace them all.
	 */
	public void setBusinessVar(Map<String, Object> businessVar) {
		for (String key : businessVar.keySet()) {
			this.businessVar.put(key, businessVar.get(key));
		}
	}

	public void addBusinessVar(String varName, Object varValue) {
		this.businessVar.put(varName, varValue);
	}

	/**
	 * Any non-empty message counts, including whitespace only.
	 */
	public boolean hasError() {
		if (this.errorMessage != null && !this.errorMessage.isEmpty()) {
			return true;
		}
		return false;
	}

	public Date getNextTaskDueDate() {
		return nextTaskDueDate;
	}

	public void setNextTaskDueDate(Date nextTaskDueDate) {
		this.nextTaskDueDate = nextTaskDueDate;
	}

	/**
	 * Counts from the moment of the call; a negative days value gives a date in the past.
	 */
	public void setNextTaskDueDateDaysAfterNow(int days) {
		Date now = new Date();
		this.nextTaskDueDate = DateUtils.addDays(now, days);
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

	public String getFormKey() {
		return formKey;
	}

	public void setFormKey(String formKey) {
		this.formKey = formKey;
	}

	/**
	 * Also drops the autoCommitTaskNode flag, since it lives in the same map.
	 */
	public void clearVars() {
		businessVar.clear();
	}

	public Object getVar(String varName) {
		return this.businessVar.get(varName);
	}

	public Map<String, Object> getBusinessEntity() {
		return businessEntity;
	}

	public void setBusinessEntity(Map<String, Object> businessEntity) {
		this.businessEntity = businessEntity;
	}

	public String getCreateCallBack() {
		return createCallBack;
	}

	public void setCreateCallBack(String createCallBack) {
		this.createCallBack = createCallBack;
	}

	public String getProcessDefinitionId() {
		return processDefinitionId;
	}

	public void setProcessDefinitionId(String processDefinitionId) {
		this.processDefinitionId = processDefinitionId;
	}

	@Override
	public String toString() {
		return new StringBuilder("实例名称==")
				.append(processInstanceName)
				.append(",业务编码==")
				.append(processBusinessKey)
				.append(",部署模型ID==")
				.append(deploymentId)
				.append(",实例ID==")
				.append(processInstanceId)
				.append(",当前状态==").append(processStatusText).toString();
	}

	public void autoCommit() {
		setAutoCommit("true");
	}

	/**
	 * Only the exact text "true" turns the flag on; "TRUE", null or anything else stores "false".
	 */
	public void setAutoCommit(String autoCommit) {
		this.addBusinessVar("autoCommitTaskNode", "true".equals(autoCommit) ? "true" : "false");
	}

	/**
	 * False when the variable is absent, e.g. after clearVars.
	 */
	public boolean getAutoCommit() {
		return "true".equals(this.getVar("autoCommitTaskNode"));
	}

	public String getFlowScope() {
		return flowScope;
	}

	public void setFlowScope(String flowScope) {
		this.flowScope = flowScope;
	}

	private boolean isEmpty(String str) {
		if (str == null) {
			return true;
		}
		if (str.trim().isEmpty()) {
			return true;
		}
		return false;
	}

	/**
	 * Checks run in order and the first failure is thrown; one of processKey or deploymentId
	 * suffices. It reads the fields, not the getters, and counts whitespace-only text as missing.
	 */
	public void validate() throws Exception {
		if (isEmpty(processKey) && isEmpty(deploymentId)) {
			throw new Exception("必须指定流程关键字或部署ID");
		}
		if (this.isEmpty(processInstanceName)) {
			throw new Exception("必须指定流程实例名称");
		}
		if (this.isEmpty(starter)) {
			throw new Exception("必须指定发起人标识符");
		}
	}
}
