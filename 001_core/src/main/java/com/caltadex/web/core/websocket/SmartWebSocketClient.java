/*
 * A WebSocket client that keeps a list of topics and passes open, close, error and message events
 * on to an optional callback. Each incoming text is parsed as a JSON object, and its "topic" field
 * is checked against the list before the raw text reaches the callback. Topics are changed through
 * chaining methods, and connectServer blocks until the handshake finishes.
 */
package com.caltadex.web.core.websocket;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

public class SmartWebSocketClient extends WebSocketClient {

	static Logger logger = Logger.getLogger(SmartWebSocketClient.class);

	/**
	 * The add methods keep this list free of duplicates, so the single remove in delTopic clears a
	 * topic fully.
	 */
	private List<String> topics = new ArrayList<String>();
	private WsClientCallBack wsClientCallBack;

	/**
	 * Returns null instead of throwing when the URL is not a valid URI, so callers must check the
	 * result.
	 */
	public static SmartWebSocketClient newInstance(String url, WsClientCallBack wsClientCallBack) {
		try {
			return new SmartWebSocketClient(new URI(url), wsClientCallBack);
		} catch (URISyntaxException e) {
			logger.warn("初始化WebSocket连接URI时异常", e);
		}
		return null;
	}

	public SmartWebSocketClient(URI serverUri, WsClientCallBack wsClientCallBack) {
		super(serverUri);
		this.wsClientCallBack = wsClientCallBack;
	}

	public SmartWebSocketClient addTopics(String topicsWithComma) {
		// The split does not trim, so "a, b" stores "a" and " b" as different topics.
		for (String topic : topicsWithComma.split(",")) {
			if (topics.contains(topic)) {
				continue;
			}
			topics.add(topic);
		}
		return this;
	}

	public SmartWebSocketClient addTopic(String topic) {
		if (topics.contains(topic)) {
			return this;
		}
		topics.add(topic);
		return this;
	}

	public SmartWebSocketClient delTopic(String topic) {
		if (!topics.contains(topic)) {
			return this;
		}
		topics.remove(topic);
		return this;
	}

	@Override
	public void onClose(int code, String reason, boolean remote) {
		if (wsClientCallBack != null) {
			wsClientCallBack.onClose(code, reason, remote);
		}
		logger.info(String.format("arg0:%d,arg1:%s,arg2:%s", code, reason, String.valueOf(remote)));
	}

	@Override
	public void onError(Exception ex) {
		if (wsClientCallBack != null) {
			wsClientCallBack.onError(ex);
		}
		ex.printStackTrace();
	}

	@Override
	public void onMessage(String message) {
		// Messages whose topic is not subscribed are dropped; no subscriptions means accept all
		try {
			@SuppressWarnings("unchecked")
			Map<String, Object> requestMap = new ObjectMapper().readValue(message,
					new TypeReference<HashMap<String, Object>>() {
					});
			// String.valueOf turns a missing field into "null", so such messages pass only when
			// the list is empty or contains "null".
			String topic = String.valueOf(requestMap.get("topic"));
			if (!topics.isEmpty() && !topics.contains(topic)) {
				logger.info("未订阅:" + topic + "忽略");
				return;
			}
		} catch (IOException e) {
			logger.info("解析JSON格式消息数据时异常", e);
			// Text that cannot be parsed never reaches the callback.
			return;
		}
		if (wsClientCallBack != null) {
			wsClientCallBack.onMessage(message);
		}
		logger.debug(String.format("Message:%s", message));
	}

	@Override
	public void onOpen(ServerHandshake handshake) {
		// Absent handshake content becomes an empty string.
		String content = handshake.getContent() == null ? "" : new String(handshake.getContent());
		if (wsClientCallBack != null) {
			wsClientCallBack.onOpen(handshake.getHttpStatus(), content);
		}
		logger.info("WebSocket opened,return:" + content);
	}

	public SmartWebSocketClient connectServer() throws Exception {
		// A false result from connectBlocking becomes an exception, so callers get either a
		// connected client or a throw.
		if (connectBlocking()) {
			return this;
		}
		throw new Exception("链接Websocket服务端失败了");
	}

}
