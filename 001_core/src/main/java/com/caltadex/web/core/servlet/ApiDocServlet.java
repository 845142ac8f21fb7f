/*
 * Builds an API documentation bundle for every registered action and sends it to the client as a
 * zip download. It walks the module, submodule, bean and action tree from ActionBeanManager,
 * giving each action a .do URL. By reflection on a controller class derived from the bean's id, it
 * also records the parameters of the action's same-named method and table metadata for each
 * entity- or bean-typed parameter. The tree and metadata feed three FreeMarker templates written
 * into an api_doc folder under the application base location. That folder is zipped and streamed
 * back.
 */
package com.caltadex.web.core.servlet;

import com.caltadex.core.action.Action;
import com.caltadex.core.action.ActionBean;
import com.caltadex.core.action.ActionBeanManager;
import com.caltadex.core.action.ModuleBean;
import com.caltadex.core.action.SubModuleBean;
import com.caltadex.core.i18n.I18n;
import com.caltadex.core.session.SessionListener;
import com.caltadex.core.util.URLEncoderUtil;
import com.caltadex.web.core.Constants;
import com.caltadex.web.core.database.TableMeta;
import com.caltadex.web.core.util.AnnotationAccessUtil;
import com.caltadex.web.core.util.FreeMarkerUtil;
import com.caltadex.web.core.util.ParameterUtils;
import com.caltadex.web.core.util.ZipUtil;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.util.FileCopyUtils;

/**
 *
 * 输出API说明的Servlet
 */
@WebServlet(urlPatterns = { "/apiDocExport" })
public class ApiDocServlet extends HttpServlet {
	// Instance logger keyed by the runtime class.
	Logger logger = Logger.getLogger(this.getClass());

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// GET is routed through the same export, so either method produces the download.
		this.doPost(request, response);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		Map<String, Object> rootMap= new HashMap<String, Object>();
		List<ModuleBean> moduleList = new ArrayList<ModuleBean>();
		// Used only to record each entity class once.
		List<Class> entityClazzList = new ArrayList<Class>();
		List<TableMeta> entityMetaList = new ArrayList<TableMeta>();
		//模块遍历
		for (String moduleName : ActionBeanManager.getInstance().getModules()) {
			ModuleBean moduleBean = new ModuleBean();
			moduleBean.setName(moduleName);
			// The I18n lookup falls back to the raw module name when the key has no message.
			moduleBean.setDescription(I18n.message("system.module." + moduleName + ".name",moduleName));

			List<SubModuleBean> subModuleBeanList = new ArrayList<SubModuleBean>();
			List<String> listSubModules = ActionBeanManager.getInstance().getSubModules(moduleName);
			for (String subModuleName : listSubModules) {
				SubModuleBean subModuleBean = new SubModuleBean();
				subModuleBean.setName(subModuleName);
				subModuleBean.setDescription(I18n.message("system.module." + moduleName + "."
						+ subModuleName + ".name",subModuleName));

				List<ActionBean> beans = ActionBeanManager.getInstance().getBeans(moduleName, subModuleName);
				//根据模块和子模块获取Bean信息
				for (ActionBean bean : beans) {
					//根据模块和子模块和Bean信息获取Action信息
					List<Action> actions = ActionBeanManager.getInstance().getActions(moduleName, subModuleName, bean.getName());
					bean.setEntryList(actions);
					for (Action action : actions) {
						//根据反射读取Action对象的参数
						action.setParameterList(new ArrayList<Parameter>());
						// The controller class name comes from this id. For example, module crm,
						// submodule order and bean item give the prefix plus
						// crm.order.control.ItemControl. The system, common and server modules use
						// the com.caltadex.web prefix, and the rest use the other prefix.
						String id = moduleName + "." + subModuleName + "." + bean.getName();
						//拆分Bean的ID
						String[] temp = id.split("\\.");
						//根据Bean的ID转换成类全路径名称
						String classFullName = ("system".equals(moduleName)||"common".equals(moduleName)||"server".equals(moduleName)?"com.caltadex.web":"com.sf.web")
								+ "." + id.substring(0, id.lastIndexOf(".")) + ".control."
								+ ParameterUtils.capitalize(temp[temp.length - 1]) + "Control";

						//拼接Action的访问地址
						action.setUrl("");
						// URL parts are skipped for the system module and for index submodules or
						// beans. The leading slash is stripped at the end. For example, module
						// system, submodule index, bean user and action list build /user/list.do,
						// which ends as user/list.do.
						if (!"system".equals(moduleName)) {
							action.setUrl(action.getUrl().concat("/").concat(moduleName));
						}
						if (!"index".equals(subModuleName)) {
							action.setUrl(action.getUrl().concat("/").concat(subModuleName));
						}
						if (!"index".equals(bean.getName())) {
							action.setUrl(action.getUrl().concat("/").concat(bean.getName()));
						}
						action.setUrl(action.getUrl().concat("/").concat(action.getName()).concat(".do"));
						action.setUrl(action.getUrl().substring(1));
						try {
							Class<?> clazz = Class.forName(classFullName);
							// The parameter list is overwritten for each method visited. After the
							// break it holds the parameters of the method named like the action.
							for (Method m : clazz.getDeclaredMethods()) {
								// 设置参数
								action.setParameterList(Arrays.asList(m.getParameters()));
								// 定位与Action同名的方法
								if (action.getName().equals(m.getName())) {
									for (Parameter p : m.getParameters()) {
										// A parameter counts as an entity only when its type name
										// contains .entity. or .bean. after the first character.
										if (p.getType().getName().indexOf(".entity.") > 0
												|| p.getType().getName().indexOf(".bean.") > 0) {
											Class<?> t = Class.forName(p.getType().getName());
											//加载Entity参数类
											if (!entityClazzList.contains(t)) {
												entityClazzList.add(t);
											}

											// A new TableMeta is added for every matching
											// parameter, independent of the class check above.
											TableMeta meta = new TableMeta();
											meta.setSimpleClassName(t.getName());
											meta.setDescription(AnnotationAccessUtil
													.getTableNameByClass(t));
											if (ParameterUtils
													.isEmptyOrNull(meta.getDescription())) {
												// Falls back to the simple class name when no table
												// name comes from the annotations.
												meta.setDescription(t.getSimpleName());
											}
											meta.setColumnList(AnnotationAccessUtil
													.getColumnMetaListByEntityClass(t));

											entityMetaList.add(meta);
										}
									}

									break;
								}
							}
						} catch (Exception e) {
							// A controller class that fails to load or inspect is only logged at
							// debug. The action keeps its URL and whatever parameter list was set
							// before the failure.
							logger.debug(e);
						}
					}
					subModuleBean.setFunctionList(beans);
				}
				subModuleBeanList.add(subModuleBean);
				moduleBean.setSubModuleBeanList(subModuleBeanList);
			}
			moduleList.add(moduleBean);
		}

