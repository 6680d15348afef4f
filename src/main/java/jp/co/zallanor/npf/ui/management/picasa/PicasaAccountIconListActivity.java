/*
 * Shows the user's saved photo-service accounts in a grid and lets the user pick one to open its
 * albums. On the first open, it also looks up a sample account and stores it. onCreate either
 * starts requestUserAccount, when a shared-preference flag says this is the first open, or sets
 * mReloadList so that onResume calls requestListAccountFromDB. Worker threads do the searching,
 * storing and decoding, then post codes to mHandler, which runs on the main thread. The chain
 * runs: search → MSG_FINISH_SEARCH → onSavetoDB → requestListAccountFromDB →
 * MSG_LOAD_LIST_FROM_DB_FINISH → setAccountAdapter → MSG_LOAD_FINISH → loadThumbnailsThread.
 * mPicasaAccountList, mAccountAdapter and mProgressDialog are shared between those threads and the
 * UI thread.
 */
package jp.co.zallanor.npf.ui.management.picasa;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soldarix.dpf.picasa.controller.PicasaController;
import com.soldarix.dpf.picasa.data.PicasaAccount;
import com.soldarix.lib.app.ActivityCustomize;
import com.soldarix.lib.util.ImageOperation;
import com.soldarix.lib.util.ImageResolution;
import com.soldarix.lib.util.Log;
import com.soldarix.lib.util.WifiUtil;

import java.util.ArrayList;

import jp.co.zallanor.photoframe.R;
import jp.co.zallanor.yubee.controller.ThemeController;
import jp.co.zallanor.yubee.data.common.EYubeeMode;
import jp.co.zallanor.yubee.utils.YubeePhotoFrame;
import jp.co.zallanor.yubee.utils.YubeeUtils;

