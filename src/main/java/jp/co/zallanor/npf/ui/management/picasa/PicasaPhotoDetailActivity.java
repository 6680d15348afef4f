/*
 * Shows the details of one Picasa photo at a time on top of the PhotoDetailOnServer viewer,
 * filling a landscape and a portrait set of views with title, taken date, description and taken
 * place. Each time the base class reports a newly shown photo, an unread photo is marked read
 * through the Picasa service and its list position is recorded; on back, those positions and the
 * base class's marked photo IDs are returned to the caller. The menus offer saving the original
 * image to a folder chosen in a file browser, and sharing a shortened photo link through the
 * Twitter screen. The save flow spans two calls: a menu handler stores the photo and its URL in
 * fields, and onActivityResult for request 101 reads them to start the download task.
 */
package jp.co.zallanor.npf.ui.management.picasa;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soldarix.dpf.picasa.controller.PicasaController;
import com.soldarix.dpf.picasa.data.PicasaAccount;
import com.soldarix.dpf.picasa.data.PicasaAlbumInfo;
import com.soldarix.dpf.picasa.data.PicasaPhotoInfo;
import com.soldarix.dpf.picasa.service.PicasaService;
import com.soldarix.lib.util.Log;
import com.soldarix.lib.util.SDCardUtil;
import com.soldarix.mail.utils.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import jp.co.zallanor.npf.controller.slideshow.SlideshowPicasaDBUtil;
import jp.co.zallanor.npf.data.photo.PhotoPicasaInfo;
import jp.co.zallanor.yubee.R;
import jp.co.zallanor.yubee.controller.ControllerUtil;
import jp.co.zallanor.yubee.data.common.EYubeeMode;
import jp.co.zallanor.yubee.data.photo.PhotoInfo;
import jp.co.zallanor.yubee.filebrowser.SDCardFileManager;
import jp.co.zallanor.yubee.management.PanelMenu;
import jp.co.zallanor.yubee.management.PanelMenuItem;
import jp.co.zallanor.yubee.management.PhotoDetailOnServer;
import jp.co.zallanor.yubee.utils.BitlyAndroidApi;
import jp.co.zallanor.yubee.utils.MenuDef;
import jp.co.zallanor.yubee.utils.YubeePhotoFrame;

/**
 * Supplies the Picasa-specific callbacks of the detail viewer and handles clicks on the two map
 * buttons, one per orientation.
 */
public class PicasaPhotoDetailActivity extends PhotoDetailOnServer implements android.view.View.OnClickListener {

	private static final String TAG = "PicasaPhotoDetailActivity";

	/**
	 * Start photo index.
	 */
	public static final String KEY_START_INDEX = "start.index";

	/**
	 * Result extra under which onBackAction returns the list positions of photos that were marked
	 * read on this screen.
	 */
	public static final String KEY_PHOTO_INDEX_LIST = "key_photo_index_list";
	
	/**
	 * This key used to save photo's id that displaying on Picasa photo view.
	 */
	public static final String KEY_PHOTO_ID = "picasa.photo.id";

	/**
	 * Set by the save and Twitter handlers from the selected photo; onActivityResult reads it when
	 * the file browser returns, so it must be set before request 101 starts.
	 */
	private PhotoPicasaInfo mPhotoPicasaInfo;
	/**
	 * This key used to save album's id that displaying on Picasa photo view.
	 */
	public static final String KEY_ALBUM_ID = "picasa.album.id";

	public static final String KEY_ALBUM_NAME = "picasa.album.name";

	/**
	 * Album ID from the launching intent, used as the album when recording a read photo whose own
	 * album info is null.
	 */
	private String albumId;
	/**
	 * Album name from the launching intent, used as the title when a photo carries no album info.
	 */
	private String albumName;

	private SlideshowPicasaDBUtil mSlideshowPicasaUtil;

	/**
	 * Left null when the account lookup in onCreate throws.
	 */
	private PicasaAccount selectedAccount = null;

	/**
	 * The photo title
	 */
	private TextView mTitlePhotoLandscape;
	private TextView mTitlePhotoPortrait;

