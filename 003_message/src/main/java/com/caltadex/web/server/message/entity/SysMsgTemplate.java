/*
 * Describes one message template row in sys_msg_template: name, app id, creating user and
 * organization, template text, creation time and a send plan number. Its key is a string the
 * caller chooses, with no generator. Getters for the three Integer fields turn null into 0, so an
 * object that has not been filled reads as zero and not as null. toString prints only id, name and
 * userId.
 */
package com.caltadex.web.server.message.entity;

import com.caltadex.core.annotation.SmartComment;
import com.caltadex.web.core.annotation.SmartFieldAnnotation;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "sys_msg_template")
@SmartComment("消息模板定义表")
public class SysMsgTemplate implements Serializable {

    private static final long serialVersionUID = -7390325519205540039L;

    @Id
    @Column(name = "id", length = 64, nullable = false)
    @SmartFieldAnnotation(description = "id", checkValueRange = false, minLength = 0, maxLength = 64)
    private String id;

    @Column(name = "name", length = 64, nullable = false)
    @SmartFieldAnnotation(description = "name", checkValueRange = false, minLength = 0, maxLength = 64)
    private String name;

    @Column(name = "app_id", length = 64, nullable = false)
    @SmartFieldAnnotation(description = "app_id", checkValueRange = false, minLength = 0, maxLength = 64)
    private String appId;

    /**
     * The column rejects null, but getUserId hides a missing value by returning 0. Set it
     * explicitly before saving, or the insert fails even though the getter shows 0.
     */
    @Column(name = "user_id", nullable = false)
    @SmartFieldAnnotation(description = "创建人ID", checkValueRange = false, minLength = 0, maxLength = 64)
    private Integer userId;

    /**
     * This follows the same rule as userId: not null in the table, and read as 0 by getOrgId while
     * unset.
     */
    @Column(name = "org_id", nullable = false)
    @SmartFieldAnnotation(description = "创建人所属组织", checkValueRange = false, minLength = 0, maxLength = 64)
    private Integer orgId;

    /**
     * Template text is limited to 1024 characters, while SysMsgContent.content allows 2048.
     */
    @Column(name = "content", length = 1024, nullable = false)
    @SmartFieldAnnotation(description = "content", checkValueRange = false, minLength = 0, maxLength = 1024)
    private String content;

    /**
     * This is required, with a column length of 19. The date range in the annotation is not
     * checked because checkValueRange is false.
     */
    @Column(name = "create_time", length = 19, nullable = false)
    @SmartFieldAnnotation(description = "create_time", checkValueRange = false, minDate = "1970-01-01 00:00:00", maxDate = "1970-01-01 00:00:00")
    private Date createTime;

    /**
     * This is not null in the table, so it must be set even though its getter is deprecated.
     */
    @Column(name = "send_plan", nullable = false)
    @SmartFieldAnnotation(description = "发送计划", checkValueRange = false, minLength = 0, maxLength = 64)
    private Integer sendPlan;

    /***************************************************************************************
     *
     *   以下是业务访问型的方法
     *
     ****************************************************************************************/

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getCreateTime() {
        return createTime;
    }

    /**
     * A null field gives 0 here, for example on a new object before setUserId is called.
     */
    public Integer getUserId() {
        return userId == null ? 0 : userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public Integer getOrgId() {
        return orgId == null ? 0 : orgId;
    }

    public void setOrgId(Integer orgId) {
        this.orgId = orgId;
    }

    /**
     * Callers get a deprecation warning, but a null field still comes back as 0.
     */
    @Deprecated
    public Integer getSendPlan() {
        return sendPlan == null ? 0 : sendPlan;
    }

    public void setSendPlan(Integer sendPlan) {
        this.sendPlan = sendPlan;
    }

    /**
     * appId, orgId, content, createTime and sendPlan are left out of this text.
     */
    @Override
    public String toString() {
        return "ID:" + this.id + ",name" + this.name + ",userId:" + this.userId;
    }
}
