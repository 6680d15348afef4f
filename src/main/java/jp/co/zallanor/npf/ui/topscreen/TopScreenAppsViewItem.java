/*
 * Shows one app as a thumbnail image and a bold label in the theme text color, built on
 * ThumbnailGridViewItem with its check icon turned off. The adapter creates it once and calls
 * setAppInfo on every bind, which takes the label from the activity label and the image from the
 * app icon.
 */
package jp.co.zallanor.npf.ui.topscreen;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.soldarix.lib.util.Log;
import com.soldarix.lib.util.app.AppInfo;

import jp.co.zallanor.yubee.R;
import jp.co.zallanor.yubee.controller.ThemeController;
import jp.co.zallanor.yubee.management.ThumbnailGridViewItem;

public class TopScreenAppsViewItem extends ThumbnailGridViewItem {
	private static final String TAG = "TopScreenAppsViewItem";

	protected AppInfo appInfo = null;

	/**
	 * Constructor
	 */
	public TopScreenAppsViewItem(Context context) {
		super(context);
		setBackgroundDrawable(null);
		setAddStatesFromChildren(true);

		mImageView.setBackgroundResource(R.drawable.item_state_pressed_bg);
		mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

		//Wrap the image in both directions
		RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) mImageView.getLayoutParams();
		param.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
		param.height = RelativeLayout.LayoutParams.WRAP_CONTENT;

		int textColor = ThemeController.getThemeTextColor(getContext());
		mTextView.setTextColor(textColor);
		mTextView.setTextSize(16);
		mTextView.setTypeface(null, Typeface.BOLD);
		setEnabledCheckIcon(false);
	}

	/**
	 * Binds the app info to this item
	 */
	public void setAppInfo(AppInfo entry) {
		appInfo = entry;
		// A null entry keeps the previous label and image but still clears appInfo.
		if (entry == null) {
			Log.e(TAG, "Entry is null, setup Yubee Entry Item fail.");
		} else {
			setText(entry.getLabelActivity());
			setThumbnailImage(entry.getIconApp());
			// The theme color is read again on each bind so recycled items pick up the current
			// theme.
			int textColor = ThemeController.getThemeTextColor(getContext());
			mTextView.setTextColor(textColor);
		}
	}
}
