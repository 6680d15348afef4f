/*
 * Static helpers for photo handling: releasing and building PhotoInfo thumbnails, setting a photo
 * as the device wallpaper, formatting dates, shuffling a photo list, opening a map and showing an
 * authentication-failure dialog. Thumbnail setup scales a decoded bitmap to fit 160x120 for the
 * small slot or up toward the display size for the large slot, and records LOAD_OK or LOAD_FAIL on
 * the PhotoInfo. Four placeholder drawables are cached in static fields, created lazily by their
 * getters and dropped by cleanResource, after which the next getter call builds a new one.
 * Wallpaper setting uses the large thumbnail already in memory when there is one and otherwise
 * decodes the file at display size.
 */
package jp.co.zallanor.yubee.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.Toast;

import com.soldarix.lib.app.ForceStopActivityReceiver;
import com.soldarix.lib.data.EThumbnailState;
import com.soldarix.lib.util.BitmapUtil;
import com.soldarix.lib.util.ImageOperation;
import com.soldarix.lib.util.ImageResolution;
import com.soldarix.lib.util.Log;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

import jp.co.zallanor.yubee.R;
import jp.co.zallanor.yubee.data.photo.PhotoInfo;
import jp.co.zallanor.yubee.data.photo.PhotoInfoList;

public class ControllerUtil {
	private static final String TAG = "ControllerUtil";

	/**
	 * Lazily created placeholders shared by all callers; each getter returns the same instance
	 * until cleanResource clears it.
	 */
	private static Drawable mUnAvailableThumbnailSmall = null;
	private static Drawable mUnAvailableThumbnailLarge = null;
	private static Drawable mDefaultThumbnailSmall = null;
	private static Drawable mDefaultThumbnailLarge = null;

	/**
	 * release data in PhotoInfo
	 * 
	 * @param removedPhotoInfo
	 *            PhotoInfo
	 */
	public static void releaseDrawable(PhotoInfo removedPhotoInfo) {
		// Null input is ignored; each drawable's callback is cleared before the PhotoInfo lets go
		// of it, so the drawable no longer refers back to a view.
		if (removedPhotoInfo != null) {
			Drawable drawableSmall = removedPhotoInfo.getThumbnailDrawableSmall();
			if (drawableSmall != null) {
				drawableSmall.setCallback(null);

				removedPhotoInfo.setThumbnailDrawableSmall(null);
			}

			Drawable drawableLarge = removedPhotoInfo.getThumbnailDrawableLarge();
			if (drawableLarge != null) {
				drawableLarge.setCallback(null);

				removedPhotoInfo.setThumbnailDrawableLarge(null);
			}
		}
	}

	/**
	 * Sets the photo as wallpaper
	 * 
	 * @return boolean set Wall paper success is true,other is false
	 */
	public static boolean setWallpaper(Context context, PhotoInfo photoInfo) {
		boolean result = false;
		if (photoInfo != null) {
			Bitmap bitmap = photoInfo.getThumbnailBitmapLarge();

			// The large thumbnail stays owned by photoInfo, so it is passed straight through and
			// not recycled here.
			if (bitmap != null) {
				result = setWallpaper(context, bitmap);
			} else {

				String Filepath = photoInfo.getFilePath();
				ImageResolution imageResolution = photoInfo.getResolution();
				// A missing or zero resolution is read from the file and stored back on photoInfo
				// so later calls skip that read; if a side is still zero, result stays false.
				if (imageResolution == null || imageResolution.width == 0
						|| imageResolution.height == 0) {
					imageResolution = ImageOperation.getImageResolution(Filepath);
					photoInfo.setResolution(imageResolution);
				}
				if (imageResolution != null && imageResolution.width != 0
						&& imageResolution.height != 0)
					result = setWallpaperMode(context, Filepath, imageResolution);
			}
		}
		return result;
	}

	/**
	 * Decodes the file scaled to the screen size and sets it as wallpaper
	 * 
	 * @param context
	 * @param Filepath
	 * @param imageResolution
	 * @return boolean set Wall paper success is true,other is false
	 */
	public static boolean setWallpaperMode(Context context, String Filepath,
			ImageResolution imageResolution) {
		boolean result = true;

		ImageResolution screenSize = ImageOperation.getDefaultDisplayResolution(context);
		// Decodes the file from its resolution and the display resolution; the bitmap is created
		// here, so this method owns it.
		Bitmap decodedBitmap = ImageOperation.decodeBitmap(Filepath, imageResolution, screenSize);

		if (decodedBitmap != null) {
			try {
				result = setWallpaper(context, decodedBitmap);
			} catch (Exception e) {
				e.printStackTrace();
				result = false;
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				result = false;
			} finally {
				// Recycled whether or not setting succeeded, since the bitmap was made only for
				// this call.
				try {
					decodedBitmap.recycle();
				} catch (Exception e) {
				}
			}
		} else {
			result = false;
		}

		return result;
	}

