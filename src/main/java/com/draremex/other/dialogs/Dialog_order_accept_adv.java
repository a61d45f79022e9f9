/*
 * Shows a full-screen prompt for the order in gv.getOrder_assigned()[0], a row of string fields
 * read by index, and lets the driver accept or decline it. onCreate tells the server the order was
 * received, fills the address, distance, cost, tariff, payment and time views, and starts a
 * background thread. Every 10 seconds that thread signals a main-thread handler to replay an alert
 * sound, until active turns false. Accepting or declining writes a take_order command into the
 * first free slot of gv's shared URL queue, with a random id in the parallel id list. It then
 * clears the assigned order and sets gv's update flag. Declining first collects a reason from
 * Dialog_order_cancel_reason.
 */
package com.draremex.other.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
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
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Activity-backed dialog whose state lives mostly in the shared Global_vars application object,
 * not in its own fields.
 */
public class Dialog_order_accept_adv extends ActivityDialog {
	TextView textAddress;
	TextView comentary_;
	LinearLayout comentary_layoutt;
	TextView  commenView;
	TextView textArea;
	TextView textDistance;
	RecyclerView list;
	ImageView img_com;
	/**
	 * Id handled by onCreateDialog; its yes and no buttons go to myClickListener.
	 */
	final int DIALOG_EXIT = 1;
	Global_vars gv;
	private File soundID1;
	/**
	 * Static, so one player is shared by every instance; play_sound releases the previous player
	 * before creating the next.
	 */
	private static MediaPlayer mp;
	public  static Thread timer;
	static Handler handler;
	/**
	 * Read by the timer thread on each pass; setting it false ends the sound loop after the
	 * current sleep.
	 */
	public boolean active=true;

	/**
	 * The positive button queues take_order=5 for the order, the same command as the reason path
	 * in onActivityResult but with no reason text and without writing the queue file.
	 */
	DialogInterface.OnClickListener myClickListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case Dialog.BUTTON_POSITIVE:
				int i = 0;
				// Finds the first null slot; if every slot is full the loop stops at the last
				// index and that entry is overwritten. Example: length 5 with slots 0 and 1 filled
				// gives i = 2.
				while (gv.getURL_take_order_list()[i] != null && i < gv.getURL_take_order_list().length - 1) {
					i++;
				}
				gv.getURL_take_order_list()[i] = "&take_order=5&id_order="
						+ gv.getOrder_assigned()[0][0];
				Random rand1 = new Random();
				// The id (0 to 998) sits at the same index as the URL, and writeOrderListToFile
				// pairs the two lists by index.
				gv.getURL_take_order_id_list()[i] = String
						.valueOf(rand1.nextInt(999));
				gv.setOrder_assigned(null);
				gv.setUpdate_http(true);
				active=false;
				// Nulling the static reference does not stop the thread; only active does.
				timer=null;
				Dialog_order_accept_adv.this.finish();
				break;

