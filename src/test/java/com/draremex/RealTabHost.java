package com.draremex;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets TabHost work as on a device: Robolectric's own TabHost shadow puts the tab indicators into
 * the TabHost instead of its TabWidget, where the screens look for them. These fake nothing.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    /**
     * Shadowing TabSpec as well replaces Robolectric's own shadow of it; with no methods here, the
     * real ones run.
     */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
