/*
 * Stand-in for the launcher's carousel service (CMS): an entry of a library.
 */
package com.amazon.kindle.cms.api;

public abstract class Item {
    private final String id;
    private final String userId;

    Item(String id, String userId) {
        this.id = id;
        this.userId = userId;
    }

    public String getId() {
        return id;
    }

    public String getUserId() {
        return userId;
    }
}
