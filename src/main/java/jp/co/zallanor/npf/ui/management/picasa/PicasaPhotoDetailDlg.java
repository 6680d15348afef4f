/*
 * Shows the details of one Picasa photo in a dialog. The constructor inflates the Picasa detail
 * layout, binds its views into the view fields inherited from PhotoDetailDlg, and wires up the map
 * area and the OK button. After that, the two overrides fill those views: onUpdatePhotoDetail
 * writes the title, album name, taken date and description, while showFileName writes only the
 * title. Every value shown comes from the photo's PicasaPhotoInfo except the taken date, which is
 * read from the PhotoPicasaInfo itself.
 */
package jp.co.zallanor.npf.ui.management.picasa;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldarix.dpf.picasa.data.PicasaAlbumInfo;
import com.soldarix.dpf.picasa.data.PicasaPhotoInfo;
import com.soldarix.lib.util.Log;

import java.util.Date;

import jp.co.zallanor.npf.data.photo.PhotoPicasaInfo;
import jp.co.zallanor.photoframe.R;
import jp.co.zallanor.yubee.controller.ControllerUtil;
import jp.co.zallanor.yubee.data.photo.PhotoInfo;
import jp.co.zallanor.yubee.management.PhotoDetailDlg;

public class PicasaPhotoDetailDlg extends PhotoDetailDlg {

    private final static String TAG = "PicasaPhotoDetailDlg";
    private TextView mAbum;
    private TextView mDescription;

    /**
     * constructor
     */
    protected PicasaPhotoDetailDlg(Context context) {
        super(context);

        LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The context is cast to Activity to find the parent view group, so it must be an Activity
        // or the cast throws ClassCastException.
        View photoDetailDlg =
                factory.inflate(R.layout.picasa_detail_photo_dialog, (ViewGroup) ((Activity) context)
                        .findViewById(R.id.picasa_detail_photo_dialog));

        photoDetailDlg.setBackgroundColor(Color.WHITE);

        setTitle(context.getString(jp.co.zallanor.yubee.R.string.details_title));

        // Most of these assignments fill fields declared in PhotoDetailDlg, not in this class;
        // only mAbum and mDescription belong here.
        mThumbnail = (ImageView) photoDetailDlg.findViewById(R.id.photo_thumbnail);
        mFileName = (TextView) photoDetailDlg.findViewById(R.id.photo_file_name);
        mAbum = (TextView) photoDetailDlg.findViewById(R.id.album);
        mTakenDate = (TextView) photoDetailDlg.findViewById(R.id.taken_date);
        mDescription = (TextView) photoDetailDlg.findViewById(R.id.description);

        // gps support
        mGeoLatitude = (TextView) photoDetailDlg.findViewById(R.id.gps_lat);
        mGeoLongtitude = (TextView) photoDetailDlg.findViewById(R.id.gps_long);
        // add layout taken place, layout map and taken place
        takenplacelayout = (LinearLayout) photoDetailDlg.findViewById(R.id.takenplacelayout_detail);
        maplayout = (LinearLayout) photoDetailDlg.findViewById(R.id.takenplace_map);
        mTakenPlace = (TextView) photoDetailDlg.findViewById(R.id.taken_place_detail);
        // Tapping the taken-place map area hands off to the inherited startMapApplication.
        maplayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d("KYNT", "---> start map view");
                startMapApplication();
            }
        });

        setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // OK only cancels the dialog; nothing is written back.
                dialog.cancel();
            }
        });

        setView(photoDetailDlg);
    }

    @Override
    protected void onUpdatePhotoDetail(PhotoInfo photoInfo) {
        // Any other PhotoInfo type, or null, leaves every view as it was.
        if (photoInfo != null && photoInfo instanceof PhotoPicasaInfo) {
            PhotoPicasaInfo pInfo = (PhotoPicasaInfo) photoInfo;
            PicasaPhotoInfo albumsInfo = pInfo.getPicasaPhotoInfo();
            if (albumsInfo != null) {

                // File name is title
                Log.i(TAG, "File name, title = " + albumsInfo.getTitle());
                mFileName.setText(albumsInfo.getTitle());

                PicasaAlbumInfo albumInfo = albumsInfo.getAlbumInfo();
                // With no album info, the album text keeps whatever it held before.
                if (albumInfo != null) {
                    mAbum.setText(albumInfo.getAlbumName());
                }

                Date date = pInfo.getTakenDate();
                if (date != null) {
                    // The date text comes from ControllerUtil.convertTakenDateToStringGMT0; a null
                    // date leaves the previous text in place.
                    String takeDate = ControllerUtil.convertTakenDateToStringGMT0(date);
                    mTakenDate.setText(takeDate);
                }

                Log.i(TAG, "Description = " + albumsInfo.getDescription());
                mDescription.setText(albumsInfo.getDescription());

            }
        }
    }

    @Override
    protected void showFileName(PhotoInfo photoInfo) {
        if (photoInfo != null) {
            // Unlike onUpdatePhotoDetail, this cast is unchecked, so a PhotoInfo that is not a
            // PhotoPicasaInfo throws ClassCastException here.
            PhotoPicasaInfo pInfo = (PhotoPicasaInfo) photoInfo;
            PicasaPhotoInfo albumsInfo = pInfo.getPicasaPhotoInfo();
            if (albumsInfo != null) {
                String fileName = albumsInfo.getTitle();
                mFileName.setText(fileName);
            }
        }

    }
}
