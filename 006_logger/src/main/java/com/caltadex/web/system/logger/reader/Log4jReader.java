/*
 * Finds the files that log4j file appenders write for a logger and returns the lines whose leading
 * timestamp falls in a range. files walks a logger and, while additivity is on, its ancestors,
 * gathering appender file paths in order without duplicates. logFiles applies this to the root and
 * every current logger, and readLog applies it to one named logger. No state is kept between
 * calls.
 */
package com.caltadex.web.system.logger.reader;

import com.caltadex.web.core.logger.ILogReader;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Appender;
import org.apache.log4j.Category;
import org.apache.log4j.FileAppender;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * log4j 日志文件读取(system.logger.reader 的默认类, LoggerUtil.readLog 按名称加载):
 * 读出 logger 的文件 appender(含向上继承的)所写文件中, 行首时间 yyyy-MM-dd HH:mm:ss 在起止时间(毫秒, null 为不限)之间的行,
 * 无时间的行(如异常堆栈)随其上一行
 */
public class Log4jReader implements ILogReader {

	/**
	 * The logger's own appenders come first, then each parent's; a logger with additivity off
	 * contributes only its own. Example: a logger writing x.log under a root writing app.log gives
	 * [x.log, app.log].
	 */
	private static Set<String> files(Category logger) {
		Set<String> files = new LinkedHashSet<String>();
		for (Category c = logger; c != null; c = c.getAdditivity() ? c.getParent() : null) {
			for (Enumeration<?> e = c.getAllAppenders(); e.hasMoreElements();) {
				Appender a = (Appender) e.nextElement();
				if (a instanceof FileAppender && ((FileAppender) a).getFile() != null) {
					files.add(((FileAppender) a).getFile());
				}
			}
		}
		return files;
	}

	@Override
	public List<String> logFiles() {
		Set<String> files = files(Logger.getRootLogger());
		for (Enumeration<?> e = LogManager.getCurrentLoggers(); e.hasMoreElements();) {
			files.addAll(files((Logger) e.nextElement()));
		}
		return new ArrayList<String>(files);
	}

	@Override
	public List<String> readLog(String loggerName, Long startTime, Long endTime) {
		// exists answers null for a name never created, so an unknown name gives an empty list
		// rather than a new logger.
		Logger logger = LogManager.exists(loggerName);
		if (logger == null) {
			return Collections.emptyList();
		}
		List<String> lines = new ArrayList<String>();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		for (String file : files(logger)) {
			if (!new File(file).isFile()) {
				continue;
			}
			// Reset for each file, so lines before a file's first timestamp are dropped. An
			// undated line, such as a stack trace, follows the decision of the last dated line
			// above it.
			boolean keep = false;
			try {
				for (String line : Files.readAllLines(new File(file).toPath(), StandardCharsets.UTF_8)) {
					Date time = format.parse(line, new ParsePosition(0));
					if (time != null) {
						keep = (startTime == null || time.getTime() >= startTime) && (endTime == null || time.getTime() <= endTime);
					}
					if (keep) {
						lines.add(line);
					}
				}
			} catch (Exception e) {
				Logger.getLogger(Log4jReader.class).warn("读取日志文件失败:" + file, e);
			}
		}
		return lines;
	}
}
