/*
 * Serves the session-facing entry points: login by password and/or a verification code, creation
 * and delivery of codes, second password confirmation, locale choice, dashboard and menu loading,
 * and routing of views by menu id. Login requests enter through login or codeLogin. Both call
 * validateLogin to run the checks and register the session, then createLoginView to write the
 * audit log and pick a JSON, page or redirect response. The session, reached through
 * SessionListener and UserLoginRegister, is the shared state: generateValidate and sendCode store
 * codes in it, a successful login registers the user in it, and the dashboard, menu and view
 * methods read the current user back from it.
 */
package com.caltadex.web.system.index.control;

import com.caltadex.core.Const;
import com.caltadex.core.annotation.SmartComment;
import com.caltadex.core.annotation.SmartNoSecurityFilter;
import com.caltadex.core.annotation.SmartParaEncryptor;
import com.caltadex.core.annotation.SmartRoleAccessBind;
import com.caltadex.core.cache.UserLoginCache;
import com.caltadex.core.i18n.I18n;
import com.caltadex.core.privilege.JspPrivilegeManager;
import com.caltadex.core.session.SessionListener;
import com.caltadex.core.smart.SmartHelper;
import com.caltadex.core.smart.SmartView;
import com.caltadex.web.core.Constants;
import com.caltadex.web.core.control.BasicControl;
import com.caltadex.web.core.util.DateUtil;
import com.caltadex.web.core.util.I18nMessage;
import com.caltadex.web.core.util.IMSenderUtil;
import com.caltadex.web.core.util.JsonUtil;
import com.caltadex.web.core.util.ParameterUtils;
import com.caltadex.web.core.util.PasswordUtil;
import com.caltadex.web.core.util.RSA;
import com.caltadex.web.core.util.VerificationUtil;
import com.caltadex.web.system.index.entity.SysUrlMenu;
import com.caltadex.web.system.index.entity.SysUser;
import com.caltadex.web.system.index.entity.UserLoginRegister;
import com.caltadex.web.system.index.service.SysMenuService;
import com.caltadex.web.system.index.service.SysOrgService;
import com.caltadex.web.system.index.service.SysRoleService;
import com.caltadex.web.system.index.service.SysUserService;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.springframework.util.FileCopyUtils;

/**
 * The entry points used before a session exists carry SmartNoSecurityFilter: checkLogin, login,
 * codeLogin, the code and key endpoints, locale and errorView. The others do not, and several of
 * them read the current user without a null check.
 */
@SmartComment(value = "系统常用功能")
@SmartRoleAccessBind(assignRoleCode = "USER_BASE_ROLE")
public class IndexControl extends BasicControl {

	/**
	 * 密码登陆
	 */
	static final Integer PWD_LOGIN = 0;

	/**
	 * 验证码登陆
	 */
	static final Integer CODE_LOGIN = 1;

	/**
	 * 密码和验证码都需要的登陆方式
	 */
	static final Integer PWD_CODE_LOGIN = 2;

	private Logger logger = Logger.getLogger(getClass());

	/**
	 * These services are injected through the setters below. userService looks up users and checks
	 * passwords, roleService is initialised before the admin account is saved, and sysMenuService
	 * supplies menus for the tree and view methods.
	 */
	private SysUserService userService;
	private SysOrgService orgService;
	private SysRoleService roleService;
	private SysMenuService sysMenuService;

	public SysUserService getUserService() {
		return userService;
	}

	public void setUserService(SysUserService userService) {
		this.userService = userService;
	}

	public SysMenuService getSysMenuService() {
		return sysMenuService;
	}

	public void setSysMenuService(SysMenuService sysMenuService) {
		this.sysMenuService = sysMenuService;
	}

	public SysRoleService getRoleService() {
		return roleService;
	}

	public void setRoleService(SysRoleService roleService) {
		this.roleService = roleService;
	}

	public SysOrgService getOrgService() {
		return orgService;
	}

	public void setOrgService(SysOrgService orgService) {
		this.orgService = orgService;
	}

	@SmartComment(value = "验证当前session是否已登录")
	@SmartNoSecurityFilter
	public SmartView checkLogin() {
		// The result is a success carrying the whole session user, or an error when no one is
		// logged in.
		SysUser user = UserLoginRegister.getCurrentUser();
		return null != user ? SmartView.SUCCESS(user) : SmartView.ERROR("未登录");
	}

	@SmartComment(value = "加载我的权限资源")
	public SmartView loadAuthList() {
		return SmartView.SUCCESS(UserLoginRegister.authList());
	}

