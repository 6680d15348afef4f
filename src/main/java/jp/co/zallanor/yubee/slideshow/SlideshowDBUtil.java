package jp.co.zallanor.yubee.slideshow;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.soldarix.lib.util.ImageResolution;
import com.soldarix.lib.util.Log;

import java.util.ArrayList;
import java.util.Date;

import jp.co.zallanor.yubee.data.photo.PhotoInfo;
import jp.co.zallanor.yubee.data.photo.PhotoInfoList;
import jp.co.zallanor.yubee.database.YubeeDatabase;

/**
 * this is design mode Template, yubee client does not instance this class directly,
 * if you want to implement building slideshow photo specification, please extends this class
 * 
 * you can refer SlideshowServerDBUtil
 * 
 *
 */
public abstract class SlideshowDBUtil extends YubeeDatabase {
    /**
     * Log tag shared by every method of this class; subclasses declare their own tag.
     */
    private static final String TAG = "SlideshowUtil";
    
    public SlideshowDBUtil(Context ctx) {
        super(ctx);
    }

    /**
     * this yubee internal used, client can not called
     */
    protected abstract PhotoInfo initPhotoInfo();
    
    /**
     * this yubee internal used, client can not called
     */
    protected abstract void onBuildContentValues(PhotoInfo photoInfo, ContentValues values);
    
    /**
     * this yubee internal used, client can not called
     */
    protected abstract void onBuildPhotoInfo(PhotoInfo photoInfo, Cursor cursor);
    
    /**
     * 
     * @return current photo count(number of records) in this table, if fail return 0
     */
    public int countPhotos() {
        // Stays 0 when the count fails, so callers cannot tell an empty table from a database
        // error.
        int count = 0;
        try {
            // A failed open is swallowed on purpose; the following call then fails inside its own
            // try and the method returns its default.
            open();
        } catch (Exception e) {}
        try {
            count = super.getCount();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close();
        }
        Log.d(TAG, "countPhotoSpecification count = " + count);
        return count;
    }

