/*
 * Base class for a background task that saves one photo into a chosen directory while a progress
 * dialog is shown. Subclasses implement onPreExecute, which must build the dialog through
 * createProgressDialog, and doInBackground, which does the save. doInBackground can report text
 * through setProgressMessage and can watch running to stop early. The dialog's cancel button or
 * the BACK key cancels the task and onCancelled clears running; on normal completion,
 * onPostExecute closes the dialog and shows the result in a toast.
 */
package jp.co.zallanor.yubee.management;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.widget.Toast;

import com.soldarix.lib.util.Log;

import jp.co.zallanor.yubee.R;
import jp.co.zallanor.yubee.data.photo.PhotoInfo;

public abstract class SaveToSDCardTask extends AsyncTask<String, Integer, Boolean>
{

	/**
	 * debug
	 */
	private final static String TAG = "SaveToSDCardTask";

	/**
	 * set to false when the task is cancelled
	 */
	public volatile boolean running = true;

	/**
	 * Current directory in file path which want to save object
	 */
	public String currentDirectory;

	/**
	 * Photo which want to save
	 */
	protected PhotoInfo photoInfo;

	/**
	 * Context
	 */
	public Activity mAct;

	/**
	 * ProgressDialog which show message
	 */
	public ProgressDialog prDialog;

	/**
	 * Create the task
	 * 
	 * @param act
	 * @param photoInfo
	 * @param currentDirectoy
	 */
	public SaveToSDCardTask(Activity act, PhotoInfo photoInfo, String currentDirectoy)
	{
		//set
		mAct = act;
		this.currentDirectory = currentDirectoy;
		this.photoInfo = photoInfo;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * android.os.AsyncTask#onPostExecute(java.lang.Object) Close progress dialog
	 */
	protected void onPostExecute(Boolean result)
	{
		// prDialog is dismissed without a null check, so createProgressDialog must have run before
		// the task finishes.
		Log.i(TAG, "onPostExecute");
		Log.i(TAG, "onPostExecute return value: " + result);
		//open result to user know 

		prDialog.dismiss();
		if(result)
			Toast.makeText(mAct, R.string.text_save_successful, Toast.LENGTH_LONG).show();
		else
			Toast.makeText(mAct, R.string.text_save_unsuccessful, Toast.LENGTH_LONG).show();
	}

	/**
	 * Create progress dialog
	 * 
	 * @param isCancelable
	 */
	public void createProgressDialog(String title, String message, boolean isCancelable)
	{
		prDialog = null;
		prDialog = new ProgressDialog(mAct);
		// A null title leaves the dialog untitled. The cancel button and the BACK handling are
		// installed only when isCancelable is true.
		if(title != null)
			prDialog.setTitle(title);
		prDialog.setMessage(message);
		prDialog.setIndeterminate(true);
		prDialog.setCancelable(isCancelable);
		// how to set the progress dialog cancelable
		if(isCancelable)
		{
			prDialog.setButton(mAct.getString(android.R.string.cancel), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					//process cancel
					Log.i(TAG, "onclick cancel!");
					processCancel();
					prDialog.dismiss();
				}
			});
			
			// handle key BACK hardware
			prDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					//only handle key BACK
					if(keyCode == KeyEvent.KEYCODE_BACK)
					{
						Log.i(TAG, "on click  back hardkey");
						processCancel();
						dialog.dismiss();
						return true;
					}
					// Other keys return false, so the dialog keeps its default handling of them.
					return false;
				}
			});
		}
		prDialog.show();
	}

	/**
	 * Called when the task is cancelled. running = false -> cancel
	 * thread doInBackground
	 */
	@Override
	protected void onCancelled()
	{
		Log.i(TAG, "onCancelled");
		// Clearing the flag lets doInBackground stop at its next check of running, because
		// cancel(true) only interrupts the worker thread.
		running = false;
	}

	/*
	 * save the photo
	 */
	protected abstract Boolean doInBackground(String... params);

	/**
	 * process cancel or dismiss progress dialog
	 */
	private void processCancel()
	{
		// Only a RUNNING task is cancelled and shown the cancel toast. For a task that has already
		// finished, the caller just dismisses the dialog.
		if(this.getStatus() == AsyncTask.Status.RUNNING)
		{
			Log.i(TAG, "processCancel");
			running = false;
			cancel(true);
			Toast.makeText(mAct, mAct.getString(R.string.text_save_sdcard_cancel), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * set the progress message, show this message to user know progress status
	 * of current activity
	 * @param message show to UI user
	 */
	public void setProgressMessage(final String message)
	{
		// Posts to the UI thread so that doInBackground can call it. The null check skips the
		// update when no dialog has been created yet.
		mAct.runOnUiThread(new Runnable()
		{
			public void run()
			{
				if(prDialog != null)
				{
					prDialog.setMessage(message);
				}
			}
		});
	}
	
	/*
	 * handle input: create ProgressDialog
	 */
	protected abstract void onPreExecute();
}
