/*
 * Reads and maintains the device's external image MediaStore for a photo frame. It builds album
 * summaries, photo lists and paged blocks from content-provider queries. It deletes and renames
 * image files while keeping MediaStore, the slideshow selection DB and the thumbnail cache DB in
 * step. It also creates, scales, rotates and caches thumbnails. Most listing queries go through
 * query(), whose WHERE clause from getWhereClause() drops paths under HIDDEN_PATH and under each
 * folder stored in ExcludedHiddenFoldersDB, and can also keep only paths that contain a given
 * folder. Cursor rows become PhotoSDCardInfo items, and items already chosen for the slideshow are
 * marked selected from SlideshowSDCardDBUtil.
 */
package jp.co.zallanor.npf.controller.sdcard;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.text.TextUtils;

import com.soldarix.lib.data.ImageFolder;
import com.soldarix.lib.image.ImageInfo;
import com.soldarix.lib.image.ImageInfoUtil;
import com.soldarix.lib.util.BitmapUtil;
import com.soldarix.lib.util.FlushedInputStream;
import com.soldarix.lib.util.ImageOperation;
import com.soldarix.lib.util.ImageResolution;
import com.soldarix.lib.util.Log;
import com.soldarix.lib.util.MediaScannerNotifier;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import jp.co.zallanor.npf.controller.slideshow.SlideshowSDCardDBUtil;
import jp.co.zallanor.npf.data.photo.PhotoSDCardInfo;
import jp.co.zallanor.photoframe.R;
import jp.co.zallanor.yubee.controller.ControllerUtil;
import jp.co.zallanor.yubee.data.photo.PhotoInfo;
import jp.co.zallanor.yubee.data.photo.PhotoInfoList;
import jp.co.zallanor.yubee.database.ExcludedHiddenFoldersDB;
import jp.co.zallanor.yubee.database.ThumbnailCacheDB;
import jp.co.zallanor.yubee.utils.Def;
import jp.co.zallanor.yubee.utils.YubeeUtils;

/**
 * Each instance is bound to one Context and owns its own slideshow DB helper and thumbnail cache
 * handle, which makes it stateful. The static helpers need only a Context passed in and share no
 * instance state.
 */
public class SDCardController {
    private static final String      TAG            = "SDCardController";
    /**
     * Used only as a text prefix in the "not like" clauses of getWhereClause,
     * getNumberPhotosInSDCard and getFolderOthers, so its string form is exactly what the SQL
     * sees.
     */
    public static final String HIDDEN_PATH = null;
    /**
     * Default ORDER BY for query() and getFolderOthers, newest date taken first. getBlockPhotoList
     * passes it as the base text that a LIMIT clause is appended to.
     */
    private static String            SORT_ORDER     = "datetaken DESC ";

    private Context                  mContext       = null;
    /**
     * Supplies the file paths already chosen for the slideshow; list methods compare each row's
     * DATA path against them by exact string equality to set the selected flag.
     */
    private SlideshowSDCardDBUtil    mSlideshowSdcardUtil;
    /**
     * Thumbnail cache DB. deletePhoto, saveCache and createThumbnail reopen it when isOpen() is
     * false, so callers need not open it first, but nothing here closes it except
     * closeThumbnailDB.
     */
    private ThumbnailCacheDB         mDataBaseCache;

    /**
     * Creates both DB helpers without opening either one; the thumbnail cache is opened on demand
     * by the methods that need it.
     */
    public SDCardController(Context context) {
        mContext = context;
        mSlideshowSdcardUtil = new SlideshowSDCardDBUtil(mContext);
        mDataBaseCache = new ThumbnailCacheDB(mContext);
    }

    /**
     * Any exception from open() is swallowed, so a caller cannot tell whether the cache is now
     * usable; later users check isOpen() themselves.
     */
    public void openThumbnailDB() {
        try {
            mDataBaseCache.open();
        } catch (Exception ex) {
        }
    }

    /**
     * Exceptions from close() are swallowed as well, so calling this on a cache that was never
     * opened is harmless here.
     */
    public void closeThumbnailDB() {
        try {
            mDataBaseCache.close();
        } catch (Exception ex) {
        }
    }

    // --------------------------------------------------------------------------------------------
    // private method of content provider
    // ----------------------------------------------------------------------------------------------
    private static Cursor query(Context context, String folderPath) {
        // The clause is literal SQL text and no selection arguments are passed, so quotes in
        // folder paths must already be doubled by getWhereClause. A null projection returns every
        // column, which the callers rely on when they read DATE_TAKEN, LATITUDE and the other
        // columns.
        String where = getWhereClause(context, folderPath);
        Uri uri = Images.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = context.getContentResolver().query(uri, null, where, null, SORT_ORDER);
        
        return cursor;
    }

