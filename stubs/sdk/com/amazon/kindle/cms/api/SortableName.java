/*
 * Stand-in for the launcher's carousel service (CMS): a display name with its sort keys.
 */
package com.amazon.kindle.cms.api;

public class SortableName {
    private final String name;
    private final String sortName;
    private final String sortAuthor;

    public SortableName(String name, String sortName, String sortAuthor) {
        this.name = name;
        this.sortName = sortName;
        this.sortAuthor = sortAuthor;
    }

    @Override
    public String toString() {
        return name;
    }
}
