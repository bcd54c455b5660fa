// Stand-in for the slide-in sheet library the app calls under obfuscated names (com.a.a.b_2):
// slides a view in from one edge of its parent and out again, and tells a listener its visibility.
package com.a.a;

import android.view.Gravity;
import android.view.View;
import android.view.animation.Interpolator;

public class b_2 {

    /** Start states. */
    public enum c { SHOWN, HIDDEN }

    public static class b_3 {
        /** Told View.VISIBLE once the sheet shows and View.GONE once it has slid out. */
        public interface b_4 {
            void a(int visibility);
        }
    }

    /** Builder: a(state) sets the start state, a(gravity) the edge it slides from, a() builds. */
    public static class a_2 {
        private final View view;
        private c state = c.SHOWN;
        private int gravity = Gravity.BOTTOM;

        public a_2(View view) {
            this.view = view;
        }

        public a_2 a(c state) {
            this.state = state;
            return this;
        }

        public a_2 a(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public b_2 a() {
            return new b_2(view, state == c.SHOWN, gravity);
        }
    }

    private static final long DURATION = 300;
    private final View view;
    private final int gravity;
    private boolean shown;
    private boolean animated;
    private Interpolator interpolator;
    private b_3.b_4 listener;

    private b_2(View view, boolean shown, int gravity) {
        this.view = view;
        this.shown = shown;
        this.gravity = gravity;
        view.setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    /** Whether showing and hiding slide (true) or happen at once (false). */
    public void a(boolean animated) {
        this.animated = animated;
    }

    public void a(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    public void a(b_3.b_4 listener) {
        this.listener = listener;
    }

    /** Whether the sheet is showing. */
    public boolean b() {
        return shown;
    }

    /** Shows the sheet when hidden and hides it when shown. */
    public void h() {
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
            listener.a(visibility);
        }
    }
}
