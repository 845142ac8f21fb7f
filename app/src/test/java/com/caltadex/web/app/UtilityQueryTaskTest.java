/*
 * Drives the utility module through its .do endpoints with an admin session, using the json, call
 * and upload helpers of the base class, and through services taken from SmartHelper. Rows go into
 * test_assoc_item with fixed id ranges per test, so tests do not clash on the shared database.
 * Saved queries are created and then looked up by name to get their id, and are executed with
 * conditions, paging, translation and export. Scheduled tasks are saved, started, polled for
 * history and stopped. File preview runs only when soffice is on the PATH, and the last test
 * stores items whose extra columns live in an extension table.
 */
package com.caltadex.web.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

import com.caltadex.core.dao.JdbcDao;
import com.caltadex.core.smart.SmartHelper;
import com.caltadex.web.apptest.entity.AssocItem;
import com.caltadex.web.apptest.task.CountTask;
import com.caltadex.web.core.Constants;
import com.caltadex.web.core.queryfilter.QueryFilter;
import com.caltadex.web.system.utility.service.AssociateEntityAccessService;
import com.caltadex.web.system.utility.service.FilePreviewService;
import com.fasterxml.jackson.databind.JsonNode;

/** 007_utility: saved queries, table query, scheduled tasks, file preview, extension tables. */
public class UtilityQueryTaskTest extends AppTestSupport {

	/**
	 * Saves a query and returns the id of the first query listed under that name, so the name
	 * should be unique for the id to belong to the new query.
	 */
	private static String saveQuery(MockHttpSession s, String name, Map<String, String> def) throws Exception {
		assertEquals("success", json(s, "/utility/sysQueryMng/save.do", def).get("status").asText());
		return json(s, "/utility/sysQueryMng/list.do", Map.of("name", name, "pageSize", "1", "pageIndex", "0")).at("/data/0/id").asText();
	}

	@Test
	public void savedQueryWithConditionsPagingAndTranslation() throws Exception {
		MockHttpSession s = admin();
		JdbcDao dao = SmartHelper.getBean(JdbcDao.class);
		for (int i = 1; i <= 3; i++) {
			// The first two rows are of kind 2 and the third of kind 1, so the saved condition
			// kind=2 leaves two rows.
			dao.update("insert into test_assoc_item(id, name, kind) values(?,?,?)", 9100 + i, "fq-" + i, i == 3 ? "1" : "2");
		}
		// A dictionary with an entry for value 2, used below to translate the kind column.
		json(s, "/utility/dictionary/save.do", Map.of("name", "F_ASSOC_KIND", "description", "F测试类别"));
		String dictId = json(s, "/utility/dictionary/list.do", Map.of("dictName", "F测试类别", "pageSize", "1", "pageIndex", "0")).at("/data/0/id").asText();
		json(s, "/utility/dictionary/saveItem.do", Map.of("dictId", dictId, "value", "2", "code", "B", "displayValue", "乙", "disabled", "0"));
		// translateFields pairs a table with a column; each row then gets a kind_t_description
		// field holding the dictionary text.
		String id = saveQuery(s, "F查询", Map.of("name", "F查询", "sqlPrimary", "select id, name, kind from test_assoc_item",
				"queryCondition", "{\"kind\":\"2\"}", "sortList", "id,desc", "translateFields", "test_assoc_item:kind"));

		// The runtime parameter name=fq-2 adds to the saved kind condition and leaves one row.
		JsonNode one = json(s, "/utility/tableQuery/executeQuery.do", Map.of("queryId", id, "queryParameters", "{\"name\":\"fq-2\"}", "pageIndex", "0", "pageSize", "10"));
		assertEquals(1, one.get("total").asInt());
		assertEquals("乙", one.at("/data/0/kind_t_description").asText());
		// A parameter key that is not a bare column name makes the request fail.
		assertEquals("error", json(s, "/utility/tableQuery/executeQuery.do", Map.of("queryId", id, "queryParameters", "{\"lower(name)\":\"fq-2\"}")).get("status").asText());
		// Sorted by id descending, the rows are fq-2 then fq-1, so 0-based pageIndex 1 with
		// pageSize 1 returns fq-1 out of a total of 2.
		JsonNode page = json(s, "/utility/tableQuery/executeQuery.do", Map.of("queryId", id, "pageIndex", "1", "pageSize", "1"));
		assertEquals(2, page.get("total").asInt());
		assertEquals("fq-1", page.at("/data/0/name").asText());

		assertEquals("success", json(s, "/utility/sysQueryMng/delete.do", Map.of("ids", id)).get("status").asText());
		// A deleted query id can no longer be executed.
		assertEquals("error", json(s, "/utility/tableQuery/executeQuery.do", Map.of("queryId", id, "pageIndex", "0", "pageSize", "1")).get("status").asText());
	}

