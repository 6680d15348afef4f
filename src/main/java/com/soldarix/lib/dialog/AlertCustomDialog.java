package com.soldarix.lib.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Handler;

public class AlertCustomDialog {
	private AlertDialog mAlertDlg;
	private OnClickListener mListener;

	private Handler mHandler;
	
	/**
	 * Builds a single reusable alert with one OK button; the Handler binds to the constructing
	 * thread's looper.
	 */
	public AlertCustomDialog(Context context){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        // forwards to the listener set later through setOnClickOkListener
        builder.setPositiveButton(android.R.string.ok, new OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (mListener != null)
					mListener.onClick(dialog, which);
			}
		});

        mAlertDlg = builder.create();
        
        mHandler = new Handler();
	}
	
	public void setOnClickOkListener(OnClickListener okClick){
		mListener = okClick;
	}
	
	public void dismiss(){
		mAlertDlg.dismiss();
	}
	
	
	
	/**
	 * A null message does nothing. Posted through the handler, so showing happens later on that
	 * looper; calling while already showing closes it and shows the new message.
	 */
	public void showErrorDlg(final String title, final String message){
		if (null == message) return;
		
		mHandler.post(new Runnable() {
			public void run() {
				if (mAlertDlg.isShowing()) {
					dismiss();
				}
				mAlertDlg.setMessage(message);					
				if (title != null)
					mAlertDlg.setTitle(title);
				mAlertDlg.show();
			}
		});
	}

	
}
