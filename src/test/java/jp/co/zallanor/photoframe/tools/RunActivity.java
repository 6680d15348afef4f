package jp.co.zallanor.photoframe.tools;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * "Start the app" under Robolectric: mvn -q test-compile exec:java [-Dscreenshot=shot.png]
 * (not -Dexec.args: that user property would also replace the arguments of the pom's aapt/java exec runs).
 */
public class RunActivity {
    public static void main(String[] args) {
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
