/*
 * Shows the albums of the selected Picasa account as a grid in the shared photo-album screen, and
 * opens one album's photo list inside the same screen. onCreate builds the Picasa controller with
 * the album-list timeout handler. onLoadAlbumList fetches the albums, fills the adapter, posts a
 * handler message and then prunes the slideshow database. Two static flags, mIsNeedReloadAlbumList
 * and isShowDialog, are shared with other screens. An album can also be saved to the SD card, and
 * an account is required: without one, onResume opens the account setting screen.
 */
package jp.co.zallanor.npf.ui.management.picasa;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.soldarix.dpf.picasa.controller.PicasaController;
import com.soldarix.dpf.picasa.data.PicasaAccount;
import com.soldarix.dpf.picasa.data.PicasaAlbumInfo;
import com.soldarix.dpf.picasa.data.PicasaAlbumList;
import com.soldarix.dpf.picasa.service.PicasaService;
import com.soldarix.lib.util.Log;
import com.soldarix.lib.util.SDCardUtil;
import com.soldarix.lib.util.TimeOutHandler;
import com.soldarix.mail.utils.Utility;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.SocketException;
import java.util.ArrayList;

import jp.co.zallanor.npf.controller.common.PicasaNotification;
import jp.co.zallanor.npf.controller.slideshow.SlideshowPicasaDBUtil;
import jp.co.zallanor.npf.data.album.PhotoAlbumPicasaInfo;
import jp.co.zallanor.npf.ui.management.picasa.upload.PicasaUploadActivity;
import jp.co.zallanor.npf.ui.slideshow.SlideshowPicasaActivity;
import jp.co.zallanor.photoframe.R;
import jp.co.zallanor.yubee.controller.ControllerUtil;
import jp.co.zallanor.yubee.data.common.ESearchType;
import jp.co.zallanor.yubee.data.common.ESlideshowMode;
import jp.co.zallanor.yubee.data.common.EYubeeMode;
import jp.co.zallanor.yubee.data.photo.PhotoAlbumInfo;
import jp.co.zallanor.yubee.data.photo.SlideShowAlbumInfo;
import jp.co.zallanor.yubee.filebrowser.SDCardFileManager;
import jp.co.zallanor.yubee.management.PhotoAlbumActivity;
import jp.co.zallanor.yubee.plugin.PluginInfo;
import jp.co.zallanor.yubee.utils.MenuDef;
import jp.co.zallanor.yubee.utils.YubeePhotoFrame;

public class PicasaAlbumActivity extends PhotoAlbumActivity {
	/**
	 * Intent action that opens straight into one album's photo list; onCreate then reads the
	 * extras "picasa.album.id" and "picasa.album.name".
	 */
	public static final String ACTION_OPEN_PHOTOLIST = "action_open_picasa_photolist";
	private static final String TAG = "PicasaAlbumActivity";
    /**
     * Request code for the account setting screen; onActivityResult matches it to reload the album
     * list or to close this screen.
     */
    public static final int REQUEST_CODE_PICASA_ACC_SETTING = 11;    
    protected PicasaAccount mSelectedAccount;
    private PicasaAccount userAccount;
    protected PicasaService mPicasaService = null;
    private PicasaAlbumList albumList = null;
    
    /**
     * Album id and photo count of the last long-pressed album, kept for the context-menu "save
     * album" action and for the SD-card save task started on result 888.
     */
    private String mAlbumID;
    private int mAlbumNumPhotos;
    
    /**
     * Static, so other screens can ask for a reload; onResumeRoot reloads the list when it is set
     * and then clears it.
     */
    public static boolean mIsNeedReloadAlbumList = false;
    
    /**
     * load list album one flag
     */
    private boolean mIsLoadAlbumList = true;
    
    /**
     * Handed to the controller in onCreate and re-attached after each load; on timeout it aborts
     * the open connection and posts CONNECTION_ERROR, and a failure in abortConnect is only
     * printed, so the error message is still sent.
     */
    protected TimeOutHandler mTimeOutAlbumListHandler = new TimeOutHandler() {		
		@Override
		protected void onTimeOutEventCome() {
			Log.i(TAG, "mTimeOutAlbumListHandler: onTimeOutEventCome");
			
            try {
                mPicasaService.abortConnect();
            
            } catch (Exception e) {
                e.printStackTrace();
                
            } 
			
			mHandler.sendEmptyMessage(CONNECTION_ERROR);
		}
	};
	
