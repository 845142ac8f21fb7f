/* Stand-in for the framework com.caltadex.core (not in the tree): URL encoding with %20 for spaces. */
package com.caltadex.core.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class URLEncoderUtil {
	public static String encodeToUTF8(String s) throws UnsupportedEncodingException {
		return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
	}
}
