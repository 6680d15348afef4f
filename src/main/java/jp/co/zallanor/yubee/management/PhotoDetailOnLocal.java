/*
 * Adapts the photo detail screen to files on the device: small bitmaps are decoded from thumbnail
 * bytes read out of the image file, and printing passes the file path on to startStarPrint.
 */
package jp.co.zallanor.yubee.management;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.soldarix.lib.image.ImageInfoUtil;

import jp.co.zallanor.yubee.data.photo.PhotoInfo;

public abstract class PhotoDetailOnLocal extends PhotoDetailActivity {
	
	@Override
	protected Bitmap onCreateSmallBitmap(PhotoInfo photoInfo, int position) {
		// Lay thumbnail tu file anh
		byte[] thumbBytes = ImageInfoUtil.getThumbnailBytes(photoInfo.getFilePath());
		if(thumbBytes != null) {
			try {
				return BitmapFactory.decodeByteArray(thumbBytes, 0, thumbBytes.length);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// Used when the file yields no thumbnail bytes or decoding them throws.
		return super.onCreateSmallBitmap(photoInfo, position);
	}
	
	@Override
	protected void onPrint(PhotoInfo selectedPhoto) {
		super.onPrint(selectedPhoto);
		startStarPrint(selectedPhoto.getFilePath());
	}
}
