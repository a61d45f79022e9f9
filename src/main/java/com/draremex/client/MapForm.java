/*
 * Shows a map with one marker per car listed in the shared Global_vars object, and keeps the
 * camera on the user's own position until the user touches the map. onCreate sets the osmdroid
 * cache paths, the tile source and the first center, and builds a main-thread Handler. onStart
 * then starts a thread that sends that Handler an empty message every second. Each message runs
 * update_positions, which adds, moves and removes markers to match gv.getCars_position(), and then
 * follows the user's position while autoCamera is true. The recentre button and map touches switch
 * autoCamera, and onStop clears the position request URL and ends the ticker.
 */
package com.draremex.client;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.draremex.data.Global_vars;
import com.draremex.map.MyTileSource;
import com.draremex.map.TileSourceMap;
import com.draremex.map.YandexTilesOverlay;
import com.draremex.other.map.PointCars;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.osmdroid.config.Configuration;
import org.osmdroid.config.IConfigurationProvider;
import org.osmdroid.tileprovider.MapTileProviderBasic;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.CustomZoomButtonsController;
import org.osmdroid.views.MapController;
import org.osmdroid.views.MapView;

public class MapForm extends Activity {

	Global_vars gv;
	
	MapView mMapView;
	PointCars pointsCar;
	/**
	 * Only the thread stored here keeps ticking; onStart replaces it and onStop clears it.
	 */
	volatile Thread mTimer;
	boolean active = true;
	/**
	 * Set once the first known position has been animated to, so that one-time move happens at
	 * most once per screen.
	 */
	boolean set_center = false;
	/**
	 * True while the camera follows the user. A map touch clears it, as does a newly listed car
	 * while a call position is set; only the recentre button sets it again.
	 */
	boolean autoCamera = true;

	public Handler mHandler;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IConfigurationProvider osmConf = org.osmdroid.config.Configuration.getInstance();
		// Tile files go under the app cache directory, in osmdroid/tile. These paths are set
		// before setContentView inflates the MapView.
		File basePath = new File(getCacheDir().getAbsolutePath(), "osmdroid");
		osmConf.setOsmdroidBasePath(basePath);
		File tileCache = new File(osmConf.getOsmdroidBasePath().getAbsolutePath(), "tile");
		osmConf.setOsmdroidTileCache(tileCache);	
		        
        setContentView(R.layout.map_layout);
        gv = (Global_vars) getApplicationContext();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mMapView = findViewById(R.id.map);
        mMapView.getZoomController().setVisibility(CustomZoomButtonsController.Visibility.ALWAYS);
        mMapView.setBuiltInZoomControls(true);
        mMapView.setMultiTouchControls(true);
        org.osmdroid.config.Configuration.getInstance().setUserAgentValue(BuildConfig.APPLICATION_ID);
        
        findViewById(R.id.position).setVisibility(View.INVISIBLE);
        mMapView.setMapOrientation(gv.getDegrees());
        
        // Map type 2 keeps the view's own tile source and instead installs an overlay with its own
        // tile provider further down; every other type takes its source from TileSourceMap.
        if(gv.getMap_type()!=2){       
	        org.osmdroid.tileprovider.tilesource.ITileSource customTileSource = new TileSourceMap(gv).getTileSourceMap();
	        mMapView.setTileSource(customTileSource);
        }
		mMapView.setUseDataConnection(true);
        org.osmdroid.config.Configuration.getInstance().setUserAgentValue(BuildConfig.APPLICATION_ID);
        mMapView.invalidate();
        
        if(gv.getMap_type()==2){
        	mMapView.setMultiTouchControls(false);
        	MyTileSource yandexSourceVEC = new MyTileSource("YandexMap", 0, 23, 256, ".png", 
        			"http://vec01.maps.yandex.net/tiles?l=map&v=2.28.0&x={x}&y={y}&z={z}&lang=ru-RU",
        			"https://vec02.maps.yandex.net/tiles?l=map&v=2.26.0-0&x={x}&y={y}&z={z}",
        			"https://vec03.maps.yandex.net/tiles?l=map&v=2.26.0-0&x={x}&y={y}&z={z}",
        			"https://vec04.maps.yandex.net/tiles?l=map&v=2.26.0-0&x={x}&y={y}&z={z}"
        	);

        	MapTileProviderBasic tileProvider = new MapTileProviderBasic(getApplicationContext());
        	tileProvider.setTileSource(yandexSourceVEC);
        	YandexTilesOverlay overlayVEC = new YandexTilesOverlay(tileProvider, this.getApplicationContext());

        	mMapView.getOverlayManager().setTilesOverlay(overlayVEC);
        	
        }
        final MapController controller = (MapController) mMapView.getController();
        
        controller.setZoom(15);
                
		// permitAll lifts the thread policy, so disk or network work on the main thread raises no
		// StrictMode penalty.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy); 
        
        Context applicationContext=getApplicationContext();
        
        org.osmdroid.config.Configuration.getInstance().load(applicationContext,PreferenceManager.getDefaultSharedPreferences(applicationContext));
                
		// A coordinate of exactly 0.0 means no fix yet: for example, latitude 0.0 with longitude
		// 37.6 leaves the map at its default center.
		if (gv.getLatitude() != 0.0 && gv.getLongitude() != 0.0) {				
			GeoPoint startPoint = new GeoPoint(gv.getLatitude(), gv.getLongitude());
			controller.setCenter(startPoint);
		}
        
