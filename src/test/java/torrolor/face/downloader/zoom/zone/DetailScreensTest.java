package torrolor.face.downloader.zoom.zone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import torrolor.face.downloader.R;
import torrolor.face.downloader.TestServer;
import torrolor.face.downloader.buffer.BufferState;
import torrolor.face.downloader.mobile.AppPrefs;
import torrolor.face.downloader.mobile.dot.VideoPlayerActivity;
import torrolor.face.downloader.mobile.dot.junxdlz;
import torrolor.face.downloader.mobile.dot.ldjfdx;
import torrolor.face.downloader.mobile.dot.view.SuperVideoPlayer;
import torrolor.face.downloader.mobile.download.DownloadPaths;
import torrolor.face.downloader.roundZone;
import torrolor.face.downloader.zoom.zone.recyclerview.DatabaseHelper;

import server.ReplacementServer;

/** The video and music detail screens and the settings, opened from the home as a user would. */
@RunWith(RobolectricTestRunner.class)
public class DetailScreensTest {

    private String base;
    private roundZone home;
    private ListView list;

    @Before
    public void openHome() {
        base = TestServer.baseUrl();
        home = Robolectric.buildActivity(roundZone.class).setup().get();
        shadowOf(home).getNextStartedService(); // the clipboard watcher the home starts on its own
        list = home.findViewById(R.id.home_list);
        // The tests pick rows by position: rows 0 to 2 open videos and row 3 opens a song.
        assertTrue(TestServer.idleUntil(() -> list.getCount() == 6));
    }

    /** Taps the home list's row and opens the detail screen it starts, once its details are shown. */
    private <T extends android.app.Activity> T open(Class<T> screen, int row) {
        shadowOf(list).performItemClick(row);
        T opened = Robolectric.buildActivity(screen, shadowOf(home).getNextStartedActivity()).setup().get();
        TextView like = opened.findViewById(R.id.like);
        // A non-empty like count shows that the details were fetched and bound.
        assertTrue(TestServer.idleUntil(() -> like.getText().length() > 0));
        return opened;
    }

    @Test
    public void videoShowsItsDetailsAndItsQualityListOffersItsLinks() throws Exception {
        SettingList video = open(SettingList.class, 0);
        assertEquals("Harbour Lights at Dusk", ((TextView) video.findViewById(R.id.vidtitle)).getText().toString());
        assertEquals("1520", ((TextView) video.findViewById(R.id.like)).getText().toString());
        assertTrue(((TextView) video.findViewById(R.id.des)).getText().toString().contains("harbour"));
        assertEquals(View.VISIBLE, video.findViewById(R.id.widget_play).getVisibility());

        video.findViewById(R.id.button).performClick();
        AlertDialog qualities = (AlertDialog) ShadowDialog.getLatestDialog();
        // Each quality entry reads format, resolution and title.
        assertEquals("AVI 160x120 Harbour Lights at Dusk", shadowOf(qualities).getItems()[0].toString());
        shadowOf(qualities).clickOnItem(0);
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(video.getString(R.string.select_dm_option), shadowOf(chooser).getTitle().toString());
        // Item 2 of the download-manager chooser must save the file into the download folder.
        shadowOf(chooser).clickOnItem(2);
        File saved = new File(DownloadPaths.downloadDir, "v1001.avi");
        int size;
        try (InputStream in = new URL(base + "/media/v1001.avi").openStream()) {
            size = in.readAllBytes().length;
        }
        // The size comes from a direct fetch, so the saved file must be complete and not merely
        // present.
        assertTrue(TestServer.idleUntil(() -> saved.length() == size));
    }

    @Test
    public void playHandsThePlaylistToThePlayer() throws Exception {
        SettingList video = open(SettingList.class, 1);
        video.findViewById(R.id.imageButton).performClick();
        Intent play = shadowOf(video).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        // The player gets the playlist as single-line Base64 JSON in the videourl extra.
        String playlist = new String(Base64.decode(play.getStringExtra("videourl"), Base64.NO_WRAP));
        assertEquals(base + "/media/v1002.avi", new JSONObject(playlist).getJSONArray("result").getJSONObject(0)
                .getJSONArray("player").getJSONObject(0).getString("link"));
        assertEquals("l", play.getStringExtra("screen"));
    }

