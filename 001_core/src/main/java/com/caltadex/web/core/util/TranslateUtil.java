/*
 * Adds readable descriptions beside coded columns in query result rows, where each row is a Map
 * from field name to value. Callers name the fields along with either dictionary names or
 * foreign-key reference info. The class builds a translate book for each field, mapping a code
 * string to its display text. Dictionary books come from an IDictAccessService implementation
 * loaded by class name at startup, and reference books come from a SELECT on the referenced table
 * through JdbcDao. translateList then adds to each row that holds a booked field a new entry named
 * field plus TRANSLATE_DESC_SUFFIX, and the entity and paging overloads turn their input into row
 * maps and delegate to the list methods.
 */
package com.caltadex.web.core.util;

import com.caltadex.core.dao.JdbcDao;
import com.caltadex.core.dao.page.PagingBean;
import com.caltadex.core.smart.SmartHelper;
import com.caltadex.web.core.bean.DictDefineBean;
import com.caltadex.web.core.bean.DictItemBean;
import com.caltadex.web.core.database.ColumnRefInfo;
import com.caltadex.web.core.service.IDictAccessService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * 表字段值翻译处理工具类
 */
public class TranslateUtil {
	static Logger logger = Logger.getLogger(TranslateUtil.class);
	/**
	 * Appended to a field name to form the key that holds its translation; the static block below
	 * may replace this default with the configured value.
	 */
	static String TRANSLATE_DESC_SUFFIX = "_t_description";
	/**
	 * Implementation class of IDictAccessService; it stays null when the configured name cannot be
	 * loaded, and getDictBook and autoTranslate then throw.
	 */
	protected static Class<?> dictAccessClass = null;

	static {
		if(dictAccessClass ==null){
			try {
				dictAccessClass = Class
						.forName(SmartHelper
								.getConfigResourceString(
										"system.dict.access.service.class",
										"com.caltadex.web.system.utility.service.SmartDictAccessService"));
			} catch (ClassNotFoundException e) {
				// The failure is only logged, so the class still loads and later dictionary
				// lookups fail with an exception instead.
				logger.warn("查找字典服务获取类时异常,配置项:system.dict.access.service.class,默认值",e);
			}
		}
		TRANSLATE_DESC_SUFFIX = SmartHelper.getConfigResourceString(
						"system.dict.translate.suffix", "_t_description");
	}

	/**
	 *数据转换字段是字典的ID还是值、编码
	 */
	public static enum DictItemColumRefType {
		/**
		 * Chooses which dictionary item property becomes the lookup key in getDictBook, so it must
		 * match the form in which row values are stored.
		 */
		ID_COLUMN, VALUE_COLUMN, CODE_COLUMN
	}

	/**
	 * 得到一个 字典内容表 与 sys_dict_def表左连接查询的 SQL语句
	 * 
	 * @param dictName
	 *            字典名称
	 * @param tmpViewAlias
	 *            临时表别名
	 * @return 生成的SQL语句
	 * @throws Exception
	 */
	public static String getDictItemJoinQuerySql(String dictName,
			String tmpViewAlias) throws Exception {
		// Null or empty input yields null instead of SQL, so callers must check the result before
		// running it.
		if (dictName == null || dictName.isEmpty() || tmpViewAlias == null
				|| tmpViewAlias.isEmpty()) {
			return null;
		}
		// 转义单引号，防止字典名称拼入SQL时被注入
		dictName = dictName.toUpperCase().replace("'", "''");
		// Random inner aliases keep these table aliases apart from those of any query the returned
		// SQL is embedded in.
		String tmpA = ParameterUtils.getRandomAlias("a_"), tmpB = ParameterUtils
				.getRandomAlias("b_");
		String sql = "select " + tmpA + ".id id ," + tmpA + ".code code ,"
				+ tmpA + ".value value ," + tmpA + ".display_value display_value"
				+ " ," + tmpA + ".dict_id dict_id," + tmpB + ".name name";
		sql = sql + " from sys_dict_item " + tmpA;
		sql = sql + " left join sys_dict_def " + tmpB + " on " + tmpB + ".id="
				+ tmpA + ".dict_id";
		// The name is upper-cased before matching, so dictionary names are expected to be stored in
		// upper case.
		sql = sql + " where " + tmpB + ".name='" + dictName + "'";
		// The item rows are exposed under tmpViewAlias as a derived table with columns id, code,
		// value, display_value, dict_id and name; for example, dictName "sex" with alias "t" gives
		// select t.* from (... where <b alias>.name='SEX') t.
		return "select " + tmpViewAlias + ".* from (" + sql + ") " + tmpViewAlias;
	}

