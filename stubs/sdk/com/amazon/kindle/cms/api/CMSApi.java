/*
 * Stand-in for the launcher's carousel service (CMS). connect calls back at once with a server
 * that keeps the items and carousel entries of this application in memory and logs each call.
 */
package com.amazon.kindle.cms.api;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class CMSApi {
    static final String TAG = "CMS";
    private static final Map<Context, CMSApi> INSTANCES = new WeakHashMap<Context, CMSApi>();

    public interface ConnectionCallback {
        void onConnect(CMSServer server);

        void onConnectException(Throwable ex);

        void onDisconnect();
    }

    final Map<String, Item> items = new LinkedHashMap<String, Item>();
    final Set<String> carousel = new LinkedHashSet<String>();
    private final Map<Uri, Callback> callbacks = new LinkedHashMap<Uri, Callback>();

    public static synchronized CMSApi instance(Context context) {
        Context application = context.getApplicationContext();
        CMSApi api = INSTANCES.get(application);
        if (api == null) {
            api = new CMSApi();
            INSTANCES.put(application, api);
        }
        return api;
    }

    public synchronized void registerCallback(Uri source, Callback callback) {
        callbacks.put(source, callback);
        Log.i(TAG, String.format("registerCallback source=%s callback=%s", source,
                callback.getClass().getName()));
    }

    public void connect(ConnectionCallback callback) throws CommunicationException {
        Log.i(TAG, "connect");
        callback.onConnect(new CMSServer(this, callback));
    }
}
