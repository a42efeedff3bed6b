/*
 * Checks the browser activity bwhandler and the ways into it: opentit, roundZone's menu, a stored
 * bookmark and the OVERLayout service's floating icon. Most tests build the browser from the
 * intent the previous screen actually started, via follow(), so they also check how callers
 * address it. ShadowWebView records loaded URLs and data without rendering, and the callbacks a
 * real page would trigger are fired by hand.
 */
package torrolor.face.downloader.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import torrolor.face.downloader.R;
import torrolor.face.downloader.SplashScreen;
import torrolor.face.downloader.TestServer;
import torrolor.face.downloader.main.lib.views.BrowserWebView;
import torrolor.face.downloader.mobile.AppPrefs;
import torrolor.face.downloader.mobile.download.DownloadPaths;
import torrolor.face.downloader.roundZone;
import torrolor.face.downloader.zoom.zone.recyclerview.BookmarkManager;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest {

    private String base;

    @Before
    public void startServer() {
        // Each test needs the server address, and the first call also starts the server.
        base = TestServer.baseUrl();
    }

    /** Opens the browser as the given screen starts it. */
    private static bwhandler follow(android.app.Activity from) {
        Intent started = shadowOf(from).getNextStartedActivity();
        // Fails before building anything if the caller started some other activity.
        assertEquals(bwhandler.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(bwhandler.class, started).setup().get();
    }

    private static ShadowWebView page(bwhandler browser) {
        return shadowOf((BrowserWebView) browser.findViewById(R.id.browser_page));
    }

    private bwhandler openOn(String url) {
        // An ACTION_VIEW intent with the URL as data, the second route into opentit.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        return follow(Robolectric.buildActivity(opentit.class, link).setup().get());
    }

    @Test
    public void opentitOpensTheBrowserOnTheUrlItIsGiven() {
        // The WEBBR action carries the address in the url extra. opentit starts the browser on it
        // and finishes itself.
        Intent webbr = new Intent("torrolor.face.downloader.WEBBR").putExtra("url", base + "/v/v1002");
        opentit trampoline = Robolectric.buildActivity(opentit.class, webbr).setup().get();
        assertEquals(base + "/v/v1002", page(follow(trampoline)).getLastLoadedUrl());
        assertTrue(trampoline.isFinishing());

        assertEquals(base + "/v/v1001", page(openOn(base + "/v/v1001")).getLastLoadedUrl());
    }

    @Test
    public void homeMenuOpensTheBrowserWithProgressTitleAndHistory() {
        roundZone home = Robolectric.buildActivity(roundZone.class).setup().get();
        // Even with web_u pointing at a video page, the menu opens the browser on base + /feed.
        AppPrefs.putString(home, "web_u", base + "/v/v1003");
        shadowOf(home).clickMenuItem(R.id.menu_browser);
        bwhandler browser = follow(home);
        BrowserWebView view = browser.findViewById(R.id.browser_page);
        ShadowWebView page = shadowOf(view);
        assertEquals(base + "/feed", page.getLastLoadedUrl());

        // ShadowWebView loads nothing, so the client callbacks are fired manually. The following
        // loadUrl then shows progress 100, hides prstat and uses the URL as the activity title.
        page.performSuccessfulPageLoadClientCallbacks();
        view.loadUrl(base + "/v/v1001");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(100, browser.<ProgressBar>findViewById(R.id.webpgbar).getProgress());
        assertEquals(View.GONE, browser.findViewById(R.id.prstat).getVisibility());
        assertEquals(base + "/v/v1001", browser.getTitle().toString());

        // Two history entries let the first back press step back within the page and the second
        // finish the activity.
        page.pushEntryToHistory(base + "/feed");
        page.pushEntryToHistory(base + "/v/v1001");
        browser.onBackPressed();
        assertEquals(base + "/feed", view.getUrl());
        assertFalse(browser.isFinishing());
        browser.onBackPressed();
        assertTrue(browser.isFinishing());
    }

    @Test
    public void bookmarkedPageIsListedAfterARestartAndOpens() {
        bwhandler browser = openOn(base + "/v/v1002");
        // The bookmark is added and the activity finished. A new instance built without an intent
        // must still list it, so bookmarks are stored beyond the activity.
        shadowOf(browser).clickMenuItem(R.id.bw_add_bookmark);
        browser.finish();

        bwhandler restarted = Robolectric.buildActivity(bwhandler.class).setup().get();
        shadowOf(restarted).clickMenuItem(R.id.bw_bookmarks);
        // The bookmark list is the latest dialog, and choosing its only row loads the saved URL.
        AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(1, list.getListView().getCount());
        shadowOf(list).clickOnItem(0);
        assertEquals(base + "/v/v1002", page(restarted).getLastLoadedUrl());
    }

    @Test
    public void savedBookmarksPageListsTheTableAndIsCleared() {
        bwhandler browser = openOn(base + "/feed");
        // A BookmarkManager opened on the browser's context writes the row that the saved page
        // then shows.
        BookmarkManager saved = new BookmarkManager(browser);
        saved.open();
        saved.addBookmark("Kept video", "v1001", "2022-02-03", base + "/v/v1001", "video", null);

        shadowOf(browser).clickMenuItem(R.id.bw_saved_page);
        // The saved page is generated HTML passed to loadDataWithBaseURL. Its anchor carries the
        // URL, and the title text appears elsewhere in the markup.
        String html = page(browser).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("<a href=\"" + base + "/v/v1001\"></a>") && html.contains("Kept video"));

        // Clearing regenerates the page without the entry and leaves the table empty.
        shadowOf(browser).clickMenuItem(R.id.bw_clear_saved);
        assertFalse(page(browser).getLastLoadDataWithBaseURL().data.contains("Kept video"));
        assertEquals(0, saved.queryAll().getCount());
    }

    @Test
    public void overlayIconDraggedMovesAndOnlyATapOpensTheApp() {
        // Creating the service adds views to the window manager, and the icon is the last one
        // added.
        Service overlay = Robolectric.buildService(torrolor.face.downloader.main.lib.mob.OVERLayout.class).create().get();
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(overlay.getSystemService(Context.WINDOW_SERVICE))).getViews();
        View icon = views.get(views.size() - 1);
        // A drag from x 10 to x 50 leaves the layout x at 40, matching the 50 - 10 moved, and
        // starts no activity.
        touch(icon, MotionEvent.ACTION_DOWN, 10);
        touch(icon, MotionEvent.ACTION_MOVE, 50);
        touch(icon, MotionEvent.ACTION_UP, 50);
        assertEquals(40, ((WindowManager.LayoutParams) icon.getLayoutParams()).x);
        assertNull(shadowOf(overlay.getApplication()).getNextStartedActivity());

        // Down and up at the same x count as a tap, which starts SplashScreen through the
        // application.
        touch(icon, MotionEvent.ACTION_DOWN, 50);
        touch(icon, MotionEvent.ACTION_UP, 50);
        assertEquals(SplashScreen.class.getName(), shadowOf(overlay.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    private static void touch(View icon, int action, float x) {
        // Down time and event time are 0 and y stays 10, so only the action and x differ between
        // calls.
        icon.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pageDownloadLinkIsListedAndDownloaded() {
        bwhandler browser = openOn(base + "/v/v1001");
        // The links dialog appears only after background work finishes, hence the wait before
        // reading it.
        shadowOf(browser).clickMenuItem(R.id.bw_download_links);
        assertTrue(TestServer.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog));
        AlertDialog links = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(1, links.getListView().getCount());
        // A row view is built through the adapter to read its texts: the file name as name and the
        // media URL as status.
        View row = links.getListView().getAdapter().getView(0, null, links.getListView());
        assertEquals("v1001.avi", ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertEquals(base + "/media/v1001.avi", ((TextView) row.findViewById(R.id.status)).getText().toString());
        shadowOf(links).clickOnItem(0);
        // Choosing the row writes into DownloadPaths.downloadDir, and any written byte satisfies
        // the wait.
        File copy = new File(DownloadPaths.downloadDir, "v1001.avi");
        assertTrue(TestServer.idleUntil(() -> copy.length() > 0));
    }
}
