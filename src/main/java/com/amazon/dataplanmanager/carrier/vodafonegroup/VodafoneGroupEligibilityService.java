/*
 * Runs a network eligibility check on the IntentService worker thread. Each incoming intent sends
 * a POST to ELIGIBILITY_URL over HIPRI and appends a timestamped record of the attempt. It then
 * either reschedules itself with an AlarmManager alarm or reports the outcome. The return URL and
 * the accumulated records are carried between attempts only in the intent extras, with the records
 * serialized to JSON by Gson, so the number of records also serves as the attempt counter. The
 * final report sends "success" or "failure", together with the records JSON, as headers on an
 * authenticated POST to the return URL, after which DPMActionService is started.
 */
package com.amazon.dataplanmanager.carrier.vodafonegroup;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;
import android.util.Log;

import com.amazon.dataplanmanager.service.DPMActionService;
import com.amazon.dataplanmanager.utils.HIPRILauncher;
import com.amazon.dataplanmanager.web.CustomerDeviceInformationProvider;
import com.amazon.dataplanmanager.web.PostRequestHelper;
import com.amazon.dcp.settings.SettingInteger;
import com.amazon.dcp.settings.SettingString;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;

/**
 * Performs an eligibility check by posting to the eligibility URL over the WAN. The URL to
 * report the result to is passed in the intent extra with the key
 * {@link VodafoneGroupEligibilityService#ELIGIBILITY_RETURN_URL_INTENT_KEY}
 *
 * Failed checks are retried with an alarm. Once a eligibility check response is determined, the
 * device will then use HTTP headers to post the status to the return URL.
 *
 * The headers are defined with the key {@link com.amazon.dataplanmanager.carrier.vodafonegroup.VodafoneGroupEligibilityService#ELIGIBILITY_HEADER}
 *
 * The possible values for eligibility are:
 * <ul>
 * <li>failure</li>
 * <li>success</li>
 * </ul>
 *
 */
public class VodafoneGroupEligibilityService extends IntentService {
    /**
     * The URL is copied unchanged into every retry intent, so it survives across all attempts.
     */
    public static final String ELIGIBILITY_RETURN_URL_INTENT_KEY = "eligibility_return_url";

    /**
     * This extra is absent or blank on the first attempt, and getRecords then starts with an empty
     * list.
     */
    static final String ELIGIBILITY_RECORDS_INTENT_KEY = "eligibility_records";
    /**
     * The value of this header on the report POST is either "success" or "failure".
     */
    static final SettingString ELIGIBILITY_HEADER
            = new SettingString("vodafine_group_eligibility_header", "VodafoneGroupEligibility");
    /**
     * This header carries the full JSON list of attempt records on the report POST.
     */
    static final SettingString ELIGIBILITY_RECORDS_HEADER
            = new SettingString("vodafine_group_eligibility_records_header", "VodafoneGroupEligibilityRecords");
    static final SettingString ELIGIBILITY_URL
            = new SettingString("vodafone_group_eligibility_url", "http://setup.vodafone.com");
    /**
     * The limit is compared with records.size() after the current attempt has been added, so the
     * default of 6 allows 7 attempts in total: sizes 1 through 6 schedule a retry, and size 7
     * reports failure.
     */
    static final SettingInteger ELIGIBILITY_MAX_RETRIES
            = new SettingInteger("vodafone_group_eligibility_max_retries", 6); // equivalent to wanting 2 minutes of retrying.
    /**
     * This is the delay from scheduling a retry until its alarm fires; with the defaults, 6
     * retries take about 120 seconds plus request time.
     */
    private static final SettingInteger ELIGIBILITY_RETRY_INTERVAL_SECONDS
            = new SettingInteger("vodafone_group_eligibility_retry_interval_seconds", 20);

    private static final String TAG = "DataPlanManager.VodafoneGroupEligibilityService";
    private static final Gson GSON = new Gson();

