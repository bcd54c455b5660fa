// Stand-in for the ExoPlayer interface DataSink.
package com.google.android.exoplayer2.upstream;

import java.io.IOException;

/** Receives the bytes of a resource. */
public interface DataSink {
    void open(DataSpec dataSpec) throws IOException;

    void write(byte[] buffer, int offset, int length) throws IOException;

    void close() throws IOException;
}
