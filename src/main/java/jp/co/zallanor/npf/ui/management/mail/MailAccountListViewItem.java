/*
 * One row of the account list, inflated from the row layout, that fills its name and radio button
 * from the MailAccount it is given.
 */
package jp.co.zallanor.npf.ui.management.mail;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.soldarix.mail.data.MailAccount;

import jp.co.zallanor.photoframe.R;

/**
 * A list row showing a mail account's display name and a radio button for its selected state.
 */
public class MailAccountListViewItem extends LinearLayout {

	private TextView mAccountNameTextView = null;
	private RadioButton mRadioAccount = null;

	private MailAccount mMailAccount = null;

	public MailAccountListViewItem(Context context) {
		super(context);
		setupView(context);
	}

	private void setupView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.mail_account_item, this, true);

		mAccountNameTextView = (TextView) findViewById(R.id.text_view_account_name);
		mRadioAccount = (RadioButton) findViewById(R.id.rd_account);
	}

	public void setMailAccountInfo(MailAccount mailAccount) {
		mMailAccount = mailAccount;
		// A null account changes nothing, so the row keeps its previous name and check.
		if (mMailAccount != null) {
			String name = mailAccount.getDisplayName();
			// Null shows as an empty name.
			mAccountNameTextView.setText(name == null ? "" : name);
			// The radio only mirrors the account's selected flag; checking it here does not change
			// the account.
			mRadioAccount.setChecked(mailAccount.isSelected());
		}
	}
}
