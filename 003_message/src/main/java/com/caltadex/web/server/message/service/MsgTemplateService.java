package com.caltadex.web.server.message.service;

import com.caltadex.core.dao.page.PagingBean;
import com.caltadex.web.core.queryfilter.QueryFilter;
import com.caltadex.web.server.message.entity.SysMsgTemplate;

import java.util.List;

/** 
 * @Title: MsgTemplateService.java
 * @Package com.caltadex.web.server.message.service
 * @Description: 消息内容服务
 */
public interface MsgTemplateService {
	/**
	 * 保存内容
	 * @param sysMsgContent
	 * @return
	 */
	public String save(SysMsgTemplate sysMsgContent);

	/**
	 * 批量保存内容
	 * @param sysMsgContentList
	 * @return
	 */
	public String saveList(List<SysMsgTemplate> sysMsgContentList);

	/**
	 * 删除内容
	 * @param ids
	 * @param physical
	 * @return
	 */
	public String delete(List<String> ids, boolean physical);

	/**
	 * 获取消息内容配置
	 * @param id
	 * @return
	 */
	public SysMsgTemplate get(String id);

	/**
	 * 查询内容列表
	 * @param queryFilter
	 * @param pageNo
	 * @param pageSize
	 * @return
	 */
	public PagingBean queryRecords(QueryFilter queryFilter, Integer pageNo, Integer pageSize);
}