	/**
	 * 翻译查询列表中的多个字典内容列
	 * 
	 * @param records
	 *            需要翻译的数据
	 * @param fieldNameDictNameMap
	 *            需要翻译的字段
	 *            列表。<code>key</code>为列表字段名字<code>value</code>为字典名字
	 * @param columnType
	 *            数据转换字段类型，<br>
	 *            <code>ID_COLUMN</code>在翻译时，数据库存的是字典表的ID，即匹配时使用ID字段进行匹配，<br>
	 *            <code>VALUE_COLUMN</code>
	 *            在翻译时，数据库存的是字典表的字典值，即匹配时使用VALUE字段进行匹配<br>
	 *            <code>CODE_COLUMN</code>
	 *            在翻译时，数据库存的是字典表的字典编码，即匹配时使用CODE字段进行匹配<br>
	 * @return 转换成功，返回<code>true</code>。否则返回<code>false</code>
	 * @throws Exception
	 */
	public static boolean translateMultiDictColumn(
			List<Map<String, Object>> records,
			Map<String, String> fieldNameDictNameMap,
			DictItemColumRefType columnType) throws Exception {
		// Dictionary books are built first, and then the records are translated in place; the
		// result is false only when records is null or the field map is null or empty.
		Map<String, Map<String, Object>> fieldNameTranslateBook = getFieldNameTranslateBook(
				fieldNameDictNameMap, columnType);
		return translateList(records, fieldNameTranslateBook);
	}

	/**
	 * 根据字段字典名称映射关系，获取字段字典翻译表
	 * 
	 * @param fieldNameDictNameMap
	 *            字段字典名称映射关系
	 * @param columnType
	 *            分类
	 * @return 字段字典翻译表
	 * @throws Exception
	 */
	private static Map<String, Map<String, Object>> getFieldNameTranslateBook(
			Map<String, String> fieldNameDictNameMap,
			DictItemColumRefType columnType) throws Exception {
		// An empty book here makes translateList return false without touching the records.
		if (fieldNameDictNameMap == null || fieldNameDictNameMap.isEmpty()) {
			return new HashMap<String, Map<String, Object>>();
		}
		// 去除重复的字典名称
		List<String> dictCodeList = new ArrayList<String>();
		// Several fields may share one dictionary, so each name is requested only once.
		for (String dictCode : fieldNameDictNameMap.values()) {
			if (!dictCodeList.contains(dictCode)) {
				dictCodeList.add(dictCode);
			}
		}

		Map<String, Map<String, Object>> dictNameTranslateBook = getDictBook(
				dictCodeList.toArray(new String[0]), columnType);
		// 填充字段字典对照表
		Map<String, Map<String, Object>> fieldNameTranslateBook = new HashMap<String, Map<String, Object>>();
		// A field whose dictionary was not returned gets a null book; translateList still adds its
		// suffix key, set to an empty string for a single value.
		for (String fieldName : fieldNameDictNameMap.keySet()) {
			fieldNameTranslateBook.put(fieldName,
					dictNameTranslateBook.get(fieldNameDictNameMap
							.get(fieldName)));
		}
		return fieldNameTranslateBook;
	}

	/**
	 * 翻译查询列表中的多个字典内容列
	 * 
	 * @param pb
	 *            需要处理的分页信息
	 * @param fieldNameDictNameMap
	 *            需要翻译的字段
	 *            列表。<code>key</code>为列表字段名字<code>value</code>为字典名字
	 * @param columnType
	 *            数据转换字段类型<br>
	 *            <code>ID_COLUMN</code>在翻译时，数据库存的是字典表的ID，即匹配时使用ID字段进行匹配，<br>
	 *            <code>VALUE_COLUMN</code>
	 *            在翻译时，数据库存的是字典表的字典值，即匹配时使用VALUE字段进行匹配 <br>
	 *            <code>CODE_COLUMN</code>
	 *            在翻译时，数据库存的是字典表的字典编码，即匹配时使用CODE字段进行匹配<br>
	 * @return 转换成功，返回<code>true</code>。否则返回<code>false</code>
	 * @throws Exception
	 */
	public static boolean translateMultiDictColumn(PagingBean pb,
			Map<String, String> fieldNameDictNameMap,
			DictItemColumRefType columnType) throws Exception {
		// Translates the rows of the page's data list in place.
		return translateMultiDictColumn(pb.getData(), fieldNameDictNameMap,
				columnType);
	}

