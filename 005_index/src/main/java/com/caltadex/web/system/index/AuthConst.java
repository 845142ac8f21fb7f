/*
 * Defines constant keys: log type codes for authentication, login, logout, overstepped access and
 * business events, plus the enum names used to look up user types and post-login home URLs.
 */
package com.caltadex.web.system.index;

public class AuthConst {
	// 系统登录状态日志
	public static final String SYS_LOG_TYPE_AUTH = "SYS_LOG_TYPE_AUTH"; // 认证类型
	public static final String SYS_LOG_TYPE_LOGIN = "SYS_LOG_TYPE_LOGIN"; // 登录
	public static final String SYS_LOG_TYPE_LOGOUT = "SYS_LOG_TYPE_LOGOUT"; // 登出
	public static final String SYS_LOG_TYPE_BEYOND = "SYS_LOG_TYPE_BEYOND"; // 越权操作
	public static final String SYS_LOG_TYPE_APP = "SYS_LOG_TYPE_APP"; // 业务类型，如下载、导入、导出等
	
	//用户相关
	public static final String USER_TYPE_ENUM_NAME = "USER_TYPE"; // 用户类型
	public static final String USER_HOME_URL_ENUM_NAME = "USER_HOME_URL"; // 登录后首页
	
}
