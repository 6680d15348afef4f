/*
 * List adapter over MailAccount entries, where each row is a MailAccountListViewItem filled by
 * setMailAccountInfo and reused when a recycled view is passed in. A null list counts as empty in
 * getCount, getItem and the add methods. getChecked returns the first account marked as selected.
 */
package jp.co.zallanor.npf.ui.management.mail;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.soldarix.lib.util.BaseCustomAdapter;
import com.soldarix.mail.data.MailAccount;

import java.util.ArrayList;

import jp.co.zallanor.yubee.data.photo.PhotoInfo;

public class MailAccountAdapter extends BaseCustomAdapter {

	protected ArrayList<MailAccount> mItemsList = new ArrayList<MailAccount>();

	public MailAccountAdapter(Context context, ArrayList<MailAccount> items) {
		super(context);

		// Keeps the caller's list object itself, so later adds and clears also change the caller's
		// list.
		mItemsList = items;
	}

	@Override
	public int getCount() {
		return (mItemsList == null) ? 0 : mItemsList.size();
	}

	@Override
	public Object getItem(int position) {
		return (mItemsList == null) ? null : mItemsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public synchronized void addItem(MailAccount item) {

		if (mItemsList == null) {
			mItemsList = new ArrayList<MailAccount>();
		}

		mItemsList.add(item);
		// Passes the new item's index, for example 3 when the list held 3 items.
		notifyDataSetChanged(mItemsList.size() - 1);
	}

	public synchronized void addItem(MailAccount item, int position) {

		if (mItemsList == null) {
			mItemsList = new ArrayList<MailAccount>();
		}

		// ArrayList throws IndexOutOfBoundsException for a position below 0 or above the current
		// size.
		mItemsList.add(position, item);
		notifyDataSetChanged(position);
	}

	public synchronized void removeItem(PhotoInfo item) {
		if (mItemsList != null) {
			mItemsList.remove(item);
			notifyDataSetChanged();
		}
	}

	public void setItemsList(ArrayList<MailAccount> itemsList) {
		// Clearing the old list also empties it for anyone else holding it. No change notification
		// is sent, so the caller must send one.
		if (mItemsList != null && mItemsList != itemsList) {
			mItemsList.clear();
			mItemsList = null;
		}

		mItemsList = itemsList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Assumes a non-null list, and that recycled views are always MailAccountListViewItem.
		MailAccount itemInfo = mItemsList.get(position);

		MailAccountListViewItem item;

		if (convertView == null) {
			item = new MailAccountListViewItem(mContext);
		} else {
			item = (MailAccountListViewItem) convertView;
		}

		item.setMailAccountInfo(itemInfo);

		return item;
	}
	
	/**
	 * Skips null entries and stops at the first selected account. Returns null when none is
	 * selected.
	 */
	public MailAccount getChecked()
	{
		MailAccount result = null;
		for(int i = 0; mItemsList != null && i < mItemsList.size(); i++)
		{
			if(mItemsList.get(i) != null)
			{
				if(mItemsList.get(i).isSelected())
				{
					result = mItemsList.get(i);
					break;
				}
			}
		}
		return result;
	}
}
