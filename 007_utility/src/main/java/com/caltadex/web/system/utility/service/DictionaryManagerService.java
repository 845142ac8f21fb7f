package com.caltadex.web.system.utility.service;

import com.caltadex.core.dao.page.PagingBean;
import com.caltadex.web.core.queryfilter.QueryFilter;
import com.caltadex.web.system.utility.entity.SysDictDef;
import com.caltadex.web.system.utility.entity.SysDictItem;

import java.util.List;

/**
 * 字典查询服务标准
 */
public interface DictionaryManagerService {

    /**
     * 保存字典定义
     *
     * @param sysDictDef 字典定义
     * @return 保存结果
     */
    String save(final SysDictDef sysDictDef);

    /**
     * 保存字典项信息
     *
     * @param sysDictItem 字典项
     * @return 保存结果
     */
    String saveItem(SysDictItem sysDictItem);

    /**
     * 批量保存字典定义
     *
     * @param sysDictDefList 字典定义列表
     * @return 保存结果
     */
    String saveList(List<SysDictDef> sysDictDefList);

    /**
     * 批量保存字典项信息
     *
     * @param sysDictItemList 字典项列表
     * @return 保存结果
     */
    String saveItemList(List<SysDictItem> sysDictItemList);

    /**
     * 批量删除字典信息
     *
     * @param ids         字典定义列表
     * @param deleteChild 是否删除字典项
     * @param forceDelete 强制删除失败结果
     * @return 删除结果
     */
    String delete(final List<Integer> ids, final boolean deleteChild, final boolean forceDelete);

    /**
     * 批量启用数据字典定义
     *
     * @param ids     待启用的列表
     * @param enabled 是否启用
     * @return 执行结果
     */
    String enable(final List<Integer> ids, final boolean enabled);

    /**
     * 获取字典定义
     *
     * @param id        字典定义标识
     * @param fetchItem 是否同步加载字典项
     * @return 字典定义
     */
    SysDictDef get(final Integer id, final boolean fetchItem);

    /**
     * 获取有效的字典定义
     *
     * @param dictName 字典名称
     * @return 字典定义列表
     */
    List<SysDictDef> getItems(final List<String> dictName);

    /**
     * 查询记录
     *
     * @param filter   筛选条件
     * @param pageNo   页码
     * @param pageSize 分页尺寸
     * @return 查询结果
     */
    PagingBean queryRecords(final QueryFilter filter, final Integer pageNo, final Integer pageSize);
}
