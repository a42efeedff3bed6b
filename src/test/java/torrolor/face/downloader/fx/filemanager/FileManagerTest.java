/*
 * Exercises the file manager screen myfmbar over a DownloadVMIX folder seeded with six empty files
 * of different kinds. Tests reach the screen from roundZone's menu or by building it with an
 * intent. They switch action-bar tabs, read rows straight from each tab fragment's fm_list
 * adapter, and idle the main looper after each click so the list shows the change. The intents the
 * screen starts are read back through its shadow to check the view actions it fires.
 */
package torrolor.face.downloader.fx.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;

import torrolor.face.downloader.R;
import torrolor.face.downloader.TestServer;
import torrolor.face.downloader.mobile.AppPrefs;
import torrolor.face.downloader.myfmbar;
import torrolor.face.downloader.roundZone;

@RunWith(RobolectricTestRunner.class)
public class FileManagerTest {

    private File downloads;

    @Before
    public void placeDownloads() throws IOException {
        downloads = new File(Environment.getExternalStorageDirectory(), "DownloadVMIX");
        downloads.mkdirs();
        // The six files give the category counts the first test expects: Video 1, Music 2 (mp3 and
        // ogg), Pictures 1, Documents 1 and Other 1.
        for (String name : new String[] {"clip.mp4", "song.mp3", "tune.ogg", "photo.png", "notes.pdf", "data.bin"}) {
            new File(downloads, name).createNewFile();
        }
    }

    private static myfmbar open(Intent intent) {
        // setup() takes the activity through resume. The idle then lets posted list loads finish
        // before rows are read.
        myfmbar screen = Robolectric.buildActivity(myfmbar.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static ListView list(myfmbar screen, int tab) {
        return (ListView) screen.getFragment(tab).getView().findViewById(R.id.fm_list);
    }

    private static String row(ListView list, int position) {
        return (String) list.getAdapter().getItem(position);
    }

    private static void click(ListView list, int position) {
        // The view argument is null, so the click is delivered by position and id alone.
        list.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void homeMenuOpensTheCategoryTabWithTheDownloadsByKind() {
        // Called only to start the server and set api.base before roundZone is created.
        TestServer.baseUrl();
        roundZone home = Robolectric.buildActivity(roundZone.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.menu_file_manager);
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(myfmbar.class.getName(), started.getComponent().getClassName());

        myfmbar screen = open(started);
        // A screen opened from the home menu starts on navigation index 0.
        assertEquals(0, screen.getActionBar().getSelectedNavigationIndex());
        ListView list = list(screen, FileManagerTabs.DEFAULT_TAB);
        assertEquals(5, list.getCount());
        assertEquals("Video (1)", row(list, 0));
        assertEquals("Music (2)", row(list, 1));
        assertEquals("Pictures (1)", row(list, 2));
        assertEquals("Documents (1)", row(list, 3));
        assertEquals("Other (1)", row(list, 4));

        // Clicking the Music category replaces the rows with its two files in the same ListView.
        click(list, 1);
        assertEquals(2, list.getCount());
        assertEquals("song.mp3", row(list, 0));
        click(list, 0);
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(new File(downloads, "song.mp3")), view.getData());
        // The view intent's type follows the extension: mp3 gives audio/mpeg, and the second test
        // shows mp4 giving video/mp4.
        assertEquals("audio/mpeg", view.getType());

        // The first back press restores the category rows instead of closing the screen. Only the
        // second press finishes it.
        screen.onBackPressed();
        assertEquals("Music (2)", row(list, 1));
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void sdTabGoesIntoAFolderAndBackOutIsKeptAcrossRestartsAndHomeButtonOpensTheHome() {
        ActivityController<myfmbar> controller = Robolectric.buildActivity(myfmbar.class).setup();
        myfmbar screen = controller.get();
        // Tab 1 opens at the external storage root, where the seeded folder is row 0.
        screen.getActionBar().setSelectedNavigationItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = list(screen, 1);
        TextView path = screen.getFragment(1).getView().findViewById(R.id.fm_path);
        assertEquals("DownloadVMIX/", row(list, 0));

        click(list, 0);
        // The path label shows the folder that is open.
        assertEquals(downloads.getPath(), path.getText().toString());
        assertEquals("clip.mp4", row(list, 0));
        click(list, 0);
        assertEquals("video/mp4", shadowOf(screen).getNextStartedActivity().getType());

        // Back climbs to the parent folder first and finishes the screen only from the root.
        screen.onBackPressed();
        assertEquals(Environment.getExternalStorageDirectory().getPath(), path.getText().toString());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());

        // The back_pressed view starts roundZone instead of going back.
        screen.findViewById(R.id.back_pressed).performClick();
        assertEquals(roundZone.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // After the activity is destroyed, a screen opened with an empty intent comes back on tab
        // 1, so the chosen tab outlives the activity.
        controller.pause().stop().destroy();
        assertEquals(1, open(new Intent()).getActionBar().getSelectedNavigationIndex());
    }

    @Test
    public void longPressDeletesTheFileThroughTheActionModeWhichLeavingTheTabEnds() {
        // An id extra of 1 opens the screen directly on tab 1.
        myfmbar screen = open(new Intent().putExtra("id", 1));
        ListView list = list(screen, 1);
        // Entering the folder first makes clip.mp4 row 0 for the long press.
        click(list, 0);
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        assertNotNull(screen.actionMode);
        assertEquals("clip.mp4", screen.actionMode.getTitle());

        // Delete in the action-mode menu removes the file and refreshes the list, so data.bin
        // becomes row 0. It also ends the mode, which nulls the field.
        screen.actionMode.getMenu().performIdentifierAction(R.id.fm_delete, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(downloads, "clip.mp4").exists());
        assertEquals("data.bin", row(list, 0));
        assertNull(screen.actionMode);

        // A second action mode is opened, and switching tabs must end it. The category tab
        // recounts, so Video shows 0 now that clip.mp4 is gone.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        screen.getActionBar().setSelectedNavigationItem(FileManagerTabs.DEFAULT_TAB);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(screen.actionMode);
        assertEquals("Video (0)", row(list(screen, FileManagerTabs.DEFAULT_TAB), 0));
    }

    @Test
    public void upgradeLinkIsOfferedAndOpened() {
        // With uplink5 stored, opening the screen shows a dialog whose positive button fires a
        // view intent for that link.
        AppPrefs.putString(RuntimeEnvironment.getApplication(), "uplink5", "http://127.0.0.1/app.apk");
        myfmbar screen = open(new Intent());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1/app.apk", view.getDataString());
    }
}
