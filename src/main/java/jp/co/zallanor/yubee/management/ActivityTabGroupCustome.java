/*
 * Abstract tab-group activity base that adds a custom title bar, a bottom bar shown only in the
 * free version, and a slideshow button floating over the body. Slideshow clicks and menu items go
 * either to this activity's abstract hooks when it is the root, or to the current child tab
 * element when that child is an ActivityTabElementCustome. Touches feed a GestureDetector: scrolls
 * and flings show the button, and single taps toggle it. Each show posts a delayed message that
 * later asks to hide the button. onCreate must run first, because most methods use the bars and
 * button it builds.
 */
package jp.co.zallanor.yubee.management;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldarix.lib.app.ForceStopActivityReceiver;
import com.soldarix.lib.tab.ActivityTabElement;
import com.soldarix.lib.tab.ActivityTabGroupBottom;
import com.soldarix.lib.util.Log;

import jp.co.zallanor.yubee.R;
import jp.co.zallanor.yubee.controller.ControllerUtil;
import jp.co.zallanor.yubee.controller.ThemeController;
import jp.co.zallanor.yubee.data.common.EYubeeVersion;
import jp.co.zallanor.yubee.utils.BottomBar;
import jp.co.zallanor.yubee.utils.CustomTitleBar;
import jp.co.zallanor.yubee.utils.MenuDef;
import jp.co.zallanor.yubee.utils.YubeePhotoFrame;

/**
 * Activity Tab 切り替えエリアに関する Activity のイベントを管理するクラス。<br>
 *
 */
public abstract class ActivityTabGroupCustome extends ActivityTabGroupBottom {

	/**
	 * Milliseconds from a show until the hide message arrives, so the button is asked to hide
	 * about five seconds after it was last shown.
	 */
	private static final long DELAY = 5000;

	/**
	 * The only message code the handler acts on. showSlideshowBtn removes any pending one before
	 * each change, so only the latest show schedules a hide.
	 */
	private static final int MSG_HIDE_SLIDESHOW = 0;

	private CustomTitleBar mTitleBar = null;
	/**
	 * Stays at the free version until onCreate reads the real value, and setupBottomBar depends on
	 * that read happening first.
	 */
	private EYubeeVersion mYubeeVersion = EYubeeVersion.FREE_VERSION;

	// スライドショーボタン
	private LinearLayout mSlideshowLayout = null;
 	private GestureDetector mGesture;

   	/**
   	 * When false, showSlideshowBtn only cancels any pending hide and changes nothing else. It is
   	 * set through setEnableSlideshow.
   	 */
   	private boolean mEnabledSlideshowTab = true;
   	/**
   	 * While true, a hide request leaves the button as it is. Nothing in this class assigns it
   	 * afterwards.
   	 */
   	private boolean mKeepSlideshowBtnOnScreen = true;
   	
   	private BottomBar mBottomBar;
   	
	/**
	 * The no-argument Handler binds to the looper of the constructing thread, here the main
	 * thread, so delayed hides run on the UI thread.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			switch(msg.what){
			case MSG_HIDE_SLIDESHOW:
				showSlideshowBtn(false);
				break;
			}
		}
	};
	
    /**
     * {@inheritDoc}
     *
     * 前アクティビティの強制終了（メモリ解放）
     * タイトルバー・ボトムバー・スライドショーボタンの設定
     * テーマ背景の設定
     */
	@Override
    protected void onCreate(Bundle icicle) {
    	// Runs before super.onCreate, so previous activities are notified before this one builds
    	// its views. Subclasses can opt out through allowKillPreviousActivities.
    	if( allowKillPreviousActivities() ){
    		ForceStopActivityReceiver.notifyForceStopActivity(this);
    	}

		super.onCreate(icicle);

		// The title bar and version are created before setupBottomBar, which checks mYubeeVersion.
		mTitleBar = new CustomTitleBar(this);
		mYubeeVersion = YubeePhotoFrame.getYubeeVersion(this);

        addTitleLayout(mTitleBar);

        // The bottom bar must exist before updateLayout below, which calls into it.
        setupBottomBar();
        setupSlideshowTab();

        // ユーザテーマ設定
        getWindow().setBackgroundDrawable(ThemeController.getThemeBackground(this.getApplicationContext()));

    	// Applies the current orientation once at start. onConfigurationChanged repeats this on
    	// later rotations.
    	Configuration config = getResources().getConfiguration();
    	updateLayout(config.orientation);
    }

