/*
 * Provides a title bar that inflates the title_bar layout into itself and exposes a title text, a
 * progress indicator and left and right slots for extra views. Title and progress changes are
 * posted through a Handler created in the constructor. They therefore run later on the thread that
 * built the bar, even when called from another thread. The background setters also apply the same
 * background to the inner main layout.
 */
package com.soldarix.lib.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soldarix.lib.R;

public class TitleBar extends LinearLayout {
	private static final String TAG = "TitleBar";

	private LinearLayout mLayoutMoreLeft;
	private LinearLayout mLayoutMoreRight;
	private LinearLayout mMainLayout;
	private TextView mTitleText;
	private ProgressBar mProgressBar;
	/**
	 * Created without a Looper argument, so it is bound to the thread that constructs the view.
	 */
	private Handler mHandler;

	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mLayoutMoreLeft = null;
		mLayoutMoreRight = null;
		mMainLayout = null;
		mTitleText = null;
		mProgressBar = null;
		mHandler = new Handler();

		final LayoutInflater layoutInflater = LayoutInflater.from(context);
		layoutInflater.inflate(R.layout.title_bar, this, true);

		mTitleText = (TextView) findViewById(R.id.titlebar_text_left);
		mProgressBar = (ProgressBar) findViewById(R.id.titlebar_progress_bar);
		mLayoutMoreLeft = (LinearLayout) findViewById(R.id.titlebar_morelayout_left);
		mLayoutMoreRight = (LinearLayout) findViewById(R.id.titlebar_morelayout_right);
		mMainLayout = (LinearLayout) findViewById(R.id.titlebar_main);
	}

	public TitleBar(Context context) {
		this(context, null);
	}

	/**
	 * A null params falls back to wrap_content in both directions; the view is appended after any
	 * views already in the left slot.
	 */
	public void addLayoutLeft(View view, LayoutParams params) {
		if (params == null) {
			params = createDefaultLayoutParams();
		}
		mLayoutMoreLeft.addView(view, params);
	}

	public void addLayoutRight(View view, LayoutParams params) {
		if (params == null) {
			params = createDefaultLayoutParams();
		}
		mLayoutMoreRight.addView(view, params);
	}

	private LayoutParams createDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
	}


	/**
	 * The visibility change is posted, not applied immediately. INVISIBLE keeps the bar's space in
	 * the layout, so hiding it does not shift the title.
	 */
	public synchronized void showProgressBar(boolean value) {
		if (mProgressBar != null) {
			if (value == true) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mProgressBar.setVisibility(View.VISIBLE);						
					}
				});
				
			} else {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mProgressBar.setVisibility(View.INVISIBLE);						
					}
				});
			}
		}
	}

	/**
	 * A null title is ignored. Because the change is posted, getTitle called straight afterwards
	 * can still return the previous text.
	 */
	public void setTitle(final CharSequence title) {
		if ((title != null) && (mTitleText != null)) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mTitleText.setText(title);					
				}
			});
		}
	}

	/**
	 * Reads the text view directly and returns an empty string if the view was not found.
	 */
	public String getTitle() {
		if (mTitleText != null) {
			return mTitleText.getText().toString();
		}

		return "";
	}

	/**
	 * Each background override sets the outer view and the inflated main layout, so both show the
	 * same background.
	 */
	@Override
	public void setBackgroundColor(int color) {
		super.setBackgroundColor(color);
		mMainLayout.setBackgroundColor(color);
	}

	@Override
	public void setBackgroundDrawable(Drawable d) {
		super.setBackgroundDrawable(d);
		if (mMainLayout != null) {
			mMainLayout.setBackgroundDrawable(d);
		}
	}

	@Override
	public void setBackgroundResource(int resid) {
		super.setBackgroundResource(resid);
		mMainLayout.setBackgroundResource(resid);
	}

}
