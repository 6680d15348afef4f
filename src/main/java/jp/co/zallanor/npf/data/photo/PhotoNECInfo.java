/*
 * Adapts a MailPhotoInfo into the generic PhotoInfo. Setting it copies file path, unread state,
 * geo position, taken date, file name, resolution and selection into the parent's fields, after
 * which they are readable through PhotoInfo's own accessors. copy repeats this for a same-type
 * source by passing along its MailPhotoInfo.
 */
package jp.co.zallanor.npf.data.photo;

import com.soldarix.lib.util.ImageResolution;
import com.soldarix.mail.data.MailPhotoInfo;

import jp.co.zallanor.yubee.data.photo.PhotoInfo;

public class PhotoNECInfo extends PhotoInfo
{
	/************************************************
	 * [START] Variable
	 ************************************************/
	private MailPhotoInfo necPhotoInfo;

	/************************************************
	 * [END] Variable
	 ************************************************/
	public PhotoNECInfo()
	{
		super();
		necPhotoInfo = null;
	}

	public PhotoNECInfo(MailPhotoInfo photoInfo)
	{
		super();
		// set necPhotoInfo
		this.setNecPhotoInfo(photoInfo);
	}

	public void setNecPhotoInfo(MailPhotoInfo necPhotoInfo)
	{
		this.necPhotoInfo = necPhotoInfo;
		// A null argument clears the reference but leaves the parent fields copied earlier
		// unchanged.
		if (necPhotoInfo != null)
		{
			this.setFilePath(necPhotoInfo.getFilePath());
			this.setUnRead(necPhotoInfo.isUnRead());
			this.setGeoPos(necPhotoInfo.getGeoPos());
			this.setTakenDate(necPhotoInfo.getTakeDate());
			this.setFileName(necPhotoInfo.getFileName());
			// Wraps the source resolution in a new ImageResolution instead of storing the source's
			// object.
			this.setResolution(new ImageResolution(necPhotoInfo.getResolution()));
			this.setSelected(necPhotoInfo.isSelected());
		}
	}

	public MailPhotoInfo getNecPhotoInfo()
	{
		return this.necPhotoInfo;
	}

	@Override
	public void copy(PhotoInfo photoInfo)
	{
		super.copy(photoInfo);
		if ((photoInfo != null) && (photoInfo instanceof PhotoNECInfo))
		{
			this.setNecPhotoInfo(((PhotoNECInfo) photoInfo).getNecPhotoInfo());
		}
	}
}