	/**
	 * @param bitmap
	 * @return boolean set Wall paper success is true,other is false
	 */
	public static boolean setWallpaper(Context context, Bitmap bitmap) {
		boolean result = true;
		try {
			// Any exception thrown while setting the wallpaper is logged and becomes false.
			context.setWallpaper(bitmap);
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Clears each cached placeholder's callback and reference; the getters rebuild them on the
	 * next call with a non-null context.
	 */
	public static void cleanResource() {
		if (mDefaultThumbnailSmall != null)
			mDefaultThumbnailSmall.setCallback(null);
		mDefaultThumbnailSmall = null;

		if (mUnAvailableThumbnailLarge != null)
			mUnAvailableThumbnailLarge.setCallback(null);
		mUnAvailableThumbnailLarge = null;

		if (mUnAvailableThumbnailSmall != null)
			mUnAvailableThumbnailSmall.setCallback(null);
		mUnAvailableThumbnailSmall = null;

		if (mDefaultThumbnailLarge != null)
			mDefaultThumbnailLarge.setCallback(null);
		mDefaultThumbnailLarge = null;
	}

	/**
	 * Each of the four placeholder getters returns null for a null context without touching the
	 * cache, and otherwise builds its drawable once and returns the cached instance.
	 */
	public static Drawable getUnAvailableThumbnailSmall(Context context) {
		if (context == null)
			return null;

		if (mUnAvailableThumbnailSmall == null)
			mUnAvailableThumbnailSmall = context.getResources().getDrawable(
					R.drawable.photo_item_error_small);
		return mUnAvailableThumbnailSmall;
	}

	public static Drawable getUnAvailableThumbnailLarge(Context context) {
		if (context == null)
			return null;

		if (mUnAvailableThumbnailLarge == null)
			mUnAvailableThumbnailLarge = context.getResources().getDrawable(
					R.drawable.photo_item_error_large_land);
		return mUnAvailableThumbnailLarge;
	}

	public static Drawable getDefaultThumbnailSmall(Context context) {
		if (context == null)
			return null;

		if (mDefaultThumbnailSmall == null)
			mDefaultThumbnailSmall = new ColorDrawable(Color.TRANSPARENT);
		return mDefaultThumbnailSmall;
	}

	public static Drawable getDefaultThumbnailLarge(Context context) {
		if (context == null)
			return null;

		if (mDefaultThumbnailLarge == null)
			mDefaultThumbnailLarge = new ColorDrawable(Color.TRANSPARENT);
		return mDefaultThumbnailLarge;
	}

	/**
	 * Formats as yyyy-MM-dd HH:mm in the default time zone; null or a formatting failure gives an
	 * empty string.
	 */
	public static String convertTakenDateToString(java.util.Date date) {
		if (date == null)
			return "";
		try {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			String dateString = formatter.format(date);

			return dateString;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * @param date
	 * @return String date format yyyy-MM-dd
	 */
	public static String convertTakenDateToFolderName(java.util.Date date) {
		if (date == null)
			return "";
		try {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			String dateString = formatter.format(date);

			return dateString;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * convertTakenDateToStringGMT0
	 * 
	 * @param date
	 * @return String Date
	 */
	public static String convertTakenDateToStringGMT0(java.util.Date date) {
		// Same pattern as convertTakenDateToString, but in GMT instead of the device's time zone.
		if (date == null)
			return "";
		try {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
			String dateString = formatter.format(date);

			return dateString;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Scales by 10 to the power fractionDigits, rounds half up to a long, then scales back:
	 * round(3.14159, 2) goes 314.159, 314, 3.14; a negative count rounds to tens or hundreds, e.g.
	 * round(1234, -2) gives 1200.
	 */
	public static double round(double value, int fractionDigits) {
		double scale = Math.pow(10, fractionDigits);
		return Math.round(value * scale) / scale;
	}

	/**
	 * showAuthenticationFailDlg
	 * 
	 * @param activity
	 */
	public static void showAuthenticationFailDlg(final Activity activity) {
		// Built and shown on the UI thread, so this can be called from a background thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.d("AutheticationFailDlg", "createAuthenticationFailDlg for exit");
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setIcon(android.R.drawable.ic_dialog_alert);
				builder.setTitle(activity.getString(R.string.alert_title));
				builder.setMessage(activity.getString(R.string.msg_authentication_false));
				builder.setPositiveButton(R.string.btn_finish,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								Log.e("AutheticationFailDlg", "Finish button clicked");
								ForceStopActivityReceiver.notifyForceStopActivity(activity);
								activity.finish();
							}
						});
				// Back press and outside touches cannot dismiss it; only the Finish button closes
				// it, which notifies ForceStopActivityReceiver and then finishes the activity.
				builder.setCancelable(false);
				AlertDialog dialog = builder.create();

				// Any exception from show is only logged.
				try {
					dialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Drops a leading /mnt, e.g. /mnt/sdcard/a.jpg becomes /sdcard/a.jpg; other paths pass through
	 * unchanged and null gives an empty string.
	 */
	public static String convertFilePath(String data) {
		String filePath = "";
		if (data == null) {
		} else if (data.startsWith("/mnt"))
			filePath = data.substring("/mnt".length(), data.length());
		else
			filePath = data;
		return filePath;
	}

	/**
	 * shuffled PhotoInfoList; empties the given list
	 * 
	 * @param list
	 * @return PhotoInfoList
	 */
	public static PhotoInfoList randomPhotoInfoList(PhotoInfoList list) {
		// Each step moves one randomly chosen remaining element, so a list of 3 draws nextInt(3),
		// nextInt(2), then nextInt(1); the input ends empty and the result holds every element
		// once.
		Random rand = new Random(System.currentTimeMillis());
		int randNumber;
		PhotoInfoList photoInfoList = new PhotoInfoList();
		while (list.size() > 0) {
			randNumber = rand.nextInt(list.size());
			photoInfoList.add(list.get(randNumber));
			list.remove(randNumber);

		}
		return photoInfoList;
	}

	/**
	 * @param ct
	 * @param geoPoint
	 * @param location
	 */
	public static void startMapAplication(Context ct, String geoPoint, String location) {
		Log.d("KYNT", "---> go to click on map function");
		// geoPoint must hold "lat,long"; both parts are parsed as floats and printed with six
		// decimals in the US locale so the separator is a dot, e.g. 35.5,139.7 gives
		// geo:0,0?q=35.500000,139.700000 followed by the label, which is location or else
		// geoPoint.
		if (geoPoint != null) {
			String[] noPoint;
			noPoint = geoPoint.split(",");
			String geo_lat = noPoint[0];
			String geo_long = noPoint[1];
			String uri;

			Log.d("KYNT", "--->GEO: lat=" + geoPoint + " Address =" + location);

			if (location != null)
				uri = String.format(Locale.US, "geo:0,0?q=%f,%f(%s)", Float.valueOf(geo_lat),
						Float.valueOf(geo_long), location);
			else
				uri = String.format(Locale.US, "geo:0,0?q=%f,%f(%s)", Float.valueOf(geo_lat),
						Float.valueOf(geo_long), geoPoint);

			Log.d("KYNT", "--->URI: " + uri);
			if (!uri.equals("")) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
				// If no installed app handles the geo URI, starting it throws and a short toast
				// reports the app as unavailable.
				try {
					ct.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(ct, ct.getResources().getString(R.string.msg_app_not_available),
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * setupPhotoThumbnailSmall
	 * 
	 * @param photoInfo
	 * @param sampleBitmap
	 * @param createCopyBitmap
	 */
	public static void setupPhotoThumbnailSmall(PhotoInfo photoInfo, Bitmap sampleBitmap,
			boolean createCopyBitmap) {
		if (sampleBitmap == null) {
			//No bitmap: clear the thumbnail and mark it failed unless loading was cancelled
			photoInfo.cleanThumbnailSmall();
			if (photoInfo.getBitmapOptionsSmall().mCancel == false) {
				photoInfo.setThumbnailSmallState(EThumbnailState.LOAD_FAIL);
			}
		} else {
			//Size of thumbnail bitmap must be smaller than small thumbnail size
			int smallW = 160;
			int smallH = 120;
			int bmpWidth = sampleBitmap.getWidth();
			int bmpHeight = sampleBitmap.getHeight();
			Bitmap newBitmap = sampleBitmap;

			ImageResolution smallSize = new ImageResolution(smallW, smallH);
			ImageResolution bmpSize = new ImageResolution(bmpWidth, bmpHeight);
			// Size the bitmap fits to within 160x120; a bitmap larger on either side must shrink,
			// e.g. if this comes back as 160x120, a 640x480 bitmap is scaled and a 160x120 one is
			// kept.
			ImageResolution scaleSmallResolution = ImageOperation.getScaleRateResolution(bmpSize,
					smallSize);
			Log.d(TAG, "created small bitmap != null, size=" + bmpWidth + "x" + bmpHeight);

			if ((bmpWidth > scaleSmallResolution.width) || (bmpHeight > scaleSmallResolution.height)) {
				//Must resize this pic for small size
				Log.w(TAG, "size of small bitmap too large, scale it now");

				newBitmap = BitmapUtil.scaleAspectBitmap(sampleBitmap, smallW, smallH,
						createCopyBitmap);
				// With createCopyBitmap true the scaled copy replaces the sample, so the sample is
				// recycled here.
				if (createCopyBitmap == true) {
					try {
						sampleBitmap.recycle();
					} catch (Exception e) {
					}
				}
			}
			// Marked LOAD_OK whether or not scaling happened; a bitmap already small enough is
			// stored as is.
			photoInfo.setThumbnailBitmapSmall(newBitmap);
			photoInfo.setThumbnailSmallState(EThumbnailState.LOAD_OK);
		}
	}

	/**
	 * setupPhotoThumbnailLarge
	 * 
	 * @param context
	 * @param photoInfo
	 * @param sampleBitmap
	 * @param createCopyBitmap
	 */
	public static void setupPhotoThumbnailLarge(Context context, PhotoInfo photoInfo,
			Bitmap sampleBitmap, boolean createCopyBitmap) {
		if (sampleBitmap == null) {
			//No bitmap: clear the thumbnail and mark it failed unless loading was cancelled
			photoInfo.cleanThumbnailLarge();
			if (photoInfo.getBitmapOptionsLarge().mCancel == false)
				photoInfo.setThumbnailLargeState(EThumbnailState.LOAD_FAIL);
		} else {
			int bmpWidth = sampleBitmap.getWidth();
			int bmpHeight = sampleBitmap.getHeight();
			Log.d(TAG, "created large bitmap != null, size=" + bmpWidth + "x" + bmpHeight);

			ImageResolution screenSize = ImageOperation.getDefaultDisplayResolution(context);
			ImageResolution bmpSize = new ImageResolution(bmpWidth, bmpHeight);
			// Size the bitmap fits to on the display; a bitmap smaller than it on either side is
			// scaled up to that size.
			ImageResolution scaleScreenResolution = ImageOperation.getScaleRateResolution(bmpSize,
					screenSize);
			Bitmap newBitmap = sampleBitmap;

			// Bitmaps under 100px on either side keep their size, e.g. 120x80 is never scaled up.
			if (bmpSize.width < 100 || bmpSize.height < 100) {
				Log.w(TAG, "this is image that have size smaller than 100px, don't scale");
			} else {
				if ((bmpWidth < scaleScreenResolution.width)
						|| (bmpHeight < scaleScreenResolution.height)) {
					//Must scale up this picture for show in fullscreen
					Log.w(TAG,
							"larget bitmap have size still smaller than screen size, scale up it now");

					newBitmap = BitmapUtil.scaleCorrectlySizeBitmap(sampleBitmap,
							scaleScreenResolution.width, scaleScreenResolution.height,
							createCopyBitmap);
					// The sample is recycled when a copy was requested, as the scaled bitmap
					// replaces it.
					if (createCopyBitmap == true) {
						try {
							sampleBitmap.recycle();
						} catch (Exception e) {
						}
					}

					// A failed scale leaves nothing to show, so the large slot is cleared and
					// marked LOAD_FAIL instead of LOAD_OK.
					if (newBitmap == null) {
						photoInfo.cleanThumbnailLarge();
						photoInfo.setThumbnailLargeState(EThumbnailState.LOAD_FAIL);
						return;
					}
				}
			}

			photoInfo.setThumbnailBitmapLarge(newBitmap);
			photoInfo.setThumbnailLargeState(EThumbnailState.LOAD_OK);
		}
	}
}
