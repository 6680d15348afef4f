/*
 * Lists photos from the device's SD card for one folder, a folder tree or a date range, and
 * carries out the user's actions on them: viewing details, deleting one or many, moving or copying
 * through a folder picker, sharing by mail, and uploading. A background thread loads the photos
 * into the inherited mPhotoList and then signals the parent's handler. Single-photo actions work
 * on the last long-clicked photo, held in mSDCardPhotoInfo, while multi-photo actions work on
 * mSelectedPhotoList. Results come back three ways: onActivityResult for the detail screen and the
 * folder picker, mCurrentHandler for the detail dialog and the move and copy tasks, and mHandler1
 * for the multi-delete worker. Removals and additions are applied to both mPhotoList and
 * mPhotoListAll, and a mount listener shows a blocking dialog when the card goes away.
 */
package jp.co.zallanor.npf.ui.management.sdcard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Toast;

import com.soldarix.lib.data.EThumbnailState;
import com.soldarix.lib.image.ImageInfoUtil;
import com.soldarix.lib.util.ImageResolution;
import com.soldarix.lib.util.Log;
import com.soldarix.lib.util.SDCardListener;
import com.soldarix.lib.util.SDCardUtil;
import com.soldarix.mail.utils.Utility;
import com.garrebex.mypocketsdk.ApiClientException;
import com.garrebex.mypocketsdk.SearchOption;
import com.garrebex.mypocketsdk.SearchQuery;
import com.garrebex.mypocketsdk.Storage;
import com.garrebex.mypocketsdk.common.Response;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import jp.co.zallanor.npf.controller.sdcard.SDCardController;
import jp.co.zallanor.npf.controller.slideshow.SlideshowSDCardDBUtil;
import jp.co.zallanor.npf.data.photo.PhotoMyPocketInfo;
import jp.co.zallanor.npf.data.photo.PhotoSDCardInfo;
import jp.co.zallanor.npf.ui.management.mypocket.MyPocketHomeActivity;
import jp.co.zallanor.npf.ui.management.mypocket.MyPocketPreferHelper;
import jp.co.zallanor.npf.ui.management.mypocket.upload.MyPocketUploadService;
import jp.co.zallanor.npf.ui.management.picasa.upload.PicasaUploadActivity;
import jp.co.zallanor.npf.ui.slideshow.SlideshowSDCardActivity;
import jp.co.zallanor.npf.ui.topscreen.TopScreenActivity;
import jp.co.zallanor.yubee.R;
import jp.co.zallanor.yubee.data.common.DateRange;
import jp.co.zallanor.yubee.data.common.ESearchType;
import jp.co.zallanor.yubee.data.common.ESlideshowMode;
import jp.co.zallanor.yubee.data.common.EYubeeMode;
import jp.co.zallanor.yubee.data.photo.EPhotoCompareType;
import jp.co.zallanor.yubee.data.photo.PhotoInfo;
import jp.co.zallanor.yubee.data.photo.PhotoInfoList;
import jp.co.zallanor.yubee.data.photo.SlideShowAlbumInfo;
import jp.co.zallanor.yubee.filebrowser.SDCardFileManager;
import jp.co.zallanor.yubee.management.PhotoDetailActivity;
import jp.co.zallanor.yubee.management.PhotoListOnLocal;
import jp.co.zallanor.yubee.slideshow.SlideshowActivity;
import jp.co.zallanor.yubee.utils.Def;
import jp.co.zallanor.yubee.utils.MenuDef;
import jp.co.zallanor.yubee.utils.YubeePhotoFrame;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends the parent's local photo grid with SD card loading and file operations. The parent
 * supplies mPhotoList, mPhotoListAll, mSelectedPhotoList, mGroupMode, the grid views and the
 * shared handler that receives MSG_NO_DATA and MSG_LOAD_FINISH.
 */
