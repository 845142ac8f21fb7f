package com.caltadex.web.system.utility.service;

import com.caltadex.core.dao.BasicJdbcDao;
import com.caltadex.core.dao.page.PagingBean;
import com.caltadex.web.core.queryfilter.QueryFilter;
import com.caltadex.web.system.utility.entity.SysQueryDef;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * 筛选系统查询管理
 */
public interface SysQueryMngService {

    /**
     * 保存视图定义
     *
     * @param sysQueryDef 视图
     * @return 保存结果
     */
    String save(final SysQueryDef sysQueryDef);

    /**
     * 批量保存视图信息
     *
     * @param sysQueryDefList 视图编号列表
     * @return 保存结果
     */
    String saveList(List<SysQueryDef> sysQueryDefList);

    /**
     * 加载视图列表
     *
     * @param queryIds 视图编号
     * @return 加载结果
     */
    List<SysQueryDef> loadRecords(final List<String> queryIds);

    /**
     * 删除视图
     *
     * @param ids         视图主键集合
     * @param forceDelete 是否使用强制删除
     * @return 操作结果
     */
    String delete(final List<String> ids, final boolean forceDelete);

    /**
     * 加载视图信息
     *
     * @param id 视图编号
     * @return 视图信息
     */
    SysQueryDef get(final String id);

    /**
     * 查询视图信息
     *
     * @param queryFilter 筛选条件
     * @return 查询结果
     */
    PagingBean queryRecords(final QueryFilter queryFilter);

    /**
     * 查询视图数据，不关联过滤处理，通用查询
     *
     * @param qDAO      数据访问对象
     * @param sql       查询sql语句
     * @param params    查询参数
     * @param pageNo    页码
     * @param pageSize  分页尺寸
     * @return 查询结果
     */
    PagingBean executeQuery(final BasicJdbcDao qDAO, final String sql, final LinkedHashMap<String, Object> params, final Integer pageNo, final Integer pageSize) throws Exception;
}
