// Stand-in for the animation compat library's listener.
package com.compat.animation;

public interface CompatAnimatorListener {
    void onAnimationStart(CompatAnimator animation);

    void onAnimationEnd(CompatAnimator animation);
}
