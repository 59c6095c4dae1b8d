/*
 * Stand-in for the 360 open platform, part of a sign-in service (not its code): an HTTP server on
 * 127.0.0.1 that answers GET /user/me.json?access_token=T with the account that T was issued for.
 * Every https URL this JVM opens is routed to it, so QihooUserInfoTask keeps its fixed address.
 */
package openapi;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class OpenPlatform {
	private static final String PORT = "openapi.port";
	private static final Map<String, String> accounts = new ConcurrentHashMap<String, String>();
	private static HttpServer server;

	/** Issues a new access token for the account with this id and name. */
	public static String issueToken(String id, String name) throws Exception {
		start();
		String token = UUID.randomUUID().toString();
		accounts.put(token, new JSONObject().put("id", id).put("name", name).toString());
		return token;
	}

	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/user/me.json", exchange -> {
			String query = exchange.getRequestURI().getQuery();
			String token = query.replaceAll("^(?:.*&)?access_token=([^&]*).*$", "$1");
			String user = accounts.getOrDefault(token,
					"{\"error_code\":\"4010201\",\"error\":\"invalid access token\"}");
			byte[] body = user.getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		// The factory can be set once per JVM, while each Robolectric sandbox has its own statics.
		if (System.getProperty(PORT) == null) {
			URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
				@Override
				protected URLConnection openConnection(URL u) throws IOException {
					return new URL("http", "127.0.0.1", Integer.getInteger(PORT), u.getFile()).openConnection();
				}
			});
		}
		System.setProperty(PORT, String.valueOf(server.getAddress().getPort()));
	}
}
