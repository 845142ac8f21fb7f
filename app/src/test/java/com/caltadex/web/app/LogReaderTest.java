/*
 * Writes two lines through the `AccessFilterLogger` log4j logger, then reads them back with
 * `LoggerUtil.readLog` between a start and an end time. It also checks that a window in the
 * future, or a logger name with no file, yields an empty list.
 */
package com.caltadex.web.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.apache.log4j.Logger;
import org.junit.Test;

import com.caltadex.web.core.util.LoggerUtil;

/** LoggerUtil.readLog through the reader class of system.logger.reader (default Log4jReader) on the access log file. */
public class LogReaderTest extends AppTestSupport {

	@Test
	public void readsTheLoggersFileBetweenTwoTimes() throws Exception {
		// Both window edges are widened by one second so that the lines just written fall inside
		// it.
		long start = System.currentTimeMillis() - 1000;
		Logger.getLogger("AccessFilterLogger").info("reader_j one");
		Logger.getLogger("AccessFilterLogger").info("reader_j two");
		List<?> lines = LoggerUtil.getInstance().readLog("AccessFilterLogger", start, System.currentTimeMillis() + 1000);
		// The two lines are the last two read and keep their order, and each ends with its message
		// after the layout's prefix.
		assertTrue(lines.toString(), lines.get(lines.size() - 2).toString().endsWith(" reader_j one"));
		assertTrue(lines.get(lines.size() - 1).toString().endsWith(" reader_j two"));
		// A start time two seconds ahead excludes every line; the null end leaves the window open
		// on that side.
		assertEquals(0, LoggerUtil.getInstance().readLog("AccessFilterLogger", System.currentTimeMillis() + 2000, null).size());
		assertEquals(0, LoggerUtil.getInstance().readLog("no.such.logger_j", null, null).size());
	}
}
