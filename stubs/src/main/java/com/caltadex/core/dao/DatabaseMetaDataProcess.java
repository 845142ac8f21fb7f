/* Stand-in for the framework com.caltadex.core (not in the tree): a callback over the database's metadata. */
package com.caltadex.core.dao;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;

import org.springframework.jdbc.support.MetaDataAccessException;

public interface DatabaseMetaDataProcess {
	Object process(DatabaseMetaData dbmd) throws SQLException, MetaDataAccessException;
}
