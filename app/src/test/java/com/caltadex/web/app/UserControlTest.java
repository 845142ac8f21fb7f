/*
 * Runs the user-management actions end to end through the app's *.do URLs with an admin session.
 * Most guarded calls go through the inherited confirmed helper. Replies are checked as
 * "status:tooltip" strings or via JSON pointers, and fresh sessions check whether a user can log
 * in. Several tests switch features on by putting keys into the static Const.serviceConfigMap and
 * remove them in finally, because that map is shared by every test. Users made by save.do or
 * addBusinessUser.do are expected to log in with their name plus "-123456".
 */
package com.caltadex.web.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

import com.caltadex.core.Const;
import com.caltadex.core.smart.SmartHelper;
import com.caltadex.web.core.util.MD5;
import com.caltadex.web.system.index.entity.SysOrganization;
import com.caltadex.web.system.index.service.SysOrgService;
import com.caltadex.web.system.index.service.SysRoleService;
import com.caltadex.web.system.index.service.SysUserService;
import com.fasterxml.jackson.databind.JsonNode;

/** The user jobs of UserControl and IndexControl, each through SessionFilter and the dispatcher. */
public class UserControlTest extends AppTestSupport {

	/**
	 * Joining the two fields lets one assertEquals check both. A success with an empty tooltip
	 * reads "success:".
	 */
	private static String status(JsonNode reply) {
		return reply.get("status").asText() + ":" + reply.get("tooltip").asText();
	}

	/**
	 * Each login uses a new session, so it shows only whether the credentials are accepted and
	 * leaves the caller's session alone.
	 */
	private static String login(String name, String password) throws Exception {
		return status(json(new MockHttpSession(servletContext), "/login.do", Map.of("username", name, "password", password, "redirectUrl", "ajax")));
	}

	private static Integer userId(String name) {
		return SmartHelper.getBean(SysUserService.class).getSimpleUserInfo(name).getId();
	}

	/**
	 * realName is the user description; leaving it out gives the error checked in
	 * createUpdateAndRegisterTenant.
	 */
	private static String addUser(MockHttpSession admin, String name) throws Exception {
		return status(confirmed(admin, "/user/addBusinessUser.do", Map.of("userName", name, "realName", name, "userType", "1")));
	}

	/**
	 * Saves the organization straight through the service bean, bypassing the web layer, and reads
	 * the id that save fills in.
	 */
	private static Integer newOrg(String name) {
		SysOrganization org = new SysOrganization();
		org.setName(name);
		org.setCompanyId(-1);
		SmartHelper.getBean(SysOrgService.class).save(org);
		return org.getId();
	}

	@Test
	public void createUpdateAndRegisterTenant() throws Exception {
		MockHttpSession admin = admin();
		Map<String, String> user = new HashMap<>(Map.of("userName", "uc_zhang", "realName", "张三", "orgId", String.valueOf(newOrg("uc-org")),
				"phone", "13812340001", "email", "uc_zhang@mail.example"));
		assertEquals("success:", status(confirmed(admin, "/user/save.do", user)));
		// Posting the same map again is rejected as an already registered name, email or phone.
		assertEquals("error:用户名/邮箱/手机号/已注册", status(confirmed(admin, "/user/save.do", user)));
		// With an id present, save.do updates the existing row instead of inserting one.
		user.put("id", String.valueOf(userId("uc_zhang")));
		user.put("realName", "张三丰");
		user.put("userType", "100");
		assertEquals("success:", status(confirmed(admin, "/user/save.do", user)));
		assertEquals("张三丰", confirmed(admin, "/user/list.do", Map.of("name", "uc_zhang", "pageSize", "5", "pageIndex", "0")).at("/data/0/realName").asText());
		// The updated user logs in with the default password built from its name.
		assertEquals("success:", login("uc_zhang", "uc_zhang-123456"));

		assertEquals("success:", addUser(admin, "uc_biz"));
		assertEquals("error:用户描述不能为空", status(confirmed(admin, "/user/addBusinessUser.do", Map.of("userName", "uc_x", "userType", "1"))));

		Map<String, String> tenant = Map.of("name", "uc-tenant", "phone", "13812340009", "email", "uc_t@mail.example", "userType", "5");
		assertEquals("success:", status(confirmed(admin, "/user/registerTenant.do", tenant)));
		// The tenant registration is checked through role membership: the PLATFORM_TENANT_ADMIN
		// list holds the tenant's phone but not the ordinary user.
		Integer roleId = SmartHelper.getBean(SysRoleService.class).checkRole("PLATFORM_TENANT_ADMIN");
		JsonNode tenants = confirmed(admin, "/user/pageListForRole.do", Map.of("roleId", roleId.toString(), "pageSize", "50", "pageIndex", "0"));
		assertTrue(tenants.toString().contains("13812340009"));
		assertFalse(tenants.toString().contains("uc_zhang"));
	}

