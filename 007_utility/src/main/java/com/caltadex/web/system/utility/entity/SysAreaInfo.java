/*
 * Persists one region in sys_area_info as a node of a parent-linked tree: pid holds the parent's
 * id, with 0 used when no parent is known, and idList and names hold the ancestor ids and names as
 * strings. children is not stored; callers that build the tree in memory fill it. Besides the
 * usual accessors, setCode and setParent_code accept string codes and parse them into the integer
 * id and pid.
 */
package com.caltadex.web.system.utility.entity;

import com.caltadex.core.annotation.SmartComment;
import com.caltadex.web.core.annotation.SmartFieldAnnotation;

import java.io.Serializable;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * 区域信息
 *
 */
@Entity
@Table(name = "sys_area_info")
@SmartComment("区域信息")
public class SysAreaInfo implements Serializable {

    private static final long serialVersionUID = 3918484705617435422L;

    @Id
    @Column(name = "id", length = 10, nullable = false)
    @SmartFieldAnnotation(description = "区域ID", checkValueRange = false, minValue = 0, maxValue = 0)
    private Integer id;

    @Column(name = "name", length = 128, nullable = false)
    @SmartFieldAnnotation(description = "名称", checkValueRange = false, minLength = 0, maxLength = 128)
    private String name;

    @Column(name = "pid", length = 10, nullable = false)
    @SmartFieldAnnotation(description = "上级区域ID", checkValueRange = false, minValue = 0, maxValue = 0)
    private Integer pid = 0;

    @Column(name = "id_list", length = 128, nullable = false)
    @SmartFieldAnnotation(description = "上级区域ID列表", checkValueRange = false, minLength = 0, maxLength = 128)
    private String idList;

    @Column(name = "names", length = 512, nullable = false)
    @SmartFieldAnnotation(description = "上级区域名称列表", checkValueRange = false, minLength = 0, maxLength = 128)
    private String names;

    @Column(name = "is_leaf", length = 10, nullable = false)
    @SmartFieldAnnotation(description = "是否末级", checkValueRange = false, minLength = 0, maxLength = 128)
    private String isLeaf;

    @Column(name = "disabled", length = 10)
    @SmartFieldAnnotation(description = "已禁用", checkValueRange = false, minValue = 0, maxValue = 0)
    private Integer disabled;

    @Transient
    private List<SysAreaInfo> children;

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

    public void setPid(Integer pid) {
        this.pid = pid;
    }

    /**
     * Returns 0 when pid is null. The field starts at 0, so it is null only after setPid(null).
     */
    public Integer getPid() {
        return pid == null ? 0 : pid;
    }


    /**
     * Parses the code as a decimal integer, so "110000" sets id to 110000. A null or non-numeric
     * code makes parseInt throw; the stack trace is printed and id keeps its previous value.
     */
    public void setCode(String code) {
        try {
            id = Integer.parseInt(code);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses into pid the same way. On failure pid keeps its previous value, except that a null
     * pid is reset to 0, so getPid and the non-nullable column still see a number.
     */
    public void setParent_code(String parentCode) {
        try {
            pid = Integer.parseInt(parentCode);
        } catch (Exception e) {
            e.printStackTrace();
            if (null == pid) {
                pid = 0;
            }
        }
    }

    public String getIdList() {
        return idList;
    }

    public void setIdList(String idList) {
        this.idList = idList;
    }

    public String getNames() {
        return names;
    }

    public void setNames(String names) {
        this.names = names;
    }

    public String getIsLeaf() {
        return isLeaf;
    }

    public void setIsLeaf(String isLeaf) {
        this.isLeaf = isLeaf;
    }

    public Integer getDisabled() {
        return disabled;
    }

    public void setDisabled(Integer disabled) {
        this.disabled = disabled;
    }

    public List<SysAreaInfo> getChildren() {
        return children;
    }

    public void setChildren(List<SysAreaInfo> children) {
        this.children = children;
    }
}
