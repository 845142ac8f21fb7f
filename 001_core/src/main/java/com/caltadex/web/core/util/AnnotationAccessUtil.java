/*
 * Turns maps and JPA-annotated objects into INSERT and UPDATE SQL text. It reads javax.persistence
 * and SmartFieldAnnotation metadata by reflection to build name maps, column metadata, header
 * configs and validation checks. It also compares, merges and assembles objects through their
 * get/set methods, and it calls a named service method. The entity-based builders pair each
 * @Column field with its declared getter, then either write INSERT text directly or hand a
 * column-to-value map to createUpdateSqlByMap. Every method is static, and the class keeps no
 * per-call state beyond its logger and date-format fields.
 */
package com.caltadex.web.core.util;

import com.caltadex.core.annotation.SmartComment;
import com.caltadex.core.i18n.I18n;
import com.caltadex.core.smart.SmartHelper;
import com.caltadex.web.core.annotation.SmartFieldAnnotation;
import com.caltadex.web.core.bean.HeaderConfig;
import com.caltadex.web.core.bean.ISmartParaVO;
import com.caltadex.web.core.bean.ValueChangeBean;
import com.caltadex.web.core.database.ColumnMeta;
import com.caltadex.web.core.database.ColumnRefInfo;
import com.caltadex.web.core.database.TableMeta;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.apache.log4j.Logger;

public class AnnotationAccessUtil {
    public static Logger logger = Logger.getLogger(AnnotationAccessUtil.class);
    private static SimpleDateFormat ldf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    public static final String CALTADEX_WEB_PACKAGE = "com.caltadex.web";
    
    /**
     * Builds a new formatter on every call, so callers never share one instance.
     * assembleEntityList picks the short pattern for ten-character cell values and the long
     * pattern otherwise.
     */
    public static SimpleDateFormat getDateFormatter(boolean isShort){
        if(isShort){
            return new SimpleDateFormat("yyyy-MM-dd");
        }else{
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        }
    }
    
    /**
     * Tells how row or header keys are read: as database column names, as Java field names, or as
     * the descriptions taken from SmartFieldAnnotation. makeHeaderConfig supports only the first
     * two, while assembleEntityList supports all three.
     */
    public static enum MapKeyType {
        COLUMN_NAME,
        FIELD_NAME,
        DESCRIPTION
    }
    
    /**
     * 转义SQL字符串值中的单引号
     * @param value
     * @return
     */
    private static String escapeSqlValue(Object value){
        // Doubles each single quote so the value stays inside one SQL string literal; for example,
        // it's becomes it''s. Callers skip null values before they get here.
        return String.valueOf(value).replace("'", "''");
    }
    
    /**
     * 根据Map的key value对对象 生成对应的更新SQL
     * @param records
     * @param tableName
     * @param convertFieldToLowerCase
     * @param idFields
     * @return
     * @throws Exception
     */
    public static List<String> createUpdateSqlByMapList(List<Map<String,Object>> records, String tableName,
            boolean convertFieldToLowerCase, String[] idFields) throws Exception{
        // Builds one statement per record, in list order. The first record that throws aborts the
        // whole batch, so no partial list is returned.
        List<String> sqlList = new ArrayList<String>();
        for(Map<String,Object> record:records){
            sqlList.add(createUpdateSqlByMap(record, tableName, convertFieldToLowerCase, idFields));
        }
        return sqlList;
    }
    
    
    /**
     * 根据Map的key value对对象,单个生成对应的Update语句
     * @param record
     * @param tableName
     * @param convertFieldToLowerCase 字段名是否转换成下划线形式的
     * @throws Exception 
     */
    public static String createUpdateSqlByMap(Map<String,Object> record, String tableName,
            boolean convertFieldToLowerCase, String[] idFields) throws Exception{
        // A null record is rejected at once instead of producing an empty statement.
        if(record == null){
            throw new Exception("record is null");
        }
        
        StringBuilder builder = new StringBuilder("UPDATE ");
        builder.append(tableName);
        builder.append(" SET ");
        // Counts the assignments written so far, so commas go only between them; skipped id and
        // null columns do not count.
        int index = 0;
        List<String> idFieldList = ParameterUtils.arrayToList(idFields, String.class);
        for(String columnName:record.keySet()){
            // Id columns are left out of SET and appear only in WHERE. The match is an exact
            // comparison with the raw map key, made before any case conversion.
            if(idFieldList.contains(columnName)){
                continue;
            }
            Object value = record.get(columnName);
            // Null values are skipped, so this builder never writes a column = NULL assignment.
            if(value == null){
                logger.debug(String.format("列名:%s 数值为NULL忽略", columnName));
                continue;
            }
            if(index != 0){
                builder.append(",");
            }
            // With the flag set, the key passes through
            // ParameterUtils.camelStyleNameToLowerCaseWithUndderLine; otherwise the map key is
            // used verbatim as the column name.
            builder.append(convertFieldToLowerCase?ParameterUtils.camelStyleNameToLowerCaseWithUndderLine(columnName):columnName);
            builder.append("=");
            // Strings are quoted and escaped, and Dates are quoted after DateUtil.format. Anything
            // else goes in through its toString form without quotes, so an Integer 5 gives 5 and a
            // Boolean gives true.
            if(value instanceof String){
                builder.append("'").append(escapeSqlValue(value)).append("'");
            }else if(value instanceof Date){
                builder.append("'").append(DateUtil.format(value)).append("'");
            }else{
                builder.append(value);
            }
            index++;
        }
        // Builds the key condition from idFields in array order, joined by AND. For example,
        // record {id=7, name=a}, idFields {id} and table t give UPDATE t SET name='a' WHERE id=7.
        builder.append(" WHERE ");
        // 拼接WHERE语句
        index = 0;
        // idFields must not be null here, because the enhanced for loop over a null array throws
        // NullPointerException.
        for(String columnName:idFields){
            // Each key column must have a non-null value in the record; otherwise the method
            // throws before returning any statement.
            if(record.get(columnName)==null){
                throw new Exception(String.format("关键字字段:%s 不能为空", columnName));
            }
            if(index != 0){
                builder.append(" AND ");
            }
            builder.append(convertFieldToLowerCase?ParameterUtils.camelStyleNameToLowerCaseWithUndderLine(columnName):columnName);
            builder.append("=");
            Object value = record.get(columnName);
            if(value instanceof String){
                builder.append("'").append(escapeSqlValue(value)).append("'");
            }else if(value instanceof Date){
                builder.append("'").append(DateUtil.format(value)).append("'");
            }else{
                builder.append(value);
            }
            index++;
        }
        return builder.toString();
    }
    
    public static List<String> createInsertSqlByMapList(List<Map<String,Object>> records, String tableName, boolean convertFieldToLowerCase) throws Exception{
        List<String> sqlList = new ArrayList<String>();
        for(Map<String,Object> record:records){
            sqlList.add(createInsertSqlByMap(record, tableName, convertFieldToLowerCase));
        }
        return sqlList;
    }
    
