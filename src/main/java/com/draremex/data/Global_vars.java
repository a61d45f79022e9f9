/*
 * Holds the driver app's process-wide state as fields on the Android Application object. It keeps
 * server and login settings, feature flags stored as "t"/"f" strings, tariff and order tables kept
 * as String[][] rows, trip-meter totals, request URL fragments and payment status. Most members
 * are plain getter/setter pairs that read and write the same mutable fields, so every caller
 * holding this object sees the same values. A few methods do real work: resetTaximeter clears the
 * meter totals and add-on checks, getTrackerCurrentData turns those totals and the tracker state
 * into a query string, isTimeToSync compares a server timestamp with the device clock, and
 * setQueryForPaymentStatus and setUnpaidOrders move the payment state between UNPAID and PAID.
 * None of the methods synchronize, so any cross-thread ordering is left to the callers.
 */
package com.draremex.data;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;

import androidx.multidex.MultiDex;

import com.draremex.other.CancelReasons;
import com.draremex.other.NavigationApps;
import com.draremex.other.PayLink;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * State lives in instance fields. The two static fields near the end, isLeftOrder and logo_taxi,
 * are shared at class level instead.
 */
public class Global_vars extends  Application {
    /**
     * Public preferences-file name for other code to use. isFakeGpsAllowed reads a different file,
     * "gpspref".
     */
    public static final String SHARED_PREFS_NAME = "sharedPrefsName";

    private String taxi_service_name;
    /**
     * Starts as an empty list rather than null. The getter returns this same list object, so
     * entries a caller adds or removes through it change what every later caller sees.
     */
    private List<PayLink> taxi_pay_service = new ArrayList<>();

    public String getTaxiServiceName() {
        return taxi_service_name;
    }

    public void setTaxiServiceName(String name) {
        taxi_service_name = name;
    }

    public List<PayLink> getTaxiPayService() {
        return taxi_pay_service;
    }

    /**
     * Appends rather than replaces, so calling it twice with the same link stores that link twice.
     * Nothing in this class removes entries.
     */
    public void setTaxiPayService(PayLink link) {
        taxi_pay_service.add(link);
    }

    /**
     * Starts as an empty string, not null, so callers can append to or compare it before any
     * setter runs.
     */
    private String printerOutput = "";

    public String getPrinterOutput() {
        return printerOutput;
    }

    public void setPrinterOutput(String output) {
        printerOutput = output;
    }

    /**
     * These key names have getters but no setters, so within this class they keep the values
     * assigned here.
     */
    private String f_setup = "setup";
    private String f_tarif = "tarif";
    private String f_tarif_km = "tarif_km";
    private String f_tarif_time = "tarif_time";
    private String f_tarif_area = "tarif_area";
    private String f_area_border = "area_border";
    private String f_message = "message";
    private String f_take_order = "take_order";
    private String f_left_order = "left_order";
    private String f_dist_coef = "dist_coef";
    private String f_login_setup = "login_setup";
    private String f_selected_sounds = "selected_sounds";

    public String getF_setup() {
        return f_setup;
    }

    public String getF_message() {
        return f_message;
    }

    public String getF_tarif() {
        return f_tarif;
    }

    public String getF_tarif_km() {
        return f_tarif_km;
    }

    public String getF_tarif_time() {
        return f_tarif_time;
    }

    public String getF_tarif_area() {
        return f_tarif_area;
    }

    public String getF_area_border() {return f_area_border;}

    public String getF_take_order() {
        return f_take_order;
    }

    public String getF_left_order() {
        return f_left_order;
    }

    public String getF_dist_coef() {
        return f_dist_coef;
    }

    public String getF_login_setup() {
        return f_login_setup;
    }

    public String getF_selected_sounds(){ return f_selected_sounds; }

    /**
     * test and s_ip_address_active start as empty strings. The address, key, login, password and
     * sound-path fields below start as null until their setters run.
     */
    private String test = "";
    private String s_ip_address_active = "";

    private String s_ip_address;
    private String s_key;

    private String s_ip_address2;
    private String s_key2;

    private String s_login;
    private String s_pass;

    /**
     * Default unit label, used until setS_unit replaces it.
     */
    private String s_unit = "грн.";
    /**
     * Both cost-display flags are stored as strings. Their getters turn them into Booleans, so the
     * setters take the raw "t"/"f" text.
     */
    private String s_display_cost = "f";
    private String s_display_my_cost = "f";
    private String s_voice_lang = "0";
    private String s_sound_path;

    /**
     * Stored as given, with no range check on the value passed to setTextSize.
     */
    private int text_size = 100;

    public String getTest() {
        return test;
    }

    public void setTest(String test) {
        this.test = test;
    }

    public String getS_ip_address_active() {
        return s_ip_address_active;
    }

    public void setS_ip_address_active(String s_ip_address_active) {
        this.s_ip_address_active = s_ip_address_active;
    }

    public String getS_ip_address() {
        return s_ip_address;
    }

    public void setS_ip_address(String s_ip_address) {
        this.s_ip_address = s_ip_address;
    }

    public String getS_key() {
        return s_key;
    }

    public void setS_key(String s_key) {
        this.s_key = s_key;
    }

    public String getS_ip_address2() {
        return s_ip_address2;
    }

    public void setS_ip_address2(String s_ip_address2) {
        this.s_ip_address2 = s_ip_address2;
    }

    public String getS_key2() {
        return s_key2;
    }

    public void setS_key2(String s_key2) {
        this.s_key2 = s_key2;
    }

    public String getS_login() {
        return s_login;
    }

    public void setS_login(String s_login) {
        this.s_login = s_login;
    }

    public String getS_pass() {
        return s_pass;
    }

    public void setS_pass(String s_pass) {
        this.s_pass = s_pass;
    }

    public String getS_sound_path() {
        return s_sound_path;
    }

    public void setS_sound_path(String s_sound_path) {
        this.s_sound_path = s_sound_path;
    }

    public int getTextSize(){
        return this.text_size;
    }

    public void setTextSize(int size){
        this.text_size = size;
    }

    public String getS_unit() {
        return s_unit;
    }

    public void setS_unit(String s_unit) {
        this.s_unit = s_unit;
    }


    /**
     * The result is true only for "t" or "T". Any other text, such as "true" or "1", reads as
     * false. If the setter stored null, this call throws NullPointerException.
     */
    public Boolean getS_display_cost() {
        return s_display_cost.equalsIgnoreCase("t");
    }

    public void setS_display_cost(String s_display_cost) {
        this.s_display_cost = s_display_cost;
    }

    /**
     * Same conversion as getS_display_cost: only "t" in either case gives true, and a stored null
     * throws.
     */
    public Boolean getS_display_my_cost() {
        return s_display_my_cost.equalsIgnoreCase("t");
    }

    public void setS_display_my_cost(String s_display_my_cost) {
        this.s_display_my_cost = s_display_my_cost;
    }

    public String getS_voice_lang() {
        return s_voice_lang;
    }

    public void setS_voice_lang(String s_voice_lang) {
        this.s_voice_lang = s_voice_lang;
    }

    /**
     * Plain int style switch, 0 by default. Its meaning is decided by the callers.
     */
    private int style_light = 0;

    public int getStyle_light() {
        return style_light;
    }

    public void setStyle_light(int style_light) {
        this.style_light = style_light;
    }

    /**
     * Unlike the cost-display flags, this flag and the button flags below return the raw "t"/"f"
     * string, so each caller does its own comparison.
     */
    private String car_type_lock = "t";

    public String getCar_type_lock() {
        return car_type_lock;
    }

    public void setCar_type_lock(String car_type_lock) {
        this.car_type_lock = car_type_lock;
    }

    private String fix_tarif_type_car = "f";

    public String getFix_tarif_type_car() {
        return fix_tarif_type_car;
    }

    public void setFix_tarif_type_car(String fix_tarif_type_car) {
        this.fix_tarif_type_car = fix_tarif_type_car;
    }

    private String btn_cofee = "t";

    public String getBtn_cofee() {
        return btn_cofee;
    }

    public void setBtn_cofee(String btn_cofee) {
        this.btn_cofee = btn_cofee;
    }

    private String btn_reset = "t";

    public String getBtn_reset() {
        return btn_reset;
    }

    public void setBtn_reset(String btn_reset) {
        this.btn_reset = btn_reset;
    }

    private String btn_exit_car_line = "t";

    public String getBtn_exit_car_line() {
        return btn_exit_car_line;
    }

    public void setBtn_exit_car_line(String btn_exit_car_line) {
        this.btn_exit_car_line = btn_exit_car_line;
    }

    private String btn_cancel = "t";

    public String getBtn_cancel() {
        return btn_cancel;
    }

    public void setBtn_cancel(String btn_cancel) {
        this.btn_cancel = btn_cancel;
    }

    private String btn_pause = "t";

    public String getBtn_pause() {
        return btn_pause;
    }

    public void setBtn_pause(String btn_pause) {
        this.btn_pause = btn_pause;
    }

    /**
     * Boxed Double with a default of 1.0. The setter accepts null, and a caller that unboxes the
     * result would then throw.
     */
    private Double s_font_size = 1.0;

    public Double getS_font_size() {
        return s_font_size;
    }

    public void setS_font_size(Double s_font_size) {
        this.s_font_size = s_font_size;
    }

    /**
     * Four default string labels. The getter returns this same array, so a caller that edits a
     * cell changes the stored labels.
     */
    private String button[] = {"2", "5", "10", "15"};

    public String[] getButton() {
        return button;
    }

