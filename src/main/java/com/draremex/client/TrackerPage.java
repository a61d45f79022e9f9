/*
 * Base for tracker fragments. On attach it takes the host context as its OnTrackerListener and
 * fails fast with a ClassCastException naming the host if it does not implement it. On detach it
 * clears that reference. Subclasses supply the abstract hooks for price, tariff access, control
 * buttons, car position and view reset.
 */
package com.draremex.client;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

public abstract class TrackerPage extends Fragment {

	OnTrackerListener mCallback;

	@Override
	public void onAttach(Context context){
		super.onAttach(context);
		try{
			mCallback = (OnTrackerListener) context;
		} catch (ClassCastException e){
			throw new ClassCastException(context.toString() + " must implement OnTrackerListener");
		}
	}

	@Override
	public void onDetach() {
		// Dropping the host reference on detach means any use of mCallback after that sees null.
		mCallback = null;
		super.onDetach();
	}

	public abstract void onActivityResult(int requestCode, int resultCode, Intent data);
	public abstract void controlOrderInfoPrice();
	public abstract void setTariffAccessEnabled(boolean enabled);
	public abstract void updateControlButtons(int startTextId, int closeTextId);
	public abstract void updateCarPosition();
	public abstract void controlViewReset();
	public abstract void updatePriceByDistance(double costByDistance);
	public abstract void orderFinalSum();
}
