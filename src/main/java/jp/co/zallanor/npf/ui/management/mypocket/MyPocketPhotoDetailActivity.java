/*
 * Shows photos fetched through the Storage SDK in a detail pager and lets the user save the
 * original of the selected photo to external storage. Small and large bitmaps are requested by
 * file ID at two download sizes. Saving runs in steps that share state through fields: a menu or
 * panel item stores the chosen photo in mPhotoMyPocketInfo, saveToSDCard opens a folder picker
 * with request code 101, onActivityResult keeps the chosen folder in path and starts the original
 * download, and DownloadOriginalCallback writes the returned bytes under that folder. Many
 * base-class hooks are overridden only to log or to return a fixed value.
 */
package jp.co.zallanor.npf.ui.management.mypocket;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.soldarix.lib.util.Log;
import com.soldarix.lib.util.SDCardUtil;
import com.soldarix.mail.utils.Utility;
import com.garrebex.mypocketsdk.ApiClientException;
import com.garrebex.mypocketsdk.Storage;
import com.garrebex.mypocketsdk.common.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

import jp.co.zallanor.npf.data.photo.PhotoMyPocketInfo;
import jp.co.zallanor.yubee.R;
import jp.co.zallanor.yubee.data.photo.PhotoInfo;
import jp.co.zallanor.yubee.filebrowser.SDCardFileManager;
import jp.co.zallanor.yubee.management.PanelMenu;
import jp.co.zallanor.yubee.management.PanelMenuItem;
import jp.co.zallanor.yubee.management.PhotoDetailOnServer;
import jp.co.zallanor.yubee.utils.MenuDef;

public class MyPocketPhotoDetailActivity extends PhotoDetailOnServer {

	/**
	 * Intent extra holding the position of the photo to show first; getPhotoStartIndex reads it
	 * and falls back to 0.
	 */
	public static final String KEY_START_INDEX = "start.index";
	
	/**
	 * Modes passed as the second argument of Storage.getFile: a 150px image for small bitmaps, an
	 * 800px image for large ones, and the original file for saving.
	 */
	private final int DOWNLOAD_MODE_150PX  = 1;
	private final int DOWNLOAD_MODE_800PX  = 2;
	private final int DOWNLOAD_ORIGINAL    = 3;
	
	/**
	 * One callback instance is reused for every original download, and it reads mPhotoMyPocketInfo
	 * and path when the data arrives, so those fields must still describe the requested photo at
	 * that point.
	 */
	private DownloadOriginalCallback mDownloadOriginal;
	private final String TAG = MyPocketPhotoDetailActivity.class.getSimpleName();
	/**
	 * Photo chosen for saving, set when the save item is picked and read again in onActivityResult
	 * and in the download callback.
	 */
	private PhotoMyPocketInfo mPhotoMyPocketInfo = null;
	/**
	 * Folder returned by SDCardFileManager, empty until a result arrives; writeToSDCard resolves
	 * file names against it.
	 */
	private String path="";	
	private File mFile;
	
	/*-------------------------------------------------------*/
	public MyPocketPhotoDetailActivity() {
		super();
		mDownloadOriginal = new DownloadOriginalCallback(this);
	}

	/*-------------------------------------------------------*/
	/**@see jp.co.zallanor.yubee.management.PhotoDetailOnServer#onCreate()
	 * */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected Bitmap onCreateSmallBitmap(PhotoInfo photoInfo, int pos) {
		Log.d(TAG, "onCreateSmallBitmap pos: " + pos + ", photo: " + photoInfo);
		// get mypocket info
		PhotoMyPocketInfo info = (PhotoMyPocketInfo) photoInfo;
		// start to request bitmap
		return BitmapRequestHelper.requestBitmap(info.getFileID(), DOWNLOAD_MODE_150PX);
	}

	@Override
	protected Bitmap onCreateLargeBitmap(PhotoInfo photoInfo, int pos) {
		Log.d(TAG, "onCreateLargeBitmap pos: " + pos + ", photo: " + photoInfo);
		// get mypocket info
		PhotoMyPocketInfo info = (PhotoMyPocketInfo) photoInfo;
		// start to request bitmap
		return BitmapRequestHelper.requestBitmap(info.getFileID(), DOWNLOAD_MODE_800PX);
	}
	
