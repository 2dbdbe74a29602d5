/*
 * Stand-in for the launcher's carousel service (CMS): where an item's content is kept.
 */
package com.amazon.kindle.cms.api;

public enum ItemLocation {
    LOCAL_ONLY
}
