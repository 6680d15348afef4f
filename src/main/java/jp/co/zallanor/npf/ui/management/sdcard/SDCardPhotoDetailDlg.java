/*
 * Builds a detail dialog for one SD card photo that shows its path, size, resolution and type and
 * lets the user rename the file. The constructor inflates the layout, binds the views and wires
 * itself as the focus and click listener; showFileName and onUpdatePhotoDetail then fill in the
 * name and the full path that onRename relies on. Renaming changes the file on disk first and then
 * its MediaStore row, and a listener registered with setOnChangedPhotoListener hears of a
 * successful change. The cancel buttons and each rename outcome that does not throw send the same
 * Message, obtained once with the caller's what code, to the caller's Handler.
 */
package jp.co.zallanor.npf.ui.management.sdcard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.Images.ImageColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soldarix.lib.image.ImageInfoUtil;
import com.soldarix.lib.util.Log;

import java.io.File;

import jp.co.zallanor.npf.controller.sdcard.SDCardController;
import jp.co.zallanor.npf.data.photo.PhotoSDCardInfo;
import jp.co.zallanor.photoframe.R;
import jp.co.zallanor.yubee.data.common.EYubeeMode;
import jp.co.zallanor.yubee.data.photo.PhotoInfo;
import jp.co.zallanor.yubee.management.PhotoDetailDlg;
import jp.co.zallanor.yubee.utils.YubeePhotoFrame;

public class SDCardPhotoDetailDlg extends PhotoDetailDlg implements OnFocusChangeListener, OnClickListener {

    private static final String TAG = "SDCardPhotoDetailDlg";

    private TextView mSize = null;
    private TextView mResolution = null;
    private TextView mType = null;
    private TextView mFilePath = null;
    /**
     * Unconverted full path of the photo and the source for renaming; mFilePath only shows a
     * converted form.
     */
    private String mFilePathFull = null;
    private EditText mFileNameEdit = null;
    private Button mOktoCancel = null;
    private Button mOk = null;
    private LinearLayout button_layout_editable;
    private RelativeLayout mdummylayout = null;
    private Button mCancel = null;
    private View layout;
    private Context ct;
    /**
     * Name shown when the dialog was filled; the edited name is compared with it, and its length
     * is used to cut the file name off the full path.
     */
    private String mCurrentName = null;

    private int mwhat;

    /**
     * Obtained once from mHandler with mwhat and reused by every close path; a successful rename
     * attaches a Bundle to it.
     */
    private Message msg;
    private Handler mHandler;

    /** 
     * 写真のファイルパスが変更通知用のリスナ
     */
    private OnChangedPhoto mOnChangedPhoto;

    /**
     * 写真のファイルパスが変更通知用のリスナ  
     */
    public interface OnChangedPhoto {

        /**
         * ファイルパスが変更されたときに呼び出される
         * @param oldPath 　旧パス
         * @param newPath  新パス
         */
        public void onFilePathChanged(String oldPath, String newPath);
    }

    /**
     * Bundle keys under which onRename puts the new and old full paths in the message data.
     */
    public static final String NEW_PATH = "101";
    public static final String OLD_PATH = "102";

