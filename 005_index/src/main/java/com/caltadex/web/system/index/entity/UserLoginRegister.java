/*
 * Static helpers for the logged-in user. login stamps the user with time, client address and
 * User-Agent, registers it with SessionListener and clears the per-session failed-login counter
 * that checkFiledLogin increments. Current-user and role queries read the user back through
 * UserLoginCache, and several role checks depend on Constants.isCheckAuth. WebSocket sessions are
 * kept in a static map keyed by user id, filled by registerWebSocketSession only for users in
 * getLoginUsers and emptied by removeWebSocketSession. currentUserAuthOrgLinkSql builds an SQL
 * fragment that selects organization ids matching the session user's level and organization.
 */
package com.caltadex.web.system.index.entity;

import com.caltadex.core.cache.UserLoginCache;
import com.caltadex.core.session.SessionListener;
import com.caltadex.web.core.Constants;
import com.caltadex.web.core.util.ParameterUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.springframework.web.socket.WebSocketSession;

/**
 * 用户登录服务类,登录、注销Session的管理
 */
public class UserLoginRegister extends UserLoginCache {

	private static Logger logger = Logger.getLogger(UserLoginRegister.class);

	/**
	 * Shared by all threads; each user's value is a synchronized list, so concurrent adds and
	 * removes on one user's sessions are serialized.
	 */
	private static ConcurrentHashMap<Integer, List<WebSocketSession>> userWebSocketSessionMap = new ConcurrentHashMap<Integer, List<WebSocketSession>>();
	
	/**
	 * Prefix of the session attribute holding the failed-login count; for user admin the key is
	 * UserLoginFailedCount-admin.
	 */
	static final String UserLoginFailedCount = "UserLoginFailedCount-";
	/**
	 * 用户登录服务,登录Session,同时清除session中记录的登录失败次数
	 */
	public static synchronized void login(SysUser user) {
		// The fields are filled before localLogin and SessionListener.login, so the object they
		// receive already carries them.
		HttpServletRequest request = SessionListener.getHttpServletRequest();
		user.setLoginTime(new Date());
		user.setRemoteAddr(request.getRemoteAddr());
		user.setClientInfo(request.getHeader("User-Agent"));
		
		user.localLogin();
		SessionListener.login(user.getId(), user);
		// Resets the failure count that checkFiledLogin keeps under the same key.
		request.getSession().removeAttribute(UserLoginFailedCount+user.getUserName());
	}
	

	/**
	 * 用户注销服务,注销Session
	 */
	public static synchronized void logout(String userName) {

		try {
			SessionListener.logout();
			logger.info(userName+" 注销成功，Session退出.");
		} catch (Exception e1) {
			logger.info(userName+"注销异常",e1);
		}
	}
	/**
	 * 同步检测用户是否能登录，如果输入的密码错误，调用该方法次数加1，登录成功该次数清0.
	 * @param userName 用户名
	 * @return 密码输入错误的次数
	 */
	public static int checkFiledLogin(String userName) {
		// A null or empty name returns 0 and leaves the session untouched.
		if(userName == null || userName.isEmpty())return 0;
		int err_count = 0;
		HttpServletRequest request = SessionListener.getHttpServletRequest();
		String sessionKey = UserLoginFailedCount+userName;
		try {
			// When the attribute is absent, String.valueOf gives the text null, parseInt throws
			// and the count restarts at 0.
			err_count = Integer.parseInt(String.valueOf(request.getSession().getAttribute(sessionKey)));
		}catch (Exception e) {
			err_count = 0;
		}
		// Stores the incremented value, so the first failure returns 1 and the third returns 3
		// until login removes the key.
		request.getSession().setAttribute(sessionKey, ++err_count);
		return err_count;
	}

	/**
	 * 获取当前登录的用户列表
	 */
	public static List<SysUser> getLoginUsers() {
		List<String> sessions = SessionListener.loginedUserSessionIds();
		List<SysUser> users = new ArrayList<SysUser>();
		// Session ids whose user lookup fails or returns null are skipped.
		for(String session:sessions){
			SysUser sysUser = getSessionUser(session);
			if(sysUser!=null){
				users.add(sysUser);
			}
		}
		return users;
	}

	/**
	 * 获取已经登陆的用户信息
	 * @return 默认为SysUser
	 */
	public static SysUser getCurrentUser() {
		return (SysUser) getCurrentUser(SysUser.class);
	}
	
	public static SysUser getSessionUser(String sessionId) {
		// A failed lookup or a failed cast to SysUser is logged and turned into null.
		try {
			SysUser user = (SysUser) UserLoginCache.getSessionUser(sessionId);
			return user;
		} catch (Exception e) {
			logger.warn("从LoginCache中获取sessionID=="+sessionId+" 的SysUser时异常",e);
		}
		return null;
	}
	
	/**
	 * 判断当前用户是否拥有系统管理员角色
	 * @return
	 */
	public static boolean currentUserIsSysAdmin(){
		if (Constants.isCheckAuth()) {
			SysUser u = getCurrentUser();
			if(u == null){
				return false;
			}
			return u.hasRole("SYS_ROLE_ADMIN");
		}else {
			// With auth checking off, admin status comes from the user type matching
			// Constants.DEFAULT_ADMIN_USER_TYPE instead of a role.
			return Constants.DEFAULT_ADMIN_USER_TYPE.equals(getCurrentUser().getUserType());
		}
	}
	
	
	/**
	 * 判断当前用户是否拥有应用管理员角色
	 * @return
	 */
	public static boolean currentUserIsAppAdmin(){
		// Unlike currentUserHasRole, this check ignores Constants.isCheckAuth and always tests the
		// role.
		SysUser u = getCurrentUser();
		if(u == null){
			return false;
		}
		return u.hasRole("SYS_ROLE_APP_CFG");
	}
	
