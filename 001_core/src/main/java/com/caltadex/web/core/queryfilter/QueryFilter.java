/*
 * Builds SQL text (conditions, joins, GROUP BY and ORDER BY) in two parallel forms: one with ?
 * placeholders plus an ordered list of bound values, and one with values written as quoted
 * literals for printing or direct execution. Condition methods call appendCondition, which records
 * the value, sets the link flags and passes field, operator and value to append. append writes
 * each piece to both builders. The flags make the next condition start with AND, while or() and
 * groups change that flag. getUniqueWhereSql joins the body with an optional WHERE prefix, GROUP
 * BY and ORDER BY, and the query methods hand the result and the values to a BasicJdbcDao. Static
 * configuration of database type and driver decides Oracle to_date inlining, backslash escaping
 * and whether an empty string counts as NULL.
 */
package com.caltadex.web.core.queryfilter;

import com.caltadex.core.dao.BasicJdbcDao;
import com.caltadex.core.dao.JdbcDao;
import com.caltadex.core.dao.page.PagingBean;
import com.caltadex.core.i18n.I18n;
import com.caltadex.core.smart.SmartHelper;
import com.caltadex.web.core.Constants;
import com.caltadex.web.core.util.DateUtil;
import com.caltadex.web.core.util.ParameterUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 查询条件辅助类，用来生成查询条件、分组及排序拼接。
 * 
 * 使用时不用判断条件是否已经存在，条件之间会自动拼接 AND。 使用分组时要注意括号的闭合。
 * 
 */
public class QueryFilter {
	public final static Log logger = LogFactory.getLog(QueryFilter.class);

	/**
	 * Bound values in the exact order their ? placeholders are written to sqlBuilder; numeric IN
	 * lists, sub-queries and inlined Oracle to_date literals add nothing here.
	 */
	private List<Object> paramValues = new ArrayList<Object>();
	/**
	 * Records field name to value for each bound condition; as a LinkedHashMap, a repeated field
	 * keeps its first position but holds the latest value.
	 */
	private Map<String, Object> fieldValueMap = new LinkedHashMap<String, Object>();

	private static final String WHERE_PREFIX = " WHERE";
	private static final String OR_LINK = "OR";
	private static final String AND_LINK = "AND";

	private static final String IN_CONDITION = "IN";
	private static final String NOTIN_CONDITION = "NOT IN";
	private static final String EQ_CONDITION = "=";
	private static final String LT_CONDITION = "<";
	private static final String GT_CONDITION = ">";
	private static final String LTE_CONDITION = "<=";
	private static final String GTE_CONDITION = ">=";
	private static final String NEQ_CONDITION = "!=";

	public static final String ASC = "ASC";
	public static final String DESC = "DESC";

	public final static String LK_CONDITION = "LIKE";

	/**
	 * sqlBuilder holds the placeholder form and sqlBuilderWithValue the same text with values
	 * written as literals; every write goes to both so they stay aligned token for token.
	 */
	private StringBuilder sqlBuilder = new StringBuilder();
	private StringBuilder sqlBuilderWithValue = new StringBuilder();

	private StringBuilder orderByBuilder = new StringBuilder();
	private StringBuilder groupByBuilder = new StringBuilder();

	/**
	 * Page defaults come from configuration, 30 rows and index 0 when the keys are absent; the DAO
	 * receives them through getPageSize and getPageIndex.
	 */
	private Integer pageSize = Constants.getInteger("system.pagesize.default",30);
	private Integer pageIndex = Constants.getInteger("system.pageindex.start",0);

	/**
	 * Class-wide defaults replaced in the static block from configuration and shared by every
	 * instance.
	 */
	private static String databaseType = "MYSQL";
	private static String jdbcDriver = "com.mysql.jdbc.Driver";

	/**
	 * needAppendLinkAnd is set after each condition so the next condition method writes AND first;
	 * hasCondition decides whether the WHERE prefix is emitted and turns and() into a no-op.
	 */
	private boolean needAppendLinkAnd = false;
	private boolean hasCondition = false;
	/**
	 * Captured per instance at construction, so ORACLE_SQLBUILDER can switch one builder to
	 * to_date inlining without touching the static type; a configured "oracle" also becomes
	 * "ORACLE" because getDatabaseType uppercases.
	 */
	private String builderDatabaseType = getDatabaseType();

	/**
	 * Maps an exact driver class name to whether an empty string is treated as NULL;
	 * usingOracleNotNullMode needs an exact match, so an unlisted driver counts as false.
	 */
	private static Map<String, Boolean> DataBaseDriverSupport = new HashMap<String, Boolean>();

	static final String ORACLE_DB = "ORACLE";
	/**
	 * The single %s receives the formatted date text, giving a literal that isOracleToDate
	 * recognises and keeps out of the bound values.
	 */
	public static final String ORACLE_TODATE_FORMART = "to_date('%s','YYYY-MM-DD HH24:MI:SS')";

	static {
		DataBaseDriverSupport.put("com.mysql.jdbc.Driver", false);
		DataBaseDriverSupport.put("org.postgresql.Driver", false);
		DataBaseDriverSupport.put("com.kingbase.Driver", true);
		DataBaseDriverSupport.put("dm.jdbc.driver.DmDriver", true);
		DataBaseDriverSupport.put("oracle.jdbc.driver.OracleDriver", true);
		// A failure reading configuration only logs a warning and leaves the MySQL defaults above
		// in place.
		try {
			databaseType = Constants.getString("jdbc.database", "MYSQL");
			jdbcDriver = Constants.getString("jdbc.driver", "com.mysql.jdbc.Driver");
		} catch (Exception e) {
			logger.warn("从配置中读取jdbc.database,jdbc.url时异常", e);
		}
	}

