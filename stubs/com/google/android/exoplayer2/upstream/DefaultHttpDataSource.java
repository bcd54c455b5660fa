// Stand-in for the ExoPlayer class DefaultHttpDataSource.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import com.google.android.exoplayer2.C;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Reads an http(s) resource with a GET request (with a Range header for a partial span). */
public final class DefaultHttpDataSource implements DataSource {
    private static final int MAX_REDIRECTS = 20;

    private final String userAgent;
    private final TransferListener listener;
    private HttpURLConnection connection;
    private InputStream in;
    private Uri uri;
    private long bytesRemaining;

    public DefaultHttpDataSource(String userAgent, TransferListener listener) {
        this.userAgent = userAgent;
        this.listener = listener;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        uri = dataSpec.uri;
        URL url = new URL(uri.toString());
        int code;
        for (int redirects = 0; ; redirects++) {
            // Redirects are followed here so that http <-> https ones work too.
            connection = (HttpURLConnection) url.openConnection();
            connection.setInstanceFollowRedirects(false);
            connection.setRequestProperty("User-Agent", userAgent);
            connection.setRequestProperty("Accept-Encoding", "identity");
            if (dataSpec.position > 0 || dataSpec.length != C.LENGTH_UNSET) {
                String end = dataSpec.length == C.LENGTH_UNSET
                        ? "" : String.valueOf(dataSpec.position + dataSpec.length - 1);
                connection.setRequestProperty("Range", "bytes=" + dataSpec.position + "-" + end);
            }
            code = connection.getResponseCode();
            String location = connection.getHeaderField("Location");
            // Cross-protocol redirects are always followed here, and no timeouts are set;
            // ExoPlayer follows them only when allowCrossProtocolRedirects is set and applies
            // 8-second connect and read timeouts.
            if (code < 300 || code > 399 || location == null || redirects == MAX_REDIRECTS) break;
            connection.disconnect();
            url = new URL(url, location);
        }
        if (code < 200 || code > 299) {
            close();
            // ExoPlayer throws InvalidResponseCodeException here, an IOException subclass that
            // carries the response code.
            throw new IOException("HTTP " + code + " for " + url);
        }
        in = connection.getInputStream();
        // A 200 reply that ignores the Range header is read from its first byte here; ExoPlayer
        // skips to the requested position.
        bytesRemaining = dataSpec.length != C.LENGTH_UNSET
                ? dataSpec.length : connection.getContentLengthLong();
        return bytesRemaining;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        if (bytesRemaining == 0) return C.RESULT_END_OF_INPUT;
        int n = in.read(buffer, offset, bytesRemaining == C.LENGTH_UNSET
                ? readLength : (int) Math.min(bytesRemaining, readLength));
        if (n > 0) {
            bytesRemaining -= bytesRemaining == C.LENGTH_UNSET ? 0 : n;
            if (listener != null) listener.onBytesTransferred(this, n);
        }
        return n < 0 ? C.RESULT_END_OF_INPUT : n;
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public void close() throws IOException {
        InputStream closing = in;
        in = null;
        uri = null;
        try {
            if (closing != null) closing.close();
        } finally {
            if (connection != null) connection.disconnect();
            connection = null;
        }
    }
}
