/*
 * Base Activity that keeps the screen on and sizes its window whenever content is set. The width
 * is a percentage of the display width, taken from an integer resource, and the height wraps the
 * content.
 */
package com.draremex.other;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import driver.grand.R;

public abstract class ActivityDialog extends Activity {
	
	private int windowMinWidthMajor(final int val) {
		final DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Integer math: a 1080 px wide display at 90 gives 972 px.
        return (metrics.widthPixels) * val / 100;
	}
	
	@Override
	public void setContentView(final int layoutResID) {
		final Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.setContentView(layoutResID);
		window.setLayout(windowMinWidthMajor(getResources().getInteger(R.integer.minWidthMajor)), WindowManager.LayoutParams.WRAP_CONTENT);	
	}
}
