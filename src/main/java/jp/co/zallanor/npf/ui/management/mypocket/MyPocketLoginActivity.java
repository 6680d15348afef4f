/*
 * Login screen for a remote account: it collects an ID and a password, keeps the login button
 * enabled only while both fields hold text, and passes the pair to Authorization.authorize with a
 * shared callback. On success the callback stores the token, the username and a logged-in flag in
 * MyPocketPreferHelper, then finishes with result code 7001. On failure it maps the server's error
 * code to a dialog. Unknown codes and unparsable bodies start mTimeOut, which posts
 * MSG_CONNECT_TIMEOUT to handler to show a network-error dialog. Each resume focuses the ID field
 * and raises the keyboard after a 400 ms delay.
 */
package jp.co.zallanor.npf.ui.management.mypocket;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.soldarix.lib.app.ActivityCustomize;
import com.soldarix.lib.util.Log;
import com.soldarix.lib.util.TimeOutHandler;
import com.garrebex.mypocketsdk.ApiClientException;
import com.garrebex.mypocketsdk.Authorization;
import com.garrebex.mypocketsdk.common.RequestCallback;
import com.garrebex.mypocketsdk.common.Response;

import jp.co.zallanor.photoframe.R;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPocketLoginActivity extends ActivityCustomize {
	private final String TAG = MyPocketLoginActivity.class.getSimpleName();
	/**
	 * Both fields are overwritten on every text change in either box and again on click, so they
	 * always mirror the current input; mId is also the username saved on success.
	 */
	private String mId = "";
	private String mPassword = "";
	/**
	 * Filled only in CommonCallback.onSuccess from the response's token field.
	 */
	private String mAccessToken = "";
    private EditText mIdEditText = null;
    private EditText mPasswordEditText = null;
    private Button mLoginBtn = null;
    private TextView mForgotPassword = null;
    private CheckBox mShowPasswordCheckbox = null;
    /**
     * Created once in onCreate; doLogin calls setup and sets the callback again before each
     * attempt.
     */
    Authorization mAuth = null;
    /**
     * Used only to post the delayed keyboard request.
     */
    private Handler mHandler = null;
    private final int TIME_TO_SHOW_KEYBOARD = 400; // 400ms
    /**
     * Message code sent by mTimeOut and handled in handler.handleMessage.
     */
    private final int MSG_CONNECT_TIMEOUT = 1;
    /**
     * Opened in an external browser by the forgot-password label.
     */
    private final String FORGOT_PASSWORD_URL = "https://mypocket.garrebex.com/mypocket/remind/";

    @SuppressLint("NewApi")
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mypocket_login);
        mAuth = new Authorization();
        mHandler = new Handler();
		mIdEditText = (EditText) findViewById(R.id.mypocket_id_text);
        mPasswordEditText = (EditText) findViewById(R.id.mypocket_password_text);
        mLoginBtn = (Button) findViewById(R.id.mypocket_login_button);
        mForgotPassword = (TextView) findViewById(R.id.mypocket_login_forgot_lbl);
        mShowPasswordCheckbox = (CheckBox) findViewById(R.id.mypocket_show_password_checkbox);
       
        // Prefills the username saved by the last successful login; an empty stored name leaves
        // the field blank.
        if (MyPocketPreferHelper.getInstance(this).getUsername().length() != 0) {
            mIdEditText.setText(MyPocketPreferHelper.getInstance(this).getUsername());
        }
        mIdEditText.setHint(getResources().getString(R.string.msg_login_id_edittext));
        
        // Sets the initial state, so a prefilled ID alone still leaves the button disabled until a
        // password is typed.
        setLoginButtonStatus();
        
        // beforeTextChanged still sees the old text, so afterTextChanged is the call that leaves
        // the button state matching the final content.
        mIdEditText.addTextChangedListener(new TextWatcher() {
	        @Override
	        public void onTextChanged(CharSequence s, int start, int before, int count) {
	             setLoginButtonStatus();
	        }

	        @Override
	        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	             setLoginButtonStatus(); 
	        }

	        @Override
	        public void afterTextChanged(Editable s) {
	             setLoginButtonStatus(); 
	        } 
	    });// end of mIdEditText.addTextChangedListener(new TextWatcher()
        
        mPasswordEditText.addTextChangedListener(new TextWatcher() {
	        @Override
	        public void onTextChanged(CharSequence s, int start, int before, int count) {
	             setLoginButtonStatus();
	        }

	        @Override
	        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	             setLoginButtonStatus(); 
	        }

	        @Override
	        public void afterTextChanged(Editable s) {
	             setLoginButtonStatus(); 
	        } 
	    });// end of mPasswordEditText.addTextChangedListener(new TextWatcher()
        
        mLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read again at click time so the values sent are exactly what is shown.
                mId = mIdEditText.getEditableText().toString();
                mPassword = mPasswordEditText.getEditableText().toString();
                // The soft keyboard is hidden before the request and its progress dialog start.
                hideKeyboard();
                doLogin();
            }
        });
        
        mForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBrowser(MyPocketLoginActivity.this, FORGOT_PASSWORD_URL);
            }
        });
        
        // setInputType replaces the whole input type, so each branch sets it in full.
        mShowPasswordCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        	@Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        		// The checkbox is checked when the state of the widget is ON
        		if (!isChecked) {
        			// Hidden Password
        			mShowPasswordCheckbox.setChecked(false);
    				// Text class plus password variation masks the characters.
    				mPasswordEditText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
    				// Moves the cursor back to the end of the text after the input type changes.
    				mPasswordEditText.setSelection(mPasswordEditText.length());
        		} else {
        			// Show password.
                    mShowPasswordCheckbox.setChecked(true);
                    // Visible-password variation shows the characters as typed.
                    mPasswordEditText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    mPasswordEditText.setSelection(mPasswordEditText.length());
        		}// end of if (!isChecked) else ...
        		
            }// end of onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        }); 
	}
	
	/**
	 * Enables login only when both trimmed-free strings are non-empty; for example "a" and " "
	 * enable it because whitespace counts as text. As a side effect it refreshes mId and
	 * mPassword.
	 */
	private void setLoginButtonStatus() {
        mId = mIdEditText.getEditableText().toString();
        mPassword = mPasswordEditText.getEditableText().toString();
        if(mId.equals( "" ) || mPassword.equals( "" )) {
            mLoginBtn.setEnabled( false );
        } else {
            mLoginBtn.setEnabled( true );
        }
    }
	
	/**
	 * FLAG_ACTIVITY_NEW_TASK lets this start the viewer from any Context, not only an Activity.
	 */
	public static void openBrowser(Context context, String url) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }
	
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning to the screen raises the keyboard again.
        requestShowKeyboard();
    }
    
    private void requestShowKeyboard() {
        // Delays by TIME_TO_SHOW_KEYBOARD (400 ms) before focusing the ID field.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showKeyboard(mIdEditText);
            }
        }, TIME_TO_SHOW_KEYBOARD); 
    }
    
    /**
     * Does nothing for a null view; otherwise it focuses the view and asks for the keyboard with
     * SHOW_IMPLICIT.
     */
    private void showKeyboard(View view) {
        if (view != null) {
            view.requestFocus();
            view.requestFocusFromTouch();
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }
    
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getApplicationWindowToken(), 0);
    }
    
    /**
     * One instance, commonCallback, serves every login attempt.
     */
    public class CommonCallback extends RequestCallback {

		@Override
		public void onSuccess(Response response) {
			super.onSuccess(response);
			Log.d(TAG, "Success");
			showProgressDlg(false);
			// Takes the token from the token field of the JSON response.
			mAccessToken = response.getJsonStringValue("token");
			MyPocketPreferHelper.getInstance(MyPocketLoginActivity.this).saveUserAuthKey(mAccessToken);
			MyPocketPreferHelper.getInstance(MyPocketLoginActivity.this).saveUsername(mId);
			MyPocketPreferHelper.getInstance(MyPocketLoginActivity.this).saveIsLoggedIn(true);
			Intent i = new Intent();
			i.putExtra("KEY_LOGIN_SUCCESS", true);
			// Returns result code 7001 with KEY_LOGIN_SUCCESS set to true to the launching
			// activity.
			setResult(7001, i);
			MyPocketLoginActivity.this.finish();
		}

		@Override
		public void onFailure(Response response) {
			super.onFailure(response);
			checkResponseMessage(response);
			Log.d(TAG, "Failure");
		}

		/**
		 * Expects a body shaped like {"errors":{"code":"..."}} and picks the dialog message from
		 * the code; each branch closes the progress dialog.
		 */
		private void checkResponseMessage(Response response) {

			String jsonStr = response.getBody(); 
			// A missing response body is shown as a network error and returns before any parsing.
			if (response == null || response.getBody() == null) {
				showProgressDlg(false);
				MyPocketDialogUtil.createDialog(MyPocketLoginActivity.this,
						getString(R.string.title_error),
						getString(R.string.msg_network_error),
						mIsDestroyed);
				return;
			}
			try {
				JSONObject jsonObj = new JSONObject(jsonStr);
				// A missing errors object or code key throws JSONException and falls to the catch
				// block.
				JSONObject jsonContactObj = jsonObj.getJSONObject("errors");
				String codeStr = jsonContactObj.getString("code");

				String title = getResources().getString(R.string.msg_login_fail_title);
				String message = "";
				
				// All three known codes share the login-fail title and differ only in the message
				// resource: msg_login_fails, msg_login_id_null or msg_login_password_null.
				if (codeStr.equals("MPRS1274E")) {
					message = getResources().getString(R.string.msg_login_fails);
					MyPocketDialogUtil.createDialog(MyPocketLoginActivity.this,title, message, mIsDestroyed);
					showProgressDlg(false);
					Log.d(TAG, "Your ID or password incorrect!");
				} else if (codeStr.equals("MPRS1125E")) {
					message = getResources().getString(R.string.msg_login_id_null);
					MyPocketDialogUtil.createDialog(MyPocketLoginActivity.this,title, message, mIsDestroyed);
					showProgressDlg(false);
				} else if (codeStr.equals("MPRS1262E")) {
					message = getResources().getString(R.string.msg_login_password_null);
					MyPocketDialogUtil.createDialog(MyPocketLoginActivity.this,title, message, mIsDestroyed);
					showProgressDlg(false);
				} else {
					message = getResources().getString(R.string.msg_login_error_server);
					MyPocketDialogUtil.createDialog(MyPocketLoginActivity.this,title, message, mIsDestroyed);
					showProgressDlg(false);
					// Any other code shows the server-error dialog and also starts the timeout
					// counter, which later leads to the network-error dialog through handler.
					mTimeOut.startTimeOutCounter();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Log.d(TAG, "JSONException:" + e.getMessage());
				// A parse failure shows no dialog here; the progress dialog stays until the
				// timeout fires and handler closes it.
				mTimeOut.startTimeOutCounter();
			}
		}
    };
    
    private RequestCallback commonCallback = new CommonCallback();
    
    /**
     * Forwards the timeout to handler rather than touching views directly; handler was created
     * during activity construction, so its messages run on the main thread.
     */
    private TimeOutHandler mTimeOut = new TimeOutHandler() {
        @Override
        protected void onTimeOutEventCome() {
            Log.i(TAG, "mTimeOut: onTimeOutEventCome");
            handler.sendEmptyMessage(MSG_CONNECT_TIMEOUT);
        }
    };

    @SuppressLint("HandlerLeak") 
    protected Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // Only MSG_CONNECT_TIMEOUT is acted on; other codes are ignored.
            switch (msg.what) {
            
            case MSG_CONNECT_TIMEOUT:
                showProgressDlg(false);
                MyPocketDialogUtil.createDialog(MyPocketLoginActivity.this,
                        getString(R.string.title_error),
                        getString(R.string.msg_network_error),
                        mIsDestroyed);
                break;
            default:
                break;
            }
        }
    };
    
    public void doLogin() {
		// When offline, no request is made and only the error dialog is shown.
		if(MyPocketUtils.isConnectedNetwork(this)) {
	        mAuth.setup(getApplicationContext()); 
	        mAuth.setCallback(commonCallback);
			try {
				// The progress dialog is closed by onSuccess, by each failure branch, by the catch
				// below, or by the timeout message.
				showProgressDlg(true);
				mAuth.authorize(mId, mPassword); // api
			} catch (ApiClientException e) {
				Log.d(TAG, "ApiClientException:" + e.getMessage());
				showProgressDlg(false);
				MyPocketDialogUtil.createDialog(MyPocketLoginActivity.this,
						getString(R.string.title_error),
						getString(R.string.msg_network_error),
						mIsDestroyed);
			}
		} else {
			showProgressDlg(false);
			MyPocketDialogUtil.createDialog(MyPocketLoginActivity.this,
					getString(R.string.title_error),
					getString(R.string.msg_network_error));
			
		}
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false keeps the options menu from being shown.
		return false;
	}
	
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "onKeyDown keyCode " + keyCode);
        boolean result = true;

        switch (keyCode) {
        // The back key finishes without setResult, so the caller receives RESULT_CANCELED and no
        // login extra.
        case KeyEvent.KEYCODE_BACK:
            Log.d(TAG, "onKeyDown-back");
            finish();
            break;
        default:
            // All other keys keep the default handling and its return value.
            result = super.onKeyDown(keyCode, event);
            break;
        }

        return result;
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
	
}// end of public class MyPocketLoginActivity extends ActivityCustomize
