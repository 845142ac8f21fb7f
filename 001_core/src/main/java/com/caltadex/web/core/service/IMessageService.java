package com.caltadex.web.core.service;

import java.util.List;
import java.util.Map;

/**
 * 消息发送服务接口
 * 
 * 1.消息管理控制模块，无需实现此接口
 * 2.如果想使用站内信息，邮件，短信服务的组合发送功能则可实现此接口
 * 至于组合发送的逻辑由具体实现类来控制
 */
public interface IMessageService {

	/**
	 * 
	 * @param params 发送参数，默认提供了：[发送人]、[收件人]、[日期]、[联系方式]等参数，以便替换模板内容
	 * 		例如：您好，{收件人}，您收到来自于{发送人}的一条消息（xxx）……
	 * @param receivedType 接收类型：short-msg:短消息，mail:邮件，both:短消息+邮件
	 * @param receiver 接收人：phone+name列表、邮件地址列表，（联系方式为：手机@姓名）
	 * @return 返回处理结果
	 * @throws Exception
	 */
	public Map<String, String> send(Map<String, Object> params, 
			String receivedType, List<String> receiver) throws Exception; 
}
