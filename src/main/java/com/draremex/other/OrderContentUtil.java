/*
 * Handles a driver's order status changes. Each public method adds a request string to the
 * take-order queue in the shared Global_vars object, saves that queue to a private file, resets
 * ride state and opens the next screen. A request goes into the first empty slot of a fixed array,
 * with a random tag at the same index of a parallel array. writeOrderListToFile then saves every
 * slot up to the first null as "request|tag|" lines. Before a new order becomes active,
 * send_track_data queues a close-out for the previous one, and getPrice_start sets the starting
 * price from the tariff zone around the current location.
 */
package com.draremex.other;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.draremex.client.OrderWaitActivity;
import com.draremex.client.TrackerActivity;
import com.draremex.data.Global_vars;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * Extends ContextWrapper so that openFileOutput, getSharedPreferences and startActivity run on the
 * wrapped context; all order data lives in the Global_vars passed to each method, not in this
 * class.
 */
public class OrderContentUtil extends ContextWrapper {
    /**
     * Wraps the given base context.
     *
     * @param base The context to wrap.
     */
    public OrderContentUtil(Context base) {
        super(base);
    }

    /**
     * Finds each area border polygon that contains the current position. For a tariff row that
     * matches that area and the selected tariff, it sets the start price from column 4, or from a
     * time-window row's column 4 when the current time is inside that window. Each border row is
     * [areaId, x1, y1, x2, y2, ...]. It returns early when no borders are loaded, and leaves the
     * start price untouched when no tariff row matches. When several rows match, the last one
     * written wins.
     */
    private void getPrice_start(@NonNull Global_vars mGlobal_vars_local) {
        String[][] areaBorders = mGlobal_vars_local.getArea_border();
        if (areaBorders == null) {
            return;
        }

        for (int i = 0; i< mGlobal_vars_local.getArea_border().length; i++) {//текущая граница в которую попали
            // A row of length 7 (the id plus three x,y pairs) gives (7-1)/2 = 3 points; integer
            // division drops a trailing unpaired value.
            int pointCount = (mGlobal_vars_local.getArea_border()[i].length - 1) / 2;
            int[] xPoints = new int[pointCount];
            int[] yPoints = new int[pointCount];
            // Scales coordinates to integers for the polygon test, so 37.6173 becomes 3761730.
            int coordinateScale = 100000;
            int j = 0;
            int index = 1;               //индекс значение текущей полигональной точки на текущей границе

            while ((index <= mGlobal_vars_local.getArea_border()[i].length - 1) && j < pointCount) {
                // Points are taken at even indexes: index 2 reads x from [1] and y from [2], and
                // index 4 reads x from [3] and y from [4]. So values at odd positions are
                // longitudes and values at even positions are latitudes.
                if (index % 2 == 0) {
                    xPoints[j] = (int) (Double.parseDouble(mGlobal_vars_local.getArea_border()[i][index - 1]) * coordinateScale);
                    yPoints[j] = (int) (Double.parseDouble(mGlobal_vars_local.getArea_border()[i][index]) * coordinateScale);
                    j++;
                }
                index++;
            }

            // The position is scaled by the same factor, so both sides of the test use one integer
            // grid; the cast truncates digits beyond the fifth decimal.
            if (TrackerAction.isInsidePolygon(
                    xPoints,
                    yPoints,
                    (int) (mGlobal_vars_local.getLongitude() * coordinateScale), //x
                    (int) (mGlobal_vars_local.getLatitude() * coordinateScale))  //y
            ) {
                if (mGlobal_vars_local.getTarif_area() != null) {
                    for (int h = 0; h < mGlobal_vars_local.getTarif_area().length; h++) {//перебрать тарифы - ищем нужный
                        String[] from_array = mGlobal_vars_local.getTarif_area()[h];
                        // A row matches when its column 1 equals the border's area id in column 0,
                        // and its column 0 equals the zero-based tariff selection plus one
                        // (selection 0 matches "1"). The length check guards the read of column 4.
                        if (from_array[1].equals(mGlobal_vars_local.getArea_border()[i][0]) && from_array[0].equals(String.valueOf(mGlobal_vars_local.getTarif_select() + 1)) && from_array.length > 4) {
                            double base_price = Double.parseDouble(mGlobal_vars_local.getTarif_area()[h][4]);//базовая цена в данной зоне
                            String compareValue_start;
                            String compareValue_stop;
                            String time_now;
                            if (mGlobal_vars_local.getTarif_area_time() != null) { //проверка на время
                                for (int k = 0; k < mGlobal_vars_local.getTarif_area_time().length; k++) { //перебираем время
                                    // Time rows are linked to the zone by column 1; each linked
                                    // row is checked, so a later row whose window covers the
                                    // current time overrides an earlier one.
                                    if (mGlobal_vars_local.getTarif_area_time()[k][1].equals(mGlobal_vars_local.getTarif_area()[h][1])) {//ищем совпадение по зоне во времени
                                        // Columns 6 and 7 hold the window start and end; only
                                        // their first eight characters, in HH:mm:ss form, are
                                        // used.
                                        compareValue_start = mGlobal_vars_local.getTarif_area_time()[k][6].substring(0, 8);//Начало
                                        compareValue_stop = mGlobal_vars_local.getTarif_area_time()[k][7].substring(0, 8);//Конец

                                        // The current time is formatted and then parsed back
                                        // below, so all three values become seconds since midnight
                                        // on the same scale.
                                        time_now = (new SimpleDateFormat("HH:mm:ss", Locale.getDefault())).format(new Date());
                                        int start_time = 0;
                                        int end_time = 0;
                                        int now_time = 0;

                                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");

                                        try {
                                            Date date = simpleDateFormat.parse(compareValue_start);
                                            // Seconds since midnight, for example 22:30:00 gives
                                            // 22*3600 + 30*60 = 81000.
                                            start_time = date.getHours() * 60 * 60 + date.getMinutes() * 60 + date.getSeconds();

                                            date = simpleDateFormat.parse(compareValue_stop);
                                            end_time = date.getHours() * 60 * 60 + date.getMinutes() * 60 + date.getSeconds();

                                            date = simpleDateFormat.parse(time_now);
                                            now_time = date.getHours() * 60 * 60 + date.getMinutes() * 60 + date.getSeconds();

                                            // Both bounds are strict. A window that crosses
                                            // midnight, where start is greater than end, holds
                                            // the times after its start or before its end.
                                            if (start_time < end_time ? start_time < now_time && now_time < end_time : start_time < now_time || now_time < end_time) {
                                                base_price = Double.parseDouble(mGlobal_vars_local.getTarif_area_time()[k][4]);//базовая цена в данной зоне со временем
                                            }

                                        } catch (Exception e) {
                                            // A parse failure leaves the zone base price, or a
                                            // time price found earlier, in place.
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                            // Runs once per matching tariff row, after every time row has been
                            // checked.
                            mGlobal_vars_local.setPrice_start(base_price);
                        }
                    }
                } else { //изначально тариф машины применен
                    mGlobal_vars_local.setTarif_area(null);//очистка выбранной тарифной зоны для расчета доп стоимостей при смене
                }
            }
        }
    }

    /**
     * Closes out the previous order before a new one is taken. If a different order is active, it
     * queues take_order=6 with that order's id and its final distance, wait time, price, bonus and
     * added tariffs, clears the active order and stores dataClearState as the log error. If the
     * active order is the one at position, nothing is queued. With no active order, a pending left
     * order goes to the left-order queue as set_left_order; otherwise take_order=6 with id 0 and
     * the log fields is queued.
     */
    private void send_track_data(@NonNull Global_vars mGlobal_vars_local, int position, int dataClearState, int logLabel) {
        //очистка данных по предыдущему заказу
        int task;
        if (mGlobal_vars_local.getMy_order_active() != null) {
            // Comparing ids makes choosing the already active order again a no-op, so no duplicate
            // close-out is sent.
            if (!mGlobal_vars_local.getMy_order_active()[0].equals(mGlobal_vars_local.getMy_order_list()[position][0])) {
                task = 0;
                // Looks for the first null slot; when there is none, task stops at the last index
                // and that slot is overwritten.
                while (mGlobal_vars_local.getURL_take_order_list()[task] != null) {
                    if (task >= mGlobal_vars_local.getURL_take_order_list().length - 1)
                        break;
                    task++;
                }
                mGlobal_vars_local.getURL_take_order_list()[task] = "&take_order=6&id_order=" + mGlobal_vars_local.getMy_order_active()[0] +
                        "&distance_fact=" + Double.toString(mGlobal_vars_local.getDistance()) +
                        "&time_wait_fact=" + Integer.toString(mGlobal_vars_local.getTime_wait()) +
                        "&price_fact=" + Double.toString(mGlobal_vars_local.getSumm_finish()) +
                        "&bonus_summ_fact=" + mGlobal_vars_local.getSumm_bonus_fact() +
                        "&add_price=" + mGlobal_vars_local.getId_tarif_add() +
                        "&tzt=" + mGlobal_vars_local.getTZtimeEncode();

                Random rand = new Random();
                // nextInt(999) gives 0 to 998; the tag is stored at the same index as its request
                // so the saved file keeps them paired.
                int n = rand.nextInt(999);
                mGlobal_vars_local.getURL_take_order_id_list()[task] = String.valueOf(n);
                // Clearing the active order here lets the callers set the new one right after this
                // returns.
                mGlobal_vars_local.setMy_order_active(null);

                mGlobal_vars_local.setLog_error(dataClearState);
                writeOrderListToFile(mGlobal_vars_local, mGlobal_vars_local.getF_take_order());
            }
        } else {
            if (Global_vars.isLeftOrder) {
                task = 0;
                while (mGlobal_vars_local.getURL_left_order()[task] != null) {
                    if (task >= mGlobal_vars_local.getURL_left_order().length - 1)
                        break;
                    task++;
                }
                // The tariff row for a selection s is at index s+1; its column 6 is sent only when
                // the row has more than six columns, and an empty value is sent otherwise.
                mGlobal_vars_local.getURL_left_order()[task] = "&set_left_order=1" +
                        "&distance_fact_l=" + Double.toString(mGlobal_vars_local.getDistance()) +
                        "&time_wait_fact_l=" + Integer.toString(mGlobal_vars_local.getTime_wait()) +
                        "&price_fact_l=" + Double.toString(mGlobal_vars_local.getSumm_finish()) +
                        "&car_type_l=" + (mGlobal_vars_local.getTarif_list()[mGlobal_vars_local.getTarif_select() + 1].length > 6 ? mGlobal_vars_local.getTarif_list()[mGlobal_vars_local.getTarif_select() + 1][6] : "") +
                        "&add_price=" + mGlobal_vars_local.getId_tarif_add();
                // Reset so that the next close-out without an active order uses the take-order
                // branch.
                Global_vars.isLeftOrder = false;

                Random rand = new Random();
                int n = rand.nextInt(999);
                mGlobal_vars_local.getURL_left_order_id()[task] = String.valueOf(n);
                writeOrderListToFile(mGlobal_vars_local, mGlobal_vars_local.getF_left_order());
            } else {
                task = 0;
                while (mGlobal_vars_local.getURL_take_order_list()[task] != null) {
                    if (task >= mGlobal_vars_local.getURL_take_order_list().length - 1)
                        break;
                    task++;
                }
                // id_order=0 marks a close-out with no active order; logLabel is 3 from
                // setOnPosition and 6 from setClientIn.
                mGlobal_vars_local.getURL_take_order_list()[task] = "&take_order=6&id_order=0&n_log=" + logLabel + "&log_error=" + mGlobal_vars_local.getLog_error() +
                        "&data_clear=" + mGlobal_vars_local.getData_clear() +
                        "&distance_fact=" + Double.toString(mGlobal_vars_local.getDistance()) +
                        "&time_wait_fact=" + Integer.toString(mGlobal_vars_local.getTime_wait()) +
                        "&price_fact=" + Double.toString(mGlobal_vars_local.getSumm_finish()) +
                        "&bonus_summ_fact=" + mGlobal_vars_local.getSumm_bonus_fact() +
                        "&add_price=" + mGlobal_vars_local.getId_tarif_add() +
                        "&tzt=" + mGlobal_vars_local.getTZtimeEncode();

                Random rand = new Random();
                int n = rand.nextInt(999);
                mGlobal_vars_local.getURL_take_order_id_list()[task] = String.valueOf(n);
                writeOrderListToFile(mGlobal_vars_local, mGlobal_vars_local.getF_take_order());
            }
        }
    }

    /**
     * Empties the OrderWaitData preferences and writes explicit defaults: no active order, zero
     * wait times, waiting off and selected order "0". apply() saves them in the background.
     */
    private void clearOrderWaitData() {

        SharedPreferences prefs = getSharedPreferences("OrderWaitData", MODE_PRIVATE);
        SharedPreferences.Editor ed = prefs.edit();

        // The editor applies clear() before the puts in the same commit, so only the values put
        // below remain.
        ed.clear();
        ed.putString("My_order_active", null);
        ed.putInt("Time_client_wait", 0);
        ed.putInt("Time_wait", 0);
        ed.putBoolean("OrderWaitActive", false);
        ed.putString("Id_order_select", "0");
        ed.apply();
    }

    /**
     * Rewrites the named file with every queued request up to the first null slot, joined by \r\n,
     * each written as request|tag|. Two entries give "A|12|\r\nB|7|". fileName picks which pair of
     * arrays is written, and a name matching neither file writes nothing. An empty queue leaves
     * the file at zero bytes. A file-not-found error is ignored and other IO errors are only
     * printed, so callers do not learn whether saving failed.
     */
    private void writeOrderListToFile(@NonNull Global_vars mGlobal_vars_local, String fileName) {
        FileOutputStream outputStream;
        String messageData = "";

        try {
            if (fileName.equals(mGlobal_vars_local.getF_take_order())) {
                outputStream = openFileOutput(mGlobal_vars_local.getF_take_order(), Context.MODE_PRIVATE);
                int i = 0;
                // Stops at the first null, so requests after a gap are not written.
                while (i < mGlobal_vars_local.getURL_take_order_list().length && mGlobal_vars_local.getURL_take_order_list()[i] != null) {
                    if (messageData == "") {
                        messageData = mGlobal_vars_local.getURL_take_order_list()[i] + "|" + mGlobal_vars_local.getURL_take_order_id_list()[i] + "|";
                    } else
                        messageData = messageData + "\r\n" + mGlobal_vars_local.getURL_take_order_list()[i] + "|" + mGlobal_vars_local.getURL_take_order_id_list()[i] + "|";
                    i++;
                }
                outputStream.write(messageData.getBytes());
                outputStream.close();
            } else if (fileName.equals(mGlobal_vars_local.getF_left_order())) {
                outputStream = openFileOutput(mGlobal_vars_local.getF_left_order(), Context.MODE_PRIVATE);
                int i = 0;
                while (i < mGlobal_vars_local.getURL_left_order().length && mGlobal_vars_local.getURL_left_order()[i] != null) {
                    if (messageData == "") {
                        messageData = mGlobal_vars_local.getURL_left_order()[i] + "|" + mGlobal_vars_local.getURL_left_order_id()[i] + "|";
                    } else
                        messageData = messageData + "\r\n" + mGlobal_vars_local.getURL_left_order()[i] + "|" + mGlobal_vars_local.getURL_left_order_id()[i] + "|";
                    i++;
                }
                outputStream.write(messageData.getBytes());
                outputStream.close();
            }
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Accepts the order at position. It closes out any different active order, makes this order
     * active, queues take_order=2 with id, saves the queue, stores id as the selected order,
     * resets the taximeter with the tracker off and opens the order wait screen. Nothing happens
     * when the order list is null or position is past its end.
     */
    public void setOnPosition(@NonNull Global_vars mGlobal_vars_local, int position, String id) {
        if (mGlobal_vars_local.getMy_order_list() != null && mGlobal_vars_local.getMy_order_list().length > position) {
            // Must run before the active order is replaced, because it reads the old order's id
            // and clears it. 10 is stored as the log error on close-out, and 3 is sent as the log
            // label otherwise.
            send_track_data(mGlobal_vars_local, position, 10, 3);
            int task = 0;
            mGlobal_vars_local.setMy_order_active(new String[mGlobal_vars_local.getMy_order_list()[position].length]);
            mGlobal_vars_local.setMy_order_active(mGlobal_vars_local.getMy_order_list()[position]);

            // As in send_track_data, when the queue is full the last slot is overwritten.
            while (mGlobal_vars_local.getURL_take_order_list()[task] != null) {
                if (task >= mGlobal_vars_local.getURL_take_order_list().length - 1)
                    break;
                task++;
            }
            mGlobal_vars_local.getURL_take_order_list()[task] = "&take_order=2&id_order=" + id +
                    "&tzt=" + mGlobal_vars_local.getTZtimeEncode();

            Random rand = new Random();
            int n = rand.nextInt(999);
            mGlobal_vars_local.getURL_take_order_id_list()[task] = String.valueOf(n);
            writeOrderListToFile(mGlobal_vars_local, mGlobal_vars_local.getF_take_order());

            mGlobal_vars_local.setId_order_select(id);
            mGlobal_vars_local.resetTaximeter(2, true, Global_vars.Job.OFF);

            // REORDER_TO_FRONT brings an existing OrderWaitActivity forward instead of starting a
            // second one.
            startActivity(new Intent(OrderContentUtil.this, OrderWaitActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
        }

    }

    /**
     * Starts the ride for the order at position at once. After the same close-out and activation
     * as setOnPosition, it sets the tariff from the order, queues take_order=7, resets the
     * taximeter to PLAY, works out the start price and opens the tracker screen. 13 and 6 are
     * passed as the close-out log error and log label.
     */
    public void setClientIn(@NonNull Global_vars mGlobal_vars_local, int position, String id) {
        if (mGlobal_vars_local.getMy_order_list() != null && mGlobal_vars_local.getMy_order_list().length > position) {
            send_track_data(mGlobal_vars_local, position, 13, 6);
            int task = 0;
            mGlobal_vars_local.setMy_order_active(new String[mGlobal_vars_local.getMy_order_list()[position].length]);
            mGlobal_vars_local.setMy_order_active(mGlobal_vars_local.getMy_order_list()[position]);

            // Column 5 is the one-based tariff number, stored zero-based ("3" becomes 2); a
            // non-numeric value throws NumberFormatException.
            mGlobal_vars_local.setTarif_select(Integer.parseInt(mGlobal_vars_local.getMy_order_active()[5]) - 1);

            while (mGlobal_vars_local.getURL_take_order_list()[task] != null) {
                if (task >= mGlobal_vars_local.getURL_take_order_list().length - 1)
                    break;
                task++;
            }
            // An id of "0" is replaced by the active order's id from column 0.
            if (id.equals("0")) id = mGlobal_vars_local.getMy_order_active()[0];
            mGlobal_vars_local.getURL_take_order_list()[task] = "&take_order=7&id_order=" + id +
                    "&tzt=" + mGlobal_vars_local.getTZtimeEncode();

            Random rand = new Random();
            int n = rand.nextInt(999);
            mGlobal_vars_local.getURL_take_order_id_list()[task] = String.valueOf(n);

            writeOrderListToFile(mGlobal_vars_local, mGlobal_vars_local.getF_take_order());

            mGlobal_vars_local.setId_order_select(id);
            mGlobal_vars_local.resetTaximeter(7, true, Global_vars.Job.PLAY);

            // Runs after the tariff is selected, so the zone price lookup matches on this order's
            // tariff.
            getPrice_start(mGlobal_vars_local);

            mGlobal_vars_local.setPlay_sound(true);
            // The extra carries the next-sector flag read from Global_vars.
            startActivity(new Intent(OrderContentUtil.this, TrackerActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                    .putExtra("try_switch_to_next_sector", mGlobal_vars_local.isNextSectorRequired()));
        }
    }

    /**
     * Ends the waiting phase and starts the ride for the selected order. It queues take_order=3,
     * sets the tariff from the active order, turns the tracker on in PLAY and zeroes the distance,
     * wait timers, every price and sum, the added tariffs and the area. Then it works out the
     * start price and opens the tracker screen, and finally marks waiting as off and wipes the
     * saved wait data. Unlike the other two entry points it queues no close-out and needs no list
     * position.
     */
    public void setClientInAfterWait(@NonNull Global_vars mGlobal_vars_local) {
        Random rand = new Random();
        int n = rand.nextInt(999);

        int task = 0;
        while (mGlobal_vars_local.getURL_take_order_list()[task] != null) {
            if (task >= mGlobal_vars_local.getURL_take_order_list().length - 1)
                break;
            task++;
        }
        mGlobal_vars_local.getURL_take_order_list()[task] = "&take_order=3&id_order=" + mGlobal_vars_local.getId_order_select() +
                "&tzt=" + mGlobal_vars_local.getTZtimeEncode();
        // When the selected id is "0", the active order's id replaces the request just written to
        // the same slot; with no active order the id 0 request stays.
        if (mGlobal_vars_local.getId_order_select().equals("0") && mGlobal_vars_local.getMy_order_active() != null) {
            mGlobal_vars_local.getURL_take_order_list()[task] = "&take_order=3&id_order=" + mGlobal_vars_local.getMy_order_active()[0] +
                    "&tzt=" + mGlobal_vars_local.getTZtimeEncode();
        }
        mGlobal_vars_local.getURL_take_order_id_list()[task] = String.valueOf(n);

        writeOrderListToFile(mGlobal_vars_local, mGlobal_vars_local.getF_take_order());

        if (mGlobal_vars_local.getMy_order_active() != null)
            mGlobal_vars_local.setTarif_select(Integer.parseInt(mGlobal_vars_local.getMy_order_active()[5]) - 1);   //выставление тарифа перед стартом

        mGlobal_vars_local.setTracker_on(true);

        mGlobal_vars_local.setTrackerState(Global_vars.Job.PLAY);
        mGlobal_vars_local.setTime_order_wait(0);
        mGlobal_vars_local.setTime_wait_to_wait(0);
        mGlobal_vars_local.setTime_waiting(false);
        mGlobal_vars_local.setDistance(0.0);//сброс дистанции
        // data_clear is later sent in send_track_data's id 0 close-out request.
        mGlobal_vars_local.setData_clear(8);//учет принятия заказа
        mGlobal_vars_local.setPlay_sound(true);

        mGlobal_vars_local.setSumm_dist(0);
        mGlobal_vars_local.setSumm_correct(0);
        mGlobal_vars_local.setSumm_dist_min(0);
        mGlobal_vars_local.setSumm_area_add(0);

        mGlobal_vars_local.setSumm_tarif_add(0);
        mGlobal_vars_local.setId_tarif_add("");

        mGlobal_vars_local.setPrice_start(0.0);
        mGlobal_vars_local.setPrice_finish(0.0);

        mGlobal_vars_local.setSumm_bonus_fact(0.0);
        mGlobal_vars_local.setSumm_finish_with_bonuses(0.0);

        if (!mGlobal_vars_local.getTariff_add_list().isEmpty()) {
            // Unchecks each added rate so that no extras carry over from the previous ride.
            for (Global_vars.AddRate mAddRate : mGlobal_vars_local.getTariff_add_list()) {
                mAddRate.setChecked(false);
            }
        }
        mGlobal_vars_local.setArea_in(null);//очистка для тарификатора

        // Must come after the price reset above; otherwise setPrice_start(0.0) would erase the
        // zone price.
        getPrice_start(mGlobal_vars_local);

        startActivity(new Intent(OrderContentUtil.this, TrackerActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                .putExtra("try_switch_to_next_sector", mGlobal_vars_local.isNextSectorRequired()));
        // Clears the wait flag in memory and the saved wait data together, so both record that no
        // wait is active.
        mGlobal_vars_local.setOrderWaitActive(false);
        clearOrderWaitData();
    }

}
