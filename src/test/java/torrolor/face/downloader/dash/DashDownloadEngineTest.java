/*
 * Drives DownloadManager's download engine against the shared test server and checks the files it
 * writes and the listener calls it posts. Each test builds a DownloadRequest into the DownloadVMIX
 * folder, starts it keyed by its URL, and pumps the main looper through TestServer.idleUntil until
 * a Recorder sees the awaited event. Request headers are observed through a JVM-wide default
 * ResponseCache installed by onRequest, whose get hook runs before each connection is sent.
 * removeHook clears it after every test.
 */
package torrolor.face.downloader.dash;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.ResponseCache;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.function.Consumer;

import torrolor.face.downloader.TestServer;
import torrolor.face.downloader.dash.model.DownloadInfo;
import torrolor.face.downloader.dash.store.DownloadDatabase;

@RunWith(RobolectricTestRunner.class)
public class DashDownloadEngineTest {

    /** Records the calls DownloadService's listener gets, and checks they come on the main thread. */
    static final class Recorder implements DownloadListener {
        final List<String> events = new CopyOnWriteArrayList<>();
        String error;

        private void add(String event) {
            // Fails the test from inside the callback if the engine calls the listener off the
            // main looper.
            assertSame(Looper.getMainLooper(), Looper.myLooper());
            events.add(event);
        }
        /**
         * refreshNotification is recorded as "start", so a run's events must begin start,
         * connecting, connected.
         */
        public void refreshNotification() { add("start"); }
        public void onConnecting() { add("connecting"); }
        public void onConnected() { add("connected"); }
        public void onProgress(long finished, long total, int progress) { add("progress"); }
        public void onFinished() { add("finished"); }
        public void onPaused() { add("paused"); }
        public void onStopped() { add("stopped"); }
        public void onFailed(DownloadException e) { error = e.toString(); add("failed"); }
    }

    private final Context context = RuntimeEnvironment.getApplication();
    private final DownloadManager manager = DownloadManager.getInstance();
    private final File folder = new File(Environment.getExternalStorageDirectory(), "DownloadVMIX");

    /** The request DownloadService builds: title, URL and the DownloadVMIX folder. */
    private DownloadRequest request(String title, String url) {
        DownloadRequest.Builder builder = new DownloadRequest.Builder();
        builder.title = title;
        builder.uri = url;
        builder.folder = folder;
        return builder.build();
    }

    @Test
    public void downloadsInRangesWithTheChosenAgentToAByteIdenticalCopy() throws Exception {
        // commit() writes synchronously, so the agent preference is in place before the download
        // opens its connections.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("agent", "TestAgent/1.0").commit();
        List<String> ranges = new CopyOnWriteArrayList<>(), agents = new CopyOnWriteArrayList<>();
        onRequest(headers -> {
            ranges.addAll(headers.getOrDefault("Range", List.of()));
            agents.addAll(headers.getOrDefault("User-Agent", List.of()));
        });
        String url = TestServer.baseUrl() + "/media/v1002.avi";
        Recorder recorder = new Recorder();
        manager.download(request("v1002.avi", url), url, recorder);
        assertTrue(TestServer.idleUntil(() -> recorder.events.contains("finished")));

        // fetch reads the served bytes over a plain connection, giving the reference the
        // downloaded file must equal byte for byte.
        assertArrayEquals(fetch(url), Files.readAllBytes(new File(folder, "v1002.avi").toPath()));
        assertEquals(List.of("start", "connecting", "connected"), recorder.events.subList(0, 3));
        // For events [start, connecting, connected, progress, …, progress, finished] of size n,
        // the last progress sits at n - 2. So progress is never reported after finished, and
        // nothing follows finished.
        assertEquals(recorder.events.size() - 2, recorder.events.lastIndexOf("progress"));
        // The four requests are one open-ended bytes=0- request and three bounded bytes=a-b
        // ranges, so the file arrives in ranges rather than as a single stream.
        assertEquals(4, ranges.size());
        assertTrue(ranges.contains("bytes=0-") && ranges.stream().filter(r -> r.matches("bytes=\\d+-\\d+")).count() == 3);
        assertEquals(List.of("TestAgent/1.0"), agents.stream().distinct().toList());
        // A finished download is no longer held under its URL.
        assertNull(manager.getTask(url));
    }

