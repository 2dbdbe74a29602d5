/*
 * Stand-in for the launcher's carousel service (CMS): a failed call to the service.
 */
package com.amazon.kindle.cms.api;

public class CommunicationException extends Exception {
    private static final long serialVersionUID = 1L;

    public CommunicationException(String message) {
        super(message);
    }
}
