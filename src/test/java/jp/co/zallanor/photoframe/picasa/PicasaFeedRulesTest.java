/*
 * Feeds hand-written Atom XML to PicasaParser and checks which entries and fields it keeps. feed
 * wraps the given entries in a feed element that binds the gphoto and media prefixes and gives it
 * a Trip title. The three tests cover an album's photo list, the new-photo check against an
 * account's last date, and an account's own feed.
 */
package jp.co.zallanor.photoframe.picasa;

import static org.junit.Assert.assertEquals;

import com.soldarix.dpf.picasa.data.PicasaAccount;
import com.soldarix.dpf.picasa.data.PicasaAlbumInfo;
import com.soldarix.dpf.picasa.data.PicasaPhotoInfo;
import com.soldarix.dpf.picasa.data.PicasaPhotoList;
import com.soldarix.dpf.picasa.parser.PicasaParser;
import com.soldarix.lib.util.DateTimeUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.xml.sax.InputSource;
import jp.co.zallanor.photoframe.tools.AppTestRunner;


/** How PicasaParser reads the GData feeds the photo lists and the new-photo check rest on. */
@RunWith(AppTestRunner.class)
public class PicasaFeedRulesTest {
	/**
	 * The prefixes used in every entry are bound here once.
	 */
	private static final String NS = " xmlns='http://www.w3.org/2005/Atom' xmlns:gphoto='http://schemas.google.com/photos/2007'"
			+ " xmlns:media='http://search.yahoo.com/mrss/'";

	private static InputStream feed(String entries) {
		return new ByteArrayInputStream(("<feed" + NS + ">\n<title>Trip</title>\n" + entries + "</feed>")
				.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void photoFeedSkipsVideosAndTellsThumbnailsBySize() throws Exception {
		// Every parsed photo points back to the album object passed in.
		PicasaAlbumInfo album = new PicasaAlbumInfo();
		// The second entry carries a videostatus and is dropped, leaving one photo. Of its three
		// thumbnails, the 72-wide one is read as small and the 288-wide one as large, and
		// media:content gives the original URL.
		PicasaPhotoList photos = PicasaParser.parsePhotosInAlbum(feed(
				"<entry>\n<id>https://x/photoid/1</id>\n<gphoto:id>1</gphoto:id>\n<title>a.jpg</title>\n"
				+ "<published>2012-05-01T10:00:00.000Z</published>\n<media:group>\n"
				+ "<media:content url='https://x/d/a.jpg' width='640' height='480'/>\n"
				+ "<media:thumbnail url='https://x/s72/a.jpg' width='72' height='54'/>\n"
				+ "<media:thumbnail url='https://x/s144/a.jpg' width='144' height='108'/>\n"
				+ "<media:thumbnail url='https://x/s288/a.jpg' width='288' height='216'/>\n</media:group>\n</entry>\n"
				+ "<entry>\n<gphoto:id>2</gphoto:id>\n<gphoto:videostatus>final</gphoto:videostatus>\n<title>v.mp4</title>\n"
				+ "<published>2012-05-01T11:00:00.000Z</published>\n</entry>\n"), null, album);
		assertEquals(1, photos.size());
		PicasaPhotoInfo photo = photos.get(0);
		assertEquals("1", photo.getPhotoID());
		assertEquals("https://x/s72/a.jpg", photo.getThumbnailUrlSmall());
		assertEquals("https://x/s288/a.jpg", photo.getThumbnailUrlLarge());
		assertEquals("https://x/d/a.jpg", photo.getThumbnailUrlOriginal());
		// Width comes back as a string, not a number.
		assertEquals("640", photo.getWidth());
		assertEquals(album, photo.getAlbumInfo());
	}

	@Test
	public void newPhotosArePublishedAfterTheAccountsLastDateAndNotVideos() throws Exception {
		PicasaAccount account = new PicasaAccount();
		// Of the four entries only photo 3 counts. The video is dropped although it is also later,
		// the entry published exactly at the last date is not after it, and the last entry is
		// older.
		account.setLastDatePhoto(DateTimeUtil.parseRFC3339Date("2012-05-01T10:00:00.000Z"));
		String entries = "<entry>\n<published>2012-05-02T10:00:00.000Z</published>\n<gphoto:id>3</gphoto:id>\n"
				+ "<gphoto:albumid>9</gphoto:albumid>\n</entry>\n"
				+ "<entry>\n<gphoto:videostatus>final</gphoto:videostatus>\n<published>2012-05-02T09:00:00.000Z</published>\n"
				+ "<gphoto:id>4</gphoto:id>\n</entry>\n"
				+ "<entry>\n<published>2012-05-01T10:00:00.000Z</published>\n<gphoto:id>2</gphoto:id>\n</entry>\n"
				+ "<entry>\n<published>2012-04-30T10:00:00.000Z</published>\n<gphoto:id>1</gphoto:id>\n</entry>\n";
		PicasaPhotoList fresh = PicasaParser.parseLastestPhoto(new InputSource(feed(entries)), account);
		assertEquals(1, fresh.size());
		assertEquals("3", fresh.get(0).getPhotoID());
		// The album id comes from the entry's gphoto:albumid.
		assertEquals("9", fresh.get(0).getAlbumInfo().getAlbumID());
	}

	@Test
	public void accountFeedGivesIdFromUserPathAndUpdateTimeInMillis() throws Exception {
		// The user id is the last segment of the gphoto:user path, 108. An updated time one second
		// past the epoch comes back as the string 1000, the time in milliseconds.
		PicasaAccount account = PicasaParser.parserXML(new ByteArrayInputStream(("<feed" + NS + ">\n"
				+ "<updated>1970-01-01T00:00:01.000Z</updated>\n<gphoto:user>https://x/user/108</gphoto:user>\n"
				+ "<gphoto:nickname>Alice</gphoto:nickname>\n<gphoto:thumbnail>https://x/a.jpg</gphoto:thumbnail>\n</feed>")
				.getBytes(StandardCharsets.UTF_8)), "alice");
		assertEquals("108", account.getUserID());
		assertEquals("Alice", account.getDisplayName());
		assertEquals("https://x/a.jpg", account.getThumbnail());
		assertEquals("1000", account.getUpdateDate());
	}
}
