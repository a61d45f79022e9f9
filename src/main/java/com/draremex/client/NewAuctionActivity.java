/*
 * Shows one auction offer from gv.getAuction()[0] and repeats an alert sound every ten seconds
 * while it waits for the driver's answer, which it records as a request string. The row fields
 * read here are order id (0), address (1), optional second address (2), tariff index (3) and price
 * (4). Each answer button stops the timer, finishes the screen and writes its request into the
 * first empty slot of gv.getURL_set_auction(). It then clears the auction and the static activity
 * reference.
 */
package com.draremex.client;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.draremex.data.Global_vars;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class NewAuctionActivity extends Activity {

	/**
	 * mp is static, so it is shared by every instance. active belongs to each instance: it is set
	 * true before its timer starts, and an answer or leaving the screen sets it false.
	 */
	private static MediaPlayer mp;
	public static Thread timer;
	public boolean active = true;
	public static Activity activity = null;
	Handler handler;
	private File soundFile;
	Global_vars gv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_auction_layout);
		setTitle(getResources().getString(R.string.t_new_auction_request));
		activity = this;
		gv = (Global_vars) getApplicationContext();
		// With no auction there is nothing to show: the screen closes at once.
		if (gv.getAuction() == null || gv.getAuction().length == 0) {
			finish();
			return;
		}

		((Button) findViewById(R.id.button_ok_2min))
				.setText(gv.getButton()[0] + getString(R.string.btn_ok_min));
		((Button) findViewById(R.id.button_ok_10min))
				.setText(gv.getButton()[2] + getString(R.string.btn_ok_min));
		((Button) findViewById(R.id.button_ok_15min))
				.setText(gv.getButton()[3] + getString(R.string.btn_ok_min));

		// With both address parts set, they are joined as "first - second". With only the first,
		// it is shown alone and scrolls inside its own view, because the touch listener stops the
		// parent intercepting. With neither, finish() is called, but onCreate carries on with the
		// rest of the setup.
		TextView order_address = findViewById(R.id.order_address);
		if (gv.getAuction() != null && gv.getAuction()[0].length > 2
				&& !gv.getAuction()[0][2].equals("")) {
			order_address.setText(gv.getAuction()[0][1] + " - "
					+ gv.getAuction()[0][2]);
		} else if (gv.getAuction() != null && gv.getAuction()[0].length > 1
				&& !gv.getAuction()[0][1].equals("")) {
			order_address.setText(gv.getAuction()[0][1]);
			order_address.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					v.getParent().requestDisallowInterceptTouchEvent(true);
					return false;
				}
			});
			order_address.setMovementMethod(new ScrollingMovementMethod());
		} else {
			finish();
		}

		TextView order_tarif = findViewById(R.id.order_tarif);
		// Field 3 indexes the tariff list: "2" shows the name in gv.getTarif_list()[2][0].
		if (gv.getAuction() != null && gv.getAuction()[0].length > 3
				&& !gv.getAuction()[0][3].equals("")) {
			order_tarif.setText(getResources().getString(R.string.t_tariff)
					+ " "
					+ gv.getTarif_list()[Integer.parseInt(gv.getAuction()[0][3])][0]);
		}

		// A price of "" or "0" counts as none and hides the price field.
		if (gv.getAuction() != null && gv.getAuction()[0].length > 4
				&& !gv.getAuction()[0][4].equals("")
				&& !gv.getAuction()[0][4].equals("0")) {
			EditText order_price = findViewById(R.id.order_edit_price);
			order_price.setText(gv.getAuction()[0][4]);
			// Puts the cursor at the end of the prefilled price.
			order_price.setSelection(order_price.getText().toString().length());
		} else {
			findViewById(R.id.price_layout)
					.setVisibility(View.GONE);
		}

		// A file named auction.mp3 in gv.getS_sound_path() is preferred; play_sound falls back to
		// the raw resource when that file is missing.
		soundFile = new File(gv.getS_sound_path(), "auction.mp3");
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				play_sound();
			}
		};

		// repeat the alert sound every 10 seconds while the request is open
		active = true;
		timer = new Thread(new Runnable() {
			public void run() {
				// The first alert comes ten seconds after the screen opens. active is checked
				// again after the sleep, so an answer given meanwhile sends no further sound.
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
	}

	/**
	 * Each call stops and releases the player already held, then creates and starts a new one. Any
	 * exception, such as MediaPlayer.create returning null, is swallowed, so that alert is
	 * skipped.
	 */
	protected void play_sound() {
		try {
			if (soundFile.exists()) {
				Uri soundUri = Uri.fromFile(soundFile);
				if (mp != null && mp.isPlaying())
					mp.stop();
				if (mp != null) {
					mp.release();
					mp = null;
				}
				mp = MediaPlayer.create(this, soundUri);
				mp.start();
			} else {
				if (mp != null && mp.isPlaying())
					mp.stop();
				if (mp != null) {
					mp.release();
					mp = null;
				}
				mp = MediaPlayer.create(this, R.raw.auction);
				mp.start();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * The price is read before finish(). The first empty slot of the queue is found by scanning
	 * for null: slots [request, null, ...] give u = 1. gv.getButton()[0] supplies the minutes, and
	 * the order id is read before setAuction(null) clears it.
	 */
	public void button_ok_2min_Click(View v) {
		active = false;
		timer = null;
		EditText order_edit_price = findViewById(R.id.order_edit_price);
		String price = order_edit_price.getText().toString();
		finish();
		int u = 0;
		while (gv.getURL_set_auction()[u] != null)
			u++;

		gv.getURL_set_auction()[u] = "&set_auction=1&time="
				+ gv.getButton()[0] + "&id_order=" + gv.getAuction()[0][0]
				+ "&price=" + price + "&login=" + gv.getS_login();
		gv.setAuction(null);
		activity = null;
	}

	public void button_ok_10min_Click(View v) {
		active = false;
		timer = null;
		EditText order_edit_price = findViewById(R.id.order_edit_price);
		String price = order_edit_price.getText().toString();
		finish();
		int u = 0;
		while (gv.getURL_set_auction()[u] != null)
			u++;
		gv.getURL_set_auction()[u] = "&set_auction=1&time="
				+ gv.getButton()[2] + "&id_order=" + gv.getAuction()[0][0]
				+ "&price=" + price + "&login=" + gv.getS_login();
		gv.setAuction(null);
		activity = null;
	}

	public void button_ok_15min_Click(View v) {
		active = false;
		timer = null;
		EditText order_edit_price = findViewById(R.id.order_edit_price);
		String price = order_edit_price.getText().toString();
		finish();
		int u = 0;
		while (gv.getURL_set_auction()[u] != null)
			u++;
		gv.getURL_set_auction()[u] = "&set_auction=1&time="
				+ gv.getButton()[3] + "&id_order=" + gv.getAuction()[0][0]
				+ "&price=" + price + "&login=" + gv.getS_login();

		gv.setAuction(null);
		activity = null;
	}

	/**
	 * A refusal sends set_auction=2 with no time or price.
	 */
	public void button_cancel_Click(View v) {
		active = false;
		timer = null;
		finish();
		int u = 0;
		while (gv.getURL_set_auction()[u] != null)
			u++;
		gv.getURL_set_auction()[u] = "&set_auction=2&id_order="
				+ gv.getAuction()[0][0] + "&login=" + gv.getS_login();

		gv.setAuction(null);
		activity = null;
	}

	@Override
	protected void onResume() {
		MenuActivity.writeLastActivity(getBaseContext(),
				NewAuctionActivity.class);
		super.onResume();
	}

	/**
	 * The alert stops with the screen. Left without an answer (the back key), its player is
	 * released too and the next auction may open.
	 */
	@Override
	protected void onDestroy() {
		active = false;
		if (activity == this) {
			activity = null;
			if (mp != null) {
				mp.release();
				mp = null;
			}
		}
		super.onDestroy();
	}
}
