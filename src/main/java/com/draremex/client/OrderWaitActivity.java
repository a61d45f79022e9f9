/*
 * Runs the screen shown while waiting at an active order: it fills views from the order arrays
 * held in the shared Global_vars object, counts waiting time and offers buttons for client-in-car,
 * no client, cancel and phone. onCreate builds a worker thread, onStart starts it, and it posts a
 * message once a second to ManageHandler, which runs handlerUpdate on the main thread.
 * handlerUpdate checks the order still exists, advances the wait counters in gv, redraws the timer
 * and saves state to the "OrderWaitData" preferences. Cancel and no-client add a request string to
 * the first free slot of gv's take-order queue and write the whole queue to a private file.
 */
package com.draremex.client;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.draremex.data.Global_vars;
import com.draremex.other.OrderContentUtil;
import com.draremex.other.dialogs.DialogAccept;
import com.draremex.other.dialogs.Dialog_order_cancel_reason;
import com.draremex.other.dialogs.OnDialogAcceptCallback;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

@SuppressLint("ClickableViewAccessibility")
public class OrderWaitActivity extends AppCompatActivity implements OnDialogAcceptCallback {

	/**
	 * Application-wide object; every order field, counter and queued request this screen reads or
	 * changes goes through it.
	 */
	private Global_vars gv;
	final int DIALOG_EXIT=1;
	/**
	 * 1 means the no-client question and 2 the cancel question; read by onPrepareDialog for the
	 * title and by myClickListener for which request to queue.
	 */
	int id_button=0;
	/**
	 * Order field 14 when the order array is long enough, else null; button_phone_Click may
	 * shorten it in place.
	 */
	String phone;
	TextView textTimer,textInform;
	private Thread mThread;
	/**
	 * Set false when a leaving action ran and in onDestroy; the worker loop and handlerUpdate both
	 * stop on it.
	 */
	Boolean mActive =true;
	private ManageHandler mLocalHandler;
	/**
	 * True until the no-client delay has run out; saved in onSaveInstanceState so a recreated
	 * screen skips the delay (the delay is then 0).
	 */
	private boolean isNoClients = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_wait_layout);

		if (savedInstanceState != null && savedInstanceState.containsKey("ISNOCLIENT")) {
			isNoClients = savedInstanceState.getInt("ISNOCLIENT") == 1;
		}
		gv = ((Global_vars) getApplicationContext());
		// Marked active first so the early exit below can reset it.
		gv.setOrderWaitActive(true);

		mActive = true;

		// Leaves at once when there is no active order, or when the service counter for null
		// order-list loads is above 2 and the list is still null; the reads of the active order
		// further down rely on this return.
		if ((ServiceAction.loaded_my_order_list_is_null > 2 && gv.getMy_order_list() == null) || gv.getMy_order_active() == null) {
			gv.setOrderWaitActive(false);
			gv.resetTaximeter(4, true, Global_vars.Job.OFF);
			clearSavedDataAboutOrderWaitData();
			finish();
			return;
		}

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		findViewById(R.id.message).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e("TEST", "Start new message!");
				startActivity(new Intent(v.getContext(),NewMessageActivity.class)
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
						.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
						.putExtra(NewMessageActivity.MESSAGE_FLAG, NewMessageActivity.OWN_MESSAGE));
			}
		});

		if(getApplicationContext().getPackageName().equals("recovery.driver"))
			findViewById(R.id.message).setVisibility(View.GONE);



		final TextView textAddress=findViewById(R.id.textAddress);
		String address = gv.getMy_order_active()[1];
		// Stops the parent from taking the touch so the address can scroll inside it; returning
		// false lets the text view still handle the event.
		textAddress.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		textAddress.setMovementMethod(new ScrollingMovementMethod());
		// Field 2 is joined with " - " only when non-empty, e.g. "Main St 5" and "entrance 2" give
		// "Main St 5 - entrance 2".
		textAddress.setText(!"".equals(gv.getMy_order_active()[2])?address+" - "+gv.getMy_order_active()[2]:address);
		// Sizes are percentages of the shared text size, e.g. a text size of 100 gives 24 here.
		textAddress.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize()*24/100);
		TextView textComment=findViewById(R.id.textComment);
		textComment.setText(gv.getMy_order_active()[3]);
		textComment.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize()*20/100);
		phone=gv.getMy_order_active().length>14?gv.getMy_order_active()[14]:null;
		TextView textAdvanced=findViewById(R.id.textAdvanced);
		textAdvanced.setText(gv.getMy_order_active()[4]);
		textAdvanced.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize()*24/100);
		TextView textCarType=findViewById(R.id.textCarType);
		// Field 5 is parsed as a row index into the tariff list and column 0 of that row is shown;
		// a non-numeric field throws NumberFormatException.
		textCarType.setText(gv.getTarif_list()[Integer.parseInt(gv.getMy_order_active()[5])][0]);
		textCarType.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize()*24/100);

		textInform=findViewById(R.id.textInform);
		textInform.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize()*13/100);

		TextView textTarifAdd =findViewById(R.id.textTarifAdd);

		// Extras are listed only when the assigned order has a non-empty field 15 and the extras
		// list has entries; otherwise the view is hidden.
		if(gv.getOrder_assigned()!=null && gv.getOrder_assigned()[0].length>15 && !gv.getOrder_assigned()[0][15].equals("") && !gv.getTariff_add_list().isEmpty()){

			StringBuilder names = new StringBuilder();

			// Field 15 holds comma-separated ids matched by id against the extras list, e.g. "3,7"
			// with names A and B gives "(A, B)"; no separator follows the last id.
			String [] ids = gv.getOrder_assigned()[0][15].split(",");

			for(int i=0; i<ids.length; i++){

				for (int j = 0; j < gv.getTariff_add_list().size(); j++) {

					if(ids[i].equals(gv.getTariff_add_list(j).getId())) {

						names.append(gv.getTariff_add_list(j).getName());
						names.append(i != ids.length - 1 ? ", " : "");
					}
				}
			}

			textTarifAdd.setText(String.format("(%s)",names.toString()));
		}
		else{

			textTarifAdd.setVisibility(View.GONE);
		}

		textTarifAdd.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize()*16/100);

		Button button_phone=findViewById(R.id.button_phone);

		// && binds tighter than ||, so the button shows for a phone longer than 5 characters or
		// whenever the flag is "t".
		if(phone!=null && phone.length()>5 || gv.getT_phone_driver_client().equals("t")) button_phone.setVisibility(View.VISIBLE);
		else button_phone.setVisibility(View.GONE);

		button_phone.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize()*11/100);
		Button button_ok=findViewById(R.id.button_ok);
		button_ok.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize()*11/100);
		final Button button_noone=findViewById(R.id.button_noone);
		button_noone.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize()*11/100);
		if("recovery.driver".equals(getApplicationContext().getPackageName())){
			button_noone.setVisibility(View.GONE);
		}

		// The value is used as postDelayed's delay, which is in milliseconds; with 0 the button
		// starts enabled.
		final long secondsToShowNoClient = isNoClients ? gv.getSecondsToShowNoClient() : 0;
		button_noone.setEnabled(secondsToShowNoClient <= 0);

		if(isNoClients) {
			// Runs on the main looper since onCreate does; clearing isNoClients means a later
			// saved state skips the delay.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					button_noone.setEnabled(true);
					isNoClients = false;
				}
			}, secondsToShowNoClient);
		}

		Button button_cancel=findViewById(R.id.button_cancel);
		// "f" both disables and hides the cancel button.
		button_cancel.setEnabled(!gv.getBtn_cancel().equals("f"));
		if(!button_cancel.isEnabled()) button_cancel.setVisibility(View.GONE);
		button_cancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize()*11/100);
		final Typeface typeface = Typeface.createFromAsset(getAssets(),"fonts/DS-DIGIB.TTF");
		textTimer =findViewById(R.id.textTimer);
		textTimer.setTypeface(typeface);

		if(gv.getStyle_light()==1){
			LinearLayout LL_Wait=findViewById(R.id.LL_Wait);
			LL_Wait.setBackgroundResource(R.drawable.background_white);
			textAddress.setTextColor(Color.BLACK);
			textComment.setTextColor(Color.BLACK);
			textAdvanced.setTextColor(Color.BLACK);
			textCarType.setTextColor(Color.BLACK);
			textTimer.setTextColor(Color.BLACK);
			textInform.setTextColor(Color.BLACK);
			button_ok.setBackgroundResource(R.drawable.button_style_w_yes);
			button_ok.setTextColor(Color.parseColor("#686a6b"));
			button_noone.setBackgroundResource(R.drawable.button_style_w);
			button_noone.setTextColor(Color.parseColor("#686a6b"));
			button_phone.setBackgroundResource(R.drawable.button_style_w);
			button_phone.setTextColor(Color.parseColor("#686a6b"));
			button_cancel.setBackgroundResource(R.drawable.button_style_w_no);
			button_cancel.setTextColor(Color.parseColor("#686a6b"));
		}

		// Bound to the main looper so ticks from the worker thread update views on the UI thread;
		// the weak reference keeps queued messages from holding a finished activity.
		mLocalHandler = new ManageHandler(getApplicationContext().getMainLooper(),this);
		if(gv.getWork_service()==0) {
			startService(new Intent(this, ServiceAction.class));
		}

		// Ticks once a second until the activity is inactive (destroyed or left by a button) or the
		// tracker is on. The interrupt from onPause nearly always lands in the sleep, whose catch
		// clears it, so the client's wait keeps counting while the screen is paused or hidden, as
		// during a call.
		mThread = new Thread(() -> {

			while (mActive && !gv.isTracker_on() && !Thread.currentThread().isInterrupted()) {

				try {
					TimeUnit.SECONDS.sleep(1);
				}
				catch ( InterruptedException e ) {
					e.printStackTrace();
				}
				finally {
					// Sent in finally so a tick reaches the handler even when the sleep was
					// interrupted.
					mLocalHandler.sendEmptyMessage(ManageHandler.UI_UPDATE_MESSAGE);
				}
			}

			// Reached only when the loop ends, after onDestroy, a leaving button or the tracker.
			gv.setOrderWaitActive(false);
			clearSavedDataAboutOrderWaitData();

		});

	}

	/**
	 * Restarts the service when work_application is 1 and more than 10 000 ms passed since the
	 * stored service time; called every tick, so a restart happens at most once per 10 seconds.
	 */
	private void check_service(){
		if(gv.getWork_application()==1
				&& System.currentTimeMillis() - gv.getTime_service() > 10_000) {
			stopService(new Intent(this, ServiceAction.class));
			startService(new Intent(this, ServiceAction.class));
			gv.setTime_service(System.currentTimeMillis());
		}
	}

	@Override
	protected void onStart() {

		super.onStart();
		// The thread is created only in onCreate and set to null in onPause. It runs on through a
		// pause, so it is not restarted after one, and calling start() twice on it would throw.
		if (mThread != null)
			mThread.start();
	}

	@Override
	protected void onPause() {

		super.onPause();

		if (mThread != null && !mThread.isInterrupted())
			mThread.interrupt();

		mThread = null;
	}

	@Override
	public void onResume(){

		// Records this screen as the last activity before the superclass resumes.
		MenuActivity.writeLastActivity(getBaseContext(), OrderWaitActivity.class);
		super.onResume();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		Log.i("OrderWaitACtivity","OrderWaitACtivity onDestroy");

		// Saved wait data is cleared here only if a button already ended the wait or the tracker
		// is on; otherwise the data written each tick stays in place.
		if(!mActive || gv.isTracker_on()){

			gv.setOrderWaitActive(false);
			clearSavedDataAboutOrderWaitData();
		}

		// Stops the worker loop and makes any queued tick return early.
		mActive = false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == Activity.RESULT_OK) {

			// A missing result intent is treated as an empty bundle.
			Bundle extra = data!=null?data.getExtras():new Bundle();

			if( requestCode == Dialog_order_cancel_reason.REQUEST_CODE_OK)  {

				// The reason is appended straight after the order id with no separator added here;
				// missing or empty becomes "".
				String reason = extra != null && extra.containsKey(Dialog_order_cancel_reason.BUNDLE_RESULT)?extra.getString(Dialog_order_cancel_reason.BUNDLE_RESULT):null;



				if(reason==null || reason.isEmpty()){

					reason = "";
				}

				final Random random = new Random();
				int i = 0;

				// Finds the first null slot; when the queue is full it stops at the last index and
				// overwrites it, e.g. length 10 all filled gives slot 9.
				while (gv.getURL_take_order_list()[i] != null && i < gv.getURL_take_order_list().length - 1) {
					i++;
				}


				gv.getURL_take_order_list()[i] = "&take_order=5&id_order="+gv.getId_order_select()+reason+"&tzt="+gv.getTZtimeEncode();
				// A random 0 to 998 value is stored beside the request in the parallel id list.
				gv.getURL_take_order_id_list()[i] = String.valueOf(random.nextInt(999));

				// The whole queue is rewritten, not just the new entry.
				writeOrderListToFile(gv.getF_take_order());

				gv.setOrderWaitActive(false);
				gv.setMy_order_active(null);
				gv.resetTaximeter(4, true, Global_vars.Job.OFF);
				// Ends the worker loop before finishing.
				mActive =false;
				clearSavedDataAboutOrderWaitData();
				finish();
			}
		}
	}
	/**
	 * Back is consumed, so the screen is left only through its buttons or the order checks.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	public void button_ok_Click(View v){

		// With confirmation, DialogAccept calls back onAccept, which does the same as the else
		// branch.
		if(gv.isConfirmationRequired()) {

			DialogAccept dialog = DialogAccept.newInstance();
			dialog.show(getSupportFragmentManager(), "DialogAccept");
		} else {

			OrderContentUtil util = new OrderContentUtil(this);
			util.setClientInAfterWait(gv);
			finish();
		}

	}

	public void button_cancel_Click(View v){

		if(gv.isConfirmationRequired()) {

			// With confirmation the cancel goes through the reason screen and is queued in
			// onActivityResult; without it a yes/no dialog asks first.
			startActivityForResult(new Intent(this, Dialog_order_cancel_reason.class)
							.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
							.putExtra(Dialog_order_cancel_reason.ACTIVITY_FLAG, Dialog_order_cancel_reason.ACTIVITY_WAIT_FLAG),
					Dialog_order_cancel_reason.REQUEST_CODE_OK);
		}
		else{
		
			id_button=2;
			showDialog(DIALOG_EXIT);
		}
	}
	public void button_noone_Click(View v){
		id_button=1;
		showDialog(DIALOG_EXIT);
	}
	public void button_phone_Click(View v){
		// With flag "t" no call is dialed; a set_phone_to_client request for order field 0 is
		// stored in gv instead.
		if(gv.getT_phone_driver_client().equals("t")){
			gv.setURL_set_phone_to_client("&set_phone_to_client=1&id_order="+gv.getMy_order_active()[0]);
		}
		else {
			if (phone != null && !phone.equals("") && phone.length() > 5) {
				// Strips a leading country code but keeps the next digit, e.g. "380501234567"
				// becomes "0501234567" and "+380501234567" also becomes "0501234567".
				if (phone.substring(0, 3).equals("380")) {
					phone = phone.substring(2, phone.length());
				} else if (phone.substring(0, 4).equals("+380")) {
					phone = phone.substring(3, phone.length());
				}

				if (phone.substring(0, 3).equals("370")) {
					phone = phone.substring(2, phone.length());
				} else if (phone.substring(0, 4).equals("+370")) {
					phone = phone.substring(3, phone.length());
				}

				// ACTION_DIAL only opens the dialer with the number filled in; the number is
				// URI-encoded so characters like "+" survive.
				startActivity(new Intent(Intent.ACTION_DIAL).setData(Uri.parse("tel:" + Uri.encode(phone))));
			} else
				Toast.makeText(OrderWaitActivity.this, getResources().getString(R.string.t_wrong_number), Toast.LENGTH_LONG).show();
		}

	}
	/**
	 * Managed dialogs are built once per id, so the per-use title is set in onPrepareDialog before
	 * each show.
	 */
	protected Dialog onCreateDialog(int id) {
		if (id == DIALOG_EXIT) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.t_ask_client_in_car);
			builder.setIcon(android.R.drawable.ic_dialog_info);
			builder.setPositiveButton(R.string.btn_yes, myClickListener);
			builder.setNegativeButton(R.string.btn_no, myClickListener);
			return builder.create();
		}
		return super.onCreateDialog(id);
	}

	protected void onPrepareDialog(int id, Dialog dialog){
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_EXIT) {
			// Any other id_button value keeps the title set at creation.
			switch (id_button){
			case 1: dialog.setTitle(R.string.t_ask_noone);
			break;
			case 2: dialog.setTitle(R.string.t_ask_cancel_order);
			break;
			}
		}
	}


	/**
	 * Yes queues request 4 for no-client, which keeps the screen and order active, or request 5
	 * for cancel, which ends the order and the screen; No does nothing.
	 */
	DialogInterface.OnClickListener myClickListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case Dialog.BUTTON_POSITIVE:
				final Random random = new Random();
				int i = 0;
				while(gv.getURL_take_order_list()[i]!=null && i < gv.getURL_take_order_list().length - 1){
					i++;
				}
				if(id_button==1){
					gv.getURL_take_order_list()[i] = "&take_order=4&id_order="+gv.getId_order_select()+"&tzt="+gv.getTZtimeEncode();
					gv.getURL_take_order_id_list()[i] = String.valueOf(random.nextInt(999));
					writeOrderListToFile(gv.getF_take_order());
					// The screen stays open, so the next tick's saveDataAboutOrderWaitData writes
					// the data again.
					clearSavedDataAboutOrderWaitData();
				}
				else if(id_button==2){
					gv.getURL_take_order_list()[i] = "&take_order=5&id_order="+gv.getId_order_select()+"&tzt="+gv.getTZtimeEncode();
					gv.getURL_take_order_id_list()[i] = String.valueOf(random.nextInt(999));
					writeOrderListToFile(gv.getF_take_order());
					gv.setOrderWaitActive(false);
					mActive =false;
					gv.setMy_order_active(null);
					gv.resetTaximeter(4, true, Global_vars.Job.OFF);
					clearSavedDataAboutOrderWaitData();
					finish();
				}
				break;
			case Dialog.BUTTON_NEGATIVE:
				break;
			}
		}
	};

	/**
	 * Clears every key, then writes defaults; putString with null removes that key, and apply
	 * writes asynchronously.
	 */
	public void clearSavedDataAboutOrderWaitData()
    {
        SharedPreferences.Editor ed = getSharedPreferences("OrderWaitData",MODE_PRIVATE).edit();
        ed.clear();
        ed.putString("My_order_active",null);
        ed.putInt("Time_client_wait", 0);
        ed.putInt("Time_wait",0);
        ed.putBoolean("OrderWaitActive", false);
        ed.putString("Id_order_select", "0");
        ed.apply();
    }
    /**
     * Rewrites the whole store; order fields are joined each followed by "|", e.g. ["12","Main"]
     * gives "12|Main|", and ORDER is written only when there was an active order.
     */
    public void saveDataAboutOrderWaitData()
    {
        SharedPreferences.Editor ed = getSharedPreferences("OrderWaitData",MODE_PRIVATE).edit();
        ed.clear();

        StringBuilder order = new StringBuilder();

        if(gv.getMy_order_active()!=null)
        for (String s : gv.getMy_order_active()) {

            order.append(s);
            order.append("|");
        }

        if(order.length()>0){
            ed.putString("ORDER", order.toString());
        }

        ed.putInt("Time_client_wait",gv.getTime_client_wait());
        ed.putInt("Time_wait",gv.getTime_wait());
        ed.putBoolean("OrderWaitActive",gv.getOrderWaitActive());
        if(gv.getId_order_select()!=null)
        ed.putString("Id_order_select", gv.getId_order_select());
        ed.apply();
    }
    /**
     * Writes queue entries up to the first null as "request|id|", joined by "\r\n", e.g.
     * "a|17|\r\nb|5|"; MODE_PRIVATE replaces the file, and any other file name writes nothing.
     */
    public void writeOrderListToFile(String file) {
        String data="";
        try {

            if (file.equals(gv.getF_take_order())) {
                FileOutputStream outputStream = openFileOutput(gv.getF_take_order(), Context.MODE_PRIVATE);
                for (int i = 0; i < gv.getURL_take_order_list().length; i++) {
                    if (gv.getURL_take_order_list()[i] == null) {
                        break;
                    } else if (data == "")
                        data = gv.getURL_take_order_list()[i] + "|" + gv.getURL_take_order_id_list()[i] + "|";
                    else
                        data = data + "\r\n" + gv.getURL_take_order_list()[i] + "|" + gv.getURL_take_order_id_list()[i] + "|";
                }
                // getBytes uses the platform default charset.
                outputStream.write(data.getBytes());

                outputStream.close();
            } else if (file.equals(gv.getF_left_order())) {

                FileOutputStream outputStream = openFileOutput(gv.getF_left_order(), Context.MODE_PRIVATE);
                for (int i = 0; i < gv.getURL_left_order().length; i++) {
                    if (gv.getURL_left_order()[i] == null) {
                        break;
                    } else if (data.isEmpty())
                        data = gv.getURL_left_order()[i] + "|" + gv.getURL_left_order_id()[i] + "|";
                    else
                        data = data + "\r\n" + gv.getURL_left_order()[i] + "|" + gv.getURL_left_order_id()[i] + "|";
                }
                outputStream.write(data.getBytes());

                outputStream.close();
            }
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putInt("ISNOCLIENT",isNoClients ? 1 : 0);
	}

	@Override
	public void onAccept(DialogFragment dialog, Global_vars gv) {
		OrderContentUtil util = new OrderContentUtil(OrderWaitActivity.this);
		util.setClientInAfterWait(gv);
		dialog.dismiss();
		finish();
	}

	@Override
	public void onReject(DialogFragment dialog) {
		dialog.dismiss();
	}

	/**
	 * Static so it holds no implicit reference to the activity.
	 */
	private static class ManageHandler extends Handler {

		private static final int UI_UPDATE_MESSAGE = 2001;
		private final WeakReference<OrderWaitActivity> activityRef;

		ManageHandler(Looper looper, OrderWaitActivity parent) {

			super(looper);
			this.activityRef = new WeakReference<>(parent);
		}

		public void handleMessage(Message msg) {

			final OrderWaitActivity parent = activityRef.get();

			// Ticks arriving after the activity was collected are dropped.
			if(parent != null && msg.what == UI_UPDATE_MESSAGE) {

				parent.handlerUpdate();
			}
		}
	}

    /**
     * Runs once per tick on the main thread: service check, order existence check, wait counting,
     * timer and inform text, then saving state.
     */
    private void handlerUpdate() {

        // Returns before anything is saved once the wait has ended.
        if(!mActive || gv.isTracker_on())
            return;

        check_service();

        if(gv.getMy_order_list()!=null && gv.getMy_order_active()!=null) {
            boolean t_remove_order = true;

            for (int i = 0; i < gv.getMy_order_list().length; i++) {
                // The active order is kept only if its field 0 matches field 0 of some listed
                // order; otherwise the screen ends with log error 3.
                if (gv.getMy_order_list()[i][0].equals(gv.getMy_order_active()[0])) {
                    t_remove_order = false;
                }
            }
            if (t_remove_order) {
                gv.setOrderWaitActive(false);
                gv.setMy_order_active(null);
                gv.setLog_error(3);
                clearSavedDataAboutOrderWaitData();
                finish();
                return;
            }
        }
        else if ( ServiceAction.loaded_my_order_list_is_null > 2 ) {

            gv.setOrderWaitActive(false);
            gv.setMy_order_active(null);
            gv.setLog_error(4);
            clearSavedDataAboutOrderWaitData();
            gv.setTime_client_wait(0);
            gv.setTime_wait(0);
            gv.setOrderWaitActive(false);
            gv.setId_order_select("0");
            finish();
            return;
        }

        boolean t_start = false;

        // A field 4 longer than one character is read as a "yyyy-MM-dd HH:mm:ss" time and client
        // wait grows 1000 ms per tick only after it passes; a parse failure skips counting but
        // still marks t_start.
        if(gv.getMy_order_active()!=null && gv.getMy_order_active()[4]!=null && gv.getMy_order_active()[4].length()>1){

            String date_order = gv.getMy_order_active()[4];
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date date;

            try {
                date = dateFormat.parse(date_order);
                Date currentDate = new Date(System.currentTimeMillis());
                if (currentDate.getTime() > date.getTime()) gv.setTime_client_wait(gv.getTime_client_wait() + 1000);

            } catch (Exception e) {
                e.printStackTrace();
            }
            t_start = true;
        }
        else if(gv.getT_start_time_from_phoned().equals("f") ||
                (gv.getT_start_time_from_phoned().equals("t") && gv.getMy_order_active().length>20 && gv.getMy_order_active()[20].length()>0)){

            gv.setTime_client_wait(gv.getTime_client_wait() + 1000);
        }


        // Past the allowed client wait, given in minutes, Time_wait grows by one per tick, e.g. 5
        // minutes gives 300 000 ms before it starts.
        if (gv.getTime_client_wait() > (gv.getT_time_client_wait()*60*1000)) {

            gv.setTime_wait(gv.getTime_wait()+1);
        }
        else if(t_start && gv.getT_adv_downtime().equals("t")) {

            String date_order = gv.getMy_order_active()[4];
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date date;

            try {
                date = dateFormat.parse(date_order);
                Date currentDate = new Date(System.currentTimeMillis());
                if (currentDate.getTime() > date.getTime()) {
                    gv.setTime_wait(gv.getTime_wait() + 1);
                    gv.setTime_client_wait(gv.getTime_wait() * 1000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if(gv.getT_time_wait()<0){
            // A negative T_time_wait stores this request string in gv.
            gv.setURL_get_setup("&log_in=2");
        }

        int millis = gv.getTime_client_wait();
        Date date = new Date(millis);
        SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        // Milliseconds are shown as a duration by formatting them as a GMT time of day, e.g. 3 725
        // 000 shows "01:02:05"; it wraps after 24 hours.
        df.setTimeZone(TimeZone.getTimeZone("GMT"));
        textTimer.setText(df.format(date));

        // Field 20 is reparsed and shown as HH:mm after the client-phone label; a parse failure
        // leaves the old text.
        if(gv.getMy_order_active()!=null && gv.getMy_order_active().length>20 && gv.getMy_order_active()[20].length()>0){
            String phonedAt = gv.getMy_order_active()[20];
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            SimpleDateFormat dateFormatOut = new SimpleDateFormat("HH:mm", Locale.getDefault());

            try {
                Date dateIn =  dateFormat.parse(phonedAt);
                textInform.setText(String.format("%s %s", getString(R.string.t_client_phone),dateFormatOut.format(dateIn)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else textInform.setText("");

        // Saved every tick so the stored counters track the shared ones.
        saveDataAboutOrderWaitData();
    }
}
