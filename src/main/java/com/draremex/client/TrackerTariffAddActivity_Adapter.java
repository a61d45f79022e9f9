/*
 * Renders add-on rates as checkbox rows and keeps the shared totals in Global_vars in step with
 * the user's choices. Each getView inflates a fresh row, sets its checkbox from the rate's checked
 * flag and writes the current fixed and percentage totals into the shared sum TextView. Toggling a
 * checkbox adds or subtracts the rate's cost and flips its flag. A row click drives the checkbox,
 * then publishes the global list, the checked ids and field 24 of the active order.
 */
package com.draremex.client;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;

import com.draremex.data.Global_vars;
import com.draremex.data.Global_vars.AddRate;
import com.draremex.other.Calc;

import java.util.ArrayList;
import java.util.List;

public class TrackerTariffAddActivity_Adapter extends BaseAdapter {
	Context ctx;
	LayoutInflater lInflater;
	List<AddRate> mAddRates = new ArrayList<AddRate>();
	List<AddRate> updateRates = new ArrayList<AddRate>();

	TextView sumText;
	Global_vars gv;

	public TrackerTariffAddActivity_Adapter(Context context,
			List<AddRate> mAddRates,TextView sumText) {
		ctx = context;
		lInflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.sumText = sumText;
		// The context must be the Global_vars application object or this cast throws; the activity
		// passes getApplicationContext().
		gv = (Global_vars) context;
		// Lists the rates passed in, the visible ones.
		this.mAddRates = mAddRates;
	}

	@Override
	public int getCount() {
		
		return mAddRates.size();
	}
 
	@Override
	public AddRate getItem(int position) {
		return mAddRates.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		// Every item reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView is never reused: each call inflates a new row and attaches new listeners to
		// it.
		View view = lInflater.inflate(R.layout.check_list, parent, false);
		final TextView text = view.findViewById(R.id.rowTextView);
		final CheckBox checkBox = view.findViewById(R.id.CheckBox01);
		text.setText(mAddRates.get(position).getName());

		sumText.setText("0");
		// The checkbox is set before its listener is attached below, so restoring the state here
		// adds or removes no cost.
		if (mAddRates.get(position).isChecked()) {
			checkBox.setChecked(true);

		} else
			checkBox.setChecked(false);
		
		// The percent line appears only when the stored percentage is non-zero and is shown
		// multiplied by 100; for example, a stored 0.5 displays as +50.0%.
		sumText.setText(gv.getPercent_tariff_add() != 0.0
				? String.format("+%s %s\n+%s%%", Calc.Round(gv.getSumm_tarif_add(), 2), gv.getS_unit(), gv.getPercent_tariff_add()*100)
				: String.format("+%s %s", Calc.Round(gv.getSumm_tarif_add(), 2), gv.getS_unit()));

		checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// The direction depends on the model flag before it is flipped: an unchecked rate
				// adds its cost, and a checked one subtracts it.
				if (!mAddRates.get(position).isChecked()) {

					if (mAddRates.get(position).isPercentage())
						gv.setPercent_tariff_add((gv.getPercent_tariff_add()*100)+mAddRates.get(position).getCost());
					if (!mAddRates.get(position).isPercentage())
						gv.setSumm_tarif_add(gv.getSumm_tarif_add() + mAddRates.get(position).getCost());
				} else {
					if (mAddRates.get(position).isPercentage())
						gv.setPercent_tariff_add((gv.getPercent_tariff_add()*100)-mAddRates.get(position).getCost());
					if (!mAddRates.get(position).isPercentage())
						gv.setSumm_tarif_add(gv.getSumm_tarif_add()	- mAddRates.get(position).getCost());
				}
				// Flipping the flag after the cost update keeps the model matching the checkbox
				// for the next change.
				mAddRates.get(position).toggleChecked();

				sumText.setText(gv.getPercent_tariff_add() != 0
						? String.format("+%s %s\n+%s%%", Calc.Round(gv.getSumm_tarif_add(), 2), gv.getS_unit(), gv.getPercent_tariff_add()*100)
						: String.format("+%s %s",Calc.Round(gv.getSumm_tarif_add(), 2), gv.getS_unit()));
			}
		});  

		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// setChecked fires the checkbox listener, which adds or removes the cost and flips
				// the model flag.
				if (!mAddRates.get(position).isChecked()) {
					checkBox.setChecked(true);
					mAddRates.get(position).setChecked(true);
				} else {
					checkBox.setChecked(false);
					mAddRates.get(position).setChecked(false);
				} 

				sumText.setText(gv.getPercent_tariff_add() != 0.0
						? String.format("+%s %s\n+%s%%", Calc.Round(gv.getSumm_tarif_add(), 2), gv.getS_unit(), gv.getPercent_tariff_add()*100)
						: String.format("+%s %s",Calc.Round(gv.getSumm_tarif_add(), 2), gv.getS_unit()));

				// The global list, hidden rates included, is copied before notifying the listener and
				// storing it as the global add-rate list.
				updateRates.clear();
				for(int i=0;i<gv.getTariff_add_list().size();i++){
					updateRates.add(gv.getTariff_add_list().get(i));
				}
				if (mItemClickListener != null)
					mItemClickListener.onItemClick(updateRates);
				gv.setTariff_add_list(updateRates);
				// Collects the ids of checked rates as a comma list. For example, ids 3 and 7 give
				// "3,7,", which the order field receives as "3,7" while setId_tarif_add keeps the
				// trailing comma.
				String checkedIds = "";
				for(int i=0;i<updateRates.size();i++){
					if(updateRates.get(i).isChecked()){
						checkedIds+= updateRates.get(i).getId()+",";
					}
				}
				// With nothing checked, the active order's field gets an empty string.
				if(checkedIds.equals("")) {
					if(gv.getMy_order_active()!=null)
                        gv.getMy_order_active()[24] = checkedIds;
				}
				else if(gv.getMy_order_active()!=null)
                    gv.getMy_order_active()[24] = checkedIds.substring(0, checkedIds.length()-1);
                gv.setId_tarif_add(checkedIds);
			}
		});

		return view;
	}

	/**
	 * Interface definition for a callback to be invoked when an item is clicked
	 */
	public interface OnItemClickListener {
		void onItemClick(List<AddRate> list);
	}

	/**
	 * Optional; while it is null, the row click handler skips the notification.
	 */
	private OnItemClickListener mItemClickListener;

	/**
	 * Register a callback to be invoked when an item is clicked
	 * 
	 * @param listener
	 *            The callback that will be invoked
	 */
	public void setOnItemClickListener(OnItemClickListener listener) {
		this.mItemClickListener = listener;
	}
}
