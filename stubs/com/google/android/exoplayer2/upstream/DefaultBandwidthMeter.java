// Stand-in for the ExoPlayer class DefaultBandwidthMeter.
package com.google.android.exoplayer2.upstream;

/** Counts the bytes transferred by the data sources that report to it. */
public class DefaultBandwidthMeter implements TransferListener {
    private long bytesTransferred;

    @Override
    public synchronized void onBytesTransferred(DataSource source, int bytesTransferred) {
        // Only sums bytes; ExoPlayer's meter also times transfers to estimate the bandwidth.
        this.bytesTransferred += bytesTransferred;
    }
}
