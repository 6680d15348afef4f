package jp.co.zallanor.npf.ui.management.mail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.soldarix.lib.util.Log;
import com.soldarix.mail.controller.MailController;
import com.soldarix.mail.data.MailAccount;
import com.soldarix.mail.service.MailInterface;

import java.util.ArrayList;

import jp.co.zallanor.photoframe.R;
import jp.co.zallanor.yubee.controller.ThemeController;

/**
 * Lists the stored mail accounts with the active one checked. A tap makes an account active, the
 * button adds one, a long press edits or deletes one.
 * Opened from the photo list menu (MODE 3) it returns RESULT_OK once anything was changed.
 * Opened because no account was active, it goes on to the photo list (or the selector intent it
 * was given) as soon as an account is active.
 */
public class MailAccountListActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private static final String TAG = "MailAccountListActivity";

	private static final int REQUEST_ADD_ACCOUNT = 1;
	private static final int REQUEST_EDIT_ACCOUNT = 2;

	private static final int MENU_EDIT = 1;
	private static final int MENU_DELETE = 2;

	private MailInterface mMailService;
	private ListView mAccountListView;
	private final ArrayList<MailAccount> mAccountList = new ArrayList<MailAccount>();
	private MailAccountAdapter mAccountAdapter;

	/** true when opened for a result from the photo list menu. */
	private boolean mForResult;
	/** Intent to continue with once an account is active, if the caller gave one. */
	private Intent mSelectorIntent;
	/** User name of the active account as last loaded, or null. */
	private String mActiveName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawable(ThemeController.getThemeBackground(getApplicationContext()));
		setContentView(R.layout.mail_account_list);
		setTitle(R.string.title_mail_account_setting);

		mMailService = new MailController(this);
		Intent intent = getIntent();
		mForResult = intent.getIntExtra("MODE", MailAccountSetting.ADD_MODE) == MailAccountSetting.EDIT_MODE3;
		mSelectorIntent = intent.getParcelableExtra("key_selector_intent");

		mAccountListView = (ListView) findViewById(R.id.account_mail_list_view);
		mAccountAdapter = new MailAccountAdapter(this, mAccountList);
		mAccountListView.setAdapter(mAccountAdapter);
		mAccountListView.setOnItemClickListener(this);
		registerForContextMenu(mAccountListView);
		findViewById(R.id.btn_add_mail_account).setOnClickListener(this);

		// The first time photo mail is opened with no account, the sample account is registered
		// and made active; the photo list then shows the sample mails from the assets.
		if (NECPhotoListActivity.isTheFirstTimeOpenPhotoMail(this) && mMailService.getAllAccount().isEmpty()) {
			MailAccount sample = new MailSampleAccount();
			sample.setSampleAccount(true);
			if (mMailService.addAccount(sample) && activate(sample.getUserName())) {
				onAccountsChanged();
				return;
			}
		}
		loadAccounts();
	}

	/**
	 * Reloads the accounts from the database; the stored active flag becomes the row's selection.
	 */
	private void loadAccounts() {
		mAccountList.clear();
		mAccountList.addAll(mMailService.getAllAccount());
		mActiveName = null;
		for (MailAccount account : mAccountList) {
			boolean active = "1".equals(account.getActive());
			account.setSelected(active);
			if (active) {
				mActiveName = account.getUserName();
			}
		}
		mAccountAdapter.notifyDataSetChanged();
	}

	/**
	 * updateAccount logs every other account out, so this leaves only the given one active.
	 */
	private boolean activate(String userName) {
		MailAccount account = mMailService.getAccountByName(userName);
		return account != null && mMailService.updateAccount(account, true);
	}

	private void onAccountsChanged() {
		setResult(RESULT_OK);
		loadAccounts();
		if (!mForResult && mMailService.getAccountActive() != null) {
			Intent intent = mSelectorIntent;
			if (intent == null) {
				intent = new Intent(this, NECPhotoListActivity.class);
			}
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_add_mail_account) {
			Intent intent = new Intent(this, MailAccountSetting.class);
			intent.putExtra("MODE", MailAccountSetting.ADD_MODE);
			startActivityForResult(intent, REQUEST_ADD_ACCOUNT);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		MailAccount account = mAccountList.get(position);
		if (account.isSelected() && mForResult) {
			return;
		}
		Log.d(TAG, "activate " + account.getUserName());
		if (mMailService.updateAccount(account, true)) {
			onAccountsChanged();
		} else {
			loadAccounts();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.menu);
		menu.add(0, MENU_EDIT, 0, R.string.mail_edit_user);
		menu.add(0, MENU_DELETE, 0, R.string.mail_delete_user);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		MailAccount account = mAccountList.get(info.position);
		switch (item.getItemId()) {
		case MENU_EDIT:
			Intent intent = new Intent(this, MailAccountSetting.class);
			intent.putExtra("MODE", MailAccountSetting.EDIT_MODE1);
			intent.putExtra("USER_NAME", account.getUserName());
			startActivityForResult(intent, REQUEST_EDIT_ACCOUNT);
			return true;
		case MENU_DELETE:
			// Only the account goes: its stored mails and photos stay in the photo mail store.
			if (mMailService.deleteAccount(account)) {
				setResult(RESULT_OK);
			}
			loadAccounts();
			return true;
		default:
			return super.onContextItemSelected(item);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String previousActive = mActiveName;
		loadAccounts();
		// Adding an account, and saving one that is not active, log every account out. A newly
		// added account becomes the active one; otherwise the previous one is made active again.
		String name = null;
		if (requestCode == REQUEST_ADD_ACCOUNT && resultCode == RESULT_OK && data != null) {
			name = data.getStringExtra("USER_NAME");
		} else if (mActiveName == null) {
			name = previousActive;
		}
		if (name != null) {
			activate(name);
		}
		if (resultCode == RESULT_OK) {
			onAccountsChanged();
		} else {
			loadAccounts();
		}
	}
}
