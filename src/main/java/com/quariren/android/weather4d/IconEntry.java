/*
 * Holds one icon slot: a resource id, a label, an optional drawable and a visibility flag; the
 * no-argument constructor uses resourceId -1 and a null label.
 */
package com.quariren.android.weather4d;

import android.graphics.drawable.Drawable;

public final class IconEntry {
    boolean visible;
    Drawable icon;
    String label;
    int resourceId = -1;

    public IconEntry() {
        this(-1, null);
    }

    public IconEntry(final int resourceId, final String name) {
        this.label = name;
        this.icon = null;
        this.resourceId = resourceId;
    }

    // The extra argument is ignored.
    public IconEntry(final int resourceId, final String name, byte marker) {
        this(resourceId, name);
    }
}
