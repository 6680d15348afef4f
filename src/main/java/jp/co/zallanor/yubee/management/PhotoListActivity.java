/*
 * Shows one album's photos in a grid, loading small thumbnails lazily for the visible cells, and
 * can regroup the same photos into folders by taken date. Subclasses supply new PhotoInfo objects
 * and the bitmap decoding. A load either restores the static backup list on a worker thread or
 * goes through loadPhotoList, and it ends with a MSG_LOAD_FINISH message to handler. That message
 * snapshots mPhotoList into mPhotoListAll and then fills whichever view mGroupMode selects.
 * mPhotoList is what the normal grid shows, mPhotoListAll is the full set used to restore it, and
 * mSelectedPhoto or mSelectedPhotoList feed the context menu actions: print, wallpaper and upload
 * plugins.
 */
package jp.co.zallanor.yubee.management;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.soldarix.lib.data.EThumbnailState;
import com.soldarix.lib.tab.ActivityTabGroup;
import com.soldarix.lib.util.BitmapUtil;
import com.soldarix.lib.util.DrawableUtil;
import com.soldarix.lib.util.Log;
import com.soldarix.lib.util.RecycleUtils;
import com.soldarix.lib.util.SDCardUtil;
import com.soldarix.lib.util.app.AppInfo;
import com.soldarix.lib.util.app.AppInfoList;
import com.soldarix.lib.views.ImageViewAvoidRecycled;
import com.soldarix.lib.views.TitleBar;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;

import jp.co.zallanor.yubee.R;
import jp.co.zallanor.yubee.controller.ControllerUtil;
import jp.co.zallanor.yubee.controller.ThemeController;
import jp.co.zallanor.yubee.data.common.EYubeeMode;
import jp.co.zallanor.yubee.data.photo.PhotoAlbumInfo;
import jp.co.zallanor.yubee.data.photo.PhotoAlbumTakenDateInfo;
import jp.co.zallanor.yubee.data.photo.PhotoInfo;
import jp.co.zallanor.yubee.data.photo.PhotoInfoList;
import jp.co.zallanor.yubee.plugin.PluginManager;
import jp.co.zallanor.yubee.utils.MenuDef;
import jp.co.zallanor.yubee.utils.YubeePhotoFrame;
import jp.co.zallanor.yubee.utils.YubeeUtils;

