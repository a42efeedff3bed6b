package torrolor.face.downloader.main.lib.views;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The browser's page view; BrowserChromeClient marks it while a page video is full screen.
 */
public class BrowserWebView extends WebView {

    public boolean isVideoFullscreen;

    public BrowserWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
