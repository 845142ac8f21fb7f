package com.caltadex.web.system.utility.service;

import com.caltadex.core.dao.page.PagingBean;
import com.caltadex.web.core.queryfilter.QueryFilter;
import com.caltadex.web.system.utility.entity.SysAreaInfo;

import java.util.List;

/**
 * 行政区域管理
 */
public interface AreaManagerService {

    /**
     * 保存行政区域信息
     *
     * @param areaInfo 区域信息
     * @return 保存后区域信息键值
     */
    String save(final SysAreaInfo areaInfo);

    /**
     * 批量保存行政区域信息
     *
     * @param areaInfoList 批量区域信息
     * @return 保存结果信息
     */
    String saveList(List<SysAreaInfo> areaInfoList);

    /**
     * 删除行政区域信息
     *
     * @param ids         待删除区域标识
     * @param forceDelete 强制删除标识
     * @return 删除结果
     */
    String delete(final List<Integer> ids, final boolean forceDelete);

    /**
     * 加载行政区域详情
     *
     * @param id 行政区域标识
     * @return 详情结果
     */
    SysAreaInfo get(final Integer id);

    /**
     * 查询行政区域
     *
     * @param queryFilter 筛选条件
     * @param pageNo      页码
     * @param pageSize    分页尺寸
     * @return 查询结果
     */
    PagingBean queryRecords(final QueryFilter queryFilter, final Integer pageNo, final Integer pageSize);

    /**
     * 重新建立索引关系
     */
    String build();

    /**
     * 加载所有区域信息
     *
     * @return 区域记录
     */
    List<SysAreaInfo> loadAll();
}
