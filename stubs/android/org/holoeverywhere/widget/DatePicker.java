/*
 * Stand-in for HoloEverywhere's DatePicker, so the project's code runs here: Android's own
 * DatePicker under HoloEverywhere's name.
 */
package org.holoeverywhere.widget;

import android.content.Context;

public class DatePicker extends android.widget.DatePicker {

    public DatePicker(Context context) {
        super(context);
    }
}
