/*
 * Opens a web page whose Uri comes as a parcelable intent extra, at full window brightness, and
 * lets page scripts close the screen through a MobileDevice bridge. On first creation it loads the
 * URL. After recreation it restores the WebView state saved by onSaveInstanceState instead. If it
 * has neither, it shows an alert toast and finishes.
 */
package com.draremex.client;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.draremex.viewcustom.CustomWebView;

public class WebViewActivity extends Activity {

    private CustomWebView mWebView;

    public static final String BUNDLE_PARAMS = "_PREPARED_URI_PARAMS";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_activity);

        // 255 maps to a screenBrightness of 1.0, which applies to this window only.
        setActivityBrightness(getWindow(),255);
        Uri urlToOpen = null;

        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey(BUNDLE_PARAMS))  urlToOpen = bundle.getParcelable(BUNDLE_PARAMS);

        mWebView = findViewById(R.id.webview);
        if (savedInstanceState != null) {
            mWebView.restoreState(savedInstanceState);
            // The recreated WebView is a new instance, so the bridge must be added again after
            // restoring.
            mWebView.addJavascriptInterface(new WebAppInterface(this), "MobileDevice");
        } else if (urlToOpen != null && urlToOpen.toString() != null){
            mWebView.loadUrl(urlToOpen.toString());
            mWebView.addJavascriptInterface(new WebAppInterface(this), "MobileDevice");
        } else {
            Toast.makeText(getApplicationContext(), R.string.parameters_alert, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    public class WebAppInterface {

        Activity mActivity;

        WebAppInterface(Activity activity){
            mActivity = activity;
        }

        @JavascriptInterface
        public void backToWork(){
            // Called from page JavaScript and ends this activity, returning to the previous
            // screen.
            if (mActivity != null){
                mActivity.finish();
            }
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mWebView.saveState(outState);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void setActivityBrightness(Window window, int brightness){
        // Clamps to 0–255, then scales to the 0.0–1.0 range that screenBrightness uses; for
        // example, 128 gives about 0.502.
        if(brightness < 0){
            brightness = 0;
        } else if (brightness > 255){
            brightness = 255;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        params.screenBrightness = brightness / 255f;
        window.setAttributes(params);
    }

}
