/*
 * Collects a mail address and password, optionally with manual incoming and outgoing server
 * settings, test-connects on a worker thread, then asks for a display name before handing the
 * account to the mail service. onCreate builds the views and fills them from the active account.
 * The Next button runs onNext, which validates the input and fills mMailAccount either from the
 * manual fields or from autoConfigAccountSetting. startCheckAccount then connects while a
 * ThreadTimeOut posts a 15-second check, and both report through handler. Success hides the form
 * and shows the display-name field, and the next button press saves and finishes.
 */
package jp.co.zallanor.npf.ui.management.mail;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.soldarix.lib.app.ActivityCustomize;
import com.soldarix.lib.util.Log;
import com.soldarix.lib.views.ToastMini;
import com.soldarix.mail.controller.MailController;
import com.soldarix.mail.data.MailAccount;
import com.soldarix.mail.service.MailInterface;
import com.soldarix.mail.utils.MailUtilities;

import javax.mail.AuthenticationFailedException;

import jp.co.zallanor.photoframe.R;
import jp.co.zallanor.yubee.controller.ThemeController;

public class MailAccSettingActivity extends ActivityCustomize implements CompoundButton.OnCheckedChangeListener,
		android.view.View.OnClickListener {
	private static final String TAG = "AccountSettingActivity";

	/**
	 * Message codes for handler. The connect thread sends all three, and the timeout check also
	 * sends CONNECT_ERROR.
	 */
	private static final int CONNECT_SUCCESS = 0;
	private static final int WRONG_USER_OR_PASS = 1;
	private static final int CONNECT_ERROR = 2;

	private MailAccount mMailAccount;
	private MailInterface mMailService;

	CheckBox mcbManualSetting;
	TextView mtvAddress = null;

	TextView mtvPass = null;
	TextView mtvInServer = null;

	TextView mtvInPort = null;

	TextView mtvAccName = null;

	TextView mtvDispName = null;

	EditText metAddress = null;
	EditText metPass = null;
	EditText metInServer = null;
	EditText metInPort = null;
	EditText metDispName = null;
	CheckBox mcbInSSL = null;
	TextView mtvOutServer = null;
	TextView mtvOutPort = null;
	EditText metOutServer = null;
	EditText metOutPort = null;

	CheckBox mcbOutSSL = null;

	/**
	 * Default ports written into the port fields whenever an SSL box is toggled. setupView starts
	 * from the non-SSL pair, 110 and 25.
	 */
	private final int INCOMING_SSL_PORT = 995;
	private final int INCOMING_NO_SSL_PORT = 110;
	private final int OUTGOING_SSL_PORT = 465;

	private final int OUTGOING_NO_SSL_PORT = 25;
	private ProgressDialog mProgressDlg = null;
	private Button bntNext;
	/**
	 * Its value matches WRONG_USER_OR_PASS, but it is only posted to timeOutHandler, so the two
	 * codes never reach the same handler.
	 */
	private final int MSG_CHECK_TIME_OUT = 1;

	/**
	 * isTimeOut is set by the timeout check and isLoadFinish by the connect thread, so whichever
	 * finishes first decides what is reported. isLoginSuccessful switches onNext from the connect
	 * step to the display-name step.
	 */
	private boolean isTimeOut = false;
	private boolean isLoadFinish = false;
	private boolean isLoginSuccessful = false;
	private ThreadTimeOut mTimeOutThread = null;
	private ToastMini mini = null;
	/**
	 * Also writes the title into the custom title bar, since onCreate removes the window title.
	 * The null check covers a layout without that view.
	 */
	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		TextView tv = (TextView) findViewById(R.id.titlebar_text_left);
		if (tv != null) {
			tv.setText(title);
		}
	}
	/** Handler to control change view states **/
		private Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Connect success
				case CONNECT_SUCCESS:
					showFinished();
					break;

				// wrong username or pass
				case WRONG_USER_OR_PASS:
					wrongUsernameOrPass();
					break;

				case CONNECT_ERROR:
					actionFailed();
					break;

				default:
					break;
				}
			}
		};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		Log.i(TAG, "## Operation ## Start Account Setting");
		ThemeController.applySharedTheme(this);
		this.setContentView(R.layout.account_mail_setting);
		this.setTitle(jp.co.zallanor.yubee.R.string.acc_mail_setting_title);
		// setupView must run first because setupMailAccount writes into the views it finds. An
		// active account's values replace the default ports set there.
		setupView();
		setupMailAccount();

	}

	/**
	 * Without an active account, an empty MailAccount is created for setMailAccount to fill later.
	 */
	private void setupMailAccount() {
		mMailService = new MailController(this);
		mMailAccount = mMailService.getAccountActive();
		if (mMailAccount != null) {
			metAddress.setText(mMailAccount.getUserName());
			metPass.setText(mMailAccount.getPassWord());
			metInServer.setText(mMailAccount.getHostIn());
			// Checking the SSL box fires onCheckedChanged, which writes a default port. The next
			// line then overwrites it with the stored port, so this order matters.
			mcbInSSL.setChecked(mMailAccount.isSslIn());
			metInPort.setText(mMailAccount.getPortIn() + "");
			metOutServer.setText(mMailAccount.getHostOut());
			mcbOutSSL.setChecked(mMailAccount.isSslOut());
			metOutPort.setText(mMailAccount.getPortOut() + "");
			mMailAccount.setActive("1");
		} else {
			mMailAccount = new MailAccount();
		}
	}

	private void setupView() {

		mini = new ToastMini(this);
		mtvAddress = (TextView) findViewById(R.id.tv_address);
		metAddress = (EditText) findViewById(R.id.edittext_emailaddress);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(metAddress.getWindowToken(), 0);

		mtvPass = (TextView) findViewById(R.id.tv_password);
		metPass = (EditText) findViewById(R.id.edittext_password);

		mtvInServer = (TextView) findViewById(R.id.tv_incoming_server);
		metInServer = (EditText) findViewById(R.id.edittext_incoming_mailserver);

		mtvInPort = (TextView) findViewById(R.id.tv_incoming_port);
		metInPort = (EditText) findViewById(R.id.edittext_incoming_port);

		metDispName = (EditText) findViewById(R.id.edittext_display_name);

		mcbManualSetting = (CheckBox) findViewById(R.id.checkbox_setting_manual);
		mcbManualSetting.setOnCheckedChangeListener(this);

		mcbInSSL = (CheckBox) findViewById(R.id.checkbox_incoming_security_ssl);
		mcbInSSL.setOnCheckedChangeListener(this);
		mtvOutServer = (TextView) findViewById(R.id.tv_outgoing_server);

		metOutServer = (EditText) findViewById(R.id.edittext_outgoing_mailserver);
		mtvOutPort = (TextView) findViewById(R.id.tv_outgoing_port);
		metOutPort = (EditText) findViewById(R.id.edittext_outgoing_port);

		mcbOutSSL = (CheckBox) findViewById(R.id.checkbox_outgoing_security_ssl);
		mcbOutSSL.setOnCheckedChangeListener(this);

		// setChecked(false) on an already unchecked box does not notify the listener, so the
		// default port text is written explicitly.
		mcbInSSL.setChecked(false);
		metInPort.setText(String.valueOf(INCOMING_NO_SSL_PORT));

		mcbOutSSL.setChecked(false);
		metOutPort.setText(String.valueOf(OUTGOING_NO_SSL_PORT));

		bntNext = (Button) findViewById(R.id.btn_next);
		bntNext.setOnClickListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Checking manual mode shows the server fields and prefills them from the typed address.
		// Unchecking only hides them and keeps their contents.
		if (buttonView.getId() == R.id.checkbox_setting_manual) {
			int visibility = View.GONE;
			if (isChecked) {
				visibility = View.VISIBLE;
				prepareHostInfo();
			}
			findViewById(R.id.tv_incoming_server).setVisibility(visibility);
			findViewById(R.id.edittext_incoming_mailserver).setVisibility(visibility);
			findViewById(R.id.tv_incoming_port).setVisibility(visibility);
			findViewById(R.id.edittext_incoming_port).setVisibility(visibility);
			mcbInSSL.setVisibility(visibility);
			mtvOutServer.setVisibility(visibility);
			metOutServer.setVisibility(visibility);
			mtvOutPort.setVisibility(visibility);
			metOutPort.setVisibility(visibility);
			mcbOutSSL.setVisibility(visibility);

		} else if (buttonView.getId() == R.id.checkbox_incoming_security_ssl) {
			// For example, checking incoming SSL writes 995 and unchecking writes 110. Any port
			// typed by hand is overwritten.
			if (isChecked)
				metInPort.setText(String.valueOf(INCOMING_SSL_PORT));
			else
				metInPort.setText(String.valueOf(INCOMING_NO_SSL_PORT));

		} else if (buttonView.getId() == R.id.checkbox_outgoing_security_ssl) {
			if (isChecked)
				metOutPort.setText(String.valueOf(OUTGOING_SSL_PORT));
			else
				metOutPort.setText(String.valueOf(OUTGOING_NO_SSL_PORT));

		}
	}

	/**
	 * When the address gives no auto-configuration (null), the fields keep their current values.
	 * Each SSL setChecked writes a default port that the following port line replaces.
	 */
	private void prepareHostInfo() {
		MailAccount acc = MailAccount.autoConfigAccountSetting(getInputAddress());
		if (acc != null) {
			metInServer.setText(acc.getHostIn());
			mcbInSSL.setChecked(acc.isSslIn());
			metInPort.setText(acc.getPortIn() + "");
			metOutServer.setText(acc.getHostOut());
			mcbOutSSL.setChecked(acc.isSslOut());
			metOutPort.setText(acc.getPortOut() + "");
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_next:
			onNext();
			break;
		default:
			break;
		}
	}
	private void wrongUsernameOrPass() {
		showProgressDlg(false);
		// cancel comes before setText so that a toast still on screen is replaced rather than
		// queued behind.
		mini.cancel();
		mini.setText(getString(jp.co.zallanor.yubee.R.string.error_missing_username_password));
		mini.show();
	}
	private void blankUsernameOrPass() {
		mini.cancel();
		mini.setText(getString(jp.co.zallanor.yubee.R.string.notify_blank_account));
		mini.show();
	}

	private void showBlankUsername() {
		mini.cancel();
		mini.setText(getString(jp.co.zallanor.yubee.R.string.notify_blank_email_meassge));
		mini.show();
	}

	private void showBlankPass() {
		mini.cancel();
		mini.setText(getString(jp.co.zallanor.yubee.R.string.notify_blank_pass_meassge));
		mini.show();
	}

	/**
	 * Posted to the UI thread so it can be called from any thread.
	 */
	@Override
	protected void showToastMsg(final String message) {
		runOnUiThread(new Runnable() {
			public void run() {
				mini.cancel();
				mini.setText(message);
				mini.show();
			}
		});

	}

	private String getInputAddress() {
		String email = metAddress.getText().toString().trim();
		return email;
	}

	/**
	 * The password is trimmed as well, so leading or trailing spaces are never stored.
	 */
	private String getInputPassword() {
		String passWord = metPass.getText().toString().trim();
		return passWord;
	}

	private String getInputHostIn() {
		String hostIn = metInServer.getText().toString().trim();

		return hostIn;
	}

	private String getInputPortIn() {
		String portIn = metInPort.getText().toString().trim();
		return portIn;
	}

	private String getInputPortOut() {
		String portOut = metOutPort.getText().toString().trim();
		return portOut;
	}

	private String getInputHostOut() {
		String hostOut = metOutServer.getText().toString().trim();
		return hostOut;
	}
	private boolean checkUserAccInput() {
		boolean result = false;
		String address = getInputAddress();
		String pass = getInputPassword();

		// Both empty gives one combined message. Otherwise only the first missing field is
		// reported.
		if (address.equals("") && pass.equals("")) {
			blankUsernameOrPass();
		} else if (address.equals("")) {
			showBlankUsername();
		} else if (pass.equals("")) {
			showBlankPass();
		} else {
			result = true;
		}

		return result;
	}

	/**
	 * Copies the manual fields into the current account. A port that cannot be parsed, such as
	 * "abc" or "99999999999", is stored as -1.
	 */
	private void setMailAccount() {
		mMailAccount.setUserName(getInputAddress());
		mMailAccount.setPassWord(getInputPassword());
		mMailAccount.setHostIn(getInputHostIn());

		int portIn = -1;
		try {
			portIn = Integer.parseInt(getInputPortIn());
		} catch (Exception e) {
			e.printStackTrace();
		}
		mMailAccount.setPortIn(portIn);
		mMailAccount.setSslIn(mcbInSSL.isChecked());
		mMailAccount.setHostOut(getInputHostOut());

		int portOut = -1;

		try {
			portOut = Integer.parseInt(getInputPortOut());
		} catch (Exception e) {
			e.printStackTrace();
		}
		mMailAccount.setPortOut(portOut);
		mMailAccount.setSslOut(mcbOutSSL.isChecked());

		mMailAccount.setActive("1");
	}

	/**
	 * Checks only that the four fields are non-empty. Whether a port is numeric is left to
	 * setMailAccount.
	 */
	private boolean checkManualInputSetting() {
		String hostIn = getInputHostIn();
		String portIn = getInputPortIn();
		String hostOut = getInputHostOut();
		String portOut = getInputPortOut();

		if (hostIn.equals("") || portIn.equals("")  || hostOut.equals("") || portOut.equals("")) {
			return false;
		}
		return true;

	}

	/**
	 * On the first press the account is validated and connected. After a successful connect, the
	 * same button confirms the display name and saves.
	 */
	private void onNext() {
		if(isLoginSuccessful)
		{
			mMailAccount.setDisplayName(metDispName.getText().toString().trim());
			// An empty display name blocks saving and leaves the screen on the display-name step.
			if(mMailAccount.getDisplayName().equals("")) {
				showToastMsg(getString(jp.co.zallanor.yubee.R.string.msg_acc_display_not_fill));
				return;
			}
			actionSuccess();
			return ;
		}
		if (!checkUserAccInput()) {
			Log.e(TAG, "User information input wrong value.");
			return;
		} else {
			if (mcbManualSetting.isChecked()) {
				if (!checkManualInputSetting()) {
					showToastMsg(getString(jp.co.zallanor.yubee.R.string.msg_manual_not_enough_info));
					return;

				}
				setMailAccount();
			} else {
				// An address that fails verification gets the same message as a wrong user or
				// password.
				if (!MailUtilities.verifyEmail(metAddress.getText().toString())) {
					Log.e(TAG, "verify email error.");
					wrongUsernameOrPass();
					return;
				} else {

					mMailAccount.setUserName(getInputAddress());
					MailAccount acc = MailAccount.autoConfigAccountSetting(getInputAddress());
					if (acc == null) {
						// The "not supported" message is prefixed with the provider of the account
						// as it stands, right after its user name has been set.
						showToastMsg(mMailAccount.getProvider() + " " + getString(jp.co.zallanor.yubee.R.string.msg_provider_not_supported));
						return;
					} else {
						// The auto-configured account replaces the current object, and only the
						// password is copied in.
						mMailAccount = acc;
						mMailAccount.setPassWord(getInputPassword());
					}
				}
			}

			startCheckAccount();
		}

	}

	/**
	 * Removes the previous timer's pending message so that an earlier attempt cannot report a
	 * timeout against this one.
	 */
	private void startCheckAccount() {
		showProgressDlg(true);
		isLoadFinish = false;
		if (mTimeOutThread != null) {
			mTimeOutThread.timeOutHandler.removeMessages(MSG_CHECK_TIME_OUT);
		}
		ThreadTimeOut timeOutThread = new ThreadTimeOut();
		mTimeOutThread = timeOutThread;
		// Its run only clears isTimeOut and posts a delayed message. That message is handled on
		// the main thread, where the ThreadTimeOut object was created.
		timeOutThread.start();

		new Thread() {
			@Override
			public void run() {
				try {
					MailUtilities mailUlti = new MailUtilities();

					mailUlti.connect(mMailAccount);
					isLoadFinish = true;
					// Once the timeout has fired, CONNECT_ERROR has already been sent, so a late
					// result is not reported.
					if(!isTimeOut) {
						handler.sendEmptyMessage(CONNECT_SUCCESS);
					}
				} catch (AuthenticationFailedException e) {
					e.printStackTrace();
					if(!isTimeOut) {
						isLoadFinish = true;
						handler.sendEmptyMessage(WRONG_USER_OR_PASS);
					}
					isLoginSuccessful = false;
				} catch (Exception e) {
					e.printStackTrace();
					if(!isTimeOut) {
						isLoadFinish = true;
						handler.sendEmptyMessage(CONNECT_ERROR);
					}
					isLoginSuccessful = false;
				} finally {
					// Runs on every outcome, so the dialog is closed even after a timeout.
					showProgressDlg(false);
				}
			}
		}.start();
	}
	@Override
	protected void showProgressDlg(final boolean show) {

		Log.d(TAG, "showProgressDlg:" + show);
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					if (mProgressDlg == null) {
						initProgressDlg();
					}
					// The old dialog is dismissed before the reference is replaced, so it does not
					// stay on screen.
					if (mProgressDlg.isShowing())
						mProgressDlg.dismiss();

					initProgressDlg();

					if (show)
						mProgressDlg.show();
					else
						mProgressDlg.dismiss();

				} catch (Exception e) {
				}
			}
		});

	}
	private void initProgressDlg() {
		mProgressDlg = new ProgressDialog(MailAccSettingActivity.this);
		mProgressDlg
				.setMessage(getString(jp.co.zallanor.yubee.R.string.acc_setting_connecting));

		mProgressDlg.setCancelable(false);
	}
	/**
	 * Sets the flag that makes the next Next press call actionSuccess, and prefills the display
	 * name from the connected account.
	 */
	private void showFinished() {
		isLoginSuccessful = true;
		metDispName.setText(mMailAccount.getDisplayName());
		showSetting(false);
	}
	/**
	 * true restores the connection form with a "next" label. false hides it and shows only the
	 * display-name field with a "finish" label.
	 */
	private void showSetting(boolean show) {
		int liVis = View.VISIBLE;
		int displaynameVis = View.GONE;
		if(show) {
			liVis = View.VISIBLE;
			displaynameVis = View.GONE;
			bntNext.setText(jp.co.zallanor.yubee.R.string.btn_next);
		} else {
			liVis = View.GONE;
			displaynameVis = View.VISIBLE;
			bntNext.setText(jp.co.zallanor.yubee.R.string.lbl_finish);
		}
		findViewById(R.id.tv_display_name).setVisibility(displaynameVis);
		findViewById(R.id.edittext_display_name).setVisibility(displaynameVis);

		mcbManualSetting.setVisibility(liVis);

		mtvAddress.setVisibility(liVis);
		metAddress.setVisibility(liVis);
		mtvPass.setVisibility(liVis);
		metPass.setVisibility(liVis);

		mtvInServer .setVisibility(liVis);
		metInServer.setVisibility(liVis);
		mtvInPort.setVisibility(liVis);
		metInPort.setVisibility(liVis);
		mcbInSSL.setVisibility(liVis);
		mtvOutServer .setVisibility(liVis);
		metOutServer.setVisibility(liVis);
		mtvOutPort.setVisibility(liVis);
		metOutPort.setVisibility(liVis);
		mcbOutSSL.setVisibility(liVis);
	}

	/**
	 * Finishes with RESULT_OK only when login returns true. Otherwise the flag is cleared and the
	 * form returns, so the next press connects again.
	 */
	private void actionSuccess() {
		showProgressDlg(false);
		boolean result = mMailService.login(mMailAccount);
		if(!result) {
			Log.e(TAG, "Login ok but save account to DB failure...");
			isLoginSuccessful = false;
			showSetting(true);
		} else {
			setResult(Activity.RESULT_OK);
			finish();
		}
	}
	private void actionFailed() {
		showProgressDlg(false);
		mini.cancel();
		mini.setText(getString(R.string.status_network_error));
		mini.show();
	}

	/**
	 * Timeout watcher for one connect attempt. If the connect thread has not set isLoadFinish
	 * after 15000 ms, it marks the attempt timed out and reports CONNECT_ERROR through the main
	 * handler.
	 */
	private class ThreadTimeOut extends Thread implements Runnable {
		@Override
		public void run() {
			Log.d(TAG, "TimeOutThread: run");
			isTimeOut = false;
			timeOutHandler.sendEmptyMessageDelayed(MSG_CHECK_TIME_OUT, 15000);
		}

		Handler timeOutHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case MSG_CHECK_TIME_OUT:
					if(!isLoadFinish) {
						Log.d(TAG, "TimeOutThread: time out");
						isTimeOut = true;
						handler.sendEmptyMessage(CONNECT_ERROR);
					}
				}
			}
		};
	}
}
