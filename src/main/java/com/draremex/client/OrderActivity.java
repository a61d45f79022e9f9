/*
 * Runs a driver's order screen with three tabs: free orders, pre-orders and the driver's accepted
 * orders. In landscape, when the map setting is on, it also shows an osmdroid map with the
 * driver's arrow, order points and routes. A background thread wakes once a second and posts to a
 * main-thread Handler. That Handler rebuilds all three lists from the string arrays held in the
 * shared Global_vars object, restarts the background service if it has gone quiet, refreshes the
 * tracker readouts and moves the map. Taps on rows append request query fragments to arrays in
 * Global_vars or open confirmation activities, whose results come back through onActivityResult.
 * Order ids the driver swipes away are stored in SharedPreferences and filtered out of the free
 * list before each redraw.
 */
package com.draremex.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.draremex.data.Global_vars;
import com.draremex.map.MyTileSource;
import com.draremex.map.TileSourceMap;
import com.draremex.map.YandexTilesOverlay;
import com.draremex.other.Adapter_NewAdress;
import com.draremex.other.Calc;
import com.draremex.other.MockLocationUtils;
import com.draremex.other.NavigationApps;
import com.draremex.other.OrderContentUtil;
import com.draremex.other.Utilities;
import com.draremex.other.dialogs.Dialog_order_accept;
import com.draremex.other.dialogs.Dialog_order_accept_adv;
import com.draremex.other.dialogs.Dialog_order_cancel_reason;
import com.draremex.other.dialogs.Dialogstar;
import com.draremex.other.map.PointsAddress;
import com.draremex.pojo.classes.NewJsonOrder;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.osmdroid.bonuspack.routing.OSRMRoadManager;
import org.osmdroid.bonuspack.routing.Road;
import org.osmdroid.bonuspack.routing.RoadManager;
import org.osmdroid.config.Configuration;
import org.osmdroid.config.IConfigurationProvider;
import org.osmdroid.events.DelayedMapListener;
import org.osmdroid.events.MapListener;
import org.osmdroid.events.ScrollEvent;
import org.osmdroid.events.ZoomEvent;
import org.osmdroid.tileprovider.MapTileProviderBasic;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapController;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.Polyline;

/**
 * Keeps all screen state in instance fields shared by the timer handler, the three list adapters
 * and the map code. Everything here runs on the main thread except the ticker thread and the
 * route-building threads started from update_positions.
 */
public class OrderActivity extends Activity {

    /**
     * The application object cast to Global_vars. It is assigned at the top of onCreate and read
     * throughout, so no method of this class may run before onCreate. It is static so that
     * getContext can return it without an instance.
     */
    static Global_vars gv;
    /**
     * Id passed to showDialog. onCreateDialog builds this dialog the first time it is used, and
     * onPrepareDialog refreshes its title and message before every showing.
     */
    final int DIALOG_EXIT = 1;
    /**
     * Static so adapter code and listeners can ask which tab is current. Tab index 2 is the
     * accepted-orders tab: several click handlers check getCurrentTab() against 2 to decide
     * between taking an order and reporting arrival.
     */
    public static TabHost mTabHost;

    /**
     * Free-order list. Its row positions match the rows of gv.getOrder_list() after
     * filterHiddenOrders has run, and onPrepareDialog and the swipe handler rely on that match.
     */
    private ListView listOrder;
    /**
     * Pre-order list, built from gv.getPr_order_list(). A tap here sets list_type to 1 so the
     * dialog reads the pre-order array.
     */
    private ListView listPrOrder;
    /**
     * Accepted-order list, built from gv.getMy_order_list() with the phone-row layouts that carry
     * the action buttons.
     */
    private ListView listMyOrder;

    /**
     * The ticker thread tests this before each one-second cycle. onStop also interrupts the sleep,
     * but the interrupted cycle still sends one message before the loop re-checks the flag.
     */
    boolean active = true;//флаг остановки активити
    /**
     * Labels of the three tabs. checkAndUpdate rewrites them each tick to the tab name followed by
     * the row count in brackets.
     */
    TextView tab;
    TextView tab2;
    TextView tab3;


    //ADDITIONAL FOR MAP
    public MapView mMapView;
    /**
     * Order markers on the map, looked up by order id. It is created only on the map branch of
     * onCreate, so code that reads it runs only when orientation is 2.
     */
    PointsAddress points;
    /**
     * Scratch value: the distance from the driver to the start of the locked accepted order
     * currently being processed in updateMyOrderList.
     */
    double distance_to_start_order;
    /**
     * Overlays added for free-order points. Entries are appended here and never read back.
     */
    List<Overlay> overlayList = new ArrayList<>();
    /**
     * The driver's arrow marker. update_positions rotates and moves it, and the route code removes
     * and re-adds it so that it is drawn after, and therefore above, newer overlays.
     */
    Marker startMarker;
    /**
     * One formatted elapsed-time string per accepted order whose column 26 holds a full timestamp.
     * It is cleared and rebuilt on every call to updateMyOrderList.
     */
    ArrayList<String> waitTime = new ArrayList<String>();
    /**
     * Distance to the order start for each accepted order, by position. A locked row holds the
     * distance times 1000; any other row holds 0.0.
     */
    List<Double> is_locked_list_distance = new ArrayList<>();
    /**
     * For each accepted order, by position, whether the order's column 29 is "t". getView disables
     * the arrival buttons of a locked row while the driver is farther away than
     * gv.getdist_strt_order().
     */
    List<Boolean> is_locked_list = new ArrayList<>();
    /**
     * Static flag, true between onStart and onStop, so other classes can tell whether this screen
     * is in the foreground.
     */
    public static boolean activity_is_active;
    /**
     * Written by the order_distance case of setViewText on each bind. The row text does not use
     * it.
     */
    double distance_to_start_someorder = 0.0;

    /**
     * id_order_select holds the id of the order that the last tap, dialog or button targets.
     * myClickListener and the result handlers read it, so each handler sets it before opening a
     * dialog or activity.
     */
    String order_distance, id_order_select;
    /**
     * 0 for the free list and 1 for the pre-order list. It is set before showDialog so that
     * onPrepareDialog reads the matching array and myClickListener queues the request.
     */
    int list_type;

    /**
     * Tracker readouts. They exist only in order_tracker_layout and stay null with the plain
     * layout; the calculate callbacks check for null before writing.
     */
    TextView textTimeWaitOrder, textDistanceOrder, textSummOrder;
    /**
     * The ticker thread. A new one is made in each onStart and dropped in onStop, so at most one
     * ticker should be running while the screen is visible.
     */
    Thread timer;
    /**
     * Main-thread handler that receives the one-second ticks and runs the whole refresh.
     */
    Handler handler;
    /**
     * Set to 2 only when the map is actually shown. checkAndUpdate calls update_positions only in
     * that case, which keeps map code from touching a null points object.
     */
    int orientation = 0;

    /**
     * The driver's previous position, used to work out the arrow heading. Both start at 0, so the
     * first heading is measured from (0,0).
     */
    double last_Lat = 0.0, last_Lon = 0.0;
    /**
     * set_center makes each tick recentre the map until the user scrolls. first_launch makes the
     * map centre once, on the first tick that has a position.
     */
    boolean set_center = false, first_launch = true;
    /**
     * True when the starting intent carries the extra "multi_driver" set to true. onCreate then
     * opens the accepted-orders tab.
     */
    boolean open_my_orders = false;

    /**
     * Preference file ORDERS_HIDE_PREF_NAME, whose string set "ordersHide" lists hidden free-order
     * ids.
     */
    private SharedPreferences shPrefsOrdersHide;
    /**
     * In-memory copy of the stored hidden-id set. saveHideOrdersToPrefsAndUpdateOrderList adds ids
     * to it and writes the whole set back.
     */
    private Set<String> ordersHide = new HashSet<String>();
    public static final String ORDERS_HIDE_PREF_NAME = "ORDERS_HIDE_PREF_NAME";
    /**
     * Ids swiped once but not yet hidden. The first swipe on an order only adds its id here; a
     * later swipe on the same order animates the row and hides it, and the save removes the id
     * from this set.
     */
    private Set<String> tempOrdersHide = new HashSet<String>();

    /**
     * Route points for the driver route: the current position, then the customer location. They
     * are rebuilt for each new accepted order before the route thread starts.
     */
    ArrayList waypoints = new ArrayList();
    /**
     * Route points for the customer route: the customer location, then the stops parsed from the
     * order's column 28.
     */
    ArrayList waypoints2 = new ArrayList();
    /**
     * While true, every tick animates the map to the driver. Touching the map clears it, and the
     * my-location button sets it again.
     */
    boolean autoCamera = true;
    /**
     * Route polylines by order id. A hit here stops update_positions from requesting the route
     * again for that order.
     */
    Map<Integer, Polyline> pathOverlay = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Puts osmdroid's base folder and tile cache under the app cache directory. This is done
        // before setContentView inflates the MapView, so the view uses these paths.
        final IConfigurationProvider osmConf = Configuration.getInstance();
        File basePath = new File(getCacheDir().getAbsolutePath(), "osmdroid");
        osmConf.setOsmdroidBasePath(basePath);
        File tileCache = new File(osmConf.getOsmdroidBasePath().getAbsolutePath(), "tile");
        osmConf.setOsmdroidTileCache(tileCache);
        //для экрана не гаснул
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // gv is set before super.onCreate and before any other line that reads it.
        gv = (Global_vars)getApplicationContext();//получаем данные из своего глобального хранилища

