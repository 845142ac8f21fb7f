/*
 * Validator for a password sent as a 32-character MD5 hex digest followed by the encoded password.
 * It rejects input shorter than 32 characters or input whose digest does not match. On success it
 * leaves the decoded password in message, so callers read the plain value through errorMessage().
 */
package com.caltadex.web.core.filter;

import com.caltadex.core.validator.Validator;
import com.caltadex.web.core.encryptor.Base64ParaEncryptor;
import com.caltadex.web.core.util.MD5;

/**
 * @类名 : PasswordSafeValidator 
 */ 
public class PasswordSafeValidator implements Validator {

    /**
     * 参数格式为: [strMd5][strPwd]
     * strMd5: strPwd的32位Md5
     * strPwd: 编码后的密码，校验通过后解码结果存入message
     */
    String message = "";

    public boolean validate(Object value) {
        String password = String.valueOf(value);
        if (password.length() < 32) {
            message = "参数不完整-长度不够";
            return false;
        }
        String strMd5 = password.substring(0, 32);
        String strPwd = password.substring(32);

        // The comparison ignores case, so digests in upper-case or lower-case hex both pass.
        if (!MD5.getMD5Str(strPwd).equalsIgnoreCase(strMd5)) {
            message = "数据传输过程中可能被篡改";
            return false;
        }

        message = new Base64ParaEncryptor().decode(strPwd);

        return true;
    }

    public String errorMessage() {
        return message;
    }

}
