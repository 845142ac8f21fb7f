/* Stand-in for the framework com.caltadex.core (not in the tree): the start-up order (web-app path, settings, Spring context with DataSource and JPA, action scan, JSP scan). */
package com.caltadex.core.smart;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.log4j.Logger;
import org.springframework.core.env.MapPropertySource;
import org.springframework.web.context.support.XmlWebApplicationContext;

import com.caltadex.core.Const;
import com.caltadex.core.action.ActionBeanManager;
import com.caltadex.core.cache.UserLoginCache;
import com.caltadex.core.dao.JdbcDao;
import com.caltadex.core.schedule.SmartSchedule;

public class SmartContextListener implements ServletContextListener {
	private static final Logger logger = Logger.getLogger(SmartContextListener.class);
	public static final String CONFIG_FROM_DB = "database";
	private XmlWebApplicationContext context;

	@Override
	public void contextInitialized(ServletContextEvent sce) {
		ServletContext sc = sce.getServletContext();
		String base = new File(sc.getRealPath("/")).getAbsolutePath() + File.separator;
		Const.APP_BASE_LOCATION = base;
		String config = sc.getInitParameter("smartConfigLocation");
		File file = new File(base, config == null ? "WEB-INF/smartweb.properties" : config);
		Properties props = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			props.load(in);
		} catch (IOException e) {
			throw new IllegalStateException("读取配置文件失败:" + file, e);
		}
		Map<String, Object> settings = Const.serviceConfigMap;
		settings.clear();
		for (String key : props.stringPropertyNames()) {
			settings.put(key, System.getProperty(key, props.getProperty(key)).trim());
		}
		Const.CONTAINER_NAME = String.valueOf(settings.getOrDefault("system.container.name", Const.CONTAINER_NAME));
		Const.CONFIG_LOCATION = CONFIG_FROM_DB.equals(settings.get("system.config.location")) ? CONFIG_FROM_DB : file.getAbsolutePath();

		context = new XmlWebApplicationContext();
		context.setServletContext(sc);
		String spring = sc.getInitParameter("contextConfigLocation");
		context.setConfigLocation(spring == null ? "/WEB-INF/smart-context.xml" : spring);
		context.getEnvironment().getPropertySources().addFirst(new MapPropertySource("smartweb", settings));
		context.refresh();
		SmartHelper.setApplicationContext(context);
		if (CONFIG_FROM_DB.equals(Const.CONFIG_LOCATION)) {
			for (Map<String, Object> row : SmartHelper.getBean(JdbcDao.class).queryForList("select id, value from sys_setting")) {
				settings.put(String.valueOf(row.get("id")), row.get("value"));
			}
		}
		ActionBeanManager.getInstance().scan(context);
		UserLoginCache.reloadNoSecurityFilterActions();
		try {
			new SmartJspResource().scan();
		} catch (IOException e) {
			logger.warn("扫描JSP资源失败", e);
		}
		SmartSchedule.start("com.caltadex.web", "com.sf.web");
		logger.info("SmartWeb 已启动, 目录:" + base + ", 服务:" + ActionBeanManager.getInstance().allActions().size());
	}

	@Override
	public void contextDestroyed(ServletContextEvent sce) {
		SmartSchedule.shutdown();
		if (context != null) {
			context.close();
		}
		SmartHelper.setApplicationContext(null);
	}
}
