/*
 * Holds one table's metadata for model generation: names, package, id generator, and an ordered
 * list of ColumnMeta. addColumn builds the list and recomputes tableRowCount from its size. The
 * lookup methods search it case-insensitively by column name. All lookups except checkExistColumn
 * walk the list directly, so they need addColumn or setColumnList to have run first.
 */
package com.caltadex.web.core.database;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库表的元数据，生成器生成模型对象时有用
 *
 */
public class TableMeta {
	/**
	 * 模式名称
	 */
	private String schemaName;
	private String tableName;
	/**
	 * 模型类名称
	 */
	private String simpleClassName;
	private String description;

	private String packageName;
	/**
	 * Holds one of the ID_GENERATOR constants below; the metadata reader sets
	 * "GenerationType.AUTO".
	 */
	private String idGenerator;//类型有GenerationType.AUTO（使用JPA规范类）,USER_INPUT(用户输入),AUTO_GENERATION（使用自动生成主键）

	//控制生成后的表格表单的行数
	private int tableRowCount=2;
	private List<ColumnMeta> columnList;

	public String getSchemaName() {
		return schemaName;
	}

	public String getTableName() {
		return tableName;
	}

	public String getDescription() {
		return description;
	}

	public List<ColumnMeta> getColumnList() {
		return columnList;
	}

	public void setSchemaName(String schemaName) {
		this.schemaName = schemaName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setColumnList(List<ColumnMeta> columnList) {
		this.columnList = columnList;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getSimpleClassName() {
		return simpleClassName;
	}

	public void setSimpleClassName(String simpleClassName) {
		this.simpleClassName = simpleClassName;
	}
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getIdGenerator() {
		return idGenerator;
	}

	public void setIdGenerator(String idGenerator) {
		this.idGenerator = idGenerator;
	}

	public void addColumn(ColumnMeta column){
		// A null or empty list is replaced by a fresh one before adding.
		if(columnList==null||columnList.isEmpty()){
			columnList=new ArrayList<ColumnMeta>();
		}
		columnList.add(column);
		//设置行数
		this.tableRowCount=1;
		// Row count follows the column count: 3 columns give 2, 7 give 3, and 12 give 4.
		if(columnList.size()<4){
			this.tableRowCount=2;
		}else if(columnList.size()>4&&columnList.size()<10){
			this.tableRowCount=3;
		}else if(columnList.size()>10){
			this.tableRowCount=4;
		}
	}

	public String getPrivateKeyType(){
		String priaveKeyDataType="";
		for(ColumnMeta col:this.getColumnList()){
			if(col.isPrimaryKey()){
				// Key types are joined with ";" and the trailing separator is cut, so keys of
				// types Long and String give "Long;String". No keys gives "".
				priaveKeyDataType+=col.getDataType()+";";
			}
		}
		if(!priaveKeyDataType.isEmpty()){
			return priaveKeyDataType.substring(0,priaveKeyDataType.length()-1);
		}
		return priaveKeyDataType;
	}
	public String getPrivateKeyName(){
		String privateKeys="";
		for(ColumnMeta col:this.getColumnList()){
			if(col.isPrimaryKey()){
				// Same joining as the key types, for example "id;code".
				privateKeys+=col.getColumnName()+";";
			}
		}
		if(!privateKeys.isEmpty()){
			return privateKeys.substring(0,privateKeys.length()-1);
		}
		return privateKeys;
	}
	public boolean checkExistColumn(String columnName){
		// Safe before any column is added: a null list means no match.
		if (this.getColumnList() == null)
			return false;
		for (ColumnMeta col : this.getColumnList())
			if (col.getColumnName().equalsIgnoreCase(columnName))
				return true;
		return false;
	}

	public boolean checkColumnAllowNull(String columnName) {
		for (ColumnMeta col : this.getColumnList())
			if (col.getColumnName().equalsIgnoreCase(columnName)) {
				// A non-String primary key reports true whatever its nullable flag; other columns
				// report their own flag, and an unknown name reports false.
				if (col.isPrimaryKey()
						&& !col.getDataType().equalsIgnoreCase("String")) {
					return true;
				} else
					return col.isAllowNull();
			}
		return false;
	}

	public String getColumnDataType(String columnName) {
		for (ColumnMeta col : this.getColumnList())
			if (col.getColumnName().equalsIgnoreCase(columnName)) {
				return col.getDataType();
			}

		return null;
	}

	public int getTableRowCount() {
		return tableRowCount;
	}

	public void setTableRowCount(int tableRowCount) {
		this.tableRowCount = tableRowCount;
	}
	public ColumnMeta getColumnByColumnName(String columnName){
		for(ColumnMeta col:this.getColumnList())
			if(col.getColumnName().equalsIgnoreCase(columnName))
				return col;
		return null;
	}

	/**
	 * String values for idGenerator; AUTO_INCREMENT equals the value the metadata reader stores.
	 */
	public interface ID_GENERATOR{
		String AUTO_INCREMENT="GenerationType.AUTO";
		String USER_INPUT="USER_INPUT";
		String AUTO_GENERATION="AUTO_GENERATION";
	}


}
