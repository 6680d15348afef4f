/*
 * Colors the selected row's text with its own color and every other row with the base text color,
 * then sets each row's text; the base class inflates and sizes the row.
 */
package com.soldarix.lib.util.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * This Adapter is useful for View that need selectable String list like a Spinner with no selectable item.
 *
 */
public class SelectedTextColorAdapter extends SelectedTextAdapter{
	private static final String TAG = "SelectedTextColorAdapter";
	
	protected int mSelectedTextColor = Color.BLACK;

	public SelectedTextColorAdapter(Context context, int textViewResourceId, String[] objects) {
        super(context, textViewResourceId, objects);
    }
	
	@Override
	public void setSelectedPosition(int pos){
		mSelectedPos = pos;
		// inform the view of this change
		notifyDataSetChanged();
	}
	
	@Override
	public int getSelectedPosition(){
		return mSelectedPos;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View view = super.getView(position, convertView, parent);

		TextView label = (TextView) view;

		// Both branches set a color because a recycled row may still carry the other color from
		// the position it showed before.
		if (mSelectedPos == position) {
			label.setTextColor(mSelectedTextColor);
		}else{
			label.setTextColor(mTextColor);
		}
		
		String item = getItem(position);
		// A null item shows as an empty row.
		label.setText(item == null ? "" : item);
		
	    return view;
	}
	
	public void setSelectedTextColor(final int selectedTextColor ){
		mSelectedTextColor = selectedTextColor;
	}

}
