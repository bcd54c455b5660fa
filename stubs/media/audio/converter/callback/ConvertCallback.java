// Stand-in for the audio converter library's result callback.
package media.audio.converter.callback;

import java.io.File;

/** Receives the converted file or the failure, on the main thread. */
public interface ConvertCallback {

    void onSuccess(File convertedFile);

    void onFailure(Exception error);
}
