/*
 * Drives the utility controls through the admin session, posting form maps with json, files with
 * upload and plain requests with call. Replies are checked by their status field. Where the effect
 * lives in memory, the tests check it through the static helpers: Constants, TranslateUtil,
 * WorkDaysCalculator, SmartSchedule and RecordHistoryUtil. Test data carries a UT prefix so it can
 * be told apart from existing rows. The settings test changes static Const fields and restores
 * them in finally, because those fields are shared by every test in the same JVM.
 */
package com.caltadex.web.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.time.DateUtils;
import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

import com.caltadex.core.Const;
import com.caltadex.core.schedule.SmartSchedule;
import com.caltadex.web.core.Constants;
import com.caltadex.web.core.bean.HeaderConfig;
import com.caltadex.web.core.util.AnnotationAccessUtil;
import com.caltadex.web.core.util.ExcelDataUtil;
import com.caltadex.web.core.util.TranslateUtil;
import com.caltadex.web.core.util.WorkDaysCalculator;
import com.caltadex.web.system.utility.entity.SysFestivalSpecial;
import com.caltadex.web.system.utility.entity.SysSetting;
import com.caltadex.web.system.utility.util.RecordHistoryUtil;
import com.fasterxml.jackson.databind.JsonNode;

/** The jobs of 007_utility: settings, dictionaries, areas, festivals and work days, record history. */
public class UtilityControlTest extends AppTestSupport {

	/**
	 * The replies checked here carry their outcome in a status field, as "success" or "error";
	 * this returns that text.
	 */
	private static String status(JsonNode reply) {
		return reply.get("status").asText();
	}

