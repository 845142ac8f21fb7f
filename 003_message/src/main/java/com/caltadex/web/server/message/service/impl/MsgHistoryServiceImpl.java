/*
 * Stores outgoing mail and SMS messages and sends them, either at once or later through a
 * scheduled job, and keeps one history row per recipient. addMessage validates the input, renders
 * the template, works out a send time from an optional send plan, and saves one content row plus
 * one WAIT_SEND history row for each recipient. Immediate messages then go through
 * sendAndSaveHistory; timed ones become a one-shot SmartSchedule job that carries the content id.
 * reSendMessage retries a single history row, and resendMsgsByTime sends every pending row in a
 * time window. The SMS path in all of them uses a sender class that is loaded from configuration
 * and shared statically across instances.
 */
package com.caltadex.web.server.message.service.impl;

import com.caltadex.core.Const;
import com.caltadex.core.dao.JdbcDao;
import com.caltadex.core.dao.page.PagingBean;
import com.caltadex.core.i18n.I18n;
import com.caltadex.core.schedule.SmartSchedule;
import com.caltadex.web.core.Constants;
import com.caltadex.web.core.mail.MailSenderInfo;
import com.caltadex.web.core.queryfilter.QueryFilter;
import com.caltadex.web.core.service.IMessageService;
import com.caltadex.web.core.util.DateUtil;
import com.caltadex.web.core.util.FreeMarkerUtil;
import com.caltadex.web.core.util.JsonUtil;
import com.caltadex.web.core.util.MailSenderUtil;
import com.caltadex.web.core.util.ParameterUtils;
import com.caltadex.web.server.message.dao.SysMsgContentOrmDao;
import com.caltadex.web.server.message.dao.SysMsgHistoryOrmDao;
import com.caltadex.web.server.message.dao.SysMsgSendPlanOrmDao;
import com.caltadex.web.server.message.dao.SysMsgTemplateOrmDao;
import com.caltadex.web.server.message.entity.SysMsgContent;
import com.caltadex.web.server.message.entity.SysMsgHistory;
import com.caltadex.web.server.message.entity.SysMsgSendPlan;
import com.caltadex.web.server.message.entity.SysMsgTemplate;
import com.caltadex.web.server.message.sender.TimerMsgSendTask;
import com.caltadex.web.server.message.service.MsgHistoryService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class MsgHistoryServiceImpl implements MsgHistoryService {

	private static Logger logger = Logger.getLogger(MsgHistoryServiceImpl.class);

	private JdbcDao jdbcDao;
	private SysMsgHistoryOrmDao sysMsgHistoryOrmDao;
	private SysMsgContentOrmDao sysMsgContentOrmDao;
	private SysMsgTemplateOrmDao sysMsgTemplateOrmDao;
	private SysMsgSendPlanOrmDao sysMsgSendPlanOrmDao;
	
	public SysMsgTemplateOrmDao getSysMsgTemplateOrmDao() {
		return sysMsgTemplateOrmDao;
	}

	public void setSysMsgTemplateOrmDao(SysMsgTemplateOrmDao sysMsgTemplateOrmDao) {
		this.sysMsgTemplateOrmDao = sysMsgTemplateOrmDao;
	}

	public JdbcDao getJdbcDao() {
		return jdbcDao;
	}

	public void setJdbcDao(JdbcDao jdbcDao) {
		this.jdbcDao = jdbcDao;
	}

	public SysMsgHistoryOrmDao getSysMsgHistoryOrmDao() {
		return sysMsgHistoryOrmDao;
	}

	public void setSysMsgHistoryOrmDao(SysMsgHistoryOrmDao sysMsgHistoryOrmDao) {
		this.sysMsgHistoryOrmDao = sysMsgHistoryOrmDao;
	}

	public SysMsgContentOrmDao getSysMsgContentOrmDao() {
		return sysMsgContentOrmDao;
	}

	public void setSysMsgContentOrmDao(SysMsgContentOrmDao sysMsgContentOrmDao) {
		this.sysMsgContentOrmDao = sysMsgContentOrmDao;
	}

	public SysMsgSendPlanOrmDao getSysMsgSendPlanOrmDao() {
		return sysMsgSendPlanOrmDao;
	}

	public void setSysMsgSendPlanOrmDao(SysMsgSendPlanOrmDao sysMsgSendPlanOrmDao) {
		this.sysMsgSendPlanOrmDao = sysMsgSendPlanOrmDao;
	}

	/**
	 * Shared by all instances and replaced only by initSender. It stays null until a configured
	 * class loads.
	 */
	static IMessageService serviceSender = null;

	/** Calendar field of each SysMsgSendPlan.DelayType before WORK_DAYS */
	private static final int[] DELAY_UNIT_FIELDS = { Calendar.SECOND, Calendar.MINUTE, Calendar.HOUR_OF_DAY, Calendar.DATE };
	static {
		// Loads the sender once when the class is first used. The methods below call initSender
		// again before each SMS send, so a changed configuration can take effect later.
		initSender();
	}

	/**
	 * Returns true when a sender of the configured class is ready. If the configured name matches
	 * the current instance's class, that instance is reused; otherwise a new one is built by
	 * reflection with its no-arg constructor. An empty setting or a failed load returns false and
	 * leaves any earlier serviceSender in place.
	 */
	private static boolean initSender() {
		String messageServiceImplClass = Constants.getString("system.message.service.impl");
		if (ParameterUtils.isEmpty(messageServiceImplClass)) {
			logger.info("未配置发送服务");
			return false;
		}
		if (serviceSender != null && serviceSender.getClass().getName().equals(messageServiceImplClass)) {
			return true;
		}
		try {
			serviceSender = (IMessageService) Class.forName(messageServiceImplClass).newInstance();
		} catch (Exception e) {
			logger.warn("查找消息发送服务时失败", e);
			return false;
		}
		return true;
	}

	/**
	 * 添加消息发送,具体方法,时间计划等由计划发送服务处理
	 * 
	 * @param recvs
	 *            接受地址,手机,邮件等
	 * @param templateId
	 *            模板编号
	 * @param planId
	 *            计划本内容,可以为空null
	 * @param vars
	 *            替换变量,必须指定
	 * @param msgType
	 *            消息类型,邮件,短信等
	 * @return 处理结果
	 */
	@Override
	public String addMessage(List<String> recvs, String templateId, Integer planId, Map<String, Object> vars, SysMsgHistory.MsgType msgType) {
		// Checks run in this order, so the first missing input decides which message is returned.
		// Nothing is saved when a check fails.
		if (ParameterUtils.isEmptyOrNull(templateId)) {
			return "必须指定模板";
		} else if (recvs == null || recvs.isEmpty()) {
			return "必须消息收取地址";
		} else if (vars == null || vars.isEmpty()) {
			return "发送" + templateId + " 模板消息时未指定变量集合";
		}

		SysMsgTemplate msgTemplate = sysMsgTemplateOrmDao.findOne(templateId);
		// A missing template is fatal only for GSM_MSG and EMAIL_MSG. The immediate types can go
		// ahead without one, because they carry their own body in vars.
		if (msgTemplate == null && (SysMsgHistory.MsgType.GSM_MSG.equals(msgType) || SysMsgHistory.MsgType.EMAIL_MSG.equals(msgType))) {
			return "模板" + templateId + "不存在";
		}
		
		String content = "";
		if (SysMsgHistory.MsgType.GSM_MSG.equals(msgType)) {
			// This writes into the caller's map. The same map is later serialized into varsJson,
			// so templateId travels with the stored content.
			vars.put("templateId", templateId);
		}else if(SysMsgHistory.MsgType.GSM_MSG_IMD.equals(msgType) || SysMsgHistory.MsgType.EMAIL_MSG_IMD.equals(msgType)) { 
			//立即发送类消息, 必须指定消息体
			vars.put("templateId", templateId);
			if(!vars.containsKey("content")) { 
				return "立即发送类型消息参数中必须包括 content";
			}
			content = String.valueOf(vars.get("content"));
		}
		// If a template exists, the rendered template replaces any body taken from
		// vars["content"], including for the immediate types.
		if (msgTemplate != null) {
			content = FreeMarkerUtil.generateContentFromStrTemplate(templateId, msgTemplate.getContent(), vars);
		}
		logger.debug("发送内容:" + content);

		// 发送计划处理
		SysMsgSendPlan sendPlan = null;
		// An invalid or unknown planId leaves sendPlan null, and the code falls back to a default
		// plan below.
		if (ParameterUtils.isValidateId(planId)) {
			sendPlan = sysMsgSendPlanOrmDao.findOne(planId);
		}
		
		Integer sendStyle = SysMsgSendPlan.SendStyle.NOW.ordinal();
		if(sendPlan == null) {
			sendPlan = new SysMsgSendPlan();
			// The default plan uses id 0, NOW style and the current time, so the save path below
			// can rely on sendPlan and its send time being non-null.
			sendPlan.setId(0);
			sendPlan.setSendStyle(SysMsgSendPlan.SendStyle.NOW.ordinal());
			sendPlan.setSendTime(new Date());
		}else { 
			sendPlan.setSendTime(new Date());
			sendStyle = sendPlan.getSendStyle();
			if (sendStyle.intValue() == SysMsgSendPlan.SendStyle.NOW.ordinal()) {
				logger.debug("立即发送");
			} else if (sendStyle.intValue() == SysMsgSendPlan.SendStyle.WEEK_DAY.ordinal()) {
				// A weekday plan outside its hour window stops here and returns a message, before
				// any content or history row is saved.
				if (!DateUtil.isWeekDay() || !DateUtil.isHourBetween(sendPlan.getDayStartHour(), sendPlan.getDayEndOur())) {
					return "不满足工作日时间,发送终止";
				}

				//工作日时间段内立即发送,变更模式为立即发送
				sendStyle = SysMsgSendPlan.SendStyle.NOW.ordinal();
			} else if (sendStyle.intValue() == SysMsgSendPlan.SendStyle.TIMER_SEND.ordinal()) {
				Integer delayTime = sendPlan.getDelayTime();
				Integer delayUnit = sendPlan.getDelayUnit();
				// The send time is now plus the plan's delay. For example, a delay of 30 in minute
				// units gives a send time 30 minutes from now; work days go through the festival calendar.
				Date date = delayUnit.intValue() == SysMsgSendPlan.DelayType.WORK_DAYS.ordinal() ? new Date(sendPlan.calculateSendTime())
						: DateUtil.add(new Date(), DELAY_UNIT_FIELDS[delayUnit], delayTime);
				sendPlan.setSendTime(date);
			} else {
				logger.info("发送计划中模式未知,按照立即发送处理");
				sendStyle = SysMsgSendPlan.SendStyle.NOW.ordinal();
			}
		}

		try {
			// The content is saved first so that its generated id exists before the history rows
			// and the scheduled job refer to it.
			SysMsgContent msgContent = new SysMsgContent();
			msgContent.setContent(content);
			msgContent.setVarsJson(JsonUtil.getJsonByObject(vars));
			msgContent.setSendPlanTime(sendPlan.getSendTime().getTime());
			msgContent.setTemplateId(templateId);
			logger.debug("发送时间:" + msgContent.getSendPlanTime());
			sysMsgContentOrmDao.save(msgContent);

			List<SysMsgHistory> msgHistoryList = new ArrayList<>();
			// Each address gets its own history row with the same content id and planned time.
			// Duplicate addresses produce duplicate rows.
			for (String recv : recvs) {
				SysMsgHistory msgHistory = new SysMsgHistory();
				msgHistory.setContentId(msgContent.getId());
				msgHistory.setCreateTime(new Date());
				msgHistory.setSenderTime(sendPlan.getSendTime());
				msgHistory.setMsgType(msgType.ordinal());
				msgHistory.setStatus(SysMsgHistory.MsgStatus.WAIT_SEND.ordinal());
				msgHistory.setRecvAddress(recv);
				msgHistoryList.add(msgHistory);
			}
			sysMsgHistoryOrmDao.save(msgHistoryList);

			// Only a TIMER_SEND plan reaches this branch, since WEEK_DAY and unknown styles were
			// changed to NOW above. The job is keyed by content id and finds the recipients later
			// through their history rows.
			if (sendStyle.intValue() == SysMsgSendPlan.SendStyle.TIMER_SEND.ordinal()) { // 如果是定时发送就添加到任务列表。
				TimerMsgSendTask task = new TimerMsgSendTask();
				task.setContainer(Const.CONTAINER_NAME);
				task.setGroup("MSG_SEND_GROUP");
				task.setName(ParameterUtils.generateUniqueId(sendPlan.getName()));
				// The cron expression comes from the computed send time, and onlyOnce makes the
				// job run a single time.
				task.setCron(DateUtil.getCron(sendPlan.getSendTime()));
				task.setOnlyOnce(true);

				Map<String, Object> parameters = new HashMap<>();
				parameters.put("contentId", msgContent.getId());
				parameters.put("msgType", msgType.toString());
				task.setParameters(parameters);

				logger.info("添加任务:" + task + " 至任务列表");
				SmartSchedule.addJob(task);
			} else if (SysMsgSendPlan.SendStyle.NOW.ordinal() == sendStyle.intValue()) {
				// The result of sendAndSaveHistory is not passed back. The outcome of the send is
				// kept in the history rows instead.
				sendAndSaveHistory(msgContent.getId(), msgType);
			}
		} catch (Exception e) {
			logger.warn("保存消息发送历史记录时异常", e);
			// Rows saved before the exception stay saved. For example, a failure while building
			// the job leaves content and history rows that no job will pick up.
			return I18n.message("error.save.validate", "对象保存时失败 {0}", new Object[] { e.getMessage() });
		}
		return Constants.SUCCESS;
	}

	/**
	 * 发送已保存的消息内容并更新发送历史
	 * 
	 * @param contentId
	 *            消息内容编号
	 * @param msgType
	 *            消息类型,决定以邮件或短信发送
	 * @return 处理结果
	 */
	@Override
	public String sendAndSaveHistory(Integer contentId, SysMsgHistory.MsgType msgType) {
		try {
			// 发送邮件或短信
			SysMsgContent msgContent = sysMsgContentOrmDao.findOne(contentId);

			if (msgContent == null) {
				return String.format("msgContent.id==%d 不存在.", contentId);
			}

			// Recipients are read back from the saved history rows, not taken from the caller. The
			// rows must therefore exist before this runs.
			List<SysMsgHistory> msgHistoryList = sysMsgHistoryOrmDao.findByContentId(msgContent.getId());
			List<String> recvs = new ArrayList<>();
			for (SysMsgHistory msg : msgHistoryList) {
				recvs.add(msg.getRecvAddress());
			}

			Map<String, String> sendResultList = new HashMap<>();
			// Every type except the two GSM types goes out as a single mail addressed to all
			// recipients at once.
			if (!SysMsgHistory.MsgType.GSM_MSG.equals(msgType) && !SysMsgHistory.MsgType.GSM_MSG_IMD.equals(msgType)) {
				MailSenderInfo mail = MailSenderInfo.createSimpleMaile("系统消息-" + msgContent.getTemplateId(), recvs.toArray(new String[0]), msgContent.getContent());
				String ret = MailSenderUtil.getInstance().sendMail(mail, false);
				// Any result other than SUCCESS becomes one fixed reason. On failure each row
				// keeps its status and gets only that reason.
				if(!Constants.SUCCESS.equals(ret)) {
					ret = "邮件发送失败";
				}
				for (SysMsgHistory msgHistory : msgHistoryList) {
					if (Constants.SUCCESS.equals(ret)) {
						msgHistory.setStatus(SysMsgHistory.MsgStatus.SEND_OK.ordinal());
						msgHistory.setSenderTime(new Date());
					} else {
						msgHistory.setReason(ret);
					}
				}
			} else {
				if (initSender()) {
					// The sender returns a result for each address. If an address is missing from
					// the map, sRet is null and that row gets a null reason.
					sendResultList = serviceSender.send(msgContent.loadVars(), msgContent.getContent(), recvs);
					for (SysMsgHistory msgHistory : msgHistoryList) {
						String sRet = sendResultList.get(msgHistory.getRecvAddress());
						if (Constants.SUCCESS.equals(sRet)) {
							msgHistory.setStatus(SysMsgHistory.MsgStatus.SEND_OK.ordinal());
							msgHistory.setSenderTime(new Date());
						} else {
							msgHistory.setReason(sRet);
						}
					}
				} else {
					// Without a sender the rows are still saved below, with no change to status or
					// reason.
					logger.debug("未配置消息发送服务");
				}
			}
			sysMsgHistoryOrmDao.save(msgHistoryList);
		} catch (Exception e) {
			logger.warn("保存消息发送历史记录时异常", e);
			return I18n.message("error.save.validate", "对象保存时失败 {0}", new Object[] { e.getMessage() });
		}
		return Constants.SUCCESS;
	}

	@Override
	public String saveList(List<SysMsgHistory> sysMsgHistoryList) {

		return Constants.SUCCESS;
	}

	@Override
	public String delete(List<Integer> idList, boolean permanently) {
		try {
			List<SysMsgHistory> list = sysMsgHistoryOrmDao.findAll(idList);
			sysMsgHistoryOrmDao.delete(list);
		} catch (Exception e) {
			return e.getMessage();
		}
		return Constants.SUCCESS;
	}

	@Override
	public SysMsgHistory get(Integer id) {
		// Ids that fail isNotValidateId return null without a database call.
		if (ParameterUtils.isNotValidateId(id)) {
			return null;
		}
		return sysMsgHistoryOrmDao.findOne(id);
	}

	@Override
	public PagingBean queryRecords(QueryFilter queryFilter, Integer pageSize, Integer pageIndex) {
		// A missing page size or page index returns null instead of a page.
		if(pageSize == null || pageIndex == null) {
			return null;
		}
		PagingBean bean = null;
		StringBuffer sql = new StringBuffer("");
		// The joins add the recipient's real_name, matched by phone number, along with the content
		// text and planned time. The filter's WHERE clause and its bound values are appended.
		sql.append("select e.*,u.real_name,f.content \"content\",f.send_plan_time from sys_msg_history e left join sys_msg_content f on e.content_id = f.id left join sys_web_user u on e.recv_address=u.phone");
		sql.append(queryFilter.getWhereSql());
		bean = jdbcDao.queryForPaging(sql.toString(), queryFilter.getConditionValues(), pageSize, pageIndex);
		
		return bean;
	}

	@Override
	public String reSendMessage(Integer id) {
		SysMsgHistory msgHistory = sysMsgHistoryOrmDao.findOne(id);
		String ret = Constants.SUCCESS; 
		// A missing history or content row returns null, not a message string, so callers must
		// handle null.
		if(msgHistory == null) {
			logger.warn("获取到的消息历史为空");
			return null;
		}
		
		SysMsgContent msgContent = sysMsgContentOrmDao.findOne(msgHistory.getContentId());
		if(msgContent == null) {
			logger.warn("获取到的消息内容为空");
			return null;
		}
		
		try {
			// Only this one recipient is retried. The mail subject here leaves out the template id
			// that sendAndSaveHistory puts in it.
			if (SysMsgHistory.MsgType.GSM_MSG.ordinal() != msgHistory.getMsgType() && SysMsgHistory.MsgType.GSM_MSG_IMD.ordinal() != msgHistory.getMsgType()) { //邮件
				MailSenderInfo mail = MailSenderInfo.createSimpleMaile("系统消息",new String[] { msgHistory.getRecvAddress() }, msgContent.getContent());
				if (Constants.SUCCESS.equals(MailSenderUtil.getInstance().sendMail(mail, false))) {
					msgHistory.setStatus(SysMsgHistory.MsgStatus.SEND_OK.ordinal());
					msgHistory.setSenderTime(new Date());
				} else {
					ret = "邮件发送失败";
				}
			}else {
				if (initSender()) {
					// ret becomes this address's own result from the sender, so a failure message,
					// or null if the address is missing, is returned as it is.
					ret = serviceSender.send(msgContent.loadVars(),msgContent.getContent(),ParameterUtils.arrayToList(new String[] { msgHistory.getRecvAddress() }, String.class)).get(msgHistory.getRecvAddress());
					if(Constants.SUCCESS.equals(ret)) {
						msgHistory.setStatus(SysMsgHistory.MsgStatus.SEND_OK.ordinal());
						msgHistory.setSenderTime(new Date());
					}
				} else {
					logger.debug("未配置短信息发送服务,发送至:"+msgHistory.getRecvAddress()+"的通知失败");
					return "未配置短信息发送服务";
				}
			}
			// The row is saved even when the send failed. In that case its status stays unchanged
			// and no reason is recorded.
			sysMsgHistoryOrmDao.save(msgHistory);
		} catch (Exception e) {
			logger.warn("保存消息发送历史记录时异常", e);
			ret = I18n.message("error.save.validate", "对象保存时失败{0}", new Object[] { e.getMessage() });
		}
		
		return ret;
	}

	@Override
	public String resendMsgsByTime(Date startTime, Date endTime) {
		logger.info("周期性发送消息启动");
		try {
			// Both time bounds are exclusive, and only history rows with status 0 are selected.
			// Each result row is mapped to SysMsgContent and carries one recipient address.
			String sql ="select smc.id,smc.content,smc.vars_json,smc.send_plan_time,smh.recv_address from sys_msg_content smc inner join sys_msg_history smh on smc.id=smh.content_id where smc.send_plan_time>? and smc.send_plan_time<? and smh.status=?";
			List<SysMsgContent> msgContentList = jdbcDao.queryForList(sql,SysMsgContent.class,new Object[] {startTime.getTime(),endTime.getTime(),0});
			if(msgContentList.isEmpty()) {
				logger.debug("待发送列表为空");
				return Constants.SUCCESS;
			}
			 
			Map<Integer, List<String>> contentAddressesMap = new HashMap<>();
			Map<Integer,SysMsgContent> contentMap = new HashMap<>(); 
			// Groups the joined rows by content id. The first row of each id supplies the content,
			// and every row adds its address.
			for(SysMsgContent mc: msgContentList) { //以id和接收地址做关联条件
				if(!contentAddressesMap.containsKey(mc.getId())) {
					contentAddressesMap.put(mc.getId(), new ArrayList<>());
					contentMap.put(mc.getId(), mc);
				}
				contentAddressesMap.get(mc.getId()).add(mc.getRecvAddress());
			}
			
			Date sendDate = new Date();
			sql ="update sys_msg_history set status = ?,sender_time=?,reason=? where content_id=? and recv_address=?";
			String reason = null;
			Integer status = null;
			List<Object[]> argsArray = new ArrayList<>();
			for(Integer mcId: contentMap.keySet()) {
				if(contentAddressesMap.get(mcId) != null && !contentAddressesMap.get(mcId).isEmpty()) {
					// The first address of a group decides the channel for the whole group. For
					// example, a group that starts with a mobile number is sent entirely by SMS.
					if(ParameterUtils.isMobileNumber(contentAddressesMap.get(mcId).get(0))) {
						if (!initSender()) {
							logger.debug("发送服务实现类没有配置");
							continue;
						}
						Map<String, String> retMap = serviceSender.send(contentMap.get(mcId).loadVars(),contentMap.get(mcId).getContent(), contentAddressesMap.get(mcId));
						// Only the addresses present in retMap get an update. Any address the
						// sender leaves out keeps status 0 and can be picked up by a later run.
						for(String recvAdd: retMap.keySet()) { 
							reason = retMap.get(recvAdd);
							// A SUCCESS result writes status 1, and anything else writes 0, with
							// the result text stored as the reason.
							status = Constants.SUCCESS.equals(reason) ? 1:0;
							argsArray.add(new Object[] {status,sendDate,reason,mcId,recvAdd});
						}
					}else { 
						MailSenderInfo mail = MailSenderInfo.createSimpleMaile("系统消息",contentAddressesMap.get(mcId).toArray(new String[]{}),contentMap.get(mcId).getContent());
						reason = MailSenderUtil.getInstance().sendMail(mail, false);
						for(String recvAdd: contentAddressesMap.get(mcId)) { 
							status = Constants.SUCCESS.equals(reason) ?1:0;
							argsArray.add(new Object[] {status,sendDate,reason,mcId,recvAdd});
						}
					}
				}else {
					logger.debug(String.valueOf(mcId).concat(" 没有接收人列表"));
				}
			}
			// All updates go out in one batch after every send. An exception anywhere before this
			// line means no rows are updated, even for messages already sent.
			jdbcDao.batchUpdate(sql, argsArray);
		} catch (Exception e) {
			logger.warn("发送消息或批量操作发送记录时异常", e);
		}
		// SUCCESS is returned even when an exception was caught and logged above.
		return Constants.SUCCESS;
	}

}