	/**
	 * 翻译查询列表中的多个涉及到字典内容与外键引用列
	 * 
	 * @param records
	 *            需要翻译的数据
	 * @param fieldNameDictNameMap
	 *            需要翻译的字段
	 *            列表。<code>key</code>为列表字段名字<code>value</code>为字典名字
	 * @param columnType
	 *            数据转换字段类型<br>
	 *            <code>ID_COLUMN</code>在翻译时，数据库存的是字典表的ID，即匹配时使用ID字段进行匹配。<br>
	 *            <code>VALUE_COLUMN</code>
	 *            在翻译时，数据库存的是字典表的字典值，即匹配时使用VALUE字段进行匹配(不适用于其他外键引用)。<br>
	 *            <code>CODE_COLUMN</code>
	 *            在翻译时，数据库存的是字典表的字典编码，即匹配时使用CODE字段进行匹配(不适用于其他外键引用)。<br>
	 * @param filedRefInfoMap
	 *            字段名与外键引用信息的映射，用于查询外键表进行翻译。<br>
	 * @return 转换成功，返回<code>true</code>。否则返回<code>false</code>
	 * @throws Exception
	 */
	public static boolean translateMultiReferenceColumn(
			List<Map<String, Object>> records,
			Map<String, String> fieldNameDictNameMap,
			DictItemColumRefType columnType,
			Map<String, ColumnRefInfo> filedRefInfoMap) throws Exception {
		Map<String, Map<String, Object>> fieldNameTranslateBook = getFieldNameTranslateBook(
				fieldNameDictNameMap, columnType);
		// Reference books are added after dictionary books, so a field named in both maps is
		// translated from its reference table.
		fieldNameTranslateBook.putAll(getFieldNameTranslateBook(filedRefInfoMap));
		return translateList(records, fieldNameTranslateBook);
	}

	/**
	 * 翻译查询列表中的多个涉及到字典内容与外键引用列
	 * 
	 * @param pb
	 *            需要处理的分页信息
	 * @param fieldNameDictNameMap
	 *            需要翻译的字段
	 *            列表。<code>key</code>为列表字段名字<code>value</code>为字典名字
	 * @param columnType
	 *            数据转换字段类型<br>
	 *            <code>ID_COLUMN</code>在翻译时，数据库存的是字典表的ID，即匹配时使用ID字段进行匹配。<br>
	 *            <code>VALUE_COLUMN</code>
	 *            在翻译时，数据库存的是字典表的字典值，即匹配时使用VALUE字段进行匹配(不适用于其他外键引用)。<br>
	 *            <code>CODE_COLUMN</code>
	 *            在翻译时，数据库存的是字典表的字典编码，即匹配时使用CODE字段进行匹配(不适用于其他外键引用)。<br>
	 * @param filedRefInfoMap
	 *            字段名与外键引用信息的映射，用于查询外键表进行翻译。<br>
	 * @return 转换成功，返回<code>true</code>。否则返回<code>false</code>
	 * @throws Exception
	 */
	public static boolean translateMultiReferenceColumn(PagingBean pb,
			Map<String, String> fieldNameDictNameMap,
			DictItemColumRefType columnType,
			Map<String, ColumnRefInfo> filedRefInfoMap) throws Exception {
		// Uses the page's data list as the records and translates them in place.
		return translateMultiReferenceColumn(pb.getData(), fieldNameDictNameMap,
				columnType, filedRefInfoMap);
	}

