/*
 * Runs one pass of a task on a pool thread: requests the URL, resuming with a Range header when
 * bytes exist, writes the body at the matching offset and reports progress about twice a second.
 * The outcome, pause, stop, finish or failure, is saved and told to the listeners, and the finally
 * block frees the URL in runningTasks.
 */
package torrolor.face.downloader.mobile.download;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

import torrolor.face.downloader.mobile.AppPrefs;

/**
 * One run of a task: fetches the URL from the task's finishedSize on (a Range request) into its
 * file. Setting running to false stops it: paused as well makes it a pause, else a stop.
 */
public final class DownloadTask implements Runnable {

    /**
     * Read only after the loop; together with running set to false it ends the run as a pause.
     */
    public volatile boolean paused;
    public volatile boolean running = true;

    private final DownloadManager manager;
    private final DownloadInfo info;

    DownloadTask(DownloadManager manager, DownloadInfo info) {
        this.manager = manager;
        this.info = info;
    }

    @Override
    public void run() {
        for (DownloadListener l : manager.listenersOf(info)) l.onStart();
        try {
            File file = new File(info.filePath, info.fileName);
            // Creates the folder if it is missing.
            file.getParentFile().mkdirs();
            HttpURLConnection connection = (HttpURLConnection) new URL(info.url).openConnection();
            // Only a saved agent is sent; otherwise the connection's default stays.
            String agent = AppPrefs.getString(manager.context, "agent");
            if (agent != null) {
                connection.setRequestProperty("User-Agent", agent);
            }
            if (info.finishedSize > 0) {
                connection.setRequestProperty("Range", "bytes=" + info.finishedSize + "-");
            }
            int code = connection.getResponseCode();
            // Any status of 400 or more becomes an IOException, so the catch marks the task
            // FAILED.
            if (code >= 400) {
                throw new IOException("HTTP " + code);
            }
            // A server that ignores Range answers 200 with the whole body, so the count restarts
            // at 0 and the file is rewritten from the start.
            if (code != HttpURLConnection.HTTP_PARTIAL) {
                info.finishedSize = 0;
            }
            int length = connection.getContentLength();
            // The content length is the bytes remaining. Example: resuming at 1 000 with 9 000
            // left gives 10 000; an unknown length stores -1.
            info.totalSize = length < 0 ? -1 : info.finishedSize + length;
            info.state = DownloadState.DOWNLOADING;
            manager.save(info);
            try (InputStream in = connection.getInputStream(); RandomAccessFile out = new RandomAccessFile(file, "rw")) {
                // Cuts off anything past finishedSize so stale bytes from an earlier run are
                // dropped.
                out.setLength(info.finishedSize);
                out.seek(info.finishedSize);
                byte[] buffer = new byte[8192];
                long reported = 0, since = System.currentTimeMillis();
                int sinceSize = info.finishedSize;
                int n;
                // running is checked between reads, so a stop takes effect after the current read
                // returns.
                while (running && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    info.finishedSize += n;
                    long now = System.currentTimeMillis();
                    // reported starts at 0, so the first chunk reports at once.
                    if (now - reported >= 500) {
                        // KB/s over the time since the last report. Example: 262 144 bytes in 500
                        // ms gives 262144*1000/1024/500 = 512.
                        int speed = (int) ((info.finishedSize - sinceSize) * 1000L / 1024 / Math.max(1, now - since));
                        reported = since = now;
                        sinceSize = info.finishedSize;
                        report(speed);
                    }
                }
            } finally {
                connection.disconnect();
            }
            // A pause is checked before the stop, since both leave running false.
            if (paused) {
                info.state = DownloadState.PAUSE;
                manager.save(info);
                for (DownloadListener l : manager.listenersOf(info)) l.onPause();
            } else if (!running) {
                for (DownloadListener l : manager.listenersOf(info)) l.onStop();
            } else {
                // A last report gives listeners the final size before onFinish, with speed 0.
                report(0);
                info.state = DownloadState.FINISHED;
                // The real byte count replaces -1 when the length was unknown.
                info.totalSize = info.finishedSize;
                info.progress = 100;
                manager.save(info);
                for (DownloadListener l : manager.listenersOf(info)) l.onFinish(file.getPath());
                // Dropped after finishing, so a later run of the URL starts with only newly
                // registered listeners.
                manager.listeners.remove(info);
            }
        } catch (IOException e) {
            // finishedSize keeps the bytes written, so continueTask resumes from them.
            info.state = DownloadState.FAILED;
            manager.save(info);
            for (DownloadListener l : manager.listenersOf(info)) l.onFailure();
        } finally {
            // The two-argument remove drops the entry only if it is still this run, so a newer run
            // for the URL keeps its slot.
            manager.runningTasks.remove(info, this);
        }
    }

    private void report(int speed) {
        // With an unknown total, finishedSize stands in, so listeners never get 0. Example: total
        // -1 and 5 000 bytes gives total 5 000 and progress 100.
        int total = info.totalSize > 0 ? info.totalSize : Math.max(1, info.finishedSize);
        info.progress = (int) (info.finishedSize * 100L / total);
        for (DownloadListener l : manager.listenersOf(info)) l.onProgress(info.finishedSize, total, speed);
    }
}