	/**
	 * Builds an in-memory workbook with one data row under the given headers and returns its
	 * bytes, ready to pass to upload as a file body.
	 */
	private static byte[] xls(List<HeaderConfig> headers, Map<String, Object> row) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ExcelDataUtil.createExcelByMapList(List.of(row), headers).write(out);
		return out.toByteArray();
	}

	@Test
	public void settingsInDatabaseModeCheckTypesImportExportAndResetCron() throws Exception {
		MockHttpSession s = admin();
		String location = Const.CONFIG_LOCATION;
		String task = "system.task.cron.userstatuschecktask";
		// Puts settings in database mode so that add, import and delete act on stored rows. The
		// previous location is saved above and put back in finally.
		Const.CONFIG_LOCATION = "database";
		try {
			// A HashMap is used because the value is changed below, and Map.of would throw on put.
			// dataType 1 with jsonData min 1 and max 50 makes the value a checked number: 20 lies
			// in range, so it is saved and served at once by Constants. The 80 sent on the next
			// call is refused with the range tooltip.
			Map<String, String> number = new HashMap<>(Map.of("id", "ut.setting.size", "value", "20", "description", "UT数", "groupName", "UT组",
					"dataType", "1", "allowEdit", "1", "jsonData", "{\"min\":1,\"max\":50}"));
			assertEquals("success", status(json(s, "/utility/settings/addSetting.do", number)));
			assertEquals(20, Constants.getInteger("ut.setting.size", 0).intValue());
			number.put("value", "80");
			assertEquals("输入数字超出范围", json(s, "/utility/settings/addSetting.do", number).get("tooltip").asText());
			// Filtering by group finds just this one setting, and the export still shows 20, so
			// the refused 80 never reached the store.
			assertEquals(1, json(s, "/utility/settings/loadSettings.do", Map.of("groupName", "UT组", "pageSize", "10", "pageIndex", "0")).get("total").asInt());
			assertTrue(call(s, "/utility/settings/export.do", Map.of("groupName", "UT组")).getContentAsString().contains("ut.setting.size=20"));

			Map<String, Object> row = new HashMap<>(Map.of("id", "ut.setting.size", "value", "30", "description", "UT数", "orderNo", 1,
					"groupName", "UT组", "dataType", 1, "allowEdit", 1, "jsonData", "{\"min\":1,\"max\":50}"));
			// The headers come from the SysSetting field names, so the row keys match them.
			// Importing the row with value 30 overwrites the existing setting, as Constants then
			// shows.
			List<HeaderConfig> headers = AnnotationAccessUtil.makeHeaderConfig(SysSetting.class, AnnotationAccessUtil.MapKeyType.FIELD_NAME);
			assertEquals("success", status(upload(s, "/utility/settings/importSettings.do", null, "ut.xls", xls(headers, row))));
			assertEquals("30", Constants.getString("ut.setting.size"));

			// The cron_cfg setting holds the template and is saved before the task setting. Saving
			// hour 4 for the task then yields 0 0 4 * * ?, which is the template with %s replaced
			// by 4, and the auto-started task list shows it.
			json(s, "/utility/settings/addSetting.do", Map.of("id", task.replace(".cron.", ".cron_cfg."), "value", "0 0 %s * * ?", "description", "UT",
					"groupName", "UT组", "dataType", "0", "allowEdit", "1"));
			json(s, "/utility/settings/addSetting.do", Map.of("id", task, "value", "4", "description", "UT", "groupName", "UT组", "dataType", "0", "allowEdit", "1"));
			assertTrue(SmartSchedule.findAllAutoStartedTask().stream().anyMatch(t -> task.equals(t.get("taskName")) && "0 0 4 * * ?".equals(t.get("cronConfig"))));
		} finally {
			// Deletes the three settings, drops them from the live map, then sets the task back to
			// an hourly cron, so later tests see the schedule as before.
			for (String id : List.of("ut.setting.size", task, task.replace(".cron.", ".cron_cfg."))) {
				json(s, "/utility/settings/delete.do", Map.of("id", id));
				Const.serviceConfigMap.remove(id);
			}
			SmartSchedule.resetJob(task, "system", "0 0 0/1 * * ?");
			Const.CONFIG_LOCATION = location;
		}
	}

	@Test
	public void dictionariesSaveItemsEnableImportAndServeTranslation() throws Exception {
		MockHttpSession s = admin();
		assertEquals("success", status(json(s, "/utility/dictionary/save.do", Map.of("name", "ut_colour", "description", "UT颜色"))));
		// The same name with spaces and other letter case is refused. The stored form is upper
		// case, as the UT_COLOUR lookups and the UT_SHAPE import below show.
		assertEquals("error", status(json(s, "/utility/dictionary/save.do", Map.of("name", " ut_Colour ", "description", "again"))));
		// The dictName filter is given the description text; the first row's id is kept for the
		// item and state calls.
		String id = json(s, "/utility/dictionary/list.do", Map.of("dictName", "UT颜色", "pageSize", "10", "pageIndex", "0")).at("/data/0/id").asText();
		json(s, "/utility/dictionary/saveItem.do", Map.of("dictId", id, "value", "1", "code", "red", "displayValue", "红"));
		json(s, "/utility/dictionary/saveItem.do", Map.of("dictId", id, "value", "2", "code", "blue", "displayValue", "蓝"));
		// A second item with code red in the same dictionary is refused even though its value is
		// new.
		assertEquals("error", status(json(s, "/utility/dictionary/saveItem.do", Map.of("dictId", id, "value", "3", "code", "red"))));
		// With VALUE_COLUMN the book maps each item value to its display text, so value 2 gives
		// the second item's text.
		assertEquals("蓝", TranslateUtil.getDictBook(new String[] { "UT_COLOUR" }, TranslateUtil.DictItemColumRefType.VALUE_COLUMN).get("UT_COLOUR").get("2"));

		// Disabling and then enabling flips the dictionary's disabled flag to 1 and back to 0; the
		// second item also reads 0 afterwards.
		json(s, "/utility/dictionary/disableDict.do", Map.of("ids", id));
		assertEquals(1, json(s, "/utility/dictionary/loadOne.do", Map.of("id", id)).at("/data/disabled").asInt());
		json(s, "/utility/dictionary/enableDict.do", Map.of("ids", id));
		assertEquals(0, json(s, "/utility/dictionary/loadOne.do", Map.of("id", id)).at("/data/disabled").asInt());
		assertEquals(0, json(s, "/utility/dictionary/loadDictItems.do", Map.of("dictId", id)).at("/data/1/disabled").asInt());

		// The header labels map the sheet columns to name and description; the lower-case name
		// comes back upper-cased.
		byte[] file = xls(List.of(new HeaderConfig("name", "字典名称"), new HeaderConfig("description", "描述")), Map.of("name", "ut_shape", "description", "UT导入"));
		assertEquals("success", status(upload(s, "/utility/dictionary/importDict.do", null, "dict.xls", file)));
		assertEquals("UT_SHAPE", json(s, "/utility/dictionary/list.do", Map.of("dictName", "UT导入", "pageSize", "10", "pageIndex", "0")).at("/data/0/name").asText());
		// Permanent delete removes the items too, so the lookup by name returns an empty list.
		assertEquals("success", status(json(s, "/utility/dictionary/deletePermanently.do", Map.of("ids", id))));
		assertEquals(0, json(s, "/utility/dictionary/loadDictItemsByName.do", Map.of("name", "UT_COLOUR")).get("data").size());
	}

	@Test
	public void areasImportBuildAndOpenLookups() throws Exception {
		MockHttpSession s = admin();
		// Four areas: a province, its city, its district, and one whose parent 929900 is not in
		// the file.
		String areas = "[{\"code\":\"910000\",\"parent_code\":\"0\",\"name\":\"UT省\"},{\"code\":\"910100\",\"parent_code\":\"910000\",\"name\":\"UT市\"},"
				+ "{\"code\":\"910101\",\"parent_code\":\"910100\",\"name\":\"UT区\"},{\"code\":\"929901\",\"parent_code\":\"929900\",\"name\":\"UT孤\"}]";
		// Replacing every closing brace adds placeholder idList, names and isLeaf fields to each
		// object; buildCasacade fills in the real values later.
		String filled = areas.replace("}", ",\"idList\":\"-\",\"names\":\"-\",\"isLeaf\":\"-\"}");
		assertEquals("success", status(upload(s, "/utility/areaManager/importFile.do", null, "areas.json", filled.getBytes(StandardCharsets.UTF_8))));
		// An entry with a code but no name is refused.
		assertEquals("error", status(upload(s, "/utility/areaManager/importFile.do", null, "noname.json", "[{\"code\":\"919999\"}]".getBytes(StandardCharsets.UTF_8))));
		assertEquals("success", status(json(s, "/utility/areaManager/buildCasacade.do", null)));

		// A fresh session that has not logged in, so loadSubArea and tree must answer callers who
		// have not signed in.
		MockHttpSession anonymous = new MockHttpSession(servletContext);
		JsonNode sub = json(anonymous, "/utility/areaManager/loadSubArea.do", Map.of("pid", "910100"));
		// After the build, each area holds its path from the root: for 910101, the names and codes
		// of province, city and district joined by slashes.
		assertEquals("UT省/UT市/UT区", sub.at("/data/0/names").asText());
		assertEquals("910000/910100/910101", sub.at("/data/0/idList").asText());
		boolean found = false;
		// Other roots may already exist, so the loop only requires that some root is 910000 with
		// 910101 as its first grandchild.
		for (JsonNode root : json(anonymous, "/utility/areaManager/tree.do", null).get("data")) {
			found |= root.get("id").asInt() == 910000 && root.at("/children/0/children/0/id").asInt() == 910101;
		}
		assertTrue(found);
	}

	@Test
	public void festivalsAndSpecialDaysMoveWorkDays() throws Exception {
		MockHttpSession s = admin();
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// 3 March 2031 is a Monday; plain is the date four work days later with no festival
		// stored.
		Date monday = f.parse("2031-03-03 10:00:00");
		Date plain = WorkDaysCalculator.getWorkDateAfterDate(monday, 4);
		// The festival runs from Tuesday 4 to Thursday 6 March, and the test expects it to move
		// the result four calendar days past plain.
		assertEquals("success", status(json(s, "/utility/festivalMng/save.do", Map.of("name", "UT假", "year", "2031", "festivalType", "1",
				"startDate", "2031-03-04 00:00:00", "endDate", "2031-03-06 00:00:00"))));
		String id = json(s, "/utility/festivalMng/list.do", Map.of("name", "UT假", "pageSize", "10", "pageIndex", "0")).at("/data/0/id").asText();
		assertEquals(DateUtils.addDays(plain, 4), WorkDaysCalculator.getWorkDateAfterDate(monday, 4));

		// 8 March 2031 is a Saturday; workDayFlag 1 makes it a work day, so the fourth work day is
		// reached one day sooner.
		json(s, "/utility/festivalMng/saveSpecial.do", Map.of("festivalId", id, "spDate", "2031-03-08 00:00:00", "workDayFlag", "1"));
		assertEquals(DateUtils.addDays(plain, 3), WorkDaysCalculator.getWorkDateAfterDate(monday, 4));

		String special = json(s, "/utility/festivalMng/listSpecial.do", Map.of("festivalId", id)).at("/data/0/id").asText();
		// The special day is deleted before its festival; once both are gone, the plain result
		// comes back.
		json(s, "/utility/festivalMng/deleteSpecial.do", Map.of("specialIds", special));
		assertEquals("success", status(json(s, "/utility/festivalMng/deletePermanently.do", Map.of("ids", id))));
		assertEquals(0, json(s, "/utility/festivalMng/loadOne.do", Map.of("id", id)).path("data").size());
		assertEquals(plain, WorkDaysCalculator.getWorkDateAfterDate(monday, 4));
	}

	@Test
	public void festivalImportStoresEachRow() throws Exception {
		MockHttpSession s = admin();
		// The header labels name the five festival columns; each of the two rows becomes one
		// festival.
		String[] head = { "节假日名称", "年度", "节假日类型", "开始日期", "结束日期" };
		assertEquals("success", status(upload(s, "/utility/festivalMng/importFile.do", null, "festivals.xls", xls(head,
				new String[] { "UT元旦", "2032", "1", "2032-01-01 00:00:00", "2032-01-03 00:00:00" },
				new String[] { "UT国庆", "2032", "1", "2032-10-01 00:00:00", "2032-10-07 00:00:00" }))));
		JsonNode page = json(s, "/utility/festivalMng/list.do", Map.of("name", "UT", "pageSize", "10", "pageIndex", "0"));
		// The page text is used as the failure message, so a failed match shows what was listed.
		assertTrue(page.toString(), page.toString().contains("\"endDate\":\"2032-10-07 00:00:00\""));
		assertTrue(page.toString(), page.toString().contains("\"name\":\"UT元旦\""));
		// A sheet with headers but no rows is refused.
		assertEquals("error", status(upload(s, "/utility/festivalMng/importFile.do", null, "empty.xls", xls(head))));
	}

	@Test
	public void recordHistoryKeepsChangesListsAndDeletes() throws Exception {
		MockHttpSession s = admin();
		// before and after differ only in workDayFlag and spDate, so those are the changes the
		// history should hold.
		SysFestivalSpecial before = new SysFestivalSpecial();
		before.setFestivalId(7);
		SysFestivalSpecial after = new SysFestivalSpecial();
		after.setFestivalId(7);
		after.setWorkDayFlag(1);
		after.setSpDate(new Date());
		assertEquals(Constants.SUCCESS, RecordHistoryUtil.saveHistoryRecord("ut_special", "7", before, after));
		// The latest detail is rebuilt as a SysFestivalSpecial from the saved after state, hence
		// flag 1.
		assertEquals(1, RecordHistoryUtil.getLatestHistoryRecordDetailObj("ut_special", "7", SysFestivalSpecial.class).getWorkDayFlag().intValue());

		String id = json(s, "/utility/recordHistory/list.do", Map.of("tableName", "ut_special", "pageSize", "10", "pageIndex", "0")).at("/data/0/id").asText();
		JsonNode one = json(s, "/utility/recordHistory/loadOne.do", Map.of("id", id));
		// Each changed-property row points back to its history record through recordHistoryId.
		assertEquals(Integer.parseInt(id), one.at("/data/propertyChangedList/0/recordHistoryId").asInt());
		assertTrue(one.at("/data/propertyChangedList").toString().contains("\"columnName\":\"workDayFlag\""));
		assertEquals("success", status(json(s, "/utility/recordHistory/delete.do", Map.of("id", id))));
		assertEquals(0, json(s, "/utility/recordHistory/loadOne.do", Map.of("id", id)).path("data").size());
	}
}
