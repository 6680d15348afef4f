/*
 * Stand-in for the free version's ad bar: it shows a placeholder in the ad slot and loads no ads.
 */
package jp.co.zallanor.yubee.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import jp.co.zallanor.yubee.R;

/**
 * Bar at the bottom of the tab screens, holding the ad slot.
 */
public class BottomBar extends LinearLayout {

	/**
	 * Width of the slot in landscape, in dp (a standard banner width).
	 */
	private static final int SLOT_WIDTH_LANDSCAPE = 320;

	private View mAdSlot;

	public BottomBar(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		LayoutInflater.from(context).inflate(R.layout.bottom_bar, this, true);
		mAdSlot = findViewById(R.id.bottom_bar_admod);
	}

	/**
	 * In portrait the slot spans the bar; in landscape it keeps the banner width, centred.
	 */
	public void updateLayout(int orientation) {
		int width = ViewGroup.LayoutParams.MATCH_PARENT;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			width = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, SLOT_WIDTH_LANDSCAPE, getResources().getDisplayMetrics());
		}
		mAdSlot.setLayoutParams(new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
	}
}
