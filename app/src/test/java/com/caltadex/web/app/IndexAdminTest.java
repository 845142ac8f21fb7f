/*
 * Exercises the admin endpoints through the test support's `admin()`, `confirmed()` and `json()`
 * request helpers, and reads the results from the JSON they return. The endpoints covered are role
 * groups and mutex roles, role assignment, menus, the developer export tools, the organisation
 * tree, companies, access keys, Base64 tokens and the user status task. Most tests create their
 * own uniquely named rows, often prefixed `d_`, and find them again by name or code. Some tests
 * change the shared `Const.serviceConfigMap`, the scheduler or the thread's bound request, and
 * each restores that state in a finally block.
 */
package com.caltadex.web.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Map;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;

import com.caltadex.core.Const;
import com.caltadex.core.dao.JdbcDao;
import com.caltadex.core.schedule.SmartSchedule;
import com.caltadex.core.session.SessionListener;
import com.caltadex.core.smart.SmartDispatcherServlet;
import com.caltadex.core.smart.SmartHelper;
import com.caltadex.web.core.util.MD5;
import com.caltadex.web.system.index.dao.SysActionInfoOrmDao;
import com.caltadex.web.system.index.dao.SysRoleOrmDao;
import com.caltadex.web.system.index.dao.SysUserOrmDao;
import com.caltadex.web.system.index.entity.SysActionInfo;
import com.caltadex.web.system.index.entity.SysUser;
import com.caltadex.web.system.index.filter.PermissionFilter;
import com.caltadex.web.system.index.task.UserStatusCheckTask;
import com.fasterxml.jackson.databind.JsonNode;

/** 005_index's admin jobs: roles, role links, menus, functions, organisations, access keys, tokens, the permission filter and the user status task. */
public class IndexAdminTest extends AppTestSupport {

	/**
	 * Resolves a role code to its id by taking the first row found, so an unknown code fails with
	 * an index error. The tests save one role with a lower-case code and then look it up in upper
	 * case, which only works if saving stores the code upper-cased.
	 */
	private static Integer roleId(String code) {
		return SmartHelper.getBean(SysRoleOrmDao.class).findByRoleCode(code).get(0).getId();
	}

	@Test
	public void rolesGroupsAndMutexRoles() throws Exception {
		MockHttpSession admin = admin();
		assertEquals("success", confirmed(admin, "/role/saveRoleGroup.do", Map.of("name", "d_group")).get("status").asText());
		String groupId = null;
		// Keeps the id of the last group named `d_group`. If no group matches, `groupId` stays
		// null, and `Map.of` then throws when the next request is built, because it rejects null
		// values.
		for (JsonNode g : confirmed(admin, "/role/listRoleGroups.do", Map.of()).get("data")) {
			groupId = "d_group".equals(g.get("name").asText()) ? g.get("id").asText() : groupId;
		}
		confirmed(admin, "/role/save.do", Map.of("name", "d_seller", "roleCode", "app_role_d_seller", "roleGroupId", groupId));
		String seller = String.valueOf(roleId("APP_ROLE_D_SELLER"));
		// The checker role names the seller role as its mutex role, so the two may not be held
		// together.
		confirmed(admin, "/role/save.do", Map.of("name", "d_checker", "roleCode", "APP_ROLE_D_CHECKER", "roleGroupId", groupId, "mutexRoleIdList", seller));
		String checker = String.valueOf(roleId("APP_ROLE_D_CHECKER"));
		// A role coded `BAD_CODE` with no group is answered with status error.
		assertEquals("error", confirmed(admin, "/role/save.do", Map.of("name", "d_bad", "roleCode", "BAD_CODE")).get("status").asText());

		// Exactly the seller and checker roles were put in the new group, so the group's page
		// total is 2.
		assertEquals(2, confirmed(admin, "/role/list.do", Map.of("pageSize", "10", "pageIndex", "0", "roleGroupId", groupId)).get("total").asInt());
		// The answer is true because the seller role appears in the destination list next to role
		// 1.
		assertTrue(json(admin, "/role/checkMutex.do", Map.of("currentRoleId", checker, "dstRoleIds", seller + ",1")).get("data").asBoolean());
		// Without `currentRoleId` the endpoint answers with a tooltip naming the missing
		// parameters instead of a result.
		assertEquals("参数roleId1,roleId2不能为空", json(admin, "/role/checkMutex.do", Map.of("dstRoleIds", seller)).get("tooltip").asText());
		assertEquals("[" + seller + "]", confirmed(admin, "/role/listMutexIds.do", Map.of("roleId", checker)).get("data").toString());
		// Re-saving the checker without `mutexRoleIdList` replaces its mutex links with none,
		// which the following list call confirms as an empty array.
		confirmed(admin, "/role/save.do", Map.of("id", checker, "name", "d_checker", "roleCode", "APP_ROLE_D_CHECKER", "roleGroupId", groupId));
		assertEquals("[]", confirmed(admin, "/role/listMutexIds.do", Map.of("roleId", checker)).get("data").toString());
	}

