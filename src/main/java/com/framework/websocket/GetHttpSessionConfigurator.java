/*
 * Copies the handshake request's HttpSession into the endpoint configuration's user properties, so
 * the endpoint can read it once the connection opens.
 */
package com.framework.websocket;

import javax.websocket.HandshakeResponse;
import javax.websocket.server.HandshakeRequest;
import javax.websocket.server.ServerEndpointConfig;

/**
 * @Description: 握手时把HttpSession放进端点配置，供WebSocketServer.onOpen读取
 */
public class GetHttpSessionConfigurator extends ServerEndpointConfig.Configurator {

	@Override
	public void modifyHandshake(ServerEndpointConfig sec, HandshakeRequest request, HandshakeResponse response) {
		// JSR-356 gives null here when the request has no HttpSession; the null is stored as is.
		sec.getUserProperties().put("user_properties_session", request.getHttpSession());
	}

}
