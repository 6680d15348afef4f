/*
 * Holds one account's fields behind getters and setters and passes them between components as a
 * Parcelable. writeToParcel and the private Parcel constructor handle the same fields in the same
 * order, and CREATOR joins them. A field added to one must be added to the other at the same
 * position.
 */
package com.soldarix.dpf.picasa.data;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * One row of the UserAccount table. A non-null auth token marks the owner's own account, a null
 * one a friend's public account. selectedInt and selected are the same flag in two forms; the
 * avatar drawable lives in memory only and is not parcelled.
 */
public class PicasaAccount implements Parcelable
{
  private String userID;
  private String userName;
  private String passWord;
  private String displayName;
  private String auth;
  private String thumbnail;
  /**
   * Epoch milliseconds in text form, "0" when unknown.
   */
  private String updateDate = "0";
  /**
   * Null means no date; in the parcel it travels as -1.
   */
  private Date lastDatePhoto;
  private boolean isSelected = false;
  /**
   * Mirrors isSelected. Both setters keep the two forms in step, but only the value 1 counts as
   * selected.
   */
  private int isSelectedInt = 0;
  /**
   * A flag kept apart from isSelected. It is parcelled as 1 or 0.
   */
  private boolean isSelectedForUserList = false;

  private Drawable avatarDrawable;

  public PicasaAccount()
  {
  }

  /**
   * Reads in exactly the order writeToParcel writes. Any mismatch shifts every later value to the
   * wrong field.
   */
  private PicasaAccount(Parcel in)
  {
    userID = in.readString();
    userName = in.readString();
    passWord = in.readString();
    displayName = in.readString();
    auth = in.readString();
    thumbnail = in.readString();
    updateDate = in.readString();
    long date = in.readLong();
    // A negative stamp stands for no date, matching the -1 written for null.
    lastDatePhoto = date < 0 ? null : new Date(date);
    // Goes through setSelectedInt, so isSelected is rebuilt from the parcelled int rather than
    // read on its own.
    setSelectedInt(in.readInt());
    // Only 1 reads back as true; any other value gives false.
    isSelectedForUserList = in.readInt() == 1;
  }

  public String getUserID()
  {
    return userID;
  }

  public void setUserID(String userID)
  {
    this.userID = userID;
  }

  public String getUserName()
  {
    return userName;
  }

  public void setUserName(String userName)
  {
    this.userName = userName;
  }

  public String getPassWord()
  {
    return passWord;
  }

  public void setPassWord(String passWord)
  {
    this.passWord = passWord;
  }

  public String getDisplayName()
  {
    return displayName;
  }

  public void setDisplayName(String displayName)
  {
    this.displayName = displayName;
  }

  public String getAuth()
  {
    return auth;
  }

  public void setAuth(String auth)
  {
    this.auth = auth;
  }

  public String getThumbnail()
  {
    return thumbnail;
  }

  public void setThumbnail(String thumbnail)
  {
    this.thumbnail = thumbnail;
  }

  public String getUpdateDate()
  {
    return updateDate;
  }

  public void setUpdateDate(String updateDate)
  {
    this.updateDate = updateDate;
  }

  public Date getLastDatePhoto()
  {
    return lastDatePhoto;
  }

  public void setLastDatePhoto(Date lastDatePhoto)
  {
    this.lastDatePhoto = lastDatePhoto;
  }

  /**
   * Any int is stored as given. For example, 2 is kept as 2, yet isSelected() returns false.
   */
  public void setSelectedInt(int flgInt)
  {
    this.isSelectedInt = flgInt;
    this.isSelected = flgInt == 1;
  }

  public int getSelectedInt()
  {
    return isSelectedInt;
  }

  public boolean isSelected()
  {
    return isSelected;
  }

  /**
   * true becomes 1 and false becomes 0, so a later parcel round trip restores the same flag.
   */
  public void setSelected(boolean flg)
  {
    this.isSelected = flg;
    this.isSelectedInt = flg ? 1 : 0;
  }

  public boolean isSelectedForUserList()
  {
    return isSelectedForUserList;
  }

  public void setSelectedForUserList(boolean flg)
  {
    this.isSelectedForUserList = flg;
  }

  public Drawable getAvatarDrawable()
  {
    return avatarDrawable;
  }

  public void setAvatarDrawable(Drawable avatarDrawable)
  {
    this.avatarDrawable = avatarDrawable;
  }

  /**
   * Parcelable needs this field; createFromParcel hands the parcel to the private constructor.
   */
  public static final Parcelable.Creator<PicasaAccount> CREATOR = new Parcelable.Creator<PicasaAccount>()
  {
    public PicasaAccount createFromParcel(Parcel in)
    {
      return new PicasaAccount(in);
    }

    public PicasaAccount[] newArray(int size)
    {
      return new PicasaAccount[size];
    }
  };

  @Override
  public int describeContents()
  {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags)
  {
    out.writeString(userID);
    out.writeString(userName);
    out.writeString(passWord);
    out.writeString(displayName);
    out.writeString(auth);
    out.writeString(thumbnail);
    out.writeString(updateDate);
    // A null date becomes -1, which the constructor turns back into null.
    out.writeLong(lastDatePhoto == null ? -1 : lastDatePhoto.getTime());
    // Only the int form is written; the boolean is derived from it on read.
    out.writeInt(isSelectedInt);
    out.writeInt(isSelectedForUserList ? 1 : 0);
  }
}
