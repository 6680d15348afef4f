/*
 * Uploads a list of local photos one at a time to a MyPocket storage folder through the Storage
 * client, and reports progress and results to an optional MyPocketUploadStatusListener. start
 * sends the head of the list. Each completion callback, and each skipped or rejected photo, calls
 * uploadNext, which removes the head and sends the next one, so the shared list shrinks as the
 * chain runs. setupCurrentPhotoInfo checks each photo and fills the name and coordinate fields
 * that uploadItem reads when it builds the upload attributes. A Handler runnable watches for
 * progress stalls, and destroy cancels the in-flight request and drops the list.
 */
package jp.co.zallanor.npf.ui.management.mypocket.upload;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.soldarix.lib.util.Log;
import com.garrebex.mypocketsdk.ApiClientException;
import com.garrebex.mypocketsdk.FileAttribute;
import com.garrebex.mypocketsdk.Storage;
import com.garrebex.mypocketsdk.common.Request;
import com.garrebex.mypocketsdk.common.RequestCallback;
import com.garrebex.mypocketsdk.common.Response;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import jp.co.zallanor.npf.data.photo.PhotoMyPocketInfo;

public class MyPocketThreadUploading extends RequestCallback {
    private static final String TAG = MyPocketThreadUploading.class.getSimpleName();
    /**
     * Stall limit in milliseconds, counted from the latest progress callback.
     */
    private static final int DURATION = 30 * 1000;
    private Context mContext;
    private MyPocketUploadItem mUploadItem;
    private ArrayList<PhotoMyPocketInfo> mPhotoList;
    private Storage mStorage;
    /**
     * The checked photo being sent, or null when the current one was skipped; onUploadProgress
     * reads its file name.
     */
    PhotoMyPocketInfo mCurrentPhotoInfo = null;
    /**
     * Photo count fixed at construction, because mPhotoList itself shrinks as uploads complete.
     */
    private int total = 0;
    private int lastProgress = 0;
    private int currentProgress = 0;
    private String mFolderId;
    private int successfulNumber = 0;
    private int failurefulNumber = 0;
    private String latitude = "0";
    private String longitude = "0";
    /**
     * One-based position of the photo being sent; when it equals total, the current photo is the
     * last, and that sets the finished flag passed to onUploadFinished.
     */
    private int fileUploaded = 1;
    /**
     * Handle to the in-flight upload, kept so destroy and the stall timeout can cancel it.
     */
    private Request requestToBeCancelledOnStop;
    private MyPocketUploadStatusListener mUploadStatusListener;
    private Handler mHandler;

    public MyPocketThreadUploading() {

    }

    public MyPocketThreadUploading(Context ctx, MyPocketUploadItem mItem,
            ArrayList<PhotoMyPocketInfo> listPhoto, String folderId) {
        // The list reference is stored without copying, so uploadNext and destroy change the
        // caller's list.
        setContext(ctx);
        setUploadItem(mItem);
        setPhotoList(listPhoto);
        mStorage = new Storage();
        total = listPhoto.size();
        mFolderId = folderId;
        mHandler = new Handler();
    }

    /**
     * The list must hold at least one photo, since the head is read without a size check.
     */
    public void start() {

        Log.e(TAG, "mFolderId " + mFolderId);
        uploadItem(mPhotoList.get(0));
    }

    private void uploadNext() {
        // Drops the photo just handled, so the new head is the next to send; an empty list ends
        // the chain with no further call.
        mPhotoList.remove(0);
        if (mPhotoList.size() != 0) {
            fileUploaded++;
            uploadItem(mPhotoList.get(0));
        }
    }

