// Stand-in for the animation compat library's property animator, over android.animation.ObjectAnimator.
package com.compat.animation;

import android.animation.ObjectAnimator;

public class CompatObjectAnimator extends CompatAnimator {

    private CompatObjectAnimator(ObjectAnimator animator) {
        super(animator);
    }

    public static CompatObjectAnimator ofFloat(Object target, String propertyName, float... values) {
        return new CompatObjectAnimator(ObjectAnimator.ofFloat(target, propertyName, values));
    }
}
