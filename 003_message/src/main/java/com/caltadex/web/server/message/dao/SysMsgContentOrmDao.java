/*
 * Declares a content-text lookup for SysMsgContent rows on top of the generic OrmDao, keyed by
 * Integer ids.
 */
package com.caltadex.web.server.message.dao;

import com.caltadex.core.dao.OrmDao;
import com.caltadex.web.server.message.entity.SysMsgContent;

import java.util.List;

public interface SysMsgContentOrmDao extends OrmDao<SysMsgContent, java.lang.Integer>{
	 /**
     * 函数功能说明 ： 通过内容查询
     * @param content
     * @return
     */
    public List<SysMsgContent> findByContent(String content);
}
