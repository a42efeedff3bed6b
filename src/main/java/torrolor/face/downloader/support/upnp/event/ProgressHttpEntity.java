/*
 * Wraps an HTTP entity so that writing its body reports progress as a percentage. writeTo wraps
 * the output stream in a ProgressOutputStream before delegating to the wrapped entity. That stream
 * counts the bytes from the array write methods and calls the listener after each write, on the
 * writing thread.
 */
package torrolor.face.downloader.support.upnp.event;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

public final class ProgressHttpEntity extends HttpEntityWrapper {
    private ProgressListener listener;

    public interface ProgressListener {
        void onProgress(float percent);
    }

    public ProgressHttpEntity(
      HttpEntity wrapped, ProgressListener listener) {
        super(wrapped);
        this.listener = listener;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        OutputStream progressOut = out;
        // A stream that is already a ProgressOutputStream is not wrapped a second time, so its
        // bytes are counted only once.
        if (!(out instanceof ProgressOutputStream)) {
            progressOut =
              new ProgressOutputStream(out, listener, getContentLength());
        }
        wrappedEntity.writeTo(progressOut);
    }

    public static final class ProgressOutputStream
      extends FilterOutputStream {
        private long bytesWritten;
        private long totalLength;
        private final ProgressListener listener;

        public ProgressOutputStream(OutputStream proxy, ProgressListener listener, long length) {
            super(proxy);
            this.listener = listener;
            bytesWritten = 0;
            this.totalLength = length;
        }


        @Override
        public void write(byte[] buffer, int offset, int
          length) throws IOException {


            // The write goes straight to the underlying stream, so FilterOutputStream's per-byte
            // loop is skipped. Single-byte write(int) calls pass through without being counted.
            out.write(buffer, offset, length);
            bytesWritten += length;
            listener.onProgress(getPercent());


        }
        @Override
        public void write(byte[] buffer) throws IOException {
            out.write(buffer);
            bytesWritten += buffer.length;
            listener.onProgress(getPercent());
        }

        private float getPercent() {
            // Gives the percentage of totalLength written so far. For example, 512 of 2048 bytes
            // gives 25.0.
            return (float) bytesWritten / totalLength * 100.0F;
        }
    }
}
