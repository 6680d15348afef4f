/*
 * Lets the user browse folders, starting at external storage or at "/" if that path is empty, and
 * pick one, returning its absolute path. Each navigation goes through browseTo and then
 * refreshList, which cancels any earlier scan, empties the grid and starts a DirectoryScanner for
 * currentDirectory. currentHandler routes each MESSAGE_SHOW_DIRECTORY_CONTENTS message, carrying a
 * DirectoryContents, to showDirectoryContents, which fills the grid. Tapping a folder enters it,
 * and the back entry goes to the parent or cancels at the storage root. The buttons save, cancel
 * or create a subfolder in the shown folder.
 */
package jp.co.zallanor.yubee.filebrowser;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.soldarix.lib.app.ActivityCustomize;
import com.soldarix.lib.util.FileUtils;
import com.soldarix.lib.util.Log;
import com.soldarix.lib.util.SDCardUtil;
import com.soldarix.lib.views.ToastMini;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.zallanor.yubee.R;
import jp.co.zallanor.yubee.controller.ControllerUtil;
import jp.co.zallanor.yubee.controller.ThemeController;
import jp.co.zallanor.yubee.data.common.EFileType;
import jp.co.zallanor.yubee.utils.YubeeUtils;

public class SDCardFileManager extends ActivityCustomize implements AdapterView.OnItemClickListener,
		View.OnClickListener {

	/**
	 * Intent extra key under which Save returns the shown folder's absolute path.
	 */
	public static final String KEY_CURRENT_DIRECTORY = "current_directory";

	public static final String UP_TO_LEVEL = "...";

	public static final int MESSAGE_SHOW_DIRECTORY_CONTENTS = 1;

	public static final String TAG = "SDCardFileManager";

	/**
	 * Built in onCreate with no Looper argument, so it delivers on the main thread, and it is
	 * handed to every scanner.
	 */
	private Handler currentHandler;

	/**
	 * Changes only through browseTo, after it has checked that the target is a directory.
	 */
	private File currentDirectory;

	/**
	 * Scan in progress; set to null once its results are shown or the activity is destroyed.
	 */
	private DirectoryScanner mDirectoryScanner;

	private ToastMini mToastMini;

	protected String mErrorMessage;

	/**
	 * Combined list given to the adapter; refreshList clears it so that entries from different
	 * folders never mix.
	 */
	ArrayList<IconifiedText> directoryEntries = new ArrayList<IconifiedText>();

	private Button mOk;

	private Button mCancel;

	private Button mCreateFolder;

	private String mSdCardPath;

	private TextView mFolderMgs;

	ArrayList<IconifiedText> mListUp = new ArrayList<IconifiedText>();

	ArrayList<IconifiedText> mListDir = new ArrayList<IconifiedText>();

	ArrayList<IconifiedText> mListFile = new ArrayList<IconifiedText>();

	ArrayList<IconifiedText> mListSdCard = new ArrayList<IconifiedText>();

	private GridView mGridView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		getWindow().setGravity(Gravity.FILL);

		setContentView(R.layout.sdcard_folder_selector);

		Drawable bg = ThemeController.getThemeBackground(getApplicationContext());
		getWindow().setBackgroundDrawable(bg);

		currentHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				SDCardFileManager.this.handleMessage(msg);
			}
		};

		mToastMini = new ToastMini(this);

		mOk = (Button)findViewById(R.id.save_btn);
		mCancel = (Button)findViewById(R.id.cancel_btn);
		mCreateFolder = (Button)findViewById(R.id.create_new_folder_btn);
		mFolderMgs = (TextView)findViewById(R.id.folder_mess_txt);
		mFolderMgs.setVisibility(View.GONE);

		mOk.setOnClickListener(this);
		mCancel.setOnClickListener(this);
		mCreateFolder.setOnClickListener(this);

		mGridView = (GridView)findViewById(R.id.sdcard_folder_gridview);
		mGridView.setOnItemClickListener(this);

		// No adapter is set yet, so at this point only the column count is applied.
		updateLayout(getResources().getConfiguration().orientation);

		getSdCardPath();
		File browseto = new File("/");
		if (!TextUtils.isEmpty(mSdCardPath)) {
			browseto = new File(mSdCardPath);
		}
		// browseTo ignores a path that is not a directory, in which case nothing loads.
		browseTo(browseto);

	}

	@Override
	protected void onDestroy() {
		if (mDirectoryScanner != null) {
			// Flags the scan to stop and drops any result already queued, so it never reaches the
			// views after destroy.
			mDirectoryScanner.cancel = true;
			mDirectoryScanner = null;
		}
		currentHandler.removeMessages(MESSAGE_SHOW_DIRECTORY_CONTENTS);
		super.onDestroy();
	}

	@Override
	protected void showToastMsg(String message) {
		// A null message is ignored, and the previous toast is cancelled so toasts do not stack.
		if (message != null) {
			mToastMini.cancel();
			mToastMini.show(message, Toast.LENGTH_SHORT);
		}
	}

	private void setupGridviewColumns(int orientation) {
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Log.d(TAG, "current orientation is landscape");
			// Six columns in landscape; four for portrait and any other orientation value.
			mGridView.setNumColumns(6);
		} else {
			Log.d(TAG, "current orientation is portrait");
			mGridView.setNumColumns(4);
		}
	}


	private void updateLayout(int orientation) {

		setupGridviewColumns(orientation);

		IconifiedTextListAdapter adapter = (IconifiedTextListAdapter)mGridView.getAdapter();
		if (adapter != null) {
			adapter.setNumberRows(YubeeUtils.getNumberRowInPhotoListScreen(this));
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		Log.d(TAG, "onConfigurationChanged , display orientation = " + newConfig.orientation);

		IconifiedTextListAdapter adapter = (IconifiedTextListAdapter)mGridView.getAdapter();
		if (adapter != null) {
			// The adapter sees the new configuration before updateLayout resets the columns and
			// row count.
			adapter.onConfigurationChanged(newConfig);
		}

		updateLayout(newConfig.orientation);
	}


	private void browseTo(final File browseto) {
		// Files and missing paths are silently ignored, leaving the current listing as it is.
		if (browseto.isDirectory()) {
			currentDirectory = browseto;
			refreshList();
		}
	}

	private void refreshList() {

		// Cancelling the old scan and removing its queued message before clearing stops a stale
		// result from overwriting the new folder.
		if (mDirectoryScanner != null) {
			mDirectoryScanner.cancel = true;
		}
		currentHandler.removeMessages(MESSAGE_SHOW_DIRECTORY_CONTENTS);

		directoryEntries.clear();

		mListDir.clear();
		mListFile.clear();
		mListSdCard.clear();

		// The grid stays empty until the new scan's results arrive.
		mGridView.setAdapter(null);


		mDirectoryScanner = new DirectoryScanner(currentDirectory, this, currentHandler, mSdCardPath);
		mDirectoryScanner.start();

	}

	private void getSdCardPath() {
		mSdCardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
	}


	protected void handleMessage(Message msg) {
		// Unknown message codes are ignored.
		switch (msg.what) {
		case MESSAGE_SHOW_DIRECTORY_CONTENTS:
			Log.d(TAG, "MESSAGE_SHOW_DIRECTORY_CONTENTS");
			showDirectoryContents((DirectoryContents)msg.obj);
			break;

		default:
			break;
		}

	}

	private void showDirectoryContents(DirectoryContents obj) {

		Log.d(TAG, "showDirectoryContents");

		// If the card was unmounted during the scan, the results are dropped, the grid stays empty
		// and Save is disabled.
		if (!SDCardUtil.checkSDCardMounted()) {
			Log.e(TAG, "SDCad is un-mounted");
			mFolderMgs.setText(R.string.msg_no_sdcard);
			mFolderMgs.setVisibility(View.VISIBLE);
			mOk.setEnabled(false);
		} else {
			mDirectoryScanner = null;

			mListUp = obj.listUp;
			mListSdCard = obj.listSdCard;
			mListDir = obj.listDir;
			mListFile = obj.listFile;

			final IconifiedTextListAdapter adapter;

			directoryEntries.ensureCapacity(mListSdCard.size() + mListDir.size() + mListFile.size());

			// This append order sets grid positions: the up entry first, then storage, folders and
			// files.
			addAllElements(directoryEntries, mListUp);
			addAllElements(directoryEntries, mListSdCard);
			addAllElements(directoryEntries, mListDir);
			addAllElements(directoryEntries, mListFile);

			Log.d(TAG, "directoryEntries.size():" + directoryEntries.size());

			adapter = new IconifiedTextListAdapter(this, directoryEntries);

			// With no entries the grid keeps its null adapter and the empty-folder message is
			// shown instead.
			if (adapter.getCount() != 0) {
				mFolderMgs.setVisibility(View.GONE);
				mGridView.setAdapter(adapter);

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						adapter.notifyDataSetChanged();
					}
				});
			} else {
				//show message no data
				mFolderMgs.setText(R.string.msg_folder_empty);
				mFolderMgs.setVisibility(View.VISIBLE);
			}
			// The title follows currentDirectory, which was already set when the scan began.
			setTitle(ControllerUtil.convertFilePath(currentDirectory.getAbsolutePath()));
		}
	}

	/**
	 * Appends in order without clearing addTo; an empty source adds nothing.
	 */
	private void addAllElements(List<IconifiedText> addTo, List<IconifiedText> addFrom) {

		int size = addFrom.size();
		for (int i = 0; i < size; i++) {
			addTo.add(addFrom.get(i));
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		if (view != null) {

			IconifiedTextListAdapter adapter = (IconifiedTextListAdapter)mGridView.getAdapter();

			if (adapter != null) {

				IconifiedText text = (IconifiedText)adapter.getItem(position);

				// With the card gone, a tap only shows a toast, except that the back entry also
				// closes the picker without setting a result, which leaves the default
				// RESULT_CANCELED.
				if (!SDCardUtil.checkSDCardMounted()) {
					showToastMsg(getString(R.string.msg_no_sdcard));
					if (text.getFileType() == EFileType.BACK) {
						finish();
					}
					return;
				}

				String file = text.getText();
				String curdir = currentDirectory.getAbsolutePath();

				Log.d(TAG, "currentDirectory.getPath():" + currentDirectory.getPath());
				//check back -> click
				if (text.getFileType() == EFileType.BACK) {

					// Case-insensitive match with the storage root: back here cancels. Below the
					// root, for example from /sdcard/DCIM, it moves to /sdcard.
					if (currentDirectory.getPath().equalsIgnoreCase(mSdCardPath)) {

						if (text.getFileType() == EFileType.BACK) {
							setResult(Activity.RESULT_CANCELED);
							finish();
						}

					} else {

						File clickedFile = currentDirectory.getParentFile();
						if (clickedFile != null) {
							// A missing parent, or none at all at "/", closes the picker with a
							// toast; a parent that exists but is not a directory does nothing.
							if (!clickedFile.exists()) {
								Toast.makeText(this, R.string.msg_not_exit_parent_folder, Toast.LENGTH_LONG).show();
								finish();
							} else if (clickedFile.isDirectory()) {
								browseTo(clickedFile);
							}
						} else {
							Toast.makeText(this, R.string.msg_not_exit_parent_folder, Toast.LENGTH_LONG).show();
							finish();
						}
					}

				} else {

					// The child path joins the current path and the entry text with "/"; browseTo
					// then enters it only if it is a directory, so tapping a file does nothing.
					File clickedFile = new File(curdir + "/" + file);

					if (clickedFile != null) {
						if (clickedFile.isDirectory()) {
							;
						}
						browseTo(clickedFile);
					}
				}
			}
		}
	}

	/**
	 * Asks for a name and creates one subfolder in currentDirectory, then rescans so the new
	 * folder appears.
	 */
	private void createNewFolder() {

		final LayoutInflater inflater = LayoutInflater.from(this);
		final View view = inflater.inflate(R.layout.input_text_dialog, null);
		final EditText editText = (EditText)view.findViewById(R.id.input_text);

		new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.input_folder_name)).setView(view)
				.setNegativeButton(getResources().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(final DialogInterface dialog, final int which) {
					}
				}).setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						String folderName = editText.getEditableText().toString();
						// The name is validated before it is trimmed, so the check sees any
						// surrounding spaces.
						if (FileUtils.isFileName(folderName)) {
							folderName = folderName.trim();
							final String path = currentDirectory.getAbsolutePath();
							boolean ret = false;
							try {
								// mkdir creates a single level and returns false if the folder
								// exists; any exception is also treated as failure.
								ret = new File(path + "/" + folderName).mkdir();

							} catch (Exception e) {
							}

							if (ret) {
								Toast.makeText(SDCardFileManager.this, getString(R.string.msg_create_foldername_success),
										Toast.LENGTH_LONG).show();
								final File browseto = currentDirectory;
								browseTo(browseto);
							} else {
								Toast.makeText(SDCardFileManager.this, getString(R.string.msg_create_foldername_fail),
										Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(SDCardFileManager.this, getString(R.string.msg_err_foldername), Toast.LENGTH_LONG).show();
						}
					}
				}).show();
	}

	@Override
	public void onClick(View v) {
		// Save returns the path with result code 101, but if the card is unmounted it closes
		// without a result; Cancel also closes without a result.
		if (v.getId() == R.id.save_btn) {

			if (!SDCardUtil.checkSDCardMounted()) {
				showToastMsg(getString(R.string.msg_no_sdcard));
				finish();
			} else {
				Intent data = new Intent();
				data.putExtra(KEY_CURRENT_DIRECTORY, currentDirectory.getAbsolutePath());
				setResult(101, data);
				finish();
			}
		} else if (v.getId() == R.id.cancel_btn) {
			finish();
		} else if (v.getId() == R.id.create_new_folder_btn) {
			createNewFolder();
		}
	}
}
