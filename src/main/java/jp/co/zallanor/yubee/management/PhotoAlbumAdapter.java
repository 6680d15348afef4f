package jp.co.zallanor.yubee.management;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.soldarix.lib.util.Log;

import java.util.ArrayList;

import jp.co.zallanor.yubee.data.photo.PhotoAlbumInfo;
import jp.co.zallanor.yubee.utils.YubeeUtils;

/**
 * Adapter cho album ảnh
 */
public class PhotoAlbumAdapter extends BaseAdapter {
	// Tag Name
	private final static String TAG = "PhotoAlbumAdapter";

	// các Album ảnh
	private ArrayList<PhotoAlbumInfo> mItems = new ArrayList<PhotoAlbumInfo>();

	// context
	private Context mContext;

	// một cờ báo cáo xem một icon được đánh dấu có hiển thị hay không.
	private boolean mEnabledCheckIcon = false;

	// Màn hình hiện tại
	protected int mOrientation = Configuration.ORIENTATION_LANDSCAPE;

    /** Số lượng hàng. */
    private int mNumberRows = 2;

	/**
	 * Constructor
	 * 
	 * @param context
	 *            ,Pass context
	 */
	public PhotoAlbumAdapter(final Context context) {
		super();
		mContext = context;
		// The list starts empty; the adapter owns it until setListItems replaces it.
		mItems.clear();
		mOrientation = mContext.getResources().getConfiguration().orientation;
	}

	/**
	 * Hàm set chi tiết cho các view
	 * 
	 * @param context
	 * @param items
	 */
	public PhotoAlbumAdapter(final Context context,
			final ArrayList<PhotoAlbumInfo> items) {
		super();
		mContext = context;
		// The caller's list is kept by reference, not copied, so later changes to it show here
		// only after notifyDataSetChanged.
		mItems = items;
		mOrientation = mContext.getResources().getConfiguration().orientation;
	}

	/**
	 * get count item
	 */
	@Override
	public int getCount() {
		// A null list, possible after setListItems(null), counts as empty.
		return mItems == null ? 0 : mItems.size();
	}

	/**
	 * Removes the item at the specified location from the list.
     * @param index The position of the item to remove.
	 */
	public boolean removeItemAtIndex(int index) {
		// Only List.remove(int) is reached here, so an index outside the list throws instead of
		// returning false, and a stored null element also yields false.
		if (mItems != null && mItems.remove(index) != null) {
			return true;
		}
		return false;
	}
	
	/**
	 * Get item theo một vị trí
	 */
	@Override
	public Object getItem(final int position) {
		// Positions past the end give null instead of throwing; negative positions are not
		// guarded.
		return mItems == null ? null : (mItems.size() > position ? mItems
				.get(position) : null);
	}

	/**
	 * Get 1 Id ảnh
	 */
	@Override
	public long getItemId(final int position) {
		// The id is the position, so ids shift whenever items are inserted or removed.
		return position;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {
		final View convView = convertView;

		PhotoAlbumInfo albumInfo = null;
		try {
			if (position >= 0 && position < mItems.size()) {
				albumInfo = mItems.get(position);
			}
		} catch (final Exception ex) {
			ex.printStackTrace();
		}

		
		// A new view is also built when the album is missing, so a recycled view never keeps stale
		// album data.
		if (convView == null || albumInfo == null) {
			convertView = new PhotoAlbumItemView(mContext);
			((PhotoAlbumItemView) convertView).setEnabledCheckIcon(mEnabledCheckIcon);
		} else {
			convertView = (PhotoAlbumItemView) convView;
			((PhotoAlbumItemView) convertView).setEnabledCheckIcon(mEnabledCheckIcon);
		}

		// Cập nhật lại giá trị chiều dài của một Thumnail

		final int height = YubeeUtils.getScreenHeight(mContext)
				/ mNumberRows;

		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.FILL_PARENT, height);
		convertView.setLayoutParams(params);

		// Set lại dữ liệu cho Album mới.
		((PhotoAlbumItemView) convertView).setAlbumData(albumInfo);
		return convertView;
	}

	/**
	 * Xác nhận xem một icon đánh dấu có được hiển thị hay không.
	 * 
	 * @param enabled
	 *            , True để hiển thị icon đánh dấu, False để ẩn icon này.
	 */
	public void setEnabledCheckIcon(final boolean enabled) {
		mEnabledCheckIcon = enabled;
	}

	/**
	 * Insert 1 item
	 * 
	 * @param liPos
	 * @param item
	 */
	public synchronized void insert(final int liPos, final PhotoAlbumInfo item) {
		int i = liPos;
		// A position past the end appends; negative positions are not clamped.
		if (liPos > mItems.size()) {
			i = mItems.size();
		}
		mItems.add(i, item);
	}

	/**
	 * Add 1 album vào mảng
	 * 
	 * @param item
	 */
	public synchronized void addItem(final PhotoAlbumInfo item) {
		// Duplicates, by equals, are ignored.
		if (!mItems.contains(item)) {
			mItems.add(item);
		}
	}

	/**
	 * Xóa 1 đối tượng
	 * 
	 * @param item
	 */
	public synchronized void removeItem(final PhotoAlbumInfo item) {
		if (mItems.contains(item)) {
			mItems.remove(item);
		}
	}

	/**
	 * Set item in the list
	 * 
	 * @param items
	 */
	public synchronized void setListItems(final ArrayList<PhotoAlbumInfo> items) {
		// The list is not copied and may be null; getCount and getItem then report empty.
		mItems = items;
	}

	/**
	 * Update thay đổi dữ liệu
	 */
	public void onConfigurationChanged(final Configuration newConfig) {
		updateOrientation(newConfig.orientation);
	}

	/**
	 * Update Orientation
	 */
	public void updateOrientation(final int orientation) {
		// The orientation is stored only; row height here does not depend on it.
		mOrientation = orientation;
	}
	
	/**
	 * Xóa toàn bộ album và cập nhật lại view.
	 */
	public void clear() {
		if (mItems != null) {
			// Unlike freeMemories, this notifies the view so rows disappear at once.
			mItems.clear();
			notifyDataSetChanged();
		}
	}

	/**
     * clean up memories.
     */
    public synchronized void freeMemories() {
    	Log.d(TAG, "Free memories in Adapter Album...");
        int count;
        // Albums are cleaned before the list is emptied, and only those with a positive count; no
        // change is notified.
        if (mItems != null && (count = mItems.size()) > 0 ) {
        	PhotoAlbumInfo albumItem;
            for (int i=0; i<count; i++) {
            	albumItem = mItems.get(i);
                if (albumItem != null && albumItem.getCount() > 0) {
                	albumItem.clean();
                }
            }
            mItems.clear();
        }
    }
    
    /**
     * Set lại số dòng.
     * @param numberRows Số dòng hiển thị.
     */
    public void setNumberRows(int numberRows) {
    	// Takes effect on the next getView; zero would divide by zero there.
    	mNumberRows = numberRows;
	}
	
}
