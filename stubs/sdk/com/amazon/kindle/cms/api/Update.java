/*
 * Stand-in for the launcher's carousel service (CMS): a batch of item changes, applied to the
 * in-memory store as they are made.
 */
package com.amazon.kindle.cms.api;

import android.net.Uri;
import android.util.Log;

public class Update {
    private final CMSApi api;

    Update(CMSApi api) {
        this.api = api;
    }

    public void updateItem(Item item) throws CommunicationException {
        synchronized (api) {
            api.items.put(item.getId(), item);
        }
        Log.i(CMSApi.TAG, String.format("updateItem %s", item));
    }

    public void deleteItem(String userId, Uri library, String id) throws CommunicationException {
        synchronized (api) {
            api.items.remove(id);
        }
        Log.i(CMSApi.TAG, String.format("deleteItem user=%s library=%s id=%s", userId, library, id));
    }

    public void close() throws CommunicationException {
        Log.i(CMSApi.TAG, "close update");
    }
}
