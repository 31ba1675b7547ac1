/*
 * Exposes a list of items of type T together with an Integer next value, the shape the cursor
 * response classes share.
 */
package com.nortevan.android.commons.net.cursor;

import java.util.List;

public interface Cursor<T> {

    List<T> getData();
    Integer getNext();
}