	/**
	 * 验证登陆参数是否正确
	 * 
	 * @return 验证通过时返回 Constants.SUCCESS,否则返回错误提示
	 */
	private String validateLogin(String username, String password, String code) {
		if (ParameterUtils.isEmptyOrNull(username)) {
			return I18n.message("error.username.required", "用户名不可为空");
		}

		// When a user is already in this session and the submitted name equals their user name,
		// phone or email, success is returned at once with no password or code check. A different
		// session user is logged out first, and a failed logout refuses the login.
		SysUser user = UserLoginRegister.getCurrentUser();
		if (null != user) {
			if (user.getUserName().equals(username) || user.getPhone().equals(username)
					|| user.getEmail().equals(username)) {
				logger.debug(user.getRealName().concat(" 欢迎你回来 ..."));
				return Constants.SUCCESS;
			}

			try {
				UserLoginRegister.logout(user.getUserName());
			} catch (Exception e) {
				return I18n.message("error.on.session.logout", "注销异常");
			}

		}

		// The value of login.validate.mode picks the login mode: 0 is password only and the
		// default, 1 is code only, and 2 needs both. For example, mode 2 with an empty code
		// returns the code-required message before any database lookup.
		Integer loginCheckMode = Constants.getInteger("login.validate.mode", PWD_LOGIN);
		if ((loginCheckMode.equals(PWD_LOGIN) || loginCheckMode.equals(PWD_CODE_LOGIN))
				&& ParameterUtils.isEmptyOrNull(password)) {
			return I18n.message("error.userpwd.required", "密码不可为空");
		}

		if ((loginCheckMode.equals(CODE_LOGIN) || loginCheckMode.equals(PWD_CODE_LOGIN))
				&& ParameterUtils.isEmptyOrNull(code)) {
			return I18n.message("error.validate.code.required", "验证码不可为空");
		}

		user = userService.getUser(username, true);
		String ret = Constants.ERROR;

		if (null == user && user == null) {
			return I18nMessage.userNotExistMessage(username);
		}

		// A disabled or deleted flag of 1 rejects the login. An expiry date strictly before now
		// also rejects it, while a null expiry date never expires.
		if (user.getDisabled().equals(1) || user.getDeleted().equals(1)) {
			return I18n.message("error.user.status.disabled", "用户已删除或已禁用");
		}

		if (user.getExpiredDate() != null && user.getExpiredDate().before(new Date())) {
			return I18n.message("error.user.status.expired", "账户已过期,请联系管理员重新激活");
		}

		// Any exception from the access rule check counts as a denial. Its message goes into the
		// returned text and into a warning audit entry.
		try {
			// 检查用户访问规则
			user.checkRule(System.currentTimeMillis());
		} catch (Exception e) {
			String tooltip = "禁止访问,原因:" + e.getMessage() + ",申请访问请联系管理员.";
			writeAuditLog("SYS_LOG_TYPE_BEYOND", tooltip, "警告", "1", "101");

			return tooltip;
		}

		// Whatever checkAllowLogin returns other than success is passed back unchanged as the
		// failure message.
		ret = UserLoginRegister.checkAllowLogin(user.getId());
		if (!Constants.SUCCESS.equals(ret)) {
			return ret;
		}

		// In "picture" mode the code is checked against the image code. Otherwise it is checked
		// against the code sent to the user's email when the mode is "email" (case-sensitive
		// here), and against the phone for any other value. A failure in that second branch always
		// returns the generic wrong-code message.
		if (loginCheckMode.equals(CODE_LOGIN) || loginCheckMode.equals(PWD_CODE_LOGIN)) {
			String codeMode = Constants.getString("login.code.send.mode", "email");
			if (codeMode.equals("picture")) {
				ret = checkValidateCode(code);
				if (!Constants.SUCCESS.equals(ret)) {
					return ret;
				}
			} else {
				ret = checkValidateCode(code,
						Constants.getString("login.code.send.mode", "email")
								.equals("email") ? user.getEmail() : user.getPhone());

				if (!Constants.SUCCESS.equals(ret)) {
					return I18n.message("error.validate.code.wrong", "验证码错误");
				}

				// In code-only mode the user's stored password value replaces the submitted one
				// before the password check below.
				if (loginCheckMode.equals(CODE_LOGIN)) {
					password = user.getPassword();
				}

			}

		}

		// The creation time is read before the password check. It is set as the last operation
		// time only after the check passes.
		long lastOpTime = user.getCreateTime().getTime();
		ret = userService.validateLogin(user, password, true);
		if (!Constants.SUCCESS.equals(ret)) {
			return ret;
		}

		user.setLastOperationTime(new Date(lastOpTime));
		// Registration puts the user into the session. The locale is then reset to
		// system.default.language, so a language chosen before login is replaced.
		UserLoginRegister.login(user);

		SessionListener.setLocale(Constants.getString("system.default.language", "zh_CN"));
		logger.info(
				username + ":" + SessionListener.getHttpServletRequest().getRemoteAddr() + " 登录成功");
		return Constants.SUCCESS;
	}

