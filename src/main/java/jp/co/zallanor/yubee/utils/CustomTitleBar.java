package jp.co.zallanor.yubee.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.soldarix.lib.views.TitleBar;

import jp.co.zallanor.yubee.R;

/**
 * App title bar: the library TitleBar plus a "taken date" button on the right that switches the
 * photo list between normal and taken-date grouping. The button is hidden until asked for.
 */
public class CustomTitleBar extends TitleBar {

	private LinearLayout mTakenDateGroup;

	private ImageView mTakenDateIcon;

	public CustomTitleBar(Context context) {
		super(context);

		mTakenDateGroup = new LinearLayout(context);
		mTakenDateGroup.setGravity(Gravity.CENTER_VERTICAL);
		mTakenDateGroup.setClickable(true);

		mTakenDateIcon = new ImageView(context);
		mTakenDateIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		mTakenDateIcon.setImageResource(R.drawable.ic_taken_date_mode);
		mTakenDateGroup.addView(mTakenDateIcon);

		mTakenDateGroup.setVisibility(View.GONE);
		addLayoutRight(mTakenDateGroup, null);
	}

	public void setOnTakenDateGroupClickListener(View.OnClickListener listener) {
		mTakenDateGroup.setOnClickListener(listener);
	}

	/**
	 * The pressed-looking icon marks that the taken-date grouping is on.
	 */
	public void setTakenDateModeIcon(boolean isTakenDateMode) {
		if (isTakenDateMode) {
			mTakenDateIcon.setImageResource(R.drawable.ic_taken_date_mode_press);
		} else {
			mTakenDateIcon.setImageResource(R.drawable.ic_taken_date_mode);
		}
	}

	public void setVisibleTakenDateButton(boolean isVisible) {
		mTakenDateGroup.setVisibility(isVisible ? View.VISIBLE : View.GONE);
	}
}
