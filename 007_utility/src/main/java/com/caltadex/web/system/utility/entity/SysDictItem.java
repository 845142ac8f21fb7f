/*
 * Persists one entry of a dictionary in sys_dict_item: an integer value, an optional code, the
 * text shown for it, a description and a disabled flag, linked to its dictionary through dictId.
 * The id is drawn from the sequence SQ_SYS_DICT_ITEM and assigned by the persistence provider when
 * the row is first saved. The related SysDictDef object is held only in memory, and the class
 * holds no logic beyond getters and setters.
 */
package com.caltadex.web.system.utility.entity;

import com.caltadex.core.annotation.SmartComment;
import com.caltadex.web.core.annotation.SmartFieldAnnotation;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * 系统字典项定义
 *
 */
@Entity
@Table(name = "sys_dict_item")
@SmartComment("字典项定义表")
public class SysDictItem implements Serializable {

	private static final long serialVersionUID = -2423526477299720288L;

	/**
	 * allocationSize = 1 makes the provider fetch one sequence value for each new row, so ids
	 * follow the sequence one step at a time, starting at initialValue 1 if the sequence is
	 * created from this mapping.
	 */
	@Id
    @SequenceGenerator(name = "_generated_id", allocationSize = 1, initialValue = 1, sequenceName = "SQ_SYS_DICT_ITEM")
    @GeneratedValue(strategy = GenerationType.AUTO, generator = "_generated_id")
    @Column(name = "id", length = 10, nullable = false)
    @SmartFieldAnnotation(description = "字典值序号", checkValueRange = false, minValue = 0, maxValue = 0)
    private Integer id;

    /**
     * dictId is a plain column, not a JPA relation. The annotation names sys_dict_def.id as the
     * referenced column, but nothing here loads that row.
     */
    @Column(name = "dict_id", length = 10)
    @SmartFieldAnnotation(description = "所属字典", checkValueRange = false, minValue = 0, maxValue = 0, referenceTable = "sys_dict_def", referenceColumn = "id", referenceDisplayColumn = "id")
    private Integer dictId;

    @Transient
    private SysDictDef sysDictDef;

    @Column(name = "value", length = 10)
    @SmartFieldAnnotation(description = "实际值", checkValueRange = false, minValue = 0, maxValue = 0)
    private Integer value;

    @Column(name = "code", length = 64, nullable = true)
    @SmartFieldAnnotation(description = "字典编码", checkValueRange = false, minLength = 0, maxLength = 64)
    private String code;   // 字典编码

    @Column(name = "display_value", length = 128, nullable = true)
    @SmartFieldAnnotation(description = "显示值", checkValueRange = false, minLength = 0, maxLength = 128)
    private String displayValue;

    /**
     * disabled has no default and sits on a nullable column, so code that reads it must allow for
     * null.
     */
    @Column(name = "disabled", length = 10)
    @SmartFieldAnnotation(description = "已禁用", checkValueRange = false, minValue = 0, maxValue = 0)
    private Integer disabled;

    @Column(name = "description", length = 256, nullable = true)
    @SmartFieldAnnotation(description = "描述", checkValueRange = false, minLength = 0, maxLength = 256)
    private String description;

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getId() {
        return id;
    }

    public void setDictId(Integer dictId) {
        this.dictId = dictId;
    }

    public Integer getDictId() {
        return dictId;
    }

    public void setSysDictDef(SysDictDef sysDictDef) {
        this.sysDictDef = sysDictDef;
    }

    public SysDictDef getSysDictDef() {
        return sysDictDef;
    }

    public void setValue(Integer value) {
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public void setDisplayValue(String displayValue) {
        this.displayValue = displayValue;
    }

    public String getDisplayValue() {
        return displayValue;
    }

    public void setDisabled(Integer disabled) {
        this.disabled = disabled;
    }

    public Integer getDisabled() {
        return disabled;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

}
