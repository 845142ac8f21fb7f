/*
 * Exposes controller actions that walk the registry held by ActionBeanManager, which runs from
 * modules to submodules to beans to actions, and turn it into tree nodes, parameter lists, JMeter
 * .jmx files and test case files. loadActions answers one tree level per call; the client passes
 * back a node's id or url, and each level extends that dotted path by one segment. Parameter lists
 * come from reflection on a Control class whose name is built from the path. Test cases are JSON
 * files in a configured folder: saveCase writes them through a FreeMarker template and listCase
 * lists them. The tree queries delegate to ActionManagerService, which must be injected through
 * the setter before those actions run.
 */
package com.caltadex.web.system.index.control;

import com.caltadex.core.action.Action;
import com.caltadex.core.action.ActionBean;
import com.caltadex.core.action.ActionBeanManager;
import com.caltadex.core.annotation.SmartComment;
import com.caltadex.core.annotation.SmartNoSecurityFilter;
import com.caltadex.core.annotation.SmartRoleAccessBind;
import com.caltadex.core.smart.SmartView;
import com.caltadex.web.core.Constants;
import com.caltadex.web.core.control.BasicControl;
import com.caltadex.web.core.database.ColumnMeta;
import com.caltadex.web.core.util.AnnotationAccessUtil;
import com.caltadex.web.core.util.DirectoryUtil;
import com.caltadex.web.core.util.FreeMarkerUtil;
import com.caltadex.web.core.util.JsonUtil;
import com.caltadex.web.core.util.ParameterUtils;
import com.caltadex.web.system.index.entity.UserLoginRegister;
import com.caltadex.web.system.index.service.ActionManagerService;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 功能维护
 */
@SmartComment("系统功能维护")
@SmartRoleAccessBind(assignRoleCode = "SYS_ROLE_ADMIN")
public class FunctionControl extends BasicControl {
	// create logger
	private Logger logger = Logger.getLogger(FunctionControl.class);

	// business manager
	private ActionManagerService actionManagerService;

	public ActionManagerService getActionManagerService() {
		return actionManagerService;
	}

	public void setActionManagerService(ActionManagerService actionManagerService) {
		this.actionManagerService = actionManagerService;
	}

	/**
	 * Display labels for top-level module keys; a key missing here is shown under its raw module
	 * name.
	 */
	public static Map<String, String> moduleNameMap;

	/**
	 * Display labels for submodule keys used at tree level 3; an unknown key is shown unchanged.
	 */
	public static Map<String, String> subModuleNameMap;

	static {
        moduleNameMap=new HashMap<String, String>();
        subModuleNameMap=new HashMap<String, String>();
		moduleNameMap.put("system", "系统");
		moduleNameMap.put("server", "服务");
		subModuleNameMap.put("utility", "通用");
		subModuleNameMap.put("report", "报表");
		subModuleNameMap.put("bpm", "流程管理");
		subModuleNameMap.put("form", "表单管理");
		subModuleNameMap.put("message", "消息推送");
		subModuleNameMap.put("tenant", "租户管理");
		subModuleNameMap.put("logger", "服务");
		subModuleNameMap.put("im", "即时通讯");
	}

	/**
	 * 获取功能树
	 * 
	 * @return 查询结果
	 */
	@SmartComment("获取功能树")
	public SmartView loadActionTree() {		
		// Asks the service for the tree of the current user's type and roles with the flag false;
		// listUnbindActions makes the same call with true.
		return  SmartView.SUCCESS(this.actionManagerService.loadActionTree(UserLoginRegister.currentUserType(),UserLoginRegister.getCurrentUser().getRoleIds(), false));
	}

