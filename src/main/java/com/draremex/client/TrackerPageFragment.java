/*
 * Shows one page of a taximeter pager: page 0 is the running meter, with a tariff picker, live
 * readings, control buttons and, in landscape, an optional map with the order's route, while page
 * 1 lists the active order's route, comment, price and distance. Nearly all state lives in the
 * shared application object gv: the active order as a string array read by fixed index, the tariff
 * table, the tracker state and the running sums, which this fragment reads and mirrors. Page 0
 * hands itself to the host callback through onCalcControl on attach, start and resume, and the
 * calculation then pushes readings back through the show and update methods. Closing a trip goes
 * through getCloseOrder, which queues a request string in gv, saves the queue through the
 * callback, prints a receipt and either closes at once or waits for payment. The retained instance
 * keeps its fields across configuration changes, while views are rebuilt and saved texts restored.
 */
package com.draremex.client;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.draremex.data.Global_vars;
import com.draremex.map.MyTileSource;
import com.draremex.map.TileSourceMap;
import com.draremex.map.YandexTilesOverlay;
import com.draremex.other.Brand;
import com.draremex.other.Calc;
import com.draremex.other.ObserverPaymentRequest;
import com.draremex.other.PriceAccept;
import com.draremex.other.dialogs.TrackerSumCorrect;
import com.draremex.other.printer.PrinterHelper;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

import org.osmdroid.bonuspack.routing.OSRMRoadManager;
import org.osmdroid.bonuspack.routing.Road;
import org.osmdroid.bonuspack.routing.RoadManager;
import org.osmdroid.events.DelayedMapListener;
import org.osmdroid.events.MapListener;
import org.osmdroid.events.ScrollEvent;
import org.osmdroid.events.ZoomEvent;
import org.osmdroid.tileprovider.MapTileProviderBasic;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.CustomZoomButtonsController;
import org.osmdroid.views.MapController;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Polyline;

public class TrackerPageFragment extends TrackerPage implements Calc.OnTrackerCalcListener {

    /**
     * Shared application object, cast from the application context in onAttach; every setting,
     * tariff row, order field and running total that this page shows or changes is read from it
     * and written back to it.
     */
    Global_vars gv;
    /**
     * Context from the most recent onAttach; its application context is used to build the tile
     * provider and the tiles overlay.
     */
    Context ctx;

    /**
     * Payment flag passed to onClose. It starts true and becomes false when field 9 of the active
     * order is anything but "0", or when the close button reads btn_cut_down at close time. The
     * instance is retained, so a false value survives view rebuilds.
     */
    Boolean is_cash = true;
    /**
     * Taken from field 0 of the active order when page 0 is built and passed to onClose; it stays
     * null if there was no active order at that moment.
     */
    String id_order;
    TextView mTextTimeWait, mTextDistance, mTextDiscountPercent, mTextDiscountSum, mTextSum, mFinishSum;
    private TextView mTextSatellite;

    /**
     * Route points for the routing request: pickup, any intermediate points from field 28, then
     * the finish. The routing thread reads this field through the fragment when it runs rather
     * than taking a local copy.
     */
    ArrayList waypoints = new ArrayList<>();

    /**
     * Bundle key for the page index: 0 builds the meter page, 1 the order info page, and any other
     * value gets no view.
     */
    private static final String ARGUMENT_PAGE_NUMBER = "arg_page_number";
    /**
     * Read from the arguments in onCreate; before that it holds its default of 0.
     */
    private int mPageNumber;
    private TextView mOrderInfoRoute;
    private TextView mOrderInfoComment;
    private LinearLayout mOrderInfoPriceLayout;
    private TextView mOrderInfoPrice;
    private TextView mOrderInfoKm;
    private LinearLayout mOrderInfoKmLayout;
    private TextView mPriceByDistance;
    private Spinner mTariffSpinner;

    private Button mBtnStart;
    Button mBtnClose;

    private MapView mMapView;
    private MapController myMapController;
    private Marker mStartMarker;
    /**
     * Whether position updates move the camera. Any touch on the map clears it and shows the
     * my_location button, and tapping that button sets it again.
     */
    boolean autoCamera = true;

    /**
     * False from onCreateView until onDestroyView. The payment callbacks check it so they leave
     * alone a dialog that onDestroyView has already dismissed.
     */
    private boolean mDestroyed = false;
    /**
     * Dialog of the current payment wait, kept only so onDestroyView can dismiss it.
     */
    private ProgressDialog mPaymentProgress;

    /**
     * Stores the page index in the arguments bundle, which the system keeps when it recreates the
     * fragment, so onCreate can read the index back.
     */
    static TrackerPageFragment newInstance(int pageNumber) {
        TrackerPageFragment pageFragment = new TrackerPageFragment();
        Bundle arguments = new Bundle();
        arguments.putInt(ARGUMENT_PAGE_NUMBER, pageNumber);
        pageFragment.setArguments(arguments);
        return pageFragment;
    }

    /**
     * Registers page 0 as the calculation target and fetches the shared object. onCreate runs
     * after onAttach, so on the first attach mPageNumber still holds 0 for every page. A retained
     * page keeps its real number on later attaches, and onStart and onResume repeat the
     * registration once the number is known.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (mCallback != null && mPageNumber == 0) {
            mCallback.onCalcControl(this);
        }
        if (gv == null && getActivity() != null)
            gv = (Global_vars) context.getApplicationContext();
        ctx = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance and its fields (order id, payment flag, waypoints, last position)
        // across configuration changes; only the views are created again.
        setRetainInstance(true);
        Bundle arguments = getArguments();
        if (arguments != null) {
            mPageNumber = arguments.getInt(ARGUMENT_PAGE_NUMBER);
        }
    }

    /**
     * Binds the inflated layout to gv's data. Page 0 sets up the map, the tariff spinner, text
     * sizes, colours, discount and bonus rows and the button handlers. Page 1 fills the order info
     * texts. Sizes are percentages of gv.getTextSize(), scaled down in landscape.
     */
    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View v_track_price = view.findViewById(R.id.track_price);
        // Each view is null-checked because not every layout has these three ids; the visibility
        // values come straight from gv.
        if (v_track_price != null) {
            v_track_price.setVisibility(gv.getTaximeterPriceVisible());
        }
        View v_tarif_prices = view.findViewById(R.id.tarif_prices);
        if (v_tarif_prices != null) {
            v_tarif_prices.setVisibility(gv.getTaximeterPriceVisible());
        }
        View v_track_price_message = view.findViewById(R.id.track_price_message);
        if (v_track_price_message != null) {
            v_track_price_message.setVisibility(gv.getTaximeterStatusVisible());
        }

