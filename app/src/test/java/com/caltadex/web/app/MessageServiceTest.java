/*
 * Drives 003_message end to end through the running program. `startServers` starts
 * `SmsGatewayStandIn`, GreenMail and an HTTP server, and points the settings at them. It saves the
 * message templates, and creates an access key limited to the three actions `IMSenderUtil` calls.
 * The tests send SMS and mail at once or by plan, keep plans and templates, list and export the
 * history, and send log-in codes and audit alarms through `IMSenderUtil`. Every setting in
 * `SETTINGS` is saved before the run and restored in `stopServers`.
 */
package com.caltadex.web.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.eclipse.jetty.server.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

import com.caltadex.core.Const;
import com.caltadex.core.smart.SmartDispatcherServlet;
import com.caltadex.core.smart.SmartHelper;
import com.caltadex.standin.sms.SmsGatewayStandIn;
import com.caltadex.web.core.util.IMSenderUtil;
import com.caltadex.web.system.index.dao.SysActionInfoOrmDao;
import com.caltadex.web.system.index.dao.SysRoleOrmDao;
import com.caltadex.web.system.index.entity.SysActionInfo;
import com.fasterxml.jackson.databind.JsonNode;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import jakarta.mail.internet.MimeMessage;

/** 003_message through the real program: SMS to the SMS gateway stand-in by the Aliyun SDK, mail to GreenMail, plans on the scheduler, and IMSenderUtil over HTTP. */
public class MessageServiceTest extends AppTestSupport {
	/**
	 * The prefix of every message service action; `msg()` adds the action name and `.do`.
	 */
	private static final String MSG = "/server/message/msgMng/";
	/**
	 * The settings the tests change; their values are saved once before any change and restored
	 * after the class.
	 */
	private static final String[] SETTINGS = { "system.message.service.aliyun.domain", "email.server.port", "message.service.url", "system.validate.code.template", "system.msg.template.auth.check",
			"login.validate.mode", "login.code.send.mode", "system.user.password.notice.type", "system.register.user.need.check", "system.log.alarm.mb.size", "system.log.alarm.sms.enabled" };
	/**
	 * A key that was absent before the run maps to null here, and `stopServers` removes that key
	 * again instead of putting it back.
	 */
	private static final Map<String, Object> saved = new HashMap<>();
	private static SmsGatewayStandIn sms;
	private static GreenMail mail;
	private static Server jetty;
	private static MockHttpSession admin;
	/**
	 * The access key `IMSenderUtil` uses after set-up; one test swaps it for a wrong key and then
	 * restores it.
	 */
	private static String clientKey;

	@BeforeClass
	public static void startServers() throws Exception {
		// Values are saved before any `set()` call so that the restore brings back the values the
		// program started with.
		for (String key : SETTINGS) {
			saved.put(key, Const.serviceConfigMap.get(key));
		}
		// the key the settings file gives the SMS sender (read once when the sender class loads)
		sms = SmsGatewayStandIn.start(0, String.valueOf(Const.serviceConfigMap.get("system.message.service.aliyun.ak.id")),
				String.valueOf(Const.serviceConfigMap.get("system.message.service.aliyun.ak.secret")));
		// A dynamic port lets the mail server start when the default test port is taken; the port
		// is then written into `email.server.port`.
		mail = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
		mail.setUser("smartweb@localhost", "smartweb@localhost", "smartweb");
		mail.start();
		jetty = httpServer();
		set("system.message.service.aliyun.domain", "localhost:" + sms.getPort());
		set("email.server.port", String.valueOf(mail.getSmtp().getPort()));
		set("message.service.url", jetty.getURI().toString().replaceAll("/$", ""));
		admin = admin();
		template("SMS_7001", "验证码${vCode}");
		template("msgtest_mail", "<p>${userName}: ${text}</p>");
		// a key for IMSenderUtil, assigned the three actions it calls (their rows made here: importActionTree makes none)
		SysActionInfoOrmDao actions = SmartHelper.getBean(SysActionInfoOrmDao.class);
		StringBuilder ids = new StringBuilder();
		for (String a : new String[] { "sendEmail", "sendGsmMessage", "loadAppTemplates" }) {
			SysActionInfo info = new SysActionInfo();
			info.setUrl(MSG + a + ".do");
			info.setName(a);
			// Each action's id is appended with a comma before every id but the first, giving the
			// comma-joined list the access key helper takes.
			ids.append(ids.length() == 0 ? "" : ",").append(actions.save(info).getId());
		}
		clientKey = accessKey(admin, "msgtest-client", ids.toString());
		IMSenderUtil.initClient(null, clientKey, "smartweb");
	}

