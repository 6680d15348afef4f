package jp.co.zallanor.npf.ui.management.mail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.os.Environment;

import com.soldarix.mail.LocalMailServer;
import com.soldarix.mail.controller.MailController;
import com.soldarix.mail.data.MailAccount;
import com.soldarix.mail.utils.Def;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import static org.robolectric.Shadows.shadowOf;

/** Test-side device state and steps shared by the photo mail tests. */
final class PhotoMailDevice {

    private PhotoMailDevice() {
    }

    /**
     * A mounted SD card with room to spare and no photo mail store on it yet. Def fixes the store's
     * folder once per class loader, so it is emptied here for each test.
     */
    static void insertEmptySdCard() throws Exception {
        insertSdCard(4096L * 100000);
    }

    static void insertSdCard(long freeBytes) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 200000, (int) (freeBytes / 4096), (int) (freeBytes / 4096));
        delete(new File(Def.PATH_ROOT_NEC_SDCARD));
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        f.delete();
    }

    /** Lets the program's threads, AsyncTasks and handlers run, delayed ones too, until the condition holds (or 10 s). */
    static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
    }

    static void settle() throws Exception {
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
    }

    static <T extends Activity> T start(Class<T> cls, Intent intent) throws Exception {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        return activity;
    }

    /** Starts the activity the program asked for last. */
    static Activity startNext() throws Exception {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
    }

    static byte[] jpeg(int color) {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return out.toByteArray();
    }

    /** A JPEG whose EXIF says it was taken at the given "yyyy:MM:dd HH:mm:ss". */
    static byte[] jpegTakenAt(int color, String exifDateTime) throws Exception {
        File f = File.createTempFile("taken", ".jpg");
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(jpeg(color));
        }
        ExifInterface exif = new ExifInterface(f.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_DATETIME, exifDateTime);
        exif.saveAttributes();
        byte[] bytes = Files.readAllBytes(f.toPath());
        f.delete();
        return bytes;
    }

    /** The mailbox of the local server as the active account, stored by the program's controller. */
    static MailAccount useAccount(Context context, LocalMailServer server, boolean ssl) {
        MailAccount account = new MailAccount();
        account.setUserName(LocalMailServer.USER);
        account.setPassWord(LocalMailServer.PASSWORD);
        account.setHostIn("127.0.0.1");
        account.setPortIn(ssl ? server.pop3sPort() : server.pop3Port());
        account.setSslIn(ssl);
        account.setHostOut("127.0.0.1");
        account.setPortOut(server.smtpPort());
        MailController controller = new MailController(context);
        controller.addAccount(account);
        controller.updateAccount(account, true);
        return account;
    }
}
