/*
 * Stand-in for the launcher's carousel service (CMS): an app shown in the apps library.
 */
package com.amazon.kindle.cms.api;

import android.net.Uri;

import java.util.Date;
import java.util.EnumSet;

public class AppItem extends Item {
    private static final Uri LIBRARY_URI = Uri.parse("content://cms/library/apps");

    public enum Kind {
        Regular
    }

    public enum Flag {
        Preloaded
    }

    private final SortableName title;
    private final String packageName;
    private final Thumbnail thumbnail;

    public AppItem(String id, ItemLocation location, Kind kind, Progress progress,
            SortableName title, String packageName, EnumSet<Flag> flags, Thumbnail thumbnail,
            String userId, Date lastAccess) {
        super(id, userId);
        this.title = title;
        this.packageName = packageName;
        this.thumbnail = thumbnail;
    }

    public static Uri getLibraryUri() {
        return LIBRARY_URI;
    }

    @Override
    public String toString() {
        return String.format("AppItem[id=%s, title=%s, package=%s, thumbnail=%s]", getId(), title,
                packageName, thumbnail);
    }
}
