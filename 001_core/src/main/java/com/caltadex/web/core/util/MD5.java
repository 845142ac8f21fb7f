/*
 * Makes BaseMD5 available in this package without adding any members.
 */
package com.caltadex.web.core.util;

import com.caltadex.core.util.BaseMD5;

public class MD5 extends BaseMD5 {
	
}
