/*
 * Exercises the log-in and entry endpoints against the real dispatcher: password log-in with its
 * failure count, the dashboard, the menu tree, page routing, switching the locale, and the refusal
 * of role-bound actions to a session that has not logged in.
 */
package com.caltadex.web.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

import com.fasterxml.jackson.databind.JsonNode;

/** The jobs of the program's start: admin bootstrap, log-in, home page, menus, page routing, language. */
public class IndexControlTest extends AppTestSupport {

	@Test
	public void loginWithPasswordAndCountFailures() throws Exception {
		MockHttpSession session = admin();
		assertEquals("admin", json(session, "/checkLogin.do", null).at("/data/userName").asText());

		MockHttpSession other = new MockHttpSession(servletContext);
		JsonNode wrong = json(other, "/login.do", Map.of("username", "admin", "password", "bad", "redirectUrl", "ajax"));
		assertEquals("error", wrong.get("status").asText());
		json(other, "/login.do", Map.of("username", "admin", "password", "bad", "redirectUrl", "ajax"));
		// Each failed log-in increments a session attribute keyed by the user name, so two bad
		// passwords leave 2 in the session that made them.
		assertEquals(2, other.getAttribute("UserLoginFailedCount-admin"));
		assertEquals("error", json(other, "/checkLogin.do", null).get("status").asText());
	}

	@Test
	public void homePageMenusAndPages() throws Exception {
		MockHttpSession session = admin();
		assertEquals("/admin.jsp", call(session, "/dashboard.do", null).getForwardedUrl());
		JsonNode menus = json(session, "/menuTree.do", null);
		assertTrue(menus.at("/data/0/children").size() > 0);
		// `pageView-error-404` is routed to `/jsp/error/404.jsp`, with the dash-separated parts
		// becoming path segments.
		assertEquals("/jsp/error/404.jsp", call(session, "/pageView-error-404.do", null).getForwardedUrl());
		assertEquals("success", json(session, "/loadAuthList.do", null).get("status").asText());
	}

	@Test
	public void changeLanguage() throws Exception {
		MockHttpSession session = new MockHttpSession(servletContext);
		// `locale.do` offers two locales. A locale outside them, such as `fr_FR`, is answered with
		// an error.
		assertEquals(2, json(session, "/locale.do", null).get("data").size());
		assertEquals("Language changed", json(session, "/changeLocale.do", Map.of("locale", "en_US")).get("data").asText());
		assertEquals("error", json(session, "/changeLocale.do", Map.of("locale", "fr_FR")).get("status").asText());
	}

	@Test
	public void roleBoundActionNeedsLogin() throws Exception {
		MockHttpServletResponse refused = call(new MockHttpSession(servletContext), "/user/list.do", null);
		assertTrue(refused.getContentAsString(), refused.getContentAsString().contains("\"status\":\"error\""));
		JsonNode list = json(admin(), "/user/list.do", Map.of("pageSize", "10", "pageIndex", "1"));
		assertEquals("success", list.get("status").asText());
		// Page index 1 with page size 10 holds rows 10 to 19. The expected size is total − 10,
		// capped at 10 and floored at 0; for example, a total of 13 gives 3.
		assertEquals(Math.max(0, Math.min(10, list.get("total").asInt() - 10)), list.get("data").size());
	}
}