	/**
	 * 判断当前用户是否拥有指定角色
	 * @param roleCode
	 * @return
	 */
	public static boolean currentUserHasRole(String roleCode){
		if(!Constants.isCheckAuth()){
			return true;	//不进行权限验证,可以作任何事
		}
		SysUser user = getCurrentUser();
		if(null == user){
			return false;
		}
		return user.hasRole(roleCode);
	}
	

	/**
	 * 当前用户ID的字符串形式,未登录时返回空串
	 * @return String
	 */
	public static String currentUserIdAsString(){
		SysUser u = getCurrentUser();
		if(u == null){
			return "";
		}
		return String.valueOf(u.getId());
	}
	
	
	/**
	 * 注册WebSocket会话
	 * @param userId 用户id
	 * @param session websocket会话
	 */
	public static void registerWebSocketSession(Integer userId, WebSocketSession session){
		// Only a user id found among the logged-in users gets a session entry; otherwise nothing
		// is stored and only a warning is logged.
		List<SysUser> list=UserLoginRegister.getLoginUsers();
		for(SysUser u:list){
			if(u.getId().equals(userId)){
				List<WebSocketSession> sList;
				if(!userWebSocketSessionMap.containsKey(userId)){
					sList = Collections.synchronizedList(new ArrayList<WebSocketSession>());
					sList.add(session);
					userWebSocketSessionMap.put(userId, sList);
				}else{
					userWebSocketSessionMap.get(userId).add(session);
				}
				logger.info("用户:"+userId+"客户端:"+session.getId()+" 加入IM通讯");
				return ;
			}
		}
		logger.warn("客户端:"+userId+" 没有登录系统,不允许发送IM消息.");
	}

	/**
	 * 注销WebSocket会话
	 * @param userId 用户id,为空时遍历全部用户的会话
	 * @param session websocket会话
	 */
	public static void removeWebSocketSession(Integer userId, WebSocketSession session){
		if(session == null)return ;
		// A null or empty user id means the owner is unknown, so every user's list is scanned and
		// the session is removed from the first list that holds it.
		if(ParameterUtils.isEmptyOrNull(userId)){
			//即userId未指定,对所有userId的Session进行遍历
			Integer uid;
			List<WebSocketSession> list;
			for(Map.Entry<Integer,List<WebSocketSession>> entry:userWebSocketSessionMap.entrySet()){
				uid = entry.getKey();
				list=entry.getValue();
				if(list.contains(session)){
					list.remove(session);
					logger.info("用户"+uid+"的客户端:"+session.getId()+" 离开IM通讯");
					return ;
				}
			}
			logger.warn("WebSocketSession 注销时 用户对象为空,遍历全部Session没有找到对应的WebSocketSession");
		}else{
			if(!userWebSocketSessionMap.containsKey(userId)){
				logger.warn("WebSocketSession 注销时 用户 "+userId+" 不存在");
				return ;
			}
			// The user's list stays in the map even when this removal leaves it empty.
			userWebSocketSessionMap.get(userId).remove(session);
			logger.info("用户:"+userId+"客户端:"+session.getId()+" 离开IM通讯");
		}
	}
	
	/**
	 * Returns the stored list itself, not a copy, or null when the user never registered a
	 * session.
	 */
	public static List<WebSocketSession> getWebSocketSession(Integer userId){
		if(userWebSocketSessionMap.containsKey(userId)){
			return userWebSocketSessionMap.get(userId);
		}
		return null;
	}
	
	public static SysOrganization getCurrerntUserOrgByType(String orgType){
		if(ParameterUtils.isEmpty(orgType)){
			return null;
		}
		// Returns the first organization of the current user whose type equals orgType, or null
		// when none matches.
		for(SysOrganization org:UserLoginRegister.getCurrentUser().getOrgList()){
			if(orgType.equals(org.getOrgType())){
				return org;
			}
		}
		return null;
	}
	
	
	public static String currentUserAuthOrgLinkSql(){
		return currentUserAuthOrgLinkSql(null,null);
	}
	
	/**
	 * Example with user level 3 and org 42: without arguments the fragment ends in where id3=42;
	 * with level 5 and orgId 7 it ends in where id3=42 and id5=7; a level outside 1 to 16 or not
	 * above 3 falls back to the first form.
	 */
	public static String currentUserAuthOrgLinkSql(Integer level,Integer orgId){
		//取用户权限的最小节点
		Integer userLevel = getSessionUser().getLevel();
		int userOrgId = getSessionUser().getOrgId();
		// Column names are formed by appending the level number to id, so level 3 addresses column
		// id3.
		StringBuilder sb = new StringBuilder(" select id user_auth_org_id from sys_organization where id");
		if(null == level || null == orgId){
			sb.append(userLevel);
			sb.append("=");
			sb.append(userOrgId);
			sb.append(" ");
		}else{
			//指定的层级低于用户层级时,再加上该层级的机构条件
			if(level >= 1 && level <= 16 && level > userLevel){
				sb.append(userLevel);
				sb.append("=");
				sb.append(userOrgId);
				sb.append(" and id");
				sb.append(level);
				sb.append("=");
				sb.append(orgId);
			}else{
				sb.append(userLevel);
				sb.append("=");
				sb.append(userOrgId);
				sb.append(" ");
			}
		}
		return sb.toString();
	}
}
