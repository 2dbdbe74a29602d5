/*
 * Stand-in for the device's metrics client: a data point the event can't take.
 */
package com.amazon.client.metrics;

public class MetricsException extends Exception {
    private static final long serialVersionUID = 1L;

    public MetricsException(String message) {
        super(message);
    }
}
