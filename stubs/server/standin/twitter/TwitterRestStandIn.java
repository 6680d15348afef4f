// A stand-in for the Twitter REST calls the app makes, served by TwitterStandIn: GET /1/account/verify_credentials.json
// (com.soldarix.dpf.twitter.TwitterService), the profile image it names, and POST /1.1/statuses/update_with_media.json
// (twitter4j, from npf picasa.TwitterService). It holds in memory the statuses it is sent, with their media, and
// answers verify_credentials with the user's latest one. Calls need an access token that TwitterSignInStandIn handed
// out (the OAuth signature is not checked).
package standin.twitter;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicLong;

public class TwitterRestStandIn {

	/** A status the stand-in was sent. */
	public static final class Status {
		public final long id;
		public final String screenName;
		public final String text;
		public final Date createdAt;
		public final String mediaFileName;
		public final byte[] media;

		Status(long id, String screenName, String text, Date createdAt, String mediaFileName, byte[] media) {
			this.id = id;
			this.screenName = screenName;
			this.text = text;
			this.createdAt = createdAt;
			this.mediaFileName = mediaFileName;
			this.media = media;
		}
	}

	private static final List<Status> statuses = new ArrayList<>();
	private static final AtomicLong nextId = new AtomicLong(200000000000000000L);

	/** The statuses sent so far, oldest first. */
	public static synchronized List<Status> statuses() {
		return new ArrayList<>(statuses);
	}

	static synchronized void clear() {
		statuses.clear();
	}

	static void handle(HttpExchange exchange) throws IOException {
		byte[] body = exchange.getRequestBody().readAllBytes();
		String path = exchange.getRequestURI().getPath();
		String method = exchange.getRequestMethod();
		TwitterStandIn.Account account = TwitterStandIn.account();
		if (method.equals("GET") && path.equals("/profile_images/" + account.id + "/avatar.png")) {
			TwitterStandIn.send(exchange, 200, "image/png", TwitterStandIn.avatar(account));
			return;
		}
		boolean verify = method.equals("GET") && path.equals("/1/account/verify_credentials.json");
		boolean update = method.equals("POST") && path.equals("/1.1/statuses/update_with_media.json");
		if (!verify && !update) {
			error(exchange, 404, 34, "Sorry, that page does not exist");
			return;
		}
		TwitterStandIn.Account user = TwitterSignInStandIn.signedIn(exchange);
		if (user == null) {
			error(exchange, 401, 89, "Invalid or expired token");
			return;
		}
		if (verify) {
			Status latest = null;
			synchronized (TwitterRestStandIn.class) {
				for (Status s : statuses) {
					if (s.screenName.equals(user.screenName)) {
						latest = s;
					}
				}
			}
			String json = userJson(user, exchange);
			if (latest != null) {
				json = json.substring(0, json.length() - 1) + ",\"status\":" + statusJson(latest, null) + "}";
			}
			TwitterStandIn.send(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
			return;
		}
		Map<String, Part> parts = multipart(exchange.getRequestHeaders().getFirst("Content-Type"), body);
		Part text = parts.get("status");
		Part media = parts.containsKey("media[]") ? parts.get("media[]") : parts.get("media");
		String status = text == null ? "" : new String(text.content, StandardCharsets.UTF_8);
		if (status.trim().isEmpty()) {
			error(exchange, 403, 170, "Missing required parameter: status");
			return;
		}
		if (status.codePointCount(0, status.length()) > 140) {
			error(exchange, 403, 186, "Status is over 140 characters");
			return;
		}
		if (media == null || media.content.length == 0) {
			error(exchange, 403, 195, "Missing or invalid url parameter: media");
			return;
		}
		Status s = new Status(nextId.getAndIncrement(), user.screenName, status, new Date(), media.fileName, media.content);
		synchronized (TwitterRestStandIn.class) {
			statuses.add(s);
		}
		TwitterStandIn.send(exchange, 200, "application/json; charset=utf-8",
				statusJson(s, userJson(user, exchange)).getBytes(StandardCharsets.UTF_8));
	}

	private static String userJson(TwitterStandIn.Account user, HttpExchange exchange) {
		String scheme = exchange.getLocalAddress().getPort() == 443 ? "https" : "http";
		return "{\"id\":" + user.id + ",\"id_str\":\"" + user.id + "\",\"screen_name\":" + TwitterStandIn.json(user.screenName)
				+ ",\"name\":" + TwitterStandIn.json(user.name) + ",\"profile_image_url\":\"" + scheme
				+ "://api.twitter.com/profile_images/" + user.id + "/avatar.png\",\"following\":false}";
	}

	private static String statusJson(Status s, String userJson) {
		SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return "{\"created_at\":\"" + format.format(s.createdAt) + "\",\"id\":" + s.id + ",\"id_str\":\"" + s.id
				+ "\",\"text\":" + TwitterStandIn.json(s.text) + (userJson == null ? "" : ",\"user\":" + userJson) + "}";
	}

	private static void error(HttpExchange exchange, int code, int error, String message) throws IOException {
		TwitterStandIn.send(exchange, code, "application/json; charset=utf-8",
				("{\"errors\":[{\"code\":" + error + ",\"message\":" + TwitterStandIn.json(message) + "}]}")
						.getBytes(StandardCharsets.UTF_8));
	}

	private static final class Part {
		String fileName;
		byte[] content;
	}

	/** The parts of a multipart/form-data body by their field name. */
	private static Map<String, Part> multipart(String contentType, byte[] body) {
		Map<String, Part> parts = new LinkedHashMap<>();
		int b = contentType == null ? -1 : contentType.indexOf("boundary=");
		if (b < 0) {
			return parts;
		}
		String boundary = contentType.substring(b + 9).split(";")[0].trim();
		if (boundary.startsWith("\"")) {
			boundary = boundary.substring(1, boundary.length() - 1);
		}
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(body, delimiter, 0);
		while (at >= 0) {
			int start = at + delimiter.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			start += 2; // CRLF after the delimiter
			int next = indexOf(body, delimiter, start);
			if (next < 0) {
				break;
			}
			int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headersEnd > 0 && headersEnd < next) {
				String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
				Part part = new Part();
				String name = null;
				for (String field : headers.split(";")) {
					field = field.trim();
					if (field.startsWith("name=")) {
						name = field.substring(5).split("\r\n")[0].replace("\"", "");
					} else if (field.startsWith("filename=")) {
						part.fileName = field.substring(9).split("\r\n")[0].replace("\"", "");
					}
				}
				int end = next - 2; // CRLF before the delimiter
				part.content = Arrays.copyOfRange(body, headersEnd + 4, Math.max(headersEnd + 4, end));
				if (name != null) {
					parts.put(name, part);
				}
			}
			at = next;
		}
		return parts;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
