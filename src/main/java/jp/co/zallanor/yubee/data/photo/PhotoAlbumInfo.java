/*
 * Base album record holding a name, a photo count, thumbnail drawables with their paths, the
 * album's photos as a PhotoInfoList, a selection flag and a thumbnail state. Subclasses add
 * album-specific fields. clean() is the one method with logic: it releases the thumbnail bitmaps
 * and sets the state back to NONE.
 */
package jp.co.zallanor.yubee.data.photo;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.soldarix.lib.data.EThumbnailState;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class PhotoAlbumInfo {
	protected String albumName;
	/**
	 * clean() treats 0 as an empty album and does nothing, even when thumbnails still holds
	 * drawables.
	 */
	protected int count = 0;
	protected ArrayList<Drawable> thumbnails = new ArrayList<Drawable>();
	protected ArrayList<String> thumbnailsPath = new ArrayList<String>();
	protected PhotoInfoList photoInfoList = new PhotoInfoList();
	protected boolean selected = false;
	/**
	 * Set back to NONE by clean() once the thumbnails are released.
	 */
	private EThumbnailState thumbnailState = EThumbnailState.NONE;

	public ArrayList<String> getThumbnailsPath() {
		return thumbnailsPath;
	}

	public void setThumbnailsPath(ArrayList<String> thumbnailsPath) {
		this.thumbnailsPath = thumbnailsPath;
	}

	/**
	 * @return the albumName
	 */
	public String getAlbumName() {
		return albumName;
	}

	/**
	 * @param albumName
	 *            the albumName to set
	 */
	public void setAlbumName(String albumName) {
		this.albumName = albumName;
	}

	/**
	 * @return the count
	 */
	public int getCount() {
		return count;
	}

	/**
	 * @param count
	 *            the count to set
	 */
	public void setCount(int count) {
		this.count = count;
	}

	/**
	 * @return the thumbnails
	 */
	public ArrayList<Drawable> getThumbnails() {
		return thumbnails;
	}

	/**
	 * @param thumbnails
	 *            the thumbnails to set
	 */
	public void setThumbnails(ArrayList<Drawable> thumbnails) {
		this.thumbnails = thumbnails;
	}

	/**
	 * @return the selected
	 */
	public boolean isSelected() {
		return selected;
	}

	/**
	 * @param selected
	 *            the selected to set
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void setThumbnailState(EThumbnailState state) {
		this.thumbnailState = state;
	}

	public EThumbnailState getThumbnailState() {
		return thumbnailState;
	}

	public void setPhotoInfoList(PhotoInfoList photoInfoList) {
		this.photoInfoList = photoInfoList;
	}

	public PhotoInfoList getPhotoInfoList() {
		return this.photoInfoList;
	}

	public void clean() {
		// Skips all work when count is 0 or the list is null or empty. A finished clean leaves
		// thumbnails null, so a second call does nothing.
		if (count > 0 && thumbnails != null && thumbnails.size() != 0) {
			Iterator<Drawable> iThumbs = thumbnails.iterator();
			while (iThumbs.hasNext()) {
				Drawable thumb = iThumbs.next();
				// The drawable is detached from any view callback before its bitmap is recycled.
				thumb.setCallback(null);
				if (thumb instanceof BitmapDrawable) {
					Bitmap bitmap = ((BitmapDrawable) thumb).getBitmap();
					// The isRecycled check keeps a bitmap that was already recycled from being
					// recycled again.
					if (bitmap != null && !bitmap.isRecycled()) {
						bitmap.recycle();
					}
				}
			}
			thumbnails.clear();
			// From here getThumbnails returns null, so a caller must pass a new list to
			// setThumbnails before adding thumbnails again.
			thumbnails = null;
			thumbnailState = EThumbnailState.NONE;
		}
	}
}
