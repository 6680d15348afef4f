/*
 * A single JUnit method walks the app forward from its launcher screen and prints what each screen
 * holds. launch drives the loop. Every activity it builds goes through show, which settles
 * background work and prints the view tree through dump. The last screen reached goes to
 * screenshot. The loop ends after five steps, or as soon as no new activity is queued within about
 * a second.
 */
package jp.co.zallanor.photoframe.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.fail;

/**
 * Not a test (surefire's default includes don't match the name): run through {@link RunActivity}. Starts the
 * activity that the manifest names as launcher, the way the launcher icon does, and follows the program as a user
 * would: lets the clock run, answers a dialog (its positive button, or with -Dconsent=disagree its other one) and
 * starts each activity the program asks for. Prints the views of every screen it shows and, with
 * -Dscreenshot=file.png (NATIVE graphics), saves the last one as a PNG.
 */
@RunWith(AppTestRunner.class)
public class ActivityLauncher {

    @Test
    public void launch() throws Exception {
        // The launch intent comes from the manifest through Robolectric's package manager, so its
        // component names the launcher activity.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        String name = intent.getComponent().getClassName();
        Class<? extends Activity> cls;
        try {
            // Only a missing class gets the readable failure; a class that is not an Activity
            // makes asSubclass throw ClassCastException.
            cls = Class.forName(name).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            fail("The launcher " + name + " is not compiled yet: see the compiler's excludes in pom.xml");
            return;
        }
        Activity activity = show(cls, intent);
        // Each of the at most five steps runs three seconds of looper time, answers a dialog if
        // one is showing, and looks for a queued activity.
        for (int step = 0; step < 5; step++) {
            // Idling with a time advances the scheduler clock by three seconds, so messages posted
            // with a delay up to that point run.
            ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // getLatestAlertDialog can return a dialog from an earlier step, so only a dialog that
            // is still showing is answered.
            if (dialog != null && dialog.isShowing()) {
                boolean agree = !"disagree".equals(System.getProperty("consent"));
                System.out.println("Dialog '" + Shadows.shadowOf(dialog).getTitle() + "': " + Shadows.shadowOf(dialog).getMessage()
                        + "\n  -> " + (agree ? "positive" : "other") + " button");
                // Disagreeing presses BUTTON_NEUTRAL, not BUTTON_NEGATIVE.
                dialog.getButton(agree ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEUTRAL).performClick();
                ShadowLooper.idleMainLooper();
            }
            Intent next = null;
            // Polls up to 50 times with 20 ms sleeps, about one second in all, because an activity
            // may be queued from a background thread.
            for (int wait = 0; next == null && wait < 50; wait++) {
                next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (next == null) {
                    Thread.sleep(20);
                    ShadowLooper.idleMainLooper();
                }
            }
            // When no activity is queued, the program has stayed on this screen and the walk ends.
            if (next == null) {
                break;
            }
            activity = show(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        }
        // A screen that finished itself is reported, but it is still the one drawn.
        if (activity.isFinishing()) {
            System.out.println(activity.getClass().getName() + " finished");
        }
        screenshot(activity.getWindow().getDecorView());
    }

    private static Activity show(Class<? extends Activity> cls, Intent intent) throws InterruptedException {
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        System.out.println("Started " + cls.getName() + " title='" + activity.getTitle() + "'");
        dump(activity.getWindow().getDecorView(), activity.getResources(), "  ");
        return activity;
    }

    /** Lets background work (AsyncTasks, threads) finish and its results reach the main thread. */
    static void settle() throws InterruptedException {
        // 20 rounds of a 50 ms sleep, about one second, each running what the main looper holds.
        // Unlike a timed idleMainLooper call, this does not move the clock.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
    }

    static void screenshot(View root) throws Exception {
        String png = System.getProperty("screenshot");
        // A missing or empty -Dscreenshot property means no file is written.
        if (png == null || png.isEmpty()) {
            return;
        }
        // The root is measured and laid out again at its current size so the bitmap matches it; a
        // 0x0 root would make createBitmap throw.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // A relative path resolves against the working directory, and missing parent folders are
        // created.
        File file = new File(png).getAbsoluteFile();
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot " + root.getWidth() + "x" + root.getHeight() + " -> " + file);
    }

    static void dump(View v, Resources res, String indent) {
        String id = "";
        // A view without an id prints no id; an id not found among the resources prints as its
        // number.
        if (v.getId() != View.NO_ID) {
            try {
                id = " @id/" + res.getResourceEntryName(v.getId());
            } catch (Resources.NotFoundException e) {
                id = " #" + v.getId();
            }
        }
        // Only TextViews and their subclasses print their text; "hidden" covers both INVISIBLE and
        // GONE.
        String text = v instanceof TextView ? " text='" + ((TextView) v).getText() + "'" : "";
        String shown = v.getVisibility() == View.VISIBLE ? "" : " (hidden)";
        System.out.println(indent + v.getClass().getSimpleName() + id + text + " " + v.getWidth() + "x" + v.getHeight() + shown);
        // Children are printed depth first, each level indented two more spaces.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                dump(((ViewGroup) v).getChildAt(i), res, indent + "  ");
            }
        }
    }
}
