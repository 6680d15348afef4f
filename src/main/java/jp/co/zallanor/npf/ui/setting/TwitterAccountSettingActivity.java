/*
 * Shows whether a Twitter account is signed in, and switches that state through the status icon.
 * setupView checks the stored credentials and, when signed in, loads the username and avatar on a
 * worker thread. Tapping the icon either clears the stored credentials, or, on Wi-Fi only, starts
 * OAuth. askOAuth creates the consumer and provider, gets a request token and opens the authorize
 * page in a browser. When an intent returns with CALLBACK_URL, onNewIntent trades the verifier for
 * an access token using that same consumer and provider, saves it, and refreshes the view. For
 * this reason, the callback works only after askOAuth has run in this instance. isOnline is shared
 * by all these paths.
 */
package jp.co.zallanor.npf.ui.setting;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.soldarix.dpf.twitter.TwitterService;
import com.soldarix.dpf.twitter.TwitterUserInfo;
import com.soldarix.lib.util.Log;
import com.soldarix.lib.util.WifiUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import jp.co.zallanor.npf.ui.management.picasa.ShareTwitter;
import jp.co.zallanor.photoframe.R;
import jp.co.zallanor.yubee.controller.ThemeController;

import oauth.signpost.OAuthProvider;
import oauth.signpost.basic.DefaultOAuthProvider;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;

import twitter4j.auth.AccessToken;

