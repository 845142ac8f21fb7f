/*
 * Declares the data-access interface for SysLog rows keyed by an Integer id.
 */
package com.caltadex.web.system.logger.dao;

import com.caltadex.core.dao.OrmDao;
import com.caltadex.web.system.logger.entity.SysLog;

public interface SysLogOrmDao extends OrmDao<SysLog, Integer>  {

}
