/*
 * Stand-in for the game's HTTP server (a host outside this app). It listens on 127.0.0.1 on a free
 * port and points config 11 (the server root, system property game.server.root) at itself. Each
 * path answers the reply a run sets for it, else {"errorCode":0}; every request is recorded with
 * its form parameters (a0..aN, image, ...) decoded.
 */
package com.seltevel.android.game.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class GameServer {
	public static final String ROOT_PROPERTY = "game.server.root";

	public static class Request {
		public final String path;
		public final Map<String, String> params;

		Request(String path, Map<String, String> params) {
			this.path = path;
			this.params = params;
		}

		public String arg(int i) {
			return params.get("a" + i);
		}
	}

	private static HttpServer server;
	private static final Map<String, byte[]> replies = new ConcurrentHashMap<String, byte[]>();
	private static final Map<String, Integer> statuses = new ConcurrentHashMap<String, Integer>();
	private static final List<Request> requests = new CopyOnWriteArrayList<Request>();

	/** Starts the server once and returns its root, e.g. http://127.0.0.1:40123 */
	public static synchronized String start() throws IOException {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", GameServer::handle);
			server.start();
			System.setProperty(ROOT_PROPERTY, root());
		}
		return root();
	}

	public static String root() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** The JSON that path answers from now on. */
	public static void reply(String path, String json) {
		replyBytes(path, json.getBytes(StandardCharsets.UTF_8));
	}

	public static void replyBytes(String path, byte[] body) {
		statuses.remove(path);
		replies.put(path, body);
	}

	/** The path answers with an HTTP error, so the app gets no answer. */
	public static void fail(String path) {
		statuses.put(path, 500);
	}

	public static List<Request> requests(String path) {
		List<Request> found = new ArrayList<Request>();
		for (Request r : requests)
			if (r.path.equals(path))
				found.add(r);
		return found;
	}

	public static List<Request> requests() {
		return new ArrayList<Request>(requests);
	}

	public static void reset() {
		replies.clear();
		statuses.clear();
		requests.clear();
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring(1);
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		// The answer is chosen before the request is recorded, so a run that sees the request can
		// set the next answer without changing this one.
		Integer status = statuses.get(path);
		byte[] reply = replies.getOrDefault(path, "{\"errorCode\":0}".getBytes(StandardCharsets.UTF_8));
		requests.add(new Request(path, parseForm(body)));
		exchange.sendResponseHeaders(status != null ? status : 200, reply.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(reply);
		}
	}

	private static Map<String, String> parseForm(String body) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		for (String pair : body.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return params;
	}
}
