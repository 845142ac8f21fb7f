/* Stand-in for the framework com.caltadex.core (not in the tree): MD5 as 32 upper-case hex characters. */
package com.caltadex.core.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class BaseMD5 {
	public static String getMD5Str(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02X", b));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
