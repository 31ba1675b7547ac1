/*
 * Animation style whose getters both return null, so callers receive no animation object to run.
 */
package com.nortevan.android.commons.animation;

import android.view.animation.Animation;

public class NoAnimationStyle implements AnimationStyle {
    @Override
    public Animation getInAnimation() {
        return null;
    }

    @Override
    public Animation getOutAnimation() {
        return null;
    }
}
