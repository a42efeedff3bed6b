/*
 * Plays MediaLink items grouped into MediaCategory sources inside an inflated layout that stacks a
 * video view, an overlay MediaController, a loading cover and a DLNA panel. playItem sets the URI,
 * optionally routed through a caching proxy with a User-Agent header. It then starts playback and
 * a one-second progress timer, and installs listeners: prepared removes the cover, and error moves
 * on to the next link. One uiHandler receives progress ticks, delayed controller hides, and DLNA
 * push or exit results that worker threads post back. Swipes on the video seek by one step or
 * change window brightness or music volume. Strong flings start another activity or open a URL
 * held in static fields of ldsjlsdjxz.
 */
package torrolor.face.downloader.mobile.dot.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.danikula.videocache.CacheListener;
import com.danikula.videocache.HttpProxyCacheServer;

import torrolor.face.downloader.MainMapApp;
import torrolor.face.downloader.R;
import torrolor.face.downloader.buffer.BufferState;
import torrolor.face.downloader.cache.ProxyProvider;
import torrolor.face.downloader.mobile.AppPrefs;
import torrolor.face.downloader.mobile.net.ConfigStrings;
import torrolor.face.downloader.mobile.dot.model.MediaCategory;
import torrolor.face.downloader.mobile.dot.model.MediaLink;
import torrolor.face.downloader.mobile.dot.dlna.control.DlnaManager;
import torrolor.face.downloader.mobile.dot.dlna.control.DlnaPusherImpl;
import torrolor.face.downloader.mobile.dot.dlna.push.DlnaPusher;
import torrolor.face.downloader.mobile.dot.ldsjlsdjxz;
import torrolor.face.downloader.mobile.scrnx.SwipeTouchListener;
import torrolor.face.downloader.support.upnp.UpnpDevice;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * All uiHandler messages are told apart by the four what codes below and are handled on the looper
 * of the thread that built this view.
 */
