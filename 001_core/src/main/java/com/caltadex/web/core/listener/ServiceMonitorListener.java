/*
 * On context start, optionally launches the RMI service and an embedded HSQLDB server, both driven
 * by servlet context init parameters; on context stop, if the same HSQLDB flag is set, it connects
 * over JDBC to localhost and sends SHUTDOWN. Startup and shutdown each read the
 * system.running.hsqldb.* parameters and apply the 9001 port default on their own. For a clean
 * stop, both must therefore resolve to the same port and database name.
 */
package com.caltadex.web.core.listener;

import com.caltadex.web.core.rmi.RmiServiceLoader;
import com.caltadex.web.core.util.ParameterUtils;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.log4j.Logger;
import org.hsqldb.server.Server;

/**
 * RMI Service & Hsqldb 启动监听器
 * 
 */

public class ServiceMonitorListener implements ServletContextListener {

	private static final Logger logger = Logger
			.getLogger(ServiceMonitorListener.class);

	@Override
	public void contextDestroyed(ServletContextEvent sce) {
		ServletContext ctx = sce.getServletContext();

		if ("true".equals(ctx.getInitParameter("system.running.hsqldb.start"))) { // 系统启动时同时启动内置HSQLDB
			try {
				String port = ctx.getInitParameter("system.running.hsqldb.port");
				if (port == null) {
					port = "9001"; // hsql 默认端口
				}
				Class.forName("org.hsqldb.jdbcDriver");
				Connection conn = DriverManager.getConnection(
						"jdbc:hsqldb:hsql://localhost:".concat(
								port)
								.concat("/").concat(
										ctx.getInitParameter("system.running.hsqldb.database")),
						ctx.getInitParameter("system.running.hsqldb.username"), ctx.getInitParameter("system.running.hsqldb.password"));
				Statement stmt = conn.createStatement();
				// Any failure, such as no server listening or wrong credentials, lands in the
				// catch below and is only logged, so context shutdown carries on.
				stmt.executeUpdate("SHUTDOWN;");

			} catch (Exception e) {
				logger.warn("Shutdown hsqldb error:" + e.getMessage(), e);
			}
		}

	}

	@Override
	public void contextInitialized(ServletContextEvent sce) {
		ServletContext ctx = sce.getServletContext();

		// RMI is started before HSQLDB.
		if ("true".equals(ctx.getInitParameter("rmi.service.start"))) { // 是否启动RMI服务
			RmiServiceLoader.start();
		}

		if ("true".equals(ctx.getInitParameter("system.running.hsqldb.start"))) { // 系统启动时同时启动内置HSQLDB
			startServer(ctx.getInitParameter("system.running.hsqldb.base.path"),
					ctx.getInitParameter("system.running.hsqldb.database"),
					ctx.getInitParameter("system.running.hsqldb.port"));
		}
	}

	/**
	 * Starts the server only when path, name and port all pass ParameterUtils.isEmpty and the
	 * database files already exist; otherwise it only logs a warning.
	 */
	private void startServer(String dbPath, String dbName, String port) {
		if (port == null) {
			port = "9001"; // hsql 默认端口
		}
		logger.info("now to start hsqldb:" + dbPath);
		if (!ParameterUtils.isEmpty(dbPath) && !ParameterUtils.isEmpty(dbName)
				&& !ParameterUtils.isEmpty(port)) {
			// Each pair of backslashes becomes a slash and one slash is appended, so file names
			// can be joined directly, e.g. /data/hsql becomes /data/hsql/.
			dbPath = dbPath.replace("\\\\", "/").concat("/"); // path文件夹统一替换为/，并添加一个/结尾

			File dbStore = new File(dbPath);
			if (!dbStore.exists()) { // 目录不存在则创建一个目录
				// A failed mkdirs is only logged; the file check below then fails and no server
				// starts.
				if (dbStore.mkdirs()) {
					logger.info("Create HSQLDB folder success.");
				}
				else {
					logger.warn("HSQLDB folder not exist. create failed!");
				}
			}
			File script = new File(dbPath.concat(dbName).concat(".script"));
			File properties = new File(dbPath.concat(dbName).concat(
					".properties"));
			
			// Both <path><name>.script and .properties must exist, e.g. /data/hsql/demo.script, so
			// an empty directory never gets a server.
			if (script.exists() && properties.exists()) {
				logger.info("ready to start hsqldb server");
				// 启动server,指定启动的端口
				Server hsqlDbServer = new Server();
				hsqlDbServer.setDatabaseName(0, dbName);
				hsqlDbServer.setDatabasePath(0, dbPath.concat(dbName));
				// 监听的端口，如果不是默认值则要指定；默认端口为9001
				hsqlDbServer.setPort(Integer.parseInt(port));
				hsqlDbServer.setSilent(true); // 为true时无控制台打印信息，为false时在控制台输出昕细的运行信息
				hsqlDbServer.start();
				
				logger.info("hsqldb started...");
				
				try {
					// Pauses one second after start before returning; an interrupt is only logged.
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
					logger.warn("Start hsqldb server,exception on waiting...",e1);
				}

			} else {

				logger.warn("Connect failed:Connect Hsqldb error or database files not exits!");
			}

		}
		else {
			logger.warn("Must config hsql.path,hsql.dbName,hsql.port context-param");
		}
	}

}
