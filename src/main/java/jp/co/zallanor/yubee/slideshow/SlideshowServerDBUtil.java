package jp.co.zallanor.yubee.slideshow;

import android.content.Context;
import android.database.Cursor;

import com.soldarix.lib.util.Log;

import java.util.ArrayList;

import jp.co.zallanor.yubee.data.photo.PhotoInfo;
import jp.co.zallanor.yubee.data.photo.PhotoInfoList;

/**
 * this slideshow Specification for server
 *
 */
public abstract class SlideshowServerDBUtil extends SlideshowDBUtil {
    /**
     * Log tag for this subclass; the parent keeps its own tag.
     */
    private final static String TAG = "SlideshowServerUtil"; 
    
    public SlideshowServerDBUtil(Context ctx) {
        super(ctx);
    }
    
    /**
     * override query function to append user id 
     */
    @Override
    protected Cursor query(String tableName, String whereClause, String sortOrder) {
    	// Every query that passes through this overload, including the single-argument helpers in
    	// the parent as long as they dispatch here, is narrowed to the selected user.
    	return super.query(tableName, getWhereClause(whereClause), sortOrder);
    }
    
    /**
     * override delete function to append user id
     */
    @Override
    protected boolean delete(String tableName, String whereClause) {
    	// Narrows deletes to the selected user. deleteTable calls super.delete with two arguments
    	// directly, so it does not pass through this override.
    	return super.delete(tableName, getWhereClause(whereClause));
    }
    
    /**
     * get where clause string
     * @param whereClause it is primary type where statement. it can be null
     * @return get exact where statement
     */
    private String getWhereClause(String whereClause) {
        if(whereClause == null) {
        	return getWhereClauseByUserID();
        }
        // The caller's clause is not wrapped in parentheses, so a clause containing OR binds more
        // weakly than this AND; only plain conditions keep the user filter in force.
        whereClause += (" AND " + getWhereClauseByUserID());
        return whereClause;
    }
    
    /**
     * this is rewrite super method. get user photolist
     */
    @Override
    public PhotoInfoList getPhotoList() {
    	PhotoInfoList photoInfoList = null;
    	// Without a selected user the query would filter on user_id='null', so an empty list is
    	// returned instead.
    	if(getSelectedUserID() == null || getSelectedUserID().equals("")) {
    		Log.e(TAG, "getPhotolist->error, selected user id is null or user id is empty");
    		return new PhotoInfoList();
    	}
        photoInfoList = super.getPhotoList();
        return photoInfoList;
    }
    
    /**
     * this is rewrite super method. get user photolist order by fileName sort
     */
    @Override
    public PhotoInfoList getPhotoListByFileNameSort(String sortType) {
        PhotoInfoList photoInfoList = null;
        if(getSelectedUserID() == null || getSelectedUserID().equals("")) {
            Log.e(TAG, "getPhotoListByFileNameSort->error, selected user id is null or user id is empty");
            return new PhotoInfoList();
        }
        
        photoInfoList = super.getPhotoListByFileNameSort(sortType);
        return photoInfoList;
    }

    /**
     * this is rewrite super method, if selected user id is null or empty, it will return false, and insert photo
     */
    @Override
    public boolean insertPhoto(PhotoInfo photoInfo) {
        boolean result = false;
        // Insert is refused without a selected user. The user_id value itself must come from
        // onBuildContentValues, since the base class does not set it.
        if(getSelectedUserID() == null || getSelectedUserID().equals("")) {
            Log.e(TAG, "insertPhoto->error, selected user id is null or user id is empty");
            return result;
        }
        
        result = super.insertPhoto(photoInfo);
        return result;
    }
    
    /**
     * this is rewrite super method, if selected user id is null or empty, it will return false, and insert photolist
     */
    @Override
    public boolean insertPhotoList(PhotoInfoList photoInfoList) {
        boolean result = false;
        if(getSelectedUserID() == null || getSelectedUserID().equals("")) {
            Log.e(TAG, "insertPhotoList->error, selected user id is null or user id is empty");
            return result;
        }
        
        result = super.insertPhotoList(photoInfoList);
        return result;
    }
    
    /**
     * get indicate photo id list
     * @param albumID album id value
     * @return photo id list, this will be at least include empty list, not null
     */
    public ArrayList<String> getPhotoIDListByAlbum(String albumID) {
    	ArrayList<String> photoIDList = new ArrayList<String>();
        try {
            open();
        } catch (Exception e) {}
        Cursor cursor = null;
        try {
            // Runs through the query override, so only the selected user's photos in this album
            // are returned.
            cursor = query(getWhereClauseByAlbumID(albumID));
            if (cursor == null) {
                return photoIDList;
            }
            if (cursor.getCount() <= 0) {
                return photoIDList;
            }
            cursor.moveToFirst();
            int photoIDColumnIndex = cursor.getColumnIndex("photo_id");
            do {
                String photoID = cursor.getString(photoIDColumnIndex);
                photoIDList.add(photoID);
            } while (cursor.moveToNext());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            close();
        }
        return photoIDList;
    }
    
