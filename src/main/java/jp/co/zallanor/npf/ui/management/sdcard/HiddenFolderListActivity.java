/*
 * Shows a list of folder paths read from the excluded-hidden-folders database. The user can add a
 * path picked in the SD card file browser, and can remove a path by tapping the icon on its row.
 * The adapter holds the list in memory, and both the add and the remove path set mIsChanged.
 * onBackPressed reads that flag: if nothing changed it closes with RESULT_CANCELED, otherwise it
 * saves the list through updateHiddenTable. The cancel button finishes without setting a result,
 * while the dismiss button goes through onBackPressed and therefore saves.
 */
package jp.co.zallanor.npf.ui.management.sdcard;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldarix.lib.util.Log;

import java.io.File;
import java.util.ArrayList;

import jp.co.zallanor.yubee.R;
import jp.co.zallanor.yubee.controller.ThemeController;
import jp.co.zallanor.yubee.database.ExcludedHiddenFoldersDB;
import jp.co.zallanor.yubee.filebrowser.SDCardFileManager;
import jp.co.zallanor.yubee.utils.Def;

public class HiddenFolderListActivity extends ListActivity {

	private static final String TAG = "HiddenFolderListActivity";

	private HiddenFolderAdapter mAdapter = null;
	private Button mBtnAdd = null;
	private Button mBtnDismiss = null;
	private Button mBtnCancel = null;
	/**
	 * Set after any add or remove attempt, even one that leaves the list unchanged; only
	 * onBackPressed reads it.
	 */
	private boolean mIsChanged = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getResources().getString(R.string.hidden_folders_title));

		setContentView(jp.co.zallanor.photoframe.R.layout.hidden_folder_list);

		setupView();
		setupBtn();
	}

	/**
	 * set up view
	 */
	private void setupView() {
		
		Drawable drawable = ThemeController.getThemeBackground(this);
		getWindow().setBackgroundDrawable(drawable);
		
		// If opening or reading the database throws, setListAdapter is never reached and mAdapter
		// stays null, which every later handler checks.
		ExcludedHiddenFoldersDB db = null;

		/** open db */
		ArrayList<String> list = new ArrayList<String>();
		try {
			db = new ExcludedHiddenFoldersDB(getApplicationContext());
			db.open();

			/** get all data from DB */
			list = db.getAllHiddenFolder();
			// getAllHiddenFolder may return null; the adapter accepts a null list and then shows
			// zero rows.
			if (list != null) {
				Log.d(TAG, "get all path to test: " + list.toString());
			}

			/** setup adapter */
			mAdapter = new HiddenFolderAdapter(this, list, mItemViewClickListener);
			/** set adapter */
			this.setListAdapter(mAdapter);

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		finally {
			// Closing in finally releases the database on both paths; the adapter keeps its own
			// reference to the list afterwards.
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * set up button
	 * 
	 */
	private void setupBtn() {
		mBtnAdd = (Button) findViewById(jp.co.zallanor.photoframe.R.id.btn_add);
		mBtnAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HiddenFolderListActivity.this, SDCardFileManager.class);
				// Request code 1001 is the only one onActivityResult acts on.
				HiddenFolderListActivity.this.startActivityForResult(intent, 1001);
			}
		});

		/** cancel button */
		mBtnCancel = (Button) findViewById(jp.co.zallanor.photoframe.R.id.btn_cancel);
		mBtnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// finish() without setResult leaves the default canceled result, and in-memory
				// edits are dropped unsaved.
				HiddenFolderListActivity.this.finish();
			}
		});

		mBtnDismiss = (Button) findViewById(R.id.btn_dismiss);
		mBtnDismiss.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
               // Routing through onBackPressed makes dismiss save changes exactly as the back key
               // does.
               onBackPressed();
            }
        });

	}

	// ***********************************************************************************************
	// OVERRIDE METHODS
	// ***********************************************************************************************
	/*
	 * (non Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		/** clear all data in adapter */
		if (mAdapter != null) {
			mAdapter.clearAll();
			mAdapter = null;
		}
	}

	/*
	 * (non Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case 1001:

			// Only the presence of data and of the adapter is checked; the chosen folder arrives
			// in the "current_directory" extra.
			if (data != null && mAdapter != null) {
				String path = data.getStringExtra("current_directory");
				Log.d(TAG, "-->toDirectory" + path);

				/** add this path */
				mAdapter.addPath(path);
				// Marked changed even when addPath skips a duplicate, so leaving will rewrite the
				// same list.
				mIsChanged = true;
			}

			break;

		default:
			break;
		}
	}

	/*
	 * (non Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		if (mAdapter != null) {
			// Unchanged list: no database write happens.
			if (!mIsChanged) {
				setResult(RESULT_CANCELED);
				super.onBackPressed();
			} else {
				// actually save
				boolean blOK = true;
				ArrayList<String> pathList = null;
				ExcludedHiddenFoldersDB db = null;
				try {
					// This is the adapter's own list object, not a copy, so later changes to
					// pathList also change the adapter.
					pathList = mAdapter.getPathList();
					db = new ExcludedHiddenFoldersDB(getApplicationContext());
					db.open();
					// The whole current list is passed in a single call.
					db.updateHiddenTable(pathList);
				} catch (Exception ex) {
					ex.printStackTrace();
					blOK = false;
				}

				finally {
					if (db != null) {
						db.close();
					}

					/**
					 * If pathList contain/or all photos label or others label --> not allow to change db In this case
					 * blOK still is TRUE Need isOK flag for result Code
					 */
					if ((!blOK) || mAdapter.containAllOrOthers()) {
						setResult(RESULT_CANCELED);
					} else {
						setResult(RESULT_OK);
					}

					/** clear all data in adapter */
					if (pathList != null) {
						// Because pathList is the adapter's list, clearing it empties the adapter,
						// and notifyDataSetChanged refreshes the view before the activity closes.
						pathList.clear();
						mAdapter.notifyDataSetChanged();
					}
					super.onBackPressed();
				}
			}
		}
	}

	/**
	 * item view click listener
	 */
	private OnItemViewClickListener mItemViewClickListener = new OnItemViewClickListener() {

		// Shared by every row; the text it receives is the path shown on that row.
		@Override
		public void onItemViewClick(String text) {

			/** remove this path */
			if (mAdapter != null) {
				mAdapter.removePath(text);
				mIsChanged = true;
			}
		}
	};

	/**
	 * item view click listener
	 */
	public interface OnItemViewClickListener {
		/**
		 * on item view click
		 */
		public void onItemViewClick(String text);
	}

	/********************************************************************************************************************/
	/**
	 * class item view
	 */
	private class ItemView extends RelativeLayout {
		private TextView mText = null;
		private ImageView mIcon = null;

		/** click listener */
		private OnItemViewClickListener mItemViewListener = null;

		/**
		 * constructor
		 * 
		 * @param context
		 * @param listener
		 */
		public ItemView(Context context, OnItemViewClickListener listener) {
			super(context);

			// Kept so the icon's click handler can report this row's text.
			mItemViewListener = listener;

			/** inflate layout */
			String service = Context.LAYOUT_INFLATER_SERVICE;
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(service);
			inflater.inflate(jp.co.zallanor.photoframe.R.layout.hidden_folder_item, this, true);

			/** find control */
			mText = (TextView) findViewById(jp.co.zallanor.photoframe.R.id.text);

			mIcon = (ImageView) findViewById(R.id.icon);
			mIcon.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// setText binds the path, so the displayed text equals the path that
					// removePath searches for.
					mItemViewListener.onItemViewClick(mText.getText().toString());
				}
			});
		}

		/**
		 * set text of text view
		 */
		public void setText(String text) {
			mText.setText(text);
		}
	}

	/***************************************************************************************************************************/
	/**
	 * class adapter
	 */
	public class HiddenFolderAdapter extends BaseAdapter {

		/** context */
		private Context mContext = null;
		private ArrayList<String> mHiddenFolderList = null;

		/** click listener */
		private OnItemViewClickListener mItemViewListener = null;

		/**
		 * constructor
		 * 
		 * @param context
		 */
		public HiddenFolderAdapter(Context context, ArrayList<String> list, OnItemViewClickListener listener) {
			mContext = context;
			mHiddenFolderList = list;
			mItemViewListener = listener;
		}

		/*
		 * (non Javadoc)
		 * @see android.widget.Adapter#getCount()
		 */
		@Override
		public int getCount() {
			// A null list means zero rows.
			return mHiddenFolderList == null ? 0 : mHiddenFolderList.size();
		}

		/*
		 * (non Javadoc)
		 * @see android.widget.Adapter#getItem(int)
		 */
		@Override
		public Object getItem(int position) {
			return mHiddenFolderList == null ? null : mHiddenFolderList.get(position);
		}

		/*
		 * (non Javadoc)
		 * @see android.widget.Adapter#getItemId(int)
		 */
		@Override
		public long getItemId(int position) {
			// Every row gets id 0, so row ids carry no meaning here.
			return 0;
		}

		/*
		 * (non Javadoc)
		 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemView resultView = null;
			try {
				if (mHiddenFolderList != null) {
					String path = mHiddenFolderList.get(position);
					// Recycled views can be cast to ItemView because getView never returns any
					// other view type.
					if (convertView == null) { // new view
						resultView = new ItemView(mContext, mItemViewListener);
					} else { // reuse view
						resultView = (ItemView) convertView;
					}

					/** bind data */
					resultView.setText(path);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			// Returns null when the list is null or binding threw.
			return resultView;
		}

		/**
		 * clear all data in adapter
		 */
		public void clearAll() {
			if (mHiddenFolderList != null) {
				mHiddenFolderList.clear();
				// Setting the field to null after clearing makes later addPath or removePath calls
				// do nothing.
				mHiddenFolderList = null;
			}
		}

		/**
		 * add new path
		 */
		public void addPath(String path) {
			try {
				/** check if exist */
				if (mHiddenFolderList != null) {
					// Duplicates are ignored and trigger no refresh.
					if (!mHiddenFolderList.contains(path)) {
						/** add */
						mHiddenFolderList.add(path);

						/** refresh */
						notifyDataSetChanged();
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		/**
		 * remove path from list
		 */
		public void removePath(String path) {
			try {
				if (mHiddenFolderList != null) {
					// For a path not in the list, indexOf gives -1 and remove throws an
					// IndexOutOfBoundsException; the catch below swallows it and the list is
					// unchanged.
					int index = mHiddenFolderList.indexOf(path);

					/** remove path at index */
					mHiddenFolderList.remove(index);

					/** refresh */
					notifyDataSetChanged();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		/**
		 * get path list in adapter
		 */
		public ArrayList<String> getPathList() {
			// Returns the live list, so callers share it with the adapter.
			return mHiddenFolderList;
		}

		/**
		 * Return true if list contain All photos label or Others label too
		 * 
		 * @return
		 */
		public boolean containAllOrOthers() {
			boolean blResult = false;

			if (mHiddenFolderList != null) {
				// Each entry is built as PATH_ROOT + File.separator + a localized label, so a
				// match depends on the current language.
				if (mHiddenFolderList.contains(Def.PATH_ROOT + File.separator
						+ mContext.getString(jp.co.zallanor.photoframe.R.string.label_allphotos))
						|| mHiddenFolderList.contains(Def.PATH_ROOT + File.separator
								+ mContext.getString(jp.co.zallanor.photoframe.R.string.label_others))) {
					blResult = true;
				}
			}
			return blResult;
		}
	}
}
