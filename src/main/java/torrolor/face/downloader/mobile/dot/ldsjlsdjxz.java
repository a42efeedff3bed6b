/*
 * Plays a video resolved from a web page and offers to download, save or share it. onCreate resets
 * the shared static state, sets up the player, buttons, ad and loading dialog, then fetches the
 * "videourl" extra through VideoPageHandler. That handler calls requestVideoUrl, which posts the
 * value to the API, fills names/links with download options, stores the next* values and passes
 * the Base64 "player" JSON to loadVideoList to start playback. The download button either copies a
 * fully buffered cache file into the download folder and shares it, or opens showSourceChooser,
 * whose picks lead to showDownloaderChooser and one of three download paths. The static fields are
 * shared with VideoPageHandler and the static helpers, and each onCreate overwrites them.
 */
package torrolor.face.downloader.mobile.dot;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import torrolor.face.downloader.MainMapApp;
import torrolor.face.downloader.R;
import torrolor.face.downloader.buffer.BufferState;
import torrolor.face.downloader.main.DownloadStarter;
import torrolor.face.downloader.mobile.AppPrefs;
import torrolor.face.downloader.mobile.net.ConfigStrings;
import torrolor.face.downloader.mobile.net.HttpTask;
import torrolor.face.downloader.mobile.crash.CrashHandler;
import torrolor.face.downloader.mobile.dot.model.MediaCategory;
import torrolor.face.downloader.mobile.dot.model.MediaLink;
import torrolor.face.downloader.mobile.dot.util.DisplayUtils;
import torrolor.face.downloader.mobile.dot.dlna.control.DlnaManager;
import torrolor.face.downloader.mobile.dot.dlna.service.DLNAService;
import torrolor.face.downloader.mobile.dot.view.LayoutState;
import torrolor.face.downloader.mobile.dot.view.MediaController;
import torrolor.face.downloader.mobile.dot.view.TSuperPlayer;
import torrolor.face.downloader.mobile.download.DownloadInfo;
import torrolor.face.downloader.mobile.download.DownloadManager;
import torrolor.face.downloader.mobile.download.DownloadNotification;
import torrolor.face.downloader.mobile.download.DownloadPaths;
import torrolor.face.downloader.dash.launch.DownloadLauncher;
import torrolor.face.downloader.support.files.FileCopier;
import torrolor.face.downloader.zoom.zone.recyclerview.ApiConfig;
import torrolor.face.downloader.zoom.zone.recyclerview.Base64Encoder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ldsjlsdjxz extends AppCompatActivity {
    /**
     * fileName is set from the API's "filename" key (default "Unknown.mp4") and is read by every
     * option in showDownloaderChooser; url holds the "EXURL" extra.
     */
    static String fileName, url;
    /**
     * userAgent, pattern and findAllPattern come from intent extras; the next* values are copied
     * from the API response in requestVideoUrl.
     */
    public static String userAgent, pattern, findAllPattern, nextUrl, nextPattern, nextAgent, nextFind, nextProxy;
    /**
     * Assigned in onCreate and used as the context by dialog callbacks and preference reads.
     */
    public static Activity activity;
    /**
     * Shared with VideoPageHandler: both update statusText and dismiss this dialog on success or
     * failure.
     */
    static Dialog progressDialog;
    static TextView statusText;
    /**
     * Kept in step by index: names.get(i) is the label shown in showSourceChooser and links.get(i)
     * is the URL used when item i is picked.
     */
    ArrayList<CharSequence> names, links;
    /**
     * Orientation hint from the "screen" extra, passed to loadVideoList as its from argument; it
     * is "null" text until the intent supplies one.
     */
    static String screen;
    private TSuperPlayer player;
    private View playButton;

    private TSuperPlayer.PlayerControlListener playerListener = new TSuperPlayer.PlayerControlListener() {
        @Override
        public void onBackRequested() {

            // The back request never leaves the screen; it only toggles between landscape/EXPAND
            // and portrait/SHRINK.
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                player.setScaleMode(MediaController.ScreenMode.SHRINK);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                player.setScaleMode(MediaController.ScreenMode.EXPAND);
            }
        }

        @Override
        public void onCloseRequested() {
            // Stops in order: controller state, progress timer, then the video itself; after that
            // it hides the player, shows the play button, restores portrait and finally leaves
            // through onBackPressed.
            player.mediaController.setPlayState(MediaController.PlayState.PAUSE);
            player.showController(true);
            player.stopProgressTimer();
            player.videoView.pause();
            player.videoView.stopPlayback();
            player.videoView.setVisibility(View.GONE);
            playButton.setVisibility(View.VISIBLE);
            player.setVisibility(View.GONE);
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                player.setScaleMode(MediaController.ScreenMode.SHRINK);
            }
            onBackPressed();
        }
    };

    /**
     * Decodes the Base64 player JSON, loads the videos into the player and applies the orientation.
     *
     * @param encodedList Base64-encoded JSON with the video categories
     * @param from "l" for landscape, "p" for portrait, anything else uses the saved preference
     */
    public final void loadVideoList(String encodedList, String from) {
        try {
            // The play button is hidden before decoding, so it stays hidden even if the JSON fails
            // and the activity goes back.
            playButton.setVisibility(View.GONE);
            player.setVisibility(View.VISIBLE);
            player.autoHideEnabled = false;
            //Base64
            byte[] data = Base64.decode(encodedList.getBytes(), Base64.NO_WRAP);
            String text = new String(data);
            JSONObject obj = new JSONObject(text);

            List<MediaCategory> listDatas = new ArrayList<MediaCategory>();

            // A missing "result", "name", "player" or "link" key throws JSONException, which
            // leaves the screen through onBackPressed.
            JSONArray categories = obj.getJSONArray("result");

            for (int i = 0; i < categories.length(); i++) {
                JSONObject category = categories.getJSONObject(i);
                MediaCategory categoryData = new MediaCategory();
                categoryData.name = category.getString("name");

                JSONArray players = category.getJSONArray("player");
                ArrayList<MediaLink> videolinkDatas = new ArrayList<MediaLink>();
                for (int j = 0; j < players.length(); j++) {
                    JSONObject player = players.getJSONObject(j);
                    MediaLink dataItem = new MediaLink();
                    dataItem.name = player.getString("name");
                    dataItem.url = player.getString("link");
                    videolinkDatas.add(dataItem);
                }
                categoryData.links = videolinkDatas;
                listDatas.add(categoryData);
            }
            // An empty list only shows a toast; the current sources stay as they were, but the
            // orientation below is still applied.
            if (listDatas.size() == 0) {
                Toast.makeText(player.context, " Video list is empty", Toast.LENGTH_SHORT).show();
            } else {
                player.sources.clear();
                player.sources.addAll(listDatas);
                // Playback always starts at the first category and its first link, with the retry
                // counter reset.
                player.currentSource = player.sources.get(0);
                player.currentSource.selectLink(0);
                player.retryIndex = 0;
                player.mediaController.setSources(player.sources);
                player.mediaController.setCategory(player.currentSource);
                player.playItem(player.currentSource.currentLink, 0);
            }

            if (from.equals("l")) {
                setLandscape();
            } else if (from.equals("p")) {
                setPortrait();
            } else if (AppPrefs.getBoolean(ldsjlsdjxz.this, "rotonpv", true)) {
                setLandscape();
            } else {
                setPortrait();
            }


        } catch (JSONException e) {
            onBackPressed();
            e.printStackTrace();
        }
    }

    private void setLandscape() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        player.setScaleMode(MediaController.ScreenMode.EXPAND);
    }

    private void setPortrait() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        player.setScaleMode(MediaController.ScreenMode.SHRINK);
    }

    /**
     * Ends the DLNA service started in onCreate and the player's progress timer.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        player.stopProgressTimer();
        stopService(new Intent(getApplicationContext(), DLNAService.class));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Returns early while the player view has not been looked up yet.
        if (player == null) {
            return;
        }
        // In landscape the player fills the screen and LayoutState.playerSize gets the width; in
        // portrait it is 200 dp high and LayoutState.playerSize gets that height.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().invalidate();
            float height = DisplayUtils.getScreenHeight(this);
            float width = DisplayUtils.getScreenWidth(this);
            player.getLayoutParams().height = (int) height;
            player.getLayoutParams().width = (int) width;
            LayoutState.playerSize = (int) width;
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            // The fullscreen bit is masked out of the window attributes; the no-limits flag is
            // cleared as well.
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attrs);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            float width = DisplayUtils.getScreenWidth(this);
            float height = DisplayUtils.dpToPx(this, 200.0f);
            player.getLayoutParams().height = (int) height;
            player.getLayoutParams().width = (int) width;
            LayoutState.playerSize = (int) height;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every uncaught exception in the process now goes to CrashHandler.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(""));
        // "playmobfull" (default true) hides the title and status bar. requestWindowFeature must
        // run before setContentView, and any exception in this block is swallowed.
        if (AppPrefs.getBoolean(this, "playmobfull", true)) {
            try {
                requestWindowFeature(Window.FEATURE_NO_TITLE);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
                } else {
                    View decorView = getWindow().getDecorView();
                    int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
                    decorView.setSystemUiVisibility(uiOptions);
                    getActionBar().hide();
                }
            } catch (Exception e) {
            }
        }
        // The statics outlive an activity instance, so they are reset before the new intent's
        // values are read.
        screen = "null";
        fileName = "Unknown.mp4";
        url = "";
        userAgent = "";
        pattern = "";
        findAllPattern = "";
        // Resetting the buffer percent keeps save/share from acting on a previous video's cache.
        BufferState.percent = 0;
        setContentView(R.layout.vfx_activity);
        final Activity activity = this;
        this.activity = activity;
        player = (TSuperPlayer) this.findViewById(R.id.video_player_item_1);
        playButton = this.findViewById(R.id.play_btn);
        // Under "playmobfull", the player frame and the view fill the full height instead of the
        // layout's own size.
        if (AppPrefs.getBoolean(this, "playmobfull", true)) {
            this.findViewById(R.id.playframe).getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            this.findViewById(R.id.video_player_item_1).getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        ImageButton downloadButton = (ImageButton) ldsjlsdjxz.this.findViewById(R.id.DBUTTN);
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Instant save needs a complete buffer and the "Sinst" preference (default
                    // false); otherwise the download options open.
                    if (BufferState.percent >= 100 && AppPrefs.getBoolean(activity, "Sinst", false)) {
                        final String url = BufferState.sourceUrl;
                        String filename = "Unknown.mp4";
                        try {
                            filename = url.substring(url.lastIndexOf('/') + 1);
                        } catch (Exception e) {
                        }
                        filename = filename.split("\\?")[0];
                        filename = filename.split("#")[0];
                        filename = filename.split("&")[0];
                        String extension = "";
                        // A URL ending in '/' leaves an empty name, so the cache file's name is
                        // used with ".mp4" added; if that is empty too, "Unknown.mp4" is used.
                        if (filename.isEmpty()) {
                            filename = BufferState.cachePath.substring(BufferState.cachePath.lastIndexOf('/') + 1);
                            filename = filename.split("\\?")[0];
                            filename = filename.split("#")[0];
                            filename = filename.split("&")[0];
                            extension = ".mp4";
                        }
                        if (filename.isEmpty()) {
                            filename = "Unknown";
                            extension = ".mp4";
                        }
                        String savedFile = DownloadPaths.downloadDir + "/" + filename + extension;
                        // A failed copy falls back to the download options.
                        if (FileCopier.copy(BufferState.cachePath, savedFile)) {
                            Toast.makeText(activity, "Instant Save Successfully Video \n" + savedFile, Toast.LENGTH_LONG).show();

                            // "SinstS" (default true) opens a share chooser for the saved file;
                            // "SinstExtra" then opens the download options too.
                            if (AppPrefs.getBoolean(ldsjlsdjxz.activity, "SinstS", true)) {

                                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                                shareIntent.setType("*/*");
                                Uri uri = Uri.fromFile(new File(savedFile));
                                shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, AppPrefs.getString(ldsjlsdjxz.activity, "FSS", "") + getResources().getString(R.string.app_browser));
                                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, AppPrefs.getString(ldsjlsdjxz.activity, "FST", getResources().getString(R.string.app_browser) ) + "\n Watch Unlimited Music On App");
                                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                activity.startActivity(Intent.createChooser(shareIntent, "Video Save Successfully Now Share Video!" + filename));
                                if (AppPrefs.getBoolean(activity, "SinstExtra", false)) {
                                    showSourceChooser();
                                }
                            }
                        } else {
                            showSourceChooser();
                        }
                    } else {
                        showSourceChooser();
                    }
                } catch (Exception e) {
                    showSourceChooser();
                }
            }
        });
        try {
            ImageButton shareButton = (ImageButton) findViewById(R.id.SHARE);
            // The share button appears only with "ShareBT"; unlike the download button it ignores
            // "Sinst" and always shares after a successful copy.
            if (AppPrefs.getBoolean(this, "ShareBT", false)) {
                shareButton.setVisibility(View.VISIBLE);
                shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (BufferState.percent >= 100) {
                                final String url = BufferState.sourceUrl;
                                String filename = "Unknown.mp4";
                                try {
                                    filename = url.substring(url.lastIndexOf('/') + 1);
                                } catch (Exception e) {
                                }
                                filename = filename.split("\\?")[0];
                                filename = filename.split("#")[0];
                                filename = filename.split("&")[0];
                                String extension = "";
                                if (filename.isEmpty()) {
                                    filename = BufferState.cachePath.substring(BufferState.cachePath.lastIndexOf('/') + 1);
                                    filename = filename.split("\\?")[0];
                                    filename = filename.split("#")[0];
                                    filename = filename.split("&")[0];
                                    extension = ".mp4";
                                }
                                if (filename.isEmpty()) {
                                    filename = "Unknown";
                                    extension = ".mp4";
                                }
                                String savedFile = DownloadPaths.downloadDir + "/" + filename + extension;
                                if (FileCopier.copy(BufferState.cachePath, savedFile)) {
                                    Toast.makeText(activity, "Instant Save Successfully Video \n" + savedFile, Toast.LENGTH_LONG).show();
                                    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                                    shareIntent.setType("*/*");
                                    Uri uri = Uri.fromFile(new File(savedFile));
                                    shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, AppPrefs.getString(ldsjlsdjxz.activity, "FSS", "") + getResources().getString(R.string.app_browser));
                                    shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, AppPrefs.getString(ldsjlsdjxz.activity, "FST", getResources().getString(R.string.app_browser) ) + "\n Watch Unlimited Music On App");
                                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                    activity.startActivity(Intent.createChooser(shareIntent, "Video Save Successfully Now Share Video!" + filename));
                                } else {
                                    showSourceChooser();
                                    Log.wtf("Amt", "Amt error to copy file" + savedFile);
                                }
                            } else {
                                // Below 100% it only reports the current buffer percent.
                                Toast.makeText(activity, "please wait for complete buffer\n For Instant Save and Share This Video \ncurrent buffer status is " + BufferState.percent + "%", Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            showSourceChooser();
                        }
                    }
                });
            }
        } catch (Exception e) {
        }
        // The lists must exist before requestVideoUrl's handler adds entries and before
        // showSourceChooser reads them.
        names = new ArrayList<CharSequence>();
        links = new ArrayList<CharSequence>();

        player.listener = playerListener;
        // The DLNA service started here is stopped in onDestroy.
        DlnaManager.getInstance().initialize();
        startService(new Intent(getApplicationContext(), DLNAService.class));
        // A banner ad is added only when "adunit" is set, using the unit id stored under "bnxer".
        if (AppPrefs.getBoolean(this, "adunit", false)) {
            final AdView mAdView = new AdView(this);
            mAdView.setAdSize(AdSize.BANNER);
            mAdView.setAdUnitId(AppPrefs.getString(this, "bnxer"));
            LinearLayout layout = (LinearLayout) findViewById(R.id.aMdView);
            layout.addView(mAdView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }
        {
            // Loading dialog
            progressDialog = new Dialog(this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.dialog_custimg_loading);
            statusText = (TextView) progressDialog.findViewById(R.id.status);
            statusText.setText("Loading VFX...");
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.show();
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        try {
            // One-time help overlay: the flag is saved as soon as the overlay is shown, so it
            // appears only while "help_meX" is still false.
            if (!AppPrefs.getBoolean(ldsjlsdjxz.this, "help_meX", false)) {

                final ImageView supporth2 = (ImageView) ldsjlsdjxz.this.findViewById(R.id.supporth2);
                supporth2.setVisibility(View.VISIBLE);
                supporth2.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        supporth2.setVisibility(View.GONE);
                    }
                });
                AppPrefs.putBoolean(ldsjlsdjxz.this, "help_meX", true);
            }
        } catch (Exception e) {
        }
        {
            Bundle extras = getIntent().getExtras();
            // Without extras nothing is fetched and the loading dialog stays open.
            if (extras != null) {
                final String videoUrl = extras.getString("videourl");
                try {
                    // getString returns null for a missing key, so url can be null here;
                    // url.isEmpty() below then throws, and the catch falls back to the
                    // ConfigStrings defaults.
                    userAgent = extras.getString("EXagent");
                    url = extras.getString("EXURL");
                    pattern = extras.getString("EXPATTERN");
                    findAllPattern = extras.getString("EXFindAll");
                } catch (Exception e) {
                    url = "";
                }
                String videoIdPattern = ConfigStrings.videoIdPattern;
                String agent = ConfigStrings.userAgent;
                String findAll = "";
                try {
                    // The pattern, agent and find mode from the extras are used only when "EXURL"
                    // is non-empty.
                    if (url.isEmpty()) {
                        videoIdPattern = ConfigStrings.videoIdPattern;
                        agent = ConfigStrings.userAgent;
                        findAll = "";
                    } else {
                        videoIdPattern = pattern;
                        agent = userAgent;
                        findAll = findAllPattern;
                    }
                } catch (Exception e) {
                    videoIdPattern = ConfigStrings.videoIdPattern;
                    agent = ConfigStrings.userAgent;
                    findAll = "";
                }
                try {
                    // A null "videourl" throws NullPointerException here, which the catch turns
                    // into the network error toast.
                    videoUrl.isEmpty();

                    screen = extras.getString("screen");

                    // The handler gets the page body and continues with requestVideoUrl.
                    HttpTask http = new HttpTask(new VideoPageHandler(ldsjlsdjxz.this, videoIdPattern, findAll, videoUrl));
                    http.get(videoUrl, agent);
                } catch (NullPointerException e) {
                    e.toString();
                    ldsjlsdjxz.showNetworkError();
                }
            }
        }
    }

    private void showSourceChooser() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        dialogBuilder.setTitle("Video Download Service");
        // The list is filled by requestVideoUrl, so before a response arrives the dialog shows
        // only its title.
        CharSequence[] cs = names.toArray(new CharSequence[names.size()]);
        dialogBuilder.setItems(cs, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                String url = links.get(id).toString();
                // A valid URL opens the downloader choice and starts DownloadStarter; a "Try
                // Again" entry is ignored; any other text gets a not-available toast.
                if (URLUtil.isValidUrl(url)) {
                    ldsjlsdjxz.showDownloaderChooser(url, ldsjlsdjxz.activity);
                    new DownloadStarter(ldsjlsdjxz.activity).start();
                } else if (!url.equalsIgnoreCase("Try Again")) {
                    Toast.makeText(ldsjlsdjxz.this, "Currently This Video Not Avilable For Download- Please Contact Support Team", Toast.LENGTH_LONG).show();
                }


            }
        });

        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
    }

    public static void downloadVideo(String url, Context activity, String fileN) {
        String filename = fileN;
        try {
            // Example: "a/b/video.mp4?x=1" becomes "video.mp4".
            filename = fileN.substring(fileN.lastIndexOf('/') + 1);
            filename = filename.split("\\?")[0];
            filename = filename.split("#")[0];
            filename = filename.split("&")[0];
        } catch (Exception e) {
            filename = fileN;
        }
        // A failure while creating or starting the download is shown in a toast.
        try {
            // The cleaned name is passed as both name arguments, with a bundled asset as the
            // thumbnail.
            DownloadInfo info = new DownloadInfo(url, DownloadPaths.downloadDir, filename, filename, null);
            info.thumbnailUrl = "file:///android_asset/img1.png";
            DownloadNotification notification = new DownloadNotification(activity, info);
            // The notification is registered as this download's listener before the download
            // starts.
            DownloadManager.getInstance(activity).registerListener(info, notification);
            DownloadManager.getInstance(activity).start(info);
        } catch (Exception e) {
            Toast.makeText(activity, "Download Failed: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    public static void showDownloaderChooser(final String url, final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.select_dm_option);
        // The positions are fixed: 0 and 1 both call DownloadLauncher.start and differ only in the
        // context passed (caller's versus application's), and 2 uses downloadVideo.
        List<CharSequence> options = new ArrayList<>();
        options.add("Default Downloader");
        options.add("VMix MultiThread DManager");
        options.add("Normal Download Manager");
        final CharSequence[] items = options.toArray(new CharSequence[options.size()]);
        // add a list
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int position) {
                switch (position) {
                    case 0:
                        // Every option names the file with the static fileName from the latest API
                        // response.
                        DownloadLauncher.start(url, context, "", fileName);
                        break;
                    case 1:
                        DownloadLauncher.start(url, MainMapApp.getAppContext(), "", fileName);
                        break;
                    case 2:
                        downloadVideo(url, MainMapApp.getAppContext(), fileName);
                        break;
                    default:
                        break;
                }
            }
        });
        builder.show();
    }

    static void showNetworkError() {
        // Uses the application context, so static callers without an activity can show it.
        Toast.makeText(MainMapApp.getAppContext(), "Intenet/Wifi Net Disconnected\nCheck Network Setting", Toast.LENGTH_LONG).show();
    }

    public final void requestVideoUrl(final String url, final String videoUrl, final boolean retry) {
        // If the encoding fails, "data" is sent empty and the request still goes out.
        String encoded = "";
        try {
            byte[] data = Base64Encoder.toBytes(videoUrl);
            // videoUrl is first converted by Base64Encoder.toBytes, then Base64-encoded without
            // line breaks.
            encoded = Base64.encodeToString(data, Base64.NO_WRAP);
        } catch (Exception e) {
        }
        // The capacity of 2 is only an initial size; four form fields are added.
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
        nameValuePairs.add(new BasicNameValuePair("iop", AppPrefs.getString(MainMapApp.getAppContext(), "iop", "")));
        nameValuePairs.add(new BasicNameValuePair("pk", "torrolor.face.downloader"));
        nameValuePairs.add(new BasicNameValuePair("info", AppPrefs.getString(MainMapApp.getAppContext(), "info", "")));
        nameValuePairs.add(new BasicNameValuePair("data", encoded));

        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message mssg) {
                switch (mssg.what) {
                    case HttpTask.DONE:
                        String input = (String) mssg.obj;
                        try {
                            JSONObject json = new JSONObject(input);
                            try {
                                fileName = json.getString("filename");
                            } catch (JSONException j) {
                                fileName = "Unknown.mp4";
                            }
                            try {
                                JSONArray files = json.getJSONArray("result");
                                for (int i = 0; i < files.length(); i++) {
                                    JSONObject file = files.getJSONObject(i);
                                    String name = file.getString("name");
                                    // add(i, ...) inserts and the lists are never cleared, so a
                                    // second response puts its entries ahead of older ones; both
                                    // lists use the same i, so labels and links stay paired.
                                    names.add(i, name);
                                    String link = file.getString("link");
                                    links.add(i, link);
                                }
                            } catch (JSONException e) {
                            }
                            // The dialog is dismissed before the next* keys are read; a missing
                            // key, or a missing "player", throws into the catch below.
                            progressDialog.dismiss();
                            nextUrl = json.getString("nextURL");
                            nextPattern = json.getString("nextPat");
                            nextAgent = json.getString("nextAgt");
                            nextFind = json.getString("nextFind");
                            nextProxy = json.getString("nextPro");
                            // The "player" value is the Base64 JSON that loadVideoList decodes;
                            // screen supplies the orientation hint.
                            loadVideoList(json.getString("player"), screen);
                        } catch (JSONException e) {
                            e.toString();
                            ldsjlsdjxz.showNetworkError();
                            progressDialog.dismiss();
                        }
                        break;
                    case HttpTask.FAILED:
                        // At most two attempts: the first failure retries with retry=false, and a
                        // second failure only reports the error.
                        if (retry) {
                            try {
                                statusText.setText("VFX Retry Vid...");
                                // replace swaps every occurrence of the primary host for the
                                // backup host.
                                requestVideoUrl(url.replace(ApiConfig.primaryHost, ApiConfig.backupHost), videoUrl, false);
                            } catch (Exception e) {
                                e.toString();
                                ldsjlsdjxz.showNetworkError();
                                progressDialog.dismiss();
                            }
                        } else {
                            ldsjlsdjxz.showNetworkError();
                            progressDialog.dismiss();
                        }
                        break;
                    case HttpTask.STARTED:
                        break;
                    default:
                        break;
                }
            }
        };
        // The same handler receives the STARTED, DONE and FAILED messages for this POST.
        HttpTask http = new HttpTask(handler);
        http.post(url, nameValuePairs, "");
    }
}
