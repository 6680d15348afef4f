package jp.co.zallanor.yubee.management;

import android.app.ActivityGroup;
import android.os.Bundle;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;

import com.soldarix.lib.tab.ActivityTabElementBottom;

import jp.co.zallanor.yubee.controller.ControllerUtil;

/**
 * Abstract base class for activities in Tab overlay mode.
 */
public abstract class ActivityTabElementCustome extends ActivityTabElementBottom {

    /*
     * (non-Javadoc)
     * @see com.soldarix.lib.tab.ActivityTabElementBottom#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(final Bundle icicle) {
        super.onCreate(icicle);
    }

    /** check show slideshow button. */
    public void startCheckingSlideshowTab() {
        ActivityGroup parent = getParentActivity();
        // Every UI call is forwarded to the tab group parent when there is one; when this activity
        // has no such parent, the call is silently ignored.
        if (parent != null && parent instanceof ActivityTabGroupCustome) {
            ((ActivityTabGroupCustome) parent).startCheckingSlideshowTab();
        }
    }

    /**
     * Sets the slideshow btn size.
     * @param w the new slideshow btn width
     * @param h the new slideshow btn height
     */
    public void setSlideshowBtnSize(int w, int h) {
        ActivityGroup parent = getParentActivity();
        if (parent != null && parent instanceof ActivityTabGroupCustome) {
            ((ActivityTabGroupCustome) parent).setSlideshowBtnSize(w, h);
        }
    }

    /**
     * Show slideshow btn.
     * @param show true to show the slideshow button, false to hide it.
     */
    public void showSlideshowBtn(boolean show) {
        ActivityGroup parent = getParentActivity();
        if (parent != null && parent instanceof ActivityTabGroupCustome) {
            ((ActivityTabGroupCustome) parent).showSlideshowBtn(show);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared controller resources every time any tab element is destroyed.
        ControllerUtil.cleanResource();
    }

    /**
     * Show progress bar.
     * @param isShow true: show progress bar else false
     */
    public void showProgressBar(boolean isShow) {
        ActivityGroup parent = getParentActivity();
        if (parent != null && parent instanceof ActivityTabGroupCustome) {
            ((ActivityTabGroupCustome) parent).showProgressBar(isShow);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean value = super.onCreateOptionsMenu(menu);
        // Menu item 16 from the parent class is taken out of this activity's options menu.
        menu.removeItem(16);

        return value;
    }

    @Override
    public void setTitle(CharSequence title) {
        // The title is shown in the parent's title bar, and the activity's own title is not set.
        ActivityGroup parent = getParentActivity();
        if (parent != null && parent instanceof ActivityTabGroupCustome) {
            ((ActivityTabGroupCustome) parent).setTitle(title);
        }
    }

    /**
     * Sets the visible taken date button.
     * @param isVisible the new visible taken date button
     */
    public void setVisibleTakenDateButton(boolean isVisible) {
        ActivityGroup parent = getParentActivity();
        if (parent != null && parent instanceof ActivityTabGroupCustome) {
            ((ActivityTabGroupCustome) parent).setVisibleTakenDateButton(isVisible);
        }
    }

    /**
     * Sets the on taken date group click listener.
     * @param e the new on taken date group click listener
     */
    public void setOnTakenDateGroupClickListener(View.OnClickListener e) {
        ActivityGroup parent = getParentActivity();
        if (parent != null && parent instanceof ActivityTabGroupCustome) {
            ((ActivityTabGroupCustome) parent).setOnTakenDateGroupClickListener(e);
        }
    }

    /**
     * Sets the taken date mode icon.
     * @param isTakenDateMode the new taken date mode icon
     */
    public void setTakenDateModeIcon(boolean isTakenDateMode) {
        ActivityGroup parent = getParentActivity();
        if (parent != null && parent instanceof ActivityTabGroupCustome) {
            ((ActivityTabGroupCustome) parent).setTakenDateModeIcon(isTakenDateMode);
        }
    }

    /**
     * Returns the title bar.
     * @return the title bar
     */
    public String getTitleBar() {
        ActivityGroup parent = getParentActivity();
        if (parent != null && parent instanceof ActivityTabGroupCustome) {
            // Returns an empty string when there is no tab group parent.
            return ((ActivityTabGroupCustome) parent).getTitleBar();
        }
        return "";
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        ActivityGroup parent = getParentActivity();
        // The parent receives the touch first, and the return value comes from this activity's own
        // handling.
        if (parent != null && parent instanceof ActivityTabGroupCustome) {
            ((ActivityTabGroupCustome) parent).onTouchEvent(ev);
        }
        return super.onTouchEvent(ev);
    }

    protected abstract boolean isTherePhotosForSlideshow();

    protected abstract void onRefreshEvent();

    protected abstract void onStartSlideshow();

    protected abstract void onSearchEvent();
}
