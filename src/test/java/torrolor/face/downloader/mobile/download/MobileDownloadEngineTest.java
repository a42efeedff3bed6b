/*
 * Drives the mobile download engine end to end against the local test server. A Recorder listener
 * registered with the DownloadManager records callbacks while downloads run through
 * DownloadLauncher or the manager's start and continueTask. Each test then checks the bytes on
 * disk against a direct fetch of the same URL, the order of callbacks, the state stored in the
 * manager's database or returned by loadTasks, and the posted notification. The Recorder can pause
 * the running task from inside a progress callback, which is how the resume test gets a partial
 * file.
 */
package torrolor.face.downloader.mobile.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import torrolor.face.downloader.TestServer;

@RunWith(RobolectricTestRunner.class)
public class MobileDownloadEngineTest {

    /** Records the calls mydmbar's TaskCallback gets; pauses the task as mydmbar's row tap does. */
    static final class Recorder implements DownloadListener {
        /**
         * A copy-on-write list lets the test thread read the events while callbacks keep appending
         * to them.
         */
        final List<String> events = new CopyOnWriteArrayList<>();
        /**
         * When set, every progress callback pauses the task found under the task field in this
         * manager's runningTasks; null lets downloads run to the end.
         */
        DownloadManager pauseIn;
        DownloadInfo task;

        public void onStart() { events.add("start"); }
        public void onProgress(int currentSize, int allSize, int speed) {
            events.add("progress");
            if (pauseIn != null) {
                // runningTasks is looked up with the DownloadInfo passed to start, so task must
                // match it; otherwise get returns null and the next line throws.
                DownloadTask running = pauseIn.runningTasks.get(task);
                running.paused = true;
                running.running = false;
            }
        }
        public void onFinish(String filePath) { events.add("finish"); }
        public void onFailure() { events.add("failure"); }
        public void onPause() { events.add("pause"); }
        public void onStop() { events.add("stop"); }
    }

    private final Context context = RuntimeEnvironment.getApplication();
    private final DownloadManager manager = DownloadManager.getInstance(context);

    @Test
    public void launcherDownloadsAByteIdenticalCopyWithProgressThenFinish() throws Exception {
        String url = TestServer.baseUrl() + "/media/v1001.avi";
        Recorder recorder = new Recorder();
        // The listener is registered under a DownloadInfo built from the URL alone, before the
        // launcher makes its own task for that URL; the finish event arrives only if the manager
        // matches the two.
        manager.registerListener(new DownloadInfo(url, null, null, null, null), recorder);

        DownloadLauncher.download(url, DownloadPaths.downloadDir, null);
        assertTrue(TestServer.idleUntil(() -> recorder.events.contains("finish")));

        assertArrayEquals(fetch(url), Files.readAllBytes(new File(DownloadPaths.downloadDir, "v1001.avi").toPath()));
        assertEquals("start", recorder.events.get(0));
        // The last progress event must come right before finish: events start, progress, progress,
        // finish give indexOf(finish) = 3 and lastIndexOf(progress) = 2, so no other callback sits
        // between them.
        assertEquals(recorder.events.indexOf("finish") - 1, recorder.events.lastIndexOf("progress"));
        // The row is found by URL in the download table, and its downloadState column holds the
        // enum's name.
        Cursor row = manager.dbHelper.getReadableDatabase().query("download", new String[]{"downloadState"},
                "url=?", new String[]{url}, null, null, null);
        assertTrue(row.moveToFirst());
        assertEquals(DownloadState.FINISHED, DownloadState.valueOf(row.getString(0)));
        row.close();
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The key android.text is the standard notification text extra.
        assertEquals("Download finished", shadowOf(notifications).getAllNotifications().get(0)
                .extras.getCharSequence("android.text").toString());
    }

    @Test
    public void pausedTaskContinuesFromWhereItStoppedToTheSameFile() throws Exception {
        String url = TestServer.baseUrl() + "/media/m2002.wav";
        DownloadInfo info = new DownloadInfo(url, DownloadPaths.downloadDir, "m2002.wav", "m2002.wav", null);
        Recorder recorder = new Recorder();
        // Pausing from onProgress stops the task after at least one chunk, so the file is partial
        // when the pause event arrives.
        recorder.pauseIn = manager;
        recorder.task = info;
        manager.registerListener(info, recorder);
        manager.start(info);
        assertTrue(TestServer.idleUntil(() -> recorder.events.contains("pause")));

        List<DownloadInfo> pending = manager.loadTasks();
        // indexOf relies on DownloadInfo equality to find the reloaded record that matches info.
        DownloadInfo paused = pending.get(pending.indexOf(info));
        assertEquals(DownloadState.PAUSE, paused.state);
        File file = new File(DownloadPaths.downloadDir, "m2002.wav");
        byte[] whole = fetch(url);
        // The recorded finishedSize must equal the bytes actually on disk, since continuing from
        // that offset has to rebuild the whole file.
        assertEquals(file.length(), paused.finishedSize);
        assertTrue(paused.finishedSize > 0 && paused.finishedSize < whole.length);

        // Cleared before resuming, or the first progress of the continued run would pause it
        // again.
        recorder.pauseIn = null;
        manager.continueTask(paused);
        assertTrue(TestServer.idleUntil(() -> recorder.events.contains("finish")));
        assertArrayEquals(whole, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void failingUrlIsReportedAsFailed() {
        // The test expects this path to fail, giving onFailure and a FAILED state in loadTasks.
        String url = TestServer.baseUrl() + "/media/none.wav";
        DownloadInfo info = new DownloadInfo(url, DownloadPaths.downloadDir, "none.wav", "none.wav", null);
        Recorder recorder = new Recorder();
        manager.registerListener(info, recorder);
        manager.start(info);
        assertTrue(TestServer.idleUntil(() -> recorder.events.contains("failure")));

        List<DownloadInfo> pending = manager.loadTasks();
        assertEquals(DownloadState.FAILED, pending.get(pending.indexOf(info)).state);
    }

    /**
     * Reads the reference copy straight from the server, with no download engine involved.
     */
    static byte[] fetch(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }
}
