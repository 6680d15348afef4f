/*
 * Shows the excluded folder paths stored in ExcludedHiddenFoldersDB, lets the user add a folder
 * picked in SDCardFileManager and remove one with each row's icon, and saves the edited list when
 * leaving. The adapter owns the path list. ItemView rows report their shown path through
 * OnItemViewClickListener, and the activity then removes that path from the adapter. mIsChanged
 * records any add or remove. onBackPressed uses it to decide whether to rewrite the whole table
 * and which result to return.
 */
package jp.co.zallanor.npf.ui.management.sdcard;

import android.app.Activity;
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

import java.util.ArrayList;

import jp.co.zallanor.yubee.R;
import jp.co.zallanor.yubee.controller.ThemeController;
import jp.co.zallanor.yubee.database.ExcludedHiddenFoldersDB;
import jp.co.zallanor.yubee.filebrowser.SDCardFileManager;

public class ExcludedFolderListActivity extends ListActivity {
	private static final String TAG = "ExcludedFolderListActivity";
	
	private ExcludedFolderAdapter 	mAdapter = null;	
	
	private Button mBtnAdd = null;
	private Button mBtnDismiss = null;
	private Button mBtnCancel = null;
	
	/**
	 * Set by every add or remove; when false, onBackPressed skips the database entirely.
	 */
	private boolean mIsChanged = false;
	
	// Listener to remove a path from the list
	private OnItemViewClickListener mItemViewClickListener = new OnItemViewClickListener() {
		
		@Override
		public void onItemViewClick(String path) {
			// mAdapter is null after onDestroy or when setupView failed, so a click then changes
			// nothing.
			if (mAdapter != null) {
				mAdapter.removePath(path);
				mIsChanged = true;
			}
		}
		
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setup title
		setTitle(getResources().getString(R.string.excluded_folders_title));
		
		// setup layout
		setContentView(jp.co.zallanor.photoframe.R.layout.excluded_folder_list);
		setupView();
		setupBtn();
	}