    public void setButton(String button[]) {
        this.button = button;
    }

    private String t_use_min_downtime_if_advance = "t";

    public String getT_use_min_downtime_if_advance() {
        return t_use_min_downtime_if_advance;
    }

    public void setT_use_min_downtime_if_advance(String t_use_min_downtime_if_advance) {
        this.t_use_min_downtime_if_advance = t_use_min_downtime_if_advance;
    }

    /**
     * autoget_radius_filter is kept apart from radius_filter below. Each has its own setter and
     * both start at 0.
     */
    private String t_allow_autoget_orders_in_radius = "f";
    private double autoget_radius_filter = 0;

    public String getT_allow_autoget_orders_in_radius() {
        return t_allow_autoget_orders_in_radius;
    }

    public void setT_allow_autoget_orders_in_radius(String t_allow_autoget_orders_in_radius) {
        this.t_allow_autoget_orders_in_radius = t_allow_autoget_orders_in_radius;
    }

    private double radius_filter = 0;

    public double getRadius_filter() {
        return radius_filter;
    }

    public void setRadius_filter(double radius_filter) {
        this.radius_filter = radius_filter;
    }

    public double getAutoget_radius_filter() {return autoget_radius_filter;}

    public void setAutoget_radius_filter(double radius){this.autoget_radius_filter = radius;}

    private String t_show_map_in_orders = "t";

    public String getT_show_map_in_orders() {
        return t_show_map_in_orders;
    }

    public void setT_show_map_in_orders(String t_show_map_in_orders) {
        this.t_show_map_in_orders = t_show_map_in_orders;
    }

    private String t_hide_orders_swipe = "f";

    public String getT_hide_orders_swipe() {
        return t_hide_orders_swipe;
    }

    public void setT_hide_orders_swipe(String t_hide_orders_swipe) {
        this.t_hide_orders_swipe = t_hide_orders_swipe;
    }

    private String show_toasts_about_new_orders = "t";

    public String getT_show_toasts_about_new_orders() {
        return show_toasts_about_new_orders;
    }

    public void setT_show_toasts_about_new_orders(String show_toasts_about_new_orders) {
        this.show_toasts_about_new_orders = show_toasts_about_new_orders;
    }

    private String work_with_gps = "f";

    public String getWork_with_gps() {
        return work_with_gps;
    }

    public void setWork_with_gps(String work_with_gps) {
        this.work_with_gps = work_with_gps;
    }


    private String t_show_tarif_prices = "t";

    public String getT_show_tarif_prices() {
        return t_show_tarif_prices;
    }

    public void setT_show_tarif_prices(String t_show_tarif_prices) {
        this.t_show_tarif_prices = t_show_tarif_prices;
    }

    /**
     * Distance coefficient, 1.0 by default. Its setter stores any double, including 0 or a
     * negative value.
     */
    private double dist_coef = 1.0;

    public double get_dist_coef() {
        return dist_coef;
    }

    public void set_dist_coef(double dist_coef) {
        this.dist_coef = dist_coef;
    }


    private int map_type = 0;

    public int getMap_type() {
        return map_type;
    }

    public void setMap_type(int map_type) {
        this.map_type = map_type;
    }


    /**
     * Default of 5000, stored as given by the setter.
     */
    private int new_order_window_delay = 5000;

    public int getNew_order_window_delay() {
        return new_order_window_delay;
    }

    public void setNew_order_window_delay(int new_order_window_delay) {
        this.new_order_window_delay = new_order_window_delay;
    }


    /**
     * The map server host defaults to "localhost" until setMap_server_local replaces it.
     */
    private String map_server_local = "localhost";

    public String getMap_server_local() {
        return map_server_local;
    }

    public void setMap_server_local(String map_server_local) {
        this.map_server_local = map_server_local;
    }

    /**
     * Int rounding setting, 0 by default. The separate distance and waiting rounding values
     * further down are doubles.
     */
    private int t_round = 0;


    public int getT_round() {
        return t_round;
    }

    public void setT_round(int t_round) {
        this.t_round = t_round;
    }

    private String btn_exit = "t";

    public String getBtn_exit() {
        return btn_exit;
    }

    /**
     * An empty string is stored as "t", so "" gives "t" and "f" stays "f". Passing null throws
     * NullPointerException, because equals is called on the argument.
     */
    public void setBtn_exit(String btn_exit) {
        this.btn_exit = btn_exit.equals("") ? "t" : btn_exit;
    }

    private String t_tarif_add = "f";

    public String getT_tarif_add() {
        return t_tarif_add;
    }

    /**
     * Same empty-string rule as setBtn_exit, but the fallback here is "f". A null argument throws.
     */
    public void setT_tarif_add(String t_tarif_add) {
        this.t_tarif_add = t_tarif_add.equals("") ? "f" : t_tarif_add;
    }

    /**
     * Kept as a string ("5"), unlike http_timer further down, which is an int.
     */
    private String request_timer = "5";

    public String getRequest_timer() {
        return request_timer;
    }

    public void setRequest_timer(String request_timer) {
        this.request_timer = request_timer;
    }

    private String check_tarif_on_trip = "f";

    public String getCheck_tarif_on_trip() {
        return check_tarif_on_trip;
    }

    public void setCheck_tarif_on_trip(String check_tarif_on_trip) {
        this.check_tarif_on_trip = check_tarif_on_trip;
    }

    /**
     * The getter returns this list itself, and the setter swaps in the caller's list without
     * copying it.
     */
    private ArrayList<Integer> sound_list = new ArrayList<Integer>();

    public ArrayList<Integer> getSound_list() {
        return sound_list;
    }

    public void setSound_list(ArrayList<Integer> sound_list) {
        this.sound_list = sound_list;
    }

    /**
     * Kept separate from T_car_type in the time-settings block below. resetTaximeter touches
     * neither of them.
     */
    private int T_car_type_def = 0;

    public int getT_car_type_def() {
        return T_car_type_def;
    }

    public void setT_car_type_def(int T_car_type) {
        this.T_car_type_def = T_car_type;
    }


    private String d_take_order_confirm = "t";

    public String getD_take_order_confirm() {
        return d_take_order_confirm;
    }

    public void setD_take_order_confirm(String d_take_order_confirm) {
        this.d_take_order_confirm = d_take_order_confirm;
    }

    private String mapslocalTiles;

    public String getMapslocalTiles() {
        return mapslocalTiles;
    }

    public void setMapslocalTiles(String mapslocalTiles) {
        this.mapslocalTiles = mapslocalTiles;
    }

    /**
     * reset_order and assign_order_dialog_type are ints whose values are read by callers. Both
     * default to 0.
     */
    private int reset_order = 0;

    public int getReset_order() {
        return reset_order;
    }

    public void setReset_order(int reset_order) {
        this.reset_order = reset_order;
    }

    private int assign_order_dialog_type = 0;

    public int getAssign_order_dialog_type() {
        return assign_order_dialog_type;
    }

    public void setAssign_order_dialog_type(int assign_order_dialog_type) {
        this.assign_order_dialog_type = assign_order_dialog_type;
    }

    /*
    Автоматически рассчитывать время подачи:
        t - true
        f - false(по умолчанию)
     */
    private String auto_calc_time_arriving = "f";

    public String getAuto_calc_time_arriving() {
        return auto_calc_time_arriving;
    }

    public void setAuto_calc_time_arriving(String auto_calc_time_arriving) {
        this.auto_calc_time_arriving = auto_calc_time_arriving;
    }

    // округление дистанции
    private double t_distance_round = 0;

    public double getT_distance_round() {
        return t_distance_round;
    }

    public void setT_distance_round(double t_distance_round) {
        this.t_distance_round = t_distance_round;
    }

    // округление простоя
    private double t_waiting_round = 0;

    public double getT_waiting_round() {
        return t_waiting_round;
    }

    public void setT_waiting_round(double t_waiting_round) {
        this.t_waiting_round = t_waiting_round;
    }

    // тип округления дистанции и простоя
    private int round_type = 0;

    public int getRound_type() {
        return round_type;
    }

    public void setRound_type(int round_type) {
        this.round_type = round_type;
    }

    /**
     * Holds milliseconds, although the accessors are named for seconds.
     */
    private long milliseconds_wait = 0;

    /**
     * Returns the stored milliseconds, not seconds. For example, after
     * setSecondsToShowNoClient(30) this returns 30000.
     */
    public long getSecondsToShowNoClient() {
        return milliseconds_wait;
    }

    public void setSecondsToShowNoClient(int seconds) {
        // seconds * 1000 is computed in int before it widens to long. Inputs above 2147483
        // overflow to a wrong or negative value.
        milliseconds_wait = seconds * 1000;
    }

    /**
     * One flag drives two opposite visibilities, so the price view and the status view are never
     * both VISIBLE.
     */
    private boolean show_taximeter = true;

    /**
     * VISIBLE when the flag is true, GONE otherwise. getTaximeterStatusVisible returns the
     * reverse.
     */
    public int getTaximeterPriceVisible() {
        return show_taximeter ? View.VISIBLE : View.GONE;
    }

    public int getTaximeterStatusVisible() {
        return show_taximeter ? View.GONE : View.VISIBLE;
    }

    /**
     * Despite the name, this sets the shared flag, which also flips the status visibility.
     */
    public void setTaximeterPriceVisible(boolean visible){
        show_taximeter = visible;
    }

    /**
     * Defaults to true, so driver calls show until setDriverCallsOnMapVisible(false) is called.
     */
    private boolean show_driver_call = true;

