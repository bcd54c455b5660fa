// Stand-in for the ExoPlayer class CacheDataSource.
package com.google.android.exoplayer2.upstream.cache;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSink;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.HashSet;
import java.util.Set;

/**
 * Reads a resource from the cache when it is fully cached there; otherwise reads it from upstream
 * and, when the whole resource is read from position 0, writes it into the cache through the sink.
 */
public final class CacheDataSource implements DataSource {
    /** Wait while another CacheDataSource writes the same resource (else read it uncached). */
    public static final int FLAG_BLOCK_ON_CACHE = 1;
    /** Fall back to upstream when reading the cache fails. */
    public static final int FLAG_IGNORE_CACHE_ON_ERROR = 2;

    /** Told at close how many bytes were read from the cache. */
    public interface EventListener {
        void onCachedBytesRead(long cacheSizeBytes, long cachedBytesRead);
    }

    /** Ids of the resources being written by some CacheDataSource of this process. */
    private static final Set<String> WRITING = new HashSet<>();

    private final Cache cache;
    private final DataSource upstream;
    private final DataSource cacheReadDataSource;
    private final DataSink cacheWriteDataSink;
    private final int flags;
    private final EventListener eventListener;

    private DataSpec dataSpec;
    private String id;
    private DataSource current;
    /** Span files and their end positions; spans is non-null while reading from the cache. */
    private File[] spans;
    private long[] spanEnds;
    /** Position of the next byte, and bytes left when reading from the cache. */
    private long position;
    private long bytesRemaining;
    private long cachedBytesRead;
    /** Whether this source holds the resource's write lock, and writes upstream bytes to it. */
    private boolean locked;
    private boolean writing;
    private long upstreamLength;

    public CacheDataSource(Cache cache, DataSource upstream, DataSource cacheReadDataSource,
            DataSink cacheWriteDataSink, int flags, EventListener eventListener) {
        this.cache = cache;
        this.upstream = upstream;
        this.cacheReadDataSource = cacheReadDataSource;
        this.cacheWriteDataSink = cacheWriteDataSink;
        this.flags = flags;
        this.eventListener = eventListener;
    }

    /** Opens the resource; as with any DataSource, call close() even if this throws. */
    @Override
    public long open(DataSpec dataSpec) throws IOException {
        this.dataSpec = dataSpec;
        id = cache.idOf(dataSpec);
        position = dataSpec.position;
        bytesRemaining = dataSpec.length;
        // Only a fully cached resource is read from the cache here; ExoPlayer's CacheDataSource
        // also reads partly cached spans and fetches just the gaps from upstream.
        spans = cache.getCompleteSpans(id);
        boolean whole = position == 0 && bytesRemaining == C.LENGTH_UNSET;
        // Writing starts only for a whole read from position 0; ExoPlayer caches whatever span it
        // reads, at any position.
        if (spans == null && whole && cacheWriteDataSink != null && lock()) {
            // Another source may have completed the resource while this one waited.
            spans = cache.getCompleteSpans(id);
            if (spans != null) unlock();
        }
        if (spans != null) {
            spanEnds = new long[spans.length];
            long end = 0;
            for (int i = 0; i < spans.length; i++) {
                spanEnds[i] = end += spans[i].length();
            }
            bytesRemaining = bytesRemaining == C.LENGTH_UNSET ? end - position : bytesRemaining;
            try {
                openSpan();
                return bytesRemaining;
            } catch (IOException e) {
                if ((flags & FLAG_IGNORE_CACHE_ON_ERROR) == 0) throw e;
            }
        }
        return openUpstream();
    }

    /** Opens the span holding position; returns false if position is past the last span. */
    private boolean openSpan() throws IOException {
        for (int i = 0; i < spans.length; i++) {
            if (position < spanEnds[i]) {
                long offset = position - (i == 0 ? 0 : spanEnds[i - 1]);
                cacheReadDataSource.open(
                        new DataSpec(Uri.fromFile(spans[i]), offset, C.LENGTH_UNSET, null));
                current = cacheReadDataSource;
                return true;
            }
        }
        return false;
    }

