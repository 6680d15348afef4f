/*
 * Base request callback for the storage SDK that reacts to failed responses. It parses the JSON
 * error body and, for one specific error code, shows an alert whose OK button logs out the stored
 * account and replaces the current activity with the home screen. A failure with no response or no
 * body only sets isBodyNull for subclasses to inspect. The context must be an Activity, because
 * the dialog builder and the activity switch both cast it.
 */
package jp.co.zallanor.npf.ui.management.mypocket;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.soldarix.lib.util.Log;
import com.garrebex.mypocketsdk.common.RequestCallback;
import com.garrebex.mypocketsdk.common.Response;

import jp.co.zallanor.photoframe.R;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomizeRequestCallback extends RequestCallback {

    private static final String TAG = CustomizeRequestCallback.class.getSimpleName();
    protected Context mContext;
    /**
     * Determined body of response is null or not 
     */
    protected boolean isBodyNull = false;

    public CustomizeRequestCallback(Context context) {
        this.mContext = context;
    }

    @Override
    public void onFailure(Response response) {
        Log.d(TAG, "onFailure response" + (response != null ? response.getBody() : null));

        // Returning early keeps a null body from reaching the JSONObject constructor.
        if (response == null || null == response.getBody()) {
            isBodyNull = true;
            return;
        }

        JSONObject jsonObj;
        try {
            // The body is expected to look like {"errors":{"code":...}}; a missing key or invalid
            // JSON throws JSONException, which is only logged, so such failures show no dialog.
            jsonObj = new JSONObject(response.getBody());
            JSONObject subObj = jsonObj.getJSONObject("errors");
            String errorCode = subObj.getString("code");
            // Authorization is no longer valid
            if (errorCode.equals("MPRS1274E")) {
                showAuthenticateErrorDlg();
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    protected void showAuthenticateErrorDlg() {
        AlertDialog.Builder builder = new AlertDialog.Builder((Activity) mContext);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setMessage(mContext.getString(R.string.msg_authorization_fails));
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                startMyPocketHomeActivity();
            }
        });
        AlertDialog alertDialog = builder.create();
        if (!alertDialog.isShowing()) {
            alertDialog.show();
        }
    }

    /**
     * Logging out before starting the home screen means its onCreate finds no stored login and
     * shows the register and sign-in layout instead of reopening the photo list.
     */
    protected void startMyPocketHomeActivity() {
        Intent intent = new Intent(mContext, MyPocketHomeActivity.class);

        //Log out mypocket account
        MyPocketPreferHelper.getInstance(mContext).logout();

        ((Activity) mContext).startActivity(intent);
        ((Activity) mContext).finish();
    }

};