    public boolean isDriverCallsVisibleOnMap() {
        return show_driver_call;
    }

    public void setDriverCallsOnMapVisible(boolean visible) {
        show_driver_call = visible;
    }

    private boolean fake_gps_restriction = false;

    public boolean isFakeGpsAllowed(Context context) {
        // Opens the private "gpspref" preferences on each call. Nothing in this class writes that
        // file.
        SharedPreferences sp = context.getSharedPreferences("gpspref", context.MODE_PRIVATE);
        // The value read from the "gpspref" preferences is stored in fake_gps_restriction, and
        // its negation is returned. A stored true, or no entry at all (the default is true), makes
        // this return false. A stored false makes it return true. Each call overwrites whatever
        // setFakeGpsIsAllowed put in the field, so the preference file, not the setter, decides
        // the result.
        return !(fake_gps_restriction = sp.getBoolean("FakeGpsIsAllowed", true));
    }

    public void setFakeGpsIsAllowed(boolean isAllowed){
        // Logs at error level under the "TEST" tag on every call before it stores the value.
        Log.e("TEST", "fake gps is allowed: " + isAllowed);
        fake_gps_restriction = isAllowed;
    }

    private boolean isAllowedChangeTariffOnSelfOrders = true;

    public void setChangeTariffParameter(boolean isAllowed){
        // The value is logged after it is stored, so the log shows the new setting.
        isAllowedChangeTariffOnSelfOrders = isAllowed;
        Log.e("TEST", "Driver self order allowed: " + isAllowedChangeTariffOnSelfOrders);
    }

    public boolean isTariffChangingOnSelfOrderAllowed(){
        return isAllowedChangeTariffOnSelfOrders;
    }

    private int satelit_fix = 0;

    public int getSatelit_fix() {
        return satelit_fix;
    }

    public void setSatelit_fix(int satelit_fix) {
        this.satelit_fix = satelit_fix;
    }

    private int tracker_type = 0;

    public int getTracker_type() {
        return tracker_type;
    }

    public void setTracker_type(int tracker_type) {
        this.tracker_type = tracker_type;
    }

    private boolean first_start = true;

    public boolean isFirst_start() {
        return first_start;
    }

    public void setFirst_start(boolean first_start) {
        this.first_start = first_start;
    }

    /**
     * True only when an active order array has been set and has at least one cell. After
     * setMy_order_active(null) or an empty array, this returns false.
     */
    public boolean isOrderFromDispatch(){
        return my_order_active != null && my_order_active.length > 0;
    }

    private boolean next_sector_required = false;
    public boolean isNextSectorRequired(){
        return next_sector_required;
    }

    public void setNextSectorRequired(boolean isRequired){
        next_sector_required = isRequired;
    }

    private boolean next_sector_cancelable = true;
    public boolean isNextSectorDialogCancelable(){
        return next_sector_cancelable;
    }

    public void setNextSectorDialogCancelable(boolean isCancelable){ next_sector_cancelable = isCancelable; }

    private boolean confirmation_required = true;
    public boolean isConfirmationRequired(){
        return confirmation_required;
    }

    public void setConfirmationRequired(boolean isRequired){
        confirmation_required = isRequired;
    }

    private boolean arrival_time_required = false;
    /**
     * Despite the "is" prefix, this returns a View visibility constant: VISIBLE when required,
     * GONE otherwise.
     */
    public int isArrivalTimeRequired(){
        return arrival_time_required ? View.VISIBLE : View.GONE;
    }

    public void setArrivalTimeRequired(boolean isRequired){
        arrival_time_required = isRequired;
    }

    private boolean priority_min_price_before_discount = false;
    public boolean isMinPricePriorityBeforeDiscount(){
        return priority_min_price_before_discount;
    }

    public void setPriorityMinPriceBeforeDiscount(boolean isRequired){
        priority_min_price_before_discount = isRequired;
    }

    private boolean price_is_entered_manually = false;
    public boolean isPriceManually(){
        return price_is_entered_manually;
    }

    public void setPriceManually(boolean isRequired){
        price_is_entered_manually = isRequired;
    }

    /**
     * Only isTimeToSync reads this flag. While it is false, the time comparison is skipped
     * entirely.
     */
    private boolean time_sync = false; // Синхронизация времени.
    public void setNeedTimeSync(boolean isNeed){
        time_sync = isNeed;
    }

    private long time_period = 0; // Синхронизация времени.
    public long getTimeSyncPeriod(){
        return time_period;
    }
    /**
     * The period is in seconds and is compared with a whole-second difference. With the default 0,
     * any gap of one second or more triggers a sync.
     */
    public void setTimeSyncPeriod(long secondsPeriod) { time_period = secondsPeriod; }

    // true, если синхронизация включена и время сервера расходится с локальным больше чем на период
    public boolean isTimeToSync(String serverTime){
        // This method changes no state. It only reports whether a resync is due.
        // When time_sync is off, it returns false without parsing.
        boolean needSync = false;
        if (time_sync) {
            try {
                // Parses in the device's default time zone and locale. An unparsable or null
                // serverTime is caught by the empty catch and leaves the result false.
                Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(serverTime);
                // Integer division truncates. A gap of 125000 ms gives 125 s, which is above a
                // period of 120, so the result is true. A gap of 120999 ms gives 120, which is not
                // above 120, so the result stays false. Future and past offsets count the same
                // because of Math.abs.
                if (Math.abs(System.currentTimeMillis() - date.getTime()) / 1000L > getTimeSyncPeriod())
                    needSync = true;
            } catch (Exception e) {
            }
        }
        return needSync;
    }

    private boolean order_cancel_allow = true;
    /**
     * Returns VISIBLE or GONE rather than a boolean. The accept-order cancel visibility below
     * follows the same pattern on its own flag.
     */
    public int isOnOrder_CancelVisible(){
        return order_cancel_allow ? View.VISIBLE : View.GONE;
    }

    public void setOrderCancelAllowed(boolean isRequired){
        order_cancel_allow = isRequired;
    }

    private boolean order_accept_cancel_allow = true;
    public int isOnAcceptOrder_CancelVisible(){
        return order_accept_cancel_allow ? View.VISIBLE : View.GONE;
    }

    public void setAcceptOrderCancelAllowed(boolean isRequired){
        order_accept_cancel_allow = isRequired;
    }

    private boolean order_state = false;
    /**
     * Gates both branches of getTrackerCurrentData. While it is false, that method returns "".
     */
    public boolean isOrderStateRequired(){
        return order_state;
    }

    public void setOrderStateRequired(boolean isRequired){
        order_state = isRequired;
    }

    private boolean calc_time_waite_if_no_sattelites = true;
    /**
     * Defaults to true, so waiting time keeps counting unless this is switched off.
     */
    public void setCalc_time_waite_if_no_sattelites(boolean isTimeRequired){ // При отсутствии связи со спутниками время рассчитывать или нет
        calc_time_waite_if_no_sattelites = isTimeRequired;
    }

    public boolean getCalc_time_waite_if_no_sattelites(){
        return calc_time_waite_if_no_sattelites;
    }

    private boolean calc_dist_when_big_section = false; // Расчет дистанции при большом отрезке
    public boolean getCalc_dist_when_big_section(){
        return calc_dist_when_big_section;
    }

    public void setCalc_dist_when_big_section(boolean isDist){
        calc_dist_when_big_section = isDist;
    }

    private boolean calc_dist_from_last_loc_by_road = false;
    // Расчет дистанции от последней локации по дороге
    public boolean getCalc_dist_from_last_loc_by_road(){
        return calc_dist_from_last_loc_by_road;
    }

    public void setCalc_dist_from_last_loc_by_road(boolean isCalc){
        calc_dist_from_last_loc_by_road = isCalc;
    }

    /**
     * The start and finish add-on prices start at 0, and resetTaximeter sets both back to 0. Their
     * accessors drop the "add_" prefix.
     */
    private double add_price_start = 0;

    public double getPrice_start() {
        return add_price_start;
    }

    public void setPrice_start(double price) {
        this.add_price_start = price;
    }

    private double add_price_finish = 0;

    public double getPrice_finish() {
        return add_price_finish;
    }

    public void setPrice_finish(double price) {
        this.add_price_finish = price;
    }

    private String T_adv_downtime = "f";

    public String getT_adv_downtime() {
        return T_adv_downtime;
    }

    public void setT_adv_downtime(String t_adv_downtime) {
        this.T_adv_downtime = t_adv_downtime;
    }

    private String t_phone_driver_client = "f";

    public String getT_phone_driver_client() {
        return t_phone_driver_client;
    }

    public void setT_phone_driver_client(String t_phone_driver_client) {
        this.t_phone_driver_client = t_phone_driver_client;
    }

    private String display_new_order_window = "f";

    public String getDisplay_new_order_window() {
        return display_new_order_window;
    }

    public void setDisplay_new_order_window(String display_new_order_window) {
        this.display_new_order_window = display_new_order_window;
    }

    private String disp_start_price_after_stop = "f";

    public String getDisp_start_price_after_stop() {
        return disp_start_price_after_stop;
    }

    public void setDisp_start_price_after_stop(String disp_start_price_after_stop) {
        this.disp_start_price_after_stop = disp_start_price_after_stop;
    }


    private boolean register_by_link = false;

    public boolean getRegister_by_link() {
        return register_by_link;
    }

    public void setRegister_by_link(boolean register_by_link) {
        this.register_by_link = register_by_link;
    }

    private String t_start_time_from_phoned = "f";