	/**
	 * 根据外键信息，动态寻找外键表中的字典，建立静态字典表
	 * 
	 * @param filedRefInfoMap
	 *            the filed ref info map
	 * @return 静态字典表：
	 *         <code>key</code>为表的字段名称，<code>value</code>为该字段对应的参照数据字典
	 */
	public static Map<String, Map<String, Object>> getFieldNameTranslateBook(
			Map<String, ColumnRefInfo> filedRefInfoMap) {
		Map<String, Map<String, Object>> fieldNameTranslateBook = new HashMap<String, Map<String, Object>>();
		if (filedRefInfoMap == null || filedRefInfoMap.isEmpty()) {
			return fieldNameTranslateBook;
		}
		// One JdbcDao serves every query in the loop below.
		JdbcDao jdbcDao = (JdbcDao) SmartHelper.getBean(JdbcDao.class);
		// The reference column is aliased id and the display column description, so the row loop
		// can read them by fixed keys; distinct drops repeated pairs.
		String queryTemplate = "SELECT distinct %s AS id,%s AS description FROM %s";
		for (String fieldName : filedRefInfoMap.keySet()) {
			ColumnRefInfo colRefInfo = filedRefInfoMap.get(fieldName);
			// For example, reference column code, display column name and table dept give SELECT
			// distinct code AS id,name AS description FROM dept, with any condition appended as a
			// WHERE clause.
			String sql = String.format(queryTemplate,
					colRefInfo.getReferenceColumn(),
					colRefInfo.getReferenceDisplayColumn(),
					colRefInfo.getReferenceTable());
			if (colRefInfo.getRefCondition() != null
					&& !colRefInfo.getRefCondition().isEmpty()) {
				sql = sql + " WHERE " + colRefInfo.getRefCondition();
			}
			Map<String, Object> keyValueMap = new HashMap<String, Object>();
			for (Map<String, Object> m : jdbcDao.queryForList(sql)) {
				// Keys are turned into strings so they match the string form that translateList
				// splits out of row values; when an id repeats, the last description wins.
				keyValueMap.put(String.valueOf(m.get("id")), m.get("description"));
			}
			// A field whose query returns no rows is left out of the book, so translateList adds
			// no suffix key for it.
			if (keyValueMap.isEmpty()) {
				continue;
			}
			fieldNameTranslateBook.put(fieldName, keyValueMap);
		}
		return fieldNameTranslateBook;
	}

	/**
	 * 根据字典名称查询得到字典
	 * 
	 * @param dictNames
	 *            field选项列表名称列表
	 *            对应{@link com.caltadex.web.core.bean.DictDefineBean
	 *            DictDefineBean}中的name字段
	 * @param columnType
	 *            数据转换字段类型<br>
	 *            <code>ID_COLUMN</code>在翻译时，数据库存的是字典表的ID，即匹配时使用ID字段进行匹配。<br>
	 *            <code>VALUE_COLUMN</code>
	 *            在翻译时，数据库存的是字典表的字典值，即匹配时使用VALUE字段进行匹配<br>
	 *            <code>CODE_COLUMN</code>
	 *            在翻译时，数据库存的是字典表的字典编号，即匹配时使用CODE字段进行匹配<br>
	 * @return 返回一个Map，<code>key</code>为字典名称,<code> value
	 *         </code>为该字典的可选内容表。
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, Map<String, Object>> getDictBook(String[] dictNames,
			DictItemColumRefType columnType) throws Exception {
		// Throws when the configured class could not be loaded or does not implement
		// IDictAccessService.
		if(dictAccessClass == null ||!IDictAccessService.class.isAssignableFrom(dictAccessClass)){
			throw new Exception("未指定字典信息获取服务的实现类");
		}
		
		// A new service instance is created on each call through the class's no-argument
		// constructor.
		IDictAccessService dictService = (IDictAccessService) dictAccessClass.newInstance();
		Map<String, Map<String, Object>> tranlatesBook = new HashMap<String, Map<String, Object>>();
		for (DictDefineBean dict : dictService.getDictDefinitions(dictNames)) {
			Map<String, Object> onDictItemsValueMap = new HashMap<String, Object>();
			for (DictItemBean item : dict.getDictItemList()) {
				// Keys follow columnType; an item with id 12, value 3, code M and display Male is
				// keyed "12", "3" or "M" respectively, each mapping to Male.
				switch (columnType) {
				case ID_COLUMN:
					onDictItemsValueMap.put(String.valueOf(item.getId()),
							item.getDisplayValue());
					break;
				case VALUE_COLUMN:
					onDictItemsValueMap.put(String.valueOf(item.getValue()),
							item.getDisplayValue());
					break;
				case CODE_COLUMN:
					onDictItemsValueMap.put(item.getCode(),
							item.getDisplayValue());
				default:
					break;
				}
			}
			// Books are keyed by the name the definition returns, and the field lookup uses the
			// names the caller passed, so the two must be equal for a field to find its book.
			tranlatesBook.put(dict.getName(), onDictItemsValueMap);
		}
		return tranlatesBook;
	}
	
	

	/**
	 * 根据给定的翻译字典表对列表中指定的字段进行数据翻译
	 *
	 * @param records
	 *            the records
	 * @param fieldTranslateBook
	 *            the field translate book
	 * @return 翻译完成，返回<code>true</code>。否则返回<code>false</code>
	 */
	@SuppressWarnings("unchecked")
	public static boolean translateList(List<Map<String, Object>> records,
			Map<String, Map<String, Object>> fieldTranslateBook) {
		// Returns false without changes when there are no records or no books; otherwise it adds
		// entries to each row map in place and returns true.
		if (records == null)
			return false;
		if (fieldTranslateBook == null || fieldTranslateBook.isEmpty()) {
			return false;
		}
		// The outer loop runs over the booked columns and the inner loop over the rows, so each
		// row is visited once per column.
		Set<String> waitTranslateColumns = fieldTranslateBook.keySet();
		String column, rcdValue, item;
		Object tDescription = "";
		String[] rcdValueArray;
		for (Iterator<String> iterator = waitTranslateColumns.iterator(); iterator
				.hasNext();) {
			column = iterator.next();
			// 遍历一遍字段列表，将字段内容每一行遍历一下，进行翻译
			for (int i = 0; i < records.size(); i++) {
				if (records.get(i).containsKey(column)) {
					// Values are compared in string form, matching the string keys of the books.
					rcdValue = String.valueOf(records.get(i).get(column));
					// An empty value gets a null description and no lookup is made.
					if (ParameterUtils.isEmptyOrNull(rcdValue)) {
						records.get(i).put(column.concat(TRANSLATE_DESC_SUFFIX),
								null);
						continue;
					}
					// A comma-separated value is treated as several codes; for example, "1,3" with
					// book {1=A, 3=C} gives "A,C", and an unknown code adds null to the list
					// passed to ParameterUtils.join.
					rcdValueArray = rcdValue.split(",");
					// 先给一个空值，防止最终得到的tDescription无值的情况
					tDescription = "";
					if (rcdValueArray.length != 1) {
						List<Object> tList = new ArrayList<Object>();
						Map<String, Object> columnBook = fieldTranslateBook.get(column);
						for (int k = 0; k < rcdValueArray.length; k++) {
							item = rcdValueArray[k];
							tList.add(columnBook == null ? null : columnBook.get(item));
						}
						tDescription = ParameterUtils.join(tList.toArray(), ",");
					} else if (fieldTranslateBook.get(column) != null) {
						tDescription = fieldTranslateBook.get(column).get(
								rcdValueArray[0]);
					}
					// The original value is kept, and with the default suffix a field "sex" gains
					// a key "sex_t_description".
					records.get(i).put(column.concat(TRANSLATE_DESC_SUFFIX),
							tDescription);
				}
			}
		}
		return true;

	}

