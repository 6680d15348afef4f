/*
 * A list row that shows one formatted sender address with a checkbox. Its tag holds the
 * SenderEmailInfo it shows, set by SenderEmailAdapter. Ticking the checkbox writes the new state
 * straight into that object.
 */
package jp.co.zallanor.npf.ui.management.mail;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldarix.lib.util.Log;

import jp.co.zallanor.npf.controller.mail.SenderMailUtil;
import jp.co.zallanor.npf.data.photo.SenderEmailInfo;
import jp.co.zallanor.photoframe.R;

/**
 * set sender email item view
 */
public class SenderEmailItemView extends RelativeLayout
{	
	private static final String TAG = "SenderEmailItemView";
	
	private CheckBox mCheck;
	private TextView mEmailAddress;

	/**
	 * constructor
	 * @param context Context 
	 * @param emailInfo SenderEmailInfo 
	 */
	public SenderEmailItemView(Context context, SenderEmailInfo emailInfo)
	{
		super(context);

		Log.d(TAG, "emailInfo.isCheck():" + emailInfo.isCheck());
		
		// Inflated with this view as the attached root, so the findViewById calls below find the
		// row's children.
		LayoutInflater.from(context).inflate(R.layout.sender_email_selector_item, this, true);

		mCheck = (CheckBox)findViewById(R.id.sender_email_check);
		mEmailAddress = (TextView)findViewById(R.id.sender_email_address);
		mEmailAddress.setText(SenderMailUtil.formatSenderMailAddress(emailInfo.getSenderName(),emailInfo.getEmailAddress()));
		// The initial state is set before the listener is attached, so construction never calls
		// onCheckAction while the tag is still unset.
		mCheck.setChecked(emailInfo.isCheck());

		mCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				Log.d(TAG, "onCheckedChanged->isChecked:" + isChecked);
				onCheckAction(isChecked);
			}
		});
	}
	
	/**
	 * @param b boolean
	 */
	protected void onCheckAction(boolean b)
	{
		Log.d(TAG, "onCheckAction");
		// Requires the tag to hold a SenderEmailInfo; the adapter sets it on every getView.
		SenderEmailInfo emailInfo = (SenderEmailInfo)this.getTag();
		emailInfo.setCheck(b);
	}
	
	/**
	 * @return boolean
	 */
	public boolean getCheck()
	{
		return mCheck.isChecked();
	}
	
	/**
	 * @param b boolean
	 */
	public void setCheck(boolean b)
	{
		// Setting a different value also fires the listener, which updates the tagged entry.
		mCheck.setChecked(b);
	}

	/**
	 * @return String
	 */
	public String getEmailAddress()
	{
		return mEmailAddress.getText().toString();
	}
	
	/**
	 * @param str String
	 */
	public void setEmailAddress(String str)
	{
		mEmailAddress.setText(str);
	}
}
