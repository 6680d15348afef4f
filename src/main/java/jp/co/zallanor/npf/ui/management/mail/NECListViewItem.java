package jp.co.zallanor.npf.ui.management.mail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldarix.lib.data.EThumbnailState;
import com.soldarix.mail.data.MailInfo;
import com.soldarix.mail.data.MailPhotoInfo;

import jp.co.zallanor.npf.data.photo.PhotoNECInfo;
import jp.co.zallanor.photoframe.R;
import jp.co.zallanor.yubee.controller.ControllerUtil;

/**
 * List row showing thumbnail, sender, title, and unread and check marks for one mail photo.
 */
public class NECListViewItem extends LinearLayout {

	private ImageView mIconNew = null;
	private ImageView mImageView = null;
	private TextView mTitleTextView = null;
	private TextView mEmailTextView = null;
	private ImageView mImageCheck = null;
	
	private PhotoNECInfo mMailInfo = null;
	
	private boolean mEnabledCheckIcon = false;
	
	public NECListViewItem(Context context) {
		super(context);
		
		LayoutInflater li = LayoutInflater.from(context);
		li.inflate(R.layout.nec_list_item, this, true);
		
		mIconNew = (ImageView)findViewById(R.id.nec_photolist_item_icon_new);
		mImageView = (ImageView)findViewById(R.id.nec_photolist_item_img);
		mTitleTextView = (TextView)findViewById(R.id.nec_photolist_item_title);
		mEmailTextView = (TextView)findViewById(R.id.nec_photolist_item_email);
		mImageCheck = (ImageView)findViewById(R.id.nec_thumbnail_item_check);
	}
	
	public void setUnreadMail(boolean unread) {
		if (unread) {
			mIconNew.setVisibility(View.VISIBLE);
		} else {
			mIconNew.setVisibility(View.GONE);
		}
	}
	
	public void setMailNECInfo(PhotoNECInfo mailNECInfo) {
		this.mMailInfo = mailNECInfo;

		// Nothing is updated unless the info, its photo info and its mail info are all present;
		// otherwise a recycled row keeps the previous mail's content.
		if (this.mMailInfo != null) {
			MailPhotoInfo photoInfo = mailNECInfo.getNecPhotoInfo();
			if (photoInfo != null) {
				MailInfo mailInfo = photoInfo.getMailInfo();
				if (mailInfo != null) {
					boolean unread = mailNECInfo.isUnRead();
					this.setUnreadMail(unread);
					
					if (mailNECInfo.isSelected()) {
						this.setCheckedMail(true);
					} else {
						this.setCheckedMail(false);
					}
					
					setThumbnailImage(mMailInfo);
					
					this.setMailAddress(mailInfo.getSenderName(), mailInfo.getSenderAddress());
					this.setMailTitle(mailInfo.getTitle());
				}
			}

		}
	}
	
	public void setCheckedMail(boolean checked) {
		// The check mark needs both a selected item and check icons enabled.
		if (checked == true && mEnabledCheckIcon) {
			mImageCheck.setVisibility(View.VISIBLE);
		} else {
			mImageCheck.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * Enabling makes the check mark visible regardless of selection until setCheckedMail runs
	 * again.
	 */
	public void setEnabledCheckIcon(boolean enabled) {
		mEnabledCheckIcon = enabled;
		if (enabled) {
			mImageCheck.setVisibility(View.VISIBLE);
		} else {
			mImageCheck.setVisibility(View.GONE);
		}
	}

	/**
     * Get mail NEC info
     */
    public PhotoNECInfo getPhotoMailNECInfo() {
    	return this.mMailInfo;
    }
	
	/**
	 * Set information name of mail sender
	 * If no name but a mail address --> text = address
	 * If a name but no mail address --> text = name
	 * If both name and mail address --> text = name + [address]
	 * If neither --> text = ""
	 * 
	 * @param name {sender's name: String}
	 * @param sender {sender's address: String}
	 */
	public void setMailAddress(String name, String sender) {
		String text = "";
		// No name, only mail address --> text = address
		if (name == null && sender != null) {
			text = sender;
			
		// Name, no mail address --> text = name
		} else if (name != null && sender == null) {
			text = name;
			
		// Both name and mail address --> text = name + [address]
		} else if (name != null && sender != null) {
			text = name + " " + "[" + sender + "]";
		}
		mEmailTextView.setText(text);
	}
	
	/**
	 * Set information About title of mail from user's mobile device
	 * 
	 * @param title {Title of mail: String}
	 */
	public void setMailTitle(String title) {
		String mailTitle = "";
		if (title == null) {
			mailTitle = "";
		} else {
			mailTitle = title;
		}
		mTitleTextView.setText(mailTitle);
	}
	
	public void setThumbnailImage(PhotoNECInfo photoInfo) {
		// NONE and PROCESSING show the default placeholder; otherwise bitmap, then the info's
		// drawable, then the unavailable image, in that order.
		if ((photoInfo.getThumbnailSmallState() == EThumbnailState.NONE)
				|| (photoInfo.getThumbnailSmallState() == EThumbnailState.PROCESSING)) {
			mImageView.setImageDrawable(ControllerUtil.getDefaultThumbnailSmall(getContext()));
		} else {
			Bitmap thumbnail = photoInfo.getThumbnailBitmapSmall();

			if (thumbnail == null) {
				// thumbnail is unavailable.
				Drawable defaultThumbnailDrawable = photoInfo.getThumbnailDrawableSmall();
				if (defaultThumbnailDrawable == null) {
					defaultThumbnailDrawable = ControllerUtil.getUnAvailableThumbnailSmall(getContext());
				}
				mImageView.setImageDrawable(defaultThumbnailDrawable);
			} else {
				mImageView.setImageBitmap(photoInfo.getThumbnailBitmapSmall());
			}
		}
	}
}
