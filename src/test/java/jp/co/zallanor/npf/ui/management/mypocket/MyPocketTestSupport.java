package jp.co.zallanor.npf.ui.management.mypocket;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.garrebex.mypocketsdk.Authorization;
import com.soldarix.lib.data.EThumbnailState;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import jp.co.zallanor.photoframe.R;
import jp.co.zallanor.yubee.data.photo.PhotoInfo;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.mypocket.MyPocketStandIn;

/**
 * Shared setup of the MyPocket tests: the storage stand-in on an ephemeral port (SDK pointed at it through
 * mypocket.api.baseUrl), a fresh account per test, and sign-in through the program's own screens.
 */
@Config(shadows = {ShadowSdkSandboxActivityAuthority.class, ShadowEmbeddedActivity.class,
        ShadowEmbeddedActivityGroup.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class MyPocketTestSupport {

    protected static MyPocketStandIn server;
    private static int accounts = 0;

    protected Application app;
    /** The account of this test, password {@link #PASSWORD}. */
    protected String user;
    protected static final String PASSWORD = "pass-1234";

    @BeforeClass
    public static void startStandIn() throws Exception {
        server = new MyPocketStandIn();
        System.setProperty("mypocket.api.baseUrl", "https://127.0.0.1:" + server.bind(0));
    }

    @AfterClass
    public static void stopStandIn() {
        server.stop();
        System.clearProperty("mypocket.api.baseUrl");
    }

    @Before
    public void freshAccount() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the frame has its SD card in
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Robolectric gives each test a new application, but the app's singletons live on in the sandbox
        Field helper = MyPocketPreferHelper.class.getDeclaredField("mInstance");
        helper.setAccessible(true);
        helper.set(null, null);
        Authorization.clearCache();
        user = "user" + (++accounts);
        server.addUser(user, user + "@mycocoa.example", PASSWORD);
    }

    /** The intent the top screen starts for the MyPocket plugin. */
    protected Intent pluginIntent() {
        return MyPocketHomeActivity.buildMyPocketPlugin(app).getIntent();
    }

    /** Signs in from the logged-out home screen as a user does, and waits for the photo list to load. */
    protected ActivityController<MyPocketHomeActivity> signIn() throws Exception {
        ActivityController<MyPocketHomeActivity> home = Robolectric.buildActivity(MyPocketHomeActivity.class,
                pluginIntent()).setup();
        home.get().findViewById(R.id.mypocket_home_login_btn).performClick();
        Intent loginIntent = shadowOf(app).getNextStartedActivity();
        MyPocketLoginActivity login = submitLogin(loginIntent, user, PASSWORD);
        settle(login::isFinishing);
        shadowOf((Activity) home.get()).receiveResult(loginIntent, shadowOf(login).getResultCode(),
                shadowOf(login).getResultIntent());
        awaitList(home.get(), server.files(user).size());
        return home;
    }

    /** Waits until the photo list shows that many photos, each with its thumbnail. */
    protected static MyPocketPhotoListActivity awaitList(Activity home, int count) throws InterruptedException {
        settle(() -> {
            MyPocketPhotoListActivity list = photoList(home);
            if (list == null || photos(list).size() != count) {
                return false;
            }
            for (PhotoInfo photo : photos(list)) {
                if (photo.getThumbnailSmallState() != EThumbnailState.LOAD_OK) {
                    return false;
                }
            }
            return true;
        });
        return photoList(home);
    }

    /** The photos the grid shows, in order. */
    protected static List<PhotoInfo> photos(Activity list) {
        ListAdapter adapter = ((GridView) list.findViewById(R.id.photo_list_gridview)).getAdapter();
        List<PhotoInfo> photos = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            photos.add((PhotoInfo) adapter.getItem(i));
        }
        return photos;
    }

    protected MyPocketLoginActivity submitLogin(Intent loginIntent, String id, String password) {
        MyPocketLoginActivity login = Robolectric.buildActivity(MyPocketLoginActivity.class, loginIntent).setup().get();
        ((EditText) login.findViewById(R.id.mypocket_id_text)).setText(id);
        ((EditText) login.findViewById(R.id.mypocket_password_text)).setText(password);
        login.findViewById(R.id.mypocket_login_button).performClick();
        return login;
    }

    protected static MyPocketPhotoListActivity photoList(Activity home) {
        Activity child = ((MyPocketHomeActivity) home).getLocalActivityManager().getCurrentActivity();
        return child instanceof MyPocketPhotoListActivity ? (MyPocketPhotoListActivity) child : null;
    }

    /** Runs the main looper (its clock too) until the background work the condition waits for is done. */
    protected static void settle(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue("timed out waiting", done.getAsBoolean());
        ShadowLooper.idleMainLooper();
    }

    /** A small solid JPEG as a camera would write it. */
    protected static byte[] jpeg(int color, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
