/*
 * Opens WebActivity from the home menu before each test and checks its AdvancedWebView through
 * Robolectric's ShadowWebView. It covers the first asset page and its headers, the feedback when a
 * page finishes, the error page on a failed load, and how downloads are routed. Downloads pass
 * through a chooser dialog: the neutral button hands the request to the system DownloadManager,
 * and the positive button saves a copy in DownloadPaths.downloadDir. openFromTheHomeMenu sets the
 * fields every test uses.
 */
package torrolor.face.downloader.widgetwebcustomadvance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.util.Pair;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.net.URLEncoder;

import torrolor.face.downloader.R;
import torrolor.face.downloader.TestServer;
import torrolor.face.downloader.mobile.download.DownloadPaths;
import torrolor.face.downloader.roundZone;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    private String base;
    private WebActivity web;
    private AdvancedWebView view;
    private ShadowWebView page;

    @Before
    public void openFromTheHomeMenu() {
        base = TestServer.baseUrl();
        roundZone home = Robolectric.buildActivity(roundZone.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.menu_webapp);
        Intent started = shadowOf(home).getNextStartedActivity();
        web = Robolectric.buildActivity(WebActivity.class, started).setup().get();
        view = web.findViewById(R.id.webview);
        page = shadowOf(view);
    }

    @Test
    public void webAppLoadsItsPageAndReportsThePagesItOpens() {
        // The first load is the bundled asset page with an empty ux query.
        assertEquals("file:///android_asset/jsonhtml.html?ux=", page.getLastLoadedUrl());
        assertEquals("", page.getLastAdditionalHttpHeaders().get("X-Requested-With"));

        // Runs the client's callbacks for the first page finishing before another page is loaded.
        page.performSuccessfulPageLoadClientCallbacks();
        view.loadUrl(base + "/v/v1001");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Finished loading", ShadowToast.getTextOfLatestToast());
        // The subtitle is the loaded URL followed by one space.
        assertEquals(base + "/v/v1001 ", web.getActionBar().getSubtitle().toString());
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void failingLoadShowsTheErrorPage() throws Exception {
        String url = base + "/v/v1001";
        // Calls onReceivedError directly with code -6 and its description, as a refused connection
        // would.
        page.getWebViewClient().onReceivedError(view, -6, "net::ERR_CONNECTION_REFUSED", url);

        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The error page gets the code, error and url as URL-encoded query parameters.
        assertEquals("file:///android_asset/xmlerr.html?code=-6&error=net%3A%3AERR_CONNECTION_REFUSED&url="
                + URLEncoder.encode(url, "UTF-8"), page.getLastLoadedUrl());
    }

    @Test
    public void downloadGoesToTheManagerTheUserPicks() {
        String url = base + "/media/v1002.avi";
        // The Content-Disposition header supplies clip.avi, which must become the request's title.
        page.getDownloadListener().onDownloadStart(url, "TestAgent", "attachment; filename=\"clip.avi\"", "video/x-msvideo", 0);
        pick(DialogInterface.BUTTON_NEUTRAL);
        ShadowDownloadManager system = shadowOf((DownloadManager) web.getSystemService(Context.DOWNLOAD_SERVICE));
        assertTrue(TestServer.idleUntil(() -> system.getRequestCount() == 1));
        ShadowDownloadManager.ShadowRequest request = shadowOf(system.getRequest(0));
        assertEquals(url, request.getUri().toString());
        assertEquals("clip.avi", request.getTitle().toString());
        // The request must carry the header NEXTONE with the value true.
        assertTrue(request.getRequestHeaders().contains(Pair.create("NEXTONE", "true")));

        // With no disposition or MIME type, the title must come from the URL's last path segment,
        // v1003.avi.
        page.getDownloadListener().onDownloadStart(base + "/media/v1003.avi", "TestAgent", null, null, 0);
        pick(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(TestServer.idleUntil(() -> system.getRequestCount() == 2));
        assertEquals("v1003.avi", shadowOf(system.getRequest(1)).getTitle().toString());

        page.getDownloadListener().onDownloadStart(url, "TestAgent", "attachment; filename=\"clip.avi\"", "video/x-msvideo", 0);
        pick(DialogInterface.BUTTON_POSITIVE);
        // The positive button writes the file into the download folder under the name from the
        // disposition.
        File copy = new File(DownloadPaths.downloadDir, "clip.avi");
        assertTrue(TestServer.idleUntil(() -> copy.length() > 0));

        Dialog last = ShadowDialog.getLatestDialog();
        // An APK download must open no dialog, so the latest dialog stays the earlier one.
        page.getDownloadListener().onDownloadStart(base + "/media/app.apk", "TestAgent", null, "application/vnd.android.package-archive", 0);
        assertSame(last, ShadowDialog.getLatestDialog());
    }

    /**
     * Clicks the latest dialog's button, then runs the main looper so the click's work is done
     * before the asserts.
     */
    private static void pick(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
