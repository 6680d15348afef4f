/*
 * Shows the detail screen for photos on the SD card, filling in the hooks of a local photo detail
 * base class that handles paging, thumbnail loading, deletion and the menus. Each selected photo's
 * metadata is written into two parallel sets of text views, one for landscape and one for
 * portrait. Fields that are not cached are filled on a five-thread executor, and a place name is
 * looked up when a geo position exists. Thumbnails are built and cached through an SD card
 * controller, whose thumbnail database is opened in onResume and closed in onPause. Clip, upload
 * and send actions exist only in FATHER_MODE. On back, the deleted paths, marked photo IDs, added
 * paths and rename records are returned to the caller as result extras.
 */
package jp.co.zallanor.npf.ui.management.sdcard;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldarix.lib.image.ImageInfo;
import com.soldarix.lib.image.ImageInfoUtil;
import com.soldarix.lib.util.FileUtils;
import com.soldarix.lib.util.ImageOperation;
import com.soldarix.lib.util.ImageResolution;
import com.soldarix.lib.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.co.zallanor.npf.controller.sdcard.SDCardController;
import jp.co.zallanor.npf.data.photo.PhotoSDCardInfo;
import jp.co.zallanor.npf.ui.management.picasa.upload.PicasaUploadActivity;
import jp.co.zallanor.photoframe.R;
import jp.co.zallanor.yubee.controller.ControllerUtil;
import jp.co.zallanor.yubee.data.common.EYubeeMode;
import jp.co.zallanor.yubee.data.photo.PhotoInfo;
import jp.co.zallanor.yubee.data.photo.PhotoInfoList;
import jp.co.zallanor.yubee.management.PanelMenu;
import jp.co.zallanor.yubee.management.PanelMenuItem;
import jp.co.zallanor.yubee.management.PhotoDetailOnLocal;
import jp.co.zallanor.yubee.utils.MenuDef;
import jp.co.zallanor.yubee.utils.YubeePhotoFrame;

/**
 * Implements View.OnClickListener only for the two map buttons, one in each orientation layout.
 */
public class SDCardPhotoDetailActivity extends PhotoDetailOnLocal implements View.OnClickListener {

    private static final String TAG = "SDCardPhotoDetailActivity";

    /**
     * Result extra key for the file paths of photos deleted here, built in onBackAction from
     * mListDeletedPhotos.
     */
    public static final String KEY_DELETED_PHOTO_LIST = "key_deleted_photo_list";
    /**
     * Result extra key for the paths recorded by addPhotoInfo, which include cropped copies and
     * newly saved copies.
     */
    public static final String KEY_FLAG_ADDED = "key_flag_added";
    /**
     * Result extra key for rename records of the form "newPath,oldPath"; it is put only when at
     * least one rename happened.
     */
    public static final String KEY_FLAG_EDIT = "key_flag_edited";
    public static final String KEY_FLAG_DELETED = "key_flag_deleted";
    /**
     * Intent extra read by getPhotoStartIndex; when it is missing, the first photo (index 0) is
     * shown.
     */
    public static final String START_INDEX = "start.index";
    public static final String PHOTO_KEY = "sdcard.photokey";

    /**
     * Both the landscape and the portrait views are written on every update, so whichever layout
     * is visible shows current text.
     */
    private TextView mTitlePhotoLandscape;
    private TextView mFilePathLandscape;
    private TextView mTakenDateLandscape;
    private TextView mSizeLandscape;
    private TextView mResolutionLandscape;
    private TextView mTakenPlaceLandscape;
    private Button mMapLand;
    private TextView mTypeLandscape;
    
    private TextView mTitlePhotoPortrait;
    private TextView mFilePathPortrait;
    private TextView mTakenDatePortrait;
    private TextView mSizePortrait;
    private TextView mResolutionPortrait;
    private TextView mTakenPlacePortrait;
    private Button mMapPort;
    private TextView mTypePortrait;
    private LinearLayout takenPlaceLayoutPort;

    /**
     * Five worker threads fill in uncached photo info; onDestroy stops them with shutdownNow,
     * which also interrupts running tasks.
     */
    private ExecutorService mThreadExecutor;
    
    /**
     * Appended in addPhotoInfo and returned under KEY_FLAG_ADDED, in the order the photos were
     * added.
     */
    private ArrayList<String> mAddedPathList = new ArrayList<String>();
    /**
     * Holds rename records; renaming /a/x.jpg to /a/y.jpg stores "/a/y.jpg,/a/x.jpg".
     */
    private ArrayList<String> mEditedPathList = new ArrayList<String>();
    /**
     * Ties the crop intent started in onOptionMenuClip to its result in onActivityResult.
     */
    private static final int REQUEST_CROP_PHOTO = 1378;
    /**
     * Message what the detail dialog sends to mCurrentHandler to have alert dismissed.
     */
    public static final int CLOSE_DETAIL_DIALOG = 100;
    private LinearLayout takenPlaceLayout = null;
    /**
     * Holds the dialog shown last by onShowPhotoDetailDlg; each call replaces it, and
     * handleMessage dismisses it.
     */
    public AlertDialog alert = null;
    
