package com.caltadex.web.system.utility.service;

/**
 * 查询SQL处理服务接口
 */
public interface QuerySQLHandlerService {

    /**
     * 处理SQL语句
     * @param filterSQL   过滤查询表sql语句
     * @return sql
     */
    String handle(final String filterSQL);
}
