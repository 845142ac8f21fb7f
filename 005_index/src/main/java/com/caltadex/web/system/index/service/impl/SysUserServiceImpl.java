/*
 * Manages the system's web users on top of a set of ORM DAOs, a JdbcDao and an optional extension
 * service: creating, importing, registering, updating, deleting and loading users, plus the links
 * that tie users to organizations and roles. Login checks combine several things in order: lock
 * records, an inactivity limit, a password backup copy, and either remote or local password
 * comparison. Failed logins feed the lock records that markLockedUser writes and checkUserLocked
 * reads. When the extension service class is configured, most write and lookup paths also call it
 * with the shared jdbcDao. Methods report failure by returning a message string and success by
 * returning Constants.SUCCESS.
 */
package com.caltadex.web.system.index.service.impl;

import com.caltadex.core.dao.JdbcDao;
import com.caltadex.core.dao.page.PagingBean;
import com.caltadex.core.i18n.I18n;
import com.caltadex.core.session.SessionListener;
import com.caltadex.web.core.util.LoggerUtil;
import com.caltadex.web.core.Constants;
import com.caltadex.web.core.queryfilter.QueryFilter;
import com.caltadex.web.core.util.AnnotationAccessUtil;
import com.caltadex.web.core.util.DateUtil;
import com.caltadex.web.core.util.FreeMarkerUtil;
import com.caltadex.web.core.util.IMSenderUtil;
import com.caltadex.web.core.util.MailSenderUtil;
import com.caltadex.web.core.util.ParameterUtils;
import com.caltadex.web.core.util.PasswordUtil;
import com.caltadex.web.system.index.dao.SysAccountResetOrmDao;
import com.caltadex.web.system.index.dao.SysMenuOrmDao;
import com.caltadex.web.system.index.dao.SysOrgOrmDao;
import com.caltadex.web.system.index.dao.SysOrgUserLinkOrmDao;
import com.caltadex.web.system.index.dao.SysPasswordBackupOrmDao;
import com.caltadex.web.system.index.dao.SysPasswordHistoryOrmDao;
import com.caltadex.web.system.index.dao.SysRegisterApplyOrmDao;
import com.caltadex.web.system.index.dao.SysRoleActionLinkOrmDao;
import com.caltadex.web.system.index.dao.SysRoleMenuLinkOrmDao;
import com.caltadex.web.system.index.dao.SysRoleOrmDao;
import com.caltadex.web.system.index.dao.SysRoleUserLinkOrmDao;
import com.caltadex.web.system.index.dao.SysUserLockedOrmDao;
import com.caltadex.web.system.index.dao.SysUserOrmDao;
import com.caltadex.web.system.index.entity.SysAccountReset;
import com.caltadex.web.system.index.entity.SysOrgUserLink;
import com.caltadex.web.system.index.entity.SysOrganization;
import com.caltadex.web.system.index.entity.SysPasswordBackup;
import com.caltadex.web.system.index.entity.SysPasswordHistory;
import com.caltadex.web.system.index.entity.SysRegisterApply;
import com.caltadex.web.system.index.entity.SysRole;
import com.caltadex.web.system.index.entity.SysRoleActionLink;
import com.caltadex.web.system.index.entity.SysRoleUserLink;
import com.caltadex.web.system.index.entity.SysUrlMenu;
import com.caltadex.web.system.index.entity.SysUser;
import com.caltadex.web.system.index.entity.SysUserLocked;
import com.caltadex.web.system.index.service.AuthExtraAccessService;
import com.caltadex.web.system.index.service.SysUserService;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.joda.time.DateTime;

/**
 * 系统用户服务实现类
 */
public class SysUserServiceImpl implements SysUserService {
	// 日志对象
	private static Logger logger = Logger.getLogger(SysUserServiceImpl.class);
	/** 用户DAO */
	private SysUserOrmDao userDao;
	/** 密码备份DAO */
    private SysPasswordBackupOrmDao pwdBackupDao;
    /** 组织DAO */
	private SysOrgOrmDao sysOrgDao;
	/** 角色DAO */
	private SysRoleOrmDao sysRoleDao;
	/** 组织用户关联对象DAO */
	private SysOrgUserLinkOrmDao sysOrgUserLinkOrmDao;
	/** 用户角色关联对象DAO */ 
	private SysRoleUserLinkOrmDao sysRoleUserLinkOrmDao;
	/** 注册DAO */
	private SysRegisterApplyOrmDao sysRegisterApplyOrmDao;
	/** JdbcDAO对象 */
	private JdbcDao jdbcDao;
	/** 密码历史DAO */
	private SysPasswordHistoryOrmDao sysPasswordHistoryOrmDao;
	/** 账号重置DAO */
	private SysAccountResetOrmDao accountResetDao;
	/** 用户锁定DAO */
	private SysUserLockedOrmDao userLockedDao;
	/** 菜单服务DAO */
    private SysMenuOrmDao sysMenuDao;
    /** 角色菜单关联DAO */
    private SysRoleMenuLinkOrmDao sysRoleMenuLinkOrmDao;
    /** 角色操作服务DAO */
    private SysRoleActionLinkOrmDao sysRoleActionLinkOrmDao;
	
	/** 附加操作服务类 */
	private static Class<?> authExtraServiceClass;
	/** 附加操作服务 */
	private AuthExtraAccessService authExtraAccessService;

	static {
		// The extension class is resolved once for the whole JVM, from the name in the
		// system.auth.extra.service.class setting. If the setting is missing or the class cannot
		// be loaded, the error is only logged at debug level, the static field stays null, and
		// every extension hook in this class is then skipped.
		try {
			authExtraServiceClass = Class.forName(Constants.getString("system.auth.extra.service.class"));
		} catch (Exception e) {
			logger.debug(e);
		}
	}
	
	/**
	 * 用户批量操作类型枚举类
	 */
    public enum OperationType {
    	/** 重置密码 */
    	RESET_PWD,
    	/** 禁用用户 */
    	DISABLE_USER,
    	/** 启用用户 */
    	ENABLE_USER,
    	/** 删除用户 */
    	DELETE_USER
    }
	
	public SysRoleUserLinkOrmDao getSysRoleUserLinkOrmDao() {
		return sysRoleUserLinkOrmDao;
	}

	public void setSysRoleUserLinkOrmDao(SysRoleUserLinkOrmDao sysRoleUserLinkOrmDao) {
		this.sysRoleUserLinkOrmDao = sysRoleUserLinkOrmDao;
	}

	public SysOrgUserLinkOrmDao getSysOrgUserLinkOrmDao() {
		return sysOrgUserLinkOrmDao;
	}

	public JdbcDao getJdbcDao() {
		return jdbcDao;
	}

	public void setJdbcDao(JdbcDao jdbcDao) {
		this.jdbcDao = jdbcDao;
	}

	public void setSysOrgUserLinkOrmDao(SysOrgUserLinkOrmDao sysOrgUserLinkOrmDao) {
		this.sysOrgUserLinkOrmDao = sysOrgUserLinkOrmDao;
	}

	public SysOrgOrmDao getSysOrgDao() {
		return sysOrgDao;
	}

	public void setSysOrgDao(SysOrgOrmDao sysOrgDao) {
		this.sysOrgDao = sysOrgDao;
	}

	public SysRoleOrmDao getSysRoleDao() {
		return sysRoleDao;
	}

	public void setSysRoleDao(SysRoleOrmDao sysRoleDao) {
		this.sysRoleDao = sysRoleDao;
	}

	public SysUserOrmDao getUserDao() {
		return userDao;
	}
	
	public void setUserDao(SysUserOrmDao userDao) {
		this.userDao = userDao;
	}
	
	public SysPasswordBackupOrmDao getPwdBackupDao() {
		return pwdBackupDao;
	}

	public void setPwdBackupDao(SysPasswordBackupOrmDao pwdBackupDao) {
		this.pwdBackupDao = pwdBackupDao;
	}

	public SysAccountResetOrmDao getAccountResetDao() {
		return accountResetDao;
	}

	public void setAccountResetDao(SysAccountResetOrmDao accountResetDao) {
		this.accountResetDao = accountResetDao;
	}
	
	public SysRegisterApplyOrmDao getSysRegisterApplyOrmDao() {
		return sysRegisterApplyOrmDao;
	}

	public void setSysRegisterApplyOrmDao(
			SysRegisterApplyOrmDao sysRegisterApplyOrmDao) {
		this.sysRegisterApplyOrmDao = sysRegisterApplyOrmDao;
	}

	public SysPasswordHistoryOrmDao getSysPasswordHistoryOrmDao() {
		return sysPasswordHistoryOrmDao;
	}

	public void setSysPasswordHistoryOrmDao(
			SysPasswordHistoryOrmDao sysPasswordHistoryOrmDao) {
		this.sysPasswordHistoryOrmDao = sysPasswordHistoryOrmDao;
	}
	
	public SysRoleMenuLinkOrmDao getSysRoleMenuLinkOrmDao() {
		return sysRoleMenuLinkOrmDao;
	}

	public void setSysRoleMenuLinkOrmDao(
			SysRoleMenuLinkOrmDao sysRoleMenuLinkOrmDao) {
		this.sysRoleMenuLinkOrmDao = sysRoleMenuLinkOrmDao;
	}

	public SysRoleActionLinkOrmDao getSysRoleActionLinkOrmDao() {
		return sysRoleActionLinkOrmDao;
	}

	public void setSysRoleActionLinkOrmDao(
			SysRoleActionLinkOrmDao sysRoleActionLinkOrmDao) {
		this.sysRoleActionLinkOrmDao = sysRoleActionLinkOrmDao;
	}

	public SysMenuOrmDao getSysMenuDao() {
		return sysMenuDao;
	}

	public void setSysMenuDao(SysMenuOrmDao sysMenuDao) {
		this.sysMenuDao = sysMenuDao;
	}

	public AuthExtraAccessService getAuthExtraAccessService() {
		// The service is created lazily with the no-arg constructor and cached in the instance
		// field. Several callers test this getter and then use the field authExtraAccessService
		// directly, so the getter must run first in each such path. If instantiation throws, null
		// is returned and the next call tries again.
		try {
			if (null == authExtraServiceClass) {
				return null;
			} else if (null != authExtraAccessService) {
				return authExtraAccessService;
			}
			authExtraAccessService = (AuthExtraAccessService) authExtraServiceClass.newInstance();
			return authExtraAccessService;
		} catch (Exception e) {
			logger.debug(e);
			return null;
		}
	}

