package com.elritor.nightlight.ui.activities;

import android.content.Context;

import im.delight.android.webview.AdvancedWebView;

/**
 * Shows a web page, such as the privacy policy, full screen. Views are bound by AWebView_, which
 * then calls init().
 */
public class AWebView extends ABase {

    private static final String URL_EXTRA = "url";

    AdvancedWebView webView;

    public static void openActivity(Context context, String url) {
        AWebView_.intent(context).extra(URL_EXTRA, url).start();
    }

    void init() {
        webView.loadUrl(getIntent().getStringExtra(URL_EXTRA));
    }
}
