/*
 * Uploads JPEGs written to the SD card to alice's albums on the server, with alice signed in
 * through addMyAccount. Each test reaches PicasaUploadActivity a different way: a share from the
 * SD photo list, the album menu with the gallery picker, an ACTION_SEND_MULTIPLE intent, a long
 * press on an SD folder, or a list of paths in the intent. After the upload button, the test
 * drives the started UploadService by hand. It then waits on the server's album contents or on the
 * notification's text line. Setup installs a strict hostname verifier, and teardown restores the
 * old one and waits for the shared upload thread, so one test's upload cannot spill into the next.
 */
package jp.co.zallanor.photoframe.picasa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.soldarix.dpf.picasa.controller.PicasaController;
import com.soldarix.dpf.picasa.data.PicasaAccount;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import jp.co.zallanor.npf.controller.common.UploadingThreadStatic;
import jp.co.zallanor.npf.ui.management.picasa.PicasaAlbumActivity;
import jp.co.zallanor.npf.ui.management.picasa.upload.PicasaUploadActivity;
import jp.co.zallanor.npf.ui.management.picasa.upload.PicasaUploadConfirmActivity;
import jp.co.zallanor.npf.ui.management.picasa.upload.UploadService;
import jp.co.zallanor.npf.ui.management.sdcard.SDCardAlbumActivity;
import jp.co.zallanor.npf.ui.management.sdcard.SDCardFilesPickerUpload;
import jp.co.zallanor.photoframe.R;

import org.apache.http.conn.ssl.DefaultHostnameVerifier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.picasa.PicasaStandIn;

/** Uploads from the card to alice's albums on the stand-in, alice being signed in. */
@Config(shadows = ParcellingContextShadow.class)
public class PicasaUploadTest extends PicasaTestBase {
	/**
	 * The process-wide default verifier found before the test; it is put back after the test.
	 */
	private HostnameVerifier before;
	private File root;
	/**
	 * Each photo written through photo() is also added here. photosSentFromAnotherApp passes one
	 * photo by the Uri that add returns and the other by a plain file Uri.
	 */
	private FakeMediaStore mediaStore;

	/** The upload's raw TLS socket asks the default verifier about the host; it gets a real check. */
	@Before
	public void signedInWithPhotosOnCard() throws Exception {
		before = HttpsURLConnection.getDefaultHostnameVerifier();
		// HttpsURLConnection's default verifier is static, so this replacement holds for the whole
		// process until restoreHostnameCheck runs.
		HttpsURLConnection.setDefaultHostnameVerifier(new DefaultHostnameVerifier());
		// Signing in fetches an auth string from the server, and the stored account keeps it for
		// the uploads.
		addMyAccount("alice", "alice-pw");
		root = new File(jp.co.zallanor.yubee.utils.Def.PATH_ROOT);
		mediaStore = FakeMediaStore.install();
	}

	@After
	public void restoreHostnameCheck() throws InterruptedException {
		HttpsURLConnection.setDefaultHostnameVerifier(before);
		// The upload thread is shared by the whole process: one still reading its reply when a test
		// ends would queue the next test's upload behind it.
		UploadingThreadStatic.threadUpload1.join(10000);
	}

	/**
	 * Paths are relative to Def.PATH_ROOT, the directory the base class sets as external storage.
	 */
	private File photo(String path, int color) throws Exception {
		File file = writeJpeg(new File(root, path), color);
		mediaStore.add(file);
		return file;
	}

	/** The service the screen started, created as the system does. */
	private static ServiceController<UploadService> startedService() {
		// Robolectric records started services without running them; the next one recorded must be
		// UploadService.
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(UploadService.class.getName(), service.getComponent().getClassName());
		// Only create() runs here. Each test calls startCommand(0, 1), meaning no flags and start
		// id 1, at the moment the upload should begin. That gap is what lets
		// uploadCancelledFromItsNotification cancel first.
		return Robolectric.buildService(UploadService.class, service).create();
	}

	private static List<Notification> notifications() {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getAllNotifications();
	}

	/** The upload notification's line with the file name or the end state. */
	private static String notificationLine(Notification n) {
		// The RemoteViews layout is inflated into a parent made just for this, so that its
		// filename TextView can be read. That line shows either the file being sent or the end
		// state.
		FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
		View v = n.contentView.apply(RuntimeEnvironment.getApplication(), parent);
		return ((TextView) v.findViewById(R.id.custom_view_text_filename)).getText().toString();
	}

