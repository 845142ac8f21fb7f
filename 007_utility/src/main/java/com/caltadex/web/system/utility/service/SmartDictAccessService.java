/*
 * Implements IDictAccessService from two sources. Dictionary definitions come from
 * DictionaryManagerService, which is fetched from SmartHelper on each call. Column references come
 * from the JPA metamodel of the EntityManagerFactory, found the same way. Neither method keeps any
 * state between calls.
 */
package com.caltadex.web.system.utility.service;

import com.caltadex.core.smart.SmartHelper;
import com.caltadex.web.core.bean.DictDefineBean;
import com.caltadex.web.core.database.ColumnRefInfo;
import com.caltadex.web.core.service.IDictAccessService;
import com.caltadex.web.core.util.AnnotationAccessUtil;
import com.caltadex.web.core.util.ParameterUtils;
import com.caltadex.web.system.utility.entity.SysDictDef;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManagerFactory;
import javax.persistence.Table;
import javax.persistence.metamodel.EntityType;

/**
 * 指定字典查询服务标准实现
 */
public class SmartDictAccessService implements IDictAccessService {

    /**
     * 获取字典定义
     *
     * @param dictNames 字典名称
     * @return 字典定义
     */
    @Override
    public List<DictDefineBean> getDictDefinitions(final String[] dictNames) {
        DictionaryManagerService service = (DictionaryManagerService) SmartHelper.getBean(DictionaryManagerService.class);
        List<DictDefineBean> items = new ArrayList<DictDefineBean>();
        // Arrays.asList wraps the caller's array, so a null dictNames throws a
        // NullPointerException here.
        List<SysDictDef> dictDefList = service.getItems(Arrays.asList(dictNames));
        for (SysDictDef dictDef : dictDefList) {
            // Adds one bean per definition returned, in the order the service returns them, using
            // the definition's name and its item list.
            items.add(new DictDefineBean(dictDef.getName(), dictDef.getDictItemBeanList()));
        }
        return items;
    }

    /**
     * 获取关联的字段数据：按表名找到实体类，由字段注解的字典名(enumName)或参照表(referenceTable)得到
     *
     * @param tableName   表名称
     * @param columnNames 字段名称
     * @return 字段关联信息，没有关联的字段不在其中
     */
    @Override
    public List<ColumnRefInfo> getColumnRefList(final String tableName, final String[] columnNames) {
        List<ColumnRefInfo> refList = new ArrayList<ColumnRefInfo>();
        EntityManagerFactory emf = SmartHelper.getBean(EntityManagerFactory.class);
        // Every mapped entity is scanned and the loop does not stop at the first match, so two
        // entity classes mapped to the same table both add references.
        for (EntityType<?> entity : emf.getMetamodel().getEntities()) {
            Class<?> clazz = entity.getJavaType();
            // The table name is matched ignoring case, so "SYS_SETTING" and "sys_setting" find the
            // same class; a null tableName throws a NullPointerException.
            if (!clazz.isAnnotationPresent(Table.class) || !tableName.equalsIgnoreCase(AnnotationAccessUtil.getTableNameByClass(clazz))) {
                continue;
            }
            Map<String, String> dictMap = AnnotationAccessUtil.getFieldNameDictCodeMap(clazz);
            Map<String, ColumnRefInfo> refMap = AnnotationAccessUtil.getFieldNameRefInfoMap(clazz);
            for (String column : columnNames) {
                // Each column is trimmed and turned into the field-name form used as the key in
                // both annotation maps.
                String field = ParameterUtils.underLineStringToCamelViriableName(column.trim());
                // A dictionary name wins over a reference table when a field has both. A column
                // found in neither map gives null and is left out of the result.
                ColumnRefInfo ref = dictMap.containsKey(field) ? new ColumnRefInfo(dictMap.get(field)) : refMap.get(field);
                if (ref != null) {
                    // The result carries the trimmed column name as the caller gave it, not the
                    // field name, so a column listed twice appears twice.
                    ref.setColumnName(column.trim());
                    refList.add(ref);
                }
            }
        }
        return refList;
    }
}
