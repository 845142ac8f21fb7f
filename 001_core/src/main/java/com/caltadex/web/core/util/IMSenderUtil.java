/*
 * Sends email and SMS through a remote message service by HTTP POST, and fetches message templates
 * from that service. The service base URL is read from configuration on every call. The access key
 * and app id are static fields: they are loaded from Constants when the class loads, and
 * initClient can replace them. sendMessage checks each address's format and sends one request per
 * address, through sendEmailMessage or sendGSMMessage. A send counts as successful only when the
 * response is HTTP 200 and its status entry equals Constants.SUCCESS. getMsgContent renders a
 * fetched template with FreeMarker.
 */
package com.caltadex.web.core.util;

import com.caltadex.web.core.Constants;
import com.caltadex.web.core.http.HttpRequester;
import com.caltadex.web.core.http.HttpResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 消息系统的数据发送工具类
 */
public class IMSenderUtil {
	private static Logger logger = Logger.getLogger(IMSenderUtil.class);
	/**
	 * Appended as the accessKey query parameter to every service URL; shared static state that
	 * initClient overwrites for all later calls.
	 */
	public static String messageClientAccessKey = "";
	public static String appId = "";
	static {
		// Runs once when the class loads; values passed to initClient afterwards take precedence.
		messageClientAccessKey = Constants.getString("message.client.access.key");
		appId = Constants.getString("app.id");
	}

	/**
	 * 获取消息服务的服务地址
	 */
	public static String messageServiceURL() {
		// The empty-string default is what the senders test with isEmpty() to detect a missing
		// configuration.
		return Constants.getString("message.service.url", "");
	}

	/**
	 * 消息客户端初化工作
	 * @param messageServiceURL 消息服务器(未使用，服务地址取自配置)
	 * @param messageClientAccessKey 客户端联系服务器的密钥
	 * @param appId 项目ID号
	 */
	public static void initClient(String messageServiceURL,
			String messageClientAccessKey, String appId) {
		// Only the key and app id are stored; the service address keeps coming from configuration
		// through messageServiceURL().
		IMSenderUtil.messageClientAccessKey = messageClientAccessKey;
		IMSenderUtil.appId = appId;
	}

	/**
	 * 根据模板ID获取消息模板内容
	 * @param vars 变量数据
	 * @param templateId 模板ID
	 */
	public static String getMsgContent(Map<String, Object> vars,
			String templateId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("appId", appId);
		params.put("templateId", templateId);
		final String url = messageServiceURL()
				+ "/server/message/msgMng/loadAppTemplates.do?accessKey="
				+ messageClientAccessKey;
		HttpResponse resp;
		try {
			resp = HttpRequester.sendPost(url, params);
			// A non-200 reply gives null, while an empty template or an IOException gives an empty
			// string, so callers need to handle both results.
			if (resp.getCode() != 200) {
				logger.warn("发送短信时时网络异常");
				return null;
			}
			// String.valueOf turns an absent entry into the text "null" rather than a null
			// reference.
			String template = String.valueOf(resp
					.getContentObject(Constants.SMART_VIEW_DATA_KEY));
			if (ParameterUtils.isEmptyOrNull(template)) {
				logger.warn("获取到的模板内容为空");
				return "";
			}
			// 模板中没有变量占位符时直接返回变量数据的Json
			if (template.indexOf("${") < 0) {
				return JsonUtil.getJsonByObject(vars);
			}
			String content;
			content = FreeMarkerUtil.generateContentFromStrTemplate(templateId,
					template, vars);
			return content;
		} catch (IOException e) {
			logger.warn("请求HTTP服务时出错", e);
			return "";
		}
	}

	/**
	 * 通过消息服务器发送消息
	 * 
	 * @param addressList
	 *            接收人邮箱地址或手机号码
	 * @param vars
	 *            消息相关数据
	 * @param templateId 模板ID
	 */
	public static boolean sendMessage(String[] addressList,
			Map<String, Object> vars, String templateId) {
		return sendMessage(addressList, vars, 0, templateId);
	}