		rootMap.put("title", "接口说明");
		//每个模块定义
		rootMap.put("moduleList", moduleList);
		//非自定义实体的数据类型使用的参数定义Map
		rootMap.put("entityMetaList", entityMetaList);
		// Templates are resolved relative to the Constants class, so this must run before the
		// generate calls below.
		FreeMarkerUtil.setClassPathDirctory(Constants.class);
		String basePath=Constants.APP_BASE_LOCATION+"api_doc";
		//生成代码文件时需要先检查相关文件夹是否存在
		File f=new File(basePath+File.separator);
		// Creates the output folder before any template writes into it.
		if(!f.exists())f.mkdirs();
		FreeMarkerUtil.generateCodeByTemplate(basePath+File.separator+"api_doc.html","api_doc.ftl", rootMap);
		FreeMarkerUtil.generateCodeByTemplate(basePath+File.separator+"entity_doc.html","entity_doc.ftl", rootMap);
		FreeMarkerUtil.generateCodeByTemplate(basePath+File.separator+"url_api.js", "js_api.ftl",rootMap);

		// The archive is read back from the base path plus .zip.
		ZipUtil.zip(basePath);

		String defaultFileName="api_doc.zip";
		//设置响应头信息
		response.reset();
		//根据文件名称进行文件ContentType类型设置
		String mimeType = URLConnection.guessContentTypeFromName(defaultFileName);
		// URLConnection may not know the zip extension, so binary octet-stream is the fallback.
		if (mimeType == null) {
			logger.debug("mimetype is not detectable, will take default");
			mimeType = "application/octet-stream";
		}
		logger.debug("mimetype : " + mimeType);
		// User-Agent is taken from the request held by SessionListener, not from the request
		// parameter.
		String userAgent = SessionListener.getHttpServletRequest().getHeader("User-Agent");
		try {
			response.setContentType(mimeType);
			// If UTF-8 encoding fails, the plain file name is kept. The content type is already
			// set before the encode call.
			defaultFileName = URLEncoderUtil.encodeToUTF8(defaultFileName);
		} catch (UnsupportedEncodingException e1) {
			logger.debug("error on encode file name to utf-8");
		}
		response.setCharacterEncoding("UTF-8");
		//针对Firefox浏览器：
		if (userAgent != null&&userAgent.toLowerCase().indexOf("firefox")>0) {
			// The check needs firefox to appear after the first character of the agent string.
			// Firefox gets the RFC 5987 filename* form, and other browsers get a plain filename.
			response.setHeader("Content-Disposition", "attachment; filename*=UTF-8''".concat(defaultFileName));
		}
		else {
			//其他浏览器的处理：
			response.setHeader("Content-Disposition", "attachment; filename="
					.concat(defaultFileName));
		}
		byte[] buffer = null;
		try {
			//读取文件内容
			buffer = FileCopyUtils.copyToByteArray(new File(basePath+".zip"));
		} catch (IOException e) {
			// When the zip cannot be read, the body becomes the exception message instead of the
			// archive.
			buffer = e.getMessage().getBytes();
			logger.warn("Error on export file:".concat(e.getMessage()), e);
		}
		// The content length always matches whichever buffer is sent, archive or error text.
		response.setContentLength(buffer.length);
		try {
			ServletOutputStream servletOS = response.getOutputStream();
			//写到输出流
			FileCopyUtils.copy(buffer, servletOS);
			servletOS.flush();
			servletOS.close();
		} catch (IOException e) {
			e.printStackTrace();
			logger.warn("写文件流到response.getOutputStream时失败", e);
		}
	}
}
