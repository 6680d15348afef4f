/*
 * Lays out children in a fixed grid of equal cells and moves a one-based row and column cursor
 * with D-pad keys. onMeasure divides the padded size by the column and row counts, which come from
 * XML attributes or the setters, and stores the cell size. onLayout then places child i at column
 * i % columns and row i / columns using that stored size, so measure must run before layout. The
 * view listens to its own key events. onKey, onFocusChanged and the clear methods cast the child
 * at the cursor's index to ImageView, so every child must be an ImageView. Static factories build
 * slide animations for the children.
 */
package com.soldarix.lib.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.GridLayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.soldarix.lib.R;

public class GridLayout extends ViewGroup implements View.OnKeyListener {

private int mColumnWidth;
private int mRowHeight;
private int mNumColumns;
private int mNumRows;
/**
 * mCol and mRow form a one-based cursor whose child index is (mRow - 1) * mNumColumns + (mCol -
 * 1); for example, row 2, column 3 in a 3-column grid is index 5.
 */
private int mCol = 1;
private int mRow = 1;
private int mNext = 0;
private int mBack = 0;

public GridLayout(Context context) {
	this(context, null);
}

public GridLayout(Context context, AttributeSet attrs) {
	this(context, attrs, 0);
}

public GridLayout(Context context, AttributeSet attrs, int defStyle) {
	super(context, attrs, defStyle);

	TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GridLayout, defStyle, 0);

	// Both counts default to 1. A value of 0 makes the divisions in onMeasure and the modulo in
	// onLayout and onKey throw ArithmeticException.
	mNumColumns = a.getInt(R.styleable.GridLayout_numColumns, 1);
	mNumRows = a.getInt(R.styleable.GridLayout_numRows, 1);
	
	setFocusable(true);
        setOnKeyListener(this);
	
	a.recycle();
}

public void setNumColumns(int numCol) {
	mNumColumns = numCol;
}

public int getNumColumns() {
	return mNumColumns;
}

public void setNumRows(int numRow) {
	mNumRows = numRow;
}

public int getNumRows() {
	return mNumRows;
}

public int getRow() {
	return mRow;
}

public int getCol() {
	return mCol;
}

@Override
protected void attachLayoutAnimationParameters(View child, LayoutParams params, int index, int count) {
	GridLayoutAnimationController.AnimationParameters animationParams =
		(GridLayoutAnimationController.AnimationParameters) params.layoutAnimationParameters;

	if (animationParams == null) {
		animationParams = new GridLayoutAnimationController.AnimationParameters();
		params.layoutAnimationParameters = animationParams;
	}

	animationParams.count = count;
	animationParams.index = index;
	animationParams.columnsCount = mNumColumns;
	animationParams.rowsCount = mNumRows;

	// Index 5 in 3 columns gives column 2, row 1, which is the same cell onLayout gives that
	// child.
	animationParams.column = index % mNumColumns;
	animationParams.row = index / mNumColumns;

}

@Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

	int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
	int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);

	int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
	int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

	// The cell size is derived from an exact or maximum size, and an unbounded parent dimension
	// gives no size to divide.
	if (widthSpecMode == MeasureSpec.UNSPECIFIED || heightSpecMode == MeasureSpec.UNSPECIFIED) {
		throw new RuntimeException("GridLayout cannot have UNSPECIFIED dimensions");
	}

	final int width = widthSpecSize - getPaddingLeft() - getPaddingRight();
	final int height = heightSpecSize - getPaddingTop() - getPaddingBottom();

	// Integer division drops the remainder, so 1000 px wide with 3 columns gives 333 px cells and
	// leaves 1 px unused at the right.
	mColumnWidth = width / mNumColumns;
	mRowHeight = height / mNumRows;

	int columnWidth = mColumnWidth;
	int rowHeight = mRowHeight;

	final int count = getChildCount();
	for (int i = 0; i < count; i++) {
		final View child = getChildAt(i);

		int childWidthSpec = MeasureSpec.makeMeasureSpec(columnWidth, MeasureSpec.EXACTLY);
		int childheightSpec = MeasureSpec.makeMeasureSpec(rowHeight, MeasureSpec.EXACTLY);

		child.measure(childWidthSpec, childheightSpec);
		child.setPadding(0, 0, 0, 0);
	}

	setMeasuredDimension(widthSpecSize, heightSpecSize);
}

