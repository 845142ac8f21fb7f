/*
 * Loads a table that maps process definition IDs to handler class names, then sends workflow
 * events to the bean of the matching class. init must run before executeCallBack, because it fills
 * the static executorCfgMap that all instances share. executeCallBack looks up the class, fetches
 * its bean through SmartHelper and calls the IBpmBusinessExecutor method chosen by the TaskAction.
 * Both methods report problems as a returned string rather than by throwing.
 */
package com.caltadex.web.system.bpm.client.handler.impl;

import com.caltadex.core.dao.JdbcDao;
import com.caltadex.core.smart.SmartHelper;
import com.caltadex.web.system.bpm.client.bean.InstanceEntryBean;
import com.caltadex.web.system.bpm.client.bean.InstanceStatusBean;
import com.caltadex.web.system.bpm.client.bean.TaskCompleteData;
import com.caltadex.web.system.bpm.client.handler.IBpmBusinessExecutor;
import com.caltadex.web.system.bpm.client.handler.IBpmHandlerManager;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 流程引擎执行结果处理管理
 */
public class BpmHandlerManagerImpl implements IBpmHandlerManager {

    /**
     * 流程定义ID与业务处理类的对应关系
     */
    static Map<String, Class<?>> executorCfgMap = new LinkedHashMap<String, Class<?>>();


    /**
     * 初始化流程处理类
     *
     * @param tableName 处理类定义表名
     * @return 成功返回空字符串, 失败返回错误信息
     */
    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public String init(String tableName) {
        JdbcDao jdbcDao = SmartHelper.getBean(JdbcDao.class);
        String sql = new StringBuilder("select id,handler_class clazz from ")
                .append(tableName)
                .append(" where disabled=?").toString();
        Map<String, String> handlerDefMap = new HashMap<String, String>();
        // Only rows whose disabled column equals 0 are loaded; String.valueOf turns a null column
        // into the text "null", and a duplicate id keeps the last row read.
        for (Map<String, Object> m : jdbcDao.queryForList(sql, new Object[]{Integer.valueOf(0)})) {
            handlerDefMap.put(String.valueOf(m.get("id")), String.valueOf(m.get("clazz")));
        }
        StringBuffer buf = new StringBuffer("");
        // Each class is loaded on its own, so one bad name does not stop the rest; e.g. two
        // failing rows a and b give "a handler 构建异常:...;b handler 构建异常:...;". The static map is
        // never cleared, so a second init adds or overwrites entries.
        for (String def : handlerDefMap.keySet()) {
            try {
                executorCfgMap.put(def, Class.forName(handlerDefMap.get(def)));
            } catch (Exception e) {
                buf.append(def).append(" handler 构建异常:").append(e.getMessage()).append(";");
            }
        }
        // An empty string means every listed class was loaded.
        return buf.toString();
    }

    /**
     * 根据事件动作类型，调用业务实现方法
     *
     * @param action           事件动作类型
     * @param data             事件所需要的数据
     * @param businessEntity   业务实体属性
     * @return 执行结果
     */
    @Override
    public String executeCallBack(String processDefinitionId, TaskCompleteData.TaskAction action, Object data, Map<String, Object> businessEntity) {
        // A null ID, or one that init did not load, returns an error message instead of reaching
        // the bean lookup.
        if (processDefinitionId == null || !executorCfgMap.containsKey(processDefinitionId)) {
            return new StringBuilder(String.valueOf(processDefinitionId)).append(" 对应的业务处理方法定义找不到或未加载.").toString();
        }
        Class<?> clazz = executorCfgMap.get(processDefinitionId);


        // The class is resolved to a bean from SmartHelper, so the executor is a managed bean and
        // not a new object made here.
        Object o = SmartHelper.getBean(clazz);
        if (o == null) {
            return new StringBuilder(String.valueOf(processDefinitionId)).append(" 对应的业务处理方法找不到合适的SmartBean.").toString();
        }

        try {
            // If the bean does not implement IBpmBusinessExecutor, or data is not the type this
            // action expects, the ClassCastException is caught below and returned as a message.
            IBpmBusinessExecutor executor = (IBpmBusinessExecutor) o;
            // The executor's own status is returned; an action not listed here, or a null action,
            // calls nothing and returns an error string.
            if (TaskCompleteData.TaskAction.ACTION_CREATE_INST.equals(action)) {
                return executor.onCreateProcess((InstanceEntryBean) data, businessEntity);
            } else if (TaskCompleteData.TaskAction.ACTION_OK.equals(action) || TaskCompleteData.TaskAction.ACTION_REJECT.equals(action)) {
                return executor.onCompleteTask((TaskCompleteData) data, businessEntity);
            } else if (TaskCompleteData.TaskAction.ACTION_TERMINATE_INST.equals(action)) {
                return executor.onTerminateInstance((InstanceStatusBean) data, businessEntity);
            }
            return new StringBuilder(String.valueOf(action)).append(" 事件动作没有对应的业务处理方法.").toString();
        } catch (Exception e) {
            // Exceptions thrown inside the executor methods are caught here as well, so the caller
            // receives this prefix followed by the exception message.
            return new StringBuilder("业务方法调用出错:").append(e.getMessage()).toString();
        }
    }

}
