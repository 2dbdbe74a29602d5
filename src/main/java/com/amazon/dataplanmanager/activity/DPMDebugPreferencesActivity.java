/*
 * Hosts a debug preference screen whose entries start data plan services by hand, power-cycle the
 * modem, log WAN connectivity checks and edit the AT&T base URL. The activity only puts the nested
 * fragment in place of its content. The fragment binds its preferences to a named
 * shared-preferences file, inflates them from XML, and then attaches a listener to each entry,
 * looking it up by key. Three of the click handlers start a service and then finish the activity,
 * so the screen closes once the work is handed off. The modem and fetch-file entries leave the
 * screen open.
 */
package com.amazon.dataplanmanager.activity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.util.Log;

import com.amazon.dataplanmanager.R;
import com.amazon.dataplanmanager.carrier.att.AttUrlGenerator;
import com.amazon.dataplanmanager.carrier.vodafonegroup.VodafoneGroupEligibilityService;
import com.amazon.dataplanmanager.carrier.vodafonegroup.VodafoneGroupPostTransformationService;
import com.amazon.dataplanmanager.service.DPMActionService;
import com.amazon.dataplanmanager.utils.ModemPowerCycleHelper;
import com.amazon.dataplanmanager.utils.WanConnectivityDetector;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DPMDebugPreferencesActivity extends PreferenceActivity {

    private static final String TAG = "DataPlanManager.DebugPreferences";

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replacing android.R.id.content makes the fragment fill the whole window; the activity
        // sets no layout of its own.
        getFragmentManager().beginTransaction().replace(android.R.id.content,
                new Fragment()).commit();
    }

    /**
     * Add the DPM Debug preferences to the PreferenceActivity with appropriate
     * listeners on the view events.
     */
    public static final class Fragment extends PreferenceFragment {
        /**
         * {@inheritDoc}
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // This must run before addPreferencesFromResource so the inflated preferences read and
            // write this file. If the two lines were swapped, the preferences would be bound to
            // the default shared preferences instead.
            getPreferenceManager().setSharedPreferencesName("com.amazon.dataplanmanager.DpmPrefFile");
            addPreferencesFromResource(R.xml.debug_preferences);

            // Each configure method dereferences the result of findPreference without a null
            // check, so every key they use must exist in debug_preferences or onCreate throws.
            configureAttURLTemplatePreference();
            configureGetNextAction();
            configureStartVodafoneGroupEligibilityService();
            configurePowerCycleModem();
            configureTestFetchFile();
            configureVodafoneGroupPostTransformationService();
        }

        /**
         * Starts the post-transformation service with an intent that has no extras, then closes
         * the screen; returning true marks the click as handled.
         */
        private void configureVodafoneGroupPostTransformationService() {
            Preference postTransformationPreference = findPreference("vodafone_group_post_transformation_service");
            postTransformationPreference
                    .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            getActivity().startService(
                                    new Intent(getActivity(),
                                            VodafoneGroupPostTransformationService.class));
                            getActivity().finish();
                            return true;
                        }
                    });
        }

        /**
         * Seeds the AT&T base URL field with the template value and treats an empty entry as a
         * reset rather than as a value to store.
         */
        private void configureAttURLTemplatePreference() {
            EditTextPreference eText =
                    (EditTextPreference) findPreference("att_base_url");
            eText.setDefaultValue(AttUrlGenerator.ATT_URL_TEMPLATE.getValue());
            eText.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object o) {
                    String value = (String) o;
                    boolean saveValue = true;
                    // An empty string clears the field's text and removes the key from the
                    // shared-preferences file. Returning false then stops the framework from
                    // storing the empty value. Any non-empty string is accepted and saved as
                    // typed. For example, entering "" leaves no att_base_url entry, while entering
                    // abc stores abc.
                    if (value.isEmpty()) {
                        ((EditTextPreference) preference).setText(null);
                        preference.getEditor().remove(preference.getKey()).apply();
                        saveValue = false;
                    }
                    return saveValue;
                }
            });
        }

        /**
         * Starts DPMActionService with a bare intent that has no extras, then closes the screen.
         */
        private void configureGetNextAction() {
            Preference getNextActionPreference = findPreference("get_next_action");
            getNextActionPreference
                    .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            getActivity().startService(
                                    new Intent(getActivity(), DPMActionService.class));
                            getActivity().finish();
                            return true;
                        }
                    });
        }

        /**
         * Starts the eligibility service the way VodafoneGroupActionHandler.checkEligibility does,
         * with the same eligibility_return_url extra key. Here the return URL is a fixed test
         * purchase URL instead of one supplied by a caller.
         */
        private void configureStartVodafoneGroupEligibilityService() {
            Preference eligibilityPreference = findPreference("start_vodafone_group_eligibility");
            eligibilityPreference
                    .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            Intent i =
                                    new Intent(getActivity(), VodafoneGroupEligibilityService.class);
                            i.putExtra("eligibility_return_url",
                                    "https://purchase-test.example/purchasePlan");
                            getActivity().startService(i);
                            getActivity().finish();
                            return true;
                        }
                    });
        }

        /**
         * Calls powerCycle directly inside the click callback, which runs on the UI thread. The
         * activity is not finished, so the entry can be tapped again.
         */
        private void configurePowerCycleModem() {
            Preference powerCycleModemPreference = findPreference("power_cycle_modem");
            powerCycleModemPreference
                    .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            ModemPowerCycleHelper powerCycleHelper =
                                    new ModemPowerCycleHelper(getActivity());
                            powerCycleHelper.powerCycle();
                            return true;
                        }
                    });
        }

        /**
         * Results reach only the log under TAG; nothing is shown on screen, and the activity stays
         * open.
         */
        private void configureTestFetchFile() {
            Preference testHIPRIPreference = findPreference("test_fetch_file");
            testHIPRIPreference
                    .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            // A new single-thread pool per click keeps the checks off the UI
                            // thread. With a SynchronousQueue and AbortPolicy a pool takes only
                            // one task at a time, but each click builds its own pool, shut down
                            // once its task is handed over so that its thread ends with the task.
                            ThreadPoolExecutor threadPool =
                                    new ThreadPoolExecutor(1, // number of core threads in pool
                                            1, // maximum threads in pool
                                            0L, TimeUnit.MILLISECONDS, new SynchronousQueue<Runnable>(),
                                            new ThreadPoolExecutor.AbortPolicy());
                            threadPool.execute(new Runnable() {
                               @Override
                               public void run() {
                                   // One detector instance serves both checks, and they run one
                                   // after the other on the same worker thread. The log lines
                                   // therefore appear in this order.
                                   WanConnectivityDetector wanConnectivityDetector =
                                           new WanConnectivityDetector(getActivity());
                                   Log.d(TAG, "Has WAN connectivity: "
                                           + wanConnectivityDetector.hasWanConnectivity());
                                   Log.d(TAG, "Is in WAN captive portal: "
                                           + wanConnectivityDetector.isInWanCaptivePortal());
                               }
                            });
                            // Calling shutdown does not wait for the task, so the click returns at
                            // once while the checks keep running on the worker thread.
                            threadPool.shutdown();
                            return true;
                        }
                    });
        }
    }
}
