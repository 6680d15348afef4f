/*
 * Shows one account as a styled grid cell. The constructor styles the inherited image and text
 * views once. setAccountData then puts the account's display name in the label and its avatar, or
 * a small placeholder, in the image.
 */
package jp.co.zallanor.npf.ui.management.picasa;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.soldarix.dpf.picasa.data.PicasaAccount;
import com.soldarix.lib.util.Log;

import jp.co.zallanor.yubee.R;
import jp.co.zallanor.yubee.controller.ControllerUtil;
import jp.co.zallanor.yubee.management.ThumbnailGridViewItem;

/**
 * Grid view item showing a Picasa account.
 * 
 */
public class AccountItemView extends ThumbnailGridViewItem {

  public AccountItemView(Context context) {
    super(context);
    // Removes the cell's own background, so only the item_bg frame on the image view shows, inset
    // by 5 on each side.
    setBackgroundDrawable(null);
    mImageView.setBackgroundResource(R.drawable.item_bg);
    mTextView.setTypeface(null, Typeface.BOLD);
    mTextView.setTextColor(Color.WHITE);
    mImageView.setPadding(5, 5, 5, 5);
  }

  public void setAccountInfo(String accountName) {
    setText(accountName);
  }

  public void setAccountData(PicasaAccount accInfo) {
    String accountName = accInfo.getDisplayName();
    Log.d("", "-->setAccountData " + accountName);
    setAccountInfo(accountName);

    setThumbnail(accInfo.getAvatarDrawable());
    // Hides the check overlay on every bind, including on reused cells.
    setCheckViewVisible(false);
  }

  private void setThumbnail(Drawable drawable) {
    try {
      Drawable drawableTemp = drawable;
      if (drawable == null) {
        // A null avatar gets the small unavailable thumbnail instead.
        drawableTemp = ControllerUtil.getUnAvailableThumbnailSmall(getContext());
      }
      mImageView.setImageDrawable(drawableTemp);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    catch (OutOfMemoryError e) {
      e.printStackTrace();
    }
  }
}
