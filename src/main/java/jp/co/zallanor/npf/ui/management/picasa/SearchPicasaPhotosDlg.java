/*
 * Adapts the generic photo search dialog to Picasa by showing the album group and launching the
 * Picasa album and file pickers for a result. onActivityResult turns the file picker's parallel ID
 * and URL lists into mPicasaPhotoList and updates the shown file count. It turns the album
 * picker's id and name into mSlideShowAlbumInfo and the album label.
 */
package jp.co.zallanor.npf.ui.management.picasa;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.soldarix.dpf.picasa.data.PicasaAccount;
import com.soldarix.dpf.picasa.data.PicasaPhotoInfo;
import com.soldarix.dpf.picasa.data.PicasaPhotoList;
import com.soldarix.lib.util.Log;

import java.util.ArrayList;

import jp.co.zallanor.yubee.data.photo.SlideShowAlbumInfo;
import jp.co.zallanor.yubee.management.SearchPhotosDlg;

/**
 * Search dialog that picks Picasa albums and photos through PicasaAlbumPicker and
 * PicasaFilesPicker.
 */
public class SearchPicasaPhotosDlg extends SearchPhotosDlg {
    private static final String TAG = "SlideshowPicasaPickerDlg";

    /**
     * Current photo selection, rebuilt whenever the file picker returns OK or check-all; each
     * entry carries only a photo ID and a large thumbnail URL.
     */
    private PicasaPhotoList mPicasaPhotoList = new PicasaPhotoList();

    public SearchPicasaPhotosDlg(Context context, PicasaAccount account) {
        super(context);
        Log.d(TAG, "New one SlideshowPicasaPickerDlg");
    }

    @Override
    protected void setupView() {
        super.setupView();

        setVisibilityGroupAlbum(View.VISIBLE);
    }

    @Override
    protected void showAlbumPicker() {
        super.showAlbumPicker();

        // mContext must be an Activity for the cast; the result comes back through
        // onActivityResult under ALBUM_SPEC_REQUEST_CODE.
        Intent intent = new Intent(mContext, PicasaAlbumPicker.class);
        ((Activity) mContext).startActivityForResult(intent, ALBUM_SPEC_REQUEST_CODE);
    }

    @Override
    protected void showFilePicker() {
        super.showFilePicker();

        // Results arrive under FILE_SPEC_REQUEST_CODE with one of the result codes handled below.
        Intent intent = new Intent(mContext, PicasaFilesPicker.class);
        ((Activity) mContext).startActivityForResult(intent, FILE_SPEC_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case FILE_SPEC_REQUEST_CODE:
            switch (resultCode) {
            case OK_RESULT_CODE:
                Log.i(TAG, "OK_RESULT_CODE");
                // fall through: OK also takes over the selected list
            case CHECK_ALL_RESULT_CODE:
                Log.i(TAG, "CHECK_ALL_RESULT_CODE");
                // Unlike the album branch, data is not null-checked here, so these result codes
                // require an intent carrying both lists.
                ArrayList<String> photoIDList = data
                        .getStringArrayListExtra("photo_id_list_key");
                ArrayList<String> photoUrlList = data
                        .getStringArrayListExtra("photo_url_list_key");

                int file_num;
                // Uses the shorter list so every index is valid in both, e.g. 5 IDs and 4 URLs
                // give 4 photos.
                if (photoIDList.size() <= photoUrlList.size()) {
                    file_num = photoIDList.size();
                } else {
                    file_num = photoUrlList.size();
                }

                setNumberFileString(file_num);

                // Replaces any earlier selection rather than adding to it.
                mPicasaPhotoList.clear();


                for (int i = 0; i < file_num; i++) {
                    PicasaPhotoInfo picasaPhotoInfo = new PicasaPhotoInfo();
                    picasaPhotoInfo.setPhotoID(photoIDList.get(i));
                    picasaPhotoInfo.setThumbnailUrlLarge(photoUrlList.get(i));
                    mPicasaPhotoList.add(picasaPhotoInfo);
                }

                break;
            case CLEAR_ALL_RESULT_CODE:
                Log.i(TAG, "CLEAR_ALL_RESULT_CODE");
                // Clear-all empties the selection and resets the shown count to 0.
                mPicasaPhotoList.clear();
                setNumberFileString(0);
                break;

            case CANCEL_RESULT_CODE:
                // Cancel keeps the earlier selection and count.
                Log.i(TAG, "CANCEL_RESULT_CODE");
                break;
            }
            break;

        case ALBUM_SPEC_REQUEST_CODE:
            Log.d(TAG, "ALBUM_SPEC_REQUEST_CODE");
            // A null intent leaves the current album choice unchanged.
            if (data != null) {
                String albumIDSelected = data
                        .getStringExtra("album_path_key");
                String albumNameSelected = data
                        .getStringExtra("album_name_key");
                // The album id is read from the "album_path_key" extra and paired with its display
                // name.
                mSlideShowAlbumInfo = new SlideShowAlbumInfo(albumIDSelected,
                        albumNameSelected);
                setAlbumSelectString(albumNameSelected);
            }
            break;
        }
    }
}
