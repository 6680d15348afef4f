package jp.co.zallanor.npf.ui.management.mypocket;

import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric quirk: ActivityThread.startActivityNow (the path LocalActivityManager takes for the tab groups' child
 * screens) asks the package manager for the SDK sandbox package, which Robolectric's package manager does not
 * answer. No app intent starts an SDK sandbox activity.
 */
@Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {

    @Implementation
    protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
        return false;
    }
}