    protected SDCardPhotoDetailDlg(Context context, Handler mHandler, int what) {
        super(context);
        this.ct = context;
        this.mHandler = mHandler;
        this.mwhat = what;
        // mHandler must be non-null because the message is obtained here, and the context must be
        // an Activity because of the cast below.
        msg = this.mHandler.obtainMessage(mwhat);

        mThumbnail = new ImageView(context);
        mTakenDate = new TextView(context);
        mSize = new TextView(context);
        mResolution = new TextView(context);
        mType = new TextView(context);
        mFilePath = new TextView(context);
        mOktoCancel = new Button(context);
        mOk = new Button(context);
        mCancel = new Button(context);
        mdummylayout = new RelativeLayout(context);
        button_layout_editable = new LinearLayout(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layout = inflater.inflate(R.layout.sdcard_detail_photo_dialog,
                (ViewGroup) ((Activity) context).findViewById(R.id.sdcard_detail_photo_dialog));
        layout.setBackgroundColor(Color.WHITE);
        setTitle(context.getString(jp.co.zallanor.yubee.R.string.details_title));
        mdummylayout=(RelativeLayout)layout.findViewById(R.id.dummylayout);
        mThumbnail = (ImageView) layout.findViewById(R.id.photo_thumbnail);
        mFileNameEdit = (EditText) layout.findViewById(R.id.photo_file_name);
        // In CHILD_MODE the name field is disabled, so no new name can be typed.
        if (YubeePhotoFrame.getYubeeMode(mContext) == EYubeeMode.CHILD_MODE) {
            mFileNameEdit.setEnabled(false);
        }
        mFilePath = (TextView) layout.findViewById(R.id.file_path_content);
        mTakenDate = (TextView) layout.findViewById(R.id.taken_date);
        mSize = (TextView) layout.findViewById(R.id.photo_size);
        mResolution = (TextView) layout.findViewById(R.id.resolution);
        mType = (TextView) layout.findViewById(R.id.type);
        mOktoCancel = (Button) layout.findViewById(R.id.button_ok_to_cancel);
        mOk = (Button) layout.findViewById(R.id.button_ok);
        mCancel = (Button) layout.findViewById(R.id.button_cancel);
        button_layout_editable = (LinearLayout) layout.findViewById(R.id.button_layout_editable);
        mFileNameEdit.clearFocus();
        mGeoLatitude = (TextView) layout.findViewById(R.id.gps_lat);
        mGeoLongtitude = (TextView) layout.findViewById(R.id.gps_long);
        takenplacelayout = (LinearLayout) layout.findViewById(R.id.takenplacelayout_detail);
        maplayout = (LinearLayout) layout.findViewById(R.id.takenplace_map);
        mTakenPlace = (TextView) layout.findViewById(R.id.taken_place_detail);

        // Focus is requested for the dummy layout so the name field is not the focused view at
        // first; onFocusChange reacts to any focus change on that field.
        mdummylayout.requestFocus();
        mFileNameEdit.setOnFocusChangeListener(this);
        mOktoCancel.setOnClickListener(this);
        mOk.setOnClickListener(this);
        mCancel.setOnClickListener(this);
        maplayout.setOnClickListener(this);
        setView(layout);
    }

    /**
     * Rename or Change photo callback listener
     * @param listener the callback to set
     */
    public void setOnChangedPhotoListener(SDCardPhotoDetailDlg.OnChangedPhoto listener) {
        mOnChangedPhoto = listener;
    }

    @Override
    protected void showFileName(PhotoInfo photoInfo) {
        // A null photo or a null file name leaves both the field and mCurrentName unchanged.
        if (photoInfo != null) {
            String filename = photoInfo.getFileName();
            if (filename != null) {
                mFileNameEdit.setText(filename);
                mCurrentName = filename;
            }
        }
    }

    @Override
    public AlertDialog.Builder setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        return super.setOnItemSelectedListener(onItemSelectedListener);
    }

    @Override
    protected void showTakenPlace(PhotoInfo aPhotoInfo) {
        super.showTakenPlace(aPhotoInfo);
    }

    /**
     * Sets the place text directly, with no lookup.
     */
    protected void showMoreTakenPlace(String takenPlace) {

        mTakenPlace.setText(takenPlace);

    }

    @Override
    protected void onUpdatePhotoDetail(PhotoInfo photoInfo) {
        // Other PhotoInfo types are ignored, which leaves mFilePathFull null.
        if (photoInfo != null && photoInfo instanceof PhotoSDCardInfo) {
            mFilePath.setText(SDCardController.convertFilePath(((PhotoSDCardInfo) photoInfo).getFilePath()));
            mFilePathFull = photoInfo.getFilePath().toString();
            mSize.setText(photoInfo.getSize());

            String resolution = "";

            // The resolution stays empty unless both sides are positive and a formatted string
            // exists; for example, 0 by 480 shows nothing.
            if (photoInfo.getResolution() == null) {
                resolution = "";
            } else if (photoInfo.getResolution().width > 0 && photoInfo.getResolution().height > 0) {
                if (photoInfo.getResolution().getFormatedResolution() != null) {
                    resolution = photoInfo.getResolution().getFormatedResolution();
                } else {
                    resolution = "";
                }
            }
            mResolution.setText(resolution);
            mType.setText(photoInfo.getType());
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Runs on both gaining and losing focus because hasFocus is not checked; either way the
        // single button is swapped for the OK and cancel pair, and nothing here swaps it back.
        Log.d("==>", "Focus launch buttons");
        mOktoCancel.setVisibility(View.GONE);
        button_layout_editable.setVisibility(View.VISIBLE);
        mOk.setVisibility(View.VISIBLE);
        mCancel.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case (R.id.button_ok):
            Log.d("==>Rename by click ", "==>Rename by clicking OK");
            onRename();
            break;
        // Cancel and the single OK button only send the message, and this click attaches no data
        // to it.
        case (R.id.button_cancel):
            Log.d("==>Close Dialog by click ", "==>Close Dialog by clicking cancel"+msg.what);
            msg.sendToTarget();
            break;
        case (R.id.button_ok_to_cancel):
            Log.d("==>Close Dialog by click ", "==>Close Dialog by clicking OK"+msg.what);
            msg.sendToTarget();
            break;
        case (R.id.takenplace_map):
            Log.d("KYNT","---> start map view");
            startMapApplication();
            break;
        }
    }

