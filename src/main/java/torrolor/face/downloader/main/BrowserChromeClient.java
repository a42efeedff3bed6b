/*
 * Shows page load progress for one BrowserWebView, swaps that page for a fullscreen custom view
 * and back, and forwards file chooser requests to bwhandler.activity. onShowCustomView stores the
 * container, its callback and the inFullscreen flag. onHideCustomView reads and clears them. When
 * the custom view holds a VideoView, this class listens to its player, so playback completion, or
 * an error (which goes on to completion), ends fullscreen through onHideCustomView. The pending
 * file chooser callback is kept in a static field so it can be answered outside this instance.
 */
package torrolor.face.downloader.main;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import torrolor.face.downloader.R;
import torrolor.face.downloader.main.lib.views.BrowserWebView;

public final class BrowserChromeClient extends WebChromeClient implements
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnPreparedListener {
	private boolean inFullscreen;
	private WebChromeClient.CustomViewCallback customViewCallback;
	private FrameLayout fullscreenContainer;

	private View videoLoadingView;
	private BrowserWebView webView;
	private BrowserWebView pageView;
	private ProgressBar pbar;
	public static ValueCallback<Uri> mUploadMessage;
	public static ValueCallback<Uri[]> filePathCallback;

	public BrowserChromeClient() {

	}

	/**
	 * Binds the client to the page it reports progress for and takes fullscreen. Fullscreen starts
	 * off and no loading view is set.
	 */
	public BrowserChromeClient(BrowserWebView wv) {
		pageView = wv;
		videoLoadingView = null;
		webView = null;
		inFullscreen = false;
	}

	@Override
	public final void onProgressChanged(final WebView view, final int progress) {
		{
			BrowserWebView wv = (BrowserWebView) bwhandler.viewHost
					.findViewById(R.id.browser_page);
			// Progress is drawn only when the page found in the host is this client's own page, so
			// callbacks meant for other pages leave the bar alone.
			if (wv != null && wv == pageView) {

				// The bar is looked up once and then cached in pbar.
				if (pbar == null)
					pbar = (ProgressBar) (bwhandler.viewHost.findViewById(R.id.webpgbar));

				if (pbar != null) {
					pbar.setProgress(progress);
					TextView progressText = (TextView) bwhandler.viewHost.findViewById(R.id.prstat);
					progressText.setVisibility(View.VISIBLE);
					progressText.setText(progress + " %");
					// For example, 37 shows "37 %", while 100 hides the label.
					if (progress == 100) {
						progressText.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	@Override
	public final void onShowCustomView(View view,
			WebChromeClient.CustomViewCallback callback) {
		// Anything other than a FrameLayout is ignored, and no fullscreen state is changed.
		if (!(view instanceof FrameLayout)) {
			return;
		}

		FrameLayout frame = (FrameLayout) view;
		View focusedChild = frame.getFocusedChild();

		// Save video related variables
		pageView.isVideoFullscreen = true;
		// onHideCustomView acts only while this flag is set.
		inFullscreen = true;
		fullscreenContainer = frame;
		customViewCallback = callback;

		// Hide the page view and add the custom video/view container in its
		// place
		pageView.setVisibility(View.GONE);
		ViewGroup vg;
		vg = (ViewGroup) (bwhandler.viewHost).findViewById(R.id.webviewholder);

		System.out.println("VIDV1" + vg);
		// The container is sized to fill the holder in place of the hidden page.
		vg.addView(fullscreenContainer, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		vg.setVisibility(View.VISIBLE);

		// Different handling depending on whether it is a video or some other
		// custom view
		if (focusedChild instanceof VideoView) {
			// Handle video player view
			VideoView videoView = (VideoView) focusedChild;
			// Handle HTML5 video ended
			videoView.setOnPreparedListener(this);
			videoView.setOnCompletionListener(this);
			videoView.setOnErrorListener(this);
		} else {
			// Other views assumed to be playing video
			if (webView != null && webView.getSettings().getJavaScriptEnabled()
					&& focusedChild instanceof SurfaceView) {
				// Handle HTML5 videos

				// Run javascript code that detects the video end and notifies
				// the Javascript interface
				String js = "javascript:";
				js += "var _ytrp_html5_video_last;";
				js += "var _ytrp_html5_video = document.getElementsByTagName('video')[0];";
				js += "if (_ytrp_html5_video != undefined && _ytrp_html5_video != _ytrp_html5_video_last) {";
				{
					js += "_ytrp_html5_video_last = _ytrp_html5_video;";
					js += "function _ytrp_html5_video_ended() {";
					{
						js += "_VideoEnabledWebView.notifyVideoEnd();";
					}
					js += "}";
					js += "_ytrp_html5_video.addEventListener('ended', _ytrp_html5_video_ended);";
				}
				js += "}";

				webView.loadUrl(js);
			}
		}
	}

	@Override
	public final void onShowCustomView(View view, int requestedOrientation,
			WebChromeClient.CustomViewCallback callback) {
		// The requested orientation is dropped, and the view is handled like the two-argument
		// form.
		onShowCustomView(view, callback);
	}

	@Override
	public final void onHideCustomView() {
		// Remove the custom view from its container.
		if (inFullscreen) {
			pageView.isVideoFullscreen = false;
			ViewGroup vg;
			vg = (ViewGroup) (bwhandler.viewHost).findViewById(R.id.webviewholder);

			vg.removeView(fullscreenContainer);
			// Show the page view
			pageView.setVisibility(View.VISIBLE);
			// Inform the custom view callback that the custom view has been
			// hidden
			if (customViewCallback != null
					&& !customViewCallback.getClass().getName()
							.contains(".chromium.")) {
				customViewCallback.onCustomViewHidden();
			}

			// Reset video related variables
			inFullscreen = false;
			// The references are cleared so the next onShowCustomView starts fresh.
			fullscreenContainer = null;
			customViewCallback = null;
		}
	}

	@Override
	public final View getVideoLoadingProgressView() {
		// When no loading view is set, the WebChromeClient default is used.
		if (videoLoadingView != null) {
			videoLoadingView.setVisibility(View.VISIBLE);
			return videoLoadingView;
		} else {
			return super.getVideoLoadingProgressView();
		}
	}

	@Override
	public final void onPrepared(MediaPlayer mp) {

		if (videoLoadingView != null) {
			videoLoadingView.setVisibility(View.GONE);
		}

	}

	@Override
	public final boolean onError(MediaPlayer mp, int what, int extra) {
		return false; // By returning false, onCompletion() will be called
	}

	@Override
	public final void onCompletion(MediaPlayer mp) {
		// Playback end, or an error that returned false, restores the page view.
		onHideCustomView();
	}

	@SuppressLint("NewApi")
	@Override
	public final boolean onShowFileChooser(WebView webView,
			ValueCallback<Uri[]> filePathCallback,
			WebChromeClient.FileChooserParams fileChooserParams) {

		// Double check that we don't have any existing callbacks
		if (BrowserChromeClient.filePathCallback != null) {
			BrowserChromeClient.filePathCallback.onReceiveValue(null);
			BrowserChromeClient.filePathCallback = null;
		}
		BrowserChromeClient.filePathCallback = filePathCallback;

		Intent intent = fileChooserParams.createIntent();
		try {
			// The chosen file is expected back as an activity result with request code 1.
			bwhandler.activity.startActivityForResult(intent, 1);
		} catch (ActivityNotFoundException e) {
			// The callback is cleared so a later request does not answer it. Returning false
			// reports that it will not be invoked.
			BrowserChromeClient.filePathCallback = null;
			Toast.makeText(bwhandler.activity, "Cannot open file chooser",
					Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}

}
