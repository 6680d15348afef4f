/*
 * Extends PhotoInfo with a MailInfo reference, a thumbnail path, a photo ID and its own unread
 * flag. Both constructors start the photo as unread with no thumbnail or ID. copy first runs the
 * parent copy, and then, only when the source is the same type, takes its MailInfo reference. The
 * thumbnail path, photo ID and unread flag are not copied.
 */
package jp.co.zallanor.npf.data.photo;

import com.soldarix.mail.data.MailInfo;

import jp.co.zallanor.yubee.data.photo.PhotoInfo;

public class PhotoMailNECInfo extends PhotoInfo
{
	/************************************************
	 * [START] Variable
	 ************************************************/

	private MailInfo necMailInfo;
	private String thumbnailPath;
	private String photoID;
	/**
	 * Backs the overridden setUnRead and isUnRead, which read and write only this field and never
	 * call the parent's versions.
	 */
	private boolean isUnRead;

	/************************************************
	 * [END] Variable
	 ************************************************/

	public PhotoMailNECInfo()
	{
		super();

		necMailInfo = null;
		thumbnailPath = null;
		photoID = null;
		isUnRead = true;
	}

	public PhotoMailNECInfo(MailInfo mailInfo)
	{
		super();

		thumbnailPath = null;
		photoID = null;
		isUnRead = true;
		this.necMailInfo = mailInfo;
	}

	public void setNecMailInfo(MailInfo mailInfo)
	{
		this.necMailInfo = mailInfo;
	}

	public MailInfo getNecMailInfo()
	{
		return necMailInfo;
	}

	public String getThumbnailPath()
	{
		return thumbnailPath;
	}

	public void setThumbnailPath(String thumnailPath)
	{
		this.thumbnailPath = thumnailPath;
	}

	public String getPhotoID()
	{
		return photoID;
	}

	public void setPhotoID(String photoID)
	{
		this.photoID = photoID;
	}

	@Override
	public void setUnRead(boolean isUnRead)
	{
		this.isUnRead = isUnRead;
	}

	@Override
	public boolean isUnRead()
	{
		return isUnRead;
	}

	@Override
	public void copy(PhotoInfo photoInfo)
	{
		super.copy(photoInfo);
		// The instanceof test alone already fails for null. The source's mail reference is
		// assigned as is, so both objects then point to the same MailInfo.
		if ((photoInfo != null) && (photoInfo instanceof PhotoMailNECInfo))
		{
			this.setNecMailInfo(((PhotoMailNECInfo) photoInfo).getNecMailInfo());
		}
	}

}