    /**
     * Created in onCreate on the UI thread, so messages from the dialog are handled there by
     * handleMessage.
     */
    protected Handler mCurrentHandler = null;
    
    /**
     * Created in onCreate; its thumbnail database is opened and closed in step with onResume and
     * onPause.
     */
    private SDCardController mSDCardController = null;
   
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");

        super.onCreate(savedInstanceState);
		
        mSDCardController = new SDCardController(getApplicationContext());
		
        mThreadExecutor = Executors.newFixedThreadPool(5);		
        

        mCurrentHandler = new Handler(){ 
			public void handleMessage(Message msg){
				SDCardPhotoDetailActivity.this.handleMessage(msg);
			}
		};
        
		// The album title comes from the "sdcard.type.name" extra, and only when the intent
		// carries extras.
		if( getIntent() != null && getIntent().getExtras() != null )
        {
            setAlbumTitle(getIntent().getExtras().getString("sdcard.type.name"));
        }
        
        // Binds the views that showPhotoInfo and showTakenPlace later write to.
        setupPhotoInfo();
    }
    
    /**
     * Only CLOSE_DETAIL_DIALOG is handled; it dismisses the dialog stored in alert by
     * onShowPhotoDetailDlg.
     */
    private void handleMessage(Message message){
		switch(message.what){
		case CLOSE_DETAIL_DIALOG:
			alert.dismiss();
			break;
		}
	}

    @Override
    protected boolean isSupportSDCardChecking() {
    	return true;
    }
    
    @Override
    protected void onResume() {
        Log.i(TAG, "onResume");
        
        // The database is opened before the base resume runs and is closed again in onPause, so
        // each open has a matching close.
        mSDCardController.openThumbnailDB();
        
        super.onResume();
    }
    
    @Override
    protected void onPause() {
        Log.i(TAG, "onPause");
        mSDCardController.closeThumbnailDB();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy");
        
        super.onDestroy();
        // The executor is shut down after the base teardown, and only if onCreate created it.
        if(mThreadExecutor != null){
			mThreadExecutor.shutdownNow();
		}

    }

    /**
     * set up information of photo file and taken place
     *
     */
    public void setupPhotoInfo() {
        Log.d(TAG, "setupPhotoInfo");
        // The base class inflates both orientation layouts; the two view sets below are looked up
        // in the result.
        setupPhotoInfoLayout(R.layout.sdcard_photo_detail, R.layout.sdcard_photo_detail_portrait);
        
        mTitlePhotoLandscape = (TextView)findViewById(R.id.sd_title_photo_content_land);
        mFilePathLandscape = (TextView)findViewById(R.id.sd_file_path_content_land);
        mTakenDateLandscape = (TextView)findViewById(R.id.sd_take_date_content_land);
        mSizeLandscape = (TextView)findViewById(R.id.sd_size_content_land);
        mResolutionLandscape = (TextView)findViewById(R.id.sd_resolution_content_land);
        mTypeLandscape = (TextView)findViewById(R.id.sd_type_content_land);
        mTakenPlaceLandscape = (TextView)findViewById(R.id.sd_take_place_land);
        mMapLand = (Button) findViewById(R.id.btn_map_land);
        
        
        
        mTitlePhotoPortrait = (TextView)findViewById(R.id.sd_title_photo_content_port);
        mFilePathPortrait = (TextView)findViewById(R.id.sd_file_path_content_port);
        mTakenDatePortrait = (TextView)findViewById(R.id.sd_take_date_content_port);
        mSizePortrait = (TextView)findViewById(R.id.sd_size_content_port);
        mResolutionPortrait = (TextView)findViewById(R.id.sd_resolution_content_port);
        mTypePortrait = (TextView)findViewById(R.id.sd_type_content_port);
        mTakenPlacePortrait = (TextView)findViewById(R.id.sd_take_place_port);
        mMapPort = (Button) findViewById(R.id.btn_map_port);

        // Both map buttons share onClick, which tells them apart by view ID.
        mMapLand.setOnClickListener(this);
        mMapPort.setOnClickListener(this);
        
        takenPlaceLayout = (LinearLayout)findViewById(R.id.takenplacelayout);
        takenPlaceLayoutPort = (LinearLayout)findViewById(R.id.takenplacelayoutport);
        // Both place rows start hidden; showTakenPlace shows them only when it gets a non-null
        // place.
        takenPlaceLayout.setVisibility(View.GONE);
        takenPlaceLayoutPort.setVisibility(View.GONE);
    }

    /**
     * show some information of photo
     */
    @Override
	public void onUpdatePhotoInfo(final PhotoInfo photoInfo, int photoPosition) {
        // A null photo clears every text field through showPhotoInfo(null).
        if( photoInfo == null ) {
                showPhotoInfo(null);
        } else {
            // The cast matches the type that createPhotoInfo creates.
            PhotoSDCardInfo tmpInfo = (PhotoSDCardInfo) photoInfo;

            // Uncached info is completed off the UI thread on the executor, and the panel is
            // refreshed on the UI thread through showPhotoInfo only if that photo is still selected.
            if(tmpInfo.isCachedPhotoInfo() != true) {
    			Runnable addMoreInfoRun = new Runnable(){
    				public void run(){
                        SDCardController.addMoreInfoToPhoto(SDCardPhotoDetailActivity.this, tmpInfo);
    					runOnUiThread(new Runnable() {
    						public void run() {
    							// This identity check drops the refresh if another photo was
    							// selected while the info was loading.
    							if (getSelectedPhotoInfo() == tmpInfo) {
    								showPhotoInfo(tmpInfo);
    							}
    						}
    					});
    				}
    			};
    			// submit throws once the executor has been shut down; the exception is only
    			// printed, and the panel keeps its previous text.
    			try{
    				mThreadExecutor.submit(addMoreInfoRun);
    			}
    			catch(Exception e){
    				e.printStackTrace();
    			}
    		} else {
    			showPhotoInfo(tmpInfo);
    		}
    		
            // When no place name is cached, a known geo position starts a background lookup
            // through showTakenPlaceThread; with no geo position, both place rows are hidden.
            if(tmpInfo.getTakenPlace() == null ) {
                Log.i(TAG, "Taken place is NULL, start thread get taken place now");
                Log.i(TAG, "tmpInfo.getGeoPos():" + tmpInfo.getGeoPos());

                if( tmpInfo.getGeoPos() != null ) {
                    showTakenPlaceThread(tmpInfo);
                } else {
                    takenPlaceLayout.setVisibility(View.GONE);
                    takenPlaceLayoutPort.setVisibility(View.GONE);
                }
                
            } else {
                showTakenPlace(tmpInfo.getTakenPlace());
            }
        }
        
    }

    
    /**
     * Posts its work to the UI thread so that executor workers can call it; with null, all
     * fourteen text fields are cleared.
     */
    private void showPhotoInfo(final PhotoSDCardInfo photoInfo) {

        this.runOnUiThread(new Runnable() {

            public void run() {
                if( photoInfo == null ) {
                    mTitlePhotoLandscape.setText("");
                    mFilePathLandscape.setText("");
                    mTakenDateLandscape.setText("");
                    mSizeLandscape.setText("");
                    mResolutionLandscape.setText("");
                    mTypeLandscape.setText("");
                    mTakenPlaceLandscape.setText("");
                    
                    mTitlePhotoPortrait.setText("");
                    mFilePathPortrait.setText("");
                    mTakenDatePortrait.setText("");
                    mSizePortrait.setText("");
                    mResolutionPortrait.setText("");
                    mTypePortrait.setText("");
                    mTakenPlacePortrait.setText("");
                } else {

                    // The date is formatted by convertTakenDateToString; each other field falls
                    // back to an empty string when its getter returns null.
                    final Date takenDate = photoInfo.getTakenDate(); 
                    String takeDate = ControllerUtil.convertTakenDateToString(takenDate); 

                    String fileName = "";
                    if( photoInfo.getFileName() != null ) {
                        fileName = photoInfo.getFileName();
                    }

                    String fileSize = "";
                    if( photoInfo.getSize() != null ) {
                        fileSize = photoInfo.getSize();
                    }

                    String resolution = "";
                    if( photoInfo.getResolution() != null ) {
                    	// Resolution text is shown only when both width and height are positive;
                    	// for example, 0x480 leaves the field empty.
                    	if(photoInfo.getResolution().width > 0 && photoInfo.getResolution().height > 0){
	                        if( photoInfo.getResolution().getFormatedResolution() != null ) {
	                        	resolution = photoInfo.getResolution().getFormatedResolution();
	                        }
                    	}
                    }

                    String filePath = "";
                    if( photoInfo.getFilePath() != null ) {
                        filePath = photoInfo.getFilePath();
                    }

                    // The null fallback above means convertFilePath always receives a string,
                    // which is "" when there is no path.
                    filePath = SDCardController.convertFilePath(filePath);
                    
                    String type = "";
                    if( photoInfo.getType() != null ) {
                        type = photoInfo.getType();
                    }
                    // The taken-place views are left alone here; showTakenPlace updates them
                    // separately.
                    mTitlePhotoLandscape.setText(" " + fileName);
                    mFilePathLandscape.setText(" " + filePath);
                    mTakenDateLandscape.setText(" " + takeDate);
                    mSizeLandscape.setText(" " + fileSize);
                    mResolutionLandscape.setText(" " + resolution);
                    mTypeLandscape.setText(" " + type);
                    
                    mTitlePhotoPortrait.setText(" " + fileName);
                    mFilePathPortrait.setText(" " + filePath);
                    mTakenDatePortrait.setText(" " + takeDate);
                    mSizePortrait.setText(" " + fileSize);
                    mResolutionPortrait.setText(" " + resolution);
                    mTypePortrait.setText(" " + type);
                    

                    
                }
            }

        });
        

    }

    /**
     * show taken place
     * @param takenPlaceTemp
     */
    @Override
    protected void showTakenPlace(final String takenPlaceTemp) {
        // Posts its work to the UI thread so that background place lookups can call it directly.
        this.runOnUiThread(new Runnable() {
            public void run() {
                String takenPlace = takenPlaceTemp;
                // A null place hides both place rows, and the views then show a single space.
                if(takenPlace == null) {
                    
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

    /**
     * load photo list
     */
    @Override
    protected void onLoadPhotoInfoList() {
        // Nothing is loaded here; the base handler is told straight away that loading has
        // finished.
        mHandler.notifyLoadPhotoListFinish();
    }

    @Override
    protected void onShowPhotoDetailDlg(final PhotoInfo photoInfo) {


        // The dialog gets mCurrentHandler and CLOSE_DETAIL_DIALOG so that it can ask this activity
        // to dismiss alert.
        final SDCardPhotoDetailDlg photoDlg = new SDCardPhotoDetailDlg(this, mCurrentHandler, CLOSE_DETAIL_DIALOG);
        photoDlg.setOnChangedPhotoListener(new SDCardPhotoDetailDlg.OnChangedPhoto() {

            // A rename made in the dialog is recorded; then the selected photo's path and name are
            // updated and the panel is redrawn.
            public void onFilePathChanged(String oldPath, String newPath) {
                try {
                    mEditedPathList.add(newPath + "," + oldPath);
                    File file = new File(newPath);
                    // File.getName keeps the last path segment; for example, /sdcard/DCIM/b.jpg
                    // gives b.jpg.
                    String filename = file.getName();
                    getSelectedPhotoInfo().setFilePath(newPath);
                    getSelectedPhotoInfo().setFileName(filename);

                    // Calling onUpdatePhotoInfo again refreshes both orientation panels with the
                    // new name and path.
                    onUpdatePhotoInfo(getSelectedPhotoInfo(), getSelectedPosition());

                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d(TAG, e.toString());
                }

            }

        });

        /**
         * update some information
         */
        SDCardController.addMoreInfoToPhoto(this, photoInfo);

        // The extra info is filled synchronously on the UI thread before the dialog gets the
        // photo, unlike the executor path in onUpdatePhotoInfo.
        photoDlg.setPhotoInfo(photoInfo);


            /** get more taken place */
        if( photoInfo.getTakenPlace() == null && photoInfo.getGeoPos() != null) {
            // The place name lookup runs on its own thread and passes the result to the dialog on
            // the UI thread. It starts only when no place is known and a geo position exists.
            new Thread(new Runnable(){
                public void run(){
                    final String takenPlace = photoInfo.getTakenPlace(SDCardPhotoDetailActivity.this);
                    SDCardPhotoDetailActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            photoDlg.showMoreTakenPlace(takenPlace);
                            
                        }
                    });
                };
            }).start();
        }
        // alert keeps the newest dialog so that handleMessage can dismiss it.
        alert = photoDlg.create();
        alert.show();
    }


	@Override
	protected boolean onDeletePhoto(PhotoInfo photoInfo) {

		// The initial true is always replaced, either by deletePhoto's result or by false when an
		// exception is thrown.
		Boolean result = Boolean.valueOf(true);
		try {
		    PhotoSDCardInfo tmpInfo = (PhotoSDCardInfo) photoInfo;
			String path = tmpInfo.getFilePath();
			result = mSDCardController.deletePhoto(path);
			
		} catch (Exception e) {
			Log.d(TAG, "deletefile db e = " + e.toString());
			e.printStackTrace();
			result = false;
		}
		
		// Only photos that were actually deleted are added to mListDeletedPhotos, which
		// onBackAction turns into the returned path list.
		if( result ) {
			mListDeletedPhotos.add(photoInfo);
		}
		return result;
	}

    @Override
    protected int getPhotoStartIndex() {
        // Stays 0 when there is no intent or no START_INDEX extra.
        int indexPhoto = 0;
        Intent intent  = getIntent();
        if( intent != null ) {
            indexPhoto = intent.getIntExtra(START_INDEX , 0);
            Log.d(TAG, "start photo detail SDCard with photo key = " + indexPhoto);
        }


        return indexPhoto;
    }

    @Override
    protected void onBackAction() {
        // The base back action runs first; then the result intent is built and the activity
        // finishes.
        super.onBackAction();
        Log.d(TAG , "Size of mListDeletedPhoto : " + mListDeletedPhotos.size());
        Intent data = new Intent();
        ArrayList<String> pathListPhoto = new ArrayList<String>();
        // Each deleted photo is reduced to its file path, in deletion order.
        for(int i = 0; i < mListDeletedPhotos.size(); i++){
        	pathListPhoto.add(((PhotoSDCardInfo)mListDeletedPhotos.get(i)).getFilePath());
        }        
        
        ArrayList<String> markPhotoIDList = new ArrayList<String>();
		// Only the keys of mPhotoIDMap are returned, under the key "key_photo_id_mark_list".
		Set<String> markKeySet = mPhotoIDMap.keySet();
		if(markKeySet != null && markKeySet.iterator() != null){
			Iterator<String> interator = markKeySet.iterator();
			while(interator.hasNext()){
				String photoID = interator.next();
				markPhotoIDList.add(photoID);
			}
		}
		data.putStringArrayListExtra("key_photo_id_mark_list", markPhotoIDList);
        data.putStringArrayListExtra(KEY_DELETED_PHOTO_LIST, pathListPhoto);
        data.putStringArrayListExtra(KEY_FLAG_ADDED, mAddedPathList);
        // The added-path list is always put, even when empty, while KEY_FLAG_EDIT is left out when
        // nothing was renamed.
        if(!mEditedPathList.isEmpty()) {
            data.putStringArrayListExtra(KEY_FLAG_EDIT, mEditedPathList);
        }
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected PhotoInfo createPhotoInfo() {
        // Creates the SD card photo subtype that the casts in this class rely on.
        PhotoInfo tmpInfo = new PhotoSDCardInfo();

        return tmpInfo;
    }

    @Override
    protected boolean onSavePhotoSpecification(PhotoInfo photoInfo, int positon) {
        // No specification is saved; the method always returns true.
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean isOKForEdit = checkPhotoLoadedOkOrNot();
        // The clip, upload and send items are only enabled once the current photo has
        // loaded; the same IDs are used in the panel menu and both selection handlers.
        if(menu != null && menu.findItem(MenuDef.MENU_CLIP) != null) {
            menu.findItem(MenuDef.MENU_CLIP).setEnabled(isOKForEdit);
        }

        if( menu != null && menu.findItem(MenuDef.MENU_PICASAUPLOAD) != null ) {
        	menu.findItem(MenuDef.MENU_PICASAUPLOAD).setEnabled(isOKForEdit);
        }
        if( menu != null && menu.findItem(MenuDef.MENU_SENDEMAIL) != null ) {
        	menu.findItem(MenuDef.MENU_SENDEMAIL).setEnabled(isOKForEdit);
        }
        
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The base menu is built first. If the base ShareMenu exists, upload and send go into it
		// with orders 1 and 3; otherwise a new share submenu gets both at order 0.
		super.onCreateOptionsMenu(menu);

        // These actions exist only in FATHER_MODE; in other modes the upload, send and clip IDs are never
        // added, so the selection handlers never see them.
        if( YubeePhotoFrame.getYubeeMode(this) == EYubeeMode.FATHER_MODE ) {
            // add clipping photo menu item
            if(ShareMenu!=null){
            	ShareMenu.add(0, MenuDef.MENU_PICASAUPLOAD, 1, getString(R.string.menu_picasaupload));
                ShareMenu.add(0, MenuDef.MENU_SENDEMAIL, 3, getString(R.string.menu_sendemail));
                // In both branches, clip is added to the top-level menu with order 2 and starts
                // enabled only if the photo has loaded.
                menu.add( Menu.NONE, MenuDef.MENU_CLIP, 2, getString(jp.co.zallanor.yubee.R.string.menu_clip))
                .setIcon(android.R.drawable.ic_menu_crop).setEnabled(checkPhotoLoadedOkOrNot());
            }
            else{
            	// This local ShareMenu is a new variable and is not assigned to the field of the
            	// same name.
            	SubMenu ShareMenu = menu.addSubMenu(R.string.menu_share).setIcon(R.drawable.ic_menu_share);
                ShareMenu.add(0, MenuDef.MENU_PICASAUPLOAD, 0, getString(R.string.menu_picasaupload));
                ShareMenu.add(0, MenuDef.MENU_SENDEMAIL, 0, getString(R.string.menu_sendemail));
                menu.add( Menu.NONE, MenuDef.MENU_CLIP, 2, getString(jp.co.zallanor.yubee.R.string.menu_clip))
            	.setIcon(android.R.drawable.ic_menu_crop).setEnabled(checkPhotoLoadedOkOrNot());
            }
        }

        // Returning true lets the menu be shown in every mode, including those where only the base
        // items exist.
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The base handler runs first for every item, and true is returned whatever the ID.
        super.onOptionsItemSelected(item);
        
    	switch (item.getItemId()) {
			case MenuDef.MENU_PICASAUPLOAD:
				onOpenUploadOption();
				break;
			case MenuDef.MENU_SENDEMAIL:
				onOpenSendOption();
				break;
            case MenuDef.MENU_CLIP:
                onOptionMenuClip();
                break;
				
			default:
				break;
		
		}    	
		
        return true;
    }
    
    @Override
    public void onPreparePanelMenu(PanelMenu menu) {
        super.onPreparePanelMenu(menu);
        // The same loaded check as in onPrepareOptionsMenu, applied to the panel menu items.
        final boolean isOKForEdit = checkPhotoLoadedOkOrNot();
		Log.d("-->", "===>" + isOKForEdit);
		if(menu != null && menu.findItem(MenuDef.MENU_CLIP) != null)
		{
			menu.findItem(MenuDef.MENU_CLIP).setEnabled(isOKForEdit);
			Log.d("-->", "===>" + menu.findItem(MenuDef.MENU_CLIP));
		}
        if( menu != null && menu.findItem(MenuDef.MENU_PICASAUPLOAD) != null ) {
        	menu.findItem(MenuDef.MENU_PICASAUPLOAD).setEnabled(isOKForEdit);
        }
        if( menu != null && menu.findItem(MenuDef.MENU_SENDEMAIL) != null ) {
        	menu.findItem(MenuDef.MENU_SENDEMAIL).setEnabled(isOKForEdit);
        }

    }
    @Override
    public void onCreatePanelMenu(PanelMenu menu) {
        // The base panel items are added first; the three FATHER_MODE items are added after them.
        super.onCreatePanelMenu(menu);

        if( YubeePhotoFrame.getYubeeMode(this) == EYubeeMode.FATHER_MODE ) {
            // add clipping photo menu item
            PanelMenuItem item = new PanelMenuItem(this, MenuDef.MENU_CLIP
                                   , getString(jp.co.zallanor.yubee.R.string.menu_clip)
                                   , getResources().getDrawable(android.R.drawable.ic_menu_crop) );

            // Clip is added with the arguments 0 and 3, while upload and send both use 1 and -1.
            menu.add(item, 0, 3);
            
            PanelMenuItem item2 = new PanelMenuItem(this, MenuDef.MENU_PICASAUPLOAD
                    , getString(R.string.menu_picasaupload)
                    , getResources().getDrawable(android.R.drawable.ic_menu_upload) );

            menu.add(item2, 1, -1);
            
            PanelMenuItem item3 = new PanelMenuItem(this, MenuDef.MENU_SENDEMAIL
                    , getString(R.string.menu_sendemail)
                    , getResources().getDrawable(android.R.drawable.ic_menu_send) );

            menu.add(item3, 1, -1);
        }
    }

    @Override
    public void onPanelItemSelected(PanelMenuItem item) {
        // The base handler runs first; then the same three IDs are dispatched as in
        // onOptionsItemSelected.
        super.onPanelItemSelected(item);
        
        switch(item.getId()) {
		case MenuDef.MENU_PICASAUPLOAD:
			onOpenUploadOption();
			break;
		case MenuDef.MENU_SENDEMAIL:
			onOpenSendOption();
			break;
        case MenuDef.MENU_CLIP:
            onOptionMenuClip();
            break;
			default:
				break;
		}
    }
    
    private void onOpenSendOption(){
    	final Intent i = new Intent(Intent.ACTION_SEND);
		i.putExtra(Intent.EXTRA_SUBJECT, "Title");
		i.putExtra(Intent.EXTRA_TEXT, "Content");
		Log.d("Name", "--->" + getSelectedPhotoInfo().getFilePath().toString());
		i.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + getSelectedPhotoInfo().getFilePath().toString()));
		// The MIME type is always image/jpeg, whatever the file's actual type.
		i.setType("image/jpeg");
		startActivity(Intent.createChooser(i, getString(R.string.menu_sendemail)));
    }
    private void onOpenUploadOption(){
    	// The upload activity takes a list of paths under "PATH_LIST"; here the list holds only
    	// the selected photo.
    	ArrayList< String > mPATH_LIST = new ArrayList< String >();
		mPATH_LIST.add(getSelectedPhotoInfo().getFilePath());
    	Log.d(TAG, "====>" + mPATH_LIST.get(0).toString());
    	final Intent intent = new Intent( this, PicasaUploadActivity.class );
		intent.setAction("jp.co.zallanor.yubee.photoframe.action.query_yubee_upload_service");
		intent.putStringArrayListExtra("PATH_LIST", mPATH_LIST);
		startActivity(intent);
    }
    /**
     * Sends the selected photo to a crop activity for a result; a missing photo or an empty path
     * shows the failure toast instead.
     */
    private void onOptionMenuClip() {
        PhotoInfo photoInfo = getSelectedPhotoInfo();
        if(photoInfo == null) {
            Log.e(TAG, "crop photo fail->photo info is null");
            showToastMsg(getString(jp.co.zallanor.yubee.R.string.msg_crop_photo_fail));
        } else {
            String photoPath = photoInfo.getFilePath();
            if(photoPath == null || photoPath.equals("")) {
                Log.e(TAG, "crop photo fail->photoPath info is null or empty");
                showToastMsg(getString(jp.co.zallanor.yubee.R.string.msg_crop_photo_fail));
            } else {
                // The file path is turned into an image URI, which becomes the crop intent's data.
                Uri photoUri = ImageInfoUtil.queryImageUriByFilePath(this, photoPath);

			/* create an Intent specified with "com.android.camera.action.CROP" */
                Intent cropIntent = new Intent("com.android.camera.action.CROP");
                cropIntent.setData(photoUri);

                // startActivityForResult throws when no activity handles the crop action; that
                // case shows the same failure toast.
                try {
                    startActivityForResult(cropIntent, REQUEST_CROP_PHOTO);
                } catch(Exception e) {
                    showToastMsg(getString(jp.co.zallanor.yubee.R.string.msg_crop_photo_fail));
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult, resultCode=" + resultCode + ", requestCode=" + requestCode);
        switch( requestCode ) {
            case REQUEST_CROP_PHOTO:
                if(resultCode == RESULT_OK) {
                    // The cropped image's URI is read from the action string of the result intent.
                    if(data == null) {
                        Log.e(TAG, "data is null, crop photo fail.");
                        showToastMsg(getString(jp.co.zallanor.yubee.R.string.msg_crop_photo_fail));
                        break;
                    } else {
                        String action = data.getAction();
                        if(action == null) {
                            Log.e(TAG, "tmpUri is null, crop photo fail.");
                            showToastMsg(getString(jp.co.zallanor.yubee.R.string.msg_crop_photo_fail));
                            break;
                        } else {
                            Uri tmpUri = Uri.parse(action);
                            if(tmpUri == null) {
                                Log.e(TAG, "tmpUri is null, crop photo fail.");
                                showToastMsg(getString(jp.co.zallanor.yubee.R.string.msg_crop_photo_fail));
                                break;
                            } else {
                            	Log.d(TAG, "Cropped image uri = "+tmpUri);
                            	
                                // Only the first photo found for the URI is used.
                                PhotoInfoList photoList = SDCardController.getPhotoSDCardInfoListByUri(this, tmpUri);
                                if(photoList != null && photoList.size() != 0) {
                                    PhotoInfo photoInfo = photoList.get(0);
                                	// A cropped file that fails the validity check is deleted and
                                	// reported as a failure instead of being added.
                                	boolean check = FileUtils.checkFileIsValid(photoInfo.getFilePath());
                                	if(!check) {
                                		Log.e(TAG,"Clipped image is invalide, maybe size is 0 or file is not existed, delete it now");
                                		ImageInfoUtil.deletePhoto(this, photoInfo.getFilePath());
                                		showToastMsg(getString(jp.co.zallanor.yubee.R.string.msg_crop_photo_fail));
                                		break;
                                	} else {
                                        // The valid cropped photo is added to the list and
                                        // focused, then a success toast is shown.
                                        addPhotoAndRequestFocus(photoInfo);
                                        showToastMsg(getString(jp.co.zallanor.yubee.R.string.msg_crop_photo_successful));
                                	}
                                	
                                } else {
                                    Log.e(TAG, "parsed photoInfolist is null or empty");
                                    showToastMsg(getString(jp.co.zallanor.yubee.R.string.msg_crop_photo_fail));
                                }
                                break;
                            }
                        }
                    }

                } else{
                	// A cancelled or failed crop is only logged, and no toast is shown.
                	Log.e(TAG, "Result code is != OK, cancel");
                }

                break;
        }
    }

    @Override
    public void onFinishSavingEditedBitmap(boolean result, boolean overwrited, String savedPath, Bitmap backupBitmap){
    	// The base handler runs first; nothing more happens here when saving failed.
    	super.onFinishSavingEditedBitmap(result, overwrited, savedPath, backupBitmap);
    	
        if( result ) {
            if( overwrited ) {
            	//如果当前照片已经被覆盖保存，更新Selected Photo对象的信息，并且更新界面;
            	updateInfoToCurrentPhoto();
            }else{
            	// A saved copy is looked up by its path and added to the list, in the same way as
            	// a cropped photo.
            	ArrayList<String> list = new ArrayList<String>(); 
            	list.add(savedPath);
                PhotoInfoList photoList = SDCardController.getPhotoSDCardInfoListByPathList(SDCardPhotoDetailActivity.this, list );
                if(photoList != null && photoList.size() != 0) {
                    PhotoInfo photoInfo = photoList.get(0);
                    addPhotoAndRequestFocus(photoInfo);
                } else {
                    Log.e(TAG, "parsed photoInfolist is null or empty");
                }
            }
        }
    }

	/**
	 * Re-reads the resolution and size of the overwritten file into the selected photo, then
	 * refreshes the panel on the UI thread.
	 */
	private void updateInfoToCurrentPhoto() {
		PhotoInfo photoInfo = getSelectedPhotoInfo();

		if (photoInfo == null) {
			Log.e(TAG, "photoInfo is null, update photo after saving fail");

		} else {
			String path = getSelectedPhotoInfo().getFilePath();
			if (path == null) {
				Log.e(TAG,
						"photo file path is null, update photo after saving fail");
			} else {
				ImageInfo imageInfo = ImageInfoUtil.parseImageInfo(path);
				if (imageInfo == null) {
					Log.e(TAG,
							"imageInfo is null, update photo after saving fail");

				} else {
					
					ImageResolution resolution = imageInfo.getResolution();

					// When the parsed resolution is missing or not positive, it is read from the
					// image file instead.
					if(resolution == null || resolution.width <= 0 || resolution.height <= 0){
						resolution = ImageOperation.getImageResolution(path);
					}

					photoInfo.setResolution(resolution);
					

					photoInfo.setSize(imageInfo.getFileSizeStr());

					runOnUiThread(new Runnable() {
						public void run() {
							onUpdatePhotoInfo(getSelectedPhotoInfo(), getSelectedPosition());
						}
					});
				}
			}
		}
	}

    @Override
    protected void addPhotoInfo(PhotoInfo photoInfo) {
        super.addPhotoInfo(photoInfo);

        // Records the path for KEY_FLAG_ADDED after the base class has added the photo.
        mAddedPathList.add(photoInfo.getFilePath());
    }

    @Override
    public void onClick(View v) {
        // Both map buttons open a map using the selected photo's geo position and place name.
        if(v.getId() == R.id.btn_map_land || v.getId() == R.id.btn_map_port ) {
            PhotoInfo photoInfo = getSelectedPhotoInfo();
            String geoInfo = photoInfo.getGeoPos();
            // This place lookup runs on the UI thread, unlike the background lookups in
            // onShowPhotoDetailDlg and showTakenPlaceThread.
            String address = photoInfo.getTakenPlace(getBaseContext());

            ControllerUtil.startMapAplication(this, geoInfo, address);
        }
    }

	@Override
	protected Bitmap onCreateSmallBitmap(PhotoInfo photoInfo, int position) {
        PhotoSDCardInfo info = (PhotoSDCardInfo) photoInfo;
        Bitmap bitmap = null;
        try {
            // Small thumbnails use cache kind MICRO_KIND at 160x120; onSaveSmallBitmap must save with the
            // same kind so the cache entry matches.
            ImageResolution resolution = new ImageResolution(160
                    , 120);
            // Exceptions and OutOfMemoryError are caught, so a failed build returns null.
            bitmap = mSDCardController.createThumbnail(info, MediaStore.Images.Thumbnails.MICRO_KIND, false, resolution, null);

        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {

            e.printStackTrace();
        }

        return bitmap;
	}

	@Override
	protected Bitmap onCreateLargeBitmap(PhotoInfo photoInfo, int index) {
        PhotoSDCardInfo info = (PhotoSDCardInfo) photoInfo;
        Bitmap bitmap = null;
        try {
            // Large images are sized to the screen with a 100x100 lower limit, cache kind FULL_SCREEN_KIND,
            // matching onSaveLargeBitmap.
            ImageResolution screenResolution = ImageOperation.getDefaultDisplayResolution(getApplicationContext());
            ImageResolution limitResolution = new ImageResolution(100
                    , 100);
            bitmap = mSDCardController.createThumbnail(info, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND, false,
                    screenResolution, limitResolution);

        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {

            e.printStackTrace();
        }

        return bitmap;
	}

	@Override
	protected boolean onSaveLargeBitmap(PhotoInfo photoInfo, int index) {
		// Caches the large bitmap already held by the photo under the photo's file path, using the
		// same kind as onCreateLargeBitmap.
		Bitmap bitmap = photoInfo.getThumbnailBitmapLarge();
	    
		boolean result = mSDCardController.saveCache(bitmap, photoInfo.getFilePath(), MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
	    
		return result;
	}

	@Override
	protected boolean onSaveSmallBitmap(PhotoInfo photoInfo, int index) {
	    
		// Caches the small bitmap already held by the photo under the photo's file path, using the
		// same kind as onCreateSmallBitmap.
		Bitmap bitmap = photoInfo.getThumbnailBitmapSmall();
	    
		boolean result = mSDCardController.saveCache(bitmap, photoInfo.getFilePath(), MediaStore.Images.Thumbnails.MICRO_KIND);
	    
		return result;
	}
}
