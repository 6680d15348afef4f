/*
 * Shows one mail photo as a grid cell with a thumbnail, a new-mail icon and a check mark, all
 * inflated from nec_grid_item. setMailNECInfo stores the entry. When the entry carries mail photo
 * info, it sets the new icon from the unread flag, then the check mark from the selection, then
 * the thumbnail. The check mark appears only when the check icon is enabled and the entry is
 * selected, so setEnabledCheckIcon has to come before binding.
 */
package jp.co.zallanor.npf.ui.management.mail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.soldarix.lib.data.EThumbnailState;
import com.soldarix.mail.data.MailPhotoInfo;

import jp.co.zallanor.npf.data.photo.PhotoNECInfo;
import jp.co.zallanor.photoframe.R;
import jp.co.zallanor.yubee.controller.ControllerUtil;

public class NECGridViewItem extends RelativeLayout {

	private ImageView mIconNew = null;
	private ImageView mImageView = null;
	private ImageView mImageCheck = null;
	
	private PhotoNECInfo mMailInfo = null;
	
	private boolean mEnabledCheckIcon = false;
	
	public NECGridViewItem(Context context) {
		super(context);
		LayoutInflater li = LayoutInflater.from(context);
		li.inflate(R.layout.nec_grid_item, this, true);
		
		mIconNew = (ImageView)findViewById(R.id.nec_photolist_item_icon_new);
		mImageView = (ImageView)findViewById(R.id.nec_photolist_item_img);
		mImageCheck = (ImageView)findViewById(R.id.nec_thumbnail_item_check);
	}
	
	public void setUnreadMail(boolean unread) {
		if (unread) {
			mIconNew.setVisibility(View.VISIBLE);
		} else {
			mIconNew.setVisibility(View.GONE);
		}
	}
	
	public void setCheckedMail(boolean checked) {
		// Both conditions must hold, so with the check icon disabled a selected mail still shows
		// no mark.
		if (checked == true && mEnabledCheckIcon) {
			mImageCheck.setVisibility(View.VISIBLE);
		} else {
			mImageCheck.setVisibility(View.GONE);
		}
	}
	
	public void setEnabledCheckIcon(boolean enabled) {
		mEnabledCheckIcon = enabled;
		// Enabling shows the mark at once, whatever the selection; the next setCheckedMail call
		// sets it to the entry's state.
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
	 * Set and show information about the photo mail
	 * 
	 * @param mailNECInfo {mail photo info}
	 */

	public void setMailNECInfo(PhotoNECInfo mailNECInfo) {
		this.mMailInfo = mailNECInfo;

		// A null entry, or one without mail photo info, is stored but leaves every view as it was.
		if (this.mMailInfo != null) {
			MailPhotoInfo photoInfo = mailNECInfo.getNecPhotoInfo();
			if (photoInfo != null) {
				boolean unread = mailNECInfo.isUnRead();
				this.setUnreadMail(unread);
				
				if (mailNECInfo.isSelected()) {
					this.setCheckedMail(true);
				} else {
					this.setCheckedMail(false);
				}
				
				setThumbnailImage(mMailInfo);
			}
		}
	}

	public void setThumbnailImage(PhotoNECInfo photoInfo) {
		// A thumbnail in state NONE or PROCESSING gets the default placeholder. Otherwise the
		// bitmap is used, falling back to the entry's own drawable and then to the unavailable
		// image.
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