	/**
	 * 是否是oracle数据库
	 * 
	 * @return
	 */
	public static boolean isOracleDB() {
		// Case-insensitive substring test on the configured driver class name, so
		// "oracle.jdbc.driver.OracleDriver" qualifies; the other is*DB methods work the same way
		// with their own keywords.
		return jdbcDriver.toLowerCase().contains("oracle");
	}

	/**
	 * 是否是Mysql数据库
	 * 
	 * @return
	 */
	public static boolean isMySQLDB() {
		return jdbcDriver.toLowerCase().contains("mysql");
	}

	/**
	 * 是否是达梦数据库
	 * 
	 * @return
	 */
	public static boolean isDmDB() {
		return jdbcDriver.toLowerCase().contains("dmdriver");
	}

	/**
	 * 是否是人大金仓数据库
	 * 
	 * @return
	 */
	public static boolean isKingbaseDB() {
		return jdbcDriver.toLowerCase().contains("kingbase");
	}
	
	/**
	 * 是否是PostgeSql数据库
	 * 
	 * @return
	 */
	public static boolean isPgSQLDB() {
		return jdbcDriver.toLowerCase().contains("postgresql");
	}
	/**
	 * 获取数据库类型
	 * 
	 * @return
	 */
	public static String getDatabaseType() {
		return databaseType.toUpperCase();
	}

	/**
	 * 当前驱动是否把空字符串当作 NULL 处理
	 * 
	 * @return
	 */
	private static boolean usingOracleNotNullMode() {
		// With "dm.jdbc.driver.DmDriver" configured this returns true and an empty string in
		// addStringFieldEqualCondition becomes IS NULL; with "org.postgresql.Driver" or an
		// unlisted driver it returns false.
		Boolean b = DataBaseDriverSupport.get(jdbcDriver);
		if (b == null) {
			return false;
		}
		return b.booleanValue();
	}

	/**
	 * 强制使用ORACLE方式构建SQL
	 * 
	 * @return
	 */
	public static QueryFilter ORACLE_SQLBUILDER() {
		QueryFilter filter = new QueryFilter();
		// Only this instance's builderDatabaseType changes; driver-based checks such as backslash
		// escaping still follow configuration.
		filter.builderDatabaseType = ORACLE_DB;
		return filter;
	}

	public static QueryFilter NEW(String sql) {
		return new QueryFilter(sql);
	}

	/** 以下是jdbcdao部分 */

	private BasicJdbcDao jdbcDao = null;

	public QueryFilter bindJdbcDao(BasicJdbcDao jdbcDao) {
		this.jdbcDao = jdbcDao;
		return this;
	}

	public QueryFilter setPageInfo(Integer pageSize, Integer pageIndex) {
		// A null page size becomes -1, which hasPage reads as no paging; a null index becomes 1.
		if (pageSize == null) {
			pageSize = -1;
		}

		if (pageIndex == null) {
			pageIndex = 1;
		}

		this.pageIndex = pageIndex;
		this.pageSize = pageSize;
		return this;
	}

	public QueryFilter setNoPageInfo() {
		// Size -1 turns paging off; queryForList calls this before running its query.
		this.pageSize = -1;
		this.pageIndex = 0;
		return this;
	}

	public boolean hasPage() {
		// Paging is in effect only when size is at least 1 and index is not negative; otherwise
		// the getters below return fallback values.
		if (this.pageSize < 1) {
			return false;
		}
		if (this.pageIndex < 0) {
			return false;
		}
		return true;
	}

	public Integer getPageIndex() {
		if (hasPage()) {
			return this.pageIndex;
		}
		// Without paging the index falls back to the configured start value rather than the stored
		// one.
		return Constants.getInteger("system.pageindex.start",0);
	}

	public Integer getPageSize() {
		if (hasPage()) {
			return this.pageSize;
		}
		return -1;
	}

	// 构造函数
	public QueryFilter() {

	}

	public QueryFilter(String sql) {
		// The initial SQL goes through append, so it lands in both forms after a space but does
		// not set hasCondition.
		append(sql);
	}

	/**
	 * 开始进行条件的定义
	 * 
	 * @return
	 */
	public QueryFilter newCondition() {
		// Writes " WHERE" into the body itself, unlike the prefix getUniqueWhereSql adds only when
		// hasCondition is set.
		return append(WHERE_PREFIX);

	}

	/**
	 * 开始分组，需要时先追加 AND，再追加左括号
	 * 
	 * @return
	 */
	public QueryFilter beginBuildGroup() {
		// When a condition precedes the group, AND is written before "(" and the flag is cleared
		// so the first inner condition gets no AND; after endBuildGroup the flag is whatever the
		// last inner condition set, so the next outer condition gets AND.
		if (needAppendLinkAnd) {
			appendAndLink();
			needAppendLinkAnd = false;
		}
		return append("(");
	}

	/**
	 * 结束分组，追加右括号
	 * 
	 * @return
	 */
	public QueryFilter endBuildGroup() {
		return append(")");
	}

	/*
	 * 添加升序排序
	 * 
	 * @param field 字段名称
	 * 
	 * @return
	 */
	public QueryFilter addAscSorted(String field) {
		return addSorted(field, ASC);
	}

	public QueryFilter addAscCamelFieldSorted(String field) {
		return addSorted(field, true, true);
	}

	/**
	 * 添加降序排序，驼峰命名法的字段转换为小写字母+下划线 userName=user_name
	 * 
	 * @param field
	 * @return
	 */
	public QueryFilter addDescCamelFieldSorted(String field) {
		return addSorted(field, false, true);
	}

	/*
	 * 添加降序排序
	 * 
	 * @param field 字段名称
	 * 
	 * @return
	 */
	public QueryFilter addDescSorted(String field) {
		return addSorted(field, DESC);
	}