	@AfterClass
	public static void stopServers() throws Exception {
		// Restores after every test, putting back saved values and removing keys that were absent,
		// before the servers stop.
		saved.forEach((k, v) -> {
			if (v == null) {
				Const.serviceConfigMap.remove(k);
			} else {
				Const.serviceConfigMap.put(k, v);
			}
		});
		jetty.stop();
		mail.stop();
		sms.stop();
	}

	private static void set(String key, String value) {
		Const.serviceConfigMap.put(key, value);
	}

	private static JsonNode msg(String action, Map<String, String> params) throws Exception {
		return json(admin, MSG + action + ".do", params);
	}

	private static void template(String id, String content) throws Exception {
		assertEquals("success", msg("saveTemplate", Map.of("id", id, "name", id, "appId", "smartweb", "content", content)).get("status").asText());
	}

	/** History rows of that address, newest first. */
	private static JsonNode history(String address) throws Exception {
		// Sorting by id in descending order puts the row written last first, so `/0` is the latest
		// message to that address.
		return msg("list", Map.of("msgRecvAddress", address, "pageSize", "10", "pageIndex", "0", "sortField", "id", "sortOrder", "desc")).get("data");
	}

	private static int plan(String name, int style, int delay, int unit) throws Exception {
		assertEquals("success", msg("savePlan", Map.of("name", name, "sendStyle", "" + style, "delayTime", "" + delay, "delayUnit", "" + unit, "dayStartHour", "0", "dayEndOur", "24", "disabled", "0")).get("status").asText());
		// Returns the id of the first plan listed under that name, so plan names must be unique
		// for the id to be the right one.
		return msg("listPlan", Map.of("name", name)).at("/data/0/id").asInt();
	}

	private static List<Map<String, Object>> smsTo(String phone) {
		// Filters every request the SMS gateway has received by the phone number it carried.
		return sms.messages().stream().filter(m -> phone.equals(m.get("phone"))).collect(java.util.stream.Collectors.toList());
	}

	private static List<MimeMessage> mailTo(String address) throws Exception {
		List<MimeMessage> list = new java.util.ArrayList<>();
		for (MimeMessage m : mail.getReceivedMessages()) {
			// Matches against the printed list of all recipients, so an address is found wherever
			// it appears among them.
			if (java.util.Arrays.toString(m.getAllRecipients()).contains(address)) {
				list.add(m);
			}
		}
		return list;
	}

	@Test
	public void sendsSmsByAliyunAndMailNowFromTemplates() throws Exception {
		assertEquals("success", msg("sendGsmMessage", Map.of("phones", "[\"13811110001\",\"13811110002\"]", "templateId", "SMS_7001", "vars", "{\"vCode\":\"556677\"}")).get("status").asText());
		// Each phone in the list gets its own gateway request carrying the template code and the
		// variables.
		Map<String, Object> got = smsTo("13811110002").get(0);
		assertEquals("SMS_7001", got.get("templateCode"));
		assertEquals("556677", ((Map<?, ?>) got.get("templateParam")).get("vCode"));
		assertEquals(1, smsTo("13811110001").size());
		// Status 1 marks a sent row, and its content is the template rendered with the variables.
		assertEquals(1, history("13811110001").at("/0/status").asInt());
		assertEquals("验证码556677", history("13811110001").at("/0/content").asText());

		assertEquals("success", msg("sendEmail", Map.of("emailAddresses", "msgtest.a@example.com,msgtest.b@example.com", "templateId", "msgtest_mail", "vars", "{\"userName\":\"张三\",\"text\":\"今晚维护\"}")).get("status").asText());
		assertEquals("<p>张三: 今晚维护</p>", mailTo("msgtest.b@example.com").get(0).getContent());
		// The mail subject is `系统消息-` followed by the template id.
		assertEquals("系统消息-msgtest_mail", mailTo("msgtest.a@example.com").get(0).getSubject());
		assertEquals(1, history("msgtest.a@example.com").at("/0/status").asInt());
		// Without a template, the `content` variable is sent as the message body.
		assertEquals("success", msg("sendEmail", Map.of("emailAddresses", "msgtest.c@example.com", "vars", "{\"content\":\"直接内容\"}")).get("status").asText());
		assertEquals(1, mailTo("msgtest.c@example.com").size());

		// the gateway refuses a bad number: the row stays unsent with the gateway's reason; a missing template is refused
		msg("sendGsmMessage", Map.of("phones", "12345", "templateId", "SMS_7001", "vars", "{\"vCode\":\"1\"}"));
		// Status 0 marks an unsent row; the gateway's refusal is kept as the row's reason.
		assertEquals(0, history("12345").at("/0/status").asInt());
		assertEquals("发送失败:非法手机号", history("12345").at("/0/reason").asText());
		assertEquals("模板msgtest_none不存在", msg("sendEmail", Map.of("emailAddresses", "msgtest.d@example.com", "templateId", "msgtest_none", "vars", "{\"a\":1}")).get("tooltip").asText());
	}

