package com.caltadex.web.core.database;

/**
 * 数据库表或实体的一列
 */
public class ColumnMeta {

	/**
	 * The table column name and the entity field name are stored separately; neither is derived
	 * from the other here.
	 */
	private String columnName;

	private String pojoFieldName;

	private String description;

	private String dataType;

	/**
	 * This is primitive, so an unset length reads as 0 and cannot be told from an explicit 0.
	 */
	private int dataLength;

	/**
	 * Both flags default to false, so an unset column reads as not nullable and not a key.
	 */
	private boolean allowNull;

	private boolean primaryKey;

	private String dataSourceType;

	private String sourceField;

	private String sourceName;

	/**
	 * The three reference fields are independent. Nothing here checks that they are set together.
	 */
	private String referenceTable;

	private String referenceColumn;

	private String referenceDisplayColumn;

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public String getPojoFieldName() {
		return pojoFieldName;
	}

	public void setPojoFieldName(String pojoFieldName) {
		this.pojoFieldName = pojoFieldName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public int getDataLength() {
		return dataLength;
	}

	public void setDataLength(int dataLength) {
		this.dataLength = dataLength;
	}

	public boolean isAllowNull() {
		return allowNull;
	}

	public void setAllowNull(boolean allowNull) {
		this.allowNull = allowNull;
	}

	public boolean isPrimaryKey() {
		return primaryKey;
	}

	public void setPrimaryKey(boolean primaryKey) {
		this.primaryKey = primaryKey;
	}

	public String getDataSourceType() {
		return dataSourceType;
	}

	public void setDataSourceType(String dataSourceType) {
		this.dataSourceType = dataSourceType;
	}

	public String getSourceField() {
		return sourceField;
	}

	public void setSourceField(String sourceField) {
		this.sourceField = sourceField;
	}

	public String getSourceName() {
		return sourceName;
	}

	public void setSourceName(String sourceName) {
		this.sourceName = sourceName;
	}

	public String getReferenceTable() {
		return referenceTable;
	}

	public void setReferenceTable(String referenceTable) {
		this.referenceTable = referenceTable;
	}

	public String getReferenceColumn() {
		return referenceColumn;
	}

	public void setReferenceColumn(String referenceColumn) {
		this.referenceColumn = referenceColumn;
	}

	public String getReferenceDisplayColumn() {
		return referenceDisplayColumn;
	}

	public void setReferenceDisplayColumn(String referenceDisplayColumn) {
		this.referenceDisplayColumn = referenceDisplayColumn;
	}
}
