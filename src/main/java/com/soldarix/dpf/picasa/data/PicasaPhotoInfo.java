/*
 * Holds one photo or video entry's metadata as strings, plus a published Date, an owning album and
 * three ThumbnailInfo slots (small, large, original) that the URL getters and setters create
 * lazily. It can be passed between Android components as a Parcelable: writeToParcel and the
 * Parcel constructor handle the same subset of fields in the same order, so the two must change
 * together. compareTo orders entries by published date with the newest first and undated entries
 * last, so sorting a list of them yields a newest-first sequence.
 */
package com.soldarix.dpf.picasa.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.soldarix.lib.data.ThumbnailInfo;

import java.util.Date;

public class PicasaPhotoInfo implements Parcelable, Comparable<PicasaPhotoInfo>
{
  private String description;
  
  // PICASA
  private String title, photoID, albumID;
  private String access;
  private String timeStamp;
  private String takenDate;
  private String size;
  private String width;
  private String height;
  private String geoPos;
  private String type;
  private PicasaAlbumInfo albumInfo;
  private Date publishedDate;
  
  /**
   * The URL setters create these holders on first use, and setWidth and setHeight also create the
   * original one, so each may stay null until one of those setters runs.
   */
  private ThumbnailInfo thumbnailSmall;
  private ThumbnailInfo thumbnailLarge;
  private ThumbnailInfo thumbnailOriginal;
  // VIDEO
  private boolean isVideo;
  private String  fileName;

  /**
   * New entries start flagged as new; only setNewPhoto clears the flag, and the flag is not
   * written to a parcel.
   */
  private boolean isNewPhoto = true;

  public PicasaPhotoInfo()
  {
  }

  /**
   * Reads values in exactly the order writeToParcel writes them, so a change on either side shifts
   * every later value. Fields that are not written (access, time stamp, taken date, width, height,
   * location, album, video flag, new flag) keep their defaults here.
   */
  public PicasaPhotoInfo(Parcel par)
  {
    description = par.readString();
    fileName    = par.readString();
    type        = par.readString();
    title       = par.readString();
    photoID     = par.readString();
    albumID     = par.readString();
    size        = par.readString();
    // readSerializable gives back null when a null date was written, so publishedDate may be null
    // after a round trip.
    publishedDate = (Date) par.readSerializable();
    String small = par.readString();
    String large = par.readString();
    String original = par.readString();
    // A null URL means no thumbnail link was present when written; skipping the setter keeps that
    // slot null instead of creating an empty ThumbnailInfo, so getters return null as before.
    if (small != null) setThumbnailUrlSmall(small);
    if (large != null) setThumbnailUrlLarge(large);
    if (original != null) setThumbnailUrlOriginal(original);
  }

  public String getTimeStamp()
  {
    return timeStamp;
  }

  public void setTimeStamp(String timeStamp)
  {
    this.timeStamp = timeStamp;
  }

  public String getPhotoID()
  {
    return photoID;
  }

  public void setPhotoID(String photoID)
  {
    this.photoID = photoID;
  }

  public String getAlbumID()
  {
    return albumID;
  }

  public void setAlbumID(String albumID)
  {
    this.albumID = albumID;
  }

  public String getTitle()
  {
    return title;
  }

