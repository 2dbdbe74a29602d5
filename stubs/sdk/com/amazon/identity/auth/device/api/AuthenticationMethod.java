/*
 * Stand-in for the device's sign-in service (MAP): how requests are signed for an account. The
 * stand-in only keeps the account and the type.
 */
package com.amazon.identity.auth.device.api;

public class AuthenticationMethod {
    private final String account;
    private final AuthenticationType type;

    AuthenticationMethod(String account, AuthenticationType type) {
        this.account = account;
        this.type = type;
    }
}
