/*
 * Declares an empty final class with no fields or methods.
 */
package torrolor.face.downloader.support.upnp.event;

public final class HandlerHolder {
}
