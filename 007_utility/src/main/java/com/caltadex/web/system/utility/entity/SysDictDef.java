/*
 * JPA entity for a row of sys_dict_def: a dictionary definition with a name, a description and a
 * disabled value. Its items are held in a list that is not persisted; callers set that list, and
 * getDictItemBeanList turns it into DictItemBean objects, which JSON output leaves out.
 */
package com.caltadex.web.system.utility.entity;

import com.caltadex.core.annotation.SmartComment;
import com.caltadex.web.core.annotation.SmartFieldAnnotation;
import com.caltadex.web.core.bean.DictItemBean;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.ArrayList;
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
 * 系统字典定义
 *
 */
@Entity
@Table(name = "sys_dict_def")
@SmartComment("字典定义表")
public class SysDictDef implements Serializable {

	private static final long serialVersionUID = 4211836471082360491L;

	/**
	 * Taken from sequence SQ_SYS_DICT_DEF one value per call, since allocationSize is 1.
	 */
	@Id
    @SequenceGenerator(name = "_generated_id", allocationSize = 1, initialValue = 1, sequenceName = "SQ_SYS_DICT_DEF")
    @GeneratedValue(strategy = GenerationType.AUTO, generator = "_generated_id")
    @Column(name = "id", length = 10, nullable = false)
    @SmartFieldAnnotation(description = "字典序号", checkValueRange = false, minValue = 0, maxValue = 0)
    private Integer id;

    /**
     * Required and at most 64 characters, matching the column definition.
     */
    @Column(name = "name", length = 64, nullable = false)
    @SmartFieldAnnotation(description = "字典名称", checkValueRange = false, minLength = 0, maxLength = 64)
    private String name;

    /**
     * Optional, at most 256 characters.
     */
    @Column(name = "description", length = 256, nullable = true)
    @SmartFieldAnnotation(description = "描述", checkValueRange = false, minLength = 0, maxLength = 256)
    private String description;

    /**
     * Integer column; nothing here sets a default, so it stays null until set.
     */
    @Column(name = "disabled", length = 10)
    @SmartFieldAnnotation(description = "已禁用", checkValueRange = false, minValue = 0, maxValue = 0)
    private Integer disabled;

    /**
     * Transient, so loading the entity leaves this null until setSysDictItemList is called.
     */
    @Transient
    private List<SysDictItem> sysDictItemList;

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getId() {
        return id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDisabled(Integer disabled) {
        this.disabled = disabled;
    }

    public Integer getDisabled() {
        return disabled;
    }

    public void setSysDictItemList(List<SysDictItem> sysDictItemList) {
        this.sysDictItemList = sysDictItemList;
    }

    public List<SysDictItem> getSysDictItemList() {
        return sysDictItemList;
    }

    /**
     * 字典项的传输形式, 供 TranslateUtil 使用
     */
    @JsonIgnore
    public List<DictItemBean> getDictItemBeanList() {
        List<DictItemBean> list = new ArrayList<DictItemBean>();
        // A null item list gives an empty result instead of an exception.
        if (sysDictItemList != null) {
            for (SysDictItem item : sysDictItemList) {
                // Copies the id, value, code and display value of each item, in list order.
                list.add(new DictItemBean(item.getId(), item.getValue(), item.getCode(), item.getDisplayValue()));
            }
        }
        return list;
    }

}
