/* Stand-in for the framework com.caltadex.core (not in the tree): one JSP page, its title and the *.do actions it calls. */
package com.caltadex.core.privilege;

import java.util.List;

public class JspPrivilege {
	private final String url;
	private final String description;
	private final List<String> actionPrivileges;

	public JspPrivilege(String url, String description, List<String> actionPrivileges) {
		this.url = url;
		this.description = description;
		this.actionPrivileges = actionPrivileges;
	}

	public String getURL() {
		return url;
	}

	public String getDescription() {
		return description;
	}

	public List<String> getActionPrivileges() {
		return actionPrivileges;
	}
}