	/**
	 * On timeout it aborts the connection, hides the progress dialog and shows a network-error
	 * dialog directly rather than through mHandler; syncDB stops its counter.
	 */
	private TimeOutHandler mTimeOutAllPhotoListHandler = new TimeOutHandler() {		
		@Override
		protected void onTimeOutEventCome() {
			Log.i(TAG, "mTimeOutAllPhotoListHandler: onTimeOutEventCome");
						
            try {
                mPicasaService.abortConnect();
            
            } catch (Exception e) {
                e.printStackTrace();
            } 
			
			PicasaAlbumActivity.this.showProgressDlg(false);
			PicasaAlbumActivity.this.createAbnormalDialog(getString(R.string.title_error), 
					getString(R.string.msg_network_error));
		}

	};
    
	/**
	 * Static holder of the last fetched album list; onLoadAlbumList empties the previous list
	 * object before replacing the reference.
	 */
	public static PicasaAlbumList picasaAlbumListTemp = null;
	
	
    /*********************************************************
     *                      OVERRIDE
     *********************************************************/
	@Override
    public void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate");
		
        // Built before super.onCreate so the service and its timeout handler already exist for
        // anything the base class starts during creation.
        mPicasaService = new PicasaController(this, mTimeOutAlbumListHandler);
        
        mSlideshowPicasaUtil = new SlideshowPicasaDBUtil(this);
        
        Intent intent = getIntent();
        String albumId = null;
        String albumName = null;
        if(intent != null && intent.getAction() != null && 
        		intent.getAction().equals(ACTION_OPEN_PHOTOLIST)) {
        	Log.d(TAG, "ACTION Open PicasaPhotoList, start get album id and album name now");
        	albumId = intent.getStringExtra("picasa.album.id");
        	albumName = intent.getStringExtra("picasa.album.name");
        	
        	Log.d(TAG, "start picasa album with special id " + albumId + " special name " + albumName);
        	if(albumId != null) {
        		Log.d(TAG, "Album id != null, start photo list now");
        		
        		// Set before super.onCreate, so any album-list load started during base creation
        		// already sees it and only hides the progress dialog.
        		mIsLoadAlbumList = false;
        	}
        }
        
        if(intent != null) {
        	boolean isNotification = intent.getBooleanExtra("key_notification", false);
        	// Only a true "key_notification" extra clears the cached Picasa notification; the
        	// extra defaults to false.
        	if(isNotification) { //clear cached notifiation if start from notification
                PicasaNotification.removeCachedNotification(getApplicationContext());
        	}
        }
    	
        super.onCreate(savedInstanceState);
        
