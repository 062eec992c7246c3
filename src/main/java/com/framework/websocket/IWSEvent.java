package com.framework.websocket;

import javax.websocket.EndpointConfig;
import javax.websocket.Session;

/**
 * @Description: 接收事件处理
 */
public interface IWSEvent {

	/**
	 * 连接成功
	 */
	public void onOpen(WebSocketServer webSocketServer,Session session, EndpointConfig config);

	/**
	 * 连接关闭调用的方法
	 */
	public void onClose(WebSocketServer webSocketServer);

	/**
	 * 收到客户端消息后调用的方法
	 * 
	 * @param message
	 *            客户端发送过来的消息
	 * @param session
	 */
	public void onMessage(WebSocketServer webSocketServer, String message, Session session);

	/**
	 * 发生错误时调用的方法
	 * @param session
	 * @param error
	 */
	public void onError(WebSocketServer webSocketServer, Session session, Throwable error);

}
