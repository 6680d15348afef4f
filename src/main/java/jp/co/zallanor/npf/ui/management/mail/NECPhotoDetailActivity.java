/*
 * Shows the photos attached to received mail in a full-screen detail viewer, one entry per
 * MailPhotoInfo, including mails without an attachment, which get a placeholder image.
 * onLoadPhotoInfoList reads the list from a MailController, wraps each item in a PhotoNECInfo and
 * hands it to the base viewer. onUpdatePhotoInfo then fills matching landscape and portrait info
 * panels for the current entry and marks its photo or mail as read. Menu and panel actions save
 * the file to the SD card through a directory picker and a background task, upload it, or share it
 * by mail; they are enabled only for entries that have a photo ID. Deletions, selection changes
 * and read marks are collected in maps and lists while the screen is open, and they are returned
 * to the caller as result extras when the user goes back.
 */
package jp.co.zallanor.npf.ui.management.mail;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldarix.lib.data.EThumbnailState;
import com.soldarix.lib.data.FileInfo;
import com.soldarix.lib.util.ImageOperation;
import com.soldarix.lib.util.Log;
import com.soldarix.mail.controller.MailController;
import com.soldarix.mail.data.MailInfo;
import com.soldarix.mail.data.MailPhotoInfo;
import com.soldarix.mail.data.MailPhotoInfoList;
import com.soldarix.mail.exception.NotFoundSDCardException;
import com.soldarix.mail.service.MailInterface;
import com.soldarix.mail.utils.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import jp.co.zallanor.npf.data.photo.PhotoNECInfo;
import jp.co.zallanor.npf.ui.management.picasa.upload.PicasaUploadActivity;
import jp.co.zallanor.yubee.R;
import jp.co.zallanor.yubee.controller.ControllerUtil;
import jp.co.zallanor.yubee.data.common.EYubeeMode;
import jp.co.zallanor.yubee.data.photo.PhotoInfo;
import jp.co.zallanor.yubee.filebrowser.SDCardFileManager;
import jp.co.zallanor.yubee.management.PanelMenu;
import jp.co.zallanor.yubee.management.PanelMenuItem;
import jp.co.zallanor.yubee.management.PhotoDetailOnLocal;
import jp.co.zallanor.yubee.utils.MenuDef;
import jp.co.zallanor.yubee.utils.YubeePhotoFrame;

public class NECPhotoDetailActivity extends PhotoDetailOnLocal implements View.OnClickListener {

    private static final String TAG = "NECPhotoDetailActivity";

    /**
     * Result extra: true once any delete has succeeded while this screen was open.
     */
    public static final String KEY_FLAG_EDITED = "key_flag_edited";

    /**
     * Result extra: the IDs of deleted entries, using the photo ID for attachments and the mail ID
     * otherwise.
     */
    public static final String KEY_DELETED_PHOTO_LIST = "key_deleted_photo_list";

	/**
	 * Result extra: the IDs marked read while viewing, which can mix photo IDs and mail IDs.
	 */
	public static final String KEY_MAIL_ID_LIST = "key_mail_id_list";

    public static final String PHOTO_ID_KEY = "photo_id_key";

    public static final String MAIL_ID_KEY = "mail_id_key";

    /**
     * Intent extra read by getPhotoStartIndex; when it is absent the viewer starts at index 0.
     */
    public static final String START_INDEX = "start.index";

    /**
     * String forms of the selected flag; onActivityResult computes one from the current photo but
     * only logs it.
     */
    public static final String SELECTED = "1";

    public static final String UN_SELECTED = "0";

    private AlertDialog mEditDlg;

    private EditText mEditFilenameEditText;

    private TextView mSenderMailLand;

    private TextView mFileNameLand;

    private TextView mTakenDateLand;

    private TextView mMailContentLand;

    private TextView mPhotoSizeLand;

    private TextView mPhotoSizePort;

    private TextView mFileNamePort;

    private TextView mSenderMailPort;

    private TextView mTakenDatePort;

    private TextView mMailContentPort;

    private Button mEditDlgOKBtn;

    private LinearLayout takenPlaceLayout = null;

    private TextView mTakenPlaceLandscape;

    private TextView mTakenPlacePortrait;

    private TextView mTakenDatePortrait;

    private LinearLayout takenPlaceLayoutPort;

    private Button mMapLand;

    private Button mMapPort;

    /**
     * Set by onDeletePhoto after a successful delete and returned under KEY_FLAG_EDITED.
     */
    private boolean mIsChanged = false;

    /**
     * Used as a set, with the key and value holding the same ID. Each photo or mail ID marked read
     * here is stored once, and its keys become KEY_MAIL_ID_LIST on back.
     */
    private HashMap<String, String> mMailIDMap = new HashMap<String, String>();

    /**
     * Holds the last save-to-SD-card task so that onDestroy can cancel it while it is still
     * running.
     */
    private AsyncTask<String, Integer, Boolean> mTask = null;

    /**
     * Placeholder thumbnails given to entries whose mail has no attachment; the large one can be
     * the same object as the small one if decoding it ran out of memory.
     */
    private Drawable mNoAttachmentDrawableSmall;

    private Drawable mNoAttachmentDrawableLarge;

    /**
     * Mail data access used for loading, read marking, selection updates and deletes;
     * onDeletePhoto casts it to MailController.
     */
    private MailInterface necService;

