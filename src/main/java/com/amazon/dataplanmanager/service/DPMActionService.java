/*
 * Runs one "get next action" request per start command. Each start first schedules the next retry
 * alarm, then sends an authenticated POST carrying device information on a background task, and
 * hands the server's reply to the action processor. Running tasks are kept in a sparse array keyed
 * by start id. The listener callbacks remove the finished task and stop the service only once that
 * array is empty. The attempt number read from the start intent is passed, plus one, to the alarm
 * manager, so attempts count up until the configured maximum.
 */
package com.amazon.dataplanmanager.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;
import android.util.SparseArray;

import com.amazon.dataplanmanager.action.GetNextActionAlarmManager;
import com.amazon.dataplanmanager.action.IncomingActionProcessor;
import com.amazon.dataplanmanager.model.PostResult;
import com.amazon.dataplanmanager.utils.Endpoints;
import com.amazon.dataplanmanager.web.CustomerDeviceInformationProvider;
import com.amazon.dataplanmanager.web.PostRequestHelper;
import com.amazon.dataplanmanager.web.RetrieveContentTask;
import com.amazon.dataplanmanager.web.interfaces.DPMPostListenerInterface;
import com.amazon.dcp.settings.SettingInteger;

import java.util.concurrent.TimeUnit;

import org.apache.http.client.methods.HttpPost;

public class DPMActionService extends Service implements DPMPostListenerInterface {

    private static final String TAG = "DataPlanManager.DPMActionService";

    /**
     * Delay between attempts, read from a setting in minutes with 16 as the default; setupRetry
     * converts it to milliseconds.
     */
    private static final SettingInteger GET_NEXT_ACTION_RETRY_TIME =
            new SettingInteger("get_next_action_retry_time_in_minutes", 16);
    /**
     * Upper bound on attempts: once the attempt number from the intent reaches this value, no
     * further alarm is set.
     */
    private static final SettingInteger MAX_NUMBER_OF_RETRIES =
            new SettingInteger("get_next_action_max_number_of_retries", 10);

    private final IBinder mBinder = new LocalBinder();

    /**
     * Requests not yet answered, keyed by the start id each was launched with; onListen and onFail
     * remove entries by the result's id before the empty check in conditionalStopSelf.
     */
    private SparseArray<RetrieveContentTask> tasksInFlight;
    /**
     * Most recent start id, passed to stopSelf(int), which stops the service only if no newer
     * start request has arrived since.
     */
    private int lastTaskStarted;

    private IncomingActionProcessor incomingActionProcessor;
    private PostRequestHelper postHelper;

    private Endpoints endpoints;
    private CustomerDeviceInformationProvider customerDeviceInformationProvider;

    @Override
    public void onCreate() {
        // Helpers are built once per service instance; the array must exist before onStartCommand
        // stores tasks in it.
        customerDeviceInformationProvider = new CustomerDeviceInformationProvider(this);
        endpoints = new Endpoints(this);
        incomingActionProcessor = new IncomingActionProcessor(getApplicationContext());
        postHelper = new PostRequestHelper(this);
        tasksInFlight = new SparseArray<RetrieveContentTask>();
    }

    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public int onStartCommand(final Intent intent, int flags, int startId) {
        // A missing extra counts as the first attempt, 0.
        int numberOfRetries = intent.getIntExtra("get_next_action_retry_key", 0);
        // The next attempt is scheduled before this request is sent, so it stays queued whatever
        // this request's outcome.
        setupRetry(numberOfRetries);

        HttpPost httpPost = postHelper.newAuthenticatedPost(endpoints.getNextActionUrl());
        lastTaskStarted = startId;
        // The task is registered under its start id before execute, so the callback for that id
        // can find and remove it.
        tasksInFlight.put(startId, new RetrieveContentTask(postHelper, this, startId, true));
        tasksInFlight.get(startId)
                .execute(customerDeviceInformationProvider.setPayload(httpPost, intent));
        return START_STICKY_COMPATIBILITY;
    }

    private void setupRetry(int numberOfRetries) {
        if (numberOfRetries < MAX_NUMBER_OF_RETRIES.getValue()) {
            GetNextActionAlarmManager alarmManager = new GetNextActionAlarmManager(this);
            // Example: attempt 3 with the defaults sets an alarm 16 minutes (960000 ms) ahead
            // carrying attempt number 4; at attempt 10 only the log line below runs.
            alarmManager.setupAlarmWithRetryNumber(
                    TimeUnit.MINUTES.toMillis(GET_NEXT_ACTION_RETRY_TIME.getValue()),
                    numberOfRetries + 1);
        } else {
            Log.i(TAG, String.format("Tried %d/%d times. Not setting up additional retries.",
                    numberOfRetries,
                    MAX_NUMBER_OF_RETRIES.getValue()));
        }
    }

    private void processResult(PostResult postResult) {
        Log.i(TAG, "Received action from server.");
        if (postResult == null) {
            throw new IllegalArgumentException("PostResult returned was null.");
        }
        final String jsonString = postResult.getData();
        if (jsonString == null) {
        	throw new IllegalArgumentException("JsonString contained within postResult returned was null.");
        }
        try {
            // An IllegalStateException from the processor means another action is still running,
            // so this command is dropped with a warning.
            incomingActionProcessor.processAction(jsonString);
        } catch (IllegalStateException e) {
            Log.w(TAG, "Another action already taking place. Disregarding current command.");
        }
    }

    private void conditionalStopSelf() {
        //We only want to stop the service if there aren't any other requests in-flight. If we stop
        //this service while another call to GetNextAction is still in-flight, that command will also
        //be stopped. We don't want that.
        if (tasksInFlight.size() == 0) {
            Log.i(TAG, "Stopping service.");
            stopSelf(lastTaskStarted);
        }
    }

    /**
     * Removes the task before the size check, so a service whose last request just answered can
     * stop.
     */
    public void onListen(PostResult postResult) {
        tasksInFlight.remove(postResult.getId());
        processResult(postResult);
        conditionalStopSelf();
    }

    @Override
    public void onFail(PostResult postResult) {
        Log.w(TAG, "Failed to get next action.");
        tasksInFlight.remove(postResult.getId());
        conditionalStopSelf();
    }

    /**
     * Hands in-process clients that bind to the service the running instance through getService.
     */
    public class LocalBinder extends Binder {
        DPMActionService getService() {
            return DPMActionService.this;
        }
    }

}