	/**
	 * 记录审计日志
	 * @param logMsg 日志信息
	 * @param logResult 日志结果
	 */
	private void writeAuditLog(String logMsg, String logResult) {
		// Every audit entry goes out under the SYS_LOG_TYPE_AUTH log type, with this class's
		// simple name recorded as the source. Only deleteBatch and saveUserStatus call it.
		LoggerUtil.getInstance().writeLog("SYS_LOG_TYPE_AUTH", LoggerUtil.createLogContent(logMsg, logResult, 
				"1", "102", this.getClass().getSimpleName()));
	}
	
    /**
     * 保存用户信息
     * 
     * @param user 用户信息对象
     * @return 操作响应码
     */
	@Override
	public String addUser(SysUser user) {
		// New versus update is decided only by whether user.getId() is a valid id. A new user must
		// name an existing organization, and that organization becomes its default org link. An
		// update merges the incoming fields onto the stored record and only looks up the org when
		// one is given.
		if (null == user) {
			return I18n.message("error.entity.null", "用户对象为空");
		}
		SysOrganization org1 = null;
		boolean isNewUser = false, isPwdChanged = false;
		try {
			if (!ParameterUtils.isValidateId(user.getId())) {// 新增用户,所属组织机构不能为空
				if (!ParameterUtils.isValidateId(user.getOrgId())) {
					return I18n.message("error.user.save.new.required.org", "新建用户必须有所属组织");
				}
				org1 = sysOrgDao.findOne(user.getOrgId());
				if (null == org1) {
					return I18n.message("error.org.entity.null", "组织机构{0}不存在", new Object[] {user.getOrgId()});
				}
				user.setId(null);
				isNewUser = true;
				// 新增用户时检查相关属性
				if (ParameterUtils.isEmpty(user.getUserName())) {
					return I18n.message("error.user.save.error.username", "帐户名不能为空");
				}
				if (ParameterUtils.isEmpty(user.getEmail())) {
					user.setEmail(user.getUserName() + "@" + Constants.getString("app.id", "webserver") + ".com");
				}
				if (ParameterUtils.isEmpty(user.getPhone())) {
					String err = I18n.message("error.user.save.error.phone", "电话不能为空");
					if (Constants.integerConfigIsEnabled("auth.user.check.phone.on.register")) {
						return err;
					}
					// The phone is required only when auth.user.check.phone.on.register is
					// enabled. Otherwise a placeholder is built from "183" plus eight random
					// digits, giving an eleven-digit string, and a log line records the
					// substitution.
					user.setPhone("183".concat(ParameterUtils.generateRandomString(8, "0123456789")));
					logger.info(String.format("保存用户:%s 信息，检查Phone时警告，%s,使用默认:%s替代.", user.getUserName(), err, user.getPhone()));
				}
				// LIKE 'name%' also matches the name itself. For example, with alice, alice1 and
				// alice2 stored, saving "alice" counts 3 and the tip suggests alice4. The count is
				// what drives the suggested suffix.
				if (Constants.integerConfigIsEnabled("auth.user.tip.username.with.no")) {// 检查用户名+数字组合的用户是否存在
					String sql = "select count(1) from SYS_WEB_USER where user_name like ?";
					int patternUserCount = jdbcDao.getCount(sql, new Object[] {user.getUserName() + "%"});
					if (patternUserCount > 0) {
						return I18n.message("error.user.save.exist.user.tip", "用户名{0}已存在,可以使用{1}{2}", 
								new Object[] {user.getUserName(), user.getUserName(), patternUserCount + 1});
					}
				}
				// 检查用户名、Email、Phone唯一性
				if (!userDao.findByUserNameOrEmailOrPhone(user.getUserName(), user.getEmail(), user.getPhone()).isEmpty()) {
					return I18n.message("error.user.save.exist.username", "用户名/邮箱/手机号/已注册");
				}
				// Only a new user reaches these defaults. The state is marked PWD_OUT_OF_DATE, the
				// serial number comes from the current millisecond clock, and the user type
				// defaults to 100 unless system.user.register.usertype is set. Home URL and real
				// name fall back to index.jsp and the user name.
				user.resetDefaultPwd();
				user.setCreateTime(new Date());
				user.setSerialNo(String.valueOf(System.currentTimeMillis()));
				user.setDisabled(SysUser.NORMAL_USER);
				user.setState(SysUser.PWD_OUT_OF_DATE);
				user.setUserType(Constants.getInteger("system.user.register.usertype", 100));
				if (ParameterUtils.isEmptyOrNull(user.getHomeUrl())) {
					user.setHomeUrl("index.jsp");
				}
				if (ParameterUtils.isEmptyOrNull(user.getRealName())) {
					user.setRealName(user.getUserName());
				}
			} else {// 更新
				// An update with no valid orgId keeps org1 null, so the org link code further down
				// is skipped. That code also requires isNewUser, so an update never adds org
				// links.
				if (ParameterUtils.isValidateId(user.getOrgId())) {
					org1 = sysOrgDao.findOne(user.getOrgId());
					if (null == org1) {
						return I18n.message("error.org.entity.null", "组织机构{0}不存在", new Object[] {user.getOrgId()});
					}
				}
				SysUser oldUser = userDao.findOne(user.getId());
				if (oldUser == null) {
					return I18n.message("error.user.save.id.not.exists", "被保存用户对象的ID:{0}记录不存在", new Object[] {user.getId()});
				}
				// The stored password is compared with the incoming one after the merge. A
				// difference sets isPwdChanged, which later decides whether a password backup row
				// is written.
				AnnotationAccessUtil.mergeEntity(oldUser, user);
				if (!user.getPassword().equals(oldUser.getPassword())) {
					isPwdChanged = true;
				}
			}
			// 验证当前保存用户信息内容是否合法
			AnnotationAccessUtil.validateEntityBean(user);
			
			// The extension service sees the user before the local save. If it throws, the catch
			// below returns an error message and nothing is stored locally.
			if (null != getAuthExtraAccessService()) {
				authExtraAccessService.saveUser(jdbcDao, user);
			}
			// entity保存
			userDao.save(user);
			
			// 新用户，自动建立与组织机构的用户关联
			if ((null != org1) && isNewUser) {
				// 根据ID查询用户和组织的关联关系
				List<SysOrgUserLink> linkLst = sysOrgUserLinkOrmDao.findByOrgIdAndUserId(org1.getId(), user.getId());
				if (null == linkLst || linkLst.isEmpty()) {
					SysOrgUserLink link = new SysOrgUserLink();
					link.setId(null);
					link.setManagerLevel(0);
					link.setDefaultOrg(1);
					link.setOrgId(org1.getId());
					link.setUserId(user.getId());
					sysOrgUserLinkOrmDao.save(link);
				}
			}

			// 为用户授予默认角色
			if (isNewUser) {
				SysRole role = null;
				try {
					// When findByRoleCode returns an empty list, get(0) throws. The catch then
					// creates and saves the USER_BASE_ROLE role for the user's company, so the
					// first user ever saved also creates this role.
					role = sysRoleDao.findByRoleCode("USER_BASE_ROLE").get(0);
				} catch (Exception e) {
					role = new SysRole();
			        role.setRoleCode("USER_BASE_ROLE");
			        role.setCompanyId(user.getCompanyId());
					role.setDescription("用户通用基础权限");
					role.setDisabled(0);
					role.setName("用户通用权限");
					role.setRoleGroupId(-1);// 默认角色分组为-1,不在任何分组下
					sysRoleDao.save(role);
				}
				List<SysRoleUserLink> userRoleList = sysRoleUserLinkOrmDao.findByUserIdAndRoleId(user.getId(), role.getId());
				// 保存用户与角色的关联信息
				if (userRoleList.isEmpty()) {
					SysRoleUserLink roleUserLink = new SysRoleUserLink();
					roleUserLink.setIsDefault(1);
					roleUserLink.setRoleId(role.getId());
					roleUserLink.setUserId(user.getId());
					sysRoleUserLinkOrmDao.save(roleUserLink);
				}
			}
		} catch (Exception e) {
			logger.warn("用户保存", e);
			return I18n.message("error.user.save.exception", "保存用户时失败:{0}", new Object[] {e.getMessage()});
		}
		// This call sits outside the try, so an exception from it or from the later saves
		// propagates to the caller instead of becoming a message. sendUserPassword may replace the
		// password, which is why the user is saved again after it.
		if (isNewUser) {
			// 通过短信或邮件通知用户初始密码
			sendUserPassword(user);
		}
		// 保存用户信息
		userDao.save(user);
		
		// 密码备份
		if (Constants.getBoolean("system.user.password.backup.enable")
				&& (isNewUser || isPwdChanged)) {
			// The backup copy stores the password exactly as it now sits on the entity.
			// checkPasswordBackup compares against this value at login when backups are enabled.
			SysPasswordBackup pwdBackup = new SysPasswordBackup();
			pwdBackup.setUserId(user.getId());
			pwdBackup.setUserName(user.getUserName());
			pwdBackup.setUserPwd(user.getPassword());
			pwdBackupDao.save(pwdBackup);
		}
		// 用户状态为"正常"且处于锁定状态时,删除锁定记录
		if (!isNewUser && user.getDisabled().intValue() == SysUser.NORMAL_USER && checkUserLocked(user.getId())) {
			// This branch runs only for an update that leaves the user in NORMAL_USER state while
			// still locked. Only the first lock record found is deleted, so a later
			// checkUserLocked finds no record and returns false.
			List<SysUserLocked> sul = userLockedDao.findByUserId(user.getId());
			if (sul.size() > 0) {
				userLockedDao.delete(sul.get(0));
			}
		}
		return Constants.SUCCESS;
	}
	/**
	 * 发送用户密码到邮箱或者短信
	 * @param user 用户
	 * @return 是否发送成功
	 */
	private boolean sendUserPassword(SysUser user) {
		// The default password is set first, so every path that returns false leaves the user with
		// that default. These paths are: notice type 0 or below, a failed send, or an exception.
		user.resetDefaultPwd();
		Integer noticeType = Constants.getInteger("system.user.password.notice.type", 0);
		if (noticeType > 0) {// 生成随机密码并通知用户
			try {
                // The ten-character password always has three upper-case letters, three lower-case
                // letters, one symbol and three digits, in that fixed order.
                String password = ParameterUtils.generateRandomString(3, "ABCDEFGHIJKLMNOPQRSTUVWXYZ")
                        .concat(ParameterUtils.generateRandomString(3, "abcdefghijklmnopqrstuvwxyz"))
                        .concat(ParameterUtils.generateRandomString(1, "_-!@#$&"))
                        .concat(ParameterUtils.generateRandomString(3, "0123456789"));
				// A notice type of 1 sends to the phone. Any larger value sends to the email
				// address.
				String[] address = {noticeType == 1 ? user.getPhone() : user.getEmail()};
				Map<String, Object> vars = new HashMap<String, Object>();
				vars.put("userName", user.getUserName());
				vars.put("realName", user.getRealName());
				vars.put("password", password);
				boolean success = IMSenderUtil.sendMessage(address, vars, "sms_email_password");// 注意和短信服务中配置此模板唯一相关
				if (!success) {
					return false;
				}
				// The hashed random password replaces the default only after the message reports
				// success. Callers must still save the user to persist it.
				user.setPassword(PasswordUtil.getEncryptedStr(password));
				return true;
			} catch (Exception e) {
				logger.warn("获取密码通知方式实现类异常，使用默认密码", e);
			}
		} else {
			return false;
		}
		return false;
	}