	@Test
	public void importUsersAndApproveRegistration() throws Exception {
		MockHttpSession admin = admin();
		// One header row and two data rows, so the import below must add exactly two users.
		byte[] xls = xls(new String[] { "账户名", "姓名", "邮箱", "联系电话" }, new String[] { "uc_imp1", "导入甲", "uc_imp1@mail.example", "13812340011" },
				new String[] { "uc_imp2", "导入乙", "uc_imp2@mail.example", "13812340012" });
		// The first upload is refused with an action id. The file is then sent again with the id
		// and token.
		String id = upload(admin, "/user/importFile.do", null, "users.xls", xls).get("data").asText();
		String token = json(admin, "/validatePassword.do", Map.of("uniqueActionId", id, "password", "123456")).get("data").asText();
		assertEquals("success", upload(admin, "/user/importFile.do", Map.of("uniqueActionId", id, "pwdConfirmToken", token), "users.xls", xls).get("status").asText());
		assertEquals(2, confirmed(admin, "/user/list.do", Map.of("name", "uc_imp", "pageSize", "5", "pageIndex", "0")).get("total").asInt());
		assertEquals("success:", login("uc_imp2", "uc_imp2-123456"));

		// Only the addUser call runs with need.check set to "1", so uc_apply is created but cannot
		// log in until applyRegister approves it.
		Const.serviceConfigMap.put("system.register.user.need.check", "1");
		try {
			assertEquals("success:", addUser(admin, "uc_apply"));
		} finally {
			Const.serviceConfigMap.remove("system.register.user.need.check");
		}
		assertEquals("error:用户已删除或已禁用", login("uc_apply", "uc_apply-123456"));
		assertEquals("success:", status(confirmed(admin, "/user/applyRegister.do", Map.of("userId", userId("uc_apply").toString()))));
		assertEquals("success:", login("uc_apply", "uc_apply-123456"));
		// uc_imp1 was imported without a pending application, so approving it reports an empty
		// application.
		assertEquals("error:用户注册申请为空", status(confirmed(admin, "/user/applyRegister.do", Map.of("userId", userId("uc_imp1").toString()))));
	}

