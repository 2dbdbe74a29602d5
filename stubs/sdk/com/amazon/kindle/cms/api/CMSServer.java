/*
 * Stand-in for the launcher's carousel service (CMS): one connection to the service. Changes go
 * straight to the in-memory store of the CMSApi it came from; each call is logged.
 */
package com.amazon.kindle.cms.api;

import android.net.Uri;
import android.util.Log;

public class CMSServer {
    private final CMSApi api;
    private final CMSApi.ConnectionCallback callback;

    CMSServer(CMSApi api, CMSApi.ConnectionCallback callback) {
        this.api = api;
        this.callback = callback;
    }

    public Update beginUpdate(Uri source) throws CommunicationException {
        Log.i(CMSApi.TAG, String.format("beginUpdate source=%s", source));
        return new Update(api);
    }

    public void addToCarousel(String userId, Uri library, String id, boolean notify)
            throws CommunicationException {
        synchronized (api) {
            api.carousel.add(id);
        }
        Log.i(CMSApi.TAG, String.format("addToCarousel user=%s library=%s id=%s", userId, library, id));
    }

    public void removeFromCarousel(String userId, Uri library, String id, boolean notify)
            throws CommunicationException {
        synchronized (api) {
            api.carousel.remove(id);
        }
        Log.i(CMSApi.TAG, String.format("removeFromCarousel user=%s library=%s id=%s", userId, library, id));
    }

    public void notifyThumbnailChange(Uri library, String id) throws CommunicationException {
        Log.i(CMSApi.TAG, String.format("notifyThumbnailChange library=%s id=%s item=%s", library, id,
                api.items.get(id)));
    }

    public void disconnect() {
        Log.i(CMSApi.TAG, "disconnect");
        callback.onDisconnect();
    }
}
