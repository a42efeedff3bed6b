/*
 * Static fields only, with no locking; the private constructor keeps the class from being
 * instantiated.
 */
package torrolor.face.downloader.buffer;

/**
 * How much of the stream now playing the cache proxy holds: written by the players' cache
 * listeners, read by instant save and share.
 */
public final class BufferState {
    public static int percent;
    public static String sourceUrl;
    public static String cachePath;

    private BufferState() {
    }
}
