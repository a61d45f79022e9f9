/*
 * Shows an incoming order that the driver can take or dismiss. The order is a String row taken
 * from the global regular or advanced order list at the index passed in the extras. onCreate fills
 * the address, comment, sector, distance, cost, tariff, payment type and time from fixed columns
 * of that row. When the row has an address JSON column and the order-view setting is on, addresses
 * are shown as a list; otherwise a single address line is used. A background timer closes the
 * window after 20 seconds. "Get" queues a request string in the first free slot of a shared global
 * array, and "Hide" only closes the window.
 */
package com.draremex.other.dialogs;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.draremex.client.MenuActivity;
import com.draremex.data.Global_vars;
import com.draremex.other.ActivityDialog;
import com.draremex.other.Adapter_NewAdress;
import com.draremex.pojo.classes.NewJsonOrder;

import driver.grand.R;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class Dialog_new_order extends ActivityDialog {


    Global_vars gv;
    TextView commenView;
    TextView textArea;
    TextView textDistance;
    TextView comentary_;
    LinearLayout comentary_layoutt;
    String[] new_order;
    RecyclerView list;
    int id = 0;
    /**
     * seconds and active drive the auto-close loop running on the timer thread.
     */
    int seconds = 0;
    boolean is_advanced = false;
    boolean active = true;
    ImageView img_com;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_new_order);
        list = findViewById(R.id.list_adress);
        TextView textAddress = findViewById(R.id.order_address);
        textArea = findViewById(R.id.order_area);
        textDistance = findViewById(R.id.order_distance);
        comentary_ = findViewById(R.id.comentary_);
        commenView = findViewById(R.id.order_comment);
        comentary_layoutt = findViewById(R.id.comentary_layoutt);
        img_com = findViewById(R.id.imageViewComm);
        Log.e("TEST", "----------> Dialog_new_order");
        gv = ((Global_vars) getApplicationContext());
        MenuActivity.writeLastActivity(getBaseContext(), Dialog_new_order.class);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            try {
                // Bundle.getInt returns 0 for a missing key, so without order_id the first row is
                // shown. A null list or an index out of range is caught, and the activity closes.
                id = extras.getInt("order_id");
                is_advanced = extras.getBoolean("is_advanced");
                if (is_advanced) new_order = gv.getPr_order_list()[id];
                else new_order = gv.getOrder_list()[id];
            } catch (Exception e) {
                finish();
            }
        }
        // finish() does not stop onCreate, so this return is needed when extras were absent or the
        // lookup failed.
        if (new_order == null) {
            finish();
            return;
        }

        gv = ((Global_vars) getApplicationContext());

        TextView commentView = findViewById(R.id.order_comment);
        // Columns 4 and 5 are joined with a newline when column 5 is non-empty; for example, "A"
        // and "B" become "A\nB".
        String commentaryString = new_order[4];
        if (!new_order[5].equals("")) {
            commentaryString = commentaryString + "\n" + new_order[5];
        }

        if (!"".equals(commentaryString)) {
            commentView.setVisibility(View.VISIBLE);
            commentView.setText(commentaryString);
        } else {
            commentView.setVisibility(View.GONE);
        }
        float textSize = gv.getTextSize() * 20 / 100;
        commentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

        double distance;
        String onlyDistance;
        try {
            // gps2m returns metres; dividing by 100 and rounding gives hundreds of metres, then
            // /10 gives km to one decimal. For example, 12345 m becomes 123.45, rounds to 123, and
            // shows as 12.3. Bad coordinates leave the value empty.
            distance = Math.round(gps2m(Double.parseDouble(new_order[8]), Double.parseDouble(new_order[9]), gv.getLatitude_last(), gv.getLongitude_last()) / 100);
            onlyDistance = String.valueOf(distance/10);
        }catch (Exception e){
            onlyDistance="";
        }
        //Адреса заказа списком
        if(new_order.length>25&&gv.getOrder_View()){
            List<NewJsonOrder> addresses;
            try {
                Gson gson = new Gson();
                String addressesJson = new_order[25];
                Type token = new TypeToken<List<NewJsonOrder>>(){}.getType();
                addresses = gson.fromJson(addressesJson, token);
                Adapter_NewAdress addressAdapter =new Adapter_NewAdress(Dialog_new_order.this, addresses,gv,null,onlyDistance);
                LinearLayoutManager layoutManager =new LinearLayoutManager(Dialog_new_order.this);
                layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                list.setLayoutManager(layoutManager);
                list.setAdapter(addressAdapter);
                textAddress.setVisibility(View.GONE);
                textArea.setVisibility(View.GONE);
                textDistance.setVisibility(View.GONE);
                commentView.setVisibility(View.GONE);

                comentary_layoutt.setVisibility(View.VISIBLE);
                // A blank comment hides the comment views with INVISIBLE, which keeps their layout
                // space.
                if(!commentaryString.trim().isEmpty()){
                    comentary_.setText(commentaryString);
                }else{
                    comentary_.setVisibility(View.INVISIBLE);
                    comentary_layoutt.setVisibility(View.INVISIBLE);
                    commentView.setVisibility(View.INVISIBLE);
                }
                // The icon variant follows the style setting, where 1 means light.
                boolean light_style=gv.getStyle_light()==1;
                if(!light_style) {
                    Glide.with(this).load(R.drawable.ic_mdi_message).into(img_com);
                }
                else{
                    Glide.with(this).load(R.drawable.ic_mdi_message_l).into(img_com);
                    comentary_.setTextColor(Color.parseColor("#686a6b"));
                }
            } catch (Exception e) {
                // Any failure while parsing the JSON or building the adapter falls back to the
                // same single-address layout as the else branch.
                textAddress.setVisibility(View.VISIBLE);
                textArea.setVisibility(View.VISIBLE);
                textDistance.setVisibility(View.VISIBLE);
                list.setVisibility(View.GONE);

                commentView.setVisibility(View.VISIBLE);
                comentary_layoutt.setVisibility(View.GONE);
                if(!commentaryString.trim().isEmpty())
                {
                    commentView.setText(commentaryString);
                }else{
                    comentary_.setVisibility(View.INVISIBLE);
                    comentary_layoutt.setVisibility(View.INVISIBLE);
                    commentView.setVisibility(View.INVISIBLE);
                }
            }
        }else{
            textAddress.setVisibility(View.VISIBLE);
            textArea.setVisibility(View.VISIBLE);
            textDistance.setVisibility(View.VISIBLE);
            list.setVisibility(View.GONE);

            commentView.setVisibility(View.VISIBLE);
            comentary_layoutt.setVisibility(View.GONE);
            if(!commentaryString.trim().isEmpty())
            {
                commentView.setText(commentaryString);
            }
            else{
                comentary_.setVisibility(View.INVISIBLE);
                comentary_layoutt.setVisibility(View.INVISIBLE);
                commentView.setVisibility(View.INVISIBLE);
            }
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Light style recolours the background, texts and both buttons after the layout has been
        // filled.
        if (gv.getStyle_light() == 1) {
            LinearLayout background = findViewById(R.id.LL_Dialog);
            background.setBackgroundResource(R.drawable.background_white);
            TextView text_view = findViewById(R.id.order_address);
            text_view.setTextColor(Color.BLACK);
            text_view = findViewById(R.id.order_comment);
            text_view.setTextColor(Color.parseColor("#282828"));
            text_view = findViewById(R.id.order_area);
            text_view.setTextColor(Color.parseColor("#686a6b"));
            text_view = findViewById(R.id.order_car_type);
            text_view.setTextColor(Color.parseColor("#686a6b"));
            text_view = findViewById(R.id.order_distance);
            text_view.setTextColor(Color.parseColor("#686a6b"));
            text_view = findViewById(R.id.order_summ);
            text_view.setTextColor(Color.parseColor("#686a6b"));

            Button button_get = findViewById(R.id.button_get);
            button_get.setBackgroundResource(R.drawable.button_style_w_yes);
            button_get.setTextColor(Color.parseColor("#686a6b"));
            Button button_hide = findViewById(R.id.button_hide);
            button_hide.setBackgroundResource(R.drawable.button_style_w_no);
            button_hide.setTextColor(Color.parseColor("#686a6b"));
        }

        setTitle(R.string.t_new_order);
        if (new_order.length > 25) Log.e("Dialog_new_order",new_order[25]);
        try {
            // The sector name from column 12 is shown only when more than one sector is known.
            if(gv.getSectors_list()!=null&&gv.getSectors_list().length > 1&&new_order.length>12&&new_order[12]!=null)
            {
                textArea.setText(get_area_name(new_order[12]));
            }else{
                textArea.setVisibility(View.GONE);
            }

            TextView order_distance = findViewById(R.id.order_distance);
            // Distance is shown only for order types "4" or "5" in column 13, and only when
            // neither the order coordinates nor the driver's last position is zero. The km value
            // is computed the same way as above.
            if(new_order.length>13&&new_order[13]!=null&&(new_order[13].equals("5")||new_order[13].equals("4"))&&Double.parseDouble(new_order[8])!=0&&Double.parseDouble(new_order[9])!=0&&gv.getLatitude_last()!=0&&gv.getLongitude_last()!=0)
            {
                double latitude = Double.parseDouble(new_order[8]);
                double longitude = Double.parseDouble(new_order[9]);
                if((latitude == 0)||(longitude == 0)){
                    order_distance.setText("");
                }else{
                    order_distance.setText(String.valueOf((double)(Math.round(gps2m(latitude, longitude, gv.getLatitude_last(), gv.getLongitude_last()) / 100)) / 10) + " " + getString(R.string.t_km));
                }
            }else{
                order_distance.setVisibility(View.GONE);
            }
            TextView order_summ = findViewById(R.id.order_summ);
            // The cost in column 11 is shown with the currency unit only when cost display is on
            // and the cost is nonzero.
            if(new_order.length>11&&new_order[11]!=null&&gv.getS_display_cost()) {
                if (Double.parseDouble(new_order[11]) != 0) {
                    order_summ.setText(new_order[11] + " " + gv.getS_unit());
                    if(new_order.length>24&&!new_order[24].equals("")&&!new_order[24].equals("0")&&!new_order[24].equals("0.0")&&gv.isVisBonDis()){
                        // Column 24 is shown with its sign flipped: "-10" gives "(+10.0%)" and "5"
                        // gives "(-5.0%)". Values "", "0" and "0.0" are skipped.
                        if(Double.parseDouble(new_order[24])*-1>0) {
                            order_summ.setText(Html.fromHtml(order_summ.getText().toString() + "  <font color=red>(+" + Double.parseDouble(new_order[24]) * -1 + "%)"));
                        }
                        else{
                            order_summ.setText(Html.fromHtml(order_summ.getText().toString() + "  <font color=red>(" + Double.parseDouble(new_order[24]) * -1 + "%)"));
                        }
                    }
                }
                else
                    order_summ.setText("");
            }
            else {
                order_summ.setText("");
            }

            // выделить сумму красным
            if(new_order.length>18&&new_order[18]!=null&&(new_order[18].equals("1")||new_order[18].equals("2"))) {
                order_summ.setTextColor(Color.RED);
            }

            TextView car_type = findViewById(R.id.order_car_type);
            // Column 6 is an index into the tariff list, whose first field is shown; this happens
            // only when more than one tariff exists.
            if(gv.getTarif_list() != null && gv.getTarif_list().length > 1)
                car_type.setText(gv.getTarif_list()[Integer.parseInt(new_order[6])][0]);
            else {
                car_type.setText("");
            }

            TextView order_type = findViewById(R.id.order_type);
            if(new_order[10].equals("1")) {
                order_type.setText(getString(R.string.t_bn));
            }else
            {
                order_type.setText("");
            }

            TextView order_time = findViewById(R.id.order_time);
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat formatter_time = new SimpleDateFormat("HH:mm");

            String order_time_str = "";
            // A value in the "yyyy-MM-dd HH:mm:ss" pattern is reduced to hours and minutes; a
            // parse failure leaves the time empty.
            if (new_order[14]!= null&&new_order[14].length() > 0) {
                try {
                    order_time_str = formatter_time.format(formatter.parse(new_order[14]));
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }


            order_time.setText(order_time_str);

            TextView order_address = findViewById(R.id.order_address);
            // The destination in column 3 is appended after " - " only when it is non-empty.
            String order_address_str = new_order[2];

            if (new_order[3].length() > 0) {
                order_address_str+=" - "+new_order[3];
            }
            order_address.setText(order_address_str);
        } catch (NullPointerException | NumberFormatException ex) {
            finish();
        }
        // Ticks once a second; at 20 ticks it clears active, ending the loop, and calls finish
        // from this background thread.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (active) {
                    try {
                        TimeUnit.SECONDS.sleep(1);
                        seconds++;
                        if (seconds >= 20) {
                            active=false;
                            finish();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        thread.start();
    }

    /**
     * Stores the order id from column 0 in the first null slot of the shared URL array; for
     * example, id "77" gives "&set_order=1&id_order=77".
     */
    public void button_get(View view) {
        int n = 0;
        while (gv.getURL_set_order_list()[n] != null) {
            n++;
        }
        gv.getURL_set_order_list()[n] = "&set_order=1&id_order=" + new_order[0];
        finish();

    }

    public void button_hide(View view) {
        finish();
    }

    /**
     * Each sector row is [id, name]. The loop scans all rows, so the last matching row wins, and
     * "-" is returned when none matches.
     */
    private String get_area_name(String sectorId) {
        String area_name = "-";
        for(int i=0; i < gv.getSectors_list().length; i++) {
            if (gv.getSectors_list()[i][0].equals(sectorId)) {
                area_name = gv.getSectors_list()[i][1];
            }
        }
        return area_name;
    }

    /**
     * Converts degrees to radians by dividing by about 180/π, then applies the spherical law of
     * cosines with a 6366 km Earth radius. The result is in metres, and identical points give 0.
     */
    private double gps2m(double latitude_a, double longitude_a, double latitude_b, double longitude_b)
    {
        latitude_a = latitude_a / 57.294003f;
        longitude_a = longitude_a / 57.294003f;
        latitude_b = latitude_b / 57.294003f;
        longitude_b = longitude_b / 57.294003f;
        return 6366000 * Math.acos(Math.cos(latitude_a) * Math.cos(longitude_a) * Math.cos(latitude_b) * Math.cos(longitude_b) +
                Math.cos(latitude_a) * Math.sin(longitude_a) * Math.cos(latitude_b) * Math.sin(longitude_b) +
                Math.sin(latitude_a) * Math.sin(latitude_b) );
    }
}
