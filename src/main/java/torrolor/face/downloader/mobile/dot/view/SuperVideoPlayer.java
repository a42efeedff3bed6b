/*
 * Hosts a video surface with an overlay controller and plays links picked from a list of
 * categories. setVideoList and the controller's picks all lead to playItem, which sends remote
 * links through the shared cache proxy with a User-Agent header, starts playback, and arms the
 * once-a-second progress ticker and the hide timer. Every view change goes through one Handler:
 * timer ticks, hides, and the results of DLNA push and exit calls, which run on their own threads
 * and post back with arg1 as the outcome. upnpDevice is set on the share click before the push
 * thread starts, and the exit call reuses it.
 */
package torrolor.face.downloader.mobile.dot.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.danikula.videocache.CacheListener;
import com.danikula.videocache.HttpProxyCacheServer;

import torrolor.face.downloader.R;
import torrolor.face.downloader.buffer.BufferState;
import torrolor.face.downloader.cache.ProxyProvider;
import torrolor.face.downloader.mobile.AppPrefs;
import torrolor.face.downloader.mobile.dot.dlna.control.DlnaManager;
import torrolor.face.downloader.mobile.dot.dlna.control.DlnaPusherImpl;
import torrolor.face.downloader.mobile.dot.dlna.push.DlnaPusher;
import torrolor.face.downloader.mobile.dot.model.MediaCategory;
import torrolor.face.downloader.mobile.dot.model.MediaLink;
import torrolor.face.downloader.support.upnp.UpnpDevice;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The player of VideoPlayerActivity: plays a list of categories with their links, remote links
 * through the cache proxy with the "agent" user agent, local ones directly, and pushes the
 * current link to a TV found by DLNA.
 */
public class SuperVideoPlayer extends RelativeLayout {
    /** Message codes; for MSG_PUSH and MSG_EXIT arg1 is 1 on success. */
    private static final int MSG_HIDE = 10;
    private static final int MSG_PROGRESS = 11;
    private static final int MSG_PUSH = 12;
    private static final int MSG_EXIT = 13;

    /**
     * Implemented by the host: onCloseVideo runs when the close view is tapped, onToggleScreen
     * when the controller's back action fires.
     */
    public interface PlayerCallback {
        void onCloseVideo();

        void onToggleScreen();
    }

    /**
     * Display width in pixels, written in initView by every instance; being static, the last
     * player created sets it.
     */
    public static int screenWidth;

    /**
     * Must be set before the close view is tapped or the controller's back fires, since both call
     * it directly.
     */
    public PlayerCallback videoPlayCallback;
    /** Whether the current link is ready to play. */
    public boolean prepared;
    public SuperVideoView videoView;
    public MediaController controller;
    /**
     * Filled by setVideoList; the index given to onCategory is a position in this list.
     */
    public final ArrayList<MediaCategory> sources = new ArrayList<>();
    /**
     * The category playing; its currentLink is both what plays and what is pushed to the TV.
     */
    public MediaCategory currentSource;

    /**
     * Read by touchListener to decide whether a touch on the video is consumed; starts as SHRINK.
     */
    private MediaController.ScreenMode screenMode = MediaController.ScreenMode.SHRINK;
    private View progressBar;
    private View closeView;
    private View shareView;
    private View dlnaLayout;
    /**
     * Progress ticker, null while stopped; a new Timer is built each time because a cancelled
     * Timer cannot schedule again.
     */
    private Timer timer;
    /**
     * Kept so the next remote link can unregister cacheListener from the same server.
     */
    private HttpProxyCacheServer proxyServer;
    private final DlnaPusher dlnaPusher = new DlnaPusherImpl();
    /**
     * The TV picked on the last share click; both push and exit target it.
     */
    private UpnpDevice upnpDevice;

    public SuperVideoPlayer(Context context) {
        super(context);
        initView(context);
    }