	/**
	 * 用户注册
	 * @param user {@link SysUser} 用户对象
	 * @return 操作响应码
	 */
	@Override
	public String saveRegisterUser(SysUser user) {
		// The user name, email and phone are checked together. A match on any one of them rejects
		// the registration before anything is saved.
		List<SysUser> userList = userDao.findByUserNameOrEmailOrPhone(user.getUserName(), user.getEmail(), user.getPhone());
		if (!userList.isEmpty()) {
			return I18n.message("error.user.info.duplicate", "用户已存在");
		}
		// If the review setting is on, every registrant except the account named
		// Constants.AdminCountName is stored disabled and waits for saveApplyRegister. If the
		// setting is off, everyone is enabled at once.
		if (Constants.integerConfigIsEnabled("system.register.user.need.check")
				&& !Constants.AdminCountName.equals(user.getUserName())) {
			user.setDisabled(SysUser.DISABLED_USER);// 需要管理员审核，所以不能激活
		} else {
			user.setDisabled(SysUser.NORMAL_USER);
		}
		logger.info("新增用户:" + user);
		try {
			AnnotationAccessUtil.validateEntityBean(user);
			if (null != getAuthExtraAccessService()) {
				authExtraAccessService.saveUser(jdbcDao, user);
			}
			userDao.save(user);
			// 密码备份
			if (Constants.getBoolean("system.user.password.backup.enable")) {
				SysPasswordBackup pwdBackup = new SysPasswordBackup();
				pwdBackup.setUserId(user.getId());
				pwdBackup.setUserName(user.getUserName());
				pwdBackup.setUserPwd(user.getPassword());
				pwdBackupDao.save(pwdBackup);
			}
			// 判断该用户的账户是否已经被禁用
			if (user.getDisabled().equals(1)) {
				// The apply row reuses the user's id as its own key, with status 0.
				// saveApplyRegister later finds it by that same id and sets its status to 1.
				SysRegisterApply registerApply = new SysRegisterApply();
				registerApply.setId(user.getId());
				registerApply.setCreateTime(new Date());
				registerApply.setStatus(0);
				registerApply.setUserInfo(user.toString());
				sysRegisterApplyOrmDao.save(registerApply);
			}

			// The account named Constants.AdminCountName is linked to SYS_ROLE_ADMIN. If that role
			// does not exist yet, it is created here, using the same empty-list get(0) fallback
			// that addUser uses.
			if (Constants.AdminCountName.equals(user.getUserName())) {// 给系统初始管理员添加权限
				SysRole role = null;
				try {
					role = sysRoleDao.findByRoleCode("SYS_ROLE_ADMIN").get(0);
				} catch (Exception e) {
					role = new SysRole();
					role.setRoleCode("SYS_ROLE_ADMIN");
			        role.setCompanyId(user.getCompanyId());
					role.setDescription("处理系统后台设置等操作");
					role.setDisabled(0);
					role.setName("系统管理员");
					role.setRoleGroupId(-1);// 默认角色分组为-1,不在任何分组下
					sysRoleDao.save(role);
				}
				List<SysRoleUserLink> userRoleList = sysRoleUserLinkOrmDao.findByUserIdAndRoleId(user.getId(), role.getId());
				// 保存用户与角色的关联信息
				if (userRoleList.isEmpty()) {
					SysRoleUserLink roleUserLink = new SysRoleUserLink();
					roleUserLink.setIsDefault(1);
					roleUserLink.setRoleId(role.getId());
					roleUserLink.setUserId(user.getId());
					sysRoleUserLinkOrmDao.save(roleUserLink);
				}
			}
		} catch (Exception e) {
			return I18n.message("error.save.register.user", "保存注册用户时异常{0}", new Object[] {e.getMessage()});
		}
		return Constants.SUCCESS;
	}

	/**
	 * 批量用户保存
	 * @param userList 用户列表
	 * @return 操作响应码
	 */
	@SuppressWarnings("unchecked")
	@Override
	public String saveUserList(List<SysUser> userList) {
		// Every user is validated before any write, so one invalid entry stops the whole batch
		// before the extension service or the DAOs are touched.
		if (userList == null || userList.isEmpty()) {
			return I18n.message("error.user.list.empty", "列表为空");
		}
		try {
			for (SysUser u : userList) {
				AnnotationAccessUtil.validateEntityBean(u);
			}
			if (null != getAuthExtraAccessService()) {
				authExtraAccessService.saveUserList(jdbcDao, userList);
			}
			// 筛选出已存在的用户并更新为导入的用户信息，不存在的用户保留在userList中
			List<String> userNames = new ArrayList<String>();
			Map<String, Integer> userNameOrgIdMap = new HashMap<String, Integer>();
			Map<String, SysUser> userNameUserMap = new HashMap<String, SysUser>();
			// Users are keyed by user name here, so two rows with the same name keep only the last
			// one in the maps. Ids are cleared, so new rows are always inserted. Only rows with a
			// valid selfOrgId get an org entry.
			for (SysUser user : userList) {
				if (!ParameterUtils.isEmptyOrNull(user.getUserName())) {
					userNames.add(user.getUserName());
					userNameUserMap.put(user.getUserName(), user);
				}
				user.setId(null);
				if (ParameterUtils.isNotValidateId(user.getSelfOrgId())) {
					continue;
				}
				userNameOrgIdMap.put(user.getUserName(), user.getSelfOrgId());
			}
			// 根据用户名称获取用户列表
			List<SysUser> oldUserList = userDao.findByUserNameIn(userNames);
			Map<Integer, Integer> userIdOrgIdMap = new HashMap<Integer, Integer>();
			// For each stored user whose name appears in the import, the imported real name and
			// fields are merged into the stored record. The imported row is then removed from
			// userList, so userList ends up holding only names that do not exist yet.
			for (SysUser u : oldUserList) {
				if (userNameUserMap.containsKey(u.getUserName())) {
					// 替换为excel表中的realName
					SysUser newUser = userNameUserMap.get(u.getUserName());
					if (!ParameterUtils.isEmptyOrNull(newUser.getRealName())) {
						u.setRealName(newUser.getRealName());
					}
					AnnotationAccessUtil.mergeEntity(newUser, u);
					if (userNameOrgIdMap.containsKey(newUser.getUserName())) {
						userIdOrgIdMap.put(u.getId(), userNameOrgIdMap.get(u.getUserName()));
					}
					userList.remove(newUser);
				}
			}
			// Existing users are saved first and new ones second. The list returned by the second
			// save replaces userList, and its ids are used to map each new user to its org.
			userDao.save(oldUserList);
			// ormdao 保存
			userList = userDao.save(userList);
			for (SysUser user : userList) {
				if (userNameOrgIdMap.containsKey(user.getUserName())) {
					userIdOrgIdMap.put(user.getId(), userNameOrgIdMap.get(user.getUserName()));
				}
			}
			// 更新或新建用户与组织机构的关联
			List<SysOrgUserLink> orgUserLinkList = new ArrayList<SysOrgUserLink>();
			// Each user ends with one org link. One existing link has its org_id updated in place.
			// Several links are all deleted and then replaced by one new link. No link at all gets
			// a new one.
			for (Integer userId : userIdOrgIdMap.keySet()) {
				int count = jdbcDao.getCount("select count(1) from sys_org_user_link where user_id=?", new Object[] {userId});
				if (count == 1) {
					jdbcDao.update("update sys_org_user_link set org_id=? where user_id=?", new Object[] {userIdOrgIdMap.get(userId), userId});
					continue;
				}
				if (count > 1) {
					jdbcDao.delete("delete from sys_org_user_link where user_id=?", new Object[] { userId});
				}
				SysOrgUserLink newLink = new SysOrgUserLink();
				newLink.setUserId(userId);
				newLink.setOrgId(userIdOrgIdMap.get(userId));
				orgUserLinkList.add(newLink);
			}
			if (!orgUserLinkList.isEmpty()) {
				sysOrgUserLinkOrmDao.save(orgUserLinkList);
			}
		} catch (Exception e) {
			logger.warn("保存批量用户时失败", e);
			return e.getMessage();
		}
		return Constants.SUCCESS;
	}
	
    /**
     * 保存注册用户
     * @param userId 用户主键
     * @return 操作响应码
     */
	@Override
	public String saveApplyRegister(Integer userId) {
		if (ParameterUtils.isNotValidateId(userId)) {
			return I18n.message("error.parameter.is.null", "参数{0}为空", new Object[] {userId});
		}
		SysUser user = userDao.findOne(userId);
		if (user == null) {
			return I18n.message("error.user.id.is.null", "ID为{0}的用户为空", new Object[] {userId});
		}
		// 改变注册用户的状态
		SysRegisterApply apply = sysRegisterApplyOrmDao.findOne(userId);
		// The apply record is looked up by the user id, matching the key that saveRegisterUser
		// gave it. The message is sent through the template named by
		// system.user.apply.email.template, with the user available as "user".
		if (apply == null) {
			return I18n.message("error.user.register.apply.null", "用户注册申请为空");
		}
		apply.setStatus(1);
		sysRegisterApplyOrmDao.save(apply);
		// 激活用户
		user.setDisabled(SysUser.NORMAL_USER);
		// dao保存
		userDao.save(user);
		// 通过邮件通知用户
		Map<String, Object> dataModel = new HashMap<String, Object>();
		dataModel.put("user", user);
		IMSenderUtil.sendMessage(new String[] {user.getEmail()}, dataModel,
				Constants.getString("system.user.apply.email.template"));
		return Constants.SUCCESS;
	}

