package com.caltadex.web.system.index.dao;

import com.caltadex.core.dao.OrmDao;
import com.caltadex.web.system.index.entity.SysPasswordBackup;

/**
 * 密码历史备份数据表(安全审计,副本)DAO
 */
public interface SysPasswordBackupOrmDao extends OrmDao<SysPasswordBackup, Integer> {

}
