/*
 * Lets a GridView take the full height of all its rows, instead of a bounded height, while
 * auto-expand is on, which is the default.
 */
package com.soldarix.lib.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

public class GridViewAutoExpand extends GridView {
	private boolean mIsAutoExpanded = true;

	public GridViewAutoExpand(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
	}

	public GridViewAutoExpand(Context context) {
		this(context, null);
	}

	public GridViewAutoExpand(Context context, AttributeSet attr) {
		this(context, attr, 0);
	}

	public boolean isAutoExpanded() {
		return mIsAutoExpanded;
	}

	public void setAutoExpanded(boolean isAutoExpanded) {
		mIsAutoExpanded = isAutoExpanded;
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (isAutoExpanded()) {
			// MeasureSpec keeps the mode in the top two bits, so the size is shifted right by two
			// to fit. AT_MOST with that bound lets GridView measure every row.
			int expandSpec = MeasureSpec.makeMeasureSpec(
					Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
			super.onMeasure(widthMeasureSpec, expandSpec);

			ViewGroup.LayoutParams params = getLayoutParams();
			// Writing the measured height into the layout params gives the parent a fixed height
			// equal to the full content height.
			params.height = getMeasuredHeight();
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
