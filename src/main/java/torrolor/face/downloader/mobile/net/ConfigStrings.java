/*
 * Fallback strings for fetching pages. The pattern's group 1 is the word characters after "/v/",
 * so "/v/abc_12?x" gives "abc_12". The other two values are a mobile browser user agent and the
 * app's own agent.
 */
package torrolor.face.downloader.mobile.net;

/**
 * Defaults of the page players when the server names none: the pattern that finds a video's id
 * in its page (group 1), the user agent that fetches the page, and the app's own user agent.
 */
public final class ConfigStrings {

    public static final String videoIdPattern = "/v/(\\w+)";
    public static final String userAgent =
            "Mozilla/5.0 (Linux; Android 10; Mobile) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0 Mobile Safari/537.36";
    public static final String appUserAgent = "torrolor.face.downloader/1.0 (Android)";

    private ConfigStrings() {
    }
}