    /**
     * delete photos belong to selected user id, but not in specified album id list
     * @param albumIDList specified album list,ex: 1,2,5
     * @return
     *      false failed to do this operation
     *      true operation is ok
     */
    public boolean deletePhotosNotExistedInAlbumIDList(ArrayList<String> albumIDList) {
        boolean result = false;
        if(albumIDList == null || albumIDList.size() == 0) {
            Log.e(TAG, "deletePhotosNotExistedInAlbumIDList-> false, album id list is null");
            return result;
        }
        
        try {
            open();
        } catch (Exception e) {}
        try {
            // The count is taken before filtering and may not be user-scoped; an empty table
            // returns true without issuing a delete.
            if(getCount() == 0) {
            	Log.d(TAG, "deletePhotosNotExistedInAlbumIDList-> OK, current album table is empty" );
            	return true;
            }
            String albumIDListString = "";
            for(int i = 0; i < albumIDList.size(); i++) {
                String albumID = albumIDList.get(i);
                if(albumID != null && !albumID.equals("")) {
                    if(albumIDListString.equals("")) {
                        albumIDListString += "'" + albumID.replace("'", "''") + "'";
                    } else {
                        albumIDListString += ",'" + albumID.replace("'", "''") + "'";
                    }
                }
            }
            // Deletes the selected user's photos whose album_id is not in the list, because the
            // delete override appends the user clause. If every album ID was blank no delete is
            // issued and false is returned.
            if(albumIDListString.equals("")) {
                Log.e(TAG, "deletePhotosNotExistedInAlbumIDList-> false, album id list has no valid id");
                return result;
            }
            String where = SlideshowServerColumn.COL_ALBUM_ID + " NOT IN ( " + albumIDListString + " )";
            result = delete(where);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close();
        }
        return result;
    }

    /**
     * delete specified album's photo
     * @param albumID  album id value
     * @return
     *     true delete ok
     *     false error occurred
     */
	public boolean delelePhotosInAlbum(String albumID) {
        boolean result = false;
        try {
            open();
        } catch (Exception e) {}
        Cursor cursor = null;
        try {
            // Removes only rows that match both the album and the selected user.
            result = delete(getWhereClauseByAlbumID(albumID));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            close();
        }
        Log.d(TAG, "delelePhotosInAlbum:" + albumID + ",result=" + result);
        return result;
	}
	
	/**
	 * check if there is photo in the album matching the range of the photo slideshow 
	 * @param albumID use to specified relative album
	 * @return
	 *      true, including one or more photos in the album
	 *      false, no include photo in the album or albumID is null
	 */
	public boolean checkIncludeSlideshowPhotos(String albumID) {
        boolean result = false;
        if(albumID == null || albumID.equals("")) {
            Log.e(TAG, "checkIncludeSlideshowPhotos-> false, album id is null or empty");
            return result;
        }
        
        try {
            open();
        } catch (Exception e) {}
        Cursor cursor = null;
        try {
            // Scoped to the selected user by the query override.
            cursor = query(getWhereClauseByAlbumID(albumID));
            if (cursor == null) {
                result = false;
            } else if (cursor.getCount() <= 0) {
                result = false;
            } else {
                Log.d(TAG, "checkIncludeSlideshowPhotos->size="+cursor.getCount());
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            close();
        }
        Log.d(TAG, "checkIncludeSlideshowPhotos:" + albumID + ",result=" + result);
        return result;
	}
	
	/**
     * delete specified albumID's photos
     * 
     * @param albumID photo album id
     * @return
     *     true delete ok 
     *     false error occurred
     */
    public boolean deletePhotosInAlbum(String albumID) {
        // Unlike delelePhotosInAlbum, this does not open or close the database and catches no
        // exceptions, so the caller must have it open.
        return delete(getWhereClauseByAlbumID(albumID));
    }
    
    /**
     * query photos table by user id
     * @return cursor object.it may return null
     */
    protected Cursor queryByUserID() {
        return query(getWhereClauseByUserID());
    }
    
    /**
     * get where statement by user id
     * @return where statement
     */
    protected String getWhereClauseByUserID() {
        // The selected user's ID is quoted the same way as photo IDs; a null ID becomes 'null'.
        return SlideshowServerColumn.COL_USER_ID + "=" + "'" + String.valueOf(getSelectedUserID()).replace("'", "''") + "'";
    }
    
    /**
     * get where statement by albumID
     * @param albumID album id value, 
     * @return where statement
     */
    protected String getWhereClauseByAlbumID(String albumID) {
        return SlideshowServerColumn.COL_ALBUM_ID + " = " + "'" + String.valueOf(albumID).replace("'", "''") + "'";
    }
    
    /**
     * Supplies the user that all queries and deletes of this class are restricted to; a null or
     * empty value makes the list and insert methods return early.
     */
    protected abstract String getSelectedUserID();
    
}
