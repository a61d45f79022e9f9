package com.draremex.client;

import com.draremex.other.Calc;
import com.draremex.other.PriceAccept;

/**
 * Callbacks used by the tracker to talk back to the screen that owns it.
 */
public interface OnTrackerListener {
    void writeOrderListToFile(String fileName);

    void onPriceAccept(PriceAccept.OnPriceListener priceListener, int requestCode);

    void updateKmPrice();

    void onCalcControl(Calc.OnTrackerCalcListener calcListener);

    /**
     * moneyToBonus asks to open the money-to-bonus dialog for the order first (when the setting
     * allows it). The view closes either way.
     */
    void onClose(String orderId, boolean moneyToBonus);

    void resetTrackerState();
}