        if (mPageNumber == 0) {
            // "f" removes the row that shows the tariff prices.
            if (gv.getT_show_tarif_prices().equals("f")) {
                view.findViewById(R.id.tarif_prices).setVisibility(View.GONE);
            }
            // The brand block appears only when a service name is set and a logo exists; otherwise
            // it is set to GONE.
            boolean show_brand = gv.getTaxiServiceName() != null && !gv.getTaxiServiceName().isEmpty() && Brand.isLogoExist(view.getContext());
            view.findViewById(R.id.brand).setVisibility(show_brand ? View.VISIBLE : View.GONE);
            if (show_brand) {
                new Brand(view.getContext(), view.findViewById(R.id.brand_logo), R.drawable.ic_launcher_t);
                ((TextView) view.findViewById(R.id.brand_name)).setText(gv.getTaxiServiceName());
            }

            // Same condition that onCreateView uses to choose the map layout. map_order is looked
            // up only when this holds, so both checks must stay identical or the map is searched
            // for in a layout without it. A latitude or longitude of exactly 0 counts as no
            // position.
            final boolean showMap = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                    && gv.getT_show_map_in_orders().equals("t") && gv.getLatitude() != 0 && gv.getLongitude()!= 0;

            if (showMap) {
                mMapView = view.findViewById(R.id.map_order);
                // Hidden while the camera follows the car; a touch on the map brings it back.
                view.findViewById(R.id.my_location).setVisibility(View.INVISIBLE);
                mMapView.getZoomController().setVisibility(CustomZoomButtonsController.Visibility.SHOW_AND_FADEOUT);
                mMapView.setMultiTouchControls(true);
                // osmdroid sends this value as the user agent of its tile requests, so it is set
                // before any tile source is attached.
                org.osmdroid.config.Configuration.getInstance().setUserAgentValue(BuildConfig.APPLICATION_ID);

                // Map type 2 gets a custom tile source served through its own MapTileProviderBasic
                // and tiles overlay. Every other type uses the tile source that TileSourceMap
                // builds from gv's settings.
                if (gv.getMap_type() == 2) {
                    MyTileSource layer = new MyTileSource("YandexMap",0,23, 256, ".png",
                            "http://vec01.maps.yandex.net/tiles?l=map&v=2.28.0&x={x}&y={y}&z={z}&lang=ru-RU",
                            "https://vec02.maps.yandex.net/tiles?l=map&v=2.26.0-0&x={x}&y={y}&z={z}",
                            "https://vec03.maps.yandex.net/tiles?l=map&v=2.26.0-0&x={x}&y={y}&z={z}",
                            "https://vec04.maps.yandex.net/tiles?l=map&v=2.26.0-0&x={x}&y={y}&z={z}");
                    final MapTileProviderBasic mapTileProvider = new MapTileProviderBasic(ctx.getApplicationContext());
                    mapTileProvider.setTileSource(layer);
                    YandexTilesOverlay overly = new YandexTilesOverlay(mapTileProvider, ctx.getApplicationContext());
                    mMapView.getOverlayManager().setTilesOverlay(overly);
                } else {
                    mMapView.setTileSource(new TileSourceMap(gv).getTileSourceMap());
                }

                myMapController = (MapController) mMapView.getController();
                myMapController.setZoom(15);

                // Car marker, drawn centered on the position and with no info window;
                // updateCarPosition later moves it and swaps its icon for a rotated one.
                mStartMarker = new Marker(mMapView);
                mStartMarker.setPosition(new GeoPoint(gv.getLatitude(), gv.getLongitude()));
                mStartMarker.setIcon(getResources().getDrawable(R.drawable.direction));
                mStartMarker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_CENTER);
                mStartMarker.setInfoWindow(null);
                mMapView.getOverlays().add(mStartMarker);

                // setCenter places the camera on the car at once, and animateTo then targets the
                // same point.
                myMapController.setCenter(new GeoPoint(gv.getLatitude(), gv.getLongitude()));
                myMapController.animateTo(new GeoPoint(gv.getLatitude(), gv.getLongitude()));

                // Any touch hands the camera over to the user: following stops and the my_location
                // button appears. The listener returns what the fragment's root view reports for
                // the event; when that is false, Android still passes the gesture to the map's own
                // handling.
                mMapView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        autoCamera = false;
                        view.findViewById(R.id.my_location).setVisibility(View.VISIBLE);
                        return view.onTouchEvent(event);
                    }
                });

                // Both handlers only return true, so scroll and zoom events, which
                // DelayedMapListener delivers after a 100 ms delay, cause no action.
                mMapView.addMapListener(new DelayedMapListener(new MapListener() {
                    @Override
                    public boolean onScroll(ScrollEvent event) {
                        return true;
                    }

                    @Override
                    public boolean onZoom(ZoomEvent event) {
                        return true;
                    }
                }, 100));

                // set_center lets updateCarPosition keep recentering. The camera jumps back and
                // following resumes only when a position is known; with a position of 0 the button
                // stays visible.
                view.findViewById(R.id.my_location).setOnClickListener(view1 -> {
                    set_center = true;
                    if (gv.getLatitude() != 0 && gv.getLongitude() != 0) {
                        myMapController.animateTo(new GeoPoint(gv.getLatitude(), gv.getLongitude()));
                        view.findViewById(R.id.my_location).setVisibility(View.INVISIBLE);
                        autoCamera = true;
                    }
                });

            }

            // Label texts use 13 percent of the configured text size, times 0.7 in landscape. With
            // a text size of 100 that gives 13 sp in portrait and 9.1 sp in landscape.
            final TextView min_price_text = view.findViewById(R.id.min_price_text);
            final TextView km_price_text = view.findViewById(R.id.km_price_text);
            final TextView h_price_text = view.findViewById(R.id.h_price_text);
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                min_price_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, ((float) gv.getTextSize() * 13 / 100) * (float) 0.7);
                km_price_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, ((float) gv.getTextSize() * 13 / 100) * (float) 0.7);
                h_price_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, ((float) gv.getTextSize() * 13 / 100) * (float) 0.7);
            } else {
                min_price_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, (gv.getTextSize() * 13 / 100));
                km_price_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, (gv.getTextSize() * 13 / 100));
                h_price_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, (gv.getTextSize() * 13 / 100));
            }

            final TextView min_price = view.findViewById(R.id.min_price);
            mPriceByDistance = view.findViewById(R.id.km_price);
            final TextView h_price = view.findViewById(R.id.h_price);
            // Price values use 34 percent of the text size: 34 sp in portrait and 23.8 sp in
            // landscape for a text size of 100.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                min_price.setTextSize(TypedValue.COMPLEX_UNIT_SP, ((float) gv.getTextSize() * 34 / 100) * (float) 0.7);
                mPriceByDistance.setTextSize(TypedValue.COMPLEX_UNIT_SP, ((float) gv.getTextSize() * 34 / 100) * (float) 0.7);
                h_price.setTextSize(TypedValue.COMPLEX_UNIT_SP, ((float) gv.getTextSize() * 34 / 100) * (float) 0.7);
            } else {
                min_price.setTextSize(TypedValue.COMPLEX_UNIT_SP, (gv.getTextSize() * 34 / 100));
                mPriceByDistance.setTextSize(TypedValue.COMPLEX_UNIT_SP, (gv.getTextSize() * 34 / 100));
                h_price.setTextSize(TypedValue.COMPLEX_UNIT_SP, (gv.getTextSize() * 34 / 100));
            }

            LinearLayout layoutTrSum = view.findViewById(R.id.sum_finish_with_bonuses);
            mBtnClose = view.findViewById(R.id.btn_close);
            mBtnStart = view.findViewById(R.id.btn_start);

            // With no active order and the meter stopped, both wait counters start again from
            // zero; a running meter keeps its counts.
            if (gv.getMy_order_active() == null) {
                Log.i("TrackFragment", "if(gv.getMy_order_active() == null) {");
                if (!gv.isTracker_on()) {
                    gv.setTime_client_wait(0);
                    gv.setTime_wait(0);
                }
            }

            // Row 0 of the tariff table is skipped, so spinner position p always stands for row p
            // + 1; a table of 4 rows gives 3 entries. Column 0 is the shown name, and columns 2, 3
            // and 4 feed the minimum, per-distance and hourly labels. A "-1" in column 6 marks a
            // blocked row.
            if(gv.getTarif_list() != null) {
                String[] tarif_name = new String[gv.getTarif_list().length - 1];

                for (int k = 1; k < gv.getTarif_list().length; k++) {
                    tarif_name[k - 1] = gv.getTarif_list()[k][0];
                }

                ArrayAdapter<String> adapterTarif = new ArrayAdapter<String>
                        (view.getContext(), android.R.layout.simple_spinner_item, tarif_name) {
                    @Override
                    public View getDropDownView(int position, View convertView, ViewGroup parent) {
                        View view = super.getDropDownView(position, convertView, parent);
                        view.setEnabled(true);

                        if (gv.getT_car_type() > 0
                                && gv.getTarif_list()[position + 1].length > 6
                                && gv.getTarif_list()[position + 1][6].equals("-1")
                                && (gv.getTarif_select() != position)
                        ) {
                            view.setEnabled(false);
                            view.setClickable(true);
                        } else {
                            view.setEnabled(true);
                            view.setClickable(false);
                        }

                        return view;
                    }
                };

                adapterTarif.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                mTariffSpinner = view.findViewById(R.id.spinner_tariff);
                mTariffSpinner.setAdapter(adapterTarif);

                // The first matching rule picks the start tariff. First, a fixed tariff for the
                // car type, which locks the spinner. Next, the tariff stored in the active order.
                // Then the default car type, if its row is not blocked. Then the car type's row,
                // when the current selection is blocked. Otherwise the current selection stays.
                // Each rule except the last stores the index as both the current and the old
                // selection.
                if (gv.getFix_tarif_type_car().equals("t") && gv.getT_car_type() > 0) {

                    mTariffSpinner.setSelection(gv.getT_car_type() - 1);
                    gv.setTarif_select(gv.getT_car_type() - 1);
                    gv.setTarif_old_select(gv.getT_car_type() - 1);

                    mTariffSpinner.setEnabled(false);

                } else if (gv.getMy_order_active() != null && !gv.getMy_order_active()[5].equals("") && Integer.parseInt(gv.getMy_order_active()[5]) != 0) {

                    // Field 5 holds a 1-based tariff number, so "3" selects position 2; an empty
                    // or "0" value skips this rule. With the lock flag "t" the spinner is frozen,
                    // otherwise it is enabled only while the meter is stopped.
                    mTariffSpinner.setSelection(Integer.parseInt(gv.getMy_order_active()[5]) - 1);
                    gv.setTarif_select(Integer.parseInt(gv.getMy_order_active()[5]) - 1);
                    gv.setTarif_old_select(Integer.parseInt(gv.getMy_order_active()[5]) - 1);

                    if(gv.getCar_type_lock().equals("t"))
                        mTariffSpinner.setEnabled(false);
                    else if(!gv.isTracker_on())
                        mTariffSpinner.setEnabled(true);

                } else if (gv.getT_car_type_def() > 0 && !gv.isTracker_on() && gv.getTarif_list()[gv.getT_car_type_def()].length > 6 && !gv.getTarif_list()[gv.getT_car_type_def()][6].equals("-1")) {
                    // Applies only with the meter stopped and the default row not blocked; a
                    // default of 2 selects position 1.
                    mTariffSpinner.setSelection(gv.getT_car_type_def() - 1);
                    gv.setTarif_select(gv.getT_car_type_def() - 1);
                    gv.setTarif_old_select(gv.getT_car_type_def() - 1);
                    mTariffSpinner.setEnabled(true);
                } else if(gv.getT_car_type() > 0 && gv.getTarif_list()[gv.getTarif_select() + 1].length > 6 && gv.getTarif_list()[gv.getTarif_select() + 1][6].equals("-1")) {
                    // The stored selection points at a blocked row, so the car type's own row is
                    // selected in its place.
                    mTariffSpinner.setSelection(gv.getT_car_type() - 1);
                    gv.setTarif_select(gv.getT_car_type() - 1);
                    gv.setTarif_old_select(gv.getT_car_type() - 1);
                } else {
                    // Keeps the stored selection; the spinner is enabled only while the meter is
                    // stopped.
                    mTariffSpinner.setSelection(gv.getTarif_select());
                    if (!gv.isTracker_on())
                        mTariffSpinner.setEnabled(true);
                }


                Log.i("TA", "selectTarifSpinner2=");
                // These two rules run last and override the enable state chosen above. A running
                // trip with check_tarif_on_trip "f" locks the spinner, and for an order not from
                // dispatch only the self-order permission decides.
                if(gv.isTracker_on() && gv.getCheck_tarif_on_trip().equals("f")) {
                    mTariffSpinner.setEnabled(false);
                }
                if(!gv.isOrderFromDispatch()) {
                    mTariffSpinner.setEnabled(gv.isTariffChangingOnSelfOrderAllowed());
                }

                mTariffSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long arg3) {

                        // Rows with no column 6, or with anything but "-1" there, are accepted.
                        // The choice is stored as both current and old selection, the host
                        // recomputes the distance price, and the three price labels are refreshed
                        // from the new row.
                        if(gv.getTarif_list()[position + 1].length <= 6 || !gv.getTarif_list()[position + 1][6].equals("-1")) {
                            gv.setTarif_select(position);
                            gv.setTarif_old_select(position);
                            if (mCallback != null) {
                                mCallback.updateKmPrice();
                            }
                            min_price.setText(getPriceFormat(Double.parseDouble(gv.getTarif_list()[gv.getTarif_select() + 1][2])));
                            mPriceByDistance.setText(getPriceFormat(Double.parseDouble(gv.getTarif_list()[gv.getTarif_select() + 1][3])));
                            // The hourly column is divided by 60 before formatting, so a value of
                            // 120 shows "2.00".
                            h_price.setText(getPriceFormat(Double.parseDouble(gv.getTarif_list()[gv.getTarif_select() + 1][4]) / 60));
                        } else {
                            // A blocked row is refused by going back to the last accepted
                            // position, so gv's stored selection does not change.
                            mTariffSpinner.setSelection(gv.getTarif_old_select());
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {
                        //Do nothing
                    }
                });
            }

            Button btnMap = view.findViewById(R.id.btn_map);
            Button btnReset = view.findViewById(R.id.btn_reset);

            // Button texts use 14 percent of the text size in every orientation.
            btnMap.setTextSize(TypedValue.COMPLEX_UNIT_SP, (gv.getTextSize() * 14 / 100));
            btnReset.setTextSize(TypedValue.COMPLEX_UNIT_SP, (gv.getTextSize() * 14 / 100));
            mBtnStart.setTextSize(TypedValue.COMPLEX_UNIT_SP, (gv.getTextSize() * 14 / 100));
            mBtnClose.setTextSize(TypedValue.COMPLEX_UNIT_SP, (gv.getTextSize() * 14 / 100));

            // A short press only shows the hint toast; the reset itself needs a long press.
            btnReset.setOnClickListener(v -> {
                Toast toast = Toast.makeText(v.getContext(), R.string.reset_taximeter_alert, Toast.LENGTH_LONG);
                toast.show();
            });

            btnReset.setOnLongClickListener(v -> {
                // Clears the added-tariff percentage and lets the host reset the tracker state.
                gv.setPercent_tariff_add(0);
                TrackerActivity activity = ((TrackerActivity) getActivity());
                if (mCallback != null) {
                    mCallback.resetTrackerState();
                }
                // Returns false when the activity is gone. The long press is then not consumed, so
                // the ordinary click and its toast may follow.
                return activity != null;
            });

            // The two buttons are labelled from the tracker state: stop and btn_cut_down while it
            // runs, start and exit while it is idle.
            if (gv.isTracker_on()) {
                mBtnStart.setText(R.string.btn_stop);
                mBtnClose.setText(R.string.btn_cut_down);
            } else {
                mBtnStart.setText(R.string.btn_start);
                mBtnClose.setText(R.string.btn_exit);
            }

            LinearLayout layoutDiscount;
            final TextView bonuses;
            layoutDiscount = view.findViewById(R.id.layoutDiscount);
            mTextTimeWait = view.findViewById(R.id.textTimeWait);
            mTextDistance = view.findViewById(R.id.textDistance);
            mTextDiscountPercent = view.findViewById(R.id.textDiscountProc);
            mTextDiscountSum = view.findViewById(R.id.textDiscountSumm);
            mTextSum = view.findViewById(R.id.textSumm);
            mTextSatellite = view.findViewById(R.id.textSatellite);
            mFinishSum = view.findViewById(R.id.sum_finish);
            bonuses = view.findViewById(R.id.bonuses);

            // In landscape with the map shown, the four readings shrink to 0.6 of their size to
            // share the screen: 24 sp for a text size of 100, against 40 sp without the map.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                mTextSatellite.setTextSize(TypedValue.COMPLEX_UNIT_SP, ((float) gv.getTextSize() * 30 / 100) * (float) 0.7);
                if(gv.getT_show_map_in_orders().equals("t") && mMapView != null) {
                    mTextTimeWait.setTextSize(TypedValue.COMPLEX_UNIT_SP, ((float) gv.getTextSize() * 40 / 100) * (float) 0.6);
                    mTextDistance.setTextSize(TypedValue.COMPLEX_UNIT_SP, ((float) gv.getTextSize() * 40 / 100) * (float) 0.6);
                    mTextDiscountPercent.setTextSize(TypedValue.COMPLEX_UNIT_SP, ((float) gv.getTextSize() * 40 / 100) * (float) 0.6);
                    mTextDiscountSum.setTextSize(TypedValue.COMPLEX_UNIT_SP, ((float) gv.getTextSize() * 40 / 100) * (float) 0.6);
                } else {
                    mTextTimeWait.setTextSize(TypedValue.COMPLEX_UNIT_SP, (gv.getTextSize() * 40 / 100));
                    mTextDistance.setTextSize(TypedValue.COMPLEX_UNIT_SP, (gv.getTextSize() * 40 / 100));
                    mTextDiscountPercent.setTextSize(TypedValue.COMPLEX_UNIT_SP, (gv.getTextSize() * 40 / 100));
                    mTextDiscountSum.setTextSize(TypedValue.COMPLEX_UNIT_SP, (gv.getTextSize() * 40 / 100));
                }

                // The sum uses the full text size, times 0.7 in landscape, so 100 gives 70 sp.
                mTextSum.setTextSize(TypedValue.COMPLEX_UNIT_SP, ((float) gv.getTextSize() * 100 / 100) * (float) 0.7);
            } else {
                mTextSatellite.setTextSize(TypedValue.COMPLEX_UNIT_SP, (gv.getTextSize() * 30 / 100));

                mTextTimeWait.setTextSize(TypedValue.COMPLEX_UNIT_SP, (gv.getTextSize() * 40 / 100));
                mTextDistance.setTextSize(TypedValue.COMPLEX_UNIT_SP, (gv.getTextSize() * 40 / 100));
                mTextDiscountPercent.setTextSize(TypedValue.COMPLEX_UNIT_SP, (gv.getTextSize() * 40 / 100));
                mTextDiscountSum.setTextSize(TypedValue.COMPLEX_UNIT_SP, (gv.getTextSize() * 40 / 100));

                mTextSum.setTextSize(TypedValue.COMPLEX_UNIT_SP, (gv.getTextSize() * 100 / 100));
            }

            min_price_text.setText((getResources().getString(R.string.min_price) + " " + gv.getS_unit()).toUpperCase());
            // A distance coefficient below 0.7 picks the mile price label and exactly 1.0 picks
            // the km label; any other value leaves the label text from the layout.
            if (gv.get_dist_coef() < 0.7) {
                km_price_text.setText((gv.getS_unit() + getResources().getString(R.string.mi_price)).toUpperCase());
            } else if (gv.get_dist_coef() == 1.0) {
                km_price_text.setText((gv.getS_unit() + getResources().getString(R.string.km_price)).toUpperCase());
            }
            h_price_text.setText((gv.getS_unit() + getResources().getString(R.string.h_price)).toUpperCase());


            TextView t4 = view.findViewById(R.id.t4_tracker);
            TextView t5 = view.findViewById(R.id.t5_tracker);
            TextView t7 = view.findViewById(R.id.t7_tracker);
            t5.setText(gv.getS_unit());
            t7.setText(gv.getS_unit());
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // t4 and t5 shrink to 0.6 in landscape and t7 to 0.7. t5 and t7 show the currency
                // unit.
                t4.setTextSize(TypedValue.COMPLEX_UNIT_SP, ((float) gv.getTextSize() * 13 / 100) * (float) 0.6);
                t5.setTextSize(TypedValue.COMPLEX_UNIT_SP, ((float) gv.getTextSize() * 13 / 100) * (float) 0.6);
                t7.setTextSize(TypedValue.COMPLEX_UNIT_SP, ((float) gv.getTextSize() * 13 / 100) * (float) 0.7);
            } else {
                t4.setTextSize(TypedValue.COMPLEX_UNIT_SP, (gv.getTextSize() * 13 / 100));
                t5.setTextSize(TypedValue.COMPLEX_UNIT_SP, (gv.getTextSize() * 13 / 100));
                t7.setTextSize(TypedValue.COMPLEX_UNIT_SP, (gv.getTextSize() * 13 / 100));
            }

            // Light style swaps in a white background and black text for the buttons, readings and
            // prices.
            if (gv.getStyle_light() == 1) {
                LinearLayout layout = view.findViewById(R.id.LinearLayout_tracker);
                layout.setBackgroundResource(R.drawable.background_white);
                btnMap.setBackgroundResource(R.drawable.button_style_w);
                btnMap.setTextColor(Color.BLACK);

                btnReset.setBackgroundResource(R.drawable.button_style_w);
                btnReset.setTextColor(Color.BLACK);

                mBtnStart.setBackgroundResource(R.drawable.button_style_w);
                mBtnStart.setTextColor(Color.BLACK);

                mBtnClose.setBackgroundResource(R.drawable.button_style_w);
                mBtnClose.setTextColor(Color.BLACK);

                t4.setTextColor(Color.BLACK);
                t5.setTextColor(Color.BLACK);

                mTextTimeWait.setTextColor(Color.BLACK);
                mTextDistance.setTextColor(Color.BLACK);
                mTextDiscountPercent.setTextColor(Color.BLACK);
                mTextDiscountSum.setTextColor(Color.BLACK);
                mTextSatellite.setTextColor(Color.BLACK);

                min_price.setTextColor(Color.BLACK);

                mPriceByDistance.setTextColor(Color.BLACK);

                h_price.setTextColor(Color.BLACK);

                ((TextView) view.findViewById(R.id.brand_name)).setTextColor(Color.BLACK);

            }

            // "f" removes the reset button entirely.
            if (gv.getBtn_reset().equals("f"))
                btnReset.setVisibility(View.GONE);

            // The font asset is loaded once here and applied to every reading and price value.
            Typeface font = Typeface.createFromAsset(view.getContext().getAssets(), "fonts/DS-DIGIB.TTF");
            mTextTimeWait.setTypeface(font);
            mTextDistance.setTypeface(font);
            mTextDiscountPercent.setTypeface(font);
            mTextDiscountSum.setTypeface(font);
            mTextSum.setTypeface(font);
            mTextSatellite.setTypeface(font);
            mFinishSum.setTypeface(font);
            bonuses.setTypeface(font);

            min_price.setTypeface(font);
            // Each price label falls back to 0 when the table is missing, the column is absent or
            // empty, or the text is not a number. Only NumberFormatException is caught, so an
            // index outside the table still throws.
            try {
                if(gv.getTarif_list() != null
                        && gv.getTarif_list()[gv.getTarif_select() + 1].length > 2
                        && gv.getTarif_list()[gv.getTarif_select() + 1][2] != null
                        && !gv.getTarif_list()[gv.getTarif_select() + 1][2].equals("")
                ) {
                    min_price.setText(getPriceFormat(Double.parseDouble(gv.getTarif_list()[gv.getTarif_select() + 1][2])));
                } else {
                    min_price.setText(getPriceFormat(0));
                }
            } catch (NumberFormatException ignore) {
                min_price.setText(getPriceFormat(0));
            }
            mPriceByDistance.setTypeface(font);
            try {
                if(gv.getTarif_list() != null
                        && gv.getTarif_list()[gv.getTarif_select() + 1].length > 3
                        && gv.getTarif_list()[gv.getTarif_select() + 1][3] != null
                        && !gv.getTarif_list()[gv.getTarif_select() + 1][3].equals("")
                ) {
                    mPriceByDistance.setText(getPriceFormat(Double.parseDouble(gv.getTarif_list()[gv.getTarif_select() + 1][3])));
                } else {
                    mPriceByDistance.setText(getPriceFormat(0));
                }
            } catch (NumberFormatException ignore) {
                mPriceByDistance.setText(getPriceFormat(0));
            }
            try {
                h_price.setTypeface(font);
                if(gv.getTarif_list() != null
                        && gv.getTarif_list()[gv.getTarif_select() + 1].length > 4
                        && gv.getTarif_list()[gv.getTarif_select() + 1][4] != null
                        && !gv.getTarif_list()[gv.getTarif_select() + 1][4].equals("")
                ) {
                    h_price.setText(getPriceFormat(Double.parseDouble(gv.getTarif_list()[gv.getTarif_select() + 1][4]) / 60));
                } else {
                    h_price.setText(getPriceFormat(0));
                }
            } catch (NumberFormatException ignore) {
                h_price.setText(getPriceFormat(0));
            }

            // Field 12 is the discount amount and field 13 the discount type, 0 or 1. The block
            // for the other type is hidden. With no amount, or neither a positive amount nor type
            // 1, the whole discount area is hidden.
            if (gv.getMy_order_active() != null && !gv.getMy_order_active()[12].equals("") &&
                    (Double.parseDouble(gv.getMy_order_active()[12]) > 0 || Integer.parseInt(gv.getMy_order_active()[13]) == 1)) {
                if (Integer.parseInt(gv.getMy_order_active()[13]) == 0)
                    view.findViewById(R.id.discount_type_1).setVisibility(View.GONE);
                else if (Integer.parseInt(gv.getMy_order_active()[13]) == 1) {
                    view.findViewById(R.id.discount_type_0).setVisibility(View.GONE);
                }

            } else {
                layoutDiscount.setVisibility(View.GONE);
                mTextDiscountPercent.setVisibility(View.GONE);
                mTextDiscountSum.setVisibility(View.GONE);
                t4.setVisibility(View.GONE);
                t5.setVisibility(View.GONE);
            }

            // The route block needs at least 23 order fields, non-empty fields 21 and 22, and at
            // least one of them not zero. When this fails, the map button is hidden.
            if (gv.getMy_order_active() != null && gv.getMy_order_active().length > 21 &&
                    !gv.getMy_order_active()[21].equals("") &&
                    !gv.getMy_order_active()[22].equals("") &&
                    (
                            Double.parseDouble(gv.getMy_order_active()[21]) != 0 ||
                            Double.parseDouble(gv.getMy_order_active()[22]) != 0
                    )
            ) {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                        && gv.getT_show_map_in_orders().equals("t") && mMapView != null) {
                    // Collects "lat,lon" strings only for points whose two parts are both
                    // positive: the pickup from fields 7 and 8, and the finish from fields 21 and
                    // 22.
                    ArrayList addresses = new ArrayList();

                    if(Double.parseDouble(gv.getMy_order_active()[7]) > 0
                            && !gv.getMy_order_active()[8].equals("") && Double.parseDouble(gv.getMy_order_active()[8]) > 0
                    ) {
                        addresses.add(gv.getMy_order_active()[7] + "," + gv.getMy_order_active()[8]);
                    }
                    if (
                            Double.parseDouble(gv.getMy_order_active()[21]) > 0 &&
                            Double.parseDouble(gv.getMy_order_active()[22]) > 0
                    ) {
                        addresses.add(gv.getMy_order_active()[21] + "," + gv.getMy_order_active()[22]);
                    }

                    // A route needs both ends; with one valid point nothing is drawn.
                    if (addresses.size() > 1) {
                        // A one-element array so the posted lambda can replace the polyline. The
                        // overlay built from the road takes the place of this red one before
                        // anything is added to the map.
                        final Polyline[] polyline = new Polyline[]{new Polyline(mMapView)};
                        polyline[0].setColor(Color.RED);
                        polyline[0].getPaint().setStrokeJoin(Paint.Join.ROUND);
                        polyline[0].setWidth(8);
                        polyline[0].setId("customer");

                        // OSRMRoadManager from the osmdroid bonus pack computes the road between
                        // the waypoints.
                        final RoadManager roadManager = new OSRMRoadManager(getActivity());

                        GeoPoint customerPosition = new GeoPoint(Double.parseDouble(gv.getMy_order_active()[7]), Double.parseDouble(gv.getMy_order_active()[8]));
                        // a rebuilt view of the retained fragment starts a new list
                        waypoints = new ArrayList<>();
                        waypoints.add(customerPosition);

                        // Field 28 is read only when the order has more than 28 fields; otherwise
                        // no intermediate points are added.
                        String route = gv.getMy_order_active().length > 28 ? gv.getMy_order_active()[28] : "";

                        // intermediate points between the first and the last one
                        String[] routePoints = route.isEmpty() ? new String[0] : route.substring(1,route.length() - 1).split("\\],\\[");
                        // Field 28 is a bracketed list of pairs. "[[a,b],[c,d],[e,f]]" loses its
                        // outer brackets and splits on "],[" into "[a,b", "c,d" and "e,f]". The
                        // first and last pieces still carry brackets and are skipped, because the
                        // ends come from fields 7/8 and 21/22; only "c,d" is added here.
                        for (int i = 0; i < routePoints.length; i ++ ) {
                            if (i == 0 || i == routePoints.length - 1) {
                                continue;
                            }
                            String[] coordinates = routePoints[i].split("\\,");
                            GeoPoint point = new GeoPoint(Double.parseDouble(coordinates[0]), Double.parseDouble(coordinates[1]));
                            waypoints.add(point);
                        }


                        GeoPoint finishPosition = new GeoPoint(Double.parseDouble(gv.getMy_order_active()[21]), Double.parseDouble(gv.getMy_order_active()[22]));
                        waypoints.add(finishPosition);

                        // A one-element array carries the road out of the thread's run method into
                        // the lambda posted to the map.
                        final Road[] road = new Road[1];

                        // getRoad makes a network request, so it runs on its own thread and never
                        // blocks the UI.
                        Thread thread = new Thread() {
                            @Override
                            public void run() {
                                road[0] = roadManager.getRoad(TrackerPageFragment.this.waypoints);

                                // The overlays are changed on the main thread, and only while the
                                // map is attached.
                                mMapView.post(() -> {
                                // The road overlay is built on the UI thread; its colour and width
                                // are set again because buildRoadOverlay applies its own style.
                                polyline[0] = RoadManager.buildRoadOverlay(road[0]);
                                polyline[0].setPoints(polyline[0].getPoints());

                                polyline[0].setColor(Color.parseColor("#33a8ff"));
                                polyline[0].setWidth(8);
                                mMapView.getOverlays().add(polyline[0]);

                                // Removing and re-adding the car marker puts it last in the
                                // overlay list, so it is drawn above the route line.
                                mMapView.getOverlays().remove(mStartMarker);
                                mMapView.getOverlays().add(mStartMarker);

                                final Marker pickupMarker = new Marker(mMapView);
                                pickupMarker.setPosition(new GeoPoint(Double.parseDouble(gv.getMy_order_active()[7]), Double.parseDouble(gv.getMy_order_active()[8])));
                                pickupMarker.setIcon(getResources().getDrawable(R.drawable.my_order_point));
                                // The anchor at the bottom center puts the tip of the pin icon on
                                // the point.
                                pickupMarker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
                                pickupMarker.setInfoWindow(null);
                                // Inserted at index 0, so the pickup pin is drawn beneath the
                                // tiles-free overlays added after it.
                                mMapView.getOverlays().add(0, pickupMarker);

                                final Marker finishMarker = new Marker(mMapView);
                                finishMarker.setPosition(new GeoPoint(Double.parseDouble(gv.getMy_order_active()[21]), Double.parseDouble(gv.getMy_order_active()[22])));
                                finishMarker.setIcon(getResources().getDrawable(R.drawable.my_order_point_finish));
                                finishMarker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
                                finishMarker.setInfoWindow(null);
                                mMapView.getOverlays().add(finishMarker);
                                });
                            }
                        };
                        thread.start();
                    }
                }
            } else {
                btnMap.setVisibility(View.GONE);
            }

            // Field 25 is the bonus amount. A positive value reveals the sum-with-bonuses row and
            // shows it as a deduction, so "50" reads " - 50.0".
            if (gv.getMy_order_active() != null && gv.getMy_order_active().length > 25) {
                if(!gv.getMy_order_active()[25].equals("")
                        && Double.parseDouble(gv.getMy_order_active()[25]) > 0
                ) {
                    layoutTrSum.setVisibility(View.VISIBLE);
                    bonuses.setText(String.format(" - %s", Double.parseDouble(gv.getMy_order_active()[25])));
                }
            }

            // Field 0 is the order id. Any field 9 value other than "0" marks the order as
            // non-cash.
            if (gv.getMy_order_active() != null) {
                id_order = gv.getMy_order_active()[0];
                if (!gv.getMy_order_active()[9].equals("0"))
                    is_cash = false;
            }

            // While the meter runs, a press relabels the button, reopens the order screen and
            // reports the close. The text was just set to btn_cut_down, so the check below holds
            // and the order is reported as non-cash.
            mBtnClose.setOnClickListener(v -> {
                if (gv.isTracker_on()) {
                    mBtnClose.setText(R.string.btn_cut_down);
                    startActivity(new Intent(v.getContext(), OrderActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK));
                    if (mBtnClose.getText().toString().equals(getActivity().getString(R.string.btn_cut_down))) {
                        is_cash = false;
                    }
                    mCallback.onClose(id_order, is_cash);
                } else {
                    // With the meter stopped, the price must be accepted first; 903 is passed
                    // through to onPriceAccept as it stands.
                    mCallback.onPriceAccept(new PriceAccept.OnPriceListener() {
                        @Override
                        public void onComplete() {
                            // Starts true so an inactive tracker closes at once; with an active
                            // tracker getCloseOrder decides, returning false when a payment wait
                            // has begun.
                            boolean isClosed = true;
                            if (gv.isTrackerActive()) {
                                isClosed = getCloseOrder();
                            }
                            // The reset comes after getCloseOrder because the queued request and
                            // the receipt read distance, wait time and sums from gv.
                            gv.resetTaximeter(3, Global_vars.Job.OFF);

                            mTextTimeWait.setText(getString(R.string.empty_value_time));
                            mTextDistance.setText(getString(R.string.empty_value_distance));
                            mTextDiscountPercent.setText(getString(R.string.empty_value_sum));
                            mTextDiscountSum.setText(getString(R.string.empty_value_sum));
                            mTextSum.setText(getString(R.string.empty_value_sum));
                            mFinishSum.setText(getString(R.string.empty_value_sum));
                            bonuses.setText(getString(R.string.empty_value_bonus));

                            if (mBtnClose.getText().toString().equals(getActivity().getString(R.string.btn_cut_down))) {
                                is_cash = false;
                            }
                            // While a payment wait runs, isClosed is false, and onClose comes
                            // later from getPaymentWaiting's onFinal with the cash flag false.
                            if (isClosed && mCallback != null) {
                                mCallback.onClose(id_order, is_cash);
                            }
                        }

                        @Override
                        public void onNewPrice(double price) {
                            // The accepted price is stored as the finish sum, the value
                            // getCloseOrder puts into price_fact and on the receipt.
                            gv.setSumm_finish(price);
                        }
                    }, 903);
                }
            });
            // A long press only acts while the meter runs: it opens the sectors screen and reports
            // the close. It always consumes the press, so no short click follows.
            mBtnClose.setOnLongClickListener(v -> {
                if (gv.isTracker_on()) {
                    startActivity(new Intent(v.getContext(), SectorsActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));

                    if (mBtnClose.getText().toString().equals(getActivity().getString(R.string.btn_cut_down))) {
                        is_cash = false;
                    }
                    if (mCallback != null) {
                        mCallback.onClose(id_order, is_cash);
                    }
                }
                return true;
            });

            // A tap opens the added-tariff screen only when additions exist and the feature flag
            // is "t"; a long press opens sum correction when its flag is "t".
            mTextSum.setOnClickListener(v -> {
                if (!gv.getTariff_add_list().isEmpty() && gv.getT_tarif_add().equals("t")) {
                    startActivity(new Intent(v.getContext(), TrackerTariffAddActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                }
            });
            mTextSum.setOnLongClickListener(v -> {
                if (gv.getCorrect_summ().equals("t")) {
                    startActivity(new Intent(v.getContext(), TrackerSumCorrect.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                }
                return true;
            });

        } else if (mPageNumber == 1) {
            // Order info page: the views are bound and filled once from the active order, and
            // controlOrderInfoPrice refreshes them later.
            Typeface font = Typeface.createFromAsset(view.getContext().getAssets(), "fonts/DS-DIGIB.TTF");
            mOrderInfoKm = view.findViewById(R.id.order_info_km);
            mOrderInfoPrice = view.findViewById(R.id.order_info_price);
            mOrderInfoKm.setTypeface(font);
            mOrderInfoPrice.setTypeface(font);
            TextView orderInfoText = view.findViewById(R.id.order_info_text);
            mOrderInfoRoute = view.findViewById(R.id.order_info_route);
            mOrderInfoRoute.setMovementMethod(new ScrollingMovementMethod());
            mOrderInfoComment = view.findViewById(R.id.order_info_comment);
            mOrderInfoPriceLayout = view.findViewById(R.id.order_info_price_layout);
            TextView orderInfoPriceUnit = view.findViewById(R.id.order_info_price_unit);
            TextView orderInfoKmText = view.findViewById(R.id.order_info_km_text);
            mOrderInfoKmLayout = view.findViewById(R.id.order_info_km_layout);
            TextView orderTarifAdd = view.findViewById(R.id.order_tarif_add);

            // The route text is the largest at 32 percent of the text size and the price and km
            // values 48 percent; with 100 they get 32 sp and 48 sp.
            orderInfoText.setTextSize(TypedValue.COMPLEX_UNIT_SP, (gv.getTextSize() * 28 / 100));
            mOrderInfoRoute.setTextSize(TypedValue.COMPLEX_UNIT_SP, (gv.getTextSize() * 32 / 100));
            mOrderInfoComment.setTextSize(TypedValue.COMPLEX_UNIT_SP, (gv.getTextSize() * 28 / 100));
            orderTarifAdd.setTextSize(TypedValue.COMPLEX_UNIT_SP, (gv.getTextSize() * 18 / 100));

            mOrderInfoKm.setTextSize(TypedValue.COMPLEX_UNIT_SP, (gv.getTextSize() * 48 / 100));
            orderInfoKmText.setTextSize(TypedValue.COMPLEX_UNIT_SP, (gv.getTextSize() * 18 / 100));
            mOrderInfoPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, (gv.getTextSize() * 48 / 100));
            orderInfoPriceUnit.setTextSize(TypedValue.COMPLEX_UNIT_SP, (gv.getTextSize() * 18 / 100));

            if (gv.getStyle_light() == 1) {
                LinearLayout layout = view.findViewById(R.id.LinearLayoutOrderInfo);
                layout.setBackgroundResource(R.drawable.background_white);

                mOrderInfoRoute.setTextColor(Color.BLACK);
            }


            // The route is field 1 followed by " - " and field 2, and the comment is field 3, a
            // line break, then field 4. Each part is added only when present and non-empty, so
            // fields "A" and "B" give "A - B".
            if (gv.getMy_order_active() != null && gv.getMy_order_active().length > 1 && gv.getMy_order_active()[1] != null && !gv.getMy_order_active()[1].equals("")) {
                mOrderInfoRoute.setText(gv.getMy_order_active()[1]);
            }
            if (gv.getMy_order_active() != null && gv.getMy_order_active().length > 2 && gv.getMy_order_active()[2] != null && !gv.getMy_order_active()[2].equals("")) {
                mOrderInfoRoute.setText(String.format("%s - %s", mOrderInfoRoute.getText().toString(), gv.getMy_order_active()[2]));
            }
            if (gv.getMy_order_active() != null && gv.getMy_order_active().length > 3 && gv.getMy_order_active()[3] != null && !gv.getMy_order_active()[3].equals("")) {
                mOrderInfoComment.setText(gv.getMy_order_active()[3]);
            }
            if (gv.getMy_order_active() != null && gv.getMy_order_active().length > 4 && gv.getMy_order_active()[4] != null && !gv.getMy_order_active()[4].equals("")) {
                mOrderInfoComment.setText(String.format("%s\n%s", mOrderInfoComment.getText().toString(), gv.getMy_order_active()[4]));
            }
            // Field 24 is a comma list of added-tariff ids. Each id is matched against the
            // tariff-add list, and the matching names are joined with ", " and wrapped in
            // parentheses; ids "3,7" with both known give "(name3, name7)". The separator depends
            // on the id's place in the field, not on matches.
            if (gv.getMy_order_active() != null && gv.getMy_order_active().length > 24 && !gv.getMy_order_active()[24].equals("")) {
                StringBuilder active_tarif_add = new StringBuilder();
                String[] tariffAddIds = gv.getMy_order_active()[24].split(",");
                for (int i = 0; i < tariffAddIds.length; i++) {
                    for (int k = 0; k < gv.getTariff_add_list().size(); k++) {
                        if (tariffAddIds[i].equals(gv.getTariff_add_list(k).getId())) {
                            active_tarif_add.append(gv.getTariff_add_list(k).getName());
                            active_tarif_add.append(i == tariffAddIds.length - 1 ? "" : ", ");
                        }

                    }
                }
                orderTarifAdd.setText(String.format("(%s)", active_tarif_add.toString()));
            }

            orderInfoPriceUnit.setText(gv.getS_unit());
            // A price or distance of "0", a missing field, or no order removes the whole row
            // instead of showing zero.
            if (gv.getMy_order_active() != null && gv.getMy_order_active().length > 10 && gv.getMy_order_active()[10] != null && !gv.getMy_order_active()[10].equals("0"))
                mOrderInfoPrice.setText(gv.getMy_order_active()[10]);
            else
                mOrderInfoPriceLayout.setVisibility(View.GONE);

            if (gv.getMy_order_active() != null && gv.getMy_order_active().length > 23 && gv.getMy_order_active()[23] != null && !gv.getMy_order_active()[23].equals("0"))
                mOrderInfoKm.setText(gv.getMy_order_active()[23]);
            else
                mOrderInfoKmLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Inflates the layout for the page index. mDestroyed is cleared here so payment callbacks may
     * touch the dialog again.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The added-tariff percentage is reset when the view is created with no trip running.
        if (!gv.isTrackerActive()) gv.setPercent_tariff_add(0);
        mDestroyed = false;
        switch (mPageNumber) {
            case 0:
                // Must match the showMap condition in onViewCreated, which looks for map_order
                // only in the map layout.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE &&
                        gv.getT_show_map_in_orders().equals("t") && gv.getLatitude() != 0 && gv.getLongitude() != 0) {
                    return inflater.inflate(R.layout.tracker_layout_new_with_map, null);
                } else {
                    return inflater.inflate(R.layout.tracker_layout_new, null);
                }
            case 1:
                return inflater.inflate(R.layout.tracker_layout_order_info, null);
            default:
                // Other indexes get no view, and the framework then skips onViewCreated for them.
                return null;
        }
    }

    /**
     * Does nothing before page 0 has bound its spinner. The requested state applies only when no
     * trip is active, and for an order not from dispatch the self-order permission overrides it
     * either way.
     */
    @Override
    public void setTariffAccessEnabled(boolean enabled) {
        if(mTariffSpinner == null){
            return;
        }
        if(!gv.isTrackerActive()){
            mTariffSpinner.setEnabled(enabled);
        }
        if(!gv.isOrderFromDispatch()) {
            mTariffSpinner.setEnabled(gv.isTariffChangingOnSelfOrderAllowed());
        }
    }

    /**
     * Resets gv's taximeter with code 4 and shows the idle labels and empty readings. The finish
     * sum and bonuses keep their text.
     */
    @Override
    public void controlViewReset() {
        gv.resetTaximeter(4, Global_vars.Job.OFF);
        mBtnStart.setText(R.string.btn_start);
        mBtnClose.setText(R.string.btn_exit);
        mTextTimeWait.setText(getString(R.string.empty_value_time));
        mTextDistance.setText(getString(R.string.empty_value_distance));
        mTextDiscountPercent.setText(getString(R.string.empty_value_sum));
        mTextDiscountSum.setText(getString(R.string.empty_value_sum));
        mTextSum.setText(getString(R.string.empty_value_sum));
    }

    /**
     * Raises the finish sum to the corrected minimum when that is larger; a finish of 180 with a
     * correction of 200 becomes 200 and is shown in the sum.
     */
    @Override
    public void orderFinalSum() {
        if (mTextSum != null && gv != null && gv.getSumm_correct() > 0 && gv.getSumm_finish() < gv.getSumm_correct()) {
            gv.setSumm_finish(gv.getSumm_correct());
            mTextSum.setText(String.format("%s", gv.getSumm_finish()));
        }
    }

    /**
     * Called by the host after a tariff change; the price is formatted like the other price
     * labels.
     */
    @Override
    public void updatePriceByDistance(double price) {
        if (mPriceByDistance != null) {
            mPriceByDistance.setText(getPriceFormat(price));
        }
    }

    /**
     * Sets both labels from string resource ids without a null check, so page 0's view must
     * already be bound.
     */
    @Override
    public void updateControlButtons(int startTextId, int closeTextId){
        mBtnStart.setText(startTextId);
        mBtnClose.setText(closeTextId);
    }

    /**
     * Ends the trip and queues its report. With an active order it queues a take-order request and
     * either closes at once or starts a payment wait. Without one, it queues either a take-order
     * log entry or a left-order record, depending on Global_vars.isLeftOrder. A receipt is printed
     * in every case. Returns whether the caller may report the close now.
     */
    public boolean getCloseOrder() {

        boolean closeNow = false;
        String order_id = null;
        String drop_off_address = getString(android.R.string.unknownName);

        // The tracker is switched off before calculating, so the final totals are the ones used
        // below.
        gv.setTrackerState(Global_vars.Job.OFF);
        if (mTariffSpinner != null) {
            mTariffSpinner.setEnabled(true);
        }
        mBtnClose.setText(R.string.btn_exit);

        // Calc gets this fragment as its listener, so the calculation's results come back through
        // the show methods.
        Calc calculate = new Calc(this);

        if (gv.getMy_order_active() != null) {

            // Runs the final calculation before any total is read into the request.
            calculate.getCalculation(gv);

            // first free slot in the pending request queue
            int slot = 0;
            // Walks to the first empty slot. If every slot is taken, the loop stops at the last
            // index and that entry is overwritten.
            while (gv.getURL_take_order_list()[slot] != null && slot < gv.getURL_take_order_list().length - 1) {
                ++slot;
            }

            // When field 11 is 3 or 4 and gv asks for recalculation, the finish sum is replaced by
            // the background price before it is reported.
            if ((Integer.parseInt(gv.getMy_order_active()[11]) == 3 || Integer.parseInt(gv.getMy_order_active()[11]) == 4) && gv.getRecalc()) {
                gv.setSumm_finish(gv.getBackground_price());
            }

            // The drop-off text for the receipt is field 1 alone, or fields 1 and 2 joined by a
            // space when field 2 is set.
            if (gv.getMy_order_active()[2].isEmpty()) {
                drop_off_address = String.format("%s", gv.getMy_order_active()[1]);
            } else {
                drop_off_address = String.format(
                        "%s %s",
                        gv.getMy_order_active()[1],
                        gv.getMy_order_active()[2]
                );
            }

            order_id = gv.getMy_order_active()[0];

            // Query fragment of the close report, with the order id, distance, wait time, final
            // price, bonus, discount, added-tariff id and encoded time zone, in that order.
            String url_take_order = "&take_order=6&id_order=" + gv.getMy_order_active()[0]
                    + "&distance_fact=" + gv.getDistance() + "&time_wait_fact=" + gv.getTime_wait()
                    + "&price_fact=" + gv.getSumm_finish() + "&bonus_summ_fact="
                    + gv.getSumm_bonus_fact() + "&discount_summ_fact=" + gv.getSumDiscount()
                    + "&add_price=" + gv.getId_tarif_add() + "&tzt=" + gv.getTZtimeEncode();
            gv.getURL_take_order_list()[slot] = url_take_order;

            Random generator = new Random();
            // Each queued request gets a random id from 0 to 998, stored at the same slot index as
            // the request.
            gv.getURL_take_order_id_list()[slot] = String.valueOf(generator.nextInt(999));

            // Field 9 equal to "1" closes at once; any other value starts the payment wait, and
            // the close is reported from its onFinal.
            if(gv.getMy_order_active()[9].equals("1")) {
                closeNow = true;
            } else {
                getPaymentWaiting(gv.getMy_order_active()[0]);
                closeNow = false;
            }
            // The active order is cleared only after every field it supplies has been read.
            gv.setMy_order_active(null);

            gv.setLog_error(9);

            // Saves the take-order queue through the host so pending requests survive a restart of
            // the screen.
            mCallback.writeOrderListToFile(gv.getF_take_order());
        } else {

            // No active order: the static isLeftOrder flag decides between a take-order log entry
            // and a left-order record.
            if (!Global_vars.isLeftOrder) {

                calculate.getCalculation(gv);

                int slot = 0;
                while (gv.getURL_take_order_list()[slot] != null && slot < gv.getURL_take_order_list().length - 1) {
                    ++slot;
                }

                // Sent with id_order=0 and extra log fields, since no order exists to attach the
                // readings to.
                String url_take_order = "&take_order=6&id_order=0&n_log=1&log_error=" + gv.getLog_error()
                        + "&data_clear=" + gv.getData_clear() + "&distance_fact="
                        + gv.getDistance() + "&time_wait_fact=" + gv.getTime_wait()
                        + "&price_fact=" + gv.getSumm_finish() + "&bonus_summ_fact="
                        + gv.getSumm_bonus_fact() + "&discount_summ_fact=" + gv.getSumDiscount()
                        + "&add_price=" + gv.getId_tarif_add()
                        + "&tzt=" + gv.getTZtimeEncode();
                gv.getURL_take_order_list()[slot] = url_take_order;
                Random generator = new Random();
                gv.getURL_take_order_id_list()[slot] = String.valueOf(generator.nextInt(999));

                gv.setMy_order_active(null);

                gv.setLog_error(9);

                mCallback.writeOrderListToFile(gv.getF_take_order());
                closeNow = true;
            } else {

                calculate.getCalculation(gv);

                int slot = 0;
                // Left orders use their own queue arrays, with the same first-free-slot search and
                // the same overwrite of the last slot when full.
                while (gv.getURL_left_order()[slot] != null && slot < gv.getURL_left_order().length - 1) {
                    ++slot;
                }

                // The car type is column 6 of the selected tariff row, or empty when the row has
                // no column 6.
                String left_order = "&set_left_order=1&distance_fact_l=" + gv.getDistance()
                        + "&time_wait_fact_l=" + gv.getTime_wait() + "&price_fact_l="
                        + gv.getSumm_finish()
                        + "&car_type_l=" + (gv.getTarif_list()[gv.getTarif_select() + 1].length > 6 ? gv.getTarif_list()[gv.getTarif_select() + 1][6] : "")
                        + "&discount_summ_fact_l=" + gv.getSumDiscount()
                        + "&add_price=" + gv.getId_tarif_add() + "&tzt=" + gv.getTZtimeEncode();
                gv.getURL_left_order()[slot] = left_order;

                // The flag is cleared so the next close without an order goes to the take-order
                // queue again.
                Global_vars.isLeftOrder = false;
                Random generator = new Random();
                gv.getURL_left_order_id()[slot] = String.valueOf(generator.nextInt(999));

                mCallback.writeOrderListToFile(gv.getF_left_order());
                closeNow = true;
            }
        }

        // The receipt is printed in every branch; without an active order the id is null and the
        // address is the system's unknown-name text.
        PrinterHelper printerHelper = new PrinterHelper(getActivity());
        printerHelper.getPrintOrder(
                gv.getPrinterOutput(),
                order_id,
                drop_off_address,
                gv.getDistance(),
                gv.getTime_wait(),
                gv.getSumm_finish(),
                gv.getSumm_bonus_fact()
        );
        return closeNow;
    }

    /**
     * Repeats the registration from onAttach, now with mPageNumber read from the arguments;
     * onResume does the same.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (mCallback != null && mPageNumber == 0) {
            mCallback.onCalcControl(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mCallback != null && mPageNumber == 0) {
            mCallback.onCalcControl(this);
        }
    }

    /**
     * Picks the precision from the truncated integer part: under 100 gives two decimals, 100 to
     * 999 one decimal, and 1000 or more the plain Double text. So 45.5 gives "45.50", 250.37 gives
     * "250.4" and 1500.0 gives "1500.0". The first two follow the default locale's decimal sign;
     * the last always uses a dot.
     */
    private String getPriceFormat(double price) {

        Locale locale = Locale.getDefault();

        if (((int) price) / 100 == 0) {
            return String.format(locale, "%.2f", price);
        } else if (((int) price) / 1000 == 0) {
            return String.format(locale, "%.1f", price);
        } else if (((int) price) / 10000 == 0) {
            return String.format(locale, "%s", price);
        } else {
            return String.format(locale, "%s", price);
        }
    }

    @Override
    public void onDestroyView() {
        mDestroyed = true;
        // The payment wait's dialog goes with the window it was shown in.
        if (mPaymentProgress != null && mPaymentProgress.isShowing()) mPaymentProgress.dismiss();
        super.onDestroyView();
    }

    /**
     * Shows a non-cancellable wait dialog while ObserverPaymentRequest watches the payment of the
     * given order. The dialog is kept in mPaymentProgress so onDestroyView can dismiss it.
     */
    private void getPaymentWaiting(String id) {
        ProgressDialog progress_dialog = new ProgressDialog(getContext());
        mPaymentProgress = progress_dialog;
        progress_dialog.setCanceledOnTouchOutside(false);
        progress_dialog.setMessage(getString(R.string.pay_waiting));
        new ObserverPaymentRequest(getContext(), gv, id, new ObserverPaymentRequest.OnObservedChanges() {
            @Override
            public void onStart(Context context) {
                progress_dialog.show();
            }

            @Override
            public void onChanges(Context context, ObserverPaymentRequest.UnpaidModel unpaidModel) {
                // Dismissed only while the view exists, because onDestroyView has already closed
                // the dialog otherwise.
                if (!mDestroyed && progress_dialog.isShowing()) {
                    progress_dialog.dismiss();
                }
                // An unpaid result opens PaymentDialog with the currency, amount, payment URL and
                // SMS option; with a null result only the dialog is closed.
                if (unpaidModel != null) {
                    Intent intent = new Intent(context.getApplicationContext(), PaymentDialog.class)
                            .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK)
                            .putExtra(PaymentDialog.BUNDLE_KEY_CUR, unpaidModel.getCurrency())
                            .putExtra(PaymentDialog.BUNDLE_KEY_SUM, unpaidModel.getValue())
                            .putExtra(PaymentDialog.BUNDLE_KEY_URL, unpaidModel.getUrl())
                            .putExtra(PaymentDialog.BUNDLE_KEY_SMS_VISIBLE, unpaidModel.isSMSAvailable());
                    startActivity(intent);
                }
            }

            @Override
            public void onFinal() {
                if (!mDestroyed && progress_dialog.isShowing()) {
                    progress_dialog.dismiss();
                }
                Log.e("LOGIN:", "Fragment mBtnClose and order payment");
                // The close is reported here with the cash flag false, because the immediate close
                // in getCloseOrder was skipped for this order.
                if (mCallback != null) {
                    mCallback.onClose(id, false);
                }
            }
        });
    }

    /**
     * Previous car fix, used to compute the heading of the next one; both start at 0.
     */
    private double last_Lat = 0;
    private double last_Lon = 0;

    /**
     * set_center is turned on by the my_location button or by the first fix, and it keeps later
     * fixes recentering while autoCamera allows. first_launch ensures the first known position
     * always triggers that.
     */
    private boolean set_center = false;
    private boolean first_launch = true;

    /**
     * Moves and turns the car marker on each position update. It only acts when the map exists, so
     * page 1 and portrait layouts ignore these calls.
     */
    @Override
    public void updateCarPosition() {
        if (mMapView != null && gv != null) {
            if (gv.getLatitude() != 0 && gv.getLongitude() != 0) {

                // The heading is measured from the previous fix, which is replaced only
                // afterwards.
                double angle = getAngle(gv.getLatitude(), gv.getLongitude(), last_Lat, last_Lon);
                last_Lat = gv.getLatitude();
                last_Lon = gv.getLongitude();

                // A heading of exactly 0, which also results when the car has not moved, keeps the
                // current icon; any other heading decodes the arrow again and rotates it.
                if (angle > 0) {
                    Bitmap originalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.direction);
                    Bitmap bitmap = RotateMyBitmap(originalBitmap, (float) angle);
                    BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
                    if (mStartMarker != null) {
                        mStartMarker.setIcon(drawable);
                    }
                }

                if (mStartMarker != null) {
                    mStartMarker.setPosition(new GeoPoint(last_Lat, last_Lon));
                }

                mMapView.invalidate();
            }


            // Animates to the car only while autoCamera is on. After the first fix, set_center
            // stays true, so every later fix recenters until the user touches the map.
            if ((set_center || first_launch) && gv.getLatitude() != 0 && gv.getLongitude() != 0) {
                if (myMapController != null && autoCamera) {
                    myMapController.animateTo(new GeoPoint(gv.getLatitude(), gv.getLongitude()));
                }

                if (first_launch) {
                    first_launch = false;
                    set_center = true;
                }
            }
        }
    }

    /**
     * Refreshes page 1 from the active order. Unlike the first fill, it also makes the price and
     * distance rows visible again when their values return. The route and comment are first reset
     * from fields 1 and 3, so the appended parts do not pile up over repeated calls.
     */
    @Override
    public void controlOrderInfoPrice() {
        if (mPageNumber == 1) {

            if (gv.getMy_order_active() != null && gv.getMy_order_active().length > 1 && gv.getMy_order_active()[1] != null && !gv.getMy_order_active()[1].equals("")
                    && mOrderInfoRoute != null
            ) {
                mOrderInfoRoute.setText(gv.getMy_order_active()[1]);
            }
            if (gv.getMy_order_active() != null && gv.getMy_order_active().length > 2 && gv.getMy_order_active()[2] != null && !gv.getMy_order_active()[2].equals("")) {
                mOrderInfoRoute.setText(String.format("%s - %s", mOrderInfoRoute.getText().toString(), gv.getMy_order_active()[2]));
            }
            if (gv.getMy_order_active() != null && gv.getMy_order_active().length > 3 && gv.getMy_order_active()[3] != null && !gv.getMy_order_active()[3].equals("")) {
                mOrderInfoComment.setText(gv.getMy_order_active()[3]);
            }
            if (gv.getMy_order_active() != null && gv.getMy_order_active().length > 4 && gv.getMy_order_active()[4] != null && !gv.getMy_order_active()[4].equals("")) {
                mOrderInfoComment.setText(String.format("%s\n%s", mOrderInfoComment.getText().toString(), gv.getMy_order_active()[4]));
            }
            if (gv.getMy_order_active() != null && gv.getMy_order_active().length > 10 && gv.getMy_order_active()[10] != null
                    && !gv.getMy_order_active()[10].equals("0")
            ) {
                mOrderInfoPrice.setText(gv.getMy_order_active()[10]);
                mOrderInfoPriceLayout.setVisibility(View.VISIBLE);
            } else {
                mOrderInfoPriceLayout.setVisibility(View.GONE);
            }
            if (gv.getMy_order_active() != null && gv.getMy_order_active().length > 23 && gv.getMy_order_active()[23] != null
                    && !gv.getMy_order_active()[23].equals("0")
            ) {
                mOrderInfoKm.setText(gv.getMy_order_active()[23]);
                mOrderInfoKmLayout.setVisibility(View.VISIBLE);
            } else {
                mOrderInfoKmLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Heading in degrees from atan2 of the longitude and latitude deltas, wrapped into the range 0
     * to 360. Moving due east gives atan2(+d, 0) = 90, moving due west gives -90 + 360 = 270, and
     * moving due north or standing still gives 0.
     */
    private double getAngle(double currentLat, double currentLon, double lastLat, double lastLon) {
        double rotate = Math.atan2(currentLon - lastLon, currentLat - lastLat);
        rotate = Math.toDegrees(rotate);
        if (rotate < 0)
            rotate += 360.0;
        return rotate;
    }

    /**
     * Rotates the icon about its origin with filtering. createBitmap sizes the result to the
     * rotated bounds, so a 100 by 100 icon turned 45 degrees becomes about 141 by 141.
     */
    private static Bitmap RotateMyBitmap(Bitmap bitmaporign, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(bitmaporign, 0, 0, bitmaporign.getWidth(), bitmaporign.getHeight(), matrix, true);
    }

    /**
     * The show methods check for null because page 1 never binds these views; the calculation may
     * call them at any time.
     */
    @Override
    public void showSatellites(String satellites) {
        if (mTextSatellite != null) mTextSatellite.setText(satellites);
    }

    @Override
    public void showTimeWait(String time) {
        if (mTextTimeWait != null) mTextTimeWait.setText(time);
    }

    @Override
    public void showDistance(String distance) {
        if (mTextDistance != null) mTextDistance.setText(distance);
    }

    /**
     * When isVisBonDis is set, the percentage is negated and a positive result gets a plus sign,
     * so "-5" shows "+5.0" and "10" shows "-10.0". In that branch a non-numeric percentage throws
     * from parseDouble.
     */
    @Override
    public void showDiscount(String discount_procent, String discount) {
        if (gv.isVisBonDis()) {
            Double d_discount_procent = Double.parseDouble(discount_procent) * (-1);
            discount_procent = String.valueOf(d_discount_procent);
            discount_procent = d_discount_procent > 0 ? '+' + discount_procent : discount_procent;
        }
        if (mTextDiscountPercent != null) {
            mTextDiscountPercent.setText(discount_procent);
        }
        if (mTextDiscountSum != null) {
            mTextDiscountSum.setText(discount);
        }
    }

    @Override
    public void showFinishSum(String sum) {
        if (mFinishSum != null) {
            mFinishSum.setText(sum);
        }
    }

    @Override
    public void showSum(String sum) {
        if (mTextSum != null) mTextSum.setText(sum);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }

    /**
     * Runs after onViewCreated, so saved reading texts replace the ones that setup wrote. The
     * distance and wait time saved with the page are also written back to gv, and a missing key
     * gives null text or 0.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        gv.logTrackerState();
        if (savedInstanceState != null) {
            if (mTextSatellite != null) {
                mTextSatellite.setText(savedInstanceState.getString("mTextSatellite"));
            }
            if (mTextTimeWait != null) {
                mTextTimeWait.setText(savedInstanceState.getString("mTextTimeWait"));
            }
            if (mTextDistance != null) {
                mTextDistance.setText(savedInstanceState.getString("mTextDistance"));
            }
            if (mTextDiscountPercent != null) {
                mTextDiscountPercent.setText(savedInstanceState.getString("mTextDiscountPercent"));
            }
            if (mTextDiscountSum != null) {
                mTextDiscountSum.setText(savedInstanceState.getString("mTextDiscountSum"));
            }
            if (mFinishSum != null) {
                mFinishSum.setText(savedInstanceState.getString("mFinishSum"));
            }
            if (mTextSum != null) {
                mTextSum.setText(savedInstanceState.getString("mTextSum"));
            }
            if (mPriceByDistance != null) {
                mPriceByDistance.setText(savedInstanceState.getString("mPriceByDistance"));
            }


            gv.setTime_wait(savedInstanceState.getInt("Time_wait"));
            gv.setDistance(savedInstanceState.getDouble("Distance"));
        }
    }

    /**
     * Saves gv's distance and wait time for every page, and the reading texts only for the views
     * this page bound.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        gv.logTrackerState();
        outState.putDouble("Distance", gv.getDistance());
        outState.putInt("Time_wait", gv.getTime_wait());
        if(mTextSatellite != null) {
            outState.putString("mTextSatellite", mTextSatellite.getText().toString());
        }
        if(mTextTimeWait != null) {
            outState.putString("mTextTimeWait", mTextTimeWait.getText().toString());
        }
        if(mTextDistance != null) {
            outState.putString("mTextDistance", mTextDistance.getText().toString());
        }
        if(mTextDiscountPercent != null) {
            outState.putString("mTextDiscountPercent", mTextDiscountPercent.getText().toString());
        }
        if(mTextDiscountSum != null) {
            outState.putString("mTextDiscountSum", mTextDiscountSum.getText().toString());
        }
        if(mFinishSum != null) {
            outState.putString("mFinishSum", mFinishSum.getText().toString());
        }
        if(mTextSum != null) {
            outState.putString("mTextSum", mTextSum.getText().toString());
        }
        if(mPriceByDistance != null) {
            outState.putString("mPriceByDistance", mPriceByDistance.getText().toString());
        }

    }


}