    /**
     * 删除用户
     * @param userId 用户主键
     * @return 操作响应码
     */
	@Override
	public String delete(Integer userId) {
		try {
			SysUser user = userDao.findOne(userId);
			if (user == null) {
				return I18n.message("error.user.not.exist", "用户不存在");
			}
			// 删除用户角色关系
			List<SysRoleUserLink> l = sysRoleUserLinkOrmDao.findByUserId(userId);
			// Role links go first, then the user row, then org links, and finally the extension
			// service. Any exception along the way returns its message, and the steps already done
			// stay done.
			if (!l.isEmpty()) {
				sysRoleUserLinkOrmDao.delete(l);
			}
			// 删除用户
			userDao.delete(userId);
			// 删除组织用户关系 
			List<SysOrgUserLink> orgUserList= sysOrgUserLinkOrmDao.findByUserId(userId);
			if (!orgUserList.isEmpty()) {
				sysOrgUserLinkOrmDao.delete(orgUserList);
			} 

			if (null != getAuthExtraAccessService()) {
				authExtraAccessService.deleteUserList(jdbcDao, Collections.singletonList(user));
			}
		} catch (Exception e) {
			return e.getMessage();
		}
		return Constants.SUCCESS;
	}

    /**
     * 删除用户
     * @param userIds 用户主键列表
     * @param logicalDelete 是否逻辑删除
     * @return 操作响应码
     */
	@Override
	public String deleteBatch(List<Integer> userIds, boolean logicalDelete) {
		/** 删除关联表的信息  */
		// 删除组织用户关联
		List<SysOrgUserLink> orgUserLinks = sysOrgUserLinkOrmDao.findByUserIdIn(userIds);
		// The link rows are deleted before the try block, so a failure there propagates to the
		// caller without writing an audit entry.
		sysOrgUserLinkOrmDao.delete(orgUserLinks);
		// 删除角色用户关联
		List<SysRoleUserLink> roleUserLinks = sysRoleUserLinkOrmDao.findByUserIdIn(userIds);
		sysRoleUserLinkOrmDao.delete(roleUserLinks);
		// 删除用户 
		List<SysUser> users = userDao.findAll(userIds);
		try {
			// The audit text joins user names with commas. For example, users a, b and c give
			// "删除用户：a,b,c". indexOf finds the position, so the comma is skipped only after the
			// last entry.
			StringBuffer logMsg = new StringBuffer("删除用户：");
			for (SysUser u : users) {
				logMsg.append(u.getUserName());
				if (users.indexOf(u) < users.size() - 1) {
					logMsg.append(",");
				}
			}
			if (null != getAuthExtraAccessService()) {
				authExtraAccessService.deleteUserList(jdbcDao, users);
			}
			// A logical delete skips users already marked deleted (value 1) and saves the entity
			// returned by u.deleted(). Otherwise the rows are physically removed. Link rows are
			// removed in both modes.
			if (logicalDelete) {
				List<SysUser> userToDel = new ArrayList<>();
				for (SysUser u : users) {
					if (u.getDeleted().equals(1)) continue;
					userToDel.add(u.deleted());
				}
				userDao.save(userToDel);
			} else {
				userDao.delete(users);
			}
			writeAuditLog(logMsg.toString(), "成功");
		} catch (Exception e) {
			String ret = I18n.message("error.delete.user.list", "删除用户信息时异常{0}", new Object[] {e.getMessage()});
			writeAuditLog(ret, "失败");
			return ret;
		}
		return Constants.SUCCESS;
	}

    /**
     * 获取用户
     * @param identifier 用户唯一标识，可以是用户名、用户主键ID
     * @param isDetail 是否包含详细信息，详细信息包括：权限列表、所属部门、主管部门、所属角色列表、默认角色标识
     * @return {@link SysUser} 系统用户
     */
	@Override
	public SysUser getUser(Object identifier, boolean isDetail) {
		String uniqueId = String.valueOf(identifier);
		SysUser user = null;
		// An all-digit identifier that is not a mobile number is treated as a primary key. For
		// example, "42" looks up id 42, while an eleven-digit mobile number goes to the
		// name/email/phone lookup. An id that finds nothing also falls through to that lookup.
		if (ParameterUtils.isNumeric(uniqueId) && !ParameterUtils.isMobileNumber(uniqueId)) {
			// 根据ID查询用户
			user = userDao.findOne(Integer.parseInt(uniqueId));
		}
		if (null == user) {// 统一处理登陆信息,不区分id和userName
			// 根据用户名查询用户
			user = getSimpleUserInfo(uniqueId);
			if (null == user && null != getAuthExtraAccessService()) {// 登陆信息为用户表中不存在的用户信息,则根据用户信息从附加认证服务获取
				try {
					// 根据用户名,从附加认证表中获取用户信息
					user = authExtraAccessService.findUser(jdbcDao, uniqueId);
					// The user found by the extension service is only copied into SYS_WEB_USER
					// when no row already uses its user name as a user name, phone or email.
					QueryFilter filter = new QueryFilter();
					filter.append("select count(1) from SYS_WEB_USER where").addStringFieldEqualCondition("user_name", user.getUserName())
					.or().addStringFieldEqualCondition("phone", user.getUserName())
					.or().addStringFieldEqualCondition("email", user.getUserName());
					if (jdbcDao.getCount(filter.getFullStatementSql(), filter.getConditionValues()) > 0) {
						logger.warn("当前导入的用户信息存在唯一性约束异常:".concat(user.toString()));
						// On a conflict the user is not saved and gets id -1. The link queries
						// below then find no orgs or roles for it.
						user.setId(-1);// 随意设置一个负值
					} else {
						userDao.save(user);// 数据同步至当前表
					}
				} catch (Exception e) {
					logger.debug("从外扩表中找用户信息并同步至sys_user表时异常", e);
				}
			}
		}
		// A user the extension service rejects is still returned, but marked DISABLED_USER, so
		// validateLogin then refuses it.
		if (null == user) {
			return null;
		} else if (null != getAuthExtraAccessService() && !authExtraAccessService.checkUser(jdbcDao, user)) {
			user.setDisabled(SysUser.DISABLED_USER);// 附加认证服务校验不通过时禁用用户
		}
		// 获取用户所属组织机构信息
		List<Integer> orgIdList = new ArrayList<Integer>();
		// The org list is filled even when isDetail is false. It is an empty list when the user
		// has no org links.
		List<SysOrgUserLink> olinklist = sysOrgUserLinkOrmDao.findByUserId(user.getId());
		for (SysOrgUserLink link : olinklist) {
			orgIdList.add(link.getOrgId());
		}
		if (orgIdList.isEmpty()) {
			user.setOrgList(new ArrayList<SysOrganization>());
		} else {
			user.setOrgList(sysOrgDao.findAll(orgIdList));
		}
		if (isDetail) {
			// 根据用户ID获取用户的角色列表
			List<Integer> roleIdList = new ArrayList<Integer>();
			Integer defaultRoleId = null;
			List<SysRoleUserLink> rlinkList = sysRoleUserLinkOrmDao.findByUserId(user.getId());
			for (SysRoleUserLink link : rlinkList) {
				roleIdList.add(link.getRoleId());
				// If several links carry isDefault 1, the last one read wins.
				if (!ParameterUtils.isEmptyOrNull(link.getIsDefault()) && link.getIsDefault().equals(1)) {
					defaultRoleId = link.getRoleId();
				}
			}
			if (roleIdList.isEmpty()) {
				user.setRoleList(new ArrayList<SysRole>());
			} else {
				List<SysRole> userRoleList = sysRoleDao.findAll(roleIdList);
				// A single role is always marked as the default, whatever its link flag says. With
				// several roles, only the role matching defaultRoleId is marked, and none is
				// marked when no link was flagged.
				if (userRoleList.size() == 1) {
					userRoleList.get(0).setDefaultStatus(1);
				} else {
					if (defaultRoleId == null) {
						logger.info("用户:" + uniqueId + " 没有默认角色");
					} else {
						for (int i = 0; i < userRoleList.size(); i++) {
							if (userRoleList.get(i).getId().equals(defaultRoleId)) {
								userRoleList.get(i).setDefaultStatus(1);
							}
						}
					}
				}
				user.setRoleList(userRoleList);
				// 根据用户的角色列表获取用户的资源列表
				List<String> authRssList = new ArrayList<String>();
				// The permission list joins three sources: menu URLs for all the user's roles,
				// role action URLs, and any extension entries. An extension failure is only
				// logged, and the local entries are kept. A user with no roles gets neither a role
				// list with entries nor an auth list.
				List<Integer> menuIdList = sysRoleMenuLinkOrmDao.findByRoleIdIn(roleIdList);
				for (SysUrlMenu m : sysMenuDao.findAll(menuIdList)) {
					authRssList.add(m.getUrl());
				}
				for (SysRoleActionLink ral : sysRoleActionLinkOrmDao.findByRoleIdIn(roleIdList)) {
					authRssList.add(ral.getActionUrl());
				}
				if (null != getAuthExtraAccessService()) {
					try {
						authRssList.addAll(authExtraAccessService.loadExtraAuthList(jdbcDao, user));
					} catch (Exception e) {
						logger.warn("获取业务应用系统权限资源时异常,用户:" + user, e);
					}
				}
				user.setAuthList(authRssList);
			}
			// 获取用户子部门列表
			if (!user.getOrdIds().isEmpty()) {
				// The column name is built by appending the user's level to "id", and that column
				// is compared with the user's orgId. The driver may return the ids as Integer,
				// BigDecimal or another type, so each is converted to Integer.
				String subOrgIdsQuerySql = "select o.id from sys_organization o where o.id" + user.getLevel() + "=?";
				List<Integer> subOrgIdList = new ArrayList<Integer>();
				for (Object o : jdbcDao.queryForValList(subOrgIdsQuerySql, new Object[] {user.getOrgId()})) {
					if (o instanceof Integer) {
						subOrgIdList.add((Integer) o);
					} else if (o instanceof BigDecimal) {
						subOrgIdList.add(((BigDecimal)o).intValue());
					} else {
						subOrgIdList.add(Integer.parseInt(String.valueOf(o)));
					}
				}
				user.setSubOrgIdList(subOrgIdList);
				// 设置所有父组织机构列表
				List<Integer> parentIds = user.getParentOrgIds();
				if (!parentIds.isEmpty()) {
					user.setParentOrgList(sysOrgDao.findByIdInOrderByOrgLevelDesc(parentIds));
				}
			}
		}
		return user;
	}

    /**
     * 修改用户角色
     * @param userId 用户主键
     * @param roleIds 角色主键集合
     * @return 操作响应码
     */
	@Override
	public String updateUserRoles(Integer userId, String roleIds, Integer operationMethod) {
		return Constants.SUCCESS;
	}