    public SuperVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Runs after the field initializers, so controllerListener, touchListener, clickListener and
     * handler are already set when wired here.
     */
    private void initView(Context context) {
        inflate(context, R.layout.play_vidx_super_vodeo_player_layout, this);
        videoView = findViewById(R.id.video_view);
        controller = findViewById(R.id.controller);
        progressBar = findViewById(R.id.progressbar);
        closeView = findViewById(R.id.video_close_view);
        shareView = findViewById(R.id.video_share_tv_view);
        dlnaLayout = findViewById(R.id.rel_dlna_root_layout);
        controller.listener = controllerListener;
        videoView.setOnTouchListener(touchListener);
        closeView.setOnClickListener(clickListener);
        shareView.setOnClickListener(clickListener);
        findViewById(R.id.txt_dlna_exit).setOnClickListener(clickListener);
        // Resets the shared LayoutState.state to 0 whenever a player is created.
        LayoutState.state = 0;
        screenWidth = getResources().getDisplayMetrics().widthPixels;
    }

    /** Plays the first link of the first category. */
    public void setVideoList(ArrayList<MediaCategory> list) {
        // An empty list leaves sources, currentSource and playback untouched and only shows a
        // toast.
        if (list.isEmpty()) {
            Toast.makeText(getContext(), " Video list is empty", Toast.LENGTH_SHORT).show();
            return;
        }
        sources.clear();
        sources.addAll(list);
        currentSource = sources.get(0);
        // Makes the first link currentLink before it is played.
        currentSource.selectLink(0);
        controller.setSources(sources);
        controller.setCategory(currentSource);
        playItem(currentSource.currentLink, 0);
    }

    /**
     * Keeps the controller's display and this view's touch handling in the same mode.
     */
    public void setScreenMode(MediaController.ScreenMode mode) {
        controller.setScreenMode(mode);
        screenMode = mode;
    }

    /** Stops playback and the progress updates. */
    public void close() {
        stopProgressTimer();
        // A pending hide is dropped so the controller stays as it is once playback stops.
        handler.removeMessages(MSG_HIDE);
        videoView.stopPlayback();
        controller.setPlayState(MediaController.PlayState.PAUSE);
    }

    /**
     * position is a millisecond offset to resume from; 0 starts at the beginning. Example:
     * switching links at 90 000 ms calls playItem(link, 90000), which seeks there right after
     * start.
     */
    private void playItem(MediaLink link, int position) {
        // Stays false until onPrepared fires for this link.
        prepared = false;
        progressBar.setVisibility(VISIBLE);
        videoView.setOnPreparedListener(preparedListener);
        videoView.setOnCompletionListener(completionListener);
        Uri uri = Uri.parse(link.url);
        // Local links are opened with no headers.
        HashMap<String, String> headers = null;
        if (link.remote) {
            // The buffer state follows the link now playing only.
            proxyServer = ProxyProvider.get(getContext());
            proxyServer.unregisterCacheListener(cacheListener);
            // Reset before registering so the previous link's percentage is not shown until the
            // first callback.
            BufferState.percent = 0;
            proxyServer.registerCacheListener(cacheListener, link.url);
            // The player reads from the local proxy URL, which fetches and caches the remote
            // bytes.
            uri = Uri.parse(proxyServer.getProxyUrl(link.url));
            headers = new HashMap<>();
            // The saved "agent" preference is used; the system http.agent property is passed as
            // the default.
            headers.put("User-Agent", AppPrefs.getString(getContext(), "agent", System.getProperty("http.agent")));
        }
        videoView.setVideoURI(uri, headers);
        videoView.start();
        // Only a positive offset seeks, so categories and first plays start at the beginning.
        if (position > 0) {
            videoView.seekTo(position);
        }
        controller.setPlayState(MediaController.PlayState.PLAY);
        // startProgressTimer cancels any earlier ticker first, so replaying never leaves two
        // running.
        startProgressTimer();
        resetHideTimer();
        refreshDlna();
    }

    /**
     * Hiding cancels the pending hide; showing re-arms the 4 s hide and refreshes the TV button.
     */
    private void toggleController() {
        if (controller.getVisibility() == VISIBLE) {
            handler.removeMessages(MSG_HIDE);
            controller.setVisibility(GONE);
        } else {
            controller.setVisibility(VISIBLE);
            resetHideTimer();
            refreshDlna();
        }
    }

