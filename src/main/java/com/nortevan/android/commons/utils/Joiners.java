/*
 * Shared Guava Joiners that concatenate the string forms of parts with a comma, ampersand,
 * vertical bar or space.
 */
package com.nortevan.android.commons.utils;

import com.google.common.base.Joiner;

public class Joiners {

    public static final Joiner BY_COMMA = Joiner.on(",");
    public static final Joiner BY_AMPERSAND = Joiner.on("&");
    public static final Joiner BY_VERTICAL_SLASH = Joiner.on("|");
    public static final Joiner BY_SPACE = Joiner.on(" ");

} // end class