	@Test
	public void roleLinksGrantTheirActions() throws Exception {
		MockHttpSession admin = admin();
		SysUser user = user("d_linked", "13200000001");
		String userId = String.valueOf(user.getId());
		String cfg = String.valueOf(roleId("SYS_ROLE_APP_CFG"));
		String base = String.valueOf(roleId("USER_BASE_ROLE"));
		// Role ids are sent as a comma-joined string, here two roles at once.
		assertEquals("success", confirmed(admin, "/role/assignToUser.do", Map.of("roleIds", cfg + "," + base, "userId", userId)).get("status").asText());
		confirmed(admin, "/role/assignDefaultRole.do", Map.of("userId", userId, "roleId", cfg));
		for (JsonNode r : confirmed(admin, "/role/listRoleByUser.do", Map.of("userId", userId)).get("data")) {
			// Only the role chosen as default has `defaultStatus` 1 and every other role has 0.
			// The role code is passed as the assertion message so a failure names the role.
			assertEquals(r.get("roleCode").asText(), r.get("id").asText().equals(cfg) ? 1 : 0, r.get("defaultStatus").asInt());
		}

		MockHttpSession session = new MockHttpSession(servletContext);
		// Logs in as the linked user with the password the `user()` helper gives them, in a fresh
		// session of its own.
		json(session, "/login.do", Map.of("username", "d_linked", "password", "abc12345", "redirectUrl", "ajax"));
		// The user's roles grant `assignDefaultRole`, so the call gets past the permission check
		// and stops only at the password confirmation.
		assertEquals("该操作需要验证密码", json(session, "/role/assignDefaultRole.do", Map.of("userId", userId, "roleId", cfg)).get("tooltip").asText());
		// `role/list` is not among the granted actions, so the call is refused with the
		// no-permission tooltip.
		assertEquals("没有访问该服务的权限", json(session, "/role/list.do", Map.of("pageSize", "5", "pageIndex", "0")).get("tooltip").asText());

		// the same rule decides which page fragments PermissionFilter, as the framework's SecurityFilter, shows
		MockHttpServletRequest request = new MockHttpServletRequest(servletContext);
		request.setSession(session);
		// `PermissionFilter` reads the session through the request bound to the current thread, so
		// the bind must happen before `doFilter`.
		SessionListener.bind(request);
		try {
			// The query string does not change the decision: the path alone is matched against the
			// granted actions.
			assertTrue(new PermissionFilter().doFilter("/role/assignDefaultRole.do?userId=1"));
			assertFalse(new PermissionFilter().doFilter("/role/list.do"));
			// A resource path with no `.do` action passes the filter.
			assertTrue(new PermissionFilter().doFilter("resources/site.css"));
		} finally {
			// Unbinding in finally keeps the logged-in request from reaching later tests that run
			// on the same thread.
			SessionListener.bind(null);
		}
	}

