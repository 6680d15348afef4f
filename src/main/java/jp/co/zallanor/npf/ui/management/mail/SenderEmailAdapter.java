/*
 * Backs the sender picker's ListView with a list of SenderEmailInfo, building or recycling one
 * SenderEmailItemView per row. The list constructor keeps the caller's list object itself, so
 * changes the picker makes to those entries appear on the next refresh. Every method that reads or
 * changes the list is synchronized on the adapter except getView.
 */
package jp.co.zallanor.npf.ui.management.mail;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.soldarix.lib.util.Log;

import java.util.ArrayList;

import jp.co.zallanor.npf.controller.mail.SenderMailUtil;
import jp.co.zallanor.npf.data.photo.SenderEmailInfo;

/**
 * show sender email list
 */
public class SenderEmailAdapter extends BaseAdapter
{
	private Context mContext;
    /**
     * Replaced, not copied, by the list constructor and by setListItems.
     */
    private ArrayList<SenderEmailInfo> mItems = new ArrayList<SenderEmailInfo>();
    
    private static final String TAG = "SenderEmailAdapter";   
    
    /**
     * constructor 
     * @param context
     */
	public SenderEmailAdapter(Context context)
	{
		super();
		mContext = context;
		mItems.clear();
	}
	/**
	 * constructor 
	 * @param context
	 * @param list ArrayList<SenderEmailInfo> sender email list
	 */
	public SenderEmailAdapter(Context context, ArrayList<SenderEmailInfo> list)
    {
        super();
        this.mContext = context;
        // Stored by reference, so later inserts and removals here also change the caller's list.
        mItems = list;
    }
	
	/**
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public synchronized int getCount()
	{
		return mItems.size();
	}
	
	/**
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public synchronized Object getItem(int position)
	{
		return mItems.get(position);
	}
	
	/**
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public synchronized long getItemId(int position)
	{
		// Row ids are positions, so an id does not stay with its entry across inserts or removals.
		return position;
	}
    
	/**
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Log.i(TAG, "on getView " + position);
		
		SenderEmailInfo emailInfo = mItems.get(position);
		SenderEmailItemView view = null;
		// A fresh view takes its text and check state from its constructor, and a recycled view is
		// rebound below. Both get the current entry as their tag, which the row's checkbox
		// listener writes to.
		if(convertView == null)
		{
			view = new SenderEmailItemView(mContext, emailInfo);
			view.setTag(emailInfo);
		}
		else
		{
			view = (SenderEmailItemView)convertView;
			// The tag is set before setCheck so that any checkbox callback updates this row's
			// entry rather than the one the view showed before.
			view.setTag(emailInfo);
			view.setEmailAddress(SenderMailUtil.formatSenderMailAddress(
                                    emailInfo.getSenderName(),emailInfo.getEmailAddress()));
			view.setCheck(emailInfo.isCheck());
		}
		
		return view;
	}
	
	public synchronized void insert(int id, SenderEmailInfo item)
    {
        // An index above the size becomes an append: with 3 items, insert(7, x) adds at index 3. A
        // negative id is not adjusted, and ArrayList.add throws.
        int index = (id > mItems.size()) ? mItems.size(): id;
        mItems.add(index, item);
        notifyDataSetChanged();
    }
	
	public synchronized void addItem(SenderEmailInfo item)
	{
		// Entries already present, judged by equals, are ignored and trigger no refresh.
		if(!mItems.contains(item))
		{
			mItems.add(item);
			notifyDataSetChanged();
		}
	}

	public synchronized void removeItem(SenderEmailInfo item)
	{
		if(mItems.contains(item))
        {
			mItems.remove(item);
			notifyDataSetChanged();
		}
	}
	
	public synchronized void setListItems(ArrayList<SenderEmailInfo> list)
	{
		// No notifyDataSetChanged is called here, so the caller must request a refresh.
		mItems = list;
	}
}
