package jp.co.zallanor.npf.ui.management.mypocket;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;

/**
 * The tab groups' own shadow, in place of Robolectric's ShadowActivityGroup: its parent handling is
 * {@link ShadowEmbeddedActivity}'s, and getCurrentActivity() is the framework's (the group's LocalActivityManager).
 */
@Implements(ActivityGroup.class)
public class ShadowEmbeddedActivityGroup extends ShadowEmbeddedActivity {
}
