/*
 * Describes a media-store photo by its image row ID and three thumbnail IDs, on top of PhotoInfo.
 * Both constructors set each ID to -1, meaning unknown. The Uri getters turn a known ID into a
 * content URI by appending it to the external images or thumbnails table, and return null for -1.
 * copy takes all four IDs and the cached flag from a same-type source after the parent copy.
 */
package jp.co.zallanor.npf.data.photo;

import android.net.Uri;
import android.provider.MediaStore;

import jp.co.zallanor.yubee.data.photo.PhotoInfo;

public class PhotoSDCardInfo extends PhotoInfo
{
	/****************************************
	 * [START] Variable
	 ****************************************/
	// data fetch in media store
	private long orgID;
	private long thumbnailMiniID;
	private long thumbnailMicroID;
	private boolean isCachedPhotoInfo;
	private long thumbnailFullScreenId;

	/************************************************
	 * [END] Variable
	 ************************************************/
	public PhotoSDCardInfo()
	{
		super();
		orgID = -1;
		thumbnailMicroID = -1;
		thumbnailMiniID = -1;
		thumbnailFullScreenId = -1;
		isCachedPhotoInfo = false;
	}

	public PhotoSDCardInfo(String filePath)
	{
		super();
		orgID = -1;
		thumbnailMicroID = -1;
		thumbnailMiniID = -1;
		thumbnailFullScreenId = -1;
		isCachedPhotoInfo = false;
		// The path is written straight into the parent's filePath field, not through a setter.
		this.filePath = filePath;
	}

	public boolean isCachedPhotoInfo()
	{
		return isCachedPhotoInfo;
	}

	public void setCachedPhotoInfo(boolean isCacheData)
	{
		this.isCachedPhotoInfo = isCacheData;
	}

	public long getThumbnailMicroID()
	{
		return thumbnailMicroID;
	}

	public void setThumbnailFullScreenID(long thumbnailFullScreenId)
	{
		this.thumbnailFullScreenId = thumbnailFullScreenId;
	}

	public long getThumbnailFullScreenID()
	{
		return thumbnailFullScreenId;
	}

	public void setThumbnailMicroID(long thumbnailID)
	{
		this.thumbnailMicroID = thumbnailID;
	}

	public void setThumbnailMiniID(long thumbnailMiniID)
	{
		this.thumbnailMiniID = thumbnailMiniID;
	}

	public long getThumbnailMiniID()
	{
		return thumbnailMiniID;
	}

	public long getOrgID()
	{
		return orgID;
	}

	public void setOrgID(long id)
	{
		orgID = id;
	}

	public Uri getThumbnailFullScreenUri()
	{
		// For example, ID 42 gives the external thumbnails content URI with 42 appended as a path
		// segment. Only -1 gives null; any other negative value is still appended.
		return (thumbnailFullScreenId == -1) ? null : Uri.withAppendedPath(
				MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, "" + thumbnailFullScreenId);
	}

	public Uri getThumbnailMiniUri()
	{
		return (thumbnailMiniID == -1) ? null : Uri.withAppendedPath(
				MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, "" + thumbnailMiniID);
	}

	public Uri getThumbnailMicroUri()
	{
		return (thumbnailMicroID == -1) ? null : Uri.withAppendedPath(
				MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, "" + thumbnailMicroID);
	}

	public Uri getOrignalUri()
	{
		// The original photo is looked up in the images media table, not the thumbnails table the
		// other three getters use.
		return (orgID == -1) ? null : Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + orgID);
	}

	@Override
	public void copy(PhotoInfo photoInfo)
	{
		super.copy(photoInfo);
		if ((photoInfo != null) && (photoInfo instanceof PhotoSDCardInfo))
		{
			this.setOrgID(((PhotoSDCardInfo) photoInfo).getOrgID());
			this.setThumbnailMicroID(((PhotoSDCardInfo) photoInfo).getThumbnailMicroID());
			this.setThumbnailMiniID(((PhotoSDCardInfo) photoInfo).getThumbnailMiniID());
			this.setThumbnailFullScreenID(((PhotoSDCardInfo) photoInfo).getThumbnailFullScreenID());
			this.setCachedPhotoInfo(((PhotoSDCardInfo) photoInfo).isCachedPhotoInfo());
		}
	}
}