    @Test
    public void partialLinkResolvesTheFormatsOnTheDeviceAndPlaysThem() throws Exception {
        // With partial set to true, the playlist's first format must be the AVI link named AVI
        // stream.
        SettingList video = Robolectric.buildActivity(SettingList.class, vvv("v1001", "true")).setup().get();
        TextView like = video.findViewById(R.id.like);
        assertTrue(TestServer.idleUntil(() -> like.getText().length() > 0));
        video.findViewById(R.id.imageButton).performClick();
        String playlist = new String(Base64.decode(shadowOf(video).getNextStartedActivity().getStringExtra("videourl"), Base64.NO_WRAP));
        JSONObject format = new JSONObject(playlist).getJSONArray("result").getJSONObject(0).getJSONArray("player").getJSONObject(0);
        assertEquals(base + "/media/v1001.avi", format.getString("link"));
        assertEquals("AVI stream", format.getString("name"));
    }

    @Test
    public void detailsThatFailOnTheServerAreFetchedAgainFromTheBackupHost() throws Exception {
        TestServer.stop();
        SettingList video;
        // A plain socket takes the server's port with a backlog of 5 and never answers.
        try (ServerSocket silent = new ServerSocket(new URL(base).getPort(), 5, InetAddress.getByName("127.0.0.1"))) {
            video = Robolectric.buildActivity(SettingList.class, vvv("v1001", "false")).setup().get();
        } // closed unanswered: the first request fails
        // Lets the failed request end before the server returns, so only a second attempt can
        // succeed.
        Thread.sleep(1000);
        TestServer.restart();
        TextView like = video.findViewById(R.id.like);
        assertTrue(TestServer.idleUntil(() -> like.getText().length() > 0));
        video.findViewById(R.id.share).performClick();
        Intent send = shadowOf(video).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(base.replace("127.0.0.1", "localhost") + "/video/"));
    }

    @Test
    public void findAllModeSendsTheWholeMatchFoundInThePage() {
        // With EXFindAll set to All, the des2 note must hold the whole match found in the page,
        // including data=/v/v1001.
        Intent page = new Intent(home, SettingList.class).putExtra("vid", "v1001").putExtra("partial", "other")
                .putExtra("EXURL", base + "/v/v1001").putExtra("EXPATTERN", ReplacementServer.ID_PATTERN).putExtra("EXFindAll", "All");
        TextView note = Robolectric.buildActivity(SettingList.class, page).setup().get().findViewById(R.id.des2);
        assertTrue(TestServer.idleUntil(() -> note.getText().length() > 0));
        assertTrue(note.getText().toString(), note.getText().toString().contains("data=/v/v1001"));
    }

    /** A vvv:// link as a share or a page hands it over: Base64 of the item's JSON. */
    private Intent vvv(String id, String partial) throws Exception {
        String data = new JSONObject().put("vid", id).put("title", "Linked").put("date", "2020-01-01")
                .put("url", base + "/v/" + id).put("partial", partial).toString();
        // NO_WRAP keeps the Base64 on one line inside the URI.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("vvv://" + Base64.encodeToString(data.getBytes(), Base64.NO_WRAP)));
    }

    @Test
    public void floatingPlayPlaysTurnsSavesAndCloses() throws Exception {
        SettingList video = open(SettingList.class, 2);
        video.findViewById(R.id.widget_play).performClick();
        assertEquals(junxdlz.class.getName(), shadowOf(video).getNextStartedService().getComponent().getClassName());

        AppPrefs.putBoolean(video, "ShareBTMAINW", true);
        ServiceController<junxdlz> controller = Robolectric.buildService(junxdlz.class).create();
        // Read by reflection through the field name overlayView; renaming that field breaks this
        // line.
        View overlay = ReflectionHelpers.getField(controller.get(), "overlayView");
        overlay.findViewById(R.id.play_btn).performClick();
        SuperVideoPlayer player = overlay.findViewById(R.id.video_player_item_1);
        assertEquals(View.VISIBLE, player.getVisibility());
        // Row 2's video is v1003, and the overlay player must load it as its current source.
        assertEquals(base + "/media/v1003.avi", player.currentSource.currentLink.url);

        player.videoPlayCallback.onToggleScreen();
        // The toggle acts on the video activity's orientation, not on the service.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, video.getRequestedOrientation());

        File cached = File.createTempFile("cache", ".avi");
        Files.write(cached.toPath(), new byte[] {1, 2, 3, 4});
        // Fakes a finished buffer: 100 percent, plus the cache file and source URL that the save
        // reads.
        BufferState.percent = 100;
        BufferState.cachePath = cached.getPath();
        BufferState.sourceUrl = base + "/media/v1003.avi";
        overlay.findViewById(R.id.instants).performClick();
        // The 4-byte cache is copied under the source URL's file name, v1003.avi.
        assertEquals(4, new File(DownloadPaths.downloadDir, "v1003.avi").length());
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(video).getNextStartedActivity().getAction());

        // the turned screen is made anew and keeps its landscape: the next turn acts on the new one
        SettingList turned = Robolectric.buildActivity(SettingList.class, video.getIntent()).setup().get();
        turned.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // The toggle must act on the newest SettingList, turning its landscape back to portrait.
        player.videoPlayCallback.onToggleScreen();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, turned.getRequestedOrientation());

        player.videoPlayCallback.onCloseVideo();
        // Closing the video must make the service stop itself.
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }

    @Test
    public void instantSaveSettingCopiesTheBufferedVideoAndSharesIt() throws Exception {
        SettingList video = open(SettingList.class, 0);
        // With Vinst on, the download button saves the 3-byte buffer as v1001.avi, without the
        // ?x=1 query in the name, and then opens a share chooser.
        AppPrefs.putBoolean(video, "Vinst", true);
        File cached = File.createTempFile("cache", ".avi");
        Files.write(cached.toPath(), new byte[] {1, 2, 3});
        BufferState.percent = 100;
        BufferState.cachePath = cached.getPath();
        BufferState.sourceUrl = base + "/media/v1001.avi?x=1";

        video.findViewById(R.id.button).performClick();
        assertEquals(3, new File(DownloadPaths.downloadDir, "v1001.avi").length());
        Intent chooser = shadowOf(video).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    @Test
    public void bookmarkIntoACategoryRaisesThatCategorysCount() {
        // Adds two categories through the home menu's dialog.
        addCategory("Alpha");
        addCategory("Beta");
        SettingList video = open(SettingList.class, 0);
        for (int i = 0; i < 2; i++) {
            video.findViewById(R.id.bookmark).performClick();
            AlertDialog categories = (AlertDialog) ShadowDialog.getLatestDialog();
            // Beta must sit at item index 2, with two entries before it.
            assertEquals("Beta", shadowOf(categories).getItems()[2].toString());
            shadowOf(categories).clickOnItem(2);
        }
        okbarxd song = open(okbarxd.class, 3);
        shadowOf(song).clickMenuItem(R.id.bookmark);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
        // Reads the counts straight from the BMCAT table.
        Cursor counts = new DatabaseHelper().openDatabase(video).rawQuery("SELECT cat, count FROM BMCAT", null);
        List<String> rows = new ArrayList<String>();
        while (counts.moveToNext()) {
            rows.add(counts.getString(0) + "=" + counts.getString(1));
        }
        // Two bookmarks from the video and one from the song, all into Beta, give Beta=3, while
        // Alpha stays 0.
        assertEquals(List.of("Alpha=0", "Beta=3"), rows);
    }

    @Test
    public void subscribeThenUnsubscribeTheVideosChannelAndShareIt() {
        SettingList video = open(SettingList.class, 0);
        View subscribe = video.findViewById(R.id.subcribz);
        // The first tap subscribes, storing the channel's name and feed URL; the second tap
        // removes the row.
        subscribe.performClick();
        Cursor channel = new DatabaseHelper().openDatabase(video).rawQuery("SELECT name, url FROM Channel", null);
        assertTrue(channel.moveToFirst());
        assertEquals("Coastal Walks", channel.getString(0));
        assertEquals(base + "/feed?channel=coastal-walks", channel.getString(1));
        subscribe.performClick();
        assertEquals(0, new DatabaseHelper().openDatabase(video).rawQuery("SELECT url FROM Channel", null).getCount());

        video.findViewById(R.id.share).performClick();
        Intent send = shadowOf(video).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The share link carries the id in Base64, built here the same way to compare.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(base + "/video/?app=app&id="
                + Base64.encodeToString("v1001".getBytes(), Base64.NO_WRAP) + "&u="));
    }

    private void addCategory(String name) {
        shadowOf(home).clickMenuItem(R.id.menu_add_category);
        AlertDialog add = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) add.findViewById(android.R.id.custom)).getChildAt(0)).setText(name);
        add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs queued main-thread work so the category is stored before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void songShowsItsDetailsAndPlayStartsTheMusicPlayerWithItsUrl() {
        okbarxd song = open(okbarxd.class, 3);
        assertEquals("Evening Tide", ((TextView) song.findViewById(R.id.vidtitle)).getText().toString());
        assertEquals("640", ((TextView) song.findViewById(R.id.like)).getText().toString());

        song.findViewById(R.id.imageButton).performClick();
        assertEquals(ldjfdx.class.getName(), shadowOf(song).getNextStartedService().getComponent().getClassName());
        // The song's URL and title are handed over through static fields of ldjfdx.
        assertEquals(base + "/media/m2001.wav", ldjfdx.songUrl);
        assertEquals("Evening Tide", ldjfdx.songTitle);
    }

    @Test
    public void songScreenOpenedWithoutItsExtrasDoesNotShare() {
        // Built with no intent extras, so the screen has nothing to share.
        okbarxd song = Robolectric.buildActivity(okbarxd.class).setup().get();
        shadowOf(song).clickMenuItem(R.id.share);
        assertEquals("Not Valid For Share", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(song).getNextStartedActivity());
    }

    @Test
    public void vvvLinkWithAnUnknownIdClosesTheScreen() throws Exception {
        Intent link = vvv("v9999", "false");
        // The vvv link must resolve to SettingList through the manifest's intent filters.
        assertEquals(SettingList.class.getName(),
                home.getPackageManager().queryIntentActivities(link, 0).get(0).activityInfo.name);

        SettingList video = Robolectric.buildActivity(SettingList.class, link).setup().get();
        // The title from the link shows at once; an id the server does not know then makes the
        // screen finish.
        assertEquals("Linked", ((TextView) video.findViewById(R.id.vidtitle)).getText().toString());
        assertTrue(TestServer.idleUntil(video::isFinishing));
    }

    @Test
    public void settingsFromTheMenuAddShortcutsAndSaveReturnsHome() {
        shadowOf(home).clickMenuItem(R.id.menu_settings);
        setljxdkc settings = Robolectric.buildActivity(setljxdkc.class, shadowOf(home).getNextStartedActivity()).setup().get();

        ListView prefs = settings.getListView();
        ListAdapter adapter = prefs.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Clicks every preference whose key is shortcut.
            if ("shortcut".equals(((Preference) adapter.getItem(i)).getKey())) {
                prefs.performItemClick(adapter.getView(i, null, prefs), i, adapter.getItemId(i));
            }
        }
        List<String> shortcuts = new ArrayList<String>();
        // Collects the names of the INSTALL_SHORTCUT broadcasts in the order they were sent.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(sent.getAction())) {
                shortcuts.add(sent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
            }
        }
        assertEquals(List.of(settings.getString(R.string.app_browser), settings.getString(R.string.filemanager),
                settings.getString(R.string.webbrowser)), shortcuts);

        // Menu item 0 must start the home activity with CLEAR_TOP set.
        shadowOf(settings).clickMenuItem(0);
        Intent back = shadowOf(settings).getNextStartedActivity();
        assertEquals(roundZone.class.getName(), back.getComponent().getClassName());
        // Masks the flags so that only CLEAR_TOP is compared.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }
}
