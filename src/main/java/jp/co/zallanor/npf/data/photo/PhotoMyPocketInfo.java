/*
 * Represents a photo in a server folder, adding a file ID, local file path, server folder ID and
 * photo URL to PhotoServerInfo, and implements Parcelable so it can travel through Android
 * Parcels. writeToParcel and the Parcel constructor must keep the same field order: five strings
 * of this class's data, then description and geoPos as strings, then takenDate as a value. CREATOR
 * rebuilds instances through that constructor. copy adds file ID, folder ID and URL on top of the
 * parent copy.
 */
package jp.co.zallanor.npf.data.photo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import jp.co.zallanor.yubee.data.photo.PhotoInfo;
import jp.co.zallanor.yubee.data.photo.PhotoServerInfo;

public class PhotoMyPocketInfo extends PhotoServerInfo implements Parcelable
{
	/************************************************
	 * [START] Variable
	 ************************************************/
	private String localFilePath;
	private String fileID;
	private String folderIdOnServer;
	private String photoUrl;
	
	/************************************************
	 * [END] Variable
	 ************************************************/

	public PhotoMyPocketInfo()
	{
		super();

		// Only this constructor starts the local path and folder ID as empty strings; file ID and
		// URL stay null. After unparcelling, each field is whatever was written, null included.
		this.localFilePath = "";
		this.folderIdOnServer = "";
	}

	public PhotoMyPocketInfo(Parcel source)
	{
		super();
		// Reads must follow the order in writeToParcel exactly. A new field has to go in at the
		// same position in both methods, or every later read gets the wrong value.
		this.fileID = source.readString();
		this.fileName = source.readString();
		this.localFilePath = source.readString();
		this.folderIdOnServer = source.readString();
		this.photoUrl = source.readString();
		
		this.description = source.readString();
		this.geoPos = source.readString();
		// takenDate goes through writeValue and readValue instead of writeString, which lets a
		// null date round-trip. The cast relies on the written value having been a Date or null.
		this.takenDate = (Date) source.readValue(PhotoMyPocketInfo.class.getClassLoader());
	}

	public String getFileID()
	{
		return fileID;
	}

	public void setFileID(String fileID)
	{
		this.fileID = fileID;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	public String getLocalFilePath()
	{
		return localFilePath;
	}

	public void setLocalFilePath(String localFilePath)
	{
		this.localFilePath = localFilePath;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(this.fileID);
		dest.writeString(this.fileName);
		dest.writeString(this.localFilePath);
		dest.writeString(this.folderIdOnServer);
		dest.writeString(this.photoUrl);
		
		dest.writeString(this.description);
		dest.writeString(this.geoPos);
		dest.writeValue(takenDate);
	}

	public static final Parcelable.Creator<PhotoMyPocketInfo> CREATOR = new Parcelable.Creator<PhotoMyPocketInfo>()
	{
		@Override
		public PhotoMyPocketInfo createFromParcel(Parcel in)
		{
			PhotoMyPocketInfo photoInfo = new PhotoMyPocketInfo(in);
			return photoInfo;
		}

		@Override
		public PhotoMyPocketInfo[] newArray(int size)
		{
			return new PhotoMyPocketInfo[size];
		}
	};

	@Override
	public String toString()
	{
		// Lists file ID, file name, local path, folder ID and URL only; description, geo position
		// and taken date are left out.
		return "[PhotoMyPocketInfo: " + "fileID: " + fileID + ", " + "filename: " + fileName + ", " + "localFilePath: " + localFilePath + ", "
				+ "folderIdOnServer: " + folderIdOnServer + ", " + "photoUrl: " + photoUrl + "]";
	}

	public String getFolderIdOnServer()
	{
		return folderIdOnServer;
	}

	public void setFolderIdOnServer(String folderIdOnServer)
	{
		this.folderIdOnServer = folderIdOnServer;
	}

	@Override
	public void copy(PhotoInfo photoInfo)
	{
		super.copy(photoInfo);
		// localFilePath is not carried over, so the target keeps its own local path.
		if ((photoInfo != null) && (photoInfo instanceof PhotoMyPocketInfo))
		{
			this.setFileID(((PhotoMyPocketInfo) photoInfo).getFileID());
			this.setFolderIdOnServer(((PhotoMyPocketInfo) photoInfo).getFolderIdOnServer());
			this.setPhotoUrl(((PhotoMyPocketInfo) photoInfo).getPhotoUrl());
		}

	}

	public String getPhotoUrl()
	{
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl)
	{
		this.photoUrl = photoUrl;
	}

}
