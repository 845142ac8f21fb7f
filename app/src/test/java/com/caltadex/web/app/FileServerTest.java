/*
 * Runs the program's file server over real HTTP on a loopback port and drives it with FileClient,
 * using an access key granted only the file manager actions. It then exercises the utility
 * FileManagerControl, which reaches that server through the same host and key written into the
 * service configuration. startHttp must run first: it starts the server, creates the key, the
 * client and a temporary folder for source files, and saves the configuration values that stopHttp
 * restores. Each test uploads into its own nanoTime-named folder, so tests that share file names
 * do not collide.
 */
package com.caltadex.web.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.eclipse.jetty.server.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

import com.caltadex.core.Const;
import com.caltadex.core.dao.JdbcDao;
import com.caltadex.core.smart.SmartDispatcherServlet;
import com.caltadex.core.smart.SmartHelper;
import com.caltadex.web.core.file.FileClient;
import com.caltadex.web.core.file.FileResult;
import com.caltadex.web.core.file.UploadResultBean;
import com.fasterxml.jackson.databind.JsonNode;

/**
 * 002_file's jobs through 001_core's FileClient over real HTTP to the program, with an access key made and granted by
 * AccessKeyMngControl; then 007_utility's FileManagerControl, which reaches the file server through that client.
 */
public class FileServerTest extends AppTestSupport {
	private static Server server;
	private static FileClient client;
	private static File dir;
	/**
	 * Configuration values found before this class switched them; stopHttp puts them back.
	 */
	private static final Map<String, Object> settings = new HashMap<>();

	@BeforeClass
	public static void startHttp() throws Exception {
		// Port 0 lets the server pick a free port, which is read back from its URI on the next
		// line.
		server = httpServer();
		String host = "http://127.0.0.1:" + server.getURI().getPort();

		MockHttpSession admin = admin();
		// Fills sys_action_info from the action tree, so the query below finds the file manager
		// actions.
		json(admin, "/function/importActionTree.do", null);
		List<Object> actions = SmartHelper.getBean(JdbcDao.class).queryForValList("select id from sys_action_info where url like '/server/file/fileManager/%'");
		// The list prints as [1, 2, 3]; removing brackets and spaces gives 1,2,3, the
		// comma-separated form assignActions takes. The nanoTime suffix makes the key name unique,
		// so listing by that name finds this key.
		String key = accessKey(admin, "file-test-" + System.nanoTime(), actions.toString().replaceAll("[\\[\\] ]", ""));
		client = new FileClient(host, key);
		dir = Files.createTempDirectory("filetest").toFile();
		// Saved before being overwritten, so the tests leave the configuration as they found it.
		settings.put("file.server.host", Const.serviceConfigMap.get("file.server.host"));
		settings.put("file.client.access.key", Const.serviceConfigMap.get("file.client.access.key"));
		Const.serviceConfigMap.put("file.server.host", host);
		Const.serviceConfigMap.put("file.client.access.key", key);
	}

	@AfterClass
	public static void stopHttp() throws Exception {
		Const.serviceConfigMap.putAll(settings);
		server.stop();
	}

	/**
	 * Writes into the shared temp folder; a second call with the same name replaces the earlier
	 * content.
	 */
	private static File file(String name, String text) throws Exception {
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
		// Stored files land under target/smartweb-files, in the named folder.
		assertTrue(new File("target/smartweb-files/" + folder + "/b.txt").isFile());
		// The same name in the same folder is refused without overwrite and accepted with it.
		assertEquals("error", client.uploadFile(file("a.txt", "again"), folder, false).getUploadStatus());
		assertEquals("success", client.uploadFile(file("a.txt", "again"), folder, true).getUploadStatus());
		// alpha and again are both 5 bytes, so the size holds whichever copy is stored.
		assertEquals(5L, client.fileInfo(r.get(0).getFileId()).getSize().longValue());
		// A fresh session with a wrong access key gets an error status.
		assertEquals("error", json(new MockHttpSession(servletContext), "/server/file/fileManager/save.do", Map.of("accessKey", "wrong")).get("status").asText());
	}

	@Test
	public void fileInfoOfKnownAndUnknownIds() throws Exception {
		String id = client.uploadFile(file("info.txt", "12345678"), folder(), false).getFileId();
		assertEquals("info.txt", client.fileInfo(id).getName());
		assertEquals("txt", client.fileInfo(id).getDocType());
		assertEquals(8L, client.fileInfo(id).getSize().longValue());
		// An unknown id gives null rather than an error.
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
		// Deletion removes the stored file from disk, not just its record.
		assertFalse(new File("target/smartweb-files/" + folder + "/d2.txt").exists());
	}

