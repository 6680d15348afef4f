/*
 * Shows the photos attached to mails of the active account as a grid or list, with per-photo
 * actions, a search filter and grouping into albums by taken date. Mails are read from the SD card
 * store through MailController on a worker thread and then checked against the server; new mails
 * from mMailHandler or the MailReceiver listener are inserted at the top. mMailsListAllGlobal
 * holds every loaded entry, while mMailsListAll holds what the adapters show; it is narrowed for
 * an album or a search and later restored from the global list. ThreadLoading workers decode
 * thumbnails, and their slots in mThreadLoading follow positions in mMailsListAll. A long click
 * records the selection that the context menu and every action then read.
 */
package jp.co.zallanor.npf.ui.management.mail;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.soldarix.lib.data.EThumbnailState;
import com.soldarix.lib.dialog.ProgressDlg;
import com.soldarix.lib.image.ImageInfoUtil;
import com.soldarix.lib.util.BitmapUtil;
import com.soldarix.lib.util.FileUtils;
import com.soldarix.lib.util.ImageOperation;
import com.soldarix.lib.util.ImageResolution;
import com.soldarix.lib.util.Log;
import com.soldarix.lib.util.SDCardListener;
import com.soldarix.lib.util.SDCardUtil;
import com.soldarix.lib.util.app.AppInfo;
import com.soldarix.lib.util.app.AppInfoList;
import com.soldarix.mail.controller.MailController;
import com.soldarix.mail.data.MailAccount;
import com.soldarix.mail.data.MailInfo;
import com.soldarix.mail.data.MailInfoList;
import com.soldarix.mail.data.MailParser;
import com.soldarix.mail.data.MailPhotoInfo;
import com.soldarix.mail.data.MailPhotoInfoList;
import com.soldarix.mail.exception.NotFoundSDCardException;
import com.soldarix.mail.utils.Def;
import com.soldarix.mail.utils.MailHander;
import com.soldarix.mail.utils.PreferencesUtils;
import com.soldarix.mail.utils.Utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import jp.co.zallanor.npf.controller.mail.MailListener;
import jp.co.zallanor.npf.controller.mail.MailReceiver;
import jp.co.zallanor.npf.controller.mail.NECNotification;
import jp.co.zallanor.npf.controller.mail.SenderMailUtil;
import jp.co.zallanor.npf.data.photo.PhotoNECInfo;
import jp.co.zallanor.npf.ui.management.picasa.upload.PicasaUploadActivity;
import jp.co.zallanor.npf.ui.slideshow.SlideshowNECActivity;
import jp.co.zallanor.npf.ui.topscreen.TopScreenActivity;
import jp.co.zallanor.photoframe.R;
import jp.co.zallanor.yubee.controller.ControllerUtil;
import jp.co.zallanor.yubee.controller.ThemeController;
import jp.co.zallanor.yubee.data.common.DateRange;
import jp.co.zallanor.yubee.data.common.ESearchType;
import jp.co.zallanor.yubee.data.common.ESlideshowMode;
import jp.co.zallanor.yubee.data.common.EYubeeMode;
import jp.co.zallanor.yubee.data.photo.PhotoAlbumInfo;
import jp.co.zallanor.yubee.data.photo.PhotoAlbumTakenDateInfo;
import jp.co.zallanor.yubee.data.photo.PhotoInfo;
import jp.co.zallanor.yubee.data.photo.PhotoInfoList;
import jp.co.zallanor.yubee.filebrowser.SDCardFileManager;
import jp.co.zallanor.yubee.management.ActivityTabGroupCustome;
import jp.co.zallanor.yubee.management.PhotoAlbumAdapter;
import jp.co.zallanor.yubee.management.PhotoDetailActivity;
import jp.co.zallanor.yubee.plugin.PluginInfo;
import jp.co.zallanor.yubee.plugin.PluginManager;
import jp.co.zallanor.yubee.slideshow.SlideshowActivity;
import jp.co.zallanor.yubee.utils.MenuDef;
import jp.co.zallanor.yubee.utils.YubeePhotoFrame;
import jp.co.zallanor.yubee.utils.YubeeUtils;

/**
 * Runs inside the ActivityTabGroupCustome tab group, whose title bar, slideshow, search, refresh
 * and tab-change hooks are overridden below. The same instance handles item clicks and long clicks
 * on both the grid and the list, and clicks on the footer buttons.
 */
public class NECPhotoListActivity extends ActivityTabGroupCustome implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnClickListener {

	private static final String TAG = "NECPhotoListActivity";
	/**
	 * Values stored under PREFER_KEY_LAYOUT_MODE in the nec_photo_list preferences. getLayoutMode
	 * falls back to the grid value when nothing has been saved yet.
	 */
	private static final byte LAYOUT_MODE_GRID = 0;
	private static final byte LAYOUT_MODE_LIST = 1;
	private static final String PREFER_NAME = "nec_photo_list";
	private static final String PREFER_KEY_LAYOUT_MODE = "layout_mode";
	public static final String KEY_FLAG_OVER_MEMORY = "key_flag_over_memory";

	public static final int VIEW_DETAIL_PHOTO_REQUEST_CODE = 0;
	protected static final int SET_WALLPAPER_FINISH_NOT_AVAILABLE = 10;
	protected static final int SET_WALLPAPER_FINISH_OK = 11;
	protected static final int SET_WALLPAPER_FINISH_FAIL = 12;
	/**
	 * Album name for photos that have no taken date. groupTakenDate files undated photos under it,
	 * and DeleteFolder and getPhotoListByTakenDate compare against it case-insensitively to find
	 * them again.
	 */
	private static final String mNoTakenDateFolderName = "Other";
	/**
	 * Values of mGroupMode. NORMAL_MODE shows photos in the grid or list. TAKEN_DATE_FOLDER_MODE
	 * shows the album grid built by groupTakenDate.
	 */
	private static final int TAKEN_DATE_FOLDER_MODE = 1;
	private static final int NORMAL_MODE = 0;
	public static final int NUMBER_BLOCK_THUMBNAIL = 3;
	/**
	 * Growth step for mThreadLoading. MAX_BUFFER_NUMBER is static and mutable, so the capacity
	 * reached by one instance carries over to later instances in the same process. It grows as
	 * 256, 512, 768 and so on.
	 */
	private static int BLOCK_BUFFER = 256;
	private static int MAX_BUFFER_NUMBER = BLOCK_BUFFER;
	/**
	 * Number of entries loadAllThumbnailFirstTime loads right after a list is built. It is 32, or
	 * the list size when the list is shorter.
	 */
	public static final int NUMBER_THREAD_LOAD_THUMNAIL = 32;

	public static final int MAX_THUMNAILS = 96;
	public static final long ONE_MB = 1048576L;
	
	// attachment size threshold in MB
	private static final int ATTACHTMENT_SIZE = 5;
	
	private ProgressDialog mSearchDialog = null;
    private GridView mGridView = null;
	private GridView mGridViewTakenDate = null;
	protected NECGridViewAdapter mGridViewAdapter = null;
	protected NECListViewAdapter mListViewAdapter = null;
	private ListView mListView = null;
	private TextView mNoEmailsMsg = null;
	private MenuItem mMenuItemMode = null;
	
	private int mLayoutModeId = LAYOUT_MODE_GRID;
	/**
	 * Entries currently shown by both adapters. Whenever this field is reassigned, the code calls
	 * setItemsList on both adapters so they keep pointing at the same object. Clearing it in place
	 * needs no such call.
	 */
	protected PhotoInfoList mMailsListAll = new PhotoInfoList();
    /**
     * Every entry loaded for the account or the current search, including entries filtered out of
     * mMailsListAll. Both the album view and the normal view rebuild mMailsListAll from this list.
     */
    private PhotoInfoList mMailsListAllGlobal = new PhotoInfoList();
    private AlertDialog mSDCardUnMounted = null;
    /**
     * Non-null once the user has opened the search dialog. While set, new-mail handling and
     * refresh take the search-aware paths. onTabChangeBegin sets it back to null.
     */
    private SearchPhotoMailsDlg mSlideshowNECPickerDlg = null;
    /** 
     * photo object to use for doing action from pop-up menu
     * */
    private PhotoNECInfo photoMailNECInfo = null;
    private ArrayList<String> mPhotoIDList = new ArrayList<String>();
    /**
     * Holds the SaveMailToSDCard task so that onDestroy can cancel it while it is still running.
     */
    private AsyncTask<String, Integer, Boolean> mTask = null;	
    private MailController mNecService;	
    private MailReceiver mNotificationReceiver;
    
    private Drawable mNoAttachmentDrawableSmall;
    
    boolean mFirstStatus = true;
    boolean mLoadingThumbnail = false;
    
    private SDCardUtil mSDCardUtil = null;
    
    private TextView mUsingAmount = null;
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy/MM/dd");
    
    /**
     * Read from the KEY_FLAG_OVER_MEMORY intent extra. While true, getMailsList skips the server
     * check and shows the no-photo status after loading. setGridOrListViewVisible clears the flag
     * the first time it runs.
     */
    private boolean mOverMemoryFlag = false;
    
    /**
     * True while one album's photos are shown after an album was tapped. The back key then returns
     * to the album grid instead of finishing the screen.
     */
    private boolean mIsInPhotoListOfGroup = false;
    
    private boolean mIsPaused = false; // pauses the thumbnail loading threads
    
    /**
     * Number of valid slots in mThreadLoading. addItemThreadLoading and removeThreadLoading keep
     * it in step with inserts and deletes, and loadAllThumbnailFirstTime resets it to the list
     * size.
     */
    private int mThreadLoadingCount = 0;
    /**
     * One loader per position of mMailsListAll, so slot i belongs to entry i. freeThreadLoading
     * sets the array to null; the loading methods reallocate it and stop waiting when they find it
     * null.
     */
    protected ThreadLoading[] mThreadLoading = new ThreadLoading[MAX_BUFFER_NUMBER];
    /**
     * Last scroll state reported by either view, or forced to idle on finger lift. Loaders start
     * only while it is idle, and the wait loop in loadMoreThumbnail returns as soon as it changes.
     */
    private int mSscrollState = 0;
    
    protected int mFirstVisibleItemGridView = 0;
    protected int mVisibleItemCountGridView = 0;
    protected int mTotalItemCountGridView = 0;
    
    /**
     * Grid position at which the last load was kicked on finger lift. A tap that did not move the
     * first visible item therefore does not start another load.
     */
    protected int mFirstVisibleItemOldGridView = 0;
    protected int mVisibleItemCountOldGridView = 0;
    
    protected int mFirstVisibleItemListView = 0;
    protected int mVisibleItemCountListView = 0;
    protected int mTotalItemCountListView = 0;
    
    protected int mFirstVisibleItemOldListView = 0;
    protected int mVisibleItemCountOldListView = 0;
	
    /**
	 * This text view shows the account we are selecting on nec site 
	 */
	private TextView mEmailAddress = null;	
	/**
	 * Account whose user name is passed to the account list screen from options item 33. It is
	 * read again after that screen returns a result other than cancelled.
	 */
	private MailAccount mSelectedAccount = null;
	
	/**
	 * Request code for the account list screen opened from options item 33; its result triggers
	 * onRefresh.
	 */
	private static final int REQUEST_CODE_ACC_SETTING = 292;	
	
	/**
	 * When true and no account is active, onCreate forwards this activity's intent to the account
	 * list under key_selector_intent. Nothing in this class sets it to true.
	 */
	protected boolean mIsSelecting = false;	
	
	/**
	 * Lets onTabChanged skip the reload for the tab change that follows onCreate. Both that first
	 * call and onPause clear it.
	 */
	private boolean mIsThefirstTime = true;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {                
	    Log.i(TAG, "onCreate");
	    // Window features must be requested before any content view is set, so this call precedes
	    // super.onCreate and setContentView.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    mIsThefirstTime = true; 
        super.onCreate(savedInstanceState);      
        
        ThemeController.applySharedTheme(this);
        setContentView(R.layout.nec_photo_list);        
        setTopTitle(getString(jp.co.zallanor.yubee.R.string.nec));
		// MailController reports server and storage events back through mMailHandler, which is
		// declared as a field so it exists before this point.
		mNecService = new MailController(this, mMailHandler);
		mSDCardUtil = new SDCardUtil(this);	
		
		//show taken date button
		setVisibleTakenDateButton(true);
		//show button group mode
        setOnTakenDateGroupClickListener(mTakenDataListener);
		
		// The unmounted dialog only offers a way back to the top screen, so the rest of onCreate
		// still runs behind it.
		if (!SDCardUtil.checkSDCardMounted()) {
			doSDCardUnMounted();
		}
		
		/**
		 * This for observe if the SD card unmounted or mounted
		 */		
		mSDCardUtil.registryMediaReceiver(new SDCardListener() {				
			@Override
			public void onSDCardUnMounted() {	
				doSDCardUnMounted();
			}	

			@Override
			public void onSDCardMounted() {}
		});
        
        /**
		 * listen for new mails coming in
		 */
		registryNotification();	  
      
        mOverMemoryFlag = getIntent().getBooleanExtra(KEY_FLAG_OVER_MEMORY, false);
        // setupView needs the layout from setContentView. It builds both adapters on the still
        // empty mMailsListAll before any mail is loaded.
        setupView();
 		/**
		 * load the mails of the active account, or let the user pick an
		 * account if there is none
		 */
		MailAccount tmpAccount = mNecService.getAccountActive();
		// A sample account first has its data copied from the assets. LoadSampleDataTask calls
		// getMailsList itself once the copy succeeds, so loading is not started twice.
		if (tmpAccount != null)	{
			mSelectedAccount = tmpAccount;
			// check if this account is sample account, we insert some mails into DB
			if (tmpAccount.isSampleAccount()) {					
				new LoadSampleDataTask().execute();
				
			} else {
				getMailsList();
			}					
		
		} else {
			// With no active account, the account list screen is opened and this screen finishes.
			Intent t = new Intent();
			if (mIsSelecting) {
				t.putExtra("key_selector_intent", getIntent());
			}
			t.setClass(NECPhotoListActivity.this, MailAccountListActivity.class);	        				
			startActivity(t);
			
			finish();
		}
		
		// opened from the notification, so remove the cached notification
		Intent intent = getIntent();
		// Opening from a notification removes the cached notification so it is not shown again.
		if (intent != null) {
			boolean isNotification = intent.getBooleanExtra("key_notification", false);
			if (isNotification) {
				NECNotification.removeCachedNotification(getApplicationContext());
			}
		}
		
	  	// for install starprint app
		IntentFilter intentFilter = new IntentFilter();
		// Package install broadcasts carry a package: URI, so the filter needs the data scheme in
		// order to match them.
		intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
		intentFilter.addAction(Intent.ACTION_PACKAGE_INSTALL);
		intentFilter.addDataScheme("package");
		registerReceiver(br, intentFilter);		
    }
    
