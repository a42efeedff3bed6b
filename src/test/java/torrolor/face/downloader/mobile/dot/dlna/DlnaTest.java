/*
 * Tests device discovery, pushing a URL and stopping playback, and subscription-header defaults,
 * all against a RendererStandIn whose SSDP port is given through the dlna.ssdp property. Setup
 * initializes DlnaManager before starting DLNAService, as the player screens do; teardown destroys
 * the service, stops the renderer and clears the property.
 */
package torrolor.face.downloader.mobile.dot.dlna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import renderer.RendererStandIn;
import torrolor.face.downloader.mobile.dot.dlna.control.DlnaManager;
import torrolor.face.downloader.mobile.dot.dlna.control.DlnaPusherImpl;
import torrolor.face.downloader.mobile.dot.dlna.service.DLNAService;
import torrolor.face.downloader.support.upnp.UpnpDevice;
import torrolor.face.downloader.support.upnp.event.SubscriptionHeaders;

@RunWith(RobolectricTestRunner.class)
public class DlnaTest {
    private RendererStandIn tv;
    private ServiceController<DLNAService> service;

    @Before
    public void startRendererAndService() throws Exception {
        tv = new RendererStandIn("Living Room TV").start(0);
        System.setProperty("dlna.ssdp", "127.0.0.1:" + tv.ssdpPort());
        // as the player screens do: initialize the manager, then start the service
        DlnaManager.getInstance().initialize();
        service = Robolectric.buildService(DLNAService.class).create().startCommand(0, 1);
    }

    @After
    public void stop() {
        service.destroy();
        tv.stop();
        System.clearProperty("dlna.ssdp");
    }

    /**
     * Polls the shared device list every 50 ms for up to 10 s, then requires exactly one device.
     */
    private static UpnpDevice firstDevice() throws InterruptedException {
        List<UpnpDevice> devices = DlnaManager.getInstance().devices;
        for (long end = System.currentTimeMillis() + 10000;
                devices.isEmpty() && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
        }
        assertEquals(1, devices.size());
        return devices.get(0);
    }

    @Test
    public void serviceFindsTheRendererAndListsItByName() throws Exception {
        UpnpDevice device = firstDevice();
        assertEquals("Living Room TV", device.getName());
        assertEquals(tv.location(), device.getLocation());
    }

    @Test
    public void initializeMakesTheRunningServiceSearchAgainAtOnce() throws Exception {
        firstDevice();
        // A fresh initialize while the service runs must lead to a device being listed again
        // within 5 seconds.
        DlnaManager.getInstance().initialize();
        long start = System.currentTimeMillis();
        firstDevice();
        assertTrue(System.currentTimeMillis() - start < 5000);
    }

    @Test
    public void pushSendsTheUrlAndPlayThenExitSendsStop() throws Exception {
        UpnpDevice device = firstDevice();
        // The query with & checks that the URL reaches the renderer unchanged.
        String url = "http://127.0.0.1:8089/media/v1001.avi?a=1&b=2";

        assertTrue(new DlnaPusherImpl().push(device, url));
        assertEquals(url, tv.lastUri());
        assertEquals("PLAYING", tv.state());

        assertTrue(new DlnaPusherImpl().exit(device));
        assertEquals("STOPPED", tv.state());
    }

    @Test
    public void aRefusingOrGoneRendererGivesFalse() throws Exception {
        UpnpDevice device = firstDevice();
        // A refusing renderer makes push return false and leaves it at NO_MEDIA_PRESENT; once it
        // is stopped, exit also returns false.
        tv.setRefuse(true);
        assertFalse(new DlnaPusherImpl().push(device, "http://127.0.0.1:8089/media/v1001.avi"));
        assertEquals("NO_MEDIA_PRESENT", tv.state());

        tv.stop();
        assertFalse(new DlnaPusherImpl().exit(device));
    }

    @Test
    public void absentSubscriptionHeadersReadAsEmpty() {
        // With no headers received, the sid is empty and the timeout is -1.
        SubscriptionHeaders headers = new SubscriptionHeaders();
        assertEquals("", headers.getSid());
        assertEquals(-1, headers.getTimeout());
    }
}
