/*
 * Base for a row of ToggledButtons that keeps one current choice. Subclasses attach toggleListener
 * to their buttons and read mSelected to learn the chosen value.
 */
package com.nortevan.android.apps.nortevan.activity.search.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public abstract class ButtonBar extends LinearLayout {

    protected ToggledButton mSelected;

    public ButtonBar(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    protected ToggledButton.ToggleListener toggleListener =
            new ToggledButton.ToggleListener() {
                @Override
                public void onInitClick(final ToggledButton button, int finalState) {

                    // Tapping the current choice clears it; tapping another button deselects the
                    // old one first, then remembers the new one.
                    if (mSelected == button) {

                        mSelected = null;
                    } else {

                        if (mSelected != null) {
                            mSelected.setSelected(false);
                        }
                        mSelected = button;
                    }
                }
            };

}