	@SmartComment(value = "生成图片验证码")
	@SmartNoSecurityFilter
	public SmartView generateValidate(Integer width, Integer height, Integer length) {
		// Missing arguments default to a 200x40 image and a 4-character code.
		width = null == width ? 200 : width;
		height = null == height ? 40 : height;
		length = null == length ? 4 : length;

		String code = VerificationUtil.getRandCode(length);
		// Each call overwrites the code held under this session key, so only the latest image's
		// code remains stored.
		SessionListener.getSession().setAttribute("__KEY_FOR_VCODE", code);
		BufferedImage bufferedImage = VerificationUtil.getImage(width, height, code);
		return SmartView.ImageView(bufferedImage);
	}

	@SmartComment(value = "生成当前session的随机编码有效时间")
	@SmartNoSecurityFilter
	public SmartView validTimeMs() {
		// The same millisecond timestamp is stored in the session and returned, which lets the
		// client and server share one value.
		Long validTimeMs = System.currentTimeMillis();
		SessionListener.getSession().setAttribute("__KEY_FOR_VALID_RAND", validTimeMs);
		return SmartView.SUCCESS(validTimeMs);
	}

	@SmartComment(value = "RSA 公钥")
	@SmartNoSecurityFilter
	public SmartView pubKey() {
		try {
			// The only failure handled is an unavailable algorithm, which becomes an error view.
			return SmartView.SUCCESS(RSA.publicKey(), "");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return SmartView.ERROR("获取公钥失败");
		}
	}

	@SmartComment(value = "验证当前用户密码是否正确")
	public SmartView validatePassword(HttpServletRequest request, String uniqueActionId,
			@SmartParaEncryptor(validator = "smart.action.parameter.validator.pwd") String password) {

		// Preconditions are a logged-in user and a non-empty uniqueActionId. The session must also
		// hold a Long expiry under uniqueActionId and the pending data under
		// "userName-uniqueActionId". For example, user "alice" with id "x1" uses the key
		// "alice-x1".
		SysUser currentUser = UserLoginRegister.getCurrentUser();
		if (ParameterUtils.isEmptyOrNull(currentUser) || ParameterUtils.isEmptyOrNull(uniqueActionId)) {
			return SmartView.ERROR(I18n.message("error.confirm.password.check.para.invalid", "二次密码验证时所提交参数不正确"));
		}

		if (request.getSession().getAttribute(uniqueActionId) == null) {
			return SmartView.ERROR(I18n.message("error.confirm.password.unique.time.lost", "二次密码验证对应的超时时间丢失"));

		}

		String attrKey = String.format("%s-%s", currentUser.getUserName(), uniqueActionId);
		// The stored attribute is cast to Long and compared in epoch milliseconds. When it has
		// expired, both session attributes are removed so the confirmation cannot be retried.
		long expiredTime = (Long) request.getSession().getAttribute(uniqueActionId);
		if (System.currentTimeMillis() > expiredTime) {
			request.getSession().removeAttribute(uniqueActionId);
			request.getSession().removeAttribute(attrKey);
			return SmartView.ERROR(I18n.message("error.confir.password.check.timeout", "二次密码验证操作超时"));
		}

		Object pwdConfirmCheckParaData = request.getSession().getAttribute(attrKey);
		if (ParameterUtils.isEmptyOrNull(pwdConfirmCheckParaData)) {
			String ret = I18n.message("error.confirm.password.check.attr.lost", "二次密码验证时找不到待验证对象");
			writeAuditLog("SYS_LOG_TYPE_AUTH", ret, "失败", "1", "101");

			logger.warn(String.format("用户名:%s,UUID:%s,错误提示:%s", currentUser.getUserName(), uniqueActionId, ret));

			return SmartView.ERROR(ret);
		}

		// The password is checked with the false flag, unlike the true used at login. Failures and
		// the success are each written to the audit log.
		String ret = userService.validateLogin(currentUser, password, false);

		if (!Constants.SUCCESS.equals(ret)) {
			writeAuditLog("SYS_LOG_TYPE_AUTH", ret, "失败", "1", "101");
			return SmartView.ERROR(ret);
		}
		writeAuditLog("SYS_LOG_TYPE_AUTH", "验证密码成功", "成功", "1", "101");
		// On success the pending data object from the session is handed back to the caller.
		return SmartView.SUCCESS(pwdConfirmCheckParaData);
	}