    /**
     * 加载组织机构中的用户信息
     * @param orgId 组织机构主键
     * @return 用户列表
     */
	@Override
	public List<SysUser> loadDepartmentUsers(Integer orgId) {
		List<SysUser> retList = new ArrayList<SysUser>();
		// An orgId of -1 returns every user. Any other id returns only the users linked to that
		// org.
		if (orgId == -1) {
			retList = userDao.findAll();
		} else {
			List<Integer> userIdList = new ArrayList<Integer>();
			List<SysOrgUserLink> linkList = sysOrgUserLinkOrmDao.findByOrgId(orgId);
			for (SysOrgUserLink link : linkList) {
				userIdList.add(link.getUserId());
			}
			retList = userDao.findAll(userIdList);
		}
		return retList;
	}

    /**
     * 删除组织机构中关联用户信息
     * @param userId 用户主键
     * @param orgId 组织机构主键
     * @return 操作响应码
     */
	@Override
	public String deleteUserFromOrg(Integer userId, Integer orgId) {
		try {
			sysOrgUserLinkOrmDao.deleteOrgUserLink(orgId, userId);
		} catch (Exception e) {
			return e.getMessage();
		}
		return Constants.SUCCESS;
	}

    /**
     * 获取组织结构树-根据传入参数加载子节点
     * @param pid 父节点主键
     * @param category 搜索级别： 1-部门、2-角色、3-用户
     * @return 子节点集合
     */
	@Override
	public List loadSubNodes(Integer pid, Integer category) {
		List<Map<String, Object>> returnList = new ArrayList<Map<String, Object>>();
		Map<String, Object> tmpMap = null;
		switch (category) {
		case 1:// 返回父部门下的部门列表
			List<SysOrganization> orgList = sysOrgDao.findByPid(pid);
			for (SysOrganization org : orgList) {
				tmpMap = new HashMap<String, Object>();
				tmpMap.put("id", org.getId());
				tmpMap.put("text", org.getName());
				tmpMap.put("pid", pid);
				tmpMap.put("iconCls", "icon-company");
				tmpMap.put("category", 1);
				// isLeaf and expanded are only put on an org that has child orgs. Leaf orgs carry
				// neither key.
				if (!sysOrgDao.findByPid(org.getId()).isEmpty()) {// 有下级部门判断
					tmpMap.put("isLeaf", false);
					tmpMap.put("expanded", false);
				}
				returnList.add(tmpMap);
			}
			break;
		case 2:// 返回全部角色列表
			List<SysRole> roleList = sysRoleDao.findAll();
			for (SysRole role : roleList) {
				tmpMap = new HashMap<String, Object>();
				tmpMap.put("id", role.getId());
				tmpMap.put("text", role.getName());
				tmpMap.put("pid", pid);
				tmpMap.put("category", 2);
				returnList.add(tmpMap);
			}
			break;
		case 3:// 用户节点不加载,返回空列表
			break;
		// Category 3 returns an empty list, while an unknown category returns null, so callers
		// must handle both.
		default:
			return null;
		}
		return returnList;
	}

    /**
     * 获取角色的下级用户列表
     * @param roleId 角色主键
     * @return 用户信息列表
     */
	@Override
	public List findUsersByRole(Integer roleId) {
		List<Map<String, Object>> returnList = new ArrayList<Map<String, Object>>();
		Map<String, Object> tmpMap = null;
		SysUser user = null;
		List<SysRoleUserLink> linkList = sysRoleUserLinkOrmDao.findByRoleId(roleId);
		for (SysRoleUserLink link : linkList) {
			user = userDao.findOne(link.getUserId());
			// Links that point to deleted users are skipped instead of producing empty entries.
			if (user == null) continue;
			tmpMap = new HashMap<String, Object>();
			tmpMap.put("id", user.getId());
			tmpMap.put("pid", roleId);
			tmpMap.put("userName", user.getUserName());
			tmpMap.put("realName", user.getRealName());
			tmpMap.put("phone", user.getPhone());
			tmpMap.put("email", user.getEmail());
			tmpMap.put("disabled", user.getDisabled());
			returnList.add(tmpMap);
		}
		return returnList;
	}

    /**
     * 查询用户所属某个组织机构
     * @param userId 用户主键
     * @param isDetail 查询结果项为详细信息还是仅为主键标识
     * @return 用户所属组织机构列表
     */
	@Override
	public List listBelongDepartment(Integer userId, Integer isDetail) {
		List returnList = new ArrayList<>();
		List<SysOrgUserLink> linkList = null;
		if (null == userId) return returnList;
		linkList = sysOrgUserLinkOrmDao.findByUserId(userId);
		int orgId = 0;
		for (SysOrgUserLink link : linkList) {
			if (returnList.contains(link.getOrgId())) {
				continue;
			}
			orgId = link.getOrgId();
			// A positive isDetail adds organization entities. Otherwise plain org ids are added.
			if (isDetail > 0) {
				SysOrganization org = sysOrgDao.findOne(orgId);
				returnList.add(org);
			} else {
				returnList.add(orgId);
			}
		}
		return returnList;
	}

    /**
     * 根据用户主键集合获取用户列表
     * @param userIds 用户主键集合
     * @return 用户列表
     */
	@Override
	public List<SysUser> listUserByIds(List userIds) {
		List<SysUser> users = new ArrayList<SysUser>();
		if (userIds.isEmpty()) return users;
		List<String> userNames = new ArrayList<String>();
		List<Integer> ids = new ArrayList<Integer>();
		// Integer entries are treated as ids and String entries as user names. Other types are
		// ignored. A user listed both ways appears twice in the result.
		for (Object o : userIds) {
			if (o instanceof Integer) {
				ids.add((Integer) o);
			} else if (o instanceof String){
				userNames.add((String) o);
			}
		}
		if (!ids.isEmpty()) {
			users.addAll(userDao.findAll(ids));
		}
		if (!userNames.isEmpty()) {
			users.addAll(userDao.findByUserNameIn(userNames));
		}
		return users;
	}

    /**
     * 分页加载所有用户
     * 
     * @param queryFilter  查询过滤器
     * @param pageSize     分页条目数, 0或NULL不分页
     * @param pageIndex    分页页码, 0或NULL不分页
     * @param category     查询分类, 0 前台页面展示,1后台管理,2角色用户
     * @return {@link PagingBean}
     */
	@Override
	public PagingBean loadUsers(QueryFilter queryFilter, Integer pageSize, Integer pageIndex, Integer category) {
		PagingBean bean = null;
		StringBuffer sql = new StringBuffer("");
		// Category 2 joins role links, and category 0 selects a fixed column list plus the org id.
		// Category 1, or any other category when system.user.multi.org.disabled is not enabled,
		// joins the organization names.
		if (category == 2) {
			sql.append("select u.* from SYS_WEB_USER u inner join sys_role_user_link l on u.id=l.user_id ");
		} else if (category == 0) {
			sql.append("select u.id,u.password,u.user_name,u.real_name,u.phone,u.email,u.user_type,u.home_url,u.company_id,u.disabled,u.deleted,l.org_id from SYS_WEB_USER u ");
			sql.append(" left join sys_org_user_link l on u.id=l.user_id");
		} else if (category == 1 || !Constants.boolConfigIsEnabled("system.user.multi.org.disabled")) {
			// 后台此处以组织机构作为查询条件,包括详细的机构ID、部门名称等信息
			sql.append("select u.*,o.id org_id,o.name org_name,o.names org_full_name from SYS_WEB_USER u left join sys_org_user_link l on u.id=l.user_id "
					+ "left join sys_organization o on l.org_id=o.id");
		} else {
			// In this case the statement is only the filter's where clause.
			logger.warn("未指定查询类型");
		}
		// The WHERE text and its bound values both come from queryFilter, so the category must
		// match the table aliases (u, l, o) that the filter refers to.
		sql.append(queryFilter.getWhereSql());
		logger.debug("执行用户关联查询SQL:" + sql.toString());
		bean = jdbcDao.queryForPaging(sql.toString(), queryFilter.getConditionValues(), pageSize, pageIndex);
		return bean;
	}

    /**
     * 根据指定的用户信息返回该工号的下级工号
     * 
     * @param userId          需要查询的员工工号
     * @param isContainSelf   是否包含自己,1包含 0不包含
     * @return                userId工号的下级工号列表
     */
	@Override
	public List listSubordinateUsers(Integer userId, Integer isContainSelf) {
		List<Integer> list = new ArrayList<Integer>();
		if (userId == null) return list;
		// For each org the user belongs to, the method adds lower-level users from the same org,
		// then every user in that org's sub-orgs. The same id can be added more than once across
		// orgs.
		List<Integer> listOrg = listBelongDepartment(userId, 0);
		for (Integer orgId : listOrg) {
			list.addAll(findLocalDepartmentUsers(orgId, userId));// 本机构可以管理的用户
			list.addAll(findSubDepartmentUsers(orgId));          // 下级机构用户，此处未限制管理级别
		}
		// With isContainSelf 1 the caller's own id is added, but only once.
		if (isContainSelf > 0 && !list.contains(userId)) {
			list.add(userId);
		}
		return list;
	}
	/**
	 * 根据部门的主键ID和当前用户获取本部门的下级人员的用户ID
	 * @param orgId  部门的主键ID
	 * @param userId 当前用户主键ID
	 * @return 本部门指定用户的下级用户
	 */
	private List findLocalDepartmentUsers(Integer orgId, Integer userId) {
		List<Integer> list = new ArrayList<Integer>();
		List<SysOrgUserLink> links = sysOrgUserLinkOrmDao.findByOrgIdAndUserId(orgId, userId);// 获取用户关联部门的基础信息
		// The user must have a link to this org. An empty result makes get(0) throw
		// IndexOutOfBoundsException.
		Integer mangerLevel = links.get(0).getManagerLevel();// 获取用户的主管级别
		List<SysOrgUserLink> linkList = sysOrgUserLinkOrmDao.findByOrgId(orgId);// 获取本部门用户信息
		for (SysOrgUserLink link : linkList) {
			userId = link.getUserId();
			// Only strictly lower manager levels count. For example, a manager at level 2 gets
			// users at levels 0 and 1, but not other level-2 users and not themselves.
			if (!list.contains(userId) && link.getManagerLevel() < mangerLevel) {
				list.add(userId);
			}
		}
		return list;
	}
	/**
	 * 根据部门主键ID获取下级部门的所有人员
	 * @param orgId  主键ID
	 * @return 下级部门所有用户
	 */
	private List findSubDepartmentUsers(Integer orgId) {
		List<Integer> list = new ArrayList<Integer>();
		// User ids are collected from every sub-org that findSubordinateDepartment returns, with
		// duplicates removed within this call.
		for (Integer id : (List<Integer>) findSubordinateDepartment(orgId)) {
			for (SysOrgUserLink link : sysOrgUserLinkOrmDao.findByOrgId(id)) {
				Integer userId = link.getUserId();
				if (!list.contains(userId)) {
					list.add(userId);
				}
			}
		}
		return list;
	}
	/**
	 * 根据部门ID获得下级部门的ID列表
	 * @param orgId 部门ID
	 * @return 部门ID列表
	 */
	private List findSubordinateDepartment(Integer orgId)  {
		ArrayList<Integer> list = new ArrayList<Integer>();
		SysOrganization organization = sysOrgDao.findOne(orgId);
		try {
			// The DAO method is picked by the org's level. For example, an org with level 2 calls
			// findById2(orgId) on sysOrgDao and lists every org it returns.
			Method method = SysOrgOrmDao.class.getDeclaredMethod("findById" + organization.getOrgLevel(), Integer.class);
			for (SysOrganization org1 : (List<SysOrganization>) method.invoke(sysOrgDao, organization.getId())) {
				Integer id = org1.getId();
				// The queried org itself is left out.
				if (!orgId.equals(id)) {
					list.add(id);
				}
			}
		} catch (Exception e) {
			// A missing method, a missing org or an invoke failure is only logged at info level.
			// The list gathered so far is returned, which is empty if the failure came before the
			// loop.
			logger.info("获取下级部门列表失败：" + e.getMessage());
		}
		return list;
	}

