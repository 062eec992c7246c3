/*
 * Serves each WebSocket connection and hands its lifecycle events to a handler. onOpen stores the
 * HttpSession found in the endpoint config's user properties and the socket Session, then gets
 * handler type 1 from WSEventFactory; close and message callbacks pass straight to that handler,
 * so they depend on onOpen having set it.
 */
package com.framework.websocket;

import java.io.IOException;

import javax.servlet.http.HttpSession;
import javax.websocket.EndpointConfig;
import javax.websocket.OnClose;
import javax.websocket.OnError;
import javax.websocket.OnMessage;
import javax.websocket.OnOpen;
import javax.websocket.Session;
import javax.websocket.server.ServerEndpoint;

import org.apache.log4j.Logger;

/**
 * @Description: 处理基础的连接请求
 */
@ServerEndpoint(value = "/ws/websocket.sr", configurator = GetHttpSessionConfigurator.class)
public class WebSocketServer {
	//与某个客户端的连接会话，需要通过它来给客户端发送数据
	private Session session;

	/**
	 * Null when the config holds no HttpSession under the key read in onOpen.
	 */
	private HttpSession httpSession;

	private IWSEvent iwsEvent;

	public Session getSession() {
		return session;
	}

	public HttpSession getHttpSession() {
		return httpSession;
	}

	/**
	 * 连接建立成功调用的方法
	 */
	@OnOpen
	public void onOpen(Session session, EndpointConfig config) throws Exception {
		// 1、获取httpsession，并耦合进WebSocketServer
		httpSession = (HttpSession) config.getUserProperties().get("user_properties_session");

		// 2、耦合session
		this.session = session;

		// 新建事件侦听器
		iwsEvent = new WSEventFactory().createWSE(1);

		iwsEvent.onOpen(this, session, config);

	}

	/**
	 * 连接关闭调用的方法
	 */
	@OnClose
	public void onClose() {
		iwsEvent.onClose(this);

	}

	/**
	 * 收到客户端消息后调用的方法
	 * 
	 * @param message
	 *            客户端发送过来的消息
	 * @param session
	 */
	@OnMessage
	public void onMessage(String message, Session session) {

		iwsEvent.onMessage(this, message, session);

	}

	/**
	 * 发生错误时调用的方法
	 * @param session
	 * @param error
	 */
	@OnError
	public void onError(Session session, Throwable error) {
		System.out.println("===================websocket onerror====================");
		// An error can arrive before onOpen has assigned the handler, so it is checked for null
		// here.
		if (null != iwsEvent)
			iwsEvent.onError(this, session, error);

		// The error is logged whether or not a handler exists.
		Logger log=Logger.getLogger(getClass());
		log.error("websocket onerror:"+error.getMessage());
	}

	/**
	 * 实现服务器主动推送
	 */
	public synchronized void sendMessage(String message) throws IOException {
		// One synchronous send at a time per connection; throws IOException when the text cannot be written.
		session.getBasicRemote().sendText(message);
	}

}
