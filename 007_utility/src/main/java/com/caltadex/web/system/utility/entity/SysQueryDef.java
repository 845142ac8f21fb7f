/*
 * Persists a named SQL query definition in sys_query_def, storing the statement and the condition
 * text each across two 1024-character columns. setSqlPrimary and setQueryCondition split longer
 * input into a main field and an extra field, and getSqlPrimary and getQueryCondition join the two
 * back together. loadFullSql concatenates the two joined parts, and loadQueryConditionMap parses
 * the joined condition as JSON into a map. The id is stored upper-cased, and sort list, translate
 * fields and field style read as "" or 0 when null.
 */
package com.caltadex.web.system.utility.entity;

import com.caltadex.core.annotation.SmartComment;
import com.caltadex.web.core.annotation.SmartFieldAnnotation;
import com.caltadex.web.core.util.JsonUtil;
import com.caltadex.web.core.util.ParameterUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * SQL语句定义
 *
 */
@Entity
@Table(name = "sys_query_def")
@SmartComment("SQL查询定义")
public class SysQueryDef implements Serializable {

	private static final long serialVersionUID = 5758866111460730206L;
	
	/**
	 * Split point for both long text fields. It matches the 1024 length of the sql_primary,
	 * sql_extra, query_condition and query_condition_extra columns.
	 */
	final static int LEN_1024 = 1024;

    @Id
    @Column(name = "id", length = 64, nullable = false)
    @SmartFieldAnnotation(description = "查询ID", checkValueRange = false, minLength = 0, maxLength = 64)
    private String id;

    @Column(name = "name", length = 128, nullable = false)
    @SmartFieldAnnotation(description = "名称", checkValueRange = false, minLength = 0, maxLength = 128)
    private String name;


    /**
     * SQL语句，不包含WHERE
     */
    @Column(name = "sql_primary", length = 1024, nullable = false)
    @SmartFieldAnnotation(description = "SQL语句(不含WHERE)", checkValueRange = false, minLength = 0, maxLength = 1024)
    private String sqlPrimary;

    /**
     * SQL语句扩展部分，存放超出主字段长度的内容
     */
    @Column(name = "sql_extra", length = 1024, nullable = true)
    @SmartFieldAnnotation(description = "SQL语句_扩展", checkValueRange = false, minLength = 0, maxLength = 1024)
    private String sqlExtra;


    /**
     * WHERE条件语句
     */
    @Column(name = "query_condition", length = 1024, nullable = true)
    @SmartFieldAnnotation(description = "查询条件JSON", checkValueRange = false, minLength = 0, maxLength = 1024)
    private String queryCondition;

    /**
     * 查询条件扩展部分，存放超出主字段长度的内容
     */
    @Column(name = "query_condition_extra", length = 1024, nullable = true)
    @SmartFieldAnnotation(description = "查询条件扩展", checkValueRange = false, minLength = 0, maxLength = 1024)
    private String queryConditionExtra;


    /**
     * 缺省排序字段
     */
    @Column(name = "sort_list", length = 128, nullable = true)
    @SmartFieldAnnotation(description = "排序字段", checkValueRange = false, minLength = 0, maxLength = 1024)
    private String sortList;


    /**
     * 待翻译字段
     */
    @Column(name = "translate_fields", length = 1024, nullable = true)
    @SmartFieldAnnotation(description = "待翻译字段", checkValueRange = false, minLength = 0, maxLength = 1024)
    private String translateFields;

    @Column(name = "field_style", length = 11)
    @SmartFieldAnnotation(description = "字段命名方式", checkValueRange = true, minValue = 0, maxValue = 2)
    private Integer fieldStyle;


    /**
     * Upper-cases the id on the way in, so "userList" is stored as "USERLIST"; a null id throws
     * NullPointerException.
     */
    public void setId(String id) {
        this.id = id.toUpperCase();
    }

