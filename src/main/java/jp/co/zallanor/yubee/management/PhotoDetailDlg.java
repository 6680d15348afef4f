/*
 * Builds an alert dialog that shows one photo's details: setPhotoInfo fills the thumbnail, file
 * name, taken date and location views in turn, then hands the photo to the subclass hook
 * onUpdatePhotoDetail. When the photo has a "lat,long" geo position, the coordinates are shown, a
 * small map view is added, and the place name is either taken from the photo or looked up on a
 * background thread and posted back through a Handler. startMapApplication reads the shown
 * coordinates and place back from the views and opens them as a geo: URI in another app.
 */
package jp.co.zallanor.yubee.management;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soldarix.lib.util.BitmapUtil;
import com.soldarix.lib.util.Log;

import java.util.Date;
import java.util.Locale;

import jp.co.zallanor.yubee.R;
import jp.co.zallanor.yubee.controller.ControllerUtil;
import jp.co.zallanor.yubee.data.photo.PhotoInfo;
import jp.co.zallanor.yubee.slideshow.MemoriesView;

/**
 * Dialog hien thi chi tiet cua photo.
 */
public abstract class PhotoDetailDlg extends AlertDialog.Builder{
	
	// Tag 
	private static final String TAG = "PhotoDetailDialog";

	/**
	 * Created anew by addMapView each time a photo with a geo position is shown, then added to
	 * maplayout.
	 */
	protected MemoriesView mMemoriesView;

	/** Context. */
	protected Context mContext;

	/** Thumbnail of photo. */
	protected ImageView mThumbnail;

	/** Ten cua photo. */
	protected TextView mFileName;

	/** Noi chup anh. */
	protected TextView mTakenPlace;

	/** Ngay chup anh. */
	protected TextView mTakenDate;

	/**
	 * Holds the latitude half of the geo position; startMapApplication reads this text back and
	 * startMapView parses it with Float.valueOf.
	 */
	protected TextView mGeoLatitude;

	protected TextView mGeoLongtitude;

	/**
	 * Made visible only when the photo has a non-empty geo position.
	 */
	protected LinearLayout takenplacelayout;

	protected LinearLayout maplayout;

	public PhotoDetailDlg(Context context) {
		super(context);
		mContext = context;
	}

	/** Hien thi chi tiet cua Photo. */
	public void setPhotoInfo(PhotoInfo photoInfo) {
		if (photoInfo == null) {
			return;
		}

		showThumbnail(photoInfo);
		showFileName(photoInfo);
		showTakenDate(photoInfo);
		showTakenPlace(photoInfo);
		// Runs last, after the base views have been filled from the same photo.
		onUpdatePhotoDetail(photoInfo);
	}

	public final static int SHOW_TAKEN_PLACE_MSG = 0;

	/**
	 * Created on the thread that builds the dialog, so handleMessage, and the setText it does, run
	 * on that thread's looper rather than on the lookup thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
        public void handleMessage(Message msg) {
			Log.d(TAG, "handleMessage");
			switch (msg.what) {
			case SHOW_TAKEN_PLACE_MSG:
				String takenPlace = (String) msg.obj;
				mTakenPlace.setText(takenPlace);
				break;	
			}
		}
	};

	/**
	 * Uses the place name the photo already holds when there is one; otherwise, if a geo position
	 * exists, calls the context-taking getTakenPlace on a new thread and sends the result as
	 * SHOW_TAKEN_PLACE_MSG so mHandler sets mTakenPlace.
	 */
	private void showTakenPlaceThread(final PhotoInfo photoInfo) {
		String takenPlace = photoInfo.getTakenPlace();
		if (takenPlace == null) {
			// should be process in a thread
			String geoPos = photoInfo.getGeoPos();
			if(geoPos != null)
			{
			  new Thread(new Runnable() {
					@Override
					public void run() {
						String takeplace = photoInfo.getTakenPlace(mContext);
						mHandler.sendMessage(mHandler.obtainMessage(
								SHOW_TAKEN_PLACE_MSG, takeplace));
					}
				}).start();
			}
		} else {
			mTakenPlace.setText(photoInfo.getTakenPlace());
		} 
	}
	
	/**
	 * Hien thi ngay chup anh.
	 * 
	 * @param photoInfo
	 *            PhotoInfo cau thong tin.
	 */
	private void showTakenDate(PhotoInfo photoInfo) {
		if (photoInfo == null) {
			return;
		}

		Date takenDate = photoInfo.getTakenDate();
		if (takenDate != null) {
			if (mTakenDate != null)
				mTakenDate.setText(ControllerUtil
						.convertTakenDateToString(takenDate));
		}
	}

