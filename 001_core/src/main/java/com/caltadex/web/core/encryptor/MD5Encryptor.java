/*
 * Hashes parameters one way through MD5.getMD5Str; decode cannot reverse a hash, so it only
 * returns the value as a string.
 */
package com.caltadex.web.core.encryptor;

import com.caltadex.core.smart.SmartMethodParaEncrypt;
import com.caltadex.web.core.util.MD5;

public class MD5Encryptor implements SmartMethodParaEncrypt {

    @Override
    public String decode(Object value) {
        return String.valueOf(value);
    }

    @Override
    public String encode(String value) {
        return MD5.getMD5Str(value);
    }

}
