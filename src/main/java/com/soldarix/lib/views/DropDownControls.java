package com.soldarix.lib.views;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.soldarix.lib.R;
import com.soldarix.lib.util.Log;
import com.soldarix.lib.util.adapter.SelectedTextAdapter;
import com.soldarix.lib.util.adapter.SelectedTextBackgroundAdapter;

/**
 * A drop-down selector that shows its items in a list inside a popup window.
 */
public class DropDownControls extends LinearLayout {

    private static final String TAG = "DropDownControls";

    private LinearLayout mMainLayout;

    private TextView mTextView = null;

    private int mDropDownHeight = LayoutParams.WRAP_CONTENT;


    private int mDropDownWidth = LayoutParams.WRAP_CONTENT;

    private final DropDownItemClickListener mDropDownItemClickListener = new DropDownItemClickListener();

    //mFirstItemPosition is initialized as -1 to indicate no item has been picked yet;
    //after an item is picked it holds the first visible position of the list, which
    //is restored when the drop down is shown again
    private int mFirstItemPosition  = -1;

    private boolean mDropDownDismissedOnCompletion = true;

    // Temporary rect used to read the padding of the popup background
    private final Rect mTempRect = new Rect();

    private Filter mFilter;

    private boolean mDropDownAlwaysVisible = false;

    private ListAdapter mAdapter;


    private PassThroughClickListener mPassThroughClickListener;
    private PopupWindow mPopupWindow;

    private AdapterView.OnItemSelectedListener mItemSelectedListener;
    private AdapterView.OnItemClickListener mItemClickListener;


    private DropDownListView mDropDownList;
    private Drawable mDropDownListHighlight;
    private Drawable mBgDropdownNormal = null;
    private Drawable mBgDropdownSelected = null;
    private Drawable mBgDropdownDisabled = null;
    private int xOffset = 0;
    private int yOffset = 0;

    private int mDropDownWidthDetal = 0;

    /**
     * <p>Create a new DropDownControls for the specified context.</p>
     *
     * @param context The Context the view is running in, through which it can
     *        access the current theme, resources, etc.
     */
    public DropDownControls(Context context) {
        this(context, null);
    }

    /**
     * {@inheritDoc}
     */
    public DropDownControls(Context context, AttributeSet attrs) {
        super(context, attrs);

        setFocusable(false);

        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.dropdown_controls, this, true);

        mTextView =  (TextView) findViewById(R.id.pulldown_text);
        mMainLayout = (LinearLayout) findViewById(R.id.dropdown_main);

        // The popup reads its styling from the same attribute set as this view.
        mPopupWindow = new PopupWindow(context, attrs);
        // These calls need mPopupWindow, so they must follow its creation.
        setDropDownBackgroundResource(R.drawable.bg_list04);
        setDropDownListHighLight(R.drawable.highlight_bg);


