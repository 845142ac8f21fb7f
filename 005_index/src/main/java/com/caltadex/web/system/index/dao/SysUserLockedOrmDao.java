/*
 * Spring Data repository for per-user lock records, found by user or by a single counter or flag
 * column.
 */
package com.caltadex.web.system.index.dao;

import com.caltadex.core.dao.OrmDao;
import com.caltadex.web.system.index.entity.SysUserLocked;

import java.util.List;

/**
 * 用户锁定状态DAO
 */
public interface SysUserLockedOrmDao extends OrmDao<SysUserLocked, Integer> {

    /**
     * Returns a list, so a user with several lock rows gets all of them.
     */
    List<SysUserLocked> findByUserId(Integer userId);

    List<SysUserLocked> findByErrorTime(Integer errorTime);

    List<SysUserLocked> findByErrorCount(Integer errorCount);

    List<SysUserLocked> findByLocked(Integer locked);

    List<SysUserLocked> findByLockedTime(Integer lockedTime);
}
