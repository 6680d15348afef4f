/*
 * Confirms or clears an upload progress notification when the user taps it. The notification's
 * intent carries its id and a finish flag. When the flag is set, the notification is cancelled at
 * once with no window shown. Otherwise an OK/Cancel window asks first, and OK cancels it.
 * Cancelling marks the id in the notification class's shared maps, and the upload reads those maps
 * to stop.
 */
package jp.co.zallanor.npf.ui.management.picasa.upload;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import jp.co.zallanor.yubee.R;

/** PicasaUploadConfirmActivity
 */
public class PicasaUploadConfirmActivity extends Activity implements View.OnClickListener
{
	/** Key notify id **/
	public static final String KEY_NOTIFY_ID = "key_notify_id";
	/** Key notify finish **/	
	public static final String KEY_NOTIFY_FINISH = "key_notify_finish";
	
	private int mNotifyID = 0;
	
	/** onCreate
	 * @param savedInstanceState
	 * @return void
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mNotifyID = this.getIntent().getIntExtra(KEY_NOTIFY_ID, 0);
		boolean isFinish = this.getIntent().getBooleanExtra(KEY_NOTIFY_FINISH, false);
		if(isFinish)
		{
			PicasaUploadNotification.cancelNotification(this, mNotifyID);
			this.finish();
		}
		else
		{
			// The window feature must be requested before setContentView, or Android throws at
			// runtime.
			this.requestWindowFeature(Window.FEATURE_LEFT_ICON);
			this.setTitle(getString(R.string.picasa_upload_confirm_title));
			
			this.setContentView(jp.co.zallanor.photoframe.R.layout.layout_ok_cancel);

			this.getWindow().setFeatureDrawableResource(
					Window.FEATURE_LEFT_ICON, android.R.drawable.ic_dialog_info);
		}
	}
	/** onClick
	 * @param v
	 * @return void
	 */
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case jp.co.zallanor.photoframe.R.id.ok:
				PicasaUploadNotification.cancelNotification(this, mNotifyID);
				this.finish();
				break;
			case jp.co.zallanor.photoframe.R.id.cancel:
				this.finish();
				break;
		}
	}
}
