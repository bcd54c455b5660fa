// Stand-in for the ExoPlayer class LeastRecentlyUsedCacheEvictor.
package com.google.android.exoplayer2.upstream.cache;

/** Drops the least recently used other resources while the cache holds more than maxBytes. */
public final class LeastRecentlyUsedCacheEvictor implements CacheEvictor {
    private final long maxBytes;

    public LeastRecentlyUsedCacheEvictor(long maxBytes) {
        this.maxBytes = maxBytes;
    }

    @Override
    public void onResourceAdded(Cache cache, String id) {
        // Removes whole resources, and only after one completes; ExoPlayer's evictor drops single
        // spans as they are added.
        for (String other : cache.getResourcesByLastUse()) {
            if (cache.getCacheSpace() <= maxBytes) return;
            if (!other.equals(id)) cache.removeResource(other);
        }
    }
}