	@Test
	public void menusFromFormAndJspFolders() throws Exception {
		MockHttpSession admin = admin();
		// Type 0 saves a folder; the page saved under it next uses type 1.
		confirmed(admin, "/menu/save.do", Map.of("name", "d_folder", "type", "0"));
		JsonNode folder = null;
		for (JsonNode m : confirmed(admin, "/menu/list.do", Map.of()).get("data")) {
			folder = "d_folder".equals(m.get("name").asText()) ? m : folder;
		}
		// Fails with a NullPointerException if the folder was not found in the menu list.
		String pid = folder.get("id").asText();
		confirmed(admin, "/menu/save.do", Map.of("name", "d_page", "url", "jsp/d/page.jsp", "type", "1", "pid", pid));
		// A second menu with the same name under the same parent is refused, and the tooltip names
		// the duplicate.
		assertEquals("菜单名重复:d_page", confirmed(admin, "/menu/save.do", Map.of("name", "d_page", "type", "1", "pid", pid)).get("tooltip").asText());
		// Importing the JSP directory adds a menu for each page it finds, and the change-password
		// page is checked for below.
		assertEquals("success", confirmed(admin, "/menu/importJspDirectory.do", Map.of()).get("status").asText());
		assertTrue(confirmed(admin, "/menu/list.do", Map.of()).toString().contains("jsp/system/change_password.jsp"));
		// `menuIds` is a JSON array. A folder that still has children cannot be deleted.
		assertEquals("子菜单不为空,不能删除父菜单!", confirmed(admin, "/menu/delete.do", Map.of("menuIds", "[" + pid + "]")).get("tooltip").asText());
	}

	@Test
	public void developerToolsWriteTheirTemplates() throws Exception {
		MockHttpSession admin = admin();
		// The response lists the names of the plan files written under `src/main/webapp`, and the
		// finally block deletes them from there.
		JsonNode plans = json(admin, "/function/exportJemeter.do", Map.of("webAppName", "d_app")).get("data");
		try {
			assertTrue(plans.toString().contains("index.jmx"));
			// Each sampler path is the web app name followed by the action URL.
			assertTrue(Files.readString(new File("src/main/webapp/index.jmx").toPath()).contains("<stringProp name=\"HTTPSampler.path\">/d_app/role/list.do</stringProp>"));
		} finally {
			for (JsonNode plan : plans) {
				new File("src/main/webapp/" + plan.asText()).delete();
			}
		}
		File caseFile = new File("target/smartweb-case/d_case.json");
		caseFile.getParentFile().mkdirs();
		// The old case file is deleted first so that both the list call and the file read see only
		// what `saveCase` writes now.
		caseFile.delete();
		json(admin, "/function/saveCase.do", Map.of("name", "d_case", "url", "/role/list.do", "ajaxData", "{\"pageSize\":5}", "returnJson", "{}"));
		assertEquals("[\"d_case.json\"]", json(admin, "/function/listCase.do", Map.of("name", "d_case")).get("data").toString());
		// `ajaxData` is stored as a JSON object, not as a string, so its `pageSize` field can be
		// reached by pointer.
		assertEquals(5, SmartDispatcherServlet.MAPPER.readTree(caseFile).at("/ajaxData/pageSize").asInt());
	}

