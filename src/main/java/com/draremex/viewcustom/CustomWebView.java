package com.draremex.viewcustom;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebView for the service's pages: they run script (MobileDevice.backToWork()) and keep their
 * storage, and links open here rather than in a browser.
 */
public class CustomWebView extends WebView {

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps navigation inside this view; with no client set, links would
        // go to a browser.
        setWebViewClient(new WebViewClient());
    }
}
