package jp.co.zallanor.photoframe;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import jp.co.zallanor.photoframe.tools.AppTestRunner;

/** The resource pipeline: the checked-in R ids name the resources that aapt packed into the apk. */
@RunWith(AppTestRunner.class)
public class ResourcesTest {

    @Test
    public void appNameResolvesThroughCheckedInR() {
        assertEquals("PhotoFrame", RuntimeEnvironment.getApplication().getString(R.string.app_name));
    }
}
