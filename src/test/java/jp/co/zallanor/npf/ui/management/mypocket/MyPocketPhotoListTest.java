/*
 * Tests drive the photo list screen in Robolectric against the test server set up by
 * MyPocketTestSupport, checking both what the grid shows and what the server holds. Each test
 * first calls signInWith, which puts files on the server and signs in, so the home and list fields
 * are set before any helper runs. Taps and long presses build each item view through the grid's
 * adapter and fire its listeners directly. Work that ends on background threads is waited for with
 * settle and awaitList before anything is asserted, and confirm drains the main looper after
 * clicking a dialog button.
 */
package jp.co.zallanor.npf.ui.management.mypocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

import jp.co.zallanor.photoframe.R;
import jp.co.zallanor.yubee.data.photo.PhotoInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.mypocket.MyPocketStandIn;
import jp.co.zallanor.photoframe.tools.AppTestRunner;

/** The MyPocket photo list: thumbnails, refresh, detail, delete, sign out and an expired sign-in. */
@RunWith(AppTestRunner.class)
public class MyPocketPhotoListTest extends MyPocketTestSupport {

    /**
     * Set by signInWith; every helper below reads the grid from list, so calling a helper before
     * signInWith throws a NullPointerException.
     */
    private MyPocketHomeActivity home;
    private MyPocketPhotoListActivity list;

    /**
     * The files must be on the server before signing in, because signIn waits until the list shows
     * as many photos as the server holds for the user.
     */
    private void signInWith(String... names) throws Exception {
        // Adding 0x203010 per file gives each file a different solid colour: the first gets
        // 0xff4090b0 and the second 0xff60c0c0.
        int color = 0xff2060a0;
        for (String name : names) {
            server.putFile(user, name, jpeg(color += 0x203010, 640, 480));
        }
        home = signIn().get();
        list = photoList(home);
    }

    /**
     * Builds a fresh view with no view to reuse, so the clicked view passed to the listeners
     * matches the adapter's current item at that position.
     */
    private View gridItem(int position) {
        GridView grid = (GridView) list.findViewById(R.id.photo_list_gridview);
        return grid.getAdapter().getView(position, null, grid);
    }

    private void tap(int position) {
        GridView grid = (GridView) list.findViewById(R.id.photo_list_gridview);
        // The position doubles as the row id in this call.
        grid.performItemClick(gridItem(position), position, position);
    }

    private void longPress(int position) {
        GridView grid = (GridView) list.findViewById(R.id.photo_list_gridview);
        // Calls the long-click listener directly instead of going through touch events; the
        // context-menu call that follows in the tests is expected to act on this position.
        grid.getOnItemLongClickListener().onItemLongClick(grid, gridItem(position), position, position);
    }

    private void confirm() {
        // Takes the most recent dialog, so the caller must have just opened a confirmation; if no
        // dialog was shown, the next line throws a NullPointerException.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the button's click posts to the main thread before the test moves on.
        ShadowLooper.idleMainLooper();
    }

    /**
     * In the adapter's order, so list comparisons also check the display order.
     */
    private List<String> shownNames() {
        List<String> names = new ArrayList<>();
        for (PhotoInfo photo : photos(list)) {
            names.add(photo.getFileName());
        }
        return names;
    }

    /**
     * In the order the server returns them for this account.
     */
    private List<String> heldNames() {
        List<String> names = new ArrayList<>();
        for (MyPocketStandIn.Entry file : server.files(user)) {
            names.add(file.name);
        }
        return names;
    }

    @Test
    public void listShowsThumbnailsAndRefreshShowsNewPhotos() throws Exception {
        signInWith("a.jpg", "b.jpg");
        assertEquals(List.of("a.jpg", "b.jpg"), shownNames());
        for (PhotoInfo photo : photos(list)) {
            // the preview the server scales down for the grid, not the 640 px original
            assertTrue(photo.getThumbnailBitmapSmall().getWidth() <= 250);
        }

        server.putFile(user, "c.jpg", jpeg(0xffcc3030, 640, 480));
        // The file was added only on the server, so the list must fetch it again: awaitList waits
        // for three photos, each with a loaded small thumbnail.
        shadowOf(list).clickMenuItem(87);
        awaitList(home, 3);
        assertEquals(List.of("a.jpg", "b.jpg", "c.jpg"), shownNames());
    }

