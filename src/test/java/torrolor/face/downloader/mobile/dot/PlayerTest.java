/*
 * Robolectric tests that drive the video player activity, the page player, the floating music
 * service and pushing to a TV, against the local TestServer and a RendererStandIn. Playlists are
 * built as Base64 JSON whose "result" array holds categories, each with a "player" array of name
 * and link entries. Helpers open the activity with that extra, find its player view, read through
 * reflection which Uri the video view was given, and work out the proxy URL a link is expected to
 * become. Asynchronous steps are awaited with TestServer.idleUntil. Shared static state such as
 * BufferState, LayoutState, the ldjfdx fields and the DlnaManager singleton is read directly.
 */
package torrolor.face.downloader.mobile.dot;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.text.format.Formatter;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import renderer.RendererStandIn;
import torrolor.face.downloader.mobile.download.DownloadPaths;
import torrolor.face.downloader.R;
import torrolor.face.downloader.TestServer;
import torrolor.face.downloader.buffer.BufferState;
import torrolor.face.downloader.cache.ProxyProvider;
import torrolor.face.downloader.mobile.AppPrefs;
import torrolor.face.downloader.mobile.dot.dlna.control.DlnaManager;
import torrolor.face.downloader.mobile.dot.dlna.service.DLNAService;
import torrolor.face.downloader.mobile.dot.util.DisplayUtils;
import torrolor.face.downloader.mobile.dot.view.LayoutState;
import torrolor.face.downloader.mobile.dot.view.SuperVideoPlayer;
import torrolor.face.downloader.mobile.dot.view.TSuperPlayer;
import torrolor.face.downloader.mobile.net.HttpTask;
import torrolor.face.downloader.roundZone;
import torrolor.face.downloader.support.upnp.event.DialogHandler;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /** Two categories, the first with two links, as the server's playlists are written. */
    private static String playlist(String base) throws Exception {
        // Builds "Harbour" with v1001 and v1002 and then "Valley" with only v1003, so the
        // index-based clicks in the tests reach known links.
        JSONArray result = new JSONArray()
                .put(category("Harbour", "AVI one", base + "/media/v1001.avi", "AVI two", base + "/media/v1002.avi"))
                .put(category("Valley", "AVI", base + "/media/v1003.avi"));
        // NO_WRAP keeps the encoded playlist on a single line with no newlines in the extra.
        return Base64.encodeToString(new JSONObject().put("result", result).toString().getBytes(), Base64.NO_WRAP);
    }

    /**
     * Expects name and link strings in alternating order, for example ("AVI", url), which gives
     * one entry {"name":"AVI","link":url}.
     */
    private static JSONObject category(String name, String... links) throws Exception {
        JSONArray player = new JSONArray();
        // Steps by two over the pairs; an odd count would read past the end and throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < links.length; i += 2) {
            player.put(new JSONObject().put("name", links[i]).put("link", links[i + 1]));
        }
        return new JSONObject().put("name", name).put("player", player);
    }

    /** Starts the player as SettingList's Play does. */
    private static VideoPlayerActivity open(String playlist, String screen) {
        // "offline" is passed as the string "false", not as a boolean; screen is "p" or "l".
        Intent intent = new Intent().putExtra("videourl", playlist)
                .putExtra("offline", "false").putExtra("screen", screen);
        // setup() takes the activity through create, start and resume, so playback has begun
        // before it returns.
        return Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
    }

    private static SuperVideoPlayer player(VideoPlayerActivity activity) {
        return activity.findViewById(R.id.video_player_item_1);
    }

    /** What the video view was given to play. */
    private static String playing(SuperVideoPlayer player) {
        // Reads the video view's private mUri field; String.valueOf turns an unset Uri into the
        // text "null" instead of throwing.
        return String.valueOf((Uri) ReflectionHelpers.getField(player.videoView, "mUri"));
    }

    private static String proxied(SuperVideoPlayer player, String url) {
        // Links are played through the app's ProxyProvider, so the expected value is the proxied
        // form and not the raw server link.
        return ProxyProvider.get(player.getContext()).getProxyUrl(url);
    }

    private static void click(SuperVideoPlayer player, int listId, int index) {
        // Opens the lists first so the list view's children can be clicked; index is the child's
        // position within that list.
        player.findViewById(R.id.list_button).performClick();
        ((ViewGroup) player.findViewById(listId)).getChildAt(index).performClick();
    }

    @Test
    public void xplayReplyOpensThePlayerOnItsLink() {
        String base = TestServer.baseUrl();
        roundZone home = Robolectric.buildActivity(roundZone.class).setup().get();
        Dialog dialog = new Dialog(home);
        dialog.show();
        // The server's reply to this request is expected to close the dialog and start the player
        // on the v1002 link.
        new HttpTask(new DialogHandler(dialog)).get(base + "/play.php?id=v1002", "");
        // Fails unless the dialog is dismissed before idleUntil gives up.
        assertTrue(TestServer.idleUntil(() -> !dialog.isShowing()));

        // Takes the intent the home activity started and builds the player from it, as the real
        // launch would.
        Intent started = shadowOf(home).getNextStartedActivity();
        VideoPlayerActivity activity = Robolectric.buildActivity(VideoPlayerActivity.class, started).setup().get();
        SuperVideoPlayer player = player(activity);
        assertEquals(View.VISIBLE, player.getVisibility());
        assertEquals(proxied(player, base + "/media/v1002.avi"), playing(player));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test
    public void playsTheFirstLinkAndTheListsSwitchLinkAndCategory() throws Exception {
        String base = TestServer.baseUrl();
        SuperVideoPlayer player = player(open(playlist(base), "p"));
        assertEquals(proxied(player, base + "/media/v1001.avi"), playing(player));
        assertEquals("Harbour", ((TextView) player.findViewById(R.id.title_text)).getText().toString());

        // Clicking the second link switches playback to v1002 and marks that button selected.
        click(player, R.id.link_list, 1);
        assertEquals(proxied(player, base + "/media/v1002.avi"), playing(player));
        assertTrue(((ViewGroup) player.findViewById(R.id.link_list)).getChildAt(1).isSelected());

        // Switching to the second category rebuilds the link list, which then holds that
        // category's one link.
        click(player, R.id.category_list, 1);
        assertEquals(proxied(player, base + "/media/v1003.avi"), playing(player));
        assertEquals(1, ((ViewGroup) player.findViewById(R.id.link_list)).getChildCount());
    }

    @Test
    public void controlsPauseSeekSwitchScreenModeAndClose() throws Exception {
        // No "offline" extra is set here, and screen "l" requests landscape.
        Intent intent = new Intent().putExtra("videourl", playlist(TestServer.baseUrl())).putExtra("screen", "l");
        ActivityController<VideoPlayerActivity> screenController = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
        VideoPlayerActivity activity = screenController.get();
        SuperVideoPlayer player = player(activity);
        Button play = player.findViewById(R.id.play_button);
        assertTrue(player.videoView.isPlaying());
        play.performClick();
        assertFalse(player.videoView.isPlaying());
        assertEquals("Play", play.getText().toString());
        play.performClick();
        assertTrue(player.videoView.isPlaying());

        // With a duration of 120000 ms, dragging to progress 25 seeks to 30000 ms, which is 25 of
        // a 100-step bar, and the label shows "0:30".
        shadowOf(player.videoView).setDuration(120000);
        SeekBar bar = player.findViewById(R.id.seek_bar);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        drag.onProgressChanged(bar, 25, true);
        drag.onStopTrackingTouch(bar);
        assertEquals(30000, player.videoView.getCurrentPosition());
        assertEquals("0:30", ((TextView) player.findViewById(R.id.time_current)).getText().toString());

        Button screen = player.findViewById(R.id.screen_button);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        screen.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals("Full screen", screen.getText().toString());
        // Switches the device qualifiers to portrait and then delivers the configuration change,
        // so the activity lays the player out for portrait.
        RuntimeEnvironment.setQualifiers("+port");
        screenController.configurationChange();
        // In portrait the player is 200 dp high, and LayoutState.playerSize must hold the same
        // value.
        assertEquals(DisplayUtils.dpToPx(activity, 200), player.getLayoutParams().height);
        assertEquals(player.getLayoutParams().height, LayoutState.playerSize);
        screen.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());

        // Close stops playback, shows the activity's play_btn again and finishes the activity.
        player.findViewById(R.id.video_close_view).performClick();
        assertFalse(player.videoView.isPlaying());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.play_btn).getVisibility());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPlaylistWithoutScreenPlaysAndAContentUriWithoutFilePathPlaysAsItIs() throws Exception {
        String base = TestServer.baseUrl();
        // With no "screen" extra the playlist still plays its first link, and the orientation
        // defaults to landscape.
        VideoPlayerActivity activity = Robolectric.buildActivity(VideoPlayerActivity.class,
                new Intent().putExtra("videourl", playlist(base))).setup().get();
        assertEquals(proxied(player(activity), base + "/media/v1001.avi"), playing(player(activity)));
        assertFalse(activity.isFinishing());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());

        // a content uri whose rows have no file path column is played as it is
        Uri content = Uri.parse("content://media.provider/video/7");
        // The cursor has only a display-name column, so no file path can be looked up for the
        // content Uri.
        RoboCursor rows = new RoboCursor();
        rows.setColumnNames(Arrays.asList("_display_name"));
        rows.setResults(new Object[][]{{"clip.mp4"}});
        // Registers the cursor on the shadow content resolver for exactly this Uri.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(content, rows);
        Intent view = new Intent(Intent.ACTION_VIEW, content).putExtra("offline", "false");
        assertEquals(content.toString(), playing(player(Robolectric.buildActivity(VideoPlayerActivity.class, view).setup().get())));
        // The query's cursor must be closed even when no path is found.
        assertTrue(rows.getCloseWasCalled());
    }

    @Test
    public void thePagePlayerTicksOnAStreamOfNoLengthTogglesItsControlsOnATapAndKeepsOneTicker() {
        String base = TestServer.baseUrl();
        // The page player is reached through its own action string and a /v/ stream URL instead of
        // a playlist.
        ldsjlsdjxz page = Robolectric.buildActivity(ldsjlsdjxz.class, new Intent("torrolor.face.downloader.TAKI")
                .putExtra("videourl", base + "/v/v1003").putExtra("screen", "p")).setup().get();
        TSuperPlayer player = page.findViewById(R.id.video_player_item_1);
        // The source is set asynchronously, so the test waits for currentSource before it seeks.
        assertTrue(TestServer.idleUntil(() -> player.currentSource != null));
        // the stream reports no length: the ticks show the position all the same
        player.videoView.seekTo(5000);
        TextView time = player.findViewById(R.id.time_current);
        // The ticker updates the label from the position alone, turning 5000 ms into "0:05".
        assertTrue(TestServer.idleUntil(() -> "0:05".equals(time.getText().toString())));

        // Hides the controller first, so the tap that follows, a down and an up 20 ms apart at
        // (300, 100), is what shows it.
        player.showController(false);
        long t = SystemClock.uptimeMillis();
        player.videoView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
        player.videoView.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 300, 100, 0));
        assertEquals(View.VISIBLE, player.mediaController.getVisibility());

        // pause and play: the ticker of before is stopped, not left running beside the new one
        Timer ticker = ReflectionHelpers.getField(player, "progressTimer");
        Button play = player.findViewById(R.id.play_button);
        play.performClick();
        play.performClick();
        assertTrue(player.videoView.isPlaying());
        assertThrows(IllegalStateException.class, () -> ticker.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 0));
    }

    @Test
    public void aMalformedPlaylistLeavesThePlayer() {
        // The JSON has no "result" key, and the activity must finish at once.
        String broken = Base64.encodeToString("{\"list\":[]}".getBytes(), Base64.NO_WRAP);
        assertTrue(open(broken, "p").isFinishing());
    }

    @Test
    public void aViewedFileIsPlayedFollowedByTheSavedVideos() throws Exception {
        // Empties the download directory so that only the three files written below can appear in
        // the list.
        File dir = new File(DownloadPaths.downloadDir);
        dir.mkdirs();
        for (File old : dir.listFiles()) {
            old.delete();
        }
        File first = new File(dir, "first.avi");
        File second = new File(dir, "second.mp4");
        Files.write(first.toPath(), new byte[1500]);
        Files.write(second.toPath(), new byte[2500]);
        Files.write(new File(dir, "notes.txt").toPath(), new byte[10]);

        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(first));
        VideoPlayerActivity activity = Robolectric.buildActivity(VideoPlayerActivity.class, view).setup().get();
        SuperVideoPlayer player = player(activity);
        assertEquals(Uri.fromFile(first).toString(), playing(player));
        // Three entries: the viewed file followed by the two saved videos, with notes.txt left
        // out.
        assertEquals(3, ((ViewGroup) player.findViewById(R.id.category_list)).getChildCount());

        click(player, R.id.category_list, 2);
        assertEquals(second.getPath(), playing(player));
        ViewGroup links = player.findViewById(R.id.link_list);
        assertEquals(1, links.getChildCount());
        // The link button shows the file's short size, here the formatted form of 2500 bytes.
        assertEquals(Formatter.formatShortFileSize(activity, 2500), ((Button) links.getChildAt(0)).getText().toString());
    }

    @Test
    public void instantSaveCopiesTheCachedStreamOnceFullAndShares() throws Exception {
        String base = TestServer.baseUrl();
        // Sets the ShareBTMAIN preference; the chooser asserted at the end is started after the
        // save.
        AppPrefs.putBoolean(RuntimeEnvironment.getApplication(), "ShareBTMAIN", true);
        JSONArray one = new JSONArray().put(category("Video", "AVI", base + "/media/v1003.avi"));
        VideoPlayerActivity activity = open(Base64.encodeToString(new JSONObject().put("result", one).toString().getBytes(), Base64.NO_WRAP), "p");
        View save = activity.findViewById(R.id.instants);
        save.performClick();
        // Nothing has been streamed yet, so the first click only reports a buffer of 0%.
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("current buffer status is 0%"));

        // the media player reads the stream through the proxy
        try (InputStream in = new URL(playing(player(activity))).openStream()) {
            in.readAllBytes();
        }
        assertTrue(TestServer.idleUntil(() -> BufferState.percent == 100));
        save.performClick();

        File saved = new File(DownloadPaths.downloadDir, "v1003.avi");
        // The second click copies the cached bytes unchanged to downloadDir/v1003.avi.
        assertArrayEquals(Files.readAllBytes(new File(BufferState.cachePath).toPath()), Files.readAllBytes(saved.toPath()));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The started activity is a chooser wrapping an ACTION_SEND whose stream is the saved
        // file.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(saved), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void theTvButtonPushesTheLinkToTheRendererAndBack() throws Exception {
        String base = TestServer.baseUrl();
        // The dlna.ssdp property points discovery at the renderer's SSDP port on loopback; the
        // finally block clears it so later tests are unaffected.
        RendererStandIn tv = new RendererStandIn("Living Room TV").start(0);
        System.setProperty("dlna.ssdp", "127.0.0.1:" + tv.ssdpPort());
        ServiceController<DLNAService> service = Robolectric.buildService(DLNAService.class).create();
        try {
            SuperVideoPlayer player = player(open(playlist(base), "p"));
            assertTrue(TestServer.idleUntil(() -> !DlnaManager.getInstance().devices.isEmpty()));
            // Fires the prepared callback by hand with a fresh MediaPlayer, after which the TV
            // button must be visible because a device is known.
            shadowOf(player.videoView).getOnPreparedListener().onPrepared(new MediaPlayer());
            View share = player.findViewById(R.id.video_share_tv_view);
            assertEquals(View.VISIBLE, share.getVisibility());

            share.performClick();
            View dlna = player.findViewById(R.id.rel_dlna_root_layout);
            assertTrue(TestServer.idleUntil(() -> dlna.getVisibility() == View.VISIBLE));
            // The renderer receives the raw server link, not the proxied one the local player
            // uses.
            assertEquals(base + "/media/v1001.avi", tv.lastUri());
            assertEquals("PLAYING", tv.state());
            assertEquals("Playing on Living Room TV", ((TextView) player.findViewById(R.id.txt_dlna_title)).getText().toString());
            // Local playback pauses while the video plays on the TV.
            assertFalse(player.videoView.isPlaying());

            // Exiting stops the renderer, hides the DLNA panel and resumes local playback.
            player.findViewById(R.id.txt_dlna_exit).performClick();
            assertTrue(TestServer.idleUntil(() -> dlna.getVisibility() == View.GONE));
            assertEquals("STOPPED", tv.state());
            assertTrue(player.videoView.isPlaying());
        } finally {
            service.destroy();
            tv.stop();
            System.clearProperty("dlna.ssdp");
        }
    }

    @Test
    public void floatingMusicPlayerShowsTheSongAndTogglesPlayPause() {
        String url = TestServer.baseUrl() + "/media/m2001.wav";
        // Gives the shadow player a 60000 ms duration and no preparation delay for this URL, so
        // the service can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // The service reads these static fields when it is created, so they must be set before
        // create().
        ldjfdx.songTitle = "Evening Tide";
        ldjfdx.songUrl = url;
        ServiceController<ldjfdx> controller = Robolectric.buildService(ldjfdx.class).create();
        ldjfdx service = controller.get();
        assertTrue(TestServer.idleUntil(() -> ldjfdx.mediaPlayer.isPlaying()));
        // While playing, the status is the ► sign and the title; while paused, it becomes
        // "||(Pause)" and the title.
        assertEquals("\u25ba Evening Tide", ldjfdx.statusText.getText().toString());

        service.playPauseButton.performClick();
        assertFalse(ldjfdx.mediaPlayer.isPlaying());
        assertEquals("||(Pause)Evening Tide", ldjfdx.statusText.getText().toString());
        service.playPauseButton.performClick();
        assertTrue(ldjfdx.mediaPlayer.isPlaying());

        MediaPlayer media = ldjfdx.mediaPlayer;
        // Close releases the player into END state, clears the static field and stops the service.
        service.widgetView.findViewById(R.id.closebt).performClick();
        assertEquals(null, ldjfdx.mediaPlayer);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(media).getState());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void aSongThatCannotBeOpenedIsReportedAndTheFloatingPlayerCloses() {
        String url = TestServer.baseUrl() + "/media/m2009.wav";
        // Makes setting this data source throw IOException, so the service cannot open the song.
        ShadowMediaPlayer.addException(DataSource.toDataSource(url), new IOException("unreachable"));
        ldjfdx.songTitle = "Evening Tide";
        ldjfdx.songUrl = url;
        ServiceController<ldjfdx> controller = Robolectric.buildService(ldjfdx.class).create();
        assertEquals("not set the music correctly!", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());

        MediaPlayer media = ldjfdx.mediaPlayer;
        // Even a player that never opened must reach END state once the service is destroyed.
        controller.destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(media).getState());
    }
}