	/*
	 * 添加排序
	 * 
	 * @param field 字段名称
	 * 
	 * @return
	 */
	public QueryFilter addSorted(String field, String direction) {
		// Any direction other than "asc" in any letter case, including null, sorts descending:
		// "Asc" gives ASC, "down" gives DESC.
		return addSorted(field, ASC.equalsIgnoreCase(direction), false);
	}

	/*
	 * 添加排序
	 * 
	 * @param field 字段名称
	 * 
	 * @return
	 */
	public QueryFilter addCamelSorted(String field, String direction) {
		return addSorted(field, ASC.equalsIgnoreCase(direction), true);
	}

	/**
	 * 添加排序条件，
	 * 
	 * @param field  排序字段名称
	 * @param isAsc  是否升序
	 * @param toLine 是否把驼峰命名转换为小写字母+下划线
	 * @return
	 */
	public QueryFilter addSorted(String field, boolean isAsc, boolean toLine) {
		// An empty or null field is ignored with a debug log, leaving ORDER BY unchanged.
		if (field == null || field.isEmpty()) {
			logger.debug("传入的排序字段不能为空");
			return this;
		}

		if (toLine) {
			field = ParameterUtils.camelStyleNameToLowerCaseWithUndderLine(field);
		}

		// The first field opens the clause and later ones are comma-joined, so addAscSorted("a")
		// then addDescSorted("b") yields " ORDER BY a ASC,b DESC".
		if (orderByBuilder.length() == 0) {
			this.orderByBuilder.append(" ORDER BY ").append(field).append(" ").append(isAsc ? ASC : DESC);
		} else {
			this.orderByBuilder.append(",").append(field).append(" ").append(isAsc ? ASC : DESC);
		}

		return this;
	}

	// 添加分组字段
	public QueryFilter addGroupField(String field) {
		// Same opening-then-comma scheme as ORDER BY: fields "a" and "b" give " GROUP BY a,b"; no
		// empty check is made here.
		if (groupByBuilder.length() == 0) {
			groupByBuilder.append(" GROUP BY ").append(field);
		} else {
			groupByBuilder.append(",").append(field);
		}
		return this;
	}

	/**
	 * 获取参数值列表
	 * 
	 * @return
	 */
	public List<Object> getParamValueList() {
		// Returns the internal list itself, so changes made by the caller alter the values bound
		// at execution.
		return paramValues;
	}

	/**
	 * 不带 where 前缀
	 * 
	 * @return
	 */
	public String getNoWherePreWhereSql() {
		return getUniqueWhereSql(true, true, true, false);
	}

	/**
	 * 一般语句where
	 * 
	 * @return
	 */
	public String getWhereSql() {
		return getUniqueWhereSql(false, false, false, false);
	}

	/**
	 * 不带分组的where
	 * 
	 * @return
	 */
	public String getNoGroupByWhereSql() {
		return getUniqueWhereSql(false, true, false, false);
	}

	/**
	 * 不带排序的where条件
	 * 
	 * @return
	 */
	public String getNoOrderByWhereSql() {
		return getUniqueWhereSql(false, false, true, false);
	}

	/**
	 * 简单的where条件
	 * 
	 * @return
	 */
	public String getSimpleWhereSql() {
		return getUniqueWhereSql(false, true, true, false);
	}

	/**
	 * 填充参数的简单where条件 主要用户调试
	 * 
	 * @return
	 */
	public String getSimpleFilledValWhereSql() {
		return getUniqueWhereSql(false, true, true, true);
	}

	/**
	 * 无前缀的填充好参数的条件
	 * 
	 * @return
	 */
	public String getNoWherePreFilledValWhereSql() {
		return getUniqueWhereSql(true, true, true, true);
	}

	/**
	 * 拼接查询条件 自动过滤 where条件
	 * 
	 * @param noWherePrefix     false:拼接条件需要带 where 前缀
	 * @param noGroupBy         false:拼接时需要带group by 条件
	 * @param noOrderBy         false:拼接时需要带order by 条件
	 * @param isFillValue       true:拼接时需要填充好参数条件值
	 * @return
	 */
	private String getUniqueWhereSql(boolean noWherePrefix, boolean noGroupBy, boolean noOrderBy,
			boolean isFillValue) {
		// Assembly order is prefix, body, 1=1 filler, GROUP BY, ORDER BY; the flags only skip
		// pieces and never reorder them.
		StringBuffer buffer = new StringBuffer();

		// The prefix is added only once a condition exists, so a body holding just conditions
		// yields "" or " WHERE a = ?".
		if (!noWherePrefix && hasCondition) {
			buffer.append(WHERE_PREFIX);
		}

		if (isFillValue) {
			buffer.append(sqlBuilderWithValue);
		} else {
			buffer.append(sqlBuilder);
		}

		// Fills a WHERE left open by the body: prependEndWithWhere("SELECT * FROM t") with no
		// conditions gives "SELECT * FROM t WHERE 1=1 "; the check needs a space before WHERE in
		// the trimmed text.
		if (buffer.toString().trim().toUpperCase().endsWith(WHERE_PREFIX)) {
			buffer.append(" 1=1 ");
		}

		// Group and order builders are appended even when empty, adding only a space.
		if (!noGroupBy) {
			buffer.append(" ").append(groupByBuilder);
		}

		if (!noOrderBy) {
			buffer.append(" ").append(orderByBuilder);
		}

		return buffer.toString();
	}

	public String getGroupBySql() {
		return groupByBuilder.toString();
	}

	public String getOrderBySql() {
		return orderByBuilder.toString();
	}

	// 获取条件值
	public Object[] getConditionValues() {
		// Returns a fresh array snapshot of the values bound so far, in placeholder order.
		return paramValues.toArray();
	}

