package com.draremex.client;
import com.draremex.DriverAppTest;
import org.junit.Test;
import org.robolectric.Robolectric;
@org.robolectric.annotation.Config(shadows = {com.draremex.RealTabHost.class, com.draremex.RealTabHost.Spec.class})
public class TabDbgTest extends DriverAppTest {
    @Test public void t() {
        long t0=System.currentTimeMillis();
        Robolectric.buildActivity(OrderActivity.class).setup();
        System.out.println("DBG build " + (System.currentTimeMillis()-t0));
    }
}