    private void setupBottomBar(){
    	// The bar is always constructed, even when it is not added, so updateLayout and
    	// setBottomBarVisibility can call it in every version.
    	mBottomBar = new BottomBar(this);
    	// ボトムバーはフリー版のみ表示する
    	if( mYubeeVersion == EYubeeVersion.FREE_VERSION ){
    		// Converts 78 dp to pixels. For example, at density 2.0 the bar is 156 px tall and
    		// spans the full width.
    		int height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 78, getResources().getDisplayMetrics());
    		addViewToBottomLayout(mBottomBar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,height));
    	}
    }

    /**
     * Slideshow の設定
     */
    private void setupSlideshowTab(){
    	// スライドショーボタンの設定
        mSlideshowLayout = new LinearLayout(this);
        mSlideshowLayout.setBackgroundResource(R.drawable.panel_bg);
        // A click is routed through onItemStartSlideshow, which picks root or child.
        mSlideshowLayout.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Log.d("ActivityGroups", "onClick tab slideshow on screen");
				onItemStartSlideshow();
			}
		});

        Drawable icon = ThemeController.getThemeSlideshowIcon(this);
        ImageView iconView = new ImageView(this);
        iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        iconView.setImageDrawable(icon);

        iconView.setPadding(0, 0, 0, 0);

        TextView textView = new TextView(this);
        // setEnabledSlideshowBtn later finds this text view by the same id to recolor it.
        textView.setId(R.layout.bottom_bar);
        textView.setText(getString(R.string.label_play_slideshow));
        mSlideshowLayout.addView(iconView);
        mSlideshowLayout.addView(textView);
        mSlideshowLayout.setGravity(Gravity.CENTER_VERTICAL);

        // Wrap-content params on the overlay layer let the button float over the body instead of
        // taking layout space.
        RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParam.addRule(RelativeLayout.ALIGN_BOTTOM);
        addViewToBottomOverlapBodyLayout(mSlideshowLayout, layoutParam);
        // The detector receives events only from onTouchEvent.
        mGesture = new GestureDetector(new GestureListener());
    }
    
    /**
     * Width is used as given in pixels, while height is converted from dp. For example, height 50
     * at density 1.5 gives 75 px.
     */
    public void setSlideshowBtnSize(int width, int height){
		int slideshowHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, getResources().getDisplayMetrics());
    	LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(width, slideshowHeight);
    	mSlideshowLayout.setLayoutParams(layoutParam);
    	Log.d("ActivityGroups","mSlideshowLayout.getLayoutParams().height=" + mSlideshowLayout.getLayoutParams().height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event){
    	// The detector sees every event but its result is ignored, and super decides the return
    	// value.
    	mGesture.onTouchEvent(event);
    	return super.onTouchEvent(event);
    }

    // スライドショーボタンの表示・非表示の切替
    public void showToggleSlideshowBtn() {
        // isShown is true only when the view and all its ancestors are visible.
        if( mSlideshowLayout.isShown() ){
        	showSlideshowBtn(false);
        }else{
        	showSlideshowBtn(true);
        }
    }

    public void showSlideshowBtn() {
        // While the button is visible, repeated scrolls or flings neither replay the fade-in nor
        // extend the hide timer.
        if( !mSlideshowLayout.isShown() ){
			showSlideshowBtn(true);
        }
    }

    // スライドショーボタンの表示・非表示の切替
    public void showSlideshowBtn(boolean isShow) {
    	// Cancelling first means a new show restarts the countdown, and a queued hide cannot fire
    	// after a fresh show.
    	mHandler.removeMessages(MSG_HIDE_SLIDESHOW);
    	if( mEnabledSlideshowTab ){
    		if( isShow ){
					// Fades in from alpha 0 to 1, then schedules the automatic hide.
					fade(mSlideshowLayout, View.VISIBLE, 0.0f, 1.0f);
					// 一定時間後に非表示にする
					mHandler.sendEmptyMessageDelayed(MSG_HIDE_SLIDESHOW, DELAY);
    		}else {
    			if( mKeepSlideshowBtnOnScreen ){
    			}else{
					fade(mSlideshowLayout, View.GONE, 1.0f, 0.0f);
    			}
    		}
    	}
	}

    /**
     * Visibility is set at once, and the 500 ms alpha animation gives the gradual change.
     */
    protected void fade(View view, int nextState, float from, float to) {
        AlphaAnimation anim = new AlphaAnimation(from, to);
        anim.setDuration(500);
        view.startAnimation(anim);
        view.setVisibility(nextState);
	}

    /**
     * {@inheritDoc}
     */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
    	updateLayout(newConfig.orientation);
	}

	/**
	 * Forwards the orientation to the bottom bar, which was created in onCreate in every version.
	 */
	private void updateLayout(int orientation){
		mBottomBar.updateLayout(orientation);
	}

	/**
	 * スライドショーボタンの活性化・非活性化
	 */
	private void setEnabledSlideshowBtn(boolean isEnabled){
		// Any failure here, such as the id lookup finding no TextView, is printed instead of
		// crashing.
		try{
			mSlideshowLayout.setEnabled(isEnabled);
			// Enabled shows white text and disabled shows gray, alongside the click state.
			if(isEnabled){
				((TextView)mSlideshowLayout.findViewById(R.layout.bottom_bar)).setTextColor(Color.WHITE);
			}else{
				((TextView)mSlideshowLayout.findViewById(R.layout.bottom_bar)).setTextColor(Color.GRAY);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * ボトムタブの表示・非表示
	 */
	public void setBottomBarVisibility(int visibility){
		mBottomBar.setVisibility(visibility);
	}

	/**
	 * スライドショーボタンの活性化・非活性化と、ボトムタブの表示・非表示
	 */
	public void setEnableSlideshow(boolean isEnabled){
		// The flag is stored first, so later showSlideshowBtn calls honor it. Visibility changes
		// here happen without a fade, and the bottom bar follows the same state.
		mEnabledSlideshowTab = isEnabled;
		if( isEnabled ){
			setBottomBarVisibility(View.VISIBLE);
			mSlideshowLayout.setVisibility(View.VISIBLE);
		}else{
			setBottomBarVisibility(View.GONE);
			mSlideshowLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * <p>前アクティビティを強制終了するかの設定
	 * <p>Override して使用する。
	 * @return 前アクティビティを強制終了する。デフォルトは true。
	 */
	protected boolean allowKillPreviousActivities(){
		return true;
	}

	public void startCheckingSlideshowTab(){
		// The photo check runs on the caller's thread, and only the view update is posted to the
		// UI thread. If the child is missing or of another type, the button state is left
		// unchanged.
		if( isRoot() ){
			final boolean result = isTherePhotosForSlideshow();
			runOnUiThread(new Runnable(){
				public void run() {
					setEnabledSlideshowBtn(result);
				}
			});
		}else{
			// 子がある場合は、getCurrentActivityChild() で取得した子の状況からスライドショーボタンの有効無効を判断する
			final ActivityTabElement currentTabElement = getCurrentActivityChild();
			if( currentTabElement != null && currentTabElement instanceof ActivityTabElementCustome ){
				final boolean result = ((ActivityTabElementCustome)currentTabElement).isTherePhotosForSlideshow();
				runOnUiThread(new Runnable(){
					public void run() {
						setEnabledSlideshowBtn(result);
					}
				});
			}
		}
	}

	protected abstract boolean isTherePhotosForSlideshow();

    @Override
    protected void onDestroy() {
    	mHandler.removeMessages(MSG_HIDE_SLIDESHOW);
    	super.onDestroy();
        // Shared controller resources are released after the framework teardown.
        ControllerUtil.cleanResource();
    }
    
    @Override
    public void showProgressDlg(boolean show){
	// Only the root shows the dialog. When a child is active, the request is logged and dropped.
	if( !isRoot() ){
	    Log.w("ActivityGroups", "showProgressDlg-show=" + show + ", but I have child, I don't need to do that");
	    return;
	}
	super.showProgressDlg(show);
    }
    
	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		// The guard covers calls made before onCreate has created the title bar.
		if( mTitleBar != null ){
			mTitleBar.setTitle(title);
		}
	}

	public String getTitleBar(){
		// Returns an empty string when no title bar exists yet.
		return mTitleBar != null?mTitleBar.getTitle():"";
	}

	public void showProgressBar(boolean show){
		if( mTitleBar != null ){
			mTitleBar.showProgressBar(show);
		}
	}

	/**
	 * Back Key が押された時に呼ばれる。<br>
	 * Activity を終了させる
	 */
	@Override
	protected boolean onKeyBackEvent() {
        // Back always finishes this activity, and returning true marks the key as handled.
        this.finish();
        return true;
	}

	protected void setEnabledMenuItem(MenuItem menuItem, boolean isEnable){
		if( menuItem != null ){
			menuItem.setEnabled(isEnable);
		}
	}

    /**
     * <p>日付操作の Event リスナー設定
     * @param e 日付操作グループのリスナー
     * @see CustomTitleBar#setOnTakenDateGroupClickListener(View.OnClickListener)
     */
    public void setOnTakenDateGroupClickListener(View.OnClickListener e){
    	if( mTitleBar != null ){
    		mTitleBar.setOnTakenDateGroupClickListener(e);
    	}
    }

    /**
     * <p>Taken Date モードアイコンの変更
     * @param isTakenDateMode
     */
    public void setTakenDateModeIcon(boolean isTakenDateMode){
    	if( mTitleBar != null ){
    		mTitleBar.setTakenDateModeIcon(isTakenDateMode);
    	}
    }

    /**
     * <p>日付操作の表示・非表示設定
     * @param isVisible true だと表示、false だと非表示
     * @see CustomTitleBar#setVisibleTakenDateButton(boolean)
     */
    public void setVisibleTakenDateButton(boolean isVisible){
    	if( mTitleBar != null ){
    		mTitleBar.setVisibleTakenDateButton(isVisible);
    	}
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
		// The item ids must match the cases in onOptionsItemSelected.
		menu.add(Menu.NONE, MenuDef.MENU_REFRESH, 0, getString(R.string.menu_refresh)).setIcon(R.drawable.ic_menu_refresh);
		menu.add(Menu.NONE, MenuDef.MENU_SEARCH, 0, getString(R.string.menu_search)).setIcon(android.R.drawable.ic_menu_search);
		menu.add(Menu.NONE, MenuDef.MENU_SETTING, 0, getString(R.string.menu_setting)).setIcon(R.drawable.ic_menu_setting);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
		case MenuDef.MENU_REFRESH:
		    onItemRefresh();
		    break;
		case MenuDef.MENU_SEARCH:
		    onItemSearch();
		    break;
		case MenuDef.MENU_SETTING:
		    onItemSetting();
		    break;
        }
        // Returns true for every item, including ids not handled above.
        return true;
    }

    /**
     * <p>Search Item 選択時に呼ばれる。
     * <p>onSearchEvent() を呼び出す。
     * <br>ActivityTabGroup において、子 Activity を管理している場合、子 Activity のメソッドを呼び出す。
     */
    private void onItemSearch(){
    	// Root handles the search itself. Otherwise it goes only to a child of type
    	// ActivityTabElementCustome, and other children are ignored.
    	if( isRoot() ){
    		onSearchEvent();
    	}else{
    		ActivityTabElement currentTabElement = getCurrentActivityChild();
    		if( currentTabElement != null && currentTabElement instanceof ActivityTabElementCustome ){
    			((ActivityTabElementCustome)currentTabElement).onSearchEvent();
    		}
    	}
    }

    /**
     * Search Item 選択時に呼ばれる
     */
    protected abstract void onSearchEvent();


    /**
     * <p>Refresh Item 選択時に呼ばれる。
     * <p>onRefreshEvent() を呼び出す。
     * <br>ActivityTabGroup において、子 Activity を管理している場合、子 Activity のメソッドを呼び出す。
     */
    private void onItemRefresh(){
    	// Same root-or-child dispatch as search.
    	if( isRoot() ){
    		onRefreshEvent();
    	}else{
    		ActivityTabElement currentTabElement = getCurrentActivityChild();
    		if( currentTabElement != null && currentTabElement instanceof ActivityTabElementCustome ){
    			((ActivityTabElementCustome)currentTabElement).onRefreshEvent();
    		}
    	}
    }

    /**
     * Refresh Item 選択時に呼ばれる
     */
    protected abstract void onRefreshEvent();

    /**
     * <p>Slideshow ボタンで呼ばれる。
     * <p>onStartSlideshow() を呼び出す。
     * <br>ActivityTabGroup において、子 Activity を管理している場合、子 Activity のメソッドを呼び出す。
     */
    private void onItemStartSlideshow(){
    	// Same root-or-child dispatch, reached from the slideshow button click.
    	if( isRoot() ){
    		onStartSlideshow();
    	}else{
    		ActivityTabElement currentTabElement = getCurrentActivityChild();
    		if( currentTabElement != null && currentTabElement instanceof ActivityTabElementCustome ){
    			((ActivityTabElementCustome)currentTabElement).onStartSlideshow();
    		}
    	}
    }

    /**
     * Slideshow 開始時に呼ばれる
     */
    protected abstract void onStartSlideshow();

    /**
     * Setting Item 選択時に呼ばれる
     */
    protected void onItemSetting(){
    }

    /**
     * By default a tap toggles the button, and subclasses may override this to change tap
     * handling.
     */
    protected void onSingleTapUpEvent(MotionEvent e){
		showToggleSlideshowBtn();
    }

    public CustomTitleBar getCustomTitleBar() {
		return mTitleBar;
	}

	public void setVisibleCustomTitleBar(boolean isShow) {
		if( mTitleBar != null ){
			if( isShow ){
				mTitleBar.setVisibility(View.VISIBLE);
			}else{
				mTitleBar.setVisibility(View.GONE);
			}
		}
	}

    /**
     * Every callback returns false, so the detector never reports an event as consumed.
     */
    private class GestureListener implements GestureDetector.OnGestureListener {

		public boolean onDown(MotionEvent e) {
			return false;
		}

		/**
		 * Flings and scrolls only ever show the button. Hiding comes from a tap or the delayed
		 * message.
		 */
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			showSlideshowBtn();

			return false;
		}

		public void onLongPress(MotionEvent e) {
		}

		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			showSlideshowBtn();

			return false;
		}

		public void onShowPress(MotionEvent e) {
		}

		/**
		 * Taps are passed to the overridable onSingleTapUpEvent instead of toggling directly.
		 */
		public boolean onSingleTapUp(MotionEvent e) {
			Log.v("ActivityGroups", "onSingleTapUp");
			onSingleTapUpEvent(e);
			return false;
		}
    }

}
