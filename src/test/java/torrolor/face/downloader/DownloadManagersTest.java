/*
 * Drives the app's two download screens, mydmbar and adp, end to end under Robolectric against
 * local HTTP servers. Each test opens screens through start, which records them for teardown. It
 * then uses await to play the system's part: await hands queued service intents to DownloadService
 * and advances the main looper until the screen shows the expected state. Row helpers read rows
 * either from views already laid out or from freshly built adapter views. SlowServer supplies
 * slow, resumable and once-failing downloads, so pauses, retries and resumes can be seen
 * mid-transfer.
 */
package torrolor.face.downloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import torrolor.face.downloader.dash.DownloadManager;
import torrolor.face.downloader.dash.DownloadStore;
import torrolor.face.downloader.dash.service.DownloadService;
import torrolor.face.downloader.dash.store.DownloadDatabase;
import torrolor.face.downloader.dash.ui.activity.AppDetailActivity;
import torrolor.face.downloader.dash.ui.activity.adp;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagersTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Newest first, since start inserts at index 0: screens.get(0) is the screen started last, and
     * closeScreens tears screens down from newest to oldest.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    /** The intents delivered to DownloadService. */
    private final List<Intent> delivered = new ArrayList<>();

    /**
     * Each test has its own storage: the shared store and folder the app keeps in statics are set
     * to this test's, as DownloadedFilesFragment resets the store.
     */
    @Before
    public void onThisTestsStorage() {
        // These statics outlive a single test, so each test points them at a database opened on
        // its own context and at the folder the checks read.
        DownloadStore.getInstance().database = new DownloadDatabase(context).open();
        adp.downloadDir = new File(Environment.getExternalStorageDirectory(), "DownloadVMIX");
    }

    /** Leaves the screens the test opened, as the system does when the user goes elsewhere. */
    @After
    public void closeScreens() {
        for (ActivityController<?> screen : screens) {
            // Pause, stop and destroy is the order the lifecycle needs after setup has resumed the
            // screen.
            screen.pause().stop().destroy();
        }
    }

    @Test
    public void urlOfAViewIntentIsListedByMydmbarWhileItRunsAndEndsAsAFinishedRowWithItsFile() throws Exception {
        // A SlowServer URL keeps the task running long enough to be seen in the DOWNLOADING state.
        String url = SlowServer.url("clip.bin");
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage(context.getPackageName());
        // Checks that the manifest sends a VIEW intent for this http URL to mydmbar, as a browser
        // link would.
        assertTrue(context.getPackageManager().queryIntentActivities(view, 0).stream()
                .anyMatch(r -> r.activityInfo.name.equals(mydmbar.class.getName())));
        mydmbar dm = start(mydmbar.class, view.setClass(context, mydmbar.class));
        // the engine outlives each test, so earlier tests' tasks are listed first
        ListView downloading = dm.findViewById(R.id.downloadingListView), finished = dm.findViewById(R.id.downloadedListView);
        // row is the index of this test's task, the last one; done is the finished count before
        // it, so the new finished row lands at index done.
        int row = downloading.getCount() - 1, done = finished.getCount();
        assertEquals("clip.bin", rowText(downloading, row, R.id.taskName));
        assertTrue(await(() -> "DOWNLOADING".equals(rowText(downloading, row, R.id.taskState))));

        // Completion must show both as the finished list growing by one and as the URL's
        // notification text.
        assertTrue(await(() -> finished.getCount() == done + 1 && "Download finished".equals(notificationText(url))));
        dm.findViewById(R.id.buttonDownloaded).performClick();
        assertEquals(View.VISIBLE, finished.getVisibility());
        assertEquals("clip.bin", rowText(finished, done, R.id.taskName));
        assertEquals("FINISHED", rowText(finished, done, R.id.taskState));
        // The task has left the downloading list: its count fell from row + 1 to row.
        assertEquals(row, downloading.getCount());
        // The file must equal all 196,608 bytes SlowServer sent, so nothing was lost or doubled.
        assertArrayEquals(SlowServer.DATA, Files.readAllBytes(new File(mydmbar.downloadDir, "clip.bin").toPath()));

        // turned, the screen lists its tasks again but does not start the URL anew
        screens.get(0).recreate();
        // recreate replaces the controller's activity, so the list is read from the new one; an
        // unchanged count means no second task was started.
        assertEquals(row, ((ListView) screens.get(0).get().findViewById(R.id.downloadingListView)).getCount());
    }

    @Test
    public void longPressDeletesTaskAndFileOfMydmbarWithoutTheTapAction() throws Exception {
        String url = TestServer.baseUrl() + "/media/m2002.wav";
        File file = new File(mydmbar.downloadDir, "m2002.wav");
        // This first screen only starts the download; the list is checked on a second mydmbar
        // reached from the home menu.
        start(mydmbar.class, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        assertTrue(await(() -> "Download finished".equals(notificationText(url))));

        mydmbar dm = open(openHome(), R.id.menu_normal_download_manager, mydmbar.class);
        dm.findViewById(R.id.buttonDownloaded).performClick();
        ListView finished = dm.findViewById(R.id.downloadedListView);
        int rows = finished.getCount();
        // A long press on the first row opens a two-item choice, and item 1 is the delete.
        longPress(finished, 0);
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, choice.getListView().getCount());
        shadowOf(choice.getListView()).performItemClick(1);
        shadowOf(Looper.getMainLooper()).idle();

        // The latest dialog is still the choice, so lifting the finger after the long press opened
        // nothing further.
        assertSame(choice, ShadowDialog.getLatestDialog());
        assertEquals(rows - 1, finished.getCount());
        assertFalse(file.exists());
    }

    @Test
    public void urlsInTheSearchBoxOfAdpFromTheHomeShowTheirTrueStateOnTheirRowsAndEndInTheDownloadedList() throws Exception {
        // Retry is on with a set time of "1", so a failed task is tried again within the ten
        // seconds await allows.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("dm_retry", true).putString("dm_time", "1").commit();
        adp dm = open(openHome(), R.id.menu_download_manager, adp.class);
        search(dm, SlowServer.url("first.bin"));
        // A percent other than 0% shows that bytes have arrived, so the pause below interrupts a
        // transfer in progress.
        assertTrue(await(() -> "Downloading".equals(cell(dm, 0, R.id.tvStatus)) && !"0%".equals(cell(dm, 0, R.id.percent))));
        // The row's button toggles: the first tap pauses and the second resumes.
        tap(dm, 0);
        assertTrue(await(() -> "Paused".equals(cell(dm, 0, R.id.tvStatus))));
        tap(dm, 0);
        assertTrue(await(() -> "Downloading".equals(cell(dm, 0, R.id.tvStatus))));

        // a second URL pauses the first, and fails once: it is retried after the set time
        search(dm, SlowServer.url("flaky.bin"));
        // Row 1 is the flaky task, whose first request SlowServer answers with 503.
        assertTrue(await(() -> "Paused".equals(cell(dm, 0, R.id.tvStatus)) && "Failed".equals(cell(dm, 1, R.id.tvStatus))));
        assertTrue(await(() -> "Completed".equals(cell(dm, 1, R.id.tvStatus))));
        tap(dm, 0);
        assertTrue(await(() -> "Completed".equals(cell(dm, 0, R.id.tvStatus))));
        // Both files must equal DATA byte for byte, however each transfer was paused, failed or
        // resumed.
        assertArrayEquals(SlowServer.DATA, Files.readAllBytes(new File(adp.downloadDir, "first.bin").toPath()));
        assertArrayEquals(SlowServer.DATA, Files.readAllBytes(new File(adp.downloadDir, "flaky.bin").toPath()));

        // action_ded switches to the list of downloaded tasks, which holds both.
        shadowOf(dm).clickMenuItem(R.id.action_ded);
        ListView list = shown(dm);
        assertEquals(2, list.getCount());
        assertEquals("Completed", rowText(list, 0, R.id.tvStatus));
    }

    @Test
    public void deletingFromAdpsListsRemovesOnlyThatTaskAndCancelsIt() throws Exception {
        // Reaches adp through mydmbar's multidm menu item, a second route to the same screen.
        adp dm = open(open(openHome(), R.id.menu_normal_download_manager, mydmbar.class), R.id.multidm, adp.class);
        String failing = TestServer.baseUrl() + "/media/none.avi", url = TestServer.baseUrl() + "/media/m2003.wav";
        // none.avi fails, as the awaited Failed status shows; it is listed first and m2003.wav
        // second.
        search(dm, failing);
        assertTrue(await(() -> "Failed".equals(rowText(shown(dm), 0, R.id.tvStatus))));
        search(dm, url);
        assertTrue(await(() -> "Completed".equals(rowText(shown(dm), 1, R.id.tvStatus))));
        File file = new File(adp.downloadDir, "m2003.wav");
        assertTrue(file.exists());

        dm.findViewById(R.id.buttonDownloaded).performClick();
        // In the downloaded list, item 2 of the row's dialog deletes the task and its file.
        chooseInRowDialog(shown(dm), 0, 2);
        assertEquals(0, shown(dm).getCount());
        assertFalse(file.exists());

        dm.findViewById(R.id.buttonDownloading).performClick();
        // The failed task is still listed under downloading and still known to DownloadManager.
        assertEquals("none.avi", rowText(shown(dm), 0, R.id.tvName));
        assertNotNull(DownloadManager.getInstance().getTask(failing));
        // Item 0 opens AppDetailActivity titled with the task's name; item 1 then removes the
        // task, which await confirms once getTask returns null.
        chooseInRowDialog(shown(dm), 0, 0);
        AppDetailActivity details = start(AppDetailActivity.class, shadowOf(dm).getNextStartedActivity());
        assertEquals("none.avi", details.getSupportActionBar().getTitle());
        chooseInRowDialog(shown(dm), 0, 1);
        assertTrue(await(() -> DownloadManager.getInstance().getTask(failing) == null));
        dm.findViewById(R.id.buttonDownloading).performClick();
        assertEquals(1, shown(dm).getCount());
    }

    @Test
    public void failedDownloadOfAdpIsRetriedOnceAfterTheSetTimeAndListedOnce() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("dm_retry", true).putString("dm_time", "1").commit();
        String url = SlowServer.url("flaky-dm.bin");
        // DM_ACTION with a url extra is the way in from outside the app; resolveActivity checks
        // that the manifest points it at adp.
        Intent intent = new Intent(adp.DM_ACTION).putExtra("url", url).setPackage(context.getPackageName());
        assertEquals(adp.class.getName(), context.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        adp dm = start(adp.class, intent.setClass(context, adp.class));
        // delivered without running the main thread, so the download fails before it reads the
        // "connecting" broadcast
        Robolectric.buildService(DownloadService.class).create().get().onStartCommand(shadowOf(dm).getNextStartedService(), 0, 1);
        // Half a second of real time lets SlowServer's 503 come back before the main looper runs.
        Thread.sleep(500);
        assertTrue(await(() -> "Failed".equals(rowText(shown(dm), 0, R.id.tvStatus))));
        assertTrue(await(() -> "Completed".equals(rowText(shown(dm), 0, R.id.tvStatus))));
        assertArrayEquals(SlowServer.DATA, Files.readAllBytes(new File(adp.downloadDir, "flaky-dm.bin").toPath()));
        // Exactly one recorded intent carries this URL, the retry, so the task was retried once
        // and not again.
        assertEquals(1, delivered.stream().filter(sent -> url.equals(sent.getStringExtra("extra_tag"))).count());

        dm.findViewById(R.id.buttonDownloaded).performClick();
        // One downloaded row: the failed attempt and its retry are listed as a single task.
        assertEquals(1, shown(dm).getCount());
    }

    @Test
    public void urlInTheExtraOfAdpIsDownloadedAndNotTakenAgainWhenTheScreenIsRecreated() throws Exception {
        String url = TestServer.baseUrl() + "/media/m2001.wav";
        // Uses the EXTRA_URL extra rather than the url extra that DM_ACTION takes.
        adp dm = start(adp.class, new Intent(context, adp.class).putExtra("EXTRA_URL", url));
        assertTrue(await(() -> "Completed".equals(rowText(shown(dm), 0, R.id.tvStatus))));
        int toasts = ShadowToast.shownToastCount();
        // After recreate the same intent reaches the new activity; no new toast and still one
        // delivered intent show the URL was not taken again.
        screens.get(0).recreate();
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertEquals(1, delivered.size());
    }

    @Test
    public void retryOfAdpsListRunsAfterTheUserWentToTheDownloadedListWhichKeepsItsRows() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("dm_retry", true).putString("dm_time", "1").commit();
        String url = SlowServer.url("flaky-tab.bin");
        adp dm = start(adp.class, new Intent(adp.DM_ACTION).setClass(context, adp.class).putExtra("url", url));
        assertTrue(await(() -> "Failed".equals(rowText(shown(dm), 0, R.id.tvStatus))));
        dm.findViewById(R.id.buttonDownloaded).performClick();
        // The downloaded list is empty while the task is still failed.
        assertEquals(0, shown(dm).getCount());

        // Waits on the COM table itself, since the retry finishing does not refresh the list on
        // screen.
        assertTrue(await(() -> DatabaseUtils.queryNumEntries(DownloadStore.getInstance().database.db, "COM") == 1));
        assertArrayEquals(SlowServer.DATA, Files.readAllBytes(new File(adp.downloadDir, "flaky-tab.bin").toPath()));
        assertEquals(0, shown(dm).getCount());
        // Clicking the tab again reloads the list, which now shows the completed row.
        dm.findViewById(R.id.buttonDownloaded).performClick();
        assertEquals("Completed", rowText(shown(dm), 0, R.id.tvStatus));
    }

    @Test
    public void failingDownloadOfAdpsRecyclerListIsRetriedTwiceAndThenLeftFailed() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("dm_retry", true).putString("dm_time", "1").commit();
        adp dm = open(openHome(), R.id.menu_download_manager, adp.class);
        search(dm, TestServer.baseUrl() + "/media/none.avi");
        // The first failure's toast carries the HTTP status, 404 for the missing file.
        assertTrue(await(() -> "Failed".equals(cell(dm, 0, R.id.tvStatus)) && ShadowToast.getTextOfLatestToast().contains("404")));
        int failures = ShadowToast.shownToastCount();
        // Two more toasts are the two retries failing.
        assertTrue(await(() -> ShadowToast.shownToastCount() == failures + 2));
        // await serves only as a three-second wait that keeps delivering intents and running the
        // looper; its result is ignored.
        long end = System.currentTimeMillis() + 3000;
        await(() -> System.currentTimeMillis() > end);
        // No third retry came in that time, and the row is still Failed.
        assertEquals(failures + 2, ShadowToast.shownToastCount());
        assertEquals("Failed", cell(dm, 0, R.id.tvStatus));
    }

    /** Types the URL into adp's search box and sends it. */
    private static void search(adp dm, String url) {
        // The click expands the search action, so its SearchView is in the window where find can
        // reach it.
        dm.findViewById(R.id.action_search).performClick();
        // setQuery with submit set to true sends the URL as if the user had pressed enter.
        find(dm.getWindow().getDecorView(), SearchView.class).setQuery(url, true);
    }

    /** The text of the row of adp's recycler list, or null while that row is not shown. */
    private static String cell(adp dm, int position, int id) {
        RecyclerView list = dm.findViewById(R.id.recyclerView);
        // findViewByPosition returns null for a row that is not laid out, which is why callers
        // poll cell inside await.
        View row = list == null ? null : list.getLayoutManager().findViewByPosition(position);
        return row == null ? null : ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps the button of the row of adp's recycler list. */
    private static void tap(adp dm, int position) {
        ((RecyclerView) dm.findViewById(R.id.recyclerView)).getLayoutManager().findViewByPosition(position)
                .findViewById(R.id.btnDownload).performClick();
    }

    /** Taps the row and picks an item of the dialog it opens. */
    private static void chooseInRowDialog(ListView list, int position, int item) {
        // getChildAt needs the row to be laid out, unlike rowText, which builds its own view.
        list.getChildAt(position).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(dialog.getListView()).performItemClick(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup runs create, start, postCreate, resume and visible, so the screen is ready for
        // clicks when it returns.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(0, screen);
        return screen.get();
    }

    /** Opens the home, as the launcher does. */
    private roundZone openHome() {
        // Its URL is not needed here; the call just comes before the home is built.
        TestServer.baseUrl();
        // A null intent lets Robolectric supply a default launch intent.
        roundZone home = start(roundZone.class, null);
        shadowOf(home).getNextStartedService(); // the clipboard watcher the home starts on its own
        return home;
    }

    /** Clicks the menu item and starts the activity it asks for. */
    private <T extends Activity> T open(Activity from, int item, Class<T> type) {
        shadowOf(from).clickMenuItem(item);
        // getNextStartedActivity consumes the intent, so each menu click is checked once.
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        return start(type, started);
    }

    private static ListView shown(Activity activity) {
        // Runs pending main-thread work first, so the list reflects the latest tab or adapter
        // change.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(R.id.listView);
    }

    private static String rowText(ListView list, int position, int id) {
        // The view is built fresh from the adapter, so rows that are off screen or not yet laid
        // out can still be read.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Holds a finger on the row past the long-press time, then lifts it. */
    private static void longPress(ListView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.getChildAt(position);
        // The centre of the row in the list's coordinates, which is where the touch events are
        // sent.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Twice the long-press timeout of clock time makes sure the long-press callback has fired
        // before the finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() * 2L));
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The notification a download shows; both managers number it by the URL. */
    private Notification notification(String url) {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(url.hashCode());
    }

    private String notificationText(String url) {
        Notification shown = notification(url);
        // shown is null until a notification with that id is posted; EXTRA_TEXT is its body line.
        return shown == null ? null : String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Searches depth first in child order, so it returns the first match in the tree, or null.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Plays the system's part while waiting: delivers the intents sent to DownloadService, runs the
     * main looper with its clock moving, until the condition holds or ten seconds pass.
     */
    private boolean await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Intent intent;
            // Each queued service start goes to a freshly built DownloadService, as the system
            // would start it, and is recorded in delivered.
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                delivered.add(intent);
                Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
            }
            // 50 ms of clock time per round lets delayed posts, such as a retry after the set
            // time, come due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                // The short real sleep lets the download threads and SlowServer make progress
                // between rounds.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a failure.
                return false;
            }
        }
        // The condition is checked once more, so one that became true at the deadline still
        // counts.
        return condition.getAsBoolean();
    }

    /**
     * A server of the test's own on 127.0.0.1: it trickles DATA in small pieces (answering Range),
     * and fails the first request for a name that starts with "flaky".
     */
    private static final class SlowServer {
        /**
         * 192 × 1024 = 196,608 bytes, filled once from a seeded Random so every run serves the
         * same content.
         */
        static final byte[] DATA = new byte[192 * 1024];
        /**
         * Concurrent because requests are served on a cached thread pool; a name is added only on
         * its first request.
         */
        private static final Set<String> failed = ConcurrentHashMap.newKeySet();
        private static HttpServer http;

        /**
         * The server starts lazily on the first call and then serves every later test in the JVM;
         * port 0 lets the system pick a free port.
         */
        static synchronized String url(String name) throws IOException {
            if (http == null) {
                new Random(7).nextBytes(DATA);
                http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
                http.setExecutor(Executors.newCachedThreadPool());
                http.createContext("/", SlowServer::serve);
                http.start();
            }
            return "http://127.0.0.1:" + http.getAddress().getPort() + "/" + name;
        }

        private static void serve(HttpExchange exchange) throws IOException {
            try (exchange) {
                String name = exchange.getRequestURI().getPath().substring(1);
                // add returns true only the first time, so only the first request for a flaky name
                // gets a 503 with no body.
                if (name.startsWith("flaky") && failed.add(name)) {
                    exchange.sendResponseHeaders(503, -1);
                    return;
                }
                String range = exchange.getRequestHeaders().getFirst("Range");
                int from = 0, to = DATA.length - 1;
                if (range != null) {
                    // For Range "bytes=1000-", substring(6) leaves "1000-" and split with limit -1
                    // gives ["1000", ""]. So to stays 196,607, and the reply is a 206 with 195,608
                    // bytes.
                    String[] bounds = range.substring(6).split("-", -1);
                    from = Integer.parseInt(bounds[0]);
                    to = bounds[1].isEmpty() ? to : Integer.parseInt(bounds[1]);
                    exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + DATA.length);
                }
                exchange.sendResponseHeaders(range == null ? 200 : 206, to - from + 1);
                OutputStream out = exchange.getResponseBody();
                // 2048-byte pieces with 30 ms between them: a full file is 96 pieces and takes
                // about 2.9 seconds.
                for (int at = from; at <= to; at += 2048) {
                    out.write(DATA, at, Math.min(2048, to + 1 - at));
                    out.flush();
                    Thread.sleep(30);
                }
            } catch (IOException | InterruptedException gone) {
                // the client paused or left
            }
        }
    }
}
