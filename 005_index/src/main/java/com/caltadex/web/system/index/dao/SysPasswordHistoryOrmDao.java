/*
 * Spring Data repository for the password history of each user.
 */
package com.caltadex.web.system.index.dao;

import com.caltadex.core.dao.OrmDao;
import com.caltadex.web.system.index.entity.SysPasswordHistory;

import java.util.List;

/**
 * 密码历史数据表DAO
 */
public interface SysPasswordHistoryOrmDao extends OrmDao<SysPasswordHistory, Integer> {

    /**
     * Newest entry first by lastUpdateTime, so index 0 is the user's latest password record.
     */
    List<SysPasswordHistory> findByUserIdOrderByLastUpdateTimeDesc(Integer userId);
}