    public static String createInsertSqlByMap(Map<String,Object> record, String tableName, boolean convertFieldToLowerCase) throws Exception{
        if(record == null){
            throw new Exception("record is null");
        }
        
        // Column names and values go into two separate builders, which are joined once every
        // column is processed.
        StringBuilder builder = new StringBuilder("INSERT INTO ");
        StringBuilder valueBuilder = new StringBuilder(" VALUES(");
        int index = 0;
        // The table name is lowercased here, while createUpdateSqlByMap keeps it as given.
        builder.append(tableName.toLowerCase());
        builder.append("(");
        for(String columnName:record.keySet()){
            Object value = record.get(columnName);
            // Null values drop both the column name and its value, so the two lists stay aligned.
            if(value == null){
                logger.debug(String.format("列名:%s 数值为NULL忽略", columnName));
                continue;
            }
            if(index != 0){
                builder.append(",");
                valueBuilder.append(",");
            }
            builder.append(convertFieldToLowerCase?ParameterUtils.camelStyleNameToLowerCaseWithUndderLine(columnName):columnName);
            if(value instanceof String){
                valueBuilder.append("'").append(escapeSqlValue(value)).append("'");
            }else if(value instanceof Date){
                valueBuilder.append("'").append(DateUtil.format(value)).append("'");
            }else{
                valueBuilder.append(value);
            }
            index++;
        }
        // For example, {name=x, age=3} with table T gives INSERT INTO t(name,age)  VALUES('x',3),
        // with two spaces before VALUES.
        builder.append(") ");
        valueBuilder.append(")");
        builder.append(valueBuilder.toString());
        return builder.toString();
    }
    
    /**
     * 生成插入SQL 表名与实体属性一致,根据实体获取表名
     * 如果entity 有表名,忽略字段名为null的，
     * 如果没有表名则抛出异常
     * @param entity
     * @return
     * @throws Exception
     */
    public static <T> String createInsertSql(T entity) throws Exception{
        // Wraps the single entity in a list. A null entity fails the null-element check, and a
        // class with no @Table makes the batch method return null, which ends in the exception
        // below.
        List<String> sqlList = createMultiInsertSql(Arrays.asList(entity), null);
        if(sqlList!=null && !sqlList.isEmpty()){
            return sqlList.get(0);
        }else{
            throw new Exception("获取SQL时异常");
        }
    }
    
    /**
     * @param entity
     * @param tableName 
     * @return
     * @throws Exception
     */
    public static <T> String createInsertSql(T entity, String tableName) throws Exception{
        // A non-empty tableName here overrides any @Table annotation on the entity's class.
        List<String> sqlList = createMultiInsertSql(Arrays.asList(entity), tableName);
        if(sqlList!=null && !sqlList.isEmpty()){
            return sqlList.get(0);
        }else{
            throw new Exception("获取SQL时异常");
        }
    }
    
    /**
     * 生成插入SQL 表名与实体属性一致,根据实体获取表名
     * @param entityList
     * @return
     * @throws Exception
     */
    public static <T> List<String> createMultiInsertSql(List<T> entityList) throws Exception{
        return createMultiInsertSql(entityList, null);
    }
    
    /**
     * 根据表名及实体生成SQL
     * @param entityList
     * @param tableName
     * @return List<String>
     * @throws Exception
     */
    public static <T> List<String> createMultiInsertSql(List<T> entityList, String tableName) throws Exception{
        // Both the list and every element must be non-null; a null anywhere rejects the whole
        // batch before any reflection runs.
        if(entityList == null){
            throw new Exception("entityList is null");
        }
        for(Object o:entityList){
            if(o==null){
                throw new Exception("entity has null element");
            }
        }
        // Metadata comes only from the first element's class, so an empty list fails on get(0).
        // Every entity must be an instance of that class for the getter calls below to succeed.
        Class<?> entityClazz = (Class<?>)entityList.get(0).getClass();
        // An explicit non-empty tableName wins. Without one, the @Table name is used, and a class
        // lacking @Table yields null instead of an exception.
        if(tableName==null || tableName.isEmpty()){
            Table tAnnotation = entityClazz.getAnnotation(Table.class);
            if(tAnnotation == null){
                return null;
            }
            tableName = tAnnotation.name();
        }
        tableName = tableName.toLowerCase();
        // Linked maps keep the order in which getDeclaredFields returned the fields, so every
        // statement in the batch lists its columns in the same order.
        Map<String,Field> columnNameFieldMap = new LinkedHashMap<String,Field>();
        Map<String, Method> columnNameMethodMap = new LinkedHashMap<String, Method>();
        Column columnAnnotation = null;
        List<String> sqlList = new ArrayList<String>();
        // 初始化字段
        for(Field field: entityClazz.getDeclaredFields()){
            // 使用GeneratedValue自动生成的字段,不需要添加
            if(field.getAnnotation(GeneratedValue.class)!=null){
                // Fields marked @GeneratedValue never appear in the INSERT, leaving their values
                // to the database.
                logger.debug(String.format("字段:%s 使用了@GeneratedValue 标注自动生成值", field.getName()));
                continue;
            }
            columnAnnotation = field.getAnnotation(Column.class);
            if(columnAnnotation!=null){
                // The getter must be declared on the entity class itself and named get plus the
                // capitalized field name; otherwise NoSuchMethodException propagates. Inherited
                // fields are never seen, because only getDeclaredFields is read.
                Method getMethod = entityClazz.getDeclaredMethod("get"+ParameterUtils.capitalize(field.getName()));
                // The key is the @Column name, so two fields mapped to the same column name leave
                // only the later one.
                columnNameFieldMap.put(columnAnnotation.name(), field);
                columnNameMethodMap.put(columnAnnotation.name(), getMethod);
            }
        }
        
        //构造SQL
        StringBuilder builder = null;
        Object value = null;
        for(Object entity:entityList){
            builder = new StringBuilder("INSERT INTO ");
            builder.append(tableName);
            builder.append("(");
            int index = 0;
            StringBuilder valueBuilder = new StringBuilder(" VALUES(");
            for(String columnName:columnNameFieldMap.keySet()){
                // Reads the value through the getter; a null result omits the column for this
                // entity only.
                value = columnNameMethodMap.get(columnName).invoke(entity);
                if(value == null){
                    logger.debug(String.format("列名:%s 数值为NULL忽略", columnName));
                    continue;
                }
                if(index != 0){
                    builder.append(",");
                    valueBuilder.append(",");
                }
                // Column names are written exactly as in @Column, not lowercased as the table name
                // is.
                builder.append(columnName);
                if(value instanceof String){
                    valueBuilder.append("'").append(escapeSqlValue(value)).append("'");
                }else if(value instanceof Date){
                    valueBuilder.append("'").append(DateUtil.format(value)).append("'");
                }else{
                    valueBuilder.append(value);
                }
                
                index++;
            }
            builder.append(") ");
            valueBuilder.append(")");
            builder.append(valueBuilder.toString());
            // Adds one statement per entity, in input order.
            sqlList.add(builder.toString());
        }
        return sqlList;
    }
    
    /**
     * 根据实体对象生成更新语句,字段名采用的是数据库名,表名取实体的@Table注解
     * @param entity
     * @return
     * @throws Exception
     */
    public static <T> String createUpdateSql(T entity) throws Exception{
        return createUpdateSql(entity, null);
    }
    
