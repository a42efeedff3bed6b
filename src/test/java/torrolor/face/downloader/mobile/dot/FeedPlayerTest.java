/*
 * Runs the video feed screens end to end against the test server. It covers VideoHostActivity with
 * its FragSuperPlayer, the ldsjlsdjxz page with its TSuperPlayer, the settings screen setljxdkc,
 * pushing to a DLNA renderer, and the INJECSERvice clipboard watcher. Tests start screens through
 * their registered intent actions and wait until a player's videoView holds the expected URI. They
 * then drive buttons, list dialogs and swipes. Much of what they read is static, for example
 * VideoPlayerFragment.player, VideoHostActivity.linkArray and pageNumber, and BufferState.percent.
 * A shadowed VideoView keeps media unprepared unless a test fires the prepared callback itself.
 */
package torrolor.face.downloader.mobile.dot;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.Preference;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import renderer.RendererStandIn;
import torrolor.face.downloader.R;
import torrolor.face.downloader.TestServer;
import torrolor.face.downloader.roundZone;
import torrolor.face.downloader.buffer.BufferState;
import torrolor.face.downloader.cache.ProxyProvider;
import torrolor.face.downloader.mobile.download.DownloadManager;
import torrolor.face.downloader.mobile.download.DownloadPaths;
import torrolor.face.downloader.mobile.dot.dlna.control.DlnaManager;
import torrolor.face.downloader.mobile.dot.dlna.service.DLNAService;
import torrolor.face.downloader.mobile.dot.view.FragSuperPlayer;
import torrolor.face.downloader.mobile.dot.view.TSuperPlayer;
import torrolor.face.downloader.support.upnp.event.INJECSERvice;
import torrolor.face.downloader.zoom.zone.recyclerview.DatabaseHelper;
import torrolor.face.downloader.zoom.zone.setljxdkc;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FeedPlayerTest.UnpreparedVideoView.class)
public class FeedPlayerTest {

    /** A real VideoView reports a duration of -1 until its media is prepared (never, here). */
    @Implements(VideoView.class)
    public static class UnpreparedVideoView extends ShadowVideoView {
        @Implementation
        protected int getDuration() {
            return -1;
        }
    }

    private static String playing(VideoView view) {
        // VideoView keeps its URI in the private mUri field. Reading it by reflection shows which
        // source a player was given, and a null becomes "null", which never equals a real URL.
        return String.valueOf((Uri) ReflectionHelpers.getField(view, "mUri"));
    }

