/*
 * Stand-in for the device's sign-in service (MAP): the ways a request can be signed.
 */
package com.amazon.identity.auth.device.api;

public enum AuthenticationType {
    ADPAuthenticator
}
