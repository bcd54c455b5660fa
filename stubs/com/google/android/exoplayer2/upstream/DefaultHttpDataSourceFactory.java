// Stand-in for the ExoPlayer class DefaultHttpDataSourceFactory.
package com.google.android.exoplayer2.upstream;

/** Creates DefaultHttpDataSource instances with a user agent and a transfer listener. */
public final class DefaultHttpDataSourceFactory implements DataSource.Factory {
    private final String userAgent;
    private final TransferListener listener;

    public DefaultHttpDataSourceFactory(String userAgent, TransferListener listener) {
        this.userAgent = userAgent;
        this.listener = listener;
    }

    @Override
    public DataSource createDataSource() {
        return new DefaultHttpDataSource(userAgent, listener);
    }
}
