// A stand-in for the Twitter REST calls the app makes, served by TwitterStandIn: GET /1/account/verify_credentials.json
// (com.soldarix.dpf.twitter.TwitterService), the profile image it names, and POST /1.1/statuses/update.json
// (twitter4j, from npf picasa.TwitterService). It holds in memory the statuses it is sent and
// answers verify_credentials with the user's latest one. Calls need an access token that TwitterSignInStandIn handed
// out (the OAuth signature is not checked).
package standin.twitter;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicLong;

public class TwitterRestStandIn {

	/** A status the stand-in was sent. */
	public static final class Status {
		public final long id;
		public final String screenName;
		public final String text;
		public final Date createdAt;

		Status(long id, String screenName, String text, Date createdAt) {
			this.id = id;
			this.screenName = screenName;
			this.text = text;
			this.createdAt = createdAt;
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
		boolean update = method.equals("POST") && path.equals("/1.1/statuses/update.json");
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
		String status = TwitterStandIn.form(new String(body, StandardCharsets.UTF_8)).getOrDefault("status", "");
		if (status.trim().isEmpty()) {
			error(exchange, 403, 170, "Missing required parameter: status");
			return;
		}
		if (status.codePointCount(0, status.length()) > 140) {
			error(exchange, 403, 186, "Status is over 140 characters");
			return;
		}
		// A status with the same text as an earlier one is stored again here, while Twitter
		// refuses a duplicate status with error 187.
		Status s = new Status(nextId.getAndIncrement(), user.screenName, status, new Date());
		synchronized (TwitterRestStandIn.class) {
			statuses.add(s);
		}
		TwitterStandIn.send(exchange, 200, "application/json; charset=utf-8",
				statusJson(s, userJson(user, exchange)).getBytes(StandardCharsets.UTF_8));
	}

	private static String userJson(TwitterStandIn.Account user, HttpExchange exchange) {
		String scheme = exchange.getLocalAddress().getPort() == 443 ? "https" : "http";
		// The user object holds only these few fields; Twitter's own carries many more, such as
		// follower and status counts.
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
}