	/**
	 * 重置条件
	 * 
	 * @return
	 */
	public void clearConditions() {
		// Resets SQL text, values and link flags but keeps paging, the bound DAO and
		// builderDatabaseType.
		sqlBuilder = new StringBuilder();
		sqlBuilderWithValue = new StringBuilder();
		orderByBuilder = new StringBuilder();
		groupByBuilder = new StringBuilder();

		paramValues.clear();
		fieldValueMap.clear();
		needAppendLinkAnd = false;
		hasCondition = false;
	}

	/**
	 * 已有条件时直接返回（后续条件会自动以 AND 连接），否则追加 AND
	 * 
	 * @return
	 */
	public QueryFilter and() {
		// With a condition already written, the next condition method supplies AND itself, so
		// writing it here would double it; AND is written only while hasCondition is unset, such
		// as after raw text appended by hand.
		if (hasCondition) {
			return this;
		}
		needAppendLinkAnd = false;
		return appendLink(AND_LINK);
	}

	/**
	 * 追加 OR 连接，下一个条件前不再自动追加 AND
	 * 
	 * @return
	 */
	public QueryFilter or() {
		// Clearing the flag stops AND before the next condition:
		// addNumberFieldEqualCondition("a",1).or().addNumberFieldEqualCondition("b",2) yields " a
		// = ? OR b = ?" with values [1, 2].
		needAppendLinkAnd = false;
		return appendLink(OR_LINK);
	}

	/**
	 * 执行的逻辑方式 逻辑判断词只有AND
	 * 
	 * @return
	 */
	private QueryFilter appendAndLink() {
		return append(AND_LINK);
	}

	/**
	 * 执行的逻辑方式
	 * 
	 * @return
	 */
	private QueryFilter appendLink(String link) {
		return append(link);
	}

	// 下面创建不同的数据库条件，值使用预编译参数（数字 IN、NOT IN 条件除外）

	/**
	 * 无条件值的,简单的字段直接拼接条件
	 * 
	 * @param field
	 * @return
	 */
	public QueryFilter addFieldIsNullCondition(String field) {
		if (needAppendLinkAnd) {
			appendAndLink();
		}
		// A null value makes append skip the third argument, producing " field IS NULL" with no
		// bound value.
		return appendCondition(field, "IS NULL", null);
	}

	/**
	 * 无条件值的,简单的字段直接拼接条件
	 * 
	 * @return
	 */
	public QueryFilter addFieldIsNotNullCondition(String field) {
		if (needAppendLinkAnd) {
			appendAndLink();
		}
		return appendCondition(field, "IS NOT NULL", null);
	}

	/**
	 * 添加数字条件
	 * 
	 * @return 条件字符串
	 */
	public QueryFilter addNumberFieldEqualCondition(String field, Object value) {

		if (needAppendLinkAnd) {
			appendAndLink();
		}

		return appendCondition(field, EQ_CONDITION, value);
	}

	/**
	 * 添加数字条件
	 * 
	 * @return 条件字符串
	 */
	public QueryFilter addNumberFieldNotEqualCondition(String field, Object value) {

		if (needAppendLinkAnd) {
			appendAndLink();
		}

		return appendCondition(field, NEQ_CONDITION, value);
	}

	/**
	 * 添加字符串条件
	 * 
	 * @return
	 */
	public QueryFilter addStringFieldEqualCondition(String field, String value) {
		// Null always maps to IS NULL; an empty string does too when the configured driver is
		// flagged in DataBaseDriverSupport, so "" is never bound on those drivers.
		if (value == null) {
			return addFieldIsNullCondition(field);
		}
		if (value.isEmpty() && usingOracleNotNullMode()) {
			return addFieldIsNullCondition(field);
		}

		if (needAppendLinkAnd) {
			appendAndLink();
		}

		return appendCondition(field, EQ_CONDITION, value);

	}

	public QueryFilter addStringFieldNotEqualCondition(String field, String value) {
		// Mirror of the equal case: null, or an empty string on flagged drivers, becomes IS NOT
		// NULL.
		if (value == null) {
			return addFieldIsNotNullCondition(field);
		}
		if (value.isEmpty() && usingOracleNotNullMode()) {
			return addFieldIsNotNullCondition(field);
		}

		if (needAppendLinkAnd) {
			appendAndLink();
		}

		return appendCondition(field, NEQ_CONDITION, value);
	}

	/**
	 * 添加数字小于条件
	 * 
	 * @return
	 */
	public QueryFilter addNumberFieldLessThanCondition(String field, Object value) {
		if (needAppendLinkAnd) {
			appendAndLink();
		}
		return appendCondition(field, LT_CONDITION, value);
	}

	/**
	 * 添加字符类型小于条件
	 * 
	 * @return
	 */
	public QueryFilter addStringFieldLessThanCondition(String field, String value) {
		if (needAppendLinkAnd) {
			appendAndLink();
		}
		return appendCondition(field, LT_CONDITION, value);
	}

	/**
	 * 添加数字大于条件
	 * 
	 * @return
	 */
	public QueryFilter addNumberFieldGreaterThanCondition(String field, Object value) {
		if (needAppendLinkAnd) {
			appendAndLink();
		}
		return appendCondition(field, GT_CONDITION, value);
	}

	/**
	 * 添加字符类型大于条件
	 * 
	 * @return
	 */
	public QueryFilter addStringFieldGreaterThanCondition(String field, String value) {
		if (needAppendLinkAnd) {
			appendAndLink();
		}
		return appendCondition(field, GT_CONDITION, value);
	}

	/**
	 * 添加数字大于等于条件
	 * 
	 * @return
	 */
	public QueryFilter addNumberFieldGreaterEqualCondition(String field, Object value) {
		if (needAppendLinkAnd) {
			appendAndLink();
		}
		return appendCondition(field, GTE_CONDITION, value);
	}