    /**
     * delete all records in specified table
     * 
     * @return
     *      true this operation is ok
     *      false this operation is false
     */
    public boolean deleteTable() {
        try {
            open();
        } catch (Exception e) {}
        try {
            // Goes straight to the two-argument delete on YubeeDatabase, so an override of
            // delete(tableName, whereClause) in a subclass is bypassed and every row is removed,
            // whatever the user.
            return super.delete(getTableName(), null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close();
        }
        return false;
    }

    /**
     * delete all photos
     * 
     * @return
     *      true this operation is ok
     *      false this operation is false
     */
    public boolean deletePhotos() {
        Log.i(TAG, "deletePhotos");
        try {
            open();
        } catch (Exception e) {}
        try {
            // A null where clause means all rows; through the dispatch below,
            // SlideshowServerDBUtil narrows it to the selected user.
            return delete(null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close();
        }
        return false;
    }
    
    /**
     * delete photo list
     * 
     * @param photoIDList photo id list
     * @return
     *      true this operation is ok
     *      false this operation is false
     */
    public boolean deletePhotos(ArrayList<String> photoIDList) {
        boolean result = false;
        if(photoIDList == null || photoIDList.size() == 0) {
            Log.e(TAG, "deletePhotos follow photo id list-> false, photo id list is null or empty");
            return result;
        }
        
        try {
            open();
        } catch (Exception e) {}
        try {
            // Builds a quoted list such as 'a','b''c', doubling single quotes; null and empty IDs
            // are skipped.
            String listString = "";
            for(int i = 0; i < photoIDList.size(); i++) {
                String photoID = photoIDList.get(i);
                if(photoID != null && !photoID.equals("")) {
                    if(listString.equals("")) {
                        listString += "'" + photoID.replace("'", "''") + "'";
                    } else {
                        listString += ",'" + photoID.replace("'", "''") + "'";
                    }
                }
            }
            // When every ID was null or empty the list is blank and this becomes "photo_id IN (
            // )", which the database rejects; the exception is caught and false is returned.
            String where = "photo_id IN ( " + listString + " )";
            return delete(where);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close();
        }
        return result;
    }

    /**
     *  delete specified photo 
     * 
     * @param photoID photoID is primary key
     * @return
     *      true this operation is ok
     *      false this operation is false
     */
    public boolean deletePhoto(String photoID) {
        boolean result = false;
        try {
            open();
        } catch (Exception e) {}
        try {
            // A null photoID becomes the text 'null' through String.valueOf, so it matches only a
            // row whose ID is literally that text.
            result = delete(getWhereClauseByPhotoID(photoID));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close();
        }
        Log.d(TAG, "deletePhoto:" + photoID + ",result=" + result);
        return result;
    }

    /**
     * query photo id list in table
     * 
     * @return it will return exact photo id list, even 0 item. it not return null
     */
    public ArrayList<String> getPhotoIDs() {
        ArrayList<String> photoIDList = new ArrayList<String>();
        try {
            open();
        } catch (Exception e) {}
        Cursor cursor = null;
        try {
            cursor = query(null);
            if (cursor != null) {
                // Returning from inside try still runs finally, so the cursor and the database are
                // closed.
                if (cursor.getCount() == 0) {
                    return photoIDList;
                }
                // has result
                cursor.moveToFirst();
                // Column lookup happens once, outside the loop; the table must have a photo_id
                // column.
                int photoIDColumnIndex = cursor.getColumnIndex("photo_id");
                do {
                    String photoID = cursor.getString(photoIDColumnIndex);
                    photoIDList.add(photoID);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            close();
        }

        Log.d(TAG, "get list of photo id ok-> size=" + photoIDList.size());
        return photoIDList;
    }

    /**
     * Checks whether this photo exists in the database
     *  
     * @param photoID photo id value
     * @return true the photo exist
     *         false the photo not exist or photo_id is null or db error occurred
     */
    public boolean checkPhotoExisted(String photoID) {
        boolean re = false;
        try {
            open();
        } catch (Exception e) {}
        Cursor cursor = null;
        try {
            // The where clause keeps the same photo_id quoting rule as deletePhoto.
            cursor = query(getWhereClauseByPhotoID(photoID));
            if (cursor == null) {
                re = false;
            } else if (cursor.getCount() <= 0) {
                re = false;
            } else {
                re = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            re = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            close();
        }
        Log.d(TAG, "checkPhotoExisted:" + photoID + ",result=" + re);
        return re;
    }

    /**
     * get photo list from local Database
     * it returns not null in any case
     */
    public PhotoInfoList getPhotoList() {
        try {
            open();
        } catch (Exception e) {}
        Cursor cursor = null;
        // Starts as an empty list so that on any exception the method still returns a non-null
        // list.
        PhotoInfoList photoInfoList = new PhotoInfoList();
        try {
            cursor = query(null);
            photoInfoList = buildPhotoList(cursor);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            close();
        }
        Log.d(TAG, "getPhotoList result ok-> size=" + photoInfoList.size());
        return photoInfoList;
    }

    /**
     * get photo list order by fileName sort
     * 
     * @param sortType sort direction appended after the file_name column, e.g. ASC or DESC
     * 
     * @return
     *      exact photo list order by filename sort
     *      it will never returns null
     */
    public PhotoInfoList getPhotoListByFileNameSort(String sortType) {
        try {
            open();
        } catch (Exception e) {}
        Cursor cursor = null;
        PhotoInfoList photoInfoList = new PhotoInfoList();
        try {
            // sortType is appended as raw SQL after "file_name "; pass only ASC, DESC or null
            // (null gives "file_name null").
            cursor = this.query(getTableName(), null, "file_name " + sortType);
            photoInfoList = buildPhotoList(cursor);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            close();
        }
        Log.d(TAG, "getPhotoListByFileNameSort result ok -> size=" + photoInfoList.size());
        return photoInfoList;
    }
    
    /**
     * build photo list from db result cursor
     */
    private PhotoInfoList buildPhotoList(Cursor cursor) {
        PhotoInfoList photoInfoList = new PhotoInfoList();
        if (cursor == null) {
            return photoInfoList;
        }

        // Returns a fresh empty list; this is the same as returning photoInfoList, which is still
        // empty.
        if (cursor.getCount() == 0) {
            return new PhotoInfoList();
        }

        // has result
        cursor.moveToFirst();
        int fileNameIndex = cursor.getColumnIndex("file_name");
        int geoIndex = cursor.getColumnIndex("geo");
        int widthIndex = cursor.getColumnIndex("width");
        int heightIndex = cursor.getColumnIndex("height");
        int takeDateIndex = cursor.getColumnIndex("take_date");
        // The subclass fills its own fields first; the common fields set after it overwrite any
        // that onBuildPhotoInfo also set.
        do{
            // Photo Info
            PhotoInfo photoInfo = initPhotoInfo();
            onBuildPhotoInfo(photoInfo, cursor);
            
            String width = cursor.getString(widthIndex);
            String height = cursor.getString(heightIndex);
            // Width and height are read back as strings because buildContentValues stores them as
            // strings.
            ImageResolution resolution = new ImageResolution(width, height);
            photoInfo.setResolution(resolution);

            String geo = cursor.getString(geoIndex);
            photoInfo.setGeoPos(geo);
            
            String fileName = cursor.getString(fileNameIndex);
            photoInfo.setFileName(fileName);
            
            String takenDateString = cursor.getString(takeDateIndex);
            // take_date holds epoch milliseconds as text; a null keeps the taken date unset. A
            // non-numeric value throws NumberFormatException and the whole list is lost to the
            // caller's catch.
            if (takenDateString != null) {
                long takenDateLong = Long.parseLong(takenDateString);
                photoInfo.setTakenDate(new Date(takenDateLong));
            }
            photoInfoList.add(photoInfo);
        }while(cursor.moveToNext());

        return photoInfoList;
    }

    /**
     * insert photo info into DB
     *  
     * @param photoInfo photo info,  the params can not be null or empty
     * @return
     *     true this operation is ok
     *     false this operation is false
     */
    public boolean insertPhoto(PhotoInfo photoInfo) {
        boolean result = false;
        if(photoInfo == null) {
            Log.e(TAG, "insertPhotoInfo->error, photoInfo info is null");
            return result;
        }
        
        try {
            open();
        } catch (Exception e) {}
        try {
            ContentValues values = buildContentValues(photoInfo);
            result = insert(values);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close();
        }
        Log.d(TAG, "insert photo info to db , result=" + result);
        return result;
    }

    /**
     * insert photo info list into DB
     * 
     * @param photoInfoList photo info list
     * @return
     *     result of the last insert, false if an error occurred
     */
    public boolean insertPhotoList(PhotoInfoList photoInfoList){
        boolean result = false;
        if(photoInfoList == null || photoInfoList.isEmpty()) {
            Log.e(TAG, "insertPhotoList->error, photoInfoList info is null or empty");
            return result;
        }

        // Starts true, then each insert overwrites it, so only the last insert decides the result;
        // an earlier failure followed by a success gives true.
        result = true;
        try {
            open();
        } catch (Exception e) {}
        try {
            // Every row is inserted inside one open/close pair, not one per photo.
            for(PhotoInfo photoInfo : photoInfoList) {
                ContentValues values = buildContentValues(photoInfo);
                result = insert(values);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A throw partway through leaves the rows inserted before it in the table.
            result = false;
        } finally {
            close();
        }
        Log.d(TAG, "insert photo list to db , result=" + result);
        return result;
    }

    /**
     * build content values form photo info
     */
    private ContentValues buildContentValues(PhotoInfo photoInfo) {
        ContentValues values = new ContentValues();

        String geo = photoInfo.getGeoPos();
        ImageResolution resolution = photoInfo.getResolution();
        if (resolution == null) {
            // A missing resolution is stored as width 0 and height 0, never as null.
            resolution = new ImageResolution(0, 0);
        }
        String width = String.valueOf(resolution.width);
        String height = String.valueOf(resolution.height);
        String takeDate = null;
        Date date = photoInfo.getTakenDate();
        if (date != null) {
            // Stored as a string of epoch milliseconds, e.g. 1000 ms past the epoch is saved as
            // "1000"; buildPhotoList parses it back.
            long takenDateLong = date.getTime();
            takeDate = String.valueOf(takenDateLong);
        }
        String fileName = photoInfo.getFileName();

        values.put("geo", geo);
        values.put("width", width);
        values.put("height", height);
        values.put("take_date", takeDate);
        values.put("file_name", fileName);
        // Called last, so the subclass can add its own columns or replace any common column set
        // above.
        onBuildContentValues(photoInfo, values);
        return values;
    }

    /**
     * Query a block of photos sorted by file name in descending order
     * @param startIndex  it it start index  included
     * @param numberPhotos The upper limit of the amount of data fetched
     * @return PhotoInfoList
     *      It will return exact photoList object. If it has no records of photo data,
     *      it will return a no-null photoList object which does not have no data in it
     */
    
    public PhotoInfoList getBlockPhotoList(int startIndex, int numberPhotos) {
        return getBlockPhotoListWithSortOrder(startIndex, numberPhotos, null);
    }
    
    /**
     * Query the table specified by table name, sorted according to the sort
     * which return a PhotoInfoList object containing query data
     * @param startIndex  it it start index  included
     * @param numberPhotos The upper limit of the amount of data fetched
     * @param sortOrder The order in which data is sorted and returned
     * @return PhotoInfoList
     *      It will return exact photoList object. If it has no records of photo data,
     *      it will return a no-null photoList object which does not have no data in it
     */
    public PhotoInfoList getBlockPhotoListWithSortOrder(int startIndex, int numberPhotos, String sortOrder) {
        PhotoInfoList photoList = new PhotoInfoList();
        try {
            open();
        } catch (Exception e) {}
        Cursor cursor = null;
        try {
            String where = null;
            if(sortOrder == null) {
                // Default order is newest file name first. The trailing space is harmless inside
                // the SQL.
                sortOrder = "file_name DESC ";
            }
            // Uses SQLite's "LIMIT offset,count" form inside the ORDER BY argument; for example
            // startIndex 20 and numberPhotos 10 give rows 21 to 30. A caller-supplied sortOrder
            // gets the same suffix.
            sortOrder = sortOrder + " LIMIT " + startIndex + "," + numberPhotos;
            cursor = query(getTableName(), where, sortOrder);
            photoList = buildPhotoList(cursor);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            close();
        }
        Log.d(TAG, "get Block photos from " + startIndex +", numberPhotos="+numberPhotos+ ",sortOrder="+sortOrder + ", ----->Result Size="+photoList.size());
        return photoList;
    }
    
    /**
     * get where statement by photo id
     * @param photoID photo id value
     * @return where statement
     */
    protected String getWhereClauseByPhotoID(String photoID) {
        // Doubles single quotes so that an ID such as a'b becomes 'a''b'. Null becomes 'null'.
        return "photo_id" + "=" + "'" + String.valueOf(photoID).replace("'", "''") + "'";
    }
}
