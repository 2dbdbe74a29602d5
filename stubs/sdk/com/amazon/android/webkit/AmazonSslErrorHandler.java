/*
 * Stand-in for the device's web engine: answers a certificate error.
 */
package com.amazon.android.webkit;

public class AmazonSslErrorHandler {
}
