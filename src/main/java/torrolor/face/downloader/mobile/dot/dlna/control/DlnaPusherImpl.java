package torrolor.face.downloader.mobile.dot.dlna.control;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import torrolor.face.downloader.mobile.dot.dlna.push.DlnaPusher;
import torrolor.face.downloader.support.upnp.UpnpDevice;
import torrolor.face.downloader.support.xml.XmlElement;

/**
 * Sends AVTransport actions as SOAP requests to the device's control URL; an action counts as
 * accepted when the renderer answers 200.
 */
public class DlnaPusherImpl implements DlnaPusher {

    @Override
    public boolean push(UpnpDevice device, String url) {
        XmlElement setUri = action("SetAVTransportURI");
        setUri.setChildText("CurrentURI", url);
        setUri.setChildText("CurrentURIMetaData", "");
        XmlElement play = action("Play");
        play.setChildText("Speed", "1");
        return send(device, setUri) && send(device, play);
    }

    @Override
    public boolean exit(UpnpDevice device) {
        return send(device, action("Stop"));
    }

    private static XmlElement action(String name) {
        XmlElement action = new XmlElement();
        action.setQualifiedName("u", name);
        action.setNamespace("u", UpnpDevice.AV_TRANSPORT);
        action.setChildText("InstanceID", "0");
        return action;
    }

    private static boolean send(UpnpDevice device, XmlElement action) {
        XmlElement envelope = new XmlElement("s:Envelope");
        envelope.setNamespace("s", "http://schemas.xmlsoap.org/soap/envelope/");
        envelope.setAttribute("s:encodingStyle", "http://schemas.xmlsoap.org/soap/encoding/");
        XmlElement body = new XmlElement("s:Body");
        body.addChild(action);
        envelope.addChild(body);
        String actionName = action.name.substring(action.name.indexOf(':') + 1);
        byte[] data = ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + envelope)
                .getBytes(StandardCharsets.UTF_8);
        try {
            HttpURLConnection connection =
                    (HttpURLConnection) new URL(device.getControlUrl()).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/xml; charset=\"utf-8\"");
            connection.setRequestProperty("SOAPACTION",
                    "\"" + UpnpDevice.AV_TRANSPORT + "#" + actionName + "\"");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(data);
            }
            int code = connection.getResponseCode();
            connection.disconnect();
            return code == HttpURLConnection.HTTP_OK;
        } catch (IOException e) {
            return false;
        }
    }
}