    @Test
    public void tappingAPhotoOpensItsDetail() throws Exception {
        signInWith("a.jpg", "b.jpg");
        // Taps the second photo, b.jpg; the started intent is only recorded, so the detail screen
        // is built from it by hand below.
        tap(1);
        Intent detailIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(MyPocketPhotoDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
        // The default of -1 makes a missing extra fail instead of passing as 0.
        assertEquals(1, detailIntent.getIntExtra(MyPocketPhotoDetailActivity.KEY_START_INDEX, -1));

        MyPocketPhotoDetailActivity detail = Robolectric.buildActivity(MyPocketPhotoDetailActivity.class, detailIntent)
                .setup().get();
        AdapterView<?> gallery = (AdapterView<?>) detail.findViewById(R.id.gallery);
        // Waits for the selection and for the large image, which loads in the background.
        settle(() -> gallery.getSelectedItemPosition() == 1
                && ((PhotoInfo) gallery.getSelectedItem()).getThumbnailBitmapLarge() != null);
        assertEquals("b.jpg", ((PhotoInfo) gallery.getSelectedItem()).getFileName());
    }

    @Test
    public void multiSelectDeletesTheSelectedPhotos() throws Exception {
        signInWith("a.jpg", "b.jpg", "c.jpg");
        // After this menu item the taps below select positions 0 and 2 (a.jpg and c.jpg), leaving
        // only b.jpg.
        shadowOf(list).clickMenuItem(71);
        tap(0);
        tap(2);
        shadowOf(list).clickMenuItem(73);
        confirm();
        // Waits on the server first, then on the list, because the delete reaches the server
        // before the list reloads.
        settle(() -> heldNames().size() == 1);
        awaitList(home, 1);

        assertEquals(List.of("b.jpg"), heldNames());
        assertEquals(List.of("b.jpg"), shownNames());
        // Two photos were selected and both were deleted, so the success text is followed by 2/2.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(app.getString(R.string.text_delete_successful) + "2/2"));
    }

    @Test
    public void longPressDeleteRemovesThatPhoto() throws Exception {
        signInWith("a.jpg", "b.jpg");
        longPress(0);
        list.onContextItemSelected(new RoboMenuItem(6));
        confirm();
        settle(() -> heldNames().size() == 1);
        awaitList(home, 1);

        assertEquals(List.of("b.jpg"), shownNames());
        // Deleting a single photo shows the success text with no count after it.
        assertEquals(app.getString(R.string.text_delete_successful), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deletingAPhotoGoneFromTheServerFailsWithoutSigningOut() throws Exception {
        signInWith("a.jpg");
        // The id is read before the long press so the file can be removed behind the screen's
        // back.
        String id = server.files(user).get(0).id;
        longPress(0);
        // deleted meanwhile from another device
        server.removeFile(user, id);
        list.onContextItemSelected(new RoboMenuItem(6));
        confirm();
        settle(() -> app.getString(R.string.text_delete_unsuccessful).equals(ShadowToast.getTextOfLatestToast()));

        // the confirm dialog was the last one: no sign-in dialog came
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // A file missing on the server does not end the stored sign-in.
        assertTrue(MyPocketPreferHelper.getInstance(app).getIsLoggedIn());
    }

    @Test
    public void signOutReturnsToTheLoggedOutHome() throws Exception {
        signInWith("a.jpg");
        // The confirmation of this menu item clears the stored sign-in and closes the home screen.
        shadowOf(list).clickMenuItem(86);
        confirm();

        assertFalse(MyPocketPreferHelper.getInstance(app).getIsLoggedIn());
        assertTrue(home.isFinishing());
        Intent next = shadowOf(app).getNextStartedActivity();
        // Builds the started intent into a new home screen to check it shows the logged-out layout
        // with its login button.
        MyPocketHomeActivity loggedOut = Robolectric.buildActivity(MyPocketHomeActivity.class, next).setup().get();
        assertNotNull(loggedOut.findViewById(R.id.mypocket_home_login_btn));
    }

    @Test
    public void expiredSignInShowsTheDialogAndSignsOut() throws Exception {
        signInWith("a.jpg");
        // Expiring the tokens before the refresh makes the next request fail authorisation.
        server.expireTokens();
        shadowOf(list).clickMenuItem(87);
        // The dialog appears only after the failed request returns in the background, hence the
        // wait.
        settle(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.msg_authorization_fails), shadowOf(dialog).getMessage().toString());

        // The positive button signs out, starts a new home screen and finishes the old one.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(MyPocketPreferHelper.getInstance(app).getIsLoggedIn());
        assertEquals(MyPocketHomeActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }
}
