/*
 * Runs one attempt at a transformation request per intent, records the outcome, and then either
 * schedules another attempt or reports the whole attempt history. Each intent carries the history
 * so far as JSON, plus a return URL and the local SIM ICCID, MCC and MNC. The new record is
 * appended, and when a retry is warranted the service sends itself those extras again through an
 * alarm. Otherwise the history is posted to the return URL and the getNextAction alarm is set,
 * later on success than on failure. initialize rebuilds the collaborators on every intent before
 * any other step uses them.
 */
package com.amazon.dataplanmanager.carrier.vodafonegroup;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;
import android.util.Log;

import com.amazon.dataplanmanager.action.GetNextActionAlarmManager;
import com.amazon.dataplanmanager.carrier.Carrier;
import com.amazon.dataplanmanager.utils.HIPRILauncher;
import com.amazon.dataplanmanager.web.CustomerDeviceInformationProvider;
import com.amazon.dataplanmanager.web.PostRequestHelper;
import com.amazon.dcp.settings.SettingInteger;
import com.amazon.dcp.settings.SettingString;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;

/**
 * This service attempts to perform the Vodafone Group transformation and sends the result to the
 * return URL given in the intent.
 */
public class VodafoneGroupTransformationService extends IntentService {
    private static final String TAG = "DataPlanManager.VodafoneGroupTransformationService";
    /**
     * Used both as the address routed over HIPRI and as the POST target, so the two always match.
     */
    public static final SettingString TRANSFORMATION_URL = new SettingString("vodafone_group_transformation_url", "http://setup.vodafone.com");
    /**
     * Caps the length of the attempt history. With the default 10, a retry is scheduled only while
     * the history, including the new record, holds 1 to 9 entries, so one chain makes at most 10
     * attempts.
     */
    private static final SettingInteger TRANSFORMATION_MAX_NUMBER_OF_ATTEMPTS =
            new SettingInteger("vodafone_group_transformation_max_number_of_attempts", 10);
    public static final String TRANSFORMATION_RECORDS_JSON_KEY = "transformationRecordsJson";
    public static final String TRANSFORMATION_RECORDS_HEADER_KEY = "transformationResult";
    /**
     * Status given to records for local failures. It is never SC_OK, so shouldRetry returns false
     * for such records and the history is sent at once.
     */
    private static final int ERROR_STATUS_CODE = -1;
    /**
     * The extras that scheduleRetry writes are read back in transformFromIntent under these same
     * key names, which is how a retry keeps its state.
     */
    public static final String TRANSFORMATION_RETURN_URL_INTENT_KEY = "transformationReturlUrl";
    private PostRequestHelper postHelper;
    private CustomerDeviceInformationProvider customerDeviceInformationProvider;
    private HIPRILauncher launcher;
    private AlarmManager alarmManager;
    /**
     * History for the current intent. initializeRecordsFromIntent replaces it, the new record is
     * appended, and scheduleRetry or trySendRecords serializes it.
     */
    private List<VodafoneGroupTransformationRecord> records;
    private GetNextActionAlarmManager getNextActionAlarmManager;
    /**
     * Stores the local SIM details after a successful transformation when the local MCC/MNC
     * matches the carrier checked in localMccMncRequiresPostActivationActivity.
     */
    private VodafoneGroupTransformationCache stateValues;
    public static final String TRANSFORMATION_LOCAL_ICCID_INTENT_KEY = "transformationLocalIccid";
    public static final String TRANSFORMATION_LOCAL_MCC_INTENT_KEY = "transformationLocalMcc";
    public static final String TRANSFORMATION_LOCAL_MNC_INTENT_KEY = "transformationLocalMnc";

    /**
     * When the transformation response is successful and no retry is needed,
     * the time to wait before the next getNextAction request.
     */
    protected static final SettingInteger TIME_TO_WAIT_AFTER_SUCCESSFUL_TRANSFORMATION_RESPONSE_IN_SECONDS =
            new SettingInteger("vodafone_group_transformation_time_to_wait_after_successful_transformation_response_in_seconds", 960);

    /**
     * The additional time, on top of the retry wait time, before the next getNextAction request
     * when a transformation retry is scheduled.
     */
    protected static final SettingInteger GET_NEXT_ACTION_ADDITIONAL_WAIT_TIME_IN_SECONDS =
            new SettingInteger("vodafone_group_transformation_get_next_action_additional_wait_time_in_sec", 90);

    public VodafoneGroupTransformationService() {
        super("VodafoneGroupTransformationService");
    }

    /**
     * Called at the start of each intent, so it replaces any collaborator set through the setters
     * below. Injected values only take effect when transformFromIntent is called directly.
     */
    private void initialize() {
        customerDeviceInformationProvider = new CustomerDeviceInformationProvider(this.getApplicationContext());
        postHelper = new PostRequestHelper(this.getApplicationContext());
        launcher = new HIPRILauncher();
        alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        getNextActionAlarmManager = new GetNextActionAlarmManager(this);
        stateValues = new VodafoneGroupTransformationCache(this.getApplicationContext());
    }

