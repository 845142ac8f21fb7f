package com.caltadex.web.server.message.service;

import com.caltadex.core.dao.page.PagingBean;
import com.caltadex.web.core.queryfilter.QueryFilter;
import com.caltadex.web.server.message.entity.SysMsgSendPlan;

import java.util.List;

/** 
 * @Title: MsgSendPlanService.java
 * @Package com.caltadex.web.server.message.service
 * @Description: 消息发送计划
 */
public interface MsgSendPlanService {
	/**
	 * 保存计划
	 * @param sysMsgSendPlan
	 * @return
	 */
	public String save(SysMsgSendPlan sysMsgSendPlan);

	/**
	 * 批量保存计划
	 * @param sysMsgSendPlanList
	 * @return
	 */
	public String saveList(List<SysMsgSendPlan> sysMsgSendPlanList);

	/**
	 * 批量加载计划
	 * @param ids
	 * @return
	 */
	public List<SysMsgSendPlan> loadRecords(List<Integer> ids);

	/**
	 * 批量删除计划
	 * @param ids
	 * @param physical
	 * @return
	 */
	public String delete(List<Integer> ids, boolean physical);

	/**
	 * 获取计划
	 * @param id
	 * @return
	 */
	public SysMsgSendPlan get(Integer id);

	/**
	 * 查询计划列表
	 * @param queryFilter
	 * @return
	 */
	public PagingBean queryRecords(QueryFilter queryFilter);
}