    /**
     * Returns the photo ready to send, or null to skip it. It returns null when the folder id or
     * photo is missing, the name from the path is empty, or the file is absent, is not a regular
     * file, or has zero bytes; the last three cases report progress 0 with the false flag. As side
     * effects it writes the file name into the given object and sets the latitude and longitude
     * fields.
     */
    private PhotoMyPocketInfo setupCurrentPhotoInfo(PhotoMyPocketInfo photoInfo) {
        PhotoMyPocketInfo temp = photoInfo;
        if (mFolderId == null || TextUtils.isEmpty(mFolderId) || photoInfo == null) {
            Log.e(TAG, "folder id is empty");
            temp = null;
        } else {
            String tempName = getNameFromPath(photoInfo.getLocalFilePath());
            if (tempName != null && !TextUtils.isEmpty(tempName)) {
                temp.setFileName(tempName);
                splitGeoPos(photoInfo.getGeoPos());
                File photoFile = new File(photoInfo.getLocalFilePath());
                if (photoFile.exists() && photoFile.isFile()) {
                    if (photoFile.length() <= 0) {
                        Log.e(TAG, "file length is empty");
                        if (mUploadStatusListener != null) {
                            mUploadStatusListener.onUploadProgress(0, temp.getFileName(), fileUploaded,
                                    total, false);
                        }
                        temp = null;
                    }
                } else {
                    if (mUploadStatusListener != null) {
                        mUploadStatusListener.onUploadProgress(0, temp.getFileName(), fileUploaded,
                                total, false);
                    }
                    temp = null;
                }
            } else {
                Log.e(TAG, "file name is empty");
                temp = null;
            }
        }
        return temp;
    }

    public void uploadItem(PhotoMyPocketInfo photoInfo) {
        mCurrentPhotoInfo = setupCurrentPhotoInfo(photoInfo);
        // A skipped photo issues no request, so no callback arrives; it is counted as failed here
        // and the chain moves on.
        if (mCurrentPhotoInfo == null) {
            Log.e(TAG, "Current photo is null");
            reportFailureAndAdvance();
        } else {
            // Progress and byte counters restart for each photo, so the percentage and the stall
            // check don't carry over from the previous one.
            currentProgress = 0;
            lastProgress = 0;
            mLastBytesWriten = 0;
            mCurrentBytesWriten = 0;
            // Registers this object to receive the Storage callbacks for the upload that follows.
            mStorage.setCallback(this);
            try {
                FileAttribute fileAttribute = new FileAttribute();
                fileAttribute.put("Slug", mCurrentPhotoInfo.getFileName());
                fileAttribute.put("comment", "Upload from Android");
                // A null taken date is sent as the current time by getShotDate.
                fileAttribute.put("shotDate", getShotDate(photoInfo.getTakenDate()));
                fileAttribute.put("latitude", getLatitude());
                fileAttribute.put("longitude", getLongitude());

                requestToBeCancelledOnStop = mStorage.uploadFile(
                        mFolderId,
                        fileAttribute,
                        mCurrentPhotoInfo.getLocalFilePath());
            } catch (ApiClientException e) {
                e.printStackTrace();
                reportFailureAndAdvance();
            }
        }
    }

    private void reportFailureAndAdvance() {
        if (mPhotoList == null) {
            return; // destroyed by a cancel while this photo was checked
        }
        // The failure count is cumulative, so the listener gets the running total.
        failurefulNumber++;
        if (mUploadStatusListener != null) {
            mUploadStatusListener.onUploadFailure(failurefulNumber);
            // Finished is reported as true only when the skipped photo was the last one.
            mUploadStatusListener.onUploadFinished(total, fileUploaded == total);
        }
        uploadNext();
    }

    /**
     * Splits "lat,lon" at the last comma, so "35.68,139.76" gives latitude "35.68" and longitude
     * "139.76"; a null or empty value sets both to "0". A non-empty value must contain a comma,
     * since with none lastIndexOf returns -1 and substring(0, -1) throws.
     */
    private void splitGeoPos(String geoPos) {
        if (geoPos == null || TextUtils.isEmpty(geoPos)) {
            setLatitude("0");
            setLongitude("0");
            return;
        }

        int getSplitPos = geoPos.lastIndexOf(",");

        setLatitude(geoPos.substring(0, getSplitPos));
        setLongitude(geoPos.substring(getSplitPos + 1, geoPos.length()));

    }