	/**
	 * The photo descriptions
	 */
	private TextView mDescriptionConentLandscape;
	private TextView mDescriptionConentPortrait;

	/**
	 * The photo taken date
	 */
	private TextView mTakenDateLandscape;
	private TextView mTakenDatePortrait;

	/**
	 * The taken-place rows start hidden in setupPhotoInfo and are shown only by showTakenPlace
	 * when a place string is known.
	 */
	private LinearLayout takenPlaceLayout = null;
	private LinearLayout takenPlaceLayoutPort;
	private TextView mTakenPlaceLandscape;
	private TextView mTakenPlacePortrait;

	private Button mMapLand;
	private Button mMapPort;

	/**
	 * Used for the account lookup and for the read and new-photo bookkeeping in onUpdatePhotoInfo.
	 */
	private PicasaService mPicasaService = null;

	/**
	 * The current photo's id
	 */
	private String mCurrentPhotoId = "";

	/**
	 * The variable checks whether the current photo is available at the Picasa
	 * server or not.
	 */
	private boolean mPhotoIsAvaiable = false;

	/**
	 * Used as a set of positions: key and value are the same decimal string, so showing position 3
	 * twice still stores the single entry "3" -> "3".
	 */
	private HashMap<String, String> mPhotoIndexReadList  = new HashMap<String, String>();

	private SDCardUtil mSDCardUtil = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate");

		// The service, intent extras and account are prepared before super.onCreate so these
		// fields already hold values while the base class creates the screen.
		mPicasaService = new PicasaController(getBaseContext());
		// get photo id and album id
		Intent intent = getIntent();
		if (intent != null) {
			// getStringExtra returns null when the extra is absent, replacing the empty-string
			// default.
			mCurrentPhotoId = intent.getStringExtra(KEY_PHOTO_ID);
			albumId = intent.getStringExtra(KEY_ALBUM_ID);
		}

		mSDCardUtil = new SDCardUtil(this);
		mSlideshowPicasaUtil = new SlideshowPicasaDBUtil(this);
		
		try {
			selectedAccount = mPicasaService.getSelectedAccount();
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onCreate(savedInstanceState);

		if(getIntent().getExtras()!=null){
			albumName = getIntent().getExtras().getString(KEY_ALBUM_NAME);
		}
		// Binds the detail views after super.onCreate; the text fields used by onUpdatePhotoInfo
		// are set here.
		setupPhotoInfo();
	}

	@Override
	protected boolean isSupportSDCardChecking() {
		// Returns false for the base class's SD card check hook; this screen checks the card
		// itself only when the user saves.
		return false;
	}
	
	@Override
	protected void onResume() {
		Log.i(TAG, "onResume");
		super.onResume();
		// Repeated on every resume, so the save button stays hidden each time the screen returns
		// to the front.
		hideSaveBtnOnEditToolbar();
	}

	@Override
	protected void onPause() {
		Log.i(TAG, "onPause");
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		Log.i(TAG, "onDestroy");
		super.onDestroy();
	}

