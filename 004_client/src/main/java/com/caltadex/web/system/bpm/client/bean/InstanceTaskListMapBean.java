/*
 * Indexes instance status beans by id so status and status text can be read per instance; adding
 * an id already present replaces the earlier bean.
 */
package com.caltadex.web.system.bpm.client.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class InstanceTaskListMapBean {
	private Map<String, InstanceStatusBean> instanceStatusMap = new HashMap<String, InstanceStatusBean>();

	public void addInstances(List<InstanceStatusBean> insts) {
		for (InstanceStatusBean b : insts) {
			addInstance(b);
		}
	}

	public void addInstance(InstanceStatusBean instance) {
		instanceStatusMap.put(instance.getId(), instance);
	}

	public Map<String, InstanceStatusBean> getInstanceStatusMap() {
		return instanceStatusMap;
	}

	/**
	 * Expects the id to have been added; for an unknown id, get returns null and the call throws
	 * NullPointerException, as in getInstanceStatusText.
	 */
	public String getInstanceStatus(String instanceId) {
		return instanceStatusMap.get(instanceId).getProcessStatus();
	}

	/**
	 * Any failure maps to -1: status "3" gives 3, while "abc", null or an unknown id gives -1.
	 */
	public Integer getInstanceStatusInt(String instanceId) {
		try {
			return Integer.parseInt(getInstanceStatus(instanceId));
		} catch (Exception e) {
			return -1;
		}
	}

	public String getInstanceStatusText(String instanceId) {
		return instanceStatusMap.get(instanceId).getProcessStatusText();
	}

}
