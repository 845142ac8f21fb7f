/*
 * Validator for a password sent as two RSA ciphertexts, decrypted with the key from
 * RSA.privateKey(). The first plaintext must equal the MD5 of the second. The second must contain
 * the session value stored under Constants.KEY_FOR_SYSTEM_VALID_RAND, and that value, read as
 * milliseconds, must be at most 60 seconds old. On success message holds the second plaintext cut
 * at its last comma, so callers take the password from errorMessage().
 */
package com.caltadex.web.core.filter;

import com.caltadex.core.session.SessionListener;
import com.caltadex.core.validator.Validator;
import com.caltadex.web.core.Constants;
import com.caltadex.web.core.util.MD5;
import com.caltadex.web.core.util.RSA;

/**
 * @类名 : RsaMd5PasswordSafeValidator 
 */ 
public class RsaMd5PasswordSafeValidator implements Validator {

    /**
     * 参数由两段以逗号分隔的RSA密文组成:
     * ENC(md5(密码,K)),ENC(密码,K)
     * K为session中保存的时间戳，超过60秒视为失效。
     * 校验通过后，message中为去掉K的原始密码。
     */
    private String message = "";

    public boolean validate(Object value) {

        String password = String.valueOf(value);
        // The ciphertexts themselves must hold no commas; any other part count is rejected before
        // decryption.
        String[] passwords = password.split(",");
        if (passwords.length != 2) {
            message = "参数格式不正确";
            return false;
        }
        try {
            String privateKey = RSA.privateKey();
            String strMd5 = RSA.decrypt(passwords[0], privateKey);
            String strPwd = RSA.decrypt(passwords[1], privateKey);
            if (!MD5.getMD5Str(strPwd).equalsIgnoreCase(strMd5)) {
                message = "数据传输过程中可能被篡改";
                return false;
            }
            // session中保存的K
            Object object = SessionListener.getSession().getAttribute(Constants.KEY_FOR_SYSTEM_VALID_RAND);
            // A missing attribute becomes the text "null" here; at the latest, parseLong throws on
            // it and the catch reports a decryption failure.
            String validTime = String.valueOf(object);

            if (!strPwd.contains(validTime)) {
                message = "密码校验时间戳无效";
                return false;
            }

            long validTimeMs = Long.parseLong(validTime);
            // For example, a K taken 61000 ms ago gives a difference above 60000 and fails, while
            // exactly 60000 still passes.
            if (System.currentTimeMillis() - validTimeMs > 60 * 1000) {
                message = "密码校验已超时";
                return false;
            }
            // 去掉最后一个逗号及其后的K，得到原始密码
            String realPassword = strPwd.substring(0, strPwd.lastIndexOf(','));
            message = realPassword;
            return true;
        } catch (Exception e) {
            e.printStackTrace();

        }

        message = "密码解密失败";
        return false;
    }

    public String errorMessage() {
        return message;
    }

}
