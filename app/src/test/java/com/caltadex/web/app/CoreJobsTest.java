/*
 * Starts ServiceMonitorListener once, on a servlet context of its own, with init-params that turn
 * on an HSQLDB server over a prepared file database and an RMI data service. It then checks the
 * API doc export servlet, the access log filter, that HSQLDB server, and data access through
 * RemoteDataAccessUtil. The RMI port is passed through Const.serviceConfigMap, a static map, so
 * the old value is saved before start and put back after the class. The HSQLDB test destroys the
 * listener context, which shuts that server down.
 */
package com.caltadex.web.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.servlet.ServletContextEvent;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletContext;

import com.caltadex.core.Const;
import com.caltadex.core.dao.page.PagingBean;
import com.caltadex.core.session.SessionListener;
import com.caltadex.web.core.Constants;
import com.caltadex.web.core.filter.AccessLoggerFilter;
import com.caltadex.web.core.listener.ServiceMonitorListener;
import com.caltadex.web.core.servlet.ApiDocServlet;
import com.caltadex.web.core.util.RemoteDataAccessUtil;
import com.caltadex.web.system.index.entity.SysRoleGroup;
import com.caltadex.web.system.index.entity.SysUser;
import com.caltadex.web.system.utility.entity.SysDictDef;

/** 001_core's own jobs in the started program: API doc export, access log, HSQLDB server and RMI data access. */
public class CoreJobsTest extends AppTestSupport {
	/**
	 * Holds only the listener's init-params, kept apart from the application's servletContext.
	 */
	private static MockServletContext monitorContext = new MockServletContext();
	private static ServiceMonitorListener monitor = new ServiceMonitorListener();
	private static String rmiPort;
	/**
	 * Previous value of rmi.service.port, which may be null, put back in restoreSettings.
	 */
	private static Object oldRmiPort;

	@BeforeClass
	public static void startMonitor() throws Exception {
		// database files for the HSQLDB server to serve
		try (Connection c = DriverManager.getConnection("jdbc:hsqldb:file:target/monitor-db/monitordb", "SA", "")) {
			// Creating a table and then shutting the database down writes the files and releases
			// them, so the server can open them.
			c.createStatement().execute("create table if not exists monitor_probe (id int)");
			c.createStatement().execute("shutdown");
		}
		monitorContext.addInitParameter("system.running.hsqldb.start", "true");
		monitorContext.addInitParameter("system.running.hsqldb.base.path", "target/monitor-db");
		monitorContext.addInitParameter("system.running.hsqldb.database", "monitordb");
		monitorContext.addInitParameter("system.running.hsqldb.port", freePort());
		monitorContext.addInitParameter("system.running.hsqldb.username", "SA");
		monitorContext.addInitParameter("system.running.hsqldb.password", "");
		monitorContext.addInitParameter("rmi.service.start", "true");
		rmiPort = freePort();
		// put returns the prior value, which is kept for restoring.
		oldRmiPort = Const.serviceConfigMap.put("rmi.service.port", rmiPort);
		monitor.contextInitialized(new ServletContextEvent(monitorContext));
	}

	@AfterClass
	public static void restoreSettings() {
		Const.serviceConfigMap.put("rmi.service.port", oldRmiPort);
	}

	private static String freePort() throws Exception {
		// Binding port 0 lets the system pick a free port; the socket is closed and the number is
		// returned as text.
		try (ServerSocket s = new ServerSocket(0)) {
			return String.valueOf(s.getLocalPort());
		}
	}

