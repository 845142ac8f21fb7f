/* Stand-in for the framework com.caltadex.core (not in the tree): the scheduler over Quartz that runs SmartTasks by cron and records each run. */
package com.caltadex.core.schedule;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;
import org.quartz.CronScheduleBuilder;
import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobExecutionContext;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.TriggerKey;
import org.quartz.impl.StdSchedulerFactory;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.type.filter.AssignableTypeFilter;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

import com.caltadex.core.Const;
import com.caltadex.core.annotation.SmartTaskAutoStart;
import com.caltadex.core.annotation.SmartTaskProgramStart;
import com.caltadex.core.dao.JdbcDao;
import com.caltadex.core.smart.SmartHelper;

public class SmartSchedule {
	private static final Logger logger = Logger.getLogger(SmartSchedule.class);
	private static final Map<JobKey, SmartTask> TASKS = new ConcurrentHashMap<JobKey, SmartTask>();
	private static final List<String> TASK_CLASSES = new ArrayList<String>();
	/** Jobs added at start-up for @SmartTaskAutoStart classes; the same class started by hand is a manual task. */
	private static final java.util.Set<JobKey> AUTO_STARTED = ConcurrentHashMap.newKeySet();
	private static Scheduler scheduler;

	/** Runs one SmartTask, in a transaction, and writes the run to sys_schedule_task_history. */
	public static class SmartJob implements Job {
		@Override
		public void execute(JobExecutionContext ctx) {
			JobKey key = ctx.getJobDetail().getKey();
			SmartTask task = TASKS.get(key);
			if (task == null) {
				return;
			}
			int status = 1;
			String result = "success";
			try {
				PlatformTransactionManager tm = SmartHelper.getBean(PlatformTransactionManager.class);
				if (tm == null) {
					task.run();
				} else {
					new TransactionTemplate(tm).execute(s -> {
						try {
							task.run();
						} catch (Exception e) {
							throw new IllegalStateException(e);
						}
						return null;
					});
				}
			} catch (Exception e) {
				Throwable t = e instanceof IllegalStateException && e.getCause() != null ? e.getCause() : e;
				logger.error("任务执行异常:" + task, t);
				status = 0;
				result = String.valueOf(t.getMessage());
			}
			Date next = ctx.getNextFireTime();
			try {
				JdbcDao dao = SmartHelper.getBean(JdbcDao.class);
				if (dao != null) {
					dao.update("insert into sys_schedule_task_history(id,full_name,fire_time,next_fire_time,exec_result,exec_status) values(?,?,?,?,?,?)",
							UUID.randomUUID().toString(), key.getGroup() + "." + key.getName(), ctx.getFireTime().getTime(),
							next == null ? null : next.getTime(), result.length() > 256 ? result.substring(0, 256) : result, status);
				}
			} catch (RuntimeException e) {
				logger.warn("记录任务执行历史失败:" + task, e);
			}
			if (task.isOnlyOnce() || next == null) {
				stopJob(key.getName(), key.getGroup(), task.getContainer());
			}
		}
	}

	private static synchronized Scheduler scheduler() throws SchedulerException {
		if (scheduler == null) {
			Properties p = new Properties();
			p.setProperty("org.quartz.scheduler.instanceName", "SmartSchedule-" + Const.CONTAINER_NAME);
			p.setProperty("org.quartz.threadPool.threadCount", "4");
			p.setProperty("org.quartz.jobStore.class", "org.quartz.simpl.RAMJobStore");
			p.setProperty("org.quartz.scheduler.skipUpdateCheck", "true");
			scheduler = new StdSchedulerFactory(p).getScheduler();
		}
		return scheduler;
	}

	/** At start-up: finds the SmartTask classes, starts the scheduler and adds the @SmartTaskAutoStart tasks. */
	public static void start(String... basePackages) {
		ClassPathScanningCandidateComponentProvider scan = new ClassPathScanningCandidateComponentProvider(false);
		scan.addIncludeFilter(new AssignableTypeFilter(SmartTask.class));
		TASK_CLASSES.clear();
		for (String pkg : basePackages) {
			for (BeanDefinition bd : scan.findCandidateComponents(pkg)) {
				TASK_CLASSES.add(bd.getBeanClassName());
			}
		}
		enabledSchedler();
		for (String name : TASK_CLASSES) {
			try {
				Class<?> c = Class.forName(name);
				if (c.isAnnotationPresent(SmartTaskAutoStart.class)) {
					SmartTask t = (SmartTask) c.getDeclaredConstructor().newInstance();
					addJob(t);
					AUTO_STARTED.add(new JobKey(t.getName(), t.getGroup()));
				}
			} catch (Exception e) {
				logger.error("自动任务启动失败:" + name, e);
			}
		}
	}

