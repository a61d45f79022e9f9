/*
 * Shows the driver's account balance and a list of account entries held in the shared Global_vars
 * application object. A background thread wakes every second and sends an empty message to a
 * main-thread Handler, which then polls Global_vars. New entries and a new balance are drawn and
 * then set to null there, so each batch is drawn once. An assigned order may open an order-accept
 * dialog, and the service is restarted if its timestamp has gone stale. onDestroy clears the
 * active flag and interrupts the thread to stop the loop.
 */
package com.draremex.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.draremex.data.Global_vars;
import com.draremex.other.PayLink;
import com.draremex.other.dialogs.Dialog_order_accept;
import com.draremex.other.dialogs.Dialog_order_accept_adv;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@Deprecated
public class AccountActivity extends Activity {

	/**
	 * Draws each Model as two lines in the row layout given to setDataChanged. Until the first
	 * setDataChanged(list, res) call mList is null and getCount returns 0, so getView is never
	 * reached without a layout id.
	 */
	private class LocalAdapter extends BaseAdapter {
		class ViewHolder {
			TextView	mFirstLine;
			TextView	mSecondLine;

			ViewHolder(View view) {
				mFirstLine = view.findViewById(R.id.text11);
				mSecondLine = view.findViewById(R.id.text22);
			}
		}

		private List<Model>	mList;
		private LayoutInflater	mInflater;
		private int				mRes;

		LocalAdapter(Context context) {
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		void setDataChanged(List<Model> list, int res) {
			// Copies the list, so later changes to the caller's list don't reach the adapter until
			// the next call.
			mList = new ArrayList<>(list);
			mRes = res;
			notifyDataSetChanged();
		}

		/**
		 * Empties the rows but keeps the last layout id.
		 */
		void setDataChanged() {
			mList = new ArrayList<>();
			notifyDataSetChanged();
		}

		public List<Model> getData() {
			return mList;
		}

		public boolean isNull() {
			return mList == null || mList.isEmpty();
		}

		@Override
		public int getCount() {
			return mList == null || mList.isEmpty() ? 0 : mList.size();
		}

		@Override
		public Model getItem(int position) {
			final int count = getCount();
			// Positions at or beyond the count, or any position while the list is null or empty,
			// give null instead of throwing.
			return count > 0 && position < count ? mList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows reuse the ViewHolder stored in their tag, which skips the findViewById
			// lookups.
			if (view == null) {
				view = mInflater.inflate(mRes, parent, false);
				holder = new ViewHolder(view);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			final Model model = mList.get(position);
			if (holder != null && model != null) {
				setViewText(holder.mFirstLine, model);
				setViewText(holder.mSecondLine, model);
			}
			return view;
		}

		private void setViewText(TextView view, Model model) {
			// Matches on the view's id, so the same helper fills either line. Sizes scale with
			// gv.getTextSize(): for a base of 100, the first line gets 23sp and the second 20sp.
			switch (view.getId()) {
				case R.id.text11:
					view.setText(model.getFirst());
					view.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize() * 23 / 100);
					break;
				case R.id.text22:
					view.setText(model.getSecond());
					view.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize() * 20 / 100);
					break;
				default:
					break;
			}
		}
	}

	private class Model {
		private String firstLine;
		private String secondLine;

		/**
		 * Takes at least two strings, first line then second; any further ones are ignored.
		 */
		Model(String... str) {
			firstLine = str[0];
			secondLine = str[1];
		}

		String getFirst() {
			return firstLine;
		}

		String getSecond() {
			return secondLine;
		}
	}