	/**
	 * Menu creation.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Save and Twitter entries exist only in father mode, and start disabled until the current
		// photo has loaded.
		if (YubeePhotoFrame.getYubeeMode(this) == EYubeeMode.FATHER_MODE) {
			menu.add(Menu.NONE, MenuDef.MENU_SAVE_SDCARD, 0, getString(R.string.menu_save_to_sdcard)).setIcon(android.R.drawable.ic_menu_save).setEnabled(checkPhotoLoadedOkOrNot());
			menu.add(Menu.NONE, MenuDef.MENU_UPLOAD_TWITTER, 0, getString(R.string.menu_upload_twitter)).setIcon(R.drawable.ic_menu_twitter).setEnabled(checkPhotoLoadedOkOrNot());
		}

		// Delete and resize from the base menu are removed, matching onDeletePhoto returning
		// false.
		menu.removeItem(MenuDef.MENU_DELETE);
		menu.removeItem(MenuDef.MENU_RESIZE);
		return true;
	}

	/**
	 * Menu preparation
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Re-evaluated each time the menu opens, since the load state changes as the user moves
		// between photos; the null checks cover modes where the items were never added.
		boolean isOKForEdit = checkPhotoLoadedOkOrNot();
		if (menu != null && menu.findItem(MenuDef.MENU_UPLOAD_TWITTER) != null) 
		{
			menu.findItem(MenuDef.MENU_UPLOAD_TWITTER).setEnabled(isOKForEdit);
		}
		if (menu != null && menu.findItem(MenuDef.MENU_SAVE_SDCARD) != null) 
		{
			menu.findItem(MenuDef.MENU_SAVE_SDCARD).setEnabled(isOKForEdit);
		}
		hideUploadPluginMenu(menu);
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Respond to a menu item being clicked.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The base handler runs first for every item; this method always reports the selection as
		// handled.
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {

		case MenuDef.MENU_SAVE_SDCARD:
			PhotoInfo photoInfo = getSelectedPhotoInfo();
			if (photoInfo == null) 
			{
				Log.e(TAG, "selected photo is null, delete is error");
				break;
			}
			// The cast holds because createPhotoInfo makes the base list out of PhotoPicasaInfo
			// objects.
			mPhotoPicasaInfo = (PhotoPicasaInfo)photoInfo;
			// The original-size URL is stored before the browser opens and later passed as the
			// download URL to the save task.
			savedPath = mPhotoPicasaInfo.getPicasaPhotoInfo().getThumbnailUrlOriginal();
			saveToSDCard();
			break;
		case MenuDef.MENU_UPLOAD_TWITTER:
			onUploadTwitter();
			break;
		default:
			break;
		}

		return true;
	}

	@Override
	public void onPreparePanelMenu(PanelMenu menu) {
		super.onPreparePanelMenu(menu);
		if (YubeePhotoFrame.getYubeeMode(this) == EYubeeMode.FATHER_MODE) {
			// No null checks are needed here because these items are looked up only in father
			// mode, the same mode in which onCreatePanelMenu adds them.
			menu.findItem(MenuDef.MENU_SAVE_SDCARD).setEnabled(checkPhotoLoadedOkOrNot());
			menu.findItem(MenuDef.MENU_UPLOAD_TWITTER).setEnabled(checkPhotoLoadedOkOrNot());
			hideUploadPluginPanelMenu(menu);
		}

	}

	@Override
	public void onCreatePanelMenu(PanelMenu menu) {
		super.onCreatePanelMenu(menu);
		// Panel menu counterpart of onCreateOptionsMenu: same removals, same father-mode-only
		// entries.
		menu.removeItem(MenuDef.MENU_DELETE);
		menu.removeItem(MenuDef.MENU_RESIZE);
		if (YubeePhotoFrame.getYubeeMode(this) == EYubeeMode.FATHER_MODE) 
		{
			PanelMenuItem menuItem = new PanelMenuItem(this, MenuDef.MENU_SAVE_SDCARD, getString(R.string.menu_save_to_sdcard), getResources().getDrawable(android.R.drawable.ic_menu_save) );
			menu.add(menuItem, Menu.NONE, -1);
			PanelMenuItem menuItem1 = new PanelMenuItem(this, MenuDef.MENU_UPLOAD_TWITTER, getString(R.string.menu_upload_twitter), getResources().getDrawable(R.drawable.ic_menu_twitter) );
			menu.add(menuItem1, 1, 0);
		}
	}


	@Override
	public void onPanelItemSelected(PanelMenuItem item) {
		super.onPanelItemSelected(item);
		switch (item.getId()) {

		// Same save flow as the options menu: remember the photo and its original URL, then open
		// the folder browser.
		case MenuDef.MENU_SAVE_SDCARD:
			PhotoInfo photoInfo = getSelectedPhotoInfo();
			if (photoInfo == null) 
			{
				Log.e(TAG, "selected photo is null, delete is error");
				break;
			}
			mPhotoPicasaInfo = (PhotoPicasaInfo)photoInfo;
			savedPath = mPhotoPicasaInfo.getPicasaPhotoInfo().getThumbnailUrlOriginal();
			saveToSDCard();
			break;
		case MenuDef.MENU_UPLOAD_TWITTER:
			onUploadTwitter();
			break;
		default:
			break;
		}
	}

	private void onUploadTwitter() 
	{
		PhotoInfo photoInfo = getSelectedPhotoInfo();
		if (photoInfo == null) 
		{
			Log.e(TAG, "selected photo is null, delete is error");
			return;
		}
		mPhotoPicasaInfo = (PhotoPicasaInfo) photoInfo;
		// The share link is built from the account's user ID and the photo info, so a selected
		// account is required here.
		final String path = PicasaController.getPhotoLink(selectedAccount
				.getUserID(), mPhotoPicasaInfo.getPicasaPhotoInfo());

		Intent shareIntent = new Intent();
		shareIntent.setClass(this, ShareTwitter.class);
		// Any exception while setting up or calling the shortener falls back to the full link, so
		// the share screen always receives a "linkSharePath" extra.
		try {
			BitlyAndroidApi bitlyShorter = new BitlyAndroidApi();
			bitlyShorter.setUp();
			shareIntent.putExtra("linkSharePath", bitlyShorter
					.GetShortUrlAsShouldBeUsed(path));
		} catch (Exception e) {
			shareIntent.putExtra("linkSharePath", path);
		}

		startActivity(shareIntent);
	}

	/**
	 * Save the current displayed photo onto SD card.
	 */
	private void saveToSDCard() 
	{
		// Without a mounted card only a toast is shown and the browser is not opened, so
		// onActivityResult never sees request 101 in that case.
		if (!SDCardUtil.checkSDCardMounted()) {
			showToastMsg(getString(jp.co.zallanor.photoframe.R.string.msg_no_sdcard));
		} else {
			Intent intent = new Intent(this, SDCardFileManager.class);
			// 101: request code of the file browser
			startActivityForResult(intent, 101);
		}

	}