	@SmartComment(value = "使用用户名、密码、验证码（可选）登录")
	@SmartNoSecurityFilter
	public SmartView login(@SmartParaEncryptor String username,
			@SmartParaEncryptor(validator = "smart.action.parameter.validator.pwd") String password, String code,
			String redirectUrl) {
		// An empty username with no redirectUrl sends the browser back to the login page. With a
		// redirectUrl, it returns an error message instead.
		if (ParameterUtils.isEmptyOrNull(username)) {
			logger.info("Java Compiler 选项设置不正确也会引起该问题.");
			if (ParameterUtils.isEmptyOrNull(redirectUrl)) {
				return SmartView.redirectView(SessionListener.localLoginUrl());
			}
			return SmartView.ERROR(I18n.message("error.user.login.password.required", "用户名不可以为空"));
		}

		// An empty password is allowed only when system.validate.only.code is enabled.
		if (ParameterUtils.isEmptyOrNull(password) && !Constants.integerConfigIsEnabled("system.validate.only.code")) {
			return SmartView.ERROR(I18n.message("error.user.login.password.required", "用户密码不能为空"));
		}

		String ret = validateLogin(username, password, code);
		return createLoginView(username, ret, redirectUrl);
	}

	@SmartComment("新建ADMIN账户--测试用")
	@SmartNoSecurityFilter
	public SmartView newAdminCount() {
		// The account is created only while system.new.account.empty.disabled is off.
		if (Constants.integerConfigIsEnabled("system.new.account.empty.disabled")) {
			return SmartView.ERROR(I18n.message("system.error.forbidden", "系统禁止该操作"));
		}

		SysUser user = new SysUser();
		user.setUserName(Constants.AdminCountName);
		user.setRealName(user.getUserName());
		user.setCompanyId(-1);
		user.setHomeUrl("admin.jsp");

		// The password comes from app.default.admin.password and is stored in encrypted form.
		user.setPassword(PasswordUtil.getEncryptedStr(Constants.getString("app.default.admin.password", "123456")));
		user.setEmail("admin@mail.example");
		user.setPhone("13000000000");
		user.setState(SysUser.PWD_NORMAL);
		user.setUserType(Constants.DEFAULT_ADMIN_USER_TYPE);

		// Roles are initialised before the user is saved. Afterwards the browser is redirected to
		// the login page.
		roleService.init();
		userService.saveRegisterUser(user);

		return SmartView.redirectView(SessionListener.localLoginUrl());
	}

	@SmartComment(value = "验证码登录--使用邮箱或手机号作为用户名")
	@SmartNoSecurityFilter
	public SmartView codeLogin(String username, String code) {
		if (ParameterUtils.isEmptyOrNull(username)) {
			logger.info("手机号不能为空.");
			return paramEmptyView("phone");
		}

		if (ParameterUtils.isEmptyOrNull(code)) {
			logger.info("验证码号不能为空.");
			return paramEmptyView("code");
		}

		// The submitted name is only used to find the user. validateLogin then receives the stored
		// user name and stored password. The response always takes the "ajax" form, a JSON map of
		// the user's details.
		SysUser user = userService.getSimpleUserInfo(username);
		if (user == null) {
			return SmartView.ERROR(I18n.message("error.user.not.exist", "用户不存在"));
		}

		String ret = validateLogin(user.getUserName(), user.getPassword(), code);
		return createLoginView(user.getUserName(), ret, "ajax");
	}

