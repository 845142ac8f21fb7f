/*
 * JPA entity for one changed column inside a change event, stored in sys_record_history_detail. It
 * holds the column name, a data type label, the old and new values as text up to 1024 characters,
 * and a changed flag. The link to its parent SysRecordHistory is kept only as the integer
 * recordHistoryId. The object reference to the parent is transient, so setting it does not store
 * the link.
 */
package com.caltadex.web.system.utility.entity;

import com.caltadex.core.annotation.SmartComment;
import com.caltadex.web.core.annotation.SmartFieldAnnotation;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * 数据表修改历史修改记录明细
 */
@Entity
@Table(name = "sys_record_history_detail")
@SmartComment(value = "sys_record_history_detail")
public class SysRecordHistoryDetail {

    /**
     * 序号
     */
    @Id
    @SequenceGenerator(name = "_generated_id", allocationSize = 1, initialValue = 1, sequenceName = "SQ_SYS_RECORD_HISTORY_DETAIL")
    @GeneratedValue(strategy = GenerationType.AUTO, generator = "_generated_id")
    @Column(name = "id", nullable = false, length = 19)
    @SmartFieldAnnotation(description = "序号", checkValueRange = false, minValue = 0L, maxValue = 0L)
    private Integer id;
    /**
     * 列名称
     */
    @Column(name = "column_name", nullable = false, length = 64)
    @SmartFieldAnnotation(description = "列名称", checkValueRange = false, minLength = 0, maxLength = 64)
    private String columnName;
    /**
     * 数据类型
     */
    @Column(name = "data_type", nullable = false, length = 64)
    @SmartFieldAnnotation(description = "数据类型", checkValueRange = false, minLength = 0, maxLength = 64)
    private String dataType;
    /**
     * 变化前值
     */
    @Column(name = "old_value", nullable = false, length = 1024)
    @SmartFieldAnnotation(description = "变化前值", checkValueRange = false, minLength = 0, maxLength = 1024)
    private String oldValue;
    /**
     * 变化后值
     */
    @Column(name = "new_value", nullable = false, length = 1024)
    @SmartFieldAnnotation(description = "变化后值", checkValueRange = false, minLength = 0, maxLength = 1024)
    private String newValue;
    /**
     * 所属变化记录编号
     */
    @Column(name = "record_history_id", nullable = false, length = 64)
    @SmartFieldAnnotation(description = "所属变化记录编号", checkValueRange = false, minLength = 0, maxLength = 64)
    private Integer recordHistoryId;
    /**
     * Transient, so JPA neither saves nor loads it; a detail read from the database has this as
     * null even when recordHistoryId is set.
     */
    @Transient
    private SysRecordHistory sysRecordHistory;

    /**
     * The id is taken from its own sequence, SQ_SYS_RECORD_HISTORY_DETAIL, one value per insert.
     */
    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getId() {
        return id;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public String getColumnName() {
        return columnName;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public String getDataType() {
        return dataType;
    }

    /**
     * The column is not null, so a column that had no value before the change still needs some
     * non-null text here.
     */
    public void setOldValue(String oldValue) {
        this.oldValue = oldValue;
    }

    public String getOldValue() {
        return oldValue;
    }

    public void setNewValue(String newValue) {
        this.newValue = newValue;
    }

    public String getNewValue() {
        return newValue;
    }

    /**
     * The parent's id is generated only when the parent is inserted, so the parent must be saved
     * before this is set; an unsaved parent still has a null id.
     */
    public void setRecordHistoryId(Integer recordHistoryId) {
        this.recordHistoryId = recordHistoryId;
    }

    public Integer getRecordHistoryId() {
        return recordHistoryId;
    }

    public void setSysRecordHistory(SysRecordHistory sysRecordHistory) {
        this.sysRecordHistory = sysRecordHistory;
    }

    public SysRecordHistory getSysRecordHistory() {
        return sysRecordHistory;
    }

    /**
     * 变化标记
     */
    @Column(name = "is_changed", nullable = false)
    @SmartFieldAnnotation(description = "变化标记", checkValueRange = false)
    private Integer isChanged;

    /**
     * The flag is stored as an Integer in a not-null column, so it must be set before the entity
     * is saved.
     */
    public Integer getIsChanged() {
        return isChanged;
    }

    public void setIsChanged(Integer isChanged) {
        this.isChanged = isChanged;
    }
}
