package com.caltadex.web.app;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.DispatcherType;
import javax.servlet.ServletContextEvent;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletContext;

import com.caltadex.core.session.SessionFilter;
import com.caltadex.core.session.SessionListener;
import com.caltadex.core.smart.SmartContextListener;
import com.caltadex.core.smart.SmartDispatcherServlet;
import com.caltadex.core.smart.SmartHelper;
import com.caltadex.web.core.util.PasswordUtil;
import com.caltadex.web.system.index.entity.SysUser;
import com.caltadex.web.system.index.service.SysUserService;
import com.fasterxml.jackson.databind.JsonNode;

/** Starts the real program (web.xml's listener, Spring configuration, filter and dispatcher) once, on an in-memory database. */
public abstract class AppTestSupport {
	protected static MockServletContext servletContext;
	private static SmartDispatcherServlet dispatcher;

	static {
		System.setProperty("jdbc.url", "jdbc:hsqldb:mem:apptest;sql.syntax_mys=true");
		servletContext = new MockServletContext("src/main/webapp", new FileSystemResourceLoader());
		servletContext.addInitParameter("smartConfigLocation", "WEB-INF/smartweb.properties");
		new SmartContextListener().contextInitialized(new ServletContextEvent(servletContext));
		dispatcher = new SmartDispatcherServlet();
	}

	/** One request through SessionFilter and the dispatcher, in the given session. */
	protected static MockHttpServletResponse call(MockHttpSession session, String url, Map<String, String> params) throws Exception {
		return call(session, url, params, null, null);
	}

	/** The same with a request body of that content type (none when contentType is null). */
	protected static MockHttpServletResponse call(MockHttpSession session, String url, Map<String, String> params, String contentType, byte[] body) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest(servletContext, "POST", url);
		request.setServletPath(url);
		request.setSession(session);
		request.addHeader("Accept", "application/json");
		if (params != null) {
			params.forEach(request::addParameter);
		}
		if (contentType != null) {
			request.setContentType(contentType);
			request.setContent(body);
		}
		MockHttpServletResponse response = new MockHttpServletResponse();
		SessionListener.bind(request);
		new SessionFilter().doFilter(request, response, new MockFilterChain(dispatcher));
		return response;
	}

	protected static JsonNode json(MockHttpSession session, String url, Map<String, String> params) throws Exception {
		return SmartDispatcherServlet.MAPPER.readTree(call(session, url, params).getContentAsByteArray());
	}

	/** A session logged in as the admin made by newAdminCount.do. */
	protected static MockHttpSession admin() throws Exception {
		MockHttpSession session = new MockHttpSession(servletContext);
		call(session, "/newAdminCount.do", null);
		json(session, "/login.do", Map.of("username", "admin", "password", "123456", "redirectUrl", "ajax"));
		return session;
	}

	// 002_file, 003_message
	/** The program's *.do actions over real HTTP on a free loopback port, with web.xml's listener, filter and dispatcher. */
	protected static Server httpServer() throws Exception {
		Server server = new Server(new InetSocketAddress("127.0.0.1", 0));
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		context.addEventListener(new SessionListener());
		context.addFilter(SessionFilter.class, "*.do", EnumSet.of(DispatcherType.REQUEST));
		context.addServlet(SmartDispatcherServlet.class, "*.do");
		server.setHandler(context);
		server.start();
		return server;
	}

	/** A new access key bound to admin (valid 2020 to 2099), granted those actions (ids separated by commas); answers the key. */
	protected static String accessKey(MockHttpSession admin, String name, String actionIds) throws Exception {
		json(admin, "/accessKeyMng/save.do", Map.of("name", name, "bindUser", "admin", "startDate", "2020-01-01 00:00:00", "expiredDate", "2099-01-01 00:00:00", "disabled", "0"));
		JsonNode key = json(admin, "/accessKeyMng/list.do", Map.of("name", name, "pageSize", "10", "pageIndex", "0")).at("/data/0");
		assertEquals("success", json(admin, "/accessKeyMng/assignActions.do", Map.of("actionIds", actionIds, "accessKeyId", key.get("id").asText())).get("status").asText());
		return key.get("accessKey").asText();
	}

	// 007_utility, 005_index (UtilityControlTest, UserControlTest)
	/** A multipart upload of one file part named "file", with these request parameters, through SessionFilter and the dispatcher. */
	protected static JsonNode upload(MockHttpSession session, String url, Map<String, String> params, String fileName, byte[] content) throws Exception {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.write(("--UT\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		body.write(content);
		body.write("\r\n--UT--\r\n".getBytes(StandardCharsets.UTF_8));
		return SmartDispatcherServlet.MAPPER.readTree(call(session, url, params, "multipart/form-data; boundary=UT", body.toByteArray()).getContentAsByteArray());
	}

	// 005_index, 007_utility (UserControlTest, IndexAdminTest, UtilityControlTest, UtilityQueryTaskTest)
	/** An .xls file whose first sheet holds these rows of text, the first row the headers. */
	protected static byte[] xls(String[]... rows) throws Exception {
		HSSFWorkbook book = new HSSFWorkbook();
		HSSFSheet sheet = book.createSheet();
		for (int i = 0; i < rows.length; i++) {
			HSSFRow row = sheet.createRow(i);
			for (int j = 0; j < rows[i].length; j++) {
				row.createCell(j).setCellValue(rows[i][j]);
			}
		}
		ByteArrayOutputStream xls = new ByteArrayOutputStream();
		book.write(xls);
		return xls.toByteArray();
	}

	// 005_index (shared by UserControlTest and MessageServiceTest)
	/** An action of the password-confirmed control, confirmed with the admin's password as the browser does. */
	protected static JsonNode confirmed(MockHttpSession session, String url, Map<String, String> params) throws Exception {
		JsonNode first = json(session, url, params);
		if (!"该操作需要验证密码".equals(first.path("tooltip").asText())) {
			return first;
		}
		Map<String, String> p = new HashMap<>(params);
		p.put("uniqueActionId", first.get("data").asText());
		p.put("pwdConfirmToken", json(session, "/validatePassword.do", Map.of("uniqueActionId", first.get("data").asText(), "password", "123456")).get("data").asText());
		return json(session, url, p);
	}

	// 005_index (shared by IndexAdminTest and SecurityFlowTest)
	/** A registered user of that name and phone, password abc12345. */
	protected static SysUser user(String name, String phone) {
		SysUser user = new SysUser();
		user.setUserName(name);
		user.setRealName(name);
		user.setPassword(PasswordUtil.getEncryptedStr("abc12345"));
		user.setEmail(name + "@mail.example");
		user.setPhone(phone);
		user.setUserType(1);
		user.setCompanyId(-1);
		SmartHelper.getBean(SysUserService.class).saveRegisterUser(user);
		return user;
	}
}
