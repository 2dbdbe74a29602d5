package com.amazon.dataplanmanager.metrics;

import com.amazon.client.metrics.DataPoint;
import com.amazon.client.metrics.MetricEvent;
import com.amazon.client.metrics.MetricsException;

/**
 * Extra methods for the {@link MetricEvent}.
 */
public final class MetricEventExtensions {
    private MetricEventExtensions() {
        // empty
    }
    
    /**
     * Copy the data point named {@code fromName} and store it with the new name {@code toName}.
     * 
     * @param event which we are adding the new data point name
     * 
     * @param fromName The name to copy.
     * 
     * @param toName The name to copy to.
     */
    public static void copyDataPoint(MetricEvent event, String fromName, String toName) {
        // Every data point named fromName is copied. If none matches, the event is left unchanged.
        for (DataPoint singleDP : event.getAsDataPoints()) {
            if (fromName.equals(singleDP.getName())) {
                DataPoint copyDataPoint = new DataPoint(toName, singleDP.getValue(), singleDP.getSamples(),
                        singleDP.getType());
                try {
                    event.addDataPoint(copyDataPoint);
                } catch (MetricsException e) {
                    // Rethrown unchecked so callers need no throws clause; a failed copy aborts
                    // the caller's remaining steps.
                    throw new RuntimeException(e);
                }
            }
        }
    }
    
}
