/*
 * Holds one album's fields and passes them between components as a Parcelable. writeToParcel and
 * the private Parcel constructor handle all seven fields in one fixed order, and CREATOR joins the
 * two.
 */
package com.soldarix.dpf.picasa.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One Picasa web album from the album feed. access is "public" or "private"; thumbnailUrl is the
 * first media:thumbnail of the entry.
 */
public class PicasaAlbumInfo implements Parcelable
{
  private String albumID;
  private String albumName;
  private String description;
  private String access;
  private int numPhotos;
  private int numPhotoRemaining;
  private String thumbnailUrl;

  /**
   * Fields stay null or 0 until their setters run.
   */
  public PicasaAlbumInfo()
  {
  }

  /**
   * Reads in writeToParcel's order: four strings, two ints, then the thumbnail URL. Any other
   * order places values in the wrong fields.
   */
  private PicasaAlbumInfo(Parcel in)
  {
    albumID = in.readString();
    albumName = in.readString();
    description = in.readString();
    access = in.readString();
    numPhotos = in.readInt();
    numPhotoRemaining = in.readInt();
    thumbnailUrl = in.readString();
  }

  public String getAlbumID()
  {
    return albumID;
  }

  public void setAlbumID(String albumID)
  {
    this.albumID = albumID;
  }

  public String getAlbumName()
  {
    return albumName;
  }

  public void setAlbumName(String albumName)
  {
    this.albumName = albumName;
  }

  public String getDescription()
  {
    return description;
  }

  public void setDescription(String description)
  {
    this.description = description;
  }

  public String getAccess()
  {
    return access;
  }

  public void setAccess(String access)
  {
    this.access = access;
  }

  public int getNumPhotos()
  {
    return numPhotos;
  }

  public void setNumPhotos(int numPhotos)
  {
    this.numPhotos = numPhotos;
  }

  public void setNumPhotoRemaining(int numPhotoRemaining)
  {
    this.numPhotoRemaining = numPhotoRemaining;
  }

  public String getThumbnailUrl()
  {
    return thumbnailUrl;
  }

  public void setThumbnailUrl(String thumbnailUrl)
  {
    this.thumbnailUrl = thumbnailUrl;
  }

  /**
   * Parcelable needs this field; createFromParcel hands the parcel to the private constructor.
   */
  public static final Parcelable.Creator<PicasaAlbumInfo> CREATOR = new Parcelable.Creator<PicasaAlbumInfo>()
  {
    public PicasaAlbumInfo createFromParcel(Parcel in)
    {
      return new PicasaAlbumInfo(in);
    }

    public PicasaAlbumInfo[] newArray(int size)
    {
      return new PicasaAlbumInfo[size];
    }
  };

  @Override
  public int describeContents()
  {
    // No field holds a file descriptor, so no content flags are reported.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags)
  {
    // The order here must match the private constructor field for field.
    out.writeString(albumID);
    out.writeString(albumName);
    out.writeString(description);
    out.writeString(access);
    out.writeInt(numPhotos);
    out.writeInt(numPhotoRemaining);
    out.writeString(thumbnailUrl);
  }
}
