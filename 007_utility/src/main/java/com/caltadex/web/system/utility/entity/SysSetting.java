/*
 * JPA entity for one system setting row in sys_setting, keyed by a string id that the caller
 * assigns. There is no generated value. Each setting carries its value, a display description, a
 * group name and an order number for listing, a data type code, optional option data as JSON text,
 * and an allowEdit code. The getter for allowEdit supplies a default when the field is unset.
 */
package com.caltadex.web.system.utility.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.caltadex.core.annotation.SmartComment;
import com.caltadex.web.core.annotation.SmartFieldAnnotation;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 系统配置页面
 */
@Entity
@Table(name = "sys_setting")
@SmartComment(value = "系统配置页面")
@JsonIgnoreProperties
public class SysSetting implements Serializable {

    /**
     * Fixed so that serialized settings stay compatible when the class changes.
     */
    private static final long serialVersionUID = -7863303709734984927L;

    /**
     * KEY
     */
    @Id
    @Column(name = "id", unique = true, nullable = false, length = 64)
    @SmartFieldAnnotation(description = "KEY", checkValueRange = true, minLength = 6, maxLength = 128)
    private String id;
    /**
     * 值
     */
    @Column(name = "value", length = 255)
    @SmartFieldAnnotation(description = "值", checkValueRange = false, minLength = 0, maxLength = 255)
    private String value;
    /**
     * 名称
     */
    @Column(name = "description", nullable = false, length = 128)
    @SmartFieldAnnotation(description = "名称", checkValueRange = false, minLength = 0, maxLength = 255)
    private String description;
    /**
     * 序号
     */
    @Column(name = "order_no", nullable = false, length = 10)
    @SmartFieldAnnotation(description = "序号", checkValueRange = false, minValue = 0L, maxValue = 0L)
    private Integer orderNo;
    /**
     * 分组
     */
    @Column(name = "group_name", nullable = false, length = 32)
    @SmartFieldAnnotation(description = "分组", checkValueRange = false, minLength = 0, maxLength = 255)
    private String groupName;
    /**
     * 数据类型
     */
    @Column(name = "data_type", nullable = false, length = 10)
    @SmartFieldAnnotation(description = "数据类型", checkValueRange = false, minValue = 0L, maxValue = 0L)
    private Integer dataType;
    /**
     * 选项配置
     */
    @Column(name = "json_data", length = 510)
    @SmartFieldAnnotation(description = "选项配置", checkValueRange = false, minLength = 0, maxLength = 255)
    private String jsonData;
    /**
     * 生效方式
     */
    @Column(name = "allow_edit", nullable = false, length = 10)
    @SmartFieldAnnotation(description = "生效方式", checkValueRange = false, minValue = 0L, maxValue = 0L)
    private Integer allowEdit;

    public String getId() {
        return id;
    }

    /**
     * No generator is declared for the key, so the id must be set before the entity is saved, and
     * saving a second object with the same id targets the same row.
     */
    public void setId(String id) {
        this.id = id;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setDataType(Integer dataType) {
        this.dataType = dataType;
    }

    public Integer getDataType() {
        return dataType;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getJsonData() {
        return jsonData;
    }

    /**
     * Holds option data as JSON text; the entity itself does not parse or check it.
     */
    public void setJsonData(String jsonData) {
        this.jsonData = jsonData;
    }

    public Integer getOrderNo() {
        return orderNo;
    }

    /**
     * The parameter name differs from the field name, but the value is stored in orderNo.
     */
    public void setOrderNo(Integer order) {
        this.orderNo = order;
    }

    public Integer getAllowEdit() {
        // The getter reports 1 when the field is null, so an unset setting reads as 1 and an
        // explicit 0 reads as 0. The default only reaches callers of this getter. JPA reads and
        // writes the field directly because the mappings are on fields, so the stored value stays
        // null.
        return this.allowEdit == null ? 1 : this.allowEdit;
    }

    public void setAllowEdit(Integer allowEdit) {
        this.allowEdit = allowEdit;
    }
}
