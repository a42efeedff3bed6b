package torrolor.face.downloader.mobile.scrnx;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

import torrolor.face.downloader.R;
import torrolor.face.downloader.TestServer;
import torrolor.face.downloader.roundZone;

@RunWith(RobolectricTestRunner.class)
public class FloatingIconTest {

    @Test
    public void homeMenuStartsTheFloatingIconWhoseTapOpensTheHome() {
        TestServer.baseUrl();
        roundZone home = Robolectric.buildActivity(roundZone.class).setup().get();
        shadowOf(home).getNextStartedService(); // the clipboard watcher the home starts on its own
        shadowOf(home).clickMenuItem(R.id.menu_floating_icon);
        Intent started = shadowOf(home).getNextStartedService();
        assertEquals(OVERLayout.class.getName(), started.getComponent().getClassName());

        OVERLayout service = Robolectric.buildService(OVERLayout.class, started).create().get();
        WindowManager windows = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews();
        View icon = views.get(views.size() - 1);
        icon.performClick();
        assertEquals(roundZone.class.getName(), shadowOf(service.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
