/*
 * Extends the photo search dialog with a search by sender mail address. A radio button selects
 * that search type, and a button opens SenderEmailSelectorDlg, which is handed mEmailCheckedList.
 * When the picker closes, the list is read back and shown in an EditText as a ";"-joined string.
 * getSearchType, checkCondition and processRadioGroup each branch on the sender radio and pass
 * every other case to the parent dialog. setupView must run before the other methods, because they
 * use the views it looks up.
 */
package jp.co.zallanor.npf.ui.management.mail;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.soldarix.lib.util.Log;

import java.util.ArrayList;

import jp.co.zallanor.npf.controller.mail.SenderMailUtil;
import jp.co.zallanor.npf.data.photo.SenderEmailInfo;
import jp.co.zallanor.photoframe.R;
import jp.co.zallanor.yubee.data.common.ESearchType;
import jp.co.zallanor.yubee.management.SearchPhotosDlg;

/**
 * 写真メール管理 のためのSearchDlgクラス
 */
public class SearchPhotoMailsDlg extends SearchPhotosDlg
{
	/** sender email address request code*/
	public static final int SENDER_EMAIL_REQUEST_CODE = 3;
	
	private RadioButton mRadioSenderAddress;
	private Button mEmailAddressBtn;
	/**
	 * Kept so showEmailAddressPicker can tell whether a picker is already open.
	 */
	private SenderEmailSelectorDlg senderEmailSelectorDlg;
	/**
	 * Current sender selection. The same list object is passed to the picker, which clears and
	 * refills it in place when OK is pressed.
	 */
	private ArrayList<SenderEmailInfo> mEmailCheckedList = new ArrayList<SenderEmailInfo>();
	private ArrayList<String> mPhotoIDList = new ArrayList<String>();
	
	/**
	 * constructor
	 * @param context Context
	 */
	public SearchPhotoMailsDlg(Context context)
	{
		super(context);
	}
	/**
	 * Viewの初期化をする
	 */
	protected void setupView()
	{
		super.setupView();

		// The sender-address controls come from their own layout and are added to the parent's
		// content area.
		View view = getLayoutInflater().inflate(R.layout.layout_search_sender_email, null, false);
		addViewToContentLayout(view, null);

		mRadioSenderAddress = (RadioButton)findViewById(R.id.rd_sender_email_address);
		mRadioSenderAddress.setOnCheckedChangeListener(this);
		
		mEmailAddressBtn = (Button)findViewById(R.id.email_address_button);
		mEmailAddressBtn.setOnClickListener(this);

		RelativeLayout senderEmailAddressTitleLayout = (RelativeLayout)findViewById(R.id.sender_email_anddress_title_layout);
		senderEmailAddressTitleLayout.setOnClickListener(this);
		
		setVisibilityGroupDateRange(View.VISIBLE);
	}
	
	/**
	 * メール送信者アドレス
	 */
	@Override
    public ESearchType getSearchType()
    {
		// The sender radio takes precedence; in any other state the parent's search type is
		// reported.
		return (mRadioSenderAddress.isChecked() ? ESearchType.SENDER_MAIL : super.getSearchType());
    }
	
	/**
	 * show sender email address picker dialog
	 */
	private void showEmailAddressPicker()
	{
		// A new picker opens only when none exists or the last one has closed, so repeated taps
		// cannot stack dialogs.
		if(senderEmailSelectorDlg == null || senderEmailSelectorDlg.isShowing() == false)
		{
			senderEmailSelectorDlg = new SenderEmailSelectorDlg(mContext, mEmailCheckedList); 
			senderEmailSelectorDlg.show();
			
			// The dismiss listener runs after OK and after cancel alike, because Dialog.cancel
			// also dismisses. On cancel the picker has not touched the list, so the previous
			// selection comes back unchanged.
			senderEmailSelectorDlg.setOnDismissListener(new DialogInterface.OnDismissListener()
			{
				@Override
				public void onDismiss(DialogInterface dialog)
				{
					mEmailCheckedList = senderEmailSelectorDlg.getEmailCheckedList();
					setSenderEmailGUI();
				}
			});
		}
	}
	
	/**
	 * set sender email button enable
	 * @param enable boolean
	 */
	private void setEnableSenderEmailGroup(boolean enable)
	{
		mEmailAddressBtn.setEnabled(enable);
	}
	
