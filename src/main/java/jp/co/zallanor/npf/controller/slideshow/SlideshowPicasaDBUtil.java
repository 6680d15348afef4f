/*
 * Stores Picasa slideshow photos in a local SQLite table by supplying SlideshowServerDBUtil with
 * the database name, version, table and creation SQL, and with row conversion. The constructor
 * looks up the selected Picasa account once; its user id is written into each saved row and is
 * required before album-based cleanup. onBuildContentValues flattens the PicasaPhotoInfo held
 * inside a PhotoPicasaInfo into columns, and onBuildPhotoInfo rebuilds it, including a
 * PicasaAlbumInfo and a publish date kept as millisecond text. deletePhotosNoExistedInAlbumList
 * turns an album list into album ids and lets the base class delete rows outside them.
 */
package jp.co.zallanor.npf.controller.slideshow;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.soldarix.dpf.picasa.controller.PicasaController;
import com.soldarix.dpf.picasa.data.PicasaAccount;
import com.soldarix.dpf.picasa.data.PicasaAlbumInfo;
import com.soldarix.dpf.picasa.data.PicasaAlbumList;
import com.soldarix.dpf.picasa.data.PicasaPhotoInfo;
import com.soldarix.lib.util.Log;

import java.util.ArrayList;
import java.util.Date;

import jp.co.zallanor.npf.data.photo.PhotoPicasaInfo;
import jp.co.zallanor.yubee.data.photo.PhotoInfo;
import jp.co.zallanor.yubee.slideshow.SlideshowServerDBUtil;

public class SlideshowPicasaDBUtil extends SlideshowServerDBUtil
{

    // ---------------------------------------------------------------
    // constant
    // ---------------------------------------------------------------
    public static final String CREATE = "create table " + SlideshowPicasaDBUtil.TABLE_NAME
            + " (_id integer primary key autoincrement, "
            + "photo_id" + " text, "
            + "width" + " text, "
            + "height" + " text, "
            + "geo" + " text, "
            + "take_date" + " text, "
            + "file_name" + " text, "
            + "url_large" + " text, "
            + "url_original" + " text, "
            + "title" + " text, "
            + "size" + " text, "
            + "description" + " text, "
            + "album_id" + " text, "
            + "album_name" + " text, "
            + SlideshowPicasaColumn.COL_PUBLISH_DATE + " text, "
            + "user_id" + " text" + "); ";

    private static final String TAG = "SlideshowPicasaUtil";

    protected static final String DATA_BASE_NAME = "slideshow_picasa_db";

    private static final String TABLE_NAME = "slideshow_picasa_table";

    private static final int DATABASE_VERSION = 1;

    /**
     * Stays null when the account could not be read in the constructor; getSelectedUserID then
     * returns null.
     */
    private PicasaAccount mSelectedAcc = null;

