/*
 * Stand-in for the launcher's carousel service (CMS): the image files an item is shown with.
 */
package com.amazon.kindle.cms.api;

public class Thumbnail {
    private final String largeFilePath;
    private final String smallFilePath;
    private final String otherFilePath;

    public Thumbnail(String largeFilePath, String smallFilePath, String otherFilePath) {
        this.largeFilePath = largeFilePath;
        this.smallFilePath = smallFilePath;
        this.otherFilePath = otherFilePath;
    }

    @Override
    public String toString() {
        return String.format("[large=%s, small=%s]", largeFilePath, smallFilePath);
    }
}