public abstract class PhotoListActivity extends ActivityThumbnailsLoading
	implements AdapterView.OnItemClickListener, View.OnClickListener, AdapterView.OnItemLongClickListener {

	private static final String TAG = "PhotoListActivity";
	/**
	 * message to notify that finishing load all info
	 */
	protected static final int MSG_LOAD_FINISH = 0;
	
	/**
	 * message to notify that there is no data to loading
	 */
	protected static final int MSG_NO_DATA = 1;
	
	/**
	 * album may be deleted, don't exist
	 */
	protected static final int MSG_ALBUM_DELETED = 2;
	
	/**
	 * Handled in handler: hides the grids, stops the title-bar progress bar and shows a single
	 * error dialog.
	 */
	protected static final int MSG_CONNECT_ERROR  = 3;
	
	/**
	 * In handler this only refreshes the grid adapter and then returns early, skipping the
	 * dialog-dismissal tail that the other messages run.
	 */
	protected static final int MSG_NOTIFY_ADAPTER  = 4;
	/**
	 * Wallpaper result codes, consumed by mHandler on the UI thread, which shows a toast and
	 * dismisses mProgressSetWallpaperDlg for each.
	 */
	protected static final int SET_WALLPAPER_FINISH_OK = 9;
	protected static final int SET_WALLPAPER_FINISH_FAIL = 10;
	protected static final int SET_WALLPAPER_FINISH_NOT_AVAILABLE = 11;
	/**
	 * support 2 types of album mode when showing : Normal type and taken-date folder type;
	 */
	protected static final int NORMAL_MODE = 0;
	/**
	 * mGroupMode holds one of these two values; showPhotoListByTakenDateMode also sets NORMAL_MODE
	 * while a single date folder is open.
	 */
	protected static final int TAKEN_DATE_FOLDER_MODE = 1;

	/**
	 * textview in case there is no image in album
	 */
	protected TextView mTextViewNoImage = null;
	/**
	 * grid view for photo list
	 */
	protected GridView mGridView = null;
	
	/**
	 * adapter used to display photo list
	 */
	protected PhotoGridViewAdapter mGridViewAdapter = null;

	/**
	 * all photos of this album
	 */
	protected PhotoInfoList mPhotoList  = new PhotoInfoList();
	
	/**
	 * boolean flag, check whether thumbnail is loading or not
	 */
	boolean mLoadingThumbnail = false;
	boolean mFirstStatus = true;

	/**
	 * Replaced with a fresh instance every time showSearchProgessDlg runs.
	 */
	private ProgressDialog mSearchDialog = null;
	
		
	/**
	 * boolean to check this is the first time that we are creating this activity?
	 */
	private boolean mIsThefirstTime = true;
	
	protected int mCurrentConfig = Configuration.ORIENTATION_LANDSCAPE;
	
	/**
	 * Kept so that a second error that arrives while the first dialog is still showing does not
	 * stack another dialog.
	 */
	private AlertDialog mAbnormalDialog;
	
	/**
	 * Set by a long click on a grid cell; it is the target of print, set-wallpaper and
	 * single-photo upload from the context menu.
	 */
	private PhotoInfo mSelectedPhoto;
	/**
	 * Set by a long click in the taken-date grid and returned false, so the context menu for
	 * groups still opens.
	 */
	protected PhotoAlbumTakenDateInfo mSelectedTakenGroup;
	
	/**
	 * Filled each time the father-mode context menu is built. The ids given to its entries there
	 * are what findUploadPluginMenuItem later matches against.
	 */
	private AppInfoList installedPlugins = null;
	protected SubMenu ShareMenu = null;
	/**
	 * Created in showSettingWallpaperProgressDlg and dismissed by mHandler once the worker thread
	 * posts the wallpaper result.
	 */
	protected ProgressDialog mProgressSetWallpaperDlg;

	/**
	 * backed up photo list
	 */
	private static PhotoInfoList mPhotoListBackUp;
	
	/**
	 * Name of the folder to save photos which don't have EXIF information
	 */
	private final static String mNoTakenDateFolderName = "Other";


	/**
	 * Used by restorePhotoList to get an empty instance of the subclass's own type, which it then
	 * fills by copying a backed-up entry.
	 */
	protected abstract PhotoInfo createPhotoInfo();
	/**
	 * Called from loadOneThumbnail on the thumbnail loader path, so it may block; a null result is
	 * passed on as is.
	 */
	protected abstract Bitmap onCreateSmallBitmap(PhotoInfo photoInfo);
	/**
	 * When true, item clicks toggle selection instead of calling onClickedPhotoItem, and the
	 * options menu shows the multi-select group instead of group 0.
	 */
	protected boolean mMultiSelectionMode = false;
	
	/**
	 * list photo selected
	 */
	protected PhotoInfoList mSelectedPhotoList = new PhotoInfoList();

	/**
	 * Set only in onDestroy; startStarPrint checks it so no print intent is started from a
	 * destroyed screen.
	 */
	protected boolean mIsStop = false;


	/**
	 * The order matters. The title feature must be requested before setContentView. setupView must
	 * create the grids and adapters before startLoadPhotoList, because the load can finish on a
	 * worker thread and then touch them through handler.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate");

		if(! isEnabledTitleBar()) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		super.onCreate(savedInstanceState);

		mIsThefirstTime = true;
		ThemeController.applySharedTheme(this);
		setContentView(R.layout.photolist_grid);
		
		setupView();
		setOnTakenDateGroupClickListener(mTakenDataListener);
		
		startLoadPhotoList();
        // Package broadcasts carry a package: URI, so the filter needs the "package" data scheme,
        // or it would match none of them.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_INSTALL);
        intentFilter.addDataScheme("package");
        
        registerReceiver(br, intentFilter);
	}
	
	/**
	 * Reacts only while isInFront is set, which happens after the user agrees in the install
	 * dialog. On PACKAGE_ADDED it takes the text after "package:" from the data URI. For example,
	 * "package:a.b" gives index 0, so the substring from 8 is "a.b". If that matches the print
	 * app's id, mSelectedPhoto is printed. Any broadcast received while the flag is set clears it,
	 * so the print is triggered at most once per dialog confirmation.
	 */
	protected BroadcastReceiver br = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			System.out.println("--------onReceive, isInFront="+isInFront);
			if(isInFront
			) {
	            if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
	                Uri data = intent.getData();
	                String sUri = data.toString();
	                String scheme = "package:";
	                int index=sUri.indexOf(scheme);
	                if (index < 0)
	                    return;
	                String packageStr = sUri.substring(index + scheme.length(), sUri.length());
	                if (packageStr.trim().equals("com.soldarix.starprint")) {
	                	onPrint(mSelectedPhoto);
	                }
	            }
	            isInFront = false;
			}
		}
	};
	
	/**
	 * Raised by the install dialog's positive button and cleared by the receiver or by onDestroy.
	 */
	protected boolean isInFront = false;
	/**
	 * Reused buffer of file paths: cleared before each plugin launch and sent as the "PATH_LIST"
	 * extra.
	 */
	ArrayList<String> mPATH_LIST = new ArrayList<String>();
	
	/**
	 * If PhotoDetailActivity left a non-negative currentIndex, the grid scrolls to that position.
	 * The column and row counts are then rebuilt for the current orientation.
	 */
	@Override
	protected void onResume() {
		
		Log.i(TAG, "onResume--->current index = " + PhotoDetailActivity.currentIndex);
		
		if (PhotoDetailActivity.currentIndex >= 0) {
			mGridView.setSelection(PhotoDetailActivity.currentIndex);
		}
		super.onResume();
		
		setupGridview(getResources().getConfiguration().orientation);
		setupSlideshowBtnSize();
	}
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		Log.i(TAG, "onAttachedToWindow");
	}
	
	@Override
	protected void onPause() {
		Log.i(TAG, "onPause");

		// Clearing this makes every later onTabChanged reload the list; only the first tab change
		// after creation skips the reload.
		mIsThefirstTime = false;
		super.onPause();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// The multi-select entry exists only in father mode; onPrepareOptionsMenu and
		// onOptionsItemSelected look it up by that id.
		if (YubeePhotoFrame.getYubeeMode(this) == EYubeeMode.FATHER_MODE) {
			MenuItem selection = menu.add(0, MenuDef.MENU_MULTI_SELECT, 0, R.string.label_multi_select);
			selection.setIcon(R.drawable.ic_check_box);
		}
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem selection = menu.findItem(MenuDef.MENU_MULTI_SELECT);

		Log.d(TAG, "onPrepare option menu, group mode="+mGroupMode+",mMultiSelectionMode="+mMultiSelectionMode);
		
		// The multi-select group holds its actions and group 0 the normal ones; exactly one of
		// the two groups is visible at a time.
		menu.setGroupVisible(MenuDef.MENU_GROUP_MULTI_SELECT, mMultiSelectionMode);
		menu.setGroupVisible(0, !mMultiSelectionMode);
		
		// The item is hidden in taken-date mode, because selection works only on the flat grid, and
		// it is also hidden when multi-select is already on.
		if (selection != null && mGroupMode == TAKEN_DATE_FOLDER_MODE) {
			selection.setVisible(false);
		} else if (selection != null && mGroupMode == NORMAL_MODE && mMultiSelectionMode) {
			selection.setVisible(false);
		} else if(selection != null) {
			selection.setVisible(true);
		}
		
		// Subclasses get true as soon as at least one photo is selected, so they can grey out
		// their actions on an empty selection.
		enableFunctionsMultiSelection(menu, mSelectedPhotoList.size() == 0? false : true);
		return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * Empty hook; subclasses enable or disable their multi-selection menu items here.
	 */
	protected void enableFunctionsMultiSelection(Menu menu, boolean enable) {
		
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch(item.getItemId()) {
			case MenuDef.MENU_MULTI_SELECT:
				// Enters multi-select; the item still goes to super so that subclasses see it.
				switchMultiSelectionMode(true);
				break;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Switches the check icons, the footer and the parent tab group's slideshow and taken-date
	 * buttons together. On entry it hides the OK button and the bottom bar and shows the menu
	 * button; on exit it brings OK and the bottom bar back. With no tab group as parent, only this
	 * activity's own views change.
	 */
	protected void switchMultiSelectionMode(boolean multiSelect) {
		mMultiSelectionMode = multiSelect;
		mGridViewAdapter.setEnabledCheckIcon(mMultiSelectionMode);
		setEnableFooterLayout(mMultiSelectionMode);
		final ActivityTabGroupCustome tabGroup = getTabGroupActivity();
		
		if (tabGroup != null) {
			tabGroup.setEnableSlideshow(!mMultiSelectionMode);
			tabGroup.setVisibleTakenDateButton(!mMultiSelectionMode);
		}
		if (mMultiSelectionMode) {
			setVisibilityOkBtn(View.GONE);
			if (tabGroup != null) tabGroup.setBottomBarVisibility(View.GONE);
			setVisibilityMenuBtn(View.VISIBLE);
		} else {
			setVisibilityOkBtn(View.VISIBLE);
			if (tabGroup != null) tabGroup.setBottomBarVisibility(View.VISIBLE);
		}
		
		// Runs on both entry and exit, so check marks and mSelectedPhotoList never carry over from
		// one session to the next.
		onClickClearAll(); // clear all check box
	}
	
	/**
	 * parent tab group, or null when the parent is not an ActivityTabGroupCustome
	 */
	protected ActivityTabGroupCustome getTabGroupActivity() {
		ActivityTabGroup parent = getParentActivity();
		return (parent instanceof ActivityTabGroupCustome) ? (ActivityTabGroupCustome) parent : null;
	}
	
	/**
	 * Posted through mHandler with a 500 ms delay, so the resize runs later on the UI thread; the
	 * width is WRAP_CONTENT and the height comes from YubeeUtils.
	 */
	private void setupSlideshowBtnSize() {
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				setSlideshowBtnSize(ViewGroup.LayoutParams.WRAP_CONTENT, 
						YubeeUtils.getHeightOfSlideshowBtn(PhotoListActivity.this));				
			}
			}, 500);
	}
	
	@Override
	protected void onDestroy() {
		Log.i(TAG, "onDestroy");
		isInFront = false;
		unregisterReceiver(br);
		// Dropping the static backup here means the next instance loads a fresh list instead of
		// restoring this one.
		clearPhotoListBackUp();
		cleanViews();
		freeMemories();
		mIsStop = true;
		super.onDestroy();
	} 
	
	@Override
	protected void onStop() {
		Log.i(TAG, "onStop");
		super.onStop();

		// Releases cached thumbnails outside the visible range so that a stopped screen keeps only
		// the cells on screen in memory.
		clearThumbnailsOutsideView();
	}
	
	/**
	 * Releases image memory of the cells that are attached right now. Grid items either clean
	 * their ImageViewAvoidRecycled or have their drawable cleaned and detached, and date-group
	 * cells free their own memory. Any exception is printed and the rest is skipped.
	 */
	protected void cleanViews() {
		try {
			RecycleUtils.recycle(getWindow().getDecorView());
			Log.d(TAG, "start clean views");
			
			
			int countLarge = mGridView.getChildCount();
			int i = 0;
			View viewLarge = null;
			for (; i < countLarge; i++) {
				viewLarge = mGridView.getChildAt(i);
				if (viewLarge != null) {
					Log.d(TAG, "view grid normal is " + viewLarge);
					if (viewLarge instanceof PhotoGridViewItem) {
						if (((PhotoGridViewItem)viewLarge).mImageView instanceof ImageViewAvoidRecycled) {
							ImageViewAvoidRecycled imageView = (ImageViewAvoidRecycled)((PhotoGridViewItem)viewLarge).mImageView;
							imageView.clean();
						} else {
							Drawable drawable = ((PhotoGridViewItem)viewLarge).mImageView.getDrawable();
							DrawableUtil.cleanDrawable(drawable);
							((PhotoGridViewItem)viewLarge).mImageView.setImageDrawable(null);
						}

						Log.d(TAG, "cleaned grid normal item view at " + i);
					}
				}
			}
			int countSmall = mGridViewTakenDate.getChildCount();
			for (i = 0; i < countSmall; i++) {
				View viewSmall = mGridViewTakenDate.getChildAt(i);
				if (viewSmall != null) {
					Log.d(TAG, "photo album item view small is " + viewSmall);
					if (viewSmall instanceof PhotoAlbumItemView) {
						
						((PhotoAlbumItemView)viewSmall).freeMemories();
						
						Log.d(TAG, "cleaned taken group view at " + i);
					}
				}
			}
			mGridView.destroyDrawingCache();
			mGridViewTakenDate.destroyDrawingCache();
			// Posts an adapter refresh so that cells redraw after their drawables were removed.
			notifyDataChanged();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Check Related Upload plugin installed yet 
	 * if yes, add to menu PhotoListActivity
	 * @param menu
	 */
    protected void checkRelatedUploadPluginInstallYet(Menu menu){
    	// Ids start at MENU_PLUGIN_UPLOAD and grow by the loop index, adding up: four plugins get 1792, 1793,
    	// 1795 and 1798. In multi-select the entries go straight into the menu. Otherwise they go
    	// into share submenus and are enabled only when the selected photo's thumbnail
    	// loaded correctly.
    	Log.d(TAG, "-->checkRelatedUploadPluginInstallYet");
    	
    	int id = MenuDef.MENU_PLUGIN_UPLOAD;
    	installedPlugins = PluginManager.searchUploadPlugins(getApplicationContext());
    	for(int i=0; i < installedPlugins.size(); i++){
    		id = id + i;
    		installedPlugins.get(i).setId(id);
    		
    		//add menu items for selected photo list (multi-selection mode) 
    		if (mMultiSelectionMode){
    			menu.add(0, id, 0, installedPlugins.get(i).getLabelActivity()).setEnabled(true);
    		} else { // add to share sub menu
    			Log.d("PHOTOLIST ACTIVITY","----->set Item ->id : "+id);
    			ShareMenu = menu.addSubMenu(0, MenuDef.MENU_SHARE, 0, R.string.menu_share); 
    			
    			ShareMenu.add(0, id, 1, installedPlugins.get(i).getLabelActivity()).setEnabled(checkPhotoLoadedOkOrNot());
    		}
    	}
    }

	/**
	 * Hides every plugin item found by its stored id, plus the share submenu. If no plugin
	 * search has run yet, installedPlugins is null and nothing is hidden.
	 */
	protected void hideUploadPluginMenu(Menu menu) {
		
		if(installedPlugins != null){
			for(int i=0; i < installedPlugins.size(); i++){
				int id = installedPlugins.get(i).getId();
				if(menu.findItem(id) != null ){
					menu.findItem(id).setVisible(false);
				}else{
					Log.d("", "->find Menu item in Panel Menu --> null");
				}
			}
			
			if(menu.findItem(MenuDef.MENU_SHARE) != null){
				menu.findItem(MenuDef.MENU_SHARE).setVisible(false);
			}
			
		}
		
	}
	/**
	 * Default context menu for the taken-date grid, a header only; subclasses add the group
	 * actions.
	 */
	protected void onCreateContextMenuInGroupMode(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		menu.setHeaderTitle(R.string.menu);
	}

	/**
	 * Relies on onItemLongClick having set mSelectedPhoto first; it does, because that listener
	 * returns false and lets the context menu open. Print and wallpaper are enabled
	 * only when that photo's small thumbnail is LOAD_OK. View and details are only added here and are
	 * handled by subclasses.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.menu);
		menu.add(0, MenuDef.MENU_PRINT, 0, PhotoListActivity.this
				.getString(R.string.menu_print)).setEnabled(checkPhotoLoadedOkOrNot());
		menu.add(0, MenuDef.MENU_VIEW, 0, PhotoListActivity.this
				.getString(R.string.menu_view));

		if (YubeePhotoFrame.getYubeeMode(this) == EYubeeMode.FATHER_MODE) {
			menu.add(0, MenuDef.MENU_SET_WALLPAPER, 2, PhotoListActivity.this
					.getString(R.string.menu_set_wallpaper)).setEnabled(checkPhotoLoadedOkOrNot());
					
			checkRelatedUploadPluginInstallYet(menu);
		}
		menu.add(0, MenuDef.MENU_DETAILS, 3, PhotoListActivity.this
				.getString(R.string.menu_details));
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Plugin ids are checked first and consumed, so they never reach the switch or super.
		boolean isFound = findUploadPluginMenuItem(item.getItemId());
		if(isFound)
			return true;
		switch (item.getItemId()) {
		case MenuDef.MENU_PRINT:
			// If the print app is missing, the user is offered the store instead. Confirming that
			// dialog arms the package receiver, which prints once the install completes.
			if (appInstalled("com.soldarix.starprint")) {
				onPrint(mSelectedPhoto);
			} else {
				linkToGooglePlay();
			}
				
			break;
		case MenuDef.MENU_SET_WALLPAPER:
			Log.d("==>", "START onSetWallpaper");
			
			// The progress dialog is not cancelable; it is closed only when mHandler gets one of
			// the SET_WALLPAPER_FINISH codes.
			showSettingWallpaperProgressDlg(PhotoListActivity.this);
			onSetWallPaper();
			break;
		default:
			break;
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Finds the plugin whose stored id equals the menu id. It then sends that plugin's intent with
	 * the upload action and the path list, built from mSelectedPhotoList in multi-select or from
	 * mSelectedPhoto otherwise. It returns true after launching the first match and false when no
	 * plugins were searched or none match.
	 */
	private boolean findUploadPluginMenuItem(int id){
		if(installedPlugins != null){
			for(AppInfo appInfo : installedPlugins){
				if(appInfo.getId() == id){
					mPATH_LIST.clear();
					if (mMultiSelectionMode) {
						for (int i = 0; i < mSelectedPhotoList.size(); i++) {
							mPATH_LIST.add(mSelectedPhotoList.get(i).getFilePath());
						}
					} else {
						mPATH_LIST.add(mSelectedPhoto.getFilePath());
					}
					Intent t = appInfo.getIntent();
					t.setAction("jp.co.zallanor.yubee.photoframe.action.query_yubee_upload_service");
					t.putExtra("PATH_LIST", mPATH_LIST);
					Log.d("", "=>Intent to send : " + t.getAction());
					startActivity(t);
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Runs on a new thread so that decoding and setting the wallpaper stay off the UI thread. The
	 * result always comes back as a message to mHandler, and an unmounted SD card counts as a
	 * failure.
	 */
	protected void onSetWallPaper() {
		Log.d("set wallpaper", "---START on SetWallPaper");
		new Thread(new Runnable() {
			public void run() {
				if (!SDCardUtil.checkSDCardMounted()) {
					mHandler.sendEmptyMessage(SET_WALLPAPER_FINISH_FAIL);
				} else {
					Context contex = PhotoListActivity.this;
					boolean result = ControllerUtil.setWallpaper(contex, mSelectedPhoto);
					if (result) {
						mHandler.sendEmptyMessage(SET_WALLPAPER_FINISH_OK);
					} else {
						mHandler.sendEmptyMessage(SET_WALLPAPER_FINISH_FAIL);
					}
				}
			}
		}).start();
	}
	
	/**
	 * init dialog and display dialog when wallpaper is changing
	 * @param ct
	 */
	protected void showSettingWallpaperProgressDlg(Context ct) {
		Log.d(TAG, "==>mProgressDialog RUN");
		// Each call replaces the reference; an older dialog that is still showing is no longer
		// reachable through this field.
		mProgressSetWallpaperDlg = null;
		mProgressSetWallpaperDlg = new ProgressDialog(ct);
		mProgressSetWallpaperDlg.setMessage(getString(R.string.msg_setting_wallpaper));
		mProgressSetWallpaperDlg.setCancelable(false);
		mProgressSetWallpaperDlg.show();
	}
	
	/**
	 * Does nothing when no dialog was created or it is already hidden, so repeated result messages
	 * are harmless.
	 */
	protected void dismissSettingWallpaperProgressDlg() {
		if (mProgressSetWallpaperDlg != null && mProgressSetWallpaperDlg.isShowing()) {
			mProgressSetWallpaperDlg.dismiss();
		}
	}

	/**
	 * Modal alert that cannot be cancelled; the OK button only closes it.
	 */
	protected void createErrorDialog(String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(PhotoListActivity.this);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		if (title != null) {
			builder.setTitle(title);
		}
    	builder.setMessage(message);
    	builder.setCancelable(false);
    	builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
         });
    	AlertDialog alert = builder.create();
    	alert.show();
	}
    
	/**
	 * inherit child class
	 * @return
	 */
	protected boolean isEnabledTitleBar() {
		// Returns false by default, so onCreate requests FEATURE_NO_TITLE; a subclass returning
		// true keeps the window title.
		return false;
	}
	
	
	
	
	
	/**
	 * set up whether notice or gridview visible
	 */
	protected void setupNoImageView(final boolean f) {
		// Always posts to the UI thread because it is called from worker paths. With f true it
		// also empties mPhotoListAll, so going back to normal mode afterwards restores nothing.
		// With false it shows the grid that matches mGroupMode.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (f) {
					mPhotoListAll.clear();
					mTextViewNoImage.setVisibility(View.VISIBLE);
					mGridView.setVisibility(View.GONE);
					mGridViewTakenDate.setVisibility(View.GONE);
				} else {
					mTextViewNoImage.setVisibility(View.GONE);
					if (mGroupMode == NORMAL_MODE) {
						mGridView.setVisibility(View.VISIBLE);
						mGridViewTakenDate.setVisibility(View.GONE);				
					} else {
						mGridView.setVisibility(View.GONE);	
						mGridViewTakenDate.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		
	}

	protected void setBackground(Drawable d) {
		View mainLayout = findViewById(R.id.photolist_main_layout);
		mainLayout.setBackgroundDrawable(d);
	}

	/**
	 * Inside a tab group the screen's own title bar is hidden, and the main layout's background is
	 * cleared when the parent supplies its own.
	 */
	protected void setupView() {
		
		// setup top layout
		// setup title bar layout, ok & cancel buttons

		if (getParentActivity() != null) {
			findViewById(R.id.photolist_top_layout).setVisibility(View.GONE);
			
			Drawable backgroundDrawble = getParentActivity().getCustomBackgroundOfMainLayout();
			if (backgroundDrawble != null) {
				findViewById(R.id.photolist_main_layout).setBackgroundDrawable(null);
			}
		}

		// no images view
		mTextViewNoImage = (TextView) findViewById(R.id.no_photos);

		// setup grid view
		mGridView = (GridView) findViewById(R.id.photo_list_gridview);
		// The scroll listener is this activity's inherited one, which drives lazy thumbnail
		// loading by the visible range.
		mGridView.setOnScrollListener(this);

		mGridViewAdapter = new PhotoGridViewAdapter(this, mPhotoList);
		mGridView.setAdapter(mGridViewAdapter);
		mGridView.setOnItemClickListener(this);
		mGridView.setOnItemLongClickListener(this);

		// register context menu
		mGridView.setOnCreateContextMenuListener(this);

		// Forwards touches to onTouchEvent and returns false, so the grid still scrolls and
		// handles clicks itself.
		mGridView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				onTouchEvent(event);
				return false;
			}
		});

		// taken date gridview handler
		mGridViewTakenDate = (GridView) findViewById(R.id.taken_date_album_gridview);
		mTakenDataAlbumAdapter = new PhotoAlbumAdapter(this);

		mGridViewTakenDate.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				onTouchEvent(event);
				return false;
			}
		});
		mGridViewTakenDate.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo) {
				onCreateContextMenuInGroupMode(menu, v, menuInfo);
			}
		});
		
		
		mGridViewTakenDate.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				mSelectedTakenGroup = (PhotoAlbumTakenDateInfo) mTakenDataAlbumAdapter
						.getItem(position);
				return false;
			}
		});

		mGridViewTakenDate.setAdapter(mTakenDataAlbumAdapter);
		mGridViewTakenDate
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						showPhotoListByTakenDateMode(position);
					}
				});

		// Both grids are sized once here for the starting orientation; onConfigurationChanged and
		// onResume resize them again later.
		updateTakenDataModeLayout(getResources().getConfiguration().orientation);
		setupGridview(getResources().getConfiguration().orientation);
		initSearchingProgressDlg();
		
		
		
	}

	/**
	 * The dialog cannot be cancelled, so it stays until showSearchProgessDlg(false) or a handler
	 * message dismisses it.
	 */
	private void initSearchingProgressDlg() {
		mSearchDialog = new ProgressDialog(getContext());
		mSearchDialog.setCancelable(false);
		mSearchDialog.setMessage(getString(R.string.searching_title));
	}
	
	@Override
	public void setTitle(CharSequence title) {
		// Also writes the title into the custom title bar text when the layout has one; the
		// title-bar methods read the title back from there later.
		super.setTitle(title);
		
		TextView text = (TextView)findViewById(R.id.titlebar_text_left);
		if ( text != null ) {
			text.setText(title);
		}
	}
	
	@Override
	public void showProgressBar(boolean show) {
		// Mirrors the indicator onto the TitleBar when the layout has one.
		super.showProgressBar(show);
		TitleBar tbr = (TitleBar) findViewById(R.id.photolist_top_layout);
		if (tbr != null) {
			tbr.showProgressBar(show);
		}
	}
	
	/**
	 * Posted to the UI thread. Any dialog that is showing is dismissed and a fresh one is created
	 * before it is shown or dismissed, so a call never leaves two dialogs on screen.
	 */
	protected void showSearchProgessDlg(final boolean show) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (mSearchDialog == null) {
					initSearchingProgressDlg();
				}
				if (mSearchDialog.isShowing()) {
					mSearchDialog.dismiss();
				}
				initSearchingProgressDlg();
				if (show) {
					mSearchDialog.show();
				} else {
					mSearchDialog.dismiss();
				}
			}
		});
	}
	
	/**
	 * handles the results of setting the wallpaper
	 */
	protected Handler mHandler = new Handler () {
		@Override
		public void handleMessage(Message msg) {
			// Created as a field on the main thread, so its messages are handled on the UI thread
			// even when a worker thread sent them.
			switch (msg.what) {
				case SET_WALLPAPER_FINISH_OK:
					Toast.makeText(PhotoListActivity.this, R.string.set_wallpaper_success, Toast.LENGTH_SHORT).show();
					dismissSettingWallpaperProgressDlg();
					break;
				case SET_WALLPAPER_FINISH_FAIL:
					Toast.makeText(PhotoListActivity.this, R.string.set_wallpaper_unsuccess, Toast.LENGTH_SHORT).show();
					dismissSettingWallpaperProgressDlg();
					break;
				case SET_WALLPAPER_FINISH_NOT_AVAILABLE:
					Toast.makeText(PhotoListActivity.this, R.string.set_wallpaper_not_available, Toast.LENGTH_SHORT).show();
					dismissSettingWallpaperProgressDlg();
					break;
			}
		}
	};
	
	/**
	 * setup grid view
	 */
	private void setupGridview(int orientation) {
		// Column and row counts come from YubeeUtils for the current screen; the adapter uses the
		// orientation and row count for its cell sizes.
		mGridViewAdapter.updateOrientation(orientation);
		mGridView.setNumColumns(YubeeUtils.getNumberColumInPhotoListScreen(this));
		mGridViewAdapter.setNumberRows(YubeeUtils.getNumberRowInPhotoListScreen(this));
	}
	
	/**
	 * Footer bar of the multi-selection screen, shown or hidden through switchMultiSelectionMode.
	 */
	public void setEnableFooterLayout(boolean enable) {
		View view = findViewById(R.id.photo_list_footer);
		if (enable) {
			view.setVisibility(View.VISIBLE);
		} else {
			view.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onFinishLoadingThumbnail(int index) {
		// Refreshes only when the finished index is on screen, which saves redraws for thumbnails
		// loaded off screen.
		if(checkIndexInShowingArea(index)) {
			mGridViewAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Empty; nothing needs preparing before one thumbnail decode.
	 */
	@Override
	protected void onPreLoadingThumbnail(int index) {
	}
	
	/**
	 * notify data changed
	 */
	public void notifyDataChanged() {
		// Removing the pending message first folds a burst of calls into one refresh. For example,
		// ten selection toggles in one UI pass end up as a single notifyDataSetChanged.
		handler.removeMessages(MSG_NOTIFY_ADAPTER);
		handler.sendEmptyMessage(MSG_NOTIFY_ADAPTER);
	}
	
	/**
	 * clear list
	 */
	protected void clear() {
		// cleanPhotos releases the thumbnails before the references are dropped; both lists end up
		// empty and the grid is told to redraw.
		if(mPhotoList != null) {
			mPhotoList.cleanPhotos();
			mPhotoList.clear();
		}
		if(mSelectedPhotoList != null) {
			mSelectedPhotoList.cleanPhotos();
			mSelectedPhotoList.clear();
		}
		notifyDataChanged();
	}
	
	/**
	 * start load photo list and display
	 */
	private void startLoadPhotoList() {
		/**
		 * check backed up photo list first, it's available
		 */
		if (mPhotoListBackUp != null && mPhotoListBackUp.size() > 0) {
			// Restoring from the backup runs on a worker thread, and the result goes through
			// MSG_LOAD_FINISH so that the views are only touched on the UI thread.
			showProgressDlg(true);
			new Thread(new Runnable() {
				@Override
				public void run() {
					restorePhotoList();
					handler.sendEmptyMessage(MSG_LOAD_FINISH);
				}
			}).start();
		} else {
			Log.w(TAG, "Backed up photo list is null or empty, try to load new photo list");
			// Without a usable backup, the screen starts its normal loading path.
			loadPhotoList();
		}
	}
	
	/**
	 * Every non-null backed-up entry is copied into a new subclass instance with both thumbnails
	 * dropped, then appended to mPhotoList. The backup list itself is left unchanged.
	 */
	private void restorePhotoList() {
		Log.d(TAG, "backed up photo list is available, we can use this for loading photo list, restore now");

		PhotoInfo photoInfo = null;
		PhotoInfo newPhotoInfo = null;
		for (PhotoInfo tmp : mPhotoListBackUp) {
			photoInfo = tmp;
			if (photoInfo != null) {
				newPhotoInfo = createPhotoInfo();
				newPhotoInfo.copy(photoInfo);
				/**
				 * we have to clean thumbnail, because memory for caching image
				 * is limited 
				 */
				newPhotoInfo.setThumbnailDrawableSmall(null);
				// Both thumbnails are cleared, so the restored entries have no cached images and
				// go through thumbnail loading again.
				newPhotoInfo.setThumbnailDrawableLarge(null);
				mPhotoList.add(newPhotoInfo);
			}
		}
	}
	
	/**
	 * Keeps the reference of the given list as the backup for the next startLoadPhotoList; null
	 * leaves no backup at all.
	 */
	public static void backupPhotoList(PhotoInfoList photoList) {
		clearPhotoListBackUp();
		if (photoList != null) {
			mPhotoListBackUp = photoList;
		}
	}
	
	public static void clearPhotoListBackUp() {
		mPhotoListBackUp = null;
	}
	
	/**
	 * Stops any thumbnail work, empties both lists and shows the progress dialog. Nothing is
	 * fetched here, and the dialog stays until handler gets a load message.
	 */
	protected void loadPhotoList() {
		stopLoadingThumbnails();
		clear();
		showProgressDlg(true);
	}
	
	/**
	 * Both grids and their adapters are resized for the new orientation, and the slideshow button
	 * is resized again after its delay.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.d(TAG, "onConfigurationChanged , display orientation = " + newConfig.orientation);
		mGridViewAdapter.onConfigurationChanged(newConfig);
		setupGridview(newConfig.orientation);

		mTakenDataAlbumAdapter.onConfigurationChanged(newConfig);
		updateTakenDataModeLayout(newConfig.orientation);
		setupSlideshowBtnSize();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Log.d(TAG, "onItemClick pos = " + position);
		// Loading is stopped first so that decoding does not compete with the action that follows
		// the click.
		stopLoadingThumbnails();
		PhotoInfo photoInfo = null;
		// photoInfo stays null for any view that is not a photo grid item, and then neither branch
		// acts on it.
		if (view instanceof PhotoGridViewItem) {
			photoInfo = mPhotoList.get(position);
		}
		if(mMultiSelectionMode) {
			// Photos whose thumbnail failed to load cannot be selected. The selected flag and
			// mSelectedPhotoList are changed together so that they stay in step.
			if (photoInfo != null && photoInfo.getThumbnailSmallState() != EThumbnailState.LOAD_FAIL) {
				boolean isChecked = photoInfo.isSelected();
				if(isChecked) {
					mSelectedPhotoList.remove(photoInfo);
				} else {
					mSelectedPhotoList.add(photoInfo);
				}
				photoInfo.setSelected(!isChecked);
				notifyDataChanged();
			}
		} else {
			onClickedPhotoItem(photoInfo, position);
		}
	}
	
	/**
	 * Default single-mode action: toggles the selected flag only, without touching
	 * mSelectedPhotoList.
	 */
	protected void onClickedPhotoItem(PhotoInfo photoInfo, int position) {
		if (photoInfo != null) {
			boolean isChecked = photoInfo.isSelected();
			photoInfo.setSelected(!isChecked);
			
			notifyDataChanged();
		}
	}

	/**
	 * Returns false so the click is not consumed and the grid's context menu opens next, with
	 * mSelectedPhoto already set.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		Log.d(TAG, "onItemLongClick + position="+position);
		
		if (view instanceof PhotoGridViewItem) {
			mSelectedPhoto = ((PhotoGridViewItem)view).getPhotoInfo();
		}
		onLongClickedPhotoItem(mSelectedPhoto, position);
		return false;
	}

	/**
	 * True only when a photo is selected and its small thumbnail state is LOAD_OK. Null,
	 * PROCESSING or LOAD_FAIL all give false and disable print, wallpaper and share.
	 */
	protected boolean checkPhotoLoadedOkOrNot(){
		boolean checkPhotoLoadFinish = false;
		if(mSelectedPhoto == null) {
			Log.e(TAG, "checkEnableEditPhoto->photoInfo is null");
		} else {
			EThumbnailState state = mSelectedPhoto.getThumbnailSmallState();
			if(state != EThumbnailState.LOAD_OK) {
				Log.e(TAG, "checkEnableEditPhoto->photoInfo is not OK, waiting");
			} else {
				checkPhotoLoadFinish = true;
			}
		}
		return checkPhotoLoadFinish;
	}
	
	/**
	 * Empty hook for subclasses; it runs after mSelectedPhoto is updated.
	 */
	protected void onLongClickedPhotoItem(PhotoInfo photoInfo, int position) {}

	/**
	 * Dispatches the footer and title bar buttons by view id; any other id is ignored.
	 */
	@Override
	public void onClick(View v) {
		Log.i(TAG, "on Click action");
		if (v.getId() == R.id.ok) {
			Log.i(TAG, "on Click OK");
			onClickOK();
			
		} else if (v.getId() == R.id.cancel) {
			Log.i(TAG, "on Click Cancel");
			onClickCancel();
		} else if(v.getId() == R.id.check_all) {
			Log.i(TAG, "on Click Check all");
			onClickCheckAll();
		} else if (v.getId() == R.id.clear_all) {
			Log.i(TAG, "on Click Clear all");
			onClickClearAll();
		} else if (v.getId() == R.id.menu) {
			Log.i(TAG, "on Click menu");
			onClickMenuBtn();
		}
	}

	protected void onClickMenuBtn() {
		openOptionsMenu();
	}
	
	/**
	 * Only sets RESULT_OK; the activity is not finished here.
	 */
	protected void onClickOK() {
		setResult(RESULT_OK);

	}
	
	/**
	 * click cancel button
	 */
	protected void onClickCancel() {
		// In multi-select, cancel only leaves that mode; otherwise it finishes with
		// RESULT_CANCELED.
		if(mMultiSelectionMode) {
			switchMultiSelectionMode(false);
		} else {
			setResult(RESULT_CANCELED);
			finish();						
		}
	}
	
	/**
	 * click button check all photo
	 */
	protected void onClickCheckAll() {
		// The selection is rebuilt from empty, so pressing it twice adds no duplicates. Photos in
		// LOAD_FAIL are skipped, just as onItemClick skips them.
		if(mPhotoList != null) {
			mSelectedPhotoList.clear();
			for(PhotoInfo photoInfo : mPhotoList) {
				if(photoInfo != null && photoInfo.getThumbnailSmallState() != EThumbnailState.LOAD_FAIL) {
					photoInfo.setSelected(true);
					mSelectedPhotoList.add(photoInfo);
				}
			}
			notifyDataChanged();
		}
	}
	/**
	 * click button clear all photo selected
	 */
	protected void onClickClearAll() {
		// Unchecks every photo and empties the selection; failed photos are included, which does
		// no harm because they are never checked.
		if(mPhotoList != null) {
			mSelectedPhotoList.clear();
			for(PhotoInfo photoInfo : mPhotoList) {
				if(photoInfo != null ) {
					photoInfo.setSelected(false);
				}
			}
			notifyDataChanged();
		}
	}
	
	/**
	 * The button views must exist in the current layout; the visibility is passed straight to the
	 * view.
	 */
	protected void setVisibilityOkBtn(int visibility) {
		View okBtn = findViewById(R.id.ok);
		okBtn.setVisibility(visibility);
	}
	
	protected void setVisibilityMenuBtn(int visibility) {
		View menuBtn = findViewById(R.id.menu);
		menuBtn.setVisibility(visibility);
	}
	
	protected void setVisibilityCancelBtn(int visibility) {
		View cancelBtn = findViewById(R.id.cancel);
		cancelBtn.setVisibility(visibility);
	}

	
	/**
	 * Hides the progress dialog first. A new alert is built only when none is showing, and show()
	 * is guarded because the activity may already be closing when an error arrives.
	 */
	private void createAbnormalDialog(String title, String message) {
		Log.d(TAG, "createAbnormalDialog");
		showProgressDlg(false);
		if (mAbnormalDialog == null || !mAbnormalDialog.isShowing()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			if (title != null) {
				builder.setTitle(title);
			}
			builder.setMessage(message);
			builder.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						}
					});
			mAbnormalDialog = builder.create();
			try {
				if (!mAbnormalDialog.isShowing()) {
					mAbnormalDialog.show();
				}
			} catch (Exception e) {
				Log.e(TAG, "PhotoListActivitywas be destroyed");
			}
		}
	}
	
	/**
	 * Marks the photo LOAD_FAIL and unselects it; that state keeps it out of single and check-all
	 * selection.
	 */
	protected void reportLoadingThumbnailFail(PhotoInfo photoInfo) {

		photoInfo.setSelected(false);
		
		/**
		 * notify the loading has occurred error
		 */
		photoInfo.cleanThumbnailSmall();
		photoInfo.setThumbnailSmallState(EThumbnailState.LOAD_FAIL);
	}

	/**
	 * load 1 thumbnail
	 */
	protected void loadOneThumbnail(PhotoInfo photoInfo) {
		// Called by the base class's loader with an index from getItem, so null means the index
		// was out of range.
		if (photoInfo == null) {
			Log.e(TAG, "photo is null, creating thumb is fail");
			return;
		}

		/**
		 * if photo is processing, it will return;
		 */
		if(photoInfo.getThumbnailSmallState() == EThumbnailState.PROCESSING) {
			Log.w(TAG, "photo:" + photoInfo.getFilePath() + " is processing, cancel load one thumbnail");
			return;
		}

		photoInfo.setThumbnailSmallState(EThumbnailState.PROCESSING);

		long startTime = System.currentTimeMillis();
		Bitmap bitmap = onCreateSmallBitmap(photoInfo);
		
		/**
		 * if activity is destroyed, return
		 * It happens when user was destroyed this activity, We need caching thumbnail until here to cancel
		 * because caching image can use much time
		 */
		if (mIsDestroyed) {
			Log.w(TAG, "Activity is destroyed, cancel decode thumbnail - Step 1:after parse resolution");
			reportLoadingThumbnailFail(photoInfo);
			return;
		}
		ControllerUtil.setupPhotoThumbnailSmall(photoInfo, bitmap, true );
		
		Log.d(TAG, "Load thumbnail finished,fileName="+photoInfo.getFileName()+",TIME=" + (System.currentTimeMillis() - startTime));
	}
	
	/**
	 * Handler when get message of photo thumbnail
	 */
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// Every message except MSG_NOTIFY_ADAPTER falls through to the tail below, which
			// closes all progress dialogs and starts the slideshow tab check.
			switch (msg.what) {
			case MSG_LOAD_FINISH:
				setupNoImageView(false);
				Log.d(TAG, "MSG_LOAD_FINISH");
				copyToPhotoListAll();
				
				if(mGroupMode == NORMAL_MODE) {
					Log.d(TAG, "NORMAL_MODE");
					// A date folder was open, so the title ends in "(name)". For "Trip(Other)",
					// the "(" is at 4 and the ")" at 10, and substring(5, 10) gives "Other", which
					// refilters the freshly loaded list.
					if(isShowPhotoListByTakenDateMode) {
						String titleBar = getTitleBar();
						int start = titleBar.lastIndexOf("(");
						int end = titleBar.lastIndexOf(")");
						String albumName = titleBar.substring(start + 1, end);
						getPhotoListByTakenDate(albumName);
					} else {
						notifyDataChanged();
						startLoadingThumbnailsWithDefaultDelay();
					}
				
				} else {
					Log.d(TAG, "TAKEN_DATE_FOLDER_MODE");	
					// don't change this position,
					// We must clear before grouping
					mTakenDataAlbumAdapter.clear();
					mTakenDataAlbumAdapter.notifyDataSetChanged();
					groupTakenDate();
				}
				break;
			case MSG_NO_DATA:
				setupNoImageView(true);
				break;
			case MSG_ALBUM_DELETED:
				setupNoImageView(true);
				notifyDataChanged();
				Toast.makeText(getBaseContext(), getString(R.string.msg_album_not_exits)
					, Toast.LENGTH_LONG).show();
				break;
			case MSG_CONNECT_ERROR:
				setupNoImageView(true);
				showProgressBar(false);
				notifyDataChanged();
				createAbnormalDialog(getString(R.string.title_error),
						getString(R.string.msg_network_error));
				break;
			case MSG_NOTIFY_ADAPTER:
				if (mGridViewAdapter != null) {
					Log.d(TAG, "notify data set changed");
					mGridViewAdapter.notifyDataSetChanged();
				}
				return;
			default:
				break;
			}
			// Shared tail: whatever the outcome, the progress indicators of this screen and of its
			// parent are closed.
			showSearchProgessDlg(false);
			showProgressDlg(false);
			if (getParentActivity() != null) {
				getParentActivity().showProgressDlg(false);
			}
			startCheckingSlideshowTab();
		} // end of handleMessage
	};

	@Override
	public void onTabChanged(String tabId) {
		super.onTabChanged(tabId);
		// The first tab change after creation is skipped because onCreate has already started a
		// load.
		if (mIsThefirstTime) {
			Log.d(TAG, "on Tab Changed, this is the first time, don't reload photo list");
			mIsThefirstTime = false;
		} else {
			Log.d(TAG, "on Tab Changed, reload photo list now");
		
			setupGridview(getResources().getConfiguration().orientation);
			onRefreshPhotoList();
		}
	}
	
	/**
	 *  refresh Photo List
	 */
	public void onRefreshPhotoList() {
		// A refresh always goes through loadPhotoList and never uses the static backup.
		loadPhotoList();
	}

	@Override
	public void onBackEvent() {
		// Back has three steps: it first leaves multi-select, then leaves the taken-date grid or
		// an open date folder through changeGroupMode, and only then frees memory and returns to
		// the root screen.
		Log.i(TAG, "onBackEvent is in group mode=" + mGroupMode + ",mIsInPhotoListOfGroup=" + mIsInPhotoListOfGroup);
		if(mMultiSelectionMode) {
			switchMultiSelectionMode(false);
		} else if (mGroupMode == TAKEN_DATE_FOLDER_MODE || mIsInPhotoListOfGroup) {
			changeGroupMode();
		} else {
			setVisibleTakenDateButton(false);
			freeMemories();
			backToRootScreen();
		}
	}

	protected void setEnabledMenuItem(MenuItem item, boolean enabled) {
		if(item != null) item.setEnabled(enabled);
	}
	
	/**
	 * True while a single date folder opened from the taken-date grid is shown in the normal grid.
	 */
	protected boolean mIsInPhotoListOfGroup = false;
	
	/**
	 * backup photo list all, back to normal view
	 */
	private void copyToPhotoListAll() {
		// Copies the references only, into a separate list, so replacing or filtering mPhotoList
		// later leaves this full set intact for restoring normal mode and for regrouping.
		Log.d(TAG, "copyToPhotoListAll");
		mPhotoListAll.clear();
		Log.d(TAG, "mPhotoList.size():"+mPhotoList.size());
		
		for (int i = 0; i < mPhotoList.size(); i++) {
			mPhotoListAll.add(mPhotoList.get(i));
		}
	}
	
	/**
	 * setup view taken date mode
	 */
	private void updateTakenDataModeLayout(int orientation) {
		// Same sizing as setupGridview, but with the album screen's column and row counts.
		mTakenDataAlbumAdapter.updateOrientation(orientation);
		mGridViewTakenDate.setNumColumns(YubeeUtils.getNumberColumInAlbumScreen(this));
		mTakenDataAlbumAdapter.setNumberRows(YubeeUtils.getNumberRowInAlbumScreen(this));
	}
	
	/**
	 * mGroupMode changes at once on the calling thread; only the icon update is posted to the UI
	 * thread.
	 */
	private void changeTakenDateModeIcon(final boolean isTakenDateMode) { 
		if(isTakenDateMode) {
			mGroupMode = TAKEN_DATE_FOLDER_MODE;
		} else {
			mGroupMode = NORMAL_MODE;
		}
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				setTakenDateModeIcon(isTakenDateMode);
			}
		});
	}
	
	/**
	 * Frees the photo grid's thumbnails and the date groups' preview drawables.
	 */
	public void freeMemories() {
		clearAllThumbnails();
		mTakenDataAlbumAdapter.freeMemories();
	}
	
	/**
	 * Toggles between the two modes and always turns multi-select off first. From a date folder
	 * (mode NORMAL, flag set) it goes to taken-date mode, and groupTakenDate then restores the
	 * full list. Leaving taken-date mode runs onChangeToNormalMode on the UI thread.
	 */
	protected void changeGroupMode() {

		Log.d(TAG, "changeGroupMode of mTakenDataListener mGroupMode="+mGroupMode);
		mIsInPhotoListOfGroup = false;
		mMultiSelectionMode = false;	// must set this mode off in this mode
		mSelectedPhotoList.clear();
		if (mGroupMode == NORMAL_MODE) {
			showProgressBar(false);
			showProgressDlg(true);
			stopLoadingThumbnails();
			changeTakenDateModeIcon(true);
			
			mTakenDataAlbumAdapter.clear();
			mTakenDataAlbumAdapter.notifyDataSetChanged();
			onChangeToTakenMode();
		}
		else {
			changeTakenDateModeIcon(false);
			showProgressBar(false);
			
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					onChangeToNormalMode();
				}
			});
		}
		
	}
	
	/**
	 * Rebuilds mPhotoList from mPhotoListAll after freeing thumbnails, then shows either the
	 * notice or the grid and restarts lazy loading.
	 */
	protected void onChangeToNormalMode() {
		Log.d(TAG, "onChangeToNormalMode" );
		
		freeMemories();
		mPhotoList.clear();
		mGridViewAdapter.notifyDataSetChanged();
		
		for (int i = 0; i < mPhotoListAll.size(); i++) {
			mPhotoList.add(mPhotoListAll.get(i));
		}
		
		mGridViewTakenDate.setVisibility(View.GONE);

		if( mPhotoList.isEmpty() ) {
			setupNoImageView(true);
		} else {
			setupNoImageView(false);
		}
		startLoadingThumbnails();
	}
	
	/**
	 *
	 * check there is photo for slideshow or not
	 * @return
	 */
	@Override
	protected boolean isTherePhotosForSlideshow() {
		// Slideshow is offered only when the currently shown list is non-empty, so an open date
		// folder limits it to that folder.
		boolean isEnableSS = false;
		if(mPhotoList!=null && mPhotoList.size() > 0) {
			isEnableSS = true;
		}
		Log.d(TAG,"checking there is photo for slideshow???===> Result = "+isEnableSS);
		return isEnableSS;
	}
	
	
	/**
	 * Shows the date grid at once. The thread only posts groupTakenDate back to the UI thread, so
	 * grouping runs after the current UI work has finished.
	 */
	protected void onChangeToTakenMode() {
		Log.d(TAG, "onChangeToTakenMode");
		
		mGridView.setVisibility(View.GONE);

		if (mPhotoList.isEmpty()) {
			mTextViewNoImage.setVisibility(View.VISIBLE);
			mGridViewTakenDate.setVisibility(View.GONE);
		} else {
			mTextViewNoImage.setVisibility(View.GONE);
			mGridViewTakenDate.setVisibility(View.VISIBLE);
		}
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						groupTakenDate();
					}
				});
			}
		}).start();
	}
	
	/**
	 * Switches to normal mode with the folder filter applied. It appends "(name)" to the title,
	 * and that suffix is read back in handler and stripped in groupTakenDate.
	 */
	protected void showPhotoListByTakenDateMode(int position) {
		Log.d(TAG, "showPhotoListByTakenDateMode at posotion:"+position);
		
		changeTakenDateModeIcon(false);
		mGridView.setVisibility(View.VISIBLE);
		/**
		 * display photo list contained in this taken date group
		 */
		mGridViewTakenDate.setVisibility(View.GONE);
		PhotoAlbumTakenDateInfo photoAlbumInfo = (PhotoAlbumTakenDateInfo) mTakenDataAlbumAdapter.getItem(position);
		if (photoAlbumInfo != null) {
			String albumName = photoAlbumInfo.getAlbumName();
			Log.d(TAG, "albumName:"+albumName);
			String title = getTitleBar() + "(" + albumName + ")"; 
			setTitle(title);
			getPhotoListByTakenDate(albumName);
			mIsInPhotoListOfGroup = true;
		}
	}
	
	/**
	 * Set while mPhotoList holds a filtered date folder; groupTakenDate and handler use it to
	 * restore or reapply the filter.
	 */
	protected boolean isShowPhotoListByTakenDateMode = false;

	/**
	 * Filters the current mPhotoList, so it must still hold the full set when called. The "Other"
	 * folder matches photos without a taken date, ignoring case. Other folders match photos whose
	 * formatted date equals the name. The adapter is rebound to the new list, while mPhotoListAll
	 * keeps everything.
	 */
	private void getPhotoListByTakenDate(String albumName) {
		isShowPhotoListByTakenDateMode = true;
		PhotoInfoList photoInfoList = new PhotoInfoList();
		PhotoInfo photoInfo;
		for (int i = 0; i < mPhotoList.size(); i++) {
			photoInfo = mPhotoList.get(i);
			if (photoInfo != null) {
				Date takeDate = photoInfo.getTakenDate();
				if (albumName.equalsIgnoreCase(mNoTakenDateFolderName) && takeDate == null) {
					photoInfoList.add(photoInfo);
				} else {
					String format = ControllerUtil.convertTakenDateToFolderName(takeDate);
					if (format != null && format.equalsIgnoreCase(albumName)) {
						photoInfoList.add(photoInfo);
					}
				}
			}
		}
		mPhotoList = photoInfoList;
		mGridViewAdapter.setItemsList(mPhotoList);
		
		notifyDataChanged();
		
		startLoadingThumbnails();
	}

	/**
	 * Full snapshot filled by copyToPhotoListAll; it is the restore source for normal mode and for
	 * regrouping.
	 */
	protected PhotoInfoList mPhotoListAll = new PhotoInfoList();

	/**
	 * taken date mode listener
	 */
	private View.OnClickListener mTakenDataListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Registered through setOnTakenDateGroupClickListener in onCreate; each click switches
			// the mode.
			changeGroupMode();
		}
	};

	protected int mGroupMode = NORMAL_MODE;

	protected PhotoAlbumAdapter mTakenDataAlbumAdapter = null;
	/**
	 * Shown only in TAKEN_DATE_FOLDER_MODE; its cells are PhotoAlbumItemView instances holding the
	 * preview stacks.
	 */
	protected GridView mGridViewTakenDate = null;
	
	/**
	 * group photo list by take date
	 */
	private void groupTakenDate() {
		// Runs on the UI thread. It frees old drawables, restores the full list if a folder was
		// open, buckets photos by folder name, fills the adapter and then loads previews off the
		// UI thread.
		freeMemories();
		
		Log.d(TAG, "groupTakenDate");
		HashMap<String, PhotoInfoList> map = new HashMap<String, PhotoInfoList>();
		int i = 0;

		if(isShowPhotoListByTakenDateMode) {
			mPhotoList.clear();
			for (i = 0; i < mPhotoListAll.size(); i ++) {
				mPhotoList.add(mPhotoListAll.get(i));
			}
			isShowPhotoListByTakenDateMode = false;
			String titleBar = getTitleBar();
			// Strips the "(name)" suffix added by showPhotoListByTakenDateMode; for "Trip(Other)"
			// the "(" at 4 leaves "Trip".
			final int end = titleBar.lastIndexOf("(");
			titleBar = titleBar.substring(0, end);
			setTitle(titleBar);
		}
		
		
		PhotoInfo photoInfo = null;
		for (i = 0; i < mPhotoList.size(); i++) {

			photoInfo = mPhotoList.get(i);
			if (photoInfo != null) {
				Date takeDate = photoInfo.getTakenDate();
				// Photos without a taken date all go into the "Other" bucket.
				if(takeDate == null) {
					if (map.containsKey(mNoTakenDateFolderName)) {
						PhotoInfoList list = map.get(mNoTakenDateFolderName);
						list.add(photoInfo);
					} else {
						PhotoInfoList list = new PhotoInfoList();
						list.add(photoInfo);
						map.put(mNoTakenDateFolderName, list);
					}
					continue;
				}

				String formatTakenDate = ControllerUtil.convertTakenDateToFolderName(takeDate);
				
				if (map.containsKey(formatTakenDate) == false) {
					PhotoInfoList list = new PhotoInfoList();
					list.add(photoInfo);
					map.put(formatTakenDate, list);
				} else {
					PhotoInfoList list = map.get(formatTakenDate);
					list.add(photoInfo);
				}
			}
		}
		Set<String> keySet = map.keySet();
		
		Object[] array = keySet.toArray();
		// Keys sort in reverse natural string order, so "Other" lands among the date keys by plain
		// character comparison. For keys "A", "B" and "Other" the order is Other, B, A.
		Arrays.sort(array, Collections.reverseOrder());
		PhotoInfoList photoList;
		
		PhotoAlbumTakenDateInfo photoAlbumInfo;
		ArrayList<String> photoPathList;
		int size;
		for(int ari = 0; ari < array.length; ari++) {
			String key = (String) array[ari];
			photoList = map.get(key);
			photoAlbumInfo = new PhotoAlbumTakenDateInfo();
			photoAlbumInfo.setAlbumName(key);
			
			if(photoList != null) {
				photoAlbumInfo.setPhotoInfoList(photoList);
				photoAlbumInfo.setCount(photoList.size());
				
				photoPathList = new ArrayList<String>();
				// at most 4 thumbnails are shown per taken-date group
				if( photoList.size() < 4 ) {
					// A folder with two photos keeps both paths, and one with nine keeps the first
					// four.
					size = photoList.size();
				} else {
					size = 4;
				}
				
				for (i = 0; i < size; i++) {
					photoInfo = photoList.get(i);
					if (photoInfo != null) {
						String filePath = photoInfo.getFilePath();
						photoPathList.add(filePath);
					}
				}
	
				photoAlbumInfo.setThumbnailsPath(photoPathList);
					
				mTakenDataAlbumAdapter.addItem(photoAlbumInfo);
			}
		}
		
		// The progress dialog closes once the groups are listed, before their preview images
		// exist.
		showProgressDlg(false);
		mTakenDataAlbumAdapter.notifyDataSetChanged();
		
		if (mTakenDataAlbumAdapter.getCount() == 0) {
			mTextViewNoImage.setVisibility(View.VISIBLE);
			mGridViewTakenDate.setVisibility(View.GONE);
		}else {
			mTextViewNoImage.setVisibility(View.GONE);
			mGridViewTakenDate.setVisibility(View.VISIBLE);
			loadThumbnailsThreadTakenDateMode();

		}
	}
	
	/**
	 * Loads previews group by group on a worker thread and stops as soon as the mode has gone back
	 * to normal, so it does no work for a hidden grid.
	 */
	private void loadThumbnailsThreadTakenDateMode() {
		Log.d(TAG, "loadThumbnailsThread->START");
		showProgressBar(true);
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < mTakenDataAlbumAdapter.getCount(); i++) {
					
					if( mGroupMode == NORMAL_MODE) {
						Log.w(TAG, "Changed to normal mode so don't load thumbnail for take date mode");
						return;
					}
					PhotoAlbumTakenDateInfo photoAlbumInfo = (PhotoAlbumTakenDateInfo) mTakenDataAlbumAdapter.getItem(i);
					loadThumbnailsTakenDateMode(photoAlbumInfo);
				}

				showProgressBar(false);
				
				Log.d(TAG, "loadThumbnailsThread->END");
			}
		}).start();
	}

	/**
	 * Builds at most four drawables for a group, walking from the last path to the first so that
	 * the first photo is added last. Missing or empty paths and failed decodes use the unavailable
	 * placeholder. Existing thumbnail lists are appended to, and each added drawable triggers an
	 * adapter refresh on the UI thread.
	 */
	protected void loadThumbnailsTakenDateMode(PhotoAlbumInfo photoAlbumInfo) {
		Log.d(TAG, "loadThumbnails");
		if (photoAlbumInfo != null && !mIsDestroyed) {
			ArrayList<String> thumbnailsPath = photoAlbumInfo.getThumbnailsPath();
			ArrayList<Drawable> thumbnails = photoAlbumInfo.getThumbnails();
			
			if (thumbnails == null) {
				thumbnails = new ArrayList<Drawable>();
				photoAlbumInfo.setThumbnails(thumbnails);
			}
			
			if (thumbnailsPath != null && thumbnailsPath.size() > 0) {
				int size = thumbnailsPath.size();

				int i;
				Bitmap tmpBitmap;
				
				// Starts at the last path, capped at index 3; for example, size 3 gives i = 2, 1
				// and 0.
				if (size < 4) {
					i = size - 1;
				} else {
					i = 3;
				}

				for (; i >= 0; i--) {
					boolean needRecycled = false;
					tmpBitmap = null;
					
					if (i >= thumbnailsPath.size()) {
						Log.w(TAG,"i = " + i + ", larger than size="+ thumbnailsPath.size());
						thumbnails.add(new ColorDrawable(Color.BLUE));

					} else {
						try {
							String path = thumbnailsPath.get(i);

							if (path == null || path.equals("")) {
								Drawable drawable = ControllerUtil.getUnAvailableThumbnailSmall(PhotoListActivity.this);
								tmpBitmap = BitmapUtil.convertDrawableToBitmap(drawable);									
							} else {
								tmpBitmap = createThumbnail(path);
							}
							
						} catch (Exception e) {
							e.printStackTrace();
						} catch (OutOfMemoryError e) {
							e.printStackTrace();
							if(needRecycled) {
								try {
									tmpBitmap.recycle();
								} catch (Exception e1) {
									e1.printStackTrace();
								}
							}
						}
						try {
							if(tmpBitmap == null) {
								Drawable drawable = ControllerUtil.getUnAvailableThumbnailSmall(PhotoListActivity.this);
								tmpBitmap = BitmapUtil.convertDrawableToBitmap(drawable);
							} else {
								/*
								 * must scale thumbnail to correctly size
								 * 
								 * when thumbnail size is changed, you must change this size to difference thumbnail size
								 * 
								 */
								tmpBitmap = BitmapUtil.scaleCorrectlySizeBitmap(tmpBitmap,
										160, 120, false);
							}

							// With exactly two photos the pair tilts -10 and +10 degrees. With
							// three or four, the rear ones use the default rotation and index 0 is
							// only framed, without rotation.
							if (i > 0) {
								if (size == 2) {
									Bitmap bmp = BitmapUtil.rotateAndFrameBitmap(tmpBitmap, 
											true, -10.0F);
									if (bmp != null) {
										thumbnails.add(new BitmapDrawable(bmp));
									}

								} else {
									Bitmap bmp = BitmapUtil.rotateAndFrameBitmap(tmpBitmap, true);
									if (bmp != null) {
										thumbnails.add(new BitmapDrawable(bmp));
									}
								}
							} else {
								if (size == 2) {
									Bitmap bmp = BitmapUtil.rotateAndFrameBitmap(tmpBitmap, 
											true, 10.0F);
									if (bmp != null) {
										thumbnails.add(new BitmapDrawable(bmp));
									}
								} else {
									Bitmap bmp = BitmapUtil.frameBitmap(tmpBitmap, true);
									if (bmp != null) {
										thumbnails.add(new BitmapDrawable(bmp));
									}
								}
							}
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									mTakenDataAlbumAdapter.notifyDataSetChanged();
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						} catch (OutOfMemoryError e) {
							e.printStackTrace();
						}
					}
				}
			} else {
				Log.e(TAG, "thumbnail path is null of album "+ photoAlbumInfo.getAlbumName());
			}
		}
	}
	
	/**
	 * Returns null by default, so every preview falls back to the unavailable placeholder unless a
	 * subclass decodes the path.
	 */
	protected Bitmap createThumbnail(String url) {
		return null;
		
	}
	

	/**
	 * Null for an out-of-range index, because getItem checks the bounds.
	 */
	protected PhotoInfo getPhotoInfo(int index) {
		return (PhotoInfo) getItem(index);
	}

	/**
	 * Loader callback for one index; the decode runs on the caller's thread.
	 */
	@Override
	protected void onLoadingThumbnail(int index) {
		PhotoInfo photoInfo;
		photoInfo = getPhotoInfo(index);
		loadOneThumbnail(photoInfo);
	}

	@Override
	protected int getFirstVisiblePosition() {
		return mGridView.getFirstVisiblePosition();
	}

	@Override
	protected int getLastVisiblePosition() {
		return mGridView.getLastVisiblePosition();
	}

	@Override
	protected int getCount() {
		return mPhotoList == null? 0 : mPhotoList.size();
	}

	/**
	 * Returns null for any index outside 0 to size-1; for example, index 5 on a five-photo list
	 * gives null instead of throwing.
	 */
	@Override
	protected Object getItem(int index) {
		return (mPhotoList == null || mPhotoList.size() == 0 || index < 0 || index >= mPhotoList.size())? null : mPhotoList.get(index);
	}

	/**
	 * Returns true only when an entry exists at the index; only its small thumbnail is released.
	 */
	@Override
	protected boolean clearThumbnailAtIndex(int index) {
		boolean isClear = false;
		Object object = getItem(index);
		if (object != null) {
			PhotoInfo photoInfo = (PhotoInfo) object;
			photoInfo.cleanThumbnailSmall();
			isClear = true;
		}
		return isClear;
	}

	/**
	 * Asks a decode that is already running to stop; an index with no entry is ignored.
	 */
	@Override
	protected void onCancelLoadingThumbnail(int index) {
		PhotoInfo photoInfo = getPhotoInfo(index);
		if (photoInfo != null) {
			photoInfo.requestCancelDecodeSmallBitmap();
		}
	}
	
	@Override
	protected EThumbnailState getThumbnailState(int index) {
		Object photoInfo = getItem(index);
		if(photoInfo == null) return null;
		return ((PhotoInfo)photoInfo).getThumbnailSmallState();
	}
	
	@Override
	protected void onStartSlideshow() {
		// Loading is stopped and off-screen thumbnails are released so the slideshow starts with
		// as much memory free as possible.
		stopLoadingThumbnails();
		clearThumbnailsOutsideView();
	}
	
	/**
	 * Empty hook; subclasses start printing for the given photo.
	 */
	protected void onPrint(PhotoInfo selectedPhoto) {}
	
	/**
	 * Treats the package as installed when the package manager finds its info; a
	 * NameNotFoundException gives false.
	 */
	private boolean appInstalled(String uri){
		boolean result = false;
	    PackageManager pm = getPackageManager();
	    try {
	        pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
	        result = true;
	    }
	    catch (PackageManager.NameNotFoundException e) {
	        
	    }
	    Log.d(TAG, "appInstalled: "+result);
	    return result;
	}
	
	/**
	 * Asks the user to install the print app. On yes it sets isInFront, so the package receiver
	 * prints once the install completes, and then opens the store page. No does nothing beyond
	 * closing the dialog.
	 */
	private void linkToGooglePlay() {
		Log.d(TAG, "linkToGooglePlay");
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.starprint_install_req))
				.setMessage(getString(R.string.msg_install_starprint))
				.setCancelable(false).setPositiveButton(
						R.string.yes_label, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								isInFront = true;
								System.out.println("--------linkToGooglePlay, isInFront="+isInFront);
								Intent intent;
								try {
								    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.soldarix.starprint"));
								    startActivity(intent);
								} catch (ActivityNotFoundException anfe) {
								    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.soldarix.starprint"));
								    startActivity(intent);
								}
							}
						}).setNegativeButton(R.string.no_label,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.cancel();
									}
								});
		AlertDialog alertDeleteDlg = builder.create();
		alertDeleteDlg.show();
	}
	
	protected void startStarPrint (String imageFilePath) {
		try {
			if(!mIsStop) {
				Log.d(TAG, "=======>startStarPrint: "+imageFilePath);
				Intent intent = new Intent("com.soldarix.starprint.action.print_image");
				intent.setType("image/*");
				intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imageFilePath)));
				startActivity(intent);
			}
		} catch (Exception e) {
			Log.printStackTrace(TAG, e);
		}
	}

}