    /**
     * 根据给定的表名生成更新语句
     * @param entity
     * @param tableName 表名为null表示使用实体@Table注解的表名
     * @return
     * @throws Exception
     */
    public static <T> String createUpdateSql(T entity, String tableName) throws Exception{
        // Wraps the entity in a one-element list. When the batch method returns null because no
        // table name was found, calling get(0) on it throws NullPointerException.
        List<T> list = new ArrayList<T>();
        list.add(entity);
        return createMultiUpdateSql(list, tableName).get(0);
    }
    
    /**
     * 批量处理,生成更新SQL
     * @param entityList
     * @return
     * @throws Exception
     */
    public static <T> List<String> createMultiUpdateSql(List<T> entityList) throws Exception{
        return createMultiUpdateSql(entityList, null);
    }
    
    /**
     * 批量处理,生成更新SQL
     * @param entityList
     * @param tableName
     * @return
     * @throws Exception
     */
    public static <T> List<String> createMultiUpdateSql(List<T> entityList, String tableName) throws Exception{
        // Applies the same null checks as createMultiInsertSql; metadata again comes from the
        // first element's class.
        if(entityList == null){
            throw new Exception("entityList is null");
        }
        for(Object o:entityList){
            if(o==null){
                throw new Exception("entity has null element");
            }
        }
        Class<?> entityClazz = (Class<?>)entityList.get(0).getClass();
        if(tableName==null || tableName.isEmpty()){
            Table tAnnotation = entityClazz.getAnnotation(Table.class);
            if(tAnnotation == null){
                return null;
            }
            // Unlike the insert path, the table name is not lowercased here.
            tableName = tAnnotation.name();
        }
        
        List<String> sqlList = new ArrayList<String>();
        Map<String,Field> columnNameFieldMap = new LinkedHashMap<String,Field>();
        Map<String, Method> columnNameMethodMap = new LinkedHashMap<String, Method>();
        Column columnAnnotation = null;
        // Collects the @Column names of fields that also carry @Id, in declaration order; these
        // become the WHERE keys. Generated id fields are not excluded, unlike the insert path.
        List<String> idFields = new ArrayList<String>();
        // 初始化字段
        for(Field field: entityClazz.getDeclaredFields()){
            columnAnnotation = field.getAnnotation(Column.class);
            if(columnAnnotation!=null){
                Method getMethod = entityClazz.getDeclaredMethod("get"+ParameterUtils.capitalize(field.getName()));
                columnNameFieldMap.put(columnAnnotation.name(), field);
                columnNameMethodMap.put(columnAnnotation.name(), getMethod);
                if(field.getAnnotation(Id.class)!=null){
                    idFields.add(columnAnnotation.name());
                }
            }
        }
        //构造SQL
        Object value = null;
        Map<String,Object> fieldValueMap = null;
        for(Object entity:entityList){
            // Each entity gets a fresh map of only its non-null column values. An id column whose
            // value is null is therefore absent, and createUpdateSqlByMap throws for it.
            fieldValueMap = new LinkedHashMap<String,Object>();
            for(String columnName:columnNameFieldMap.keySet()){
                value = columnNameMethodMap.get(columnName).invoke(entity);
                if(value == null){
                    logger.debug(String.format("列名:%s 数值为NULL忽略", columnName));
                    continue;
                }
                fieldValueMap.put(columnName, value);
            }
            
            // Passes false because the keys are already @Column names and must not be converted
            // again.
            sqlList.add(createUpdateSqlByMap(fieldValueMap, tableName, false, idFields.toArray(new String[0])));
        }
        return sqlList;
    }
    
    /**
     * 获取实体对象对应的中英文(字段名|字段中文显示名)映射关系
     * String(字段名👈中文名)
     * @param classOfT entity对象字节码
     * @param useColumnName 是否返回以字段名为Key的Map
     * @return Map<String,String>
     */
    public static <T> Map<String,String> getEngNameChnMap(Class<T> classOfT, boolean useColumnName){
        // Keys are either @Column names, taken only from fields that have @Column, or field names,
        // taken from every declared field. Each value is the SmartFieldAnnotation description,
        // falling back to the key itself when the annotation is missing or its description is
        // empty.
        Map<String,String> engChnNameMap = new LinkedHashMap<String,String>();
        for(Field f:classOfT.getDeclaredFields()){
            SmartFieldAnnotation chn = f.getAnnotation(SmartFieldAnnotation.class);
            if(chn==null){
                if(useColumnName){
                    Column c = f.getAnnotation(Column.class);
                    if(c!=null){
                        engChnNameMap.put(c.name(), c.name());
                    }
                }else{
                    // Without the annotation, the field name maps to itself, so even
                    // serialVersionUID gets an entry in field-name mode.
                    engChnNameMap.put(f.getName(), f.getName());
                }
            }else{
                if(useColumnName){
                    Column c = f.getAnnotation(Column.class);
                    if(c!=null){
                        // For example, a field with @Column(name="user_name") and description
                        // "User" maps user_name to User; with an empty description it maps
                        // user_name to user_name.
                        engChnNameMap.put(c.name(), ParameterUtils.isEmpty(chn.description())?c.name():chn.description());
                    }
                }else{
                    engChnNameMap.put(f.getName(), ParameterUtils.isEmpty(chn.description())?f.getName():chn.description());
                }
            }
        }
        return engChnNameMap;
    }
    
    /**
     * 获取实体对象对应的中英文(字段名|字段中文显示名)映射关系
     * String(中文显示名👈>字段名)
     * @param classOfT entity对象字节码
     * @param useColumnName 是否以数据库列名作为Map的Value
     * @return Map<String,String>
     */
    public static <T> Map<String,String> getChnEngNameMap(Class<T> classOfT, boolean useColumnName){
        // This is the reverse of getEngNameChnMap, but only fields with SmartFieldAnnotation are
        // included. Two fields with the same description keep only the later one, and an empty
        // description is used as a key as it is.
        Map<String,String> chnEngNameMap = new LinkedHashMap<String,String>();
        for(Field f:classOfT.getDeclaredFields()){
            SmartFieldAnnotation chn = f.getAnnotation(SmartFieldAnnotation.class);
            if(chn!=null){
                if(useColumnName){
                    Column c = f.getAnnotation(Column.class);
                    if(c!=null){
                        chnEngNameMap.put(chn.description(), c.name());
                    }
                }else{
                    chnEngNameMap.put(chn.description(), f.getName());
                }
                
            }
            
        }
        return chnEngNameMap;
    }
    
    
    /**
     * 获取字段名对应的数据字典编码
     * @param classOfT
     * @return
     */
    public static <T> Map<String,String> getFieldNameDictCodeMap(Class<T> classOfT){
    	// Keyed by field name and held in a HashMap, so the result has no defined order. Only
    	// fields whose enumName is non-empty take part.
    	Map<String,String> fieldNameDictCodeMap = new HashMap<String,String>();
        for(Field f:classOfT.getDeclaredFields()){
            SmartFieldAnnotation chn = f.getAnnotation(SmartFieldAnnotation.class);
            if(chn!=null && !ParameterUtils.isEmptyOrNull(chn.enumName())){
            	fieldNameDictCodeMap.put(f.getName(), chn.enumName());
            }
        }
    	return fieldNameDictCodeMap;
    }
    
