/*
 * Records one app-startup timing event at a time. startAppStartupTimer creates the event and
 * starts its timer. stopAppStartupTimer stops the timer, tags the result, adds copies of the timer
 * named by outcome and entry point, records the event and clears it. All static state (factory,
 * pending event, entry point) is guarded by one shared lock, and the factory is built on first
 * use. A stop with no pending start does nothing.
 */
package com.amazon.dataplanmanager.metrics;

import android.content.Context;

import com.amazon.client.metrics.AndroidMetricsFactoryImpl;
import com.amazon.client.metrics.MetricEvent;
import com.amazon.client.metrics.MetricsFactory;

import java.net.HttpURLConnection;

/*
 * Use this to capture any metrics related to DPM.
 */
public final class DataPlanManagerMetrics {
    
    /**
     * Entry point names, used as prefixes for the app startup timer copies.
     */
    public static final String ENTRY_POINT_OOBE = "OOBEEntry";
    public static final String ENTRY_POINT_OTHER = "OtherEntry";
    public static final String APP_NAME = "DataPlanManagerKindleClient";
    
    private static final String APP_START_SOURCE = "AppStartup";
    private static final String APP_START_RESULT = "result";
    private static final String APP_START_TIMER = "timer";
                
    /**
     * Only the first entry point set is kept, so it is not over-written later.
     */
    private static String entryPoint;
    
    private static MetricsFactory metricsFactory;
    /**
     * An empty array used only as the monitor shared by every static method here, so the pending
     * event and entry point are never read half-updated.
     */
    private static Object lock = new Object[0];
    private static MetricEvent appStartupEvent;
    
    private DataPlanManagerMetrics() {
    }
    
    public static void startAppStartupTimer(Context context) {
        synchronized (lock) {
            initMetricsFactory(context);
            // Any event still pending from an earlier start is replaced here and is never
            // recorded.
            appStartupEvent = metricsFactory.createMetricEvent(APP_NAME, APP_START_SOURCE);
            appStartupEvent.startTimer(APP_START_TIMER);
        }
    }
    
    public static void setEntryPoint(String entryPoint) {
        synchronized (lock) {
            // Keeps the first non-null value; passing null leaves the field unset, so a later call
            // can still set it.
            if (DataPlanManagerMetrics.entryPoint == null) {
                DataPlanManagerMetrics.entryPoint = entryPoint;
            }
        }
    }
    
    public static void stopAppStartupTimer(Context context) {
        // Treats the startup as successful by passing HTTP_OK (200).
        stopAppStartupTimer(context, HttpURLConnection.HTTP_OK);
    }
    
    public static void stopAppStartupTimer(Context context, int result) {
        synchronized (lock) {
            initMetricsFactory(context);
            if (appStartupEvent != null) {
                appStartupEvent.stopTimer(APP_START_TIMER);
                appStartupEvent.addString(APP_START_RESULT, Integer.toString(result));
                
                // This creates a copy of the timer with the name timerSuccess or timerFailure
                String outcome = (result == HttpURLConnection.HTTP_OK) ? "Success" : "Failure";
                // The copies are made after stopTimer, so they carry the measured value; for
                // example, result 200 adds "timerSuccess" and 500 adds "timerFailure".
                MetricEventExtensions.copyDataPoint(appStartupEvent, APP_START_TIMER, APP_START_TIMER + outcome);
                
                // This creates copies of the timer named e.g. OOBEEntryTimer and OOBEEntryTimerSuccess
                MetricEventExtensions.copyDataPoint(appStartupEvent, APP_START_TIMER, entryPoint + "Timer");
                // With entry point "OOBEEntry" and result 200, this adds "OOBEEntryTimer" and then
                // "OOBEEntryTimerSuccess".
                MetricEventExtensions.copyDataPoint(appStartupEvent, APP_START_TIMER, entryPoint + "Timer" + outcome);
                
                metricsFactory.record(appStartupEvent);
                // Clearing the event makes a repeated stop a no-op until the next start.
                appStartupEvent = null;
            }
        }
    }
    
    private static void initMetricsFactory(Context context) {
        synchronized (lock) {
            if (metricsFactory == null) {
                // The factory is held in a static field, so it is built from the application
                // context rather than from the context that was passed in.
                metricsFactory = AndroidMetricsFactoryImpl.getInstance(context.getApplicationContext());
            }
        }
    }
    
}