public class PicasaAccountIconListActivity extends ActivityCustomize implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, View.OnClickListener {
    private static final String TAG = "PicasaAccountIconListActivity";
    /**
     * Codes for the what field of messages sent to mHandler; each constant has a distinct value so
     * the switch can tell them apart.
     */
    protected static final int MSG_LOAD_FINISH = 0;
    protected static final int MSG_NO_DATA = 1;
    protected static final int MSG_ALBUM_DELETED = 2;
    protected static final int CONNECTION_ERROR = 3;
    protected static final int MSG_ACCOUNT_INVALID = 4;
    private static final int MSG_FINISH_SEARCH = 5;
    private static final int MSG_SEARCH_ERROR = 6;
    private static final int MSG_LOAD_LIST_FROM_DB_FINISH = 7;
    /**
     * Account name searched for on the first open; onSavetoDB also stores it as the found
     * account's user name.
     */
    private static final String Email_sample_account = "yubee.photo.album";
    private static final int CALLBACK = 18;
    /**
     * Reset to 0 by requestListAccountFromDB; loadThumbnails reads it only to pick which list
     * entry's name is logged.
     */
    private int loadingIndex = 0;
    private boolean mForceStopLoadingThread = false;
    private PicasaController mPicasaController;
    protected ArrayList<PicasaAccount> mPicasaAccountList;
    protected PicasaAccountIconAdapter mAccountAdapter;
    private GridView mAccountGridView;
    private TextView mTextViewAddUser;
    private ImageView mAddUser;
    private RelativeLayout mAdd_btn_layout;
    protected TextView mTextViewNoAccount;
    private ProgressDialog mProgressDialog;
    /**
     * Request code passed to startActivityForResult when the account setting screen is opened.
     */
    private static final int START_PICASA_ACCOUNT_SETTING = 41;
    /**
     * Set when the list must be reread from the DB at the next onResume; onResume clears it after
     * starting the read.
     */
    private boolean mReloadList = false;
    private boolean isFinish = false;
    private boolean mIsThefirstTime = true;
    private PicasaAccount mSelectedPicasaAccount;
    private boolean mIsPaused = false;
    private boolean mIsLoadAlbumList = true;
    private boolean isLoadFinish =  false;
    /**
     * Static, so every instance shares it; while true, the search thread in requestUserAccount
     * posts no result message.
     */
    private static boolean isTimeOut =  false;
    private AlertDialog alertDialog ;
    /**
     * Built during construction on the main thread, so handleMessage runs on the UI thread even
     * when worker threads send the messages. After the switch, dismissProgressDlg runs once more,
     * so any message, including CONNECTION_ERROR, closes the progress dialog.
     */
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "handleMessage");
            switch (msg.what) {

            // Shows the grid, starts decoding avatars in the background and refreshes the adapter
            // with what it holds now.
            case MSG_LOAD_FINISH:

                setupNoAlbumView(false);

                loadThumbnailsThread();
                notifyDataChanged();
                dismissProgressDlg();
                break;
            case MSG_NO_DATA:
                setupNoAlbumView(true);
                dismissProgressDlg();
                break;
            case CONNECTION_ERROR:
                setupNoAlbumView(true);
                break;
            case MSG_ACCOUNT_INVALID:
                setupNoAlbumView(true);
                dismissProgressDlg();
                break;
                
            // msg.obj carries the account found by requestUserAccount; writing it to the DB is
            // handed to another worker thread.
            case MSG_FINISH_SEARCH:
                dismissProgressDlg();
                setupNoAlbumView(false);
                PicasaAccount account;
                account = (PicasaAccount) msg.obj;
                onSavetoDB(account,Email_sample_account);
                notifyDataChanged(); 
                
                break;
                
            case MSG_SEARCH_ERROR:
                setupNoAlbumView(true);
                dismissProgressDlg();

                break;
                
            // Takes the list built on the worker thread. setAccountAdapter then wraps it in a new
            // adapter and posts MSG_LOAD_FINISH, so thumbnails load only once the adapter holds
            // this list.
            case MSG_LOAD_LIST_FROM_DB_FINISH:
                mPicasaAccountList = (ArrayList<PicasaAccount>) msg.obj;
                setupNoAlbumView(false);
                setAccountAdapter();
                break;
            }
            dismissProgressDlg();
        }
    };
    /**
     * Runs on the UI thread, so workers may call it. A dialog that is already showing is dismissed
     * before the new one replaces it, leaving at most one tracked dialog.
     */
    private void showProgressDlg(final String msg) {
        runOnUiThread(new Runnable() {
            public void run() {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                mProgressDialog = null;
                mProgressDialog = new ProgressDialog(PicasaAccountIconListActivity.this);
                mProgressDialog.setMessage(msg);
                mProgressDialog.setCancelable(false);
                mProgressDialog.show();
            }
        });
    }
    
    private void dismissProgressDlg() {
        runOnUiThread(new Runnable() {
            public void run() {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }
        });
    }
    @Override
    public void onForceStopActivity() {
    }
    /**
     * true shows the no-account text and add-button layout and hides the grid. false hides the
     * text and shows the grid but leaves the add layout as it was. Before setupView has set
     * mTextViewNoAccount, the method changes nothing.
     */
    protected void setupNoAlbumView(boolean isNoAccount) {

        if (mTextViewNoAccount == null) {
            Log.d(TAG, "mTextViewNoAccount=null");
        } else{
            if (isNoAccount){
                Log.d(TAG, "setupNoAlbumView=true");
                mTextViewNoAccount.setVisibility(View.VISIBLE);
                mAccountGridView.setVisibility(View.GONE);
                mAdd_btn_layout.setVisibility(View.VISIBLE);
                
            } else {
                Log.d(TAG, "setupNoAlbumView=false");
                mTextViewNoAccount.setVisibility(View.GONE);
                mAccountGridView.setVisibility(View.VISIBLE);
            }
        }
    }

    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        // Window features must be requested before setContentView, which comes below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mPicasaController = new PicasaController(this);
        mIsThefirstTime = true;
        super.onCreate(savedInstanceState);

        getWindow().setGravity(Gravity.FILL);
        setContentView(R.layout.picasa_account_icon_list_layout);
        
        // setupView creates mAccountAdapter and mAccountGridView, which updateLayout uses just
        // after, so it must come first.
        setupView();
        setTitle(getString(jp.co.zallanor.yubee.R.string.title_picasa_account_list));
        updateLayout(getResources().getConfiguration().orientation);

        Drawable bg = ThemeController.getThemeBackground(getApplicationContext());
        getWindow().setBackgroundDrawable(bg);
        // add check connection network
        if (!WifiUtil.checkWifi(this)) {
            Toast.makeText(this, getResources().getString(R.string.status_network_error), Toast.LENGTH_SHORT).show();
            Message msg = mHandler.obtainMessage(CONNECTION_ERROR);
            mHandler.sendMessage(msg);

        }
        //request user

        if(isTheFirstTimeOpenUserList(this)){
             Log.d(TAG,"--> the first time");
            requestUserAccount(Email_sample_account);
        } else {

            // The DB read is left to onResume, which always follows onCreate.
            mReloadList = true;
        }


    }
    /*
     * Request the sample user into the user list
     */
    private void requestUserAccount(final String email){
        Log.d(TAG, "----requestUserAccount");
        
        showProgressDlg(getString(jp.co.zallanor.yubee.R.string.picasa_loading_user));
        
        new Thread(new Runnable() {
            public void run() {
                try {
                    PicasaAccount account  = searchAccount(email);
                    isLoadFinish = true;
                    if (!isTimeOut) {
                        if (account!=null){
                            Log.d(TAG, "---requestuserAccount---->send message MSG_FINISH_SEARCH ");
    
                            Message msg = mHandler.obtainMessage(MSG_FINISH_SEARCH);
                            msg.obj = account;
                            mHandler.sendMessage(msg);
                        } else{
                            Message msg = mHandler.obtainMessage(MSG_SEARCH_ERROR);
                            mHandler.sendMessage(msg);
                        }
                        
                    }
                  
                } catch (Exception e) {
                    if (!isTimeOut) {
                        Message msg = mHandler.obtainMessage(MSG_SEARCH_ERROR);
                        mHandler.sendMessage(msg);
                    }
                    e.printStackTrace();
                }
            }
        }).start();
}

