/*
 * Maps one row of sys_msg_history, a record of a message addressed to one recipient. Each record
 * points at its text through contentId, a reference to sys_msg_content.id, and carries a send
 * status, a message type, the creation and send times and a failure reason. The matching
 * SysMsgContent object can be attached in memory through a transient field that is never
 * persisted. Status and type are stored as plain integers, and the nested enums name the values.
 */
package com.caltadex.web.server.message.entity;

import com.caltadex.core.annotation.SmartComment;
import com.caltadex.web.core.annotation.SmartFieldAnnotation;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * 消息发送历史记录(SysMsgHistory)
 */
@Entity
@Table(name = "sys_msg_history")
@SmartComment(value = "消息发送历史记录")
public class SysMsgHistory implements Serializable {

	private static final long serialVersionUID = 6921016738952839074L;

	/**
	 * Ids come from the SQ_SYS_MSG_HISTORY sequence, starting at 1 and drawing one value per
	 * insert because allocationSize is 1.
	 */
	@Id
	@SequenceGenerator(name = "_generated_id", allocationSize = 1, initialValue = 1, sequenceName = "SQ_SYS_MSG_HISTORY")
	@GeneratedValue(strategy = GenerationType.AUTO, generator = "_generated_id")
	@Column(name = "id", length = 19, nullable = false)
	@SmartFieldAnnotation(description = "消息记录编号", checkValueRange = false, minValue = 0, maxValue = 0)
	private Integer id;

	/**
	 * Required and limited to 255 characters; per its description it holds a phone number, email
	 * address or app account, so one column serves every channel.
	 */
	@Column(name = "recv_address", length = 255, nullable = false)
	@SmartFieldAnnotation(description = "接受地址(手机号、邮箱、APP账号）", checkValueRange = false, minLength = 0, maxLength = 255)
	private String recvAddress;

	/**
	 * Required; the annotation declares it a reference to sys_msg_content.id, which is the only
	 * stored link to the message text.
	 */
	@Column(name = "content_id", length = 10, nullable = false)
	@SmartFieldAnnotation(description = "内容编号", checkValueRange = false, minValue = 0, maxValue = 0, referenceTable = "sys_msg_content", referenceColumn = "id", referenceDisplayColumn = "id")
	private Integer contentId;

	/**
	 * Not persisted, so an entity read from the database has this null until a caller sets it; it
	 * is not filled from contentId here.
	 */
	@Transient
	private SysMsgContent sysMsgContent;

	/**
	 * Codes 0 and 1 follow the MsgStatus constant order, WAIT_SEND then SEND_OK.
	 */
	@Column(name = "status", length = 10, nullable = false)
	@SmartFieldAnnotation(description = "状态标识(0-未发送，1-发送成功)", checkValueRange = false, minValue = 0, maxValue = 0)
	private Integer status;

	@Column(name = "create_time", length = 19, nullable = false)
	@SmartFieldAnnotation(description = "创建时间", checkValueRange = false, minDate = "1970-01-01 00:00:00", maxDate = "1970-01-01 00:00:00")
	private java.util.Date createTime;

	/**
	 * Nullable, unlike createTime, so a record can exist before any send time is known.
	 */
	@Column(name = "sender_time", length = 19)
	@SmartFieldAnnotation(description = "发送时间", checkValueRange = false, minDate = "1970-01-01 00:00:00", maxDate = "1970-01-01 00:00:00")
	private java.util.Date senderTime;
    
	@Column(name = "msg_type")
    @SmartFieldAnnotation(description = "消息类型(1-短信，2-邮件)", checkValueRange = false, minValue = 0, maxValue = 0)
    private Integer msgType;
	
	/**
	 * Optional text of at most 255 characters.
	 */
	@Column(name = "reason", length = 255,nullable = true)
    @SmartFieldAnnotation(description = "失败原因", checkValueRange = false, minLength = 0, maxLength = 255)
    private String reason;
	
	
	/**
	 * Four constants with ordinals 0 to 3; the last two are variants of the first two.
	 */
	public static enum MsgType
	{
		GSM_MSG,
		EMAIL_MSG,
		GSM_MSG_IMD,
		EMAIL_MSG_IMD,
	}
	
	public static enum MsgStatus
	{
		WAIT_SEND,
		SEND_OK,
	}
	
	/**
	 * JPA needs this no-argument constructor to instantiate rows it loads.
	 */
	public SysMsgHistory() {
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getId() {
		return this.id;
	}

	public void setRecvAddress(String recvAddress) {
		this.recvAddress = recvAddress;
	}

	public String getRecvAddress() {
		return this.recvAddress;
	}

	public void setContentId(Integer contentId) {
		this.contentId = contentId;
	}

	public Integer getContentId() {
		return this.contentId;
	}

    public void setSysMsgContent(SysMsgContent sysMsgContent) {
        this.sysMsgContent = sysMsgContent;
    }

    public SysMsgContent getSysMsgContent() {
        return sysMsgContent;
    }

	public void setStatus(Integer status) {
		this.status = status;
	}

	public Integer getStatus() {
		return this.status;
	}

	public void setCreateTime(java.util.Date createTime) {
		this.createTime = createTime;
	}

	public java.util.Date getCreateTime() {
		return this.createTime;
	}

	public void setSenderTime(java.util.Date senderTime) {
		this.senderTime = senderTime;
	}

	public java.util.Date getSenderTime() {
		return this.senderTime;
	}

    public Integer getMsgType() {
        return msgType;
    }

    public void setMsgType(Integer msgType) {
        this.msgType = msgType;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
	
}
