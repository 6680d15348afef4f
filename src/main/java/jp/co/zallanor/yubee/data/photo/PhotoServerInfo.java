/*
 * Photo record for images held on a server. It adds small and large ThumbnailInfo entries and
 * exposes their links, returning null for an entry that is not set. The class stays abstract, so a
 * subclass supplies the concrete photo type.
 */
package jp.co.zallanor.yubee.data.photo;

import com.soldarix.lib.data.ThumbnailInfo;

public abstract class PhotoServerInfo extends PhotoInfo {

	private ThumbnailInfo thumbnailSmall = null;
	private ThumbnailInfo thumbnailLarge = null;

	public String getThumbnailSmallUrl() {
		// Null when no small thumbnail entry is set; otherwise the entry's link.
		return (thumbnailSmall != null) ? thumbnailSmall.getThumbnailLink() : null;
	}

	public String getThumbnailLargeUrl() {
		return (thumbnailLarge != null) ? thumbnailLarge.getThumbnailLink() : null;
	}

	public void setThumbnailSmall(ThumbnailInfo info) {
		this.thumbnailSmall = info;
	}

	public ThumbnailInfo getThumbnailSmall() {
		return this.thumbnailSmall;
	}

	public void setThumbnailLarge(ThumbnailInfo info) {
		this.thumbnailLarge = info;
	}

	public ThumbnailInfo getThumbnailLarge() {
		return this.thumbnailLarge;
	}
}
