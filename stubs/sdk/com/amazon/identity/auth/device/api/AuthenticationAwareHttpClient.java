/*
 * Stand-in for the device's sign-in service (MAP): the client that sends signed requests. The
 * stand-in hands every request on to the client it wraps.
 */
package com.amazon.identity.auth.device.api;

import java.io.IOException;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

/**
 * Implements the Apache HttpClient interface, which is deprecated on Android, hence the suppressed
 * warning. All eight execute forms and both getters go straight to the wrapped client, so no
 * header is added here and that client's exceptions pass through unchanged.
 */
@SuppressWarnings("deprecation")
public class AuthenticationAwareHttpClient implements HttpClient {
    private final HttpClient inner;

    public AuthenticationAwareHttpClient(HttpClient inner) {
        this.inner = inner;
    }

    @Override
    public HttpParams getParams() {
        return inner.getParams();
    }

    @Override
    public ClientConnectionManager getConnectionManager() {
        return inner.getConnectionManager();
    }

    @Override
    public HttpResponse execute(HttpUriRequest request) throws IOException {
        return inner.execute(request);
    }

    @Override
    public HttpResponse execute(HttpUriRequest request, HttpContext context) throws IOException {
        return inner.execute(request, context);
    }

    @Override
    public HttpResponse execute(HttpHost target, HttpRequest request) throws IOException {
        return inner.execute(target, request);
    }

    @Override
    public HttpResponse execute(HttpHost target, HttpRequest request, HttpContext context)
            throws IOException {
        return inner.execute(target, request, context);
    }

    @Override
    public <T> T execute(HttpUriRequest request, ResponseHandler<? extends T> handler)
            throws IOException, ClientProtocolException {
        return inner.execute(request, handler);
    }

    @Override
    public <T> T execute(HttpUriRequest request, ResponseHandler<? extends T> handler,
            HttpContext context) throws IOException, ClientProtocolException {
        return inner.execute(request, handler, context);
    }

    @Override
    public <T> T execute(HttpHost target, HttpRequest request,
            ResponseHandler<? extends T> handler) throws IOException, ClientProtocolException {
        return inner.execute(target, request, handler);
    }

    @Override
    public <T> T execute(HttpHost target, HttpRequest request,
            ResponseHandler<? extends T> handler, HttpContext context)
            throws IOException, ClientProtocolException {
        return inner.execute(target, request, handler, context);
    }
}
