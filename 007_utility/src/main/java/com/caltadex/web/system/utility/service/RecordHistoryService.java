package com.caltadex.web.system.utility.service;

import com.caltadex.core.dao.page.PagingBean;
import com.caltadex.web.core.queryfilter.QueryFilter;
import com.caltadex.web.system.utility.entity.SysRecordHistory;
import com.caltadex.web.system.utility.entity.SysRecordHistoryDetail;

import java.util.List;

/**
 * 修改历史查询服务标准
 */
public interface RecordHistoryService {

    /**
     * 保存修改差异信息
     *
     * @param sysRecordHistory  变化信息
     * @param isSaveBeforeValue 是否保存修改前数据
     * @return 创建信息
     */
    String save(SysRecordHistory sysRecordHistory, final boolean isSaveBeforeValue);

    /**
     * 删除修改记录
     *
     * @param ids 标识列表
     * @return 删除结果
     */
    String delete(final String ids);

    /**
     * 获取修改历史记录
     *
     * @param id 修改历史记录编号
     * @return 历史记录
     */
    SysRecordHistory get(final Integer id);

    /**
     * 查询修改历史
     *
     * @param paramValueMap 查询参数
     * @param pageNo        分页码
     * @param pageSize      分页尺寸
     * @return 查询结果
     */
    PagingBean query(final QueryFilter paramValueMap, final Integer pageNo, final Integer pageSize);

    /**
     * 查找最新修改数据
     *
     * @param tableName 表名称
     * @param recordId  行唯一标记
     * @return 最新修改数据
     */
    SysRecordHistory findLatestRecord(final String tableName, final String recordId);

    /**
     * 查找最新修改明细数据
     *
     * @param tableName 表名称
     * @param recordId  行唯一标记
     * @return 最新修改数据
     */
    List<SysRecordHistoryDetail> findLatestRecordHistoryDetail(final String tableName, final String recordId);
}
