/*
 * Converts a supported document to HTML through an OpenOffice service on a socket port and writes
 * it under the application base location. The suffix, the source name and the source's existence
 * are checked first, and an existing target is kept when overwriting is switched off. The port is
 * then probed, and the configured command is run if nothing answered. Connecting is retried while
 * a freshly launched service starts up, and the conversion uses formats from the jodconverter
 * registry.
 */
package com.caltadex.web.system.utility.service.impl;

import com.artofsolving.jodconverter.DefaultDocumentFormatRegistry;
import com.artofsolving.jodconverter.DocumentConverter;
import com.artofsolving.jodconverter.DocumentFormat;
import com.artofsolving.jodconverter.openoffice.connection.OpenOfficeConnection;
import com.artofsolving.jodconverter.openoffice.connection.SocketOpenOfficeConnection;
import com.artofsolving.jodconverter.openoffice.converter.OpenOfficeDocumentConverter;
import com.caltadex.core.i18n.I18n;
import com.caltadex.web.core.Constants;
import com.caltadex.web.core.util.ParameterUtils;
import com.caltadex.web.system.utility.service.FilePreviewService;

import java.io.File;
import java.net.ConnectException;
import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class FilePreviewServiceImpl implements FilePreviewService {
	private Logger logger = Logger.getLogger(getClass());
	/**
	 * 将文件转换为html，输出到应用基础目录，并返回成功信息
	 * 
	 * @param fileLocation
	 *            文件地址
	 * @return 成功时返回成功标识，出错或者异常时返回对应的错误信息
	 */
	public String convertToHtml(String fileLocation, String outputLocation, String suffix) {

		// 支持的文件后缀
		final List<String> fileSuffix = Arrays.asList(Constants.getString("system.file.preview.supports").split(","));
		// 如果不在支持之列
		if (!fileSuffix.contains(suffix))
			return I18n.message("error.file.preview.support");

		// The suffix check runs first, so an unsupported suffix is reported even when the name is
		// empty.
		if (ParameterUtils.isEmpty(fileLocation))
			return I18n.message("error.file.name.empty");

		// 判断源文件是否存在
		File file = new File(fileLocation);
		if (!file.exists())
			return I18n.message("error.file.not.exist");
		logger.debug(fileLocation);
		// A request must be bound to the current thread here; the real path is only logged.
		HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
		String realPath = request.getServletContext().getRealPath("/");
		
		logger.debug(realPath);
		// 构建存放html文件地址 (html文件夹+源文件名+后缀.html)
		String newFilePath = Constants.APP_BASE_LOCATION + File.separator + file.getName().replace(suffix, ".html");
		logger.debug(newFilePath);
		// Every occurrence of the suffix in the file name is replaced, so "a.doc" with ".doc"
		// gives "a.html".
		File tarFile = new File(newFilePath);
		// With overwriting disabled, an already converted file counts as success without
		// contacting OpenOffice.
		if (tarFile.exists() && !Constants.getBoolean("system.file.convert.cover.exists")) // 已存在且配置为不覆盖
			return Constants.SUCCESS;
		Runtime runtime = Runtime.getRuntime();

		logger.debug("system config set openoffice service port:".concat(Constants.getString("report.openoffice.port")));
		// Falls back to port 8100 when no port is configured.
		Integer port = Constants.getInteger("report.openoffice.port", 8100);
		logger.debug("using port:"+port+" to connect openoffice service.");
		OpenOfficeConnection con = new SocketOpenOfficeConnection(
				port);
		// This probe only detects whether a service already listens, and it is disconnected
		// afterwards so the loop below can open its own connection.
		boolean isStart = false;
		try {
			con.connect();
			if (con.isConnected()) { // 已经启动
				isStart = true;
			} else { // 未启动
				isStart = false;
			}
		} catch (ConnectException e) { // 未启动时会抛出异常
			isStart = false;
		} finally {
			if (isStart)
				con.disconnect();
		}

		Process process = null;
		if (!isStart) { //  服务未启动，启动它
			try {
				logger.debug("执行启动openoffice服务...");
				String cmd = Constants.getString("report.openoffice.cmd");
				if (ParameterUtils.isEmpty(cmd)) {
					return I18n.message("report.service.previewByOpenOffice.cmdEmpty");
				}
				logger.debug(cmd);
				// The process is started without waiting on it; isAlive only affects logging.
				process = runtime.exec(cmd);
				if (process.isAlive()) {
					logger.debug("openOffice服务启动成功");
				}
			} catch (Exception e) {
				logger.warn("execute cmd error:" + e.getMessage(), e);
				return I18n.message("error.file.convert.service.start");

			}
		} else
			logger.debug("openOffice服务已经启动");

		// 再次获得openoffice服务连接，如果获取失败，则出错
		// 刚启动的服务需要时间监听端口，期间重试
		int attempts = 0;
		// If this method launched the process, up to 30 retries one second apart are allowed. If
		// the service was found running, process is null and the first failure ends the call.
		while (true) {
			con = new SocketOpenOfficeConnection(port);
			try {
				con.connect();
				break;
			} catch (ConnectException e) {
				if (process == null || ++attempts > 30) {
					logger.debug("获取openOffice连接失败..." + e.getMessage());
					return I18n.message("error.file.convert.service");
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException ie) {
					// Restores the interrupt flag before giving up.
					Thread.currentThread().interrupt();
					return I18n.message("error.file.convert.service");
				}
			}
		}
		DocumentConverter converter = new OpenOfficeDocumentConverter(con);

		DefaultDocumentFormatRegistry formatReg = new DefaultDocumentFormatRegistry();
		// The suffix carries its leading dot, so ".doc" becomes "doc" for the registry lookup.
		DocumentFormat srcFormat = formatReg.getFormatByFileExtension(suffix.substring(1));
		DocumentFormat tarFormat = formatReg.getFormatByFileExtension("html");
		converter.convert(file, srcFormat, tarFile, tarFormat);
		logger.debug("转换成功");
		con.disconnect();
		return Constants.SUCCESS;
	}

}