    private void onRename() {
        String newName = mFileNameEdit.getText().toString().trim();
        // Each rejected name still sends the message after its toast, so the caller is notified as
        // it is on cancel.
        if (newName.equals("")) {
            Toast.makeText(ct, "name null", Toast.LENGTH_SHORT).show();
            msg.sendToTarget();
        } else if (newName.equals(mCurrentName)) {
            Toast.makeText(ct, jp.co.zallanor.yubee.R.string.filename_not_changed, Toast.LENGTH_SHORT).show();
            msg.sendToTarget();

        } else if (isFileExtensionChanged(newName)) {
            Toast.makeText(ct, jp.co.zallanor.yubee.R.string.can_not_rename_file_extension, Toast.LENGTH_SHORT).show();
            msg.sendToTarget();
        } else {
            try {
                String oldpath = mFilePathFull;
                File from = new File(oldpath);
                Log.d("Old path", "==>" + oldpath);
                Log.d("Old path length ", "==>" + mFilePath.length());
                Log.d("Current file length", "==>" + mCurrentName.length());
                // Assumes the full path ends with the current name. For /sdcard/DCIM/a.jpg with
                // current name a.jpg, the last five characters are cut to give /sdcard/DCIM/, and
                // the new name b.jpg then yields /sdcard/DCIM/b.jpg.
                String newpath = oldpath.substring(0, mFilePathFull.length() - mCurrentName.length());
                Log.d("New path after cut", "==>" + newpath);
                Log.d("New path to create", "==>" + newpath + newName);
                String pathtosend = newpath + newName;
                File to = new File(pathtosend);
                // The URI is looked up by the old path, so it must happen before renaming; when no
                // URI is found, the file is not renamed.
                Uri uri = ImageInfoUtil.queryImageUriByFilePath(mContext, oldpath);

                if (uri != null && from.renameTo(to)) {
                    Log.d("Rename physical done", "==>" + newpath + newName);
                    ContentValues values = new ContentValues();
                    values.put(ImageColumns.DISPLAY_NAME, newName);

                    // Both the display name and the stored file path are updated so that the row
                    // matches the renamed file.
                    values.put(ImageColumns.DATA, newpath + newName);

                    // The file on disk is already renamed at this point; if the database update
                    // matches no row, the file is renamed back to its old name.
                    int value = ct.getContentResolver().update(uri, values, null, null);
                    if (value > 0) {
                        Log.d(TAG, "Update DB OK");
                        Toast.makeText(ct, "Rename successfully", Toast.LENGTH_SHORT).show();
                        Log.d("New path to send back", "==>" + newpath + newName);
                        // Only a successful database update attaches the paths; the failure
                        // outcomes send the message with no data.
                        Bundle data = new Bundle();
                        data.putString(NEW_PATH, pathtosend); // 新いパス
                        data.putString(OLD_PATH, mFilePathFull); // 旧いパス
                        msg.setData(data);

                        if (mOnChangedPhoto != null) {
                            mOnChangedPhoto.onFilePathChanged(mFilePathFull, pathtosend);
                        }
                    } else {
                        Log.e(TAG, "Update DB FAILS");
                        to.renameTo(from);
                        Toast.makeText(ct, "Rename unsuccessfully", Toast.LENGTH_SHORT).show();
                    }

                } else {

                    Toast.makeText(ct, "Rename unsuccessfully", Toast.LENGTH_SHORT).show();
                }

                // Reached after success and after both failure outcomes; an exception anywhere in
                // the try is only logged, and this line is skipped.
                msg.sendToTarget(); // 決定ボタン、修了ボタンを押すと、終了する
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("==> Error Rename", e.toString());
            }
        }

    }

    private boolean isFileExtensionChanged(String newName) {
        // Starts as true, so any exception, such as one from a null mCurrentName, counts as a
        // changed extension.
        boolean changed = true;
        try {
            // Only the part from the last dot is compared: "a.b.jpg" against "x.jpg" compares
            // ".jpg" with ".jpg". A name with no dot counts as a changed extension.
            int newDot = newName.lastIndexOf('.');
            int currentDot = mCurrentName.lastIndexOf('.');
            if (newDot >= 0 && currentDot >= 0
                    && newName.substring(newDot).equals(mCurrentName.substring(currentDot))) {
                changed = false;
            }

        } catch (Exception e) {
            changed = true;
        }
        return changed;

    }
}