	@Test
	public void listLookUpAndExport() throws Exception {
		MockHttpSession admin = admin();
		Integer orgId = newOrg("uc-list-org");
		for (String n : new String[] { "uc_l1", "uc_l2", "uc_l3" }) {
			confirmed(admin, "/user/save.do", Map.of("userName", n, "realName", n, "orgId", orgId.toString()));
		}
		// pageIndex is zero based. Sorted descending, the rows are uc_l3, uc_l2, uc_l1, and page 1
		// with size 2 holds only uc_l1, while total still counts all three.
		JsonNode page = confirmed(admin, "/user/list.do", Map.of("orgId", orgId.toString(), "pageSize", "2", "pageIndex", "1", "sortField", "userName", "sortOrder", "desc"));
		assertEquals(3, page.get("total").asInt());
		assertEquals("uc_l1", page.at("/data/0/userName").asText());

		// With method=export, list.do returns an xls workbook instead of JSON, with the columns
		// named in the JSON array.
		MockHttpServletResponse xls = call(admin, "/user/list.do", Map.of("method", "export", "orgId", orgId.toString(),
				"columns", "[{\"columnName\":\"userName\",\"columnDescription\":\"账户名\"}]"));
		HSSFWorkbook book = new HSSFWorkbook(new ByteArrayInputStream(xls.getContentAsByteArray()));
		// The requested column's header sits in cell 2 of the first row.
		assertEquals("账户名", book.getSheetAt(0).getRow(0).getCell(2).getStringCellValue());
		// Four rows means one header row plus the three users of the organization.
		assertEquals(4, book.getSheetAt(0).getPhysicalNumberOfRows());

		Integer id = userId("uc_l2");
		assertEquals("uc_l2", confirmed(admin, "/user/loadUser.do", Map.of("loginId", "uc_l2")).at("/data/userName").asText());
		assertEquals("uc-list-org", confirmed(admin, "/user/loadDetail.do", Map.of("id", id.toString())).at("/data/org/name").asText());
		assertEquals(orgId.intValue(), confirmed(admin, "/user/listDepartment.do", Map.of("userId", id.toString())).at("/data/0").asInt());
		assertEquals(2, confirmed(admin, "/user/listUserByUserNames.do", Map.of("userNames", "uc_l1,uc_l3")).get("data").size());
		assertEquals("uc_l2", confirmed(admin, "/user/listUserByIds.do", Map.of("userIds", id.toString())).at("/data/0/userName").asText());
		assertEquals("error:用户名或密码错误", login("uc_l2", "wrong-pwd"));
		assertTrue(confirmed(admin, "/user/listLoginUsers.do", Map.of("pageSize", "50", "pageIndex", "0")).toString().contains("\"userName\":\"admin\""));
		assertEquals("/jsp/system/user_picture_selector.jsp", confirmedCall(admin, "/user/userPictureList.do").getForwardedUrl());
		// the reference lists read 007_utility's dictionaries USER_TYPE and USER_HOME_URL
		for (String[] d : new String[][] { { "USER_TYPE", "uc用户类型", "teacher", "教师" }, { "USER_HOME_URL", "uc用户首页", "uc_home.jsp", "uc首页" } }) {
			json(admin, "/utility/dictionary/save.do", Map.of("name", d[0], "description", d[1]));
			String dictId = json(admin, "/utility/dictionary/list.do", Map.of("dictName", d[1], "pageSize", "10", "pageIndex", "0")).at("/data/0/id").asText();
			json(admin, "/utility/dictionary/saveItem.do", Map.of("dictId", dictId, "value", "1", "code", d[2], "displayValue", d[3]));
		}
		assertEquals("教师", confirmed(admin, "/user/listUserTypes.do", Map.of()).at("/data/0/displayValue").asText());
		assertEquals("uc_home.jsp", confirmed(admin, "/user/listHomeUrls.do", Map.of()).at("/data/0/code").asText());
	}

	/**
	 * Same id, password, token round trip as confirmed, but it returns the raw response so
	 * forwards and other non-JSON results can be checked.
	 */
	private static MockHttpServletResponse confirmedCall(MockHttpSession session, String url) throws Exception {
		String id = json(session, url, null).get("data").asText();
		String token = json(session, "/validatePassword.do", Map.of("uniqueActionId", id, "password", "123456")).get("data").asText();
		return call(session, url, Map.of("uniqueActionId", id, "pwdConfirmToken", token));
	}

