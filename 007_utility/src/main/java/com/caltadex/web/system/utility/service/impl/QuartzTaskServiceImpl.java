/*
 * Manages scheduled-task configuration records and the jobs behind them. Saving checks that group
 * and task names are unique and that the cron expression is valid. Starting, stopping and status
 * lookup either act on the local SmartSchedule or, when a record's container is not local, send
 * HTTP actions to that container's configured entry. Each method reports problems through returned
 * strings or maps instead of throwing. Callers therefore compare the result with
 * Constants.SUCCESS. The DAOs are injected through setters and must be set before any method runs.
 */
package com.caltadex.web.system.utility.service.impl;

import com.caltadex.core.Const;
import com.caltadex.core.dao.JdbcDao;
import com.caltadex.core.dao.page.PagingBean;
import com.caltadex.core.i18n.I18n;
import com.caltadex.core.schedule.SmartSchedule;
import com.caltadex.core.schedule.SmartTask;
import com.caltadex.web.core.Constants;
import com.caltadex.web.core.queryfilter.QueryFilter;
import com.caltadex.web.core.util.AnnotationAccessUtil;
import com.caltadex.web.core.util.JsonUtil;
import com.caltadex.web.core.util.ParameterUtils;
import com.caltadex.web.core.util.SmartClient;
import com.caltadex.web.system.utility.dao.QuartzTaskConfigurationOrmDao;
import com.caltadex.web.system.utility.entity.QuartzTaskConfiguration;
import com.caltadex.web.system.utility.service.QuartzTaskService;
import com.caltadex.web.system.utility.service.RecordHistoryService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.quartz.CronExpression;

public class QuartzTaskServiceImpl implements QuartzTaskService {
	private static Logger logger = Logger.getLogger(QuartzTaskServiceImpl.class);
	private JdbcDao jdbcDao;
	private QuartzTaskConfigurationOrmDao quartzTaskConfigurationOrmDao;
	private RecordHistoryService recordHistoryService;
	public JdbcDao getJdbcDao() {
		return jdbcDao;
	}
	public void setJdbcDao(JdbcDao jdbcDao) {
		this.jdbcDao = jdbcDao;
	}
	public QuartzTaskConfigurationOrmDao getQuartzTaskConfigurationOrmDao() {
		return quartzTaskConfigurationOrmDao;
	}

	public void setQuartzTaskConfigurationOrmDao(QuartzTaskConfigurationOrmDao quartzTaskConfigurationOrmDao) {
		this.quartzTaskConfigurationOrmDao = quartzTaskConfigurationOrmDao;
	}
	
	public RecordHistoryService getRecordHistoryService() {
		return recordHistoryService;
	}

	public void setRecordHistoryService(RecordHistoryService recordHistoryService) {
		this.recordHistoryService = recordHistoryService;
	}
	
	@Override
	public String save(QuartzTaskConfiguration quartzTaskConfiguration) {
		String group = quartzTaskConfiguration.getGroupName();
		String name = quartzTaskConfiguration.getTaskName();
		// The uniqueness check below runs only when the id is still empty after makeId; a record
		// that already has an id skips the group and name lookup.
		quartzTaskConfiguration.makeId();
		if(ParameterUtils.isEmptyOrNull(quartzTaskConfiguration.getId())){
			List<QuartzTaskConfiguration> taskList = quartzTaskConfigurationOrmDao.findByGroupNameAndTaskName(group, name);
			if(!taskList.isEmpty()){
				// A duplicate name is returned as a message rather than thrown, so nothing is
				// saved and the caller sees a string other than SUCCESS.
				return I18n.message("error.task.group.name.notUnique","定时任务统一任务组内任务名不允许重复");
			}
		}
		try {
			// The cron check comes before entity validation, so a bad cron is reported even when
			// other fields are also invalid.
			if(!CronExpression.isValidExpression(quartzTaskConfiguration.getCronConfig())){
				return "Task:" + group + "." + name +",Cron:" +quartzTaskConfiguration.getCronConfig() + " 不正确";
			}
			AnnotationAccessUtil.validateEntityBean(quartzTaskConfiguration);
			quartzTaskConfigurationOrmDao.save(quartzTaskConfiguration);
		} catch (Exception e) {
			// Any validation or persistence failure becomes the return value, so callers get the
			// exception message in place of SUCCESS.
			return e.getMessage();
		}
		return Constants.SUCCESS;
	}
	@Override
	public String saveList(List<QuartzTaskConfiguration> tasks) {
		List<QuartzTaskConfiguration> saveTasks = new ArrayList<>();
		// A task is skipped when a row with the same group and task name already exists. Tasks in
		// the input list are not compared with each other, so two new entries with equal names
		// both get saved.
		for(QuartzTaskConfiguration task : tasks){
			int count = jdbcDao.getCount("select count(1) from sys_schedule_tasks where group_name=? and task_name=?", new Object[]{task.getGroupName(),task.getTaskName()});
			if(count>0){
				continue;
			}else{
				saveTasks.add(task);
			}
		}
		try {
			// Runs even when every task was skipped, in which case an empty list is passed to the
			// DAO.
			quartzTaskConfigurationOrmDao.save(saveTasks);
		} catch (Exception e) {
			logger.warn("保存任务列表时异常",e);
			return "批量保存任务时异常" + e.getMessage();
		}
		return Constants.SUCCESS;
	}