    public String getId() {
        return id;
    }


    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }


    /**
     * 设置SQL语句， 当超过最大长度时，拆分为 SQL_PRIMARY & SQL_EXTRA
     */
    public void setSqlPrimary(String sqlPrimary) {
        // A 1500-character statement keeps its first 1024 characters here and puts the remaining
        // 476 in sqlExtra. Any shorter statement clears sqlExtra to "", so a call to setSqlExtra
        // made before this setter is lost. A null argument throws NullPointerException. Because
        // the annotations sit on the fields, JPA uses field access, and rows it loads do not pass
        // through this split.
        if (sqlPrimary.length() > LEN_1024) {
            this.sqlPrimary = sqlPrimary.substring(0, LEN_1024);
            this.sqlExtra = sqlPrimary.substring(LEN_1024);
        } else {
            this.sqlPrimary = sqlPrimary;
            this.sqlExtra = "";
        }
    }

    public String getSqlPrimary() {
        // An empty main part returns "" even when sqlExtra holds text.
        if (sqlPrimary == null || sqlPrimary.isEmpty()) {
            return "";
        } else {
            return sqlPrimary + (ParameterUtils.isEmptyOrNull(sqlExtra) ? "" : sqlExtra);
        }
    }

    public void setSqlExtra(String sqlExtra) {
        this.sqlExtra = sqlExtra;
    }

    public String getSqlExtra() {
        return sqlExtra;
    }


    /**
     * 设置WHERE条件
     */
    public void setQueryCondition(String queryCondition) {
        // Uses the same split as setSqlPrimary: text past 1024 characters goes to
        // queryConditionExtra, and shorter text clears it to "".
        if (queryCondition.length() > LEN_1024) {
            this.queryCondition = queryCondition.substring(0, LEN_1024);
            this.queryConditionExtra = queryCondition.substring(LEN_1024);
        } else {
            this.queryCondition = queryCondition;
            this.queryConditionExtra = "";
        }
    }


    public String getQueryCondition() {
        if (queryCondition == null || queryCondition.isEmpty()) {
            return "";
        } else {
            // Adds a leading space to a non-empty condition, so "WHERE a=1" comes back as " WHERE
            // a=1".
            return " " + queryCondition + (ParameterUtils.isEmptyOrNull(queryConditionExtra) ? "" : queryConditionExtra);
        }
    }


    public void setQueryConditionExtra(String queryConditionExtra) {
        this.queryConditionExtra = queryConditionExtra;
    }

    public String getQueryConditionExtra() {
        return queryConditionExtra;
    }


    /**
     * 加载查询条件Map
     */
    public Map<String, Object> loadQueryConditionMap() throws Exception {
        // An empty or null condition yields a new empty map and is never passed to the JSON
        // parser.
        if (ParameterUtils.isEmptyOrNull(this.getQueryCondition())) {
            return new HashMap<>();
        }

        Map<String, Object> map = null;
        try {
            map = JsonUtil.getMapByJson(this.getQueryCondition());
            return map;
        } catch (Exception e) {
            throw e;
        }
    }


    /**
     * 获取完整SQL语句
     */
    public String loadFullSql() {
        // Joins both parts with a space: "SELECT * FROM t" and the condition "WHERE a=1" give
        // "SELECT * FROM t  WHERE a=1". There are two spaces because getQueryCondition adds its
        // own, and with no condition the result ends in one trailing space.
        return this.getSqlPrimary().concat(" ").concat(this.getQueryCondition());
    }

    /**
     * 排序字段
     */
    public String getSortList() {
        return sortList == null ? "" : sortList;
    }

    public void setSortList(String sortList) {
        this.sortList = sortList;
    }

    /**
     * 待翻译字段
     */
    public String getTranslateFields() {
        return translateFields == null ? "" : translateFields;
    }

    public void setTranslateFields(String translateFields) {
        this.translateFields = translateFields;
    }

    /**
     * 字段命名方式
     */
    public Integer getFieldStyle() {
        // A null style reads as 0. The annotation declares 0 through 2 as the range to check.
        return fieldStyle == null ? 0 : fieldStyle;
    }

    public void setFieldStyle(Integer fieldStyle) {
        this.fieldStyle = fieldStyle;
    }
}
