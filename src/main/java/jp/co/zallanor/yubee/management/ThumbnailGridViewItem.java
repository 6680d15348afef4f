/*
 * Draws one cell of a thumbnail grid: an image, an optional caption, a check mark and a "new"
 * badge, all inflated from a layout into this RelativeLayout. Background calls go only to the
 * inner main layout, while padding goes to both it and this view. mEnabledCheckIcon gates the
 * check mark, so setCheckViewVisible and setChecked show the mark or the checked icon only while
 * setEnabledCheckIcon has turned it on.
 */
package jp.co.zallanor.yubee.management;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldarix.lib.util.Log;

import jp.co.zallanor.yubee.R;
import jp.co.zallanor.yubee.controller.ControllerUtil;

/**
 * カスタムなグリッドビューのアイテムクラス.
 *
 * 画像データ、テキスト、チェック有無を表示できる
 *
 */
public class ThumbnailGridViewItem extends RelativeLayout {
    
    private static final String TAG = "ThumbnailGridViewItem";
    
    protected ImageView mCheckView = null;
    protected ImageView mImageView = null;
    protected TextView mTextView = null;
    protected ImageView mIconNew = null;
    /**
     * While false, the check mark stays hidden and setChecked always picks the unchecked icon.
     */
    private boolean mEnabledCheckIcon = false;
    
    /**
     * コンストラクタ
     * @param context
     */
    public ThumbnailGridViewItem(Context context) {
        super(context);
        
        // レイアウトファイルを読み込み、メンバ変数に保存
        LayoutInflater.from(context).inflate(R.layout.thumbnail_grid_item, this, true);
        
        // These lookups must follow the inflate, which attaches the layout's children to this
        // view; before the inflate, findViewById finds none of them.
        mCheckView = (ImageView) findViewById(R.id.thumbnail_item_check);
        mImageView = (ImageView) findViewById(R.id.thumbnail_item_img);
        mTextView = (TextView) findViewById(R.id.thumbnail_item_text);
        mIconNew = (ImageView) findViewById(R.id.photolist_item_icon_new);
        
        // A fresh cell starts with no image, a hidden check mark and hidden text.
        mImageView.setImageBitmap(null);
        mImageView.setImageDrawable(null);
        setEnabledCheckIcon(false);
        setText(null);
    }
    
    /**
     * setBackgroundResourceメソッドのオーバーライド
     * thumbnail_main_layoutに適用
     *
     */
    @Override
    public void setBackgroundResource(int resid) {
        // Only the inner layout receives the background; this outer view's own background is left
        // unchanged, and the same holds for the color and drawable overrides below.
        findViewById(R.id.thumbnail_main_layout).setBackgroundResource(resid);
    }
    
    @Override
    public void setBackgroundColor(int color) {
        findViewById(R.id.thumbnail_main_layout).setBackgroundColor(color);
    }
    @Override
    public void setBackgroundDrawable(Drawable d) {
        findViewById(R.id.thumbnail_main_layout).setBackgroundDrawable(d);

    }
    
    /**
     * setPaddingメソッドのオーバーライド
     * thumbnail_main_layoutにも適用
     */
    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // Padding goes to both this view and the inner layout.
        super.setPadding(left, top, right, bottom);
        findViewById(R.id.thumbnail_main_layout).setPadding(left, top, right, bottom);
    }

    /**
     * ThumbnailGridViewからのデータのチェック状態表示（チェックアイコン表示有無）
     */
    public void setCheckViewVisible(boolean visible) {
        // The mark shows only when visible is true and the check icon is enabled; visible true
        // with the icon disabled still hides it.
        if (!visible || !mEnabledCheckIcon) {
            mCheckView.setVisibility(View.GONE);
        } else {
            mCheckView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * チェック状態に応じたアイコンをセット
     * @param checked
     */
    public void setChecked(boolean checked) {
        // With the check icon disabled, the unchecked image is set even when checked is true.
        if(checked && mEnabledCheckIcon) {
            setCheckViewImage(this.getResources()
            .getDrawable(R.drawable.ic_checked));
        } else {
            setCheckViewImage(this.getResources()
                    .getDrawable(R.drawable.ic_unchecked));
        }
    }

    /**
     * 未読写真か否か
     * @param flag
     */
    public void setUnreadPhoto(boolean flag) {
        if(flag) {
            mIconNew.setVisibility(View.VISIBLE);
        } else {
            mIconNew.setVisibility(View.GONE);
        }

    }
    
    /**
     * チェックアイコン表示の有効設定を保持する
     * @param enabled
     */
    public void setEnabledCheckIcon(boolean enabled) {
        // The flag is stored before the visibility change so that later setChecked and
        // setCheckViewVisible calls see it.
        mEnabledCheckIcon = enabled;
        if (enabled) {
            mCheckView.setVisibility(View.VISIBLE);
        } else {
            mCheckView.setVisibility(View.GONE);
        }
    }

    /**
     * ThumbnailGridViewからのデータのテキストセット
     */
    public void setText(String name) {
        // null hides the caption completely, while an empty string still shows the TextView.
        if (name == null) {
            mTextView.setVisibility(View.GONE);
        } else {
            mTextView.setVisibility(View.VISIBLE);
            mTextView.setText(name);
        }
    }

    /**
     * ThumbnailGridViewからのデータのサムネイルセット
     * @param drawable
     */
    public void setThumbnailImage(Drawable drawable) {
        // A null drawable is logged and replaced by the small unavailable thumbnail. Any Exception
        // or OutOfMemoryError is printed and swallowed, so a failed load does not crash the grid.
        try {
            if (drawable == null) {
                Log.e(TAG, "set thumbnail fail");
                drawable = ControllerUtil.getUnAvailableThumbnailSmall(getContext());
            }
            mImageView.setImageDrawable(drawable);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * ThumbnailGridViewからのデータのチェック状態画像セット
     */
    public void setCheckViewImage(Drawable drawable) {
        // A null drawable is ignored, and the current check image stays.
        if (drawable != null) {
            mCheckView.setImageDrawable(drawable);
        }
    }

    /**
     * サムネイル画像の表示エリアを返す
     * @return
     */
    public ImageView getImageView() {
        return mImageView;
    }
}
