/*
 * Provides a ListView that, while auto-expand is on (the default), measures itself tall enough for
 * all its rows instead of using the height limit its parent offers. The measured height is written
 * back into its layout params. Turning auto-expand off restores normal ListView measuring.
 */
package com.soldarix.lib.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ListView;

public class ListViewAutoExpand extends ListView {
	private boolean mIsAutoExpanded = true;

	public ListViewAutoExpand(Context context) { 
	    this(context, null); 
	} 

	public ListViewAutoExpand(Context context, AttributeSet attrs) { 
	    this(context, attrs, 0); 
	} 

	public ListViewAutoExpand(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle); 
	}

	public boolean isAutoExpanded() {
		return mIsAutoExpanded;
	}

	public void setAutoExpanded(boolean autoExpanded) {
		this.mIsAutoExpanded = autoExpanded;
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) { 
		if (isAutoExpanded()) {
			// MeasureSpec stores the mode in the top two bits, so the size must fit in 30 bits.
			// Integer.MAX_VALUE >> 2 is the largest size that fits, and with AT_MOST it lets every
			// row be measured.
			int expandSpec = MeasureSpec.makeMeasureSpec(
					Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
			super.onMeasure(widthMeasureSpec, expandSpec);
			
			ViewGroup.LayoutParams params = this.getLayoutParams();
			// Fixing the layout height to the measured value makes later layout passes keep the
			// fully expanded size.
			params.height = this.getMeasuredHeight();
		}
		else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