	protected void cancelDownload() {
	}

	/**
	 * Setup photo information.
	 */
	public void setupPhotoInfo() {
		Log.d(TAG, "setupPhotoInfo");
		// Both orientation layouts are registered, and both sets of views are looked up so every
		// update writes to each of them.
		setupPhotoInfoLayout(jp.co.zallanor.photoframe.R.layout.picasa_photo_detail, jp.co.zallanor.photoframe.R.layout.picasa_photo_detail_portrait);
		// init landscape layout, taken the view of landscape layout to display on device
		mTitlePhotoLandscape = (TextView) findViewById(jp.co.zallanor.photoframe.R.id.title_photo);
		mTakenDateLandscape = (TextView) findViewById(jp.co.zallanor.photoframe.R.id.taken_date);
		mDescriptionConentLandscape = (TextView) findViewById(jp.co.zallanor.photoframe.R.id.description_conent);
		mTakenPlaceLandscape = (TextView) findViewById(jp.co.zallanor.photoframe.R.id.pi_take_place_land);
		mMapLand = (Button)findViewById(jp.co.zallanor.photoframe.R.id.btn_map_land);

		// init portrait layout, taken the view of portrait layout to display on device
		mTitlePhotoPortrait = (TextView) findViewById(jp.co.zallanor.photoframe.R.id.title_photo_portrait);
		mTakenDatePortrait = (TextView) findViewById(jp.co.zallanor.photoframe.R.id.taken_date_portrait);
		mDescriptionConentPortrait = (TextView) findViewById(jp.co.zallanor.photoframe.R.id.description_conent_portrait);
		mTakenPlacePortrait = (TextView) findViewById(jp.co.zallanor.photoframe.R.id.pi_take_place_port);		

		mMapPort = (Button)findViewById(jp.co.zallanor.photoframe.R.id.btn_map_port);
		mMapLand.setOnClickListener(this);
		mMapPort.setOnClickListener(this);
		
		takenPlaceLayout = (LinearLayout)findViewById(jp.co.zallanor.photoframe.R.id.takenplacelayout);
		takenPlaceLayoutPort = (LinearLayout)findViewById(jp.co.zallanor.photoframe.R.id.takenplacelayoutport);
		// Hidden until showTakenPlace receives a non-null place.
		takenPlaceLayout.setVisibility(View.GONE);
		takenPlaceLayoutPort.setVisibility(View.GONE);
	}

