/*
 * Stand-in for the device's sign-in service (MAP): a POST that the sign-in service signs. The
 * stand-in signs nothing; the request is a plain HttpPost.
 */
package com.amazon.identity.auth.device.api;

import org.apache.http.client.methods.HttpPost;

public class AuthenticatedHttpPost extends HttpPost {
    public AuthenticatedHttpPost(String url, AuthenticationMethod method) {
        super(url);
    }
}