	private SmartView createLoginView(String userName, String validateResult, String redirectUrl) {
		// A null or empty redirectUrl is normalised to "", which later decides both the success
		// page and whether a failure is audited.
		if (ParameterUtils.isEmptyOrNull(redirectUrl)) {
			redirectUrl = "";
		}
		if (Constants.SUCCESS.equals(validateResult)) {
			UserLoginRegister.getCurrentUser().setLoginRedirectUrl(redirectUrl);

			writeAuditLog("SYS_LOG_TYPE_LOGIN", UserLoginRegister.currentUserName() + " 登陆系统成功", "成功",
					"1", "101");
			// For "ajax" the reply is a map of id and names. When the user has an organisation,
			// its name, full name, id and code are added, and the code is also put into the
			// UserOrgCode session attribute. A failure writing that attribute is logged and does
			// not fail the login.
			if ("ajax".equals(redirectUrl)) {
				SysUser user = UserLoginRegister.getCurrentUser();
				Map<String, Object> retUserInfo = new HashMap<>();
				retUserInfo.put("id", user.getId());
				retUserInfo.put("userName", user.getUserName());
				retUserInfo.put("realName", user.getRealName());
				if (user.getOrg() != null) {
					retUserInfo.put("orgName", user.getOrg().getName());
					retUserInfo.put("orgFullName", user.getOrg().getNames());
					retUserInfo.put("orgId", user.getOrg().getId());
					retUserInfo.put("orgCode", user.getOrg().getOrgCode());

					if (!ParameterUtils.isEmptyOrNull(user.getOrg().getOrgCode())) {
						try {
							SessionListener.getSession().setAttribute("UserOrgCode",
									user.getOrg().getOrgCode());
						} catch (Exception e) {
							logger.info("写Session变量UserOrgCode时异常", e);
						}
					}

				}
				return SmartView.SUCCESS(user == null ? "" : retUserInfo);
			}
			if (redirectUrl.startsWith("/pageView-")) {
				// The prefix and the last three characters are stripped to get the menu id. For
				// example, "/pageView-17abc" opens menu "17".
				return openView(redirectUrl.substring("/pageView-".length(), redirectUrl.length() - 3));
			}
			return dashboard();
		}
		// A failure with no redirectUrl only redirects to the login page. It writes no audit entry
		// and does not count the failure.
		if (ParameterUtils.isEmptyOrNull(redirectUrl)) {
			return SmartView.redirectView(SessionListener.localLoginUrl());
		}
		writeAuditLog("SYS_LOG_TYPE_LOGIN", userName + " 登陆系统失败", "失败", "1", "101");
		// Once the failure count exceeds system.uesr.lock.error.times (default 3), each further
		// failure adds a warning audit entry. With the default, the fourth failure is the first to
		// trigger it.
		int failedCounts = UserLoginRegister.checkFiledLogin(userName);
		if (failedCounts > Constants.getInteger("system.uesr.lock.error.times", 3)) {// 多次连续登陆失败时，需要记录审计日志，以提示是否异常
			writeAuditLog("SYS_LOG_TYPE_LOGIN",
					userName + " 登陆系统累计失败:" + failedCounts + "次,原因:" + validateResult, "警告", "1", "101");
		}

		return SmartView.ERROR(validateResult);
	}

	@SmartComment(value = "发送登录验证码")
	@SmartNoSecurityFilter
	public SmartView sendLoginCode(String username) {
		// The request is refused when already logged in, and with "disabled" when the mode is
		// password only. It is also refused when the user is unknown.
		if (SessionListener.isLogin()) {
			return SmartView.ERROR(I18n.message("error.session.logined.waring", "当前用户已经登陆"));
		}

		Integer loginCheckMode = Constants.getInteger("login.validate.mode", PWD_LOGIN);
		if (!(loginCheckMode.equals(CODE_LOGIN) || loginCheckMode.equals(PWD_CODE_LOGIN))) {
			return SmartView.ERROR("disabled",
					I18n.message("error.code.login.disabled", "登陆验证码功能未开启"));
		}

		SysUser u = userService.getSimpleUserInfo(username);
		if (u == null) {
			return SmartView.ERROR(I18n.message("error.user.not.exist", "用户不存在"));
		}

		String senderStyle = Constants.getString("login.code.send.mode", "email");
		// The mode is matched ignoring case here. Values other than "email" send the code to the
		// phone.
		if ("email".equalsIgnoreCase(senderStyle)) {
			return sendCode(u.getEmail());
		}
		return sendCode(u.getPhone());
	}

