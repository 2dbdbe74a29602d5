/*
 * Stand-in for the device framework's soft key bar: the keys it shows.
 */
package com.amazon.android.softkey;

import java.util.ArrayList;
import java.util.List;

public class SoftkeyBar {
    private final List<Integer> softkeys = new ArrayList<Integer>();

    public void removeAll() {
        softkeys.clear();
    }

    public void addSoftkey(int softkey) {
        softkeys.add(softkey);
    }
}
