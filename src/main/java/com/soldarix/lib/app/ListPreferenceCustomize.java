/*
 * ListPreference that keeps references to the title and summary text views each time its row is
 * bound, so callers can restyle them. The setters do nothing until onBindView has run at least
 * once. They then act on the views from the most recent binding.
 */
package com.soldarix.lib.app;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class ListPreferenceCustomize extends ListPreference {
	private TextView mTitleView = null;
	private TextView mSummaryView = null;

	public ListPreferenceCustomize(Context context) {
		super(context);
	}
	public ListPreferenceCustomize(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		// Both lookups may return null if the row layout lacks these ids; the setters guard
		// against that.
		mTitleView = (TextView)view.findViewById(android.R.id.title);
		mSummaryView = (TextView)view.findViewById(android.R.id.summary);
	}

	public void setTitleTextSize(float size) {
		if (null != mTitleView) {
			mTitleView.setTextSize(size);
		}
	}

	public void setTitleTextColor(int color) {
		if (null != mTitleView) {
			mTitleView.setTextColor(color);
		}
	}

	public void setSummaryTextSize(float size) {
		if (null != mSummaryView) {
			mSummaryView.setTextSize(size);
		}
	}
	public void setSummaryTextColor(int color) {
		if (null != mSummaryView) {
			mSummaryView.setTextColor(color);
		}
	}

	/**
	 * Null until the preference has been bound to a view.
	 */
	public TextView getTitleTextView() {
		return mTitleView;
	}

	public TextView getSummaryTextView() {
		return mSummaryView;
	}
}
