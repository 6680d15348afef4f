/*
 * Shows a photo's location text, its taken date and a map page loaded into a WebView from an asset
 * HTML file. searchLatLng checks Wi-Fi and the input, then calls the page's searchLatLng script
 * function. If the page has not finished loading, it caches the coordinates instead, and
 * onPageFinished replays them. The page reports back through JSBridge. Those callbacks, like the
 * show and notify methods, post to mHandler so that text and visibility changes run on the thread
 * that built the view. Width, height and layout params are only stored by their setters and are
 * applied in onLayout.
 */
package jp.co.zallanor.yubee.slideshow;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldarix.lib.util.Log;
import com.soldarix.lib.util.WifiUtil;

import jp.co.zallanor.yubee.R;

/**
 * Memories view
 * 
 */
public class MemoriesView extends RelativeLayout {

	private static final String TAG = "MemoriesView";
	private static final String WEB_API_HTML = "file:///android_asset/WebAPIJavaScript.html";
	private TextView mLoadingTxt = null;
	private TextView mLocationTxt = null;
	private TextView mTakenDateTxt = null;
	private WebView mWebView = null;
	/**
	 * Bound to the looper of the thread that constructs the view. JSBridge callbacks arrive on a
	 * WebView thread, so posting through this handler is how they reach the text views safely.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Coordinates held while the page is still loading. They are cleared after every finished page
	 * load.
	 */
	private String mLatCacheValue = null;
	private String mLngCacheValue = null;
	/**
	 * Stays false until the first onPageFinished. While it is false, searches are cached instead
	 * of being sent to the page.
	 */
	private boolean mIsReadyForSearch = false;

	// property
	private int mWith = ViewGroup.LayoutParams.WRAP_CONTENT;
	private int mHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

	private RelativeLayout.LayoutParams mLayoutParam = null;
	/**
	 * These flags make onLayout override only the dimensions set through setWidth or setHeight.
	 * Otherwise the inflated params are left as they are.
	 */
	private boolean mIsModifyWidth = false;
	private boolean mIsModifyHeight = false;

	private LinearLayout mLayoutBottom = null;

	/**
	 * Sent to the page as the text "true" or "false" after each page load.
	 */
	private boolean mEnabledLocationOnMap = true;

	/***
	 * Constructor
	 * 
	 * @param context
	 */
	public MemoriesView(final Context context) {
		super(context);

		LayoutInflater inflate = LayoutInflater.from(context);
		// attachToRoot is true, so the layout's children become children of this view, and the
		// findViewById calls below depend on that.
		inflate.inflate(R.layout.memories, this, true);

		mLoadingTxt = (TextView) findViewById(R.id.memories_loading_txt);
		mLocationTxt = (TextView) findViewById(R.id.memories_location_txt);
		mTakenDateTxt = (TextView) findViewById(R.id.memories_taken_date_txt);
		mLayoutBottom = (LinearLayout) findViewById(R.id.memories_bottom);
		// web view setup
		setupWebView();

	}

	/**
	 * setup WebView
	 */
	private void setupWebView() {
		mWebView = (WebView) findViewById(R.id.memories_webview);
		mWebView.setClickable(false);
		WebSettings webSettings = mWebView.getSettings();
		// The page's scripts, the javascript: URLs and the JSBridge calls all need JavaScript
		// enabled.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);

		WebSettings settings = mWebView.getSettings();
		settings.setAppCacheEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);

		mWebView.setScrollbarFadingEnabled(true);
		mWebView.setSelected(false);

		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {

				Log.e(TAG, "on Received error code = " + errorCode + " des="
						+ description + " failUrl = " + failingUrl);

			}

