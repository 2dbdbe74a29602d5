/*
 * Feeds modem broadcasts (circuit-switched attach rejects, data call denials, PCO updates and data
 * connection states) and direct WanEventHandlerService intents into the app. It then checks three
 * outcomes: the radio_mobile_on global setting, the notification with id 2, and the preferred row
 * of an in-memory APN table. ApnTable is registered as the telephony provider before each test, so
 * the app's APN switches land where preferredApn can read them back. Every test first inserts a
 * SIM with Device.insertSim, because the expected reactions depend on the SIM's operator code and
 * ICCID. broadcast idles the main looper so receivers have run before any assertion.
 */
package com.amazon.dataplanmanager.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import com.amazon.dataplanmanager.AppTestRunner;
import com.amazon.dataplanmanager.activity.DataPlanManagerMainActivity;
import com.amazon.dataplanmanager.utils.DPMActivityMonitor;
import com.amazon.dataplanmanager.utils.telephony.ApnManager;
import com.amazon.dataplanmanager.utils.telephony.waneventhandler.WanEventHandlerService;
import device.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The modem's events: attach and PDP rejects, PCO, data connection state, and the WAN service. */
@RunWith(AppTestRunner.class)
public class ModemEventsTest {
    /**
     * SIM operator codes for Device.insertSim, written as MCC then MNC; pco takes the same codes
     * split in two, as "311" and "480" for VERIZON.
     */
    private static final String ATT = "310410";
    private static final String VERIZON = "311480";
    private static final String DATA_CALL_DENIED = "amazon.intent.action.DATA_CALL_DENIED";
    /**
     * Container id the PCO tests send with the VERIZON network; a PCO carrying 0x0001 instead is
     * expected to change nothing.
     */
    private static final int VERIZON_CONTAINER = 0xFF00;
    /**
     * Id of the purchase notification, looked up by every test that checks its title or its
     * absence.
     */
    private static final int PURCHASE_NOTIFICATION_ID = 2;

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications =
            (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /** The device's APN table, content://telephony/carriers, which the host lacks: AT&T's two APNs. */
    public static class ApnTable extends ContentProvider {
        /**
         * Row ids are 1-based positions in this array, so id 1 is broadband and id 2 is
         * lwaactivate.
         */
        private static final String[] APNS = {"broadband", "lwaactivate"};
        /**
         * Id recorded by the last update. It starts at 0, which matches no row, so a preferapn
         * query returns an empty cursor and preferredApn returns null until the app picks an APN.
         */
        private long preferred;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Column order matters: preferredApn reads index 2, the apn column.
            MatrixCursor rows = new MatrixCursor(new String[] {"_id", "name", "apn"});
            for (int id = 1; id <= APNS.length; id++) {
                // On the preferapn URI the selection is ignored and only the row with the
                // preferred id matches. On any other URI a row matches only for the exact
                // selection "apn = ?" with that APN as the first argument, so args {"lwaactivate"}
                // yields row 2 and any other selection yields no rows.
                if ("preferapn".equals(uri.getLastPathSegment()) ? id == preferred
                        : "apn = ?".equals(selection) && APNS[id - 1].equals(args[0])) {
                    rows.addRow(new Object[] {id, "AT&T " + APNS[id - 1], APNS[id - 1]});
                }
            }
            return rows;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Every update, whatever its URI or selection, just records apn_id as the preferred id
            // and reports one row changed.
            preferred = values.getAsLong("apn_id");
            return 1;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Inserts and deletes throw, so a test fails at once if the app tries to add or remove
            // APN rows.
            throw new UnsupportedOperationException();
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            throw new UnsupportedOperationException();
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    @Before
    public void apnTable() {
        Robolectric.setupContentProvider(ApnTable.class, "telephony");
    }

    @Test
    public void csAttachRejectPowersVerizonOffWithThePurchaseNotificationAndCyclesAtt() {
        Device.insertSim(VERIZON, "89148000000000000001", "350000000000001");
        // With a VERIZON SIM that has an ICCID, cause 8 is expected to write 0 to radio_mobile_on
        // and post the purchase notification.
        broadcast(csReject(8));
        assertEquals(0, radio());
        assertEquals("Mobile data is available", title(PURCHASE_NOTIFICATION_ID));

        Device.insertSim(ATT, "89014100000000000001", "350000000000001");
        // With an ATT SIM, cause 7 is expected to leave the setting at 1; coming after the 0
        // above, a 1 shows the setting was written again.
        broadcast(csReject(7));
        assertEquals(1, radio());
    }

    @Test
    public void csAttachRejectNeedsTheCarriersCauseAndAnIccid() {
        // Three broadcasts expected to do nothing: a VERIZON SIM without an ICCID, a VERIZON SIM
        // with cause 7, and an ATT SIM with cause 8.
        Device.insertSim(VERIZON, null, "350000000000001");
        broadcast(csReject(8));
        Device.insertSim(VERIZON, "89148000000000000001", "350000000000001");
        broadcast(csReject(7));
        Device.insertSim(ATT, "89014100000000000001", "350000000000001");
        broadcast(csReject(8));
        // -1 is radio's default, so none of the three wrote the setting.
        assertEquals(-1, radio());
        assertNull(shadowOf(notifications).getNotification(PURCHASE_NOTIFICATION_ID));
    }

    @Test
    public void pdpRejectOnAttSwitchesBetweenBroadbandAndLwaactivate() {
        Device.insertSim(ATT, "89014100000000000001", "350000000000001");
        // Cause 36 on broadband moves the preferred APN to lwaactivate, and cause 10 on
        // lwaactivate moves it back.
        broadcast(pdpReject("broadband", 36));
        assertEquals("lwaactivate", preferredApn());
        broadcast(pdpReject("lwaactivate", 10));
        assertEquals("broadband", preferredApn());
    }

    @Test
    public void pdpRejectKnowsCause33BothWaysLogsOtherCausesAndIgnoresOtherSims() {
        Device.insertSim(ATT, "89014100000000000001", "350000000000001");
        // Cause 33 switches in either direction, while cause 36 on lwaactivate leaves the
        // preference where it is.
        broadcast(pdpReject("broadband", 33));
        assertEquals("lwaactivate", preferredApn());
        broadcast(pdpReject("lwaactivate", 36));
        assertEquals("lwaactivate", preferredApn());
        broadcast(pdpReject("lwaactivate", 33));
        assertEquals("broadband", preferredApn());

        Device.insertSim(VERIZON, "89148000000000000001", "350000000000001");
        // The same broadcast that switched the ATT SIM changes nothing once a VERIZON SIM is
        // inserted.
        broadcast(pdpReject("broadband", 36));
        assertEquals("broadband", preferredApn());
    }

    @Test
    public void verizonPcoPowersTheModemOffAndPostsItsNotification() {
        Device.insertSim(VERIZON, "89148000000000000001", "350000000000001");
        // PCO value 5 writes 0 to the radio setting and posts the "Mobile data is available"
        // title.
        broadcast(pco("311", "480", VERIZON_CONTAINER, 5));
        assertEquals(0, radio());
        assertEquals("Mobile data is available", title(PURCHASE_NOTIFICATION_ID));

        // Setting the radio back to 1 makes the next 0 prove that the second PCO wrote it; value 3
        // replaces the notification under the same id with the "Data plan expired" title.
        Settings.Global.putInt(app.getContentResolver(), "radio_mobile_on", 1);
        broadcast(pco("311", "480", VERIZON_CONTAINER, 3));
        assertEquals(0, radio());
        assertEquals("Data plan expired", title(PURCHASE_NOTIFICATION_ID));
    }

    @Test
    public void pcoNeedsAllFourValuesTheVerizonNetworkAndContainerAndSparesTheMainScreen() {
        Device.insertSim(VERIZON, "89148000000000000001", "350000000000001");
        // Each of these lacks one requirement: no info values, a null mnc, no containerId extra,
        // another container, or another network.
        broadcast(pco("311", "480", VERIZON_CONTAINER));
        broadcast(pco("311", null, VERIZON_CONTAINER, 3));
        broadcast(pco("311", "480", null, 3));
        broadcast(pco("311", "480", 0x0001, 3));
        broadcast(pco("310", "410", VERIZON_CONTAINER, 3));
        assertEquals(-1, radio());
        assertEquals(0, shadowOf(notifications).size());

        // With the main screen marked active, the same PCO posts its notification but leaves the
        // radio unset.
        new DPMActivityMonitor(app).setDpmMainActivityActive();
        broadcast(pco("311", "480", VERIZON_CONTAINER, 3));
        assertEquals(-1, radio());
        assertEquals("Data plan expired", title(PURCHASE_NOTIFICATION_ID));
    }

    @Test
    public void attLwaactivateConnectedPowersTheModemOffUnlessTheMainScreenIsActive() {
        Device.insertSim(ATT, "89014100000000000001", "350000000000001");
        // Neither a CONNECTING lwaactivate nor a CONNECTED broadband writes the radio setting, and
        // a CONNECTED lwaactivate does not either while the main screen is active.
        broadcast(dataState("lwaactivate", "CONNECTING"));
        broadcast(dataState("broadband", "CONNECTED"));
        new DPMActivityMonitor(app).setDpmMainActivityActive();
        broadcast(dataState("lwaactivate", "CONNECTED"));
        assertEquals(-1, radio());

        // Only once the main screen is marked inactive does the same event write 0.
        new DPMActivityMonitor(app).setDpmMainActivityInactive();
        broadcast(dataState("lwaactivate", "CONNECTED"));
        assertEquals(0, radio());
    }

    @Test
    public void disableWanClearsTheFlagAndReplaysTheStoredPcoActionForVerizon() {
        Device.insertSim(VERIZON, "89148000000000000001", "350000000000001");
        // The PCO stores action 5 and posts the notification for this ICCID. The radio is then
        // reset to 1, notifications are cleared and the static flag is set, so each effect of the
        // disable intent can be seen.
        broadcast(pco("311", "480", VERIZON_CONTAINER, 5));
        Settings.Global.putInt(app.getContentResolver(), "radio_mobile_on", 1);
        notifications.cancelAll();
        ReflectionHelpers.setStaticField(DataPlanManagerMainActivity.class, "didDpmEnableWan", true);

        Intent disableWan = new Intent(WanEventHandlerService.ACTION_DISABLE_WAN);
        // handleIntent runs the service's work synchronously on the test thread, so no looper
        // idling is needed before asserting.
        Robolectric.buildIntentService(WanEventHandlerService.class, disableWan).create().handleIntent();

        // The flag is cleared and the stored action writes 0 again, but the notification is not
        // reposted because it was already shown for this ICCID.
        assertFalse(ReflectionHelpers.<Boolean>getStaticField(DataPlanManagerMainActivity.class, "didDpmEnableWan"));
        assertEquals(0, radio());
        assertNull("shown once per ICCID", shadowOf(notifications).getNotification(PURCHASE_NOTIFICATION_ID));
    }

    @Test
    public void attDataCallDeniedSwitchesApnUnlessTheOtherWasRejectedBefore() {
        Device.insertSim(ATT, "89014100000000000001", "350000000000001");
        // Cause 10 on lwaactivate switches to broadband. Cause 36 on broadband would switch back,
        // but lwaactivate was just rejected, so the preference stays.
        denied("lwaactivate", 10);
        assertEquals("broadband", preferredApn());
        denied("broadband", 36);
        assertEquals("bouncing", "broadband", preferredApn());

        // Clearing the reject history lets the next pair, both with cause 33, repeat the pattern
        // from broadband: one switch to lwaactivate, then no switch back.
        new ApnManager(app).clearApnRejectHistory();
        denied("broadband", 33);
        assertEquals("lwaactivate", preferredApn());
        denied("lwaactivate", 33);
        assertEquals("bouncing", "lwaactivate", preferredApn());
    }

    private void denied(String apn, int status) {
        Robolectric.buildIntentService(WanEventHandlerService.class, pdpReject(apn, status))
                .create().handleIntent();
    }

    /**
     * The domain is always "PS"; only the cause varies between tests.
     */
    private static Intent csReject(int cause) {
        return new Intent("amazon.intent.action.CS_ATTACH_REJECT").putExtra("cause", cause).putExtra("domain", "PS");
    }

    /**
     * The type extra is a one-element String array, not a single string.
     */
    private static Intent pdpReject(String apn, int status) {
        return new Intent(DATA_CALL_DENIED).putExtra("apn", apn).putExtra("status", status)
                .putExtra("type", new String[] {"default"});
    }

    /**
     * A null containerId omits that extra instead of putting null, so the receiver sees it absent;
     * info is varargs, so calling with no values sends an empty array.
     */
    private static Intent pco(String mcc, String mnc, Integer containerId, int... info) {
        Intent pco = new Intent("amazon.intent.action.PCO_UPDATED").putExtra("mcc", mcc).putExtra("mnc", mnc);
        return containerId == null ? pco.putExtra("info", info) : pco.putExtra("info", info).putExtra("containerId", containerId);
    }

    private static Intent dataState(String apn, String state) {
        return new Intent("android.intent.action.ANY_DATA_STATE").putExtra("apn", apn).putExtra("state", state);
    }

    /**
     * sendBroadcast only queues delivery on the main looper; idling it runs the receivers, and any
     * work they post there, before the caller asserts.
     */
    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The -1 default tells a setting that was never written apart from one set to 0 or 1.
     */
    private int radio() {
        return Settings.Global.getInt(app.getContentResolver(), "radio_mobile_on", -1);
    }

    /**
     * Throws if no notification has this id, so absences are checked with assertNull on the
     * notification instead.
     */
    private String title(int notificationId) {
        Notification notification = shadowOf(notifications).getNotification(notificationId);
        return notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    /**
     * Reads the preferapn row through the app's resolver, which ApnTable answers. Column 2 is the
     * apn, null means no preferred APN was set, and try-with-resources closes the cursor.
     */
    private String preferredApn() {
        try (Cursor preferred = app.getContentResolver().query(
                Uri.parse("content://telephony/carriers/preferapn"), null, null, null, null)) {
            return preferred.moveToFirst() ? preferred.getString(2) : null;
        }
    }
}
