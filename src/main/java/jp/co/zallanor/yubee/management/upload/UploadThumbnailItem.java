/*
 * Grid cell for the upload picker: it turns on the check icon, hides the caption text and draws
 * the photo's small thumbnail, falling back to an unavailable placeholder when there is no image
 * or loading fails.
 */
package jp.co.zallanor.yubee.management.upload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import jp.co.zallanor.yubee.R;
import jp.co.zallanor.yubee.controller.ControllerUtil;
import jp.co.zallanor.yubee.data.photo.PhotoInfo;
import jp.co.zallanor.yubee.management.PhotoGridViewItem;

public class UploadThumbnailItem extends PhotoGridViewItem {

    private static final String TAG = "PicasaUploadThumbnailItem";

    public UploadThumbnailItem(Context pContext) {
        super(pContext);
        // The check icon uses the add-description drawable and is made visible here; setPhotoInfo
        // only toggles its enabled state from the photo's selection.
        setCheckViewImage(getResources().getDrawable(R.drawable.ic_add_description));
        mImageView.setBackgroundColor(Color.TRANSPARENT);
        setCheckViewVisible(true);
        mTextView.setVisibility(View.GONE);
    }

    @Override
    public void setPhotoInfo(PhotoInfo pPhotoInfo) {

        try {
            // Clearing first stops a recycled cell from showing the previous photo's image, even
            // when pPhotoInfo is null.
            mImageView.setImageBitmap(null);
            mImageView.setImageDrawable(null);
            mPhotoInfo = pPhotoInfo;
            if (pPhotoInfo == null) {
                return;
            }
            setEnabledCheckIcon(mPhotoInfo.isSelected());
            // Order of preference: small bitmap, then small drawable, then the placeholder.
            Bitmap bm = pPhotoInfo.getThumbnailBitmapSmall();
            if (bm == null) {
                if (pPhotoInfo.getThumbnailDrawableSmall() != null) {
                    setThumbnailImage(pPhotoInfo.getThumbnailDrawableSmall());
                } else {
                    mImageView.setImageDrawable(ControllerUtil.getUnAvailableThumbnailSmall(getContext()));
                }
            } else {
                mImageView.setImageBitmap(pPhotoInfo.getThumbnailBitmapSmall());
            }
            // Success returns here, so the fallback below runs only after an exception or
            // OutOfMemoryError.
            return;
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        // Fall back to the unavailable thumbnail after a failure
        try {
            mImageView.setImageDrawable(ControllerUtil.getUnAvailableThumbnailSmall(getContext()));
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }
}
