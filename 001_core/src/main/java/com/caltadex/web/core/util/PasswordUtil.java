/*
 * Loads the password encoder class named in configuration once, when the class is first used, and
 * keeps it in a static field that every caller shares. getEncryptedStr and getRawStr pass their
 * input to that encoder, or return it unchanged when loading failed. isValidatePwd reads a rule
 * number from configuration and runs one of four checks: not empty, length range, at least three
 * character kinds, or a configured regular expression. It returns Constants.SUCCESS or a localized
 * failure message.
 */
package com.caltadex.web.core.util;

import com.caltadex.core.i18n.I18n;
import com.caltadex.core.smart.SmartMethodParaEncrypt;
import com.caltadex.web.core.Constants;

import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * 密码相关的公共方法 <br>
 *
 */
public class PasswordUtil {
    static Logger logger = Logger.getLogger(PasswordUtil.class);

    /**
     * 当前应用的密码加密计算器
     */
    static SmartMethodParaEncrypt encrytor = null;

    // 初始化当前应用的密码加密算法器
    static {
        // The configured class must implement SmartMethodParaEncrypt and have a public no-argument
        // constructor, because newInstance below calls that constructor.
        String classFullName = Constants.getString("system.user.password.encrypt.class", "com.caltadex.web.core.encryptor.MD5Encryptor");
        try {
            encrytor = (SmartMethodParaEncrypt) Class.forName(classFullName).newInstance();
        } catch (Exception e) {
            // A missing class, a failing constructor or a failed cast is caught here, so encrytor
            // stays null and both conversion methods return their input as given.
            logger.warn("获取当前应用的加密算法实现类时异常", e);
        }
    }

    /**
     * 获取密码的加密算法后的字串
     *
     * @param rawStr
     * @return 若没有密码加密算法，则始终返回明文
     */
    public static String getEncryptedStr(String rawStr) {
        if (encrytor == null) return rawStr;
        return encrytor.encode(rawStr);
    }

    /**
     * 对密码的加密字串进行解密 <br>
     *
     * @param encryptedStr
     * @return 若没有密码加密算法，则原样返回传入的字串
     */
    public static String getRawStr(String encryptedStr) {
        if (encrytor == null) return encryptedStr;
        return encrytor.decode(encryptedStr);
    }

    /**
     * 对登陆时的密码格式进行验证 ,成功返回 Constants.SUCCESS, 否则返回失败原因
     *
     * @param rawPwdStr  原始密码映射后的字串
     * @param unsafeStr  不得出现的敏感字串，一般为用户名
     * @return Constants.SUCCESS 验证成功,其它为失败的提示信息
     */
    public static String isValidatePwd(String rawPwdStr, String unsafeStr) {
        /*** 验证密码格式的方法  start  ****/
        String message = Constants.SUCCESS;
        // 密码验证规则 (0:格式不为空;1:密码长度限制;2:字母数字三种类型;3.正则规则验证）
        Integer vMethod = Constants.getInteger("system.user.password.validate.rules", 0);
        // Computed before the rule is chosen, but only rule 2 reads it.
        boolean contains = rawPwdStr.contains(unsafeStr);
        int pwdLen = rawPwdStr.length();
        // 密码最小长度,默认6
        int minLen = Constants.getInteger("system.user.password.length.min", 6);
        // 密码最大长度，默认16
        int maxLen = Constants.getInteger("system.user.password.length.max", 16);
        //验证密码是否为空
        if (vMethod.equals(0)) {
            // Rule 0 checks emptiness only, so any non-empty password passes whatever its length.
            if (ParameterUtils.isEmptyOrNull(rawPwdStr))
                message = I18n.message("error.user.save.password.validate.null", "密码不能为空");
        } else if (vMethod.equals(1)) {//密码长度限制
            // Both bounds are inclusive: with the defaults 6 and 16, lengths 6 and 16 pass while 5
            // and 17 fail.
            if (pwdLen < minLen || pwdLen > maxLen)
                message = I18n.message("error.user.save.password.validate.length", "密码长度应大于{0}小于{1}", new Object[]{minLen, maxLen});
        } else if (vMethod.equals(2)) {//字母+数字+特殊字符+其它三种以上（范围A-Z,a-z,0-9,特殊标点符号）
            // i counts how many of the four kinds occur, so it ends between 0 and 4.
            int i = 0;
            i += rawPwdStr.matches(".*\\d+.*") ? 1 : 0;//是否含有数字
            i += rawPwdStr.matches(".*[A-Z]+.*") ? 1 : 0;//是否含有大写字母
            i += rawPwdStr.matches(".*[a-z]+.*") ? 1 : 0;//是否含有小写字母
            i += rawPwdStr.matches(".*[~!@#$%^&*()_+\\-|<>,.?/:;'\\[\\]{}\"]+.*") ? 1 : 0;//是否含有特殊字符
            // Example with defaults: "Abc12345" has a digit, an upper-case and a lower-case
            // letter, so i is 3 and its length is 8; it passes if it does not contain unsafeStr.
            // "abc123" gives i = 2 and fails.
            if (i < 3 || pwdLen < minLen || pwdLen > maxLen || contains) {
                String msg = "必须包含字母、数字、字符三种或三种以上，长度介于" + minLen + "-" + maxLen + "之间，且不能包含用户名";
                message = I18n.message("error.user.save.validate.password", "密码不符合要求：" + msg);
            }
        } else if (vMethod.equals(3)) {//正则验证
            // 当前设置的 正则表达式
            String pwdRuleStr = Constants.getString("system.user.password.validate.rules.str", "");
            String pwdRuleStrDescribe = Constants.getString("system.user.password.validate.rules.str.description", "");

            // An empty pattern returns at once with a configuration error rather than letting the
            // password through.
            if (ParameterUtils.isEmptyOrNull(pwdRuleStr)) { // 正则表达式为空
                return I18n.message("error.user.save.password.validate.rules.str", "当前设置的密码验证正则字符串表达式{0}不正确", new Object[]{pwdRuleStr});
            }

            if (ParameterUtils.isEmptyOrNull(pwdRuleStrDescribe)) {
                // When no description is configured, the failure message shows the raw expression
                // instead.
                pwdRuleStrDescribe = pwdRuleStr;
            }

            // Compiled on every call; an invalid expression makes Pattern.compile throw
            // PatternSyntaxException to the caller.
            Pattern regx = Pattern.compile(pwdRuleStr);
            // matches() needs the whole password to fit the pattern: with the pattern \d{6},
            // "123456" passes and "a123456" fails.
            boolean flag = regx.matcher(rawPwdStr).matches();
            if (!flag) { // 不符合验证标准
                return I18n.message("error.user.save.password.validate.rule.unmatch", "新密码不符合验证规则{0}", new Object[]{pwdRuleStrDescribe});
            }
        } else {
            // Any rule number outside 0 to 3 returns a message naming the property key and the
            // valid range.
            message = I18n.message("error.user.save.validator.passord.method", "密码验证规则:{0}设置不正确有效值{1}-{2}"
                , new Object[]{"system.user.password.validate.rules", 0, 3});
        }
        // Still Constants.SUCCESS when the selected check found nothing wrong.
        return message;
    }
}
