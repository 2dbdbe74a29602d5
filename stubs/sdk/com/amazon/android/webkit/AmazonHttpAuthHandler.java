/*
 * Stand-in for the device's web engine: answers an HTTP authentication request.
 */
package com.amazon.android.webkit;

public class AmazonHttpAuthHandler {
}