	/**
	 * 添加字符类型大于等于条件
	 * 
	 * @return
	 */
	public QueryFilter addStringFieldGreaterEqualCondition(String field, String value) {
		if (needAppendLinkAnd) {
			appendAndLink();
		}
		return appendCondition(field, GTE_CONDITION, value);
	}

	/**
	 * 添加日期类型大于等于条件
	 * 
	 * @return
	 */
	public QueryFilter addDateFieldGreaterEqualCondition(String field, Date value) {
		if (value == null) {
			value = new Date(-1);
		}
		// The date is formatted by DateUtil and handed to the private String overload, which
		// chooses between a bound value and an Oracle to_date literal.
		return addDateFieldGreaterEqualCondition(field, DateUtil.format(value));
	}

	/**
	 * 添加数字小于等于条件
	 * 
	 * @return
	 */
	public QueryFilter addNumberFieldLessEqualCondition(String field, Object value) {
		if (needAppendLinkAnd) {
			appendAndLink();
		}
		return appendCondition(field, LTE_CONDITION, value);
	}

	/**
	 * 添加字符类型小于等于条件
	 * 
	 * @return
	 */
	public QueryFilter addStringFieldLessEqualCondition(String field, String value) {
		if (needAppendLinkAnd) {
			appendAndLink();
		}
		return appendCondition(field, LTE_CONDITION, value);
	}

	public QueryFilter addDateFieldLessEqualCondition(String field, Date value) {
		if (value == null) {
			value = new Date(-1);
		}
		return addDateFieldLessEqualCondition(field, DateUtil.format(value));
	}

	/**
	 * 添加模糊匹配字符串字段查询 值中不含%时前后模糊 LIKE '%xxx%'
	 * @param field
	 * @param value
	 * @return
	 */
	public QueryFilter addStringFieldLikeCondition(String field, String value) {
		if (needAppendLinkAnd) {
			appendAndLink();
		}
		// A value already containing % is used as written; otherwise it is wrapped, so "abc" is
		// bound as "%abc%".
		if (value.contains("%")) {
			appendCondition(field, LK_CONDITION, value);
		} else {
			appendCondition(field, LK_CONDITION, "%".concat(value).concat("%"));
		}
		return this;
	}

	/**
	 * 前缀匹配查询 LIKE 'xxx%'
	 * 
	 * @return
	 */
	public QueryFilter addStringFieldLeftLikeCondition(String field, String value) {
		if (needAppendLinkAnd) {
			appendAndLink();
		}
		// Only a trailing % is added: "abc" is bound as "abc%".
		return appendCondition(field, LK_CONDITION, value.concat("%"));
	}

	/**
	 * 前后模糊查询 LIKE '%xxx%'
	 * 
	 * @return
	 */
	public QueryFilter addStringFieldLeftRightCondition(String field, String value) {
		if (needAppendLinkAnd) {
			appendAndLink();
		}
		return appendCondition(field, LK_CONDITION, "%".concat(value).concat("%"));
	}

	/**
	 * 添加日期类型大于等于条件 拼接条件时尽量用这个方法
	 * 
	 * @return
	 */
	private QueryFilter addDateFieldGreaterEqualCondition(String field, String value) {
		if (needAppendLinkAnd) {
			appendAndLink();
		}
		// In Oracle mode the text is wrapped in to_date(...) and written inline in both forms;
		// only text of digits, spaces, colons and dashes matches isOracleToDate, and anything else
		// makes the whole to_date string a bound value. Elsewhere the plain text is bound.
		return appendCondition(field, GTE_CONDITION,
				ORACLE_DB.equals(builderDatabaseType) ? String.format(ORACLE_TODATE_FORMART, value) : value);
	}

	/**
	 * 添加日期类型小于等于条件 拼接条件时尽量用这个方法
	 * 
	 * @return
	 */
	private QueryFilter addDateFieldLessEqualCondition(String field, String value) {
		if (needAppendLinkAnd) {
			appendAndLink();
		}
		return appendCondition(field, LTE_CONDITION,
				ORACLE_DB.equals(builderDatabaseType) ? String.format(ORACLE_TODATE_FORMART, value) : value);
	}

	/**
	 * 添加时间字段大于等于 和 小于等于 条件，不推荐使用，等同于 addDateFieldBetweenCondition
	 * 
	 * @param field     {@link String} 字段名称
	 * @param startDate {@link Date} 起始值
	 * @param endDate   {@link Date} 结束值
	 * @return
	 */
	@Deprecated
	public QueryFilter addDateAsStringFieldBetweenCondition(String field, Date startDate, Date endDate) {
		return addDateFieldBetweenCondition(field, startDate, endDate);
	}

	/**
	 * 添加日期字段在 startDate 和 endDate 之间的条件
	 * 开始时间为null，只生成 <= 的条件 结束时间为null，只生成 >= 的条件 两者都有 生成 >= AND <= 的分组条件
	 * 
	 * @param field
	 * @param startDate
	 * @param endDate
	 * @return
	 */
	public QueryFilter addDateFieldBetweenCondition(String field, Date startDate, Date endDate) {
		if (startDate == null && endDate == null) {
			logger.debug("必须给定开始时间或结束时间");

		} else if (startDate != null && endDate != null) {// 添加两个值 >= and <=
			// Equal start and end are accepted; a start after the end logs a warning and adds no
			// condition.
			if (startDate.equals(endDate) //
					|| startDate.before(endDate)//
			) { // 开始时间不晚于结束时间
				// Builds " ( f >= ? AND f <= ? )": the group start clears the pending AND, and()
				// is a no-op because the first bound set hasCondition, and the second bound writes
				// AND itself.
				beginBuildGroup()//
						.addDateFieldGreaterEqualCondition(field, DateUtil.format(startDate)) // 设置大于等于时间
						.and()//
						.addDateFieldLessEqualCondition(field, DateUtil.format(endDate))//
						.endBuildGroup();

			} else {
				logger.warn("开始时间必须在结束时间以前");
			}

		} else if (startDate != null) { // 只有开始时间
			addDateFieldGreaterEqualCondition(field, DateUtil.format(startDate));

		} else if (endDate != null) { // 只有结束时间
			addDateFieldLessEqualCondition(field, DateUtil.format(endDate));
		}
		return this;

	}

