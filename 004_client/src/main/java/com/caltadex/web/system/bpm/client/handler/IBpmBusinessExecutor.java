package com.caltadex.web.system.bpm.client.handler;

import com.caltadex.web.system.bpm.client.bean.InstanceEntryBean;
import com.caltadex.web.system.bpm.client.bean.InstanceStatusBean;
import com.caltadex.web.system.bpm.client.bean.TaskCompleteData;

import java.util.Map;

/**
 * 流程引擎业务实现类的接口
 */
public interface IBpmBusinessExecutor {

    /**
     * 创建流程
     *
     * @param instanceEntry        流程实例
     * @param businessEntityParams 业务实体信息
     * @return 创建状态，通过/失败描述等
     */
    public String onCreateProcess(InstanceEntryBean instanceEntry, Map<String, Object> businessEntityParams);

    /**
     * 节点任务完成
     *
     * @param taskCompleteData     任务完成数据
     * @param businessEntityParams 业务实体信息
     * @return 状态 通过/错误描述等
     */
    public String onCompleteTask(TaskCompleteData taskCompleteData, Map<String, Object> businessEntityParams);

    /**
     * 流程实例状态变更
     *
     * @param instanceStatus       流程实例
     * @param businessEntityParams 业务实体信息
     * @return 状态 通过/错误描述等
     */
    public String onTerminateInstance(InstanceStatusBean instanceStatus, Map<String, Object> businessEntityParams);
}
