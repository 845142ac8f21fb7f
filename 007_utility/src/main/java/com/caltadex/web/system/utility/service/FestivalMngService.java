package com.caltadex.web.system.utility.service;

import com.caltadex.core.dao.page.PagingBean;
import com.caltadex.web.core.queryfilter.QueryFilter;
import com.caltadex.web.system.utility.entity.SysFestivalDef;
import com.caltadex.web.system.utility.entity.SysFestivalSpecial;

import java.util.List;

/**
 * 节假日管理
 */
public interface FestivalMngService {

    /**
     * 保存日期定义信息
     *
     * @param sysFestivalSpecial 日期信息
     * @return 保存结果
     */
    String saveSpecial(final SysFestivalSpecial sysFestivalSpecial);

    /**
     * 加载指定日期信息
     *
     * @param id 日期类型标识
     * @return 详情结果
     */
    List<SysFestivalSpecial> listSpecial(final Integer id);

    /**
     * Deletes the special-date records with the given ids and returns a result message, like the
     * other delete methods in this service. Unlike delete, it takes no forceDelete flag.
     */
    String deleteSpecials(final List<Integer> ids);

    /**
     * 保存日期类型信息
     *
     * @param sysFestivalDef 日期定义
     * @return 保存结果
     */
    String save(final SysFestivalDef sysFestivalDef);

    /**
     * 批量保存日期类型信息
     *
     * @param sysFestivalDefList 日期信息列表
     * @return 保存结果
     */
    String saveList(List<SysFestivalDef> sysFestivalDefList);

    /**
     * 加载日期信息列表
     *
     * @param idList 日期编号列表
     * @return 加载结果
     */
    List<SysFestivalDef> loadRecords(final List<Integer> idList);

    /**
     * 删除日期信息
     *
     * @param ids         指定编号
     * @param forceDelete 强制删除
     * @return 删除结果
     */
    String delete(final List<Integer> ids, final boolean forceDelete);

    /**
     * 加载指定日期信息
     *
     * @param id 日期类型标识
     * @return 详情结果
     */
    SysFestivalDef get(final Integer id);

    /**
     * 查询日期类型
     *
     * @param queryFilter 筛选条件
     * @return 查询结果
     */
    PagingBean queryRecords(final QueryFilter queryFilter);
}
