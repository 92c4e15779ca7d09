/*
 * Shows one web page full screen. onCreate reads a "url" extra from the launching Intent, wraps a
 * single WebView in a LinearLayout, configures its settings and then loads the URL. The WebView is
 * kept in a field so that onPause can clear its cache each time the activity leaves the
 * foreground.
 */
package com.fendanex.quiniela;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

public class WebViewActivity extends Activity {
    private static final String TAG = "WebViewActivity";
    WebView theWebView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // The Intent is expected to carry an extras bundle. getString gives null when the "url"
        // key is missing, and the check before loadUrl then skips loading.
        String url = extras.getString("url");

        Log.d(TAG, "[WEBVIEW] Creating WebViewActivity: " + url);
        LinearLayout ll = new LinearLayout(this);
        theWebView = new WebView(this);
        ll.addView(theWebView);
        setContentView(ll);

        theWebView.getSettings().setJavaScriptEnabled(true);
        // Replaces the default user agent with a fixed mobile browser string, so pages get the
        // same agent whatever device runs the app.
        theWebView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; U; Android 2.2; en-us; Nexus One Build/FRF91) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1");
        theWebView.getSettings().setUseWideViewPort(true);
        theWebView.getSettings().setGeolocationEnabled(true);
        theWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        theWebView.getSettings().setBuiltInZoomControls(true);
        theWebView.getSettings().setDomStorageEnabled(true);

        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        WebViewClient mWebViewClient = new WebViewClient();
        theWebView.setWebViewClient(mWebViewClient);

        if (url != null) theWebView.loadUrl(url);
    }

	@Override
	public void onPause() {
	    super.onPause();
	    // Passing true also deletes the on-disk cache files, so later loads fetch content again.
	    if (theWebView != null) theWebView.clearCache(true);
	}
	
	@Override
	public void onDestroy() {
	    super.onDestroy();
	}

}
