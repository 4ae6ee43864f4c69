/*
 * Opens a full-screen WebView on the privacy address held in Glob. The plain WebViewClient keeps
 * links that are followed inside this view rather than handing them to a browser.
 */
package com.albetec.voicechanger.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.albetec.voicechanger.utils.Glob;

/** Shows the privacy policy (Glob.privacy_link). */
public class WebActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(Glob.privacy_link);
    }
}