	@SmartComment(value = "发送通用验证码")
	@SmartNoSecurityFilter
	public SmartView sendCode(String recvAddress) {
		if (ParameterUtils.isEmpty(recvAddress)) {
			return SmartView.ERROR(I18n.message("error.user.login.username.required", "必须输入登录账号"));
		}

		// The address must look like an email or a mobile number. A code that is still valid for
		// the address blocks a new send.
		if (!ParameterUtils.isEmailAddress(recvAddress) && !ParameterUtils.isMobileNumber(recvAddress)) {
			return SmartView.ERROR(I18n.message("error.send.code.support", "仅可以发送邮件或短信"));
		}

		if (vCodeStatusIsValid(recvAddress)) {
			return SmartView.ERROR(I18n.message("error.send.code.exists", "验证码存在"));
		}
		int validateCodeLen = 6;
		int validateExpireMinutes = 3;
		try {
			// A failed config read leaves the defaults of a 6-character code and a 3-minute
			// lifetime.
			validateCodeLen = Constants.getInteger("system.validate.code.length", validateCodeLen);
		} catch (Exception e) {
			logger.warn("system config miss key==system.validate.code.length,use default length==6");
		}

		try {
			validateExpireMinutes = Constants.getInteger("system.validate.code.expire.min", validateExpireMinutes);

		} catch (Exception e) {
			logger.warn("system config miss key==system.validate.code..expire.min,use default length==1 minute");
		}

		try {
			// Expiry is now plus minutes times 60000. For example, 3 minutes gives 180000 ms.
			long expiredDate = Calendar.getInstance().getTimeInMillis() + (validateExpireMinutes * 60 * 1000);
			String vCode = ParameterUtils.generateRandomString(validateCodeLen,
					Constants.getString("system.validate.code.charset", "0123456789"));

			Map<String, Object> attr = new HashMap<>();
			attr.put("vCode", vCode);
			attr.put("startDate", DateUtil.format(new Date()));
			attr.put("expiredDate", DateUtil.format(new Date(expiredDate)));

			// The code is written to the session only after the send reports success. A false
			// result gives "send failed", and any exception gives the "no send service" error.
			if (IMSenderUtil.sendMessage(new String[] { recvAddress }, attr,
					Constants.getString("system.validate.code.template"))) {

				logger.info("客户端:" + SessionListener.getCurrentSessionRemoteIP() + "申请验证码,接受地址: " + recvAddress);
				// 将验证的信息写入session
				wirteValidateCodeToSession(recvAddress, vCode, expiredDate);
			} else {
				return SmartView.ERROR(I18n.message("system.message.send.failed", "信息发送失败."));
			}

		} catch (Exception e) {
			return SmartView.ERROR(I18n.message("error.send.code.service.empty", "未配置发送服务或服务不存在"));
		}

		return SmartView.SUCCESS(I18n.message("error.send.code.success", "验证码发送成功"));
	}

	@SmartComment(value = "语言列表")
	@SmartNoSecurityFilter
	public SmartView locale() {

		// Languages come from config keys with the "locale.languages." prefix. When there are
		// none, a single zh_CN entry is used.
		Map<String, String> languageMap = SmartHelper.getConfigResourceMap("locale.languages.");
		if (languageMap == null || languageMap.isEmpty()) {
			languageMap = new HashMap<>();
			languageMap.put("locale.languages." + "zh_CN", "中文");
		}
		List<Map<String, Object>> languageList = new ArrayList<>();
		Map<String, Object> tmpMap = null;
		// Each id is the key minus the prefix, so "locale.languages.en_US" gives "en_US". The list
		// follows the map's key order.
		int offset = "locale.languages.".length();
		for (String k : languageMap.keySet()) {
			tmpMap = new HashMap<>();
			tmpMap.put("id", k.substring(offset));
			tmpMap.put("text", languageMap.get(k));
			languageList.add(tmpMap);
		}
		return SmartView.SUCCESS(languageList);
	}

	@SmartComment(value = "设置当前语言")
	@SmartNoSecurityFilter
	public SmartView changeLocale(String locale) {

		Map<String, String> languageMap = SmartHelper.getConfigResourceMap("locale.languages.");
		// Only locales with a configured language entry are accepted.
		if (!languageMap.containsKey("locale.languages." + locale)) {
			return SmartView.ERROR("No Translation Config is set for " + locale);
		}

		return SessionListener.setLocale(locale) ? SmartView.SUCCESS(I18n.message("language.change.success"))
				: SmartView.ERROR("Locale switch failed.");
	}

	@SmartComment(value = "用户控制台View接口")
	public SmartView dashboard() {
		SysUser user = UserLoginRegister.getCurrentUser();

		// A user who logged in with the original password is sent to a password change page when
		// system.user.password.original.usable is not enabled. That page can be configured per
		// user type.
		if (user != null && user.isOrginalPwdLogin()
				&& !Constants.integerConfigIsEnabled("system.user.password.original.usable")) {

			Map<String, Object> attr = new HashMap<String, Object>();
			attr.put("userId", UserLoginRegister.currentUserId());
			return SmartView.JspView(Constants.getString("system.user.password.change.usertype-" + user.getUserType(),
					"jsp/system/change_password"), attr);
		}

		// Precedence for the home page: admin.jsp for a system administrator when the file exists,
		// then the user's homeUrl, then system.user.home.page (default index.jsp).
		String dashBoardJspViewName = Constants.getString("system.user.home.page", "index.jsp");

		if (UserLoginRegister.currentUserIsSysAdmin()
				&& new File(Constants.APP_BASE_LOCATION + "admin.jsp").exists()) {
			dashBoardJspViewName = "admin.jsp";
		} else if (!ParameterUtils.isEmptyOrNull(user.getHomeUrl())) {
			dashBoardJspViewName = user.getHomeUrl();
		}

		logger.debug("now to load dashboard view is:" + dashBoardJspViewName);
		// A ".jsp" name is turned into a JSP view by dropping the suffix, so "index.jsp" becomes
		// "index".
		if (dashBoardJspViewName.endsWith(".jsp")) {
			dashBoardJspViewName = dashBoardJspViewName.substring(0, dashBoardJspViewName.length() - 4);

			return SmartView.JspView(dashBoardJspViewName);
		}
		// Any other name is read as a file under the application base and previewed as HTML. If
		// the read fails, the preview shows "Error Load Page:" followed by the name.
		ByteArrayInputStream ins = new ByteArrayInputStream(("Error Load Page:").concat(dashBoardJspViewName).getBytes());

		String url = dashBoardJspViewName;
		try {

			ins = new ByteArrayInputStream(FileCopyUtils.copyToByteArray(new File(Const.APP_BASE_LOCATION + url)));
		} catch (IOException e) {
			logger.warn("读取" + url + "失败", e);
		}

		return SmartView.FilePreview(ins, Constants.FileTypeSuffix.HTML.value());
	}