        mPassThroughClickListener = new PassThroughClickListener();
        // Installed on super so it can never be replaced; the overridden setOnClickListener only
        // swaps the wrapped listener, and the show/hide toggle always runs first.
        super.setOnClickListener(mPassThroughClickListener);
        // setDropdownBackgroundNormal applies at once and draws on mMainLayout, so it must follow
        // the inflate and findViewById.
        setDropdownBackgroundNormal(context.getResources().getDrawable(R.drawable.btn_dropdown_normal));
        setDropdownBackgroundDisabled(context.getResources().getDrawable(R.drawable.btn_dropdown_disabled));
        setDropdownBackgroundSelected(context.getResources().getDrawable(R.drawable.btn_dropdown_selected));
    }

    /**
     * <p>Private API to create the drop down.</p>
     */
    private int buildDropDown() {

        int otherHeights = 0;
        int height;

        // Built lazily on each show; a listener set with setOnItemSelectedListener while open
        // takes effect only on the next show.
        if (mDropDownList == null) {
        	Log.w(TAG, "build drop down - drop down list is null");
            Context context = getContext();
            mDropDownList = new DropDownListView(context);

            Drawable highlight = mDropDownListHighlight;
            if (highlight != null) {
                mDropDownList.setSelector(highlight);
            }
            mDropDownList.setAdapter(mAdapter);
            mDropDownList.setCacheColorHint(0);
            mDropDownList.setVerticalFadingEdgeEnabled(true);
            mDropDownList.setOnItemClickListener(mDropDownItemClickListener);
            mDropDownList.setFocusable(true);

            mDropDownList.setFocusableInTouchMode(true);

            if (mItemSelectedListener != null) {
            	mDropDownList.setOnItemSelectedListener(mItemSelectedListener);
            }
            mPopupWindow.setContentView(mDropDownList);
        }

        // getMaxAvailableHeight() subtracts the padding, so we put it back, to
        // get the available height for the entire popup window
        height = mPopupWindow.getMaxAvailableHeight(this, 0) + otherHeights;
        // Adds the background padding to the space below the anchor, e.g. 600 available with
        // padding 10 top and 12 bottom gives a popup height of 622.
        Drawable background = mPopupWindow.getBackground();
        if (background != null) {
            background.getPadding(mTempRect);
            height += mTempRect.top + mTempRect.bottom;
        }

        return height;
    }

   /**
    * mFilter is null while no adapter is set; only called from performCompletion, which needs an
    * adapter.
    */
   private CharSequence convertSelectionToString(Object selectedItem) {
        return mFilter.convertResultToString(selectedItem);
    }

    /**
     * The bound guarantees the adapter is Filterable, so the cast below cannot fail. For a
     * SelectedTextAdapter the label is synced to its selected position; items must be CharSequence
     * for that cast.
     */
    public <T extends ListAdapter & Filterable> void setAdapter(T adapter) {
        mAdapter = adapter;
        if (mAdapter != null) {
            mFilter = ((Filterable) mAdapter).getFilter();
        } else {
            mFilter = null;
        }

        if (mDropDownList != null) {
        	mDropDownList.setAdapter(mAdapter);
        }
        if (mAdapter != null && mAdapter instanceof SelectedTextAdapter) {
        	int pos = ((SelectedTextAdapter)mAdapter).getSelectedPosition();
        	// Out-of-range positions, including -1, leave the label unchanged.
        	if (pos >= 0 && pos < mAdapter.getCount()) {
                setText((CharSequence)(mAdapter.getItem(pos)));
        	}
        }
    }

    public void setDropDownSelectedDrawable(Drawable drawable) {
        if (mAdapter != null && mAdapter instanceof SelectedTextBackgroundAdapter) {
        	((SelectedTextBackgroundAdapter)mAdapter).setSelectedDrawable(drawable);        	
        }
    }
    
    /**
     * Moves the adapter's selected position and label, not the list highlight; does nothing unless
     * the adapter is a SelectedTextAdapter.
     */
    public void setSelection(int position) {
        if (mAdapter != null && mAdapter instanceof SelectedTextAdapter) {
        	((SelectedTextAdapter)mAdapter).setSelectedPosition(position);
        	int pos = ((SelectedTextAdapter)mAdapter).getSelectedPosition();
        	if (pos >= 0 && pos < mAdapter.getCount()) {
                setText((CharSequence)(mAdapter.getItem(pos)));
        	}
        }

    }
    public void setDropDownAlwaysVisible(boolean dropDownAlwaysVisible) {
        mDropDownAlwaysVisible = dropDownAlwaysVisible;
    }

    /**
     * <p>Sets the background of the drop-down list.</p>
     *
     * @param d the drawable to set as the background
     */
    public void setDropDownBackgroundDrawable(Drawable d) {
        mPopupWindow.setBackgroundDrawable(d);
    }

    /**
     * <p>Sets the background of the drop-down list.</p>
     *
     * @param id the id of the drawable to set as the background
     */
    public void setDropDownBackgroundResource(int id) {
        mPopupWindow.setBackgroundDrawable(
                getResources().getDrawable(id));
    }

    public void setDropDownListHighLight(Drawable drawable) {
    	mDropDownListHighlight = drawable;
    }

    public void setDropDownListHighLight(int resId) {
    	mDropDownListHighlight = getContext().getResources().getDrawable(resId);
    }

    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener l) {
        mItemSelectedListener = l;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
        mItemClickListener = l;
    }

    /**
     * Background setters target the inner main layout, which the state drawables also use.
     */
    public void setBackgroundResource(int resid) {
        mMainLayout.setBackgroundResource(resid);
    }

    public void setBackgroundDrawable(Drawable d) {
        mMainLayout.setBackgroundDrawable(d);
    }
    public void setBackgroundColor (int color) {
    	mMainLayout.setBackgroundColor(color);
    }

    /**
     * <p>Sets the height of the popup window. Normally you don't need to
     * setDropDownHeight as it fills all available space.</p>
     *
     * @param height the height in pixels
     */
    public void setDropDownHeight(int height) {
        mDropDownHeight = height;
    }

    /**
     * Indicates whether the popup menu is showing.
     *
     * @return True if the popup menu is showing, false otherwise
     */
    public boolean isPopupShowing() {
        return mPopupWindow.isShowing();
    }

    /**
     * <p>Set the position of the drop down's selection.</p>
     *
     * @param position The position to move the selector to.
     * @see #getListSelection()
     */
    public void setListSelection(int position) {
    	Log.d(TAG, "setList selection pos = " + position);
    	// No-op while the list is not built, i.e. before the first show or after any dismissal.
    	// Clearing the flag lets the selector be drawn.
    	if (mDropDownList != null) {
        	mDropDownList.mListSelectionHidden = false;
    		mDropDownList.setSelection(position);    		
    	}
    }

    /**
     * Get the position of the drop down's selection.
     * @return The position of the current selection, or {@link ListView#INVALID_POSITION} if
     *         there is no selection.
     * @see #setListSelection(int)
     */
    public int getListSelection() {
        // INVALID_POSITION whenever the popup is hidden, even if the list still exists.
        if (mPopupWindow.isShowing() && mDropDownList != null) {
            return mDropDownList.getSelectedItemPosition();
        } else {
            return ListView.INVALID_POSITION;
        }
    }


    public void setText(CharSequence text) {
        // Drops any pending input-method composition before replacing the text.
        mTextView.clearComposingText();
        mTextView.setText(text);
    }

    /**
     * Finish the selection
     *
     * @param view the clicked item view; it is passed to the
     * listener of onItemClick
     * @param position
     * @param id
     */
    private void performCompletion(View view, int position, long id) {
        if (isPopupShowing()) {
            Object selectedItem;
            // A negative position means the pick came from the list's current selection rather
            // than a click.
            if (position < 0) {
                selectedItem = mDropDownList.getSelectedItem();
            } else {
                selectedItem = mAdapter.getItem(position);
            }
            
            // Returns without touching the label, the listener or the saved position; the popup
            // stays open.
            if (selectedItem == null) {
            	Log.w(TAG, "performCompletion: no selected item");
                return;
            }

            setText(convertSelectionToString(selectedItem));
            	
            if (mItemClickListener != null) {
                DropDownListView list = mDropDownList;
                // The listener then gets the list's own selected view, position and id.
                if (view == null || position < 0) {
                    view = list.getSelectedView();
                    position = list.getSelectedItemPosition();
                    id = list.getSelectedItemId();
                }
                mItemClickListener.onItemClick(list, view, position, id);
            }
            
            // Must run before dismissDropDown below, which nulls mDropDownList; the saved position
            // is restored by showDropDown.
            mFirstItemPosition = mDropDownList.getFirstVisiblePosition();
            if (mAdapter instanceof SelectedTextAdapter) {
                ((SelectedTextAdapter)mAdapter).setSelectedPosition(position);
            }
        }

        // Reached even when the popup was not showing.
        if (mDropDownDismissedOnCompletion && !mDropDownAlwaysVisible) {
            dismissDropDown();
        }
    }

    /**
     * <p>Displays the drop down on screen.</p>
     */
    public void showDropDown() {
        int height = buildDropDown();

        int widthSpec = 0;
        int heightSpec = 0;

        // FILL_PARENT goes through the window layout mode; WRAP_CONTENT means anchor width minus
        // the delta, e.g. 300 - 20 = 280; any other value is taken as pixels.
        if (mDropDownWidth == ViewGroup.LayoutParams.FILL_PARENT) {
            widthSpec = ViewGroup.LayoutParams.FILL_PARENT;
        } else if (mDropDownWidth == ViewGroup.LayoutParams.WRAP_CONTENT) {
            mPopupWindow
                    .setWidth(getWidth() - mDropDownWidthDetal);

        } else {
            mPopupWindow.setWidth(mDropDownWidth);
        }

        if (mDropDownHeight == ViewGroup.LayoutParams.FILL_PARENT) {
            heightSpec = ViewGroup.LayoutParams.FILL_PARENT;
        } else if (mDropDownHeight == ViewGroup.LayoutParams.WRAP_CONTENT) {
            mPopupWindow.setHeight(height);
        } else {
            mPopupWindow.setHeight(mDropDownHeight);
        }

        // A spec of 0 leaves the explicit width or height set above in force.
        mPopupWindow.setWindowLayoutMode(widthSpec, heightSpec);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setTouchable(true);
        // Lets an input method stay usable while the popup is showing.
        mPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        mPopupWindow.setTouchInterceptor(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.d(TAG, "pop-up onTouch + view = " + v);
        		RectF rf = new RectF(getLeft(), getTop(), getRight(), getBottom());
        		if (rf.contains(event.getX(), -event.getY())) {
        			Log.w(TAG, "user click at text view - return now");
        			return true;
        		}
        		// Outside touches reach here because setOutsideTouchable is true; they dismiss and
        		// are consumed. Returning false lets the popup handle the touch normally.
        		if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
        			dismissDropDown();
        			return true;
        		}
				return false;
			}
        });
        
        mPopupWindow.showAsDropDown(this, xOffset, yOffset);
        // Runs after buildDropDown has created the list, otherwise setListSelection would do
        // nothing.
        setListSelection(mFirstItemPosition);
    }

    public void setDropDownXOffset(int offset) {
    	xOffset = offset; 
    }
    
    public void setDropDownYOffset(int offset) {
    	yOffset = offset; 
    }
    
    public void setDropDownWidthDelta(int offset) {
    	mDropDownWidthDetal = offset; 
    }
    /**
     * <p>Sets whether the drop-down should be dismissed when an item is selected.</p>
     *
     * @param dropDownDismissedOnCompletion <code>true</code> if the drop-down
     *                                      should be dismissed when an
     *                                      item is selected, <code>false</code>
     *                                      otherwise.
     */
    public void setDropDownDismissedOnCompletion(boolean dropDownDismissedOnCompletion) {
        mDropDownDismissedOnCompletion = dropDownDismissedOnCompletion;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Closes the popup before the anchor leaves the window.
        dismissDropDown();
        super.onDetachedFromWindow();
    }

    /**
     * <p>Dismisses the drop down.</p>
     */
    public void dismissDropDown() {
        // Resets the background to normal, or to disabled if the view is disabled.
        mPopupWindow.dismiss();
        mPopupWindow.setContentView(null);
        // Every dismissal throws the list away, so the next showDropDown builds a fresh one and
        // re-reads the adapter, highlight and item-selected listener.
        mDropDownList = null;
        setBackgroundDrawable(isEnabled() ? mBgDropdownNormal : mBgDropdownDisabled);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);

        // Losing window focus closes the popup unless it is meant to stay visible.
        if (!hasWindowFocus) {
            if (!mDropDownAlwaysVisible) {
                dismissDropDown();
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected  void  onFocusChanged (boolean focused, int direction,
            Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
    	Log.d(TAG, "onFocus changed focused = " + focused);

        // Same rule for losing view focus.
        if (!focused) {
            if (!mDropDownAlwaysVisible) {
                dismissDropDown();
            }
        }
    }



    /**
     * {@inheritDoc}
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        mPassThroughClickListener.mWrapped = l;
    }

    /**
     * <p>Wrapper class for a ListView. This wrapper can hijack the focus to
     * make sure the list uses the appropriate drawables and states when
     * displayed on screen within a drop down. The focus is never actually
     * passed to the drop down in this mode; the list only looks focused.</p>
     */
    private static class DropDownListView extends ListView {
        /*
         * When true, the list pretends to be in touch mode so that its
         * selection is not drawn.
         */
        private boolean mListSelectionHidden;

        /**
         * <p>Creates a new list view wrapper.</p>
         *
         * @param context this view's context
         */
        public DropDownListView(Context context) {
            // Uses the platform list style as the default.
            super(context, null, android.R.attr.listViewStyle);
        }

        @Override
        public boolean isInTouchMode() {
            // WARNING: Please read the comment where mListSelectionHidden is declared
            return mListSelectionHidden || super.isInTouchMode();
        }

        @Override
        public boolean hasWindowFocus() {
            return true;
        }

        @Override
        public boolean isFocused() {
            return true;
        }

        @Override
        public boolean hasFocus() {
            return true;
        }

        @Override
        protected int[] onCreateDrawableState(int extraSpace) {
            return super.onCreateDrawableState(extraSpace);
        }
    }



    private class DropDownItemClickListener implements AdapterView.OnItemClickListener {
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            performCompletion(v, position, id);
        }
    }

    private class PassThroughClickListener implements OnClickListener {

        private OnClickListener mWrapped;

        /**
         * {@inheritDoc}
         */
        public void onClick(View v) {
        	Log.d(TAG, "onClick " + v);
            onClickImpl();

            // The internal toggle always runs before the client listener.
            if (mWrapped != null) mWrapped.onClick(v);
        }
    }

    private void onClickImpl() {

        Log.d(TAG, "on click to Drop down text view");
    	// Clicks while disabled do not toggle, but the wrapped listener is still called.
    	if (isEnabled()) {
            if (mPopupWindow.isShowing()) {
            	dismissDropDown();
            } else {
            	showDropDown();
            	// Set after showing; any dismissal switches back to the normal background.
            	setBackgroundDrawable(mBgDropdownSelected);
            }
    	}
    }

    @Override
    public void setEnabled(boolean enabled) {
    	// Does not close a popup that is already open.
    	super.setEnabled(enabled);
    	if (enabled) {
    		setBackgroundDrawable(mBgDropdownNormal);
    	} else {
    		setBackgroundDrawable(mBgDropdownDisabled);    		
    	}
    }

    public void setupAdapter(String[] dialItems) {
        SelectedTextBackgroundAdapter arrayAdapter = new SelectedTextBackgroundAdapter(getContext(),
        		R.layout.list_item, dialItems);
        // Preselects the second item, index 1; with fewer than two items the label stays
        // unchanged.
        arrayAdapter.setSelectedPosition(1);
        setAdapter(arrayAdapter);
    }

    public void setDropDownWidth (int width) {
        mDropDownWidth = width;
    }

    public void setDropdownBackgroundNormal(Drawable background) {
    	mBgDropdownNormal = background;
    	// Only the normal background is applied immediately; selected and disabled wait for a
    	// state change.
    	setBackgroundDrawable(mBgDropdownNormal);
    }

    public void setDropdownBackgroundSelected(Drawable background) {
    	mBgDropdownSelected = background;
    }

    public void setDropdownBackgroundDisabled(Drawable background) {
    	mBgDropdownDisabled = background;
    }

    public TextView getTextView() {
    	return mTextView;
    }

    public void setDropDownTextSize(float size) {
        if (mAdapter != null && mAdapter instanceof SelectedTextAdapter) {
        	((SelectedTextAdapter)mAdapter).setTextSize(size);        	
        }

    }

    public SelectedTextAdapter getSelectedTextAdapter() {
        // Null for any adapter that is not a SelectedTextAdapter.
        if (mAdapter != null && mAdapter instanceof SelectedTextAdapter) {
        	return (SelectedTextAdapter)mAdapter;        	
        }
        return null;
    }

    public ListAdapter getDropDownAdapter() {
    	return mAdapter;
    }
}