	/**
	 * 将一个对象的字典、WB等去掉编码，直接显示名称
	 * 
	 * @param entity
	 *            传入的实体
	 * @param columnType
	 *            the column type
	 * @return translate finished object,has a
	 *         field named with the <code>${column}${TRANSLATE_DESC_SUFFIX}</code>
	 *         notice:the translate develop on field,not available for other
	 *         like relation one to more table
	 * @throws Exception
	 *             the exception
	 */
	public static Map<String, Object> translateDictForBean(Object entity,
			DictItemColumRefType columnType) throws Exception {
		// The maps of fields to dictionaries and fields to references are both read from
		// annotations on the entity's class.
		Map<String, String> fieldNameDictNameMap = AnnotationAccessUtil
			.getFieldNameDictCodeMap(entity.getClass());
		Map<String, ColumnRefInfo> filedRefInfoMap = AnnotationAccessUtil
			.getFieldNameRefInfoMap(entity.getClass());
		List<Map<String, Object>> rcds = new ArrayList<Map<String, Object>>();
		// The entity is wrapped as a one-element list of maps so the list-based translation can be
		// reused, and the translated map is returned.
		rcds.add(JsonUtil.convertToMap(entity, entity.getClass()));
		translateMultiReferenceColumn(rcds, fieldNameDictNameMap, columnType,
				filedRefInfoMap);
		return rcds.get(0);
	}

