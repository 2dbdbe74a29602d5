/*
 * Stand-in for the device's web engine: how a prerendered page ended.
 */
package com.amazon.android.webkit;

public enum PrerenderStatus {
    SUCCESS, FAILURE
}
