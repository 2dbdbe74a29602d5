/*
 * Stand-in for the device's metrics client: one event with its data points. Timers measure the
 * milliseconds between start and stop.
 */
package com.amazon.client.metrics;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Collects data points in call order under the event's lock. A stopped timer becomes one TI point
 * of elapsed milliseconds, and stopping a name that was never started adds nothing.
 */
public class MetricEvent {
    private final String program;
    private final String source;
    private final List<DataPoint> dataPoints = new ArrayList<DataPoint>();
    private final Map<String, Long> timerStarts = new HashMap<String, Long>();

    MetricEvent(String program, String source) {
        this.program = program;
        this.source = source;
    }

    public synchronized void startTimer(String name) {
        timerStarts.put(name, SystemClock.elapsedRealtime());
    }

    public synchronized void stopTimer(String name) {
        Long start = timerStarts.remove(name);
        if (start != null) {
            long elapsed = SystemClock.elapsedRealtime() - start;
            dataPoints.add(new DataPoint(name, Long.toString(elapsed), 1, DataPointType.TI));
        }
    }

    public synchronized void addString(String name, String value) {
        dataPoints.add(new DataPoint(name, value, 1, DataPointType.DV));
    }

    public synchronized void addCounter(String name, double value) {
        dataPoints.add(new DataPoint(name, Double.toString(value), 1, DataPointType.CT));
    }

    public synchronized List<DataPoint> getAsDataPoints() {
        return new ArrayList<DataPoint>(dataPoints);
    }

    public synchronized void addDataPoint(DataPoint dataPoint) throws MetricsException {
        if (dataPoint.getName() == null) {
            throw new MetricsException("A data point needs a name.");
        }
        dataPoints.add(dataPoint);
    }

    @Override
    public synchronized String toString() {
        return String.format("%s/%s %s", program, source, dataPoints);
    }
}