    /**
     * 根据指定的用户信息返回该工号的下级部门
     * 
     * @param userId               需要查询的员工工号
     * @param isContainBelongDepr  是否包括本部门, 1包含 0不包含
     * @return                     userId工号的下级部门
     */
	@Override
	public List listSubordinateDepartment(Integer userId, Integer isContainBelongDepr) {
		List<Integer> list = new ArrayList<Integer>();
		if (userId == null) return list;
		List<Integer> listOrg = listBelongDepartment(userId, 0);
		// With isContainBelongDepr 1 the user's own orgs come first, followed by the sub-orgs of
		// each.
		if (isContainBelongDepr > 0) {
			list.addAll(listOrg);
		}
		for (Integer orgId : listOrg) {
			list.addAll(findSubordinateDepartment(orgId));
		}
		return list;
	}

    /**
     * 判断用户是否可以登陆
     * @param user {@link SysUser} 用户对象
     * @param password 密码明文
     * @param saveState 是否记录状态
     * @return 验证结果，成功时为{@link Constants#SUCCESS}，错误为错误提示信息
     */
	@Override
	public String validateLogin(SysUser user, String password, boolean saveState) {
		// A null or disabled user skips every check and gets the disabled message. A locked user
		// is refused even with the right password, until the lock window passes or the lock record
		// is deleted.
		if ((null != user) && !user.isDisabled()) {
			// 锁定用户必须要在密码之前判断,不然会一直锁定
			if (checkUserLocked(user.getId())) {
				return I18n.message("error.user.locked", "用户被锁定");
			}
			// 非活动时间判断
			long maxActiveTime = Constants.getInteger("system.user.max.inactive.days", 0) * 24L * 60 * 60 * 1000;
			// createTime serves as the last-activity time, because the successful-login path below
			// overwrites it when saveState is true.
			if (maxActiveTime > 0 && (System.currentTimeMillis() - user.getCreateTime().getTime()) > maxActiveTime) {
				logger.info("用户:"+user.getUserName()+" 长时间没有登陆,按休眠账号处理");
				user.setDisabled(SysUser.SLEEP_USDER);
				try {
					userDao.save(user);
				} catch (Exception e) {
					logger.info("更新用户表并设置用户disabled===-1时异常", e);
				}
				return I18n.message("error.user.long.time.inactive", "当前用户长时间没有使用系统已转为休眠帐户.");
			}
			// 备份密码比对
			if (Constants.getBoolean("system.user.password.backup.enable") && !checkPasswordBackup(user)) {
				return I18n.message("error.user.password.tamper", "您的密码可能被篡改");
			}

			// In remote mode the local hash is never checked, and a failure does not feed the lock
			// counter. The remote result text is appended to the error message.
			if (SessionListener.isCasBackendLoginModeEnabled()) {
                // 远程登陆(目前支持CAS)
                String remoteLoginResult = SessionListener.sendRemoteLoginAccess(user.getUserName(), password);
                if (!Constants.SUCCESS.equalsIgnoreCase(remoteLoginResult)) {
                    return String.format("%s:%s", I18n.message("error.remote.login.failed", "远程登陆失败"), remoteLoginResult);
                }
                logger.info("远程登陆成功:" + user);
            } else if (!PasswordUtil.getEncryptedStr(password).equals(user.getPassword())) {// 剩余系统密码比对
				logger.info("密码验证失败");
				// A failed local comparison records the failure. A non-SUCCESS result means this
				// failure reached the lock limit.
				String ret = markLockedUser(user.getId());
				if (!Constants.SUCCESS.equals(ret)) {
					logger.warn(ret);
					return I18n.message("error.login.failed.msg", "密码错误次数已达上限,被锁定!");
				}
				return I18n.message("error.login.failed.msg", "用户名或密码错误");
			} else {
				logger.info("密码验证通过");
                // A correct password clears the first lock record, so earlier failures no longer
                // count toward a lock.
                List<SysUserLocked> sul = userLockedDao.findByUserId(user.getId());
				if (sul.size() > 0) {
					userLockedDao.delete(sul.get(0));
				}
			}
			logger.info(user.getRealName().concat(" ").concat(SessionListener.getHttpServletRequest().getRemoteAddr()).concat(" Login system"));
			// 保存最新操作时间
			if (saveState) {
				try {
					// Setting createTime here restarts the inactivity window checked above.
					user.setCreateTime(new Date());
					userDao.save(user);
				} catch (Exception e) {
					logger.warn("保存最新操作时间时异常");
				}
			}
			return Constants.SUCCESS;
		}
		return I18n.message("error.user.disabled", "已禁用用户不允许登录系统");
	}

	/**
	 * 获取用户的角色信息
	 * @param userId 用户主键
	 * @return 角色主键列表
	 */
	@Override
	public List<Integer> userRoleList(Integer userId) {
		// 获取角色列表
		List<SysRoleUserLink> ruList = sysRoleUserLinkOrmDao.findByUserId(userId);
		List<Integer> roleList = new ArrayList<Integer>();
		for (SysRoleUserLink l : ruList) {
			roleList.add(l.getRoleId());
		}
		return roleList;
	}
	
	@Override
	public List<SysRole> userRoleEntityList(Integer userId) {
		// 获取角色列表
		List<Integer> roleIds = userRoleList(userId);
		// The role ids are passed as an Object array.
		return sysRoleDao.findByIdIn(roleIds.toArray());
	}

    /**
     * 模块判断输入密码是否合法
     * @param password 密码明文
     * @param userName 用户名
     * @return 操作响应码
     */
	@Override
	public String isValidPassword(String password, String userName) {
		String ret = PasswordUtil.isValidatePwd(password, userName);
		if (ret.equals(Constants.SUCCESS)) {
			return Constants.SUCCESS;
		} else {
			return ret;
		}
	}

    /**
     * 保存新用户密码
     * @param userId 用户主键
     * @param oldPassword 旧密码
     * @param newPassword 新密码
     * @return 操作响应码
     */
	@Override
	public String saveNewPassword(Integer userId, String oldPassword, String newPassword) {
		SysUser user = null;
		user = userDao.findOne(userId);
		if (null == user) {
			return I18n.message("error.user.not.exist", "用户不存在");
		}
		// The new password is checked for policy against the user name before the old password is
		// verified.
		String ret = isValidPassword(newPassword, user.getUserName());
		if (!Constants.SUCCESS.equals(ret)) {
			return ret;
		}
		try {
			// Password values are compared as hashes. The new password is hashed once here and
			// reused for the history check, the user row, the history record and the backup copy.
			if (!PasswordUtil.getEncryptedStr(oldPassword).equals(user.getPassword())) {
				return I18n.message("error.user.password.wrong", "原始密码不正确.");
			} else {
				newPassword = PasswordUtil.getEncryptedStr(newPassword);
				// 最近{0}次密码不允许使用
				List<SysPasswordHistory> pwdChangeList = sysPasswordHistoryOrmDao.findByUserIdOrderByLastUpdateTimeDesc(userId);
				Integer compareLatestPwdChangeTimes = Constants.getInteger("system.user.password.compare.times", 3);
				// With the default of 3, at most the three newest history rows are checked. count
				// goes 1→2→3→4 across them, and 4 > 3 ends the loop. Both the current and the
				// previous hash of each row are compared.
				int count = 1;
				for (SysPasswordHistory h : pwdChangeList) {
					if (h.getCurrentPwd().compareTo(newPassword) == 0 || h.getPreviousPwd().compareTo(newPassword) == 0) {
						return I18n.message("error.user.latest.password.not.allowed", "不允许使用最近{0}次的密码", new Object[] {compareLatestPwdChangeTimes});
					}
					count++;
					if (count > compareLatestPwdChangeTimes) break;
				}
				// The validity time is lastUpdateTime plus the configured days in ms. For example,
				// the default 90 days adds 7,776,000,000 ms.
				SysPasswordHistory changeHistory = new SysPasswordHistory();
				changeHistory.setUserId(userId);
				changeHistory.setLastUpdateTime(new Date());
				// 设置密码有效期
				changeHistory.setValidateTime(changeHistory.getLastUpdateTime().getTime() 
						+ (Constants.getInteger("system.user.password.validate.days", 90) * 24L * 3600 * 1000));
				changeHistory.setPreviousPwd(user.getPassword());
				changeHistory.setCurrentPwd(newPassword);

				// A fresh copy is loaded and saved. It also re-enables the user, marks the
				// password normal, and resets both the serial number and createTime.
				SysUser updateUser = userDao.findOne(user.getId());
				updateUser.setDisabled(SysUser.NORMAL_USER);
				updateUser.setState(SysUser.PWD_NORMAL);
				updateUser.setPassword(newPassword);
				updateUser.setSerialNo(String.valueOf(System.currentTimeMillis()));
				updateUser.setCreateTime(new Date());
				userDao.save(updateUser);
				
				user.setPassword(newPassword);
				sysPasswordHistoryOrmDao.save(changeHistory);
				
		        if (Constants.getBoolean("system.user.password.backup.enable")) {
					SysPasswordBackup pwdBackup = new SysPasswordBackup();
					pwdBackup.setUserId(userId);
					pwdBackup.setUserName(user.getUserName());
					pwdBackup.setUserPwd(newPassword);
					pwdBackupDao.save(pwdBackup);
				}

				// The extension service gets the first-loaded user object, whose password was set
				// to the new hash just above.
				if (null != getAuthExtraAccessService()) {
					getAuthExtraAccessService().saveUser(jdbcDao, user);
				}
			}
		} catch (Exception e) {
			return "修改密码失败:" + e.getMessage();
		}
		return Constants.SUCCESS;
	}

