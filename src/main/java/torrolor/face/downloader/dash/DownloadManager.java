/*
 * Entry point the UI calls by tag: each call finds or makes the DownloadWorker under
 * createKey(tag) and forwards to it, and all workers share one thread pool.
 */
package torrolor.face.downloader.dash;

import android.os.Handler;
import android.os.Looper;

import torrolor.face.downloader.dash.architecture.DownloadWorker;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The multi-thread engine: one worker per tag (the URL), kept while it runs, is paused or failed,
 * so that a new download of the tag goes on from where it stopped. Listeners are called on the
 * main thread through handler.
 */
public final class DownloadManager {

    private static DownloadManager instance;

    /**
     * Concurrent because finished workers remove themselves from their own thread while the main
     * thread reads and writes the map.
     */
    public final Map<String, DownloadWorker> workers = new ConcurrentHashMap<>();
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A cached pool starts a thread for each concurrent run, so downloads never wait for one
     * another.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    public static String createKey(String tag) {
        // Keys are hash codes as text, so a tag whose hashCode is -42 becomes "-42"; tags with
        // equal hash codes share one worker.
        return String.valueOf(tag.hashCode());
    }

    public void download(DownloadRequest request, String tag, DownloadListener listener) {
        String key = createKey(tag);
        // An existing worker keeps its first request; the request passed now is only used for a
        // new worker.
        DownloadWorker worker = workers.get(key);
        if (worker == null) {
            worker = new DownloadWorker(this, key, request);
            workers.put(key, worker);
        }
        worker.start(listener, executor);
    }

    public void pause(String tag) {
        // Pausing leaves the worker in the map, so the next download of the tag resumes it; an
        // unknown tag is ignored.
        DownloadWorker worker = workers.get(createKey(tag));
        if (worker != null) {
            worker.pause();
        }
    }

    public void pauseAll() {
        for (DownloadWorker worker : workers.values()) {
            worker.pause();
        }
    }

    public void cancelAll() {
        for (DownloadWorker worker : workers.values()) {
            worker.cancel();
        }
        // Cleared after cancelling, so a running worker still posts onStopped once its threads
        // end, but is no longer in the map.
        workers.clear();
    }

    /** The progress of the tag's download, or null if the engine does not hold it. */
    public DownloadTask getTask(String tag) {
        DownloadWorker worker = workers.get(createKey(tag));
        return worker == null ? null : worker.task;
    }
}