    public SlideshowPicasaDBUtil(Context ctx)
    {
        super(ctx);
        try
        {
            // Any exception from creating the controller or reading the account is caught and
            // printed, so construction still succeeds with mSelectedAcc left null.
            mSelectedAcc = (new PicasaController(ctx)).getSelectedAccount();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    // -------------------------------------------------------------
    // implementation methods
    // -------------------------------------------------------------

    @Override
    protected String getDatabaseName()
    {
        return DATA_BASE_NAME;
    }

    @Override
    protected String getSelectedUserID(){
        return (mSelectedAcc != null) ? mSelectedAcc.getUserID() : null;
    }
    
    @Override
    protected int getDatabaseVersion()
    {
        return DATABASE_VERSION;
    }

    @Override
    protected String[] getTableNames()
    {
        return new String[] { getTableName() };
    }

    @Override
    protected String getTableName()
    {
        return TABLE_NAME;
    }

    @Override
    protected String getTableCreationString()
    {
        return CREATE;
    }

    @Override
    protected PhotoInfo initPhotoInfo()
    {
        return new PhotoPicasaInfo();
    }

    @Override
    protected void onBuildPhotoInfo(PhotoInfo photoInfo, Cursor c)
    {
        // Only the columns read below are looked up; width, height, geo, file_name and user_id are
        // not copied back into the object.
        int photoIDIdx = c
                .getColumnIndex("photo_id");
        int thumbnailUrlLargeIdx = c
                .getColumnIndex("url_large");
        int thumbnailUrlOriginalIdx = c
                .getColumnIndex("url_original");
        int takenDateIdx = c.getColumnIndex("take_date");
        int sizeIdx = c.getColumnIndex("size");
        int albumIDIdx = c.getColumnIndex("album_id");
        int albumNameIdx = c.getColumnIndex("album_name");
        int descriptionIdx = c
                .getColumnIndex("description");
        int titleIdx = c.getColumnIndex("title");
        int publishDateIdx = c
                .getColumnIndex(SlideshowPicasaColumn.COL_PUBLISH_DATE);
        // A fresh PicasaPhotoInfo is built for each row and attached at the end, replacing
        // whatever the PhotoPicasaInfo held before.
        PicasaPhotoInfo picasaPhotoInfo = new PicasaPhotoInfo();
        String photoID = c.getString(photoIDIdx);
        picasaPhotoInfo.setPhotoID(photoID);
        // get photoInfoList url
        String thumbnailUrlLarge = c.getString(thumbnailUrlLargeIdx);
        picasaPhotoInfo.setThumbnailUrlLarge(thumbnailUrlLarge);
        String thumbnailUrlOriginal = c.getString(thumbnailUrlOriginalIdx);
        picasaPhotoInfo.setThumbnailUrlOriginal(thumbnailUrlOriginal);
        // The original-size URL also becomes the generic PhotoInfo file path, so code that only
        // sees PhotoInfo points at the full image URL.
        photoInfo.setFilePath(thumbnailUrlOriginal);
        String takenDate = c.getString(takenDateIdx);
        picasaPhotoInfo.setTakenDate(takenDate);
        String size = c.getString(sizeIdx);
        picasaPhotoInfo.setSize(size);
        String description = c.getString(descriptionIdx);
        picasaPhotoInfo.setDescription(description);
        String albumID = c.getString(albumIDIdx);
        picasaPhotoInfo.setAlbumID(albumID);
        // read album info
        PicasaAlbumInfo albumInfo = new PicasaAlbumInfo();
        albumInfo.setAlbumID(albumID);
        String albumName = c.getString(albumNameIdx);
        albumInfo.setAlbumName(albumName);
        picasaPhotoInfo.setAlbumInfo(albumInfo);

        String title = c.getString(titleIdx);
        picasaPhotoInfo.setTitle(title);
        // A row saved without a publish date holds null and leaves the date unset; a non-numeric
        // value would make Long.parseLong throw NumberFormatException.
        String pushLish = c.getString(publishDateIdx);
        if (pushLish != null)
        {
            // publish date is stored as milliseconds
            long tmp = Long.parseLong(pushLish);
            picasaPhotoInfo.setPublishedDate(new Date(tmp));
        }
        ((PhotoPicasaInfo) photoInfo).setPicasaPhotoInfo(picasaPhotoInfo);
    }

    @Override
    protected void onBuildContentValues(PhotoInfo photoInfo,ContentValues addValues)
    {
        // Throws ClassCastException for a non-Picasa PhotoInfo, and a null inner PicasaPhotoInfo
        // fails on the next line.
        PicasaPhotoInfo picasaPhotoInfo = ((PhotoPicasaInfo) photoInfo).getPicasaPhotoInfo();
        String photoID = picasaPhotoInfo.getPhotoID();
        String thumbnailUrlLarge = picasaPhotoInfo.getThumbnailUrlLarge();
        String thumbnailUrlOriginal = picasaPhotoInfo.getThumbnailUrlOriginal();
        String albumId = picasaPhotoInfo.getAlbumID();
        // With no album info the album name is saved as an empty string and the id comes from the
        // photo; with album info both come from it, overriding the photo's own album id.
        String albumName = "";

        PicasaAlbumInfo albumInfo = picasaPhotoInfo.getAlbumInfo();
        if (albumInfo != null)
        {
            albumName = albumInfo.getAlbumName();
            albumId = albumInfo.getAlbumID();
        }
        String title = picasaPhotoInfo.getTitle();
        String size = picasaPhotoInfo.getSize();
        String desc = picasaPhotoInfo.getDescription();
        Date pubLish = picasaPhotoInfo.getPublishedDate();
        // Left null when there is no date, which onBuildPhotoInfo reads back as no date; a Date
        // whose getTime() is 1234 is stored as the text "1234".
        String publishStr = null;
        if (pubLish != null)
        {
            long time = pubLish.getTime();
            publishStr = String.valueOf(time);
        }

        addValues.put("photo_id", photoID);
        addValues.put("url_large", thumbnailUrlLarge);
        addValues.put("url_original", thumbnailUrlOriginal);
        // Uses getSelectedUserID, which gives null when no account was loaded.
        addValues.put("user_id", getSelectedUserID());
        addValues.put("size", size);
        addValues.put("description", desc);
        addValues.put("album_id", albumId);
        addValues.put("album_name", albumName);
        addValues.put("title", title);
        addValues.put(SlideshowPicasaColumn.COL_PUBLISH_DATE, publishStr);
    }
    
    /**
     * some photos in database may needed deleted.
     * 1.some albums probably deleted
     * 2.user may choose some albums, so photos in the nonchecked albums probably deleted.
     */
    public boolean deletePhotosNoExistedInAlbumList(PicasaAlbumList albumList)
    {
        boolean result = false;
        // A null or empty list returns false without deleting anything, so an empty list never
        // reaches the base delete.
        if (albumList == null || albumList.size()==0)
        {
            Log.e(TAG, "deletePhotosNoExistedInAlbumList->fail, album list is null or empty");
            return result;
        }
        // Cleanup needs a non-empty user id from the selected account; without one nothing is
        // deleted.
        if(getSelectedUserID() == null || getSelectedUserID().equals("") ){
            Log.e(TAG, "getPhotolist->error, selected user id is null or user id is empty");
            return result;
        }
        ArrayList<String> albumIDList = new ArrayList<String>();
        for(PicasaAlbumInfo album: albumList){
            // Null albums and null or empty ids are skipped; albums with ids "a", null and "" give
            // the list ["a"].
            if(album != null && album.getAlbumID() != null && !album.getAlbumID().equals("")){
                albumIDList.add(album.getAlbumID());
            }
        }
        return super.deletePhotosNotExistedInAlbumIDList(albumIDList);
    }
 
}
