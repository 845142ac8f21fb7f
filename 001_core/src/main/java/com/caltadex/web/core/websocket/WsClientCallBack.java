/*
 * The callback contract for the client's open, close, error and filtered-message events.
 */
package com.caltadex.web.core.websocket;

public interface WsClientCallBack {

	void onOpen(int httpStatus, String content);

	void onClose(int code, String reason, boolean remote);

	void onError(Exception e);

	void onMessage(String msg);

}