	@Test
	public void deleteLockAndEnable() throws Exception {
		MockHttpSession admin = admin();
		for (String n : new String[] { "uc_d1", "uc_d2", "uc_d3" }) {
			addUser(admin, n);
		}
		String d1 = userId("uc_d1").toString();
		// Disabling blocks login until enableUser runs. changeUserStatus with false and true has
		// the same effect.
		assertEquals("success:", status(confirmed(admin, "/user/disableUser.do", Map.of("userIds", d1))));
		assertEquals("error:用户已删除或已禁用", login("uc_d1", "uc_d1-123456"));
		assertEquals("success:", status(confirmed(admin, "/user/enableUser.do", Map.of("userIds", d1))));
		assertEquals("success:", status(confirmed(admin, "/user/changeUserStatus.do", Map.of("userId", d1, "status", "false"))));
		assertEquals("error:用户已删除或已禁用", login("uc_d1", "uc_d1-123456"));
		assertEquals("success:", status(confirmed(admin, "/user/changeUserStatus.do", Map.of("userId", d1, "status", "true"))));
		assertEquals("success:", login("uc_d1", "uc_d1-123456"));
		// User id 1 is the admin making the call, and locking or unlocking the current user is
		// refused.
		assertEquals("error:不可以锁定和解锁当前用户", status(confirmed(admin, "/user/disableUser.do", Map.of("userIds", "1"))));

		// The id list includes the caller's own id 1, yet the call succeeds and admin can still
		// log in below.
		assertEquals("success:", status(confirmed(admin, "/user/delete.do", Map.of("userIds", d1 + ",1"))));
		assertEquals("error:用户已删除或已禁用", login("uc_d1", "uc_d1-123456"));
		assertEquals("success:", status(confirmed(admin, "/user/deletePermanent.do", Map.of("userIds", userId("uc_d2") + ",1"))));
		// deletePermanent removes the row itself, so the lookup by name returns null, unlike
		// delete, which only blocks login.
		assertEquals(null, SmartHelper.getBean(SysUserService.class).getSimpleUserInfo("uc_d2"));
		assertEquals("success:", login("admin", "123456"));

		// With locking on, the third wrong password locks the account. Even the right password is
		// then refused until enableUser clears the lock.
		Const.serviceConfigMap.put("system.user.lock.enabled", "1");
		try {
			assertEquals("error:用户名或密码错误", login("uc_d3", "bad-pwd"));
			assertEquals("error:用户名或密码错误", login("uc_d3", "bad-pwd"));
			assertEquals("error:密码错误次数已达上限,被锁定!", login("uc_d3", "bad-pwd"));
			assertEquals("error:用户被锁定", login("uc_d3", "uc_d3-123456"));
			confirmed(admin, "/user/enableUser.do", Map.of("userIds", userId("uc_d3").toString()));
			assertEquals("success:", login("uc_d3", "uc_d3-123456"));
		} finally {
			Const.serviceConfigMap.remove("system.user.lock.enabled");
		}
	}

