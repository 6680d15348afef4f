package jp.co.zallanor.npf.ui.management.mypocket;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Accessor;
import org.robolectric.util.reflector.ForType;

/**
 * Robolectric quirk: its Activity shadow answers getParent() from a field of its own and finish() only marks the
 * activity itself, so a tab group's child screen (started through LocalActivityManager, which attaches it to its
 * group as on a device) would act as a screen of its own. This keeps the parent the framework attached and, as
 * Activity.finish does for an embedded activity, hands finish() to it.
 */
@Implements(Activity.class)
public class ShadowEmbeddedActivity extends ShadowActivity {

    @RealObject
    private Activity realActivity;

    @Implementation
    @Override
    protected Activity getParent() {
        Activity parent = super.getParent();
        return parent != null ? parent : reflector(ParentReflector.class, realActivity).getParent();
    }

    @Implementation
    @Override
    protected void finish() {
        Activity parent = getParent();
        if (parent != null) {
            parent.finishFromChild(realActivity);
        } else {
            super.finish();
        }
    }

    @ForType(Activity.class)
    interface ParentReflector {
        @Accessor("mParent")
        Activity getParent();
    }
}
