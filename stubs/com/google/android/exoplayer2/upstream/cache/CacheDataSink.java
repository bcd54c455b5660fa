// Stand-in for the ExoPlayer class CacheDataSink.
package com.google.android.exoplayer2.upstream.cache;

import com.google.android.exoplayer2.upstream.DataSink;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Writes a resource into cache span files of at most maxCacheFileSize bytes each. */
public final class CacheDataSink implements DataSink {
    private final Cache cache;
    private final long maxCacheFileSize;
    private String id;
    private long position;
    private OutputStream out;
    private long spanBytes;

    /** A maxCacheFileSize of 0 or less means no limit. */
    public CacheDataSink(Cache cache, long maxCacheFileSize) {
        this.cache = cache;
        this.maxCacheFileSize = maxCacheFileSize > 0 ? maxCacheFileSize : Long.MAX_VALUE;
    }

    /** Opens the resource at the spec's position; at position 0 it starts the resource over. */
    @Override
    public void open(DataSpec dataSpec) {
        id = cache.idOf(dataSpec);
        position = dataSpec.position;
        if (position == 0) cache.removeResource(id);
    }

    @Override
    public void write(byte[] buffer, int offset, int length) throws IOException {
        while (length > 0) {
            if (out == null || spanBytes == maxCacheFileSize) {
                close();
                out = new FileOutputStream(cache.startFile(id, position));
                spanBytes = 0;
            }
            int n = (int) Math.min(length, maxCacheFileSize - spanBytes);
            out.write(buffer, offset, n);
            spanBytes += n;
            position += n;
            offset += n;
            length -= n;
        }
    }

    /** Closes the current span file. */
    @Override
    public void close() throws IOException {
        OutputStream stream = out;
        out = null;
        // Only closes the stream; ExoPlayer's sink also commits each finished file to the cache
        // with commitFile.
        if (stream != null) stream.close();
    }
}
