/*
 * Stand-in for the launcher's carousel service (CMS): what an app registers to answer the
 * launcher's requests about its items.
 */
package com.amazon.kindle.cms.api;

import android.net.Uri;

public interface Callback {
    enum Result {
        NotImplemented
    }

    Result execute(CMSServer server, Uri source, Uri library, String id, String verb);

    void sync(CMSServer server, Uri source);
}
