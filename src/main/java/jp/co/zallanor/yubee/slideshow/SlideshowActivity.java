/*
 * Runs a full-screen photo slideshow whose photos, thumbnail paths and photo type come from
 * subclasses. A loader thread fetches photo records in blocks into mPhotoList, up to four worker
 * threads each decode one screen-sized bitmap per photo and record its thumbnail state, and the
 * mEffectHandler message loop shows each ready photo through either the transition switcher or a
 * 2x2 animated grid. MSG_LOAD_FINISH starts the workers, MSG_SHOW_NEXT_IMG is posted again at each
 * transition end, and grid style alternates MSG_SET_IMAGE_RESOURCE and MSG_SHOW_NEXT_IMG_MULTI
 * from animation callbacks. Music, a scrolling message overlay, notifications, SD card events and
 * the menu run alongside, and stopProcessing tears it all down.
 */
package jp.co.zallanor.yubee.slideshow;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.soldarix.lib.app.ActivityCustomize;
import com.soldarix.lib.data.EColorEffectType;
import com.soldarix.lib.data.EThumbnailState;
import com.soldarix.lib.dialog.ProgressDlg;
import com.soldarix.lib.effect.BlindEffect;
import com.soldarix.lib.effect.CenterCrossEffect;
import com.soldarix.lib.effect.CutEffect;
import com.soldarix.lib.effect.EMotionEffectType;
import com.soldarix.lib.effect.FadeEffect;
import com.soldarix.lib.effect.MultiTransitionEffect;
import com.soldarix.lib.effect.TransitionEffect;
import com.soldarix.lib.effect.TransitionListener;
import com.soldarix.lib.effect.TurnPage2DEffect;
import com.soldarix.lib.effect.WipeEffect;
import com.soldarix.lib.util.BitmapUtil;
import com.soldarix.lib.util.DateTimeUtil;
import com.soldarix.lib.util.DrawableUtil;
import com.soldarix.lib.util.ImageOperation;
import com.soldarix.lib.util.ImageResolution;
import com.soldarix.lib.util.Log;
import com.soldarix.lib.util.SDCardListener;
import com.soldarix.lib.util.SDCardUtil;
import com.soldarix.lib.util.TimeOutHandler;
import com.soldarix.lib.views.ClockView;
import com.soldarix.lib.views.GridLayout;
import com.soldarix.lib.views.ImageSwitcherSurfaceView;
import com.soldarix.lib.views.popup.ActionItem;
import com.soldarix.lib.views.popup.QuickVerticalActionMenu;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import jp.co.zallanor.yubee.R;
import jp.co.zallanor.yubee.controller.MusicController;
import jp.co.zallanor.yubee.controller.SettingController;
import jp.co.zallanor.yubee.controller.ThemeController;
import jp.co.zallanor.yubee.data.common.EAspectRatioType;
import jp.co.zallanor.yubee.data.common.ESlideshowBGMType;
import jp.co.zallanor.yubee.data.common.ESlideshowColorEffect;
import jp.co.zallanor.yubee.data.common.ESlideshowEffect;
import jp.co.zallanor.yubee.data.common.ESlideshowMode;
import jp.co.zallanor.yubee.data.common.ESlideshowMsgFontStyle;
import jp.co.zallanor.yubee.data.common.ESlideshowMsgFontType;
import jp.co.zallanor.yubee.data.common.ESlideshowOrder;
import jp.co.zallanor.yubee.data.common.ESlideshowStyle;
import jp.co.zallanor.yubee.data.common.EWarningType;
import jp.co.zallanor.yubee.data.common.EYubeeMode;
import jp.co.zallanor.yubee.data.photo.PhotoInfo;
import jp.co.zallanor.yubee.data.photo.PhotoInfoList;
import jp.co.zallanor.yubee.notification.NotificationInfo;
import jp.co.zallanor.yubee.notification.NotificationInfoList;
import jp.co.zallanor.yubee.notification.NotificationListener;
import jp.co.zallanor.yubee.notification.NotificationReceiver;
import jp.co.zallanor.yubee.plugin.PluginInfo;
import jp.co.zallanor.yubee.plugin.PluginManager;
import jp.co.zallanor.yubee.utils.MenuDef;
import jp.co.zallanor.yubee.utils.YubeePhotoFrame;

/**
 * Base class for all slideshows.
 * 
 * This class supports the base functions needed by every slideshow, such as:
 * Music - Show message - Retrieve photolist of <code>PhotoInfo</code> - SD
 * card events - Setting management <br>
 * 
 */
public abstract class SlideshowActivity extends ActivityCustomize {

	/** MSG - start showing next photo */
	protected static final int MSG_SHOW_NEXT_IMG = 0;

	/** MSG - hide current photos in multi style */
	protected static final int MSG_SHOW_NEXT_IMG_MULTI = 1;

	/** MSG - photo list is loaded, start showing */
	protected static final int MSG_LOAD_FINISH = 2;

	/** MSG - close options menu after a delay */
	protected static final int MSG_OPEN_MENU_DELAY = 3;

	/** MSG - no data for play slideshow */
	protected static final int MSG_NO_DATA = 5;

	/** MSG - show network error */
	protected static final int MSG_NETWORK_ERROR = 7;

	/** MSG - start playing music */
	private static final int MSG_MUSIC = 8;

	/** MSG - play next music */
	private static final int MSG_REPEAT = 9;

	/** MSG - show progress dialog */
	protected static final int MSG_SHOW_PROGRESS = 20;

	/** MSG - show next photos in multi style */
	protected static final int MSG_SET_IMAGE_RESOURCE = 21;

	/**
	 * Intent extra key: slideshow is started in no-operation mode
	 */
	public static final String KEY_SLIDESHOW_NO_OPERATION = "key_slideshow_no_operation";

	/**
	 * Preference key to store that application has started slideshow
	 */
	private static final String KEY_FLAG_SLIDESHOW_RUNNING = "key_flag_slideshow_running";

	/**
	 * mode of slideshow
	 */
	public static final String KEY_SLIDESHOW_MODE = "key_slideshow_mode";

	/**
	 * Tag must be same class name
	 */
	private static final String TAG = "SlideshowActivity";

	/** Delay in ms between two checks while waiting for a photo to load */
	private static int WAIT_PROCESS = 1000;

	/** Max number of checks while waiting for a photo to load */
	private static int MAX_WAIT_PROCESS = 30;

	/**
	 * Large photo information.
	 * 
	 */
	protected PhotoInfoList mPhotoList = new PhotoInfoList();

	/** Used for temporary hold back previous photo list */
	private static PhotoInfoList mPhotoListBackUp = null;

	/**
	 * Setting - Slideshow style ( One photo , Four photo ... )
	 */
	private ESlideshowStyle mSlideshowStyle = ESlideshowStyle.SINGLE;

	/**
	 * The first photo is shown without transition effect
	 */
	private boolean isFirstSlideShow = true;

	/**
	 * Slideshow mode.
	 */
	protected ESlideshowMode mSlideshowMode = ESlideshowMode.ALL;

	/**
	 * Setting - Slideshow effect type
	 */
	private ESlideshowEffect mSlideshowEffectType = ESlideshowEffect.NONE;

	/**
	 * Interval time delay between two photo when show slideshow
	 */
	private int mIntervalTimeDelay = 3000;

	/**
	 * Setting - Auto scroll text
	 */
	private boolean mAutoScrollValue;

	/**
	 * Count of waiting steps while loading photos in multi style
	 */
	private int mCountTimeOut = 0;

	/**
	 * How long to wait for waiting for processing (loading) or timeout of photo
	 */
	private int mCountWaitProcess = 0;

	/**
	 * Number of photos that failed to load
	 */
	private int mCountPhotoLoadFail = 0;

	/**
	 * Show messages overlay or not
	 */
	private boolean mIsOverlayMsg = true;

	/**
	 * Delay in ms between auto scroll steps of message, -1 stops scrolling
	 */
	int mScrollType = 20;

	/**
	 * current scroll position of message
	 */
	int scrollY = 0;
	/**
	 * Scroll positions before and after one auto-scroll step in scrollContentAuto. When both are
	 * equal and above 1, the content could not move further, which marks its end.
	 */
	int mOld = 1, mNew = 1;
	// Length of message's content
	private int mLength = 10000;

	/**
	 * Sort order setting of slideshow
	 */
	protected ESlideshowOrder mSortOrderValueSetting = ESlideshowOrder.DEFAULT;

	/**
	 * Colour setting read once in initSettings. applyColorEffect maps it to the library's
	 * EColorEffectType for every decoded bitmap.
	 */
	private ESlideshowColorEffect mColorEffect;

	/**
	 * sdcard listener ==> support listen event of sdcard (plugged or unplug)
	 */
	private SDCardUtil mSDCardUtil = null;

	/**
	 * Load & show photos in blocks
	 */
	private int BLOCK_PHOTO_FIRST_TIME = 12;
	/**
	 * Later blocks are three times the first one: 12 records first, so the first photo can appear
	 * sooner, then 36 per block.
	 */
	private int BLOCK_PHOTO = BLOCK_PHOTO_FIRST_TIME * 3;

	/**
	 * Max thread loading Thumbnail Photo data.
	 */
	protected static final int PROCESSING_LENGTH = 4;

	/**
	 * loading photo thumbnails, allow maximum 4 threads
	 */
	private LoadingPhotoThumbnailThread[] mLoadPhotoThread = new LoadingPhotoThumbnailThread[PROCESSING_LENGTH];

	/**
	 * width available for showing photo.
	 * 
	 */
	private int mScreenWidth = 0;

	/**
	 * height available for showing photo.
	 * 
	 */
	private int mScreenHeight = 0;

	/**
	 * percent width photo.
	 * 
	 */
	private float mPercen = (float) 2 / 3;

	/**
	 * current position that send to "setImageResouce".
	 * 
	 */
	private int mCurrentPosition = 0;

	/** slideshow view, using with switching effect */
	private ImageSwitcherSurfaceView mImageSwitcher;

	/** Transition effect for show slideshow image */
	private TransitionEffect mTransitionEffect;

	/** Flag variable - check slideshow is running or not */
	private boolean isSlideShow = true;

	/**
	 * images that using in mode Multi (zoomIn&zoomOut)
	 */
	private ImageView images[] = new ImageView[PROCESSING_LENGTH];

	/**
	 * handle effect (drawable) open for multi mode
	 */
	private Animation ani[] = new Animation[PROCESSING_LENGTH];

	/**
	 * handle effect (drawable) close for multi mode
	 */
	private Animation aniReverse[] = new Animation[PROCESSING_LENGTH];

	/** support this media player */
	private MediaPlayer mMediaPlayer = null;

	/** paths of list music for playing */
	ArrayList<String> mMusicPaths = new ArrayList<String>();

	/** view of memories style */
	protected MemoriesView mMemoriesView = null;

	/**
	 * If this slideshow is used for mode no operation => this value = true =>
	 * this is none-operation slideshow => when onKeyDown, just stop slideshow
	 * Otherwise, onKeyDown working normal.
	 */
	private boolean mIsNoOperationMode = false;

	/**
	 * Used for check if slide show is running, we don't show no data in this
	 * case
	 */
	protected boolean isRunning = false;

	/**
	 * Set by forceStopLoadingPhotoList and checked by mMultiBlockLoading before and while loading
	 * each block. Nothing in this class resets it, so once it is set, block loading does not
	 * resume in this instance.
	 */
	private boolean mForceStopLoadingPhotoList = false;

	/**
	 * Used for show photos in multi mode
	 */
	private Drawable[] mDrawablesForMultiMode = new Drawable[4];

	/**
	 * Set to true by onPause, stopProcessing and onDestroy, and back to false by onResume. The
	 * handler, the transition end callback and the dialog helpers check it so they stop posting
	 * work or showing windows once the activity is leaving.
	 */
	protected boolean mIsDestroyed = false;

	/**
	 * notification working
	 */
	private NotificationReceiver mNotificationReceiver;

	/**
	 * list notification
	 */
	private NotificationInfoList mNotificationInfoList = new NotificationInfoList();

	/**
	 * Dialog for the notification chosen last. A new one is built every time
	 * showNotificationComeDlg runs.
	 */
	private AlertDialog mNotificationDlg;

	/**
	 * Notification button in the slideshow layout. showNotificationIcon sets its visibility and
	 * background from mNotificationInfoList.
	 */
	protected ImageButton mImageNotification;

	/**
	 * showProgressDlg replaces this dialog on every call, dismissing the previous one first, so at
	 * most one progress dialog stays on screen.
	 */
	private ProgressDlg mProgressDlg;

	/**
	 * Scaling mode read in initSettings. LoadingPhotoThumbnailThread uses it to pick how a decoded
	 * photo is fitted to mScreenWidth x mScreenHeight when no motion effect applies.
	 */
	private EAspectRatioType mAspectRatioType = EAspectRatioType.AUTO_FIT;
	/**
	 * Motion effect read in initSettings. It is passed to the transition effect in setupSwitcher
	 * and, when not NONE outside grid style, makes the loader scale photos larger than the screen.
	 */
	private EMotionEffectType mMotionEffectType = EMotionEffectType.NONE;
	/**
	 * Application context set first in onCreate and used for settings, views and library helpers
	 * for the rest of the activity's life.
	 */
	private Context mCtx;
	private GridLayout mGridLayout;

	/**
	 * Timeout handler used for controlling cancel Loading photolist thread
	 */
	private TimeOutHandler mTimeOutEvent = new TimeOutHandler() {
		// The library timer calls this when its time-out fires. loadPhotoList separately checks
		// isTimeOut so that a first block arriving late is reported as no data instead of being
		// shown.
		@Override
		protected void onTimeOutEventCome() {
			onTimeOutEvent();
		}
	};

	/**
	 * Multiple thumbnail handler - using for loading multiple blocks of
	 * thumbnails one by one
	 */
	private Thread mMultiBlockLoading = new Thread(new Runnable() {
		// Loads the remaining photo records block by block after the first block. Each block
		// starts at the current list size, so with 12 records loaded the next request is (12, 36),
		// and with 36 more it is (48, 36). The loop ends when a block returns no records, the
		// activity finishes or is destroyed, or loading is force-stopped. run() is called
		// directly, so each block loads on this thread.
		@Override
		public void run() {
			int numberBufferPhoto = mPhotoList.size();
			while (numberBufferPhoto > 0) {
				if (isFinishing() || mIsDestroyed) {
					Log.w(TAG, "activity is destroyed, cancel loading photos blocks");
					break;
				}
				if (!mForceStopLoadingPhotoList) {
					Log.d(TAG, "Start LOADING photos from: " + mPhotoList.size());
					LoadingPhotoListThread t = new LoadingPhotoListThread(mPhotoList.size());
					t.run();
					// wait until processing finish
					while (t.running) {
						Log.d(TAG, "waiting for loading photo list");

						// don't continue loading when activity is finishing or
						// destroyed or force stop load list
						if (isFinishing() || mIsDestroyed || mForceStopLoadingPhotoList) {
							Log.w(TAG, "Force stop or activity is destroyed, cancel waiting loading multi blocks photos");
							return;
						}
					}
					// A block that returns zero records, including one that threw inside
					// LoadingPhotoListThread, ends the loop here.
					numberBufferPhoto = t.numberLoadedPhotos;

					Log.d(TAG, "End LOADING photos, size :" + numberBufferPhoto);
				} else {
					Log.w(TAG, "Force stop loading photolist, cancel loading blocks photos");
					break;
				}
			}
		}
	});