	@SmartComment(value = "获取用户导航菜单列表或树")
	public SmartView menuTree() {

		SysUser u = UserLoginRegister.getCurrentUser();

		// An admin-type user with auth.admin.menu.json.enabled gets the menu straight from a JSON
		// file.
		if (Constants.DEFAULT_ADMIN_USER_TYPE.equals(u.getUserType())
				&& Constants.integerConfigIsEnabled("auth.admin.menu.json.enabled")) {
			return menuFileToView(Constants.getString("auth.admin.menu.file.name", "resources/data/menu.json"));
		}

		if (u.hasSysRole()) {
			List<Map<String, Object>> menus = UserLoginRegister.loadCurrentUserAuthMenus();

			// Synthetic ids count down from 0. The group gets 0 and two menus get -1 and -2, all
			// with pid 0.
			int idx = 0;
			Map<String, Object> topMenu = new HashMap<>();
			topMenu.put("id", idx--);
			topMenu.put("icon", "fa-folder");
			topMenu.put("name", I18n.message("system.message.inner.menu.group", "我的菜单"));

			for (Map<String, Object> menu : menus) {
				menu.put("id", idx--);
				menu.put("icon", "fa-link");
				menu.put("pid", 0);
				// The first character of each URL is dropped, so "/a/b.jsp" becomes "a/b.jsp".
				menu.put("url", String.valueOf(menu.get("url")).substring(1));

				topMenu.put("children", new ArrayList<Map<String, Object>>());
			}

			// The group's children are set to the menu list here, replacing the empty lists put in
			// the loop.
			topMenu.put("children", menus);

			return SmartView.SUCCESS(new Object[] { topMenu });
		}

		List<SysUrlMenu> menuList = sysMenuService.loadUserNaviMenus(u.getId(),
				SysUrlMenu.MenuPos.DISPLAY_NAVI_MENU);

		// When system.menu.url.hidden is 1, every URL is blanked before the tree is built.
		boolean disableUrlShow = SmartHelper.getConfigResourceInteger("system.menu.url.hidden", 0)
				.equals(1);
		if (disableUrlShow) {
			for (SysUrlMenu m : menuList) {
				m.setUrl("");
			}
		}

		return SmartView.SUCCESS(sysMenuService.processMenuTree(menuList, false));
	}

	@SmartComment(value = "加载右键菜单树")
	public SmartView rightMenuTree(String linkRss, String excludeRss) {

		SysUser u = UserLoginRegister.getCurrentUser();

		List<SysUrlMenu> menuList = sysMenuService.loadUserNaviMenus(u.getId(),
				SysUrlMenu.MenuPos.DISPLAY_RIGHT_MENU);

		if (linkRss == null) {
			linkRss = "";
		}

		if (excludeRss == null) {
			excludeRss = "";
		}

		// With neither filter given, the full right-click menu tree is returned.
		if (linkRss.isEmpty() && excludeRss.isEmpty()) {
			return SmartView.SUCCESS(sysMenuService.processMenuTree(menuList, false));
		}

		List<Integer> removedIds = new ArrayList<>();
		List<SysUrlMenu> result = new ArrayList<>();

		for (SysUrlMenu m : menuList) {

			// linkRss keeps only menus whose comma-separated linkRss list contains it as an exact
			// element. excludeRss drops menus whose excludeRss list contains it.
			if (!linkRss.isEmpty() && !Arrays.asList(m.getLinkRss().split(",")).contains(linkRss)) {
				removedIds.add(m.getId());
				continue;
			}

			if (!excludeRss.isEmpty() && Arrays.asList(m.getExcludeRss().split(",")).contains(excludeRss)) {
				removedIds.add(m.getId());
				continue;
			}

			// Children of removed menus are dropped only when the parent came earlier in the list.
			// For example, once menu 5 is removed, a later menu with pid 5 is removed too.
			if (removedIds.contains(m.getPid())) {
				removedIds.add(m.getId());
				continue;
			}

			result.add(m);
		}

		return SmartView.SUCCESS(sysMenuService.processMenuTree(result, false));
	}