	/**
	 * 将一组对象的字典、WB等去掉编码，直接显示名称
	 * 
	 * @param entityList
	 *            传入的实体列表
	 * @param columnType
	 *            数据转换字段类型<br>
	 *            <code>ID_COLUMN</code>在翻译时，数据库存的是字典表的ID，即匹配时使用ID字段进行匹配。<br>
	 *            <code>VALUE_COLUMN</code>
	 *            在翻译时，数据库存的是字典表的字典值，即匹配时使用VALUE字段进行匹配<br>
	 *            <code>CODE_COLUMN</code>
	 *            在翻译时，数据库存的是字典表的字典编号，即匹配时使用CODE字段进行匹配<br>
	 * @return 在字段名称后拼接<code>TRANSLATE_DESC_SUFFIX</code>放置翻译后的值<br>
	 *         <code>${column}</code>对应字段的翻译内容
	 * @throws Exception
	 *             the exception
	 */
	public static List<Map<String, Object>> translateDictForBeanList(
			List<Object> entityList, DictItemColumRefType columnType) throws Exception {
		// Null or empty input returns a new empty list.
		if (entityList == null || entityList.isEmpty()) {
			return new ArrayList<Map<String, Object>>();
		}
		// Annotations are read from the first element's class only, so every element is treated as
		// having that class's fields.
		Class<?> clazz = entityList.get(0).getClass();
		Map<String, String> fieldNameDictNameMap = AnnotationAccessUtil
				.getFieldNameDictCodeMap(clazz);
		Map<String, ColumnRefInfo> filedRefInfoMap = AnnotationAccessUtil
			.getFieldNameRefInfoMap(clazz);
		List<Map<String, Object>> rcds = JsonUtil
				.convertListToMapList(entityList);
		translateMultiReferenceColumn(rcds, fieldNameDictNameMap, columnType,
				filedRefInfoMap);
		return rcds;

	}

	/**
	 * 自动翻译，应用在前台表格出现“_t_description”后缀的字段处理
	 *
	 * @param pb
	 *            需要处理的分页信息
	 * @param waitTranslateTableColumns
	 *            the wait translate table columns
	 * @throws Exception
	 *             the exception
	 */
	public static void autoTranslate(PagingBean pb,
			Map<String, String> waitTranslateTableColumns) throws Exception {
		// Translates the page's data list in place.
		autoTranslate(pb.getData(), waitTranslateTableColumns);
	}

	/**
	 * 自动翻译，应用在前台表格出现“_t_description”后缀的字段处理
	 *
	 * @param records
	 *            数据
	 * @param waitTranslateTableColumns
	 *            需要进行翻译的数据库表 <code>Key</code>：
	 *            表名 <code>Value</code>：表中的需要进行翻译的字段，使用“,”号分隔
	 * @throws Exception
	 *             the exception
	 */
	public static void autoTranslate(List<Map<String, Object>> records,
			Map<String, String> waitTranslateTableColumns) throws Exception {
		// Throws under the same condition as getDictBook, before any table is read.
		if(dictAccessClass == null ||!IDictAccessService.class.isAssignableFrom(dictAccessClass)){
			throw new Exception("未指定字典信息获取服务的实现类");
		}
		IDictAccessService dictService = (IDictAccessService) dictAccessClass.newInstance();
		Map<String, ColumnRefInfo> filedRefInfoMap = new HashMap<String, ColumnRefInfo>();
		Map<String, String> fieldNameDictNameMap = new HashMap<String, String>();
		// Each key is a table name, and its value is the comma-separated field names of that table
		// to translate.
		for (String tableName : waitTranslateTableColumns.keySet()) {
			if (waitTranslateTableColumns.get(tableName) == null)
				continue;
			// Field names are put into underscore form for the column lookup; the returned column
			// names are turned back into camel form below so the keys match the row fields.
			String[] cols = ParameterUtils.camelStyleNameToLowerCaseWithUndderLine(
					waitTranslateTableColumns.get(tableName)).split(",");
			if (cols.length < 1)
				continue;
			for (ColumnRefInfo cr : dictService.getColumnRefList(tableName, cols)) {
				// Dictionary columns go to the dictionary map and all others to the reference map;
				// a field returned for two tables keeps the entry seen last.
				if (cr.isDict()) {
					fieldNameDictNameMap.put(ParameterUtils
							.underLineStringToCamelViriableName(cr.getColumnName()),
							cr.getDictName());
					continue;
				}
				filedRefInfoMap.put(ParameterUtils
						.underLineStringToCamelViriableName(cr.getColumnName()), cr);
			}
		}
		// Dictionary columns found this way are always matched on the item value.
		translateMultiReferenceColumn(records, fieldNameDictNameMap,
				DictItemColumRefType.VALUE_COLUMN, filedRefInfoMap);
	}
	
	/**
	 * Builds the one-table argument for autoTranslate; for example, makeMap("user", "sex,deptId")
	 * asks for those two fields of table user.
	 */
	public static Map<String, String> makeMap(String tableName,String columnsWithComma){
		Map<String, String> m = new HashMap<String, String>();
		m.put(tableName, columnsWithComma);
		return m;
	}
}
