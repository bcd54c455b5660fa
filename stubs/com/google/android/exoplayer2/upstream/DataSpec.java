// Stand-in for the ExoPlayer class DataSpec.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import com.google.android.exoplayer2.C;

/** A span of a resource: its Uri, start position, length (or C.LENGTH_UNSET) and cache key. */
public final class DataSpec {
    public final Uri uri;
    public final long position;
    public final long length;
    /** Cache key; null means the Uri string is the key. */
    public final String key;

    public DataSpec(Uri uri) {
        this(uri, 0, C.LENGTH_UNSET, null);
    }

    public DataSpec(Uri uri, long position, long length, String key) {
        this.uri = uri;
        this.position = position;
        this.length = length;
        this.key = key;
    }
}
