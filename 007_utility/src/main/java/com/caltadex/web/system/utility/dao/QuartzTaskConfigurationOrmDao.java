/*
 * Looks up quartz task configurations by auto-run flag, disabled flag, group, task name, or group
 * and task together; each lookup returns a possibly empty list.
 */
package com.caltadex.web.system.utility.dao;

import com.caltadex.core.dao.OrmDao;
import com.caltadex.web.system.utility.entity.QuartzTaskConfiguration;

import java.util.List;

/**
 * quartz任务配置表
 */
public interface QuartzTaskConfigurationOrmDao extends OrmDao<QuartzTaskConfiguration ,String> {

	public List<QuartzTaskConfiguration> findByAutoRun(Integer autoRun);

	public List<QuartzTaskConfiguration> findByDisabled(Integer disabled);

	public List<QuartzTaskConfiguration> findByGroupName(String groupName);

	public List<QuartzTaskConfiguration> findByTaskName(String taskName);

	public List<QuartzTaskConfiguration> findByGroupNameAndTaskName(String groupName, String taskName);

	/**
	 * Removes every configuration whose id appears in ids.
	 */
	public void deleteByIdIn(List<String> ids);
	
	
}
