/*
 * Stand-in for the device's web engine: a response that a client hands the engine in place of a
 * network load.
 */
package com.amazon.android.webkit;

import java.io.InputStream;

public class AmazonWebResourceResponse {
    private final String mimeType;
    private final String encoding;
    private final InputStream data;

    public AmazonWebResourceResponse(String mimeType, String encoding, InputStream data) {
        this.mimeType = mimeType;
        this.encoding = encoding;
        this.data = data;
    }
}