	@Test
	public void changeAndResetPassword() throws Exception {
		MockHttpSession admin = admin();
		addUser(admin, "uc_pwd");
		MockHttpSession user = new MockHttpSession(servletContext);
		json(user, "/login.do", Map.of("username", "uc_pwd", "password", "uc_pwd-123456", "redirectUrl", "ajax"));
		assertEquals("/jsp/system/change_password.jsp", call(user, "/user/changePwdView.do", null).getForwardedUrl());
		// The confirmation differs from newPassword by one character, which triggers the mismatch
		// error.
		Map<String, String> change = new HashMap<>(Map.of("oldPassword", "uc_pwd-123456", "newPassword", "Abc12345", "confirmNewPassword", "Abc1234"));
		assertEquals("error:两次输入的新密码不一致，请重新输入！", status(json(user, "/user/changePassword.do", change)));
		change.put("confirmNewPassword", "Abc12345");
		assertEquals("密码修改成功请重新登陆", json(user, "/user/changePassword.do", change).get("data").asText());
		// A successful change logs the session out, so checkLogin reports not logged in.
		assertEquals("error:未登录", status(json(user, "/checkLogin.do", null)));
		assertEquals("success:", login("uc_pwd", "Abc12345"));

		user = new MockHttpSession(servletContext);
		json(user, "/login.do", Map.of("username", "uc_pwd", "password", "Abc12345", "redirectUrl", "ajax"));
		Map<String, String> back = Map.of("oldPassword", "Abc12345", "newPassword", "uc_pwd-123456", "confirmNewPassword", "uc_pwd-123456");
		// Switching back to the previous password is refused because the last three passwords are
		// kept.
		assertEquals("error:不允许使用最近3次的密码", status(json(user, "/user/changePassword.do", back)));

		// Resetting brings back the default name-based password.
		assertEquals("success:", status(confirmed(admin, "/user/resetUserPwd.do", Map.of("userIds", userId("uc_pwd").toString()))));
		assertEquals("success:", login("uc_pwd", "uc_pwd-123456"));
	}

	@Test
	public void ownProfileAndMembership() throws Exception {
		MockHttpSession admin = admin();
		assertEquals("success:", status(confirmed(admin, "/user/changeHomeUrl.do", Map.of("homeUrl", "admin.jsp"))));
		assertEquals("success:", status(confirmed(admin, "/user/changePhoneEmail.do", Map.of("phone", "13000000000"))));
		// An empty request names neither phone nor email and is rejected.
		assertEquals("error:未指定要修改的联系方式", status(confirmed(admin, "/user/changePhoneEmail.do", Map.of())));
		assertEquals("头像修改成功", confirmed(admin, "/user/changeUserPicture.do", Map.of("imageLocation", "resources/images/user.png")).get("data").asText());
		JsonNode me = confirmed(admin, "/user/listUserByIds.do", Map.of("userIds", "1")).at("/data/0");
		// The admin's own record comes back with userType 0.
		assertEquals(0, me.get("userType").asInt());
		assertEquals("admin", me.get("userName").asText());

		Integer orgId = newOrg("uc-member-org");
		confirmed(admin, "/user/save.do", Map.of("userName", "uc_m1", "realName", "uc_m1", "orgId", orgId.toString()));
		String id = userId("uc_m1").toString();
		// After removal from the organization, listDepartment returns an empty array for the user.
		assertEquals("success:", status(confirmed(admin, "/user/deleteUserFromOrg.do", Map.of("userId", id, "orgId", orgId.toString()))));
		assertEquals(0, confirmed(admin, "/user/listDepartment.do", Map.of("userId", id)).get("data").size());
		Integer baseRole = SmartHelper.getBean(SysRoleService.class).checkRole("USER_BASE_ROLE");
		// The user saved here is expected in the USER_BASE_ROLE list until deleteUserFromRole
		// takes it out.
		assertTrue(confirmed(admin, "/user/listByRole.do", Map.of("roleId", baseRole.toString())).toString().contains("uc_m1"));
		assertEquals("success:", status(confirmed(admin, "/user/deleteUserFromRole.do", Map.of("userId", id, "roleId", baseRole.toString()))));
		assertFalse(confirmed(admin, "/user/listByRole.do", Map.of("roleId", baseRole.toString())).toString().contains("uc_m1"));
	}

