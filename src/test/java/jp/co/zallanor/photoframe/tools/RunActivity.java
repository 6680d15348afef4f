package jp.co.zallanor.photoframe.tools;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * "Start the app" under Robolectric: mvn -q test-compile exec:exec [-Dscreenshot=shot.png] [-Dstandins=a.B,c.D]
 * (not -Dexec.args: that user property would also replace the arguments of the pom's aapt/java exec runs).
 * Each class named in -Dstandins is a stand-in server of stubs/ whose static start() is called first.
 */
public class RunActivity {
    public static void main(String[] args) throws Exception {
        for (String standin : System.getProperty("standins", "").split(",")) {
            if (!standin.trim().isEmpty()) {
                Class.forName(standin.trim()).getMethod("start").invoke(null);
                System.out.println("Started stand-in " + standin.trim());
            }
        }
        if (!System.getProperty("screenshot", "").isEmpty()) {
            System.setProperty("robolectric.graphicsMode", "NATIVE");
        }
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = new JUnitCore().run(ActivityLauncher.class);
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTestHeader() + ": " + f.getTrace());
        }
        System.out.println("RunActivity: " + (result.wasSuccessful() ? "OK" : "FAILED") + " in " + result.getRunTime() + " ms");
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
