/*
 * Shows the cars of the selected sector as rows of icons and rebuilds them once a second. onCreate
 * works out how many icons fit in a row, applies the light style, names the sector in the header
 * and stores its query fragment in the shared Global_vars. It then starts a background thread
 * whose only job is to post a message each second to a Handler on the main thread. That Handler
 * calls checkAndUpdate, which redraws every row from gv's areas data and updates the header
 * counts. When gv flags a new order, checkAndUpdate hands over to OrderActivity and closes this
 * screen. The thread loops while active is true, and the back key and onDestroy clear it.
 */
package com.draremex.client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draremex.data.Global_vars;

import java.util.concurrent.TimeUnit;

public class SectorsInfo extends Activity{
    /**
     * Created in onCreate on the main thread, so it is bound to the main looper and checkAndUpdate
     * runs where views may be touched.
     */
    private Handler mHandler;
    /**
     * Cleared and filled again on every tick.
     */
    public ViewGroup insertPoint;
    public LayoutInflater inflater;


    /**
     * Static, so the last computed value is shared by every instance; it stays 5 until onCreate
     * runs.
     */
    public static int iconsPerRow = 5;

    /**
     * Loop condition of the tick thread, cleared on the main thread. A thread that is sleeping
     * when it is cleared still sends one more message before it exits.
     */
    boolean active = true;
	
	
	Global_vars gv;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sectors_info_layout);
        
        inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        insertPoint = this.findViewById(R.id.sector_info);
        final RelativeLayout rl = (RelativeLayout)inflater.inflate(R.layout.car_info_layout, null);
        ImageView carImageView = rl.findViewById(R.id.car);
        carImageView.getWidth();
        
        
        Display display = getWindowManager().getDefaultDisplay();
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // Only the bounds are decoded, which fills opt.outWidth without keeping a bitmap.
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(this.getResources(), R.drawable.car_info, opt);
        // Each icon counts as the drawable's width plus 6 dp of spacing, both times density. For
        // example, a 1080 px screen, a 60 px drawable and density 3 give 1080/(180+18) = 5.45, cut
        // to 5.
        float density = Resources.getSystem().getDisplayMetrics().density;
        // number of car icons that fit into one row
        iconsPerRow = (int)((float)display.getWidth()/((float)opt.outWidth*density+6f*density));
        
        
        // gv is the Application object, so values set here are seen by the other screens.
        gv = (Global_vars) getApplicationContext();
        // Only a value of 1 switches to the white background with black header text; any other
        // value keeps the layout's look.
        if(gv.getStyle_light() == 1){
        	findViewById(R.id.LL_SectorInfo).setBackgroundResource(R.drawable.background_white);
        	((TextView)findViewById(R.id.t1_tracker)).setTextColor(Color.BLACK);
        }
        
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
            	// Every message, whatever its content, triggers a full rebuild.
            	checkAndUpdate();
            }
        };

        // The thread touches no views; all UI work goes through mHandler.
        new Thread(new Runnable() {

            @Override
            public void run() {
            	
                while (active) {
                    try {
    					TimeUnit.SECONDS.sleep(1);
    				} catch (InterruptedException e) {
    					// An interrupt is only printed, and the loop goes on to send the message.
    					e.printStackTrace();
    				}

                    mHandler.sendEmptyMessage(0);                   
                }

            }
        }).start();
        
        // Needs a list, an in-range selected index and an entry with a label. Element 1 is the
        // label and element 0 the area id.
        if(gv.getSectors_list()!=null && gv.getSectors_list().length > gv.getId_sector_list() && gv.getSectors_list()[gv.getId_sector_list()].length > 1){
        	((TextView)findViewById(R.id.t1_tracker)).setText(gv.getSectors_list()[gv.getId_sector_list()][1]);
        	// The fragment carries element 0 as id_area; the back key replaces it with an empty
        	// string.
        	gv.setURL_sector_info("&get_areas_info=1&id_area="+gv.getSectors_list()[gv.getId_sector_list()][0]);
        }
        
        	
        
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back stops the tick thread and clears the sector-info URL
		// before the default back handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){
		      	active = false;
		      	gv.setURL_sector_info("");
		}
    	return super.onKeyDown(keyCode, event);
    }
	
	
	/**
	 * Runs on the main thread at each tick and replaces all rows. i is the place inside the
	 * current row, and carCount is the total number of entries.
	 */
	private void checkAndUpdate(){
		 int i = 0;
		 int carCount = 0;
	     int tl_h_c = 0;
	     
	     // the same guard as onCreate's: the list may change while the screen is open
	     if(gv.getSectors_list() == null || gv.getSectors_list().length <= gv.getId_sector_list() || gv.getSectors_list()[gv.getId_sector_list()].length < 2)
	    	 return;
	     // Clearing first keeps views from piling up across ticks.
	     insertPoint.removeAllViews();
	     LinearLayout row = new LinearLayout(this);
         row.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

	     row.setOrientation(LinearLayout.HORIZONTAL);

	     row.setGravity(Gravity.CENTER);
	     String t1_tracker = gv.getSectors_list()[gv.getId_sector_list()][1];
	     // When areas_info is null, no rows are added, carCount stays 0 and the header reads "name[0]".
	     if(gv.getAreas_info() != null){
	    	 carCount = gv.getAreas_info().length;
		     // The first row is attached before any icons go in, so an empty areas_info array
		     // still leaves one empty row.
		     insertPoint.addView(row);
		     
	         for(int n = 0; n < carCount; n ++){
	        	 
	        	 // Entries whose element 1 equals "0" are coloured by elements 3 and 2. Element 3
	        	 // "1" gives yellow; otherwise element 2 "0" gives green, and "1" to "5" gives
	        	 // red. Any other value adds no icon but still counts in carCount. Entries without
	        	 // that "0" get the plain icon.
	        	 if( gv.getAreas_info()[n].length > 1 && gv.getAreas_info()[n][1].equals("0")){
	        		 
	        		 
	        		 if (gv.getAreas_info()[n].length > 3 && gv.getAreas_info()[n][3] != null && gv.getAreas_info()[n][3].equals("1")) {
							
							// Inflated with no parent, so the layout params are given at addView.
							RelativeLayout carView = (RelativeLayout) inflater.inflate(R.layout.car_info_layout, null);
					        TextView carTextView = carView.findViewById(R.id.call);
					        carTextView.setText(gv.getAreas_info()[n][0]);
					        
					        ImageView carImageView = carView.findViewById(R.id.car);
					        carImageView.setImageResource(R.drawable.car_info_yellow);
					        // Since i counts the icons already in this row, inserting at i
					        // appends.
					        row.addView(carView, i, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));	
					        i++;
							
						}
	        		 else if(gv.getAreas_info()[n].length > 2 && gv.getAreas_info()[n][2]!= null && gv.getAreas_info()[n][2].equals("0")){
	        			 RelativeLayout carView = (RelativeLayout) inflater.inflate(R.layout.car_info_layout, null);
					     TextView carTextView = carView.findViewById(R.id.call);
					     carTextView.setText(gv.getAreas_info()[n][0]);
					        
					     ImageView carImageView = carView.findViewById(R.id.car);
					     carImageView.setImageResource(R.drawable.car_info_green);
					     row.addView(carView, i, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));	
					     i++;
	        		 }
	        		 else if(gv.getAreas_info()[n].length >= 3 && gv.getAreas_info()[n][2]!= null && (gv.getAreas_info()[n][2].equals("1") ||gv.getAreas_info()[n][2].equals("2") || gv.getAreas_info()[n][2].equals("3") || gv.getAreas_info()[n][2].equals("4") || gv.getAreas_info()[n][2].equals("5"))){
	        			 RelativeLayout carView = (RelativeLayout) inflater.inflate(R.layout.car_info_layout, null);
					     TextView carTextView = carView.findViewById(R.id.call);
					     carTextView.setText(gv.getAreas_info()[n][0]);
					        
					     ImageView carImageView = carView.findViewById(R.id.car);
					     carImageView.setImageResource(R.drawable.car_info_red);
					     row.addView(carView, i, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));	
					     i++;
	        		 }
	        		 
	        	 }
	        	 else{ 	
	        		 
	        		 // For example, an entry {"7", "1"} shows "7" with the plain icon and sets
	        		 // tl_h_c to n + 1.
	        		 RelativeLayout carView = (RelativeLayout) inflater.inflate(R.layout.car_info_layout, null);
				     TextView carTextView = carView.findViewById(R.id.call);
				     carTextView.setText(gv.getAreas_info()[n][0]);
				     
				     ImageView carImageView = carView.findViewById(R.id.car);
				     
				     carImageView.setImageResource(R.drawable.car_info);
				     
				     row.addView(carView, i, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));			        
				    i++;
				    // one past the index of the last car of this kind
					tl_h_c = n + 1;
	        	}
	        	 // Rows break on n, not i, so entries that add no icon still use up a place and a
	        	 // row can hold fewer than iconsPerRow icons. With iconsPerRow 5, new rows start after n = 4,
	        	 // 9, …, and when carCount is a multiple of iconsPerRow an empty last row is added.
	        	 if((n + 1) % iconsPerRow == 0 ){
	        		 // The new row is attached at once, so it appears even if no icon follows.
	        		 i = 0;
	        		 row = new LinearLayout(this);
	        	     row.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

	        	     row.setOrientation(LinearLayout.HORIZONTAL);
	        	     
	        	     row.setGravity(Gravity.CENTER);
	        	     insertPoint.addView(row);
	        	 }
	          
	         }         
	         
	    } 
	     // Header format: with tl_h_c 3 and carCount 10 the label "Center" becomes "Center [3/10]"; with
	     // tl_h_c 0 it becomes "Center[10]".
	     if(tl_h_c > 0){            
           t1_tracker += " ["+String.valueOf(tl_h_c)+"/";
         }
         else{
       	   t1_tracker += "[";
       	     
         }
         t1_tracker += String.valueOf(carCount)+"]";
         ((TextView)findViewById(R.id.t1_tracker)).setText(t1_tracker);
        
         
        // The flag is cleared first so later ticks do not launch OrderActivity again. finish then
        // leads to onDestroy, which stops the thread.
        if(gv.getNew_order()){

      	     gv.setNew_order(false);
      	     gv.setTab_new_order(true);
      	     // REORDER_TO_FRONT brings an OrderActivity already in this task forward instead of
      	     // creating another one.
      	     Intent orderIntent = new Intent(this, OrderActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
      	     startActivity(orderIntent);
      	     finish();
      	
         }
		
	}
		
	@Override
	public void onResume() {
		// Runs on each return to this screen, before super.onResume.
		MenuActivity.writeLastActivity(getBaseContext(), SectorsInfo.class);
		super.onResume();
		
	}

	@Override
	protected void onDestroy() {
		// however the screen closes, its tick thread ends
		active = false;
		super.onDestroy();
	}
	
	

	    
	
}
