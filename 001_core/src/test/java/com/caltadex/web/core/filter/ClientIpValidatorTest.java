package com.caltadex.web.core.filter;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.caltadex.core.smart.SmartHelper;

public class ClientIpValidatorTest {

	@Test
	public void allowsListedRangeOnly() {
		SmartHelper.getConfigProperties().put("auth.client.ip.allow.list", "192.0.2.0/24,198.51.100.7");
		try {
			ClientIpValidator validator = new ClientIpValidator();
			assertTrue(validator.validate("192.0.2.9"));
			// Only the exact single address is listed, and this address is outside the /24.
			assertFalse(validator.validate("198.51.100.8"));
		} finally {
			// The settings map is shared, so removal in finally keeps later tests from inheriting
			// the list.
			SmartHelper.getConfigProperties().remove("auth.client.ip.allow.list");
		}
	}
}
