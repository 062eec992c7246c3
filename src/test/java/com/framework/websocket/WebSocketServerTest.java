/*
 * Runs the WebSocket endpoint and the /login servlet in one embedded Jetty and drives them with
 * real WebSocket clients. Each test signs clients in over HTTP and connects with the returned
 * session cookie. It then waits until WebSocketManager's online count matches and checks which
 * client queues get which texts. That count and registry are static and shared by every test, so
 * each test's clients must be closed and the count brought back to zero before the next test
 * starts.
 */
package com.framework.websocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.IntStream;

import javax.servlet.http.HttpSession;
import javax.websocket.ClientEndpointConfig;
import javax.websocket.CloseReason;
import javax.websocket.ContainerProvider;
import javax.websocket.Endpoint;
import javax.websocket.EndpointConfig;
import javax.websocket.MessageHandler;
import javax.websocket.Session;
import javax.websocket.WebSocketContainer;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.session.SessionHandler;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.websocket.jsr356.server.deploy.WebSocketServerContainerInitializer;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.pl4.stub.LoginServlet;

/**
 * The endpoint deployed from its annotation in an embedded Jetty beside the sign-in stand-in; each
 * client signs in, then connects with its JSESSIONID cookie.
 */
public class WebSocketServerTest {

	/**
	 * Started once for the whole class; context is kept so connect can look up the server-side
	 * HttpSession.
	 */
	private static Server server;
	private static ServletContextHandler context;
	private static WebSocketContainer container;
	private static String base;
	private final List<Client> clients = new ArrayList<>();

