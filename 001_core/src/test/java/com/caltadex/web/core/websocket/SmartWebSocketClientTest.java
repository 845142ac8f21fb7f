/*
 * Tests SmartWebSocketClient against a Java-WebSocket server on loopback that echoes each text
 * message back. Every callback adds a line to a blocking queue, so the test can wait on each event
 * in order. The test connects with the topics news and alarm, sends three messages, and expects
 * only the echo whose topic is alarm to reach onMessage. It then closes the connection and checks
 * that connecting to the stopped server throws.
 */
package com.caltadex.web.core.websocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.junit.Test;

/** Connect, send, receive by topic and close against Java-WebSocket's own server on loopback (it echoes each message). */
public class SmartWebSocketClientTest {

	@Test
	public void connectSendReceiveClose() throws Exception {
		// Waits for onStart before connecting, so the client does not try to connect before the
		// server has bound its port.
		CountDownLatch started = new CountDownLatch(1);
		WebSocketServer server = new WebSocketServer(new InetSocketAddress("127.0.0.1", 0)) {
			public void onOpen(WebSocket conn, ClientHandshake handshake) {
			}

			public void onClose(WebSocket conn, int code, String reason, boolean remote) {
			}

			public void onMessage(WebSocket conn, String message) {
				conn.send(message);
			}

			public void onError(WebSocket conn, Exception ex) {
			}

			public void onStart() {
				started.countDown();
			}
		};
		server.start();
		// The wait is bounded at five seconds; the test then goes on even if the server never
		// started.
		started.await(5, TimeUnit.SECONDS);
		String url = "ws://127.0.0.1:" + server.getPort();
		BlockingQueue<String> events = new LinkedBlockingQueue<>();
		SmartWebSocketClient client = SmartWebSocketClient.newInstance(url, new WsClientCallBack() {
			public void onOpen(int httpStatus, String content) {
				events.add("open " + httpStatus);
			}

			public void onClose(int code, String reason, boolean remote) {
				events.add("close " + code);
			}

			public void onError(Exception e) {
				events.add("error " + e);
			}

			public void onMessage(String msg) {
				events.add(msg);
			}
		}).addTopics("news,alarm");
		client.connectServer();
		// 101 is the HTTP status of a successful WebSocket upgrade.
		assertEquals("open 101", events.poll(5, TimeUnit.SECONDS));
		client.send("not json");
		client.send("{\"topic\":\"sport\",\"text\":\"goal\"}");
		client.send("{\"topic\":\"alarm\",\"text\":\"fire\"}");
		// This is the first message polled, so the echoes of the non-JSON text and of the sport
		// message must have been dropped before onMessage.
		assertEquals("{\"topic\":\"alarm\",\"text\":\"fire\"}", events.poll(5, TimeUnit.SECONDS));
		client.closeBlocking();
		// 1000 is the close code of a normal, client-initiated close.
		assertEquals("close 1000", events.poll(5, TimeUnit.SECONDS));
		server.stop(1000);
		try {
			// A null callback is enough here, since the connect attempt is expected to throw
			// before any callback would be used.
			SmartWebSocketClient.newInstance(url, null).connectServer();
			fail("connected to a stopped server");
		} catch (Exception e) {
			assertEquals("链接Websocket服务端失败了", e.getMessage());
		}
	}
}