public class TwitterAccountSettingActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "TwitterAccountSettingActivity";
	
	/**
	 * True while credentials are stored. It chooses between login and logout on an icon click, and
	 * gates the worker thread's result.
	 */
	private boolean isOnline;
	/**
	 * Sent with the request token and matched by prefix in onNewIntent.
	 */
	private String CALLBACK_URL = "ypf://oauthyubeetologin";

	private ImageView mAvatar ;
	private TextView mTextStatus;
	private TextView mUsername ;
	private ImageView mStatusIcon;
	private Button mLoginButton;
	private Button mLogoutButton ;
	private ProgressDialog mProgressConnecting;
	/**
	 * Created in askOAuth and kept across the browser round trip, because the consumer holds the
	 * request token that onNewIntent needs.
	 */
	private OAuthProvider provider;
	private CommonsHttpOAuthConsumer consumer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		getWindow().setGravity(Gravity.FILL);
		Log.i(TAG,"===>## Operation ## Start Twitter Account Setting");
		setContentView(R.layout.twitter_account_setting);
		setTitle(jp.co.zallanor.yubee.R.string.twitter_acc_setting_title);
			
		setupView();
		// Set background
				android.graphics.drawable.Drawable bg = ThemeController
						.getThemeBackground(getApplicationContext());
				this.getWindow().setBackgroundDrawable(bg);

	}
	
	
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		TextView text = (TextView) findViewById(R.id.titlebar_text_left);
		if (text != null) {
			text.setText(title);
		}
	}
	

	private void setupView() {
		mAvatar = (ImageView) findViewById(R.id.twitter_avatar);
		mUsername = (TextView) findViewById(R.id.twitter_username);
		mStatusIcon = (ImageView) findViewById(R.id.twitter_icon);
		mTextStatus = (TextView) findViewById(R.id.twitter_text_instructor);
		

		// The status icon is the only view that reacts to clicks on this screen.
		mStatusIcon.setOnClickListener(this);

		// When signed in, the name and avatar are fetched over the network on a worker thread, and
		// shown unless the user has signed out meanwhile.
		if (ShareTwitter.checkSigninTwitter(this)) {
			mStatusIcon.setImageResource(R.drawable.ic_twitter_press_onto_of);
			isOnline = true;
			mTextStatus.setText(jp.co.zallanor.yubee.R.string.press_to_logout_twitter);
			new Thread(new Runnable() {
				public void run() {
					final String userName = onSetTwitterUsername();
					final Bitmap avatar = getBitmapFromURL(onSetTwitterAvatar());
					runOnUiThread(new Runnable() {
						public void run() {
							// Skips the update if the user signed out while the fetch was running.
							if (isOnline) {
								mUsername.setText(userName);
								mAvatar.setImageBitmap(avatar);
							}
						}
					});
				}
			}).start();
		
		}else{
			mUsername.setText(getString(jp.co.zallanor.yubee.R.string.Twitter_notify_login));
		}
		
	}
	
	/**
	 * Builds a TwitterService from the stored strings, passing elements 2 and 3 before 0 and 1,
	 * and verifies the account to read its thumbnail URL. Any exception is logged and null is
	 * returned.
	 */
	private String onSetTwitterAvatar() {
		String AvtURL = null ;
		try {
			String[] mSecurityStrings = ShareTwitter.getTwitter(this);
			TwitterService twit = new TwitterService(this, mSecurityStrings[2],
					mSecurityStrings[3], mSecurityStrings[0],
					mSecurityStrings[1]);
			TwitterUserInfo account = twit.verifyingTwitterAccount();
			Log.d(TAG, "===>verifyingTwitterAccount: "
					+ twit.verifyingTwitterAccount());
			AvtURL = account.getThumbnailURL();

		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, e.toString());
			
		}
	return AvtURL ;
	}
	/**
	 * Same lookup as onSetTwitterAvatar, but returns the username, or null on any exception.
	 */
	private String onSetTwitterUsername() {
		String userName = null ;
		try {
			String[] mSecurityStrings = ShareTwitter.getTwitter(this);
			TwitterService twit = new TwitterService(this, mSecurityStrings[2],mSecurityStrings[3], mSecurityStrings[0],
					mSecurityStrings[1]);
			TwitterUserInfo account = twit.verifyingTwitterAccount();
			Log.d(TAG, "===>verifyingTwitterAccount: "+ twit.verifyingTwitterAccount());
			userName = account.getUsername();

		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, e.toString());
			
		}
	return userName ;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG,"-onResume()");

	}

	@Override
	protected void onNewIntent(Intent intent) {
		Log.d(TAG, "onNewIntent");
		super.onNewIntent(intent);
		Log.d("NewIntent", "==>new intent run()");
		Uri uri = intent.getData();
		// Intents without data, or whose data does not start with CALLBACK_URL, are ignored.
		if (uri != null && uri.toString().startsWith(CALLBACK_URL)) {
			String verifier = uri.getQueryParameter("oauth_verifier");
			try {
				// this will populate token and token_secret in consumer
				provider.retrieveAccessToken(consumer, verifier);

				AccessToken a = new AccessToken(consumer.getToken(),
						consumer.getTokenSecret());
				Log.d("NewIntent", "==>" + a.getUserId());
				Log.d("NewIntent", "==>" + a.getScreenName());

				// Saves the app consumer key and secret together with the new access token; the
				// next checkSigninTwitter and getTwitter calls read these.
				ShareTwitter.setTwitter(this, ShareTwitter.CONSUMER_KEY,
						ShareTwitter.CONSUMER_SECRET, a.getToken(),
						a.getTokenSecret());

				mStatusIcon.setImageResource(R.drawable.ic_twitter_press_onto_of);
				isOnline = true;
				mTextStatus.setText(jp.co.zallanor.yubee.R.string.press_to_logout_twitter);
				Log.d(TAG, "======>>>" + onSetTwitterUsername());
				mUsername.setText(onSetTwitterUsername());
				mAvatar.setImageBitmap(getBitmapFromURL(onSetTwitterAvatar()));
			

			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this,
						getString(jp.co.zallanor.yubee.R.string.Twitter_authentication_fails),
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Opens the connection and decodes the stream into a Bitmap. The inner finally closes the
	 * stream and the outer one disconnects. An IOException is printed and null is returned;
	 * decodeStream also gives null for data it cannot decode.
	 */
	static public Bitmap getBitmapFromURL(String src) {

		Bitmap bitmap = null;
		HttpURLConnection connection = null;
		try {
			URL url = new URL(src);
			connection = (HttpURLConnection) url
					.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			try {
				bitmap = BitmapFactory.decodeStream(input);
			} finally {
				input.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return bitmap;
	};
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.twitter_icon:
			if (isOnline)
				onLogout_Twitter();
			else
				onLogin_Twitter();
			break;
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
	
		// Home and Back both finish the screen, and the key is still passed to the base class.
		case KeyEvent.KEYCODE_HOME:
			this.finish();
			break;
		case KeyEvent.KEYCODE_BACK:
				this.finish();
				break;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Clears the stored credentials and resets the view. Setting isOnline to false also makes a
	 * pending worker result be dropped.
	 */
	private void onLogout_Twitter(){
		ShareTwitter.removeTwitter(this);
		isOnline = false;
		mStatusIcon.setImageResource(R.drawable.ic_twitter_press);
		mTextStatus.setText(jp.co.zallanor.yubee.R.string.press_to_login_twitter);
		mUsername.setText("You have to login..");
		mAvatar.setImageResource(R.drawable.twitter_default_icon);	
	}
	private void onLogin_Twitter(){
		Toast.makeText(getApplicationContext(), jp.co.zallanor.yubee.R.string.Twitter_VerifyAuthorization, Toast.LENGTH_SHORT).show();
		// The OAuth flow starts only when Wi-Fi is on; otherwise only a toast is shown.
		if(WifiUtil.checkWifi(getApplicationContext())){
			Log.d("Wifi State", "==> Wifi ENABLE");
			askOAuth();
		}else{
			Toast.makeText(getApplicationContext(), jp.co.zallanor.yubee.R.string.Wifi_disable, Toast.LENGTH_LONG).show();
		}
		
	}

	private void showDialog() {
		mProgressConnecting = new ProgressDialog(this);
		mProgressConnecting.setTitle(jp.co.zallanor.yubee.R.string.Twitter_connection);
		// Cancel only closes the dialog; the request already in progress continues.
		mProgressConnecting.setCancelable(true);
		mProgressConnecting.setMessage(getString(jp.co.zallanor.yubee.R.string.Twitter_connecting));
		mProgressConnecting.setButton(getString(android.R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						mProgressConnecting.dismiss();
					}
				});
			mProgressConnecting.show();				
	}

	private void askOAuth() {
		try {
			showDialog();
			consumer = new CommonsHttpOAuthConsumer(ShareTwitter.CONSUMER_KEY,
					ShareTwitter.CONSUMER_SECRET);

			provider = new DefaultOAuthProvider(
					"https://api.twitter.com/oauth/request_token",
					"https://api.twitter.com/oauth/access_token",
					"https://api.twitter.com/oauth/authorize");

			// Network call that stores the request token in the consumer and returns the authorize
			// URL for the browser.
			String authUrl = provider.retrieveRequestToken(consumer,
					CALLBACK_URL);

			Intent send = new Intent("android.intent.action.VIEW",
					Uri.parse(authUrl));
			// FLAG_ACTIVITY_NO_HISTORY keeps the browser page off the history once the user leaves
			// it.
			send.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
					| Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_FROM_BACKGROUND);
			startActivity(send);

			// The progress dialog is closed as soon as the browser has been launched.
			mProgressConnecting.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Error = " + e.toString());
			if (mProgressConnecting != null) {
				mProgressConnecting.dismiss();
			}
			Toast.makeText(this,
					getString(jp.co.zallanor.yubee.R.string.Twitter_authentication_fails),
					Toast.LENGTH_LONG).show();
			
			// On any failure the screen closes after the error toast.
			finish();
		}
	}
	
}
