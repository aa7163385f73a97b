/*
 * Stand-in for Twitter's OAuth 1 and REST service (a host outside this app), on 127.0.0.1 and a
 * free port. It answers the request token (for its consumer key), the authorize page (a link to
 * allow and one to deny, both to the callback the request token named), the access token (for the
 * authorized request token and its verifier) and the signed-in user (account/verify_credentials
 * and users/show, as the JSON twitter4j reads for a user). start() points twitter4j's settings at
 * it: the endpoints at the root of twitter4j's configuration, the consumer key and secret under
 * its tree "login", which TwitterAuthorizer reads. twitter4j keeps its root configuration once
 * loaded, so start() must run before the app first uses twitter4j.
 *
 * Run-facing API (static): start(), allow(authorizeUrl) and deny(authorizeUrl) (the user's click
 * on the page the web view was given: the callback URL the browser is sent to), fail() (every
 * request answers 500 until reset()), and the user it answers with (USER_ID, NAME, SCREEN_NAME,
 * PICTURE).
 */
package com.seltevel.android.game.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TwitterServer {
	public static final String CONSUMER_KEY = "standin-consumer-key";
	public static final String CONSUMER_SECRET = "standin-consumer-secret";
	public static final long USER_ID = 4021;
	public static final String NAME = "Tess Walker";
	public static final String SCREEN_NAME = "tesswalker";
	public static final String PICTURE = "http://127.0.0.1/twitter/tesswalker.png";

	private static HttpServer server;
	private static volatile boolean failing;
	/** Request token to the callback it named. */
	private static final Map<String, String> callbacks = new ConcurrentHashMap<String, String>();
	/** Request token to the verifier the user's allow gave it. */
	private static final Map<String, String> verifiers = new ConcurrentHashMap<String, String>();
	private static final Map<String, String> accessTokens = new ConcurrentHashMap<String, String>();

	public static synchronized String start() throws IOException {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", TwitterServer::handle);
			server.start();
			String root = "http://127.0.0.1:" + server.getAddress().getPort();
			System.setProperty("twitter4j.oauth.requestTokenURL", root + "/oauth/request_token");
			System.setProperty("twitter4j.oauth.authorizationURL", root + "/oauth/authorize");
			System.setProperty("twitter4j.oauth.accessTokenURL", root + "/oauth/access_token");
			System.setProperty("twitter4j.restBaseURL", root + "/1.1/");
			System.setProperty("twitter4j.login.oauth.consumerKey", CONSUMER_KEY);
			System.setProperty("twitter4j.login.oauth.consumerSecret", CONSUMER_SECRET);
		}
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public static void fail() {
		failing = true;
	}

	public static void reset() {
		failing = false;
		callbacks.clear();
		verifiers.clear();
		accessTokens.clear();
	}

	/** The user allows the app on the authorize page: the callback URL with token and verifier. */
	public static String allow(String authorizeUrl) throws IOException {
		return link(authorizeUrl, "allow");
	}

	/** The user denies the app on the authorize page: the callback URL saying so. */
	public static String deny(String authorizeUrl) throws IOException {
		return link(authorizeUrl, "deny");
	}

	private static String link(String pageUrl, String id) throws IOException {
		String page;
		try (InputStream in = new URL(pageUrl).openStream()) {
			page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		Matcher m = Pattern.compile("id=\"" + id + "\" href=\"([^\"]*)\"").matcher(page);
		if (!m.find())
			throw new IOException("no " + id + " link on " + pageUrl);
		return m.group(1).replace("&amp;", "&");
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = parse(exchange.getRequestURI().getRawQuery(), "&", false);
		String header = exchange.getRequestHeaders().getFirst("Authorization");
		Map<String, String> oauth = parse(header == null ? null : header.replaceFirst("^OAuth ", ""), ",", true);
		int status = 200;
		String type = "application/x-www-form-urlencoded";
		String body = "";
		if (failing) {
			status = 500;
		} else if (!CONSUMER_KEY.equals(oauth.get("oauth_consumer_key")) && !path.equals("/oauth/authorize")) {
			status = 401;
		} else if (path.equals("/oauth/request_token") && oauth.get("oauth_callback") != null) {
			String token = "rt" + UUID.randomUUID().toString().replace("-", "");
			callbacks.put(token, oauth.get("oauth_callback"));
			body = "oauth_token=" + token + "&oauth_token_secret=rts" + token + "&oauth_callback_confirmed=true";
		} else if (path.equals("/oauth/authorize") && callbacks.containsKey(query.get("oauth_token"))) {
			// The authorize page asks for no sign-in here, unlike Twitter's, which has the user
			// log in first.
			String token = query.get("oauth_token");
			String verifier = verifiers.computeIfAbsent(token, t -> "v" + UUID.randomUUID().toString().substring(0, 8));
			String callback = callbacks.get(token);
			callback += callback.contains("?") ? "&amp;" : "?";
			type = "text/html; charset=utf-8";
			body = "<html><body><p>Authorize the app to use your account?</p>"
					+ "<a id=\"allow\" href=\"" + callback + "oauth_token=" + token + "&amp;oauth_verifier=" + verifier + "\">Authorize app</a> "
					+ "<a id=\"deny\" href=\"" + callback + "denied=" + token + "\">Cancel</a></body></html>";
		} else if (path.equals("/oauth/access_token") && oauth.get("oauth_verifier") != null
				&& oauth.get("oauth_verifier").equals(verifiers.remove(oauth.get("oauth_token")))) {
			callbacks.remove(oauth.get("oauth_token"));
			String token = USER_ID + "-at" + UUID.randomUUID().toString().replace("-", "");
			accessTokens.put(token, "ats" + token);
			body = "oauth_token=" + token + "&oauth_token_secret=ats" + token + "&user_id=" + USER_ID + "&screen_name=" + SCREEN_NAME;
		} else if ((path.equals("/1.1/account/verify_credentials.json")
				|| path.equals("/1.1/users/show.json") && String.valueOf(USER_ID).equals(query.get("user_id")))
				&& accessTokens.containsKey(String.valueOf(oauth.get("oauth_token")))) {
			// The user JSON holds only these fields, far fewer than Twitter's user object.
			type = "application/json; charset=utf-8";
			body = "{\"id\":" + USER_ID + ",\"id_str\":\"" + USER_ID + "\",\"name\":\"" + NAME + "\",\"screen_name\":\""
					+ SCREEN_NAME + "\",\"profile_image_url\":\"" + PICTURE + "\",\"profile_image_url_https\":\""
					+ PICTURE.replace("http:", "https:") + "\",\"created_at\":\"Mon Jun 04 10:00:00 +0000 2012\"}";
		} else {
			// A refused call, users/show for any other user id included, gets 401 with an empty
			// body, unlike Twitter's REST API, which answers an unknown user with 404 and sends
			// its errors as a JSON list.
			status = 401;
		}
		byte[] reply = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(reply);
		}
	}

	/** name=value pairs split by the separator; OAuth header values are quoted. */
	private static Map<String, String> parse(String text, String separator, boolean quoted) {
		Map<String, String> params = new HashMap<String, String>();
		if (text == null)
			return params;
		for (String pair : text.split(separator)) {
			int eq = pair.indexOf('=');
			if (eq < 0)
				continue;
			String value = pair.substring(eq + 1).trim();
			if (quoted)
				value = value.replaceAll("^\"|\"$", "");
			params.put(pair.substring(0, eq).trim(), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return params;
	}
}
