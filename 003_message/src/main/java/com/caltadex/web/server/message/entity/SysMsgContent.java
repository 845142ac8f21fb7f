/*
 * Stores one record of message content in table sys_msg_content: the message text, a JSON text of
 * variables, an optional planned send time and the id of the template it came from. JPA maps every
 * field except recvAddress to a column, and recvAddress lives only in memory. loadVars turns the
 * stored JSON back into a map on each call, so set varsJson before reading the variables.
 */
package com.caltadex.web.server.message.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.caltadex.core.annotation.SmartComment;
import com.caltadex.web.core.annotation.SmartFieldAnnotation;
import com.caltadex.web.core.util.JsonUtil;

import java.io.Serializable;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * 消息发送历史记录表
 */
@Entity
@Table(name = "sys_msg_content")
@SmartComment("消息发送历史记录表")
@JsonIgnoreProperties(ignoreUnknown = true)
public class SysMsgContent implements Serializable {

    private static final long serialVersionUID = 1542074407958918977L;

    /**
     * Leave id null on new rows so the provider assigns it. With allocationSize 1 each insert
     * takes the next value of SQ_SYS_MSG_CONTENT, starting at 1, and no block of ids is held in
     * memory.
     */
    @Id
    @Column(name = "id", length = 10, nullable = false)
    @SmartFieldAnnotation(description = "内容编号", checkValueRange = false, minValue = 0, maxValue = 0)
    @SequenceGenerator(name = "_generated_id", allocationSize = 1, initialValue = 1, sequenceName = "SQ_SYS_MSG_CONTENT")
    @GeneratedValue(strategy = GenerationType.AUTO, generator = "_generated_id")
    private Integer id;

    /**
     * The column rejects null and holds at most 2048 characters. The annotation repeats the 2048
     * limit, so change both together.
     */
    @Column(name = "content", length = 2048, nullable = false)
    @SmartFieldAnnotation(description = "内容文本", checkValueRange = false, minLength = 0, maxLength = 2048)
    private String content;

    /**
     * The description says failure reason, but the field and column hold a JSON text of variables;
     * loadVars parses it, so keep it valid JSON within 4096 characters.
     */
    @Column(name = "vars_json", length = 4096, nullable = true)
    @SmartFieldAnnotation(description = "失败原因", checkValueRange = false, minLength = 0, maxLength = 4096)
    private String varsJson;

    /**
     * The value is kept as a Long and not as a date, and the column accepts null.
     */
    @Column(name = "send_plan_time")
    @SmartFieldAnnotation(description = "计划发送时间", checkValueRange = false, minValue = 0, maxValue = 0)
    private Long sendPlanTime;

    /**
     * This is required and at most 64 characters, the same type and width as SysMsgTemplate.id.
     */
    @Column(name = "template_id", length = 64, nullable = false)
    @SmartFieldAnnotation(description = "来源模板编号", checkValueRange = false, minValue = 0, maxValue = 0)
    private String templateId;

    /**
     * recvAddress is never written to or read from the table. It is null on every loaded row until
     * a caller sets it.
     */
    @Transient
    private String recvAddress;


    /***************************************************************************************
     *
     *   以下是业务访问型的方法
     *
     ****************************************************************************************/


    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getId() {
        return id;
    }



    public String getVarsJson() {
        return varsJson;
    }

    public void setVarsJson(String varsJson) {
        this.varsJson = varsJson;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public Long getSendPlanTime() {
        return sendPlanTime;
    }

    public void setSendPlanTime(Long sendPlanTime) {
        this.sendPlanTime = sendPlanTime;
    }


    public String getRecvAddress() {
        return recvAddress;
    }

    public void setRecvAddress(String recvAddress) {
        this.recvAddress = recvAddress;
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    /**
     * The JSON is parsed again on each call. Changing the returned map does not change varsJson,
     * so to store changes, write them back with setVarsJson.
     */
    public Map<String, Object> loadVars() {
        Map<String,Object> vars = JsonUtil.getMapByJson(varsJson);
        return vars;
    }

}
