package com.caltadex.web.core.file;

import java.io.ByteArrayOutputStream;

/**
 * 下载得到的文件内容及文件名
 */
public class FileResult {

	/**
	 * The content is held in memory; the getter returns this same stream, not a copy.
	 */
	private ByteArrayOutputStream outputStream;

	private String fileName;

	public FileResult(ByteArrayOutputStream outputStream, String fileName) {
		this.outputStream = outputStream;
		this.fileName = fileName;
	}

	public ByteArrayOutputStream getOutputStream() {
		return outputStream;
	}

	public String getFileName() {
		return fileName;
	}
}