	/**
	 * Forwards taps on the notification button to onClickNotification, which shows either one
	 * dialog or a menu depending on how many notifications are held.
	 */
	private View.OnClickListener mSlideShowNotificationListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onClickNotification(v);
		}
	};

	/**
	 * Handler driving the slideshow.
	 */
	protected Handler mEffectHandler = new Handler() {
		// Runs on the thread that created the activity, so its cases can touch views directly.
		// Worker threads and animation callbacks only post messages here, which keeps the playback
		// state changes in one place.
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// Single and side-panel styles: shows the photo at mCurrentPosition if its thumbnail
			// is ready, otherwise polls again. After a photo is shown, the next MSG_SHOW_NEXT_IMG
			// is posted by the transition listener in setupSwitcher, not by this case.
			case MSG_SHOW_NEXT_IMG: {
				if (mIsDestroyed) {
					Log.i(TAG, "isDestroyed--exit handler");
					stopSlideshow();
					return;
				}
				try {
					if (mPhotoList.size() == 0) {
						Log.e(TAG, "photo list is empty");
						stopSlideshow();
						return;
					} else {
						// The effect id is an ESlideshowEffect ordinal, which is also the key each
						// effect was registered under in setupSwitcher. RANDOM has no effect of
						// its own, so a concrete id is drawn for every photo.
						int effectId = mSlideshowEffectType.ordinal();
						if (mSlideshowEffectType == ESlideshowEffect.RANDOM) {
							effectId = randomTransitionEffectId();
						}

						// Wraps to the first photo after the last one. In random order, the
						// workers are stopped and MSG_LOAD_FINISH is sent again, which restarts
						// them from index 0 before showing. loadNextPhoto then shuffles lazily as
						// playback advances.
						if (mCurrentPosition >= mPhotoList.size()) {
							mCurrentPosition = 0;
							// if slideshow is set show by random mode, reload
							// photolist again
							if (mSortOrderValueSetting == ESlideshowOrder.RANDOM) {
								stopThreads();

								mEffectHandler.sendEmptyMessage(MSG_LOAD_FINISH);
								return;
							}
						}

						Log.d(TAG, "MSG_SHOW_NEXT_IMG playing slideshow with current position = "
								+ mCurrentPosition + "/" + mPhotoList.size() + " ,wait time :" + mCountWaitProcess + "s");

						PhotoInfo photoInfo = mPhotoList.get(mCurrentPosition);

						// A null entry stops playback. The position is still advanced, so a later
						// restart begins past the null entry.
						if (photoInfo == null) {
							mCurrentPosition++;
							stopSlideshow();
							return;
						}

						// Polls while the thumbnail is not ready. It posts again every
						// WAIT_PROCESS (1000 ms) up to MAX_WAIT_PROCESS (30) times, about 30
						// seconds for one photo, before giving up through
						// loadingThumbnailTimeOutProcessing. A photo still in NONE is marked
						// PROCESSING and given a loader for its own index first. loadNextPhoto
						// only starts that loader when the list holds more than PROCESSING_LENGTH
						// photos.
						if (photoInfo.getThumbnailLargeState() == EThumbnailState.PROCESSING
								|| photoInfo.getThumbnailLargeState() == EThumbnailState.NONE) {
							Log.d(TAG, "current photo state = " + photoInfo.getThumbnailLargeState());

							if (photoInfo.getThumbnailLargeState() == EThumbnailState.NONE) {
								Log.d(TAG, "current photo state = " + photoInfo.getThumbnailLargeState());
								photoInfo.setThumbnailLargeState(EThumbnailState.PROCESSING);
								// re-create loading of this photo
								loadNextPhoto(mCurrentPosition, mCurrentPosition);
							}

							// limit time, if time of loading current image
							// process is greater than MAX_WAIT_PROCESS, just
							// stop slideshow
							if (mCountWaitProcess < MAX_WAIT_PROCESS) {
								mCountWaitProcess++;
								removeMessages(MSG_SHOW_NEXT_IMG);
								sendEmptyMessageDelayed(MSG_SHOW_NEXT_IMG, WAIT_PROCESS);
							} else {
								Log.i(TAG, "Time out: " + MAX_WAIT_PROCESS + "s");
								loadingThumbnailTimeOutProcessing();
							}

							return;
						} else {
							// Cleared once the photo is ready, so each photo gets its own 30-step
							// allowance.
							mCountWaitProcess = 0; // reset this value
						}

						EThumbnailState state = photoInfo.getThumbnailLargeState();

						Log.d(TAG, "current photo state = " + state);
						// Equals PROCESSING_LENGTH (4), or the list size when startThreadLoadData
						// shrank the array for a list of 4 or fewer photos.
						int threadLength = mLoadPhotoThread.length;
						if (state == EThumbnailState.LOAD_OK) {
							// Marks that at least one photo has been shown. From then on,
							// transitions wait the full interval and the all-failed check below no
							// longer reports no data.
							isRunning = true;
							if (mProgressDlg.isShowing()) {
								Log.d(TAG, "hanler: OFF showProgressDlg");
								showProgressDlg(false);
							}

							Drawable drawable = photoInfo.getThumbnailDrawableLarge();

							// The first photo keeps the transition chosen in setupView (the NONE
							// ordinal, registered as CutEffect), so it appears without animation.
							// Every later photo gets effectId.
							if (isFirstSlideShow) {
								isFirstSlideShow = false;
							} else {
								((MultiTransitionEffect) mTransitionEffect).setTransitionId(effectId);
							}

							if (drawable != null) {
								if (mPhotoList.size() > PROCESSING_LENGTH) {
									mImageSwitcher.setImageDrawable(drawable, true);
								} else {
									mImageSwitcher.setImageDrawable(drawable, false);
								}
							}

							// clean previous photo, unless all photos are kept
							// loaded
							int previous = mCurrentPosition - 1;

							if (previous >= 0 && previous < mPhotoList.size()) {
								if (threadLength != mPhotoList.size() && mPhotoList.size() > PROCESSING_LENGTH) {
									mPhotoList.get(previous).cleanThumbnailLarge();
								}
							}
							// Picks the photo one full pool ahead, wrapping past the end, so each
							// worker slot always has one photo in flight. Example: 10 photos, 4
							// slots, current 8 gives 12, which wraps to 2.
							int nextPhotoIndex = mCurrentPosition + threadLength;
							if (nextPhotoIndex >= mPhotoList.size()) {
								nextPhotoIndex -= mPhotoList.size();
							}

							loadNextPhoto(mCurrentPosition, nextPhotoIndex);

							// update Memories View if current Style is
							// Memories
							invoke(mCurrentPosition);

							// Advanced only after the photo is handed to the switcher.
							// onTransitionEnd then posts the next MSG_SHOW_NEXT_IMG after
							// mIntervalTimeDelay.
							mCurrentPosition++;// next

						} else if (state == EThumbnailState.LOAD_FAIL) {// we
																		// skip
																		// show
							Log.d(TAG, "Load fai, SKIP photo at" + mCurrentPosition);
							// clean previous
							int previous = mCurrentPosition - 1;
							if (previous >= 0 && previous < mPhotoList.size()) {
								if (threadLength != mPhotoList.size() && mPhotoList.size() > PROCESSING_LENGTH) {
									mPhotoList.get(previous).cleanThumbnailLarge();
								}
							}

							// is error case, then continue load next photo and
							// show next photo
							int nextPhotoIndex = mCurrentPosition + threadLength;
							if (nextPhotoIndex >= mPhotoList.size()) {
								nextPhotoIndex -= mPhotoList.size();
							}

							loadNextPhoto(mCurrentPosition, nextPhotoIndex);

							mCurrentPosition++;// next

							mCountPhotoLoadFail++;

							// Reports no data only if every photo in the list failed before any
							// photo was shown. Example: 5 photos all fail, so the count reaches 5
							// while isRunning is still false. Otherwise playback moves straight on
							// to the next index.
							if (mPhotoList.size() == mCountPhotoLoadFail && !isRunning) {
								// all photos are failed -> show error message
								sendEmptyMessage(MSG_NO_DATA);
							} else {
								mEffectHandler.sendEmptyMessageDelayed(MSG_SHOW_NEXT_IMG, 0);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, "exception");
				}
				break;
			}
			// Grid style: plays the reverse animation to hide the four tiles. The listener on
			// aniReverse[0] then prepares the progress dialog and, when the animation ends, sends
			// MSG_SET_IMAGE_RESOURCE to fill the next four. After the last photo in random order,
			// that listener stops and this case schedules MSG_LOAD_FINISH instead, which restarts
			// the workers from the first photo.
			case MSG_SHOW_NEXT_IMG_MULTI:
				Log.d(TAG, "MSG_SHOW_NEXT_IMG_MULTI playing slideshow with current position = " + mCurrentPosition + "/"
						+ mPhotoList.size());

				if (mIsDestroyed) {
					Log.i(TAG, "isDestroyed--exit handler");
					stopSlideshow();
					return;
				}

				startAnimationReverse(images, aniReverse);
				setVisibleImageResource(false);
				if (mCurrentPosition == mPhotoList.size()) {
					ESlideshowOrder sortOrderValueSetting = SettingController
							.getSortOrderValueSetting(mCtx);
					if (sortOrderValueSetting == ESlideshowOrder.RANDOM) {
						mEffectHandler.sendEmptyMessageDelayed(
								MSG_LOAD_FINISH, mIntervalTimeDelay);
					}
				}
				break;
			// The first block of records has arrived, or a random-order cycle is starting again.
			// The position goes back to 0 and workers start on the first PROCESSING_LENGTH photos.
			case MSG_LOAD_FINISH:
				Log.d(TAG, "MSG_LOAD_FINISH");
				if (mPhotoList.size() <= 0) {
					sendEmptyMessage(MSG_NO_DATA);
					return;
				}
				mCurrentPosition = 0;
				// when loading finished, just create threads for load photo
				// content
				startThreadLoadData();
				// Grid style hides the tiles and fills them after one second, which gives the
				// workers a head start on the first four photos.
				if (mSlideshowStyle == ESlideshowStyle.MULTI) {
					Log.d(TAG, "MSG_SHOW_NEXT_IMG_MULTI playing slideshow with current position = "
							+ mCurrentPosition + "/" + mPhotoList.size());
					setVisibleImageResource(false);
					sendEmptyMessageDelayed(MSG_SET_IMAGE_RESOURCE, 1000);
				} else {
					sendEmptyMessage(MSG_SHOW_NEXT_IMG);
				}
				break;
			// Posted by startMenuTimer, so an open options menu closes after 5 seconds.
			case MSG_OPEN_MENU_DELAY:
				Log.d(TAG, "MSG_OPEN_MENU_DELAY");
				closeOptionsMenu();
				break;
			// Shows the no-image warning and stops all loading, music and playback. The activity
			// stays open on the warning.
			case MSG_NO_DATA:
				showProgressDlg(false);
				Log.d(TAG, "MSG_NO_DATA");
				showMessageWarning(EWarningType.NO_IMAGE);
				showMessageOverlay(false);
				stopProcessing();
				Log.d(TAG, "MSG_NO_DATA: OFF showProgressDlg");
				break;
			// Sent by setImageResource when waiting for grid photos has used up its 60 ticks.
			// Playback and loading stop, grid images are cleared and the connection warning and
			// dialog are shown.
			case MSG_NETWORK_ERROR:
				Log.d(TAG, "MSG_NETWORK_ERROR");
				stopSlideshow();
				stopProcessing();
				// clean image -> show display background
				resetImageView();

				showMessageWarning(EWarningType.CONNECTION_ERROR);
				showNetworkErrorDialog();
				break;
			case MSG_SHOW_PROGRESS:
				showProgressDlg(true);
				break;
			// setImageResource blocks while photos are still loading (getDrawableForModeMulti
			// sleeps 500 ms per tick), so it runs on a new thread. All of its view updates are
			// posted back with runOnUiThread.
			case MSG_SET_IMAGE_RESOURCE:
				new Thread(new Runnable() {
					@Override
					public void run() {
						setImageResource(images, ani);
						setVisibleImageResource(true);
					}
				}).start();
				break;
			}
		}
	};

	/**
	 * Check has SDcard mounted or not
	 */
	protected abstract boolean checkSDCardMounted();

	/**
	 * @return plugin that serves this slideshow
	 * */
	protected abstract PluginInfo requestServicePlugin();

	/**
	 * Each slideshow has different on start photoframe management activity
	 */
	protected abstract void startPhotoFrameManagement();

	/**
	 * Order matters here. Window features go in before the content view is set, the intent mode is
	 * read before photos load, screen size is read before initSettings scales it for the chosen
	 * style, and setupView needs that style. Photos load only when the SD card check passes, and
	 * music starts on its own thread.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		Log.i(TAG, "onCreate-start slideshow.");
		broadcastStartedSlideshow();
		mCtx = getApplicationContext();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		super.onCreate(savedInstanceState);
		getWindow().setGravity(Gravity.FILL);
		showProgressDlg(true);
		Intent intent = getIntent();
		if (intent != null) {
			mIsNoOperationMode = intent.getBooleanExtra(
					KEY_SLIDESHOW_NO_OPERATION, false);
			Log.d(TAG, "Is this slideshow for no-operation??? -> "
					+ mIsNoOperationMode);

			// get slideshow mode
			getSlideshowMode();
		}
		setContentView(R.layout.slideshow);
		findViewById(R.id.slideshow_switcher_layout)
				.setBackgroundDrawable(
						new ColorDrawable(android.graphics.Color.TRANSPARENT));
		findViewById(R.id.slideshow_style).setBackgroundDrawable(null);

		// The raw display size is halved or cut to two thirds by setSlideshowStyle inside
		// initSettings. After that, it is the target size for every decoded photo.
		Display display = getWindowManager().getDefaultDisplay();
		this.mScreenWidth = display.getWidth();
		this.mScreenHeight = display.getHeight();

		initSettings();

		setupView();

		// check sdcard is mounted or not
		if (checkSDCardMounted()) {
			doSDCardMounted();
			loadPhotoList();
		} else {
			doSDCardUnMounted();
		}

		// MediaPlayer setup and the list lookups for background music run off the main thread. The
		// same thread records in shared preferences that a slideshow is running.
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				// save into pref that application have started slideshow
				saveSlideshowState(mCtx, true);
				initMediaPlayer();
				playBGM();
			}
		});
		t.start();

		Log.d(TAG, "End onCreate Slideshow.");
	}

	/**
	 * Announces to other components that a slideshow has started. broadcastEndedSlideshow sends
	 * the matching end event from onDestroy.
	 */
	protected void broadcastStartedSlideshow() {
		Intent broadcastIntent = new Intent(
				"com.soldarix.yubee.event.started_slideshow");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

		sendBroadcast(broadcastIntent);
	}

	protected void broadcastEndedSlideshow() {
		Intent broadcastIntent = new Intent(
				"com.soldarix.yubee.event.ended_slideshow");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

		sendBroadcast(broadcastIntent);
	}

	/**
	 * Builds the player for the background music setting. The bundled track loops on its own. Any
	 * other setting gets an empty player whose completion posts MSG_REPEAT, and playSongList
	 * supplies its data source. MSG_REPEAT calls this again after releasing the old player, so
	 * each song gets a fresh player.
	 */
	private void initMediaPlayer() {
		ESlideshowBGMType bmgType = SettingController
				.getSlideshowBMGValueSetting(this);
		if (bmgType == ESlideshowBGMType.PRE_INSTALL) {
			mMediaPlayer = MediaPlayer.create(mCtx, R.raw.preinstall_bgm);
			mMediaPlayer.setLooping(true);
			mMediaPlayer.start();
		} else {
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							Log.d(TAG, "on Complete listener media player ");
							mMusicHandler.sendEmptyMessage(MSG_REPEAT);
						}
					});

		}

	}

	/**
	 * Saves the music index and photo position in the activity's private preferences rather than
	 * in the bundle. onResume reads them back, and stopProcessing writes -1 so that a later
	 * onResume keeps the current fields.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Log.d(TAG, "onSaveInstanceState");
		SharedPreferences sp = this.getPreferences(Context.MODE_PRIVATE);
		Editor editX = sp.edit();
		editX.putInt("index_bmg_playing", mMusicIndex);
		editX.putInt("index_picture_playing", mCurrentPosition);
		editX.commit();
		int i = sp.getInt("index_bmg_playing", 0);
		int m = sp.getInt("index_picture_playing", 0);
		Log.d(TAG, "bundle : i = " + i + " mCurrentposition = " + m);
		Log.d(TAG, "i = " + mMusicIndex + " mCurrentposition = " + mCurrentPosition);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void showProgressDlg(final boolean isShow) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mIsDestroyed) {
					Log.e(TAG, "Activity slideshow is destroyed, we don't allow show process dlg");
					return;
				}
				if (mProgressDlg != null) {
					Log.d(TAG, "OFF showProgressDlg");
					mProgressDlg.dismiss();

				}
				mProgressDlg = new ProgressDlg(SlideshowActivity.this);
				mProgressDlg.setCancelable(false);
				if (isShow) {
					Log.d(TAG, "ON showProgressDlg");

					mProgressDlg.show();
				} else {
					if (mProgressDlg.isShowing()) {
						Log.d(TAG, "OFF showProgressDlg");
						mProgressDlg.dismiss();
					}
				}
			}
		});

	}

	/**
	 * When time out event come, we call this method
	 */
	protected void onTimeOutEvent() {
		showProgressDlg(false);
	}

	/**
	 * Only sets the flag. The block loader notices it before the next block or while waiting, so a
	 * block already being fetched still completes.
	 */
	protected void forceStopLoadingPhotoList() {
		mForceStopLoadingPhotoList = true;
		return;
	}

	/**
	 * Converts the intent's int extra back to a mode by ordinal. A missing or unknown value falls
	 * back to ALL. startNoOperationSlideshow always passes OBJECT_SETTING.
	 */
	private void getSlideshowMode() {

		Intent intent = getIntent();
		if (intent != null) {
			Log.d(TAG, "Is this slideshow for no-operation??? -> " + mIsNoOperationMode);

			int value = intent.getIntExtra(KEY_SLIDESHOW_MODE, ESlideshowMode.ALL.ordinal());
			if (value == ESlideshowMode.OBJECT_SETTING.ordinal()) {
				mSlideshowMode = ESlideshowMode.OBJECT_SETTING;
			} else if (value == ESlideshowMode.TARTGET.ordinal()) {
				mSlideshowMode = ESlideshowMode.TARTGET;
			} else {
				mSlideshowMode = ESlideshowMode.ALL;
			}
		}

		Log.d(TAG, "SLIDE show mode = " + mSlideshowMode);
	}

	/**
	 * Keeps a photo list in a static field so that it outlives this activity. startSettings stores
	 * the target-mode list here, and a new target-mode slideshow restores it instead of querying
	 * again. Any earlier backup has its photos cleaned first, even when it is the same list object
	 * being stored again.
	 */
	public static void backupPhotoList(PhotoInfoList photoList) {
		// clean current
		clearPhotoListBackUp();

		if (photoList != null) {
			mPhotoListBackUp = photoList;
		}
	}

	/**
	 * Cleans the photos of the stored list before dropping the reference, so its thumbnails are
	 * released even while other references to the list remain.
	 */
	public static void clearPhotoListBackUp() {
		if (mPhotoListBackUp != null) {
			mPhotoListBackUp.cleanPhotos();
		}
		mPhotoListBackUp = null;
	}

	/**
	 * Restore the backed up photo list as a new list, then clear the backup
	 */
	private PhotoInfoList restoreBackedUpPhotoList() {
		// Copies each non-null record into a fresh PhotoInfo of the subclass type and drops its
		// large thumbnail so a worker decodes it again. The copying must finish before
		// clearPhotoListBackUp cleans the originals. An empty result becomes MSG_NO_DATA in
		// loadPhotoList.
		Log.d(TAG, "backed up photo list is available, " + "we can use this for loading photo list, restore now");

		PhotoInfoList list = new PhotoInfoList();
		if (mPhotoListBackUp != null) {
			long starTime = System.currentTimeMillis();
			for (PhotoInfo photoInfo : mPhotoListBackUp) {
				if (photoInfo != null) {
					PhotoInfo newPhotoInfo = onCreatePhotoInfo();
					newPhotoInfo.copy(photoInfo);
					newPhotoInfo.cleanThumbnailLarge();
					list.add(newPhotoInfo);
				}
			}

			clearPhotoListBackUp();
			Log.d(TAG, "restore photo list OK," + "TIME=" + (System.currentTimeMillis() - starTime) + ", size="
					+ list.size());
		} else {
			Log.e(TAG, "backup photolist is null, we return empty list.");
		}
		return list;
	}

	/**
	 * Load photolist according to slideshow mode
	 */
	private void loadPhotoList() {
		// Loads on a background thread. Target mode uses only the backed-up list and loads no
		// further blocks. Other modes load the first 12 records, then start mMultiBlockLoading for
		// the rest. A Java Thread can be started only once, so this runs only once per activity,
		// from onCreate. Exceptions and OutOfMemoryError just dismiss the progress dialog.
		Log.d(TAG, "loadPhotoList mSlideshowMode = " + mSlideshowMode);

		showMessageOverlay(false);

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					PhotoInfoList firstList = new PhotoInfoList();
					// for many photos, we load 1st block of photos only
					if (mSlideshowMode == ESlideshowMode.TARTGET) {
						firstList = restoreBackedUpPhotoList();
					} else {
						// load at starting index = 0 and number of photo is
						// BLOCK_PHOTO_FIRST_TIME items
						firstList = loadPhotoList(0, BLOCK_PHOTO_FIRST_TIME);
					}
					Log.i(TAG, "Load first photo list finished, count = " + firstList.size());
					if (firstList.size() == 0) {
						mEffectHandler.sendEmptyMessage(MSG_NO_DATA);
						return;
					}

					if (mTimeOutEvent.isTimeOut()) {
						Log.e(TAG, "Loading photolist, but timeout came, " + "don't update photolist");
						mEffectHandler.sendEmptyMessage(MSG_NO_DATA);
					} else

					{
						updatePhotoList(firstList);
						mEffectHandler.sendEmptyMessage(MSG_LOAD_FINISH);

						// after loading, load the remaining blocks
						if (mSlideshowMode != ESlideshowMode.TARTGET) {
							mMultiBlockLoading.setPriority(Thread.NORM_PRIORITY);
							mMultiBlockLoading.start();
						}
					}

				} catch (Exception e) {
					showProgressDlg(false);
					e.printStackTrace();
				}

				catch (OutOfMemoryError e) {
					showProgressDlg(false);
					e.printStackTrace();
				}

			}
		});
		thread.setPriority(Thread.NORM_PRIORITY);
		thread.start();
		return;
	}

	/**
	 * Appends to the shared list. It is called from the first-block thread and from each later
	 * block, while the handler keeps reading the same list, so the list size grows during
	 * playback.
	 */
	protected void updatePhotoList(PhotoInfoList photoList) {
		mPhotoList.addAll(photoList);// save for processing
		ESlideshowOrder order = ESlideshowOrder.RANDOM;
	}

	/**
	 * Runnable that loads one block starting at startIndex. mMultiBlockLoading runs it directly
	 * and then reads its fields. running turns false and numberLoadedPhotos stays 0 when loading
	 * throws, which ends the block loop.
	 */
	private class LoadingPhotoListThread implements Runnable {
		private boolean running = true;
		private int startIndex;

		private int numberLoadedPhotos;

		public LoadingPhotoListThread(int startIndex) {
			this.startIndex = startIndex;
		}

		@Override
		public void run() {
			Log.d(TAG, "START loading multi blocks, start index of this block: " + startIndex + ",BLOCK_PHOTO="
					+ BLOCK_PHOTO);
			try {
				PhotoInfoList photoList = new PhotoInfoList();
				photoList = loadPhotoList(startIndex, BLOCK_PHOTO);

				numberLoadedPhotos = photoList.size();
				Log.d(TAG, "finished loading photo list of this block, size=" + numberLoadedPhotos);
				if (numberLoadedPhotos > 0) {
					updatePhotoList(photoList);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}

			running = false;
			return;
		}
	}

	/**
	 * Load a block of photolist: numberPhotos photos from startIndex
	 * */

	private PhotoInfoList loadPhotoList(int startIndex, int numberPhotos) throws Exception {

		// Routes to the subclass loader for the mode. Target mode matches neither branch and gets
		// an empty list, because its photos come only from the backup.
		PhotoInfoList firstList = new PhotoInfoList();

		if (mSlideshowMode == ESlideshowMode.OBJECT_SETTING) {
			firstList = onLoadSelectedPhotoList(startIndex, numberPhotos);
		} else if (mSlideshowMode == ESlideshowMode.ALL) {
			firstList = onLoadALLPhotoList(startIndex, numberPhotos);
		}

		Log.d(TAG, "Load photolist, startIndex=" + startIndex + ", numberPhotos=" + numberPhotos + ", ====> Result, size="
				+ firstList.size());
		return firstList;
	}

	@Override
	public void onLowMemory() {
		Log.i(TAG, "onLow memory");
		System.gc();
		super.onLowMemory();
	}

	@Override
	protected void onResume() {
		Log.i(TAG, "onResume");
		mIsDestroyed = false;
		SharedPreferences m = getPreferences(Context.MODE_PRIVATE);
		int i = m.getInt("index_bmg_playing", 0);
		int n = m.getInt("index_picture_playing", 0);
		if (i != -1) {
			mMusicIndex = i;
		}
		if (n != -1) {
			mCurrentPosition = n;
		}
		Log.d(TAG, "onResume : i = " + mMusicIndex + " mCurrentposition = " + mCurrentPosition);

		reStartMusic();

		restartSlideshow();

		mIsDestroyed = false;
		if (mClockView != null) {

			mClockView.updateCurrentTime();
			mClockView.startClock();
		}

		startMsgScrolling();
		super.onResume();
	}

	protected void stopMsgScrolling() {
		// Removes the pending scroll step. postRunScrollAuto posts itself again only from a step
		// that runs, so removing it ends the loop.
		mMsgContent.removeCallbacks(this.postRunScrollAuto);
	}

	protected void startMsgScrolling() {
		// Scrolling is skipped while a warning screen is visible, when auto scroll is off, and in
		// grid style. Pending steps are removed before posting, so only one scroll loop ever runs.
		View view = findViewById(R.id.slideshow_abnormal);
		if (view.getVisibility() == View.VISIBLE) {
			Log.w(TAG, "because view of abnormal case is hidden, cancel auto scrolling");
		} else if (mAutoScrollValue && mSlideshowStyle != ESlideshowStyle.MULTI) {
			Log.d("==>", "Setting Auto scroll value is true !");
			mMsgContent.removeCallbacks(this.postRunScrollAuto);
			mMsgContent.post(this.postRunScrollAuto);
		} else {
			Log.d("==>", "Setting Auto scroll value is false !");
		}
	}

	protected void onPause() {
		// Sets mIsDestroyed and clears isSlideShow so the handler cases and onTransitionEnd stop
		// posting further photos. onResume and restartSlideshow undo both.
		Log.i(TAG, "onPause");
		mIsDestroyed = true;
		isSlideShow = false;

		pauseMusic();
		if (mTransitionEffect != null) {
			mTransitionEffect.stopTransition(true);
		}

		mEffectHandler.removeMessages(MSG_SHOW_NEXT_IMG);
		mEffectHandler.removeMessages(MSG_SHOW_NEXT_IMG_MULTI);
		mEffectHandler.removeMessages(MSG_SHOW_NEXT_IMG);

		if (mClockView != null) {
			mClockView.stopClock();
		}
		stopMsgScrolling();
		super.onPause();
	}

	private void stopMusic() {
		// Releases the player and drops the reference. pauseMusic, reStartMusic and the music
		// handler all check for null, so they are no-ops until initMediaPlayer runs again.
		if (mMediaPlayer != null) {
			Log.d(TAG, "stop Music");
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	private void pauseMusic() {
		if (mMediaPlayer!=null) {
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.pause();
			}
		}
	}

	private void reStartMusic() {
		if (mMediaPlayer!=null) {
			if (!mMediaPlayer.isPlaying()) {
				Log.d(TAG, "restart");
				mMediaPlayer.start();
			}
		}

	}

	/**
	 * Music must stop on every exit path that calls finish, including notifications, menu items
	 * and no-operation keys, so finish is overridden here.
	 */
	public void finish() {
		stopMusic();
		mMusicPaths.clear();
		super.finish();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In no-operation mode, any key except menu and the volume keys closes the slideshow, and
		// the event is reported as consumed. Otherwise Back tears down and finishes, and every key
		// still goes to the superclass.
		Log.d(TAG, "onKeyDown event keycode = " + keyCode);
		boolean isBackProcessing = false;
		if (mIsNoOperationMode
				&& !(keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_VOLUME_UP
						|| keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)) {
			Log.d(TAG, "this is slideshow for no-operation mode. onkey event come, stop slideshow now");

			finish();
			isBackProcessing = true;
		} else {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				stopProcessing();
				finish();
			} else if (keyCode == KeyEvent.KEYCODE_POWER) {
				Log.d(TAG, "Power");
			}

			isBackProcessing = super.onKeyDown(keyCode, event);
		}

		return isBackProcessing;

	}

	@Override
	protected void onStop() {
		Log.i(TAG, "onStop");

		if (mTransitionEffect != null) {
			mTransitionEffect.stopTransition(false);
		}

		// in no-operation mode, leaving the screen closes the slideshow
		if (mIsNoOperationMode) {
			Log.d(TAG, "this is no-operation mode, close app");
			stopProcessing();
			finish();
		}

		super.onStop();
	}

	protected void onDestroy() {
		// stopProcessing runs first, so loading and music end before the grid bitmaps, split
		// backgrounds, switcher resources and clock are released. mDrawablesForMultiMode is nulled
		// after its bitmaps are recycled, so nothing later in this activity may use it.
		Log.i(TAG, "onDestroy");

		broadcastEndedSlideshow();
		stopProcessing();

		if (mTransitionEffect != null)
			mTransitionEffect.setCallbackDrawing(null);

		super.onDestroy();

		try {
			for (int i = 0; i < mDrawablesForMultiMode.length; i++) {
				if (mDrawablesForMultiMode[i] != null) {
					if (mDrawablesForMultiMode[i] instanceof BitmapDrawable) {
						if (((BitmapDrawable) mDrawablesForMultiMode[i]).getBitmap() != null) {
							((BitmapDrawable) mDrawablesForMultiMode[i]).getBitmap().recycle();
						}
						mDrawablesForMultiMode[i].setCallback(null);
						mDrawablesForMultiMode[i] = null;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		mDrawablesForMultiMode = null;

		if (mLeftBackground != null) {
			try {
				mLeftBackground.recycle();
			} catch (Exception e) {
			}
			mLeftBackground = null;
		}

		if (mRightBackground != null) {
			try {
				mRightBackground.recycle();
			} catch (Exception e) {
			}
			mRightBackground = null;
		}

		if (mImageSwitcher != null) {
			mImageSwitcher.cleanResource();
		}

		if (mClockView != null) {
			mClockView.destroy();
		}
		mIsDestroyed = true;
		System.gc();

	}

	/**
	 * Tears down in this order: dismiss progress, flag workers and block loading to stop, record
	 * in preferences that no slideshow runs, drop notifications, free bitmaps, stop transitions,
	 * mark saved positions -1, unregister the SD receiver, and stop music, photo messages and
	 * scrolling. mSDCardUtil must exist, so this depends on initSettings having run.
	 */
	protected void stopProcessing() {

		Log.i(TAG, "stopp procesing");

		showProgressDlg(false);

		stopThreads();
		// force stop loading photolist, in anyway
		forceStopLoadingPhotoList();

		// save into pref that application have stopped slideshow
		saveSlideshowState(mCtx, false);

		if (mNotificationReceiver != null) {
			mNotificationReceiver.unRegistryNotifyListener();
			mNotificationReceiver = null;
		}

		// clean photo list, keep it only when settings are started in target
		// mode
		mPhotoList.cleanPhotos();
		// startSettings hands this same list object to backupPhotoList in target mode. Clearing
		// its entries here would therefore empty the backup, so only the bitmaps are freed.
		if (!(mIsStartingSetting && mSlideshowMode == ESlideshowMode.TARTGET)) {
			mPhotoList.clear();
		}

		if (mTransitionEffect != null) {
			mTransitionEffect.stopTransition();
		}

		SharedPreferences m = getPreferences(Context.MODE_PRIVATE);
		Editor cf = m.edit();
		cf.putInt("index_bmg_playing", -1);
		cf.putInt("index_picture_playing", -1);
		cf.commit();
		mSDCardUtil.unRegistryMediaReceiver();

		if (mMusicPaths != null) {
			mMusicPaths.clear();
		}

		if (errorFileArray != null) {
			errorFileArray.clear();
		}

		stopMusic();

		mEffectHandler.removeMessages(MSG_SHOW_NEXT_IMG);
		mEffectHandler.removeMessages(MSG_SHOW_NEXT_IMG_MULTI);

		// stop scroll text
		stopMsgScrolling();

		// stop music
		mMusicHandler.removeMessages(MSG_MUSIC);
		mMusicHandler.removeMessages(MSG_REPEAT);

		mIsDestroyed = true;
		resetImageView();
	}

	/**
	 * stop all threads
	 */
	private void stopThreads() {

		// Only raises each worker's flag. A worker checks it between steps and cleans its photo,
		// but the decode already in progress is not interrupted.
		for (int i = 0; i < mLoadPhotoThread.length; i++) {
			if (mLoadPhotoThread[i] != null) {
				mLoadPhotoThread[i].mForceStop = true;
			}
		}
	}

	/**
	 * init setting value to support show in slideshow
	 */
	private void initSettings() {
		// Reads every slideshow setting once. setSlideshowStyle both picks the style and scales
		// the screen size. The SD card listener and the tap-to-open-menu handler are also
		// installed here.
		Log.i(TAG, "initSettings");
		showNotificationIcon();

		mAutoScrollValue = SettingController.getSlideshowAutoScrollValueSetting(mCtx);
		mSortOrderValueSetting = SettingController.getSortOrderValueSetting(mCtx);
		setSlideshowStyle(SettingController.getScreenTypeValueSetting(mCtx));
		mSlideshowEffectType = SettingController.getEffectValueSetting(mCtx);
		mIntervalTimeDelay = (int) SettingController.getSlideShowIntervalValueSetting(mCtx);
		mIsOverlayMsg = SettingController.getDisplayMessageStatusSetting(mCtx);
        mColorEffect = SettingController.getColorEffectValueSetting(mCtx);
        
		// The message overlay is never used in grid style, whatever the setting says.
		if (mSlideshowStyle == ESlideshowStyle.MULTI) {
			showMessageOverlay(false);// don't used with multi mode
		} else {
			showMessageOverlay(mIsOverlayMsg);
		}

		mSDCardUtil = new SDCardUtil(mCtx);
		mSDCardUtil.registryMediaReceiver(new SDCardListener() {
			@Override
			public void onSDCardUnMounted() {
				doSDCardUnMounted();
			}

			@Override
			public void onSDCardMounted() {
				doSDCardMounted();
			}

		});

		findViewById(R.id.slideshow_main).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openOptionsMenu();
			}
		});

		// Setting for effects here
		// --Aspect ratio
		mAspectRatioType = SettingController.getAspectRatioValueSetting(mCtx);
		Log.d(TAG, "Aspect ratio setting=" + mAspectRatioType);
		// --Motion effect
		mMotionEffectType = SettingController.getMotionEffectValueSetting(mCtx);
		Log.d(TAG, "Motion effect setting=" + mMotionEffectType);
	}

	protected void doSDCardUnMounted() {
		// Stops the transition, shows the no-SD-card warning and the subclass dialog, and hides
		// the overlay. Loading and music are left to the subclass or to later teardown.
		Log.d(TAG, "doSDCardUnMounted");
		// stop everything -> show message sdcard is lost -> show dialog
		// sdcard is lost
		if (mTransitionEffect != null) {
			mTransitionEffect.stopTransition();
		}
		showProgressDlg(false);
		showMessageWarning(EWarningType.NO_SDCARD);
		showNoSDCardDialog();

		// stop show information of photo
		showMessageOverlay(false);
	}

	/**
	 * Show dialog when sdcard is not mounted, subclasses may override
	 */
	protected void showNoSDCardDialog() {
	};

	/**
	 * Do something when sdcard is mounted, subclasses may override
	 * */
	protected void doSDCardMounted() {
	};

	private void setupView() {
		// Style layout and message views come first. Grid style then gets the 2x2 grid, and every
		// other style gets the switcher with the NONE ordinal selected, so the first photo is cut
		// in without animation.
		setupSlideshowStyleLayout(mSlideshowStyle);

		setupMsgViews();

		if (mSlideshowStyle == ESlideshowStyle.MULTI) {
			setupGridView();
		} else {
			setupSwitcher();
			((MultiTransitionEffect) mTransitionEffect).setTransitionId(ESlideshowEffect.NONE.ordinal());
		}

		registryNotification();
		setupViewNotification();
	}

	private void setupViewNotification() {
		mImageNotification = (ImageButton) findViewById(R.id.slideshow_notification);
		mImageNotification.setOnClickListener(mSlideShowNotificationListener);
	}

	protected void showNetworkErrorDialog() {
		// Dialog with one OK button. It is skipped once the activity is marked destroyed, so no
		// window opens on a leaving activity.
		Log.d(TAG, "showNetworkErrorDialog");
		AlertDialog builder = new AlertDialog.Builder(this).create();
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setTitle(getString(R.string.title_error));
		builder.setMessage(getString(R.string.msg_network_error));
		builder.setButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int arg1) {
				dialog.cancel();
			}
		});
		if (mIsDestroyed) {
			Log.e(TAG, "Activity slideshow is destroyed, we don't allow show picasa network error dialog");
		} else {
			builder.show();
		}
	}

	/**
	 * Menu listing several notifications. It is kept so that showNotificationComeDlg can dismiss
	 * it when an item is picked.
	 */
	private QuickVerticalActionMenu mQuickActionMenu;

	/**
	 * One action item per held notification. Tapping an item opens that notification's dialog.
	 */
	private void showQuickVerticalActionMenu(View view) {

		mQuickActionMenu = new QuickVerticalActionMenu(view);

		// show notification menu
		for (final NotificationInfo notificationInfo : mNotificationInfoList) {
			ActionItem action = new ActionItem(mCtx, notificationInfo.getId(), notificationInfo.getTitle(),
					notificationInfo.getIcon());
			action.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showNotificationComeDlg(notificationInfo);
				}
			});
			mQuickActionMenu.addActionItem(action);
		}

		mQuickActionMenu.show();
	}

	/**
	 * registry notification listener, when new notification come, we put it to
	 * the list and update icon in notification bar
	 */
	private void registryNotification() {
		// The receiver is created even when the activity is already destroyed, so stopProcessing
		// always has one to unregister. Incoming notifications are ignored if their id is already
		// held, so duplicates never add a second entry or refresh the icon.
		mNotificationReceiver = new NotificationReceiver(mCtx);
		if (mIsDestroyed) {
			Log.e(TAG, "slideshow activity is destroyed, don't need to registry again");
			return;
		}

		mNotificationReceiver.registryNotifyListener(new NotificationListener() {
			@Override
			public void onNotificationCome(NotificationInfo notificationItem) {
				Log.d(TAG, "new notification comes, checking now...size of current list="
						+ mNotificationInfoList.size());
				if (notificationItem != null) {
					Log.d(TAG, "this is content of this notification " + notificationItem.getContent());
				}
				// don't add a notification whose id is already in the list
				NotificationInfo checkItem = mNotificationInfoList
						.searchNotification(notificationItem.getId());

				if (checkItem != null) {
					Log.w(TAG, "this notification is ready existed in notification list, don't add more");
					return;
				} else {
					mNotificationInfoList.add(notificationItem);
					showNotificationIcon();
				}
			}
		});
	}

	/**
	 * Handle event come when user click notification icon
	 */
	private void onClickNotification(View view) {
		// With no notifications nothing happens. One notification opens its dialog directly, and
		// two or more open the action menu.
		if (mNotificationInfoList.size() == 0) {
			return;
		}

		if (mNotificationInfoList.size() == 1) {
			NotificationInfo notificationItem = mNotificationInfoList.get(0);
			showNotificationComeDlg(notificationItem);
		} else {// size >1
			showQuickVerticalActionMenu(view);
		}

	}

	/**
	 * pick icon and show it to notification bar, according to notification list
	 */
	private void showNotificationIcon() {
		// Runs on the UI thread because the receiver callback can arrive on any thread. A single
		// notification shows its own icon, falling back to the default. Several notifications
		// always show the default icon.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				View layout = findViewById(R.id.slideshow_notification);
				if (mNotificationInfoList.size() == 0) {
					layout.setVisibility(View.GONE);
				} else {
					// set icon of notification to notification bar icon
					Drawable icon = null;
					if (mNotificationInfoList.size() == 1) {
						NotificationInfo notificationItem = mNotificationInfoList.get(0);
						if (notificationItem == null) {
							layout.setVisibility(View.GONE);
							return;
						}
						icon = notificationItem.getIcon();
					}// else default icon

					if (icon == null) {
						icon = getResources().getDrawable(R.drawable.ic_slideshow_notification);
					}

					layout.setVisibility(View.VISIBLE);
					setBackgroundNotification(icon);
				}
			}
		});
	}

	/**
	 * update icon of notification to new image (drawable)
	 */
	private void setBackgroundNotification(Drawable icon) {
		findViewById(R.id.slideshow_notification).setBackgroundDrawable(icon);
	}

	/**
	 * show dialog with details of a notification
	 */
	private void showNotificationComeDlg(NotificationInfo notificationItem) {

		// The details button starts the notification's own intent and closes the slideshow. A null
		// intent only logs. The dialog cannot be cancelled by Back and is not shown once the
		// activity is marked destroyed.
		if (notificationItem != null) {

			if (mQuickActionMenu != null) {
				mQuickActionMenu.dismiss();
			}

			mNotificationDlg = new AlertDialog.Builder(this).create();
			Drawable icon = notificationItem.getIcon();
			if (icon == null) {
				icon = getResources().getDrawable(android.R.drawable.ic_dialog_alert);
			}
			mNotificationDlg.setIcon(icon);

			String title = notificationItem.getTitle();
			if (title != null && !title.equals("")) {
				mNotificationDlg.setTitle(title);
			}

			String message = notificationItem.getContent();
			if (message != null && !message.equals("")) {
				mNotificationDlg.setMessage(message);
			}

			mNotificationDlg.setCancelable(false);
			mNotificationDlg.setButton(getString(R.string.label_notification_details),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = notificationItem.getIntent();
							if (intent == null) {
								Log.e(TAG, "start activity with intent of notification fails, it's null");
							} else {
								Log.d(TAG, "Clicked confirm notification dialog, " + "start activity of package="
										+ intent.getPackage());
								// start activity to show detail information
								startActivity(intent);
								finish();
							}
						}
					});

			mNotificationDlg.setButton2(getString(R.string.dismiss_title), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});

			if (mIsDestroyed) {
				Log.e(TAG, "Activity slideshow is destroyed, we don't allow show picasa notification confirm dialog");
			} else {
				mNotificationDlg.show();
			}
		}
	}

	/**
	 * Message overlay views found in setupMsgViews. The update methods return early while they are
	 * still null.
	 */
	private ScrollView mScrollContent;
	private TextView mMsgTitle;
	private TextView mMsgContent;
	private TextView mMsgInfo;

	private void setupMsgViews() {
		// Looks up the overlay views, starts auto scroll if it is enabled, and applies the
		// configured font and sizes. The info line is 4 smaller than the content text, so a
		// content size of 20 gives 16.
		mScrollContent = (ScrollView) findViewById(R.id.slideshow_msg_scrollview);
		mMsgTitle = (TextView) findViewById(R.id.slideshow_msg_title);
		mMsgContent = (TextView) findViewById(R.id.slideshow_msg_content);
		mMsgInfo = (TextView) findViewById(R.id.slideshow_msg_info);

		// handle auto scroll of message content
		if (mAutoScrollValue == true) {
			Log.d("==>", "Setting Auto scroll value is true !");
			mMsgContent.post(this.postRunScrollAuto);
		} else {
			Log.d("==>", "Setting Auto scroll value is false !");
		}

		// get type & style of font
		ESlideshowMsgFontType msgFontType = SettingController.getSlideshowMsgFontType(mCtx);
		ESlideshowMsgFontStyle msgFontStyle = SettingController.getSlideshowMsgFontStyle(mCtx);

		// set style of font & type size for all text of message
		Typeface font = ESlideshowMsgFontStyle.getMessagesFontStyle(msgFontStyle, mCtx);
		mMsgTitle.setTypeface(font);
		mMsgContent.setTypeface(font);
		mMsgInfo.setTypeface(font);

		// set size of font
		float titleSize = ESlideshowMsgFontType.getMessagesTitleFontSize(msgFontType);
		float contentSize = ESlideshowMsgFontType.getMessagesFontSize(msgFontType);
		mMsgTitle.setTextSize(titleSize);
		mMsgContent.setTextSize(contentSize);
		// make info little smaller than content
		mMsgInfo.setTextSize(contentSize - 4);
	}

	/**
	 * Update Content message for slideshow, this message will show when
	 * slideshow turn on.
	 * 
	 * @param text
	 *            is string show to display in the message box
	 * */
	protected void updateMsgContent(String text) {
		// Blank or null text becomes an empty, centred message and stops scrolling. Real text
		// scrolls back to the top and restarts auto scroll. startMsgScrolling then applies its own
		// checks for warnings, style and setting.
		if (mMsgContent == null) {
			Log.e(TAG, "mMsgContent is null, return");
			return;
		}

		mMsgContent.setGravity(Gravity.NO_GRAVITY);
		if (text == null || text.trim().equals("")) {
			Log.e(TAG, "updating msg content, but content is null, set it empty string");
			text = "";
			mMsgContent.setGravity(Gravity.CENTER_HORIZONTAL);
		}

		mMsgContent.setText(text);

		if (text.equals("")) {
			stopMsgScrolling();
		} else {
			mScrollContent.smoothScrollTo(0, 0);
			startMsgScrolling();
		}
	}

	/**
	 * display message title
	 */
	protected void updateMsgTitle(String text) {
		// Null becomes an empty title, so the view never keeps the previous photo's title.
		if (mMsgTitle == null) {
			Log.e(TAG, "mMsgTitle is null, return");
			return;
		}

		if (text == null) {
			Log.e(TAG, "updating msg title, but content is null, set it empty string");
			text = "";
		}

		mMsgTitle.setText(text);
	}

	/**
	 * display message info
	 */
	protected void updateMsgInfo(String text) {
		if (mMsgInfo == null) {
			Log.e(TAG, "mMsgInfo is null, return");
			return;
		}

		if (text == null) {
			Log.e(TAG, "updating msg info, but content is null, set it empty string");
			text = "";
		}

		mMsgInfo.setText(text);
	}

	/**
	 * Adds a side-panel view under the given gravity. When the overlay sits at the bottom, the
	 * view gets a 160 px bottom margin.
	 */
	protected void addViewToStyleLayout(View view, int gravity) {
		LinearLayout layout = (LinearLayout) findViewById(R.id.slideshow_style);
		LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		layout.setGravity(gravity);
		if (gravity == Gravity.BOTTOM) {
			params.bottomMargin = 160;
		}
		layout.addView(view, params);
	}

	/**
	 * Side-panel resources. mClockView exists only in CLOCK style and is started and stopped with
	 * the activity. The bitmaps are recycled in onDestroy.
	 */
	private ClockView mClockView = null;
	private Bitmap mRightBackground = null;
	private Bitmap mLeftBackground = null;

	private void setupSlideshowStyleLayout(ESlideshowStyle slideshowStyle) {
		// Inflates the side panel for CLOCK, CALENDAR or MEMORIES style. SINGLE and MULTI add
		// nothing. MEMORIES builds a MemoriesView 335 px high that later receives each shown
		// photo's date and location. Gravity is BOTTOM only when the overlay is on and the
		// subclass supports it.
		View view = null;
		LayoutInflater inflater = LayoutInflater.from(mCtx);
		Log.d(TAG, "set update slideshow style layout with style = " + slideshowStyle.name());

		switch (slideshowStyle) {

		case CLOCK:
			view = inflater.inflate(R.layout.slideshow_clock, null, false);
			mClockView = (ClockView) view.findViewById(R.id.clockView);
			break;
		case CALENDAR:
			view = inflater.inflate(R.layout.slideshow_calendar, null, false);
			break;
		case MEMORIES:
			mMemoriesView = new MemoriesView(mCtx);
			mMemoriesView.setHeight(335);
			mMemoriesView.setWidth(LayoutParams.FILL_PARENT);
			view = mMemoriesView;
			break;
		default:
			break;
		}

		// set background for screen
		findViewById(R.id.slideshow_main).setBackgroundDrawable(null);
		mRightBackground = null;

		if (mRightBackground != null) {
			if (slideshowStyle == ESlideshowStyle.MULTI || slideshowStyle == ESlideshowStyle.SINGLE) {

				if (slideshowStyle == ESlideshowStyle.MULTI) {

					Drawable bgdrawable = new BitmapDrawable(mRightBackground);
					findViewById(R.id.slideshow_main).setBackgroundDrawable(bgdrawable);
				}

			} else {
				ImageResolution defaultResolution = ImageOperation.getDefaultDisplayResolution(mCtx);
				int width = defaultResolution.width;
				int height = defaultResolution.height;
				int left = Math.round((1.0F - mPercen) * defaultResolution.width);
				Log.d(TAG, "width of leftScreen=" + left);
				Log.d(TAG, "width of rightScreen=" + (width - left));

				if (mRightBackground.getWidth() > 0 && mRightBackground.getHeight() > 0) {
					if (width > mRightBackground.getWidth() || height > mRightBackground.getHeight()) {
						// image is smaller than default size
						mRightBackground = Bitmap.createScaledBitmap(mRightBackground, width, height, false);
					}
					mLeftBackground = Bitmap.createBitmap(mRightBackground, 0, 0, left, height);
					mRightBackground = Bitmap.createBitmap(mRightBackground, left, 0, width - left, height);

					Drawable drawable = new BitmapDrawable(mLeftBackground);
					findViewById(R.id.slideshow_style).setBackgroundDrawable(drawable);
				}
			}
		}

		int gravity = Gravity.CENTER;
		if (mIsOverlayMsg && isSupportMessageOverlay()) {
			gravity = Gravity.BOTTOM;
		}
		if (view != null) {
			addViewToStyleLayout(view, gravity);
		}
	}

	/**
	 * The base class reports no overlay support, which keeps side panels centred. Subclasses
	 * override this to move the panel down for the message box.
	 */
	protected boolean isSupportMessageOverlay() {
		return false;
	}

	private void restartSlideshow() {
		// Acts only if playback was stopped, so a resume without a prior pause does nothing. Grid
		// style posts the next hide cycle after the interval. Other styles restart the transition,
		// whose end callback posts the next photo.
		Log.d(TAG, "restartSlideshow, SlideshowStyle: " + mSlideshowStyle);

		if (!isSlideShow) {
			isSlideShow = true;

			if (mSlideshowStyle == ESlideshowStyle.MULTI) {
				mEffectHandler.sendEmptyMessageDelayed(MSG_SHOW_NEXT_IMG_MULTI, mIntervalTimeDelay);
			} else {
				if (mTransitionEffect != null) {
					mTransitionEffect.stopTransition(false);
					mTransitionEffect.startTransition(true);
				}
			}
		}
	}

	public void stopSlideshow() {
		// Clears isSlideShow so restartSlideshow can resume later, and drops pending photo
		// messages. Loading threads and music keep running.
		Log.d(TAG, "stopSlideshow");

		isSlideShow = false;
		mEffectHandler.removeMessages(MSG_SHOW_NEXT_IMG);
		mEffectHandler.removeMessages(MSG_SHOW_NEXT_IMG_MULTI);
	}

	/**
	 * Called when one thumbnail cannot be loaded in time
	 * 
	 */
	protected void loadingThumbnailTimeOutProcessing() {
		// stop showing slideshow now
		showProgressDlg(false);
		// Called after the 30 polling steps of MSG_SHOW_NEXT_IMG. The base version only stops
		// playback, and subclasses can override it to report the failure.
		stopSlideshow();
	}

	/**
	 * Continue to load image
	 */
	protected void loadNextPhoto(int currentPhotoIndex, int nextPhotoIndex) {

		// Random order is built lazily: the slot about to be loaded is swapped with a random
		// index, seeded by the clock. Worker slots are reused by position modulo the pool size, so
		// current 6 with 4 slots uses slot 2. The old thread in that slot is flagged and
		// interrupted. Lists of 4 or fewer photos are never reloaded here.
		int threadLength = mLoadPhotoThread.length;

		if (mSortOrderValueSetting == ESlideshowOrder.RANDOM) {
			Random random = new Random(System.currentTimeMillis());
			int randomIndex = random.nextInt(mPhotoList.size());
			// keep the photo on screen, the photos in flight and, in this cycle, the photos shown out
			// of the swap
			if (mPhotoList.size() > threadLength) {
				if (nextPhotoIndex == currentPhotoIndex) {
					randomIndex = nextPhotoIndex; // reload of the photo on screen: no swap
				} else if (nextPhotoIndex > currentPhotoIndex) {
					randomIndex = nextPhotoIndex + random.nextInt(mPhotoList.size() - nextPhotoIndex);
				} else {
					randomIndex = (currentPhotoIndex + threadLength + random.nextInt(mPhotoList.size() - threadLength))
							% mPhotoList.size();
				}
			}
			Log.d(TAG, "nextPhotoIndex index = " + nextPhotoIndex + ", randomIndex = " + randomIndex);

			Collections.swap(mPhotoList, nextPhotoIndex, randomIndex);
		}

		PhotoInfo nextPhotoInfo = mPhotoList.get(nextPhotoIndex);

		int threadIndex = currentPhotoIndex % threadLength;
		if (mPhotoList.size() > PROCESSING_LENGTH) {

			// stop the thread of this slot
			if (mLoadPhotoThread[threadIndex] != null && mLoadPhotoThread[threadIndex].isAlive()) {
				mLoadPhotoThread[threadIndex].mForceStop = true;
				Thread moribund = mLoadPhotoThread[threadIndex];
				mLoadPhotoThread[threadIndex] = null;
				moribund.interrupt();
			}

			// and create new continue loading next photo
			mLoadPhotoThread[threadIndex] = new LoadingPhotoThumbnailThread(nextPhotoInfo);
			mLoadPhotoThread[threadIndex].start();
		}
	}

	private void resetImageView() {
		// Clears only the grid tiles, cleaning their drawables. The switcher's image is handled by
		// its own cleanResource.
		if (images == null || images.length == 0) {
			return;
		}
		for (int i = 0; i < images.length; i++) {
			if (images[i] == null) {
				continue;
			}
			Drawable old = images[i].getDrawable();
			DrawableUtil.cleanDrawable(old);
			images[i].setImageBitmap(null);
			images[i].setImageDrawable(null);
		}
	}

	/**
	 * Show in slideshow, notify message informing abnormal cases Warning: NO
	 * SDCARD, NO IMAGE, CONNECTION ERROR.
	 * */
	protected void showMessageWarning(EWarningType typeWarning) {
		// Grid style uses the full-screen warning view. The other styles use the warning inside
		// the divider layout and hide the switcher. Each warning type sets the image and text on
		// both views, and MemoriesView is told whether to show no location or a search error.
		if (mSlideshowStyle == ESlideshowStyle.MULTI) {
			findViewById(R.id.slideshow_abnormal).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.slideshow_abnormal_divider).setVisibility(View.VISIBLE);
			mImageSwitcher.setVisibility(View.GONE);
		}

		// set background
		setBackgroundForErrorCase();

		switch (typeWarning) {
		case NO_SDCARD:
			findViewById(R.id.slideshow_no_data).setBackgroundResource(R.drawable.ic_no_sdcard);
			findViewById(R.id.slideshow_no_data_divider).setBackgroundResource(R.drawable.ic_no_sdcard);
			((TextView) findViewById(R.id.slideshow_text_no_data)).setText(getString(R.string.msg_no_sdcard));
			((TextView) findViewById(R.id.slideshow_text_no_data_divider)).setText(getString(R.string.msg_no_sdcard));
			if (mMemoriesView != null) {
				mMemoriesView.notifyErrorNoLocation();
			}
			break;
		case NO_IMAGE:
			findViewById(R.id.slideshow_no_data).setBackgroundResource(R.drawable.ic_no_data);
			findViewById(R.id.slideshow_no_data_divider).setBackgroundResource(R.drawable.ic_no_data);
			((TextView) findViewById(R.id.slideshow_text_no_data)).setText(getString(R.string.msg_no_image));
			((TextView) findViewById(R.id.slideshow_text_no_data_divider)).setText(getString(R.string.msg_no_image));
			if (mMemoriesView != null) {
				mMemoriesView.notifyErrorNoLocation();
			}
			break;
		case CONNECTION_ERROR:
			findViewById(R.id.slideshow_no_data).setBackgroundResource(R.drawable.ic_disconnect);
			findViewById(R.id.slideshow_no_data_divider).setBackgroundResource(R.drawable.ic_disconnect);
			((TextView) findViewById(R.id.slideshow_text_no_data)).setText(getString(R.string.msg_connection_error));
			((TextView) findViewById(R.id.slideshow_text_no_data_divider))
					.setText(getString(R.string.msg_connection_error));
			if (mMemoriesView != null) {
				mMemoriesView.notifyErrorSearching();
			}
			break;
		default:
			break;
		}

		// make sure that we stop trying auto scroll when meeting isue
		stopMsgScrolling();

	}

	/**
	 * create thread and start it for loading thumbnail of photo
	 * */
	private void startThreadLoadData() {
		// Starts one worker per photo for the first PROCESSING_LENGTH photos. With fewer photos,
		// the array shrinks to the list size. For 3 photos, the pool is 3, so the one-ahead index
		// in the handler wraps back to the current photo. Outside grid style, the first photo's
		// worker gets the top priority.
		Log.d(TAG, "startThreadLoadData");

		// create only as many threads as photos when the photolist is smaller
		// than PROCESSING_LENGTH
		if (mPhotoList.size() <= PROCESSING_LENGTH) {
			mLoadPhotoThread = new LoadingPhotoThumbnailThread[mPhotoList.size()];
		}

		// process loading thumbnail in different threads
		for (int i = 0; i < mLoadPhotoThread.length; i++) {
			if (i >= mPhotoList.size()) {
				return;
			}

			mLoadPhotoThread[i] = new LoadingPhotoThumbnailThread(mPhotoList.get(i));

			if (mSlideshowStyle != ESlideshowStyle.MULTI) {
				if (i == 0) {
					// the first photo have high priority
					mLoadPhotoThread[i].setPriority(Thread.MAX_PRIORITY);
				}
			}
			mLoadPhotoThread[i].start();
		}
	}

	/**
	 * Function: Random one effect-type in ESlideshowEffect excluding RANDOM
	 * type
	 * */
	private int randomTransitionEffectId() {
		// Draws any ESlideshowEffect ordinal, then replaces RANDOM with TURN_PAGE and NONE with
		// FADE. A random pick is therefore always an animated effect, and those two effects come
		// up more often than the rest.
		int length = ESlideshowEffect.values().length;
		Random random = new Random(System.currentTimeMillis());
		int effectId = random.nextInt(length);
		if (effectId == ESlideshowEffect.RANDOM.ordinal()) {
			effectId = ESlideshowEffect.TURN_PAGE.ordinal();
		} else if (effectId == ESlideshowEffect.NONE.ordinal()) {
			effectId = ESlideshowEffect.FADE.ordinal();
		}
		return effectId;
	}

	/**
	 * set listener for 4 photo zoomIn&&ZoomOut
	 */
	private void setupGridView() {
		// Builds the 2x2 grid in the order 1, 2, 3, 0, so images[1] is the first child. Each
		// reverse animation gets the child count before its view is added (0 to 3). The four tiles
		// always animate together, so only the listeners on images[0]'s animations drive the
		// cycle: showing ends by scheduling a hide after the interval, and hiding ends by loading
		// the next four.
		mCurrentPosition = 0;
		GridLayout gridLayout = mGridLayout = (GridLayout) findViewById(R.id.slideshow_grid);
		gridLayout.setClipToPadding(false);

		gridLayout.setNumColumns(2);
		gridLayout.setNumRows(2);

		images[1] = new ImageView(mCtx);
		ani[1] = GridLayout.createAnimationForChildLeft(0);
		aniReverse[1] = GridLayout.createAnimationReverseForChild(gridLayout.getChildCount());
		gridLayout.addView(images[1]);

		images[2] = new ImageView(mCtx);
		ani[2] = GridLayout.createAnimationForChildRight(1);
		Log.d(TAG, "ani[1]=" + gridLayout.getChildCount());
		aniReverse[2] = GridLayout.createAnimationReverseForChild(gridLayout.getChildCount());
		gridLayout.addView(images[2]);

		images[3] = new ImageView(mCtx);
		ani[3] = GridLayout.createAnimationForChildRight(2);
		aniReverse[3] = GridLayout.createAnimationReverseForChild(gridLayout.getChildCount());
		gridLayout.addView(images[3]);

		images[0] = new ImageView(mCtx);
		ani[0] = GridLayout.createAnimationForChildLeft(3);
		aniReverse[0] = GridLayout.createAnimationReverseForChild(gridLayout.getChildCount());
		gridLayout.addView(images[0]);

		ani[0].setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				Log.d(TAG, "onAnimation Start");
				showProgressDlg(false);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				Log.d(TAG, "onAnimation End-");
				Log.d(TAG, "sendEmptyMessageDelayed: MSG_SHOW_NEXT_IMG_MULTI");

				mEffectHandler.removeMessages(MSG_SHOW_NEXT_IMG_MULTI);
				mEffectHandler.sendEmptyMessageDelayed(MSG_SHOW_NEXT_IMG_MULTI, mIntervalTimeDelay);
			}
		});

		aniReverse[0].setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				Log.d(TAG, "onAnimation Start-Reverse-");
				onPrepareShowNextMultiPhotos();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (mCurrentPosition == mPhotoList.size()) {
					ESlideshowOrder sortOrderValueSetting = SettingController
							.getSortOrderValueSetting(mCtx);
					if (sortOrderValueSetting == ESlideshowOrder.RANDOM) {
						return;
					}
				}

				mEffectHandler.sendEmptyMessage(MSG_SET_IMAGE_RESOURCE);
			}
		});
	}

	protected void onPrepareShowNextMultiPhotos() {
		// The progress dialog appears only if loading the next four photos takes longer than 700
		// ms after hiding starts.
		mEffectHandler.sendEmptyMessageDelayed(MSG_SHOW_PROGRESS, 700);
	}

	private void setVisibleImageResource(final boolean flage) {
		// Each visibility change is posted to the UI thread because MSG_SET_IMAGE_RESOURCE calls
		// this from a worker thread.
		for (int i = 0; i < PROCESSING_LENGTH; i++) {
			final int j = i;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (flage) {
						images[j].setVisibility(View.VISIBLE);
					} else {
						images[j].setVisibility(View.INVISIBLE);
					}
				}
			});
		}

	}

	/**
	 * load the next 4 photos into the grid and start their animations
	 */
	private synchronized void setImageResource(final ImageView[] images, final Animation[] ani) {
		// Fills the tiles in the order 1, 2, 3, 0 from mCurrentPosition. Each tile keeps advancing
		// until a photo gives a drawable or the list ends, and a tile past the end is cleared.
		// Example: at position 0 with photo 1 failed, tiles take 0, 2, 3 and 4, and the position
		// ends at 5. Synchronized, so two fills never interleave on the shared position.
		Log.d(TAG, "setImageResource_begin");

		showMessageOverlay(false);
		// One 60-tick budget of 500 ms each (30 s) is shared by all four tiles in this fill, so it
		// must be reset before the first wait.
		mCountTimeOut = 0;

		if (mCurrentPosition >= mPhotoList.size()) {
			mCurrentPosition = 0;
		}

		// A new array, so the drawables still shown on the tiles are not overwritten before their
		// replacements are posted.
		mDrawablesForMultiMode = new Drawable[4];
		if (mCurrentPosition >= mPhotoList.size()) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					images[1].setImageBitmap(null);
				}
			});

		} else {

			if (images[1].getDrawable() != null) {
				images[1].getDrawable().setCallback(null);
			}

			mDrawablesForMultiMode[1] = getDrawableForModeMulti(mCurrentPosition++);

			while (mDrawablesForMultiMode[1] == null && mCurrentPosition < mPhotoList.size()) {
				mDrawablesForMultiMode[1] = getDrawableForModeMulti(mCurrentPosition++);
			}

			// rotateAndFrame replaces the drawable before it is posted, so the tile shows the
			// framed version.
			if (mDrawablesForMultiMode[1] != null) {
				// handle rotate & zoom
				mDrawablesForMultiMode[1] = ImageOperation.rotateAndFrame(mDrawablesForMultiMode[1]);

				runOnUiThread(new Runnable() {
					@Override
					public void run() {

						images[1].setImageDrawable(mDrawablesForMultiMode[1]);
					}
				});
			}
		}

		if (mCurrentPosition >= mPhotoList.size()) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					images[2].setImageBitmap(null);
				}
			});

		} else {

			if (images[2].getDrawable() != null) {
				images[2].getDrawable().setCallback(null);
			}

			mDrawablesForMultiMode[2] = getDrawableForModeMulti(mCurrentPosition++);

			while (mDrawablesForMultiMode[2] == null && mCurrentPosition < mPhotoList.size()) {
				mDrawablesForMultiMode[2] = getDrawableForModeMulti(mCurrentPosition++);
			}

			if (mDrawablesForMultiMode[2] != null) {
				// handle rotate & zoom
				mDrawablesForMultiMode[2] = ImageOperation.rotateAndFrame(mDrawablesForMultiMode[2]);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						images[2].setImageDrawable(mDrawablesForMultiMode[2]);
					}
				});
			}
		}

		if (mCurrentPosition >= mPhotoList.size()) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					images[3].setImageBitmap(null);
				}
			});

		} else {

			if (images[3].getDrawable() != null) {
				images[3].getDrawable().setCallback(null);
			}

			mDrawablesForMultiMode[3] = getDrawableForModeMulti(mCurrentPosition++);

			while (mDrawablesForMultiMode[3] == null && mCurrentPosition < mPhotoList.size()) {
				mDrawablesForMultiMode[3] = getDrawableForModeMulti(mCurrentPosition++);
			}

			if (mDrawablesForMultiMode[3] != null) {
				// handle rotate & zoom
				mDrawablesForMultiMode[3] = ImageOperation.rotateAndFrame(mDrawablesForMultiMode[3]);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						images[3].setImageDrawable(mDrawablesForMultiMode[3]);
					}
				});

			}
		}

		if (mCurrentPosition >= mPhotoList.size()) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					images[0].setImageBitmap(null);
				}
			});

		} else {

			if (images[0].getDrawable() != null) {
				images[0].getDrawable().setCallback(null);
			}

			mDrawablesForMultiMode[0] = getDrawableForModeMulti(mCurrentPosition++);

			while (mDrawablesForMultiMode[0] == null && mCurrentPosition < mPhotoList.size()) {
				mDrawablesForMultiMode[0] = getDrawableForModeMulti(mCurrentPosition++);
			}

			if (mDrawablesForMultiMode[0] != null) {
				// handle rotate & zoom
				mDrawablesForMultiMode[0] = ImageOperation.rotateAndFrame(mDrawablesForMultiMode[0]);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						images[0].setImageDrawable(mDrawablesForMultiMode[0]);
					}
				});
			}
		}

		// waiting for photos timed out -> show error case
		if (mCountTimeOut >= 60) {
			mEffectHandler.sendEmptyMessage(MSG_NETWORK_ERROR);
		} else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					images[0].startAnimation(ani[0]);
					images[1].startAnimation(ani[1]);
					images[2].startAnimation(ani[2]);
					images[3].startAnimation(ani[3]);
				}
			});

			Log.d(TAG, "setImageResource_end");
		}
	}

	/**
	 * Blocks the calling thread until the photo at pos leaves PROCESSING, sleeping 500 ms per tick
	 * against the shared mCountTimeOut, and returns null on time-out, NONE, LOAD_FAIL or an index
	 * past the end. A ready photo resets the failure count. Ready and failed photos both free the
	 * previous bitmap, unless the whole list fits the pool and stays loaded, and queue the photo one
	 * pool ahead.
	 */
	private Drawable getDrawableForModeMulti(int pos) {
		Drawable drawable = null;
		if (pos >= mPhotoList.size()) {
			return drawable;
		}
		PhotoInfo photoInfo = mPhotoList.get(pos);
		if (photoInfo == null) {
			return drawable;
		}

		if (photoInfo.getThumbnailLargeState() == EThumbnailState.NONE) {
			Log.w(TAG, "getDrawableForModeMulti->this photo index=" + pos
					+ " is NONE, just skip");
			return drawable;
		}
		// wait while photo is loading
		while (photoInfo.getThumbnailLargeState() == EThumbnailState.PROCESSING) {
			try {
				mCountTimeOut++;

				if (mCountTimeOut >= 60) {
					return drawable;
				}

				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			// Logs on every second tick, which is once per second of waiting.
			if (mCountTimeOut % 2 == 0) {
				Log.d(TAG, "photo at " + pos + " , " + photoInfo.getThumbnailLargeState() + " , " + mCountTimeOut / 2
						+ " s");
			}
		}
		EThumbnailState state = photoInfo.getThumbnailLargeState();
		int threadLength = mLoadPhotoThread.length;
		if (state == EThumbnailState.LOAD_OK) {
			Log.d(TAG, "LOAD_OK");
			isRunning = true;
			mCountPhotoLoadFail = 0;
			drawable = photoInfo.getThumbnailDrawableLarge();
			int previous = pos - 1;
			if (previous >= 0 && previous < mPhotoList.size() && mPhotoList.size() > PROCESSING_LENGTH) {
				mPhotoList.get(previous).cleanThumbnailLarge();
			}

			int nextPhotoIndex = pos + threadLength;
			if (nextPhotoIndex >= mPhotoList.size()) {
				nextPhotoIndex -= mPhotoList.size();
			}
			loadNextPhoto(pos, nextPhotoIndex);

		} else if (state == EThumbnailState.LOAD_FAIL) {

			Log.e(TAG, "load fail, SKIP");
			mCountPhotoLoadFail++;
			if (mPhotoList.size() == mCountPhotoLoadFail && !isRunning) {
				mEffectHandler.sendEmptyMessage(MSG_NO_DATA);
			}

			int previous = pos - 1;
			if (previous >= 0 && previous < mPhotoList.size() && mPhotoList.size() > PROCESSING_LENGTH) {
				mPhotoList.get(previous).cleanThumbnailLarge();
			}
			// is error case, then continue load next photo
			int nextPhotoIndex = pos + threadLength;
			if (nextPhotoIndex >= mPhotoList.size()) {
				nextPhotoIndex -= mPhotoList.size();
			}
			loadNextPhoto(pos, nextPhotoIndex);
		}
		return drawable;

	}

	private void startAnimationReverse(ImageView[] images, Animation[] aniReverse) {
		// All four tiles must play their reverse animation together, because only aniReverse[0]'s
		// end triggers the next fill.
		images[0].startAnimation(aniReverse[0]);
		images[1].startAnimation(aniReverse[1]);
		images[2].startAnimation(aniReverse[2]);
		images[3].startAnimation(aniReverse[3]);
	}

	private void setupSwitcher() {

		// Play slideshow
		mImageSwitcher = (ImageSwitcherSurfaceView) findViewById(R.id.slideshow_switcher);

		if (mRightBackground != null) {
			mImageSwitcher.setBackgroundBitmap(mRightBackground);
		}

		mTransitionEffect = new MultiTransitionEffect(mCtx);
		mTransitionEffect.setTransitionListener(new TransitionListener() {
			public void onTransitionEnd() {

				Log.d(TAG, "on transition end - isdestroyed " + mIsDestroyed);

				if (mIsDestroyed)
					return;

				mEffectHandler.removeMessages(MSG_SHOW_NEXT_IMG);
				if (isRunning) {
					mEffectHandler.sendEmptyMessageDelayed(MSG_SHOW_NEXT_IMG, mIntervalTimeDelay);
				} else {
					mEffectHandler.sendEmptyMessage(MSG_SHOW_NEXT_IMG);
				}
			}

			public void onTransitionRepeat() {
			}

			public void onTransitionBegin() {
				Log.d(TAG, "on transition begin");
			}
		});

		// set transition effect
		mImageSwitcher.setTransitionEffect(mTransitionEffect);

		Log.d(TAG, "B_" + mImageSwitcher.getWidth() + "--" + mImageSwitcher.getHeight());

		// 1) Fading Effect
		TransitionEffect fadeEffect = new FadeEffect(mCtx);
		((MultiTransitionEffect) mTransitionEffect).addTransitionEffect(ESlideshowEffect.FADE.ordinal(), fadeEffect);

		// 2) CenterCrossEffect
		TransitionEffect centerCrossEffect = new CenterCrossEffect(mCtx);
		((MultiTransitionEffect) mTransitionEffect).addTransitionEffect(ESlideshowEffect.CENTER_CROSS.ordinal(),
				centerCrossEffect);

		// 3) Vertical blind Effect
		TransitionEffect blindVertEffect = new BlindEffect(mCtx, BlindEffect.EBlindType.VERTICAL);
		((MultiTransitionEffect) mTransitionEffect).addTransitionEffect(ESlideshowEffect.BLIND_VERT.ordinal(),
				blindVertEffect);

		// 4) Horizontal blind Effect
		TransitionEffect blindHoriEffect = new BlindEffect(mCtx, BlindEffect.EBlindType.HORIZONTAL);
		((MultiTransitionEffect) mTransitionEffect).addTransitionEffect(ESlideshowEffect.BLIND_HORI.ordinal(),
				blindHoriEffect);

		// 5) Turn page 2d
		TransitionEffect turnPageEffect = new TurnPage2DEffect(mCtx);
		((MultiTransitionEffect) mTransitionEffect).addTransitionEffect(ESlideshowEffect.TURN_PAGE.ordinal(),
				turnPageEffect);

		// 6) Wipe left-right Effect
		TransitionEffect wipeLeftRightEffect = new WipeEffect(mCtx, WipeEffect.EWipeType.LEFT_RIGHT);
		((MultiTransitionEffect) mTransitionEffect).addTransitionEffect(ESlideshowEffect.WIPE_LEFT_RIGHT.ordinal(),
				wipeLeftRightEffect);

		// 7) Wipe up-down Effect
		TransitionEffect wipeUpDownEffect = new WipeEffect(mCtx, WipeEffect.EWipeType.UP_DOWN);
		((MultiTransitionEffect) mTransitionEffect)
				.addTransitionEffect(ESlideshowEffect.WIPE_UP_DOWN.ordinal(), wipeUpDownEffect);

		// 8) None transition effect
		TransitionEffect cutEffect = new CutEffect(mCtx);
		((MultiTransitionEffect) mTransitionEffect).addTransitionEffect(ESlideshowEffect.NONE.ordinal(), cutEffect);

		// set motion effect
		mTransitionEffect.setMotionEffect(mMotionEffectType);
	}

	private ESlideshowStyle convertToEnum(int value) {
		// Maps an ordinal back to a style. Any value without a branch, including RANDOM's own
		// ordinal, becomes SINGLE.
		ESlideshowStyle eSlideshowStyle = ESlideshowStyle.SINGLE;
		if (value == ESlideshowStyle.SINGLE.ordinal()) {
			eSlideshowStyle = ESlideshowStyle.SINGLE;
		} else if (value == ESlideshowStyle.MULTI.ordinal()) {
			eSlideshowStyle = ESlideshowStyle.MULTI;
		} else if (value == ESlideshowStyle.CLOCK.ordinal()) {
			eSlideshowStyle = ESlideshowStyle.CLOCK;
		} else if (value == ESlideshowStyle.CALENDAR.ordinal()) {
			eSlideshowStyle = ESlideshowStyle.CALENDAR;
		} else if (value == ESlideshowStyle.MEMORIES.ordinal()) {
			eSlideshowStyle = ESlideshowStyle.MEMORIES;
		}
		return eSlideshowStyle;
	}

	protected void setSlideshowStyle(ESlideshowStyle slideshowStyle) {
		// RANDOM draws any ordinal, and convertToEnum turns RANDOM's own ordinal into SINGLE. The
		// screen size is scaled in place: grid halves both sides (1280x800 becomes 640x400), and
		// side-panel styles keep two thirds of the width (1280 becomes 853). The size is scaled
		// each time, so this runs once per activity, and always after the display size has been
		// read.
		if (slideshowStyle == ESlideshowStyle.RANDOM) {
			int length = ESlideshowStyle.values().length;
			Random random = new Random(System.currentTimeMillis());
			int effectId = random.nextInt(length);
			mSlideshowStyle = convertToEnum(effectId);
		} else {
			mSlideshowStyle = slideshowStyle;
		}

		View viewStyle = findViewById(R.id.slideshow_style);
		View viewDivider = findViewById(R.id.slideshow_divider_vertical);
		if (mSlideshowStyle == ESlideshowStyle.SINGLE || mSlideshowStyle == ESlideshowStyle.MULTI) {
			// full screen
			viewStyle.setVisibility(View.GONE);
			viewDivider.setVisibility(View.GONE);

		} else {
			viewStyle.setVisibility(View.VISIBLE);
			viewDivider.setVisibility(View.VISIBLE);
		}
		switch (mSlideshowStyle) {
		case SINGLE:
			break;
		case MULTI:
			mScreenWidth = mScreenWidth / 2;
			mScreenHeight = mScreenHeight / 2;
			break;
		default:
			mScreenWidth = (int) (mScreenWidth * mPercen);
			break;
		}

		View imageSwitcherLayout = findViewById(R.id.slideshow_switcher_layout);
		View gridLayout = findViewById(R.id.slideshow_grid);

		if (mSlideshowStyle == ESlideshowStyle.MULTI) {
			imageSwitcherLayout.setVisibility(View.GONE);
			gridLayout.setVisibility(View.VISIBLE);

			// not used with multi mode
			showMessageOverlay(false);
		} else if (mSlideshowStyle == ESlideshowStyle.SINGLE) {
			imageSwitcherLayout.setVisibility(View.VISIBLE);
			gridLayout.setVisibility(View.GONE);
		} else {
			imageSwitcherLayout.setVisibility(View.VISIBLE);
			gridLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Show message overlay setting effect
	 * */
	protected void showMessageOverlay(final boolean isShow) {
		// Posted to the UI thread because worker threads call it. Showing the overlay also
		// requires the stored display-message setting, which is read again here. Hiding the
		// overlay always applies.
		Log.d(TAG, "show message overlay flag=" + isShow);

		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				View view = findViewById(R.id.slideshow_msg_layout);
				if (isShow) {
					if (SettingController.getDisplayMessageStatusSetting(mCtx)) {
						view.setVisibility(View.VISIBLE);
					} else {
						view.setVisibility(View.GONE);
					}
				} else {
					view.setVisibility(View.GONE);
				}
			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The item ids are matched in onPrepareOptionsMenu and onOptionsItemSelected.
		menu.add(Menu.NONE, MenuDef.MENU_VIEW_PHOTOS, Menu.NONE, getString(R.string.view_photos_title)).setIcon(R.drawable.ic_menu_view_photo);
		menu.add(Menu.NONE, MenuDef.MENU_SETTING, Menu.NONE, getString(R.string.menu_setting))
				.setIcon(R.drawable.ic_object_setting_slideshow);
		menu.add(Menu.NONE, MenuDef.MENU_FINISH, Menu.NONE, getString(R.string.menu_finish))
				.setIcon(R.drawable.ic_menu_finish_slideshow);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Each time the menu opens, the 5-second auto-close restarts. Settings are disabled while
		// the app is in CHILD_MODE.
		Log.d(TAG, "on prepare option menu - start timer now");
		startMenuTimer();

		MenuItem settingItem = menu.findItem(MenuDef.MENU_SETTING);
		if (settingItem != null) {
			if (YubeePhotoFrame.getYubeeMode(mCtx) == EYubeeMode.CHILD_MODE) {
				settingItem.setEnabled(false);
			} else {
				settingItem.setEnabled(true);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onOptionsMenuClosed(Menu menu) {
		Log.d(TAG, "on onOptionsMenuClosed - stop timer now");
		stopMenuTimer();
		super.onOptionsMenuClosed(menu);
	}

	private void startMenuTimer() {
		// Any pending close is removed before posting, so reopening the menu never closes it
		// early.
		stopMenuTimer();
		mEffectHandler.sendEmptyMessageDelayed(MSG_OPEN_MENU_DELAY, 5000);
	}

	private void stopMenuTimer() {
		mEffectHandler.removeMessages(MSG_OPEN_MENU_DELAY);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every selection, including unknown ids, ends with stopProcessing. Even opening photo
		// management therefore tears the slideshow down.
		switch (item.getItemId()) {
		case MenuDef.MENU_VIEW_PHOTOS:
			startPhotoFrameManagement();
			break;
		case MenuDef.MENU_SETTING:
			startSettings();
			break;
		case MenuDef.MENU_FINISH:
			finish();
			stopMusic();
			break;
		default:
			break;
		}

		stopProcessing();
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Set before settings open, so stopProcessing keeps the list entries that were just handed to
	 * the backup.
	 */
	private boolean mIsStartingSetting = false;

	protected void startSettings() {
		// In target mode, the current list is backed up before finish and teardown, so the next
		// slideshow can restore it. The settings screen receives this activity's intent.
		mIsStartingSetting = true;
		// backup current photo list as a temporary data for next time when
		// settings closed
		if (mSlideshowMode == ESlideshowMode.TARTGET) {
			backupPhotoList(mPhotoList);
		}

		stopMusic();
		finish();

		YubeePhotoFrame.startSettingsScreenFromSlideshow(this, getIntent());
	}

	/**
	 * Update memories style with the photo at given index
	 * */
	protected void invoke(int pos) {
		// Called for each shown photo in single and side-panel styles. onUpdateMemoriesStyle
		// ignores it unless the style is MEMORIES.
		PhotoInfo photoInfo = mPhotoList.get(pos);
		onUpdateMemoriesStyle(photoInfo);
	}

	protected void onUpdateMemoriesStyle(final PhotoInfo photoInfo) {
		// Shows the photo's taken date and searches its location in the memories panel. It does
		// nothing for other styles, a null photo or a missing panel.
		if (photoInfo == null || mSlideshowStyle != ESlideshowStyle.MEMORIES || mMemoriesView == null)
			return;

		Log.d(TAG, "onUpdate Memories Style, filePath=" + photoInfo.getFilePath() + ",geoPos=" + photoInfo.getGeoPos());
		mMemoriesView.showTakenDate(DateTimeUtil.convertDateToString(photoInfo.getTakenDate(),
				"yyyy/MM/dd HH:mm:ss"));
		mMemoriesView.searchLatLng(photoInfo.getGeoPos());
	}

	/**
	 * Start slideshow of selected objects
	 */
	public static void startSlideshow(Context ctx) throws Exception {
		// Shortcut that starts the selected-objects mode.
		if (ctx != null) {
			startSlideshow(ctx, ESlideshowMode.OBJECT_SETTING);
		}
	}

	/**
	 * Start slideshow of the selected plugin with given mode
	 */
	public static void startSlideshow(Context ctx, ESlideshowMode mode) throws Exception {
		// The activity to start comes from the selected plugin's intent, so the subclass launched
		// depends on that plugin. A missing plugin throws rather than starting anything. The mode
		// travels as its ordinal and getSlideshowMode reads it back.
		if (ctx != null) {
			PluginManager pluginM = new PluginManager(ctx);
			// request slideshow from plugin
			PluginInfo plugin = pluginM.getSelectedPlugin();
			if (plugin == null) {
				Log.e(TAG, "selected plugin is null in DB, cancel it now...");
				throw new Exception("selected plugin is null in DB");
			}

			Intent intent = plugin.getSlideshowIntent();
			// false value means that we just start slideshow, not no-operation
			// mode
			intent.putExtra(KEY_SLIDESHOW_NO_OPERATION, false);
			intent.putExtra(KEY_SLIDESHOW_MODE, mode.ordinal());
			ctx.startActivity(intent);
		}
	}

	public static void startNoOperationSlideshow(Context ctx) throws Exception {
		// Same launch as startSlideshow, with the no-operation flag set and the selected-objects
		// mode. In the started activity, most keys and leaving the screen then close it.
		if (ctx != null) {
			PluginManager pluginM = new PluginManager(ctx);
			// request slideshow from plugin
			PluginInfo plugin = pluginM.getSelectedPlugin();
			if (plugin == null) {
				Log.e(TAG, "selected plugin is null in DB, cancel it now...");
				throw new Exception("selected plugin is null in DB");
			}

			Intent intent = plugin.getSlideshowIntent();
			// this is no-operation slideshow mode
			intent.putExtra(KEY_SLIDESHOW_NO_OPERATION, true);
			intent.putExtra(KEY_SLIDESHOW_MODE, ESlideshowMode.OBJECT_SETTING.ordinal());
			ctx.startActivity(intent);
		}
	}

	private void setBackgroundForErrorCase() {
		// Replaces the photo area with the theme background for warning screens and stops message
		// scrolling.
		if (mImageSwitcher != null) {
			mImageSwitcher.setVisibility(View.GONE);
		}

		findViewById(R.id.slideshow_switcher_layout).setBackgroundDrawable(
				new ColorDrawable(android.graphics.Color.TRANSPARENT));
		findViewById(R.id.slideshow_style).setBackgroundDrawable(null);
		findViewById(R.id.slideshow_main).setBackgroundDrawable(ThemeController.getThemeBackground(mCtx));

		stopMsgScrolling();
	}

	/**
	 * scroll message content automatically
	 */
	protected Runnable postRunScrollAuto = new Runnable() {
		// Each step runs on the UI thread and, unless mScrollType is -1, posts itself again after
		// mScrollType ms (20). scrollY returns to 0 once it reaches the measured content end,
		// mLength, and a position of 0 becomes 1.
		public void run() {
			runOnUiThread(new Runnable() {
				public void run() {

					if (scrollY >= mLength) {
						scrollY = 0;
					} else if (scrollY == 0) {
						scrollY = 1;
					}

					// Set the Auto scroll type
					if (mScrollType != -1) {
						scrollContentAuto();
						mMsgContent.postDelayed(postRunScrollAuto, mScrollType);
					}
				}
			});

		}
	};

	private void scrollContentAuto() {
		// Moves the message one pixel per step. If the position did not change and is above 1, the
		// end has been reached: that position is kept as mLength and scrolling jumps back to 1.
		// Example: content scrollable to 240 stays at 240, so mLength becomes 240.
		mOld = mScrollContent.getScrollY();
		if (scrollY == 0) {
			mScrollContent.scrollTo(0, 1);
			scrollY = 1;
		} else {
			mScrollContent.scrollBy(0, 1);
		}
		scrollY = mScrollContent.getScrollY();
		mNew = scrollY;
		// reached the end of content -> restart from top
		if (mOld == mNew && mOld > 1) {
			mLength = mOld;
			mScrollContent.scrollTo(0, 1);
		}
	}

	/**
	 * Music playing
	 */
	private int mMusicIndex = 0;

	/**
	 * MSG_MUSIC plays the song at mMusicIndex. MSG_REPEAT, sent on completion or failure, replaces
	 * the player, moves to the next index and wraps to 0. In RANDOM mode it fetches a new random
	 * list when it wraps. Both handle an empty or null list by playing nothing.
	 */
	final Handler mMusicHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_MUSIC:
				Log.d(TAG, "catch music");
				if (mMusicPaths != null && mMusicPaths.size() > 0 && mMusicPaths.get(mMusicIndex) != null) {
					Log.d(TAG, "isPlaying:" + mMusicPaths.get(mMusicIndex));
					playSongList(mMusicPaths.get(mMusicIndex));
				}

				if (mMediaPlayer != null) {
					long duration = mMediaPlayer.getDuration();
					Log.d(TAG, "duration = " + String.valueOf(duration));
				}

				break;
			case MSG_REPEAT:
				Log.d(TAG, "catch music next");
				ESlideshowBGMType bmgType = SettingController.getSlideshowBMGValueSetting(SlideshowActivity.this);
				stopMusic();
				initMediaPlayer();
				mMusicIndex++;
				int sizeList = mMusicPaths.size();
				if (mMusicIndex >= sizeList) {
					if (bmgType == ESlideshowBGMType.RANDOM) {
						mMusicPaths.clear();
						mMusicPaths = MusicController.getRandomListFromSDCard(mCtx);
						for (int i = 0; i < mMusicPaths.size(); i++) {
							Log.d(TAG, "music is " + i + " " + mMusicPaths.get(i));
						}
						mMusicIndex = 0;
					} else {
						mMusicIndex = 0;
					}
				}

				if (mMusicPaths != null && mMusicPaths.size() > 0) {
					if (mMusicIndex >= 0 && mMusicIndex < mMusicPaths.size()) {
						if (mMusicPaths.get(mMusicIndex) != null) {
							Log.d(TAG, "isPlaying:" + mMusicPaths.get(mMusicIndex));
							playSongList(mMusicPaths.get(mMusicIndex));
						}
					} else {
						Log.e(TAG, "music index=" + mMusicIndex + ",out of array music list, break now");
					}
				}
				break;

			}
		}
	};

	/**
	 * Paths that failed to play. playSongList skips them at once by asking for the next song.
	 */
	private ArrayList<String> errorFileArray = new ArrayList<String>();

	/**
	 * Runs on the music thread from onCreate. The bundled track was already started by
	 * initMediaPlayer, so only RANDOM and SELECT_FROM_LIST fetch a list here. The first song
	 * starts at mMusicIndex, which onResume may have restored from preferences.
	 */
	private void playBGM() {
		try {
			ESlideshowBGMType bmgType = SettingController.getSlideshowBMGValueSetting(this);
			if (bmgType != ESlideshowBGMType.NONE) {
				if (bmgType == ESlideshowBGMType.RANDOM) {
					mMusicPaths = MusicController.getRandomListFromSDCard(this);
				} else if (bmgType == ESlideshowBGMType.SELECT_FROM_LIST) {
					mMusicPaths = MusicController.getMusicBMGFromListSetting(this);
				}
				if (mMusicPaths != null) {
					int sizeList = mMusicPaths.size();
					if (sizeList > 0) {
						if (mMusicIndex >= 0 && mMusicIndex < sizeList) {
							if (mMusicPaths.get(mMusicIndex) != null) {
								mMusicHandler.sendEmptyMessage(MSG_MUSIC);
							}
						}

					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private boolean compareString(String songPath) {
		// True when the path already failed once, compared by exact content.
		if (errorFileArray.size() > 0) {
			for (int i = 0; i < errorFileArray.size(); i++) {
				if (errorFileArray.get(i).contentEquals(songPath)) {
					return true;
				}
			}
		}
		return false;
	}

	private void playSongList(String songPath) {
		// A known-bad path and any exception move on to the next song through MSG_REPEAT. Failing
		// paths are recorded so they are skipped at once later. If the file does not exist,
		// nothing plays and no message is sent.
		try {
			if (mMediaPlayer != null) {
				if (!compareString(songPath)) {
					File file = new File(songPath);
					if (file.exists()) {
						mMediaPlayer.setDataSource(songPath);
						mMediaPlayer.prepare();
						mMediaPlayer.start();
					}
				} else {
					mMusicHandler.sendEmptyMessage(MSG_REPEAT);
				}
			}
		} catch (Exception e) {
			if (!compareString(songPath)) {
				errorFileArray.add(songPath);
			}
			Log.d(TAG, "Can't read");
			e.printStackTrace();
			mMusicHandler.sendEmptyMessage(MSG_REPEAT);
		}

	}

	/**
	 * Check slideshow is running or not
	 */
	public static boolean checkSlideshowRunning(Context ctx) {
		// Reads the flag that saveSlideshowState writes, so other components can tell whether a
		// slideshow was started and not yet stopped.
		return YubeePhotoFrame.getYubeePFSharedPreference(ctx).getBoolean(KEY_FLAG_SLIDESHOW_RUNNING, false);
	}

	/**
	 * Save state of slideshow into preference for later check
	 * 
	 * @param state
	 *            true => running, false => done
	 */
	public static void saveSlideshowState(Context ctx, boolean state) {
		// Written as true from the music thread in onCreate and as false in stopProcessing.
		// commit() writes synchronously before returning.
		SharedPreferences sharePref = YubeePhotoFrame.getYubeePFSharedPreference(ctx);
		Editor editX = sharePref.edit();
		editX.putBoolean(KEY_FLAG_SLIDESHOW_RUNNING, state);
		editX.commit();
	}

	private Bitmap applyColorEffect(Bitmap src) {
		// A null source returns null. Any other bitmap goes through BitmapUtil with the library
		// colour type, so every loaded photo gets the same colour effect.
		Bitmap bitmap = null;
		if (src == null) {
			bitmap = null;
		} else {
			EColorEffectType colorEffectType = EColorEffectType.COLOR;
			switch (mColorEffect) {
			case COLOR:
				colorEffectType = EColorEffectType.COLOR;
				break;
			case SEPIA:
				colorEffectType = EColorEffectType.SEPIA;
				break;
			case MONOCHROME:
				colorEffectType = EColorEffectType.GRAY;
				break;
			}
			bitmap = BitmapUtil.changeColorBitmap(src, colorEffectType, true);
		}
		return bitmap;
	}

	/**
	 * Called before the thumbnail of one photo is loaded, subclasses may
	 * override.
	 * 
	 * @param photoInfo
	 *            the photo information.
	 * */
	protected void onPreLoadOneThumbnail(PhotoInfo photoInfo) {
	}

	/**
	 * A decoded bitmap paired with the photo's full resolution from PhotoInfo, not the bitmap's
	 * own size. The loader uses this resolution to choose scaling.
	 */
	protected class BitmapInfo {
		private Bitmap bitmap;
		private ImageResolution resolution;

		public BitmapInfo(Bitmap bitmap, ImageResolution resolution) {
			this.bitmap = bitmap;
			this.resolution = resolution;
		}
	}

	/**
	 * Worker that moves one photo's thumbnail state from PROCESSING to LOAD_OK or LOAD_FAIL. The
	 * handler and getDrawableForModeMulti poll that state. mForceStop is set from the main thread
	 * by stopThreads and loadNextPhoto. It is checked before decoding, after it and at the end,
	 * and each check drops the photo's thumbnail.
	 */
	private class LoadingPhotoThumbnailThread extends Thread {

		private static final String TAG = "SlideshowActivity";
		private PhotoInfo photoInfo;
		private boolean mForceStop = false;

		public LoadingPhotoThumbnailThread(PhotoInfo photoInfo) {
			super();
			this.photoInfo = photoInfo;
		}

		@Override
		public void run() {
			super.run();
			if (photoInfo == null) {
				Log.i(TAG, "photo infor is null");
				return;
			}

			Log.i(TAG,
					"start thread-loading thumbnail-screenW:" + mScreenWidth + " screenH:" + mScreenHeight
							+ ",photo state=" + photoInfo.getThumbnailLargeState());

			// A photo that is loaded or being loaded is cleaned first, so a reused slot always
			// decodes fresh.
			if (photoInfo.getThumbnailLargeState() == EThumbnailState.LOAD_OK
					|| photoInfo.getThumbnailLargeState() == EThumbnailState.PROCESSING) {
				Log.d(TAG, "this photo is " + photoInfo.getThumbnailLargeState() + ", clean this photo for loading new bitmap.");
				photoInfo.cleanThumbnailLarge();
			}

			if (mForceStop) {
				Log.i(TAG, "force stop thread item of pos in total list ");
				photoInfo.cleanThumbnailLarge();
				return;
			}

			photoInfo.setThumbnailLargeState(EThumbnailState.PROCESSING);

			loadOneThumbnail();

			if (mForceStop) {
				Log.i(TAG, "force stop thread item of pos in total list ");
				photoInfo.cleanThumbnailLarge();
			} else {
				Log.i(TAG, "end thread");
			}
			return;
		}

		private void loadOneThumbnail() {
			// Decodes through onCreateThumbnail, then scales for the motion effect, for tiny
			// images, or for the aspect ratio setting. It applies the colour effect and stores the
			// drawable with LOAD_OK. A null decode, a null scale, an exception or OutOfMemoryError
			// stores LOAD_FAIL. The finally block recycles the decoded original unless it is the
			// bitmap being shown.
			Bitmap bitmap = null;
			Bitmap scaledBitmap = null;
			Drawable drawable = null;
			boolean isDrawableValid = false;
			// By default, the decoded bitmap is freed after scaling; it is kept
			// only when it is shown without scaling
			boolean isAllowRecycle = true;
			try {
				BitmapInfo bmInfo = onCreateThumbnail(photoInfo);
				if (mForceStop) {
					Log.i(TAG, "force stop thread item of pos in total list ");
					photoInfo.cleanThumbnailLarge();
					return;
				}
				if (bmInfo == null || bmInfo.bitmap == null) {
					photoInfo.setThumbnailDrawableLarge(null);
					photoInfo.setThumbnailLargeState(EThumbnailState.LOAD_FAIL);
					return;
				}

				bitmap = bmInfo.bitmap;
				int imageWidth = bmInfo.resolution.width;
				int imageHeight = bmInfo.resolution.height;
				// Motion effects apply only outside grid style. They scale the photo larger than
				// its display area so the effect has room to move.
				if (mMotionEffectType != EMotionEffectType.NONE
						&& mSlideshowStyle != ESlideshowStyle.MULTI) {
					if (mMotionEffectType == EMotionEffectType.ZOOM_IN) {
						// fit the photo into the screen keeping its ratio
						float widthRatio = (float) imageWidth / mScreenWidth;
						float heightRatio = (float) imageHeight / mScreenHeight;
						float ratio = (float) imageWidth / imageHeight;
						float width = 0;
						float height = 0;
						if (widthRatio < heightRatio) {
							width = mScreenWidth;
							height = width / ratio;
						} else {
							height = mScreenHeight;
							width = height * ratio;
						}
						scaledBitmap = BitmapUtil.scaleAspectBitmap(bitmap, width, height, true);

						if (scaledBitmap != null) {
							scaledBitmap = applyColorEffect(scaledBitmap);
							photoInfo.setThumbnailDrawableLarge(new BitmapDrawable(scaledBitmap));
							photoInfo.setThumbnailLargeState(EThumbnailState.LOAD_OK);
						} else {
							photoInfo.setThumbnailDrawableLarge(null);
							photoInfo.setThumbnailLargeState(EThumbnailState.LOAD_FAIL);
						}
					} else {
						Log.d(TAG, "MotionEffect is = " + mMotionEffectType + ",imageW=" + imageWidth + ",imageH=" + imageHeight);
						/**
						 * <ul>
						 * <li>Portrait image needed to be scaled up to height
						 * of screen (remain scale ratio)</li>
						 * <li>Landscape image needed to be scaled up to width
						 * of screen (remain scale ratio)</li>
						 * </ul>
						 * */
						final float ZOOM_TO = 1.2f;
						// Other motion effects enlarge by 1.2 times the screen: portrait photos to
						// 1.2 x screen height (800 gives 960), landscape photos to 1.2 x screen
						// width, keeping the aspect ratio.
						if (imageWidth <= imageHeight) {
							// portrait-up to height
							float expectedHeight = mScreenHeight * ZOOM_TO;
							Log.d(TAG, "this Portrait image, scale to height, expectedHeight=" + expectedHeight);
							scaledBitmap = BitmapUtil.scaleAspectHeight(bitmap, expectedHeight, true);
						} else {
							// landscape-up to width
							float expectWidth = mScreenWidth * ZOOM_TO;
							Log.d(TAG, "this landscape image, scale to width, expectWidth=" + expectWidth);
							scaledBitmap = BitmapUtil.scaleAspectWidth(bitmap, expectWidth, true);

						}

						if (scaledBitmap != null) {
							Log.d(TAG, "finished scale up, real size=" + scaledBitmap.getWidth() + "x" + scaledBitmap.getHeight());
							scaledBitmap = applyColorEffect(scaledBitmap);
							photoInfo.setThumbnailDrawableLarge(new BitmapDrawable(scaledBitmap));
							photoInfo.setThumbnailLargeState(EThumbnailState.LOAD_OK);
						} else {
							photoInfo.setThumbnailDrawableLarge(null);
							photoInfo.setThumbnailLargeState(EThumbnailState.LOAD_FAIL);
						}
					}
				} else {

					// Photos under 100 px on either side are shown at decoded size. isAllowRecycle
					// is cleared because this bitmap is the one displayed.
					if (imageWidth < 100 || imageHeight < 100) {
						Log.d(TAG, "this is image that have size smaller than 100px, don't scale");
						isAllowRecycle = false;// not scale image

						// add color effect
						bitmap = applyColorEffect(bitmap);
						photoInfo.setThumbnailDrawableLarge(new BitmapDrawable(bitmap));
						photoInfo.setThumbnailLargeState(EThumbnailState.LOAD_OK);
					} else {
						// handle scale bitmap according to type of photo scale
						switch (mAspectRatioType) {
						// ORIGINAL keeps a photo that fits inside the screen unscaled, and
						// isAllowRecycle is cleared because that bitmap is shown. A larger photo
						// is scaled down like AUTO_FIT. FULL_SCREEN stretches to the exact screen
						// size and ignores the aspect ratio.
						case ORIGINAL: {
							if (imageWidth <= mScreenWidth && imageHeight <= mScreenHeight) {
								// image is smaller than screen, don't scale it
								scaledBitmap = bitmap;
								isAllowRecycle = false;
							} else {
								scaledBitmap = BitmapUtil.scaleAspectBitmap(bitmap, mScreenWidth, mScreenHeight, true);
							}
							break;
						}
						case AUTO_FIT:
							scaledBitmap = BitmapUtil.scaleAspectBitmap(bitmap, mScreenWidth, mScreenHeight, true);
							break;
						case FULL_SCREEN: {
							scaledBitmap = Bitmap.createScaledBitmap(bitmap, mScreenWidth, mScreenHeight, true);
							break;
						}
						case FIT_TO_WIDTH: {
							scaledBitmap = BitmapUtil.scaleFitToWidthAndCut(bitmap, mScreenWidth, mScreenHeight, true);
							break;
						}
						default:
							break;
						}

						if (scaledBitmap != null) {
							Log.d(TAG, "scaled bitmap BBBwidth+height=" + scaledBitmap.getWidth() + "-" + scaledBitmap.getHeight());

							// add color effect
							scaledBitmap = applyColorEffect(scaledBitmap);

							photoInfo.setThumbnailDrawableLarge(new BitmapDrawable(scaledBitmap));
							photoInfo.setThumbnailLargeState(EThumbnailState.LOAD_OK);
						} else {
							// changing bitmap failed
							photoInfo.setThumbnailDrawableLarge(null);
							photoInfo.setThumbnailLargeState(EThumbnailState.LOAD_FAIL);
						}
					}
				}
				// A stop request that arrives during scaling drops the result and recycles the
				// scaled bitmap.
				if (mForceStop) {
					Log.d(TAG, "force stop thread item of pos in total list ");
					photoInfo.cleanThumbnailLarge();
					try {
						scaledBitmap.recycle();
					} catch (Exception e1) {
					}
					return;
				}
			} catch (OutOfMemoryError e) {
				System.gc();
				e.printStackTrace();

				photoInfo.setThumbnailDrawableLarge(null);
				photoInfo.setThumbnailLargeState(EThumbnailState.LOAD_FAIL);
				return;
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "Thread: error parsing filepath = " + photoInfo.getFilePath());
				photoInfo.setThumbnailDrawableLarge(null);
				photoInfo.setThumbnailLargeState(EThumbnailState.LOAD_FAIL);
				return;
			} finally {// release memory
				Log.d(TAG, "try to recycle bitmap to avoid Out Of Memory problem");
				// The original decoded bitmap is released unless it is the one being displayed.
				// Photos that were scaled therefore keep only their scaled copy in memory.
				if (isDrawableValid && isAllowRecycle) {
					if (drawable instanceof BitmapDrawable) {
						try {
							((BitmapDrawable) drawable).getBitmap().recycle();
						} catch (Exception e1) {
						}
					}
					drawable.setCallback(null);
				}

				if (bitmap != null) {
					if (isAllowRecycle) {
						try {
							bitmap.recycle();
						} catch (Exception e1) {
						}
					}
				}
			}

			if (mForceStop) {
				Log.d(TAG, "force stop thread item of pos in total list ");
				photoInfo.cleanThumbnailLarge();
			}
		}
	}

	/**
	 * Decode hook that subclasses can override. The base version lets ImageOperation decode using
	 * the photo's full size and the target screen size.
	 */
	protected Bitmap createThumbnail(InputStream is, PhotoInfo photoInfo, int nParsedWidth,
			int nParsedHeight, int screenWidth, int screenHeight) {
		Bitmap b = ImageOperation.decodeBitmap(is, nParsedWidth, nParsedHeight, screenWidth,
				screenHeight);
		return b;
	}

	protected BitmapInfo onCreateThumbnail(PhotoInfo photoInfo) {
		// A null path, or a resolution that cannot be parsed, marks the photo LOAD_FAIL and
		// returns null. A missing resolution is parsed from the file and cached on the photo.
		// http, https and rtsp paths are opened through a URL connection, and anything else as a
		// local file. Stream and connection are closed in finally. A SocketException sets
		// LOAD_FAIL here, and any other exception returns null, which the caller turns into
		// LOAD_FAIL.
		String filePath = getThumbnailPath(photoInfo);
		Log.d(TAG, "Thread: parsing filepath = " + filePath);
		if (filePath == null) {
			Log.e(TAG, "file path is null, this photo is error, set state fail");
			photoInfo.setThumbnailDrawableLarge(null);
			photoInfo.setThumbnailLargeState(EThumbnailState.LOAD_FAIL);
			return null;
		}

		Bitmap bitmap = null;
		InputStream inputStream = null;
		java.net.HttpURLConnection conn = null;
		try {

			{
				ImageResolution resolution = photoInfo.getResolution();
				if (resolution == null || resolution.width == 0 || resolution.height == 0) {
					Log.w(TAG, "photo:" + photoInfo.getFilePath() + ", resolution = null, parse resolution now");
					long t1 = System.currentTimeMillis();
					resolution = ImageOperation.getImageResolution(photoInfo.getFilePath());
					Log.w(TAG, "parse OK, time to get resolution: " + (System.currentTimeMillis() - t1) + ", w="
							+ resolution.width + ", h=" + resolution.height);
					photoInfo.setResolution(resolution);
				}
				if (resolution == null || resolution.width == 0 || resolution.height == 0) {
					Log.e(TAG, "Image resolution is null or empty");
					photoInfo.setThumbnailDrawableLarge(null);
					photoInfo.setThumbnailLargeState(EThumbnailState.LOAD_FAIL);
					return null;
				}
			}

			int width = photoInfo.getResolution().width;
			int height = photoInfo.getResolution().height;

			// Subclasses see the photo after its resolution is known and before any stream is
			// opened.
			onPreLoadOneThumbnail(photoInfo);

			if (filePath.contains("http://") || filePath.contains("https://") || filePath.contains("rtsp://")) {
				URL url = new URL(filePath);
				conn = (HttpURLConnection) url.openConnection();
				inputStream = conn.getInputStream();
			} else {
				inputStream = new FileInputStream(new File(filePath));
			}
			bitmap = createThumbnail(inputStream, photoInfo, width, height, mScreenWidth, mScreenHeight);
			return new BitmapInfo(bitmap, new ImageResolution(width, height));
		} catch (SocketException e) {
			Log.e(TAG, "SocketException, filePath = " + photoInfo.getFilePath());
			e.printStackTrace();
			photoInfo.setThumbnailDrawableLarge(null);
			photoInfo.setThumbnailLargeState(EThumbnailState.LOAD_FAIL);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				inputStream.close();
			} catch (Exception e) {
			}
			try {
				if (conn != null) {
					conn.disconnect();
				}
			} catch (Exception e) {
			}
		}

		return null;
	}

	/**
	 * Returns the path or URL of the image used to load the large thumbnail of
	 * the photo.
	 */
	protected abstract String getThumbnailPath(PhotoInfo photoInfo);

	/**
	 * Load all photos: startIndex ... startIndex + numberPhotos
	 * 
	 * @param startIndex
	 *            : start load photo at index
	 * @param numberPhotos
	 *            : number of photos need to load
	 * @return all photoInfo in PhotoInfoList after processing
	 * */
	protected abstract PhotoInfoList onLoadALLPhotoList(int startIndex, int numberPhotos) throws Exception;

	/**
	 * Load photos of the selected objects: startIndex ... startIndex +
	 * numberPhotos
	 */
	protected abstract PhotoInfoList onLoadSelectedPhotoList(int startIndex, int numberPhotos) throws Exception;

	/**
	 * Creates an empty photo information object of the slideshow's own type.
	 */
	protected abstract PhotoInfo onCreatePhotoInfo();

}
