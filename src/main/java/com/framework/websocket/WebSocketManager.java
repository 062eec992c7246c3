/*
 * Keeps live WebSocket connections in a static concurrent map keyed by the HttpSession that opened
 * them and pushes text to them. Registration and removal change the map; the broadcast, the two
 * targeted sends and the count all read it.
 */
package com.framework.websocket;

import com.pl4.entity.sys.User;

import java.io.IOException;
import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.servlet.http.HttpSession;

/**
 * @Description: webscoket后台管理(内存管理) webSocketMap(HttpSession, WebSocketServer)
 */
public class WebSocketManager {

	// 用来存放每个客户端对应的 WebSocketServer 对象。
	private static ConcurrentMap<HttpSession, WebSocketServer> webSocketMap = new ConcurrentHashMap<HttpSession, WebSocketServer>();

	private WebSocketManager() {
	}

	/**
	 * 管理添加websocket
	 */
	public static void addWebScoket(HttpSession httpSession, WebSocketServer wss) {
		if (webSocketMap.containsKey(httpSession)) {
			webSocketMap.remove(webSocketMap);
		}
		// put replaces any earlier connection stored under the same HttpSession.
		webSocketMap.put(httpSession, wss);
	}

	/**
	 * 移除websocket
	 */
	public static void removeWebSocket(HttpSession httpSession) {
		webSocketMap.remove(httpSession);
	}

	/**
	 * 获取管理中的websocket数量
	 */
	public static int getOnlineCount() {
		return webSocketMap.size();
	}

	/**
	 * 频道广播
	 * 给WebSocketServer推送消息
	 * @param msg
	 * @param ibcFilter
	 */
	public static void broadcastMsg(HttpSession session, String msg, IBroadCastFilter ibcFilter) {
		Collection<WebSocketServer> list = webSocketMap.values();
		for (WebSocketServer item : list) {
			try {
				// With no sender session or no filter, every registered connection receives the
				// message; otherwise the filter decides per recipient.
				if (session == null || ibcFilter == null) {
					item.sendMessage(msg);
				} else if (ibcFilter.isFit(session, item)) {
					item.sendMessage(msg);
				}
			} catch (IOException e) {
				e.printStackTrace();
				// A failed send is printed and the loop goes on to the other connections.
				continue;
			}
		}
	}

	/**
	 * 发送消息
	 * 
	 * @param session
	 *            WebSocketServer的HttpSession
	 * @param msg
	 */
	public static void sendMsgTo(HttpSession session, String msg) {
		try {
			WebSocketServer wss = webSocketMap.get(session);
			if (wss != null)
				wss.sendMessage(msg);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发送消息
	 * 
	 * @param userCode
	 * @param msg
	 */
	public static void sendMsgTo(String userCode, String msg) {
		Collection<HttpSession> list = webSocketMap.keySet();
		for (HttpSession item : list) {
			try {
				User user = (User) item.getAttribute("SESSION_KEY_USER");
				// Sessions with no logged-in user or another user code are skipped.
				if (user == null || !user.getUser_code().equals(userCode))
					continue;
				webSocketMap.get(item).sendMessage(msg);
				// Stops at the first match, so a user with several connections is sent the message
				// on one only.
				break;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