	/**
	 * Hien thi noi chup anh.
	 * 
	 * @param photoInfo
	 *            PhotoInfo cau thong tin.
	 */
	protected void showTakenPlace(PhotoInfo photoInfo) {
		if (photoInfo == null) {
			return;
		}
		String geo = photoInfo.getGeoPos();
		String geo_Lat = null;
		String geo_Long = null;
		if (geo == null || geo.equals("")) {
		} else {
			// The geo position is expected as "lat,long"; for example "35.5,139.25" gives latitude
			// "35.5" and longitude "139.25".
			String[] geoPoint = geo.split(",");
			geo_Lat = geoPoint[0];
			geo_Long = geoPoint[1];

			showTakenPlaceThread(photoInfo);

			mGeoLatitude.setText(geo_Lat);
			mGeoLongtitude.setText(geo_Long);
			takenplacelayout.setVisibility(View.VISIBLE);

			addMapView();
			mMemoriesView.setEnabledLocationOnMap(false);
			mMemoriesView.searchLatLng(geo_Lat, geo_Long);
			mMemoriesView.setBottomLayoutVisibility(View.GONE);

		}
	}

	private void addMapView() {
		mMemoriesView = new MemoriesView(mContext);
		mMemoriesView.setHeight(120);
		mMemoriesView.setWidth(150);

		maplayout.addView(mMemoriesView);

	}

	protected abstract void onUpdatePhotoDetail(PhotoInfo photoInfo);

	/**
	 * Hien thi ten file anh.
	 * 
	 * @param photoInfo
	 *            PhotoInfo cau thong tin.
	 */
	protected void showFileName(PhotoInfo photoInfo) {
		if (photoInfo == null) {
			return;
		}

		String fileName = photoInfo.getFileName();
		if (fileName != null) {
			mFileName.setText(fileName);
		}
	}

	/**
	 * Hien thi thumbnails small.
	 * 
	 * @param photoInfo
	 *            PhotoInfo cau thong tin.
	 */
	private void showThumbnail(PhotoInfo photoInfo) {
		if (photoInfo == null) {
			return;
		}

		if (mThumbnail != null) {
			Drawable thumbnailDrawable = photoInfo
					.getThumbnailDrawableSmall();
			Bitmap bitmapThumbnail = photoInfo.getThumbnailBitmapSmall();
			// Prefers the small bitmap, then a bitmap converted from the small drawable, and shows
			// the unavailable placeholder when neither exists.
			if (bitmapThumbnail == null && thumbnailDrawable != null) {
				bitmapThumbnail = BitmapUtil
						.convertDrawableToBitmap(thumbnailDrawable);
			}
			
			if (bitmapThumbnail == null) {
				mThumbnail.setImageDrawable(ControllerUtil
						.getUnAvailableThumbnailSmall(mContext));
			} else {
				mThumbnail.setImageBitmap(bitmapThumbnail);			
			}
		}
	}

	protected void startMapApplication() {
		String latlong = null;
		// Rebuilds the "lat,long" string from the shown texts so startMapView can split it again;
		// the "" prefix makes the place a String.
		latlong = mGeoLatitude.getText() + "," + mGeoLongtitude.getText();
		String address = null;
		address = "" + mTakenPlace.getText().toString();

		PhotoDetailDlg.this.startMapView(latlong, address);
	}

	private void startMapView(String latlong, String placeAddress) {
		Log.d(TAG, "go to click on map function");
		if(latlong != null)
		{
		   String[] geoPoint = latlong.split(",");
		   String geo_Lat = geoPoint[0];
		   String geo_Long = geoPoint[1];

		   String address = null;

		Log.d(TAG, "GEO: lat=" + latlong + " Address =" + placeAddress);

		// Locale.US keeps the decimal point a dot and %f prints six decimals, so "35.5", "139.25"
		// and place "Tokyo" give "geo:35.500000,139.250000?q=Tokyo".
		if(placeAddress != null)
			address = String.format(Locale.US, "geo:%f,%f?q=%s",
				Float.valueOf(geo_Lat),
				Float.valueOf(geo_Long), placeAddress);
		else
			address = String.format(Locale.US, "geo:%f,%f?q=%s",
				Float.valueOf(geo_Lat),
				Float.valueOf(geo_Long),"");

		Log.d(TAG, "URI: " + address);
		
		if (!address.equals("")) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(address));
			// If no installed app handles the geo: intent, startActivity throws and a short toast
			// reports that the app is not available.
			try {
				mContext.startActivity(intent);
			} catch (Exception e1) {
				e1.printStackTrace();
				Toast.makeText(mContext,
						mContext.getString(R.string.msg_app_not_available), Toast.LENGTH_SHORT).show();
			}
		}
	    }
	}
}