    /**
     * 获取字段名对应的参照信息
     * @param classOfT
     * @return
     */
    public static <T> Map<String,ColumnRefInfo> getFieldNameRefInfoMap(Class<T> classOfT){
    	Map<String,ColumnRefInfo> fieldNameDictCodeMap = new HashMap<String,ColumnRefInfo>();
        for(Field f:classOfT.getDeclaredFields()){
            SmartFieldAnnotation chn = f.getAnnotation(SmartFieldAnnotation.class);
            if(chn!=null && !ParameterUtils.isEmptyOrNull(chn.referenceTable())){
            	// Copies the annotation's four reference attributes into ColumnRefInfo, but only
            	// for fields whose referenceTable is non-empty.
            	fieldNameDictCodeMap.put(f.getName(), new ColumnRefInfo(chn.referenceTable(), chn.referenceColumn(), chn.referenceDisplayColumn(),chn.refCondition()));
            }
        }
    	return fieldNameDictCodeMap;
    }
    
    /**
     * 获取实体对象对应的中英文(字段名|字段默认值)映射关系
     * String(字段名 -> 默认值)
     * @param classOfT entity对象字节码
     * @return Map<String,String>
     */
    public static <T> Map<String,String> getEngNameDefaultValueMap(Class<T> classOfT){
        Map<String,String> engNameDefaultValueMap = new HashMap<String,String>();
        for(Field f:classOfT.getDeclaredFields()){
            SmartFieldAnnotation chn = f.getAnnotation(SmartFieldAnnotation.class);
            Column c = f.getAnnotation(Column.class);
            // A field needs both @Column and SmartFieldAnnotation to appear. The default value is
            // stored exactly as the annotation holds it.
            if(c!=null && chn != null){
                engNameDefaultValueMap.put(c.name(), chn.defaultValue());
            }
        }
        
        return engNameDefaultValueMap;
    }
    
    /**
     * 获取类的所有字段对应的数据库列名
     * @param classOfT
     * @return List<String>
     */
    public static <T> List<String> getColumnNames(Class<T> classOfT){
        // Reads @Column from the fields themselves rather than from their getters.
        return getColumnNames(classOfT, true);
    }
    
    /**
     * 获取类的所有字段对应的数据库列名
     * @param classOfT
     * @param isFieldAnnotation
     * @return List<String>
     */
    public static <T> List<String> getColumnNames(Class<T> classOfT, boolean isFieldAnnotation){
        Field[] allFields = classOfT.getDeclaredFields();
        List<String> fieldColumnNames = new ArrayList<String>();
        String columnName = "";
        for(Field f : allFields){
            // getFieldColumnName falls back to the Java field name when a field has no @Column, so
            // such fields, including serialVersionUID, appear in the list under their field names.
            columnName = getFieldColumnName(classOfT, f, isFieldAnnotation);
            if(null != columnName){
                fieldColumnNames.add(columnName);
            }
        }
        
        return fieldColumnNames;
    }
    
    /**
     * 取指定字段对应的列名
     * @param classOfT
     * @param fieldName
     * @return String
     */
    public static <T> String getFieldColumnName(Class<T> classOfT,String fieldName){
        // Stays empty when the class declares no field of that name; the lookup failure is only
        // printed.
        String colName = "";
        try {
            colName = getFieldColumnName(classOfT, classOfT.getDeclaredField(fieldName), true);
        } catch (NoSuchFieldException | SecurityException e) {
            e.printStackTrace();
        }
        return colName;
    }
    
    /**
     * 获取指定字段对应的列名
     * @param classOfT
     * @param f
     * @param isFieldAnnotation
     * @return
     */
    public static <T> String getFieldColumnName(Class<T> classOfT, Field f, boolean isFieldAnnotation){
        try{
            if(!isFieldAnnotation){
                // In getter mode, the public get method, which may be inherited, must carry
                // @Column. Any lookup failure drops to the catch below.
                Method m = classOfT.getMethod("get"+ParameterUtils.capitalize(f.getName()));
                return m.getAnnotation(Column.class).name();
            }else{
                String colName = f.getAnnotation(Column.class).name();
                // An empty @Column name falls back to the field name.
                if(colName == null || colName.isEmpty()){
                    return f.getName();
                }else{
                    return colName;
                }
            }
        }catch(Exception e){
            // Any failure, including the NullPointerException from a field without @Column,
            // returns the plain field name.
            e.printStackTrace();
            return f.getName();
        }
    }
    
    /**
     * 获取主键列名
     * 默认使用Field注解
     * @param classOfT
     * @return
     */
    public static <T> String[] getIdColumnName(Class<T> classOfT){
        // Maps each @Id field to its column name in field-annotation mode, keeping the order of
        // getIdField.
        Field[] fields = getIdField(classOfT);
        String[] idFieldNames = new String[fields.length];
        int i = 0;
        for(Field f : fields){
            idFieldNames[i++] = getFieldColumnName(classOfT, f, true);
        }
        return idFieldNames;
    }
    
    /**
     * 查找主键字段
     * @param classOfT
     * @return Field[]
     */
    public static <T> Field[] getIdField(Class<T> classOfT){
        return getIdField(classOfT, true);
    }
    
    /**
     * 查找主键字段
     * @param classOfT
     * @return Field[]
     */
    public static <T> Field[] getIdField(Class<T> classOfT, boolean isFieldAnnotation){
        List<Field> idFieldList = new ArrayList<Field>();
        if(isFieldAnnotation){
            for(Field f : classOfT.getDeclaredFields()){
                try{
                    // Each field needs a public no-argument getter. If it is missing, the field is
                    // skipped silently, even when @Id sits on the field itself.
                    Method m = classOfT.getMethod("get"+ParameterUtils.capitalize(f.getName()));
                    // @Id counts whether it is placed on the field or on its getter.
                    if(f.getAnnotation(Id.class)!=null || m.getAnnotation(Id.class)!=null){
                        idFieldList.add(f);
                    }
                }catch(Exception e){
                    
                }  
            }
        }else{
            try {
                // In the other mode, the id is simply the declared field literally named id, if
                // there is one.
                idFieldList.add(classOfT.getDeclaredField("id"));
            } catch (Exception e) {
                
            }
        }
        return idFieldList.toArray(new Field[0]);
    }
    
    /**
     * 根据class获取表名
     * @param classOfT
     * @return String
     */
    public static <T> String getTableNameByClass(Class<T> classOfT){
        // A class without @Table makes getAnnotation return null, so this call throws
        // NullPointerException.
        return classOfT.getAnnotation(Table.class).name();
    }
    
    /**
     * 根据字段名获取字段Field
     * @param classOfT
     * @param colName
     * @return Field
     */
    public static <T> Field getFieldByColName(Class<T> classOfT,String colName){
        Field[] fields = classOfT.getDeclaredFields();
        for(Field f : fields){
            // Returns the first declared field whose @Column name matches exactly, or null when
            // none matches.
            if(f.getAnnotation(Column.class)!=null && f.getAnnotation(Column.class).name().equals(colName)){
                return f;
            }
        }
        return null;
    }
    
    /**
     * 获取列名字段名称映射
     * @param classOfT
     * @return Map<String, String> 
     */
    public static <T> Map<String, String> getColNameFieldNameMap(Class<T> classOfT){
        Field[] fields = classOfT.getDeclaredFields();
        Map<String, String> colFieldMap = null;
        // The result is null when the class declares no fields. Otherwise it is a HashMap from
        // @Column name to field name, which may be empty.
        if(fields.length>0){
            colFieldMap = new HashMap<String, String>();
        }
        for(Field f : fields){
            if(f.getAnnotation(Column.class)!=null){
                colFieldMap.put(f.getAnnotation(Column.class).name(),f.getName());
            }
        }
        return colFieldMap;
    }
    
