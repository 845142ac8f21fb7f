/* Stand-in for the framework com.caltadex.core (not in the tree): messages from the bundles i18n/messages_<locale>.properties in the session's language. */
package com.caltadex.core.i18n;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import com.caltadex.core.session.SessionListener;
import com.caltadex.core.smart.SmartHelper;

public class I18n {
	public static final String SESSION_LOCALE = "SmartLocale";

	public static String currentLocale() {
		HttpServletRequest request = SessionListener.getHttpServletRequest();
		HttpSession session = request == null ? null : request.getSession(false);
		Object locale = session == null ? null : session.getAttribute(SESSION_LOCALE);
		return locale != null ? locale.toString() : SmartHelper.getConfigResourceString("system.default.language", "zh_CN");
	}

	private static String lookup(String key) {
		try {
			String[] p = currentLocale().split("_");
			Locale locale = p.length > 1 ? new Locale(p[0], p[1]) : new Locale(p[0]);
			return ResourceBundle.getBundle("i18n/messages", locale).getString(key);
		} catch (MissingResourceException | NullPointerException e) {
			return null;
		}
	}

	public static String message(String key) {
		return message(key, key);
	}

	public static String message(String key, String defaultText) {
		String text = key == null ? null : lookup(key);
		return text == null ? defaultText : text;
	}

	public static String message(String key, Object[] args) {
		return message(key, key, args);
	}

	public static String message(String key, String defaultText, Object... args) {
		String text = message(key, defaultText);
		return text == null || args == null || args.length == 0 ? text : MessageFormat.format(text, args);
	}

	public static String paraEmptyMsg(String paramName) {
		return message("error.param.empty", "参数{0}不能为空", paramName);
	}
}
