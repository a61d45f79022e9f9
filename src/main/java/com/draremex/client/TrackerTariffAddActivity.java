/*
 * Lets the user pick add-on rates from the global add-rate list. onCreate copies the visible rates
 * into mAddRates for the adapter. It totals every checked rate, hidden ones included, into a fixed
 * sum and a percentage sum, and writes both to Global_vars before the adapter reads them to draw
 * its totals. The adapter then keeps those globals updated as rows are toggled, and the apply
 * button only finishes.
 */
package com.draremex.client;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.draremex.data.Global_vars;

import java.util.ArrayList;
import java.util.List;

public class TrackerTariffAddActivity extends Activity {

	private TrackerTariffAddActivity_Adapter mAdapterTTA;
	private List<Global_vars.AddRate> mAddRates = new ArrayList<Global_vars.AddRate>();
	Global_vars gv;
    double add_sum = 0; // для аддтарифов
    double add_sum_percents = 0; // для аддтарифов в процентах

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tracker_tarif_add_layout);
        mAddRates.clear();
		gv = (Global_vars) getApplicationContext();
		ListView mainListView = findViewById(R.id.mainListView);
		TextView sumText = findViewById(R.id.textTarifSummAdd);
        // The global totals are rewritten only for a non-empty list; with an empty list the values
        // stored earlier stay as they were.
        if (!gv.getTariff_add_list().isEmpty()){
		for(int n =0;n<gv.getTariff_add_list().size();n++){
            if(gv.getTariff_add_list().get(n).isVisible()) mAddRates.add(gv.getTariff_add_list().get(n));
			// Checked state counts regardless of visibility, so a hidden but checked rate still
			// adds to the totals.
			if(gv.getTariff_add_list().get(n).isChecked()) { // для комиссий процент
                if (gv.getTariff_add_list().get(n).isPercentage())
                    add_sum_percents+=gv.getTariff_add_list().get(n).getCost();
                else
                    add_sum+=gv.getTariff_add_list().get(n).getCost();
            }
		}
		gv.setPercent_tariff_add(add_sum_percents); // доп комиссии в процентах
		gv.setSumm_tarif_add(add_sum); // для аддтарифов
        }

		mAdapterTTA = new TrackerTariffAddActivity_Adapter(
				getApplicationContext(), mAddRates, sumText);
		mainListView.setAdapter(mAdapterTTA);

	}

	
	public void btn_apply_Click( View v ){
		this.finish();
		
	}

    @Override
    public void onResume() {
        // Records this screen as the last activity before resuming.
        MenuActivity.writeLastActivity(getBaseContext(), TrackerTariffAddActivity.class);
        super.onResume();
    }

}
