package com.caltadex.web.system.index.dao;

import com.caltadex.core.dao.OrmDao;
import com.caltadex.web.system.index.entity.SysRegisterApply;

/**
 * 用户注册审批DAO
 */
public interface SysRegisterApplyOrmDao extends OrmDao<SysRegisterApply, Integer> {
}