	/**
	 * 写真メール管理 のSearchDlgのOKボタンの入力チェックを行う
	 * @return boolean <code>true</code>:検索実行可能 <code>false</code>:検索実行不可能
	 */		
	protected boolean checkCondition()
	{
		boolean ret = true;
		// For a sender search, an empty selection blocks the search and shows a message, and the
		// parent's checks are skipped.
		if(mRadioSenderAddress.isChecked())
		{
			String email = getSenderEmailString();
			// getSenderEmailString returns "" when nothing is selected, so the empty-string test
			// is the case that fires.
			if(email == null || getSenderEmailString().equalsIgnoreCase(""))
			{
				ret = false;
				showToastMsg(mContext.getString(jp.co.zallanor.yubee.R.string.no_mail_sender_mail_msg));
			}
		}
		else
			ret = super.checkCondition();
		return ret;
	}


	
	/**
	 * set sender email string on gui
	 */
	private void setSenderEmailGUI()
	{
		// The EditText is looked up on each call and receives the joined string, e.g. two
		// addresses separated by a single ";".
		EditText senderEmailList = (EditText)findViewById(R.id.emial_address_list);
		senderEmailList.setText(getSenderEmailString());
	}
	
	/**
	 * 写真メール管理 のSearchDlgの各種入力コントロールのClick処理を行う
	 */	
	public void onClick(View v)
	{
		if(v.getId() == R.id.email_address_button)
		{
			showEmailAddressPicker();
		}
		else if(v.getId() == R.id.sender_email_anddress_title_layout)
		{
			// Tapping the title row selects the sender radio before the parent handles the click.
			mRadioSenderAddress.setChecked(true);
			super.onClick(v);
		}
		else
		{
			super.onClick(v);
		}		
	}	
	
	/**
	 * 写真メール管理 のSearchDlgのコントロールのクリア処理
	 */	
	@Override
	protected void clearAllCheckRadioBtns()
	{
		// Guards calls that arrive before setupView has assigned the radio button.
		if(mRadioSenderAddress != null)
			mRadioSenderAddress.setChecked(false);
		super.clearAllCheckRadioBtns();
	}

	
	/**
	 * 写真メール管理 のSearchDlgのRadioButtonGroupの有効/無効の切替を行う
	 * @param bEnabled <code>true</code>:有効 <code>false</code>:無効
	 */	
	@Override
	protected void setEnabledAllButtons(boolean bEnabled)
	{
		super.setEnabledAllButtons(bEnabled);
		// The email button is turned off whatever bEnabled is. processRadioGroup turns it back on
		// only when the sender radio is chosen.
		setEnableSenderEmailGroup(false);
	}
	
	/**
	 * 写真メール管理 のSearchDlgの送信元メールアドレスの取得 
	 * @return String 送信元メールアドレス
	 */	
	public String getSenderEmailString()
	{
		// Joins each selected entry's formatted address with ";" between entries and none after
		// the last. An empty list gives "", one entry gives just its address, and three give
		// "a;b;c".
		String email = "";
		int size = mEmailCheckedList.size();
		for (int i = 0; i < size; i++) 
		{
			SenderEmailInfo emailInfo = mEmailCheckedList.get(i);
			if(i == (size - 1))
			{
				email += SenderMailUtil.formatSenderMailAddress
                        (emailInfo.getSenderName(),
                        		emailInfo.getEmailAddress());
			}
			else
			{
				email += SenderMailUtil.formatSenderMailAddress
                        (emailInfo.getSenderName(),
                        		emailInfo.getEmailAddress()) + ";";
			}		
		}
		return email;
	}

	

	/**
	 * 写真メール管理 のSearchDlgのRadioButtonGroup処理
	 * @param checkedId チェックボタンID
	 */	
	@Override
	protected void processRadioGroup(int checkedId)
	{
		super.processRadioGroup(checkedId);
		if(checkedId == mRadioSenderAddress.getId())
		{
			// The parent versions are called directly, because this class's clearAllCheckRadioBtns
			// would also uncheck the sender radio that was just chosen.
			super.clearAllCheckRadioBtns();
			super.setEnabledAllButtons(false);
			setEnableSenderEmailGroup(true);		
		}
		else
		{
			// Any other choice unchecks the sender radio and disables the email button, so only
			// one search type stays active.
			mRadioSenderAddress.setChecked(false);
			setEnableSenderEmailGroup(false);			
		}
	}
	
	/**
	 * 写真メール管理 のSearchDlgのFile Picker表示
	 */	
	@Override
	protected void showFilePicker()
	{
		super.showFilePicker();
	}
	
	/**
	 * 写真メール管理 のSearchDlg のResult処理
	 */	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The parent handles the result first; only the file-spec request gets extra handling
		// here.
		super.onActivityResult(requestCode, resultCode, data);

		switch(requestCode)
		{
			// Handles only the file-spec request; clear-all resets the file count to zero and cancel is
			// just logged.
			case FILE_SPEC_REQUEST_CODE:
				switch(resultCode)
				{
					case CLEAR_ALL_RESULT_CODE:
						setNumberFileString(0);
						break;
						
					case CANCEL_RESULT_CODE:
						com.soldarix.lib.util.Log.i("SearchDlg", "CANCEL_RESULT_CODE");
						break;
				}
				break;
		}
	}
}