    public static String checkEntityIntegrity(Object entity){
        return checkEntityIntegrity(entity, null, false);
    }
    
    public static String checkEntityIntegrity(Object entity,String[] ignoreFields){
        return checkEntityIntegrity(entity, ignoreFields, false);
    }
    
    
    /**
     * 验证对象是否完整
     * @param entity
     * @param ignoreFields
     * @param ignoreDBNullable 採用Nullable的值來忽略檢查
     * @return
     */
    public static String checkEntityIntegrity(Object entity,String[] ignoreFields, boolean ignoreDBNullable){
        // Turns validation into a status string: success, or a localized message that embeds the
        // first failure's text.
        try {
            validateEntityBean(entity,ignoreFields,ignoreDBNullable);
            return "success";
        } catch (Exception e) {
            return I18n.message("error.entity.integrity", "对象不完整,错误:{0}", e.getMessage());
        }
    }
    
    /**
     * 验证对象是否完整
     * @param entity
     * @throws Exception
     */
    public static void validateEntityBean(Object entity) throws Exception{
        validateEntityBean(entity, null, false);
    }
    
    /**
     * 验证对象是否完整
     * @param entity
     * @throws Exception
     */
    public static void validateQueryBean(Object entity) throws Exception{
        // Passing true makes nullable columns subject to the null and range checks as well.
        validateEntityBean(entity, null, true);
    }
    
    /**
     * 验证对象是否完整
     * @param entity
     * @param ignoreFields
     * @param ignoreDBNullable 忽略数据库Nullable约束好
     * @throws Exception
     */
    public static void validateEntityBean(Object entity,String[] ignoreFields, boolean ignoreDBNullable) throws Exception{
        List<String> ignoreFieldsList = new ArrayList<String>();
        if(null != ignoreFields && ignoreFields.length != 0){
            ignoreFieldsList = Arrays.asList(ignoreFields);
        }
        // Objects implementing ISmartParaVO have every declared field checked, with or without
        // @Column; other objects are checked only on @Column fields.
        boolean isSmartParaVOInst = entity instanceof ISmartParaVO;
        Map<String,String> engNameChnMap = getEngNameChnMap(entity.getClass(),false);
        for(Field f:entity.getClass().getDeclaredFields()){
            // Ignored fields are matched by Java field name, not by column name.
            if(!ignoreFieldsList.isEmpty() && ignoreFieldsList.contains(f.getName())){
                continue;
            }
            Column columnAnnotation = f.getAnnotation(Column.class);
            if(columnAnnotation==null && !isSmartParaVOInst){
                continue;
            }
            SmartFieldAnnotation smartFieldAnnotation = f.getAnnotation(SmartFieldAnnotation.class);
            // For ordinary entities, columns marked nullable are skipped unless ignoreDBNullable
            // is set. Because nullable defaults to true in @Column, only columns with
            // nullable=false are checked by default.
            if(!isSmartParaVOInst && columnAnnotation.nullable() && !ignoreDBNullable){
                continue;
            }
            try {
                // The getter must be declared on the object's own class; a missing one throws
                // NoSuchMethodException out of the method.
                Method m = entity.getClass().getDeclaredMethod("get"+ParameterUtils.capitalize(f.getName()));
                Object value = m.invoke(entity);
                if(columnAnnotation!=null){
	                if(f.getAnnotation(Id.class)!=null){
	                	GeneratedValue ga = f.getAnnotation(GeneratedValue.class);
	                	// A key that is not generated must be present.
	                	if(ga==null && ParameterUtils.isEmptyOrNull(value)){
	                		throw new Exception(I18n.message("error.entity.primary.key.null","主键字段不能为空"));
	                	}
	                	if(f.getType().equals(Integer.class) || f.getType().equals(Long.class)){
	                		// Integer and Long keys are replaced by -1 from here on, so the null
	                		// check and range checks below test -1, not the real key.
	                		value = -1;
	                	}
	                }
	                // Reached only by ISmartParaVO objects, whose @Column fields still honour the
	                // nullable flag unless ignoreDBNullable is set.
	                if(columnAnnotation.nullable() && !ignoreDBNullable){
	                	continue;
	                }
                }

                if(ParameterUtils.isNull(value)){
                    // The message names the field by its description, through getEngNameChnMap in
                    // field-name mode.
                    throw new Exception(I18n.message("error.entity.field.null", "属性:{0},不允许为空值" , engNameChnMap.get(f.getName())));
                }
                // 判断上限或者是下限是否符合规定 值内容
                if(smartFieldAnnotation!=null){
                    if(f.getType().equals(String.class)){
                        if(smartFieldAnnotation.checkValueRange()){
	                        // Length bounds apply only when checkValueRange is set. For example,
	                        // with maxLength 5 the value abcdef, of length 6, fails.
	                        if(String.valueOf(value).length()>smartFieldAnnotation.maxLength()){
	                            throw new Exception(I18n.message("error.entity.field.length.max", "属性:{0},超过最大长度{1}",engNameChnMap.get(f.getName()),smartFieldAnnotation.maxLength()));
	                        }
	                        if(String.valueOf(value).length() < smartFieldAnnotation.minLength()){
	                            throw new Exception(I18n.message("error.entity.field.length.min", "属性:{0},最小长度不允许小于{1}",engNameChnMap.get(f.getName()),smartFieldAnnotation.minLength()));
	                        }
                        }
                    }else if(f.getType().equals(Integer.class) || f.getType().equals(Long.class)){
                        if(smartFieldAnnotation.checkValueRange()){
	                        // Integer and Long values are widened to Long through their string
	                        // form before being compared with the bounds.
	                        Long lv = Long.valueOf(String.valueOf(value));
	                        if(lv>smartFieldAnnotation.maxValue()){
	                            throw new Exception(I18n.message("error.entity.field.value.max", "属性:{0},最大值不能超过{1}",engNameChnMap.get(f.getName()),smartFieldAnnotation.maxValue()));
	                        }
	                        if(lv<smartFieldAnnotation.minValue()){
	                            throw new Exception(I18n.message("error.entity.field.value.min", "属性:{0},最小值不能小于{1}",engNameChnMap.get(f.getName()),smartFieldAnnotation.minValue()));
	                        }
                        }
                    }else if(f.getType().equals(Date.class)){
                    	if(smartFieldAnnotation.checkValueRange()){
	                    	// The bounds come from the annotation's minDate and maxDate strings
	                    	// through DateUtil.getDate. The comparison is strict, so a value equal
	                    	// to either bound fails.
	                    	Date minDate = DateUtil.getDate(smartFieldAnnotation.minDate());
	                    	Date maxDate = DateUtil.getDate(smartFieldAnnotation.maxDate());
	                    	Date d = (Date)value;
	                    	if(!(d.after(minDate) && d.before(maxDate))){
	                    		throw new Exception(I18n.message("error.entity.field.value.min", "属性:{0},值必须在{1}与{2}之间",engNameChnMap.get(f.getName()),smartFieldAnnotation.minDate(),smartFieldAnnotation.maxDate()));
	                    	}
                    	}
                    }
                }
            } catch (Exception e) {
                throw e;
            }
        }
    }
    
    
    
