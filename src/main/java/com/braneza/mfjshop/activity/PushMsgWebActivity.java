/*
 * Fills the screen with a WebView and loads the "url" string extra into it, the page a type 3 push
 * message points at.
 */
package com.braneza.mfjshop.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

// 推送消息：打开url
public class PushMsgWebActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