        // With an album id the photo list replaces the album grid at once, and the reload flag
        // makes the grid load when the user returns to the root view.
        if(albumId != null) {
            startPicasaPhotoList(albumId, albumName);
            mIsNeedReloadAlbumList = true;
        
        } else {
            setTitle(getString(jp.co.zallanor.yubee.R.string.title_picasa_album));
        }
    }
    
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
    	// Remembers the pressed album for the save action; returning false leaves the long click
    	// unconsumed so the context menu can still open.
    	super.onItemLongClick(parent, view, position, id);
    	PhotoAlbumPicasaInfo info = (PhotoAlbumPicasaInfo) mPhotoAlbumAdapter.getItem(position);
    	if (info != null) {
    		mAlbumID = info.getPicasaAlbumInfo().getAlbumID();
    		mAlbumNumPhotos = info.getCount();
    	}
		return false;
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
       super.onCreateContextMenu(menu, v, menuInfo);
        
        menu.setHeaderTitle(R.string.menu);
        // The save item is added only in FATHER_MODE; in other modes the menu holds just the base
        // items and the header.
        if(YubeePhotoFrame.getYubeeMode(this) == EYubeeMode.FATHER_MODE) {
        	menu.add(Menu.NONE, MenuDef.MENU_SAVE_ALBUM, Menu.NONE, getString(jp.co.zallanor.yubee.R.string.menu_save_album));
        }
    }    
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case MenuDef.MENU_SAVE_ALBUM:
            	Log.d(TAG, "onContextItemSelected position ");
            	onSaveAlbumtoSdcard();
            break;
        }

        // The base class still receives every selection, including MENU_SAVE_ALBUM.
        return super.onContextItemSelected(item);
    }
    
	/**
	 * Refuses when no SD card is mounted or the remembered album has zero photos; otherwise checks
	 * the album online and opens the folder picker with request code 888.
	 */
	private void onSaveAlbumtoSdcard(){
		if(SDCardUtil.checkSDCardMounted() == false) {
        	Toast.makeText(this, getString(R.string.msg_no_sdcard), Toast.LENGTH_SHORT).show();
			return;
        	
        }else if (mAlbumNumPhotos == 0) {
        	Toast.makeText(this, getString(jp.co.zallanor.yubee.R.string.Album_is_empty), Toast.LENGTH_SHORT).show();
        	return;
        	
        } else {
    		//check account is valid before save photo to sdcard
			try {
				// A FileNotFoundException means the album is gone and posts MSG_ALBUM_DELETED
				// without opening the picker; socket and other errors are only printed, and the
				// picker still opens.
				mPicasaService.isNotAvaiableAlbum(mSelectedAccount, mAlbumID);
			} catch (FileNotFoundException e) {
				mHandler.sendEmptyMessage(MSG_ALBUM_DELETED);
				return;
			}catch (SocketException e){
				e.printStackTrace();
	    	} catch (Exception e) {
				e.printStackTrace();
			}
        }
		Intent intent = new Intent(this, SDCardFileManager.class);
		startActivityForResult(intent, 888);	
    }
    
    /**
     * {@inheritDoc}
     */
    @Override protected void onResumeRoot() {
    	super.onResumeRoot();
    	
    	Log.d(TAG, "on Resume root " + mIsNeedReloadAlbumList);
    	setTitle(getString(jp.co.zallanor.yubee.R.string.title_picasa_album));
    	
    	// Reload happens only once per request: the flag is cleared after loadAlbumList, and
    	// mIsLoadAlbumList is forced true so the load is not skipped.
    	if (mIsNeedReloadAlbumList) {
        	mIsLoadAlbumList = true;
    		loadAlbumList();
    		
    		mIsNeedReloadAlbumList = false;
    	}
    }
    
    /**
     * start photo album container
     */
    @Override
    protected void actionSelectAlbum(int position) {
		// The adapter holds PhotoAlbumPicasaInfo items built in onLoadAlbumList, so the cast
		// matches what was added; items without source info are ignored.
		PhotoAlbumPicasaInfo info = (PhotoAlbumPicasaInfo)mPhotoAlbumAdapter.getItem(position);
		PicasaAlbumInfo albumInfo = info.getPicasaAlbumInfo();
		
		if (albumInfo != null) {
			String albumID = albumInfo.getAlbumID();
			String albumName = info.getAlbumName();
			Log.d(TAG, "info=" + albumName);
			Log.i(TAG, "ID album = " + albumID);
			
			startPicasaPhotoList(albumID, albumName);
        	
        	// Opening an album from the grid clears any pending reload, so returning to root keeps
        	// the current list.
        	mIsNeedReloadAlbumList = false;
		}
    }

    /**
     * start picasa photo list with special album id and album name
     * @param albumID
     * @param albumName
     */
    private void startPicasaPhotoList(String albumID, String albumName){
    	Intent intent = new Intent(this, PicasaPhotoListActivity.class);
        intent.putExtra("picasa.album.id", albumID);
        intent.putExtra("picasa.album.name", albumName);
        // The photo list is shown inside this screen through updateContentView; any failure is
        // printed and the grid stays.
        try {
			updateContentView(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    @Override
    protected void loadAlbumList() {
    	// Skipped loads still hide the progress dialog, so a dialog opened by the base class does
    	// not stay on screen.
    	if (!mIsLoadAlbumList) {
    		Log.w(TAG, "flag mIsLoadAlbumList = " + mIsLoadAlbumList + " we don't reload photo list");
    		/**
        	 * hide dialog
        	 */
    		showProgressDlg(false);
    		
    	} else {
    		super.loadAlbumList();
    	}
    }
    
    @Override
    protected void onLoadAlbumList() {
        Log.d(TAG, "Start loading picasa album list...");
        
        if (!mIsLoadAlbumList) {
    		Log.w(TAG, "flag mIsLoadAlbumList = " + mIsLoadAlbumList + " we don't reload photo list");
    		showProgressDlg(false);
    		
    	} else {
	        try{
	    	mSelectedAccount  = mPicasaService.getSelectedAccount();
	        } catch (Exception e){
	        	e.printStackTrace();
	        }
	        // With no selected account nothing is fetched and no message is posted; onResume
	        // handles the missing account by opening the setting screen.
	        if(mSelectedAccount  == null) {
	            Log.e(TAG, "selected account is null. cancel loading album list");
	
	        } else {
	        	try {
	        		if (picasaAlbumListTemp != null) {
	        			picasaAlbumListTemp.clear();
	        		}
	        		
	        		albumList = mPicasaService.getAlbumList(mSelectedAccount);
	        		picasaAlbumListTemp = albumList;
	        		// A null list posts MSG_NO_DATA without syncing the database, while an empty
	        		// list first runs syncDB so slideshow photos of albums that no longer exist
	        		// are removed.
	        		if(albumList == null) {
	        			Log.e(TAG, "picasa albumList is null after parsing. return");
	        			mHandler.sendEmptyMessage(MSG_NO_DATA);
	        			return;
	        			
	        		} else if(albumList.size() == 0) {
	        			Log.i(TAG, "No album found");
	        			syncDB();
	        			mHandler.sendEmptyMessage(MSG_NO_DATA);
	        			return;
	        			
	        		} else {
			        	// Each album becomes one adapter item with name, photo count, source info
			        	// and a one-entry thumbnail list; the grid is refreshed after each add, so
			        	// three albums give three adds, three refreshes and one MSG_LOAD_FINISH.
			        	for(PicasaAlbumInfo albumInfo : albumList) {
			        		/**
			        		 * init another object
			        		 */
			        		PhotoAlbumPicasaInfo photoAlbumPicasaInfo = new PhotoAlbumPicasaInfo();
			        		photoAlbumPicasaInfo.setAlbumName(albumInfo.getAlbumName());
			        		photoAlbumPicasaInfo.setCount(albumInfo.getNumPhotos());
			        		photoAlbumPicasaInfo.setPicasaAlbumInfo(albumInfo);
			        		
			        		ArrayList<String> thumbnailsPath = new ArrayList<String>();
			        		/**
			        		 * get Thumbnail Url
			        		 */
			        		thumbnailsPath.add(albumInfo.getThumbnailUrl());
			        		photoAlbumPicasaInfo.setThumbnailsPath(thumbnailsPath);
			                
			        		mPhotoAlbumAdapter.addItem(photoAlbumPicasaInfo);
			                notifyDataChanged();	
						}
		        	
			        	Log.d(TAG, "load finish photo list, send handler");
			            mHandler.sendEmptyMessage(MSG_LOAD_FINISH);
			            
			            // Sync runs after MSG_LOAD_FINISH is posted, pruning slideshow entries
			            // against the freshly fetched albumList.
			            syncDB();
			            
			        	return;
	        		}
	            } catch (FileNotFoundException e) {
	            	e.printStackTrace();
	    			Log.e(TAG, "Password was changed!!!");
	    			
	    			// A FileNotFoundException is treated as a changed password. It is reported
	    			// only if the timeout has not fired, since the timeout handler already posted
	    			// CONNECTION_ERROR, and the counter is stopped so it cannot fire later.
	    			if(! mTimeOutAlbumListHandler.isTimeOut()) {
	    				mTimeOutAlbumListHandler.stopTimeOutCounter();
		    			mHandler.sendEmptyMessage(MSG_ACCOUNT_INVALID);
	    			}
	
		        } catch (Exception e) {
	                e.printStackTrace();
	                
	                if(! mTimeOutAlbumListHandler.isTimeOut()) {
	    				mTimeOutAlbumListHandler.stopTimeOutCounter();
	    				// Connection errors are posted only while isShowDialog is true and the
	    				// timeout has not fired, so one failure gives at most one error message
	    				// from here.
	    				if (isShowDialog) {
	    					PicasaPhotoListActivity.isShowDialog = false;
	    					mHandler.sendEmptyMessage(CONNECTION_ERROR);
	    				}
	    			}
	            } catch (OutOfMemoryError e) {
	            	// On out-of-memory both the progress bar and dialog are hidden and no message
	            	// is posted.
	            	showProgressBar(false);
	            	showProgressDlg(false);
	            	
	            	e.printStackTrace();
	            }
	        	
	        	((PicasaController)mPicasaService).setTimeOutHandler(mTimeOutAlbumListHandler);
	        }
    	}
    }

    /**
     * Stops the all-photo timer, re-attaches the album-list timeout handler, deletes slideshow
     * database photos whose album is not in albumList, then rechecks the slideshow tab; the
     * progress dialog is shown only for the database step.
     */
    private void syncDB() {
        showProgressDlg(true);
		boolean result;
        
        mTimeOutAllPhotoListHandler.stopTimeOutCounter();
		((PicasaController)mPicasaService).setTimeOutHandler(mTimeOutAlbumListHandler);
		
        result =  mSlideshowPicasaUtil.deletePhotosNoExistedInAlbumList(albumList);
        Log.d(TAG, "finish Sync DB slideshow, result=" + result);
        
        showProgressDlg(false);
        startCheckingSlideshowTab();
        
        Log.d(TAG, "end processing loading album list");
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		EYubeeMode mode = YubeePhotoFrame.getYubeeMode(this);
        // Upload and account setting are offered only in FATHER_MODE, and the inherited
        // MENU_SETTING entry is always removed.
        if(mode == EYubeeMode.FATHER_MODE) {
        	menu.add(Menu.NONE, MenuDef.MENU_UPLOAD, Menu.NONE, getString(jp.co.zallanor.yubee.R.string.menu_upload)).setIcon(android.R.drawable.ic_menu_upload);
        }
        if(mode == EYubeeMode.FATHER_MODE) {
        	menu.add(Menu.NONE, MenuDef.MENU_ACCOUNT_SETTING, Menu.NONE, getString(jp.co.zallanor.yubee.R.string.menu_account_setting)).setIcon(jp.co.zallanor.yubee.R.drawable.ic_menu_account_setting);
        }
        
        menu.removeItem(MenuDef.MENU_SETTING);
        
        return true;
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        
        try {
            userAccount = mPicasaService.getUserAccount();
            // findItem returns null when the upload item was not added, as in non-father modes;
            // otherwise upload is enabled only while a user account exists.
            MenuItem item = menu.findItem(MenuDef.MENU_UPLOAD);
            if (item != null) {
                if (userAccount == null) {
                	item.setEnabled(false);
                    
                } else {
                	item.setEnabled(true);    // restore any previous item state
                } 	
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// The base class handles the item first, and true is returned for any item, handled here
    	// or not.
    	super.onOptionsItemSelected(item);
    	
    	switch(item.getItemId()) {
	    	case MenuDef.MENU_UPLOAD:
	    		Intent intent = new Intent(PicasaAlbumActivity.this, PicasaUploadActivity.class);
	    		startActivity(intent);
	    		break;
	    		
	    	case MenuDef.MENU_ACCOUNT_SETTING:
	    		startPicasaAccSetting();
            	break;
	    		
	    	default:
	    		break;
	    }
    	
		return true;
    }
    
    protected void updateGUIAfterSlideShowObjSetting() {
    	Log.d(TAG, "updateGUIAfterSlideShowObjSetting");
        try {
            ESearchType selectedSlideshowType = slideshowPicasaPickerDlg.getSearchType();
            Intent intent = new Intent(PicasaAlbumActivity.this, PicasaPhotoListActivity.class);
            // ALL sends only a title and no album id; FOLDER_SPECIFICATION sends the chosen
            // album's id and name; any other search type sends neither, and every case sets
            // "search_key" to true.
            if (selectedSlideshowType == ESearchType.ALL) {
                intent.putExtra("picasa.album.name", getString(jp.co.zallanor.yubee.R.string.all_photo_title));
            
            } else if (selectedSlideshowType == ESearchType.FOLDER_SPECIFICATION) {
            	SlideShowAlbumInfo slideShowAlbumInfo = slideshowPicasaPickerDlg.getAlbumValue();
                String albumID = slideShowAlbumInfo.getAlbumID();
                intent.putExtra("picasa.album.id", albumID);
                String albumName = slideShowAlbumInfo.getAlbumName();
                intent.putExtra("picasa.album.name", albumName);
            
            }	
        	intent.putExtra("search_key", true);
            updateContentView(intent);
            
        } catch (FileNotFoundException e) {
        	mHandler.sendEmptyMessage(MSG_ALBUM_DELETED);
        	
        } catch (SocketException e) {
        	e.printStackTrace();
        	
        } catch (Exception e) {
			e.printStackTrace();
		}
    }

    /**
     * Hides any progress dialog before leaving, then waits for the result under
     * REQUEST_CODE_PICASA_ACC_SETTING.
     */
    private void startPicasaAccSetting() {
		showProgressDlg(false);
        Intent i = new Intent(this, PicasaAccountSetting.class);
        startActivityForResult(i, REQUEST_CODE_PICASA_ACC_SETTING);
	}
    
	@Override
    protected void onResume() {
		Log.i(TAG, "onResume");
        super.onResume();
        
        // The album title is set only at the root view, so an open photo list keeps its own title.
        if (isRoot()) {
            setTitle(getString(jp.co.zallanor.yubee.R.string.title_picasa_album));
        } 
        
        try{
    	mSelectedAccount  = mPicasaService.getSelectedAccount();
        } catch (Exception e){
        	e.printStackTrace();
        }
        // Without a selected account the grid is cleared and the setting screen opens on each
        // resume until an account is chosen.
        if(mSelectedAccount  == null) {
            Log.e(TAG, "selected account is null, go to setting acc now");
            mPhotoAlbumAdapter.clear();
            
            startPicasaAccSetting();
        }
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
	
    @Override
	public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
    	Log.d(TAG, "onActivityResult requestCode " + requestCode + " result " + resultCode);
    	
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode){
		case (REQUEST_CODE_PICASA_ACC_SETTING):
			Log.d(TAG, "back from picasa acc setting screen, result code " + resultCode);
			// A cancelled account setting leaves everything unchanged, and closes this screen when
			// no account is selected, or onResume would open the setting again. Returning early
			// here also skips forwarding the result to the search dialog.
			if (resultCode != Activity.RESULT_CANCELED) {
				try {
					mSelectedAccount  = mPicasaService.getSelectedAccount();
					
				} catch (Exception e) {
					e.printStackTrace();
		        }
				if(mSelectedAccount  == null) {
		            Log.e(TAG, "selected picasa acc is null, just finish to back again");
		            finish();
		            return;
		        } else {
		        	try {
						// Away from the root view, the reload is deferred through the static flag
						// and done in onResumeRoot after backToRootView; at the root the list
						// loads at once.
						if(!isRoot()) {
							mIsNeedReloadAlbumList = true;
					    	backToRootView();
					    } else {
					    	loadAlbumList();
					    }
					} catch (Exception e) {
						e.printStackTrace();
					}
		        }
			} else {
				if (mSelectedAccount == null) {
					finish();
				}
				return;
			}
	        break;
		
		// Result of the folder picker opened by onSaveAlbumtoSdcard; a null intent returns early
		// and is not forwarded to the search dialog.
		case 888:
			if (data != null) {
				String currentDirectory;
				currentDirectory = data.getStringExtra("current_directory");
				if(Utility.NotFoundCard()) {
					Log.d(TAG, "mounted");
		        	Toast.makeText(this, R.string.msg_no_sdcard, Toast.LENGTH_LONG).show();
		        	this.finish();
				}
				File sd = Environment.getExternalStorageDirectory();
				// Saving starts only when external storage is writable and a directory was
				// returned; the background task receives the album id remembered on long press.
				if(!sd.canWrite()) {
					Toast.makeText(this, jp.co.zallanor.yubee.R.string.text_save_sdcard_error, Toast.LENGTH_LONG).show();
				} else {
					if (!TextUtils.isEmpty(currentDirectory)) {
						SavePicasaAlbumToSDCardTask savePicasaAlbumToSDCardTask = new SavePicasaAlbumToSDCardTask(this, currentDirectory);
						savePicasaAlbumToSDCardTask.execute(mAlbumID);
					}
				}
			} else {
				return;
			}
			break;
		}
		
		// Every other result, and each handled result that did not return early, is forwarded to
		// the search dialog if one was created.
		if (slideshowPicasaPickerDlg != null) {
			slideshowPicasaPickerDlg.onActivityResult(requestCode, resultCode, data);
		}
    }
    
    @Override
    public String getAlbumID(PhotoAlbumInfo albumInfo){
    	String albumID = null;
		if (albumInfo != null && albumInfo instanceof PhotoAlbumPicasaInfo) {
			PhotoAlbumPicasaInfo info = (PhotoAlbumPicasaInfo) albumInfo;
			PicasaAlbumInfo picasaInfo = info.getPicasaAlbumInfo();
            if(picasaInfo != null) {
    			albumID = picasaInfo.getAlbumID();	
            }
		}
        
        return albumID;
    }
    
    /*********************************************************
     *                      STATIC                           *
     *********************************************************/
    public static PluginInfo buildPicasaPlugin(Context context) {
    	PluginInfo pluginInfo = new PluginInfo();
    	Drawable icon = context.getResources().getDrawable(R.drawable.ic_tab_picasa); 
    	pluginInfo.setIconApp(icon);
    	pluginInfo.setLabelApp(context.getString(jp.co.zallanor.yubee.R.string.picasa));
    	pluginInfo.setLabelActivity(context.getString(jp.co.zallanor.yubee.R.string.picasa));
    	pluginInfo.setPackagename(context.getPackageName());
    	pluginInfo.setActivityname(PicasaAccountIconListActivity.class.getName());
    	pluginInfo.setSlideshowActivityName(SlideshowPicasaActivity.class.getName());
    	pluginInfo.setSelectorActivityName(PicasaAlbumSelector.class.getName());
		
		pluginInfo.setAllowUninstall(false);
		return pluginInfo;
    }
    
    @Override
    protected Drawable getThumbnailForAlbumNoItem() {
    	return ControllerUtil.getUnAvailableThumbnailSmall(this);
    }
    
	@Override
	protected void onStartSlideshow() {
		Intent intent = new Intent(this, SlideshowPicasaActivity.class);
		// The mode travels as the enum's ordinal, so the receiver must map it back by position and
		// reordering ESlideshowMode changes its meaning.
		intent.putExtra("key_slideshow_mode", ESlideshowMode.ALL.ordinal());
		startActivity(intent);
	}

	@Override
	protected void onSearchEvent() {
		// A new dialog is built on each search with the current account; its OK button opens the
		// matching photo list through updateGUIAfterSlideShowObjSetting.
		slideshowPicasaPickerDlg = new SearchPicasaPhotosDlg(this, mSelectedAccount);
		slideshowPicasaPickerDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});
		slideshowPicasaPickerDlg.setOnButtonOkClickListener(new DialogInterface.OnClickListener() {
        	
            public void onClick(DialogInterface dialog, int which) {
            	updateGUIAfterSlideShowObjSetting();
            }
        });
		slideshowPicasaPickerDlg.show();
	}
	
	/**
	 * Created by onSearchEvent and null until then; onActivityResult checks it before forwarding
	 * results.
	 */
	private SearchPicasaPhotosDlg slideshowPicasaPickerDlg;
	@Override
	protected void onRefreshEvent() {
		// Goes through the flag-checked loadAlbumList, so a refresh is skipped while
		// mIsLoadAlbumList is false.
		loadAlbumList();
	}

	@Override
	protected void onPreLoadingThumbnail(int index) {
	}
	
    private SlideshowPicasaDBUtil mSlideshowPicasaUtil;

    /**
     * Stops the parser and posts CONNECTION_ERROR only when no album list has been fetched, so a
     * loaded list is kept without an error.
     */
    Runnable progressTimeOut = new Runnable() {
		public void run() {
			mPicasaService.stopParser(true);
			if(albumList == null)
				mHandler.sendEmptyMessage(CONNECTION_ERROR);
		}
	};
	
	/**
	 * Static and true by default; onLoadAlbumList posts a connection error only while it is true.
	 */
	public static boolean isShowDialog = true;
	
}
