/*
 * Base controller that builds SmartView responses, stores and checks verification codes in the
 * HTTP session, reads per-application remote settings from Constants, and writes audit log
 * entries. The view helpers turn data, null or empty results, and status strings into SUCCESS or
 * ERROR views. Verification codes are written by wirteValidateCodeToSession and then read back by
 * the two-argument checkValidateCode and by vCodeStatusIsValid. All three work on the same session
 * attributes, keyed by the MD5 of the recipient, so the write must come first and happen in the
 * same session.
 */
package com.caltadex.web.core.control;

import com.caltadex.core.dao.page.PagingBean;
import com.caltadex.core.i18n.I18n;
import com.caltadex.core.session.SessionListener;
import com.caltadex.core.smart.SmartView;
import com.caltadex.web.core.util.LoggerUtil;
import com.caltadex.web.core.Constants;
import com.caltadex.web.core.util.MD5;
import com.caltadex.web.core.util.ParameterUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

public class BasicControl{

	/**
	 * Built from the runtime class, so each subclass logs under its own name.
	 */
	public Logger logger=Logger.getLogger(this.getClass());
	public static final String EXPORT_METHOD="export";
	public static final String PWD_VALIDATOR="smart.action.parameter.validator.pwd";

	public SmartView infoMessageView(String message){
		Map<String,Object> attr=new HashMap<String,Object>();
		attr.put("infoMessage", message);
		return SmartView.JspView("jsp/error/info", attr);
	}
	public SmartView errorMessageView(String message){
		Map<String,Object> attr=new HashMap<String,Object>();
		attr.put("errorMessage", message);
		return SmartView.JspView("jsp/error/message", attr);
	}

	/**
	 * 输出HTML格式的内容
	 * @param htmlContent HTML内容
	 * @param viewName
	 *            用户自定义的viewer，默认为：jsp/utility/htmlViewer
	 * @param title
	 * @return
	 */
	public SmartView htmlView(String htmlContent, String viewName,
			String title) {
		// A null or empty view name falls back to the default viewer page.
		if (ParameterUtils.isEmptyOrNull(viewName)) {
			//如果未指定使用的页面，则使用默认的htmlViewer页面
			viewName = "jsp/utility/htmlViewer";
		}
		Map<String, Object> attr = new HashMap<String, Object>();
		attr.put("title", title);
		attr.put("htmlContent", htmlContent);
		return SmartView.JspView(viewName, attr);
	}

	public SmartView beanView(Object object){
		// A null object becomes an error view with the localized "data null" message; any other
		// object is wrapped as success.
		if(null==object){
			return SmartView.ERROR(I18n.message("error.data.null"));
		}
		return SmartView.SUCCESS(object);
	}


	/**
	 * 列表封装
	 */
	public SmartView listView(@SuppressWarnings("rawtypes") List list){
		// A null list and an empty list both give an error view that still carries an empty list,
		// so callers reading the data get [] rather than null.
		if(null==list||list.isEmpty()){
			return SmartView.ERROR(new ArrayList<>(),I18n.message("error.data.null","结果为空"));
		}
		return SmartView.SUCCESS(list);
	}

	public SmartView dbAccess(String successOrMessage,Object returnObj){
		// Only the exact Constants.SUCCESS string means success. Any other value, null included,
		// is passed on as the error message; calling equals on the constant keeps null from
		// throwing.
		if(Constants.SUCCESS.equals(successOrMessage)){
			return SmartView.SUCCESS(returnObj);
		}else{
			return SmartView.ERROR(successOrMessage);
		}
	}

	public SmartView dbAccess(String successOrMessage){
		return dbAccess(successOrMessage,null);
	}

	public SmartView pageView(PagingBean page){
		if(page==null){
			return SmartView.ERROR(new ArrayList<>(),"获取数据失败");
		}else{
			// Returns the page data together with the total item count, which a pager needs beyond
			// the current page.
			return SmartView.SUCCESS(page.getData(),page.getTotalItems());
		}
	}

	public String checkValidateCode(String code){
		if(ParameterUtils.isEmptyOrNull(code)){
			return I18n.message("error.validate.code.empty", "验证码为空");
		}

		// A missing attribute never matches, whatever the input.
		Object stored=SessionListener.getSession().getAttribute("__KEY_FOR_VCODE");
		// Compares case-insensitively, so "ab12" matches a stored "AB12". It reads the unprefixed
		// attribute, not the MD5-keyed ones written below.
		if(stored==null||!code.equalsIgnoreCase(String.valueOf(stored))){
			return I18n.message("error.validate.code.error", "验证码错误");
		}else{
			return Constants.SUCCESS;
		}
	}

	/**
	 * 将需要发送的验证码写入到session中
	 * @param forWhat 接收验证码的对象
	 * @param code 验证码
	 * @param expiredDate 验证码超时时间
	 */
	public void wirteValidateCodeToSession(String forWhat,String code,long expiredDate){
		// Prefixing the three attributes with the recipient's MD5 keeps codes for different
		// recipients apart in one session. expiredDate is an absolute epoch-millisecond time, for
		// example now + 300000 for five minutes.
		String MD5_KEY=MD5.getMD5Str(forWhat);
		HttpSession session=SessionListener.getSession();
		session.setAttribute(MD5_KEY.concat("__KEY_FOR_VCODE"), code);
		session.setAttribute(MD5_KEY.concat("__KEY_FOR_VCODE_EXPIRE_TIME"), expiredDate);
		session.setAttribute(MD5_KEY.concat("__KEY_FOR_VCODE_RECV"), forWhat);
	}

