/*
 * Follows the floating icon from the home screen's menu to the OVERLayout service and checks its
 * touch handling. The service is created from the intent the menu started, and its icon is the
 * last view added to the window manager. Synthetic touch events then tell a drag, which only moves
 * the icon, from a tap, which opens the home screen.
 */
package torrolor.face.downloader.mobile.scrnx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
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
        // The view added to the window last is taken as the icon.
        View icon = views.get(views.size() - 1);

        // a drag moves the icon under the finger and opens nothing
        long t = SystemClock.uptimeMillis();
        icon.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        icon.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 40, 30, 0));
        icon.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 40, 30, 0));
        // Runs work posted to the main looper, so any activity started by the touch would show up
        // before the null check.
        shadowOf(Looper.getMainLooper()).idle();
        // A drag from (10,10) to (40,30) moves 30 px across, and the icon's window x must end at
        // 30.
        assertEquals(30, ((WindowManager.LayoutParams) icon.getLayoutParams()).x);
        assertNull(shadowOf(service.getApplication()).getNextStartedActivity());

        // A click with no movement is what opens the home activity.
        icon.performClick();
        assertEquals(roundZone.class.getName(), shadowOf(service.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
