/*
 * Builds a SUBSCRIBE request from a URI and a case-insensitive header map, writes it over a plain
 * socket and parses the reply head into a HeaderMap. Callers fill it with setUri, setHost and
 * setHeader, or copy another list with set, and then call send. The headers go out in the map's
 * case-insensitive name order. An absent header reads as an empty string, and
 * getEnclosedHeaderValue strips wrapping delimiters from a value.
 */
package torrolor.face.downloader.support.http;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Headers of a request for a URI that can send themselves and return the reply's headers.
 * A header asked for and absent reads "".
 */
public class HeaderList {
    private final HeaderMap headers = new HeaderMap();
    /**
     * The request-line target stays "/" until setUri is called.
     */
    private String uri = "/";
    /**
     * set copies requestHost and requestPort, but send does not read them; it takes host and port
     * as arguments.
     */
    protected String requestHost = "";
    protected int requestPort = 80;

    public HeaderList() {
    }

    public void set(HeaderList h) {
        // Entries are added to this list's map. Headers already set here and absent from h are
        // kept, and names that match without regard to case are replaced.
        headers.headers.putAll(h.headers.headers);
        uri = h.uri;
        requestHost = h.requestHost;
        requestPort = h.requestPort;
    }

    /**
     * @param pathOnly whether an absolute URI is cut to its path and query for the request line
     */
    public void setUri(String uri, boolean pathOnly) {
        if (pathOnly && UrlHelper.isAbsoluteUrl(uri)) {
            try {
                URL u = new URL(uri);
                uri = u.getFile().isEmpty() ? "/" : u.getFile();
            } catch (IOException e) {
                // not a URL after all: sent as given
            }
        }
        this.uri = uri;
    }

    public void setHost(String host, int port) {
        // The port is always written: ("h", 8080) gives "h:8080". An existing Host header with any
        // casing is replaced.
        setHeader("HOST", host + ":" + port);
    }

    public void setContentLength(long length) {
        setHeader("CONTENT-LENGTH", Long.toString(length));
    }

    public void setHeader(String name, String value) {
        headers.setHeader(name, value);
    }

    public void setHeaders(HeaderMap h) {
        headers.headers.putAll(h.headers);
    }

    public String getHeaderValue(String name) {
        return headers.getHeaderValue(name);
    }

    /**
     * The header's value without the given enclosing strings, e.g. "&lt;http://a/&gt;" with "&lt;"
     * and "&gt;" gives "http://a/".
     */
    public String getEnclosedHeaderValue(String name, String open, String close) {
        String value = getHeaderValue(name).trim();
        if (value.startsWith(open) && value.endsWith(close)
                && value.length() >= open.length() + close.length()) {
            value = value.substring(open.length(), value.length() - close.length());
        }
        return value;
    }

    /**
     * Sends the request (a GENA SUBSCRIBE: subscriptions are the requests built on this class)
     * to host:port and returns the reply's headers, empty when the host cannot be reached.
     */
    public HeaderMap send(String host, int port) {
        StringBuilder request = new StringBuilder("SUBSCRIBE " + uri + " HTTP/1.1\r\n");
        for (Map.Entry<String, String> e : headers.headers.entrySet()) {
            request.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
        }
        request.append("\r\n");
        try (Socket socket = new Socket()) {
            // The connect and each read are limited to 5000 ms. A timeout is an IOException and
            // gives an empty map.
            socket.connect(new InetSocketAddress(host, port), 5000);
            socket.setSoTimeout(5000);
            OutputStream out = socket.getOutputStream();
            out.write(request.toString().getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
            StringBuilder head = new StringBuilder();
            // Reading stops at the blank line that ends the head, or at the end of the stream. Any
            // body is left unread and closes with the socket.
            for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                head.append(line).append("\r\n");
            }
            return HeaderMap.parse(head.toString());
        } catch (IOException e) {
            return new HeaderMap();
        }
    }
}
