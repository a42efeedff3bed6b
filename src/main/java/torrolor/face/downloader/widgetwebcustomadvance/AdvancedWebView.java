/*
 * Extends WebView so that one WebViewListener hears page start, finish, errors, progress, link
 * requests and downloads. Clients passed to setWebViewClient and setWebChromeClient are only
 * stored, and the internal clients installed by finishSetup call them. setListener must come
 * first, because every callback calls the listener directly. The setup methods and finishSetup
 * follow, and loadUrl always sends the headers from addHttpHeader. A file chooser request starts
 * an Activity and completes through onActivityResult, which the host Activity has to forward.
 */
package torrolor.face.downloader.widgetwebcustomadvance;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.Map;

/**
 * A WebView that reports loading, progress, errors, link requests and downloads to one
 * WebViewListener. Clients set on it later are called from its own ones, so the listener still
 * hears every page.
 */
public class AdvancedWebView extends WebView {

    /**
     * onUrlRequested fires for every link navigation, including ones the custom client then
     * overrides.
     */
    public interface WebViewListener {
        void onLoadStarted();

        void onLoadFinished();

        void onLoadProgress(int progress);

        void onPageError(int code, String message, String failingUrl);

        void onUrlRequested(String url);

        void onDownloadRequested(String url, String mimetype, String contentDisposition, String userAgent);
    }

    /**
     * onActivityResult matches this code to tell the chooser's result apart from others.
     */
    private static final int REQUEST_CODE_FILE_PICKER = 51426;

    private Activity activity;
    private WebViewListener listener;
    /**
     * The client is held here instead of being passed to WebView, so the internal clients can call
     * it after notifying the listener.
     */
    private WebViewClient customWebViewClient;
    private WebChromeClient customWebChromeClient;
    /**
     * The chooser callback waiting for a result; at most one is pending at a time.
     */
    private ValueCallback<Uri[]> fileUploadCallback;
    /**
     * Sent with every loadUrl(String) call; headers added later apply only to later loads.
     */
    private final Map<String, String> httpHeaders = new HashMap<String, String>();

    public AdvancedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(Activity activity, WebViewListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void setupView() {
        setFocusable(true);
        setFocusableInTouchMode(true);
        setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long length) {
                // The length is dropped, and the arguments are reordered to the listener's (url,
                // mimetype, disposition, agent).
                listener.onDownloadRequested(url, mimetype, contentDisposition, userAgent);
            }
        });
    }

    public void setupSettings(WebSettings settings) {
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
    }

    public void setupGlobal() {
        CookieManager.getInstance().setAcceptCookie(true);
    }

    /** Puts the view's own clients in place; they hand every call on to the clients set later. */
    public void finishSetup() {
        // super is needed because this class's setWebViewClient only stores the client. Calling
        // finishSetup again replaces the internal clients and keeps the stored custom ones.
        super.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                listener.onLoadStarted();
                // The field is read on each callback, so a custom client set before or after
                // finishSetup is picked up.
                if (customWebViewClient != null) {
                    customWebViewClient.onPageStarted(view, url, favicon);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                listener.onLoadFinished();
                if (customWebViewClient != null) {
                    customWebViewClient.onPageFinished(view, url);
                }
            }

            @Override
            @SuppressWarnings("deprecation")
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                listener.onPageError(errorCode, description, failingUrl);
                if (customWebViewClient != null) {
                    customWebViewClient.onReceivedError(view, errorCode, description, failingUrl);
                }
            }

            @Override
            @SuppressWarnings("deprecation")
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                listener.onUrlRequested(url);
                // With no custom client, false lets WebView load the URL itself.
                return customWebViewClient != null && customWebViewClient.shouldOverrideUrlLoading(view, url);
            }
        });
        super.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                listener.onLoadProgress(newProgress);
                if (customWebChromeClient != null) {
                    customWebChromeClient.onProgressChanged(view, newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Titles go only to the custom client, because the listener has no title callback.
                if (customWebChromeClient != null) {
                    customWebChromeClient.onReceivedTitle(view, title);
                }
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, FileChooserParams params) {
                // A chooser that is still waiting gets null so its page is answered, and the new
                // callback replaces it.
                if (fileUploadCallback != null) {
                    fileUploadCallback.onReceiveValue(null);
                }
                fileUploadCallback = callback;
                // Needs the Activity given to setListener. The intent is built from the page's
                // FileChooserParams.
                activity.startActivityForResult(params.createIntent(), REQUEST_CODE_FILE_PICKER);
                // true tells WebView that the callback will be answered later.
                return true;
            }
        });
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        customWebViewClient = client;
    }

    @Override
    public void setWebChromeClient(WebChromeClient client) {
        customWebChromeClient = client;
    }

    public void addHttpHeader(String name, String value) {
        httpHeaders.put(name, value);
    }

    @Override
    public void loadUrl(String url) {
        super.loadUrl(url, httpHeaders);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == REQUEST_CODE_FILE_PICKER && fileUploadCallback != null) {
            // parseResult gives null for a cancelled pick, which the page reads as no file chosen.
            fileUploadCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
            // Cleared so that a later result with the same code is ignored.
            fileUploadCallback = null;
        }
    }

    /** Goes back in the page history; true when there is none and the Activity may close. */
    public boolean onBackPressed() {
        if (canGoBack()) {
            goBack();
            return false;
        }
        return true;
    }
}
