/*
 * Lets the user choose MP3 files from the media store as background music, keeping the choice in a
 * BGMManager store. On start, if storage is mounted, loadMusic fills parallel title and path
 * arrays. deleteFileNotExistBeforeShow then drops stored paths that no longer exist, and
 * updateCheckedItem checks the rows whose paths remain stored. The static musicMapList maps a list
 * position to its path and is changed by row clicks and by the check-all and clear-all buttons. OK
 * replaces every stored path with the map's paths in list order. Storage mount and unmount events
 * blank the list, reload it, or restart the activity.
 */
package jp.co.zallanor.npf.ui.setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.soldarix.lib.app.ActivityListCustomize;
import com.soldarix.lib.util.Log;
import com.soldarix.lib.util.SDCardListener;
import com.soldarix.lib.util.SDCardUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import jp.co.zallanor.photoframe.R;
import jp.co.zallanor.yubee.controller.ThemeController;
import jp.co.zallanor.yubee.setting.bgm.BGMManager;

public class MusicListActivity extends ActivityListCustomize {
	private String TAG = "MusicListActivity";
	private final String MP3 = ".mp3";
	TextView mTextMessage = null;
	/**
	 * Parallel arrays: mTitleList[i] is the display name shown in row i and mPathList[i] is that
	 * file's path.
	 */
	private String[] mTitleList;
	/**
	 * A single blank entry gives the adapter a row when no MP3 files are found.
	 */
	private String[] mDefaultTitleList = { " " };
	private String[] mPathList;
	private ListView listView = null;

	private ArrayList<String> mCheckedListFormDB = new ArrayList<String>();
	/**
	 * Static, so its entries outlive one activity instance; it is cleared when checked items are
	 * rebuilt, on check all or clear all, and after saving.
	 */
	private static HashMap<Integer, String> musicMapList = new HashMap<Integer, String>();
	private Button mOkButton;
	private Button mCancelButton;
	private Button mCheckAllButton;
	private Button mUncheckAllButton;

	/**
	 * Left null when the activity opens without storage; doSDCardMounted uses that to decide
	 * whether to restart.
	 */
	private BGMManager mBGMManager = null;
	private SDCardUtil mSDCardutil = null;
	private ArrayAdapter<String> adapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before the content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		Log.d(TAG, "onCreate");
		ThemeController.applySharedTheme(this);
		setContentView(R.layout.bmg_setting);

		/* set UI */
		setTitle(jp.co.zallanor.yubee.R.string.slideshow_bmg_setting_title);
		TextView textmessage = (TextView) findViewById(R.id.textmessagebmg);
		// The theme color is read here so that CustomAdapter can apply it to every row.
		mColorText = ThemeController.getThemeTextColor(this);
		mTextMessage = textmessage;
		listView = (ListView) findViewById(android.R.id.list);

