/*
 * JPA entity for the sys_file_info table, with one row per file stored on disk. A row holds the
 * file's display name, extension, size, last modified time and absolute server path, and exposes
 * them through plain getters and setters.
 */
package com.caltadex.web.server.file.entity;

import com.caltadex.core.annotation.SmartComment;
import com.caltadex.web.core.annotation.SmartFieldAnnotation;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "sys_file_info")
@SmartComment("系统文件存储记录表")
public class SysFileInfo implements Serializable {
    private static final long serialVersionUID = -7139095711125631141L;
    /**
     * Up to 36 characters; the upload service fills it with ParameterUtils.getUUID() when it
     * creates a new record.
     */
    @Id
    @Column(name = "id", length = 36, nullable = false)
	@SmartFieldAnnotation(description = "id", checkValueRange=false,minLength=0,maxLength=36)
	private String id;
	
	@Column(name = "name", length = 255, nullable = false)
	@SmartFieldAnnotation(description = "name", checkValueRange=false,minLength=0,maxLength=255)
	private String name;
	
	/**
	 * The text after the last dot of the uploaded name, up to 16 characters; the control compares
	 * it against the Office extensions to decide whether to convert.
	 */
	@Column(name = "doc_type", length = 16, nullable = false)
	@SmartFieldAnnotation(description = "doc_type", checkValueRange=false,minLength=0,maxLength=16)
	private String docType;
	
	/**
	 * Set from MultipartFile.getSize() and refreshed on every re-upload to the same path.
	 */
	@Column(name = "byte_size", length = 10, nullable = false)
	@SmartFieldAnnotation(description = "byte_size", checkValueRange=false,minValue=0,maxValue=0)
	private Long byteSize;
	
	/**
	 * Taken from the written file's lastModified time on disk, not from the request, and refreshed
	 * on each save.
	 */
	@Column(name = "last_update_time", length = 19, nullable = false)
	@SmartFieldAnnotation(description = "last_update_time", checkValueRange=false,minDate="1970-01-01 00:00:00",maxDate="1970-01-01 00:00:00")
	private Date lastUpdateTime;
	
	/**
	 * The absolute path on the server, at most 255 characters. It is also the lookup key used to
	 * find and update an existing record on re-upload.
	 */
	@Column(name = "uri", length = 255, nullable = false)
	@SmartFieldAnnotation(description = "uri", checkValueRange=false,minLength=0,maxLength=255)
	private String uri;
	
	public void setId(String id) {
		this.id = id;
	}
	
	public String getId() {
		return this.id;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getName() {
		return this.name;
	}
	
	public void setDocType(String docType) {
		this.docType = docType;
	}
	
	public String getDocType() {
		return this.docType;
	}
	
	public void setByteSize(Long byteSize) {
		this.byteSize = byteSize;
	}
	
	public Long getByteSize() {
		return this.byteSize;
	}
	
	public void setLastUpdateTime(Date lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}
	
	public Date getLastUpdateTime() {
		return this.lastUpdateTime;
	}
	
	public void setUri(String uri) {
		this.uri = uri;
	}
	
	public String getUri() {
		return this.uri;
	}
	
}