@Override
protected void onLayout(boolean changed, int l, int t, int r, int b) {

	final int columns = mNumColumns;

	final int paddingLeft = getPaddingLeft();
	final int paddingTop = getPaddingTop();

	final int columnWidth = mColumnWidth;
	final int rowHeight = mRowHeight;

	final int count = getChildCount();
	for (int i = 0; i < count; i++) {
		final View child = getChildAt(i);

		// Gone children are skipped but keep their index, so their cell stays empty instead of
		// later children moving up.
		if (child.getVisibility() != GONE) {
			final int column = i % columns;
			final int row = i / columns;

			final int childLeft = paddingLeft + column * columnWidth;
			final int childTop = paddingTop + row * rowHeight;

			child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
		}
	}
}

public boolean onKey(View v, int keyCode, KeyEvent event) {
	boolean ret = false;
	if(event.getAction() == KeyEvent.ACTION_DOWN) {
		// On any key press the current cell's background is cleared first. getChildAt returns null
		// for an index past the last child.
		ImageView iv = (ImageView)getChildAt((mRow - 1) * mNumColumns + (mCol - 1));
		if(iv != null) {
			iv.setBackgroundDrawable(null);
		}
		
		setNextFocusDownId(0);
		// row is the number of rows in use, rounded up, and col is the number of columns in use;
		// for example, 7 children in 3 columns give inc 1, row 3 and col 3.
		int inc = getChildCount() % mNumColumns == 0 ? 0 : 1;
		int row = getChildCount() / mNumColumns + inc;
		int col = getChildCount() < mNumColumns ? getChildCount() : mNumColumns; 
		if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			if(col != 0) {
				// The cursor moves right only when a child exists at the next index, and at the
				// last column it wraps to column 1 of the next row. With 7 children in 3 columns,
				// from row 3 column 1 index 7 is empty, so the cursor stays.
				if(mCol != col) {
					iv = (ImageView)getChildAt((mRow - 1) * mNumColumns + mCol);
					if(iv != null) {
						ret = true;
						mCol ++;
					}
				} else {
					if(mRow < row) {
						ret = true;
						mCol = 1;
						mRow ++;
					}
				}
			}
		} else if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
			if(col != 0) {
				if(mCol != 1) {
					ret = true;
					mCol --;
				} else {
					if(mRow != 1) {
						ret = true;
						mRow --;
						mCol = mNumColumns;
					}
				}
			}
		} else if(keyCode == KeyEvent.KEYCODE_DPAD_UP) {
			if(row != 0) {
				if(mRow != 1) {
					ret = true;
					mRow --;
				}
			}
		} else if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			if(row != 0) {
				if(mRow != row) {
					// If the cell directly below is empty but a lower row exists, the cursor jumps
					// to column childCount % mNumColumns of that row. From row 2 column 3 with 7
					// children, index 8 is empty, so the cursor goes to row 3 column 1.
					iv = (ImageView)getChildAt(mRow * mNumColumns + (mCol - 1));
					if(iv != null) {
						ret = true;
						mRow ++;
					} else if(mRow < row) {
						mCol = getChildCount() % mNumColumns;
						ret = true;
						mRow ++;
					}
				}
			}
		}
		
		// ENTER and DPAD_CENTER click the cell under the cursor after any move. When ret stays
		// false, the key, such as a D-pad press at an edge, is not consumed and goes on to the
		// view's own handling.
		iv = (ImageView)getChildAt((mRow - 1) * mNumColumns + (mCol - 1));
		if(iv != null) {
			if(keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
				iv.performClick();
				ret = true;
			}
		}
	}
	
	return ret;
}

