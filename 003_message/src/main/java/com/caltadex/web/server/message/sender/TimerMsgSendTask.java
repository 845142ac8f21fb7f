/*
 * Scheduled job that reads contentId and msgType from its task parameters and passes them to the
 * MsgHistoryService bean, which sends the stored message and records history.
 */
package com.caltadex.web.server.message.sender;

import com.caltadex.core.annotation.SmartComment;
import com.caltadex.core.annotation.SmartTaskProgramStart;
import com.caltadex.core.schedule.SmartTask;
import com.caltadex.core.smart.SmartHelper;
import com.caltadex.web.server.message.entity.SysMsgHistory;
import com.caltadex.web.server.message.service.MsgHistoryService;

/**
 * @Title: TimerMsgSendTask.java
 * @Package com.caltadex.web.server.message.sender
 * @Description: 定时消息发送任务
 */
@SmartComment("定时消息发送任务")
@SmartTaskProgramStart
public class TimerMsgSendTask extends SmartTask {

	@Override
	public void run() throws Exception {
		logger.info(getParameters());
		Integer contentId = (Integer) getParameters().get("contentId");
		// valueOf needs an exact constant name; an unmatched name throws IllegalArgumentException
		// and fails the run.
		SysMsgHistory.MsgType msgType = SysMsgHistory.MsgType.valueOf(String.valueOf(getParameters().get("msgType")));
		
		MsgHistoryService msgHistoryService = (MsgHistoryService) SmartHelper.getBean(MsgHistoryService.class);
		msgHistoryService.sendAndSaveHistory(contentId, msgType);
		
	}

}
