/*
 * Encodes method parameters to Base64 and decodes them back. encode Base64-encodes the string's
 * Constants.UTF8 bytes; decode reverses this only for text that passes the Base64 character check.
 */
package com.caltadex.web.core.encryptor;

import com.caltadex.core.smart.SmartMethodParaEncrypt;
import com.caltadex.web.core.Constants;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

import org.apache.commons.codec.binary.Base64;
import org.apache.log4j.Logger;

/**
 * Base64加密算法
 */
public class Base64ParaEncryptor implements SmartMethodParaEncrypt {
    private Logger logger = Logger.getLogger(this.getClass());

    @Override
    public String encode(String value) {
        String base64value = value;
        try {
            byte[] bytes = value.getBytes(Constants.UTF8);
            base64value = Base64.encodeBase64String(bytes);
        } catch (UnsupportedEncodingException e) {
            // If the charset lookup fails, the exception is logged at debug level only and the
            // original text is returned unencoded.
            logger.debug(e);
        }
        return base64value;
    }

    @Override
    public String decode(Object value) {
        String ret = String.valueOf(value);
        // The check looks only at characters, so plain text made entirely of Base64 letters and
        // digits is decoded too. Any other text is returned unchanged.
        if (!Base64.isBase64(ret)) {
            return ret;
        }
        byte[] bytes = Base64.decodeBase64(ret);
        // Decodes bytes as UTF-8, matching the charset used in encode.
        ret = new String(bytes, StandardCharsets.UTF_8);
        return ret;
    }

}
