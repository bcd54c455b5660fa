// Stand-in for the animation compat library's base animator: wraps an android.animation.Animator.
package com.compat.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;

public abstract class CompatAnimator {

    final Animator animator;

    CompatAnimator(Animator animator) {
        this.animator = animator;
    }

    public CompatAnimator setDuration(long duration) {
        animator.setDuration(duration);
        return this;
    }

    public void setInterpolator(TimeInterpolator interpolator) {
        animator.setInterpolator(interpolator);
    }

    public void addListener(final CompatAnimatorListener listener) {
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                listener.onAnimationStart(CompatAnimator.this);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                listener.onAnimationEnd(CompatAnimator.this);
            }
        });
    }

    public void start() {
        animator.start();
    }
}
