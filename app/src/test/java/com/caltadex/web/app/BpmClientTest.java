/*
 * Runs BpmClient calls against a BPM server started in-process. It also sends browser-style
 * requests through BpmExecuteProxyServlet, configured from the init-params in web.xml. Setup
 * starts the server once and builds one shared client and one shared servlet, so process instances
 * started by one test stay visible to the others, which is why some counts use >=. Each request
 * goes through proxy, which binds it to SessionListener before servicing, and proxyJson parses the
 * reply with the shared Jackson mapper. Handler rows are written, and user rows read, through
 * JdbcDao, which is obtained from SmartHelper.
 */
package com.caltadex.web.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletConfig;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.caltadex.core.dao.JdbcDao;
import com.caltadex.core.session.SessionListener;
import com.caltadex.core.smart.SmartDispatcherServlet;
import com.caltadex.core.smart.SmartHelper;
import com.caltadex.standin.bpm.BpmServerStandIn;
import com.caltadex.web.app.service.impl.BpmExpenseExecutorServiceImpl;
import com.caltadex.web.system.bpm.client.BpmClient;
import com.caltadex.web.system.bpm.client.auth.impl.SmartAuthProxyImpl;
import com.caltadex.web.system.bpm.client.bean.BpmConstants;
import com.caltadex.web.system.bpm.client.bean.BpmConstants.InstanceStatus;
import com.caltadex.web.system.bpm.client.bean.InstanceEntryBean;
import com.caltadex.web.system.bpm.client.bean.StateInstanceListMapBean;
import com.caltadex.web.system.bpm.client.bean.TaskBean;
import com.caltadex.web.system.bpm.client.bean.TaskCompleteData;
import com.caltadex.web.system.bpm.client.bean.TaskCompleteData.TaskAction;
import com.caltadex.web.system.bpm.client.bean.TerminateVO;
import com.caltadex.web.system.bpm.client.servlet.BpmExecuteProxyServlet;
import com.fasterxml.jackson.databind.JsonNode;

/** 004_client against the BPM stand-in over HTTP: the client's calls, the proxy servlet as web.xml sets it up, the handler table, the auth proxy. */
public class BpmClientTest extends AppTestSupport {
	/**
	 * Shared by every test and stopped in stopBpm.
	 */
	private static BpmServerStandIn bpm;
	/**
	 * Bound to the server URL and to the access key the server was started with.
	 */
	private static BpmClient client;
	/**
	 * Initialised once, with init-params copied from web.xml and then overridden for the local
	 * server.
	 */
	private static BpmExecuteProxyServlet servlet;

	@BeforeClass
	public static void startBpm() throws Exception {
		// Port 0 is passed, and the real port is read back through getPort for every URL built
		// below.
		bpm = BpmServerStandIn.start(0, "test-key");
		String url = "http://localhost:" + bpm.getPort();
		client = new BpmClient(url, "test-key");
		MockServletConfig config = new MockServletConfig(servletContext, "bpmProxyServlet");
		// The path is relative to the working directory, so the test must run from the module
		// root; every init-param in the whole file is copied, not only those of this servlet.
		NodeList params = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse("src/main/webapp/WEB-INF/web.xml").getElementsByTagName("init-param");
		for (int i = 0; i < params.getLength(); i++) {
			Element p = (Element) params.item(i);
			config.addInitParameter(p.getElementsByTagName("param-name").item(0).getTextContent(), p.getElementsByTagName("param-value").item(0).getTextContent());
		}
		// These are added after the web.xml values, so under the same names they replace them and
		// point the servlet at the local server.
		config.addInitParameter("serviceUrl", url);
		config.addInitParameter("accessKey", "test-key");
		servlet = new BpmExecuteProxyServlet();
		servlet.init(config);
	}

	@AfterClass
	public static void stopBpm() {
		bpm.stop();
	}