        super.onCreate(savedInstanceState);
        // With no extras the accepted tab is not forced. Otherwise the "multi_driver" boolean
        // decides, and a missing key reads as false.
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            open_my_orders = false;
        } else {
            open_my_orders = extras.getBoolean("multi_driver");
        }

        // Loads the hidden ids before the first checkAndUpdate below, which filters the free list.
        initHideOrdersPrefsAndRead();

        // With the tracker on or active, the tracker layout is used and its three readouts get the
        // digital font asset. Any other case uses order_layout, where the readouts are absent and
        // stay null.
        if(gv.isTracker_on() || gv.isTrackerActive()) {
            setContentView(R.layout.order_tracker_layout);
            Typeface digitalFont = Typeface.createFromAsset(this.getAssets(), "fonts/DS-DIGIB.TTF");
            textTimeWaitOrder = findViewById(R.id.textTimeWaitOrder);
            textDistanceOrder = findViewById(R.id.textDistanceOrder);
            textSummOrder = findViewById(R.id.textSummOrder);
            textTimeWaitOrder.setTypeface(digitalFont);
            textDistanceOrder.setTypeface(digitalFont);
            textSummOrder.setTypeface(digitalFont);
        } else
            setContentView(R.layout.order_layout);

        // The light style swaps the root background. Other style values keep the layout's default.
        if (gv.getStyle_light() == 1){
            LinearLayout orderLayout = findViewById(R.id.ll_order);
            orderLayout.setBackgroundResource(R.drawable.background_white);
        }

        listOrder = findViewById(R.id.listOrder);
        // Each list gets its own adapter. The adapter holds no rows until checkAndUpdate calls
        // setDataChanged on it.
        listOrder.setAdapter(new OrderAdapter(this));
        listOrder.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        listPrOrder = findViewById(R.id.listPrOrder);
        listPrOrder.setAdapter(new OrderAdapter(this));
        listPrOrder.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        listMyOrder = findViewById(R.id.listMyOrder);
        listMyOrder.setAdapter(new OrderAdapter(this));
        listMyOrder.setChoiceMode(ListView.CHOICE_MODE_SINGLE);


        mTabHost = findViewById(android.R.id.tabhost);
        // When the tab changes, the title becomes the tab tag, which is the tab's display name.
        // check_my_order may replace the title on the next tick when sector info exists.
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            @Override
            public void onTabChanged(String tabId) {//при смене вкладки
                setTitle(tabId);
            }
        });

        // A TabHost found by id must have setup() called before tabs are added. Without it, addTab
        // fails.
        mTabHost.setup();
        mTabHost.getTabWidget().setDividerDrawable(R.drawable.tab_divider);

        //Для создания своих табов
        setupTab(mTabHost, getString(R.string.tab_order), R.id.tab1, R.drawable.ic_tab_order);
        // The three tabs are added in a fixed order, so indices 0, 1 and 2 are free, pre-order and
        // accepted throughout the class.
        setupTab(mTabHost, getString(R.string.tab_pr_order), R.id.tab2, R.drawable.ic_tab_prorder);
        setupTab(mTabHost, getString(R.string.tab_my_order), R.id.tab3, R.drawable.ic_tab_myorder);

        // The label views exist only after the tabs are added, so these lookups must stay after
        // the setupTab calls.
        tab = mTabHost.getTabWidget().getChildTabViewAt(0).findViewById(R.id.tabsText);
        tab2 = mTabHost.getTabWidget().getChildTabViewAt(1).findViewById(R.id.tabsText);
        tab3 = mTabHost.getTabWidget().getChildTabViewAt(2).findViewById(R.id.tabsText);

        // Opens the accepted tab if accepted orders already exist or a new-order flag is pending.
        // The flag is cleared so the switch happens once.
        if (gv.getMy_order_list() != null || gv.getTab_new_order()) {
            mTabHost.setCurrentTab(2);
            gv.setTab_new_order(false);
        }
        // First fill of the lists and tab counts, so the screen is not empty during the first
        // second before the ticker fires.
        checkAndUpdate();

        for (int i = 0; i < mTabHost.getTabWidget().getTabCount(); i++) {//цикл по вкладкам
            final TextView tv = mTabHost.getTabWidget().getChildTabViewAt(i).findViewById(R.id.tabsText);
            // Tab text size follows the user's text-size setting at 12 percent of
            // gv.getTextSize(). For example, a setting of 100 gives 12 sp.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize() * 12/100);
            tv.setText(tv.getText(), TextView.BufferType.SPANNABLE);
        }
        // In landscape the tab icons are hidden to leave height for the lists and the map.
        if (getResources().getConfiguration().orientation
                == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
            for (int i = 0; i < mTabHost.getTabWidget().getTabCount(); i++) {//цикл по вкладкам
                final ImageView img = mTabHost.getTabWidget().getChildTabViewAt(i).findViewById(R.id.tabsImage);
                img.setVisibility(View.GONE);
            }
        }
        // The multi_driver extra opens the accepted tab even when the check above did not.
        if (open_my_orders)
            mTabHost.setCurrentTab(2);

        //MAP
        mMapView = findViewById(R.id.map_order);
        // The map appears only in landscape, with the show-map setting "t", and with a non-zero
        // current position. Landscape without these hides both the map and its container.
        if (getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE
                && gv.getT_show_map_in_orders().equals("t")
                && gv.getLatitude() != 0.0 && gv.getLongitude() != 0.0) {
            // Marks the map as live, which turns on update_positions in checkAndUpdate.
            orientation = 2;
            if (mMapView != null) {
                mMapView.setBuiltInZoomControls(true);
                mMapView.setMultiTouchControls(true);
                mMapView.setVisibility(View.VISIBLE);

                // osmdroid sends this value as the HTTP user agent for tile requests; here it is
                // the app's application id.
                Configuration.getInstance().setUserAgentValue(BuildConfig.APPLICATION_ID);
                // Rotates the map by the angle held in gv.
                mMapView.setMapOrientation(gv.getDegrees());

                // Map type 2 installs a custom tile source (zoom 0 to 23, 256-pixel PNG tiles,
                // four URL templates) as the tiles overlay. Every other type gets its tile source
                // from TileSourceMap.
                if (gv.getMap_type() == 2) {//Yandex
                    MyTileSource yandex = new MyTileSource("YandexMap",
                            0,
                            23,
                            256,
                            ".png",
                            "http://vec01.maps.yandex.net/tiles?l=map&v=2.28.0&x={x}&y={y}&z={z}&lang=ru-RU",
                            "https://vec02.maps.yandex.net/tiles?l=map&v=2.26.0-0&x={x}&y={y}&z={z}",
                            "https://vec03.maps.yandex.net/tiles?l=map&v=2.26.0-0&x={x}&y={y}&z={z}",
                            "https://vec04.maps.yandex.net/tiles?l=map&v=2.26.0-0&x={x}&y={y}&z={z}"
                    );
                    MapTileProviderBasic base_yandex = new MapTileProviderBasic(getApplicationContext());
                    base_yandex.setTileSource(yandex);
                    YandexTilesOverlay overlay = new YandexTilesOverlay(base_yandex, getApplicationContext());
                    mMapView.getOverlayManager().setTilesOverlay(overlay);
                } else {
                    mMapView.setTileSource(new TileSourceMap(gv).getTileSourceMap());
                }

                // Any touch on the map stops the automatic follow and shows the my-location
                // button. Activity.onTouchEvent returns false by default, so the map still handles
                // the gesture itself.
                mMapView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        autoCamera = false;
                        findViewById(R.id.my_location).setVisibility(View.VISIBLE);
                        return onTouchEvent(event);
                    }
                });

                MapController mapController = (MapController) mMapView.getController();
                // Starts at zoom 15 centred on the current position.
                mapController.setZoom(15);

                GeoPoint center_point = new GeoPoint(gv.getLatitude(), gv.getLongitude());
                mapController.setCenter(center_point);

                //добавление маркера-стрелки
                startMarker = new Marker(mMapView);
                Drawable icon = getResources().getDrawable(R.drawable.direction);
                startMarker.setIcon(icon);
                GeoPoint startPoint = new GeoPoint(gv.getLatitude(), gv.getLongitude());
                startMarker.setPosition(startPoint);
                startMarker.setAnchor(0.5f, 0.5f);
                startMarker.setInfoWindow(null);
                mMapView.getOverlays().add(startMarker);

                mMapView.invalidate();
                if (gv.getLatitude() != 0.0 && gv.getLatitude() != 0.0) {
                    mapController.animateTo(new GeoPoint(gv.getLatitude(), gv.getLongitude()));
                }
                // points is created only here, together with orientation 2.
                points = new PointsAddress(gv);
                // The scroll callback is delayed by 100 ms. Any scroll clears set_center, so ticks
                // stop recentring after the user pans. Zoom events are accepted and ignored.
                mMapView.addMapListener(new DelayedMapListener(new MapListener() {
                    @Override
                    public boolean onScroll(ScrollEvent event) {
                        set_center = false;
                        return true;
                    }
                    @Override
                    public boolean onZoom(final ZoomEvent event) {
                        return true;
                    }
                }, 100));
            }
        } else if (getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape without the map setting or a position hides the map and its container,
            // leaving the lists the full width.
            if (mMapView != null) {
                mMapView.setVisibility(View.GONE);
            }
            RelativeLayout lay = findViewById(R.id.layout_map_order);
            if (lay != null) {
                lay.setVisibility(View.GONE);
            }
        }
        // Created on the main thread, so handleMessage runs there and may touch views. Each tick
        // refreshes the lists, checks the service and refreshes the tracker readouts, then follows
        // the driver only while autoCamera is on.
        handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                checkAndUpdate();
                check_service();
                calculate();

                if (autoCamera) {
                    if (mMapView != null)
                        mMapView.getController().animateTo(new GeoPoint(gv.getLatitude(), gv.getLongitude()));
                }
            }
        };
        //MAP end

        listPrOrder.setOnItemClickListener(new AdapterView.OnItemClickListener() {//обработчик нажатия
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                list_type = 1;
                id_list = position;
                OrderModel order_item = ((OrderAdapter)listPrOrder.getAdapter()).getItem(position);

                // With confirmation off ("f"), the request is queued straight away. The loop finds
                // the first null slot in the request array, and the fragment carries the order id.
                if (gv.getD_take_order_confirm().equals("f")) {
                    //отправляем ответ - хочу взять этот заказ
                    id_order_select = order_item.getIdOrder();
                    int count = 0;
                    while (gv.getURL_set_order_list()[count] != null){
                        count++;
                    }
                    gv.getURL_set_order_list()[count] = "&set_order=1&id_order=" + id_order_select;
                    Toast toast = Toast.makeText(getApplicationContext(),
                            getString(R.string.t_responded_order) + "\n" +
                                    order_item.getNameOrder(),
                            Toast.LENGTH_LONG);
                    // Enlarges the toast message to 23 sp by reaching into the toast's own view.
                    ViewGroup group = (ViewGroup)toast.getView();
                    TextView messageTextView = (TextView)group.getChildAt(0);
                    messageTextView.setTextSize(23);
                    toast.show();
                } else
                    showDialog(DIALOG_EXIT);//иначе спрашиваем

            }
        });
        //** определяем нужно ли включить сервис и запускаем его**//
        if (gv.getWork_service() == 0) {
            startService(new Intent(this, ServiceAction.class));
        }
        // With the tracker on, the readouts are filled once now instead of waiting for the first
        // tick.
        if (gv.isTracker_on()) {
            calculate();
        }

        ///////////показать диалоговое окно с оценкой поездки//////
        SharedPreferences prefs1 = getSharedPreferences("StarDialog", Context.MODE_PRIVATE);
        String starOrderId = prefs1.getString("id_star_order", "-1");
        boolean isComments = prefs1.getBoolean("isComments", false);
        String name = prefs1.getString("id_star_order_name", "-1");
        gv.set_last_order_adress(name);

        // With no active order, the rating dialog opens when isComments is set and an id is
        // stored. With an active order it opens only if, in addition, the active order's id
        // differs from gv's last order. Before opening, the stored id becomes the last order.
        if (gv.getMy_order_active() == null) {
            if (isComments && (!starOrderId.equals("-1"))) {
                gv.set_last_order(starOrderId);
                startActivity(new Intent(this, Dialogstar.class)
                        .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
            }

        } else {
            if (isComments && (!starOrderId.equals("-1"))&&!(gv.getMy_order_active()[0].equals(gv.get_last_order()))) {
                gv.set_last_order(starOrderId);
                startActivity(new Intent(this, Dialogstar.class)
                        .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            Bundle bundle = null;
            switch (requestCode) {
                case ClientInActivityMyOrder.REQUEST_CODE_OK:
                // Both arrival confirmations finish this screen once they succeed.
                case OnPositionActivity.REQUEST_CODE_OK:
                    finish();
                // A cancel reason comes back under BUNDLE_RESULT. It is queued as a "take_order=5"
                // request with the reason string appended.
                case Dialog_order_cancel_reason.REQUEST_CODE_OK:
                    if (data != null) {
                        bundle = data.getExtras();
                    } else {
                        bundle = new Bundle();
                    }
                    if (bundle != null && bundle.containsKey(Dialog_order_cancel_reason.BUNDLE_RESULT)) {
                        String reason = bundle.getString(Dialog_order_cancel_reason.BUNDLE_RESULT);
                        int count = 0;
                        // Finds the first free slot but stops at the last index. For example, with
                        // length 5 and slots 0 to 2 used, count ends at 3; with every slot used it
                        // ends at 4 and that slot is overwritten.
                        while (gv.getURL_take_order_list()[count] != null && count < gv.getURL_take_order_list().length - 1){
                            count++;
                        }
                        gv.getURL_take_order_list()[count] = "&take_order=5" + reason;
                        // The matching slot of the id list gets a random number from 0 to 998,
                        // stored as a string next to the request.
                        Random rand = new Random();
                        int random = rand.nextInt(999);
                        gv.getURL_take_order_id_list()[count] = String.valueOf(random);
                    }
                    break;
            }
        }
    }
    /**
     * Opens the hide preferences and replaces ordersHide with a copy of the stored set when the
     * key exists. Otherwise the current in-memory set is kept.
     */
    private void initHideOrdersPrefsAndRead() {
        shPrefsOrdersHide = getSharedPreferences(ORDERS_HIDE_PREF_NAME, Activity.MODE_PRIVATE);
        if (shPrefsOrdersHide.contains("ordersHide")) {
            // a copy: the set preferences return must not be changed, or a changed set compares
            // equal to it and is never written
            ordersHide = new HashSet<String>(shPrefsOrdersHide.getStringSet("ordersHide", null));
        }
    }
    /**
     * Hides one free order: adds its id to the stored set, forgets the pending swipe, writes the
     * set and redraws. commit writes synchronously, so the set is stored before checkAndUpdate
     * filters.
     */
    private void saveHideOrdersToPrefsAndUpdateOrderList(String orderId) {
        if (shPrefsOrdersHide == null)
            initHideOrdersPrefsAndRead();
        // ordersHide is the app's own copy of the stored set; putting it back stores the change.
        ordersHide.add(orderId);
        tempOrdersHide.remove(orderId);
        shPrefsOrdersHide.edit().putStringSet("ordersHide", ordersHide).commit();
        checkAndUpdate();
    }
    /**
     * Removes hidden ids from gv.getOrder_list() and writes the shorter array back into gv, so
     * every later reader of that array sees it filtered. The set is re-read from preferences on
     * each call. If there is no stored set, or the list is null or empty, nothing changes.
     */
    public void filterHiddenOrders() {

        ArrayList<String[]> arrayList = new ArrayList<>();
        String[][] arrayOrders = gv.getOrder_list();
        Set<String> ordersHide = shPrefsOrdersHide.getStringSet("ordersHide", null);

        if (arrayOrders == null || arrayOrders.length == 0 || ordersHide == null) return;

        // Column 0 of each order row is its id. For example, with rows {"11",...}, {"12",...},
        // {"13",...} and stored {"12"}, the new array holds the rows for 11 and 13, in order.
        for (int i = 0; i < arrayOrders.length; i++) {
            if (!ordersHide.contains(arrayOrders[i][0])) {
                arrayList.add(arrayOrders[i]);
            }
        }
        int i = 0;
        String[][] newArrOrders = new String[arrayList.size()][];

        while (i < newArrOrders.length) {
            newArrOrders[i] = arrayList.get(i);
            i++;
        }
        gv.setOrder_list(newArrOrders);
    }

    /**
     * Runs each tick. When work_application is 1 and the service's timestamp is more than 10 000
     * ms old, the service is stopped, started again and the timestamp reset, so a restart is tried
     * at most once every 10 s.
     */
    private void check_service() {
        if (gv.getWork_application() == 1) {
            if (System.currentTimeMillis() - gv.getTime_service() > 10 * 1000) {// если сервис не вызывался более 10 сек, то вызываем его
                stopService(new Intent(this, ServiceAction.class));//cтоп сервис
                startService(new Intent(this, ServiceAction.class));
                gv.setTime_service(System.currentTimeMillis());
            }
        }
    }


    /**
     * Button handler. With a known position it recentres the map, hides the button and turns the
     * follow mode back on. set_center is set even without a position.
     */
    public void onClickMyLocation(View v) {
        set_center = true;
        if (gv.getLatitude() != 0.0 && gv.getLongitude() != 0.0) {
            GeoPoint center_point = new GeoPoint(gv.getLatitude(), gv.getLongitude());
            mMapView.getController().animateTo(center_point);
            findViewById(R.id.my_location).setVisibility(View.INVISIBLE);
            autoCamera = true;
        }
    }

    /**
     * The tag doubles as the tab's display text, which is why onTabChanged can put it in the
     * title.
     */
    private void setupTab(final TabHost tabHost, final String tag, final int content, final int icon) {
        final TabHost.TabSpec tabSpec = tabHost.newTabSpec(tag).setIndicator(createTabView(tabHost.getContext(), tag, icon));
        tabSpec.setContent(content);
        tabHost.addTab(tabSpec);
    }

    /**
     * Inflates one tab indicator with text and icon. With any style other than light, the icon is
     * tinted white.
     */
    private View createTabView(final Context context, final String text, final int icon) {
        final View view = LayoutInflater.from(context).inflate(R.layout.tabs_bg, null);
        TextView tv = view.findViewById(R.id.tabsText);
        ImageView img = view.findViewById(R.id.tabsImage);
        tv.setText(text);
        img.setImageResource(icon);

        if (gv.getStyle_light() != 1){
            img.setColorFilter(Color.WHITE);
        }

        return view;
    }

    /**
     * Returns the application object, so callers get a context that outlives this activity.
     */
    public static Context getContext() {//Получаем контекст
        return gv;
    }


    /**
     * Row index of the last tapped order. onPrepareDialog uses it as an index into gv's order
     * arrays, so it must match a row of the array chosen by list_type.
     */
    int id_list = 0;

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_EXIT:// диалог для взятия/отказа заказа
                AlertDialog.Builder adb = new AlertDialog.Builder(this);
                adb.setTitle(R.string.t_ask_get_order);
                // An empty message is set at creation so that AlertDialog creates its message
                // view. A message set later in onPrepareDialog is shown only if one was set when
                // the dialog was created.
                adb.setMessage("");

                adb.setIcon(android.R.drawable.ic_dialog_info);

                adb.setPositiveButton(R.string.btn_yes, myClickListener);//кнопки + и -
                adb.setNegativeButton(R.string.btn_no, myClickListener);
                dialog = adb.create();
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        try {
            switch (id) {
                case DIALOG_EXIT:
                    if (list_type == 0) { // Если обычный список
                        String[][] order_list = gv.getOrder_list();
                        dialog.setTitle(R.string.t_ask_get_order);
                        if (order_list != null) {
                            if (order_list.length != 0) {
                                if (order_list[id_list] != null) {
                                    if (order_list[id_list].length >= 3) {
                                        if (order_list[id_list][2] != null) {
                                            String str = order_list[id_list][2];
                                            if (order_list[id_list][3].length() > 0) { // Если есть адрес квартиры, добавляем
                                                str += " - " + order_list[id_list][3];
                                            }
                                            if (order_list[id_list][4].length() > 0) { // Если есть комментарий, добавляем
                                                str += "\n" + order_list[id_list][4];
                                            }
                                            ((AlertDialog) dialog).setMessage(str);
                                            id_order_select = order_list[id_list][0];
                                        }
                                    }
                                }
                            }
                        }
                    }
                    if (list_type == 1) { // Если предварительный
                        String[][] order_list = gv.getPr_order_list();
                        dialog.setTitle(R.string.t_ask_get_order);
                        if (order_list != null) {
                            if (order_list.length != 0) {
                                if (order_list[id_list] != null) {
                                    if (order_list[id_list].length >= 3) {
                                        if (order_list[id_list][2] != null) {
                                            String str = order_list[id_list][2];
                                            if (order_list[id_list][3].length() > 0) { // Если есть адрес квартиры, добавляем
                                                str += " - " + order_list[id_list][3];
                                            }
                                            if (order_list[id_list][4].length() > 0) {
                                                str += "\n" + order_list[id_list][4];
                                            }
                                            if (order_list[id_list][5].length() > 0) {
                                                str += "\n" + order_list[id_list][5];
                                            }
                                            ((AlertDialog) dialog).setMessage(str);
                                            id_order_select = order_list[id_list][0];
                                        }
                                    }
                                }
                            }
                        }
                    }
                    break;
            }
        } catch (Exception exception) {
            Log.e("OrderActivity", "Error: " + exception.getMessage());
        }
    }

    // обработчик диалогового окна
    DialogInterface.OnClickListener myClickListener = new DialogInterface.OnClickListener() {//обработчик диалога выбора
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {

                case Dialog.BUTTON_POSITIVE://нажата кнопка +

                    if (list_type == 0) {//пеоеключение в зависимости от флага списка
                        int count = 0;
                        while (gv.getURL_set_order_list()[count] != null) {
                            count++;
                        }

                        gv.getURL_set_order_list()[count] = "&set_order=1&id_order=" + id_order_select;
                    }
                    if (list_type == 1) {
                        int count = 0;
                        while (gv.getURL_set_order_list()[count] != null) {
                            count++;
                        }
                        gv.getURL_set_order_list()[count] = "&set_order=1&id_order=" + id_order_select;
                    }
                    break;
                case Dialog.BUTTON_NEGATIVE:
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onStart() {//при возабновлении
        active = true;
        activity_is_active = true;

        // Background ticker. It only sends an empty message each second, so all UI work happens in
        // handler on the main thread. The loop ends when onStop clears active.
        timer = new Thread(new Runnable() {//обработчик локального таймера. Позволяет обновлять данные внутри программы раз в секунду
            @Override
            public void run() {
                while (active) {
                    try {
                        TimeUnit.SECONDS.sleep(1);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // An empty message is enough: the handler ignores its contents and runs the
                    // full refresh.
                    handler.sendEmptyMessage(0);
                }
            }
        });
        timer.start();

        super.onStart();
    }

    @Override
    public void onStop() {//при сворачивании
        active = false;
        activity_is_active = false;
        if (timer != null && !timer.isInterrupted()) {
            timer.interrupt();
        }
        timer = null;
        super.onStop();
    }

    @Override
    public void onResume() {
        initHideOrdersPrefsAndRead();

        MenuActivity.writeLastActivity(getBaseContext(), OrderActivity.class);
        //обработчик поддельного GPS
        if (gv.get_my_fake_gps()) {
            LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // need_check_work_with_gps starts the GPS check. The dialog's Cancel button turns it
            // off when GPS is not required.
            if (gv.need_check_work_with_gps) {
                // The allowed-providers setting is read for the check used on older systems.
                String provider = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
                boolean gps_enabled = false;
                if (lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    gps_enabled = true;
                }
                try {
                    gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                Log.e("OrderActivity", gps_enabled + " +++" + android.os.Build.VERSION.SDK_INT);
                // On systems newer than R only the GPS provider flag is used. On older ones the
                // dialog also shows when the allowed-providers string is missing or lacks "gps".
                if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.R) {
                    if(!gps_enabled){//if gps is disabled

                        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        final String action = Settings.ACTION_LOCATION_SOURCE_SETTINGS;
                        final String message = getResources().getString(R.string.t_turn_on_gps);

                        builder.setMessage(message)
                                .setPositiveButton(getResources().getString(R.string.btn_setup_gps),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface d, int id) {
                                                Intent intent = new Intent(action);
                                                startActivity(intent);
                                            }
                                        });
                        builder.setNegativeButton(getString(R.string.btn_cancel2),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Cancel closes this screen when working with GPS is
                                        // required ("t"). Otherwise it stops further GPS prompts.
                                        if (gv.getWork_with_gps().equals("t")) {
                                            finish();
                                        } else {
                                            gv.need_check_work_with_gps = false;
                                        }
                                    }
                                });
                        // The dialog cannot be dismissed with Back, so the driver must choose one
                        // of the two buttons.
                        builder.setCancelable(false);
                        builder.show();
                    }
                } else if (!gps_enabled || (provider == null || !provider.contains("gps"))) {//if gps is disabled

                    final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    final String action = Settings.ACTION_LOCATION_SOURCE_SETTINGS;
                    final String message = getResources().getString(R.string.t_turn_on_gps);

                    builder.setMessage(message)
                            .setPositiveButton(getResources().getString(R.string.btn_setup_gps),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface d, int id) {
                                            Intent intent = new Intent(action);
                                            startActivity(intent);
                                        }
                                    });
                    builder.setNegativeButton(getString(R.string.btn_cancel2),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    if (gv.getWork_with_gps().equals("t")) {
                                        finish();
                                    } else {
                                        gv.need_check_work_with_gps = false;
                                    }
                                }
                            });
                    builder.setCancelable(false);
                    builder.show();
                }
            }
            // When gv reports fake GPS allowed and a mock location is found (mock setting on, or
            // the last GPS fix marked as mock), HTTP updates are turned off and a dialog that
            // cannot be dismissed sends the driver to developer settings.
            if (gv.isFakeGpsAllowed(this) && (MockLocationUtils.isMockLocationEnabled(this)
                    || MockLocationUtils.isMockLocation(lm != null
                    ? lm.getLastKnownLocation(LocationManager.GPS_PROVIDER) : null))) {
                gv.setUpdate_http(false);
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.mock_location_message);
                builder.setCancelable(false);
                builder.setPositiveButton(getResources().getString(R.string.btn_setup_gps),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface d, int id) {
                                startActivity(new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
                                d.dismiss();
                            }
                        });
                builder.show();
            }
        }
        super.onResume();
    }

    /**
     * Turns horizontal drags into onSwipe(isRight) calls. Subclasses override onSwipe, and the
     * base version does nothing.
     */
    class OnSwipeTouchListener implements View.OnTouchListener {
        final GestureDetector gestureDetector;

        OnSwipeTouchListener(Context cxt) {
            gestureDetector = new GestureDetector(cxt, new GestureListener());

            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
        }

        public boolean onTouch(View v, MotionEvent event) {
            return gestureDetector.onTouchEvent(event);
        }

        public void onSwipe(boolean isRight) {
        }

        private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

            /**
             * Minimum horizontal travel in pixels between the down event and the current event.
             */
            private static final int SWIPE_THRESHOLD = 60;

            @Override
            public boolean onDown(MotionEvent e) {
                return super.onDown(e);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                boolean result = false;
                try {
                    // Compares the current point with the down point, so the distance adds up over
                    // the whole drag. For example, down at x=100 and now at x=170 gives 70, which
                    // is past the threshold, so it counts as a right swipe.
                    float diffX = e2.getX() - e1.getX();
                    if (Math.abs(diffX) > SWIPE_THRESHOLD) {
                        if (diffX > 0) {
                            onSwipe(true);
                        } else {
                            onSwipe(false);
                        }
                        result = true;
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                return result;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                boolean result = false;
                try {
                    float diffX = e2.getX() - e1.getX();

                    if (Math.abs(diffX) > SWIPE_THRESHOLD) {
                        if (diffX > 0) {
                            onSwipe(true);
                        } else {
                            onSwipe(false);
                        }
                        result = true;
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                return result;
            }
        }
    }


    /**
     * Button handler that closes the screen.
     */
    public void btn_close_Click(View view) {
        finish();
    }

    /**
     * Opens the tracker screen with sector switching off and closes this one.
     */
    public void openTrackerClick(View v) {
        startActivity(new Intent(this, TrackerActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                .putExtra(TrackerActivity.BUNDLE_SWITCH_SECTOR, false));
        finish();
    }

    /**
     * One refresh: filter hidden orders, relabel the tabs, rebuild all three lists, check the
     * assigned-order dialog and, when the map is live, refresh the map. Filtering must come before
     * updateOrderList so the list and gv.getOrder_list() keep the same row order.
     */
    private void checkAndUpdate() {

        filterHiddenOrders();

        // The counts come from the adapters before the update calls below, so they show the lists
        // as built on the previous call.
        tab.setText(getString(R.string.tab_order) + " (" + Integer.toString(listOrder.getCount()) + ")");
        tab2.setText(getString(R.string.tab_pr_order) + " (" + Integer.toString(listPrOrder.getCount()) + ")");
        tab3.setText(getString(R.string.tab_my_order) + " (" + Integer.toString(listMyOrder.getCount()) + ")");

        updateOrderList(listOrder, gv.getOrder_list(), false);
        updateOrderList(listPrOrder, gv.getPr_order_list(), true);
        updateMyOrderList(listMyOrder, gv.getMy_order_list());

        check_my_order();
        // When a new-order flag is set and accepted orders exist, the flag is cleared and the
        // accepted tab opened. While no accepted orders exist, the flag waits.
        if (gv.getNew_order()) {
            if (gv.getMy_order_list() != null) {
                gv.setNew_order(false);
                mTabHost.setCurrentTab(2);
            }
        }
        if (orientation == 2) {
            update_positions();
        }
    }
    /**
     * Heading in degrees, in the range 0 up to (but not including) 360, computed with atan2 on the
     * change in the second argument over the change in the first. update_positions passes latitude
     * as X and longitude as Y. For example, equal increases in both give 45.
     */
    public double getAngle(double endX, double endY, double startX, double startY) {
        double angle = Math.atan2(endY - startY, endX - startX);
        angle = Math.toDegrees(angle);
        if (angle < 0) {
            angle += 360;
        }
        return angle;
    }

    /**
     * Returns a new bitmap rotated by angle degrees with filtering; the source bitmap is left as
     * it was.
     */
    public static Bitmap RotateMyBitmap(Bitmap mbitmap, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(mbitmap, 0, 0, mbitmap.getWidth(), mbitmap.getHeight(), matrix, true);
    }
    /**
     * Refreshes the map each tick: turns and moves the driver arrow, recentres when asked, drops
     * points of orders that have left the lists, and adds or updates points for free and accepted
     * orders. Accepted orders also get routes and numbered stop markers, built once per order id.
     */
    private void update_positions() {
        if (gv.getLatitude() != 0.0 && gv.getLongitude() != 0.0) {
            // Heading from the previous to the current position. A result of 0, including no
            // movement at all, keeps the old arrow icon.
            double d = getAngle(gv.getLatitude(), gv.getLongitude(), last_Lat, last_Lon);
            last_Lat = gv.getLatitude();
            last_Lon = gv.getLongitude();
            if (d > 0) {
                // Decodes and rotates the arrow image again on every tick that has a heading.
                Bitmap bmp = RotateMyBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.direction), (float) d);

                Drawable icon = new BitmapDrawable(getResources(), bmp);
                if (startMarker != null) {
                    startMarker.setIcon(icon);
                }
            }

            if (startMarker != null) {
                startMarker.setPosition(new GeoPoint(last_Lat, last_Lon));
            }
            mMapView.invalidate();
        }
        // Follows the driver while set_center is on. A scroll clears it.
        if (set_center) {
            if (gv.getLatitude() != 0.0 && gv.getLatitude() != 0.0) {
                if (mMapView != null) {
                    mMapView.getController().animateTo(new GeoPoint(gv.getLatitude(), gv.getLongitude()));
                }
            }
        }
        // Centres once, on the first tick that has a position. After that first_launch stays
        // false.
        if (first_launch) {
            if (gv.getLatitude() != 0.0 && gv.getLatitude() != 0.0) {
                if (mMapView != null) {
                    mMapView.getController().animateTo(new GeoPoint(gv.getLatitude(), gv.getLongitude()));
                    first_launch = false;
                }
            }
        }

        // With no free and no accepted orders, every point is removed, starting from the last
        // index so the remaining indices stay valid.
        if (gv.getOrder_list() == null && gv.getMy_order_list() == null) {
            int count_points = 0;
            if (points != null) {
                count_points = points.size();
            }
            for (int i = 0; i < count_points; i++) {
                points.remove(count_points - i - 1, mMapView);
            }
        } else {
            String[][] free_orders = gv.getOrder_list();
            String[][] my_order_list = gv.getMy_order_list();

            // Runs over the markers already on the map before new ones are added.
            for (int i = 0; i < points.size(); i++) {
                // Drops points whose order is no longer in either list. overlayList is not
                // parallel with points (accepted orders' points are not in it, removals stay).
                if (!is_order_listed(points.getId(i)))
                {
                    mMapView.getOverlays().remove(points.get(i));
                    points.remove(i, mMapView);
                }
            }
            if (free_orders != null) {
                for (int i = 0; i < free_orders.length; i++) {
                    // Only rows with more than 13 fields, status column 13 of "5" or "4", non-zero
                    // coordinates in columns 8 and 9, and a known last driver position are drawn.
                    if (free_orders[i].length > 13) {
                        if ((free_orders[i][13].equals("5") || free_orders[i][13].equals("4"))) {
                            if (Double.parseDouble(free_orders[i][8]) != 0.0 && Double.parseDouble(free_orders[i][9]) != 0.0) {
                                if (gv.getLatitude_last() != 0.0 && gv.getLongitude_last() != 0.0) {
                                    String id_order = free_orders[i][0];

                                    String time, adress1, adress2, comment;///////адрес разделен на 1 и 2 для отображения положения вные самого текста надвое
                                    time = adress1 = adress2 = comment = "";

                                    // For addresses longer than 4 characters, the label is the
                                    // text after up to two '*' marks, without one leading space,
                                    // cut to 4 characters. For example "a*b* Park 5" becomes
                                    // "Park". The full address and column 4 go to the point as its
                                    // text.
                                    if(free_orders[i][2].length() > 4){
                                        adress2 = free_orders[i][2];
                                        comment = free_orders[i][4];
                                        adress1 = free_orders[i][2];
                                        if(adress1.contains("*")){
                                            adress1 = adress1.substring(adress1.indexOf("*") + 1);
                                        }
                                        if(adress1.contains("*")){
                                            adress1 = adress1.substring(adress1.indexOf("*") + 1);
                                        }
                                        if(adress1.substring(0,1).equals(" ")){
                                            adress1 = adress1.substring(1);
                                        }
                                        if(adress1.length() > 4) {
                                            adress1 = adress1.substring(0, 4);
                                        }

                                        // The time label is the text after the first ':' up to the
                                        // next space, at most 4 characters. For example "10:45
                                        // Park" gives "45".
                                        if(free_orders[i][2].indexOf(":")>0){
                                            time = free_orders[i][2].substring(free_orders[i][2].indexOf(":")+1,free_orders[i][2].length());
                                            if(time.indexOf(" ")>0){
                                                time = time.substring(0,time.indexOf(" "));
                                            }
                                            if(time.length() > 4){
                                                time = time.substring(0,4);
                                            }
                                        }
                                    }
                                    else
                                    {
                                        adress1 = free_orders[i][2];
                                    }
                                    Double lat = Double.parseDouble(free_orders[i][8]);
                                    Double lon = Double.parseDouble(free_orders[i][9]);


                                    if (id_order != null && adress1 != null && time != null && adress2 != null && comment != null){
                                        if (mMapView != null) {
                                            // A new order id adds a point with icon type "1" and
                                            // puts it on the map. A known id only moves the point
                                            // and refreshes its icon.
                                            if (points.getIndex(id_order) == -1) {
                                                try {
                                                    points.addPoint(mMapView, id_order, adress1, time, adress2, comment, Icon("1"), "1", new GeoPoint(lat, lon));
                                                    Overlay ov = points.get(points.size() - 1);

                                                    mMapView.getOverlays().add(ov);

                                                    overlayList.add(ov);

                                                } catch (Exception ex) {
                                                }
                                            } else {
                                                points.update(id_order, Icon("1"), "1", new GeoPoint(lat, lon));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            if (my_order_list != null) {
                for (int i = 0; i < my_order_list.length; i++) {
                    // Accepted orders need more than 19 fields, status column 18 of "5" or "4",
                    // non-zero coordinates in columns 7 and 8, and landscape orientation.
                    if (my_order_list[i].length > 19) {
                        if ((my_order_list[i][18].equals("5") || my_order_list[i][18].equals("4"))) {
                            if (Double.parseDouble(my_order_list[i][7]) != 0.0 && Double.parseDouble(my_order_list[i][8]) != 0.0) {
                                if (gv.getLatitude_last() != 0.0 && gv.getLongitude_last() != 0.0) {
                                    String id_order = my_order_list[i][0];
                                    Double lat = Double.parseDouble(my_order_list[i][7]);
                                    Double lon = Double.parseDouble(my_order_list[i][8]);
                                    if (getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
                                        try {
                                            if (mMapView != null) {
                                                if (points.getIndex(id_order) == -1) {
                                                    // The first time an accepted order is seen, it gets
                                                    // a type "2" point, then the routes below.
                                                    points.addPoint(mMapView, id_order, "", "", "", "", Icon("2"), "2", new GeoPoint(lat, lon));

                                                    ArrayList<String> waypointsString = new ArrayList<String>();
                                                    if (gv.getLatitude() > 0 && gv.getLongitude() > 0) {
                                                        waypointsString.add(gv.getLatitude() + "," + gv.getLongitude());
                                                    }

                                                    if (Float.valueOf(my_order_list[i][7]) > 0 && Float.valueOf(my_order_list[i][8]) > 0) {
                                                        waypointsString.add(my_order_list[i][7] + "," + my_order_list[i][8]);
                                                    }

                                                    //build roads for overlay and save coordinates in arrays
                                                    final Polyline[] pathOv = {new Polyline(mMapView), new Polyline(mMapView)};
                                                    // Both route lines carry the id "customer".
                                                    pathOv[0].setId("customer");
                                                    pathOv[1].setId("customer");

                                                    final RoadManager roadManager = new OSRMRoadManager(getApplicationContext());
                                                    final RoadManager roadManager2 = new OSRMRoadManager(getApplicationContext());

                                                    // The driver route runs from the current position to
                                                    // the customer; waypoints is cleared first so that
                                                    // only these two points are used.
                                                    waypoints.clear();
                                                    GeoPoint myDriverLocation = new GeoPoint(gv.getLatitude(),gv.getLongitude());
                                                    waypoints.add(myDriverLocation);
                                                    GeoPoint customerDest = new GeoPoint(Double.parseDouble(my_order_list[i][7]), Double.parseDouble(my_order_list[i][8]));
                                                    waypoints.add(customerDest);

                                                    waypoints2.add(customerDest);

                                                    // Single-element arrays let the thread below write
                                                    // the results through final references.
                                                    final Road[] road = new Road[1];
                                                    final Road[] road2 = new Road[1];

                                                    // Column 28 holds stops as "[[a,b],[c,d],[e,f]]".
                                                    // Removing the outer pair of characters and
                                                    // splitting on "],[" gives "[a,b", "c,d", "e,f]", so
                                                    // the first piece keeps a '[' and the last keeps a
                                                    // ']'.
                                                    String siteArray = my_order_list[i][28];
                                                    final String[] sites = siteArray.substring(1, siteArray.length()-1).split("\\],\\[");

                                                    final int finalI = i;
                                                    // A cached polyline for this order id means the
                                                    // routes were already built, so no second request is
                                                    // made.
                                                    final Polyline cachedRoute = pathOverlay.get(Integer.valueOf(my_order_list[i][0]));
                                                    if (cachedRoute == null) {

                                                        // The OSRM route lookup is a network request, and
                                                        // Android does not allow network requests on the
                                                        // main thread, so it runs here.
                                                        new Thread() {
                                                            @Override
                                                            public void run() {
                                                                //get driver road overlay
                                                                road[0] = roadManager.getRoad(waypoints);
                                                                // The driver route is drawn with width 8, coloured
                                                                // "#33a8ff", and cached under the order id.
                                                                pathOv[0] = RoadManager.buildRoadOverlay(road[0]);
                                                                pathOv[0].setPoints(pathOv[0].getPoints());
                                                                pathOv[0].setColor(Color.parseColor("#33a8ff"));
                                                                pathOv[0].setWidth(8f);
                                                                mMapView.getOverlays().add(pathOv[0]);
                                                                pathOverlay.put(Integer.valueOf(my_order_list[finalI][0]), pathOv[0]);

                                                                //get client road overlay
                                                                road2[0] = roadManager2.getRoad(waypoints2);
                                                                // The customer route, width 8, is drawn in red and
                                                                // stored under the same key, replacing the driver
                                                                // route in the cache.
                                                                pathOv[1] = RoadManager.buildRoadOverlay(road2[0]);
                                                                pathOv[1].setPoints(pathOv[1].getPoints());
                                                                pathOv[1].setColor(Color.RED);
                                                                pathOv[1].setWidth(8f);
                                                                mMapView.getOverlays().add(pathOv[1]);
                                                                pathOverlay.put(Integer.valueOf(my_order_list[finalI][0]), pathOv[1]);
                                                                try {
                                                                    // The customer point gets a marker labelled "1",
                                                                    // anchored at its bottom-right corner.
                                                                    Marker marker = new Marker(mMapView);
                                                                    marker.setIcon(writeOnDrawable(R.drawable.my_order_point, String.valueOf(1)));
                                                                    GeoPoint startPoint = customerDest;
                                                                    marker.setPosition(startPoint);
                                                                    marker.setAnchor(Marker.ANCHOR_RIGHT, Marker.ANCHOR_BOTTOM);
                                                                    marker.setInfoWindow(null);
                                                                    mMapView.getOverlays().add(marker);

                                                                    // Starts at index 1 because piece 0 is the start
                                                                    // point, already marked as "1". Each stop i is added
                                                                    // to the customer route and labelled i+1.
                                                                    for (int i = 1; i < sites.length; i++) {
                                                                        if (i != 0 && i != sites.length -1) {
                                                                            String[] pos = sites[i].split("\\,");
                                                                            GeoPoint point = new GeoPoint(Double.parseDouble(pos[0]), Double.parseDouble(pos[1]));
                                                                            waypoints2.add(point);
                                                                            Marker mit = new Marker(mMapView);
                                                                            mit.setIcon(writeOnDrawable(R.drawable.my_order_point, String.valueOf(i + 1)));
                                                                            GeoPoint startPoint2 = point;
                                                                            mit.setPosition(startPoint2);
                                                                            mit.setAnchor(Marker.ANCHOR_RIGHT, Marker.ANCHOR_BOTTOM);
                                                                            mit.setInfoWindow(null);
                                                                            mMapView.getOverlays().add(mit);
                                                                        }
                                                                        // The last piece loses its trailing ']' before
                                                                        // parsing. For example "e,f]" becomes latitude e and
                                                                        // longitude f.
                                                                        if (i == sites.length - 1) {
                                                                            String[] pos = sites[i].split("\\,");
                                                                            pos[1] = pos[1].substring(0, pos[1].length()-1);
                                                                            GeoPoint point = new GeoPoint(Double.parseDouble(pos[0]), Double.parseDouble(pos[1]));
                                                                            waypoints2.add(point);
                                                                            Marker mit = new Marker(mMapView);
                                                                            mit.setIcon(writeOnDrawable(R.drawable.my_order_point, String.valueOf(i + 1)));
                                                                            GeoPoint startPoint2 = point;
                                                                            mit.setPosition(startPoint2);
                                                                            mit.setAnchor(Marker.ANCHOR_RIGHT, Marker.ANCHOR_BOTTOM);
                                                                            mit.setInfoWindow(null);
                                                                            mMapView.getOverlays().add(mit);
                                                                        }
                                                                    }
                                                                } catch (Exception e) {
                                                                }
                                                            }
                                                        }.start();
                                                    }
                                                    // Overlays draw in list order, so moving the arrow
                                                    // to the end keeps it above the new route and
                                                    // markers.
                                                    mMapView.getOverlays().remove(startMarker);
                                                    mMapView.getOverlays().add(startMarker);
                                                } else {
                                                    // A known accepted order only has its point moved
                                                    // and its icon refreshed.
                                                    points.update(id_order, Icon("2"), "2", new GeoPoint(lat, lon));
                                                }
                                            }
                                        } catch (NullPointerException ex) {
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        if (gv.getMy_order_list() == null) {
            if (mMapView != null) if (!mMapView.getOverlays().isEmpty()) if (pathOverlay != null) {
                mMapView.getOverlays().remove(pathOverlay);
            }
        }
        // Redraws the map once after all the changes above.
        if (mMapView != null) {
            mMapView.invalidate();
        }
    }

    /**
     * Type "1" (free order) and any unknown type get order_point; type "2" (accepted order) gets
     * my_order_point.
     */
    private Drawable Icon(String type) {
        if (type.equals("1"))
            return (getResources().getDrawable(R.drawable.order_point));
        else if (type.equals("2"))
            return (getResources().getDrawable(R.drawable.my_order_point));
        else
            return (getResources().getDrawable(R.drawable.order_point));
    }

    /**
     * True if the id is in column 0 of any free-order row or accepted-order row, and false if
     * neither list contains it or both are null.
     */
    private Boolean is_order_listed(String id_order) {
        //проверяем есть ли данный заказ среди свободных и принятых.
        if (gv.getOrder_list() != null) {
            for (int i = 0; i < gv.getOrder_list().length; i++) {
                if (gv.getOrder_list()[i][0].equals(id_order)) {
                    return true;
                }
            }
        }
        if (gv.getMy_order_list() != null) {
            for (int i = 0; i < gv.getMy_order_list().length; i++) {
                if (gv.getMy_order_list()[i][0].equals(id_order)) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Keeps the title showing the sector, and opens the accept dialog when the server has assigned
     * an order and asked for a refresh.
     */
    private void check_my_order() {//проверяет наличие принятых заказов
        // The title becomes "<sinfo[0][0]>, <sinfo[0][1]><t_s>" in a line, else t_order. The
        // sector title is reset only when the text changes, to avoid redundant redraws each second.
        if (gv.getSinfo() != null) {
            if (gv.getSinfo()!= null &&
                    gv.getSinfo().length > 0 &&
                    gv.getSinfo()[0].length > 0 &&
                    gv.getSinfo()[0][0].length() > 0) {
                String title = gv.getSinfo()[0][0] + ", " + gv.getSinfo()[0][1] + getString(R.string.t_s);
                if (!getTitle().equals(title))
                    setTitle(title);
            } else
                setTitle(getString(R.string.t_order));
        }


        // An assigned order with update_http set and dialog type 0 clears update_http, so the
        // dialog opens once per refresh request. Column 13 of "1", or auto arrival-time
        // calculation "t", chooses the advanced dialog; every other case, including short rows and
        // a null column, chooses the plain one.
        if (gv.getOrder_assigned() != null) {
            if (gv.getUpdate_http()) {//если нужно обновить список, то перерисовываем диалоговое окно
                if (gv.getAssign_order_dialog_type() == 0) {
                    gv.setUpdate_http(false);
                    if (gv.getOrder_assigned()[0].length > 13) {
                        if (gv.getOrder_assigned()[0][13] != null) {
                            if (gv.getOrder_assigned()[0][13].equals("1") || gv.getAuto_calc_time_arriving().equals("t")){
                                startActivity(new Intent(this, Dialog_order_accept_adv.class)
                                        .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                            } else {
                                startActivity(new Intent(this, Dialog_order_accept.class)
                                        .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                            }
                        } else {
                            startActivity(new Intent(this, Dialog_order_accept.class)
                                    .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                        }
                    } else {
                        startActivity(new Intent(this, Dialog_order_accept.class)
                                .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                    }
                }
            }
        }
    }
    /**
     * Great-circle distance in metres by the spherical law of cosines, with Earth radius 6 366 000
     * m. Dividing by about 57.294 turns degrees into radians. The first two products add up to
     * cos(a1)·cos(b1)·cos(a2−b2).
     */
    private double gps2m(double lat_a, double lng_a, double lat_b, double lng_b) {
        double pk = 57.294003F;

        double a1 = lat_a / pk;
        double a2 = lng_a / pk;
        double b1 = lat_b / pk;
        double b2 = lng_b / pk;
        double t1 = Math.cos(a1) * Math.cos(a2) * Math.cos(b1) * Math.cos(b2);
        double t2 = Math.cos(a1) * Math.sin(a2) * Math.cos(b1) * Math.sin(b2);
        double t3 = Math.sin(a1) * Math.sin(b1);
        double tt = Math.acos(t1 + t2 + t3);

        return 6366000 * tt;
    }
    /**
     * Looks up a sector name by id in gv's sector list. The last matching row wins, and "-" is
     * returned when none matches.
     */
    private String get_area_name(String idarea) {
        String name;
        name = "-";
        for (int i = 0; i < gv.getSectors_list().length; i++) {
            //проверка на наличие активного сектора
            if (gv.getSectors_list()[i][0].equals(idarea)) {
                name = gv.getSectors_list()[i][1];
            }
        }
        return name;
    }
    /**
     * Turns raw free or pre-order rows into OrderModel rows and hands them to the list's adapter,
     * keeping the scroll position. Fields are read by column and guarded by length checks. A null
     * array clears the list.
     */
    private void updateOrderList(ListView listView, String[][] orders, boolean preOrderList) {
        if (orders == null) {
            ((OrderAdapter)listView.getAdapter()).setDataChanged();
            return;
        }
        String order_area = "";
        String order_car_type = "";
        String order_summ = "";
        String startext = "-";
        Locale locale, locale2;
        locale = Locale.getDefault();
        locale2 = Locale.getDefault();
        String order_time = "";
        // Order timestamps arrive as "yyyy-MM-dd HH:mm:ss" and are shown as "HH:mm". For example,
        // a time of 14:05:33 shows as 14:05.
        SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", locale);
        SimpleDateFormat out = new SimpleDateFormat("HH:mm", locale2);
        String order_comment = "";
        String id_order = "";
        String order_address = "";
        String plus = "";
        String order_type_pay = "";
        String order_tarif_add_1 = "";
        String order_tarif_add = "";
        String order_jobs = "";
        String Flame = "";
        String bonus = "";
        String bis = "";
        List<OrderModel> ls = new ArrayList<>();

        for (int i = 0; i < orders.length; i++) {
            // Column 24 is the bonus value. Below, a negative bonus is shown with a plus sign and
            // a positive one with a minus sign.
            if(orders[i].length > 24) {
                bonus = orders[i][24];
            }
            // Column 23 set to "1" marks the bonus as a percentage, so its bracket closes as "%)"
            // instead of ")".
            if (orders[i].length > 23) {
                if (orders[i][23].equals("1")) {
                    bis = "%)";
                }
                else
                {
                    bis = ")";
                }
            }
            else
            {
                bis = ")";
            }
            double dist = 0;
            String order_distance = "";
            order_area = "";
            // The sector name is shown only when more than one sector exists, since with one
            // sector it would add nothing.
            if (gv.getSectors_list() != null) {
                if (gv.getSectors_list().length > 1) {
                    if (orders[i].length > 12) {
                        order_area = get_area_name(orders[i][12]);//разбираем сектор
                    }
                }
            }

            order_car_type = "";
            // Column 6 is the tariff index, and column 0 of that tariff row is the car type. A
            // non-numeric index leaves the car type empty.
            if (gv.getTarif_list() != null) {
                if (gv.getTarif_list().length > 1) {
                    if (orders[i].length > 6) {
                        try {
                            order_car_type = gv.getTarif_list()[Integer.parseInt(orders[i][6])][0];//тип автомобиля исходя из тарифа заказа
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            order_car_type = "";
                        }
                    }
                }
            }
            if (orders[i].length > 22) {
                if (orders[i][22]!= null) {
                    if (orders[i][22].equals("") && orders[i][22].equals("0")) {
                        startext = "-";
                    } else {
                        startext = orders[i][22];
                    }
                }
            }
            // Distance to the order start is shown for status "5" or "4" with non-zero
            // coordinates. For example, 2345 m is rounded to 23 hundreds and shown as "2.3"
            // followed by the km string.
            if (orders[i].length > 13) {
                if ((orders[i][13].equals("5") || orders[i][13].equals("4"))) {
                    if (Double.parseDouble(orders[i][8]) != 0.0 && Double.parseDouble(orders[i][9]) != 0.0) {
                        if (gv.getLatitude() != 0.0 && gv.getLatitude() != 0.0) {
                            dist = gps2m(Double.parseDouble(orders[i][8]),
                                    Double.parseDouble(orders[i][9]),
                                    gv.getLatitude_last(), gv.getLongitude_last());
                            dist = Math.round(dist / 100);
                            order_distance = String.valueOf((dist / 10)) + " " + getString(R.string.t_km);
                        }
                    }
                }
            }
            // Column 11 is the price, followed by gv's unit. "0" means no price.
            if (orders[i].length > 11) {
                if (!orders[i][11].equals("0")) {
                    order_summ = orders[i][11] + gv.getS_unit();
                    // The payment-flag column is 17 for pre-orders and 18 for free orders. A flag
                    // of "1" or "2" prefixes the price with "&&&"; setViewText removes the
                    // ampersands again before display.
                    int position = 17;
                    if (!preOrderList) {
                        position = 18;
                    }
                    if (orders[i].length > position) {
                        if (orders[i][position] != null) {
                            if (orders[i][position].equals("1") || orders[i][position].equals("2")) {
                                if (!bonus.equals("") && !bonus.equals("0")) {
                                    if (gv.isVisBonDis()) {
                                        if (!bonus.equals("0.0")) {
                                            if (Double.parseDouble(bonus) * -1 > 0) {
                                                order_summ = "&&&" + order_summ + " ";
                                            } else {
                                                order_summ = "&&&" + order_summ + " ";
                                            }
                                        } else {
                                            order_summ = "&&&" + order_summ;
                                        }
                                    } else {
                                        order_summ = "&&&" + order_summ;
                                    }
                                } else {
                                    order_summ = "&&&" + order_summ;
                                }
                            }
                        }
                    }
                }
                else
                {
                    order_summ = "";
                }
            }
            else
            {
                order_summ = "";
            }

            // With cost display on, column 15 (a distance) is appended after a slash. For example,
            // price "120" plus unit and column 15 "8" gives "120" + unit + "/8" + km. A visible
            // bonus is inserted before the slash as a coloured bracket such as "(+10.0)".
            if (gv.getS_display_cost()) {
                if (orders[i].length > 15 && !orders[i][15].equals("0")) {
                    if (!order_summ.equals("")) {
                        if (!bonus.equals("") && !bonus.equals("0")) {
                            if (gv.isVisBonDis()) {
                                if (!bonus.equals("0.0")) {
                                    if (Double.parseDouble(bonus) * -1 > 0) {
                                        order_summ += "  <font color=red>(" + "+" + Double.parseDouble(bonus) * -1 + bis + "</font> /" + orders[i][15] + getString(R.string.t_km);
                                    } else {
                                        order_summ += "  <font color=red>(" + Double.parseDouble(bonus) * -1 + bis + "</font> /" + orders[i][15] + getString(R.string.t_km);
                                    }
                                } else {
                                    order_summ += "/" + orders[i][15] + getString(R.string.t_km);
                                }
                            } else {
                                order_summ += "/" + orders[i][15] + getString(R.string.t_km);
                            }
                        } else {
                            order_summ += "/" + orders[i][15] + getString(R.string.t_km);
                        }
                    } else {
                        // With no price but a distance, the text starts with "-/" so the layout
                        // still reads as price/distance.
                        order_summ = "-/" + orders[i][15] + getString(R.string.t_km);
                    }
                } else {
                    if (!bonus.equals("") && !bonus.equals("0")) {
                        if (gv.isVisBonDis()) {
                            if (!bonus.equals("0.0")) {
                                if (Double.parseDouble(bonus) * -1 > 0) {
                                    order_summ +=  "  <font color=red>(" + "+" + Double.parseDouble(bonus) * -1 + bis + "</font> /" + orders[i][15] + getString(R.string.t_km);
                                } else {
                                    order_summ +=  "  <font color=red>(" + Double.parseDouble(bonus) * -1 + bis + "</font> /" + orders[i][15] + getString(R.string.t_km);
                                }
                            }
                        }
                    }
                }
            } else
                order_summ = "";
            // Column 10 is the payment type: "1" shows the cashless string, and "2" or "3" show
            // the t_visa_mc string. Any other value leaves a single space.
            order_type_pay = " ";
            if (orders[i][10].equals("1")) {
                order_type_pay = getString(R.string.cashless_payment);
            }
            if (orders[i].length >= 10 && orders[i][10].equals("2") || orders[i][10].equals("3")) {
                order_type_pay = getString(R.string.t_visa_mc);
            }
            // Column 14 gives the time, and a non-empty column 5 replaces it. If both fail to
            // parse, the previous row's time stays.
            if (orders[i].length > 14) {
                try {
                    order_time = out.format(in.parse(orders[i][14]));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            if (orders[i][5].length() > 0) {
                try {
                    order_time = out.format(in.parse(orders[i][5]));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // A non-empty column 1 puts "+" before the address. getView and setViewText use that
            // leading "+" to colour the address and show the check mark. Column 3 is appended
            // after " - ".
            order_comment = orders[i][4];
            plus = (orders[i][1].length() > 0) ? "+" : "";
            order_address = plus + orders[i][2];
            if (orders[i][3].length() > 0) {
                order_address += " - " + orders[i][3];
            }
            // Column 5 is added to the comment on its own line, or used alone when the comment is
            // empty.
            if (orders[i][5].length() > 0 && !orders[i][5].equals("")) {
                order_comment = !order_comment.equals("") ? order_comment + "\n" + orders[i][5]
                        : order_comment + orders[i][5];
            }
            // Column 16 lists extra-tariff ids separated by commas, which are matched against gv's
            // extra-tariff list. For example "3,7" with names A and B gives "(A, B)". Ids not in
            // the list are left out.
            order_tarif_add = "";
            if (orders[i].length > 16 &&
                    !orders[i][16].equals("") &&
                    !gv.getTariff_add_list().isEmpty()) {
                StringBuilder tariff_add_names = new StringBuilder();
                String[] parts = orders[i][16].split(",");
                for (int p = 0; p < parts.length; p++) {
                    for (int t = 0; t < gv.getTariff_add_list().size(); t++) {
                        if (parts[p].equals(gv.getTariff_add_list(t).getId())) {
                            tariff_add_names.append(gv.getTariff_add_list(t).getName())
                                    .append(p != parts.length - 1 ? ", " : "");
                        }
                    }
                }
                order_tarif_add_1 = "(" + tariff_add_names.toString() + ")";
                order_tarif_add = order_tarif_add_1;
                order_tarif_add_1 = "";
            }

            // Columns 20 and 21 are two job counts, each shown in its own font colour. When both
            // are present they are joined by a spaced slash; the result follows the "jobs" label.
            if (orders[i].length > 21) {
                String trusted_html = "";
                String order_trusted = orders[i][20];
                if (order_trusted != null && !order_trusted.isEmpty()) {
                    trusted_html = String.format("<font color='#4CAF50'><b>%1$s</font>", order_trusted);
                }
                String untrusted_html = "";
                String order_untrusted = orders[i][21];
                if (order_untrusted != null && !order_untrusted.isEmpty()) {
                    if (trusted_html != null && !trusted_html.isEmpty()) {
                        untrusted_html = "&nbsp;/&nbsp;";
                    }
                    untrusted_html += String.format("<font color='#F44336'>%1$s</font>", order_untrusted);
                }
                order_jobs = String.format("%s %s", getString(R.string.jobs), trusted_html + untrusted_html);
            }

            id_order = orders[i][0];

            String address = "";

            if (orders[i].length > 2 && orders[i][2] != null && !orders[i][2].isEmpty())
                address = orders[i][2];

            // Column 26 holds the flame value, and "0" is used when it is missing. setViewText
            // picks the price colour from it.
            if (orders[i].length > 26)
                Flame = orders[i][26];
            else
                Flame = "0";

            // Rows with more than 25 fields pass column 25 as the new-view JSON. Other rows pass
            // "" and get the plain layout.
            if (orders[i].length > 25)
                ls.add(new OrderModel(id_order,
                        address,
                        order_car_type,
                        order_comment,
                        order_tarif_add_1 + order_tarif_add, order_address,
                        order_type_pay, order_distance,
                        order_summ, order_time,
                        order_area, startext,
                        bonus, orders[i][25], Flame).setUntrusted(order_jobs));

            else
                ls.add(new OrderModel(id_order,
                        address,
                        order_car_type,
                        order_comment,
                        order_tarif_add_1 + order_tarif_add, order_address,
                        order_type_pay, order_distance,
                        order_summ, order_time,
                        order_area, startext,
                        bonus, "", Flame).setUntrusted(order_jobs));
        }

        int layout;
        if (gv.getStyle_light() == 1) {
            layout = R.layout.list_row_white;
        } else {
            layout = R.layout.list_row;
        }

        /* save current scroll points */
        int position = listView.getFirstVisiblePosition();
        View v = listView.getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();

        ((OrderAdapter)listView.getAdapter()).setDataChanged(ls, layout, preOrderList);
        ((OrderAdapter)listView.getAdapter()).notifyDataSetChanged();

        /* restore scroll points */
        listView.setSelectionFromTop(position, top);
    }

    /**
     * Builds accepted-order rows: it fills the lock lists and elapsed times first, then one
     * OrderModel per row with phone, coordinates and stops, and binds them with the phone layouts.
     */
    private void updateMyOrderList(ListView listView, String[][] orders) {
        waitTime.clear();
        is_locked_list_distance.clear();
        is_locked_list.clear();
        if (orders != null) {
            for (int i = 0; i < orders.length; i++) {
                if (orders[i] != null) {
                    if (orders[i].length > 29) {
                        if (orders[i][29].equals("t")) {
                            // Column 29 of "t" locks the arrival buttons until the driver is close
                            // enough. The distance from the current position to columns 7 and 8 is
                            // multiplied by 1000 before getView compares it with
                            // gv.getdist_strt_order().
                            distance_to_start_order =
                                    distance(gv.getLatitude(), gv.getLongitude(), Double.parseDouble(orders[i][7]), Double.parseDouble(orders[i][8]));
                            distance_to_start_order *= 1000;
                            // is_locked_list and is_locked_list_distance are indexed by order
                            // position. getView reads them with get(position), so they must get
                            // exactly one entry per order in the same order as the adapter rows.
                            // Rows of 29 or fewer fields are not locked.
                            is_locked_list_distance.add(i, distance_to_start_order);
                            is_locked_list.add(i, true);
                        } else {
                            is_locked_list.add(i, false);
                            is_locked_list_distance.add(i, 0.0);
                        }
                    } else {
                        is_locked_list.add(i, false);
                        is_locked_list_distance.add(i, 0.0);
                    }
                }
            }
        }
        // A null array clears the list after the lock lists have been emptied.
        if (orders == null) {
            ((OrderAdapter)listView.getAdapter()).setDataChanged();
            return;
        }

        if (orders != null) {
            for (int i = 0; i < orders.length; i++) {
                // Column 26 starts with the acceptance timestamp, of which the first 19 characters
                // are parsed. Rows with a shorter column add nothing to waitTime.
                if (orders[i][26].length() >= 19) {
                    String dateString = orders[i][26].substring(0,19);
                    long currentTimeMillis = System.currentTimeMillis();

                    TimeZone tz = TimeZone.getDefault();

                    int offset = tz.getOffset(currentTimeMillis);

                    String time = orders[i][12];

                    long now = System.currentTimeMillis();
                    // Strict parsing rejects dates such as month 13 instead of rolling them over.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    simpleDateFormat.setLenient(false);
                    Date expiry = new Date(now);
                    // If parsing fails, expiry stays equal to now, so the difference is 0 and
                    // "00:00:00" is shown.
                    try {
                        expiry = simpleDateFormat.parse(dateString);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    long difference = now - expiry.getTime();
                    String waitText = "";
                    // A time in the past gives "-HH:MM:SS". For example, 90 s ago gives
                    // "-00:01:30", which setViewText shows as 00:01:30 in red on the accepted tab.
                    // Hours wrap at 24, so 25 h shows as 01.
                    if (difference > 0) {
                        long seconds = difference / 1000;
                        long minutes = seconds / 60;
                        long hours = minutes / 60;

                        hours = hours % 24;

                        minutes = minutes % 60;

                        seconds = seconds % 60;

                        waitText = "-" + String.format("%02d:%02d:%02d", hours, minutes, seconds);
                    } else {
                        // A time in the future or now shows the remaining time without a sign. For
                        // example, 300 000 ms ahead gives "00:05:00".
                        long milliseconds = Math.abs(difference);
                        long seconds = (milliseconds / (1000)) % 60;

                        long minutes = (milliseconds / (1000*60)) % 60;

                        long hours = (milliseconds / (1000*60*60)) % 24;

                        waitText = String.format("%02d:%02d:%02d",hours, minutes, seconds);
                    }
                    waitTime.add(waitText);//разница кода таксист принял заказ
                }
            }
        }
        List<OrderModel> ls = new ArrayList<>();
        String order_area = "";
        String order_car_type = "";
        String order_summ = "";
        String order_distance = "";
        String order_comment = "";
        String id_order = "";
        String order_address = "";
        String order_type_pay = "";
        String time_to_client = "";
        String order_tarif_add = "";
        String passenger_phone = "";
        String Flame = "-1";
        String startext = "-";

        for (int i = 0; i < orders.length; i++) {
            // In accepted rows the sector id is column 17 and the tariff index is column 5. An
            // out-of-range index leaves the car type empty.
            order_area = "";
            if (gv.getSectors_list() != null) {
                if (gv.getSectors_list().length > 1) {
                    if (orders[i].length > 17) {
                        order_area = get_area_name(orders[i][17]);//разбираем сектор
                    }
                }
            }

            order_car_type = "";
            if (gv.getTarif_list() != null) {
                if (gv.getTarif_list().length > 1) {
                    if (orders[i].length > 5) {
                        if (!orders[i][5].isEmpty()) {
                            try {
                                order_car_type = gv.getTarif_list()[Integer.parseInt(orders[i][5])][0];
                            } catch (ArrayIndexOutOfBoundsException e) {
                                order_car_type = "";
                            }
                        }
                    }
                }
            }
            // Column 30 is the rating text shown next to the star.
            if (orders[i].length > 30) {
                if (orders[i][30].equals("") && orders[i][30].equals("0")) {
                    startext = "-";
                } else {
                    startext = orders[i][30];
                }
            }
            // The distance uses the same rule as the free list, but with status column 18 and
            // coordinates in columns 7 and 8. Any missing condition blanks it.
            if (orders[i].length > 19) {
                if ((orders[i][18].equals("5") || orders[i][18].equals("4"))) {
                    if (Double.parseDouble(orders[i][7]) != 0.0 && Double.parseDouble(orders[i][8]) != 0.0) {
                        if (gv.getLatitude_last() != 0.0 && gv.getLongitude_last() != 0.0) {
                            double dist = gps2m(
                                    Double.parseDouble(orders[i][7]), Double.parseDouble(orders[i][8]),
                                    gv.getLatitude_last(), gv.getLongitude_last());
                            dist = Math.round(dist / 100);
                            order_distance = String.valueOf((dist / 10)) + " " + getString(R.string.t_km);
                        } else
                            order_distance = "";
                    } else
                        order_distance = "";
                } else
                    order_distance = "";
            } else
                order_distance = "";

            // In accepted rows, column 13 marks a percentage bonus and column 12 holds the bonus
            // value.
            String bis = "";
            if (orders[i][13].equals("1")) {
                bis = "%)";
            }
            else
            {
                bis = ")";
            }

            String bonus = orders[i][12];

            // Column 10 is the price, written with a space before the unit, and "0" means none.
            if (orders[i].length > 11) {
                if (!orders[i][10].equals("0")) {
                    order_summ = orders[i][10] + " " + gv.getS_unit();
                } else {
                    order_summ = "";
                }
            } else {
                order_summ = "";
            }
            // With cost display for own orders on, column 23 is appended after the slash, using
            // the same bonus bracket format as the free list.
            if (gv.getS_display_my_cost()) {
                if (orders[i].length > 23 && !orders[i][23].equals("0")) {
                    if (!order_summ.equals("")) {
                        if (!bonus.equals("") && !bonus.equals("0")) {
                            if (gv.isVisBonDis()) {
                                if (!bonus.equals("0.0")) {
                                    if (Double.parseDouble(bonus) * -1 > 0) {
                                        order_summ += "  <font color=red>(" + "+" + Double.parseDouble(bonus) * -1 + bis + "</font> /" + orders[i][23] + getString(R.string.t_km);
                                    } else {
                                        order_summ += "  <font color=red>(" + Double.parseDouble(bonus) * -1 + bis + "</font> /" + orders[i][23] + getString(R.string.t_km);
                                    }
                                }
                                else
                                {
                                    order_summ += "/" + orders[i][23] + getString(R.string.t_km);
                                }
                            }
                            else
                            {
                                order_summ += "/" +orders[i][23] + getString(R.string.t_km);
                            }
                        }
                        else
                        {
                            order_summ += "/" + orders[i][23] + getString(R.string.t_km);
                        }
                    }
                    else
                    {
                        order_summ = "-/" + orders[i][23] + getString(R.string.t_km);
                    }
                }
                else
                {
                    if (!bonus.equals("") && !bonus.equals("0")) {
                        if (gv.isVisBonDis()) {
                            if (!bonus.equals("0.0")) {
                                if (Double.parseDouble(bonus) * -1 > 0) {
                                    order_summ += "  <font color=red>(" + "+" + Double.parseDouble(bonus) * -1 + bis + "</font> /" + orders[i][23] + getString(R.string.t_km);
                                } else {
                                    order_summ += "  <font color=red>(" + Double.parseDouble(bonus) * -1 + bis + "</font> /" + orders[i][23] + getString(R.string.t_km);
                                }
                            }
                        }
                    }
                }
            }
            else
            {
                order_summ = "";
            }

            // Column 9 is the payment type here, with the same values as column 10 of the free
            // list. Anything else leaves the text empty.
            if (orders[i].length > 9 && orders[i][9].equals("1")) {
                order_type_pay = getString(R.string.cashless_payment);
            } else if (orders[i].length > 9 && (orders[i][9].equals("2") || orders[i][9].equals("3"))) {
                order_type_pay = getString(R.string.t_visa_mc);
            } else {
                order_type_pay = "";
            }
            id_order = orders[i][0];
            time_to_client = "";

            // When gv holds a time for driving to the client, the absolute difference from now is
            // formatted as a duration in GMT. For example, 125 000 ms shows "02:05" and 3 725 000
            // ms shows "01:02:05".
            if (gv != null && gv.getTime_go_to_client() != null && gv.getTime_go_to_client() > 0) {
                // Shown as a duration: the absolute gap in milliseconds is formatted as a Date in
                // GMT. Hours are shown only past 60 minutes; otherwise the format is mm:ss.
                long milliSeconds= Math.abs(gv.getTime_go_to_client() - System.currentTimeMillis());
                Date date = new Date(milliSeconds);

                SimpleDateFormat formatter;
                if ((milliSeconds / (1000*60)) > 60) // 60 мин
                    formatter = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
                else
                    formatter = new SimpleDateFormat("mm:ss", Locale.getDefault());
                formatter.setTimeZone(TimeZone.getTimeZone("GMT"));

                time_to_client = formatter.format(date);
            } else
                time_to_client = "";

            // Column 3 is the comment and columns 1 and 2 the address. A non-empty column 4 is
            // added to the comment on a new line.
            if (orders[i].length > 3) order_comment = orders[i][3];
            if (orders[i].length > 1) order_address = orders[i][1];
            if (orders[i].length > 2 && orders[i][2].length() > 0) {
                order_address += " - " + orders[i][2];
            }
            if (orders[i].length > 4 && orders[i][4].length() > 0) {
                order_comment += "\n" + orders[i][4];
            }
            // Column 24 lists extra-tariff ids, turned into bracketed names in the same way as
            // column 16 of the free list.
            if (orders[i].length > 24 &&
                    !orders[i][24].equals("") &&
                    !gv.getTariff_add_list().isEmpty()) {
                StringBuilder tariff_add_names = new StringBuilder();
                String[] parts = orders[i][24].split(",");
                for (int p = 0; p < parts.length; p++)
                    for (int t = 0; t < gv.getTariff_add_list().size(); t++) {
                        if (parts[p].equals(gv.getTariff_add_list(t).getId())) {
                            tariff_add_names.append(gv.getTariff_add_list(t).getName())
                                    .append(p != parts.length - 1 ? ", " : "");
                        }
                    }
                tariff_add_names = new StringBuilder("(" + tariff_add_names.toString() + ")");
                order_tarif_add = tariff_add_names.toString();
            } else
                order_tarif_add = "";

            String add_text = "";
            if (orders[i].length > 2 && orders[i][2] != null && !orders[i][2].isEmpty())
                add_text = orders[i][2];

            //passenger_phone
            if (orders[i].length > 14) {
                if (!orders[i][14].equals("")) {
                    passenger_phone = orders[i][14];
                } else {
                    passenger_phone = "";
                }
            } else {
                passenger_phone = "";
            }

            double latitude = 0.0, longitude = 0.0;
            // Columns 7 and 8 are the start coordinates. They stay 0.0 when missing, and
            // OrderModel then treats the start as unknown.
            boolean hasCoordinates = orders[i].length > 8 && !orders[i][7].isEmpty() && !orders[i][8].isEmpty();
            if (hasCoordinates) {
                latitude = Double.valueOf(orders[i][7]);
                longitude = Double.valueOf(orders[i][8]);
            }

            // Column 28 holds the stops, which NavigationApps turns into coordinates for the
            // navigation button.
            String sites = "";
            if (orders[i].length > 28 && !orders[i][28].equals("")) {
                sites = orders[i][28];
            }

            // Column 32 is the flame value, and "-1" when missing, which setViewText shows in the
            // plain price colour.
            if (orders[i].length > 32)
                Flame = orders[i][32];
            else
                Flame = "-1";

            //добавляем в список
            if (waitTime.size() == 0 || waitTime.size() <= i) {
                // Column 31 is the new-view JSON for accepted rows; shorter rows pass "" and use
                // the plain layout.
                if (orders[i].length > 31) {
                    ls.add(new OrderModel(id_order,
                            add_text,
                            order_car_type,
                            order_comment,
                            order_tarif_add, order_address,
                            order_type_pay, order_distance,
                            order_summ, time_to_client,
                            order_area, startext,
                            bonus, orders[i][31], Flame).setAcceptedOrder(passenger_phone, gv.getT_phone_driver_client().equals("t"), latitude, longitude)
                            .setCustomCoordinates(NavigationApps.getJSONCoordinates(sites)));
                } else {
                    ls.add(new OrderModel(id_order,
                            add_text,
                            order_car_type,
                            order_comment,
                            order_tarif_add, order_address,
                            order_type_pay, order_distance,
                            order_summ, time_to_client,
                            order_area, startext,
                            bonus, "", Flame).setAcceptedOrder(passenger_phone, gv.getT_phone_driver_client().equals("t"), latitude, longitude)
                            .setCustomCoordinates(NavigationApps.getJSONCoordinates(sites)));
                }

            } else {
                if (orders[i].length > 31) {
                    ls.add(new OrderModel(id_order,
                            add_text,
                            order_car_type,
                            order_comment,
                            order_tarif_add, order_address,
                            order_type_pay, order_distance,
                            order_summ, waitTime.get(i),
                            order_area, startext,
                            bonus, orders[i][31], Flame).setAcceptedOrder(passenger_phone, gv.getT_phone_driver_client().equals("t"), latitude, longitude)
                            .setCustomCoordinates(NavigationApps.getJSONCoordinates(sites)));
                } else {
                    ls.add(new OrderModel(id_order,
                            add_text,
                            order_car_type,
                            order_comment,
                            order_tarif_add, order_address,
                            order_type_pay, order_distance,
                            order_summ, waitTime.get(i),
                            order_area, startext,
                            bonus, "", Flame).setAcceptedOrder(passenger_phone, gv.getT_phone_driver_client().equals("t"), latitude, longitude)
                            .setCustomCoordinates(NavigationApps.getJSONCoordinates(sites)));
                }
            }
        }

        // The phone layouts are what make getView wire up the arrival, navigation, phone and
        // cancel buttons.
        int layout;
        if (gv.getStyle_light() == 1) {
            layout = R.layout.my_list_row_white_phone;
        } else {
            layout = R.layout.my_list_row_phone;
        }

        /* save current scroll points */
        int position = listView.getFirstVisiblePosition();
        View v = listView.getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();

        ((OrderAdapter)listView.getAdapter()).setDataChanged(ls, layout, false);
        ((OrderAdapter)listView.getAdapter()).notifyDataSetChanged();

        /* restore scroll points */
        listView.setSelectionFromTop(position, top);
    }



    /**
     * Runs a Calc over gv and writes its time, distance and sum into the tracker readouts. The
     * other callbacks are left empty, so those values are not shown here.
     */
    protected void calculate() {
        Calc calc = new Calc(new Calc.OnTrackerCalcListener() {
            @Override
            public void showTimeWait(String value) {
                if (textTimeWaitOrder != null)
                    textTimeWaitOrder.setText(value);
            }

            @Override
            public void showDistance(String value) {
                if (textDistanceOrder != null)
                    textDistanceOrder.setText(value);
            }

            @Override
            public void showSum(String value) {
                if (textSummOrder != null)
                    textSummOrder.setText(value);
            }

            @Override
            public void showDiscount(String disc, String sum) {
            }

            @Override
            public void showSatellites(String value) {
            }

            @Override
            public void showFinishSum(String sum) {
            }
        });
        calc.getCalculation(gv);
    }

    /**
     * Spherical law of cosines: the central angle in degrees times 60 times 1.1515, so the result
     * is in statute miles, not metres.
     */
    private double distance(double lat1, double lon1, double lat2, double lon2)
    {
        double theta = lon1 - lon2;
        double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
        dist = Math.acos(dist);
        dist = rad2deg(dist);
        dist = dist * 60 * 1.1515;

        return (dist);

    }

    /**
     * Degrees to radians.
     */
    private double deg2rad(double deg)
    {
        return (deg * Math.PI / 180.0);
    }
    /**
     * Radians to degrees.
     */
    private double rad2deg(double rad)
    {
        return (rad * 180 / Math.PI);
    }

    /**
     * Draws text onto a copy of a drawable. The decoded bitmap is copied as mutable ARGB_8888
     * because a Canvas can draw only onto a mutable bitmap. The text is black, 50 px, placed at
     * one third of the width and half the height.
     */
    public BitmapDrawable writeOnDrawable(int drawableId, String text){

        Bitmap bm = BitmapFactory.decodeResource(getResources(), drawableId)
                .copy(Bitmap.Config.ARGB_8888, true);

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
        paint.setTextSize(50);

        Canvas canvas = new Canvas(bm);
        canvas.drawText(text, (bm.getWidth()/3) , bm.getHeight()/2 , paint);

        return new BitmapDrawable(bm);
    }


    /**
     * One display row. The constructor turns null text into "" so views can call string methods
     * without checks. Accepted orders add phone, start coordinates and stops through the chained
     * setters.
     */
    public class OrderModel {
        private String id_order, name, car_type, comment, route, area,
                order_type, price, date_time, distance_km, add_tariff, bonus,
                newOrderView, flame, phone, untrusted, startext;
        private boolean phone_prefs;
        public double lat = 0.0, lon = 0.0;
        private NavigationApps.LatLng[] coordinates = new NavigationApps.LatLng[0];
        private boolean show_phone_button = false;

        /**
         * bonus, newOrderView and Flame are stored as passed and are not run through checkVal.
         */
        OrderModel(String id_order, String name, String car_type, String comment, String add_tariff,
                   String route, String order_type, String distance_km,
                   String price, String date_time, String area,
                   String startext, String bonus, String newOrderView, String Flame) {
            this.id_order = checkVal(id_order);
            this.name = checkVal(name);
            this.car_type = checkVal(car_type);
            this.comment = checkVal(comment);
            this.add_tariff = checkVal(add_tariff);
            this.route = checkVal(route);
            this.order_type = checkVal(order_type);
            this.distance_km = checkVal(distance_km);
            this.price = checkVal(price);
            this.date_time = checkVal(date_time);
            this.area = checkVal(area);
            this.startext = checkVal(startext);
            this.bonus = bonus;
            this.newOrderView = newOrderView;
            flame = Flame;
        }

        /**
         * Returns "" for null and the same string otherwise.
         */
        private String checkVal(String val) {
            if (val == null) {
                val = "";
            } else if (val.isEmpty()) {
                val = "";
            }
            return val;
        }

        /**
         * Stores the phone and start point. The phone button is shown when a phone exists or when
         * calling through the server is allowed (pref).
         */
        OrderModel setAcceptedOrder(String phone, boolean pref, double lat, double lon) {
            this.phone = phone = checkVal(phone);
            phone_prefs = pref;
            this.lat = lat;
            this.lon = lon;
            show_phone_button = !phone.equals("") || pref;
            return this;
        }

        /**
         * Stores the job-count HTML, or "" if it is null.
         */
        OrderModel setUntrusted(String untrusted) {
            this.untrusted = checkVal(untrusted);
            return this;
        }

        /**
         * Slot 0 is always replaced by the order's own start coordinates. Entries from index 1
         * whose latitude or longitude is 0.0 are skipped, which leaves those slots null in
         * this.coordinates. Must be called after setAcceptedOrder, because it reads lat and lon.
         */
        OrderModel setCustomCoordinates(NavigationApps.LatLng[] coordinates) {
            // first point is the order start position
            this.coordinates = new NavigationApps.LatLng[coordinates.length];
            // Entries left null here are still counted by getCoordinates callers, because the
            // array keeps its full length.
            this.coordinates[0] = new NavigationApps.LatLng(lat, lon);
            for (int i=1; i < coordinates.length; i++) {
                if (coordinates[i].latitude == 0.0
                    || coordinates[i].longitude == 0.0) continue;
                this.coordinates[i] = new NavigationApps.LatLng(coordinates[i].latitude, coordinates[i].longitude);
            }
            return this;
        }

        /**
         * When no stops were set, returns the start point alone, so navigation has at least one
         * target.
         */
        NavigationApps.LatLng[] getCoordinates() {
            if (coordinates.length != 0)
                return coordinates;
            // Fallback
            return new NavigationApps.LatLng[] { new NavigationApps.LatLng(lat, lon) };
        }

        double[] get_start_ltln() {
            return new double[]{
                    this.lat,
                    this.lon
            };
        }

        String getNameOrder() {
            return name;
        }

        String getIdOrder() {
            return id_order;
        }

        String getPassengerPhone() {
            return phone;
        }
        /**
         * True means the phone button asks the server to connect the call instead of dialling.
         */
        boolean isPhoneAvailable () { return phone_prefs; }

        /**
         * True when the start is known or a coordinate array was set.
         */
        boolean isAvailableCoord() {
            return (lat != 0.0 && lon != 0.0) || coordinates.length != 0;
        }

        String getCarType() {
            return  car_type;
        }

        String getComment() {
            return comment;
        }

        String getAddTariff() {
            return add_tariff;
        }

        public String getRoute() {
            return route;
        }

        String getOrderType() {
            return  order_type;
        }

        public String getDistanceKM() {
            return distance_km;
        }

        String getPrice() {
            return price;
        }

        String getDateTime() {
            return date_time;
        }

        String getArea() {
            return area;
        }

        String getUntrusted() {
            return untrusted;
        }

        String getStar() {
            return startext;
        }

        String getBonus() {
            return bonus;
        }
        String getNewOrderView() {
            return newOrderView;
        }

        /**
         * Visibility constant for the phone button, worked out once in setAcceptedOrder.
         */
        int isPhoneVisible() {
            return show_phone_button ? View.VISIBLE : View.GONE;
        }

        String getFlame() {
            return flame;
        }
    }

    /**
     * Adapter used by all three lists. The row layout, set with the data, decides which views and
     * click handlers exist: list_row and list_row_white are free or pre-order rows, and the two
     * phone layouts are accepted rows.
     */
    private class OrderAdapter extends BaseAdapter {
        /**
         * Which click and swipe branch getView wires for free-list layouts.
         */
        boolean preOrderList = false;
        /**
         * Read once from the "hideOrdersSetup" preferences when the adapter is built, so a change
         * takes effect only when the screen is rebuilt.
         */
        boolean isItemSwappable = false;

        /**
         * Takes a copy of the rows, so later changes to the caller's list do not reach the
         * adapter, then redraws.
         */
        void setDataChanged(List<OrderModel> orders, int res, boolean preOrder) {
            mOrders = new ArrayList<OrderModel>(orders);
            this.mRes = res;
            this.preOrderList = preOrder;
            this.notifyDataSetChanged();
        }

        /**
         * Empties the rows but keeps the last layout and list flag.
         */
        void setDataChanged() {
            mOrders = new ArrayList<OrderModel>();
            this.notifyDataSetChanged();
        }

        public List<OrderModel> getData() { return mOrders; }

        public boolean isNull() {
            return mOrders == null || mOrders.isEmpty();
        }

        @Override
        public int getCount() {
            // Zero for a null or empty list.
            return mOrders == null || mOrders.isEmpty() ? 0 : mOrders.size();
        }

        @Override
        public OrderModel getItem(int position) {
            int count = getCount();
            return count > 0 && position < count ? mOrders.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private List<OrderModel> mOrders;
        private int mRes; //разметка строки списка
        private LayoutInflater mInflater;

        /**
         * Reads the swipe-to-hide option. A missing value reads as "f", which means off.
         */
        OrderAdapter(Context context) {
            SharedPreferences pref = context.getSharedPreferences("hideOrdersSetup",
                    MODE_PRIVATE);

            if (pref != null)
                isItemSwappable = pref.getString("t_hide_orders_swipe", "f").equals("t");

            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Holds the views of one row. Each layout contains only some of these ids, so any field
         * may be null, and code that uses a field must check it or be limited to the layouts that
         * contain it.
         */
        class ViewHolder {
            TextView mOrder_area, mOrder_car_type, mOrder_distance, mOrder_sum,
                            mOrder_type, mOrder_time, mOrder_address, mOrder_comment,
                            mOrder_tariff_add, mOrder_untrusted, mStarText;
            Button mBtn_on_position, mBtn_client_in_car;
            ImageButton mBtn_navigation, mBtn_phone_client;
            Button mBtn_cancel;
            ImageView imageView212;
            LinearLayout myorder_layout, comentary_layoutt;
            ImageView imageViewComm;
            TextView comentary_;
            RecyclerView list;
            LinearLayout linear_order;
            ImageView check_order;
            View main;

            ViewHolder(View view, int position) {
                main = view.getRootView();

                mOrder_area = view.findViewById(R.id.order_area);
                mOrder_car_type = view.findViewById(R.id.order_car_type);
                mOrder_distance = view.findViewById(R.id.order_distance);
                mOrder_sum = view.findViewById(R.id.order_summ);
                mOrder_type = view.findViewById(R.id.order_type);
                mOrder_time = view.findViewById(R.id.order_time);
                mOrder_address = view.findViewById(R.id.order_address);
                mOrder_comment = view.findViewById(R.id.order_comment);
                mOrder_tariff_add = view.findViewById(R.id.order_tarif_add);
                mOrder_untrusted = view.findViewById(R.id.order_untrusted);
                mStarText = view.findViewById(R.id.start_text);
                mBtn_on_position = view.findViewById(R.id.btn_on_position);
                mBtn_client_in_car = view.findViewById(R.id.btn_client_in_car);
                mBtn_navigation = view.findViewById(R.id.btn_navigation);
                mBtn_phone_client = view.findViewById(R.id.btn_phone_client);
                mBtn_cancel = view.findViewById(R.id.button_cancel);
                imageView212 = view.findViewById(R.id.imageView212);
                myorder_layout = view.findViewById(R.id.myorder_layout);
                comentary_layoutt = view.findViewById(R.id.comentary_layoutt);
                imageViewComm = view.findViewById(R.id.imageViewComm);
                comentary_ = view.findViewById(R.id.comentary_);
                list = view.findViewById(R.id.list_adress);
                linear_order = view.findViewById(R.id.linear_order);
                check_order = view.findViewById(R.id.check_order);
            }

            /**
             * The cancel button opens the cancel-reason dialog for this order. Its reason comes
             * back to onActivityResult and is queued there.
             */
            void getClickOnBtnCancel(int position, final OrderModel order) {
                //Диалог причины отмены заказа
                if (mBtn_cancel != null) {
                    mBtn_cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.e("BUTTON_CLICK", "CANCEL > current position is: " + position);
                            id_list = position;
                            id_order_select = order.getIdOrder();
                            Log.e("BUTTON_CLICK", "CANCEL > id order is: " + id_order_select);
                            Intent intent = new Intent(v.getContext(), Dialog_order_cancel_reason.class)
                                    .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                                    .putExtra(Dialog_order_cancel_reason.ACTIVITY_FLAG, Dialog_order_cancel_reason.ACTIVITY_ACCEPT_FLAG)
                                    .putExtra(Dialog_order_cancel_reason.ORDER_FLAG, id_order_select);

                            startActivityForResult(intent, Dialog_order_cancel_reason.REQUEST_CODE_OK);
                        }
                    });
                }
            }
            /**
             * The arrival button opens a confirmation screen when gv requires one. Otherwise
             * OrderContentUtil records arrival at once and this screen closes.
             */
            void getClickOnBtnPosition(int position, final OrderModel order) {
                if (mBtn_on_position != null) {
                    mBtn_on_position.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.e("BUTTON_CLICK", "ON POSITION > current position is: " + position);
                            id_list = position;
                            id_order_select = order.getIdOrder();
                            Log.e("BUTTON_CLICK", "ON POSITION > id order is: " + id_order_select);
                            if (gv.isConfirmationRequired()) {
                                Intent intent = new Intent(v.getContext(), OnPositionActivity.class)
                                        .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                intent.putExtra("id_list", position);
                                intent.putExtra("id_order_select", id_order_select);
                                startActivityForResult(intent, OnPositionActivity.REQUEST_CODE_OK);
                            } else {
                                OrderContentUtil orderContentUtil = new OrderContentUtil(v.getContext());
                                orderContentUtil.setOnPosition(gv, id_list, id_order_select);
                                finish();
                            }

                        }
                    });
                }
            }

            /**
             * Same flow as arrival, for reporting that the client is in the car.
             */
            void getClickOnBtnClientOnCar(int position, final OrderModel order) {
                if (mBtn_client_in_car != null) {
                    mBtn_client_in_car.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.e("BUTTON_CLICK", "CLIENT ON CAR > current position is: " + position);
                            id_list = position;
                            id_order_select = order.getIdOrder();
                            if (gv.isConfirmationRequired()) {
                                Intent intent = new Intent(v.getContext(), ClientInActivityMyOrder.class)
                                        .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                intent.putExtra("id_list", id_list);
                                intent.putExtra("id_order_select", id_order_select);
                                startActivityForResult(intent, ClientInActivityMyOrder.REQUEST_CODE_OK);
                            } else {
                                OrderContentUtil orderContentUtil = new OrderContentUtil(v.getContext());
                                orderContentUtil.setClientIn(gv, id_list, id_order_select);
                                finish();
                            }

                        }
                    });
                }
            }

            /**
             * Opens the driver's chosen navigation app, stored as an index into
             * NavigationApps.Apps. For CITYGUIDE with several points and a non-zero current
             * position, that position is put first so the route starts at the driver.
             */
            void getClickOnBtnNavigation(int position, final OrderModel order) {
                if (mBtn_navigation != null) {
                    mBtn_navigation.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.e("BUTTON_CLICK", "NAVIGATION > current position is: " + position);
                            try {
                                if(order.isAvailableCoord()) {
                                    int intNavigation = getSharedPreferences("NavigationApp", Activity.MODE_PRIVATE).getInt("navigation_application", 0);
                                    NavigationApps.Apps appToLaunch = NavigationApps.Apps.values()[intNavigation];
                                    if (appToLaunch == NavigationApps.Apps.CITYGUIDE && gv != null && order.getCoordinates().length > 1) {
                                        if (gv.getCurrentPosition().latitude != 0 && gv.getCurrentPosition().longitude != 0) {
                                            NavigationApps.LatLng[] latLngs = Utilities.concat(new NavigationApps.LatLng[]{gv.getCurrentPosition()}, order.getCoordinates());
                                            new NavigationApps(getBaseContext()).setDestination(appToLaunch, latLngs).guideMe(true);
                                        } else {
                                            new NavigationApps(getBaseContext()).setDestination(
                                                    NavigationApps.Apps.values()[intNavigation],
                                                    order.getCoordinates())
                                                    .guideMe(true);
                                        }
                                    } else {
                                        new NavigationApps(getBaseContext()).setDestination(appToLaunch, order.getCoordinates()).guideMe(true);
                                    }
                                }

                            } catch (ActivityNotFoundException activityNotFound) {
                                Toast.makeText(v.getContext(), v.getContext().getString(R.string.t_need_google_maps), Toast.LENGTH_LONG).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }

            /**
             * When server calling is allowed, a set_phone_to_client request for this order is
             * stored in gv. Otherwise the dialer opens with the passenger number, and numbers of 5
             * characters or fewer show the wrong-number toast.
             */
            void getClickOnBtnPhoneClient(final int position, final OrderModel order) {
                if (mBtn_phone_client != null) {
                    mBtn_phone_client.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.e("BUTTON_CLICK", "PHONE CLIENT > current position is: " + position);
                            id_list = position;
                            id_order_select = order.getIdOrder();
                            if (order.isPhoneAvailable()) {
                                gv.setURL_set_phone_to_client("&set_phone_to_client=1&id_order=" + id_order_select);
                            } else {
                                String temp_phone = order.getPassengerPhone();
                                if (temp_phone != null && !temp_phone.equals("") && temp_phone.length() > 5) {
                                    // A leading "380" or "+380" loses its first two or three
                                    // characters, so "380XXXXXXXXX" becomes "0XXXXXXXXX". The
                                    // "370" check then runs on the result, with the same rule.
                                    if (temp_phone.substring(0, 3).equals("380")) {
                                        temp_phone = temp_phone.substring(2, temp_phone.length());
                                    } else if (temp_phone.substring(0, 4).equals("+380")) {
                                        temp_phone = temp_phone.substring(3, temp_phone.length());
                                    }
                                    if (temp_phone.substring(0, 3).equals("370")) {
                                        temp_phone = temp_phone.substring(2, temp_phone.length());
                                    } else if (temp_phone.substring(0, 4).equals("+370")) {
                                        temp_phone = temp_phone.substring(3, temp_phone.length());
                                    }
                                    startActivity(new Intent(Intent.ACTION_DIAL).setData(Uri.parse("tel:" + Uri.encode(temp_phone))));
                                } else {
                                    Toast.makeText(v.getContext(), v.getContext().getString(R.string.t_wrong_number), Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    });
                }
            }
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            final ViewHolder viewHolder;
            if (convertView == null) {//для быстрой инициализации списка
                view = mInflater.inflate(mRes, parent, false);
                viewHolder = new ViewHolder(view, position);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Reads the row straight from mOrders. getCount keeps positions inside its size.
            final OrderModel order_item = mOrders.get(position);

            if (viewHolder == null || order_item == null) {
                return view;
            }

            // Each call is safe with a view missing from this layout; setViewText picks the field
            // by view id.
            setViewText(viewHolder.mOrder_address, order_item);
            setViewText(viewHolder.mOrder_area, order_item);
            setViewText(viewHolder.mOrder_car_type, order_item);
            setViewText(viewHolder.mOrder_distance, order_item);
            setViewText(viewHolder.mOrder_sum, order_item);
            setViewText(viewHolder.mOrder_type, order_item);
            setViewText(viewHolder.mOrder_time, order_item);
            setViewText(viewHolder.mOrder_comment, order_item);
            setViewText(viewHolder.mOrder_tariff_add, order_item);
            setViewText(viewHolder.mOrder_untrusted, order_item);
            setViewText(viewHolder.mStarText, order_item);
            setViewText(viewHolder.comentary_, order_item);

            // Icon size is 26 percent of the text-size setting in sp. The comment text uses 20
            // percent.
            float textSize = gv.getTextSize() * 26 / 100;
            if (viewHolder.comentary_ != null) viewHolder.comentary_.setTextSize(gv.getTextSize() * 20/100);
            if (viewHolder.imageViewComm != null)  viewHolder.imageViewComm.getLayoutParams().height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, getResources().getDisplayMetrics());
            if (viewHolder.imageViewComm != null) viewHolder.imageViewComm.getLayoutParams().width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, getResources().getDisplayMetrics());


            // The check mark starts hidden on every bind and is shown below only for "+" orders in
            // the new view.
            if (viewHolder.check_order != null) {
                viewHolder.check_order.setVisibility(View.GONE);
                if (viewHolder.check_order != null)  viewHolder.check_order.getLayoutParams().height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, getResources().getDisplayMetrics());
                if (viewHolder.check_order != null) viewHolder.check_order.getLayoutParams().width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, getResources().getDisplayMetrics());

            }

            // With the new view enabled and JSON present, the address points are parsed into a
            // RecyclerView and the plain address, sector, distance and comment are hidden.
            if (!order_item.getNewOrderView().trim().equals("") && gv.getOrder_View()) {
                try {
                    List<NewJsonOrder> address_points = null;
                    Gson g = new Gson();
                    address_points = g.fromJson(order_item.getNewOrderView(),
                            new TypeToken<List<NewJsonOrder>>() {
                            }.getType());

                    try {
                        // A route starting with "+", longer than 2 characters, shows the check
                        // mark.
                        if (order_item.getRoute().length() > 2 && order_item.getRoute().substring(0, 1).equals("+")) {
                            if (viewHolder.check_order != null) {
                                viewHolder.check_order.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (Exception ex) {

                    }
                    viewHolder.mOrder_address.setVisibility(View.GONE);
                    viewHolder.mOrder_area.setVisibility(View.GONE);
                    viewHolder.mOrder_distance.setVisibility(View.GONE);
                    viewHolder.comentary_.setVisibility(View.VISIBLE);
                    viewHolder.comentary_layoutt.setVisibility(View.VISIBLE);
                    viewHolder.mOrder_comment.setVisibility(View.GONE);
                    setViewList(viewHolder.list, address_points, order_item, position);

                    boolean isLightStyle = gv.getStyle_light() == 1;
                    if (!isLightStyle) {
                        Glide.with(OrderActivity.this).load(R.drawable.ic_mdi_message).into(viewHolder.imageViewComm);
                    } else {
                        Glide.with(OrderActivity.this).load(R.drawable.ic_mdi_message_l).into(viewHolder.imageViewComm);
                        viewHolder.comentary_.setTextColor(Color.parseColor("#03A9F4"));
                    }

                    // The comment goes beside its icon, and the pair is hidden when the comment is
                    // blank.
                    setViewText(viewHolder.comentary_, viewHolder.comentary_layoutt, order_item);

                } catch (Exception ex) {
                    viewHolder.mOrder_address.setVisibility(View.VISIBLE);
                    viewHolder.mOrder_area.setVisibility(View.VISIBLE);
                    viewHolder.mOrder_distance.setVisibility(View.VISIBLE);

                    viewHolder.list.setVisibility(View.GONE);
                    viewHolder.comentary_.setVisibility(View.GONE);
                    viewHolder.comentary_layoutt.setVisibility(View.GONE);
                    viewHolder.mOrder_comment.setVisibility(View.VISIBLE);

                }
            } else {
                viewHolder.comentary_.setVisibility(View.GONE);
                viewHolder.comentary_layoutt.setVisibility(View.GONE);
                viewHolder.mOrder_comment.setVisibility(View.VISIBLE);
            }

            // Accepted rows: button text sizes follow the text-size setting, and cancel visibility
            // comes from gv. The phone button follows OrderModel.isPhoneVisible, and the rating
            // image is hidden when ratings are off.
            if (mRes == R.layout.my_list_row_phone || mRes == R.layout.my_list_row_white_phone) {
                viewHolder.mBtn_on_position.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize() * 14/100);
                viewHolder.mBtn_client_in_car.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize() * 14/100);
                viewHolder.mBtn_cancel.setVisibility(gv.isOnOrder_CancelVisible());
                viewHolder.mBtn_phone_client.setVisibility(order_item.isPhoneVisible());
                if (!gv.get_isRatings()) {
                    viewHolder.imageView212.setVisibility(View.GONE);
                }

                viewHolder.mStarText.setText(order_item.getStar());
                // Outside the accepted tab, a touch on the address stops the list from taking the
                // gesture, so the address can scroll. Returning false lets the click still happen.
                viewHolder.mOrder_address.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (mTabHost.getCurrentTab() != 2) {
                            v.getParent().requestDisallowInterceptTouchEvent(true);
                        }
                        return false;
                    }
                });

                // On the accepted tab a tap on the row reports arrival, as the arrival button
                // does; on other tabs it opens the take dialog for the free list.
                if (viewHolder.linear_order != null) {
                    viewHolder.linear_order.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mTabHost.getCurrentTab() != 2) {
                                list_type = 0;
                                id_list = position;
                                showDialog(DIALOG_EXIT);
                            } else {
                                Log.e("BUTTON_CLICK", "ON POSITION > current position is: " + position);
                                id_list = position;
                                id_order_select = order_item.getIdOrder();
                                Log.e("BUTTON_CLICK", "ON POSITION > id order is: " + id_order_select);
                                if (gv.isConfirmationRequired()) {
                                    Intent intent = new Intent(v.getContext(), OnPositionActivity.class)
                                            .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                    intent.putExtra("id_list", position);
                                    intent.putExtra("id_order_select", id_order_select);
                                    startActivityForResult(intent, OnPositionActivity.REQUEST_CODE_OK);
                                } else {
                                    OrderContentUtil orderContentUtil = new OrderContentUtil(v.getContext());
                                    orderContentUtil.setOnPosition(gv, id_list, id_order_select);
                                    finish();
                                }
                            }
                        }
                    });
                }
                // The address tap follows the same rule as the row tap.
                viewHolder.mOrder_address.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mTabHost.getCurrentTab() != 2) {
                            list_type = 0;
                            id_list = position;
                            showDialog(DIALOG_EXIT);
                        } else {
                            Log.e("BUTTON_CLICK", "ON POSITION > current position is: " + position);
                            id_list = position;
                            id_order_select = order_item.getIdOrder();
                            Log.e("BUTTON_CLICK", "ON POSITION > id order is: " + id_order_select);
                            if (gv.isConfirmationRequired()) {
                                Intent intent = new Intent(v.getContext(), OnPositionActivity.class)
                                        .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                intent.putExtra("id_list", position);
                                intent.putExtra("id_order_select", id_order_select);
                                startActivityForResult(intent, OnPositionActivity.REQUEST_CODE_OK);
                            } else {
                                OrderContentUtil orderContentUtil = new OrderContentUtil(v.getContext());
                                orderContentUtil.setOnPosition(gv, id_list, id_order_select);
                                finish();
                            }
                        }
                    }
                });

                // Lets a long address scroll inside its view.
                viewHolder.mOrder_address.setMovementMethod(new ScrollingMovementMethod());
                // Each button gets a new listener on each bind, so a reused view acts for its
                // current row.
                viewHolder.getClickOnBtnPosition(position, order_item);
                viewHolder.getClickOnBtnClientOnCar(position, order_item);
                viewHolder.getClickOnBtnNavigation(position, order_item);
                viewHolder.getClickOnBtnPhoneClient(position, order_item);
                viewHolder.getClickOnBtnCancel(position, order_item);

                // A tap on the order block of the row also reports arrival.
                if (viewHolder.myorder_layout != null) {
                    viewHolder.myorder_layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.e("BUTTON_CLICK", "ON POSITION > current position is: " + position);
                            id_list = position;
                            id_order_select = order_item.getIdOrder();
                            Log.e("BUTTON_CLICK", "ON POSITION > id order is: " + id_order_select);
                            if (gv.isConfirmationRequired()) {
                                Intent intent = new Intent(v.getContext(), OnPositionActivity.class)
                                        .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                intent.putExtra("id_list", position);
                                intent.putExtra("id_order_select", id_order_select);
                                startActivityForResult(intent, OnPositionActivity.REQUEST_CODE_OK);
                            } else {
                                OrderContentUtil orderContentUtil = new OrderContentUtil(v.getContext());
                                orderContentUtil.setOnPosition(gv, id_list, id_order_select);
                                finish();
                            }
                        }
                    });
                }

                // A locked row is disabled and dimmed to half opacity while
                // gv.getdist_strt_order() is above 0 and below the row's stored distance. For
                // example, a limit of 500 against 800 disables the row, and against 300 enables
                // it. With no limit, or an unlocked row, every control is enabled.
                if (is_locked_list.get(position)) {
                    if (gv.getdist_strt_order() > 0) {
                        if (gv.getdist_strt_order() < is_locked_list_distance.get(position)) {
                            viewHolder.mBtn_on_position.setAlpha(0.5f);
                            viewHolder.mBtn_on_position.setEnabled(false);
                            viewHolder.mBtn_on_position.setClickable(false);

                            viewHolder.mBtn_client_in_car.setEnabled(false);
                            viewHolder.mBtn_client_in_car.setClickable(false);
                            viewHolder.mBtn_client_in_car.setAlpha(0.5f);

                            viewHolder.mOrder_address.setClickable(false);
                            viewHolder.mOrder_address.setEnabled(false);

                            viewHolder.myorder_layout.setClickable(false);
                            viewHolder.myorder_layout.setEnabled(false);
                        } else {
                            viewHolder.mBtn_on_position.setAlpha(1f);
                            viewHolder.mBtn_on_position.setEnabled(true);
                            viewHolder.mBtn_on_position.setClickable(true);
                            viewHolder.myorder_layout.setEnabled(true);

                            viewHolder.mBtn_client_in_car.setEnabled(true);
                            viewHolder.mBtn_client_in_car.setClickable(true);
                            viewHolder.mBtn_client_in_car.setAlpha(1f);

                            viewHolder.mOrder_address.setClickable(true);
                            viewHolder.mOrder_address.setEnabled(true);

                            viewHolder.myorder_layout.setClickable(true);
                            viewHolder.myorder_layout.setEnabled(true);
                        }
                    } else {
                        viewHolder.mBtn_on_position.setAlpha(1f);
                        viewHolder.mBtn_client_in_car.setAlpha(1f);

                        viewHolder.mBtn_on_position.setEnabled(true);
                        viewHolder.mBtn_on_position.setClickable(true);
                        viewHolder.myorder_layout.setEnabled(true);

                        viewHolder.mBtn_client_in_car.setClickable(true);
                        viewHolder.mBtn_client_in_car.setEnabled(true);

                        viewHolder.mOrder_address.setClickable(true);
                        viewHolder.mOrder_address.setEnabled(true);

                        viewHolder.myorder_layout.setClickable(true);
                        viewHolder.myorder_layout.setEnabled(true);
                    }
                } else {
                    viewHolder.mBtn_on_position.setAlpha(1f);
                    viewHolder.mBtn_client_in_car.setAlpha(1f);

                    viewHolder.mBtn_on_position.setEnabled(true);
                    viewHolder.mBtn_on_position.setClickable(true);
                    viewHolder.myorder_layout.setEnabled(true);

                    viewHolder.mBtn_client_in_car.setClickable(true);
                    viewHolder.mBtn_client_in_car.setEnabled(true);

                    viewHolder.mOrder_address.setClickable(true);
                    viewHolder.mOrder_address.setEnabled(true);

                    viewHolder.myorder_layout.setClickable(true);
                    viewHolder.myorder_layout.setEnabled(true);
                }
            }

            // Tariff colours apply only to the dark free-list layout.
            if (mRes == R.layout.list_row) {
                if (gv.getOrder_list() != null) {
                    if (gv.getOrder_list().length > position) {
                        if (gv.getTarif_list() != null && !gv.getOrder_list()[position][6].equals("")) {
                            // Colours the address with the tariff colour (column 9) of the order's
                            // tariff when that tariff row has more than 10 columns. "+" orders are
                            // overridden with blue. An order without a tariff keeps its colour.
                            if (gv.getTarif_list()[Integer.valueOf(gv.getOrder_list()[position][6])].length > 10) {
                                if (gv.getTarif_list()[Integer.valueOf(gv.getOrder_list()[position][6])][9] != null) {
                                    if (!gv.getTarif_list()[Integer.valueOf(gv.getOrder_list()[position][6])][9].equals("")) {
                                        String color1 = gv.getTarif_list()[Integer.valueOf(gv.getOrder_list()[position][6])][9];
                                        if (order_item.getRoute().length() > 2 && order_item.getRoute().substring(0, 1).equals("+")) {
                                            color1 = "#00a8ff";
                                        }
                                        if (!gv.get_isRatings()) {
                                            viewHolder.imageView212.setVisibility(View.GONE);
                                        }
                                        viewHolder.mOrder_address.setTextColor(Color.parseColor(color1));
                                    }
                                }
                            }
                        }
                    }
                }
            }

            if (!preOrderList) {//если активен обычный список заказов, то даем команду на принятие заказа. _ее вызов не происходит внутри диалогового окна_,
                // Free-list rows: a tap takes the order or opens the dialog, and with swiping on,
                // a swipe hides it.
                if (mRes == R.layout.list_row || mRes == R.layout.list_row_white) {
                    viewHolder.main.setOnClickListener(new View.OnClickListener() {//обработчик нажатия
                        @Override
                        public void onClick(View v) {
                            Log.d("OrderActivity", "listOrder onClick: " + position);
                            list_type = 0;
                            id_list = position;

                            // With confirmation off, the take request is queued in the first empty
                            // slot and a toast names the order.
                            if (gv.getD_take_order_confirm().equals("f")) {
                                //отправляем ответ - хочу взять этот заказ
                                id_order_select = order_item.getIdOrder();
                                int count = 0;
                                while (gv.getURL_set_order_list()[count] != null) {
                                    count++;
                                }
                                gv.getURL_set_order_list()[count] = "&set_order=1&id_order=" + id_order_select;
                                Toast toast = Toast.makeText(getApplicationContext(),
                                        getString(R.string.t_responded_order) + "\n" +
                                                order_item.getNameOrder(),
                                        Toast.LENGTH_LONG);
                                ViewGroup group = (ViewGroup)toast.getView();
                                // From Android 11 (target SDK 30) a text toast has no view: shown at its own size
                                if (group != null) {
                                    TextView messageTextView = (TextView)group.getChildAt(0);
                                    messageTextView.setTextSize(23);
                                }
                                toast.show();
                            } else {
                                showDialog(DIALOG_EXIT);//иначе спрашиваем
                            }
                        }
                    });

                    // The swipe listener replaces any touch listener left from an earlier bind of
                    // this reused view.
                    if (isItemSwappable) {
                        viewHolder.main.setOnTouchListener(new OnSwipeTouchListener(OrderActivity.this) {
                            @Override
                            public void onSwipe(boolean isRight) {
                                // The order id comes from gv.getOrder_list() by position, so it
                                // assumes the row position matches that array.
                                final String idOrder = gv.getOrder_list()[position][0];
                                // add returns true for a new id, so the first swipe only records
                                // it. A later swipe on the same order finds it already present and
                                // goes on to hide the row.
                                if (tempOrdersHide.add(idOrder)) {
                                    return;
                                }

                                // The row slides one full width toward the swipe direction.
                                float newX;

                                if (isRight) {
                                    newX = viewHolder.main.getX() + viewHolder.main.getWidth();
                                } else {
                                    newX = viewHolder.main.getX() - viewHolder.main.getWidth();
                                }

                                // Moves only along X, from the current position to the target,
                                // over 250 ms.
                                Animation anim = new TranslateAnimation(
                                        Animation.ABSOLUTE, viewHolder.main.getX(),
                                        Animation.ABSOLUTE, newX,
                                        Animation.ABSOLUTE, 0,
                                        Animation.ABSOLUTE, 0);

                                anim.setDuration(250);

                                AnimationSet set = new AnimationSet(true);
                                set.addAnimation(anim);
                                set.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {
                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        // postAtTime takes a time since boot in milliseconds. 50
                                        // ms has already passed, so the save runs on the looper's
                                        // next pass after the animation ends.
                                        new Handler().postAtTime(new Runnable() {
                                            public void run() {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // Saving redraws the lists, which removes the row
                                                        // that slid out.
                                                        saveHideOrdersToPrefsAndUpdateOrderList(idOrder);
                                                    }
                                                });
                                            }
                                        }, 50);
                                    }
                                });

                                viewHolder.main.startAnimation(set);
                            }
                        });
                    }
                }
            }


            // Pre-order rows: the same tap and swipe behaviour, with list_type 1 so the dialog
            // reads the pre-order array.
            if (preOrderList) {//если активен предварительный список заказов, то даем команду на принятие заказа
                if (mRes == R.layout.list_row || mRes == R.layout.list_row_white) {
                    viewHolder.main.setOnClickListener(new View.OnClickListener() {//обработчик нажатия
                        @Override
                        public void onClick(View v) {
                            Log.d("OrderActivity", "listOrder onClick: " + position);
                            list_type = 1;
                            id_list = position;

                            if (gv.getD_take_order_confirm().equals("f")) {
                                //отправляем ответ - хочу взять этот заказ
                                id_order_select = order_item.getIdOrder();
                                int count = 0;
                                while (gv.getURL_set_order_list()[count] != null) {
                                    count++;
                                }
                                gv.getURL_set_order_list()[count] = "&set_order=1&id_order=" + id_order_select;
                                Toast toast = Toast.makeText(getApplicationContext(),
                                        getString(R.string.t_responded_order) + "\n" +
                                                order_item.getNameOrder(),
                                        Toast.LENGTH_LONG);
                                ViewGroup group = (ViewGroup)toast.getView();
                                // From Android 11 (target SDK 30) a text toast has no view: shown at its own size
                                if (group != null) {
                                    TextView messageTextView = (TextView)group.getChildAt(0);
                                    messageTextView.setTextSize(23);
                                }
                                toast.show();
                            } else {
                                showDialog(DIALOG_EXIT);//иначе спрашиваем
                            }
                        }
                    });

                    if (isItemSwappable) {
                        viewHolder.main.setOnTouchListener(new OnSwipeTouchListener(OrderActivity.this) {
                            @Override
                            public void onSwipe(boolean isRight) {
                                // Takes the id from the bound row, so it does not depend on the
                                // position in gv's array.
                                final String idOrder = order_item.getIdOrder();
                                if (tempOrdersHide.add(idOrder)) {
                                    return;
                                }

                                float newX;

                                if (isRight) {
                                    newX = viewHolder.main.getX() + viewHolder.main.getWidth();
                                } else {
                                    newX = viewHolder.main.getX() - viewHolder.main.getWidth();
                                }

                                Animation anim = new TranslateAnimation(
                                        Animation.ABSOLUTE, viewHolder.main.getX(),
                                        Animation.ABSOLUTE, newX,
                                        Animation.ABSOLUTE, 0,
                                        Animation.ABSOLUTE, 0);

                                anim.setDuration(250);

                                AnimationSet set = new AnimationSet(true);
                                set.addAnimation(anim);
                                set.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {
                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        new Handler().postAtTime(new Runnable() {
                                            public void run() {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        saveHideOrdersToPrefsAndUpdateOrderList(idOrder);
                                                    }
                                                });
                                            }
                                        }, 50);
                                    }
                                });

                                viewHolder.main.startAnimation(set);
                            }
                        });
                    }
                }
            }

            return view;
        }



        /**
         * Fills a row's RecyclerView with the parsed address points. A tap on any point acts like
         * a tap on the order.
         */
        private void setViewList(RecyclerView view, List addressPoints, OrderModel order_item, int position) {
            Adapter_NewAdress adapter_newAdress = new Adapter_NewAdress(OrderActivity.this,
                    addressPoints, gv, order_item, "");
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(OrderActivity.this);
            linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
            view.setLayoutManager(linearLayoutManager);
            view.setAdapter(adapter_newAdress);

            adapter_newAdress.setOnItemClickListener(new Adapter_NewAdress.OnItemClickListener() {
                @Override
                public void onItemClick(OrderModel im_item) {


                    // On the free or pre-order tab, a tap takes the order or asks first. list_type
                    // is set to the tab index, 0 or 1, so the dialog reads the matching array.
                    if (mTabHost.getCurrentTab() != 2) {
                        if (gv.getD_take_order_confirm().equals("f")) {
                            //отправляем ответ - хочу взять этот заказ
                            list_type = mTabHost.getCurrentTab();
                            id_list = position;
                            id_order_select = order_item.getIdOrder();
                            int count = 0;
                            while (gv.getURL_set_order_list()[count] != null) {
                                count++;
                            }
                            gv.getURL_set_order_list()[count] = "&set_order=1&id_order=" + id_order_select;
                            Toast toast = Toast.makeText(getApplicationContext(),
                                    getString(R.string.t_responded_order) + "\n" +
                                            order_item.getNameOrder(),
                                    Toast.LENGTH_LONG);
                            ViewGroup group = (ViewGroup)toast.getView();
                            // From Android 11 (target SDK 30) a text toast has no view: shown at its own size
                            if (group != null) {
                                TextView messageTextView = (TextView)group.getChildAt(0);
                                messageTextView.setTextSize(23);
                            }
                            toast.show();
                        } else {
                            list_type = mTabHost.getCurrentTab();
                            id_list = position;
                            id_order_select = im_item.getIdOrder();
                            showDialog(DIALOG_EXIT);//иначе спрашиваем
                        }
                    } else {
                        Log.e("BUTTON_CLICK", "ON POSITION > current position is: " + position);
                        id_list = position;
                        id_order_select = im_item.getIdOrder();
                        Log.e("BUTTON_CLICK", "ON POSITION > id order is: " + id_order_select);
                        if (gv.isConfirmationRequired()) {
                            Intent intent = new Intent(view.getContext(), OnPositionActivity.class)
                                    .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            intent.putExtra("id_list", position);
                            intent.putExtra("id_order_select", id_order_select);
                            startActivityForResult(intent, OnPositionActivity.REQUEST_CODE_OK);
                        } else {
                            OrderContentUtil orderContentUtil = new OrderContentUtil(view.getContext());
                            orderContentUtil.setOnPosition(gv, id_list, id_order_select);
                            finish();
                        }
                    }
                }
            });

        }
        /**
         * Sets the comment beside its icon and hides the block when the comment is blank. It does
         * not make the block visible again; the callers set visibility first.
         */
        private void setViewText(TextView comentary_, LinearLayout comentary_layoutt, OrderModel order_item) {
            comentary_.setText(order_item.getComment());
            if (order_item.getComment().trim().length() <= 0) {
                comentary_layoutt.setVisibility(View.GONE);
            }
        }

        //кратко описывает вид текстового поля
        private void setViewText(TextView v, OrderModel order_item) {
            if (v == null) { return; }
            switch (v.getId()) {
                // The extra-tariff text is hidden when empty.
                case R.id.order_tarif_add:
                    v.setText(order_item.getAddTariff());
                    v.setVisibility(!order_item.getAddTariff().isEmpty()?View.VISIBLE:View.GONE);
                    v.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize() * 14/100);
                    break;
                // The sector is hidden when empty. Any error shows "!!!" in place of the text.
                case R.id.order_area:
                    v.setText(order_item.getArea());
                    try {
                        if (order_item.getArea().length() == 0) {
                            v.setVisibility(View.GONE);
                        } else {
                            v.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception exception) {
                        v.setText("!!!");
                    }
                    v.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize() * 13/100);
                    break;
                // The car type is shown in "#00a8ff" when it matches the driver's own tariff.
                // Otherwise it uses a grey chosen by style. A tariff row with a colour in column 9
                // and the same name overrides either, and an empty car type hides the view.
                case R.id.order_car_type:
                    v.setText(order_item.getCarType());
                    try {
                        String color = "#a7a7a7";
                        if (order_item.getCarType().length() == 0) {
                            v.setVisibility(View.GONE);
                            color = null;
                        } else if (gv.getTarif_list() != null
                                && gv.getTarif_list()[gv.getT_car_type()][0].equalsIgnoreCase(order_item.getCarType())) {
                            v.setVisibility(View.VISIBLE);
                            color = "#00a8ff";
                        } else {
                            v.setVisibility(View.VISIBLE);
                            if (gv.getStyle_light() != 0) {
                                color = "#686a6b";
                            }
                        }

                        if (gv.getTarif_list() != null) {
                            for (int i=0; i < gv.getTarif_list().length; i++) {
                                if (gv.getTarif_list()[i].length > 9
                                        && !gv.getTarif_list()[i][9].equals("")
                                        && gv.getTarif_list()[i][0].equalsIgnoreCase(order_item.getCarType()))
                                    color = gv.getTarif_list()[i][9];
                            }
                        }
                        if (color != null)
                            v.setTextColor(Color.parseColor(color));
                    } catch (Exception exception) {
                        v.setText("!!!");
                    }
                    v.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize() * 13/100);
                    break;
                // The comment is hidden when empty.
                case R.id.order_comment:
                    v.setText(order_item.getComment());
                    v.setVisibility(order_item.getComment().isEmpty() ? View.GONE : View.VISIBLE);
                    v.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize() * 20/100);
                    break;
                case R.id.order_distance:
                    // Computes a distance into fields. The row text comes from the distance string
                    // built in the list update.
                    distance_to_start_someorder = distance(gv.getLatitude_last(), gv.getLongitude_last(), order_item.lat, order_item.lon);
                    DecimalFormat df = new DecimalFormat("##.#");
                    order_distance = df.format(distance_to_start_someorder);
                    order_distance = order_distance.replace(",", ".");
                    v.setText(Html.fromHtml(order_item.getDistanceKM()));
                    try {
                        if (order_item.getDistanceKM().isEmpty()) {
                            v.setVisibility(View.GONE);
                        } else if (!order_item.getDistanceKM().equals("") && Double.parseDouble(order_item.getDistanceKM().substring(0, order_item.getDistanceKM().indexOf(" "))) <= 2) {
                            v.setVisibility(View.VISIBLE);
                            v.setTextColor(Color.parseColor("#00a8ff"));
                        } else {
                            v.setVisibility(View.VISIBLE);
                            if (gv.getStyle_light() == 0) {
                                v.setTextColor(Color.parseColor("#a7a7a7"));
                            } else {
                                v.setTextColor(Color.parseColor("#686a6b"));
                            }
                        }
                    }
                    catch (Exception exception) {
                        v.setText("!!!");
                    }
                    v.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize() * 13/100);
                    break;
                case R.id.order_summ:
                    // Flame "-1" shows the price in "#00ff00". "0" shows it in "#ffffff" with
                    // "white" in the HTML changed to "red". Any other value shows it in "#ff0000".
                    if (!order_item.getFlame().equals("-1")) {
                        if (!order_item.getFlame().equals("0")) {
                            v.setText(Html.fromHtml(order_item.getPrice()));
                            v.setTextColor(Color.parseColor("#ff0000"));
                        }
                        else
                        {
                            v.setText(Html.fromHtml(order_item.getPrice().replace("white", "red")));
                            v.setTextColor(Color.parseColor("#ffffff"));
                        }
                    }
                    else
                    {
                        v.setText(Html.fromHtml(order_item.getPrice()));
                        v.setTextColor(Color.parseColor("#00ff00"));
                    }
                    v.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize() * 17/100);
                    // Strips the "&&&" marker, and with it every '&' in the text, after the HTML
                    // has been rendered.
                    if (v.getText().toString().contains("&&&")) {
                        v.setText(v.getText().toString().replace("&", ""));
                    }
                    break;
                // On the accepted tab, a leading '-' (elapsed time) is removed and the text turns
                // red. Other times are shown as given.
                case R.id.order_time:
                    v.setText(order_item.getDateTime());
                    if (mTabHost.getCurrentTab() == 2 && order_item.getDateTime().length() > 0) {
                        if (order_item.getDateTime().substring(0,1).equals("-")) {
                            String r = order_item.getDateTime().substring(1, order_item.getDateTime().length());
                            v.setText(r);
                            v.setTextColor(Color.RED);
                        } else {
                            v.setText(order_item.getDateTime());
                        }
                    }
                    v.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize() * 13/100);
                    break;
                // The address uses a light or dark default by style, and "#00a8ff" when it starts
                // with "+" and is longer than 2 characters.
                case R.id.order_address:
                    v.setText(order_item.getRoute());

                    try {
                        String fontColor = "#dde2e6";

                        if (gv.getStyle_light() != 0) {
                            fontColor = "#000000";
                        }

                        if (order_item.getRoute().length() > 2 &&
                                order_item.getRoute().substring(0, 1).equals("+")) {
                            fontColor = "#00a8ff";
                        }

                        v.setTextColor(Color.parseColor(fontColor));

                    }
                    catch (Exception ex) {
                        v.setText("!!!");
                    }
                    v.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize() * 24/100);
                    break;
                // Cashless and card payments are shown in red; other types use "#555555". An empty
                // type hides the view.
                case R.id.order_type:
                    v.setText(order_item.getOrderType());
                    try {
                        if (order_item.getOrderType().isEmpty()) {
                            v.setVisibility(View.GONE);
                        } else {
                            if (order_item.getOrderType().equalsIgnoreCase(OrderActivity.this.getString(R.string.cashless_payment))) {
                                v.setTextColor(Color.parseColor("#ff0000"));
                            } else if (order_item.getOrderType().equalsIgnoreCase(OrderActivity.this.getString(R.string.t_visa_mc))) {
                                v.setTextColor(Color.parseColor("#ff0000"));
                            } else {
                                if (gv.getStyle_light() == 0) {
                                    v.setTextColor(Color.parseColor("#555555"));
                                } else {
                                    v.setTextColor(Color.parseColor("#555555"));
                                }
                            }
                        }
                    }
                    catch (Exception exception) {
                        v.setText("!!!");
                    }
                    v.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize() * 13/100);
                    break;
                // Renders the job counts as HTML and hides the view when empty.
                case R.id.order_untrusted:
                    if (order_item.getUntrusted() != null) {
                        v.setVisibility(order_item.getUntrusted().isEmpty() ?
                                View.GONE : View.VISIBLE);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            v.setText(Html.fromHtml(order_item.getUntrusted()), TextView.BufferType.SPANNABLE);
                        } else {
                            v.setText(Html.fromHtml(order_item.getUntrusted()));
                        }
                        v.setVisibility(!order_item.getUntrusted().isEmpty() ?
                                View.VISIBLE : View.GONE);
                        v.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize() * 14/100);
                    }
                    break;
                // Shows the rating, or "-" when it is empty or "0". The view is hidden when
                // ratings are off.
                case R.id.start_text:
                    if (!order_item.getStar().equals("") && !order_item.getStar().equals("0")) {
                        v.setText(order_item.getStar());
                    } else {
                        v.setText("-");
                    }
                    if (!gv.get_isRatings()) {
                        v.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    }

}
