/*
 * Presents a dialog where the user picks one photo search condition (all photos, a date range, an
 * album, a folder or a file selection) and validates it before closing. Five radio buttons are
 * kept mutually exclusive by onCheckedChanged and processRadioGroup, which also enable only the
 * picker buttons that belong to the checked option. The chosen dates live in six year/month/day
 * fields that the date-picker listeners and setDateRange write, and getDateRangeValue turns them
 * into a DateRange of epoch-millisecond strings. Pressing OK runs checkCondition, then
 * saveSettingAction, then the listener set by setOnButtonOkClickListener. Cancel and the back key
 * clear every radio.
 */
package jp.co.zallanor.yubee.management;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soldarix.lib.util.Log;
import com.soldarix.lib.views.ToastMini;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import jp.co.zallanor.yubee.R;
import jp.co.zallanor.yubee.data.common.DateRange;
import jp.co.zallanor.yubee.data.common.ESearchType;
import jp.co.zallanor.yubee.data.photo.SlideShowAlbumInfo;

public class SearchPhotosDlg extends Dialog
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    public static final String TAG = "SearchDlg";
    /**
     * Same values as Activity's RESULT_OK, RESULT_CANCELED and RESULT_FIRST_USER.
     */
    protected static final int RESULT_OK = -1;
    protected static final int RESULT_CANCELED = 0;
    protected static final int RESULT_FIRST_USER = 1;
    public static final int CANCEL_RESULT_CODE = 0;
    public static final int OK_RESULT_CODE = 1;
    public static final int CHECK_ALL_RESULT_CODE = 2;
    public static final int CLEAR_ALL_RESULT_CODE = 3;

    protected static final String FILE_SPEC_REQUEST_KEY = "file_spec_request_key";
    protected static final int FILE_SPEC_REQUEST_CODE = 2;
    protected static final int ALBUM_SPEC_REQUEST_CODE = 3;
    /**
     * The five mode radios; processRadioGroup unchecks the others in code, so at most one of them
     * stays checked.
     */
    protected RadioButton mRadioAllPhoto;
    protected RadioButton mRadioDateRange;
    protected RadioButton mRadioAlbumSpec;
    protected RadioButton mRadioFolderSpec;
    protected RadioButton mRadioFileSpec;

    /**
     * Kept for string lookups, the toast and the progress dialog.
     */
    protected Context mContext;
    private EditText mFromDate;
    private EditText mToDate;
    /**
     * Selected start date as Calendar fields, with the month zero-based like Calendar.MONTH, so
     * January is 0; written by the start listener and setDateRange, read by getDateRangeValue and
     * used to seed the start picker.
     */
    private int mFromYear, mFromMonth, mFromDay;
    /**
     * Selected end date, with the same zero-based month rule as the start fields.
     */
    private int mToYear, mToMonth, mToDay;
    private Button mDatePickerFromBtn;
    private Button mDatePickerToBtn;
    private Button mFolderSpecBtn;
    private Button mFileSpecBtn;
    private Button mAlbumSpecBtn;

    /**
     * Display format for both date fields; a Calendar with MONTH 2 and day 7 formats with "/03/07"
     * at the end.
     */
    private SimpleDateFormat mDateFormat
            = new SimpleDateFormat("yyyy/MM/dd");

    /**
     * Stores the picked start date and echoes it into mFromDate; Calendar.getInstance keeps the
     * current time of day, which is harmless because only the date part is formatted.
     */
    private DatePickerDialog.OnDateSetListener mFromDateSetListener =
            new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    mFromYear = year;
                    mFromMonth = monthOfYear;
                    mFromDay = dayOfMonth;
                    Calendar tmpCal = Calendar.getInstance();
                    tmpCal.set(Calendar.YEAR, year);
                    tmpCal.set(Calendar.MONTH, monthOfYear);
                    tmpCal.set(Calendar.DATE, dayOfMonth);
                    String date = null;
                    date = mDateFormat.format(tmpCal.getTime());
                    mFromDate.setText(date);
                }
            };
    /**
     * Mirror of the start listener for the end-date fields and mToDate.
     */
    private DatePickerDialog.OnDateSetListener mToDateSetListener =
            new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    mToYear = year;
                    mToMonth = monthOfYear;
                    mToDay = dayOfMonth;
                    Calendar tmpCal = Calendar.getInstance();
                    tmpCal.set(Calendar.YEAR, year);
                    tmpCal.set(Calendar.MONTH, monthOfYear);
                    tmpCal.set(Calendar.DATE, dayOfMonth);
                    String date = null;
                    date = mDateFormat.format(tmpCal.getTime());
                    mToDate.setText(date);
                }
            };

    private ToastMini mToastMini;

    private Button mOKButton;
    private Button mCancelButton;

    /**
     * Called after a successful OK with this dialog and which set to 0; while null, OK only closes
     * the dialog.
     */
    private DialogInterface.OnClickListener mOnOkClickedListener = null;
    /**
     * Created in setupView with the searching message; no code in this class shows it.
     */
    protected ProgressDialog mProgressDialog = null;
    /**
     * Selection that checkCondition requires in folder and album mode; while null, OK is blocked
     * with a toast.
     */
    protected SlideShowAlbumInfo mSlideShowAlbumInfo = null;

    /**
     * Set in setupView; addViewToContentLayout appends to it, so that method needs setupView to
     * have run.
     */
    private LinearLayout mContentLayout = null;

    /**
     * Tests the radios in the order all-photo, album, folder, date range and returns the type for
     * the first one that is checked; with none of these four checked it returns null.
     */
    public ESearchType getSearchType() {

        if (mRadioAllPhoto.isChecked()) {
            return ESearchType.ALL;
        } else if (mRadioAlbumSpec.isChecked()) {
            return ESearchType.FOLDER_SPECIFICATION;
        } else if (mRadioFolderSpec.isChecked()) {
            return ESearchType.FOLDER_SPECIFICATION;
        } else if (mRadioDateRange.isChecked()) {
            return ESearchType.DATE_RANGE;
        } else {
            return null;
        }
    }

    /**
     * requestWindowFeature must come before setContentView, because Android rejects window feature
     * requests once content has been added. setupView binds the widgets before setupData writes
     * today's date into the date fields, and every picker button then starts disabled until a mode
     * is checked.
     */
    public SearchPhotosDlg(Context context) {
        super(context);
        mContext = context;

        requestWindowFeature(Window.FEATURE_LEFT_ICON);

        setContentView(R.layout.search_photos_dialog);
        setTitle(R.string.search_title);

        setFeatureDrawableResource(
                Window.FEATURE_LEFT_ICON,
                R.drawable.ic_dialog_menu_generic);

        setupView();
        setupData();
        setEnabledAllButtons(false);
    }

    /**
     * Looks up each widget by id and registers this dialog as its click or checked-change
     * listener, so a tap on a header layout checks that row's radio through onClick. An id missing
     * from the layout makes the following call throw a NullPointerException.
     */
    protected void setupView() {

        mContentLayout = (LinearLayout)findViewById(R.id.search_photos_layout_content);

        mToastMini = new ToastMini(mContext);

        mOKButton = (Button) findViewById(R.id.ok);
        mOKButton.setOnClickListener(this);

        mCancelButton = (Button) findViewById(R.id.cancel);
        mCancelButton.setOnClickListener(this);

        mRadioAllPhoto = (RadioButton) findViewById(R.id.rd_all_photo);
        mRadioAllPhoto.setOnCheckedChangeListener(this);

        mRadioDateRange = (RadioButton)findViewById(R.id.rd_date_range);
        mRadioDateRange.setOnCheckedChangeListener(this);

        mRadioFolderSpec = (RadioButton) findViewById(R.id.rd_folder_specification);
        mRadioFolderSpec.setOnCheckedChangeListener(this);

        mRadioAlbumSpec = (RadioButton) findViewById(R.id.rd_album_specification);
        mRadioAlbumSpec.setOnCheckedChangeListener(this);

        mRadioFileSpec = (RadioButton) findViewById(R.id.rd_file_specification);
        mRadioFileSpec.setOnCheckedChangeListener(this);

        mDatePickerFromBtn = (Button)findViewById(R.id.begin_date_picker_button);
        mDatePickerFromBtn.setOnClickListener(this);

        mDatePickerToBtn = (Button)findViewById(R.id.end_date_picker_button);
        mDatePickerToBtn.setOnClickListener(this);

        mFolderSpecBtn = (Button)findViewById(R.id.folder_specification_button);
        mFolderSpecBtn.setOnClickListener(this);

        mAlbumSpecBtn = (Button)findViewById(R.id.album_specification_button);
        mAlbumSpecBtn.setOnClickListener(this);

        mFileSpecBtn = (Button)findViewById(R.id.file_specification_button);
        mFileSpecBtn.setOnClickListener(this);

        mFromDate = (EditText)findViewById(R.id.from_date_value);
        mToDate = (EditText)findViewById(R.id.to_date_value);
        RelativeLayout allPhotoTitleLayout = (RelativeLayout)findViewById(R.id.all_photo_layout);
        allPhotoTitleLayout.setOnClickListener(this);
        RelativeLayout dateRangeTitleLayout = (RelativeLayout)findViewById(R.id.date_range_layout);
        dateRangeTitleLayout.setOnClickListener(this);

        RelativeLayout folderSpecificationTitleLayout = (RelativeLayout)findViewById(R.id.folder_specification_title_layout);
        folderSpecificationTitleLayout.setOnClickListener(this);
        RelativeLayout albumSpecificationTitleLayout = (RelativeLayout)findViewById(R.id.album_specification_title_layout);
        albumSpecificationTitleLayout.setOnClickListener(this);

        LinearLayout footerLayout
        = (LinearLayout) findViewById(R.id.footer_layout);

        footerLayout.setBackgroundColor(Color.BLACK);

        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setMessage(mContext.getString(R.string.searching_title));
    }
    protected void setEnabledAllButtons(boolean b) {
        setEnableButtonDateRangeGroup(false);
        setEnableFolderSpecGroup(false);
        setEnableFileSpecGroup(false);
        setEnableAlbumSpecGroup(false);
    }

    /**
     * Appends a view to the content area, and uses the view's default layout params when
     * layoutParms is null.
     */
    public void addViewToContentLayout(View view,
            ViewGroup.LayoutParams layoutParms) {
        if(layoutParms == null) {
            mContentLayout.addView(view);
        } else {
            mContentLayout.addView(view, layoutParms);
        }

    }

    /**
     * Seeds the dialog's data; here that means only the date range, with both ends set to today.
     */
    protected void setupData() {
        loadDateRange();
    }

    /**
     * Both ends are the current instant as an epoch-millisecond string, so both date fields first
     * show today's date.
     */
    protected void loadDateRange() {
        Calendar cal = Calendar.getInstance();

        String fromDate = String.valueOf(cal.getTimeInMillis());
        String toDate = String.valueOf(cal.getTimeInMillis());
        DateRange dateRange = new DateRange(fromDate, toDate);

        setDateRange(dateRange);
    }

    /**
     * Cancels any toast still on screen before showing the new one, so rapid messages replace each
     * other instead of queuing; a null message is ignored.
     */
    protected void showToastMsg(String msg) {
        if (msg != null) {
            mToastMini.cancel();
            mToastMini.show(msg, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Builds the count label as the currently string, a space, the count, a space and the photo
     * unit string; for a count of 12 the middle reads " 12 ".
     */
    protected void setNumberFileString(int numberFile) {
          TextView fileLabel =
            (TextView)findViewById(R.id.number_file_specification);

          StringBuilder sb = new StringBuilder();
          sb.append(mContext.getString(R.string.currently_title))
          .append(" ")
          .append(numberFile).append(" ")
          .append(mContext.getString(R.string.number_photo_string));

          String text = sb.toString();
          fileLabel.setText(text);
    }

    protected void setFolderSelectString(String folderSelect) {
        TextView folderSpecificationPath =
            (TextView)findViewById(R.id.folder_specification_path);
        folderSpecificationPath.setText(folderSelect);
    }
    protected void setAlbumSelectString(String albumSelect) {
        TextView albumSpecificationPath =
            (TextView)findViewById(R.id.album_specification_path);

        albumSpecificationPath.setText(albumSelect);
    }

    /**
     * Accepts a range only if neither end is later than today's 23:59:59 local time and from is
     * not after to. A from of tomorrow at 00:00:00 is later than end and fails; a from of today at
     * 00:00:00 with a to of yesterday at 23:59:59 fails the order test. Both strings must parse as
     * longs, or Long.valueOf throws NumberFormatException.
     */
    protected boolean checkConditionDateRange(DateRange dateRange) {

        long fromDate = Long.valueOf(dateRange.getFromDate());
        long toDate = Long.valueOf(dateRange.getToDate());

        boolean result = true;

        // cal starts at the current instant, so only the hour, minute and second fields change and
        // the date stays today.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        long end = cal.getTimeInMillis();

        if (fromDate > end) {
            result = false;
        } else if (toDate > end) {
            result = false;
        } else if (fromDate > toDate) {
            result = false;
        }

        return result;
    }

    /**
     * Rebuilds the range from the stored fields and widens it to whole days, with from at 00:00:00
     * and to at 23:59:59, both as epoch-millisecond strings. Picking the same day for both ends
     * therefore gives a span of just under 24 hours, which checkConditionDateRange then tests.
     */
    public DateRange getDateRangeValue() {
        Calendar fromCal = Calendar.getInstance();
        fromCal.set(Calendar.YEAR, mFromYear);
        fromCal.set(Calendar.MONTH, mFromMonth);
        fromCal.set(Calendar.DAY_OF_MONTH, mFromDay);
        fromCal.set(Calendar.HOUR_OF_DAY, 0);
        fromCal.set(Calendar.MINUTE, 0);
        fromCal.set(Calendar.SECOND, 0);
        String fromDate = String.valueOf(fromCal.getTimeInMillis());

        Calendar toCal = Calendar.getInstance();
        toCal.set(Calendar.YEAR, mToYear);
        toCal.set(Calendar.MONTH, mToMonth);
        toCal.set(Calendar.DAY_OF_MONTH, mToDay);
        toCal.set(Calendar.HOUR_OF_DAY, 23);
        toCal.set(Calendar.MINUTE, 59);
        toCal.set(Calendar.SECOND, 59);
        String toDate = String.valueOf(toCal.getTimeInMillis());

        DateRange dateRange = new DateRange(fromDate, toDate);
        return dateRange;
    }

    /**
     * Inverse of getDateRangeValue: it parses each epoch-millisecond string, stores the year,
     * month and day, and shows the formatted date when the EditText exists. The null checks allow
     * a call before setupView has bound the fields; a non-numeric string makes Long.parseLong
     * throw NumberFormatException.
     */
    protected void setDateRange(DateRange dateRange) {

        Calendar tmpCal = Calendar.getInstance();

        String fromDateLong = dateRange.getFromDate();
        tmpCal.setTimeInMillis(Long.parseLong(fromDateLong));
        mFromYear = tmpCal.get(Calendar.YEAR);
        mFromMonth = tmpCal.get(Calendar.MONTH);
        mFromDay = tmpCal.get(Calendar.DAY_OF_MONTH);
        String fromDate = mDateFormat.format(tmpCal.getTime());

        if(mFromDate != null) {
            mFromDate.setText(fromDate);
        }
        String toDateLong = dateRange.getToDate();
        tmpCal.setTimeInMillis(Long.parseLong(toDateLong));
        mToYear = tmpCal.get(Calendar.YEAR);
        mToMonth = tmpCal.get(Calendar.MONTH);
        mToDay = tmpCal.get(Calendar.DAY_OF_MONTH);
        String toDate = mDateFormat.format(tmpCal.getTime());

        if(mToDate != null) {
            mToDate.setText(toDate);
        }
    }
    /**
     * Holds the last start-date picker so that a second tap while it is showing does not open
     * another one.
     */
    private DatePickerDialog fromPickerDialog;

    /**
     * Opens a picker seeded with the stored start date, or returns early if one is already on
     * screen; mFromDateSetListener writes the result back.
     */
    private void showFromDatePickerDialog() {

        if(fromPickerDialog != null && fromPickerDialog.isShowing()) {
            return;
        }
        fromPickerDialog = new DatePickerDialog(getContext(), mFromDateSetListener, mFromYear, mFromMonth, mFromDay);
        fromPickerDialog.show();

    }

    /**
     * Same guard and seeding for the end-date picker.
     */
    private DatePickerDialog toPickerDialog;
    private void showToDatePickerDialog() {
        if(toPickerDialog != null && toPickerDialog.isShowing()) {
            return;
        }
        toPickerDialog = new DatePickerDialog(getContext(), mToDateSetListener, mToYear, mToMonth, mToDay);
        toPickerDialog.show();
    }

    /**
     * Both date buttons are switched together because a range needs both ends.
     */
    private void setEnableButtonDateRangeGroup(boolean b) {
        mDatePickerFromBtn.setEnabled(b);
        mDatePickerToBtn.setEnabled(b);
    }
    private void setEnableFolderSpecGroup(boolean b) {
        mFolderSpecBtn.setEnabled(b);
    }
    private void setEnableFileSpecGroup(boolean b) {
        mFileSpecBtn.setEnabled(b);
    }
    private void setEnableAlbumSpecGroup(boolean b) {
        mAlbumSpecBtn.setEnabled(b);
    }

    /**
     * Makes the radio with the given id the only checked one and enables only its picker buttons.
     * Checking date range, for example, unchecks the other four, enables both date buttons and
     * disables the folder, file and album buttons. The setChecked(false) calls fire
     * onCheckedChanged with false, which returns at once, so nothing recurses. An id that matches
     * no radio changes nothing.
     */
    protected void processRadioGroup(int id) {
        if (id == mRadioAllPhoto.getId()) {
            mRadioDateRange.setChecked(false);
            mRadioAlbumSpec.setChecked(false);
            mRadioFileSpec.setChecked(false);
            mRadioFolderSpec.setChecked(false);
            mDatePickerFromBtn.setEnabled(false);
            setEnableButtonDateRangeGroup(false);
            setEnableFolderSpecGroup(false);
            setEnableFileSpecGroup(false);
            setEnableAlbumSpecGroup(false);
        } else if (id == mRadioDateRange.getId()) {
            mRadioAllPhoto.setChecked(false);
            mRadioAlbumSpec.setChecked(false);
            mRadioFileSpec.setChecked(false);
            mRadioFolderSpec.setChecked(false);

            setEnableButtonDateRangeGroup(true);
            setEnableFolderSpecGroup(false);
            setEnableFileSpecGroup(false);
            setEnableAlbumSpecGroup(false);
        } else if (id == mRadioAlbumSpec.getId()) {
            mRadioDateRange.setChecked(false);
            mRadioAllPhoto.setChecked(false);
            mRadioFileSpec.setChecked(false);
            mRadioFolderSpec.setChecked(false);

            setEnableButtonDateRangeGroup(false);
            setEnableFolderSpecGroup(false);
            setEnableFileSpecGroup(false);
            setEnableAlbumSpecGroup(true);
        } else if(id == mRadioFileSpec.getId()) {
            mRadioDateRange.setChecked(false);
            mRadioAlbumSpec.setChecked(false);
            mRadioAllPhoto.setChecked(false);
            mRadioFolderSpec.setChecked(false);

            setEnableButtonDateRangeGroup(false);
            setEnableFolderSpecGroup(false);
            setEnableFileSpecGroup(true);
            setEnableAlbumSpecGroup(false);

        } else if(id == mRadioFolderSpec.getId()) {
            mRadioDateRange.setChecked(false);
            mRadioAlbumSpec.setChecked(false);
            mRadioFileSpec.setChecked(false);
            mRadioAllPhoto.setChecked(false);

            setEnableButtonDateRangeGroup(false);
            setEnableFolderSpecGroup(true);
            setEnableFileSpecGroup(false);
            setEnableAlbumSpecGroup(false);

        }
    }

    /**
     * Gate for OK: all photos always passes, date range must pass checkConditionDateRange, and
     * folder and album need mSlideShowAlbumInfo; any other state fails. Each failure shows its own
     * toast and returns false, which leaves the dialog open.
     */
    protected boolean checkCondition() {
        boolean result = true;
        if (mRadioAllPhoto.isChecked()) {
            // nothing todo
        } else if (mRadioDateRange.isChecked()) {
            DateRange dateRangeValue = getDateRangeValue();
            result = checkConditionDateRange(dateRangeValue);
            if (!result) {
                showToastMsg(mContext.getString(R.string.date_range_invalid_msg));
            }
        } else if(mRadioFolderSpec.isChecked()) {
            if(mSlideShowAlbumInfo == null) {
                showToastMsg(mContext.getString(R.string.no_folder_select_msg));
                result = false;
            }
        } else if(mRadioAlbumSpec.isChecked()) {
            if(mSlideShowAlbumInfo == null) {
                showToastMsg(mContext.getString(R.string.no_albun_select_msg));
                result = false;
            }
        } else {
            showToastMsg(mContext.getString(R.string.no_search_condition_select_msg));
            result = false;
        }
        return result;
    }

    /**
     * Dispatches every click by view id. The header layouts only check their radio and leave the
     * rest to onCheckedChanged, while OK closes the dialog and notifies the listener only after
     * checkCondition passes.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.ok) {
            if (checkCondition()) {
                saveSettingAction();
                if (mOnOkClickedListener != null) {
                    // The listener receives this dialog as its DialogInterface and 0 as which.
                    mOnOkClickedListener.onClick(this, 0);
                }
            }
        } else if (v.getId() == R.id.cancel) {
            cancelAction();
        } else if(v.getId() == R.id.begin_date_picker_button) {
            showFromDatePickerDialog();
        } else if(v.getId() == R.id.end_date_picker_button) {
            showToDatePickerDialog();
        } else if(v.getId() == R.id.folder_specification_button) {
            showFolderPicker();
        } else if(v.getId() == R.id.album_specification_button) {
            showAlbumPicker();
        } else if(v.getId() == R.id.file_specification_button) {
            showFilePicker();
        } else if(v.getId() == R.id.all_photo_layout) {
            Log.d(TAG, "clickAllPhotoLayout");
            mRadioAllPhoto.setChecked(true);
        } else if(v.getId() == R.id.date_range_layout) {
            mRadioDateRange.setChecked(true);
        }else if(v.getId() == R.id.folder_specification_title_layout) {
            mRadioFolderSpec.setChecked(true);
        } else if(v.getId() == R.id.album_specification_title_layout) {
            mRadioAlbumSpec.setChecked(true);
        }

    }

    /**
     * Replaces any earlier listener; passing null removes it.
     */
    public void setOnButtonOkClickListener(DialogInterface.OnClickListener listener) {
        mOnOkClickedListener = listener;
    }

    /**
     * Empty here, so the file, album and folder buttons do nothing unless a subclass overrides
     * these hooks.
     */
    protected void showFilePicker() {
    }

    protected void showAlbumPicker() {
    }

    protected void showFolderPicker() {
    }

    /**
     * Dismisses the dialog, then unchecks every radio, so getSearchType returns null afterwards.
     */
    protected void cancelAction() {
        dismiss();
        clearAllCheckRadioBtns();
    }

    /**
     * Only closes the dialog; onClick calls the OK listener after this returns.
     */
    protected void saveSettingAction() {
        Log.d(TAG, "on saveSetting()");
        dismiss();
    }

    /**
     * Each of these setters takes View.VISIBLE, INVISIBLE or GONE and applies it to a whole option
     * block.
     */
    public void setVisibilityGroupAll(int visibility) {
            View groupAllPhotoTitle = findViewById(R.id.all_photo_main_layout);
            groupAllPhotoTitle.setVisibility(visibility);
    }
    public void setVisibilityGroupDateRange(int visibility) {
        View groupDateRangeTitle = findViewById(R.id.date_range_main_layout);
        groupDateRangeTitle.setVisibility(visibility);
    }
    public void setVisibilityGroupFileSpec(int visibility) {
        View groupFileSpecTitle = findViewById(R.id.file_specification_main_layout);
        groupFileSpecTitle.setVisibility(visibility);
    }
    public void setVisibilityGroupFolderSpec(int visibility) {
        View groupFolderSpecTitle = findViewById(R.id.folder_specification_main_layout);
        groupFolderSpecTitle.setVisibility(visibility);
    }
    public void setVisibilityGroupAlbum(int visibility) {
        View groupAlbumSpecTitle = findViewById(R.id.album_specification_main_layout);
        groupAlbumSpecTitle.setVisibility(visibility);
    }

    /**
     * Returns the current album or folder selection, or null while none is set.
     */
    public SlideShowAlbumInfo getAlbumValue() {
        return mSlideShowAlbumInfo;
    }

    /**
     * Back clears the radios first, and the key event still goes to the superclass, which handles
     * the back press as usual.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            clearAllCheckRadioBtns();
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * The null checks allow a call before setupView has bound the radios. Unchecking fires
     * onCheckedChanged with false, which is ignored, so the picker buttons keep their enabled
     * state.
     */
    protected void clearAllCheckRadioBtns() {
        if(mRadioAllPhoto != null) {
            mRadioAllPhoto.setChecked(false);
        }
        if(mRadioDateRange != null) {
            mRadioDateRange.setChecked(false);
        }
        if(mRadioAlbumSpec != null) {
            mRadioAlbumSpec.setChecked(false);
        }
        if(mRadioFileSpec != null) {
            mRadioFileSpec.setChecked(false);
        }
        if(mRadioFolderSpec != null) {
            mRadioFolderSpec.setChecked(false);
        }
    }

    /**
     * Only logs the request and result codes; the data intent is not read.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult=requestCode=" + requestCode
            + ", resultCode=" + resultCode);
    }

    /**
     * Reacts only when a radio becomes checked; the unchecks made by processRadioGroup arrive with
     * false and are ignored.
     */
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(isChecked) {
            processRadioGroup(buttonView.getId());
        }
    }
}