public class TSuperPlayer extends RelativeLayout {
    private final int MSG_HIDE_CONTROLLER = 10;
    private final int MSG_PROGRESS = 11;
    private final int MSG_DLNA_PUSH_RESULT = 12;
    private final int MSG_DLNA_EXIT_RESULT = 13;
    /**
     * Static, so each instance overwrites it in initView with the display width in pixels, and all
     * instances read the latest value.
     */
    public static int screenWidth;
    public SuperVideoView videoView;
    private View progressBar;
    private Timer progressTimer;
    // A touch on the video toggles the controller; the event is consumed only in expanded mode
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                toggleController();
            }
            return scaleMode == MediaController.ScreenMode.EXPAND;
        }
    };
    private MediaController.ScreenMode scaleMode = MediaController.ScreenMode.SHRINK;
    /**
     * Index of the last link tried by errorListener in currentSource; onCategory resets it to 0,
     * but onSource leaves it unchanged.
     */
    public int retryIndex = 0;
    public MediaController mediaController;
    /**
     * Music volume baseline read at the first left-side vertical scroll; -1 means not read yet,
     * and nothing here resets it, so later scrolls still offset from that first value.
     */
    private int savedVolume = -1;
    float savedBrightness = -1;
    FrameLayout volumeOverlay;
    FrameLayout brightnessOverlay;
    Handler delayHandler;
    private AudioManager audioManager;
    private int maxVolume;
    public Context context;
    public ArrayList<MediaCategory> sources;
    public MediaCategory currentSource;
    public PlayerControlListener listener;
    /**
     * Seek percentage handed to onSeek by the fling callbacks.
     */
    private int seekTarget;
    private View closeView;
    private View shareView;
    private View dlnaRootLayout;
    /**
     * Filled from DlnaManager in loadDlnaDevices; the share click always takes element 0, and
     * loadDlnaDevices shows the share button only when the list is non-empty.
     */
    private List<UpnpDevice> dlnaDevices;
    /**
     * When false, scheduleHide posts nothing, so the controller stays until it is toggled or
     * hidden directly.
     */
    public boolean autoHideEnabled = true;
    private DlnaPusher dlnaPusher;
    private UpnpDevice selectedDevice;
    private Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // Sent by the Timer thread about once a second while startProgressTimer's timer runs.
            if (message.what == MSG_PROGRESS) {
                mediaController.setProgress(videoView.getCurrentPosition(), videoView.getDuration());
                // Gives whole percent of duration, e.g. position 30000 ms of a 120000 ms duration
                // gives 25; the buffer percent is passed through as reported. A stream that reports
                // no length yet leaves the seek bar as it is.
                if (videoView.getDuration() > 0) {
                    mediaController.setSecondaryProgress(videoView.getCurrentPosition() * 100 / videoView.getDuration(), videoView.getBufferPercentage());
                }
            } else if (message.what == MSG_HIDE_CONTROLLER) {
                // Posted four seconds after scheduleHide; toggleController animates a visible
                // controller out.
                toggleController();
            } else if (message.what == MSG_DLNA_PUSH_RESULT) {
                // arg1 is 1 when dlnaPusher.push returned true in pushToTv's worker thread,
                // otherwise 0.
                boolean succeed = message.arg1 == 1;
                if (!succeed) {
                    dlnaRootLayout.setVisibility(View.GONE);
                    Toast.makeText(context, " Push television failed", Toast.LENGTH_SHORT).show();
                    return false;
                }
                // Falls back to a fixed label when the selected device reports an empty or null
                // name, and formats it into the pro_name string.
                String name = DlnaManager.getInstance().selectedDevice.getName();
                if (TextUtils.isEmpty(name)) {
                    name = "Your TV";
                }
                String title = context.getResources().getString(R.string.pro_name, name);
                dlnaRootLayout.setVisibility(View.VISIBLE);
                ((TextView) dlnaRootLayout.findViewById(R.id.txt_dlna_title)).setText(title);
                // While casting, local playback is paused without showing the controller, and the
                // share and close buttons and the loading cover are hidden.
                setShareVisible(false);
                setCloseVisible(false);
                pausePlayback(false);
                progressBar.setVisibility(View.GONE);
            } else if (message.what == MSG_DLNA_EXIT_RESULT) {
                boolean res = message.arg1 == 1;
                // The panel closes whatever the result. loadDlnaDevices then restores share
                // visibility if devices remain, and local playback resumes from its current
                // position before any failure toast.
                dlnaRootLayout.setVisibility(View.GONE);
                loadDlnaDevices();
                restartPlayback();
                if (!res) {
                    Toast.makeText(context, "Television exit fails, manually quit", Toast.LENGTH_SHORT).show();
                }
                progressBar.setVisibility(View.GONE);
            }
            return false;
        }
    });
    private DlnaManager.DlnaListener dlnaListener = new DlnaManager.DlnaListener() {
    };
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Close is passed straight to listener, which must be set before the view is clicked.
            if (view.getId() == R.id.video_close_view) {
                listener.onCloseRequested();
            } else if (view.getId() == R.id.video_share_tv_view) {
                Toast.makeText(context, " Start connecting TV", Toast.LENGTH_SHORT).show();
                setLoading(true);
                // The first discovered device becomes DlnaManager's selection and this view's own
                // copy, and a fresh pusher is created for the push.
                DlnaManager.getInstance().selectedDevice = dlnaDevices.get(0);
                selectedDevice = DlnaManager.getInstance().selectedDevice;
                dlnaPusher = new DlnaPusherImpl();
                if (dlnaPusher == null || DlnaManager.getInstance().selectedDevice == null) {
                    Toast.makeText(context, " Data anomalies", Toast.LENGTH_SHORT).show();
                } else {
                   // Pushes the url of the link playing now; the outcome comes back as
                   // MSG_DLNA_PUSH_RESULT.
                   pushToTv(currentSource.currentLink.url);
                }
            } else if (view.getId() == R.id.txt_dlna_exit) {
                exitDlna();
            }
        }
    };
    /**
     * Set in playItem only when the proxyt preference is on; cacheListener uses it later to
     * unregister itself.
     */
    HttpProxyCacheServer proxyServer;
    private MediaController.ControllerListener controllerListener = new MediaController.ControllerListener() {
        @Override
        public void onShow() {
            // Cancels the pending auto-hide so a controller shown this way stays until
            // scheduleHide runs again.
            uiHandler.removeMessages(MSG_HIDE_CONTROLLER);
            mediaController.setVisibility(View.VISIBLE);
        }

        @Override
        public void onCategory(int position) {
            // Re-selecting the current source does nothing; a new source always starts at its
            // first link from position 0, and its retries from its first link too.
            MediaCategory category = sources.get(position);
            if (category.isSame(currentSource)) {
                return;
            }
            currentSource = category;
            retryIndex = 0;
            currentSource.selectLink(0);
            mediaController.setCategory(currentSource);
            playItem(currentSource.currentLink, 0);
        }

        @Override
        public void onSource(int position) {
            // Picking another link of the same source keeps the playback position through
            // restartPlayback; picking the current link does nothing.
            MediaLink link = currentSource.links.get(position);
            if (currentSource.currentLink.isSame(link)) {
                return;
            }
            currentSource.selectLink(position);
            restartPlayback();
        }

        @Override
        public void onPlayPause() {
            if (videoView.isPlaying()) {
                pausePlayback(true);
            } else {
                // Resuming re-arms the auto-hide and restarts the progress timer; pausing goes
                // through pausePlayback, which shows the controller and cancels the hide but
                // leaves the timer ticking.
                videoView.start();
                mediaController.setPlayState(MediaController.PlayState.PLAY);
                scheduleHide();
                startProgressTimer();
            }
        }

        @Override
        public void onBack() {
            listener.onBackRequested();
        }

        @Override
        public void onSeek(MediaController.SeekState state, int target) {
            // START cancels the hide while the user drags, STOP re-arms it, and any other state,
            // such as DOING from the flings, seeks.
            if (state.equals(MediaController.SeekState.START)) {
                uiHandler.removeMessages(MSG_HIDE_CONTROLLER);
            } else if (state.equals(MediaController.SeekState.STOP)) {
                scheduleHide();
            } else {
                int duration = videoView.getDuration();
                // target is a percentage of the duration, e.g. target 25 of a 200000 ms video
                // seeks to 50000 ms.
                int position = target * duration / 100;
                videoView.seekTo(position);
                mediaController.setProgress(videoView.getCurrentPosition(), videoView.getDuration());
            }
        }
    };
    public TSuperPlayer(Context context) {
        super(context);
        initView(context);
    }

    public TSuperPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TSuperPlayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Shared by all three constructors: finds the child views, wires listeners, and sets the
     * initial hidden or covered state.
     */
    private void initView(Context context) {
        this.context = context;
        View.inflate(context, R.layout.play_vidx_super_vodeo_player_layout, this);
        videoView = findViewById(R.id.video_view);
        mediaController = findViewById(R.id.controller);
        progressBar = findViewById(R.id.progressbar);
        closeView = findViewById(R.id.video_close_view);
        shareView = findViewById(R.id.video_share_tv_view);
        dlnaRootLayout = findViewById(R.id.rel_dlna_root_layout);
        // Controller buttons and seek bar report to controllerListener.
        mediaController.listener = controllerListener;
        // This listener is replaced further down by the SwipeTouchListener, which forwards each
        // event to touchListener.
        videoView.setOnTouchListener(touchListener);
        // Starts with share and close hidden, the DLNA panel gone and the cover shown opaque black
        // until the first frame renders.
        setShareVisible(false);
        setCloseVisible(false);
        dlnaRootLayout.setVisibility(GONE);
        setLoading(false);
        dlnaRootLayout.setOnClickListener(clickListener);
        dlnaRootLayout.findViewById(R.id.txt_dlna_exit).setOnClickListener(clickListener);
        closeView.setOnClickListener(clickListener);
        shareView.setOnClickListener(clickListener);
        // The click listener makes the cover clickable, so it takes taps over the video; no branch
        // in clickListener matches its id, so a tap there has no effect.
        progressBar.setOnClickListener(clickListener);
        sources = new ArrayList<>();

        // Music stream volume is read and set through the application-context AudioManager;
        // maxVolume bounds the scroll volume math.
        audioManager = (AudioManager) this.context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        LayoutState.state = 2;
        screenWidth = getResources().getDisplayMetrics().widthPixels;

        volumeOverlay = (FrameLayout) findViewById(R.id.volume);
        brightnessOverlay = (FrameLayout) findViewById(R.id.brightness);

        videoView.setOnTouchListener(new SwipeTouchListener() {
            @Override
            public void onFlingLeft() {

                    // Here seekTarget holds a seek percentage one step below
                    // MediaController.seekPoint, so a fling moves playback by 1% of the duration.
                    seekTarget=MediaController.seekPoint-1;
                // DOING routes to the seek branch of onSeek, which converts the percentage to
                // milliseconds.
                controllerListener.onSeek(MediaController.SeekState.DOING,seekTarget);
                super.onFlingLeft();

            }

            @Override
            public void onFlingLeftStrong() {
                Toast.makeText(MainMapApp.getAppContext(),"Left MAX",Toast.LENGTH_LONG).show();
                // These are text comparisons with the literal "null", not reference checks. When a
                // next URL exists but no agent is set, the pattern and agent come from
                // ConfigStrings and the find value is cleared.
                if (!ldsjlsdjxz.nextUrl.equals("null") && ldsjlsdjxz.nextAgent.equals("null")) {
                    ldsjlsdjxz.nextPattern = ConfigStrings.videoIdPattern;
                    ldsjlsdjxz.nextAgent = ConfigStrings.userAgent;
                    ldsjlsdjxz.nextFind = "";
                }
                // Launches by action string only, carrying the next URL and its agent, pattern and
                // find values as string extras. It then finishes the hosting activity so the new
                // one takes its place.
                Intent intent = new Intent();
                intent.setAction("torrolor.face.downloader.TAKI");
                intent.putExtra("videourl", ldsjlsdjxz.nextUrl);
                intent.putExtra("offline", "false");
                intent.putExtra("screen", "p");
                intent.putExtra("partial", "null");
                intent.putExtra("EXagent",ldsjlsdjxz.nextAgent);
                intent.putExtra("EXURL","");
                intent.putExtra("EXPATTERN", ldsjlsdjxz.nextPattern);
                intent.putExtra("EXFindAll",ldsjlsdjxz.nextFind);
                ldsjlsdjxz.activity.startActivity(intent);
                ldsjlsdjxz.activity.finish();

                super.onFlingLeftStrong();
            }

            @Override
            public void onFlingRightStrong() {

                // Opens nextProxy with ACTION_VIEW only when it is non-empty; the toast shows
                // either way.
                if(!ldsjlsdjxz.nextProxy.isEmpty()) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ldsjlsdjxz.nextProxy));
                    ldsjlsdjxz.activity.startActivity(intent);
                }
                Toast.makeText(MainMapApp.getAppContext(),"rigth max",Toast.LENGTH_LONG).show();


                super.onFlingRightStrong();
            }

            @Override
            public void onFlingRight() {
                // One step above the controller's seekPoint, so a right fling moves forward as the
                // left fling moves back.
                seekTarget=MediaController.seekPoint+1;

                controllerListener.onSeek(MediaController.SeekState.DOING,seekTarget);
                super.onFlingRight();
            }

            @Override
            public void onVerticalScroll(float ratio, boolean isRightSide) {
                // The right half of the screen changes window brightness, and the left half
                // changes music volume.
                if(isRightSide) {

                    final Activity activity = ldsjlsdjxz.activity;
                    try {
                        brightnessOverlay.setVisibility(View.VISIBLE);
                        // The baseline brightness is read only while savedBrightness is negative;
                        // later scrolls add ratio to that same stored baseline.
                        if (savedBrightness < 0) {
                            savedBrightness = activity.getWindow().getAttributes().screenBrightness;
                            // A screen brightness of zero or below, including the platform's -1
                            // meaning no override, is replaced by 0.5. The next check lifts any
                            // tiny positive value to 0.01.
                            if (savedBrightness <= 0) {
                                savedBrightness = 0.5f;
                            }

                            if (savedBrightness < 0.01f) {
                                savedBrightness = 0.01f;
                            }
                        }
                        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                        // e.g. baseline 0.5 with ratio 0.3 gives 0.8, while ratio 0.7 would give
                        // 1.2 and is clamped to 1.
                        lp.screenBrightness = savedBrightness + ratio;
                        if (lp.screenBrightness > 1f) {
                            lp.screenBrightness = 1f;
                        } else if (lp.screenBrightness < 0.01f) {
                            lp.screenBrightness = 0.01f;
                        }
                        activity.getWindow().setAttributes(lp);
                        TextView view=(TextView)findViewById(R.id.brightness_text);
                        // Truncated, so 0.855 shows as 85%.
                        int percent=(int)(lp.screenBrightness * 100);
                        view.setText
                                (percent+ "%");
                    } catch (Exception ex) {
                    }
                }
                else {
                    if (savedVolume == -1) {
                        savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                        if (savedVolume < 0)
                            savedVolume = 0;
                    }
                    // Volume is the stored baseline plus a truncated share of the maximum, e.g.
                    // ratio 0.2, maxVolume 15, savedVolume 5 gives 3 + 5 = 8, then clamped to
                    // 0..maxVolume.
                    int volume = (int) (ratio * maxVolume) + savedVolume;
                    if (volume > maxVolume) {
                        volume = maxVolume;
                    } else if (volume < 0) {
                        volume = 0;
                    }
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
                    volumeOverlay.setVisibility(View.VISIBLE);
                    // Percentage of the maximum, truncated, e.g. volume 8 of 15 gives 53%; 0 shows
                    // "off" instead.
                    int vol = (int) (((double) volume / maxVolume) * 100d);
                    String text = vol + "%";
                    if (vol == 0) {
                        text = "off";
                    }
                    TextView view=(TextView)findViewById(R.id.volumetext);
                    view.setText
                            (text);
                }
                // Each scroll posts another hide on a new Handler without removing earlier ones.
                // The overlays go invisible three seconds after the oldest pending post, and a
                // later scroll shows them again.
                delayHandler = new Handler();
                delayHandler.postDelayed(hideOverlaysTask, 3000);

            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                touchListener.onTouch(v, event); // a tap still toggles the controller
                return super.onTouch(v, event);
            }
        });
    }

    /**
     * A visible controller plays the exit animation and turns GONE only when that animation ends.
     * A hidden one is shown at once with the enter animation, and the auto-hide is re-armed.
     */
    private void toggleController() {
        mediaController.cancelHide();
        if (mediaController.getVisibility() == View.VISIBLE) {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.play_vidx_anim_exit_from_bottom);
            animation.setAnimationListener(new EmptyAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    super.onAnimationEnd(animation);
                    mediaController.setVisibility(View.GONE);
                }
            });
            mediaController.startAnimation(animation);
        } else {
            mediaController.setVisibility(View.VISIBLE);
            // Drops any running animation before the enter animation starts.
            mediaController.clearAnimation();
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.play_vidx_anim_enter_from_bottom);
            mediaController.startAnimation(animation);
            scheduleHide();
        }
    }

    /**
     * The mode also decides whether touchListener consumes touch events, which it does only in
     * EXPAND.
     */
    public final void setScaleMode(MediaController.ScreenMode mode) {
        mediaController.setScreenMode(mode);
        this.scaleMode = mode;
    }

    /**
     * The cover is made visible in both cases. A transparent background shows the video underneath
     * while loading, used by playItem for resumed positions; black hides the video. Only onInfo
     * and the DLNA results make it GONE.
     */
    private void setLoading(Boolean loading) {
        progressBar.setVisibility(VISIBLE);
        if (!loading) {
            progressBar.setBackgroundResource(android.R.color.black);
        } else {
            progressBar.setBackgroundResource(android.R.color.transparent);
        }
    }

    /**
     * Each call also makes a new pusher, and the share button is shown only when DlnaManager lists
     * at least one device.
     */
    private void loadDlnaDevices() {
        dlnaDevices = DlnaManager.getInstance().devices;
        dlnaPusher = new DlnaPusherImpl();
        setShareVisible(dlnaDevices.size() > 0);
    }

    /**
     * INVISIBLE keeps the button's layout space, so surrounding views do not shift.
     */
    private void setShareVisible(boolean visible) {
        this.shareView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    private void setCloseVisible(boolean visible) {
        this.closeView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    private void restartPlayback() {
        // The position is read before stopPlayback, and the same current link is replayed from it.
        int seekPosition = videoView.getCurrentPosition();
        videoView.stopPlayback();
        playItem(this.currentSource.currentLink, seekPosition);
    }

    /**
     * item must be non-null; with an empty URL only the cover and close button change and nothing
     * plays.
     */
    public final void playItem(MediaLink item, int seekPosition) {
        this.setLoading(seekPosition > 0);
        this.setCloseVisible(true);
        if (!TextUtils.isEmpty(item.url)) {
            // Installed before the URI is set, since setting it begins opening the media.
            videoView.setOnPreparedListener(preparedListener);
            if (item.remote) {
                String url = item.url;
                Uri uri = null;
                // With the proxyt preference on, the stream is read through the proxy URL and
                // cacheListener is registered for the original URL. Otherwise the URL is used
                // directly.
                if (AppPrefs.getBoolean(context, "proxyt", false)) {
                    proxyServer = ProxyProvider.get(context);
                    String proxyUrl = proxyServer.getProxyUrl(url);
                    proxyServer.registerCacheListener(cacheListener, url);
                    uri = Uri.parse(proxyUrl);
                } else {
                    uri = Uri.parse(url);
                }

                HashMap<String, String> headers = new HashMap<>();
                // The User-Agent comes from the agent preference, defaulting to the http.agent
                // system property. Headers can only be passed on API 21 and later, where VideoView
                // has the overload that takes them.
                headers.put("User-Agent", AppPrefs.getString(context, "agent", System.getProperty("http.agent")));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    videoView.setVideoURI(uri, headers);
                } else {
                    videoView.setVideoURI(uri);
                }
            } else {
                Uri uri = Uri.parse(item.url);
                videoView.setVideoURI(uri);
            }
            videoView.setVisibility(View.VISIBLE);
            // Started only if no timer exists; an existing timer keeps ticking without a restart.
            if (progressTimer == null) {
                this.startProgressTimer();
            }
            this.scheduleHide();
            videoView.setOnCompletionListener(completionListener);
            videoView.setOnErrorListener(errorListener);
            videoView.start();
            if (seekPosition > 0) {
                // VideoView holds both start and seekTo until the media is prepared, so calling
                // them right after setting the URI is fine.
                videoView.seekTo(seekPosition);
            }
            mediaController.setPlayState(MediaController.PlayState.PLAY);
        }
    }

    /**
     * Any pending hide is replaced, so the controller hides four seconds after the latest call.
     */
    final void scheduleHide() {
        if (!autoHideEnabled)
            return;
        uiHandler.removeMessages(MSG_HIDE_CONTROLLER);
        uiHandler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLLER, 4000);
    }

    /**
     * Posts a progress tick every second, starting at once, from the Timer's background thread.
     * A timer already running is cancelled first, so only one ticks.
     */
    final void startProgressTimer() {
        stopProgressTimer();
        progressTimer = new Timer();
        progressTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                uiHandler.sendEmptyMessage(MSG_PROGRESS);
            }
        }, 0, 1000);
    }

    public final void stopProgressTimer() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
    }

    /**
     * Pausing also shows or hides the controller immediately, per the argument, through
     * showController.
     */
    public final void pausePlayback(boolean showController) {
        videoView.pause();
        mediaController.setPlayState(MediaController.PlayState.PAUSE);
        showController(showController);
    }

    public final void showController(boolean show) {
        // Changes visibility at once with no animation, and cancels any pending auto-hide first.
        uiHandler.removeMessages(MSG_HIDE_CONTROLLER);
        mediaController.clearAnimation();
        mediaController.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * Only installs an info listener. The cover is removed when the first video frame renders or
     * the track lags, and devices for the share button are loaded then.
     */
    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
                    if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START || what == MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING) {
                        progressBar.setVisibility(View.GONE);
                        setCloseVisible(true);
                        loadDlnaDevices();
                        // Returning true marks these info events as handled; others return false.
                        return true;

                    }
                    return false;
                }
            });
        }
    };
    private MediaPlayer.OnCompletionListener completionListener =
            new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // At the end the progress timer stops, the controller stays shown and the
                    // final duration is passed to it.
                    stopProgressTimer();
                    showController(true);
                    mediaController.setDuration(videoView.getDuration());
                     Toast.makeText(context,"Video playback is completed \n Error : Check Internet Network Setting",Toast.LENGTH_SHORT).show();


                }
            };

    // On a playback error, optionally falls through to the next link of the current source
    private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
            // The vplayer_auto preference defaults to on. With three links, the first error plays
            // link 1 and the second plays link 2. On the third, retryIndex becomes 3, which is not
            // below 3, so nothing more is tried.
            if(AppPrefs.getBoolean(context,"vplayer_auto",true)) {
                int len = currentSource.links.size();
                if (len > 1) {
                    retryIndex++;
                    if (len > retryIndex) {
                        currentSource.selectLink(retryIndex);
                        mediaController.setCategory(currentSource);
                        playItem(currentSource.currentLink, 0);
                        Toast.makeText(context, "Same Video Restart/Try New-Format:" +
                                currentSource.links.get(retryIndex).name, Toast.LENGTH_SHORT).show();

                    }
                }
            }
            // Returning false leaves the error unhandled here, so VideoView applies its own
            // default handling.
            return false;
        }
    };

    /**
     * synchronized only covers starting the worker thread, not the push itself; the result returns
     * through uiHandler with arg1 set to 1 or 0.
     */
    private synchronized void pushToTv(final String url) {

        new Thread() {
            @Override
            public void run() {
                boolean result = dlnaPusher.push(selectedDevice, url);
                Message msg = new Message();
                msg.what = MSG_DLNA_PUSH_RESULT;
                msg.arg1 = result ? 1 : 0;
                uiHandler.sendMessage(msg);
            }
        }.start();
    }

    private synchronized void exitDlna() {
        // Shows the cover over the video while the exit request runs on its own thread, with the
        // result posted as MSG_DLNA_EXIT_RESULT.
        setLoading(true);
        new Thread() {
            @Override
            public void run() {
                boolean result = dlnaPusher.exit(selectedDevice);
                Message msg = new Message();
                msg.what = MSG_DLNA_EXIT_RESULT;
                msg.arg1 = result ? 1 : 0;
                uiHandler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Implemented by the host to handle the close button and the controller's back action;
     * listener must be set before either fires.
     */
    public interface PlayerControlListener {
        void onCloseRequested();

        void onBackRequested();
    }

    /**
     * No-op base so toggleController only overrides onAnimationEnd.
     */
    class EmptyAnimationListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }
    /**
     * Hides both the volume and the brightness overlays together.
     */
    Runnable hideOverlaysTask = new Runnable() {
        @Override
        public void run() {
            volumeOverlay.setVisibility(INVISIBLE);
            brightnessOverlay.setVisibility(INVISIBLE);
        }
    };
    CacheListener cacheListener = new CacheListener() {
        @Override
        public void onCacheAvailable(File file, String url, int percentsAvailable) {
            // Proxy cache progress, file path and source URL are published in static BufferState
            // fields for other code to read.
            BufferState.percent = percentsAvailable;
            BufferState.cachePath = file.getPath();
            BufferState.sourceUrl = url;
            // Once the whole file is cached the listener unregisters itself after five seconds
            // through proxyServer, which playItem set when the proxy was enabled.
            if(percentsAvailable>=100){
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        proxyServer.unregisterCacheListener(cacheListener);
                    }
                }, 5000);
            }
        }
    };
}
