/*
 * Checks whether an EditText holds no text, and empties one by setting an empty string.
 */
package com.nortevan.android.commons.utils;

import android.widget.EditText;

public class EditTexts {

    public static boolean isEmpty(EditText editText) {
        return editText.getText().length() == 0;
    }

    public static void clear(EditText editText) {
        editText.setText("");
    }

} // end class
