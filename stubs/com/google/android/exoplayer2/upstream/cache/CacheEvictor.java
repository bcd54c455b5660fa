// Stand-in for the ExoPlayer interface CacheEvictor (only what SimpleCache uses).
package com.google.android.exoplayer2.upstream.cache;

/** Decides which resources to drop from a cache. */
public interface CacheEvictor {
    /** Called after the resource with this id was completed in the cache. */
    void onResourceAdded(Cache cache, String id);
}
