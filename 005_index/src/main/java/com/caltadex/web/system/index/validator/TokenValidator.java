/*
 * Accepts a token of four dash-separated Base64 parts: a label ending in WEB, a day count, a start
 * value and an end value, where the day count must equal end minus start. If configuration binds
 * the token's MD5 to a user name, that user is logged in to the session; the token passes whether
 * or not such a user is found or logged in.
 */
package com.caltadex.web.system.index.validator;

import com.caltadex.core.action.AccessKeyActionInfo;
import com.caltadex.core.session.SessionListener;
import com.caltadex.core.smart.SmartHelper;
import com.caltadex.core.validator.Validator;
import com.caltadex.web.core.Constants;
import com.caltadex.web.core.util.MD5;
import com.caltadex.web.core.util.ParameterUtils;
import com.caltadex.web.system.index.entity.SysUser;
import com.caltadex.web.system.index.service.SysUserService;
import com.sun.xml.messaging.saaj.util.Base64;

import org.apache.log4j.Logger;

public class TokenValidator implements Validator {
    static Logger logger = Logger.getLogger(TokenValidator.class);

    @Override
    public boolean validate(Object value) {
        // Values that are not AccessKeyActionInfo are turned into text, so null becomes the text
        // null and fails the four-part check.
        String akStr = "";
        if (value instanceof AccessKeyActionInfo) {
            logger.debug("请求数据" + value + "不是AccessKeyActionInfo实例,以String处理");
            akStr = ((AccessKeyActionInfo) value).getAccessKey();
        } else {
            akStr = String.valueOf(value);
        }
        //token 由四段 Base64 组成: 标识(以WEB结尾)-天数-开始日期-结束日期
        String[] parts = akStr.split("-");
        //作为 动态授权用途时 的key
        String tokenMd5 = MD5.getMD5Str(akStr);
        if (parts.length != 4) {
            logger.info("token 字符串 分段数不正确，不处理.");
            return false;
        }
        try {
            String smartWeb = Base64.base64Decode(parts[0]);
            Integer days = Integer.parseInt(Base64.base64Decode(parts[1]));
            Integer startDate = Integer.parseInt(Base64.base64Decode(parts[2]));
            Integer endDate = Integer.parseInt(Base64.base64Decode(parts[3]));
            // For example start 100, end 130 and days 30 pass; days 31 fails.
            if (!smartWeb.endsWith("WEB") || !days.equals(endDate - startDate)) {
                return false;
            }
            SessionListener.getHttpServletRequest().setAttribute("companyId", -1);
            // The user name is looked up under token.<md5>.bind.user.
            String akBindUserKey = String.format("token.%s.bind.user", tokenMd5);
            String userName = Constants.getString(akBindUserKey);
            if (!ParameterUtils.isEmptyOrNull(userName)) {
                try {
                    SysUserService userService = SmartHelper.getBean(SysUserService.class);
                    SysUser tokenBindUser = userService.getUser(userName, true);
                    SessionListener.login(tokenBindUser.getId(), tokenBindUser);
                } catch (Exception e) {
                    logger.warn("根据 userName:" + userName + " 使用SysUserOrmDao获取信息时失败了.接口使用UserLoginRegister获取当前登录用户信息时会失败.");
                }
            } else {
                logger.debug("当前token:" + tokenMd5 + " 未设置 " + akBindUserKey + " 对应的SYS_WEB_USER 账户");
            }
            return true;
        } catch (Exception e) {
            logger.info("解析accessKey 并获取 User时异常", e);
            return false;
        }
    }


    @Override
    public String errorMessage() {
        // No message is supplied for failures.
        return null;
    }

}