	/**
	 * @see android.app.Activity#onPrepareOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Recomputed each time the menu is shown, so the save item becomes enabled once the
		// current photo has finished loading.
		boolean isOKForEdit = checkPhotoLoadedOkOrNot();
		if (menu != null && menu.findItem(MenuDef.MENU_SAVE_SDCARD) != null) {
			menu.findItem(MenuDef.MENU_SAVE_SDCARD).setEnabled(isOKForEdit);
		}
		
		hideUploadPluginMenu(menu);
		
		return super.onPrepareOptionsMenu(menu);
	}	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		
		menu.add(0, MenuDef.MENU_SAVE_SDCARD, 0,
				getString(R.string.menu_save_to_sdcard))
					.setIcon(android.R.drawable.ic_menu_save)
					.setEnabled(checkPhotoLoadedOkOrNot());
		
		// Items that the superclass may have added for delete, resize, detail and print are
		// removed, leaving save as this screen's own action.
		menu.removeItem(MenuDef.MENU_DELETE);
		menu.removeItem(MenuDef.MENU_RESIZE);
		menu.removeItem(MenuDef.MENU_DETAIL);
		menu.removeItem(MenuDef.MENU_PRINT);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The superclass sees every item first, and this method returns true whichever item was
		// picked.
		super.onOptionsItemSelected(item);
		
		switch (item.getItemId()) {
		case MenuDef.MENU_SAVE_SDCARD: {
			PhotoInfo selectedPhotoInfo = getSelectedPhotoInfo();
			if (selectedPhotoInfo == null) {
				Log.e(TAG, "selected photo is null, delete is error");
				break;
			}
			// Kept in a field because the save flow continues later, in onActivityResult and then
			// in the download callback.
			mPhotoMyPocketInfo = (PhotoMyPocketInfo)selectedPhotoInfo;

			saveToSDCard();
		}
		}
	
		return true;
	}
	
	@Override
	public void onPreparePanelMenu(PanelMenu menu) {
		super.onPreparePanelMenu(menu);
		
		if (menu != null && menu.findItem(MenuDef.MENU_SAVE_SDCARD) != null) {
			menu.findItem(MenuDef.MENU_SAVE_SDCARD).setEnabled(checkPhotoLoadedOkOrNot());
		}
		
		hideUploadPluginPanelMenu(menu);
	}

	@Override
	protected void onCreatePanelMenu(PanelMenu menu) {
		super.onCreatePanelMenu(menu);
		
		// Unlike the options menu, the print item is left in the panel menu.
		menu.removeItem(MenuDef.MENU_DELETE);
		menu.removeItem(MenuDef.MENU_RESIZE);
		menu.removeItem(MenuDef.MENU_DETAIL);
		
		PanelMenuItem item = new PanelMenuItem(this,
				MenuDef.MENU_SAVE_SDCARD, getString(R.string.menu_save_to_sdcard),
				getResources().getDrawable(android.R.drawable.ic_menu_save));
		
		menu.add(item, 0, -1);
	}
	
	@Override
	public void onPanelItemSelected(PanelMenuItem item) {
		super.onPanelItemSelected(item);
		
		switch (item.getId()) {
		case MenuDef.MENU_SAVE_SDCARD: {
			PhotoInfo selectedPhotoInfo = getSelectedPhotoInfo();
			if (selectedPhotoInfo == null) {
				Log.e(TAG, "selected photo is null, delete is error");
				break;
			}
			mPhotoMyPocketInfo = (PhotoMyPocketInfo)selectedPhotoInfo;

			saveToSDCard();
		}
		}
	}

	private void saveToSDCard() {
		
		// Without a mounted card a toast is shown and the folder picker never opens.
		if (!SDCardUtil.checkSDCardMounted()) {
			showToastMsg(getString( jp.co.zallanor.photoframe.R.string.msg_no_sdcard));
			return;
		}
		
		if (mPhotoMyPocketInfo == null) {
			Log.e(TAG, "mMypocketPhotoInfo is null");
			return;
		}
		
		// The picker is launched from the parent activity when this screen is hosted in one,
		// otherwise from this activity; request code 101 must match the case in onActivityResult.
		Activity parent = getParentActivity();
		if (parent == null) {
			parent = this;
		}
		Intent intent = new Intent(this , SDCardFileManager.class);
		parent.startActivityForResult(intent, 101);
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 101:
			// A null data Intent ends the flow without any message.
			if (data != null) {
				path = data.getStringExtra("current_directory");
				// When Utility.NotFoundCard returns true, the whole screen is finished after the
				// toast, not only the save.
				if (Utility.NotFoundCard()) {
					Log.d(TAG, "mounted");
					Toast.makeText(this, jp.co.zallanor.photoframe.R.string.msg_no_sdcard, Toast.LENGTH_LONG).show();
					finish();
					return;
				}

				File sd = Environment.getExternalStorageDirectory();

				// The download starts only if external storage is writable, a folder came back and
				// a photo is still selected; a storage that cannot be written shows an error
				// toast, while the other two cases end silently.
				if (sd.canWrite()) {
					if (!TextUtils.isEmpty(path)) {
						getParentActivity();
						if (mPhotoMyPocketInfo != null) {
							String filename = mPhotoMyPocketInfo.getFileName();
							String id = mPhotoMyPocketInfo.getFileID();
							Log.d(TAG, "filename = " + filename);
							downloadOriginal(id);
						}
					}
				} else {
					Toast.makeText(this, R.string.text_save_sdcard_error, Toast.LENGTH_LONG).show();
				}
			}
			break;
		default:
			break;
		}
	}
	
	private void downloadOriginal(String id) {
		// The progress dialog is hidden again by the callback's onSuccess or onFailure, or below
		// if getFile throws.
		showProgressDlg(true);
		Storage storage = new Storage();
		storage.setCallback(mDownloadOriginal);
		
		try {
			// Results come back through mDownloadOriginal, not as a return value.
			storage.getFile(id, DOWNLOAD_ORIGINAL, true);
		} catch (ApiClientException e) {
			e.printStackTrace();
			showProgressDlg(false);
			Toast.makeText(this,
					getResources().getString(jp.co.zallanor.photoframe.R.string.text_save_unsuccessful), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Writes the downloaded bytes as mFileName inside path and returns true only when they were
	 * fully written. An empty name returns false. If the name already exists, autoRename picks a
	 * timestamped name. The resolved file must lie inside the chosen folder, so a name such as
	 * ../a.jpg is rejected before any stream opens. Any exception while writing yields false.
	 */
	public boolean writeToSDCard(byte[] data, String mFileName) {
		
		if (TextUtils.isEmpty(mFileName)) {
			return false;
		}
		mFile = new File(path, mFileName);
		if (mFile.exists()) {
			mFile = autoRename(mFileName, mFile, path);
		}
		if (!isInsideFolder(path, mFile)) {
			Log.e(TAG, "file name is not inside the selected folder: " + mFileName);
			return false;
		}
		try {
			FileOutputStream dos = new FileOutputStream(mFile);
			try {
				dos.write(data);
				dos.flush();
			} finally {
				// close runs in finally so the stream is released even when write or flush throws.
				dos.close();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	private static boolean isInsideFolder(String folder, File file) {
		try {
			// Both paths are made canonical so '..' segments and symbolic links are resolved
			// before comparing; the trailing separator stops a sibling such as /sdcard/Pics2 from
			// counting as inside /sdcard/Pics. If canonicalisation fails, the file counts as
			// outside.
			String base = new File(folder, ".").getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}
	
	private File autoRename(String mFileName, File file, String filePath) {
		// Inserts the current Unix time in seconds before the last dot: with 12345 seconds,
		// photo.jpg becomes photo_12345.jpg, and a name with no dot, such as IMG, becomes
		// IMG_12345.
		int dot = mFileName.lastIndexOf('.');
		Date today = new Date();
		int seconds = (int) (today.getTime() / 1000);
		String mNewFileName = dot < 0
				? String.format("%s_%s", mFileName, seconds)
				: String.format("%s_%s%s", mFileName.substring(0, dot), seconds, mFileName.substring(dot));
		File rename = new File(filePath, mNewFileName);
		return rename;
	}
	
	private class DownloadOriginalCallback extends CustomizeRequestCallback {

		public DownloadOriginalCallback(Activity act) {
			super(act);
		}

		@Override
		public void onSuccess(Response response) {
			// Progress is hidden before the superclass runs; the bytes are saved under the
			// selected photo's file name, and the success toast appears only when writeToSDCard
			// returns true.
			showProgressDlg(false);
			super.onSuccess(response);
			Log.d(TAG, "mDownloadOriginal onSuccess");
			
			if (writeToSDCard(response.getBinarydata(), mPhotoMyPocketInfo.getFileName())) {
				Toast.makeText(MyPocketPhotoDetailActivity.this,
						getResources().getString(jp.co.zallanor.photoframe.R.string.text_save_successful), Toast.LENGTH_SHORT).show();
				Log.d(TAG, "Download Success");
			}
		}

		
		@Override
		public void onFailure(Response response) {
			showProgressDlg(false);
			super.onFailure(response);
			Toast.makeText(MyPocketPhotoDetailActivity.this,
					getResources().getString(jp.co.zallanor.photoframe.R.string.text_save_unsuccessful), Toast.LENGTH_SHORT).show();
			Log.d(TAG, "mDownloadOriginal onFailure");
		}
		
		@Override
		public void onProgress(long read, long size) {
			super.onProgress(read, size);			
		}		

		@Override
		public void onCancelled() {
			super.onCancelled();
		}
	}

	/*-------------------------------------------------------*/
	public void loadMyPocketPhotoData(String fileId, int index, boolean loadOriginal, CustomizeRequestCallback callback) {
		Storage storage = new Storage();
		storage.setCallback(callback);
		// A non-original load uses mode 4; exceptions from getFile are caught and discarded here,
		// so the callback is the only channel for results.
		int dlMode = loadOriginal ? DOWNLOAD_ORIGINAL : 4;
		try {
			storage.getFile(fileId, dlMode, true);
		} catch (Exception e) {};
	}

	/*-------------------------------------------------------*/
	/**@see jp.co.zallanor.yubee.management.PhotoDetailOnServer#isSupportSDCardChecking()
	 * */
	@Override
	protected boolean isSupportSDCardChecking() {
		Log.d(TAG, "isSupportSDCardChecking");
		return false;
	}

	/*-------------------------------------------------------*/
	/**@see jp.co.zallanor.yubee.management.PhotoDetailOnServer#createPhotoInfo()
	 * */
	@Override
	protected PhotoInfo createPhotoInfo() {
		Log.d(TAG, "createPhotoInfo");
		return null;
	}

	/*-------------------------------------------------------*/
	/**@see jp.co.zallanor.yubee.management.PhotoDetailOnServer#onBackAction()
	 * */
	@Override
	protected void onBackAction() {
		Log.d(TAG, "onBackAction");
		super.onBackAction();
		// finish follows the superclass back handling, so a back action always closes this screen.
		finish();
	}
	
	/*-------------------------------------------------------*/
	/**@see jp.co.zallanor.yubee.management.PhotoDetailOnServer#onBackPressed()
	 * */
	@Override
	public void onBackPressed() {
		Log.d(TAG, "onBackPressed");
		super.onBackPressed();
	}
	
	/*-------------------------------------------------------*/
	@Override
	public void onBackEvent() {
		Log.d(TAG, "onBackEvent");
		super.onBackEvent();
		// After the superclass handles the event, it is passed on to onBackPressed, which logs and
		// defers to the superclass.
		onBackPressed();
	}
	
	/*-------------------------------------------------------*/
	/**@see jp.co.zallanor.yubee.management.PhotoDetailOnServer#showTakenPlace(java.lang.String)
	 * */
	@Override
	protected void showTakenPlace(String takenPlaceTemp) {
		Log.d(TAG, "showTakenPlace " + takenPlaceTemp);
	}

	/*-------------------------------------------------------*/
	/**@see jp.co.zallanor.yubee.management.PhotoDetailOnServer#onUpdatePhotoInfo(jp.co.zallanor.yubee.data.photo.PhotoInfo, int)
	 * */
	@Override
	protected void onUpdatePhotoInfo(PhotoInfo photoInfo, int photoPosition) {
		Log.d(TAG, "onUpdatePhotoInfo filename " + photoInfo.getFileName() + ", position " + photoPosition);
	}

	/*-------------------------------------------------------*/
	/**@see jp.co.zallanor.yubee.management.PhotoDetailOnServer#onLoadPhotoInfoList()
	 * */
	@Override
	protected void onLoadPhotoInfoList() {
		Log.d(TAG, "onLoadPhotoInfoList");
	}
	
	/*-------------------------------------------------------*/
	/**@see jp.co.zallanor.yubee.management.PhotoDetailOnServer#onShowPhotoDetailDlg(jp.co.zallanor.yubee.data.photo.PhotoInfo)
	 * */
	@Override
	protected void onShowPhotoDetailDlg(PhotoInfo photoInfo) {
		Log.d(TAG, "onShowPhotoDetailDlg");
	}

	/*-------------------------------------------------------*/
	/**@see jp.co.zallanor.yubee.management.PhotoDetailOnServer#onDeletePhoto(jp.co.zallanor.yubee.data.photo.PhotoInfo)
	 * */
	@Override
	protected boolean onDeletePhoto(PhotoInfo photoInfo) {
		Log.d(TAG, "onDeletePhoto");
		// Reports that nothing was deleted; the delete items are also removed from both menus.
		return false;
	}

	/*-------------------------------------------------------*/
	/**@see jp.co.zallanor.yubee.management.PhotoDetailOnServer#getPhotoStartIndex()
	 * */
	@Override
	protected int getPhotoStartIndex() {
		// Defaults to the first photo when there is no Intent or the extra is absent.
		int position = 0;
		Intent intent = getIntent();
		if (intent != null) {
			position = intent.getIntExtra(KEY_START_INDEX, 0);
			Log.d(TAG, "MyPocket detail index = " + position);
		}
		return position;
	}

	/*-------------------------------------------------------*/
	/**@see jp.co.zallanor.yubee.management.PhotoDetailOnServer#onResume()
	 * */
	@Override
	protected void onResume() {
		super.onResume();
	}

	/*-------------------------------------------------------*/
	/**@see jp.co.zallanor.yubee.management.PhotoDetailOnServer#onSavePhotoSpecification(jp.co.zallanor.yubee.data.photo.PhotoInfo, int)
	 * */
	@Override
	protected boolean onSavePhotoSpecification(PhotoInfo photoInfo, int index) {
		Log.d(TAG, "onSavePhotoSpecification");
		return false;
	}
	
}
