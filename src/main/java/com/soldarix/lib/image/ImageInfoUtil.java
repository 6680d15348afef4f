/*
 * Reads Exif metadata and thumbnails from local image files, maps file extensions to image MIME
 * types, and finds images in the MediaStore external images table by path, URI or ID.
 * parseImageInfo joins the Exif reads with the extension mapping to fill an ImageInfo. The
 * MediaStore helpers convert between file paths and content URIs, and deletePhoto removes the file
 * before its database row. Most failures are printed or logged and turned into null, -1, 0 or
 * false instead of being thrown.
 */
package com.soldarix.lib.image;

import android.content.Context;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import com.soldarix.lib.util.DateTimeUtil;
import com.soldarix.lib.util.ImageResolution;
import com.soldarix.lib.util.Log;

import java.io.File;

public class ImageInfoUtil {
	private static final String TAG= "ImageInfoUtil";

	/**
	 * Get image description info from a file
	 * @param filePath
	 * @return the image info, or null for remote paths or on failure
	 */
	public static ImageInfo parseImageInfo(String filePath) {
		ImageInfo imageInfo = null;
		if (filePath != null && !filePath.equals("")) {
			// A scheme anywhere in the string, not only at its start, marks the path as remote;
			// such paths, and null or empty ones, return null.
			if (!filePath.contains("http://") &&
				!filePath.contains("https://") &&
				!filePath.contains("rtsp://"))
			{
				try {
					imageInfo = new ImageInfo();
					ExifInterface exif = new ExifInterface(filePath);
					String datePhotoTaken = exif.getAttribute("DateTime");
					String imageWidth = exif.getAttribute("ImageWidth");
					String imageLength = exif.getAttribute("ImageLength");
					float[] latLong = new float[2];
					// getLatLong leaves the array untouched when the file has no GPS tags, so the
					// zero-filled array then reaches the check below.
					exif.getLatLong(latLong);
					ImageResolution resolution = null;
					if (imageWidth != null && imageLength != null) {
						resolution = new ImageResolution(imageWidth, imageLength);
					}
					StringBuffer latLongBuf = new StringBuffer();
					latLongBuf.append(latLong[0]).append(",").append(latLong[1]);
					String latitudeLongitude = latLongBuf.toString();
					// The pair is formatted as "lat,long", e.g. 48.5 and 2.25 give "48.5,2.25"; if
					// either part is exactly 0 the position stays null.
					if (latLong[0] == 0 || latLong[1] == 0){
						latitudeLongitude = null;
					}
					// Exif DateTime separates the date parts with colons, hence this pattern; a
					// missing tag hands null to the converter.
					imageInfo.setTakenDate(DateTimeUtil.convertStringToDate(datePhotoTaken,"yyyy:MM:dd HH:mm:ss"));
					imageInfo.setGeoPos(latitudeLongitude);
					imageInfo.setResolution(resolution);
					String path = filePath;
					imageInfo.setFilePath(path);
					String mimeType = getMimeTypeByFilePath(filePath);
					// The value is already mapped, and the overriding setMimeType maps it again; a
					// type like "image/jpeg" matches no extension and passes through unchanged,
					// while null skips the setter.
					imageInfo.setMimeType(mimeType);
				} catch (Exception e) {
					e.printStackTrace();
					// Any failure, such as an unreadable file, discards the partly filled object
					// so callers get null rather than half the fields.
					imageInfo = null;
				}
			} else {
				// for HTTP path
				imageInfo = null;
			}
		}
		return imageInfo;
	}

	public static byte[] getThumbnailBytes(String filePath) {
		byte[] data = null;
		if (filePath != null
				&& !filePath.contains("http://")
				&& !filePath.contains("https://") 
				&& !filePath.contains("rtsp://")) {
			// getThumbnail returns the thumbnail embedded in the Exif data, or null when there is
			// none; exceptions and OutOfMemoryError are both caught and leave null.
			try {
				ExifInterface exif = new ExifInterface(filePath);
				data = exif.getThumbnail();
			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				//this means out of room / memory
				e.printStackTrace();
			}
		}
		return data;
	}

	public static String getMimeTypeByFilePath(String filePath){
		String mimeType = null;
		if (filePath != null && filePath.compareTo("") != 0) {
			// The extension keeps its dot and its case, e.g. "/sdcard/DCIM/a.JPG" gives ".JPG" and
			// then "image/jpeg"; a path with no dot gives null.
			int index = filePath.lastIndexOf('.');
			if(index >= 0) {
				String extent = filePath.substring(index);
				mimeType = getMimeTypeByFileExt(extent);
			}
		}
		return mimeType;
	}
	
	public static String getMimeTypeByFileName(String fileName) {
		return getMimeTypeByFilePath(fileName);
	}
	
