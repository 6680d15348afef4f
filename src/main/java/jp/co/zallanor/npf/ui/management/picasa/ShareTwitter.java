/*
 * Lets the user post a short message to Twitter, made of the link passed in the "linkSharePath"
 * extra followed by their own text. On creation it checks SharedPreferences for four stored
 * credentials. If any is missing and Wi-Fi is on, it fetches an OAuth request token in the
 * background and opens the authorization page in a browser. The browser returns to onNewIntent at
 * CALLBACK_URL, where the verifier is traded for an access token, the credentials are saved and
 * the login check runs again. Pressing upload shows a progress dialog and posts the joined text
 * through TwitterService.updateStatus on a background task, then closes the activity.
 */
package jp.co.zallanor.npf.ui.management.picasa;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.soldarix.lib.app.ActivityCustomize;
import com.soldarix.lib.util.Log;
import com.soldarix.lib.util.WifiUtil;

import jp.co.zallanor.photoframe.R;

import oauth.signpost.OAuthProvider;
import oauth.signpost.basic.DefaultOAuthProvider;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;

import twitter4j.auth.AccessToken;

public class ShareTwitter extends ActivityCustomize implements
		View.OnClickListener {
	private static final String TAG = "ShareTwitter"; 
	/**
	 * Private preferences file holding the credentials under the keys consumer_key,
	 * consumer_secret, access_key and access_secret; setTwitter, getTwitter, checkSigninTwitter
	 * and removeTwitter all use this one file.
	 */
	public static final String PREFER_NAME = "jp.co.zallanor.photoframe.launcher.twitter";

	private WifiManager mWifiManager;
	private ProgressDialog mProgressLoading;
	
	/**
	 * Both are created in askOAuth and must still be held when onNewIntent runs, because the
	 * request token kept inside consumer is what gets traded for the access token there.
	 */
	private OAuthProvider provider;
	private CommonsHttpOAuthConsumer consumer;
	public static String CONSUMER_KEY = "YOUR_CONSUMER_KEY";
	public static String CONSUMER_SECRET = "YOUR_CONSUMER_SECRET";
	/**
	 * onNewIntent only handles intents whose data URI starts with this value; the authorization
	 * request names it as the return address.
	 */
	private String CALLBACK_URL = "ypf://oauthyubee";
	private ProgressDialog mProgressConnecting;

	private EditText mTwitterEdit;
	private TextView mTextViewCount;
	private Button mUpload;
	private Button mCancel_Upload;
	
	private String mlinkPicasaPath = "";
	private String message;
	/**
	 * Filled by updateStatusTwitter from getTwitter and indexed by the four *_ITEM values below,
	 * which match the order getTwitter writes.
	 */
	private String[] mSecurityStrings = new String[4];
	private int CONSUMER_KEY_ITEM = 0;
	private int CONSUMER_SECRET_ITEM = 1;
	private int ACCESS_KEY_ITEM = 2;
	private int ACCESS_SECRET_ITEM = 3;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_LEFT_ICON);

		setContentView(R.layout.share_twitter_view);
		
		getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
                android.R.drawable.ic_dialog_info);
		
		// The caller must supply a "linkSharePath" string here; setupView and the text watcher
		// call methods on it, so it has to be non-null.
		mlinkPicasaPath = getIntent().getExtras().getString("linkSharePath");
		
        // setup button.
        setupView();
		
		// Runs after setupView because, in the signed-in branch, it replaces the layout and binds
		// the widgets again.
		onCheckLogin();
		
		setTitle(getString(jp.co.zallanor.yubee.R.string.title_attached_msg));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.upload_btn:{
			Log.d(TAG, "click SHARE button");

			// A new dialog is built on each click and kept in the field so the task's
			// onPostExecute can dismiss it. Its Cancel button only hides the dialog; the upload
			// task keeps running.
			mProgressLoading = new ProgressDialog(this);
			mProgressLoading.setCancelable(false);
			mProgressLoading.setTitle(getString(jp.co.zallanor.yubee.R.string.menu_upload_twitter));
			mProgressLoading.setMessage(getString(jp.co.zallanor.yubee.R.string.progress_dialog_uploaddata_msg));
			mProgressLoading.setButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					mProgressLoading.dismiss();
				}
			});
			mProgressLoading.show();

			// marge message
			message = new StringBuilder(String.valueOf(mlinkPicasaPath)).append(" ").append(mTwitterEdit.getText().toString()).toString();
			// message is set in the field just before the task starts, and doInBackground reads it
			// from there. For example, a 20-character link and 50 typed characters give a
			// 71-character message.
			new UploadDataTask_TakePhoto().execute();			
			break;
		}
		case R.id.cancel_upload_btn:
			finish();
			break;
		}
	}
	
	private void setupView() {
		// setup button.
		mUpload = (Button) findViewById(R.id.upload_btn);
		mUpload.setOnClickListener(this);
		mCancel_Upload = (Button) findViewById(R.id.cancel_upload_btn);
		mCancel_Upload.setOnClickListener(this);
		
		// setup edit text
		mTwitterEdit = (EditText) findViewById(R.id.twitter_edit);
		mTwitterEdit.addTextChangedListener(mTextEditorWatcher);
		
		mTextViewCount = (TextView) findViewById(R.id.twitter_edit_count);
		
		// Caps typed text so that link, one space and text fit in 140 characters. With a
		// 23-character link the cap is 140 - 24 = 116.
		InputFilter maxLengthFilter = new InputFilter.LengthFilter(140 - (mlinkPicasaPath.toString().length() + 1));
		mTwitterEdit.setFilters(new InputFilter[] {maxLengthFilter});
	}
	
	private final TextWatcher mTextEditorWatcher = new TextWatcher() {
	    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
	    public void onTextChanged(CharSequence s, int start, int before, int count) {
	    	// Shows how many characters remain, using the same sum as the filter. With a
	    	// 23-character link and 10 typed characters it shows 140 - (10 + 23 + 1) = 106.
	    	mTextViewCount.setText(String.valueOf(140 - (s.length() + mlinkPicasaPath.toString().length() + 1)));
	    }
	    public void afterTextChanged(Editable s) {}
	};
	
    private void showDialog() {
        // Shown while askOAuth fetches the request token and dismissed in its onPostExecute;
        // cancelling it does not stop the request.
        mProgressConnecting = new ProgressDialog(this);
        mProgressConnecting.setTitle(jp.co.zallanor.yubee.R.string.Twitter_connection);
        mProgressConnecting.setCancelable(true);
        mProgressConnecting.setMessage(getString(jp.co.zallanor.yubee.R.string.Twitter_connecting));
        mProgressConnecting.setButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            	mProgressConnecting.dismiss();
            }
        });
        mProgressConnecting.show();
    }
	
	private void onCheckLogin() {
		// Counts as signed in only when all four stored strings are non-empty.
		if (!ShareTwitter.checkSigninTwitter(this)) {
			// not signed in yet, so start authorization.
			Toast.makeText(getApplicationContext(), jp.co.zallanor.yubee.R.string.Twitter_VerifyAuthorization, Toast.LENGTH_SHORT).show();
			
	        // Authorization is tried only over Wi-Fi. Otherwise a toast is shown and the activity
	        // stays open, with onResume leaving upload disabled because no credentials are stored.
	        if (WifiUtil.checkWifi(getApplicationContext())) {
	            Log.d("Wifi State", "==> Wifi ENABLE");
	            askOAuth();
	        } else {
	            Toast.makeText(getApplicationContext(), jp.co.zallanor.yubee.R.string.Wifi_disable, Toast.LENGTH_LONG).show();
	        }
		} else {
			// if signed, then go send message.
			ShareTwitter.getTwitter(this);
			// Inflating the layout again replaces the widgets built in onCreate, so setupView must
			// run again to reattach listeners and the length filter; text typed earlier is lost.
			setContentView(R.layout.share_twitter_view);
			// setup button.
	        setupView();
		}
	}
	
	private void askOAuth() {
        showDialog();
        // The same static CONSUMER_KEY and CONSUMER_SECRET are later stored by onNewIntent
        // together with the access token.
        consumer = new CommonsHttpOAuthConsumer(CONSUMER_KEY, CONSUMER_SECRET);
		provider = new DefaultOAuthProvider("http://api.twitter.com/oauth/request_token", "http://api.twitter.com/oauth/access_token", "http://api.twitter.com/oauth/authorize");
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    // Runs off the UI thread because it makes network requests. It returns the
                    // authorization URL carrying the request token; any failure turns into null.
                    return provider.retrieveRequestToken(consumer, CALLBACK_URL);
                } catch (Exception e) {
                    e.printStackTrace();
                    System.out.println("Error = " + e.toString());
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String authUrl) {
                mProgressConnecting.dismiss();
                if (authUrl != null) {
                    try {
                        // NO_HISTORY keeps the browser page out of the back stack once the user
                        // leaves it, and the return through CALLBACK_URL arrives in onNewIntent.
                        Intent send = new Intent(Intent.ACTION_VIEW, Uri.parse(authUrl)).setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_FROM_BACKGROUND);

                        startActivity(send);
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        System.out.println("Error = " + e.toString());
                    }
                }
                // Reached when no URL was obtained or the browser could not be started; the
                // activity then closes.
                Toast.makeText(ShareTwitter.this, getString(jp.co.zallanor.yubee.R.string.Twitter_authentication_fails), Toast.LENGTH_LONG).show();
                finish();
            }
        }.execute();
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// HOME and BACK both finish the activity before the key is passed on to the superclass.
		case KeyEvent.KEYCODE_HOME:
			finish();
			break;
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
    @Override
    protected void onNewIntent(Intent intent) {
        Log.d(TAG, "onNewIntent");
        super.onNewIntent(intent);
        Log.d("NewIntent", "==>new intent run()");
        Uri uri = intent.getData();
        // Only callback URIs are processed here; any other new intent goes straight to the login
        // check below.
        if (uri != null && uri.toString().startsWith(CALLBACK_URL)) {
            String verifier = uri.getQueryParameter(oauth.signpost.OAuth.OAUTH_VERIFIER);

            try {
                // Uses the request token held in consumer since askOAuth, together with the
                // verifier. On success consumer holds the access token and secret that are stored
                // next. If provider or consumer is null in this instance, the exception is caught
                // like any other failure and a toast is shown.
                provider.retrieveAccessToken(consumer, verifier);

                AccessToken a = new AccessToken(consumer.getToken(), consumer.getTokenSecret());
                ShareTwitter.setTwitter(this, CONSUMER_KEY, CONSUMER_SECRET, a.getToken(), a.getTokenSecret());
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, getString(jp.co.zallanor.yubee.R.string.Twitter_authentication_fails), Toast.LENGTH_LONG).show();
            }
        }
        // When return to app from authentication service, then check
        onCheckLogin();
    }
	
	/**
	 * All four keys are written in one commit. commit runs synchronously and returns false on
	 * failure, and the result is reported with a toast, so call this on a thread that can show
	 * toasts.
	 */
	public static void setTwitter(Context ct, String consumer_key,
			String consumer_secret, String access_key, String access_secret) {
		SharedPreferences pref = ct.getSharedPreferences(PREFER_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("consumer_key", consumer_key);
		editor.putString("consumer_secret", consumer_secret);
		editor.putString("access_key", access_key);
		editor.putString("access_secret", access_secret);

		if (!editor.commit()) {
			Toast.makeText(ct, ct.getString(jp.co.zallanor.yubee.R.string.save_twitter_unsuccess),
					Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(ct, ct.getString(jp.co.zallanor.yubee.R.string.save_twitter_success),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Returns {consumer key, consumer secret, access key, access secret} in that order. A key that
	 * was never stored comes back as "", never null.
	 */
	public static String[] getTwitter(Context ct) {
		String[] mSecurityStrings = new String[4];
		int CONSUMER_KEY_ITEM = 0;
		int CONSUMER_SECRET_ITEM = 1;
		int ACCESS_KEY_ITEM = 2;
		int ACCESS_SECRET_ITEM = 3;
		SharedPreferences pref = ct.getSharedPreferences(PREFER_NAME,
				Context.MODE_PRIVATE);
		mSecurityStrings[CONSUMER_KEY_ITEM] = pref.getString("consumer_key", "");
		mSecurityStrings[CONSUMER_SECRET_ITEM] = pref.getString("consumer_secret", "");
		mSecurityStrings[ACCESS_KEY_ITEM] = pref.getString("access_key", "");
		mSecurityStrings[ACCESS_SECRET_ITEM] = pref.getString("access_secret", "");
		return mSecurityStrings;
	}
	
	/**
	 * Reads the same four values as getTwitter and returns true only when none of them is empty.
	 */
	public static boolean checkSigninTwitter(Context ct) {
		String[] mSecurityStrings = new String[4];
		int CONSUMER_KEY_ITEM = 0;
		int CONSUMER_SECRET_ITEM = 1;
		int ACCESS_KEY_ITEM = 2;
		int ACCESS_SECRET_ITEM = 3;
		SharedPreferences pref = ct.getSharedPreferences(PREFER_NAME,
				Context.MODE_PRIVATE);
		mSecurityStrings[CONSUMER_KEY_ITEM] = pref.getString("consumer_key", "");
		mSecurityStrings[CONSUMER_SECRET_ITEM] = pref.getString("consumer_secret", "");
		mSecurityStrings[ACCESS_KEY_ITEM] = pref.getString("access_key", "");
		mSecurityStrings[ACCESS_SECRET_ITEM] = pref.getString("access_secret", "");
		if ((mSecurityStrings[CONSUMER_KEY_ITEM].equals(""))
				|| (mSecurityStrings[CONSUMER_SECRET_ITEM].equals(""))	
				|| (mSecurityStrings[ACCESS_KEY_ITEM].equals(""))
				|| (mSecurityStrings[ACCESS_SECRET_ITEM].equals(""))) {
			return false;
		}
		return true;
	}
	
	/**
	 * Clears every key in the file, not just the four credentials, so checkSigninTwitter returns
	 * false afterwards.
	 */
	public static void removeTwitter(Context context) {
		// remove all key of twitter
		SharedPreferences pref = context.getSharedPreferences(PREFER_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.clear();
		if (edit.commit()) {
			Toast.makeText(context, context.getString(jp.co.zallanor.yubee.R.string.signout_success), Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(context, context.getString(jp.co.zallanor.yubee.R.string.signout_unsuccess), Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "--onDestroy() of " + TAG);
	}
	
		
	@Override
    protected void onResume() {
		super.onResume();
		Log.d(TAG, "-onResume()");
		
		// check if logged in, and enable Upload button.
		checkEnableUploadBtn();

	}
	
	private void checkEnableUploadBtn() {
        if (ShareTwitter.checkSigninTwitter(this)) {
        	mUpload.setEnabled(true);
        } else {
        	mUpload.setEnabled(false);
        }
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Log.d(TAG, "onPause");
	}
	
	
	// execute for background task to upload data.
	private class UploadDataTask_TakePhoto extends AsyncTask<Object, Void, Boolean> {
		/**
		 * Left empty because onClick shows the progress dialog before calling execute.
		 */
		@Override
		public void onPreExecute() {
		
		}
		/**
		 * An empty or whitespace-only message gives false without a network call, and any
		 * exception also gives false.
		 */
		@Override
		public Boolean doInBackground(Object... params) {
			Boolean sent = false;
			try {
				Log.d("LINK", "===>BEGIN Run update");
				Log.d("LINK", "===>Message is : " + mlinkPicasaPath);
				Log.d("LINK", "===>Message's length is : " + mlinkPicasaPath.length());

				if (message.toString().trim().length() > 0) {
					sent = updateStatusTwitter(message.toString());
				} else {
					sent = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				sent = false;
			}
			
			return sent;
		}

		@Override
		public void onPostExecute(Boolean result) {
			Log.d(TAG, "--TwitterUpdate -> onPostExecute() result="+result);
			
			// The activity closes after either result, so a failed post cannot be retried from
			// this screen.
			if (result) {
				Toast.makeText(ShareTwitter.this, jp.co.zallanor.yubee.R.string.twitter_notify_success, Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(ShareTwitter.this, jp.co.zallanor.yubee.R.string.twitter_notify_unsuccess, Toast.LENGTH_LONG).show();
			}
			mProgressLoading.dismiss();
			finish();
		}
	}
		
	/**
	 * Reloads the credentials on every call. A null message or one longer than 140 characters
	 * returns false without posting. For example, a 20-character link, a space and 119 characters
	 * is exactly 140 and is sent.
	 */
	private boolean updateStatusTwitter(String message) {
		boolean check = false;

		Log.d("LINK", "===> in run update");
		mSecurityStrings = getTwitter(this);
		Log.d("Check Message Twitter", message);
		if ((message != null) && (message.length() <= 140)) {
			System.out.println("updateStatusTwitter 1");
			check = TwitterService.updateStatus(message,
					mSecurityStrings[CONSUMER_KEY_ITEM],
					mSecurityStrings[CONSUMER_SECRET_ITEM],
					mSecurityStrings[ACCESS_KEY_ITEM],
					mSecurityStrings[ACCESS_SECRET_ITEM]);
		}

		return check;
	}
}
