/*
 * JPA entity for one change event in sys_record_history, holding the table name, the record's id
 * as a string, when it happened, who made it and a version number. The before and after objects
 * and the list of per-column differences are transient, so they travel with the entity in memory
 * but are never written to this table. The per-column rows are separate SysRecordHistoryDetail
 * entities, which point back to this row through its generated id.
 */
package com.caltadex.web.system.utility.entity;

import com.caltadex.core.annotation.SmartComment;
import com.caltadex.web.core.annotation.SmartFieldAnnotation;

import java.util.Date;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * 数据表修改历史修改记录
 */
@Entity
@Table(name = "sys_record_history")
@SmartComment(value = "数据表修改历史修改记录")
public class SysRecordHistory {

    /**
     * 序号
     */
    @Id
    @SequenceGenerator(name = "_generated_id", allocationSize = 1, initialValue = 1, sequenceName = "SQ_SYS_RECORD_HISTORY")
    @GeneratedValue(strategy = GenerationType.AUTO, generator = "_generated_id")
    @Column(name = "id", nullable = false, length = 64)
    @SmartFieldAnnotation(description = "序号", checkValueRange = false, minLength = 0, maxLength = 64)
    private Integer id;
    /**
     * 表名称
     */
    @Column(name = "table_name", nullable = false, length = 64)
    @SmartFieldAnnotation(description = "表名称", checkValueRange = false, minLength = 0, maxLength = 64)
    private String tableName;
    /**
     * 记录ID序列化值
     */
    @Column(name = "record_id", nullable = false, length = 128)
    @SmartFieldAnnotation(description = "记录ID序列化值", checkValueRange = false, minLength = 0, maxLength = 128)
    private String recordId;
    /**
     * 发生时间
     */
    @Column(name = "occur_time", nullable = false, length = 19)
    @SmartFieldAnnotation(description = "发生时间", checkValueRange = false, minDate = "1970-01-01 00:00:00", maxDate = "1970-01-01 00:00:00")
    private Date occurTime;
    /**
     * PERSON_NAME
     */
    @Column(name = "person_name", nullable = false, length = 64)
    @SmartFieldAnnotation(description = "person_name", checkValueRange = false, minLength = 0, maxLength = 64)
    private String personName;
    /**
     * 记录版本
     */
    @Column(name="ver", nullable = false)
    @SmartFieldAnnotation(description = "记录版本", checkValueRange = false)
    private Integer ver = 0;
    /**
     * 修改前对象数据
     */
    @Transient
    private Object oldRecord;
    /**
     * The object after the change; like oldRecord it is transient and lives only in memory.
     */
    @Transient
    private Object newRecord;
    /**
     * 修改前、修改后差异属性列表
     */
    @Transient
    private List<SysRecordHistoryDetail> propertyChangedList;

    /**
     * JPA needs a no-argument constructor to build instances when loading rows; ver keeps its
     * default of 0 here.
     */
    public SysRecordHistory() {
        super();
    }

    /**
     * Builds a history entry from a before/after pair. The id is generated on save; occurTime and
     * personName stay null here, yet their columns are declared not null, so they must be set
     * before this entity is persisted.
     */
    public SysRecordHistory(String tableName, String recordId, Object oldRecord, Object newRecord, Integer version) {
        this.tableName = tableName;
        this.recordId = recordId;
        this.oldRecord = oldRecord;
        this.newRecord = newRecord;
        // The caller's value replaces the field's default of 0, so passing null leaves ver null
        // even though its column is declared not null.
        this.ver = version;
    }

    /**
     * The id normally comes from the SQ_SYS_RECORD_HISTORY sequence on insert, which steps by one
     * per row because allocationSize is 1.
     */
    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getId() {
        return id;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getTableName() {
        return tableName;
    }

    /**
     * The id is kept as a string up to 128 characters, so records with numeric or composite keys
     * can all be logged in the same column.
     */
    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public String getRecordId() {
        return recordId;
    }

    public void setOccurTime(Date occurTime) {
        this.occurTime = occurTime;
    }

    public Date getOccurTime() {
        return occurTime;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public String getPersonName() {
        return personName;
    }

    public Object getOldRecord() {
        return oldRecord;
    }

    public void setOldRecord(Object oldRecord) {
        this.oldRecord = oldRecord;
    }

    public Object getNewRecord() {
        return newRecord;
    }

    public void setNewRecord(Object newRecord) {
        this.newRecord = newRecord;
    }

    /**
     * Transient: the detail rows here are not cascaded or saved with this entity, and after a load
     * from the database the list is null until something fills it.
     */
    public List<SysRecordHistoryDetail> getPropertyChangedList() {
        return propertyChangedList;
    }

    public void setPropertyChangedList(List<SysRecordHistoryDetail> propertyChangedList) {
        this.propertyChangedList = propertyChangedList;
    }

    public Integer getVer() {
        return ver;
    }

    /**
     * Stored in the not-null ver column, so it must not be null when the entity is saved.
     */
    public void setVer(Integer ver) {
        this.ver = ver;
    }
}