	@Override
	public void onUpdatePhotoInfo(PhotoInfo photoInfo, int photoPosition) {
		Log.d(TAG, "onUpdate photo info at " + photoPosition );
		// With no photo the six text fields are cleared; the taken-place rows keep their previous
		// state.
		if (photoInfo == null) {
			Log.e(TAG, "onUpdatePhotoInfo->photo info is null");
			mTitlePhotoLandscape.setText("");
			mTakenDateLandscape.setText("");
			mDescriptionConentLandscape.setText("");

			mTitlePhotoPortrait.setText("");
			mTakenDatePortrait.setText("");
			mDescriptionConentPortrait.setText("");

		} else {
			PhotoPicasaInfo picasaPhotoInfo = (PhotoPicasaInfo)photoInfo;
			PicasaPhotoInfo photoInfoTmp = picasaPhotoInfo.getPicasaPhotoInfo();
			if (photoInfoTmp != null) {
				String title = photoInfoTmp.getTitle();
				String takenDate = "";
				Date takenDateTmp = picasaPhotoInfo.getTakenDate();
				if (takenDateTmp != null) {
					// The taken date is formatted by ControllerUtil in GMT0; a null date leaves
					// the field showing only the leading space.
					takenDate = ControllerUtil.convertTakenDateToStringGMT0(takenDateTmp);
				}

				String description = photoInfoTmp.getDescription();

				// The album title comes from the photo's own album info when present, else from
				// the name passed in the intent.
				PicasaAlbumInfo albumInfo = photoInfoTmp.getAlbumInfo();
				if (albumInfo != null) {
					setAlbumTitle(albumInfo.getAlbumName());
				}else{
					setAlbumTitle(albumName);
				}
				
				// Title and date get a leading space; the description is set as is.
				mTitlePhotoLandscape.setText(" " + title);
				mTakenDateLandscape.setText(" " + takenDate);
				mDescriptionConentLandscape.setText(description);

				mTitlePhotoPortrait.setText(" " + title);
				mTakenDatePortrait.setText(" " + takenDate);
				mDescriptionConentPortrait.setText(description);
				
				// A known taken place is shown directly; otherwise, if a geo position exists,
				// showTakenPlaceThread resolves it, and with neither the rows are hidden.
				if (picasaPhotoInfo.getTakenPlace() == null) {
					if (picasaPhotoInfo.getGeoPos() != null) {
						showTakenPlaceThread(picasaPhotoInfo);
					} else {
						takenPlaceLayout.setVisibility(View.GONE);
						takenPlaceLayoutPort.setVisibility(View.GONE);
					}
				} else {
					showTakenPlace(picasaPhotoInfo.getTakenPlace());
				}

				// mark an unread photo as read
				if ( photoInfo.isUnRead() )
				{
					// The flag is cleared first, so a later update for the same photo object skips
					// this bookkeeping.
					picasaPhotoInfo.setUnRead(false);
					// The photo is recorded as loaded for the account's user name, then removed
					// from the new-photo records; a failed removal is only logged and does not
					// undo the read mark.
					String photoId = photoInfoTmp.getPhotoID();
					//this photo have loaded.
					mPicasaService.insertPhotoInfo(selectedAccount.getUserName(), photoId, albumInfo != null ? albumInfo.getAlbumID() : albumId);
					// Positions, not photo IDs, are collected here for the back result.
					if(!mPhotoIndexReadList.containsKey(""+photoPosition)){
						mPhotoIndexReadList.put(""+photoPosition, ""+photoPosition);
					}
					boolean result = mPicasaService.deletePhotoNew(selectedAccount.getUserName(), photoId);
					if( result == false ){
						Log.e(TAG, "delete photoId=" + photoId + " to out of new db is fail" );
					}else{
						Log.i(TAG, "delete photoId=" + photoId + " to out of new db is OK" );
					}
				}
			}
		}

	}

	
	private void showPhotoInfo(final PhotoInfo photoInfo) {
		runOnUiThread(new Runnable() {

			public void run() {
				if (photoInfo == null) {
					Log.e(TAG, "onUpdatePhotoInfo->photo info is null");
					mTitlePhotoLandscape.setText("");
					mTakenDateLandscape.setText("");
					mDescriptionConentLandscape.setText("");

					mTitlePhotoPortrait.setText("");
					mTakenDatePortrait.setText("");
					mDescriptionConentPortrait.setText("");

				} else {
					PhotoPicasaInfo picasaPhotoInfo = (PhotoPicasaInfo)photoInfo;
					PicasaPhotoInfo photoInfoTmp = picasaPhotoInfo.getPicasaPhotoInfo();
					if (photoInfoTmp != null) {
						String title = photoInfoTmp.getTitle();
						String takenDate = "";
						Date takenDateTmp = picasaPhotoInfo.getTakenDate();
						if (takenDateTmp != null) {
							takenDate = ControllerUtil.convertTakenDateToStringGMT0(takenDateTmp);
						}

						String description = photoInfoTmp.getDescription();

						PicasaAlbumInfo albumInfo = photoInfoTmp.getAlbumInfo();

						if (albumInfo != null) {
							setAlbumTitle(albumInfo.getAlbumName());
						}else{
							setAlbumTitle(albumName);
						}

						mTitlePhotoLandscape.setText(" " + title);
						mTakenDateLandscape.setText(" " + takenDate);
						mDescriptionConentLandscape.setText(description);

						mTitlePhotoPortrait.setText(" " + title);
						mTakenDatePortrait.setText(" " + takenDate);
						mDescriptionConentPortrait.setText(description);
					}
				}
			}
		});
	}


