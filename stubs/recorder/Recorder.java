// Stand-in for the recorder library's recorder interface.
package recorder;

/** A recording that can be started once, paused and resumed, and stopped once. */
public interface Recorder {

    void startRecording();

    void pauseRecording();

    void resumeRecording();

    /** Returns once the output file is complete. */
    void stopRecording();
}
