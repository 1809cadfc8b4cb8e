/*
 * Stand-in for the servers that Tokks calls: the Twitter API with its OAuth 1.0a sign-in, and the
 * Facebook Graph API. No machine here reaches them. It runs on 127.0.0.1 at a free port, answers
 * from the data that the run hands it, and points Configuration's two settings at itself.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The data: {"twitter": {"users": [{"id", "screen_name", "name"}], "follows": [[follower id,
 * followed id]], "signs_in": screen name}, "facebook": {"users": [{"uid", "name", "username"}],
 * "friends": [[uid, uid]], "tokens": {access token: uid}}}. A user with "picture": false has no
 * picture to download.
 */
public class ApiServer {
	private static final Pattern OAUTH_PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");

	private final HttpServer server;
	private final JSONObject twitter;
	private final JSONObject facebook;
	/** Request token -> {callback, verifier}. */
	private final Map<String, String[]> requestTokens = new HashMap<String, String[]>();
	/** The paths asked for, in order. */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	public ApiServer(String data) throws IOException, JSONException {
		JSONObject json = new JSONObject(data);
		twitter = json.optJSONObject("twitter");
		facebook = json.optJSONObject("facebook");
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			try {
				handle(exchange);
			} catch (JSONException e) {
				send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
			}
		});
	}

	/** Starts a server on the data and points the app at it. */
	public static ApiServer start(String data) throws IOException, JSONException {
		ApiServer api = new ApiServer(data);
		api.server.start();
		System.setProperty("tokks.twitter.url", api.url());
		System.setProperty("tokks.facebook.url", api.url());
		return api;
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException, JSONException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> query = params(ex.getRequestURI().getRawQuery());
		requests.add(path);
		// No credentials are checked on any path here, while Twitter requires a signed request for
		// these calls.
		if (path.equals("/1.1/friends/ids.json") || path.equals("/1.1/followers/ids.json")) {
			JSONObject user = find(twitter.getJSONArray("users"), "screen_name", query.get("screen_name"));
			if (user == null) {
				sendJson(ex, 404, "{\"errors\":[{\"code\":34,\"message\":\"Sorry, that page does not exist\"}]}");
				return;
			}
			boolean friends = path.contains("friends");
			JSONArray ids = new JSONArray();
			JSONArray follows = twitter.getJSONArray("follows");
			for (int i = 0; i < follows.length(); i++) {
				JSONArray pair = follows.getJSONArray(i);
				if (pair.getLong(friends ? 0 : 1) == user.getLong("id")) {
					ids.put(pair.getLong(friends ? 1 : 0));
				}
			}
			// All ids come back in one response with no next_cursor or previous_cursor, while
			// Twitter pages these lists by cursor.
			sendJson(ex, 200, new JSONObject().put("ids", ids).toString());
		} else if (path.equals("/1.1/users/lookup.json")) {
			JSONArray found = new JSONArray();
			// Only user_id is read; Twitter's lookup also accepts screen_name.
			for (String id : query.getOrDefault("user_id", "").split(",")) {
				JSONObject user = find(twitter.getJSONArray("users"), "id", id);
				if (user != null) {
					String picture = url() + "profile_images/" + id + ".png";
					found.put(new JSONObject().put("id", user.getLong("id")).put("id_str", id)
							.put("name", user.getString("name")).put("screen_name", user.getString("screen_name"))
							.put("profile_image_url", picture).put("profile_image_url_https", picture));
				}
			}
			if (found.length() == 0) {
				sendJson(ex, 404, "{\"errors\":[{\"code\":17,\"message\":\"No user matches for specified terms.\"}]}");
			} else {
				sendJson(ex, 200, found.toString());
			}
		} else if (path.startsWith("/profile_images/")) {
			String id = path.substring("/profile_images/".length()).replace(".png", "");
			sendPicture(ex, find(twitter.getJSONArray("users"), "id", id), id);
		} else if (path.startsWith("/oauth/")) {
			oauth(ex, path, query);
		} else if (path.equals("/fql")) {
			// The FQL text in the q parameter is never read: any query gets back the user rows of
			// the token owner's friends.
			String uid = facebook.getJSONObject("tokens").optString(query.get("access_token"), null);
			if (uid == null) {
				sendJson(ex, 400, "{\"error\":{\"message\":\"Invalid OAuth access token.\",\"type\":\"OAuthException\",\"code\":190}}");
				return;
			}
			JSONArray data = new JSONArray();
			JSONArray friends = facebook.getJSONArray("friends");
			for (int i = 0; i < friends.length(); i++) {
				JSONArray pair = friends.getJSONArray(i);
				for (int side = 0; side < 2; side++) {
					if (pair.getString(side).equals(uid)) {
						data.put(find(facebook.getJSONArray("users"), "uid", pair.getString(1 - side)));
					}
				}
			}
			sendJson(ex, 200, new JSONObject().put("data", data).toString());
		} else if (path.endsWith("/picture")) {
			String uid = path.substring(1, path.length() - "/picture".length());
			// The PNG is sent straight back, while the Graph API answers a /picture request with a
			// redirect to the image.
			sendPicture(ex, find(facebook.getJSONArray("users"), "uid", uid), uid);
		} else {
			sendJson(ex, 404, "{\"error\":\"not found\"}");
		}
	}

	/**
	 * Twitter's sign-in: a request token that keeps the callback, the authorize page that signs in
	 * the data's user at once and returns to the callback, and the access token for the verifier.
	 */
	private void oauth(HttpExchange ex, String path, Map<String, String> query) throws IOException, JSONException {
		String header = ex.getRequestHeaders().getFirst("Authorization");
		Map<String, String> oauth = new HashMap<String, String>();
		if (header != null) {
			Matcher m = OAUTH_PARAM.matcher(header);
			while (m.find()) {
				// The oauth_signature, consumer key, nonce and timestamp in this header are never
				// checked, unlike Twitter.
				oauth.put(m.group(1), URLDecoder.decode(m.group(2), StandardCharsets.UTF_8));
			}
		}
		synchronized (requestTokens) {
			if (path.equals("/oauth/request_token")) {
				String token = "request-" + (requestTokens.size() + 1);
				requestTokens.put(token, new String[] { oauth.get("oauth_callback"), "verifier-" + token });
				sendForm(ex, 200, "oauth_token=" + token + "&oauth_token_secret=secret-" + token + "&oauth_callback_confirmed=true");
				return;
			}
			String[] pending = requestTokens.get(path.equals("/oauth/authorize") ? query.get("oauth_token") : oauth.get("oauth_token"));
			if (pending == null) {
				sendForm(ex, 401, "Invalid request token.");
			} else if (path.equals("/oauth/authorize")) {
				ex.getResponseHeaders().set("Location", pending[0] + "?oauth_token=" + query.get("oauth_token")
						+ "&oauth_verifier=" + pending[1]);
				send(ex, 302, "text/html", new byte[0]);
			} else if (path.equals("/oauth/access_token") && pending[1].equals(oauth.get("oauth_verifier"))) {
				JSONObject user = find(twitter.getJSONArray("users"), "screen_name", twitter.getString("signs_in"));
				sendForm(ex, 200, "oauth_token=access-" + user.getLong("id") + "&oauth_token_secret=secret-" + user.getLong("id")
						+ "&user_id=" + user.getLong("id") + "&screen_name=" + user.getString("screen_name"));
			} else {
				sendForm(ex, 401, "Invalid oauth_verifier parameter.");
			}
		}
	}

	private static JSONObject find(JSONArray users, String key, String value) throws JSONException {
		for (int i = 0; i < users.length(); i++) {
			if (users.getJSONObject(i).getString(key).equals(value)) {
				return users.getJSONObject(i);
			}
		}
		return null;
	}

	private static Map<String, String> params(String raw) {
		Map<String, String> params = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				String[] kv = pair.split("=", 2);
				params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
						kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
		return params;
	}

	/** A small square in a colour of the user's own. */
	private static void sendPicture(HttpExchange ex, JSONObject user, String id) throws IOException {
		if (user == null || !user.optBoolean("picture", true)) {
			send(ex, 404, "text/plain", "no such user".getBytes(StandardCharsets.UTF_8));
			return;
		}
		BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 16; x++) {
			for (int y = 0; y < 16; y++) {
				image.setRGB(x, y, id.hashCode() | 0x404040);
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		send(ex, 200, "image/png", png.toByteArray());
	}

	private static void sendJson(HttpExchange ex, int status, String body) throws IOException {
		send(ex, status, "application/json", body.getBytes(StandardCharsets.UTF_8));
	}

	private static void sendForm(HttpExchange ex, int status, String body) throws IOException {
		send(ex, status, "text/plain", body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}
}
