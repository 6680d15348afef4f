/*
 * String array adapter that keeps a selected position, a first visible position, a text size and a
 * text color for subclasses; getView only inflates or reuses the row and sets its size, leaving
 * the text and color to subclasses that call it first.
 */
package com.soldarix.lib.util.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class SelectedTextAdapter extends ArrayAdapter<String>{
	private static final String TAG = "SelectedAdapter";
	
	/**
	 * -1 matches no position, so no row starts out selected.
	 */
	protected int mSelectedPos = -1;
	protected int mFirstVisibleItemPos = 0;
	protected int textViewResourceId = 0;
	protected float textSize = 16;
	protected int mTextColor = Color.WHITE;

	public SelectedTextAdapter(Context context, int textViewResourceId, String[] objects) {
        super(context, textViewResourceId, objects);
        this.textViewResourceId = textViewResourceId;
    }
	
	public void setSelectedPosition(int pos){
		// The list then calls getView again, which is where the new selection gets drawn.
		mSelectedPos = pos;
		// inform the view of this change
		notifyDataSetChanged();
	}
	
	public void setTextSize(float size){
		textSize = size;
	}
	
	public int getSelectedPosition(){
		return mSelectedPos;
	}
	
	public int getFirstVisibleItemPos() {
		return mFirstVisibleItemPos;
	}
	
	public void setTextColor(final int color){
		mTextColor = color;
	}

	public void setFirstVisibleItemPos(int firstVisibleItemPos) {
		mFirstVisibleItemPos = firstVisibleItemPos;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(textViewResourceId, null);
		}

		// The root of the row layout must be a TextView, or this cast throws.
		TextView label = (TextView) v;
		label.setTextSize(textSize);
	    return label;
	}
}
