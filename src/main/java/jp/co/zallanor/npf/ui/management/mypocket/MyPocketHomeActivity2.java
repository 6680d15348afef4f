/*
 * Home screen variant that, after login or with a stored session, loads the photo selector into
 * the tab group instead of the photo list.
 */
package jp.co.zallanor.npf.ui.management.mypocket;

import android.content.Intent;

public class MyPocketHomeActivity2 extends MyPocketHomeActivity {
    @Override
    protected void startSecondScreen() {
        Intent i = new Intent(this, MyPocketPhotoSelector.class);
        try {
            updateContentView(i);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
