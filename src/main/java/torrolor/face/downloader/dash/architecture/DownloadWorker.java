/*
 * Runs one download in passes: start hands the worker to the executor, and run connects once to
 * size and split the file, then starts one thread per range and waits for all of them. The next
 * and last arrays outlive each pass, so a later start resumes every range. Range threads share the
 * task counters through the synchronized progress method, and the volatile paused, cancelled and
 * error fields decide which single callback end posts to the main thread.
 */
package torrolor.face.downloader.dash.architecture;

import torrolor.face.downloader.MainMapApp;
import torrolor.face.downloader.dash.DownloadException;
import torrolor.face.downloader.dash.DownloadListener;
import torrolor.face.downloader.dash.DownloadManager;
import torrolor.face.downloader.dash.DownloadRequest;
import torrolor.face.downloader.dash.DownloadTask;
import torrolor.face.downloader.dash.store.SettingsStore;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executor;

/**
 * Fetches one request into folder/title. When the server answers a range with the length, the
 * file is fetched in RANGES byte ranges at once, else in one. Each range keeps how far it got, so
 * the worker started again after a pause or failure goes on from there (a single range without
 * Range support starts over).
 */
public final class DownloadWorker implements Runnable {

    private static final int RANGES = 3;

    public final DownloadTask task = new DownloadTask();
    private final DownloadManager manager;
    private final String key;
    private final DownloadRequest request;
    private final File file;
    /**
     * Replaced on every start, even during a run; run reads it once for its first two callbacks,
     * while progress and end read it anew.
     */
    private DownloadListener listener;
    /** Per range: the next byte to fetch and the last byte (-1: up to the end); null until connected. */
    private long[] next, last;
    /**
     * True only when the first answer was 206 with a known total; it stays fixed once next is set.
     */
    private boolean ranged;
    private boolean running;
    private volatile boolean paused, cancelled;
    private volatile DownloadException error;
    private long posted;

    public DownloadWorker(DownloadManager manager, String key, DownloadRequest request) {
        this.manager = manager;
        this.key = key;
        this.request = request;
        file = new File(request.folder, request.title);
    }

    /** Runs the download unless it runs already; the listener is told from now on. */
    public synchronized void start(DownloadListener listener, Executor executor) {
        this.listener = listener;
        if (!running) {
            running = true;
            // Clearing paused and error lets a paused or failed worker run again from its saved
            // offsets.
            paused = false;
            error = null;
            post(listener::refreshNotification);
            executor.execute(this);
        }
    }

    public void pause() {
        paused = true;
    }

    /** Stops the download and deletes its file. */
    public synchronized void cancel() {
        cancelled = paused = true;
        // An idle worker has no run that will call end, so it is called here to delete the file
        // and post onStopped.
        if (!running) {
            end();
        }
    }

    @Override
    public void run() {
        DownloadListener l = listener;
        try {
            request.folder.mkdirs();
            post(l::onConnecting);
            // Only the first run asks the server; later runs reuse next and last, which is what
            // makes resuming work.
            if (next == null) {
                connect();
            }
            post(l::onConnected);
            Thread[] threads = new Thread[next.length];
            for (int i = 0; i < threads.length; i++) {
                final int range = i;
                threads[i] = new Thread(() -> fetch(range));
                threads[i].start();
            }
            for (Thread thread : threads) {
                thread.join();
            }
        } catch (DownloadException e) {
            error = e;
        } catch (IOException e) {
            error = new DownloadException(e.toString());
        } catch (InterruptedException e) {
            paused = true;
        }
        // Done under the lock, so a cancel arriving now is either seen by this end or finds
        // running false and calls end itself.
        synchronized (this) {
            running = false;
            end();
        }
    }