	@Test
	public void organisationTree() throws Exception {
		MockHttpSession admin = admin();
		// Saving answers the new organisation's id in `data.id`, and each later save uses the
		// previous id as `pid` to build a three-level chain.
		String root = confirmed(admin, "/organization/save.do", Map.of("name", "d_root", "orgCode", "D_ROOT")).at("/data/id").asText();
		String sales = confirmed(admin, "/organization/save.do", Map.of("name", "d_sales", "orgCode", "D_SALES", "pid", root)).at("/data/id").asText();
		String east = confirmed(admin, "/organization/save.do", Map.of("name", "d_east", "orgCode", "D_EAST", "pid", sales)).at("/data/id").asText();
		// `d_sales` clashes with the stored `D_SALES`, so the code uniqueness check ignores case.
		assertEquals("机构编码不可以重复", confirmed(admin, "/organization/save.do", Map.of("name", "d_x", "orgCode", "d_sales", "pid", root)).get("tooltip").asText());

		assertEquals("success", confirmed(admin, "/organization/changeName.do", Map.of("orgId", sales, "orgName", "d_sales2")).get("status").asText());
		JsonNode org = confirmed(admin, "/organization/loadOne.do", Map.of("id", sales)).get("data");
		// `names` is the slash-joined path of names from the root, and it already shows the
		// renamed node; `id1` is the id of the top-level ancestor.
		assertEquals("d_root/d_sales2", org.get("names").asText());
		assertEquals(root, org.get("id1").asText());
		// The count of 2 is sales (a direct child) plus east (a grandchild), so `listSubOrgs`
		// returns all descendants, not just direct children.
		assertEquals(2, confirmed(admin, "/organization/listSubOrgs.do", Map.of("orgId", root)).get("data").size());
		// Sales still has east under it, so the delete is refused.
		assertEquals("不能删除非空组织机构", confirmed(admin, "/organization/delete.do", Map.of("id", sales)).get("tooltip").asText());

		SysUser user = user("d_member", "13200000002");
		confirmed(admin, "/organization/assignUsers.do", Map.of("userIds", "[" + user.getId() + "]", "orgId", sales));
		assertTrue(confirmed(admin, "/organization/loadUserAndNextLevelOrg.do", Map.of("id", sales)).toString().contains("\"userName\":\"d_member\""));
		// Moving east to `pid` 0 makes it a top-level organisation, and its `orgLevel` is then
		// recomputed to 1.
		assertEquals("success", confirmed(admin, "/organization/save.do", Map.of("id", east, "name", "d_east", "orgCode", "D_EAST", "pid", "0")).get("status").asText());
		assertEquals(1, confirmed(admin, "/organization/loadOne.do", Map.of("id", east)).at("/data/orgLevel").asInt());
	}

	@Test
	public void companiesFilteredByProvince() throws Exception {
		MockHttpSession admin = admin();
		JdbcDao dao = SmartHelper.getBean(JdbcDao.class);
		// The rows are inserted straight through JDBC, two in one province and one in another.
		for (String[] c : new String[][] { { "d_甲", "d浙江省" }, { "d_乙", "d浙江省" }, { "d_丙", "d江苏省" } }) {
			dao.update("insert into sys_company(name, province) values(?, ?)", c[0], c[1]);
		}
		// `d浙江` matches the stored `d浙江省`, so the province filter does not need the full name: two
		// rows count and the third is left out.
		JsonNode page = confirmed(admin, "/organization/loadCompany.do", Map.of("province", "d浙江", "pageSize", "10", "pageIndex", "0"));
		assertEquals(2, page.get("total").asInt());
		assertFalse(page.toString().contains("d_丙"));
	}

	@Test
	public void accessKeyImportStoresEachRowWithItsOwnKey() throws Exception {
		MockHttpSession admin = admin();
		String[] head = { "名称", "开始日期", "过期时间", "禁用状态", "绑定用户ID" };
		// Each sheet row holds a name, a start date, an expiry date, a disabled flag and a bound
		// user id, in the header's order.
		assertEquals("success", upload(admin, "/accessKeyMng/importFile.do", null, "keys.xls", xls(head,
				new String[] { "d_imp_a", "2020-01-01 00:00:00", "2099-01-01 00:00:00", "0", "1" },
				new String[] { "d_imp_b", "2020-01-01 00:00:00", "2099-01-01 00:00:00", "0", "1" })).get("status").asText());
		JsonNode keys = json(admin, "/accessKeyMng/list.do", Map.of("name", "d_imp_", "pageSize", "5", "pageIndex", "0")).get("data");
		assertEquals(2, keys.size());
		// Each imported row gets its own 70-character key, and the next line shows the two keys
		// differ.
		assertEquals(70, keys.at("/1/accessKey").asText().length());
		assertNotEquals(keys.at("/0/accessKey").asText(), keys.at("/1/accessKey").asText());
		// A sheet with only a header row is refused with the no-data tooltip.
		assertEquals("Excel文件中没有数据", upload(admin, "/accessKeyMng/importFile.do", null, "empty.xls", xls(head)).get("tooltip").asText());
	}

