package com.caltadex.web.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import javax.servlet.DispatcherType;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

import com.caltadex.core.dao.JdbcDao;
import com.caltadex.core.session.SessionFilter;
import com.caltadex.core.smart.SmartDispatcherServlet;
import com.caltadex.core.smart.SmartHelper;
import com.caltadex.web.core.file.FileClient;
import com.caltadex.web.core.file.FileResult;
import com.caltadex.web.core.file.UploadResultBean;
import com.fasterxml.jackson.databind.JsonNode;

/** 002_file's jobs through 001_core's FileClient over real HTTP to the program, with an access key made and granted by AccessKeyMngControl. */
public class FileServerTest extends AppTestSupport {
	protected static Server server;
	protected static String host;
	protected static String accessKey;
	private static FileClient client;
	private static File dir;

	@BeforeClass
	public static void startHttp() throws Exception {
		server = new Server(new InetSocketAddress("127.0.0.1", 0));
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		context.addFilter(SessionFilter.class, "*.do", EnumSet.of(DispatcherType.REQUEST));
		context.addServlet(SmartDispatcherServlet.class, "*.do");
		server.setHandler(context);
		server.start();
		host = "http://127.0.0.1:" + server.getURI().getPort();

		MockHttpSession admin = admin();
		json(admin, "/function/importActionTree.do", null);
		String name = "file-test-" + System.nanoTime();
		json(admin, "/accessKeyMng/save.do", Map.of("name", name, "disabled", "0", "bindUser", "admin", "startDate", "2020-01-01 00:00:00", "expiredDate", "2099-01-01 00:00:00"));
		JdbcDao jdbc = SmartHelper.getBean(JdbcDao.class);
		Map<String, Object> key = jdbc.queryForList("select id, access_key from sys_access_key where name = ?", name).get(0);
		List<Object> actions = jdbc.queryForValList("select id from sys_action_info where url like '/server/file/fileManager/%'");
		json(admin, "/accessKeyMng/assignActions.do", Map.of("actionIds", actions.toString().replaceAll("[\\[\\] ]", ""), "accessKeyId", key.get("id").toString()));
		accessKey = key.get("accessKey").toString();
		client = new FileClient(host, accessKey);
		dir = Files.createTempDirectory("filetest").toFile();
	}

	@AfterClass
	public static void stopHttp() throws Exception {
		server.stop();
	}

	protected static File file(String name, String text) throws Exception {
		File f = new File(dir, name);
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	private static String folder() {
		return "ft" + System.nanoTime();
	}

	@Test
	public void uploadAcceptedTypesOnceEach() throws Exception {
		String folder = folder();
		List<UploadResultBean> r = client.upload(List.of(file("a.txt", "alpha"), file("b.txt", "bravo!"), file("c.exe", "x")), folder, false);
		assertEquals("success", r.get(0).getUploadStatus());
		assertEquals("success", r.get(1).getUploadStatus());
		assertEquals("error", r.get(2).getUploadStatus());
		assertTrue(new File("target/smartweb-files/" + folder + "/b.txt").isFile());
		assertEquals("error", client.uploadFile(file("a.txt", "again"), folder, false).getUploadStatus());
		assertEquals("success", client.uploadFile(file("a.txt", "again"), folder, true).getUploadStatus());
		assertEquals(5L, client.fileInfo(r.get(0).getFileId()).getSize().longValue());
		assertEquals("error", json(new MockHttpSession(servletContext), "/server/file/fileManager/save.do", Map.of("accessKey", "wrong")).get("status").asText());
	}

	@Test
	public void fileInfoOfKnownAndUnknownIds() throws Exception {
		String id = client.uploadFile(file("info.txt", "12345678"), folder(), false).getFileId();
		assertEquals("info.txt", client.fileInfo(id).getName());
		assertEquals("txt", client.fileInfo(id).getDocType());
		assertEquals(8L, client.fileInfo(id).getSize().longValue());
		assertNull(client.fileInfo("no-such-id"));
	}

	@Test
	public void downloadGivesBytesAndName() throws Exception {
		String id = client.uploadFile(file("down.txt", "download me"), folder(), false).getFileId();
		FileResult r = client.download(id);
		assertEquals("down.txt", r.getFileName());
		assertEquals("download me", r.getOutputStream().toString(StandardCharsets.UTF_8));
	}

	@Test
	public void deleteSeveral() throws Exception {
		String folder = folder();
		List<UploadResultBean> r = client.upload(List.of(file("d1.txt", "1"), file("d2.txt", "2")), folder, false);
		assertEquals("success", client.delete(List.of(r.get(0).getFileId(), r.get(1).getFileId())));
		assertNull(client.fileInfo(r.get(0).getFileId()));
		assertFalse(new File("target/smartweb-files/" + folder + "/d2.txt").exists());
	}

	@Test
	public void listWithFiltersAndPaging() throws Exception {
		String tag = "lst" + System.nanoTime();
		client.upload(List.of(file(tag + "1.txt", "1"), file(tag + "2.txt", "2"), file(tag + "3.pdf", "3")), folder(), false);
		MockHttpSession admin = admin();
		JsonNode page = json(admin, "/server/file/fileManager/listFileInfo.do", Map.of("fileName", tag, "fileType", "txt", "pageSize", "1", "pageIndex", "0"));
		assertEquals(2, page.get("total").asInt());
		assertEquals(1, page.get("data").size());
		assertEquals(0, json(admin, "/server/file/fileManager/listFileInfo.do", Map.of("fileName", tag, "startTime", String.valueOf(System.currentTimeMillis() + 3600000), "pageSize", "9", "pageIndex", "0")).get("total").asInt());
		assertEquals("error", json(admin, "/server/file/fileManager/listFileInfo.do", Map.of("fileName", tag)).get("status").asText());
	}

	/** Needs LibreOffice listening on report.openoffice.port (.ci/run starts it). */
	@Test
	public void previewStreamsOrConvertsToPdf() throws Exception {
		String folder = folder();
		File docx = new File(dir, "memo.docx");
		try (XWPFDocument doc = new XWPFDocument(); FileOutputStream out = new FileOutputStream(docx)) {
			doc.createParagraph().createRun().setText("A memo to preview");
			doc.write(out);
		}
		List<UploadResultBean> r = client.upload(new ArrayList<>(List.of(file("plain.txt", "as it is"), docx)), folder, false);
		FileResult plain = client.preview(r.get(0).getFileId());
		assertEquals("as it is", plain.getOutputStream().toString(StandardCharsets.UTF_8));
		FileResult pdf = client.preview(r.get(1).getFileId());
		assertEquals("preview.pdf", pdf.getFileName());
		byte[] head = new byte[5];
		System.arraycopy(pdf.getOutputStream().toByteArray(), 0, head, 0, 5);
		assertArrayEquals("%PDF-".getBytes(StandardCharsets.US_ASCII), head);
	}
}
