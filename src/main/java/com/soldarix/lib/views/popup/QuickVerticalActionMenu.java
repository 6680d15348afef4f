package com.soldarix.lib.views.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.soldarix.lib.R;

import java.util.ArrayList;

/**
 * Popup listing ActionItems one under another next to an anchor view. It opens above the anchor
 * when there is more room there, otherwise below, with an arrow pointing at the anchor; a list
 * too long for the screen scrolls. Item clicks are handled by the items' own listeners.
 */
public class QuickVerticalActionMenu {

	private final View mAnchor;
	private final Context mContext;
	private final PopupWindow mWindow;
	private final View mRootView;
	private final ViewGroup mTrack;
	private final ImageView mArrowUp;
	private final ImageView mArrowDown;
	private final ArrayList<ActionItem> mActionItems = new ArrayList<ActionItem>();

	public QuickVerticalActionMenu(View anchor) {
		mAnchor = anchor;
		mContext = anchor.getContext();

		mRootView = LayoutInflater.from(mContext).inflate(R.layout.popup, null);
		mTrack = (ViewGroup) mRootView.findViewById(R.id.tracks);
		mArrowUp = (ImageView) mRootView.findViewById(R.id.arrow_up);
		mArrowDown = (ImageView) mRootView.findViewById(R.id.arrow_down);

		mWindow = new PopupWindow(mContext);
		// A background is needed for a touch outside to dismiss the popup.
		mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mWindow.setTouchable(true);
		mWindow.setFocusable(true);
		mWindow.setOutsideTouchable(true);
		mWindow.setContentView(mRootView);
	}

	public void addActionItem(ActionItem action) {
		mActionItems.add(action);
		mTrack.addView(action, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * @return the added item whose id is itemId, or null
	 */
	public ActionItem findItem(int itemId) {
		for (ActionItem item : mActionItems) {
			if (item.getId() == itemId) {
				return item;
			}
		}
		return null;
	}

	public void show() {
		int[] location = new int[2];
		mAnchor.getLocationOnScreen(location);
		Rect anchorRect = new Rect(location[0], location[1], location[0] + mAnchor.getWidth(),
				location[1] + mAnchor.getHeight());

		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;

		mArrowUp.setVisibility(View.VISIBLE);
		mArrowDown.setVisibility(View.GONE);
		mRootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		mRootView.measure(View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.AT_MOST),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int rootWidth = mRootView.getMeasuredWidth();
		int rootHeight = mRootView.getMeasuredHeight();

		// Centred on the anchor, but kept inside the screen.
		int x = anchorRect.centerX() - rootWidth / 2;
		if (x + rootWidth > screenWidth) {
			x = screenWidth - rootWidth;
		}
		if (x < 0) {
			x = 0;
		}

		int spaceAbove = anchorRect.top;
		int spaceBelow = screenHeight - anchorRect.bottom;
		boolean onTop = spaceAbove > spaceBelow;
		int height;
		int y;
		if (onTop) {
			height = Math.min(rootHeight, spaceAbove);
			y = anchorRect.top - height;
		} else {
			height = Math.min(rootHeight, spaceBelow);
			y = anchorRect.bottom;
		}

		showArrow(onTop ? mArrowDown : mArrowUp, onTop ? mArrowUp : mArrowDown,
				anchorRect.centerX() - x);

		mWindow.setWidth(rootWidth);
		mWindow.setHeight(height);
		mWindow.showAtLocation(mAnchor, Gravity.NO_GRAVITY, x, y);
	}

	/**
	 * Shows the arrow on the anchor's side with its tip at requestedX inside the popup.
	 */
	private void showArrow(ImageView showArrow, ImageView hideArrow, int requestedX) {
		// Only the upper arrow took part in the measuring; both have the same size.
		int arrowWidth = mArrowUp.getMeasuredWidth();
		ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) showArrow.getLayoutParams();
		param.leftMargin = Math.max(0, requestedX - arrowWidth / 2);
		showArrow.setLayoutParams(param);
		showArrow.setVisibility(View.VISIBLE);
		hideArrow.setVisibility(View.GONE);
	}

	public void dismiss() {
		mWindow.dismiss();
	}

	public boolean isShow() {
		return mWindow.isShowing();
	}
}
