// Stand-in for the ExoPlayer class FileDataSource.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import com.google.android.exoplayer2.C;

import java.io.EOFException;
import java.io.IOException;
import java.io.RandomAccessFile;

/** Reads a local file (the Uri's path), honouring the spec's position and length. */
public final class FileDataSource implements DataSource {
    private final TransferListener listener;
    private RandomAccessFile file;
    private Uri uri;
    private long bytesRemaining;

    public FileDataSource() {
        this(null);
    }

    public FileDataSource(TransferListener listener) {
        this.listener = listener;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        uri = dataSpec.uri;
        // I/O errors surface as plain IOExceptions here; ExoPlayer wraps them in
        // FileDataSourceException.
        file = new RandomAccessFile(uri.getPath(), "r");
        file.seek(dataSpec.position);
        bytesRemaining = dataSpec.length == C.LENGTH_UNSET
                ? file.length() - dataSpec.position : dataSpec.length;
        if (bytesRemaining < 0) throw new EOFException("Position past the end of " + uri);
        return bytesRemaining;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        if (bytesRemaining == 0) return C.RESULT_END_OF_INPUT;
        int n = file.read(buffer, offset, (int) Math.min(bytesRemaining, readLength));
        if (n > 0) {
            bytesRemaining -= n;
            if (listener != null) listener.onBytesTransferred(this, n);
        }
        return n;
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public void close() throws IOException {
        RandomAccessFile closing = file;
        file = null;
        uri = null;
        if (closing != null) closing.close();
    }
}
