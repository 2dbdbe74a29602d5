/*
 * Checks what application start leaves behind in the Robolectric sandbox. It expects the sign-in
 * library's first log, a running app-startup timer that a stop call turns into a Metrics log line,
 * and an ItemCallback registered with CMSApi under the package name as a Uri. It then connects to
 * CMS and drives that callback with an "open" action, expecting NotImplemented and exactly one
 * recorded disconnect.
 */
package com.amazon.dataplanmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;

import com.amazon.dataplanmanager.metrics.DataPlanManagerMetrics;
import com.amazon.dataplanmanager.utils.cms.ItemCallback;
import com.amazon.kindle.cms.api.AppItem;
import com.amazon.kindle.cms.api.CMSApi;
import com.amazon.kindle.cms.api.CMSServer;
import com.amazon.kindle.cms.api.Callback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(AppTestRunner.class)
public class ApplicationStartTest {
    @Test
    public void startInitialisesSignInStartupTimerAndCarouselCallback() throws Exception {
        // Getting the application is enough, since Robolectric has already created it before the
        // test runs; so the MAPInit log must be the first on that tag.
        Application application = RuntimeEnvironment.getApplication();
        assertEquals("Sign-in library initialized.", ShadowLog.getLogsForTag("MAPInit").get(0).msg);
        DataPlanManagerMetrics.stopAppStartupTimer(application);
        String metrics = ShadowLog.getLogsForTag("Metrics").toString();
        assertTrue(metrics, metrics.contains("DataPlanManagerKindleClient/AppStartup [timer="));

        CMSApi cms = CMSApi.instance(application);
        // The callbacks map is private, so it is read by reflection; its key is the package name
        // parsed as a Uri, the same form used to look the callback up below.
        Map<Uri, Callback> callbacks = ReflectionHelpers.getField(cms, "callbacks");
        Callback callback = callbacks.get(Uri.parse(application.getPackageName()));
        assertTrue(callback instanceof ItemCallback);
        final List<CMSServer> servers = new ArrayList<CMSServer>();
        final List<String> events = new ArrayList<String>();
        // servers is read straight after connect, so the test needs onConnect to have run before
        // connect returns; otherwise servers.get(0) would throw.
        cms.connect(new CMSApi.ConnectionCallback() {
            public void onConnect(CMSServer server) {
                servers.add(server);
            }

            public void onConnectException(Throwable ex) {
            }

            public void onDisconnect() {
                events.add("disconnect");
            }
        });
        // The test expects this call to leave exactly one disconnect event behind as well as
        // return NotImplemented.
        assertEquals(Callback.Result.NotImplemented, callback.execute(servers.get(0),
                Uri.parse(application.getPackageName()), AppItem.getLibraryUri(), "cms:com.amazon.dataplanmanager", "open"));
        assertEquals(1, events.size());
    }
}
