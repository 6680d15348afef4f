/*
 * Shows one account row as a thumbnail, a name and a radio button; setPicasaAccountInfo copies an
 * account's avatar, name and selection state into these views.
 */
package jp.co.zallanor.npf.ui.management.picasa;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.soldarix.dpf.picasa.data.PicasaAccount;
import com.soldarix.lib.util.Log;

import jp.co.zallanor.photoframe.R;

public class PicasaAccountListViewItem extends LinearLayout {
	
	private static final String TAG = "PicasaAccountListViewItem";
	
	private ImageView mFriendThmubnail = null;
	private TextView mFriendNameTextView = null;
	private RadioButton mRadioFriend = null;
	
	private PicasaAccount mPicasaAccount = null;
	
	
	public PicasaAccountListViewItem(Context context) {
		super(context);
		setupView(context);
	}
	
	private void setupView(Context context) {
		
		// Attaching to this view makes the inflated layout this row's own children.
		LayoutInflater.from(context).inflate(R.layout.picasa_account_item, this, true);
		
		mFriendThmubnail = (ImageView) findViewById(R.id.friend_thmubnail_image);
		mFriendNameTextView = (TextView) findViewById(R.id.text_view_friend_name);
		mRadioFriend = (RadioButton) findViewById(R.id.rd_friend);
        // The button starts checked until setPicasaAccountInfo applies the account's state.
        mRadioFriend.setChecked(true);
        setRadioFriend(mRadioFriend);
	}
	
	public void setPicasaAccountInfo(PicasaAccount picasaAccount) {
		mPicasaAccount = picasaAccount;
		// A null account leaves the views showing whatever they showed before.
		if(mPicasaAccount != null) {
			setAvatar(picasaAccount.getAvatarDrawable());
			setDisplayName(picasaAccount.getDisplayName());
			
			int selected = picasaAccount.getSelectedInt();
			setCheckedFriendRadioButton(selected);
		}
	}
	

	
	
	public void setCheckedRadioButton(boolean selected)
	{
		this.mRadioFriend.setChecked(selected);
	}
	
	/**
	 * Only the value 1 checks the button; any other value unchecks it.
	 */
	public void setCheckedFriendRadioButton(int selected)
	{
		if(selected == 1)
		{
			this.mRadioFriend.setChecked(true);
		}			
		else
		{
			this.mRadioFriend.setChecked(false);
		}

		
	}
	
	public PicasaAccount getPicasaAccountInfo() {
		return mPicasaAccount;
	}
	
	public void setDisplayName(String name) {
		// A null name is shown as empty text.
		name = (name == null) ? "" : name;
		mFriendNameTextView.setText(name);
	}
	
	public void setAvatar(Drawable drawable) {
		// A missing avatar is logged and replaced by a solid red placeholder.
		if (drawable == null) {
			Log.e(TAG, "setAvatar");
			drawable = new ColorDrawable(Color.RED);
		}
		
		mFriendThmubnail.setImageDrawable(drawable);
	}
	
	public void setRadioFriend(RadioButton mRadioFriend) {
		this.mRadioFriend = mRadioFriend;
	}
	
	public RadioButton getRadioFriend() {
		return mRadioFriend;
	}

	
}
