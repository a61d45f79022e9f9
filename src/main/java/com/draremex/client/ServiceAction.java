/*
 * Runs the driver's background work: it registers GPS and satellite listeners, restores the saved
 * setup, login settings, tariffs and trip state, then starts GetHTTPdata and TrackerAction threads
 * that share the application-wide Global_vars object gv with the screens. Each server reply
 * arrives on handler and passes through processing, which fills gv, rewrites cache files, plays
 * sounds and opens order, message, auction and SOS screens. check_online then switches servers
 * after 30 s without a valid reply, and saveTaxom stores trip state. Each GPS fix feeds
 * calc_distance_and_sum, directly or through a road-route request, to grow distance and fare.
 * onStartCommand must build the notification before a login reply calls startForeground.
 */
package com.draremex.client;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.GnssStatus;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.WindowManager;
import android.widget.TabHost;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.maps.android.PolyUtil;
import com.draremex.data.Global_vars;
import com.draremex.data.Processing;
import com.draremex.http.GetHTTPdata;
import com.draremex.http.net.OkAsyncPost;
import com.draremex.other.Brand;
import com.draremex.other.PayLink;
import com.draremex.other.TrackerAction;
import com.draremex.other.dialogs.Dialog_new_order;
import com.draremex.other.dialogs.Dialog_sos;
import com.draremex.pojo.classes.Route;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A started service whose state mostly lives in gv, the application object that is also handed to
 * both worker threads, so values set here are read by them and by the activities.
 */
public class ServiceAction extends Service{
	/**
	 * Created in RunService on the main thread, which calls onStartCommand, and handed to
	 * GetHTTPdata. Each message it receives carries one reply string in obj, which may be null,
	 * and drives one pass of processing, check_online and saveTaxom.
	 */
	public Handler handler;
    GetHTTPdata http_get;
	TrackerAction tracker_action;
    Global_vars gv;
	/**
	 * Set only in RunService, so it stays null when the service is destroyed without having run
	 * it; onDestroy checks for that before unregistering.
	 */
	private LocationManager myManager;
    /**
     * Optional replacement sounds in the sound folder named by the setup file, one for each
     * play_sound id from 1 to 8. play_sound calls exists() on every play, so a file added later is
     * picked up without a restart.
     */
    private File soundID1, soundID2,soundID3,soundID4,soundID5, soundID6, soundID7, soundID8;
    /**
     * Static, so every instance shares one player. play_sound stops and releases the previous
     * player before creating the next, so only one sound plays at a time.
     */
    private static MediaPlayer mp;
    /**
     * Time of the last reply that held both <s> and </s>. It starts at construction, so the first
     * 30 s are counted from service creation.
     */
    long off_line_timer=System.currentTimeMillis();
    /**
     * The assign-order dialog now on screen. The second dialog replaces the first in this field,
     * so the sound-repeat and reset threads started with the first dialog act on whichever dialog
     * is current.
     */
    AlertDialog alertDialog;
	/**
	 * Minutes picked in the second dialog's list. It stays 0 until a pick, and that dialog's
	 * confirm button is enabled only after one.
	 */
	int arrival_time=0;
	/**
	 * Bound to the main looper in onCreate so the toast helpers can be called from any thread.
	 */
	private volatile Handler mMainHandler;
    /**
     * Latitude of the fix that arrived while the trip distance was still 0; startLon holds its
     * longitude.
     */
    double startLat;
    double startLon;
    /**
     * Time of the last fix that was charged while the tracker was on.
     */
    long times=System.currentTimeMillis();
    ArrayList<Integer> pr_order_history = new ArrayList<>();

    /**
     * Target activity of the SOS action that is added to the foreground notification after login.
     */
    Intent sosIntent;
	/**
	 * Stays 1 until the SOS action has been added to builder, then is 0 for the rest of this
	 * instance.
	 */
	int sosActionPending=1;
    /**
     * Created in onStartCommand and reused when a login reply adds the SOS action and starts the
     * foreground notification.
     */
    NotificationCompat.Builder builder;
	/**
	 * Counts the replies that have an s section but no my_order section. It is static, so the
	 * count survives service restarts within one process.
	 */
	static public int loaded_my_order_list_is_null=0;


