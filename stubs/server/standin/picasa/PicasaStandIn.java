/*
 * A stand-in for Picasa Web Albums (https://picasaweb.google.com, its GData feeds and the image files they point
 * to) and Google ClientLogin (https://www.google.com/accounts/ClientLogin), holding accounts, their albums and
 * photos (with the image bytes) in memory. It listens with TLS on 127.0.0.10:443; stubs/hosts maps both host
 * names there and the JVM trusts the build's key (README, "Picasa stand-in"). Every answer is built from what it
 * holds and what it was sent: ClientLogin gives a token to an account it holds whose password matches, the feeds
 * list the albums and photos an account may see (its own with its token, public ones otherwise), a posted album
 * entry creates an album, a multipart upload (also over the app's raw TLS socket) adds a photo, and the image,
 * thumbnail and avatar URLs in the feeds point back here.
 */
package standin.picasa;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class PicasaStandIn {
	public static final String ADDRESS = "127.0.0.10";
	public static final int PORT = 443;
	/** Where the feeds' image URLs point: this server, under the Picasa host name. */
	private static final String MEDIA_BASE = "https://picasaweb.google.com/media/";
	private static final String FEED_PATH = "/data/feed/api/user/";
	private static final String NAMESPACES = " xmlns='http://www.w3.org/2005/Atom'"
			+ " xmlns:gphoto='http://schemas.google.com/photos/2007'"
			+ " xmlns:media='http://search.yahoo.com/mrss/'"
			+ " xmlns:openSearch='http://a9.com/-/spec/opensearch/1.1/'"
			+ " xmlns:georss='http://www.georss.org/georss'"
			+ " xmlns:gml='http://www.opengis.net/gml'"
			+ " xmlns:exif='http://schemas.google.com/photos/exif/2007'";

	public static class Account {
		public final String user;
		public final String password;
		public final String nickname;
		public final String userId;
		public final Date created;
		public final List<Album> albums = new ArrayList<Album>();

		Account(String user, String password, String nickname, String userId, Date created) {
			this.user = user;
			this.password = password;
			this.nickname = nickname;
			this.userId = userId;
			this.created = created;
		}
	}

	public static class Album {
		public final String id;
		public final String title;
		public final String summary;
		public final String access;
		public final Date published;
		public final List<Photo> photos = new ArrayList<Photo>();

		Album(String id, String title, String summary, String access, Date published) {
			this.id = id;
			this.title = title;
			this.summary = summary;
			this.access = access;
			this.published = published;
		}
	}

	public static class Photo {
		public final String id;
		public final String albumId;
		public final String title;
		public final String summary;
		public final String mime;
		public final byte[] bytes;
		public final int width;
		public final int height;
		public final Date published;
		/** "lat lon" or null. */
		public final String pos;

		Photo(String id, String albumId, String title, String summary, String mime, byte[] bytes, int width,
				int height, Date published, String pos) {
			this.id = id;
			this.albumId = albumId;
			this.title = title;
			this.summary = summary;
			this.mime = mime;
			this.bytes = bytes;
			this.width = width;
			this.height = height;
			this.published = published;
			this.pos = pos;
		}
	}

	private static PicasaStandIn running;

	private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	private final Map<String, Account> tokens = new HashMap<String, Account>();
	private final SecureRandom random = new SecureRandom();
	private long nextId = 5700000000000000001L;
	private HttpsServer server;
	private ExecutorService executor;

	/**
	 * For runs (-Dstandins=standin.picasa.PicasaStandIn): the public sample user the app adds on first run and a
	 * demo account to sign in with, each with a few albums.
	 */
	public static synchronized void start() throws Exception {
		if (running != null) {
			return;
		}
		PicasaStandIn s = new PicasaStandIn();
		Date d = utc("2012-04-01T09:00:00.000Z");
		s.addAccount("yubee.photo.album", "sample-album-pass", "Yubee Photo Album");
		Album a = s.addAlbum("yubee.photo.album", "Seasons", "Four seasons", "public", d);
		s.addPhoto("yubee.photo.album", a.id, "spring.jpg", "Cherry blossoms", drawPhoto(640, 480, 0x4a9d4a),
				later(d, 1), "35.6895 139.6917");
		s.addPhoto("yubee.photo.album", a.id, "summer.jpg", "Beach", drawPhoto(640, 480, 0x2f7fd0), later(d, 2), null);
		s.addPhoto("yubee.photo.album", a.id, "autumn.jpg", "Maple leaves", drawPhoto(480, 640, 0xc8642a), later(d, 3),
				null);
		Album b = s.addAlbum("yubee.photo.album", "Pets", "", "public", later(d, 4));
		s.addPhoto("yubee.photo.album", b.id, "cat.jpg", "", drawPhoto(640, 480, 0x8a6a4a), later(d, 5), null);
		s.addAccount("demo.picasa.user", "demo-password", "Demo User");
		Album c = s.addAlbum("demo.picasa.user", "Family", "At home", "private", later(d, 6));
		s.addPhoto("demo.picasa.user", c.id, "family.jpg", "Sunday", drawPhoto(640, 480, 0xb03a6a), later(d, 7), null);
		s.listen();
		running = s;
		System.out.println("Picasa stand-in on " + ADDRESS + ":" + PORT + ": accounts yubee.photo.album (public sample),"
				+ " demo.picasa.user / demo-password");
	}

	// ------------------------------------------------------------------ data

	public synchronized Account addAccount(String user, String password, String nickname) {
		Account account = new Account(user, password, nickname, String.valueOf(108000000001L + accounts.size()),
				new Date());
		accounts.put(user, account);
		return account;
	}

	public synchronized Album addAlbum(String user, String title, String summary, String access, Date published) {
		Album album = new Album(newId(), title, summary, access, published);
		accounts.get(user).albums.add(album);
		return album;
	}

	/** Adds a photo from its image bytes; the size comes from the image itself. */
	public synchronized Photo addPhoto(String user, String albumId, String title, String summary, byte[] jpeg,
			Date published, String pos) {
		Album album = findAlbum(accounts.get(user), albumId);
		int[] size = imageSize(jpeg);
		Photo photo = new Photo(newId(), album.id, title, summary, "image/jpeg", jpeg, size[0], size[1], published,
				pos);
		album.photos.add(photo);
		return photo;
	}

	public synchronized List<Album> albums(String user) {
		return new ArrayList<Album>(accounts.get(user).albums);
	}

	public synchronized List<Photo> photos(String user, String albumId) {
		return new ArrayList<Photo>(findAlbum(accounts.get(user), albumId).photos);
	}

	/** Photos of the user's albums the given viewer may see, newest first. */
	private List<Photo> visiblePhotos(Account account, boolean owner) {
		List<Photo> list = new ArrayList<Photo>();
		for (Album album : account.albums) {
			if (owner || "public".equals(album.access)) {
				list.addAll(album.photos);
			}
		}
		list.sort(new Comparator<Photo>() {
			public int compare(Photo a, Photo b) {
				return b.published.compareTo(a.published);
			}
		});
		return list;
	}

	private String newId() {
		return String.valueOf(nextId++);
	}

	private static Album findAlbum(Account account, String albumId) {
		if (account != null) {
			for (Album album : account.albums) {
				if (album.id.equals(albumId)) {
					return album;
				}
			}
		}
		return null;
	}

	/** The account named by a feed path segment: its user name or its Gmail address. */
	private Account lookUp(String name) {
		Account account = accounts.get(name);
		if (account == null && name.endsWith("@gmail.com")) {
			account = accounts.get(name.substring(0, name.length() - "@gmail.com".length()));
		}
		return account;
	}

	// ------------------------------------------------------------------ server

	public void listen() throws Exception {
		// Under Robolectric, Conscrypt is the JVM's first security provider; the JDK's TLS classes this server uses
		// set up their EC groups once, from the first provider, which must not be Conscrypt then.
		Provider first = Security.getProviders()[0];
		boolean conscrypt = first.getName().startsWith("Conscrypt");
		if (conscrypt) {
			Security.removeProvider(first.getName());
		}
		try {
			SSLContext warmUp = SSLContext.getInstance("TLS", "SunJSSE");
			warmUp.init(null, null, null);
			warmUp.createSSLEngine();
		} finally {
			if (conscrypt) {
				Security.insertProviderAt(first, 1);
			}
		}
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("standin.keystore"))) {
			keyStore.load(in, "changeit".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, "changeit".toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
		ssl.init(kmf.getKeyManagers(), null, null);
		server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(ADDRESS), PORT), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/accounts/ClientLogin", this::clientLogin);
		server.createContext(FEED_PATH, this::feed);
		server.createContext("/media/", this::media);
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		server.start();
	}

	public void stop() {
		if (server != null) {
			server.stop(0);
			executor.shutdownNow();
			server = null;
		}
	}

	/**
	 * ClientLogin: Email and Passwd in the query (or a form body). A held account with that password gets a new
	 * token; anything else is refused with 404, the code the app's "wrong user name or password" branch catches
	 * as FileNotFoundException on the JDK (the real service's 403 reaches Android's HttpURLConnection as one).
	 */
	private void clientLogin(HttpExchange ex) throws IOException {
		String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
		Map<String, String> q = query(ex.getRequestURI().getRawQuery());
		q.putAll(query(body));
		// Only Email and Passwd are read here; any service or accountType parameter is ignored, so
		// one token works for every feed, unlike the real ClientLogin, which needs a service name
		// and issues a token for that service only.
		String email = q.get("Email");
		String reply;
		synchronized (this) {
			Account account = email == null ? null : lookUp(email);
			if (account == null || !account.password.equals(q.get("Passwd"))) {
				send(ex, 404, "text/plain", "Error=BadAuthentication\n");
				return;
			}
			String token = "DQAAA" + Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
			tokens.put(token, account);
			reply = "SID=" + Long.toHexString(random.nextLong()) + "\nLSID=" + Long.toHexString(random.nextLong())
					+ "\nAuth=" + token + "\n";
		}
		send(ex, 200, "text/plain", reply);
	}

	/** /data/feed/api/user/USER[/albumid/ALBUM[/photoid/PHOTO]] */
	private void feed(HttpExchange ex) throws IOException {
		byte[] body = readAll(ex.getRequestBody());
		String[] parts = ex.getRequestURI().getPath().substring(FEED_PATH.length()).split("/");
		Map<String, String> q = query(ex.getRequestURI().getRawQuery());
		String contentType = ex.getRequestHeaders().getFirst("Content-Type");
		int status;
		String xml;
		synchronized (this) {
			Account account = lookUp(URLDecoder.decode(parts[0], "UTF-8"));
			if (account == null) {
				send(ex, 404, "text/plain", "Unknown user.");
				return;
			}
			String auth = ex.getRequestHeaders().getFirst("Authorization");
			Account signedIn = auth == null ? null : tokens.get(auth.substring(auth.indexOf('=') + 1));
			boolean owner = signedIn == account;
			boolean post = "POST".equals(ex.getRequestMethod()) && body.length > 0;
			if (post && !owner) {
				send(ex, 403, "text/plain", "Token invalid - AuthSub token has wrong scope");
				return;
			}
			if (parts.length == 1) {
				if (post) {
					status = 201;
					xml = createAlbum(account, new String(body, StandardCharsets.UTF_8));
				} else {
					status = 200;
					xml = userFeed(account, owner, q);
				}
			} else {
				Album album = findAlbum(account, parts.length > 2 ? parts[2] : "");
				if (album == null || !(owner || "public".equals(album.access))) {
					send(ex, 404, "text/plain", "No album found.");
					return;
				}
				// Only a multipart/related posting makes a photo in this stub; a POST of bare
				// image bytes (an image Content-Type with a Slug header), which Picasa Web Albums
				// also accepts, gets 400 here.
				if (parts.length == 3 && post) {
					xml = upload(account, album, contentType, body);
					status = xml == null ? 400 : 201;
					if (xml == null) {
						xml = "Not a media multipart posting";
					}
				} else if (parts.length == 3) {
					status = 200;
					xml = albumFeed(account, album, owner, q);
				} else {
					Photo photo = null;
					for (Photo p : album.photos) {
						if (parts.length > 4 && p.id.equals(parts[4])) {
							photo = p;
						}
					}
					if (photo == null) {
						send(ex, 404, "text/plain", "Photo not found.");
						return;
					}
					status = 200;
					xml = photoFeed(account, album, photo);
				}
			}
		}
		send(ex, status, status < 300 ? "application/atom+xml; charset=UTF-8" : "text/plain", xml);
	}

	/** Without a kind: the user's own data; kind=album: the albums; kind=photo: the photos, newest first. */
	private String userFeed(Account account, boolean owner, Map<String, String> q) {
		StringBuilder sb = feedHead(account, account.user);
		if ("album".equals(q.get("kind"))) {
			for (Album album : account.albums) {
				if (owner || "public".equals(album.access)) {
					sb.append(albumEntry(account, album));
				}
			}
		} else if ("photo".equals(q.get("kind"))) {
			List<Photo> photos = visiblePhotos(account, owner);
			appendPage(sb, account, photos, q);
		}
		return sb.append("</feed>\n").toString();
	}

	private String albumFeed(Account account, Album album, boolean owner, Map<String, String> q) {
		StringBuilder sb = feedHead(account, album.title);
		sb.append("<gphoto:id>").append(album.id).append("</gphoto:id>\n");
		sb.append("<gphoto:numphotos>").append(album.photos.size()).append("</gphoto:numphotos>\n");
		appendPage(sb, account, album.photos, q);
		return sb.append("</feed>\n").toString();
	}

	/** The feed of one photo: its description and place. */
	private String photoFeed(Account account, Album album, Photo photo) {
		StringBuilder sb = feedHead(account, photo.title);
		sb.append("<gphoto:id>").append(photo.id).append("</gphoto:id>\n");
		sb.append("<gphoto:albumid>").append(album.id).append("</gphoto:albumid>\n");
		sb.append("<media:group>\n<media:description>").append(esc(photo.summary))
				.append("</media:description>\n</media:group>\n");
		if (photo.pos != null) {
			sb.append("<georss:where>\n<gml:Point>\n<gml:pos>").append(photo.pos)
					.append("</gml:pos>\n</gml:Point>\n</georss:where>\n");
		}
		return sb.append("</feed>\n").toString();
	}

	private void appendPage(StringBuilder sb, Account account, List<Photo> photos, Map<String, String> q) {
		int start = q.containsKey("start-index") ? Integer.parseInt(q.get("start-index")) : 1;
		int max = q.containsKey("max-results") ? Integer.parseInt(q.get("max-results")) : 1000;
		sb.append("<openSearch:totalResults>").append(photos.size()).append("</openSearch:totalResults>\n");
		sb.append("<openSearch:startIndex>").append(start).append("</openSearch:startIndex>\n");
		for (int i = start - 1; i >= 0 && i < photos.size() && i < start - 1 + max; i++) {
			sb.append(photoEntry(account, photos.get(i)));
		}
	}

	/**
	 * The feed head has no Atom id or link elements, which GData feeds from the real service
	 * always carry, so a client that follows rel links finds none here.
	 */
	private StringBuilder feedHead(Account account, String title) {
		StringBuilder sb = new StringBuilder("<?xml version='1.0' encoding='UTF-8'?>\n");
		sb.append("<feed").append(NAMESPACES).append(">\n");
		sb.append("<updated>").append(rfc3339(lastUpdate(account))).append("</updated>\n");
		sb.append("<title>").append(esc(title)).append("</title>\n");
		sb.append("<gphoto:user>").append(account.userId).append("</gphoto:user>\n");
		sb.append("<gphoto:nickname>").append(esc(account.nickname)).append("</gphoto:nickname>\n");
		sb.append("<gphoto:thumbnail>").append(MEDIA_BASE).append(account.user).append("/avatar.jpg")
				.append("</gphoto:thumbnail>\n");
		return sb;
	}

	private String albumEntry(Account account, Album album) {
		StringBuilder sb = new StringBuilder("<entry>\n");
		sb.append("<published>").append(rfc3339(album.published)).append("</published>\n");
		sb.append("<title>").append(esc(album.title)).append("</title>\n");
		sb.append("<summary>").append(esc(album.summary)).append("</summary>\n");
		sb.append("<gphoto:id>").append(album.id).append("</gphoto:id>\n");
		sb.append("<gphoto:access>").append(album.access).append("</gphoto:access>\n");
		sb.append("<gphoto:timestamp>").append(album.published.getTime()).append("</gphoto:timestamp>\n");
		sb.append("<gphoto:numphotos>").append(album.photos.size()).append("</gphoto:numphotos>\n");
		sb.append("<gphoto:numphotosremaining>").append(1000 - album.photos.size())
				.append("</gphoto:numphotosremaining>\n");
		sb.append("<gphoto:user>").append(account.userId).append("</gphoto:user>\n");
		sb.append("<media:group>\n");
		if (!album.photos.isEmpty()) {
			Photo cover = album.photos.get(0);
			sb.append("<media:thumbnail url='").append(mediaUrl(account, cover, "s160-c"))
					.append("' height='160' width='160'/>\n");
		}
		sb.append("</media:group>\n");
		return sb.append("</entry>\n").toString();
	}

	private String photoEntry(Account account, Photo photo) {
		StringBuilder sb = new StringBuilder("<entry>\n");
		sb.append("<published>").append(rfc3339(photo.published)).append("</published>\n");
		sb.append("<title>").append(esc(photo.title)).append("</title>\n");
		sb.append("<summary>").append(esc(photo.summary)).append("</summary>\n");
		sb.append("<content type='").append(photo.mime).append("' src='").append(mediaUrl(account, photo, "d"))
				.append("'/>\n");
		sb.append("<gphoto:id>").append(photo.id).append("</gphoto:id>\n");
		sb.append("<gphoto:albumid>").append(photo.albumId).append("</gphoto:albumid>\n");
		Album album = findAlbum(account, photo.albumId);
		sb.append("<gphoto:access>").append(album == null ? "public" : album.access).append("</gphoto:access>\n");
		sb.append("<gphoto:width>").append(photo.width).append("</gphoto:width>\n");
		sb.append("<gphoto:height>").append(photo.height).append("</gphoto:height>\n");
		sb.append("<gphoto:size>").append(photo.bytes.length).append("</gphoto:size>\n");
		sb.append("<gphoto:timestamp>").append(photo.published.getTime()).append("</gphoto:timestamp>\n");
		sb.append("<exif:tags>\n<exif:time>").append(photo.published.getTime()).append("</exif:time>\n</exif:tags>\n");
		sb.append("<media:group>\n");
		sb.append("<media:content url='").append(mediaUrl(account, photo, "d")).append("' height='")
				.append(photo.height).append("' width='").append(photo.width).append("' type='").append(photo.mime)
				.append("' medium='image'/>\n");
		sb.append("<media:description>").append(esc(photo.summary)).append("</media:description>\n");
		for (int size : new int[] { 72, 144, 288 }) {
			int[] wh = scaled(photo.width, photo.height, size);
			sb.append("<media:thumbnail url='").append(mediaUrl(account, photo, "s" + size)).append("' height='")
					.append(wh[1]).append("' width='").append(wh[0]).append("'/>\n");
		}
		sb.append("<media:title>").append(esc(photo.title)).append("</media:title>\n");
		sb.append("</media:group>\n");
		if (photo.pos != null) {
			sb.append("<georss:where>\n<gml:Point>\n<gml:pos>").append(photo.pos)
					.append("</gml:pos>\n</gml:Point>\n</georss:where>\n");
		}
		return sb.append("</entry>\n").toString();
	}

	/** A posted album entry: its title, summary and access make the new album. */
	private String createAlbum(Account account, String entry) {
		String title = cdataOrText(entry, "title");
		String summary = cdataOrText(entry, "summary");
		String access = text(entry, "gphoto:access");
		Album album = new Album(newId(), title == null ? "" : title, summary == null ? "" : summary,
				"private".equals(access) ? "private" : "public", new Date());
		account.albums.add(album);
		return "<?xml version='1.0' encoding='UTF-8'?>\n<entry" + NAMESPACES + ">\n"
				+ albumEntry(account, album).substring("<entry>\n".length());
	}

	/**
	 * A media multipart posting (multipart/related): an Atom entry with title and summary, then the image. The
	 * new photo's entry is the answer.
	 */
	private String upload(Account account, Album album, String contentType, byte[] body) {
		Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType == null ? "" : contentType);
		if (!m.find()) {
			return null;
		}
		byte[] delimiter = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		List<byte[]> partList = new ArrayList<byte[]>();
		int at = indexOf(body, delimiter, 0);
		while (at >= 0) {
			int start = at + delimiter.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			int next = indexOf(body, delimiter, start);
			if (next < 0) {
				break;
			}
			int end = next;
			if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') {
				end -= 2;
			}
			partList.add(java.util.Arrays.copyOfRange(body, start + 2, Math.max(start + 2, end)));
			at = next;
		}
		if (partList.size() != 2) {
			return null;
		}
		String entry = new String(content(partList.get(0)), StandardCharsets.UTF_8);
		String head = new String(partList.get(1), 0, Math.min(200, partList.get(1).length), StandardCharsets.ISO_8859_1);
		Matcher type = Pattern.compile("(?i)Content-Type:\\s*([^\\r\\n]+)").matcher(head);
		byte[] image = content(partList.get(1));
		int[] size = imageSize(image);
		String title = text(entry, "title");
		String summary = text(entry, "summary");
		Photo photo = new Photo(newId(), album.id, title == null ? "" : title, summary == null ? "" : summary,
				type.find() ? type.group(1).trim() : "image/jpeg", image, size[0], size[1], new Date(), null);
		album.photos.add(photo);
		return "<?xml version='1.0' encoding='UTF-8'?>\n<entry" + NAMESPACES + ">\n"
				+ photoEntry(account, photo).substring("<entry>\n".length());
	}

	/** /media/USER/avatar.jpg and /media/USER/PHOTO/SIZE/NAME (SIZE: d = the original, sN[-c] = N pixels). */
	private void media(HttpExchange ex) throws IOException {
		readAll(ex.getRequestBody());
		String[] parts = ex.getRequestURI().getPath().substring("/media/".length()).split("/");
		byte[] bytes = null;
		synchronized (this) {
			Account account = accounts.get(parts[0]);
			if (account != null && parts.length == 2 && parts[1].equals("avatar.jpg")) {
				// The avatar is a 96 by 96 flat picture whose colour comes from the user name's
				// hash, not an uploaded profile image.
				bytes = drawPhoto(96, 96, 0x404040 | (account.user.hashCode() & 0x7f7f7f));
			} else if (account != null && parts.length == 4) {
				for (Album album : account.albums) {
					for (Photo photo : album.photos) {
						if (photo.id.equals(parts[1])) {
							// Only the digits of the size segment count, so "s160-c" gives a
							// 160-pixel long side with the aspect ratio kept, not the square crop
							// that "-c" asks for from Google's image server; the album entry still
							// labels it 160 by 160.
							bytes = "d".equals(parts[2]) ? photo.bytes
									: thumbnail(photo.bytes, Integer.parseInt(parts[2].replaceAll("[^0-9]", "")));
						}
					}
				}
			}
		}
		if (bytes == null) {
			send(ex, 404, "text/plain", "Not found");
		} else {
			ex.getResponseHeaders().set("Content-Type", "image/jpeg");
			ex.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(bytes);
			}
		}
	}

	private static String mediaUrl(Account account, Photo photo, String size) {
		return MEDIA_BASE + account.user + "/" + photo.id + "/" + size + "/" + urlName(photo.title);
	}

	private static String urlName(String title) {
		String name = title.replaceAll("[^A-Za-z0-9._-]", "_");
		return name.isEmpty() ? "photo.jpg" : name;
	}

	private Date lastUpdate(Account account) {
		Date last = account.created;
		for (Album album : account.albums) {
			if (album.published.after(last)) {
				last = album.published;
			}
			for (Photo photo : album.photos) {
				if (photo.published.after(last)) {
					last = photo.published;
				}
			}
		}
		return last;
	}

	// ------------------------------------------------------------------ helpers

	/** A plain picture: a colour field with a lighter band, JPEG. */
	public static byte[] drawPhoto(int width, int height, int rgb) {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(rgb));
		g.fillRect(0, 0, width, height);
		g.setColor(new Color(rgb).brighter());
		g.fillRect(0, height / 3, width, height / 3);
		g.dispose();
		return jpeg(image);
	}

	private static byte[] thumbnail(byte[] bytes, int size) {
		try {
			BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
			if (image == null) {
				return bytes;
			}
			int[] wh = scaled(image.getWidth(), image.getHeight(), size);
			BufferedImage small = new BufferedImage(wh[0], wh[1], BufferedImage.TYPE_INT_RGB);
			Graphics2D g = small.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g.drawImage(image, 0, 0, wh[0], wh[1], null);
			g.dispose();
			return jpeg(small);
		} catch (IOException e) {
			return bytes;
		}
	}

	private static int[] scaled(int width, int height, int size) {
		int w = Math.max(1, width);
		int h = Math.max(1, height);
		if (w >= h) {
			return new int[] { size, Math.max(1, h * size / w) };
		}
		return new int[] { Math.max(1, w * size / h), size };
	}

	private static int[] imageSize(byte[] bytes) {
		try {
			BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
			if (image != null) {
				return new int[] { image.getWidth(), image.getHeight() };
			}
		} catch (IOException e) {
		}
		return new int[] { 0, 0 };
	}

	private static byte[] jpeg(BufferedImage image) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "jpg", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	/** The content of a MIME part: what follows its headers' blank line. */
	private static byte[] content(byte[] part) {
		int at = indexOf(part, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), 0);
		return at < 0 ? part : java.util.Arrays.copyOfRange(part, at + 4, part.length);
	}

	private static int indexOf(byte[] data, byte[] what, int from) {
		outer: for (int i = Math.max(0, from); i <= data.length - what.length; i++) {
			for (int j = 0; j < what.length; j++) {
				if (data[i + j] != what[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static String text(String xml, String tag) {
		Matcher m = Pattern.compile("<" + tag + "(\\s[^>]*)?>([^<]*)</" + tag + ">").matcher(xml);
		return m.find() ? unesc(m.group(2)) : null;
	}

	private static String cdataOrText(String xml, String tag) {
		Matcher m = Pattern.compile("<" + tag + "(\\s[^>]*)?><!\\[CDATA\\[(.*?)\\]\\]></" + tag + ">", Pattern.DOTALL)
				.matcher(xml);
		return m.find() ? m.group(2) : text(xml, tag);
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> map = new HashMap<String, String>();
		if (raw == null) {
			return map;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				try {
					map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
							URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				} catch (Exception e) {
					map.put(pair.substring(0, eq), pair.substring(eq + 1));
				}
			}
		}
		return map;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try (InputStream is = in) {
			return is.readAllBytes();
		}
	}

	private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		// chunked: the app's raw-socket upload reads a reply (a 201 or a refusal) up to its closing "0" chunk and
		// has no read timeout
		ex.sendResponseHeaders(status, 0);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("'", "&apos;");
	}

	private static String unesc(String s) {
		return s.replace("&lt;", "<").replace("&gt;", ">").replace("&apos;", "'").replace("&quot;", "\"")
				.replace("&amp;", "&");
	}

	static String rfc3339(Date date) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(date);
	}

	public static Date utc(String rfc3339) {
		try {
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
			f.setTimeZone(TimeZone.getTimeZone("UTC"));
			return f.parse(rfc3339);
		} catch (java.text.ParseException e) {
			throw new IllegalArgumentException(rfc3339, e);
		}
	}

	private static Date later(Date date, int hours) {
		return new Date(date.getTime() + hours * 3600000L);
	}
}