	/**
	 * 校验发送给指定对象的验证码（是否存在、是否对应、是否超时、是否一致）
	 * @param code 验证码
	 * @param forWhat 接收验证码的对象
	 * @return 成功返回Constants.SUCCESS，否则返回错误信息
	 */
	public String checkValidateCode(String code,String forWhat){
		// Checks run in this order: empty code, empty recipient, no stored expiry, recipient
		// mismatch, expired, wrong code. The first failure decides which message is returned.
		if(ParameterUtils.isEmptyOrNull(code)){
			return I18n.message("error.validate.code.empty", "验证码为空");
		}

		if(ParameterUtils.isEmptyOrNull(forWhat)){
			return I18n.message("error.validate.code.forwhat.empty", "接受验证码地址不可为空");
		}

		String MD5_KEY=MD5.getMD5Str(forWhat);

		Object t=SessionListener.getSession().getAttribute(MD5_KEY.concat("__KEY_FOR_VCODE_EXPIRE_TIME"));

		if(t==null){
			return I18n.message("error.validate.code.null", "验证码不存在");
		}

		// The stored recipient must equal forWhat exactly, not just hash to the same key.
		if(!forWhat.equals(SessionListener.getSession().getAttribute(MD5_KEY.concat("__KEY_FOR_VCODE_RECV")))){
			return I18n.message("error.validate.code.belong", "验证码与绑定对象不对应");
		}

		// Parsing through String.valueOf accepts both the Long stored above and a numeric string;
		// a non-numeric value throws NumberFormatException.
		long t_long=Long.valueOf(String.valueOf(t)).longValue();

		// Expired only when the stored time is strictly before now, so a time equal to now still
		// passes.
		if(t_long<Calendar.getInstance().getTimeInMillis()){
			return I18n.message("error.validate.code.timeout", "验证码超时失效");
		}else if(!code.equals(SessionListener.getSession().getAttribute(MD5_KEY.concat("__KEY_FOR_VCODE")))){
			return I18n.message("error.validate.code.error", "验证码错误");
		}else{
			return Constants.SUCCESS;
		}
	}


	//验证码状态是否有效
	public boolean vCodeStatusIsValid(String forWhat){
		// Reports only whether an unexpired code exists for the recipient; the code itself is not
		// checked.
		if(ParameterUtils.isEmptyOrNull(forWhat)){
			return false;
		}

		String MD5_KEY=MD5.getMD5Str(forWhat);

		Object t=SessionListener.getSession().getAttribute(MD5_KEY.concat("__KEY_FOR_VCODE_EXPIRE_TIME"));

		if(t==null){
			return false;
		}

		long t_long=Long.valueOf(String.valueOf(t)).longValue();

		if(t_long<Calendar.getInstance().getTimeInMillis()){
			return false;
		}
		return true;
	}
	/**
	 * 依据应用名称获取远程访问路径
	 */
	public String loadRemoteServiceUrl(String appName){
		// Looks up "<appName>.serviceUrl", for example "crm.serviceUrl"; a null appName throws on
		// concat.
		return Constants.getString(appName.concat(".").concat("serviceUrl"));
	}
	/**
	 * 远程连接的合法性
	 * @return 包含accessKey和password的map
	 */
	public Map<String,String> loadRemoteAccessConfig(String appName){
		// The returned map has exactly the keys accessKey and password, read from
		// "<appName>.accessKey" and "<appName>.password".
		Map<String,String> attr=new HashMap<String,String>();
		attr.put("accessKey",Constants.getString(appName.concat(".").concat("accessKey")));
		attr.put("password",Constants.getString(appName.concat(".").concat("password")));
		return attr;
	}


	//对应参数是不可以为空的提示
	public String i18nParamEmptyMessage(String params){
		return I18n.paraEmptyMsg(params);
	}
	public SmartView paramEmptyView(String params){
		return SmartView.ERROR(i18nParamEmptyMessage(params));
	}
	/**
	 * 检查所有参数均不为空
	 */
	public boolean checkParamNotNull(Object... params){
		// False as soon as any argument is null or empty; with no arguments it returns true.
		for(Object o:params){
			if(ParameterUtils.isEmptyOrNull(o)){
				return false;
			}
		}
		return true;
	}

	public SmartView roleRequiredMsg(String roleName){
		// The role name fills the {0} placeholder, for example "需要admin角色权限".
		return SmartView.ERROR(I18n.message("system.error.role.required","需要{0}角色权限",new Object[]{roleName}));
	}

	public void writeAuditLog(String category, String logMsg, String logResult, String logType, String logSubType){
		// Tags the entry with the concrete subclass's simple name.
		LoggerUtil.getInstance().writeLog(category,
				LoggerUtil.createLogContent(logMsg, logResult, logType, logSubType, this.getClass().getSimpleName())
				);
	}

}