	@Override
	public String delete(List<String> idList) {
		try {
			// Jobs are stopped before their rows are deleted; if stopping throws, the delete does
			// not happen and the exception message is returned.
			for(QuartzTaskConfiguration task: quartzTaskConfigurationOrmDao.findAll(idList)){
				SmartSchedule.stopJob(task.getTaskName(),task.getGroupName(),task.getContainerName());
			}
			quartzTaskConfigurationOrmDao.deleteByIdIn(idList);
		} catch (Exception e) {
			logger.warn("执行任务配置删除时发生异常",e);
			return "停止并删除任务时发生异常:" + e.getMessage();
		}
		return Constants.SUCCESS;
	}

	@Override
	public Map<String,String> startTasks(List<String> idList) {
		List<QuartzTaskConfiguration> quartzTaskList = quartzTaskConfigurationOrmDao.findAll(idList);
		// Only failures are put in this map, keyed by record id. An empty map means every task was
		// started or was already running.
		Map<String,String> taskStartResult = new HashMap<>();
		for(QuartzTaskConfiguration qTask:quartzTaskList){
			String group = qTask.getGroupName();
			String name = qTask.getTaskName();
			// For a remote container, the start is forwarded to that container's startSingle
			// action with the record id, and any reply other than SUCCESS is stored as the failure
			// reason.
			if(!SmartSchedule.isLocalTask(qTask.getContainerName())){
				//远程容器
				String httpUrl = SmartSchedule.remoteTaskHttpUrl(qTask.getContainerName());
				if(!ParameterUtils.isHttpUrl(httpUrl)){
					logger.warn(qTask.toString() + " 不是本地:"+ Const.CONTAINER_NAME + " 任务,但未配置远程HTTP控制入口");
					taskStartResult.put(qTask.getId(), "启动失败,原因未配置远程HTTP控制入口");
					continue;
				}
				Map<String,Object> reqParams = new HashMap<>();
				reqParams.put("sKey", "single");
				reqParams.put("id", qTask.getId());
				String ret = SmartClient.getInstance(httpUrl).getActionResult("utility/quartzTask/startSingle.do", reqParams);
				if(!Constants.SUCCESS.equals(ret)){
					taskStartResult.put(qTask.getId(), ret);
				}
			}else{//本地任务
				// A job already registered under this name and group is left alone and counts as a
				// success.
				if(SmartSchedule.checkJobExist(name, group)){
					continue;
				}else{
					try {
						// The class named in the record is built by reflection, so it needs a
						// no-argument constructor and must be a SmartTask. Otherwise the exception
						// is caught and its message is stored for this id.
						SmartTask task = (SmartTask) Class.forName(qTask.getClassFullName()).newInstance();
			            task.setGroup(qTask.getGroupName());
			            task.setName(qTask.getTaskName());
			            task.setCron(qTask.getCronConfig());
			            task.setContainer(qTask.getContainerName());
			            // Parameters are parsed from JSON only when parameterData is present;
			            // otherwise the task keeps its defaults.
			            if(!ParameterUtils.isEmptyOrNull(qTask.getParameterData())){
			            	task.setParameters(JsonUtil.getMapByJson(qTask.getParameterData()));
			            }
			            SmartSchedule.addJob(task);
					}catch (Exception e) {
						logger.warn("启动任务时失败",e);
						taskStartResult.put(qTask.getId(), e.getMessage());
					}
				}
			}
		}
		return taskStartResult;
	}