    @Override
	public void onCreate(Bundle savedInstanceState) {

		Log.i(TAG, "onCreate");

		// Created before super.onCreate, so it is already set if the base class calls back into
		// the load or update overrides while it starts.
		necService = new MailController(NECPhotoDetailActivity.this);

        super.onCreate(savedInstanceState);

        setTitle(R.string.title_nec_photo_detail);

        // Runs after the base creation so that the view lookups find the detail layouts installed
        // by the two-argument setupPhotoInfoLayout.
        setupPhotoInfoLayout();
    }

    @Override
    protected void setupView() {
		super.setupView();

		// If decoding the large placeholder throws OutOfMemoryError, only the small one is loaded
		// again and reused for both sizes, so neither field is left null.
		try {
            mNoAttachmentDrawableSmall = getResources()
                    .getDrawable(jp.co.zallanor.photoframe.R.drawable.ic_no_attachment_photo);
            mNoAttachmentDrawableLarge = getResources().getDrawable(
                    jp.co.zallanor.photoframe.R.drawable.ic_no_attachment_photo_large);
        } catch (OutOfMemoryError error) {
            mNoAttachmentDrawableSmall = getResources()
                    .getDrawable(jp.co.zallanor.photoframe.R.drawable.ic_no_attachment_photo);
            mNoAttachmentDrawableLarge = mNoAttachmentDrawableSmall;
        }
	}

    @Override
    protected boolean isSupportSDCardChecking() {
		// Asks the base viewer to check for an SD card; the mail data access in this class can
		// throw NotFoundSDCardException.
		return true;
	}

    @Override
    protected void onResume() {
		Log.i(TAG, "onResume");
		super.onResume();
		
		// Hidden on every resume, so it stays hidden after returning from the directory picker or
		// another screen.
		hideSaveBtnOnEditToolbar();
    }

    @Override
	protected void onPause() {
		Log.i(TAG, "onPause");
		super.onPause();
    }

    @Override
	protected void onDestroy() {
        super.onDestroy();

        // A save task that is still running is cancelled with interruption so that it does not
        // outlive the activity.
        if (null != mTask && mTask.getStatus() == AsyncTask.Status.RUNNING) {
            mTask.cancel(true);
        }

		// Clearing the callbacks detaches the placeholder drawables from any view they were drawn
		// in, so they keep no reference to this activity's views.
		if (mNoAttachmentDrawableSmall != null) mNoAttachmentDrawableSmall.setCallback(null);
		mNoAttachmentDrawableSmall = null;
		if (mNoAttachmentDrawableLarge != null) mNoAttachmentDrawableLarge.setCallback(null);
		mNoAttachmentDrawableLarge = null;
    }

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {

        super.onCreateOptionsMenu(menu);

        // The save and share actions exist only in the mode checked here; in other modes
        // checkEnableMenuItem finds none of the items and changes nothing.
        if (YubeePhotoFrame.getYubeeMode(this) == EYubeeMode.FATHER_MODE) {
            
            // Save to SD card, Picasa upload and send mail
            menu.add(0, MenuDef.MENU_SAVE_SDCARD, 0, getString(R.string.menu_save_to_sdcard))
                    .setIcon(android.R.drawable.ic_menu_save);
			// The share entries join an existing submenu when the inherited ShareMenu is set;
			// otherwise a new Share submenu is built here.
			if (ShareMenu != null){
                //already menu
				//add menu
                ShareMenu.add(1, MenuDef.MENU_PICASAUPLOAD, 1, getString(jp.co.zallanor.photoframe.R.string.menu_picasaupload));
                ShareMenu.add(1, MenuDef.MENU_SENDEMAIL, 3, getString(jp.co.zallanor.photoframe.R.string.menu_sendemail));
            }else{
                //create menu
                SubMenu ShareMenu = menu.addSubMenu(jp.co.zallanor.photoframe.R.string.menu_share)
                        .setIcon(jp.co.zallanor.photoframe.R.drawable.ic_menu_share);
                ShareMenu.add(1, MenuDef.MENU_PICASAUPLOAD, 0, getString(jp.co.zallanor.photoframe.R.string.menu_picasaupload));
                ShareMenu.add(1, MenuDef.MENU_SENDEMAIL, 0, getString(jp.co.zallanor.photoframe.R.string.menu_sendemail));

            }
        }
		//Enable or disable items depending on the attachment
		checkEnableMenuItem(menu);
        //INVISIBLE menu
		menu.removeItem(MenuDef.MENU_RESIZE);
        return true;
    }