public class SDCardPhotoListActivity extends PhotoListOnLocal
        implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    /**
     * for debug.
     */
    private static final String TAG = "SDCardPhotoListActivity";

    /**
     * Message code that SDCardPhotoDetailDlg posts to mCurrentHandler when it closes;
     * handleMessage then dismisses alert and redraws the grid so renamed files show their new
     * names.
     */
    public static final int CLOSE_DETAIL_DIALOG = 100;

    /**
     * The date-range extras hold epoch milliseconds as decimal strings; onCreate and loadPhotoList
     * pass them through Long.parseLong, so a non-numeric value throws NumberFormatException.
     */
    public static final String DATE_RANGE_FROM_KEY = "date_range_from_key";
    public static final String DATE_RANGE_TO_KEY = "date_range_to_key";

    /**
     * Message codes for mHandler1, sent from the multi-delete worker thread: finished normally,
     * some files could not be deleted, or the user cancelled part way through.
     */
    private static final int HANDLER_MESS_LOAD_FINISHED = 201;
    private static final int HANDLER_MESS_DELETE_FAIL = 202;
    private static final int HANDLER_MESS_DELETE_CANCEL = 203;

    /**
     * The photo most recently long-clicked. Single delete, move, copy, send, details and upload
     * all act on it; it is null when the long click landed on no photo.
     */
    private PhotoSDCardInfo mSDCardPhotoInfo = new PhotoSDCardInfo();

    /**
     * Paths handed to the upload activity; onOpenUploadOption clears and rebuilds it on each call,
     * so it holds only the latest request.
     */
    ArrayList<String> mPATH_LIST = new ArrayList<String>();

    /**
     * Background lookup of the remote upload folder, started only when no folder id is cached in
     * preferences.
     */
    private GetDefaultFolderIdTask defaultFolderIdTask = null;
    /**
     * Receives MSG_FINISH_DOWNLOAD_FOLDER_ID once a folder id is known, whether from the cache or
     * from the task, and then starts the upload.
     */
    private DownloadFolderIdHandler mDownloadHandler = null;
    private static final int MSG_FINISH_DOWNLOAD_FOLDER_ID = 17;

    /**
     * Remote folder id used as the upload target; null or empty means uploads to that service do
     * not start.
     */
    private String defaultFolderId;

    /**
     * Gallery path.
     */
    protected String mAlbumPath = Def.PATH_DCIM;
    /**
     * Label shown in the title; it comes from the FOLDER_NAME extra or is set by a search.
     */
    private String mAlbumName = null;

    /**
     * Gallery type.
     */
    protected int mAlbumType;

    /**
     * sdcard controller.
     */
    protected SDCardController mSdCardController = null;

    /**
     * Kept in step with the card by syncDB after each successful load.
     */
    protected SlideshowSDCardDBUtil mSlideshowSdcardUtil;
    protected SDCardUtil mSDCardUtil = null;

    /**
     * Grid position of the last long-clicked photo; negative positions are stored as 0.
     * DeletePhoto and MENU_VIEW use it as an index into mPhotoList.
     */
    private int mIndex = 0;


    /*
     * The constants of sorting order.
     */
    private static final int SORT_BY_TAKEN_DATE_DESC = 0;
    private static final int SORT_BY_TAKEN_DATE_ASC = 1;

    /**
     * Folder names that GetDefaultFolderIdTask compares exactly against each entry's fileName: the
     * first name at the top level, the second inside the first.
     */
    private static final String ROOT_PHOTO_FOLDER_NAME = "フォト";
    private static final String STOCK_PHOTO_FOLDER_NAME = "ストックアルバム";

    /*
     * Message and request codes of moving/copying files.
     */
    private static final int FILE_MOVE_PHOTO = 101;
    private static final int FILE_COPY_PHOTO = 102;
    private static final int FILE_MOVE_MULTI_PHOTO = 105;
    public static final int VIEW_DETAIL_PHOTO_REQUEST_CODE = 110;


    /**
     * The state of this activity.
     */
    protected boolean isSearch = false;
    /**
     * Bounds of a date-range search as epoch-millisecond strings; loadPhotoList filters by date
     * only when both are non-null.
     */
    protected String fromDate = null;
    protected String toDate = null;
    /**
     * Formats dates for the title as year/month/day with zero padding, for example 2020/03/07
     * style output.
     */
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy/MM/dd");
    /**
     * Selects which comparator sortOrder installs; only the two SORT_BY_TAKEN_DATE constants lead
     * to sorting.
     */
    private int mSortOrder = SORT_BY_TAKEN_DATE_DESC;

    /**
     * Search dialog from the last onSearchEvent; it also receives every onActivityResult so that
     * pickers it opens get their results.
     */
    private SearchSDCardPhotosDlg slideshowSDCardPickerDlg;

    public static final String EMAIL_TYPE = "image/jpeg";

    public static final String KEY_PHOTO_LIST = "KEY_PHOTO_LIST";
    public static final String KEY_FLAG_DELETED = "key_flag_deleted";
    /**
     * Static, so it outlives this activity instance. Set to true whenever this class adds or
     * removes photos, and to false when the detail screen reports no deletions.
     */
    public static boolean flag_deleted = false;

    /**
     * Set by onMultiShareSelected just before opening the context menu; onCreateContextMenu reads
     * it to build the share menu and then resets it.
     */
    public static boolean flag_share_multi_photo = false;
    public static boolean flag_move_multi_photo = false;

    /**
     * Detail dialog currently shown; CLOSE_DETAIL_DIALOG dismisses it through this field.
     */
    public AlertDialog alert = null;
    /**
     * Forwards every message to the private handleMessage; it is handed to the detail dialog and
     * to the move and copy tasks as their reply channel.
     */
    protected Handler mCurrentHandler = null;
    
    /**
     * Pending-action flags set before the folder picker opens and read, then reset, when its
     * result arrives. While a move or copy flag is set, clearThumbnailAtIndex keeps thumbnails in
     * place.
     */
    public boolean flag_move_task = false;
    public boolean flag_copy_task = false;
    public boolean flag_multi_copy_task = false;

    /**
     * Static record of destination folders that received moved or copied files. Each folder is
     * added at most once, by exact string match.
     */
    public static boolean flag_move_copy = false;
    public static ArrayList<String> PATH_OF_MOVE_COPY_TASK = new ArrayList<String>();

    /**
     * Entries have the form "newPath,oldPath", one per rename made in the detail dialog.
     */
    private ArrayList<String> mEditedPathList = new ArrayList<String>();
    
    /**
     * Non-cancelable dialog shown when the card is missing or removed; its only button goes to the
     * top screen.
     */
    private AlertDialog mNoSDCardDlg;
	private ProgressDialog mProgressDialog;
	
	private Context mContext;

	public static final String SEARCH_KEY = "search_key";
    public static final String FOLDER_TYPE = "sdcard.type.folder";
    public static final String FOLDER_PATH = "sdcard.type.folder.path";
    public static final String FOLDER_NAME = "sdcard.type.name";

    /**
     * Not read or written elsewhere in this class.
     */
    protected boolean isOpenSDCardFileBrowser = false;
	
	/**
	 * Folder chosen in the picker; setDestinationPathToSend records it after a successful move or
	 * copy.
	 */
	private String mDestinationDirectory = null;
	
	/**
	 * Confirmation dialog for single delete, kept so an unmount can close it.
	 */
	private AlertDialog alertDeleteDlg = null;
	/**
	 * Set by the progress dialog's cancel button on the UI thread and polled by the delete worker
	 * before each file.
	 */
	private boolean isCancel = false;
    /**
     * File names that the multi-delete worker could not delete; shown to the user afterwards.
     */
    private ArrayList <String> mListofUnavailblePhoto = new ArrayList <String>();

	
	/**
	 * Paths and objects of photos the multi-delete worker removed from the card; the object list
	 * drives removal from the grid lists.
	 */
	private ArrayList<String> mDeleteSuccessPhotoPathList = new ArrayList<String> ();
    private ArrayList<PhotoInfo> mDeleteSuccessPhotoList = new ArrayList<PhotoInfo> ();


    /**
     * Reads the launch extras into the album and search fields before calling super.onCreate, then
     * creates the handler, sets the title and registers for mount events.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        com.soldarix.lib.util.Log.i(TAG, "onCreate");
        // A window feature has to be requested before any content view is set, so this comes
        // before super.onCreate.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        initNoSDCardDlg();
        mContext = this;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
			isSearch = extras.getBoolean(SEARCH_KEY);
            mAlbumName  = extras.getString(FOLDER_NAME);
            mAlbumType = extras.getInt(FOLDER_TYPE);
            String path = extras.getString(FOLDER_PATH);
            // A missing or blank FOLDER_PATH leaves mAlbumPath at its default, Def.PATH_DCIM.
            if (path != null && !path.trim().equals(""))
			{
				mAlbumPath = path;
			}
            fromDate = extras.getString(DATE_RANGE_FROM_KEY);
            toDate = extras.getString(DATE_RANGE_TO_KEY);            
        }
        mDownloadHandler = new DownloadFolderIdHandler();
        // call super
        super.onCreate(savedInstanceState);
        // Created after super.onCreate returns, so a message that arrives through this handler
        // always reaches a fully created activity.
        mCurrentHandler = new Handler() {

            @Override
            public void handleMessage(Message message) {
                SDCardPhotoListActivity.this.handleMessage(message);
            }

        };
        if (extras != null) {
            // A search with both bounds shows the range, for example "(2020/01/01 - 2020/01/31)"
            // after the card label; any other launch with extras shows the album name in
            // parentheses.
            if(isSearch && fromDate != null && toDate != null){
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(Long.parseLong(fromDate));
                String from = mDateFormat.format(calendar.getTime());
                calendar.setTimeInMillis(Long.parseLong(toDate));
                String to = mDateFormat.format(calendar.getTime());
                setTitle(getString(R.string.sdcard) + " (" + from + " - " + to + ")");
            } else{
                setTitle(getString(R.string.sdcard) + " (" + mAlbumName + ")");
            }
        } 
        // The taken-date toggle button is shown, but the grid starts in its normal mode.
        setVisibleTakenDateButton(true);
        setTakenDateModeIcon(false);

        // Setup Event to listen SDCard mounted/unmounted event
        setupSDCardEvent();

    }

    /**
     * Runs on the UI thread for messages posted to mCurrentHandler. Move and copy results also
     * record the destination folder in PATH_OF_MOVE_COPY_TASK, and an emptied list triggers the
     * no-image view.
     */
    private void handleMessage(Message message) {
        switch (message.what) {
            case CLOSE_DETAIL_DIALOG:
                alert.dismiss();
                notifyDataChanged();
                break;
            case FILE_MOVE_PHOTO:
                Log.d("FILE_MOVE_PHOTO","FILE_MOVE_PHOTO--> refesh");
                // The task reports success as a Boolean in obj; only then is the moved photo
                // dropped from both lists.
                if((boolean)message.obj == true) {
                    flag_move_copy = true;
                    setDestinationPathToSend();
                    mPhotoList.remove(mSDCardPhotoInfo);
                    mPhotoListAll.remove(mSDCardPhotoInfo);
                    notifyDataChanged();
                }
                // Checked even on failure, so an already empty list still shows the no-image
                // state.
                if(mPhotoList.isEmpty()) {
                    handler.sendEmptyMessage(MSG_NO_DATA);
                }
                break;
            // A copy leaves the source list unchanged; the list is reloaded only when the album
            // type is 222, and the other album types keep it as it is.
            case FILE_COPY_PHOTO:
                flag_move_copy = true;
                setDestinationPathToSend();
                Log.d("FILE_MOVE_PHOTO","FILE_MOVE_PHOTO--> refesh");
                if(mAlbumType == 222) {
                    onRefreshPhotoList();
                }
                break;
            case FILE_MOVE_MULTI_PHOTO:
            	
                Log.d("FILE_MOVE_PHOTO","FILE_MOVE_MULTI_PHOTO--> refesh");
                ArrayList<PhotoInfo> movedFiles = new ArrayList<PhotoInfo>();
                // obj carries the photos that were actually moved; null means there is nothing to
                // remove.
                movedFiles = (ArrayList<PhotoInfo>)message.obj;

                if(movedFiles != null) {

                    flag_move_copy = true;
                    setDestinationPathToSend();
                    
                    Log.d("FILE_MOVE_PHOTO","FILE_MOVE_MULTI_PHOTO, moved files count="+ movedFiles.size());

                    for(int i =0; i < movedFiles.size(); i++) {
                        mPhotoList.remove(movedFiles.get(i));
                        mPhotoListAll.remove(movedFiles.get(i));
                    }
                    // In group mode 1 the grid is rebuilt through changeGroupMode after switching
                    // to mode 0, instead of being redrawn in place.
                    if (mGroupMode == 1) {
                        mGroupMode = 0;
                        changeGroupMode();
                    } else {
                        notifyDataChanged();

                    }
                }

                //reset selected items
                for(int j =0; j < mSelectedPhotoList.size(); j++){
                    mSelectedPhotoList.get(j).setSelected(false);
                }
                
                if(mPhotoList.isEmpty()) {
                    handler.sendEmptyMessage(MSG_NO_DATA);
                }
                mSelectedPhotoList.clear();
                break;
        }
    }

    /**
     * Adds the chosen destination folder to the shared static list unless it is already present.
     */
    private void setDestinationPathToSend() {
        if( !isThisPathExsitedInArray() && mDestinationDirectory !=null )
            PATH_OF_MOVE_COPY_TASK.add(mDestinationDirectory);
    }

    /**
     * Case-sensitive linear scan of PATH_OF_MOVE_COPY_TASK for mDestinationDirectory.
     */
    private boolean isThisPathExsitedInArray() {
        boolean isExisted = false;
        for(int i = 0 ; i <  PATH_OF_MOVE_COPY_TASK.size(); i++){
            if(mDestinationDirectory.equals(PATH_OF_MOVE_COPY_TASK.get(i))){
                isExisted = true;
                break;
            }
        }
        return isExisted;
    }

    /**
     * This is help method to setup sdcard event
     */
    protected void setupSDCardEvent() {
        // Registers for mount and unmount broadcasts; onDestroy unregisters through the same
        // mSDCardUtil field.
        mSDCardUtil = new SDCardUtil(getContext());
        mSDCardUtil.registryMediaReceiver(new SDCardListener() {

			@Override
			public void onSDCardUnMounted() {
				// On unmount, the blocking dialog appears first, then any open delete confirmation
				// is closed.
				showNoSDCardDialog();
				doSDCardUnmounted();
			}

			@Override
			public void onSDCardMounted() {
				doSDCardMounted();

			}

		});
    }

	/**
	 * Show dialog if user remove SDCard during slideshow or browsing
	 */
	protected void showNoSDCardDialog() {
		// Posts to the UI thread so it can be called from any thread. The dialog is rebuilt if it
		// is missing and not shown a second time while visible, so repeated unmount events give a
		// single dialog.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (mNoSDCardDlg == null) {
					initNoSDCardDlg();
				}
				if (!mNoSDCardDlg.isShowing()) {
					mNoSDCardDlg.show();
				}
			}
		});
	}

	/**
	 * The dialog cannot be dismissed by the back key; its button opens the top screen and finishes
	 * this activity.
	 */
	protected void initNoSDCardDlg() {
		mNoSDCardDlg = new AlertDialog.Builder(getContext()).create();
		mNoSDCardDlg.setIcon(android.R.drawable.ic_dialog_alert);
		mNoSDCardDlg.setCancelable(false);
		mNoSDCardDlg.setTitle(getString(jp.co.zallanor.photoframe.R.string.title_error));
		mNoSDCardDlg.setMessage(getString(jp.co.zallanor.photoframe.R.string.msg_no_sdcard));
		mNoSDCardDlg.setButton(getString(jp.co.zallanor.photoframe.R.string.text_top_screen),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						mNoSDCardDlg.dismiss();
						TopScreenActivity.startTopScreen(SDCardPhotoListActivity.this);
						finish();
					}
				});
	}

	/**
	 * Closes the single-delete confirmation if it is open, so no deletion is started after the
	 * card is gone.
	 */
	protected void doSDCardUnmounted() {

		if (alertDeleteDlg != null && alertDeleteDlg.isShowing()) {
			alertDeleteDlg.dismiss();
		}
	}

	/**
	 * Empty hook called on mount; subclasses may override it.
	 */
	protected void doSDCardMounted() {
	}

    /**
     * Creates the controller and database helpers after the parent has built its views.
     */
    @Override
    protected void setupView() {
        super.setupView();
        mSdCardController = new SDCardController(getContext());
        
        mSDCardUtil = new SDCardUtil(getContext());
        mSlideshowSdcardUtil = new SlideshowSDCardDBUtil(getContext());
        setProgressBarVisibility(true);
    }
    /**
     * Also overwrites mAlbumType and mAlbumPath with its arguments. Types 222 and 111 collect
     * images from the folder and all its subfolders; 333 and any other value collect only the
     * folder itself.
     */
    protected List<File> getData(int typeFolder, String path){
        List<File> listImage = new ArrayList<File>();
        mAlbumType=typeFolder;
        mAlbumPath=path;
        if (mAlbumType == 222) {
			listImage = mSdCardController
					.getAllImageInCurrentAndChildFolder(mAlbumPath);
		} else if (mAlbumType == 333) {
			listImage = mSdCardController
					.getAllImagesInCurrentFolder(mAlbumPath);
		} else if (mAlbumType == 111) {
			listImage = mSdCardController
					.getAllImageInCurrentAndChildFolder(mAlbumPath);
		} else {
			listImage = mSdCardController
					.getAllImagesInCurrentFolder(mAlbumPath);
		}
        return listImage;
    }

    /**
     * Returns early with the no-card dialog when the card is not mounted. Otherwise the grid is
     * prepared on the caller's thread and the photos are fetched on a new thread, which ends by
     * sending MSG_LOAD_FINISH, or MSG_NO_DATA when nothing is found or an exception occurs.
     */
    @Override
    protected void loadPhotoList() {
        if (!SDCardUtil.checkSDCardMounted())
		{
			com.soldarix.lib.util.Log.e(TAG, "SDCard is unmounted, show dialog now");
			showNoSDCardDialog();
			return;
		}
        if (isSearch) 
        {
			// A search clears the current grid and shows the search progress dialog instead of
			// running the parent's load.
			showSearchProgessDlg(true);
			clear();
		} 
        else 
        {
			super.loadPhotoList();
		}
        Thread t = new Thread(new Runnable() 
        {
			public void run() {
				try {
					Log.d(TAG, "start load photo list");
					
					// A date range is set only for a search; both bounds are epoch milliseconds as
					// strings. With no range, getPhotoList fills mPhotoList. In both cases an
					// empty result sends handler MSG_NO_DATA and ends the load early.
					if ((fromDate != null) && (toDate != null)) {
						mPhotoList = mSdCardController
								.getPhotoListFromSdcardByDateRange(mAlbumType,
										mAlbumPath, fromDate, toDate);
						if (mPhotoList.size() == 0) {
							handler.sendEmptyMessage(MSG_NO_DATA);
							clearAllOldFlagSearch();
							return;
						}
						setupNoImageView(false);
					} 
					else 
					{
						PhotoInfoList photoInfoList = mSdCardController
								.getPhotoList(mAlbumType, mAlbumPath,
										mPhotoList);
						if (photoInfoList.size() == 0) 
						{
							handler.sendEmptyMessage(MSG_NO_DATA);
							clearAllOldFlagSearch();
							return;
						}
						setupNoImageView(false);
					}

					// Both branches leave the result in mPhotoList: the date-range branch replaces
					// the list object, and the other branch passes mPhotoList to getPhotoList to
					// be filled.
					mGridViewAdapter.setItemsList(mPhotoList);

					// In taken-date mode the normal grid is not refreshed here; the taken-date
					// view is updated elsewhere.
					if (!isShowPhotoListByTakenDateMode) {
						notifyDataChanged();
					}
					// Brings the slideshow database in line with the card after a successful load.
					mSlideshowSdcardUtil.syncDB();
					clearAllOldFlagSearch();

					handler.sendEmptyMessage(MSG_LOAD_FINISH);

				} 
				catch (Exception e) 
				{
					e.printStackTrace();
					clearAllOldFlagSearch();
					showSearchProgessDlg(false);
					showProgressDlg(false);
					handler.sendEmptyMessage(MSG_NO_DATA);
					com.soldarix.lib.util.Log.d(TAG, "exception load photoinfo list : "
							+ e.toString());
				}

			}

		});

		// Raising the loader's priority lets it compete with thumbnail work for CPU time.
		t.setPriority(Thread.MAX_PRIORITY);
		t.start();
	}

    /**
     * this method is to sort list order by taken date
     */
    public PhotoInfoList sortOrder(PhotoInfoList photoList) {
        PhotoInfoList list = new PhotoInfoList();
        Log.d(TAG,"start sorting......");
        if (photoList != null) {
            long timeStart;
            timeStart = System.currentTimeMillis();
            switch(mSortOrder) {
            case SORT_BY_TAKEN_DATE_DESC:
                Log.d(TAG, "SORT_BY_TAKEN_DATE_DESC");
                PhotoInfo.setCompare(EPhotoCompareType.COMPARE_AS_DATE_TAKEN_DES);
                break;
            case SORT_BY_TAKEN_DATE_ASC:
                Log.d(TAG, "SORT_BY_TAKEN_DATE_ASC");
                PhotoInfo.setCompare(EPhotoCompareType.COMPARE_AS_DATE_TAKEN_ASC);
                break;
            default:
                Log.d(TAG, "DEFAULT");
                return photoList;                
            }

            PhotoInfoList modifyList = new PhotoInfoList();
            for(PhotoInfo photoInfo : photoList) {
            	if (photoInfo.getTakenDate() != null)
            		list.add(photoInfo);
            	else
            		modifyList.add(photoInfo);
            }
            Collections.sort(list);
            for(PhotoInfo photoInfo : modifyList) {
            	list.add(photoInfo);
            }
            // Elapsed time in seconds, for the log only.
            float time = (System.currentTimeMillis() - timeStart) / 1000f;
            Log.d(TAG,"end sorting...total time=" + time + " size=" + list.size());
        }
        return list;
    }
    /**
     * Clears the search flag.
     */
    public  void clearAllOldFlagSearch(){        
        isSearch = false;
    }

    @Override
    protected void onResume() {
        com.soldarix.lib.util.Log.i(TAG, "onResume");
        super.onResume();
        mSdCardController.openThumbnailDB();

    }

    @Override
    protected void onPause() {
        com.soldarix.lib.util.Log.i(TAG, "onPause");
        super.onPause();
        mSdCardController.closeThumbnailDB();
    }

    @Override
    protected void onDestroy() {
        com.soldarix.lib.util.Log.i(TAG, "onDestroy");
        super.onDestroy();
        // Un register media receiver
        if (mSDCardUtil != null) {
            mSDCardUtil.unRegistryMediaReceiver();
        }
    }

    @Override
    protected boolean isEnabledTitleBar() {
        return false;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {

        if (mMultiSelectionMode) {
             if (flag_share_multi_photo) {
                menu.setHeaderTitle(jp.co.zallanor.photoframe.R.string.menu_share);

				// Adjusts the menu according to which upload plugins are installed before the
				// share items are added.
				checkRelatedUploadPluginInstallYet(menu);
				menu.add(0, MenuDef.MENU_MYPOCKETUPLOAD, 0,
						getString(R.string.menu_mypocketupload));
                menu.add(0, MenuDef.MENU_PICASAUPLOAD, 0, getString(jp.co.zallanor.photoframe.R.string.menu_picasaupload));
                menu.add(0, MenuDef.MENU_SENDEMAIL, 0, getString(jp.co.zallanor.photoframe.R.string.menu_sendemail));

                // Consumed here, so the next context menu in multi mode is not the share menu
                // unless share is chosen again.
                flag_share_multi_photo=false;
            } else {
            	openOptionsMenu();
            }
        } else {

            super.onCreateContextMenu(menu, v, menuInfo);
            
            // Share, move and copy items are enabled only when checkPhotoLoadedOkOrNot returns
            // true.
            if (YubeePhotoFrame.getYubeeMode(this) == EYubeeMode.FATHER_MODE){
                menu.add(0, MenuDef.MENU_DELETE, 0,
                        getString(jp.co.zallanor.photoframe.R.string.menu_delete));
                // ShareMenu comes from the parent's menu when it exists; otherwise a local share submenu
                // is created. Both offer the same three items, MyPocket upload, Picasa upload and send
                // mail, which onContextItemSelected dispatches.
                if (ShareMenu != null) {
                    ShareMenu.add(0, MenuDef.MENU_MYPOCKETUPLOAD, 0,
							getString(R.string.menu_mypocketupload))
                            .setEnabled(checkPhotoLoadedOkOrNot());
                    ShareMenu.add(0, MenuDef.MENU_PICASAUPLOAD, 1, getString(jp.co.zallanor.photoframe.R.string.menu_picasaupload)).setEnabled(checkPhotoLoadedOkOrNot());                    
                    ShareMenu.add(0, MenuDef.MENU_SENDEMAIL, 3, getString(jp.co.zallanor.photoframe.R.string.menu_sendemail)).setEnabled(checkPhotoLoadedOkOrNot());

                } else {
                    SubMenu ShareMenu = menu.addSubMenu(0, MenuDef.MENU_SHARE,
                            0, jp.co.zallanor.photoframe.R.string.menu_share);
                    ShareMenu.add(0, MenuDef.MENU_MYPOCKETUPLOAD, 0,
							getString(R.string.menu_mypocketupload))
                            .setEnabled(checkPhotoLoadedOkOrNot());
                    ShareMenu.add(0, MenuDef.MENU_PICASAUPLOAD, 0, getString(jp.co.zallanor.photoframe.R.string.menu_picasaupload)).setEnabled(checkPhotoLoadedOkOrNot());
                    ShareMenu.add(0, MenuDef.MENU_SENDEMAIL, 0, getString(jp.co.zallanor.photoframe.R.string.menu_sendemail)).setEnabled(checkPhotoLoadedOkOrNot());

                }
                   // Order 1 places move and copy after the items added with order 0.
                   menu.add(0, MenuDef.MENU_MOVE_PHOTO, 1, getString(jp.co.zallanor.photoframe.R.string.menu_move))
                          .setEnabled(checkPhotoLoadedOkOrNot());
                menu.add(0, MenuDef.MENU_COPY_PHOTO, 1, getString(android.R.string.copy))
                         .setEnabled(checkPhotoLoadedOkOrNot());
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
    	Log.d("SDCardPhotoListActivity","onContextItemSelected item="+item.getTitle());

        super.onContextItemSelected(item);
        switch (item.getItemId()) {           
            case MenuDef.MENU_DELETE:
                onDeletePhoto();
                break;

            case MenuDef.MENU_VIEW:
                Log.d(TAG, "position = " + mIndex);                    
                onViewDetail(mIndex);
                break;

            case MenuDef.MENU_DETAILS:
                showPhotoDetailDlg();
                break;
                
            case MenuDef.MENU_PICASAUPLOAD:
            	onOpenUploadOption();
                break;
                
            case MenuDef.MENU_SENDEMAIL:
            	onOpenSendOption();
                break;

            case MenuDef.MENU_MOVE_PHOTO:
                onMovePhoto();
                break;
            case MenuDef.MENU_COPY_PHOTO:
                onCopyPhoto();
                break;
			case MenuDef.MENU_MYPOCKETUPLOAD:
				startMyPocketUpload();
				break;
        }
        
        return true;
    }

    /**
     * Opens the folder picker under the shared FILE_MOVE_PHOTO request code; flag_copy_task tells
     * onActivityResult to copy rather than move.
     */
    private void onCopyPhoto() {

        if (!SDCardUtil.checkSDCardMounted()) {
            Toast.makeText(this, getString(jp.co.zallanor.photoframe.R.string.msg_no_sdcard), Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        if (mSDCardPhotoInfo!=null){                
            flag_copy_task = true;
            Intent intent = new Intent(this,
                    SDCardFileManager.class);
            startActivityForResult(intent, FILE_MOVE_PHOTO);
        }else {
            Toast.makeText(this, getString(jp.co.zallanor.photoframe.R.string.msg_no_image),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same flow as onCopyPhoto, but it sets flag_move_task so the picker result leads to
     * promptMove.
     */
    private void onMovePhoto() {
        if (!SDCardUtil.checkSDCardMounted()) {
            Toast.makeText(this, getString(jp.co.zallanor.photoframe.R.string.msg_no_sdcard), Toast.LENGTH_SHORT)
                    .show();
            return;
        } 

        if (mSDCardPhotoInfo != null) {                
            flag_move_task = true;
            Intent intent = new Intent(this,
                    SDCardFileManager.class);                
            startActivityForResult(intent, FILE_MOVE_PHOTO);
        }
        else
        {
            Toast.makeText(this, getString(jp.co.zallanor.photoframe.R.string.msg_no_image),
                    Toast.LENGTH_SHORT).show();
        }
                  
    }

    /**
     * In multi-selection or group mode every selected photo is sent with ACTION_SEND_MULTIPLE
     * using its media URI; otherwise the long-clicked photo is sent as a file URI. Both use the
     * image/jpeg type and a chooser titled with the send-mail label.
     */
    private void onOpenSendOption() {
    	
    	Log.d(TAG,"onOpenSendOption, mMultiSelectionMode="+mMultiSelectionMode);

        if(mMultiSelectionMode || mGroupMode == 1){
        	
        	Intent i = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
            i.putExtra(android.content.Intent.EXTRA_SUBJECT, "Title");
            i.putExtra(android.content.Intent.EXTRA_TEXT,	 "Content");
            ArrayList<Uri> uris = new ArrayList<Uri>();
     
           
           
            for (int k = 0; k < mSelectedPhotoList.size(); k++)
            {   
            	Log.d(TAG,"\nshare multi photos, file "+k+", path="+ mSelectedPhotoList.get(k).getFilePath().toString());
                // The cast holds because createPhotoInfo produces PhotoSDCardInfo for every photo
                // in this list.
                Uri u = ((PhotoSDCardInfo)mSelectedPhotoList.get(k)).getOrignalUri();
                uris.add(u);

            }
            i.putParcelableArrayListExtra(android.content.Intent.EXTRA_STREAM, uris);
            i.setType(EMAIL_TYPE);
            startActivity(Intent.createChooser(i, getString(jp.co.zallanor.photoframe.R.string.menu_sendemail)));           	
        	
        } else{
            Intent i = new Intent(android.content.Intent.ACTION_SEND);
            i.putExtra(android.content.Intent.EXTRA_SUBJECT, "Title");
            i.putExtra(android.content.Intent.EXTRA_TEXT,	 "Content");
            i.putExtra(android.content.Intent.EXTRA_STREAM,
                    Uri.parse("file://" + mSDCardPhotoInfo.getFilePath().toString())); 
        	
        	Log.d(TAG,"\nshare single photo, file path"+"file://" + mSDCardPhotoInfo.getFilePath().toString());
        	
            i.setType(EMAIL_TYPE);
            startActivity(Intent.createChooser(i, getString(jp.co.zallanor.photoframe.R.string.menu_sendemail)));        	
        }        
    }

	/**
	 * Gathers the selected paths in multi-selection or group mode, or the long-clicked photo's
	 * path otherwise, and starts the Picasa upload activity with them under the "PATH_LIST" extra.
	 */
	private void onOpenUploadOption() {

    	mPATH_LIST.clear(); 

        if(mMultiSelectionMode || mGroupMode == 1)
        {
        	for (int k = 0; k < mSelectedPhotoList.size(); k++)
        	{
        		mPATH_LIST.add(mSelectedPhotoList.get(k).getFilePath());                
        	}    
        } 
        else 
		{
			mPATH_LIST.add(mSDCardPhotoInfo.getFilePath());
        }
    	
        Intent intent = new Intent();
        
        intent.setClass(getApplicationContext(),PicasaUploadActivity.class); 
        intent.setAction("jp.co.zallanor.yubee.photoframe.action.query_yubee_upload_service");
                
        intent.putStringArrayListExtra("PATH_LIST",mPATH_LIST);
                	        
        startActivity(intent);
        Log.d(TAG,"====>"+ mPATH_LIST.get(0).toString());
	}
	
	/**
	 * With a login and a non-empty folder id, the photos are handed to the upload service together
	 * with that id. With a login but no id nothing is started, and without a login the account
	 * home screen opens.
	 */
	protected void uploadMyPocketPhotoFromGallery() {		
				
		
		if(MyPocketPreferHelper.getInstance(this).getIsLoggedIn())
    	{
			
			if(getDefaultFolderId() != null && !TextUtils.isEmpty(getDefaultFolderId())){

				Log.d(TAG, "uploadMyPocketPhotoFromGallery defaultFolderId "+ getDefaultFolderId());
		        
		        Bundle bundle = new Bundle();				
				
				bundle = saveBundlePhotoSelectedGallery(bundle);
				
				Intent intent = new Intent(this, MyPocketUploadService.class);
				intent.putExtras(bundle);
				intent.putExtra("KEY_DEFAULT_FOLDER_ID", getDefaultFolderId());
				startService(intent);
				
			}
			
    	}else{
    		Intent i = new Intent(this, MyPocketHomeActivity.class);            
    		startActivity(i);
    	}
	}
	
	/**
	 * The bundle key is the literal "PHOTO_INFO_LIST " including its trailing space; the receiving
	 * service has to read exactly that string.
	 */
	protected Bundle saveBundlePhotoSelectedGallery(Bundle data) {
		
		data.putParcelableArrayList("PHOTO_INFO_LIST ", getPhotoArrayListSelected());

		return data;
	}

	/**
	 * Converts the multi selection into upload records, copying path, file name, taken date,
	 * position and description. When nothing is selected, a single record is built from
	 * mSDCardPhotoInfo instead.
	 */
	protected ArrayList<PhotoMyPocketInfo> getPhotoArrayListSelected() {

		ArrayList<PhotoMyPocketInfo> arrayList = new ArrayList<PhotoMyPocketInfo>();

		if (mSelectedPhotoList != null && mSelectedPhotoList.size() > 0) {

			PhotoMyPocketInfo photoInfo;
			
			for (int i = 0; i < mSelectedPhotoList.size(); i++) {
				photoInfo = new PhotoMyPocketInfo();

				photoInfo.setLocalFilePath((mSelectedPhotoList.get(i).getFilePath()));

				photoInfo.setFileName(mSelectedPhotoList.get(i).getFileName());

				photoInfo.setTakenDate(mSelectedPhotoList.get(i).getTakenDate());

				photoInfo.setGeoPos(mSelectedPhotoList.get(i).getGeoPos());

				photoInfo.setDescription(mSelectedPhotoList.get(i)
						.getDescription());

				arrayList.add(photoInfo);
			}

			return arrayList;
		}

		PhotoMyPocketInfo photoInfo = new PhotoMyPocketInfo();
		
		photoInfo.setLocalFilePath((mSDCardPhotoInfo.getFilePath()));

		photoInfo.setFileName(mSDCardPhotoInfo.getFileName());

		photoInfo.setTakenDate(mSDCardPhotoInfo.getTakenDate());

		photoInfo.setGeoPos(mSDCardPhotoInfo.getGeoPos());

		photoInfo.setDescription(mSDCardPhotoInfo.getDescription());
			
		arrayList.add(photoInfo);

		return arrayList;
	}

    
    
    /**
     * Fills in extra metadata for the long-clicked photo, then opens the detail dialog. The dialog
     * reports its closing through mCurrentHandler with CLOSE_DETAIL_DIALOG and renames through the
     * listener.
     */
    private void showPhotoDetailDlg() {
        SDCardPhotoDetailDlg photoDlg = new SDCardPhotoDetailDlg(this,
                mCurrentHandler, CLOSE_DETAIL_DIALOG);

        SDCardController.addMoreInfoToPhoto(this,mSDCardPhotoInfo);
        photoDlg.setPhotoInfo(mSDCardPhotoInfo);
        photoDlg.setOnChangedPhotoListener(new SDCardPhotoDetailDlg.OnChangedPhoto() {
            
            @Override
            public void onFilePathChanged(String oldPath, String newPath) {
                try{
                // Records the rename in "new,old" order, for example
                // "/sdcard/DCIM/b.jpg,/sdcard/DCIM/a.jpg", then updates the shown photo's path and
                // name.
                mEditedPathList.add(newPath+","+oldPath);
                File file = new File(newPath);
                String filename = file.getName();
                mSDCardPhotoInfo.setFilePath(newPath);
                mSDCardPhotoInfo.setFileName(filename);
                }catch (Exception e){
                    e.printStackTrace();
                    Log.d(TAG, e.toString());
                }
            }
        });
        // Stored in alert so that handleMessage can dismiss it on CLOSE_DETAIL_DIALOG.
        alert = photoDlg.create();
        alert.show();
    }


    @Override
    public void onRefreshPhotoList() {
        loadPhotoList();
    }
    /**
     * Applies the search dialog's choice to the album fields and title and reports whether a load
     * should follow. A date range is valid only when both bounds are present. A folder choice is
     * invalid when the album or its type is missing. Any other type keeps the current album and
     * counts as valid.
     */
    private boolean setUpForSearch(){
        boolean isValidSearchOption = false;
        String folderName;
        ESearchType selectedSlideshowType = slideshowSDCardPickerDlg.getSearchType();
        if(selectedSlideshowType == ESearchType.DATE_RANGE){
            DateRange dateRange = slideshowSDCardPickerDlg.getDateRangeValue();
            Calendar calendar = Calendar.getInstance();
            fromDate = dateRange.getFromDate();
            if(fromDate != null) {
                calendar.setTimeInMillis(Long.parseLong(fromDate));
                String from = mDateFormat.format(calendar.getTime());
                toDate = dateRange.getToDate();
                if(toDate != null){
                    calendar.setTimeInMillis(Long.parseLong(toDate));
                    String to = mDateFormat.format(calendar.getTime());
                    if(mAlbumName == null){
                        folderName = getString(R.string.sdcard) + " (" + from + " - " + to + ")";
                    }else{
                        folderName = getString(R.string.sdcard) +
                                " (" + mAlbumName + ")" + "(" + from + " - " + to + ")" ;
                    }
                    setTitle(folderName);
                    isValidSearchOption = true;
                }
            }
        }else {
            if(selectedSlideshowType == ESearchType.FOLDER_SPECIFICATION){
            	Log.d(TAG, "SEARCH FOLDER_SPECIFICATION");            
                SlideShowAlbumInfo slideShowAlbumInfo = slideshowSDCardPickerDlg.getAlbumValue();
                if(slideShowAlbumInfo == null){
                    return isValidSearchOption;
                }
                // A null album type makes the folder choice invalid before any field is changed.
                Integer type = slideShowAlbumInfo.getAlbumType() == null ? null : Integer.valueOf(slideShowAlbumInfo.getAlbumType());
                if(type == null){
                    return isValidSearchOption;
                }
                String albumID = slideShowAlbumInfo.getAlbumID();
                // Types 222, 111 and 333 take their labels from string resources; any other type
                // uses the last path segment of the album id.
                if(type == 222
                        ||  type == 111
                        || type == 333){                    
                    if(type == 222){
                        folderName = getString(jp.co.zallanor.photoframe.R.string.label_allphotos);
                    }else if(type == 111){
                        folderName = getString(jp.co.zallanor.photoframe.R.string.label_camerashot);
                    }else{
                        folderName = getString(jp.co.zallanor.photoframe.R.string.label_others);
                    }
                }
                else
                {
                    // For example, an album id of "/mnt/sdcard/DCIM/Trip" gives the name "Trip".
                    String[] split = albumID.split(File.separator);
                    folderName = split[split.length-1];
                }
                mAlbumName = folderName;
                mAlbumPath = albumID;
                mAlbumType = type;
            }
            setTitle(getString(R.string.sdcard) + " (" + mAlbumName + ")");
            isValidSearchOption = true;
        }
        return isValidSearchOption;
    }
    /**
     * Runs when the search dialog's OK is pressed. It marks a search and clears both date bounds
     * first, so only a date-range choice sets new ones. ALL switches to the card root with album
     * type 222; other choices reload only when setUpForSearch accepts them, and otherwise the
     * search flag is dropped.
     */
    protected void updateGUIAfterSlideShowObjSetting() {
        Log.d(TAG, "updateGUIAfterSlideShowObjSetting");
        ESearchType selectedSlideshowType = slideshowSDCardPickerDlg.getSearchType();
        isSearch = true;
        fromDate = null;
        toDate = null;
        if(selectedSlideshowType == ESearchType.ALL){
            Log.d(TAG, "Search all, show all photo list");
            mAlbumName = getString(jp.co.zallanor.photoframe.R.string.label_allphotos);
            mAlbumPath = Def.PATH_ROOT;
            mAlbumType = 222;
            setTitle(getString(R.string.sdcard) + " (" + mAlbumName + ")");
            loadPhotoList();
        }else {
            if (setUpForSearch()) {
				loadPhotoList();
			} else {
				clearAllOldFlagSearch();
			}
        }
    }
    @Override
    protected void onClickedPhotoItem(PhotoInfo photoInfo, int position) {
        onViewDetail(position);
    }

    
    @Override
    protected void onLongClickedPhotoItem(PhotoInfo photoInfo, int position) {        
        super.onLongClickedPhotoItem(photoInfo, position);        
        
        
        if (photoInfo != null) {   
	        mSDCardPhotoInfo = (PhotoSDCardInfo)photoInfo;   
        }
        else
        	mSDCardPhotoInfo = null;
        
        
        
        if (position >= 0) {
            mIndex = position;            
        }else {
            mIndex = 0;
        }
        
        
        
        if (mSDCardPhotoInfo != null)
        {
            Log.d(TAG, "onItemLongClick getFileName = " + mSDCardPhotoInfo.getFileName());
            Log.d(TAG, "onItemLongClick position = " + position);

            if (mMultiSelectionMode)
            {
                if(EThumbnailState.LOAD_FAIL == mSDCardPhotoInfo.getThumbnailSmallState()){
                    return;
                }

                boolean isChecked = mSDCardPhotoInfo.isSelected();
                if (!isChecked)
                {
                    // add photo to photo selected list
                	mSelectedPhotoList.add(mSDCardPhotoInfo);
                    mSDCardPhotoInfo.setSelected(true);
                    // Update number of photo selected
                    notifyDataChanged();
                }
            }
        }
    }    

	/**
	 * Starts the detail screen from the parent activity when this list is hosted in one, so the
	 * result goes to that parent. The list is handed over through PhotoDetailActivity's static
	 * backup, and thumbnail loading stops while the detail screen is shown.
	 */
	private void onViewDetail(int position) {

		Activity parent = getParentActivity();
        if (parent == null) {
            parent = this;
        }
        Intent intent = new Intent(parent,
        		SDCardPhotoDetailActivity.class);
        PhotoDetailActivity.backupPhotoList(mPhotoList);
        intent.putExtra("start.index",position);  
        intent.putExtra(FOLDER_PATH,mAlbumPath);
        intent.putExtra(FOLDER_TYPE,mAlbumType);
        intent.putExtra(FOLDER_NAME,mAlbumName);
        parent.startActivityForResult(intent,VIEW_DETAIL_PHOTO_REQUEST_CODE);
        stopLoadingThumbnails();
	}

    /**
     * Asks for confirmation; on OK, DeletePhoto runs with mIndex passed as a string.
     */
    private void onDeletePhoto() {
        Log.d(TAG, "onDeletePhoto");

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getContext());
        builder.setTitle(getString(jp.co.zallanor.photoframe.R.string.menu_delete))
                .setMessage(getString(jp.co.zallanor.photoframe.R.string.msg_delete_photo))
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        new DeletePhoto().execute(new String[]{Integer.toString(mIndex)});
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        alertDeleteDlg = builder.create();
        alertDeleteDlg.show();
    }

    /**
     * Deletes one photo off the UI thread. It looks the file up by index in mPhotoList but removes
     * mSDCardPhotoInfo from the lists, and both come from the same long click. Thumbnail loading
     * is stopped during the delete and restarted from position 0 afterwards.
     */
    private class DeletePhoto extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            stopLoadingThumbnails();
            createProgressDialog(getString(jp.co.zallanor.photoframe.R.string.title_delete_progress), getString(jp.co.zallanor.photoframe.R.string.msg_delete_progress));
        }

        @Override
        protected Boolean doInBackground(String... params) {
            boolean result = true;
            try {
                String index = params[0];

                PhotoSDCardInfo tmpInfo = new PhotoSDCardInfo();
                // A bad index or a failed cast lands in the catch and counts as a failed delete.
                tmpInfo = (PhotoSDCardInfo) mPhotoList.get(Integer.parseInt(index));
                String path = tmpInfo.getFilePath();
                result = mSdCardController.deletePhoto(path);

            } catch (Exception e) {
                Log.d(TAG, "deletefile db e = " + e.toString());
                e.printStackTrace();
                result = false;
            }

            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The progress dialog comes from createProgressDialog in onPreExecute.
            mProgressDialog.dismiss();

            if (result) {
                flag_deleted = true;

				mPhotoList.remove(mSDCardPhotoInfo);
	            mPhotoListAll.remove(mSDCardPhotoInfo);

				notifyDataChanged();

                Toast.makeText(getContext(), R.string.text_delete_successful,
                        Toast.LENGTH_LONG).show();
                if(mPhotoList.isEmpty()){
                    handler.sendEmptyMessage(MSG_NO_DATA);
                }
            } else {

                Toast.makeText(getContext(), R.string.text_delete_unsuccessful, Toast.LENGTH_LONG)
                        .show();
            }
       
            startLoadingThumbnails(0);
        }
    }

    
    
    

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        com.soldarix.lib.util.Log.d(TAG, "onActivity Result -> " + requestCode + " result " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case VIEW_DETAIL_PHOTO_REQUEST_CODE:
                if (data != null) {

                    if (!SDCardUtil.checkSDCardMounted()) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                showNoSDCardDialog();
                            }
                        });
                        // Leaves the switch without touching the list, but the search dialog still
                        // gets the result.
                        break;
                    }

                    ArrayList<String> list = data.getStringArrayListExtra("key_deleted_photo_list");
                    ArrayList<String> photoPathList = data.getStringArrayListExtra("key_flag_added");
                    ArrayList<String> photoEditPathList = data.getStringArrayListExtra("key_flag_edited");                    
                    updateNewPathList(photoEditPathList);
                    updateGUIAfterViewDetail(list);
                    updatePhotoList(photoPathList);                 
                    startCheckingSlideshowTab();
                } else {
                    // With no data, the method returns before the search dialog sees the result.
                    return;
                }
                break;
            case FILE_MOVE_PHOTO:
            	
                {
                	// A null result means the picker was closed without a choice, so every pending
                	// action flag is cleared.
                	if (data != null) {
                        String toDirectory  = data.getStringExtra("current_directory");
                        
                        if ( Utility.NotFoundCard() ) {
                        	showNoSDCardDialog();
                        	return;
                        } else {
                                File sd = Environment.getExternalStorageDirectory();
                                // Writes need a writable external storage root; otherwise an error
                                // toast is shown and the flags stay set.
                                if (sd.canWrite()) {
                                	
                                	if (!TextUtils.isEmpty(toDirectory))
                                	{
                                        mDestinationDirectory = toDirectory;

                                		com.soldarix.lib.util.Log.d("-->","Directory Received :"+ toDirectory);
                                		
	                                	 // Each flag is checked and reset on its own, so a flag
	                                	 // set earlier still runs here.
	                                	 if (flag_move_task == true)
	                                	 {
	                                         promptMove(mAlbumPath,toDirectory);
	                                         flag_move_task = false;
	                                     }
	                                     if (flag_copy_task == true)
	                                     {
	                                         promptCopy(mAlbumPath,toDirectory);
	                                         flag_copy_task = false;
	                                     }
	                                     if(flag_multi_copy_task == true) {
	                                         promptMultiCopy(mAlbumPath,toDirectory);
	                                         flag_multi_copy_task = false;
	                                     }
                                	}
                                }
                                else {
                                	Toast.makeText(this, R.string.text_save_sdcard_error, Toast.LENGTH_LONG).show();
                                }
                            }                		
                	} else {
                		flag_move_task = false;
                		flag_copy_task = false;
                		flag_multi_copy_task = false;
                		return;
                	}
                }
                
                break;
            default:
                break;
        }

        // Forwards the result so that pickers launched from the search dialog get their answers.
        if (slideshowSDCardPickerDlg != null) {
            slideshowSDCardPickerDlg.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Each entry is "newPath,oldPath". Every photo whose current path equals the old part,
     * ignoring case, takes the new path and the new file name. For example "/c/b.jpg,/c/a.jpg"
     * renames the photo at "/c/a.jpg" to b.jpg. Every photo is checked against every entry.
     */
    private void updateNewPathList(ArrayList<String> photoEditPathList) {
        if(photoEditPathList == null){
            Log.e(TAG, "updateNewPathList->list=null");
            return;
        }
        Log.d(TAG, "updateNewPathList-> size="+photoEditPathList.size());

        String path_must_be_replaced;        
        for (int i = 0 ; i < mPhotoList.size(); i ++) {
        path_must_be_replaced = mPhotoList.get(i).getFilePath();
            for (int j =0 ; j < photoEditPathList.size(); j++) {
                // Index 1 is the old path; an entry with no comma throws
                // ArrayIndexOutOfBoundsException here.
                String[] split_string = photoEditPathList.get(j).split(",");
                if(split_string[1].equalsIgnoreCase(path_must_be_replaced)){
                    String filePath = split_string[0];
                    mPhotoList.get(i).setFilePath(filePath);
                    File file = new File(filePath);
                    String filename = file.getName();
                    mPhotoList.get(i).setFileName(filename);
                }
            }
        }
    }


    /**
     * Photos added on the detail screen are built from their paths and appended to the end of both
     * lists without sorting.
     */
    private void updatePhotoList(ArrayList<String> photoPathList) {
        if(photoPathList == null || photoPathList.size() == 0){
            Log.e(TAG, "updatePhotoList->photoPathList is null or empty");
            return;
        }

        PhotoInfoList list = SDCardController.getPhotoSDCardInfoListByPathList(this, photoPathList);
        if (list == null || list.size() <= 0) return;

        flag_deleted = true;
        mPhotoList.addAll(list);
        mPhotoListAll.addAll(list);
        
        notifyDataChanged();
    }

    /**
     * This method is to update the GUI after coming back from viewing detail
     * of photo
     * 
     * @param pathListPhoto
     *            : path of deleted photo(after viewing detail)
     */
    private void updateGUIAfterViewDetail(ArrayList<String> pathListPhoto) {
        if (pathListPhoto == null) {
            flag_deleted = false;
            flag_move_copy = false;
            return;
        }

        Log.d(TAG,"updateGUIAfterViewDetail:"+pathListPhoto.size());
        
        if (pathListPhoto.size() > 0) {

            PhotoSDCardInfo pt = new PhotoSDCardInfo();
            flag_deleted = true;

            for (int i = 0; i < mPhotoList.size(); i++) {
                for (int j = 0; j < pathListPhoto.size(); j++) {
                    pt = (PhotoSDCardInfo) mPhotoList.get(i);
                    String pathDeleted = pathListPhoto.get(j);
                    if (pt.getFilePath().equals(pathDeleted)) {
                        mPhotoList.remove(pt);
                        mPhotoListAll.remove(pt);
                        i--;
                        break;
                    }
                }
            }
            notifyDataChanged();
            
            if(mPhotoList.isEmpty()) {
                handler.sendEmptyMessage(MSG_NO_DATA);
            }
        } else {
            flag_deleted = false;

        }    

    }
    /**
     * Indeterminate and not cancelable; DeletePhoto dismisses it in onPostExecute.
     */
    private void createProgressDialog(String title, String message) {
        mProgressDialog = new ProgressDialog(this.getContext());
        if(title != null){
            mProgressDialog.setTitle(title);
        }
        mProgressDialog.setMessage(message);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);

        mProgressDialog.show();
    }
    @Override
    protected PhotoInfo createPhotoInfo() {
        return new PhotoSDCardInfo();
    }
    @Override
    public void onTabChanged(String tabId) {
        backToRootScreen();
      }  
    /**
     * Stops when either folder is empty or when both folders are the same, ignoring case, which
     * shows a toast. In multi-selection or group mode the selected photos are moved and the task
     * replies with FILE_MOVE_MULTI_PHOTO; otherwise the long-clicked photo is moved with
     * FILE_MOVE_PHOTO.
     */
    private void promptMove(String from, String to){
        Log.d("SDCardPhotoList Activity", " promptMove -- from:" + from);
        Log.d("SDCardPhotoList Activity", " promptMove -- tom:" + to);

        if(from.equals("") || from == null) {
            Log.d("SDCardPhotoList Activity", " From Directory is empty");
            return;
        }
        if(to.equals("") || to == null) {
            Log.d("SDCardPhotoList Activity",  " To Directory is empty");
            return;
        }

        if(from.equalsIgnoreCase(to) ) {
            Toast.makeText(this, getString(R.string.error_moving_folder_same),Toast.LENGTH_SHORT).show();
            Log.d("SDCardPhotoList Activity", " 2300 1003 moving folder same");
            return;
        }

        if (mMultiSelectionMode || mGroupMode == 1) {
            new MultiFilesMoveTask(this, from, to, mSelectedPhotoList,null,null, mCurrentHandler,FILE_MOVE_MULTI_PHOTO,mSdCardController)
            .execute(new Boolean[] {false});

        } else {

            new FileMoveTask(this, from, to, mSDCardPhotoInfo,null,mCurrentHandler,FILE_MOVE_PHOTO,mSdCardController)
                .execute(new Boolean[] {false});

        }
    }
    /**
     * Same checks as promptMove; the single-photo copy task replies through mCurrentHandler with
     * FILE_COPY_PHOTO.
     */
    private void promptCopy(String from, String to) {

        Log.d("SDCardPhotoList Activity", " promptCopy -- from:" + from);
        Log.d("SDCardPhotoList Activity", " promptCopy -- tom:" + to);

        if(from.equals("") || from == null) {
            Log.d("SDCardPhotoList Activity", " From Directory is empty");
            return;
        }
        if(to.equals("") || to == null) {
            Log.d("SDCardPhotoList Activity",  " To Directory is empty");
            return;
        }

        if(from.equalsIgnoreCase(to) ) {
            Toast.makeText(this, getString(R.string.error_copying_folder_same),
                    Toast.LENGTH_SHORT).show();
            Log.d("SDCardPhotoList Activity", " 2300 1003 moving folder same");
            return;
        }    
        new FileCopyTask(this, from, to, mSDCardPhotoInfo,null,mCurrentHandler,FILE_COPY_PHOTO)
        .execute(new Boolean[] {false});
    }
    @Override
    protected void onStartSlideshow() {
        super.onStartSlideshow();

        SlideshowActivity.backupPhotoList(mPhotoList);

        Intent intent = new Intent(this,SlideshowSDCardActivity.class);
        intent.putExtra("key_slideshow_mode", ESlideshowMode.TARTGET.ordinal());
        startActivity(intent);
    }
    @Override
    protected void onSearchEvent() {
        slideshowSDCardPickerDlg = new SearchSDCardPhotosDlg(getContext());
        slideshowSDCardPickerDlg.show();
        slideshowSDCardPickerDlg.setOnButtonOkClickListener(new DialogInterface.OnClickListener() {            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                updateGUIAfterSlideShowObjSetting();
            }
        });
    }
    @Override
    protected void onRefreshEvent() {
        onRefreshPhotoList();
    }

    /**
     * Skips clearing thumbnails while a move or copy is in progress.
     */
    @Override
    protected boolean clearThumbnailAtIndex(int index){
        if (flag_move_task || flag_copy_task)
        {
            return false;
        }
        else
        {
            return super.clearThumbnailAtIndex(index);
        }
    }
    
    @Override
    protected Bitmap onCreateSmallBitmap(PhotoInfo photoInfo) {        
        PhotoSDCardInfo info = (PhotoSDCardInfo) photoInfo;
        Bitmap bitmap = null;
        try {
            ImageResolution resolution = new ImageResolution(160,
                    120);
            bitmap = mSdCardController.createThumbnail(info, MediaStore.Images.Thumbnails.MICRO_KIND, true, resolution,null);

        } catch (Exception e) {
            e.printStackTrace();
        } catch (java.lang.OutOfMemoryError e) {
            e.printStackTrace();
        }
        return bitmap;
    }
    @Override
    protected Bitmap createThumbnail(String path) {
        Log.d(TAG, "createThumbnail for taken date mode");
        PhotoSDCardInfo sdcardInfo = new PhotoSDCardInfo();
        sdcardInfo.setFilePath(path);
        sdcardInfo.setOrgID(ImageInfoUtil.queryImageIDByFilePath(this, path));
        loadOneThumbnail(sdcardInfo);
        return sdcardInfo.getThumbnailBitmapSmall();
    }

    @Override
    protected void onMultiDeleteSelected(PhotoInfoList mSelectedPhotoList) {
        Log.d(TAG,"onMultiDeleteSelected => selected photo, size: " + mSelectedPhotoList.size());
        this.mSelectedPhotoList = mSelectedPhotoList;
        showConfirmDeleteDialog();
    }

    @Override
    protected void onMultiShareSelected(PhotoInfoList mSelectedPhotoList) {
    	Log.d(TAG,"Click on share multi photo");
    	flag_share_multi_photo= true;
    	if (mGroupMode == 1) {
            openContextMenu(mGridViewTakenDate);
    	} else {
    		openContextMenu(mGridView);
    	}
    }

    @Override
    protected void onMultiMoveSelected(PhotoInfoList mSelectedPhotoList) {

    	Log.d(TAG,"Click on move multi photos");

        if (!SDCardUtil.checkSDCardMounted()) {
            Toast.makeText(this, getString(jp.co.zallanor.photoframe.R.string.msg_no_sdcard), Toast.LENGTH_SHORT)
                    .show();
            return;
        } 

		if (mSelectedPhotoList != null && mSelectedPhotoList.size() > 0) {
                flag_move_task = true;
                Intent intent = new Intent(this,
                        SDCardFileManager.class);
                startActivityForResult(intent, FILE_MOVE_PHOTO);			
		}

    	
        
	}

    @Override
    protected void onMultiCopySelected(PhotoInfoList mSelectedPhotoList) {
        Log.d(TAG,"selected photo, size: " + mSelectedPhotoList.size());
        this.mSelectedPhotoList = mSelectedPhotoList;
        onCopyMultiPhoto();
    }

    /**
     * Requires a mounted card and a non-empty selection, then opens the folder picker with
     * flag_multi_copy_task set.
     */
    private void onCopyMultiPhoto() {

        if (!SDCardUtil.checkSDCardMounted()) {
            Toast.makeText(this, getString(jp.co.zallanor.photoframe.R.string.msg_no_sdcard), Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        if (mSelectedPhotoList == null || mSelectedPhotoList.size() <= 0) {
            Toast.makeText(this, getString(jp.co.zallanor.photoframe.R.string.msg_no_image),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        flag_multi_copy_task = true;
        Intent intent = new Intent(this, SDCardFileManager.class);
        startActivityForResult(intent, FILE_MOVE_PHOTO);

    }

    /**
     * Same folder checks as promptCopy. The multi copy task replies with FILE_COPY_PHOTO, so the
     * grid is refreshed the same way as after a single copy.
     */
    private void promptMultiCopy(String from, String to) {

        Log.d(TAG, " promptMultiCopy -- from:" + from);
        Log.d(TAG, " promptMultiCopy -- tom:" + to);

        if (from.equals("") || from == null) {
            Log.d(TAG, " From Directory is empty");
            return;
        }
        if (to.equals("") || to == null) {
            Log.d(TAG, " To Directory is empty");
            return;
        }

        if (from.equalsIgnoreCase(to)) {
            Toast.makeText(this, getString(R.string.error_copying_folder_same),
                    Toast.LENGTH_SHORT).show();
            Log.d(TAG, " moving folder same");
            return;
        }

        new FileMultiCopyTask(this, from, to, mSelectedPhotoList, null,
                mCurrentHandler, FILE_COPY_PHOTO).execute(new Boolean[] { false });
    }

    /**
     * On confirm, the selected photos are deleted; "no" just closes the dialog.
     */
    private void showConfirmDeleteDialog() {
        new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(jp.co.zallanor.photoframe.R.string.msg_delete_progress)
                .setMessage(R.string.msg_cofirm_multi_delete_msg)
                .setPositiveButton(android.R.string.yes,new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                onDeleteMultiFolder();
                            }
                        }).setNegativeButton(android.R.string.no, null).show();
    }

    /**
     * Starts the worker and returns true once it is running, not when the deletions succeed. The
     * progress dialog's cancel button sets isCancel, and the worker checks it before each file.
     */
    private boolean onDeleteMultiFolder() {

        boolean isSuccess = false;

        if (mSelectedPhotoList.size() == 0) {
            Log.d(TAG, "-->No photo to delete");
            Toast.makeText(this,
                    R.string.No_Selected_Photo,Toast.LENGTH_SHORT ).show();
        } else {
            isCancel = false;
            mListofUnavailblePhoto.clear();
            mDeleteSuccessPhotoPathList.clear();
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setTitle(R.string.title_multi_delete_progress);
            mProgressDialog.setCancelable(true);
            mProgressDialog.setMessage(getString(jp.co.zallanor.photoframe.R.string.msg_delete_progress));
            mProgressDialog.setButton(getString(android.R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            isCancel = true;
                        }
                    });
            mProgressDialog.show();
            // Captures the list object so the worker keeps using it even if the field is replaced
            // later.
            final PhotoInfoList selectedPhotoList = mSelectedPhotoList;
            Log.d(TAG, "size: " + selectedPhotoList.size());
            new Thread( new Runnable() {
                public void run() {
                    try {
                        onDeleteMultiPhotosAction(selectedPhotoList);
                        // After a cancel, only HANDLER_MESS_DELETE_CANCEL is sent; a normal run
                        // ends with HANDLER_MESS_LOAD_FINISHED.
                        if (!isCancel) {
                            mHandler1.sendEmptyMessage(HANDLER_MESS_LOAD_FINISHED);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                
                // Deletes photos in order, collecting the names of failures and the paths and
                // objects of successes. Failures are reported with HANDLER_MESS_DELETE_FAIL before
                // the caller sends HANDLER_MESS_LOAD_FINISHED. The selection is then unmarked and
                // cleared from this worker thread.
                private void onDeleteMultiPhotosAction(PhotoInfoList photoInfoList) {
                    for (int i = 0; i < photoInfoList.size(); i++) {
                        if (isCancel) {
                            mHandler1.sendEmptyMessage(HANDLER_MESS_DELETE_CANCEL);
                            break;
                        } else {
                            if (!mSdCardController.deletePhoto(photoInfoList.get(i).getFilePath())) {
                                mListofUnavailblePhoto.add(photoInfoList.get(i).getFileName());
                            } else {
                                mDeleteSuccessPhotoPathList.add(photoInfoList.get(i).getFilePath());
                                mDeleteSuccessPhotoList.add(photoInfoList.get(i));
                            }
                        }
                    }
                    if (!mListofUnavailblePhoto.isEmpty()) {
                        Message msg = new Message();
                        msg.what = HANDLER_MESS_DELETE_FAIL;
                        msg.obj = mListofUnavailblePhoto;
                        mHandler1.sendMessage(msg);
                    }
                    for (int i = 0; i < mSelectedPhotoList.size(); i++) {
                        mSelectedPhotoList.get(i).setSelected(false);
                    }
                    mSelectedPhotoList.clear();
                    Log.d(TAG, "size m: " + mSelectedPhotoList.size());
                }                        
            }).start();
            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * Created when the activity is constructed, so its messages are handled on that thread's
     * looper, the UI thread. It applies the worker's outcome to the grid.
     */
    private Handler mHandler1 = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_MESS_LOAD_FINISHED:
                    Log.d(TAG, "-->handleMessage-->HANDLER_MESS_LOAD_FINISHED");
                    isCancel = false;
                    // When some deletions failed, HANDLER_MESS_DELETE_FAIL arrives first and
                    // empties mDeleteSuccessPhotoList, so this reload removes nothing more.
                    processReloadAfterDeleteTask(mDeleteSuccessPhotoList);
                    mDeleteSuccessPhotoPathList.clear();
                    Toast.makeText(SDCardPhotoListActivity.this, R.string.text_delete_successful, Toast.LENGTH_SHORT).show();
                    break;
                case HANDLER_MESS_DELETE_FAIL:
                    Log.d(TAG, "-->handleMessage-->HANDLER_MESS_DELETE_FAIL");
                    if (msg.obj != null) {
                        ArrayList<String> list = (ArrayList<String>) msg.obj;
                        showConfirmDialogListName(list);
                        // Shows the names that could not be deleted, removes the deleted photos,
                        // then clears all three working lists.
                        processReloadAfterDeleteTask(mDeleteSuccessPhotoList);
                        mListofUnavailblePhoto.clear();
                        mDeleteSuccessPhotoPathList.clear();
                        mDeleteSuccessPhotoList.clear();
                    }
                    break;
                case HANDLER_MESS_DELETE_CANCEL:
                    Log.d(TAG, "-->handleMessage-->HANDLER_MESS_DELETE_CANCEL");
                    // Photos deleted before the cancel are still removed from the grid.
                    isCancel = true;
                    Toast.makeText(SDCardPhotoListActivity.this, R.string.cancel_delete_multi_photo, Toast.LENGTH_SHORT).show();
                    processReloadAfterDeleteTask(mDeleteSuccessPhotoList);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Removes only the confirmed deletions from both the filtered list and the full list, then
     * dismisses the progress dialog. An emptied list shows the no-image state through handler
     * MSG_NO_DATA. Group mode is switched back to the normal grid before thumbnails reload.
     */
    private void processReloadAfterDeleteTask( ArrayList<PhotoInfo> mDeleteSuccessPhotoList) {
        mProgressDialog.dismiss();
        Log.d(TAG, "processReloadAfterDeleteTask: " + mPhotoList.size() + "; " + mPhotoListAll.size()  + "; "+ mDeleteSuccessPhotoList.size());
        flag_deleted = true;                                
        for (PhotoInfo phInfo : mDeleteSuccessPhotoList) {
            mPhotoList.remove(phInfo);
            mPhotoListAll.remove(phInfo);                                
        }
        
        mDeleteSuccessPhotoList.clear();
        Log.d(TAG, "processReloadAfterDeleteTask22: " + mPhotoList.size() + "; " + mPhotoListAll.size()  + "; "+ mDeleteSuccessPhotoList.size());
        
        notifyDataChanged();
        Toast.makeText(getContext(), R.string.text_delete_successful, Toast.LENGTH_LONG).show();

        if (mPhotoList.isEmpty()) {
            handler.sendEmptyMessage(MSG_NO_DATA);
        } else if (mGroupMode == 1) {
            mGroupMode = 0;
            changeGroupMode();
        } else {
            startLoadingThumbnails(0);
        }
    }

    /**
     * Joins the names one per line, for example ["a.jpg", "b.jpg"] gives "a.jpg\nb.jpg\n", and
     * shows them in a dialog; an empty list shows nothing.
     */
    private void showConfirmDialogListName(ArrayList<String> array) {
        Log.d("showConfirmDialogListName", "showConfirmDialogListName==>");
        String msg_unavailable_file = "";
        if (!array.isEmpty()) {
            for (int i = 0; i < array.size(); i++) {
                msg_unavailable_file = msg_unavailable_file + array.get(i) + "\n";
            }
            if (msg_unavailable_file != null) {
                createConfirmListnameDlg(this, msg_unavailable_file);
            }
        }
    }

    /**
     * Alert with a single dismiss button that lists the files that could not be deleted.
     */
    private void createConfirmListnameDlg(Activity mActivity, String msg_unavailable_file) {
        final android.app.AlertDialog alertDialog = new AlertDialog.Builder(mActivity).create();
        alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
        alertDialog.setTitle(mActivity.getResources().getString(R.string.can_not_delete_multi_files));        
        alertDialog.setMessage(msg_unavailable_file);
        alertDialog.setButton2(mActivity.getResources().getString(R.string.dismiss), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                    }
                });
        alertDialog.show();        
    }


    

    
    public void uploadPicasaMultiPhotos() {
        
    }
    
	/**
	 * Loads the cached folder id from preferences. When it is empty, GetDefaultFolderIdTask
	 * fetches it; otherwise the finish message is sent at once. Either way the upload starts from
	 * DownloadFolderIdHandler.
	 */
	protected void startMyPocketUpload() {

		setDefaultFolderId(MyPocketPreferHelper.getInstance(mContext).getDefaultFolderId());
		if (getDefaultFolderId() == null
				|| TextUtils.isEmpty(getDefaultFolderId())) {
			defaultFolderIdTask = new GetDefaultFolderIdTask();
			defaultFolderIdTask.execute();
		} else {
			mDownloadHandler.sendEmptyMessage(MSG_FINISH_DOWNLOAD_FOLDER_ID);
		}

	}
	
	protected String getDefaultFolderId() {
		return defaultFolderId;
	}

	protected void setDefaultFolderId(String defaultFolderId) {
		this.defaultFolderId = defaultFolderId;
	}
	
	@SuppressLint("HandlerLeak")
	protected class DownloadFolderIdHandler extends Handler {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_FINISH_DOWNLOAD_FOLDER_ID:
				uploadMyPocketPhotoFromGallery();
				break;

			}
		}
	}

	/**
	 * Finds the upload folder in two searches: the first finds the folder named
	 * ROOT_PHOTO_FOLDER_NAME, and the second looks inside it for STOCK_PHOTO_FOLDER_NAME. Returns
	 * null when either folder is missing or the API throws. The result, null included, is saved to
	 * preferences before the upload step runs.
	 */
	public class GetDefaultFolderIdTask extends AsyncTask<Void, String, String> {

		@Override
		protected void onPreExecute() {
			// Shows the progress dialog while the network lookup runs.
			showProgressDlg(true);
		}

		@Override
		protected String doInBackground(Void... params) {

			Storage storage = new Storage();
			Response response = new Response();

			SearchQuery queryRoot = new SearchQuery();
			// The first query passes an empty folder id; the second passes the id found by the
			// first.
			queryRoot.put("searchFolderId", "");

			SearchOption opt = null;
			try {
				opt = new SearchOption();
				opt.put("extension", "photo");
				opt.put("pngFlg", "on");
				response = storage.getSearchFileFeed(queryRoot, 0, 0, opt, null,
						true);
				String rootFolderId = getPhotoFolderId(response,
						ROOT_PHOTO_FOLDER_NAME);
				if (rootFolderId == null || TextUtils.isEmpty(rootFolderId)) {
					return null;
				}

				SearchQuery query = new SearchQuery();
				query.put("searchFolderId", rootFolderId);
				response = new Response();
				response = storage.getSearchFileFeed(query, 0, 0, opt, null,
						true);

				String photoFolderId = getPhotoFolderId(response,
						STOCK_PHOTO_FOLDER_NAME);
				if (photoFolderId == null || TextUtils.isEmpty(photoFolderId)) {
					return null;
				}
				return photoFolderId;
			} catch (ApiClientException e) {
				return null;
			}

		}

		@Override
		protected void onPostExecute(String result) {
			showProgressDlg(false);

			// A null result is also cached and passed on; uploadMyPocketPhotoFromGallery then
			// starts no service.
			setDefaultFolderId(result);
			MyPocketPreferHelper.getInstance(SDCardPhotoListActivity.this.mContext).saveDefaultFolderId(getDefaultFolderId());
			mDownloadHandler.sendEmptyMessage(MSG_FINISH_DOWNLOAD_FOLDER_ID);
		}

		/**
		 * Reads the "files" member of the response body. An array is used as it is, and a single
		 * object is wrapped in a new array. The id of the entry whose fileName equals name is
		 * returned; when several match, the last one wins. A body that cannot be parsed, or that
		 * has no "files" member, gives null.
		 */
		public String getPhotoFolderId(Response response, String name) {
			String id = null;

			if (response == null || name == null) {
				return id;
			}
			JSONArray jsonArray = new JSONArray();

			try {
				JSONObject json = new JSONObject(
						response.getBody());
				Object obj = new Object();
				if (json != null) {
					obj = json.get("files");
				}

				if (obj != null) {
					if (obj instanceof JSONArray) {
						jsonArray = (JSONArray) obj;
					} else if (obj instanceof JSONObject) {
						jsonArray.put(obj);
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (jsonArray != null && jsonArray.length() > 0) {

				try {
					for (int i = 0; i < jsonArray.length(); i++) {
						if (jsonArray.getJSONObject(i).get("fileName")
								.equals(name)) {
							id = jsonArray.getJSONObject(i)
									.getString("fileId");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					id = null;
				}
			}
			return id;
		}
	}
}