	public static String getMimeTypeByFileExt(String extent) {
		// Unmatched input comes back unchanged, e.g. ".tiff" stays ".tiff"; the argument must not
		// be null, and both callers here check that first.
		String mimeType = extent;
		if (extent.equalsIgnoreCase(".bmp")) {
			mimeType = "image/bmp";
		} else if (extent.equalsIgnoreCase(".png")) {
			mimeType = "image/png";
		} else if (extent.equalsIgnoreCase(".jpg")) {
			mimeType = "image/jpeg";
		} else if (extent.equalsIgnoreCase(".gif")) {
			mimeType = "image/gif";
		} else if (extent.equalsIgnoreCase(".jpeg")) {
			mimeType = "image/jpeg";
		} 
		return mimeType;
	}

	public static Uri queryImageUriByFilePath(Context context, String filePath) {
		Uri uri = null;
		if (filePath != null && !filePath.equals("")) {
			Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			long imageID = queryImageIDByFilePath(context, filePath);
			// -1 means no matching row or a failed query; otherwise the ID becomes a path segment,
			// e.g. 42 gives the external images URI ending in "/42".
			if (imageID != -1) {
				uri = Uri.withAppendedPath(imageUri, "" + imageID);
			}
		} else {
			Log.e(TAG, "queryImageUriByFilePath-fail, path is null or empty");
		}
		return uri;
	}

	public static long queryImageIDByFilePath(Context context, String filePath) {
		long imageID = -1;
		if (filePath != null && !filePath.equals("")) {
			Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			String selectClause = MediaStore.Images.Media.DATA + "=?";
			Cursor cursor = null;
			try {
				// Matches rows whose DATA column equals the path exactly; with a null projection
				// all columns return, column 0 is read as the ID, and only the first row counts.
				cursor = context.getContentResolver().query(uri, null,
						selectClause, new String[] { filePath }, null);
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					imageID = cursor.getLong(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
		} else {
			Log.e(TAG, "queryImageIDByFilePath-fail, path is null or empty");
		}
		return imageID;
	}

	public static String queryFilePathByURI(Context context, Uri contentUri) {
		String filePath = null;
		if (contentUri != null) {
			String scheme = contentUri.getScheme();
			if (scheme != null && scheme.equals("file")) {
				filePath = contentUri.getPath();
			} else {
				Cursor cursor = null;
				try {
					String[] proj = { MediaStore.Images.Media.DATA };
					cursor = context.getContentResolver().query(contentUri,
							proj, null, null, null);
					if (cursor != null && cursor.getCount() > 0) {
						// getColumnIndexOrThrow throws when the provider has no DATA column, and
						// the catch turns that into a null result.
						int column_index = cursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						cursor.moveToFirst();
						filePath = cursor.getString(column_index);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			}
		}
		return filePath;
	}

	/**
	 * Delete image from file system and media database
	 * @param context
	 * @param spath path in SDCARD of the photo
	 */
	public static boolean deletePhoto(Context context, String spath) {
		boolean result = false;
		Log.d(TAG,"Start Delete file:" +spath );
		if (spath == null) {
			Log.e(TAG,"spath null, delete fails");
			result = false;
		} else {
			try {
				File file = new File(spath);
				// The file goes first; if that fails the method returns false at once and the
				// database row is left alone.
				if (file.delete()) {
					Log.d(TAG,"Delete file:" + spath + " OK (physical)" + "->Start delete DB now.");
					result = true;
				} else {
					Log.e(TAG,"Delete file:" + spath + " fail (physical)");
					return false;
				}
				Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				String where = MediaStore.Images.Media.DATA + " = ?";
				int value = context.getContentResolver().delete(uri, where, new String[] { spath });
				// A zero row count is only logged, so the result stays true once the file is gone.
				if (value > 0) {
					Log.d(TAG,"Delete DB OK");
				}  else {
					Log.e(TAG,"Delete DB FAILS");
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG,"delete photo exception : "+ e.toString());
				// An exception in the database step reports false even though the file was already
				// deleted.
				result = false;
			}
			Log.d(TAG,"End Delete file:" + spath + ", result="+ result);
		}
		return result;
	}

	public static int getImageOrientation(Context context, Uri imageUri){
		// The query runs before the try, so an exception from it reaches the caller; a null or
		// empty cursor gives 0.
		Cursor cursor = context.getContentResolver().query(
				imageUri, new String[] { MediaStore.Images.ImageColumns.ORIENTATION }, 
				null, null, null);
		try {
			if (cursor != null) {
				if (cursor.getCount() <= 0) {
					// The finally block still closes the cursor on this early return.
					return 0;
				}
				cursor.moveToFirst();
				return cursor.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return 0;
	}

	public static int getImageOrientation(String imagePath){
		int imageAngle = 0;
		try {
			ExifInterface exif = new ExifInterface(imagePath);
			String orientation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
			// A missing tag yields null, whose parse throws; the catch leaves the angle at 0.
			int orientationExif = Integer.parseInt(orientation);
			switch (orientationExif) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				imageAngle = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				imageAngle = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				imageAngle = 270;
				break;
			case ExifInterface.ORIENTATION_NORMAL:
				imageAngle = 0;
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return imageAngle;
	}

}