			@Override
			public void onPageFinished(WebView view, String url) {
				Log.d(TAG, "onPageFinished-url=" + url);
				// we have finished loading web page, we can do another search
				// now
				if (!mIsReadyForSearch && mLatCacheValue != null
						&& mLngCacheValue != null) {
					Log.d(TAG,
							"set flag isReadyForSearch to true, lat and lng value are != null, start re-search again");
					// The flag is set before the replay so that searchLatLng sends the script call
					// instead of caching again. For example, lat "35.6" and lng "139.7" given
					// during loading are replayed once here.
					mIsReadyForSearch = true;
					searchLatLng(mLatCacheValue, mLngCacheValue);
				}
				loadLocationOnMap();
				// The flag is set and the cache cleared after every finished load, so later
				// searches go straight to the page.
				mIsReadyForSearch = true;
				mLatCacheValue = null;
				mLngCacheValue = null;
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true keeps the WebView from navigating away when a link on the page is
				// followed.
				return true;
			}
		});

		mWebView.setWebChromeClient(new MyWebChromeClient());
		// add javascript object
		mWebView.addJavascriptInterface(new JSBridge(), "JSBridge");
		// Loading is asynchronous. Searches made before onPageFinished are cached.
		mWebView.loadUrl(WEB_API_HTML);

	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {

		super.onLayout(changed, left, top, right, bottom);

		// The current params object is changed in place. The new width or height is used by a
		// later measure pass, not by the one that just finished.
		ViewGroup.LayoutParams param = getLayoutParams();

		if (mIsModifyWidth) {
			param.width = mWith;
		}

		if (mIsModifyHeight) {
			param.height = mHeight;
		}

		if (mLayoutParam != null && mLayoutParam != param) {
			// The stored param is handed to the view once; the layout pass that this requests
			// finds it in place.
			setLayoutParams(mLayoutParam);
		}

	}

	/**
	 * set width
	 * 
	 * @param width
	 */
	public void setWidth(int width) {
		// Only stored here. The next onLayout applies it.
		mWith = width;
		mIsModifyWidth = true;
	}

	/**
	 * set height
	 * 
	 * @param height
	 */
	public void setHeight(int height) {
		mHeight = height;
		mIsModifyHeight = true;
	}

	/**
	 * set layout param
	 * 
	 * @param param
	 */
	public void setLayoutParam(LayoutParams param) {
		// Only stored here. onLayout installs it if it is not already the view's params.
		mLayoutParam = param;
	}

	/**
	 * set bottom layout visibility
	 * 
	 * @param visibility
	 */
	public void setBottomLayoutVisibility(int visibility) {
		// Unlike the show and notify methods, this changes the view directly without posting, so
		// it belongs on the view's thread.
		mLayoutBottom.setVisibility(visibility);
	}

	/**
	 * show location
	 * 
	 * @param location
	 */
	public void showLocation(final String location) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// A null location clears the text instead of showing anything.
				if (location == null) {
					mLocationTxt.setText("");
				} else {
					mLocationTxt.setText(location);
				}
			}
		});
	}

	/**
	 * show taken date
	 * 
	 * @param takenDate
	 */
	public void showTakenDate(final String takenDate) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (takenDate != null && !takenDate.equals("")) {
					try {
						mTakenDateTxt.setText(takenDate);
					} catch (Exception e) {
						e.printStackTrace();
						mTakenDateTxt.setText("");
					}
				} else {
					mTakenDateTxt.setText("");
				}
			}
		});
	}

	/**
	 * search and show location by latlng
	 * 
	 * @param latLng
	 */
	public void searchLatLng(String latLng) {
		Log.d(TAG, "start search latlng=" + latLng + ", mIsReadyForSearch="
				+ mIsReadyForSearch);
		// Wi-Fi is checked before the null test, so with Wi-Fi off even a missing location shows
		// the network error.
		boolean resultWifi = new WifiUtil(getContext()).checkWifi();

		if (!resultWifi) {
			Log.e(TAG, "Wifi network is OFF, show confirm network again");
			notifyErrorSearching();
			return;
		}

		// no location
		if (latLng == null) {
			notifyErrorNoLocation();
			return;
		}

		// Expects "lat,lng". For example, "35.68,139.76" splits into "35.68" and "139.76", and any
		// parts after the second are ignored. A string without a comma gives one element and shows
		// the no-location message.
		String[] latLngArr = latLng.split(",");

		if (latLngArr != null && latLngArr.length > 1) {
			searchLatLng(latLngArr[0], latLngArr[1]);
		} else {
			Log.e(TAG, "latLngArr  value is empty, show error no location now.");
			notifyErrorNoLocation();
		}
	}

	/**
	 * search and show location by latlng
	 * 
	 * @param lat
	 * @param lng
	 */
	public void searchLatLng(String lat, String lng) {
		Log.d(TAG, "start search lat=" + lat + ", lng=" + lng
				+ ", mIsReadyForSearch=" + mIsReadyForSearch);
		if (mWebView != null) {
			// no location
			if (lat == null || lng == null) {
				notifyErrorNoLocation();
				return;
			}

			if (lat.equals("") || lng.equals("")) {
				Log.e(TAG,
						"lat and lng value is empty, show error no location now.");
				notifyErrorNoLocation();
				return;
			}

			// Wi-Fi is checked here as well because this overload is also called directly and from
			// onPageFinished.
			boolean resultWifi = new WifiUtil(getContext()).checkWifi();

			if (!resultWifi) {
				Log.e(TAG, "Wifi network is OFF, show confirm network again");
				notifyErrorSearching();
				return;
			}

			// The loading text appears before the ready check, so a cached search keeps showing it
			// until the page finishes and replays.
			showSearchingText();

			if (mIsReadyForSearch) {
				// only plain numbers may be put into the javascript call
				if (!isNumeric(lat) || !isNumeric(lng)) {
					Log.e(TAG, "lat or lng value is not a number, show error no location now.");
					notifyErrorNoLocation();
					return;
				}
				// For example, lat "35.6" and lng "139.7" become
				// javascript:searchLatLng(35.6,139.7). The page then answers through JSBridge.
				mWebView.loadUrl("javascript:searchLatLng(" + lat + "," + lng
						+ ")");
			} else {
				Log.w(TAG,
						"Webview has not finished loading page. we must search again after load finish, backup input value now.");
				// A second call before loading finishes overwrites these values. Cached values
				// pass the numeric check only when onPageFinished replays them through this
				// method.
				mLatCacheValue = lat;
				mLngCacheValue = lng;
			}
		}
	}

	/**
	 * check that the value can be read as a number
	 * 
	 * @param value
	 */
	private boolean isNumeric(String value) {
		try {
			// Accepts whatever Double.parseDouble does, including exponent forms such as 1e3 and
			// surrounding whitespace.
			Double.parseDouble(value);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * load location on map
	 */
	private void loadLocationOnMap() {
		if (mWebView != null) {
			Log.d("KYNT", "---> go to setImageDetailDlgMode() js");
			if (mEnabledLocationOnMap) {
				// The flag is passed as a quoted string, so the page receives the text "true" or
				// "false", not a boolean.
				mWebView.loadUrl("javascript:setEnabledLocationOnMap(\"true\")");
			} else {
				mWebView.loadUrl("javascript:setEnabledLocationOnMap(\"false\")");
			}
		}
	}

	/**
	 * set enable location on map
	 * 
	 * @param enabled
	 */
	public void setEnabledLocationOnMap(boolean enabled) {
		mEnabledLocationOnMap = enabled;
	}

	/**
	 * notify error no location
	 */
	public void notifyErrorNoLocation() {
		// Hides the map and shows the no-location message. Only notifySearchingOk makes the map
		// visible again.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mLoadingTxt.setText(getContext()
						.getString(R.string.msg_no_location));
				mLoadingTxt.setVisibility(View.VISIBLE);
				mWebView.setVisibility(View.INVISIBLE);
			}
		});
	}

	/**
	 * notify error searching
	 */
	public void notifyErrorSearching() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mLoadingTxt.setText(getContext().getString(
						R.string.msg_network_error));
				mLoadingTxt.setVisibility(View.VISIBLE);
				mWebView.setVisibility(View.INVISIBLE);
			}
		});
	}

	/**
	 * notify showing text
	 */
	public void showSearchingText() {
		// Leaves the WebView's visibility unchanged.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mLoadingTxt.setText(getContext()
						.getString(R.string.loading_title));
				mLoadingTxt.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * notify showing searching ok
	 */
	public void notifySearchingOk() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// GONE rather than INVISIBLE, so the loading text no longer takes up layout space.
				mLoadingTxt.setVisibility(View.GONE);
				mWebView.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * The page's script calls these methods on a WebView thread. They therefore go through the
	 * posting notify methods.
	 */
	public class JSBridge {

		/**
		 * handle message when searching done
		 */
		@JavascriptInterface
		public void onFinishedSearchOk() {
			Log.i(TAG, "on finished searching latlng OK");
			notifySearchingOk();
		}

		/**
		 * handler message when searching fail
		 */
		@JavascriptInterface
		public void onFinishedSearchFail() {
			Log.e(TAG, "on finished searching latlng fail");
			notifyErrorSearching();
		}

	}

	/**
	 * Custom web chrome
	 * 
	 */
	private class MyWebChromeClient extends WebChromeClient {
		/**
		 * Left empty, so loading progress shows nothing.
		 */
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				final JsResult result) {

			// The dialog cannot be cancelled, so OK is the only way to close it. result.confirm()
			// releases the page's waiting alert call.
			new AlertDialog.Builder(getContext())
					.setTitle("javaScript dialog").setMessage(message)
					.setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							result.confirm();
						}
					}).setCancelable(false).create().show();

			// true tells the WebView that this dialog handles the alert, so it shows no own dialog.
			return true;
		}

	}

}