    /** Learns the length and whether ranges are answered, and splits the file into ranges. */
    private void connect() throws IOException, DownloadException {
        HttpURLConnection connection = open();
        // A range from byte 0 asks for the whole file, yet makes a server that supports ranges
        // answer 206 with Content-Range.
        connection.setRequestProperty("Range", "bytes=0-");
        int code = connection.getResponseCode();
        String contentRange = connection.getHeaderField("Content-Range");
        long length = connection.getContentLengthLong();
        connection.disconnect();
        if (code >= 400) {
            throw new DownloadException("HTTP " + code + ": " + request.uri);
        }
        // For example, 206 with Content-Range bytes 0-999/1000 is ranged with length 1000; a 200,
        // or a total given as *, falls back to one range.
        ranged = code == HttpURLConnection.HTTP_PARTIAL && contentRange != null && contentRange.matches(".*/\\d+");
        if (ranged) {
            length = Long.parseLong(contentRange.substring(contentRange.lastIndexOf('/') + 1));
        }
        int count = ranged ? RANGES : 1;
        next = new long[count];
        last = new long[count];
        for (int i = 0; i < count; i++) {
            // With length 1000 and 3 ranges, next is 0, 333, 666 and last is 332, 665, 999, so the
            // ranges cover every byte exactly once.
            next[i] = ranged ? i * length / count : 0;
            last[i] = ranged ? (i + 1) * length / count - 1 : -1;
        }
        task.totalBytes = length;
        // Any old file is removed, so a new worker never mixes in bytes left from an earlier one.
        file.delete();
    }

    private HttpURLConnection open() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.uri).openConnection();
        String agent = SettingsStore.getString(MainMapApp.getAppContext(), "agent", null);
        if (agent != null) {
            connection.setRequestProperty("User-Agent", agent);
        }
        return connection;
    }

    private void fetch(int range) {
        // A range already completed by an earlier run is skipped.
        if (ranged && next[range] > last[range]) {
            return;
        }
        try {
            HttpURLConnection connection = open();
            if (ranged) {
                connection.setRequestProperty("Range", "bytes=" + next[range] + "-" + last[range]);
            } else {
                // Without ranges the server sends from the start, so the offset and byte count
                // restart at 0 and the file is emptied below.
                task.finishedBytes = next[range] = 0;
            }
            int code = connection.getResponseCode();
            if (code >= 400) {
                throw new DownloadException("HTTP " + code + ": " + request.uri);
            }
            try (InputStream in = connection.getInputStream(); RandomAccessFile out = new RandomAccessFile(file, "rw")) {
                if (!ranged) {
                    out.setLength(0);
                }
                out.seek(next[range]);
                byte[] buffer = new byte[8192];
                int n;
                // Checked before each read, so after a pause the loop stops at the next buffer and
                // next holds the exact offset to resume from.
                while (!paused && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    next[range] += n;
                    progress(n);
                }
            } finally {
                connection.disconnect();
            }
        } catch (DownloadException e) {
            // Any range's failure is stored for end; if several ranges fail, the last one written
            // is reported.
            error = e;
        } catch (IOException e) {
            error = new DownloadException(e.toString());
        }
    }

    private synchronized void progress(int bytes) {
        task.finishedBytes += bytes;
        // Keeps total at least equal to finished when the length was unknown (-1), so the percent
        // never passes 100; 2,500,000 of 10,000,000 bytes gives 25.
        task.totalBytes = Math.max(task.totalBytes, task.finishedBytes);
        task.progress = (int) (task.finishedBytes * 100 / task.totalBytes);
        long now = System.currentTimeMillis();
        // Posts at most one progress update per 300 ms; the other calls only change task.
        if (now - posted >= 300) {
            posted = now;
            postProgress();
        }
    }

    private void postProgress() {
        DownloadListener l = listener;
        // Copied into locals so the posted callback reports this moment's values; total is at
        // least 1.
        long finished = task.finishedBytes, total = Math.max(1, task.totalBytes);
        int percent = task.progress;
        post(() -> l.onProgress(finished, total, percent));
    }

    private void end() {
        DownloadListener l = listener;
        DownloadException e = error;
        // A cancel wins over a failure, and a failure over a pause.
        if (cancelled) {
            file.delete();
            post(l::onStopped);
        } else if (e != null) {
            post(() -> l.onFailed(e));
        } else if (paused) {
            post(l::onPaused);
        } else {
            // Only a finished worker leaves the map, so a later download of the tag starts afresh.
            manager.workers.remove(key);
            postProgress();
            post(l::onFinished);
        }
    }

    private void post(Runnable callback) {
        manager.handler.post(callback);
    }
}