    // for install starprint app
    protected BroadcastReceiver br = new BroadcastReceiver() 
  	{
  		  @Override
  		  public void onReceive(Context context, Intent intent) 
  		  {
  			  
  			// Acts only after the user accepted the install prompt in linkToGooglePlay, which sets
  			// isInFront. The first broadcast received after that clears the flag, so at most one
  			// print follows a prompt.
  			if (isInFront) {
  				if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED))
  		  		{
  		  			   Uri uri = intent.getData();
  		  			   String sUri = uri.toString();
  		  			   String scheme = "package:";
  		  			   int index = sUri.indexOf(scheme);
  		  			   
  		  			   if (index < 0) {
  		  				   return;
  		  			   }
  		  			   
  		  			   // Takes the text after the scheme; for example, package:com.example.app
  		  			   // gives com.example.app. If the installed package is the print app, the
  		  			   // photo that was selected when the prompt was shown is printed.
  		  			   String packageName = sUri.substring(index+scheme.length(), sUri.length());
  		  			   
  		  			   if (packageName.trim().equals("com.soldarix.starprint")) {
  		  				   onPrint(photoMailNECInfo);
  		  			   }	  			   
  		  		}
  				
  				isInFront = false;
  			}        
  		  }
  	};

	/**
	 * we must handle on back key from phone
	 */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back steps through the grouping instead of closing the screen. From an album's photo
        // list, where mGroupMode is already NORMAL_MODE, changeGroupMode shows the album grid
        // again; from the album grid it returns to the normal list. Other keys go to super but are
        // reported as unhandled.
        if (keyCode == KeyEvent.KEYCODE_BACK)
		{
        	// if current group mode is selected or photo list of group mode
        	if (mGroupMode == TAKEN_DATE_FOLDER_MODE || mIsInPhotoListOfGroup) {
        		changeGroupMode();
        	
        	} else {
        		finish();
        	}
			
			return true;
		}

	    super.onKeyDown(keyCode, event);
	    return false;
    }
    
    /**
     * Receives MailHander.MSG_* events from MailController. Dialogs are posted with
     * runOnUiThread. Every event, whatever its code,
     * ends with startCheckingSlideshowTab.
     */
    private MailHander mMailHandler = new MailHander() {	
    	@Override
    	public void handleMessage(Message msg) {	    	
	    	Log.d(TAG, "handleMessage");	    	
	    	switch (msg.what)
    		{
		    	/**
		    	 * authentication succeeded
		    	 */
	    		case MailHander.MSG_AUTHENTICATION_SUCCESS:
	    			Log.i(TAG, "MSG_AUTHENTICATION_SUCCESS -> Start update account title now");
	    			showEmailAccount();
	    			break;
	    			
	    			/**
	    			 * check mail again with the new account
	    			 */
	    		case MailHander.MSG_TERMINAL_CHECKMAIL:
	    			Log.i(TAG, "MSG_TERMINAL_CHECKMAIL -> Start check mail with new account now");
	    			// A new account needs a fresh check, so the server check starts again.
	    			checkMailFromNECServer();
	    			break;
	    			
	    		case MailHander.MSG_RESTART_CHECK_MAIL: 
	    			Log.i(TAG, "Need restart check mail");
	    			// Logged as needing a restart, so the same server check is simply started
	    			// again.
	    			checkMailFromNECServer();	    			
	    			break;
	    			
	    		case MailHander.MSG_AUTHENTICATION_ERROR:
	    			Log.i(TAG, "terminal error!!!");
	    				runOnUiThread(new Runnable() {	
	    					@Override
	    					public void run() {
	    						// Logged as a terminal error. The dialog's button is labelled
	    						// finish and closes the screen.
	    						createAbnormalDialogExit(getString(R.string.title_error), getString(jp.co.zallanor.yubee.R.string.msg_authentication_error_connect), true);
	    					}
	    				});
    				break;
    				
	    			case MailHander.MSG_ERROR_FULL_SDCARD:	    			
	    				Log.i(TAG, "full sdcard");
	    				runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								// Logged as a full SD card. The error dialog stays on this screen
								// and the progress bar is hidden.
								createAbnormalDialog(getString(R.string.title_error), getString(jp.co.zallanor.yubee.R.string.msg_sdcard_full)); 
							}
						});	    				
	    				showProgressBar(false);
	    				break;
	    			case MailHander.MSG_ERROR_OVER_MEMORY:	    				
	    				Log.i(TAG, "over memory");
	    				// Logged as over memory. A notification is posted instead of a dialog.
	    				NECNotification.displayFullSDcardNotification(NECPhotoListActivity.this, this);	    				
	    				showProgressBar(false);
	    				break;
	    			case MailHander.MSG_AUTHENTICATION_FALS:
	    				Log.i(TAG, "terminal false");
	    				runOnUiThread(new Runnable() {	
	    					@Override
	    					public void run() {	    						
	    						// Logged as terminal false. The screen closes once the user
	    						// acknowledges the dialog.
	    						createAbnormalDialogExit(getString(R.string.alert_title), getString(R.string.msg_authentication_false), true);
	    					}
	    				});
	    				break;    
	    				
			    	case MailHander.MSG_ERROR_CONNECT_FALS:
		    			Log.i(TAG, "Connect mail fals");
		    			runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Logged as a failed connection. The error dialog is shown, the
								// screen stays open and the progress bar is hidden.
								createAbnormalDialog(getString(R.string.title_error), getString(jp.co.zallanor.yubee.R.string.msg_connect_nec_server_error)); 
							}
						});
		    			showProgressBar(false);
		    			break;
		    			
		    		case MailHander.MSG_WRONG_USERNAME_PASSWORD:
		    			Log.i(TAG, "invalid account");
		    			runOnUiThread(new Runnable() {
		    				@Override
		    				public void run() {
		    					// Logged as an invalid account. isFinish is false, so OK only
		    					// dismisses the dialog and the screen stays.
		    					createAbnormalDialogExit(getString(R.string.alert_title), getString(R.string.msg_acoount_invalid), false); 
		    				}
		    			});
		    			break;
	    		
	    		case MailHander.MSG_ERROR_DOWNLOAD_FALS:
	    				Log.i(TAG, "Can't write attach file to SD card");
	    				runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								// Logged as a failed write of an attachment. A plain error dialog
								// is shown and the progress bar is hidden.
								createAbnormalDialog(getString(R.string.title_error),  getString(jp.co.zallanor.yubee.R.string.msg_error_save_mail_fail));		
							}
						});
	    				showProgressBar(false);
	    				break;
	    				
	    		case MailHander.MSG_ERROR_NOT_FOUND_SDCARD:
	    			Log.i(TAG, "not found SD card");
	    			runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// Logged as a missing SD card. This uses the unmounted dialog, whose
							// only button leads to the top screen.
							createSDCardUnMountedDialog(getString(R.string.title_error), getString(R.string.msg_no_sdcard));
						}
					});
	    			showProgressBar(false);
	    			break;
	    			
		    	case MailHander.MSG_MAIL_RECEIVED:
		    		Log.i(TAG, "MSG_MAIL_RECEIVED");
		    		// msg.obj carries the stored MailInfo. It is routed to the open album's photo
		    		// list, the default list, or the search filter, in that order of precedence.
		    		MailInfo mailInfo = (MailInfo) msg.obj;
		    		
		    		// by group photo mode, we only added this mail to GUI immediately if group by Taken Date button is selected
		    		if (isShowPhotoListByTakenDateMode) {						
						addNewMialToGUIByTakenDateMode(mailInfo);			
						
					} else {
						if ( mSlideshowNECPickerDlg == null) {
			    			addNewMailToGUI(mailInfo);
			    			
			    		} else {
			    			addNewMailToGUIBySearchingMode(mailInfo);
			    		}
					}		    		
		    		
		    		break;
		    	default:
		    		break;
    		}
	    	
	    	/**
	    	 * when we received some event, we will start checking nec tab at top screen 
	    	 */
	    	startCheckingSlideshowTab();	    	
	    }
    };
    
    /**
     * Shows how much space the mail store takes. getFolderSize reports bytes; for example,
     * 52428800 bytes divided by 1048576 gives 50.0, which is shown as 50.00 between the title and
     * unit strings. If the card is missing, the unmounted dialog is requested and the amount stays
     * 0.
     */
    private void processingUsingAmount() {
    	Log.d(TAG, "processingUsingAmount");
    	if (!SDCardUtil.checkSDCardMounted()) {
    		runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					doSDCardUnMounted();
				}
			});
			
    	} else {
        	double usingAmount = 0;
        	
        	try {
    			usingAmount = mNecService.getFolderSize();
    			
    		} catch (NotFoundSDCardException e1) {
    			doSDCardUnMounted();
    		}
        	
        	//covert from byte to Mb
        	usingAmount = usingAmount / (1024 * 1024);
        	
        	//round it
        	usingAmount = ControllerUtil.round(usingAmount, 2);
        	
        	// ##0.00 always prints two decimals and at least one integer digit; for example, 0.5
        	// becomes 0.50.
        	DecimalFormat mDecimal = new DecimalFormat("##0.00");
        	
        	String mUsingAmountString = mDecimal.format(usingAmount);              	
        	String usingAmountStr = getString(jp.co.zallanor.yubee.R.string.using_amount_title) + mUsingAmountString + getString(jp.co.zallanor.yubee.R.string.mb_title);
        	
        	/**
        	 * check if over 300MBs, we will warning about memory
        	 */
        	if (usingAmount >= 300) {
        		// The text turns red from 300 MB upward and returns to the theme colour below
        		// that.
        		mUsingAmount.setTextColor(Color.RED);
        	} else {
        		mUsingAmount.setTextColor(getResources().getColor(jp.co.zallanor.yubee.R.color.eden_white));
        	}
        	
        	mUsingAmount.setText(usingAmountStr);
    	}    	
    }
    
    protected void doSDCardUnMounted() {
    	Log.d(TAG, "doSDCardUnMounted");
    	// Every unmounted path ends in this one dialog, and createSDCardUnMountedDialog keeps at
    	// most one of them on screen.
    	createSDCardUnMountedDialog(getString(R.string.title_error), getString(R.string.msg_no_sdcard));
    }
    
    /**
     * 
     * @param mailInfo
     */
    private void addNewMailToGUIBySearchingMode(MailInfo mailInfo) {    		
		// Applies the search dialog's filter to a new mail. No type, ALL or an unknown type shows
		// the mail unfiltered. DATE_RANGE filters by photo taken date. SENDER_MAIL shows the mail
		// only when its sender is in the stored list.
		ESearchType searchType = mSlideshowNECPickerDlg.getSearchType();
		
		if (searchType == null) {
			Log.i(TAG, "searchType is NULL, so also this mail to GUI");
			addNewMailToGUI(mailInfo);
			
		} else if (searchType == ESearchType.ALL) {
			Log.i(TAG, "ALL_MODE");
			addNewMailToGUI(mailInfo);
			
		} else if (searchType == ESearchType.DATE_RANGE) {	
			Log.i(TAG, "DATE_RANGE MODE");
			addNewMailToGUIByDateRangeMode(mailInfo);
			
			
		} else if (searchType == ESearchType.SENDER_MAIL) {
			Log.i(TAG, "SENDER MAIL MODE");			
			String senderEmailString = mSlideshowNECPickerDlg.getSenderEmailString();
			
			ArrayList<String> senderMailList = new ArrayList<String>();
			
			// A missing or empty sender list counts as no filter. contains compares with equals,
			// so an address matches only when its text is exactly the same, case included.
			if (senderEmailString != null && !senderEmailString.equalsIgnoreCase("")) {
				senderMailList = SenderMailUtil.convertFromDBToEmailList(senderEmailString);
				
				String senderAddress = mailInfo.getSenderAddress();
				if (senderMailList.contains(senderAddress)) {
					addNewMailToGUI(mailInfo);
				}
				
			} else {
				Log.e(TAG, "send mail list is null or empty, just update new mail to UI");
				addNewMailToGUI(mailInfo);
			}					

		} else {
			Log.i(TAG, "Get Search mode is NULL from DB, so also this mail to GUI");
			addNewMailToGUI(mailInfo);
		}
	} 
    
    /**
     * Inserts a new mail while one album's photos are shown. The album name is read back from the
     * title, which showPhotoListByTakenDateMode built as base + "(" + album + ")"; a title ending
     * in (X) gives X.
     */
    protected void addNewMialToGUIByTakenDateMode(MailInfo mailInfo) {    	    	
    	String titleBar = getTitleBar();
    	
    	int lastIndexOf = titleBar.lastIndexOf("(");
    	int lastIndexOfEnd = titleBar.lastIndexOf(")");    	
    	
    	String substring = titleBar.substring(lastIndexOf+1, lastIndexOfEnd);
    	
    	Log.i(TAG, "date:"+substring);
    	
    	MailPhotoInfoList photoList = mailInfo.getPhotoList();
    	
    	/**
    	 * in this case, the mail is error 
    	 */
		if (photoList == null || photoList.isEmpty()) {
			// A mail without photos becomes one error entry. Here it goes only to the global list,
			// so it appears once the normal view is restored.
			PhotoNECInfo photoMailNECInfo = new PhotoNECInfo();
			
			// add this mail to the list so that it can be shown as error mail later
			MailPhotoInfo necPhotoInfo = new MailPhotoInfo();
			necPhotoInfo.setMailInfo(mailInfo);
        	necPhotoInfo.setMailId(mailInfo.getMailID());
			photoMailNECInfo.setNecPhotoInfo(necPhotoInfo);			
			
			mMailsListAllGlobal.add(0, photoMailNECInfo);	
			
		} else {
	    	// Walking backwards and inserting at 0 keeps the mail's own order. Photos a, b, c are
	    	// inserted as c, then b, then a, which leaves a, b, c at the top.
	    	for (int i = photoList.size() - 1; i >= 0; i--) {
				MailPhotoInfo necPhotoInfo = photoList.get(i);
				
				PhotoNECInfo photoMailNECInfo = new PhotoNECInfo();
				photoMailNECInfo.setNecPhotoInfo(necPhotoInfo);				
				
				String filePath = necPhotoInfo.getFilePath();
				String resolutionDB = necPhotoInfo.getResolution();				
				
				ImageResolution resolution = null;
				/**
				 * check if this photo do not have a resolution then find it from
				 * source file in sd card
				 */
				if (resolutionDB == null || resolutionDB.equalsIgnoreCase("")) {
					resolution = ImageOperation.getImageResolution(filePath);
					
					if (necPhotoInfo.getPhotoID() != null) {
						// The resolution read from the file is written back to the store, so the
						// next load skips reading the file.
						mNecService.updateResolution(necPhotoInfo.getPhotoID(), resolution.getFormatedResolution());
					}
					
				} else {
					resolution = new ImageResolution(resolutionDB);
				}
				photoMailNECInfo.setResolution(resolution);
	        	photoMailNECInfo.setFileName(necPhotoInfo.getFileName());
	        	photoMailNECInfo.setTakenDate(necPhotoInfo.getTakeDate());
	        	
	        	photoMailNECInfo.setGeoPos(necPhotoInfo.getGeoPos());
	        	necPhotoInfo.setMailInfo(mailInfo);
	        	necPhotoInfo.setMailId(mailInfo.getMailID());
	        	Date takeDate = necPhotoInfo.getTakeDate();
	        	// A photo joins the visible album only when its taken date maps to the album name
	        	// or when it has no taken date. Every photo joins the global list either way.
	        	if (substring != null && (takeDate == null || substring.equalsIgnoreCase(ControllerUtil.convertTakenDateToFolderName(takeDate)))) {
	            	mMailsListAll.add(0, photoMailNECInfo);
	    			notifyDataChanged();
	    			// The loader slot is inserted at 0 as well, which keeps mThreadLoading aligned
	    			// with the shifted list. The thumbnail is then decoded at once on the calling
	    			// thread.
	    			addItemThreadLoading(0, photoMailNECInfo);
	    			loadOneThumbnail(photoMailNECInfo);
	        	}
	    		mMailsListAllGlobal.add(0, photoMailNECInfo);
			}
		}
    	
    	// The first mail after an empty screen replaces the no-mails message with the saved
    	// layout.
    	if (mNoEmailsMsg.getVisibility() == View.VISIBLE) {
			mNoEmailsMsg.setVisibility(View.GONE);
			/**
			 * create list view or grid view
			 */
	    	mLayoutModeId = getLayoutMode();
	        updateModeView(mLayoutModeId);
		}
    	
    	// Recomputed after each insert because the store on the card has grown.
    	processingUsingAmount();
    }
    
    /**
     * 
     * @param mailInfo
     */
    private void addNewMailToGUI(MailInfo mailInfo) { 
    	// Inserts a new mail's entries at the top of both lists. A mail without photos becomes one
    	// error entry, which is made visible only in normal mode. In taken-date mode the views are
    	// not touched per photo; groupTakenDate rebuilds the albums once after the loop instead.
    	MailPhotoInfoList photoList = mailInfo.getPhotoList();
    	
    	if (photoList == null || photoList.isEmpty()) {
			PhotoNECInfo photoMailNECInfo = new PhotoNECInfo();
			
			MailPhotoInfo necPhotoInfo = new MailPhotoInfo();
			necPhotoInfo.setMailInfo(mailInfo);
        	necPhotoInfo.setMailId(mailInfo.getMailID());
        	
        	photoMailNECInfo.setNecPhotoInfo(necPhotoInfo);
        	
        	/**
        	 * when we at normal mode, we need display the error mail, but at group by taken date,
        	 * do not show
        	 */
			if (mGroupMode == NORMAL_MODE) {
				// The error entry gets a loader slot at 0 and its no-attachment drawable right
				// away, because loadOneThumbnail checks for a null photo id.
				mMailsListAll.add(0, photoMailNECInfo);
				notifyDataChanged();
				addItemThreadLoading(0, photoMailNECInfo);
    			loadOneThumbnail(photoMailNECInfo);
			}
			
			mMailsListAllGlobal.add(0, photoMailNECInfo);			
			
		} else {
			for (int i = photoList.size() - 1; i >= 0; i--) {
				MailPhotoInfo necPhotoInfo = photoList.get(i);
				
				PhotoNECInfo photoMailNECInfo = new PhotoNECInfo();
				photoMailNECInfo.setNecPhotoInfo(necPhotoInfo);				
				
				String filePath = necPhotoInfo.getFilePath();
				String resolutionDB = necPhotoInfo.getResolution();				
				
				ImageResolution resolution = null;
				/**
				 * when we get the info from db, if resolution is empty
				 * then we must find it from file on sdcard
				 */
				if (resolutionDB == null || resolutionDB.equalsIgnoreCase("")) {
					// When the store has no resolution, it is measured from the file on the card
					// and saved for next time.
					resolution = ImageOperation.getImageResolution(filePath);
					
					if (necPhotoInfo.getPhotoID() != null) {
						mNecService.updateResolution(necPhotoInfo.getPhotoID(), resolution.getFormatedResolution());
					}										
					
				} else {
					resolution = new ImageResolution(resolutionDB);
				}
				
				photoMailNECInfo.setResolution(resolution);
	        	photoMailNECInfo.setFileName(necPhotoInfo.getFileName());
	        	photoMailNECInfo.setTakenDate(necPhotoInfo.getTakeDate());
	        	photoMailNECInfo.setGeoPos(necPhotoInfo.getGeoPos());
	        	
	        	necPhotoInfo.setMailInfo(mailInfo);
	        	necPhotoInfo.setMailId(mailInfo.getMailID());
	        	
	        	// Both lists receive the photo in every mode. Only the adapter refresh and the
	        	// thumbnail load depend on the mode.
	        	mMailsListAll.add(0, photoMailNECInfo);
	        	mMailsListAllGlobal.add(0, photoMailNECInfo);
	        	
	        	if (mGroupMode != TAKEN_DATE_FOLDER_MODE) {
	    			notifyDataChanged();
	    			addItemThreadLoading(0, photoMailNECInfo);
	    			loadOneThumbnail(photoMailNECInfo);
	    		}    		
			}	
			
			// The album grid is rebuilt once per mail rather than once per photo.
			if (mGroupMode == TAKEN_DATE_FOLDER_MODE) {			
				groupTakenDate();
			}			
		}
    	
    	// The first mail after an empty screen hides the message and shows the saved layout.
    	if (mNoEmailsMsg.getVisibility() == View.VISIBLE) {
			mNoEmailsMsg.setVisibility(View.GONE);
			/**
			 * create list view or grid view
			 */
	    	mLayoutModeId = getLayoutMode();
	        updateModeView(mLayoutModeId);
		}
    	
    	processingUsingAmount();
    }
    
    /**
     * 
     * @param mailInfo
     */
    private void addNewMailToGUIByDateRangeMode(MailInfo mailInfo) {
		// Date range filter for a new mail. Mails without photos and photos without a taken date
		// are skipped. The bounds are milliseconds stored as strings and both are inclusive, so a
		// photo taken exactly at getToDate is kept.
		DateRange dateRange = mSlideshowNECPickerDlg.getDateRangeValue();		
		
		/**
		 * mails without photos are not shown in this mode
		 */
		MailPhotoInfoList photoList = mailInfo.getPhotoList();
		
		if (photoList != null && !photoList.isEmpty()) {
	    	for (int i = photoList.size() - 1; i >= 0; i--) {
				MailPhotoInfo necPhotoInfo = photoList.get(i);
				
				Date takeDate = necPhotoInfo.getTakeDate();
				if (takeDate != null) {
					if (dateRange != null) {
						long currentMailTime = takeDate.getTime();
						
						// Long.valueOf parses the stored string; a bound that is not a number
						// throws here.
						long startTime = Long.valueOf(dateRange.getFromDate());
						long endTime = Long.valueOf(dateRange.getToDate());
						
						if (currentMailTime < startTime || currentMailTime > endTime) {
							continue;
						}
					}
					
					// Photos that pass the filter are built exactly as in addNewMailToGUI.
					PhotoNECInfo photoMailNECInfo = new PhotoNECInfo();
					photoMailNECInfo.setNecPhotoInfo(necPhotoInfo);
					
					String filePath = necPhotoInfo.getFilePath();
					String resolutionDB = necPhotoInfo.getResolution();				
					
					ImageResolution resolution = null;
					/**
					 * when we get the info from db, if resolution is empty
					 * then we must find it from file on sdcard
					 */
					if (resolutionDB == null || resolutionDB.equalsIgnoreCase("")) {
						resolution = ImageOperation.getImageResolution(filePath);
						
						if (necPhotoInfo.getPhotoID() != null) {
							mNecService.updateResolution(necPhotoInfo.getPhotoID(), resolution.getFormatedResolution());
						}					
						
					} else {
						resolution = new ImageResolution(resolutionDB);
					}
					photoMailNECInfo.setResolution(resolution);
		        	photoMailNECInfo.setFileName(necPhotoInfo.getFileName());
		        	photoMailNECInfo.setTakenDate(necPhotoInfo.getTakeDate());
		        	photoMailNECInfo.setGeoPos(necPhotoInfo.getGeoPos());
		        	
		        	necPhotoInfo.setMailInfo(mailInfo);
		        	necPhotoInfo.setMailId(mailInfo.getMailID());
		        	
		        	mMailsListAll.add(0, photoMailNECInfo);
		        	mMailsListAllGlobal.add(0, photoMailNECInfo);
		        	
		        	if (mGroupMode != TAKEN_DATE_FOLDER_MODE) {
		    			notifyDataChanged();
		    			addItemThreadLoading(0, photoMailNECInfo);
		    			loadOneThumbnail(photoMailNECInfo);
		    		}    	
				}
			}
	    	
	    	// The albums are regrouped once after all of the mail's photos have been added.
	    	if (mGroupMode == TAKEN_DATE_FOLDER_MODE) {		
				groupTakenDate();			
			}
		}
    	
    	if (mNoEmailsMsg.getVisibility() == View.VISIBLE) {
			mNoEmailsMsg.setVisibility(View.GONE);
			/**
			 * create list view or grid view
			 */
	    	mLayoutModeId = getLayoutMode();
	        updateModeView(mLayoutModeId);
		}
    	
    	processingUsingAmount();
	}
	
	/**
	 * We will be add them to buffer for loading
	 * @param index
	 * @param photoNECInfo
	 */
    private void addItemThreadLoading(int index, PhotoNECInfo photoNECInfo) {
		// Inserts a loader for photoNECInfo at index and shifts later slots up by one, so slots
		// stay aligned with mMailsListAll after the same insert. Callers insert into the list
		// first. The new loader is only created here, not started.
		if (mThreadLoading == null) {
			mThreadLoading = new ThreadLoading[MAX_BUFFER_NUMBER];
		}
		
		// With room left, for example with a count of 3 and an index of 0, slots 2, 1 and 0 move
		// to 3, 2 and 1, and slot 0 is replaced below.
		if (mThreadLoadingCount < MAX_BUFFER_NUMBER) {
			mThreadLoading[mThreadLoadingCount] = new ThreadLoading();

			for (int i = mThreadLoadingCount - 1; i >= index; i--) {
				mThreadLoading[i + 1] = mThreadLoading[i];
			}
		
		} else {
			/**
			 * resize buffer
			 */
			MAX_BUFFER_NUMBER  = MAX_BUFFER_NUMBER +  NECPhotoListActivity.BLOCK_BUFFER;
			// When the array is full, capacity grows by BLOCK_BUFFER (256 to 512) and the array is
			// rebuilt from the first mThreadLoadingCount list entries. Because the list already
			// holds the new entry, the positions line up. Each rebuilt loader marks its photo
			// PROCESSING in its constructor.
			mThreadLoading = new ThreadLoading[MAX_BUFFER_NUMBER];
			
			for (int i = 0; i < mThreadLoadingCount; i++) {
				mThreadLoading[i] = new ThreadLoading((PhotoNECInfo) mMailsListAll.get(i));
			}
			
		}
		
		mThreadLoading[index] = new ThreadLoading(photoNECInfo);
		// Counts the inserted slot in both branches.
		mThreadLoadingCount++;
	}
    
   
    /**
     * Only one error dialog is kept. A new one dismisses the previous one if it is still showing.
     */
    private AlertDialog mAbnormalDialog = null;
    /**
     * Upload plugins found when the last context menu was built.
     * checkRelatedUploadPluginInstallYet assigns their menu ids, and findUploadPluginMenuItem
     * matches those ids.
     */
    private AppInfoList installedPlugins = null;
    /**
     * Paths handed to an upload plugin under PATH_LIST. The list is cleared and refilled for each
     * plugin launch.
     */
    ArrayList<String> mPATH_LIST = new ArrayList<String>();
	/**
	 * 
	 * @param title
	 * @param message
	 */
	private void createAbnormalDialog(String title, String message) {
		Log.d(TAG, "createAbnormalDialog");
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		if (title != null) {
			builder.setTitle(title);
		}

		builder.setMessage(message);
		builder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						mAbnormalDialog.dismiss();
					}
				});
	
		if (mAbnormalDialog != null && mAbnormalDialog.isShowing()) {
			mAbnormalDialog.dismiss();
		}
		mAbnormalDialog = builder.create();
		
		// show can throw when the window is already gone, for example after the screen has closed.
		// The exception is only logged.
		try {
			mAbnormalDialog.show();
		
		} catch (Exception e) {
			Log.e(TAG, "NECPhotoListActivitywas be destroyed");
		}
	}
	
	/**
	 * This method use when we could not authenticate at first, so after user view an information,
	 * we will shutdown app
	 * @param title
	 * @param message
	 * @param isFinish
	 */
	private void createAbnormalDialogExit(String title, String message, final boolean isFinish) {
		Log.d(TAG, "createAbnormalDialogExit");
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		if (title != null) {
			builder.setTitle(title);
		}

		builder.setMessage(message);
		// Errors that finish the screen label the button btn_finish and close the screen when it
		// is pressed; the others just dismiss.
		int id = jp.co.zallanor.yubee.R.string.btn_ok;
		if (isFinish) {
			id = R.string.btn_finish;
		}
		
		builder.setPositiveButton(id,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						/**
						 * close this screen if we could not authenticate
						 */
						if (isFinish) {												
							finish();
						}
					}
				});
		
		// Not cancelable, so the back key cannot skip the finish step.
		builder.setCancelable(false);	
	
		if (mAbnormalDialog != null && mAbnormalDialog.isShowing()) {
			mAbnormalDialog.dismiss();
		}
		
		mAbnormalDialog = builder.create();
		
		try {
			mAbnormalDialog.show();
			
		} catch (Exception e) {
			Log.e(TAG, "NECPhotoListActivitywas be destroyed");
		}		
	}
    
    /**
	 * show dialog if we do not find SD card
	 * 
	 * @param title
	 * @param message
	 */
	private void createSDCardUnMountedDialog(String title, String message) {
		Log.d(TAG, "createSDCardUnMountedDialog");
		
		// Skips building a second dialog while one is on screen, because several paths can report
		// a missing card at the same time.
		if (mSDCardUnMounted == null || !mSDCardUnMounted.isShowing()) {			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			if (title != null) {
				builder.setTitle(title);
			}
	
			builder.setMessage(message);
			
			builder.setCancelable(false);
	
			builder.setPositiveButton(getString(R.string.text_top_screen),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {							
							// The only way out is the top screen. This screen finishes because it
							// cannot work without the card.
							TopScreenActivity.startTopScreen(NECPhotoListActivity.this);
							finish();
						}
					});
	
			mSDCardUnMounted = builder.create();
			
			// The inherited mIsDestroyed flag stops the dialog from being shown on a destroyed
			// screen.
			if (!mIsDestroyed) {
				mSDCardUnMounted.show();
			}
		}		
	}
	
    @Override
    protected void onResume()
    {
    	Log.i(TAG, "onResume");
        super.onResume();
        // Unpausing lets the loaders started by refreshLoadingThread run past their pause check.
        mIsPaused = false;
        
		/**
		 * reload the visible thumbnails
		 */
		refreshLoadingThread();
			
		/**
		 * check at onResume event in order to we asume that SD card is always
		 * mounted
		 */
		if (!SDCardUtil.checkSDCardMounted()) {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					doSDCardUnMounted();
				}
			});
			
		} else {				
			// Column and row counts depend on the orientation, which may have changed while the
			// screen was paused.
			setupGridView(getResources().getConfiguration().orientation);
			
			setupSlideshowBtnSize();
		}
    }
    
    private void setupSlideshowBtnSize() {
    	// The slideshow button size is set 500 ms later on mHandler. Each call posts its own
    	// update.
    	mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				setSlideshowBtnSize(-2, YubeeUtils.getHeightOfSlideshowBtn(NECPhotoListActivity.this));
			}
		}, 500L);
    }
    
    @Override
    protected void onPause()
    {
    	Log.i(TAG, "onPause");
    	mIsThefirstTime = false;
    	// Setting mIsPaused makes any wait loop in loadMoreThumbnail return. onResume clears it
    	// and restarts loading.
    	mIsPaused = true;
    	super.onPause();
    }
    
    /**
     * finish, clear all thread and unregistered listener
     */
    @Override
    protected void onDestroy() {
    	Log.i(TAG, "onDestroy");
    	super.onDestroy();
    	
    	// Clearing this stops br from printing once the screen is gone.
    	isInFront = false;
    	unregisterReceiver(br);
    	
    	if (mNotificationReceiver != null) {
    		mNotificationReceiver.unRegistryMailListener();
    	}
    	
    	if (mSDCardUtil != null) {
    		mSDCardUtil.unRegistryMediaReceiver();
		}
    	
    	// Only a save task that is still running is cancelled.
    	if (mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING) {
			mTask.cancel(true);
		}
    	
    	if (mNoAttachmentDrawableSmall != null) {
    		// Detaching the callback drops the drawable's reference to the view it was last drawn
    		// in.
    		mNoAttachmentDrawableSmall.setCallback(null);
    	}
    	
    	mNoAttachmentDrawableSmall = null;
    }
    
    private void registryNotification() {
    	mNotificationReceiver = new MailReceiver(this);
    	// New mails reported by id are read back from the store and inserted through the same
    	// paths as the handler. The album photo list path is not used here.
    	mNotificationReceiver.registryMailListener(new MailListener() {
			
			@Override
			public void onNotificationOverMemory() {
			}
			
			@Override
			public void onNewMailCome(String id) {
				try {
					Log.d(TAG, "onNotificationCome(String id)"+id);
					
					MailInfo mailInfo = mNecService.getEmail(id);
					
					// An id with no stored mail is only logged.
					if (mailInfo == null) {
						Log.i(TAG, "mailInfo is null");
						
					} else {
						// by default mode, we add new mail to GUI
			    		if (mSlideshowNECPickerDlg == null) {
			    			addNewMailToGUI(mailInfo);
			    			
			    		} else {
			    			addNewMailToGUIBySearchingMode(mailInfo);
			    		}
					}
				} catch (NotFoundSDCardException e) {					
					e.printStackTrace();
				}				
			}
		});
    }
    
    /**
     * Binds views and adapters. LoadSampleDataTask runs it again, which recreates both adapters on
     * the current mMailsListAll and allocates a fresh mThreadLoading.
     */
    @SuppressWarnings("deprecation")
	protected void setupView() {
		mGridView = (GridView) findViewById(R.id.photo_list_gridview);
		mListView = (ListView) findViewById(R.id.photo_list_listview);
		
		mGridViewTakenDate = (GridView) findViewById(R.id.taken_date_album_gridview);
		// The album grid only forwards touches to the activity's onTouchEvent and still handles
		// them itself.
		mGridViewTakenDate.setOnTouchListener(new TouchEvent());
		
		mNoEmailsMsg = (TextView) findViewById(R.id.no_emails);
		mUsingAmount = (TextView) findViewById(R.id.using_amount);
		mEmailAddress = (TextView) findViewById(R.id.nec_email_address);
		/**
		 * mails without attachment show this simple drawable
		 */
		mNoAttachmentDrawableSmall = getResources().getDrawable(R.drawable.ic_no_attachment_photo);

		setupListView();
        setupGridView();
        // The saved layout decides which of grid and list is visible at start.
        mLayoutModeId = getLayoutMode();
        updateModeView(mLayoutModeId);
        
        mThreadLoading = new ThreadLoading[MAX_BUFFER_NUMBER];
	}
    
    private void updateModeView(int modeId) {	
		// Switching between grid and list always hides the album grid.
		mGridViewTakenDate.setVisibility(View.GONE);
			
		if (modeId == LAYOUT_MODE_LIST) {
			mGridView.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		
		} else {
			mGridView.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		}
		
		setupSlideshowBtnSize();
	}
    
    private void setupGridView() {
		mGridViewAdapter = new NECGridViewAdapter(this, mMailsListAll);		
		// Finger lift or cancel is treated as idle. When the first visible item differs from where
		// the last load was kicked, the idle handling runs and the position is remembered.
		// Returning false leaves scrolling to the grid.
		mGridView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {

				onTouchEvent(arg1);
				switch (arg1.getAction()) {
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					mSscrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
					if (mFirstVisibleItemGridView != mFirstVisibleItemOldGridView) {
						Log.w(TAG, "onTouchevent, scroll state = " + mSscrollState + ", kick SCROLL_STATE_IDLE");						
						onScrollStateChangedEx(null, mSscrollState);
						mFirstVisibleItemOldGridView = mFirstVisibleItemGridView;
					}
					
					break;

				default:
					break;
				}

				return false;
			}
		});
		
		// onScroll only records positions. Loading waits for the idle state handled in
		// onScrollStateChangedEx.
		mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
				mSscrollState = scrollState;
				onScrollStateChangedEx(view, scrollState);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				mFirstVisibleItemGridView = firstVisibleItem;
				mVisibleItemCountGridView = visibleItemCount;
				mTotalItemCountGridView = totalItemCount;
			}
		});
		mGridView.setAdapter(mGridViewAdapter);		
		mGridView.setOnItemClickListener(this);
		mGridView.setOnItemLongClickListener(this);
		// The activity builds the photo context menu; the long-click listener stores the selection
		// before the menu is built.
		mGridView.setOnCreateContextMenuListener(this);
		
		setupGridView(getResources().getConfiguration().orientation);	
		
		/**
		 * set adapter for taken date grid view
		 */
		mTakenDataAlbumAdapter = new PhotoAlbumAdapter(this);
		mGridViewTakenDate.setAdapter(mTakenDataAlbumAdapter);
		
		mGridViewTakenDate.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// A tap opens that album's photo list in the normal grid or list.
				showPhotoListByTakenDateMode(position);
			}
		});
		
		mGridViewTakenDate.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View view,
					int position, long arg3) {
				// Records the album for the delete, share and upload actions. Returning false lets
				// the context menu open.
				onTakeDateItemLongClick(position);				
				
				return false;
			}
		});
		
		mGridViewTakenDate.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
		    @Override
		    public void onCreateContextMenu(ContextMenu menu, View v,
									            ContextMenu.ContextMenuInfo menuInfo) {		    	
		        
		        // The album menu appears only in FATHER_MODE. It offers delete album (24), share
		        // through upload plugins, the upload screen (22) and send (23); all of them act on
		        // mPhotoAlbumInfo.
		        if (menu != null && YubeePhotoFrame.getYubeeMode(NECPhotoListActivity.this) == EYubeeMode.FATHER_MODE) {
			    	menu.setHeaderTitle(R.string.menu);	
			    	
			    	menu.add(0, MenuDef.MENU_DELETE_ALBUM, 0, getString(jp.co.zallanor.yubee.R.string.menu_delete_album));
			        
			        SubMenu ShareMenu = menu.addSubMenu(R.string.menu_share);
			        		    
			        //check upload plugin or not
			        checkRelatedUploadPluginInstallYet(ShareMenu);
			        
			        ShareMenu.add(0, MenuDef.MENU_PICASAUPLOAD, 0, getString(R.string.menu_picasaupload));
			        ShareMenu.add(0, MenuDef.MENU_SENDEMAIL, 0, getString(R.string.menu_sendemail));
		        }
			        
		    }
		});
		
		/**
		 * setup layout for it
		 */
		updateTakenDataModeLayout(getResources().getConfiguration().orientation);	
	}
    
    /**
     * On idle, drops thumbnails outside a window around the visible items and loads the visible
     * ones. The list keeps 48 extra items on each side and the grid keeps 38.4, cut to an int. For
     * example, with the grid's first visible item at 100 and 20 visible, the window is 61 to 158;
     * with the list's first visible item at 10 and 8 visible, -38 is raised to 0.
     */
    protected void onScrollStateChangedEx(AbsListView view, final int scrollState) {

		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

			int start = 0;
			int end = 0;

			if (mLayoutModeId  == LAYOUT_MODE_LIST) {
				start = (int) (mFirstVisibleItemListView - 48.0);
				end = (int) (mFirstVisibleItemListView + mVisibleItemCountListView + 48.0);
				
			
			} else {
				start = (int) (mFirstVisibleItemGridView - 38.4);
				end = (int) (mFirstVisibleItemGridView + mVisibleItemCountGridView + 38.4);
			}

			if (start < 0) {
				start = 0;
			}

			// end is lowered to the last index. On an empty list it becomes -1, and
			// removeThumbnail then clears every entry.
			if (end >= mMailsListAll.size()) {
				end = mMailsListAll.size() - 1;
			}
			final int begin = start;
			final int last = end;

			// Trimming and loading run on separate threads, so they overlap.
			new Thread(new Runnable() {
				@Override
				public void run() {
					removeThumbnail(begin, last);
				}
			}).start();

			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						if (mLayoutModeId  == LAYOUT_MODE_LIST) {
							// Only the visible range is loaded. Entries in the kept margin stay as
							// they are if already loaded.
							loadMoreThumbnail(mFirstVisibleItemListView,
									mFirstVisibleItemListView
											+ mVisibleItemCountListView);
							
						}else {	
							loadMoreThumbnail(mFirstVisibleItemGridView,
									mFirstVisibleItemGridView
											+ mVisibleItemCountGridView);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}
    
    /**
	 * 
	 * @param from
	 *            Start index of item
	 * @param to
	 *            End index of item
	 */
	private void removeThumbnail(int from, int to) {
		// Releases every entry outside from..to, both inclusive, through cleanAll. It also counts
		// the bitmaps still loaded, for the log only. Passing -1, -1 clears every entry, because
		// each index is above -1.
		Log.i(TAG, "removeThumbnail ->START, from = " + from + ", to = " + to
				+ ", buffer size=" + (to - from));
		int count = 0;
		int countCurrentBitmap = 0;
		for (int i = 0; i < mMailsListAll.size(); i++) {
			PhotoInfo photoInfo = mMailsListAll.get(i);
			if (photoInfo == null) {
				Log.e(TAG, "Removing thumbnail at " + i
						+ ", photoInfo at here is null");
				continue;
			}
			if (i < from || i > to) {
				count++;
				photoInfo.cleanAll();
			}

			if (photoInfo.getThumbnailDrawableSmall() != null && photoInfo.getThumbnailSmallState() == EThumbnailState.LOAD_OK) {
				countCurrentBitmap++;
			}
		}

		Log.i(TAG, "removeThumbnail ->END, total thumbnails are removed="
				+ count + ", current total bitmaps=" + countCurrentBitmap);
	}
	
	/**
	 * This method is for case oriently change, because when resume app after
	 * oriently change, we must reload all thumbnail again.
	 * 
	 */
	protected void refreshLoadingThread() {
		// Restarts loading for the current positions as if scrolling had just stopped.
		// startLoadThumbnailsLate and DeleteMail also call it.
		Log.i(TAG, "refreshLoadingThread");
		mIsPaused = false;
		onScrollStateChangedEx(null, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}
	
	
	/**
	 * Loads the thumbnails of start..end-1, one at a time, and blocks the calling worker while
	 * doing so. end is first lowered to the list size.
	 */
	private void loadMoreThumbnail(int start, int end) throws Exception {
		if (end > mMailsListAll.size()) {
			end = mMailsListAll.size() ;
		}
		
		for (int i = start; i < end; i++) {
			PhotoNECInfo photoNECInfo = (PhotoNECInfo) mMailsListAll.get(i);
			if (mThreadLoading == null) {
				Log.w(TAG, "mThreadLoading == null");
				break;
			}
			
			// Entries already LOAD_OK keep their loader. Anything else, including a failed load,
			// gets a new loader, which marks the photo PROCESSING.
			if (mThreadLoading[i] == null || mThreadLoading[i].getPhotoInfo() == null 
										|| mThreadLoading[i].getPhotoInfo().getThumbnailSmallState() != EThumbnailState.LOAD_OK) {
				mThreadLoading[i] = new ThreadLoading(photoNECInfo);
			
			} else {
				continue;
			}
			
			// Loaders start only while idle and at raised priority. isAlive stops a thread that is
			// already running from being started again.
			if (mSscrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				this.mThreadLoading[i]
						.setPriority(Thread.NORM_PRIORITY + 2);

				if (!this.mThreadLoading[i].isRunning
						&& !this.mThreadLoading[i].isAlive()) {
					this.mThreadLoading[i].start();
				}
			}

			// wait until this thumbnail is loaded, or stop when scrolling or paused
			cleanByCM:
			while (true) {
				// Spins until this loader sets isRunning, which happens after loadOneThumbnail
				// finishes, so thumbnails are decoded in order. The whole call returns when the
				// array is freed, when the user scrolls, or when the screen pauses.
				if (mThreadLoading == null || mThreadLoading[i] == null
						|| mSscrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					Log.w(TAG, "STOP thread");
					return;
				}

				if (mThreadLoading[i].isRunning) {
					break cleanByCM;
				}

				if (this.mIsPaused == true) {
					Log.w(TAG, "PAUSE thread.");
					return;
				}
			}
		}
	}
    
    private void setupListView() {
		// The list adapter shares mMailsListAll with the grid adapter, so both always show the
		// same entries.
		mListViewAdapter = new NECListViewAdapter(this, mMailsListAll);
		mListView.setAdapter(mListViewAdapter);
		
		// Unlike the grid, the list kicks the idle handling on every finger lift. The stored
		// positions are only updated and logged.
		mListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {

				onTouchEvent(arg1);
				switch (arg1.getAction()) {
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					mSscrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
					if (mLayoutModeId  == LAYOUT_MODE_LIST) {
						if (mFirstVisibleItemListView != mFirstVisibleItemOldListView) {
							Log.w(TAG, "onTouchevent, scroll state = " + mSscrollState + ", kick SCROLL_STATE_IDLE");	
							mFirstVisibleItemOldListView = mFirstVisibleItemListView;
						}
					} else {
						if (mFirstVisibleItemGridView != mFirstVisibleItemOldGridView) {
							Log.w(TAG, "onTouchevent, scroll state = " + mSscrollState + ", kick SCROLL_STATE_IDLE");						
							mFirstVisibleItemOldGridView = mFirstVisibleItemGridView;
						}
					}
										
					onScrollStateChangedEx(null, mSscrollState);
					
					break;

				default:
					break;
				}

				return false;
			}
		});		
		
		// Same scheme as the grid: onScroll records the positions and the idle state change
		// triggers loading.
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
				Log.d(TAG, "onScrollStateChanged: " + scrollState);

				mSscrollState = scrollState;

				onScrollStateChangedEx(view, scrollState);
				
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				mFirstVisibleItemListView = firstVisibleItem;
				mVisibleItemCountListView = visibleItemCount;
				mTotalItemCountListView = totalItemCount;
			}
		});		
		mListView.setOnItemClickListener(this);
		mListView.setOnCreateContextMenuListener(this);
		mListView.setOnItemLongClickListener(this);
	}

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {        
        super.onConfigurationChanged(newConfig);

        Log.d(TAG, "onConfigurationChanged , display orientation = " + newConfig.orientation);
       
        // The adapters recompute their layout for the new orientation before the views jump back
        // to the saved positions.
        mGridViewAdapter.onConfigurationChanged(newConfig);
        setupGridView(newConfig.orientation);
        
        mTakenDataAlbumAdapter.onConfigurationChanged(newConfig);
        updateTakenDataModeLayout(newConfig.orientation);
        
        mGridView.setSelection(mFirstVisibleItemGridView);
        mListView.setSelection(mFirstVisibleItemListView);
       
        /**
		 * objects will be started thread to load its thumbnail late, it will be
		 * optimized for performance in case screen is lanscape too often
		 */
        startLoadThumbnailsLate();      
    }
    
    private void updateTakenDataModeLayout(final int orientation) {
		//update object album adapter
		mTakenDataAlbumAdapter.updateOrientation(orientation);
		// Column count comes from YubeeUtils for the current screen.
		mGridViewTakenDate.setNumColumns(YubeeUtils.getNumberColumInAlbumScreen(this));		
	}
    
    Handler mHandlerThumbnailLoadingLate;
	/**
	 * Pauses and restarts loading 200 ms later. Any pending message on the previous handler is
	 * removed first, so when calls arrive within 200 ms only the last one fires.
	 */
	private void startLoadThumbnailsLate() {
		/**
		 * we will start load thumbnail later in order to save performance
		 */
		if (mHandlerThumbnailLoadingLate != null) {
			mHandlerThumbnailLoadingLate.removeMessages(1999);
		}

		mHandlerThumbnailLoadingLate = new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1999:
					// Pausing makes loaders that are waiting return. The first visible position is
					// then read from the active view, and refreshLoadingThread clears the pause
					// and starts new loaders.
					pauseLoadingThread();
					if (mLayoutModeId  == LAYOUT_MODE_LIST) {
						mFirstVisibleItemListView = mListView.getFirstVisiblePosition();
						mTotalItemCountListView = mListView.getLastVisiblePosition() - mFirstVisibleItemListView;	
					} else {				
						mFirstVisibleItemGridView = mGridView.getFirstVisiblePosition();
						mTotalItemCountGridView = mGridView.getLastVisiblePosition() - mFirstVisibleItemGridView;
					}
					refreshLoadingThread();
					break;
				default:
					break;
				}
				
			}
		};
		mHandlerThumbnailLoadingLate.sendEmptyMessageDelayed(1999, 200);
	}
    
    /**
     * Applies the orientation-dependent rows and columns. Views that have not been created yet are
     * skipped.
     */
    private void setupGridView(final int orientation) {
		if (mGridViewAdapter != null) {
			mGridViewAdapter.updateOrientation(orientation);	
			mGridViewAdapter.setNumberRows(YubeeUtils.getNumberRowInPhotoListScreen(this));
		}	
		if (mGridView != null) {
			mGridView.setNumColumns(YubeeUtils.getNumberColumInPhotoListScreen(this));
		}
	}

    
    /**
     * Loads the account's mails from the card on a worker thread behind a progress dialog. The
     * server check is started on its own thread at the same time, unless the over-memory flag is
     * set.
     */
    private void getMailsList() {
    	
    	Log.d(TAG, "getMailsList");
    	mIsPaused = false;
    	
		// Any previous progress dialog is dismissed; a new one is created and shown right away on
		// this thread.
		showProgressDlgNEC(false);
		mProgressDlg = new ProgressDlg(this);
		mProgressDlg.setCancelable(false);				
		mProgressDlg.show();
    	
    	showEmailAccount();
    	processingUsingAmount();
    	    	
    	new Thread(new Runnable() {
			@Override
			public void run() {	
				loadMailFromSdcard();
				
				mProgressDlg.dismiss();
				
				/**
				 * check if still there are no photo, show status as need
				 */
				if (mOverMemoryFlag) {
					// With the over-memory flag set there is no server check, so the empty-state
					// check runs here instead.
					checkAndShowNoPhotoStatus();
				}
				
				runOnUiThread(new Runnable() {	
					@Override
					public void run() {
						startCheckingSlideshowTab();								
					}
				});
			}
    	}).start();
    	
    	// The server check runs alongside the card load, so mails arriving from the server may be
    	// inserted while the card list is still being built.
    	if (!mOverMemoryFlag) {
    		checkMailFromNECServer();
		}  
    }
    
    private void showEmailAccount() {    	
		try {
			// Reads the active account and posts its display name to the header. When there is no
			// active account, the header is left as it is.
			MailAccount account = mNecService.getAccountActive();
			if (account == null) {
				Log.e(TAG, "because acc is NULL, we show default title");
				
			} else {	
				final String title = account.getDisplayName();
				Log.d(TAG, "show email Accoutn, title:"+title);
				
				runOnUiThread(new Runnable() {	
					@Override
					public void run() {
						mEmailAddress.setText(title);
					}
				});					
			}
			
		} catch (Exception e) {
			// On failure the progress dialog is closed so the screen is not left blocked.
			e.printStackTrace();
			if (mProgressDlg != null) {
				mProgressDlg.dismiss();
			}
		}
    }
    
    /**
     * Decides between the photo views and the no-mails message. In normal mode with an empty list,
     * the count comes from the store using the active search filter, so a filter that matches
     * nothing shows the message. In group mode the album grid's item count decides. It runs on
     * worker threads; view changes are posted.
     */
    private void checkAndShowNoPhotoStatus() {
    	Log.i(TAG, "checkAndShowNoPhotoStatus");
    	if (mGroupMode == NORMAL_MODE) {
    		if (mMailsListAll.isEmpty()) {
				
				if (isShowPhotoListByTakenDateMode) {
					setGridOrListViewVisible(false);
				
				} else {
	    			try {
						int countMail = 0;
						// default mode
						if (mSlideshowNECPickerDlg == null) {
							countMail = mNecService.countMail();
							
							// searching mode
						} else {
							ESearchType searchType = mSlideshowNECPickerDlg.getSearchType();

							if (searchType == null) {
								countMail = mNecService.countMail();

							} else if (searchType == ESearchType.ALL) {
								countMail = mNecService.countMail();

							} else if (searchType == ESearchType.DATE_RANGE) {
								Log.i(TAG, "DATE_RANGE MODE");
								DateRange dateRange = mSlideshowNECPickerDlg.getDateRangeValue();
								countMail = mNecService.getCountPhotoListByDateRange(dateRange.getFromDate(), dateRange.getToDate());

							} else if (searchType == ESearchType.SENDER_MAIL) {
								Log.i(TAG, "SENDER_MAIL MODE");
								String senderEmailString = mSlideshowNECPickerDlg.getSenderEmailString();								

								if (senderEmailString != null && !senderEmailString.equalsIgnoreCase("")) {
									String[] temp = SenderMailUtil.convertFromSlideShowDBToEmailList(senderEmailString);
									countMail = mNecService.countPhotoBySenderMode(temp);

								} else {
									Log.e(TAG, "send mail list is null or empty, just update new mail to UI");
									countMail = mNecService.countMail();
								}

							} else {
								Log.i(TAG, "Get Search mode is NULL from DB, so get count from DB");
								countMail = mNecService.countMail();
							}
						}
						
						Log.d(TAG, "countMail:"+countMail);
						
						if (countMail <= 0) {
			    			setGridOrListViewVisible(false);
			    			
			    		} else {
			    			setGridOrListViewVisible(true);
						}
					} catch (NotFoundSDCardException e) {					
						e.printStackTrace();
					}
				}			
								
			} else {
				// A non-empty list always shows the views.
				setGridOrListViewVisible(true);
			}
    		
    	} else {
    		if (mGridViewTakenDate.getCount() <= 0) {
    			setGridOrListViewVisible(false);
    		
    		} else {
    			setGridOrListViewVisible(true);
			}
    	}
    }
    
    /**
     * Shows the active layout or the album grid, or else only the message. View changes are posted
     * to the UI thread, and the over-memory flag is cleared on the calling thread.
     */
    private void setGridOrListViewVisible(boolean b) {
		if (b) {
			runOnUiThread(new Runnable() {					
				@Override
				public void run() {
					mNoEmailsMsg.setVisibility(View.GONE);
					if (mGroupMode == NORMAL_MODE) {
						mLayoutModeId = getLayoutMode();
				        updateModeView(mLayoutModeId);
					
					} else {
						mListView.setVisibility(View.GONE);
						mGridView.setVisibility(View.GONE);
						mGridViewTakenDate.setVisibility(View.VISIBLE);
					}
				}
			});	
			
		} else {
			runOnUiThread(new Runnable() {					
				@Override
				public void run() {
					mNoEmailsMsg.setVisibility(View.VISIBLE);
					
					mGridView.setVisibility(View.GONE);
					mListView.setVisibility(View.GONE);
					mGridViewTakenDate.setVisibility(View.GONE);
				}
			});	
		}
		
		if (mOverMemoryFlag) {
			mOverMemoryFlag = false;
		}
	}

	protected void checkMailFromNECServer() {
		// Shows the progress bar, then checks mail for the active account on a worker thread. New
		// mails come back through mMailHandler.
		showProgressBar(true);
		new Thread(new Runnable() {
			@Override
			public void run() {
				int status = 0;
				try {	
					Log.i(TAG, "===Check mail from NecServer->START");		
					MailAccount account = mNecService.getAccountActive();
					status = mNecService.checkMail(account);	
					/**
					 * after checking mail, show the no photo status if needed
					 */
					checkAndShowNoPhotoStatus();
					Log.i(TAG, "===Check mail from NecServer->END");
					
				} catch (java.lang.Exception e) {
					e.printStackTrace();
					Log.e(TAG, "checkMail is ERROR:"+e.toString());
					
				} catch (java.lang.Error e) {
					// Errors are caught as well, so a failing check cannot end the thread before
					// the cleanup below.
					e.printStackTrace();
					
				} 	
				
				
				/**
				 * check if max SDcard is not reach
				 */
				if (status != -1) {
					// Runs only when status is not -1. An exception leaves status at 0 and also
					// ends up here.
					showProgressBar(false);
					MailParser.isChangedAccount = false;
					PreferencesUtils.saveStatusCheckingMail(NECPhotoListActivity.this, false);			
				}					
			}
		}).start();
	}	
	
    /**
     * Runs on a worker thread. Builds the entries for every stored mail of the account into a new
     * list, swaps it into mMailsListAll, and starts thumbnail loading. mMailsListAllGlobal is only
     * appended to here; onRefresh and onTabChanged clear it through freeThreadLoading before
     * reloading.
     */
    protected void loadMailFromSdcard() {
    	Log.i(TAG, "===Load mail from Sdcard->START");
    	
    	try {	
			MailInfoList allEmail = mNecService.getAllEmailByAccount();				
			
			/**
			 * no mail on SD card, nothing to show
			 */
			if (allEmail == null || allEmail.isEmpty()) {
				// An empty store leaves mMailsListAll and the views unchanged.
				mProgressDlg.dismiss();
				return ;
			} 
			
			runOnUiThread(new Runnable() {					
				@Override
				public void run() {
					// In group mode the album grid stays as it is.
					if (mGroupMode == NORMAL_MODE) {
						mNoEmailsMsg.setVisibility(View.GONE);
						/**
						 * create list view or grid view
						 */
				    	mLayoutModeId = getLayoutMode();
				        updateModeView(mLayoutModeId);
					}
				}
			});
			
			PhotoInfoList photoListTemp = new PhotoInfoList();
					
			for (int i = 0; i < allEmail.size(); i++) {
				MailInfo necMailInfo = allEmail.get(i);
				MailPhotoInfoList photoList = necMailInfo.getPhotoList();
				
				if (photoList == null || photoList.isEmpty()) {
					MailPhotoInfo necPhotoInfo = new MailPhotoInfo();	
					 
					PhotoNECInfo photoMailNECInfo = new PhotoNECInfo();
					
					necPhotoInfo.setMailInfo(necMailInfo);
		        	necPhotoInfo.setMailId(necMailInfo.getMailID());
		        	
		        	photoMailNECInfo.setNecPhotoInfo(necPhotoInfo);
		        	
					// Error entries take their unread flag from the mail. Photos take theirs from
					// the photo.
					photoMailNECInfo.setUnRead(necMailInfo.isUnRead());
					
					photoListTemp.add(photoMailNECInfo);
					
					mMailsListAllGlobal.add(photoMailNECInfo);
					
				} else {
					for (MailPhotoInfo necPhotoInfo : photoList) {
						PhotoNECInfo photoMailNECInfo = new PhotoNECInfo();
						
						photoMailNECInfo.setNecPhotoInfo(necPhotoInfo);
						
						String filePath = necPhotoInfo.getFilePath();
						String resolutionDB = necPhotoInfo.getResolution();
						
						photoMailNECInfo.setFileName(necPhotoInfo.getFileName());
			        	photoMailNECInfo.setTakenDate(necPhotoInfo.getTakeDate());
			        	photoMailNECInfo.setGeoPos(necPhotoInfo.getGeoPos());
			        	photoMailNECInfo.setUnRead(necPhotoInfo.isUnRead());
			        	
			        	/**
			        	 * we assume that photo and mail link by a column in db
			        	 */
			        	necPhotoInfo.setMailInfo(necMailInfo);
			        	necPhotoInfo.setMailId(necMailInfo.getMailID());
			        	
			        	ImageResolution resolution = null;
						/**
						 * when we get the info from db, if resolution is null
						 * or 0x0 then we must find it from file on sdcard
						 */
						if (resolutionDB == null || resolutionDB.equalsIgnoreCase("") || resolutionDB.equalsIgnoreCase("0x0")) {
							resolution = ImageOperation.getImageResolution(filePath);
							
							if (necPhotoInfo.getPhotoID() != null) {
								mNecService.updateResolution(necPhotoInfo.getPhotoID(), resolution.getFormatedResolution());
							}
							
						} else {
							resolution = new ImageResolution(resolutionDB);
						}
			        	
						photoMailNECInfo.setResolution(resolution);					
			        	photoListTemp.add(photoMailNECInfo);
			        	
			        	mMailsListAllGlobal.add(photoMailNECInfo);
					}				
				}			
			}	
			
			// The finished list is swapped in at once and both adapters are re-pointed, so the
			// views never see a half-built list.
			mMailsListAll = photoListTemp;
			
			mGridViewAdapter.setItemsList(mMailsListAll);
			mListViewAdapter.setItemsList(mMailsListAll);			
			notifyDataChanged();
			
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Thumbnails load on another thread, so this worker can finish and close the
					// progress dialog.
					loadAllThumbnailFirstTime();
				}
			}).start();
			
		}catch (NotFoundSDCardException e1) {
			mProgressDlg.dismiss();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					createSDCardUnMountedDialog(getString(R.string.title_error), getString(R.string.msg_no_sdcard));
				}
			});
		}
		
		Log.i(TAG, "===Load mail from Sdcard->END");		
    }
    
    /**
     * Sizes mThreadLoading to the current list and loads the first thumbnails. Capacity grows in
     * 256 steps while the count exceeds it; 600 entries give 768, while exactly 512 stays 512. The
     * array is always replaced, so old loaders are dropped.
     */
    protected void loadAllThumbnailFirstTime() {		
		Log.i(TAG, "===loadAllThumbnailFirstTime->START");
		mThreadLoadingCount = mMailsListAll.size();
		
		while (true) {
			if (mThreadLoadingCount > MAX_BUFFER_NUMBER) {
				MAX_BUFFER_NUMBER  = MAX_BUFFER_NUMBER +  NECPhotoListActivity.BLOCK_BUFFER;
			
			} else {
				mThreadLoading = new ThreadLoading[MAX_BUFFER_NUMBER];
				break;
			}
		}
		
		// Only the first 32 entries load here; the rest load when scrolling becomes idle.
		final int first = mMailsListAll.size() > NUMBER_THREAD_LOAD_THUMNAIL ? NUMBER_THREAD_LOAD_THUMNAIL : mMailsListAll.size();
		/**
		 * load the first thumbnails
 		 */
		new Thread(new Runnable() {
			@Override
			public void run() {						
				try {
					loadMoreThumbnail(0, first);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
		
		Log.i(TAG, "===loadAllThumbnailFirstTime->END");
	}
    
    public void removeThreadLoading(int index) {
		// Shifts later slots down by one so slots stay aligned after an entry is removed from
		// mMailsListAll. The last old slot keeps its reference.
		for (int i = index; i < mThreadLoadingCount - 1; i++) {
			mThreadLoading[i] = mThreadLoading[i+1];			
		}		
		mThreadLoadingCount--;
	}
	
	public void pauseLoadingThread() {
		Log.d(TAG, "pauseLoadingThread");
		// Wait loops in loadMoreThumbnail check this flag and return.
		mIsPaused = true;		
	}
	
    /**
     * Produces the small thumbnail for one entry on the calling thread. Entries without a photo id
     * get the shared no-attachment drawable. Photos are decoded toward 160x120 from the stored
     * resolution. A failed decode marks the photo LOAD_FAIL and stores an unavailable drawable.
     * The views are refreshed at the end.
     */
    protected void loadOneThumbnail(PhotoNECInfo photoMailNECInfo) {    	
    	MailPhotoInfo necPhotoInfo = photoMailNECInfo.getNecPhotoInfo();
    	
		// if this NEC mail does not has attachment file, we must use drawable
		if (necPhotoInfo.getPhotoID() == null) {	
			photoMailNECInfo.setThumbnailDrawableSmall(mNoAttachmentDrawableSmall);
			photoMailNECInfo.setThumbnailSmallState(EThumbnailState.LOAD_OK);
		} else {
			String filePath = necPhotoInfo.getFilePath();
			ImageResolution imageResolution = photoMailNECInfo.getResolution();			
			
			ImageResolution expectedResolution = new ImageResolution(160, 120);
			Bitmap thumnailBitmap = ImageOperation.decodeBitmap(filePath, imageResolution, expectedResolution);
			
			// if parse photo is error, we show photo as default image for error
			if (thumnailBitmap == null) {
				photoMailNECInfo.setSelected(false);
				necPhotoInfo.setSelected(false);
				
				Drawable drawable = null;
				
				File file = new File(filePath);
				// check file exist, if not show unknow photo
				if (file != null && file.exists()) {
					// Whole megabytes, rounded down: 6000000 bytes gives 5, which reaches
					// ATTACHTMENT_SIZE.
					long size = file.length() / 1048576;
					Log.d(TAG, "Num ber of MB of attachemt parse FAIL is:"+size);	
					
					if (size >= ATTACHTMENT_SIZE) {						
						drawable = ControllerUtil.getUnAvailableThumbnailSmall(this);	
												
					} else {
						drawable = getUnAvailableThumbnailLess50MB(this);
					}	
										
					
				} else {
					drawable = ControllerUtil.getUnAvailableThumbnailSmall(this);	
				}	
				
				// the unavailable thumbnail is always shown
				drawable = ControllerUtil.getUnAvailableThumbnailSmall(this);
				
				// An undecodable photo is marked failed and unselected, both in memory and in the
				// store, so it is left out of selection.
				photoMailNECInfo.setThumbnailSmallState(EThumbnailState.LOAD_FAIL);
				
				try {
					mNecService.updateSelectePhoto(necPhotoInfo.getPhotoID(), false);
				
				} catch (NotFoundSDCardException e) {				
					e.printStackTrace();
				}
				
				photoMailNECInfo.setThumbnailDrawableSmall(drawable);
				
			} else {
				photoMailNECInfo.setThumbnailSmallState(EThumbnailState.LOAD_OK);
			}	
			
			// On failure this stores null, so the entry falls back to the drawable set above.
			photoMailNECInfo.setThumbnailBitmapSmall(thumnailBitmap);
		}
		
		notifyDataChanged();		
	}
    
    public static Drawable getUnAvailableThumbnailLess50MB(Context context) {
		// Returns the same drawable used for mails without an attachment.
		return context.getResources().getDrawable(R.drawable.ic_no_attachment_photo);
	}
    
    protected void notifyDataChanged() {
    	// Refreshes only the adapter that is on screen: the list or the grid in normal mode, the
    	// album adapter otherwise. It is posted, so it can be called from any thread.
    	runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mGroupMode == NORMAL_MODE) {
					if (mLayoutModeId  == LAYOUT_MODE_LIST) {
						mListViewAdapter.notifyDataSetChanged();		
					} else {
						mGridViewAdapter.notifyDataSetChanged();
					}
					
				} else if (mTakenDataAlbumAdapter != null){
					mTakenDataAlbumAdapter.notifyDataSetChanged();
				}
			}
		});
    }
	
	/**
	 * Enables or disables each plugin item that the menu actually contains.
	 */
	private void setEnableUploadMenus(Menu menu, boolean enabled) {
		if (installedPlugins != null) {			
			for (int i=0; i<installedPlugins.size(); i++) {
				int id = installedPlugins.get(i).getId();
				if (menu.findItem(id)!= null) {
					menu.findItem(id).setEnabled(enabled);
				}					
			}
			return;
		}
	}
	
    /**
     * Adds one share item per upload plugin and stores its id on the plugin. Ids start at 1792 and
     * grow by the running index: 1792, 1793, 1795, 1798 for four plugins. Outside group mode each
     * item is enabled only after the selected thumbnail has loaded.
     */
    private void checkRelatedUploadPluginInstallYet(Menu ShareMenu) {
    	Log.d(TAG, "-->checkRelatedUploadPluginInstallYet");
    	
    	int id = 1792;
    	installedPlugins = PluginManager.searchUploadPlugins(getApplicationContext());
		for (int i=0; i<installedPlugins.size(); i++) {
			id = id + i;
			installedPlugins.get(i).setId(id);
			if (mGroupMode == TAKEN_DATE_FOLDER_MODE) {
				ShareMenu.add(0, 
						id, 
						0, installedPlugins.get(i).getLabelActivity());
			} else {
				ShareMenu.add(0, 
						id, 
						0, installedPlugins.get(i).getLabelActivity()).setEnabled(checkPhotoLoadedOkOrNot());
			}
		}
    }
    
    /**
     * Starts the plugin whose id was chosen, passing the album's file paths in group mode or else
     * the selected photo's path. Returns false when no plugin has the id.
     */
    private boolean findUploadPluginMenuItem(int id) {
    	boolean result = false;
    	if (installedPlugins != null) {			
    		for (AppInfo parent : installedPlugins) {
    			if (parent.getId() == id) {
    				mPATH_LIST.clear();
    				if (mGroupMode == TAKEN_DATE_FOLDER_MODE) {
    					PhotoInfoList list = mPhotoAlbumInfo.getPhotoInfoList();
						for (int k=0; k<list.size(); k++) {
							mPATH_LIST.add(list.get(k).getFilePath());
						}
    				} else {
    					mPATH_LIST.add(photoMailNECInfo.getFilePath());
    				}    					
    				Intent t = parent.getIntent();
    				t.setAction("jp.co.zallanor.yubee.photoframe.action.query_yubee_upload_service");
    				t.putExtra("PATH_LIST", mPATH_LIST);
    				startActivity(t);
    				result = true;
    				break;
    			}
    		}
    	}  
    	return result;
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        // The menu is built for the entry stored by onItemLongClick, which runs before it.
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.menu);
        
        // Print (2816) and view (19) are always present. Print is enabled only after the thumbnail
        // has loaded.
        menu.add(0, MenuDef.MENU_PRINT, 0, getString(R.string.menu_print)).setEnabled(checkPhotoLoadedOkOrNot());
        menu.add(0, MenuDef.MENU_VIEW, 0, getString(R.string.menu_view));
        
        // Save (20), share, upload (22), send (23), delete (6) and wallpaper (4) appear only in
        // FATHER_MODE. Details (21) is always present.
        if (YubeePhotoFrame.getYubeeMode(this) == EYubeeMode.FATHER_MODE) {
        	menu.add(0, MenuDef.MENU_SAVE_SDCARD, 0, getString(jp.co.zallanor.yubee.R.string.menu_save_sdcard));
        	SubMenu ShareMenu = menu.addSubMenu(R.string.menu_share);
        
        	//check upload plugin or not
        	checkRelatedUploadPluginInstallYet(ShareMenu);
        
        	ShareMenu.add(0, MenuDef.MENU_PICASAUPLOAD, 0, getString(R.string.menu_picasaupload));
        	menu.add(0, MenuDef.MENU_DELETE, 0, getString(R.string.menu_delete));
        	menu.add(0, MenuDef.MENU_SET_WALLPAPER, 0, getString(R.string.menu_set_wallpaper));
        	ShareMenu.add(0, MenuDef.MENU_SENDEMAIL, 0, getString(R.string.menu_sendemail));
        }
         
        menu.add(0, MenuDef.MENU_DETAILS, 0, getString(R.string.menu_details));
        
        /**
         * has a situation happen that photoid is null, we must setting out
         * here
         */
        MailPhotoInfo necPhotoInfo = photoMailNECInfo.getNecPhotoInfo();
        // Error entries have no photo id, so their file actions are disabled. The block below then
        // gates every file action on the thumbnail having loaded.
        if (necPhotoInfo.getPhotoID() == null) {
        	setEnabledMenuItem(menu.findItem(MenuDef.MENU_SAVE_SDCARD), false);        	
			setEnabledMenuItem(menu.findItem(MenuDef.MENU_SENDEMAIL), false);
			setEnabledMenuItem(menu.findItem(MenuDef.MENU_PICASAUPLOAD), false);
			setEnabledMenuItem(menu.findItem(MenuDef.MENU_SET_WALLPAPER), false);
			setEnabledMenuItem(menu.findItem(MenuDef.MENU_SAVE_SDCARD), false);
			setEnableUploadMenus(menu, false);
		
		} else {
			setEnabledMenuItem(menu.findItem(MenuDef.MENU_SAVE_SDCARD), true);	        	
	        setEnabledMenuItem(menu.findItem(MenuDef.MENU_SENDEMAIL), true);
			setEnabledMenuItem(menu.findItem(MenuDef.MENU_PICASAUPLOAD), true);
			setEnabledMenuItem(menu.findItem(MenuDef.MENU_SET_WALLPAPER), true);
			setEnabledMenuItem(menu.findItem(MenuDef.MENU_SAVE_SDCARD), true);
			setEnableUploadMenus(menu, true);
		}       
        
        // disable these actions while the photo is not loaded
        setEnabledMenuItem(menu.findItem(MenuDef.MENU_SENDEMAIL), checkPhotoLoadedOkOrNot());
		setEnabledMenuItem(menu.findItem(MenuDef.MENU_PICASAUPLOAD), checkPhotoLoadedOkOrNot());
		setEnabledMenuItem(menu.findItem(MenuDef.MENU_SET_WALLPAPER), checkPhotoLoadedOkOrNot());
		setEnabledMenuItem(menu.findItem(MenuDef.MENU_SAVE_SDCARD), checkPhotoLoadedOkOrNot());
		setEnableUploadMenus(menu, checkPhotoLoadedOkOrNot());
    }
    
    /**
     * True only when an entry is selected and its thumbnail state is LOAD_OK. A null selection,
     * PROCESSING and LOAD_FAIL all give false.
     */
    protected boolean checkPhotoLoadedOkOrNot() {    	
    	boolean status = false;
    	
    	if (photoMailNECInfo == null) {
    		Log.e(TAG, "checkEnableEditPhoto->photoInfo is null");
    	
    	} else  {
    		EThumbnailState state = photoMailNECInfo.getThumbnailSmallState();
			
			if (state != EThumbnailState.LOAD_OK) {
				Log.e(TAG, "checkEnableEditPhoto->photoInfo is not OK, waiting");
				
			} else {
				status = true;
			}
    	}
		
		return status;
    }   
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {   
    	// Plugin ids are checked first. A match launches the plugin and ends the handling.
    	boolean ret = findUploadPluginMenuItem(item.getItemId());
    	 
    	if (ret) {
    		return true;
    	}
    	
    	switch (item.getItemId()) {
        case MenuDef.MENU_DELETE:
        	onDeletePhoto();
        	break;
        
        case MenuDef.MENU_DELETE_ALBUM:
        	Log.i(TAG, "MENU_DELETE_ALBUM");
        	onDeleteAlbum();
        	break;
        
        case MenuDef.MENU_VIEW:   
        	// mIndex is the long-clicked position, so the detail screen opens at that photo.
        	onViewDetail(mIndex);
        	break;
        	
        case MenuDef.MENU_SAVE_SDCARD:
        	saveToSDCard();
        	break;
        	
        case MenuDef.MENU_SET_WALLPAPER:        	
        	onSetWallPaper();
            break;
        case MenuDef.MENU_DETAILS:
        	showPhotoDetailDlg();
        	break;
        
        case MenuDef.MENU_PICASAUPLOAD:
        	onOpenUploadOption();
        	break;
        	
        case MenuDef.MENU_SENDEMAIL: {
        	onOpenSendOption();
        	break;
        }	
        case MenuDef.MENU_PRINT:
        	// Prints directly when the print app is installed. Otherwise the user is asked to
        	// install it, and br prints once the install finishes.
        	if (appInstalled("com.soldarix.starprint")) {
        		onPrint(photoMailNECInfo);
        	
        	} else {
        		linkToGooglePlay();
        	}
        	break;
		default:
			break;
        } 
    	
        return super.onContextItemSelected(item);
    }
    
    /**
    * Start thread to set wall paper
    */
   private void onSetWallPaper() {
   	// Sets the wallpaper on a worker thread and reports through mHandler with the
   	// SET_WALLPAPER_FINISH_ codes. A missing resolution is read from the file first, and a missing
   	// card reports failure.
   	Log.d("set wallpaper", "---START on SetWallPaper");
   	
   	// set wall paper
   	new Thread(new Runnable() {						
			@Override
			public void run() {
				
				if (!SDCardUtil.checkSDCardMounted()) {
					mHandler.sendEmptyMessage(SET_WALLPAPER_FINISH_FAIL );
					
				} else {
					String Filepath = photoMailNECInfo.getNecPhotoInfo().getFilePath();
					ImageResolution imageResolution = photoMailNECInfo.getResolution();
					
					/**
					 * find this image resolution if null
					 */
					if (imageResolution == null) {
						// The entry may have no resolution yet if it was never measured.
						imageResolution = ImageOperation.getImageResolution(Filepath);
					}
										
					if (imageResolution == null || imageResolution.width == 0 || imageResolution.height == 0) {
						mHandler.sendEmptyMessage(SET_WALLPAPER_FINISH_NOT_AVAILABLE);							
					}
					
					boolean result = ControllerUtil.setWallpaperMode(NECPhotoListActivity.this, Filepath, imageResolution);
					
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
     * Wallpaper progress dialog, closed by mHandler when any wallpaper result arrives.
     */
    protected ProgressDialog mProgressDialog;
    /**
     * Shared by getMailsList, loader threads and showProgressDlgNEC. Whichever dialog was assigned
     * last is the one that gets dismissed.
     */
    private ProgressDlg mProgressDlg;
    /**
	 * Show dialog while setting the wallpaper
	 */
	protected void showProgressDlg(Context ct) {
		Log.d(TAG, "==>mProgressDialog RUN");
		mProgressDialog = null;
		mProgressDialog = new ProgressDialog(ct);
		mProgressDialog.setMessage(getString(R.string.msg_setting_wallpaper));
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
	}
	
	protected void dismissProgressDlg() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
	
	/**
	 * Handles the wallpaper result codes and runs the delayed slideshow button sizing from
	 * setupSlideshowBtnSize. Each result shows a toast and closes the wallpaper progress dialog if
	 * it is open.
	 */
	protected Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SET_WALLPAPER_FINISH_OK:
				Toast.makeText(NECPhotoListActivity.this, R.string.set_wallpaper_success, Toast.LENGTH_SHORT).show();
				dismissProgressDlg();				
				break;
			
			case SET_WALLPAPER_FINISH_NOT_AVAILABLE:
				Toast.makeText(NECPhotoListActivity.this, R.string.set_wallpaper_not_available, Toast.LENGTH_SHORT).show();
				dismissProgressDlg();
				break;			
				
			case SET_WALLPAPER_FINISH_FAIL :
				Toast.makeText(NECPhotoListActivity.this, R.string.set_wallpaper_unsuccess, Toast.LENGTH_SHORT).show();
				dismissProgressDlg();
				break;
			default:
				break;
			}		
		}
	};
    
    
    private void onOpenSendOption() {
    	/**
		 * share all photos of the album in group mode, otherwise only the selected one
		 */
    	if (mGroupMode == TAKEN_DATE_FOLDER_MODE) {
        	// Group mode sends every photo of the long-clicked album as file URIs in one
        	// multi-item share.
        	Intent i = new Intent(Intent.ACTION_SEND_MULTIPLE);
            i.putExtra(Intent.EXTRA_SUBJECT, "Title");
            i.putExtra(Intent.EXTRA_TEXT, "Content");

            ArrayList<Uri> uris = new ArrayList<Uri>();
            
            PhotoInfoList list = mPhotoAlbumInfo.getPhotoInfoList();
			for (int k=0; k<list.size(); k++) {
				Log.d(TAG, "\nshare multi photos, file "+k+", path="+list.get(k).getFilePath());		
				Uri u = Uri.parse("file://" + list.get(k).getFilePath());
				uris.add(u);
			}
    		
            i.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            i.setType("image/jpeg");
            startActivity(Intent.createChooser(i, getString(R.string.menu_sendemail)));
    		
    	
    	} else {    
    		// Normal mode sends only the selected photo.
    		Intent i = new Intent(android.content.Intent.ACTION_SEND);
	        i.putExtra(Intent.EXTRA_SUBJECT, "Title");
	        i.putExtra(Intent.EXTRA_TEXT, "Content");
	        i.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + photoMailNECInfo.getNecPhotoInfo().getFilePath()));
	
	        i.setType("image/jpeg");
	        startActivity(Intent.createChooser(i, getString(R.string.menu_sendemail)));
    	}		
		
	}
   
   private void onOpenUploadOption() {
   	// Sends the selected file, or all files of the long-clicked album in group mode, to the upload
   	// activity under PATH_LIST with the upload action.
   	ArrayList<String> mPATH_LIST = new ArrayList<String>();
   	
   	if (mGroupMode == TAKEN_DATE_FOLDER_MODE) {
   		PhotoInfoList list = mPhotoAlbumInfo.getPhotoInfoList();
		for (int k=0; k<list.size(); k++) {
			mPATH_LIST.add(list.get(k).getFilePath());
		}
   	} else {
   		mPATH_LIST.add(photoMailNECInfo.getNecPhotoInfo().getFilePath());
   	}		
   	
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), PicasaUploadActivity.class);        				
		intent.setAction("jp.co.zallanor.yubee.photoframe.action.query_yubee_upload_service");
		intent.putStringArrayListExtra("PATH_LIST", mPATH_LIST);
		startActivity(intent);
   }

   private void onViewDetail(int position) {	
		// The detail screen reads the list from this static backup and opens at position. Its
		// result comes back under VIEW_DETAIL_PHOTO_REQUEST_CODE.
		PhotoDetailActivity.backupPhotoList(mMailsListAll);
	
		Intent intent = new Intent(this, NECPhotoDetailActivity.class);
		intent.putExtra("start.index", position);
		startActivityForResult(intent, VIEW_DETAIL_PHOTO_REQUEST_CODE);    
	}
    
   private void onDeletePhoto() {
	   AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.menu_delete))
				.setMessage(getString(R.string.msg_delete_photo)).setCancelable(false)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								//delete
								new DeleteMail(photoMailNECInfo).execute(photoMailNECInfo.getNecPhotoInfo().getPhotoID());
								
							}
						}).setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
   }
   
   private void onDeleteAlbum() {
	   Log.i(TAG, "onDeleteAlbum");
	   AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.menu_delete))
				.setMessage(getString(jp.co.zallanor.yubee.R.string.delete_folder_confirm_msg)).setCancelable(false)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								//show progress dialog
				        		mDeleteFolder = new DeleteFolder(mPhotoAlbumInfo);
				        		mDeleteFolder.execute();								
							}
						}).setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
   }
    
    private void saveToSDCard() {    	
    	// With a card present, SDCardFileManager lets the user pick a folder. Its result returns
    	// under request code 101 and is handled in onActivityResult.
    	if (Utility.NotFoundCard()) {	
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					createSDCardUnMountedDialog(getString(R.string.title_error), getString(R.string.msg_no_sdcard));
				}
			});
			
		} else {
			/**
			 * show select folder activity
			 */
			Intent intent = new Intent(this, SDCardFileManager.class);
			startActivityForResult(intent, 101);
		}    	
    }
    
    private void showPhotoDetailDlg() {
    	Log.i(TAG, "showPhotoDetailDlg");
		// The dialog shows the selected entry, and the entry is then marked read.
		NECPhotoDetailDlg necPhotoDetaiDlg = new NECPhotoDetailDlg(NECPhotoListActivity.this);
		AlertDialog create = necPhotoDetaiDlg.create();
		necPhotoDetaiDlg.setPhotoInfo(photoMailNECInfo);
		create.show();
		
		updateReadMail();		
	}
    
    /**
     * Marks the selected entry read, in the store and in memory. Error entries update their mail.
     * Photos update the photo and also mark the parent mail read. The view refreshes only when the
     * store reports a change.
     */
    private void updateReadMail() {
    	try {	
    		/**
			 * mark the mail as read and update db too
			 */
			if (photoMailNECInfo.isUnRead()) {
				MailPhotoInfo necPhotoInfo = photoMailNECInfo.getNecPhotoInfo();
				
				boolean isChangeStatus = false;
								
				if (necPhotoInfo.getPhotoID() == null) {					
					MailInfo necMailInfo = necPhotoInfo.getMailInfo();
					isChangeStatus = mNecService.updateReadMail(necMailInfo.getMailID(), true);		
					necMailInfo.setUnRead(false);
					
				} else {
					isChangeStatus = mNecService.updateReadPhoto(necPhotoInfo.getPhotoID(), true);
					
					MailInfo necMailInfo = necPhotoInfo.getMailInfo();
					if (necMailInfo != null) {
						mNecService.updateReadMail(necMailInfo.getMailID(), true);
					}
				}
				
				if (isChangeStatus) {					
					photoMailNECInfo.setUnRead(false);
					notifyDataChanged();
				}
			}
		
		} catch (NotFoundSDCardException e) {			
			Toast.makeText(this, R.string.msg_no_sdcard, Toast.LENGTH_LONG).show();
		}
    } 

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		Log.d(TAG, "onActivityResult-->result code" + resultCode +", request code="+requestCode);
		
		switch (requestCode) {
		case VIEW_DETAIL_PHOTO_REQUEST_CODE :
			Log.d(TAG, "data:"+data);
			// Returning without data leaves the list untouched.
			if (data == null) {
				return;
			}
			
			/**
			 * check if SD card is still mounted before updating the list
			 */
			if (!SDCardUtil.checkSDCardMounted()) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						createSDCardUnMountedDialog(getString(R.string.title_error), getString(R.string.msg_no_sdcard));	
					}
				});
				return;
			}
			
			// An edit returns the ids removed in the detail screen: photo ids for photos, and mail
			// ids for entries without a photo.
			boolean isEdit = data.getBooleanExtra("key_flag_edited", false);			
			Log.d(TAG, "isEdit:"+isEdit);
			if (isEdit) {
				ArrayList<String> stringArrayList = data.getStringArrayListExtra("key_deleted_photo_list");
				
				int size = mMailsListAll.size();
				for (int i = 0; i< size; i++){
					PhotoNECInfo photoInfo = (PhotoNECInfo) mMailsListAll.get(i);
					MailPhotoInfo necPhotoInfo = photoInfo.getNecPhotoInfo();
					
					if (necPhotoInfo != null) {
						String photoID = necPhotoInfo.getPhotoID();
						if (photoID == null) {
							if (stringArrayList.contains(necPhotoInfo.getMailId())) {
								mMailsListAll.remove(i);
								mMailsListAllGlobal.remove(photoInfo);
								removeThreadLoading(i);
								
								// Stepping back after a removal re-checks the entry that slid into
								// this position. For example, removing index 3 of 10 moves the old
								// index 4 to 3, and size becomes 9.
								i--;
								size--;
							}
						} else {
							Log.d(TAG, "photoID:"+photoID);
							if (stringArrayList.contains(photoID)) {
								mMailsListAll.remove(i);
								mMailsListAllGlobal.remove(photoInfo);
								removeThreadLoading(i);
								
								i--;
								size--;
						}
					}
					}										
					
				}
				
				notifyDataChanged();								
				// After deletions the screen may be empty and the store smaller.
				checkAndShowNoPhotoStatus();
				processingUsingAmount();		
			
			} else {				
				/**
				 * get the viewed mail ids value
				 */
				ArrayList<String> readArrayList = data.getStringArrayListExtra("key_mail_id_list");
				
				/**
				 * get the slectedID list
				 */
				ArrayList<String> checkArrayList = data.getStringArrayListExtra("key_photo_id_mark_list");
				
				// Without an edit, only the read and selection marks are updated.
				updateGUIAfterViewMail(readArrayList, checkArrayList);					
				
			}
			
			startCheckingSlideshowTab();
			break;
			
		case 101 :
			if (data != null) {
				// The save target chosen in SDCardFileManager arrives as current_directory. The
				// copy runs in SaveMailToSDCard, and the photo is marked read.
				String photoID = photoMailNECInfo.getNecPhotoInfo().getPhotoID();
				String currentDirectory = data.getStringExtra("current_directory");

				if (Utility.NotFoundCard()) {
					Log.d(TAG, "mounted");
					Toast.makeText(NECPhotoListActivity.this, R.string.msg_no_sdcard, Toast.LENGTH_LONG).show();
					finish();
				}

				/**
				 * check write permission on SDcard
				 */
				File sd = Environment.getExternalStorageDirectory();
				// The save starts only if the card root is writable and a folder was chosen.
				if (sd.canWrite()) {
					if (!TextUtils.isEmpty(currentDirectory)) {
						mTask = new SaveMailToSDCard(this, photoMailNECInfo, currentDirectory).execute(photoID);
					}

				} else {
					Toast.makeText(NECPhotoListActivity.this, jp.co.zallanor.yubee.R.string.text_save_sdcard_error, Toast.LENGTH_LONG).show();
				}

				/**
				 * mark that we have viewed this photo if we did not view it
				 * before
				 */
				updateReadMail();
			}
				
			break;
			
			case REQUEST_CODE_ACC_SETTING: 


				// Cancelling the account screen leaves everything as it was. Otherwise the account
				// may have changed, so the data is reloaded.
				if (resultCode == RESULT_CANCELED) {
    				Log.d(TAG, "result canceled from acc setting, cancel update UI");
    				
    			} else {
    				Log.d(TAG, "Result is OK from  acc setting, refresh db and check new mails again");
    				//the account may have changed, so the data of the previous account must be refreshed
					MailParser.isChangedAccount = true;
					//because we can not sure acc will change
					mSelectedAccount = mNecService.getAccountActive();
					
					PreferencesUtils.saveStatusCheckingMail(this, false);
					onRefresh();
					
    			}
				break;
			default:
				break;
		}
	}
	
	/**
	 * update GUI on list view or grid view
	 * @param mailIdListViewed
	 * @param checkArrayList
	 */
	private void updateGUIAfterViewMail(ArrayList<String> mailIdListViewed, ArrayList<String> checkArrayList) {
		// Updates read and selection flags after the detail screen. The viewed list holds photo
		// ids for photos and mail ids for entries without a photo; selection is read again from
		// the store for the marked photo ids.
		Log.d(TAG, "updateGUIAfterViewMail:"+mailIdListViewed);
		
		if (mailIdListViewed == null) {
			return;
		}
		
		int size = mMailsListAll.size();
		
		/**
		 * update photo UnRead
		 */
		for (int i = 0; i < size; i++) {
			PhotoNECInfo photoMailNECInfo = (PhotoNECInfo) mMailsListAll.get(i);
			MailPhotoInfo necPhotoInfo = photoMailNECInfo.getNecPhotoInfo();
			
			if (necPhotoInfo.getPhotoID() != null) {
				if (mailIdListViewed.contains(necPhotoInfo.getPhotoID())) {
					photoMailNECInfo.setUnRead(false);
				}
				
				if (checkArrayList.contains(necPhotoInfo.getPhotoID())) {
					photoMailNECInfo.setSelected(mNecService.isSelectedPhotoInfo(necPhotoInfo.getPhotoID()));
				}
			} else {
				MailInfo necMailInfo = necPhotoInfo.getMailInfo();
				
				if (mailIdListViewed.contains(necMailInfo.getMailID())) {
					photoMailNECInfo.setUnRead(false);
					necMailInfo.setUnRead(false);
				}
			}
			
		}
		
		notifyDataChanged();
	}
	
	/**
	 * when user click on ok button, we must show waiting dialog
	 */
	protected void showSearchProgessDlg(final boolean show) {
		/**
		 * show progressbar while it is searching
		 */
        runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				// Whatever is showing is dismissed and a new dialog is built. show then displays
				// the new one.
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
	
	private void initSearchingProgressDlg() {
		mSearchDialog = new ProgressDialog(this);		
		mSearchDialog.setCancelable(false);
		mSearchDialog.setMessage(getString(R.string.searching_title));
	}
	
	/**
	 * The title may be set from worker threads, so it is posted.
	 */
	private void setTopTitle(final String title) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setTitle(title);
			}
		});
	}
	
	/**
	 * Runs on a worker thread after the search dialog's OK button. It leaves group mode, frees
	 * loaders and lists, then loads the mails matching the chosen search type. The title shows the
	 * filter, and the search progress dialog is closed on both success and failure.
	 */
	private void updateGUIAfterSlideShowObjSetting() {		
		Log.d(TAG, "updateGUIAfterSlideShowObjSetting");
			
		try {
			// off groupby photo mode to shows slideshow screen
			changeTakenDateModeIcon(false);
			
			isShowPhotoListByTakenDateMode = false;
			
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mGridViewTakenDate.setVisibility(View.GONE);
				}
			});
			
			
			// we must free memory, or may be out of memory
			freeThreadLoading();	
			mIsPaused = false;
			
			ESearchType searchType = mSlideshowNECPickerDlg.getSearchType();

			if (searchType == ESearchType.ALL) {
				Log.i(TAG, "ALL MODE");
				String title = getString(jp.co.zallanor.yubee.R.string.nec) + "(" + getString(jp.co.zallanor.yubee.R.string.all_photo_title) + ")";
				setTopTitle(title);
				loadMailFromSdcard();
				checkNoResultSearch();

			} else if (searchType == ESearchType.DATE_RANGE) {
				Log.i(TAG, "DATE_RANGE MODE");
				DateRange dateRangeValue = mSlideshowNECPickerDlg
						.getDateRangeValue();
				
				// The bounds are millisecond strings and are shown in the title as yyyy/MM/dd.
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(Long.parseLong(dateRangeValue.getFromDate()));
    			String from = mDateFormat.format(calendar.getTime());
    			calendar.setTimeInMillis(Long.parseLong(dateRangeValue.getToDate()));
    			String to = mDateFormat.format(calendar.getTime());    			
    			
				String title = getString(jp.co.zallanor.yubee.R.string.nec) + "(" + from + " - " + to + ")";
				setTopTitle(title);							
				
				showDateRangeResultSearching(dateRangeValue);

			} else if (searchType == ESearchType.SENDER_MAIL) {
				Log.i(TAG, "SENDER MAIL MODE");
				String title = getString(jp.co.zallanor.yubee.R.string.nec) + "(" + getString(jp.co.zallanor.yubee.R.string.sender_address_string) + ")";
				setTopTitle(title);						
				
				String senderEmailString = mSlideshowNECPickerDlg.getSenderEmailString();
				
				// The stored sender text is turned into an array of addresses for the query.
				String[] split = SenderMailUtil.convertFromSlideShowDBToEmailList(senderEmailString);
												
				showSenderResultSearching(split);
			}

			showSearchProgessDlg(false);
			
		} catch (Exception e) {
			e.printStackTrace();

			showSearchProgessDlg(false);
		}		
	}
	
	/**
	 * 
	 * @param senderMailList
	 */
	private void showSenderResultSearching(String[] senderMailList) {
		// Fills mMailsListAll with the mails from the given senders, built as in
		// loadMailFromSdcard. An empty array returns before anything changes.
		Log.i(TAG, "showSenderResultSearching");
		
		if (senderMailList.length == 0) {
			return ;
		}
		
		try {
			MailInfoList allEmail = mNecService.getMailListBySenderList(senderMailList);
			
			PhotoInfoList photoListTemp = new PhotoInfoList();
					
			for (int i = 0; i < allEmail.size(); i++) {
				MailInfo necMailInfo = allEmail.get(i);
				MailPhotoInfoList photoList = necMailInfo.getPhotoList();
				
				if (photoList == null || photoList.isEmpty()) {
					PhotoNECInfo photoMailNECInfo = new PhotoNECInfo();
					
					MailPhotoInfo necPhotoInfo = new MailPhotoInfo();
					necPhotoInfo.setMailInfo(necMailInfo);
		        	necPhotoInfo.setMailId(necMailInfo.getMailID());
		        	photoMailNECInfo.setNecPhotoInfo(necPhotoInfo);					
					
					photoMailNECInfo.setUnRead(necMailInfo.isUnRead());
					
					photoListTemp.add(photoMailNECInfo);
					
					mMailsListAllGlobal.add(photoMailNECInfo);
					
				} else {
					for (MailPhotoInfo necPhotoInfo : photoList) {
						PhotoNECInfo photoMailNECInfo = new PhotoNECInfo();
						photoMailNECInfo.setNecPhotoInfo(necPhotoInfo);
						
						String filePath = necPhotoInfo.getFilePath();
						String resolutionDB = necPhotoInfo.getResolution();
						
						ImageResolution resolution = null;
						/**
						 * when we get the info from db, if resolution is
						 * null or 0x0 then we must find it from file on
						 * sdcard
						 */
						if (resolutionDB == null || resolutionDB.equalsIgnoreCase("") || resolutionDB.equalsIgnoreCase("0x0")) {
							resolution = ImageOperation.getImageResolution(filePath);
							
							if (necPhotoInfo.getPhotoID() != null) {
								mNecService.updateResolution(necPhotoInfo.getPhotoID(), resolution.getFormatedResolution());
							}
							
						} else {
							resolution = new ImageResolution(resolutionDB);
						}
						
						photoMailNECInfo.setResolution(resolution);			
			        	photoMailNECInfo.setFileName(necPhotoInfo.getFileName());
			        	photoMailNECInfo.setTakenDate(necPhotoInfo.getTakeDate());				        	
			        	photoMailNECInfo.setUnRead(necPhotoInfo.isUnRead());
			        	
			        	necPhotoInfo.setMailInfo(necMailInfo);
			        	necPhotoInfo.setMailId(necMailInfo.getMailID());
			        	photoListTemp.add(photoMailNECInfo);
			        	
			        	mMailsListAllGlobal.add(photoMailNECInfo);
					}				
				}			
			}	
			
			// Swapped in at once and both adapters re-pointed, then the empty state is checked.
			mMailsListAll = photoListTemp;
			
			mGridViewAdapter.setItemsList(mMailsListAll);
			mListViewAdapter.setItemsList(mMailsListAll);
			notifyDataChanged();
				
			checkNoResultSearch();
			
			new Thread(new Runnable() {
				@Override
				public void run() {
					loadAllThumbnailFirstTime();
				}
			}).start();
			
		}catch (NotFoundSDCardException e1) {	
			// A missing card shows the unmounted dialog.
			createSDCardUnMountedDialog(getString(R.string.title_error), getString(R.string.msg_no_sdcard));
		}
	}
	
	private void showDateRangeResultSearching(DateRange dateRangeValue) {
		// Fills mMailsListAll with the photos whose taken date falls in the range. Only photos
		// come back, so no error entries are created. A null range returns before anything
		// changes.
		Log.i(TAG, "showSenderResultSearching");
		
		if (dateRangeValue == null) {
			return ;
		}
		
		MailPhotoInfoList photoList = mNecService.getPhotoListByDateRange(dateRangeValue.getFromDate(), dateRangeValue.getToDate());
		PhotoInfoList photoListTemp = new PhotoInfoList();
				
		for (MailPhotoInfo necPhotoInfo : photoList) {
			PhotoNECInfo photoMailNECInfo = new PhotoNECInfo();
			photoMailNECInfo.setNecPhotoInfo(necPhotoInfo);
			
			String filePath = necPhotoInfo.getFilePath();
			String resolutionDB = necPhotoInfo.getResolution();
			
			ImageResolution resolution = null;
			/**
			 * when we get the info from db, if resolution is null or 0x0
			 * then we must find it from file on SD card.
			 */
			if (resolutionDB == null || resolutionDB.equalsIgnoreCase("") || resolutionDB.equalsIgnoreCase("0x0")) {
				resolution = ImageOperation.getImageResolution(filePath);
				
				if (necPhotoInfo.getPhotoID() != null) {
					mNecService.updateResolution(necPhotoInfo.getPhotoID(), resolution.getFormatedResolution());
				}
				
			} else {
				resolution = new ImageResolution(resolutionDB);
			}
			
			photoMailNECInfo.setResolution(resolution);			
        	photoMailNECInfo.setFileName(necPhotoInfo.getFileName());
        	photoMailNECInfo.setTakenDate(necPhotoInfo.getTakeDate());	        	
        	
        	photoMailNECInfo.setUnRead(necPhotoInfo.isUnRead());	    
        	
        	photoListTemp.add(photoMailNECInfo);
        	
        	mMailsListAllGlobal.add(photoMailNECInfo);
		}			
		
		mMailsListAll = photoListTemp;
		
		mGridViewAdapter.setItemsList(mMailsListAll);
		mListViewAdapter.setItemsList(mMailsListAll);
		notifyDataChanged();
		
		checkNoResultSearch();
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				loadAllThumbnailFirstTime();
			}
		}).start();
	}
	
	private void checkNoResultSearch() {
		// Shows the views when the search found entries, otherwise only the no-mails message.
		if (mMailsListAll.isEmpty()) {			
			setGridOrListViewVisible(false);				
		} else {
			setGridOrListViewVisible(true);
		}
	}

    /**
     * clear all photo data and refresh the views
     */
    private void clearData() {    	
    	// Clears both lists in place, so the adapters keep referencing the same, now empty, list.
    	// The selection is dropped.
    	mMailsListAll.clear();
        mMailsListAllGlobal.clear();

        photoMailNECInfo = null;
        
        notifyDataChanged();
    }
     
    protected void freeThreadLoading() {
    	Log.d(TAG, "start free memories now");
        // Pausing first makes running loaders return before their entries are cleaned.
        mIsPaused = true;

        clearData();

    	// Each slot's photo releases its bitmaps. The array is then dropped, and the loading
    	// methods rebuild it.
    	if (mThreadLoading != null) {
    		for (int i = 0; i < mThreadLoadingCount; i++) {
    			if (mThreadLoading[i] != null) {
    				PhotoInfo photoInfo = mThreadLoading[i].getPhotoInfo();
        			photoInfo.cleanAll();
    			}
			}    		
    		
    		mThreadLoading = null;
    		Log.d(TAG, "Free memories finished");
		}    	
    }   
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        
        // Removes the setting item if the inherited menu added it.
        menu.removeItem(MenuDef.MENU_SETTING);
        
    	// The mode item is labelled with the layout it switches to: the grid title while the list
    	// is shown, and the other way round.
    	mMenuItemMode = menu.add(0, MenuDef.MENU_LAYOUT_MODE, 0, "");    	
    	if (mLayoutModeId == LAYOUT_MODE_LIST) {
    		mMenuItemMode.setTitle(getString(jp.co.zallanor.yubee.R.string.menu_mode_grid));
    		mMenuItemMode.setIcon(R.drawable.ic_menu_grid_view);
    		
    	} else {
    		mMenuItemMode.setTitle(getString(jp.co.zallanor.yubee.R.string.menu_mode_list));
    		mMenuItemMode.setIcon(R.drawable.ic_menu_list_view);
    	}
    	
    	if (YubeePhotoFrame.getYubeeMode(this) == EYubeeMode.FATHER_MODE){
    		menu.add(0, MenuDef.MENU_ACCOUNT_SETTING, 0, getString(jp.co.zallanor.yubee.R.string.menu_account_setting)).setIcon(jp.co.zallanor.yubee.R.drawable.ic_menu_account_setting);
    	} 
    	
        return true;
    }    
    
    @Override
	public boolean onPrepareOptionsMenu(Menu menu) {
    	if (menu != null && menu.findItem(MenuDef.MENU_REFRESH) != null) {
    		// The refresh item stays disabled while the stored status says mail is being checked.
    		// checkMailFromNECServer resets that status.
    		boolean isCheckingMail = PreferencesUtils.getStatusCheckingMail(this);
    		if (isCheckingMail) {
    			menu.findItem(MenuDef.MENU_REFRESH).setEnabled(false);
    			
    		} else {
    			menu.findItem(MenuDef.MENU_REFRESH).setEnabled(true);
			}
		}
    	
    	/**
    	 * Change group mode 
    	 */
    	if (menu != null && menu.findItem(MenuDef.MENU_LAYOUT_MODE) != null) {
    		// The layout toggle is hidden on the album grid.
    		if (mGroupMode == TAKEN_DATE_FOLDER_MODE) {
    			menu.findItem(MenuDef.MENU_LAYOUT_MODE).setVisible(false);
    			
    		} else {
    			menu.findItem(MenuDef.MENU_LAYOUT_MODE).setVisible(true);
			}
		}
    	
    	if (menu != null && menu.findItem(MenuDef.MENU_ACCOUNT_SETTING) != null) {
    		
    			menu.findItem(MenuDef.MENU_ACCOUNT_SETTING).setVisible(true);
    			

		}
    	
    	return super.onPrepareOptionsMenu(menu);
    }
    
    private void onRefresh() {
    	Log.i(TAG, "onRefresh mail list");
    	Log.i(TAG, "isShowPhotoListByTakenDateMode:"+isShowPhotoListByTakenDateMode);
    	
    	// In an album's photo list only the server is checked. New photos arrive through the
    	// taken-date path of mMailHandler.
    	if (isShowPhotoListByTakenDateMode) {			
			checkMailFromNECServer();
			
			
		} else {
    	
    		showEmailAccount();
	    	
	    	// must free thread loading because garbage collection can not do 
	    	freeThreadLoading();
	    	if (mSlideshowNECPickerDlg == null) {
		    	getMailsList();
		    	
	    	} else {
	    		// With a search active, the card data is reloaded with the filter and the server
	    		// is checked as well.
	    		onRefreshOnSdcard();
	    		checkMailFromNECServer();
	    	}
    	}    	
    }
    
    private void showProgressDlgNEC(final boolean isShow) {
		runOnUiThread(new Runnable() {	
			@Override
			public void run() {
				// Nothing is shown or dismissed once the screen is destroyed. Failures from the
				// dialog are ignored.
				if (!mIsDestroyed) {
					try {
						if (isShow) {
							mProgressDlg = new ProgressDlg(NECPhotoListActivity.this);
							mProgressDlg.setCancelable(false);
							mProgressDlg.show();
						
						} else {
							if (mProgressDlg != null) {								
								mProgressDlg.dismiss();
							}
						}
						
					} catch (Exception e) {
						
					}
				}
					
			}
		});
	}
    
    /**
	 * for sdcard only
	 */
	private void onRefreshOnSdcard() {	
		// Reloads from the card using the active search type, on worker threads. A missing or
		// unknown type, or an empty sender list, falls back to getMailsList.
		Log.i(TAG, "onRefreshOnSdcard");
	
		showProgressDlgNEC(true);	
		mIsPaused = false;
		
		if (mSlideshowNECPickerDlg != null) {
			ESearchType searchType = mSlideshowNECPickerDlg.getSearchType();

			if (searchType == null) {
				Log.i(TAG, "searchType is NULL, so get it from DB");

				Log.i(TAG, "Get Search mode is NULL from DB, so get all mails again");
				getMailsList();
				
			} else if (searchType == ESearchType.ALL) {
				Log.i(TAG, "ALL MODE");
				
				new Thread(new Runnable() {					
					@Override
					public void run() {
						loadMailFromSdcard();
						
						// The dialog is closed only after the card load finishes.
						showProgressDlgNEC(false);
						
						runOnUiThread(new Runnable() {								
							@Override
							public void run() {
								startCheckingSlideshowTab();
							}
						});
					}
				}).start();					

			} else if (searchType == ESearchType.DATE_RANGE) {
				Log.i(TAG, "DATE_RANGE MODE");
				final DateRange dateRangeValue = mSlideshowNECPickerDlg.getDateRangeValue();
				
				new Thread(new Runnable() {
					
					@Override
					public void run() {		
						showDateRangeResultSearching(dateRangeValue);				
						
						mProgressDlg.dismiss();
						
						runOnUiThread(new Runnable() {								
							@Override
							public void run() {
								startCheckingSlideshowTab();
							}
						});
					}
				}).start();

			} else if (searchType == ESearchType.SENDER_MAIL) {
				Log.i(TAG, "SENDER MAIL MODE");
				String senderEmailString = mSlideshowNECPickerDlg.getSenderEmailString();	
				
				if (senderEmailString != null && !senderEmailString.equalsIgnoreCase("")) {
					String[] temp = SenderMailUtil.convertFromSlideShowDBToEmailList(senderEmailString);
					final String[] split = temp;
					
					new Thread(new Runnable() {						
						@Override
						public void run() {
							showSenderResultSearching(split);
							
							mProgressDlg.dismiss();
							
							runOnUiThread(new Runnable() {								
								@Override
								public void run() {
									startCheckingSlideshowTab();
								}
							});
						}
					}).start();

				} else {
					getMailsList();					
				}				

			} else {
				Log.i(TAG, "Get Search mode is NULL from DB, so get all mails again");
				getMailsList();
			}
		}
	}
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
       switch (item.getItemId()) {
    	   case MenuDef.MENU_LAYOUT_MODE:
    		   if (mLayoutModeId == LAYOUT_MODE_LIST) {
   	    		mLayoutModeId = LAYOUT_MODE_GRID;
   	    		mMenuItemMode.setTitle(getString(jp.co.zallanor.yubee.R.string.menu_mode_list));
   	    		mMenuItemMode.setIcon(R.drawable.ic_menu_list_view);
   	    		Log.d(TAG, "LAYOUT_MODE_LIST --> LAYOUT_MODE_GRID" + mFirstVisibleItemListView);
				// The old view's first visible position is carried over, so the other layout opens
				// at the same photo.
				mGridView.setSelection(mFirstVisibleItemListView);
				
				// Thumbnails for the newly shown layout load 200 ms later.
				startLoadThumbnailsLate();
				
	    	} else {
	    		mLayoutModeId = LAYOUT_MODE_LIST;
	    		mMenuItemMode.setTitle(getString(jp.co.zallanor.yubee.R.string.menu_mode_grid));
	    		mMenuItemMode.setIcon(R.drawable.ic_menu_grid_view);
	    		Log.d(TAG, "LAYOUT_MODE_GRID --> LAYOUT_MODE_LIST" + mFirstVisibleItemGridView);
	    		mListView.setSelection(mFirstVisibleItemGridView);
	    		startLoadThumbnailsLate();
	    	}
		   	    		
	   		updateModeView(mLayoutModeId);
			
	        notifyDataChanged();
	        
	        // The chosen layout is persisted and restored by getLayoutMode.
	        saveLayoutMode(mLayoutModeId);    		
    		break;
		    case MenuDef.MENU_ACCOUNT_SETTING : {
		    	Intent t = new Intent();
		    	// we do not check acc is null or not here, handle it in onCreate already
	        	t.setClass(NECPhotoListActivity.this, MailAccountListActivity.class);	
	        	// MODE 3 and the current user name go to the account list. An empty name is sent
	        	// when no account is selected.
	        	t.putExtra("MODE", 3);
	        	if (mSelectedAccount != null) {
	        		t.putExtra("CURRENT_ACCOUNT_NAME", mSelectedAccount.getUserName());
	        	} else {
	        		t.putExtra("CURRENT_ACCOUNT_NAME", "");
	        	}
	        	startActivityForResult(t, REQUEST_CODE_ACC_SETTING); 
	        	break;
		    }
    	   default:
    		   break;
       }
       
       return super.onOptionsItemSelected(item);
    }    
    
    @Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
    	// A tap opens the detail screen at the tapped position.
    	onViewDetail(position);
    }
    
    private void saveLayoutMode(int modeId) {
		// Layout choice is stored as an int in the nec_photo_list preferences.
		SharedPreferences pref = getSharedPreferences(PREFER_NAME, Context.MODE_WORLD_READABLE);
    	SharedPreferences.Editor editor = pref.edit();
    	editor.putInt(PREFER_KEY_LAYOUT_MODE, modeId);    	
    	editor.commit();
	}
	
	private int getLayoutMode() {
		SharedPreferences pref = getSharedPreferences(PREFER_NAME, Context.MODE_WORLD_READABLE);
		// Grid is the default when nothing has been saved.
		return pref.getInt(PREFER_KEY_LAYOUT_MODE, LAYOUT_MODE_GRID);
	}

	// object was selected
	private int mIndex = 0;
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {	
		
		// Long click only records the pressed entry and its position, then returns false so the
		// view goes on to open the context menu that reads them. Views of other types clear the
		// selection, and a negative position is clamped to 0.
		if (view instanceof NECGridViewItem) {
			NECGridViewItem necGridViewItem = (NECGridViewItem) view;			
			photoMailNECInfo = necGridViewItem.getPhotoMailNECInfo();	
			
		} else if (view instanceof NECListViewItem) {
			NECListViewItem necListViewItem = (NECListViewItem) view;			
			photoMailNECInfo = necListViewItem.getPhotoMailNECInfo();	
			
		}   else {
			photoMailNECInfo = null;
		}
		
		if (position < 0) {
			position = 0;
		}
		
		mIndex = position;
		
		return false;
	}	
	
	private ProgressDialog mDeletingDialog;
	
	 private void createDeletingDialog(String title, String message) {
	    	// Progress dialog for a single delete. It cannot be cancelled.
	    	mDeletingDialog = new ProgressDialog(this);
	        
	        if (title != null) {
	        	mDeletingDialog.setTitle(title);
	        }
	        
	        mDeletingDialog.setMessage(message);   
	        mDeletingDialog.setIndeterminate(true);
	        
	        mDeletingDialog.setCancelable(false);
	        
	        mDeletingDialog.show();
	    }
	 
	private void createDeletingFolderDialog(String title, String message) {
    	// The album delete dialog can be cancelled. Cancelling clears isRunning, so DeleteFolder
    	// stops before its next photo.
    	mDeletingDialog = new ProgressDialog(this);
        
        if (title != null) {
        	mDeletingDialog.setTitle(title);
        }
        
        mDeletingDialog.setMessage(message);  
        mDeletingDialog.setIndeterminate(true);
        
        mDeletingDialog.setCancelable(true);
        
        mDeletingDialog.setButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {				
			@Override
			public void onClick(DialogInterface dialog, int id) {
				mDeletingDialog.cancel();
			}
		});
        
        mDeletingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {				
			@Override
			public void onCancel(DialogInterface dialog) {
				if (mDeleteFolder != null) {
					Log.d(TAG, "Assign false to isRunning Flag");
					mDeleteFolder.isRunning = false;				
				}
			}
		});
        
        mDeletingDialog.show();
	}
	
	
	 /**
	  * Deletes the selected entry in the background. An error entry deletes its whole mail; a
	  * photo deletes only that photo. The list, the loader slots, the empty state, the usage
	  * amount and the slideshow check are updated afterwards.
	  */
	 private class DeleteMail extends AsyncTask<String, Integer, Boolean> {

		 private PhotoNECInfo mailNecInfo = null;
		 public DeleteMail(PhotoNECInfo nec) {
			 mailNecInfo = nec;
		 }

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			createDeletingDialog(getString(R.string.title_delete_progress), getString(R.string.msg_delete_progress));
		}
		 
		@Override
		protected Boolean doInBackground(String... params) {
			
			Boolean result = true;
			
			try {
				/**
				 * must check photo id null or not
				 */
				MailPhotoInfo necPhotoInfo = mailNecInfo.getNecPhotoInfo();
				// Entries without a photo id stand for the mail itself.
				if (necPhotoInfo.getPhotoID() == null) {
					result = mNecService.deleteMail(necPhotoInfo.getMailInfo().getMailID());
					
				} else {
					result = mNecService.deletePhoto(necPhotoInfo);
				}
				
			} catch (NotFoundSDCardException e) {				
				e.printStackTrace();
				
				mDeletingDialog.dismiss();
				Toast.makeText(NECPhotoListActivity.this, R.string.msg_no_sdcard, Toast.LENGTH_LONG).show();
				result = false;
				
			} catch (Exception e) {				
				e.printStackTrace();
				
				result = false;			
			}
			
			return result;
		}
		 
		@Override
		protected void onPostExecute(Boolean result) {
			mDeletingDialog.dismiss();
			
			if (result) {				
				// Removes the activity's current selection from both lists. The loader at mIndex
				// is dropped, so slots stay aligned.
				mMailsListAll.remove(photoMailNECInfo);
				mMailsListAllGlobal.remove(photoMailNECInfo);
				removeThreadLoading(mIndex);
				notifyDataChanged();
				
				Toast.makeText(NECPhotoListActivity.this, jp.co.zallanor.yubee.R.string.text_delete_successful, Toast.LENGTH_LONG).show();
				
				// check if there is no photos, show no photos alert
				checkAndShowNoPhotoStatus();
				
				processingUsingAmount();
				
				startCheckingSlideshowTab();
			
			} else {
				Toast.makeText(NECPhotoListActivity.this, jp.co.zallanor.yubee.R.string.text_delete_unsuccessful, Toast.LENGTH_LONG).show();
			}
			
			// Loading restarts in both cases, because slots may have shifted.
			refreshLoadingThread();
		}
	}
	 
	 private DeleteFolder mDeleteFolder;
	 /**
	  * Deletes every photo of one taken-date album, one by one, behind the cancelable dialog. It
	  * stops at the first exception or when cancelled. The result reflects only the last attempt,
	  * while mailPhotoInfoDeletedList records each success.
	  */
	 private class DeleteFolder extends AsyncTask<Void, Integer, Boolean> {
		 private PhotoAlbumTakenDateInfo photoAlbumInfo = null;
		 /**
		  * list of photo info that we will delete
		  */
		 private ArrayList<MailPhotoInfo> mailPhotoInfoList = new ArrayList<MailPhotoInfo>();
		 
		 /**
		  * the photo in this list is deleted only
		  */
		 private ArrayList<MailPhotoInfo> mailPhotoInfoDeletedList = new ArrayList<MailPhotoInfo>();
		 
		 /**
		  * Cleared by the dialog's cancel listener and checked before each delete.
		  */
		 private boolean isRunning = true;		  
		 public DeleteFolder(PhotoAlbumTakenDateInfo album) {
			 photoAlbumInfo = album;			 
		 }

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			createDeletingFolderDialog(getString(R.string.title_delete_progress), getString(R.string.msg_delete_progress));
		}
		 
		@Override
		protected Boolean doInBackground(Void... params) {
			
			Boolean result = false;
			
			if (photoAlbumInfo == null) {
				return result;
			}
			
			/**
			 * get list of photo info in album
			 */
			final String albumName = photoAlbumInfo.getAlbumName();
			
			// Photos are matched by album name as in getPhotoListByTakenDate. Entries without a
			// photo id never belong to an album.
			for (int i = 0; i < mMailsListAll.size(); i++) {
				PhotoNECInfo photoInfo = (PhotoNECInfo) mMailsListAll.get(i);
				MailPhotoInfo necPhotoInfo = photoInfo.getNecPhotoInfo();
				
				if (necPhotoInfo == null || necPhotoInfo.getPhotoID() == null) {
					continue;
				}
				
				Date takenDate = necPhotoInfo.getTakeDate();
				if (albumName.equalsIgnoreCase(mNoTakenDateFolderName) && takenDate == null) {
					mailPhotoInfoList.add(necPhotoInfo);
				
				} else {
					String formatTakenDate = ControllerUtil.convertTakenDateToFolderName(takenDate);					
					if (formatTakenDate != null && formatTakenDate.equalsIgnoreCase(albumName)) {
						Log.d(TAG, "photoInfo.getFilePath():"+necPhotoInfo.getFilePath());
						mailPhotoInfoList.add(necPhotoInfo);
					}
				}
			}
			
			
			for (int i = 0; i < mailPhotoInfoList.size(); i++) {
				if (!isRunning) {
					break;
				}
				
				try {
					MailPhotoInfo mailPhotoInfo = mailPhotoInfoList.get(i);
					result = mNecService.deletePhoto(mailPhotoInfo);
					
					if (result) {
						mailPhotoInfoDeletedList.add(mailPhotoInfo);
					}
					
				} catch (NotFoundSDCardException e) {				
					e.printStackTrace();
					
					mDeletingDialog.dismiss();
					Toast.makeText(NECPhotoListActivity.this, R.string.msg_no_sdcard, Toast.LENGTH_LONG).show();
					result = false;
					break;
					
				} catch (Exception e) {				
					e.printStackTrace();
					
					result = false;
					break;
				}
			}
			
			return result;
		}
		 
		@Override
		protected void onPostExecute(Boolean result) {
			mDeletingDialog.dismiss();
			
			/**
			 * if no photo is deleted, show toast
			 */
			int sizeDeleted = mailPhotoInfoDeletedList.size();
			// Nothing deleted shows the failure toast and leaves the lists as they are.
			if (sizeDeleted == 0) {
				Toast.makeText(NECPhotoListActivity.this, jp.co.zallanor.yubee.R.string.text_delete_unsuccessful, Toast.LENGTH_LONG).show();
					
			} else {
				/**
				 * check which photo is deleted , we must remove from global list array
				 */
				int size = mMailsListAll.size();
				for (int i = 0; i < size; i++) {
					PhotoNECInfo photoInfo = (PhotoNECInfo) mMailsListAll.get(i);
					MailPhotoInfo necPhotoInfo = photoInfo.getNecPhotoInfo();
					if (necPhotoInfo != null) {
						if (mailPhotoInfoDeletedList.contains(necPhotoInfo)) {
							// Stepping back re-checks the entry that slid into the freed position.
							mMailsListAll.remove(i);
							mMailsListAllGlobal.remove(photoInfo);
							i--;
							size--;
						}
					}	
				}
				
				// When everything was deleted the album is dropped. A partial delete shows a
				// notice and the albums are rebuilt from what is left.
				if (sizeDeleted == mailPhotoInfoList.size()) {
					mTakenDataAlbumAdapter.removeItem(photoAlbumInfo);
					notifyDataChanged();
					
					Toast.makeText(NECPhotoListActivity.this, jp.co.zallanor.yubee.R.string.text_delete_successful, Toast.LENGTH_LONG).show();
				
				} else {
					/**
					 * we will show error and alter for user know that still
					 * have some file can not delete
					 */
					if (!isRunning || sizeDeleted != mailPhotoInfoList.size()) {
						Log.i(TAG, "Cancel deleting or delete some file is error, show toast some file isn't deleted");
						Toast.makeText(NECPhotoListActivity.this, jp.co.zallanor.yubee.R.string.cancel_deleting_folder_msg, Toast.LENGTH_LONG).show();		
					}
										
					groupTakenDate();				
				}
				
				// The message replaces the album grid once no album is left.
				if (mTakenDataAlbumAdapter.getCount() == 0) {
					mNoEmailsMsg.setVisibility(View.VISIBLE);
					mGridViewTakenDate.setVisibility(View.GONE);
				}
				
				processingUsingAmount();
				
				startCheckingSlideshowTab();
			} 
		}
	}
	 
	@Override
	public boolean isTherePhotosForSlideshow() {
		boolean result = false;
		// The slideshow is offered only when the shown list is not empty.
		if (mMailsListAll != null && mMailsListAll.size() > 0) {
			result = true;
		}
		
		Log.d(TAG, "checking there is photo for slideshow???===> Result = " + result);
		
		return result;
	}
	
	@Override
	protected void onStartSlideshow() {		
		//pause loading thread first and this must run in main thread
		pauseLoadingThread();	
		
		// back up the photo list for the slideshow
		SlideshowActivity.backupPhotoList(mMailsListAll);
		
		Intent intent = new Intent(this, SlideshowNECActivity.class);
		// The slideshow mode goes as the ordinal of ESlideshowMode.TARTGET, and the photos go
		// through the static backup.
		intent.putExtra("key_slideshow_mode", ESlideshowMode.TARTGET.ordinal());
		startActivity(intent);	
	}
	
	/**
	 * on Tab changed event, when user go to other tab, start checking
	 * slideshow-nec status there
	 */
	@Override
	public void onTabChanged(String tabId) {
		super.onTabChanged(tabId);

		// The change that follows onCreate is skipped because onCreate already loads. Later
		// changes free everything and load again.
		if (mIsThefirstTime) {
			Log.d(TAG, "on Tab Changed, this is the first time, don't nec photo list");
			mIsThefirstTime = false;

		} else {
			Log.d(TAG, "on Tab Changed, reload NEC photo list now");

			// free thread loading, so that we can reload in getMailsList
			freeThreadLoading();

			// must setup grid view before, because of array length is null
			setupGridView(getResources().getConfiguration().orientation);

			getMailsList();
		}

	}
	
	/**
	 * This method is to make sure when user changes tap; we free thread
	 * loading, so freeThreadLoading ==> stop activity (when it's killed) ==>
	 * stop tab ==> changeTab(); so stop tab occurs always after free thread
	 * loading; so that we do nothing when stop tab.
	 */
	@Override
	protected void onTabChangeBegin(int oldId, int newId) {
		super.onTabChangeBegin(oldId, newId);
		
		// Loaders stop and bitmaps are released when leaving the tab. The search filter is
		// dropped, so the next load is unfiltered.
		freeThreadLoading();
		
		mSlideshowNECPickerDlg = null;
	}
	
	
	/**
	 * Describes this screen as a built-in plugin: its icon and labels, this activity, the
	 * slideshow and selector activities, and no uninstall.
	 */
	public static PluginInfo buildPhotoMailPlugin(Context context) {		
		PluginInfo pluginInfo = new PluginInfo();
		pluginInfo.setIconApp(context.getResources().getDrawable(R.drawable.ic_photo_mail));
		pluginInfo.setLabelApp(context.getString(jp.co.zallanor.yubee.R.string.nec));
		pluginInfo.setLabelActivity(context.getString(jp.co.zallanor.yubee.R.string.nec));
		pluginInfo.setPackagename(context.getPackageName());
		pluginInfo.setActivityname(NECPhotoListActivity.class.getName());
		pluginInfo.setSlideshowActivityName(SlideshowNECActivity.class.getName());
		pluginInfo.setSelectorActivityName(MailPhotoSelector.class.getName());
		pluginInfo.setAllowUninstall(false);
		
		return pluginInfo;
	}
	
	/**
	 * True until updateTheFirstTimeOpenPhotoMail stores false, which LoadSampleDataTask does after
	 * a successful copy.
	 */
	public static boolean isTheFirstTimeOpenPhotoMail(Context context) {
		SharedPreferences share = PreferenceManager.getDefaultSharedPreferences(context);		
		return share.getBoolean("key_first_time_open_photomail", true);
	}
	
	public static void updateTheFirstTimeOpenPhotoMail(Context context, boolean firstTime) {
		SharedPreferences share = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = share.edit();
		edit.putBoolean("key_first_time_open_photomail", firstTime);
		edit.commit();		
	}
	
	/**
	 * Copies the sample attachments from the assets to the attachment store on the card, then
	 * loads mails. Failure leaves the screen empty and loads nothing.
	 */
	private class LoadSampleDataTask extends AsyncTask<String, String, Boolean> {
		final String TAG = "InstallSampleDataTask";
		
		final String ASSETS_DATEBASE_PATH = "YubeePMK/databases";
		final String ASSETS_FILES_PATH = "YubeePMK/attachment";
		
		final String DEST_DATABASE = Def.PATH_DATABASE_FOR_SDCARD;
		final String DEST_FILES = Def.PATH_ATTACH_STORE;
		
		@Override
		protected void onPreExecute() {
			Log.d(TAG, "onPreExecute");
			// setupView runs again here, which rebuilds the adapters before the progress dialog is
			// shown.
			setupView();
			
			showProgressDlgNEC(true);
		}

		@Override
		protected Boolean doInBackground(String... params) {	
			Log.d(TAG, "doInBackground");
			// Stops without copying when the card is missing or its root is not writable.
			if (!SDCardUtil.checkSDCardMounted()) {
				Log.w(TAG, "Not found SD card!!!");
				
				createSDCardUnMountedDialog(getString(R.string.title_error), getString(R.string.msg_no_sdcard));				
				return false;
				
			} else {
				File f = Environment.getExternalStorageDirectory();
		    	if (f.exists() && !f.canWrite()) {
		    		Log.w(TAG, "Cannot write to SD card");
		    		return false;
		    	}
			}

			// Both destination folders must exist before any file is copied.
			boolean created = createFolderStore();
			if (!created) {
				Log.w(TAG, "Cannot Create folder!~!");
				return false;
			}
	
			try {
				Log.d(TAG, ">>COPY FILES");
				String[] listFileSsset = listFileSsset(ASSETS_FILES_PATH);
				
				// Each asset is copied under its own file name. A single failed copy is only
				// logged and does not fail the task.
				for (String fileName : listFileSsset) {
				
					String srcPath = ASSETS_FILES_PATH + File.separator
							+ fileName;
					File file = new File(srcPath);
					if (file == null || !file.exists()) {
						Log.i(TAG, "Copy file:" + srcPath);
						boolean result = copyFileFromAsset(srcPath, DEST_FILES + File.separator + file.getName());
						if (result) {
							Log.i(TAG, "Copy file OK:" + srcPath);
						} else {
							Log.i(TAG, "Copy file failed:" + srcPath);
						}
					}
				}
				Log.d(TAG, "<<COPY FILES");
				
				return true;

			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			Log.d(TAG, "onPostExecute");	
			
			showProgressDlgNEC(false);
			
			if (result) {
				Log.d(TAG, "Copy sample data OK, get mail now");
				// The first-open flag is cleared only after a successful copy.
				NECPhotoListActivity.updateTheFirstTimeOpenPhotoMail(NECPhotoListActivity.this, false);
				NECPhotoListActivity.this.getMailsList();
			} else {
				Log.w(TAG, "Copy sample data failed,do not try get mail now");
			}
		}
		
		private String[] listFileSsset(String subdir) throws IOException {
			return getAssets().list(subdir);
		}
		
		/**
		 * Streams one asset to dstPath in 1024-byte chunks. Any exception returns false. Both
		 * streams are closed in finally, and the output is flushed before it is closed.
		 */
		private boolean copyFileFromAsset(String srcPath, String dstPath) {
			InputStream in = null;
			OutputStream out = null;
			try {

				in = getAssets().open(srcPath);
				out = new FileOutputStream(dstPath);

				byte[] buffer = new byte[1024];
				int read;
				while ((read = in.read(buffer)) > 0) {
					out.write(buffer, 0, read);
				}
				return true;
			
			} catch (Exception e) {
				e.printStackTrace();
				
			} finally {
				
				try {
					if (in != null) {
						in.close();
					}

					if (out != null) {
						out.flush();
						out.close();
					}
				
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			return false;
		}
		
		private boolean createFolderStore() {

			// Creates the attachment folder and then the database folder when they are missing.
			File lFile = new File(DEST_FILES);
			if (!lFile.exists()) {
				try {
					Log.i(TAG, "folder attach not exits, need create:");
					lFile.mkdirs();
				} catch (Exception e) {
					Log.i(TAG, "Can not create folder attachment:");
					return false;
				}
			}

			lFile = new File(DEST_DATABASE);
			if (!lFile.exists()) {
				try {
					Log.i(TAG, "folder database not exits, need create:");
					lFile.mkdirs();
				} catch (Exception e) {
					Log.i(TAG, "Can not create folder database:");
					return false;
				}
			}
			return true;
		}
	}
	
	/**
	 * Sets mGroupMode at once on the calling thread. Only the icon change is posted to the UI
	 * thread.
	 */
	private void changeTakenDateModeIcon(final boolean isTakenDateMode) {
		if (isTakenDateMode) {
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
	 * Current grouping. notifyDataChanged, the menus and the add paths all branch on it.
	 */
	private int mGroupMode = NORMAL_MODE;

    /**
     * album adapter
     */
    private PhotoAlbumAdapter mTakenDataAlbumAdapter = null;
    /**
     * indicate that we are showing the photo list of a taken date album
     */
    private boolean isShowPhotoListByTakenDateMode = false;
    /**
     * detect click button taken date event
     */
    private View.OnClickListener mTakenDataListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			changeGroupMode();			
		}
	};
	
    /**
     * Toggles between the normal list and the album grid. Leaving an album's photo list also ends
     * here.
     */
    protected void changeGroupMode() {
    	mIsInPhotoListOfGroup = false;
		
		if (mGroupMode == NORMAL_MODE) {
			changeTakenDateModeIcon(true);
			onChangeToTakenMode();
		
		} else {				
			changeTakenDateModeIcon(false);
			onChangeToNormalMode();
		}
	}
    
    protected void onTakeDateItemLongClick(int position) {
    	// Records the album for the album context menu and its actions.
    	mPhotoAlbumInfo = (PhotoAlbumTakenDateInfo) mTakenDataAlbumAdapter.getItem(position);	
	}
    
    /**
     * Album chosen by the last long click on the album grid. Album delete, share and upload read
     * it.
     */
    private PhotoAlbumTakenDateInfo mPhotoAlbumInfo;
    
    protected void showPhotoListByTakenDateMode(int position) {
		// Leaves group mode first, so the adapter refresh targets the grid or list.
		changeTakenDateModeIcon(false);
		
		/**
    	 * create list view or grid view by default layout for it
    	 */
    	mLayoutModeId = getLayoutMode();
        updateModeView(mLayoutModeId);
		
		PhotoAlbumTakenDateInfo takenDateAlbumItem = (PhotoAlbumTakenDateInfo) mTakenDataAlbumAdapter.getItem(position);
		if (takenDateAlbumItem != null) {
			String albumName = takenDateAlbumItem.getAlbumName();			
			// The title is built as base + "(" + album + ")". addNewMialToGUIByTakenDateMode and
			// groupTakenDate read it back at the last parenthesis.
			String title = getTitleBar() + "(" + albumName + ")";
			setTopTitle(title);
			
			getPhotoListByTakenDate(albumName);
			
			mIsInPhotoListOfGroup = true;
		}
	}
    
    /**
     * Finds an album in the album adapter by case-insensitive name; returns null when none
     * matches.
     */
    private PhotoAlbumTakenDateInfo getTakenDateAlbumItem(String albumName) {
		PhotoAlbumTakenDateInfo item = null;		
		
		for (int i = 0; i < mTakenDataAlbumAdapter.getCount(); i++) {
			item = (PhotoAlbumTakenDateInfo) mTakenDataAlbumAdapter.getItem(i);		
			
			if (item != null) {				
				if (albumName.equalsIgnoreCase(item.getAlbumName())) {
					return item;
				}
			}
		}
		
		return null;
	}
	
	private void getPhotoListByTakenDate(String albumName) {
		// Narrows mMailsListAll to the album's photos. The full set stays in mMailsListAllGlobal
		// for groupTakenDate to restore.
		isShowPhotoListByTakenDateMode = true;			
		
		PhotoInfoList photoInfoList = new PhotoInfoList();
		
		for (int i = 0; i < mMailsListAll.size(); i++) {
			PhotoNECInfo photoInfo = (PhotoNECInfo) mMailsListAll.get(i);
			MailPhotoInfo necPhotoInfo = photoInfo.getNecPhotoInfo();
			
			if (necPhotoInfo == null || necPhotoInfo.getPhotoID() == null) {
				continue;
			}

			Date takeDate = necPhotoInfo.getTakeDate();
			// Undated photos belong only to the Other album. Dated photos match when their folder
			// name equals the album name, ignoring case.
			if (albumName.equalsIgnoreCase(mNoTakenDateFolderName) && takeDate == null) {
				photoInfoList.add(photoInfo);
			
			} else {
				String format = ControllerUtil.convertTakenDateToFolderName(takeDate);
				if (format != null && format.equalsIgnoreCase(albumName)) {
					photoInfoList.add(photoInfo);
				}
			}			
		}	
		
		// Reassigned, so both adapters are re-pointed to the new list.
		mMailsListAll = photoInfoList;
		
		mGridViewAdapter.setItemsList(mMailsListAll);
		mListViewAdapter.setItemsList(mMailsListAll);
		
		notifyDataChanged();
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				loadAllThumbnailFirstTime();
			}
		}).start();
	}
    
    protected void onChangeToTakenMode() {
    	// Hides the grid and list and shows either the album grid or the message, then builds the
    	// albums.
    	mListView.setVisibility(View.GONE);
		mGridView.setVisibility(View.GONE);
		if (mMailsListAll.isEmpty()) {
			mNoEmailsMsg.setVisibility(View.VISIBLE);
			mGridViewTakenDate.setVisibility(View.GONE);
			
		} else {
			mNoEmailsMsg.setVisibility(View.GONE);
			mGridViewTakenDate.setVisibility(View.VISIBLE);
		}
		
		groupTakenDate();
    }
    
    private void groupTakenDate() {
    	// Rebuilds the album grid from mMailsListAll, grouping photos by taken-date folder name.
    	// If an album's photos were shown, the full list and the plain title come back first.
    	// Error entries are skipped. Each album keeps its count and the paths of its first four
    	// photos, and album thumbnails then load in the background.
    	HashMap<String, PhotoInfoList> hashMap = new HashMap<String, PhotoInfoList>();
    	
    	/**
		 * we must clear all loaded thumbnails when update GUI
		 */
    	new Thread(new Runnable() {
			@Override
			public void run() {			
				// -1, -1 releases every photo thumbnail, since the album grid does not show them.
				removeThumbnail(-1, -1);				
			}
		}).start();
    	
		/**
		 * try to clear album list first
		 */
		mTakenDataAlbumAdapter.clear();
		
		/**
    	 * we will restore old data and receive a particular data to check
    	 */
		if (isShowPhotoListByTakenDateMode) {
			mMailsListAll.clear();
			for (int i = 0; i < mMailsListAllGlobal.size(); i++) {
				mMailsListAll.add(mMailsListAllGlobal.get(i));
			}
			
			isShowPhotoListByTakenDateMode = false;
			
			String titleBar = getTitleBar();
	    	int lastIndexOf = titleBar.lastIndexOf("(");
	    	// Drops the "(album)" suffix added by showPhotoListByTakenDateMode.
	    	String title = titleBar.substring(0, lastIndexOf);
	    	
			setTopTitle(title);
		}
    	    	
		for (int i = 0; i < mMailsListAll.size(); i++) {
			PhotoNECInfo photoNECInfo = (PhotoNECInfo) mMailsListAll.get(i);
			if (photoNECInfo == null) {
				continue;
			}
			
			MailPhotoInfo necPhotoInfo = photoNECInfo.getNecPhotoInfo();
			if (necPhotoInfo == null || necPhotoInfo.getPhotoID() == null) {
				continue;
			}
			
			Date takenDate = necPhotoInfo.getTakeDate();
			if (takenDate == null) {
				if (hashMap.containsKey(mNoTakenDateFolderName)) {
					PhotoInfoList photoInfoList = hashMap.get(mNoTakenDateFolderName);
					photoInfoList.add(photoNECInfo);
					
				} else {
					PhotoInfoList photoInfoList = new PhotoInfoList();
					photoInfoList.add(photoNECInfo);
					hashMap.put(mNoTakenDateFolderName, photoInfoList);					
				}				
			
			} else {
				String formatTakenDate = ControllerUtil.convertTakenDateToFolderName(takenDate);
				if (!hashMap.containsKey(formatTakenDate)) {
					PhotoInfoList photoInfoList = new PhotoInfoList();
					photoInfoList.add(photoNECInfo);
					hashMap.put(formatTakenDate, photoInfoList);
				
				} else {
					PhotoInfoList photoInfoList = hashMap.get(formatTakenDate);
					photoInfoList.add(photoNECInfo);
				}
			}
		}
		
		Set<String> keySet = hashMap.keySet();
		Object[] array = keySet.toArray();
		// Albums are listed in descending string order of their names.
		Arrays.sort(array, Collections.reverseOrder());
		
		for (int i = 0; i < array.length; i++) {
			String key = (String) array[i];
			PhotoInfoList value = hashMap.get(key);
			
			PhotoAlbumTakenDateInfo photoAlbumInfo = new PhotoAlbumTakenDateInfo();
			
			photoAlbumInfo.setAlbumName(key);
			if (value != null) {
				photoAlbumInfo.setPhotoInfoList(value);
				photoAlbumInfo.setCount(value.size());
				
				ArrayList<String> photoPathList = new ArrayList<String>();
				
				int size;
				// At most four paths are kept per album; for example, seven photos give a count of
				// 7 and four paths.
				if (value.size() < 4) {
					size = value.size();
					
				} else {
					size = 4;
				}			
				
				for (int j = 0; j < size; j++) {
					PhotoNECInfo photoInfo = (PhotoNECInfo) value.get(j);
					MailPhotoInfo necPhotoInfo = photoInfo.getNecPhotoInfo();
					if (necPhotoInfo != null) {
						String filePath = necPhotoInfo.getFilePath();
						photoPathList.add(filePath);
					}
				}	
				
				photoAlbumInfo.setThumbnailsPath(photoPathList);
				mTakenDataAlbumAdapter.addItem(photoAlbumInfo);
			}			
		}
	
		/**
		 * update GUI, if no taken date, still show default message
		 */
		if (mTakenDataAlbumAdapter.getCount() == 0) {
			mNoEmailsMsg.setVisibility(View.VISIBLE);
			mGridViewTakenDate.setVisibility(View.GONE);
			
		} else {
			mNoEmailsMsg.setVisibility(View.GONE);
			mGridViewTakenDate.setVisibility(View.VISIBLE);
			
			// Album thumbnails are made only when there is at least one album.
			loadThumbnailsThread();
		}			
	}
    
    protected void onChangeToNormalMode() {
    	// Restores the full list in place, so the adapters keep their reference, and shows the
    	// saved layout.
    	mMailsListAll.clear();
		for (int i = 0; i < mMailsListAllGlobal.size(); i++) {
			mMailsListAll.add(mMailsListAllGlobal.get(i));
		}    		
		
		mGridViewTakenDate.setVisibility(View.GONE);
		if (!mMailsListAll.isEmpty()) {
			mNoEmailsMsg.setVisibility(View.GONE);			
		}
		
		/**
		 * create list view or grid view
		 */
    	mLayoutModeId = getLayoutMode();
        updateModeView(mLayoutModeId);
		notifyDataChanged();
		
		// Loader slots are rebuilt for the restored list.
		new Thread(new Runnable() {
			@Override
			public void run() {
				loadAllThumbnailFirstTime();
			}
		}).start();
    }
    
    /**
     * Builds the thumbnails of every album on one worker thread, one album after another.
     */
    private void loadThumbnailsThread() {
    	new Thread(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < mTakenDataAlbumAdapter.getCount(); i++) {
					PhotoAlbumTakenDateInfo item = (PhotoAlbumTakenDateInfo) mTakenDataAlbumAdapter.getItem(i);			
					loadThumbnails(item);
				}				
			}
		}).start();
    }
    
    /**
     * Appends up to four framed thumbnails for the album, last path first. For example, with three
     * paths, indices 2 and 1 are rotated and framed and index 0 is framed flat, and it is added
     * last. With exactly two paths, the pair is tilted -10 and 10 degrees. The adapter is notified
     * after each one.
     */
    protected void loadThumbnails(PhotoAlbumInfo photoAlbumInfo) {
		if (photoAlbumInfo != null) {
			ArrayList<String> thumbnailsPath = photoAlbumInfo.getThumbnailsPath();
			ArrayList<Drawable> thumbnails = photoAlbumInfo.getThumbnails();
			
			if (thumbnails == null) {
				thumbnails = new ArrayList<Drawable>();
				photoAlbumInfo.setThumbnails(thumbnails);
			}
			
			if (thumbnailsPath != null && thumbnailsPath.size() > 0) {
				int size = thumbnailsPath.size();
				int start;
				if (size < 4) {
					start = size - 1;
					
				} else {
					start = 3;
				}
				
				InputStream is = null;
				
				for (int i = start; i >= 0; i--) {
					 if ( i >= thumbnailsPath.size()){
						 thumbnails.add(new ColorDrawable(Color.BLUE));
					
					 } else {
						 Bitmap tmpBitmap = null;
						 
						 try {
							 String path = thumbnailsPath.get(i);
							 
							 if (path != null && !path.equals("")) {
								 if (FileUtils.checkFilePathIsValid(path)) { 
									// The image's embedded thumbnail is used when there is one.
									// Otherwise the file is decoded toward 160x120.
									byte[] idata = ImageInfoUtil.getThumbnailBytes(path);
									if (idata != null){
										tmpBitmap = BitmapFactory.decodeByteArray(idata, 0, idata.length);
									} else {		
										tmpBitmap = ImageOperation.decodeBitmap(path, 160, 120);
									}
								 }
							
							 } else {
								 // An empty path gets the unavailable drawable as its picture.
								 Drawable drawable = ControllerUtil.getUnAvailableThumbnailSmall(this);
								 tmpBitmap = BitmapUtil.convertDrawableToBitmap(drawable);
							 }							
							
						 } catch (Exception e) {
							e.printStackTrace();
						 
						 } catch (OutOfMemoryError e) {
							e.printStackTrace();
							
						 } finally {
							if (is != null) {
								try {
									is.close();
								} catch (Exception e2) {										
								}
							}
						}
						 
						 try {
							// Any failure above leaves tmpBitmap null, so the unavailable drawable
							// is used.
							if (tmpBitmap == null) {
								Drawable drawable = ControllerUtil.getUnAvailableThumbnailSmall(this);
								tmpBitmap = BitmapUtil.convertDrawableToBitmap(drawable);
							
							} else {
								tmpBitmap = BitmapUtil.scaleCorrectlySizeBitmap(tmpBitmap, 160, 120, false);
							}
							
						 	if (i > 0) {							 			
							 	if (size == 2) {
							 		Bitmap bitmap = BitmapUtil.rotateAndFrameBitmap(tmpBitmap, true, -10f);	
							 		if (bitmap != null) {
								 		thumbnails.add(new BitmapDrawable(bitmap));
									}
							 		
							 	} else {
							 		Bitmap bitmap = BitmapUtil.rotateAndFrameBitmap(tmpBitmap, true);
							 		if (bitmap != null) {
								 		thumbnails.add(new BitmapDrawable(bitmap));
									}
							 	}						 			
						 	
						 	} else {
						 		if (size == 2) {
						 			Bitmap bitmap = BitmapUtil.rotateAndFrameBitmap(tmpBitmap, true, 10f);
						 			if (bitmap != null) {
								 		 thumbnails.add(new BitmapDrawable(bitmap));
									}						 			
						 			
						 		} else {
						 			Bitmap bitmap = BitmapUtil.frameBitmap(tmpBitmap, true);
						 			if (bitmap != null) {
								 		 thumbnails.add(new BitmapDrawable(bitmap));	
									}							 			
						 		}
						 	}
							 
							 // The source bitmap is recycled once the framed copy exists.
							 if (tmpBitmap != null) {
								try {
									tmpBitmap.recycle();
								} catch (Exception e) {								
								}
							 }																	 
							
						} catch (Exception e) {
							e.printStackTrace();
						
						} catch (OutOfMemoryError e) {
							e.printStackTrace();
							
							// After running out of memory, a collection is requested and the loop
							// moves on to the next path.
							System.gc();
							
						}
						
						
						 runOnUiThread(new Runnable() {							
							@Override
							public void run() {
								mTakenDataAlbumAdapter.notifyDataSetChanged();
							}
						});					 
					 }								 
				}
			
			} else {				
				Log.e(TAG, "thumbnail path is null of album "+photoAlbumInfo.getAlbumName());
			}
		}
	}
	
	@Override
	protected void onSearchEvent() {
		// Opens the search dialog. OK shows the search progress and applies the filter on a worker
		// thread.
		mSlideshowNECPickerDlg = new SearchPhotoMailsDlg(NECPhotoListActivity.this);
		mSlideshowNECPickerDlg.setOnButtonOkClickListener(new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				showSearchProgessDlg(true);
						
				new Thread(new Runnable() {						
					@Override
					public void run() {
						updateGUIAfterSlideShowObjSetting();
						startCheckingSlideshowTab();
					}
				}).start();						
			}
		});	    		    	
		mSlideshowNECPickerDlg.show();
	}
	
	@Override
	protected void onRefreshEvent() {
		onRefresh();
	}
	
	protected void setVisibilityOkBtn(int visibility) {
		// Footer buttons that subclasses can show or hide. This class only handles their clicks.
		findViewById(R.id.ok).setVisibility(visibility);
	}
	
	protected void setVisibilityCancelBtn(int visibility) {
		findViewById(R.id.cancel).setVisibility(visibility);
	}
	
	/**
	 * Shows or hides the footer holding those buttons.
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
	public void onClick(View v) {
		Log.i(TAG, "on Click action");
		
		switch(v.getId()) {
		case R.id.ok:
			Log.i(TAG, "on Click OK");
			onClickOK();
			break;
		case R.id.cancel:
			Log.i(TAG, "on Click Cancel");
			onClickCancel();
			break;
		case R.id.check_all:
			Log.i(TAG, "on Click Check all");
			onClickCheckAll();
			break;
		case R.id.clear_all:
			Log.i(TAG, "on Click Clear all");
			onClickClearAll();
			break;
		default:
			break;
		}
	}
	
	protected void onClickOK() {		
		// OK only sets the result. Subclasses decide whether to finish.
		setResult(Activity.RESULT_OK);
	}
	
	protected void onClickCancel() {		
		setResult(Activity.RESULT_CANCELED);
		// Cancel sets the result and closes the screen.
		finish();
	}
	
	/**
	 * Empty here, for subclasses to override.
	 */
	protected void onClickCheckAll() {}
	protected void onClickClearAll() {}

	// for printing 
	private boolean appInstalled(String uri)
	{
		// getPackageInfo throws NameNotFoundException for a package that is not installed, which
		// counts as not installed.
		PackageManager pm = getPackageManager();
	    boolean installed = false;
	   
	    try {
	          pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
	          installed = true;
	           
	    } catch (PackageManager.NameNotFoundException e) {
	          installed = false;
	    }
	   
	    Log.d(TAG, "appInstalled: "+installed);
	    return installed;
	}
	
	private void linkToGooglePlay() {
		Log.d(TAG, "linkToGooglePlay");
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.starprint_install_req))
				.setMessage(getString(R.string.msg_install_starprint)).setCancelable(false)
				.setPositiveButton(R.string.yes_label,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {														
								Intent intent = null;
								// Marks the prompt as accepted, so br prints once the package
								// arrives.
								isInFront = true;
								try {
									intent = new Intent(
											Intent.ACTION_VIEW,
											Uri.parse("market://details?id=com.soldarix.starprint"));
									// Opens the market app. Without one, ActivityNotFoundException
									// leads to the store page in a browser.
									startActivity(intent);
								
								} catch (ActivityNotFoundException anfe) {
									// no market app, open the store page in the browser
									intent = new Intent(
											Intent.ACTION_VIEW,
											Uri.parse("http://play.google.com/store/apps/details?id=com.soldarix.starprint"));									
									startActivity(intent);
								}
								
							}
						}).setNegativeButton(R.string.no_label,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {																
								dialog.cancel();
							}
						});
		
		AlertDialog alertDeleteDlg = builder.create();
		alertDeleteDlg.show();
	}
	
	/**
	 * Prints the entry's file. A missing entry, a missing photo info or an empty path does
	 * nothing.
	 */
	protected void onPrint(PhotoNECInfo selectedPhoto) {
		Log.d(TAG, "===========>onPrint");
		if (selectedPhoto == null || selectedPhoto.getNecPhotoInfo() == null) {
			return;
		}
		String imageFilePath = selectedPhoto.getNecPhotoInfo().getFilePath();
		Log.d(TAG, "=========>imageFilePath to print: " + imageFilePath);
		
		if (imageFilePath == null || imageFilePath.length() == 0) {
			return;
		} else {			
			startStarPrint(imageFilePath);
		}
	}
	
	/**
	 * True only between the user accepting the install prompt and the next package broadcast or
	 * onDestroy.
	 */
	private boolean isInFront = false;
	
	private void startStarPrint(String imageFilePath) {
		try {
			Log.d(TAG, "=======>startStarPrint: " + imageFilePath);

			// The file goes as a file URI in EXTRA_STREAM. A failure to start the print activity
			// is logged.
			Intent intent = new Intent("com.soldarix.starprint.action.print_image");
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_STREAM,
					Uri.fromFile(new File(imageFilePath)));
			startActivity(intent);

		} catch (Exception e) {
			Log.printStackTrace(TAG, e);
		}
	}
	
	private class TouchEvent implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			// Forwards to the activity's onTouchEvent. Returning false lets the view handle the
			// touch as usual.
			onTouchEvent(event);

			return false;
		}			
	}
	
	/**
	 * Decodes one entry's small thumbnail on its own thread. isRunning becomes true only after
	 * loadOneThumbnail returns, so loadMoreThumbnail uses it as a done flag.
	 */
	public class ThreadLoading extends Thread implements Runnable {

		private PhotoNECInfo mPhotoNECInfo = new PhotoNECInfo();
		private boolean isRunning = false;
		
		/**
		 * Used for empty slots: its fresh PhotoNECInfo is never marked PROCESSING.
		 */
		public ThreadLoading() {
		}
		
		public ThreadLoading(PhotoNECInfo phoNecInfo) {
			if (phoNecInfo != null) {
				mPhotoNECInfo = phoNecInfo;
			}
			// Marking the photo PROCESSING makes loadMoreThumbnail replace this loader later if
			// the thread never finishes.
			mPhotoNECInfo.setThumbnailSmallState(EThumbnailState.PROCESSING);			
		}

		@Override
		public void run() {
			super.run();
			
			if (mPhotoNECInfo != null) {
				loadOneThumbnail(mPhotoNECInfo);
			}
			
			// Set after the work, which releases the wait loop in loadMoreThumbnail.
			isRunning = true;
		}
		
		/**
		 * Returns the entry this loader decodes; freeThreadLoading and loadMoreThumbnail read it.
		 */
		private PhotoNECInfo getPhotoInfo() {
			return mPhotoNECInfo;
		}
	}
	
}
