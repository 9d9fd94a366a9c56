/*
 * Stand-in for the site's WordPress JSON API (the real site is not reachable here): a small
 * working server on the JDK's HttpServer, on localhost:8080 where res/values/strings.xml
 * points the app. It serves the posts it is given (posts.json beside it by default):
 * category posts with offset and count, one post, submit a comment, count a view, and
 * one plain PNG, an amber square, for every image that the posts name. Tests and the
 * launcher start it in-process.
 */
package jsonapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiServer {
	public static final int PORT = 8080;

	private final HttpServer server;
	private final JSONArray posts;

	public ApiServer(JSONArray posts) throws IOException {
		this.posts = posts;
		server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static JSONArray samplePosts() throws IOException, JSONException {
		return new JSONArray(new String(resource("posts.json"), "UTF-8"));
	}

	public void stop() {
		server.stop(0);
	}

	private static byte[] resource(String name) throws IOException {
		try (InputStream in = ApiServer.class.getResourceAsStream(name)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body;
		if (path.startsWith("/images/")) {
			body = resource("image.png");
			exchange.getResponseHeaders().set("Content-Type", "image/png");
		} else {
			Map<String, String> query = new HashMap<>();
			String raw = exchange.getRequestURI().getRawQuery();
			for (String pair : raw == null ? new String[0] : raw.split("&")) {
				String[] kv = pair.split("=", 2);
				query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
			}
			try {
				body = answer(path, query).toString().getBytes("UTF-8");
			} catch (JSONException | RuntimeException e) {
				body = ("{\"status\":\"error\",\"error\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}").getBytes("UTF-8");
			}
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		}
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	private synchronized JSONObject answer(String path, Map<String, String> query) throws JSONException {
		JSONObject answer = new JSONObject().put("status", "ok");
		switch (path) {
			case "/api/get_category_posts/": {
				int count = Integer.parseInt(query.get("count"));
				int offset = Integer.parseInt(query.get("offset"));
				JSONArray page = new JSONArray();
				int total = 0;
				for (int i = 0; i < posts.length(); i++) {
					if (inCategory(posts.getJSONObject(i), query.get("id"))) {
						if (total >= offset && page.length() < count) {
							page.put(posts.getJSONObject(i));
						}
						total++;
					}
				}
				return answer.put("count", page.length()).put("pages", (total + count - 1) / count).put("posts", page);
			}
			case "/api/get_post/":
				return answer.put("post", post(query.get("id")));
			case "/api/submit_comment/": {
				JSONObject post = post(query.get("post_id"));
				String name = query.getOrDefault("name", ""), email = query.getOrDefault("email", ""), content = query.getOrDefault("content", "");
				if (name.isEmpty() || email.isEmpty() || content.isEmpty()) {
					return answer.put("status", "error").put("error", "Please include all required arguments (name, email, content).");
				}
				JSONArray comments = post.getJSONArray("comments");
				// Ids here are the post id times 1000 plus the comment's position, so the second
				// comment on post 7 gets 7002; WordPress instead takes comment ids from its
				// database counter, which all posts share.
				JSONObject comment = new JSONObject().put("id", post.getInt("id") * 1000 + comments.length() + 1)
						.put("name", name).put("email", email).put("content", content).put("parent", 0);
				comments.put(comment);
				post.put("comment_count", comments.length());
				return answer.put("id", comment.getInt("id")).put("name", name).put("content", content);
			}
			case "/api/count_view/": {
				JSONObject fields = post(query.get("id")).getJSONObject("custom_fields");
				fields.put("post_views_count", fields.getInt("post_views_count") + 1);
				return answer.put("post_views_count", fields.getInt("post_views_count"));
			}
			default:
				throw new IllegalArgumentException("Unknown method: " + path);
		}
	}

	private static boolean inCategory(JSONObject post, String id) throws JSONException {
		JSONArray categories = post.getJSONArray("categories");
		for (int c = 0; c < categories.length(); c++) {
			if (categories.getJSONObject(c).getString("id").equals(id)) {
				return true;
			}
		}
		return false;
	}

	private JSONObject post(String id) throws JSONException {
		for (int i = 0; i < posts.length(); i++) {
			if (posts.getJSONObject(i).getString("id").equals(id)) {
				return posts.getJSONObject(i);
			}
		}
		throw new IllegalArgumentException("Not found.");
	}
}
