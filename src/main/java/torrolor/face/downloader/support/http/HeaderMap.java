/*
 * Keeps header pairs in a TreeMap ordered by String.CASE_INSENSITIVE_ORDER, so "Sid" and "SID" are
 * one key and the later put wins. HeaderList reads and writes the headers field directly from the
 * same package.
 */
package torrolor.face.downloader.support.http;

import java.util.Map;
import java.util.TreeMap;

/**
 * HTTP headers of a reply, looked up by name regardless of case. A header asked for and absent
 * reads "".
 */
public class HeaderMap {
    final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    public HeaderMap() {
    }

    public HeaderMap(HeaderMap h) {
        headers.putAll(h.headers);
    }

    /**
     * Reads the "Name: value" lines of a reply head; the status line and blank lines have no
     * colon-separated name and are skipped.
     */
    public static HeaderMap parse(String head) {
        HeaderMap map = new HeaderMap();
        for (String line : head.split("\r?\n")) {
            int colon = line.indexOf(':');
            // colon > 0 also skips lines that begin with a colon. Only the first colon splits, so
            // "SID: uuid:1" gives name "SID" and value "uuid:1".
            if (colon > 0 && !line.startsWith("HTTP/")) {
                map.setHeader(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
            }
        }
        return map;
    }

    public void setHeader(String name, String value) {
        headers.put(name, value);
    }

    public String getHeaderValue(String name) {
        String value = headers.get(name);
        return value == null ? "" : value;
    }
}