	/**
	 * 加载未绑定到角色请求
	 * 
	 * @return 查询结果
	 */
	@SmartComment("加载未绑定到角色请求")
	public SmartView listUnbindActions() {
		return SmartView.SUCCESS(this.actionManagerService.loadActionTree(UserLoginRegister.currentUserType(),UserLoginRegister.getCurrentUser().getRoleIds(), true));
	}

	
	/**
	 * 导入功能列表
	 * 
	 * @return 查询结果
	 */
	@SmartComment("导入功能列表")	
	public SmartView importActionTree() {
		// Saves the base action list for the current company and lets dbAccess turn the save
		// result into the view.
		return this.dbAccess(this.actionManagerService.saveBaseActions(UserLoginRegister.currentCompanyId()));
	}
	
	
	/**
	 * 获取模块、子模块或功能列表
	 * 
	 * @param belongId
	 *            所属模块/子模块
	 * @param level
	 *            标题级别
	 * @param id
	 *            标题ID或URL
	 * @param assignTo
	 *            分配状态过滤条件
	 * @return 查询结果
	 */
    @SmartComment("获取模块、子模块或功能列表")
    @SmartNoSecurityFilter 
	public SmartView loadActions(final Integer belongId, Integer level, String id, String assignTo) {
		// Each listing, export and case action starts with this check and returns an error while
		// the system.deployed.status flag is true.
		if (Constants.getBoolean("system.deployed.status")) {
			return SmartView.ERROR("部署模式不允许查看API列表");
		}
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Map<String, Object> tmpMap = null;
        
		// A call with no level starts at the root, so the first request needs no parameters.
		if (level == null) {
			level = 1;
		}
		if (assignTo == null) {
			assignTo = "";
		}
		String text = "";
		boolean showNode = true;

		// Level 1 returns the single root node with id "smart", which level-2 nodes use as their
		// pid.
		if (level == 1) {
			tmpMap = new HashMap<String, Object>();
			tmpMap.put("id", "smart");
			tmpMap.put("text", "功能列表");
			tmpMap.put("isLeaf", false);
			tmpMap.put("level", 1);
			tmpMap.put("expanded", false);
			list.add(tmpMap);
		} else if (level == 2) {
			List<String> modules = ActionBeanManager.getInstance().getModules();
			for (String m : modules) {
				// The "app" and "test" modules are never offered in the tree.
				if (m.compareTo("app") == 0 || m.compareTo("test") == 0) {
					continue;
				}
				showNode = false;
				text = m;
				if (!assignTo.isEmpty() && !showNode) {
					continue;
				}
				tmpMap = new HashMap<String, Object>();
				tmpMap.put("id", m);
				tmpMap.put("pid", "smart");
				// Level-2 ids are bare module names such as "system"; the client sends one back as
				// id to get level 3.
				tmpMap.put("text", moduleNameMap.containsKey(m) ? moduleNameMap.get(m) : m);
				tmpMap.put("level", 2);
				tmpMap.put("isLeaf", false);
				tmpMap.put("expanded", false);
				tmpMap.put("url", m);
				list.add(tmpMap);
			}
		} else if (level == 3) {
			List<String> submodules = ActionBeanManager.getInstance().getSubModules(id);
			for (String m : submodules) {
				showNode = false;
				text = m;
				if (!assignTo.isEmpty() && !showNode) {
					continue;
				}
				tmpMap = new HashMap<String, Object>();
				// Level-3 ids join module and submodule, e.g. "system" plus "utility" gives
				// "system.utility".
				tmpMap.put("id", id + "." + m);
				tmpMap.put("pid", id);
				tmpMap.put("text", subModuleNameMap.containsKey(m) ? subModuleNameMap.get(m) : m);
				tmpMap.put("level", 3);
				tmpMap.put("isLeaf", false);
				tmpMap.put("expanded", false);
				tmpMap.put("url", id + "." + m);
				list.add(tmpMap);
			}
		} else if (level == 4) {
            // Splits a level-3 id into module (text before the first dot) and submodule (text
            // after the last dot); an id without a dot makes substring throw here.
            List<ActionBean> beanList = ActionBeanManager.getInstance().getBeans(id.substring(0, id.indexOf(".")),id.substring(id.lastIndexOf(".") + 1)); 
			for (ActionBean m : beanList) {
				String name = m.getName();
				String comment = m.getComment();
                // An empty or missing comment falls back to the bean name, so every node has
                // visible text.
                if(comment== null || comment.isEmpty()){
                    comment = name;
                }
				showNode = false;
				text = comment;
				if (!assignTo.isEmpty() && !showNode) {
					continue;
				}
				tmpMap = new HashMap<String, Object>();
				tmpMap.put("id", id + "." + name);
				tmpMap.put("pid", id);
				tmpMap.put("text", text);
				tmpMap.put("level", 4);
				tmpMap.put("isLeaf", false);
				tmpMap.put("expanded", false);
				tmpMap.put("url", id + "." + name);
				list.add(tmpMap);
			}
		} else if (level == 5) {  
			// Level-5 ids must hold module, submodule and bean, as in "system.index.function";
			// fewer segments give an error.
			String[] temp = id.split("\\.");
			if (temp.length < 3) {
				return SmartView.ERROR("URL 段数不正常");
			}
			List<Action> funList = ActionBeanManager.getInstance().getActions(temp[0], temp[1], temp[2]); 
			for (Action m : funList) {
				String name = m.getName();
				String comment =  m.getComment();
				if(comment== null || comment.isEmpty()){
					comment = name;
				}
				tmpMap = new HashMap<String, Object>();
				// The node id also carries the comment text, so it differs from the url built
				// below.
				tmpMap.put("id", id + "." + name + "." + comment);  
				// Builds the request path from the dotted id; e.g. "system.index.function" plus
				// "loadActions" gives "system/index/function/loadActions.do", then the
				// "system/index/" prefix is cut to leave "function/loadActions.do".
				String url = (id + "." + name).replace(".", "/") + ".do";  
				if(url.startsWith("system/index/")){
					url =url.substring("system/index/".length());
				} 
				showNode = false;
				text = comment;
				if (!assignTo.isEmpty() && !showNode) {
					continue;
				}
				tmpMap.put("url", url);
				tmpMap.put("pid", id);
				tmpMap.put("text", text);
				tmpMap.put("level", 5);
				// Actions are the only leaves; level 6 asks for their parameters.
				tmpMap.put("isLeaf", true);
				tmpMap.put("expanded", false);
				list.add(tmpMap);
			}
		} else if (level == 6) {
			// 当前请求的是参数列表
			id = id.replace("/", ".");
			// 获取真实的功能名称
			String[] temp = id.split("\\.");
			// Accepts a full five-part path or the shortened forms from level 5: three parts such
			// as "function.loadActions.do" get "system.index." in front, four parts get "system.".
			// Any other count returns an empty list with a message instead of an error.
			if (temp.length != 5) {
				if (temp.length == 3) {
					id = "system.index." + id;
				}else if (temp.length == 4) { 
					id = "system." + id;
				}else{
					return SmartView.SUCCESS(list, "URL 段数不正常.");
				}
			}
			// Drops the trailing ".do" segment, takes the action name, then drops it too;
			// "system.index.function.loadActions.do" leaves actionName "loadActions" and id
			// "system.index.function".
			id = id.substring(0, id.lastIndexOf("."));
			String actionName = id.substring(id.lastIndexOf(".") + 1);
			id = id.substring(0, id.lastIndexOf("."));

			// 通过模块和子模块信息获取Control全路径
			temp = id.split("\\.");
			// 判断SMART 还是其他
			String classFullName = "com.caltadex.web." + id.substring(0, id.lastIndexOf(".")) + ".control."
					+ ParameterUtils.capitalize(temp[temp.length - 1] ) + "Control"; 
			Class<?> clazz = null;

			try {
				// For id "system.index.function" this loads
				// com.caltadex.web.system.index.control.FunctionControl; a failed load is only
				// logged so that the second package prefix can be tried.
				clazz = Class.forName(classFullName);
			} catch (Exception e) {
				logger.debug("not caltadex class", e);
			}
			if (clazz == null) {
				classFullName = "com.sf.web." + id.substring(0, id.lastIndexOf(".")) + ".control."
						+ ParameterUtils.capitalize(temp[temp.length - 1] ) + "Control";
				try {
					clazz = Class.forName(classFullName);
				} catch (Exception e) {
					logger.debug("not caltadex class", e);
				}
			}
			// If neither package prefix yields a class, the URL is rejected.
			if (clazz == null) {
				return SmartView.ERROR("错误的URL");
			}

			// Only the first declared method with the action's name is described, and
			// getDeclaredMethods gives no fixed order, so overloads are not told apart. A name
			// that matches no method gives an empty list.
			Method[] mes = clazz.getDeclaredMethods();
			for (Method m : mes) {
				if (!actionName.equals(m.getName())) {
					continue;
				}
				for (Parameter p : m.getParameters()) {
					tmpMap = new HashMap<String, Object>();
					tmpMap.put("parameterName", p.getName());
					tmpMap.put("dataType", p.getType().getName());
					list.add(tmpMap);
				}
				return SmartView.SUCCESS(list);
			}
			return SmartView.SUCCESS(list);
		} else if (level == 7) {
			// Level 7 treats id as a fully qualified entity class name and returns its column
			// metadata; names containing "java." get an empty list.
			if (id.indexOf("java.") > -1) {
				return SmartView.SUCCESS(list);
			}
			try {
				Class<?> clazz = Class.forName(id);
				List<ColumnMeta> columnMetaList = AnnotationAccessUtil.getColumnMetaListByEntityClass(clazz);
				
				  // The loop stops right after the removal, so the for-each iterator is never
				  // advanced over the changed list.
				  for(ColumnMeta m :columnMetaList){
				  if(m.getPojoFieldName().equals("serialVersionUID")){ 
					  columnMetaList.remove(m); 
					  break;
                   } 
                }
				  
				return SmartView.SUCCESS(columnMetaList);
			} catch (Exception e) {
				// A class that cannot be loaded or read is only printed, and the call falls
				// through to the empty list below.
				e.printStackTrace();
			}
		}
		return SmartView.SUCCESS(list);
	}

