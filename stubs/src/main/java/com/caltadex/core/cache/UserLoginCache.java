/* Stand-in for the framework com.caltadex.core (not in the tree): the logged-in users by session, and the permission check. */
package com.caltadex.core.cache;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;

import com.caltadex.core.action.Action;
import com.caltadex.core.action.ActionBeanManager;
import com.caltadex.core.annotation.SmartNoSecurityFilter;
import com.caltadex.core.annotation.SmartRoleAccessBind;
import com.caltadex.core.privilege.JspPrivilege;
import com.caltadex.core.privilege.JspPrivilegeManager;
import com.caltadex.core.session.SessionListener;
import com.caltadex.core.smart.SmartHelper;

public class UserLoginCache {
	private static final Map<String, ISessionUser> USERS = new ConcurrentHashMap<String, ISessionUser>();
	private static volatile Set<String> noSecurityUrls = new HashSet<String>();
	private static volatile List<String> noSecurityPrefixes = new ArrayList<String>();

	public static void put(String sessionId, ISessionUser user) {
		USERS.put(sessionId, user);
	}

	public static void remove(String sessionId) {
		USERS.remove(sessionId);
	}

	public static Set<String> sessionIds() {
		return USERS.keySet();
	}

	public static ISessionUser getSessionUser() {
		String id = SessionListener.getSessionId();
		return id == null ? null : USERS.get(id);
	}

	public static ISessionUser getSessionUser(String sessionId) {
		return sessionId == null ? null : USERS.get(sessionId);
	}

	public static Object getCurrentUser(Class<?> c) {
		ISessionUser u = getSessionUser();
		return c.isInstance(u) ? u : null;
	}

	public static Integer currentUserId() {
		ISessionUser u = getSessionUser();
		return u == null ? null : u.getId();
	}

	public static String currentUserIdAsString() {
		Integer id = currentUserId();
		return id == null ? "" : String.valueOf(id);
	}

	public static String currentUserName() {
		ISessionUser u = getSessionUser();
		return u == null ? null : u.getUserName();
	}

	public static Integer currentUserType() {
		ISessionUser u = getSessionUser();
		return u == null ? null : u.getUserType();
	}

	/** The user's company, or for access-key requests the companyId the validator set. */
	public static Integer currentCompanyId() {
		ISessionUser u = getSessionUser();
		if (u != null) {
			return u.getCompanyId();
		}
		HttpServletRequest request = SessionListener.getHttpServletRequest();
		Object id = request == null ? null : request.getAttribute("companyId");
		return id == null ? null : Integer.valueOf(String.valueOf(id));
	}

	public static Object authList() {
		ISessionUser u = getSessionUser();
		return u == null || u.getAuthList() == null ? new ArrayList<String>() : u.getAuthList();
	}

	public static String checkAllowLogin(Integer userId) {
		return "success";
	}

	/** The pages of the JSP registry the current user may open, as menus. */
	public static List<Map<String, Object>> loadCurrentUserAuthMenus() {
		List<Map<String, Object>> menus = new ArrayList<Map<String, Object>>();
		for (List<JspPrivilege> list : JspPrivilegeManager.getJspPrivilegeMaps().values()) {
			for (JspPrivilege p : list) {
				if (authCheck(p.getURL())) {
					Map<String, Object> m = new HashMap<String, Object>();
					m.put("url", p.getURL());
					m.put("name", p.getDescription() == null ? p.getURL() : p.getDescription());
					menus.add(m);
				}
			}
		}
		return menus;
	}

	/** Rebuilds the actions and path prefixes that skip the security checks. */
	public static void reloadNoSecurityFilterActions() {
		Set<String> urls = new HashSet<String>();
		for (Action a : ActionBeanManager.getInstance().allActions()) {
			if (a.getMethod().isAnnotationPresent(SmartNoSecurityFilter.class)) {
				urls.add(a.getUrl());
			}
		}
		noSecurityUrls = urls;
		noSecurityPrefixes = SmartHelper.getConfigResourceList("auth.exclude.check.path.prefix");
	}

	public static boolean isExcluded(String url) {
		String u = url.startsWith("/") ? url : "/" + url;
		if (noSecurityUrls.contains(u)) {
			return true;
		}
		for (String prefix : noSecurityPrefixes) {
			if (!prefix.isEmpty() && (u.startsWith(prefix) || url.startsWith(prefix))) {
				return true;
			}
		}
		return false;
	}

	/** The role bound to an action, the method's binding before the class's, or null. */
	public static SmartRoleAccessBind roleBinding(Method m) {
		SmartRoleAccessBind bind = m.getAnnotation(SmartRoleAccessBind.class);
		return bind != null ? bind : m.getDeclaringClass().getAnnotation(SmartRoleAccessBind.class);
	}

	public static boolean authCheck(String url) {
		if (!"1".equals(SmartHelper.getConfigResourceString("auth.check", "0").trim()) || url == null) {
			return true;
		}
		List<String> suffixes = SmartHelper.getConfigResourceList("auth.check.url.suffix");
		boolean checked = suffixes.isEmpty();
		for (String s : suffixes) {
			checked |= url.endsWith(s);
		}
		if (!checked || isExcluded(url)) {
			return true;
		}
		ISessionUser u = getSessionUser();
		if (u == null) {
			return false;
		}
		if (Integer.valueOf(0).equals(u.getUserType())) {
			return true;
		}
		String slash = url.startsWith("/") ? url : "/" + url;
		Action action = ActionBeanManager.getInstance().findAction(slash);
		SmartRoleAccessBind bind = action == null ? null : roleBinding(action.getMethod());
		if (bind != null) {
			return (u.getRoleCodes() != null && u.getRoleCodes().contains(bind.assignRoleCode()))
					|| (bind.allowQueryMethodIgnore() && action.getName().matches("(list|load|get|find|query).*"));
		}
		List<String> auth = u.getAuthList();
		return auth != null && (auth.contains(slash) || auth.contains(slash.substring(1)));
	}
}
