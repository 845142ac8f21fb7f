/*
 * Exposes scheduled-task administration as actions returning SmartView. Creating, deleting,
 * loading, starting and stopping stored task configurations goes through QuartzTaskService.
 * Scheduler-wide queries call the static SmartSchedule API directly: job existence, containers,
 * task classes, auto- or program-started tasks, enabling the local scheduler and stopping
 * everything. The single-id actions wrap the id in a one-element list and hand it to start or
 * stop, and only when sKey is "single". list answers only once the scheduler reports enabled, and
 * loadHistory queries the history table itself and turns epoch-millisecond fire times into text.
 */
package com.caltadex.web.system.utility.control;

import com.caltadex.core.Const;
import com.caltadex.core.annotation.SmartComment;
import com.caltadex.core.annotation.SmartNoSecurityFilter;
import com.caltadex.core.annotation.SmartRoleAccessBind;
import com.caltadex.core.dao.page.PagingBean;
import com.caltadex.core.i18n.I18n;
import com.caltadex.core.schedule.SmartSchedule;
import com.caltadex.core.smart.SmartView;
import com.caltadex.web.core.control.BasicControl;
import com.caltadex.web.core.queryfilter.QueryFilter;
import com.caltadex.web.core.util.I18nMessage;
import com.caltadex.web.core.util.ParameterUtils;
import com.caltadex.web.system.utility.entity.QuartzTaskConfiguration;
import com.caltadex.web.system.utility.service.QuartzTaskService;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

@SmartComment("定时任务实例增删改查接口层")
@SmartRoleAccessBind(assignRoleCode = "SYS_ROLE_ADMIN")
public class QuartzTaskControl extends BasicControl {

	/**
	 * Set through the setter; the actions that save, delete, start, stop, load or page
	 * configurations dereference it, so it must be injected before they run.
	 */
	private QuartzTaskService quartzTaskService;

	public QuartzTaskService getQuartzTaskService() {
		return quartzTaskService;
	}

	public void setQuartzTaskService(QuartzTaskService quartzTaskService) {
		this.quartzTaskService = quartzTaskService;
	}

	@SmartComment("保存定时任务实例")
	public SmartView save(QuartzTaskConfiguration quartzTaskConfiguration) {
		return dbAccess(quartzTaskService.save(quartzTaskConfiguration), quartzTaskConfiguration);
	}

	@SmartComment("按ID列表删除定时任务对象")
	public SmartView delete(List<String> taskIds) {
		return dbAccess(quartzTaskService.delete(taskIds));
	}

	@SmartComment("按ID列表启动定时任务对象")
	public SmartView start(List<String> taskIds) {
		// startTasks returns a map of failures; an empty map means success, otherwise each key is
		// joined directly to its value with no separator, so {"t1":"err"} becomes the message
		// "t1err".
		Map<String, String> ret = quartzTaskService.startTasks(taskIds);
		if (ret.isEmpty()) {
			return SmartView.SUCCESS();
		} else {
			StringBuilder builder = new StringBuilder();
			for (String k : ret.keySet()) {
				builder.append(k).append(ret.get(k));
			}
			return SmartView.ERROR(builder.toString());
		}
	}

	@SmartComment("单独启动任务")
	@SmartNoSecurityFilter
	public SmartView startSingle(String id, String sKey) {
		if (ParameterUtils.isEmptyOrNull(id)) {
			return SmartView.ERROR(I18nMessage.paraEmptyMsg("id"));
		}
		// Only the literal "single" passes; null, empty or any other sKey returns the generic
		// parameter error, just as a missing id is rejected above.
		if (!ParameterUtils.isEmptyOrNull(sKey) && "single".equals(sKey)) {
			List<String> idList = new ArrayList<String>();
			idList.add(id);
			return start(idList);
		} else {
			return SmartView.ERROR("参数异常");
		}

	}
	
	@SmartComment("任务状态")
	@SmartNoSecurityFilter
	public SmartView taskIsRun(String name,String group,String sKey) {
		// All three arguments must be non-empty and sKey must equal "single" before the scheduler
		// is asked; a job found under name and group gives success, otherwise an error reading
		// "not exist".
		if (!ParameterUtils.isEmptyOrNull(name) && !ParameterUtils.isEmptyOrNull(group) && !ParameterUtils.isEmptyOrNull(sKey) && "single".equals(sKey)) {
			if(SmartSchedule.checkJobExist(name, group)) {
				return SmartView.SUCCESS();
			}else {
				return SmartView.ERROR("not exist");
			}
		}else {
			return SmartView.ERROR("参数异常");
		}

	}

	@SmartComment("按ID列表停止定时任务对象")
	public SmartView stop(List<String> taskIds) {
		// A null or empty id list is rejected here before the service is called, whereas start
		// passes any list straight to startTasks.
		if (ParameterUtils.isEmptyOrNull(taskIds)) {
			return SmartView.ERROR("请选择要停止的任务标识");
		}
		return dbAccess(quartzTaskService.stopTasks(taskIds));
	}

	@SmartComment("单独启动任务")
	@SmartNoSecurityFilter
	public SmartView stopSingle(String id, String sKey) {
		if (ParameterUtils.isEmptyOrNull(id)) {
			return SmartView.ERROR(I18nMessage.paraEmptyMsg("id"));
		}
		if (!ParameterUtils.isEmptyOrNull(sKey) && "single".equals(sKey)) {
			List<String> idList = new ArrayList<String>();
			idList.add(id);
			// Goes through stop, so its empty-list check also runs, which a one-element list
			// always passes.
			return stop(idList);
		} else {
			return SmartView.ERROR("参数异常");
		}

	}