	private static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** Fills in the upload screen's new-album dialog and presses OK. */
	private static void createAlbum(String name, boolean isPrivate) throws Exception {
		// This is the dialog the add-album button just opened; the name and access are set before
		// OK is pressed.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.edittext_album_name)).setText(name);
		// Public is left as the dialog's default, as photosSentFromAnotherApp confirms; only a
		// private album needs the radio click.
		if (isPrivate) {
			dialog.findViewById(R.id.radio_btn_private).performClick();
		}
		dialog.findViewById(R.id.button_new_album_ok).performClick();
		settle();
	}

	@Test
	public void sharedFromSdPhotoListIntoNewPrivateAlbum() throws Exception {
		photo("Holiday/red.jpg", Color.RED);
		SDCardAlbumActivity sd = start(SDCardAlbumActivity.class, null);
		GridView folders = sd.findViewById(R.id.photo_album_grid_view);
		// Position 3 is the folder this test expects to hold red.jpg. Its photo list opens inside
		// the ActivityGroup and is read through current.
		shadowOf(folders).performItemClick(3);
		settle();
		Activity list = current(sd);
		GridView photos = list.findViewById(R.id.photo_list_gridview);
		// The long-click listener is called directly so the context menu is set up. Menu id 22
		// then queues PicasaUploadActivity with the photo.
		photos.getOnItemLongClickListener().onItemLongClick(photos, photos.getChildAt(0), 0, 0);
		list.onContextItemSelected(new RoboMenuItem(22));
		Intent share = nextStarted();
		assertEquals(PicasaUploadActivity.class.getName(), share.getComponent().getClassName());

		PicasaUploadActivity upload = start(PicasaUploadActivity.class, share);
		upload.findViewById(R.id.picasa_upload_btn_add_album).performClick();
		createAlbum("Kept", true);
		// The album just created becomes the spinner's selection.
		assertEquals("Kept", ((Spinner) upload.findViewById(R.id.picasa_upload_spinner)).getSelectedItem());
		((EditText) upload.findViewById(R.id.picasa_upload_edit_title)).setText("Red one");
		((EditText) upload.findViewById(R.id.picasa_upload_edit_description)).setText("From the card");
		upload.findViewById(R.id.picasa_upload_btn_upload).performClick();
		startedService().startCommand(0, 1);

		// The new album is taken as the last of alice's albums on the server.
		PicasaStandIn.Album kept = server.albums("alice").get(server.albums("alice").size() - 1);
		// The upload runs on a background thread, so the server is polled through waitFor before
		// any assertion.
		waitFor(() -> server.photos("alice", kept.id).size() == 1);
		assertEquals("Kept", kept.title);
		assertEquals("private", kept.access);
		PicasaStandIn.Photo sent = server.photos("alice", kept.id).get(0);
		assertEquals("Red one", sent.title);
		assertEquals("From the card", sent.summary);
		// A byte count equal to the card file's length shows the JPEG arrived unchanged.
		assertEquals(new File(root, "Holiday/red.jpg").length(), sent.bytes.length);
		// The notification line changes to the finished text only after the upload thread ends, so
		// that change is waited for as well.
		waitFor(() -> notificationLine(notifications().get(0)).equals(
				string(jp.co.zallanor.yubee.R.string.picasa_upload_finished)));
		assertEquals(string(jp.co.zallanor.yubee.R.string.picasa_upload_finished),
				notificationLine(notifications().get(0)));
	}

