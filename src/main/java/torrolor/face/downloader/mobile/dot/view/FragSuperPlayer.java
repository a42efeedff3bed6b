/*
 * Wraps a SuperVideoView and a MediaController in one layout that plays remote or local links,
 * with controls that hide themselves, progress updated once a second, swipe and tap gestures, and
 * pushing the current link to a DLNA television. playItem loads a link, attaches the prepared,
 * completion and error listeners, and starts playback. A Timer and two background threads never
 * touch views directly; they post what codes to messageHandler, which does every UI update on the
 * thread that built the view. Moving to the next video reads and writes static fields of
 * VideoHostActivity and VideoPlayerFragment, so that shared state decides which fragment comes
 * next. The error, completion and DLNA paths also move between categories and links, and they
 * start and stop the progress timer.
 */
package torrolor.face.downloader.mobile.dot.view;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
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
import android.widget.ImageView;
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
import torrolor.face.downloader.mobile.dot.VideoPlayerFragment;
import torrolor.face.downloader.mobile.dot.model.MediaCategory;
import torrolor.face.downloader.mobile.dot.model.MediaLink;
import torrolor.face.downloader.mobile.dot.dlna.control.DlnaManager;
import torrolor.face.downloader.mobile.dot.dlna.control.DlnaPusherImpl;
import torrolor.face.downloader.mobile.dot.dlna.push.DlnaPusher;
import torrolor.face.downloader.mobile.dot.VideoHostActivity;
import torrolor.face.downloader.mobile.scrnx.SwipeTouchListener;
import torrolor.face.downloader.support.upnp.UpnpDevice;
import torrolor.face.downloader.zoom.zone.recyclerview.ImageLoadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class FragSuperPlayer extends RelativeLayout {
    /**
     * What codes for messageHandler. msgHide toggles the controller, msgProgress refreshes the
     * progress bars, and msgPush and msgExit carry a DLNA result in arg1, where 1 means success.
     */
    private final int msgHide = 10;
    private final int msgProgress = 11;
    private final int msgPush = 12;
    private final int msgExit = 13;

    public Context context;
    public SuperVideoView videoView;

    public MediaController controller;
    public PlayerCallback listener;

    /**
     * Created empty in initView, and onCategory indexes into it. currentSource is the category
     * whose currentLink is playing, and onSource, restartPlayback and the error and share paths
     * all read it.
     */
    public ArrayList<MediaCategory> sources;
    public MediaCategory currentSource;

    private MediaController.ScreenMode scaleMode = MediaController.ScreenMode.SHRINK;

    /**
     * Written only by errorListener. It holds the index of the link tried after a playback error.
     */
    public int sourceIndex = 0;
    /**
     * maxVolume is the STREAM_MUSIC maximum, read once. savedVolume starts at -1, which means
     * unread. The first vertical scroll stores the current volume there, and every later scroll
     * ratio is added to that stored baseline rather than to the live volume.
     */
    private int maxVolume, savedVolume = -1;
    /**
     * Brightness baseline in the 0.01 to 1 range. It is -1 until the first right-side scroll reads
     * the window's value.
     */
    float savedBrightness = -1;
    /**
     * Shared by the progressBar click handler and the delayed Handler it creates, so a second tap
     * can suppress the first tap's pending toast.
     */
    boolean doubleTapped = false;
    private long lastTapTime;
    /**
     * Non-null while the progress timer runs. playItem starts a timer only when this is null, and
     * stopProgressTimer sets it back to null.
     */
    private Timer timer;
    public View progressBar;

    private View closeView;
    private View shareView;
    private View dlnaLayout;

    private DlnaPusher dlnaPusher;
    private List<UpnpDevice> devices;
    private UpnpDevice upnpDevice;

    public boolean autoHide = true;
    HttpProxyCacheServer proxyServer;

    /**
     * Static, so every instance overwrites it with the display width in pixels when it is built.
     */
    static public int screenWidth;

    private AudioManager audioManager;

    FrameLayout volumeLayout;

    FrameLayout brightnessLayout;

    /**
     * Replaced by a new Handler on every vertical scroll; it only schedules hideTask.
     */
    Handler delayHandler;

    public FragSuperPlayer(Context context) {
        super(context);
        initView(context);
    }

    public FragSuperPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FragSuperPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * The mode stored here also decides whether touchListener consumes touches on the video.
     */
    public final void setScaleMode(MediaController.ScreenMode scaleMode) {
        controller.setScreenMode(scaleMode);
        this.scaleMode = scaleMode;
    }

    /**
     * setControllerVisible also drops any pending msgHide, so a paused player is not toggled by an
     * earlier timer.
     */
    public final void pause(boolean showController) {
        videoView.pause();
        controller.setPlayState(MediaController.PlayState.PAUSE);
        setControllerVisible(showController);
    }

    /**
     * Restarts the progress timer even if one is running, and re-arms the hide timer only if the
     * controller is showing.
     */
    public final void play() {
        videoView.start();
        controller.setPlayState(MediaController.PlayState.PLAY);
        resetHideTimer();
        startProgressTimer();
    }

    /**
     * onClose fires from the close button and onBack fires from the controller's back action. The
     * player calls listener without a null check, so it must be set before either control is used.
     */
    public interface PlayerCallback {
        void onClose();

        void onBack();
    }

    private void initView(Context context) {
        this.context = context;
        // The layout must be inflated into this view before any findViewById below can find its
        // children.
        View.inflate(context, R.layout.play_vidx_super_vodeo_player_layout, this);
        this.videoView = (SuperVideoView) this.findViewById(R.id.video_view);
        this.controller = (MediaController) this.findViewById(R.id.controller);
        this.progressBar = this.findViewById(R.id.progressbar);
        this.closeView = this.findViewById(R.id.video_close_view);
        this.shareView = this.findViewById(R.id.video_share_tv_view);
        this.dlnaLayout = this.findViewById(R.id.rel_dlna_root_layout);
        // Controller events such as play, seek and category or link choice all arrive in
        // controllerListener.
        this.controller.listener = controllerListener;
        // A View keeps only one touch listener, so the swipe listener set below replaces this one.
        // That swipe listener forwards each event back to touchListener.
        this.videoView.setOnTouchListener(touchListener);
        setShareVisible(false);
        setCloseVisible(false);
        dlnaLayout.setVisibility(View.GONE);
        // Starts with the loading overlay shown on a black background until the first frame
        // renders.
        setOverlayBackground(false);
        dlnaLayout.setOnClickListener(clickListener);
        dlnaLayout.findViewById(R.id.txt_dlna_exit).setOnClickListener(clickListener);
        closeView.setOnClickListener(clickListener);
        shareView.setOnClickListener(clickListener);
        this.progressBar.setOnClickListener(clickListener);

        this.sources = new ArrayList<>();
        // maxVolume is later the scale for scroll ratios. For example, with a maximum of 15, a
        // ratio of 0.2 changes the volume by 3 steps.
        audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        LayoutState.state = 1;
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        volumeLayout = (FrameLayout) findViewById(R.id.volume);

        // The volume and brightness panels are shown during scrolls and hidden again by hideTask.
        brightnessLayout = (FrameLayout) findViewById(R.id.brightness);
        // swipe gestures: flings switch videos, vertical scrolls change brightness or volume
        videoView.setOnTouchListener(new SwipeTouchListener() {
            @Override
            public void onFlingLeft() {
                openNextVideo();
                super.onFlingLeft();
            }

            @Override
            public void onFlingLeftStrong() {
                Context appContext = MainMapApp.getAppContext();
                String text = "Next..";
                Toast toast = Toast.makeText(appContext, text, Toast.LENGTH_SHORT);
                toast.show();
                super.onFlingLeftStrong();
            }

            @Override
            public void onFlingRightStrong() {
                Context appContext = MainMapApp.getAppContext();
                String text = "Profile..";
                Toast toast = Toast.makeText(appContext, text, Toast.LENGTH_SHORT);
                toast.show();
                super.onFlingRightStrong();
            }

            @Override
            public void onFlingRight() {
                if (VideoPlayerFragment.channelUrl.startsWith("tkt://")) {
                    VideoHostActivity.currentActivity.startActivity(
                            new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(VideoPlayerFragment.channelUrl)));
                    Context appContext = MainMapApp.getAppContext();
                    String text = "Profile " + VideoPlayerFragment.uploaderName + " Video";
                    int duration = Toast.LENGTH_LONG;

                    Toast toast = Toast.makeText(appContext, text, duration);
                    toast.show();
                }
                super.onFlingRight();
            }

            @Override
            public void onVerticalScroll(float ratio, boolean isScrollFromRight) {
                // A scroll on the right side changes window brightness and one on the left changes
                // media volume. In both cases the ratio is added to the saved baseline.
                if (isScrollFromRight) {
                    setBrightness(VideoHostActivity.currentActivity, ratio);
                } else {
                    setVolume(ratio);
                }
                // Each scroll posts another hideTask 3 seconds out. Earlier posts stay queued, so
                // the panels can hide while a scroll continues, and the next scroll event shows
                // them again.
                delayHandler = new Handler();
                delayHandler.postDelayed(hideTask, 3000);
            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                touchListener.onTouch(v, event); // a tap still toggles the controls
                return super.onTouch(v, event);
            }
        });

    }

    /**
     * This is static and driven entirely by shared state in VideoHostActivity and VideoPlayerFragment. It swaps in
     * a new VideoPlayerFragment without a back stack entry, so Back does not return to the previous
     * video.
     */
    private static void openNextVideo() {
        Fragment newFragment;
        FragmentTransaction transaction;
        // If both lookups below fail, imageLink stays "" and is passed on as the thumbnail URL.
        JSONObject json = null;
        String imageLink = "";
        // In the already-fetched path the fragment gets an empty url and no EX keys, and
        // nextPosition is still advanced.
        if (VideoHostActivity.alreadyFetched) {
            VideoHostActivity.nextPosition++;
            newFragment = new VideoPlayerFragment();
            Bundle args = new Bundle();
            args.putString("url", "");
            args.putString("offline", "false");
            args.putString("screen", "p");
            args.putString("partial", "null");
            newFragment.setArguments(args);
            transaction = VideoHostActivity.currentActivity.getFragmentManager().beginTransaction();
            transaction.replace(R.id.frameLayout, newFragment);
            transaction.disallowAddToBackStack();
            transaction.commit();
        } else {
            try {
                // nextPosition is the index of the next entry in serverArray and advances only when
                // that entry exists. If the lookup throws, json stays null and the next block
                // fails at once, so the VideoPlayerFragment static fields keep their previous values.
                json = VideoHostActivity.serverArray.getJSONObject(VideoHostActivity.nextPosition);
                VideoHostActivity.nextPosition++;
                VideoPlayerFragment.lastUrl = json.getString("nextURL");
            } catch (JSONException ex) {
            }
            // This catch covers both a null json and a missing key. Fields assigned before the
            // failing key keep their new values, and those after it keep the old ones.
            try {
                imageLink = json.getString("ImageURL");
                VideoPlayerFragment.customPattern = json.getString("nextPat");
                VideoPlayerFragment.customAgent = json.getString("nextAgt");
                VideoPlayerFragment.customMode = json.getString("nextFind");
                VideoPlayerFragment.channelUrl = json.getString("nextPro");

            } catch (Exception ex) {
            }
            // The literal string "null" marks an absent value. For example, if lastUrl is "abc"
            // and customAgent is "null", the pattern and agent come from ConfigStrings and the
            // mode becomes "". If lastUrl is "null", the fields stay as they were read.
            if ((!VideoPlayerFragment.lastUrl.equals("null")) && (VideoPlayerFragment.customAgent.equals("null"))) {
                VideoPlayerFragment.customPattern = ConfigStrings.videoIdPattern;
                VideoPlayerFragment.customAgent = ConfigStrings.userAgent;
                VideoPlayerFragment.customMode = "";
            }

            // The static fields, not the JSON, fill this bundle, so values left over from the
            // previous video are reused whenever a lookup failed.
            newFragment = new VideoPlayerFragment();
            Bundle args = new Bundle();
            args.putString("url", VideoPlayerFragment.lastUrl);
            args.putString("offline", "false");
            args.putString("screen", "p");
            args.putString("partial", "null");
            args.putString("EXagent", VideoPlayerFragment.customAgent);
            args.putString("EXURL", "");
            args.putString("ImageURL", imageLink);
            args.putString("EXPATTERN", VideoPlayerFragment.customPattern);
            args.putString("EXFindAll", VideoPlayerFragment.customMode);

            newFragment.setArguments(args);
            // Replaces whatever fragment sits in R.id.frameLayout of the current host activity,
            // which tears down the fragment that holds this player.
            transaction = VideoHostActivity.currentActivity.getFragmentManager().beginTransaction();
            transaction.replace(R.id.frameLayout, newFragment);
            transaction.disallowAddToBackStack();
            transaction.commit();

        }
        // Shown after either branch has committed its transaction.
        Context appContext = MainMapApp.getAppContext();
        String text = "Next VMix Video";
        int duration = Toast.LENGTH_SHORT;

        Toast toast = Toast.makeText(appContext, text, duration);
        toast.show();
    }

    /**
     * Called once the first frame renders and again after leaving the TV. It rereads the device
     * list from the DlnaManager singleton and shows the share button only when at least one device
     * is listed.
     */
    private void refreshDlna() {
        devices = DlnaManager.getInstance().devices;
        dlnaPusher = new DlnaPusherImpl();
        setShareVisible(devices.size() > 0);
    }

    private void setShareVisible(boolean visible) {
        shareView.setVisibility(visible ? VISIBLE : View.INVISIBLE);
    }

    private void setCloseVisible(boolean visible) {
        closeView.setVisibility(visible ? VISIBLE : View.INVISIBLE);
    }

    private DlnaManager.DlnaListener dlnaCallback = new DlnaManager.DlnaListener() {
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Taps on the loading overlay. For example, taps at 1000 ms and 1200 ms are 200 ms
            // apart, which is within 250, so the next video opens and doubleTapped becomes true.
            // The toast scheduled by the first tap at 1250 ms is then skipped. lastTapTime updates
            // on every tap, so a third quick tap also counts as a double tap.
            if (v.getId() == R.id.progressbar) {
                // a second tap within 250 ms opens the next video
                long tapTime = System.currentTimeMillis();
                if (tapTime - lastTapTime <= 250) {
                    openNextVideo();
                    doubleTapped = true;
                } else {
                    doubleTapped = false;
                    // The Handler binds to the click thread's looper, and the message it receives
                    // carries no data; it only marks that 250 ms have passed.
                    Handler tapHandler = new Handler() {
                        @Override
                        public void handleMessage(Message message) {
                            if (!doubleTapped) {
                                Context appContext = MainMapApp.getAppContext();
                                String text = appContext.getString(R.string.frag_LCK_single);
                                Toast toast = Toast.makeText(appContext, text, Toast.LENGTH_SHORT);
                                toast.show();
                            }
                        }
                    };
                    tapHandler.sendMessageDelayed(new Message(), 250);
                }

                lastTapTime = tapTime;

            } else if (v.getId() == R.id.video_close_view) {
                listener.onClose();
            } else if (v.getId() == R.id.video_share_tv_view) {
                // The share button is visible only after refreshDlna saw at least one device, and
                // the first device listed is always the one chosen.
                Toast.makeText(context, " Start connecting TV",
                        Toast.LENGTH_SHORT).show();
                setOverlayBackground(true);
                DlnaManager.getInstance().selectedDevice = devices.get(0);
                upnpDevice = DlnaManager.getInstance().selectedDevice;
                // A new pusher is created on each press, and the same instance is later used by
                // exitDlna.
                dlnaPusher = new DlnaPusherImpl();
                if (null == dlnaPusher
                        || null == DlnaManager.getInstance().selectedDevice) {
                    Toast.makeText(context, " Data anomalies",
                            Toast.LENGTH_SHORT).show();
                } else {
                    // The push runs on a background thread, and its result comes back as msgPush.
                    pushToTv(currentSource.currentLink.url);
                }
            } else if (v.getId() == R.id.txt_dlna_exit) {
                exitDlna();
            }
        }
    };

    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // The touch is consumed only in EXPAND mode, so other modes
            // let the event pass on.
            if (event.getAction() == MotionEvent.ACTION_DOWN)
                toggleControls();
            return scaleMode == MediaController.ScreenMode.EXPAND;
        }
    };

    /**
     * Example: with a stored baseline of 0.5 and a scroll of 0.3, brightness becomes 0.8 and the
     * label shows "80%". A scroll of -0.7 gives -0.2, which is clamped to 0.01 and shows "1%".
     */
    private void setBrightness(Activity activity, float scroll) {
        try {
            brightnessLayout.setVisibility(View.VISIBLE);

            if (savedBrightness < 0) {
                // A window value of -1 means the window follows the system brightness, so any
                // value at or below 0 becomes 0.5 as a starting point.
                savedBrightness = activity.getWindow().getAttributes().screenBrightness;
                if (savedBrightness <= 0)
                    savedBrightness = 0.5f;
                if (savedBrightness < 0.01f)
                    savedBrightness = 0.01f;
            }

            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            lp.screenBrightness = savedBrightness + scroll;

            if (lp.screenBrightness > 1f) {
                lp.screenBrightness = 1f;
            } else if (lp.screenBrightness < 0.01f) {
                lp.screenBrightness = 0.01f;
            }

            activity.getWindow().setAttributes(lp);

            TextView headline = (TextView) findViewById(R.id.brightness_text);
            headline.setText(((int) (lp.screenBrightness * 100)) + "%");
        } catch (Exception ex) {
            //do nothing
        }
    }

    /**
     * Example: with maxVolume 15, savedVolume 5 and a scroll of 0.4, the volume is (int)6.0 + 5 =
     * 11, and the label shows 11 / 15 × 100 = 73%. A scroll of -0.5 gives (int)-7.5 + 5 = -2,
     * which is clamped to 0 and labeled "off".
     */
    private void setVolume(float scroll) {
        if (savedVolume == -1) {
            savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (savedVolume < 0)
                savedVolume = 0;
        }

        int volume = (int) (maxVolume * scroll) + savedVolume;

        if (volume > maxVolume) {
            volume = maxVolume;
        } else if (volume < 0) {
            volume = 0;
        }

        // Flags of 0 change the volume without showing the system volume UI.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);

        volumeLayout.setVisibility(View.VISIBLE);

        int v = (int) (volume * 1.0 / maxVolume * 100);

        String percnt = v + "%";

        if (v == 0) {
            percnt = "off";
        }

        TextView headline = (TextView) findViewById(R.id.volumetext);
        headline.setText(percnt);
    }

    /**
     * Posted by vertical scrolls. It hides both gesture panels but leaves the controller alone.
     */
    Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            volumeLayout.setVisibility(View.INVISIBLE);
            brightnessLayout.setVisibility(View.INVISIBLE);
        }
    };

    private MediaController.ControllerListener controllerListener = new MediaController.ControllerListener() {
        @Override
        public void onShow() {
            // Drops any pending toggle and shows the controller at once without animation, so it
            // stays up until something re-arms the hide timer.
            messageHandler.removeMessages(msgHide);
            controller.setVisibility(VISIBLE);
        }

        @Override
        public void onCategory(int index) {//切换分类....
            // Choosing the category already playing does nothing. Any other category always starts
            // from its first link at position 0.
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
        public void onSource(int index) {//切换链接..
            // Choosing the same link does nothing. A different link resumes from the current
            // position through restartPlayback.
            MediaLink link = currentSource.links.get(index);
            if (currentSource.currentLink.isSame(link)) {
                return;
            }
            currentSource.selectLink(index);
            restartPlayback();
        }

        @Override
        public void onPlayPause() {
            if (videoView.isPlaying()) {
                pause(true);
            } else {
                play();
            }
        }

        @Override
        public void onBack() {
            listener.onBack();
        }

        @Override
        public void onSeek(MediaController.SeekState state, int progress) {
            // START stops auto-hide while the user drags, and STOP re-arms it. Any other state
            // seeks. For example, progress 25 with a duration of 200000 ms seeks to 50000 ms. The
            // multiplication happens before the division in int arithmetic, so progress × duration
            // must stay within int range.
            if (state.equals(MediaController.SeekState.START)) {
                messageHandler.removeMessages(msgHide);
            } else if (state.equals(MediaController.SeekState.STOP)) {
                resetHideTimer();
            } else {
                int position = progress * videoView.getDuration() / 100;
                videoView.seekTo(position);
                // Refreshes the bar at once instead of waiting for the next one-second tick.
                controller.setProgress(videoView.getCurrentPosition(), videoView.getDuration());
            }
        }
    };

    private void restartPlayback() {
        // The position is read before stopPlayback, and passing a non-zero value makes playItem
        // seek there and use the transparent overlay.
        int position = videoView.getCurrentPosition();
        videoView.stopPlayback();
        playItem(currentSource.currentLink, position);
    }

    public final void playItem(MediaLink item, int startPos) {//当前的Item link
        // A fresh start (startPos 0) shows the black overlay and a resume shows the transparent
        // one. Both stay visible until the first frame renders.
        setOverlayBackground(startPos > 0);
        setCloseVisible(true);
        // An empty url leaves the overlay and close button showing and loads nothing.
        if (TextUtils.isEmpty(item.url)) {
            return;
        }
        // The prepared listener is attached before the URI is set, so the info listener it
        // installs is in place before rendering starts.
        videoView.setOnPreparedListener(preparedListener);
        if (item.remote) {//使用代理模式
            Uri videoUri;
            String videoUrl = item.url;
            boolean byProxy = false;
            // Proxying through the caching server happens only when the "proxyfrag" preference is
            // on, and it defaults to off.
            if (AppPrefs.getBoolean(context,"proxyfrag",false)){
                byProxy = true;
            }
            if (byProxy) {
                proxyServer = ProxyProvider.get(context);
                videoUrl = proxyServer.getProxyUrl(videoUrl);
                // The cache listener is keyed by the original URL, not by the proxied one, and
                // leaves the URL played before.
                proxyServer.unregisterCacheListener(cacheListener);
                proxyServer.registerCacheListener(cacheListener, item.url);
                videoUri = Uri.parse(videoUrl);
            } else {
                videoUri = Uri.parse(videoUrl);
            }
            HashMap<String, String> headers = new HashMap<>();
            // The User-Agent comes from the "agent" preference and falls back to the system
            // http.agent property.
            headers.put("User-Agent", AppPrefs.getString(context, "agent", System.getProperty("http.agent")));
            // setVideoURI with request headers became public in API 21, so older devices load the
            // URI without a custom User-Agent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                videoView.setVideoURI(videoUri, headers);
            } else {
                videoView.setVideoURI(videoUri);
            }
        } else {
            Uri videoUri = Uri.parse(item.url);
            videoView.setVideoURI(videoUri);
        }
        videoView.setVisibility(View.VISIBLE);
        // Only starts a timer when none runs. A resumed link keeps the existing one-second ticks.
        if (timer == null) {
            startProgressTimer();
        }
        resetHideTimer();
        videoView.setOnCompletionListener(completionListener);
        videoView.setOnErrorListener(errorListener);
        videoView.start();
        // The seek is issued after start, so playback begins and then jumps to the resume
        // position.
        if (startPos > 0) {
            videoView.seekTo(startPos);
        }
        controller.setPlayState(MediaController.PlayState.PLAY);
    }

    /**
     * Built when the field is initialized, so it handles messages on the thread that constructed
     * the view. The Timer and DLNA threads post here instead of touching views.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == msgProgress) {
                controller.setProgress(videoView.getCurrentPosition(), videoView.getDuration());
                // Example: a position of 30000 ms with a duration of 120000 ms gives 25, which is
                // passed with the buffer percentage to the secondary bar.
                int percent = videoView.getCurrentPosition() * 100 / videoView.getDuration();
                controller.setSecondaryProgress(percent, videoView.getBufferPercentage());
            } else if (msg.what == msgHide) {
                toggleControls();
            } else if (msg.what == msgPush) {
                boolean result = msg.arg1 == 1;
                if (result) {
                    String name = DlnaManager.getInstance().selectedDevice.getName();
                    // 无NAME时，使用默认标识
                    if (TextUtils.isEmpty(name)) {
                        name = "Your TV";
                    }
                    String title = context.getResources().getString(R.string.pro_name, name);
                    dlnaLayout.setVisibility(VISIBLE);
                    ((TextView) dlnaLayout.findViewById(R.id.txt_dlna_title)).setText(title);
                    setShareVisible(false);
                    setCloseVisible(false);
                    // After a successful push, local playback pauses, the controller and loading
                    // overlay are hidden, and the TV panel stays up until exit is tapped.
                    pause(false);
                    progressBar.setVisibility(View.GONE);
                } else {
                    dlnaLayout.setVisibility(GONE);
                    Toast.makeText(context, " Push television failed",
                            Toast.LENGTH_SHORT).show();
                }
            } else if (msg.what == msgExit) {
                // Exit hides the TV panel either way, rereads the devices, and resumes local
                // playback from where it paused. A failed exit only adds a toast.
                boolean result = msg.arg1 == 1;
                dlnaLayout.setVisibility(GONE);
                refreshDlna();
                restartPlayback();
                if (!result) {
                    Toast.makeText(context, "Television exit fails, manually quit", Toast.LENGTH_SHORT).show();
                }
                progressBar.setVisibility(GONE);
            }
            // Returning false lets the Handler's own handleMessage run as well, and that does
            // nothing by default.
            return false;
        }
    });

    /**
     * This always shows the overlay and starts loading the thumbnail when
     * VideoPlayerFragment.hasImage is set. The show parameter only chooses a transparent or black
     * background.
     */
    private void setOverlayBackground(Boolean show) {
        // The overlay is the loading screen, and it also takes the double-tap clicks handled in
        // clickListener.
        progressBar.setVisibility(View.VISIBLE);
        ImageView bg = (ImageView) progressBar.findViewById(R.id.backgroundvideo);
        try {
            if (VideoPlayerFragment.hasImage) {
                ImageLoadTask imageLoader = new ImageLoadTask(bg);
                imageLoader.execute(VideoPlayerFragment.imageUrl);
            } else {
                bg.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
        }
        if (!show) {
            progressBar.setBackgroundResource(android.R.color.black);
            return;
        }
        progressBar.setBackgroundResource(android.R.color.transparent);
    }

    /**
     * Hiding plays the exit animation and sets GONE only when it ends. Showing sets VISIBLE first,
     * clears any running animation, plays the enter animation, and re-arms the 4-second hide.
     */
    public final void toggleControls() {
        controller.cancelHide();
        if (controller.getVisibility() == View.VISIBLE) {
            Animation anim = AnimationUtils.loadAnimation(context, R.anim.play_vidx_anim_exit_from_bottom);
            anim.setAnimationListener(new AnimationAdapter() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    super.onAnimationEnd(animation);
                    controller.setVisibility(View.GONE);
                }
            });
            controller.startAnimation(anim);
        } else {
            controller.setVisibility(View.VISIBLE);
            controller.clearAnimation();
            Animation anim = AnimationUtils.loadAnimation(context, R.anim.play_vidx_anim_enter_from_bottom);
            controller.startAnimation(anim);
            resetHideTimer();
        }
    }

    /**
     * msgHide toggles the controller rather than hiding it, so it is scheduled only while the
     * controller is visible. With autoHide false, nothing is ever scheduled.
     */
    private void resetHideTimer() {
        if (!autoHide) {
            return;
        }
        messageHandler.removeMessages(msgHide);
        if (controller.getVisibility() == View.VISIBLE) {
            // Hides the controller after 4 seconds without interaction.
            messageHandler.sendEmptyMessageDelayed(msgHide, 4000);
        }
    }

    /**
     * Shows or hides the controller immediately, without animation, and cancels any pending hide.
     */
    public final void setControllerVisible(boolean visible) {
        messageHandler.removeMessages(msgHide);
        controller.clearAnimation();
        controller.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void startProgressTimer() {
        // Cancelling first ensures at most one timer posts progress messages at a time.
        stopProgressTimer();
        timer = new Timer();
        // The task runs on the Timer's own thread and only posts msgProgress, first at once and
        // then every 1000 ms.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                messageHandler.sendEmptyMessage(msgProgress);
            }
        }, 0L, 1000L);
    }


    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override//准备就绪
        public void onPrepared(MediaPlayer mp) {
            mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    // Like the start of rendering, a lagging report also
                    // removes the loading overlay. The close and share buttons appear only at this
                    // point.
                    if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START || what == MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING) {
                        // Hiding the overlay here also ends the double-tap area on it. refreshDlna
                        // then decides whether the share button appears.
                        progressBar.setVisibility(View.GONE);
                        setCloseVisible(true);
                        refreshDlna();
                        return true;
                    }
                    return false;
                }
            });
        }
    };

    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // Stops the progress ticks, shows the controller and fixes the displayed duration.
            // play() restarts the ticks if looping continues.
            stopProgressTimer();
            setControllerVisible(true);
            controller.setDuration(videoView.getDuration());
            // Calling start after completion replays the video from the beginning, so this loops
            // while VideoPlayerFragment.started is set.
            if (VideoPlayerFragment.started) {
                play();
            }
            String text = "...";
            int duration = Toast.LENGTH_SHORT;

            // This toast appears on every completion, whether or not playback loops.
            Toast toast = Toast.makeText(context, text, duration);
            toast.show();
        }
    };

    private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // When "vplayer_auto" is on (it defaults to true), an error moves to the link after the
            // current one in the current category. Once the links run out, it opens the next
            // video. A category with a single link is left as is.
            if (AppPrefs.getBoolean(context, "vplayer_auto", true)) {
                // Example: with 3 links and the current one at index 1, sourceIndex becomes 2,
                // which is below 3, so link 2 plays from 0. At index 2, sourceIndex becomes 3,
                // which is not below 3, so the next video opens. A current link missing from the
                // list gives -1 + 1 = 0, so the first link plays.
                int size = currentSource.links.size();
                if (size > 1) {
                    sourceIndex = currentSource.links.indexOf(currentSource.currentLink) + 1;
                    if (size > sourceIndex) {
                        currentSource.selectLink(sourceIndex);
                        controller.setCategory(currentSource);
                        playItem(currentSource.currentLink, 0);
                        String text = "Same Video Restart/Try New-Format:" + currentSource.links.get(sourceIndex).name;
                        int duration = Toast.LENGTH_SHORT;

                        Toast toast = Toast.makeText(context, text, duration);
                        toast.show();
                    } else {
                        openNextVideo();
                    }
                    return true;
                }
            }
            // An error not handled above returns false, so VideoView carries on with its default
            // error handling.
            return false;
        }
    };

    /**
     * Nulling the field lets playItem start a fresh timer later. Safe to call when no timer runs.
     */
    public final void stopProgressTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Publishes cache progress into BufferState's static fields. Once a download reaches 100%, the
     * listener unregisters itself from proxyServer after 5 seconds.
     */
    CacheListener cacheListener = new CacheListener() {

        @Override
        public void onCacheAvailable(File cacheFile, String url, int percentsAvailable) {
            BufferState.percent = percentsAvailable;
            BufferState.cachePath = cacheFile.getPath();
            BufferState.sourceUrl = url;
            if (percentsAvailable >= 100) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        proxyServer.unregisterCacheListener(cacheListener);
                    }
                }, 5000);
            }
        }
    };


    /**
     * The push is network work, so it runs on a new thread, and its result comes back to
     * messageHandler as msgPush. synchronized only serializes starting the thread, not the push
     * itself.
     */
    private synchronized void pushToTv(final String url) {
        new Thread() {
            @Override
            public void run() {
                boolean result = dlnaPusher.push(upnpDevice, url);
                Message message = new Message();
                message.what = msgPush;
                message.arg1 = result ? 1 : 0;
                messageHandler.sendMessage(message);
            }
        }.start();
    }

    private synchronized void exitDlna() {
        // Shows the transparent overlay while the exit request runs. The msgExit handler hides it
        // again.
        setOverlayBackground(true);
        new Thread() {
            @Override
            public void run() {
                boolean result = dlnaPusher.exit(upnpDevice);
                Message message = new Message();
                message.what = msgExit;
                message.arg1 = result ? 1 : 0;
                messageHandler.sendMessage(message);
            }
        }.start();

    }

    /**
     * Empty implementations, so toggleControls needs to override only onAnimationEnd.
     */
    class AnimationAdapter implements Animation.AnimationListener {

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
}
