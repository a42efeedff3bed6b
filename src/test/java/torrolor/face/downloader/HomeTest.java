/*
 * Exercises the home screen roundZone against TestServer: loading its six items, a search, playing
 * an item, retrying after a failed request, and bookmark categories. Each test starts from a
 * freshly built home whose first load has finished, and uses TestServer.idleUntil to wait for
 * replies. The category test writes bookmarks straight into MT through BookmarkManager and reads
 * them back through the home's category dialog.
 */
package torrolor.face.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.time.Duration;

import torrolor.face.downloader.mobile.dot.VideoPlayerActivity;
import torrolor.face.downloader.zoom.zone.recyclerview.BookmarkManager;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private roundZone home;
    private ListView list;

    @Before
    public void openHome() {
        // Called before the home is built; the URL it returns is unused.
        TestServer.baseUrl();
        home = Robolectric.buildActivity(roundZone.class).setup().get();
        list = home.findViewById(R.id.home_list);
        // The home's first load is done when six rows are listed, and every test starts from
        // there.
        assertTrue(TestServer.idleUntil(() -> list.getCount() == 6));
    }

    private String titleAt(int position) {
        // Adapter items are JSON objects; a missing title gives an empty string.
        return ((JSONObject) list.getAdapter().getItem(position)).optString("title");
    }

    @Test
    public void launcherOpensTheHome() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(home.getPackageName());
        String launcher = home.getPackageManager().queryIntentActivities(launch, 0).get(0).activityInfo.name;
        // The launcher entry is the splash screen, not the home itself.
        assertEquals(SplashScreen.class.getName(), launcher);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Two seconds of clock time is long enough for the splash to start roundZone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(roundZone.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void searchListsTheMatchingItems() {
        ((EditText) home.findViewById(R.id.search_input)).setText("valley");
        home.findViewById(R.id.search_button).performClick();
        assertTrue(TestServer.idleUntil(() -> list.getCount() == 2));
        assertEquals("Green Valley Timelapse", titleAt(0));
        assertEquals(View.VISIBLE, home.findViewById(R.id.design_button).getVisibility());
    }

    @Test
    public void playOfAListedItemOpensThePlayerWithTheServersPlaylist() {
        list.getAdapter().getView(0, null, list).findViewById(R.id.row_play).performClick();
        // The test polls rather than checking at once, since the player may be started only after
        // a server reply.
        assertTrue(TestServer.idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null));
        Intent player = shadowOf(home).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        // videourl holds the playlist Base64-encoded; flag 0 means default decoding.
        String playlist = new String(android.util.Base64.decode(player.getStringExtra("videourl"), 0));
        assertTrue(playlist.contains("v1001"));
    }

    @Test
    public void failedRequestShowsRetryWhoseClickRunsItAgain() {
        // Feeds the handler a failure directly, a message with what 1 and an IOException as obj,
        // for the query "tide".
        new SearchReplyHandler(home, "tide").handleMessage(Message.obtain(null, 1, new IOException("refused")));
        View retry = home.findViewById(R.id.retry_view);
        assertEquals(View.VISIBLE, retry.getVisibility());

        // The click hides the retry view and sends the "tide" search again, which finds one item.
        retry.performClick();
        assertEquals(View.GONE, retry.getVisibility());
        assertTrue(TestServer.idleUntil(() -> list.getCount() == 1));
        assertEquals("Evening Tide", titleAt(0));
    }

    @Test
    public void addedCategoryListsAndDeletesItsBookmarksThroughTheCategoryDialog() {
        shadowOf(home).clickMenuItem(R.id.menu_add_category);
        AlertDialog add = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's first text field is found by walking its views.
        findEditText(add.getWindow().getDecorView()).setText("Favourites");
        add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        BookmarkManager bookmarks = new BookmarkManager(home);
        bookmarks.open();
        // Bookmarks are written straight into MT: one in Favourites and one with no category.
        bookmarks.addBookmark("Kept video", "v1002", "2022-02-03", "http://127.0.0.1/v/v1002", "video", "Favourites");
        bookmarks.addBookmark("Loose song", "m2002", "2021-03-17", "http://127.0.0.1/m2002.wav", "music", null);

        // Spinner position 1 is the new Favourites category; position 0 is the no-category choice,
        // for which category_open is hidden.
        Dialog dialog = openCategoryDialog(1);
        dialog.findViewById(R.id.category_open).performClick();
        assertEquals(1, list.getCount());
        assertEquals("Kept video", titleAt(0));

        dialog = openCategoryDialog(0);
        assertEquals(View.GONE, dialog.findViewById(R.id.category_open).getVisibility());
        // none_open lists the bookmarks whose category is null.
        dialog.findViewById(R.id.none_open).performClick();
        assertEquals("Loose song", titleAt(0));

        // Deleting Favourites leaves one spinner entry and one of the two bookmarks, so the
        // category's bookmark went with it.
        openCategoryDialog(1).findViewById(R.id.category_delete).performClick();
        assertEquals(1, openCategoryDialog(0).<Spinner>findViewById(R.id.category_spinner).getCount());
        assertEquals(1, bookmarks.queryAll().getCount());
    }

    private Dialog openCategoryDialog(int position) {
        shadowOf(home).clickMenuItem(R.id.menu_categories);
        Dialog dialog = ShadowDialog.getLatestDialog();
        Spinner spinner = dialog.findViewById(R.id.category_spinner);
        // Idling lets the spinner's selection callback run before the dialog's buttons are used.
        spinner.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private static EditText findEditText(View view) {
        // Searches depth first and returns the first EditText it meets, or null when there is
        // none.
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
