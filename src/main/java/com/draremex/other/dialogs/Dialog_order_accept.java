/*
 * Shows a newly assigned order in a dialog the driver cannot dismiss, and records their answer.
 * Every field it displays comes from the string array `gv.getOrder_assigned()[0]`, shared through
 * the application object. While the dialog is open, a background thread posts to a main-thread
 * handler every 10 seconds to replay an alert sound. A second thread can expire the order after
 * `gv.getReset_order()` seconds. Picking an arrival time or cancelling queues a query fragment and
 * a random id into the shared take-order lists, clears the assigned order and raises the update
 * flag. The `active` flag, shared by both threads and all callbacks, is what stops the timers.
 */
package com.draremex.other.dialogs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.draremex.client.BuildConfig;
import com.draremex.client.MenuActivity;
import com.draremex.data.Global_vars;
import com.draremex.http.net.OkAsyncPost;
import com.draremex.other.ActivityDialog;
import com.draremex.other.Adapter_NewAdress;
import com.draremex.pojo.classes.NewJsonOrder;

import driver.grand.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class Dialog_order_accept extends ActivityDialog {

	/**
	 * Static, so one player is shared by every instance of this dialog; `play_sound` releases it
	 * before creating the next one, which keeps at most one alert playing.
	 */
	private static MediaPlayer mp;
	final int DIALOG_EXIT = 1;
	/**
	 * Static references to the sound loop and the expiry thread. The answer paths set these to
	 * null, but the threads themselves stop only through `active`.
	 */
	static public Thread timer;
	static public Thread timer_hide_window;
	Handler handler;
	private File soundID1;
	/**
	 * Cleared by every exit path (an answer, cancel, expiry or `onDestroy`). Both background
	 * threads read it to decide whether to keep going.
	 */
	Boolean active = true;

	Global_vars gv;
	/**
	 * Arrival choices in minutes. Every value is at most 1800, so the spinner list built from this
	 * array has the same indexes as the array, and `button_ok_Nmin_Click` can read
	 * `times[position]` directly.
	 */
	private static int[] times = {1,2,3,4,5,6,7,8,9,10,15,20,25,30,40,50,60,90,120,180,240,300,360,420,480,540,600};

	RecyclerView list;
	ImageView img_com;
	TextView textAddress,commenView,comentary_,textArea,textDistance;
	LinearLayout comentary_layoutt;
	@SuppressLint("ClickableViewAccessibility")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog);
		list = findViewById(R.id.list_adress);
		textAddress = findViewById(R.id.order_address);
		textArea = findViewById(R.id.order_area);
		textDistance = findViewById(R.id.order_distance);
		comentary_ = findViewById(R.id.comentary_);
		commenView = findViewById(R.id.order_comment);
		comentary_layoutt = findViewById(R.id.comentary_layoutt);
		img_com = findViewById(R.id.imageViewComm);

		setFinishOnTouchOutside(false);

		gv = (Global_vars) getApplicationContext();

		// Sends the receipt notice for the order before any views are filled.
		addHistory(this);
		String sComm="";
		// Field 3 and, when it is non-empty, field 4 are joined on a new line to form the comment
		// text.
		sComm=(gv.getOrder_assigned()[0][3] != null ? gv.getOrder_assigned()[0][3] : "");
		if(gv.getOrder_assigned()[0][4].length()>0)
			sComm=sComm+"\n"+gv.getOrder_assigned()[0][4];
		// Text sizes throughout are a base size scaled by the percentage from `gv.getTextSize()`;
		// for example, 120 turns 20sp into 24sp.
		commenView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20* gv.getTextSize()/100);



		String distanceKm= "";
		try {
			// `gps2m` returns metres. Dividing by 100, rounding and then dividing by 10 leaves
			// kilometres with one decimal: 2345 m becomes 23.45, rounds to 23, and ends as "2.3".
			// Any parse failure leaves the string empty.
			long dist = Math.round(gps2m(Double.parseDouble(gv.getOrder_assigned()[0][10]),Double.parseDouble(gv.getOrder_assigned()[0][11]),gv.getLatitude_last(),gv.getLongitude_last())/100);
			distanceKm =String.valueOf((double)dist/10);
		} catch (Exception e) {}


		// The multi-address list layout is used only when the array has more than 20 fields, order
		// view is enabled, and field 20 is not blank. Every other case falls back to the
		// single-address text layout.
		if(gv.getOrder_assigned()[0].length > 20 && gv.getOrder_View()) {
			if (!gv.getOrder_assigned()[0][20].trim().equals("")) {
				try {

					Gson gson = new Gson();
					Type collectionType = new TypeToken<List<NewJsonOrder>>(){}.getType();
					// Field 20 holds a JSON array of address entries. A parse failure drops into
					// the catch below, which restores the single-address layout.
					List<NewJsonOrder> details = gson.fromJson(gv.getOrder_assigned()[0][20], collectionType);
					Adapter_NewAdress adapter = new Adapter_NewAdress( this, details, gv,null, distanceKm);
					LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
					mLayoutManager.setOrientation(RecyclerView.VERTICAL);
					list.setLayoutManager(mLayoutManager);
					list.setAdapter(adapter);
					textAddress.setVisibility(View.GONE);
					textArea.setVisibility(View.GONE);
					textDistance.setVisibility(View.GONE);
					commenView.setVisibility(View.GONE);
					comentary_layoutt.setVisibility(View.VISIBLE);
					// In the list layout the comment moves into its own row, which is made
					// invisible but keeps its space when there is no comment.
					if (!sComm.isEmpty()) {
						comentary_.setText(sComm);
					} else {
						comentary_.setVisibility(View.INVISIBLE);
					}
					boolean isLight = gv.getStyle_light() == 1;
					if (!isLight) {
						Glide.with(this).load(R.drawable.ic_mdi_message).into(img_com);
					} else {
						Glide.with(this).load(R.drawable.ic_mdi_message_l).into(img_com);
						comentary_.setTextColor(Color.parseColor("#686a6b"));
					}


				} catch (Exception e) {
					textAddress.setVisibility(View.VISIBLE);
					textArea.setVisibility(View.VISIBLE);
					textDistance.setVisibility(View.VISIBLE);
					list.setVisibility(View.GONE);
					commenView.setVisibility(View.VISIBLE);
					comentary_layoutt.setVisibility(View.GONE);

					// In the fallback layouts, a blank comment hides the comment views while still
					// reserving their space.
					if (!sComm.trim().isEmpty()) {
						commenView.setText(sComm);
					} else {
						comentary_.setVisibility(View.INVISIBLE);
						comentary_layoutt.setVisibility(View.INVISIBLE);
						commenView.setVisibility(View.INVISIBLE);
					}
				}
			}else {
				textAddress.setVisibility(View.VISIBLE);
				textArea.setVisibility(View.VISIBLE);
				textDistance.setVisibility(View.VISIBLE);
				list.setVisibility(View.GONE);
				commenView.setVisibility(View.VISIBLE);
				comentary_layoutt.setVisibility(View.GONE);

				if (!sComm.trim().isEmpty()) {
					commenView.setText(sComm);
				} else {
					comentary_.setVisibility(View.INVISIBLE);
					comentary_layoutt.setVisibility(View.INVISIBLE);
					commenView.setVisibility(View.INVISIBLE);
				}
			}
		}else {
			textAddress.setVisibility(View.VISIBLE);
			textArea.setVisibility(View.VISIBLE);
			textDistance.setVisibility(View.VISIBLE);
			list.setVisibility(View.GONE);
			commenView.setVisibility(View.VISIBLE);
			comentary_layoutt.setVisibility(View.GONE);

			if (!sComm.trim().isEmpty()) {
				commenView.setText(sComm);
			} else {
				comentary_.setVisibility(View.INVISIBLE);
				comentary_layoutt.setVisibility(View.INVISIBLE);
				commenView.setVisibility(View.INVISIBLE);
			}
		}

		Log.e("Dialog_order_accept", textAddress.getVisibility() +" "+Arrays.toString(gv.getOrder_assigned()[0]));
		// Keeps the display awake for as long as the order is waiting for an answer.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// These getters return visibility constants directly, so configuration decides whether the
		// arrival-time and cancel controls are shown.
		findViewById(R.id.arrival_time).setVisibility(gv.isArrivalTimeRequired());
		findViewById(R.id.button_cancel).setVisibility(gv.isOnAcceptOrder_CancelVisible());


		// the order status is only validated here, its value is not used
		if (gv.getOrder_assigned() != null && gv.getOrder_assigned()[0].length > 17 && (gv.getOrder_assigned()[0][17] != null))
			Integer.parseInt(gv.getOrder_assigned()[0][17]);

		// A style value of 1 selects the light theme, which recolours text and swaps button
		// backgrounds below.
		boolean isLight = gv.getStyle_light() == 1;

		if (isLight) {
			findViewById(R.id.LL_Dialog).setBackgroundResource(R.drawable.background_white);
			textAddress.setTextColor(Color.BLACK);
			TextView txtComment = findViewById(R.id.order_comment);
			// While the user touches the address, parent views are stopped from intercepting the
			// touch, so the scrolling movement method can scroll long address text itself.
			textAddress.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					v.getParent().requestDisallowInterceptTouchEvent(true);
					return false;
				}
			});
			textAddress.setMovementMethod(new ScrollingMovementMethod());
			txtComment.setTextColor(Color.parseColor("#282828"));
			textArea.setTextColor(Color.parseColor("#686a6b"));
			((TextView) findViewById(R.id.order_car_type)).setTextColor(Color.parseColor("#686a6b"));
			textDistance.setTextColor(Color.parseColor("#686a6b"));
			((TextView) findViewById(R.id.order_summ)).setTextColor(Color.parseColor("#686a6b"));
			Button btn = findViewById(R.id.button_time);
			btn.setBackgroundResource(R.drawable.button_style_w);
			btn.setTextColor(Color.parseColor("#686a6b"));
			btn = findViewById(R.id.button_cancel);
			btn.setBackgroundResource(R.drawable.button_style_w_no);
			btn.setTextColor(Color.parseColor("#686a6b"));
		}

		// The custom alert file is looked up each time a sound plays; if it does not exist,
		// `play_sound` uses entry 1 of the built-in sound list instead.
		soundID1 = new File(gv.getS_sound_path(), "ordersapply.mp3");

		final Button button_time = findViewById(R.id.button_time);
		button_time.setText(String.format("%s %s", 1, getString(R.string.btn_ok_min)));
		button_time.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14* gv.getTextSize()/100);

		// The four quick buttons take their minute values, in order, from entries 0 to 3 of
		// `gv.getButton()`. A button whose value is over 1800 stays visible but is disabled.
		int[] timeButtonIds = {R.id.button_ok_2min, R.id.button_ok_5min, R.id.button_ok_10min, R.id.button_ok_15min};
		int buttonIndex = 0;
		for (int i : timeButtonIds) {
			int time = Integer.parseInt(gv.getButton()[buttonIndex++]);

			Button button = findViewById(i);
			if (isLight) {
				button.setBackgroundResource(R.drawable.button_style_w);
				button.setTextColor(Color.parseColor("#686a6b"));
			}
			button.setText(String.format("%s %s", time, getString(R.string.btn_ok_min)));
			button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14* gv.getTextSize()/100);
			if( 1800 < time)
				button.setEnabled(false);
		}

		((Button) findViewById(R.id.button_cancel)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14* gv.getTextSize()/100);

		setTitle(R.string.t_you_assing_to_order);

		// Builds the spinner labels in the same order as `times`, so the first label ("1 min")
		// also becomes the initial caption of the time button.
		List<String> list = new ArrayList<String>();
		for (int i: times) {
			if( 1800 >= i)
				list.add(String.format("%s %s", i, getString(R.string.btn_ok_min)));
		}
		button_time.setText(list.get(0));

		int layout = isLight ? R.layout.spinner: R.layout.spinner_black;
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, layout, list);

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		Spinner spinner = findViewById(R.id.spinner_time);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Copies the chosen minutes onto the button caption; the click handler reads the
				// spinner position again rather than this text.
				button_time.setText(String.format("%s %s", times[position], getString(R.string.btn_ok_min)));
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		TextView tv = findViewById(R.id.order_area);
		// Field 9 is shown as the area line, and the view is hidden when the field is missing.
		if( gv.getOrder_assigned() != null && gv.getOrder_assigned()[0].length > 9 && gv.getOrder_assigned()[0][9]!= null)	tv.setText(gv.getOrder_assigned()[0][9]);
		else tv.setVisibility(View.GONE);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13 * gv.getTextSize()/100);

		tv = findViewById(R.id.order_distance);
		// A distance is shown only when fields 10 and 11 exist and the last known device position
		// is non-zero on both axes. An order whose coordinates parse to zero gets empty text.
		if( gv.getOrder_assigned() != null && gv.getOrder_assigned()[0] != null && gv.getOrder_assigned()[0].length > 10 && gv.getOrder_assigned()[0][10]!= null && gv.getOrder_assigned()[0].length > 11 && gv.getOrder_assigned()[0][11]!= null && gv.getLatitude_last() != 0 && gv.getLongitude_last() != 0) {
			double lat = Double.parseDouble(gv.getOrder_assigned()[0][10]);
			double lng = Double.parseDouble(gv.getOrder_assigned()[0][11]);
			// Here `Math.round(...)/10` is long integer division, so this label shows whole
			// kilometres: 2345 m gives 23, then 2.
			if (lat != 0f && lng != 0f)
				tv.setText(String.format(
										"%s %s",
										Math.round(gps2m(lat, lng, gv.getLatitude_last(), gv.getLongitude_last()) / 100) / 10,
										getString(R.string.t_km)));
			else tv.setText("");
		}
		else
		{
			tv.setVisibility(View.GONE);
		}
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13 * gv.getTextSize()/100);


		tv = findViewById(R.id.order_summ);
		// Field 18 equal to "1" makes the bonus suffix read as a percentage.
		String check_local_bonus = gv.getOrder_assigned()[0][18].equals("1") ? "%)" : ")";
		if( gv.getOrder_assigned()[0].length > 12 && gv.getOrder_assigned()[0][12]!= null && gv.getS_display_my_cost()) {
			if(Double.parseDouble(gv.getOrder_assigned()[0][12]) != 0) {
				tv.setText(gv.getOrder_assigned()[0][12]+" "+gv.getS_unit());
				// Field 19 is negated for display: -50 shows "(+50.0)" and 10 shows "(-10.0)",
				// with "%)" in place of ")" when field 18 is "1". Values "", "0" and "0.0" show
				// nothing.
				if( gv.getOrder_assigned()[0].length > 19 && !gv.getOrder_assigned()[0][19].equals("") && !gv.getOrder_assigned()[0][19].equals("0") && !gv.getOrder_assigned()[0][19].equals("0.0") && gv.isVisBonDis()) {
					if(Double.parseDouble(gv.getOrder_assigned()[0][19])*-1>0)
						tv.setText(Html.fromHtml(tv.getText().toString() + " " + "<font color=red>(+"+Double.parseDouble(gv.getOrder_assigned()[0][19])*-1 + check_local_bonus));
					else
						tv.setText(Html.fromHtml(tv.getText().toString() + " " + "<font color=red>("+Double.parseDouble(gv.getOrder_assigned()[0][19])*-1 + check_local_bonus));
				}
			}
			else tv.setText("");
			// A field 14 other than "0" is appended as a distance after a slash; when no price is
			// shown, a "-" stands in its place, for example "-/12km".
			if( gv.getOrder_assigned()[0].length > 14 && !gv.getOrder_assigned()[0][14].equals("0")) {
				if(!tv.getText().toString().equals(""))	tv.setText(tv.getText().toString()+"/"+gv.getOrder_assigned()[0][14]+getString(R.string.t_km));
				else tv.setText("-/"+gv.getOrder_assigned()[0][14]+getString(R.string.t_km));
			}
		}
		else tv.setText("");
		if( gv.getOrder_assigned()[0].length > 16 && gv.getOrder_assigned()[0][16]!= null && (gv.getOrder_assigned()[0][16].equals("1") || gv.getOrder_assigned()[0][16].equals("2")))
			tv.setTextColor(Color.RED);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13 * gv.getTextSize()/100);
		tv.setTextColor(Color.parseColor("#EA4C4C"));

		tv = findViewById(R.id.order_tarif_add);
		if( gv.getOrder_assigned()[0].length > 15 && !gv.getOrder_assigned()[0][15].equals("") && !gv.getTariff_add_list().isEmpty()) {
			StringBuilder tariff_add = new StringBuilder();
			// Field 15 is a comma-separated list of option ids, matched against the tariff add-on
			// list. For "3,7" with both ids known, the text is "(name3, name7)". The separator is
			// dropped only after the last id in the order's list.
			String[] options = gv.getOrder_assigned()[0][15].split(",");
			for(int i = 0; i<options.length; i++) {
				for (int k = 0; k < gv.getTariff_add_list().size(); k++) {
					if(options[i].equals(gv.getTariff_add_list(k).getId()))
						tariff_add.append(gv.getTariff_add_list(k).getName())
								  .append((i == options.length - 1) ? ""
						                                            : ", ");
				}
			}
			tv.setText(String.format("(%s)", tariff_add.toString()));
		}
		else tv.setVisibility(View.GONE);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14 * gv.getTextSize()/100);

		tv = findViewById(R.id.order_car_type);
		String order_carType = "";
		if(gv.getTarif_list() != null && gv.getTarif_list().length > 1) {
			try {
				// Field 5 indexes the tariff table, and column 0 gives the car-type name. An index
				// out of range leaves the label empty.
				order_carType = gv.getTarif_list()[Integer.parseInt(gv.getOrder_assigned()[0][5])][0];
			}
			catch (ArrayIndexOutOfBoundsException ignored) {}
		}
		tv.setText(order_carType);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13 * gv.getTextSize()/100);
		tv = findViewById(R.id.order_type);
		tv.setText(gv.getOrder_assigned()[0][8].equals("1") ? getString(R.string.t_bn) : "");
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13* gv.getTextSize()/100);

		tv = findViewById(R.id.order_time);
		SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
		String orderTime = "";
		if(gv.getOrder_assigned()[0][4].length()>0)
			try {
				// Field 4 is parsed as a full date-time and only the hour and minute are kept; for
				// example, a time part of 14:35:00 shows as "14:35". Parse errors leave the label
				// empty.
				orderTime = timeFormat.format(dateTimeFormat.parse(gv.getOrder_assigned()[0][4]));
			} catch (Exception e) {
				e.printStackTrace();
			}
		tv.setText(orderTime);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13* gv.getTextSize()/100);

		textAddress.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		textAddress.setMovementMethod(new ScrollingMovementMethod());
		StringBuilder s;

		// Fields 1 and 2 form a "from - to" address; the dash is added only when field 2 is
		// non-empty.
		s = new StringBuilder(gv.getOrder_assigned()[0][1]);
		if (gv.getOrder_assigned()[0][2].length() > 0) {
			s.append(" - ").append(gv.getOrder_assigned()[0][2]);
		}
		textAddress.setText(s.toString());
		textAddress.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24 * gv.getTextSize()/100);

		active = true;
		// Created on the main thread, so `play_sound` runs on the UI looper even though the
		// messages come from the timer thread.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				play_sound();
			}
		};
		timer = new Thread(new Runnable() {
			@Override
			public void run() {
				// Sleeps first and checks `active` again before posting, so a dialog closed during
				// the 10-second wait triggers no further sound.
				while (active) {
					try {
						TimeUnit.SECONDS.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (active)
						handler.sendEmptyMessage(0);
				}
			}
		});
		timer.start();

		timer_hide_window = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					TimeUnit.SECONDS.sleep(gv.getReset_order());
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// the driver answered or the dialog closed meanwhile: a newer order is left alone
				if (!active) return;
				// On expiry the order is dropped without queuing any answer, and the update flag
				// makes the app refresh its data.
				gv.setOrder_assigned(null);
				gv.setUpdate_http(true);
				active = false;
				timer = null;
				finish();
			}
		});

		if(gv.getReset_order()>0)
			timer_hide_window.start();
	}

	/**
	 * Stops and releases any player left from the previous call before creating a new one. If
	 * `MediaPlayer.create` returns null, the start call throws and the catch-all swallows the
	 * error.
	 */
	protected void play_sound() {
		try {
			if (soundID1.exists()) {
				Uri uri_sound = Uri.fromFile(soundID1);
				if(mp != null && mp.isPlaying()) mp.stop();
				if (mp != null) {
					mp.release();
					mp = null;
				}
				mp = MediaPlayer.create(this, uri_sound);
				mp.start();
			}
			else {
				if(mp != null && mp.isPlaying()) mp.stop();
				if (mp != null) {
					mp.release();
					mp = null;
				}
				mp = MediaPlayer.create(this, gv.getSound_list().get(1));
				mp.start();
			}
		} catch (Exception ignored) {}
	}

	/**
	 * Returns metres. Callers divide the result to get kilometres.
	 */
	private double gps2m (double gps_lat, double gps_long, double currlat, double currlong) // lat1 , long1 это ГПС, а остальное то куда нужно найти расстояние
    {                                                           // Все должно быть в одном формате. Или градусы или экспонента
        double a,b;
        float radius = 6366000;								   // Радиус земли в метрах
        a = gps_lat/57.294003f;  // в радианах
        b = gps_long/57.294003f; // в радианах
        double lat2,long2;

        lat2 = currlat/57.294003f;						// в радианах
        long2 = currlong/57.294003f;					// в радианах

        // The sum is the dot product of the two positions as unit vectors on a sphere; `acos`
        // turns it into the central angle, and multiplying by the radius gives the arc length.
        double gamma = radius*Math.acos((Math.cos(a)*Math.cos(b)*Math.cos(lat2)*Math.cos(long2))+(Math.cos(a)*Math.sin(b)*Math.cos(lat2)*Math.sin(long2))+(Math.sin(a)*Math.sin(lat2)));
        return gamma;
    }

	@Override
	public void onResume() {
		/*
		 * сохранение открытой формы
		 */
		MenuActivity.writeLastActivity(getBaseContext(), Dialog_order_accept.class);
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is swallowed, so the dialog closes only through an answer, a cancel or expiry.
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Shared by all the time buttons; `minutes` must be a decimal integer string, because it is
	 * parsed for the arrival time at the end.
	 */
	private void click_action(String minutes) {
		int order = 0;
		try {
			// Clearing `active` first stops both background threads from playing sound or expiring
			// the order after the answer is given. The `finish()` call only schedules the close,
			// so the queueing below still runs.
			active = false;
			timer = null;
			timer_hide_window = null;

			finish();


			// Finds the first empty slot in the take-order queue. When every slot is taken, the
			// loop stops at the last index and that slot is reused.
			while (gv.getURL_take_order_list()[order] != null && order < gv.getURL_take_order_list().length - 1) {
				order++;
			}
			gv.getURL_take_order_list()[order] = "&take_order=1&minutes="
					+ minutes + "&id_order="
					+ gv.getOrder_assigned()[0][0];
			Random rand = new Random();
			// Each queued request gets a random id from 0 to 998, kept in the parallel id list at
			// the same index.
			gv.getURL_take_order_id_list()[order] = String.valueOf(rand
					.nextInt(999));

			gv.setOrder_assigned(null);
			gv.setUpdate_http(true);
			gv.setNew_order(true);

			Log.e("TEST", "Dialog_order_accept - selected time: "+ minutes);

			// Stores the expected arrival moment in epoch milliseconds; "5" adds 300000 ms to the
			// current time.
			gv.setTime_go_to_client(System.currentTimeMillis()+(Integer.valueOf(minutes)*60000));

		} catch (NullPointerException ignored) {}
	}

	public void button_ok_Nmin_Click(View view) {
		Spinner spinner = findViewById(R.id.spinner_time);
		int position = spinner.getSelectedItemPosition();
		// The spinner position maps straight into `times` because the spinner list keeps every
		// entry, in the same order.
		click_action(String.valueOf(times[position]));
	}

	public void button_ok_2min_Click(View view)
	{
		click_action(gv.getButton()[0]);
	}

	public void button_ok_5min_Click(View view)
	{
		click_action(gv.getButton()[1]);
	}

	public void button_ok_10min_Click(View view)
	{
		click_action(gv.getButton()[2]);
	}

	public void button_ok_15min_Click(View view)
	{
		click_action(gv.getButton()[3]);
	}

	public void button_cancel_Click(View view) {
		// Asks for a cancel reason; the answer comes back through `onActivityResult` with
		// `REQUEST_CODE_OK`.
		startActivityForResult(new Intent(this, Dialog_order_cancel_reason.class)
				.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
				.putExtra(Dialog_order_cancel_reason.ACTIVITY_FLAG, Dialog_order_cancel_reason.ACTIVITY_ACCEPT_FLAG),
				Dialog_order_cancel_reason.REQUEST_CODE_OK);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Only `DIALOG_EXIT` builds the yes/no confirmation; every other id goes to the default
		// handling.
		if (id == DIALOG_EXIT) {
			AlertDialog.Builder adb = new AlertDialog.Builder(this);
			adb.setTitle(R.string.t_ask_cancel_order);
			adb.setIcon(android.R.drawable.ic_dialog_info);
			adb.setPositiveButton(R.string.btn_yes, myClickListener);
			adb.setNegativeButton(R.string.btn_no, myClickListener);
			return adb.create();
		}
		return super.onCreateDialog(id);
	}

	DialogInterface.OnClickListener myClickListener = new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface dialog, int which) {

			switch (which) {
				case Dialog.BUTTON_POSITIVE:
					// "Yes" queues a `take_order=5` request for this order in the first free slot,
					// using the same slot search as `click_action`, then closes the dialog with
					// the timers stopped.
					int order = 0;
					while (gv.getURL_take_order_list()[order] != null && order < gv.getURL_take_order_list().length - 1) {
						order++;
					}
					gv.getURL_take_order_list()[order] = "&take_order=5&id_order="
							+ gv.getOrder_assigned()[0][0];
					Random rand = new Random();
					gv.getURL_take_order_id_list()[order] = String.valueOf(rand
							.nextInt(999));
					gv.setOrder_assigned(null);
					gv.setUpdate_http(true);
					active = false;
					timer = null;
					timer_hide_window = null;
					finish();
					break;
				case Dialog.BUTTON_NEGATIVE:
					break;

			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the sound loop within at most one 10-second sleep, and stops a pending expiry from
		// clearing a newer order.
		active = false;

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Any OK result closes the dialog. A cancel is queued only when the request code matches
		// and an order is still assigned.
		if (resultCode == RESULT_OK) {
			Bundle extra = (data != null)
					? data.getExtras()
					: new Bundle();

			if (requestCode == Dialog_order_cancel_reason.REQUEST_CODE_OK) {

				if (gv.getOrder_assigned() != null) {

					String comment =
							(extra != null && extra.containsKey(Dialog_order_cancel_reason.BUNDLE_RESULT))
									? extra.getString(Dialog_order_cancel_reason.BUNDLE_RESULT)
									: null;

					if (comment == null || comment.isEmpty())
						comment = "";

					int order = 0;
					while (gv.getURL_take_order_list()[order] != null && order < gv.getURL_take_order_list().length - 1) {
						order++;
					}
					// The reason text is appended directly after the order id, so the caller must
					// supply it already formatted as query text; a missing or empty reason adds
					// nothing.
					gv.getURL_take_order_list()[order] = "&take_order=5&id_order=" + gv.getOrder_assigned()[0][0] + comment;
					Random rand = new Random();
					gv.getURL_take_order_id_list()[order] = String.valueOf(rand.nextInt(999));

					gv.setOrder_assigned(null);
					gv.setUpdate_http(true);

					// Saves the queue right away, so the cancel request survives if the process
					// stops before it is sent.
					writeOrderListToFile(gv.getF_take_order());
				}
			}
			finish();
		}
	}

	public void writeOrderListToFile(String file) {
		try {
			// The file name decides which queue is written: the take-order lists or the left-order
			// lists. Any other name writes nothing.
			if (file.equals(gv.getF_take_order())) {
				int i = 0;
				FileOutputStream fster = openFileOutput(gv.getF_take_order(), MODE_PRIVATE);
				String add = "";
				// Writes one "url|id|" line per entry, stopping at the first null slot and joining
				// lines with CRLF. Two entries give "A|12|\r\nB|7|", and an empty queue writes an
				// empty file.
				while(i < gv.getURL_take_order_list().length && gv.getURL_take_order_list()[i] != null) {
					if( add == "") add = gv.getURL_take_order_list()[i] + "|" + gv.getURL_take_order_id_list()[i]+"|";
					else add += "\r\n" + gv.getURL_take_order_list()[i] + "|" + gv.getURL_take_order_id_list()[i]+"|";
					i++;
				}
				fster.write(add.getBytes());
				fster.close();
			}
			else if (file.equals(gv.getF_left_order())){
				int i = 0;
				FileOutputStream fster = openFileOutput(gv.getF_left_order(), MODE_PRIVATE);
				String add = "";
				while(i < gv.getURL_left_order().length && gv.getURL_left_order()[i] != null) {
					if( add == "") add = gv.getURL_left_order()[i] + "|" + gv.getURL_left_order_id()[i]+"|";
					else add += "\r\n" + gv.getURL_left_order()[i] + "|" + gv.getURL_left_order_id()[i]+"|";
					i++;
				}
				fster.write(add.getBytes());
				fster.close();
			}
		} catch (FileNotFoundException ignored) {
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void addHistory(Context context) {
		if (gv.getOrder_assigned() == null || gv.getOrder_assigned().length == 0)
			return;

		// Field 0 of the first row is the order id sent to the server.
		String orderId = gv.getOrder_assigned().length > 0 ? gv.getOrder_assigned()[0][0] : null;

		String url = String.format("https://%s/taxi/api/v2/driver/order/received", gv.getS_ip_address());

		// Nothing is sent unless both the order id and the auth key are non-empty.
		if (orderId != null && !orderId.isEmpty() && gv.getAuthKey() != null && !gv.getAuthKey().isEmpty()) {
			OkAsyncPost post = new OkAsyncPost(context, url);
			try {
				post.addHeader("Accept", "application/json");
				post.addHeader("Authorization", "Bearer " + gv.getAuthKey());
				post.addHeader("Device", "-1");
				post.addHeader("AppVersion", BuildConfig.VERSION_NAME);

				JSONObject requestBody = new JSONObject()
						.put("id_order", orderId);

				post.addBodyString(requestBody.toString());
			} catch (Exception ex) {
				Log.e("Dialog_order_accept", "Error: " + ex.getMessage());
			} finally {
				// The request goes out only when `post.isEmpty()` is false. Success and failure
				// are logged and nothing else, so a failed notice does not affect the dialog.
				if (!post.isEmpty())
					post.doRequest(new OkAsyncPost.CustomCallback() {
						@Override
						public void onSucess(String value) {
							Log.e("value", value);
							Log.i("POST", String.format("Response: %s", value));
						}

						@Override
						public void onFailure(String value) {
							Log.e("value", value);
						}
					});
			}
		}
	}

	/**
	 * Spherical law of cosines: the angle in degrees times 60 times 1.1515 gives statute miles,
	 * unlike `gps2m`, which returns metres.
	 */
	private double distance(double lat1, double lon1, double lat2, double lon2) {
		double theta = lon1 - lon2;
		double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
		dist = Math.acos(dist);
		dist = rad2deg(dist);
		dist = dist * 60 * 1.1515;
		return dist;
	}

	private double deg2rad(double deg) {
		return (deg * Math.PI / 180.0);
	}

	private double rad2deg(double rad) {
		return (rad * 180 / Math.PI);
	}
}
