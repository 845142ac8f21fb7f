package com.caltadex.web.system.utility.service;

import com.caltadex.core.dao.page.PagingBean;
import com.caltadex.web.system.utility.entity.SysSetting;

import java.util.List;
import java.util.Map;

/**
 * 配置项信息管理
 */
public interface SettingManagerService {

    /**
     * 保存配置项信息
     *
     * @param sysSetting 配置项信息
     * @return 保存结果
     */
    String save(final SysSetting sysSetting);

    /**
     * 保存配置列表
     *
     * @param sysSettingList 配置信息列表
     * @return 保存结果
     */
    String saveList(final List<SysSetting> sysSettingList);

    /**
     * 删除配置项列表
     *
     * @param ids         待删除ID列表
     * @param forceDelete 强制删除
     * @return 删除结果
     */
    String delete(final List<String> ids, final boolean forceDelete);

    /**
     * 根据分组获取配置文件
     *
     * @param codeGroup 分组名称
     * @return 配置列表
     */
    List<Map<String, Object>> loadAllGroups(final String codeGroup);

    /**
     * 加载配置明细信息
     *
     * @param codeGroup 分组名称
     * @param keyword   关键字
     * @param sortField 排序字段
     * @param pageNo    页码
     * @param pageSize  分页尺寸
     * @return 分页数据
     */
    PagingBean loadAllSettings(final String codeGroup, String keyword, String sortField, Integer pageNo, Integer pageSize);

    /**
     * 获取配置明细
     *
     * @param id 配置编号
     * @return 配置信息
     */
    SysSetting get(final String id);
}
