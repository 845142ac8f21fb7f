package com.caltadex.web.apptest.task;

import java.util.concurrent.atomic.AtomicInteger;

import com.caltadex.core.schedule.SmartTask;

/** A task started by hand from a sys_schedule_tasks row: counts its runs. */
public class CountTask extends SmartTask {
	/**
	 * Static, so it counts runs of every instance and is never reset between tests.
	 */
	public static final AtomicInteger RUNS = new AtomicInteger();

	@Override
	public void run() throws Exception {
		RUNS.incrementAndGet();
	}
}
