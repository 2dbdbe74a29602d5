package com.amazon.dataplanmanager.utils;

import static org.junit.Assert.assertEquals;

import com.amazon.dataplanmanager.AppTestRunner;
import com.amazon.dataplanmanager.StandIns;
import com.amazon.dataplanmanager.WanRoute;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(AppTestRunner.class)
@Config(shadows = WanRoute.class)
public class WanConnectivityDetectorTest {
    @Rule
    public final StandIns standIns = new StandIns();

    @Test
    public void connectedWhenTheCheckFileHoldsTheVerificationString() {
        WanRoute.setUp(true);
        standIns.server().setCheckFile("<html>81ce4465-7167-4dcb-835b-dcc9e44c112a</html>");
        assertEquals(WanConnectivityDetector.WanConnectivityStatus.CONNECTED,
                new WanConnectivityDetector(RuntimeEnvironment.getApplication()).getWanConnectivityStatus());
    }
}