	@Override
	protected void onLoadPhotoInfoList() {

		// No list is loaded here; the base handler is told at once that loading is finished.
		mHandler.notifyLoadPhotoListFinish();
	}

	/**
	 * Return the read photo indexes and the marked photo ids to the caller.
	 */
	@Override
	protected void onBackAction() {
		// The base back handling runs first, then the result intent is built and the screen
		// finishes.
		super.onBackAction();

		Intent data = new Intent();
		ArrayList<String> photoIndexList = new ArrayList<String>();
		Set<String> keySet = mPhotoIndexReadList.keySet();
		// Positions are copied in HashMap key order, so the returned list is not sorted by
		// position.
		if(keySet!=null && keySet.iterator()!=null){
			Iterator<String> interator = keySet.iterator();
			String index ;
			while(interator.hasNext()){
				index = interator.next();
				photoIndexList.add(index);
			}
		}
		
		// IDs come from the base class's mPhotoIDMap and are returned under
		// "key_photo_id_mark_list".
		ArrayList<String> markPhotoIDList = new ArrayList<String>();
		Set<String> markKeySet = mPhotoIDMap.keySet();
		if(markKeySet!=null && markKeySet.iterator()!=null){
			Iterator<String> interator = markKeySet.iterator();
			String id ;
			while(interator.hasNext()){
				id = interator.next();
				markPhotoIDList.add(id);
			}
		}
		
		data.putStringArrayListExtra("key_photo_id_mark_list", markPhotoIDList);
		data.putStringArrayListExtra(KEY_PHOTO_INDEX_LIST, photoIndexList);
		// The result is RESULT_OK even when both lists are empty.
		setResult(Activity.RESULT_OK, data);
		finish();
	}

	@Override
	protected void onShowPhotoDetailDlg(PhotoInfo photoInfo) {
		// Details are shown in a Picasa-specific dialog built from the given photo.
		PicasaPhotoDetailDlg photoDlg = new PicasaPhotoDetailDlg(this);
		photoDlg.setPhotoInfo(photoInfo);
		photoDlg.create().show();
	}

	@Override
	protected boolean onDeletePhoto(PhotoInfo phoInfo) 
	{
		// Deleting is not supported here; the delete menu entries are removed.
		return false;
	}

	@Override
	protected int getPhotoStartIndex() {
		// Falls back to position 0 when the intent or the KEY_START_INDEX extra is missing.
		int indexPhoto = 0;
		Intent intent = getIntent();
		if( intent != null ) {
			indexPhoto = intent.getIntExtra(KEY_START_INDEX, 0);
			Log.d(TAG, "Picasa detailt index = " + indexPhoto );
		}
		return indexPhoto;
	}

