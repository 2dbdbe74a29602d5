/*
 * Stand-in for the device's web engine: a request the engine makes for a page.
 */
package com.amazon.android.webkit;

public class AmazonUrlRequest {
}
