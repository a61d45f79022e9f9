/*
 * Shows a three-tab screen for the driver: account payment history, order history and rating.
 * Account and rating data are not fetched here. The account page query is written into the shared
 * Global_vars object gv, and a background thread that ticks once a second makes the main-thread
 * handler run checkAndUpdate, which reads the account, balance and rating results from gv, shows
 * them and clears them. Order history is requested directly with OkAsyncPost from three stats
 * endpoints: days, a summary for a date range, and the orders in a range. One ListView switches
 * between the day list and the order list, with first_list telling which one is shown and
 * stop_scroll holding back paging while a request is pending.
 */
package com.draremex.client;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.draremex.data.Global_vars;
import com.draremex.http.net.OkAsyncPost;
import com.draremex.other.AccountListAdapter;
import com.draremex.other.AdapterOrderHistory;
import com.draremex.other.AdapterOrderHistory_perDay;
import com.draremex.other.PayLink;
import com.draremex.other.RatingListAdapter;
import com.draremex.other.dialogs.Dialog_order_accept;
import com.draremex.other.dialogs.Dialog_order_accept_adv;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountAndRatingActivity extends Activity {

	/**
	 * Application object cast in onCreate; the shared store through which this screen exchanges
	 * account pages, balance, rating, service timestamps and assigned-order data.
	 */
	Global_vars gv;
	/**
	 * Intent extra naming the tab to open; indexes follow the setupTab order, so 0 is payment, 1
	 * is orders and 2 is rating.
	 */
	public static final String BUNDLE_KEY_OPEN = "PERIOD";

	Thread timer;
	boolean active = true;

	/**
	 * Bundle keys used by onSaveInstanceState and read back in onCreate.
	 */
	private static final String STATE_PAGE = "PageBundle";
	private static final String STATE_LOAD_PAGE = "LoadPageBundle";
	private static final String STATE_IS_LOADING = "IsLoadNewPageBundle";

	/**
	 * True from the moment an account page is requested until updateAccountList receives non-null
	 * rows; while true, onScroll asks for no further page.
	 */
	private boolean mIsLoading = false;
	/**
	 * One-based number of the last account page requested; it is saved and restored so paging
	 * continues after recreation.
	 */
	private int mLoadPage = 1;
	private AccountListAdapter mAccountAdapter;

	/**
	 * Range shown in the header in dd.MM.yyyy form; it is converted to yyyy-MM-dd before each
	 * request.
	 */
	private String date_start, date_end;
	/**
	 * Rows behind mAdapter_perDay; page 1 replaces the list and later pages are appended to it.
	 */
	private List<AdapterOrderHistory_perDay.Response> resp;
	/**
	 * Rows behind adapter_each_order, filled the same way as resp.
	 */
	private List<AdapterOrderHistory.Responses> resp1;
	private AdapterOrderHistory_perDay mAdapter_perDay; 
	private AdapterOrderHistory adapter_each_order;
	ListView listHistory_orders;
	/**
	 * True while listHistory_orders shows the per-day list, false while it shows the orders of a
	 * chosen day or range.
	 */
	private boolean first_list = true;
	/**
	 * True when no history page request is pending; the scroll listener only requests a page while
	 * it is true.
	 */
	private boolean stop_scroll = true;
	/**
	 * Total order count for the current range, taken from ordersByPeriod; paging the order list
	 * stops once the visible end reaches it.
	 */
	private int current_count = 0;


	/**
	 * Saves the account paging state and rows so a recreated activity can show them without
	 * refetching page 1.
	 */
	@Override
	protected void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(STATE_IS_LOADING,  mIsLoading);
		outState.putInt(STATE_LOAD_PAGE,  mLoadPage);

		// Rows are saved only when there are some, so onCreate's emptiness check still decides
		// whether to start loading from page 1.
		if (mAccountAdapter != null && !mAccountAdapter.isEmpty())
			outState.putParcelableArrayList(STATE_PAGE, mAccountAdapter.getData());
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.account_and_rating);

		findViewById(R.id.pay_sys).setSelected(true);
		mAccountAdapter = new AccountListAdapter(this);

		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey(STATE_IS_LOADING))
				mIsLoading = savedInstanceState.getBoolean(STATE_IS_LOADING);

			if (savedInstanceState.containsKey(STATE_LOAD_PAGE))
				mLoadPage = savedInstanceState.getInt(STATE_LOAD_PAGE);

			// Restoring rows makes the adapter non-empty, which skips the initial page-1 request
			// further down.
			if (savedInstanceState.containsKey(STATE_PAGE)) {
				ArrayList data =
						savedInstanceState.getParcelableArrayList(STATE_PAGE);

				mAccountAdapter.setDataChanged(data);
			}
		}

		Bundle extras = getIntent().getExtras();
		int tabIndex = 0;
		if (extras != null) {
			if (extras.containsKey(BUNDLE_KEY_OPEN))
				tabIndex = extras.getInt(BUNDLE_KEY_OPEN);
		}

		// gv must be set before setupTab, because createTabView reads the style from it.
		gv = (Global_vars)getApplicationContext();

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		TabHost tabs = findViewById(android.R.id.tabhost);

		// A TabHost found by id needs setup() before tabs can be added to it.
		tabs.setup();
		tabs.getTabWidget().setDividerDrawable(R.drawable.tab_divider);

		setupTab(tabs, getString(R.string.tab_name_payment), R.id.tab1, R.drawable.ic_wallet);
		setupTab(tabs, getString(R.string.tab_name_orders), R.id.tab2, R.drawable.ic_playlist);
		setupTab(tabs, getString(R.string.tab_name_rating), R.id.tab3, R.drawable.ic_thumb);

		for (int i = 0; i < tabs.getTabWidget().getTabCount(); i++) {
			TextView tv = tabs.getTabWidget().getChildTabViewAt(i).findViewById(R.id.tabsText);
			// Tab label size scales a 12sp base by gv's text size percentage with integer
			// division, e.g. 150 gives 1800 / 100 = 18sp.
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize() * 12 / 100);
			tv.setText(tv.getText(), BufferType.SPANNABLE);
		}

		// Selected only after all three tabs exist, so an index from the intent extra can reach
		// any of them.
		tabs.setCurrentTab(tabIndex);

		findViewById(R.id.pay_sys).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPaymentSystems(v.getContext(), gv).show();
			}
		});

		// Light style swaps backgrounds to white variants and turns text black; the dark style
		// keeps the layout defaults.
		if (gv.getStyle_light() == 1) {

			findViewById(R.id.ll_order).setBackgroundResource(R.drawable.background_white);

			findViewById(R.id.LL_Account).setBackgroundResource(R.drawable.background_white);
			((TextView) findViewById(R.id.textAccount)).setTextColor(Color.BLACK);

			findViewById(R.id.LL_Rating).setBackgroundResource(R.drawable.background_white);
			((TextView) findViewById(R.id.text_rating)).setTextColor(Color.BLACK);
			((TextView) findViewById(R.id.rating_text)).setTextColor(Color.BLACK);
			((TextView) findViewById(R.id.rating100_text)).setTextColor(Color.BLACK);

			((TextView) findViewById(R.id.last_rates)).setTextColor(Color.BLACK);

			((TextView) findViewById(R.id.order_his_textDate_Start)).setTextColor(getApplicationContext().getResources().getColorStateList(R.color.text_hover_white));

			((TextView) findViewById(R.id.order_his_textDate__)).setTextColor(Color.BLACK);

			((TextView) findViewById(R.id.order_his_textDate_End)).setTextColor(getApplicationContext().getResources().getColorStateList(R.color.text_hover_white));

			findViewById(R.id.order_his_layoutDate).setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.round_corners_white));

			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
				findViewById(R.id.order_his_img).setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.calendar_range_white));}
        }

		final ListView listAccount = findViewById(R.id.listAccount);
		listAccount.setAdapter(mAccountAdapter);

		listAccount.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Skips paging before the adapter is attached or while it has no rows, since an
				// empty list would always look scrolled to its end.
				if (listAccount.getAdapter() == null)
					return;

				if (listAccount.getAdapter().getCount() == 0)
					return;

				// True when the last visible row is the last row, e.g. first 5 plus 10 visible
				// against 15 in total.
				boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount;

				// Nothing is sent from here: the page query is only stored in gv, and mIsLoading
				// stays true until updateAccountList receives non-null account info from gv.
				if (loadMore && !mIsLoading) {
					mLoadPage += 1;

					mIsLoading = true;
					gv.setURL_get_account_info(String.format("&get_account_info=1&page=%s", mLoadPage));

					Log.e("TEST", "Time to load page: " + mLoadPage);

					findViewById(R.id.loading).setVisibility(View.VISIBLE);
				}
			}
		});

		final ListView listRating = findViewById(R.id.ratingList);
		listRating.setAdapter(new RatingListAdapter(this));

		clearOrderHideSet();

		// Created on the main thread in onCreate, so handleMessage and every view change it makes
		// run on the UI thread.
		@SuppressLint("HandlerLeak")
		Handler handler = new Handler(){
			public void handleMessage(Message msg) {
				checkAndUpdate(listAccount, listRating);
				check_service();
			}
		};

		// The UI is refreshed by polling. Once a second this thread posts an empty message, and
		// the handler reads whatever results are in gv on the main thread. The loop ends when
		// active becomes false in onDestroy or on Back from the day list.
		timer = new Thread(new Runnable(){
			public void run() {
				while(active){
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

		// загрузку начинаем с 1 страницы, только если сохраненных данных нет
		if (mAccountAdapter.isEmpty()) {
			mLoadPage = 1;
			gv.setURL_get_account_info(String.format("&get_account_info=1&page=%s", 1));

			findViewById(R.id.loading).setVisibility(View.VISIBLE);
		}

		// Starts ServiceAction when gv reports it is not working.
		if(gv.getWork_service() == 0) {
			Intent intent = new Intent(this, ServiceAction.class);
			startService(intent);
		}

		changeTextSize();

		// Fills the order history tab with the first page of days as soon as the screen opens.
		Driver_statistics_by_day(1);

		// The date range header stays hidden until a day or range of orders is shown.
		findViewById(R.id.order_his_layoutDate).setVisibility(View.INVISIBLE);

		listHistory_orders = findViewById(R.id.list_ord_his);

		listHistory_orders.setOnItemClickListener(new OnItemClickListener()  {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Clicks only act in day mode; in order mode the rows are orders and a tap does
				// nothing.
				if (first_list) {
					// Clearing the adapter empties the list at once, so day rows are not shown
					// while the chosen day's orders load.
					listHistory_orders.setAdapter(null);
					mAdapter_perDay.notifyDataSetChanged();
					Driver_statistics_each_order_period(resp.get(position).getDay(), resp.get(position).getDay(), 1);
					first_list = false;

					// The row's day comes as yyyy-MM-dd and is turned into dd.MM.yyyy for the
					// header; start and end are the same day.
					long dayMillis = DateToMill(resp.get(position).getDay(), "yyyy-MM-dd");
					date_end = date_start = getDate(dayMillis, "dd.MM.yyyy");
					((TextView) findViewById(R.id.order_his_textDate_Start)).setText(date_start);
					((TextView) findViewById(R.id.order_his_textDate_End)).setText(date_end);

					// Fetches the count, distance, commission and price summary for the same
					// single day.
					Driver_statistics_for_the_period(resp.get(position).getDay(), resp.get(position).getDay());
				}
			}
		});

		listHistory_orders.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				// Order mode pages when the last row is visible, the list is longer than the
				// screen and its end differs from current_count; e.g. 3 + 7 = 10 rows with a count
				// of 25 asks page 10 / 10 + 1 = 2, and the end reaching 25 stops it.
				if (!first_list) {
					if (stop_scroll) {

						if (firstVisibleItem + visibleItemCount == totalItemCount
								&& visibleItemCount < totalItemCount
								&& current_count != (firstVisibleItem + visibleItemCount)) {
							// stop_scroll stays false until the response runs on the UI thread.
							// This keeps one scroll gesture from sending the same page request
							// repeatedly. A failed request resets it too.
							stop_scroll = false;

							// Header dates are parsed back from dd.MM.yyyy and sent as yyyy-MM-dd.
							String date1 = getDate(DateToMill(date_start, "dd.MM.yyyy"), "yyyy-MM-dd");
							String date2 = getDate(DateToMill(date_end, "dd.MM.yyyy"), "yyyy-MM-dd");

							findViewById(R.id.loading2).setVisibility(View.VISIBLE);

							int page = ((firstVisibleItem + visibleItemCount) / 10) + 1;
							Driver_statistics_each_order_period(date1, date2, page);
						}
					}
				}
				if (first_list) {
					if (stop_scroll) {

						// Day mode needs the row total to be a multiple of 10: 20 rows ask page 3,
						// while 23 rows mean the last page came back short, so nothing more is
						// requested.
						if (firstVisibleItem + visibleItemCount == totalItemCount
								&& visibleItemCount < totalItemCount && totalItemCount % 10 == 0) {
							stop_scroll = false;

							findViewById(R.id.loading2).setVisibility(View.VISIBLE);

							int page = ((firstVisibleItem + visibleItemCount) / 10) + 1;
							Driver_statistics_by_day(page);
						}
					}
				}
			}
		});

		// Each header date opens a picker that edits only that end of the range.
		findViewById(R.id.order_his_textDate_Start).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				get_Datepicker(R.id.order_his_textDate_Start);
			}
		});

		findViewById(R.id.order_his_textDate_End).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
			get_Datepicker(R.id.order_his_textDate_End);
			}
		});
	}

	/**
	 * Removes the stored ordersHide entry; commit writes it synchronously before the screen
	 * carries on.
	 */
	private void clearOrderHideSet() {
		getSharedPreferences("ORDERS_HIDE_PREF_NAME", Context.MODE_PRIVATE).edit().remove("ordersHide").commit();
	}

	/**
	 * Each size is a base sp value times gv's text size percentage divided by 100 in integer math,
	 * e.g. a percentage of 100 leaves the 22sp account title at 22sp.
	 */
	private void changeTextSize() {

		int smallSize = ((18 * gv.getTextSize()) / 100);

		((TextView) findViewById(R.id.textAccount)).setTextSize(TypedValue.COMPLEX_UNIT_SP, ((22 * gv.getTextSize()) / 100));
		((android.widget.Button) findViewById(R.id.pay_sys)).setTextSize(TypedValue.COMPLEX_UNIT_SP, ((14 * gv.getTextSize()) / 100));

		//в историйзаказов
		if (findViewById(R.id.order_his_img) != null) {
			// Square calendar icon of 28sp scaled, converted to pixels for the layout params.
			findViewById(R.id.order_his_img).getLayoutParams().height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, ((28 * gv.getTextSize()) / 100), getApplicationContext().getResources().getDisplayMetrics());
		}
		if (findViewById(R.id.order_his_img) != null) {
			findViewById(R.id.order_his_img).getLayoutParams().width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, ((28 * gv.getTextSize()) / 100), getApplicationContext().getResources().getDisplayMetrics());
		}
		//в деталях заказа по периоду
		if (findViewById(R.id.order_his_img) != null) {
			findViewById(R.id.order_his_img1_per_period).getLayoutParams().height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, smallSize, getApplicationContext().getResources().getDisplayMetrics());
		}
		if (findViewById(R.id.order_his_img) != null) {
			findViewById(R.id.order_his_img1_per_period).getLayoutParams().width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, smallSize, getApplicationContext().getResources().getDisplayMetrics());
		}

		((TextView) findViewById(R.id.order_his_orders_per_period)).setTextSize(smallSize);
		((TextView) findViewById(R.id.orders_his_distance_per_period)).setTextSize(smallSize);
		((TextView) findViewById(R.id.order_his_comission_per_period)).setTextSize(smallSize);
		((TextView) findViewById(R.id.order_his_sumtext_per_period)).setTextSize(((14 * gv.getTextSize()) / 100));
		((TextView) findViewById(R.id.order_his_sum_per_period)).setTextSize(((32 * gv.getTextSize()) / 100));

		// Underlining marks both dates as tappable fields.
		TextView text = findViewById(R.id.order_his_textDate_Start);
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, ((26 * gv.getTextSize()) / 100));
		text.setPaintFlags(text.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		TextView text1 = findViewById(R.id.order_his_textDate_End);
		text1.setTextSize(TypedValue.COMPLEX_UNIT_SP, ((26 * gv.getTextSize()) / 100));
		text1.setPaintFlags(text1.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		((TextView) findViewById(R.id.order_his_textDate__)).setTextSize(TypedValue.COMPLEX_UNIT_SP, ((26 * gv.getTextSize()) / 100));

		((TextView) findViewById(R.id.text_rating)).setTextSize(TypedValue.COMPLEX_UNIT_SP, ((22 * gv.getTextSize()) / 100));
		((TextView) findViewById(R.id.rating)).setTextSize(TypedValue.COMPLEX_UNIT_SP, ((32 * gv.getTextSize()) / 100));
		((TextView) findViewById(R.id.rating_text)).setTextSize(TypedValue.COMPLEX_UNIT_SP, ((14 * gv.getTextSize()) / 100));
		((TextView) findViewById(R.id.rating100)).setTextSize(TypedValue.COMPLEX_UNIT_SP, ((32 * gv.getTextSize()) / 100));
		((TextView) findViewById(R.id.rating100_text)).setTextSize(TypedValue.COMPLEX_UNIT_SP, ((14 * gv.getTextSize()) / 100));

		((TextView) findViewById(R.id.last_rates)).setTextSize(TypedValue.COMPLEX_UNIT_SP, ((14 * gv.getTextSize()) / 100));
	}
	/*
	 * проверяем в фоне работу сервиса
	 */
	private void check_service() {
		// Runs on every tick: when the app is marked working and the service timestamp is older
		// than 10 seconds (1000 * 10 ms), the service is restarted and the timestamp reset, so the
		// next restart waits at least another 10 seconds.
		if(gv.getWork_application() == 1)
			if(System.currentTimeMillis()-gv.getTime_service() > 1000*10){
				stopService(new Intent(this, ServiceAction.class));
				Intent intent = new Intent(this, ServiceAction.class);
				startService(intent);
				gv.setTime_service(System.currentTimeMillis());
			}
	}

	@Override
	public void onResume() {
		// Records this screen as the last one opened before the standard resume work.
		MenuActivity.writeLastActivity(getBaseContext(),AccountAndRatingActivity.class);
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		if (keyCode == KeyEvent.KEYCODE_BACK && first_list) {
			// Back from the day list stops the polling thread and drops the cached rating, so it
			// is not shown the next time this screen opens; from a day's orders it stays.
			active = false;

			gv.setTempAccount_rating(null);
		}


		return super.onKeyDown(keyCode, msg);
	}

	/**
	 * lists[0] is the account list and lists[1] the rating list, in the order the handler passes
	 * them. Each gv value is cleared after use, so every result is shown once.
	 */
	private void checkAndUpdate(ListView... lists) {
		// The payment button appears only when gv holds at least one payment service.
		findViewById(R.id.pay_sys).setVisibility( gv.getTaxiPayService().isEmpty() ? View.GONE : View.VISIBLE);

		updateAccountList(lists[0], gv.getAccount_info());
		gv.setAccount_info(null);

		if(gv.getAccount_balance() != null) {
			TextView textAccount = findViewById(R.id.textAccount);
			// At most two decimals, e.g. 1234.5678 becomes 1234.57; a comma produced by the locale
			// is replaced with a dot.
			DecimalFormat df = new DecimalFormat("#.##");

			String balance  = df.format(Double.parseDouble(gv.getAccount_balance()[0][0]));

			textAccount.setText(String.format("%s  %s", getString(R.string.t_account), balance.replace(",", ".")));

			gv.setAccount_balance(null);
		}

		// Passed even when null; updateRatesList then falls back to the cached rating.
		updateRatesList(lists[1], gv.getAccount_rating());
		gv.setAccount_rating(null);

		check_my_order();
	}

	/**
	 * Opens an order dialog once per update: the update flag is cleared first, and only dialog
	 * type 0 gets here. A row with a non-null field 13 equal to "1", or gv's auto-calc time flag
	 * "t", picks the advanced dialog; otherwise the plain one.
	 */
	private void check_my_order() {

		if(gv.getOrder_assigned() != null && gv.getUpdate_http() && gv.getAssign_order_dialog_type() == 0){
			gv.setUpdate_http(false);

			if(gv.getOrder_assigned()[0].length > 13 && gv.getOrder_assigned()[0][13] != null){

				if(gv.getOrder_assigned()[0][13].equals("1") || gv.getAuto_calc_time_arriving().equals("t")){
					startActivity(new Intent(this, Dialog_order_accept_adv.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
				}else {
					startActivity(new Intent(this, Dialog_order_accept.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
				}
			}else {
				startActivity(new Intent(this, Dialog_order_accept.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
			}
		}
	}

	/**
	 * Null means no new page has arrived; otherwise the loading flag is cleared, the rows go to
	 * the adapter and the footer spinner is hidden.
	 */
	private void updateAccountList(ListView lvAccount, String[][] dg_list) {
		if (dg_list == null)
			return;

		mIsLoading = false;

		AccountListAdapter adapter = (AccountListAdapter)lvAccount.getAdapter();
		adapter.setDataChanged(dg_list);

		findViewById(R.id.loading).setVisibility(View.GONE);
	}

	//если мы получили нулл, то показываем последнее хранимое значение
	private void updateRatesList(ListView lvRates, String[][] dg_rating) {

		// A null result with a cache shows the cache; any other result, null included, becomes the
		// new cache, so nothing is shown until a first rating arrives.
		if (dg_rating == null && gv.getTempAccount_rating() != null){
			dg_rating = gv.getTempAccount_rating();
		}
		else {
			gv.setTempAccount_rating(dg_rating);
		}

		if (dg_rating != null) {
			RatingListAdapter adapter = (RatingListAdapter)lvRates.getAdapter();
			adapter.setDataChanged(dg_rating);

			// Row 0 holds the main rating in column 0 and the rating-out-of-100 text in column 1;
			// the label prints the stored double, e.g. 4.5 as "4.5 ".
			gv.setAccount_main_rating(Double.parseDouble(dg_rating[0][0]));

			((TextView)findViewById(R.id.rating)).setText(String.format("%s ", gv.getAccount_main_rating()));
			((TextView)findViewById(R.id.rating100)).setText(dg_rating[0][1]);
		}
	}

	@Override
	public void onDestroy() {
		// Clearing the flag and then interrupting wakes the thread from its sleep; it posts one
		// more message and then sees active false and ends.
		active = false;
		if(timer != null)
			if(!timer.isInterrupted())
				timer.interrupt();

		super.onDestroy();
	}

	// Платежные системы -------------------------------------------------------

	private AlertDialog.Builder showPaymentSystems(Context context, Global_vars gv) {
		// Lists gv's payment links with a row layout that matches the style. A tap opens the link
		// with ACTION_VIEW and closes the dialog, while an item without a link leaves it open.
		ArrayAdapter<PayLink> adapter = new PayLink.Adapter(this, gv.getTaxiPayService(),
				gv.getStyle_light() == 1 ? R.layout.list_pay_item : R.layout.list_pay_item_black);

		return new AlertDialog.Builder(context)
				.setTitle( gv.getTaxiServiceName() )
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.setAdapter(adapter, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						PayLink payLink = adapter.getItem(which);
						if (payLink != null && payLink.getLink() != null) {
							Intent launchIntent = new Intent(Intent.ACTION_VIEW, payLink.getLink());
							startActivity(launchIntent);

							dialog.dismiss();
						}
					}
				});
	}

	// Настройка интерфейса ----------------------------------------------------

	private void setupTab(TabHost tabs, String tag, int content, int icon) {
		// The tab name is both the tag and the label, and content is the id of that tab's layout.
		TabSpec spec = tabs.newTabSpec(tag).setIndicator(createTabView(tabs.getContext(), tag, icon));
		spec.setContent(content);

		tabs.addTab(spec);
	}

	private View createTabView(Context context, String text, int icon) {
		@SuppressWarnings("ConstantConditions")
		View view = LayoutInflater.from(context).inflate(R.layout.tabs_bg, null);

		TextView textView = view.findViewById(R.id.tabsText);
		ImageView imageView = view.findViewById(R.id.tabsImage);

		textView.setText(text);
		imageView.setImageResource(icon);

		// The icon is tinted black in the light style and white otherwise.
		imageView.setColorFilter(gv.getStyle_light() == 1 ? Color.BLACK : Color.WHITE);

		if(gv.getStyle_light() != 1)
			imageView.setColorFilter(Color.WHITE);

		return view;
	}

	/**
	 * Posts the page with a limit of 10, both as JSON strings, to ordersByDays on gv's host. The
	 * response is used only when it parses as JSON with status true.
	 */
	public void Driver_statistics_by_day(final int page){

		String siteUrl = String.format("https://%s/taxi/api/v2/driver/stats/ordersByDays", gv.getS_ip_address() );

		OkAsyncPost post = new OkAsyncPost(getApplicationContext(), siteUrl);
		post.addHeader( "Content-Type", "application/json");
		post.addHeader( "Authorization", "Bearer " + gv.getAuthKey());
		post.addHeader( "Device", "-1");
		post.addHeader( "AppVersion", BuildConfig.VERSION_NAME);
		post.addBodyString("{\"page\":\"" + page + "\",\"limit\":\"10\"}");

		// The footer spinner is hidden again by the response or by onFailure.
		findViewById(R.id.loading2).setVisibility(View.VISIBLE);

		post.doRequest(new OkAsyncPost.CustomCallback() {
			@Override
			public void onSucess(final String value) {

				JSONObject json = null;
				try { json = new JSONObject(value); } catch (JSONException e) { e.printStackTrace(); }

				if (json != null && json.optBoolean("status", false)) {

					// View and adapter changes from the callback are posted to the main thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {

							// Day mode hides the range header and collapses it to zero height; 0
							// sp converts to zero margins.
							findViewById(R.id.order_his_layoutDate).setVisibility(View.INVISIBLE);

							LinearLayout linearLayout = findViewById(R.id.order_his_layoutDate);
							int padding_in_px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 0, getApplicationContext().getResources().getDisplayMetrics());
							linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
							LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();
							params.setMargins(padding_in_px, 3 * padding_in_px, padding_in_px, 0);
							linearLayout.setLayoutParams(params);

							linearLayout.getLayoutParams().height = 0;

							AdapterOrderHistory_perDay.OrderHistory history = new Gson().fromJson(value, AdapterOrderHistory_perDay.OrderHistory.class);

							if (history.getResponse() != null) {
								// Later pages are appended to resp and the existing adapter is
								// notified; page 1 replaces resp and attaches a new adapter, which
								// also switches the list back from orders to days.
								if (page > 1) {
									for (int i = 0; i < history.getResponse().size(); i++) {
										resp.add(history.getResponse().get(i));
									}

									mAdapter_perDay.notifyDataSetChanged();
								} else{
									resp = history.getResponse();

									mAdapter_perDay = new AdapterOrderHistory_perDay (getApplicationContext(), resp);
									listHistory_orders.setAdapter(mAdapter_perDay);
								}
							}

							// Lets the scroll listener request the next page now that this one is
							// in.
							stop_scroll = true;
							findViewById(R.id.loading2).setVisibility(View.GONE);

							if(!history.getStatus()){
								Driver_statistics_by_day(1);
								findViewById(R.id.loading2).setVisibility(View.VISIBLE);
							}
						}
					});
				}
			}

			@Override
			public void onFailure(String value) {
				// A failed request keeps the pages loaded so far; a scroll to the end asks again.
				stop_scroll = true;
				findViewById(R.id.loading2).setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Posts the range as yyyy-MM-dd to ordersByPeriod and fills the summary labels from the count,
	 * distance, commission and price fields of response.
	 */
	public void Driver_statistics_for_the_period(final String startDate, final String endDate) {

		String siteUrl = String.format("https://%s/taxi/api/v2/driver/stats/ordersByPeriod", gv.getS_ip_address() );

		OkAsyncPost post = new OkAsyncPost(getApplicationContext(), siteUrl);
		post.addHeader( "Content-Type", "application/json");
		post.addHeader( "Authorization", "Bearer " + gv.getAuthKey());
		post.addHeader( "Device", "-1");
		post.addHeader( "AppVersion", BuildConfig.VERSION_NAME);
		post.addBodyString("{\"start\":\"" + startDate + "\",\"end\":\"" + endDate + "\"}");

		post.doRequest(new OkAsyncPost.CustomCallback() {
			@Override
			public void onSucess(final String value) {

				JSONObject json = null;
				try { json = new JSONObject(value); } catch (JSONException e) { e.printStackTrace(); }

				if (json != null && json.optBoolean("status", false)) {

					runOnUiThread(new Runnable() {
						@Override
						public void run() {

							JsonObject body = new Gson().fromJson(value, JsonObject.class);

							if(body.get("response") != null) {
								String responseJson = body.get("response").toString();

								JsonObject summary = new Gson().fromJson(responseJson, JsonObject.class);

								String count = summary.get("count").toString();
								// Stored so order paging can tell when every order in the range is
								// loaded.
								current_count = Integer.parseInt(summary.get("count").toString());
								((TextView) findViewById(R.id.order_his_orders_per_period)).setText(String.format(getString(R.string.jobs) + " - %s", count));

								String distance = summary.get("distance").toString();
								((TextView) findViewById(R.id.orders_his_distance_per_period)).setText(String.format(getString(R.string.t_distance) + " - %s km", distance));

								((TextView) findViewById(R.id.order_his_sumtext_per_period)).setText(getString(R.string.t_summ));

								String commission = summary.get("commission").toString();
								((TextView) findViewById(R.id.order_his_comission_per_period)).setText(String.format(getString(R.string.сommission) + " - %s " + gv.getS_unit(), commission));


								// Under 100 in magnitude the price gets two decimals (7.5 shows as
								// 7.50, and 0 ends up 0.00); a whole price of 100 or more drops
								// them (250.0 shows as 250); other prices keep the raw JSON text.
								String  price_str = summary.get("price").toString();

								double price  = summary.get("price").getAsDouble();

								// German symbols with a '.' separator make the decimal point a dot
								// whatever the device locale.
								DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.GERMAN);
								symbols.setDecimalSeparator('.');

								if (price == 0.0) {
									price_str = "0";
								}
								if (Math.abs(price) < 100) {
									price_str = new DecimalFormat("#0.00", symbols).format(price);
								} else if (price % 1 == 0) {
									price_str = new DecimalFormat("#0", symbols).format(price);
								}

								findViewById(R.id.order_his_sum_per_period).setSelected(true);
								((TextView) findViewById(R.id.order_his_sum_per_period)).setText(price_str);
							}
						}
					});
				}
			}

			@Override
			public void onFailure(String value) {
			}
		});
	}
	
	/**
	 * Same request headers as the day list, but page and limit go as JSON numbers to
	 * ordersInPeriod; success shows the range header.
	 */
	public void Driver_statistics_each_order_period(final String startDate, final String endDate, final int page) {

		String siteUrl = String.format("https://%s/taxi/api/v2/driver/stats/ordersInPeriod", gv.getS_ip_address() );

		OkAsyncPost post = new OkAsyncPost(getApplicationContext(), siteUrl);
		post.addHeader( "Content-Type", "application/json");
		post.addHeader( "Authorization", "Bearer " + gv.getAuthKey());
		post.addHeader( "Device", "-1");
		post.addHeader( "AppVersion", BuildConfig.VERSION_NAME);
		post.addBodyString("{\"start\":\"" + startDate + "\",\"end\":\"" + endDate + "\",\"page\":" + page + ",\"limit\":10}");

		post.doRequest(new OkAsyncPost.CustomCallback() {
			@Override
			public void onSucess(final String value) {

				JSONObject json = null;
				try { json = new JSONObject(value); } catch (JSONException e) { e.printStackTrace(); }

				if (json != null && json.optBoolean("status", false)) {

					runOnUiThread(new Runnable() {
						@Override
						public void run() {

							findViewById(R.id.order_his_layoutDate).setVisibility(View.VISIBLE);

							// 3 sp in pixels is used for the side margins, and three times it for
							// the top margin.
							int padding_in_px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 3, getApplicationContext().getResources().getDisplayMetrics());

							LinearLayout linearLayout = findViewById(R.id.order_his_layoutDate);
							linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
							LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();
							params.setMargins(padding_in_px, 3 * padding_in_px, padding_in_px, 0);
							linearLayout.setLayoutParams(params);

							// Page 1 replaces resp1 and attaches a new adapter, switching the list
							// to orders; later pages are appended.
							AdapterOrderHistory.OrderHistory history = new Gson().fromJson(value, AdapterOrderHistory.OrderHistory.class);

							if (history.getResponse() != null) {
								if (page > 1) {
									for (int i = 0; i < history.getResponse().size(); i++) {
										resp1.add(history.getResponse().get(i));
									}

									adapter_each_order.notifyDataSetChanged();
								} else {
									resp1 = history.getResponse();

									adapter_each_order = new AdapterOrderHistory(getApplicationContext(), resp1);
									listHistory_orders.setAdapter(adapter_each_order);
								}
							}

							stop_scroll = true;
							findViewById(R.id.loading2).setVisibility(View.GONE);
						}
					});
				}
			}

			@Override
			public void onFailure(String value) {
				stop_scroll = true;
				findViewById(R.id.loading2).setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * Opens a picker for one end of the range, limited to dates up to now, and on confirmation
	 * refreshes the summary and the first page of orders.
	 */
	public void get_Datepicker(final int id){

		Calendar cmd = Calendar.getInstance();

		final DatePickerDialog d = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// The picker's month is zero-based, hence the +1; reparsing d.M.yyyy and
				// formatting dd.MM.yyyy pads it, e.g. day 5 and month index 2 become 05.03 in the
				// text.
				String tmp = Integer.toString(dayOfMonth)+"."+Integer.toString(monthOfYear+1)+"."+Integer.toString(year);
				SimpleDateFormat formatter = new SimpleDateFormat("d.M.yyyy");

				Date date = null;
				try {
					date = formatter.parse(tmp);
				}catch (Exception e){
					e.printStackTrace();
				}

				SimpleDateFormat sdfr = new SimpleDateFormat("dd.MM.yyyy");

				tmp = sdfr.format(date);
				switch (id) {
					case R.id.order_his_textDate_Start:
						date_start = tmp;
						// Keeps the range ordered: a start after the end moves to the end, and an
						// end before the start moves to the start.
						if(DateToMill(date_start, "dd.MM.yyyy") > DateToMill(date_end, "dd.MM.yyyy")){
							date_start = date_end;
						}
						break;
					case R.id.order_his_textDate_End:
						date_end = tmp;
						if(DateToMill(date_end, "dd.MM.yyyy") < DateToMill(date_start, "dd.MM.yyyy")){
							date_end = date_start;
						}
						break;
					default:
						break;
				}
				((TextView) findViewById(R.id.order_his_textDate_Start)).setText(date_start);
				((TextView) findViewById(R.id.order_his_textDate_End)).setText(date_end);

				String date1 = getDate(DateToMill(date_start, "dd.MM.yyyy"), "yyyy-MM-dd");
				String date2 = getDate(DateToMill(date_end, "dd.MM.yyyy"), "yyyy-MM-dd");
				Driver_statistics_for_the_period(date1, date2);
				// The list is cleared before the new range's orders arrive.
				listHistory_orders.setAdapter(null);
				mAdapter_perDay.notifyDataSetChanged();
				Driver_statistics_each_order_period(date1, date2, 1);
			}
		}, cmd.get(Calendar.YEAR), cmd.get(Calendar.MONTH), cmd.get(Calendar.DAY_OF_MONTH));

		d.getDatePicker().setMaxDate(System.currentTimeMillis());
		// The lower bound is 10000 ms after the epoch.
		d.getDatePicker().setMinDate(10000);

		// Moves the picker from today to the date already in the tapped label; parts[2] is the
		// year and parts[1] - 1 the zero-based month.
		switch (id) {
			case R.id.order_his_textDate_Start:
				String[] parts = ((TextView) findViewById(R.id.order_his_textDate_Start)).getText().toString().split("\\.");
				d.updateDate(Integer.parseInt(parts[2]), Integer.parseInt(parts[1])-1, Integer.parseInt(parts[0]));
				break;
			case R.id.order_his_textDate_End:
				String[] parts1 = ((TextView) findViewById(R.id.order_his_textDate_End)).getText().toString().split("\\.");
				d.updateDate(Integer.parseInt(parts1[2]), Integer.parseInt(parts1[1])-1, Integer.parseInt(parts1[0]));
				break;
			default:
				break;
		}

		d.show();
	}
	
	/**
	 * Formats the instant in the device's default time zone and locale.
	 */
	public static String getDate(long millis, String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(millis);
		return sdf.format(calendar.getTime());
	}

	/**
	 * Strict parsing rejects out-of-range parts such as day 32 instead of rolling them over; the
	 * result is local midnight of that day in milliseconds.
	 */
	public long DateToMill(String str_date, String format) {
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		formatter.setLenient(false);
		Date date = null;
		try {
			date = formatter.parse(str_date);
		}catch (Exception e){
			e.printStackTrace();
		}

		return date.getTime();
	}
	
	@Override
	public void onBackPressed() {
		// From orders, Back restores the day list by refetching page 1. From the day list it opens
		// MenuActivity without calling super, so this method does not finish the activity.
		if(!first_list){
			listHistory_orders.setAdapter( null);
			mAdapter_perDay.notifyDataSetChanged();
			Driver_statistics_by_day(1);
			first_list = true;
		}else startActivity(new Intent(this, MenuActivity.class));
	}

}