	@Test
	public void apiDocExportZipsTheDocuments() throws Exception {
		String base = Constants.APP_BASE_LOCATION;
		// APP_BASE_LOCATION is static, so it is switched to target/ only for this call and
		// restored in finally, even if service throws.
		Constants.APP_BASE_LOCATION = "target/";
		MockHttpServletRequest request = new MockHttpServletRequest(servletContext, "GET", "/apiDocExport");
		MockHttpServletResponse response = new MockHttpServletResponse();
		SessionListener.bind(request);
		try {
			new ApiDocServlet().service(request, response);
		} finally {
			// Unbinds the request so it does not stay attached after the test.
			SessionListener.bind(null);
			Constants.APP_BASE_LOCATION = base;
		}
		assertEquals("attachment; filename=api_doc.zip", response.getHeader("Content-Disposition"));
		Map<String, String> files = new HashMap<>();
		// Reads every zip entry into a map from entry name to its UTF-8 text.
		try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(response.getContentAsByteArray()))) {
			for (ZipEntry e; (e = zip.getNextEntry()) != null;) {
				files.put(e.getName(), new String(zip.readAllBytes(), StandardCharsets.UTF_8));
			}
		}
		// The archive must hold the API table, the entity doc and the URL map, each mentioning the
		// user list endpoint or its entity.
		assertTrue(files.get("api_doc.html").contains("<td>user/list.do</td>"));
		assertTrue(files.get("entity_doc.html").contains("(com.caltadex.web.system.index.entity.SysUser)"));
		assertTrue(files.get("url_api.js").contains("\"system.index.user.list\" : \"user/list.do\""));
	}

	@Test
	public void accessLoggerWritesEachRequest() throws Exception {
		StringWriter out = new StringWriter();
		// Captures only the message of each AccessFilterLogger event, one per line.
		WriterAppender appender = new WriterAppender(new PatternLayout("%m%n"), out);
		Logger.getLogger("AccessFilterLogger").addAppender(appender);
		MockHttpServletRequest request = new MockHttpServletRequest(servletContext, "GET", "/user/list.do");
		SessionListener.bind(request);
		try {
			new AccessLoggerFilter().doFilter(request, new MockHttpServletResponse(), new MockFilterChain());
		} finally {
			SessionListener.bind(null);
			Logger.getLogger("AccessFilterLogger").removeAppender(appender);
		}
		// A request without login is logged as one JSON line with the mock's default client
		// address, the full URL and login false.
		assertEquals("{\"client\":\"127.0.0.1\",\"url\":\"http://localhost/user/list.do\",\"login\":false}", out.toString().trim());
	}

	@Test
	public void hsqldbServerAnswersUntilTheProgramStops() throws Exception {
		// Connects over the hsql network protocol on the configured port, so it is the server that
		// answers, not the file database.
		String url = "jdbc:hsqldb:hsql://localhost:" + monitorContext.getInitParameter("system.running.hsqldb.port") + "/monitordb";
		try (Connection c = DriverManager.getConnection(url, "SA", "")) {
			assertTrue(c.createStatement().executeQuery("select count(*) from monitor_probe").next());
		}
		// After the context is destroyed, a new connection must fail with SQLException.
		monitor.contextDestroyed(new ServletContextEvent(monitorContext));
		try {
			DriverManager.getConnection(url, "SA", "").close();
			fail("HSQLDB server still answers");
		} catch (SQLException expected) {
		}
	}

	@Test
	public void remoteDataAccessOverRmi() throws Exception {
		// The first argument is an application id; another id is refused, as the last checks show.
		RemoteDataAccessUtil remote = new RemoteDataAccessUtil("smartweb", "127.0.0.1", rmiPort);
		// Saved in reverse order, so only the query's order by name sorts them.
		for (String name : List.of("rmi-group-b", "rmi-group-a")) {
			SysRoleGroup group = new SysRoleGroup();
			group.setName(name);
			assertEquals(Constants.SUCCESS, remote.save(SysRoleGroup.class, group));
		}
		String sql = "select id, name from sys_role_group where name like ? order by name";
		List<Map<String, Object>> rows = remote.query(sql, new Object[] { "rmi-group-%" });
		assertEquals("rmi-group-a", rows.get(0).get("name"));
		// With both paging arguments at 1, the single row returned is the second by name, while
		// the total still counts both.
		PagingBean page = remote.queryForPaging(sql, new Object[] { "rmi-group-%" }, 1, 1);
		assertEquals(2, page.getTotalItems());
		assertEquals("rmi-group-b", page.getData().get(0).get("name"));
		// Id of the first row by name, rmi-group-a.
		Integer id = (Integer) rows.get(0).get("id");
		assertEquals("rmi-group-a", remote.findOne(SysRoleGroup.class, id).getName());
		assertTrue(remote.findAll(SysRoleGroup.class).size() >= 2);
		for (Map<String, Object> row : rows) {
			assertEquals(Constants.SUCCESS, remote.delete(SysRoleGroup.class, row.get("id")));
		}
		assertNull(remote.findOne(SysRoleGroup.class, id));
		// Deleting a missing id returns a message naming that id instead of SUCCESS.
		assertTrue(remote.delete(SysRoleGroup.class, id).contains("with id " + id + " exists"));
		// Saving a SysDictDef without a name returns a message naming that field.
		assertTrue(remote.save(SysDictDef.class, new SysDictDef()).contains("SysDictDef.name"));
		admin();
		// Finder methods are invoked by name, with their argument array.
		assertEquals("admin", remote.queryEntityList(SysUser.class, "findByUserName", new Object[] { "admin" }).get(0).getUserName());
		// only findBy* methods may be called by name
		assertNull(remote.queryEntityList(SysRoleGroup.class, "deleteAll", new Object[0]));
		// another application's id is refused
		RemoteDataAccessUtil other = new RemoteDataAccessUtil("otherapp", "127.0.0.1", rmiPort);
		assertNull(other.query(sql, new Object[] { "rmi-group-%" }));
		assertNull(other.findAll(SysRoleGroup.class));
	}
}
