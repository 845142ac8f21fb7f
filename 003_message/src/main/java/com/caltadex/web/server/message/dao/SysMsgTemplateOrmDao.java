package com.caltadex.web.server.message.dao;

import com.caltadex.core.dao.OrmDao;
import com.caltadex.web.server.message.entity.SysMsgTemplate;

import java.util.Date;
import java.util.List;

/**
 * DAO for templates; unlike the other message DAOs the key type is String, so ids passed in must
 * be strings.
 */
public interface SysMsgTemplateOrmDao extends OrmDao<SysMsgTemplate, String>{
	 /**
     * 函数功能说明 ： 通过应用编号查询
     * @param appId
     * @return
     */
    public List<SysMsgTemplate> findByAppId(String appId);
    
    /**
     * 函数功能说明 ： 通过内容查询
     * @param content
     * @return
     */
    public List<SysMsgTemplate> findByContent(String content);
    
    /**
     * 函数功能说明 ： 通过创建时间查询
     * @param createTime
     * @return
     */
    public List<SysMsgTemplate> findByCreateTime(Date createTime);
    
    /**
     * 函数功能说明 ： 通过发送计划ID号查询
     * @param sendPlan
     * @return
     */
    public List<SysMsgTemplate> findBySendPlan(Integer sendPlan);
}