    /**
     * Gson needs this captured generic type to rebuild a List of VodafoneGroupEligibilityRecord
     * objects rather than a list of generic maps.
     */
    private static final Type JSON_TYPE = new TypeToken<List<VodafoneGroupEligibilityRecord>>()
    {}.getType();

    private CustomerDeviceInformationProvider customerDeviceInformationProvider;
    private PostRequestHelper postHelper;
    private HIPRILauncher launcher;
    private AlarmManager alarmManager;

    public VodafoneGroupEligibilityService() {
        super("VodafoneGroupEligibilityService");
    }

    /**
     * Fresh collaborators are built from the application context for every intent, replacing any
     * that were supplied through the setters.
     */
    private void initialize() {
        customerDeviceInformationProvider
                = new CustomerDeviceInformationProvider(getApplicationContext());

        postHelper = new PostRequestHelper(getApplicationContext());

        launcher = new HIPRILauncher();

        alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // initialize must run first, because checkEligibility dereferences launcher, postHelper,
        // alarmManager and customerDeviceInformationProvider.
        initialize();
        checkEligibility(intent);
    }

    /**
     * Checks to see if the device is eligible for data service activation.
     */
    public void checkEligibility(Intent intent) {
        Log.i(TAG, "Checking eligibility.");

        final String returnUrl = getReturnUrl(intent);
        final List<VodafoneGroupEligibilityRecord> records = getRecords(intent);

        // getEligibility appends this attempt to records before it returns, so both the retry
        // check and the report below see the new record.
        boolean isEligible = getEligibility(records);
        // A retry happens only on failure while attempts remain; a success, or a failure once the
        // limit is reached, goes to the report branch.
        if (!isEligible && shouldRetryBasedOnNumberOfRetries(records)) {
            scheduleRetry(returnUrl, records);
        } else {
            tryReportEligibilityResult(isEligible, returnUrl, records);
            // DPMActionService is started only after a final result has been reported, never after
            // a retry is scheduled.
            startService(new Intent(getApplicationContext(), DPMActionService.class));
        }
    }

    private boolean getEligibility(List<VodafoneGroupEligibilityRecord> records) {
        String reason;

        // The record starts as a failure stamped with the current time and is switched to success
        // only when the response is HTTP 200.
        boolean isEligible = false;
        final VodafoneGroupEligibilityRecord eligibilityRecord = new VodafoneGroupEligibilityRecord();
        eligibilityRecord.setSuccess(false);
        eligibilityRecord.setRecordTime(System.currentTimeMillis());

        // The POST is attempted only when useWanHipriForAddress returns true; otherwise the
        // attempt is recorded as failed and no request is sent.
        if (launcher.useWanHipriForAddress(ELIGIBILITY_URL.getValue(), getApplicationContext())) {
            try {
                HttpResponse response = postHelper.getHttpResponse(new HttpPost(ELIGIBILITY_URL.getValue()));
                // Any status other than 200, including redirects, as well as a null response or a
                // missing status line, counts as not eligible and is retried in the same way as an
                // IOException.
                isEligible = response != null && response.getStatusLine() != null
                                && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK;
                if (isEligible) {
                    eligibilityRecord.setSuccess(true);
                } else {
                    reason = "Response indicates not eligible";
                    Log.i(TAG, reason);
                    eligibilityRecord.setReason(reason);
                }
            } catch (IOException e) {
                reason = String.format("Failed to get a response: %s", e.getMessage());
                Log.i(TAG, reason);
                eligibilityRecord.setReason(reason);
            }
        } else {
            reason = "Failed to setup HIPRI";
            Log.i(TAG, reason);
            eligibilityRecord.setReason(reason);
        }
        // Every attempt adds exactly one record whatever the outcome, which is why records.size()
        // equals the number of attempts.
        records.add(eligibilityRecord);
        return isEligible;
    }

    private boolean shouldRetryBasedOnNumberOfRetries(List<VodafoneGroupEligibilityRecord> records) {
        return records.size() <= ELIGIBILITY_MAX_RETRIES.getValue();
    }