		/* register sd card listener */
		registrySDCardEvent();
		if (!SDCardUtil.checkSDCardMounted()) {
			showNoSDCardDialog();
			doSDCardUnmounted();
		} else {
			// setup mListView
			mBGMManager = new BGMManager(this);
			setupView();
			/* get title of mp3 file */
			if (!loadMusic()) {
				showEmptyDataLayout(true);
			} else {
				// loadMusic returns true whenever the media store has any audio rows, even if none
				// are MP3, so an empty title array is handled here.
				if (mTitleList == null || mTitleList.length <= 0) {
					showEmptyDataLayout(true);
					adapter = new CustomAdapter(this,
							R.layout.simple_list_item_multiple_choice,
							mDefaultTitleList);
				} else {
					showEmptyDataLayout(false);
					adapter = new CustomAdapter(this,
							R.layout.simple_list_item_multiple_choice, mTitleList);
				}
				/* setup mListView */
				setListAdapter(adapter);
				listView.setItemsCanFocus(false);
				listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
				/* setup macro to update */
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// In multiple-choice mode the row's checked state has already been toggled
						// when this runs, so it reports the new state.
						boolean isChecked = listView.isItemChecked(position);
						if (isChecked) {
							Log.d(TAG, "checked item pos " + position);
							musicMapList.put(position, mPathList[position]);
						} else {
							Log.d(TAG, "unchecked item pos " + position);
							if (musicMapList.containsKey(position)) {
								musicMapList.remove(position);
							}
						}
					}
				});
				// Stored paths missing from the media store are removed first, and then the
				// remaining ones are checked in the list.
				deleteFileNotExistBeforeShow();
				updateCheckedItem();
			}

		}
	}

	private void registrySDCardEvent() {
		// init sd card receiver
		mSDCardutil = new SDCardUtil(this);
		mSDCardutil.registryMediaReceiver(new SDCardListener() {
			@Override
			public void onSDCardUnMounted() {
				Log.d(TAG, "unMounted sdcard");
				Toast.makeText(MusicListActivity.this,
						getString(R.string.msg_no_sdcard), Toast.LENGTH_LONG)
						.show();

				doSDCardUnmounted();
			}

			@Override
			public void onSDCardMounted() {
				Log.d(TAG, "Mounted sdcard");

				doSDCardMounted();
			}
		});
	}

	private void showEmptyDataLayout(boolean isEmpty) {
		if (isEmpty) {
			mTextMessage.setVisibility(View.VISIBLE);
			mTextMessage.setText(jp.co.zallanor.yubee.R.string.empty_mess_bmg);
			listView.setVisibility(View.GONE);
			findViewById(R.id.photo_list_footer).setVisibility(View.GONE);
		} else {
			mTextMessage.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			findViewById(R.id.photo_list_footer).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		// Also writes the title into the custom title bar view, if the layout has one, because the
		// system title bar is hidden.
		TextView text = (TextView) findViewById(R.id.titlebar_text_left);
		if (text != null) {
			text.setText(title);
		}
	}

	@Override
	protected void onDestroy() {
		if (mSDCardutil != null) {
			mSDCardutil.unRegistryMediaReceiver();
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		return super.onCreateDialog(id);
	}

	private void showNoSDCardDialog() {
		Log.d(TAG, "showNoSDCardDialog");
		final AlertDialog builder = new AlertDialog.Builder(this).create();
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setTitle(getString(R.string.title_error));
		builder.setMessage(getString(R.string.msg_no_sdcard));
		builder.setButton(getString(jp.co.zallanor.yubee.R.string.menu_lable_button_cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						builder.dismiss();
					}
				});
		builder.show();
	}

	private void doSDCardUnmounted() {
		showEmptyDataLayout(true);
		// Calls the activity's onPause directly so that its pause handling runs while storage is
		// missing.
		onPause();
	}

	private void doSDCardMounted() {
		// Opened without storage, nothing was built: open again as a mounted open.
		if (mBGMManager == null) {
			finish();
			startActivity(getIntent());
			return;
		}
		onResume();
		showEmptyDataLayout(false);

		if (!loadMusic()) {
			showEmptyDataLayout(true);
		} else {
			// loadMusic replaces mTitleList with a new array, so the list gets an adapter on it.
			adapter = new CustomAdapter(this, R.layout.simple_list_item_multiple_choice, mTitleList);
			setListAdapter(adapter);
			deleteFileNotExistBeforeShow();
			updateCheckedItem();
		}
	}

	private void setupView() {
		mOkButton = (Button) findViewById(R.id.ok_btn);
		mOkButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (SDCardUtil.checkSDCardMounted()) {
					// Saving requires mounted storage and at least one MP3 row; with an empty
					// list, OK does nothing.
					if (mTitleList != null && mTitleList.length > 0) {
						saveAllCheckedList();
						musicMapList.clear();
						finish();
					}
				} else {
					Toast.makeText(MusicListActivity.this,
							getString(R.string.msg_no_sdcard),
							Toast.LENGTH_LONG).show();
				}

			}
		});
		mCancelButton = (Button) findViewById(R.id.cancel_btn);
		mCancelButton.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mCheckAllButton = (Button) findViewById(R.id.check_all_btn);
		mCheckAllButton.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (SDCardUtil.checkSDCardMounted() && mTitleList != null
						&& mTitleList.length > 0) {
					checkAllItemListView();
				}

			}
		});
		mUncheckAllButton = (Button) findViewById(R.id.clear_all_btn);
		mUncheckAllButton.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (SDCardUtil.checkSDCardMounted() && mTitleList != null
						&& mTitleList.length > 0) {
					uncheckAllItemListView();
				}

			}
		});
	}

	private void checkAllItemListView() {
		// Clears the map first so it ends with exactly one entry per row, from 0 to
		// mTitleList.length - 1.
		musicMapList.clear();
		for (int i = 0; i < mTitleList.length; i++) {
			listView.setItemChecked(i, true);
			musicMapList.put(i, mPathList[i]);
		}
		Log.d(TAG, "musicMapList = " + musicMapList.toString());
	}

	private void uncheckAllItemListView() {
		musicMapList.clear();
		for (int i = 0; i < mTitleList.length; i++) {
			listView.setItemChecked(i, false);
		}
	}

	private void saveAllCheckedList() {
		// delete all macro from DB
		deleteBGMDatabase();
		if (musicMapList != null) {
			int size = musicMapList.size();
			if (size != 0) {
				Set<Integer> set = musicMapList.keySet();
				Integer[] positions = new Integer[size];
				set.toArray(positions);
				Integer tmp; // Dummy storage for exchange operation

				// Bubble Sort
				for (int m = 0; m < positions.length - 1; m++) {
					for (int n = m + 1; n < positions.length; n++) {
						if (positions[m] >= positions[n]) {
							tmp = positions[n];
							positions[n] = positions[m];
							positions[m] = tmp;
						}
					}
				}
				for (int i = 0; i < positions.length; i++) {
					addUriPathToBGMDatabase(musicMapList.get(positions[i]));
				}
			}
		}

	}

	private void updateCheckedItem() {
		Log.d(TAG, "musicMapList = " + musicMapList.toString());
		if (musicMapList != null) {
			// Rebuilds the map from the store, dropping any leftover entries from an earlier
			// instance or an earlier load.
			musicMapList.clear();
			Log.d(TAG, "musicMapList = " + musicMapList.toString());
			/* get all music path in DB */
			int j, i;
			mCheckedListFormDB = mBGMManager.getMusicsPath();
			for (i = 0; i < mCheckedListFormDB.size(); i++) {
				String strTmp1 = mCheckedListFormDB.get(i);
				// Linear search for the stored path; when it is not found, j ends equal to
				// mPathList.length.
				for (j = 0; j < mPathList.length; j++) {
					String strTmp2 = mPathList[j];
					if (strTmp1.equals(strTmp2)) {
						break;
					}
				}
				// Stored paths with no matching row are not put in the map and are not checked.
				if (j < mPathList.length) {
					musicMapList.put(j, mCheckedListFormDB.get(i));
				}
			}
			int size = musicMapList.size();
			if (size != 0) {
				Set<Integer> set = musicMapList.keySet();
				Integer[] positions = new Integer[size];
				set.toArray(positions);
				Log.d(TAG, "positions = " + positions.toString());
				for (i = 0; i < positions.length; i++) {
					listView.setItemChecked(positions[i], true);
				}
			}
		}
	}

	private boolean loadMusic() {
		Log.d(TAG, "start load music list from DB");
		// Queries every audio row on external storage, sorted by title key; column 0 is
		// DISPLAY_NAME and DATA holds the file path.
		Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		String[] projection = new String[] {
				android.provider.MediaStore.Audio.Media.DISPLAY_NAME,
				android.provider.MediaStore.Audio.Media.DATA,
				android.provider.MediaStore.Audio.Media.ALBUM_KEY,
				android.provider.MediaStore.Audio.Media.ARTIST,
				android.provider.MediaStore.Audio.Media.ALBUM,
				android.provider.MediaStore.Audio.Media.DURATION,
				android.provider.MediaStore.Audio.Media.SIZE,
				android.provider.MediaStore.Audio.Media.MIME_TYPE
		};
		// Making the query
		Cursor cur = getContentResolver().query(uri, projection, null, null,
				MediaStore.Audio.Media.TITLE_KEY);
		if (cur != null) {
			int count = cur.getCount();
			if (count != 0) {
				String[] tmpTitleList = new String[count];
				String[] tmpPathList = new String[count];

				int pos = 0;
				for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
					String uriPath = cur
							.getString(cur
									.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
					// Only paths ending in ".mp3" are kept, packed from index 0; for example, 5
					// audio rows containing 3 MP3 files fill indices 0 to 2.
					if (uriPath.endsWith(MP3)) {
						tmpTitleList[pos] = cur.getString(0);
						tmpPathList[pos] = cur
								.getString(cur
										.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
						pos++;
					}
				}
				// Copies the first pos entries into arrays of the exact size, so the arrays hold
				// only MP3 entries and never null slots.
				mTitleList = new String[pos];
				mPathList = new String[pos];
				for (int ipos = 0; ipos < pos; ipos++) {
					mTitleList[ipos] = tmpTitleList[ipos];
					mPathList[ipos] = tmpPathList[ipos];
				}
				cur.close();
				Log.d(TAG, "end load music list from DB, size="
						+ mPathList.length);
				return true;
			} else {
				if (cur != null) {
					cur.close();
				}
				Log.d(TAG, "end load music list from DB, count of cursor=0");
			}
		} else {
			Log.e(TAG, "cur is null, get music fail.");
		}
		// False means the cursor was null or had no rows, and mTitleList and mPathList keep their
		// earlier values.
		return false;
	}

	private void deleteBGMDatabase() {
		if (mBGMManager != null) {
			mBGMManager.deleteMusics();
		}
	}

	private void addUriPathToBGMDatabase(String pathUri) {
		Log.d(TAG, "pathUri = " + pathUri);
		boolean result = mBGMManager.insertMusicPath(pathUri);
		Log.d(TAG, "inserted result=" + result);
	}

	public void deleteFileNotExistBeforeShow() {
		// Reloads the media store arrays so the comparison uses the current files.
		if (loadMusic()) {
			Cursor c = mBGMManager.getMusicsPathCursor();

			if (c == null) {
				Log.e(TAG, "cursor is null");
				return;
			} else if (c.moveToFirst()) {
				do {
					// Column 1 of the stored-music cursor is taken as the path; a row whose path
					// is in no current mPathList entry is deleted by its _id.
					String strPath = c.getString(1);
					boolean flag = false;
					for (int i = 0; i < mPathList.length; i++) {
						if (strPath.equals(mPathList[i])) {
							flag = true;
							break;
						}
					}
					if (flag == false) {
						mBGMManager.deleteMusicPath(c.getInt(c
								.getColumnIndex("_id")));
					}

				} while (c.moveToNext());
			}
			c.close();

		}
	}

	public void deleteFileNotExistBeforeSave() {
		if (loadMusic()) {
			Cursor c = mBGMManager.getMusicsPathCursor();

			if (c == null) {
				Log.e(TAG, "cursor is null");
				return;
			} else if (c.moveToFirst()) {
				do {
					String strPath = c.getString(1);
					boolean flag = false;
					// Compares the stored path against every value currently in musicMapList.
					Set<Integer> set = musicMapList.keySet();
					Integer[] positions = new Integer[musicMapList.size()];
					set.toArray(positions);

					int i;
					for (i = 0; i < positions.length; i++) {
						if (strPath.equals(musicMapList.get(positions[i]))) {
							flag = true;
							break;
						}
					}
					if (flag == false) {
						musicMapList.remove(positions[i]);
					}

				} while (c.moveToNext());
			}

			c.close();
		}
	}

	/**
	 * An array adapter that applies the theme text color to each row's text1 view.
	 */
	private class CustomAdapter extends ArrayAdapter<String> {
		public CustomAdapter(Context context, int textViewResourceId,
				String[] objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view1 = super.getView(position, convertView, parent);
			if (view1 != null) {
				TextView text = (TextView) view1
						.findViewById(android.R.id.text1);
				if (text != null) {
					text.setTextColor(mColorText);
				}
			}
			return view1;
		}
	}

	/**
	 * Black is the default until onCreate reads the theme color.
	 */
	private int mColorText = Color.BLACK;

	@Override
	protected void onStop() {
		super.onStop();

	}

}
