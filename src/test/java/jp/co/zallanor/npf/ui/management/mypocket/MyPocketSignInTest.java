/*
 * Tests the sign-in paths of the home and login screens: the browser links for registering and for
 * a forgotten password, a good and a bad password, and a later home screen that reuses the stored
 * sign-in, both online and offline. Each test gets a new account and an empty preference store
 * from the @Before method of MyPocketTestSupport. Robolectric only records started activities, so
 * each next screen is built by hand from the recorded intent.
 */
package jp.co.zallanor.npf.ui.management.mypocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import jp.co.zallanor.photoframe.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import jp.co.zallanor.photoframe.tools.AppTestRunner;

/** Signing in to MyPocket from the plugin's home screen. */
@RunWith(AppTestRunner.class)
public class MyPocketSignInTest extends MyPocketTestSupport {

    @Test
    public void loggedOutHomeOpensRegisterAndForgotPasswordInTheBrowser() {
        // The home screen comes up logged out, because the preference singleton is reset before
        // every test.
        MyPocketHomeActivity home = Robolectric.buildActivity(MyPocketHomeActivity.class, pluginIntent()).setup().get();
        home.findViewById(R.id.mypocket_home_register_btn).performClick();
        Intent register = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, register.getAction());
        // Only the start of the link is checked.
        assertTrue(register.getDataString().startsWith("https://cocoa.garrebex.com/"));

        home.findViewById(R.id.mypocket_home_login_btn).performClick();
        Intent loginIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(MyPocketLoginActivity.class.getName(), loginIntent.getComponent().getClassName());
        // Built from the recorded intent so the login screen receives the same extras the home
        // screen sent.
        MyPocketLoginActivity login = Robolectric.buildActivity(MyPocketLoginActivity.class, loginIntent).setup().get();
        login.findViewById(R.id.mypocket_login_forgot_lbl).performClick();
        Intent forgot = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, forgot.getAction());
        assertEquals("https://mypocket.garrebex.com/mypocket/remind/", forgot.getDataString());
    }

    @Test
    public void signInOpensThePhotoList() throws Exception {
        server.putFile(user, "beach.jpg", jpeg(0xff3366cc, 320, 240));
        MyPocketHomeActivity home = signIn().get();

        assertEquals("beach.jpg", photos(photoList(home)).get(0).getFileName());
        MyPocketPreferHelper prefs = MyPocketPreferHelper.getInstance(app);
        assertTrue(prefs.getIsLoggedIn());
        // The stored username is the account id typed into the login form.
        assertEquals(user, prefs.getUsername());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        // The login screen is opened on its own, with no home screen to receive a result.
        Intent loginIntent = new Intent(app, MyPocketLoginActivity.class);
        MyPocketLoginActivity login = submitLogin(loginIntent, user, "not-" + PASSWORD);
        settle(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.msg_login_fails), shadowOf(dialog).getMessage().toString());
        // After a refusal the login screen stays open.
        assertFalse(login.isFinishing());
        assertFalse(MyPocketPreferHelper.getInstance(app).getIsLoggedIn());
    }

    @Test
    public void storedSignInOpensThePhotoListWithoutAskingAgain() throws Exception {
        // This first sign-in stores the account; the list it waits for is empty because the server
        // holds no files yet.
        signIn();
        // Added after the first sign-in, so the new home screen showing this photo proves it
        // fetched the list again without a login form.
        server.putFile(user, "park.jpg", jpeg(0xff33cc66, 320, 240));

        MyPocketHomeActivity again = Robolectric.buildActivity(MyPocketHomeActivity.class, pluginIntent()).setup().get();
        assertNotNull(awaitList(again, 1));
        assertEquals("park.jpg", photos(photoList(again)).get(0).getFileName());
    }

    @Test
    public void storedSignInWithoutNetworkShowsTheErrorAndCloses() throws Exception {
        signIn();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Removing both the Wi-Fi and the mobile network info leaves the device with no
        // connection.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);

        MyPocketHomeActivity offline = Robolectric.buildActivity(MyPocketHomeActivity.class, pluginIntent()).setup().get();
        // No child screen was started, and the error dialog is already showing once setup returns,
        // with no wait.
        assertNull(offline.getLocalActivityManager().getCurrentActivity());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.msg_network_error), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The dialog's positive button closes the home screen.
        assertTrue(offline.isFinishing());
    }
}
