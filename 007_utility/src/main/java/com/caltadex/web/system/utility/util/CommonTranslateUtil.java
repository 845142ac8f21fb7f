/*
 * Deprecated subclass that adds nothing and inherits everything from TranslateUtil.
 */
package com.caltadex.web.system.utility.util;

import com.caltadex.web.core.util.TranslateUtil;

@Deprecated
public class CommonTranslateUtil extends TranslateUtil {
	
}
