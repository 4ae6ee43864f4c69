package com.albetec.voicechanger.utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/** Plain HTTP GET against Glob.base_url, run on the caller's thread. */
public class CallAPI {
    public interface ResultCallBack {
        void onCancelled();

        void onFailure(int errorCode, String response);

        void onSuccess(int successCode, String response);
    }

    /**
     * query, when not empty, goes after "?". showProgress is kept for callers: no progress is
     * shown, as the call runs off the UI thread. A server that cannot be reached is code -1.
     */
    public static void callGet(String query, String path, boolean showProgress, ResultCallBack callBack) {
        int code = -1;
        String body = "";
        try {
            String url = Glob.base_url + path + (query.isEmpty() ? "" : "?" + query);
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            code = connection.getResponseCode();
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            Scanner scanner = in == null ? null : new Scanner(in, "UTF-8").useDelimiter("\\A");
            if (scanner != null && scanner.hasNext()) body = scanner.next();
            connection.disconnect();
        } catch (IOException e) {
            body = String.valueOf(e.getMessage());
        }
        if (code >= 200 && code < 300) {
            callBack.onSuccess(code, body);
        } else {
            callBack.onFailure(code, body);
        }
    }
}