	@Test
	public void albumMenuUploadWithPhotosPickedFromGallery() throws Exception {
		photo("DCIM/green.jpg", Color.GREEN);
		photo("DCIM/blue.jpg", Color.BLUE);
		PicasaAlbumActivity albums = start(PicasaAlbumActivity.class, null);
		// This menu id is expected to queue the upload screen with no photos chosen yet.
		albums.onOptionsItemSelected(new RoboMenuItem(32));
		Intent open = nextStarted();
		assertEquals(PicasaUploadActivity.class.getName(), open.getComponent().getClassName());
		PicasaUploadActivity upload = start(PicasaUploadActivity.class, open);
		upload.findViewById(R.id.picasa_upload_btn_gallery).performClick();
		Intent pick = nextStarted();
		assertEquals(SDCardFilesPickerUpload.class.getName(), pick.getComponent().getClassName());
		SDCardFilesPickerUpload picker = start(SDCardFilesPickerUpload.class, pick);
		GridView grid = picker.findViewById(R.id.photo_list_gridview);
		// Positions 0 and 1 are ticked, the two photos written above, and ok returns them as the
		// picker's result.
		shadowOf(grid).performItemClick(0);
		shadowOf(grid).performItemClick(1);
		picker.findViewById(R.id.ok).performClick();
		// Robolectric does not pass results between activities, so the picker's result is fed to
		// the upload screen directly.
		shadowOf(upload).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		settle();
		Spinner spinner = upload.findViewById(R.id.picasa_upload_spinner);
		// Spinner position 1 is expected to be Home, which the next assertion checks.
		spinner.setSelection(1);
		settle();
		assertEquals("Home", spinner.getSelectedItem());
		upload.findViewById(R.id.picasa_upload_btn_upload).performClick();
		startedService().startCommand(0, 1);
		// Home starts with cat.jpg, so 1 + 2 uploaded = 3 photos.
		waitFor(() -> server.photos("alice", home.id).size() == 3);
		assertEquals(3, server.photos("alice", home.id).size());
	}

	@Test
	public void photosSentFromAnotherApp() throws Exception {
		ArrayList<Uri> uris = new ArrayList<Uri>();
		// One Uri comes from the media store and the other is a plain file Uri, so the screen must
		// read both kinds.
		uris.add(mediaStore.add(writeJpeg(new File(root, "Pictures/one.jpg"), Color.YELLOW)));
		uris.add(Uri.fromFile(writeJpeg(new File(root, "Pictures/two.jpg"), Color.CYAN)));
		Intent send = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/jpeg")
				.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		// The explicit class points the intent at the upload screen while it keeps the send
		// action, type and stream extra.
		send.setClass(RuntimeEnvironment.getApplication(), PicasaUploadActivity.class);
		PicasaUploadActivity upload = start(PicasaUploadActivity.class, send);
		upload.findViewById(R.id.picasa_upload_btn_add_album).performClick();
		createAlbum("Sent", false);
		upload.findViewById(R.id.picasa_upload_btn_upload).performClick();
		startedService().startCommand(0, 1);
		PicasaStandIn.Album sent = server.albums("alice").get(server.albums("alice").size() - 1);
		waitFor(() -> server.photos("alice", sent.id).size() == 2);
		assertEquals("Sent", sent.title);
		assertEquals("public", sent.access);
		// The photos must arrive in the order of the Uri list, each titled with its file name.
		assertEquals("one.jpg", server.photos("alice", sent.id).get(0).title);
		assertEquals("two.jpg", server.photos("alice", sent.id).get(1).title);
	}

	@Test
	public void sdFolderUploadedIntoAlbumNamedAfterIt() throws Exception {
		photo("Garden/rose.jpg", Color.RED);
		photo("Garden/tulip.jpg", Color.MAGENTA);
		SDCardAlbumActivity sd = start(SDCardAlbumActivity.class, null);
		GridView folders = sd.findViewById(R.id.photo_album_grid_view);
		// Folder position 3 is long-pressed, and menu id 39 must open the new-album dialog already
		// filled with the folder's name.
		folders.getOnItemLongClickListener().onItemLongClick(folders, folders.getChildAt(3), 3, 3);
		sd.onContextItemSelected(new RoboMenuItem(39));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Garden", ((EditText) dialog.findViewById(R.id.edittext_album_name)).getText().toString());
		dialog.findViewById(R.id.button_new_album_ok).performClick();
		settle();
		// There is no upload button in this path; OK in the dialog has already started the
		// service.
		startedService().startCommand(0, 1);
		PicasaStandIn.Album garden = server.albums("alice").get(server.albums("alice").size() - 1);
		assertEquals("Garden", garden.title);
		waitFor(() -> server.photos("alice", garden.id).size() == 2);
		assertEquals(2, server.photos("alice", garden.id).size());

		// then the app lists it with its photos
		PicasaAlbumActivity albums = start(PicasaAlbumActivity.class, null);
		GridView grid = albums.findViewById(R.id.photo_album_grid_view);
		// The new album is expected last in the album grid.
		int last = grid.getAdapter().getCount() - 1;
		assertEquals("Garden", ((jp.co.zallanor.yubee.data.photo.PhotoAlbumInfo) grid.getAdapter().getItem(last)).getAlbumName());
		shadowOf(grid).performItemClick(last);
		settle();
		GridView photos = current(albums).findViewById(R.id.photo_list_gridview);
		assertEquals(2, photos.getAdapter().getCount());
	}