	/** One browser request to /bpmClient/bpmProxyServlet.bpm: query parameters, and a JSON body when given. */
	private static MockHttpServletResponse proxy(MockHttpSession session, String query, String body) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest(servletContext, "POST", "/bpmClient/bpmProxyServlet.bpm");
		// A null session is replaced by a fresh, empty session.
		request.setSession(session == null ? new MockHttpSession(servletContext) : session);
		// Each pair is split at its first '='; a pair without '=' makes substring throw, and
		// values are not URL-decoded.
		for (String pair : query.split("&")) {
			request.addParameter(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
		}
		if (body != null) {
			// Without a body, only the query parameters reach the servlet.
			request.setContentType("application/json");
			request.setContent(body.getBytes(StandardCharsets.UTF_8));
		}
		MockHttpServletResponse response = new MockHttpServletResponse();
		// The request is bound to SessionListener before the servlet runs and is not unbound
		// afterwards.
		SessionListener.bind(request);
		servlet.service(request, response);
		return response;
	}

	private static JsonNode proxyJson(MockHttpSession session, String query, String body) throws Exception {
		return SmartDispatcherServlet.MAPPER.readTree(proxy(session, query, body).getContentAsString());
	}

	private static TerminateVO terminate(String instanceId, String reason) {
		// The request to terminate a single instance, with the reason recorded on it.
		TerminateVO vo = new TerminateVO();
		vo.setInstanceId(instanceId);
		vo.setReason(reason);
		return vo;
	}

	@Test
	public void clientStartsProcessesAndMovesTasks() {
		// The server is expected to offer exactly two process models.
		assertEquals(2, client.listModels().size());
		assertEquals("leave-start-form", client.loadStartedForm("leave"));
		// The leave process starts without a business key; the expense process gets BX-7, which
		// later lookups use.
		InstanceEntryBean leave = client.newProcess(new InstanceEntryBean("leave", "alice", null, "alice请假"));
		InstanceEntryBean expense = client.newProcess(new InstanceEntryBean("expense", "alice", "BX-7", "alice报销"));
		assertEquals(BpmConstants.PROCESS_STARTED_STATUS, leave.getProcessStatus());

		TaskBean fill = client.listUserTasks("alice", null, null).get(0);
		// The starter's first task is completed with a comment, and the process is still running
		// afterwards.
		assertEquals("running", client.completeTask(new TaskCompleteData("alice", fill.getTaskId(), "请批准", TaskAction.ACTION_OK)).getProcessStatus());
		TaskBean approve = client.listFirstProcessTask(leave.getProcessInstanceId(), null);
		// The approval task is offered to the SYS_ROLE_ADMIN group, and claiming it for another
		// user returns a message instead of "success".
		assertEquals(List.of("SYS_ROLE_ADMIN"), approve.getCandidateGroups());
		assertEquals("领取失败", client.takeTask(approve.getTaskId(), "bob", null));
		// The expense task, found by business key, is claimed, transferred to a second user and
		// released; each step returns "success", and the transfer changes the assignee.
		TaskBean audit = client.listBusinessTasks("BX-7", null).get(0);
		assertEquals("success", client.takeTask(audit.getTaskId(), "admin", null));
		assertEquals("success", client.transferTask(audit.getTaskId(), "bob", "admin"));
		assertEquals("bob", client.loadTask(audit.getTaskId()).getAssignee());
		assertEquals("success", client.releaseTask(audit.getTaskId(), "bob"));
		// The check uses >= because other tests may leave more group tasks open on the shared
		// server.
		assertTrue(client.listGroupTasks("SYS_ROLE_ADMIN", null, null).size() >= 2);
		// Completing the approval task ends the leave process.
		assertEquals("finished", client.completeTask(new TaskCompleteData("admin", approve.getTaskId(), "同意", TaskAction.ACTION_OK)).getProcessStatus());

		// The comment given when the first task was completed is stored with that task's data.
		assertEquals("请批准", client.loadTaskData(fill.getTaskId()).getComment());
		assertEquals(2, client.loadProcessDataByInstanceId(leave.getProcessInstanceId(), true).size());
		// For the starter, the completed-task list holds only the leave instance, and one of their
		// started instances is finished.
		assertEquals(List.of(leave.getProcessInstanceId()), client.listUserCompletedTask("alice", null, null).getInstList());
		assertEquals(1, client.listHistoryTasks(leave.getProcessInstanceId(), "alice", null, null).size());
		StateInstanceListMapBean mine = client.listUserStartedInstStatusMap("alice", false, null, null);
		assertEquals(1, mine.getStatusInstList(InstanceStatus.finished).size());
		assertEquals("alice报销", client.loadInstanceEntryInfo(null, "BX-7").getProcessInstanceName());
		assertEquals(2, client.listProcess("alice", null, null, 10, 0).getTotal().intValue());

		// Terminating reports the state at the moment of the call, still running, while a later
		// listInstances shows the instance canceled.
		assertEquals(InstanceStatus.running, client.terminateInstance(terminate(expense.getProcessInstanceId(), "不报了")).getState());
		assertEquals(InstanceStatus.canceled, client.listInstances(List.of(expense.getProcessInstanceId())).get(0).getState());
	}

