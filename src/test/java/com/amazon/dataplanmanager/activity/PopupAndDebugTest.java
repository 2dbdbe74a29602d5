/*
 * Drives the popup web view activity and the debug preferences screen under Robolectric, then
 * checks their effects on cookies, preferences, started services, the radio setting and logs.
 * popup and debugScreen each return an activity that has been through setup. tap finds a
 * preference's row in the fragment's list and clicks it. enter taps an edit-text entry, types into
 * its EditText and presses the dialog's positive button. Both tap and enter then idle the main
 * looper, so posted work and dialog callbacks have run before the test asserts.
 */
package com.amazon.dataplanmanager.activity;

import static com.amazon.dataplanmanager.activity.MainActivityTest.launch;
import static com.amazon.dataplanmanager.activity.MainActivityTest.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.provider.Settings;
import android.webkit.CookieManager;
import android.widget.ListView;

import com.amazon.dataplanmanager.AppTestRunner;
import com.amazon.dataplanmanager.MobileRadio;
import com.amazon.dataplanmanager.R;
import com.amazon.dataplanmanager.StandIns;
import com.amazon.dataplanmanager.WanRoute;
import com.amazon.dataplanmanager.carrier.vodafonegroup.VodafoneGroupEligibilityService;
import com.amazon.dataplanmanager.carrier.vodafonegroup.VodafoneGroupPostTransformationService;
import com.amazon.dataplanmanager.service.DPMActionService;
import com.amazon.dataplanmanager.utils.DPMTelephonyManager;
import com.amazon.dataplanmanager.utils.Endpoints;

import device.Device;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(AppTestRunner.class)
public class PopupAndDebugTest {
    @Rule
    public final StandIns standIns = new StandIns();

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The URL travels under URL_KEY in the start intent. setup() runs create, start and resume, so
     * the activity has already acted on the URL when it is returned.
     */
    private PopupWebviewActivity popup(String url) {
        return Robolectric.buildActivity(PopupWebviewActivity.class, new Intent(context, PopupWebviewActivity.class)
                .putExtra(PopupWebviewActivity.URL_KEY, url)).setup().get();
    }