    private void scheduleRetry(String returnUrl, List<VodafoneGroupEligibilityRecord> records) {
        final Intent intent = new Intent(getApplicationContext(), VodafoneGroupEligibilityService.class);
        intent.putExtra(ELIGIBILITY_RETURN_URL_INTENT_KEY, returnUrl);
        intent.putExtra(ELIGIBILITY_RECORDS_INTENT_KEY, GSON.toJson(records));

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
        // extras, so setting the alarm again replaces any pending retry instead of adding a second
        // one.
        final PendingIntent pi = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        final long currentTime = System.currentTimeMillis();
        // RTC_WAKEUP uses wall-clock time and wakes the device; for example, the 20 second default
        // becomes the current time plus 20000 ms.
        final long alarmTime = currentTime + TimeUnit.SECONDS.toMillis(ELIGIBILITY_RETRY_INTERVAL_SECONDS.getValue());
        alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime, pi);

        Log.i(TAG, String.format(
                "Scheduled a eligibility check retry after %d milliseconds with retry number %d.",
                TimeUnit.SECONDS.toMillis(ELIGIBILITY_RETRY_INTERVAL_SECONDS.getValue()),
                records.size()));
    }

    private String getReturnUrl(Intent intent) {
        return intent.getStringExtra(ELIGIBILITY_RETURN_URL_INTENT_KEY);
    }

    private List<VodafoneGroupEligibilityRecord> getRecords(Intent intent) {
        List<VodafoneGroupEligibilityRecord> records;
        String jsonRecords = intent.getStringExtra(ELIGIBILITY_RECORDS_INTENT_KEY);

        // A blank extra marks the first attempt, and records start out empty.
        if (StringUtils.isBlank(jsonRecords)) {
            records = new LinkedList<>();
        } else {
            records = GSON.fromJson(jsonRecords, JSON_TYPE);
        }

        return records;
    }

    /**
     * Attempt to report the result of the eligibility check back with the server.
     *
     * @param isEligible If the WAN is eligible or not to continue with the Vodafone group
     *                   data activation flow
     * @param returnUrl The URL to be called with the result of the eligibility check.
     * @param records the list of checks performed to determine eligibility.
     */
    private void tryReportEligibilityResult(
            boolean isEligible, String returnUrl, List<VodafoneGroupEligibilityRecord> records) {

        Log.i(TAG, String.format("Reporting result. Is eligible=%s", isEligible));
        // The request targets returnUrl exactly as received, and the result travels in headers
        // rather than in the body.
        final HttpPost request = postHelper.newAuthenticatedPost(returnUrl);
        final String eligibility = isEligible ? "success" : "failure";
        request.addHeader(ELIGIBILITY_HEADER.getValue(), eligibility);
        request.addHeader(ELIGIBILITY_RECORDS_HEADER.getValue(), GSON.toJson(records));
        // Device information is attached after the two result headers have been set.
        customerDeviceInformationProvider.setPayload(request, null);

        try {
            // The response is ignored and an IOException is only logged, so the report is sent
            // once and never retried; checkEligibility still starts DPMActionService afterwards.
            postHelper.getHttpResponse(request);
        } catch (IOException e) {
            Log.w(TAG, "Could not report vodafone group eligibility result.");
        }
    }

    /**
     * The setters let collaborators be replaced when checkEligibility is called directly;
     * onHandleIntent overwrites them through initialize.
     */
    public void setCustomerDeviceInformationProvider(CustomerDeviceInformationProvider customerDeviceInformationProvider) {
        this.customerDeviceInformationProvider = customerDeviceInformationProvider;
    }

    public void setPostHelper(PostRequestHelper postHelper) {
        this.postHelper = postHelper;
    }

    public void setLauncher(HIPRILauncher launcher) {
        this.launcher = launcher;
    }

    public void setAlarmManager(AlarmManager alarmManager) {
        this.alarmManager = alarmManager;
    }
}
