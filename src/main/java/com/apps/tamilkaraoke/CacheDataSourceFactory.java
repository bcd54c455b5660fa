/*
 * Builds ExoPlayer data sources that read media through a shared on-disk LRU cache and fetch
 * misses over HTTP, with the app name as user agent. The constructor prepares the upstream factory
 * once. Each createDataSource call reuses the static cache, creating it on the first call under
 * the app's folder in external storage. It wraps that cache with a file reader for cached data and
 * a sink that writes new data in fragments up to maxFileSize.
 */
package com.apps.tamilkaraoke;

import android.content.Context;
import android.os.Environment;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSink;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.exoplayer2.util.Util;

import java.io.File;

public class CacheDataSourceFactory implements DataSource.Factory {
    private final Context context;
    private final DefaultDataSourceFactory upstreamFactory;
    private final long maxCacheSize;
    private final long maxFileSize;
    /** ExoPlayer locks a cache folder to one instance, so every data source shares this one. */
    static SimpleCache cache;

    /**
     * maxCacheSize bounds total cache bytes through the evictor; maxFileSize bounds each fragment
     * file the sink writes.
     */
    CacheDataSourceFactory(Context context, long maxCacheSize, long maxFileSize) {
        this.context = context;
        this.maxCacheSize = maxCacheSize;
        this.maxFileSize = maxFileSize;
        String userAgent = Util.getUserAgent(context, context.getString(R.string.app_name));
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        // DefaultDataSourceFactory serves local and asset URIs itself and hands http(s) URIs to
        // the HTTP factory; both share the bandwidth meter.
        upstreamFactory = new DefaultDataSourceFactory(this.context, bandwidthMeter, new DefaultHttpDataSourceFactory(userAgent, bandwidthMeter));
    }

    @Override
    public DataSource createDataSource() {
        // Only the evictor from the call that creates the cache is used; those built on later
        // calls are discarded.
        LeastRecentlyUsedCacheEvictor evictor = new LeastRecentlyUsedCacheEvictor(maxCacheSize);

        File external = new File(Environment.getExternalStorageDirectory() + "/" + context.getString(R.string.app_name), "cache");
        if (cache == null) cache = new SimpleCache(external, evictor);
        // Flag 3 is FLAG_BLOCK_ON_CACHE (1) plus FLAG_IGNORE_CACHE_ON_ERROR (2). Readers wait for
        // a locked cache span instead of bypassing it, and a cache read error falls back to
        // upstream. The null listener means no cache events are reported.
        return new CacheDataSource(cache, upstreamFactory.createDataSource(), new FileDataSource(), new CacheDataSink(cache, maxFileSize), 3, null);
    }
}