	@Test
	public void sendsByPlanAndResendsUnsent() throws Exception {
		// Both plans use send style 2 and a delay of 2; unit 0 sends within seconds, while unit 2
		// sends hours later.
		int soon = plan("msgtest-2s", 2, 2, 0);
		int later = plan("msgtest-2h", 2, 2, 2);
		msg("sendEmail", Map.of("emailAddresses", "msgtest.timer@example.com", "templateId", "msgtest_mail", "plan", "" + soon, "vars", "{\"userName\":\"李四\",\"text\":\"定时\"}"));
		// The row is first stored unsent, and the scheduler sends it when the plan's time comes;
		// the loop waits up to 15 s for the mail.
		assertEquals(0, history("msgtest.timer@example.com").at("/0/status").asInt());
		long end = System.currentTimeMillis() + 15000;
		while (mailTo("msgtest.timer@example.com").isEmpty() && System.currentTimeMillis() < end) {
			Thread.sleep(300);
		}
		assertEquals(1, mailTo("msgtest.timer@example.com").size());

		// two hours ahead, not two months: the delay unit is the plan's, then resend one and resend by time
		msg("sendGsmMessage", Map.of("phones", "13822220001", "templateId", "SMS_7001", "plan", "" + later, "vars", "{\"vCode\":\"8\"}"));
		msg("sendGsmMessage", Map.of("phones", "13822220002", "templateId", "SMS_7001", "plan", "" + later, "vars", "{\"vCode\":\"9\"}"));
		long planned = SmartDispatcherServlet.MAPPER.getDateFormat().parse(history("13822220001").at("/0/senderTime").asText()).getTime();
		// Two hours is 2 × 3,600,000 = 7,200,000 ms, and one minute of tolerance is allowed either
		// way.
		assertEquals(System.currentTimeMillis() + 2 * 3600_000L, planned, 60_000L);
		assertTrue(smsTo("13822220001").isEmpty());
		// Resending sends the planned message at once and marks it sent, without waiting for its
		// time.
		assertEquals("success", msg("reSendMessage", Map.of("id", history("13822220001").at("/0/id").asText())).get("status").asText());
		assertEquals(1, smsTo("13822220001").size());
		assertEquals(1, history("13822220001").at("/0/status").asInt());
		// A window of two minutes either side of the planned time takes in the second planned
		// message and sends it.
		msg("sendMsgByTime", Map.of("startTime", "" + (planned - 120_000L), "endTime", "" + (planned + 120_000L)));
		assertEquals(1, smsTo("13822220002").size());
		JsonNode row = history("13822220002").get(0);
		assertEquals(1, row.get("status").asInt());
		// Sending rewrites `senderTime` to the moment it was sent, so it now starts with today's
		// date.
		assertTrue(row.get("senderTime").asText().startsWith(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date())));
	}

	@Test
	public void keepsPlansAndTemplates() throws Exception {
		int id = plan("msgtest-plan", 0, 0, 0);
		assertEquals("msgtest-plan", msg("loadOnePlan", Map.of("id", "" + id)).at("/data/name").asText());
		// Deleting a plan only disables it: it leaves the plan list and shows in the disabled list
		// until `deletePermanently` removes it.
		msg("deletePlan", Map.of("ids", "" + id));
		assertEquals(0, msg("listPlan", Map.of("name", "msgtest-plan")).get("total").asInt());
		assertEquals(1, msg("listDisabledPlan", Map.of("name", "msgtest-plan")).get("total").asInt());
		msg("deletePermanently", Map.of("ids", "" + id));
		assertEquals(0, msg("listDisabledPlan", Map.of("name", "msgtest-plan")).get("total").asInt());
		// A plan without a name is refused.
		assertEquals("error", msg("savePlan", Map.of("sendStyle", "0")).get("status").asText());

		template("msgtest_tpl", "T ${x}");
		assertEquals("success", msg("saveTemplate", Map.of("id", "msgtest_other", "name", "他人", "appId", "smartweb", "userId", "99999", "content", "O")).get("status").asText());
		JsonNode loaded = msg("loadAppTemplates", Map.of("templateId", "msgtest_tpl", "appId", "smartweb"));
		assertEquals("T ${x}", loaded.get("data").asText());
		assertEquals("模板不存在", msg("loadAppTemplates", Map.of("templateId", "msgtest_none")).get("tooltip").asText());
		// Templates of another user are listed while the ownership check setting is 0 and hidden
		// once it is 1.
		assertTrue(msg("loadMyTemplates", null).toString().contains("msgtest_other"));
		set("system.msg.template.auth.check", "1");
		try {
			assertFalse(msg("loadMyTemplates", null).toString().contains("msgtest_other"));
			assertTrue(msg("loadMyTemplates", null).toString().contains("msgtest_tpl"));
		} finally {
			set("system.msg.template.auth.check", "0");
		}
		// The id filter matches a prefix and the content filter a fragment; the test expects one
		// row.
		assertEquals(1, msg("listTemplate", Map.of("id", "msgtest_", "content", "T", "pageSize", "10", "pageIndex", "0")).get("total").asInt());
		msg("deleteTemplate", Map.of("msgTemplateIds", "msgtest_tpl,msgtest_other"));
		assertEquals(0, msg("listTemplate", Map.of("id", "msgtest_tpl", "pageSize", "10", "pageIndex", "0")).get("total").asInt());
	}

	@Test
	public void listsExportsAndDeletesHistory() throws Exception {
		msg("sendGsmMessage", Map.of("phones", "13833330001,13833330002", "templateId", "SMS_7001", "vars", "{\"vCode\":\"42\"}"));
		JsonNode page = msg("list", Map.of("msgRecvAddress", "1383333000", "msgStatus", "1", "pageSize", "1", "pageIndex", "0"));
		assertEquals(2, page.get("total").asInt());
		assertEquals(1, page.get("data").size());
		// Without paging parameters the list is answered with an error.
		assertEquals("error", msg("list", Map.of("msgRecvAddress", "1383333000")).get("status").asText());

		MockHttpServletResponse xls = call(admin, MSG + "list.do", Map.of("msgRecvAddress", "1383333000", "pageSize", "10", "pageIndex", "0", "method", "export"));
		Sheet sheet = new HSSFWorkbook(new ByteArrayInputStream(xls.getContentAsByteArray())).getSheetAt(0);
		// The first sheet row holds the column titles. Row 1 holds the first message's content in
		// column 2, and row 2 the second message's status text in column 4.
		assertEquals("号码", sheet.getRow(0).getCell(0).getStringCellValue());
		assertEquals("验证码42", sheet.getRow(1).getCell(2).getStringCellValue());
		assertEquals("发送成功", sheet.getRow(2).getCell(4).getStringCellValue());

		String first = history("13833330001").at("/0/id").asText();
		assertEquals("13833330001", msg("loadOne", Map.of("id", first)).at("/data/recvAddress").asText());
		// History rows can be removed through either `delete` or `deleteMessageHistory`, and after
		// both calls none remain for the prefix.
		msg("delete", Map.of("ids", first));
		msg("deleteMessageHistory", Map.of("msgHistoryIds", history("13833330002").at("/0/id").asText()));
		assertEquals(0, msg("list", Map.of("msgRecvAddress", "1383333000", "pageSize", "10", "pageIndex", "0")).get("total").asInt());
	}

	@Test
	public void imSenderUtilReachesTheServiceOverHttpWithAnAccessKey() throws Exception {
		// With a wrong key the service refuses the call, and `sendMessage` returns false instead
		// of throwing.
		IMSenderUtil.initClient(null, "wrong", "smartweb");
		assertFalse(IMSenderUtil.sendMessage(new String[] { "msgtest.key@example.com" }, Map.of("text", "x", "userName", "y"), "msgtest_mail"));
		IMSenderUtil.initClient(null, clientKey, "smartweb");
		assertEquals("验证码31", IMSenderUtil.getMsgContent(new HashMap<>(Map.of("vCode", "31")), "SMS_7001"));

		// 005_index's log-in code goes out through IMSenderUtil to the message service and reaches the mailbox
		set("system.validate.code.template", "SMS_7001");
		assertEquals("success", json(new MockHttpSession(servletContext), "/sendCode.do", Map.of("recvAddress", "msgtest.code@example.com")).get("status").asText());
		// The code is six digits placed into the template.
		assertTrue(String.valueOf(mailTo("msgtest.code@example.com").get(0).getContent()).matches("验证码\\d{6}"));
		assertTrue(IMSenderUtil.sendGSMMessage(new String[] { "13844440001", "13844440002" }, new HashMap<>(Map.of("vCode", "7")), 0, "SMS_7001"));
		assertEquals(1, smsTo("13844440002").size());
	}

	// 005_index and 006_logger through IMSenderUtil
	private static String code(String text) {
		// Keeps the six digits after `验证码`; for example, `验证码123456` gives `123456`. When no such
		// digits are present, `replaceAll` returns the text unchanged.
		return text.replaceAll("(?s).*验证码(\\d{6}).*", "$1");
	}

	/** A user approved by applyRegister (mail), given a new password by mail, logs in with the code sent by mail, then by SMS. */
	@Test
	public void noticesAndLogInCodesGoThroughTheMessageService() throws Exception {
		template("email_register_apply", "${user.realName}: ${user.userName}已通过");
		template("sms_email_password", "${userName}的密码是${password}");
		set("system.register.user.need.check", "1");
		confirmed(admin, "/user/addBusinessUser.do", Map.of("userName", "msgtest.u1@example.com", "realName", "注册甲", "userType", "-1"));
		set("system.register.user.need.check", "0");
		JsonNode user = confirmed(admin, "/user/list.do", Map.of("name", "msgtest.u1", "pageSize", "10", "pageIndex", "0")).at("/data/0");
		assertEquals("success", confirmed(admin, "/user/applyRegister.do", Map.of("userId", user.get("id").asText())).get("status").asText());
		assertEquals("注册甲: msgtest.u1@example.com已通过", mailTo("msgtest.u1@example.com").get(0).getContent());
		set("system.user.password.notice.type", "2");
		confirmed(admin, "/user/resetUserPwd.do", Map.of("userIds", user.get("id").asText()));
		// Drops everything up to the template's marker text, leaving only the password.
		String password = String.valueOf(mailTo("msgtest.u1@example.com").get(1).getContent()).replaceAll(".*的密码是", "");

		set("system.validate.code.template", "SMS_7001");
		set("login.validate.mode", "2");
		set("login.code.send.mode", "email");
		MockHttpSession s = new MockHttpSession(servletContext);
		assertEquals("success", json(s, "/sendLoginCode.do", Map.of("username", "msgtest.u1@example.com")).get("status").asText());
		// The third mail to the user carries the log-in code; the mails arrive in the order of
		// registration, password, then code.
		String mailed = code(String.valueOf(mailTo("msgtest.u1@example.com").get(2).getContent()));
		assertEquals("success", json(s, "/login.do", Map.of("username", "msgtest.u1@example.com", "password", password, "code", mailed, "redirectUrl", "ajax")).get("status").asText());

		set("login.code.send.mode", "sms");
		s = new MockHttpSession(servletContext);
		json(s, "/sendLoginCode.do", Map.of("username", "msgtest.u1@example.com"));
		// The SMS code is taken from the template variables the gateway received for the user's
		// phone.
		String texted = String.valueOf(((Map<?, ?>) smsTo(user.get("phone").asText()).get(0).get("templateParam")).get("vCode"));
		// Appending a digit makes the code wrong, so the log-in is refused and the same session
		// then logs in with the right code.
		assertEquals("验证码错误", json(s, "/login.do", Map.of("username", "msgtest.u1@example.com", "password", password, "code", texted + "1", "redirectUrl", "ajax")).get("tooltip").asText());
		assertEquals("success", json(s, "/login.do", Map.of("username", "msgtest.u1@example.com", "password", password, "code", texted, "redirectUrl", "ajax")).get("status").asText());
		set("login.validate.mode", "0");
	}

	/** The log alarm on the scheduler texts every user of the audit role through the message service. */
	@Test
	public void alarmTaskTextsEveryAuditUser() throws Exception {
		template("sms_email_log_alarm", "日志${total}条");
		// The audit role's id, assigned to each new user below, decides who the alarm texts.
		String role = String.valueOf(SmartHelper.getBean(SysRoleOrmDao.class).findByRoleCode("SYS_ROLE_AUDIT").get(0).getId());
		for (String phone : new String[] { "13855550001", "13855550002" }) {
			// Each user is named by their phone number, and the message history is later searched
			// for that number.
			confirmed(admin, "/user/addBusinessUser.do", Map.of("userName", phone, "realName", "审计" + phone, "userType", "-1"));
			String id = confirmed(admin, "/user/list.do", Map.of("name", phone, "pageSize", "10", "pageIndex", "0")).at("/data/0/id").asText();
			confirmed(admin, "/role/assignToUser.do", Map.of("roleIds", role, "userId", id));
		}
		set("system.log.alarm.mb.size", "0");
		set("system.log.alarm.sms.enabled", "1");
		// The alarm task is fired every second until the second user's history shows a message.
		assertTrue(LoggerTaskTest.fire("auditlogalarmtask", "0 0/10 * * * ?", () -> history("13855550002").size() > 0));
		set("system.log.alarm.sms.enabled", "0");
		assertTrue(history("13855550001").at("/0/content").asText().startsWith("日志"));
	}

	/** A plan of one work day sends on the next work day; a holiday on that day moves it to the one after. */
	@Test
	public void workDayPlanSkipsWeekendsAndFestivals() throws Exception {
		// Send style 2 with a delay of 1 in unit 4 is one work day ahead.
		int plan = plan("msgtest-1wd", 2, 1, 4);
		java.util.Calendar day = java.util.Calendar.getInstance();
		String[] expected = new String[2];
		for (int i = 0; i < 2; i++) {
			// Steps day by day past Saturdays and Sundays. For example, from a Friday the two
			// expected days are Monday and Tuesday.
			do {
				day.add(java.util.Calendar.DATE, 1);
			} while (day.get(java.util.Calendar.DAY_OF_WEEK) == java.util.Calendar.SATURDAY || day.get(java.util.Calendar.DAY_OF_WEEK) == java.util.Calendar.SUNDAY);
			// `%tF` formats the calendar as yyyy-MM-dd, matching the start of `senderTime`.
			expected[i] = String.format("%tF", day);
		}
		msg("sendEmail", Map.of("emailAddresses", "msgtest.wd1@example.com", "templateId", "msgtest_mail", "plan", "" + plan, "vars", "{\"userName\":\"甲\",\"text\":\"x\"}"));
		assertTrue(history("msgtest.wd1@example.com").at("/0/senderTime").asText().startsWith(expected[0]));
		// The holiday runs from the first expected day to the midnight that starts the second, so
		// a send planned for the first day moves to the second.
		json(admin, "/utility/festivalMng/save.do", Map.of("name", "msgtest假", "year", expected[0].substring(0, 4), "festivalType", "1", "startDate", expected[0] + " 00:00:00", "endDate", expected[1] + " 00:00:00"));
		String festival = json(admin, "/utility/festivalMng/list.do", Map.of("name", "msgtest假", "pageSize", "10", "pageIndex", "0")).at("/data/0/id").asText();
		try {
			msg("sendEmail", Map.of("emailAddresses", "msgtest.wd2@example.com", "templateId", "msgtest_mail", "plan", "" + plan, "vars", "{\"userName\":\"乙\",\"text\":\"y\"}"));
			assertTrue(history("msgtest.wd2@example.com").at("/0/senderTime").asText().startsWith(expected[1]));
		} finally {
			// The holiday is deleted permanently so later sends are not shifted.
			json(admin, "/utility/festivalMng/deletePermanently.do", Map.of("ids", festival));
		}
	}
}
