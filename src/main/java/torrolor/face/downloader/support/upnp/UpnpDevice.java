/*
 * Fetches a UPnP device description over HTTP and parses it with the DOM parser. It keeps the
 * friendly name, URLBase and the control URL of the first AVTransport service. That URL is
 * resolved against URLBase, or against the description's own location when URLBase is absent. load
 * is the only way to build an instance, so a returned device always has a non-null control URL.
 */
package torrolor.face.downloader.support.upnp;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A media renderer read from the description XML at its SSDP LOCATION: its friendly name, base URL
 * and the absolute control URL of its AVTransport service.
 */
public final class UpnpDevice {
    public static final String AV_TRANSPORT = "urn:schemas-upnp-org:service:AVTransport:1";

    private final String location;
    private String name = "";
    private String baseUrl = "";
    private String controlUrl;

    private UpnpDevice(String location) {
        this.location = location;
    }

    /**
     * Reads the description at location; null when it names no AVTransport service.
     */
    public static UpnpDevice load(String location) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(location).openConnection();
        // Both limits are 5000 ms. A timeout or HTTP error leaves load as an exception.
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        Document doc;
        try (InputStream in = connection.getInputStream()) {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
        } finally {
            // disconnect runs even when parsing fails, after try-with-resources has closed the
            // stream.
            connection.disconnect();
        }
        UpnpDevice device = new UpnpDevice(location);
        device.name = text(doc.getDocumentElement(), "friendlyName");
        device.baseUrl = text(doc.getDocumentElement(), "URLBase");
        URL base = new URL(device.baseUrl.isEmpty() ? location : device.baseUrl);
        NodeList services = doc.getElementsByTagName("service");
        // Services of every embedded device are scanned in document order, and the first
        // AVTransport match wins.
        for (int i = 0; i < services.getLength(); i++) {
            Element service = (Element) services.item(i);
            if (AV_TRANSPORT.equals(text(service, "serviceType"))) {
                device.controlUrl = new URL(base, text(service, "controlURL")).toString();
                return device;
            }
        }
        return null;
    }

    private static String text(Element parent, String tag) {
        NodeList nodes = parent.getElementsByTagName(tag);
        // A missing tag gives ""; otherwise the first match's text is returned, trimmed.
        return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent().trim();
    }

    public String getName() {
        return name;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getLocation() {
        return location;
    }

    /**
     * The device read from the description's root; only root devices are kept.
     */
    public UpnpDevice getRootDevice() {
        return this;
    }

    /** Absolute URL that AVTransport actions are posted to. */
    public String getControlUrl() {
        return controlUrl;
    }
}
