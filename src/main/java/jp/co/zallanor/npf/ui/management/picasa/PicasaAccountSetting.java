package jp.co.zallanor.npf.ui.management.picasa;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.soldarix.dpf.picasa.controller.PicasaController;
import com.soldarix.dpf.picasa.data.PicasaAccount;
import com.soldarix.lib.app.ActivityCustomize;
import com.soldarix.lib.util.Log;

import java.io.FileNotFoundException;
import java.util.ArrayList;

import jp.co.zallanor.photoframe.R;
import jp.co.zallanor.yubee.controller.ThemeController;

/**
 * Adds the owner's Picasa account (checked through ClientLogin) or a friend's public account (looked
 * up by its feed) and chooses which one is shown. A saved account becomes the selected one and the
 * screen closes with RESULT_OK; back leaves RESULT_CANCELED unless the owner logged out here.
 * Started with action ACTION_SHARE_PICASA (upload flow) only the owner's account can be set.
 */
public class PicasaAccountSetting extends ActivityCustomize implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
	private static final String TAG = "PicasaAccountSetting";
	public static final String ACTION_SHARE_PICASA = "ACTION_SHARE_PICASA";

	private static final int MSG_SAVED = 0;
	private static final int MSG_INVALID_ACCOUNT = 1;
	private static final int MSG_CONNECT_ERROR = 2;

	private PicasaController mPicasaController;
	/** The owner's stored account, null when not logged in. */
	private PicasaAccount mUserAccount;
	private boolean mIsShareMode = false;

	private RadioButton mRdMyAccount;
	private RadioButton mRdYourFriends;
	private View mLoginLayout;
	private View mLogoutLayout;
	private TextView mTvAccount;
	private EditText mEdtUserName;
	private EditText mEdtPassword;
	private EditText mEdtSearchFriend;
	private Button mBtnLogin;
	private Button mBtnLogout;
	private Button mBtnSearch;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			showProgressDlg(false);
			switch (msg.what) {
			case MSG_SAVED:
				setResult(RESULT_OK);
				finish();
				break;

			case MSG_INVALID_ACCOUNT:
				Toast.makeText(PicasaAccountSetting.this,
						getString(R.string.picasa_account_invalid_account), Toast.LENGTH_SHORT).show();
				break;

			case MSG_CONNECT_ERROR:
				Toast.makeText(PicasaAccountSetting.this, getString(R.string.msg_network_error),
						Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		getWindow().setGravity(Gravity.FILL);
		Drawable bg = ThemeController.getThemeBackground(getApplicationContext());
		getWindow().setBackgroundDrawable(bg);
		setContentView(R.layout.picasa_account_setting);
		setTitle(getString(R.string.title_picasa_account_setting));

		mPicasaController = new PicasaController(this);
		mIsShareMode = ACTION_SHARE_PICASA.equals(getIntent().getAction());
		setupView();

		try {
			mUserAccount = mPicasaController.getUserAccount();
		} catch (Exception e) {
			e.printStackTrace();
		}
		updateAccountView();
	}

	private void setupView() {
		mRdMyAccount = (RadioButton) findViewById(R.id.rd_my_account);
		mRdYourFriends = (RadioButton) findViewById(R.id.rd_your_friends);
		mLoginLayout = findViewById(R.id.login_layout);
		mLogoutLayout = findViewById(R.id.logout_layout);
		mTvAccount = (TextView) findViewById(R.id.text_view_account);
		mEdtUserName = (EditText) findViewById(R.id.edit_text_user_name);
		mEdtPassword = (EditText) findViewById(R.id.edit_text_password);
		mEdtSearchFriend = (EditText) findViewById(R.id.edit_text_search_your_friends);
		mBtnLogin = (Button) findViewById(R.id.button_login);
		mBtnLogout = (Button) findViewById(R.id.button_logout);
		mBtnSearch = (Button) findViewById(R.id.button_search);

		mBtnLogin.setOnClickListener(this);
		mBtnLogout.setOnClickListener(this);
		mBtnSearch.setOnClickListener(this);
		findViewById(R.id.picasa_account_btn_Ok).setOnClickListener(this);

		mRdMyAccount.setChecked(true);
		mRdYourFriends.setChecked(false);
		mRdMyAccount.setOnCheckedChangeListener(this);
		mRdYourFriends.setOnCheckedChangeListener(this);
		enableSections();

		// An upload needs the owner's own account, so friends cannot be chosen here.
		if (mIsShareMode) {
			findViewById(R.id.your_friends_main_layout).setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the login form when no own account is stored, otherwise its name and the logout
	 * button.
	 */
	private void updateAccountView() {
		if (mUserAccount != null) {
			String name = mUserAccount.getDisplayName();
			if (name == null || name.length() == 0) {
				name = mUserAccount.getUserName();
			}
			mTvAccount.setText(name);
			mLogoutLayout.setVisibility(View.VISIBLE);
			mLoginLayout.setVisibility(View.GONE);
		} else {
			mLogoutLayout.setVisibility(View.GONE);
			mLoginLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The two radios sit in different layouts, so they exclude each other here; only the checked
	 * part of the form can be used.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (!isChecked) {
			return;
		}
		if (buttonView == mRdMyAccount) {
			mRdYourFriends.setChecked(false);
		} else if (buttonView == mRdYourFriends) {
			mRdMyAccount.setChecked(false);
		}
		enableSections();
	}

	private void enableSections() {
		boolean mine = mRdMyAccount.isChecked();
		mEdtUserName.setEnabled(mine);
		mEdtPassword.setEnabled(mine);
		mBtnLogin.setEnabled(mine);
		mBtnLogout.setEnabled(mine);
		mEdtSearchFriend.setEnabled(!mine);
		mBtnSearch.setEnabled(!mine);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_login:
			onLogin();
			break;

		case R.id.button_logout:
			onLogout();
			break;

		case R.id.button_search:
			onSearchFriend();
			break;

		case R.id.picasa_account_btn_Ok:
			onOK();
			break;

		default:
			break;
		}
	}

	/**
	 * Signs in through ClientLogin; only a token proves the password, so the account is saved as
	 * the owner's (replacing a former one) after that. The feed lookup supplies id, name and
	 * thumbnail.
	 */
	private void onLogin() {
		final String userName = mEdtUserName.getText().toString().trim();
		final String password = mEdtPassword.getText().toString();
		if (userName.length() == 0 || password.length() == 0) {
			Toast.makeText(this, getString(R.string.error_missing_username_password),
					Toast.LENGTH_SHORT).show();
			return;
		}
		showProgressDlg(true);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String auth = mPicasaController.getAuthenticationString(userName, password);
					if (auth == null) {
						Log.e(TAG, "no auth token in the login answer");
						mHandler.sendEmptyMessage(MSG_INVALID_ACCOUNT);
						return;
					}
					PicasaAccount account = mPicasaController.searchFriends(userName);
					account.setAuth(auth);
					account.setUserName(userName);
					account.setPassWord(password);
					account.setSelected(true);
					account.setSelectedForUserList(true);

					PicasaAccount old = mPicasaController.getUserAccount();
					if (old != null) {
						mPicasaController.deleteUserAccount(old);
					}
					if (!mPicasaController.addUserAccount(account)) {
						mHandler.sendEmptyMessage(MSG_CONNECT_ERROR);
						return;
					}
					selectAccount(account);
					mHandler.sendEmptyMessage(MSG_SAVED);
				} catch (FileNotFoundException e) {
					Log.e(TAG, "onLogin->FileNotFoundException, wrong user name or password.");
					mHandler.sendEmptyMessage(MSG_INVALID_ACCOUNT);
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(MSG_CONNECT_ERROR);
				}
			}
		}).start();
	}

	private void onLogout() {
		if (mUserAccount != null) {
			mPicasaController.deleteUserAccount(mUserAccount);
			mUserAccount = null;
			// the stored accounts changed, so the caller must reload
			setResult(RESULT_OK);
		}
		mEdtPassword.setText("");
		updateAccountView();
	}

	/**
	 * Looks up a friend's public account; one that has no feed is refused.
	 */
	private void onSearchFriend() {
		final String email = mEdtSearchFriend.getText().toString().trim();
		if (email.length() == 0) {
			Toast.makeText(this, getString(R.string.picasa_account_invalid_account),
					Toast.LENGTH_SHORT).show();
			return;
		}
		showProgressDlg(true);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					PicasaAccount account = mPicasaController.searchFriends(email);
					if (account == null || account.getUserID() == null) {
						mHandler.sendEmptyMessage(MSG_INVALID_ACCOUNT);
						return;
					}
					account.setUserName(email);
					account.setSelected(true);
					account.setSelectedForUserList(true);
					mPicasaController.addFriendAccount(account);
					selectAccount(account);
					mHandler.sendEmptyMessage(MSG_SAVED);
				} catch (FileNotFoundException e) {
					Log.e(TAG, "onSearchFriend->FileNotFoundException, no such user.");
					mHandler.sendEmptyMessage(MSG_INVALID_ACCOUNT);
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(MSG_CONNECT_ERROR);
				}
			}
		}).start();
	}

	/**
	 * With "my account" checked the stored own account becomes the shown one; otherwise a friend
	 * has to be searched first.
	 */
	private void onOK() {
		if (mRdMyAccount.isChecked() && mUserAccount != null) {
			selectAccount(mUserAccount);
			setResult(RESULT_OK);
			finish();
		} else {
			Toast.makeText(this, getString(R.string.msg_notify_search_friend_or_choose_my_account),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Marks account as the only selected one: the stored account of the same kind (own or friend)
	 * and user id is selected, every other is cleared.
	 */
	private void selectAccount(PicasaAccount account) {
		try {
			ArrayList<PicasaAccount> accounts = mPicasaController.getAccountList();
			PicasaAccount own = mPicasaController.getUserAccount();
			if (own != null) {
				accounts.add(own);
			}
			boolean ownSelected = account.getAuth() != null;
			for (PicasaAccount acc : accounts) {
				boolean selected = (acc.getAuth() != null) == ownSelected && acc.getUserID() != null
						&& acc.getUserID().equals(account.getUserID());
				if (acc.isSelected() != selected) {
					acc.setSelected(selected);
					mPicasaController.updateAccount(acc);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