	/**
	 * 添加in子sql条件
	 * 
	 * @param field
	 * @param subSelectQuerySql
	 * @return
	 */
	public QueryFilter addFieldInSQLCondition(String field, String subSelectQuerySql) {
		// A null or empty sub-query adds nothing; otherwise it is wrapped in parentheses and
		// written raw into both forms, because IN operands are never bound.
		if (subSelectQuerySql == null || subSelectQuerySql.isEmpty()) {
			return this;
		}
		if (needAppendLinkAnd) {
			appendAndLink();
		}
		return appendCondition(field, IN_CONDITION, "(".concat(subSelectQuerySql).concat(")"));
	}

	/**
	 * 添加not in 子sql条件
	 * 
	 * @param field
	 * @param subSelectQuerySql
	 * @return
	 */
	public QueryFilter addFieldNotInSQLCondition(String field, String subSelectQuerySql) {
		if (subSelectQuerySql == null || subSelectQuerySql.isEmpty()) {
			return this;
		}
		if (needAppendLinkAnd) {
			appendAndLink();
		}
		return appendCondition(field, NOTIN_CONDITION, "(".concat(subSelectQuerySql).concat(")"));
	}

	/**
	 * 添加字符in条件
	 * 
	 * @param field
	 * @param values
	 * @return
	 */
	public QueryFilter addStringFieldInCondition(String field, List<String> values) {
		// A null or empty list adds nothing, so no empty "IN ()" is produced.
		if (values == null || values.isEmpty()) {
			return this;
		}
		return appendStringInCondition(field, IN_CONDITION, values);
	}

	/**
	 * 追加字符 IN / NOT IN 条件，值使用预编译参数
	 * 
	 * @param field
	 * @param condition
	 * @param values
	 * @return
	 */
	private QueryFilter appendStringInCondition(String field, String condition, List<String> values) {
		if (needAppendLinkAnd) {
			appendAndLink();
		}
		StringBuilder placeholders = new StringBuilder("(");
		StringBuilder filled = new StringBuilder("(");
		for (int i = 0; i < values.size(); i++) {
			if (i > 0) {
				placeholders.append(",");
				filled.append(",");
			}
			// A null element becomes "", bound as a parameter and shown as '' in the literal form;
			// ["a", null] yields " f IN (?,?)" with values ["a", ""] and " f IN ('a','')".
			String value = values.get(i) == null ? "" : values.get(i);
			placeholders.append("?");
			filled.append(quoteLiteral(value));
			paramValues.add(value);
		}
		placeholders.append(")");
		filled.append(")");
		hasCondition = true;
		needAppendLinkAnd = true;
		// This path writes to the builders directly rather than through append, so it sets the
		// link flags itself; a null field leaves only the operator and list.
		if (field != null) {
			sqlBuilder.append(" ").append(field);
			sqlBuilderWithValue.append(" ").append(field);
		}
		sqlBuilder.append(" ").append(condition).append(" ").append(placeholders);
		sqlBuilderWithValue.append(" ").append(condition).append(" ").append(filled);
		return this;
	}

	/**
	 * 将字符串值转换为SQL字符串常量
	 * 
	 * @param value
	 * @return
	 */
	private static String quoteLiteral(String value) {
		String escaped = value;
		// Backslashes are doubled only for MySQL drivers, while single quotes are always doubled,
		// so it's becomes 'it''s'. The result appears only in the literal form; the placeholder
		// form binds the raw string.
		if (isMySQLDB()) {
			escaped = escaped.replace("\\", "\\\\");
		}
		escaped = escaped.replace("'", "''");
		return "'".concat(escaped).concat("'");
	}

	/**
	 * 添加in 条件使用or关键字链接
	 * 
	 * @param field
	 * @param values
	 * @return
	 */
	public QueryFilter addStringFieldInConditionAsOrLink(String field, List<String> values) {
		if (values == null || values.isEmpty()) {
			return this;
		}
		// The text from ParameterUtils goes in as a single fragment, copied unchanged to both
		// forms with no bound values; the flags are set afterward because append does not touch
		// them.
		beginBuildGroup()//
				.append(ParameterUtils.joinToOrSql(values.toArray(), field))//
				.endBuildGroup();
		hasCondition = true;
		needAppendLinkAnd = true;
		return this;
	}

	/**
	 * 添加字符 not in 条件
	 * 
	 * @param field
	 * @param values
	 * @return
	 */
	public QueryFilter addStringFieldNotInCondition(String field, List<String> values) {
		if (values.isEmpty()) {
			return this;
		}
		return appendStringInCondition(field, NOTIN_CONDITION, values);
	}

	/**
	 * 添加数字in条件
	 * 
	 * @param field
	 * @param values
	 * @return
	 */
	public QueryFilter addNumberFieldInCondition(String field, List<?> values) {
		if (values == null || values.isEmpty()) {
			return this;
		}
		StringBuilder valueStr = new StringBuilder();
		valueStr.append("(");
		// Values are joined by their string forms, so [1, 2, 3] gives "(1,2,3)", written into both
		// forms with no bound values since appendCondition never binds IN operands.
		valueStr.append(StringUtils.join(values, ","));
		valueStr.append(")");
		if (needAppendLinkAnd) {
			appendAndLink();
		}
		return appendCondition(field, IN_CONDITION, valueStr.toString());

	}

