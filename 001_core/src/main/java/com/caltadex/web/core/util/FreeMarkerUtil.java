/*
 * Renders FreeMarker templates three ways: a file template to a file, a file template to a string,
 * or template text to a string. File templates go through freeMarkerCfg, built lazily on first use
 * with UTF-8 and a directory loader that points at the application base by default. Template text
 * goes through strContentTemplate with a shared StringTemplateLoader. Failures are printed or
 * logged and reported as false or an empty string rather than thrown.
 */
package com.caltadex.web.core.util;

import com.caltadex.web.core.Constants;

import freemarker.cache.StringTemplateLoader;
import freemarker.template.Configuration;
import freemarker.template.DefaultObjectWrapper;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringWriter;

import org.apache.log4j.Logger;
import org.springframework.util.FileCopyUtils;

public class FreeMarkerUtil {
	static Configuration freeMarkerCfg = null;
	static Configuration strContentTemplate = new Configuration();
	static Logger logger = Logger.getLogger(FreeMarkerUtil.class);
	static StringTemplateLoader stringLoader = new StringTemplateLoader();
	
	
	public static boolean initialize() {
		return initialize(Constants.APP_BASE_LOCATION);
	}

	public static boolean initialize(String freeMarkerFileLocation) {
		// Only the first call builds the configuration; later calls, with any location, return
		// true without changing it. freeMarkerCfg is assigned before the directory is set, so
		// after a failed first call, later calls also return true.
		if (freeMarkerCfg == null) {
			freeMarkerCfg = new Configuration(Configuration.VERSION_2_3_22);
			freeMarkerCfg.setDefaultEncoding(Constants.UTF8);
			freeMarkerCfg.setOutputEncoding(Constants.UTF8);
			try {
				freeMarkerCfg.setDirectoryForTemplateLoading(new File(freeMarkerFileLocation));
				freeMarkerCfg.setObjectWrapper(new DefaultObjectWrapper(Configuration.VERSION_2_3_22));
			} catch (IOException e) {
				logger.warn("初始化FreeMarker配置文件发生错误："+e.getMessage(),e);
				return false;
			}
		}
		return true;
	}
	/**
	* 设置需要加载模板的类
	* @param clazz clazz 
	* 不加载已维护的模板配置路径
	* 加载类中的classPath
	* 
	* @uses 示例：FreeMarkerUtil.setClassPathDirctory(Wftkms.class)
	*/
	public static boolean setClassPathDirctory(Class<?> clazz){
		if(freeMarkerCfg == null){
			initialize();
		}
		// Replaces the directory loader on the shared configuration, so every later lookup
		// resolves names under the "templates" package relative to clazz.
		freeMarkerCfg.setClassForTemplateLoading(clazz, "templates");
		return true;
	}
	
	/***
	 * 根据模板和入参生成代码文件
	 * @param filePath 输出文件路径
	 * @param freeMarkerFileName 模板路径
	 * @param dataModel 入参 Map或实体
	 * @return
	 */
	public static boolean generateCodeByTemplate(String filePath,String freeMarkerFileName,Object dataModel){
		if(freeMarkerCfg == null){
			initialize();
		}
		boolean retVal = false;
		OutputStreamWriter out = null;
		Template ftl = null;
		File entityCodeFile = new File(filePath);
		// The writer opens in append mode, so an existing file is deleted first to keep its old
		// content out of the output. Returns true only when rendering finished.
		if(entityCodeFile.exists()){
			entityCodeFile.delete();
		}
		try {
			ftl = freeMarkerCfg.getTemplate(freeMarkerFileName);
			out=new OutputStreamWriter(new FileOutputStream(entityCodeFile, true),Constants.UTF8);  ;
			ftl.process(dataModel, out);
			retVal = true;
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {
				if(out != null){
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return retVal;
	}
	
	/***
	 * 根据模板和入参生成内容
	 * @param freeMarkerFileName 模板路径
	 * @param dataModel 入参 Map或实体
	 * @return
	 */
	public static String getTemplateContent(String freeMarkerFileName,Object dataModel){
		if(freeMarkerCfg == null){
			initialize();
		}
		StringWriter out = null;
		Template ftl = null;
		try {
			ftl = freeMarkerCfg.getTemplate(freeMarkerFileName);
			out= new StringWriter() ;
			ftl.process(dataModel, out);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}finally{
			try {
				if(out != null){
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				// Reached only when closing fails; a failure during rendering also returns
				// an empty string.
				return "";
			}
		}
		// 模板加载失败时没有输出
		if(out == null){
			return "";
		}
		return out.toString();
	}
	
	/**
	 * @desc 根据数据模型生成内容
	 * @param templateId
	 * @param templateStr
	 * @param dataModel
	 * @return
	 */
	public static String generateContentFromStrTemplate(String templateId,String templateStr, Object dataModel) {
		try {
			strContentTemplate.setTemplateLoader(stringLoader);
			// The text is stored in the shared loader under templateId, replacing earlier text
			// with that id, while the Template itself is parsed from templateStr. A parse error
			// arrives as an IOException, which is logged and gives ""; a render error gives "" as
			// well.
			stringLoader.putTemplate(templateId, templateStr);
			Template template = new Template(templateId, templateStr, strContentTemplate);
			StringWriter writer = new StringWriter();
			try {
				template.process(dataModel, writer);
				return writer.toString();
			} catch (TemplateException e) {
				e.printStackTrace();
				return "";
			}
		} catch (IOException e) {
			logger.warn("根据字符串模板生成消息失败",e);
			return "";
		}
	}
	
	/**
	 * @desc 根据数据模型生成内容
	 * @param fileAbsolutePath
	 * @param dataModel
	 * @return
	 */
	public static String generateContentFromTemplate(String fileAbsolutePath, Object dataModel) {
		try {
			// Reads the whole file as UTF-8; when reading fails, the returned text is an error
			// message, not "".
			String templateStr = FileCopyUtils.copyToString(new InputStreamReader(new FileInputStream(fileAbsolutePath), Constants.UTF8));
			// Every file uses the id "temp"; each call renders from its own template text.
			return generateContentFromStrTemplate("temp", templateStr, dataModel);
		} catch (IOException e) {
			logger.warn("生成模板内容时失败", e);
			return "Error on render tempalte "+e.getMessage();
		}
	}
	
}