    /**
     * IntentService runs this on its worker thread, one intent at a time, so the blocking HTTP
     * calls stay off the main thread and records is never shared between intents.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        initialize();
        transformFromIntent(intent);
    }

    /**
     * Example with defaults: a record with HTTP 200 whose response asks for a retry arrives with 3
     * earlier records, so the size becomes 4. Since 0 < 4 < 10, a retry is scheduled and nothing
     * is uploaded yet.
     */
    protected void transformFromIntent(Intent intent) {
        initializeRecordsFromIntent(intent);
        VodafoneGroupTransformationRecord record = attemptTransformationAndGetRecord();

        Log.i(TAG, String.format("Retrieved %s", record.toString()));
        // Appending before the checks means the size passed below counts the current attempt.
        records.add(record);

        String returnUrl = intent.getStringExtra(TRANSFORMATION_RETURN_URL_INTENT_KEY);
        String localIccid = intent.getStringExtra(TRANSFORMATION_LOCAL_ICCID_INTENT_KEY);
        String localMcc = intent.getStringExtra(TRANSFORMATION_LOCAL_MCC_INTENT_KEY);
        String localMnc = intent.getStringExtra(TRANSFORMATION_LOCAL_MNC_INTENT_KEY);

        if (shouldRetry(record, records.size())) {
            scheduleRetry(getWaitTimeUntilNextAttempt(record, records.size()), returnUrl, localIccid, localMcc, localMnc);
        } else {
            // The history is uploaded before the alarm is set, whether or not the outcome was a
            // success. Upload failures are only logged.
            trySendRecords(returnUrl);
            if (getResponseFromRecord(record).isSuccess) {
                // SIM details are kept only after a successful response and only for the MCC/MNC
                // matched below.
                if (localMccMncRequiresPostActivationActivity(localMcc, localMnc)) {
                    stateValues.setTransformationLocalSimInformation(localIccid, localMcc, localMnc);
                }
                // Default 960 seconds, which is 960000 ms, before the next getNextAction request.
                getNextActionAlarmManager.setupAlarmAndResetRetryNumber(TimeUnit.SECONDS.toMillis(TIME_TO_WAIT_AFTER_SUCCESSFUL_TRANSFORMATION_RESPONSE_IN_SECONDS.getValue()));
            } else {
                // A zero delay requests the next getNextAction right away after a final outcome
                // that was not a success.
                getNextActionAlarmManager.setupAlarmAndResetRetryNumber(0);
            }
        }
    }

    /**
     * MCC and MNC are concatenated with no separator, so "123" and "45" give "12345", and the
     * result is looked up as one code.
     */
    private boolean localMccMncRequiresPostActivationActivity(String localMcc, String localMnc) {
        return Carrier.getCarrierByMccMnc(StringUtils.join(new String[] {localMcc, localMnc})) == Carrier.VODAFONE_DE;
    }

    /**
     * A missing extra means this is the first attempt of a chain, so the history starts empty.
     */
    private void initializeRecordsFromIntent(Intent intent) {
        String transformationRecordsJson = intent.getStringExtra(TRANSFORMATION_RECORDS_JSON_KEY);
        if(transformationRecordsJson != null) {
            records = VodafoneGroupTransformationRecordParser.fromJsonToRecordList(transformationRecordsJson);
        } else {
            records = new ArrayList<VodafoneGroupTransformationRecord>();
        }
    }

    /**
     * The timestamp is taken before any network call, so each record notes when its attempt
     * started. HIPRI, parse and I/O failures each yield a record with ERROR_STATUS_CODE, null
     * codes and a message rather than an exception.
     */
    private VodafoneGroupTransformationRecord attemptTransformationAndGetRecord() {
        VodafoneGroupTransformationRecord record;
        // If HIPRI cannot be set up for the address, no request is sent.
        boolean hipriResult = launcher.useWanHipriForAddress(TRANSFORMATION_URL.getValue(), this);
        long currentTime = new Date().getTime();

        if (!hipriResult) {
            record = new VodafoneGroupTransformationRecord(
                    ERROR_STATUS_CODE,
                    null,
                    null,
                    "Failed to setup HIPRI",
                    currentTime);
        } else {
            try {
                HttpResponse response = postHelper.getHttpResponse(new HttpPost(TRANSFORMATION_URL.getValue()));
                record = VodafoneGroupTransformationRecordParser.toRecord(response, currentTime);
            } catch (VodafoneGroupTransformationRecordParseException e) {
                record = new VodafoneGroupTransformationRecord(
                        ERROR_STATUS_CODE,
                        null,
                        null,
                        String.format("Failed to parse response: %s", e.getMessage()),
                        currentTime);
            } catch (IOException e) {
                record = new VodafoneGroupTransformationRecord(
                        ERROR_STATUS_CODE,
                        null,
                        null,
                        String.format("Failed to receive a response: %s", e.getMessage()),
                        currentTime);
            }
        }

        return record;
    }

