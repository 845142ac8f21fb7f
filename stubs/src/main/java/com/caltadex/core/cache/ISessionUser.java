/* Stand-in for the framework com.caltadex.core (not in the tree): the logged-in user as the framework sees it. */
package com.caltadex.core.cache;

import java.io.Serializable;
import java.util.List;

public interface ISessionUser extends Serializable {
	Integer getId();

	String getUserName();

	String getRealName();

	String getOrgCode();

	Integer getOrgId();

	Integer getLevel();

	Integer getCompanyId();

	Integer getUserType();

	List<String> getRoleCodes();

	List<String> getAuthList();
}
