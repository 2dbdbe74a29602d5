/*
 * Stand-in for the device's web engine: the view's history, wrapping the host's list.
 */
package com.amazon.android.webkit;

import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;

/**
 * Each query goes to the wrapped host list, and clone shares that list rather than copying it.
 */
public class AmazonWebBackForwardList extends WebBackForwardList {
    private final WebBackForwardList inner;

    AmazonWebBackForwardList(WebBackForwardList inner) {
        this.inner = inner;
    }

    @Override
    public WebHistoryItem getCurrentItem() {
        return inner.getCurrentItem();
    }

    @Override
    public int getCurrentIndex() {
        return inner.getCurrentIndex();
    }

    @Override
    public WebHistoryItem getItemAtIndex(int index) {
        return inner.getItemAtIndex(index);
    }

    @Override
    public int getSize() {
        return inner.getSize();
    }

    @Override
    protected AmazonWebBackForwardList clone() {
        return new AmazonWebBackForwardList(inner);
    }
}
