/*
 * Pairs an entering animation with a leaving animation for view transitions.
 */
package com.nortevan.android.commons.animation;

import android.view.animation.Animation;

public interface AnimationStyle {
    public Animation getInAnimation();

    public Animation getOutAnimation();
}
