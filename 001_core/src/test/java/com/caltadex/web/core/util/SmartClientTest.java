/*
 * Runs SmartClient against a JDK HttpServer on loopback, with one context answering with a JSON
 * page and another with a file carrying a Content-Disposition header. Each handler records what
 * the client sent, and the asserts check those records after the server stops. Paging, file
 * download and the error text for an unmapped path are covered in one test.
 */
package com.caltadex.web.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.caltadex.web.core.file.FileResult;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/** SmartClient's paging and file download against a small HTTP service on loopback answering as a SmartView service does. */
public class SmartClientTest {

	/**
	 * Sends a 200 reply with the body as UTF-8 bytes, and adds Content-Disposition only when
	 * disposition is not null.
	 */
	private static void reply(HttpExchange ex, String disposition, String body) throws IOException {
		if (disposition != null) {
			ex.getResponseHeaders().add("Content-Disposition", disposition);
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		// The exact byte count is passed, so the reply has a fixed length and the body must match
		// it.
		ex.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	@Test
	public void pageDataAndFileDownload() throws Exception {
		List<String> seen = new ArrayList<>();
		// Port 0 lets the system pick a free port, which is read back later through getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/demo/list.do", ex -> {
			// Stores the query string and the request body as one string, joined by a space, for
			// the asserts at the end.
			seen.add(ex.getRequestURI().getQuery() + " " + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			reply(ex, null, "{\"status\":\"success\",\"tooltip\":\"\",\"data\":[{\"name\":\"a\"},{\"name\":\"b\"}],\"total\":5}");
		});
		server.createContext("/demo/download.do", ex -> {
			seen.add(ex.getRequestURI().getQuery());
			reply(ex, "attachment; filename=report.txt", "report body");
		});
		server.start();
		try {
			SmartClient client = SmartClient.getInstance("http://127.0.0.1:" + server.getAddress().getPort(), "key-1");
			SmartClient.PageData page = client.getPageData("demo/list.do", new HashMap<>(Map.of("name", "x")), 2, 0);
			assertEquals(5, page.getTotalItems());
			assertEquals(2, page.getPageSize());
			assertEquals("b", page.getData().get(1).get("name"));
			FileResult file = client.getFile("demo/download.do", "f-1", null);
			assertEquals("report.txt", file.getFileName());
			assertEquals("report body", file.getOutputStream().toString(StandardCharsets.UTF_8));
			// No context matches this path, so HttpServer answers 404, and the client is expected
			// to return this message rather than throw.
			assertEquals("服务端连接失败，网络异常，状态码：404", client.getActionResult("demo/missing.do", null));
		} finally {
			server.stop(0);
		}
		assertTrue(seen.get(0), seen.get(0).startsWith("accessKey=key-1 {"));
		assertTrue(seen.get(0), seen.get(0).contains("\"pageSize\":2") && seen.get(0).contains("\"name\":\"x\""));
		// The download puts accessKey and then fileId in the query string.
		assertEquals("accessKey=key-1&fileId=f-1", seen.get(1));
	}
}
