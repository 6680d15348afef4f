/*
 * Dialog-style activity opened with a notification id and a finish flag. With the flag set, it
 * cancels that notification and closes without showing anything. Otherwise it shows an OK/Cancel
 * layout titled with the upload confirmation string: OK cancels the notification before closing,
 * and Cancel only closes.
 */
package jp.co.zallanor.npf.ui.management.mypocket.upload;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.soldarix.lib.util.Log;

import jp.co.zallanor.yubee.R;

public class MyPocketUploadConfirmActivity extends Activity implements View.OnClickListener {

    private static final String TAG = MyPocketUploadConfirmActivity.class.getSimpleName();
    public static final String KEY_NOTIFY_ID = "key_notify_id";
    public static final String KEY_NOTIFY_FINISH = "key_notify_finish";
    private int mNotifyID = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the extra is absent, the id is 0.
        mNotifyID = getIntent().getIntExtra(KEY_NOTIFY_ID, 0);
        Log.d(TAG, "PicasaUploadConfirmActivity dialog, received notify id " + mNotifyID);
        boolean finish = getIntent().getBooleanExtra(KEY_NOTIFY_FINISH, false);
        Log.d(TAG, "MyPocketUploadConfirmActivity dialog, finish = " + finish);
        if (finish) {
            MyPocketUploadNotification.cancelNotification(this, mNotifyID);
            finish();
        } else {
            // Window features must be requested before setContentView, so this call comes first.
            requestWindowFeature(Window.FEATURE_LEFT_ICON);
            setTitle(this.getString(R.string.picasa_upload_confirm_title));
            setContentView(jp.co.zallanor.photoframe.R.layout.layout_ok_cancel);
            getWindow()
                    .setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
                            android.R.drawable.ic_dialog_info);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // OK dismisses the notification as well; Cancel leaves it shown.
            case jp.co.zallanor.photoframe.R.id.ok:
                MyPocketUploadNotification.cancelNotification(this, mNotifyID);
                finish();
                break;
            case jp.co.zallanor.photoframe.R.id.cancel:
                finish();
                break;
            default:
                break;

        }
    }

}