    @Override
    public void onCreate() {
        super.onCreate();
        // gv is the application object cast to Global_vars. It must be set before
        // open_selected_sounds fills gv's sound list, which play_sound falls back on when no
        // custom file exists.
        gv = (Global_vars) getApplicationContext();
        try {
            open_selected_sounds();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mMainHandler = new Handler(Looper.getMainLooper());
    }

	/**
	 * Binding is not offered; the service is only started and stopped.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

    /**
     * Posts the toast to the main looper, so it appears on the main thread whichever thread calls
     * this. timetype is a Toast length constant.
     */
    private void showToastMsg(final String text, final int timetype) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getBaseContext(), text, timetype).show();
            }
        });
    }

    /**
     * Resolves a string resource and passes it to the two-argument form.
     */
    private void showToastMsg(final int id_text, final int timetype) {
        showToastMsg(getResources().getString(id_text), timetype);
    }

    /**
     * Enlarges the whole text 1.8 times through a RelativeSizeSpan and shows it with the
     * application context. New-order and login toasts use it.
     */
    private void showToastMsg(final String text, final int size_text, final int timetype, final boolean center) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                SpannableStringBuilder centeredText = new SpannableStringBuilder(text);
                centeredText.setSpan(new RelativeSizeSpan(1.8f), 0, text.length(), 0);
                Toast.makeText(getApplicationContext(), centeredText, timetype).show();
            }
        });
    }

 	private void createNotificationStartForeground(Class startActivityClass) {
 		// The activity to reopen comes from onStartCommand. The fromNotification extra marks the
 		// launch as coming from the notification.
 		Intent notificationIntent = new Intent(getApplicationContext(), startActivityClass);
		notificationIntent.putExtra("fromNotification", true);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        String channelId = null;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Notification channels exist from Android 8. Below that, channelId stays null, which
            // NotificationCompat.Builder accepts.
            channelId = createNotificationChannel("driver_service", "Taxi Service");
        }
 		// The request code is the current time cast to int, so each call gets its own
 		// PendingIntent rather than updating an earlier one that has the same code.
 		PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), (int) System.currentTimeMillis(), notificationIntent, 0);

 		// Only builds the notification. startForeground runs later, in processing, when a login
 		// reply long enough to hold the help-button field arrives. The notification is ongoing and
 		// not auto-cancelled, so tapping or swiping does not remove it.
 		builder = new NotificationCompat.Builder(this, channelId)
 				.setSmallIcon(R.drawable.ic_launcher)
 				.setContentTitle(getString(R.string.app_name))
				.setContentText(getString(R.string.t_back_to_work))
 				.setContentIntent(pendingIntent)
 				.setAutoCancel(false)
 				.setOngoing(true);

 	}

    /**
     * IMPORTANCE_NONE keeps the channel silent. The channel id is returned for the builder even
     * when the NotificationManager is null and no channel was created.
     */
    private String createNotificationChannel(String channelId, String channelName){
        NotificationChannel chan = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_NONE);
        chan.setLightColor(Color.BLUE);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager service = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (service != null) {
            service.createNotificationChannel(chan);
        }
        return channelId;
    }

    /**
     * Rebuilds gv's sound list from the selected-sounds file, which holds one raw resource name
     * per line; getIdentifier gives 0 for an unknown name. Any read error ends the loop and keeps
     * what was read so far. With nothing read, the five built-in sounds are used in the order
     * play_sound indexes them: ids 1 to 4 take positions 0 to 3 and id 6 takes position 4.
     */
    private void open_selected_sounds() throws IOException {
        // Cleared first so that a second call does not append to the previous list.
        gv.getSound_list().clear();
        try{
            BufferedReader br = new BufferedReader(new InputStreamReader(openFileInput(gv.getF_selected_sounds())));
            String soundName;
            while ((soundName = br.readLine()) != null)
            {
                gv.getSound_list().add(getResources().getIdentifier(soundName,"raw",getPackageName()));
            }
        } catch (Exception e){}

        if(gv.getSound_list().size()== 0){
            gv.getSound_list().add(R.raw.neworder);
            gv.getSound_list().add(R.raw.ordersapply);
            gv.getSound_list().add(R.raw.message);
            gv.getSound_list().add(R.raw.newprorder);
            gv.getSound_list().add(R.raw.offline);
        }
    }

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
        Class startActivityClass = MenuActivity.class;
        // The class to reopen comes from the lastActivity extra. A null intent on a sticky restart
        // or a missing extra throws NullPointerException, and an unknown name throws
        // ClassNotFoundException; both leave MenuActivity.
        try {
            startActivityClass = Class.forName(intent.getStringExtra("lastActivity"));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }catch (NullPointerException e){
            e.printStackTrace();
        }
        // Rebuilt on every start request, so a later login reply uses whichever builder is
        // current.
        createNotificationStartForeground(startActivityClass);
        Log.e("LOGIN","Service start command");
		// work_service is 1 while RunService's listeners and threads exist, so repeated start
		// requests do not register them twice. onDestroy sets it back to 0.
		if (gv.getWork_service()==0){
            gv.setWork_service(1);
		    RunService();
        }
		// START_STICKY asks the system to recreate the service after it is killed; onStartCommand
		// is then called again with a null intent.
		return START_STICKY;
	}

	@Override
	 public void onDestroy() {
		// Reset first so that a later start request runs RunService again.
		gv.setWork_service(0);
		if(myManager!= null){
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) myManager.unregisterGnssStatusCallback(onGnssStatusChange);
			else myManager.removeGpsStatusListener(onGpsStatusChange);
			myManager.removeUpdates(locationListener);
		}
		if (http_get!=null){http_get.set_do_action(false);}
		if (tracker_action!=null){tracker_action.set_do_action(false);}
		super.onDestroy();
        Log.e("LOGIN","Service onDestroy");
		this.stopSelf();
		this.stopForeground(true);

	 }

    /**
     * Starts the service's work once per start: location and satellite listeners first, then the
     * saved setup, login settings, tariffs and trip state, then the reply handler and the two
     * worker threads. open_file must run before the sound files are built, because it sets the
     * sound path they use.
     */
    private void RunService() {
    	gv = (Global_vars) getApplicationContext();
        myManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        // GpsStatus is refused on Android 12 and later: the satellites come through GnssStatus there
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) myManager.registerGnssStatusCallback(onGnssStatusChange);
        else myManager.addGpsStatusListener(onGpsStatusChange);
        // Fixes arrive at most every 1000 ms and only after 5 m of movement, so jitter below 5 m
        // never reaches locationListener.
        myManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                1000,
                5,
                locationListener);
        open_file();
        loadLoginSetup();
        // Tariffs are read from the cache only when gv has none, so a table already received from
        // the server is kept.
        if(gv.getTarif_list()== null){ load_tarif();}
        soundID1 = new File (gv.getS_sound_path(),"neworder.mp3");
        soundID2 = new File (gv.getS_sound_path(),"ordersapply.mp3");
        soundID3 = new File (gv.getS_sound_path(),"message.mp3");
        soundID4 = new File (gv.getS_sound_path(),"newprorder.mp3");
        soundID5 = new File (gv.getS_sound_path(),"online.mp3");
        soundID6 = new File (gv.getS_sound_path(),"offline.mp3");
        soundID7 = new File (gv.getS_sound_path(),"sos.mp3");
        soundID8 = new File (gv.getS_sound_path(),"auction.mp3");
        // Trip state is restored before the handler exists, so the first reply's saveTaxom writes
        // back the restored values rather than empty ones.
        loadTaxom();
        handler = new Handler(){
        	@Override
            public void handleMessage(Message msg) {
        		// msg.obj is the raw reply. check_online treats a null reply, or one without the s
        		// tags, as a failure.
        		String reply = (String)msg.obj;
				processing(reply);
				check_online(reply);
        		// Saved after every reply so that trip state survives the process being killed.
        		saveTaxom();

        	}
        };
        try{
            // request_timer is in seconds: "7" gives 7000 ms, and a value that is not a number
            // falls back to 5000 ms.
            gv.setHttp_timer(Integer.parseInt(gv.getRequest_timer())*1000);
        }catch(NumberFormatException e){
            gv.setHttp_timer(5000);
        }

        // The handler is built before the threads start, so GetHTTPdata has a target for its first
        // reply.
        http_get = new GetHTTPdata(handler,gv);
        http_get.start();
        tracker_action = new TrackerAction(gv);
        tracker_action.start();

    }


    @SuppressWarnings("deprecation")
	private void service_stop(){

    	 stopSelf();
    	 }
    
 /**
  * Loads the server setup. All lines are joined without separators and split on "|" into server,
  * key, login, password, sound path, second server, second key, text size and new-order window
  * delay. Fields missing from the end keep their current gv values, and a missing file is ignored
  * silently. Each server is then checked against its key, and only accepted pairs are copied into
  * gv.
  */
 private void open_file(){
     try{
         BufferedReader br = new BufferedReader(new InputStreamReader(openFileInput(gv.getF_setup())));
         String str = "";
         String line;
         while ((line = br.readLine()) != null)
         {
             str += line;
         }
         // split drops trailing empty fields, so a file ending in "||" yields fewer fields, and
         // the later settings keep their current values.
         String [] pars_setup=str.split("\\|");
         br.close();

         String server="";
         String key="";
         String login="";
         String pass="";
         String s_path="";
         String server2="";
         String key2="";
         String[] server_parts = null;

         if (pars_setup!= null && pars_setup.length>=1)
         {
             server=pars_setup[0];
             server_parts = server.split("\\.");
         }
         if (pars_setup!= null && pars_setup.length>=2)
         {
             key=pars_setup[1];
         }
         if (pars_setup!= null && pars_setup.length>=3)
         {
             login=pars_setup[2];
         }
         if (pars_setup!= null && pars_setup.length>=4)
         {
             pass=pars_setup[3];
         }
         if (pars_setup!= null && pars_setup.length>=5)
         {
             s_path=pars_setup[4];
         }
         if (pars_setup!= null && pars_setup.length>=6)
         {
             server2=pars_setup[5];
         }
         if (pars_setup!= null && pars_setup.length>=7)
         {
             key2=pars_setup[6];
         }
         if (pars_setup!= null && pars_setup.length>=8)
         {
             // A bad text size falls back to 100, and a bad window delay falls back to 5000.
             try {
                 gv.setTextSize(Integer.parseInt(pars_setup[7]));
             } catch (Exception e) {
                 e.printStackTrace();
                 gv.setTextSize(100);
             }
         }
         if (pars_setup!= null && pars_setup.length>=9)
         {
             try{
                 gv.setNew_order_window_delay(Integer.parseInt(pars_setup[8]));
             } catch (Exception e){
                 e.printStackTrace();
                 gv.setNew_order_window_delay(5000);
             }
         }
         // Three codes are derived from the server string by get_code, get_code2 and get_code3. A
         // code equal to 1 is skipped in the test below, so a name that yields no factor cannot
         // match a key of 1.
         int code1= get_code(server);
         int code2= get_code2(server);
         int code3= get_code3(server);

         // A port suffix is cut from the fourth part before the numeric check, so a fourth part
         // such as "5:8080" becomes "5".
         if (server_parts.length>3 && server_parts[3].contains(":")){
             server_parts[3] = server_parts[3].substring(0, server_parts[3].indexOf(":"));
         }
         
         // The server is accepted when the key equals any of the three codes. It is also accepted
         // when the address has exactly four numeric parts, login and password are non-empty, and
         // 15×first + 4×second + 1989×third − fourth equals the key; for parts 10, 0, 0 and 1 that
         // is 150 − 1 = 149. A non-numeric key or part throws NumberFormatException, which the
         // catches below do not handle.
         if(server_parts != null && ((code1 != 1 && code1 == Integer.parseInt(key)) || (code2 != 1 && code2 == Integer.parseInt(key)) || (code3 != 1 && code3 == Integer.parseInt(key)) ||  ( server_parts.length==4 && key != ""  && login!="" && pass!="" && ((Integer.parseInt(server_parts[0]) * 15 ) + (Integer.parseInt(server_parts[1])) * 4 + (Integer.parseInt(server_parts[2])) * 1989 - Integer.parseInt(server_parts[3]) == Integer.parseInt(key))))){
        	gv.setS_ip_address(server);
        	gv.setS_key(key);
            gv.setS_login(login);
            gv.setS_pass(pass);
            gv.setS_sound_path(s_path);
            // The active address is set only when none is active yet, so a switch already made by
            // check_online survives a reload.
            if (gv.getS_ip_address_active()== ""){
                gv.setS_ip_address_active(gv.getS_ip_address());
            }

             // The second server is checked against key2 with the same codes and sum, but without
             // the login and password condition. When it fails, both second-server fields are
             // emptied.
             int code_2_1 = get_code(server2);
             int code_2_2 = get_code2(server2);
             int code_2_3= get_code3(server2);
             String [] server2_parts= server2.split("\\.");
             if (server2_parts.length>3 && server2_parts[3].contains(":")){
                 server2_parts[3] = server2_parts[3].substring(0, server2_parts[3].indexOf(":"));
             }
             if(server2_parts != null){
                 if( ((code_2_1 != 1 && code_2_1 == Integer.parseInt(key2)) || (code_2_2 != 1 && code_2_2 == Integer.parseInt(key2)) || (code_2_3 != 1 && code_2_3 == Integer.parseInt(key2))) ){
                     gv.setS_ip_address2(server2);
                     gv.setS_key2(key2);
                 }else{
                     if( (server2_parts.length==4) ){
                     if(key2 != "" && ((Integer.parseInt(server2_parts[0]) * 15) + (Integer.parseInt(server2_parts[1])) * 4 + (Integer.parseInt(server2_parts[2])) * 1989 - Integer.parseInt(server2_parts[3]) == Integer.parseInt(key2)) ){
                         gv.setS_ip_address2(server2);
                         gv.setS_key2(key2);
                     }else{
                         gv.setS_ip_address2("");
                         gv.setS_key2("");
                     }
                     }else{
                         gv.setS_ip_address2("");
                         gv.setS_key2("");
                     }
                 }

             }else{
                 gv.setS_ip_address2("");
                 gv.setS_key2("");
             }
             // When the primary is one of two built-in hosts and no second server was accepted,
             // the other built-in host and its key become the second server. They are written back
             // through saveSettings, so the next load finds them in the file.
             if(gv.getS_ip_address().equals("203.0.113.10") && gv.getS_ip_address2().equals("")) {
                 gv.setS_ip_address2("server.example");
                 gv.setS_key2("933120");
                 saveSettings();
             }
                 else {
                 if(gv.getS_ip_address().equals("server.example") && gv.getS_ip_address2().equals("")) {
                     gv.setS_ip_address2("203.0.113.10");
                     gv.setS_key2("227792");
                     saveSettings();
                 }
             }

        }

        }catch(FileNotFoundException e){
    	 
        }catch(IOException e){
    		e.printStackTrace();

    	}
   }

    /**
     * Writes the current gv server settings back to the setup file after checking them with
     * open_file's rules, minus the login and password condition. Unlike open_file, it always makes
     * the primary server the active one. The file is rewritten in open_file's nine-field order; a
     * write error is ignored, and settings that fail the check are not written at all.
     */
    public void saveSettings (){
        String server=gv.getS_ip_address();
        String key=gv.getS_key();
        String server2=gv.getS_ip_address2();
        String key2=gv.getS_key2();
        String login=gv.getS_login();
        String pass=gv.getS_pass();
        String s_path=gv.getS_sound_path();
        String[] server_parts = null;

        int code1= get_code(server);
        int code2= get_code2(server);
        int code3= get_code3(server);

        server_parts = server.split("\\.");
        if (server_parts.length>3 && server_parts[3].contains(":")){
            server_parts[3] = server_parts[3].substring(0, server_parts[3].indexOf(":"));
        }
        if(server_parts != null && ((code1 != 1 && code1 == Integer.parseInt(key)) || (code2 != 1 && code2 == Integer.parseInt(key)) || (code3 != 1 && code3 == Integer.parseInt(key)) ||  ( server_parts.length==4 && key != ""  && ((Integer.parseInt(server_parts[0]) * 15 ) + (Integer.parseInt(server_parts[1])) * 4 + (Integer.parseInt(server_parts[2])) * 1989 - Integer.parseInt(server_parts[3]) == Integer.parseInt(key))))){
            gv.setS_ip_address(server);
            gv.setS_ip_address_active(gv.getS_ip_address());
            gv.setS_key(key);
            gv.setS_login(login);
            gv.setS_pass(pass);
            gv.setS_sound_path(s_path);

            int code_2_1 = get_code(server2);
            int code_2_2 = get_code2(server2);
            int code_2_3= get_code3(server2);
            String [] server2_parts= server2.split("\\.");
            if (server2_parts.length>3 && server2_parts[3].contains(":")){
                server2_parts[3] = server2_parts[3].substring(0, server2_parts[3].indexOf(":"));
            }
            if(server2_parts != null){
                if( ((code_2_1 != 1 && code_2_1 == Integer.parseInt(key2)) || (code_2_2 != 1 && code_2_2 == Integer.parseInt(key2)) || (code_2_3 != 1 && code_2_3 == Integer.parseInt(key2))) ){
                    gv.setS_ip_address2(server2);
                    gv.setS_key2(key2);
                }else{
                    if( (server2_parts.length==4) ){
                        if(key2 != "" && ((Integer.parseInt(server2_parts[0]) * 15) + (Integer.parseInt(server2_parts[1])) * 4 + (Integer.parseInt(server2_parts[2])) * 1989 - Integer.parseInt(server2_parts[3]) == Integer.parseInt(key2)) ){
                            gv.setS_ip_address2(server2);
                            gv.setS_key2(key2);
                        }else{
                            gv.setS_ip_address2("");
                            gv.setS_key2("");
                        }
                    }else{
                        gv.setS_ip_address2("");
                        gv.setS_key2("");
                    }
                }

            }else{
                gv.setS_ip_address2("");
                gv.setS_key2("");
            }
            // The field order must match the split in open_file; for example, the eighth field is
            // read back as the text size and the ninth as the window delay.
            String str=gv.getS_ip_address()+"|"+gv.getS_key()+"|"+gv.getS_login()+"|"+gv.getS_pass()+"|"+gv.getS_sound_path()+"|"+gv.getS_ip_address2()+"|"+gv.getS_key2()+"|"+gv.getTextSize()+"|"+gv.getNew_order_window_delay();
            try{
                FileOutputStream fout =
                        openFileOutput(gv.getF_setup(), MODE_PRIVATE);
                fout.write(str.getBytes());
                fout.close();
            }
            catch(IOException e){
                ;
            }
        }
    }

 /**
  * Starts at 1 and multiplies by a factor from 1 to 9 for each lowercase letter and for ':'.
  * Digits, dots, capitals and other characters leave the value unchanged. For example, "we" gives
  * 2 × 3 = 6. A result of 1 means no factor above 1 was met, which callers treat as no code. Long
  * names can overflow int and wrap.
  */
 private int get_code(String server){
	 int code=1;

     for (int f=0;f<server.length();f++){
         if(server.substring(f,f+1).equals("q")){
        	 code=code*1;
         }if(server.substring(f,f+1).equals("w")){
        	 code=code*2;
         }if(server.substring(f,f+1).equals("e")){
        	 code=code*3;
         }if(server.substring(f,f+1).equals("r")){
        	 code=code*4;
         }if(server.substring(f,f+1).equals("t")){
        	 code=code*5;
         }if(server.substring(f,f+1).equals("y")){
        	 code=code*6;
         }if(server.substring(f,f+1).equals("u")){
        	 code=code*7;
         }if(server.substring(f,f+1).equals("i")){
        	 code=code*8;
         }if(server.substring(f,f+1).equals("o")){
        	 code=code*9;
         }if(server.substring(f,f+1).equals("p")){
        	 code=code*1;
         }if(server.substring(f,f+1).equals("a")){
        	 code=code*2;
         }if(server.substring(f,f+1).equals("s")){
        	 code=code*3;
         }if(server.substring(f,f+1).equals("d")){
        	 code=code*4;
         }if(server.substring(f,f+1).equals("f")){
        	 code=code*5;
         }if(server.substring(f,f+1).equals("g")){
        	 code=code*6;
         }if(server.substring(f,f+1).equals("h")){
        	 code=code*7;
         }if(server.substring(f,f+1).equals("j")){
        	 code=code*8;
         }if(server.substring(f,f+1).equals("k")){
        	 code=code*9;
         }if(server.substring(f,f+1).equals("l")){
        	 code=code*1;
         }if(server.substring(f,f+1).equals("z")){
        	 code=code*2;
         }if(server.substring(f,f+1).equals("x")){
        	 code=code*3;
         }if(server.substring(f,f+1).equals("c")){
        	 code=code*4;
         }if(server.substring(f,f+1).equals("v")){
        	 code=code*5;
         }if(server.substring(f,f+1).equals("b")){
        	 code=code*6;
         }if(server.substring(f,f+1).equals("n")){
        	 code=code*7;
         }if(server.substring(f,f+1).equals("m")){
        	 code=code*8;
         }if(server.substring(f,f+1).equals(":")){
        	 code=code*9;
         }
     }

     return code;
}
    
    /**
     * Mixes additions and multiplications. q, p and l add 1; the t, y, u, i and o column groups
     * add 5 to 9, ':' going with o; the w, e and r groups multiply by 2 to 4; any other character,
     * digits and dots included, doubles the value. For example, "ab" gives 1 × 2 + 6 = 8, and the
     * four characters "1.2." give 2⁴ = 16.
     */
    private int get_code2(String server){
   	 int code=1;
        
        for (int f=0;f<server.length();f++){
       	 switch(server.substring(f,f+1)){
       	 case "q":
       	 case "p":
         case "l":
       		 code=code+1;
       		 break;
       	 case "w":
         case "a": 
         case "z":
       		 code=code*2;
       		 break;
       	 case "e":
         case "s": 
         case "x":
       		 code=code*3;
       		 break;
       	 case "r":
         case "d":
         case "c": 
       		 code=code*4;
       		 break;
       	 case "t":
         case "f":
         case "v":
       		 code=code+5;
       		 break;
       	 case "y":
         case "g": 
         case "b":
       		 code=code+6;
       		 break;
       	 case "u":
         case "h": 
         case "n":
       		 code=code+7;
       		 break;
       	 case "i":
         case "j": 
         case "m":
       		 code=code+8;
       		 break;
       	 case "o":
         case "k": 
         case ":":
       		 code=code+9;
       		 break;
       	default:
       		code=code*2;
       		break;
       	 
        }

   }
   
   return code;

}

    /**
     * Uses the same factors as get_code except that ':' has none, so names with a port differ
     * between the two: "a:" gives 18 in get_code and 2 here.
     */
    private int get_code3(String server){
      	 int code=1;
           
           for (int f=0;f<server.length();f++){
          	 if(server.substring(f,f+1).equals("q")){
          		 code=code*1;
          	 }if(server.substring(f,f+1).equals("w")){
          		 code=code*2;
          	 }if(server.substring(f,f+1).equals("e")){
          		 code=code*3;
          	 }if(server.substring(f,f+1).equals("r")){
          		 code=code*4;
          	 }if(server.substring(f,f+1).equals("t")){
          		 code=code*5;
          	 }if(server.substring(f,f+1).equals("y")){
          		 code=code*6;
          	 }if(server.substring(f,f+1).equals("u")){
          		 code=code*7;
          	 }if(server.substring(f,f+1).equals("i")){
          		 code=code*8;
          	 }if(server.substring(f,f+1).equals("o")){
          		 code=code*9;
          	 }if(server.substring(f,f+1).equals("p")){
          		 code=code*1;
          	 }if(server.substring(f,f+1).equals("a")){
          		 code=code*2;
          	 }if(server.substring(f,f+1).equals("s")){
          		 code=code*3;
          	 }if(server.substring(f,f+1).equals("d")){
          		 code=code*4;
          	 }if(server.substring(f,f+1).equals("f")){
          		 code=code*5;
          	 }if(server.substring(f,f+1).equals("g")){
          		 code=code*6;
          	 }if(server.substring(f,f+1).equals("h")){
          		 code=code*7;
          	 }if(server.substring(f,f+1).equals("j")){
          		 code=code*8;
          	 }if(server.substring(f,f+1).equals("k")){
          		 code=code*9;
          	 }if(server.substring(f,f+1).equals("l")){
          		 code=code*1;
          	 }if(server.substring(f,f+1).equals("z")){
          		 code=code*2;
          	 }if(server.substring(f,f+1).equals("x")){
          		 code=code*3;
          	 }if(server.substring(f,f+1).equals("c")){
          		 code=code*4;
          	 }if(server.substring(f,f+1).equals("v")){
          		 code=code*5;
          	 }if(server.substring(f,f+1).equals("b")){
          		 code=code*6;
          	 }if(server.substring(f,f+1).equals("n")){
          		 code=code*7;
          	 }if(server.substring(f,f+1).equals("m")){
          		 code=code*8;
          	 }
          	   
        }

        return code;

    }

      /**
       * Rebuilds gv's tariff table from the cache that processing writes, each line becoming one
       * row split on "|". Lines are rejoined with "<br>" and split again, which drops the line
       * terminators. An empty file gives one row holding one empty string, and a missing file
       * leaves the table untouched.
       */
      private void load_tarif(){
      try{
          BufferedReader br =
                  new BufferedReader(new InputStreamReader(openFileInput(gv.getF_tarif())));
          String str = "";
          String line;
          while ((line = br.readLine()) != null)
          {
              str += line+"<br>";
          }
          String [] strL=str.split("<br>");
          String [][] pars_arrG = new String [strL.length][];
          for (int f=0;f<strL.length;f++){
            pars_arrG[f] =strL[f].split("\\|");
          }
          gv.setTarif_list(pars_arrG);
          br.close();

        }catch(FileNotFoundException e){

        }catch(IOException e){
          e.printStackTrace();
      }
    } 
    
    /**
     * Judges each reply. One holding both <s> and </s> resets off_line_timer. Any other reply,
     * including null, counts as failed. Once more than 30 s have passed since the last good reply,
     * the offline sound plays, the active server flips to the other configured one if that is
     * non-empty, and the timer restarts, so the next flip needs another 30 s of failures.
     */
    private void check_online(String str){
       	// Records the time of every reply, good or not.
       	gv.setTime_service(System.currentTimeMillis());
       if (str != null && str.indexOf("<s>")!=-1 && str.indexOf("</s>")!=-1){

               off_line_timer=System.currentTimeMillis();
       }else{
           long msDiff= System.currentTimeMillis()-off_line_timer;
           if(msDiff>30000){
       		play_sound(6);
               // выключим и включим адреса серверов
               if (gv.getS_ip_address_active().equals(gv.getS_ip_address()) && gv.getS_ip_address2()!=""){
                   gv.setS_ip_address_active(gv.getS_ip_address2());
               }else if(gv.getS_ip_address_active().equals(gv.getS_ip_address2()) && gv.getS_ip_address()!=""){
                   gv.setS_ip_address_active(gv.getS_ip_address());
               }
       		off_line_timer=System.currentTimeMillis();
       	}
       	
       }
            
	}

    private void add_message_to_file(String new_message){
        String old_message="";
        try{
            BufferedReader br =
                    new BufferedReader(new InputStreamReader(openFileInput(gv.getF_message())));
            String line = "";
            int lines=0;
            while ((line = br.readLine()) != null && lines<31){
                lines++;
                old_message+= line +"\r\n"; 
            }

        }catch(IOException e){
        }
        try{
            String curTime = new SimpleDateFormat("dd.MM.yy HH:mm", Locale.getDefault()).format(new Date());
            String content = curTime +"|"+new_message +"\r\n"+old_message;
            FileOutputStream fout = openFileOutput(gv.getF_message(), MODE_PRIVATE);
            fout.write(content.getBytes());
            fout.close();
        }catch(IOException e){}
    }

    /**
     * Truncates the history file to zero bytes; the #clear command calls it.
     */
    private void clear_message(){
        try{
            FileOutputStream fout = openFileOutput(gv.getF_message(), MODE_PRIVATE);
            fout.write("".getBytes());
            fout.close();
        }catch(IOException e){}
   }

    /**
     * Removes street-type abbreviations and spells out separators in an upper-case address. The "
     * УЛ ", " П-Т ", " ПР " and " ПЕР " forms collapse to a space, " - " becomes the route word, "
     * Д:" is dropped, " П:" becomes the entrance word and "/" becomes the fraction word. For
     * example, "X УЛ 5/1 - Y" becomes "X 5 ДРОБЬ 1 МАРШРУТ Y". Matching is case-sensitive and
     * needs the surrounding spaces.
     */
    private String get_route(String route_full){
      route_full=route_full.replace(" УЛ ", " ");
      route_full=route_full.replace(" УЛ. ", " ");
      route_full=route_full.replace(" П-Т ", " ");
      route_full=route_full.replace(" ПР ", " ");
      route_full=route_full.replace(" ПР. ", " ");
      route_full=route_full.replace(" ПЕР ", " ");
      route_full=route_full.replace(" ПЕР. ", " ");
      route_full=route_full.replace(" - ", " МАРШРУТ ");
      route_full=route_full.replace(" Д:", "");
      route_full=route_full.replace(" П:", " ПОДЪЕЗД ");
      route_full=route_full.replace("/", " ДРОБЬ ");
      return route_full;
    }
    
    /**
     * Treats the first field of the first message row as a command. "#clear" empties the history
     * file. Any text starting with "#sos" is stored whole as call_sos, opens Dialog_sos in a new
     * task and plays sound 7. Both commands return true, so processing does not store them as a
     * message that would open the new-message screen. A null array gives false.
     */
    private Boolean check_command(String[][] arr_str){
        Boolean result=false;
        if (arr_str==null){return result;}
        if (arr_str[0][0].equals("#clear")){
        	clear_message();
        	return true;
        }else if(arr_str[0][0].length()>=4 && arr_str[0][0].substring(0,4).equals("#sos")){
            gv.setCall_sos(arr_str[0][0]);
            Intent dialog_sos=new Intent(getBaseContext(), Dialog_sos.class);
            dialog_sos.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getApplication().startActivity(dialog_sos);
            play_sound(7);
            return true;
        }
        
        return result;
    }

    /**
     * Applies one reply to gv; nothing happens unless the reply has an s section. Sections are
     * read in a fixed order that later steps rely on: orders are filtered and auto-taken before
     * the new-order scan raises the last id, and the message, auction and assignment screens open
     * at the end. Sections that come only with a login block are cleared when a login arrives
     * without them.
     */
    private void processing(String str){

    	Processing processing = new Processing();
    	String [][] pars_arr = null;
    	if(processing.parser_check("s", str)) {

                //order
            if (processing.parser("order", str) != null) {
                // With a radius set, orders farther away than that many km are dropped first, then
                // hidden ones. Without a radius, only hidden orders are dropped.
                if (gv.getRadius_filter() > 0) {
                    pars_arr = filterOrders(processing.parser("order", str));
                    pars_arr = filterHiddenOrders(pars_arr);
                    gv.setOrder_list(pars_arr);
                }
                else{
                    pars_arr=filterHiddenOrders(processing.parser("order", str));
                    gv.setOrder_list(pars_arr);
                }

                // Auto-taking runs here, before the new-order scan below raises id_order_last, so
                // orders new in this reply still compare above the last id.
                if(gv.getAutoget_radius_filter()>0 && gv.getT_allow_autoget_orders_in_radius().equals("t")){
                    filterAutoGetOrders();
                }
            } else {
                // No order section: pars_arr is still null here, so the order list is cleared.
                gv.setOrder_list(pars_arr);
            }

                //pr_order
            gv.setPr_order_list(processing.parser("pr_order", str) == null ? null : filterHiddenOrders(processing.parser("pr_order", str)));



            //my_order
            if (processing.parser_check("my_order", str)) {
                pars_arr = processing.parser("my_order", str);

                gv.setMy_order_list(pars_arr);
            } else {
                // Every reply without my_order clears the list and increments the static counter.
                gv.setMy_order_list(null);
                loaded_my_order_list_is_null++;
            }
            //get_time
                if (processing.parser_check("get_time", str)) {
                    // When the server time says a sync is due, trip state and the pending queue
                    // are saved (the left queue or the take queue, chosen by isLeftOrder).
                    // SyncWarning then opens with the sync period, and the service stops itself;
                    // the rest of this pass still runs.
                    if (gv.isTimeToSync(processing.parser("get_time", str)[0][0])) {
                        Log.e("LOGIN", "+++++++++ get_time +++++++++");
                        saveTaxom();
                        if (Global_vars.isLeftOrder)
                            writeOrderListToFile(gv.getF_left_order());
                        else writeOrderListToFile(gv.getF_take_order());
                        startActivity(new Intent(getApplicationContext(), SyncWarning.class)
                                .putExtra(SyncWarning.BUNDLE_KEY_PERIOD, gv.getTimeSyncPeriod()).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        stopForeground(true);
                        stopSelf();

                    }
                }



            //order_assigned
                gv.setOrder_assigned(processing.parser("order_assigned", str));
            //sinfo
                gv.setSinfo(processing.parser("sinfo", str));
            //areas_info
                gv.setAreas_info(processing.parser("areas_info", str));
            //login
                gv.setLog_in(processing.parser("login", str));
            //message
                String [][] message = processing.parser("message", str);
            //auction
                gv.setAuction(processing.parser("auction", str));
                // Commands are consumed here and are not stored as a message.
                if (!check_command(message)){
                    gv.setMessage(message);
                }
            //my_order_change
                gv.setMy_order_change(processing.parser("my_order_change", str));

            //taxi_name
            if (processing.parser_check("taxi_name", str)) {
                pars_arr = processing.parser("taxi_name", str);
                // Only the first field of the first row is kept as the service name.
                gv.setTaxiServiceName(pars_arr[0][0]);
            }

            //car_line_areas
            if (processing.parser_check("car_line_areas", str)) {
                pars_arr = processing.parser("car_line_areas", str);
                gv.setSectors_list(pars_arr);
            }

                //area_border
            if (processing.parser_check("login", str) && processing.parser_check("area_border", str)) {
                // Borders are taken only from a reply that also has a login section. They are kept
                // in gv and cached as one "\r\n"-separated line per area, each field followed by
                // "|": ["3","1.1","2.2"] becomes "3|1.1|2.2|".
                pars_arr = processing.parser("area_border", str);
                gv.setArea_border(pars_arr);

                try {
                    FileOutputStream fout = openFileOutput(gv.getF_area_border(), MODE_PRIVATE);
                    String str_write = "";
                    for (int f = 0; f < gv.getArea_border().length; f++) {
                        if (str_write == "") {
                            for (int f2 = 0; f2 < gv.getArea_border()[f].length; f2++) {
                                str_write +=gv.getArea_border()[f][f2] + "|";
                            }
                        } else {
                            str_write += "\r\n";
                            for (int f2 = 0; f2 < gv.getArea_border()[f].length; f2++) {
                                str_write +=gv.getArea_border()[f][f2] + "|";
                            }
                        }
                    }
                    fout.write(str_write.getBytes());
                    fout.close();

                } catch (FileNotFoundException e) {

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }else if(processing.parser_check("login", str)) {
                try {
                    FileOutputStream fout = openFileOutput(gv.getF_area_border(), MODE_PRIVATE);
                    fout.write("".getBytes());
                    fout.close();

                } catch (FileNotFoundException e) {

                } catch (IOException e) {
                    e.printStackTrace();
                }
                pars_arr = null;
                gv.setArea_border(pars_arr);
            }

                //tariff_area_time
            if (processing.parser_check("login", str) && processing.parser_check("tariff_area_time", str)) {
                // Time-window rows for the area tariffs, also taken only with a login section.
                // calc_distance_and_sum swaps them in while their window is open.
                pars_arr=processing.parser("tariff_area_time", str);
                gv.setTarif_area_time(pars_arr);
            }

                //tarif_area
                    if (processing.parser_check("login", str) && processing.parser_check("tarif_area", str)) {
                // The same section is parsed twice into separate arrays. tarif_area is the working
                // copy that calc_distance_and_sum may overwrite, and not_edit_tarif_area is the
                // untouched copy it is restored from.
                pars_arr = processing.parser("tarif_area", str);
                gv.setTarif_area(pars_arr);
                gv.setNot_edit_tarif_area(processing.parser("tarif_area", str));
                update_area_tarrif();
            }else if(processing.parser_check("login", str)) {
                // A login without area tariffs empties their cache file and sets the list to null.
                try {
                    FileOutputStream fout = openFileOutput(gv.getF_tarif_area(), MODE_PRIVATE);
                    fout.write("".getBytes());
                    fout.close();

                } catch (FileNotFoundException e) {

                } catch (IOException e) {
                    e.printStackTrace();
                }
                pars_arr = null;
                gv.setTarif_area(pars_arr);
            }

                //rating
            if (processing.parser_check("login", str) && processing.parser_check("rating", str)) {
                // The overall rating is the first field parsed as a double; a bad number keeps the
                // previous value.
                pars_arr = processing.parser("rating", str);
                gv.setAccount_rating(pars_arr);
                try {
                    gv.setAccount_main_rating(Double.parseDouble(gv.getAccount_rating()[0][0]));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            //pay_links
            if (processing.parser_check("pay_links", str)) {
                // The pay-service list is cleared and then refilled with one PayLink for each
                // non-empty row.
                final String[][] links = processing.parser("pay_links", str);
                gv.getTaxiPayService().clear();
                for (final String[] link : links) {
                    if (link.length > 0) {
                        PayLink payLink = new PayLink(link);
                        gv.setTaxiPayService(payLink);
                    }
                }
            }
            //printer
            if(processing.parser_check("printer",str)){
                // An empty first field keeps the printer output already set.
                final String [][] printerOutput = processing.parser("printer",str);
                if(!printerOutput[0][0].isEmpty())
                    gv.setPrinterOutput(printerOutput[0][0]);
            }

            if(processing.parser_check("cancel_reasons",str)){
                final String[][] cancelReasons = processing.parser("cancel_reasons",str);
                gv.setCancelReasons(cancelReasons);
            }

            if(processing.parser_check("pay_by_cash",str)){
                // A "t" resets the payment query parameter to NONE, but only while the matching
                // payment type is selected: cash here, SMS link in the next check.
                if(processing.parser("pay_by_cash",str)[0][0].equals("t") && gv.getSelectedPaymentType().isCash())
                    gv.setPaymentQueryParameter(Global_vars.Payment.NONE);
            }
            if(processing.parser_check("pay_sms_send",str)){
                if(processing.parser("pay_sms_send",str)[0][0].equals("t") && gv.getSelectedPaymentType().isSmsLink())
                    gv.setPaymentQueryParameter(Global_vars.Payment.NONE);
            }

            //unpaid_orders
            if (processing.parser_check("unpaid_orders", str)) {
                pars_arr = processing.parser("unpaid_orders", str);
                gv.setUnpaidOrders(pars_arr);
            }

            //account_info
            if (processing.parser_check("account_info", str)) {
                // When account info arrives, URL_get_account_info is emptied. The same pattern
                // follows for the work-status, SOS, message, phone and car-line fields, each
                // emptied when its section comes back.
                pars_arr = processing.parser("account_info", str);
                gv.setAccount_info(pars_arr);
                gv.setURL_get_account_info("");
            }

            //account_balance
            if (processing.parser_check("account_balance", str)) {
                pars_arr = processing.parser("account_balance", str);
                gv.setAccount_balance(pars_arr);
            }


            //cars_position
            if (processing.parser_check("cars_position", str)) {
                pars_arr = processing.parser("cars_position", str);
                gv.setCars_position(pars_arr);
            }

            // Stored only when the section is present; an absent section keeps the previous add-on
            // tariffs.
            if (!String.valueOf(processing.parser("tarif_add",str)).equals("null") && processing.parser("tarif_add",str) != null && processing.parser_check("tarif_add",str)){
                gv.setTariff_add_list(processing.parser("tarif_add", str));
            }


            // The per-kilometre and time tariffs are replaced only with a login section. A login
            // without one of them clears that tariff's cache file and sets its list to null.
            if (processing.parser_check("login", str)){
                if (processing.parser_check("tarif_km", str)) {
                    gv.setTarif_km(processing.parser("tarif_km", str));
                    writeTarifKmToFile();
                } else {
                    clearFile(gv.getF_tarif_km());
                    gv.setTarif_km(null);
                }

                if (processing.parser_check("tarif_time", str)) {
                    gv.setTarif_time(processing.parser("tarif_time", str));
                    writeTarifTimeToFile();
                } else {
                    clearFile(gv.getF_tarif_time());
                    gv.setTarif_time(null);

                }

            }



            //tarif
            if (processing.parser_check("tarif", str)) {
                // Each row is cached as seven "|"-terminated fields, the seventh empty when the
                // row has only six. load_tarif reads this file at the next start when gv has no
                // table.
                pars_arr = processing.parser("tarif", str);
                gv.setTarif_list(pars_arr);
                try {
                    BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(openFileOutput(gv.getF_tarif(), MODE_PRIVATE));
                    String str_write = "";
                    for (int f = 0; f < gv.getTarif_list().length; f++) {
                        if (str_write == "") {
                            str_write = gv.getTarif_list()[f][0] + "|" + gv.getTarif_list()[f][1] + "|" + gv.getTarif_list()[f][2] + "|" + gv.getTarif_list()[f][3] + "|" + gv.getTarif_list()[f][4] + "|" + gv.getTarif_list()[f][5] + "|" + (gv.getTarif_list()[f].length > 6 ? gv.getTarif_list()[f][6] : "") + "|";
                        } else {
                            str_write += "\r\n" + gv.getTarif_list()[f][0] + "|" + gv.getTarif_list()[f][1] + "|" + gv.getTarif_list()[f][2] + "|" + gv.getTarif_list()[f][3] + "|" + gv.getTarif_list()[f][4] + "|" + gv.getTarif_list()[f][5] + "|" + (gv.getTarif_list()[f].length > 6 ? gv.getTarif_list()[f][6] : "") + "|";
                        }
                    }
                    bufferedOutputStream.write(str_write.getBytes());
                    bufferedOutputStream.close();

                } catch (FileNotFoundException e) {

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }


                //work_status
            if (processing.parser_check("work_status", str)) {
                // The status is parsed as an integer, and URL_set_work_status is emptied once this
                // section comes back.
                pars_arr = processing.parser("work_status", str);
                gv.setWork_status(Integer.parseInt(pars_arr[0][0]));
                gv.setURL_set_work_status("");
            }
                //set_sos
            if (processing.parser_check("set_sos", str)) {
                gv.setURL_sos("");
            }

                //set_message
            if (processing.parser_check("set_message", str)) {
                gv.setURL_message("");
            }


                //set_order
            if (processing.parser_check("set_order", str) && gv.getURL_set_order_list() != null) {
                // The server confirmed the first queued set_order, so each entry moves one slot
                // toward the front, overwriting the first: [a, b, null] becomes [b, null, null].
                for (int f = 0; f < gv.getURL_set_order_list().length - 1; f++) {
                    gv.getURL_set_order_list()[f] = gv.getURL_set_order_list()[f + 1];
                }

            }

                //take_order
            if (processing.parser_check("take_order", str)) {
                // The take queue is shifted only when the reply's first field equals the random id
                // stored beside the first request; otherwise the head entry stays. The queue is
                // saved to its file either way, so pending requests survive a restart.
                gv.setTake_order(processing.parser("take_order", str));
                if (gv.getTake_order() != null && gv.getURL_take_order_id_list() != null && gv.getTake_order()[0][0].equals(gv.getURL_take_order_id_list()[0])) {
                    for (int f = 0; f < gv.getURL_take_order_list().length - 1; f++) {
                        gv.getURL_take_order_list()[f] = gv.getURL_take_order_list()[f + 1];
                        gv.getURL_take_order_id_list()[f] = gv.getURL_take_order_id_list()[f + 1];
                    }
                }
                writeOrderListToFile(gv.getF_take_order());

            }

                //set_auction
            if (processing.parser_check("set_auction", str) && gv.getURL_set_auction() != null) {
                // Applies the same one-slot shift to the auction queue.
                for (int f = 0; f < gv.getURL_set_auction().length - 1; f++) {
                    gv.getURL_set_auction()[f] = gv.getURL_set_auction()[f + 1];
                }

            }

            //set_left_order
            if (processing.parser_check("set_left_order", str)) {
                // The left-order queue follows the take queue's rule, matching the first field
                // against the first stored id, and is saved to its own file.
                gv.setLeft_order(processing.parser("set_left_order", str));
                if (gv.getLeft_order()[0][0].equals(gv.getURL_left_order_id()[0])) {
                    for (int f = 0; f < gv.getURL_left_order().length - 1; f++) {
                        gv.getURL_left_order()[f] = gv.getURL_left_order()[f + 1];
                        gv.getURL_left_order_id()[f] = gv.getURL_left_order_id()[f + 1];
                    }
                }
                writeOrderListToFile(gv.getF_left_order());

            }

            //set_phone_to_client
            if (processing.parser_check("set_phone_to_client", str)) {
                String [][] send_auto_call= processing.parser("set_phone_to_client", str);
                // "1" shows the wait-for-call toast and "0" the not-available toast; any other
                // value shows nothing.
                if (send_auto_call[0][0].equals("1")){
                    showToastMsg(R.string.t_wait_call, Toast.LENGTH_LONG);
                }else if (send_auto_call[0][0].equals("0")){
                    showToastMsg(R.string.t_not_available, Toast.LENGTH_LONG);
                }
                gv.setURL_set_phone_to_client("");
            }


            //set_car_line
            if (processing.parser_check("set_car_line", str)) {
                Log.e("LOGIN","Clean parameter set_car_line");
                gv.setURL_set_car_line("");
            }

            // Detects new orders by comparing their ids with the previous reply's list. Each order
            // whose id was not in id_orders_last counts as new. max_order ends as the index of the
            // last such order in list order, not the one with the highest id: previous ids {5, 7}
            // and current ids [7, 9, 8] give index 2, the order with id 8.
            int num_max_order = 0;
            if (gv.getOrder_list() != null) {
                for (int f = 0; f < gv.getOrder_list().length; f++) {
                    // Raised here, after filterAutoGetOrders has already compared against the old
                    // value.
                    if (Integer.parseInt(gv.getOrder_list()[f][0]) > gv.getId_order_last()) {
                        gv.setId_order_last(Integer.parseInt(gv.getOrder_list()[f][0]));
                    }
                }
                int max_order=0;
                Boolean new_orders=false;

                for(int f=0;f<gv.getOrder_list().length;f++){
                    Boolean new_id_order=true;
                    for (int f2=0;f2<gv.id_orders_last.size();f2++){
                        if (gv.id_orders_last.get(f2).equals(gv.getOrder_list()[f][0])){
                                new_id_order=false;
                        }
                    }
                    if (new_id_order==true) {
                        max_order = f;
                        new_orders=true;
                    }
                }
                // Replaced after the scan, so an order counts as new on one reply only.
                gv.id_orders_last.clear();
                for(int f=0;f<gv.getOrder_list().length;f++){
                 gv.id_orders_last.add(gv.getOrder_list()[f][0]);
                }

                num_max_order=max_order;
                if (new_orders==true){
                    // The toast text is fields 2 and 3 joined with " - ", then fields 4 and 5 on
                    // their own lines when they are non-empty.
                    play_sound(1);
                    String order_text=gv.getOrder_list()[num_max_order][2];
                    if (gv.getOrder_list()[num_max_order][3].length()>0){
                        order_text+=" - " + gv.getOrder_list()[num_max_order][3];
                    }

                    get_route(order_text);

                    if (gv.getOrder_list()[num_max_order][4].length()>0){
                        order_text += "\n" + gv.getOrder_list()[num_max_order][4];
                    }
                    if (gv.getOrder_list()[num_max_order][5].length()>0){
                        order_text += "\n" +gv.getOrder_list()[num_max_order][5];
                    }
                    // No toast is shown while OrderActivity is active with its first tab selected.
                    Boolean activity_orders_is_active=false;
                    TabHost tabhost = OrderActivity.mTabHost;
                    if (OrderActivity.activity_is_active){
                        if(tabhost!=null){
                            if (tabhost.getCurrentTab()==0){
                                activity_orders_is_active=true;
                            }
                        }
                    }
                    if (gv.getT_show_toasts_about_new_orders().equals("t") && activity_orders_is_active==false) {
                        showToastMsg(order_text, 23, Toast.LENGTH_SHORT, true);
                    }

                    // The dialog gets the order's index in the list, not its id, with is_advanced
                    // false for the regular list.
                    if (gv.getDisplay_new_order_window().equals("t")) {
                        Intent dialog_new_order_intent = new Intent(getApplicationContext(), Dialog_new_order.class);
                        dialog_new_order_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        dialog_new_order_intent.putExtra("order_id", num_max_order);
                        dialog_new_order_intent.putExtra("is_advanced", false);
                        startActivity(dialog_new_order_intent);
                    }

                }

                update_area_tarrif();
            }

            // Preliminary orders use a different rule. The highest id in the list is found, and
            // only when it exceeds id_order_pr_last is it stored, sound 4 played and the order
            // shown. Ids [12, 15, 9] with a last id of 12 give index 1 and a new last id of 15; an
            // empty list gives 0, and nothing happens.
            if (gv.getPr_order_list() != null) {
                num_max_order = 0;
                int max_order=0;
                for (int f = 0; f < gv.getPr_order_list().length; f++) {
                    if (Integer.parseInt(gv.getPr_order_list()[f][0]) > max_order) {
                        max_order = Integer.parseInt(gv.getPr_order_list()[f][0]);
                        num_max_order=f;
                    }
                }
                if (gv.getId_order_pr_last()<max_order){
                    gv.setId_order_pr_last(max_order);
                    play_sound(4);
                    String order_text=gv.getPr_order_list()[num_max_order][2];
                    if (gv.getPr_order_list()[num_max_order][3].length()>0){
                        order_text+=" - " + gv.getPr_order_list()[num_max_order][3];
                    }
                    if (gv.getPr_order_list()[num_max_order][4].length()>0){
                        order_text +=  "\n" +gv.getPr_order_list()[num_max_order][4];
                    }
                    if (gv.getPr_order_list()[num_max_order][5].length()>0){
                        order_text +=  "\n" +gv.getPr_order_list()[num_max_order][5];
                    }
                    Boolean activity_pr_orders_is_active=false;
                    TabHost tabhost = OrderActivity.mTabHost;
                    if (OrderActivity.activity_is_active){

                        if(tabhost!=null) {
                            // For preliminary orders the toast is skipped while tab 1 is the
                            // current tab.
                            if (tabhost.getCurrentTab() == 1) {
                                activity_pr_orders_is_active = true;
                            }
                        }
                    }
                    if (gv.getT_show_toasts_about_new_orders().equals("t") && activity_pr_orders_is_active==false){
                        showToastMsg(order_text, 23, Toast.LENGTH_SHORT, true);
                    }
                    if (gv.getDisplay_new_order_window().equals("t")) {
                        Intent dialog_new_order_intent = new Intent(getApplicationContext(), Dialog_new_order.class);
                        dialog_new_order_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        dialog_new_order_intent.putExtra("order_id", num_max_order);
                        dialog_new_order_intent.putExtra("is_advanced", true);
                        startActivity(dialog_new_order_intent);
                    }

                }
            }

            // Keeps the active order in step with its row in my_order. When a row with the same id
            // differs in any field, that row replaces the active order.
            if (gv.getMy_order_list() != null && gv.getMy_order_active() !=null) {
             	for (int f=0;f<gv.getMy_order_list().length;f++){
             		
             		if (gv.getMy_order_list()[f][0].equals(gv.getMy_order_active()[0])){
             			if (!Arrays.equals(gv.getMy_order_list()[f], gv.getMy_order_active())) {
         	            	gv.setMy_order_active(gv.getMy_order_list()[f]);
             	        }
                    }
                }
            }
                //log_in
            if (gv.getLog_in() != null) {
                // Fields 6 to 13 are read without a length check, so a login row must have at
                // least 14 fields. Later fields are each read only when the row is long enough,
                // and shorter rows keep the previous values.
                gv.setT_time_wait(Integer.parseInt(gv.getLog_in()[0][6])); //Цифра минут которые будут выставлены когда машина становится не в начале линии
                gv.setT_time_client_wait(Integer.parseInt(gv.getLog_in()[0][7]));  //Цифра минут которые будут выставлены когда машина становится не в начале линии и клиент вышел к машине
                gv.setT_speed_wait(Integer.parseInt(gv.getLog_in()[0][8]));  //Ограничение со скорости до времени простоя
                gv.setT_downtime_add(Integer.parseInt(gv.getLog_in()[0][9]));  //Параметр необходимый для прибавки времени до начала расчитывать стоимость машина стоит
                gv.setCar_type_lock(gv.getLog_in()[0][10]);  //автомобиль
                gv.setBtn_cofee(gv.getLog_in()[0][11]);  //разрешить кофе
                gv.setBtn_reset(gv.getLog_in()[0][12]);
                gv.setBtn_exit_car_line(gv.getLog_in()[0][13]); //сход с линии
                // Fields 73 and 74 are also skipped when they are empty.
                if (gv.getLog_in()[0].length > 74 && gv.getLog_in()[0][74] != null && gv.getLog_in()[0][74].length() != 0)
                {
                    gv.setType_of_maximum_deviation_by_distance(Integer.parseInt(gv.getLog_in()[0][74])); //тип поиска
                }
                if (gv.getLog_in()[0].length > 73 && gv.getLog_in()[0][73] != null && gv.getLog_in()[0][73].length() != 0)
                {
                    gv.setMaximum_deviation_in_width(Double.parseDouble(gv.getLog_in()[0][73])); //радиус поиска
                }

                if (gv.getLog_in()[0].length > 14){
                    gv.setBtn_cancel(gv.getLog_in()[0][14]); //сброс заказа
                }
                if (gv.getLog_in()[0].length > 15){
                    gv.setBtn_pause(gv.getLog_in()[0][15]); // перерыв
                }
                if (gv.getLog_in()[0].length > 16){
                    gv.setFix_tarif_type_car(gv.getLog_in()[0][16]);
                }
                if (gv.getLog_in()[0].length > 17){
                    gv.setT_car_type(Integer.parseInt(gv.getLog_in()[0][17]));
                }
                if (gv.getLog_in()[0].length > 18){
                    gv.setS_unit(gv.getLog_in()[0][18]);
                }
                if (gv.getLog_in()[0].length > 19){
                    gv.setS_display_cost(gv.getLog_in()[0][19]);
                }
                if (gv.getLog_in()[0].length > 20){
                    gv.setS_display_my_cost(gv.getLog_in()[0][20]);
                }
                if (gv.getLog_in()[0].length > 21){
                    gv.setT_start_time_from_phoned(gv.getLog_in()[0][21]);
                }
                if (gv.getLog_in()[0].length > 22){
                    // Comma-separated minute choices; the second assign dialog takes the first
                    // four.
                    String []button =gv.getLog_in()[0][22].split(",");
                    gv.setButton(button);
                }
                if (gv.getLog_in()[0].length > 23){
                    gv.setS_voice_lang(gv.getLog_in()[0][23]);
                }
                if (gv.getLog_in()[0].length > 24){
                    gv.setCorrect_summ(gv.getLog_in()[0][24]);
                }
                if (gv.getLog_in()[0].length > 25){
                    gv.setT_adv_downtime(gv.getLog_in()[0][25]);
                }
                if (gv.getLog_in()[0].length > 26){
                    gv.setTracker_type(Integer.parseInt(gv.getLog_in()[0][26]));
                }
                if (gv.getLog_in()[0].length > 27){
                    gv.setT_use_min_downtime_if_advance(gv.getLog_in()[0][27]);
                }
                if (gv.getLog_in()[0].length > 28){
                    gv.setT_allow_autoget_orders_in_radius(gv.getLog_in()[0][28]);
                }
                if (gv.getLog_in()[0].length > 29){
                    gv.setWork_with_gps(gv.getLog_in()[0][29]);
                }

                if (gv.getLog_in()[0].length > 30){
                    gv.setT_show_tarif_prices(gv.getLog_in()[0][30]);
                }

                if (gv.getLog_in()[0].length > 31){
                    double dist_coef=Double.parseDouble(gv.getLog_in()[0][31]);
                    gv.set_dist_coef(dist_coef);
                }
                if (gv.getLog_in()[0].length > 32){
                    int round=Integer.parseInt(gv.getLog_in()[0][32]);
                    gv.setT_round(round);
                }

                if (gv.getLog_in()[0].length > 33){
                    gv.setT_phone_driver_client(gv.getLog_in()[0][33]);
                }

                if (gv.getLog_in()[0].length > 34){
                    gv.setDisplay_new_order_window(gv.getLog_in()[0][34]);
                }

                // The map type is read from field 35 but forced to 0 unless the row has at least
                // 48 fields, so a 40-field row gives 0.
                if (gv.getLog_in()[0].length > 35){
                    gv.setMap_type(Integer.parseInt(gv.getLog_in()[0][35]));
                    if (gv.getLog_in()[0].length <= 47){
                        gv.setMap_type(0);
                    }
                }

                if (gv.getLog_in()[0].length > 36){
                    gv.setMap_server_local(gv.getLog_in()[0][36]);
                }

                if (gv.getLog_in()[0].length > 37){
                    gv.setDisp_start_price_after_stop(gv.getLog_in()[0][37]);
                }

                if (gv.getLog_in()[0].length > 38){
                    gv.setBtn_exit(gv.getLog_in()[0][38]);
                }

                // Applies the same seconds-to-milliseconds rule as RunService, with 5000 ms for a
                // non-number.
                if (gv.getLog_in()[0].length > 39){
                    gv.setRequest_timer(gv.getLog_in()[0][39]);
                    try{
                        gv.setHttp_timer(Integer.parseInt(gv.getRequest_timer())*1000);
                    }catch(NumberFormatException e){
                        gv.setHttp_timer(5000);
                    }
                }

                if (gv.getLog_in()[0].length > 40){
                    gv.setT_tarif_add(gv.getLog_in()[0][40]);
                }

                if (gv.getLog_in()[0].length > 41){
                    gv.setCheck_tarif_on_trip(gv.getLog_in()[0][41]);
                }
                if (gv.getLog_in()[0].length > 42){
                    gv.setT_car_type_def(Integer.parseInt(gv.getLog_in()[0][42]));
                }

                if (gv.getLog_in()[0].length > 43){
                    gv.setD_take_order_confirm(gv.getLog_in()[0][43]);
                }

                if (gv.getLog_in()[0].length > 44){
                    gv.setMapslocalTiles(gv.getLog_in()[0][44]);
                }

                if (gv.getLog_in()[0].length > 45){
                    gv.setOnlyVisa(gv.getLog_in()[0][45].equals("t"));
                }

                if (gv.getLog_in()[0].length > 46){
                    gv.setReset_order(Integer.parseInt(gv.getLog_in()[0][46]));
                }

                if (gv.getLog_in()[0].length > 48) {
                    gv.setAuto_calc_time_arriving(gv.getLog_in()[0][48]);
                }

                if (gv.getLog_in()[0].length > 49){
                    gv.setT_distance_round(Double.parseDouble(gv.getLog_in()[0][49]));
                }

                if (gv.getLog_in()[0].length > 50){
                    gv.setT_waiting_round(Double.parseDouble(gv.getLog_in()[0][50]));
                }

                if (gv.getLog_in()[0].length > 51){
                    gv.setRound_type(Integer.parseInt(gv.getLog_in()[0][51]));
                }

                if (gv.getLog_in()[0].length > 52){
                    gv.setSecondsToShowNoClient(Integer.parseInt(gv.getLog_in()[0][52]));
                }
                if (gv.getLog_in()[0].length > 53){
                    gv.setTaximeterPriceVisible(gv.getLog_in()[0][53].equalsIgnoreCase("t"));
                }
                if (gv.getLog_in()[0].length > 54) {
                    gv.setDriverCallsOnMapVisible(gv.getLog_in()[0][54].equalsIgnoreCase("t"));
                }
                // Also saved in the gpspref preferences, so the flag persists outside gv.
                if (gv.getLog_in()[0].length > 55){
                    final boolean FakeGpsIsAllowed = gv.getLog_in()[0][55].equalsIgnoreCase("t");
                    SharedPreferences sharedPreferences = getSharedPreferences("gpspref", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean("FakeGpsIsAllowed", FakeGpsIsAllowed);
                    editor.apply();
                    gv.setFakeGpsIsAllowed(FakeGpsIsAllowed);
                }
                if (gv.getLog_in()[0].length > 56) {
                    gv.setNextSectorRequired(gv.getLog_in()[0][56].equalsIgnoreCase("t"));
                }
                if (gv.getLog_in()[0].length > 57) {
                    gv.setArrivalTimeRequired(gv.getLog_in()[0][57].equalsIgnoreCase("t"));
                }
                if (gv.getLog_in()[0].length > 58) {
                    gv.setNextSectorDialogCancelable(gv.getLog_in()[0][58].equalsIgnoreCase("t"));
                }
                if (gv.getLog_in()[0].length > 59){
                    gv.setConfirmationRequired(gv.getLog_in()[0][59].equalsIgnoreCase("t"));
                }
                if (gv.getLog_in()[0].length > 60) {
                    gv.setPriorityMinPriceBeforeDiscount(gv.getLog_in()[0][60].equalsIgnoreCase("t"));
                }
                if (gv.getLog_in()[0].length > 61) {
                    gv.setPriceManually(gv.getLog_in()[0][61].equalsIgnoreCase("t"));
                }
                if (gv.getLog_in()[0].length > 62) {
                    gv.setNeedTimeSync(gv.getLog_in()[0][62].equalsIgnoreCase("t"));
                }
                if (gv.getLog_in()[0].length > 63) {
                    gv.setTimeSyncPeriod(Long.parseLong(gv.getLog_in()[0][63]));
                }
                if (gv.getLog_in()[0].length > 64) {
                    gv.setOrderCancelAllowed(gv.getLog_in()[0][64].equalsIgnoreCase("t"));
                }
                if (gv.getLog_in()[0].length > 65){
                    gv.setOrderStateRequired(gv.getLog_in()[0][65].equalsIgnoreCase("t"));
                }
                // Field 66 is not read.
                if (gv.getLog_in()[0].length > 67){
                    gv.setDiscountActive(gv.getLog_in()[0][67].equalsIgnoreCase("t"));
                }
                if(gv.getLog_in()[0].length > 68){
                    gv.setDiscountUrl(gv.getLog_in()[0][68]);
                }

                if(gv.getLog_in()[0].length > 68){
                    gv.setDiscountUrl(gv.getLog_in()[0][68]);
                }

                if (gv.getLog_in()[0].length > 69){
                    gv.setAcceptOrderCancelAllowed(gv.getLog_in()[0][69].equalsIgnoreCase("t"));
                }

                if (gv.getLog_in()[0].length > 70){
                    gv.setAuthKey(gv.getLog_in()[0][70]);
                }

                if (gv.getLog_in()[0].length > 71){
                    gv.setHelpBtn(gv.getLog_in()[0][71]);
                    // sosActionPending makes the SOS action get added and startForeground run only
                    // once per service instance. builder is created in onStartCommand, so it exists
                    // by the time a login reply arrives.
                    if (sosActionPending==1) {
                        // The time-based request code keeps this PendingIntent separate from the
                        // notification's own.
                        sosIntent = new Intent(getApplicationContext(), SosActivity.class);
                        PendingIntent pendIntent = PendingIntent.getActivity(getApplicationContext(), (int) System.currentTimeMillis(), sosIntent, 0);
                        String btn = gv.isHelpBtnEmpty() ? getString(R.string.btn_sos) : gv.getHelpBtn();
                        sosActionPending=0;
                        builder.addAction(R.drawable.sos_notification, btn, pendIntent);
                        Notification incomingNotification = builder.build();
                        // This is the only startForeground call in the class, so the notification
                        // becomes a foreground one when a login row with more than 71 fields first
                        // arrives.
                        startForeground(1337, incomingNotification);
                    }
                }
                if (gv.getLog_in()[0].length > 72){
                    // Stores true when the field is "f". writeLoginSetup and loadLoginSetup keep
                    // the same inversion.
                    gv.setChangeTariffParameter(gv.getLog_in()[0][72].equalsIgnoreCase("f"));
                }


                // An empty field 75 keeps the previous value.
                if (gv.getLog_in()[0].length > 75 && !gv.getLog_in()[0][75].equals("")){
                    gv.setdist_strt_order(Integer.parseInt(gv.getLog_in()[0][75]));
                }

                if (gv.getLog_in()[0].length > 76){
                    // Fields 76 to 81 and 83 are true when they equal "t"; field 82 is true when
                    // it equals "f".
                    boolean isRatings=String.valueOf(gv.getLog_in()[0][76]).equals("t");
                    gv.set_isRatings(isRatings);
                }
                if (gv.getLog_in()[0].length > 77){
                    boolean isCommentR=String.valueOf(gv.getLog_in()[0][77]).equals("t");
                    gv.set_isCommentR(isCommentR);
                }
                if (gv.getLog_in()[0].length > 78) {
                    boolean calc_time_waite_if_no_sattelites=String.valueOf(gv.getLog_in()[0][78]).equals("t");
                    gv.setCalc_time_waite_if_no_sattelites(calc_time_waite_if_no_sattelites);
                }
                if (gv.getLog_in()[0].length > 79) {
                    boolean calc_dist_when_big_section=String.valueOf(gv.getLog_in()[0][79]).equals("t");
                    gv.setCalc_dist_when_big_section(calc_dist_when_big_section);
                }
                if (gv.getLog_in()[0].length > 80) {
                    boolean calc_dist_from_last_loc_by_road=String.valueOf(gv.getLog_in()[0][80]).equals("t");
                    gv.setCalc_dist_from_last_loc_by_road(calc_dist_from_last_loc_by_road);
                }
                if (gv.getLog_in()[0].length > 81) {
                    boolean VisBonDis=String.valueOf(gv.getLog_in()[0][81]).equals("t");
                    gv.setVisBonDis(VisBonDis);
                }
                if (gv.getLog_in()[0].length > 82) {
                    boolean Order_View=String.valueOf(gv.getLog_in()[0][82]).equals("f");
                    gv.setOrder_View(Order_View);
                }
                if (gv.getLog_in()[0].length > 83) {
                    boolean use_mon_to_bonus=String.valueOf(gv.getLog_in()[0][83]).equals("t");
                    gv.setUse_mon_to_bonus(use_mon_to_bonus);
                }
                Log.e("ServiceAction",(gv.getLog_in()[0].length > 83 ? gv.getLog_in()[0][83] : "")+" |");


                //download custom logo
                String brand_logo_url = String.format("http://%1$s/taxi/images/services/%2$s.png", gv.getS_ip_address_active(), gv.getLog_in()[0][1]);
                // The logo URL is built from the active server and field 1 of the login row.
                Brand brand = new Brand(getBaseContext(), brand_logo_url);

                // The settings just read are saved, so loadLoginSetup can restore them at the next
                // start.
                writeLoginSetup();
                String auth_info = getString(R.string.t_driver_info) +"\n"+ getString(R.string.t_call) +" "+ gv.getLog_in()[0][0] +"\n"+ gv.getLog_in()[0][3] +"\n"+ getString(R.string.t_account) + " "+ gv.getLog_in()[0][2];
                // The driver summary toast, built from fields 0, 3 and 2, shows only when
                // URL_login is non-empty. URL_login and URL_get_setup are then emptied, so later
                // login sections stay silent.
                if (gv.getURL_login().length()>0) {
                    showToastMsg(auth_info, 23, Toast.LENGTH_LONG, false);
                }
                gv.setURL_login("");
                gv.setURL_get_setup("");
                // When the reply's login_id equals the text after the last "=" in URL_login_id
                // ("&login_id=417" gives "417"), a new random id from 0 to 998 replaces it.
                if(processing.parser_check("login_id", str) && gv.getURL_login_id()!=null && !gv.getURL_login_id().equals("")){
                        String url_idlogin = gv.getURL_login_id().substring(gv.getURL_login_id().lastIndexOf("=")+1);
                        String check_idlogin =processing.parser("login_id", str)[0][0];
                        if (url_idlogin.equals(check_idlogin)){
                            Random rand = new Random();
                            int idlogin = rand.nextInt(999);
                            gv.setURL_login_id("&login_id="+String.valueOf(idlogin));
                        }
                }

            }


            //message
                if (gv.getMessage() != null) {
                    // Only the first field of the first row goes to the history. Sound 3 then
                    // plays and the new-message screen opens in a new task.
                    add_message_to_file(gv.getMessage()[0][0]);
                    play_sound(3);
                    Intent intent = new Intent(getBaseContext(), NewMessageActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(NewMessageActivity.MESSAGE_FLAG, NewMessageActivity.NEW_MESSAGE);
                    getApplication().startActivity(intent);
                }

           //NewAuctionActivity
            if (gv.getAuction() != null && NewAuctionActivity.activity == null) {
                //обработать програмно аукцион
                if (gv.getId_auction_last() < Integer.parseInt(gv.getAuction()[0][0])){
                    // An auction opens only when its id exceeds the last one shown and no auction
                    // screen is open. The id is stored first, so the same auction does not open
                    // twice.
                    gv.setId_auction_last(Integer.parseInt(gv.getAuction()[0][0]));
                    play_sound(8);
                    Intent intent = new Intent(getBaseContext(), NewAuctionActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getApplication().startActivity(intent);
                }

            }

            //order_active
            if (gv.getOrder_assigned() != null) {
            	// Every reply that carries an assignment plays sound 2 and brings OrderActivity
            	// forward. The dialog opens only when update_http is true and dialog type 1 is
            	// set, and update_http is then set to false, so later replies with the same
            	// assignment do not open another dialog.
            	play_sound(2);
            	Intent intent = new Intent(getApplicationContext(), OrderActivity.class);
            	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                if (gv.getOrder_assigned() != null && gv.getUpdate_http() == true && gv.getAssign_order_dialog_type()==1) {
                    gv.setUpdate_http(false);
                    onCreateAssignOrderDialogFirst();
                }
            }

            //my_order_change
            if (gv.getMy_order_change() != null && gv.getMy_order_active() != null && gv.getMy_order_active()[0].equals(gv.getMy_order_change()[0][0])) {
            	// When the change is for the active order, its row replaces the active one.
            	gv.setMy_order_active(new String[gv.getMy_order_change()[0].length]);
            	gv.setMy_order_active(gv.getMy_order_change()[0]);
            }

            if (gv.getMy_order_list() != null) {
                // Field 26 of the first my_order row is the pickup time. time_go_to_client is set
                // or refreshed when it is unset or already past, using whole minutes until that
                // time: 12.5 minutes ahead gives now plus 12 minutes. A past pickup time replaces
                // only an unset value, giving a moment already past, and a parse error gives now.
                if(gv.getMy_order_list()[0].length>26 && gv.getMy_order_list()[0][26].length() > 0) {
                    if ((gv.getTime_go_to_client()!= null && gv.getTime_go_to_client() < System.currentTimeMillis()) || (gv.getTime_go_to_client()==null)){
                        int startTimeInMinute = 0;
                        Long diff = (long) 0;
                        try {
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            Date dateStart = simpleDateFormat.parse(gv.getMy_order_list()[0][26]);
                            Date dataEnd = new Date();
                            diff = dateStart.getTime() - dataEnd.getTime();
                            startTimeInMinute = (int) (diff / (60 * 1000));

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if(diff>0 || gv.getTime_go_to_client()== null)
                            gv.setTime_go_to_client(System.currentTimeMillis() + startTimeInMinute*60000);
                    }
                }
            }
    	}
    }

    /**
     * Shows the first assignment dialog over other apps. Confirm opens the arrival-time dialog.
     * Cancel queues a take_order=5 request with a random id from 0 to 998, clears the assignment
     * and sets update_http, so a later assignment can open a dialog again.
     */
    public void onCreateAssignOrderDialogFirst() {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder_first_dialog = new AlertDialog.Builder(this);
        builder_first_dialog.setTitle(getString(R.string.t_you_assing_to_order));

        builder_first_dialog.setMessage(get_order_info());

        builder_first_dialog.setCancelable(false);
        builder_first_dialog.setPositiveButton(getString(R.string.btn_confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                onCreateAssignOrderDialogSecond();
            }
        });
        builder_first_dialog.setNeutralButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                if (gv.getURL_take_order_list() != null) {
                    int url_pos = 0;
                    // Uses the first null slot; when the queue is full, the last slot is
                    // overwritten.
                    while (gv.getURL_take_order_list()[url_pos] != null && url_pos < gv.getURL_take_order_list().length - 1){
                        url_pos++;
                    }
                    // The fragment carries the order id and gv's encoded time. The random id
                    // stored beside it is what a take_order reply must echo to remove this entry.
                    gv.getURL_take_order_list()[url_pos] = "&take_order=5&id_order="+gv.getOrder_assigned()[0][0] + "&tzt=" + gv.getTZtimeEncode();
                    Random rand = new Random();
                    int rand_int = rand.nextInt(999);
                    gv.getURL_take_order_id_list()[url_pos] = String.valueOf(rand_int);
                    gv.setOrder_assigned(null);
                    gv.setUpdate_http(true);
                }
            }
        });

        // Create the AlertDialog object
        builder_first_dialog.create();
        alertDialog = builder_first_dialog.create();
        // Overlay windows need TYPE_APPLICATION_OVERLAY from Android 8 and TYPE_SYSTEM_ALERT
        // before that; both need the overlay permission, since a service has no activity window.
        int defaultWindowType=Build.VERSION.SDK_INT>=Build.VERSION_CODES.O? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY:WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        alertDialog.getWindow().setType(defaultWindowType);
        alertDialog.show();
        // Replays sound 2 every 10 s while a dialog is showing. It reads the alertDialog field, so
        // after the second dialog replaces the first it keeps ringing while that one is open.
        Thread soundRepeatThread = new Thread(new Runnable() {
        @Override
            public void run() {
                while (alertDialog != null && alertDialog.isShowing()) {
                try {
                    TimeUnit.SECONDS.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (alertDialog != null && alertDialog.isShowing())
                    play_sound(2);
                }
            }
        });
        soundRepeatThread.start();
        // After reset_order seconds, whichever dialog is then current is cancelled, the assignment
        // is cleared and update_http is set true. The thread starts only when reset_order is
        // positive.
        Thread thread_reset_order = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    TimeUnit.SECONDS.sleep(gv.getReset_order());
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (alertDialog != null && alertDialog.isShowing())
                    alertDialog.cancel();
                gv.setOrder_assigned(null);
                gv.setUpdate_http(true);
            }
        });
        if(gv.getReset_order() > 0)
            thread_reset_order.start();
    }

    /**
     * Asks for the arrival time. The four choices are the first four login button values with a
     * minutes label, and confirm stays disabled until one is picked. Confirm queues take_order=1
     * with the minutes and sets new_order and time_go_to_client; cancel queues take_order=5 as the
     * first dialog does.
     */
    public void onCreateAssignOrderDialogSecond() {
        final String[] times = {gv.getButton()[0],gv.getButton()[1],gv.getButton()[2],gv.getButton()[3]};
        String[] times_str = new String[4];
        for (int f=0;f<4;f++){
          times_str[f]=times[f] + " " + getString(R.string.btn_ok_min);
        }
        AlertDialog.Builder builder_second_dialog = new AlertDialog.Builder(this);
        // The title falls back to "<<>>" when the reset thread has already cleared the assignment.
        builder_second_dialog.setTitle(gv.getOrder_assigned()!=null?gv.getOrder_assigned()[0][1]:"<<>>");
        builder_second_dialog.setCancelable(false);
        builder_second_dialog.setPositiveButton(getString(R.string.btn_confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                if (gv.getURL_take_order_list() != null) {
                int url_pos = 0;
                    while (gv.getURL_take_order_list()[url_pos] != null && url_pos < gv.getURL_take_order_list().length - 1) {
                        url_pos++;
                    }
                    gv.getURL_take_order_list()[url_pos] = "&take_order=1&minutes="+arrival_time+"&id_order=" + gv.getOrder_assigned()[0][0] + "&tzt=" + gv.getTZtimeEncode();
                    Random rand = new Random();
                    int rand_int = rand.nextInt(999);
                    gv.getURL_take_order_id_list()[url_pos] = String.valueOf(rand_int);
                    gv.setOrder_assigned(null);
                    gv.setUpdate_http(true);
                    gv.setNew_order(true);
                    // Choosing 10 sets time_go_to_client to now plus 600000 ms.
                    gv.setTime_go_to_client(System.currentTimeMillis() + 60000 * arrival_time);
                }
            }
        });
        builder_second_dialog.setNeutralButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                if (gv.getURL_take_order_list() != null) {
                    int url_pos = 0;
                    while (gv.getURL_take_order_list()[url_pos] != null && url_pos < gv.getURL_take_order_list().length - 1) {
                        url_pos++;
                    }
                    gv.getURL_take_order_list()[url_pos] = "&take_order=5&id_order=" + gv.getOrder_assigned()[0][0] + "&tzt=" + gv.getTZtimeEncode();
                    Random rand = new Random();
                    int rand_int = rand.nextInt(999);
                    gv.getURL_take_order_id_list()[url_pos] = String.valueOf(rand_int);
                    gv.setOrder_assigned(null);
                    gv.setUpdate_http(true);
                }
            }
        });

        builder_second_dialog.setSingleChoiceItems(times_str, -1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // The chosen label is parsed back into minutes, so the button values must be whole
                // numbers.
                arrival_time=Integer.valueOf(times[item]);
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);

            }
        });

        builder_second_dialog.create();
        alertDialog= builder_second_dialog.create();
        int defaultWindowType=Build.VERSION.SDK_INT>=Build.VERSION_CODES.O? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY:WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        alertDialog.getWindow().setType(defaultWindowType);
        alertDialog.show();
        // Disabled after show(), because AlertDialog creates its buttons only when the dialog is
        // shown.
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);

    }

    /**
     * Builds the first dialog's text from the assignment row. Fields 1 and 2 give the route,
     * followed by the tariff name, sector, straight-line distance, price, distance to the job,
     * add-on names, the t_bn line, the time and the notes, each only when its data is present.
     */
    private String get_order_info(){
        String order_info=gv.getOrder_assigned()[0][1];
        if (gv.getOrder_assigned()[0][2]!=""){
            order_info += " - " + gv.getOrder_assigned()[0][2];
        }
        // Field 5 is used directly as a row index into the tariff table; an index out of range
        // leaves the tariff line out.
        if(gv.getTarif_list()!= null && gv.getTarif_list().length > 1){
            try{
                order_info += "\n"+ getString(R.string.t_tariff) + gv.getTarif_list()[Integer.parseInt(gv.getOrder_assigned()[0][5])][0];
            }catch (ArrayIndexOutOfBoundsException e){}

        }
        if (gv.getOrder_assigned()[0].length>9 && gv.getOrder_assigned()[0][9]!=null){
            order_info += "\n"+ getString(R.string.btn_sector) +":"+ gv.getOrder_assigned()[0][9];
        }
        // The distance needs both order coordinates and a known last fix: 2345 m gives
        // round(23.45) / 10 = 2.3 km.
        if (gv.getOrder_assigned()[0].length>10 && gv.getOrder_assigned()[0][10]!=null && gv.getOrder_assigned()[0].length>11 && gv.getOrder_assigned()[0][11]!=null && gv.getLatitude_last()!=0 && gv.getLongitude_last()!=0){
            double lat_order= Double.parseDouble(gv.getOrder_assigned()[0][10]);
            double lon_order= Double.parseDouble(gv.getOrder_assigned()[0][11]);
            if (lat_order!=0 && lon_order!=0) {
                order_info += '\n' + getString(R.string.t_distance) + ":";
                Double m = gps2m(lat_order, lon_order, gv.getLatitude_last(), gv.getLongitude_last());
                // kilometres with one decimal place
                double round_km = (double) Math.round(m / 100) / 10;
                order_info += String.valueOf(round_km) + " " + getString(R.string.t_km);
            }
        }
        if (gv.getOrder_assigned()[0].length>12 && gv.getOrder_assigned()[0][12]!=null){
            // The price and distance-to-job lines show only when the driver may see order costs,
            // and a price of 0 is left out.
            if (gv.getS_display_my_cost()==true) {
                if (Double.parseDouble(gv.getOrder_assigned()[0][12]) != 0){
                order_info += "\n"+ getString(R.string.t_order_price) +":"+ gv.getOrder_assigned()[0][12] + " " +gv.getS_unit();
                }
                if (gv.getOrder_assigned()[0].length > 14
                        && !gv.getOrder_assigned()[0][14].equals("0")
                        ) {
                    order_info += "\n" + getString(R.string.t_distance_to_job) + ":" + gv.getOrder_assigned()[0][14] + getString(R.string.t_km);
                }
            }
        }

        // Field 15 lists add-on ids separated by commas. Each id found in the add-on list adds its
        // name, with ", " after every id except the last, so ids "2,5" give "A, B".
        if (gv.getOrder_assigned()[0].length>15 && !gv.getOrder_assigned()[0][15].equals("") && !gv.getTariff_add_list().isEmpty()){
            String names = "";
            String [] tariffAddIds = gv.getOrder_assigned()[0][15].split(",");
            for(int g=0; g < tariffAddIds.length; g++) {
                for (int f = 0; f < gv.getTariff_add_list().size(); f++) {
                    if (tariffAddIds[g].equals(gv.getTariff_add_list(f).getId())) {
                        names += gv.getTariff_add_list(f).getName() + (g != tariffAddIds.length-1 ? ", " : "" );
                    }
                }
            }
            order_info +=String.format("\n(%s)",names);

        }
        // "1" in field 8 adds the t_bn line.
        if (gv.getOrder_assigned()[0][8].equals("1")){
            order_info += "\n"+ getString(R.string.t_bn);
        }
        SimpleDateFormat simpleDateFormat_aa = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat simpleDateFormat_bb = new SimpleDateFormat("HH:mm");
        // Field 4 is a full timestamp and is shown as HH:mm; an unparsable value skips the line.
        if (gv.getOrder_assigned()[0][4].length()>0){
                try {
                    Date dateStart = simpleDateFormat_aa.parse(gv.getOrder_assigned()[0][4]);
                    String time_order=simpleDateFormat_bb.format(dateStart);
                    order_info += "\n" + getString(R.string.t_predication) + ":" + time_order;
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
        // Field 3 and, when present, field 4 end the text.
        String add_info="";
        if (gv.getOrder_assigned()[0][3] != null){
            add_info=gv.getOrder_assigned()[0][3];
        }
        if (gv.getOrder_assigned()[0][4].length()>0){
            add_info+='\n'+gv.getOrder_assigned()[0][4];
        }

        order_info += '\n'+add_info;
        return  order_info;
    }

    /**
     * Queues set_order=1 for new orders within the auto-take radius, but only while no trip is
     * tracked and the work status is 0. Each taken order raises id_order_last, so later entries in
     * the same pass need a higher id: with a last id of 10 and nearby orders [12, 11], 12 is
     * queued and 11 is skipped.
     */
    public void filterAutoGetOrders() {
        if (!gv.isTracker_on() && !gv.isTrackerActive()) {
            if(gv.getWork_status()==0) {
                for (int f = 0; f < gv.getOrder_list().length; f++) {
                    if (gv.getId_order_last() < Integer.parseInt(gv.getOrder_list()[f][0])) {
                        double lat_order = Double.parseDouble(gv.getOrder_list()[f][8]);
                        double lon_order = Double.parseDouble(gv.getOrder_list()[f][9]);
                        Double m = gps2m(lat_order, lon_order, gv.getLatitude(), gv.getLongitude());
                        double km = m / 1000;
                        if (km < gv.getAutoget_radius_filter()) {
                            int url_pos = 0;
                            // Takes the first empty slot of the set_order queue.
                            while (gv.getURL_set_order_list()[url_pos] != null) {
                                url_pos++;
                            }
                            gv.getURL_set_order_list()[url_pos] = "&set_order=1&id_order=" + gv.getOrder_list()[f][0];
                            gv.setId_order_last(Integer.parseInt(gv.getOrder_list()[f][0]));
                        }
                    }
                }
            }
        }
    }

    /**
     * Truncates the named private file; a missing file is ignored.
     */
    public void clearFile(String file){
        try {
            FileOutputStream fout = openFileOutput(file, MODE_PRIVATE);
            fout.write("".getBytes());
            fout.close();

        } catch (FileNotFoundException e) {

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Caches the per-kilometre table as four "|"-terminated fields per row, one row per line.
     * calc_distance_and_sum reads a row as tariff number, from km, to km and price per km.
     */
    public void writeTarifKmToFile(){
        try {
            FileOutputStream fout = openFileOutput(gv.getF_tarif_km(), MODE_PRIVATE);
            String str_write = "";
            for (int f = 0; f < gv.getTarif_km().length; f++) {
                if (str_write == "") {
                    str_write = gv.getTarif_km()[f][0] + "|" + gv.getTarif_km()[f][1] + "|" + gv.getTarif_km()[f][2] + "|" + gv.getTarif_km()[f][3] + "|";
                } else {
                    str_write += "\r\n" + gv.getTarif_km()[f][0] + "|" + gv.getTarif_km()[f][1] + "|" + gv.getTarif_km()[f][2] + "|" + gv.getTarif_km()[f][3] + "|";
                }
            }
            fout.write(str_write.getBytes());
            fout.close();

        } catch (FileNotFoundException e) {

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same layout as the per-kilometre cache, with five fields per row.
     */
    public void writeTarifTimeToFile(){
        try {
            FileOutputStream fout = openFileOutput(gv.getF_tarif_time(), MODE_PRIVATE);
            String str_write = "";
            for (int f = 0; f < gv.getTarif_time().length; f++) {
                if (str_write == "") {
                    str_write = gv.getTarif_time()[f][0] + "|" + gv.getTarif_time()[f][1] + "|" + gv.getTarif_time()[f][2] + "|" + gv.getTarif_time()[f][3] + "|" + gv.getTarif_time()[f][4] + "|";
                } else {
                    str_write += "\r\n" + gv.getTarif_time()[f][0] + "|" + gv.getTarif_time()[f][1] + "|" + gv.getTarif_time()[f][2] + "|" + gv.getTarif_time()[f][3] + "|" + gv.getTarif_time()[f][4] + "|";
                }
            }
            fout.write(str_write.getBytes());
            fout.close();

        } catch (FileNotFoundException e) {

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Caches the login settings as 38 "|"-separated fields, in the exact order in which
     * loadLoginSetup reads them by index; adding or moving a field needs the same change there.
     * Null strings become empty fields, the button choices are joined with commas, and the last
     * field has no trailing "|".
     */
    public void writeLoginSetup(){
        try {
            BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(openFileOutput(gv.getF_login_setup(), MODE_PRIVATE));
            bufferedOutputStream.write((gv.getT_time_wait() + "|").getBytes());
            bufferedOutputStream.write((gv.getT_time_client_wait() + "|").getBytes());
            bufferedOutputStream.write((gv.getT_speed_wait() + "|").getBytes());
            bufferedOutputStream.write((gv.getT_downtime_add() + "|").getBytes());
            if (gv.getCar_type_lock()!= null) {
                bufferedOutputStream.write((gv.getCar_type_lock() + "|").getBytes());
            }else{
                bufferedOutputStream.write(("|").getBytes());
            }

            if (gv.getBtn_cofee()!= null){
                bufferedOutputStream.write((gv.getBtn_cofee()+"|").getBytes());
            }else{
                bufferedOutputStream.write(("|").getBytes());
            }

            if (gv.getBtn_reset()!= null){
                bufferedOutputStream.write((gv.getBtn_reset()+"|").getBytes());
            }else{
                bufferedOutputStream.write(("|").getBytes());
            }

            if (gv.getBtn_exit_car_line()!= null){
                bufferedOutputStream.write((gv.getBtn_exit_car_line()+"|").getBytes());
            }else{
                bufferedOutputStream.write(("|").getBytes());
            }

            if (gv.getBtn_cancel()!= null){
                bufferedOutputStream.write((gv.getBtn_cancel()+"|").getBytes());
            }else{
                bufferedOutputStream.write(("|").getBytes());
            }

            if (gv.getBtn_pause()!= null){
                bufferedOutputStream.write((gv.getBtn_pause()+"|").getBytes());
            }else{
                bufferedOutputStream.write(("|").getBytes());
            }

            if (gv.getFix_tarif_type_car()!= null){
                bufferedOutputStream.write((gv.getFix_tarif_type_car()+"|").getBytes());
            }else{
                bufferedOutputStream.write(("|").getBytes());
            }

            bufferedOutputStream.write((gv.getT_car_type() + "|").getBytes());

            if (gv.getS_unit()!= null){
                bufferedOutputStream.write((gv.getS_unit()+"|").getBytes());
            }else{
                bufferedOutputStream.write(("|").getBytes());
            }

            if (gv.getS_display_cost()!= null) {
                // Booleans are written as "t" or "f"; the loader passes them back to the string
                // setters.
                bufferedOutputStream.write(((gv.getS_display_cost() ? "t|" : "f|")).getBytes());
            }else{
                bufferedOutputStream.write(("|").getBytes());
            }

            if (gv.getS_display_my_cost()!= null)
            {
                bufferedOutputStream.write(((gv.getS_display_my_cost() ? "t|" : "f|")).getBytes());
            }else{
                bufferedOutputStream.write(("|").getBytes());
            }

            if (gv.getT_start_time_from_phoned()!= null)
            {
                bufferedOutputStream.write((gv.getT_start_time_from_phoned() + "|").getBytes());
            }else{
                bufferedOutputStream.write(("|").getBytes());
            }

            if (gv.getButton() != null){
                for(int f=0;f<gv.getButton().length;f++){
                    // The last choice is written without a trailing comma, so the loader's split
                    // gives back the same list.
                    if (f==(gv.getButton().length - 1)){
                        bufferedOutputStream.write(gv.getButton()[f].getBytes());
                    }else {
                        bufferedOutputStream.write(((gv.getButton()[f] + ",")).getBytes());
                    }
                }
                bufferedOutputStream.write(("|").getBytes());
            }else{
                bufferedOutputStream.write(("|").getBytes());
            }

            if (gv.getS_voice_lang() != null){
                bufferedOutputStream.write((gv.getS_voice_lang()+"|").getBytes());
            }else{
                bufferedOutputStream.write(("|").getBytes());
            }

            if (gv.getCorrect_summ() != null){
                bufferedOutputStream.write((gv.getCorrect_summ()+"|").getBytes());
            }else{
                bufferedOutputStream.write(("|").getBytes());
            }

            if (gv.getT_adv_downtime() != null){
                bufferedOutputStream.write((gv.getT_adv_downtime()+"|").getBytes());
            }else{
                bufferedOutputStream.write(("|").getBytes());
            }

            bufferedOutputStream.write((gv.getTracker_type()+"|").getBytes());

            if (gv.getT_use_min_downtime_if_advance() != null){
                bufferedOutputStream.write((gv.getT_use_min_downtime_if_advance() + "|").getBytes());
            }else{
                bufferedOutputStream.write(("|").getBytes());
            }

            if (gv.getT_allow_autoget_orders_in_radius() != null){
                bufferedOutputStream.write((gv.getT_allow_autoget_orders_in_radius()+"|").getBytes());
            }else{
                bufferedOutputStream.write(("|").getBytes());
            }

            if (gv.getWork_with_gps() != null){
                bufferedOutputStream.write((gv.getWork_with_gps()+"|").getBytes());
            }else{
                bufferedOutputStream.write(("|").getBytes());
            }

            if (gv.getT_show_tarif_prices() != null){
                bufferedOutputStream.write((gv.getT_show_tarif_prices()+"|").getBytes());
            }else{
                bufferedOutputStream.write(("|").getBytes());
            }

            bufferedOutputStream.write((gv.get_dist_coef()+"|").getBytes());

            bufferedOutputStream.write((gv.getT_round()+"|").getBytes());

            bufferedOutputStream.write((gv.getT_phone_driver_client()+"|").getBytes());

            bufferedOutputStream.write((gv.getDisplay_new_order_window()+"|").getBytes());

            bufferedOutputStream.write((gv.getMap_type()+"|").getBytes());

            bufferedOutputStream.write((gv.getMap_server_local()+"|").getBytes());

            bufferedOutputStream.write((gv.getDisp_start_price_after_stop()+"|").getBytes());

            bufferedOutputStream.write((gv.getBtn_exit()+"|").getBytes());

            bufferedOutputStream.write((gv.getRequest_timer()+"|").getBytes());

            bufferedOutputStream.write((gv.getT_tarif_add()+"|").getBytes());

            bufferedOutputStream.write((gv.getCheck_tarif_on_trip()+"|").getBytes());

            bufferedOutputStream.write((gv.getT_car_type_def()+"|").getBytes());

            // This writes "f" when changing is allowed, as the login column does; loadLoginSetup
            // reads it back the same way.
            bufferedOutputStream.write((gv.isTariffChangingOnSelfOrderAllowed() ? "f" : "t" ).getBytes());

            bufferedOutputStream.close();

        } catch (FileNotFoundException e) {

        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Restores the 38 fields written by writeLoginSetup, each field going to the setting it came
     * from. Lines are joined, then split on "|". A field beyond the end keeps the current gv
     * value. Fields 11, 20, 25, 26 and 29 are parsed with no empty check, so the file must hold a
     * number in each.
     */
    public void loadLoginSetup() {
        try {
            BufferedReader br =
                    new BufferedReader(new InputStreamReader(openFileInput(gv.getF_login_setup())));
            String str = "";
            String line;
            while ((line = br.readLine()) != null) {
                str += line;
            }
            String[] values = str.split("\\|");
            br.close();
            if (values != null) {
                if (values.length > 0 && values[0]!=null && values[0]!="") {
                    gv.setT_time_wait(Integer.parseInt(values[0]));
                }
                if (values.length > 1 && values[1]!=null && values[1]!="") {
                    gv.setT_time_client_wait(Integer.parseInt(values[1]));
                }
                if (values.length > 2 && values[2]!=null && values[2]!="") {
                    gv.setT_speed_wait(Integer.parseInt(values[2]));
                }
                if (values.length > 3 && values[3]!=null && values[3]!="") {
                    gv.setT_downtime_add(Integer.parseInt(values[3]));
                }
                if (values.length > 4 && values[4]!=null && values[4]!="") {
                    gv.setCar_type_lock(values[4]);
                }
                if (values.length > 5 && values[5]!=null && values[5]!="") {
                    gv.setBtn_cofee(values[5]);
                }
                if (values.length > 6 && values[6]!=null && values[6]!="") {
                    gv.setBtn_reset(values[6]);
                }
                if (values.length > 7 && values[7]!=null && values[7]!="") {
                    gv.setBtn_exit_car_line(values[7]);
                }
                if (values.length > 8 && values[8]!=null && values[8]!="") {
                    gv.setBtn_cancel(values[8]);
                }
                if (values.length > 9 && values[9]!=null && values[9]!="") {
                    gv.setBtn_pause(values[9]);
                }
                if (values.length > 10 && values[10]!=null && values[10]!="") {
                    gv.setFix_tarif_type_car(values[10]);
                }
                if (values.length > 11) {
                    gv.setT_car_type(Integer.parseInt(values[11]));
                }
                if (values.length > 12 && values[12]!=null && values[12]!="") {
                    gv.setS_unit(values[12]);
                }
                if (values.length > 13 && values[13]!=null && values[13]!="") {
                    gv.setS_display_cost(values[13]);
                }
                if (values.length > 14 && values[14]!=null && values[14]!="") {
                    gv.setS_display_my_cost(values[14]);
                }
                if (values.length > 15 && values[15]!=null && values[15]!="") {
                    gv.setT_start_time_from_phoned(values[15]);
                }
                if (values.length > 16 && values[16]!=null && values[16]!="") {
                    String[] button = values[16].split(",");
                    gv.setButton(button);
                }
                if (values.length > 17 && values[17]!=null && values[17]!="") {
                    gv.setS_voice_lang(values[17]);
                }
                if (values.length > 18 && values[18]!=null && values[18]!="") {
                    gv.setCorrect_summ(values[18]);
                }
                if (values.length > 19 && values[19]!=null && values[19]!="") {
                    gv.setT_adv_downtime(values[19]);
                }
                if (values.length > 20) {
                    gv.setTracker_type(Integer.parseInt(values[20]));
                }
                if (values.length > 21 && values[21]!=null && values[21]!="") {
                    gv.setT_use_min_downtime_if_advance(values[21]);
                }
                if (values.length > 22 && values[22]!=null && values[22]!="") {
                    gv.setT_allow_autoget_orders_in_radius(values[22]);
                }
                if (values.length > 23 && values[23]!=null && values[23]!="") {
                    gv.setWork_with_gps(values[23]);
                }
                if (values.length > 24 && values[24]!=null && values[24]!="") {
                    gv.setT_show_tarif_prices(values[24]);
                }
                if (values.length > 25) {
                    double dist_coef = Double.parseDouble(values[25]);
                    gv.set_dist_coef(dist_coef);
                }
                if (values.length > 26) {
                    int round = Integer.parseInt(values[26]);
                    gv.setT_round(round);
                }
                if (values.length > 27) {
                    gv.setT_phone_driver_client(values[27]);
                }
                if (values.length > 28) {
                    gv.setDisplay_new_order_window(values[28]);
                }
                if (values.length > 29) {
                    gv.setMap_type(Integer.parseInt(values[29]));
                }
                if (values.length > 30) {
                    gv.setMap_server_local(values[30]);
                }
                if (values.length > 31) {
                    gv.setDisp_start_price_after_stop(values[31]);
                }
                if (values.length > 32) {
                    gv.setBtn_exit(values[32]);
                }

                // Restores request_timer and rebuilds http_timer from it, using 5000 ms for a
                // non-number.
                if (values.length > 33){
                    gv.setRequest_timer(values[33]);
                    try{
                        gv.setHttp_timer(Integer.parseInt(gv.getRequest_timer())*1000);
                    }catch(NumberFormatException e){
                        gv.setHttp_timer(5000);
                    }
                }
                if (values.length > 34){
                    gv.setT_tarif_add(values[34]);
                }

                if (values.length > 35){
                    gv.setCheck_tarif_on_trip(values[35]);
                }

                if (values.length > 36 && values[36]!=null && !values[36].isEmpty()){
                    gv.setT_car_type_def(Integer.parseInt(values[36]));
                }
                // "f" gives true here, matching the inversion used when the login row is read and
                // when the file is written.
                if (values.length > 37 && values[37]!=null && !values[37].isEmpty()){
                    gv.setChangeTariffParameter(values[37].equalsIgnoreCase("f"));
                }
            }
        } catch (FileNotFoundException e) {

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the take queue or the left queue, chosen by file name, as "fragment|id|" lines up to
     * the first slot where either value is null. Any other name writes nothing. The chosen file is
     * truncated even when its queue is empty.
     */
    public void writeOrderListToFile(String var_file){
        try {
            if (var_file.equals(gv.getF_take_order())) {

                FileOutputStream fout = openFileOutput(gv.getF_take_order(), MODE_PRIVATE);
                String str_write = "";
                for (int f = 0; f < gv.getURL_take_order_list().length; f++) {
                    if (gv.getURL_take_order_list()[f] != null && gv.getURL_take_order_id_list()[f] != null) {
                        if (str_write == "") {
                            str_write = gv.getURL_take_order_list()[f] + "|" + gv.getURL_take_order_id_list()[f] + "|";
                        } else {
                            str_write += "\r\n" + gv.getURL_take_order_list()[f] + "|" + gv.getURL_take_order_id_list()[f] + "|";
                        }
                    }else{
                        break;
                    }
                }
                fout.write(str_write.getBytes());
                fout.close();

            }else if(var_file.equals(gv.getF_left_order())) {

                FileOutputStream fout = openFileOutput(gv.getF_left_order(), MODE_PRIVATE);
                String str_write = "";
                for (int f = 0; f < gv.getURL_left_order().length; f++) {
                    if (gv.getURL_left_order()[f] != null && gv.getURL_left_order_id()[f] != null) {
                        if (str_write == "") {
                            str_write = gv.getURL_left_order()[f] + "|" + gv.getURL_left_order_id()[f] + "|";
                        } else {
                            str_write += "\r\n" + gv.getURL_left_order()[f] + "|" + gv.getURL_left_order_id()[f] + "|";
                        }
                    }else{
                        break;
                    }
                }
                fout.write(str_write.getBytes());
                fout.close();

            }


        } catch (FileNotFoundException e) {

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes orders whose id is in the ordersHide set held in OrderActivity's preferences,
     * keeping their order. With no set, or an empty one, the same array is returned. A hidden set
     * {"9"} turns ids [7, 9, 8] into [7, 8].
     */
    public String[][] filterHiddenOrders(String[][] orders){
        SharedPreferences sp = getSharedPreferences(OrderActivity.ORDERS_HIDE_PREF_NAME,Context.MODE_PRIVATE);
        // A missing key gives null, which is handled like an empty set.
        Set<String> set = sp.contains("ordersHide")?sp.getStringSet("ordersHide",null):null;
        if(set==null || set.size()==0) return orders;
        List<String[]> temp = new ArrayList<>();
        for (int i = 0;i<orders.length;i++){
             if(!set.contains(orders[i][0]))
                 temp.add(orders[i]);
        }
        String[][] filtered_orders = new String[temp.size()][];
        for (int i = 0;i<filtered_orders.length;i++)
            filtered_orders[i]=temp.get(i);
        return filtered_orders;
    }

    /**
     * Keeps orders closer than radius_filter km to gv's current position, using fields 8 and 9 as
     * latitude and longitude. Rows with 9 or fewer fields are dropped. With a 3 km radius, an
     * order 2.5 km away stays and one 3.0 km away goes.
     */
    public String[][] filterOrders(String [][] orders){
            List<String []> filterlist= new ArrayList<String []>();
            for (String [] order : orders) {
                if (order.length > 9) {
                    double lat_order = Double.parseDouble(order[8]);
                    double lon_order = Double.parseDouble(order[9]);
                    Double m = gps2m(lat_order, lon_order, gv.getLatitude(), gv.getLongitude());
                    double km = m / 1000;
                    if (km < gv.getRadius_filter())
                        filterlist.add(order);
                }
            }

            String [][] filtered = new String[filterlist.size()][];
            for (int i=0;i<filtered.length;i++)
                filtered[i]=filterlist.get(i);

        return filtered;
    }

    /**
     * Plays one event sound after stopping and releasing any earlier one. A file in the sound
     * folder is used first. Otherwise ids 1 to 4 use sound_list positions 0 to 3, id 6 uses
     * position 4, and ids 5, 7 and 8 use bundled raw sounds. Errors are swallowed, and ids outside
     * 1 to 8 play nothing.
     */
    public void play_sound(int id_sound) {
    	
        // возьмем текущую громкость для потока звонка
    	Log.i("ServiceActionLog", "public void play_sound(int id_sound) {");
        AudioManager mAudioManager = ((AudioManager)this.getSystemService(Context.AUDIO_SERVICE));
        // The ring-stream volume is passed to setVolume for both channels.
        int streamVolumeVol = mAudioManager.getStreamVolume(AudioManager.STREAM_RING);

    	if (id_sound == 1) {
        	Log.i("ServiceActionLog", "if (id_sound == 1)");
	        if (soundID1.exists()){
	        	Log.i("ServiceActionLog", "if (soundID1.exists())");
                try {
    			Log.i("ServiceActionLog", "if (soundID1.exists()) try {");
    			Uri myUri = Uri.fromFile(soundID1);
    			if (mp != null) {
                    	if (mp.isPlaying()) {
                    		mp.stop();
                    	}
                    }  
                    if (mp != null) {
                    	mp.release();
                    	mp = null;
                    }	  
                    mp = MediaPlayer.create(this, myUri);
                    mp.setVolume(streamVolumeVol,streamVolumeVol);
	                mp.start();
                } catch (Exception e) {
    			Log.i("ServiceActionLog", "if (soundID1.exists()) catch {");
                }
	        } else {
                Log.i("ServiceActionLog", "if (soundID1.exists()) ELSE");
                try {
    			Log.i("ServiceActionLog", "if (soundID1.exists()) try {");
                if (mp != null) {
                    	if (mp.isPlaying()) {
                    		mp.stop();
                    	}
                    }  
                    if (mp != null) {
                    	mp.release();
                    	mp = null;
                    }
                    	mp = MediaPlayer.create(this, gv.getSound_list().get(id_sound-1));
                        mp.setVolume(streamVolumeVol,streamVolumeVol);
	                mp.start();
                } catch (Exception e) {
    			Log.i("ServiceActionLog", "if (soundID1.exists()) catch {" + e.getMessage());
                }
	             }
            }    	
           	if (id_sound == 2) {
                try {
           	        if (soundID2.exists()){
           	            Uri myUri = Uri.fromFile(soundID2);
           	            if (mp != null) {
                                if (mp.isPlaying()) {
                        		mp.stop();
                            	}
                        }     
	                     	    if (mp != null) {
	                     	    	mp.release();
	                     	        mp = null;
	                     	    }
	                     	    mp = MediaPlayer.create(this, myUri);
                             mp.setVolume(streamVolumeVol,streamVolumeVol);
                    	    mp.start();
                    	} else {
                    	    if (mp != null) {
                        	    if (mp.isPlaying()) {
                                	mp.stop();
                            	}
                        	} 
	                     	if (mp != null) {
	                     	    mp.release();
	                     	    mp = null;
	                     	}
	                     	mp = MediaPlayer.create(this, gv.getSound_list().get(id_sound-1));
                        mp.setVolume(streamVolumeVol,streamVolumeVol);
	                    	mp.start();
                    	} 
             	} catch (Exception e) {}
           	} else if (id_sound == 3) {
              try {
           	        if (soundID3.exists()){
           	            Uri myUri = Uri.fromFile(soundID3);
           	            if (mp != null) {
                    	    if (mp.isPlaying()) {
                        		mp.stop();
                        	}
                    	}     
	                     	if (mp != null) {
	                     	    mp.release();
	                     	    mp = null;
	                     	}
	                     	mp = MediaPlayer.create(this, myUri);
                            mp.setVolume(streamVolumeVol,streamVolumeVol);
                    		mp.start();
                    	} else {
                    	    if (mp != null) {
                        	    if (mp.isPlaying()) {
                                	mp.stop();
                            	}
                        	} 
	                     	if (mp != null) {
	                     	    mp.release();
	                     	    mp = null;
	                     	}
	                     	mp = MediaPlayer.create(this, gv.getSound_list().get(id_sound-1));
                            mp.setVolume(streamVolumeVol,streamVolumeVol);
	                    	mp.start();
                    	} 
             	} catch (Exception e) {}
           	} 
           	if (id_sound == 4) {
              try {
           	        if (soundID4.exists()){
           	            Uri myUri = Uri.fromFile(soundID4);
           	            if (mp != null) {
                    	    if (mp.isPlaying()) {
                        		mp.stop();
                        	}
                    	}     
	                     	if (mp != null) {
	                     	    mp.release();
	                     	    mp = null;
	                     	}
	                     	mp = MediaPlayer.create(this, myUri);
                            mp.setVolume(streamVolumeVol,streamVolumeVol);
             	    	mp.start();
             	    } else {
                    	    if (mp != null) {
                        	    if (mp.isPlaying()) {
                                	mp.stop();
                            	}
                        	} 
	                     	if (mp != null) {
	                     	    mp.release();
	                     	    mp = null;
	                     	}
	                     	mp = MediaPlayer.create(this, gv.getSound_list().get(id_sound-1));
                            mp.setVolume(streamVolumeVol,streamVolumeVol);
	                    	mp.start();
                    	} 
             	} catch (Exception e) {}
           	} 
           	if (id_sound == 5) {
              try {
           	        if (soundID5.exists()){
           	            Uri myUri = Uri.fromFile(soundID5);
           	            if (mp != null) {
                    	    if (mp.isPlaying()) {
                        		mp.stop();
                        	}
                    	}    
	                     	if (mp != null) {
	                     	    mp.release();
	                     	    mp = null;
	                     	}
	                     	mp = MediaPlayer.create(this, myUri);
                            mp.setVolume(streamVolumeVol,streamVolumeVol);
	                    	mp.start();
                    	} else {
                    	    if (mp != null) {
                        	    if (mp.isPlaying()) {
                                	mp.stop();
                            	}
                        	} 
	                     	if (mp != null) {
	                     	    mp.release();
	                     	    mp = null;
	                     	}
	                     	mp = MediaPlayer.create(this, R.raw.online);
                            mp.setVolume(streamVolumeVol,streamVolumeVol);
	                    	mp.start();
                    	} 
             	} catch (Exception e) {}
           	} 
           	if (id_sound == 6) {
              try {
           	        if (soundID6.exists()){
           	            Uri myUri = Uri.fromFile(soundID6);
           	            if (mp != null) {
                    	    if (mp.isPlaying()) {
                        		mp.stop();
                        	}
                    	}    
	                     	if (mp != null) {
	                     	    mp.release();
	                     	    mp = null;
	                     	}
	                     	mp = MediaPlayer.create(this, myUri);
                            mp.setVolume(streamVolumeVol,streamVolumeVol);
	                    	mp.start();
                    	} else {
                    	    if (mp != null) {
                        	    if (mp.isPlaying()) {
                                	mp.stop();
                            	}
                        	} 
	                     	if (mp != null) {
	                     	    mp.release();
	                     	    mp = null;
	                     	}
	                     	// id_sound − 2 maps the offline sound to position 4, the fifth default
	                     	// entry.
	                     	mp = MediaPlayer.create(this, gv.getSound_list().get(id_sound-2));
                            mp.setVolume(streamVolumeVol,streamVolumeVol);
	                    	mp.start();
                    	} 
             	} catch (Exception e) {}
           	} 
           	if (id_sound == 7) {
              try {
           	        if (soundID7.exists()){
           	            Uri myUri = Uri.fromFile(soundID7);
           	            if (mp != null) {
                    	    if (mp.isPlaying()) {
                        		mp.stop();
                        	}
                    	}    
	                     	if (mp != null) {
	                     	    mp.release();
	                     	    mp = null;
	                     	}
	                     	mp = MediaPlayer.create(this, myUri);
                            mp.setVolume(streamVolumeVol,streamVolumeVol);
	                    	mp.start();
                    	} else {
                    	    if (mp != null) {
                        	    if (mp.isPlaying()) {
                                	mp.stop();
                            	}
                        	} 
	                     	if (mp != null) {
	                     	    mp.release();
	                     	    mp = null;
	                     	}
	                     	mp = MediaPlayer.create(this, R.raw.sos);
                            mp.setVolume(streamVolumeVol,streamVolumeVol);
	                    	mp.start();
                    	} 
             	} catch (Exception e) {}
           	} 
           	if (id_sound == 8) {
		        try {
			        if (soundID8.exists()){
			            Uri myUri = Uri.fromFile(soundID8);
			            if (mp != null) {
		              	    if (mp.isPlaying()) {
		                       mp.stop();
		                   	}
		                }    
	                    if (mp != null) {
	                        mp.release();
	                        mp = null;
	                    }
	                    mp = MediaPlayer.create(this, myUri);
		                mp.setVolume(streamVolumeVol,streamVolumeVol);
		                mp.start();
		            } else {
		                if (mp != null) {
		              	    if (mp.isPlaying()) {
		                        mp.stop();
		                    }
		                } 
		                if (mp != null) {
	                   	    mp.release();
	                   	    mp = null;
	                   	}
		                mp = MediaPlayer.create(this, R.raw.auction);
		                mp.setVolume(streamVolumeVol,streamVolumeVol);
			            mp.start();
		            } 
			    } catch (Exception e) {}
			}
        }

    /**
     * Stores trip state in the saveTaxom preferences after clearing them: the active order joined
     * with "|", the area ids joined with ",", and distances and sums as floats, so the doubles
     * lose precision. A null active order stores null, and a null area list writes nothing, so
     * Area_in is absent afterwards. apply writes in the background.
     */
    public void saveTaxom(){   
    	SharedPreferences.Editor editor = getSharedPreferences("saveTaxom", Context.MODE_PRIVATE).edit();
    	editor.clear();
    	String My_order_active = null;
    	if (gv.getMy_order_active()!= null){
            for(int f=0;f<gv.getMy_order_active().length;f++){
            	if (My_order_active==null){
            		My_order_active=gv.getMy_order_active()[f];
            	}else{
            		My_order_active +="|"+gv.getMy_order_active()[f];
            	}           	
            }
    	}
        editor.putString("My_order_active", My_order_active);
        
        editor.putFloat("Distance", (float) gv.getDistance());
        editor.putFloat("Summ_dist", (float) gv.getSumm_dist());
        editor.putFloat("Summ_dist_min", (float) gv.getSumm_dist_min());
        editor.putFloat("Price_start", (float) gv.getPrice_start());
        editor.putLong("Last_time_active_gps",gv.get_Last_time());
        if (gv.getArea_in()!=null){
        	String area_id=""; 
        	for(int f=0;f<gv.getArea_in().length;f++){
        		if(f==(gv.getArea_in().length - 1)){
        			area_id+=gv.getArea_in()[f];
        		}else{
        			area_id+=gv.getArea_in()[f]+",";
        		}
        	}
        	editor.putString("Area_in", area_id);
        }       
        editor.putFloat("Summ_area_add", (float) gv.getSumm_area_add());
        editor.putFloat("Price_finish", (float) gv.getPrice_finish());
        editor.putFloat("Summ_finish_with_bonuses", (float) gv.getSumm_finish_with_bonuses());
        editor.putFloat("Summ_bonus_fact", (float) gv.getSumm_bonus_fact());
        editor.putInt("Time_wait", gv.getTime_wait());
        editor.putInt("Time_wait_to_wait", gv.getTime_wait_to_wait());
        editor.putBoolean("Time_waiting", gv.isTime_waiting());
        editor.putBoolean("First_start", gv.isFirst_start());
        editor.putBoolean("Tracker_on", gv.isTracker_on());
        editor.putInt("Tarif_select", gv.getTarif_select());
        editor.putBoolean("IsLeftOrder", Global_vars.isLeftOrder);
        editor.putInt("OrderTime", gv.getTime_order_wait());
        editor.putLong("start_left_order", gv.get_time_start_left_order());
        editor.apply();
    }
    
/**
 * Restores saved trip state only when it looks newer than gv's: a saved active order while gv has
 * none, a larger saved distance fare, or a saved left-order flag. After a restart gv's summ_dist
 * is 0, so any saved fare above 0 restores everything. When no active order was saved, log_error
 * is set to 1.
 */
public void loadTaxom(){
    SharedPreferences pref = getSharedPreferences("saveTaxom", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = pref.edit();
    if (pref != null && ((gv.getMy_order_active() == null && pref.getString("My_order_active",null) != null) ||
            pref.getFloat("Summ_dist", 0)> gv.getSumm_dist()||pref.getBoolean("IsLeftOrder", false))){
    	
        String My_order_active = pref.getString("My_order_active",null);
        String Area_in = pref.getString("Area_in",null);
        if(My_order_active != null){
        	gv.setMy_order_active(My_order_active.split("\\|"));
        }else{
        	gv.setMy_order_active(null);
            gv.setLog_error(1);
        }
        gv.setDistance(pref.getFloat("Distance",0));
        gv.setData_clear(9);
        gv.setSumm_dist(pref.getFloat("Summ_dist", 0));
        gv.setSumm_dist_min(pref.getFloat("Summ_dist_min", 0));
        gv.setPrice_start(pref.getFloat("Price_start", 0));     
        
        if(Area_in != null){
        	// Area ids are restored only when they were saved.
        	gv.setArea_in(Area_in.split(","));
        }
        gv.setSumm_area_add(pref.getFloat("Summ_area_add", 0));
        gv.setPrice_finish(pref.getFloat("Price_finish",0));
        gv.setSumm_finish_with_bonuses(pref.getFloat("Summ_finish_with_bonuses",0));
        gv.setSumm_bonus_fact(pref.getFloat("Summ_bonus_fact",0));              
        gv.setTime_wait(pref.getInt("Time_wait", 0));
        gv.setTime_wait_to_wait(pref.getInt("Time_wait_to_wait", 0));
        gv.setTime_waiting(pref.getBoolean("Time_waiting",false));
        // First_start defaults to true when it was never saved.
        gv.setFirst_start(pref.getBoolean("First_start", true));
        gv.setTracker_on(pref.getBoolean("Tracker_on",false));
        gv.setTarif_select(pref.getInt("Tarif_select", 0));
        Global_vars.isLeftOrder = pref.getBoolean("IsLeftOrder", false);
        gv.setTime_order_wait(pref.getInt("OrderTime", 0));
        gv.set_Last_time(pref.getLong("Last_time_active_gps",0));
        gv.set_time_start_left_order(pref.getLong("start_left_order",0));
        
    }
    editor.remove("saveTaxom");
    editor.clear();
    
}

public void update_area_tarrif(){

}
    
/**
 * Handles each GPS fix. The position is always stored. With the tracker on and a previous fix
 * known, the step since that fix is measured, scaled, checked and charged. The previous fix and
 * its time are updated at the end even when the tracker is off, so the first tracked step starts
 * from the last known point.
 */
public LocationListener locationListener = new LocationListener() {
    public void onLocationChanged(Location location) {
            Log.e("ServiceAction",location.toString());
        if (location == null) {
            return;
        }
        // Remembers where the trip started while no distance has been counted yet.
        if (gv.getDistance() == 0){
            startLat=location.getLatitude();
            startLon=location.getLongitude();
        }

        gv.setLatitude(location.getLatitude());
        gv.setLongitude(location.getLongitude());
        if (gv.isTracker_on() && gv.getLast_location() != null) {
            double distance = gps2m(gv.getLatitude_last(), gv.getLongitude_last(),gv.getLatitude(), gv.getLongitude());
            double time_diff = 0;
            // With no saved time, the step speed stays 0.
            if(gv.get_Last_time()>0){
                time_diff = System.currentTimeMillis()-gv.get_Last_time();
            }
            double speed_calc = 0;
            // Speed in km/h from metres and milliseconds: 50 m in 3000 ms is 0.05 / (3 / 3600) =
            // 60 km/h.
            if(time_diff>0){
                //км - время - часы
                speed_calc = (distance/1000.0) / (time_diff/1000.0 / 60 / 60);
            }
            Log.i("GPS", "Dist:" + distance + " Speed:" +
                    location.getSpeed() +" Speed_calc:" + Math.round(speed_calc) + " mSec"+time_diff
            );
            // A non-zero coefficient scales every step, so 1.1 turns 50 m into 55 m; the speed
            // above is computed before scaling.
            if(gv.get_dist_coef() != 0)
                distance = distance * gv.get_dist_coef();

            //скорее всего недкоректный ход
            if(Float.isNaN((float) distance) || (!gv.getCalc_dist_when_big_section() && distance > 200) || speed_calc>200){
                // Steps are discarded for a NaN from gps2m, for more than 200 m unless big
                // sections are allowed, or for more than 200 km/h. A zeroed step still reaches
                // calc_distance_and_sum, which ignores it.
                distance = 0;
            }
                // A step still above 200 m gets here only with big sections allowed. With by-road
                // counting on, the route server measures it; otherwise the straight line is
                // charged. A 350 m step with both flags set goes to getOrderByRoad.
                if (distance > 200 && gv.getCalc_dist_from_last_loc_by_road() == true) {
                    getOrderByRoad(speed_calc, gv.getLongitude_last(),gv.getLatitude_last(),location.getLongitude(), location.getLatitude());
                }else {
                    calc_distance_and_sum(speed_calc, distance, location.getLongitude(), location.getLatitude());
                }

            times=System.currentTimeMillis();
        }

        gv.setLast_location(location);
        gv.setLatitude_last(location.getLatitude());
        gv.setLongitude_last(location.getLongitude());
        gv.set_Last_time(System.currentTimeMillis());
    }

    public void onProviderDisabled(String provider) {
    }

    public void onProviderEnabled(String provider) {
        Log.i("locationChanged","Provider enabled");
    }

    public void onStatusChanged(String provider, int status, Bundle extras) {
        Log.i("locationChanged",
                "onGpsStatusChange");
    }
};

// listener по статусу GPS
final GpsStatus.Listener onGpsStatusChange = new GpsStatus.Listener() {

    // On each satellite-status event, counts the satellites used in the fix and stores the count
    // in gv. RunService registers this listener below Android 7.
    public void onGpsStatusChanged(int event) {
        Log.i("locationChanged",
                "onGpsStatusChange");
        if (event == GpsStatus.GPS_EVENT_SATELLITE_STATUS) {
            // check that we have fix
            final GpsStatus status = myManager.getGpsStatus(null);
            int counter = 0;
            for (GpsSatellite sat : status.getSatellites()) {
                if (sat.usedInFix()) {
                    counter++;
                }
            }
            gv.setSatelit_fix(counter);
        }
    }

};

/**
 * null below Android 7, where the GpsStatus listener is registered instead; otherwise it computes
 * the same count from GnssStatus.
 */
final GnssStatus.Callback onGnssStatusChange = Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? null : new GnssStatus.Callback() {
    @Override
    public void onSatelliteStatusChanged(GnssStatus status) {
        int counter = 0;
        for (int i = 0; i < status.getSatelliteCount(); i++) {
            if (status.usedInFix(i)) {
                counter++;
            }
        }
        gv.setSatelit_fix(counter);
    }
};

// great-circle distance in metres between two points given in degrees
private double gps2m(double lat_a, double lng_a, double lat_b, double lng_b) {
    // Dividing degrees by pk, about 180/π, gives radians. The spherical law of cosines times
    // 6366000 m then gives the distance, so 0.01° of latitude along one meridian is about 1111 m.
    // For identical points, rounding can push the cosine just above 1, making acos NaN, which the
    // location listener turns into 0.
    double pk = 57.294003f;
    double a1 = lat_a / pk;
    double a2 = lng_a / pk;
    double b1 = lat_b / pk;
    double b2 = lng_b / pk;
    return Math.acos(Math.cos(a1) * Math.cos(a2) * Math.cos(b1) * Math.cos(b2)
            + Math.cos(a1) * Math.sin(a2) * Math.cos(b1) * Math.sin(b2) + Math.sin(a1) * Math.sin(b1)) * 6366000;
}

/**
 * Asks the server for a road route between the last and current fix. Each decoded segment is then
 * charged through calc_distance_and_sum. On a false status, a reply that is not JSON or a
 * failure, the straight-line distance is charged instead, so the step is never lost.
 */
public void getOrderByRoad(double speed_km_h,double longitude_last,double latitude_last,double longitude, double latitude){

    // The route is requested from the primary server in the setup, not the active one, over HTTPS.
    String url = String.format("https://%s/taxi/api/v2/driver/route", gv.getS_ip_address());
    Log.e("ServiceAction",url);
    JSONObject body = new JSONObject();
    JSONObject fromPoint = new JSONObject();
    try {
        fromPoint.put("lat",latitude_last);
        fromPoint.put("lng",longitude_last);
    } catch (JSONException e) {
        e.printStackTrace();
    }
    JSONObject toPoint = new JSONObject();
    try {
        toPoint.put("lat",latitude);
        toPoint.put("lng",longitude);

    } catch (JSONException e) {
        e.printStackTrace();
    }
    JSONArray points = new JSONArray();
    points.put(fromPoint);
    points.put(toPoint);
    try {
        body.put("points",points);
    } catch (JSONException e) {
        e.printStackTrace();
    }

    OkAsyncPost okAsyncPost = new OkAsyncPost(getApplicationContext(),url);

    okAsyncPost.addHeader("Content-Type", "application/json");
    okAsyncPost.addHeader("Device", "-1");
    okAsyncPost.addHeader("AppVersion", "1.0.0");
    // authKey comes from field 70 of the login row.
    okAsyncPost.addHeader("Authorization", "Bearer "+gv.getAuthKey());


    // The body is {"points":[{"lat":…,"lng":…},{"lat":…,"lng":…}]} with the previous fix first.
    okAsyncPost.addBodyString(body.toString());
    Log.e("ServiceAction",body.toString()+" value");

    okAsyncPost.doRequest(new OkAsyncPost.CustomCallback() {
        @Override
        public void onSucess(String response) {
            Log.e("ServiceAction",response+" value");
            JSONObject jsonresp = null;
            try {
                jsonresp = new JSONObject(response);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            double roadDistance = 0;
            // A reply whose status is true is read as a Route, and its encoded polyline is
            // decoded. n points give n − 1 segments, each charged with the step's speed at the
            // segment's starting point. A route with fewer than two points charges nothing, and
            // roadDistance is only logged.
            if(jsonresp != null && jsonresp.optBoolean("status",false)) {

                Route route_resp = new Gson().fromJson(response, Route.class);
                List<LatLng> decoded = PolyUtil.decode(route_resp.getResponse().getRoute());
                Log.e("ServiceAction",Arrays.toString(decoded.toArray())+" | "+decoded.size());
                for (int f = 0; f < decoded.size()-1; f++) {

                    double segmentDistance = gps2m(decoded.get(f).latitude,decoded.get(f).longitude,
                            decoded.get(f+1).latitude,
                            decoded.get(f+1).longitude);
                    calc_distance_and_sum(speed_km_h,segmentDistance,decoded.get(f).longitude,decoded.get(f).latitude);
                    roadDistance += segmentDistance;
                    Log.e("ServiceAction",roadDistance+" distance");
                }

            }else{
                double distance = gps2m(latitude_last, longitude_last, latitude, longitude);
                calc_distance_and_sum(speed_km_h,distance,longitude,latitude);
            }
        }

        @Override
        public void onFailure(String response) {
            double distance = gps2m(latitude_last, longitude_last, latitude, longitude);
            calc_distance_and_sum(speed_km_h,distance,longitude,latitude);
        }
    });

}

/**
 * Charges one step. It adds the rounded metres to the trip distance and works out the price per km
 * from the selected tariff, then the area, distance-band and time rules, each later rule
 * overriding or adjusting the earlier ones. The step's cost then goes to the minimum-distance sum
 * or the distance fare. Steps slower than t_speed_wait, at 200 km/h or more, or of zero length
 * change nothing, waiting counters included.
 */
public void calc_distance_and_sum(double speed_calc,double distance,double longitude, double latitude){
    if (speed_calc < 200 && speed_calc >= gv.getT_speed_wait() && distance>0){
        // Math.rint rounds to whole metres, so 37.6 m adds 38.
        if(!Float.isNaN((float) Math.rint(distance))) {
            gv.setDistance(gv.getDistance() + (float) Math.rint(distance));
            gv.setData_clear(10);

        }else{
            gv.setData_clear(11);
        }

        double cost_km_link = 0;
        if (gv.getTarif_list() != null && gv.getTarif_list().length>0){
            // Tariff rows are indexed by tarif_select + 1, so selection 0 uses row 1. Field 3 is
            // that row's price per km, and an empty field leaves it at 0.
            String f_select = gv.getTarif_list()[gv.getTarif_select()+1][3];
            if(!f_select.isEmpty())
            cost_km_link = Double.parseDouble(f_select);
            TrackerActivity.cost_km = cost_km_link;
        }

        if (gv.getArea_border() != null && gv.getTarif_area()!=null){

            List<LatLng> area;
            // Each border row is an area id followed by coordinate pairs stored longitude first:
            // ["7", "30.1", "59.9", …] gives the vertex LatLng(59.9, 30.1).
            for (int f=0; f<gv.getArea_border().length;f++){
                area = new ArrayList<>();
                int [] lat_s= new int [(gv.getArea_border()[f].length-1)/2];
                int [] lon_s= new int [(gv.getArea_border()[f].length-1)/2];
                area.clear();
                for (int f2=1; f2<gv.getArea_border()[f].length;f2++){
                    if(f2%2==0){
                        lat_s[f2/2 -1]= (int)(Double.parseDouble(gv.getArea_border()[f][f2-1])*100000);
                        lon_s[f2/2 -1]= (int)(Double.parseDouble(gv.getArea_border()[f][f2])*100000);
                        area.add(new LatLng(Double.parseDouble(gv.getArea_border()[f][f2]),Double.parseDouble(gv.getArea_border()[f][f2-1])));
                    }
                }

                // The test uses the position passed in, which for road steps is each segment's
                // start, and treats the polygon's edges as non-geodesic.
                boolean is_contain= PolyUtil.containsLocation(new LatLng(latitude,longitude),area, false);


                if (is_contain==true){
                    String area_id=gv.getArea_border()[f][0];
                    //tarif_area 0 id_tariff,1 id_area, 2 price_added, 3 price_km
                    for (int f2=0; f2<gv.getTarif_area().length; f2++){
                        // Only the area row for this area and the selected tariff number
                        // (selection + 1) applies.
                        if (gv.getTarif_area()[f2][1].equals(area_id) && gv.getTarif_area()[f2][0].equals(String.valueOf(gv.getTarif_select()+1))){


                            if(gv.getTarif_area_time()!=null){
                                for(int f3=0;f3<gv.getTarif_area_time().length;f3++){
                                    if(gv.getTarif_area_time()[f3][1].equals(gv.getTarif_area()[f2][1])){
                                        // The window bounds are the first eight characters,
                                        // HH:mm:ss, of fields 6 and 7 of the time row.
                                        String start_time=gv.getTarif_area_time()[f3][6].substring(0, 8);
                                        String end_time=gv.getTarif_area_time()[f3][7].substring(0, 8);
                                        SimpleDateFormat cur_format = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
                                        String time_cur = cur_format.format(new Date());
                                        SimpleDateFormat time_format = new SimpleDateFormat("HH:mm:ss");
                                        Date date1 = null;
                                        Date date2 = null;
                                        int time_in_sec_start=0;
                                        int time_in_sec_end=0;
                                        try {
                                            date1 = time_format.parse(start_time);
                                            time_in_sec_start=date1.getHours()*60*60 + date1.getMinutes()*60 + date1.getSeconds();
                                            date2 = time_format.parse(end_time);
                                            time_in_sec_end=date2.getHours()*60*60 + date2.getMinutes()*60 + date2.getSeconds();
                                            long time_in_sec_cur=0;
                                            if(Global_vars.isLeftOrder)
                                                time_in_sec_cur=gv.get_time_start_left_order();
                                            else {
                                           String s_time = gv.getMy_order_active()[19];
                                            if(!gv.getMy_order_active()[4].equals(""))
                                                s_time = gv.getMy_order_active()[4];
                                           // A stored time "D 14:30:00+03" gives "14:30:00", a
                                           // reference of 52200 s. With a 22:00:00 to 06:00:00
                                           // window, start 79200 exceeds end 21600, and 52200 is
                                           // neither above 79200 nor below 21600, so the area row
                                           // is kept.
                                           String [] time_separated = s_time.split(" ");
                                           String AMM = time_separated[1];
                                            time_separated = AMM.split("\\+");
                                            s_time = time_separated[0];
                                            java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("HH:mm:ss");
                                            Date d = sdf.parse(s_time);
                                            time_in_sec_cur=d.getHours()*60*60 + d.getMinutes()*60 + d.getSeconds();
                                            }

                                            // The time-window row replaces the area row only while
                                            // the reference second lies strictly between start and
                                            // end. A window that crosses midnight holds the seconds
                                            // after its start or before its end.
                                            // The reference comes from the left-order start time
                                            // or from the active order's time after its first
                                            // space and before any "+".
                                            if(time_in_sec_start < time_in_sec_end ? (time_in_sec_start < time_in_sec_cur) && (time_in_sec_cur < time_in_sec_end) : (time_in_sec_start < time_in_sec_cur) || (time_in_sec_cur < time_in_sec_end)){
                                                // A clone replaces the working row so that the time
                                                // row's own array stays unchanged; the untouched
                                                // copy is restored at the end of this row's
                                                // handling.
                                                gv.getTarif_area()[f2]=gv.getTarif_area_time()[f3].clone();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }

                            // Computed after a possible replacement, so it is false once a time
                            // row has been swapped in.
                            boolean tariffAreaUnchanged = Arrays.deepEquals(gv.getTarif_area(),gv.getNot_edit_tarif_area());

                            // A non-zero area price per km overrides the tariff's.
                            if (Double.parseDouble(gv.getTarif_area()[f2][3])!=0){
                                cost_km_link=Double.parseDouble(gv.getTarif_area()[f2][3]);
                                TrackerActivity.cost_km = cost_km_link;
                            }

                            // The area surcharge is added once per trip per area. Area_in holds
                            // the ids already charged and grows by one slot each time.
                            boolean is_add_area=true;

                            if(gv.getArea_in()!=null){
                                is_add_area=true;
                                for(int f3=0;f3<gv.getArea_in().length;f3++){
                                    if(gv.getArea_in()[f3].equals(gv.getTarif_area()[f2][1])){
                                        is_add_area=false;
                                    }
                                }
                            }

                            Log.e("ServiceAction",is_add_area+" | "+gv.getTarif_area()[f2][2]);

                            // Only a surcharge of 0 or more is charged. Entering area 7 with a
                            // surcharge of 50 for the first time appends "7" and adds 50; later
                            // fixes in area 7 add nothing.
                            if((is_add_area==true)&&(Double.parseDouble(gv.getTarif_area()[f2][2])>=0) ){
                                if(gv.getArea_in()==null){
                                    gv.setArea_in(new String[1]);
                                } else{
                                    String [] previousAreas = gv.getArea_in();
                                    gv.setArea_in(new String[previousAreas.length+1]);
                                    for(int f3=0;f3<previousAreas.length;f3++){
                                        gv.getArea_in()[f3]=previousAreas[f3];
                                    }
                                }
                                gv.getArea_in()[gv.getArea_in().length-1]=gv.getTarif_area()[f2][1];
                                if (is_contain==false || ((is_contain==true) && (gv.getArea_in().length>0))){
                                    gv.setSumm_area_add(gv.getSumm_area_add()+Double.parseDouble(gv.getTarif_area()[f2][2]));
                                }
                            }

                            // Restores the untouched area table, so the next fix starts from the
                            // server's values.
                            if (gv.getNot_edit_tarif_area()!=null && tariffAreaUnchanged==false){
                                gv.clone_to_Tarif_area(gv.getNot_edit_tarif_area());
                            }

                        }
                    }
                }
            }
        }

        // Distance bands for the selected tariff apply while the trip's km lie strictly between
        // from and to. Rows [1, 0, 5, 20] and [1, 5, 100, 15] at 7.2 km give 15; at exactly 5.0 km
        // neither matches, and the earlier price stays.
        if (gv.getTarif_list() != null && gv.getTarif_km() !=null){
            for(int f=0;f<gv.getTarif_km().length;f++){
                if (Integer.parseInt(gv.getTarif_km()[f][0]) == gv.getTarif_select()+1 && gv.getDistance()/1000 > Double.parseDouble(gv.getTarif_km()[f][1]) && gv.getDistance()/1000 < Double.parseDouble(gv.getTarif_km()[f][2])){
                    cost_km_link=Double.parseDouble(gv.getTarif_km()[f][3]);
                    TrackerActivity.cost_km = cost_km_link;
                }
            }
        }
        if (gv.getTarif_list() != null && gv.getTarif_time() != null){
            try {
                // Type 0 replaces the price, type 1 adds to it and type 2 adds a percentage, so 20
                // with 10 % gives 22. A negative type changes nothing, and an error keeps the
                // price.
                TrackerActivity.TypeCostKm type = TrackerActivity.getCalcPriceByTimeTariff(gv);
                if(type.type<0)
                    ;
                else{
                    switch (type.type){
                        case 0:
                            cost_km_link = type.price;
                            TrackerActivity.cost_km = cost_km_link;
                            break;
                        case 1:
                            cost_km_link += type.price;
                            TrackerActivity.cost_km = cost_km_link;
                            break;
                        case 2:
                            double percent = (cost_km_link * type.price) / 100;
                            cost_km_link += percent;
                            TrackerActivity.cost_km = cost_km_link;
                            break;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }



        // while below the minimum distance the price goes to summ_dist_min instead of summ_dist
        double cost_km_sum = 0;
        // Below the tariff's minimum distance (field 1, in km), the rate becomes the minimum price
        // (field 2) divided by that distance, and the step goes to summ_dist_min: 150 for 3 km
        // gives 50 per km, so 100 m adds 5. cost_km_sum stays 0 then, so tracker type 0 adds
        // nothing and type 1 sets the distance fare to 0.
        if (gv.getTarif_list() != null && !gv.getTarif_list()[gv.getTarif_select()+1][1].isEmpty() && gv.getDistance()/1000 < Double.parseDouble(gv.getTarif_list()[gv.getTarif_select()+1][1])){
            cost_km_link=Double.parseDouble(gv.getTarif_list()[gv.getTarif_select()+1][2])/Double.parseDouble(gv.getTarif_list()[gv.getTarif_select()+1][1]);
            TrackerActivity.cost_km = cost_km_link;
            double calc_price_by_min=cost_km_link*distance/1000;
            gv.setSumm_dist_min(gv.getSumm_dist_min()+calc_price_by_min);
        }else{
            cost_km_sum = cost_km_link;
        }

        // Tracker type 0 adds this step's cost. Type 1 recomputes the fare from the whole distance
        // at the current rate, so 2500 m at 20 per km gives 50. Other types leave the fare
        // unchanged.
        switch(gv.getTracker_type()){
            case 0:
                gv.setSumm_dist(gv.getSumm_dist() + (cost_km_sum * distance / 1000));
                break;

            case 1:
                gv.setSumm_dist(gv.getDistance() * cost_km_sum / 1000);
                break;
        }
        // A charged step resets the waiting counter and flag.
        gv.setTime_wait_to_wait(0);
        gv.setTime_waiting(false);


    }

}

/**
 * Divides the spherical Mercator northing R·ln tan(π/4 + Y/2) by the ellipsoidal one for the same
 * angle, with R = 6378137 m and Y the latitude minus 2 degrees, in radians. E is twice Ksi_e, so
 * Eps2 = 2f − f², the squared eccentricity when Ksi_e is the flattening. At Lat = 2 both
 * logarithms are 0, and the result is NaN.
 */
public double Ko(double Lat) {
    double L = 2;
    double Y = (Lat - L)*Math.PI/180;
    double E = 0.006705621343661979;
    double Ksi_e = 0.0033528106718309896;
    double Eps2 = E - Math.pow(Ksi_e, 2);
    double Eps = Math.sqrt(Eps2);

    double NumL = Math.tan(Math.PI/4 + Y/2);
    double Num = Math.log(NumL) * 6378137;

    double DeL = 6378137;
    double DeM = Math.tan(Math.PI/4 + Y/2);
    double DeN = 1 - Eps*Math.sin(Y);
    double DeO = 1 + Eps*Math.sin(Y);
    double De = DeM * Math.pow(DeN/DeO, Eps/2);
    double De6378137 = Math.log(De) * DeL;
    double Ko = Num / De6378137;
    return Ko;
}

}
