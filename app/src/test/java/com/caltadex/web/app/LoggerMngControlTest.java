/*
 * Audits log-ins and the log store. A failed log-in writes an audit entry through `LoggerUtil`
 * into `sys_log`, and the `loggerMng` endpoints then list, filter and export those rows. Rows
 * inserted by JDBC are cleared into a spreadsheet backup, which is then recovered into the table.
 * Every request runs as admin, except one that checks a session without admin access is refused.
 */
package com.caltadex.web.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

import com.caltadex.core.dao.JdbcDao;
import com.caltadex.core.smart.SmartHelper;
import com.fasterxml.jackson.databind.JsonNode;

/** The audit log jobs of 006_logger: entries written through LoggerUtil land in sys_log and are listed, exported, backed up and recovered. */
public class LoggerMngControlTest extends AppTestSupport {

	private static final String URL = "/logger/loggerMng/";

	@Test
	public void auditLogLandsInSysLogIsListedAndExported() throws Exception {
		MockHttpSession session = admin();
		// The failed log-in of a name containing an apostrophe writes the audit entry that is
		// filtered for below, and the quote must survive both the write and the query.
		json(new MockHttpSession(servletContext), "/login.do", Map.of("username", "o'hara_j1", "password", "bad", "redirectUrl", "ajax"));
		// Log type 1 with the sub-types `101,104` selects log-in entries, and the message filter
		// narrows them to this user.
		Map<String, String> filter = Map.of("logMsg", "o'hara_j1", "logType", "1", "subLogType", "101,104", "pageSize", "10", "pageIndex", "0");
		JsonNode list = json(session, URL + "listLogMsg.do", filter);
		assertEquals(list.toString(), 1, list.get("total").asInt());
		assertEquals("o'hara_j1 登陆系统失败", list.at("/data/0/logMsg").asText());
		assertEquals("失败", list.at("/data/0/logResult").asText());
		assertEquals("SYS_LOG_TYPE_LOGIN", list.at("/data/0/category").asText());

		MockHttpSession plain = new MockHttpSession(servletContext);
		// A session with no log-in cannot list the audit log.
		assertEquals("error", json(plain, URL + "listLogMsg.do", filter).get("status").asText());

		// The filter is copied into a `HashMap` because `Map.of` maps cannot be modified and the
		// export needs one more key.
		Map<String, String> export = new HashMap<>(filter);
		export.put("method", "export");
		MockHttpServletResponse xls = call(session, URL + "listLogMsg.do", export);
		assertTrue(xls.getHeader("Content-Disposition"), xls.getHeader("Content-Disposition").contains(".xls"));
		// A start date after the end date is answered with an error.
		assertEquals("error", json(session, URL + "listLogMsg.do", Map.of("startDate", "2024-01-02", "endDate", "2024-01-01")).get("status").asText());
	}

	@Test
	public void clearAndBackupThenRecover() throws Exception {
		MockHttpSession session = admin();
		JdbcDao jdbcDao = SmartHelper.getBean(JdbcDao.class);
		for (String t : new String[] { "2001-03-02 10:00:00", "2001-03-03 11:00:00" }) {
			// The two rows take their ids from the `SQ_SYS_LOG` sequence and fall inside the range
			// cleared below.
			jdbcDao.update("insert into sys_log (id, log_time, log_priority, log_type, log_sub_type, log_msg, log_username)"
					+ " values (next value for SQ_SYS_LOG, ?, 'INFO', '1', '105', ?, 'backup_j')", t, "backup_j " + t);
		}
		Map<String, String> range = Map.of("startDate", "2001-03-01 00:00:00", "endDate", "2001-03-31 00:00:00");
		Map<String, String> filter = Map.of("logUser", "backup_j", "pageSize", "10", "pageIndex", "0");
		// Clearing removes the range's rows from `sys_log` and writes them to a backup file. The
		// file is named from the range's start and end, each formatted as yyyyMMddHHmmss and
		// joined by an underscore, with `.xls` added.
		assertEquals("success", json(session, URL + "clearAndBackup.do", range).get("status").asText());
		assertEquals(0, json(session, URL + "listLogMsg.do", filter).get("total").asInt());
		assertTrue(json(session, URL + "listBackFiles.do", null).toString().contains("\"20010301000000_20010331000000.xls\""));

		// Recovery reads the named backup back into `sys_log`, and the next checks show the
		// message, sub-type and time survive the round trip.
		assertEquals("success", json(session, URL + "recoverLog.do", Map.of("fileName", "20010301000000_20010331000000.xls")).get("status").asText());
		JsonNode list = json(session, URL + "listLogMsg.do", filter);
		assertEquals(2, list.get("total").asInt());
		// The newest row is listed first.
		assertEquals("backup_j 2001-03-03 11:00:00", list.at("/data/0/logMsg").asText());
		assertEquals("105", list.at("/data/0/logSubType").asText());
		assertEquals("2001-03-03 11:00:00", list.at("/data/0/logTime").asText());

		// A range reaching into the future is refused with the tooltip saying only data older than
		// one day can be cleared.
		assertEquals("只能清理1天以前的数据", json(session, URL + "clearAndBackup.do", Map.of("startDate", "2001-03-01", "endDate", "2099-01-01")).get("tooltip").asText());
		assertEquals("error", json(session, URL + "clearAndBackup.do", Map.of("startDate", "1999-03-01", "endDate", "1999-03-02")).get("status").asText());
		// Recovering a file that does not exist is answered with an error.
		assertEquals("error", json(session, URL + "recoverLog.do", Map.of("fileName", "no_such_j.xls")).get("status").asText());
	}
}