	/**
	 * JMX文件生成
	 * 
	 * @param webAppName
	 *            应用名称
	 * @return 生成的JMX文件列表
	 */
    @SmartComment("JMX文件生成")
    @SmartNoSecurityFilter
	public SmartView exportJemeter(String webAppName) {
		if (Constants.getBoolean("system.deployed.status")) {
			return SmartView.ERROR("部署模式不允许查看API列表");
		} 
		List<String> jmxFileList = new ArrayList<String>();
		Map<String, Object> tmpMap = null;
		// 获取所有的功能 并映射相应的入参
		List<String> listModules = ActionBeanManager.getInstance().getModules();
		// Writes one .jmx file per submodule, named after the submodule, holding every bean and
		// action of that submodule with sample parameters.
		for (String module : listModules) {
			List<String> listSubModules = ActionBeanManager.getInstance().getSubModules(module);
			for (String subMod : listSubModules) {
				List<Map<String, Object>> beanList = new ArrayList<Map<String, Object>>();
				Map<String, Object> allTmpMap = new HashMap<String, Object>();
				allTmpMap.put("moduleName", module + "." + subMod);
                allTmpMap.put("appName",webAppName);
				List<ActionBean> beans = ActionBeanManager.getInstance().getBeans(module, subMod);
				for (ActionBean bean : beans) {
					Map<String, Object> beanMap = new HashMap<String, Object>();
				    beanMap.put("control", bean.getName());
					List<Action> actions = ActionBeanManager.getInstance().getActions(module, subMod,bean.getName());
					List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
					for (Action m : actions) {
						
						String name = m.getName();
						String comment =  m.getComment();
						if(comment== null || comment.isEmpty()){
							comment = name;
						}
						tmpMap = new HashMap<String, Object>();  
						String id = module+"."+subMod+"."+bean.getName(); 
						// Submodule "index" gets a slash-trimmed app name and a path with the
						// uncapitalized bean name. For app "app", bean "Function" and action
						// "loadActions" this gives "app/system/index/function/loadActions.do",
						// which the replace calls shorten to "app/function/loadActions.do".
						if(subMod.equalsIgnoreCase("index")){
							if(webAppName.startsWith("/")){
								// webAppName is reassigned, so the trimmed value is also used by
								// later iterations and later submodules.
								webAppName = webAppName.substring(1);
							}
							if(webAppName.endsWith("/")){
								webAppName = webAppName.substring(0, webAppName.length()-1);
							}
							tmpMap.put("url", (webAppName+"/"+module+"/"+subMod+"/"+ParameterUtils.uncapitalize(bean.getName())+"/"+name+ ".do").replace("system/index/index/", "").replace("system/index/", ""));
						}else{
							// Other submodules turn every dot into a slash and keep the bean
							// name's case, e.g. "app/system/utility/Foo/bar.do".
							tmpMap.put("url", (webAppName+"."+ id + "." + name).replace(".", "/") + ".do");
						}
						tmpMap.put("HTTPName", id + "." + name + ".do");
						
						String actionName = name;
						// 通过模块和子模块信息获取Control全路径
						String[] temp = id.split("\\.");
						// Unlike loadActions level 6, only the com.caltadex.web package is tried
						// here; a class that does not load sends the action to the catch and
						// leaves it out of the file.
						String classFullName = "com.caltadex.web." + id.substring(0, id.lastIndexOf(".")) + ".control."
								+ ParameterUtils.capitalize(temp[temp.length - 1] ) + "Control";		
						Class<?> clazz =null;
						try {
							clazz = Class.forName(classFullName);
							Method[] mes = clazz.getDeclaredMethods();
							for (Method me : mes) {
								if (!actionName.equals(me.getName())) {
									continue;
								}
								List<Map<String, Object>> paramlist = new ArrayList<Map<String, Object>>();
								for (Parameter p : me.getParameters()) {
									HashMap<String, Object> tmpParaMap = new HashMap<String, Object>();
									tmpParaMap.put("parameterName", p.getName());
									// Entity-typed parameters are created with their no-argument
									// constructor and serialized to JSON, so their sample value
									// lists the entity's fields.
									if (p.getType().getName().contains("entity")) {
										Object t =  Class.forName(p.getType().getName()).newInstance();
										String entiParam = JsonUtil.getJsonByObject(t);
										tmpParaMap.put("dataType", entiParam);
										tmpParaMap.put("parameterValue", entiParam);
		                            } else {
		                                    // String and Date parameters get their type name in
		                                    // quotes as a JSON string sample; other types get only
		                                    // the bare type name and no dataType entry.
		                                    if (p.getType().getName().contains("String") || p.getType().getName().contains("Date")) {
		                                    	tmpParaMap.put("dataType", p.getType().getName());
		                                    	tmpParaMap.put("parameterValue", "\"" + p.getType().getName() + "\"");
		                                    } else {
		                                    	tmpParaMap.put("parameterValue", p.getType().getName());
		                                    }
		                              }
									paramlist.add(tmpParaMap);
				
								}
								tmpMap.put("param", paramlist);
								list.add(tmpMap);

								// beanMap keeps one list per bean, so putting it again after each
								// matched action only adds entries to that same list.
								beanMap.put("function", list);
								break;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}						
					}
					beanList.add(beanMap);
				}
				allTmpMap.put("info", beanList);
				// The jmx.ftl template is looked up relative to this class's class path location
				// before rendering.
				FreeMarkerUtil.setClassPathDirctory(this.getClass());
				String ftlFile = "jmx.ftl";
				String jmxFileName = Constants.APP_BASE_LOCATION + File.separator + subMod + ".jmx";
				// Only files the template step reports as generated are added to the returned name
				// list.
				if (FreeMarkerUtil.generateCodeByTemplate(jmxFileName, ftlFile, allTmpMap)) {
					jmxFileList.add(subMod + ".jmx");
				}
			}
		}
		return SmartView.SUCCESS(jmxFileList);
	}

	/**
	 * 获取测试用例列表
	 * 
	 * @param name
	 *            功能名称
	 * @param url
	 *            功能URL
	 * @return 测试用例列表
	 */
    @SmartComment("获取测试用例列表")
    @SmartNoSecurityFilter
	public SmartView listCase(String name, String url) {
		if(Constants.getBoolean("system.deployed.status")){
			return SmartView.ERROR("部署模式不允许查看API列表"); 
		}
		if(url==null){
			url="" ;
		}
        // Slashes become underscores to match how saveCase builds default file names from a URL.
        url = url.replace("/", "_");  
		if(name==null){
			name="";
		}
        List<String> caseList = new ArrayList<String>();
        // Each filter is a plain substring match on the full file path, and an empty filter passes
        // every file; only base file names are returned.
        for (String caseFile : DirectoryUtil.getFilesUnderFolder(Constants.getString("system.smartweb.case.location","D:/smartweb/case/"))) {
            if (!url.isEmpty() && caseFile.indexOf(url) < 0) {
                continue;
            }
            if (!name.isEmpty() && caseFile.indexOf(name) < 0) {
                continue;
            }
            caseList.add(new File(caseFile).getName());
        }
        return SmartView.SUCCESS(caseList);
	}

	/**
	 * 保存测试用例文件
	 * 
	 * @param name
	 *            功能名称
	 * @param url
	 *            功能URL
	 * @param ajaxData
	 *            功能输入参数
	 * @param returnJson
	 *            期望返回值
	 */
    @SmartComment("保存测试用例")
	public SmartView saveCase(String name, String url, String ajaxData, String returnJson) {
		if(Constants.getBoolean("system.deployed.status")){
			return SmartView.ERROR("部署模式不允许查看API列表"); 
		}
		
		if (name == null) {
			// Without a name, the file is named from the URL with underscores plus a random alias;
			// in this case url must not be null.
			name = url.replace("/", "_").concat("_").concat(ParameterUtils.getRandomAlias(""));
		}
		// Names holding a path separator are refused, so the case file stays directly in the case
		// folder.
		if (name.indexOf('/') > -1 || name.indexOf('\\') > -1) {
			return SmartView.ERROR("用例名称不正确");
		}
		FreeMarkerUtil.setClassPathDirctory(Constants.class);
		Map<String, Object> rootMap = new HashMap<String, Object>();
		rootMap.put("url", url);
        rootMap.put("ajaxData", ajaxData);
        rootMap.put("returnJson", returnJson); 
		// Writes "<name>.json" in the configured case folder from case.ftl; the template call's
		// boolean result is not checked, so success is reported either way.
		FreeMarkerUtil.generateCodeByTemplate(Constants.getString("system.smartweb.case.location","D:/smartweb/case/").concat(name).concat(".json"), "case.ftl", rootMap);
		return SmartView.SUCCESS();
	}


}
