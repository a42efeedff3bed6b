/*
 * Copies bytes from a path or an open stream into a file through a 32768-byte buffer and reports
 * success as a boolean instead of throwing. The path form creates the target's folders, opens the
 * source and hands both to the stream form.
 */
package torrolor.face.downloader.support.files;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a file, creating the target's folder, or a stream into a file.
 */
public final class FileCopier {

    private FileCopier() {
    }

    /** Whether the whole file was copied. */
    public static boolean copy(String src, String dst) {
        File target = new File(dst);
        // Folders are made before the source is opened, so they remain even when the source cannot
        // be read.
        target.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(src)) {
            return copy(in, target);
        } catch (IOException e) {
            return false;
        }
    }

    /** Writes the rest of the stream to the file; whether all of it was written. */
    public static boolean copy(InputStream in, File target) {
        try (OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[32768];
            // The loop ends when read returns -1 at the end of the stream. Only the output is
            // closed here; the caller's input stream stays open.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
