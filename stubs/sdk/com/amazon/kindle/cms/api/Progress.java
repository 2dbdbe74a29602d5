/*
 * Stand-in for the launcher's carousel service (CMS): how far an item's download has got.
 */
package com.amazon.kindle.cms.api;

public class Progress {
    private final int percentage;

    private Progress(int percentage) {
        this.percentage = percentage;
    }

    public static Progress fromPercentage(int percentage) {
        return new Progress(percentage);
    }
}