    /** Opens upstream from position; writes through the sink if this source holds the lock. */
    private long openUpstream() throws IOException {
        spans = null;
        long length = upstream.open(
                new DataSpec(dataSpec.uri, position, bytesRemaining, dataSpec.key));
        current = upstream;
        if (locked && position == 0) {
            cacheWriteDataSink.open(new DataSpec(dataSpec.uri, 0, length, dataSpec.key));
            writing = true;
            upstreamLength = length;
        }
        return length;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        if (spans == null) return readUpstream(buffer, offset, readLength);
        if (bytesRemaining == 0) return C.RESULT_END_OF_INPUT;
        try {
            int n = current == null ? C.RESULT_END_OF_INPUT
                    : current.read(buffer, offset, (int) Math.min(readLength, bytesRemaining));
            if (n == C.RESULT_END_OF_INPUT) {
                closeCurrent();
                return openSpan() ? read(buffer, offset, readLength) : C.RESULT_END_OF_INPUT;
            }
            position += n;
            bytesRemaining -= n;
            cachedBytesRead += n;
            return n;
        } catch (IOException e) {
            if ((flags & FLAG_IGNORE_CACHE_ON_ERROR) == 0) throw e;
            try {
                closeCurrent();
            } catch (IOException ignored) {
                // Reading goes on from upstream.
            }
            openUpstream();
            return readUpstream(buffer, offset, readLength);
        }
    }

    private int readUpstream(byte[] buffer, int offset, int readLength) throws IOException {
        int n = upstream.read(buffer, offset, readLength);
        if (n > 0) {
            position += n;
            if (writing) {
                try {
                    cacheWriteDataSink.write(buffer, offset, n);
                } catch (IOException e) {
                    stopWriting(false);
                }
            }
        }
        if (writing && (n == C.RESULT_END_OF_INPUT || position == upstreamLength)) {
            stopWriting(upstreamLength == C.LENGTH_UNSET || position == upstreamLength);
        }
        return n;
    }

    /** Closes the sink, then marks the resource complete or drops it; releases the lock. */
    private void stopWriting(boolean complete) {
        writing = false;
        try {
            cacheWriteDataSink.close();
            if (complete) cache.markComplete(id, position);
        } catch (IOException e) {
            complete = false;
        } finally {
            if (!complete) cache.removeResource(id);
            unlock();
        }
    }

    private boolean lock() throws IOException {
        // One process-wide lock per resource; ExoPlayer locks individual spans through
        // Cache.startReadWrite instead.
        synchronized (WRITING) {
            while (WRITING.contains(id)) {
                if ((flags & FLAG_BLOCK_ON_CACHE) == 0) return false;
                try {
                    WRITING.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new InterruptedIOException();
                }
            }
            WRITING.add(id);
            locked = true;
            return true;
        }
    }

    private void unlock() {
        if (!locked) return;
        locked = false;
        synchronized (WRITING) {
            WRITING.remove(id);
            WRITING.notifyAll();
        }
    }

    private void closeCurrent() throws IOException {
        DataSource source = current;
        current = null;
        if (source != null) source.close();
    }

    @Override
    public Uri getUri() {
        return dataSpec == null ? null : dataSpec.uri;
    }

    /** Closes the source; a resource whose writing did not reach its end is dropped. */
    @Override
    public void close() throws IOException {
        if (eventListener != null && cachedBytesRead > 0) {
            eventListener.onCachedBytesRead(cache.getCacheSpace(), cachedBytesRead);
        }
        cachedBytesRead = 0;
        spans = null;
        dataSpec = null;
        // An unfinished resource is deleted here; ExoPlayer keeps the spans already written for
        // later reads.
        if (writing) stopWriting(false);
        unlock();
        closeCurrent();
    }
}