    /** Starts the feed host as INJECSERvice's notification does, through the registered action. */
    private static VideoHostActivity openPage(String pageUrl) {
        // The extras match the ones the watcher's notification sets. offline and screen are passed
        // as strings.
        Intent intent = new Intent("torrolor.face.downloader.TAKIACT").putExtra("videourl", pageUrl)
                .putExtra("offline", "false").putExtra("screen", "p").putExtra("id", 1);
        // Resolving through the package manager proves that the manifest routes TAKIACT to
        // VideoHostActivity before it is built.
        assertEquals(VideoHostActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, 0).activityInfo.name);
        return Robolectric.buildActivity(VideoHostActivity.class, intent).setup().get();
    }

    private static FragSuperPlayer playerPlaying(String url) {
        // Waits until the static player has a current source and its videoView's URI equals the
        // given URL. Every host-player test goes through this same static player.
        assertTrue(TestServer.idleUntil(() -> VideoPlayerFragment.player.currentSource != null
                && url.equals(playing(VideoPlayerFragment.player.videoView))));
        return VideoPlayerFragment.player;
    }

    /**
     * Sends three events 20 ms apart at y 100, passing through the midpoint. Equal x values make a
     * tap, and 600 to 100 makes a left fling.
     */
    private static void swipe(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 100, 0));
    }

    /** Switches the preferences on in the settings screen, as a user would. */
    private static void switchOn(String... keys) {
        // Each matching row is clicked through the list, so the settings screen's own click
        // handling changes the preference.
        setljxdkc settings = Robolectric.buildActivity(setljxdkc.class).setup().get();
        ListView prefs = settings.getListView();
        ListAdapter adapter = prefs.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (Arrays.asList(keys).contains(((Preference) adapter.getItem(i)).getKey())) {
                prefs.performItemClick(adapter.getView(i, null, prefs), i, adapter.getItemId(i));
            }
        }
    }

    /** The share button copies the fully buffered video, which holds the server's bytes, and shares the copy. */
    private static void assertShareSavesAndShares(android.app.Activity screen, String proxied, String served, File copy)
            throws Exception {
        // Reading the proxied URL to the end pulls the whole video through the proxy, and the wait
        // then expects BufferState.percent to reach 100.
        try (InputStream in = new URL(proxied).openStream()) {
            in.readAllBytes();
        }
        assertTrue(TestServer.idleUntil(() -> BufferState.percent == 100));
        screen.findViewById(R.id.SHARE).performClick();
        try (InputStream in = new URL(served).openStream()) {
            assertArrayEquals(in.readAllBytes(), Files.readAllBytes(copy.toPath()));
        }
        // The started intent wraps the send intent in EXTRA_INTENT, and that send intent carries
        // the copy's file URI as its stream.
        Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(copy), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    private static void choose(int item) {
        // Clicks a row of the most recent alert dialog, so nested menus are answered in the order
        // they open.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    @Test
    public void aTakiactPagePlaysTheServersPlaylistSharesDownloadsAndFlingsToTheNextVideo() throws Exception {
        String base = TestServer.baseUrl();
        // With proxyfrag on, the host's player is expected to play the proxy URL rather than the
        // server's.
        switchOn("proxyfrag", "ShareBT");
        VideoHostActivity host = openPage(base + "/v/v1002");
        String proxied = ProxyProvider.get(host).getProxyUrl(base + "/media/v1002.avi");
        FragSuperPlayer player = playerPlaying(proxied);
        // no feed entry named an uploader or music yet, as in a fresh start: their pictures open nothing
        VideoPlayerFragment.channelUrl = null;
        VideoPlayerFragment.musicUrl = null;
        // Both clicks happen with the URLs nulled above, and they pass as long as nothing throws.
        host.findViewById(R.id.upicview).performClick();
        host.findViewById(R.id.musicview).performClick();
        assertShareSavesAndShares(host, proxied, base + "/media/v1002.avi", new File(DownloadPaths.downloadDir, "v1002.avi"));

        // download menu, then the old download manager of the downloader choice
        File saved = new File(DownloadPaths.downloadDir, "Morning_Rain_on_the_Roof.avi");
        // Deleted first so the wait below cannot pass on a file left by an earlier run.
        saved.delete();
        host.findViewById(R.id.DBUTTN).performClick();
        // The first row names format, size and title. The saved file name is that title with
        // underscores.
        assertEquals("AVI 160x120 Morning Rain on the Roof", ShadowAlertDialog.getLatestAlertDialog().getListView()
                .getAdapter().getItem(0).toString());
        choose(0);
        choose(2);
        // Waits for both written bytes and an empty runningTasks, so the comparison sees a
        // finished file.
        assertTrue(TestServer.idleUntil(() -> saved.length() > 0 && DownloadManager.getInstance(host).runningTasks.isEmpty()));
        try (InputStream in = new URL(base + "/media/v1002.avi").openStream()) {
            assertArrayEquals(in.readAllBytes(), Files.readAllBytes(saved.toPath()));
        }

        // a tap on the video brings the hidden controls back
        player.setControllerVisible(false);
        swipe(player.videoView, 300, 300);
        // Equal start and end x in the swipe above make a tap, which must bring the controller
        // back.
        assertEquals(View.VISIBLE, player.controller.getVisibility());

        // a left fling opens the next video the server listed
        swipe(player.videoView, 600, 100);
        // lastUrl records the page the fling moved to, and the player then gets v1003's media
        // through the proxy.
        assertEquals(base + "/v/v1003", VideoPlayerFragment.lastUrl);
        playerPlaying(ProxyProvider.get(host).getProxyUrl(base + "/media/v1003.avi"));
    }

    @Test
    public void aTakiPageWithoutAnIdMatchGoesThroughTtk2SharesAndFlingsToTheNextPage() throws Exception {
        String base = TestServer.baseUrl();
        switchOn("proxyt", "ShareBT");
        // v1002, whose cache the TAKIACT test fills too: PlayerTest needs v1003's cache empty
        Intent intent = new Intent("torrolor.face.downloader.TAKI").putExtra("videourl", base + "/feed?tag=v1002")
                .putExtra("screen", "p");
        // The TAKI action resolves to ldsjlsdjxz, not to the feed host.
        assertEquals(ldsjlsdjxz.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, 0).activityInfo.name);
        ldsjlsdjxz page = Robolectric.buildActivity(ldsjlsdjxz.class, intent).setup().get();
        TSuperPlayer player = page.findViewById(R.id.video_player_item_1);
        assertTrue(TestServer.idleUntil(() -> player.currentSource != null));
        // statusText is read off the class because it is static.
        assertEquals("Loading FullUP...", ldsjlsdjxz.statusText.getText().toString());
        String proxied = ProxyProvider.get(page).getProxyUrl(base + "/media/v1002.avi");
        assertEquals(proxied, playing(player.videoView));

        page.findViewById(R.id.DBUTTN).performClick();
        assertEquals("AVI 160x120 Morning Rain on the Roof", ShadowAlertDialog.getLatestAlertDialog().getListView()
                .getAdapter().getItem(0).toString());
        choose(0);
        choose(0); // the multi-thread download manager's service gets the link
        // The test only checks that a started service intent carries the media URL as extra_tag.
        assertTrue(shadowOf(page).getAllStartedServices().stream()
                .anyMatch(service -> (base + "/media/v1002.avi").equals(service.getStringExtra("extra_tag"))));
        assertShareSavesAndShares(page, proxied, base + "/media/v1002.avi", new File(DownloadPaths.downloadDir, "v1002.avi"));

        // a strong left fling hands the next page to a new page player and leaves this one
        swipe(player.videoView, 600, 100);
        // Instead of playing in place, the page starts a TAKI intent for the next page and
        // finishes itself.
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals("torrolor.face.downloader.TAKI", next.getAction());
        assertEquals(base + "/v/v1003", next.getStringExtra("videourl"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void theHomesFeedEntryPlaysTheFeedFlingsOnToTheNextPageSubscribesAndOpensAHashtag() throws Exception {
        String base = TestServer.baseUrl();
        roundZone home = Robolectric.buildActivity(roundZone.class).setup().get();
        // The host is built from the intent the home menu started. No proxy preference is switched
        // on here, and the player plays the server URL itself.
        shadowOf(home).clickMenuItem(R.id.menu_feed);
        VideoHostActivity host = Robolectric.buildActivity(VideoHostActivity.class, shadowOf(home).getNextStartedActivity())
                .setup().get();
        FragSuperPlayer player = playerPlaying(base + "/media/v1001.avi");
        // uname shows the playing entry's uploader and changes with each fling.
        assertEquals("Coastal Walks", ((TextView) host.findViewById(R.id.uname)).getText().toString());

        // a fling goes to the next video, and past the list's last one to the next page's first
        swipe(player.videoView, 600, 100);
        player = playerPlaying(base + "/media/v1002.avi");
        assertEquals("Quiet Rooms", ((TextView) host.findViewById(R.id.uname)).getText().toString());
        swipe(player.videoView, 600, 100);
        swipe(playerPlaying(base + "/media/v1003.avi").videoView, 600, 100);
        // Flinging past v1003, the last video of the first list, loads page 2 in the background,
        // and that page restarts at v1001. Entry 3 of the new list links to page 3.
        assertTrue(TestServer.idleUntil(() -> VideoHostActivity.pageNumber == 2));
        playerPlaying(base + "/media/v1001.avi");
        assertEquals("More videos (page 3)", VideoHostActivity.linkArray.getJSONObject(3).getString("title"));

        // The app database is opened directly to read the subscription table. Subscribing to the
        // user writes a type '0' row and subscribing to the music writes a type '1' row.
        SQLiteDatabase db = new DatabaseHelper().openDatabase(host);
        String query = "SELECT uid FROM TikTokC WHERE type = '0'";
        host.findViewById(R.id.DBUTTN).performClick();
        choose(1); // --Channel Subcribe & HashTag--
        choose(0); // Subcribe User Profile Coastal Walks
        try (Cursor rows = db.rawQuery(query, null)) {
            assertTrue(rows.moveToFirst());
            assertEquals("coastal-walks", rows.getString(0));
        }
        host.findViewById(R.id.DBUTTN).performClick();
        choose(1);
        choose(1); // Subcribe Music Profile Evening Tide, its own toggle
        try (Cursor rows = db.rawQuery("SELECT uid FROM TikTokC WHERE type = '1'", null)) {
            assertTrue(rows.moveToFirst());
            assertEquals("m2001", rows.getString(0));
        }
        // Choosing the user entry again removes its row, so the entry toggles, and no type '0'
        // rows remain.
        host.findViewById(R.id.DBUTTN).performClick();
        choose(1);
        choose(0);
        try (Cursor rows = db.rawQuery(query, null)) {
            assertEquals(0, rows.getCount());
        }

        host.findViewById(R.id.DBUTTN).performClick();
        choose(1);
        // Row 2 of the channel menu is a hashtag. Choosing it reloads linkArray with that tag's
        // two entries.
        assertEquals("# harbour", ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getItem(2).toString());
        choose(2);
        assertTrue(TestServer.idleUntil(() -> VideoHostActivity.linkArray.length() == 2));
        assertEquals("Harbour Lights at Dusk (2021-06-14)", VideoHostActivity.linkArray.getJSONObject(0).getString("title"));
    }

    @Test
    public void bothPlayersTvButtonsPushToTheRenderer() throws Exception {
        String base = TestServer.baseUrl();
        // The renderer starts on a free port. dlna.ssdp points discovery at its SSDP port on
        // loopback, and it is set before DLNAService is created.
        RendererStandIn tv = new RendererStandIn("Living Room TV").start(0);
        System.setProperty("dlna.ssdp", "127.0.0.1:" + tv.ssdpPort());
        ServiceController<DLNAService> service = Robolectric.buildService(DLNAService.class).create();
        try {
            openPage(base + "/v/v1001");
            FragSuperPlayer player = playerPlaying(base + "/media/v1001.avi");
            assertTrue(TestServer.idleUntil(() -> !DlnaManager.getInstance().devices.isEmpty()));
            MediaPlayer media = new MediaPlayer();
            // The shadowed view never prepares on its own. So the prepared and rendering-start
            // callbacks are fired on a plain MediaPlayer before the TV button is pressed.
            shadowOf(player.videoView).getOnPreparedListener().onPrepared(media);
            shadowOf(media).invokeInfoListener(MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);

            player.findViewById(R.id.video_share_tv_view).performClick();
            assertTrue(TestServer.idleUntil(() -> player.findViewById(R.id.rel_dlna_root_layout).getVisibility() == View.VISIBLE));
            // The renderer receives the server URL itself and reports PLAYING.
            assertEquals(base + "/media/v1001.avi", tv.lastUri());
            assertEquals("PLAYING", tv.state());

            // the page player's button does the same
            ldsjlsdjxz page = Robolectric.buildActivity(ldsjlsdjxz.class, new Intent("torrolor.face.downloader.TAKI")
                    .putExtra("videourl", base + "/v/v1003").putExtra("screen", "p")).setup().get();
            TSuperPlayer pagePlayer = page.findViewById(R.id.video_player_item_1);
            // The page player reuses the discovered device and the same MediaPlayer.
            assertTrue(TestServer.idleUntil(() -> pagePlayer.currentSource != null && !DlnaManager.getInstance().devices.isEmpty()));
            shadowOf(pagePlayer.videoView).getOnPreparedListener().onPrepared(media);
            shadowOf(media).invokeInfoListener(MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
            pagePlayer.findViewById(R.id.video_share_tv_view).performClick();
            assertTrue(TestServer.idleUntil(() -> (base + "/media/v1003.avi").equals(tv.lastUri())));
        } finally {
            service.destroy();
            tv.stop();
            System.clearProperty("dlna.ssdp");
        }
    }

    @Test
    public void theHomeStartsTheClipboardWatcherWhoseNotificationOpensTheFeedHost() {
        TestServer.baseUrl();
        roundZone home = Robolectric.buildActivity(roundZone.class).setup().get();
        // Creating the home starts INJECSERvice. The test then creates and starts the service
        // itself, because Robolectric only records the start.
        assertEquals(INJECSERvice.class.getName(), shadowOf(home).getNextStartedService().getComponent().getClassName());
        Robolectric.buildService(INJECSERvice.class).create().startCommand(0, 1);
        home.getSystemService(ClipboardManager.class).clearPrimaryClip(); // no clip: nothing to watch
        // Setting a plain-text clip holding a link makes the watcher post notification 1. Its
        // content intent carries the link as videourl.
        home.getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newPlainText("link", "https://vm.tiktok.com/ZM8abc/"));

        Notification shown = shadowOf(home.getSystemService(NotificationManager.class)).getNotification(1);
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals("https://vm.tiktok.com/ZM8abc/", open.getStringExtra("videourl"));
        // The notification's intent resolves to VideoHostActivity, the same route openPage checks.
        assertEquals(VideoHostActivity.class.getName(), home.getPackageManager().resolveActivity(open, 0).activityInfo.name);
    }
}
