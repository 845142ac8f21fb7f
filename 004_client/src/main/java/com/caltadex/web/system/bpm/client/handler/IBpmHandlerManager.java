package com.caltadex.web.system.bpm.client.handler;

import com.caltadex.web.system.bpm.client.bean.TaskCompleteData;

import java.util.Map;

/**
 * 流程引擎处理回调管理
 */
public interface IBpmHandlerManager {

	/**
	 * 初始化
	 * @param tableName
	 * @return
	 */
	public String init(String tableName);
	
	/**
	 * 根据流程定义键值对应的处理类，执行业务处理
	 * @return
	 */
	public String executeCallBack(String processDefinitionKey,TaskCompleteData.TaskAction action,Object data,Map<String, Object> businessEntityParams);
	
}