    /**
     * Retries only when the HTTP status is 200, the attempt count is in range and the parsed
     * response asks for it. A status other than 200 returns before the response lookup.
     */
    private boolean shouldRetry(VodafoneGroupTransformationRecord record, int numberOfTries) {
        if (record == null) {
            throw new IllegalArgumentException("Record and records cannot be null");
        }

        if (record.getHttpResponseCode() != HttpStatus.SC_OK ||
                !shouldRetryBasedOnNumberOfAttempts(numberOfTries)) {
            return false;
        }

        return getResponseFromRecord(record).shouldRetry;
    }

    private VodafoneGroupTransformationResponse getResponseFromRecord(VodafoneGroupTransformationRecord record) {
        return VodafoneGroupTransformationResponse.getResponseFromMajorMinorCodes(record.getMajorReturnCode(), record.getMinorReturnCode());
    }

    /**
     * Only called after shouldRetry returned true, so the count check passes there. The response's
     * retryWaitTime is converted from seconds, so 900 s becomes 900000 ms.
     */
    private long getWaitTimeUntilNextAttempt(VodafoneGroupTransformationRecord record, int numberOfTries) {
        if (!shouldRetryBasedOnNumberOfAttempts(numberOfTries)) {
            throw new IllegalArgumentException("Should not be retrying.");
        }

        return TimeUnit.MILLISECONDS.convert(VodafoneGroupTransformationResponse.getResponseFromMajorMinorCodes(
                record.getMajorReturnCode(), record.getMinorReturnCode()).retryWaitTime, TimeUnit.SECONDS);
    }

    /**
     * Rejects a count of 0 as well as any count at or above the maximum. With a maximum of 1, no
     * retry is ever allowed.
     */
    private boolean shouldRetryBasedOnNumberOfAttempts(int numberOfTries) {
        return numberOfTries > 0 && numberOfTries < TRANSFORMATION_MAX_NUMBER_OF_ATTEMPTS.getValue();
    }

    /**
     * Sends this service a new intent carrying the history and every incoming extra, fired by a
     * wake-up alarm after the wait.
     */
    private void scheduleRetry(long waitTimeInMillis, String returnUrl, String localIccid, String localMcc, String localMnc) {
        Intent intent = new Intent(this, VodafoneGroupTransformationService.class);
        intent.putExtra(TRANSFORMATION_RETURN_URL_INTENT_KEY, returnUrl);
        intent.putExtra(TRANSFORMATION_RECORDS_JSON_KEY, VodafoneGroupTransformationRecordParser.toJson(records));
        // Keep the local SIM information so a later successful attempt can still store it
        intent.putExtra(TRANSFORMATION_LOCAL_ICCID_INTENT_KEY, localIccid);
        intent.putExtra(TRANSFORMATION_LOCAL_MCC_INTENT_KEY, localMcc);
        intent.putExtra(TRANSFORMATION_LOCAL_MNC_INTENT_KEY, localMnc);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for this service. A new
        // retry therefore replaces the extras of any pending one, and AlarmManager.set with the
        // same PendingIntent replaces its earlier alarm.
        PendingIntent pi = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // RTC_WAKEUP uses wall-clock time and wakes the device when it fires.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + waitTimeInMillis, pi);
        Log.i(TAG, String.format("Scheduled a transformation retry after %d milliseconds.", waitTimeInMillis));
        // Pushes the getNextAction request past the retry. A 900000 ms wait plus the default 90 s
        // gives 990000 ms, so the retry runs first.
        getNextActionAlarmManager.setupAlarmAndResetRetryNumber(TimeUnit.MILLISECONDS.convert(GET_NEXT_ACTION_ADDITIONAL_WAIT_TIME_IN_SECONDS.getValue(), TimeUnit.SECONDS) + waitTimeInMillis);

    }

    /**
     * The history JSON travels in a request header, and the request then passes through setPayload
     * before it is sent.
     */
    private void trySendRecords(String returnUrl) {
        HttpPost httpPost = postHelper.newAuthenticatedPost(returnUrl);
        httpPost.addHeader(TRANSFORMATION_RECORDS_HEADER_KEY, VodafoneGroupTransformationRecordParser.toJson(records));

        try {
            postHelper.getHttpResponse(customerDeviceInformationProvider.setPayload(httpPost, null));
            Log.i(TAG, "Uploaded transformation attempt history to server.");
        } catch (IOException ioe) {
            Log.w(TAG, "Failed to upload transformation attempt history to server.");
        }
    }

    public void setCustomerDeviceInformationProvider(CustomerDeviceInformationProvider customerDeviceInformationProvider) {
        this.customerDeviceInformationProvider = customerDeviceInformationProvider;
    }

    public void setPostHelper(PostRequestHelper postHelper) {
        this.postHelper = postHelper;
    }

    public void setLauncher(HIPRILauncher launcher) {
        this.launcher = launcher;
    }

    public void setAlarmManager(AlarmManager manager) {
        this.alarmManager = manager;
    }

    public void setGetNextActionAlarmManager(GetNextActionAlarmManager getNextActionAlarmManager) {
        this.getNextActionAlarmManager = getNextActionAlarmManager;
    }

    public void setStateValues(VodafoneGroupTransformationCache stateValues) {
        this.stateValues = stateValues;
    }
}
