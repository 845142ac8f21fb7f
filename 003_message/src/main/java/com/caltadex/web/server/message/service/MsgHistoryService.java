package com.caltadex.web.server.message.service;

import com.caltadex.core.dao.page.PagingBean;
import com.caltadex.web.core.queryfilter.QueryFilter;
import com.caltadex.web.server.message.entity.SysMsgHistory;

import java.util.Date;
import java.util.List;
import java.util.Map;

/** 
 * @Title: MsgHistoryService.java
 * @Package com.caltadex.web.server.message.service
 * @Description: 消息发送服务
 */
public interface MsgHistoryService {
	/**
	 * 发送消息
	 * @param addresses
	 * @param str
	 * @param title
	 * @param vars
	 * @param msgType
	 * @return
	 */
	public String addMessage(List<String> addresses, String str, Integer title, Map<String, Object> vars,
                             SysMsgHistory.MsgType msgType);

	/**
	 * 发送定时消息
	 * @param contentId
	 * @param msgType
	 * @return
	 */
	public String sendAndSaveHistory(Integer contentId, SysMsgHistory.MsgType msgType);

	/**
	 * 批量保存消息历史
	 * @param historyList
	 * @return
	 */
	public String saveList(List<SysMsgHistory> historyList);

	/**
	 * 删除历史
	 * @param ids
	 * @param physical
	 * @return
	 */
	public String delete(List<Integer> ids, boolean physical);

	/**
	 * 获取消息历史
	 * @param id
	 * @return
	 */
	public SysMsgHistory get(Integer id);

	/**
	 * 查询
	 * @param queryFilter
	 * @param pageNo
	 * @param pageSize
	 * @return
	 */
	public PagingBean queryRecords(QueryFilter queryFilter, Integer pageNo, Integer pageSize);

	/**
	 * 重发
	 * @param historyId
	 * @return
	 */
	public String reSendMessage(Integer historyId);
	
	/**
	 * 重发指定时间段间的所有短信
	 * @param startTime
	 * @param endTime
	 * @return
	 */
	public String resendMsgsByTime(Date startTime, Date endTime);
}
