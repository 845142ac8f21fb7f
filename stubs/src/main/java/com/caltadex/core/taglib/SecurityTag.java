/* Stand-in for the framework com.caltadex.core (not in the tree): the JSP tag that shows its body only when the SecurityFilter named by smart.security.filter.class lets the url through. */
package com.caltadex.core.taglib;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import com.caltadex.core.smart.SmartHelper;

public class SecurityTag extends TagSupport {
	private static final long serialVersionUID = 1L;
	private String url;

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public int doStartTag() throws JspException {
		String className = SmartHelper.getConfigResourceString("smart.security.filter.class", "");
		if (className.isEmpty()) {
			return EVAL_BODY_INCLUDE;
		}
		try {
			SecurityFilter filter = (SecurityFilter) Class.forName(className).getDeclaredConstructor().newInstance();
			return filter.doFilter(url) ? EVAL_BODY_INCLUDE : SKIP_BODY;
		} catch (ReflectiveOperationException e) {
			throw new JspException("SecurityFilter " + className, e);
		}
	}
}
