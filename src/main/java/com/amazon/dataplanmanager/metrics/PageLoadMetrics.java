/*
 * Times webview page loads, keyed by the exact URL string. startPageLoad creates one event per
 * URL, stores it in a map, starts its timer and tags it with the query-stripped URL and a counter
 * named after the endpoint realm. finishPageLoad removes that event, stops the timer, adds outcome
 * and URL-category copies of the timer plus the result code, and records it. A per-instance lock
 * guards the map. A second start for a URL already in flight is ignored, and a finish without a
 * start only logs an error.
 */
package com.amazon.dataplanmanager.metrics;

import android.content.Context;
import android.util.Log;

import com.amazon.client.metrics.AndroidMetricsFactoryImpl;
import com.amazon.client.metrics.MetricEvent;
import com.amazon.client.metrics.MetricsFactory;
import com.amazon.dataplanmanager.utils.Endpoints;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * A helper class that emits timers for webview page loads.
 * 
 * Call start and stop as page loads begin and finish.
 */
public class PageLoadMetrics {

    private static final String PAGE_LOAD_SOURCE = "PageLoad";
    private static final String RESULT = "result";
    private static final String TIMER = "timer";
    private static final String URL = "url";
    private static final String TAG = "DataPlanManager.PageLoadMetrics";
    private final MetricsFactory metricsFactory;
    private final Endpoints endpoints;

    /**
     * Keys are raw URLs, so finish must receive the same string as start; a URL that differs only
     * in its query will not match.
     */
    private final Map<String, MetricEvent> urlToMetricMap = new HashMap<String, MetricEvent>();
    private final Object lock = new Object[0];

    public PageLoadMetrics(Context context) {
        metricsFactory = AndroidMetricsFactoryImpl.getInstance(context);
        endpoints = new Endpoints(context);
    }

    /**
     * Starts a timer for pageLoad with url.
     * @param url to track
     */
    public void startPageLoad(String url) {
        synchronized (lock) {
            MetricEvent existingEvent = getMetricEvent(url);
            // A duplicate start keeps the original event, so the timing runs from the first start.
            if (existingEvent == null) {
                MetricEvent event = createMetricEvent(url);
                event.startTimer(TIMER);
                // Only the query-stripped form of the URL goes into the event.
                event.addString(URL, URLSanitizer.sanitizeUrl(url));
                // Adds a counter of 1.0 named after the current realm, so events can be grouped by
                // realm.
                event.addCounter(endpoints.getRealm(), 1.0);
            }
        }
    }

    /**
     * Finish the timer for pageLoad with url with a successful result.
     * @param url associated with the finished pageLoad
     */
    public void finishPageLoad(String url) {
        finishPageLoad(url, HttpURLConnection.HTTP_OK);
    }

    /**
     * Finish the timer for pageLoad with url.
     * @param url associated with the finished pageLoad
     * @param result of the pageLoad
     */
    public void finishPageLoad(String url, int result) {
        synchronized (lock) {
            // Removing the event before doing any work means each started load is recorded at most
            // once, even if the steps below throw.
            MetricEvent event = removeMetricEvent(url);
            if (event == null) {
                Log.e(TAG, String.format("Received finished without start for url: %s", URLSanitizer.sanitizeUrl(url)));
            } else {
                try {
                    // Any result other than 200 counts as a failure; for example, 404 produces
                    // "timerFailure".
                    String resultString = (result == HttpURLConnection.HTTP_OK) ? "Success" : "Failure";
                    event.stopTimer(TIMER);
                    MetricEventExtensions.copyDataPoint(event, TIMER, TIMER + resultString);
                    addURLSpecificTimers(event, url, resultString);
                    event.addString(RESULT, Integer.toString(result));
                } finally {
                    // Inside finally so the event is still recorded if copyDataPoint throws its
                    // wrapped RuntimeException.
                    metricsFactory.record(event);
                }
            }
        }
    }

    private MetricEvent getMetricEvent(String url) {
        return urlToMetricMap.get(url);
    }

    private MetricEvent createMetricEvent(String url) {
        MetricEvent event = metricsFactory.createMetricEvent(DataPlanManagerMetrics.APP_NAME, PAGE_LOAD_SOURCE);
        urlToMetricMap.put(url, event);
        return event;
    }

    private MetricEvent removeMetricEvent(String url) {
        return urlToMetricMap.remove(url);
    }

    private void addURLSpecificTimers(MetricEvent pageLoadEvent, String url, String resultString) {
        String timerName = getTimerNameForUrl(url);
        MetricEventExtensions.copyDataPoint(pageLoadEvent, TIMER, timerName);
        MetricEventExtensions.copyDataPoint(pageLoadEvent, TIMER, timerName + resultString);
    }

    /**
     * The main-URL check runs first, so a URL that matches both checks is counted as main. For
     * example, a failed main load adds "MainURLTimer" and "MainURLTimerFailure".
     */
    private String getTimerNameForUrl(String url) {
        if (endpoints.isMainUrl(url)) {
            return "MainURLTimer";
        } else if (endpoints.isGetNextActionUrl(url)) {
            return "GetNextActionURLTimer";
        }
        return "OtherURLTimer";
    }
}
