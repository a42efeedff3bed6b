package torrolor.face.downloader.mobile.dot.dlna.control;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import torrolor.face.downloader.support.upnp.UpnpDevice;

/**
 * The renderers a running DLNAService has found, and the one the player pushes to.
 */
public final class DlnaManager {
    private static final DlnaManager INSTANCE = new DlnaManager();

    /** Filled by DLNAService's search thread, read by the player views. */
    public final List<UpnpDevice> devices = new CopyOnWriteArrayList<>();
    public UpnpDevice selectedDevice;
    private boolean searchAsked;

    public interface DlnaListener {
    }

    private DlnaManager() {
    }

    public static DlnaManager getInstance() {
        return INSTANCE;
    }

    /**
     * Forgets the devices found so far and has a running DLNAService search again at once; a
     * service started afterwards searches when it starts.
     */
    public synchronized void initialize() {
        devices.clear();
        searchAsked = true;
        notifyAll();
    }

    /**
     * DLNAService's pause between searches: up to timeout ms, over at once when initialize() was
     * called since the last pause.
     */
    public synchronized void awaitSearch(long timeout) throws InterruptedException {
        if (!searchAsked) {
            wait(timeout);
        }
        searchAsked = false;
    }
}
