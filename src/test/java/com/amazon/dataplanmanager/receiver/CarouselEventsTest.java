/*
 * Sends SIM state, account-added and package-replaced broadcasts, then checks which carousel calls
 * the app makes. broadcast sends the intent and idles the main looper so the receiver runs before
 * asserting. cmsCalls reads the CMS log tag and keeps, in log order, the first word of each line
 * that names one of three calls. Tests change the static WAN build flag, so its value is saved in
 * a field and put back after every test.
 */
package com.amazon.dataplanmanager.receiver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.amazon.acos.util.AmazonBuild;
import com.amazon.dataplanmanager.AppTestRunner;
import com.amazon.dataplanmanager.StandIns;
import com.amazon.dataplanmanager.utils.DPMPersistedDataAccessLayer;
import com.amazon.dataplanmanager.utils.cms.CarouselHelper;
import device.Device;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The carousel icon: SIM changes, account added, package replaced. */
@RunWith(AppTestRunner.class)
public class CarouselEventsTest {
    private static final String ACCOUNT_ADDED = "com.amazon.dcp.sso.action.account.added";

    @Rule
    public final StandIns standIns = new StandIns();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Read when the test instance is created, before any test body changes the flag.
     */
    private final boolean wan = AmazonBuild.WAN;

    @After
    public void restoreBuild() {
        AmazonBuild.WAN = wan;
    }

    @Test
    public void simChangeAddsTheIconThenShowsTheSimCarriersThumbnail() throws Exception {
        Device.insertSim("310410", "89014100000000000001", "350000000000001");
        // The "ss" extra set to LOADED reports the SIM as loaded.
        broadcast(new Intent("android.intent.action.SIM_STATE_CHANGED").putExtra("ss", "LOADED"));
        assertEquals(List.of("addToCarousel"), cmsCalls());
        assertTrue(new DPMPersistedDataAccessLayer(app).getBoolean(CarouselHelper.ADDED_TO_CMS_KEY, false));
        // the item's icon file, which the launcher shows
        Matcher added = Pattern.compile("large=(\\S+),").matcher(ShadowLog.getLogsForTag("CMS").toString());
        assertTrue(added.find());
        File icon = new File(added.group(1));

        ShadowLog.clear();
        // A SIM change while the icon is present only asks for a thumbnail change. The icon file
        // is rewritten with the bytes of the sibling file named below.
        Device.insertSim("311480", "89148000000000000001", "350000000000001");
        broadcast(new Intent("android.intent.action.SIM_STATE_CHANGED").putExtra("ss", "LOADED"));
        assertEquals(List.of("notifyThumbnailChange"), cmsCalls());
        assertArrayEquals(Files.readAllBytes(new File(icon.getParentFile(), "verizon_large.png").toPath()),
                Files.readAllBytes(icon.toPath()));
    }

    @Test
    public void accountAddedOnAWanBuildForAnAdultWithAPresetCarrierAddsTheIcon() {
        Device.insertSim("23415", "8944150000000000001", "350000000000001");
        broadcast(new Intent(ACCOUNT_ADDED));
        assertEquals(List.of("addToCarousel"), cmsCalls());
    }

    @Test
    public void accountAddedDoesNothingForAnUnknownCarrierAChildOrAWifiBuild() {
        // An unknown carrier, a CHILD household role and a non-WAN build are tried in turn. The
        // single assertion at the end requires that none of them made a call.
        Device.insertSim("45005", "8945005000000000001", "350000000000001");
        broadcast(new Intent(ACCOUNT_ADDED));

        Device.insertSim("310410", "89014100000000000001", "350000000000001");
        System.setProperty("amazon.household.role.0", "CHILD");
        broadcast(new Intent(ACCOUNT_ADDED));

        System.setProperty("amazon.household.role.0", "ADULT");
        AmazonBuild.WAN = false;
        broadcast(new Intent(ACCOUNT_ADDED));
        assertEquals(List.of(), cmsCalls());
    }

    @Test
    public void packageReplacedAddsTheIconOnceOnAWanBuildAndRemovesItOnAWifiBuild() {
        Device.insertSim("310410", "89014100000000000001", "350000000000001");
        broadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        // A second replacement makes no call because the icon was already added.
        broadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        assertEquals(List.of("addToCarousel"), cmsCalls());

        AmazonBuild.WAN = false;
        // On a non-WAN build, package replaced removes the icon.
        broadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        assertEquals(List.of("addToCarousel", "removeFromCarousel"), cmsCalls());
    }

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The carousel changes the launcher was asked for, in order. */
    private static List<String> cmsCalls() {
        List<String> calls = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CMS")) {
            // The call name is the first space-separated word. Lines starting with any other word
            // are dropped.
            String call = item.msg.split(" ")[0];
            if (call.matches("addToCarousel|removeFromCarousel|notifyThumbnailChange")) {
                calls.add(call);
            }
        }
        return calls;
    }
}
