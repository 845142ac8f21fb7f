/*
 * Decides whether the current user may open a URL: action URLs ending in .do are checked through
 * UserLoginCache.authCheck, all others pass, and an empty URL is refused. A denial is logged,
 * written to the audit log as SYS_LOG_TYPE_BEYOND and, when system.send.email.on.auth.check is
 * enabled, sent to the configured system administrator address.
 */
package com.caltadex.web.system.index.filter;

import com.caltadex.core.cache.UserLoginCache;
import com.caltadex.core.taglib.SecurityFilter;
import com.caltadex.web.core.util.LoggerUtil;
import com.caltadex.web.core.Constants;
import com.caltadex.web.core.util.IMSenderUtil;
import com.caltadex.web.core.util.ParameterUtils;
import com.caltadex.web.system.index.entity.SysUser;
import com.caltadex.web.system.index.entity.UserLoginRegister;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class PermissionFilter implements SecurityFilter{

	private static Logger logger = Logger.getLogger(PermissionFilter.class);
	/**
	 * 判断用户是否具备了该url的权限
	 * @param url 用户访问的地址,可能有,@RequestMapping(value={"/initialize-view.do"})
	 * 或 @RequestMapping(value={"/save.do","/edit.do"})
	 * @return
	 */
	@Override
	public boolean doFilter(String url) {
		if(ParameterUtils.isEmpty(url)){
			return false;
		}
		// Fetched before the check so denial messages and the mail model can name the user.
		SysUser user = UserLoginRegister.getCurrentUser();
		//url 可能有问号后面的参数，取.do之前的url
		try {
			// Drops any query string, so save.do?id=5 becomes save.do before the suffix test.
			String []urlArray = url.split("\\?");
			if(urlArray.length > 1){
				url = urlArray[0];
			}
		} catch (Exception e) {
			logger.warn("url 解析失败",e);
		}
		if(!url.endsWith(".do")){//不是action,都不对进行验证,注意url从'/'开始
			return true;
		}
		// Adds the leading slash so save.do is checked as /save.do.
		if (!url.startsWith("/")){
			url = "/"+url;
		}
		if(true == UserLoginCache.authCheck(url)){
			//权限验证通过,放行
			return true;
		}
		logger.warn("用户:"+user+" 越权尝试访问:"+url);
		LoggerUtil.getInstance().writeLog("SYS_LOG_TYPE_BEYOND", 
				LoggerUtil.createLogContent("用户:"+user+" 越权尝试访问:"+url, 
						"失败", "1", 
						"103", this.getClass().getSimpleName()));
		if(Constants.boolConfigIsEnabled("system.send.email.on.auth.check")){
			Map<String, Object> dataModel = new HashMap<String, Object>();
			dataModel.put("user", user);
			dataModel.put("url", url);
			IMSenderUtil.sendMessage(new String[]{Constants.getString("email.reciever.sysadmin.email")},
					dataModel, Constants.getString("system.user.access.override.email.template"));
		}
		return false;
	}
}