	private SmartView menuFileToView(String menuFileName) {
		try {
			// The path is the application base, a separator and the configured name. The file is
			// read as UTF-8 and parsed into a list, and an IO failure becomes an error view.
			File jsonFile = new File(Const.APP_BASE_LOCATION + File.separator + menuFileName);
			logger.debug("Get menu from " + jsonFile.getAbsolutePath());
			String content = new String(FileCopyUtils.copyToByteArray(jsonFile), Constants.UTF8);
			return SmartView.SUCCESS(JsonUtil.getListByJson(content));
		} catch (IOException e) {
			return SmartView.ERROR("读取管理员菜单文件时失败:" + e.getMessage());
		}
	}

	@SmartComment("打开视图页面")
	public SmartView pageView(HttpServletRequest request) {
		String menuId = null;
		// The id comes from a request attribute, not a request parameter.
		Object o = request.getAttribute("menuId");
		if (o != null) {
			menuId = String.valueOf(o);
		}
		return openView(menuId);
	}

	private SmartView openView(String menuId) {
		logger.debug("menuId==" + menuId);
		if (ParameterUtils.isEmptyOrNull(menuId)) {
			logger.warn("menuId==" + menuId + " 为空,访问失败");
			return SmartView.JspView("jsp/error/404");
		}
		String url = "";

		// There are three id forms. A numeric id returns the stored menu URL when the id is valid
		// and the menu exists. An id ending in "-html" maps into jsp/, so "help-html" becomes
		// "jsp/help.html". Any other id is resolved by JspPrivilegeManager.
		if (ParameterUtils.isNumeric(menuId)) {// 数字ID对应菜单表中的记录
			Integer mId = Integer.parseInt(menuId);
			if (ParameterUtils.isValidateId(mId)) {
				SysUrlMenu menu = sysMenuService.getOne(mId);
				if (menu != null) {
					url = menu.getUrl();
				}
			}
		} else if (menuId.endsWith("-html")) {// 以-html结尾的映射为jsp目录下的html文件
			url = "jsp/" + menuId.replace("-html", ".html");
		} else {// 其余按JSP权限配置解析
			url = JspPrivilegeManager.getJspUrl(menuId);
		}

		if (ParameterUtils.isEmptyOrNull(url)) {
			logger.debug("访问链接不能存在");
			return SmartView.JspView("jsp/error/404");
		}

		// A URL failing the current user's auth check gets the forbidden page, and the attempt is
		// logged with the user.
		if (!UserLoginCache.authCheck(url)) {
			logger.warn(UserLoginRegister.getCurrentUser().toString().concat(" 尝试访问:").concat(url));

			return SmartView.HtmlView("jsp/error/forbidden.html", "forbidden");
		}

		// ".jsp" URLs lose their suffix. ".html" and ".vue" URLs have "/" swapped for the platform
		// separator. Anything else is a 404.
		if (url.endsWith(".jsp")) {
			return SmartView.JspView(url.substring(0, url.length() - 4));
		}

		if (url.endsWith(".html") || url.endsWith(".vue")) {
			return SmartView.HtmlView(url.replace("/", File.separator), "menuName");
		}

		logger.warn("访问:" + url + " 失败，找不到.");

		return SmartView.JspView("jsp/error/404");
	}

	@SmartComment(value = "错误提示")
	public SmartView internalError(String code) {
		// The message key is built from the code. The fallback text is the code followed by the
		// exception label.
		return SmartView.ERROR(I18n.message("error.exception." + code + ".message", code + "异常"));
	}

	@SmartComment(value = "跳转错误页面")
	@SmartNoSecurityFilter
	public SmartView errorView(String code) {
		// A non-null code must be only word characters or hyphens. The view name comes from i18n
		// with jsp/error/<code> as default, so "500" gives "jsp/error/500".
		if (code != null && !code.matches("[\\w-]+")) {
			return SmartView.JspView("jsp/error/404");
		}
		return SmartView.JspView(I18n.message("error.exception." + code + ".view", "jsp/error/" + code));
	}
}