	/**
	 * The database is opened only to read and is closed in finally. If anything throws before the
	 * adapter is built, mAdapter stays null and no list is shown. If getAllExcludedFolder returns
	 * null, the adapter holds a null list, so it shows no rows and ignores added paths.
	 */
	private void setupView() {
		// setup theme background
		Drawable background = ThemeController.getThemeBackground(this);
		getWindow().setBackgroundDrawable(background);
		
		ExcludedHiddenFoldersDB excludeFolderDB = null;
		ArrayList<String> pathList = new ArrayList<String>();
		
		try {
			excludeFolderDB = new ExcludedHiddenFoldersDB(getApplicationContext());
			
			excludeFolderDB.open();
			
			// get all path data in DB
			pathList = excludeFolderDB.getAllExcludedFolder();
			if (pathList != null) {
				Log.d(TAG, "get all path to test: " + pathList.toString());
			}
			
			mAdapter = new ExcludedFolderAdapter(this,pathList, mItemViewClickListener);
			
			setListAdapter(mAdapter);
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		finally {
			if (excludeFolderDB != null) {
				excludeFolderDB.close();
			}
		}
		
	}

	/**
	 * Cancel finishes without calling setResult and without saving. Dismiss goes through
	 * onBackPressed, which saves when something changed.
	 */
	private void setupBtn() {
		// list button
		mBtnAdd = (Button) findViewById(jp.co.zallanor.photoframe.R.id.btn_add);
		mBtnAdd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// start activity 
				Intent intent = new Intent(ExcludedFolderListActivity.this, SDCardFileManager.class);
				// The request code 1001 must match the case handled in onActivityResult.
				startActivityForResult(intent, 1001);
			}
		});
		
		mBtnCancel = (Button) findViewById(jp.co.zallanor.photoframe.R.id.btn_cancel);
		mBtnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mBtnDismiss = (Button) findViewById(R.id.btn_dismiss);
		mBtnDismiss.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// clearAll empties the same list object that getPathList hands out, so nothing can be
		// saved after this point.
		if (mAdapter != null) {
			mAdapter.clearAll();
			mAdapter = null;
		}
	}
	/*------------------------------------
	 * Activity result
	 -------------------------------------*/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
		case 1001:
			// resultCode is not checked: any returned intent adds its "current_directory" extra.
			if (data != null) {
				if (mAdapter != null) {
					String path = data.getStringExtra("current_directory");
					Log.d(TAG, "-->toDirectory"+path);
					
					// add to list
					mAdapter.addPath(path);
					// This is set even when addPath skipped a duplicate, so going back then
					// rewrites an unchanged list.
					mIsChanged  = true;
				}
			}
			break;
		}
	}
	
	/**
	 * Rows call this with the text they display, which is the path itself.
	 */
	public interface OnItemViewClickListener {
		public void onItemViewClick(String path);
	}
	
	/*-------------------------------------------------------
	 * Adapter
	 --------------------------------------------------------*/
	public class ExcludedFolderAdapter extends BaseAdapter {
		
		private Context mContext 							= null;
		private ArrayList<String> mExcludedFolderList    	= null;
		private OnItemViewClickListener mItemViewListener 	= null;
		
		public ExcludedFolderAdapter(Context context, ArrayList<String> excludedFolderList, OnItemViewClickListener listener) {
			mContext = context;
			mExcludedFolderList = excludedFolderList;
			mItemViewListener = listener;
		}

		@Override
		public int getCount() {
			// A list dropped by clearAll counts as empty.
			return mExcludedFolderList == null ? 0 : mExcludedFolderList.size();
		}

		@Override
		public Object getItem(int index) {
			return mExcludedFolderList == null ? null : mExcludedFolderList.get(index);
		}

		@Override
		public long getItemId(int index) {
			// Every row reports id 0, so ids cannot tell rows apart.
			return 0;
		}

		/**
		 * A recycled convertView is reused as an ItemView and only its text is replaced. Null is
		 * returned when the list is gone or binding throws.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemView itemView = null;
			
			try {
				if (mExcludedFolderList != null) {
					String path = mExcludedFolderList.get(position);
					if (convertView == null) {
						itemView = new ItemView(mContext, mItemViewListener);
					}else{
						itemView = (ItemView)convertView;
					}
					
					itemView.setText(path);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			
			return itemView;
		}

		/**
		 * After this call, getCount returns 0 and addPath and removePath do nothing.
		 */
		public void clearAll() {
			if (mExcludedFolderList != null) {
				mExcludedFolderList.clear();
				mExcludedFolderList = null;
			}
		}
		
		/**
		 * Duplicates are skipped with contains; adding "/sdcard/a" twice leaves one entry and
		 * refreshes the list once.
		 */
		public void addPath(String path) {
			try {
				if (mExcludedFolderList != null) {
					if (!mExcludedFolderList.contains(path)) {
						mExcludedFolderList.add(path);
						
						notifyDataSetChanged();
					}
				}
				
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		
		/**
		 * indexOf gives -1 for a path not in the list. remove(-1) then throws
		 * IndexOutOfBoundsException, which is caught and printed, and the list stays unchanged.
		 */
		public void removePath(String path) {
			try {
				if (mExcludedFolderList != null) {
					int index = mExcludedFolderList.indexOf(path);
					mExcludedFolderList.remove(index);
					
					notifyDataSetChanged();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			
		}
		
		/**
		 * This returns the adapter's live list, not a copy; onBackPressed clears it after saving.
		 */
		public ArrayList<String> getPathList() {
			return mExcludedFolderList;
		}
	}
	
	/*---------------------------------------------
	 * Item class
	 ----------------------------------------------*/
	private class ItemView extends RelativeLayout {
		
		private TextView mText = null;
		private ImageView mIcon = null;
		private OnItemViewClickListener mItemViewListener = null;
		
		/**
		 * The layout is inflated with attachToRoot true, so this RelativeLayout becomes the parent
		 * of the row's text and icon.
		 */
		public ItemView(Context context, OnItemViewClickListener listener) {
			super(context);
			mItemViewListener = listener;
			
			String infService = Context.LAYOUT_INFLATER_SERVICE;
			LayoutInflater li = (LayoutInflater)context.getSystemService(infService);
			li.inflate(jp.co.zallanor.photoframe.R.layout.excluded_folder_item, this, true);
			
			// findViewById
			mText = (TextView)findViewById(jp.co.zallanor.photoframe.R.id.text);
			mIcon = (ImageView)findViewById(R.id.icon);
			mIcon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The path to remove is read back from the TextView, so it must match the list
					// entry exactly as setText put it there.
					mItemViewListener.onItemViewClick(mText.getText().toString());
				}
			});
		}
		
		public void setText(String text) {
			mText.setText(text);
		}
		
	}
	
	/*----------------------------------------------------
	 * Backpress
	 -----------------------------------------------------*/
	@Override
	public void onBackPressed() {
		// With no edits, the activity returns RESULT_CANCELED and leaves the database untouched.
		if (!mIsChanged) {
			setResult(Activity.RESULT_CANCELED);
			
			super.onBackPressed();
			
			return;
		}
		
		ArrayList<String> pathList= null;
		
		ExcludedHiddenFoldersDB excludedHiddenFoldersDB = null;
		boolean isOK = true;
		try {
			// A null mAdapter throws here; the catch marks failure and the finally block still
			// closes the activity.
			pathList = mAdapter.getPathList();
			
			excludedHiddenFoldersDB = new ExcludedHiddenFoldersDB(getApplicationContext());
			excludedHiddenFoldersDB.open();
			// The whole table is replaced with the current list, so removed paths disappear and
			// added ones are stored in one call.
			excludedHiddenFoldersDB.updateExcludedTable(pathList);
			
		} catch (Exception ex) {
			ex.printStackTrace();
			isOK = false;
		}
		finally {
			
			// The list is the adapter's own, so after clearing it, onDestroy's clearAll finds an
			// empty list.
			if (pathList != null) {
				// clear data (for safe)
				pathList.clear();
			}
			
			if (excludedHiddenFoldersDB != null) {
				excludedHiddenFoldersDB.close();
			}
			
			// RESULT_OK is returned only when open and update finished without an exception.
			if (isOK) {
				setResult(Activity.RESULT_OK);
			}
			else {
				setResult(Activity.RESULT_CANCELED);
			}
			
			super.onBackPressed();
		}
		
	}
	
}
