package com.caltadex.web.system.bpm.client.handler;

import com.caltadex.web.system.bpm.client.bean.InstanceEntryBean;
import com.caltadex.web.system.bpm.client.bean.TaskCompleteData;

/**
 * 流程执行操作函数
 */
public interface IBpmExecuteHandler {

	/**
	 * 创建流程
	 * @param instanceEntry 流程实例
	 */
	public String onCreateProcess(InstanceEntryBean instanceEntry);
	

	
	/**
	 * 流程任务节点处理完成
	 * @param taskCompleteData 任务完成数据
	 */
	public String onCompleteTask(TaskCompleteData taskCompleteData);
	
	
	/**
	 * 流程实例终止修改业务状态
	 * @param businessKey 
	 */
	public String onTerminateInstance(String businessKey,String processDefinitionKey);
	
}
