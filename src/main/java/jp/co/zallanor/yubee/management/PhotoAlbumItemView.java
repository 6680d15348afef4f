package jp.co.zallanor.yubee.management;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldarix.lib.views.ImageViewAvoidRecycled;

import java.util.ArrayList;

import jp.co.zallanor.yubee.R;
import jp.co.zallanor.yubee.data.photo.PhotoAlbumInfo;

/**
 * One album row: a caption, a check mark and up to four thumbnail slots.
 */
public class PhotoAlbumItemView extends LinearLayout {

	private PhotoAlbumInfo mAlbumInfo;
	protected TextView mTextView;
	
	// một cờ báo cáo xem một icon được đánh dấu có hiển thị hay không.
	private boolean mEnabledCheckIcon = false;
	protected ImageView mCheckView = null;
	
	// Mảng các thumnails.
	private ImageView[] mImageVies = new ImageView[4];


	public PhotoAlbumItemView(final Context context) {
		super(context);
		LayoutInflater
				.from(context)
				.inflate(R.layout.photo_album_item_layout, this, true);
		mTextView = (TextView) findViewById(R.id.album_info);
		
		mCheckView = (ImageView) findViewById(R.id.thumbnail_item_check);
		// The check icon is set once here; visibility alone switches it afterwards.
		mCheckView.setImageDrawable(getResources().getDrawable(R.drawable.ic_checked));

		// Khởi tạo các thumnail
		Integer[] ids = { R.id.start0, R.id.start1, R.id.start2, R.id.start3 };
		// The loop bound must match the length of mImageVies and ids.
		for (int i=0; i < 4; i++) {
			mImageVies[i] = (ImageView) findViewById(ids[i]);
		}
	}
	
	/**
	 * Set Icon
	 * @param thumbnails
	 */
	public void setIcon(final ArrayList<Drawable> thumbnails) {
		// All four slots are emptied first so fewer thumbnails never leave stale images from a
		// recycled view.
		for (int i=0; i < 4; i++) {
			final ImageView v = mImageVies[i];
			v.setBackgroundDrawable(null);
			v.setImageDrawable(null);
		}
		if (thumbnails != null){
			int size = thumbnails.size();
			// Thumbnails beyond four are ignored.
			if (size > 4) size = 4;
			// Hai ảnh thì hiển thị ở ô thứ 2 và thứ 3.
			if (size == 2) {
				ImageView v = mImageVies[1];
				v.setImageDrawable(thumbnails.get(0));
				v = mImageVies[2];
				v.setImageDrawable(thumbnails.get(1));
			} else {
				for (int i=0; i<size; i++) {
					ImageView v = mImageVies[i];
					v.setImageDrawable(thumbnails.get(i));
				}
			}
		}
	}
	
	/**
	 * Hiển thị icon đánh dấu nếu được chọn và icon đánh dấu được bật.
	 * @param flag
	 */
	public void setCheckViewVisible(final boolean flag) {
		// The mark shows only when the album is selected and marking is enabled for this view.
		if (flag && mEnabledCheckIcon) {
			mCheckView.setVisibility(View.VISIBLE);
		} else {
			mCheckView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Xác nhận xem một icon đánh dấu có được hiển thị hay không.
	 * 
	 * @param enabled
	 *            , True để hiển thị icon đánh dấu, False để ẩn icon này.
	 */
	public void setEnabledCheckIcon(final boolean enabled) {
		mEnabledCheckIcon = enabled;
		// Enabling shows the mark at once, even before setAlbumData applies the selection state.
		if (enabled) {
			mCheckView.setVisibility(View.VISIBLE);
		} else {
			mCheckView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Hàm cập nhật thông tin về tên album và số lượng mà được hiển thị trong view.
	 * @param photoAlbumInfo Thông tin của album hiện tại.
	 */
	public void setAlbumData(final PhotoAlbumInfo photoAlbumInfo) {
		// A null album leaves the previous caption and images in place.
		if (photoAlbumInfo != null) {
			// Thay đổi lại thông tin Album
			mAlbumInfo = photoAlbumInfo;

			// Update number of images and name of album
			final String strAlbum = mAlbumInfo.getAlbumName() + " (" + mAlbumInfo.getCount() + ")";

			// Album info
			mTextView.setText(strAlbum);
			
			// Album icon
			setIcon(photoAlbumInfo.getThumbnails());
			// Cập nhật trạng thái của item
			setCheckViewVisible(mAlbumInfo.isSelected());
			}
	}
	
	public void setAlbumName(final String Info) {
			mTextView.setText(Info);
	}

	/**
	 * Giải phóng bộ nhớ.
	 */
	public void freeMemories() {
		for (final ImageView v : mImageVies) {
			// Views of that type clean themselves; others drop their drawable callback and images
			// so bitmaps are not held by the view.
			if (v instanceof ImageViewAvoidRecycled) {
				((ImageViewAvoidRecycled) v).clean();
			} else {
				final Drawable drb = v.getDrawable();
				if (drb != null) {
					drb.setCallback(null);
				}
				v.setImageDrawable(null);
				v.setImageBitmap(null);
				v.setBackgroundDrawable(null);
				v.destroyDrawingCache();
			}
		}
	}
}
