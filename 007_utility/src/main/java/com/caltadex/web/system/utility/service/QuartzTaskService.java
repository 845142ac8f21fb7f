package com.caltadex.web.system.utility.service;

import com.caltadex.core.dao.page.PagingBean;
import com.caltadex.web.core.queryfilter.QueryFilter;
import com.caltadex.web.system.utility.entity.QuartzTaskConfiguration;

import java.util.List;
import java.util.Map;

/**
 * 定时任务管理
 */
public interface QuartzTaskService {

    /**
     * 保存job定时任务
     *
     * @param taskConfiguration 任务信息
     * @return 保存结果
     */
    String save(QuartzTaskConfiguration taskConfiguration);

    /**
     * 批量job定时任务
     *
     * @param taskConfigurationList 任务信息
     * @return 保存结果
     */
    String saveList(List<QuartzTaskConfiguration> taskConfigurationList);

    /**
     * 删除定时任务
     *
     * @param ids          uuid标识列表
     * @return 删除结果
     */
    String delete(List<String> ids);

    /**
     * Starts the tasks with the given uuid ids. The result is a map from String to String, so one
     * call can report a separate result per task.
     */
    Map<String, String> startTasks(List<String> taskIds);

    /**
     * Stops the tasks with the given uuid ids and returns a single result message, not a per-task
     * map like startTasks.
     */
    String stopTasks(List<String> taskIds);

    /**
     * 查询定时任务
     *
     * @param id uuid标识
     * @return 查询结果
     */
    QuartzTaskConfiguration get(final String id);

    /**
     * 查询任务信息
     *
     * @param queryFilter 筛选条件
     * @param pageNo      当前页
     * @param pageSize    分页尺寸
     * @return 查询结果
     */
    PagingBean queryRecords(QueryFilter queryFilter, final Integer pageNo, final Integer pageSize);

}
