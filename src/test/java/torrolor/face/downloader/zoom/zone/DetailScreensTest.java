package torrolor.face.downloader.zoom.zone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.Preference;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import torrolor.face.downloader.R;
import torrolor.face.downloader.TestServer;
import torrolor.face.downloader.roundZone;

/** The video and music detail screens and the settings, opened from the home as a user would. */
@RunWith(RobolectricTestRunner.class)
public class DetailScreensTest {

    private roundZone home;
    private ListView list;

    @Before
    public void openHome() {
        TestServer.baseUrl();
        home = Robolectric.buildActivity(roundZone.class).setup().get();
        list = home.findViewById(R.id.home_list);
        assertTrue(TestServer.idleUntil(() -> list.getCount() == 6));
    }

    @Test
    public void settingsFromTheMenuAddShortcutsAndSaveReturnsHome() {
        shadowOf(home).clickMenuItem(R.id.menu_settings);
        Intent opened = shadowOf(home).getNextStartedActivity();
        setljxdkc settings = Robolectric.buildActivity(setljxdkc.class, opened).setup().get();

        ListView prefs = settings.getListView();
        ListAdapter adapter = prefs.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if ("shortcut".equals(((Preference) adapter.getItem(i)).getKey())) {
                prefs.performItemClick(adapter.getView(i, null, prefs), i, adapter.getItemId(i));
            }
        }
        List<String> shortcuts = new ArrayList<String>();
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(sent.getAction())) {
                shortcuts.add(sent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
            }
        }
        assertEquals(List.of(settings.getString(R.string.app_browser), settings.getString(R.string.filemanager),
                settings.getString(R.string.webbrowser)), shortcuts);

        shadowOf(settings).clickMenuItem(0);
        Intent back = shadowOf(settings).getNextStartedActivity();
        assertEquals(roundZone.class.getName(), back.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }
}