    /**
     * 比較兩個 Object 的屬性 返回屬性值不同的集合
     * @param oldValue
     * @param newValue
     * @param isContainEquals 是否返回相同的值
     * @return 
     * @throws Exception 
     */
    public static Map<String,ValueChangeBean> compareEntityChanges(Object oldValue,Object newValue, boolean isContainEquals) throws Exception{
        Map<String,ValueChangeBean> changes = new HashMap<String, ValueChangeBean>();
        // Returns null, not an empty map, when either object is null or the two classes differ.
        if(oldValue == null || newValue == null){
            return null;
        }
        if(!oldValue.getClass().equals(newValue.getClass())){
            return null;
        }
        Class<?> clazz = oldValue.getClass();
        ValueChangeBean vc = null;
        String fieldName = "";
        // Every declared method whose name starts with get is called with no arguments on both
        // objects; inherited getters are not compared.
        for(Method m:clazz.getDeclaredMethods()){
            if(!m.getName().startsWith("get")){
                continue;
            }
            Object o = m.invoke(oldValue);
            Object n = m.invoke(newValue);
            fieldName = pojoMethodNameToFieldName(m.getName());
            vc = new ValueChangeBean(fieldName);
            // Each bean starts marked as changed. Only the equal-values branch below resets the
            // flag to 0.
            vc.setIsChanged(1);
            
            // If both values are null, nothing is recorded. If only the new value is set, the bean
            // carries just the new value.
            if(o == null){
                if(n != null){
                   vc.setNewValue(n);
                   changes.put(fieldName, vc);
                }
            }else{
               vc.setOldValue(o);
               // A value cleared to null is recorded with its old value only.
               if(n == null){
                   changes.put(fieldName, vc);
               }else{
                   if(!o.equals(n)){
                       vc.setNewValue(n);
                       changes.put(fieldName, vc);
                   }else if(o.equals(n) && isContainEquals){
                       vc.setNewValue(n);
                       changes.put(fieldName, vc);
                       vc.setIsChanged(0);
                   }
               }
            }
        }
        return changes;
    }
    
    /**
     * 将旧表单数据合并到新的表单数据,当新的表单中某个字段是null
     * 的时候,那么使用旧的表单中的数据填充到新的表单对象
     * @param oldEntity
     * @param newEntity
     * @return
     * @throws Exception
     */
    public static String mergeEntity(Object oldEntity,Object newEntity) throws Exception{
        // Null inputs give status strings instead of exceptions; success means the merge finished.
        if(oldEntity == null){
            return "old entity null";
        }
        if(newEntity == null){
            return "new entity null";
        }
        
        Class<?> clazz = newEntity.getClass();
        // The getters come from the new object's class and are also called on the old object, so
        // the old object must be compatible with that class.
        Method[] allMethods = clazz.getDeclaredMethods();
        for(Method m:allMethods){
            if(!m.getName().startsWith("get")){
                continue;
            }
            try {
                Method setMethod = null;
                // Setters are matched by name only; if several share the name, the last one in the
                // declared-method array is used.
                String setMethodName = "set".concat(m.getName().substring(3));
                for(Method m2:allMethods){
                    if(m2.getName().equals(setMethodName)){
                        setMethod = m2;
                    }
                }
                if(null == setMethod){
                    continue;
                }
                
                Object oldFieldValue = m.invoke(oldEntity);
                // An old value of null never overwrites anything.
                if(null == oldFieldValue){
                    continue;
                }
                Object newFieldValue = m.invoke(newEntity);
                // The new object is filled only where its own value counts as null by
                // ParameterUtils.isNull; existing new values are kept.
                if(ParameterUtils.isNull(newFieldValue)){
                    setMethod.invoke(newEntity, oldFieldValue);
                }
               
            } catch (Exception e) {
                logger.warn("合并对象时失败", e);
                throw new Exception(I18n.message("error.entity.merge", "合并对象时失败:{0}", e.getMessage()));
            }
        }
        
        return "success";
    }
    /**
     *  pojo bean的属性名            setColumnName => columnName
     * @param methodName
     * @return
     */
    public static String pojoMethodNameToFieldName(String methodName){
        // Any name without a set or get prefix gives an empty string, so isActive gives an empty
        // string, while setColumnName gives columnName.
        if(!methodName.startsWith("set")&&!methodName.startsWith("get")){
            return "";
        }else{
            return ParameterUtils.uncapitalize(methodName.substring(3));
        }
    }
    /**
     * 生成风格的类名
     * "hr_salary_table" >> hrSalaryTable
     * @param lowerCaseWithUnderLine
     * @return
     */
    public static String gernateStyleClassName(String lowerCaseWithUnderLine){
    	String simpleClassName = "";
    	// Each underscore-separated part is capitalized and appended, and then the first letter of
    	// the whole result is lowered again.
    	for(String t : lowerCaseWithUnderLine.split("_")){
    		simpleClassName = simpleClassName + ParameterUtils.capitalize(t);
    	}
    	return ParameterUtils.uncapitalize(simpleClassName);
    }
    
    /**
     * 根据实体获取表信息及字段信息
     * @param clazz
     * @return
     * 
     */
    public static TableMeta getTableMetaByEntityClass(Class<?> clazz){
    	Table tableAnnotation = clazz.getAnnotation(Table.class);
    	SmartComment tableComment = clazz.getAnnotation(SmartComment.class);
    	// Classes without @Table get null instead of a partial TableMeta.
    	if(tableAnnotation==null){
    		return null;
    	}
    	
    	TableMeta tableMeta = new TableMeta();
    	tableMeta.setTableName(tableAnnotation.name());
    	// simpleClassName receives the fully qualified name from getName, and the package is
    	// stored separately.
    	tableMeta.setSimpleClassName(clazz.getName());
    	tableMeta.setPackageName(clazz.getPackage().getName());
    	if(tableComment!=null){
    		tableMeta.setDescription(tableComment.value());
    	}else{
    		// Without SmartComment, the table name doubles as the description.
    		tableMeta.setDescription(tableMeta.getTableName());
    	}
    	tableMeta.setColumnList(getColumnMetaListByEntityClass(clazz));
    	return tableMeta;
    }
    
