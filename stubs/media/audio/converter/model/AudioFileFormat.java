// Stand-in for the audio converter library's target formats.
package media.audio.converter.model;

/** Formats the converter can write. */
public enum AudioFileFormat {
    WAV("wav");

    private final String format;

    AudioFileFormat(String format) {
        this.format = format;
    }

    /** The format name, also used as the file extension. */
    public String getFormat() {
        return format;
    }
}