	@Test
	public void captchaAndCodeLogin() throws Exception {
		MockHttpSession session = new MockHttpSession(servletContext);
		// The captcha image is written as PNG, and its text is kept in the session under
		// __KEY_FOR_VCODE with the requested length.
		assertEquals("image/png", call(session, "/generateValidate.do", Map.of("length", "5")).getContentType());
		String code = (String) session.getAttribute("__KEY_FOR_VCODE");
		assertEquals(5, code.length());
		// A receive address that is neither an email nor a phone number is refused.
		assertEquals("error:仅可以发送邮件或短信", status(json(session, "/sendCode.do", Map.of("recvAddress", "uc-nobody"))));
		assertEquals("error:登陆验证码功能未开启", status(json(session, "/sendLoginCode.do", Map.of("username", "admin"))));
		// Validate mode 2 with picture send mode makes login.do require the captcha code. Both
		// keys are removed in finally.
		Const.serviceConfigMap.put("login.validate.mode", "2");
		Const.serviceConfigMap.put("login.code.send.mode", "picture");
		try {
			Map<String, String> login = new HashMap<>(Map.of("username", "admin", "password", "123456", "code", "wrong", "redirectUrl", "ajax"));
			assertEquals("error:验证码错误", status(json(session, "/login.do", login)));
			login.put("code", "NULL");
			// A fresh session has no stored captcha, so the literal "NULL" does not match.
			assertEquals("error:验证码错误", status(json(new MockHttpSession(servletContext), "/login.do", login)));
			// The lower-cased captcha text is accepted in the session that stored it.
			login.put("code", code.toLowerCase());
			assertEquals("admin", json(session, "/login.do", login).at("/data/userName").asText());
		} finally {
			Const.serviceConfigMap.remove("login.validate.mode");
			Const.serviceConfigMap.remove("login.code.send.mode");
		}
	}

	@Test
	public void passwordConfirmationWithRsaAndMd5Validators() throws Exception {
		MockHttpSession admin = admin();
		// The validator class is read from this config key. The old value is kept and put back in
		// finally.
		String key = "smart.action.parameter.validator.pwd";
		Object before = Const.serviceConfigMap.get(key);
		try {
			Const.serviceConfigMap.put(key, "com.caltadex.web.core.filter.RsaMd5PasswordSafeValidator");
			// Any guarded action supplies an action id. listDepartment is used only to obtain one.
			String id = json(admin, "/user/listDepartment.do", Map.of("userId", "1")).get("data").asText();
			String k = json(admin, "/validTimeMs.do", null).get("data").asText();
			Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			rsa.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.getDecoder().decode(json(admin, "/pubKey.do", null).get("data").asText()))));
			// The password and the value from validTimeMs are joined by a comma and encrypted with
			// the RSA public key from pubKey.do. A second ciphertext carries the MD5 of that same
			// string.
			String pwd = Base64.getEncoder().encodeToString(rsa.doFinal(("123456," + k).getBytes(StandardCharsets.UTF_8)));
			String md5 = Base64.getEncoder().encodeToString(rsa.doFinal(MD5.getMD5Str("123456," + k).getBytes(StandardCharsets.UTF_8)));
			// Under the RSA validator a plain password is refused as malformed. The accepted form
			// is the MD5 ciphertext, a comma, then the password ciphertext.
			assertEquals("error:参数格式不正确", status(json(admin, "/validatePassword.do", Map.of("uniqueActionId", id, "password", "123456"))));
			assertEquals("success", json(admin, "/validatePassword.do", Map.of("uniqueActionId", id, "password", md5 + "," + pwd)).get("status").asText());

			Const.serviceConfigMap.put(key, "com.caltadex.web.core.filter.PasswordSafeValidator");
			String b64 = Base64.getEncoder().encodeToString("123456".getBytes(StandardCharsets.UTF_8));
			// PasswordSafeValidator expects the MD5 of the Base64 password followed by the Base64
			// text itself. A wrong prefix is reported as data altered in transit.
			assertEquals("error:数据传输过程中可能被篡改", status(json(admin, "/validatePassword.do", Map.of("uniqueActionId", id, "password", MD5.getMD5Str("x") + b64))));
			assertEquals("success", json(admin, "/validatePassword.do", Map.of("uniqueActionId", id, "password", MD5.getMD5Str(b64) + b64)).get("status").asText());
		} finally {
			Const.serviceConfigMap.put(key, before);
		}
	}
}
