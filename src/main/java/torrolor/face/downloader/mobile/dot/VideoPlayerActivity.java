/*
 * Plays video in a SuperVideoPlayer, feeding it a list of MediaCategory entries built from one of
 * two sources. The first is a Base64-encoded JSON playlist in the "videourl" extra. The second is
 * a local path or data uri, followed by every locally scanned file. Requested orientation drives
 * the player's screen mode, and onConfigurationChanged then resizes the player and records its
 * size in LayoutState. onCreate starts the DLNA service and onDestroy stops it. Preferences can
 * add a banner ad and a share button that copies the fully buffered cache file to the download
 * directory and offers it to other apps.
 */
package torrolor.face.downloader.mobile.dot;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.format.Formatter;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import torrolor.face.downloader.R;
import torrolor.face.downloader.buffer.BufferState;
import torrolor.face.downloader.fx.LocalFileEntry;
import torrolor.face.downloader.fx.LocalFileScanner;
import torrolor.face.downloader.mobile.AppPrefs;
import torrolor.face.downloader.mobile.crash.CrashHandler;
import torrolor.face.downloader.mobile.dot.model.MediaCategory;
import torrolor.face.downloader.mobile.dot.model.MediaLink;
import torrolor.face.downloader.mobile.dot.util.DisplayUtils;
import torrolor.face.downloader.mobile.dot.dlna.control.DlnaManager;
import torrolor.face.downloader.mobile.dot.dlna.service.DLNAService;
import torrolor.face.downloader.mobile.dot.view.LayoutState;
import torrolor.face.downloader.mobile.dot.view.MediaController;
import torrolor.face.downloader.mobile.dot.view.SuperVideoPlayer;
import torrolor.face.downloader.mydmbar;
import torrolor.face.downloader.support.files.FileCopier;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoPlayerActivity extends AppCompatActivity {
    /**
     * Set in onCreate before the share handler and the content-resolver query use it.
     */
    public static Activity currentActivity;
    private SuperVideoPlayer videoPlayer;
    private View playButton;
    /**
     * On close, the player is hidden and the activity is left. On toggle, the player alternates
     * between landscape with EXPAND and portrait with SHRINK.
     */
    private SuperVideoPlayer.PlayerCallback playerListener = new SuperVideoPlayer.PlayerCallback() {
        @Override
        public final void onCloseVideo() {
            videoPlayer.close();
            playButton.setVisibility(View.VISIBLE);
            videoPlayer.setVisibility(View.GONE);
            // Only a landscape request is turned back to portrait. Any other orientation is left
            // as it is before leaving.
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                videoPlayer.setScreenMode(MediaController.ScreenMode.SHRINK);
            }

            onBackPressed();
        }

        @Override
        public final void onToggleScreen() {
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                videoPlayer.setScreenMode(MediaController.ScreenMode.SHRINK);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                videoPlayer.setScreenMode(MediaController.ScreenMode.EXPAND);
            }
        }
    };

    /**
     * Expects Base64 text of a JSON object whose "result" array holds entries with a "name" and a
     * "player" array of {"name", "link"} objects. Each entry becomes one category whose links keep
     * the array order. A missing key or malformed JSON throws JSONException, which leaves the
     * activity.
     */
    private void loadEncodedPlaylist(String encoded, String portview) {
        try {
            playButton.setVisibility(View.GONE);
            videoPlayer.setVisibility(View.VISIBLE);
            // The player is marked unprepared before it receives the new list.
            videoPlayer.prepared = false;
            byte[] data = Base64.decode(encoded.getBytes(), Base64.NO_WRAP);
            String text = new String(data);
            JSONObject json = new JSONObject(text);

            ArrayList<MediaCategory> mediaCategoryList = new ArrayList<MediaCategory>();
            JSONArray resultArray = json.getJSONArray("result");
            for (int i = 0; i < resultArray.length(); ++i) {
                JSONObject categoryObject = resultArray.getJSONObject(i);

                MediaCategory cat = new MediaCategory();
                cat.name = categoryObject.getString("name");
                ArrayList<MediaLink> mediaLinkList = new ArrayList<MediaLink>();
                JSONArray linksArray = categoryObject.getJSONArray("player");
                for (int j = 0; j < linksArray.length(); ++j) {
                    JSONObject linkObject = linksArray.getJSONObject(j);
                    MediaLink link = new MediaLink();
                    link.name = linkObject.getString("name");
                    link.url = linkObject.getString("link");
                    mediaLinkList.add(link);
                }

                cat.links = mediaLinkList;
                mediaCategoryList.add(cat);
            }

            videoPlayer.setVideoList(mediaCategoryList);

            // The "screen" extra decides the layout: "l" expands, "p" shrinks, and anything else,
            // including null, falls back to the "rotonpv" preference, which defaults to expanding.
            if ("l".equals(portview)) {
                VideoPlayerActivity.this.expandPlayer();

            } else if ("p".equals(portview)) {
                VideoPlayerActivity.this.shrinkPlayer();

            } else {
                if (AppPrefs.getBoolean(this, "rotonpv", true)) {
                    VideoPlayerActivity.this.expandPlayer();
                } else {
                    VideoPlayerActivity.this.shrinkPlayer();
                }
            }
        } catch (JSONException e) {
            onBackPressed();
            e.printStackTrace();
        }
    }

    /**
     * Only requests the orientation and mode. The size change follows in onConfigurationChanged
     * once the new orientation applies.
     */
    private void expandPlayer() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        videoPlayer.setScreenMode(MediaController.ScreenMode.EXPAND);
    }

    private void shrinkPlayer() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        videoPlayer.setScreenMode(MediaController.ScreenMode.SHRINK);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopService(new Intent(VideoPlayerActivity.this.getApplicationContext(), DLNAService.class));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Returns early when no player view has been bound yet, since the resizing below needs its
        // layout params.
        if (videoPlayer == null) {
            return;
        }
        // In landscape the player takes the full screen width and height, and
        // LayoutState.playerSize records the width.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape the status bar is hidden and the player fills
            // the whole screen.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().invalidate();
            float width = DisplayUtils.getScreenWidth(this);
            float height = DisplayUtils.getScreenHeight(this);
            videoPlayer.getLayoutParams().height = (int) height;
            LayoutState.playerSize = videoPlayer.getLayoutParams().width = (int) width;
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // In portrait the fullscreen and no-limits flags are cleared and the player is 200 dp
            // tall at full width. The chained assignment stores that height in
            // LayoutState.playerSize.
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            float width = DisplayUtils.getScreenWidth(this);
            float height = DisplayUtils.dpToPx(this, 200.0f);
            LayoutState.playerSize = videoPlayer.getLayoutParams().height = (int) height;
            videoPlayer.getLayoutParams().width = (int) width;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //FIRST LINE OF CODE, TO DETECT AND CATCH ANY CRASH THAT OCCURS IN EVERY ACTIVITY LATER
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(""));

        if (AppPrefs.getBoolean(this, "playmobfull", true)) {
            try {
                // FEATURE_NO_TITLE must be requested before setContentView below. Any
                // failure here, such as a missing action bar, is swallowed and leaves the default
                // window.
                requestWindowFeature(Window.FEATURE_NO_TITLE);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                } else {
                    // SYSTEM_UI_FLAG_FULLSCREEN needs API 16. Below it the window flag is used
                    // instead.
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
                    getActionBar().hide();
                }
            } catch (Exception ignored) {
            }
        }

        setContentView(R.layout.videoplayer_activity_main);
        videoPlayer = findViewById(R.id.video_player_item_1);
        playButton = findViewById(R.id.play_btn);
        // When the same fullscreen preference is on, both the frame and the player stretch to the
        // parent's full height.
        if (AppPrefs.getBoolean(this, "playmobfull", true)) {
            findViewById(R.id.playframe).getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            findViewById(R.id.video_player_item_1).getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        currentActivity = this;

        //video view
        videoPlayer.videoPlayCallback = playerListener;

        //dlna service
        DlnaManager.getInstance().initialize();
        // The service started here is stopped in onDestroy.
        startService(new Intent(this.getApplicationContext(), DLNAService.class));

        // The banner appears only when the "adunit" preference is true, and its unit id comes from
        // the "bnxer" preference.
        if (AppPrefs.getBoolean(this, "adunit", false)) {
            // Create a banner AdView, add it to the layout and load a request.
            AdView adView = new AdView(this);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(AppPrefs.getString(this, "bnxer"));
            LinearLayout layout = findViewById(R.id.aMdView);
            layout.addView(adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }

        try {
            ImageButton sharer = findViewById(R.id.instants);
            // The share button stays hidden unless the "ShareBTMAIN" preference is set.
            if (AppPrefs.getBoolean(this, "ShareBTMAIN", false)) {
                sharer.setVisibility(View.VISIBLE);
                sharer.setOnClickListener(new View.OnClickListener() {
                    @SuppressLint("WrongConstant")
                    @Override
                    public void onClick(View view) {
                        try {
                            // Saving works only once buffering reports at least 100 percent.
                            // Otherwise a toast shows the current percentage.
                            if (BufferState.percent >= 100) {
                                String url = BufferState.sourceUrl;
                                String name = "Unknown.mp4";
                                try {
                                    // Keeps the last path segment and cuts it at the first '?',
                                    // '#' or '&'. For example, a source ending in
                                    // "/v/clip.mp4?x=1#t" gives "clip.mp4". A null source throws,
                                    // the exception is swallowed, and the name stays
                                    // "Unknown.mp4".
                                    name = url.substring(url.lastIndexOf('/') + 1).split("\\?")[0].split("#")[0].split("&")[0];
                                } catch (Exception e) {
                                }
                                String extension = "";
                                // A source ending in '/' yields an empty name. The cache file's
                                // own name is used instead, with ".mp4" appended.
                                if (name.isEmpty()) {
                                    name = BufferState.cachePath;
                                    name = name.substring(name.lastIndexOf('/') + 1).split("\\?")[0].split("#")[0].split("&")[0];
                                    extension = ".mp4";
                                }

                                // If the cache path also gives an empty name, the file becomes
                                // "Unknown.mp4".
                                if (name.isEmpty()) {
                                    name = "Unknown";
                                    extension = ".mp4";
                                }

                                String savedFile = mydmbar.downloadDir + "/" + name + extension;
                                // Sharing is offered only after the copy reports success. The
                                // chooser's subject and text combine the "FSSMAIN" and "FSTMAIN"
                                // preferences with the app name string.
                                if (FileCopier.copy(BufferState.cachePath, savedFile)) {
                                    Toast.makeText(VideoPlayerActivity.currentActivity, "Instant Save Successfully Video \n" + savedFile, Toast.LENGTH_LONG).show();
                                    Intent intent = new Intent(Intent.ACTION_SEND);
                                    intent.setType("*/*");
                                    Uri uri = Uri.fromFile(new File(savedFile));
                                    intent.putExtra(Intent.EXTRA_SUBJECT, AppPrefs.getString(VideoPlayerActivity.currentActivity, "FSSMAIN", "") + VideoPlayerActivity.this.getResources().getString(R.string.app_browser));
                                    intent.putExtra(Intent.EXTRA_TEXT, AppPrefs.getString(VideoPlayerActivity.currentActivity, "FSTMAIN", VideoPlayerActivity.this.getResources().getString(R.string.app_browser)) + "\n Watch Unlimited Music On App");
                                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                                    VideoPlayerActivity.currentActivity.startActivity(Intent.createChooser(intent, "Video Save Successfully Now Share Video!" + name));
                                    return;
                                }
                                // Reached when the copy reports failure.
                                Toast.makeText(VideoPlayerActivity.this, "This instant Service Disable for this video", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            Toast.makeText(VideoPlayerActivity.currentActivity, "please wait for complete buffer\n For Instant Save and Share This Video \ncurrent buffer status is " + BufferState.percent + "%", Toast.LENGTH_LONG).show();
                        } catch (Exception e) {
                        }
                    }
                });
            }
        } catch (Exception ignored) {
        }

        Intent intent = this.getIntent();
        Bundle bundle = intent.getExtras();

        if (bundle != null) {
            String encodedPlaylistText = bundle.getString("videourl");
            try {
                // a missing playlist throws here and falls back to the intent's content uri
                encodedPlaylistText.isEmpty();
                // The "screen" extra is passed along to pick the initial layout.
                loadEncodedPlaylist(encodedPlaylistText, bundle.getString("screen"));
                return;
            } catch (NullPointerException e) {
                // This is reached when "videourl" is absent. The "_data" column gives the file
                // path behind a content uri. With no uri, no matching row or no such column, the
                // intent's data string is played, and with no data string the activity is left.
                Uri videoUri = intent.getData();

                String videoPath = null;
                {
                    String[] filePathColumn = {"_data"};
                    // Without a data uri no query runs, and the intent's data string is used
                    // below.
                    Cursor cursor = videoUri == null ? null : currentActivity.getApplicationContext().getContentResolver().query(videoUri, filePathColumn, null, null, null);
                    if (cursor != null) {
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        // A negative index means the provider has no such column. An empty cursor
                        // fails moveToFirst. In both cases videoPath stays null.
                        if (columnIndex >= 0 && cursor.moveToFirst()) {
                            videoPath = cursor.getString(columnIndex);
                        }
                        // The cursor is closed whether or not a row was read.
                        cursor.close();
                    }

                    if (videoPath == null) {
                        videoPath = intent.getDataString();
                    }
                }

                // If both the lookup and the data string give null, loadLocalVideo fails inside
                // its own try and leaves the activity.
                loadLocalVideo(videoPath);
                return;
            }
        }

        // Reached only when the intent has no extras at all.
        String dataURL = getIntent().getDataString();
        if (dataURL != null) {
            loadLocalVideo(dataURL);
            return;
        }

        // With nothing to play the activity is left.
        onBackPressed();
    }

    /**
     * Builds the list with the given item first as a single link named "Local", then one category
     * per scanned local file, each with one link named by its formatted size. Any exception,
     * including a null path or an unparsable size, leaves the activity.
     */
    private void loadLocalVideo(String dataURL) {
        try {
            playButton.setVisibility(View.GONE);
            videoPlayer.setVisibility(View.VISIBLE);
            videoPlayer.prepared = false;
            ArrayList<MediaCategory> mediaCategoryList = new ArrayList<MediaCategory>();


            // The category title is the last path segment cut at '?', '#' or '&'. For example,
            // "/storage/films/movie.mp4" gives "movie.mp4".
            String savedFileName = dataURL.substring(dataURL.lastIndexOf('/') + 1).split("\\?")[0].split("#")[0].split("&")[0];

            //categories
            MediaCategory cat = new MediaCategory();
            MediaLink link = new MediaLink();
            link.name = "Local";
            link.url = dataURL;

            // Only paths that do not start with "http" are marked local. Others keep the MediaLink
            // default.
            if (!dataURL.startsWith("http")) {
                link.remote = false;
            }
            ArrayList<MediaLink> mediaLinkList = new ArrayList<MediaLink>();

            mediaLinkList.add(link);

            cat.name = savedFileName;
            cat.links = mediaLinkList;
            mediaCategoryList.add(cat);


            MediaCategory fileCategory;
            ArrayList<MediaLink> fileLinks;

            //fetch locally saved files
            {
                ArrayList<LocalFileEntry> fileList;
                LocalFileEntry file;

                // Scanned files are appended after the requested item, so that item stays first in
                // the list.
                fileList = LocalFileScanner.listFiles(this);

                for (int i = 0; i < fileList.size(); i++) {
                    file = fileList.get(i);
                    fileLinks = new ArrayList<>();

                    fileCategory = new MediaCategory();
                    fileCategory.name = file.name;
                    // file.size must be a decimal byte count. Its short formatted form becomes the
                    // link name.
                    String fileSize = Formatter.formatShortFileSize(this, Long.parseLong(file.size));

                    //for urllist
                    link = new MediaLink();
                    link.remote = false;
                    link.name = fileSize;
                    link.url = file.path;

                    //add to list
                    fileLinks.add(link);
                    fileCategory.links = fileLinks;
                    mediaCategoryList.add(fileCategory);
                }
            }

            videoPlayer.setVideoList(mediaCategoryList);

            // The "locrotonpv" preference, defaulting to true, picks landscape expansion for local
            // playback.
            if (AppPrefs.getBoolean(this, "locrotonpv", true)) {
                expandPlayer();
            } else {
                shrinkPlayer();
            }

        } catch (Exception e) {
            onBackPressed();
        }
    }
}