    private static PreferenceFragment debugScreen() {
        // Without idling the main looper after setup, the fragment transaction may not have run
        // and findFragmentById could return null. The cast fails if some other fragment fills
        // android.R.id.content.
        DPMDebugPreferencesActivity activity = Robolectric.buildActivity(DPMDebugPreferencesActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Taps the entry with the given key in the screen's list. */
    private static void tap(PreferenceFragment screen, String key) {
        // The list is the fragment's own view, so this works only after the fragment's view
        // exists.
        ListView list = screen.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The match is by identity: the adapter item must be the same Preference object that
            // findPreference returns. An unknown key clicks nothing and throws nothing.
            if (list.getAdapter().getItem(i) == screen.findPreference(key)) {
                list.performItemClick(null, i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a text entry, types the text and presses OK. */
    private static void enter(PreferenceFragment screen, String key, String text) {
        // The tap opens the edit dialog. The text is then set on the preference's EditText, and
        // the positive button of the latest dialog commits it. The cast assumes that dialog is an
        // AlertDialog.
        tap(screen, key);
        ((EditTextPreference) screen.findPreference(key)).getEditText().setText(text);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void popupWithoutWifiShowsNoWifiCloseClearsSessionCookiesBlankUrlFinishes() {
        PopupWebviewActivity activity = popup("https://www.example.com/terms");
        // With no Wi-Fi the popup loads no URL at all. It renders local data containing "Unable to
        // connect" and shows a dialog.
        assertNull(web(activity).getLastLoadedUrl());
        assertTrue(web(activity).getLastLoadDataWithBaseURL().data.contains("Unable to connect"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        CookieManager cookies = CookieManager.getInstance();
        // One session cookie with no Expires and one persistent cookie. After close only "kept=1"
        // remains, so closing removes session cookies only.
        cookies.setCookie("https://www.example.com", "session=1");
        cookies.setCookie("https://www.example.com", "kept=1; Expires=Fri, 01 Jan 2100 00:00:00 GMT");
        activity.findViewById(R.id.webviewCloseButton).performClick();
        assertEquals("kept=1", cookies.getCookie("https://www.example.com"));
        assertTrue(activity.isFinishing());
        // A URL of a single space makes the popup finish straight after setup.
        assertTrue(popup(" ").isFinishing());
    }

    @Test
    public void debugScreenChangesRealmAndMccMncTheAppUses() {
        // Cleared so that the mainUrl assertions below run with this property unset.
        System.clearProperty("dpm_domain_name_prod_234");
        Device.insertSim("45005", "8945005000000000001", "350000000000001");
        PreferenceFragment screen = debugScreen();
        // The screen must hold exactly ten top-level preferences. Adding or removing an entry
        // breaks this count.
        assertEquals(10, screen.getPreferenceScreen().getPreferenceCount());
        ((CheckBoxPreference) screen.findPreference("shouldOverrideMccMnc")).setChecked(true);
        ((ListPreference) screen.findPreference("overrideSimMccMncValue")).setValue("310410");
        ((ListPreference) screen.findPreference("overrideNetworkMccMncValue")).setValue("23415");
        // With the override checkbox on, the reported SIM operator is the override value 310410,
        // not the inserted SIM's 45005.
        assertEquals("310410", new DPMTelephonyManager(context).getSimOperator());
        // Before the realm changes, mainUrl is the eu endpoint. Setting realm to devo switches it
        // to the devo endpoint.
        assertEquals("https://endpoint-eu.example/main", new Endpoints(context).mainUrl());
        ((ListPreference) screen.findPreference("realm")).setValue("devo");
        assertEquals("https://endpoint-devo.example/main", new Endpoints(context).mainUrl());
        // A fresh main activity launch, with the SIM override still set, loads a URL on the host
        // in the assertion.
        assertTrue(web(launch(null, false).get()).getLastLoadedUrl().startsWith("https://buyasession.att.com/"));
    }

    @Test
    public void debugScreenStoresAndRemovesTheAttUrlTemplate() {
        Device.insertSim("310410", "89014100000000000001", "350000000000002");
        PreferenceFragment screen = debugScreen();
        enter(screen, "att_base_url", "https://sbd.att.com/start?ICCID=${iccid}");
        // ${iccid} is filled with the inserted SIM's ICCID, so ...ICCID=${iccid} becomes
        // ...ICCID=89014100000000000001.
        assertEquals("https://sbd.att.com/start?ICCID=89014100000000000001",
                web(launch(null, false).get()).getLastLoadedUrl());
        // Entering an empty string removes the key from the preference file instead of storing "".
        enter(screen, "att_base_url", "");
        assertFalse(context.getSharedPreferences("com.amazon.dataplanmanager.DpmPrefFile", 0).contains("att_base_url"));
    }

    @Test
    public void debugEntriesStartTheirServicesAndClose() {
        // Each row pairs a preference key with the class name of the service that tapping it must
        // start.
        String[][] entries = {{"get_next_action", DPMActionService.class.getName()},
                {"start_vodafone_group_eligibility", VodafoneGroupEligibilityService.class.getName()},
                {"vodafone_group_post_transformation_service", VodafoneGroupPostTransformationService.class.getName()}};
        for (String[] entry : entries) {
            // A fresh screen is built for each entry because every tap is expected to finish the
            // activity.
            PreferenceFragment screen = debugScreen();
            tap(screen, entry[0]);
            Intent started = shadowOf(screen.getActivity()).getNextStartedService();
            assertEquals(entry[1], started.getComponent().getClassName());
            assertTrue(entry[0], screen.getActivity().isFinishing());
            // Only the eligibility entry is checked for its return URL extra.
            if (entry[0].equals("start_vodafone_group_eligibility")) {
                assertEquals("https://purchase-test.example/purchasePlan", started.getStringExtra("eligibility_return_url"));
            }
        }
    }

    @Test
    @Config(shadows = MobileRadio.class)
    public void debugPowerCycleTurnsTheRadioOffAndOn() {
        // The MobileRadio shadow is pulled from the ConnectivityManager so the test can read
        // whether the radio was switched off.
        MobileRadio radio = Shadow.extract(context.getSystemService(ConnectivityManager.class));
        PreferenceFragment screen = debugScreen();
        tap(screen, "power_cycle_modem");
        assertTrue(radio.seenOff);
        // radio_mobile_on reads 1 afterwards (0 is the default if absent), so the cycle ended with
        // the radio on.
        assertEquals(1, Settings.Global.getInt(context.getContentResolver(), "radio_mobile_on", 0));
        // Unlike the service entries, the power cycle entry leaves the screen open.
        assertFalse(screen.getActivity().isFinishing());
    }

    @Test
    public void debugPowerCycleTurnsTheRadioBackOnWithoutMobileNetworkInfo() {
        // Mobile NetworkInfo is set to null. The cycle must still end with radio_mobile_on at 1.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        tap(debugScreen(), "power_cycle_modem");
        assertEquals(1, Settings.Global.getInt(context.getContentResolver(), "radio_mobile_on", 0));
    }

    @Test
    @Config(shadows = WanRoute.class)
    public void debugTestFetchFileLogsBothWanChecks() {
        WanRoute.setUp(true);
        standIns.server().setCheckFile("<html>81ce4465-7167-4dcb-835b-dcc9e44c112a</html>");
        tap(debugScreen(), "test_fetch_file");
        // The two checks complete asynchronously, so the test waits until two lines exist under
        // the tag before reading them in order.
        Device.await("both checks logged", () -> ShadowLog.getLogsForTag("DataPlanManager.DebugPreferences").size() == 2);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("DataPlanManager.DebugPreferences");
        assertEquals("Has WAN connectivity: true", logs.get(0).msg);
        assertEquals("Is in WAN captive portal: false", logs.get(1).msg);
    }
}
