package com.caltadex.web.server.message.dao;

import com.caltadex.core.dao.OrmDao;
import com.caltadex.web.server.message.entity.SysMsgHistory;

import java.util.Date;
import java.util.List;

/**
 * DAO for send history keyed by Integer id; each finder returns every row whose field equals the
 * argument.
 */
public interface SysMsgHistoryOrmDao extends OrmDao<SysMsgHistory, java.lang.Integer>{
	/**
     * 函数功能说明 ： 通过接受地址(手机号、邮箱、APP账号）查询
     * @param recvAddress
     * @return
     */
    public List<SysMsgHistory> findByRecvAddress(String recvAddress);
    
    /**
     * 函数功能说明 ： 通过内容编号查询
     * @param contentId
     * @return
     */
    public List<SysMsgHistory> findByContentId(Integer contentId);
    
    /**
     * 函数功能说明 ： 通过状态标识查询
     * @param status
     * @return
     */
    public List<SysMsgHistory> findByStatus(Integer status);
    
    /**
     * 函数功能说明 ： 通过创建时间查询
     * @param createTime
     * @return
     */
    public List<SysMsgHistory> findByCreateTime(Date createTime);
    
    /**
     * 函数功能说明 ： 通过发送时间查询
     * @param senderTime
     * @return
     */
    public List<SysMsgHistory> findBySenderTime(Date senderTime);
}