	@Test
	public void createAccessKeyAnswersTheStoredKey() throws Exception {
		MockHttpSession admin = admin();
		long now = System.currentTimeMillis();
		// Both dates are sent as epoch milliseconds: one minute in the past and one hour ahead, so
		// the key is valid now.
		String ak = json(admin, "/accessKeyMng/createAccessKey.do", Map.of("name", "d_created", "startDate", String.valueOf(now - 60000),
				"expiredDate", String.valueOf(now + 3600000))).get("data").asText();
		JsonNode key = json(admin, "/accessKeyMng/list.do", Map.of("name", "d_created", "pageSize", "5", "pageIndex", "0")).at("/data/0");
		assertEquals(ak, key.get("accessKey").asText());
		assertEquals(0, key.get("disabled").asInt());
		// Without `expiredDate` the key is not created, and the tooltip names the expiry time
		// field.
		assertTrue(json(admin, "/accessKeyMng/createAccessKey.do", Map.of("name", "d_never", "startDate", String.valueOf(now))).get("tooltip").asText().contains("过期时间"));
	}

	@Test
	public void accessKeysAndTokensOpenAssignedActions() throws Exception {
		MockHttpSession admin = admin();
		SysActionInfo action = new SysActionInfo();
		action.setUrl("/role/listRoleGroups.do");
		action.setName("d_action");
		// The action row is saved directly so the key has an action to be granted.
		SmartHelper.getBean(SysActionInfoOrmDao.class).save(action);
		confirmed(admin, "/accessKeyMng/save.do", Map.of("name", "d_key", "bindUser", "admin", "disabled", "0",
				"startDate", "2020-01-01 00:00:00", "expiredDate", "2099-01-01 00:00:00"));
		JsonNode key = json(admin, "/accessKeyMng/list.do", Map.of("name", "d_key", "pageSize", "5", "pageIndex", "0")).at("/data/0");
		String id = key.get("id").asText();
		String ak = key.get("accessKey").asText();
		assertEquals(70, ak.length());
		json(admin, "/accessKeyMng/assignActions.do", Map.of("actionIds", "[" + action.getId() + "]", "accessKeyId", id));

		MockHttpSession anonymous = new MockHttpSession(servletContext);
		// A session with no log-in reaches the granted URL with only the `accessKey` parameter.
		assertEquals("success", json(anonymous, "/role/listRoleGroups.do", Map.of("accessKey", ak)).get("status").asText());
		// A URL not assigned to the key fails authentication even though the key is valid.
		assertEquals("鉴权失败", json(anonymous, "/menu/list.do", Map.of("accessKey", ak)).get("tooltip").asText());
		json(admin, "/accessKeyMng/disabledSysAccessKey.do", Map.of("accessKeyId", id));
		// Disabling the key blocks it with its own tooltip, and activating it again restores
		// access.
		assertEquals("密钥已禁用", json(anonymous, "/role/listRoleGroups.do", Map.of("accessKey", ak)).get("tooltip").asText());
		json(admin, "/accessKeyMng/activeSysAccessKey.do", Map.of("accessKeyId", id));
		assertEquals("success", json(anonymous, "/role/listRoleGroups.do", Map.of("accessKey", ak)).get("status").asText());

		Base64.Encoder b = Base64.getEncoder();
		// The token is four Base64 parts joined by `-`.
		String token = String.join("-", b.encodeToString("D_WEB".getBytes()), b.encodeToString("30".getBytes()),
				b.encodeToString("20260101".getBytes()), b.encodeToString("20260131".getBytes()));
		assertEquals("success", json(anonymous, "/role/listRoleGroups.do", Map.of("accessKey", token)).get("status").asText());
		// Inserting `x` after each dash corrupts every Base64 part, and the request is refused.
		assertEquals("error", json(anonymous, "/role/listRoleGroups.do", Map.of("accessKey", token.replace("-", "-x"))).get("status").asText());
		// Binding a user to the token uses a key built from the token's MD5. With that binding the
		// token reaches `organization/list`, and the finally block removes the binding from the
		// shared map.
		String bind = "token." + MD5.getMD5Str(token) + ".bind.user";
		Const.serviceConfigMap.put(bind, "admin");
		try {
			assertEquals("success", json(new MockHttpSession(servletContext), "/organization/list.do", Map.of("pid", "0", "accessKey", token)).get("status").asText());
		} finally {
			Const.serviceConfigMap.remove(bind);
		}
	}