	@Test
	public void savedQueryImportReachesTheQueryCache() throws Exception {
		MockHttpSession s = admin();
		// Kind 9 is used only by this row, so the imported condition selects it alone.
		SmartHelper.getBean(JdbcDao.class).update("insert into test_assoc_item(id, name, kind) values(?,?,?)", 9301, "iq-1", "9");
		String[] head = { "查询ID", "名称", "SQL语句(不含WHERE)", "查询条件JSON", "待翻译字段" };
		// The first column is the query id, which is stored upper-cased: imp_q1 is executed below
		// as IMP_Q1.
		assertEquals("success", upload(s, "/utility/sysQueryMng/importFile.do", null, "queries.xls", xls(head,
				new String[] { "imp_q1", "F导入1", "select id, name from test_assoc_item", "{\"kind\":\"9\"}", "" },
				new String[] { "imp_q2", "F导入2", "select id from sys_query_def", "", "" })).get("status").asText());
		assertEquals("iq-1", json(s, "/utility/tableQuery/executeQuery.do", Map.of("queryId", "IMP_Q1", "pageIndex", "0", "pageSize", "5")).at("/data/0/name").asText());
		// IMP_Q2 has no condition and reads the query definition table, which now holds at least
		// the two imports.
		assertTrue(json(s, "/utility/tableQuery/executeQuery.do", Map.of("queryId", "IMP_Q2", "pageIndex", "0", "pageSize", "5")).get("total").asInt() >= 2);
		// A file with only the header row is refused.
		assertEquals("error", upload(s, "/utility/sysQueryMng/importFile.do", null, "empty.xls", xls(head)).get("status").asText());
	}

	@Test
	public void translateDataJoinsOrListsTheMatchingRows() throws Exception {
		MockHttpSession s = admin();
		for (int i = 1; i <= 3; i++) {
			SmartHelper.getBean(JdbcDao.class).update("insert into test_assoc_item(id, name, kind) values(?,?,?)", 9400 + i, "tr-" + i, "1");
		}
		// valueList names two of the three inserted ids; without joinChar the data is a list of
		// the matches.
		Map<String, String> p = Map.of("viewResources", "test_assoc_item", "valueField", "id", "textField", "name", "valueList", "9401,9403");
		assertEquals(2, json(s, "/utility/tableQuery/translateData.do", p).get("data").size());
		Map<String, String> joined = new HashMap<>(p);
		joined.put("joinChar", ";");
		// With joinChar the names are joined into one string, in the order shown.
		assertEquals("tr-1;tr-3", json(s, "/utility/tableQuery/translateData.do", joined).get("data").asText());
	}

	@Test
	public void tableQueryListsTablesColumnsAndExports() throws Exception {
		MockHttpSession s = admin();
		// Table names come back upper-case and column names lower-case.
		assertTrue(json(s, "/utility/tableQuery/listTable.do", null).get("data").toString().contains("\"SYS_QUERY_DEF\""));
		assertTrue(json(s, "/utility/tableQuery/listColumn.do", Map.of("tableName", "sys_query_def")).get("data").toString().contains("\"sql_primary\""));
		String id = saveQuery(s, "F导出", Map.of("name", "F导出", "sqlPrimary", "select id, name from sys_query_def"));

		// An export with an .xls file name returns a spreadsheet holding only the listed column
		// under its caption.
		MockHttpServletResponse xls = call(s, "/utility/tableQuery/executeQuery.do", Map.of("queryId", id, "method", "export", "fileName", "q.xls",
				"columns", "[{\"columnName\":\"name\",\"columnDescription\":\"名称\"}]"));
		byte[] b = xls.getContentAsByteArray();
		assertTrue(xls.getHeader("Content-Disposition").contains("q.xls"));
		// The first four bytes are packed big-endian, each masked with 0xff so negative bytes do
		// not sign-extend, and compared with the binary .xls header.
		assertEquals(0xD0CF11E0, (b[0] & 0xff) << 24 | (b[1] & 0xff) << 16 | (b[2] & 0xff) << 8 | (b[3] & 0xff));
		// A .json file name exports the rows as a JSON array; no columns are given here.
		String text = call(s, "/utility/tableQuery/executeQuery.do", Map.of("queryId", id, "method", "export", "fileName", "q.json")).getContentAsString(StandardCharsets.UTF_8);
		assertTrue(text, text.startsWith("[") && text.contains("F导出"));
	}

