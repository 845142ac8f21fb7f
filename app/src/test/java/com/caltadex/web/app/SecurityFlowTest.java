/*
 * Drives *.do requests through mock sessions to check three outcomes of the security flow. Open
 * actions answer without a login, and unknown paths get 404. A logged-in user whose role lacks an
 * action is refused. A guarded action is first answered with an error whose data is an action id;
 * validatePassword trades the right password for a token, and that id and token let one repeat of
 * the call through.
 */
package com.caltadex.web.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.util.Map;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

import com.fasterxml.jackson.databind.JsonNode;

/** The branches of the security flow each *.do request goes through. */
public class SecurityFlowTest extends AppTestSupport {

	@Test
	public void openActionsNeedNoLogin() throws Exception {
		MockHttpSession session = new MockHttpSession(servletContext);
		assertEquals("success", json(session, "/pubKey.do", null).get("status").asText());
		// loadAuthList needs a login, so a session that never logged in gets the not-logged-in
		// tooltip rather than data.
		assertEquals("用户未登录", json(session, "/loadAuthList.do", null).get("tooltip").asText());
		// An unmapped action gets a plain 404 status before any login check turns it into a JSON
		// error.
		assertEquals(404, call(session, "/noSuchAction.do", null).getStatus());
	}

	@Test
	public void roleBindingRefusesOtherRoles() throws Exception {
		admin();
		user("clerk", "13100000000");
		MockHttpSession session = new MockHttpSession(servletContext);
		json(session, "/login.do", Map.of("username", "clerk", "password", "abc12345", "redirectUrl", "ajax"));

		assertEquals("success", json(session, "/user/list.do", Map.of("pageSize", "5", "pageIndex", "1")).get("status").asText());
		// The same clerk session passes user/list but is refused deletePermanent, so the check is
		// per action and not just per login.
		assertEquals("没有访问该服务的权限", json(session, "/user/deletePermanent.do", Map.of("userIds", "9")).get("tooltip").asText());
	}

	@Test
	public void passwordConfirmationGuardsSensitiveActions() throws Exception {
		MockHttpSession session = admin();
		// Without uniqueActionId and pwdConfirmToken, the guarded call returns status error and
		// puts the action id in data.
		JsonNode first = json(session, "/user/loadOne.do", Map.of("id", "1"));
		String id = first.get("data").asText();
		assertEquals("error", first.get("status").asText());

		assertEquals("error", json(session, "/validatePassword.do", Map.of("uniqueActionId", id, "password", "bad")).get("status").asText());
		String token = json(session, "/validatePassword.do", Map.of("uniqueActionId", id, "password", "123456")).get("data").asText();
		Map<String, String> confirmed = Map.of("id", "1", "uniqueActionId", id, "pwdConfirmToken", token);
		assertEquals("admin", json(session, "/user/loadOne.do", confirmed).at("/data/userName").asText());
		// Replaying the same id and token a second time is not accepted, so a token serves one
		// call only.
		assertNotEquals("success", json(session, "/user/loadOne.do", confirmed).get("status").asText());
		// the password loadOne hides from the reply stays in the database
		Map<String, String> login = Map.of("username", "admin", "password", "123456", "redirectUrl", "ajax");
		assertEquals("success", json(new MockHttpSession(servletContext), "/login.do", login).get("status").asText());
	}
}
