/*
 * Main menu screen of the driver client, built on the shared Global_vars application object that
 * every method reads and writes. onCreate reads the app version, asks for overlay and
 * battery-optimization exemptions, loads the settings, tariff, border, order-buffer and sound
 * files from internal storage, and restores an interrupted trip or client wait from
 * SharedPreferences. It also takes in pipe-separated text shared through an ACTION_SEND intent of
 * type text/multidriver. While the activity is started, a background thread wakes once a second
 * and posts to a main-thread Handler, which refreshes the sector, rating, SOS and pause views,
 * opens dialogs for assigned or new orders, and restarts ServiceAction when its timestamp goes
 * stale. Closing a trip appends a query string and a random id to a pending buffer and rewrites
 * that buffer's file. Server settings are kept only when an address and key pass the checks shared
 * by open_file and saveSettings.
 */
package com.draremex.client;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.draremex.data.Global_vars;
import com.draremex.http.GetHTTPAppUpdates2;
import com.draremex.other.Calc;
import com.draremex.other.CheckBuffer2;
import com.draremex.other.InlinePermissions;
import com.draremex.other.MockLocationUtils;
import com.draremex.other.ObserverPaymentRequest;
import com.draremex.other.TrackerAction;
import com.draremex.other.battery.PowerImp;
import com.draremex.other.dialogs.Dialog_order_accept;
import com.draremex.other.dialogs.Dialog_order_accept_adv;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.concurrent.TimeUnit;

/**
 * Главный класс Меню
 *  - проверка наличия файла настроек
 *  - проверка обновлений версии
 *  - верификация пользователя
 */

public class MenuActivity extends Activity implements LocationListener {

    /**
     * Created in onCreate and bound to the main looper; each empty message posted by the timer
     * thread runs the three periodic checks on the UI thread, and the message content is ignored.
     */
    public Handler handler;
    /**
     * Each onStart puts a new thread here and onStop writes null; the running loop exits once this
     * field no longer holds itself, and volatile makes that change visible to the background
     * thread.
     */
    volatile Thread timer;
    /**
     * Set in onCreate when the launching intent is ACTION_SEND with type text/multidriver; while
     * true, open_file does not send the user to SetupActivity on missing or rejected settings, and
     * onCreate later hands the shared text to readFromMultiDriver.
     */
    private boolean fromMultiDriver;
    /**
     * Loop flag of the timer thread, set true in onStart and false in onStop; being static, it is
     * shared by every instance of this activity.
     */
    public static boolean active = true;
    /**
     * Points at the most recently created instance; onCreate assigns it.
     */
    public static Activity activity;
    /**
     * The application object cast to Global_vars, holding the settings, tariffs, order buffers and
     * trip totals that every method here reads and writes.
     */
    Global_vars gv;
    /**
     * Latest instance, assigned in onCreate and again in onNewIntent; dialogs, the wait-recovery
     * intent and the power-manager lookup use it as their Context.
     */
    public static Context context;
    private LocationManager myManager;

