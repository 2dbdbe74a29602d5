/*
 * Stand-in for the device's sign-in service (MAP): makes the authentication method for an account.
 */
package com.amazon.identity.auth.device.api;

import android.content.Context;

public class AuthenticationMethodFactory {
    private final String account;

    public AuthenticationMethodFactory(Context context, String account) {
        this.account = account;
    }

    public AuthenticationMethod newAuthenticationMethod(AuthenticationType type) {
        return new AuthenticationMethod(account, type);
    }
}
