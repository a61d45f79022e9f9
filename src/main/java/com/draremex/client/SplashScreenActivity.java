/*
 * Shows the splash screen, adjusts its text for some package names and shows the version name. It
 * asks for location and storage permissions through PermissionApplication. When the listener
 * reports a grant, MenuActivity starts three seconds later and the splash closes; a denial only
 * closes it. onRequestPermissionsResult passes the system's answer on to the same
 * PermissionApplication.
 */
package com.draremex.client;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.draremex.data.Global_vars;
import com.draremex.other.PermissionApplication;

public class SplashScreenActivity extends Activity {
	
	// Splash screen timer
    private static int SPLASH_TIME_OUT = 3000; // (3 seconds)
    Global_vars gv;
	private PermissionApplication mPermission;
	private final String[] mPermissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
			, Manifest.permission.WRITE_EXTERNAL_STORAGE};  // Массив запрашиваемых разрешений
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
    	
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);
        final String packageName = getApplicationContext().getPackageName();
        TextView textView1 = findViewById(R.id.textView1);
        TextView textView2 = findViewById(R.id.textView2);
        // The word DRIVER in the layout text becomes a space for every package; two package names
        // then change the text further.
        textView1.setText(textView1.getText().toString().replace("DRIVER", " "));
        if(packageName.equals("driver.edst")){
        	textView1.setText("Sample Cab");
        	textView2.setVisibility(View.GONE);
        }
        gv = (Global_vars) getApplicationContext();
        ((TextView) findViewById(R.id.appVersion)).setText(String.format("v. %s", BuildConfig.VERSION_NAME));
        
        mPermission = new PermissionApplication(mPermissions, this);
		// The splash timer starts only from the grant callback, not here.
		mPermission.getCheckPermission(this, getListener());
        
    	        
        if(packageName.equals("faeton.drive")){
        	textView1.setVisibility(View.GONE);
        	textView2.setVisibility(View.GONE);
        	TextView site = findViewById(R.id.site);
        	site.setVisibility(View.GONE);
        
        }       
        
        
    }

	private PermissionApplication.OnPermissionListener getListener() {
		return new PermissionApplication.OnPermissionListener() {
			@Override
			public void onPermissionGranted() {

				// Posted on the main looper, so the start runs on the UI thread; the 3000 ms count
				// from the grant, not from onCreate.
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

				/*
				 * Showing splash screen with a timer.
				 */
					@Override
					public void run() {
						// This method will be executed once the timer is over
						// Start your app main activity
						Intent i = new Intent(SplashScreenActivity.this, MenuActivity.class);
						startActivity(i);

						// close this activity
						finish();
					}
				}, SPLASH_TIME_OUT);
			}

			@Override
			public void onPermissionDenied(String[] permissions) {
				// A denial closes the splash without opening MenuActivity.
				finish();
			}

		};
	}

	@Override  // Обработчик результатов, возвращенных от запроса разрешений
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Results are forwarded only when the helper exists.
		if(mPermission != null)
			mPermission.getRequestPermissionsResult(requestCode, permissions, grantResults);
	}

}
