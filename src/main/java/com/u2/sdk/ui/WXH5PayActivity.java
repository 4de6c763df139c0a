/*
 * Shows the URL from the data extra in a WebView with JavaScript on, sending the refer extra as
 * Referer. http and https links stay in the view; any other scheme is handed to the system as
 * ACTION_VIEW, so an installed app can take it.
 */
package com.u2.sdk.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.u2.sdk.util.Logger;

import java.util.HashMap;
import java.util.Map;

/** The H5 pay page ("data", sent with Referer "refer"); a link that is not http(s) goes to the app that handles it. */
public class WXH5PayActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    // false lets the WebView load the link itself.
                    return false;
                }
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    // With no app for the scheme, the link is only logged and the page stays as it
                    // is.
                    Logger.msg("no app for " + url);
                }
                // true keeps the WebView from trying to load a non-web scheme.
                return true;
            }
        });
        setContentView(webView);
        Map<String, String> headers = new HashMap<>();
        // The header goes only with this first load; links followed later do not carry it.
        headers.put("Referer", getIntent().getStringExtra("refer"));
        webView.loadUrl(getIntent().getStringExtra("data"), headers);
    }
}
