/*
 * Stand-in for the device's metrics client: timer, counter or discrete value.
 */
package com.amazon.client.metrics;

public enum DataPointType {
    TI, CT, DV
}