    /** The controls hide 4 s after the last use. */
    private void resetHideTimer() {
        // Removing first leaves a single pending hide, so each use restarts the 4 s count.
        handler.removeMessages(MSG_HIDE);
        handler.sendEmptyMessageDelayed(MSG_HIDE, 4000);
    }

    /** Ticks once a second on the timer's thread; the views are updated on the main thread. */
    private void startProgressTimer() {
        stopProgressTimer();
        timer = new Timer();
        // The first tick is immediate, then one every 1000 ms.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Only a message is posted; the views are touched only on the handler's thread.
                handler.sendEmptyMessage(MSG_PROGRESS);
            }
        }, 0, 1000);
    }

    private void stopProgressTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the ticker so it does not keep posting after the view leaves the window.
        stopProgressTimer();
    }

    /** The TV button shows while DLNA knows a device. */
    private void refreshDlna() {
        // INVISIBLE rather than GONE keeps the button's space in the layout.
        shareView.setVisibility(DlnaManager.getInstance().devices.isEmpty() ? INVISIBLE : VISIBLE);
    }

    /**
     * Built without a Looper, so it binds to the thread that constructs the view; the timer and
     * DLNA threads reach the views only through it.
     */
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MSG_PROGRESS) {
                int position = videoView.getCurrentPosition();
                int duration = videoView.getDuration();
                controller.setProgress(position, duration);
                // Skipped while the duration is 0 or unknown, which would divide by zero. Example:
                // 30 000 of 120 000 ms gives 25.
                if (duration > 0) {
                    controller.setSecondaryProgress(position * 100 / duration, videoView.getBufferPercentage());
                }
            } else if (msg.what == MSG_HIDE) {
                controller.setVisibility(GONE);
            } else if (msg.what == MSG_PUSH) {
                progressBar.setVisibility(GONE);
                if (msg.arg1 == 1) {
                    // upnpDevice was set on the share click before the push thread started.
                    String name = upnpDevice.getName();
                    if (TextUtils.isEmpty(name)) {
                        name = "Your TV";
                    }
                    ((TextView) findViewById(R.id.txt_dlna_title)).setText(getResources().getString(R.string.pro_name, name));
                    // On success the TV overlay covers the player, the TV and close buttons hide,
                    // and local playback pauses so only the TV plays.
                    dlnaLayout.setVisibility(VISIBLE);
                    shareView.setVisibility(INVISIBLE);
                    closeView.setVisibility(INVISIBLE);
                    videoView.pause();
                    controller.setPlayState(MediaController.PlayState.PAUSE);
                } else {
                    Toast.makeText(getContext(), " Push television failed", Toast.LENGTH_SHORT).show();
                }
            } else if (msg.what == MSG_EXIT) {
                // Local playback goes on whether or not the TV stopped.
                dlnaLayout.setVisibility(GONE);
                // Brings back the close view and TV button that a successful push hid.
                closeView.setVisibility(VISIBLE);
                refreshDlna();
                videoView.start();
                controller.setPlayState(MediaController.PlayState.PLAY);
                if (msg.arg1 != 1) {
                    Toast.makeText(getContext(), "Television exit fails, manually quit", Toast.LENGTH_SHORT).show();
                }
            }
            // Every message counts as handled.
            return true;
        }
    });

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.video_close_view) {
                videoPlayCallback.onCloseVideo();
            } else if (v.getId() == R.id.video_share_tv_view) {
                List<UpnpDevice> devices = DlnaManager.getInstance().devices;
                // Guards devices.get(0) below.
                if (devices.isEmpty()) {
                    Toast.makeText(getContext(), " Data anomalies", Toast.LENGTH_SHORT).show();
                    return;
                }
                Toast.makeText(getContext(), " Start connecting TV", Toast.LENGTH_SHORT).show();
                // Always the first device; it is also stored as the manager's selectedDevice.
                upnpDevice = DlnaManager.getInstance().selectedDevice = devices.get(0);
                // The progress bar stays until MSG_PUSH comes back.
                progressBar.setVisibility(VISIBLE);
                // Pushes the link's own URL, not the proxy URL.
                runDlna(MSG_PUSH, currentSource.currentLink.url);
            } else if (v.getId() == R.id.txt_dlna_exit) {
                runDlna(MSG_EXIT, null);
            }
        }
    };

    /** The DLNA calls block on the network, so they run on a thread of their own. */
    private void runDlna(final int what, final String url) {
        new Thread() {
            @Override
            public void run() {
                // what picks push or exit; url is used only for push.
                boolean result = what == MSG_PUSH ? dlnaPusher.push(upnpDevice, url) : dlnaPusher.exit(upnpDevice);
                // arg1 is 1 on success and 0 on failure, as MSG_PUSH and MSG_EXIT expect.
                handler.obtainMessage(what, result ? 1 : 0, 0).sendToTarget();
            }
        }.start();
    }

    private final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Only ACTION_DOWN toggles, so a tap toggles once.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                toggleController();
            }
            // In full screen the touch is used up here.
            return screenMode == MediaController.ScreenMode.EXPAND;
        }
    };

    private final MediaController.ControllerListener controllerListener = new MediaController.ControllerListener() {
        @Override
        public void onShow() {
            // Cancels the pending hide, so the controls stay until toggled or re-armed.
            handler.removeMessages(MSG_HIDE);
            controller.setVisibility(VISIBLE);
        }

        @Override
        public void onCategory(int index) {
            // index must be within sources; picking the category already playing does nothing.
            MediaCategory category = sources.get(index);
            if (category.isSame(currentSource)) {
                return;
            }
            currentSource = category;
            currentSource.selectLink(0);
            controller.setCategory(currentSource);
            playItem(currentSource.currentLink, 0);
        }

        @Override
        public void onSource(int index) {
            // Another link of the same video goes on from the same position.
            MediaLink link = currentSource.links.get(index);
            // Picking the link already playing does nothing.
            if (link.isSame(currentSource.currentLink)) {
                return;
            }
            // Read before stopPlayback, after which the player no longer reports it.
            int position = videoView.getCurrentPosition();
            videoView.stopPlayback();
            currentSource.selectLink(index);
            controller.setCategory(currentSource);
            playItem(link, position);
        }

        @Override
        public void onPlayPause() {
            // Resuming restarts the ticker, which completion stopped.
            if (videoView.isPlaying()) {
                videoView.pause();
                controller.setPlayState(MediaController.PlayState.PAUSE);
            } else {
                videoView.start();
                controller.setPlayState(MediaController.PlayState.PLAY);
                startProgressTimer();
            }
            resetHideTimer();
        }

        @Override
        public void onBack() {
            videoPlayCallback.onToggleScreen();
        }

        @Override
        public void onSeek(MediaController.SeekState state, int progress) {
            // START keeps the controls open while dragging, STOP re-arms the hide, and any other
            // state seeks.
            if (state == MediaController.SeekState.START) {
                handler.removeMessages(MSG_HIDE);
            } else if (state == MediaController.SeekState.STOP) {
                resetHideTimer();
            } else {
                int duration = videoView.getDuration();
                // progress is taken as a percentage. Example: 40 on a 150 000 ms video seeks to 60
                // 000 ms.
                videoView.seekTo(progress * duration / 100);
                controller.setProgress(videoView.getCurrentPosition(), duration);
            }
        }
    };

    private final MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            prepared = true;
            progressBar.setVisibility(GONE);
            // The duration is only known once prepared, so the controller gets it here.
            controller.setDuration(videoView.getDuration());
            refreshDlna();
        }
    };

    private final MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // At the end the ticker stops and the controls stay shown; onPlayPause restarts the
            // ticker on replay.
            stopProgressTimer();
            controller.setPlayState(MediaController.PlayState.PAUSE);
            controller.setVisibility(VISIBLE);
        }
    };

    /** Writes the buffer state of the stream now playing, for instant save. */
    private final CacheListener cacheListener = new CacheListener() {
        @Override
        public void onCacheAvailable(File cacheFile, String url, int percentsAvailable) {
            // Written from the proxy's callbacks; the three fields describe whichever stream
            // reported last.
            BufferState.percent = percentsAvailable;
            BufferState.cachePath = cacheFile.getPath();
            BufferState.sourceUrl = url;
        }
    };
}
