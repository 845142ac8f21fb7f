/* Stand-in for the framework com.caltadex.core (not in the tree): the JSP pages found by SmartJspResource, by module folder. */
package com.caltadex.core.privilege;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

public class JspPrivilegeManager {
	private static volatile Map<String, LinkedList<JspPrivilege>> maps = new LinkedHashMap<String, LinkedList<JspPrivilege>>();

	public static Map<String, LinkedList<JspPrivilege>> getJspPrivilegeMaps() {
		return maps;
	}

	public static void setJspPrivilegeMaps(Map<String, LinkedList<JspPrivilege>> jspPrivilegeMaps) {
		maps = jspPrivilegeMaps;
	}

	/** The JSP url (relative, no leading "/") of a page id: the page's path under jsp/ without ".jsp", "/" written as "-". */
	public static String getJspUrl(String menuId) {
		for (LinkedList<JspPrivilege> list : maps.values()) {
			for (JspPrivilege p : list) {
				String url = p.getURL().substring(1);
				if (url.substring("jsp/".length(), url.length() - ".jsp".length()).replace('/', '-').equals(menuId)) {
					return url;
				}
			}
		}
		return null;
	}
}
