/*
 * Groups InstanceStatusBean objects into lists keyed by their state, so a caller can fetch every
 * instance of one status at once. addInstance fills the map and getStatusInstList reads it, while
 * the setter can replace the whole map, including with null.
 */
package com.caltadex.web.system.bpm.client.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 使用Map按照实例状态分类同的实例列表
 */

@JsonIgnoreProperties(ignoreUnknown = true)
public class StateInstanceListMapBean {

	/**
	 * Map 类型说明： key： 实例状态,   value: 实例列表
	 */
	private Map<BpmConstants.InstanceStatus,List<InstanceStatusBean>> instanceStatusMap=new HashMap<BpmConstants.InstanceStatus, List<InstanceStatusBean>>();

	public void addInstance(InstanceStatusBean instance){
		// A list is created only the first time a state is seen; later instances with the same
		// state are appended to that list in the order they were added.
		if(instanceStatusMap.get(instance.getState())==null){
			instanceStatusMap.put(instance.getState(), new ArrayList<InstanceStatusBean>());
		}
		instanceStatusMap.get(instance.getState()).add(instance);
	}
	
	public Map<BpmConstants.InstanceStatus, List<InstanceStatusBean>> getInstanceStatusMap() {
		return instanceStatusMap;
	}

	public void setInstanceStatusMap(
			Map<BpmConstants.InstanceStatus, List<InstanceStatusBean>> instanceStatusMap) {
		this.instanceStatusMap = instanceStatusMap;
	}
	

	public StateInstanceListMapBean() {
	}
	
	
	/**
	 * 获取某类状态的流程实例列表
	 * @param status
	 * @return
	 *List<InstanceStatusBean>
	 */
	public List<InstanceStatusBean> getStatusInstList(BpmConstants.InstanceStatus status){
		// A null map gives a fresh empty list, but a status that was never added still returns
		// null from the map lookup.
		if(instanceStatusMap==null)return new ArrayList<>();
		return this.instanceStatusMap.get(status);
	}
 
}
