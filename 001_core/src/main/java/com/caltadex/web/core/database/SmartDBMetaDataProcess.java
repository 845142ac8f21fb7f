/*
 * Reads one table's columns and primary keys through JDBC DatabaseMetaData and turns them into a
 * TableMeta of ColumnMeta entries. It first collects the lower-cased primary-key names, then
 * builds each column, marks keys, and adds the column to the table. On any exception it logs and
 * returns null instead of throwing.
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
 * JdbcTemplate读取数据库表的元数据处理类,转换成模型对象
 *
 */
public class SmartDBMetaDataProcess implements DatabaseMetaDataProcess {
	private Logger logger=Logger.getLogger(this.getClass());
	final String COLUMN_NAME="COLUMN_NAME";
	final String REMARKS="REMARKS";
	final String COLUMN_SIZE="COLUMN_SIZE";
	final String TYPE_NAME="TYPE_NAME";

	private String tableName;
	public SmartDBMetaDataProcess(String tableName){
		this.tableName=tableName;
	}

	/**
	 * 在JDBC中查询表结构时，存在不同数据库厂家的区别
	 */
	@Override
	public Object process(DatabaseMetaData dbmd) throws SQLException,
			MetaDataAccessException {

		TableMeta tableMeta = new TableMeta();
		tableMeta.setTableName(tableName);

		try {

			// The table name is upper-cased for both lookups, while column names are lower-cased
			// afterwards. That way key names and column names compare in the same case.
			ResultSet pkRs = dbmd.getPrimaryKeys(null, null,
					tableMeta.getTableName().toUpperCase());

			// The schema pattern "%" matches every schema, so the same column name can come back
			// more than once.
			ResultSet colRs = dbmd.getColumns(null, "%", tableMeta
					.getTableName().toUpperCase(), "%");

			List<String> privateKeys = new ArrayList<String>();
			ColumnMeta tmpCol = null;
			while (pkRs.next()) {
				// Duplicate key rows are skipped, so each key name is stored once.
				if (privateKeys.contains(pkRs.getString(COLUMN_NAME).toLowerCase())) {
					continue;
				}
				privateKeys.add(pkRs.getString(COLUMN_NAME).toLowerCase());
			}

			while (colRs.next()) {
				tmpCol = new ColumnMeta();
				tmpCol.setColumnName(colRs.getString(COLUMN_NAME).toLowerCase());
				tmpCol.setDataLength(colRs.getInt(COLUMN_SIZE));
				tmpCol.setDataType(colRs.getString(TYPE_NAME));
				tmpCol.setDescription(colRs.getString(REMARKS));
				tmpCol.setDataSourceType("USER_INPUT");
				// Only the first column of a given name is kept; later rows with that name are
				// dropped.
				if (tableMeta.checkExistColumn(tmpCol.getColumnName())) {
					continue;
				}
				// A missing or empty remark falls back to the column name, so every column has a
				// description.
				if (tmpCol.getDescription() == null
						|| tmpCol.getDescription().isEmpty())
					tmpCol.setDescription(tmpCol.getColumnName());
				// JDBC NULLABLE "1" means columnNullable; "0" or "2" (unknown) both give false.
				tmpCol.setAllowNull(("1".equals(colRs.getString("NULLABLE"))));


				if (privateKeys.contains(colRs.getString(COLUMN_NAME).toLowerCase())) {
					tmpCol.setPrimaryKey(true);
					// When a key's type name is exactly Long, Integer or Short, the table is
					// marked GenerationType.AUTO and the column is made non-null.
					if (tmpCol.getDataType().equals("Long")
							|| tmpCol.getDataType().equals("Integer")
							|| tmpCol.getDataType().equals("Short")) {
						//默认定义其自动增长
						tableMeta
								.setIdGenerator("GenerationType.AUTO");
						tmpCol.setAllowNull(false);
					}
				} else {
					tmpCol.setPrimaryKey(false);
				}

				tableMeta.addColumn(tmpCol);
			}

			return tableMeta;
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("访问数据库表元数据类型错误",e);
		}
		return null;
	}
}