	/**
	 * 通过消息服务器发送消息
	 * 
	 * @param addressList
	 *            接收人邮箱地址或手机号码
	 * @param vars
	 *            消息相关数据
	 * @param plan 要使用的发送方案
	 * @param templateId 模板ID
	 */
	public static boolean sendMessage(String[] addressList,
			Map<String, Object> vars, Integer plan, String templateId) {
		// Empty vars are rejected as well, so a template without variables cannot be sent through
		// this method.
		if (addressList == null || addressList.length < 1 || vars == null
				|| vars.isEmpty() || ParameterUtils.isEmptyOrNull(templateId)) {
			logger.warn("发送地址不正确或未指定发送内容或模板未指定");
			return false;
		}
		// 每个邮件地址或手机号都发送,有一个发送成功即返回真
		boolean sent = false;
		for (String addr : addressList) {
			if (ParameterUtils.isEmailAddress(addr)) {
				// Every email sent this way uses the fixed title "通知".
				sent = sendEmailMessage(new String[] { addr }, vars,
						"通知", plan, templateId) || sent;
			} else if (ParameterUtils.isMobileNumber(addr)) {
				sent = sendGSMMessage(new String[] { addr }, vars,
						plan, templateId) || sent;
			} else {
				logger.warn("仅可以发送邮件或短信");
			}
		}
		return sent;
	}

	/**
	 * 通过消息服务器发送短信
	 * 
	 * @param phones
	 *            电话号码列表
	 * @param vars
	 *            需要放到模板中的变量数据
	 * @param plan 要使用的发送方案
	 * @param templateId 模板ID
	 */
	public static boolean sendGSMMessage(String[] phones,
			Map<String, Object> vars, Integer plan, String templateId) {
		if (phones == null || phones.length < 1) {
			logger.warn("未指定接受短消息的地址");
			return false;
		}
		if (messageServiceURL().isEmpty()) {
			logger.warn("未配置message.service.url地址，邮件发送失败.");
			return false;
		}
		String url = messageServiceURL()
				+ "/server/message/msgMng/sendGsmMessage.do?accessKey="
				+ messageClientAccessKey;
		Map<String, Object> postParams = new HashMap<String, Object>();
		// Sent as a List, so the HTTP layer gets a collection instead of a Java array.
		postParams.put("phones",
				ParameterUtils.arrayToList(phones, String.class));
		postParams.put("vars", vars);
		postParams.put("plan", plan);
		postParams.put("templateId", templateId);
		HttpResponse resp;
		try {
			resp = HttpRequester.sendPost(url, postParams);
			if (resp.getCode() != 200) {
				logger.warn("发送短信时时网络异常");
				return false;
			}
			// Success needs both HTTP 200 and a status entry equal to Constants.SUCCESS; any other
			// status counts as a failed send.
			return Constants.SUCCESS.equals(resp
					.getContentObject(Constants.SMART_VIEW_STATUS_KEY));
		} catch (IOException e) {
			logger.warn("请求HTTP服务时出错", e);
			return false;
		}
	}

	/**
	 * 通过消息服务器提供的服务统一发送邮件
	 * 
	 * @param recvEmails
	 *            接收邮件的邮箱地址
	 * @param vars
	 *            放到模板中的变量数据
	 * @param title
	 *            邮件的主题
	 * @param plan 要使用的发送方案
	 * @param templateId 模板ID
	 * @return 发送成功返回真
	 */
	public static boolean sendEmailMessage(String[] recvEmails,
			Map<String, Object> vars, String title, Integer plan,
			String templateId) {
		// Unlike sendGSMMessage, there is no null or empty check on recvEmails here.
		if (messageServiceURL().isEmpty()) {
			logger.warn("未配置message.service.url地址，邮件发送失败.");
			return false;
		}
		String url = messageServiceURL()
				+ "/server/message/msgMng/sendEmail.do?accessKey="
				+ messageClientAccessKey;
		Map<String, Object> postParams = new HashMap<String, Object>();
		postParams.put("emailAddresses",
				ParameterUtils.arrayToList(recvEmails, String.class));
		postParams.put("vars", vars);
		postParams.put("title", title);
		postParams.put("plan", plan);
		postParams.put("templateId", templateId);
		HttpResponse resp;
		try {
			resp = HttpRequester.sendPost(url, postParams);
			if (resp.getCode() != 200) {
				logger.warn("发送邮件时网络异常");
				return false;
			}
			// The status is converted to text before the comparison, so a non-string status value
			// is matched by its string form.
			String ret = String.valueOf(resp
					.getContentObject(Constants.SMART_VIEW_STATUS_KEY));
			return Constants.SUCCESS.equals(ret);
		} catch (IOException e) {
			logger.warn("请求HTTP服务时出错", e);
			return false;
		}
	}
}