	@Test
	public void proxyServletRunsClientMethodsAndPassesDiagrams() throws Exception {
		MockHttpSession admin = admin();
		// The body nests the bean under its parameter name and gives no starter; the reply shows
		// the session user filled in as starter.
		JsonNode started = proxyJson(admin, "method=newProcess", "{\"instanceEntryBean\":{\"processKey\":\"leave\",\"processInstanceName\":\"管理员请假\"}}");
		assertEquals("success", started.get("status").asText());
		assertEquals("admin", started.at("/data/starter").asText());
		String id = started.at("/data/processInstanceId").asText();
		// The first task of the new instance is assigned to the admin who started it.
		assertEquals("admin", proxyJson(admin, "method=listProcessTasks&instanceId=" + id, null).at("/data/0/assignee").asText());

		// The viewer page links its image back through the same servlet, with type=diagramRssProxy
		// and the diagram path as rssId.
		String page = proxy(admin, "type=diagramViewer&instanceId=" + id, null).getContentAsString();
		assertTrue(page, page.contains("/bpmClient/bpmProxyServlet.bpm?type=diagramRssProxy&rssId=/bpm/diagram/instance-" + id + ".png"));
		// Fetching that link returns PNG bytes, and bytes 1 to 3 of every PNG file spell "PNG".
		MockHttpServletResponse image = proxy(admin, "type=diagramRssProxy&rssId=/bpm/diagram/instance-" + id + ".png", null);
		assertTrue(image.getContentType().startsWith("image/png"));
		assertEquals("PNG", new String(image.getContentAsByteArray(), 1, 3, StandardCharsets.ISO_8859_1));
	}

	@Test
	public void handlerInTableIsCalledBackWhenTaskCompletes() throws Exception {
		// Registers the executor class as an enabled handler for one key; the reloadHandlerMap
		// request makes the servlet read the table again and answers with an empty body.
		SmartHelper.getBean(JdbcDao.class).update("insert into sys_bpm_handler_map(id,handler_class,disabled) values(?,?,0)", "expense:1:2",
				BpmExpenseExecutorServiceImpl.class.getName());
		assertEquals("", proxy(null, "type=reloadHandlerMap", null).getContentAsString().trim());
		InstanceEntryBean expense = client.newProcess(new InstanceEntryBean("expense", "carol", "BX-8", "carol报销"));
		String taskId = client.listBusinessTasks("BX-8", null).get(0).getTaskId();

		// The task is completed through the servlet as admin, with ACTION_OK and a businessEntity,
		// which reaches the handler's onCompleteTask.
		JsonNode done = proxyJson(admin(), "method=completeTask",
				"{\"taskCompleteData\":{\"taskId\":\"" + taskId + "\",\"action\":\"ACTION_OK\",\"businessEntity\":{\"amount\":300}}}");
		assertEquals("success", done.get("data").asText());
		// Each recorded call holds the method name, then the task data with the session user as
		// completor, then the business entity as a map.
		Object[] call = BpmExpenseExecutorServiceImpl.CALLS.get(0);
		assertEquals("onCompleteTask", call[0]);
		assertEquals(expense.getProcessInstanceId(), ((TaskCompleteData) call[1]).getProcessInstanceId());
		assertEquals("admin", ((TaskCompleteData) call[1]).getCompletor());
		assertEquals(Map.of("amount", 300), call[2]);
		// without an action no business method is called, and the reply says so
		client.newProcess(new InstanceEntryBean("expense", "carol", "BX-10", "carol报销"));
		String next = client.listBusinessTasks("BX-10", null).get(0).getTaskId();
		// No action field is sent here.
		JsonNode skipped = proxyJson(admin(), "method=completeTask", "{\"taskCompleteData\":{\"taskId\":\"" + next + "\"}}");
		assertEquals("success", skipped.get("status").asText());
		assertTrue(skipped.get("data").asText().startsWith("null "));
	}