    @Test
    public void pausedDownloadStartedAgainGoesOnFromItsRangesToTheSameFile() throws Exception {
        String url = TestServer.baseUrl() + "/media/m2003.wav";
        byte[] whole = fetch(url);
        CountDownLatch paused = new CountDownLatch(1);
        List<String> ranges = new CopyOnWriteArrayList<>();
        onRequest(headers -> {
            // Every engine request here is expected to carry a Range header, and get(0) throws if
            // one doesn't.
            String range = headers.get("Range").get(0);
            ranges.add(range);
            // Requests for later ranges block inside the hook until the pause, so only the first
            // range advances. This leaves finishedBytes strictly between zero and the total.
            if (!range.startsWith("bytes=0-")) {
                try {
                    paused.await();
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        });
        Recorder recorder = new Recorder();
        manager.download(request("m2003.wav", url), url, recorder);
        // Waits for the first written bytes, so the pause catches a partly written file.
        assertTrue(TestServer.idleUntil(() -> manager.getTask(url).finishedBytes > 0));
        manager.pause(url);
        // The latch is released only after pause(), so the held requests go on into an engine that
        // has already been told to pause.
        paused.countDown();
        assertTrue(TestServer.idleUntil(() -> recorder.events.contains("paused")));
        DownloadTask task = manager.getTask(url);
        assertTrue(task.finishedBytes > 0 && task.finishedBytes < task.totalBytes);

        // Cleared so that only the resumed run's requests are checked. None of them may start
        // again at byte 0.
        ranges.clear();
        Recorder again = new Recorder();
        // The same URL and file name continue the stored task. A fresh Recorder keeps the second
        // run's events apart, and the first recorder must never have seen finished.
        manager.download(request("m2003.wav", url), url, again);
        assertTrue(TestServer.idleUntil(() -> again.events.contains("finished")));
        assertArrayEquals(whole, Files.readAllBytes(new File(folder, "m2003.wav").toPath()));
        assertFalse(ranges.contains("bytes=0-"));
        assertFalse(recorder.events.contains("finished"));
    }

    @Test
    public void failingUrlIsReportedAsFailed() {
        String url = TestServer.baseUrl() + "/media/none.avi";
        Recorder recorder = new Recorder();
        manager.download(request("none.avi", url), url, recorder);
        assertTrue(TestServer.idleUntil(() -> recorder.events.contains("failed")));
        // The recorded error doubles as the assertion message, so a mismatch shows what the engine
        // reported.
        assertTrue(recorder.error, recorder.error.contains("404"));
    }

    @Test
    public void storeListsTheInsertedTasksInTheirListPositions() {
        // Rows are inserted straight into the database and read back through DownloadStore. The
        // last list position must hold the last insert, and the one before it the earlier insert.
        DownloadDatabase database = new DownloadDatabase(context).open();
        database.insertTask("a.wav", TestServer.baseUrl() + "/media/m2001.wav", "icon", 1);
        database.insertTask("b.avi", TestServer.baseUrl() + "/media/v1001.avi", "icon", 1);
        int id = database.lastInsertId();

        List<DownloadInfo> list = DownloadStore.getInstance().getDownloadList();
        DownloadInfo last = list.get(database.count() - 1);
        assertEquals(String.valueOf(id), last.id);
        assertEquals("b.avi", last.fileName);
        assertEquals(TestServer.baseUrl() + "/media/v1001.avi", last.url);
        assertEquals("a.wav", list.get(list.size() - 2).fileName);
        database.helper.close();
    }

    /** Shows the test the request headers of every connection the engine opens, before it is sent. */
    static void onRequest(Consumer<Map<String, List<String>>> seen) {
        // setDefault affects the whole JVM. Returning null from get means no cached answer, so
        // every connection still reaches the server, and put stores nothing.
        ResponseCache.setDefault(new ResponseCache() {
            public CacheResponse get(URI uri, String method, Map<String, List<String>> headers) {
                seen.accept(headers);
                return null;
            }
            public CacheRequest put(URI uri, URLConnection connection) {
                return null;
            }
        });
    }

    @After
    public void removeHook() {
        // Removing the hook keeps a blocking consumer from one test from holding requests in the
        // next.
        ResponseCache.setDefault(null);
    }

    static byte[] fetch(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }
}
