package com.caltadex.web.core.logger;

/**
 * 一个日志分类: kind 0 为 ISmartLogger 实现类, 1 为 log4j Logger
 */
public class LoggerInst {

	private String name;

	private Integer kind;

	private String className;

	/**
	 * kind is not checked here; values other than 0 and 1 are stored as given.
	 */
	public LoggerInst(String name, Integer kind, String className) {
		this.name = name;
		this.kind = kind;
		this.className = className;
	}

	public String getName() {
		return name;
	}

	public Integer getKind() {
		return kind;
	}

	public String getClassName() {
		return className;
	}
}