    /**
     * 重置用户密码请求
     * @param username 用户名
     * @return 操作响应码
     */
	@Override
	public String resetCount(String username) {
		SysUser user = getSimpleUserInfo(username);
		if (user == null) {
			return I18n.message("error.user.not.exist", "用户不存在");
		}
		Long currentDate = Calendar.getInstance().getTimeInMillis();
		// The reset record is keyed by the user name as passed in. A record whose expiry is still
		// in the future blocks a new request.
		SysAccountReset accountReset = accountResetDao.findOne(username);
		if (accountReset != null && accountReset.getExpireDate() > currentDate) {
			return I18n.message("warn.dupliate.commit.pwd.reset.apply", "请勿重复提交交密码重置申请！");
		} else {
			// 密碼重置還沒有提出申請
			accountReset = new SysAccountReset();
			accountReset.setUserName(username);
			accountReset.setEmail(user.getEmail());
			// The expiry is now plus 604,800,000 ms.
			accountReset.setExpireDate(currentDate + 7 * 24 * 60 * 60 * 1000L);// 申請的有效期為一周的時間
			// 將接下來生成的resetKey通過加密後得到的字符串存入數據庫中
			accountReset.setResetKey(PasswordUtil.getEncryptedStr(ParameterUtils.getUUID()));
			try {
				accountResetDao.save(accountReset);
			} catch (Exception e) {
				return e.getMessage();
			}
			// 模版转换--通过邮件发送密码重置通知
			Map<String, Object> dataModel = new HashMap<String, Object>();
			dataModel.put("accountReset", accountReset);
			// The template sees the whole reset record as "accountReset", and the mail goes to the
			// user's stored email address.
			String contentTemplate = FreeMarkerUtil.getTemplateContent("user_pwd_reset_email.ftl", dataModel);
			MailSenderUtil.getInstance().sendQuicklyMail(user.getEmail(), "密码重置通知", contentTemplate);
			return Constants.SUCCESS;
		}
	}

    /**
     * 用户角色删除
     * @param userId 用户主键
     * @param roleId 角色主键
     * @return 操作响应码
     */
	@Override
	public String deleteUserFromRole(Integer userId, Integer roleId) {
		try {
			sysRoleUserLinkOrmDao.deleteRoleUserLink(roleId, userId);
		} catch (Exception e) {
			return e.getMessage();
		}
		return Constants.SUCCESS;
	}

    /**
     * 修改用户状态
     * @param userId 用户主键
     * @param state 状态
     * @return 操作响应码
     */
	@Override
	public String saveState(Integer userId, Integer state) {
		try {
			logger.info("修改了User==" + userId + "的state==" + state);
			// The state value is written through the DAO as passed in, with no range check here.
			userDao.changeState(state, userId);
		} catch (Exception e) {
			return e.getMessage();
		}
		return Constants.SUCCESS;
	}

    /**
     * 获取用户指定类型的组织机构
     * @param userId 用户主键
     * @param orgType 组织机构类型
     * @return {@link SysOrganization}对象，或者为空
     */
	@Override
	public SysOrganization getUserOrgByOrgType(Integer userId, String orgType) {
		SysUser user = userDao.findOne(userId);
		if (user == null) return null;
		// Returns the first org on the loaded user whose orgType equals the given string. Returns
		// null when the user is missing or nothing matches.
		for (SysOrganization org : user.getOrgList()) {
			if (orgType.equals(org.getOrgType())) {
				return org;
			}
		}
		return null;
	}

	/**
	 * 通过组织机构Id获得该组织机构下面所有的用户信息
	 * @param orgId 组织机构Id
	 * @return list
	 */
	@Override
	public List<SysUser> loadUserByOrg(Integer orgId) {
		List<Integer> userIdList = new ArrayList<Integer>();
		List<SysOrgUserLink> linkList = sysOrgUserLinkOrmDao.findByOrgId(orgId);
		for (SysOrgUserLink link : linkList) {
			userIdList.add(link.getUserId());
		}
		return userDao.findAll(userIdList);
	}

    /**
     * 根据用户名查询基本的用户信息,支持用户名、电话号码、邮箱查询
     * @param username 用户唯一标识
     * @return {@link SysUser}对象
     */
	@Override
	public SysUser getSimpleUserInfo(String username) {
		// The same string is matched against user name, email and phone, and only the first match
		// is returned. The locked flag on the returned user is filled from checkUserLocked.
		List<SysUser> l = userDao.findByUserNameOrEmailOrPhone(username, username, username);
		if (!l.isEmpty()) {
			SysUser user = l.get(0);
			user.setLocked(checkUserLocked(user.getId()));// 是否处于锁定状态
			return user;
		}
		return null;
	}
	
    /**
     * 更新用户信息--通过直接执行update语句
     * @param userId 用户Id
     * @param fieldName 属性名称
     * @param newValue 属性值
     * @return 执行结果标识，通过{@link Constants}判断是否执行成功
     */
	@Override
	public String updateUserInfo(Integer userId, String fieldName, Object newValue) {
		// 字段名直接拼接进SQL,只允许合法的列名
		if (!fieldName.matches("[A-Za-z_][A-Za-z0-9_]*")) {
			return "非法的字段名:" + fieldName;
		}
		// The column name is lower-cased after the pattern check, while the value and the id are
		// bound as parameters.
		String updateSql = "update SYS_WEB_USER set " + fieldName.toLowerCase() + "=? where id=?";
		int ret = 0;
		try {
			ret = jdbcDao.update(updateSql, new Object[] {newValue, userId});
		} catch (Exception e) {
			return e.getMessage();
		}
		// Only a negative count is reported as a failure, so an update that matched no row still
		// returns SUCCESS.
		if (ret < 0) {
			return "更新用户信息表失败.Code:" + ret;
		} else {
			return Constants.SUCCESS;
		}
	}

    /**
     * 站内账号密码重置
     * @param userName 用户唯一标识，包括用户名、邮箱、电话号码
     * @param resetKey 密码重置关联Key
     * @param newPassword 新密码
     * @return 执行结果标识，通过{@link Constants}判断是否执行成功
     */
	@Override
	public String resetPassword(String userName, String resetKey, String newPassword) {
		SysUser userReset = getSimpleUserInfo(userName);
		if (userReset == null) {
			return I18n.message("error.user.not.exist", "用户不存在");
		}
		// The request is looked up by the stored user name, so it can be found even when the
		// caller passes an email or phone.
		SysAccountReset accountReset = accountResetDao.findOne(userReset.getUserName());
		if (accountReset == null || accountReset.getExpireDate() <= System.currentTimeMillis()) {
            return I18n.message("error.pwd.reset.expired", "密码重置请求已过期，请重新申请");
		}
        // Once a live request exists, every outcome deletes it. A wrong key, a failed change and a
        // successful change all force a new resetCount before another try.
        if (!resetKey.equals(accountReset.getResetKey())) {
        	accountResetDao.delete(accountReset);
			return I18n.message("error.pwd.reset.changed", "密码重置请求Key不一致,请重新申请");
		} else {
			// The change succeeds only when the DAO reports exactly one updated row. The current
			// stored password is passed along with the new one.
			Integer ret = this.userDao.changePassword(userReset.getId(), userReset.getPassword(), newPassword);
			if (ret != 1) {
				accountResetDao.delete(accountReset);
				return I18n.message("error.pwd.reset.failed", "密码重置失败，请重新申请");
			} else {
				accountResetDao.delete(accountReset);
				return Constants.SUCCESS;
			}
		}
	}
	public SysUserLockedOrmDao getUserLockedDao() {
		return userLockedDao;
	}

	public void setUserLockedDao(SysUserLockedOrmDao userLockedDao) {
		this.userLockedDao = userLockedDao;
	}
	/**
	 * 标记锁定用户
	 * @param userId 用户主键
	 * @return 操作结果
	 */
	private String markLockedUser(Integer userId) {
		// With locking disabled, failures are not recorded and SUCCESS is always returned.
		if (!Constants.integerConfigIsEnabled("system.user.lock.enabled")) {
			return Constants.SUCCESS;
		}
		List<SysUserLocked> userLocked = userLockedDao.findByUserId(userId);
		if (!userLocked.isEmpty()) {
			SysUserLocked sul = userLocked.get(0);
			Long currentTime = DateTime.now().getMillis();
			Long errorTime = sul.getErrorTime();
			Integer lockedCount = Constants.getInteger("system.uesr.lock.error.times", 3);
			Integer duration = Constants.getInteger("system.user.lock.duration", 10);
			String response = Constants.SUCCESS;
			// The window is measured from the last failure. For example, with duration 10 the
			// window is 600,000 ms; a failure arriving later than that starts the count again at
			// 1.
			if (currentTime - errorTime > (duration * 60 * 1000)) {// 已超过锁定时间,设置用户为不锁定状态
				sul.setErrorCount(1);
				sul.setErrorTime(currentTime);
				sul.setLocked(0);
			} else {
				sul.setErrorCount(sul.getErrorCount() + 1);
				sul.setErrorTime(currentTime);
				// With the default limit of 3, the third failure inside the window sets locked and
				// returns the message. The record is saved before returning, so checkUserLocked
				// sees the lock on the next login.
				if (sul.getErrorCount() >= lockedCount) {
					sul.setLocked(1);
					sul.setLockedTime(currentTime);
					response = "登录失败次数已达" + lockedCount + "次，用户将被锁定" + duration + "分钟";
				}
			}
			userLockedDao.save(sul);
			return response;
		}
		// A user's first failure creates an unlocked record with count 1.
		SysUserLocked sul = new SysUserLocked();
		sul.setUserId(userId);
		sul.setErrorCount(1);
		sul.setErrorTime(DateTime.now().getMillis());
		sul.setLocked(0);
		userLockedDao.save(sul);
		return Constants.SUCCESS;
	}
	
