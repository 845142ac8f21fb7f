package com.caltadex.web.system.index.dao;

import com.caltadex.core.dao.OrmDao;
import com.caltadex.web.system.index.entity.SysRoleGroup;

/**
 * 系统角色组DAO
 */
public interface SysRoleGroupOrmDao extends OrmDao<SysRoleGroup, Integer> {
}
