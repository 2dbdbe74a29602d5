/*
 * Builds authenticated POST requests for the device's current account, sends them, and turns the
 * HTTP response into either a PostResult or a web resource response. Both conversions go through
 * buildResultFromHttpResponse. That method loads the body stream, mime type and charset into a
 * ResultFactory and only then calls its build method, so build sees every field already set.
 * getResult reads the whole body into a string. getWebResponse passes the unread stream on.
 * Request URLs are logged only after passing through URLSanitizer.
 */
package com.amazon.dataplanmanager.web;

import android.content.Context;
import android.util.Log;

import com.amazon.android.webkit.AmazonWebResourceResponse;
import com.amazon.dataplanmanager.metrics.URLSanitizer;
import com.amazon.dataplanmanager.model.PostResult;
import com.amazon.dataplanmanager.utils.HttpWrapper;
import com.amazon.identity.auth.device.api.AuthenticatedHttpPost;
import com.amazon.identity.auth.device.api.AuthenticationMethod;
import com.amazon.identity.auth.device.api.AuthenticationMethodFactory;
import com.amazon.identity.auth.device.api.AuthenticationType;
import com.amazon.identity.auth.device.api.MAPAccountManager;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicHeaderValueParser;

public class PostRequestHelper {
    private static final String TAG = "DataPlanManager.PostRequestHelper";

    private final Context mContext;
    private final MAPAccountManager mAccountManager;

    public PostRequestHelper(Context context) {
        mContext = context;
        // Created once per helper; getCurrentUser asks it for the account each time an
        // authentication method is built.
        mAccountManager = new MAPAccountManager(mContext);
    }

    public HttpPost newAuthenticatedPost(String url) {
        // Each request gets a fresh ADPAuthenticator method, bound to whichever account is current
        // when the request is created.
        return new AuthenticatedHttpPost(url, getAuthenticationMethod());
    }

    /**
     * @return The authentication method used for authenticating the HTTP
     *         request.
     */
    private AuthenticationMethod getAuthenticationMethod() {
        AuthenticationMethodFactory authMethodFactory = new AuthenticationMethodFactory(mContext,
                getCurrentUser());
        return authMethodFactory.newAuthenticationMethod(AuthenticationType.ADPAuthenticator);
    }

    /**
     * @return The device owner's Amazon account name.
     */
    private String getCurrentUser() {
        return mAccountManager.getAccount();
    }

    public HttpResponse getHttpResponse(HttpPost postRequest) throws IOException {
        // Only the sanitized URI is logged, never the raw one.
        Log.i(TAG, String.format("POST %s", URLSanitizer.sanitize(postRequest.getURI())));

        // Runs synchronously on the calling thread, and an IOException here reaches the caller
        // before anything is logged.
        HttpResponse response = HttpWrapper.executeHttpRequest(postRequest);

        Log.i(TAG, String.format("Response: %s", response.getStatusLine()));
        return response;
    }

    /**
     * Post the request and wait for the result
     *
     * @param postRequest
     *            The POST request
     * @return the response from the server
     * @throws IOException if the response cannot be received
     */
    public PostResult getResult(HttpPost postRequest) throws IOException {
        return getPostResultFromHttpResponse(getHttpResponse(postRequest));
    }

    /**
     * Take the HttpResponse result and parse mime type, encoding, and data
     * fields
     *
     * @param response
     *            The HTTP response to read
     * @return a PostResult with populated fields
     * @throws IOException if the response cannot be read
     */
    public PostResult getPostResultFromHttpResponse(HttpResponse response) throws IOException {
        PostResult postRequestResult;
        try {
            // The factory's getters return whatever buildResultFromHttpResponse set; mime type and
            // encoding stay null when the matching headers are absent.
            postRequestResult = buildResultFromHttpResponse(response,
                    new ResultFactory<PostResult>() {
                        @Override
                        public PostResult build() throws IOException {
                            PostResult target = new PostResult();
                            target.setEncoding(getEncoding());
                            target.setMimeType(getMimeType());
                            String data;
                            // Try-with-resources closes the body stream once it has been read, so
                            // the response body cannot be read a second time.
                            try (InputStream content = getData()) {
                                // IOUtils.toString(InputStream) decodes with the platform default
                                // charset; the parsed encoding is stored on the result separately
                                // and is not used here.
                                data = IOUtils.toString(content);
                            }
                            // Logs the entire response body at verbose level.
                            Log.v(TAG, data);
                            target.setData(data);
                            return target;
                        }
                    });
        } catch (IOException e) {
            // Rethrows after logging so the caller still sees the failure.
            Log.e(TAG, "Error reading result.");
            throw e;
        }

        return postRequestResult;
    }

    public AmazonWebResourceResponse getWebResponse(HttpPost postRequest) throws IOException {
        HttpResponse response = getHttpResponse(postRequest);
        return buildResultFromHttpResponse(response, new ResultFactory<AmazonWebResourceResponse>() {
            @Override
            public AmazonWebResourceResponse build() throws IOException {
                // The body stream is handed over unread and is not closed here.
                return new AmazonWebResourceResponse(getMimeType(), getEncoding(), getData());
            }
        });
    }

    /**
     * Data is set before any header parsing, so build always has a stream, even for a response
     * with no entity.
     */
    private <T> T buildResultFromHttpResponse(HttpResponse response, ResultFactory<T> factory) throws IOException {
        HttpEntity entity = response.getEntity();
        // A response without a body, such as 204 No Content, reads as empty.
        factory.setData(entity != null ? entity.getContent() : new ByteArrayInputStream(new byte[0]));

        if (response.getEntity() != null) {
            String encoding = null;
            if (response.getEntity().getContentType() != null) {
                String contentTypeHeaderString = entity.getContentType().getValue();
                // Only the first header element is kept; for "text/html; charset=UTF-8" the name
                // is "text/html" and the charset parameter is "UTF-8".
                HeaderElement mimeAndEncoding = BasicHeaderValueParser.parseElements(
                        contentTypeHeaderString, new BasicHeaderValueParser())[0];

                factory.setMimeType(mimeAndEncoding.getName());

                NameValuePair encodingNameValuePair = mimeAndEncoding
                        .getParameterByName("charset");

                if (encodingNameValuePair != null) {
                    encoding = encodingNameValuePair.getValue();
                }
            }

            // The Content-Encoding header value is used only when Content-Type gave no charset
            // parameter.
            if (encoding == null
                    && response.getEntity().getContentEncoding() != null) {
                    encoding = entity.getContentEncoding().getValue();
            }

            if (encoding != null) {
                factory.setEncoding(encoding);
            }
        }
        // Build still runs when there is no entity, and then sees null mime type and encoding and
        // an empty stream.
        return factory.build();
    }

    /**
     * Holds the parsed fields for one response; subclasses read them through the final getters
     * inside build.
     */
    private static abstract class ResultFactory<T> {

        private InputStream data;
        private String mimeType;
        private String encoding;

        public abstract T build() throws IOException;

        public final String getMimeType() {
            return mimeType;
        }

        public final void setMimeType(final String pMimeType) {
            mimeType = pMimeType;
        }

        public final String getEncoding() {
            return encoding;
        }

        public final void setEncoding(final String pEncoding) {
            encoding = pEncoding;
        }

        public final InputStream getData() {
            return data;
        }

        public final void setData(final InputStream data) {
            this.data = data;
        }
    }
}