	@Test
	public void listWithFiltersAndPaging() throws Exception {
		String tag = "lst" + System.nanoTime();
		client.upload(List.of(file(tag + "1.txt", "1"), file(tag + "2.txt", "2"), file(tag + "3.pdf", "3")), folder(), false);
		MockHttpSession admin = admin();
		// The name tag and type txt match two of the three files; pageSize 1 returns one row while
		// total still counts 2.
		JsonNode page = json(admin, "/server/file/fileManager/listFileInfo.do", Map.of("fileName", tag, "fileType", "txt", "pageSize", "1", "pageIndex", "0"));
		assertEquals(2, page.get("total").asInt());
		assertEquals(1, page.get("data").size());
		// A start time one hour ahead (3600000 ms) matches nothing.
		assertEquals(0, json(admin, "/server/file/fileManager/listFileInfo.do", Map.of("fileName", tag, "startTime", String.valueOf(System.currentTimeMillis() + 3600000), "pageSize", "9", "pageIndex", "0")).get("total").asInt());
		// Without pageSize and pageIndex, the request is answered with an error status.
		assertEquals("error", json(admin, "/server/file/fileManager/listFileInfo.do", Map.of("fileName", tag)).get("status").asText());
	}

	/** Needs LibreOffice listening on report.openoffice.port (.ci/run starts it). */
	@Test
	public void previewStreamsOrConvertsToPdf() throws Exception {
		File docx = new File(dir, "memo.docx");
		try (XWPFDocument doc = new XWPFDocument(); FileOutputStream out = new FileOutputStream(docx)) {
			doc.createParagraph().createRun().setText("A memo to preview");
			doc.write(out);
		}
		File xlsx = new File(dir, "memo.xlsx");
		try (XSSFWorkbook book = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(xlsx)) {
			book.createSheet("s").createRow(0).createCell(0).setCellValue("A sheet of the same name");
			book.write(out);
		}
		List<UploadResultBean> r = client.upload(List.of(file("plain.txt", "as it is"), docx, xlsx), folder(), false);
		// Plain text comes back unchanged, while the docx and xlsx are converted.
		assertEquals("as it is", client.preview(r.get(0).getFileId()).getOutputStream().toString(StandardCharsets.UTF_8));
		FileResult pdf = client.preview(r.get(1).getFileId());
		assertEquals("preview.pdf", pdf.getFileName());
		// Only the first five bytes are compared: the %PDF- signature a PDF file starts with.
		byte[] head = Arrays.copyOf(pdf.getOutputStream().toByteArray(), 5);
		assertArrayEquals("%PDF-".getBytes(StandardCharsets.US_ASCII), head);
		// Both sources are named memo, so differing PDFs show that the preview follows the file
		// id, not the name.
		assertFalse(Arrays.equals(pdf.getOutputStream().toByteArray(), client.preview(r.get(2).getFileId()).getOutputStream().toByteArray()));
	}

	/** 007_utility's upload: a browser's multipart request, handed on to the file server by FileClient. */
	@Test
	public void utilityUploadThroughClient() throws Exception {
		String folder = folder();
		// The .exe part is expected to be rejected, while the others are stored in folderName.
		HttpEntity body = MultipartEntityBuilder.create().addBinaryBody("f1", file("u1.txt", "one")).addBinaryBody("f2", file("u2.png", "two"))
				.addBinaryBody("f3", file("u3.exe", "three")).addTextBody("folderName", folder).build();
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		body.writeTo(content);
		MockHttpServletResponse response = call(admin(), "/utility/fileManager/upload.do", null, body.getContentType().getValue(), content.toByteArray());
		JsonNode r = SmartDispatcherServlet.MAPPER.readTree(response.getContentAsByteArray()).get("data");
		// Results keep part order: index 1 is the png and index 2 the exe.
		assertEquals("success", r.get(1).get("uploadStatus").asText());
		assertEquals("error", r.get(2).get("uploadStatus").asText());
		assertEquals("one", Files.readString(new File("target/smartweb-files/" + folder + "/u1.txt").toPath()));
		// Removes files of these names from the working directory, where relative names resolve.
		for (String name : new String[] { "u1.txt", "u2.png", "u3.exe" }) {
			new File(name).delete();
		}
	}

	@Test
	public void utilityFileInfoDownloadPreview() throws Exception {
		String id = client.uploadFile(file("报告 一.txt", "via utility"), folder(), false).getFileId();
		MockHttpSession admin = admin();
		// The reported size is the 11 bytes of via utility.
		assertEquals(11, json(admin, "/utility/fileManager/fileInfo.do", Map.of("fileId", id)).at("/data/size").asInt());
		assertEquals("error", json(admin, "/utility/fileManager/fileInfo.do", Map.of("fileId", "nope")).get("status").asText());
		MockHttpServletResponse down = call(admin, "/utility/fileManager/download.do", Map.of("fileId", id));
		assertEquals("via utility", down.getContentAsString());
		// The name, which has a space and non-ASCII characters, must appear percent-encoded, with
		// the space as %20.
		assertTrue(down.getHeader("Content-Disposition"), down.getHeader("Content-Disposition").endsWith("filename=%E6%8A%A5%E5%91%8A%20%E4%B8%80.txt"));
		assertEquals("via utility", call(admin, "/utility/fileManager/previewFile.do", Map.of("fileId", id)).getContentAsString());
		// Failed previews and downloads answer JSON with a tooltip instead of file bytes.
		assertEquals("文件下载失败", json(admin, "/utility/fileManager/previewFile.do", Map.of("fileId", "nope")).get("tooltip").asText());
		assertEquals("文件下载失败", json(admin, "/utility/fileManager/download.do", Map.of("fileId", "nope")).get("tooltip").asText());
	}
}