	public static void shutdown() {
		try {
			if (scheduler != null) {
				scheduler.shutdown(false);
			}
		} catch (SchedulerException e) {
			logger.warn("关闭任务调度失败", e);
		}
		scheduler = null;
		TASKS.clear();
		AUTO_STARTED.clear();
	}

	public static void addJob(SmartTask t) throws Exception {
		JobKey key = new JobKey(t.getName(), t.getGroup());
		if (t.getContainer() == null) {
			t.setContainer(Const.CONTAINER_NAME);
		}
		TASKS.put(key, t);
		scheduler().scheduleJob(JobBuilder.newJob(SmartJob.class).withIdentity(key).build(), cronTrigger(t.getName(), t.getGroup(), t.getCron()));
		logger.info("添加任务:" + t);
	}

	private static Trigger cronTrigger(String name, String group, String cron) {
		return TriggerBuilder.newTrigger().withIdentity(name, group).withSchedule(CronScheduleBuilder.cronSchedule(cron)).build();
	}

	public static boolean stopJob(String name, String group, String container) {
		try {
			TASKS.remove(new JobKey(name, group));
			return scheduler().deleteJob(new JobKey(name, group));
		} catch (SchedulerException e) {
			logger.warn("停止任务失败:" + group + "." + name, e);
			return false;
		}
	}

	public static void resetJob(String name, String group, String cron) {
		try {
			SmartTask t = TASKS.get(new JobKey(name, group));
			if (t != null) {
				t.setCron(cron);
				scheduler().rescheduleJob(new TriggerKey(name, group), cronTrigger(name, group, cron));
			}
		} catch (SchedulerException e) {
			logger.warn("重置任务失败:" + group + "." + name, e);
		}
	}

	public static boolean checkJobExist(String name, String group) {
		try {
			return scheduler().checkExists(new JobKey(name, group));
		} catch (SchedulerException e) {
			return false;
		}
	}

	public static void stopAllTask() throws Exception {
		scheduler().clear();
		TASKS.clear();
	}

	public static boolean schedulerEnabled() {
		try {
			return scheduler != null && scheduler.isStarted() && !scheduler.isInStandbyMode() && !scheduler.isShutdown();
		} catch (SchedulerException e) {
			return false;
		}
	}

	public static boolean enabledSchedler() {
		try {
			scheduler().start();
			return true;
		} catch (SchedulerException e) {
			logger.error("启动任务调度失败", e);
			return false;
		}
	}

	/** The local container and the remote ones named by the settings system.task.container.<name>=<url>. */
	public static Object containerList() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Map<String, Object> local = new LinkedHashMap<String, Object>();
		local.put("name", Const.CONTAINER_NAME);
		local.put("url", "");
		list.add(local);
		SmartHelper.getConfigResourceMap("system.task.container.").forEach((k, v) -> {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("name", k.substring("system.task.container.".length()));
			m.put("url", v);
			list.add(m);
		});
		return list;
	}

	public static Object taskClassList() {
		return new ArrayList<String>(TASK_CLASSES);
	}

	private static List<Map<String, Object>> rows(int kind) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map.Entry<JobKey, SmartTask> e : TASKS.entrySet()) {
			SmartTask t = e.getValue();
			int k = AUTO_STARTED.contains(e.getKey()) ? 0 : t.getClass().isAnnotationPresent(SmartTaskProgramStart.class) ? 1 : 2;
			if (k != kind) {
				continue;
			}
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("taskName", t.getName());
			row.put("groupName", t.getGroup());
			row.put("containerName", t.getContainer());
			row.put("classFullName", t.getClass().getName());
			row.put("cronConfig", t.getCron());
			row.put("notes", t.getNotes());
			row.put("cid", t.getGroup() + "." + t.getName());
			row.put("status", 1);
			list.add(row);
		}
		return list;
	}

	public static List<Map<String, Object>> findAllAutoStartedTask() {
		return rows(0);
	}

	public static List<Map<String, Object>> findAllProgramStartedTask() {
		return rows(1);
	}

	public static List<Map<String, Object>> findAllManualStartedTask() {
		return rows(2);
	}

	public static boolean isLocalTask(String container) {
		return container == null || container.isEmpty() || Const.CONTAINER_NAME.equals(container);
	}

	public static String remoteTaskHttpUrl(String container) {
		return SmartHelper.getConfigResourceString("system.task.container." + container, null);
	}
}