/*
 * Search the Picasa web accounts for the given email address
 */
private PicasaAccount searchAccount(String email) throws Exception{
    PicasaAccount acc;
    acc = mPicasaController.searchFriends(email);
    return acc;
}
/*
 * Save the found account as selected user in the DB
 */
private void onSavetoDB(final PicasaAccount account, final String email){
    Log.d(TAG, "---- START onSavetoDB");
    new Thread(new Runnable() {
        public void run() {
            if (account != null) {
                account.setUserName(email);
                account.setSelectedInt(1);
                account.setSelected(true);
                account.setSelectedForUserList(true);
                boolean result = mPicasaController.addFriendAccount(account);
                if (result) {
                    Log.d(TAG, "---->save to DB with result=ok---> add Sample Account Successfully");
                    PicasaAccountIconListActivity.updateTheFirstTimeOpenUserList(PicasaAccountIconListActivity.this,false);
                    requestListAccountFromDB();
                } else {
                    Log.d(TAG, "----Error ADD sample USER");
                }
            } else {
                Message msg = mHandler.obtainMessage(MSG_SEARCH_ERROR);
                mHandler.sendMessage(msg);
            }
        }
    }).start();

}


/**
 * Rereads the stored user-list accounts on a worker thread and hands them to mHandler as
 * MSG_LOAD_LIST_FROM_DB_FINISH.
 */
