/*
 * Fills the screen with a WebView made in code, so the WebView is the only child of the content
 * frame; JavaScript is on, and a missing "url" extra passes null to loadUrl.
 */
package com.albenex.myword.ui;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/** Shows the page at the extra "url". */
public class WebViewActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
