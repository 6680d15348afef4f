/*
 * Shows a confirm dialog for an upload notification, or closes at once when the upload is
 * finished. The notification ID and finished flag arrive as intent extras built by
 * UploadNotification. On OK, or when the finished flag is set, the activity cancels that
 * notification through UploadNotification.cancelNotification, which also marks the ID as ended in
 * the shared status maps.
 */
package jp.co.zallanor.yubee.management.upload;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

import com.soldarix.lib.util.Log;

import jp.co.zallanor.yubee.R;

public class UploadConfirmActivity extends Activity implements OnClickListener {

    private int mNotifyID = 0;

    public static final String KEY_NOTIFY_ID = "key_notify_id";
    public static final String KEY_NOTIFY_FINISH = "key_notify_finish";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Log.d("UploadConfirmActivity", "-->onCreate ");
        // A missing extra yields 0, so a later cancel would then target notification ID 0.
        mNotifyID = getIntent().getIntExtra(KEY_NOTIFY_ID, 0);
        com.soldarix.lib.util.Log.d("LOLITA", "PicasaUploadConfirmActivity dialog, received notify id " + mNotifyID);
        final boolean finish = getIntent().getBooleanExtra(KEY_NOTIFY_FINISH, false);
        com.soldarix.lib.util.Log.d("LOLITA", "PicasaUploadConfirmActivity dialog, finish = " + finish);
        if (finish) {
            Log.d("UploadConfirmActivity", "-->onCreate---> setCancel ");
            Log.w("LOLITA", "finish goi`, cancel thoai, bibi");
            UploadNotification.cancelNotification(this, mNotifyID);
            finish();
        } else {
            // requestWindowFeature has to run before setContentView, or the framework throws.
            requestWindowFeature(Window.FEATURE_LEFT_ICON);
            setTitle(getString(R.string.upload_confirm_title));
            setContentView(R.layout.upload_layout_ok_cancel);
            getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, android.R.drawable.ic_dialog_info);
        }
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.upload_ok) {
            Log.d("Upload confirm Activity", "-->Click Ok");
            UploadNotification.cancelNotification(this, mNotifyID);
            finish();

        } else if (v.getId() == R.id.upload_cancel) {
            finish();
        }
    }
}