    /**
     *  key familyName  家庭成员名称   key 是数据库字段名称  family_name
     * 				   familyName 是POJO属性名称
     * 				   家庭成员名称 是字段对应的中文描述信息
     * @param clazz
     * @return
     */
    public static List<ColumnMeta> getColumnMetaListByEntityClass(Class<?> clazz){
    	// A class counts as an entity when its qualified name contains .entity. after position 0.
    	// Entity classes then include only annotated fields.
    	boolean isEntity = clazz.getName().indexOf(".entity.")>0;
    	List<ColumnMeta> list = new ArrayList<ColumnMeta>();
    	Column cAnnotation = null;
        SmartFieldAnnotation sf = null;
		for(Field f:clazz.getDeclaredFields()){
			ColumnMeta columnMeta = new ColumnMeta();
			columnMeta.setPojoFieldName(f.getName());
			cAnnotation = f.getAnnotation(Column.class);
			if(cAnnotation==null){
				// Fields without @Column get a column name derived from the field name through
				// camelStyleNameToLowerCaseWithUndderLine.
				columnMeta.setColumnName(ParameterUtils.camelStyleNameToLowerCaseWithUndderLine(columnMeta.getPojoFieldName()));
			}else{
				columnMeta.setColumnName(cAnnotation.name());
			}
			sf = f.getAnnotation(SmartFieldAnnotation.class);
			// @Transient fields are skipped unless they also carry SmartFieldAnnotation.
			if(f.getAnnotation(Transient.class)!=null && sf==null){
				continue;
			}
			// For a class outside an entity package, every non-transient field is included even
			// without annotations.
			if(cAnnotation != null || sf!=null || !isEntity){
				if(sf==null){
					// 没有描述信息给个字段名
					columnMeta.setDescription(columnMeta.getColumnName());
				}else{
					columnMeta.setDescription(sf.description());
					if(!ParameterUtils.isEmpty(sf.referenceTable())){
						columnMeta.setReferenceTable(sf.referenceTable());
						columnMeta.setReferenceColumn(sf.referenceColumn());
	                    columnMeta.setReferenceDisplayColumn(sf.referenceDisplayColumn());
					}
					if(!ParameterUtils.isEmpty(sf.enumName())){
						// A dictionary field with no reference table of its own points at
						// sys_dict_item, and its enumName becomes sourceName.
						columnMeta.setReferenceTable(sf.referenceTable().isEmpty()?"sys_dict_item" : sf.referenceTable());
						columnMeta.setSourceName(sf.enumName());
					}
					// When a generator is set, sourceName is overwritten with the generator
					// prefix, replacing any enumName value stored above.
					if(!ParameterUtils.isEmpty(sf.generator())){
						columnMeta.setDataSourceType("generator");
						columnMeta.setSourceField(sf.generator());
                        columnMeta.setSourceName(sf.generatorPrefix());
					}
				}
                columnMeta.setDataType(f.getType().getName());
                // Nullability and length come from @Column when present; without it the column is
                // marked as allowing null, and its length is left unset.
                if(cAnnotation!=null){
                    columnMeta.setAllowNull(cAnnotation.nullable());
                    columnMeta.setDataLength(cAnnotation.length());
                }else{
                    columnMeta.setAllowNull(true);
                }
				list.add(columnMeta);
			}
		}
		return list;
    }

    /**
     * 获取实体字段名称与中文对应的关系
     * @param classOfT
     * @param keyType
     * @return
     */
	public static List<HeaderConfig> makeHeaderConfig(Class<?> classOfT, MapKeyType keyType) {
		Map<String,String> headerConfig = new LinkedHashMap<String,String>();
		// Only COLUMN_NAME and FIELD_NAME are supported here. DESCRIPTION or a null keyType
		// returns null, since equals on an enum constant is false for null.
		if(MapKeyType.COLUMN_NAME.equals(keyType)){
			headerConfig = AnnotationAccessUtil.getEngNameChnMap(classOfT,true);
		}else if(MapKeyType.FIELD_NAME.equals(keyType)){
			headerConfig = AnnotationAccessUtil.getEngNameChnMap(classOfT,false);
		}else{
			// 不支持的类型
			return null;
		}
		return makeHeaderConfig(headerConfig);
	}
	
	/**
	 * 根据HEADER key 名称 与描述信息生成 HeaderConfig
	 * @param colNameDescriptionMap
	 * @return
	 */
	public static List<HeaderConfig> makeHeaderConfig(Map<String,String> colNameDescriptionMap){
		List<HeaderConfig> headers = new ArrayList<HeaderConfig>();
		// Produces one HeaderConfig per map entry, in the map's iteration order.
		for(String key:colNameDescriptionMap.keySet()){
			headers.add(new HeaderConfig(key, colNameDescriptionMap.get(key)));
		}
		return headers;
	}
	
	/**
	 * pojo 中上传文件最常见的场景 用于将一个map的key value 数据转换成一个 pojo 
	 * @param classOfT
	 * @param row
	 * @param keyType 记录下Key的类型是Field还是字段名称
	 * @return
	 */
	public static <T> T assembleEntity(Class<T> classOfT, Map<String,Object> row, MapKeyType keyType){
		List<Map<String,Object>> rows = new ArrayList<Map<String,Object>>();
		rows.add(row);
		// Returns the single assembled object, or null when the class cannot be instantiated,
		// because the list then holds null.
		List<T> list  = assembleEntityList(classOfT, rows, keyType);
		if(null != list && !list.isEmpty()){
			return list.get(0);
		}else{
			return null;
		}
	}
	
	/**
	 * pojo 中上传文件最常见的场景 将查询的数据集集合按照一定的规则 装配到一个实体的集合中
	 * @param classOfT
	 * @param rows sqlMapper 查询返回的数据集数据
	 * @param keyType 记录下入参中递过来的row key类型,目前分数据库字段名称 与 Pojo属性Field Name
	 * @return
	 */
	public static <T> List<T> assembleEntityList(Class<T> classOfT, List<Map<String,Object>> rows, MapKeyType keyType){
		// Null or empty input gives null instead of an empty list.
		if(null == rows || rows.isEmpty()){
			return null;
		}
		// The header map is built only from the first row's keys, so later rows are read through
		// those same keys.
		Map<String,Object> row = rows.get(0);
		Map<String,String> headerConfig = new HashMap<String,String>();
		if(MapKeyType.COLUMN_NAME.equals(keyType)){
			for(String k:row.keySet()){
				// Maps the camel-style field name back to the original row key; for example,
				// user_name becomes the key userName with the value user_name.
				headerConfig.put(ParameterUtils.underLineStringToCamelViriableName(k), k);
			}
		}else if(MapKeyType.FIELD_NAME.equals(keyType)){
			for(String k:row.keySet()){
				headerConfig.put(k, k);
			}
		}else if(MapKeyType.DESCRIPTION.equals(keyType)){
			// Maps each field name to its description, so the rows must be keyed by those
			// descriptions.
			headerConfig = getEngNameChnMap(classOfT, false);// 业务端转换的是中文，字典获取中文对应的列名
		}else{
			// 不支持的类型
			logger.debug("不支持的列名类型");
		}
		return assembleEntityList(classOfT,rows, headerConfig);
	}
	
	/**
	 * pojo 中上传文件最常见的场景 将查询的数据集集合按照一定的规则 装配到一个实体的集合中
	 * @param classOfT
	 * @param rows sqlMapper 查询返回的数据集数据
	 * @param columns 记录泛型字段相关信息
	 * @return
	 */
	public static <T> List<T> assembleEntityList(Class<T> classOfT, List<Map<String,Object>> rows, List<HeaderConfig> columns){
		Map<String,String> headerConfig = new HashMap<String,String>();
		for(HeaderConfig h : columns){
			// Invalid headers are dropped; each valid one maps its column name to its description,
			// which serves as the row key.
			if(!h.isValid()){
				continue;
			}
			headerConfig.put(h.getColumnName(), h.getColumnDescription());
		}
		return assembleEntityList(classOfT,rows, headerConfig);
	}
	
