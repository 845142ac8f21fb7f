/*
 * Adds no queries beyond the generic OrmDao for send plans, keyed by Integer id.
 */
package com.caltadex.web.server.message.dao;

import com.caltadex.core.dao.OrmDao;
import com.caltadex.web.server.message.entity.SysMsgSendPlan;

public interface SysMsgSendPlanOrmDao extends OrmDao<SysMsgSendPlan, Integer>{

}