private void requestListAccountFromDB(){
    Log.d(TAG, "-----START requestListAccountFromDB ---> read account data from DB--> save to adapter");
    loadingIndex = 0;
    new Thread(new Runnable() {
    public void run() {
            
        Log.d(TAG, "-------RequsetListAccountFromDB ");
        // The empty list is replaced on the next line. If the controller throws, the field is left
        // as it was and no finish message is sent.
        ArrayList<PicasaAccount> accountList = new ArrayList<PicasaAccount>();
     
        try {
            accountList = mPicasaController.getAccountsInUserList();
            for ( PicasaAccount account: accountList){
                // Each account gets the default avatar first, so the grid shows a placeholder
                // until loadThumbnailsThread swaps in the decoded image.
                account.setAvatarDrawable(getResources().getDrawable(R.drawable.ic_avatar));
            }
                Log.d(TAG, "-->AccountList From DB size :" + accountList.size());
                Log.d(TAG, "-->Now, send Flag LOAD FROM AB finish");
                Message msg = mHandler.obtainMessage(MSG_LOAD_LIST_FROM_DB_FINISH);
                msg.obj = accountList;
                mHandler.sendMessage(msg);
            
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}).start();

}
/**
 * Called from mHandler on the UI thread. The grid gets a fresh adapter over mPicasaAccountList
 * instead of the one made in setupView.
 */
private void setAccountAdapter(){
    Log.d(TAG, "--- START set Account adapter: mPicasaAccountList to AccountAdapter");
    mAccountAdapter = new PicasaAccountIconAdapter(this, mPicasaAccountList);
    mAccountGridView.setAdapter(mAccountAdapter);
    Log.d(TAG, "--- Account Adapter Size: "+mAccountAdapter.getCount());
    Log.d(TAG, "--- Now, send Flag MSG LOAD FINISH to load thumnail");
    Message msg = mHandler.obtainMessage(MSG_LOAD_FINISH);
    mHandler.sendMessage(msg);

    
}
/**
 * Decodes the image at url to 60×60. Any exception is swallowed and null is returned, which
 * loadThumbnails treats as "use the default avatar".
 */
private static Drawable parseThumbnail(String url) {
    Drawable drawable = null;
    try {
        final ImageResolution scalingResolution = new ImageResolution(60, 60);
        final ImageResolution expectedResolution = new ImageResolution(60, 60);
        drawable = ImageOperation.decodeDrawable(url, scalingResolution, expectedResolution);
    } catch (Exception e) {
        e.printStackTrace();
    }
    return drawable;
}

/**
 * commit writes synchronously and returns only after the preference is stored, so the next
 * isTheFirstTimeOpenUserList call sees the new value.
 */
public static void updateTheFirstTimeOpenUserList(final Context context,boolean status) {
    Log.d(TAG, "---- START update The First Time OpenUserList ---> change to status : False");
    final SharedPreferences share = PreferenceManager.getDefaultSharedPreferences(context);
    final SharedPreferences.Editor edit = share.edit();
    edit.putBoolean("key_first_time_open_userlist", status);
    edit.commit();
}
/**
 * A missing key reads as true, so a fresh install counts as a first open.
 */
public static boolean isTheFirstTimeOpenUserList(final Context context) {

    final SharedPreferences share = PreferenceManager.getDefaultSharedPreferences(context);
    return share.getBoolean("key_first_time_open_userlist", true);
}

/**
 * Binds views and creates an empty adapter, so updateLayout and notifyDataChanged have an adapter
 * before any data arrives. Long-press opens the context menu because the activity is registered as
 * its listener.
 */
private void setupView() {
    mTextViewNoAccount = (TextView) findViewById(R.id.no_accounts);
    mTextViewAddUser = (TextView) findViewById(R.id.picasa_add_button_text);
    mTextViewAddUser.setText(getString(jp.co.zallanor.yubee.R.string.picasa_add_user));
    mAdd_btn_layout = (RelativeLayout) findViewById(R.id.picasa_add_btn_layout);
    mAddUser = (ImageView) findViewById(R.id.picasa_add_button);

    Drawable addmoreIcon = ThemeController.getThemeAddMoreIcon(this);
    mAddUser.setImageDrawable(addmoreIcon);

    mAccountGridView = (GridView) findViewById(R.id.picasa_account_icon_list);
    mAccountGridView.setOnItemClickListener(this);
    mAccountGridView.setOnItemLongClickListener(this);
    mAccountGridView.setOnCreateContextMenuListener(this);

    mAccountAdapter = new PicasaAccountIconAdapter(this);
    mAccountGridView.setAdapter(mAccountAdapter);

    // Only in FATHER_MODE can the add-button layout be clicked; in every other mode it is
    // disabled.
    if (YubeePhotoFrame.getYubeeMode(getApplicationContext()) == EYubeeMode.FATHER_MODE) {
        mAdd_btn_layout.setOnClickListener(this);
        mAdd_btn_layout.setEnabled(true);
    } else {
        mAdd_btn_layout.setEnabled(false);
    }
    


}
/**
 * Walks the adapter on a worker thread. Each account's image is decoded in turn, and each call to
 * loadThumbnails posts its own grid refresh, so avatars appear one by one.
 */
private void loadThumbnailsThread() {
    Log.i(TAG, "----> WE load All Thumbnail HERE->START" + "adapter get member :" + mAccountAdapter.getCount());
    new Thread(new Runnable() {
        public void run() {
            for (int i = 0; i < mAccountAdapter.getCount(); i++) {
                PicasaAccount account = mAccountAdapter.getItem(i);
                Log.d(TAG, "load thumnail for account name :" + account.getDisplayName());
                Log.i(TAG, "load thumnail for account auth :" + account.getAuth() + " selected : "
                        + account.getSelectedInt());

                loadThumbnails(account);
            }

            Log.i(TAG, "load All Thumbnail->END");
        }
    }).start();
}
/**
 * The logging loop reads the adapter on the caller's thread; only the refresh itself is posted to
 * the UI thread.
 */
public void notifyDataChanged() {
    Log.d(TAG, "--START Notifydatachange : --->");
    for (int i = 0; i < mAccountAdapter.getCount(); i++){
        Log.d(TAG, "--adapter have : --->"+mAccountAdapter.getItem(i).getUserName());

    }

    runOnUiThread(new Runnable() {
        public void run() {
            mAccountAdapter.notifyDataSetChanged();
        }
    });
}

protected boolean isEnableTitleBar() {
    return false;
}

protected void loadAccountList() {
    showProgressDlg(true);
    // The adapter is emptied before the task fills mPicasaAccountList again.
    mAccountAdapter.clear();
    new AccountListLoaderTask().execute();
}

/**
 * Builds a new non-cancelable searching dialog and replaces the field's old reference.
 */
private void initSearchingProgressDlg() {
    mSearchDialog = new ProgressDialog(this);
    mSearchDialog.setCancelable(false);
    mSearchDialog.setMessage(getString(R.string.searching_title));
}

private ProgressDialog mSearchDialog = null;

/**
 * Any showing dialog is dismissed, then a fresh one is built every time, and it is shown only when
 * show is true.
 */
protected void showSearchProgessDlg(final boolean show) {
    runOnUiThread(new Runnable() {
        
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

protected void searchAccountList() {
    showSearchProgessDlg(true);
    mAccountAdapter.clear();
    new AccountListLoaderTask().execute();
}
/**
 * Runs onLoadAccountList off the UI thread. It has no onPostExecute, so results reach the UI
 * through mHandler messages.
 */
private class AccountListLoaderTask extends AsyncTask<Void, Void, Void> {

    @Override
    protected Void doInBackground(Void... params) {

        if (!isCancelled()) {
            Log.d(TAG, "start load account list in Asyn Task");
            onLoadAccountList();
            showProgressDlg(false);
        }

        return null;
    }
}

/**
 * Column and row counts come from YubeeUtils for the current screen; the adapter also gets the
 * orientation to size its cells.
 */
private void updateLayout(int orientation) {
    mAccountAdapter.updateOrientation(orientation);
    mAccountGridView.setNumColumns(YubeeUtils.getNumberColumInAlbumScreen(this));
    mAccountAdapter.setNumberRows(YubeeUtils.getNumberRowInAlbumScreen(this));
}

/**
 * Called when the system delivers a configuration change to the live activity rather than
 * recreating it. The adapter and grid are resized for the new orientation.
 */
@Override
public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);

    // orientation changed -> call update
    mAccountAdapter.onConfigurationChanged(newConfig);
    updateLayout(newConfig.orientation);
}

@Override
protected void onResume() {
    Log.i(TAG, "onResume");
    mIsPaused = false;
    super.onResume();

    // mReloadList is set after a non-first onCreate, after an item tap and before the setting
    // screen opens, so returning to this screen rereads the DB once.
    if (mReloadList) {
        requestListAccountFromDB();
        mReloadList = false;
    }
}

@Override
protected void onPause() {
    Log.i(TAG, "onPause");
    mIsThefirstTime = false;
    mIsPaused = true;
    super.onPause();
}

@Override
protected void onDestroy() {
    Log.i(TAG, "onDestroy");
    super.onDestroy();

}

/**
 * After the null, empty and range checks, the tapped account is marked selected and every other
 * non-null account unselected, each stored through updateAccount. Returning later reloads the
 * list. If the controller reports a selected account, the album screen opens; otherwise a toast
 * asks the user to choose one.
 */
public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    if (mPicasaAccountList != null && mPicasaAccountList.size() > 0) {
        if (position >= 0 && position < mPicasaAccountList.size()) {
            if (mPicasaAccountList.get(position) != null) {
                for (int i = 0; i < mPicasaAccountList.size(); i++) {
                    if (mPicasaAccountList.get(i) != null) {
                        if (i == position) {
                            mPicasaAccountList.get(i).setSelected(true);
                            mPicasaAccountList.get(i).setSelectedInt(1);
                            mPicasaController.updateAccount(mPicasaAccountList.get(i));

                        } else {
                            mPicasaAccountList.get(i).setSelected(false);
                            mPicasaAccountList.get(i).setSelectedInt(0);
                            mPicasaController.updateAccount(mPicasaAccountList.get(i));

                        }
                    }
                }
              
                notifyDataChanged();
                mReloadList = true;
                
               try {
                if (mPicasaController.checkAnySelectedAccountInList()) {
                     Intent intent = new Intent(PicasaAccountIconListActivity.this, PicasaAlbumActivity.class);
                     startActivity(intent);
                }else if (mPicasaAccountList.isEmpty()){
                    startPicasaAccSetting();
                    
                }else{
                    Toast.makeText(PicasaAccountIconListActivity.this, getString(jp.co.zallanor.yubee.R.string.notice_select_account), Toast.LENGTH_SHORT)
                    .show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            } else {
                Log.e(TAG, "onItemClick->account pos=" + position + ", null");
            }
        } else {
            Log.e(TAG, "onItemClick->pos=" + position + ", is larger than size of list");
        }
    } else {
        Log.e(TAG, "onItemClick->account list is null or empty");
    }
}

/**
 * Remembers the pressed account for onContextItemSelected. Returning false leaves the long-press
 * unconsumed, so the context menu registered in setupView still opens.
 */
public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
    Log.d(TAG, "you clicked on " + mPicasaAccountList.get(position).getDisplayName());
    mSelectedPicasaAccount = mPicasaAccountList.get(position);
    return false;
}
/**
 * Item 291, the delete choice, is offered only in FATHER_MODE; in other modes the menu has only
 * its header.
 */
@Override
public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);
    menu.setHeaderTitle(R.string.menu);
    if (YubeePhotoFrame.getYubeeMode(getApplicationContext()) == EYubeeMode.FATHER_MODE) {
        menu.add(0, 291, 0, jp.co.zallanor.yubee.R.string.picasa_start_delete_user);
    }
}

/**
 * Item 291 takes the long-pressed account out of the user list by clearing its three selection
 * flags, stores it, then rereads the list. This depends on onItemLongClick having set
 * mSelectedPicasaAccount first.
 */
@Override
public boolean onContextItemSelected(MenuItem item) {

    switch (item.getItemId()) {
        case 291:
            mSelectedPicasaAccount.setSelectedForUserList(false);
            mSelectedPicasaAccount.setSelected(false);
            mSelectedPicasaAccount.setSelectedInt(0);
            mPicasaController.updateAccount(mSelectedPicasaAccount);
            requestListAccountFromDB();
            break;
    }
 
    return super.onContextItemSelected(item);
}

@Override
public void setTitle(CharSequence title) {
    super.setTitle(title);

    // The custom title bar text is updated only if this layout contains it.
    TextView text = (TextView) findViewById(R.id.titlebar_text_left);
    if (text != null) {
        text.setText(title);
    }
}
/**
 * Runs on the thread from loadThumbnailsThread. With an empty list it only sets isFinish.
 * Otherwise it decodes the account's thumbnail, falls back to the default avatar when decoding
 * yields null, and posts a grid refresh.
 */
protected void loadThumbnails(PicasaAccount account) {
    if (account != null) {
            Log.d(TAG, "----->ThreadLoadingThumbnail start index: " + loadingIndex);
            if (mPicasaAccountList.size() <= 0) {
                isFinish = true;
            } else {
                Log.d(TAG, "----->ThreadLoadingThumbnail name: " + mPicasaAccountList.get(loadingIndex).getDisplayName());

                final String path = account.getThumbnail();
                final Drawable drawable = parseThumbnail(path);
                
                if (drawable == null) {
                    Log.d(TAG, "ICON user is null--> set default icon to this account");
                    account.setAvatarDrawable(getResources().getDrawable(R.drawable.ic_avatar));

                } else {
                    Log.d(TAG, "ICON user is NOT null--> set this icon to account");
                    account.setAvatarDrawable(drawable);
                }
               
                notifyDataChanged();

                isFinish = true;
            }

    }

}
/**
 * When mIsLoadAlbumList is false, the dialog is hidden and nothing is read. Otherwise
 * mPicasaAccountList is replaced and MSG_LOAD_FINISH is sent, but the adapter is not rebuilt here,
 * unlike with MSG_LOAD_LIST_FROM_DB_FINISH.
 */
protected void onLoadAccountList() {

    Log.d(TAG, "Start loading picasa account list...");
    if (!mIsLoadAlbumList) {
        Log.w(TAG, "flag mIsLoadAlbumList = " + mIsLoadAlbumList + " we don't reload photo list");
        showProgressDlg(false);
    } else {
        try {
            mPicasaAccountList = mPicasaController.getAccountsInUserList();
            Log.d(TAG, "load finish photo list, send handler");
            mHandler.sendEmptyMessage(MSG_LOAD_FINISH);

            notifyDataChanged();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

/**
 * The add-button layout is the only view given this listener, and only in FATHER_MODE.
 */
public void onClick(View v) {
    switch (v.getId()) {
        case R.id.picasa_add_btn_layout:
            startPicasaAccSetting();
            break;

        default:
            break;
    }

}
/**
 * Sets mReloadList first, so returning from the setting screen triggers a DB reread in onResume.
 */
private void startPicasaAccSetting(){
    mReloadList = true;
    Intent accountSettingIntent = new Intent();
    accountSettingIntent.setClass(PicasaAccountIconListActivity.this, PicasaAccountSetting.class);
    startActivityForResult(accountSettingIntent, START_PICASA_ACCOUNT_SETTING);
}
@Override
public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean ret = false;
    Log.d(TAG, "onKeyDown keyCode "+keyCode);
    // Back finishes this screen directly and consumes the event; every other key goes to the
    // default handling.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
        Log.d(TAG, "onKeyDown-back");
       finish();
        ret =  true;
    } else {
        ret = super.onKeyDown(keyCode, event);
    }
    return ret;
}
}
