/* Stand-in for the framework com.caltadex.core (not in the tree): keeps the current request and the sessions, and logs users in and out. */
package com.caltadex.core.session;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletRequestEvent;
import javax.servlet.ServletRequestListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import com.caltadex.core.cache.ISessionUser;
import com.caltadex.core.cache.UserLoginCache;
import com.caltadex.core.i18n.I18n;

public class SessionListener implements HttpSessionListener, ServletRequestListener {
	public static final String SESSION_USER = "UserObject";
	private static final ThreadLocal<HttpServletRequest> REQUEST = new ThreadLocal<HttpServletRequest>();

	public static void bind(HttpServletRequest request) {
		if (request == null) {
			REQUEST.remove();
		} else {
			REQUEST.set(request);
		}
	}

	@Override
	public void requestInitialized(ServletRequestEvent sre) {
		if (sre.getServletRequest() instanceof HttpServletRequest) {
			bind((HttpServletRequest) sre.getServletRequest());
		}
	}

	@Override
	public void requestDestroyed(ServletRequestEvent sre) {
		REQUEST.remove();
	}

	@Override
	public void sessionCreated(HttpSessionEvent se) {
	}

	@Override
	public void sessionDestroyed(HttpSessionEvent se) {
		UserLoginCache.remove(se.getSession().getId());
	}

	public static HttpServletRequest getHttpServletRequest() {
		return REQUEST.get();
	}

	public static HttpSession getSession() {
		HttpServletRequest request = REQUEST.get();
		return request == null ? null : request.getSession(true);
	}

	public static String getSessionId() {
		HttpServletRequest request = REQUEST.get();
		HttpSession session = request == null ? null : request.getSession(false);
		return session == null ? null : session.getId();
	}

	public static boolean isLogin() {
		return UserLoginCache.getSessionUser() != null;
	}

	public static void login(Integer userId, ISessionUser user) {
		HttpSession session = getSession();
		session.setAttribute(SESSION_USER, user);
		UserLoginCache.put(session.getId(), user);
	}

	public static void logout() throws Exception {
		HttpServletRequest request = REQUEST.get();
		HttpSession session = request == null ? null : request.getSession(false);
		if (session != null) {
			UserLoginCache.remove(session.getId());
			session.invalidate();
		}
	}

	public static List<String> loginedUserSessionIds() {
		return new ArrayList<String>(UserLoginCache.sessionIds());
	}

	public static boolean setLocale(String locale) {
		if (locale == null || !locale.matches("[a-z]{2}(_[A-Z]{2})?") || getSession() == null) {
			return false;
		}
		getSession().setAttribute(I18n.SESSION_LOCALE, locale);
		return true;
	}

	public static String localLoginUrl() {
		HttpServletRequest request = REQUEST.get();
		return (request == null ? "" : request.getContextPath()) + "/login.jsp";
	}

	public static String getCurrentSessionRemoteIP() {
		HttpServletRequest request = REQUEST.get();
		if (request == null) {
			return null;
		}
		String ip = request.getHeader("X-Forwarded-For");
		return ip == null || ip.isEmpty() ? request.getRemoteAddr() : ip.split(",")[0].trim();
	}

	public static boolean isCasBackendLoginModeEnabled() {
		return false;
	}

	public static String sendRemoteLoginAccess(String userName, String password) {
		return I18n.message("error.cas.login.disabled", "未启用CAS登录");
	}
}
