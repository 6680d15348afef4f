package com.soldarix.lib.util.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * This Adapter is useful for View that need selectable String list like a Spinner with no selectable item.
 *
 * Selected text gets a highlighted background and the selected text color.
 *
 */
public class SelectedTextBackgroundAdapter extends SelectedTextColorAdapter{
	private static final String TAG = "SelectedTextBackgroundAdapter";
	
	public static final int SELECTED_BG_COLOR = 0xe0ffc97a;
	
	private Drawable mTextSelectedDrawable = new ColorDrawable(SELECTED_BG_COLOR);

	public SelectedTextBackgroundAdapter(Context context, int textViewResourceId, String[] objects) {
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
			
		// Both branches set every styled property, since a recycled row may carry the other state.
		if (mSelectedPos == position) {
			label.setBackgroundDrawable(mTextSelectedDrawable);
			label.setTextColor(mSelectedTextColor);
			label.setSelected(true);
			// The selected row may wrap to several lines while the others stay single-line.
			label.setSingleLine(false);
		}else{
			label.setBackgroundColor(Color.TRANSPARENT);
			label.setTextColor(mTextColor);
			label.setSelected(false);
			label.setSingleLine();
		}
		
		String Item = getItem(position);
		if(Item == null){
			Item = "";
		}
		
		label.setText(Item);
		
		// Runs for every row after the branch above, so all rows end up selected regardless of
		// position.
		label.setSelected(true);
		
	    return view;
	}
	
	/**
	 * Only rows drawn later use the new drawable; no refresh is triggered here.
	 */
	public void setSelectedDrawable(final Drawable drawable){
		mTextSelectedDrawable = drawable;
	}

}
