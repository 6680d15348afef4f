/*
 * Holds an upload id and a photo together with a Context. MyPocketThreadUploading keeps one of
 * these and drops it in destroy.
 */
package jp.co.zallanor.npf.ui.management.mypocket.upload;

import android.content.Context;

import jp.co.zallanor.npf.data.photo.PhotoMyPocketInfo;

public class MyPocketUploadItem {
    private Context mContext;
    private int mId;
    private PhotoMyPocketInfo mPhotoInfo;

    public MyPocketUploadItem(Context context, PhotoMyPocketInfo mPhotoInfo, int id) {
        mContext = context;
        setPhotoInfo(mPhotoInfo);
        mId = id;
    }

    /**
     * Leaves the id at 0 and the photo null until setId and setPhotoInfo are called.
     */
    public MyPocketUploadItem(Context context) {
        mContext = context;
    }

    public void setContext(Context mContext) {
        this.mContext = mContext;
    }

    public Context getContext() {
        return mContext;
    }

    public void setId(int mId) {
        this.mId = mId;
    }

    public int getId() {
        return mId;
    }

    public PhotoMyPocketInfo getPhotoInfo() {
        return mPhotoInfo;
    }

    public void setPhotoInfo(PhotoMyPocketInfo mPhotoInfo) {
        this.mPhotoInfo = mPhotoInfo;
    }

}