    /**
     * Enables save, upload and send only when the selected entry has a MailPhotoInfo with a
     * non-null photo ID; a missing MailPhotoInfo or photo ID disables all three. When no entry is
     * selected the items are left as they are, and each item is touched only if the menu contains
     * it.
     */
    private void checkEnableMenuItem(Menu menu) {
		PhotoNECInfo curPhotoInfo = (PhotoNECInfo) getSelectedPhotoInfo();
		if (curPhotoInfo != null) {
			MailPhotoInfo necPhotoInfo = curPhotoInfo.getNecPhotoInfo();
            Log.d(TAG, "necPhotoInfo:" + necPhotoInfo);
			if (necPhotoInfo != null) {
                Log.d(TAG, "necPhotoInfo.getPhotoID():" + necPhotoInfo.getPhotoID());
                if (menu != null) {
					if (necPhotoInfo.getPhotoID() == null) {
                        //No attachment
						if (menu.findItem(MenuDef.MENU_SAVE_SDCARD) != null)
                            menu.findItem(MenuDef.MENU_SAVE_SDCARD).setEnabled(false);
                        
                        if (menu.findItem(MenuDef.MENU_PICASAUPLOAD) != null)
                            menu.findItem(MenuDef.MENU_PICASAUPLOAD).setEnabled(false);
                        
                        if (menu.findItem(MenuDef.MENU_SENDEMAIL) != null)
                            menu.findItem(MenuDef.MENU_SENDEMAIL).setEnabled(false);
                    } else {
						if (menu.findItem(MenuDef.MENU_SAVE_SDCARD) != null)
                            menu.findItem(MenuDef.MENU_SAVE_SDCARD).setEnabled(true);
                        
                        if (menu.findItem(MenuDef.MENU_PICASAUPLOAD) != null)
                            menu.findItem(MenuDef.MENU_PICASAUPLOAD).setEnabled(true);
                        
                        if (menu.findItem(MenuDef.MENU_SENDEMAIL) != null)
                            menu.findItem(MenuDef.MENU_SENDEMAIL).setEnabled(true);
                    }
				}
			} else {
                //No attachment
				if (menu != null) {
					if (menu.findItem(MenuDef.MENU_SAVE_SDCARD) != null)
                        menu.findItem(MenuDef.MENU_SAVE_SDCARD).setEnabled(false);
                    
                    if (menu.findItem(MenuDef.MENU_PICASAUPLOAD) != null)
                        menu.findItem(MenuDef.MENU_PICASAUPLOAD).setEnabled(false);
                    
                    if (menu.findItem(MenuDef.MENU_SENDEMAIL) != null)
                        menu.findItem(MenuDef.MENU_SENDEMAIL).setEnabled(false);
                }
			}
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

		checkEnableMenuItem(menu);
		// This runs after the attachment check, so the load check alone decides the final state of
		// upload and send; save keeps the attachment result in this menu.
		boolean isOKForEdit = checkPhotoLoadedOkOrNot();
        if (menu != null && menu.findItem(MenuDef.MENU_PICASAUPLOAD) != null)
            menu.findItem(MenuDef.MENU_PICASAUPLOAD).setEnabled(isOKForEdit);
        if (menu != null && menu.findItem(MenuDef.MENU_SENDEMAIL) != null)
            menu.findItem(MenuDef.MENU_SENDEMAIL).setEnabled(isOKForEdit);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onPreparePanelMenu(PanelMenu menu) {
        super.onPreparePanelMenu(menu);

		checkEnablePanelMenuItem(menu);
        // Unlike the options menu, save is also reset by the load check here, so all three items
        // end up enabled exactly when checkPhotoLoadedOkOrNot returns true.
        boolean isOKForEdit = checkPhotoLoadedOkOrNot();
        if (menu != null && menu.findItem(MenuDef.MENU_PICASAUPLOAD) != null)
            menu.findItem(MenuDef.MENU_PICASAUPLOAD).setEnabled(isOKForEdit);
        if (menu != null && menu.findItem(MenuDef.MENU_SAVE_SDCARD) != null)
            menu.findItem(MenuDef.MENU_SAVE_SDCARD).setEnabled(isOKForEdit);
        if (menu != null && menu.findItem(MenuDef.MENU_SENDEMAIL) != null)
            menu.findItem(MenuDef.MENU_SENDEMAIL).setEnabled(isOKForEdit);
    }

    @Override
    public void onCreatePanelMenu(PanelMenu menu) {

		super.onCreatePanelMenu(menu);

		//INVISIBLE menu PHOTO_DETAIL_SETTING
		menu.removeItem(MenuDef.MENU_RESIZE);

		// The same three actions as the options menu, added as panel items with platform icons and
		// only in the same mode.
		if (YubeePhotoFrame.getYubeeMode(this) == EYubeeMode.FATHER_MODE) {
			PanelMenuItem item = new PanelMenuItem(this, MenuDef.MENU_SAVE_SDCARD, getString(R.string.menu_save_to_sdcard),
                    getResources().getDrawable(android.R.drawable.ic_menu_save));
            menu.add(item, 0, -1);

			PanelMenuItem item2 = new PanelMenuItem(this, MenuDef.MENU_PICASAUPLOAD,
                    getString(jp.co.zallanor.photoframe.R.string.menu_picasaupload),
                    getResources().getDrawable(android.R.drawable.ic_menu_upload));
			menu.add(item2, 1, -1);
			PanelMenuItem item3 = new PanelMenuItem(this, MenuDef.MENU_SENDEMAIL,
                    getString(jp.co.zallanor.photoframe.R.string.menu_sendemail),
                    getResources().getDrawable(android.R.drawable.ic_menu_send));
			menu.add(item3, 1, -1);
        }
    }

    @Override
    public void onPanelItemSelected(PanelMenuItem item) {
        super.onPanelItemSelected(item);

		switch (item.getId()) {
		case MenuDef.MENU_SAVE_SDCARD:
			// Request code 101 is matched in onActivityResult, which saves the photo into the
			// directory picked in SDCardFileManager.
			Intent intent = new Intent(NECPhotoDetailActivity.this, SDCardFileManager.class);
			startActivityForResult(intent, 101);
			break;
		case MenuDef.MENU_PICASAUPLOAD:
			onOpenUploadOption();
			break;
		case MenuDef.MENU_SENDEMAIL:
			onOpenSendOption();
			break;
		}
    }

    /**
     * Panel-menu twin of checkEnableMenuItem with the same rule: all three actions are enabled
     * only for an entry that has a photo ID.
     */
    private void checkEnablePanelMenuItem(PanelMenu menu) {
		PhotoNECInfo curPhotoInfo = (PhotoNECInfo) getSelectedPhotoInfo();
		if (curPhotoInfo != null) {
			MailPhotoInfo necPhotoInfo = curPhotoInfo.getNecPhotoInfo();
            Log.d(TAG, "necPhotoInfo:" + necPhotoInfo);
			if (necPhotoInfo != null) {
                Log.d(TAG, "necPhotoInfo.getPhotoID():" + necPhotoInfo.getPhotoID());
                if (menu != null) {
					if (necPhotoInfo.getPhotoID() == null) {
                        //No attachment
						if (menu.findItem(MenuDef.MENU_SAVE_SDCARD) != null)
							menu.findItem(MenuDef.MENU_SAVE_SDCARD).setEnabled(false);
						if (menu.findItem(MenuDef.MENU_PICASAUPLOAD) != null)
							menu.findItem(MenuDef.MENU_PICASAUPLOAD).setEnabled(false);
						if (menu.findItem(MenuDef.MENU_SENDEMAIL) != null)
							menu.findItem(MenuDef.MENU_SENDEMAIL).setEnabled(false);
                    } else {
						//Have attachment
						if (menu.findItem(MenuDef.MENU_SAVE_SDCARD) != null)
							menu.findItem(MenuDef.MENU_SAVE_SDCARD).setEnabled(true);
						if (menu.findItem(MenuDef.MENU_PICASAUPLOAD) != null)
							menu.findItem(MenuDef.MENU_PICASAUPLOAD).setEnabled(true);
						if (menu.findItem(MenuDef.MENU_SENDEMAIL) != null)
							menu.findItem(MenuDef.MENU_SENDEMAIL).setEnabled(true);
                    }
				}
			} else {
                //No attachment
				if (menu != null) {
					if (menu.findItem(MenuDef.MENU_SAVE_SDCARD) != null)
						menu.findItem(MenuDef.MENU_SAVE_SDCARD).setEnabled(false);
					if (menu.findItem(MenuDef.MENU_PICASAUPLOAD) != null)
						menu.findItem(MenuDef.MENU_PICASAUPLOAD).setEnabled(false);
					if (menu.findItem(MenuDef.MENU_SENDEMAIL) != null)
						menu.findItem(MenuDef.MENU_SENDEMAIL).setEnabled(false);
                }
			}
        }
    }

    @Override
    protected void onBackAction() {
        super.onBackAction();

		// Result returned to the caller: the edited flag, the deleted IDs, the photo IDs whose
		// selection was saved, and the read IDs.
		Intent data = new Intent();

		data.putExtra(KEY_FLAG_EDITED, mIsChanged);
        // Keys of mMailIDMap in HashMap iteration order, which is unspecified; the list can mix
        // photo IDs and mail IDs.
        ArrayList<String> readPhotoIDList = new ArrayList<String>();
        Set<String> keySet = mMailIDMap.keySet();
        if (null != keySet && keySet.iterator() != null) {
			Iterator<String> interator = keySet.iterator();
            while (interator.hasNext()) {
                String mailID = interator.next();
                readPhotoIDList.add(mailID);
            }
        }

        ArrayList<String> markPhotoIDList = new ArrayList<String>();
        // mPhotoIDMap is inherited; onSavePhotoSpecification puts into it each photo ID whose
        // selection was saved.
        Set<String> markKeySet = mPhotoIDMap.keySet();
        if (null != markKeySet && markKeySet.iterator() != null) {
			Iterator<String> interator = markKeySet.iterator();
            while (interator.hasNext()) {
                String photoID = interator.next();
                markPhotoIDList.add(photoID);
            }
        }

        ArrayList<String> pathListPhotoDeleted = new ArrayList<String>();
        // Deleted entries with an attachment report their photo ID and the others report their
        // mail ID; entries without a MailPhotoInfo are skipped. For example, deleting a text-only
        // mail with mail ID m1 and no photo ID adds m1.
        for (int i = 0; i < mListDeletedPhotos.size(); i++) {
            PhotoNECInfo photoInfo = (PhotoNECInfo) mListDeletedPhotos.get(i);
            if (photoInfo != null) {
                MailPhotoInfo necPhotoInfo = photoInfo.getNecPhotoInfo();
                if (necPhotoInfo != null) {
                    if (necPhotoInfo.getPhotoID() != null) {
                        pathListPhotoDeleted.add(necPhotoInfo.getPhotoID());
                    } else {
                        pathListPhotoDeleted.add(necPhotoInfo.getMailId());
                    }
				}
			}
        }

        data.putStringArrayListExtra(KEY_DELETED_PHOTO_LIST, pathListPhotoDeleted);
        // The marked IDs go under a literal key that has no constant in this class.
        data.putStringArrayListExtra("key_photo_id_mark_list", markPhotoIDList);
		data.putStringArrayListExtra(KEY_MAIL_ID_LIST, readPhotoIDList);
		// setResult must come before finish for the caller to receive this data.
		setResult(RESULT_OK, data);
		finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item once the base handler has run, so the event is always
        // reported as handled.
        super.onOptionsItemSelected(item);

		Intent intent;
		switch (item.getItemId()) {
		case MenuDef.MENU_SAVE_SDCARD:
			intent = new Intent(NECPhotoDetailActivity.this, SDCardFileManager.class);
			startActivityForResult(intent, 101);
			break;
        case MenuDef.MENU_PICASAUPLOAD:
            onOpenUploadOption();
            break;
        case MenuDef.MENU_SENDEMAIL:
            onOpenSendOption();
            break;
        }

		return true;
    }

    private void onOpenSendOption() {

		// Shares the selected photo's file through a chooser as a file URI with a JPEG type; the
		// subject and body are fixed strings.
		Intent i = new Intent(android.content.Intent.ACTION_SEND);

		i.putExtra(Intent.EXTRA_SUBJECT, "Title");
		i.putExtra(Intent.EXTRA_TEXT, "Content");
		Uri uri = Uri.parse("file://" + getSelectedPhotoInfo().getFilePath());
		i.putExtra(Intent.EXTRA_STREAM, uri);
		i.setType("image/jpeg");
		startActivity(Intent.createChooser(i, getString(jp.co.zallanor.photoframe.R.string.menu_sendemail)));
    }

	private void onOpenUploadOption() {

        // Sends a one-element path list, which the upload screen receives under PATH_LIST together
        // with the custom action string.
        ArrayList<String> mPATH_LIST = new ArrayList<String>();
        mPATH_LIST.add(getSelectedPhotoInfo().getFilePath());
        Log.d(TAG , "====>" + mPATH_LIST.get(0).toString());
        Intent intent = new Intent(this, PicasaUploadActivity.class);
        intent.setAction("jp.co.zallanor.yubee.photoframe.action.query_yubee_upload_service");
		intent.putStringArrayListExtra("PATH_LIST", mPATH_LIST);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Only request 101, from the save menu, is handled; the checks below stop with a log or
        // toast at the first missing piece.
        switch (requestCode) {
		case 101:
			if (data == null) {
                Log.e(TAG, "save to SDCard function, data is null");
                break;
            }

            // selected defaults to SELECTED and is only logged later.
            String selected = SELECTED;
			PhotoInfo photoInfo = getSelectedPhotoInfo();
			if (photoInfo == null) {
                Log.e(TAG, "save to sdcard fail, photo info is null");
                showToastMsg(getString(jp.co.zallanor.photoframe.R.string.text_save_unsuccessful));
                break;
            }
            
            String mPhotoPath = null;
			// Only PhotoNECInfo entries set a path; any other type leaves mPhotoPath null and
			// fails with the unsuccessful toast below.
			if (photoInfo instanceof PhotoNECInfo) {

				MailPhotoInfo necPhoto = ((PhotoNECInfo) photoInfo).getNecPhotoInfo();
                if (null == necPhoto) {
                    Log.e(TAG, "save to sdcard fail, nec photo is null");
                    showToastMsg(getString(jp.co.zallanor.photoframe.R.string.text_save_unsuccessful));
                    break;
                }
                
                mPhotoPath = necPhoto.getFilePath();
				necPhoto.getFileName();
                selected = photoInfo.isSelected() ? SELECTED : UN_SELECTED;
                
            }

            if (mPhotoPath == null) {
                Log.e(TAG, "save to sdcard fail, photo file path info is null");
                showToastMsg(getString(jp.co.zallanor.photoframe.R.string.text_save_unsuccessful));
                break;
            }

			// The target directory chosen in SDCardFileManager, passed to the task as is, even
			// when it is null.
			String currentDirectory = data.getStringExtra("current_directory");  

			// Two storage checks run in order: Utility.NotFoundCard first, then whether the
			// external storage root can be written.
			if (Utility.NotFoundCard()) {
                showToastMsg(getString(jp.co.zallanor.photoframe.R.string.msg_no_sdcard));
                break;
            }
            File sd = Environment.getExternalStorageDirectory();
			if (sd.canWrite()) {

				// An empty path starts nothing and shows no message, while a null path was already
				// rejected above.
				if (!TextUtils.isEmpty(mPhotoPath)) {

                    Log.d(TAG, "selected:" + selected);
                    
                    // The task receives the entry and the directory and runs with the photo ID; it
                    // is kept in mTask so that onDestroy can cancel it.
                    mTask = new SaveMailToSDCard(NECPhotoDetailActivity.this, photoInfo, currentDirectory)
                            .execute(((PhotoNECInfo) photoInfo).getNecPhotoInfo().getPhotoID());
                    
                }
            } else {
                showToastMsg(getString(R.string.text_save_sdcard_error));
                break;
			}
		// The end of case 101 falls through into default, which only breaks.
		default:
            break;
        }
    }

    /**
     * Installs the landscape and portrait detail layouts through the base class and binds both
     * sets of info views; each update writes the same values to both sets. The taken-place rows
     * start hidden and become visible only through showTakenPlace.
     */
    public void setupPhotoInfoLayout() {

		Log.d(TAG, "setupPhotoInfo");
        setupPhotoInfoLayout(jp.co.zallanor.photoframe.R.layout.nec_photo_detail,
                jp.co.zallanor.photoframe.R.layout.nec_photo_detail_portrait);

		mSenderMailLand = (TextView) findViewById(jp.co.zallanor.photoframe.R.id.sender_mail_content_land);
		mTakenDateLand = (TextView) findViewById(jp.co.zallanor.photoframe.R.id.take_date_content_land);
		mFileNameLand = (TextView) findViewById(jp.co.zallanor.photoframe.R.id.file_name_content_land);
		mMailContentLand = (TextView) findViewById(jp.co.zallanor.photoframe.R.id.mail_content_land);
		mPhotoSizeLand = (TextView) findViewById(jp.co.zallanor.photoframe.R.id.nec_size_content_land);
		mTakenPlaceLandscape = (TextView) findViewById(jp.co.zallanor.photoframe.R.id.nec_take_place_land);
        mMapLand = (Button) findViewById(jp.co.zallanor.photoframe.R.id.btn_map_land);

		mSenderMailPort = (TextView) findViewById(jp.co.zallanor.photoframe.R.id.sender_mail_content_port);
		mPhotoSizePort = (TextView) findViewById(jp.co.zallanor.photoframe.R.id.nec_size_content_port);
		mTakenDatePort = (TextView) findViewById(jp.co.zallanor.photoframe.R.id.take_date_content_port);
		mFileNamePort = (TextView) findViewById(jp.co.zallanor.photoframe.R.id.file_name_content_port);
		mMailContentPort = (TextView) findViewById(jp.co.zallanor.photoframe.R.id.mail_content_port);
		mTakenPlacePortrait = (TextView) findViewById(jp.co.zallanor.photoframe.R.id.nec_take_place_port);
		mMapPort = (Button) findViewById(jp.co.zallanor.photoframe.R.id.btn_map_port);

        // Both map buttons route to onClick, which opens a map for the selected photo.
        mMapLand.setOnClickListener(this);
        mMapPort.setOnClickListener(this);

		takenPlaceLayout = (LinearLayout) findViewById(jp.co.zallanor.photoframe.R.id.takenplacelayout);
		takenPlaceLayoutPort = (LinearLayout) findViewById(jp.co.zallanor.photoframe.R.id.takenplacelayoutport);
		takenPlaceLayout.setVisibility(View.GONE);
		takenPlaceLayoutPort.setVisibility(View.GONE);
    }

    /**
     * Clears both info panels and the album title when the entry, its MailPhotoInfo or its
     * MailInfo is missing.
     */
    private void showEmptyInfo() {
		Log.e(TAG, "onUpdatePhotoInfo->nec mail info is null");
		mTakenDateLand.setText("");
		mFileNameLand.setText("");
		mMailContentLand.setText("");
		mSenderMailLand.setText("");
        mPhotoSizeLand.setText("");

		mTakenDatePort.setText("");
		mFileNamePort.setText("");
		mMailContentPort.setText("");
		mSenderMailPort.setText("");
        mPhotoSizePort.setText("");
        setAlbumTitle("");
    }

    /**
     * Fills both info panels for the shown entry and, as a side effect, marks it read in the mail
     * store. If any level is missing (the entry, its MailPhotoInfo or its MailInfo), the method
     * falls back to showEmptyInfo.
     */
    @Override
    public void onUpdatePhotoInfo(PhotoInfo photoInfo, int photoPosition) {
        Log.d(TAG, "onUpdate photo info at " + photoPosition);
        if (photoInfo != null && photoInfo instanceof PhotoNECInfo) {
            PhotoNECInfo necPhotoInfoNew = (PhotoNECInfo) photoInfo;
			MailPhotoInfo necPhotoInfo = necPhotoInfoNew.getNecPhotoInfo();
            if (necPhotoInfo != null) {
				//Get Photo info of PhotoNECInfo
				MailInfo necMailInfo = necPhotoInfo.getMailInfo();
				if (necMailInfo != null) {
					String mailId = necMailInfo.getMailID();

					Date takenDate = necPhotoInfo.getTakeDate();
					String takeDate = ControllerUtil.convertTakenDateToString(takenDate);

					String fileName = "";
                    if (necPhotoInfo.getFileName() != null) {
                        fileName = necPhotoInfo.getFileName();
					}
					String mailText = "";
                    if (necMailInfo.getText() != null) {
                        mailText = necMailInfo.getText();
					}
					String mailTitle = "";
                    if (necMailInfo.getTitle() != null) {
                        mailTitle = necMailInfo.getTitle();
					}
					// The sender shows the name, otherwise the address, otherwise an empty string.
					String sender = "";
                    if (necMailInfo.getSenderName() != null) {
                        sender = necMailInfo.getSenderName();
                    } else {
						sender = necMailInfo.getSenderAddress();
					}
                    if (sender == null) {
                        sender = "";
					}
					// The size is read from the file only for real attachments; text-only mails
					// show an empty size.
					String size = "";
                    if (null != necPhotoInfo.getPhotoID()) {
						size = FileInfo.createFileSize(necPhotoInfo.getFilePath());
                    }
                    if (size == null) {
                        size = "";
					}
					//========start LANDSCAPE
                    setAlbumTitle(mailTitle);

                    // Every value except the mail text is shown with a leading space.
                    mTakenDateLand.setText(" " + takeDate);
					mPhotoSizeLand.setText(" " + size);
					mFileNameLand.setText(" " + fileName);
					mMailContentLand.setText(mailText);
					mSenderMailLand.setText(" " + sender);
					//========end LANDSCAPE

					//========start PORTRAIT
					mTakenDatePort.setText(" " + takeDate);
					mFileNamePort.setText(" " + fileName);
					mPhotoSizePort.setText(" " + size);
					mMailContentPort.setText(mailText);
					mSenderMailPort.setText(" " + sender);
                    //========end PORTRAIT
                    
					if (necPhotoInfoNew.getTakenPlace() == null) {
                        if (necPhotoInfo.getGeoPos() != null
                                && !necPhotoInfo.getGeoPos().equalsIgnoreCase("") ) { // if no address, check latitude and longitude
                            showTakenPlaceThread(necPhotoInfoNew);
            }else {
                            takenPlaceLayout.setVisibility(View.GONE);
                            takenPlaceLayoutPort.setVisibility(View.GONE);
						}
					} else {
						showTakenPlace(necPhotoInfoNew.getTakenPlace());
					}
					try {
						String photoID = necPhotoInfo.getPhotoID();
						Log.d(TAG, "photoID:" + photoID);
						Log.d(TAG, "necPhotoInfo.isUnRead():" + necPhotoInfo.isUnRead());

                        if (photoID != null) {

							// An entry is marked read only while it is still unread, so revisiting
							// it does not call the store again.
							if (necPhotoInfo.isUnRead()) {
                                Log.d(TAG, "Update unread PHOTO to DB");
								// The local unread flag is set to the inverse of the update
								// result, so a failed update leaves the entry unread and the
								// update is tried again on the next visit.
								boolean isReadUpdate = necService.updateReadPhoto(photoID, true);
								//Set back photo status
								necPhotoInfoNew.setUnRead(!isReadUpdate);
								// Both the wrapper and its store record get the flag, because each
								// object keeps its own unread flag.
								necPhotoInfo.setUnRead(!isReadUpdate);
								if (false == mMailIDMap.containsKey(photoID)) {
									mMailIDMap.put(photoID, photoID);
								}
								//Update Read Mail flag
								necService.updateReadMail(necMailInfo.getMailID(), true);
							}

                        } else {
							// For a text-only mail the mail itself is marked read, and its mail ID
							// is what goes into mMailIDMap.
							if (necMailInfo.isUnRead()) {
                                Log.d(TAG, "this mail " + mailId
                                        + " is unread, set mark read pls");
								boolean isReadUpdate = necService.updateReadMail(mailId, true);
								//Set back mail status
								necMailInfo.setUnRead(!isReadUpdate);
								necPhotoInfoNew.setUnRead(!isReadUpdate);
                                if (false == mMailIDMap.containsKey(mailId)) {
									mMailIDMap.put(mailId, mailId);
								}
							}
						}
					} catch (NotFoundSDCardException e) {
						// A missing SD card is reported through the inherited handler; any other
						// failure is only printed, and the panels already filled stay as they are.
						mHandler.notifyNoSDCard();
					} catch (Exception e) {
						e.printStackTrace();
					}
                } else {
					showEmptyInfo();
				}
            } else {

				//Photo no attachment
				Log.e(TAG, "onUpdatePhotoInfo->nec photo info is null");
				showEmptyInfo();
			}
        } else {
			Log.e(TAG, "onUpdatePhotoInfo->photo info is null");
			showEmptyInfo();
        }
    }

    /**
     * Runs the whole load: each MailPhotoInfo from the store becomes a PhotoNECInfo added with
     * addPhotoInfo, and then the handler is told the load finished. A null or empty list reports a
     * failure with the no-attachment message instead, and a missing SD card is reported through
     * notifyNoSDCard.
     */
    @Override
    public void onLoadPhotoInfoList() {

        Log.d(TAG, "onLoadPhotoInfoList -> start get NEC photo list now");

		try {

			MailPhotoInfoList photoInfoList = necService.getPhotoListWithMail(true);

            if (photoInfoList != null && photoInfoList.size() > 0) {
				for (MailPhotoInfo necPhotoInfo : photoInfoList) {

					PhotoNECInfo necPhotoInfoNew = new PhotoNECInfo();
					necPhotoInfoNew.setNecPhotoInfo(necPhotoInfo);
					// Selection, file name and date are copied from the store record.
					necPhotoInfoNew.setSelected(necPhotoInfo.isSelected());
					necPhotoInfoNew.setFileName(necPhotoInfo.getFileName());
					necPhotoInfoNew.setTakenDate(necPhotoInfo.getTakeDate());

                    //Photo with attachment: use the photo's read flag, otherwise the mail's
                    if (null != necPhotoInfo.getPhotoID()) {

                        Log.d(TAG, "info.isUnRead():" + necPhotoInfo.isUnRead());
                        necPhotoInfoNew.setUnRead(necPhotoInfo.isUnRead());

                    } else {
                        Log.d(TAG, "info.getNecMailInfo().isUnRead():" + necPhotoInfo.getMailInfo().isUnRead());
                        necPhotoInfoNew.setUnRead(necPhotoInfo.getMailInfo().isUnRead());
                    }

                    String pathName = necPhotoInfo.getFilePath();

                    // The resolution is read only when the file exists, so text-only mails and
                    // missing files keep whatever resolution PhotoNECInfo starts with.
                    if (pathName != null && new File(pathName).exists()) {
						// Parsing resolution
						necPhotoInfoNew.setResolution(ImageOperation.getImageResolution(pathName));
					}

					// Entries start without thumbnails; the two load overrides below give
					// text-only mails their placeholder.
					necPhotoInfoNew.setThumbnailDrawableSmall(null);
					necPhotoInfoNew.setThumbnailDrawableLarge(null);
					addPhotoInfo(necPhotoInfoNew);
				}

                mHandler.notifyLoadPhotoListFinish();

            } else {

                Log.e(TAG, "nec service mail photo list is empty, notify now");

                mHandler.notifyLoadPhotoListFail(getString(R.string.msg_no_attachment));

            }
        } catch (NotFoundSDCardException e) {
            e.printStackTrace();
            mHandler.notifyNoSDCard();
		}
    }

    @Override
    protected void onShowPhotoDetailDlg(PhotoInfo photoInfo) {
        // Shows NECPhotoDetailDlg for the given entry.
        NECPhotoDetailDlg photoDlg = new NECPhotoDetailDlg(NECPhotoDetailActivity.this);
        photoDlg.setPhotoInfo(photoInfo);
        photoDlg.create().show();
    }

    /**
     * Deletes the whole mail when the entry has no photo ID but has a mail ID, and deletes only
     * the photo when it has a photo ID. With neither ID nothing is deleted and false is returned.
     * A success sets mIsChanged and records the entry for the deleted list returned on back. Any
     * exception, including one from a null MailPhotoInfo or MailInfo, is printed and gives false,
     * and so does an entry that is not a PhotoNECInfo.
     */
    @Override
    protected boolean onDeletePhoto(PhotoInfo info) {
        try {
            if (info instanceof PhotoNECInfo) {
				boolean result = false;
                PhotoNECInfo necPhotoInfo = (PhotoNECInfo) info;

                MailPhotoInfo mailPhotoInfo = necPhotoInfo.getNecPhotoInfo();
                String photoID = mailPhotoInfo.getPhotoID();

                MailInfo mailInfo = mailPhotoInfo.getMailInfo();
                String mailID = mailInfo.getMailID();

                Log.d(TAG, "mailId:" + mailID);

                if (null == photoID && null != mailID) {

                    //NO attachment
                    result = ((MailController) necService).deleteMail(mailID);

                } else if (null != photoID) {

                    //Have attachment
                    result = ((MailController) necService).deletePhoto(mailPhotoInfo);
                }

                if (result) {
                    mIsChanged = true;
					mListDeletedPhotos.add(info);
                }
				return result;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    protected int getPhotoStartIndex() {
        // Defaults to 0 when the intent or the START_INDEX extra is missing.
        int indexPhoto = 0;
        Intent intent = getIntent();
        if (intent != null) {
            indexPhoto = intent.getIntExtra(START_INDEX, 0);
            Log.d(TAG, "start photo detail NEC with photo key = " + indexPhoto);
        }
        return indexPhoto;
    }

    @Override
    protected PhotoInfo createPhotoInfo() {
		// Entries created by the base class are PhotoNECInfo, which matches the casts used
		// throughout this class.
		return new PhotoNECInfo();
    }

    /**
     * Entries with no photo ID get the placeholder instead of a decoded image, and all other
     * entries go to the base loader. Both loaders are synchronized on this activity, so they never
     * run at the same time as each other.
     */
    @Override
	protected synchronized void loadPhotoThumbnailLarge(PhotoInfo photo, int index) {
        //For No attachment case
        if (photo != null && photo instanceof PhotoNECInfo) {
			PhotoNECInfo necPhotoInfoNew = (PhotoNECInfo) photo;
			MailPhotoInfo necPhotoInfo = necPhotoInfoNew.getNecPhotoInfo();
            if (necPhotoInfo.getPhotoID() == null) {
                //No attachment
				reportNoAttachment(photo);
				return;
            }
        }
        super.loadPhotoThumbnailLarge(photo, index);
    }

    /**
     * Clears the entry with cleanAll, then sets both placeholders and marks both thumbnail states
     * LOAD_OK, so the entry counts as loaded and nothing is decoded for it.
     */
    private void reportNoAttachment(PhotoInfo photo) {
        photo.cleanAll();
		photo.setThumbnailDrawableSmall(mNoAttachmentDrawableSmall);
		photo.setThumbnailDrawableLarge(mNoAttachmentDrawableLarge);
		photo.setThumbnailSmallState(EThumbnailState.LOAD_OK);
		photo.setThumbnailLargeState(EThumbnailState.LOAD_OK);
    }

    /**
     * Applies the same no-attachment rule as loadPhotoThumbnailLarge, for the small thumbnail.
     */
    @Override
	protected synchronized void loadPhotoThumbnailSmall(PhotoInfo photo, int index) {
        //For No attachment case
        if (photo != null && photo instanceof PhotoNECInfo) {
			PhotoNECInfo necPhotoInfoNew = (PhotoNECInfo) photo;
			MailPhotoInfo necPhotoInfo = necPhotoInfoNew.getNecPhotoInfo();
            if (necPhotoInfo.getPhotoID() == null) {
                //No attachment
				reportNoAttachment(photo);
				return;
            }
        }
        super.loadPhotoThumbnailSmall(photo, index);
    }

    /**
     * Saves the selected flag only for entries with a photo ID; text-only mails and a missing
     * MailPhotoInfo return false. After a successful update the store record's flag is synced and
     * the photo ID is added to mPhotoIDMap, which onBackAction returns as the mark list. A missing
     * SD card is printed and also returns false.
     */
    @Override
    protected boolean onSavePhotoSpecification(PhotoInfo photo, int photoPosition) {
        //Send update to DB
        PhotoNECInfo necPhotoInfoNew = (PhotoNECInfo) photo;

		MailPhotoInfo necPhotoInfo = necPhotoInfoNew.getNecPhotoInfo();
        boolean result = false;
        if (necPhotoInfo != null) {
            try {

				String photoID = necPhotoInfo.getPhotoID();
                if (photoID != null) {
                    //Have photo ID
					result = necService.updateSelectePhoto(photoID, necPhotoInfoNew.isSelected());
					if (result) {
						necPhotoInfo.setSelected(necPhotoInfoNew.isSelected());

						if (false == mPhotoIDMap.containsKey(photoID)) {
							mPhotoIDMap.put(photoID, photoID);
						}
					}
                }

            } catch (NotFoundSDCardException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
	public void onClick(View v) {
        // Both map buttons open the map application with the selected photo's geo position and its
        // resolved address.
        if (v.getId() == jp.co.zallanor.photoframe.R.id.btn_map_land
                || v.getId() == jp.co.zallanor.photoframe.R.id.btn_map_port) {
            PhotoInfo photoInfo = getSelectedPhotoInfo();
            String geoInfo = photoInfo.getGeoPos();
            String address = photoInfo.getTakenPlace(getBaseContext());
			ControllerUtil.startMapAplication(this, geoInfo, address);
        }
    }

    /**
     * Posts the work to the UI thread, so it can be called from any thread. A null place hides
     * both rows and writes a single space; any other value, even an empty one, shows both rows.
     */
    @Override
    protected void showTakenPlace(final String takenPlaceTemp) {
        runOnUiThread(new Runnable() {
            public void run() {
				String takenPlace = takenPlaceTemp;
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
