// Stand-in for the recorder library's factory of recorders.
package recorder;

import java.io.File;

public final class Recorders {

    private Recorders() {
    }

    /** A recorder writing 16-bit PCM from the transport into a WAV file. */
    public static Recorder wav(AudioTransport transport, File file) {
        return new WavRecorder(transport, file);
    }
}
