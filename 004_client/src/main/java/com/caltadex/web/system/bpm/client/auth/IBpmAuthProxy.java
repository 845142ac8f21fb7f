/*
 * Contract for workflow user lookups: name, description, org code and roles of a session's user,
 * plus users, emails and phones found by user, group and role ids, and a membership check.
 */
package com.caltadex.web.system.bpm.client.auth;

import com.caltadex.web.system.bpm.client.bean.BasicBpmUser;

import java.util.List;

public interface IBpmAuthProxy {

	String currentUser(String sessionId);

	String currentUserDesc(String sessionId);

	String currentUserOrgCode(String sessionId);

	List<String> currentUserRoles(String sessionId);

	List<String> getGroupRoleUsersEmail(String groupId, String roleId);

	List<String> getGroupRoleUsersPhone(String groupId, String roleId);

	boolean checkUserInGroupAndRole(String userId, String groupIds, String roleIds);

	BasicBpmUser getUser(String userId);

	List<BasicBpmUser> getUsers(List<String> userId, String groupId, String roleId);

}
