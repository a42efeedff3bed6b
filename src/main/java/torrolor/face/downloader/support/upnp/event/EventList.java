package torrolor.face.downloader.support.upnp.event;

import java.util.Vector;

/**
 * A list of events.
 */
public final class EventList extends Vector {
}
