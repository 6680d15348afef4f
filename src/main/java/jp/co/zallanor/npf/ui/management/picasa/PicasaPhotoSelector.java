/*
 * Turns the Picasa photo grid into a selection screen: tapping a photo toggles it, and check-all
 * or clear-all applies one state to every photo on a worker thread. Each change goes through
 * setSelection, which inserts into or deletes from SlideshowPicasaDBUtil and flips the in-memory
 * selected flag only when that call succeeds, so the flag follows the stored state. The OK and
 * Cancel buttons, the title bar and the taken-date button are hidden, and the context menu offers
 * only details.
 */
package jp.co.zallanor.npf.ui.management.picasa;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.View;

import com.soldarix.lib.data.EThumbnailState;
import com.soldarix.lib.util.Log;

import jp.co.zallanor.npf.controller.slideshow.SlideshowPicasaDBUtil;
import jp.co.zallanor.npf.data.photo.PhotoPicasaInfo;
import jp.co.zallanor.photoframe.R;
import jp.co.zallanor.yubee.data.photo.PhotoInfo;
import jp.co.zallanor.yubee.utils.MenuDef;

public class PicasaPhotoSelector extends PicasaPhotoListActivity
{
    private final static String TAG = "PicasaPhotoSelector";

    private SlideshowPicasaDBUtil mSlideshowPicasaUtil = null;

    /**
     * Create new activity
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        Log.i(TAG, "onCreate");
        // init util to selected
        mSlideshowPicasaUtil = new SlideshowPicasaDBUtil(this);

        // init onCreate
        super.onCreate(savedInstanceState);
        setEnableFooterLayout(true);
        setVisibilityCancelBtn(View.GONE);
        setVisibilityOkBtn(View.GONE);

        // enable this flag
        if (null != mGridViewAdapter)
        {
            mGridViewAdapter.setEnabledCheckIcon(true);
        }

        // disable taken date button
        setVisibleTakenDateButton(false);
    }

    @Override
    protected boolean isEnabledTitleBar()
    {
        return false;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        menu.setHeaderTitle(getString(R.string.menu));
        // Only the details item; the parent's context items are not added.
        menu.add(0, MenuDef.MENU_DETAILS, 0, getString(R.string.menu_details));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);

        // Drops the parent's item with id 1; returning true keeps the rest of the menu shown.
        menu.removeItem(1);

        return true;
    }

    @Override
    protected void onClickedPhotoItem(PhotoInfo photoInfo, int position)
    {

        if (photoInfo != null)
        {
            // Toggles the photo: selected becomes deselected and the reverse; if the insert or
            // delete fails, the flag stays and the refresh shows the old state.
            boolean isChecked = photoInfo.isSelected();

            setSelection(photoInfo, !isChecked);

            notifyDataChanged();
        }

    }

    @Override
    protected void onClickCheckAll()
    {
        if (null != mPhotoList)
        {
            new CheckClearAllProcessing(true).start();
        }
    }

    @Override
    protected void onClickClearAll()
    {
        if (null != mPhotoList)
        {
            new CheckClearAllProcessing(false).start();
        }
    }

    /**
     * Runs the bulk change off the UI thread, because each changed photo needs an insert or delete
     * call; the progress dialog covers the whole pass, and the grid is refreshed once at the end
     * rather than per photo.
     */
    private class CheckClearAllProcessing extends Thread
    {
        private boolean checkAll = false;

        public CheckClearAllProcessing(boolean checkAll)
        {
            this.checkAll = checkAll;
        }

        @Override
        public void run()
        {
            showProgressDlg(true);
            for (PhotoInfo photoInfo : mPhotoList)
            {
                if (null != photoInfo)
                {
                    setSelection(photoInfo, checkAll);
                }
            }

            notifyDataChanged();
            showProgressDlg(false);
        }

    }

    private void setSelection(PhotoInfo photoInfo, boolean selected)
    {

        // Photos whose small thumbnail failed to load are never selected or deselected.
        if (photoInfo.getThumbnailSmallState() != EThumbnailState.LOAD_FAIL)
        {

            // Together the two tests pass only when the current flag differs from the requested
            // one: requested true with current false inserts, requested false with current true
            // deletes, and an unchanged state makes no call at all.
            if (!photoInfo.isSelected() || !selected)
            {
                if (photoInfo.isSelected() || selected)
                {
                    if (selected)
                    {

                        // insert
                        boolean result = mSlideshowPicasaUtil.insertPhoto(photoInfo);
                        // set selected
                        if (result)
                        {
                            photoInfo.setSelected(selected);
                        }
                    }
                    else
                    {
                        // delete
                        String photoId =
                                ((PhotoPicasaInfo) photoInfo).getPicasaPhotoInfo().getPhotoID();
                        boolean result = mSlideshowPicasaUtil.deletePhoto(photoId);

                        // set selected
                        if (result)
                        {
                            photoInfo.setSelected(selected);
                        }
                    }

                }
            }
        }
    }
}