	/**
	 * Download URL chosen by the save handlers and read when the file browser returns.
	 */
	private String savedPath;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult( requestCode, resultCode, data );
		switch (requestCode) {
		// Matches the request code used by saveToSDCard.
		case 101:
			// A null result intent means no folder was chosen, so nothing is saved.
			if(data!=null){
				String currentDirectory = data.getStringExtra("current_directory");
				if (Utility.NotFoundCard()) {
					Log.d(TAG, "mounted");
					Toast.makeText(this, jp.co.zallanor.photoframe.R.string.msg_no_sdcard,
							Toast.LENGTH_LONG).show();
					// finish() does not return, so the save below is skipped explicitly after
					// the no-card toast.
					finish();
					return;
				}
				File sd = Environment.getExternalStorageDirectory();
				// The external storage root must be writable; otherwise only an error toast is
				// shown.
				boolean canWrite = sd.canWrite();
				if (!canWrite) {
					Toast.makeText(this, R.string.text_save_sdcard_error,
							Toast.LENGTH_LONG).show();
				} else {
					// An empty folder path from the browser skips the save.
					if (!TextUtils.isEmpty(currentDirectory)) {
						// The selection state is passed to the task as "1" or "0" in the second
						// position of its arguments.
						String selectedFlag = mPhotoPicasaInfo.isSelected() ? "1"
								: "0";
						PicasaPhotoInfo phtotoInfo = mPhotoPicasaInfo.getPicasaPhotoInfo();
						// Without Picasa details there is no title for the file name, so nothing
						// is saved.
						if( phtotoInfo != null ) {
							String fileName = phtotoInfo.getTitle();
							Log.d(TAG, "filename = " + fileName);
							// The arguments are ordered as the task reads them: the download URL,
							// the selected flag, then the file name taken from the photo title.
							SavePhotoToSDCardASyncTask task = new SavePhotoToSDCardASyncTask(this,mPhotoPicasaInfo,currentDirectory);
							task.execute(savedPath, selectedFlag, fileName);
						}
						
					}
				}
			}
			
			break;

		default:
			break;
		}

	}

	@Override
	protected PhotoInfo createPhotoInfo() {
		// Makes every photo in the base list a PhotoPicasaInfo, which the casts in this class rely
		// on.
		return new PhotoPicasaInfo();
	}

	@Override
	protected boolean onSavePhotoSpecification(PhotoInfo photoPicasaInfo, int startPosPhotoInList) {
		// Reports success without storing anything.
		return true;
	}

	@Override
	public void onClick(View v) {
		
		// Both map buttons act the same way, since only one orientation's button is visible at a
		// time.
		if( v.getId() == jp.co.zallanor.photoframe.R.id.btn_map_land || v.getId() == jp.co.zallanor.photoframe.R.id.btn_map_port  ){
			PhotoInfo photoInfo = getSelectedPhotoInfo();

			// The selected photo's geo position and taken-place text are handed to ControllerUtil
			// to open a map application.
			String geoInfo = photoInfo.getGeoPos();
			
			String address = photoInfo.getTakenPlace(getBaseContext());
			
			ControllerUtil.startMapAplication(this, geoInfo, address);
		}
	}
	
	@Override
	protected void showTakenPlace(final String takenPlaceTemp) {
		// Posts the view changes to the UI thread so callers on other threads can use it.
		runOnUiThread(new Runnable() {

			public void run() {
				String takenPlace = takenPlaceTemp;
				// A null place hides both rows and sets the text to a single space; a place such
				// as "Park" shows the rows with " Park".
				if (takenPlace == null) {
					takenPlace = "";
					takenPlaceLayout.setVisibility(View.GONE);
					takenPlaceLayoutPort.setVisibility(View.GONE);
				} else {
					takenPlaceLayout.setVisibility(View.VISIBLE);
					takenPlaceLayoutPort.setVisibility(View.VISIBLE);
				}
				mTakenPlaceLandscape.setText(" " + takenPlace);
				mTakenPlacePortrait.setText(" " + takenPlace);
			}
		});
	}

}
