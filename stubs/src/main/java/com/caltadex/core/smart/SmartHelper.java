/* Stand-in for the framework com.caltadex.core (not in the tree): beans from the Spring context and the live settings. */
package com.caltadex.core.smart;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.context.ApplicationContext;

import com.caltadex.core.Const;

public class SmartHelper {
	private static ApplicationContext context;

	public static void setApplicationContext(ApplicationContext applicationContext) {
		context = applicationContext;
	}

	/** The bean of that type, or null when there is none. */
	public static <T> T getBean(Class<T> type) {
		if (context == null || type == null) {
			return null;
		}
		String[] names = context.getBeanNamesForType(type);
		return names.length == 0 ? null : context.getBean(names[0], type);
	}

	public static Map<String, Object> getConfigProperties() {
		return Const.serviceConfigMap;
	}

	public static String getWebAppPath() {
		return Const.APP_BASE_LOCATION;
	}

	/** Settings whose key starts with prefix, keys kept whole. */
	public static Map<String, String> getConfigResourceMap(String prefix) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (Map.Entry<String, Object> e : Const.serviceConfigMap.entrySet()) {
			if (e.getKey().startsWith(prefix) && e.getValue() != null) {
				map.put(e.getKey(), String.valueOf(e.getValue()));
			}
		}
		return map;
	}

	public static String getConfigResourceString(String key, String def) {
		Object v = Const.serviceConfigMap.get(key);
		return v == null || String.valueOf(v).isEmpty() ? def : String.valueOf(v);
	}

	public static Integer getConfigResourceInteger(String key, int def) {
		try {
			return Integer.valueOf(String.valueOf(Const.serviceConfigMap.get(key)).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public static List<String> getConfigResourceList(String key) {
		String v = getConfigResourceString(key, "");
		return v.isEmpty() ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(v.split("\\s*,\\s*")));
	}
}