    public String getT_start_time_from_phoned() {
        return t_start_time_from_phoned;
    }

    public void setT_start_time_from_phoned(String t_start_time_from_phoned) {
        this.t_start_time_from_phoned = t_start_time_from_phoned;
    }

    private String correct_summ = "f";

    public String getCorrect_summ() {
        return correct_summ;
    }

    public void setCorrect_summ(String correct_summ) {
        this.correct_summ = correct_summ;
    }

    /**
     * Package-private and boxed. The setter accepts null, which a caller unboxing the result would
     * hit.
     */
    Double background_price = 0.0;
    public Double getBackground_price(){
        return background_price;
    }
    public void setBackground_price(Double price){
        this.background_price = price;
    }


    private boolean time_waiting = false;

    public boolean isTime_waiting() {
        return time_waiting;
    }

    public void setTime_waiting(boolean time_waiting) {
        this.time_waiting = time_waiting;
    }

    private boolean play_sound = false;

    public boolean getPlay_sound() {
        return play_sound;
    }

    public void setPlay_sound(boolean play_sound) {
        this.play_sound = play_sound;
    }

    /* настройки расчета времени и продолжительности заказа */

    private int time_order_wait = 0;
    /**
     * All the waiting and timing counters start at 0 except T_time_wait, which starts at -1.
     * resetTaximeter zeroes time_order_wait and time_wait_to_wait, but it keeps time_wait when key
     * is 8.
     */
    private int time_wait = 0;
    private int time_wait_to_wait = 0;
    private int time_client_wait = 0;
    private int T_time_wait = -1;
    private int T_time_client_wait = 0;
    private int T_speed_wait = 0;
    private int T_downtime_add = 0;
    private int T_car_type = 0;
    private int T_speed_wait_test = 0;
    /**
     * Default of 4000. The setter stores any int.
     */
    private int gps_timeout = 4000;

    public int getGps_timeout() {
        return gps_timeout;
    }

    public void setGps_timeout(int gps_timeout) {
        this.gps_timeout = gps_timeout;
    }

    public int getTime_order_wait() {
        return time_order_wait;
    }

    public void setTime_order_wait(int time_order_wait) {
        this.time_order_wait = time_order_wait;
    }

    public int getTime_wait() {
        return time_wait;
    }

    public void setTime_wait(int time_wait) {
        this.time_wait = time_wait;
    }

    public int getTime_wait_to_wait() {
        return time_wait_to_wait;
    }

    public void setTime_wait_to_wait(int time_wait_to_wait) {
        this.time_wait_to_wait = time_wait_to_wait;
    }

    public int getTime_client_wait() {
        return time_client_wait;
    }

    public void setTime_client_wait(int time_client_wait) {
        this.time_client_wait = time_client_wait;
    }

    public int getT_time_wait() {
        return T_time_wait;
    }

    public void setT_time_wait(int t_time_wait) {
        this.T_time_wait = t_time_wait;
    }

    public int getT_time_client_wait() {
        return T_time_client_wait;
    }

    public void setT_time_client_wait(int t_time_client_wait) {
        this.T_time_client_wait = t_time_client_wait;
    }

    public int getT_speed_wait() {
        return T_speed_wait;
    }

    public void setT_speed_wait(int t_speed_wait) {
        this.T_speed_wait = t_speed_wait;
    }

    public int getT_downtime_add() {
        return T_downtime_add;
    }

    public void setT_downtime_add(int t_downtime_add) {
        this.T_downtime_add = t_downtime_add;
    }

    public int getT_car_type() {
        return T_car_type;
    }

    public void setT_car_type(int t_car_type) {
        this.T_car_type = t_car_type;
    }

    public int getT_speed_wait_test() {
        return T_speed_wait_test;
    }

    public void setT_speed_wait_test(int t_speed_wait_test) {
        this.T_speed_wait_test = t_speed_wait_test;
    }

    /**
     * Stays null until setLast_location runs. It is kept apart from the
     * latitude/longitude/altitude doubles, which callers update on their own.
     */
    private Location last_location = null;

    public Location getLast_location() {
        return last_location;
    }

    public void setLast_location(Location last_location) {
        this.last_location = last_location;
    }

    private double latitude = 0;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    private double longitude = 0;

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * Builds a new LatLng on each call from the latitude and longitude fields, not from
     * last_location. Before either setter runs, it gives (0, 0).
     */
    public NavigationApps.LatLng getCurrentPosition(){
        return new NavigationApps.LatLng(latitude, longitude);
    }

    private double altitude = 0;

