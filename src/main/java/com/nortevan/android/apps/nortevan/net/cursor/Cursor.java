/*
 * Read-only view of a list of T items plus an Integer next.
 */
package com.nortevan.android.apps.nortevan.net.cursor;

import java.util.List;

public interface Cursor<T> {
    public List<T> getData();
    public Integer getNext();
}