    // exclude image from hiddenPath and excluded folders
    private static String getWhereClause(Context context, String folderPath) {
        // Builds the filter text shared by query() and getBlockPhotoListWithSortOrder. It reads
        // the exclusion list fresh on every call, so a change to ExcludedHiddenFoldersDB applies
        // to the next query without any refresh.
        ExcludedHiddenFoldersDB excludedFoldersDB = null;

        // get list from excluded folder db
        ArrayList<String> excludedFolders = new ArrayList<String>();
        try {
            // Reading the exclusion list is best effort: if opening or reading the DB throws, the
            // stack trace is printed and the clause is built from the initial empty list.
            excludedFoldersDB = new ExcludedHiddenFoldersDB(context);
            excludedFoldersDB.open();
            excludedFolders = excludedFoldersDB.getAllExcludedFolder();
            if (excludedFolders != null) {
                Log.d(TAG, "getFolderCameraShots-get all path to test: " + excludedFolders.toString());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (excludedFoldersDB != null) {
                // Closed in finally so the helper is released even when reading the list fails
                // part way.
                excludedFoldersDB.close();
            }
        }

        // where excluded folder
        String where = Images.ImageColumns.DATA + " not like '" + HIDDEN_PATH + File.separatorChar + "%' ";
        // Each excluded folder adds one more "not like folder/%" term, with single quotes doubled
        // so the text stays inside the SQL literal; e.g. "/sdcard/it's" becomes "/sdcard/it''s/%".
        // The trailing separator hides only what lies below that folder, so a sibling such as
        // "/sdcard/its2" is still listed.
        for (String excludedFolder : excludedFolders) {
            String escapedFolder = String.valueOf(excludedFolder).replace("'", "''");
            where = where + " AND " + Images.ImageColumns.DATA + " not like '" + escapedFolder + File.separatorChar + "%' ";
        }

        // add folder path filter
        if (folderPath != null && !folderPath.equals("")) {
            // escape single quotes for the SQL literal
            folderPath = folderPath.replace("'", "''");

            where = where + " AND " + Images.ImageColumns.DATA + " like '%" + folderPath + File.separatorChar + "%'";
        }
        // With one excluded folder E and folder F the result reads: DATA not like 'HIDDEN_PATH/%'
        // AND DATA not like 'E/%' AND DATA like '%F/%'. The folder term is a substring match, so
        // it also keeps images in deeper subfolders of F and in any other folder whose path
        // contains "F/"; callers that want one folder only compare getFolderPath afterwards.
        return where;

    }

    /**
     * Lists every non-excluded image as a light PhotoSDCardInfo holding only the path and
     * MediaStore id, and marks as selected those whose path appears in alreadyselected. No file is
     * opened, so this stays cheap for large libraries.
     */
    public PhotoInfoList getAllPhotoInfoForPicker(ArrayList<String> alreadyselected) {
        Cursor cursor = query(mContext, null);
        PhotoInfoList tmpLst = new PhotoInfoList();
        if (cursor != null) {

            cursor.moveToFirst();
            do {
                // Each row has its own try, so a row that throws is logged and skipped while the
                // scan goes on to the next one.
                try {

                    PhotoSDCardInfo psci = new PhotoSDCardInfo();
                    String filePath = cursor.getString(cursor.getColumnIndex(Images.ImageColumns.DATA));

                    long id = cursor.getLong(cursor.getColumnIndex("_id"));

                    psci.setFilePath(filePath);
                    psci.setUnRead(false);
                    psci.setOrgID(id);

                    // alreadyselected must be non-null; with null, every row throws here and is
                    // skipped, giving an empty list.
                    if (alreadyselected.contains(filePath)) {

                        psci.setSelected(true);
                    }

                    tmpLst.add(psci);
                } catch (Exception ex) {
                    Log.d(TAG, "exception : " + ex.toString());
                    ex.printStackTrace();
                }
            } while (cursor.moveToNext());
            // The cursor is closed only on this path; the null check above means a null cursor
            // simply yields an empty list.
            cursor.close();

        }

        return tmpLst;
    }

    /**
     * Returns the files of every image whose DATA contains spath plus "/", which takes in all
     * subfolders too because query() filters by substring. A null spath or a null cursor gives an
     * empty list.
     */
    public List<File> getAllImageInCurrentAndChildFolder(String spath) {
        List<File> tmpLst = new ArrayList<File>();
        if (spath == null)
            return tmpLst;

        Cursor cursor = query(mContext, spath);
        if (cursor == null)
            return tmpLst;

        // The cursor starts before the first row, so moveToNext() both advances and reports the
        // end; an empty cursor yields an empty list without any special case.
        for (boolean hasItem = cursor.moveToNext(); hasItem; hasItem = cursor.moveToNext()) {
            try {
                String path = cursor.getString(cursor.getColumnIndex(Images.ImageColumns.DATA));
                tmpLst.add(new File(path));
            } catch (Exception ex) {
                Log.d(TAG, "exception : " + ex.toString());
                ex.printStackTrace();
            }
        }
        cursor.close();
        return tmpLst;
    }

    /**
     * Rewrites the MediaStore DATA path of each image found under sdcardPath so it points below
     * newPath, writing the other read columns back unchanged. mcontext is used for the updates
     * while the query uses mContext. Returns true when at least one row had a path and no
     * exception occurred.
     */
    public boolean updateThumbnailsCached(Context mcontext, String sdcardPath, String newPath) {
        if (sdcardPath == null) {
            Log.e(TAG, "spath null, delete fails");
            return false;
        }
        // Stays false when the query finds no rows, so a folder with no indexed images reports
        // false even though nothing failed.
        boolean result = false;

        Cursor cursor = null;
        try {
            cursor = query(mContext, sdcardPath);

            // getCount() > 0 guards the moveToFirst and do-while pair, which would otherwise read
            // from an empty cursor before checking for a row.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    // These columns are read as strings and handed to updateFileOrFolderDB, which
                    // writes them back as they are; only DATA receives a new value.
                    long id = cursor.getLong(cursor.getColumnIndex(Images.ImageColumns._ID));
                    String filename = cursor.getString(cursor.getColumnIndex(Images.ImageColumns.DISPLAY_NAME));
                    String takenDate = cursor.getString(cursor.getColumnIndex(Images.ImageColumns.DATE_TAKEN));
                    String lat = cursor.getString(cursor.getColumnIndex(Images.ImageColumns.LATITUDE));
                    String log = cursor.getString(cursor.getColumnIndex(Images.ImageColumns.LONGITUDE));
                    String mime_type = cursor.getString(cursor.getColumnIndex(Images.ImageColumns.MIME_TYPE));
                    String oldpath = cursor.getString(cursor.getColumnIndex(Images.ImageColumns.DATA));
                    String newFileName =cursor.getString(cursor.getColumnIndex(Images.ImageColumns.DISPLAY_NAME));
                    if (oldpath != null) {
                        result = true;
                        // The new DATA path is newPath plus the part of the old path below
                        // sdcardPath, so a folder rename keeps each file name and subfolder. For
                        // example, sdcardPath "/sdcard/A", newPath "/sdcard/B" and
                        // "/sdcard/A/x.jpg" give "/sdcard/B/x.jpg".
                        updateFileOrFolderDB(mcontext,id,filename,takenDate,mime_type,lat,log,newPath + oldpath.substring(oldpath.indexOf(sdcardPath + "/") + sdcardPath.length()));
                        
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e(TAG, "delete photo exception : " + ex.toString());
            // Any exception makes the whole result false, even if some rows were already updated
            // before it was thrown.
            result = false;
        } finally {
            try {
                if (cursor != null)
                    cursor.close();
                // Runs whether or not the updates worked: the slideshow entry stored under the old
                // sdcardPath is removed through a fresh helper, and any failure there is ignored.
                SlideshowSDCardDBUtil slideshowSdcardUtil = new SlideshowSDCardDBUtil(mContext);
                boolean ret = slideshowSdcardUtil.deletePhoto(sdcardPath);
                Log.d(TAG, "delete slideshow db result=" + ret);
            } catch (Exception ex) {
            }
        }

        return result;

    }
    /**
     * Deletes the file first and, only when that succeeds, its MediaStore row and its thumbnail
     * cache row. After the null check, the slideshow entry is removed in finally in every case,
     * including when the physical delete fails and the method returns early.
     */
    public boolean deletePhoto(String sdcardPath) {
        Log.d(TAG, "Start Delete file:" + sdcardPath);
        boolean result = false;
        if (sdcardPath == null) {
            Log.e(TAG, "spath null, delete fails");
            return result;
        }

        try {
            File file = new File(sdcardPath);
            // Delete physical file on SDCard
            if (file.delete()) {
                Log.d(TAG, "Delete file:" + sdcardPath + " OK (physical)->Start delete DB now.");

                // And then delete DB record
                result = true;
                Uri uri = Images.Media.EXTERNAL_CONTENT_URI;
                // The path is bound as an argument, so it needs no quoting; zero rows deleted is
                // only logged and still leaves result true, since the file itself is gone.
                String where = Images.ImageColumns.DATA + " = ? ";
                int nDel = mContext.getContentResolver().delete(uri, where, new String[] { sdcardPath });
                if (nDel > 0) {
                    Log.d(TAG, "Delete DB OK");
                } else {
                    Log.e(TAG, "Delete DB FAILS");
                }

                // Opens the cache on demand so deletion works even if openThumbnailDB was never
                // called; it is left open afterwards.
                if (!mDataBaseCache.isOpen()) {
                    mDataBaseCache.open();
                }

                mDataBaseCache.deleteThumbnailCacheByFilePath(sdcardPath);
            } else {
                Log.e(TAG, "Delete file:" + sdcardPath + " fail (physical)");
                // Returns before the closing log, but the finally block below still clears the
                // slideshow entry for this path.
                return false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e(TAG, "delete photo exception : " + ex.toString());
            result = false;
        } finally {
            try {
                boolean ret = new SlideshowSDCardDBUtil(mContext).deletePhoto(sdcardPath);
                Log.d(TAG, "delete slideshow db result=" + ret);

            } catch (Exception ex) {
            }
        }

        Log.d(TAG, "End Delete file:" + sdcardPath + ", result=" + result);
        return result;
    }

    /**
     * Keeps only images whose parent folder equals spath exactly, e.g. for spath "/sdcard/A" it
     * keeps "/sdcard/A/x.jpg" and drops "/sdcard/A/B/y.jpg", which the substring query also
     * returned.
     */
    public List<File> getAllImagesInCurrentFolder(String spath) {
        List<File> tmpLst = new ArrayList<File>();
        if (spath == null)
            return tmpLst;

        Cursor cursor = query(mContext, spath);
        if (cursor == null)
            return tmpLst;

        for (boolean hasItem = cursor.moveToNext(); hasItem; hasItem = cursor.moveToNext()) {
            try {
                String path = cursor.getString(cursor.getColumnIndex(Images.ImageColumns.DATA));
                String folderPath = getFolderPath(path);
                // spath must have no trailing "/" to match, because getFolderPath strips the last
                // "/" and everything after it.
                if (folderPath.equals(spath)) {
                    tmpLst.add(new File(path));
                }

            } catch (Exception ex) {
                Log.d(TAG, "exception : " + ex.toString());
                ex.printStackTrace();
            }
        }
        cursor.close();
        return tmpLst;
    }

    /**
     * Returns photos whose DATE_TAKEN lies in the closed range [startdate, enddate], both given as
     * millisecond strings read with Long.valueOf. Photos already in the slideshow are marked
     * selected. Types 222 and 111 take every substring match; 333 and 444 take only direct
     * children of spath.
     */
    public PhotoInfoList getPhotoListFromSdcardByDateRange(int folderType, String spath, String startdate, String enddate) {
        PhotoInfoList tmpLst = null;
        if (spath == null) {
            tmpLst = new PhotoInfoList();
            return tmpLst;
        }
        Cursor cursor = query(mContext, spath);
        if (cursor == null) {
            tmpLst = new PhotoInfoList();
            return tmpLst;
        }

        // One try surrounds the whole loop, so any exception stops the scan and returns the items
        // gathered so far.
        try {

            tmpLst = new PhotoInfoList();

            // file paths already selected for the slideshow
            ArrayList<String> filePaths = mSlideshowSdcardUtil.getPhotoIDs();
            
            for (boolean hasItem = cursor.moveToNext(); hasItem; hasItem = cursor.moveToNext()) {
            	             
                String path = cursor.getString(cursor.getColumnIndex(Images.ImageColumns.DATA));
                long orgid = cursor.getLong(cursor.getColumnIndex(Images.ImageColumns._ID));
                // mFile stays null for any folderType outside the four handled values, so such a
                // call returns an empty list.
                File mFile = null;
                // Check photos all or cameshort photo list all -> just add it to show
                if (folderType == 222 || folderType == 111) {
                    mFile = new File(path);
                } else if (folderType == 333 || folderType == 444) { // "others" or
                    // all photo from
                    // specification
                    // folder

                    String folderPath = getFolderPath(path);
                    // Exact parent-folder match, the same rule as getAllImagesInCurrentFolder.
                    if (folderPath.equals(spath)) {
                        mFile = new File(path);
                    } 
                }
                
                if (mFile == null) {
                    continue;
                }
                String tmpDate = cursor.getString(cursor.getColumnIndex(Images.ImageColumns.DATE_TAKEN));
                // A photo with no DATE_TAKEN cannot fall in the range, so it is skipped and the
                // scan goes on.
                if (tmpDate == null) {
                    continue;
                }
                // DATE_TAKEN is milliseconds since the epoch, so the Date only wraps the parsed
                // value and getTime() gives it back unchanged.
                Date taken = new Date(Long.parseLong(tmpDate));
                Long TakenlongValue = taken.getTime();
                // Both bounds are inclusive and reparsed for each row; e.g. start "1000" and end
                // "2000" keep a taken value of 2000 but not 2001. A non-numeric bound throws, and
                // the outer catch ends the scan.
                if (taken != null && (Long.valueOf(startdate) <= TakenlongValue && TakenlongValue <= Long.valueOf(enddate))) {
                    // Selecting by date taken.
                    String filename = cursor.getString(cursor.getColumnIndex(Images.ImageColumns.DISPLAY_NAME));

                    PhotoSDCardInfo psci = new PhotoSDCardInfo();
                    psci.setFilePath(path);
                    psci.setOrgID(orgid);
                    psci.setFileName(filename);
                    psci.setResolution(null);
                    psci.setTakenDate(taken);
                    psci.setUnRead(false);

                    // The selected flag is set only when the selection list is non-empty and
                    // contains this exact path.
                    if (filePaths != null && !filePaths.isEmpty()) {
                        if (filePaths.contains(psci.getFilePath())) {
                            psci.setSelected(true);
                        }
                    }

                    tmpLst.add(psci);

                }

            }

        } catch (Exception ex) {
            Log.d(TAG, "exception : " + ex.toString());
            ex.printStackTrace();
        }

        // Closed after the try, so the cursor is released whether the scan finished or stopped on
        // an exception.
        cursor.close();
        return tmpLst;
    }

    /**
     * Same folder and date selection as getPhotoListFromSdcardByDateRange, but no slideshow
     * selection marks are set on the items.
     */
    public PhotoInfoList getPhotoListByDateRangeForExternalActionPick(int folderType, String spath, String startdate, String enddate) {

        PhotoInfoList tmpLst = null;
        if (spath == null) {
            tmpLst = new PhotoInfoList();
            return tmpLst;
        }
        Cursor cursor = query(mContext, spath);
        if (cursor == null) {
            tmpLst = new PhotoInfoList();
            return tmpLst;
        }

        try {

            tmpLst = new PhotoInfoList();

            for (boolean hasItem = cursor.moveToNext(); hasItem; hasItem = cursor.moveToNext()) {

                String path = cursor.getString(cursor.getColumnIndex(Images.ImageColumns.DATA));
                long orgid = cursor.getLong(cursor.getColumnIndex(Images.ImageColumns._ID));
                File mFile = null;
                // Check photos all or cameshort photo list all -> just add it to show
                if (folderType == 222 || folderType == 111) {
                    mFile = new File(path);
                } else if (folderType == 333 || folderType == 444) { // "others" or
                    // all photo from
                    // specification
                    // folder

                    String folderPath = getFolderPath(path);
                    if (folderPath.equals(spath)) {
                        mFile = new File(path);
                    }
                }

                if (mFile == null) {
                    continue;
                }
                String tmpDate = cursor.getString(cursor.getColumnIndex(Images.ImageColumns.DATE_TAKEN));
                // There is no null check before parsing here: a row without DATE_TAKEN throws from
                // parseLong, and the outer catch ends the scan with the rows collected so far.
                Date taken = new Date(Long.parseLong(tmpDate));
                Long TakenlongValue = taken.getTime();
                if (taken != null && (Long.valueOf(startdate) <= TakenlongValue && TakenlongValue <= Long.valueOf(enddate))) {
                    // Selecting by date taken.
                    String filename = cursor.getString(cursor.getColumnIndex(Images.ImageColumns.DISPLAY_NAME));

                    PhotoSDCardInfo psci = new PhotoSDCardInfo();
                    psci.setFilePath(path);
                    psci.setOrgID(orgid);
                    psci.setFileName(filename);
                    psci.setResolution(null);
                    psci.setTakenDate(taken);
                    psci.setUnRead(false);

                    tmpLst.add(psci);

                }

            }

        } catch (Exception ex) {
            Log.d(TAG, "exception : " + ex.toString());
            ex.printStackTrace();
        }

        cursor.close();
        return tmpLst;
    }

    // ----------------------------------------------------------------------------------------------
    // local method
    // ----------------------------------------------------------------------------------------------
    public PhotoInfoList getBlockPhotoList(int startIndex, int numberPhotos) {
        // One page of photos in the default newest-first order.
        return getBlockPhotoListWithSortOrder(startIndex, numberPhotos, SORT_ORDER);
    }

    /**
     * Returns at most numberPhotos photos starting at row offset startIndex, fully parsed from the
     * files by parsePhotoSDCardInfoListByCursor. The LIMIT clause is appended to the sort-order
     * text; e.g. startIndex 40 and numberPhotos 20 give "datetaken DESC  LIMIT 40,20", rows 41 to
     * 60.
     */
    public PhotoInfoList getBlockPhotoListWithSortOrder(int startIndex, int numberPhotos, String sortOrder) {
        PhotoInfoList photoList = new PhotoInfoList();
        try {
            Uri uri = Images.Media.EXTERNAL_CONTENT_URI;
            String where = getWhereClause(mContext, null);

            if (sortOrder == null) {
                // A null order still gets the LIMIT appended, giving " LIMIT a,b" with no ordering
                // term, so page order is then left to the provider.
                sortOrder = "";
            }

            // paging via LIMIT offset,count
            sortOrder = sortOrder + " LIMIT " + startIndex + "," + numberPhotos;

            Cursor cursor = mContext.getContentResolver().query(uri, null, where, null, sortOrder);

            try {
                // parsePhotoSDCardInfoListByCursor closes the cursor in its finally, so the cursor
                // is not closed here. A null context is passed, which reaches setGeoPos for each
                // item.
                photoList = parsePhotoSDCardInfoListByCursor(null, cursor);
            } catch (Exception ex) {
                Log.d(TAG, "exception : " + ex.toString());
                ex.printStackTrace();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        Log.d(TAG, "get Block photos from " + startIndex + ", numberPhotos=" + numberPhotos + ",sortOrder=" + sortOrder + ", ----->Result Size=" + photoList.size());
        return photoList;
    }

    /**
     * Returns the DATA paths of every image matching the substring folder filter, subfolders
     * included; a null spath or null cursor gives an empty list.
     */
    public ArrayList<String> getFilePathPhotoListFromSdcard(int folderType, String spath) {

        Log.d(TAG, "getFilePathPhotoListFromSdcard");
        ArrayList<String> filePathPhotoList = new ArrayList<String>();

        if (spath != null) {
            Cursor cursor = query(mContext, spath);
            if (cursor != null) {

                try {
                    // An exception stops the loop, but the cursor is still closed after the try
                    // and the paths gathered so far are returned.
                    for (boolean hasItem = cursor.moveToNext(); hasItem; hasItem = cursor.moveToNext()) {
                        String path = cursor.getString(cursor.getColumnIndex(Images.ImageColumns.DATA));

                        filePathPhotoList.add(path);
                    }
                } catch (Exception ex) {
                    Log.d(TAG, "exception : " + ex.toString());
                    ex.printStackTrace();
                }
                cursor.close();
            }
        }

        return filePathPhotoList;
    }

    // current photoalbum part
    // ----------------------------------
    private ImageFolder getFolderCameraShots(ArrayList<String> excludedPath) {

        // Builds the camera-shots album: up to four preview paths, the count of images whose path
        // contains PATH_DCIM, path PATH_DCIM and type 111. If PATH_DCIM plus the label lies under
        // an excluded folder, an empty ImageFolder is returned without querying.
        ImageFolder folderCameraShots = new ImageFolder(mContext);
        if (excludedPath != null && excludedPath.size() > 0) {
            String pathChecked = Def.PATH_DCIM + File.separator + mContext.getResources().getString(R.string.label_camerashot);
            if (checkPathExistInExcludedFolders(pathChecked, excludedPath)) {
                Log.d(TAG, "getFolderCameraShots-pathExistInExcludedFolders");
                return folderCameraShots;
            }
        }

        Cursor cursor = query(mContext, Def.PATH_DCIM);
        if (cursor == null)
            return folderCameraShots;

        int max_image = 4;
        int dem = 0;
        // numberOfImage starts at 1 and the stored count is numberOfImage - 1, so e.g. 7 matching
        // rows give a count of 7.
        int numberOfImage = 1;
        if (cursor != null) {

            String folderName = mContext.getResources().getString(R.string.label_camerashot);
            folderCameraShots.setFolderName(folderName);
            folderCameraShots.setPath(Def.PATH_DCIM);
            List<String> listImages = new ArrayList<String>();

            while (cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndex(Images.ImageColumns.DATA));
                String path_touprer = path.toUpperCase();
                String CompareString = Def.PATH_DCIM.toUpperCase();

                // Rows are counted only when the upper-cased path contains the upper-cased
                // PATH_DCIM, so case differences in the folder name do not drop a row.
                if (path_touprer.contains(CompareString)) {

                    // Only the first four matches, in newest-first order, become previews;
                    // counting goes on for all rows.
                    if (dem < max_image) {
                        listImages.add(path);
                        dem++;
                    }
                    numberOfImage++;
                }
            }
            folderCameraShots.setType(111);
            folderCameraShots.setNumberImage(numberOfImage - 1);
            folderCameraShots.setListImages(listImages);
            cursor.close();

        }

        return folderCameraShots;
    }

    private ImageFolder getFolderContainAllPhotos(ArrayList<String> excludedPath) {
        // All-photos album: the count is the full row count of the folder-free query, the previews
        // are the first four rows, the path is PATH_ROOT and the type is 222. An exclusion hit
        // returns an empty folder.
        ImageFolder folderContainAllPhotos = new ImageFolder(mContext);
        
        if (excludedPath != null && excludedPath.size() > 0) {
            String pathChecked = Def.PATH_ROOT + File.separator + mContext.getResources().getString(R.string.label_allphotos);
            if (checkPathExistInExcludedFolders(pathChecked, excludedPath)) {
                Log.d(TAG, "getFolderCameraShots-pathExistInExcludedFolders");
                return folderContainAllPhotos;
            }
        }
        Cursor cursor = query(mContext, null);
        List<String> listImages;
        int max_image = 4;
        int dem = 0;
        if (cursor != null) {
            String folderName = mContext.getResources().getString(R.string.label_allphotos);
            folderContainAllPhotos.setFolderName(folderName);
            folderContainAllPhotos.setPath(Def.PATH_ROOT);
            // getCount() is taken before scanning, so the count covers all rows even though the
            // loop below stops after four.
            folderContainAllPhotos.setNumberImage(cursor.getCount());
            listImages = new ArrayList<String>();
            while (cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndex(Images.ImageColumns.DATA));
                if (dem < max_image) {
                    listImages.add(path);
                    dem++;
                } else {
                    // Stops at the fifth row, since only previews are read and the count is
                    // already known.
                    break;
                }
            }
            folderContainAllPhotos.setType(222);
            folderContainAllPhotos.setListImages(listImages);
            cursor.close();
        }

        return folderContainAllPhotos;
    }

    /**
     * Counts images outside HIDDEN_PATH only; unlike query(), folders listed in
     * ExcludedHiddenFoldersDB are still counted. A null cursor counts as zero.
     */
    public static int getNumberPhotosInSDCard(Context context) {
        int numberOfImage = 0;
        Uri uri = Images.Media.EXTERNAL_CONTENT_URI;
        String where = Images.ImageColumns.DATA + " not like '" + HIDDEN_PATH + "/%' ";
        Cursor cursor = context.getContentResolver().query(uri, null, where, null, null);
        if (cursor == null) {
            numberOfImage = 0;
        } else {
            numberOfImage = cursor.getCount();
            cursor.close();
        }
        return numberOfImage;
    }

    /**
     * Returns the last "/"-separated segment, e.g. "/sdcard/Pictures/Trips" gives "Trips".
     * String.split drops trailing empty strings, so "/sdcard/A/" also gives "A".
     */
    private String parsePathToGetAlbumName(String path) {
        Log.d("DEVLOG", "-->parsePathToGetAlbumName " + path);
        String name;
        String[] array = path.split("/");
        Log.d("DEVLOG", "-->parsePathToGetAlbumName " + path + " array size :" + array.length);
        name = array[array.length - 1];
        Log.d("DEVLOG", "-->parsePathToGetAlbumName --> name " + name);
        return name;
    }

    /**
     * Summary of one folder given by exact path: counts only images whose parent folder equals
     * mPath, keeps up to four previews, takes its name from the last path segment and sets type
     * 444. With a null cursor the folder is returned with no name, path or images set.
     */
    public ImageFolder getFolderImageByPath(String mPath) {
        Log.d("devlog", "-->WE start getFolderImageByPath with Path  " + mPath);
        ImageFolder folder = new ImageFolder(mContext);
        Cursor cursor = query(mContext, mPath);
        int max_image = 4;
        int dem = 0;
        int numberOfImage = 1;

        if (cursor != null) {
            String folderName = parsePathToGetAlbumName(mPath);
            folder.setFolderName(folderName);
            List<String> listImages = new ArrayList<String>();
            while (cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndex(Images.ImageColumns.DATA));
                Log.d("devlog", "--> compare :" + path + " & " + mPath);
                String folderPath = getFolderPath(path);
                // The substring query also returns deeper subfolders; this exact compare leaves
                // them out of both the count and the previews.
                if (folderPath.equals(mPath)) {
                    if (dem < max_image) {
                        listImages.add(path);
                        dem++;
                    }
                    numberOfImage++;
                }

            }
            folder.setNumberImage(numberOfImage - 1);
            folder.setType(444);
            folder.setPath(mPath);
            folder.setListImages(listImages);
            cursor.close();
            Log.d("devlog", "-->WE start getFolderImageByPath but cursor != null --> return a count =" + folder.getNumberImage());
        } else {
            Log.d("devlog", "-->WE start getFolderImageByPath but cursor = null");
        }
        return folder;
    }

    /**
     * "Others" album: images lying directly in PATH_ROOT. It uses its own bucket-name query
     * instead of query(), so the exclusion list only decides whether the whole album is skipped.
     */
    private ImageFolder getFolderOthers(ArrayList<String> excludedPath) {
        ImageFolder folderOthers = new ImageFolder(mContext);
        if (excludedPath != null && excludedPath.size() > 0) {
            String pathChecked = Def.PATH_ROOT + File.separator + mContext.getResources().getString(R.string.label_others);
            if (checkPathExistInExcludedFolders(pathChecked, excludedPath)) {
                Log.d(TAG, "getFolderCameraShots-pathExistInExcludedFolders");
                return folderOthers;
            }
        }

        List<String> listImages;
        Uri uri = Images.Media.EXTERNAL_CONTENT_URI;

        // excluded cache (hiden folder)
        String where = Images.ImageColumns.BUCKET_DISPLAY_NAME + " like 'sdcard'  and " + Images.ImageColumns.BUCKET_DISPLAY_NAME + " not like '" + HIDDEN_PATH + "/%' ";

        // Sorted newest first like query(), so the first four direct children found become the
        // previews.
        Cursor cursor = mContext.getContentResolver().query(uri, null, where, null, SORT_ORDER);

        int max_image = 4;
        int dem = 0;
        int numberOfImage = 1;
        if (cursor != null) {
            String folderName = mContext.getResources().getString(R.string.label_others);
            folderOthers.setFolderName(folderName);
            // Provisional count; it is replaced after the loop by the number of rows whose parent
            // folder is exactly PATH_ROOT.
            folderOthers.setNumberImage(cursor.getCount());
            listImages = new ArrayList<String>();
            while (cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndex(Images.ImageColumns.DATA));
                String folderPath = getFolderPath(path);
                // Only files directly in PATH_ROOT count, e.g. "PATH_ROOT/x.jpg" but not
                // "PATH_ROOT/A/x.jpg".
                if (folderPath.equals(Def.PATH_ROOT)) {
                    if (dem < max_image) {
                        listImages.add(path);
                        dem++;
                    }
                    numberOfImage++;
                }

            }
            folderOthers.setType(333);
            folderOthers.setPath(Def.PATH_ROOT);
            folderOthers.setNumberImage(numberOfImage - 1);
            folderOthers.setListImages(listImages);
            cursor.close();
        }

        return folderOthers;
    }

    /**
     * Groups every non-excluded image by parent folder into type-444 ImageFolders, skipping
     * PATH_ROOT and any folder whose path contains PATH_DCIM because the others and camera-shots
     * albums already cover them. Each folder's count rises by one per row.
     */
    private List<ImageFolder> getAllImageFolder(ArrayList<String> excludedPath) {
        List<ImageFolder> listImageFolder = new ArrayList<ImageFolder>();

        HashMap<String, ImageFolder> mapList = new HashMap<String, ImageFolder>();
        Cursor cursor = query(mContext, null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndex(Images.ImageColumns.DATA));
                String pathFolder = getFolderPath(path);
                // when meet others or camera shots, pass it
                if (pathFolder.equals(Def.PATH_ROOT) || pathFolder.contains(Def.PATH_DCIM)) {
                    continue;
                }
                ImageFolder tmpImageFolder = new ImageFolder(mContext);
                // The map lookup replaces the instance just created; a miss leaves null, and a new
                // folder is started below.
                tmpImageFolder = mapList.get(pathFolder);
                // if not exist folder --> create new folder and add to
                // hashmap
                if (tmpImageFolder == null) {
                    tmpImageFolder = new ImageFolder(mContext);
                    tmpImageFolder.setOneImage(path);
                    tmpImageFolder.setNumberImage(1);
                    tmpImageFolder.setPath(pathFolder);
                    tmpImageFolder.setType(444);
                    // The folder name comes from the BUCKET_DISPLAY_NAME of the first row seen in
                    // that folder, which is its newest image.
                    String folderName1 = cursor.getString(cursor.getColumnIndex(Images.ImageColumns.BUCKET_DISPLAY_NAME));
                    tmpImageFolder.setFolderName(folderName1);
                    mapList.put(pathFolder, tmpImageFolder);
                } else {
                    // folder with this path has exist --> set one image
                    tmpImageFolder.setOneImage(path);
                    // The image and count are updated in place on the mapped object, so the map
                    // already holds the new values before the remove and put below.
                    tmpImageFolder.setNumberImage(tmpImageFolder.getNumberImage() + 1);

                    // update hashmap
                    ImageFolder removeFolder = mapList.remove(pathFolder);
                    if (removeFolder != null) {
                        mapList.put(pathFolder, tmpImageFolder);
                    }
                }
            }
            cursor.close();

            // HashMap order is unspecified, so custom folders come out in no guaranteed order
            // relative to one another.
            Collection<ImageFolder> collImageFolders = mapList.values();
            ImageFolder[] tmplist = new ImageFolder[collImageFolders.size()];
            collImageFolders.toArray(tmplist);
            for (int j = 0; j < tmplist.length; j++) {
                listImageFolder.add(tmplist[j]);
            }
        }
        return listImageFolder;
    }

    /**
     * Reads the exclusion list once and builds the albums in a fixed order: camera shots, all
     * photos, others, then every other folder. An excluded default album still appears, as an
     * empty ImageFolder, rather than being dropped.
     */
    public List<ImageFolder> getPhotoAlbumReview() {
        List<ImageFolder> albumPhotoList = new ArrayList<ImageFolder>();

        ImageFolder allphotos = new ImageFolder(mContext);
        ImageFolder camerashots = new ImageFolder(mContext);
        ImageFolder other = new ImageFolder(mContext);
        List<ImageFolder> allfolder = new ArrayList<ImageFolder>();
        
        ExcludedHiddenFoldersDB excludedFoldersDB = null;
        ArrayList<String> excludedFolders = new ArrayList<String>();
        try {
            excludedFoldersDB = new ExcludedHiddenFoldersDB(mContext);
            excludedFoldersDB.open();
            // A read failure leaves the initial empty list, so the default albums are then all
            // built normally.
            excludedFolders = excludedFoldersDB.getAllExcludedFolder();
            if (excludedFolders != null) {
                Log.d(TAG, "getFolderCameraShots-get all path to test: " + excludedFolders.toString());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (excludedFoldersDB != null) {
                excludedFoldersDB.close();
            }
        }
        
        // Each default album checks its own label path against the list; the grouped folders rely
        // on query() for exclusion.
        allphotos = getFolderContainAllPhotos(excludedFolders);
        camerashots = getFolderCameraShots(excludedFolders);
        other = getFolderOthers(excludedFolders);
        allfolder = getAllImageFolder(excludedFolders);

        // Callers that index this list get camera shots first and all photos second.
        albumPhotoList.add(camerashots);
        albumPhotoList.add(allphotos);
        albumPhotoList.add(other);
        albumPhotoList.addAll(allfolder);
        if(excludedFolders != null){
            excludedFolders.clear();
        }
        return albumPhotoList;
    }

    /**
     * The three default albums in the same order as getPhotoAlbumReview, with no check of the
     * albums themselves against the exclusion list.
     */
    public List<ImageFolder> getPhotoListOfDefaultAlbums() {

        ImageFolder allphotos = new ImageFolder(mContext);
        ImageFolder camerashots = new ImageFolder(mContext);
        ImageFolder other = new ImageFolder(mContext);
        List<ImageFolder> albumPhotoList = new ArrayList<ImageFolder>();

        allphotos = getFolderContainAllPhotos(null);
        camerashots = getFolderCameraShots(null);
        other = getFolderOthers(null);

        albumPhotoList.add(camerashots);
        albumPhotoList.add(allphotos);
        albumPhotoList.add(other);
        return albumPhotoList;
    }

    public ImageFolder getPhotoAllAlbumReview() {
        ImageFolder allphotos = new ImageFolder(mContext);
        // Built with a null list, so the exclusion check on the album label is skipped.
        allphotos = getFolderContainAllPhotos(null);
        return allphotos;
    }

    public PhotoInfoList getPhotoListInFolder(String folderPath, int folderType) {

        // Types 222 and 111 include subfolders; any other type, including -1 from getFolderType,
        // takes only direct children of folderPath.
        if (folderType == 222 || folderType == 111) {
            // All photos or photo in camereshots
            return getPhotoListInFolder(folderPath, true);
        } else {

            return getPhotoListInFolder(folderPath, false);

        }
       
    }
    
    /**
     * Builds PhotoSDCardInfo items from MediaStore columns alone, without opening the files.
     * GeoPos is "lat,lon" only when both columns are present, and TakenDate is set only when
     * DATE_TAKEN is present. With lookForAllSubFolder false, the parent folder must equal spath
     * exactly.
     */
    public PhotoInfoList getPhotoListInFolder(String spath, boolean lookForAllSubFolder) {
        PhotoInfoList tmpLst = new PhotoInfoList();
        
        if (spath == null) return tmpLst;

        Cursor cursor = query(mContext, spath);

        String name;
        String filePath;
        long id;
        String lat;
        String log;
        String takenDate;
        try {
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    PhotoSDCardInfo psci = new PhotoSDCardInfo();
                    filePath = cursor.getString(cursor.getColumnIndex(Images.ImageColumns.DATA));
                    id = cursor.getLong(cursor.getColumnIndex(Images.ImageColumns._ID));
                    // Rows with a null DATA path are skipped, and getFolderPath is not called for
                    // them.
                    if (filePath != null && (lookForAllSubFolder ||getFolderPath(filePath).equals(spath))) {

                        
                           name = cursor.getString(cursor.getColumnIndex(Images.ImageColumns.DISPLAY_NAME));
                           takenDate = cursor.getString(cursor.getColumnIndex(Images.ImageColumns.DATE_TAKEN));
                           lat = cursor.getString(cursor.getColumnIndex(Images.ImageColumns.LATITUDE));
                           log = cursor.getString(cursor.getColumnIndex(Images.ImageColumns.LONGITUDE));
                           
                           psci.setFilePath(filePath);
                          psci.setOrgID(id);
                          psci.setFileName(name);
                          psci.setResolution(null);
                         if (lat != null && log != null) {
                              psci.setGeoPos(lat + "," + log);
                          }
                      
                          if (takenDate != null) {
                              psci.setTakenDate(new Date(Long.parseLong(takenDate)));
                         }

                          psci.setUnRead(false);

                          tmpLst.add(psci);                          
                    }

                } while (cursor.moveToNext());

            }
        } catch (Exception ex) {
            // An exception ends the scan but keeps the items added so far; the cursor is closed in
            // finally.
            ex.printStackTrace();
        } finally {

            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
                cursor = null;
            }

        }
        Log.d(TAG, "getPhotoListInFolder-> size = " + tmpLst.size());
        return tmpLst;

    }

    /**
     * Same selection as the two-argument form, but it appends to the caller's list and returns it.
     * tmpLst must be non-null for items to be added, and with a null spath it is returned
     * untouched.
     */
    public PhotoInfoList getPhotoListInFolder(PhotoInfoList tmpLst,String spath, boolean lookForAllSubFolder) {
       
        if (spath == null){
            
            return tmpLst;
        }

        Cursor cursor = query(mContext, spath);

        String name;
        String filePath;
        long id;
        String lat;
        String log;
        String takenDate;
        try {
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    PhotoSDCardInfo psci = new PhotoSDCardInfo();
                    filePath = cursor.getString(cursor.getColumnIndex(Images.ImageColumns.DATA));
                    id = cursor.getLong(cursor.getColumnIndex(Images.ImageColumns._ID));
                    if (filePath != null && (lookForAllSubFolder ||getFolderPath(filePath).equals(spath))) {

                        name = cursor.getString(cursor.getColumnIndex(Images.ImageColumns.DISPLAY_NAME));
                        takenDate = cursor.getString(cursor.getColumnIndex(Images.ImageColumns.DATE_TAKEN));
                        lat = cursor.getString(cursor.getColumnIndex(Images.ImageColumns.LATITUDE));
                        log = cursor.getString(cursor.getColumnIndex(Images.ImageColumns.LONGITUDE));

                        psci.setFilePath(filePath);
                        psci.setOrgID(id);
                        psci.setFileName(name);
                        psci.setResolution(null);
                        if (lat != null && log != null) {
                            psci.setGeoPos(lat + "," + log);
                        }

                        if (takenDate != null) {
                            psci.setTakenDate(new Date(Long.parseLong(takenDate)));
                        }

                        psci.setUnRead(false);

                        tmpLst.add(psci);
                    }

                } while (cursor.moveToNext());

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {

            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
                cursor = null;
            }

        }
       
        return tmpLst;

    }

    /**
     * Reads each file through ImageInfoUtil.parseImageInfo, so it is slower than the cursor-based
     * lists but fills resolution, size and MIME type. A file that fails to parse is skipped while
     * the rest go on, and slideshow selections are marked.
     */
    public PhotoInfoList getPhotoListFromFilePaths(List<File> listImages) {
        if (listImages == null) {
            return new PhotoInfoList();
        }

        // Read once so every file is checked against the same selection list.
        ArrayList<String> filePaths = mSlideshowSdcardUtil.getPhotoIDs();

        PhotoInfoList mPhotoList = new PhotoInfoList();

        for (int i = 0; i < listImages.size(); i++) {

            PhotoSDCardInfo psci = new PhotoSDCardInfo();
            try {

                ImageInfo imageInfo = ImageInfoUtil.parseImageInfo(listImages.get(i).getAbsolutePath());

                psci.setFilePath(imageInfo.getFilePath());
                psci.setTakenDate(imageInfo.getTakenDate());

                psci.setGeoPos(mContext, imageInfo.getGeoPos());
                psci.setFileName(imageInfo.getFileName());
                psci.setType(imageInfo.getMimeType());

                psci.setUnRead(false);

                // Get the Resolution
                ImageResolution imgR = imageInfo.getResolution();
                // A missing or non-positive width or height is stored as a null resolution rather
                // than a zero size.
                if ((imgR == null) || (imgR.width <= 0) || (imgR.height <= 0)) {
                    imgR = null;
                }
                psci.setResolution(imgR);
                psci.setSize(imageInfo.getFileSizeStr());

                if (filePaths != null && !filePaths.isEmpty()) {
                    if (filePaths.contains(psci.getFilePath())) {
                        psci.setSelected(true);
                    }
                }

                mPhotoList.add(psci);

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
        return mPhotoList;
    }

    /**
     * Returns everything before the last "/", e.g. "/sdcard/A/x.jpg" gives "/sdcard/A"; null or
     * empty gives "". A non-empty string must contain "/", or substring receives -1 and throws
     * StringIndexOutOfBoundsException.
     */
    private String getFolderPath(String strValue) {
        String sReturn = "";
        if (strValue != null && !strValue.equals("")) {
            sReturn = strValue.substring(0, strValue.lastIndexOf("/"));
        }
        return sReturn;
    }

    /**
     * Maps a content URI to its DATA column and returns "" when the resolver gives no cursor. The
     * cursor is closed in finally even when the column lookup throws.
     */
    public static String getRealPathFromURI(Context context, Uri contentUri) {
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
        if (cursor == null)
            return "";
        String realPath;
        try {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            realPath = cursor.getString(column_index);
        } finally {
            cursor.close();
        }

        return realPath;
    }

    /**
     * Turns every row into a PhotoSDCardInfo parsed from the file itself and closes the cursor
     * when done, so callers hand the cursor over. A row with a null path still adds an empty
     * PhotoSDCardInfo, keeping one item per row. Any exception stops the scan and keeps what was
     * collected.
     */
    private static PhotoInfoList parsePhotoSDCardInfoListByCursor(Context context, Cursor cursor) {
        PhotoInfoList photoList = new PhotoInfoList();
        try {
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    PhotoSDCardInfo psci = new PhotoSDCardInfo();
                    String filePath = cursor.getString(cursor.getColumnIndex(Images.ImageColumns.DATA));
                    long id = cursor.getLong(cursor.getColumnIndex(Images.ImageColumns._ID));

                    // prevent null point exception when get file path = null
                    if (filePath == null) {
                        photoList.add(psci);
                        // continue inside a do-while jumps to the moveToNext() condition, so the
                        // scan still advances past this row.
                        continue;
                    }

                    ImageInfo imageInfo = ImageInfoUtil.parseImageInfo(filePath);

                    psci.setFilePath(imageInfo.getFilePath());
                    psci.setOrgID(id);
                    psci.setTakenDate(imageInfo.getTakenDate());
                    // context is passed straight to setGeoPos and is null when the call comes from
                    // getBlockPhotoListWithSortOrder.
                    psci.setGeoPos(context, imageInfo.getGeoPos());
                    psci.setFileName(imageInfo.getFileName());
                    psci.setType(imageInfo.getMimeType());

                    psci.setUnRead(false);

                    // Get the Resolution
                    ImageResolution imgR = imageInfo.getResolution();
                    if ((imgR == null) || (imgR.width <= 0) || (imgR.height <= 0)) {
                        imgR = null;
                    }
                    psci.setResolution(imgR);
                    psci.setSize(imageInfo.getFileSizeStr());

                    // add data from cursor
                    photoList.add(psci);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {

            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
                cursor = null;
            }

        }
        return photoList;
    }

    public static PhotoInfoList getPhotoSDCardInfoListByUri(Context context, Uri photoUri) {
        PhotoInfoList photoList = null;
        // A null URI yields null rather than an empty list, which getPhotoSDCardInfoListByPathList
        // checks for.
        if (photoUri == null) {
            Log.e(TAG, "getPhotoInfoByUri-fail, uri is null or empty");
        } else {
            // query by URI
            Cursor cursor = context.getContentResolver().query(photoUri, null, null, null, null);
            photoList = parsePhotoSDCardInfoListByCursor(context, cursor);
        }
        return photoList;
    }

    /**
     * Returns the first item found for filepath, or null when the path is null or no item is
     * found. The cast holds because parsePhotoSDCardInfoListByCursor adds only PhotoSDCardInfo
     * objects.
     */
    public static PhotoSDCardInfo getPhotoSDCardInfoByPath(Context context, String filepath) {
        PhotoSDCardInfo photoInfo = null;
        if (filepath == null)
            return photoInfo;
        

        PhotoInfoList photoList = new PhotoInfoList();

        ArrayList<String> pathList = new ArrayList<String>();
        pathList.add(filepath);
        photoList = getPhotoSDCardInfoListByPathList(context, pathList);
        if (photoList.size() != 0)
            photoInfo = (PhotoSDCardInfo) photoList.get(0);
        return photoInfo;
    }

    /**
     * Looks up each path's content URI and joins the results in input order. A path whose lookup
     * yields a null list adds nothing, so the result can be shorter than mlist. A null mlist gives
     * an empty list.
     */
    public static PhotoInfoList getPhotoSDCardInfoListByPathList(Context context, ArrayList<String> mlist) {
        PhotoInfoList photoList = null;
        if (mlist != null) {

            photoList = new PhotoInfoList();
            for (String filepath : mlist) {

                Uri photoUri = ImageInfoUtil.queryImageUriByFilePath(context, filepath);
                PhotoInfoList tmpLst = getPhotoSDCardInfoListByUri(context, photoUri);
                if (tmpLst != null) {
                    photoList.addAll(tmpLst);
                }

            }
            Log.d(TAG, "getPhotoSDCardInfoListByPathList->result->size=" + photoList.size());

        }
        else{
            photoList = new PhotoInfoList();
        }
        return photoList;

    }

    /**
     * Path-only items for every image matching the substring folder filter; unlike getPhotoList,
     * no exact-folder check is applied, so subfolders are included.
     */
    public PhotoInfoList getPhotoListForFilePicker(int folderType, String spath) {

        PhotoInfoList tmpLst = null;
        if (spath == null) {
            tmpLst = new PhotoInfoList();
            return tmpLst;
        }

        Cursor cursor = query(mContext, spath);
        if (cursor == null) {
            tmpLst = new PhotoInfoList();
            return tmpLst;
        }

        try {
            tmpLst = new PhotoInfoList();
            for (boolean hasItem = cursor.moveToNext(); hasItem; hasItem = cursor.moveToNext()) {

                String path = cursor.getString(cursor.getColumnIndex(Images.ImageColumns.DATA));

                PhotoSDCardInfo psci = new PhotoSDCardInfo();
                psci.setFilePath(path);

                psci.setResolution(null);

                tmpLst.add(psci);

            }

        } catch (Exception ex) {
            Log.d(TAG, "exception : " + ex.toString());
            ex.printStackTrace();
        }

        cursor.close();
        return tmpLst;
    }

    public static String convertFilePath(String mPath) {
        // Delegates to ControllerUtil so static callers can use this class for the conversion.
        return ControllerUtil.convertFilePath(mPath);
    }

    // ----------------------------------------------------------------------------------------------
    // For edit folder name
    // ----------------------------------------------------------------------------------------------
    /**
     * Renames a folder; the new name is compared to the old one ignoring case.
     */
    public boolean editFolderName(Context mcontext, File oldfile, String newfilePath) {
        // oldfile must be an existing directory and newfilePath non-empty, or false is returned
        // with nothing changed. newfilePath is used as the full destination for renameTo.
        boolean result=false;
        
        if (oldfile.exists() && oldfile.isDirectory()) {
            if (TextUtils.isEmpty(newfilePath)) {
                Log.w(TAG, "new follder name is emppty");
            } else {
                String oldfolderName = oldfile.getName();
                if (oldfolderName.equalsIgnoreCase(newfilePath)) {
                    Log.w(TAG, "new follder the same old folder name!!!");

                } else {
                    File newFile = new File(newfilePath);

                    try {
                        boolean rename = oldfile.renameTo(newFile);
                        if (rename) {
                            // After a successful rename, the MediaStore rows for the old folder
                            // are deleted and the new folder is scanned recursively, so its images
                            // are indexed again under their new paths.
                            deleteFileOrFolderDB(mcontext, oldfile);
                            scanFolder(mcontext, newFile);
                        }
                        // result follows renameTo, so a failed rename reports false.
                        result = rename;
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, "rename folder failed");
                    }
                }
            }
        } else {
            Log.w(TAG, "No folder selected");
        }

        return result;

    }

    /**
     * Scan sdcard
     * 
     * @param mcontext
     * @param aFile
     */
    public void scanFile(Context mcontext, File aFile) {
        // Directories and null are ignored; only a single file is handed to the media scanner.
        if (aFile == null || aFile.isDirectory()){
            return;
        }


        MediaScannerNotifier.scanMediaFile(mcontext, aFile.getAbsolutePath(), null);
    }

    /**
     * scan sdcard folder to get all image file in folder and update to database as new paths.
     * 
     * @param mcontext
     * @param aFolder
     */
    public void scanFolder(Context mcontext, File aFolder) {
        // Recursive: each regular file is sent to MediaScannerNotifier and each subfolder is
        // walked in turn, so a whole renamed tree is rescanned.
        if (aFolder == null || aFolder.isFile()){
            return;
        }
        
        Log.d("ScanDev", "scanFolder:" + aFolder.getAbsolutePath());
        File[] lFileList = aFolder.listFiles();

        // Direct files are scanned and subfolders are walked into.
        for (File lFile : lFileList) {
            if (!lFile.isDirectory()) {
                Log.d("ScanDev", "Dang scan file:" + lFile.getAbsolutePath());
                MediaScannerNotifier.scanMediaFile(mcontext, lFile.getAbsolutePath(), null);
            } else {
                scanFolder(mcontext, lFile);
            }
        }

    }

    /**
     * Unlike the two-argument form, this scans only the direct files of aFolder, not subfolders,
     * and passes a MIME type derived from each path plus the listener for scan callbacks.
     */
    public void scanFolder(Context mcontext, File aFolder, MediaScannerConnection.MediaScannerConnectionClient listener) {
        if (aFolder == null || aFolder.isFile()) {
            return;
        }

        Log.d(TAG, "scanFolder:" + aFolder.getAbsolutePath());
        File[] lFileList = aFolder.listFiles();

        for (File lFile : lFileList) {
            if (!lFile.isDirectory()) {
                String path = lFile.getAbsolutePath();
                Log.d(TAG, "Dang scan file:" + path);
                MediaScannerNotifier.scanMediaFile(mcontext, path, ImageInfoUtil.getMimeTypeByFilePath(path), listener);
            }
        }

    }

    /**
     * Updates one MediaStore row selected by _ID, writing all six columns; returns the number of
     * rows changed, or 0 when the update throws. Values read as strings from the cursor are put
     * back as strings.
     */
    private int updateFileOrFolderDB(Context context, long id, String name, String takenDate, String type, String latitude, String longtitude, String newPath) {
        int nDel = 0;
        // The id is a long, so placing it inside the quoted clause needs no escaping.
        String where = Images.ImageColumns._ID + " = '" + id + "' ";
        try {
            Uri uri = Images.Media.EXTERNAL_CONTENT_URI;
            ContentValues cValue = new ContentValues();
            cValue.put(MediaStore.Images.ImageColumns.DATA, newPath);
            cValue.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, name);
            cValue.put(MediaStore.Images.ImageColumns.DATE_TAKEN, takenDate);
            cValue.put(MediaStore.Images.ImageColumns.MIME_TYPE, type);
            cValue.put(MediaStore.Images.ImageColumns.LATITUDE, latitude);
            cValue.put(MediaStore.Images.ImageColumns.LONGITUDE, longtitude);

            nDel += context.getContentResolver().update(uri, cValue, where, null);

        } catch (Exception e) {
            Log.d(TAG, "Delete from database exception : " + e.toString());
        }

        return nDel;
    }

    /**
     * Removes the MediaStore rows of a file or of a folder and its contents; returns the count
     * deleted, or 0 on null input or an exception. For "/sdcard/A" the arguments are
     * "%/sdcard/A/%" and "%/sdcard/A".
     */
    public int deleteFileOrFolderDB(Context context, File aFile) {
        int nDel = 0;
        if (aFile != null) {
            Log.d(TAG, "Delete ol folder:" + aFile.getAbsolutePath());
            String where = Images.ImageColumns.DATA + " like ? OR " + Images.ImageColumns.DATA + " like ? ";
            try {
                Uri uri = Images.Media.EXTERNAL_CONTENT_URI;
                // The patterns match paths below this folder or ending with this path, so sibling
                // folders whose names start with it are left alone.
                nDel += context.getContentResolver().delete(uri, where, new String[] { "%" + aFile.getAbsolutePath() + "/%", "%" + aFile.getAbsolutePath() });
            } catch (Exception e) {
                Log.d(TAG, "Delete from database exception : " + e.toString());
            }
        }
        return nDel;
    }

    /**
     * Appends the photos of spath to the caller's mPhotoList, which must be non-null: all
     * substring matches for flag 222 or 111, otherwise only direct children. When spath is null or
     * the query returns no cursor, a new empty list is returned instead of the caller's one.
     */
    public PhotoInfoList getPhotoList(int flag, String spath, PhotoInfoList mPhotoList) {

        if (spath == null) {
            mPhotoList = new PhotoInfoList();
            return mPhotoList;
        }

        Cursor cursor = query(mContext, spath);
        if (cursor == null) {
            mPhotoList = new PhotoInfoList();

            return mPhotoList;
        }

        // Each row has its own try, so a row that throws is logged and skipped without ending the
        // scan.
        for (boolean hasItem = cursor.moveToNext(); hasItem; hasItem = cursor.moveToNext()) {
            try {
                String path = cursor.getString(cursor.getColumnIndex(Images.ImageColumns.DATA));

                // Check photos all or cameshort photo list all -> just add it to show
                if (flag == 222 || flag == 111 || getFolderPath(path).equals(spath)) {

                    long id = cursor.getLong(cursor.getColumnIndex(Images.ImageColumns._ID));
                    String name = cursor.getString(cursor.getColumnIndex(Images.ImageColumns.DISPLAY_NAME));
                    String takenDate = cursor.getString(cursor.getColumnIndex(Images.ImageColumns.DATE_TAKEN));
                    String lat = cursor.getString(cursor.getColumnIndex(Images.ImageColumns.LATITUDE));
                    String log = cursor.getString(cursor.getColumnIndex(Images.ImageColumns.LONGITUDE));

                    PhotoSDCardInfo psci = new PhotoSDCardInfo();
                    psci.setFilePath(path);
                    psci.setOrgID(id);
                    psci.setFileName(name);
                    psci.setResolution(null);
                    if (lat != null && log != null) {
                        psci.setGeoPos(lat + "," + log);
                    }
                    if (takenDate != null) {
                        // DATE_TAKEN is milliseconds since the epoch; rows without it keep
                        // whatever taken date PhotoSDCardInfo starts with.
                        psci.setTakenDate(new Date(Long.parseLong(takenDate)));
                    }

                    psci.setUnRead(false);

                    // add data from cursor
                    mPhotoList.add(psci);

                } else { // "others" folder
                    continue;
                }

            } catch (Exception ex) {
                Log.d(TAG, "exception : " + ex.toString());
                ex.printStackTrace();
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        return mPhotoList;
    }

    // For using the selector
    public PhotoInfoList getPhotoListForSelector(int flag, String spath, PhotoInfoList mPhotoList) {

        // Lighter than getPhotoList: only path, id and name are filled, plus the slideshow
        // selection mark; the same flag rule picks the rows.
        if (spath == null) {
            mPhotoList = new PhotoInfoList();
            return mPhotoList;
        }

        Cursor cursor = query(mContext, spath);
        if (cursor == null) {
            mPhotoList = new PhotoInfoList();

            return mPhotoList;
        }

        // Filter selected images
        ArrayList<String> filePaths = mSlideshowSdcardUtil.getPhotoIDs();

        // A row that throws is skipped on its own; the cursor is closed after the loop.
        for (boolean hasItem = cursor.moveToNext(); hasItem; hasItem = cursor.moveToNext()) {
            try {
                String path = cursor.getString(cursor.getColumnIndex(Images.ImageColumns.DATA));

                // Check photos all or cameshort photo list all -> just add it to show
                if (flag == 222 || flag == 111 || getFolderPath(path).equals(spath)) {

                    long id = cursor.getLong(cursor.getColumnIndex(Images.ImageColumns._ID));
                    String name = cursor.getString(cursor.getColumnIndex(Images.ImageColumns.DISPLAY_NAME));

                    PhotoSDCardInfo psci = new PhotoSDCardInfo();
                    psci.setFilePath(path);
                    psci.setOrgID(id);
                    psci.setFileName(name);
                    psci.setResolution(null);

                    psci.setUnRead(false);

                    if (filePaths != null && !filePaths.isEmpty()) {
                        if (filePaths.contains(psci.getFilePath())) {
                            psci.setSelected(true);
                        }
                    }

                    // add data from cursor
                    mPhotoList.add(psci);

                } else { // "others" folder
                    continue;
                }

            } catch (Exception ex) {
                Log.d(TAG, "exception : " + ex.toString());
                ex.printStackTrace();
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        return mPhotoList;
    }

    // For using action pick
    public PhotoInfoList getPhotoListForExternalActionPick(int flag, String spath, PhotoInfoList mPhotoList) {

        // Same rows and fields as getPhotoListForSelector, without the slideshow selection mark.
        if (spath == null) {
            mPhotoList = new PhotoInfoList();
            return mPhotoList;
        }

        Cursor cursor = query(mContext, spath);
        if (cursor == null) {
            mPhotoList = new PhotoInfoList();

            return mPhotoList;
        }

        for (boolean hasItem = cursor.moveToNext(); hasItem; hasItem = cursor.moveToNext()) {
            try {
                String path = cursor.getString(cursor.getColumnIndex(Images.ImageColumns.DATA));

                // Check photos all or cameshort photo list all -> just add it to show
                if (flag == 222 || flag == 111 || getFolderPath(path).equals(spath)) {

                    long id = cursor.getLong(cursor.getColumnIndex(Images.ImageColumns._ID));
                    String name = cursor.getString(cursor.getColumnIndex(Images.ImageColumns.DISPLAY_NAME));

                    PhotoSDCardInfo psci = new PhotoSDCardInfo();
                    psci.setFilePath(path);
                    psci.setOrgID(id);
                    psci.setFileName(name);
                    psci.setResolution(null);

                    psci.setUnRead(false);

                    // add data from cursor
                    mPhotoList.add(psci);

                } else { // "others" folder
                    continue;
                }

            } catch (Exception ex) {
                Log.d(TAG, "exception : " + ex.toString());
                ex.printStackTrace();
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        return mPhotoList;
    }

    // Compresses the bitmap to JPEG and inserts or updates it in the thumbnail cache db
    public boolean saveCache(Bitmap bitmap, String originFilePath, int CACHE_TYPE) {
        // A null bitmap is rejected before the cache DB is opened or touched.
        if (bitmap == null) {
            return false;
        }

        ByteArrayOutputStream bos = null;

        try {
            if (!mDataBaseCache.isOpen()) {
                openThumbnailDB();
            }

            Log.d(TAG, "Save cache bitmap to database...");
            bos = new ByteArrayOutputStream();
            // JPEG at quality 80, so the stored blob is lossy and smaller than the decoded bitmap;
            // the bitmap itself is left as it was.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
            byte[] bmpData = bos.toByteArray();
            boolean updateSuccess;

            // An existing row is updated and a new one inserted; CACHE_TYPE MICRO_KIND is the small
            // thumbnail and FULL_SCREEN_KIND the detail thumbnail.
            if (mDataBaseCache.checkExistedThumb(originFilePath)) {
                Log.d(TAG, "existed thumbnail in db, just update it.");
                if (CACHE_TYPE == MediaStore.Images.Thumbnails.MICRO_KIND) {
                    updateSuccess = mDataBaseCache.updateSmallThumbnailData(originFilePath, bmpData);
                } else if (CACHE_TYPE == MediaStore.Images.Thumbnails.FULL_SCREEN_KIND) {
                    updateSuccess = mDataBaseCache.updateDetailThumbnailData(originFilePath, bmpData);
                } else {
                    // Unsupported kinds throw, and the catch below turns that into a false return.
                    throw new RuntimeException("Don't support this kind...");
                }
            } else {
                Log.d(TAG, "DON'T existed thumbnail in db, just insert it.");
                if (CACHE_TYPE == MediaStore.Images.Thumbnails.MICRO_KIND) {
                    updateSuccess = mDataBaseCache.saveSmallThumbnailData(originFilePath, bmpData);
                } else if (CACHE_TYPE == MediaStore.Images.Thumbnails.FULL_SCREEN_KIND) {
                    updateSuccess = mDataBaseCache.saveDetailThumbnailData(originFilePath, bmpData);
                } else {
                    throw new RuntimeException("Don't support this kind...");
                }
            }

            Log.d(TAG, "update/insert result=" + updateSuccess);
            return updateSuccess;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (Exception e) {
                }
            }
        }

        // Reached only after an exception, including an unsupported CACHE_TYPE.
        return false;
    }

    /**
     * Returns a thumbnail of the given kind: from the cache DB when a non-empty blob exists,
     * otherwise decoded from the file, optionally scaled, rotated by its orientation and saved
     * when saveThumb is true. Returns null on a failed decode, an unsupported kind, any exception
     * or OutOfMemoryError.
     */
    public Bitmap createThumbnail(PhotoSDCardInfo photoInfo, int thumbKind, boolean saveThumb, ImageResolution scaleToResolution, ImageResolution limitScaleResolution) {

        try {

            String originFilePath = photoInfo.getFilePath();
            String thumbnailKindStr = "MICRO";
            if (!mDataBaseCache.isOpen()) {
                openThumbnailDB();
            }
            byte[] existedCacheData;
            // MICRO_KIND reads the small cache and FULL_SCREEN_KIND the detail cache; other kinds throw and end
            // up returning null.
            switch (thumbKind) {
                case MediaStore.Images.Thumbnails.MICRO_KIND:
                    existedCacheData = mDataBaseCache.getByteData(originFilePath);
                    break;
                case MediaStore.Images.Thumbnails.FULL_SCREEN_KIND:
                    thumbnailKindStr = "FULL_SCREEN";
                    existedCacheData = mDataBaseCache.getDetailByteData(originFilePath);
                    
                    break;
                default:
                    throw new RuntimeException("not support this thumbnail kind");
            }

            Log.d(TAG, "Create thumbnail "+ thumbnailKindStr + " of image id=" + photoInfo.getOrgID());            

            Bitmap bitmap;
            boolean readyScaled = false;            
            // A cache hit only marks the photo as cached and decodes the blob; the first scaling
            // block and rotation are skipped. Blobs written by this method were saved after those
            // steps.
            if (existedCacheData != null && existedCacheData.length > 0) {
                if (thumbKind == MediaStore.Images.Thumbnails.MICRO_KIND) {
                    photoInfo.setCachedSmallBitmap(true);
                } else if (thumbKind == MediaStore.Images.Thumbnails.FULL_SCREEN_KIND) {
                    photoInfo.setCachedLargeBitmap(true);
                }
                Log.d(TAG, "thumbnail existed in db. create from byte input stream...");
                bitmap = BitmapFactory.decodeByteArray(existedCacheData, 0, existedCacheData.length);
            } 
            else {
                Log.w(TAG, "dont have thumbnail from cache, just create thumb and save it to db");
            	
                // create new bitmap
                bitmap= createBitmap(photoInfo, thumbKind);
                if(bitmap == null) {
                    return null;
                }
                
                // check allow scale
                ImageResolution orgResolution = new ImageResolution(bitmap.getWidth(),bitmap.getHeight());
                // allowScale needs a positive scaleToResolution and, when limitScaleResolution is
                // given, a bitmap at least that large in both dimensions.
                boolean allowScale = allowScale(orgResolution, scaleToResolution, limitScaleResolution);

                if(allowScale) {
                    // Only FULL_SCREEN bitmaps are scaled in this block; MICRO ones are handled by
                    // the second block below.
                    if(thumbKind == MediaStore.Images.Thumbnails.FULL_SCREEN_KIND) {
                        // scale here.                         
                        ImageResolution scale1 = ImageOperation.getScaleRateResolution(orgResolution, scaleToResolution); //Max size by screen size
                        
                        ImageResolution smallerScale = null;
                        ImageResolution cacheResolution = getLargeThumbnailResolution();
                        ImageResolution scale3 = ImageOperation.getScaleRateResolution(orgResolution, cacheResolution); //Max size by cacheResolution
                        // The cache-sized fit wins when the bitmap exceeds it in either dimension;
                        // otherwise the screen-sized fit is used when the bitmap is smaller than
                        // it in either dimension. If scale3 comes back 1000x1500 for a 2000x3000
                        // bitmap, scale3 is used.
                        if(orgResolution.width > scale3.width || orgResolution.height > scale3.height) {
                        	smallerScale = scale3;
                        }
                        else if(orgResolution.width < scale1.width || orgResolution.height < scale1.height) {
                        	smallerScale = scale1;
                        }
                        
                        if(smallerScale != null) {
                            Log.d(TAG, "final scale resolution=" + smallerScale.getFormatedResolution());
                        	
                            Bitmap scaledBitmap = BitmapUtil.scaleCorrectlySizeBitmap(bitmap, smallerScale.width, smallerScale.height, true);                            
                            try {
                                // The original is recycled right after scaling, and the scaled
                                // bitmap replaces it.
                                bitmap.recycle();
                            } catch(Exception ex) {
                            }
                            bitmap = scaledBitmap;
                        }
                        else {
                            Log.d(TAG, "final scale is null, dont scale");
                        }
                        
                        if(bitmap == null) {
                            return null;
                        }
                        // readyScaled marks a bitmap already scaled here; the second block scales
                        // only when it is false.
                        readyScaled = true;
                    }
                }

                // rotation
    			int rotation;
    			// createBitmap has already tried to fill the id from the path, so orientation is
    			// read from the file only when the id is still -1; otherwise it comes from the
    			// content URI.
    			if(photoInfo.getOrgID() == -1) {
    				rotation = ImageInfoUtil.getImageOrientation(originFilePath);
    			}
    			else {
    				rotation = ImageInfoUtil.getImageOrientation(mContext, photoInfo.getOrignalUri());	
    			}
        		
    			if (rotation != 0) {
    				Log.d(TAG, "bitmap rotation is " + rotation);
    				
    				Bitmap rotateBitmap = BitmapUtil.rotateBitmap(bitmap, rotation, true);
    				bitmap = rotateBitmap;
    			}
    			
    			
                // The decoded, scaled and rotated bitmap is cached before the MICRO size check
                // below; if that check then shrinks it, the smaller one is saved over it.
                saveThumb(bitmap, photoInfo, thumbKind, saveThumb);
            }

            if(bitmap != null) {
                
                int mW = bitmap.getWidth();
                int mH = bitmap.getHeight();

                Log.d(TAG, "create thumbnail OK, size=" + mW + "x" + mH);
                
                ImageResolution orgResolution = new ImageResolution(mW,mH);
                boolean allowScale = allowScale(orgResolution, scaleToResolution, limitScaleResolution);
                
                if(allowScale) {
                	// if allow scale, scale again for resolution.
                	if(!readyScaled) {
                		if(thumbKind == MediaStore.Images.Thumbnails.MICRO_KIND) {
                            ImageResolution scale1 = ImageOperation.getScaleRateResolution(orgResolution, scaleToResolution); //Max size by screen size

                            // Only MICRO bitmaps larger than the screen-sized fit are shrunk,
                            // keeping aspect, then cached again and returned. This also applies to
                            // a MICRO bitmap decoded from the cache.
                            if(mW > scale1.width || mH > scale1.height) {
                            	Log.w(TAG, "Created micro bitmap have size still large than expected resolution. just scale smaller and save to DB");
                            	Bitmap scaledBitmap = BitmapUtil.scaleAspectBitmap(bitmap, scale1.width, scale1.height, true);
                                try {
                                	bitmap.recycle();
                                } catch(Exception ex) {}
                                
                                Log.d(TAG, "scaled bitmap size=" + scaledBitmap.getWidth() + "x" + scaledBitmap.getHeight());
                                
                                // caching
                                saveThumb(scaledBitmap, photoInfo, thumbKind, saveThumb);
                                
                                return scaledBitmap;                            	
                            } 
                		}
                	}
                }
            }
            
            // With no scaling allowed, or nothing too large, the bitmap is returned as decoded or
            // scaled above.
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError oom) {
			oom.printStackTrace();
		}
        return null;
    }

    /**
     * Decodes the source bitmap for a thumbnail kind. MICRO uses ImageInfoUtil's stored thumbnail
     * bytes when present, otherwise decodes the file toward 160x120. FULL_SCREEN decodes the file
     * toward getLargeThumbnailResolution(). Missing id and resolution are filled in on photoInfo,
     * and any failure, including OutOfMemoryError, returns null.
     */
    private Bitmap createBitmap(PhotoSDCardInfo photoInfo, int thumbKind) {        
        String originFilePath = photoInfo.getFilePath();
        // Side effect: the id looked up here decides which orientation source createThumbnail uses
        // afterwards.
        if(photoInfo.getOrgID() == -1) {
            long id = ImageInfoUtil.queryImageIDByFilePath(mContext, originFilePath);
            photoInfo.setOrgID(id);
        }
        
        Bitmap resultB = null;
        if(thumbKind == MediaStore.Images.Thumbnails.MICRO_KIND) {
            // create micro
            InputStream inputStream = null;
            try {
            	byte[] data = ImageInfoUtil.getThumbnailBytes(originFilePath);
                if(data != null) {
                	resultB = BitmapFactory.decodeByteArray(data, 0, data.length);
                }
                else {
                    // that mean dont have thumb in gallery database. need create manual by slow way.
                	ImageResolution resolution = photoInfo.getResolution();
                    // The resolution is read from the file only when photoInfo has no valid one,
                    // and it is stored back so later calls skip this read.
                    if (!ImageResolution.isValidResolution(resolution)) {
                        resolution = ImageOperation.getImageResolution(originFilePath);
                        photoInfo.setResolution(resolution);
                    }
                    // The file stream is closed in finally whether decoding works or throws.
                    inputStream = new FlushedInputStream(new FileInputStream(originFilePath));
                    
                    
                    BitmapFactory.Options opt = photoInfo.getBitmapOptionsSmall();
                    
                    // 160x120 is the decode target passed to decodeBitmap together with the full
                    // image size and the photo's small decode options.
                    resultB = ImageOperation.decodeBitmap(inputStream, resolution.width, resolution.height , 
        							160, 120, opt);                    
                }
            } catch(Exception ex) {
            	ex.printStackTrace();
            } catch (OutOfMemoryError oom) {
            	oom.printStackTrace();
			} finally {
            	if(inputStream != null) {
            		try {
                		inputStream.close();            			
            		} catch(Exception ex) {
            			ex.printStackTrace();            			
            		}
                }
            }
        }
        else if(thumbKind == MediaStore.Images.Thumbnails.FULL_SCREEN_KIND) {        
            ImageResolution imageResolution = photoInfo.getResolution();
            // As in the MICRO branch, a valid stored resolution avoids reading the file header
            // again.
            if (!ImageResolution.isValidResolution(imageResolution)) {
                imageResolution = ImageOperation.getImageResolution(originFilePath);
                photoInfo.setResolution(imageResolution);
            }
            Log.d(TAG, "imageResolution of this image file=" + imageResolution.getFormatedResolution());
            
            ImageResolution maxCacheResolution = getLargeThumbnailResolution();
            Log.d(TAG, "scaleResolution that will decode=" + maxCacheResolution.getFormatedResolution());
            
			InputStream inputStream = null;
			try {
				inputStream = new FlushedInputStream(new FileInputStream(originFilePath));
				resultB = ImageOperation.decodeBitmap(
						inputStream,
						imageResolution.width, imageResolution.height,
						maxCacheResolution.width, maxCacheResolution.height,
						photoInfo.getBitmapOptionsLarge());
			} catch (Exception ex) {
				ex.printStackTrace();
			} catch (OutOfMemoryError oom) {
				oom.printStackTrace();
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (Exception ex) {
					}
				}
			}    		
        }        
        if(resultB != null) {
            Log.d(TAG, "Final decoded bitmap have size=" + resultB.getWidth() + "x" + resultB.getHeight());        	
        }

        return resultB;
    }

    /**
     * Screen size in portrait orientation times a device-type rate, truncated to int; e.g. a
     * 1920x1080 display at a rate of 0.5 gives 540x960.
     */
    public ImageResolution getLargeThumbnailResolution() {
        float scaleRate = getScaleScreenSize();
        ImageResolution screenSize = getScreenPortraitSize();
        int largeScaleW = (int) (screenSize.width * scaleRate);
        int largeScaleH = (int) (screenSize.height * scaleRate);
        ImageResolution scaleResolution = new ImageResolution(largeScaleW, largeScaleH);    
        
        Log.d(TAG, "large picture scale resolution=" + scaleResolution.getFormatedResolution() + ", rate=" + scaleRate);
        
        return scaleResolution;
    }

    private float getScaleScreenSize() {
        // Tablet devices use the tablet rate; every other device type uses the small-smartphone
        // rate.
        float scaleRate = Def.MAIN_PICTURE_SCALE_RATE_SMARTPHONE_SMALL;
        if (YubeeUtils.getDeviceType(mContext) == YubeeUtils.EDeviceType.TABLET) {
            scaleRate = Def.MAIN_PICTURE_SCALE_RATE_TABLET;
        }      
        
        Log.d(TAG, "device type=" + YubeeUtils.getDeviceType(mContext) + ",rate=" + scaleRate);        	
        
        return scaleRate;
    }

    /**
     * Orders the display size so the width is the shorter side: 1920x1080 becomes 1080x1920, while
     * 1080x1920 stays as it is.
     */
    private ImageResolution getScreenPortraitSize() {
        ImageResolution screenResolution = ImageOperation.getDefaultDisplayResolution(mContext);
        int eW = screenResolution.width;
        int eH = screenResolution.height;
        int tmp = eW;
        if (eW > eH)
            eW = eH;// protrait
        if (tmp > eH)
            eH = tmp;// protraitS

        return new ImageResolution(eW, eH);
    }
    
    private void saveThumb(Bitmap bitmap, PhotoSDCardInfo photoInfo,
			int thumbKind, boolean saveThumb) {
		// Does nothing unless saveThumb is true; otherwise stores the bitmap and records on
		// photoInfo whether the cache write worked.
		if (saveThumb) {
			boolean saveSuccess = saveCache(bitmap, photoInfo.getFilePath(),
					thumbKind);
			if (thumbKind == MediaStore.Images.Thumbnails.MICRO_KIND) {
				photoInfo.setCachedSmallBitmap(saveSuccess);
			} else if (thumbKind == MediaStore.Images.Thumbnails.FULL_SCREEN_KIND) {
				photoInfo.setCachedLargeBitmap(saveSuccess);
			}
		}
	}
    
    /**
     * True only when scaleToResolution is positive in both dimensions and either no limit is given
     * or the bitmap meets the limit in both; with limit 200x200, 300x250 is allowed but 300x150 is
     * not.
     */
    private static boolean allowScale(ImageResolution orgResolution, ImageResolution scaleToResolution, ImageResolution limitScaleResolution) {
        // check allow scale
        boolean allowScale = false;
        
        if(scaleToResolution != null && (scaleToResolution.width >0 && scaleToResolution.height > 0)) {
            if(limitScaleResolution == null) {
                allowScale = true;
            }
            else if(orgResolution.width >= limitScaleResolution.width && orgResolution.height >= limitScaleResolution.height) {
                allowScale = true;
            }
        }
        return allowScale;
    }

    // ----------------------------------------------------------------------------------------------
    // helper method
    // ----------------------------------------------------------------------------------------------
    /**
     * try get more information
     * 
     * @param context
     * @param photoInfo
     */
    public static void addMoreInfoToPhoto(Context context, PhotoInfo photoInfo) {
        // Fills file name, MIME type, resolution and size from the file once per photo, guarded by
        // the cached-info flag. photoInfo must be a PhotoSDCardInfo, or the cast throws
        // ClassCastException.
        if (photoInfo == null) {
            return;
        }
        PhotoSDCardInfo photoSdcard = (PhotoSDCardInfo) photoInfo;
        if (photoSdcard != null && !photoSdcard.isCachedPhotoInfo()) {
            ImageInfo imageInfo = ImageInfoUtil.parseImageInfo(photoInfo.getFilePath());
            photoInfo.setFileName(imageInfo.getFileName());
            photoInfo.setType(imageInfo.getMimeType());

            // resolution
            ImageResolution imgR = imageInfo.getResolution();
            if ((imgR == null) || (imgR.width <= 0) || (imgR.height <= 0)) {
                // Falls back to reading the image's size directly when parseImageInfo gave no
                // positive resolution.
                imgR = ImageOperation.getImageResolution(photoInfo.getFilePath());
            }
            photoInfo.setResolution(imgR);

            // file size
            photoInfo.setSize(imageInfo.getFileSizeStr());

            // Set last, so a photo is marked done only after every field above has been filled.
            photoSdcard.setCachedPhotoInfo(true);
        }

    }

    /**
     * Deletes the file only; MediaStore, the thumbnail cache and the slideshow DB are left as they
     * are, unlike deletePhoto. Returns false for null or on any exception.
     */
    public static boolean deleteFile(String filePath) {
        boolean result = false;
        if(filePath != null) {
            try {        
                File file = new File(filePath);
                result = file.delete();            
            } catch(Exception ex) {            
            }
        }
        return result;
    }
    
    // true if the path contains any of the excluded folders
    private boolean checkPathExistInExcludedFolders(String path, ArrayList<String> excludedPath) {
        // Substring test, so an excluded "/sdcard/DCIM" matches "/sdcard/DCIM/Camera" and also
        // "/sdcard/DCIM2/x". Null or empty inputs give false.
        Log.d(TAG, "checkPathExistInExcludedFolders - start, path: " + path);
        boolean blResult = false;
        try {
        	if (path == null || excludedPath == null || excludedPath.size() == 0) return blResult;
        	
        	Log.d(TAG, "get all path to test: " + excludedPath.toString());
            for (int i = 0; i < excludedPath.size(); i++) {
                String pathTmp = excludedPath.get(i);
                if (path.contains(pathTmp)) {
                    blResult = true;
                    break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        Log.d(TAG, "checkPathExistInExcludedFolders - end: " + blResult);
        return blResult;
    }

    /**
     * Maps a folder path to the album type numbers used in this class, ignoring case: PATH_ROOT
     * gives 222, PATH_DCIM gives 111, any other non-empty path gives 444, and null or empty gives
     * -1.
     */
    public static int getFolderType(String fPath) {
        int folderType = -1;


        if (fPath != null && !fPath.equals("")) {

            if (fPath.equalsIgnoreCase(Def.PATH_ROOT)) {
                folderType = 222;

            } else if (fPath.equalsIgnoreCase(Def.PATH_DCIM)) {
                folderType = 111;
            } else {
                // any other folder
                folderType = 444;
            }
        }



        return folderType;
    }

}
