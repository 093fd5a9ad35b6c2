/*
 * Stand-in for Facebook's Graph service (https://graph.facebook.com), which cannot be reached
 * here. The real Facebook SDK 3.23.1 is used as it is: install() makes this the handler of https
 * URLs, and it answers the SDK's HttpURLConnection for graph.facebook.com. "me" gives the user of
 * the access token, POST "{user id}/scores" stores that user's score, GET "{app id}/scores" lists
 * the stored scores highest first, an unknown token gets the Graph's OAuth error. Users are
 * registered with addUser. Other hosts get an IOException: there is no network here.
 */
package velnerel.standin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphService {
	/** Access token to {user id, name}. */
	static final Map<String, String[]> users = new HashMap<String, String[]>();
	/** User id to stored score. */
	static final Map<String, Integer> scores = new HashMap<String, Integer>();
	private static boolean installed;

	/**
	 * Makes this the https handler. URL allows that once per JVM, so later calls do nothing; the
	 * handler reads the state of this class as loaded by the first caller's class loader (one
	 * Robolectric sandbox).
	 */
	public static synchronized void install() {
		if (installed) return;
		URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new URLStreamHandler() {
			@Override
			protected URLConnection openConnection(URL url) throws IOException {
				if (!"graph.facebook.com".equals(url.getHost()))
					throw new IOException("no network here: " + url.getHost());
				return new Connection(url);
			}
		} : null);
		installed = true;
	}

	public static synchronized void addUser(String token, String id, String name) {
		users.put(token, new String[] { id, name });
	}

	/** The score stored for the user id, or null. */
	public static synchronized Integer score(String id) {
		return scores.get(id);
	}

	/** Forgets the users and scores. */
	public static synchronized void reset() {
		users.clear();
		scores.clear();
	}

	/** Answers one request: its method, the path without its version, and its parameters. */
	static synchronized JSONObject answer(String method, String path, Map<String, String> params) throws JSONException {
		String[] user = users.get(params.get("access_token"));
		if (user == null)
			return new JSONObject().put("error", new JSONObject().put("message", "Invalid OAuth access token.")
					.put("type", "OAuthException").put("code", 190));
		if (path.equals("me"))
			return new JSONObject().put("id", user[0]).put("name", user[1]);
		if (path.equals(user[0] + "/scores") && method.equals("POST")) {
			scores.put(user[0], Integer.valueOf(params.get("score")));
			return new JSONObject().put("success", true);
		}
		if (path.endsWith("/scores") && method.equals("GET")) {
			List<Map.Entry<String, Integer>> list = new ArrayList<Map.Entry<String, Integer>>(scores.entrySet());
			list.sort((a, b) -> Integer.compare(b.getValue(), a.getValue()));
			JSONArray data = new JSONArray();
			for (Map.Entry<String, Integer> e : list)
				data.put(new JSONObject().put("user", new JSONObject().put("id", e.getKey()).put("name", nameOf(e.getKey())))
						.put("score", e.getValue()));
			return new JSONObject().put("data", data);
		}
		return new JSONObject().put("error", new JSONObject().put("message", "Unknown path components: /" + path)
				.put("type", "OAuthException").put("code", 2500));
	}

	static String nameOf(String id) {
		for (String[] user : users.values())
			if (user[0].equals(id)) return user[1];
		return "";
	}

	/**
	 * The SDK's HttpURLConnection: the request is answered when the reply is first read. The SDK
	 * sends one request per connection (no batch) to /v2.2/{path}, with every parameter
	 * (access_token, score, ...) in the URL's query; a POST repeats them in a gzipped form body,
	 * which is taken and not read.
	 */
	static class Connection extends HttpURLConnection {
		final ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] reply;

		Connection(URL url) {
			super(url);
		}

		@Override
		public void connect() {
		}

		@Override
		public void disconnect() {
		}

		@Override
		public boolean usingProxy() {
			return false;
		}

		@Override
		public OutputStream getOutputStream() {
			return body;
		}

		@Override
		public int getResponseCode() throws IOException {
			if (reply == null) {
				Map<String, String> params = new HashMap<String, String>();
				read(url.getQuery(), params);
				JSONObject json;
				try {
					json = answer(method, url.getPath().replaceFirst("^/(v[0-9.]+/)?", ""), params);
				} catch (JSONException e) {
					throw new IOException(e);
				}
				responseCode = json.has("error") ? 400 : 200;
				reply = json.toString().getBytes("UTF-8");
			}
			return responseCode;
		}

		@Override
		public InputStream getInputStream() throws IOException {
			if (getResponseCode() >= 400) throw new IOException("HTTP " + responseCode);
			return new ByteArrayInputStream(reply);
		}

		@Override
		public InputStream getErrorStream() {
			return responseCode >= 400 ? new ByteArrayInputStream(reply) : null;
		}

		static void read(String query, Map<String, String> params) throws IOException {
			if (query == null) return;
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}
}
