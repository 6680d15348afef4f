/*
 * Supplies the local-storage behaviour of the photo list: small thumbnails built from files on the
 * device, and delete, copy, move and share entries that act on several photos at once. A thumbnail
 * comes from the embedded EXIF thumbnail when one exists, otherwise from a decode of the file
 * scaled to a 160x120 target. The context menu, the options menu and enableFunctionsMultiSelection
 * share the same item IDs, and a selection routes to the onMulti* hooks, which are empty here so
 * subclasses supply the action.
 */
package jp.co.zallanor.yubee.management;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import com.soldarix.lib.image.ImageInfoUtil;
import com.soldarix.lib.util.ImageOperation;
import com.soldarix.lib.util.ImageResolution;
import com.soldarix.lib.util.Log;

import jp.co.zallanor.yubee.R;
import jp.co.zallanor.yubee.data.common.EYubeeMode;
import jp.co.zallanor.yubee.data.photo.PhotoInfo;
import jp.co.zallanor.yubee.data.photo.PhotoInfoList;
import jp.co.zallanor.yubee.utils.MenuDef;
import jp.co.zallanor.yubee.utils.YubeePhotoFrame;

/**
 * {@link PhotoListActivity} class which contains some local specific methods.
 *
 */
public abstract class PhotoListOnLocal extends PhotoListActivity
{
	//debug var
	private static final String TAG = "PhotoListActivity";

	/**
	 * Create thumbnail and then return the bitmap.
	 */
	@Override
	protected Bitmap onCreateSmallBitmap(PhotoInfo photo)
	{
		// Returns null for a null photo, an empty path, a destroyed activity or any failure while
		// decoding, so callers get either a usable bitmap or null.
		if(photo == null) {
			Log.e(TAG, "photo is null, creating thumb is fail");
			return null;
		}

		String photoFilePath = photo.getFilePath();
		Log.d(TAG, "creating thumbnails by path: " + photoFilePath);
		if (photoFilePath == null || photoFilePath.equals(""))
			return null;

		//Thumbnail bitmap
		Bitmap srcBitmap = null;

		//Image resolution
		ImageResolution thumb = new ImageResolution(160, 120);

		//EXIF thumbnail data, if any
		byte[] thumbData = ImageInfoUtil.getThumbnailBytes(photo.getFilePath());

		// The EXIF bytes are read before this check. A destroyed activity therefore still pays for
		// that read, but it skips the decode, reports the load as failed and returns null.
		if(mIsDestroyed)
		{
			//activity is destroyed, so just return
			Log.w(TAG, "Activity is destroyed, cancel decode thumbnail - Step 1:after parse resolution");
			reportLoadingThumbnailFail(photo);
		}
		else
		{
			try
			{
				// An embedded EXIF thumbnail is decoded as it is, without scaling, and only the
				// file-decode path uses the 160x120 target.
				if(thumbData!=null)
					srcBitmap = BitmapFactory.decodeByteArray(thumbData, 0, thumbData.length);
				else  {
					//not found EXIF thumb, so create it manually
					ImageResolution fileRes = new ImageResolution(thumb.width, thumb.height);

					ImageResolution photoRes = null;
					// The resolution is parsed from the file only once per photo and cached with
					// setResolution, so later requests for the same photo skip the parse.
					if(photo.getResolution()!=null) {
						photoRes = photo.getResolution();
					} else {
						Log.w(TAG, "photo:" + photo.getFilePath() + ", resolution = null, parse resolution now");
						//time measuring
						long t0 = System.currentTimeMillis();
						photoRes = ImageOperation.getImageResolution(photo.getFilePath());
						Log.w(TAG, "parse OK, time to get resolution: " + (System.currentTimeMillis()-t0) + ", w=" + photoRes.width + ", h=" + photoRes.height);
						//save to photo
						photo.setResolution(photoRes);
					}

					//decode a bitmap from file
					srcBitmap = ImageOperation.decodeBitmap(photoFilePath, photoRes, fileRes);
				}
			}
			catch(Exception ex) {
				// Both exceptions and OutOfMemoryError are caught, so one unreadable or oversized
				// file gives a null thumbnail instead of ending the caller.
				ex.printStackTrace();
			}
			catch(OutOfMemoryError error) {
				error.printStackTrace();
			}
		}

		return srcBitmap;
	}


	@Override
	protected void onCreateContextMenuInGroupMode(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenuInGroupMode(menu, v, menuInfo);
		// The share, delete, copy and move entries are added only in FATHER_MODE; other modes get
		// only super's items. mMultiSelectionMode is true only while these items are added and is
		// reset to false before the method returns.
		if(YubeePhotoFrame.getYubeeMode(this)== EYubeeMode.FATHER_MODE) {
		    mMultiSelectionMode = true;
		    // The share submenu gets the Picasa and mail targets. The delete, copy and move IDs match
		    // the ones that onContextItemSelected and the options menu handle.
		    SubMenu ShareMenu = menu.addSubMenu(
		        0,         // Group ID
		        MenuDef.MENU_SHARE, // Item ID
				0, // Order
				R.string.menu_share // Title
		    );
		    checkRelatedUploadPluginInstallYet(ShareMenu);
		    ShareMenu.add(0, MenuDef.MENU_PICASAUPLOAD, 0, getString(R.string.menu_picasaupload));
		    ShareMenu.add(0, MenuDef.MENU_SENDEMAIL, 0, getString(R.string.menu_sendemail));
			
		    menu.add(0, MenuDef.MENU_MULTI_DELETE, 0, getString(R.string.menu_delete));
		    menu.add(0, MenuDef.MENU_MULTI_COPY, 0, getString(android.R.string.copy));
		    menu.add(0, MenuDef.MENU_MULTI_MOVE, 0, getString(R.string.menu_move));
		    mMultiSelectionMode = false;
		}
	}


