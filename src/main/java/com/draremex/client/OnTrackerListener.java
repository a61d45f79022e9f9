package com.draremex.client;

import com.draremex.other.Calc;
import com.draremex.other.PriceAccept;

/**
 * Callbacks used by the tracker to talk back to the screen that owns it.
 */
public interface OnTrackerListener {
    void writeOrderListToFile(String order);

    void onPriceAccept(PriceAccept.OnPriceListener priceListener, int floatPrice);

    void updateKmPrice();

    void onCalcControl(Calc.OnTrackerCalcListener calcListener);

    /**
     * stopTracker tells whether the tracker must also stop, not just close the view.
     */
    void onClose(String message, boolean stopTracker);

    void resetTrackerState();
}