	@Test
	public void userStatusTaskRunsOnTheSettingsCron() throws Exception {
		admin();
		SysUserOrmDao dao = SmartHelper.getBean(SysUserOrmDao.class);
		SysUser expired = user("d_expired", "13200000003");
		expired.setExpiredDate(new java.util.Date(System.currentTimeMillis() - 1000));
		SysUser oldPwd = user("d_oldpwd", "13200000004");
		// `serialNo` holds an epoch-millisecond time. 100 days back is 100 × 24 × 3600 × 1000 =
		// 8,640,000,000 ms; the `100L` keeps the product from overflowing `int`.
		oldPwd.setSerialNo(String.valueOf(System.currentTimeMillis() - 100L * 24 * 3600 * 1000));
		oldPwd.setState(SysUser.PWD_NORMAL);
		dao.save(expired);
		dao.save(oldPwd);

		// Built before the cron overrides are put, this task is what the finally block puts back
		// on the scheduler.
		UserStatusCheckTask hourly = new UserStatusCheckTask();
		// The `cron_cfg` value is a format and the `cron` value fills its `%s`, giving a job that
		// fires every second.
		Const.serviceConfigMap.put("system.task.cron_cfg.userstatuschecktask", "0/%s * * * * ?");
		Const.serviceConfigMap.put("system.task.cron.userstatuschecktask", "1");
		try {
			UserStatusCheckTask task = new UserStatusCheckTask();
			assertEquals("0/1 * * * * ?", task.getCron());
			// The running job is stopped before the new one is added under the same name and
			// group.
			SmartSchedule.stopJob(task.getName(), task.getGroup(), null);
			SmartSchedule.addJob(task);
			// Polls up to 50 times, 100 ms apart (about 5 s), until the task marks the old
			// password as out of date.
			for (int i = 0; i < 50 && dao.findByUserName("d_oldpwd").get(0).getState() != SysUser.PWD_OUT_OF_DATE; i++) {
				Thread.sleep(100);
			}
		} finally {
			Const.serviceConfigMap.remove("system.task.cron_cfg.userstatuschecktask");
			Const.serviceConfigMap.remove("system.task.cron.userstatuschecktask");
			SmartSchedule.stopJob(hourly.getName(), hourly.getGroup(), null);
			SmartSchedule.addJob(hourly);
		}
		// Both checks come after the polling loop, so a task that never ran fails here and not in
		// the loop.
		assertEquals(SysUser.SLEEP_USDER, dao.findByUserName("d_expired").get(0).getDisabled().intValue());
		assertEquals(SysUser.PWD_OUT_OF_DATE, dao.findByUserName("d_oldpwd").get(0).getState().intValue());
	}
}
