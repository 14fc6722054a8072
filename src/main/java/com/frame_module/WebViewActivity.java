/*
 * Fills the screen with a single WebView that loads the address from the intent extra "url".
 */
package com.frame_module;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 网页界面：显示 intent 中 "url" 的页面
 */
public class WebViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // 链接在本界面内打开
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        // Back presses finish the activity rather than stepping back through page history, because
        // onBackPressed is not overridden.
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
