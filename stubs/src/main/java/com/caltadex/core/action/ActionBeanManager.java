/* Stand-in for the framework com.caltadex.core (not in the tree): the registry of controls and their actions, built from the *Control beans. */
package com.caltadex.core.action;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.context.ApplicationContext;
import org.springframework.util.ClassUtils;

import com.caltadex.core.annotation.SmartComment;
import com.caltadex.core.smart.SmartView;

public class ActionBeanManager {
	private static final ActionBeanManager INSTANCE = new ActionBeanManager();

	/** module -> sub-module -> bean name -> bean */
	private final Map<String, Map<String, Map<String, ActionBean>>> modules = new LinkedHashMap<>();
	private final Map<String, Action> byUrl = new LinkedHashMap<>();

	public static ActionBeanManager getInstance() {
		return INSTANCE;
	}

	/** Registers every bean of a class <base>.<module>.<sub>.control.<Name>Control. */
	public synchronized void scan(ApplicationContext context) {
		modules.clear();
		byUrl.clear();
		for (String beanName : context.getBeanDefinitionNames()) {
			Class<?> type = context.getType(beanName);
			if (type == null) {
				continue;
			}
			type = ClassUtils.getUserClass(type);
			if ( !type.getSimpleName().endsWith("Control") || Modifier.isAbstract(type.getModifiers())) {
				continue;
			}
			String[] p = type.getPackage().getName().split("\\.");
			if (p.length < 5 || !"control".equals(p[p.length - 1])) {
				continue;
			}
			String module = p[p.length - 3], sub = p[p.length - 2];
			String name = type.getSimpleName().substring(0, type.getSimpleName().length() - "Control".length());
			name = Character.toLowerCase(name.charAt(0)) + name.substring(1);
			Map<String, ActionBean> beans = modules.computeIfAbsent(module, k -> new LinkedHashMap<>()).computeIfAbsent(sub, k -> new LinkedHashMap<>());
			if (beans.containsKey(name)) {
				continue;
			}
			Object control = context.getBean(beanName);
			ActionBean bean = new ActionBean(module, sub, name, comment(type.getAnnotation(SmartComment.class)), control);
			beans.put(name, bean);
			for (Method m : type.getDeclaredMethods()) {
				if (Modifier.isPublic(m.getModifiers()) && SmartView.class.equals(m.getReturnType())) {
					String url = url(module, sub, name, m.getName());
					Action a = new Action(bean, m, comment(m.getAnnotation(SmartComment.class)), url);
					byUrl.putIfAbsent(url, a);
					byUrl.putIfAbsent("/" + module + "/" + sub + "/" + name + "/" + m.getName() + ".do", a);
				}
			}
		}
	}

	private static String comment(SmartComment c) {
		return c == null ? null : c.value();
	}

	/** The action URL with module "system", sub-module "index" and bean "index" left out. */
	public static String url(String module, String sub, String bean, String action) {
		StringBuilder sb = new StringBuilder();
		if (!"system".equals(module)) {
			sb.append('/').append(module);
		}
		if (!"index".equals(sub)) {
			sb.append('/').append(sub);
		}
		if (!"index".equals(bean)) {
			sb.append('/').append(bean);
		}
		return sb.append('/').append(action).append(".do").toString();
	}

	/** The action for a path such as /user/list.do, or null. */
	public Action findAction(String path) {
		return byUrl.get(path);
	}

	public List<Action> allActions() {
		List<Action> list = new ArrayList<>();
		for (Map.Entry<String, Action> e : byUrl.entrySet()) {
			if (e.getKey().equals(e.getValue().getUrl())) {
				list.add(e.getValue());
			}
		}
		return list;
	}

	public List<String> getModules() {
		return new ArrayList<>(modules.keySet());
	}

	public List<String> getSubModules(String module) {
		return new ArrayList<>(modules.getOrDefault(module, new LinkedHashMap<>()).keySet());
	}

	public List<ActionBean> getBeans(String module, String subModule) {
		List<ActionBean> list = new ArrayList<>();
		for (ActionBean b : modules.getOrDefault(module, new LinkedHashMap<>()).getOrDefault(subModule, new LinkedHashMap<>()).values()) {
			list.add(new ActionBean(b.getModule(), b.getSubModule(), b.getName(), b.getComment(), b.getControl()));
		}
		return list;
	}

	public List<Action> getActions(String module, String subModule, String beanName) {
		List<Action> list = new ArrayList<>();
		for (Action a : allActions()) {
			ActionBean b = a.getBean();
			if (b.getModule().equals(module) && b.getSubModule().equals(subModule) && b.getName().equals(beanName)) {
				list.add(new Action(b, a.getMethod(), a.getComment(), a.getUrl()));
			}
		}
		return list;
	}
}
