/*
 * Runs the driver's taximeter screen: a ViewPager of TrackerPageFragment pages, a one-second tick
 * and the start, stop and closing flow of a trip. onStart starts a thread that posts a message to
 * a main-looper handler every second, and handlerUpdate then recalculates through Calc, opens
 * assigned-order dialogs, restarts a stale service and refreshes the current page. startClick
 * toggles the meter; stopping goes through Pause, which fixes the final price from geozone tariffs
 * and PriceAccept and then lets send_data queue request strings in Global_vars arrays and persist
 * them to private files. Nearly all state lives in the Global_vars application object, plus the
 * static player, cost_km and PAGE_COUNT fields.
 */
package com.draremex.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.draremex.data.Global_vars;
import com.draremex.http.net.OkAsyncPost;
import com.draremex.other.Calc;
import com.draremex.other.MockLocationUtils;
import com.draremex.other.NavigationApps;
import com.draremex.other.ObserverPaymentRequest;
import com.draremex.other.PriceAccept;
import com.draremex.other.TrackerAction;
import com.draremex.other.Utilities;
import com.draremex.other.dialogs.Dialog_Money_Bonus;
import com.draremex.other.dialogs.Dialog_order_accept;
import com.draremex.other.dialogs.Dialog_order_accept_adv;
import com.draremex.other.printer.PrinterHelper;
import com.draremex.viewcustom.SwitchSector;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.osmdroid.config.Configuration;
import org.osmdroid.config.IConfigurationProvider;

public class TrackerActivity extends FragmentActivity implements OnTrackerListener {
	/**
	 * Single player shared by every sound in this class; each play site stops and releases the
	 * previous one before creating the next, so at most one stored player is alive. Being static,
	 * it outlives a recreated activity.
	 */
	private static MediaPlayer mp;
	/**
	 * Set to the current instance in onCreate and never cleared here.
	 */
	public static Activity activity;
	/**
	 * Per-kilometre price passed to the page; first read from tariff column 3 in onCreate, then
	 * rebuilt by updateKmPrice from the tariff, geozone and time-of-day rules.
	 */
	public static double cost_km;
	Global_vars gv;

	/**
	 * Bound to the main looper, so work posted by the tick thread runs on the UI thread.
	 */
	Handler mLocalHandler;
	/**
	 * Tick thread created in each onStart; its loop runs while mActive is true.
	 */
	Thread mThread;
	private volatile Calc mCalcTracker;
	private volatile PriceAccept mPriceAccept;

	/**
	 * The only message code ManageHandler acts on; any other what value is ignored.
	 */
	private final static int UI_UPDATE_MESSAGE = 2001;

	/**
	 * Loop flag for the tick thread; onStop and onDestroy clear it so the thread exits after its
	 * current one-second sleep.
	 */
	boolean mActive = true;
	/**
	 * Lets the payment callbacks skip touching the progress dialog once the activity is destroyed.
	 */
	private boolean mDestroyed = false;

	/**
	 * Holds the activity weakly so messages still queued from the tick thread don't keep a
	 * finished activity reachable.
	 */
	private static class ManageHandler extends Handler {

		private final WeakReference<TrackerActivity> activityRef;

		ManageHandler(Looper looper, TrackerActivity activity) {
			super(looper);
			activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message message) {
			// If the activity has been collected the message is dropped without doing anything.
			TrackerActivity activity = activityRef.get();
			if (activity != null) {
				switch (message.what) {
					case UI_UPDATE_MESSAGE:
						activity.handlerUpdate();
						break;
				}
			}
		}
	}

	/**
	 * Work done on each one-second tick, in order: recalculate the running fare, react to assigned
	 * orders, watch the service, then redraw, so the page shows the values computed in this same
	 * tick.
	 */
	public void handlerUpdate() {
		if (gv.isTracker_on()) { // если счетчик включен - пересчет
			mCalcTracker.getCalculation(gv); // расчет параметров застойки
		}

		check_my_order();
		check_service();
		UpdateOrderInfoLayout();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Points osmdroid's base path and tile cache into the app cache directory; this must
		// happen before setContentView inflates any map view that reads the configuration.
		IConfigurationProvider osmConf = Configuration.getInstance();
		File basePath = new File(this.getCacheDir().getAbsolutePath(), "osmdroid");
		osmConf.setOsmdroidBasePath(basePath);
		File tileCache = new File(osmConf.getOsmdroidBasePath().getAbsolutePath(), "tile");
		osmConf.setOsmdroidTileCache(tileCache);

		setContentView(R.layout.tracker_main_pager);

		// Calc is created with a null argument; the listener it reports to is attached later
		// through onCalcControl.
		mCalcTracker = new Calc(null);
		// The application object is the shared Global_vars store that every method here reads and
		// writes.
		gv = (Global_vars) getApplicationContext();
		activity = this;

		// Two pages while an order is active, one otherwise; it must be set before the adapter is
		// built because getCount reads this static field.
		if (gv.getMy_order_active() != null) PAGE_COUNT = 2;
		else PAGE_COUNT = 1;

		MyFragmentPagerAdapter pagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());

		mViewPager = findViewById(R.id.viewpager);

		mViewPager.setAdapter(pagerAdapter);
		// Because getItemPosition returns POSITION_NONE, this notify makes the pager rebuild every
		// page with the new count.
		pagerAdapter.notifyDataSetChanged();

		// Keeps the display on for the whole time the taximeter screen is shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		Bundle arguments = getIntent().getExtras();
		// The sector dialog opens only when the launching intent carries the extra set to true;
		// the dialog removes the extra again so a recreated activity does not reopen it.
		if (arguments != null && arguments.containsKey(BUNDLE_SWITCH_SECTOR) && arguments.getBoolean(BUNDLE_SWITCH_SECTOR)) {
			getNotifySwitchSector(gv.isNextSectorDialogCancelable());
		}

		// Tariff rows are addressed as selection + 1, so selection 0 reads row 1; column 3 is the
		// per-km price, and an empty cell leaves cost_km at its previous value.
		if ((gv.getTarif_list() != null) && (gv.getTarif_list().length >= (gv.getTarif_select() + 1))) {
			if (!gv.getTarif_list()[gv.getTarif_select() + 1][3].equals("")) {
				cost_km = Double.parseDouble(gv.getTarif_list()[gv.getTarif_select() + 1][3]);
			}
		}

		// Created after gv is set, because handlerUpdate reads gv on every message.
		mLocalHandler = new ManageHandler(getApplicationContext().getMainLooper(), this);

		// The flag is cleared before playing so that the start sound plays once per raised flag,
		// not on every recreation.
		if (gv.getPlay_sound()) {
			//play st dvig
			gv.setPlay_sound(false);
			File soundFile = new File(gv.getS_sound_path(), "start.mp3");

			if (soundFile.exists()) {
				Uri storageUri = Uri.fromFile(soundFile);

                // A still-playing previous sound is stopped and released before the new player
                // replaces it in the static field.
                if (mp != null && mp.isPlaying()) {
                    mp.stop();
                }

                if (mp != null) {
                    mp.release();
                    mp = null;
                }

                // create returns null when the file cannot be prepared, so start is guarded.
                mp = MediaPlayer.create(this, storageUri);
                if (mp != null) mp.start();
			} else {
				System.out.println("File NO load");
			}
		}

		// Starts the background service only when Global_vars reports it as not running (value 0).
		if (gv.getWork_service() == 0) {
			startService(new Intent(this, ServiceAction.class));// включаем сервис
		}

		if (gv.isTracker_on()) { // если счетчик уже включен - то догоняем расчет
			mCalcTracker.getCalculation(gv); // расчет параметров застойки
		}