	/**
	 * Context menu in group mode
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
	    Log.d(TAG, "onContextItemSelected item=" + item.getTitle());
		// When a taken group was long-pressed, its whole photo list becomes mSelectedPhotoList,
		// and delete, copy and move act on that list. Other IDs, including the share targets, fall
		// through to the code below.
		if(mSelectedTakenGroup != null)
		{
			mSelectedPhotoList = mSelectedTakenGroup.getPhotoInfoList();
			switch(item.getItemId())
			{
			case MenuDef.MENU_MULTI_DELETE:
				{
					onMultiDeleteSelected(mSelectedPhotoList);
					return true;
				}
			case MenuDef.MENU_MULTI_COPY:
				{
					onMultiCopySelected(mSelectedPhotoList);
					return true;
				}
			case MenuDef.MENU_MULTI_MOVE:
				{
					onMultiMoveSelected(mSelectedPhotoList);
					return true;
				}
			}
		}

		//group mode 1: let super handle the item in multi-selection mode
		if(mGroupMode == 1) {
			mMultiSelectionMode = true;
			boolean ret = super.onContextItemSelected(item);
			mMultiSelectionMode = false;
			return ret;
		}

		return super.onContextItemSelected(item);
	}


	/**
	 * Add the multi-selection items to the options menu
	 * @param menu
	 *            the menu to be initialized.
	 * @return true if you would like the menu to be displayed, false if it
	 *         should never be displayed.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		// All four entries use the multi-select group, and the method always returns true so the menu is
		// shown. enableFunctionsMultiSelection enables or disables these entries by ID.
		menu.add(MenuDef.MENU_GROUP_MULTI_SELECT, MenuDef.MENU_MULTI_SHARE, 0, R.string.menu_share).setIcon(android.R.drawable.ic_menu_share);
		menu.add(MenuDef.MENU_GROUP_MULTI_SELECT, MenuDef.MENU_MULTI_DELETE, 0, getString(R.string.menu_delete)).setIcon(android.R.drawable.ic_menu_delete);
		menu.add(MenuDef.MENU_GROUP_MULTI_SELECT, MenuDef.MENU_MULTI_COPY, 0, getString(android.R.string.copy)).setIcon(R.drawable.ic_menu_copy);
		menu.add(MenuDef.MENU_GROUP_MULTI_SELECT, MenuDef.MENU_MULTI_MOVE, 0, getString(R.string.menu_move)).setIcon(R.drawable.ic_menu_move);
		return true;
	}

	/**
	 * Event handler for menu items
	 * @see #onCreateOptionsMenu(Menu)
	 * @param item
	 *            the menu item that was selected.
	 * @return false allows normal menu processing to proceed, true consumes it here.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId()) {
			case MenuDef.MENU_MULTI_SHARE:
				onMultiShareSelected(mSelectedPhotoList);
				break;
			case MenuDef.MENU_MULTI_DELETE:
				onMultiDeleteSelected(mSelectedPhotoList);
				break;
			case MenuDef.MENU_MULTI_COPY:
				Log.d(TAG, "multy copy");
				onMultiCopySelected(mSelectedPhotoList);
				break;
			case MenuDef.MENU_MULTI_MOVE:
				onMultiMoveSelected(mSelectedPhotoList);
				break;
		}
		// super is called for every item, including the four handled above, and its result is
		// returned, so these IDs are passed on as well.
		return super.onOptionsItemSelected(item);
	}


	@Override
	protected void enableFunctionsMultiSelection(Menu menu, boolean isEnable)
	{
		super.enableFunctionsMultiSelection(menu, isEnable);

		MenuItem item;
		item = menu.findItem(MenuDef.MENU_MULTI_SHARE);
		// findItem returns null for an ID that is not in the menu, so each lookup is checked
		// before the item is enabled or disabled.
		if(item!=null)
			item.setEnabled(isEnable);

		item = menu.findItem(MenuDef.MENU_MULTI_DELETE);
		if(item!=null)
			item.setEnabled(isEnable);

		item = menu.findItem(MenuDef.MENU_MULTI_COPY);
		if(item!=null)
			item.setEnabled(isEnable);

		item = menu.findItem(MenuDef.MENU_MULTI_MOVE);
		if(item!=null)
			item.setEnabled(isEnable);

	}


	/**
	 * Event handler for delete multi selected photo
	 */
	protected void onMultiDeleteSelected(PhotoInfoList selectedPhotoList)
	{
	}

	/**
	 * Event handler for share multi selected photo
	 */
	protected void onMultiShareSelected(PhotoInfoList selectedPhotoList)
	{
	}

	/**
	 * Event handler for move multi selected photo
	 */
	protected void onMultiMoveSelected(PhotoInfoList selectedPhotoList)
	{
	}

	/**
	 * Event handler for copy multi selected photo
	 */
	protected void onMultiCopySelected(PhotoInfoList selectedPhotoList)
	{
	}

	@Override
	protected void onPrint(PhotoInfo photo) {
		super.onPrint(photo);
	    // A local photo already has a file on the device, so its path goes straight to
	    // startStarPrint after super's handling.
	    startStarPrint(photo.getFilePath());
	}
}