	@Override
	public String stopTasks(List<String> idList) {
		List<QuartzTaskConfiguration> quartzTaskList = quartzTaskConfigurationOrmDao.findAll(idList);
		// Collects failures as "group.name" followed by the reason and ";", for example "g.t" plus
		// the stop-failure text and ";" when local stopJob returns false for group g, task t.
		StringBuilder builder = new StringBuilder();
		for(QuartzTaskConfiguration task : quartzTaskList){
			if(!SmartSchedule.isLocalTask(task.getContainerName())){
				//远程容器
				String httpUrl = SmartSchedule.remoteTaskHttpUrl(task.getContainerName());
				// A remote task with no HTTP entry is only logged and is not added to the returned
				// failures.
				if(!ParameterUtils.isHttpUrl(httpUrl)){
					logger.warn(task.toString() + " 不是本地:"+ Const.CONTAINER_NAME+ " 任务,但未配置远程HTTP控制入口");
					continue;
				}
				Map<String,Object> reqParams = new HashMap<>();
				reqParams.put("sKey", "single");
				reqParams.put("id", task.getId());
				String ret = SmartClient.getInstance(httpUrl).getActionResult("utility/quartzTask/stopSingle.do", reqParams);
				if(!Constants.SUCCESS.equals(ret)){
					builder.append(task.getGroupName()).append(".").append(task.getTaskName()).append(ret).append(";");
				}
				continue;
			}
			if(!SmartSchedule.stopJob(task.getTaskName(),task.getGroupName(),task.getContainerName())){
				builder.append(task.getGroupName()).append(".").append(task.getTaskName()).append(" 停止失败").append(";");
			}
		}
		// An empty builder means no failure was recorded, so SUCCESS is returned.
		if(builder.toString().isEmpty()){
			return Constants.SUCCESS;
		}else{
			return builder.toString();
		}
	}
	@Override
	public QuartzTaskConfiguration get(String id) {
		return quartzTaskConfigurationOrmDao.findOne(id);
	}

	@Override
	public PagingBean queryRecords(QueryFilter queryFilter, Integer pageSize, Integer pageIndex) {
		String sql = "select * from " +  AnnotationAccessUtil.getTableNameByClass(QuartzTaskConfiguration.class);
		// The filter's WHERE fragment is appended to the table query while its values are passed
		// separately as parameters.
		PagingBean page = jdbcDao.queryForPaging(sql + queryFilter.getWhereSql(), queryFilter.getConditionValues(), pageSize, pageIndex);
		//手动启动的本地任务信息，按 cid 建立索引
		List<Map<String,Object>> tasks = SmartSchedule.findAllManualStartedTask();
		Map<String,Map<String,Object>> taskIdInfoMap = new HashMap<>();
		for(Map<String,Object> m : tasks){
			taskIdInfoMap.put(String.valueOf(m.get("cid")), m);
		}
		for(Map<String,Object> tConfig : page.getData()){
			String groupAndName = String.format("%s.%s", tConfig.get("groupName"),  tConfig.get("taskName"));//定义任务ID字符串分隔为：组名.任务名
			String containerName = String.valueOf(tConfig.get("containerName"));
			// Status codes written to each row: -1 when a remote container has no HTTP entry, 1
			// when the remote taskIsRun action returns SUCCESS, and 0 when it does not.
			if(!SmartSchedule.isLocalTask(containerName)){//远程容器
				String httpUrl = SmartSchedule.remoteTaskHttpUrl(containerName);
				if(!ParameterUtils.isHttpUrl(httpUrl)){
					logger.info(groupAndName + " 不是本地:"+ Const.CONTAINER_NAME+ " 任务,但未配置远程HTTP控制入口");
					tConfig.put("status", -1); //远程容器未配置控制入口，不能查询状态
					continue;
				}
				Map<String,Object> reqParams = new HashMap<>();
				reqParams.put("sKey", "single");
				reqParams.put("name", tConfig.get("taskName"));
				reqParams.put("group", tConfig.get("groupName"));
				String ret = SmartClient.getInstance(httpUrl).getActionResult("utility/quartzTask/taskIsRun.do", reqParams);
				if(Constants.SUCCESS.equals(ret)){
					//远程运行中
					tConfig.put("status", 1);
				}else{
					tConfig.put("status", 0);
				}
			}else{
				// A matching local job copies all of its info map into the row, overwriting keys
				// with the same name. Otherwise the row gets the cid and status 0.
				if(taskIdInfoMap.containsKey(groupAndName)){
					tConfig.putAll(taskIdInfoMap.get(groupAndName));
				}else{
					tConfig.put("cid", groupAndName);
					tConfig.put("status", 0);//停止未运行
				}
			}
		}
		return page;
	} 
}
