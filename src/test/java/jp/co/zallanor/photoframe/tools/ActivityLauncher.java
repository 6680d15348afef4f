package jp.co.zallanor.photoframe.tools;

import android.app.Activity;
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.fail;

/**
 * Not a test (surefire's default includes don't match the name): run through {@link RunActivity}. Starts the
 * activity that the manifest names as launcher, the way the launcher icon does, prints the views of the screen it
 * shows and, with -Dscreenshot=file.png (NATIVE graphics), saves that window as a PNG.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityLauncher {

    @Test
    public void launch() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        String name = intent.getComponent().getClassName();
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(name).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            fail("The launcher " + name + " is not compiled yet: see the compiler's excludes in pom.xml");
            return;
        }
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        System.out.println("Started " + name + " title='" + activity.getTitle() + "'");
        dump(activity.getWindow().getDecorView(), activity.getResources(), "  ");
        screenshot(activity.getWindow().getDecorView());
    }

    static void screenshot(View root) throws Exception {
        String png = System.getProperty("screenshot");
        if (png == null || png.isEmpty()) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(png).getAbsoluteFile();
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot " + root.getWidth() + "x" + root.getHeight() + " -> " + file);
    }

    static void dump(View v, Resources res, String indent) {
        String id = "";
        if (v.getId() != View.NO_ID) {
            try {
                id = " @id/" + res.getResourceEntryName(v.getId());
            } catch (Resources.NotFoundException e) {
                id = " #" + v.getId();
            }
        }
        String text = v instanceof TextView ? " text='" + ((TextView) v).getText() + "'" : "";
        String shown = v.getVisibility() == View.VISIBLE ? "" : " (hidden)";
        System.out.println(indent + v.getClass().getSimpleName() + id + text + " " + v.getWidth() + "x" + v.getHeight() + shown);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                dump(((ViewGroup) v).getChildAt(i), res, indent + "  ");
            }
        }
    }
}