			case Dialog.BUTTON_NEGATIVE:
				break;
			}
		}
	};
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_adv);
		setFinishOnTouchOutside(false);
		textAddress = findViewById(R.id.order_address);
		textArea = findViewById(R.id.order_area);
		list = findViewById(R.id.list_adress);
		textDistance = findViewById(R.id.order_distance);
		comentary_ = findViewById(R.id.comentary_);
		commenView = findViewById(R.id.order_comment);
		comentary_layoutt = findViewById(R.id.comentary_layoutt);
		img_com = findViewById(R.id.imageViewComm);

		gv = (Global_vars) getApplicationContext();
		// Runs first, so the server is notified even if building the layout below throws.
		addHistory(this);

		String distanceKm="";
		try {
			// gps2m gives metres; dividing by 100, rounding and dividing by 10 yields km with one
			// decimal, e.g. 12345 m -> 123.45 -> 123 -> 12.3. A missing or non-numeric field 10 or
			// 11 lands in the catch and leaves an empty string.
			distanceKm = String.valueOf(Math.round(gps2m(
					Double.parseDouble(gv.getOrder_assigned()[0][10]),
					Double.parseDouble(gv.getOrder_assigned()[0][11]),
					gv.getLatitude_last(), gv.getLongitude_last()) / 100.0) / 10.0);
		} catch (Exception e) {
			distanceKm = "";
		}
		// Comment text is field 3 plus field 4 on a new line; field 4 is also parsed below as the
		// reservation time, so reserved orders show the raw time here too.
		String comm= gv.getOrder_assigned()[0][3] ;

		if (gv.getOrder_assigned()[0][4].length() > 0)
		{
			comm+= "\n" + gv.getOrder_assigned()[0][4];
		}
		if (!comm.isEmpty())
		{
			commenView.setVisibility(View.VISIBLE);
			commenView.setText(comm);
		}
		else
		{
			commenView.setVisibility(View.INVISIBLE);
		}
		// Base size 20 sp scaled by gv.getTextSize() as a percentage, e.g. 150 gives 30.
		commenView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				(20 * gv.getTextSize()) / 100);

		// When the row has more than 20 fields and gv.getOrder_View() is on, field 20 holds a JSON
		// list of route points. A successful parse shows them in the RecyclerView instead of the
		// single-address views.
		if (gv.getOrder_assigned()[0].length > 20 && gv.getOrder_View())
		{
			if(!gv.getOrder_assigned()[0][20].trim().equals(""))
			{
			try {
				        Type listType = new TypeToken<List<NewJsonOrder>>() {}.getType();
						Gson gson = new Gson();
						List<NewJsonOrder> newJsonOrderList = gson.fromJson(gv.getOrder_assigned()[0][20], listType);
						Adapter_NewAdress adapter_newAdress=new Adapter_NewAdress(this, newJsonOrderList, gv, null,distanceKm);
						LinearLayoutManager linearLayoutManager=new LinearLayoutManager(this);
						linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
						list.setLayoutManager(linearLayoutManager);
						list.setAdapter(adapter_newAdress);
						textAddress.setVisibility(View.GONE);
					    textArea.setVisibility(View.GONE);
					    textDistance.setVisibility(View.GONE);
                        commenView.setVisibility(View.GONE);
                        comentary_layoutt.setVisibility(View.VISIBLE);
                        if(!comm.isEmpty())
						{
                          comentary_.setText(comm);
						}
                        else
						{
                           comentary_.setVisibility(View.GONE);
                           comentary_layoutt.setVisibility(View.GONE);
                           commenView.setVisibility(View.GONE);
						}
						if (gv.getStyle_light() != 1)
						{
							Glide.with(this).load(R.drawable.ic_mdi_message).into(img_com);
						}
						else
						{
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
						if (!comm.trim().isEmpty()) {
							commenView.setText(comm);
						} else {
							comentary_.setVisibility(View.GONE);
							comentary_layoutt.setVisibility(View.GONE);
							commenView.setVisibility(View.GONE);
						}
			      }
			}
			else
			{
				   textAddress.setVisibility(View.VISIBLE);
				   textArea.setVisibility(View.VISIBLE);
				   textDistance.setVisibility(View.VISIBLE);
				   this.list.setVisibility(View.GONE);
				   commenView.setVisibility(View.VISIBLE);
				   comentary_layoutt.setVisibility(View.GONE);
				if (!comm.trim().isEmpty()) {
					commenView.setText(comm);
				} else {
					comentary_.setVisibility(View.GONE);
					comentary_layoutt.setVisibility(View.GONE);
					commenView.setVisibility(View.GONE);
				}
			}
		}
		else {
			textAddress.setVisibility(View.VISIBLE);
		    textArea.setVisibility(View.VISIBLE);
		    textDistance.setVisibility(View.VISIBLE);
			 this.list.setVisibility(View.GONE);
			 commenView.setVisibility(View.VISIBLE);
			 comentary_layoutt.setVisibility(View.GONE);
			if (!comm.trim().isEmpty()) {
				commenView.setText(comm);
			} else {
				comentary_.setVisibility(View.GONE);
				comentary_layoutt.setVisibility(View.GONE);
				commenView.setVisibility(View.GONE);
			}
		}


        	// Keeps the display awake while the driver decides.
        	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		Button confirm = findViewById(R.id.button_confirm);
		Button cancel = findViewById(R.id.button_cancel);
		cancel.setVisibility(gv.isOnAcceptOrder_CancelVisible());

		if (gv.getStyle_light() == 1) {

		    LinearLayout l_styl = findViewById(R.id.LL_Dialog);
			l_styl.setBackgroundResource(R.drawable.background_white);
		    TextView t = findViewById(R.id.order_address);
		    t.setTextColor(Color.BLACK);
			t = findViewById(R.id.order_comment);
			t.setTextColor(Color.parseColor("#282828"));
			textArea.setTextColor(Color.parseColor("#686a6b"));
			t = findViewById(R.id.order_car_type);
			t.setTextColor(Color.parseColor("#686a6b"));
			textDistance.setTextColor(Color.parseColor("#686a6b"));
			t = findViewById(R.id.order_summ);
			t.setTextColor(Color.parseColor("#686a6b"));

			confirm.setBackgroundResource(R.drawable.button_style_w_yes);
			confirm.setTextColor(Color.parseColor("#686a6b"));

			cancel.setBackgroundResource(R.drawable.button_style_w_no);
			cancel.setTextColor(Color.parseColor("#686a6b"));
		}

		// A custom file in the sound folder; when it is absent, play_sound uses entry 1 of
		// gv.getSound_list() instead.
		soundID1 = new File(gv.getS_sound_path(), "ordersapply.mp3");
		
		confirm.setTextSize(TypedValue.COMPLEX_UNIT_SP, (14 * gv.getTextSize())
				/ 100);
		cancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, (14 * gv.getTextSize())
				/ 100);

		
		//============
			
		TextView t = findViewById(R.id.order_area);
		
		// Field 9 is the area text; a short row or null value hides the view.
		if (gv.getOrder_assigned()[0].length > 9
				&& gv.getOrder_assigned()[0][9] != null) {
			t.setText(gv.getOrder_assigned()[0][9]);
		} else {
			t.setVisibility(View.GONE);
		}
		
		t.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				(13 * gv.getTextSize()) / 100);

		double distanceD = 0;
		// Needs both order coordinates and a nonzero last driver location. Zero order coordinates
		// leave the text empty. Both branches point t at textDistance so the size call below
		// applies to it.
		if (gv.getOrder_assigned()[0].length > 10
				&& gv.getOrder_assigned()[0][10] != null
				&& gv.getOrder_assigned()[0].length > 11
				&& gv.getOrder_assigned()[0][11] != null
				&& gv.getLatitude_last() != 0 && gv.getLongitude_last() != 0) {
			t = textDistance;
			double latitude_order = Double.parseDouble(gv.getOrder_assigned()[0][10]);
			double longitude_order = Double
					.parseDouble(gv.getOrder_assigned()[0][11]);
			if (latitude_order != 0 && longitude_order != 0) {
				distanceD = (gps2m(latitude_order, longitude_order,
						gv.getLatitude_last(), gv.getLongitude_last()));
				distanceD=Math.round(distanceD/100.0);
				distanceD=distanceD/10.0;
				t.setText(String.valueOf(distanceD)+" "+getString(R.string.t_km));
			} else {
				t.setText("");
			}
		} else {
			t = textDistance;
			t.setVisibility(View.GONE);
		}
		t.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				(13 * gv.getTextSize()) / 100);

		t = findViewById(R.id.order_summ);
		// Cost is shown only when gv.getS_display_my_cost() is on; a zero cost shows nothing.
		// Non-numeric field 12 throws out of onCreate.
		if (gv.getOrder_assigned()[0].length > 12
				&& gv.getOrder_assigned()[0][12] != null
				&& gv.getS_display_my_cost()) {
			double order_summ;
			order_summ = Double.parseDouble(gv.getOrder_assigned()[0][12]);
			if (order_summ != 0) {
				t.setText(gv.getOrder_assigned()[0][12] + " "
						+ gv.getS_unit());
			} else {
				t.setText("");
			}
		} else {
			t.setText("");
		}
		// Field 16 equal to "1" or "2" colours the cost red.
		if (gv.getOrder_assigned()[0].length > 16
				&& gv.getOrder_assigned()[0][16] != null
				&& (gv.getOrder_assigned()[0][16].equals("1") || gv
						.getOrder_assigned()[0][16].equals("2"))) {
			t.setTextColor(Color.parseColor("#EA4C4C"));
		}
		t.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				(13 * gv.getTextSize()) / 100);

		t = findViewById(R.id.order_tarif_add);

		// Field 15 is a comma-separated list of extra-tariff ids; each is matched by id against
		// gv's tariff list and its name appended. Ids with no match add nothing, e.g. "3,7" with
		// both known gives "(Name3, Name7)".
		if (gv.getOrder_assigned()[0].length > 15
				&& !gv.getOrder_assigned()[0][15].equals("") && !gv.getTariff_add_list().isEmpty()) {

			StringBuilder sb = new StringBuilder();
			String[] array = gv.getOrder_assigned()[0][15].split(",");
			for (int i = 0; i < array.length; i++) {
				for (int k = 0; k < gv.getTariff_add_list().size(); k++) {
					if (array[i].equals(gv.getTariff_add_list(k).getId())) {
						sb.append(gv.getTariff_add_list(k).getName())
								.append((i != array.length - 1) ? ", " : "");
					}
				}
			}
			t.setText(String.format("(%s)", sb.toString()));
		} else {
			t.setVisibility(View.GONE);
		}
		t.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				(14 * gv.getTextSize()) / 100);

		t = findViewById(R.id.order_car_type);
		try {
			// Field 5 indexes a row of gv.getTarif_list(), whose column 0 is shown. A value of -1,
			// a non-numeric value, or a list of one row or fewer shows nothing.
			if (gv.getTarif_list() == null || gv.getTarif_list().length <= 1 || gv.getOrder_assigned()[0].length <= 5 || Integer
					.parseInt(gv.getOrder_assigned()[0][5]) == -1) {
				t.setText("");
			} else {
				t.setText(gv.getTarif_list()[Integer
						.parseInt(gv.getOrder_assigned()[0][5])][0]);
			}
		} catch (NumberFormatException e) {
			t.setText("");
		}
		t.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				(13 * gv.getTextSize()) / 100);

		t = findViewById(R.id.order_type);
		// Field 8 equal to "1" shows the t_bn label.
		if (gv.getOrder_assigned()[0][8].equals("1")) {
			t.setText(getString(R.string.t_bn));
		} else {
			t.setText("");
		}
		t.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				(13 * gv.getTextSize()) / 100);

		String time = "";
		t = findViewById(R.id.order_time);

		@SuppressLint("SimpleDateFormat")
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat localSDF = new SimpleDateFormat("HH:mm");

		// A nonempty field 4 marks a reserved order. It is parsed as yyyy-MM-dd HH:mm:ss and shown
		// as HH:mm. A parse failure leaves the time blank but still sets the reserved title.
		if (gv.getOrder_assigned()[0][4].length() > 0) {
			try {
				Date d = sdf.parse(gv.getOrder_assigned()[0][4]);
				time = localSDF.format(d);
			} catch (Exception e) {
				e.printStackTrace();
			}

			setTitle(R.string.t_new_rsrvd_order);
		} else {
			setTitle(R.string.t_you_assing_to_order);
		}
		t.setText(time);
		t.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				(13 * gv.getTextSize()) / 100);

		t = findViewById(R.id.order_address);
		// Field 1 is the address, with field 2 appended after " - " when present.
		String addr = gv.getOrder_assigned()[0][1];
		if (gv.getOrder_assigned()[0][2].length() > 0) {
			addr += " - " + gv.getOrder_assigned()[0][2];
		}
		t.setText(addr);
		t.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				(24 * gv.getTextSize()) / 100);

		active=true;
		// Created on the main thread, so play_sound runs there even though the timer thread sends
		// the message.
		handler = new Handler() {
            public void handleMessage(Message msg) {
				play_sound();
            }
        };

        // The first sound plays only after the first 10-second sleep.
        timer = new Thread(new Runnable() { //создаем новый поток
			public void run() {
				while(active)
				{
				try {
					TimeUnit.SECONDS.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Rechecked after sleeping so no sound plays once the order was accepted or
				// declined during the sleep.
				if(active) {
					handler.sendEmptyMessage(0);
				}
				}
			}
		});
		timer.start(); //стартуем
        
	}

	protected void play_sound() {

		// Any existing player is stopped and released before a new one is created, so sounds never
		// overlap. Any exception, such as MediaPlayer.create returning null, is swallowed and that
		// beep is skipped.
		boolean file = soundID1.exists();
		try {
			if (file) {
				Uri soundUri1 = Uri.fromFile(soundID1);
				if (mp != null && mp.isPlaying()) {
					mp.stop();
				}
				if (mp != null) {
					mp.release();
					mp = null;
				}
				mp = MediaPlayer.create(this, soundUri1);
				mp.start();
			} else {
				if (mp != null && mp.isPlaying()) {
					mp.stop();
				}
				if (mp!= null) {
					mp.release();
					mp = null;
				}
				mp = MediaPlayer.create(this, gv.getSound_list().get(1));
				mp.start();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Spherical law of cosines: each coordinate is divided by pk to convert it to an angle. The
	 * central angle is acos of the dot product of the two points' unit vectors, and it is
	 * multiplied by 6366000; callers treat the result as metres. Identical points give acos(1) =
	 * 0.
	 */
	private double gps2m(double lat_a, double lng_a, double lat_b, double lng_b) {
		float pk = (float) (180 / 3.14169);

		double a1 = lat_a / pk;
		double a2 = lng_a / pk;
		double b1 = lat_b / pk;
		double b2 = lng_b / pk;

		double t1 = Math.cos(a1) * Math.cos(a2) * Math.cos(b1) * Math.cos(b2);
		double t2 = Math.cos(a1) * Math.sin(a2) * Math.cos(b1) * Math.sin(b2);
		double t3 = Math.sin(a1) * Math.sin(b1);
		double tt = Math.acos(t1 + t2 + t3);

		return (6366000 * tt);
	}

	
	@Override
	public void onResume() {
		// Records this dialog as the last activity before the base resume runs.
		MenuActivity.writeLastActivity(this.getBaseContext(), Dialog_order_accept_adv.class);
		super.onResume();  
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back is consumed, so the driver must choose accept or cancel.
		case KeyEvent.KEYCODE_BACK:
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * minutes holds the time until the reservation in field 4. For a non-reserved order field 4 is
	 * empty, parsing throws, and time stays 0. Example: 25.5 minutes ahead is 1,530,000 ms / 60000
	 * = 25 after long division; a past time gives a negative value.
	 */
	public void button_confirm_Click(View v) {
		int time = 0;
		try {
			@SuppressLint("SimpleDateFormat")
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			
			Date d1 = format.parse(gv.getOrder_assigned()[0][4]);
			Date date = new Date();

			Long r = d1.getTime() - date.getTime();
	
			r = r / 60000;
			
			time=r.intValue(); 			
		} catch (Exception e) {
			e.printStackTrace();
		}

		active=false;
		timer=null;
		// finish() only schedules closing, so the queueing below still runs.
		finish();		
		int i = 0;
		while (gv.getURL_take_order_list()[i] != null && i < gv.getURL_take_order_list().length - 1) {	i++;	}
		// take_order=1 is the accept command, carrying the minutes computed above.
		gv.getURL_take_order_list()[i] = "&take_order=1&minutes=" + time
				+ "&id_order=" + gv.getOrder_assigned()[0][0];
		Random rand1 = new Random();
		gv.getURL_take_order_id_list()[i] = String.valueOf(rand1.nextInt(999));
		gv.setOrder_assigned(null);
		gv.setUpdate_http(true);
		gv.setNew_order(true);
		// The expected arrival is now plus those minutes, in milliseconds.
		gv.setTime_go_to_client(System.currentTimeMillis()+time*60000);
	}

	public void button_cancel_Click(View v) {

		Intent cancelReasonIntent = new Intent(this,Dialog_order_cancel_reason.class);
		// REORDER_TO_FRONT brings an existing reason dialog forward instead of stacking a new one;
		// its result arrives in onActivityResult.
		cancelReasonIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		cancelReasonIntent.putExtra(Dialog_order_cancel_reason.ACTIVITY_FLAG, Dialog_order_cancel_reason.ACTIVITY_ACCEPT_FLAG);
		startActivityForResult(cancelReasonIntent, Dialog_order_cancel_reason.REQUEST_CODE_OK);

	}

	@Override
	protected Dialog onCreateDialog(int id) {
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the sound loop when the activity is destroyed by any path.
		active=false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_OK is acted on. Null data is replaced by an empty bundle, which leads to an
		// empty reason.
		if (resultCode == Activity.RESULT_OK) {
			Bundle extras;
			if (data != null)
				extras = data.getExtras();
			else
				extras = new Bundle();

			switch (requestCode) {
				case Dialog_order_cancel_reason.REQUEST_CODE_OK:
					String text_cancel = null;
                 if(extras!=null&&extras.containsKey(Dialog_order_cancel_reason.BUNDLE_RESULT)) {
				  text_cancel = extras.getString(Dialog_order_cancel_reason.BUNDLE_RESULT);
                 }
					if(text_cancel==null||text_cancel.isEmpty()) text_cancel = "";
					int i = 0;
					while (gv.getURL_take_order_list()[i] != null && i < gv.getURL_take_order_list().length - 1) {
						i++;
					}
					gv.getURL_take_order_list()[i] = "&take_order=5&id_order="
							+ gv.getOrder_assigned()[0][0] + text_cancel;
					Random rand1 = new Random();
					gv.getURL_take_order_id_list()[i] = String.valueOf(rand1
							.nextInt(999));
					gv.setOrder_assigned(null);
					gv.setUpdate_http(true);
					// Unlike the yes-button path, this persists the queue to the take-order file
					// before closing.
					this.writeOrderListToFile(gv.getF_take_order());
					Dialog_order_accept_adv.this.finish();

					break;
			}


		}

	}
	
	/**
	 * Writes the take-order or left-order queue, chosen by comparing filename with gv's two file
	 * names; any other name writes nothing. Entries become "url|id|" lines joined by CRLF,
	 * stopping at the first null slot. Example: two entries give "a|12|\r\nb|7|", and an empty
	 * queue writes an empty file.
	 */
	public void writeOrderListToFile(String filename) {		
		try {
			if (filename.equals(gv.getF_take_order())) {
				FileOutputStream fos = openFileOutput(gv.getF_take_order(),
						Context.MODE_PRIVATE);
				String buf = "";
				for (int i = 0; (i < gv.getURL_take_order_list().length)
						&& (gv.getURL_take_order_list()[i] != null); i++) {
					// buf is still the initial literal only before the first entry, so the first
					// line gets no leading CRLF.
					if (buf == "") {
						buf = gv.getURL_take_order_list()[i] + "|"
								+ gv.getURL_take_order_id_list()[i] + "|";
					} else {
						buf = buf + "\r\n" + gv.getURL_take_order_list()[i]
								+ "|" + gv.getURL_take_order_id_list()[i] + "|";
					}
				}
				fos.write(buf.getBytes());
				fos.close();
			} else if (filename.equals(gv.getF_left_order())) {
				FileOutputStream fos = openFileOutput(gv.getF_left_order(),
						Context.MODE_PRIVATE);
				String buf = "";
				for (int i = 0; (i < gv.getURL_left_order().length)
						&& (gv.getURL_left_order()[i] != null); i++) {
					if (buf == "") {
						buf = gv.getURL_left_order()[i] + "|"
								+ gv.getURL_left_order_id()[i] + "|";
					} else {
						buf = buf + "\r\n" + gv.getURL_left_order()[i] + "|"
								+ gv.getURL_left_order_id()[i] + "|";
					}
				}

				fos.write(buf.getBytes());
				fos.close();
			}
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void addHistory(Context context) {
    // Nothing is sent without an assigned order or a context.
    if(gv.getOrder_assigned()==null||gv.getOrder_assigned().length==0||context==null) return;

		String orderId = null;

		if (gv.getOrder_assigned().length > 0) {
			orderId = gv.getOrder_assigned()[0][0];
		}

		// Endpoint host comes from gv.getS_ip_address().
		final String url = String.format("https://%s/taxi/api/v2/driver/order/received", gv.getS_ip_address());

		// Both the order id (field 0) and the auth key must be nonempty, or no request is made.
		if(orderId!=null&&!orderId.isEmpty()&& gv.getAuthKey()!=null&&!gv.getAuthKey().isEmpty()) {
			final OkAsyncPost okAsyncPost = new OkAsyncPost(context, url);

			try {
				JSONObject root = new JSONObject();

				okAsyncPost.addHeader("Accept", "application/json");
				okAsyncPost.addHeader("Authorization", "Bearer "+gv.getAuthKey());
				okAsyncPost.addHeader("Device", "-1");
				okAsyncPost.addHeader("AppVersion", BuildConfig.VERSION_NAME);

				root.put("id_order", orderId);

				okAsyncPost.addBodyString(root.toString());
			} catch (Exception e) {
				Log.e("Dialog_order_accept","Error: "+e.getMessage());
			} finally {
				// Sending happens in finally, so an error building the JSON above does not by
				// itself skip the request; only okAsyncPost.isEmpty() decides.
				if (!okAsyncPost.isEmpty()) {
					okAsyncPost.doRequest(new OkAsyncPost.CustomCallback() {
						@Override
						public void onSucess(String response) {
							// The response is only logged; nothing in this dialog depends on it.
							Log.e("value", response);
							Log.i("POST", String.format("Response: %s", response));
						}

						@Override
						public void onFailure(String message) {
							Log.e("value", message);
						}
					});
				}
			}
		}
	}
}
