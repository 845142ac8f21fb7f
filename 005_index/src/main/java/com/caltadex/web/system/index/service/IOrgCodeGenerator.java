/*
 * Generates an organization code for a SysOrganization and validates one; both methods return
 * strings.
 */
package com.caltadex.web.system.index.service;

import com.caltadex.web.system.index.entity.SysOrganization;

public interface IOrgCodeGenerator {
	String generateOrgCode(SysOrganization sysOrg);

	String validateOrgCode(SysOrganization sysOrg);
}