	Global_vars	gv;
	/**
	 * Loop condition of the timer thread; onDestroy sets it to false to end the polling.
	 */
	boolean		active = true;
	Thread		timer;
	Handler		handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.account_layout);
		gv = (Global_vars) getApplicationContext();

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		findViewById(R.id.pay_sys).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showPaymentSystems(view.getContext(), gv).show();
			}
		});

		if (gv.getStyle_light() == 1) {
			LinearLayout linearLayout = findViewById(R.id.LL_Account);
			linearLayout.setBackgroundResource(R.drawable.background_white);
			TextView tw = findViewById(R.id.textAccount);
			tw.setTextColor(Color.BLACK);
		}

		ListView listAccount = findViewById(R.id.listAccount);
		listAccount.setAdapter(new LocalAdapter(this));

		clearOrderHideSet();
		// Created on the main thread in onCreate, so handleMessage runs there and may touch views.
		// It is assigned before the timer starts, and the timer sends to it.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				checkAndUpdate(listAccount);
				check_service();
			}
		};

		timer = new Thread(new Runnable() {
			@Override
			public void run() {
				while (active) {
					try {
						// An interrupt from onDestroy lands here; the stack trace is printed and
						// the loop goes on to check active.
						TimeUnit.SECONDS.sleep(1);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					handler.sendEmptyMessage(0);
				}
			}
		});
		timer.start();

		gv.setURL_get_account_info("&get_account_info=1");

		// Starts ServiceAction only when Global_vars reports the work-service flag as 0.
		if (gv.getWork_service() == 0) {
			Intent intent = new Intent(AccountActivity.this, ServiceAction.class);
			startService(intent);
		}

		TextView tw = findViewById(R.id.textAccount);
		tw.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize() * 22 / 100);
	}

	private void clearOrderHideSet() {
		// Removes the ordersHide key each time this screen is created. commit writes the change
		// synchronously, before the list and timer are set up.
		SharedPreferences prefer = getSharedPreferences("ORDERS_HIDE_PREF_NAME", Context.MODE_PRIVATE);
		prefer.edit().remove("ordersHide").commit();
	}

	private void check_service() {
		// проверяем работу приложения
		if (gv.getWork_application() == 1 && System.currentTimeMillis() - gv.getTime_service() > 10000) {
			stopService(new Intent(AccountActivity.this, ServiceAction.class));
			startService(new Intent(AccountActivity.this, ServiceAction.class));
			gv.setTime_service(System.currentTimeMillis());
		}
	}

	@Override
	public void onResume() {
		// Records this activity as the last one shown before the framework's resume runs.
		MenuActivity.writeLastActivity(getBaseContext(), AccountActivity.class);
		super.onResume();
	}

	private void checkAndUpdate(ListView listAccount) {
		// The payment-systems button is shown only while Global_vars holds a non-empty pay-service
		// list.
		findViewById(R.id.pay_sys).setVisibility(gv.getTaxiPayService().isEmpty() ? View.GONE : View.VISIBLE);
		// обновляем баланс
		updateAccountList(listAccount, gv.getAccount_info());
		// Clearing after use means a later tick redraws only when new account data has been
		// stored.
		gv.setAccount_info(null);

		if (gv.getAccount_balance() != null) {
			TextView tw = findViewById(R.id.textAccount);

			// "#.##" keeps at most two decimals and drops trailing zeros, so 1250.678 shows as
			// 1250.68 and 1250.0 as 1250. A locale that uses a comma decimal separator gives
			// 1250,68, which the replace turns into 1250.68. Only the first cell of the first row
			// is read.
			DecimalFormat df = new DecimalFormat("#.##");
			String balance = df.format(Double.parseDouble(gv.getAccount_balance()[0][0]));
			String mask = "%s  %s";
			tw.setText(String.format(mask, getString(R.string.t_account), balance.replace(",", ".")));
			gv.setAccount_balance(null);
		}

		check_my_order();
	}

	private void check_my_order() {
		// Fires only when an order is assigned, update_http is set and the dialog type is 0.
		// update_http is cleared first, so one update opens one dialog.
		if (gv.getOrder_assigned() != null && gv.getUpdate_http() && gv.getAssign_order_dialog_type() == 0) {
			gv.setUpdate_http(false);
			// The advanced dialog is chosen when row 0 has a 14th field equal to "1", or when that
			// field is present and non-null and auto arrival-time calculation is "t". Rows of 13
			// fields or fewer, or a null 14th field, always get the plain dialog.
			if (gv.getOrder_assigned()[0].length > 13 && gv.getOrder_assigned()[0][13] != null) {
				if (gv.getOrder_assigned()[0][13].equals("1") || gv.getAuto_calc_time_arriving().equals("t")) {
					// REORDER_TO_FRONT brings an existing instance of the dialog activity forward
					// instead of stacking a new one.
					startActivity(new Intent(AccountActivity.this, Dialog_order_accept_adv.class)
							.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
				} else {
					startActivity(new Intent(AccountActivity.this, Dialog_order_accept.class)
							.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
				}
			} else {
				startActivity(new Intent(AccountActivity.this, Dialog_order_accept.class)
						.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
			}
		}
	}

	private void updateAccountList(final ListView listAccount, final String[][] list) {
		if (list == null) {
			return;
		}

		final List<Model> models = new ArrayList<>();
		// Each row needs at least three fields. For example, {"Top-up", "12.05", "Card", "ref"}
		// gives the title "Top-up  [12.05]" and the description "Card" followed by "[ref]" on a
		// new line; an empty or missing fourth field adds nothing.
		for (String[] aList : list) {
			String title = String.format("%s  [%s]", aList[0], aList[1]);

			StringBuilder description = new StringBuilder(aList[2]);
			if (aList.length > 3 && aList[3] != null && aList[3].length() > 0) {
				description.append(String.format("\n[%s]", aList[3]));
			}
			models.add(new Model(title, description.toString()));
		}

		int res = (gv.getStyle_light() == 1 ? R.layout.list_item_pay_white : R.layout.list_item_pay);

		// The cast holds because onCreate installs a LocalAdapter on this list.
		LocalAdapter adapter = (LocalAdapter)listAccount.getAdapter();
		adapter.setDataChanged(models, res);

		listAccount.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	}

	@Override
	public void onDestroy() {
		active = false;
		// Clearing active ends the loop, and the interrupt cuts short the one-second sleep it may
		// be in.
		if (timer != null && !timer.isInterrupted()) {
			timer.interrupt();
		}
		super.onDestroy();
	}

	/**
	 * Returns the builder unshown; the pay_sys click listener calls show() on it.
	 */
	private AlertDialog.Builder showPaymentSystems(Context context, Global_vars gv) {
		// The light style uses list_pay_item and the other style uses list_pay_item_black.
		final int res = gv.getStyle_light() == 1 ? R.layout.list_pay_item : R.layout.list_pay_item_black;
		final ArrayAdapter<PayLink> adapter = new PayLink.Adapter(this, gv.getTaxiPayService(), res);
		return new AlertDialog.Builder(context)
				.setTitle(gv.getTaxiServiceName())
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.dismiss();
					}
				})
				.setAdapter(adapter, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						final PayLink item = adapter.getItem(i);
						if (item != null && item.getLink() != null) {
							startActivity(new Intent(Intent.ACTION_VIEW, item.getLink()));
							dialogInterface.dismiss();
						}
					}
				});
	}
}