	/**
	 * 判断用户是否被锁定
	 * @param userId 用户主键
	 * @return 是否锁定
	 */
	private boolean checkUserLocked(Integer userId) {
		if (!Constants.integerConfigIsEnabled("system.user.lock.enabled")) {
			return false;
		}
		// 根据用户的id,获取用户的登陆失败次数(通过userId从数据库中查询)
		List<SysUserLocked> userLocked = userLockedDao.findByUserId(userId);
		if (userLocked.isEmpty()) {// 不存在处理，表示该用户没有登陆失败，用户没有被锁定
			return false;
		}
		Integer duration = Constants.getInteger("system.user.lock.duration", 10);// 锁定时长(分钟)
		SysUserLocked sul = userLocked.get(0);
		Long currentTime = DateTime.now().getMillis();
		Long errorTime = sul.getErrorTime();
		// Only the locked flag is cleared when the window has passed. The error count is left as
		// it is until markLockedUser resets it on the next failure.
		if (currentTime - errorTime > (duration * 60 * 1000)) {// 已超过锁定时间,设置用户为不锁定状态
			sul.setLocked(0);
			userLockedDao.save(sul);
		}
		return sul.isLocked();
	}
	
    /**
     * 修改用户状态
     * @param userIds 用户主键列表
     * @param operationType 操作类型
     * @return 操作响应码
     */
	@Override
	public String saveUserStatus(List<Integer> userIds, OperationType operationType) {
		StringBuffer logMsg = new StringBuffer();
		try {
			// All batch operations work on the users that findAll returns. Ids with no user are
			// skipped, except in the lock cleanup of ENABLE_USER and the link lookups of
			// DELETE_USER, which use userIds directly.
			List<SysUser> userList = userDao.findAll(userIds);
			switch (operationType) {
				case RESET_PWD:
					// Each user gets a new default or random password through sendUserPassword.
					// Backup rows are built for every user, but are only stored when backups are
					// enabled.
					List<SysPasswordBackup> pwdBackups = new ArrayList<SysPasswordBackup>();
					logMsg.append("重置用户密码：");
					for (int i = 0; i < userList.size(); i++) {
						sendUserPassword(userList.get(i));
						SysPasswordBackup pwdBackup = new SysPasswordBackup();
						pwdBackup.setUserId(userList.get(i).getId());
						pwdBackup.setUserName(userList.get(i).getUserName());
						pwdBackup.setUserPwd(userList.get(i).getPassword());
						pwdBackups.add(pwdBackup);
						logMsg.append(userList.get(i).getUserName());
						if (i < userList.size() - 1) { logMsg.append(","); }
					}
					userDao.save(userList);
					if (Constants.getBoolean("system.user.password.backup.enable")) {
						pwdBackupDao.save(pwdBackups);
					}
					break;
				case DISABLE_USER:
					logMsg.append("锁定用户: ");
					for (int i = 0; i < userList.size(); i++) {
						userList.get(i).setDisabled(SysUser.DISABLED_USER);
						logMsg.append(userList.get(i).getUserName());
						if (i < userList.size() - 1) { logMsg.append(","); }
					}
					userDao.save(userList);
					break;
				case ENABLE_USER:// 启用用户并删除其锁定记录
					logMsg.append("解锁用户: ");
					for (int i = 0; i < userList.size(); i++) {
						userList.get(i).setDisabled(SysUser.NORMAL_USER);
						logMsg.append(userList.get(i).getUserName());
						// An expiry date that is already past is pushed forward from the old date.
						// For example, a date 10 days ago with the default 90 days moves to 80
						// days from now.
						if (userList.get(i).getExpiredDate() != null && (userList.get(i).getExpiredDate().getTime() < System.currentTimeMillis())) {
							userList.get(i).setExpiredDate(DateUtil.addDays(userList.get(i).getExpiredDate(), Constants.getInteger("auth.temp.user.maxtime", 90)));
						}
						if (i < userList.size() - 1) { logMsg.append(","); }
					}
					userDao.save(userList);
					for (Integer uId : userIds) {
						List<SysUserLocked> sul = userLockedDao.findByUserId(uId);
						if (sul.size() > 0) {
							userLockedDao.delete(sul.get(0));
						} 
					}
					break;
				// DELETE_USER adds nothing to logMsg, so no success audit entry is written for it.
				case DELETE_USER:
					List<SysRoleUserLink> roleUserLinks = sysRoleUserLinkOrmDao.findByUserIdIn(userIds);
					List<SysOrgUserLink> orgUserLinks = sysOrgUserLinkOrmDao.findByUserIdIn(userIds);
					userDao.delete(userList);
					sysRoleUserLinkOrmDao.delete(roleUserLinks);
					sysOrgUserLinkOrmDao.delete(orgUserLinks);
					break;
				default:
					writeAuditLog(I18n.message("system.user.change.operation.invalid", "修改用户状态操作{0}无效", new Object[] {operationType.toString()}), "成功");
					break;
			}
		} catch (Exception e) {
			String ret = I18n.message("error.user.batch.modify", "批量操作用户时失败,操作类型:{0}", new Object[] {operationType});
			writeAuditLog(ret, "失败");
			return ret;
		}
		if (logMsg.length() > 0) {
			writeAuditLog(logMsg.toString(), "成功");
		}
		return Constants.SUCCESS;
	}
	
    /**
     * 验证密码是否从更新的方式被改变
     * @param user {@link SysUser} 用户对象
     * @return 结果标识
     */
	private boolean checkPasswordBackup(SysUser user) {
		// The backup row is looked up by the user's id. The first login with backups enabled
		// stores the current hash and passes.
		SysPasswordBackup pwdBackup = pwdBackupDao.findOne(user.getId());
		if (pwdBackup == null) {
			pwdBackup = new SysPasswordBackup();
			pwdBackup.setUserId(user.getId());
			pwdBackup.setUserName(user.getUserName());
			pwdBackup.setUserPwd(user.getPassword());
			pwdBackupDao.save(pwdBackup);
			return true;// 初次登录之后备份默认认为是正确的
		}
		if (user.getPassword().equals(pwdBackup.getUserPwd())) {
			return true;
		} else {
			return false;
		}
	}

    /**
     * 获取用户类型列表--在用户模块的字典类型表中取出数据 
     * @return 用户类型列表
     */
	@Override
	public List<Map<String, Object>> listUserTypes() {
		// Both dictionary lookups use the same join and differ only in the dictionary name they
		// bind.
		String sql = "select item.* from sys_dict_item item left join sys_dict_def d on item.dict_id=d.id where d.name=?";
		return jdbcDao.queryForList(sql, new Object[] {"USER_TYPE"});
	}

    /**
     * 获取登陆用户主页地址列表--在地址字典表类型中读取数据
     * @return 地址串列表
     */
	@Override
	public List<Map<String, Object>> getUserHomeUrls() {
		String sql = "select item.* from sys_dict_item item left join sys_dict_def d on item.dict_id=d.id where d.name=?";
		return jdbcDao.queryForList(sql, new Object[] {"USER_HOME_URL"});
	}

	/**
	 * 特殊场景下，获取用户可以使用的资源映射列表，根据资源标识和角色获取，返回资源ID、名称
	 *
	 * @param roleId          关联查询该角色下可使用的资源ID和名称，可以为空，返回全部
	 * @param userRssDefKey   用户有权限查询的资源标识，一般指指定的资源关联表
	 * @return                用户拥有该的资源列表
	 */
	@Override
	public List<Map<String, Object>> listUserRssByRoleId(Integer roleId, String userRssDefKey) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		if (null != getAuthExtraAccessService()) {
			try {
				// An extension result of null falls back to the built-in table query. An exception
				// is logged and produces an empty list.
				list = authExtraAccessService.loadUserDefRssList(jdbcDao, roleId, userRssDefKey);
				if (null != list) {
					return list;
				}
				return defaultQueryUserRssTable(roleId, userRssDefKey);
			} catch (Exception e) {
				logger.warn("获取业务应用系统自定义资源时异常,用户:" + userRssDefKey, e);
			}
		} else {
			return defaultQueryUserRssTable(roleId, userRssDefKey);
		}
		return list;
	}
	
	/**
	 * 默认为系统包含角色关联资源
	 * @param roleId 角色主键，可以为空
	 * @param userRssDefKey 资源标识
	 * @return 资源列表
	 */
	private List<Map<String, Object>> defaultQueryUserRssTable(Integer roleId, String userRssDefKey) {
	    // The resource key is first looked up as a configuration key, and the key itself serves as
	    // the link table name when no setting exists.
	    String linkTable = Constants.getString(userRssDefKey, userRssDefKey);
	    // 未配置时资源标识直接作为关联表名拼接进SQL,只允许合法的表名
	    if (linkTable.equals(userRssDefKey) && !linkTable.matches("[A-Za-z_][A-Za-z0-9_.]*")) {
	    	logger.warn("非法的资源标识:" + userRssDefKey);
	    	return new ArrayList<Map<String,Object>>();
	    }
	    // Without a source-table setting, the resource table name comes from the link table by
	    // removing "role_" and "_link". For example, sys_role_report_link becomes sys_report_link
	    // and then sys_report.
	    String rssTable = Constants.getString(userRssDefKey.concat(".source.table"), 
	    		                              linkTable.replace("role_", "").replace("_link", ""));
	    String rssTableIdField = Constants.getString(userRssDefKey.concat(".source.table.id"), "id").trim();
	    String rssTableNameField = Constants.getString(userRssDefKey.concat(".source.table.name"), "name").trim();
		QueryFilter queryFilter = new QueryFilter();
		// The id and name columns are aliased to id and name, so callers always read those two
		// keys, whatever the real column names are.
		queryFilter.append("select rss.*,rss.").append(rssTableIdField).append(" id ")
		           .append(", rss.").append(rssTableNameField).append(" name ")
		           .append(" from ").append(rssTable).append(" rss");
		// Without a roleId there is no join and every resource row is returned. With one, rows are
		// limited to link rows whose role_id matches, joined on rss_id.
		if (null != roleId) {
			queryFilter.append(" inner join ").append(linkTable).append(" link ")
			           .append(" on rss.").append(rssTableIdField).append("=link.rss_id")
			           .append(" Where");
			queryFilter.addNumberFieldEqualCondition("link.role_id", roleId);
		}
		try {
			return jdbcDao.queryForList(queryFilter.getFullStatementSql(),queryFilter.getConditionValues());
		} catch (Exception e) {
			logger.warn(new StringBuilder().append("获取自定义资源").append(userRssDefKey)
					.append("时异常,linkTable:").append(linkTable)
					.append(",rssTable:").append(rssTable).toString(), e);
			return new ArrayList<Map<String,Object>>();
		}
	}
}