	@SmartComment("获取运行环境列表")
	public SmartView loadContainers() {
		return SmartView.SUCCESS(SmartSchedule.containerList());
	}

	@SmartComment("启用定时任务功能-限本机")
	public SmartView enabledScheduler() {
		// Short-circuits: if the scheduler already reports enabled, enabledSchedler is not called;
		// otherwise success depends on what enabledSchedler returns.
		if (SmartSchedule.schedulerEnabled() || SmartSchedule.enabledSchedler()) {
			return SmartView.SUCCESS();
		} else {
			return SmartView.ERROR(I18n.message("error.on.enabled.schduler.start", "启用本机调度环境时异常"));
		}
	}

	@SmartComment("获取所有的定时任务类列表")
	public SmartView listQuartzClasses() {
		return SmartView.SUCCESS(SmartSchedule.taskClassList());
	}

	@SmartComment("按ID获取单个定时任务实例")
	public SmartView loadOne(String id) {
		return SmartView.SUCCESS(quartzTaskService.get(id));
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@SmartComment("根据任务名、任务组名获取定时任务的分页并排序查询结果")
	public SmartView list(String name, String groupName, String containerName, Integer startMode, String sortField, String sortOrder, Integer pageIndex, Integer pageSize) {
		// 读取本机定时任务时功能的大开关
		if (!SmartSchedule.schedulerEnabled()) {
			return SmartView.ERROR(I18n.message("error.scheduler.start.disabled", "定时任务环境未启动"));
		} else {
			// Without a container name the database query is limited to Const.CONTAINER_NAME.
			if (ParameterUtils.isEmptyOrNull(containerName)) {
				containerName = Const.CONTAINER_NAME;
			}
			// Any startMode that isValidateId rejects becomes 0, the database path; modes 1 and 2
			// read live scheduler lists, ignore every filter and paging argument, and report the
			// list size as the total.
			if (!ParameterUtils.isValidateId(startMode)) {
				startMode = 0;
			}
			if (startMode == 1) {
				List<Map<String, Object>> data = SmartSchedule.findAllAutoStartedTask();
				return SmartView.SUCCESS(data, data.size());
			} else if (startMode == 2) {
				List<Map<String, Object>> data = SmartSchedule.findAllProgramStartedTask();
				return SmartView.SUCCESS(data, data.size());
			} else {
				// 获取数据库中保存的定时任务实例
				QueryFilter queryFilter = new QueryFilter();
				if (!ParameterUtils.isEmptyOrNull(name)) {
					queryFilter.addStringFieldLikeCondition("task_name", name);
				}
				if (!ParameterUtils.isEmptyOrNull(groupName)) {
					queryFilter.addStringFieldEqualCondition("group_name", groupName);
				}

				if (!ParameterUtils.isEmptyOrNull(containerName)) {
					queryFilter.addStringFieldEqualCondition("container_name", containerName);
				}

				if (!ParameterUtils.isEmptyOrNull(sortField)) {
					queryFilter.addSorted(ParameterUtils.camelStyleNameToLowerCaseWithUndderLine(sortField), sortOrder);
				}
				PagingBean page = quartzTaskService.queryRecords(queryFilter, pageSize, pageIndex);
				return pageView(page);
			}
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@SmartComment("任务执行历史列表")
	public SmartView loadHistory(String name, Long startTime, Long endTime, Integer pageIndex, Integer pageSize, String sortField, String sortOrder) {
		// A missing name returns an empty result with total 0 instead of querying all history.
		if (ParameterUtils.isEmptyOrNull(name)) {
			return SmartView.SUCCESS(new ArrayList<>(), 0);
		} else {
			// The base SQL ends in "where" and relies on the conditions appended below to complete
			// it; on this branch the name condition is always added.
			QueryFilter filter = QueryFilter.NEW("select * from sys_schedule_task_history where");
			if (!ParameterUtils.isEmptyOrNull(name)) {
				filter.addStringFieldLikeCondition("full_name", name);
			}
			if (!ParameterUtils.isEmptyOrNull(startTime)) {
				filter.addNumberFieldGreaterEqualCondition("fire_time", startTime);
			}
			if (!ParameterUtils.isEmptyOrNull(endTime)) {
				filter.addNumberFieldLessEqualCondition("fire_time", endTime);
			}
			if (!ParameterUtils.isEmptyOrNull(sortField)) {
				filter.addCamelSorted(sortField, sortOrder);
			}
			PagingBean p = filter.setPageInfo(pageSize, pageIndex).queryForPaging();

			// A new formatter per request, since SimpleDateFormat is not thread-safe; it formats
			// in the JVM default time zone with milliseconds.
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
			for (Map<String, Object> m : p.getData()) {
				// fireTime is cast to long and formatted unconditionally; nextFireTime is
				// formatted only when present.
				m.replace("fireTime", df.format(new Date((long) m.get("fireTime"))));
				if (m.get("nextFireTime") != null) {
					m.replace("nextFireTime", df.format(new Date((long) m.get("nextFireTime"))));
				}
			}
			return SmartView.PAGEDATA(p);
		}
	}
	
	@SmartComment("全部停止")
	public SmartView taskStopAll() {
		try {
			// Any exception from stopping all tasks becomes an error view carrying its message
			// instead of propagating.
			SmartSchedule.stopAllTask();
		}catch(Exception e) {
			return SmartView.ERROR("任务停止失败:"+e.getMessage());
		}
		return SmartView.SUCCESS();
	}

}
