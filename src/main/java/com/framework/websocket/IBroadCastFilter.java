package com.framework.websocket;

import javax.servlet.http.HttpSession;

/**
 * @Description: websocket广播过滤器
 */
public interface IBroadCastFilter {

	/**
	 * 过滤器
	 * @param httpSession 发起广播的httpSession
	 * @param webSocketServer 待判断的接收方
	 * @return isFit
	 */
	public boolean isFit(HttpSession httpSession,WebSocketServer webSocketServer);

}