	@Test
	public void authProxyAnswersFromUserTables() throws Exception {
		MockHttpSession admin = admin();
		client.newProcess(new InstanceEntryBean("expense", "dave", "BX-9", "dave报销"));
		// listGroupTasks is called without a group parameter, and the reply must still list at
		// least one instance.
		JsonNode group = proxyJson(admin, "method=listGroupTasks", null);
		assertTrue(group.toString(), group.get("data").findValuesAsText("processInstanceId").size() > 0);

		// Current user and roles are looked up by session id; the other calls take user and role
		// ids read from SYS_WEB_USER and sys_role_user_link.
		SmartAuthProxyImpl auth = new SmartAuthProxyImpl();
		assertEquals("admin", auth.currentUser(admin.getId()));
		assertTrue(auth.currentUserRoles(admin.getId()).contains("SYS_ROLE_ADMIN"));
		JdbcDao dao = SmartHelper.getBean(JdbcDao.class);
		String adminId = String.valueOf(dao.queryForList("select id from SYS_WEB_USER where user_name=?", "admin").get(0).get("id"));
		// The row key is roleId although the column is role_id, so the DAO returns camel-case
		// keys.
		String roleId = String.valueOf(dao.queryForList("select role_id from sys_role_user_link where user_id=?", Integer.valueOf(adminId)).get(0).get("roleId"));
		assertEquals("admin@mail.example", auth.getUser(adminId).getEmail());
		// Phones are looked up by role alone, with a null group id.
		assertEquals(List.of("13000000000"), auth.getGroupRoleUsersPhone(null, roleId));
		assertTrue(auth.checkUserInGroupAndRole(adminId, null, roleId));
		// A role id of -1 matches no link, so the check is false.
		assertFalse(auth.checkUserInGroupAndRole(adminId, null, "-1"));
	}

	@Test
	public void mistakesGetAnAnswer() throws Exception {
		// A completion without a completor returns null and leaves the reason in getLastErr.
		assertNull(client.completeTask(new TaskCompleteData(null, "1", null, TaskAction.ACTION_OK)));
		assertEquals("必须指定任务完成人ID", client.getLastErr());
		// An unknown instance gives null from the client, while the same call through the servlet
		// reports success with a null data field.
		assertNull(client.terminateInstance(terminate("no-such", "x")));
		JsonNode viaServlet = proxyJson(admin(), "method=terminateInstance", "{\"instanceId\":\"no-such\"}");
		assertEquals("success", viaServlet.get("status").asText());
		assertTrue(viaServlet.get("data").isNull());
		// With a key the server does not accept, the client returns an empty model list instead of
		// throwing, and the error text is in getLastErr.
		BpmClient wrongKey = BpmClient.getInstance("http://localhost:" + bpm.getPort(), "bad-key");
		assertTrue(wrongKey.listModels().isEmpty());
		assertEquals("accessKey无效", wrongKey.getLastErr());
	}
}
