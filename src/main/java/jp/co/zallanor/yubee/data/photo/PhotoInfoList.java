/*
 * Photo list whose indexed get and remove return null on failure, such as an out-of-range index,
 * after printing the stack trace instead of throwing. cleanPhotos releases every non-null photo's
 * thumbnails and resets their states, but keeps the photos in the list.
 */
package jp.co.zallanor.yubee.data.photo;

import java.util.ArrayList;
import java.util.Collection;

public class PhotoInfoList extends ArrayList<PhotoInfo> {

	public PhotoInfoList() {
	}

	public PhotoInfoList(Collection<? extends PhotoInfo> collection) {
		super(collection);
	}

	@Override
	public PhotoInfo get(int location) {
		PhotoInfo pi = null;
		try {
			pi = super.get(location);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pi;
	}

	@Override
	public PhotoInfo remove(int location) {
		PhotoInfo pi = null;
		try {
			pi = super.remove(location);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pi;
	}

	public void cleanPhotos() {
		for (PhotoInfo photo : this) {
			if (photo != null) {
				photo.recycleBitmaps();
				photo.cleanAll();
			}
		}
	}

}