    public double getAltitude() {
        return altitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    /**
     * The "_last" coordinates are a second set of fields that callers must update themselves. No
     * setter here copies the current coordinates into them.
     */
    private double latitude_last = 0;

    public double getLatitude_last() {
        return latitude_last;
    }

    public void setLatitude_last(double latitude_last) {
        this.latitude_last = latitude_last;
    }

    private double longitude_last = 0;

    public double getLongitude_last() {
        return longitude_last;
    }

    public void setLongitude_last(double longitude_last) {
        this.longitude_last = longitude_last;
    }

    private double altitude_last = 0;

    public double getAltitude_last() {
        return altitude_last;
    }

    public void setAltitude_last(double altitude_last) {
        this.altitude_last = altitude_last;
    }

    private float degrees = 0;

    public float getDegrees() {
        return degrees;
    }

    public void setDegrees(float degrees) {
        this.degrees = degrees;
    }

    /**
     * distance, summ_dist and summ_dist_min hold trip-meter totals. resetTaximeter sets all three
     * back to 0.
     */
    private double distance = 0;

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    private double summ_dist = 0;

    public double getSumm_dist() {
        return summ_dist;
    }

    public void setSumm_dist(double summ_dist) {
        this.summ_dist = summ_dist;
    }

    private double summ_dist_min = 0;

    public double getSumm_dist_min() {
        return summ_dist_min;
    }

    public void setSumm_dist_min(double summ_dist_min) {
        this.summ_dist_min = summ_dist_min;
    }

   /**
    * summ_finish is cleared by resetTaximeter only when the price is entered manually. Otherwise
    * it keeps its last value across a reset.
    */
   private double summ_finish = 0;

    public double getSumm_finish() {
        return summ_finish;
    }

    public void setSumm_finish(double summ_finish) {
        this.summ_finish = summ_finish;
    }

    private double summ_finish_with_bonuses = 0;

    public double getSumm_finish_with_bonuses() {
        return summ_finish_with_bonuses;
    }

    public void setSumm_finish_with_bonuses(double summ_finish_with_bonuses) {
        this.summ_finish_with_bonuses = summ_finish_with_bonuses;
    }

    private double summ_bonus_fact = 0;

    public double getSumm_bonus_fact() {
        return summ_bonus_fact;
    }

    public void setSumm_bonus_fact(double summ_bonus_fact) {
        this.summ_bonus_fact = summ_bonus_fact;
    }

    /**
     * Add-on and correction totals for the current trip. resetTaximeter zeroes all of them except
     * sum_percens_tariff_add.
     */
    private double summ_area_add = 0;
    private double summ_tarif_add = 0;
    private double summ_correct = 0;
    private double sum_percens_tariff_add = 0;

    private double discount_summ_fact = 0;

    public double getSumm_area_add() {
        return summ_area_add;
    }

    public void setSumm_area_add(double summ_area_add) {
        this.summ_area_add = summ_area_add;
    }

    public double getSumm_tarif_add() {
        return summ_tarif_add;
    }

    public void setSumm_tarif_add(double summ_tarif_add) {
        this.summ_tarif_add = summ_tarif_add;
    }

    public double getPercent_tariff_add() {
        return  this.sum_percens_tariff_add;
    }

    /**
     * Stores a fraction, not a percent. Passing 15 stores 0.15, and getPercent_tariff_add returns
     * 0.15.
     */
    public void setPercent_tariff_add(double percent) { this.sum_percens_tariff_add = percent / 100.0; }

    public double getSumDiscount() {
        return discount_summ_fact;
    }

    public void setSumDiscount(double summDiscount) {
        this.discount_summ_fact = summDiscount;
    }

    private String id_tarif_add = "";

    public String getId_tarif_add() {
        return id_tarif_add;
    }

    public void setId_tarif_add(String id_tarif_add) {
        this.id_tarif_add = id_tarif_add;
    }

    public double getSumm_correct() {
        return summ_correct;
    }

    public void setSumm_correct(double summ_correct) {
        this.summ_correct = summ_correct;
    }

    /**
     * Like the other String[][] tables below, this field keeps the reference passed to its setter.
     * The getter returns that same array, so edits are shared, and the field stays null until set.
     */
    private String[][] auction;

    public String[][] getAuction() {
        return auction;
    }

    public void setAuction(String[][] auction) {
        this.auction = auction;
    }

    private String[][] order_list;

    public String[][] getOrder_list() {
        return order_list;
    }

    public void setOrder_list(String[][] order_list) {
        this.order_list = order_list;
    }

    private String[][] pr_order_list;

    public String[][] getPr_order_list() {
        return pr_order_list;
    }

    public void setPr_order_list(String[][] pr_order_list) {
        this.pr_order_list = pr_order_list;
    }

    private String[][] my_order_list;

    public String[][] getMy_order_list() {
        return my_order_list;
    }

    public void setMy_order_list(String[][] my_order_list) {
        this.my_order_list = my_order_list;
    }

    private String[][] my_order_change;

    public String[][] getMy_order_change() {
        return my_order_change;
    }

    public void setMy_order_change(String[][] my_order_change) {
        this.my_order_change = my_order_change;
    }


    /**
     * Sector rows received as a table, held the same way as the order tables above.
     */
    private String[][] sectors_list;

    public String[][] getSectors_list() {
        return sectors_list;
    }

    public void setSectors_list(String[][] Sectors_list){
        this.sectors_list = Sectors_list;
    }


    private String[][] order_assigned;
    public String[][] getOrder_assigned() {
        return order_assigned;
    }

    public void setOrder_assigned(String[][] order_assigned) {  this.order_assigned = order_assigned; }


    private String[][] log_in;

    public String[][] getLog_in() {
        return log_in;
    }

    public void setLog_in(String[][] log_in) {
        this.log_in = log_in;
    }

    private String[][] message;

    public String[][] getMessage() {
        return message;
    }

    public void setMessage(String[][] message) {
        this.message = message;
    }

    private String[][] sinfo;

    public String[][] getSinfo() {
        return sinfo;
    }

    public void setSinfo(String[][] sinfo) {
        this.sinfo = sinfo;
    }

    /**
     * The area, order and account tables below all follow the same store-the-reference pattern.
     */
    private String[][] areas_info;         //информация по участку

    public String[][] getAreas_info() {
        return areas_info;
    }

    public void setAreas_info(String[][] areas_info) {
        this.areas_info = areas_info;
    }

    private String[][] take_order;      //информация по заказу

    public String[][] getTake_order() {
        return take_order;
    }

    public void setTake_order(String[][] take_order) {
        this.take_order = take_order;
    }

    private String[][] left_order;      //информация по заказу

    public String[][] getLeft_order() {
        return left_order;
    }

    public void setLeft_order(String[][] left_order) {
        this.left_order = left_order;
    }

    private String[][] account_info;

    public String[][] getAccount_info() {
        return account_info;
    }

    public void setAccount_info(String[][] account_info) {
        this.account_info = account_info;
    }

    private String[][] account_balance;

    public String[][] getAccount_balance() {
        return account_balance;
    }

    public void setAccount_balance(String[][] account_balance) {
        this.account_balance = account_balance;
    }

    private String[][] account_rating;

    public String[][] getAccount_rating() {
        return account_rating;
    }

    public void setAccount_rating(String[][] account_rating) {
        this.account_rating = account_rating;
    }

    private String[][] temp_account_rating;

    public String[][] getTempAccount_rating() {
        return temp_account_rating;
    }

    public void setTempAccount_rating(String[][] temp_account_rating) {
        this.temp_account_rating = temp_account_rating;
    }

    /**
     * Kept apart from the account_rating table. It starts at 0 until its setter runs.
     */
    private double account_main_rating = 0;

    public double getAccount_main_rating() {
        return account_main_rating;
    }

    public void setAccount_main_rating(double account_main_rating) {
        this.account_main_rating = account_main_rating;
    }

    /**
     * One tariff add-on built from a row of strings. It carries a mutable checked flag and can be
     * passed between components as a Parcelable.
     */
    public static class AddRate implements Parcelable {
        /**
         * The first cell of each data row is the add-on's id, returned by getId.
         */
        private String name, id;
        private double cost;
        private boolean is_percent;
        private boolean visible;
        private boolean checked;

        /**
         * New add-ons built from a row start unchecked.
         */
        public AddRate(String[] data) {
            this(data, false);
        }

        /**
         * Row layout: [0] id, [1] name, [2] cost, [3] "1" for a percentage, [4] "t" for visible.
         * For example, {"7","x","20.5","0","t"} gives cost 20.5, not a percentage, visible. A row
         * with fewer than three cells throws ArrayIndexOutOfBoundsException, and a non-numeric
         * cost throws NumberFormatException.
         */
        public AddRate(String[] data, boolean checked){
            this.id = data[0];
            this.name = data[1];
            this.cost = Double.parseDouble(data[2]);
            // The length checks let shorter rows through. A 3-cell row gives false for both
            // is_percent and visible.
            this.is_percent = data.length > 3 && (data[3].equals("1"));
            this.visible = data.length > 4 && (data[4].equals("t"));
            this.checked = checked;
        }

        public String getName() { return name; }
        public double getCost() { return cost; }
        public boolean isPercentage() { return is_percent; }
        public String getId() { return id; }
        public boolean isVisible() { return visible; }
        public boolean isChecked() { return checked; }
        public void setChecked(boolean checked) { this.checked = checked; }

        /**
         * Flips checked in place. resetTaximeter uses setChecked(false) instead, to clear every
         * add-on.
         */
        public void toggleChecked(){
            checked = !checked;
        }

        @Override
        public String toString() {
            // Prints only the checked flag followed by a space, for example "true ", not the name
            // or cost.
            return String.format("%s ", checked );
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order here must match the read order in AddRate(Parcel): id, name, cost,
            // then three flag bytes. Reordering either side would shift every field after the
            // change.
            dest.writeString(this.id);
            dest.writeString(this.name);
            dest.writeDouble(this.cost);
            dest.writeByte(this.is_percent ? (byte) 1 : (byte) 0);
            dest.writeByte(this.visible ? (byte) 1 : (byte) 0);
            dest.writeByte(this.checked ? (byte) 1 : (byte) 0);
        }

        /**
         * Reads back in the same order writeToParcel wrote. A flag byte that is not 0 is read as
         * true.
         */
        protected AddRate(Parcel in) {
            this.id = in.readString();
            this.name = in.readString();
            this.cost = in.readDouble();
            this.is_percent = in.readByte() != 0;
            this.visible = in.readByte() != 0;
            this.checked = in.readByte() != 0;
        }

        public static final Parcelable.Creator<AddRate> CREATOR = new Parcelable.Creator<AddRate>() {
            @Override
            public AddRate createFromParcel(Parcel source) {
                return new AddRate(source);
            }

            @Override
            public AddRate[] newArray(int size) {
                return new AddRate[size];
            }
        };
    }

    private String[][] tarif_list;

    public String[][] getTarif_list() {
        return tarif_list;
    }

    public void setTarif_list(String[][] tarif_list) {
        this.tarif_list = tarif_list;
    }

    private String[][] tarif_area;

    public String[][] getTarif_area() {
        return tarif_area;
    }

    /**
     * Copies each row of org into the row of tarif_area at the same index as a new String[]
     * holding the same String objects, so later cell edits do not reach org. tarif_area must
     * already be non-null and have at least org.length rows, or this throws. Rows past org.length
     * are kept.
     */
    public void clone_to_Tarif_area(String[][] org){
        for (int i = 0; i < org.length; ++i)
            this.tarif_area[i] = org[i].clone();
    }
    /**
     * A second area table, package-private, set and read by reference. The setter does no copying.
     */
    String[][] not_edit_tarif_area;

    public void setNot_edit_tarif_area(String[][] tarif_area){
        this.not_edit_tarif_area =  tarif_area;
    }

    public String[][] getNot_edit_tarif_area(){
       return this.not_edit_tarif_area;
    }

    public void setTarif_area(String[][] tarif_area) {
        this.tarif_area = tarif_area;
    }

    private String tarif_area_time[][];

    public String[][] getTarif_area_time() {
        return tarif_area_time;
    }

    public void setTarif_area_time(String[][] tarif_area_time) {
        this.tarif_area_time = tarif_area_time;
    }

    private String[][] tarif_km;

    public String[][] getTarif_km() {
        return tarif_km;
    }

    public void setTarif_km(String[][] tarif_km) {
        this.tarif_km = tarif_km;
    }

    private String[][] tarif_time;

    public String[][] getTarif_time() {
        return tarif_time;
    }

    public void setTarif_time(String[][] tarif_time) {
        this.tarif_time = tarif_time;
    }


    private String[][] area_border;

    public String[][] getArea_border() {
        return area_border;
    }

    public void setArea_border(String[][] area_border) {
        this.area_border = area_border;
    }

    /**
     * Null means no current area. resetTaximeter sets it back to null.
     */
    private String[] area_in = null;

    public String[] getArea_in() {
        return area_in;
    }

    public void setArea_in(String[] area_in) {
        this.area_in = area_in;
    }

    /**
     * tarif_select and tarif_old_select are int indexes, both 0 until set.
     */
    private int tarif_select = 0;

    public int getTarif_select() {
        return tarif_select;
    }

    public void setTarif_select(int tarif_select) {
        this.tarif_select = tarif_select;
    }

    private int tarif_old_select = 0;

    public int getTarif_old_select() {
        return tarif_old_select;
    }

    public void setTarif_old_select(int tarif_old_select) {
        this.tarif_old_select = tarif_old_select;
    }



    /**
     * Read by isOrderFromDispatch and getTrackerCurrentData. Its first cell is sent as the
     * realtime order id.
     */
    private String[] my_order_active;

    public String[] getMy_order_active() {
        return my_order_active;
    }

    public void setMy_order_active(String[] my_order_active) {
        this.my_order_active = my_order_active;
    }

    private boolean orderWaitActive = false;

    public boolean getOrderWaitActive() {
        return orderWaitActive;
    }

    public void setOrderWaitActive(boolean orderWaitActive) {
        this.orderWaitActive = orderWaitActive;
    }

    private String http_request;

    public String getHttp_request() {
        return http_request;
    }

    public void setHttp_request(String http_request) {
        this.http_request = http_request;
    }

    /**
     * Boxed Boolean that starts true. The setter can store null, which a caller unboxing the
     * result would hit.
     */
    private Boolean update_http = true;

    public Boolean getUpdate_http() {
        return update_http;
    }

    public void setUpdate_http(Boolean update_http) {
        this.update_http = update_http;
    }

    /**
     * Each URL list starts as an array of 100 null slots. The setters replace the whole array
     * rather than copying into it.
     */
    private String[] URL_set_order_list = new String[100];

    public String[] getURL_set_order_list() {
        return URL_set_order_list;
    }

    public void setURL_set_order_list(String[] URL_set_order_list) {
        this.URL_set_order_list = URL_set_order_list;
    }

    private String[] URL_take_order_list = new String[100];

    public String[] getURL_take_order_list() {
        return URL_take_order_list;
    }

    public void setURL_take_order_list(String[] URL_take_order_list) {
        this.URL_take_order_list = URL_take_order_list;
    }

    private String[] URL_take_order_id_list = new String[100];

    public String[] getURL_take_order_id_list() {
        return URL_take_order_id_list;
    }

    public void setURL_take_order_id_list(String[] URL_take_order_id_list) {
        this.URL_take_order_id_list = URL_take_order_id_list;
    }

    private String[] URL_left_order = new String[100];

    public String[] getURL_left_order() {
        return URL_left_order;
    }

    public void setURL_left_order(String[] URL_left_order) {
        this.URL_left_order = URL_left_order;
    }

    private String[] URL_left_order_id = new String[100];

    public String[] getURL_left_order_id() {
        return URL_left_order_id;
    }

    public void setURL_left_order_id(String[] URL_left_order_id) {
        this.URL_left_order_id = URL_left_order_id;
    }

    private String[] URL_set_auction = new String[100];

    public String[] getURL_set_auction() {
        return URL_set_auction;
    }

    public void setURL_set_auction(String[] URL_set_auction) {
        this.URL_set_auction = URL_set_auction;
    }

    private String URL_p_l = "";

    public String getURL_p_l() {
        return URL_p_l;
    }

    public void setURL_p_l(String URL_p_l) {
        this.URL_p_l = URL_p_l;
    }

    /**
     * Starts as a query fragment, "&log_in=1", while the URL fields below start empty and
     * URL_login_id starts null.
     */
    private String URL_login = "&log_in=1";

    public String getURL_login() {
        return URL_login;
    }

    public void setURL_login(String URL_login) {
        this.URL_login = URL_login;
    }

    private String URL_login_id;

    public String getURL_login_id() {
        return URL_login_id;
    }

    public void setURL_login_id(String URL_login_id) {
        this.URL_login_id = URL_login_id;
    }

    private String URL_orders = "";

    public String getURL_orders() {
        return URL_orders;
    }

    public void setURL_orders(String URL_order) {
        this.URL_orders = URL_order;
    }

    private String URL_my_orders = "";

    public String getURL_my_orders() {
        return URL_my_orders;
    }

    public void setURL_my_orders(String URL_my_order) {
        this.URL_my_orders = URL_my_order;
    }

    private String URL_set_car_line = "";

    public String getURL_set_car_line() {
        return URL_set_car_line;
    }

    public void setURL_set_car_line(String URL_set_car_line) {
        this.URL_set_car_line = URL_set_car_line;
    }

    private String URL_car_doing = "";

    public String getURL_car_doing() {
        return URL_car_doing;
    }

    public void setURL_car_doing(String URL_car_doing) {
        this.URL_car_doing = URL_car_doing;
    }

    private String URL_set_x_y = "";

    public String getURL_set_x_y() {
        return URL_set_x_y;
    }

    public void setURL_set_x_y(String URL_set_x_y) {
        this.URL_set_x_y = URL_set_x_y;
    }

    private String URL_get_car_line_areas = "";

    public String getURL_get_car_line_areas() {
        return URL_get_car_line_areas;
    }

    public void setURL_get_car_line_areas(String URL_get_car_line_areas) {
        this.URL_get_car_line_areas = URL_get_car_line_areas;
    }

    private String URL_sos = "";

    public String getURL_sos() {
        return URL_sos;
    }

    public void setURL_sos(String URL_sos) {
        this.URL_sos = URL_sos;
    }

    private String URL_set_work_status = "";

    public String getURL_set_work_status() {
        return URL_set_work_status;
    }

    public void setURL_set_work_status(String URL_set_work_status) {
        this.URL_set_work_status = URL_set_work_status;
    }

    private String URL_sector_info = "";

    public String getURL_sector_info() {
        return URL_sector_info;
    }

    public void setURL_sector_info(String URL_sector_info) {
        this.URL_sector_info = URL_sector_info;
    }

    private String URL_get_account_info = "";

    public String getURL_get_account_info() {
        return URL_get_account_info;
    }

    public void setURL_get_account_info(String URL_get_account_info) {
        this.URL_get_account_info = URL_get_account_info;
    }

    private String URL_message = "";

    public String getURL_message() {
        return URL_message;
    }

    public void setURL_message(String URL_message) {
        this.URL_message = URL_message;
    }

    private String URL_get_setup = "";

    public String getURL_get_setup() {
        return URL_get_setup;
    }

    public void setURL_get_setup(String URL_get_setup) {
        this.URL_get_setup = URL_get_setup;
    }

    /**
     * Order id kept as a string, "0" by default. The last-id counters below are ints.
     */
    private String id_order_select = "0";

    public String getId_order_select() {
        return id_order_select;
    }

    public void setId_order_select(String id_order_select) {
        this.id_order_select = id_order_select;
    }

    private int id_order_last = 0;

    public int getId_order_last() {
        return id_order_last;
    }

    public void setId_order_last(int id_order_last) {
        this.id_order_last = id_order_last;
    }

    private int id_order_pr_last = 0;

    public int getId_order_pr_last() {
        return id_order_pr_last;
    }

    public void setId_order_pr_last(int id_order_pr_last) {
        this.id_order_pr_last = id_order_pr_last;
    }

    private int id_auction_last = 0;

    public int getId_auction_last() {
        return id_auction_last;
    }

    public void setId_auction_last(int id_auction_last) {
        this.id_auction_last = id_auction_last;
    }


    private String call_position = "";

    public String getCall_position() {
        return call_position;
    }

    public void setCall_position(String call_position) {
        this.call_position = call_position;
    }

    private int count_order = 0;

    public int getCount_order() {
        return count_order;
    }

    public void setCount_order(int count_order) {
        this.count_order = count_order;
    }

    private String URL_get_cars_position = "";

    public String getURL_get_cars_position() {
        return URL_get_cars_position;
    }

    public void setURL_get_cars_position(String URL_get_cars_position) {
        this.URL_get_cars_position = URL_get_cars_position;
    }

    private String URL_set_phone_to_client = "";

    public String getURL_set_phone_to_client() {
        return URL_set_phone_to_client;
    }

    public void setURL_set_phone_to_client(String URL_set_phone_to_client) {
        this.URL_set_phone_to_client = URL_set_phone_to_client;
    }


    /**
     * Public lists read and written directly, with no accessors.
     */
    public List<String> id_orders_last = new ArrayList<>();
    public List<String> id_orders_pr_last = new ArrayList<>();

    private int log_error = 0;

    public int getLog_error() {
        return log_error;
    }

    public void setLog_error(int log_error) {
        this.log_error = log_error;
    }

    private int data_clear = 0;

    public int getData_clear() {
        return data_clear;
    }

    public void setData_clear(int data_clear) {
        this.data_clear = data_clear;
    }

    /**
     * Stays null until setListOfUpdates runs. version_of_app starts at 1.0.
     */
    private String list_of_updates[][];
    private double version_of_app = 1.0;

    public double getVersionOfApp() {
        return version_of_app;
    }

    public void setVersionOfApp(double version_of_app) {
        this.version_of_app = version_of_app;
    }

    public String[][] getListOfUpdates() {
        return list_of_updates;
    }

    public void setListOfUpdates(String[][] list_of_updates) {
        this.list_of_updates = list_of_updates;
    }

    private boolean on_line = false;

    public boolean isOn_line() {
        return on_line;
    }

    public void setOn_line(boolean on_line) {
        this.on_line = on_line;
    }

    /**
     * Public flags set and read directly by callers.
     */
    public boolean need_check_work_with_gps = true;
    public boolean need_finish_app = false;

    private int work_status = 0;

    public int getWork_status() {
        return work_status;
    }

    public void setWork_status(int work_status) {
        this.work_status = work_status;
    }

    private int work_service = 0;

    public int getWork_service() {
        return work_service;
    }

    public void setWork_service(int work_service) {
        this.work_service = work_service;
    }

    private int work_application = 0;

    public int getWork_application() {
        return work_application;
    }

    public void setWork_application(int work_application) {
        this.work_application = work_application;
    }

    /**
     * Default of 5000, stored as given.
     */
    private int http_timer = 5000;

    public int getHttp_timer() {
        return http_timer;
    }

    public void setHttp_timer(int http_timer) {
        this.http_timer = http_timer;
    }

    /**
     * Message id kept as a string, "0" by default.
     */
    private String id_msg = "0";

    public String getId_msg() {
        return id_msg;
    }

    public void setId_msg(String id_msg) {
        this.id_msg = id_msg;
    }

    private String call_sos = "";

    public String getCall_sos() {
        return call_sos;
    }

    /**
     * Boxed Booleans that start false. Their setters accept null.
     */
    private Boolean new_order = false;

    public Boolean getNew_order() {
        return new_order;
    }

    public void setNew_order(Boolean new_order) {
        this.new_order = new_order;
    }

    private Boolean tab_new_order = false;

    public Boolean getTab_new_order() {
        return tab_new_order;
    }

    public void setTab_new_order(Boolean tab_new_order) {
        this.tab_new_order = tab_new_order;
    }

    public void setCall_sos(String call_sos) {
        this.call_sos = call_sos;
    }

    /**
     * Null until set, unlike time_service, which starts at 0L. A caller unboxing this before it is
     * set throws NullPointerException.
     */
    private Long time_go_to_client;

    public Long getTime_go_to_client() {
        return time_go_to_client;
    }

    public void setTime_go_to_client(Long time_go_to_client) {
        this.time_go_to_client = time_go_to_client;
    }

    private Long time_service = 0L;

    public Long getTime_service() {
        return time_service;
    }

    public void setTime_service(Long time_service) {
        this.time_service = time_service;
    }

    private int id_sector_list = 0;

    public int getId_sector_list() {
        return id_sector_list;
    }

    public void setId_sector_list(int id_sector_list) {
        this.id_sector_list = id_sector_list;
    }

    private String[][] cars_position;

    public String[][] getCars_position() {
        return cars_position;
    }

    public void setCars_position(String[][] cars_position) {
        this.cars_position = cars_position;
    }


     /**
      * Formats the current device time in the default time zone without an offset, then
      * URL-encodes it with the single-argument URLEncoder.encode. For example, a time part of
      * "08:05:09" becomes "08%3A05%3A09". If encoding throws, the catch returns "".
      */
     public String getTZtimeEncode(){
         String encodeDate="";
         SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
         String formattedDate = df.format(new Date());

         try {
             encodeDate = URLEncoder.encode(formattedDate);
         } catch (Exception e) {
         }
         return encodeDate;
    }

    /**
     * Runs the full reset first, then zeroes time_client_wait only when reset_client_wait is true.
     * The two-argument overload leaves time_client_wait untouched.
     */
    public void resetTaximeter(int key,boolean reset_client_wait,Job state){
        resetTaximeter(key, state);
        if (reset_client_wait)
            setTime_client_wait(0);
    }

    /**
     * Clears the trip meter for a new trip. With key 8, time_wait is kept. A positive key is
     * stored through setData_clear, while 0 or a negative key leaves data_clear as it was. For
     * example, key 8 with Job.PAUSE keeps time_wait, sets tracker_on to true and tracker_state to
     * PAUSE, and stores 8. A null state throws at setTracker_on.
     */
    public void resetTaximeter(int key, Job state) {
        // summ_finish is cleared only for manually entered prices. A computed price keeps its last
        // value until the caller sets it.
        if (isPriceManually()) setSumm_finish(0);
        setDistance(0);
        setSumm_dist(0);
        setSumm_correct(0);
        setSumm_dist_min(0);
        setSumm_area_add(0);
        setSumm_tarif_add(0);
        setSumDiscount(0);
        setId_tarif_add("");
        setPrice_start(0);
        setPrice_finish(0);
        // Unchecks each add-on but keeps the list, so the same add-ons stay available for the next
        // trip. The isEmpty check only skips the loop.
        if (!getTariff_add_list().isEmpty())
            for (AddRate item : getTariff_add_list()) item.setChecked(false);

        setArea_in(null);
        if (key != 8) setTime_wait(0);
        setTime_order_wait(0);
        setTime_wait_to_wait(0);

        setPlay_sound(true);
        setTime_waiting(false);
        setFirst_start(true);
        setSumm_bonus_fact(0);
        setSumm_finish_with_bonuses(0);
        // tracker_on and tracker_state are set from the same state, so both agree after a reset:
        // OFF gives false, and PAUSE or PLAY give true.
        setTracker_on(state.isInWork());
        setTrackerState(state);
        if (key > 0) {
            setData_clear(key);
        }
    }

    /**
     * Public, and also returned as-is by getTariff_add_list, so changes through either path are
     * shared.
     */
    public List<AddRate> add_rates = new ArrayList<>();

    public List<AddRate> getTariff_add_list(){return add_rates;}

    /**
     * The argument is a list index, not an add-on id. An index out of range throws
     * IndexOutOfBoundsException.
     */
    public AddRate getTariff_add_list(int id){ return add_rates.get(id); }

    /**
     * Refills the existing list with the caller's AddRate objects without copying them, so their
     * checked flags are shared. Passing add_rates itself empties it, because clear runs before the
     * loop.
     */
    public void setTariff_add_list(List<AddRate> arr){
        add_rates.clear();
        for (int i = 0; i < arr.size(); ++i)
            add_rates.add(arr.get(i));
    }

    /**
     * Builds a fresh, unchecked AddRate for each row. If a row throws partway, the list is left
     * holding only the rows before it, since the clear has already run.
     */
    public void setTariff_add_list(String[][] rows){
        if (!add_rates.isEmpty())
            add_rates.clear();
        for(String[] data : rows)
            add_rates.add(new AddRate(data));
    }


    private boolean tracker_on = false;

    public boolean isTracker_on() {
        return tracker_on;
    }

    public void setTracker_on(boolean tracker_on) {
        this.tracker_on = tracker_on;
    }

    private boolean tarif_add_changed_by_driver = false;


    /**
     * Starts as an empty array, not null, so the lookups below can read its length right away.
     */
    private String[][] unpaid_orders = new String[0][];

    /**
     * Linear search that returns the first row whose first cell equals id. Rows with no cells are
     * skipped. A null or empty id, or no match, returns a new empty array rather than null.
     */
    public String[] getUnpaidOrder(String id){
        if (id == null || id.isEmpty()) return new String[0];
        for(String[] it : unpaid_orders)
            if (it.length > 0 && it[0].equals(id))
                return it;
        return new String[0];
    }

    /**
     * Checks only the first row. If the id sits in the second row, this still returns true, while
     * getUnpaidOrder would find it.
     */
    public boolean isUnpaidOrdersEmptyOrNotExist(String id){
        return unpaid_orders.length == 0 || unpaid_orders[0].length == 0 || !unpaid_orders[0][0].equals(id);
    }

    private String get_unpaid_status_query;

    /**
     * Treats null and "" the same. The field is null until setQueryForPaymentStatus or
     * setUnpaidOrders sets it.
     */
    public boolean isQueryUnpaidStatusEmpty() {
        return get_unpaid_status_query == null || get_unpaid_status_query.isEmpty();
    }

    public void setUnpaidOrders(String[][] arr){
        // The array is stored as given, a null one as empty. Only the "false" marker
        // triggers the reset below.
        unpaid_orders = arr != null ? arr : new String[0][];
        // Logs the whole table, nested rows included, at info level on every call.
        Log.i("unpaid_orders", Arrays.deepToString(unpaid_orders));
        // A first row without cells is passed over. A
        // value of exactly "false" in that cell resets the payment state to what it is after a
        // settled payment: the query is cleared, the phone is cleared, the type becomes NONE and
        // the status becomes PAID. Any other array leaves the payment fields untouched.
        if (unpaid_orders != null && unpaid_orders.length > 0 && unpaid_orders[0].length > 0 && unpaid_orders[0][0].equals("false")) {
            get_unpaid_status_query = ""; //reset last query status
            user_phone_number = "";
            setPaymentQueryParameter(Payment.NONE);
            setPaymentStatus(Pay.PAID);
        }
    }

    /**
     * Defaults to false and is changed only through setOnlyVisa.
     */
    private boolean onlyVisa;

    /**
     * Starts as SPENT. Only UNPAID makes isNeedPayment true, so both SPENT and PAID count as no
     * payment needed.
     */
    private Pay pay = Pay.SPENT;

    public void setPaymentStatus(Pay status){
        pay = status;
    }

    public boolean isNeedPayment(){ return pay == Pay.UNPAID; }

    public boolean isOnlyVisa(){ return onlyVisa; }

    public void setOnlyVisa(boolean onlyVisa) { this.onlyVisa = onlyVisa; }

    /**
     * Starts a payment round. The status becomes UNPAID and any earlier type or phone is cleared.
     * A later setUnpaidOrders whose first cell is "false" clears this query again and marks the
     * order PAID.
     */
    public void setQueryForPaymentStatus(String query){
        pay = Pay.UNPAID;
        type = Payment.NONE;
        user_phone_number = "";
        get_unpaid_status_query = query;
    }

    public String getCurrentPaymentStatusByQuery(){
        // Returns "" when no query is stored, so callers never receive null.
        return get_unpaid_status_query == null || get_unpaid_status_query.isEmpty() ? "" : get_unpaid_status_query;
    }

    private Payment type = Payment.NONE;
    private String user_phone_number = "";

    /**
     * Changes only the type and keeps the stored phone number. The two-argument overload replaces
     * both.
     */
    public void setPaymentQueryParameter(Payment type){
        this.type = type;
    }

    public void setPaymentQueryParameter(Payment type, String phoneNumber){
        this.type = type;
        user_phone_number = phoneNumber;
    }

    public Payment getSelectedPaymentType() { return type; }

    public String getPaymentQueryParameter(){
        // Delegates to the private enum method. NONE gives "", CASH gives "&pay_order_by_cash=1",
        // and SMSLINK appends the phone when one is stored.
        return type.getQueryParameter(user_phone_number);
    }


    /**
     * Starts as OFF. This enum state is kept apart from the tracker_on boolean, and resetTaximeter
     * sets both from the same Job.
     */
    private Job tracker_state = Job.OFF;

    public boolean isTrackerActive(){
        return tracker_state.isInWork();
    }

    public void setTrackerState(Job isTrackerOn){
        tracker_state = isTrackerOn;
    }

    /**
     * Logs the current state under the "jobsss" tag.
     */
    public void logTrackerState(){
        // Each of the three states has its own check, so exactly one line is logged per call.
        if (tracker_state == Job.OFF)
            Log.e("jobsss", "Job.OFF");

        if (tracker_state == Job.PAUSE)
            Log.e("jobsss", "Job.PAUSE");

        if (tracker_state == Job.PLAY)
            Log.e("jobsss", "Job.PLAY");
    }

    public String getStateName(){
        // Returns the enum constant's name, for example "PLAY".
        return tracker_state.name();
    }

    public String getTrackerCurrentData(){
        // Only PLAY counts as working here, so PAUSE sends taximeter_enabled=false even though
        // isInWork is true for it.
        boolean isWork = tracker_state == Global_vars.Job.PLAY;
        // Both branches need isOrderStateRequired and at least one tracker flag. The static
        // isLeftOrder picks which fields are sent. If any condition fails, the method returns "".
        if (isOrderStateRequired() && !Global_vars.isLeftOrder && (isTracker_on() || isTrackerActive())){
            // Example: order id "42", distance 3.5, time_wait 60, summ_finish 120.0,
            // time_order_wait 600 and state PLAY give
            // "&set_real_time=1&id_realtime_order=42&distance_now=3.5&waiting_time_now=60&price_now=120.0&travel_time_now=600&taximeter_enabled=true".
            // With no active order, the id part is left out.
            return String.format("&set_real_time=1%s&distance_now=%s&waiting_time_now=%s&price_now=%s&travel_time_now=%s&taximeter_enabled=%s",
                    getMy_order_active() != null && getMy_order_active().length > 0 ? String.format("&id_realtime_order=%s", getMy_order_active()[0]) : "",
                    Double.toString(getDistance()),//дистанция
                    Integer.toString(getTime_wait()),
                    //время ожидания, секунды
                    Double.toString(getSumm_finish()),//цена
                    Integer.toString(getTime_order_wait()),//общие секунды времени в работе
                    //вычисляем чтобы понять, на паузе ли или в работе
                    Boolean.toString(isWork)

            );
        }
        else if (isOrderStateRequired() && Global_vars.isLeftOrder && (isTracker_on() || isTrackerActive())){
            // For a left order, only the travel time and the enabled flag are sent. Distance,
            // waiting time and price are left out.
            return String.format("&travel_time_now=%s&taximeter_enabled=%s",
                    Integer.toString(getTime_order_wait()), //общие секунды времени в работе
                    /*вычисляем чтобы понять, на паузе ли или в работе*/
                    Boolean.toString(isWork)
            );
        }
        return ""; //пустой ответ
    }

    /**
     * isInWork treats PAUSE as in work as well as PLAY. resetTaximeter relies on this to set
     * tracker_on.
     */
    public enum Job {OFF, PAUSE, PLAY;
        public boolean isInWork(){
        return this == PAUSE || this == PLAY;
        }
    }

    /**
     * Payment method chosen for an order. NONE maps to an empty query fragment.
     */
    public enum Payment {
        CASH, SMSLINK, NONE;

        public boolean isSmsLink(){ return this == SMSLINK; }
        public boolean isCash(){ return this == CASH; }

        /**
         * Private, so it is reached only through getPaymentQueryParameter with the stored phone
         * number.
         */
        private String getQueryParameter(String phone){
            switch (this){
                case CASH:
                    return "&pay_order_by_cash=1";
                case SMSLINK:
                    // An empty or null phone falls back to the bare "&send_pay_link_by_sms=1"
                    // flag. Otherwise the phone is inserted URL-encoded, as typed.
                    return  phone != null && !phone.isEmpty() ? String.format("&send_pay_link_by_sms=1&payer_phone=%s", Uri.encode(phone)) : "&send_pay_link_by_sms=1";
            }
            // NONE matches no case and falls through to here.
            return "";
        }
    }

    /**
     * Payment status: UNPAID is set by setQueryForPaymentStatus and PAID by setUnpaidOrders. SPENT
     * is the starting value.
     */
    public enum Pay {SPENT, UNPAID, PAID}


    /**
     * Static, so this value is shared by every instance and read by getTrackerCurrentData.
     */
    public  static boolean isLeftOrder = false;
    public  static int logo_taxi = 0;

    /**
     * Package-private boxed values with defaults of 500.0 and 0. Their setters accept null.
     */
    Double Maximum_deviation_in_width = 500.0;
    Integer Type_of_maximum_deviation_by_distance = 0;

    public Double getMaximum_deviation_in_width() {
        return Maximum_deviation_in_width;
    }

    public void setMaximum_deviation_in_width(Double deviation) {
        Maximum_deviation_in_width = deviation;
    }

    public Integer getType_of_maximum_deviation_by_distance() {
        return Type_of_maximum_deviation_by_distance;
    }

    public void setType_of_maximum_deviation_by_distance(Integer type) {
        Type_of_maximum_deviation_by_distance = type;
    }

    boolean recalculation = false;
    public boolean getRecalc(){return recalculation;}
    public void setRecalc(boolean recalc) {recalculation = recalc;}

    boolean isRatings = false;
    public boolean get_isRatings() {return isRatings;}
    public void set_isRatings(boolean isRatings) {this.isRatings = isRatings;}

    boolean isCommentR = false;
    public boolean get_isCommentR() {return isCommentR;}
    public void set_isCommentR(boolean isComment) {this.isCommentR = isComment;}

    /**
     * Public fields that also have accessors, so they can be changed without going through the
     * setters.
     */
    public String driverAuthKey;
    public String driverHelpBtnName;

    public void setAuthKey(String authKey){
        driverAuthKey = authKey;
    }

    public String getAuthKey(){ return driverAuthKey; }

    public void setHelpBtn(String btnName){
        driverHelpBtnName = btnName;
    }

    public boolean isHelpBtnEmpty(){
        // True for null as well as "", matching the null state before setHelpBtn runs.
        return driverHelpBtnName == null || driverHelpBtnName.isEmpty();
    }

    public String getHelpBtn(){
        return driverHelpBtnName;
    }

    /**
     * Starts as an empty CancelReasons. setCancelReasons replaces the object, so a reference taken
     * earlier from getCancelReasons keeps the old reasons.
     */
    private CancelReasons cancel_reasons = new CancelReasons();

    public CancelReasons getCancelReasons(){
        return cancel_reasons;
    }

    public void setCancelReasons(String[][] rows){
        cancel_reasons = new CancelReasons(rows);
    }

    private boolean discount = true;

    public boolean isDiscountActive(){
        return discount;
    }

    public void setDiscountActive(boolean visible){
        discount = visible;
    }

    private String discount_url = "";

    public void setDiscountUrl(String url){
        discount_url = url;
    }

    public String getDiscountUrl(){
        return discount_url;
    }

    /**
     * Defaults to false. Only a getter is declared for it.
     */
    boolean my_fake_gps = false;
    public boolean get_my_fake_gps(){
        return my_fake_gps;
    }

    boolean click_sos = false;
    public boolean get_click_sos(){
        return click_sos;
    }

    public void set_click_sos(boolean click_sos) {this.click_sos = click_sos;}

    /**
     * Int value with get/set accessors, 0 by default.
     */
    int dist_strt_order = 0;
    public void setdist_strt_order(int dist){
        dist_strt_order = dist;
    }

    public int getdist_strt_order() {return  dist_strt_order ;}



    /**
     * The last-order text and address stay null until their setters run.
     */
    String last_order = null;

    public String get_last_order()
    {
        return last_order;
    }

    public void set_last_order(final String last)
    {
        last_order = last;
    }

    String last_order_adress = null;

    public  String get_last_order_adress() {return last_order_adress;}
    public void set_last_order_adress(final String last_adress){
        last_order_adress = last_adress;
    }

    /**
     * last_time and time_start_left_order are plain long values, 0 until set. This class does no
     * arithmetic on them.
     */
    long last_time = 0 ;
    public void set_Last_time(long last_time_left )

    {
        last_time = last_time_left;

    }
    public long get_Last_time (){

        return last_time;
    }

    long time_start_left_order = 0;

    public  void set_time_start_left_order(long time_left_order){

        time_start_left_order = time_left_order;
    }

    public  long get_time_start_left_order(){

        return time_start_left_order;
    }

    /**
     * Boxed field, but the setter takes a primitive, so it cannot become null through the setter
     * and the getter's unboxing stays valid.
     */
    Boolean visBonDis = false;

    public void setVisBonDis(boolean visible)
    {
        visBonDis = visible;
    }
    public boolean isVisBonDis()
    {
        return  visBonDis;
    }

    boolean new_oreder_view = false;

    public boolean getOrder_View(){
        return new_oreder_view;
    }
    public void setOrder_View(boolean new_view) {this.new_oreder_view = new_view;}

    boolean allow_driver_to_use_change_for_bonuses = false;

    public boolean getAllow_driver_to_use_change_for_bonuses (){
        return allow_driver_to_use_change_for_bonuses;
    }
    public void setAllow_driver_to_use_change_for_bonuses(boolean allow){ this.allow_driver_to_use_change_for_bonuses = allow;}

    boolean use_mon_to_bonus = false;

    public boolean getUse_mon_to_bonus(){
        return use_mon_to_bonus;
    }
    public void setUse_mon_to_bonus(boolean use_mon) {this.use_mon_to_bonus = use_mon;}

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

}
