/*
 * Changes a logger's level at run time through the `loggerDebug` endpoints, then checks the change
 * from three sides. It checks the filtered, paged logger list, the output captured by a
 * `WriterAppender` when `testWrite` logs, and the spreadsheet export. The finally block removes
 * the appender and clears the level, so the logger goes back to inheriting its parent's level.
 */
package com.caltadex.web.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.StringWriter;
import java.util.Map;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

import com.fasterxml.jackson.databind.JsonNode;

/** Logger levels of 006_logger: list with paging and filters, export, a level changed at run time takes effect (seen through testWrite). */
public class LoggerDebugControlTest extends AppTestSupport {

	private static final String URL = "/logger/loggerDebug/";

	@Test
	public void listExportAndChangeLevel() throws Exception {
		MockHttpSession session = admin();
		String target = "com.caltadex.web.system.logger.control.LoggerMngControl";
		Logger logger = Logger.getLogger(target);
		StringWriter out = new StringWriter();
		// The `WriterAppender` captures everything the target logger writes in the `StringWriter`,
		// so the assertions below can read it.
		WriterAppender appender = new WriterAppender(new SimpleLayout(), out);
		logger.addAppender(appender);
		try {
			assertEquals("success", json(session, URL + "changeLevel.do", Map.of("target", target, "level", "error")).get("status").asText());
			// The name filter matches a fragment of the logger name, and with the level filter
			// only the changed logger remains.
			JsonNode list = json(session, URL + "listLogger.do", Map.of("name", "logger.control.LoggerMng", "level", "error", "pageSize", "10", "pageIndex", "0"));
			assertEquals(1, list.get("total").asInt());
			assertEquals("ERROR", list.at("/data/0/level").asText());
			// Without the level filter two loggers match the fragment. With one row per page,
			// index 1 holds the target, so it is listed second.
			list = json(session, URL + "listLogger.do", Map.of("name", "logger.control.LoggerMng", "pageSize", "1", "pageIndex", "1"));
			assertEquals(2, list.get("total").asInt());
			assertEquals(target, list.at("/data/0/name").asText());

			json(session, "/logger/loggerMng/testWrite.do", Map.of("level", "warn"));
			json(session, "/logger/loggerMng/testWrite.do", Map.of("level", "bad_j"));
			// At ERROR the warn-level test line is suppressed, while the bad-level message, logged
			// at error, still gets through.
			assertFalse(out.toString(), out.toString().contains("Test warn log"));
			assertTrue(out.toString(), out.toString().contains("ERROR - Wrong level for bad_j"));

			// `method=export` with page size 0 answers a spreadsheet download instead of JSON.
			String disposition = call(session, URL + "listLogger.do", Map.of("method", "export", "pageSize", "0")).getHeader("Content-Disposition");
			assertTrue(disposition, disposition.contains(".xls"));
		} finally {
			logger.removeAppender(appender);
			// A null level makes the logger inherit its level again, undoing the run-time change
			// for later tests.
			logger.setLevel(null);
		}
	}
}
