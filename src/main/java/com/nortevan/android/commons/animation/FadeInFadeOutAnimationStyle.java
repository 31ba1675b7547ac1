/*
 * Supplies fade-in and fade-out animations, loading both from the library's animation resources
 * once, in the constructor. Each getter returns that same instance on every call, so all callers
 * share one Animation object per direction.
 */
package com.nortevan.android.commons.animation;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.nortevan.android.commons.R;

public class FadeInFadeOutAnimationStyle implements AnimationStyle {
    private Animation mInAnimation;
    private Animation mOutAnimation;

    public FadeInFadeOutAnimationStyle(Context context) {
        mInAnimation = AnimationUtils.loadAnimation(context, R.anim.fragment_fade_in);
        mOutAnimation = AnimationUtils.loadAnimation(context, R.anim.fragment_fade_out);
    }

    @Override
    public Animation getInAnimation() {
        return mInAnimation;
    }

    @Override
    public Animation getOutAnimation() {
        return mOutAnimation;
    }
}
