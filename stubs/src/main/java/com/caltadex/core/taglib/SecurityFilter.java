/* Stand-in for the framework com.caltadex.core (not in the tree): the hook that decides whether a page fragment or URL is shown. */
package com.caltadex.core.taglib;

public interface SecurityFilter {
	boolean doFilter(String url);
}
