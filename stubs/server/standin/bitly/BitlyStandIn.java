// A stand-in for the bit.ly link shortener that jp.co.zallanor.yubee.utils.BitlyAndroidApi calls (stubs/hosts:
// api-ssl.bitly.com and bit.ly on 127.0.0.12): the v3 REST call GET /v3/shorten (JSON) on TLS 127.0.0.12:443, and the
// short links themselves on plain HTTP 127.0.0.12:80, which send the browser on to the long link. It holds in memory
// each long link it was sent with the short link it gave (the same long link gets the same short link again). The
// account parameters (login, apiKey) are not checked.
package standin.bitly;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLContext;

import standin.StandInTls;

public class BitlyStandIn {
	static final String ADDRESS = "127.0.0.12";
	private static final String DIGITS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

	private static final Map<String, String> hashByLongUrl = new HashMap<>();
	private static final Map<String, String> longUrlByHash = new HashMap<>();
	private static long count;
	private static HttpsServer https;
	private static HttpServer http;

	/** Listens on 127.0.0.12:443 (TLS, key from -Dstandin.keystore) and :80. */
	public static synchronized void start() throws Exception {
		stop();
		SSLContext ssl = StandInTls.serverContext();

		https = HttpsServer.create(new InetSocketAddress(ADDRESS, 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		https.createContext("/v3/shorten", BitlyStandIn::shorten);
		https.start();
		http = HttpServer.create(new InetSocketAddress(ADDRESS, 80), 0);
		http.createContext("/", BitlyStandIn::expand);
		http.start();
	}

	public static synchronized void stop() {
		if (https != null) {
			https.stop(0);
			http.stop(0);
			https = null;
			http = null;
		}
		hashByLongUrl.clear();
		longUrlByHash.clear();
		count = 0;
	}

	/** GET /v3/shorten?longUrl=...: {"status_code":200,"data":{"url":"http://bit.ly/HASH",...}}, or a status_code 500 error. */
	private static void shorten(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		String longUrl = query.get("longUrl");
		String json;
		if (longUrl == null || longUrl.isEmpty()) {
			json = "{\"status_code\":500,\"status_txt\":\"MISSING_ARG_URI\",\"data\":[]}";
		} else if (!isWebLink(longUrl)) {
			json = "{\"status_code\":500,\"status_txt\":\"INVALID_URI\",\"data\":[]}";
		} else {
			String hash;
			int fresh = 0;
			synchronized (BitlyStandIn.class) {
				hash = hashByLongUrl.get(longUrl);
				if (hash == null) {
					hash = hash(++count);
					hashByLongUrl.put(longUrl, hash);
					longUrlByHash.put(hash, longUrl);
					fresh = 1;
				}
			}
			json = "{\"status_code\":200,\"status_txt\":\"OK\",\"data\":{\"long_url\":" + json(longUrl)
					+ ",\"url\":\"http://bit.ly/" + hash + "\",\"hash\":\"" + hash + "\",\"global_hash\":\"" + hash
					+ "\",\"new_hash\":" + fresh + "}}";
		}
		send(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
	}

	/** GET http://bit.ly/HASH: 301 to the long link, 404 for a hash it never gave. */
	private static void expand(HttpExchange exchange) throws IOException {
		String longUrl;
		synchronized (BitlyStandIn.class) {
			longUrl = longUrlByHash.get(exchange.getRequestURI().getPath().substring(1));
		}
		if (longUrl == null) {
			send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		exchange.getResponseHeaders().set("Location", longUrl);
		send(exchange, 301, "text/html; charset=utf-8",
				("<html><body><a href=\"" + longUrl.replace("\"", "%22") + "\">moved here</a></body></html>")
						.getBytes(StandardCharsets.UTF_8));
	}

	private static boolean isWebLink(String link) {
		try {
			URI uri = new URI(link);
			return ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) && uri.getHost() != null;
		} catch (Exception e) {
			return false;
		}
	}

	private static String hash(long n) {
		StringBuilder sb = new StringBuilder();
		n += 62L * 62 * 62 * 62 * 62; // six characters, as bit.ly's hashes look
		while (n > 0) {
			sb.insert(0, DIGITS.charAt((int) (n % 62)));
			n /= 62;
		}
		return sb.toString();
	}

	private static String json(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"").replace("/", "\\/") + "\"";
	}

	private static void send(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
		exchange.getRequestBody().readAllBytes();
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(code, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
