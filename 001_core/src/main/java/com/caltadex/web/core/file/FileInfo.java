package com.caltadex.web.core.file;

/**
 * 文件服务端返回的文件信息
 */
public class FileInfo {

	private String name;

	private String docType;

	/**
	 * This is boxed, so it is null when not filled. lastUpdateTime is kept as a String and never
	 * parsed into a date.
	 */
	private Long size;

	private String lastUpdateTime;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDocType() {
		return docType;
	}

	public void setDocType(String docType) {
		this.docType = docType;
	}

	public Long getSize() {
		return size;
	}

	public void setSize(Long size) {
		this.size = size;
	}

	public String getLastUpdateTime() {
		return lastUpdateTime;
	}

	public void setLastUpdateTime(String lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}
}