    /**
     * Cached in onCreate; it is disabled when btn_cofee is "f" and also while a pause or resume
     * request is pending.
     */
    Button btn_pause;
    private FirebaseAnalytics mFirebaseAnalytics;

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_layout);
        // The application context must be a Global_vars, otherwise this cast throws and the screen
        // never starts.
        gv = (Global_vars) getApplicationContext();
        context = this;
        activity = this;

        try {
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            if (pi != null) {
                // The version name must have at least two dot-separated parts: "3.14.2" becomes
                // "3.14" and is stored as 3.14. A single-part name throws an exception that this
                // catch does not handle.
                String[] versionParts = pi.versionName.split("\\.");
                gv.setVersionOfApp(Double.parseDouble(versionParts[0]+"."+versionParts[1]));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        /** Установка стиля экрана */
        setStyle();

        // On Android 6.0 and later without the draw-over-apps right, this opens the system overlay
        // settings for this package under request code 10102; loadAssignWindowUpSetup later reads
        // the same right.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) // only for  Android 6.0+
        {
            if (!Settings.canDrawOverlays(this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 10102);
            }
        }

        // This PowerImp gets the name pi again because the PackageInfo pi was scoped to the try
        // block above.
        PowerImp pi = new PowerImp(this);

        // MenuActivity.context was set to this instance just above, so this is the activity's own
        // power service.
        PowerManager pm = (PowerManager) MenuActivity.context.getSystemService(Context.POWER_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            if (!pm.isIgnoringBatteryOptimizations(context.getPackageName()))
                pi.requestPermission(null).show();

        // For  Android 6.0+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // A second check of the same exemption: when it is still missing, the system request
            // screen opens as well, so a non-exempt install sees both the PowerImp prompt and the
            // system request.
            PowerManager pm2 = (PowerManager) getSystemService(POWER_SERVICE);
            boolean isIgnoring = pm2.isIgnoringBatteryOptimizations(getPackageName());
            if (!isIgnoring) {
                Intent intent2 = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:" + getPackageName()));
                startActivity(intent2);
            }
        }

        btn_pause = findViewById(R.id.btn_pause);
        // The value "f" means the pause button is not offered; button_work_status and
        // check_my_order apply the same rule on every tick.
        if (gv.getBtn_cofee().equals("f")) {
            btn_pause.setEnabled(false);
        }

        // With btn_exit "f" the close button gets the btn_cut_down label, and btn_close_Click then
        // closes without asking about an active trip.
        if (gv.getBtn_exit().equals("f")) {
            Button btn_exit = findViewById(R.id.btn_close);
            btn_exit.setText(getResources().getText(R.string.btn_cut_down));
        }

        // Функции загрузки Настроек:
        loadFilterSetup();                      // фильтр заявок
        // These loaders read their SharedPreferences into gv before the timer starts, so the first
        // tick already sees the filter, map, overlay-dialog and toast choices.
        loadMapSetup();                         // отображение карты в заявках
        loadAssignWindowUpSetup();              // расположение окна назначенного заказа над всеми приложениями
        loadShowToastsAboutNewOrdersSetup();    // отображение тоста о новом, присланном заказе

        // The update request runs only for logo_taxi 0 or 1; other values skip it.
        if (Global_vars.logo_taxi == 0 || Global_vars.logo_taxi == 1) {
            new GetHTTPAppUpdates2(getApplicationContext()).execute();      // Запрос на URL, до получать на него ответ с версией АПК
        }

        // Starts check_service's 10-second window now: with a timestamp of 0, the first tick would
        // find the service stale and restart it at once.
        gv.setTime_service(System.currentTimeMillis());
        // Uses the no-argument Handler, which binds to the creating thread's looper, the main
        // thread here, so the view updates run where they are allowed.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                check_my_order(); // проверка на наличие заказа
                check_service(); // проверка работы сервиса
                button_work_status(); // обновление кнопки паузы по статусу работы
            }
        };
        // Any exception while reading the action or type is swallowed, and fromMultiDriver then
        // stays false.
        Intent sndInt = getIntent();
        try {
            String action = sndInt.getAction();
            String type = sndInt.getType();

            if (Intent.ACTION_SEND.equals(action) && type != null) {
                if ("text/multidriver".equals(type)) {
                    fromMultiDriver = true;
                }
            }
        } catch (Exception e) {
        }
        // open_file runs first so the server settings are in gv before the tariff and buffer files
        // are read. A missing file is caught inside each loader and skips only that file, but any
        // other IOException leaves every later loader here unrun.
        try {
            open_file();
            open_tarif_km();
            open_tarif_time();
            open_tarif_area();
            open_area_border();
            open_take_order();
            open_left_order();
            open_selected_sounds();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
              // Wait recovery runs only when no trip timer is marked on. loadTaxomParam, which can
              // set tracker_on from saved state, runs after this, so the check here sees gv's
              // current value.
              if (!gv.isTracker_on()) {
                loadOrderWaitData(); // Функция восстановления в случае вылета и продолжения ожидания
             }

        } catch (Exception e) {
            e.printStackTrace();
        }

        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Routes audio to the loudspeaker, and the window flag keeps the screen lit while this
        // menu is visible.
        audioManager.setSpeakerphoneOn(true);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // A work_application value of 1 arms check_service; closeApplication sets it back to 0.
        gv.setWork_application(1);
        // устанавливаем переменную таймера для HTTP
        try {
            // request_timer is in seconds and is stored in milliseconds: "7" gives 7000. A null or
            // non-numeric value also throws NumberFormatException and falls back to 5000.
            gv.setHttp_timer(Integer.parseInt(gv.getRequest_timer()) * 1000);
        } catch (NumberFormatException nfe) {
            gv.setHttp_timer(5 * 1000);
        }
        // The service is started here only when gv reports work_service 0; check_service later
        // restarts it if it goes stale.
        if (gv.getWork_service() == 0) {
            startService(new Intent(this, ServiceAction.class));
        }
        Button btn_sos = findViewById(R.id.btn_sos);
        // SOS needs a long press; showDialog(0) makes onPrepareDialog set dialog_type to 0, so a
        // "yes" sends the SOS parameter.
        btn_sos.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showDialog(0);
                return true;
            }
        });

        // Восстановление прежней активити при закрытии системой
        if (getIntent().getBooleanExtra("fromNotification", false) == true) {
            // When the intent came from a notification, the activity class saved by
            // writeLastActivity is reopened on top of the menu.
            startLastActivity();
        }

        // The goToActivity extra is a full class name loaded by reflection; an unknown name is
        // ignored, and MenuActivity itself is not restarted.
        String className = getIntent().getStringExtra("goToActivity");
        if (className != null) {
            try {
                Class goToClass = Class.forName(className);
                if (goToClass != MenuActivity.class) {
                    startActivity(new Intent(this, goToClass));
                }
            } catch (ClassNotFoundException e) {

            }
        }

        try {
/** Проверка сохраненных параметров Такома : заявка, дистанция - при выгрузке АПК */
           loadTaxomParam();
            // Trip state from loadTaxomParam is loaded first, so readFromMultiDriver checks
            // tracker_on as saved. The text extra is removed from the intent before it is used, so
            // a later read of the same intent finds no text to apply again.
            if (fromMultiDriver == true) {
                String sharedText = sndInt.getStringExtra(Intent.EXTRA_TEXT);
                sndInt.removeExtra(Intent.EXTRA_TEXT);
                readFromMultiDriver(sharedText);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

/** Установка стиля экрана */
    private void setStyle(){
        // Called from onCreate and btn_light_Click: style_light 1 gives a white background with
        // black icons, and any other value gives a black background with white icons.
        LinearLayout LinearLayout_menu  = findViewById(R.id.LinearLayout_menu);
        ImageView ic_orders = findViewById(R.id.ic_orders);
        ImageView ic_tracker = findViewById(R.id.ic_tracker);
        ImageView ic_sectors = findViewById(R.id.ic_sectors);
        ImageView ic_map = findViewById(R.id.ic_map);
        ImageView ic_account = findViewById(R.id.ic_account);
        ImageView ic_msg = findViewById(R.id.ic_msg);
        ImageView ic_pause = findViewById(R.id.ic_pause);
        ImageView ic_rating = findViewById(R.id.ic_rating);
        ImageView ic_sos = findViewById(R.id.ic_sos);
        ImageView ic_light = findViewById(R.id.ic_light);
        ImageView ic_setup = findViewById(R.id.ic_setup);
        ImageView ic_close = findViewById(R.id.ic_close);

        if (gv.getStyle_light() == 1) {
            LinearLayout_menu.setBackgroundResource(R.drawable.background_white);
            ic_orders.setColorFilter(android.graphics.Color.BLACK);
            ic_tracker.setColorFilter(android.graphics.Color.BLACK);
            ic_sectors.setColorFilter(android.graphics.Color.BLACK);
            ic_map.setColorFilter(android.graphics.Color.BLACK);
            ic_account.setColorFilter(android.graphics.Color.BLACK);
            ic_msg.setColorFilter(android.graphics.Color.BLACK);
            ic_pause.setColorFilter(android.graphics.Color.BLACK);
            ic_rating.setColorFilter(android.graphics.Color.BLACK);
            ic_sos.setColorFilter(android.graphics.Color.BLACK);
            ic_light.setColorFilter(android.graphics.Color.BLACK);
            ic_setup.setColorFilter(android.graphics.Color.BLACK);
            ic_close.setColorFilter(android.graphics.Color.BLACK);
        } else {
            LinearLayout_menu.setBackgroundResource(R.drawable.background_black);
            ic_orders.setColorFilter(android.graphics.Color.WHITE);
            ic_tracker.setColorFilter(android.graphics.Color.WHITE);
            ic_sectors.setColorFilter(android.graphics.Color.WHITE);
            ic_map.setColorFilter(android.graphics.Color.WHITE);
            ic_account.setColorFilter(android.graphics.Color.WHITE);
            ic_msg.setColorFilter(android.graphics.Color.WHITE);
            ic_pause.setColorFilter(android.graphics.Color.WHITE);
            ic_rating.setColorFilter(android.graphics.Color.WHITE);
            ic_sos.setColorFilter(android.graphics.Color.WHITE);
            ic_light.setColorFilter(android.graphics.Color.WHITE);
            ic_setup.setColorFilter(android.graphics.Color.WHITE);
            ic_close.setColorFilter(android.graphics.Color.WHITE);
        }
    }



    /**
     * Restores trip totals from the "saveTaxom" preferences. A restore happens when memory has no
     * active order but one is saved, when the saved Summ_dist is larger than gv's, or when a left
     * order was saved. For example, gv Summ_dist 0 with 12.5 saved triggers a restore even if an
     * order is already in memory. The saved order is split on '|' and Area_in on ','. data_clear
     * becomes 9, a value orderClosing's offline branch sends. A missing saved order stores null
     * and sets log_error 5.
     */
    public void loadTaxomParam() {
        SharedPreferences preferences = getSharedPreferences("saveTaxom", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        String array_value;
        String Area_in;
        if (preferences != null && (gv.getMy_order_active() == null  && preferences.getString("My_order_active",null) != null   || preferences.getFloat("Summ_dist", 0) > gv.getSumm_dist() || preferences.getBoolean("IsLeftOrder",false))){
            array_value = preferences.getString("My_order_active",null);
            Area_in = preferences.getString("Area_in", null);

                if (array_value != null) {

                    gv.setMy_order_active(array_value.split("\\|"));
                } else {
                    gv.setMy_order_active(null);
                    gv.setLog_error(5);
                }
                gv.setDistance(preferences.getFloat("Distance", 0));
                gv.setData_clear(9);
                gv.setSumm_dist(preferences.getFloat("Summ_dist", 0));
                gv.setSumm_dist_min(preferences.getFloat("Summ_dist_min",0));
                gv.setPrice_start(preferences.getFloat("Price_start", 0));
                if (Area_in != null) {
                    gv.setArea_in(Area_in.split(","));
                }
                gv.setSumm_area_add(preferences.getFloat("Summ_area_add", 0));
                gv.setPrice_finish(preferences.getFloat("Price_finish", 0));
                gv.setSumm_finish_with_bonuses(preferences.getFloat("Summ_finish_with_bonuses", 0));
                gv.setSumm_bonus_fact(preferences.getFloat("Summ_bonus_fact", 0));
                gv.setTime_wait(preferences.getInt("Time_wait", 0));
                gv.setTime_wait_to_wait(preferences.getInt("Time_wait_to_wait", 0));
                gv.setTime_waiting(preferences.getBoolean("Time_waiting", false));
                gv.setFirst_start(preferences.getBoolean("First_start", true));
                gv.setTracker_on(preferences.getBoolean("Tracker_on", false));
                gv.setTarif_select(preferences.getInt("Tarif_select", 0));
                Global_vars.isLeftOrder = preferences.getBoolean("IsLeftOrder", false);
                gv.setTime_order_wait(preferences.getInt("OrderTime", 0));

        }
        editor.remove("saveTaxom");
        editor.clear();
    }

    /**
     * Stores the class name under lastActivity in sharedPrefsName with commit, which writes before
     * returning; onResume records MenuActivity this way, and startLastActivity reads it back.
     */
    public static void writeLastActivity(Context context, Class<? extends Activity> mLastActivity) {
        SharedPreferences pref = context.getSharedPreferences("sharedPrefsName", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("lastActivity", mLastActivity.getName());
        editor.commit();
    }

    /**
     * With nothing stored, the default name is MenuActivity, which is never started; a name that
     * no longer loads is ignored.
     */
    private void startLastActivity() {
        SharedPreferences pref = getSharedPreferences("sharedPrefsName", Context.MODE_PRIVATE);
        String lastActivityName = pref.getString("lastActivity", MenuActivity.class.getName());
        try {
            Class lastActivity = Class.forName(lastActivityName);
            if (lastActivity != MenuActivity.class) {
                startActivity(new Intent(this, lastActivity));
            }
        } catch (ClassNotFoundException e) {
        }
    }

    // открываем из 3DRIVER
    private void readFromMultiDriver(String sharedText) {
        // Applies shared text laid out as minutes-to-client|field 1 (not
        // read)|address|key|login|password|address2|key2|open-orders flag. Minutes are added to
        // the current time: "5" gives now plus 300000 ms, and a non-numeric value throws to the
        // caller. A missing second address or key is stored as "". saveSettings then checks and
        // writes the values, and only a ninth field of "1" opens OrderActivity. The warning branch
        // runs both when a trip is running and when the text is null.
        if (sharedText != null && !gv.isTracker_on()) {
                String[] multi_split = sharedText.split("\\|");
                if (multi_split.length > 1) {
                    gv.setTime_go_to_client(System.currentTimeMillis() + Integer.valueOf(multi_split[0]) * 60 * 1000);    // Устанавливаем время до клиента
                }
                if (multi_split.length > 2) {
                    gv.setS_ip_address(multi_split[2]);
                }
                if (multi_split.length > 3) {
                    gv.setS_key(multi_split[3]);
                }
                if (multi_split.length > 4) {
                    gv.setS_login(multi_split[4]);
                }
                if (multi_split.length > 5) {
                    gv.setS_pass(multi_split[5]);
                }
                if (multi_split.length > 6) {
                    gv.setS_ip_address2(multi_split[6]);
                } else {
                    gv.setS_ip_address2("");
                }
                if (multi_split.length > 7) {
                    gv.setS_key2(multi_split[7]);
                } else {
                    gv.setS_key2("");
                }
                saveSettings();
                // Stores "&log_in=2" in URL_get_setup for the next settings request after the new
                // credentials are applied.
                gv.setURL_get_setup("&log_in=2");
                if (multi_split.length > 8 && multi_split[8].equals("1")) {    // Открытие вкладки с заявками
                    int flag = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT;
                    Intent intent = new Intent(this, OrderActivity.class).addFlags(flag);
                    intent.putExtra("multi_driver", true);
                    startActivity(intent);
                }
        }
        else {
            final AlertDialog.Builder build = new AlertDialog.Builder(context);
            build.setTitle(R.string.t_attention).setMessage(R.string.t_you_have_active_order).setIcon(android.R.drawable.stat_notify_error).setCancelable(false)
                    .setPositiveButton(context.getResources().getString(R.string.btn_yes), null);
            AlertDialog alert = build.create();
            alert.show();
        }
    }

    //Открываем из 3DRIVER
    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent makes getIntent return the new intent, and reloading the settings file gives
        // gv the stored login before it is compared with the shared one.
        super.onNewIntent(intent);
        setIntent(intent);
        try {
            open_file();
            Log.i("OPEN_FILE 2", "YES");
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            Intent sndInt = getIntent();
            String action = sndInt.getAction();
            String type = sndInt.getType();
            context = this;

            // Same login (field 4): only the optional open-orders step runs. Different login: the
            // trip is first closed after confirmation if one is running, then the pending buffers
            // are waited on before the new credentials are applied. Text with fewer than five
            // fields is ignored.
            if (Intent.ACTION_SEND.equals(action) && type != null) {
                if ("text/multidriver".equals(type)) {
                    String sharedText = sndInt.getStringExtra(Intent.EXTRA_TEXT);
                    sndInt.removeExtra(Intent.EXTRA_TEXT);
                    if (sharedText != null) {
                        String[] multi_split = sharedText.split("\\|");
                        if (multi_split.length > 4) {
                            boolean diff_login = !gv.getS_login().equals(multi_split[4]);

                            if (!diff_login) {
                                if (multi_split.length > 8 && multi_split[8].equals("1")) {
                                    int flag = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT;
                                    Intent i = new Intent(this, OrderActivity.class).addFlags(flag);
                                    i.putExtra("multi_driver", true);
                                    startActivity(i);
                                }
                            } else {

                                if (!gv.isTracker_on() && diff_login) {
                                    new OrderDataSendBeforeMultyLogin(sharedText, context).execute();
                                } else if (gv.isTracker_on() && diff_login) {
                                    final AlertDialog.Builder build = new AlertDialog.Builder(context);
                                    build.setTitle(R.string.t_attention).setMessage(R.string.t_you_have_active_order).setIcon(android.R.drawable.stat_notify_error).setCancelable(false)
                                            .setNegativeButton(context.getResources().getString(R.string.btn_no), null)
                                            .setPositiveButton(context.getResources().getString(R.string.btn_yes), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    orderClosing();
                                                    new OrderDataSendBeforeMultyLogin(sharedText, context).execute();
                                                }
                                            });
                                    AlertDialog alert = build.create();
                                    alert.show();
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

//открываем из 3DRIVER - ожидание отправки буферов заказов перед входом под другим логином
    public class OrderDataSendBeforeMultyLogin extends AsyncTask<Void, Void, Void> {
        public ProgressDialog progressDialog;
        String sharedText;
        Context c_context;

        public OrderDataSendBeforeMultyLogin(String sharedText, Context context) {
            this.sharedText = sharedText;
            c_context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(c_context);
            progressDialog.setMessage(c_context.getResources().getString(R.string.t_please_wait_before_exit));
            progressDialog.setIndeterminate(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {

            // orderClosing and open_take_order fill the buffers from slot 0, so a null first slot
            // means that buffer is empty. The loop checks both buffers once a second and keeps
            // going while either first slot is set.
            while (gv.getURL_take_order_list()[0] != null || gv.getURL_left_order()[0] != null) {
                try {
                    TimeUnit.SECONDS.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressDialog.dismiss();

            // Runs on the main thread after the buffers are empty, so readFromMultiDriver can
            // start activities and show dialogs.
            readFromMultiDriver(sharedText);
        }
    }

//Обработка завершения заказа
    protected void orderClosing() {        // Функция завершения заказа
        // The area price must be set before Calc runs, because the finish price taken from
        // tarif_area feeds the total that is read afterwards through getSumm_finish.
        getPrice_finish(); // проверка местоположения на границы тарифов
        Calc calc = new Calc(null); // расчет стоимости заказа
        gv.setTracker_on(false); // переменная запуска таймера трекера

        // c finds the first null slot but stops at the last index: with slots 0 and 1 filled it
        // ends at 2, and with every slot filled it ends at the last one, which is then
        // overwritten. The three branches build a dispatch-order query with the real order id, a
        // left-order query, or an id 0 query carrying log_error and data_clear.
        int c = 0;
        boolean orderClosed = true;
        if (gv.isOrderFromDispatch()) {
            calc.getCalculation(gv);
            while (gv.getURL_take_order_list()[c] != null && c < (gv.getURL_take_order_list().length - 1)) {
                c++;
            }
            gv.getURL_take_order_list()[c] = "&take_order=6&id_order=" + gv.getMy_order_active()[0] +
                    "&distance_fact=" + Double.toString(gv.getDistance()) + "&time_wait_fact=" + Integer.toString(gv.getTime_wait()) +
                    "&price_fact=" + Double.toString(gv.getSumm_finish()) +
                    "&bonus_summ_fact=" + gv.getSumm_bonus_fact() +
                    "&add_price=" + gv.getId_tarif_add() +
                    "&tzt=" + gv.getTZtimeEncode();
            Random random = new Random();
            // Each queued query gets a random id from 0 to 998 in the parallel id list at the same
            // index; writeOrderListToFile writes both as "query|id|".
            gv.getURL_take_order_id_list()[c] = String.valueOf(random.nextInt(999));

                // Запрос на оплату безналом

            if (!gv.getMy_order_active()[9].equals("1")) {     // Если цена безнал не по умолчанию, то нужно запросить оплату
                getPaymentWaiting(gv.getMy_order_active()[0], Double.toString(gv.getSumm_finish()));
                orderClosed = false;
            }
            gv.setLog_error(2);
            writeOrderListToFile(gv.getF_take_order());

        } else if (Global_vars.isLeftOrder) {

            calc.getCalculation(gv);
            while (gv.getURL_left_order()[c] != null && c < (gv.getURL_left_order().length - 1)) {
                c++;
            }
            // car_type_l comes from column 6 of tarif_list row tarif_select plus one, and is left
            // empty when that row is shorter.
            gv.getURL_left_order()[c] = "&set_left_order=1&distance_fact_l=" + Double.toString(gv.getDistance()) + "&time_wait_fact_l=" + Integer.toString(gv.getTime_wait()) +
                    "&price_fact_l=" + Double.toString(gv.getSumm_finish()) + "&car_type_l=" + (gv.getTarif_list()[gv.getTarif_select() + 1].length > 6 ? gv.getTarif_list()[gv.getTarif_select() + 1][6] : "") +
                    "&add_price=" + gv.getId_tarif_add();
            Global_vars.isLeftOrder = false;
            Random random = new Random();
            gv.getURL_left_order_id()[c] = String.valueOf(random.nextInt(999));
            writeOrderListToFile(gv.getF_left_order());
        } else {
            calc.getCalculation(gv);
            while (gv.getURL_take_order_list()[c] != null && c < (gv.getURL_take_order_list().length - 1)) {
                c++;
            }
            gv.getURL_take_order_list()[c] = "&take_order=6&id_order=0&n_log=2&log_error=" +
                    gv.getLog_error() + "&data_clear=" + gv.getData_clear() + "&distance_fact=" + Double.toString(gv.getDistance()) + "&time_wait_fact=" + Integer.toString(gv.getTime_wait()) +
                    "&price_fact=" + Double.toString(gv.getSumm_finish()) +
                    "&bonus_summ_fact=" + gv.getSumm_bonus_fact() +
                    "&add_price=" + gv.getId_tarif_add() +
                    "&tzt=" + gv.getTZtimeEncode();
            Random random = new Random();
            gv.getURL_take_order_id_list()[c] = String.valueOf(random.nextInt(999));
            writeOrderListToFile(gv.getF_take_order());
        }
        // The trip accumulators, added tariffs and waiting flags are reset after the query is
        // queued, so the next trip starts at zero; first_start returns to true.
        gv.setDistance(0);
        gv.setData_clear(1);
        gv.setSumm_dist(0);
        gv.setSumm_correct(0);
        gv.setSumm_dist_min(0);
        gv.setSumm_area_add(0);
        gv.setSumm_tarif_add(0);
        gv.setPercent_tariff_add(0);
        gv.setId_tarif_add("");
        gv.setPrice_start(0);
        gv.setPrice_finish(0);
        if (!gv.getTariff_add_list().isEmpty()) {
            for (Global_vars.AddRate d : gv.getTariff_add_list()) {
                d.setChecked(false);
            }
        }
        gv.setArea_in(null);
        gv.setTime_wait(0);
        gv.setTime_wait_to_wait(0);
        gv.setTime_waiting(false);
        gv.setFirst_start(true);

        if (TrackerActivity.activity != null && orderClosed) {
                TrackerActivity.activity.finish();
        }
    }

//Функция завершения заказа и продолжения ожидания в случае вылета
    public void loadOrderWaitData() {
        // Restores a client wait from "OrderWaitData". An empty saved order stores null and
        // log_error 6; the check below then finds no order and overwrites that with log_error 7.
        // With an order and the OrderWaitActive flag, a spinner shows for 5000 ms and then
        // OrderWaitActivity opens.
        SharedPreferences preferences = getSharedPreferences("OrderWaitData", MODE_PRIVATE);
        if (preferences != null){

                if (preferences.getString("ORDER" , null) != null) {
                    if (preferences.contains("ORDER")){
                        String order = preferences.getString("ORDER" ,null);
                        if (order != null && !order.isEmpty()) {
                            gv.setMy_order_active(order.split("\\|"));
                        }else {
                            gv.setMy_order_active(null);
                            gv.setLog_error(6);
                        }
                    }
                    gv.setTime_client_wait(preferences.getInt("Time_client_wait", 0));
                    gv.setTime_wait(preferences.getInt("Time_wait", 0));
                    gv.setTime_order_wait(preferences.getInt("OrderTime",0));
                    gv.setOrderWaitActive(preferences.getBoolean("OrderWaitActive",false));
                    gv.setId_order_select(preferences.getString("Id_order_select","0"));

                    if (gv.getMy_order_active() != null && gv.getOrderWaitActive()) {

                        final ProgressDialog myDialog = ProgressDialog.show(context, "",
                                getResources().getString(R.string.t_recovering_jobs), true);
                        // The delayed post runs on the main thread 5000 ms later and uses the
                        // static context, which is this activity.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent openOrderWaitActivity = new Intent(context,OrderWaitActivity.class);
                                startActivity(openOrderWaitActivity);
                                myDialog.dismiss();
                            }
                        }, 5000L);

                    }
                    else {
                        gv.setMy_order_active(null);
                        gv.setLog_error(7);
                        gv.setTime_client_wait(0);
                        gv.setTime_wait(0);
                        gv.setId_order_select("");
                    }
                }
            }
    }

//Загрузка настроек фильтра заявок
    private void loadFilterSetup() {
        // Both radius filters default to 0 when they were never saved.
        SharedPreferences preferences = getSharedPreferences("FilterSetup", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        if(preferences != null) {
            gv.setRadius_filter(preferences.getFloat("radius_value", 0));
            gv.setAutoget_radius_filter(preferences.getFloat("autoget_radius_value", 0));

        }
        editor.remove("FilterSetup");
        editor.clear();
    }

    //Загрузка настроек отображения карты
    private void loadMapSetup() {
        SharedPreferences prefs = getSharedPreferences("MapSetup", MODE_PRIVATE);
        if (prefs != null) {
            // Defaults to "t" when nothing was saved.
            gv.setT_show_map_in_orders(prefs.getString("show_map_in_orders", "t"));
        }
    }

    //Загрузка настроек расположение окна назначенного заказа над всеми приложениями (на весь экран)
    private void loadAssignWindowUpSetup() {
        // Without the draw-over-apps right, the saved choice is ignored and type 0 is used;
        // check_my_order opens its assignment dialogs only for type 0.
        SharedPreferences prefs = getSharedPreferences("assignWindowUpSetup", MODE_PRIVATE);
        if (prefs != null) {
            InlinePermissions ip = new InlinePermissions(this);
            if (!ip.isCanDrawOverlays()) {
                gv.setAssign_order_dialog_type(0);
            } else {
                gv.setAssign_order_dialog_type(prefs.getInt("assing_window_up", 0));
            }
        }
    }

    //Загрузка настроек отображения (всплывающее окно) о новом, присланном заказе
    private void loadShowToastsAboutNewOrdersSetup() {
        SharedPreferences prefs = getSharedPreferences("toasts_about_new_orders", MODE_PRIVATE);
        if (prefs != null) {
            // Defaults to "t" when nothing was saved.
            gv.setT_show_toasts_about_new_orders(prefs.getString("show_toasts_about_new_orders", "t"));
        }

    }

//Проверка работы сервиса трекера
    private void check_service() {
        // Runs every tick while work_application is 1. A time_service older than 10000 ms stops
        // and starts ServiceAction and resets the timestamp, so restarts come at most once per 10
        // seconds unless time_service is refreshed.
        if (gv.getWork_application() == 1) {
            if (((System.currentTimeMillis() - gv.getTime_service()) > 10 * 1000) && ((System.currentTimeMillis() - gv.getTime_service()) > 10 * 1000)) {
                /** Если время от последнего обновления события сервиса больше 10 сек., то останавливаем сервис и запускаем его заново. */
                stopService(new Intent(this, ServiceAction.class));
                startService(new Intent(this, ServiceAction.class));
                gv.setTime_service(System.currentTimeMillis());
            }
        }
    }

//записываем список заказов в файл
    public void writeOrderListToFile (String fileName) {
        // Rewrites the named buffer file in full. Each filled slot becomes "query|id|", joined by
        // CRLF, and writing stops at the first null slot, so two entries give "q1|12|\r\nq2|857|".
        // The open_ loaders split on '|', so a query must contain no '|'. A name matching neither
        // buffer file writes nothing.
        try {
            if (fileName.equals(gv.getF_take_order())) {
                FileOutputStream fOut = openFileOutput(gv.getF_take_order(), MODE_PRIVATE);
                String str = "";
                for (int i = 0; i < gv.getURL_take_order_list().length; i++) {
                    if (gv.getURL_take_order_list()[i] != null) {
                        if (str == "") {
                            str = gv.getURL_take_order_list()[i] + "|" + gv.getURL_take_order_id_list()[i] + "|";
                        } else {
                            str = str + "\r\n" + gv.getURL_take_order_list()[i] + "|" + gv.getURL_take_order_id_list()[i] + "|";
                        }
                    } else {
                        break;
                    }
                }
                fOut.write(str.getBytes());
                fOut.close();
            } else if (fileName.equals(gv.getF_left_order())) {
                FileOutputStream fOut = openFileOutput(gv.getF_left_order(), MODE_PRIVATE);
                String str = "";
                for (int i = 0; i < gv.getURL_left_order().length; i++) {
                    if (gv.getURL_left_order()[i] != null) {
                        if (str == "") {
                            str = gv.getURL_left_order()[i] + "|" + gv.getURL_left_order_id()[i] + "|";
                        } else {
                            str = str + "\r\n" + gv.getURL_left_order()[i] + "|" + gv.getURL_left_order_id()[i] + "|";
                        }
                    } else {
                        break;
                    }
                }
                fOut.write(str.getBytes());
                fOut.close();
            }

        } catch (FileNotFoundException e) {

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //Записываем в файл сообщения в приложении
    private void add_message_to_file(String message)
    {
        // Puts the new message first: the old file content is read whole, then "date|message" is
        // placed in front and the file is rewritten. The hh pattern is the 12-hour clock, and a
        // missing file starts from empty.
        BufferedReader input;
        String line;
        String str = "";
        try {
            input = new BufferedReader(new InputStreamReader(openFileInput(gv.getF_message())));
            while ((line = input.readLine()) != null) {
                str += line + "\r\n";
            }
        } catch (IOException e) {
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat ("dd.MM.yy hh:mm");
            str = format.format(new Date()) + "|" + message + "\r\n" + str;
            FileOutputStream fOut = openFileOutput(gv.getF_message(), MODE_PRIVATE);
            fOut.write(str.getBytes());
            fOut.close();
        } catch (IOException e) {
        }
    }
/** Функция проверки местоположения водителя на границы тарифов */
    private void getPrice_finish() {
        // Checks each border row: field 0 is the area id, and the fields after it are longitude
        // and latitude pairs scaled by 100000 to ints. A row of length 7 gives 3 vertices; with an
        // even length the last value is dropped. When the driver's point is inside, price_finish
        // is taken from field 5 of every tarif_area row for that area and tariff number
        // tarif_select plus one, so the last match wins.
        if (gv.getArea_border() != null) {
            for (int itter_area_border = 0; itter_area_border < gv.getArea_border().length; itter_area_border++) {
                int vertNum = (gv.getArea_border()[itter_area_border].length - 1) / 2;

                int[] X = new int[vertNum];
                int[] Y = new int[vertNum];
                for (int i = 1; i < gv.getArea_border()[itter_area_border].length; i++) {
                    if (i % 2 == 0) {
                        X[(i / 2) - 1] = (int) (Double.parseDouble(gv.getArea_border()[itter_area_border][i - 1]) * 100000);
                        Y[(i / 2) - 1] = (int) (Double.parseDouble(gv.getArea_border()[itter_area_border][i]) * 100000);
                    }
                }

                if (TrackerAction.isInsidePolygon(X, Y, (int) (gv.getLongitude() * 100000), (int) (gv.getLatitude() * 100000)) == true) {
                    if (gv.getTarif_area() != null) {
                        for (int itter = 0; itter < gv.getTarif_area().length; itter++) {
                            if (gv.getTarif_area()[itter][1].equals(gv.getArea_border()[itter_area_border][0]) && gv.getTarif_area()[itter][0].equals(String.valueOf(gv.getTarif_select() + 1))) {// совпадает
                                if(gv.getTarif_area()[itter].length > 5) {
                                    gv.setPrice_finish(Double.parseDouble(gv.getTarif_area()[itter][5]));
                                }
                            }
                        }
                    } else {
                        gv.setTarif_area(null);
                    }
                }
            }
        }
    }

    //Функция открытия сохраненного списка мелодий
    private void open_selected_sounds() throws IOException{
        // Each line is a raw resource name resolved to an id, and an unknown name resolves to 0.
        // Any failure is swallowed, and an empty result falls back to the five built-in sounds in
        // this fixed order.
        gv.getSound_list().clear();
        BufferedReader input;
        String line;
        try {
            input = new BufferedReader(new InputStreamReader(openFileInput(gv.getF_selected_sounds())));
            while ((line = input.readLine()) != null) {
                gv.getSound_list().add(getResources().getIdentifier(line,"raw", getPackageName()));
            }
        } catch (Exception e) {
        }
        if(gv.getSound_list().size() == 0){
            gv.getSound_list().add(R.raw.neworder);
            gv.getSound_list().add(R.raw.ordersapply);
            gv.getSound_list().add(R.raw.message);
            gv.getSound_list().add(R.raw.newprorder);
            gv.getSound_list().add(R.raw.offline);
        }
    }

    //Функция открытия сохраненной стоимости за км
    private void open_tarif_km() throws IOException {
        // Each line is split on '|' into one row. The array is rebuilt one row larger for every
        // line, copying earlier rows, so n lines make n arrays. An empty file stores null, and a
        // missing file leaves the previous tariffs in gv.
        BufferedReader input;
        String line;
        String[][] tmp_tarif = null, tmp_tarif0 = null;
        int count = 0;
        try {
            input = new BufferedReader(new InputStreamReader(openFileInput(gv.getF_tarif_km())));
            while ((line = input.readLine()) != null) {
                count++;
                if (tmp_tarif != null)
                    tmp_tarif0 = tmp_tarif;
                tmp_tarif = new String[count][];
                if (tmp_tarif0 != null)
                    for (int i = 0; i < tmp_tarif0.length; i++)
                        tmp_tarif[i] = tmp_tarif0[i];
                tmp_tarif[count - 1] = line.split("\\|");
            }
            gv.setTarif_km(tmp_tarif);
        } catch (FileNotFoundException e) {
        }
    }

    //Функция открытия сохраненной стоимости за время
    private void open_tarif_time() throws IOException {
        // Same row-growth pattern as open_tarif_km, and it also logs each line under tarif_time.
        BufferedReader input;
        String line;
        String[][] tmp_tarif = null, tmp_tarif0 = null;
        int count = 0;
        try {
            input = new BufferedReader(new InputStreamReader(openFileInput(gv.getF_tarif_time())));
            while ((line = input.readLine()) != null) {
                count++;
                if (tmp_tarif != null)
                    tmp_tarif0 = tmp_tarif;
                tmp_tarif = new String[count][];
                if (tmp_tarif0 != null)
                    for (int i = 0; i < tmp_tarif0.length; i++)
                        tmp_tarif[i] = tmp_tarif0[i];
                tmp_tarif[count - 1] = line.split("\\|");
                Log.i("tarif_time",line);
            }
            gv.setTarif_time(tmp_tarif);
        } catch (FileNotFoundException e) {
        }
    }

    //Функция открытия сохраненной стоимости в зоне
    private void open_tarif_area() throws IOException {
        // Same row-growth pattern; getPrice_finish matches these rows by columns 0 and 1 and reads
        // the price from column 5.
        BufferedReader input;
        String line;
        String[][] tmp_tarif = null, tmp_tarif0 = null;
        int count = 0;
        try {
            input = new BufferedReader(new InputStreamReader(openFileInput(gv.getF_tarif_area())));
            while ((line = input.readLine()) != null) {
                count++;
                if (tmp_tarif != null)
                    tmp_tarif0 = tmp_tarif;
                tmp_tarif = new String[count][];
                if (tmp_tarif0 != null)
                    for (int i = 0; i < tmp_tarif0.length; i++)
                        tmp_tarif[i] = tmp_tarif0[i];
                tmp_tarif[count - 1] = line.split("\\|");
            }
            gv.setTarif_area(tmp_tarif);
        } catch (FileNotFoundException e) {
        }
    }

    //Функция открытия сохраненных границ зон
    private void open_area_border() throws IOException {
        // Same row-growth pattern; each row is an area id followed by the coordinate pairs that
        // getPrice_finish reads.
        BufferedReader input;
        String line;
        String[][] tmp_tarif = null, tmp_tarif0 = null;
        int count = 0;
        try {
            input = new BufferedReader(new InputStreamReader(openFileInput(gv.getF_area_border())));
            while ((line = input.readLine()) != null) {
                count++;
                if (tmp_tarif != null)
                    tmp_tarif0 = tmp_tarif;
                tmp_tarif = new String[count][];
                if (tmp_tarif0 != null)
                    for (int i = 0; i < tmp_tarif0.length; i++)
                        tmp_tarif[i] = tmp_tarif0[i];
                tmp_tarif[count - 1] = line.split("\\|");
            }
            gv.setArea_border(tmp_tarif);
        } catch (FileNotFoundException e) {
        }
    }

    //Функция открытия сохраненного списка заказов
    private void open_take_order() throws IOException {
        // Loads the pending query buffer written by writeOrderListToFile into fresh 100-slot
        // arrays: column 0 is the query and column 1 its id. Each line must hold both columns, and
        // at most 100 lines fit. An empty file leaves every slot null, and a missing file keeps
        // gv's current buffers.
        BufferedReader input;
        String line;
        String[][] tmp_tarif = null, tmp_tarif0 = null;
        int count = 0;
        try {
            input = new BufferedReader(new InputStreamReader(openFileInput(gv.getF_take_order())));
            while ((line = input.readLine()) != null) {
                count++;
                if (tmp_tarif != null)
                    tmp_tarif0 = tmp_tarif;
                tmp_tarif = new String[count][];
                if (tmp_tarif0 != null)
                    for (int i = 0; i < tmp_tarif0.length; i++)
                        tmp_tarif[i] = tmp_tarif0[i];
                tmp_tarif[count - 1] = line.split("\\|");
            }
            String tmp_url_take_order_list[] = new String[100];
            String tmp_url_take_order_id_list[] = new String[100];
            if (tmp_tarif != null) {
                for (int i = 0; i < tmp_tarif.length; i++) {
                    tmp_url_take_order_list[i] = tmp_tarif[i][0];
                    tmp_url_take_order_id_list[i] = tmp_tarif[i][1];
                }
            }
            gv.setURL_take_order_list(tmp_url_take_order_list);
            gv.setURL_take_order_id_list(tmp_url_take_order_id_list);
        } catch (FileNotFoundException e) {
        }
    }
//Функция открытия сохраненного списка левых заказов
    private void open_left_order() throws IOException {
        // Same as open_take_order, for the left-order buffer and its id list.
        BufferedReader input;
        String line;
        String[][] tmp_tarif = null, tmp_tarif0 = null;
        int count = 0;
        try {
            input = new BufferedReader(new InputStreamReader(openFileInput(gv.getF_left_order())));
            while ((line = input.readLine()) != null) {
                count++;
                if (tmp_tarif != null)
                    tmp_tarif0 = tmp_tarif;
                tmp_tarif = new String[count][];
                if (tmp_tarif0 != null)
                    for (int i = 0; i < tmp_tarif0.length; i++)
                        tmp_tarif[i] = tmp_tarif0[i];
                tmp_tarif[count - 1] = line.split("\\|");
            }
            String tmp_url_left_order_list[] = new String[100];
            String tmp_url_left_order_id_list[] = new String[100];
            if (tmp_tarif != null) {
                for (int i = 0; i < tmp_tarif.length; i++) {
                    tmp_url_left_order_list[i] = tmp_tarif[i][0];
                    tmp_url_left_order_id_list[i] = tmp_tarif[i][1];
                }
            }
            gv.setURL_left_order(tmp_url_left_order_list);
            gv.setURL_left_order_id(tmp_url_left_order_id_list);
        } catch (FileNotFoundException e) {
        }
    }
//функция открытия файла настроек
    private void open_file() throws IOException {
        // Joins the file's lines without separators, then splits on '|': address, key, login,
        // password, sound path, second address, second key, text size (100 when unparsable),
        // window delay (5000 when unparsable). saveSettings writes the same layout. A missing file
        // opens SetupActivity unless the screen was opened with shared text.
        BufferedReader input;
        String line;
        String str = "", strkey = "", strlogin = "", strpass = "";
        String[] ipPort = null;
        String strsound = "";
        String strip2 = "";        // для второго сервера
        String strkey2 = "";    // для второго сервера
        String[] ipPort2 = null; //для второго сервера
        String strTextSize = "";
        String strnew_order_window_delay = "";
        try {
            input = new BufferedReader(new InputStreamReader(openFileInput(gv.getF_setup())));
            while ((line = input.readLine()) != null) {
                str += line;
            }
            String[] settings = str.split("\\|");

            input.close();
            if (settings != null) if (settings.length >= 1) {
                str = settings[0];
                ipPort = str.split("\\.");
            }
            if (settings != null) {
                if (settings.length >= 2) {
                    strkey = settings[1];
                }
            }
            if (settings != null) {
                if (settings.length >= 3) {
                    strlogin = settings[2];
                }
            }
            if (settings != null) {
                if (settings.length >= 4) {
                    strpass = settings[3];
                }
            }
            if (settings != null) {
                if (settings.length >= 5) {
                    strsound = settings[4];
                }
            }
            if (settings != null) {
                if (settings.length >= 6) {
                    strip2 = settings[5];
                }
            }
            if (settings != null) {
                if (settings.length >= 7) {
                    strkey2 = settings[6];
                }
            }
            if (settings != null) {
                if (settings.length >= 8) {
                    try {
                        strTextSize = settings[7];
                        gv.setTextSize(Integer.parseInt(strTextSize));
                    } catch (Exception e) {
                        e.printStackTrace();
                        gv.setTextSize(100);
                    }
                }
            }
            if (settings != null) {
                if (settings.length >= 9) {
                    try {
                        strnew_order_window_delay = settings[8];
                        gv.setNew_order_window_delay(Integer.parseInt(strnew_order_window_delay));
                    } catch (Exception e) {
                        e.printStackTrace();
                        gv.setNew_order_window_delay(5000);
                    }
                }
            }

            // Each letter code counts only when it is not 1 and equals the key. Otherwise the
            // address must have four dot parts, every field must be non-empty, and a weighted sum
            // of the first three parts minus the fourth must equal the key. Any port after ':' in
            // the fourth part is dropped first. The key is parsed as an int in each check, so it
            // must be numeric.
            int valueKey = 1;
            int valueKey2 = 1;
            int valueKey3 = 1;
            valueKey = get_code(str);
            valueKey2 = get_code2(str);
            valueKey3 = get_code3(str);

            if (ipPort.length > 3) {
                if (ipPort[3].contains(":")) {
                    String str_help = ipPort[3].substring(0, ipPort[3].indexOf(":"));
                    ipPort[3] = str_help;
                }
            }
            if (ipPort != null) {
                if (( valueKey != 1 && valueKey == Integer.parseInt(strkey) ||
                        valueKey2 != 1 && valueKey2 == Integer.parseInt(strkey) ||
                        valueKey3 != 1 && valueKey3 == Integer.parseInt(strkey))

                        || (ipPort.length == 4 && strkey != "" && strlogin != "" && strpass != "" &&

                        Integer.parseInt(ipPort[0]) * 15 + Integer.parseInt(ipPort[1]) * 4 + +Integer.parseInt(ipPort[2]) * 1989 - Integer.parseInt(ipPort[3]) == Integer.parseInt(strkey))
                ) {
                    gv.setS_ip_address(str);
                    gv.setS_key(strkey);
                    gv.setS_login(strlogin);
                    gv.setS_pass(strpass);
                    gv.setS_sound_path(strsound);

                    // On the first accepted load, the active server address starts as the primary
                    // address.
                    if (gv.getS_ip_address_active() == ""){        // при первом запуске устанавливаем значения по умолчанию активных серверов
                        gv.setS_ip_address_active(gv.getS_ip_address());
                    }

                    valueKey = get_code(strip2);
                    valueKey2 = get_code2(strip2);
                    valueKey3 = get_code3(strip2);
                    ipPort2 = strip2.split("\\.");
                    if (ipPort2.length > 3) {
                        if (ipPort2[3].contains(":")) {
                            String str_help2 = ipPort2[3].substring(0, ipPort2[3].indexOf(":"));
                            ipPort2[3] = str_help2;
                        }
                    }
                    // The second server gets the same letter-code or formula test against key2;
                    // when both fail, or the address does not have four parts, both second-server
                    // fields are stored as "".
                    if (ipPort2 != null) {
                        if ((valueKey == 1 || valueKey != Integer.parseInt(strkey2)) &&
                                (valueKey2 == 1 || valueKey2 != Integer.parseInt(strkey2)) &&
                                (valueKey3 == 1 || valueKey3 != Integer.parseInt(strkey2))) {        // ключ не совпал ни с одним кодом

                            if (ipPort2.length != 4) {
                                gv.setS_ip_address2("");
                                gv.setS_key2("");
                            } else {                                            // здесь идет активация по адресу и ключу
                                if (strkey2 == "" || Integer.parseInt(ipPort2[0]) * 15 + Integer.parseInt(ipPort2[1]) * 4 + +Integer.parseInt(ipPort2[2]) * 1989 - Integer.parseInt(ipPort2[3]) != Integer.parseInt(strkey2)) {
                                    gv.setS_ip_address2("");
                                    gv.setS_key2("");
                                } else {
                                    gv.setS_ip_address2(strip2);
                                    gv.setS_key2(strkey2);
                                }
                            }
                        } else {        // ключ совпал с кодом
                            gv.setS_ip_address2(strip2);
                            gv.setS_key2(strkey2);
                        }
                    } else {
                        gv.setS_ip_address2("");
                        gv.setS_key2("");
                    }
                    // For one fixed primary address without a second server, a fixed second
                    // address and key are filled in and saved; the next block does the mirror
                    // case.
                    if (gv.getS_ip_address().equals("203.0.113.10") && gv.getS_ip_address2().equals("")) {
                        gv.setS_ip_address2("backup.example");
                        gv.setS_key2("7914");
                        saveSettings();
                    }
                    if (gv.getS_ip_address().equals("backup.example") && gv.getS_ip_address2().equals("")) {
                        gv.setS_ip_address2("203.0.113.10");
                        gv.setS_key2("227792");
                        saveSettings();
                    }
                } else {
                    // Rejected settings open SetupActivity unless the screen was opened with
                    // shared text, which brings its own credentials.
                    if (fromMultiDriver == false) {
                        startActivity(new Intent(this, SetupActivity.class));
                    }
                }
            }
        } catch (FileNotFoundException e) {
            if (fromMultiDriver == false) {
                startActivity(new Intent(this, SetupActivity.class));
            }
        }
    }

    /**
     * Checks gv's current addresses and keys with the open_file rules (here without requiring a
     * login or password). It sets the primary address as active, then overwrites the settings file
     * with the nine pipe-separated fields open_file reads. When the primary check fails, nothing
     * is written.
     */
    public void saveSettings(){
        int valueKey = 1;
        int valueKey2 = 1;
        int valueKey3 = 1;
        String str = gv.getS_ip_address();
        String strkey = gv.getS_key();
        String strip2 = gv.getS_ip_address2();
        String strkey2 = gv.getS_key2();
        String strlogin = gv.getS_login();
        String strpass = gv.getS_pass();
        String strsound = gv.getS_sound_path();
        valueKey = get_code(str);
        valueKey2 = get_code2(str);
        valueKey3 = get_code3(str);
        String[] ipPort = str.split("\\.");
        if (ipPort.length > 3) {
            if (ipPort[3].contains(":")) {
                String str_help = ipPort[3].substring(0, ipPort[3].indexOf(":"));
                ipPort[3] = str_help;
            }
        }
        if (ipPort != null) {
            if ((valueKey != 1 && valueKey == Integer.parseInt(strkey) ||
                    valueKey2 != 1 && valueKey2 == Integer.parseInt(strkey) ||
                    valueKey3 != 1 && valueKey3 == Integer.parseInt(strkey))

                    || (ipPort.length == 4 && strkey != "" &&
                    Integer.parseInt(ipPort[0]) * 15 + Integer.parseInt(ipPort[1]) * 4 + +Integer.parseInt(ipPort[2]) * 1989 - Integer.parseInt(ipPort[3]) == Integer.parseInt(strkey))
            ) {
                gv.setS_ip_address(str);
                gv.setS_ip_address_active(gv.getS_ip_address());
                gv.setS_key(strkey);
                gv.setS_login(strlogin);
                gv.setS_pass(strpass);
                gv.setS_sound_path(strsound);

                valueKey = get_code(strip2);
                valueKey2 = get_code2(strip2);
                valueKey3 = get_code3(strip2);
                String[] ipPort2 = strip2.split("\\.");
                if (ipPort2.length > 3) {
                    if (ipPort2[3].contains(":")) {
                        String str_help2 = ipPort2[3].substring(0, ipPort2[3].indexOf(":"));
                        ipPort2[3] = str_help2;
                    }
                }
                if (ipPort2 != null) {
                    if ((valueKey == 1 || valueKey != Integer.parseInt(strkey2)) &&
                            (valueKey2 == 1 || valueKey2 != Integer.parseInt(strkey2)) &&
                            (valueKey3 == 1 || valueKey3 != Integer.parseInt(strkey2)))        // ключ не совпал ни с одним кодом

                    {
                        if (ipPort2.length != 4)
                        {
                            gv.setS_ip_address2("");
                            gv.setS_key2("");
                        } else                                            // здесь идет активация по адресу и ключу
                        {
                            if (strkey2 == "" || Integer.parseInt(ipPort2[0]) * 15 + Integer.parseInt(ipPort2[1]) * 4 + +Integer.parseInt(ipPort2[2]) * 1989 - Integer.parseInt(ipPort2[3]) != Integer.parseInt(strkey2)) {
                                gv.setS_ip_address2("");
                                gv.setS_key2("");
                            } else {
                                gv.setS_ip_address2(strip2);
                                gv.setS_key2(strkey2);
                            }
                        }
                    } else        // ключ совпал с кодом
                    {
                        gv.setS_ip_address2(strip2);
                        gv.setS_key2(strkey2);
                    }
                } else {
                    gv.setS_ip_address2("");
                    gv.setS_key2("");
                }
                str = gv.getS_ip_address() + "|" + gv.getS_key() + "|" + gv.getS_login() + "|" +
                        gv.getS_pass() + "|" + gv.getS_sound_path() + "|" + gv.getS_ip_address2() + "|" +
                        gv.getS_key2() + "|" + gv.getTextSize() + "|" + gv.getNew_order_window_delay();
                try {
                    FileOutputStream fOut = openFileOutput(gv.getF_setup(), MODE_PRIVATE);
                    fOut.write(str.getBytes());
                    fOut.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Multiplies 1 by a value from 1 to 9 for each listed lowercase letter and ignores all other
     * characters: "we" gives 1*2*3 = 6. A text of only digits, dots and colons gives 1, which
     * callers treat as no code, and large products wrap around in int.
     */
    private int get_code(String ip) {
        int result = 1;
        for (int i = 0; i < ip.length(); i++) {
            if (ip.substring(i, i + 1).equals("q")) {
                result = result * 1;
            }
            if (ip.substring(i, i + 1).equals("w")) {
                result = result * 2;
            }
            if (ip.substring(i, i + 1).equals("e")) {
                result = result * 3;
            }
            if (ip.substring(i, i + 1).equals("r")) {
                result = result * 4;
            }
            if (ip.substring(i, i + 1).equals("t")) {
                result = result * 5;
            }
            if (ip.substring(i, i + 1).equals("y")) {
                result = result * 6;
            }
            if (ip.substring(i, i + 1).equals("u")) {
                result = result * 7;
            }
            if (ip.substring(i, i + 1).equals("i")) {
                result = result * 8;
            }
            if (ip.substring(i, i + 1).equals("o")) {
                result = result * 9;
            }
            if (ip.substring(i, i + 1).equals("p")) {
                result = result * 1;
            }
            if (ip.substring(i, i + 1).equals("a")) {
                result = result * 2;
            }
            if (ip.substring(i, i + 1).equals("s")) {
                result = result * 3;
            }
            if (ip.substring(i, i + 1).equals("d")) {
                result = result * 4;
            }
            if (ip.substring(i, i + 1).equals("f")) {
                result = result * 5;
            }
            if (ip.substring(i, i + 1).equals("g")) {
                result = result * 6;
            }
            if (ip.substring(i, i + 1).equals("h")) {
                result = result * 7;
            }
            if (ip.substring(i, i + 1).equals("j")) {
                result = result * 8;
            }
            if (ip.substring(i, i + 1).equals("k")) {
                result = result * 9;
            }
            if (ip.substring(i, i + 1).equals("l")) {
                result = result * 1;
            }
            if (ip.substring(i, i + 1).equals("z")) {
                result = result * 2;
            }
            if (ip.substring(i, i + 1).equals("x")) {
                result = result * 3;
            }
            if (ip.substring(i, i + 1).equals("c")) {
                result = result * 4;
            }
            if (ip.substring(i, i + 1).equals("v")) {
                result = result * 5;
            }
            if (ip.substring(i, i + 1).equals("b")) {
                result = result * 6;
            }
            if (ip.substring(i, i + 1).equals("n")) {
                result = result * 7;
            }
            if (ip.substring(i, i + 1).equals("m")) {
                result = result * 8;
            }
        }
        return result;
    }

    /**
     * Unlike get_code, it adds for some letters and multiplies for others; ':' adds 9, and every
     * other character, digits and dots included, doubles the result.
     */
    private int get_code2(String ip) {
        int result = 1;
        for (int i = 0; i < ip.length(); i++) {
            if (ip.substring(i, i + 1).equals("q")) {
                result = result + 1;
            } else if (ip.substring(i, i + 1).equals("w")) {
                result = result * 2;
            } else if (ip.substring(i, i + 1).equals("e")) {
                result = result * 3;
            } else if (ip.substring(i, i + 1).equals("r")) {
                result = result * 4;
            } else if (ip.substring(i, i + 1).equals("t")) {
                result = result + 5;
            } else if (ip.substring(i, i + 1).equals("y")) {
                result = result + 6;
            } else if (ip.substring(i, i + 1).equals("u")) {
                result = result + 7;
            } else if (ip.substring(i, i + 1).equals("i")) {
                result = result + 8;
            } else if (ip.substring(i, i + 1).equals("o")) {
                result = result + 9;
            } else if (ip.substring(i, i + 1).equals("p")) {
                result = result + 1;
            } else if (ip.substring(i, i + 1).equals("a")) {
                result = result * 2;
            } else if (ip.substring(i, i + 1).equals("s")) {
                result = result * 3;
            } else if (ip.substring(i, i + 1).equals("d")) {
                result = result * 4;
            } else if (ip.substring(i, i + 1).equals("f")) {
                result = result + 5;
            } else if (ip.substring(i, i + 1).equals("g")) {
                result = result + 6;
            } else if (ip.substring(i, i + 1).equals("h")) {
                result = result + 7;
            } else if (ip.substring(i, i + 1).equals("j")) {
                result = result + 8;
            } else if (ip.substring(i, i + 1).equals("k")) {
                result = result + 9;
            } else if (ip.substring(i, i + 1).equals("l")) {
                result = result + 1;
            } else if (ip.substring(i, i + 1).equals("z")) {
                result = result * 2;
            } else if (ip.substring(i, i + 1).equals("x")) {
                result = result * 3;
            } else if (ip.substring(i, i + 1).equals("c")) {
                result = result * 4;
            } else if (ip.substring(i, i + 1).equals("v")) {
                result = result + 5;
            } else if (ip.substring(i, i + 1).equals("b")) {
                result = result + 6;
            } else if (ip.substring(i, i + 1).equals("n")) {
                result = result + 7;
            } else if (ip.substring(i, i + 1).equals("m")) {
                result = result + 8;
            } else if (ip.substring(i, i + 1).equals(":")) {
                result = result + 9;
            } else {
                // любой другой символ (цифры, точка) удваивает результат
                result = result * 2;
            }
        }
        return result;
    }

    /**
     * Uses the same letter multipliers as get_code, so for any input it returns the same value.
     */
    private int get_code3(String ip) {
        int result = 1;
        for (int i = 0; i < ip.length(); i++) {
            if (ip.substring(i, i + 1).equals("q")) {
                result = result * 1;
            }
            if (ip.substring(i, i + 1).equals("w")) {
                result = result * 2;
            }
            if (ip.substring(i, i + 1).equals("e")) {
                result = result * 3;
            }
            if (ip.substring(i, i + 1).equals("r")) {
                result = result * 4;
            }
            if (ip.substring(i, i + 1).equals("t")) {
                result = result * 5;
            }
            if (ip.substring(i, i + 1).equals("y")) {
                result = result * 6;
            }
            if (ip.substring(i, i + 1).equals("u")) {
                result = result * 7;
            }
            if (ip.substring(i, i + 1).equals("i")) {
                result = result * 8;
            }
            if (ip.substring(i, i + 1).equals("o")) {
                result = result * 9;
            }
            if (ip.substring(i, i + 1).equals("p")) {
                result = result * 1;
            }
            if (ip.substring(i, i + 1).equals("a")) {
                result = result * 2;
            }
            if (ip.substring(i, i + 1).equals("s")) {
                result = result * 3;
            }
            if (ip.substring(i, i + 1).equals("d")) {
                result = result * 4;
            }
            if (ip.substring(i, i + 1).equals("f")) {
                result = result * 5;
            }
            if (ip.substring(i, i + 1).equals("g")) {
                result = result * 6;
            }
            if (ip.substring(i, i + 1).equals("h")) {
                result = result * 7;
            }
            if (ip.substring(i, i + 1).equals("j")) {
                result = result * 8;
            }
            if (ip.substring(i, i + 1).equals("k")) {
                result = result * 9;
            }
            if (ip.substring(i, i + 1).equals("l")) {
                result = result * 1;
            }
            if (ip.substring(i, i + 1).equals("z")) {
                result = result * 2;
            }
            if (ip.substring(i, i + 1).equals("x")) {
                result = result * 3;
            }
            if (ip.substring(i, i + 1).equals("c")) {
                result = result * 4;
            }
            if (ip.substring(i, i + 1).equals("v")) {
                result = result * 5;
            }
            if (ip.substring(i, i + 1).equals("b")) {
                result = result * 6;
            }
            if (ip.substring(i, i + 1).equals("n")) {
                result = result * 7;
            }
            if (ip.substring(i, i + 1).equals("m")) {
                result = result * 8;
            }
        }
        return result;
    }

    /**
     * Builds the SOS dialog for id 0 and the pause dialog for id 1. showDialog creates each once
     * and reuses it, so onPrepareDialog changes the pause title before each showing.
     */
    protected Dialog onCreateDialog(int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (id == 0) {
            builder.setTitle(R.string.t_ask_sos);
            builder.setMessage("");
            builder.setIcon(R.drawable.ic_sos_on);
        } else if (id == 1) {
            builder.setTitle(R.string.t_ask_pause);
            builder.setMessage("");
            builder.setIcon(R.drawable.ic_pause_on);
        }
        builder.setPositiveButton(R.string.btn_yes, dialogClickListener);
        builder.setNegativeButton(R.string.btn_no, dialogClickListener);
        return builder.create();
    }
    /**
     * Id of the dialog shown last, set in onPrepareDialog, so the shared click listener knows
     * whether a "yes" means SOS or pause.
     */
    int dialog_type = 0;
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case Dialog.BUTTON_POSITIVE:
                    // For pause, status 0 queues a request for 1 and status 1 queues a request for
                    // 0; both set status 3 and disable the button. button_work_status handles only
                    // 0 and 1, so the button keeps its text and stays disabled until gv's status
                    // returns to one of them.
                    if (dialog_type == 0) {
                        gv.setURL_sos("&set_sos=1");
                    } else if (dialog_type == 1) {
                        if (gv.getWork_status() == 0) {
                            gv.setURL_set_work_status("&set_work_status=1");
                            gv.setWork_status(3);
                            btn_pause.setEnabled(false);
                        } else if (gv.getWork_status() == 1) {
                            gv.setURL_set_work_status("&set_work_status=0");
                            gv.setWork_status(3);
                            btn_pause.setEnabled(false);
                        }
                    }
                    break;
                case Dialog.BUTTON_NEGATIVE:
                    break;
            }
        }
    };

    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Records the id first so the listener sees the right type; the pause title shows
        // ask-pause at status 0 and ask-start at status 1.
        this.dialog_type = id;
        if (id == 1) {
            if (gv.getWork_status() == 0) {
                AlertDialog d = (AlertDialog) dialog;
                d.setTitle(R.string.t_ask_pause);
                d.setIcon(R.drawable.ic_pause_on);
            } else if (gv.getWork_status() == 1) {
                AlertDialog d = (AlertDialog) dialog;
                d.setTitle(R.string.t_ask_start);
                d.setIcon(R.drawable.ic_pause);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Stops the service and clears work_application so check_service does not restart it, then
     * ends the process with System.exit.
     */
    private void closeApplication() {
        stopService(new Intent(this, ServiceAction.class));
        gv.setWork_application(0);
        finish();
        System.exit(1);
    }

    @Override
    public void onStart() {
        active = true;
        // Each tick sleeps one second, then posts; because the post comes before the loop
        // re-checks, one more tick can arrive after onStop.
        timer = new Thread(new Runnable() {  // таймер для задач
            public void run() {
                // a timer replaced by a later onStart ends, even if active is true again
                while (active && timer == Thread.currentThread()) {        // цикл работает до остановки активности (onStop)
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
        super.onStart();
        // The test1 view is hidden again on every start.
        View view = findViewById(R.id.test1);
        view.setVisibility(View.GONE);
    }

    @Override
    public void onStop() {
        // Clearing the flag and the thread reference both end the running loop after its current
        // sleep.
        active = false;
        timer = null;
        super.onStop();
    }

    private boolean mDestroyed = false;

    @Override
    protected void onDestroy() {
        // Re-arms the GPS prompt that onResume shows, which a user's cancel had turned off, for
        // the next time this screen is created in the same process.
        gv.need_check_work_with_gps = true;
        mDestroyed = true;
        super.onDestroy();
    }

    @SuppressLint("MissingPermission")
    @Override
    protected void onResume() {
        // Records this screen as the last activity, then sizes each menu button from the textSize
        // percent in integer sp: 100 gives 13 and 150 gives 1950/100 = 19.
        writeLastActivity(getBaseContext(), MenuActivity.class);
        Button orderButton = findViewById(R.id.btn_order);
        orderButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize() * 13 / 100);
        orderButton.setText(orderButton.getText(), TextView.BufferType.SPANNABLE);
        Button trackerButton = findViewById(R.id.btn_tracker);
        trackerButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize() * 13 / 100);
        trackerButton.setText(trackerButton.getText(), TextView.BufferType.SPANNABLE);
        Button sectorButton = findViewById(R.id.btn_sector);
        sectorButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize() * 13 / 100);
        sectorButton.setText(sectorButton.getText(), TextView.BufferType.SPANNABLE);
        Button mapButton = findViewById(R.id.btn_map);
        mapButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize() * 13 / 100);
        mapButton.setText(mapButton.getText(), TextView.BufferType.SPANNABLE);
        Button accountButton = findViewById(R.id.btn_account);
        accountButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize() * 13 / 100);
        accountButton.setText(accountButton.getText(), TextView.BufferType.SPANNABLE);
        Button msgButton = findViewById(R.id.btn_msg);
        msgButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize() * 13 / 100);
        msgButton.setText(msgButton.getText(), TextView.BufferType.SPANNABLE);
        Button pauseButton = findViewById(R.id.btn_pause);
        pauseButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize() * 13 / 100);
        pauseButton.setText(pauseButton.getText(), TextView.BufferType.SPANNABLE);
        Button ratingButton = findViewById(R.id.btn_rating);
        ratingButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize() * 13 / 100);
        ratingButton.setText(ratingButton.getText(), TextView.BufferType.SPANNABLE);
        Button sosButton = findViewById(R.id.btn_sos);
        sosButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize() * 13 / 100);
        sosButton.setText(sosButton.getText(), TextView.BufferType.SPANNABLE);
        Button lightButton = findViewById(R.id.btn_light);
        lightButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize() * 13 / 100);
        lightButton.setText(lightButton.getText(), TextView.BufferType.SPANNABLE);
        Button setupButton = findViewById(R.id.btn_setup);
        setupButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize() * 13 / 100);
        setupButton.setText(setupButton.getText(), TextView.BufferType.SPANNABLE);
        Button closeButton = findViewById(R.id.btn_close);
        closeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize() * 13 / 100);
        closeButton.setText(closeButton.getText(), TextView.BufferType.SPANNABLE);

        /**
         *  Проверки GPS и поддельного местоположения
         */
        if (gv.get_my_fake_gps()) {
            // The GPS and mock-location checks run only when get_my_fake_gps is true.
            LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

            /**
             *  Если требуется завершить программу
             */
            if (gv.need_finish_app) {
                // The finish request is cleared before closing, so it acts once.
                gv.need_finish_app = false;
                closeApplication();
            } else {
                /**
                 *  Если проверка на включение GPS разрешена
                 */
                if (gv.need_check_work_with_gps) {
                    // The legacy provider list is read here but used only on Android 12 and older.
                    String provider = Settings.Secure.getString(getContentResolver(),
                            Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
                    boolean gpsOn = false;
                    try {
                        gpsOn = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Log.e("MenuActivity", gpsOn+" +++"+android.os.Build.VERSION.SDK_INT);
                    // Above Android 11 only the GPS provider state counts; on older versions the
                    // provider list must also contain "gps".
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                        if (!gpsOn) {
                            AlertDialog.Builder build = new AlertDialog.Builder(this);
                            build.setMessage(getResources().getString(R.string.t_turn_on_gps));
                            build.setPositiveButton(getResources().getString(R.string.btn_setup_gps),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                            startActivity(myIntent);
                                        }
                                    });
                            build.setNegativeButton(getString(R.string.btn_cancel2),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Cancel closes the app when work_with_gps is "t";
                                            // otherwise the prompt is off until onDestroy turns it
                                            // back on.
                                            if (gv.getWork_with_gps().equals("t")) {
                                                closeApplication();
                                            } else {
                                                gv.need_check_work_with_gps = false;
                                            }
                                        }
                                    });
                            build.setCancelable(false);
                            build.show();
                        }
                    } else {
                        if (!gpsOn || provider == null || !provider.contains("gps")) {
                            AlertDialog.Builder build = new AlertDialog.Builder(this);
                            build.setMessage(getResources().getString(R.string.t_turn_on_gps));
                            build.setPositiveButton(getResources().getString(R.string.btn_setup_gps),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                            startActivity(myIntent);
                                        }
                                    });
                            build.setNegativeButton(getString(R.string.btn_cancel2),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (gv.getWork_with_gps().equals("t")) {
                                                closeApplication();
                                            } else {
                                                gv.need_check_work_with_gps = false;
                                            }
                                        }
                                    });
                            build.setCancelable(false);
                            build.show();
                        }
                    }
                }
            }
            // When isFakeGpsAllowed is true and mock locations are on, or the last GPS fix is
            // marked as mocked, update_http is cleared, so check_my_order opens no assignment
            // dialog. A non-cancelable dialog then sends the user to developer settings.
            if (gv.isFakeGpsAllowed(this) && (MockLocationUtils.isMockLocationEnabled(this)
                    || MockLocationUtils.isMockLocation(manager != null ?
                    manager.getLastKnownLocation(LocationManager.GPS_PROVIDER) : null))) {
                gv.setUpdate_http(false);
                AlertDialog.Builder bld = new AlertDialog.Builder(this);
                bld.setMessage(R.string.mock_location_message);
                bld.setCancelable(false);
                bld.setPositiveButton(getResources().getString(R.string.btn_setup_gps),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startActivity(new Intent(android.provider.Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
                                dialog.dismiss();
                            }
                        });
                bld.show();
            }
        }
        super.onResume();
    }
    /** Функции обработки нажатий на кнопки  */
    public void btn_close_Click(View v) {
        // With btn_exit "f", the app closes without asking about an active trip; otherwise a
        // running trip is closed through orderClosing after confirmation, and only then does the
        // shutdown start.
        if (gv.getBtn_exit().equals("f")) {
            getCorrectCloseApp();
        } else {
            if (gv.isTracker_on()) {
                final AlertDialog.Builder build = new AlertDialog.Builder(context);
                build.setTitle(R.string.t_attention).setMessage(R.string.t_you_have_active_order).setIcon(android.R.drawable.stat_notify_error).setCancelable(false)
                        .setNegativeButton(context.getResources().getString(R.string.btn_no), null)
                        .setPositiveButton(context.getResources().getString(R.string.btn_yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                orderClosing();
                                getCorrectCloseApp();
                            }
                        });
                AlertDialog alert = build.create();

                alert.show();

            } else {
                getCorrectCloseApp();
            }
        }
    }

    //Корректное завершение приложения
    private void getCorrectCloseApp(){

        // CheckBuffer2 shows the spinner in onStart. In onFinal it clears all notifications,
        // dismisses the spinner unless the activity is already destroyed, and exits the process.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("");
        progressDialog.setMessage(getString(R.string.t_please_wait_before_exit));
        progressDialog.setIndeterminate(true);    // установлена индикация ожидания выполнения процесса
        progressDialog.setCancelable(false);        // недоступна отмена прогресса

        new CheckBuffer2(gv, new CheckBuffer2.OnBuffersListener() {
            @Override
            public void onStart() {
                progressDialog.show();
            }

            @Override
            public void onFinal() {
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                if (notificationManager!= null) {
                    notificationManager.cancelAll();
                }
                if (!mDestroyed && progressDialog != null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
                closeApplication();
            }
        });

    }
    public void btn_light_Click(View v) {
        // Toggles only between 0 and 1; any other style value is left unchanged.
        if (gv.getStyle_light() == 1) {
            gv.setStyle_light(0);
            setStyle();
        } else if (gv.getStyle_light() == 0) {
            gv.setStyle_light(1);
            setStyle();
        }
    }
    public void btn_order_Click(View v) {
        startActivity(new Intent(this, OrderActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
    }
    public void btn_map_Click(View v) {
        // The map opens only after a nonzero latitude is known; until then a wait-for-GPS toast is
        // shown.
        if (gv.getLatitude() == 0 || gv.getLatitude() == 0)
            Toast.makeText(getApplicationContext(), getString(R.string.t_wait_gps), Toast.LENGTH_SHORT).show();
        else
            startActivity(new Intent(this, MapForm.class));
    }

    public void btn_sectors_Click(View v) {
        startActivity(new Intent(this, SectorsActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
    }
    public void btn_setup_Click(View v) {
        Intent goToSettings = new Intent(this, SetupActivity.class);
        // The btnSettings extra of 1 tells SetupActivity it was opened from the menu rather than
        // after a failed settings check.
        goToSettings.putExtra("btnSettings", 1);
        startActivity(goToSettings);
    }
    public void btn_msg_Click(View v) {
        startActivity(new Intent(this, MessageActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
    }

    public void btn_tracker_Click(View v) {
        startActivity(new Intent(this, TrackerActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT).putExtra(TrackerActivity.BUNDLE_SWITCH_SECTOR, false));
    }

    public void btn_account_Click(View v) {
        // Sets the login query, then opens the account screen on tab 0; the rating button uses tab
        // 2.
        gv.setURL_login("&log_in=1");
        startActivity(new Intent(this, AccountAndRatingActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT).putExtra(AccountAndRatingActivity.BUNDLE_KEY_OPEN, 0));
    }

    public void btn_rating_Click(View v) {
        // With a discount active, the button opens the discount URL in a WebView, or shows a toast
        // when no URL is set. Otherwise ratings open only when the main rating is not 0.
        if (gv.isDiscountActive()) {
            if (gv.getDiscountUrl() != null && !gv.getDiscountUrl().isEmpty()) {
                Intent intent = new Intent(this, WebViewActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                        .putExtra(WebViewActivity.BUNDLE_PARAMS, Uri.parse(gv.getDiscountUrl()).buildUpon().build());
                startActivity(intent);
            } else {
                Toast.makeText(getApplicationContext(), R.string.parameters_alert, Toast.LENGTH_LONG).show();
            }
            return;
        }

        if (gv.getAccount_main_rating() != 0) {
            gv.setURL_login("&log_in=1");
            startActivity(new Intent(this, AccountAndRatingActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT).putExtra(AccountAndRatingActivity.BUNDLE_KEY_OPEN, 2));
        } else
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.t_no_rates), Toast.LENGTH_LONG).show();
    }
    public void btn_pause_Click(View v) {
        // Uses dialog id 1, so onPrepareDialog sets the title from the current work status.
        showDialog(1);
    }
//Изменение статуса работы: пауза / активен
    public void button_work_status() {
        // Called every tick: status 0 shows the pause label with a plain icon, and status 1 shows
        // the resume label with a green icon (a darker green on the light style). Other status
        // values leave the views unchanged.
        Button pauseButton = findViewById(R.id.btn_pause);
        ImageView ic_pause = findViewById(R.id.ic_pause);
        if (gv.getWork_status() == 0) {
            pauseButton.setText(R.string.btn_pause);
            int color;
            if (gv.getStyle_light() != 1) {
                color = android.graphics.Color.WHITE;
            } else {
                color = android.graphics.Color.BLACK;
            }
            ic_pause.setColorFilter(color);
            if (gv.getBtn_cofee().equals("f"))
                pauseButton.setEnabled(false);
            else
                pauseButton.setEnabled(true);
        } else if (gv.getWork_status() == 1) {
            pauseButton.setText(R.string.btn_stop_pause);
            int color;
            if (gv.getStyle_light() != 1) {
                color = android.graphics.Color.GREEN;
            } else {
                color = android.graphics.Color.rgb(0, 185, 30);
            }
            ic_pause.setColorFilter(color);
            if (gv.getBtn_cofee().equals("f"))
                pauseButton.setEnabled(false);
            else
                pauseButton.setEnabled(true);
        }
    }
/** Проверка на наличие принятого заказа */
    private void check_my_order() {
        // The sector label comes from the first sinfo row: names longer than 8 characters are cut
        // to 7 plus a dot, so "Central District" with count 3 gives "Central., 3" and the t_s
        // suffix. setText runs only when the text changed, because this runs every second.
        if (gv.getSinfo() != null) {
            Button sectorButton = findViewById(R.id.btn_sector);
            String sectorText = "";
            if (gv.getSinfo().length > 0) {
                if (gv.getSinfo()[0].length > 0) {
                    if (gv.getSinfo()[0][0].length() > 0) {
                        if (gv.getSinfo()[0][0].length() > 8) {
                            sectorText = gv.getSinfo()[0][0].substring(0, 7) + "., " + gv.getSinfo()[0][1] + getString(R.string.t_s);
                        } else {
                            sectorText = gv.getSinfo()[0][0] + ", " + gv.getSinfo()[0][1] + getString(R.string.t_s);
                        }
                        if (!sectorButton.getText().equals(sectorText)) {
                            sectorButton.setText(sectorText);
                        }
                    }
                    else {
                        if (!sectorButton.getText().equals(getString(R.string.btn_sector))) {
                            sectorButton.setText(getString(R.string.btn_sector));
                        }
                    }
                } else {
                    if (!sectorButton.getText().equals(getString(R.string.btn_sector))) {
                        sectorButton.setText(getString(R.string.btn_sector));
                    }
                }
            } else {
                if (!sectorButton.getText().equals(getString(R.string.btn_sector))) {
                    sectorButton.setText(getString(R.string.btn_sector));
                }
            }
            if (gv.getBtn_cofee().equals("f")) {
                btn_pause.setEnabled(false);
            }
        }
        // The rating button shows a fuel icon and the refuel label while a discount is active, and
        // the SOS label uses the custom help text when one is set.
        ImageView ic_rating = findViewById(R.id.ic_rating);
        ic_rating.setImageResource(gv.isDiscountActive() ? R.drawable.ic_fuel : R.drawable.ic_rating);
        String ratingBtnText = getString(R.string.btn_rating);
        if (gv.getAccount_rating() != null && gv.getAccount_main_rating() != 0) {
            ratingBtnText = String.format("%s, %s", getString(R.string.btn_rating), gv.getAccount_main_rating());
        }
        ((Button) findViewById(R.id.btn_rating)).setText(gv.isDiscountActive() ? getString(R.string.refuel) : ratingBtnText);
        ((Button) findViewById(R.id.btn_sos)).setText(gv.isHelpBtnEmpty() ? getString(R.string.btn_sos) : gv.getHelpBtn());
        // An assigned order opens an accept dialog only when update_http is set and the dialog
        // type is 0. Clearing update_http first makes it open once per update. Field 13 set to
        // "1", or automatic arrival time, selects the extended dialog.
        if ((gv.getOrder_assigned() != null) && (gv.getUpdate_http()) && gv.getAssign_order_dialog_type() == 0) {
            gv.setUpdate_http(false);
            if (gv.getOrder_assigned()[0].length > 13) {
                if (gv.getOrder_assigned()[0][13] != null) {
                    if (gv.getOrder_assigned()[0][13].equals("1") || gv.getAuto_calc_time_arriving().equals("t")) {
                        startActivity(new Intent(this, Dialog_order_accept_adv.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                    } else
                        startActivity(new Intent(this, Dialog_order_accept.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } else
                    startActivity(new Intent(this, Dialog_order_accept.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } else
                startActivity(new Intent(this, Dialog_order_accept.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }

        // The new-order flag is consumed, and the new-orders tab is marked before OrderActivity is
        // brought forward.
        if (gv.getNew_order()) {
            gv.setNew_order(false);
            gv.setTab_new_order(true);
            startActivity(new Intent(this, OrderActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Tracks payment for the order: the spinner shows on start. On a change it is dismissed, and
     * unpaid data opens PaymentDialog with its currency, sum, URL and SMS flag. onFinal closes
     * TrackerActivity, which orderClosing left open when payment was pending.
     */
    public void getPaymentWaiting(String order_id, String sum) {
        final ProgressDialog progress_dialog = new ProgressDialog(this);
        progress_dialog.setCanceledOnTouchOutside(false);
        progress_dialog.setMessage(getString(R.string.pay_waiting));
        ObserverPaymentRequest observer = new ObserverPaymentRequest(this, gv, order_id, new ObserverPaymentRequest.OnObservedChanges() {
            @Override
            public void onStart(Context context) {
                progress_dialog.show();
            }

            @Override
            public void onChanges(Context context, ObserverPaymentRequest.UnpaidModel unpaidModel) {
                if (!mDestroyed && progress_dialog != null) {
                    if (progress_dialog.isShowing()) {
                        progress_dialog.dismiss();
                    }
                }
                if (unpaidModel != null) {
                    Intent i = new Intent(context, PaymentDialog.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                            .putExtra(PaymentDialog.BUNDLE_KEY_WAIT_CASH_PAYMENT, true)
                            .putExtra(PaymentDialog.BUNDLE_KEY_CUR, unpaidModel.getCurrency())
                            .putExtra(PaymentDialog.BUNDLE_KEY_SUM, unpaidModel.getValue())
                            .putExtra(PaymentDialog.BUNDLE_KEY_URL, unpaidModel.getUrl())
                            .putExtra(PaymentDialog.BUNDLE_KEY_SMS_VISIBLE, unpaidModel.isSMSAvailable());
                    startActivity(i);
                }
            }

            @Override
            public void onFinal() {
                if (!mDestroyed && progress_dialog != null) {
                    if (progress_dialog.isShowing()) {
                        progress_dialog.dismiss();
                    }
                }
                if (TrackerActivity.activity != null) {
                    TrackerActivity.activity.finish();
                }
            }
        });
    }

    /**
     * The LocationListener callbacks have empty bodies, so location events reaching this activity
     * are ignored.
     */
    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
