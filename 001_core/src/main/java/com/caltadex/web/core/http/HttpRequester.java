package com.caltadex.web.core.http;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * 简单的HTTP客户端
 */
public class HttpRequester {

	private static final ObjectMapper MAPPER = new ObjectMapper();

	public static HttpResponse sendGet(String url) throws IOException {
		return send(new HttpGet(url));
	}

	/**
	 * 表单方式POST; 非字符串的值(List/Map/数字等)以JSON文本作为字段值, 服务端可按参数类型绑定
	 */
	public static HttpResponse sendPost(String url, Map<String, Object> params) throws IOException {
		// Entries with null values are left out, so the server sees the field as absent, not
		// empty. For example, {ids: [1,2], n: 3} is sent as ids=[1,2]&n=3 after URL encoding.
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		if (params != null) {
			for (Map.Entry<String, Object> e : params.entrySet()) {
				Object v = e.getValue();
				if (v != null) {
					pairs.add(new BasicNameValuePair(e.getKey(), v instanceof String ? (String) v : MAPPER.writeValueAsString(v)));
				}
			}
		}
		HttpPost post = new HttpPost(url);
		post.setEntity(new UrlEncodedFormEntity(pairs, StandardCharsets.UTF_8));
		return send(post);
	}

	/**
	 * 参数作为JSON请求体POST
	 */
	public static HttpResponse sendJsonPost(String url, Map<String, Object> params) throws IOException {
		HttpPost post = new HttpPost(url);
		// The whole map becomes one JSON body; a null map is written as the text null.
		post.setEntity(new StringEntity(MAPPER.writeValueAsString(params), ContentType.APPLICATION_JSON));
		return send(post);
	}

	private static HttpResponse send(HttpUriRequest request) throws IOException {
		// A new client is created and closed for every request, so connections are not reused. The
		// body is read before the response closes.
		try (CloseableHttpClient client = HttpClients.createDefault();
				CloseableHttpResponse resp = client.execute(request)) {
			String content = resp.getEntity() == null ? "" : EntityUtils.toString(resp.getEntity(), StandardCharsets.UTF_8);
			// Every status code is returned rather than thrown, so callers must check getCode
			// themselves.
			return new HttpResponse(resp.getStatusLine().getStatusCode(), content);
		}
	}
}
