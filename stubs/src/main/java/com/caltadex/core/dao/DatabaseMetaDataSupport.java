/* Stand-in for the framework com.caltadex.core (not in the tree): runs a metadata callback on the program's DataSource. */
package com.caltadex.core.dao;

import org.springframework.jdbc.support.JdbcUtils;
import org.springframework.jdbc.support.MetaDataAccessException;

import com.caltadex.core.smart.SmartHelper;

public class DatabaseMetaDataSupport {
	@SuppressWarnings("unchecked")
	public static <T> T processDatabaseMetaData(DatabaseMetaDataProcess p) throws MetaDataAccessException {
		return (T) JdbcUtils.extractDatabaseMetaData(SmartHelper.getBean(JdbcDao.class).getDataSource(), p::process);
	}
}
