/*
 * Grid cell that shows one IconifiedText as an icon with a white label. It uses a folder icon for
 * FOLDER entries and the back icon for every other type. The constructor hides the check view and
 * clears both backgrounds, so only the centred icon and the label show.
 */
package jp.co.zallanor.yubee.filebrowser;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;

import jp.co.zallanor.yubee.R;
import jp.co.zallanor.yubee.data.common.EFileType;
import jp.co.zallanor.yubee.management.ThumbnailGridViewItem;

public class IconifiedGridViewItem extends ThumbnailGridViewItem {

	private static final String TAG = "IconifiedGridViewItem";

	public IconifiedGridViewItem(Context context) {
		super(context);

		setCheckViewVisible(false);
		setBackgroundColor(0);
		mImageView.setBackgroundColor(0);
		mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		mTextView.setTextColor(Color.WHITE);
	}

	public void setFolderName(String folderName) {
		setText(folderName);
	}

	public void setIconifiedItem(IconifiedText iconifiedText) {

		// BACK, and any other non-FOLDER type, falls through to ic_back.
		if (iconifiedText.getFileType() == EFileType.FOLDER) {
			setThumbnailImage(getResources().getDrawable(R.drawable.ic_folder));
		} else {
			setThumbnailImage(getResources().getDrawable(R.drawable.ic_back));
		}

		setFolderName(iconifiedText.getText());
	}
}
