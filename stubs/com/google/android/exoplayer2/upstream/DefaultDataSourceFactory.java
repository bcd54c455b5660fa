// Stand-in for the ExoPlayer class DefaultDataSourceFactory.
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;

/**
 * Creates data sources that read a "file" or scheme-less (plain path) Uri with a FileDataSource
 * and any other Uri with a source from the base factory.
 */
public final class DefaultDataSourceFactory implements DataSource.Factory {
    private final TransferListener listener;
    private final DataSource.Factory baseDataSourceFactory;

    public DefaultDataSourceFactory(Context context, TransferListener listener,
            DataSource.Factory baseDataSourceFactory) {
        this.listener = listener;
        this.baseDataSourceFactory = baseDataSourceFactory;
    }

    @Override
    public DataSource createDataSource() {
        return new DataSource() {
            private DataSource current;

            @Override
            public long open(DataSpec dataSpec) throws IOException {
                String scheme = dataSpec.uri.getScheme();
                // Only file and scheme-less Uris are read locally here; ExoPlayer's
                // DefaultDataSource also reads asset and content Uris itself, and the context
                // argument is unused.
                current = scheme == null || "file".equals(scheme)
                        ? new FileDataSource(listener) : baseDataSourceFactory.createDataSource();
                return current.open(dataSpec);
            }

            @Override
            public int read(byte[] buffer, int offset, int readLength) throws IOException {
                return current.read(buffer, offset, readLength);
            }

            @Override
            public Uri getUri() {
                return current == null ? null : current.getUri();
            }

            @Override
            public void close() throws IOException {
                DataSource closing = current;
                current = null;
                if (closing != null) closing.close();
            }
        };
    }
}
