package com.caltadex.web.core.file;

/**
 * 单个文件的上传结果
 */
public class UploadResultBean {

	private String originalFileName;

	/**
	 * Status and message are free text with no fixed set of values here. fileId and errorMessage
	 * stay null unless set.
	 */
	private String uploadStatus;

	private String errorMessage;

	private String fileId;

	public String getOriginalFileName() {
		return originalFileName;
	}

	public void setOriginalFileName(String originalFileName) {
		this.originalFileName = originalFileName;
	}

	public String getUploadStatus() {
		return uploadStatus;
	}

	public void setUploadStatus(String uploadStatus) {
		this.uploadStatus = uploadStatus;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}
}
