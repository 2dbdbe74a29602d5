/*
 * Runs one POST off the main thread through a PostRequestHelper and retries on I/O failure,
 * waiting between tries for intervals read from a setting. The outcome is reported to the listener
 * in onPostExecute, which AsyncTask runs on the main thread. The result carries taskId (-1 when
 * not given) so a listener can tell tasks apart. A null result, meaning no attempt succeeded, is
 * reported through onFail as an empty PostResult.
 */
package com.amazon.dataplanmanager.web;

import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;

import com.amazon.dataplanmanager.model.PostResult;
import com.amazon.dataplanmanager.web.interfaces.DPMPostListenerInterface;
import com.amazon.dcp.settings.SettingStringList;

import java.io.IOException;
import java.util.Arrays;

import org.apache.http.client.methods.HttpPost;

public class RetrieveContentTask extends AsyncTask<HttpPost, Void, PostResult> {

    private static final String TAG = "DataPlanManager.RetrieveContentTask";

    /**
     * Each list entry allows one attempt, so the five defaults give at most five tries. A wait
     * follows every failed try, including the last one. An empty list makes no request at all and
     * leads to onFail.
     */
    private static final SettingStringList RETRY_INTERVALS_IN_SEC = new SettingStringList("dpm_http_timeout_retry_intervals_in_sec", Arrays.asList("2", "4", "8", "16", "32"));

    private final PostRequestHelper requestHelper;
    private final DPMPostListenerInterface listener;
    private final int taskId;
    private final boolean shouldRetry;

    public RetrieveContentTask(PostRequestHelper requestHelper,
            DPMPostListenerInterface listenerInterface, boolean shouldRetry) {
        // -1 marks a task created without an id.
        this(requestHelper, listenerInterface, -1, shouldRetry);
    }

    public RetrieveContentTask(
            PostRequestHelper requestHelper,
            DPMPostListenerInterface listenerInterface, int taskId, boolean shouldRetry) {
        listener = listenerInterface;
        this.requestHelper = requestHelper;
        this.taskId = taskId;
        this.shouldRetry = shouldRetry;
    }

    @Override
    protected PostResult doInBackground(HttpPost... params) {
        PostResult result = null;

        // By default, waits of 2, 4, 8, 16 and 32 seconds follow successive failures
        for (String retryInterval : RETRY_INTERVALS_IN_SEC.getValue()) {
            try {
                // Only the first request passed to execute is sent.
                result = requestHelper.getResult(params[0]);
                // No exception so break out of retry loop
                break;
            } catch (IOException e) {
                if (shouldRetry) {
                    try {
                        Log.d(TAG, String.format("Error executing HTTP request: %s", e.getMessage()), e);
                        // Seconds become milliseconds, so "4" sleeps 4000 ms; SystemClock.sleep
                        // ignores interrupts.
                        SystemClock.sleep(Integer.valueOf(retryInterval) * 1000);
                    } catch (NumberFormatException nfe) {
                        Log.e(TAG, String.format("Retry interval had value of: %s", retryInterval), nfe);
                        // No point in retrying if there is something wrong with the retry interval setting
                        break;
                    }
                } else {
                    // Don't continue to retry if flag is not set
                    break;
                }
            }
        }

        return result;
    }

    @Override
    protected void onPostExecute(PostResult result) {
        // Null covers exhausted retries, a failure with shouldRetry off, a bad interval value and
        // an empty interval list.
        if (result == null) {
            PostResult erroredResult = new PostResult();
            erroredResult.setId(taskId);
            listener.onFail(erroredResult);
        } else {
            result.setId(taskId);
            listener.onListen(result);
        }
    }
}
