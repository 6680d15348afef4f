/*
 * Adapts a PicasaPhotoInfo into PhotoServerInfo. setPicasaPhotoInfo copies the original thumbnail
 * URL as file path, the new-photo flag as unread state, geo position, taken date, file name, width
 * and height, and the small and original thumbnails into the parent's fields. compareTo orders two
 * such photos by their wrapped timestamps, ascending or descending according to the parent's
 * compareAs mode, and otherwise defers to the parent comparison.
 */
package jp.co.zallanor.npf.data.photo;

import android.text.TextUtils;

import com.soldarix.dpf.picasa.data.PicasaPhotoInfo;
import com.soldarix.lib.util.ImageResolution;
import com.soldarix.lib.util.Log;

import java.util.Date;

import jp.co.zallanor.yubee.data.photo.PhotoInfo;
import jp.co.zallanor.yubee.data.photo.PhotoServerInfo;

public class PhotoPicasaInfo extends PhotoServerInfo
{
	/************************************************
	 * [START] Variable
	 ************************************************/
	private PicasaPhotoInfo picasaPhotoInfo;
	private static final String TAG = "PhotoPicasaInfo";
	/************************************************
	 * [END] Variable
	 ************************************************/

	public PhotoPicasaInfo()
	{
		super();
		this.picasaPhotoInfo = null;
	}

	public PhotoPicasaInfo(PicasaPhotoInfo photoInfo)
	{
		super();
		// set picasaPhotoInfo
		this.setPicasaPhotoInfo(photoInfo);
	}

	public void setPicasaPhotoInfo(PicasaPhotoInfo picasaPhotoInfo)
	{
		this.picasaPhotoInfo = picasaPhotoInfo;
		if (picasaPhotoInfo != null)
		{
			this.setFilePath(picasaPhotoInfo.getThumbnailUrlOriginal());
			this.setUnRead(picasaPhotoInfo.isNewPhoto());
			this.setGeoPos(picasaPhotoInfo.getGeoPos());
			// The taken date arrives as a string of epoch milliseconds. A null or empty string
			// leaves the earlier taken date in place, and a non-numeric one makes Long.parseLong
			// throw NumberFormatException out of this setter.
			String time = picasaPhotoInfo.getTakenDate();
			if (!TextUtils.isEmpty(time))
			{
				Date date = new Date(Long.parseLong(time));
				if (date != null)
				{
					this.setTakenDate(date);
				}
			}
			this.setFileName(picasaPhotoInfo.getFileName());
			String widthStr = picasaPhotoInfo.getWidth();
			String heightStr = picasaPhotoInfo.getHeight();
			// Width and height are handed to ImageResolution as strings.
			this.setResolution(new ImageResolution(widthStr, heightStr));
			
			this.setThumbnailSmall(picasaPhotoInfo.getThumbnailSmall());
			this.setThumbnailLarge(picasaPhotoInfo.getThumbnailOriginal());
		}
	}

	public PicasaPhotoInfo getPicasaPhotoInfo()
	{
		return picasaPhotoInfo;
	}

	@Override
	public void copy(PhotoInfo photoInfo)
	{
		super.copy(photoInfo);
		if ((photoInfo != null) && (photoInfo instanceof PhotoPicasaInfo))
		{
			this.setPicasaPhotoInfo(((PhotoPicasaInfo) photoInfo).getPicasaPhotoInfo());
		}
	}

	@Override
	public int compareTo(PhotoInfo another)
	{
		// Every case that cannot be compared returns 0, meaning equal: a null or non-Picasa
		// argument, a null timestamp on either side, or a timestamp that does not parse as a long.
		if (another == null)
		{
			Log.d(TAG, "another PhotoInfo NULL");
			return 0;
		}
		if (another instanceof PhotoPicasaInfo == false)
		{
			Log.d(TAG, "another not instanceof PhotoPicasaInfo");
			return 0;
		}

		PicasaPhotoInfo photoPicasaOther = ((PhotoPicasaInfo) another).getPicasaPhotoInfo();

		String dateCheck = photoPicasaOther.getTimeStamp();
		if (dateCheck == null)
		{
			return 0;
		}

		int result = 0;
		long date2 = 0;
		long date1 = 0;

		String timStampThis = this.getPicasaPhotoInfo().getTimeStamp();
		if (timStampThis == null)
		{
			return 0;
		}

		try
		{
			date2 = Long.parseLong(dateCheck);
			date1 = Long.parseLong(timStampThis);
			// Equal timestamps return 0 before the mode is consulted, so the switch only sees
			// differing values.
			if (date2 == date1)
			{
				return 0;
			}
		}
		catch (Exception e)
		{
			return result;
		}

		switch (compareAs)
		{
			// date2 is the other photo's timestamp and date1 is this one's. With this photo at
			// 1000 and the other at 2000, the result is -1, which places this older photo first.
			case COMPARE_AS_TIME_STAMP_ASC:
				// Nếu nhỏ hơn thì trả về -1, sẽ được sắp xếp lên trước
				Log.d(TAG, "Compare time stams asc");
				if(date2 >= date1){
					result = -1;
				}else{
					result = 1;
				}
				break;
			// Descending reverses the order. With this photo at 2000 and the other at 1000, date2
			// > date1 is false, so the result is -1 and the newer photo comes first.
			case COMPARE_AS_TIME_STAMP_DES:
				//Nếu lớn hơn thì trả về 1
				result = (date2 > date1) ? 1 : -1;
				break;
			// Reached only when both timestamps parsed and differ under a mode other than the two
			// timestamp modes.
			default:
				result = super.compareTo(another);
				break;
		}

		return result;
	}
}
