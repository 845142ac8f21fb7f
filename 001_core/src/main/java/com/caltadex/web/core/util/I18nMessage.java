/*
 * Builds error and notice texts: each method passes a message key, a default pattern with numbered
 * placeholders and its arguments to the message method inherited from I18n.
 */
package com.caltadex.web.core.util;

import com.caltadex.core.i18n.I18n;

public class I18nMessage extends I18n{
	
	// 参数异常
	public static String paramInvalidMessage(String paramName,String message){
		return message("error.param.invalid.message","参数{0}不正确,提示:{1}",paramName,message);
	}
	
	public static String dataAuthCheckExceptionMessage(String message){
		return message("error.auth.check.self","权限检查失败:{0}",message);
	}
	
	public static String saveExceptionMessage(String entityClass,Object entity,String message){
		return message("exception.on.save.entity","保存{0}:{1}时异常{2}",entityClass,entity,message);
	}
	
	public static String deleteExceptionMessage(String entityClass,Object id,String message){
		return message("exception.on.delete.entity","删除实例{0},Id:{1}时异常{2}",entityClass,id,message);
	}
	
	public static String objectNotExistMessage(String entityWithFieldName,Object id){
		return message("exception.on.find.entity","{0}为的{1}找不到",entityWithFieldName,id);
	}
	
	
	public static String userNotExistMessage(Object id){
		// The default pattern has no placeholder, so the id passed along does not show in it.
		return message("user.not.exist","用户名或密码错误",id);
	}
	
	
}