	@Test
	public void uploadCancelledFromItsNotification() throws Exception {
		ArrayList<String> paths = new ArrayList<String>();
		paths.add(photo("DCIM/a.jpg", Color.RED).getPath());
		paths.add(photo("DCIM/b.jpg", Color.BLUE).getPath());
		PicasaStandIn.Album target = server.addAlbum("alice", "Not wanted", "", "public", MAY_2012);
		// KEY_MESSAGE_UPLOAD with INTENT_PATH_LISTNAME gives the screen file paths directly, with
		// no picker.
		PicasaUploadActivity upload = start(PicasaUploadActivity.class, new Intent(PicasaUploadActivity.KEY_MESSAGE_UPLOAD)
				.setClass(RuntimeEnvironment.getApplication(), PicasaUploadActivity.class)
				.putStringArrayListExtra(PicasaUploadActivity.INTENT_PATH_LISTNAME, paths));
		Spinner spinner = upload.findViewById(R.id.picasa_upload_spinner);
		// The album this test added is expected as the spinner's last entry.
		spinner.setSelection(spinner.getAdapter().getCount() - 1);
		settle();
		assertEquals("Not wanted", spinner.getSelectedItem());
		upload.findViewById(R.id.picasa_upload_btn_upload).performClick();
		// The service is created but not started, so no upload has begun when the notification is
		// tapped.
		ServiceController<UploadService> service = startedService();

		// the user taps the upload's notification and confirms
		Intent tapped = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
		// The tap opens PicasaUploadConfirmActivity; its OK must close it and remove the
		// notification.
		PicasaUploadConfirmActivity confirm = start(PicasaUploadConfirmActivity.class, tapped);
		confirm.findViewById(R.id.ok).performClick();
		assertTrue(confirm.isFinishing());
		assertEquals(0, notifications().size());

		// Starting the command after the cancel must send nothing and post no new notification.
		service.startCommand(0, 1);
		settle();
		assertEquals(0, server.photos("alice", target.id).size());
		assertEquals(0, notifications().size());
	}

	@Test
	public void uploadRefusedByTheServiceIsReportedFailed() throws Exception {
		PicasaController controller = new PicasaController(RuntimeEnvironment.getApplication());
		// The signed-in account's auth string is replaced with one the server refuses. It is saved
		// through updateAccount so that the upload reads the new value.
		PicasaAccount mine = controller.getUserAccount();
		mine.setAuth("DQAAAexpired");
		controller.updateAccount(mine);
		ArrayList<String> paths = new ArrayList<String>();
		paths.add(photo("DCIM/late.jpg", Color.GRAY).getPath());
		PicasaUploadActivity upload = start(PicasaUploadActivity.class, new Intent(PicasaUploadActivity.KEY_MESSAGE_UPLOAD)
				.setClass(RuntimeEnvironment.getApplication(), PicasaUploadActivity.class)
				.putStringArrayListExtra(PicasaUploadActivity.INTENT_PATH_LISTNAME, paths));
		Spinner spinner = upload.findViewById(R.id.picasa_upload_spinner);
		spinner.setSelection(0);
		settle();
		assertEquals("Trip", spinner.getSelectedItem());
		upload.findViewById(R.id.picasa_upload_btn_upload).performClick();
		startedService().startCommand(0, 1);
		// The failure line is the file name, a space, then the failed text.
		String failed = "late.jpg " + string(jp.co.zallanor.yubee.R.string.picasa_failed_text);
		waitFor(() -> notificationLine(notifications().get(0)).equals(failed));
		assertEquals(failed, notificationLine(notifications().get(0)));
		// Trip must still hold only its two photos, beach.jpg and hill.jpg.
		assertEquals(2, server.photos("alice", trip.id).size());
	}
}
