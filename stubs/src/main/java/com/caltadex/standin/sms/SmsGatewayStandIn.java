/* Stand-in for the Aliyun SMS gateway (Dysmsapi SendSms, RPC style) that 003_message's AliyunSmsMessageService calls through the
 * Aliyun SDK (the real host can't be reached here): a small HTTP program on loopback. It checks the access key id, the request
 * signature (HMAC-SHA1 with the secret), the action, the fields SendSms needs and the phone numbers, records each message
 * (phone, sign, template, parameters) and answers in the SDK's JSON shape. GET /messages lists what it received.
 * Start: main(port, accessKeyId, accessKeySecret), defaults 8097, sms-demo-id, sms-demo-secret. */
package com.caltadex.standin.sms;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class SmsGatewayStandIn {
	private static final ObjectMapper MAPPER = new ObjectMapper();

	private final HttpServer server;
	private final String accessKeyId;
	private final String accessKeySecret;
	private final List<Map<String, Object>> messages = Collections.synchronizedList(new ArrayList<>());

	public static void main(String[] args) throws IOException {
		SmsGatewayStandIn s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8097, args.length > 1 ? args[1] : "sms-demo-id",
				args.length > 2 ? args[2] : "sms-demo-secret");
		System.out.println("SMS gateway stand-in on http://localhost:" + s.getPort() + "/ (received messages: /messages)");
	}

	/** Starts on loopback; port 0 takes a free one. */
	public static SmsGatewayStandIn start(int port, String accessKeyId, String accessKeySecret) throws IOException {
		return new SmsGatewayStandIn(port, accessKeyId, accessKeySecret);
	}

	private SmsGatewayStandIn(int port, String accessKeyId, String accessKeySecret) throws IOException {
		this.accessKeyId = accessKeyId;
		this.accessKeySecret = accessKeySecret;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** Each message received and accepted: phone, signName, templateCode, templateParam (a map), outId. */
	public List<Map<String, Object>> messages() {
		synchronized (messages) {
			return new ArrayList<>(messages);
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			if (ex.getRequestURI().getPath().equals("/messages")) {
				reply(ex, 200, messages());
				return;
			}
			String query = ex.getRequestURI().getRawQuery();
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			Map<String, String> p = new TreeMap<>();
			for (String part : ((query == null ? "" : query) + "&" + body).split("&")) {
				if (part.contains("=")) {
					p.put(URLDecoder.decode(part.substring(0, part.indexOf('=')), "UTF-8"), URLDecoder.decode(part.substring(part.indexOf('=') + 1), "UTF-8"));
				}
			}
			String requestId = UUID.randomUUID().toString().toUpperCase();
			if (!accessKeyId.equals(p.get("AccessKeyId"))) {
				reply(ex, 404, error(requestId, "InvalidAccessKeyId.NotFound", "Specified access key is not found."));
			} else if (!sign(ex.getRequestMethod(), p).equals(p.get("Signature"))) {
				reply(ex, 400, error(requestId, "SignatureDoesNotMatch", "Specified signature is not matched with our calculation."));
			} else if (!"SendSms".equals(p.get("Action")) || !"2017-05-25".equals(p.get("Version"))) {
				reply(ex, 404, error(requestId, "InvalidAction.NotFound", "Specified api is not found, please check your url and method."));
			} else {
				send(ex, requestId, p);
			}
		} catch (Exception e) {
			reply(ex, 500, error("", "InternalError", String.valueOf(e.getMessage())));
		}
	}

	/** SendSms: the checks the gateway makes on its fields, then one record per phone number. */
	private void send(HttpExchange ex, String requestId, Map<String, String> p) throws IOException {
		// Any non-empty SignName passes here, while the Aliyun gateway rejects a sign name that is
		// not approved for the account.
		for (String field : new String[] { "PhoneNumbers", "SignName", "TemplateCode" }) {
			if (p.get(field) == null || p.get(field).isEmpty()) {
				reply(ex, 400, error(requestId, "MissingParameter", "The input parameter \"" + field + "\" that is mandatory for processing this request is not supplied."));
				return;
			}
		}
		List<String> phones = List.of(p.get("PhoneNumbers").split(","));
		if (phones.stream().anyMatch(n -> !n.trim().matches("(\\+?86)?1\\d{10}"))) {
			reply(ex, 200, error(requestId, "isv.MOBILE_NUMBER_ILLEGAL", "非法手机号"));
			return;
		}
		// Only the SMS_-plus-digits shape is checked, whereas the Aliyun gateway also rejects a
		// code that is not a template of the account.
		if (!p.get("TemplateCode").matches("SMS_\\d+")) {
			reply(ex, 200, error(requestId, "isv.SMS_TEMPLATE_ILLEGAL", "模板不合法(不存在或被拉黑)"));
			return;
		}
		Map<String, Object> params;
		try {
			// The parameters may be any JSON object and are never matched against the template's
			// variables, both of which the Aliyun gateway checks.
			params = p.get("TemplateParam") == null ? Map.of() : MAPPER.readValue(p.get("TemplateParam"), new TypeReference<Map<String, Object>>() {
			});
		} catch (IOException e) {
			reply(ex, 200, error(requestId, "isv.INVALID_JSON_PARAM", "JSON参数不合法，只接受字符串值"));
			return;
		}
		for (String phone : phones) {
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("phone", phone.trim());
			m.put("signName", p.get("SignName"));
			m.put("templateCode", p.get("TemplateCode"));
			m.put("templateParam", params);
			m.put("outId", p.get("OutId"));
			messages.add(m);
			System.out.println("SMS stand-in received: " + m);
		}
		Map<String, Object> ok = new LinkedHashMap<>();
		ok.put("Message", "OK");
		ok.put("RequestId", requestId);
		ok.put("BizId", Long.toString(System.nanoTime()) + "^0");
		ok.put("Code", "OK");
		reply(ex, 200, ok);
	}

	/** RPC signature: HMAC-SHA1 over METHOD&%2F&encoded(sorted encoded pairs), key secret + "&". */
	private String sign(String method, Map<String, String> p) throws Exception {
		String canonical = p.entrySet().stream().filter(e -> !e.getKey().equals("Signature"))
				.map(e -> encode(e.getKey()) + "=" + encode(e.getValue())).collect(Collectors.joining("&"));
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec((accessKeySecret + "&").getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
		String toSign = method + "&" + encode("/") + "&" + encode(canonical);
		return Base64.getEncoder().encodeToString(mac.doFinal(toSign.getBytes(StandardCharsets.UTF_8)));
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Map<String, Object> error(String requestId, String code, String message) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("RequestId", requestId);
		m.put("Code", code);
		m.put("Message", message);
		return m;
	}

	private static void reply(HttpExchange ex, int status, Object body) throws IOException {
		byte[] bytes = MAPPER.writeValueAsBytes(body);
		ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