	/**
	 * pojo 中上传文件最常见的场景 将查询的数据集集合按照一定的规则 装配到一个实体的集合中
	 * @param classOfT
	 * @param rows sqlMapper 查询返回的数据集数据
	 * @param headerConfig 记录Key=字段名，Value=字段中文含义
	 * @return
	 */
	public static <T> List<T> assembleEntityList(Class<T> classOfT, List<Map<String,Object>> rows, Map<String,String> headerConfig){
		List<T> entityList = new ArrayList<T>();
		T entity = null;
		// 获取所有的字段 属性开始注入
        Field[] fields = classOfT.getDeclaredFields();
        for(Map<String,Object> row : rows){
	        // 真正导入的表格字段
			try{
                // Needs an accessible no-argument constructor. On failure, a null is appended and
                // the method returns at once, keeping the objects built for earlier rows.
                entity = classOfT.newInstance();
            } catch (Exception e1) {
                logger.warn(String.format("实例化类%s对象时失败了,检查是否有默认构造函数", classOfT.getName()), e1);
                entityList.add(null);
                return entityList;
            }
            String fieldName = null;
            String headerFieldName = null;
        	for(Field f : fields){// 字段开始注入泛型对象实例中
        		try{
	        		if(f.getName().equals("serialVersionUID")){
	        			continue;
	        		}else{
                        fieldName = f.getName();
	        			// 字段名称
	        			headerFieldName = ParameterUtils.camelStyleNameToLowerCaseWithUndderLine(fieldName);
	        			if(headerConfig.containsKey(fieldName)){ 
                            headerFieldName = fieldName;  // 校验表头字段是否存在记录了 字段名称
	        			}else if(headerConfig.containsKey(headerFieldName)){ 
	        				// 校验表头字段是否存在记录了字段对应的数据库列名名称
                            logger.debug("Import for ".concat(classOfT.getName()).concat(" header config use column name as key."));
	        			}else{
                            logger.debug("Field name:".concat(fieldName).concat(" not exist in header config."));
	        				continue;
	        			}
	        			// 通过反射获取泛型数据的类型
                        Method getMethod = null;
                        try {
                            // The getter must be declared on the class itself. Its return type
                            // then selects the setter and the conversion below.
                            getMethod = classOfT.getDeclaredMethod("get"+ParameterUtils.capitalize(fieldName));// 获取字段名称对应的get方法
                        } catch (NoSuchMethodException nme) {
                            logger.debug("属性:名称:"+fieldName+"对应的set方法不存在.");
                            continue;
                        }
                        if(getMethod != null){
                            Class<?> returnType = getMethod.getReturnType();// 获取属性对应的类型
                            Method setMethod = null;
                            try {
                                // The setter's parameter type must exactly equal the getter's
                                // return type; otherwise the field is logged and left unset.
                                setMethod = classOfT.getDeclaredMethod("set"+ParameterUtils.capitalize(fieldName),returnType);
                            } catch (NoSuchMethodException nsme) {
                                logger.debug("Exception:" + nsme.getMessage());
                            }
                            if(setMethod == null){
                                logger.debug("属性:名称:"+fieldName+"对应的set方法不存在.");
                            }else{//通过反射动态调用Bean的对应的注入方法来实现对象装配
                                // Every cell is converted to text first, so each value is parsed
                                // from its string form.
                                String cellValue = String.valueOf(row.get(headerConfig.get(headerFieldName)));
                                if(ParameterUtils.isEmptyOrNull(cellValue)){
                                    logger.debug("属性:名称:"+fieldName+"对应的值为空.");
                                }else if(returnType.equals(Integer.class)){
                                    setMethod.invoke(entity, Integer.valueOf(cellValue));
                                }else if(returnType.equals(Long.class)){
                                    setMethod.invoke(entity, Long.valueOf(cellValue));
                                }else if(returnType.equals(Double.class)){
                                    setMethod.invoke(entity, Double.valueOf(cellValue));
                                }else if(returnType.equals(Float.class)){
                                    setMethod.invoke(entity, Float.valueOf(cellValue));
                                }else if(returnType.equals(Date.class)){
                                    // A ten-character value is parsed with yyyy-MM-dd; anything
                                    // longer needs yyyy-MM-dd HH:mm:ss.
                                    if(cellValue.length() == 10){
                                    	setMethod.invoke(entity, getDateFormatter(true).parse(cellValue));
                                    }else{
                                    	setMethod.invoke(entity, getDateFormatter(false).parse(cellValue));
                                    }
                                }else if(returnType.equals(String.class)){
                                    setMethod.invoke(entity, cellValue);
                                }else if(returnType.equals(Boolean.class)){
                                    // parseBoolean gives true only for true, ignoring case, so any
                                    // other text sets false.
                                    setMethod.invoke(entity, Boolean.parseBoolean(cellValue));
                                }else{
                                    logger.debug("属性:"+fieldName+"对应的数据类型没有处理方法.");
                                }
                            }
                        }
	        		}
        		}catch(Exception e){
                    // A failure while setting one field, such as a NumberFormatException, is
                    // logged at debug level. The field is skipped, and the object is still added.
                    logger.debug("执行装配对象是失败", e);
        		}
            }
        	entityList.add(entity);
        }
        return entityList;
	}

    /**
     * 执行任何服务中自带的方法，将参数传递下去
     * @param serviceFullName
     * @param args
     * @return
     */
	public static String executeService(String serviceFullName, Object[] args){
		if(!ParameterUtils.isEmptyOrNull(serviceFullName)){
			if(!serviceFullName.startsWith(CALTADEX_WEB_PACKAGE)){
				// Names outside the base package are prefixed with it; for example,
				// demo.TaskService.finish becomes com.caltadex.web.demo.TaskService.finish.
				serviceFullName = CALTADEX_WEB_PACKAGE + "." + serviceFullName;
			}
			String[] arrserviceFullName = serviceFullName.split("\\.");
			if(arrserviceFullName.length <1){
				return "任务完成执行器Service定义类不合法";
			}
			// The last dot-separated segment is the method name, and everything before the last
			// dot is the class name, so the example above loads class
			// com.caltadex.web.demo.TaskService and calls finish.
			String methodName = arrserviceFullName[arrserviceFullName.length-1];
			
			String completorServiceImpl = serviceFullName.substring(0, serviceFullName.lastIndexOf("."));	
			try{
				Class<?> clazz = Class.forName(completorServiceImpl);

				Method exportMethod = null;
				for(Method m:clazz.getDeclaredMethods()){
					// The first declared method with that name is taken, so overloads are not told
					// apart, and args must fit that method's parameters.
					if(m.getName().equals(methodName)){
						exportMethod = m;
						break;
					}
				}
				if(exportMethod==null){
					return I18n.message("error.service.method.not.exist", "方法：{0} 不存在.",methodName);
				}
				
				// The target is the bean SmartHelper returns for the class, not a new instance.
				Object service = SmartHelper.getBean(clazz);
				if(service== null){
					return I18n.message("error.service.bean.not.exist", "获取不到ApplicationContext的Bean对象");
				}
				// The method's return value is cast to String. Any failure, including that cast, a
				// reflection error or an exception from the service, is returned as its message
				// instead of being thrown.
				return (String) exportMethod.invoke(service, args);
			}catch(Exception e){
				return e.getMessage();
			}
		}else{
			return I18n.message("error.service.class.empty","Service方法名为空!");
		}
	}
    	
}
