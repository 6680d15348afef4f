/*
 * Drives a screen that adds a new mail account or edits a stored one, chosen by the MODE intent
 * extra, and saves it only after a live connection test passes. onOK builds mSelectedMailAccount
 * from the form, taking server settings from the manual fields or from
 * MailAccount.autoConfigAccountSetting, then calls startCheckAccount. That starts a connection
 * thread and a 15-second timeout tagged with a check id, and finishCheck lets only one outcome of
 * the latest id reach the UI handler. The alreadyEdited flag, shared by onOK, onResume and the
 * checkbox listeners, records whether the manual form was filled.
 */
package jp.co.zallanor.npf.ui.management.mail;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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

/**
 * Account setting for add / edit mail account.
 */
public class MailAccountSetting extends ActivityCustomize implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	/*** Mail service */
	private MailInterface mMailService;

	/*-------mail account-------*/
	/** Mail account selected or created */
	private MailAccount mSelectedMailAccount = null;

	/** Mode of this activity */
	private int mMode = 0;
	/**
	 * Values of the MODE intent extra read in setupMailAccount; an absent extra means ADD_MODE.
	 * EDIT_MODE1 and EDIT_MODE2 share the edit form and differ only in what happens after a
	 * successful check.
	 */
	public static final int ADD_MODE = 0;
	public static final int EDIT_MODE1 = 1;
	public static final int EDIT_MODE2 = 2;
	public static final int EDIT_MODE3 = 3;
	/**
	 * Result code set when saving fails or the mail service is missing; -2 keeps it apart from the
	 * platform's RESULT_OK (-1) and RESULT_CANCELED (0).
	 */
	public static final int RESULT_FAIL = -2;
	/**
	 * Message codes sent to handler by the check thread or the timeout; each maps to one outcome
	 * method.
	 */
	public static final int CONNECT_SUCCESS = 0;
	public static final int WRONG_USER_OR_PASS = 1;
	public static final int CONNECT_ERROR = 2;
	/**
	 * Address of the account being edited, taken from the USER_NAME extra and used to look the
	 * account up.
	 */
	private String mUserName;
	public static final String TAG = "MailAccountSetting";

	/* UI resource */
	private TextView mtvAddressLabel;
	private TextView mtvPassword;
	private TextView mtvEmailAddress;
	private EditText medtEmailAddress;
	private EditText medtPassword;
	private EditText medtDisplayName;
	private TextView mtvDisplayName;
	private CheckBox mcbManualSetting;
	private Button mbtnOK;
	private EditText metInServer = null;
	private EditText metInPort = null;
	private CheckBox mcbInSSL = null;
	private TextView mtvOutServer = null;
	private TextView mtvOutPort = null;
	private EditText metOutServer = null;
	private EditText metOutPort = null;
	private CheckBox mcbOutSSL = null;
	/**
	 * Port written into the add-mode form when the incoming SSL box is cleared and the manual form
	 * is still unfilled; 995 is the value used when it is checked.
	 */
	private final int INCOMING_NO_SSL_PORT = 110;
	/**
	 * Outgoing counterpart of INCOMING_NO_SSL_PORT; 465 is used when the outgoing SSL box is
	 * checked.
	 */
	private final int OUTGOING_NO_SSL_PORT = 25;
	/**
	 * Result of the last auto-configuration in onOK, read only there to copy hosts, ports and SSL
	 * flags into the new account.
	 */
	private MailAccount defaultManualSetting;

	// toastmini
	ToastMini mini;
	/**
	 * Set by finishCheck when the connection thread or the timeout claims the current check; once
	 * either is set, the other outcome is dropped.
	 */
	private boolean isLoadFinish = false;
	private boolean isTimeOut = false;
	/** Guards isLoadFinish, isTimeOut and checkId. */
	private final Object checkLock = new Object();
	/** Id of the latest account check. */
	private int checkId = 0;
	/**
	 * Posted to the timeout's own handler, so its value only needs to be distinct within that
	 * handler.
	 */
	public final int MSG_CHECK_TIME_OUT = 11;

	/**
	 * Created with the activity on the main thread, so these outcome methods run on the UI thread
	 * even though the codes come from worker threads.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CONNECT_SUCCESS:
				actionSucess();
				break;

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
	/** Whether the new account has already been saved. */
	private boolean alreadySave = false;

	/** {@inheritDoc} */
	public void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, because window features cannot be requested after
		// content is added; setTitle then writes titles into the layout's own title bar.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		getWindow().setGravity(Gravity.FILL);
		Drawable bg = ThemeController.getThemeBackground(getApplicationContext());
		getWindow().setBackgroundDrawable(bg);
		Log.i(TAG, "## Operation ## Start Account Setting");
		setContentView(R.layout.mail_account_setting);
		setupView();
	};

	/*** {@inheritDoc} */
	public void onResume() {
		super.onResume();
		// Runs on every resume, so in edit mode the account is reloaded from storage and the form
		// fields are overwritten with its stored values.
		setupMailAccount();

		if (mMode == ADD_MODE) {
			setTitle(jp.co.zallanor.yubee.R.string.acc_mail_setting_title_add);
		} else if (mMode == EDIT_MODE1 || mMode == EDIT_MODE2) {
			setTitle(jp.co.zallanor.yubee.R.string.acc_mail_setting_title_edit);
		}
		// Each resume resets this unless the manual form is still open, so opening the manual
		// form again reloads its fields from auto-config or the stored account, replacing unsaved edits.
		alreadyEdited = alreadyEdited && mcbManualSetting.isChecked();
	};

	/** {@inheritDoc} */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			onOK();
			break;
		}
	}

	/**
	 * Get Incoming host name that is input by user.
	 * 
	 * @return Incoming host name.
	 */
	private String getInputHostIn() {
		// All four getters trim spaces, so a field holding only blanks counts as empty in
		// checkManualInputSetting.
		return metInServer.getText().toString().trim();
	}

	/**
	 * Get Incoming port that is input by user.
	 * 
	 * @return Incoming port.
	 */
	private String getInputPortIn() {
		return metInPort.getText().toString().trim();
	}

	/**
	 * Get Outgoing port that is input by user.
	 * 
	 * @return Outgoing port.
	 */
	private String getInputPortOut() {
		return metOutPort.getText().toString().trim();
	}

	/**
	 * Get Outgoing host name that is input by user.
	 * 
	 * @return Outgoing host name.
	 */
	private String getInputHostOut() {
		return metOutServer.getText().toString().trim();
	}

	/**
	 * Check if MailAccount contains enough information for network connection.
	 * 
	 * @param acc
	 *            the MailACcount to check.
	 * 
	 * @return if the MailACcount contains enough information for network
	 *         connection. <code>true</code> if the MailACcount contains enough
	 *         information for network connection, <code>false</code> otherwise.
	 */
	private boolean checkManualInputSetting(final MailAccount acc) {
		// Checks an account filled by auto-configuration, used in add mode when the manual form
		// was never filled.
		String hostIn = acc.getHostIn();
		String portIn = String.valueOf(acc.getPortIn());
		String hostOut = acc.getHostOut();
		String portOut = String.valueOf(acc.getPortOut());
		return !(hostIn.equals("") || portIn.equals("") || hostOut.equals("") || portOut
				.equals(""));
	}

	/**
	 * Check if the manual setting input by user is valid.
	 * 
	 * @return <code>true</code> if the manual setting is valid,
	 *         <code>false</code> otherwise.
	 */
	private boolean checkManualInputSetting() {
		// All four manual fields must be non-empty after trimming; ports are not parsed yet, so
		// updateManualSetting may still reject them.
		String hostIn = getInputHostIn();
		String portIn = getInputPortIn();
		String hostOut = getInputHostOut();
		String portOut = getInputPortOut();
		return !(hostIn.equals("") || portIn.equals("") || hostOut.equals("") || portOut
				.equals(""));
	}

	/** When user clicks OK button. */
	private void onOK() {
		// Add mode builds a fresh account on each tap; its server settings come from
		// auto-configuration if the manual form was never filled, otherwise from the manual
		// fields.
		if (mMode == ADD_MODE) {
			MailAccount mailAccount = new MailAccount();
			mailAccount.setDisplayName(medtDisplayName.getText().toString()
					.trim());
			// read user name and password
			mailAccount.setUserName(medtEmailAddress.getText().toString()
					.trim());
			mailAccount.setPassWord(medtPassword.getText().toString().trim());
			// get setting from user input
			if (MailAccountInputChecker.checkUserAccInput(this, mailAccount)) {
				// alreadyEdited is false when the manual form was never opened, or when onResume
				// reset it while the form was closed; then the typed address alone decides the
				// servers.
				if (!alreadyEdited) {
					// get setting from email address
					defaultManualSetting = MailAccount
							.autoConfigAccountSetting(medtEmailAddress
									.getText().toString().trim());
					// copy setting back to user input
					if (defaultManualSetting != null) {
						mailAccount.setHostIn(defaultManualSetting.getHostIn());
						mailAccount.setPortIn(defaultManualSetting.getPortIn());
						mailAccount.setSslIn(defaultManualSetting.isSslIn());
						mailAccount.setHostOut(defaultManualSetting
								.getHostOut());
						mailAccount.setPortOut(defaultManualSetting
								.getPortOut());
						mailAccount
								.setSslOut(defaultManualSetting.isSslOut());
					}

					// check again
					if (!checkManualInputSetting(mailAccount)) {
						showToastMsg(getString(jp.co.zallanor.yubee.R.string.msg_manual_not_enough_info));
						return;
					}

				} else {
					// check again
					if (!checkManualInputSetting()) {
						showToastMsg(getString(jp.co.zallanor.yubee.R.string.msg_manual_not_enough_info));
						return;
					}
					// Integer.valueOf throws on non-digits or values beyond int range, e.g. port
					// "99a" or "99999999999"; the same toast is shown and no check starts.
					try {
						mailAccount = updateManualSetting(mailAccount);
					} catch (NumberFormatException e) {
						showToastMsg(getString(jp.co.zallanor.yubee.R.string.msg_manual_not_enough_info));
						return;
					}
				}
				// Stored before the check so the worker thread and actionSucess both use this
				// account.
				mSelectedMailAccount = mailAccount;
				startCheckAccount();

			}

		} else if (mMode == EDIT_MODE1 || mMode == EDIT_MODE2) {
			// get display name
			mSelectedMailAccount.setDisplayName(medtDisplayName.getText()
					.toString().trim());
			// get user name and password
			mSelectedMailAccount.setUserName(mtvEmailAddress.getText()
					.toString().trim());
			mSelectedMailAccount.setPassWord(medtPassword.getText().toString()
					.trim());

			// Edit mode reuses the stored account, whose address comes from the read-only text
			// view; server settings are always read from the manual fields, which setupMailAccount
			// filled from storage even while they are hidden.
			if (MailAccountInputChecker.checkUserAccInput(this,
					mSelectedMailAccount)) {

				try {
					mSelectedMailAccount = updateManualSetting(mSelectedMailAccount);
				} catch (NumberFormatException e) {
					showToastMsg(getString(jp.co.zallanor.yubee.R.string.msg_manual_not_enough_info));
					return;
				}
				startCheckAccount();

			}
		}
	}

	/**
	 * Copies the four manual fields and both SSL boxes into the given account and returns that
	 * same object; the incoming host is set before any port is parsed, so a NumberFormatException
	 * leaves it partly updated, and both callers catch it.
	 */
	private MailAccount updateManualSetting(MailAccount mailAccount) {
		// get manual setting
		// incoming
		mailAccount.setHostIn(metInServer.getText().toString().trim());
		mailAccount.setPortIn(Integer.valueOf(//
						metInPort.getText().toString().trim()));
		mailAccount.setSslIn(mcbInSSL.isChecked());
		// outgoing
		mailAccount.setHostOut(metOutServer.getText().toString().trim());
		mailAccount
				.setPortOut(Integer.valueOf(metOutPort.getText().toString()
						.trim()));
		mailAccount.setSslOut(mcbOutSSL.isChecked());
		return mailAccount;
	}

	/** Update add-new form UI. */
	private void updateAddNewView() {
		// email address
		mtvAddressLabel.setVisibility(View.VISIBLE);
		// Add mode hides the read-only address text and shows the editable field instead.
		mtvEmailAddress.setVisibility(View.GONE);
		medtEmailAddress.setVisibility(View.VISIBLE);
		// password
		mtvPassword.setVisibility(View.VISIBLE);
		medtPassword.setVisibility(View.VISIBLE);
		// display name
		mtvDisplayName.setVisibility(View.VISIBLE);
		medtDisplayName.setVisibility(View.VISIBLE);
		// OK button
		mbtnOK.setVisibility(View.VISIBLE);
	}

	/** Update edit form UI. */
	private void updateEditView() {

		mtvAddressLabel.setVisibility(View.VISIBLE);

		mtvEmailAddress.setVisibility(View.VISIBLE);
		if (mSelectedMailAccount != null) {
			mtvEmailAddress.setText(mSelectedMailAccount.getUserName());
		}
		// hide the editable email address
		medtEmailAddress.setVisibility(View.GONE);
		// password
		mtvPassword.setVisibility(View.VISIBLE);
		medtPassword.setVisibility(View.VISIBLE);

		if (mSelectedMailAccount != null) {
			// The hidden editable address is filled as well, because actionSucess reads it for the
			// USER_NAME result extra.
			medtEmailAddress.setText(mSelectedMailAccount.getUserName());
			medtPassword.setText(mSelectedMailAccount.getPassWord());
			medtDisplayName.setText(mSelectedMailAccount.getDisplayName());
		}
		mbtnOK.setVisibility(View.VISIBLE);
	}

	/**
	 * initialize the activity, get all views for later use.
	 */
	private void setupView() {
		// Looks up every view once and registers this activity as listener for the OK button and
		// the three checkboxes; must run after setContentView.
		mini = new ToastMini(this);
		mtvAddressLabel = (TextView) findViewById(R.id.tv_address_label);
		mtvEmailAddress = (TextView) findViewById(R.id.tv_address);
		medtEmailAddress = (EditText) findViewById(R.id.edittext_address);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(medtEmailAddress.getWindowToken(), 0);
		mtvPassword = (TextView) findViewById(R.id.tv_password);
		medtPassword = (EditText) findViewById(R.id.edittext_password);
		mtvDisplayName = (TextView) findViewById(R.id.tv_display_name);
		medtDisplayName = (EditText) findViewById(R.id.edittext_display_name);
		metInServer = (EditText) findViewById(R.id.edittext_incoming_mailserver);
		metInPort = (EditText) findViewById(R.id.edittext_incoming_port);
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
		mbtnOK = (Button) findViewById(R.id.btn_ok);
		mbtnOK.setOnClickListener(this);
	}

	/** get mail account created or selected. */
	private void setupMailAccount() {
		// A new MailController is made on each resume and replaces the previous one.
		mMailService = new MailController(this);
		Intent intent = this.getIntent();
		if (intent != null) {
			mMode = intent.getIntExtra("MODE", ADD_MODE);

			if (mMode == ADD_MODE) {
				updateAddNewView();
			} else if (mMode == EDIT_MODE1 || mMode == EDIT_MODE2) {
				mUserName = intent.getStringExtra("USER_NAME");

				mSelectedMailAccount = mMailService
						.getAccountByName(mUserName);

				// The edit form is shown first, then the manual fields are filled from the stored
				// account; setting the SSL boxes can fire onCheckedChanged, which in edit mode
				// writes the stored port again.
				updateEditView();

				if (metInServer != null) {
					metInServer.setText(mSelectedMailAccount.getHostIn());
				}

				if (metInPort != null) {
					metInPort.setText(mSelectedMailAccount.getPortIn() + "");
				}

				if (mcbInSSL != null) {
					mcbInSSL.setChecked(mSelectedMailAccount.isSslIn());
				}

				if (metOutServer != null) {
					metOutServer.setText(mSelectedMailAccount.getHostOut());
				}

				if (metOutPort != null) {
					metOutPort.setText(mSelectedMailAccount.getPortOut() + "");
				}

				if (mcbOutSSL != null) {
					mcbOutSSL.setChecked(mSelectedMailAccount.isSslOut());
				}
			}
		}
	}

	/**
	 * The window has no title feature, so titles are also written into the layout's title bar view
	 * when it exists.
	 */
	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		final TextView text = (TextView) findViewById(R.id.titlebar_text_left);
		if (text != null) {
			text.setText(title);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Manual checkbox: one visibility value is applied to all ten manual-setting views.
		if (buttonView.getId() == R.id.checkbox_setting_manual) {
			int visibility = View.GONE;
			if (isChecked) {
				visibility = View.VISIBLE;

				// init manual setting data
				if (!alreadyEdited) {
					// prepareHostInfo runs before alreadyEdited becomes true, so the SSL listener
					// calls it makes still fill the ports; afterwards SSL toggles leave the user's
					// ports alone.
					prepareHostInfo();
					alreadyEdited = true;
				}

			}
			findViewById(R.id.tv_incoming_server).setVisibility(visibility);
			findViewById(R.id.edittext_incoming_mailserver).setVisibility(
					visibility);
			findViewById(R.id.tv_incoming_port).setVisibility(visibility);
			findViewById(R.id.edittext_incoming_port).setVisibility(visibility);
			mcbInSSL.setVisibility(visibility);
			mtvOutServer.setVisibility(visibility);
			metOutServer.setVisibility(visibility);
			mtvOutPort.setVisibility(visibility);
			metOutPort.setVisibility(visibility);
			mcbOutSSL.setVisibility(visibility);
		} else if (buttonView.getId() == R.id.checkbox_incoming_security_ssl) {
			// Ports are only defaulted while the manual form is unfilled: add mode picks the SSL
			// or plain default, and edit mode restores the stored port whatever the box state.
			if (isChecked) {
				if (!alreadyEdited) {
					if (mMode == ADD_MODE) {
						metInPort
								.setText(String
										.valueOf(995));

					} else if (mMode == EDIT_MODE1 || mMode == EDIT_MODE2) {
						metInPort.setText(mSelectedMailAccount.getPortIn()
								+ "");
					}
				}
			} else {
				if (!alreadyEdited) {
					if (mMode == ADD_MODE) {
						metInPort.setText(String.valueOf(INCOMING_NO_SSL_PORT));
					} else if (mMode == EDIT_MODE1 || mMode == EDIT_MODE2) {

						metInPort.setText(mSelectedMailAccount.getPortIn()
								+ "");

					}
				}
			}
		} else if (buttonView.getId() == R.id.checkbox_outgoing_security_ssl) {

			// Same rule as the incoming box, with 465 and OUTGOING_NO_SSL_PORT.
			if (isChecked) {
				if (!alreadyEdited) {
					if (mMode == ADD_MODE) {
						metOutPort
								.setText(String
										.valueOf(465));

					} else if (mMode == EDIT_MODE1 || mMode == EDIT_MODE2) {
						metOutPort.setText(mSelectedMailAccount.getPortOut()
								+ "");
					}
				}
			} else {
				if (!alreadyEdited) {
					if (mMode == ADD_MODE) {
						metOutPort
								.setText(String.valueOf(OUTGOING_NO_SSL_PORT));
					} else if (mMode == EDIT_MODE1 || mMode == EDIT_MODE2) {

						metOutPort.setText(mSelectedMailAccount.getPortOut()
								+ "");

					}
				}
			}
		}
	}

	/** initialize data of Manual setting form. */
	private void prepareHostInfo() {
		// Add mode derives settings from the typed address; if auto-configuration returns null,
		// the fields stay as they are.
		if (mMode == ADD_MODE) {

			// get setting from email address
			MailAccount acc = MailAccount
					.autoConfigAccountSetting(medtEmailAddress.getText()
							.toString().trim());
			if (acc != null) {
				metInServer.setText(acc.getHostIn());
				// Port fields are not set directly in add mode; they are filled by the SSL
				// checkbox listener, called explicitly since setChecked only triggers it if the
				// state actually changes.
				mcbInSSL.setChecked(acc.isSslIn());
				// Example: auto-configuration reports SSL on while the box is already checked, so
				// setChecked changes nothing and fires no listener; only this explicit call writes
				// 995 into the port field.
				onCheckedChanged(mcbInSSL, mcbInSSL.isChecked());

				metOutServer.setText(acc.getHostOut());
				mcbOutSSL.setChecked(acc.isSslOut());
				onCheckedChanged(mcbOutSSL, mcbOutSSL.isChecked());
			}
		} else if (mMode == EDIT_MODE1 || mMode == EDIT_MODE2) {
			// Edit mode copies the stored values directly, ports included.
			if (mSelectedMailAccount != null) {
				metInServer.setText(mSelectedMailAccount.getHostIn());
				metInPort.setText(mSelectedMailAccount.getPortIn() + "");
				mcbInSSL.setChecked(mSelectedMailAccount.isSslIn());

				metOutServer.setText(mSelectedMailAccount.getHostOut());
				metOutPort.setText(mSelectedMailAccount.getPortOut() + "");
				mcbOutSSL.setChecked(mSelectedMailAccount.isSslOut());
			}
		}
	}

	/**
	 * Handling the case when checking the account successfully.
	 */
	private void actionSucess() {
		// Runs on the UI thread through handler once the connection test has passed; each mode
		// decides whether to save and close.
		showProgressDlg(false);
		if (mMailService != null) {
			boolean finish = false;
			boolean saveRes = true;
			if (mMode == ADD_MODE) {
				// The first success adds the account; false from addAccount is shown as a
				// duplicate address and the screen stays open for another try. Later successes in
				// the same screen update the saved account instead.
				if (!alreadySave) {
					saveRes = mMailService.addAccount(mSelectedMailAccount);
					if (saveRes) {
						alreadySave = true;
						finish = true;
					} else {
						Toast.makeText(this,
								getString(jp.co.zallanor.yubee.R.string.duplicate_email_address),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					// update again
					saveRes = mMailService.updateAccount(mSelectedMailAccount, false);
					finish = true;
				}
			} else if (mMode == EDIT_MODE2) {

				// EDIT_MODE2 saves with the flag true, opens the photo list and closes without
				// setting a result, since finish stays false.
				mMailService.updateAccount(mSelectedMailAccount, true);
				final Intent intent = new Intent(this, NECPhotoListActivity.class);
				startActivity(intent);
				finish();
			} else if (mMode == EDIT_MODE1) {
				// update mail account to db
				if ("1".equalsIgnoreCase(mSelectedMailAccount.getActive())) {
					saveRes = mMailService.updateAccount(mSelectedMailAccount, true);
				} else {
					saveRes = mMailService.updateAccount(mSelectedMailAccount, false);
				}
				finish = true;
			}
			// On success the result carries the address and password from the form; in edit mode
			// the address comes from the hidden edit text filled by updateEditView.
			if (finish) {
				if (saveRes) {
					// set result intent
					final Intent dataIntent = new Intent();
					dataIntent.putExtra("USER_NAME", medtEmailAddress.getText()
							.toString().trim());
					dataIntent.putExtra("PASSWORD", medtPassword.getText()
							.toString().trim());
					setResult(RESULT_OK, dataIntent);
				} else {
					setResult(RESULT_FAIL);
				}
				finish();
			}

		} else {
			// fail
			setResult(RESULT_FAIL);
			finish();
		}

	}

	/**
	 * Handling the case when checking the account failed.
	 */
	private void actionFailed() {
		// Reached on any error other than a rejected login, and on the 15-second timeout; the form
		// stays open.
		showProgressDlg(false);
		Toast.makeText(
				this,
				getString(R.string.status_network_error),
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * Reached when the server rejects the login with AuthenticationFailedException.
	 */
	private void wrongUsernameOrPass() {
		showProgressDlg(false);
		Toast.makeText(this, getString(jp.co.zallanor.yubee.R.string.error_missing_username_password),
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * boolean to check if user has already edit manual setting
	 */
	private boolean alreadyEdited = false;

	/**
	 * Checking the mail account before saving
	 */
	public void startCheckAccount() {
		// Each call takes a new id, which makes every earlier connection thread and timeout stale;
		// finishCheck then lets only one outcome of this id through.
		showProgressDlg(true);
		final int id;
		synchronized (checkLock) {
			isLoadFinish = false;
			isTimeOut = false;
			id = ++checkId;
		}
		ThreadTimeOut timeOutThread = new ThreadTimeOut(id);
		timeOutThread.start();

		new Thread() {

			public void run() {
				try {
					final MailUtilities mailUlti = new MailUtilities();
					// Blocks on the network, so it runs off the UI thread; the outcome reaches the
					// UI only through handler.
					mailUlti.connect(mSelectedMailAccount);
					// ignore the result once the check has timed out
					if (finishCheck(id, false)) {
						handler.sendEmptyMessage(CONNECT_SUCCESS);
					}
					
				} catch (AuthenticationFailedException e) {
					// AuthenticationFailedException has to be caught before the general Exception,
					// because Java rejects a catch for a subtype placed after its supertype.
					if (finishCheck(id, false)) {
						handler.sendEmptyMessage(WRONG_USER_OR_PASS);
					}
					return;
				} catch (Exception e) {
					if (finishCheck(id, false)) {
						handler.sendEmptyMessage(CONNECT_ERROR);
					}
					return;
				} finally {
					showProgressDlg(false);
				}
			}
		}.start();
	}

	/** Decides the outcome of check id once; false if it is stale or already decided. */
	private boolean finishCheck(int id, boolean timeOut) {
		synchronized (checkLock) {
			// Trace: check 1 starts and its timeout fires after 15 s, setting isTimeOut; when the
			// connection returns later, its call finds isTimeOut set and returns false, so no
			// second message is sent. A result for id 1 arriving after check 2 began fails the id
			// test.
			if (id != checkId || isLoadFinish || isTimeOut) {
				return false;
			}
			if (timeOut) {
				isTimeOut = true;
			} else {
				isLoadFinish = true;
			}
			return true;
		}
	}

	/**
	 * Times out one check: run only posts a delayed message and returns.
	 */
	private class ThreadTimeOut extends Thread implements Runnable {

		/** Delay time for checking time out in milliseconds. */
		private static final int DELAY_TIME = 15000;

		/** Id of the check this timeout belongs to. */
		private int ownCheckId;

		ThreadTimeOut(int id) {
			ownCheckId = id;
		}

		/**
		 * Created while the constructor runs on the thread calling startCheckAccount, so the
		 * delayed message is delivered on that thread's looper, not on this short-lived thread.
		 */
		Handler timeOutHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case MSG_CHECK_TIME_OUT:
					// Only the first outcome for ownCheckId sends CONNECT_ERROR; if the connection
					// thread already finished or a newer check began, nothing happens.
					if (finishCheck(ownCheckId, true)) {
						handler.sendEmptyMessage(CONNECT_ERROR);
					}
					break;

				default:
					break;
				}
			}
		};

		@Override
		public void run() {
			isTimeOut = false;
			timeOutHandler.sendEmptyMessageDelayed(MSG_CHECK_TIME_OUT,
					DELAY_TIME);
		}
	}
}
