/*
 * Defines a pluggable way to check, find, save and delete users, one at a time or in lists, and to
 * load extra authority strings and user-defined resources. Every method takes the JdbcDao to run
 * against as its first argument, so the caller chooses the data access an implementation uses.
 */
package com.caltadex.web.system.index.service;

import com.caltadex.core.dao.JdbcDao;
import com.caltadex.web.system.index.entity.SysUser;

import java.util.List;
import java.util.Map;

/**
 *
 * 扩展认证授权方式
 *
 *
 */
public abstract interface AuthExtraAccessService {

	/**
	 * Returns a plain boolean and declares no checked exception, unlike the other user operations
	 * here.
	 */
	public boolean checkUser(JdbcDao jdbcDao, SysUser user);

	public SysUser findUser(JdbcDao jdbcDao, String loginName) throws Exception;

	public void saveUser(JdbcDao jdbcDao, SysUser user) throws Exception;

	public void deleteUser(JdbcDao jdbcDao, SysUser user) throws Exception;

	public void saveUserList(JdbcDao jdbcDao, List<SysUser> userList) throws Exception;

	public void deleteUserList(JdbcDao jdbcDao, List<SysUser> userList) throws Exception;

	/**
	 * 加载扩展权限
	 *
	 * @param jdbcDao
	 * @param user
	 * @return List
	 */
	List<String> loadExtraAuthList(JdbcDao jdbcDao, SysUser user) throws Exception;

	/**
	 * 加载用户自定义资源,自动继承应加载的下级功能资源
	 *
	 * @param jdbcDao
	 * @param userId
	 * @param rssType
	 * @return
	 */
	public List<Map<String, Object>> loadUserDefRssList(JdbcDao jdbcDao, Integer userId, String rssType) throws Exception;

}
