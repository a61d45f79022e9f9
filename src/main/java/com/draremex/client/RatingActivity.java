/*
 * Shows an account rating screen built from the shared Global_vars application object: a main
 * score, a second score and a list of named parameters. checkAndUpdate reads the rating slot in
 * gv, fills the views and then empties the slot, so the views are rebuilt only when new data is
 * stored. A background thread wakes every second and posts to a UI-thread handler, which re-runs
 * checkAndUpdate and check_service until the active flag is cleared. Each tick also checks whether
 * an assigned order should open an accept dialog.
 */
package com.draremex.client;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.draremex.data.Global_vars;
import com.draremex.other.RatingListAdapter;
import com.draremex.other.dialogs.Dialog_order_accept;
import com.draremex.other.dialogs.Dialog_order_accept_adv;

import java.util.concurrent.TimeUnit;

public class RatingActivity extends Activity{
	
	boolean active = true;
	Global_vars gv;
	Handler handler;
	Thread timer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.rating_layout);
       
      // The application object must be a Global_vars or this cast throws.
      gv = (Global_vars)getApplicationContext();
      
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      
      // Runs once before the timer starts, so data already waiting appears without a one-second
      // delay.
      checkAndUpdate();
      
    if (gv.getStyle_light()==1){
    	findViewById(R.id.LL_Rating).setBackgroundResource(R.drawable.background_white);
    	((TextView) findViewById(R.id.text_rating)).setTextColor(Color.BLACK);
    	((TextView) findViewById(R.id.rating_text)).setTextColor(Color.BLACK);
    	((TextView) findViewById(R.id.rating100_text)).setTextColor(Color.BLACK);
    	((TextView) findViewById(R.id.last_rates)).setTextColor(Color.BLACK);
    }
      
    // Created on the UI thread, so handleMessage runs there and may touch views, which the timer
    // thread must not do.
    handler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
		checkAndUpdate();
        check_service();
      }
    };

    timer = new Thread(new Runnable() {
		public void run() {
			// The back key or onDestroy clears active, which ends the loop.
			while (active) {
				try {
					TimeUnit.SECONDS.sleep(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(0);
			}
		}
	});
	
    timer.start();
    
    if(gv.getWork_service()==0) startService(new Intent(this, ServiceAction.class));
    changeTextSize();
	}
	
	/**
	 * Sizes each label as a percentage of gv's base text size; a base of 100 gives 22 sp for the
	 * title, 32 sp for both scores and 14 sp for the captions.
	 */
	private void changeTextSize(){
		((TextView) findViewById(R.id.text_rating)).setTextSize(TypedValue.COMPLEX_UNIT_SP, (gv.getTextSize() * 22)/100); 
		((TextView) findViewById(R.id.rating)).setTextSize(TypedValue.COMPLEX_UNIT_SP, (gv.getTextSize() * 32)/100); 
		((TextView) findViewById(R.id.rating_text)).setTextSize(TypedValue.COMPLEX_UNIT_SP, (gv.getTextSize() * 14)/100);
		((TextView) findViewById(R.id.rating100)).setTextSize(TypedValue.COMPLEX_UNIT_SP, (gv.getTextSize() * 32)/100);
		((TextView) findViewById(R.id.rating100_text)).setTextSize(TypedValue.COMPLEX_UNIT_SP, (gv.getTextSize() * 14)/100);
		((TextView) findViewById(R.id.last_rates)).setTextSize(TypedValue.COMPLEX_UNIT_SP, (gv.getTextSize() * 14)/100);
	}

	@Override
	public void onDestroy() {
		active = false;
		super.onDestroy();
	}
	
	/**
	 * The update flag is cleared before a dialog is launched, so one order update opens at most
	 * one dialog even though this runs every tick. If field 13 of the first order row is missing
	 * or null, the plain dialog opens without checking the auto-calc flag.
	 */
	private void check_my_order(){
	    if(gv.getOrder_assigned() != null && gv.getUpdate_http() == true && gv.getAssign_order_dialog_type() == 0){
	    	gv.setUpdate_http(false);
	    	
	    	// field [0][13] selects which accept dialog is shown
			if (gv.getOrder_assigned()[0].length > 13 && gv.getOrder_assigned()[0][13] != null){
				
				if(gv.getOrder_assigned()[0][13].equals("1") || gv.getAuto_calc_time_arriving().equals("t")){
					startActivity(new Intent(this, Dialog_order_accept_adv.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
				}else{
					startActivity(new Intent(this, Dialog_order_accept.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
				}
				
			}else{
				startActivity(new Intent(this, Dialog_order_accept.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
			}
	    }
	}
	
	private void check_service(){
	    // Restarts ServiceAction when gv's service timestamp is more than 10000 ms old, then
	    // stamps it with the current time so the next tick does not restart it again.
	    if (gv.getWork_application() == 1 && (System.currentTimeMillis() - gv.getTime_service()) > 10000){
	    	stopService(new Intent(this, ServiceAction.class));
	    	startService(new Intent(this, ServiceAction.class));
	    	
	        gv.setTime_service(System.currentTimeMillis());
	    }
	}
	
	/**
	 * Row 0 holds the main score at index 0, the second score at index 1 and "name;value"
	 * parameters from index 2 on, so it needs at least two entries. For example, "Trips;12"
	 * becomes name "Trips" and value "12", while "Trips" alone gets value "".
	 */
	private void checkAndUpdate(){
		if(gv.getAccount_rating() != null){
			gv.setTempAccount_rating(gv.getAccount_rating()); // kept for restoring on configuration changes
			
		    ListView ratingList = findViewById(R.id.ratingList);   
			
		    int listViewCount = gv.getAccount_rating()[0].length - 2;
		    String[] param_name = new String[listViewCount];
		    String[] param_value = new String[listViewCount];
			for(int i = 2; i < gv.getAccount_rating()[0].length; i++){
			  param_name[i - 2] = gv.getAccount_rating()[0][i].split(";")[0];
			 
			  if(gv.getAccount_rating()[0][i].split(";").length > 1){
			    param_value[i - 2] = gv.getAccount_rating()[0][i].split(";")[1];
			  }else{
			    param_value[i - 2] = "";
			  }
			}

		    ratingList.setAdapter(null);
  		
		    ratingList.setAdapter(new RatingListAdapter(this, param_name, param_value));
			
			TextView rating = findViewById(R.id.rating);
			// Throws NumberFormatException if entry 0 is not numeric; the label shows the double's
			// text, so "4" appears as "4.0".
			gv.setAccount_main_rating(Double.parseDouble(gv.getAccount_rating()[0][0]));
			rating.setText(gv.getAccount_main_rating()+"");
			
			TextView rating100 = findViewById(R.id.rating100);
			rating100.setText(gv.getAccount_rating()[0][1]);
			
			// Marks the data as consumed, so later ticks skip the rebuild until new data is stored
			// or a rotation restores the saved copy.
			gv.setAccount_rating(null);
		}
		
		check_my_order();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	  super.onConfigurationChanged(newConfig);

	  // Both orientations put the saved copy back, so the next tick rebuilds the list and the
	  // scores.
	  if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
	    gv.setAccount_rating(gv.getTempAccount_rating());
	  } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
	    gv.setAccount_rating(gv.getTempAccount_rating());
      }
	}
	
	@Override
	public void onResume() {
		MenuActivity.writeLastActivity(getBaseContext(), RatingActivity.class);
		super.onResume();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Stops the timer loop and drops the saved copy before the default back handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			active = false;
			gv.setTempAccount_rating(null);
	    }
	  
	  	return super.onKeyDown(keyCode, event);
	}
}
