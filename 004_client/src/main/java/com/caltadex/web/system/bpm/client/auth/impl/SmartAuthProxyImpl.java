/*
 * Answers user lookups from two sources: the login cache for the current session's user, and SQL
 * over the user, org-link and role-link tables through a JdbcDao bean fetched on every getUsers
 * call. The session methods fall back to the current request's session when given an empty id, and
 * turn exceptions into a logged warning and null. getUsers does the table work; the email, phone,
 * membership and single-user lookups all call it and read from its result.
 */
package com.caltadex.web.system.bpm.client.auth.impl;

import com.caltadex.core.cache.ISessionUser;
import com.caltadex.core.cache.UserLoginCache;
import com.caltadex.core.dao.JdbcDao;
import com.caltadex.core.session.SessionListener;
import com.caltadex.core.smart.SmartHelper;
import com.caltadex.web.core.util.ParameterUtils;
import com.caltadex.web.system.bpm.client.auth.IBpmAuthProxy;
import com.caltadex.web.system.bpm.client.bean.BasicBpmUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class SmartAuthProxyImpl implements IBpmAuthProxy {
	static Logger logger = Logger.getLogger(SmartAuthProxyImpl.class);

	/** Session ID of the current request, used when none is given */
	private String defaultSessionId() {
		return SessionListener.getSessionId();
	}

	/**
	 * Only this variant checks for a missing session user; in that case it returns null without
	 * logging.
	 */
	@Override
	public String currentUser(String sessionId) {
		try {
			ISessionUser u = UserLoginCache
					.getSessionUser(ParameterUtils.isEmptyOrNull(sessionId) ? defaultSessionId() : sessionId);
			return u == null ? null : u.getUserName();
		} catch (Exception e) {
			logger.warn("流程代理客户端获取当前登录名时失败", e);
			return null;
		}
	}

	@Override
	public String currentUserDesc(String sessionId) {
		try {
			ISessionUser u = UserLoginCache
					.getSessionUser(ParameterUtils.isEmptyOrNull(sessionId) ? defaultSessionId() : sessionId);
			// If the cache holds no user for the session, this call throws NullPointerException
			// inside the try, so the method logs the warning and returns null; the org-code and
			// role methods behave the same way.
			return u.getRealName();
		} catch (Exception e) {
			logger.warn("流程代理客户端获取当前登录名时失败", e);
			return null;
		}
	}

	@Override
	public String currentUserOrgCode(String sessionId) {
		try {
			ISessionUser u = UserLoginCache
					.getSessionUser(ParameterUtils.isEmptyOrNull(sessionId) ? defaultSessionId() : sessionId);
			return u.getOrgCode();
		} catch (Exception e) {
			logger.warn("流程代理客户端获取当前登录名时失败", e);
			return null;
		}
	}

	@Override
	public List<String> currentUserRoles(String sessionId) {
		try {
			ISessionUser u = UserLoginCache
					.getSessionUser(ParameterUtils.isEmptyOrNull(sessionId) ? defaultSessionId() : sessionId);
			return u.getRoleCodes();
		} catch (Exception e) {
			logger.warn("流程代理客户端获取当前登录名时失败", e);
			return null;
		}
	}

	@Override
	public List<String> getGroupRoleUsersEmail(String groupId, String roleId) {
		List<String> emailList = new ArrayList<String>();
		// Passing no user ids makes the list come only from the group and role links; a user
		// linked through both appears once, since the IN query returns each row once.
		List<BasicBpmUser> uList = getUsers(null, groupId, roleId);
		for (BasicBpmUser u : uList) {
			emailList.add(u.getEmail());
		}
		return emailList;
	}

	@Override
	public List<String> getGroupRoleUsersPhone(String groupId, String roleId) {
		List<String> phoneList = new ArrayList<String>();
		List<BasicBpmUser> uList = getUsers(null, groupId, roleId);
		for (BasicBpmUser u : uList) {
			phoneList.add(u.getPhone());
		}
		return phoneList;
	}

	@Override
	public boolean checkUserInGroupAndRole(String userId, String groupIds, String roleIds) {
		// True when the user is among the members of the group or the role.
		List<BasicBpmUser> uList = getUsers(null, groupIds, roleIds);
		// equals is called on each member's id, so a null userId simply yields false.
		return uList.stream().anyMatch(u -> u.getId().equals(userId));
	}

	@Override
	public BasicBpmUser getUser(String userId) {
		if (ParameterUtils.isEmptyOrNull(userId)) {
			return null;
		}
		// Arrays.asList gives a fixed-size list; getUsers copies it before adding linked ids, so
		// no UnsupportedOperationException arises.
		List<BasicBpmUser> uList = getUsers(Arrays.asList(userId), null, null);
		if (uList == null || uList.isEmpty()) {
			return null;
		}
		return uList.get(0);
	}

	/**
	 * 从智能系统中获取用户信息
	 * 
	 * @param userIds
	 * @param groupId
	 * @param roleId
	 */
	@Override
	public List<BasicBpmUser> getUsers(List<String> userIds, String groupId, String roleId)
	{
		JdbcDao jdbcDao = null;
		try {
			jdbcDao = (JdbcDao) SmartHelper.getBean(JdbcDao.class);
		} catch (Exception e) {
			logger.warn("获取JdbcDao时异常", e);
			// A failed bean lookup returns null, not an empty list.
			return null;
		}

		// Copying keeps the caller's list unchanged and makes it growable.
		userIds = userIds == null ? new ArrayList<String>() : new ArrayList<String>(userIds);
		if (!ParameterUtils.isEmptyOrNull(groupId)) {
			String org_user_link_sql = "select user_id as id from sys_org_user_link where org_id=?";
			for (Map<String, Object> m : jdbcDao.queryForList(org_user_link_sql,
					new Object[] { Integer.parseInt(groupId) })) {
				userIds.add(String.valueOf(m.get("id")));
			}
		}
		if (!ParameterUtils.isEmptyOrNull(roleId)) {
			String org_user_link_sql = "select user_id as id from sys_role_user_link where role_id=?";
			for (Map<String, Object> m : jdbcDao.queryForList(org_user_link_sql,
					new Object[] { Integer.parseInt(roleId) })) {
				userIds.add(String.valueOf(m.get("id")));
			}
		}
		// With no ids at all, return an empty list rather than build an IN clause with nothing in
		// it.
		if (userIds.isEmpty()) {
			return new ArrayList<BasicBpmUser>();
		}
		// Example: groupId "5" links users 3 and 4, roleId "7" links 4 and 9, so userIds is [3, 4,
		// 4, 9] and the query selects those ids; Integer::valueOf also rejects any non-numeric id
		// passed in.
		String smart_user_query_sql = new StringBuilder(
				"select id,real_name as name,email,phone from SYS_WEB_USER where id in(")
						.append(ParameterUtils.joinToInSql(userIds.stream().map(Integer::valueOf).toArray())).append(")").toString();

		List<BasicBpmUser> uList = jdbcDao.queryForList(smart_user_query_sql, BasicBpmUser.class);
		for (BasicBpmUser u : uList) {
			// Every user gets the raw groupId and roleId arguments, not the link that actually
			// matched them.
			u.setGroupId(groupId);
			u.setRoleIds(roleId);
		}
		return uList;
	}

}
