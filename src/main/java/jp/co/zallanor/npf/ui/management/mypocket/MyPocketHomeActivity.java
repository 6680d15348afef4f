/*
 * Entry screen of the storage plugin, hosted in a tab group. With a stored login and a network
 * connection it builds an Authorization from the saved token, caches it, and swaps the tab content
 * to the next screen through startSecondScreen. With no connection it shows an error dialog that
 * closes the screen. Without a stored login it shows register and sign-in buttons; sign-in starts
 * the login screen for a result, and a success flag in that result also leads to
 * startSecondScreen. The slideshow controls are disabled for this screen.
 */
package jp.co.zallanor.npf.ui.management.mypocket;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.soldarix.lib.util.Log;
import com.garrebex.mypocketsdk.Authorization;
import com.garrebex.mypocketsdk.common.Environment;

import jp.co.zallanor.npf.ui.slideshow.SlideshowMyPocketActivity;
import jp.co.zallanor.photoframe.R;
import jp.co.zallanor.yubee.management.ActivityTabGroupCustome;
import jp.co.zallanor.yubee.plugin.PluginInfo;

public class MyPocketHomeActivity extends ActivityTabGroupCustome {

    private final String TAG = MyPocketHomeActivity.class.getSimpleName();

    /**
     * Created only on the logged-in path.
     */
    private Authorization mAuth;

    private Button mRegisterIDBtn;
    private Button mSignInBtn;

    /**
     * Opened in an external browser by the register button.
     */
    private final String REGISTER_ID_URL = "https://cocoa.garrebex.com/cca_pc/UA310?agency_code=AGENCY_CODE_PLACEHOLDER";
    /**
     * Boolean extra read from the login screen's result to decide whether to continue.
     */
    public static final String KEY_LOGIN_SUCCESS = "KEY_LOGIN_SUCCESS";
    public static final String KEY_AUTO_LOGIN_SUCCESS = "KEY_AUTO_LOGIN_SUCCESS";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The stored flag is cleared by the logout in CustomizeRequestCallback, which sends the
        // user back to this branch's sign-in layout.
        if (MyPocketPreferHelper.getInstance(this).getIsLoggedIn()) {
            mAuth = new Authorization();
            if (MyPocketUtils.isConnectedNetwork(this)) {
                mAuth.setAccessToken(MyPocketPreferHelper.getInstance(this).getUserAuthKey());
                mAuth.setAccessKey(Environment.getAccessKey());
                mAuth.setAccessMode(1);
                mAuth.storeCache();

                startSecondScreen();
            }
            else {
                showProgressDlg(false);

                //Show network error message
                setContentView(R.layout.mypocket_auto_login);
                showNoConnectionDiaglog();
            }

        }
        else {
            setContentView(R.layout.mypocket_home);
            setVisibleCustomTitleBar(false);
            mRegisterIDBtn = (Button) findViewById(R.id.mypocket_home_register_btn);
            mSignInBtn = (Button) findViewById(R.id.mypocket_home_login_btn);

            mRegisterIDBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openBrowser(MyPocketHomeActivity.this, REGISTER_ID_URL);
                }
            });

            mSignInBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startLoginActivity();
                }
            });

            //Set link to open web browser
            TextView textInfo = (TextView) findViewById(R.id.mypocket_home_text_info);
            // Without LinkMovementMethod, links in the info text would not respond to taps.
            textInfo.setMovementMethod(LinkMovementMethod.getInstance());

        }
    }

    @Override
    protected void onPauseRoot() {
        super.onPauseRoot();
        onPause();
    }

    @Override
    protected boolean isTherePhotosForSlideshow() {
        return false;
    }

    @Override
    protected void onStartSlideshow() {
    }

    @Override
    protected void onSearchEvent() {
    }

    @Override
    protected void onRefreshEvent() {
    }

    /**
     * updateContentView loads the intent's activity inside this tab group; on an exception the
     * error is only logged and the current screen stays. MyPocketHomeActivity2 overrides this to
     * load a different screen.
     */
    protected void startSecondScreen() {
        Intent i = new Intent(this, MyPocketPhotoListActivity.class);
        try {
            updateContentView(i);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startLoginActivity() {
        // When embedded in a group, the request is issued from the parent activity; with no
        // parent, this activity issues it itself.
        Activity parent = getParent();
        if (parent == null) {
            parent = this;
        }
        Intent loginIntent = new Intent(MyPocketHomeActivity.this, MyPocketLoginActivity.class);
        // 7001: request code of the login screen
        parent.startActivityForResult(loginIntent, 7001);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 7001:
                boolean isSuccess = false;
                // A missing result intent or a missing extra counts as a failed login.
                if (data != null)
                    isSuccess = data.getBooleanExtra(KEY_LOGIN_SUCCESS, false);

                Log.d(TAG, "REQUEST_CODE_MYPOCKET_LOGIN " + isSuccess);

                // On failure the sign-in screen stays as it is.
                if (isSuccess) {
                    startSecondScreen();
                }
                break;
            default:
                break;
        }
    }

    public void showNoConnectionDiaglog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.title_error));
        builder.setMessage(getString(R.string.msg_network_error));

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismissing the network error closes this screen, because there is nothing to
                // show offline.
                finish();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    protected void onResume() {
        // Slideshow controls and the bottom bar are hidden before the base onResume runs.
        showSlideshowBtn(false);
        setEnableSlideshow(false);
        setBottomBarVisibility(View.GONE);
        super.onResume();
    }

    private void openBrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        // NEW_TASK lets the browser start from any Context, not only from an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Describes this plugin to the host: the home screen is the main entry, MyPocketHomeActivity2
     * is the selector entry, and the plugin cannot be uninstalled.
     */
    public static PluginInfo buildMyPocketPlugin(Context context) {
        PluginInfo pluginInfo = new PluginInfo();
        pluginInfo.setIconApp(context.getResources().getDrawable(R.drawable.mypocket));
        pluginInfo.setLabelApp(context.getString(R.string.mypocket));
        pluginInfo.setLabelActivity(context.getString(R.string.mypocket));
        pluginInfo.setPackagename(context.getPackageName());
        pluginInfo.setActivityname(MyPocketHomeActivity.class.getName());
        pluginInfo.setSlideshowActivityName(SlideshowMyPocketActivity.class.getName());
        pluginInfo.setSelectorActivityName(MyPocketHomeActivity2.class.getName());
        pluginInfo.setAllowUninstall(false);
        return pluginInfo;
    }

}