	@BeforeClass
	public static void start() throws Exception {
		// Port 0 lets the OS pick a free port; base later reads the one actually bound.
		server = new Server(new InetSocketAddress("localhost", 0));
		// SESSIONS enables the session handler, without which /login could create no HttpSession
		// for the handshake to find.
		context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		context.addServlet(LoginServlet.class, "/login");
		// Registers the endpoint class itself, so its path comes from the class's own annotation.
		WebSocketServerContainerInitializer.configure(context, (servletContext, serverContainer) -> serverContainer.addEndpoint(WebSocketServer.class));
		server.setHandler(context);
		server.start();
		base = "localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
		container = ContainerProvider.getWebSocketContainer();
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	@After
	public void closeClients() throws Exception {
		for (Client client : clients)
			client.session.close();
		// Waits until the server has unregistered every closed client, so the next test starts
		// from a count of zero.
		awaitCount(0);
	}

	@Test
	public void connectIsCountedAndCloseIsNot() throws Exception {
		Client client = connect("u1");
		// Registration happens on server threads, so the count is polled rather than read once.
		awaitCount(1);
		client.session.close();
		awaitCount(0);
	}

	@Test
	public void textReachesEveryClient() throws Exception {
		Client a = connect("u1"), b = connect("u2");
		awaitCount(2);
		a.session.getBasicRemote().sendText("hi");
		assertEquals("hi", a.next());
		assertEquals("hi", b.next());
	}

	@Test
	public void sendToSessionReachesOnlyItsClient() throws Exception {
		Client a = connect("u1"), b = connect("u2");
		awaitCount(2);
		// A thousand sends from parallel threads to b's session only; none of them may reach a.
		IntStream.range(0, 1000).parallel().forEach(i -> WebSocketManager.sendMsgTo(b.httpSession, "to b"));
		assertOnlyBGot("to b", a, b);
		a.session.close();
		awaitCount(1);
		// a is already closed and unregistered, so this send must complete without throwing.
		WebSocketManager.sendMsgTo(a.httpSession, "to a");
	}

	@Test
	public void sendToUserCodeReachesOnlyThatUser() throws Exception {
		Client a = connect("u1"), b = connect("u2");
		awaitCount(2);
		// a keeps its session but loses its user, so a send by user code must pass over it without
		// failing.
		a.httpSession.removeAttribute("SESSION_KEY_USER");
		// No client signed in as u3, so this must reach nobody.
		WebSocketManager.sendMsgTo("u3", "to none");
		WebSocketManager.sendMsgTo("u2", "to u2");
		assertOnlyBGot("to u2", a, b);
	}

	@Test
	public void broadcastReachesOnlyClientsTheFilterAccepts() throws Exception {
		Client a = connect("u1"), b = connect("u2");
		awaitCount(2);
		// The sender is a's session, and the filter drops any receiver holding that session, which
		// leaves only b.
		WebSocketManager.broadcastMsg(a.httpSession, "not to a", (sender, receiver) -> receiver.getHttpSession() != sender);
		assertOnlyBGot("not to a", a, b);
	}

	@Test
	public void factoryMakesTheDefaultHandlerForTypeOneOnly() {
		assertTrue(new WSEventFactory().createWSE(1) instanceof WSEventDefault);
		// Type 2 yields null, not the default handler.
		assertNull(new WSEventFactory().createWSE(2));
	}

	@Test
	public void clientWithoutSessionIsClosedAndNotCounted() throws Exception {
		Client client = connect(null);
		// 1011 is the WebSocket close code for an unexpected server condition; it arrives through
		// the client's onClose marker.
		assertEquals("closed 1011", client.next());
		assertEquals(0, WebSocketManager.getOnlineCount());
	}

	/** A broadcast to all follows: a client's first text shows whether the earlier one reached it. */
	private static void assertOnlyBGot(String text, Client a, Client b) throws InterruptedException {
		// For example, a first getting "all" while b first gets text passes; if text had reached
		// a, a's first message would fail the check.
		WebSocketManager.broadcastMsg(null, "all", null);
		assertEquals("all", a.next());
		assertEquals(text, b.next());
	}

	private static void awaitCount(int count) throws InterruptedException {
		// Polls every 10 ms for up to 5 s, then asserts again so a timeout reports the real count.
		long end = System.currentTimeMillis() + 5000;
		while (WebSocketManager.getOnlineCount() != count && System.currentTimeMillis() < end)
			Thread.sleep(10);
		assertEquals(count, WebSocketManager.getOnlineCount());
	}

	/** Signs in as userCode (none when null), then connects with the session cookie. */
	private Client connect(String userCode) throws Exception {
		// Reading the header sends the GET; "JSESSIONID=abc; Path=/" splits to "JSESSIONID=abc",
		// which is sent back unchanged.
		final String cookie = userCode == null ? null
				: new URL("http://" + base + "/login?user_code=" + userCode).openConnection().getHeaderField("Set-Cookie").split(";")[0];
		ClientEndpointConfig config = ClientEndpointConfig.Builder.create().configurator(new ClientEndpointConfig.Configurator() {
			@Override
			public void beforeRequest(Map<String, List<String>> headers) {
				// Without this header the handshake carries no session, as in the null userCode
				// case.
				if (cookie != null)
					headers.put("Cookie", Collections.singletonList(cookie));
			}
		}).build();
		Client client = new Client();
		// Added before connecting so closeClients still closes it if the test fails later.
		clients.add(client);
		container.connectToServer(client, config, URI.create("ws://" + base + "/ws/websocket.sr"));
		if (cookie != null) {
			SessionHandler sessions = context.getSessionHandler();
			// Strips the cookie name and maps the cookie value to the id the session handler
			// stores sessions under, so the test holds the same server-side HttpSession it passes
			// to WebSocketManager.
			client.httpSession = sessions.getSession(sessions.getSessionIdManager().getId(cookie.substring("JSESSIONID=".length())));
		}
		return client;
	}

	static class Client extends Endpoint {
		/**
		 * Holds texts and a "closed <code>" marker in the order they arrive.
		 */
		final BlockingQueue<String> got = new LinkedBlockingQueue<>();
		Session session;
		HttpSession httpSession;

		@Override
		public void onOpen(Session session, EndpointConfig config) {
			this.session = session;
			session.addMessageHandler(new MessageHandler.Whole<String>() {
				@Override
				public void onMessage(String text) {
					got.add(text);
				}
			});
		}

		@Override
		public void onClose(Session session, CloseReason reason) {
			got.add("closed " + reason.getCloseCode().getCode());
		}

		String next() throws InterruptedException {
			// Returns null after 5 s with nothing queued, so a missing message fails the assertion
			// instead of hanging the test.
			return got.poll(5, TimeUnit.SECONDS);
		}
	}

}