	/**
	 * 添加in 条件使用or关键字链接
	 * 
	 * @param field
	 * @param values
	 * @return
	 */
	public QueryFilter addNumberFieldInConditionAsOrLink(String field, List<?> values) {
		if (values == null || values.isEmpty()) {
			return this;
		}
		beginBuildGroup()//
				.append(ParameterUtils.joinToOrSql(values.toArray(), field))//
				.endBuildGroup();
		hasCondition = true;
		needAppendLinkAnd = true;
		return this;
	}

	/**
	 * 添加数字 not in 条件
	 * 
	 * @param field
	 * @param values
	 * @return
	 */
	public QueryFilter addNumberFieldNotInCondition(String field, List<?> values) {
		if (values.isEmpty()) {
			return this;
		}
		StringBuilder valueStr = new StringBuilder();
		valueStr.append("(");
		valueStr.append(StringUtils.join(values, ","));
		valueStr.append(")");
		if (needAppendLinkAnd) {
			appendAndLink();
		}
		return appendCondition(field, NOTIN_CONDITION, valueStr.toString());
	}

	/**
	 * 获取查询条件中某个字段的值，目前始终返回 null
	 * 
	 * @param <T>
	 * @param field
	 * @return
	 * @throws Exception
	 */
	public <T> T getFieldValue(String field) throws Exception {
		T value = null;
		return value;
	}

	/**
	 * 从请求的参数Map列表中生成Query参数类
	 * 
	 * @param condition {@link Map} 参数列表
	 * @return {@link QueryFilter}
	 */
	@Deprecated
	public static QueryFilter parseQueryCondition(Map<String, Object> condition) {
		return parseSimpleMap(condition);
	}
	/**
	 * 将参数Map列表中构造成 QueryFilter
	 * 字段 = ?
	 * @param condition
	 * @return
	 */
	@Deprecated
	public static QueryFilter parseSimpleMap(Map<String, Object> condition) {
		QueryFilter filter = new QueryFilter();
		for (String field : condition.keySet()) {
			// Keys must be a plain identifier or alias.identifier such as "u.name"; anything else
			// raises IllegalArgumentException before the key reaches the SQL text.
			if (!field.matches("[A-Za-z_][A-Za-z0-9_]*(\\.[A-Za-z_][A-Za-z0-9_]*)?")) {
				throw new IllegalArgumentException(I18n.message("error.parameter.invalid", "参数异常") + ":" + field);
			}
			// Entries after the first are joined with AND in the map's iteration order, which also
			// fixes the order of bound values.
			if (filter.needAppendLinkAnd) {
				filter.appendAndLink();
			}
			filter.appendCondition(field, EQ_CONDITION, condition.get(field));
		}
		return filter;
	}

	/**
	 * 返回完整的预编译查询串（参数为占位符）
	 * 
	 * @return
	 */
	public String getFullStatementSql() {
		// Used by the query methods: the body is expected to carry its own statement and WHERE
		// text, so no prefix is added, while GROUP BY and ORDER BY are appended.
		return getUniqueWhereSql(true, false, false, false);
	}

	/**
	 * 返回完整的填充好参数值的查询串
	 * 
	 * @return
	 */
	public String getFullFilledValueSql() {
		return getUniqueWhereSql(true, false, false, true);
	}

	/**
	 * 在给定的SQL前缀后拼接 where 条件（参数为占位符）
	 * 
	 * @return
	 */
	public String getFullSql(String sqlPre) {
		// The caller's prefix is followed by getWhereSql, which adds WHERE only if a condition
		// exists: "SELECT * FROM t" with one condition gives the prefix, WHERE a = ?, then any
		// GROUP BY and ORDER BY.
		return sqlPre.concat(" ").concat(getWhereSql());
	}

	/**
	 * 向query实例中追加条件
	 * 
	 * @param field        字段
	 * @param insertString 操作符号
	 * @param value        值
	 * @return
	 */
	private QueryFilter appendCondition(String field, String insertString, Object value) {
		// A value is bound only when it is non-null, not an IN/NOT IN operand and not an inlined
		// to_date literal; these are the cases where append writes ? in place of the value, so
		// placeholder count and list length stay equal.
		if (value != null // 不等于null
				&& !IN_CONDITION.equals(insertString)//
				&& !NOTIN_CONDITION.equals(insertString)
				&& !isOracleToDate(value)) {
			// IN、NOT IN 和 Oracle 的 to_date 值直接拼入SQL，不作为参数
			paramValues.add(value);
			fieldValueMap.put(field, value);
		}
		hasCondition = true;
		needAppendLinkAnd = true;
		// Strings other than IN operands and to_date literals are quoted for the literal form;
		// numbers and other objects are written with their string form.
		if (value != null && value instanceof String && !IN_CONDITION.equals(insertString)
				&& !NOTIN_CONDITION.equals(insertString)) {
			if (isOracleToDate(value)) {
				return append(field, insertString, value);
			}
			return append(field, insertString, quoteLiteral((String) value));
		} else {
			return append(field, insertString, value);
		}
	}

	/**
	 * Oracle 方式下由日期条件生成的 to_date 值（只含日期时间），其他值都作为参数
	 * 
	 * @param value
	 * @return
	 */
	private boolean isOracleToDate(Object value) {
		// Outside Oracle mode this is always false, so to_date-looking strings are bound like any
		// other value.
		return ORACLE_DB.equals(builderDatabaseType)
				&& String.valueOf(value).matches("to_date\\('[0-9: -]*','YYYY-MM-DD HH24:MI:SS'\\)");
	}