		findViewById(R.id.position).setOnClickListener(new View.OnClickListener() {
						
			@Override
			public void onClick(View v) {
				// Without a fix the tap does nothing and the button stays visible.
				if (gv.getLatitude() != 0.0 && gv.getLongitude() != 0.0) {				
					findViewById(R.id.position).setVisibility(View.INVISIBLE);
					GeoPoint startPoint = new GeoPoint(gv.getLatitude(), gv.getLongitude());
					controller.setCenter(startPoint);
					autoCamera=true;
				}
			}
		});
        
        mMapView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch on the map stops following and shows the recentre button; the touch
				// itself is passed on to the activity's onTouchEvent.
				autoCamera=false;
				findViewById(R.id.position).setVisibility(View.VISIBLE);
				return onTouchEvent(event);
			}
		});
        
        pointsCar = new PointCars(mMapView, getResources().getDisplayMetrics(), gv.isDriverCallsVisibleOnMap());

        // Created on the main thread, so each tick's marker update and camera move run there, one
        // after another.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
				update_positions(mMapView, pointsCar);
				if(autoCamera)
				mMapView.getController().animateTo(new GeoPoint(gv.getLatitude(), gv.getLongitude()));
            }
        };
    }
    
	/**
	 * Rows of gv.getCars_position() are read as id, latitude, longitude and icon number. New ids
	 * get a marker and an overlay, known ids are moved, and markers whose id no longer appears are
	 * removed; a null table removes all. A malformed row or a null value ends the pass through the
	 * catch blocks, which also skips invalidate.
	 */
	private void update_positions(MapView mMapView, PointCars pointsCar) {
		// An SOS click re-arms the position request with the current call position appended, once
		// per click.
		if (gv.get_click_sos()) {
			gv.setURL_get_cars_position("&get_cars_position=1" + gv.getCall_position());
			gv.set_click_sos(false);
		}

		if (mMapView != null) {
			if (!set_center && gv.getLatitude() != 0.0 && gv.getLongitude() != 0.0) {				
				mMapView.getController().animateTo(new GeoPoint(gv.getLatitude(), gv.getLongitude()));
				set_center = true;
			}			
			try {				
				if (gv.getCars_position() != null && mMapView != null) {
					GeoPoint point;
					for (int i = 0; i < gv.getCars_position().length; i++) {
						String id=gv.getCars_position()[i][0];
						// A row that is too short or has a non-numeric field throws; the catch
						// blocks below end this update there.
						point = new GeoPoint(Float.valueOf(gv.getCars_position()[i][1]), Float.valueOf(gv.getCars_position()[i][2]));
						int icon = Integer.parseInt(gv.getCars_position()[i][3]);
						
						// -1 means no marker exists yet for this id.
						if (pointsCar.getIndex(gv.getCars_position()[i][0])==-1) {
							pointsCar.addPoint(id, point, icon);	
							// The overlay added is the last element of pointsCar, taken as the
							// marker addPoint just stored.
							mMapView.getOverlays().add(pointsCar.get(pointsCar.size() - 1));
							
							// With a call position set, each car that appears for the first time
							// pulls the camera to itself.
							if (!gv.getCall_position().isEmpty()) {
								mMapView.getController().animateTo(point);
								// Stops following the driver, as a touch does, or the tick turns the camera back to him.
								autoCamera=false;
								findViewById(R.id.position).setVisibility(View.VISIBLE);
							}
						} else {
							pointsCar.update(id, point, icon);
						}
					}
					 
					// walk backwards so removals don't shift the indices still to visit
					for (int i = 0, size=pointsCar.size(); i < size; i++) {
						int index=size-i-1;
						// Example: with markers A, B, C and rows for A and C only, index 2 (C)
						// stays, index 1 (B) is removed, and index 0 (A) stays.
						if (!isListed(pointsCar.getCall(index))) {
							pointsCar.remove(index,mMapView);
						}
					}
				} else {
					// A null table means no cars, so every marker is removed, last first.
					for (int i = 0, size=pointsCar.size(); i < size; i++) {
						pointsCar.remove(size-i-1,mMapView);
					}
				}
				mMapView.invalidate();
			} catch (NullPointerException e) {
			} catch (ArrayIndexOutOfBoundsException e1) {
			} catch (NumberFormatException e2) {
			}
		}
	}
	
	/**
	 * Linear scan of column 0, run once per marker, so a pass costs markers times rows. It is only
	 * called when the table is non-null.
	 */
	private Boolean isListed(String callSign) {
		for (int u = 0; u < gv.getCars_position().length; u++) {
			if (gv.getCars_position()[u][0].equals(callSign)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onResume() {
		MenuActivity.writeLastActivity(getBaseContext(),
				MapForm.class);
		super.onResume();
	}
	
    public void onStart() {
    	// The request URL, with the call position appended, is set before the first tick so
    	// positions are asked for while the map is visible.
    	gv.setURL_get_cars_position("&get_cars_position=1" + gv.getCall_position());
		active = true;
		mTimer = new Thread(new Runnable() {

			public void run() {
				// a ticker replaced by a later onStart ends, even if active is true again
				while (active && mTimer == Thread.currentThread()) {
					try {
						// The first message comes one second after start; an interrupted sleep is
						// logged and the tick is still sent.
						TimeUnit.SECONDS.sleep(1);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					mHandler.sendEmptyMessage(0);
				}

			}
		});
		mTimer.start();
        super.onStart();
    }
    
    /**
     * Clearing the request URL and call position stops polling for positions. active=false and
     * mTimer=null end the ticker loop within about one second.
     */
    public void onStop() {
    	gv.setURL_get_cars_position("");
    	gv.setCall_position("");
    	active = false;
    	mTimer=null;
        super.onStop();
    }
	
}
