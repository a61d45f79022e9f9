/*
 * Runs a once-per-second loop that, while the tracker is on, advances the waiting-time counters
 * kept in Global_vars. It also offers static helpers for great-circle distance and
 * point-in-polygon tests. The loop reads and writes only the shared Global_vars object, so other
 * code sees its counts through that same object.
 */
package com.draremex.other;

import android.graphics.Point;

import com.draremex.data.Global_vars;

public class TrackerAction  extends Thread{

	 private boolean do_action = true;
     Global_vars gv;
	public TrackerAction (Global_vars gv){
	 this.gv =  gv;
	}
	public void run(){

		// The flag is tested at the top of each pass. An interrupt during the sleep is only
		// printed, so set_do_action(false) is what ends run.
		while(do_action){
			if(gv.isTracker_on()){
				if(gv.getCalc_time_waite_if_no_sattelites() || gv.getSatelit_fix()>4){
					// With T_time_wait = 3, the third tick brings time_wait_to_wait to 3, adds 3
					// to time_wait, resets the count and sets waiting. After that, time_wait grows
					// by 1 per tick.
					if(gv.isTime_waiting()==false){
						gv.setTime_wait_to_wait(gv.getTime_wait_to_wait()+1);
						if (gv.getTime_wait_to_wait()>=gv.getT_time_wait()&&gv.getT_time_wait()>0){
							gv.setTime_wait(gv.getTime_wait()+gv.getTime_wait_to_wait());
							gv.setTime_wait_to_wait(0);
							gv.setTime_waiting(true);
						}
					}else{
						gv.setTime_wait(gv.getTime_wait()+1);
					}
				}
				gv.setTime_order_wait(gv.getTime_order_wait()+1);
				
				if(gv.getT_time_wait()<0){
				   gv.setURL_get_setup("&log_in=2");	
				}
			}

             try {
                 Thread.sleep(1000);
             } catch (InterruptedException e) {
                 e.printStackTrace();
             }
       }
	}
	// haversine distance in meters
	protected double distance(double lat1, double long1, double lat2, double long2) {
	 final double radius=6372.797;
	 final double to_rad=Math.PI/180;  
	 double d;      
	 // The Earth radius is in kilometers, so the result is scaled by 1000 below to give meters.
	 d=2*radius*Math.atan(Math.sqrt(Math.sin((lat2-lat1)*to_rad/2)*Math.sin((lat2-lat1)*to_rad/2)+
	 Math.cos(lat1*to_rad)*Math.cos(lat2*to_rad)*Math.sin((long2-long1)*to_rad/2)*Math.sin((long2-long1)*to_rad/2))/
	 Math.sqrt(1-(Math.sin((lat2-lat1)*to_rad/2)*Math.sin((lat2-lat1)*to_rad/2)+
	 Math.cos(lat1*to_rad)*Math.cos(lat2*to_rad)*Math.sin((long2-long1)*to_rad/2)*Math.sin((long2-long1)*to_rad/2))));
	  
	 d=d*1000;
	   return d;                
	}
	/**
	 * Only edges between neighbouring entries are tested, so the closing edge counts only if the
	 * first point is repeated at the end. For edge (0,0)-(10,10) and point (3,5), xinters =
	 * 5*10/10+0 = 5, and x <= 5 toggles c.
	 */
	public static boolean isInsidePolygon(int polyVectX[], int polyVectY[], int x, int y){
	    int i, j;
	    boolean c = false;

	    for (i = 0, j = 1; j< polyVectX.length; i++, j++) {
	        if ( ((y>Math.min(polyVectY[i], polyVectY[j])) && (y<=Math.max(polyVectY[i],polyVectY[j])) && (x<=Math.max(polyVectX[i], polyVectX[j])) && (polyVectY[i] != polyVectY[j])) ) {
	           int xinters = (y-polyVectY[i])*(polyVectX[j]-polyVectX[i])/(polyVectY[j]-polyVectY[i])+polyVectX[i];
	           if ((polyVectX[i] == polyVectX[j]) || (x<=xinters))
	           {
	            c=!c;
	        } 
	    }
	  }
	    return c;
	  } 
	 /**
	  * Ray-casting test over all edges including the closing one, with j trailing i. An edge
	  * toggles the result when its crossing at height y lies left of x.
	  */
	 public static boolean crossing(Point[] polyCorners, int x, int y){

	    int    i, j=polyCorners.length-1 ;
	    boolean oddNodes=false;
	    int[] polyX =new int[polyCorners.length];
	    int[] polyY =new int[polyCorners.length];
	    for (i=0; i<polyCorners.length; i++) {
	       polyX[i]=polyCorners[i].x;
	       polyY[i]=polyCorners[i].y;
	     }
	    for (i=0; i<polyCorners.length; i++) {
	      // Horizontal edges are skipped; a vertical edge is crossed where its x lies.
	      if (polyY[j]!=polyY[i]
	      &&  (polyY[i]<=y && y<polyY[j]
	      ||  polyY[j]<=y && y<polyY[i])) {
	        float xi=polyX[i];
	        float yi=polyY[i];
	        float xj=polyX[j];
	        float slope=(polyY[j]-yi)/(xj-xi);
	        if (xj==xi ? x>xi : x>(y-(yi-xi*slope))/slope) {
	          oddNodes^=true; }
	      }
	      j=i; }

	    return oddNodes; }

	public void set_do_action(boolean do_action) {
		this.do_action = do_action;
	}

}
