/*
 * Handles the endpoint's lifecycle events through WebSocketManager's static registry. Opening
 * registers the server under its HttpSession and closing removes it by that same session. Each
 * text is broadcast with the sender's session and no filter, and errors are only logged.
 */
package com.framework.websocket;

import javax.websocket.EndpointConfig;
import javax.websocket.Session;

import org.apache.log4j.Logger;

/**
 * @Description: 默认事件处理器：登记连接，把收到的消息频道广播
 */
public class WSEventDefault implements IWSEvent {

	Logger log=Logger.getLogger(getClass());

	@Override
	public void onOpen(WebSocketServer webSocketServer, Session session, EndpointConfig config) {
		// Keyed by HttpSession, so onClose must pass the same session to find this entry.
		WebSocketManager.addWebScoket(webSocketServer.getHttpSession(), webSocketServer);
		log.info("websocket open, online count: " + WebSocketManager.getOnlineCount());
	}

	@Override
	public void onClose(WebSocketServer webSocketServer) {
		WebSocketManager.removeWebSocket(webSocketServer.getHttpSession());
		log.info("websocket close, online count: " + WebSocketManager.getOnlineCount());
	}

	@Override
	public void onMessage(WebSocketServer webSocketServer, String message, Session session) {
		// With a null filter the sender gets its own text back too, as textReachesEveryClient
		// checks.
		WebSocketManager.broadcastMsg(webSocketServer.getHttpSession(), message, null);
	}

	@Override
	public void onError(WebSocketServer webSocketServer, Session session, Throwable error) {
		log.error("websocket error: " + error.getMessage(), error);
	}

}
