/*
 * Carries the data of one workflow task completion: who completed it, the task and process it
 * belongs to, the action taken, a comment, and business variables and entity data passed along.
 * TaskAction gives each action a numeric value and a description, and BpmHandlerManagerImpl uses
 * it to choose which executor method receives the event. The completor fields feed
 * getCompletorName and the has* checks. The businessVar map backs addBusinessVar, getVar and
 * clearVars.
 */
package com.caltadex.web.system.bpm.client.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.time.DateUtils;

/**
 * 任务完成事件数据
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TaskCompleteData {

	/**
	 * BpmHandlerManagerImpl sends ACTION_OK and ACTION_REJECT alike to onCompleteTask,
	 * ACTION_CREATE_INST to onCreateProcess and ACTION_TERMINATE_INST to onTerminateInstance.
	 */
	public enum TaskAction{
		ACTION_REJECT(0,"拒绝"),
		ACTION_OK(1,"通过"),
		ACTION_CREATE_INST(100,"创建流程实例"),
		ACTION_TERMINATE_INST(101,"终止流程实例");
		
		Integer value;//状态值
		String description;//状态描述
		
		public Integer value() {
			return this.value;
		}
		
		public String desciption() {
			return this.description;
		}
		
		TaskAction(Integer v,String desc){
			this.value=v;
			this.description=desc;
		}
	}
	
	
	
	/**
	 * 与业务相关的流程变量
	 */
	private Map<String, Object> businessVar=new HashMap<String, Object>();
	
	/**
	 * 完成任务操作者
	 */
	private String completor;
	
	/**
	 * 完成任务操作者名称
	 */
	private String completorName;

	/**
	 * 任务ID
	 */
	private String taskId;

	/**
	 * 节点名称
	 */
	private String nodeName;
	
	/**
	 * 完成回调的bean名称
	 */
	private String completeCallBack;
	
	/**
	 * 流程定义ID
	 */
	private String processDefinitionId;
	
	/**
	 * 错误描述信息
	 */
	private String errorMessage;

	/**
	 * 流程申请 businessKey
	 */
	private String processBusinessKey;
	/**
	 * 流程实例ID
	 */
	private String processInstanceId;
	
	/**
	 * 评语
	 */
	private String comment;
	
	/**
	 * 任务动作
	 */
	private TaskAction action;
	
	/**
	 * 下一个任务截至日期
	 */
	private Date nextTaskDueDate;
	
	
	/**
	 * 节点超时原因,
	 */
	private String expiredReason;
	
	/**
	 * 流程状态
	 */
	private String processStatus;
	
	/**
	 * 流程状态文本
	 */
	private String processStatusText;	
	
	/**
	 * 业务实体数据
	 */
	private Map<String, Object> businessEntity;
	
	
	/**
	 * 完成状态描述
	 */
	private String completeDescription;
	
	
	/**
	 * Leaves every field null except businessVar, which starts as an empty HashMap; it is the only
	 * constructor that Jackson can use here without creator annotations.
	 */
	@Deprecated
	public TaskCompleteData(){
		
	}
	
	/**
	 * Sets only these four fields; completorName stays null, so getCompletorName returns the
	 * completor ID until a name is set.
	 */
	public TaskCompleteData(String completor,String taskId,String comment,TaskAction action){
		this.completor=completor;
		this.taskId=taskId;
		this.comment=comment;
		this.action=action;
	}
	

	public void setBusinessVar(Map<String, Object> businessVar) {
		this.businessVar = businessVar;
	}
	
	public Map<String, Object> getBusinessVar() {
		return businessVar;
	}
	
	/**
	 * Recreates the map if setBusinessVar stored null, so adding a value works even then; a
	 * repeated key overwrites the earlier value.
	 */
	public void addBusinessVar(String key, Object value) {
		if (this.businessVar == null) {
			this.businessVar = new HashMap<String, Object>();
		}
		this.businessVar.put(key, value);
	}

	public String getCompletor() {
		return completor;
	}

	/**
	 * Unlike the other setters it returns this, so it can be chained, e.g. new
	 * TaskCompleteData(null, "t1", null, action).setCompletor("u1").
	 */
	public TaskCompleteData setCompletor(String completor) {
		this.completor = completor;
		return this;
	}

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

	public String getCompleteCallBack() {
		return completeCallBack;
	}

	public void setCompleteCallBack(String completeCallBack) {
		this.completeCallBack = completeCallBack;
	}

	public String getProcessDefinitionId() {
		return processDefinitionId;
	}

	public void setProcessDefinitionId(String processDefinitionId) {
		this.processDefinitionId = processDefinitionId;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getProcessBusinessKey() {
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

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public TaskAction getAction() {
		return action;
	}

	public void setAction(TaskAction action) {
		this.action = action;
	}

	public Date getNextTaskDueDate() {
		return nextTaskDueDate;
	}

	public void setNextTaskDueDate(Date nextTaskDueDate) {
		this.nextTaskDueDate = nextTaskDueDate;
	}

	/**
	 * The due date is now plus the given days, keeping the current time of day; e.g. days=3 at
	 * 10:00 gives 10:00 three days later, and a negative count gives a past date.
	 */
	public void setNextTaskDueDateDaysAfterNow(int days) {
		Date now=new Date();
		this.nextTaskDueDate=DateUtils.addDays(now, days);
	}

	public String getExpiredReason() {
		return expiredReason;
	}

	public void setExpiredReason(String expiredReason) {
		this.expiredReason = expiredReason;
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


	public void setCompletorName(String completorName) {
		this.completorName=completorName;
	}
	
	public String getCompletorName(){
		// Falls back to the completor ID when no name is set, so a completor "u1" with no name
		// reads as "u1"; an empty-string name is returned as is.
		return this.completorName==null?this.completor:this.completorName;
	}
	
	/**
	 * 清除全部流程变量
	 */
	public void clearVars(){
		// Unlike addBusinessVar, this and getVar do not recreate the map, so they need businessVar
		// to be non-null.
		this.businessVar.clear();
	}
	
	/**
	 * 获取流程变量中对应的值
	 * @param varName
	 * @return
	 *Object
	 */
	public Object getVar(String varName) {
		return this.businessVar.get(varName);
	}

	public Map<String, Object> getBusinessEntity() {
		return businessEntity;
	}

	public void setBusinessEntity(Map<String, Object> businessEntity) {
		this.businessEntity = businessEntity;
	}

	public String getCompleteDescription() {
		return completeDescription;
	}

	public void setCompleteDescription(String completeDescription) {
		this.completeDescription = completeDescription;
	}

	/**
	 * 设置完成操作人信息
	 * @param userId 用户ID
	 * @param userName 用户名称
	 */
	public void setCompletorInfo(String userId, String userName) {
		this.completor = userId;
		this.completorName = userName;
	}

	/**
	 * 是否设置了完成操作人信息
	 * @return true/false
	 */
	public boolean hasCompletorInfo() {
		// Both ID and name must be non-empty; e.g. completor "u1" with completorName null gives
		// false, even though getCompletorName would return "u1".
		if (this.completor == null || this.completor.isEmpty()
			|| this.completorName == null || this.completorName.isEmpty()) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 是否包含了完成操作人编号
	 * @return true/false
	 */
	public boolean hasCompletorId() {
		// Checks only the ID, so completor "u1" with no name gives true here.
		if (this.completor == null || this.completor.isEmpty()) {
			return false;
		} else {
			return true;
		}
	}

}
