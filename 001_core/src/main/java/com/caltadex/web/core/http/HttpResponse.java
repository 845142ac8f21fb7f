package com.caltadex.web.core.http;

import com.caltadex.web.core.util.JsonUtil;

/**
 * HTTP请求的返回: 状态码和内容
 */
public class HttpResponse {

	private Integer code;

	private String content;

	public HttpResponse(Integer code, String content) {
		this.code = code;
		this.content = content;
	}

	public Integer getCode() {
		return code;
	}

	public String getContent() {
		return content;
	}

	/**
	 * 内容为JSON对象时取其顶层的一个值, 如 status/data
	 */
	public Object getContentObject(String key) {
		// The content is parsed again on every call, and only top-level keys are looked up.
		return JsonUtil.getMapByJson(content).get(key);
	}
}
