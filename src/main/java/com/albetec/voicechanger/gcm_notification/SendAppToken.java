/*
 * On the AsyncTask's background thread, URL-encodes the app name and this install's InstanceID
 * token into a query and sends a GET to send_token/ through CallAPI. CallAPI runs synchronously on
 * that same thread. Only failure is reported, as a log warning; success and cancel do nothing.
 */
package com.albetec.voicechanger.gcm_notification;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.albetec.voicechanger.utils.CallAPI;
import com.google.android.gms.iid.InstanceID;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/** Sends this install's push token with the app name (the argument of execute) to the server. */
public class SendAppToken extends AsyncTask<String, Void, Void> {
    private final Context context;

    public SendAppToken(Context context) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(String... appName) {
        try {
            String query = "app_name=" + URLEncoder.encode(appName[0], "UTF-8")
                    + "&token=" + URLEncoder.encode(InstanceID.getInstance(context).getToken(), "UTF-8");
            CallAPI.callGet(query, "send_token/", false, new CallAPI.ResultCallBack() {
                @Override
                public void onCancelled() {
                }

                @Override
                public void onFailure(int errorCode, String response) {
                    Log.w("SendAppToken", "token send failed: " + errorCode + " " + response);
                }

                @Override
                public void onSuccess(int successCode, String response) {
                }
            });
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
        return null;
    }
}
