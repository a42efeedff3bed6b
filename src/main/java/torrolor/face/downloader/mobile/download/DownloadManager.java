/*
 * Keeps one process-wide engine: tasks are rows of the download table keyed by url, running runs
 * sit in runningTasks, and listeners are kept per task. continueTask claims a task in
 * runningTasks, saves it and hands a DownloadTask to a cached thread pool; the worker writes its
 * state back through save and frees its slot when done. deleteTask clears the running flag and the
 * row, leaving the file to deleteTaskFile.
 */
package torrolor.face.downloader.mobile.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The single-connection engine: keeps its tasks in table download and runs each on its own
 * thread. A paused or failed task continues from the bytes it already has.
 */
public final class DownloadManager {

    private static DownloadManager instance;

    public DatabaseHelper dbHelper;
    /**
     * At most one run per URL: putIfAbsent in continueTask and the two-argument remove in
     * DownloadTask keep it so.
     */
    public Map<DownloadInfo, DownloadTask> runningTasks = new ConcurrentHashMap<>();
    /**
     * Listeners per URL, kept across runs and removed only when a run finishes.
     */
    final Map<DownloadInfo, List<DownloadListener>> listeners = new ConcurrentHashMap<>();
    final Context context;
    /**
     * Each started task gets a pool thread; idle threads are reused.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    private DownloadManager(Context context) {
        this.context = context;
        dbHelper = new DatabaseHelper(context);
    }

    public static synchronized DownloadManager getInstance(Context context) {
        if (instance == null) {
            // The application context is kept so no activity is held by the singleton.
            instance = new DownloadManager(context.getApplicationContext());
        }
        return instance;
    }

    /** The tasks not finished yet, oldest first. */
    public List<DownloadInfo> loadTasks() {
        List<DownloadInfo> tasks = new ArrayList<>();
        Cursor cursor = dbHelper.getReadableDatabase().query("download",
                new String[]{"url", "downloadState", "filepath", "filename", "title", "thumbnail", "finishedSize", "totalSize"},
                "downloadState<>?", new String[]{DownloadState.FINISHED.name()}, null, null, "_id");
        while (cursor.moveToNext()) {
            DownloadInfo info = new DownloadInfo(cursor.getString(0), cursor.getString(2), cursor.getString(3),
                    cursor.getString(4), cursor.getString(5));
            // The stored name must match a DownloadState constant.
            info.state = DownloadState.valueOf(cursor.getString(1));
            info.finishedSize = cursor.getInt(6);
            info.totalSize = cursor.getInt(7);
            // Long arithmetic avoids overflow; a total of 0 or -1 gives 0. Example: 3 000 000 of
            // 12 000 000 bytes gives 25.
            info.progress = info.totalSize > 0 ? (int) (info.finishedSize * 100L / info.totalSize) : 0;
            tasks.add(info);
        }
        cursor.close();
        return tasks;
    }

    public void registerListener(DownloadInfo info, DownloadListener listener) {
        // The list is made once per URL; CopyOnWriteArrayList lets the worker iterate while others
        // register.
        listeners.computeIfAbsent(info, k -> new CopyOnWriteArrayList<>()).add(listener);
    }

    /** Downloads the task from its first byte. */
    public void start(DownloadInfo info) {
        // With 0 no Range header is sent and the worker truncates the file to 0.
        info.finishedSize = 0;
        continueTask(info);
    }

    /** Runs the task from the bytes it already has, unless it runs already. */
    public void continueTask(DownloadInfo info) {
        // A task is built each time but runs only if no run holds the URL; otherwise the call
        // changes nothing.
        DownloadTask task = new DownloadTask(this, info);
        if (runningTasks.putIfAbsent(info, task) == null) {
            // Saved before the thread runs so the row exists for loadTasks.
            info.state = DownloadState.INITIALIZE;
            save(info);
            executor.execute(task);
        }
    }

    /** Stops the task if it runs and removes its row. */
    public void deleteTask(DownloadInfo info) {
        DownloadTask task = runningTasks.remove(info);
        if (task != null) {
            // The worker sees this between reads; paused stays false, so the run ends with onStop.
            task.running = false;
        }
        // Removed by url, the same key save uses.
        dbHelper.getWritableDatabase().delete("download", "url=?", new String[]{info.url});
    }

    public void deleteTaskFile(DownloadInfo info) {
        new File(info.filePath, info.fileName).delete();
    }

    /**
     * Never null, so callers loop without a check.
     */
    List<DownloadListener> listenersOf(DownloadInfo info) {
        List<DownloadListener> list = listeners.get(info);
        return list != null ? list : Collections.<DownloadListener>emptyList();
    }

    /**
     * Upsert by url: update first, insert when no row matched. Called from both the caller's and
     * the worker's thread.
     */
    void save(DownloadInfo info) {
        ContentValues values = new ContentValues();
        values.put("url", info.url);
        values.put("downloadState", info.state.name());
        values.put("filepath", info.filePath);
        values.put("filename", info.fileName);
        values.put("title", info.title);
        values.put("thumbnail", info.thumbnailUrl);
        values.put("finishedSize", info.finishedSize);
        values.put("totalSize", info.totalSize);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.update("download", values, "url=?", new String[]{info.url}) == 0) {
            db.insert("download", null, values);
        }
    }
}