	@Test
	public void scheduledTaskRunsRecordsHistoryAndStops() throws Exception {
		MockHttpSession s = admin();
		// The scheduler is enabled before any task is saved or started.
		assertEquals("success", json(s, "/utility/quartzTask/enabledScheduler.do", null).get("status").asText());
		assertTrue(json(s, "/utility/quartzTask/listQuartzClasses.do", null).get("data").toString().contains(CountTask.class.getName()));
		assertEquals("local", json(s, "/utility/quartzTask/loadContainers.do", null).at("/data/0/name").asText());
		// A six-field Quartz cron that fires every second, so history appears quickly.
		Map<String, String> task = Map.of("taskName", "f-count", "groupName", "fgroup", "containerName", "local",
				"classFullName", CountTask.class.getName(), "cronConfig", "* * * * * ?", "autoRun", "0", "parameterData", "{\"n\":1}");
		assertEquals("success", json(s, "/utility/quartzTask/save.do", task).get("status").asText());
		// This definition has a cron text that cannot be parsed and no containerName, and the save
		// is refused.
		assertEquals("error", json(s, "/utility/quartzTask/save.do", Map.of("taskName", "f-bad", "groupName", "fgroup",
				"classFullName", CountTask.class.getName(), "cronConfig", "every second")).get("status").asText());

		// Tasks are addressed as group.name.
		assertEquals("success", json(s, "/utility/quartzTask/start.do", Map.of("taskIds", "fgroup.f-count")).get("status").asText());
		assertEquals(1, json(s, "/utility/quartzTask/list.do", Map.of("name", "f-count", "pageSize", "5", "pageIndex", "0")).at("/data/0/status").asInt());
		Map<String, String> single = Map.of("name", "f-count", "group", "fgroup", "sKey", "single");
		// Asked from a fresh session, taskIsRun answers success while the task is scheduled; after
		// stop it answers error.
		assertEquals("success", json(new MockHttpSession(servletContext), "/utility/quartzTask/taskIsRun.do", single).get("status").asText());
		JsonNode history = null;
		// Polls up to 50 times at 100 ms, about five seconds, until the first run shows up in the
		// history.
		for (int i = 0; i < 50 && (history == null || history.get("total").asInt() == 0); i++) {
			Thread.sleep(100);
			history = json(s, "/utility/quartzTask/loadHistory.do", Map.of("name", "fgroup.f-count", "pageIndex", "0", "pageSize", "1"));
		}
		assertEquals("success", history.at("/data/0/execResult").asText());
		// CountTask.RUNS counts executions across the whole run.
		assertTrue(CountTask.RUNS.get() > 0);

		assertEquals("success", json(s, "/utility/quartzTask/stop.do", Map.of("taskIds", "fgroup.f-count")).get("status").asText());
		assertEquals("error", json(s, "/utility/quartzTask/taskIsRun.do", single).get("status").asText());
		assertEquals("success", json(s, "/utility/quartzTask/delete.do", Map.of("taskIds", "fgroup.f-count")).get("status").asText());
	}

