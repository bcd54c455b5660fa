// Stand-in for the SlideUp sheet library: slides a view in from one edge of its parent and out
// again, and tells a listener its visibility.
package com.mancj.slideup;

import android.view.Gravity;
import android.view.View;
import android.view.animation.Interpolator;

public class SlideUp {

    /** Start states. */
    public enum State { SHOWED, HIDDEN }

    /**
     * Only Visibility here; the library also has a Slide listener told the slide percent.
     */
    public interface Listener {
        /** Told View.VISIBLE once the sheet shows and View.GONE once it has slid out. */
        interface Visibility {
            void onVisibilityChanged(int visibility);
        }
    }

    /** Builder: the start state, the edge it slides from, then build. */
    public static class Builder {
        private final View view;
        private State state = State.SHOWED;
        private int gravity = Gravity.BOTTOM;

        public Builder(View view) {
            this.view = view;
        }

        public Builder withStartState(State state) {
            this.state = state;
            return this;
        }

        public Builder withStartGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public SlideUp build() {
            return new SlideUp(view, state == State.SHOWED, gravity);
        }
    }

    private static final long DURATION = 300;
    private final View view;
    private final int gravity;
    private boolean shown;
    private boolean animated;
    private Interpolator interpolator;
    private Listener.Visibility listener;

    private SlideUp(View view, boolean shown, int gravity) {
        this.view = view;
        this.shown = shown;
        this.gravity = gravity;
        view.setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    /** Whether showing and hiding slide (true) or happen at once (false). */
    public void a(boolean animated) {
        this.animated = animated;
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    public void addSlideListener(Listener.Visibility listener) {
        this.listener = listener;
    }

    /** Whether the sheet is showing. */
    public boolean isVisible() {
        return shown;
    }

    /** Shows the sheet when hidden and hides it when shown. */
    public void toggle() {
        shown = !shown;
        view.animate().cancel();
        if (shown) {
            view.setVisibility(View.VISIBLE);
            view.setTranslationY(animated ? offset() : 0);
            view.animate().translationY(0).setDuration(animated ? DURATION : 0).setInterpolator(interpolator).setListener(null);
            tell(View.VISIBLE);
        } else {
            view.animate().translationY(animated ? offset() : 0).setDuration(animated ? DURATION : 0)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            view.setVisibility(View.GONE);
                            tell(View.GONE);
                        }
                    });
        }
    }

    private float offset() {
        int height = view.getHeight() > 0 ? view.getHeight() : ((View) view.getParent()).getHeight();
        return gravity == Gravity.TOP ? -height : height;
    }

    private void tell(int visibility) {
        if (listener != null) {
            listener.onVisibilityChanged(visibility);
        }
    }
}
