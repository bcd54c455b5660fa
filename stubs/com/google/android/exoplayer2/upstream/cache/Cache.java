// Stand-in for the ExoPlayer interface Cache (only what the cache stand-ins use).
package com.google.android.exoplayer2.upstream.cache;

import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.File;
import java.io.IOException;
import java.util.List;

/** A store of resources held as span files; a resource is named by an id made from its key. */
public interface Cache {
    /** The id of the resource the spec reads (from its key, else its Uri string). */
    String idOf(DataSpec dataSpec);

    /** The spans of a fully cached resource in position order (counts as a use), else null. */
    File[] getCompleteSpans(String id);

    /** A new span file for the resource, to hold its bytes from the position on. */
    File startFile(String id, long position);

    /** Records that the resource is complete with this length, then lets the evictor run. */
    void markComplete(String id, long length) throws IOException;

    /** Deletes all files of the resource. */
    void removeResource(String id);

    /** Total bytes of the cache's data files. */
    long getCacheSpace();

    /** Ids of the resources held, least recently used first. */
    List<String> getResourcesByLastUse();
}
