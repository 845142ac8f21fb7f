/* Stand-in for the framework com.caltadex.core (not in the tree): the security of each *.do request (login, access keys, roles, password confirmation). */
package com.caltadex.core.session;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.springframework.web.multipart.commons.CommonsMultipartResolver;

import com.caltadex.core.action.AccessKeyActionInfo;
import com.caltadex.core.action.Action;
import com.caltadex.core.action.ActionBeanManager;
import com.caltadex.core.annotation.SmartIgnorePwdConfirm;
import com.caltadex.core.annotation.SmartNoSecurityFilter;
import com.caltadex.core.annotation.SmartPwdConfirmRequired;
import com.caltadex.core.cache.UserLoginCache;
import com.caltadex.core.i18n.I18n;
import com.caltadex.core.smart.SmartDispatcherServlet;
import com.caltadex.core.smart.SmartHelper;
import com.caltadex.core.smart.SmartView;
import com.caltadex.core.validator.Validator;

public class SessionFilter implements Filter {
	public static final String ACTION_ATTR = "SmartAction";
	public static final String PWD_CONFIRM_ID = "uniqueActionId";
	public static final String PWD_CONFIRM_TOKEN = "pwdConfirmToken";
	private static final Logger logger = Logger.getLogger(SessionFilter.class);
	private static SessionFilter instance = new SessionFilter();
	private final CommonsMultipartResolver multipartResolver = new CommonsMultipartResolver();

	public SessionFilter() {
		instance = this;
	}

	public static SessionFilter getInstance() {
		return instance;
	}

	/** The actions neither bound to a role nor open to all: the ones a business role must be granted. */
	public List<Action> getUnRoleBindAction() {
		List<Action> list = new ArrayList<Action>();
		for (Action a : ActionBeanManager.getInstance().allActions()) {
			if (UserLoginCache.roleBinding(a.getMethod()) == null && !a.getMethod().isAnnotationPresent(SmartNoSecurityFilter.class)) {
				list.add(a);
			}
		}
		return list;
	}

	@Override
	public void init(FilterConfig filterConfig) {
	}

	@Override
	public void destroy() {
	}

	@Override
	public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException {
		HttpServletRequest request = (HttpServletRequest) req;
		HttpServletResponse response = (HttpServletResponse) res;
		request.setCharacterEncoding("UTF-8");
		if (multipartResolver.isMultipart(request)) {
			request = multipartResolver.resolveMultipart(request);
		}
		SessionListener.bind(request);
		try {
			String path = request.getServletPath() + (request.getPathInfo() == null ? "" : request.getPathInfo());
			if (path.startsWith("/pageView-")) {
				request.setAttribute("menuId", path.substring("/pageView-".length(), path.length() - ".do".length()));
				path = "/pageView.do";
			}
			Action action = ActionBeanManager.getInstance().findAction(path);
			if (action == null) {
				response.setStatus(HttpServletResponse.SC_NOT_FOUND);
				SmartView.ERROR(I18n.message("error.action.notfound", "找不到请求的服务") + ":" + path).render(request, response, SmartDispatcherServlet.MAPPER);
				return;
			}
			request.setAttribute(ACTION_ATTR, action);
			String refused = check(request, action);
			if (refused == null) {
				chain.doFilter(request, response);
			} else if (!SessionListener.isLogin() && request.getHeader("Accept") != null && request.getHeader("Accept").startsWith("text/html")) {
				response.sendRedirect(SessionListener.localLoginUrl());
			} else if (refused.startsWith(PWD_CONFIRM_ID)) {
				SmartView.ERROR(refused.substring(PWD_CONFIRM_ID.length() + 1), I18n.message("error.confirm.password.required", "该操作需要验证密码"))
						.render(request, response, SmartDispatcherServlet.MAPPER);
			} else {
				SmartView.ERROR(refused).render(request, response, SmartDispatcherServlet.MAPPER);
			}
		} finally {
			if (request instanceof org.springframework.web.multipart.MultipartHttpServletRequest) {
				multipartResolver.cleanupMultipart((org.springframework.web.multipart.MultipartHttpServletRequest) request);
			}
			SessionListener.bind(null);
		}
	}

	/** null when the request may run the action, else the reason it is refused. */
	String check(HttpServletRequest request, Action action) {
		if (UserLoginCache.isExcluded(action.getUrl())) {
			return null;
		}
		if (!SessionListener.isLogin()) {
			String accessKey = request.getParameter("accessKey");
			return accessKey == null || accessKey.isEmpty() ? I18n.message("error.user.not.login", "用户未登录")
					: validateAccessKey(new AccessKeyActionInfo(accessKey, action.getUrl()));
		}
		if (!UserLoginCache.authCheck(action.getUrl())) {
			logger.warn(UserLoginCache.currentUserName() + " 无权访问 " + action.getUrl());
			return I18n.message("error.user.no.privilege", "没有访问该服务的权限");
		}
		return confirmPassword(request, action);
	}

	/** The access-key validators named by auth.access.key.validator.class, tried in turn. */
	private String validateAccessKey(AccessKeyActionInfo info) {
		String reason = I18n.message("error.access.key.invalid", "访问密钥无效");
		for (String className : SmartHelper.getConfigResourceList("auth.access.key.validator.class")) {
			try {
				Validator v = (Validator) Class.forName(className).getDeclaredConstructor().newInstance();
				if (v.validate(info)) {
					return null;
				}
				if (v.errorMessage() != null && !v.errorMessage().isEmpty()) {
					reason = v.errorMessage();
				}
			} catch (ReflectiveOperationException | RuntimeException e) {
				logger.warn("访问密钥验证异常:" + className, e);
			}
		}
		return reason;
	}

	/** Actions of a @SmartPwdConfirmRequired control run only with the token that validatePassword.do hands out. */
	private String confirmPassword(HttpServletRequest request, Action action) {
		if (!action.getMethod().getDeclaringClass().isAnnotationPresent(SmartPwdConfirmRequired.class)
				|| action.getMethod().isAnnotationPresent(SmartIgnorePwdConfirm.class)) {
			return null;
		}
		HttpSession session = request.getSession();
		String id = request.getParameter(PWD_CONFIRM_ID);
		String key = UserLoginCache.currentUserName() + "-" + id;
		Object token = id == null ? null : session.getAttribute(key);
		if (token != null && token.equals(request.getParameter(PWD_CONFIRM_TOKEN))) {
			session.removeAttribute(id);
			session.removeAttribute(key);
			return null;
		}
		id = UUID.randomUUID().toString();
		session.setAttribute(id, System.currentTimeMillis() + 5 * 60 * 1000L);
		session.setAttribute(UserLoginCache.currentUserName() + "-" + id, UUID.randomUUID().toString());
		return PWD_CONFIRM_ID + ":" + id;
	}
}
