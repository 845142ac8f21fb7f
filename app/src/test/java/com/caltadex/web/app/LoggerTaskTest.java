/*
 * Runs 006_logger's scheduled tasks on demand through `fire`, which makes a job fire every second
 * until a check holds and then restores the job's normal cron. The alarm task is checked by the
 * audit row it writes once the size limit is lowered to 0. The backup task is checked by the
 * spreadsheet it writes for the previous day's rows.
 */
package com.caltadex.web.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;

import com.caltadex.core.dao.JdbcDao;
import com.caltadex.core.schedule.SmartSchedule;
import com.caltadex.core.smart.SmartHelper;
import com.caltadex.web.core.util.ExcelDataUtil;

/** The tasks of 006_logger, each fired by the scheduler: the log size alarm and the nightly backup of the previous day. */
public class LoggerTaskTest extends AppTestSupport {

	/** Fires the task every second until the check holds (5 s at most), then puts its own cron back. */
	static boolean fire(String task, String cron, Callable<Boolean> check) throws Exception {
		// The job's name is the setting key of its cron, and every job here runs in the `system`
		// group.
		String name = "system.task.cron." + task;
		SmartSchedule.resetJob(name, "system", "* * * * * ?");
		try {
			// Polls at most 50 times, 100 ms apart. The check is called once more afterwards so
			// the answer reflects the state at the end of the wait.
			for (int i = 0; i < 50 && !check.call(); i++) {
				Thread.sleep(100);
			}
			return check.call();
		} finally {
			// The normal cron is restored even when the check throws, so the job does not stay
			// firing every second.
			SmartSchedule.resetJob(name, "system", cron);
		}
	}

	@Test
	public void alarmTaskWritesAnAuditEntryPastTheLimit() throws Exception {
		admin();
		JdbcDao jdbcDao = SmartHelper.getBean(JdbcDao.class);
		Map<String, Object> settings = SmartHelper.getConfigProperties();
		// With a limit of 0 MB any stored log crosses it, so the first run writes an alarm. The
		// finally block sets the limit back to 10.
		settings.put("system.log.alarm.mb.size", "0");
		try {
			assertTrue(fire("auditlogalarmtask", "0 0/10 * * * ?",
					() -> jdbcDao.getCount("select count(1) from sys_log where category = 'SYS_LOG_ALARM_TYPE' and log_msg like '系统审计日志数量:%'") > 0));
		} finally {
			settings.put("system.log.alarm.mb.size", "10");
		}
	}

	@Test
	public void backupTaskWritesThePreviousDay() throws Exception {
		admin();
		JdbcDao jdbcDao = SmartHelper.getBean(JdbcDao.class);
		// Yesterday is today minus 24 × 3600 × 1000 ms, formatted as a date because the backup
		// file is named after that day.
		String yesterday = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 24L * 3600 * 1000));
		for (String t : new String[] { " 08:00:00", " 20:00:00" }) {
			jdbcDao.update("insert into sys_log (id, log_time, log_priority, log_msg, log_username) values (next value for SQ_SYS_LOG, ?, 'INFO', ?, 'task_j')",
					yesterday + t, "task_j" + t);
		}
		File xls = new File("target/log_backup/" + yesterday + ".xls");
		// Deleting the old file first means a non-zero length proves that this run wrote it.
		xls.delete();
		assertTrue(fire("auditlogjdbcbackuptask", "0 0 1 * * ?", () -> xls.length() > 0));
		// A file with non-zero length may still be mid-write, so the test waits before reading the
		// sheet.
		Thread.sleep(500);
		List<Map<String, Object>> rows = ExcelDataUtil.loadExcelData(xls).getFirstSheetData();
		assertEquals(2, rows.size());
		// The rows are in time order, so the evening entry is the second row of the `内容` column.
		assertEquals("task_j 20:00:00", rows.get(1).get("内容"));
	}
}