		// Created last, after gv is available, because its requests read the price-manual and
		// tracker-active flags.
		mPriceAccept = new PriceAccept(this);
	}

	/**
	 * Returns the fragment for the visible pager position, or null when the pager or adapter is
	 * missing; FragmentPagerAdapter.instantiateItem returns the fragment already attached under
	 * that position's tag, or builds one through getItem.
	 */
	private TrackerPageFragment getCurrentPage() {
		if (mViewPager != null) {
			MyFragmentPagerAdapter pagerAdapter = (MyFragmentPagerAdapter) mViewPager.getAdapter();
			if (pagerAdapter != null) {
				Object object = pagerAdapter.instantiateItem(mViewPager, mViewPager.getCurrentItem());
				if (object != null) {
					return (TrackerPageFragment) object;
				}
			}
		}
		return null;
	}

	/**
	 * Hands the page's listener to Calc so each getCalculation result reaches the page.
	 */
	@Override
	public void onCalcControl(Calc.OnTrackerCalcListener calcListener) {
		if (mCalcTracker != null)
			mCalcTracker.setTrackerCalcListener(calcListener);
	}

	/**
	 * Finishes the activity in every case; only when an order id is given, the caller asks for it
	 * and money-to-bonus is enabled, Dialog_Money_Bonus is opened first with that order id.
	 */
	@Override
	public void onClose(final String orderID, final boolean moneyToBonus) {
		if (orderID != null) {
			if (moneyToBonus && gv.getUse_mon_to_bonus()) {
				Intent intent = new Intent(this, Dialog_Money_Bonus.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("order_id", orderID);
				startActivity(intent);
				finish();
			} else {
				finish();
			}
		} else finish();
	}

	/**
	 * Manual price entry is offered only when manual pricing is enabled and the tracker is active;
	 * otherwise PriceAccept runs in its automatic mode.
	 */
	@Override
	public void onPriceAccept(PriceAccept.OnPriceListener listener, int requestCode) {
		if (mPriceAccept != null)
			mPriceAccept.startPriceAcceptForResult(gv.isPriceManually() && gv.isTrackerActive(), listener, requestCode);
	}

	/**
	 * Watchdog for ServiceAction, run every tick: when the work flag is 1 and the service's last
	 * timestamp is more than 10000 ms old, the service is stopped and started again. Example: a
	 * timestamp 12000 ms old triggers a restart; resetting it to now gives the service another 10
	 * seconds before the next restart.
	 */
	private void check_service() // обновляем и контролируем сервис автоматически
	{
		if (gv.getWork_application() == 1) // если сервис работает
		{
			if ((System.currentTimeMillis() - gv.getTime_service()) > 10000) { // если данные не обновились в течение 10 секунд - пробуем перезапустить сервис
				stopService(new Intent(this, ServiceAction.class));// выключаем сервис
				startService(new Intent(this, ServiceAction.class)); // запускаем сервис
				gv.setTime_service(System.currentTimeMillis());
			}
		}
	}

	/**
	 * Runs the GPS and mock-location checks on each resume, but only while the fake-GPS check is
	 * on and need_check_work_with_gps is still true; declining a dialog can clear that flag so
	 * later resumes skip the checks.
	 */
	@Override
	public void onResume() {

		if (gv.get_my_fake_gps()) {
			LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			if (gv.need_check_work_with_gps) {

				String allowedLocationProviders = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
				boolean isProviderEnabled = false;

				// A throwing provider query leaves isProviderEnabled false, which leads to the
				// turn-on-GPS dialog.
				try {
					isProviderEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
				} catch (Exception e) {
					Log.e("TrackerActivity", "GPS ProviderEnabled Error: ", e);
				}

				try {
					isProviderEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				Log.e("TrackerActivity", isProviderEnabled + " +++" + Build.VERSION.SDK_INT);


				// Above Android 11 only the provider state is checked; on older versions the
				// dialog also appears when the secure LOCATION_PROVIDERS_ALLOWED setting is null
				// or lacks "gps".
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
					if (!isProviderEnabled) {
						// show alert to turn on GPS
						AlertDialog.Builder b = new AlertDialog.Builder(this);
						b.setMessage(getResources().getString(R.string.t_turn_on_gps));
						b.setPositiveButton(getResources().getString(R.string.btn_setup_gps), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
								startActivity(intent);
							}
						});
						b.setNegativeButton(getString(R.string.btn_cancel2), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// A work_with_gps value of "t" closes the screen on Cancel; any
								// other value only stops asking until the flag is set again.
								if (gv.getWork_with_gps().equals("t")) // если драйвер работает только с GPS то принудительно закрываем приложение
								{
									finish();
								} else {
									gv.need_check_work_with_gps = false;
								}
							}

						});
						// Not cancelable, so the driver must pick one of the two buttons.
						b.setCancelable(false);
						b.show();
					}
				} else if (!isProviderEnabled || (allowedLocationProviders == null || !allowedLocationProviders.contains("gps"))) {
					// show alert to turn on GPS
					AlertDialog.Builder b = new AlertDialog.Builder(this);
					b.setMessage(getResources().getString(R.string.t_turn_on_gps));
					b.setPositiveButton(getResources().getString(R.string.btn_setup_gps), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							startActivity(intent);
						}
					});
					b.setNegativeButton(getString(R.string.btn_cancel2), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (gv.getWork_with_gps().equals("t")) // если драйвер работает только с GPS то принудительно закрываем приложение
							{
								finish();
							} else {
								gv.need_check_work_with_gps = false;
							}
						}

					});
					b.setCancelable(false);
					b.show();
				}

				// When fake-location checking is allowed and mock locations are enabled, or the
				// last GPS fix is itself mocked, the HTTP update flag is cleared, which keeps
				// check_my_order from opening an order dialog, and the driver is sent to developer
				// settings.
				if (gv.isFakeGpsAllowed(this) && (MockLocationUtils.isMockLocationEnabled(this)
						|| MockLocationUtils.isMockLocation(locationManager != null ? locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER) : null))) {

					gv.setUpdate_http(false);
					AlertDialog.Builder b = new AlertDialog.Builder(this);
					b.setMessage(R.string.mock_location_message);
					b.setCancelable(false);
					b.setPositiveButton(getResources().getString(R.string.btn_setup_gps), (dialog, which) -> {
						startActivity(new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
						dialog.dismiss();
					});
					b.show();
				}
			}
		}

		// Records this screen as the last one shown before handing off to the framework's
		// onResume.
		MenuActivity.writeLastActivity(getBaseContext(), TrackerActivity.class);
		super.onResume();
	}

	/**
	 * Opens one accept dialog per update: update_http is cleared before startActivity, so later
	 * ticks do nothing until something raises it again, and only dialog type 0 is handled. Column
	 * 13 of the first assigned row equal to "1", or the auto arrival-time flag "t", selects
	 * Dialog_order_accept_adv; a shorter row, a null cell or other values open
	 * Dialog_order_accept.
	 */
	private void check_my_order() // проверяем не пришел ли новый заказ и его редактирование при необходимости
	{
		if (gv.getOrder_assigned() != null) {
			if (gv.getUpdate_http() && (gv.getAssign_order_dialog_type() == 0)) {
				gv.setUpdate_http(false);
				//если нет аус и нет поля dispatch
				if (gv.getOrder_assigned()[0].length > 13 && gv.getOrder_assigned()[0][13] != null) {
					if (gv.getOrder_assigned()[0][13].equals("1") || gv.getAuto_calc_time_arriving().equals("t")) { //аус
						startActivity(new Intent(this, Dialog_order_accept_adv.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
					} else {
						startActivity(new Intent(this, Dialog_order_accept.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
					}
				} else {
					startActivity(new Intent(this, Dialog_order_accept.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
				}
			}
		}
		// The new-order flag is consumed here on every tick without further action.
		if (gv.getNew_order()) {
			gv.setNew_order(false);
		}
	}

	/**
	 * Asks PriceAccept for the final price under request code 901; on completion the tariff picker
	 * is re-enabled, data is sent only while the tracker is active, the page controls reset and
	 * the pager collapses to one page.
	 */
	@Override
	public void resetTrackerState() {
		if (mPriceAccept != null) {
			mPriceAccept.startPriceAcceptForResult(gv.isPriceManually() && gv.isTrackerActive(), new PriceAccept.OnPriceListener() {
				@Override
				public void onComplete() {
					TrackerPageFragment currentPage = getCurrentPage();
					if (currentPage != null) {
						currentPage.setTariffAccessEnabled(true);
					}

					if (gv.isTrackerActive()) {
						send_data();
					}

					if (currentPage != null) {
						currentPage.controlViewReset();
					}

					// выход на 1 экран
					PAGE_COUNT = 1;
					// A fresh adapter is required because the count comes from the static
					// PAGE_COUNT, which was just set to 1.
					MyFragmentPagerAdapter pagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
					mViewPager.setAdapter(pagerAdapter);
					pagerAdapter.notifyDataSetChanged();
				}

				@Override
				public void onNewPrice(double newPrice) {
					// Stores the accepted price in summ_finish, which send_data later puts into
					// price_fact.
					gv.setSumm_finish(newPrice);
				}
			}, 901);
		}
	}

	/**
	 * Opens the navigator chosen in the NavigationApp preference (an index into
	 * NavigationApps.Apps). A JSON route in order column 28 is used when present, otherwise a
	 * single point from columns 21 and 22.
	 */
	public void mapClick(View v) {
		try {
			if (gv.getMy_order_active() != null) {
				SharedPreferences navigationShared = getSharedPreferences("NavigationApp", Context.MODE_PRIVATE);
				int navigationAppSettings = navigationShared.getInt("navigation_application", 0);
				// With two or more route points the first is dropped; example: three points leave
				// the last two. A single point is kept as is.
				if (gv.getMy_order_active().length > 28 && !gv.getMy_order_active()[28].isEmpty()) {
					NavigationApps.LatLng[] routes = NavigationApps.getJSONCoordinates(gv.getMy_order_active()[28]);
					if (routes.length > 1) {
						routes = Arrays.copyOfRange(routes, 1, routes.length);
					}
					NavigationApps.Apps currentApp = NavigationApps.Apps.values()[navigationAppSettings];
					// При строительстве маршрута в СитиГиде в первую точку добавляется местоположение водителя
					if (currentApp == NavigationApps.Apps.CITYGUIDE && (this.gv != null)) {
						NavigationApps.LatLng[] wayPoints = new NavigationApps.LatLng[1];
						// CITYGUIDE gets the driver's position prepended only when both
						// coordinates are non-zero; otherwise it is routed to the first route
						// point alone.
						if (this.gv.getCurrentPosition().latitude != 0 &&
								this.gv.getCurrentPosition().longitude != 0) {
							wayPoints[0] = this.gv.getCurrentPosition();
							wayPoints = Utilities.concat(wayPoints, routes);
							NavigationApps navigator = new NavigationApps(this.getBaseContext())
									.setDestination(currentApp, wayPoints);
							navigator.guideMe(true);
							return;
						}
						// местоположение неизвестно - ведем только к первой точке маршрута
						new NavigationApps(this.getBaseContext())
								.setDestination(NavigationApps.Apps.values()[navigationAppSettings], routes[0])
								.guideMe(true);
						return;
					}
					//остальные навигаторы штатными средствами строят маршрут
					new NavigationApps(this.getBaseContext())
							.setDestination(NavigationApps.Apps.values()[navigationAppSettings], routes)
							.guideMe(true);
					return;
				}
				// Fallback for orders without a route: it navigates to latitude column 21 and
				// longitude column 22 unless both parse to zero; a column-22 value that is not a
				// number throws and lands in the catch below.
				if (gv.getMy_order_active().length > 21 && !gv.getMy_order_active()[21].equals("")) {
					if (!gv.getMy_order_active()[22].equals("")) {
						if (Double.parseDouble(gv.getMy_order_active()[21]) != 0 || Double.parseDouble(gv.getMy_order_active()[22]) != 0) {
							final double Start_latitude = Double.valueOf(gv.getMy_order_active()[21]);
							final double Start_longitude = Double.valueOf(gv.getMy_order_active()[22]);
							new NavigationApps(this.getBaseContext())
									.setDestination(NavigationApps.Apps.values()[navigationAppSettings], new NavigationApps.LatLng(Start_latitude, Start_longitude))
									.guideMe(true);
						}
					}
				}
			}
		} catch (ActivityNotFoundException e) {
			// A missing navigator app produces a long toast; any other exception ends the click
			// without feedback.
			Toast.makeText(getApplicationContext(), this.getResources().getString(R.string.t_need_google_maps), Toast.LENGTH_LONG).show();
		} catch (Exception e) {
		}
	}

	/**
	 * Closes the trip: recalculates once more, switches the meter off and queues one request
	 * string for the server. With an active order the string is a take_order=6 close; after a
	 * shift-start request it completes the left order; otherwise a take_order=6 with id 0. Each
	 * queue is written to its file straight away.
	 */
	public void send_data() {
		mCalcTracker.getCalculation(gv);
		gv.setTrackerState(Global_vars.Job.OFF);
		// While the order's status column 11 is 3 or 4 and the pause button setting is "f", the
		// final sum is replaced by the background-calculated price.
		if (gv.getMy_order_active() != null && gv.getBtn_pause().equals("f")) {
			if (Integer.parseInt(gv.getMy_order_active()[11]) == 3 || Integer.parseInt(gv.getMy_order_active()[11]) == 4) { // если на паузе у нас свободен водитель
				gv.setSumm_finish(gv.getBackground_price());
			}
		}

		if (gv.getMy_order_active() != null) { // если у нас закрывается заказ
			// Takes the first null slot; if every slot is filled the loop stops at the last index
			// and that slot is overwritten. Example: length 5 with slots 0 and 1 used gives r = 2;
			// all five used gives r = 4.
			int r = 0; // поиск свободной ячейки
			while ((gv.getURL_take_order_list()[r] != null) && (r < (gv.getURL_take_order_list().length - 1))) {
				r++;
			}
			gv.getURL_take_order_list()[r] = "&take_order=6&id_order=" + gv.getMy_order_active()[0] + "&distance_fact=" + gv.getDistance() + "&time_wait_fact=" + gv.getTime_wait() + "&price_fact=" + gv.getSumm_finish() + "&bonus_summ_fact=" + gv.getSumm_bonus_fact() + "&discount_summ_fact=" + gv.getSumDiscount() + "&add_price=" + gv.getId_tarif_add() + "&tzt=" + gv.getTZtimeEncode();
			Random generator = new Random();
			// The matching id slot gets a random number from 0 to 998; writeOrderListToFile stores
			// it next to the request string.
			gv.getURL_take_order_id_list()[r] = String.valueOf(generator.nextInt(999));// заполняем случайным числом
			// Payment tracking starts unless order column 9 is "1".
			if(!gv.getMy_order_active()[9].equals("1")) {
				getPaymentWaiting(gv.getMy_order_active()[0]);
			}
			gv.setLog_error(11);
			writeOrderListToFile(gv.getF_take_order());
		} else {
			// isLeftOrder is raised by startClick when it queued set_left_order=0 on first start,
			// so this branch sends the matching set_left_order=1 with the trip's facts and clears
			// the flag. The car type comes from tariff column 6 when the row has it, else empty.
			if (Global_vars.isLeftOrder) {
				int r = 0; // поиск свободной ячейки
				while ((gv.getURL_left_order()[r] != null) && (r < (gv.getURL_left_order().length - 1))) {
					r++;
				}
				gv.getURL_left_order()[r] = "&set_left_order=1&distance_fact_l=" + gv.getDistance() + "&time_wait_fact_l=" + gv.getTime_wait() + "&price_fact_l=" + gv.getSumm_finish() + "&car_type_l=" + (gv.getTarif_list()[gv.getTarif_select() + 1].length > 6 ? gv.getTarif_list()[gv.getTarif_select() + 1][6] : "") + "&discount_summ_fact_l=" + gv.getSumDiscount() + "&add_price=" + gv.getId_tarif_add() + "&tzt=" + gv.getTZtimeEncode();
				Global_vars.isLeftOrder = false;

				Random generator = new Random();
				gv.getURL_left_order_id()[r] = String.valueOf(generator.nextInt(999));// заполняем случайным числом
				writeOrderListToFile(gv.getF_left_order());

			} else {
				int r = 0; // поиск свободной ячейки
				while ((gv.getURL_take_order_list()[r] != null) && (r < (gv.getURL_take_order_list().length - 1))) {
					r++;
				}
				gv.getURL_take_order_list()[r] = "&take_order=6&id_order=" + "0" + "&n_log=4" + "&log_error=" + gv.getLog_error() + "&data_clear=" + gv.getData_clear() + "&distance_fact=" + gv.getDistance() + "&time_wait_fact=" + gv.getTime_wait() + "&price_fact=" + gv.getSumm_finish() + "&bonus_summ_fact=" + gv.getSumm_bonus_fact() + "&discount_summ_fact=" + gv.getSumDiscount() + "&add_price=" + gv.getId_tarif_add() + "&tzt=" + gv.getTZtimeEncode();
				Random generator = new Random();
				gv.getURL_take_order_id_list()[r] = String.valueOf(generator.nextInt(999));// заполняем случайным числом
				writeOrderListToFile(gv.getF_take_order());
			}
			// The receipt is printed only for trips without an active order, in both the
			// left-order and the plain branch.
			new PrinterHelper(this).getPrintOrder(gv.getPrinterOutput(), "", "", gv.getDistance(), gv.getTime_wait(), gv.getSumm_finish(), gv.getSumm_bonus_fact());
		}

		// With pause setting "f" an order in status 3 or 4 stays active after closing; every other
		// order is cleared. Any other pause setting clears the order unconditionally.
		if (gv.getBtn_pause().equals("f")) {
			if (gv.getMy_order_active() != null && (Integer.parseInt(gv.getMy_order_active()[11]) != 3 && Integer.parseInt(gv.getMy_order_active()[11]) != 4)) {
				gv.setMy_order_active(null);
			}
		} else {
			gv.setMy_order_active(null);
		}
	}

	/**
	 * Shows busy or free in the status text and, when a page is available, refreshes its price,
	 * per-km price, car position and final sum.
	 */
	public void UpdateOrderInfoLayout() {
		TextView tv_massage = findViewById(R.id.textMassage);
		if (tv_massage != null)
			tv_massage.setText(gv.isTrackerActive() ? R.string.busy : R.string.free);

		if (mViewPager != null) {
			TrackerPageFragment currentPage = getCurrentPage();
			if (currentPage != null) {
				currentPage.controlOrderInfoPrice();
				currentPage.updatePriceByDistance(cost_km);
				currentPage.updateCarPosition();
				currentPage.orderFinalSum();
			}
		}
	}

	/**
	 * Builds cost_km in three layers, each overriding the previous: tariff column 3, then the
	 * geozone price in tarif_area column 3 when the current position lies inside a zone whose id
	 * (area row column 0) matches tarif_area column 1 for the selected tariff, then the
	 * time-of-day rule. When several zones match, the last one in the array wins.
	 */
	@Override
	public void updateKmPrice() {
		//Получаем стоимость километра из выбранного таирифа
		if ((gv.getTarif_list() != null) && (gv.getTarif_list().length > 0)) {
			final String costKm = gv.getTarif_list()[gv.getTarif_select() + 1][3];
			if (!costKm.isEmpty()) {
				cost_km = Double.parseDouble(costKm);
			}
		}

		if ((gv.getArea_border() != null) && (gv.getTarif_area() != null)) {
			for (int i = 0; i < gv.getArea_border().length; i++) {
				// An area row is the zone id followed by coordinate pairs, so its length minus
				// one, halved, gives the point count. Example: 7 entries give j = 2, 4, 6 and
				// three points. Coordinates are scaled by 100000 and truncated; the first of each
				// pair is compared with longitude (x) and the second with latitude (y).
				int[] ax = new int[(gv.getArea_border()[i].length - 1) / 2];
				int[] ay = new int[(gv.getArea_border()[i].length - 1) / 2];

				int c = 0;
				for (int j = 1; j < gv.getArea_border()[i].length; j++) {
					if ((j % 2) == 0) {
						ax[c] = (int) (Double.parseDouble(gv.getArea_border()[i][j - 1]) * 100000);//преобразуем в int + точность до 5тых
						ay[c] = (int) (Double.parseDouble(gv.getArea_border()[i][j]) * 100000);
						c++;
					}
				}

				if (TrackerAction.isInsidePolygon(ax, ay, (int) (gv.getLongitude() * 100000), (int) (gv.getLatitude() * 100000))) {
					for (int k = 0; k < gv.getTarif_area().length; k++) {
						if (gv.getTarif_area()[k][1].equals(gv.getArea_border()[i][0])) {
							if (gv.getTarif_area()[k][0].equals(String.valueOf(gv.getTarif_select() + 1))) {
								cost_km = Double.parseDouble(gv.getTarif_area()[k][3]);
							}
						}
					}
				}
			}
		}

		if (gv.getTarif_time() != null) {
			try {
				TypeCostKm tariff = getCalcPriceByTimeTariff(gv);
				// Type 0 replaces the price, 1 adds to it, 2 adds a percentage. Example: with
				// cost_km 20, type 1 price 5 gives 25 and type 2 price 10 gives 22; type -1 (no
				// rule found) changes nothing.
				if (tariff.type >= 0) {
					switch (tariff.type) {
						case 0:
							cost_km = tariff.price;
							break;
						case 1:
							cost_km += tariff.price;
							break;
						case 2:
							cost_km += cost_km * tariff.price / 100;
							break;
					}
					Log.e("Tariff_Time", String.format("type: %s, price: %s calc price: %s", tariff.type, tariff.price, cost_km));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		final TrackerPageFragment currentPage = getCurrentPage();
		if (currentPage != null)
			currentPage.updatePriceByDistance(cost_km); // Стоимость реал.
	}

	/**
	 * Finds the time-of-day row for the selected tariff: column 0 is the tariff number (selection
	 * + 1), columns 1 and 2 are "HH:mm:ss" bounds, and columns 3 and 4 are the price and type. The
	 * first row with start < now < finish, both bounds exclusive, is returned; with no match,
	 * price 0 and type -1.
	 */
	static TypeCostKm getCalcPriceByTimeTariff(Global_vars gv) throws ParseException {
		Calendar calendar = Calendar.getInstance();
		int hours = calendar.get(Calendar.HOUR_OF_DAY);
		int minutes = calendar.get(Calendar.MINUTE);
		int seconds = calendar.get(Calendar.SECOND);

		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());

		if (gv.getTarif_time() != null) {
			for (int i = 0; i < gv.getTarif_time().length; i++) {
				if (Integer.parseInt(gv.getTarif_time()[i][0]) == (gv.getTarif_select() + 1)) {
					Date startTaxTime = sdf.parse(gv.getTarif_time()[i][1]);
					Date finishTaxTime = sdf.parse(gv.getTarif_time()[i][2]);
					// Fields are joined without padding, such as "9:5:7"; the lenient parse still
					// reads it as 09:05:07, so the three dates compare on the same clock.
					Date currentTime = sdf.parse(hours + ":" + minutes + ":" + seconds);

					Log.e("Tariffs_by_time", ">> " + Arrays.toString(gv.getTarif_time()[i]) + " length: " + gv.getTarif_time()[i].length);

					if (startTaxTime.compareTo(currentTime) < 0) {
						if (currentTime.compareTo(finishTaxTime) < 0) {
							// тариф действующий
							if (gv.getTarif_time()[i].length != 0 && gv.getTarif_time()[i].length > 4) {
								return new TypeCostKm(gv.getTarif_time()[i]);
							}
						}
					}
				}
			}
		}
		return new TypeCostKm(new String[]{null, null, null, "0", "-1"});
	}

	/**
	 * Toggles the meter. Starting sets PLAY, resets the finish price and, on the first start
	 * without an order, records the start time and start price and queues a shift-start request.
	 * Stopping either pauses directly or, for orders in status 3 or 4, first compares the
	 * background price with the metered sum.
	 */
	public void startClick(View v) {
		//Обновляем стоимость км для отображения (через геозоны/время и тд)
		updateKmPrice();

		// updateKmPrice has already run above, so the page shows the current per-km price before
		// the state flips.
		gv.setTracker_on(!gv.isTracker_on());
		if (gv.isTracker_on()) {
			gv.setTrackerState(Global_vars.Job.PLAY);
			TrackerPageFragment currentPage = getCurrentPage();
			if (currentPage != null) {
				currentPage.updateControlButtons(R.string.btn_stop, R.string.btn_cut_down);
			}
			gv.setPrice_finish(0);
			if (gv.isFirst_start() && (gv.getMy_order_active() == null)) { //если первый запуск за все время и нет назначеннного заказа
				SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
				String currentDateandTime = sdf.format(new Date());
				SimpleDateFormat format1 = new SimpleDateFormat("HH:mm:ss");
				Date myDate = null;
				try {
					myDate = format1.parse(currentDateandTime);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Seconds since midnight; example: 08:30:15 gives 8*3600 + 30*60 + 15 = 30615.
				long timeStartSeconds = myDate.getHours() * 60 * 60 + myDate.getMinutes() * 60 + myDate.getSeconds();
				gv.set_time_start_left_order(timeStartSeconds); // запоминаем время начала работы в секундах с начала суток

				gv.setFirst_start(false);
				getPrice_start();

				int r = 0; // поиск свободной ячейки
				while ((gv.getURL_left_order()[r] != null) && (r < (gv.getURL_left_order().length - 1))) {
					r++;
				}
				// Queues the opening half of the left order and raises isLeftOrder so send_data
				// later queues the closing half in the same array.
				gv.getURL_left_order()[r] = "&set_left_order=0"; // новый запрос
				Global_vars.isLeftOrder = true;
				Random generator = new Random();
				gv.getURL_left_order_id()[r] = String.valueOf(generator.nextInt(999));// заполняем случайным числом
			}

			if (gv.getPlay_sound()) {
				//play st dvig
				gv.setPlay_sound(false);
				File soundFile = new File(gv.getS_sound_path(), "start.mp3");
				if (soundFile.exists()) {
					Uri storageUri = Uri.fromFile(soundFile);

					if (mp != null && mp.isPlaying()) {
								mp.stop();
					}

					if (mp != null) {
						mp.release();
						mp = null;
					}

					mp = MediaPlayer.create(this, storageUri);
					if (mp != null) mp.start();
				} else {
					System.out.println("File NO load");
				}
			}

		} else {
			gv.setRecalc(false);
			// Without an active order or with no status in column 11, stopping is a plain pause.
			if (((gv.getMy_order_active() == null) || (gv.getMy_order_active()[11] == null))) {
				Pause();
			} else {
				if (Integer.parseInt(gv.getMy_order_active()[11]) == 3 || Integer.parseInt(gv.getMy_order_active()[11]) == 4) {

					boolean messageRecalculation = false;

					// Type 0 is an absolute limit: background 500, sum 440 and limit 50 give |60|
					// > 50, so a recalculation is offered. Type 1 is a percentage: sum 400 and
					// limit 10 give bounds 360 and 440, so a background price of 450 triggers it.
					if (gv.getType_of_maximum_deviation_by_distance() == 0 && (Math.abs(gv.getBackground_price() - gv.getSumm_finish()) > gv.getMaximum_deviation_in_width())) {
						messageRecalculation = true;
					} else if (gv.getType_of_maximum_deviation_by_distance() == 1
							&& (gv.getSumm_finish() * (1 - (gv.getMaximum_deviation_in_width() / 100.0)) >= gv.getBackground_price()
							|| gv.getSumm_finish() * ((gv.getMaximum_deviation_in_width() / 100.0) + 1) <= gv.getBackground_price())) {
						messageRecalculation = true;
					}

					if (messageRecalculation) { //Отклонение цены за км предварительно рассчитанной на фоновой задаче от цены
						// рассчитанной на тайм аут поездки
						gv.setRecalc(true);
						// This player is created apart from the static mp, so none of the release
						// code in this class touches it.
						MediaPlayer.create(this, R.raw.replace_price).start();
						AlertDialog alertDialog = new AlertDialog.Builder(this).create();
						alertDialog.setCanceledOnTouchOutside(false);
						alertDialog.setTitle(getString(R.string.recalc_title));

						alertDialog.setMessage(getString(R.string.recalc_text));

						// The positive button shows the background price minus the bonus in column
						// 25, floored at 0 and rounded to one decimal (commas replaced by dots,
						// e.g. 523.47 - 100 gives 423.5), then posts the order id to the
						// recalculation endpoint with the stored bearer key.
						alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Перерасчет", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, final int which) {
								if (gv.getMy_order_active()[25] != null) {
									if ((gv.getBackground_price() - Double.parseDouble(gv.getMy_order_active()[25])) > 0) {
										((TextView) findViewById(R.id.textSumm)).setText(Double.toString(Double.parseDouble(new DecimalFormat("0.0").format(gv.getBackground_price() - Double.parseDouble(gv.getMy_order_active()[25])).replace(",", "."))));
									} else {
										((TextView) findViewById(R.id.textSumm)).setText("0");
									}
								} else {
									((TextView) findViewById(R.id.textSumm)).setText(Double.toString(gv.getBackground_price()));
								}
								gv.setRecalc(true);
								String recalcFactCostPath = String.format("https://%s/taxi/api/v2/driver/order/notify/recalculation", gv.getS_ip_address());
								OkAsyncPost post = new OkAsyncPost(TrackerActivity.this.getApplicationContext(), recalcFactCostPath);
								post.addHeader("Content-Type", "application/json");
								post.addHeader("Authorization", "Bearer " + gv.getAuthKey());
								post.addHeader("Device", "-1");
								post.addHeader("AppVersion", BuildConfig.VERSION_NAME);
								post.addBodyString("{\"id_order\":\"" + gv.getMy_order_active()[0] + "\"}");

								post.doRequest(new OkAsyncPost.CustomCallback() {
									@Override
									public void onSucess(String result) {
										Log.i("Response", result);

										// On a successful post with pause setting "f" the order is
										// cleared; a failed post leaves it in place.
										if (gv.getBtn_pause().equals("f")) {//Если нет паузы, то дальше забор по 12
											gv.setMy_order_active(null);
										}
									}

									@Override
									public void onFailure(String result) {

									}
								});

							}
						});

						alertDialog.show();
					}
					// Pause runs right after show returns, without waiting for the driver's answer
					// to the recalculation dialog.
					Pause();
				} else {
					Pause();
				}
			}
		}
	}

	/**
	 * Sets the start price from geozones: for each zone that contains the current position,
	 * tarif_area column 4 of the selected tariff, replaced by column 4 of a zone time tariff
	 * (tarif_area_time column 1 equal to the zone) whose window holds the current time. Each match
	 * overwrites the last, so the last matching zone decides.
	 */
	private void getPrice_start() {//рассчитываем стартовую стоимость
		if (gv.getArea_border() != null) {//в списке есть границы
			Log.i("TA", "getArea_border - ok");
			for (int i = 0; i < gv.getArea_border().length; i++) {
				//Перебираем список всех геозон
				int[] ax = new int[(gv.getArea_border()[i].length - 1) / 2];
				int[] ay = new int[(gv.getArea_border()[i].length - 1) / 2];
				int c = 0;
				for (int j = 1; j < gv.getArea_border()[i].length; j++) {
					if ((j % 2) == 0) {
						ax[c] = (int) (Double.parseDouble(gv.getArea_border()[i][j - 1]) * 100000);//преобразуем в int + точность до 5тых
						ay[c] = (int) (Double.parseDouble(gv.getArea_border()[i][j]) * 100000);
						Log.i("TA", "getArea_border - XY" + ax[c] + "|" + ay[c]);
						c++;
					}
				}
				//Высчитываем попадаем ли мы в границу
				if (TrackerAction.isInsidePolygon(ax, ay, (int) (gv.getLongitude() * 100000), (int) (gv.getLatitude() * 100000))) //если попали
				{
					Log.i("TA", "getArea_border - ok2");
					if (gv.getTarif_area() != null) { //если есть тарифы в геозонах
						for (int k = 0; k < gv.getTarif_area().length; k++) {
							if (gv.getTarif_area()[k][1].equals(gv.getArea_border()[i][0])) { //если тариф для данной геозоны
								if (gv.getTarif_area()[k][0].equals(String.valueOf(gv.getTarif_select() + 1))) {
									if (gv.getTarif_area()[k].length > 4) {
										double sum_price = Double.parseDouble(gv.getTarif_area()[k][4]);

										//ЕСЛИ В ЭТОЙ ЖЕ ГЕОЗОНЕ ЕСТЬ ТАРИФЫ ПО ВРЕМЕНИ, ИЩЕМ ПОДХОДЯЩИЙ ПО ВРЕМЕНИ
										if (gv.getTarif_area_time() != null) {         //ЕСЛИ В ЭТОЙ ГЕОЗОНЕ ЕСТЬ  ВРЕМЕННЫЕ ТАРИФЫ
											for (int ii = 0; ii < gv.getTarif_area_time().length; ii++)   //перебираем все временные тарифы
											{
												if (gv.getTarif_area_time()[ii][1].equals(gv.getTarif_area()[k][1])) { //ищем тариф для текущей геозоны

													// Takes the first 8 characters ("HH:mm:ss"), so
													// shorter values throw and are skipped by the
													// surrounding catch. Window ends are exclusive; a
													// window across midnight holds the times after
													// its start or before its end.
													String time_start = gv.getTarif_area_time()[ii][6].substring(0, 8);    //ВРЕМЯ
													String time_finish = gv.getTarif_area_time()[ii][7].substring(0, 8);    //ВРЕМЯ

													SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
													String currentDateandTime = sdf.format(new Date());
													SimpleDateFormat format1 = new SimpleDateFormat("HH:mm:ss");
													Date myDate = null;
													try {
														myDate = format1.parse(time_start);
														// Converts each time to seconds since midnight so
														// the window test is integer comparison; example:
														// 22:00:00 is 79200.
														long startSeconds = myDate.getHours() * 60 * 60 + myDate.getMinutes() * 60 + myDate.getSeconds();
														myDate = format1.parse(time_finish);
														long finishSeconds = myDate.getHours() * 60 * 60 + myDate.getMinutes() * 60 + myDate.getSeconds();
														myDate = format1.parse(currentDateandTime);
														long nowSeconds = myDate.getHours() * 60 * 60 + myDate.getMinutes() * 60 + myDate.getSeconds();
														if (startSeconds < finishSeconds ? startSeconds < nowSeconds && nowSeconds < finishSeconds : startSeconds < nowSeconds || nowSeconds < finishSeconds) //Если тариф подходящий
														{
															sum_price = Double.parseDouble(gv.getTarif_area_time()[ii][4]);
														}
													} catch (Exception e) {
														e.printStackTrace();
													}
												}
											}
										}

										gv.setPrice_start(sum_price);
									}
								}
							}
						}
					} else {
						gv.setTarif_area(null);
					}
				}
			}
		}
	}

	/**
	 * Sets the finish price from tarif_area column 5 for the selected tariff in each zone
	 * containing the position; startClick reset it to 0, so with no matching zone it stays 0.
	 */
	private void getPrice_finish() {
		//рассчитываем финальную стоимость
		if (gv.getArea_border() != null) {
			for (int i = 0; i < gv.getArea_border().length; i++) {
				int[] ax = new int[(gv.getArea_border()[i].length - 1) / 2];
				int[] ay = new int[(gv.getArea_border()[i].length - 1) / 2];

				int c = 0;
				for (int j = 1; j < gv.getArea_border()[i].length; j++) {
					if ((j % 2) == 0) {
						ax[c] = (int) (Double.parseDouble(gv.getArea_border()[i][j - 1]) * 100000);//преобразуем в int + точность до 5тых
						ay[c] = (int) (Double.parseDouble(gv.getArea_border()[i][j]) * 100000);
						c++;
					}
				}

				if (TrackerAction.isInsidePolygon(ax, ay, (int) (gv.getLongitude() * 100000), (int) (gv.getLatitude() * 100000))) {

					if (gv.getTarif_area() != null) {
						for (int k = 0; k < gv.getTarif_area().length; k++) {
							if (gv.getTarif_area()[k][1].equals(gv.getArea_border()[i][0])) { //если тариф для данной геозоны
								if (gv.getTarif_area()[k][0].equals(String.valueOf(gv.getTarif_select() + 1))) {
									if (gv.getTarif_area()[k].length > 5) {
										gv.setPrice_finish(Double.parseDouble(gv.getTarif_area()[k][5])); //справочная цена конца
									}

								}
							}
						}

					} else {//если поля пустые
						gv.setTarif_area(null);
					}
				}
			}
		}
	}

	/**
	 * Appends one sound name with a "|" separator; a null or empty list becomes just the new name.
	 * Example: "price" plus "5" gives "price|5".
	 */
	private String add_sound_to_sounds(String sounds_array, String add_sound) {//Дополняем разделителем | все звуки

		if (sounds_array != null) {
			if (!sounds_array.equals("")) {
				sounds_array += "|" + add_sound;
			} else {
				sounds_array = add_sound;
			}
		} else {
			sounds_array = add_sound;
		}

		return sounds_array;
	}

	/**
	 * Turns an integer amount into a "|" list of sound names after "price", one place at a time:
	 * on each pass the leading digit and, for tens places, the leading two digits are read, then
	 * the first digit is dropped. Example with rub: 1250 gives price|1_a|tus_a|200|50|rub_ch, and
	 * 315 gives price|300|15|rub_ch.
	 */
	private void get_sounds_name(String textForTranslatePrice) {//забираем наименование звуков для дорожки которые складываем в масив
		String SummForPlay = textForTranslatePrice;
		String old_name_sound = "", new_name_sound_arr_s = "", new_name_sound = "", sounds_array = "price";

		if (gv.getRecalc()) { //Обычная фиксированная цена
			// During a recalculation the background price is voiced instead, integer part only
			// (523.7 gives "523"), less any positive bonus from column 25.
			SummForPlay = String.valueOf(gv.getBackground_price()).split("\\.")[0];
			if (gv.getMy_order_active() != null) {
				if (gv.getMy_order_active().length > 25) {
					if (!gv.getMy_order_active()[25].equals("")) {
						if (Double.parseDouble(gv.getMy_order_active()[25]) > 0) //если есть бонусы, то вычитаем их с итоговой стоимости, чтобы
						// голосом проиграть стоимость без бонусов
						{
							SummForPlay = String.valueOf(Double.parseDouble(SummForPlay) - Double.parseDouble(gv.getMy_order_active()[25])).split("\\.")[0];
						}
					}
				}
			}
		}

		// With voice language "0" nothing is built or played.
		if (gv.getS_voice_lang().equals("0")) {
			return;
		}
		int length = SummForPlay.length();
		for (int i = 0; i < length; i++) {
			String substrk = SummForPlay.substring(0, 1);
			String substrs = substrk;
			if (SummForPlay.length() > 1)
				substrs = SummForPlay.substring(0, 2); // берем 2 символа

			// Hundreds places (lengths 9, 6 and 3) emit digit followed by "00", and a zero emits
			// nothing.
			if (SummForPlay.length() == 9) {//"Sound" "v", s
				if (!substrk.equals("0")) {
					sounds_array = add_sound_to_sounds(sounds_array, substrk + "00");
				}
				old_name_sound = substrk; // присвоили старый чтобы понять что число в следующем разряде десятков
			}
			if (SummForPlay.length() == 8) {//"d"
				if (!substrk.equals("0") && !(substrk.equals("1"))) {
					sounds_array = add_sound_to_sounds(sounds_array, substrk + "0");
				} else if (substrk.equals("1") || substrk.equals("0")) {
					// A tens digit of 1 emits the whole teen such as "15"; a tens digit 0 matches
					// no case and emits nothing.
					switch (substrs) {
						case "10":
							sounds_array = add_sound_to_sounds(sounds_array, "10");
							break;
						case "11":
							sounds_array = add_sound_to_sounds(sounds_array, "11");
							break;
						case "12":
							sounds_array = add_sound_to_sounds(sounds_array, "12");
							break;
						case "13":
							sounds_array = add_sound_to_sounds(sounds_array, "13");
							break;
						case "14":
							sounds_array = add_sound_to_sounds(sounds_array, "14");
							break;
						case "15":
							sounds_array = add_sound_to_sounds(sounds_array, "15");
							break;
						case "16":
							sounds_array = add_sound_to_sounds(sounds_array, "16");
							break;
						case "17":
							sounds_array = add_sound_to_sounds(sounds_array, "17");
							break;
						case "18":
							sounds_array = add_sound_to_sounds(sounds_array, "18");
							break;
						case "19":
							sounds_array = add_sound_to_sounds(sounds_array, "19");
							break;
					}
				}
				old_name_sound = substrk; // присвоили старый чтобы понять что число в следующем разряде десятков
			}
			if (SummForPlay.length() == 7) {//"mln мультиязычность окончания
				switch (substrk) {
					case "1":
						new_name_sound = "mln";
						break;
					case "2":
					case "3":
					case "4":
						new_name_sound = "mln_a";
						break;
					default:
						new_name_sound = "mln_v";
						break;
				}
				if (!substrk.equals("0")) {
					new_name_sound = substrk + "|" + new_name_sound;
				}
				// After a teen, old_name_sound is "1", so this group's word is forced to its
				// plural form without a digit, the same rule used for thousands and the currency.
				if (old_name_sound.equals("1")) {
					new_name_sound = "mln_v";
				}

				sounds_array = add_sound_to_sounds(sounds_array, new_name_sound);
				old_name_sound = new_name_sound; // присвоили старый чтобы понять что число в следующем разряде десятков
			}

			if (SummForPlay.length() == 6) {//"t" мультиязычность
				if (!substrk.equals("0")) {
					sounds_array = add_sound_to_sounds(sounds_array, substrk + "00");
				}
				old_name_sound = substrk; // присвоили старый чтобы понять что число в следующем разряде десятков
			}

			if (SummForPlay.length() == 5) {//"d"
				if (!substrk.equals("0") && !(substrk.equals("1"))) {
					sounds_array = add_sound_to_sounds(sounds_array, substrk + "0");
				} else if (substrk.equals("1") || substrk.equals("0")) {
					switch (substrs) {
						case "10":
							sounds_array = add_sound_to_sounds(sounds_array, "10");
							break;
						case "11":
							sounds_array = add_sound_to_sounds(sounds_array, "11");
							break;
						case "12":
							sounds_array = add_sound_to_sounds(sounds_array, "12");
							break;
						case "13":
							sounds_array = add_sound_to_sounds(sounds_array, "13");
							break;
						case "14":
							sounds_array = add_sound_to_sounds(sounds_array, "14");
							break;
						case "15":
							sounds_array = add_sound_to_sounds(sounds_array, "15");
							break;
						case "16":
							sounds_array = add_sound_to_sounds(sounds_array, "16");
							break;
						case "17":
							sounds_array = add_sound_to_sounds(sounds_array, "17");
							break;
						case "18":
							sounds_array = add_sound_to_sounds(sounds_array, "18");
							break;
						case "19":
							sounds_array = add_sound_to_sounds(sounds_array, "19");
							break;
					}
				}
				old_name_sound = substrk; // присвоили старый чтобы понять что число в следующем разряде десятков
			}

			if (SummForPlay.length() == 4) {//"ts" //мультиязычность + // исправить глухость окончания
				new_name_sound_arr_s = "";
				// Thousands: 1 becomes "1_a|tus_a", 2 becomes "2_e|tus_i", 3 and 4 take "tus_i",
				// and other digits take "tus_ch"; a zero digit emits "tus_ch" alone.
				switch (substrk) {
					case "1":
						new_name_sound_arr_s = "tus_a";//число в середине
						substrk += "_a";
						break;
					case "2":
						new_name_sound_arr_s = "tus_i";//число в середине
						substrk += "_e";
						break;
					case "3":
					case "4":
						new_name_sound_arr_s = "tus_i";//число в середине
						break;
					default:
						new_name_sound_arr_s = "tus_ch";//число в середине
						break;
				}

				if (!substrk.equals("0")) {
					new_name_sound_arr_s = substrk + "|" + new_name_sound_arr_s;
				}
				if (old_name_sound.equals("1")) {
					new_name_sound_arr_s = "tus_ch";
				}
				old_name_sound = new_name_sound_arr_s; // присвоили старый чтобы понять что число в следующем разряде десятков
				sounds_array = add_sound_to_sounds(sounds_array, new_name_sound_arr_s);
			}

			if (SummForPlay.length() == 3) {//h
				if (!substrk.equals("0")) {
					sounds_array = add_sound_to_sounds(sounds_array, substrk + "00");
				}
				old_name_sound = substrk; // присвоили старый чтобы понять что число в следующем разряде десятков
			}

			if (SummForPlay.length() == 2) {//"des" десятки
				if (!substrk.equals("0") && !(substrk.equals("1"))) {
					sounds_array = add_sound_to_sounds(sounds_array, substrk + "0");
				} else if (substrk.equals("1") || substrk.equals("0")) {
					switch (substrs) {
						case "10":
							sounds_array = add_sound_to_sounds(sounds_array, "10");
							break;
						case "11":
							sounds_array = add_sound_to_sounds(sounds_array, "11");
							break;
						case "12":
							sounds_array = add_sound_to_sounds(sounds_array, "12");
							break;
						case "13":
							sounds_array = add_sound_to_sounds(sounds_array, "13");
							break;
						case "14":
							sounds_array = add_sound_to_sounds(sounds_array, "14");
							break;
						case "15":
							sounds_array = add_sound_to_sounds(sounds_array, "15");
							break;
						case "16":
							sounds_array = add_sound_to_sounds(sounds_array, "16");
							break;
						case "17":
							sounds_array = add_sound_to_sounds(sounds_array, "17");
							break;
						case "18":
							sounds_array = add_sound_to_sounds(sounds_array, "18");
							break;
						case "19":
							sounds_array = add_sound_to_sounds(sounds_array, "19");
							break;
					}
				}
				old_name_sound = substrk; // присвоили старый чтобы понять что число в следующем разряде десятков
			}

			if (SummForPlay.length() == 1) {//"un" "re"//мультиязычность + окончания
				String unit = gv.getS_unit();

				String un_code;
				// Maps the configured currency text to a sound code; any unlisted value falls back
				// to "rub".
				switch (unit) {
					case "р":
					case "р.":
					case "руб":
					case "руб.":
						un_code = "rub";
						break;
					case "ТГ":
					case "тг":
					case "ТГ.":
					case "тг.":
					case "Тенге":
					case "тенге":
						un_code = "tg";
						break;
					case "egp":
					case "egp.":
						un_code = "egp";
						break;
					case "eur":
					case "eur.":
						un_code = "eur";
						break;
					case "СОМ":
					case "Сом":
					case "сом":
					case "СОМ.":
					case "Сом.":
					case "сом.":
						un_code = "som";
						break;
					case "СУМ":
					case "Сум":
					case "сум":
					case "СУМ.":
					case "Сум.":
					case "сум.":
						un_code = "sum";
						break;
					case "грн":
					case "грн.":
						un_code = "grn";
						break;
					case "леи":
					case "лей":
					case "лея":
					case "леи.":
					case "лей.":
					case "лея.":
						un_code = "ley";
						break;
					case "dram":
					case "драм":
					case "драм.":
						un_code = "dram";
						break;
					default:
						un_code = "rub";
						break;
				}

				String un_sound;
				// rub ending: "_a" for 1, "_i" for 2 to 4, "_ch" otherwise; ley uses "_ch" for 1
				// and 5 or more and "_a" for 2 to 4; other currencies use rub's endings but also
				// switch digits 1 and 2 to their "_a" and "_e" sound forms.
				if (un_code.equals("rub")) {
					switch (substrk) {
						case "1":
							un_sound = un_code + "_a";
							break;
						case "2":
						case "3":
						case "4":
							un_sound = un_code + "_i";
							break;
						default:
							un_sound = un_code + "_ch";
							break;
					}
				} else {
					un_sound = "";
				}
				if (un_code.equals("ley")) {
					switch (substrk) {
						case "1":
							un_sound = un_code + "_ch";
							break;
						case "2":
						case "3":
						case "4":
							un_sound = un_code + "_a";
							break;
						default:
							un_sound = un_code + "_ch";
							break;
					}
				}

				if (un_code.equals("rub") // если рубли
						|| un_code.equals("ley") //или лей
				) {
				} else {
					switch (substrk) {
						case "1":
							un_sound = un_code + "_a";
							substrk += "_a";
							break;
						case "2":
							un_sound = un_code + "_i";
							substrk += "_e";
							break;
						case "3":
						case "4":
							un_sound = un_code + "_i";
							break;
						default:
							un_sound = un_code + "_ch";
							break;
					}
				}

				if (!substrk.equals("0")) {
					new_name_sound = substrk + "|" + un_sound;
				} else {
					new_name_sound = un_sound;
				}

				if (old_name_sound.equals("1")) {
					new_name_sound = un_code + "_ch";
				}
				old_name_sound = new_name_sound; // присвоили старый чтобы понять что число в следующем разряде десятков
				sounds_array = add_sound_to_sounds(sounds_array, new_name_sound);
			}
			// Drops the digit just voiced so the next pass sees the next lower place by the
			// remaining length.
			SummForPlay = SummForPlay.substring(1);
		}
		play_summ(sounds_array); // запускаем проигрывание масив з звуков;
	}

	/**
	 * Plays the list one name at a time: the part before the first "|" becomes the raw resource
	 * "<dir>_<name>", and the completion listener recurses on the rest. Settings 1 to 5 pick ru,
	 * uk, en, sk and am; other values leave the prefix empty. A missing resource or a player that
	 * cannot be created skips straight to the next name.
	 */
	public void play_summ(String sounds) {
		String voiceDirectory = "";
		switch (gv.getS_voice_lang()) {
			case "0":
				return;
			case "1":
				voiceDirectory = "ru";
				break;
			case "3":
				voiceDirectory = "en";
				break;
			case "2":
				voiceDirectory = "uk";
				break;
			case "4":
				voiceDirectory = "sk";
				break;
			case "5":
				voiceDirectory = "am";
				break;
		}
		String soundFileName = sounds;
		if (sounds.indexOf("|") > 0) {
			soundFileName = sounds.substring(0, sounds.indexOf("|"));
		}
		int soundId = getResources().getIdentifier(voiceDirectory + "_" + soundFileName, "raw", getPackageName());//проигрывание звука

		if (soundId != 0) {
			if (mp != null && mp.isPlaying()) {
				mp.stop();
				mp.reset();
			}
			if (mp != null) {
				mp.release();
				mp = null;
			}
			mp = MediaPlayer.create(this, soundId);
			if (mp != null) {
				mp.setOnCompletionListener(player -> {
					if (sounds.indexOf("|") > 0) {
						play_summ(sounds.substring(sounds.indexOf("|") + 1));
					}
				});
				mp.start();
			} else {
				if (sounds.indexOf("|") > 0) play_summ(sounds.substring(sounds.indexOf("|") + 1));
			}
		} else {
			if (sounds.indexOf("|") > 0) {
				play_summ(sounds.substring(sounds.indexOf("|") + 1));
			}
		}
	}

	/**
	 * Opens the add-on tariff screen only when there are add-on tariffs to show.
	 */
	public void onSummClick() {//открытие окна настроек тарифов по клику на сумму
		if (!gv.getTariff_add_list().isEmpty()) {
			startActivity(new Intent(this, TrackerTariffAddActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
		}
	}

	/**
	 * Rewrites the whole private file from its queue: each filled slot becomes "request|id|",
	 * joined by CRLF, for example "&take_order=6&id_order=42...|517|". Writing stops at the first
	 * null slot, and a name matching neither file writes nothing.
	 */
	@Override
	public void writeOrderListToFile(String fName) // запись в файл списка заказов
	{
		FileOutputStream outputStream;
		try {
			if (fName.equals(gv.getF_take_order())) {//Если идет запись в файл истории обычных заказов, то перебираем список путей и айди и пишем в строку
				outputStream = openFileOutput(gv.getF_take_order(), Context.MODE_PRIVATE);
				String str_data = "";

				for (int i = 0; i < gv.getURL_take_order_list().length; i++) {
					if (gv.getURL_take_order_list()[i] != null) {
						if (str_data.equals("")) {
							str_data = gv.getURL_take_order_list()[i] + "|" + gv.getURL_take_order_id_list()[i] + "|";
						} else {
							str_data += "\r\n" + gv.getURL_take_order_list()[i] + "|" + gv.getURL_take_order_id_list()[i] + "|";
						}
					} else {
						break;
					}
				}

				outputStream.write(str_data.getBytes());
				outputStream.close();
			} else if (fName.equals(gv.getF_left_order())) {//Если идет запись в файле запросов о начале/завершении смены тогда это отдельный файл, перебираем список и пишем путь к файлу айди в строку
				outputStream = openFileOutput(gv.getF_left_order(), Context.MODE_PRIVATE);
				String str_data = "";

				for (int i = 0; i < gv.getURL_left_order().length; i++) {
					if (gv.getURL_left_order()[i] != null) {
						if (str_data.equals("")) {
							str_data = gv.getURL_left_order()[i] + "|" + gv.getURL_left_order_id()[i] + "|";
						} else {
							str_data += "\r\n" + gv.getURL_left_order()[i] + "|" + gv.getURL_left_order_id()[i] + "|";
						}
					} else {
						break;
					}
				}

				outputStream.write(str_data.getBytes());
				outputStream.close();

			}
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stops the tick loop after its current sleep; onStart builds a new thread next time.
	 */
	@Override
	public void onStop() {
		mActive = false;
		mThread = null;
		super.onStop();
	}

	/**
	 * Back is ignored while the meter runs or the tracker is active, so the screen cannot be left
	 * mid-trip.
	 */
	@Override
	public void onBackPressed() {
		if (!gv.isTracker_on() && !gv.isTrackerActive()) {
			super.onBackPressed();
		}
	}

	public static final String BUNDLE_SWITCH_SECTOR = "try_switch_to_next_sector";

	/**
	 * Shows the sector picker only when setUpdate accepts the sector list. The argument works
	 * inverted: false makes the dialog cancelable and adds a Cancel button. OK queues a
	 * set_car_line request with the chosen sector id and job time, and both buttons remove the
	 * extra so recreation does not reopen it.
	 */
	private void getNotifySwitchSector(boolean cancelable) {
		final SwitchSector switchSector = new SwitchSector(this);
		if (switchSector.setUpdate(gv.getSectors_list())) {
			AlertDialog.Builder mb = new AlertDialog.Builder(this)
					.setTitle(R.string.title_destination_sector)
					.setCancelable(!cancelable)
					.setView(switchSector)
					.setPositiveButton(android.R.string.ok, (dialogInterface, i) -> {
						gv.setURL_set_car_line("&set_car_line=1"
								+ "&id_area=" + switchSector.getSelectedSector().getId() + "&job_time=" + switchSector.getSelectedTime());
						getIntent().removeExtra(BUNDLE_SWITCH_SECTOR);
					});
			if (!cancelable)
				//Если пользователь просто нажмет Cancel, то при следующем пересоздании Activity диалог вызывается вновь, потому вычищаем extra у интента
				mb.setNegativeButton(android.R.string.cancel, (dialogInterface, i) -> getIntent().removeExtra(BUNDLE_SWITCH_SECTOR));


			mb.create().show();
		}
	}

	/**
	 * Builds a new TrackerPageFragment for each position, with the count taken from the static
	 * PAGE_COUNT.
	 */
	private class MyFragmentPagerAdapter extends FragmentPagerAdapter {

		MyFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public TrackerPageFragment getItem(int position) {
			return TrackerPageFragment.newInstance(position);
		}

		@Override
		public int getCount() {
			return PAGE_COUNT;
		}

		@Override
		public int getItemPosition(Object object) {
			// пересоздавать страницы при каждом notifyDataSetChanged
			return POSITION_NONE;
		}
	}

	public ViewPager mViewPager;
	/**
	 * Overwritten in onCreate and resetTrackerState before every adapter is built.
	 */
	public static int PAGE_COUNT = 2;
	/**
	 * Result of the time-tariff lookup: column 3 is the price and column 4 the type, with null or
	 * empty cells becoming 0 and -1. Example: {"1","08:00:00","20:00:00","10","2"} gives price 10,
	 * type 2.
	 */
	static final class TypeCostKm {
		double price = 0;
		int type = -1;

		TypeCostKm(String[] arr) {
			if (arr != null) {
				price = Double.parseDouble(arr[3] != null && !arr[3].isEmpty() ? arr[3] : "0");
				type = Integer.parseInt(arr[4] != null && !arr[4].isEmpty() ? arr[4] : "-1");
			}
		}
	}
	/**
	 * Shows a blocking progress dialog while ObserverPaymentRequest follows the order's payment.
	 * onChanges closes it and, for a non-null unpaid model, opens PaymentDialog with currency,
	 * sum, URL and SMS flag; onFinal closes it as well.
	 */
	public void getPaymentWaiting(String order_id) {
		final ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage(getString(R.string.pay_waiting));
		new ObserverPaymentRequest(this, gv, order_id, new ObserverPaymentRequest.OnObservedChanges() {
			@Override
			public void onStart(Context context) {
				progressDialog.show();
			}
			@Override
			public void onChanges(Context context, ObserverPaymentRequest.UnpaidModel unpaidModel) {
				if (!mDestroyed)
					if(progressDialog.isShowing()){
						progressDialog.dismiss();
					}

				if(unpaidModel != null) {
					Intent intent = new Intent(context, PaymentDialog.class)
							.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
							.putExtra(PaymentDialog.BUNDLE_KEY_CUR, unpaidModel.getCurrency())
							.putExtra(PaymentDialog.BUNDLE_KEY_SUM, unpaidModel.getValue())
							.putExtra(PaymentDialog.BUNDLE_KEY_URL, unpaidModel.getUrl())
							.putExtra(PaymentDialog.BUNDLE_KEY_SMS_VISIBLE, unpaidModel.isSMSAvailable());
					startActivity(intent);
				}
			}

			@Override
			public void onFinal() {
				Log.e("LOGIN:", "Taracker Activity data send and order payment");
				if (!mDestroyed)
					if(progressDialog.isShowing()){
						progressDialog.dismiss();
					}
			}
		});
	}

	/**
	 * Passes every result to PriceAccept, which owns the price requests started with codes 901 and
	 * 902, and then to each fragment that is neither detached nor being removed.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (mPriceAccept != null) {
			mPriceAccept.onResult(requestCode, resultCode, data);
		}

		FragmentManager fm = getSupportFragmentManager();
		if (fm != null) {
			List<Fragment> fragments = fm.getFragments();
			if (fragments.size() == 0)
				return;

			for (Fragment fragment : fragments) {
				if (fragment == null || fragment.isDetached() || fragment.isRemoving())
					continue;

				fragment.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	/**
	 * Stops the running fare: sets PAUSE, shows the start and exit buttons, applies the geozone
	 * finish price and recalculates. With pause setting "f" it then requests the price under code
	 * 902, and on completion sends the data if the tracker is active and resets the meter to OFF.
	 * Under automatic pricing it voices the sum afterwards.
	 */
	public void Pause()// постановка на паузу, стоп таймера заказа
	{
		gv.setTrackerState(Global_vars.Job.PAUSE);

		TrackerPageFragment currentPage = getCurrentPage();
		if (currentPage != null) {
			currentPage.updateControlButtons(R.string.btn_start, R.string.btn_exit);
		}

		getPrice_finish();

		mCalcTracker.getCalculation(gv); // пересчитываем данные, чтобы зафиксиировать цену на основании данных расчета

		boolean isManual = false;

		// A one-element array lets the completion listener read a value that is assigned inside
		// the try block.
		final double bonuses[] = {0.0};
		try {
			if (gv.getMy_order_active() != null && gv.getMy_order_active().length > 25) {
				if ((Double.parseDouble(gv.getMy_order_active()[25]) > 0)) { //если есть бонусы, то вычитаем их с итоговой стоимости, чтобы голосом проиграть
					bonuses[0] = Double.parseDouble(gv.getMy_order_active()[25]);
					// стоимость без бонусов
				}
			}
		} catch (Exception e) {
			Log.e("TrackerActivity", "Exeption: ", e);
		}

		if (gv.getBtn_pause().equals("f")) {
			if (mPriceAccept != null) {
				isManual = gv.isPriceManually() && gv.isTrackerActive();
				// запрос стоимости
				mPriceAccept.startPriceAcceptForResult(isManual, new PriceAccept.OnPriceListener() {
					@Override
					public void onComplete() {
						if (gv.isTrackerActive()) {
							send_data();
						}

						gv.resetTaximeter(5, true, Global_vars.Job.OFF);
					}

					@Override
					public void onNewPrice(double newPrice) {
						gv.setSumm_finish(newPrice);
					}
				}, 902);
			}
		}

		// Воспроизведение звука расчёта по факт. стоимости только в случае авторасчёта
		if ( !gv.isPriceManually() ) {
			File soundFile = new File(gv.getS_sound_path(), "stop.mp3");
			if (soundFile.exists()) {
				Uri storageUri = Uri.fromFile(soundFile);
				if (mp != null && mp.isPlaying()) {
					mp.stop();
				}

				if (mp != null) {
					mp.release();
					mp = null;
				}

				mp = MediaPlayer.create(this, storageUri);

				if (mp != null) {
					mp.setOnCompletionListener(player -> {
						if (bonuses[0] > 0) {
							get_sounds_name(String.valueOf((int) Math.round(gv.getSumm_finish_with_bonuses())));
						} else {
							get_sounds_name(String.valueOf((int) Math.round(gv.getSumm_finish())));
						}
					});
					mp.start();
				}
			} else {
				System.out.println("File NO load");

				if (bonuses[0] > 0) {
					get_sounds_name(String.valueOf((int) Math.round(gv.getSumm_finish_with_bonuses())));
				} else {
					get_sounds_name(String.valueOf((int) Math.round(gv.getSumm_finish())));
				}
			}
		}


	}

	/**
	 * Marks the activity destroyed and ends the tick loop; with an order still active the
	 * StarDialog comments flag is turned off.
	 */
	@Override
	protected void onDestroy() {
		mDestroyed = true;
		mActive = false;

		if (gv.getMy_order_active() != null) {
			SharedPreferences starDialog = getSharedPreferences("StarDialog", Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = starDialog.edit();
			editor.putBoolean("isComments", false);
			editor.apply();
		}

		super.onDestroy();
	}

	@Override
	public void onStart() {
		mActive = true;
		// For an active order that is not a left order, order columns 0, 1 and 2 are saved as the
		// last order and into the StarDialog preferences read elsewhere.
		if ((gv.getMy_order_active() != null) && (gv.getMy_order_active()[0] != null) && !Global_vars.isLeftOrder) {
			gv.set_last_order(gv.getMy_order_active()[0]);
			gv.set_last_order_adress(gv.getMy_order_active()[2]);

			SharedPreferences starDialog = getSharedPreferences("StarDialog", Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = starDialog.edit();
			editor.putString("id_star_order", gv.getMy_order_active()[0]);
			editor.putString("id_star_order_name", gv.getMy_order_active()[1]);
			editor.putBoolean("isComments", gv.get_isCommentR());
			editor.apply();
		}
		// Posts an update every second until mActive drops; an interrupted sleep still posts that
		// tick.
		mThread = new Thread(() -> {
			while (mActive) {
				try {
					TimeUnit.SECONDS.sleep(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				mLocalHandler.sendEmptyMessage(UI_UPDATE_MESSAGE);
			}

		});

		mThread.start();
		super.onStart();
	}
}