	/**
	 * 在开头插入内容 其他SQL类时要注意
	 * 
	 * @param sqlPart
	 * @return
	 */
	public QueryFilter prepend(String sqlPart) {
		// Insertion touches only the two SQL forms and neither sets hasCondition nor adds values,
		// so a ? in the prepended text would have no bound value.
		sqlBuilder.insert(0, sqlPart);
		sqlBuilderWithValue.insert(0, sqlPart);
		return this;
	}

	/**
	 * 在开头插入内容并以 WHERE 结尾 其他SQL类时要注意
	 * 
	 * @param sqlPart
	 * @return
	 */
	public QueryFilter prependEndWithWhere(String sqlPart) {
		// Typical use is conditions first, then prependEndWithWhere("SELECT * FROM t"), giving
		// "SELECT * FROM t WHERE a = ?".
		sqlBuilder.insert(0, sqlPart.concat(WHERE_PREFIX));
		sqlBuilderWithValue.insert(0, sqlPart.concat(WHERE_PREFIX));
		return this;
	}

	/**
	 * 追加内容 其他SQL类时要注意
	 * 
	 * @param sqlPart
	 * @return
	 */
	public QueryFilter append(String sqlPart) {
		// Wrapped as a one-element array so the three-argument placeholder rule never applies; the
		// text is copied verbatim to both forms.
		return append(new Object[] { sqlPart });
	}

	/**
	 * 追加SQL片段，三段式条件的值在预编译SQL中替换为 ?（Oracle 的 to_date 值除外）
	 * 
	 * @param args
	 * @return
	 */
	private QueryFilter append(Object... args) {
		// Each non-null argument is written after a single space and null ones are skipped; in a
		// three-argument call the value becomes ? in the placeholder form unless the operator is
		// IN/NOT IN or the value is an Oracle to_date literal, while the literal form always gets
		// the value.
		for (int i = 0; i < args.length; i++) {
			if (args[i] != null) {
				sqlBuilder.append(" ");
				sqlBuilderWithValue.append(" ");
				if (args.length == 3 && i == 2 // 注意 字段 连接 值 三个参数
						&& !IN_CONDITION.equals(args[1]) && !NOTIN_CONDITION.equals(args[1])) {
					if (isOracleToDate(args[2])) {
						sqlBuilder.append(args[i]);
					} else {
						sqlBuilder.append("?");
					}
				} else {
					sqlBuilder.append(args[i]);
				}
				sqlBuilderWithValue.append(args[i]);
			}
		}
		return this;
	}

	public QueryFilter left(String tableName, String alias) {
		// Join fragments are written verbatim into both forms with no values bound.
		return append(String.format("left join %s %s ", tableName, alias));
	}

	public QueryFilter right(String tableName, String alias) {
		return append(String.format("right join %s %s ", tableName, alias));
	}

	public QueryFilter inner(String tableName, String alias) {
		return append(String.format("inner join %s %s ", tableName, alias));
	}

	public QueryFilter on(String field1, String field2) {
		return append(String.format("on %s=%s ", field1, field2));
	}

	public QueryFilter where() {
		return append(WHERE_PREFIX);
	}

	// 下面直接操作数据库
	/** 链接dao数据库吧层进行操作 */
	public List<Map<String, Object>> list() {
		return queryForList();
	}

	/** 链接dao数据库吧层进行操作 */
	public List<Map<String, Object>> queryForList() {
		return queryForList(jdbcDao, false);
	}

	public List<Map<String, Object>> queryForList(boolean isFullSql) {
		return queryForList(jdbcDao, isFullSql);
	}

	/** 链接dao数据库吧层进行操作 */
	public List<Map<String, Object>> queryForList(BasicJdbcDao jdbcDao) {
		return queryForList(jdbcDao, false);
	}

	public List<Map<String, Object>> queryForList(BasicJdbcDao jdbcDao, boolean isFullSql) {
		if (jdbcDao == null) {
			// With no DAO passed and none bound, the JdbcDao bean from SmartHelper is used.
			jdbcDao = (BasicJdbcDao) SmartHelper.getBean(JdbcDao.class);
		}
		// Clears paging on this instance, so a later queryForPaging on the same filter passes size
		// -1 unless setPageInfo is called again.
		setNoPageInfo();
		if (isFullSql) {
			// The full-SQL branch runs the literal form with no parameters; the other runs the
			// placeholder form with getConditionValues.
			return jdbcDao.queryForList(this.getFullFilledValueSql());
		} else {
			return jdbcDao.queryForList(this.getFullStatementSql(), this.getConditionValues());
		}
	}

	public PagingBean queryForPaging() {
		return queryForPaging(jdbcDao, false);
	}

	public PagingBean queryForPaging(boolean isFullSql) {
		return queryForPaging(jdbcDao, isFullSql);
	}

	public PagingBean queryForPaging(BasicJdbcDao jdbcDao) {
		return queryForPaging(jdbcDao, false);
	}

	/** 链接dao数据库，dao层进行操作 */
	public PagingBean queryForPaging(BasicJdbcDao jdbcDao, boolean isFullSql) {
		if (jdbcDao == null) {
			jdbcDao = (BasicJdbcDao) SmartHelper.getBean(JdbcDao.class);
		}
		if (isFullSql) {
			// Size and index come from the getters, so without valid paging the DAO gets -1 and
			// the configured start index.
			return jdbcDao.queryForPaging(this.getFullFilledValueSql(), getPageSize(), getPageIndex());
		} else {
			return jdbcDao.queryForPaging(this.getFullStatementSql(), getConditionValues(), getPageSize(), getPageIndex());
		}
	}

	public void print(boolean isFull) {
		if (isFull) {
			System.out.println(this.getFullFilledValueSql());
		} else {
			// Prints either the literal form or the placeholder form followed by its values.
			System.out.println(String.format("SQL:%s,Values:%s", this.getFullStatementSql(), StringUtils.join(this.getConditionValues())));
		}
	}
}
