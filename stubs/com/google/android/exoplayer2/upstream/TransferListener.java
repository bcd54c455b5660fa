// Stand-in for the ExoPlayer interface TransferListener.
package com.google.android.exoplayer2.upstream;

/** Told about the bytes a data source has read. */
public interface TransferListener {
    /**
     * ExoPlayer's listener also has onTransferStart and onTransferEnd.
     */
    void onBytesTransferred(DataSource source, int bytesTransferred);
}