    /**
     * Returns the last segment after '/', so "/sdcard/DCIM/a.jpg" gives "a.jpg". A path without
     * '/' comes back whole, and null returns null.
     */
    public String getNameFromPath(String path) {
        if (path != null) {
            String[] splitString = path.split("/");
            return splitString[splitString.length - 1];
        }
        return null;
    }

    /**
     * Builds an ISO 8601 time with a colon in the offset. Pattern Z puts a five-character offset
     * such as "+0900" at indices 19 to 23, and inserting ":" at index 22 makes it "+09:00". A null
     * date uses the current time.
     */
    public static String getShotDate(Date date) {

        if (date == null) {
            date = new Date();
        }

        TimeZone timeZone = TimeZone.getDefault();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
        sdf.setTimeZone(timeZone);
        String dateStr = sdf.format(date);

        return new StringBuilder(dateStr.substring(0, 22)).append(":")
                .append(dateStr.substring(22)).toString();
    }

    /**
     * Current local time as "yyyyMMdd-HHmmss", 15 characters.
     */
    protected String getDateTimeSuffix() {
        TimeZone timeZone = TimeZone.getDefault();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.getDefault());
        sdf.setTimeZone(timeZone);
        return sdf.format(new Date());
    }

    /**
     * Stops the run: it removes a pending timeout, cancels the in-flight request and empties the
     * shared list. The null mPhotoList left afterwards tells onCancelled and
     * reportFailureAndAdvance not to advance.
     */
    public void destroy() {
        if (mHandler != null) {
            mHandler.removeCallbacks(timeOutRun);
        }
        if (requestToBeCancelledOnStop != null) {
            requestToBeCancelledOnStop.cancel();
            requestToBeCancelledOnStop = null;
        }
        if (mPhotoList != null) {
            mPhotoList.clear();
            mPhotoList = null;
        }
        if (mUploadItem != null) {
            mUploadItem = null;
        }
    }

    /**
     * Maps bytes to a percentage from 10 to 100 as 90 * bytes / total + 10. Zero bytes gives 10,
     * 500 of 1000 gives 55, and a zero total gives 0.
     */
    private int getProgressValue(long bytesWritten, long totalSize) {
        if (totalSize == 0) {
            return 0;
        }

        float tmpNum = 90.0F * bytesWritten / totalSize + 10.0F;
        if (tmpNum > 100) {
            tmpNum = 100;
        }

        return (int) tmpNum;
    }

    /**
     * Sums the file sizes; File.length returns 0 for a missing file, so such a file adds nothing,
     * and an empty list gives 0.
     */
    protected long getLengthTotalAllPhoto(ArrayList<PhotoMyPocketInfo> listInfo) {
        long total = 0;
        if (listInfo.size() > 0) {
            for (int i = 0; i < listInfo.size(); i++) {
                File mFile = new File(listInfo.get(i).getLocalFilePath());
                long num = mFile.length();
                total += num;
            }
            return total;
        } else {
            return total;
        }
    }

    /**
     * Stall-detection byte counters. After every onUploadProgress call the two are equal, so the
     * check in timeOutRun passes whenever it runs.
     */
    private long mLastBytesWriten = 0;
    private long mCurrentBytesWriten = 0;
    private boolean mTimedOut = false;
    /**
     * Runs DURATION after the latest progress callback unless onSuccess, onFailure or destroy
     * removes it. It reports every photo not yet successful as failed, signals the run finished,
     * sets mTimedOut so onCancelled stops the chain, and cancels the request. All of this happens
     * only when a listener is set.
     */
    private Runnable timeOutRun = new Runnable() {

        @Override
        public void run() {
            Log.d(TAG, "check timeout mLastBytesWriten: " + mLastBytesWriten
                    + ", mCurrentBytesWriten: " + mCurrentBytesWriten);
            if (mCurrentBytesWriten - mLastBytesWriten == 0) {
                Log.d(TAG, "is timeout");
                if (mUploadStatusListener != null) {
                    mUploadStatusListener.onUploadFailure(total - successfulNumber);

                    mUploadStatusListener.onUploadFinished(total, true);
                    mTimedOut = true;
                    if (requestToBeCancelledOnStop != null) {
                        requestToBeCancelledOnStop.cancel();
                        requestToBeCancelledOnStop = null;
                    }
                }
            }
        }
    };

    @Override
    public void onProgress(long bytesWritten, long totalSize) {
    }

    @Override
    public void onUploadProgress(long bytesWritten, long totalSize) {
        Log.d(TAG, "onUploadProgress mLastBytesWriten: " + mLastBytesWriten
                + ", mCurrentBytesWriten: " + mCurrentBytesWriten);
        // Because the counters are equal after every call, this re-arms the timeout on every
        // progress callback and pushes it DURATION further. The first callback arms it, so a
        // request that never reports progress is not timed.
        if (mCurrentBytesWriten - mLastBytesWriten == 0 && timeOutRun != null) {
            Log.d(TAG, "onUploadProgress check can be timeout");
            mHandler.removeCallbacks(timeOutRun);
            mHandler.postDelayed(timeOutRun, DURATION);
        }
        mCurrentBytesWriten = bytesWritten;
        if (mCurrentBytesWriten - mLastBytesWriten != 0) {
            mLastBytesWriten = mCurrentBytesWriten;
        }

        currentProgress = getProgressValue(bytesWritten, totalSize);
        // Only rises of at least one point reach the listener, which limits the number of calls.
        if (currentProgress - lastProgress >= 1) {
            lastProgress = currentProgress;
            if (mUploadStatusListener != null) {
                // A value of 100 is sent as 99; onSuccess or onFailure then signals that the photo
                // is done.
                if (currentProgress == 100)
                    currentProgress--;
                mUploadStatusListener.onUploadProgress(
                        currentProgress,
                        mCurrentPhotoInfo.getFileName(),
                        fileUploaded,
                        total,
                        true);
            }
        }
        Log.d(TAG, "onUploadProgress bytesWritten " + bytesWritten
                + " totalSize " + totalSize);

    }
    
    @Override
    public void onSuccess(Response response) {
        // Stops the stall timer before the chain moves on.
        mHandler.removeCallbacks(timeOutRun);
        successfulNumber++;
        if (mUploadStatusListener != null) {
            mUploadStatusListener.onUploadSuccess(successfulNumber);

            // Finished is true only for the last photo in the run.
            if (fileUploaded == total) {
                mUploadStatusListener.onUploadFinished(total, true);
            } else {
                mUploadStatusListener.onUploadFinished(total, false);
            }

        }
        uploadNext();
        Log.d(TAG, "onSuccess " + response.getBody());
    }

    @Override
    public void onFailure(Response response) {
        mHandler.removeCallbacks(timeOutRun);
        super.onFailure(response);

        failurefulNumber++;
        if (mUploadStatusListener != null) {
            mUploadStatusListener.onUploadFailure(failurefulNumber);
            if (fileUploaded == total) {
                mUploadStatusListener.onUploadFinished(total, true);
            } else {
                mUploadStatusListener.onUploadFinished(total, false);
            }
        }
        uploadNext();
        Log.d(TAG, "onFailure response " + response.getBody());
    }

    @Override
    public void onCancelled() {
        // A cancel advances to the next file; the stall timeout's cancel ends the chain, and
        // destroy's cancel ends it since destroy has dropped the list.
        if (mPhotoList != null && !mTimedOut) {
            uploadNext();
        }
    }

    public MyPocketUploadItem getUploadItem() {
        return mUploadItem;
    }

    public void setUploadItem(MyPocketUploadItem mUploadItem) {
        this.mUploadItem = mUploadItem;
    }

    public Context getContext() {
        return mContext;
    }

    public void setContext(Context mContext) {
        this.mContext = mContext;
    }

    public ArrayList<PhotoMyPocketInfo> getPhotoList() {
        return mPhotoList;
    }

    public void setPhotoList(ArrayList<PhotoMyPocketInfo> mPhotoList) {
        this.mPhotoList = mPhotoList;
    }

    public void setOnUploadStatusListener(MyPocketUploadStatusListener listener) {
        mUploadStatusListener = listener;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

}
