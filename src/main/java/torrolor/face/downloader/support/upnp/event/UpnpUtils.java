package torrolor.face.downloader.support.upnp.event;

public final class UpnpUtils {
    /**
     * Converts a numeric timeout to a string for inclusion in an HTTP header value.
     *
     * @param timeout the timeout in seconds, or -1 for "infinite".
     * @return the formatted timeout string.
     */
    public static final String formatTimeout(long timeout) {
        // Only exactly -1 maps to "infinite". Other negatives are formatted as they are, so -5
        // gives "Second--5".
        if (timeout == -1) {
            return "infinite";
        }
        return "Second-" + Long.toString(timeout);
    }

    /**
     * Parse a timeout string in the form "Second-&lt;num&gt;" or "Infinite" and return
     * the time in seconds. If the timeout is "Infinite", -1 is returned. If the timeout
     * can be parsed into a number, return that number, otherwise return -1.
     *
     * @param timeout the timeout string from a HTTP header.
     * @return the number of seconds in the timeout.
     */
    public static final long parseTimeout(String timeout) {
        // Parsing starts just after the first '-'. "Second-1800" gives 1800. "Infinite" fails to
        // parse and gives -1. With no '-' the index becomes 0 and the whole string is parsed, so
        // "300" gives 300.
        int index = timeout.indexOf('-');
        long seconds = -1;
        try {
            index++;
            seconds = Long.parseLong(timeout.substring(index, timeout.length()));
        } catch (Exception e) {
        }
        return seconds;
    }

    /**
     * Converts a SID string to an SID for HTTP.
     *
     * @param sid the SID
     * @return the HTTP SID
     */
    public static final String toUuid(String sid) {
        return "uuid:" + sid;
    }

    /**
     * Strips "uuid:" from a String
     *
     * @param s the SID or UDN assumed to be in the form "uuid:string".
     * @return the string or sid without the leading "uuid:".
     */
    public static final String stripUuid(String s) {
        if (s == null) {
            return "";
        }
        if (!s.startsWith("uuid:")) {
            return s;
        }
        // 5 is the length of "uuid:". The match is case-sensitive, so "UUID:x" is returned
        // unchanged.
        return s.substring(5, s.length());
    }
}