@Override
protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
	// Losing focus clears the background of the cursor's cell, and super is still called so the
	// focus state updates.
	ImageView iv = (ImageView)getChildAt((mRow - 1) * mNumColumns + (mCol - 1));
	if(iv != null) {
		if(!gainFocus)
			iv.setBackgroundDrawable(null);
	}
	super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
}

public void setFocus() {
	int childNum = getChildCount();
	for(int i = 0; i < childNum; i ++) {
		getChildAt(i).setBackgroundDrawable(null);
	}
	ImageView iv = (ImageView)getChildAt((mRow - 1) * mNumColumns + (mCol - 1));
}

public void clearFocus() {
	// This clears only the cursor cell's background and keeps the cursor position.
	ImageView iv = (ImageView)getChildAt((mRow - 1) * mNumColumns + (mCol - 1));
	if(iv != null) {
		iv.setBackgroundDrawable(null);
	}
}

public void clearPos() {
	// The cursor returns to the first cell, and the next-down focus target id is reset to 0.
	mRow = 1;
	mCol = 1;
	setNextFocusDownId(0);
}

public void setNextBackButton(int next, int back) {
	mNext = next;
	mBack = back;
}

	public static Animation createAnimationForChild(final int childIndex) {
		// Even indices start 1.1 of their own width to the left and odd indices start 1.1 to the
		// right, then slide horizontally to their laid-out spot over 2000 ms. Fill-after false
		// leaves no lasting offset.
		float x = ((childIndex & 1) == 0) ? -1.1f : 1.1f;

		TranslateAnimation trans = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF,
				x,
				TranslateAnimation.RELATIVE_TO_SELF,
				0f,
				TranslateAnimation.RELATIVE_TO_SELF,
				0f,
				TranslateAnimation.RELATIVE_TO_SELF,
				0f);

		trans.setInterpolator(new AccelerateDecelerateInterpolator());
		trans.setFillAfter(false);
		trans.setDuration(2000);

		return trans;
	}
	public static Animation createAnimationForChildLeft(final int childIndex) {
		// Y starts offset by the same fraction of the view's own height, so even children enter
		// from above-left and odd children from below-right.
		float x = ((childIndex & 1) == 0) ? -1.1f : 1.1f;

		TranslateAnimation trans = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF,
				x,
				TranslateAnimation.RELATIVE_TO_SELF,
				0f,
				TranslateAnimation.RELATIVE_TO_SELF,
				x,
				TranslateAnimation.RELATIVE_TO_SELF,
				0f);

		trans.setInterpolator(new AccelerateDecelerateInterpolator());
		trans.setFillAfter(false);
		trans.setDuration(2000);

		return trans;
	}
	public static Animation createAnimationForChildRight(final int childIndex) {
		// Y starts at the opposite of X, so even children enter from below-left and odd children
		// from above-right.
		float x = ((childIndex & 1) == 0) ? -1.1f : 1.1f;

		TranslateAnimation trans = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF,
				x,
				TranslateAnimation.RELATIVE_TO_SELF,
				0f,
				TranslateAnimation.RELATIVE_TO_SELF,
				0f - x,
				TranslateAnimation.RELATIVE_TO_SELF,
				0f);

		trans.setInterpolator(new AccelerateDecelerateInterpolator());
		trans.setFillAfter(false);
		trans.setDuration(2000);

		return trans;
	}

	public static Animation createAnimationReverseForChild(final int childIndex) {
		// This runs the other way, moving out from the laid-out position to 1.1 widths left (even)
		// or right (odd) in 1000 ms.
		float x = ((childIndex & 1) == 0) ? -1.1f : 1.1f;

		TranslateAnimation trans = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF,
				0f,
				TranslateAnimation.RELATIVE_TO_SELF,
				x,
				TranslateAnimation.RELATIVE_TO_SELF,
				0f,
				TranslateAnimation.RELATIVE_TO_SELF,
				0f);

		trans.setInterpolator(new AccelerateDecelerateInterpolator());
		trans.setFillAfter(false);
		trans.setDuration(1000);

		return trans;
	}
}
