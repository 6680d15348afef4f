/*
 * Holds one photo's metadata and its two thumbnail tiers, small and large, each kept as a Drawable
 * and as a Bitmap with its own load state and its own BitmapFactory.Options.
 * getTakenPlace(Context) resolves the "lat,long" geoPos string to address text once by reverse
 * geocoding and caches it in takenPlace. The clean methods detach and drop a tier's references and
 * set its state back to NONE. The cancel methods first stop a running decode through that tier's
 * Options and then clean the tier. compareTo orders photos by one static compareAs setting that
 * every instance shares.
 */
package jp.co.zallanor.yubee.data.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;

import com.soldarix.lib.data.EThumbnailState;
import com.soldarix.lib.util.ImageResolution;
import com.soldarix.lib.util.Log;
import com.soldarix.lib.util.WifiUtil;

import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PhotoInfo implements Comparable<PhotoInfo> {
	private static final String TAG = "PhotoInfo";
	// photo title
	protected String description;

	// photo file name
	protected String fileName;

	// photo file path
	protected String filePath;

	// photo taken date
	protected Date takenDate;

	// photo taken -- location
	protected String takenPlace;

	// file size
	protected String size;

	// Image resolution
	protected ImageResolution resolution = new ImageResolution(0, 0);

	// type ex: image/JPEG
	protected String type;

	// photo geo-tagging
	protected String geoPos;

	// photo thumbnail
	protected Drawable thumbnailDrawableSmall;

	// photo thumbnail large
	protected Drawable thumbnailDrawableLarge;

	// photo thumbnail bitmap
	protected Bitmap thumbnailBitmapSmall;

	// photo thumbnail hi res bitmap
	protected Bitmap thumbnailBitmapLarge;

	/**
	 * Because this is static, one setCompare call changes how every PhotoInfo compares. Set it
	 * before sorting, since changing it during a sort makes the comparisons inconsistent. The
	 * default puts newer taken dates first.
	 */
	protected static EPhotoCompareType compareAs = EPhotoCompareType.COMPARE_AS_DATE_TAKEN_DES;

	protected boolean selected = false;

	/**
	 * Starts true, so a new photo counts as unread until setUnRead(false) is called.
	 */
	protected boolean isUnRead = true;

	/**
	 * Both tier states start at NONE, and the clean methods put them back to NONE.
	 */
	protected EThumbnailState thumbnailSmallState = EThumbnailState.NONE;

	protected EThumbnailState thumbnailLargeState = EThumbnailState.NONE;

	protected boolean isCachedSmallBitmap = false;

	protected boolean isCachedLargeBitmap = false;

	/**
	 * Each tier has one Options object that lives as long as the photo and is returned by its
	 * getter. A decoder given that object can later be stopped by the matching requestCancelDecode
	 * method.
	 */
	protected BitmapFactory.Options bitmapOptionsLarge = new BitmapFactory.Options();

	protected BitmapFactory.Options bitmapOptionsSmall = new BitmapFactory.Options();

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Drawable getThumbnailDrawableSmall() {
		return thumbnailDrawableSmall;
	}

	public void setThumbnailDrawableSmall(Drawable thumbnail) {
		this.thumbnailDrawableSmall = thumbnail;
	}

	public void setThumbnailDrawableLarge(Drawable thumbnailLarge) {
		this.thumbnailDrawableLarge = thumbnailLarge;
	}

	public Drawable getThumbnailDrawableLarge() {
		return thumbnailDrawableLarge;
	}

	/**
	 * @return the fileName
	 */
	public String getFileName() {
		return fileName;
	}

	/**
	 * @param fileName
	 *            the fileName to set
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * @return the filePath
	 */
	public String getFilePath() {
		return filePath;
	}

	/**
	 * @param filePath
	 *            the filePath to set
	 */
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	/**
	 * @return the takenDate
	 */
	public Date getTakenDate() {
		return takenDate;
	}

	/**
	 * Returns null when there is no context. Otherwise it returns the cached place, or it resolves
	 * geoPos once and caches the address text. Geocoder.getFromLocation blocks during the lookup,
	 * so the caller's thread waits for it.
	 */
	public String getTakenPlace(Context context) throws IllegalArgumentException {
		if (context == null) {
			return null;
		}

		if (this.takenPlace != null) { // already init
			return this.takenPlace;
		}

		if (geoPos != null && !geoPos.equals("")) {
			// A failed Wi-Fi check returns null without clearing geoPos, so a later call tries the
			// lookup again.
			if (!WifiUtil.checkWifi(context)) {
				Log.e(TAG, "Finding location from geo fail, wifi is off");
				return null;
			}
			Geocoder geoCoder = new Geocoder(context, Locale.getDefault());
			StringBuffer buf = new StringBuffer();
			try {
				// geoPos must have the form "lat,long"; for example, "35.68,139.76" gives latitude
				// 35.68 and longitude 139.76. With no comma, point[1] throws and the catch below
				// clears geoPos.
				String[] point = geoPos.split(",");
				Double pos_x = Double.valueOf(point[0]);
				Double pos_y = Double.valueOf(point[1]);
				Log.d("KYNT", "GEO: lat = " + pos_x + ", long=" + pos_y);
				// Out-of-range values would make Geocoder throw IllegalArgumentException. Clearing
				// geoPos here means later calls skip geocoding and return null.
				if (pos_x < -90 || pos_x > 90 || pos_y < -180 || pos_y > 180) {
					Log.e("Yubee",
							"IllegalArgumentException  if latitude is less than -90 or greater than 90 IllegalArgumentException  if longitude is less than -180 or greater than 180");
					geoPos = null;
					takenPlace = null;
					return null;
				}
				// Asks for at most one address.
				List<Address> listAddress = geoCoder.getFromLocation(pos_x, pos_y, 1);
				if (listAddress.size() > 0) {
					// getMaxAddressLineIndex() is the index of the last line
					for (int i = 0; i <= listAddress.get(0).getMaxAddressLineIndex(); i++) {
						buf.append(listAddress.get(0).getAddressLine(i) + " ");
					}
				}
			} catch (Exception e) {
				// Any failure, such as an unparsable number or a geocoder I/O error, clears
				// geoPos. The photo is then never looked up again, and later calls return null.
				e.printStackTrace();
				geoPos = null;
				takenPlace = null;
				return null;
			}
			// When no address comes back, takenPlace becomes the empty string. Because that is
			// non-null, later calls return it as cached and make no new lookup.
			takenPlace = buf.toString();
		}

		// This point is reached only without a usable geoPos, and takenPlace is then still null.
		return takenPlace;
	}

	public void setTakenPlace(String takenPlace) {
		this.takenPlace = takenPlace;
	}

	/**
	 * Returns only the cached place; unlike the Context overload, it never geocodes.
	 */
	public String getTakenPlace() {
		return this.takenPlace;
	}

	/**
	 * @param takenDate
	 *            the takenDate to set
	 */
	public void setTakenDate(Date takenDate) {
		this.takenDate = takenDate;
	}

	/**
	 * @return the size
	 */
	public String getSize() {
		return size;
	}

	/**
	 * @param size
	 *            the size to set
	 */
	public void setSize(String size) {
		this.size = size;
	}

	/**
	 * @return the resolution
	 */
	public ImageResolution getResolution() {
		return resolution;
	}

	/**
	 * @param resolution
	 *            the resolution to set
	 */
	public void setResolution(ImageResolution resolution) {
		this.resolution = resolution;
	}

	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}

	/**
	 * @param type
	 *            the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * @return the geoPos
	 */
	public String getGeoPos() {
		return geoPos;
	}

	/**
	 * @param geoPos
	 *            the geoPos to set, geoPos in format lat,long
	 */
	public void setGeoPos(String geoPos) {
		// Spaces become commas, so "35.68 139.76" is stored as "35.68,139.76", the form that
		// getTakenPlace splits on.
		if (geoPos != null && geoPos.contains(" ")) {
			geoPos = geoPos.replace(" ", ",");
		}
		this.geoPos = geoPos;
	}

	/**
	 * Resolves the place at once through getTakenPlace, which returns any takenPlace already set
	 * instead of looking up the new position.
	 */
	public void setGeoPos(Context context, String geoPos) {
		this.setGeoPos(geoPos);
		// init taken place
		this.takenPlace = this.getTakenPlace(context);
	}

	/**
	 * @return the selected
	 */
	public boolean isSelected() {
		return selected;
	}

	public void setUnRead(boolean isUnRead) {
		this.isUnRead = isUnRead;
	}

	public boolean isUnRead() {
		return this.isUnRead;
	}

	/**
	 * @param selected
	 *            the selected to set
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public EThumbnailState getThumbnailLargeState() {
		return thumbnailLargeState;
	}

	public void setThumbnailLargeState(EThumbnailState mState) {
		this.thumbnailLargeState = mState;
	}

	public void setThumbnailSmallState(EThumbnailState mThumbnailState) {
		this.thumbnailSmallState = mThumbnailState;
	}

	public EThumbnailState getThumbnailSmallState() {
		return thumbnailSmallState;
	}

	public void setThumbnailBitmapSmall(Bitmap thumnailBitmap) {
		thumbnailBitmapSmall = thumnailBitmap;
	}

	public Bitmap getThumbnailBitmapSmall() {
		return thumbnailBitmapSmall;
	}

	public void setThumbnailBitmapLarge(Bitmap bitmap) {
		thumbnailBitmapLarge = bitmap;
	}

	public Bitmap getThumbnailBitmapLarge() {
		return thumbnailBitmapLarge;
	}

	/**
	 * Recycles the bitmaps behind both drawables and both stored bitmaps, and drops the drawable
	 * references. The tier states are left unchanged; PhotoInfoList.cleanPhotos calls cleanAll
	 * afterwards to reset them.
	 */
	public void recycleBitmaps() {
		// release small thumbnail drawable
		if (thumbnailDrawableSmall != null) {
			if (thumbnailDrawableSmall instanceof BitmapDrawable) {
				// A drawable holding no bitmap throws here; the exception is ignored, so the
				// remaining releases still run.
				try {
					((BitmapDrawable) thumbnailDrawableSmall).getBitmap().recycle();
				} catch (Exception e) {
				}
			}
			// The drawable is detached from any view it was drawn in before the reference is
			// cleared.
			thumbnailDrawableSmall.setCallback(null);
			thumbnailDrawableSmall = null;
		}

		// release large (hi quality) thumbnail drawable
		if (thumbnailDrawableLarge != null) {
			if (thumbnailDrawableLarge instanceof BitmapDrawable) {
				try {
					((BitmapDrawable) thumbnailDrawableLarge).getBitmap().recycle();
				} catch (Exception e) {
				}
			}
			thumbnailDrawableLarge.setCallback(null);
			thumbnailDrawableLarge = null;
		}

		if (thumbnailBitmapSmall != null) {
			try {
				thumbnailBitmapSmall.recycle();
				// The reference is cleared only after recycle returns, so if recycle throws, the
				// bitmap stays referenced.
				thumbnailBitmapSmall = null;
			} catch (Exception e) {
			}
		}

		if (thumbnailBitmapLarge != null) {
			try {
				thumbnailBitmapLarge.recycle();
				thumbnailBitmapLarge = null;
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Cleans the small tier first, then the large one; both end with null references and state
	 * NONE.
	 */
	public void cleanAll() {
		this.cleanThumbnailSmall();
		this.cleanThumbnailLarge();
	}

	/**
	 * clear old recycle it
	 */
	public void cleanThumbnailSmall() {
		// clear old thumbnail
		if (this.thumbnailDrawableSmall != null) {
			// is it bitmap drawable
			if (this.thumbnailDrawableSmall instanceof BitmapDrawable) {
				// skip did not recycle bitmap
			}

			this.thumbnailDrawableSmall.setCallback(null);

		}
		this.thumbnailDrawableSmall = null;
		// Only the separately stored bitmap is recycled. A failure is printed, and the reference
		// is still cleared below.
		if (thumbnailBitmapSmall != null) {
			try {
				thumbnailBitmapSmall.recycle();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		thumbnailBitmapSmall = null;
		// The state goes back to NONE to match the now-null references.
		this.setThumbnailSmallState(EThumbnailState.NONE);
	}

	/**
	 * clear old and recycle it
	 */
	public void cleanThumbnailLarge() {
		// Takes the same steps as cleanThumbnailSmall, for the large tier.
		if (this.thumbnailDrawableLarge != null) {
			// clear old thumbnail
			if (this.thumbnailDrawableLarge instanceof BitmapDrawable) {

			}

			this.thumbnailDrawableLarge.setCallback(null);

		}
		this.thumbnailDrawableLarge = null;
		if (thumbnailBitmapLarge != null) {
			try {
				thumbnailBitmapLarge.recycle();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		thumbnailBitmapLarge = null;
		this.setThumbnailLargeState(EThumbnailState.NONE);
	}

	public boolean isCachedSmallBitmap() {
		return isCachedSmallBitmap;
	}

	public void setCachedSmallBitmap(boolean isCachedSmallBitmap) {
		this.isCachedSmallBitmap = isCachedSmallBitmap;
	}

	public boolean isCachedLargeBitmap() {
		return isCachedLargeBitmap;
	}

	public void setCachedLargeBitmap(boolean isCachedLargeBitmap) {
		this.isCachedLargeBitmap = isCachedLargeBitmap;
	}

	public BitmapFactory.Options getBitmapOptionsLarge() {
		return this.bitmapOptionsLarge;
	}

	public BitmapFactory.Options getBitmapOptionsSmall() {
		return this.bitmapOptionsSmall;
	}

	public void requestCancelDecodeLargeBitmap() {
		if (bitmapOptionsLarge != null) {
			Log.w(TAG, "request cancel large bitmap of link=" + filePath);
			// Sets the cancel flag and also asks the decoder to stop. The flag is never cleared
			// here, so these Options stay marked as cancelled.
			bitmapOptionsLarge.mCancel = true;
			// request decoder to stop decoding
			bitmapOptionsLarge.requestCancelDecode();
			// Any partly loaded large thumbnail is then released and its state set to NONE.
			this.cleanThumbnailLarge();
		}
	}

	public void requestCancelDecodeSmallBitmap() {
		if (bitmapOptionsSmall != null) {
			Log.w(TAG, "request cancel small bitmap of link=" + filePath);
			bitmapOptionsSmall.mCancel = true;
			// request decoder to stop decoding
			bitmapOptionsSmall.requestCancelDecode();
			// Then releases the small tier and sets its state to NONE.
			this.cleanThumbnailSmall();
		}
	}

	/**
	 * Copies metadata only. Description, thumbnails, bitmaps, cached flags and decode Options are
	 * left as they are. The resolution is shared as the same object, not copied. A null argument
	 * is ignored.
	 */
	public void copy(PhotoInfo pi) {
		if (pi == null) {
			return;
		}

		this.setFileName(pi.getFileName());
		// Goes through setGeoPos, so spaces are turned into commas again.
		this.setGeoPos(pi.getGeoPos());
		this.setResolution(pi.getResolution());
		this.setSelected(pi.isSelected());
		this.setSize(pi.getSize());
		this.setThumbnailSmallState(pi.getThumbnailSmallState());
		this.setThumbnailLargeState(pi.getThumbnailLargeState());
		this.setTakenDate(pi.getTakenDate());
		// Uses the no-argument getter, so the cached place is copied without any geocoding.
		this.setTakenPlace(pi.getTakenPlace());
		this.setType(pi.getType());
		this.setUnRead(pi.isUnRead);
		this.setFilePath(pi.getFilePath());
	}

	/**
	 * set compare type
	 * 
	 * @param compare
	 */
	public static void setCompare(EPhotoCompareType compare) {
		compareAs = compare;
	}

	/**
	 * Returns 0 for time-stamp orders, when another is null or when both dates are null, so such
	 * photos keep their relative order in a stable sort; photos without a date sort after dated ones.
	 */
	@Override
	public int compareTo(PhotoInfo another) {
		int result = 0;
		switch (compareAs) {
		case COMPARE_AS_DATE_TAKEN_ASC:
			if (another != null) {
				Date time = another.getTakenDate();
				if (time != null && this.getTakenDate() != null) {
					// Ascending: if another is newer, time.compareTo gives a positive value.
					// Negated, it becomes negative, so this older photo sorts first.
					result = time.compareTo(this.getTakenDate()) * (-1);
				} else if (time != null) {
					result = 1;
				} else if (this.getTakenDate() != null) {
					result = -1;
				}
			}
			break;
		case COMPARE_AS_DATE_TAKEN_DES:
			if (another != null) {
				Date time = another.getTakenDate();
				if (time != null && this.getTakenDate() != null) {
					// Descending: the same comparison without negation, so when another is newer
					// the result is positive and the newer photo sorts first.
					result = time.compareTo(this.getTakenDate());
				} else if (time != null) {
					result = 1;
				} else if (this.getTakenDate() != null) {
					result = -1;
				}
			}
			break;
		default:
			break;
		}
		return result;
	}
}
