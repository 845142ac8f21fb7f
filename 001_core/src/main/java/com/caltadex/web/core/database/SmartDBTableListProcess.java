/*
 * Lists the names of tables matching a name pattern through JDBC DatabaseMetaData, using "%" for
 * all tables when no pattern is given. Only entries of type TABLE are returned, so views are left
 * out. A failure is logged and the names collected so far are returned, which may be an empty list
 * but is never null.
 */
package com.caltadex.web.core.database;

import com.caltadex.core.dao.DatabaseMetaDataProcess;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.jdbc.support.MetaDataAccessException;

/**
 * JDBC读取表名称列表，按表名模式筛选
 *
 */
public class SmartDBTableListProcess implements DatabaseMetaDataProcess {
	private Logger logger=Logger.getLogger(this.getClass());
	private String tableNamePattern;

	public SmartDBTableListProcess(){
		tableNamePattern="%";
	}
	public SmartDBTableListProcess(String tableNamePattern){
		this.tableNamePattern=tableNamePattern;
	}

	/**
	 * 在JDBC中查询表结构时，存在不同数据库厂家的区别
	 */
	@Override
	public Object process(DatabaseMetaData dbmd) throws SQLException,
			MetaDataAccessException {

		List<String> tableNameList=new ArrayList<String>();

		try {

			ResultSet resultSet = dbmd.getTables(null, null, tableNamePattern,
					new String[] { "TABLE" });

			while (resultSet.next()) {
				tableNameList.add(resultSet.getString("TABLE_NAME"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("获取数据库表名列表失败",e);
		}
		return tableNameList;
	}
}
