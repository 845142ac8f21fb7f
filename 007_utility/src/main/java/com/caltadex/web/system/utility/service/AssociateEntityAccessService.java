package com.caltadex.web.system.utility.service;

import com.caltadex.core.dao.page.PagingBean;
import com.caltadex.web.core.queryfilter.QueryFilter;

import java.io.Serializable;
import java.util.List;

/**
 * 实体存取，管理标准实现
 */
public interface AssociateEntityAccessService {

    /**
     * 保存实体
     *
     * @param entityBean 实体对象
     * @param <T>        对象类型
     * @return 保存结果
     */
    <T> String save(T entityBean);

    /**
     * 删除实体
     *
     * @param entityClass 实体类型
     * @param ids         批量删除主键标识
     * @param <T>         对象类型
     * @return 删除结果
     */
    <T> String delete(final Class<T> entityClass, final List<Serializable> ids);

    /**
     * 加载单个实体对象
     *
     * @param id          主键标识
     * @param entityClass 实体对象
     * @param <T>         实体类型
     * @return 对象实体
     */
    <T> Object getOne(final Serializable id, final Class<T> entityClass);

    /**
     * 加载多个实体对象
     *
     * @param ids         主键标识列表
     * @param entityClass 实体类型
     * @param <T>         实体类
     * @return 实体对象列表
     */
    <T> List<?> getList(final List<Serializable> ids, final Class<T> entityClass);

    /**
     * 分页查询实体
     *
     * @param schema      数据库表
     * @param entity      实体类
     * @param columns     字段列表
     * @param queryFilter 筛选条件
     * @param pageNo      页码
     * @param pageSize    分页尺寸
     * @return 分页数据
     */
    PagingBean queryRecords(String schema, String entity, final String columns, final QueryFilter queryFilter, final Integer pageNo, final Integer pageSize);
}
