package com.soldarix.lib.util;

import android.graphics.Bitmap;

import com.soldarix.lib.data.ThumbnailInfo;

public class ThumbnailUtil {
	private static final String TAG = "ThumbnailUtil";

	/**
	 * Decodes the thumbnail at the link (URL or local path) down to about the expected size.
	 * Returns null when there is nothing to decode or decoding fails.
	 */
	public static Bitmap createThumbnailBitmap(ThumbnailInfo thumbnail, ImageResolution expectedResolution) {
		if (thumbnail == null || expectedResolution == null) {
			return null;
		}
		String link = thumbnail.getThumbnailLink();
		if (link == null || link.length() == 0) {
			Log.e(TAG, "thumbnail link is empty, create thumbnail bitmap fail");
			return null;
		}
		ImageResolution resolution = thumbnail.getThumbnailResolution();
		if (ImageResolution.isValidResolution(resolution)) {
			return ImageOperation.decodeBitmap(link, resolution, expectedResolution);
		}
		// Unknown source size: the bounds are read from the thumbnail itself first.
		return ImageOperation.decodeBitmap(link, expectedResolution.width, expectedResolution.height);
	}
}
