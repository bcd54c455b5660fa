// Stand-in for the animation compat library's animator set, over android.animation.AnimatorSet.
package com.compat.animation;

import android.animation.AnimatorSet;

public class CompatAnimatorSet extends CompatAnimator {

    public CompatAnimatorSet() {
        super(new AnimatorSet());
    }

    public Builder play(CompatAnimator animation) {
        return new Builder(((AnimatorSet) animator).play(animation.animator));
    }

    public static class Builder {
        private final AnimatorSet.Builder builder;

        Builder(AnimatorSet.Builder builder) {
            this.builder = builder;
        }

        /** Plays the animation together with the one given to play. */
        public Builder with(CompatAnimator animation) {
            builder.with(animation.animator);
            return this;
        }

        /** Plays the animation once the one given to play has ended. */
        public Builder chain(CompatAnimator animation) {
            builder.before(animation.animator);
            return this;
        }
    }
}
