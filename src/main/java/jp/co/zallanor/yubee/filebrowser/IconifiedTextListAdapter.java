package jp.co.zallanor.yubee.filebrowser;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.List;

import jp.co.zallanor.yubee.utils.YubeeUtils;

/**
 * Grid adapter of the SD card folder chooser: one IconifiedGridViewItem per entry, each one
 * screen height / number of rows tall.
 */
public class IconifiedTextListAdapter extends BaseAdapter {

	private Context mContext;

	private List<IconifiedText> mItems;

	private int mNumberRows;

	public IconifiedTextListAdapter(Context context, List<IconifiedText> items) {
		mContext = context;
		mItems = items;
		mNumberRows = YubeeUtils.getNumberRowInPhotoListScreen(context);
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		IconifiedGridViewItem itemView;
		if (convertView == null) {
			itemView = new IconifiedGridViewItem(mContext);
		} else {
			itemView = (IconifiedGridViewItem) convertView;
		}

		int height = YubeeUtils.getScreenHeight(mContext) / mNumberRows;
		itemView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, height));

		itemView.setIconifiedItem(mItems.get(position));
		return itemView;
	}

	/**
	 * Takes effect on the next getView.
	 */
	public void setNumberRows(int numberRows) {
		mNumberRows = numberRows;
	}

	/**
	 * The screen height changed, so the items are laid out again.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		notifyDataSetChanged();
	}
}