	@Test
	public void filePreviewConvertsToHtmlThroughLibreOffice() throws Exception {
		// The test is skipped, not failed, when no executable soffice is on the PATH.
		assumeTrue("LibreOffice (soffice) is not installed", Arrays.stream(System.getenv("PATH").split(File.pathSeparator)).anyMatch(d -> new File(d, "soffice").canExecute()));
		// A mock request is bound to RequestContextHolder so that code looking up the current
		// request finds one; it is reset in finally.
		RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(new MockHttpServletRequest(servletContext)));
		FilePreviewService service = SmartHelper.getBean(FilePreviewService.class);
		File src = File.createTempFile("f-preview-", ".txt");
		Files.write(src.toPath(), "F preview line one\nline two".getBytes(StandardCharsets.UTF_8));
		// The HTML is expected under APP_BASE_LOCATION, named after the source with .html.
		File html = new File(Constants.APP_BASE_LOCATION, src.getName().replace(".txt", ".html"));
		try {
			// A .exe type is refused.
			assertTrue(!Constants.SUCCESS.equals(service.convertToHtml(src.getPath(), null, ".exe")));
			String result = null;
			// Retries up to 30 times, sleeping 2 s after every attempt except the first, even
			// after a successful one.
			for (int i = 0; i < 30 && !Constants.SUCCESS.equals(result); i++) {
				result = service.convertToHtml(src.getPath(), null, ".txt");
				Thread.sleep(i == 0 ? 0 : 2000);
			}
			assertEquals(Constants.SUCCESS, result);
			assertTrue(new String(Files.readAllBytes(html.toPath()), StandardCharsets.UTF_8).contains("F preview line one"));
		} finally {
			RequestContextHolder.resetRequestAttributes();
			html.delete();
			src.delete();
		}
	}

	@Test
	public void extensionTableRowsSavedLoadedListedAndDeleted() throws Exception {
		AssociateEntityAccessService service = SmartHelper.getBean(AssociateEntityAccessService.class);
		JdbcDao dao = SmartHelper.getBean(JdbcDao.class);
		// Extension table holding color and size for each item_id.
		dao.update("create table if not exists test_assoc_item_extra_7 (item_id int, color varchar(20), size int)");
		AssocItem a = item(null, "fa-1", "red", 3), b = item(null, "fa-2", "green", 5);
		// save assigns ids to new items, and those ids are used below.
		assertEquals(Constants.SUCCESS, service.save(a));
		assertEquals(Constants.SUCCESS, service.save(b));
		// Saving with an id and no name updates the extension values while the stored name is
		// kept.
		assertEquals(Constants.SUCCESS, service.save(item(a.getId(), null, "blue", 4)));
		assertEquals("fa-1", ((AssocItem) service.getOne(a.getId(), AssocItem.class)).getName());
		assertEquals("blue", ((AssocItem) service.getOne(a.getId(), AssocItem.class)).getString("color"));
		assertEquals(2, service.getList(List.of(a.getId(), b.getId()), AssocItem.class).size());
		// A base row with no extension row is still loaded and listed.
		dao.update("insert into test_assoc_item(id, name, kind) values(?,?,?)", 9501, "fa-bare", "7");
		assertEquals("fa-bare", ((AssocItem) service.getOne(9501, AssocItem.class)).getName());
		assertEquals(3, service.getList(List.of(a.getId(), b.getId(), 9501), AssocItem.class).size());
		AssocItem noExtra = new AssocItem();
		noExtra.setName("fa-none");
		noExtra.setKind("7");
		// An item with no extension values is refused.
		assertTrue(!Constants.SUCCESS.equals(service.save(noExtra)));
		QueryFilter filter = new QueryFilter().addStringFieldLikeCondition("name", "fa-");
		// Only rows that have an extension row are counted, so fa-bare is left out and the total
		// is two.
		assertEquals(2, service.queryRecords("test_assoc_item", "test_assoc_item_extra_7", "item_id", filter, 10, 0).getTotalItems());

		// Deleting the items also removes their extension rows, leaving the table empty.
		assertEquals(Constants.SUCCESS, service.delete(AssocItem.class, List.of(a.getId(), b.getId())));
		assertNull(service.getOne(a.getId(), AssocItem.class));
		assertEquals(0, dao.getCount("select count(*) from test_assoc_item_extra_7"));
		// An object that is not an entity is refused.
		assertTrue(!Constants.SUCCESS.equals(service.save("not an entity")));
	}

	/**
	 * Builds an item of kind 7 whose color and size go in through addValue; a null id makes it a
	 * new item.
	 */
	private static AssocItem item(Integer id, String name, String color, int size) {
		AssocItem item = new AssocItem();
		item.setId(id);
		item.setName(name);
		item.setKind("7");
		item.addValue("color", color);
		item.addValue("size", size);
		return item;
	}
}
