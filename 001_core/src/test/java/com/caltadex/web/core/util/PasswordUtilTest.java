package com.caltadex.web.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.util.Map;

import org.junit.After;
import org.junit.Test;

import com.caltadex.core.smart.SmartHelper;
import com.caltadex.web.core.Constants;
import com.caltadex.web.core.encryptor.Base64ParaEncryptor;

public class PasswordUtilTest {
	private final Map<String, Object> settings = SmartHelper.getConfigProperties();

	@After
	public void clear() {
		// The settings map is shared across tests, so the rule is removed after each one.
		settings.remove("system.user.password.validate.rules");
	}

	@Test
	public void hashesWithMd5AndChecksRules() {
		// The comparison is done in lower case, so the letter case of the hash output does not
		// matter.
		assertEquals("e14fcd72fc01736928c70c08a0328de5", PasswordUtil.getEncryptedStr("123456").toLowerCase());
		settings.put("system.user.password.validate.rules", "1");
		assertEquals(Constants.SUCCESS, PasswordUtil.isValidatePwd("abc123", "tom"));
		assertNotEquals(Constants.SUCCESS, PasswordUtil.isValidatePwd("abc", "tom"));
		settings.put("system.user.password.validate.rules", "2");
		assertEquals(Constants.SUCCESS, PasswordUtil.isValidatePwd("Abc123!x", "tom"));
		// The two rule-2 passwords differ by the user name appearing in this one.
		assertNotEquals(Constants.SUCCESS, PasswordUtil.isValidatePwd("Abc123!tom", "tom"));
		Base64ParaEncryptor base64 = new Base64ParaEncryptor();
		assertEquals("YWJjMTIz", base64.encode("abc123"));
		assertEquals("abc123", base64.decode("YWJjMTIz"));
	}
}
