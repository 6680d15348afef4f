/*
 * Callbacks for progress reports: per-position upload percentage with album name and a start flag,
 * a save percentage, the upload's album, account, URIs and photos, and a start notification.
 */
package com.soldarix.dpf.picasa.utils;

import com.soldarix.dpf.picasa.data.PicasaAccount;
import com.soldarix.dpf.picasa.data.PicasaAlbumInfo;
import com.soldarix.dpf.picasa.data.PicasaPhotoList;

public interface UploadStatusListener {
    public void onUploadPercentStatus(int position, String nameAlbum,
            int percent, boolean isStartEvent);

    public void onDownloadToSdcard(int percent);

    public void onUploadInfo(PicasaAlbumInfo album, PicasaAccount account,
            String[] uris, PicasaPhotoList photos);

    public void onStartNotification();
}
