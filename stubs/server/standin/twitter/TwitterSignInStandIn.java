// A stand-in for Twitter's OAuth 1.0a sign-in (api.twitter.com/oauth/request_token, /authorize, /access_token), as
// signpost's DefaultOAuthProvider calls it; served by TwitterStandIn. It holds in memory the request tokens it handed
// out (with their callback and verifier) and the access tokens, and accepts them back; nothing else is checked (no
// consumer key, no signature). Its authorize page signs in TwitterStandIn's account at once and sends the browser
// to the app's callback with the verifier.
package standin.twitter;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TwitterSignInStandIn {

	private static final class RequestToken {
		final String secret;
		final String callback;
		String verifier;

		RequestToken(String secret, String callback) {
			this.secret = secret;
			this.callback = callback;
		}
	}

	private static final SecureRandom RANDOM = new SecureRandom();
	private static final Map<String, RequestToken> requestTokens = new ConcurrentHashMap<>();
	/** access token -> the account it signs in */
	private static final Map<String, TwitterStandIn.Account> accessTokens = new ConcurrentHashMap<>();

	static void clear() {
		requestTokens.clear();
		accessTokens.clear();
	}

	/** The account whose access token the request's OAuth header carries, or null. */
	static TwitterStandIn.Account signedIn(HttpExchange exchange) {
		String token = TwitterStandIn.oauthParams(exchange).get("oauth_token");
		return token == null ? null : accessTokens.get(token);
	}

	static void handle(HttpExchange exchange) throws IOException {
		exchange.getRequestBody().readAllBytes();
		String path = exchange.getRequestURI().getPath();
		if (path.equals("/oauth/request_token")) {
			requestToken(exchange);
		} else if (path.equals("/oauth/authorize")) {
			authorize(exchange);
		} else if (path.equals("/oauth/access_token")) {
			accessToken(exchange);
		} else {
			TwitterStandIn.send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void requestToken(HttpExchange exchange) throws IOException {
		String callback = TwitterStandIn.oauthParams(exchange).get("oauth_callback");
		if (callback == null) {
			form(exchange, 401, "error=missing oauth_callback");
			return;
		}
		String token = token();
		RequestToken request = new RequestToken(token(), callback);
		requestTokens.put(token, request);
		form(exchange, 200, "oauth_token=" + token + "&oauth_token_secret=" + request.secret + "&oauth_callback_confirmed=true");
	}

	private static void authorize(HttpExchange exchange) throws IOException {
		String token = TwitterStandIn.query(exchange).get("oauth_token");
		RequestToken request = token == null ? null : requestTokens.get(token);
		if (request == null) {
			TwitterStandIn.send(exchange, 401, "text/html; charset=utf-8",
					"<html><body>This request token is unknown or used up.</body></html>".getBytes(StandardCharsets.UTF_8));
			return;
		}
		request.verifier = token();
		if (request.callback.equals("oob")) {
			TwitterStandIn.send(exchange, 200, "text/html; charset=utf-8",
					("<html><body>PIN: " + request.verifier + "</body></html>").getBytes(StandardCharsets.UTF_8));
			return;
		}
		String back = request.callback + (request.callback.contains("?") ? "&" : "?") + "oauth_token="
				+ URLEncoder.encode(token, StandardCharsets.UTF_8) + "&oauth_verifier="
				+ URLEncoder.encode(request.verifier, StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Location", back);
		TwitterStandIn.send(exchange, 302, "text/html; charset=utf-8",
				("<html><body>Signed in as @" + TwitterStandIn.account().screenName + ": <a href=\"" + back
						+ "\">back to the app</a></body></html>").getBytes(StandardCharsets.UTF_8));
	}

	private static void accessToken(HttpExchange exchange) throws IOException {
		Map<String, String> oauth = TwitterStandIn.oauthParams(exchange);
		String token = oauth.get("oauth_token");
		RequestToken request = token == null ? null : requestTokens.get(token);
		if (request == null || request.verifier == null || !request.verifier.equals(oauth.get("oauth_verifier"))) {
			form(exchange, 401, "error=Invalid request token or verifier");
			return;
		}
		requestTokens.remove(token);
		TwitterStandIn.Account account = TwitterStandIn.account();
		String access = account.id + "-" + token();
		String secret = token();
		accessTokens.put(access, account);
		form(exchange, 200, "oauth_token=" + access + "&oauth_token_secret=" + secret + "&user_id=" + account.id
				+ "&screen_name=" + URLEncoder.encode(account.screenName, StandardCharsets.UTF_8));
	}

	private static void form(HttpExchange exchange, int code, String body) throws IOException {
		TwitterStandIn.send(exchange, code, "application/x-www-form-urlencoded", body.getBytes(StandardCharsets.UTF_8));
	}

	private static String token() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 24; i++) {
			sb.append("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".charAt(RANDOM.nextInt(62)));
		}
		return sb.toString();
	}
}
