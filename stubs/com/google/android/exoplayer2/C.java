// Stand-in for the ExoPlayer class C (the constants used by the other stand-ins).
package com.google.android.exoplayer2;

/** Shared constants. */
public final class C {
    /** A length that is not known. */
    public static final int LENGTH_UNSET = -1;
    /** Returned by a read at the end of the input. */
    public static final int RESULT_END_OF_INPUT = -1;

    private C() {
    }
}
