/*
 * Shared Guava Splitters that cut a string on a dash, newline, comma, vertical bar or slash,
 * keeping empty pieces.
 */
package com.nortevan.android.commons.utils;

import com.google.common.base.Splitter;

public class SplitterUtils {

    public static final Splitter ON_DASH = Splitter.on("-");
    public static final Splitter ON_NEW_LINE = Splitter.on("\n");
    public static final Splitter ON_COMMA = Splitter.on(",");
    public static final Splitter ON_VERTICAL_SLASH = Splitter.on("|");
    public static final Splitter ON_SLASH = Splitter.on("/");

} // end class
