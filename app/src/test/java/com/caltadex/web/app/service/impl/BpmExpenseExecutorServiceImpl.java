/*
 * Implements the three process callbacks by passing each one to record. record logs the business
 * data, appends the event name, the callback data and the business map to CALLS, and answers
 * "success". Tests read CALLS to see which callbacks arrived and in what order.
 */
package com.caltadex.web.app.service.impl;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

import com.caltadex.web.system.bpm.client.bean.InstanceEntryBean;
import com.caltadex.web.system.bpm.client.bean.InstanceStatusBean;
import com.caltadex.web.system.bpm.client.bean.TaskCompleteData;
import com.caltadex.web.system.bpm.client.handler.IBpmBusinessExecutor;

/** A business handler (a bean, as the handler manager needs) for the BPM tests and tries: logs and keeps each call back. */
public class BpmExpenseExecutorServiceImpl implements IBpmBusinessExecutor {
	/**
	 * Static and copy-on-write, so callbacks from any thread and any instance land in one list
	 * that tests can read while it grows. Nothing in this class clears it.
	 */
	public static final List<Object[]> CALLS = new CopyOnWriteArrayList<Object[]>();
	private static final Logger logger = Logger.getLogger(BpmExpenseExecutorServiceImpl.class);

	public String onCreateProcess(InstanceEntryBean instanceEntry, Map<String, Object> businessEntityParams) {
		return record("onCreateProcess", instanceEntry, businessEntityParams);
	}

	public String onCompleteTask(TaskCompleteData taskCompleteData, Map<String, Object> businessEntityParams) {
		return record("onCompleteTask", taskCompleteData, businessEntityParams);
	}

	public String onTerminateInstance(InstanceStatusBean instanceStatus, Map<String, Object> businessEntityParams) {
		return record("onTerminateInstance", instanceStatus, businessEntityParams);
	}

	private String record(String event, Object data, Map<String, Object> businessEntity) {
		logger.info("流程回调 " + event + " 业务数据:" + businessEntity);
		CALLS.add(new Object[] { event, data, businessEntity });
		return "success";
	}
}