  public void setTitle(String title)
  {
    this.title = title;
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

  public String getTakenDate()
  {
    return takenDate;
  }

  public void setTakenDate(String takenDate)
  {
    this.takenDate = takenDate;
  }

  public String getSize()
  {
    return size;
  }

  public void setSize(String size)
  {
    this.size = size;
  }

  public String getWidth()
  {
    return width;
  }

  /**
   * Stores the width and mirrors it into the original-size thumbnail, creating that thumbnail if
   * absent, so its dimensions follow the photo's.
   */
  public void setWidth(String width)
  {
    this.width = width;
    if (thumbnailOriginal == null)
    {
      thumbnailOriginal = new ThumbnailInfo();
    }
    thumbnailOriginal.setThumbnailWidth(width);
  }

  public String getHeight()
  {
    return height;
  }

  /**
   * Same as setWidth: stores the height and copies it into the original thumbnail, creating it if
   * needed.
   */
  public void setHeight(String height)
  {
    this.height = height;
    if (thumbnailOriginal == null)
    {
      thumbnailOriginal = new ThumbnailInfo();
    }
    thumbnailOriginal.setThumbnailHeight(height);
  }

  public String getGeoPos()
  {
    return geoPos;
  }

  public void setGeoPos(String geoPos)
  {
    this.geoPos = geoPos;
  }

  public String getType()
  {
    return type;
  }

  public void setType(String type)
  {
    this.type = type;
  }

  public PicasaAlbumInfo getAlbumInfo()
  {
    return albumInfo;
  }

  public void setAlbumInfo(PicasaAlbumInfo albumInfo)
  {
    this.albumInfo = albumInfo;
  }

  public String getFileName()
  {
    return fileName;
  }

  public void setFileName(String fileName)
  {
    this.fileName = fileName;
  }

  /**
   * Rebuilds instances through the Parcel constructor; newArray supplies typed arrays when a list
   * of these is unparceled.
   */
  public static final Parcelable.Creator CREATOR = new Parcelable.Creator()
  {
    public PicasaPhotoInfo createFromParcel(Parcel in)
    {
      return new PicasaPhotoInfo(in);
    }

    public PicasaPhotoInfo[] newArray(int size)
    {
      return new PicasaPhotoInfo[size];
    }
  };

  /**
   * No file descriptors are written, so no special content flags are reported.
   */
  @Override
  public int describeContents()
  {
    return 0;
  }

  /**
   * Writes description, file name, type, title, photo ID, album ID, size, published date, then the
   * small, large and original thumbnail URLs; the Parcel constructor reads them back in this
   * order.
   */
  @Override
  public void writeToParcel(Parcel out, int flags)
  {
    out.writeString(description);
    out.writeString(fileName);
    out.writeString(type);
    out.writeString(title);
    out.writeString(photoID);
    out.writeString(albumID);
    out.writeString(size);
    out.writeSerializable(publishedDate);
    out.writeString(getThumbnailUrlSmall());
    out.writeString(getThumbnailUrlLarge());
    out.writeString(getThumbnailUrlOriginal());
  }

  public Date getPublishedDate()
  {
    return publishedDate;
  }

  public void setPublishedDate(Date publishedDate)
  {
    this.publishedDate = publishedDate;
  }

  public boolean isVideo()
  {
    return isVideo;
  }

  public void setVideo(boolean isVideo)
  {
    this.isVideo = isVideo;
  }

  public boolean isNewPhoto()
  {
    return isNewPhoto;
  }

  public void setNewPhoto(boolean newPhoto)
  {
    isNewPhoto = newPhoto;
  }

  public String getThumbnailUrlSmall()
  {
    // Returns null when the small thumbnail holder was never created rather than creating one.
    return thumbnailSmall != null ? thumbnailSmall.getThumbnailLink() : null;
  }

  public void setThumbnailUrlSmall(String thumbnailUrlSmall)
  {
    if (thumbnailSmall == null)
    {
      thumbnailSmall = new ThumbnailInfo();
    }
    thumbnailSmall.setThumbnailLink(thumbnailUrlSmall);
  }

  public String getThumbnailUrlLarge()
  {
    return thumbnailLarge != null ? thumbnailLarge.getThumbnailLink() : null;
  }

  public void setThumbnailUrlLarge(String thumbnailUrlLarge)
  {
    if (thumbnailLarge == null)
    {
      thumbnailLarge = new ThumbnailInfo();
    }
    thumbnailLarge.setThumbnailLink(thumbnailUrlLarge);
  }

  public String getThumbnailUrlOriginal()
  {
    return thumbnailOriginal != null ? thumbnailOriginal.getThumbnailLink() : null;
  }

  public void setThumbnailUrlOriginal(String thumbnailUrlOriginal)
  {
    if (thumbnailOriginal == null)
    {
      thumbnailOriginal = new ThumbnailInfo();
    }
    thumbnailOriginal.setThumbnailLink(thumbnailUrlOriginal);
  }

  public ThumbnailInfo getThumbnailSmall()
  {
    return thumbnailSmall;
  }

  /**
   * Replaces the whole holder; passing null makes getThumbnailUrlSmall return null again.
   */
  public void setThumbnailSmall(ThumbnailInfo thumbnailSmall)
  {
    this.thumbnailSmall = thumbnailSmall;
  }

  public ThumbnailInfo getThumbnailLarge()
  {
    return thumbnailLarge;
  }

  public void setThumbnailLarge(ThumbnailInfo thumbnailLarge)
  {
    this.thumbnailLarge = thumbnailLarge;
  }

  public ThumbnailInfo getThumbnailOriginal()
  {
    return thumbnailOriginal;
  }

  public void setThumbnailOriginal(ThumbnailInfo thumbnailOriginal)
  {
    this.thumbnailOriginal = thumbnailOriginal;
  }

  /**
   * Compares the other entry's date to this one's, reversing natural Date order so later dates
   * sort first. Example: this published at time 100 and the other at 200 gives 200 compared to
   * 100, a positive result, so this entry sorts after the other. A dated entry sorts before an
   * undated one; two undated entries, or a null argument, compare as equal.
   */
  @Override
  public int compareTo(PicasaPhotoInfo o)
  {
    int res = 0;
    if (o != null) {
    	Date date = o.getPublishedDate();
    	if (date != null) {
    		res = publishedDate != null ? date.compareTo(publishedDate) : 1;
    	} else if (publishedDate != null) {
    		res = -1;
    	}
    	
    }    
    return res;
  }
}
