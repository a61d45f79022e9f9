package com.draremex;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadow keeps the tabs in a list and never puts their indicator views
 * in the TabWidget, where the device has them (OrderActivity reads its tab labels back from
 * there). With these shadows, given in @Config(shadows = {RealTabHost.class, RealTabHost.Spec.class}),
 * TabHost and its TabSpec run their own code.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
