/*
 * Plays one video in a fragment and offers download, share, subscribe and tag actions for it.
 * After onActivityCreated binds the views into mostly static fields and shows a loading dialog,
 * loadDetails takes one of two routes. With a list already fetched, it reads the entry at
 * VideoHostActivity.nextPosition from linkArray, or asks requestDetails and DetailsHandler for the
 * next page. Otherwise it fetches videoUrl, and DecodeHandler hands the match to requestVideo.
 * Both routes end in showVideoList, which decodes a Base64 JSON list into the player. parseMenu
 * and requestVideo fill the parallel menuLabels and menuLinks lists that showDownloadMenu shows.
 * The handlers reach the dialog, text views and player through static fields, so onActivityCreated
 * must run before any reply arrives.
 */
package torrolor.face.downloader.mobile.dot;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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
import torrolor.face.downloader.dash.launch.DownloadLauncher;
import torrolor.face.downloader.main.DownloadStarter;
import torrolor.face.downloader.mobile.AppPrefs;
import torrolor.face.downloader.mobile.net.AdHelper;
import torrolor.face.downloader.mobile.net.ConfigStrings;
import torrolor.face.downloader.mobile.net.HttpTask;
import torrolor.face.downloader.mobile.download.DownloadInfo;
import torrolor.face.downloader.mobile.download.DownloadManager;
import torrolor.face.downloader.mobile.download.DownloadNotification;
import torrolor.face.downloader.mobile.download.DownloadPaths;
import torrolor.face.downloader.mobile.dot.model.MediaCategory;
import torrolor.face.downloader.mobile.dot.model.MediaLink;
import torrolor.face.downloader.mobile.dot.util.DisplayUtils;
import torrolor.face.downloader.mobile.dot.dlna.control.DlnaManager;
import torrolor.face.downloader.mobile.dot.dlna.service.DLNAService;
import torrolor.face.downloader.mobile.dot.view.FragSuperPlayer;
import torrolor.face.downloader.mobile.dot.view.LayoutState;
import torrolor.face.downloader.mobile.dot.view.MediaController;
import torrolor.face.downloader.mobile.preferences.ExpandableTextView;
import torrolor.face.downloader.mobile.scrnx.RoundImage;
import torrolor.face.downloader.support.files.FileCopier;
import torrolor.face.downloader.zoom.zone.recyclerview.ApiConfig;
import torrolor.face.downloader.zoom.zone.recyclerview.Base64Encoder;
import torrolor.face.downloader.zoom.zone.recyclerview.DatabaseHelper;
import torrolor.face.downloader.zoom.zone.recyclerview.ImageLoadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class VideoPlayerFragment extends Fragment {

    /**
     * Created and shown in onActivityCreated. Every success or failure path in the handlers
     * dismisses it.
     */
    static Dialog loadingDialog;
    /**
     * The text inside the loading dialog, updated at each network step so the user sees progress.
     */
    static TextView statusText;

    /**
     * started is set by showVideoList. hasImage is true only when setImageUrl last got a non-empty
     * string.
     */
    public static boolean started,
            hasImage;

    public static View playButton;
    public static FragSuperPlayer player;
    /**
     * Changed only by a non-empty value in setImageUrl, and reset to an empty string in
     * onActivityCreated.
     */
    public static String imageUrl;

    /**
     * Read from the "url" argument in onActivityCreated. When no list is fetched, it is the page
     * that loadDetails downloads.
     */
    String videoUrl;
    /**
     * fileName is the name offered to the downloaders; it is set by parseMenu or requestVideo,
     * with "Unknown.mp4" as the fallback. screenType is "l", "p" or anything else, and
     * showVideoList maps it to an orientation.
     */
    static String fileName, screenType, customSource, lastQuery;
    public static String customAgent, customPattern, customMode, extraInfo,
            cacheName, lastUrl, extraTitle;

    public static String uploaderName;
    /**
     * Two pairs of parallel lists: the link at index i belongs to the label at index i. Every add
     * must go into both lists at the same index.
     */
    ArrayList<CharSequence> menuLabels, menuLinks, tagLabels, tagLinks;
    String marker = "ljfddfdffg";

    /**
     * Opened at the end of onActivityCreated and used by TagClickListener for the subscription
     * rows.
     */
    SQLiteDatabase database;
    /**
     * Boxed Booleans throw on unboxing if null, so onActivityCreated sets all three before any
     * listener can read them.
     */
    Boolean subscribed, musicSubscribed, liked;

    public static String channelUrl;
    /**
     * Filled from the decoded "info" JSON, either by loadDetails or by DetailsHandler. They stay
     * unchanged until the next details load.
     */
    static String uploaderPic, musicName, musicUrl, musicPic,
            uploaderId, musicId;
    static TextView likeText, uploaderText, musicText;
    RoundImage musicImage;
    ExpandableTextView descriptionText;
    RoundImage uploaderImage;

    /**
     * Copied from VideoHostActivity.currentActivity and used as the Context for dialogs, prefs and
     * services.
     */
    public static Activity hostActivity;

    /**
     * input is Base64 (NO_WRAP) JSON: "result" is a list of {name, player:[{name, link}]}. player
     * and playButton must already be bound by onActivityCreated. A JSONException backs out of
     * VideoHostActivity.currentActivity; other exceptions propagate.
     */
    public static void showVideoList(String input, String pr) {

        try {
            // started is set before anything else, so it stays true even if decoding below fails.
            started = true;
            playButton.setVisibility(View.GONE);  /*点击后，设置播放按钮不可见*/
            player.setVisibility(View.VISIBLE);   /*点击后，设置播放器可见*/

            // These local flags are fixed false, so auto-hide is off and both controller bars are
            // always hidden.
            boolean autohide = false;

            /*设置播放器是否自动隐藏*/
            player.autoHide = autohide;

            /*设置顶部栏是否可见*/
            boolean istop = false;

            MediaController topController = player.controller;
            if (istop) {
                topController.topBar.setVisibility(View.VISIBLE);
            } else {
                topController.topBar.setVisibility(View.GONE);
            }

            /*设置底部栏是否可见*/
            boolean isbott = false;

            MediaController bottomController = player.controller;
            if (isbott) {
                bottomController.bottomBar.setVisibility(View.VISIBLE);
            } else {
                bottomController.bottomBar.setVisibility(View.GONE);
            }

            byte[] data = Base64.decode(input.getBytes(), Base64.NO_WRAP);
            String text = new String(data);
            JSONObject json = new JSONObject(text);

            /*剧集列表*/
            ArrayList<MediaCategory> sources = new ArrayList<>();

            /*MediaCategory实例*/
            MediaCategory source;

            // Example shape after decoding:
            // {"result":[{"name":"A","player":[{"name":"HD","link":"…"}]}]} gives one category "A"
            // with one link.
            JSONArray result = json.getJSONArray("result");

            /*遍历result获取名字字段值和link字段值并填充到MediaLink对象*/
            for (int i = 0; i < result.length(); i++) {
                JSONObject obj = result.getJSONObject(i);
                source = new MediaCategory();
                source.name = obj.getString("name");

                JSONArray players = obj.getJSONArray("player");
                ArrayList<MediaLink> links = new ArrayList<>();
                MediaLink item;

                for (int j = 0; j < players.length(); j++) {
                    JSONObject objx = players.getJSONObject(j);
                    item = new MediaLink();   /*在每次循环时重新创建MediaLink对象*/
                    item.name = objx.getString("name");
                    item.url = objx.getString("link");
                    links.add(item);
                }

                source.links = links;

                /*将MediaCategory实例依次添加到ArrayList<MediaCategory>*/
                sources.add(source);
            }

            /*调用FragSuperPlayer传递剧集列表的参数*/
            FragSuperPlayer player = VideoPlayerFragment.player;

            // An empty list only shows a toast. The player keeps its previous sources, and the
            // orientation step below still runs.
            if (sources.size() == 0) {
                Toast.makeText(player.context, " Video list is empty", Toast.LENGTH_SHORT).show();
            } else {
                // The player's source list is cleared and refilled in place, then handed to the
                // controller.
                player.sources.clear();
                player.sources.addAll(sources);

                /*get(0)取出第一条*/
                player.currentSource = player.sources.get(0);
                // Playback always starts at the first link of the first category, at position 0.
                player.currentSource.selectLink(0);
                player.sourceIndex = 0;

                /*重要：剧集列表传递给player.controller.setSources*/
                player.controller.setSources(player.sources);
                player.controller.setCategory(player.currentSource);
                player.playItem(player.currentSource.currentLink, 0);
            }

            /*根据pr的值来设置播放器的显示方向*/
            if (pr.equals("l")) {
                landscape();
            } else if (pr.equals("p")) {
                portrait();
            } else {
                boolean fullScreen = AppPrefs.getBoolean(hostActivity, "rotonpv", true);
                if (fullScreen) {
                    landscape();
                } else {
                    portrait();
                }
            }

        } catch (JSONException ex) {
            // A JSON error leaves the screen through the host's back action instead of showing a
            // toast.
            VideoHostActivity.currentActivity.onBackPressed();
            ex.printStackTrace();
        }
    }

    /**
     * 控制播放方向--横向
     */
    private static void landscape() {
        // Only the orientation and scale mode are set here. The player's pixel size is set in
        // onConfigurationChanged.
        VideoHostActivity.currentActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        player.setScaleMode(MediaController.ScreenMode.EXPAND);
    }

    /**
     * 控制播放方向--纵向
     */
    private static void portrait() {
        VideoHostActivity.currentActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        player.setScaleMode(MediaController.ScreenMode.SHRINK);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        // Stops the DLNA service that onActivityCreated started.
        Intent service = new Intent(hostActivity.getApplicationContext(), DLNAService.class);
        hostActivity.stopService(service);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        // player is null until onActivityCreated binds it, so a configuration change before then
        // is ignored.
        if (player == null) {
            return;
        }

        // In landscape the player gets the full screen width and height, and the width is stored
        // in LayoutState.playerSize. In portrait it gets the full width and a height of dpToPx(200),
        // which is stored in LayoutState.playerSize instead.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

            // Landscape hides the status bar by setting FLAG_FULLSCREEN. The invalidate makes the
            // decor view redraw with the new flag.
            hostActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            hostActivity.getWindow().getDecorView().invalidate();

            float width = DisplayUtils.getScreenWidth(hostActivity);
            float height = DisplayUtils.getScreenHeight(hostActivity);

            player.getLayoutParams().height = (int) (height);
            player.getLayoutParams().width = LayoutState.playerSize = (int) width;

        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

            WindowManager.LayoutParams attrs = hostActivity.getWindow().getAttributes();
            // Portrait clears FLAG_FULLSCREEN by masking it out of the current flags, leaving the
            // other flags as they are.
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);

            hostActivity.getWindow().setAttributes(attrs);
            hostActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

            float width = DisplayUtils.getScreenWidth(hostActivity);
            float height = DisplayUtils.dpToPx(hostActivity, 200.0F);

            player.getLayoutParams().height = LayoutState.playerSize = (int) height;
            player.getLayoutParams().width = (int) width;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching it to the container, because the fragment
        // attaches it itself.
        return inflater.inflate(R.layout.vfx_fragact, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        final View view = getView();

        // Taken from VideoHostActivity.currentActivity rather than getActivity(), so that field must
        // be set before this fragment is created.
        hostActivity = VideoHostActivity.currentActivity;
        // The buffer percent is reset so the share and download buttons do not treat an earlier
        // video's full buffer as this one's.
        BufferState.percent = 0;

        // These static fields outlive any single fragment, so each new fragment resets them before
        // loadDetails reads them.
        screenType = "null";
        fileName = "Unknown.mp4";
        imageUrl = "";
        customSource = "";
        customAgent = "";
        customPattern = "";
        customMode = "";

        player = (FragSuperPlayer) view.findViewById(R.id.video_player_item_1);
        playButton = view.findViewById(R.id.play_btn);

        // Both preferences give the same full-height layout, and both default to true. Only when
        // both are false does the layout keep its own heights.
        if (AppPrefs.getBoolean(hostActivity, "viewfull", true)) {
            view.findViewById(R.id.playframe).getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            view.findViewById(R.id.video_player_item_1).getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else if (AppPrefs.getBoolean(hostActivity, "playmobfull", true)) {
            view.findViewById(R.id.playframe).getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            view.findViewById(R.id.video_player_item_1).getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        try {
            // The returned factory is not used, and any exception is ignored.
            Spannable.Factory.getInstance();
        } catch (Exception e) {
        }

        ImageButton button = (ImageButton) view.findViewById(R.id.DBUTTN);

        /*分享按钮*/
        ImageButton share = (ImageButton) view.findViewById(R.id.SHARE);
        // The share button is wired only when "ShareBT" is true. Otherwise it keeps the layout's
        // own visibility and has no click handler.
        if (AppPrefs.getBoolean(hostActivity, "ShareBT", false)) {
            share.setVisibility(View.VISIBLE);
            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View p1) {
                    try {
                        // Instant save copies the cached file, so it needs a complete buffer.
                        // Below 100 percent, a toast shows the current percent.
                        if (BufferState.percent >= 100) {
                            String name;
                            String extension = "";
                            String url = BufferState.sourceUrl;

                            try {
                                // The name is the last path segment cut at the first "?", "#" or
                                // "&". For example, ".../clip.mp4?x=1" gives "clip.mp4". A null
                                // url throws and falls back to "Unknown.mp4".
                                name = url.substring(url.lastIndexOf('/') + 1).split("\\?")[0].split("#")[0].split("&")[0];
                            } catch (Exception e) {
                                name = "Unknown.mp4";
                            }

                            // A url ending in "/" gives an empty name. The cache file's name is
                            // then used, with ".mp4" appended.
                            if (name.isEmpty()) {
                                name = BufferState.cachePath.substring(BufferState.cachePath.lastIndexOf('/') + 1).split("\\?")[0].split("#")[0].split("&")[0];
                                extension = ".mp4";
                            }

                            if (name.isEmpty()) {
                                name = "Unknown";
                                extension = ".mp4";
                            }

                            String newFile = DownloadPaths.downloadDir + "/" + name + extension;
                            if (FileCopier.copy(BufferState.cachePath, newFile)) {
                                Toast.makeText(hostActivity, "Instant Save Successfully Video \n" + newFile, Toast.LENGTH_LONG).show();
                                Intent i = new Intent(Intent.ACTION_SEND);
                                i.setType("*/*");
                                Uri uri = Uri.fromFile(new File(newFile));
                                i.putExtra(Intent.EXTRA_SUBJECT, AppPrefs.getString(hostActivity, "FSS", "") + getResources().getString(R.string.app_browser));
                                i.putExtra(Intent.EXTRA_TEXT, AppPrefs.getString(hostActivity, "FST", getResources().getString(R.string.app_browser)) + "\n Watch Unlimited Music On App");
                                i.putExtra(Intent.EXTRA_STREAM, uri);
                                hostActivity.startActivity(Intent.createChooser(i, "Video Save Successfully Now Share Video!" + name));
                            } else {
                                // If the copy fails, the download menu is offered instead.
                                showDownloadMenu();
                                Log.wtf("Amt", "Amt error to copy file" + newFile);
                            }
                        } else {
                            Toast.makeText(hostActivity, "please wait for complete buffer" + "\n For Instant Save and Share This Video " + "\ncurrent buffer status is " + BufferState.percent + "%", Toast.LENGTH_LONG).show();
                        }

                    } catch (Exception ae) {
                        showDownloadMenu();
                    }
                }
            });
        }
        descriptionText = (ExpandableTextView) view.findViewById(R.id.desc);
        uploaderText = (TextView) view.findViewById(R.id.uname);
        likeText = (TextView) view.findViewById(R.id.likecount);
        musicText = (TextView) view.findViewById(R.id.musicn);

        uploaderImage = (RoundImage) view.findViewById(R.id.upicview);
        uploaderImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View p1) {
                if (channelUrl != null && channelUrl.startsWith("tkt://")) {
                    VideoHostActivity.currentActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(channelUrl)));
                    toast("Profile " + uploaderName + " Video");
                }
            }
        });

        musicImage = (RoundImage) view.findViewById(R.id.musicview);
        musicImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View p1) {
                if (musicUrl != null && musicUrl.startsWith("tkt://")) {
                    VideoHostActivity.currentActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(musicUrl)));
                    toast("Music Related Video-\n" + musicName);
                }
            }
        });
        try {
            Animation anim = AnimationUtils.loadAnimation(VideoHostActivity.currentActivity, R.anim.rotate);    //设置设置本地动画文件
            anim.setFillAfter(true);    //fillAfter 为true的话，控件View会停留在执行完后的状态。
            musicImage.startAnimation(anim);    //开始动画
        } catch (Exception e) {
        }

        final RoundImage likeView = (RoundImage) view.findViewById(R.id.likev);
        likeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View p1) {
                // The like toggle only changes the icon and toggles the player controls. Nothing
                // is stored or sent.
                if (liked) {
                    liked = false;
                    likeView.setImageResource(R.mipmap.dislike);

                    try {
                        player.toggleControls();
                    } catch (Exception ae) {
                    }
                } else {
                    liked = true;
                    likeView.setImageResource(R.mipmap.like);

                    try {
                        player.toggleControls();
                    } catch (Exception ae) {
                    }
                }
            }
        });
        liked = false;                     /*设置喜欢按钮一开始为不喜欢*/
        // Set once per video, so the first "#1" or "#2" tap subscribes. TagClickListener flips the
        // entry's own flag after every action, so the next tap on it unsubscribes.
        subscribed = true;
        musicSubscribed = true;
        // The icon is reset to match liked being false.
        likeView.setImageResource(R.mipmap.dislike);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View p1) {
                try {
                    // The cached file is copied only when the buffer is complete and "Sinst" is
                    // on. Every other case, including any exception, opens the download menu.
                    if (BufferState.percent >= 100) {
                        if (AppPrefs.getBoolean(hostActivity, "Sinst", false)) {
                            String name;
                            String extension = "";
                            String url = BufferState.sourceUrl;

                            try {
                                name = url.substring(url.lastIndexOf('/') + 1).split("\\?")[0].split("#")[0].split("&")[0];
                            } catch (Exception e) {
                                name = "Unknown.mp4";
                            }

                            if (name.isEmpty()) {
                                name = BufferState.cachePath.substring(BufferState.cachePath.lastIndexOf('/') + 1).split("\\?")[0].split("#")[0].split("&")[0];
                                extension = ".mp4";
                            }

                            if (name.isEmpty()) {
                                name = "Unknown";
                                extension = ".mp4";
                            }
                            String newFile = DownloadPaths.downloadDir + "/" + name + extension;
                            if (FileCopier.copy(BufferState.cachePath, newFile)) {
                                Toast.makeText(hostActivity, "Instant Save Successfully Video \n" + newFile, Toast.LENGTH_LONG).show();
                                // The share chooser opens only when "SinstS" is on, which is the
                                // default. "SinstExtra" then also opens the download menu.
                                if (AppPrefs.getBoolean(hostActivity, "SinstS", true)) {
                                    Intent i = new Intent(Intent.ACTION_SEND);
                                    i.setType("*/*");
                                    Uri uri = Uri.fromFile(new File(newFile));
                                    i.putExtra(Intent.EXTRA_SUBJECT, AppPrefs.getString(hostActivity, "FSS", "") + getResources().getString(R.string.app_browser));
                                    i.putExtra(Intent.EXTRA_TEXT, AppPrefs.getString(hostActivity, "FST", getResources().getString(R.string.app_browser)) + "\n Watch Unlimited Music On App");
                                    i.putExtra(Intent.EXTRA_STREAM, uri);
                                    hostActivity.startActivity(Intent.createChooser(i, "Video Save Successfully Now Share Video!" + name));
                                    if (AppPrefs.getBoolean(hostActivity, "SinstExtra", false)) {
                                        showDownloadMenu();
                                    }
                                }
                            } else {
                                showDownloadMenu();
                                Log.wtf("Amt", "Amt error to copy file" + newFile);
                            }
                        } else {
                            showDownloadMenu();
                        }
                    } else {
                        showDownloadMenu();
                    }
                } catch (Exception ae) {
                    showDownloadMenu();
                    Log.wtf("Amt", "Amt error to copy file" + ae.toString());
                }
            }
        });

        // The lists are created before loadDetails runs, because the details code appends to them
        // at once.
        menuLabels = new ArrayList<CharSequence>();
        menuLinks = new ArrayList<CharSequence>();
        tagLinks = new ArrayList<CharSequence>();
        tagLabels = new ArrayList<CharSequence>();

        // Close and back events from the player go to the callback defined at the end of this
        // class.
        player.listener = playerCallback;

        DlnaManager dlnaManager = DlnaManager.getInstance();

        // The DLNA manager is initialized and its service started here. onDestroy stops the
        // service.
        dlnaManager.initialize();

        Intent service = new Intent(hostActivity.getApplicationContext(), DLNAService.class);
        hostActivity.startService(service);

        /*显示AdMob横幅广告*/
        if (AppPrefs.getBoolean(hostActivity, "adunit", false)) {
            // A banner ad is added only when "adunit" is on. The ad unit id comes from the "bnxer"
            // preference.
            AdView adView = new AdView(hostActivity);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(AppPrefs.getString(hostActivity, "bnxer"));
            LinearLayout adContainer = (LinearLayout) view.findViewById(R.id.aMdView);
            adContainer.addView(adView);
            AdRequest request = new AdRequest.Builder().build();
            adView.loadAd(request);
        }

        /*显示Loading对话框*/
        loadingDialog = new Dialog(hostActivity);
        // Android requires the no-title feature to be requested before setContentView.
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setContentView(R.layout.dialog_custimg_loading);
        statusText = (TextView) loadingDialog.findViewById(R.id.status);
        statusText.setText("Loading VFX...wait or goBack");
        loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        loadingDialog.show();
        // Back can cancel the dialog, but a touch outside it cannot.
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);

        AdHelper.init(hostActivity.getApplicationContext());

        /*首次使用时显示帮助图片，点击后隐藏*/
        try {
            // The help image is shown on first use only. The preference is saved as soon as the
            // image is shown, so it does not come back even if never tapped.
            if (!AppPrefs.getBoolean(hostActivity, "help_meX", false)) {
                final ImageView help = (ImageView) view.findViewById(R.id.supporth2);
                help.setVisibility(View.VISIBLE);
                help.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View p1) {
                        help.setVisibility(View.GONE);
                    }
                });
                AppPrefs.putBoolean(hostActivity, "help_meX", true);
            }
        } catch (Exception b) {
        }

        // Arguments must exist and hold "url". A missing url later ends in the network-error toast
        // in loadDetails.
        videoUrl = this.getArguments().getString("url");

        // The database is opened after loadDetails starts. It is read only when a subscribe entry
        // is tapped.
        loadDetails();

        database = new DatabaseHelper().openDatabase(hostActivity);
    }

    /*加载视频地址*/
    private void loadDetails() {

        // With a fetched list, the orientation is always portrait and the image and screen
        // arguments are ignored.
        if (VideoHostActivity.alreadyFetched) {
            screenType = "p";
        } else {
            try {
                // setImageUrl handles a null value itself, so this catch runs only when the
                // arguments are missing.
                setImageUrl(this.getArguments().getString("ImageURL"));       /*设置图片URL*/
                screenType = this.getArguments().getString("screen");  /*设置播放方向*/
            } catch (Exception e) {
                imageUrl = ""; /*如果出错则把图片URL设置为空*/
            }
        }

        /*已获取到视频列表时*/
        if (VideoHostActivity.alreadyFetched) {

            try {
                // When nextPosition has reached the end of linkArray, the page counter advances and
                // the position resets to 0 before the next page is requested.
                if (VideoHostActivity.linkArray.length() <= VideoHostActivity.nextPosition) {
                    // The last entry's "play" holds three "##"-separated parts, for example
                    // "a##b##c", passed as page URL a, details URL b and User-Agent c.
                    JSONObject obj = VideoHostActivity.linkArray.getJSONObject(VideoHostActivity.linkArray.length() - 1);
                    VideoHostActivity.pageNumber += 1;
                    VideoHostActivity.nextPosition = 0;
                    String info = obj.getString("play");
                    String[] urls = info.split("##");
                    statusText.setText("More Videos. Wait..");
                    requestDetails(urls[0], urls[1], urls[2]);
                    return;
                } else { // 如果 linkArray.length() > VideoHostActivity.nextPosition

                    // 从 linkArray 中获取一个object，里面包括了img，title，info,play,视频网址
                    JSONObject obj = VideoHostActivity.linkArray.getJSONObject(VideoHostActivity.nextPosition);

                    /*img字段是图片URL，play字段是数据详细信息*/
                    String img = obj.getString("img");
                    String info = obj.getString("play");

                    /*如果act字段值是page*/
                    if (obj.getString("act").equals("page")) {
                        VideoHostActivity.pageNumber += 1;
                        VideoHostActivity.nextPosition = 0;
                        String[] urls = info.split("##");
                        statusText.setText("GET Videos.. wait..");
                        requestDetails(urls[0], urls[1], urls[2]); /*调用requestDetails*/
                        return;
                    } else { /*如果act字段值不是page*/
                        /*调用setImageUrl设置图片URL*/
                        setImageUrl(img);

                        String title = obj.getString("title");    /*取出标题*/
                        descriptionText.setText(title);          /*设置描述*/

                        // "info" has the same Base64 JSON layout that DetailsHandler reads.
                        byte[] data = android.util.Base64.decode(obj.getString("info").getBytes(), Base64.NO_WRAP);
                        String text = new String(data);
                        JSONObject o = new JSONObject(text);

                        /*视频下方用户名和用户头像，喜欢数等*/
                        uploaderName = o.getString("un");
                        uploaderText.setText(uploaderName);

                        uploaderPic = o.getString("upic");
                        channelUrl = o.getString("tkt");

                        musicName = o.getString("mn");
                        musicUrl = o.getString("msc");
                        musicPic = o.getString("mpic");
                        uploaderId = o.getString("uid");
                        musicId = o.getString("mid");

                        /*进入播放视频界面后，隐藏加载对话框*/
                        loadingDialog.dismiss();

                        /*调用showVideoList播放视频*/
                        showVideoList(info, screenType);

                        // The subscribe pairs come before the hashtags, so TagClickListener finds
                        // "#1" and "#2" by link, whatever their position.
                        tagLabels.add("Subcribe User Profile " + uploaderName);
                        tagLinks.add("#1");

                        tagLabels.add("Subcribe Music Profile " + musicName);
                        tagLinks.add("#2");

                        // Adds the download entries and the tag-dialog entry to the menu lists.
                        parseMenu(info);

                        /*更改喜欢视图*/
                        likeText.setText(formatCount(o.getInt("like")));

                        try {
                            JSONArray tags = o.getJSONArray("hashtag");
                            for (int i = 0; i < tags.length(); i++) {
                                JSONObject objx = tags.getJSONObject(i);
                                tagLabels.add("# " + objx.getString("name"));
                                tagLinks.add(objx.getString("link"));
                            }
                        } catch (Exception e) {
                        }
                        try {
                            new ImageLoadTask(uploaderImage).execute(uploaderPic);
                        } catch (Exception ex) {
                        }

                        musicText.setText(musicName);
                        musicText.setSelected(true);
                    }
                }
            } catch (Exception e) {
                // Any error here ends this route with a toast, and the music image is not loaded.
                showNetworkError();
                loadingDialog.dismiss();
                return;
            }
            try {
                // Loaded only when the block above has finished without an exception.
                new ImageLoadTask(musicImage).execute(musicPic);
            } catch (Exception ex) {
            }

        } else {
            String pattern;
            String userAgent;
            String mode;
            try {
                // customSource is reset to an empty string in onActivityCreated, so the default
                // pattern and User-Agent are used unless it is set again before this runs.
                // customAgent serves as the User-Agent in the custom case.
                if (customSource.isEmpty()) {
                    pattern = ConfigStrings.videoIdPattern; /*使用默认的视频ID号匹配正则表达式*/
                    userAgent = ConfigStrings.userAgent;    /*使用默认的UA*/
                    mode = "";
                } else {
                    pattern = customPattern;
                    userAgent = customAgent;
                    mode = customMode;
                }
            } catch (Exception ex) { /*出错时使用默认值赋值*/
                pattern = ConfigStrings.videoIdPattern; /*使用默认的视频ID号匹配正则表达式*/
                userAgent = ConfigStrings.userAgent;    /*使用默认的UA*/
                mode = "";
            }
            // Only a NullPointerException is caught, so other failures from the request propagate.
            try {
                /*没有传入网址时抛出NullPointerException*/
                videoUrl.isEmpty();

                /*实例化一个Handler*/
                DecodeHandler handle = new DecodeHandler(this, pattern, mode, videoUrl);

                /*实例化一个HttpTask*/
                new HttpTask(handle).get(videoUrl, userAgent);


            } catch (NullPointerException e) {
                showNetworkError();
            }
        }
    }

    /**
     * A null or empty img sets hasImage to false and leaves imageUrl at its earlier value. The
     * null case throws inside the try.
     */
    public static void setImageUrl(String img) {
        try {
            hasImage = true;
            if (img.isEmpty()) {
                hasImage = false;
            } else {
                imageUrl = img;
            }
        } catch (Exception e) {
            hasImage = false;
        }
    }

    /**
     * 弹出下载选项对话框
     */
    private void showDownloadMenu() {

        /*实例化一个AlertDialog（可能是对话框）*/
        AlertDialog.Builder builder = new AlertDialog.Builder(hostActivity);
        // Labels and links share indexes, so the tapped position picks the matching link.
        builder.setTitle("Video Download Service");

        /*用menuLabels作为条目*/
        // toArray(new String[..]) needs every element to be a String; any other CharSequence would
        // raise ArrayStoreException. Only Strings are ever added to these lists.
        String[] menuLabelArray = menuLabels.toArray(new String[menuLabels.size()]);
        builder.setItems(menuLabelArray, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                /*取出点击条目的网址*/
                String link = menuLinks.get(which).toString();

                if (URLUtil.isValidUrl(link)) {
                    // The downloader chooser opens without blocking, and DownloadStarter starts
                    // right after it is shown.
                    chooseDownloader(link, hostActivity);
                    new DownloadStarter(hostActivity).start();
                } else {
                    // Links equal to "Try Again", in any case, do nothing. Links starting with
                    // "--", such as the "--NULL--" entry from parseMenu, open the tag dialog. Any
                    // other non-URL shows the not-available toast.
                    if (!link.equalsIgnoreCase("Try Again")) {
                        if (link.startsWith("--")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(hostActivity);
                            builder.setTitle("HashTAGS And Subcribe");
                            // TagClickListener reads tagLinks at the tapped position, so the
                            // dialog labels must come from the aligned tagLabels list.
                            builder.setItems(tagLabels.toArray(new String[tagLabels.size()]), new TagClickListener(VideoPlayerFragment.this));
                            AlertDialog tagDialog = builder.create();
                            tagDialog.show();
                        } else {
                            toast("Currently This Video Not Avilable For Download- Please Contact Support Team");
                        }

                    }
                }
            }
        });
        /*创建并显示*/
        AlertDialog menu = builder.create();
        menu.show();
    }

    /*下载视频*/
    public static void startDownload(String url, Context context, String input) {

        // The output name is cut from input the same way as in the share button. For example,
        // "/a/v.mp4#t" gives "v.mp4". If cutting throws, input is used unchanged.
        String outputFileName = input;
        try {
            outputFileName = input.substring(input.lastIndexOf('/') + 1).split("\\?")[0].split("#")[0].split("&")[0];
        } catch (Exception x) {
            outputFileName = input;
        }

        try {
            DownloadInfo info;
            DownloadManager manager;
            info = new DownloadInfo(url, DownloadPaths.downloadDir, outputFileName, outputFileName, null);
            // The download's thumbnail is a fixed image bundled with the app.
            info.thumbnailUrl = "file:///android_asset/img1.png";
            manager = DownloadManager.getInstance(context);
            manager.registerListener(info, new DownloadNotification(context, info));
            /*启动下载*/
            manager.start(info);
        } catch (Exception ex) {
            // Any failure while building or starting the download is reported with the name and
            // the exception text.
            toast("Download Failed " + outputFileName + "\n" + ex);
        }
    }

    /**
     * 选择一个下载器
     */
    public static void chooseDownloader(final String link, final Context context) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.select_dm_option);

        // The option order must match the switch cases below: 0 and 1 go to DownloadLauncher, with
        // the given and the app context, and 2 goes to startDownload.
        List<String> l = new ArrayList<String>();
        l.add("Default Downloader");
        l.add("VMix MulTiThread DManager");
        l.add("Normal OLD DL-Manager");

        String[] labels = l.toArray(new String[l.size()]);

        builder.setItems(labels, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        // fileName is read when the option is tapped, so it holds the value from
                        // the most recent menu load.
                        DownloadLauncher.start(link, context, "", fileName);
                        break;
                    case 1:
                        DownloadLauncher.start(link, MainMapApp.getAppContext(), "", fileName);
                        break;

                    case 2:
                        startDownload(link, MainMapApp.getAppContext(), fileName);
                        break;
                    default:
                        break;
                }
            }
        });
        builder.show();

    }

    /**
     * 显示网络错误提示
     */
    static void showNetworkError() {
        // Uses the application context, so it works even when the fragment is detached.
        Toast.makeText(MainMapApp.getAppContext(), "Intenet/Wifi Net Disconnected\nCheck Network Setting", Toast
                .LENGTH_LONG).show();
    }

    /**
     * 请求视频
     */
    public final void requestVideo(final String url, final String rawData, final boolean tryChangingDomain) {

        // If encoding fails, the request still goes out with an empty data field.
        String encoded = "";
        try {
            encoded = Base64.encodeToString(Base64Encoder.toBytes(rawData), Base64.NO_WRAP);
        } catch (Exception ax) {
        }
        List<NameValuePair> dataSet = new ArrayList<>(2);
        // The same six form fields are sent by every details and video request in this class.
        dataSet.add(new BasicNameValuePair("iop", AppPrefs.getString(MainMapApp.getAppContext(), "iop", "")));
        dataSet.add(new BasicNameValuePair("pk", "torrolor.face.downloader"));
        dataSet.add(new BasicNameValuePair("info", AppPrefs.getString(MainMapApp.getAppContext(), "info", "")));
        dataSet.add(new BasicNameValuePair("data", encoded));
        dataSet.add(new BasicNameValuePair("page", "" + VideoHostActivity.pageNumber));
        dataSet.add(new BasicNameValuePair("nextpos", "" + VideoHostActivity.nextPosition));

        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case HttpTask.STARTED:
                        break;

                    case HttpTask.FAILED:
                        // The first failure retries once, with primaryHost replaced by backupHost,
                        // and tryChangingDomain false. If the url does not contain primaryHost,
                        // the same url is tried again.
                        if (tryChangingDomain) {
                            try {
                                statusText.setText("VFX Retry Vid...");
                                String replacedUrl = url.replace(ApiConfig.primaryHost, ApiConfig.backupHost);
                                requestVideo(replacedUrl, rawData, false);
                            } catch (Exception ex) {
                                showNetworkError();
                                loadingDialog.dismiss();
                            }
                        } else {
                            showNetworkError();
                            loadingDialog.dismiss();
                        }
                        break;

                    case HttpTask.DONE:
                        String data = (String) msg.obj;
                        try {
                            JSONObject json = new JSONObject(data);

                            try {
                                // A reply without "filename" falls back to "Unknown.mp4".
                                fileName = json.getString("filename");
                            } catch (JSONException e) {
                                fileName = "Unknown.mp4";
                            }
                            try {
                                JSONArray links = json.getJSONArray("result");
                                for (int i = 0; i < links.length(); i++) {
                                    JSONObject o = links.getJSONObject(i);
                                    // Each entry is inserted at index i, ahead of anything already
                                    // in the lists. For example, ["A"] plus two results gives
                                    // ["r0","r1","A"].
                                    menuLabels.add(i, (o.getString("name")));
                                    menuLinks.add(i, o.getString("link"));
                                }
                            } catch (JSONException e) {
                            }

                            // The dialog is closed before the paging check, so a throw below still
                            // leaves it closed.
                            loadingDialog.dismiss();

                            // Paging state is replaced only when nextPosition equals "max". A
                            // missing "max" throws, which shows the error toast, but by then the
                            // menu entries are added and the dialog is dismissed.
                            int listEnd = json.getInt("max");
                            if (VideoHostActivity.nextPosition == listEnd) {
                                VideoHostActivity.serverArray = json.getJSONArray("videos");
                                VideoHostActivity.pageNumber = json.getInt("page");
                                VideoHostActivity.nextPosition = 0;
                            }

                            // "player" is the Base64 list that showVideoList decodes.
                            String links = json.getString("player");
                            showVideoList(links, screenType);
                        } catch (JSONException e) {
                            showNetworkError();
                            loadingDialog.dismiss();
                        }
                        break;
                }
            }
        };
        HttpTask http = new HttpTask(handler);
        http.post(url, dataSet, "");
    }

    final void parseMenu(String data) {
        // fileName is reset first. When several categories carry "filename", the last one wins.
        fileName = "Unknown.mp4";
        JSONObject json;
        try {
            byte[] bytes = Base64.decode(data.getBytes(), Base64.NO_WRAP);
            String text = new String(bytes);

            json = new JSONObject(text);
            JSONArray result = json.getJSONArray("result");
            for (int m = 0; m < result.length(); m++) {
                JSONObject obj = result.getJSONObject(m);
                fileName = obj.getString("filename");
                JSONArray players = obj.getJSONArray("player");
                for (int i = 0; i < players.length(); i++) {
                    JSONObject objx = players.getJSONObject(i);
                    // Every link of category m is inserted at index m, so later links go ahead of
                    // earlier ones. For example, links P1 and P2 in category 0 end as [P2, P1].
                    // Labels and links use the same index, so they stay aligned.
                    menuLabels.add(m, ("Download From " + objx.getString("name")));
                    menuLinks.add(m, objx.getString("link"));
                }
            }
        } catch (JSONException e) {
        }
        // The tag-dialog entry is always appended at the end, even when decoding fails.
        // showDownloadMenu recognizes its "--" prefix.
        menuLabels.add("--Channel Subcribe & HashTag--");
        menuLinks.add("--NULL--");
    }

    /**
     * 请求普通视频
     *
     * @param url      视频网址
     * @param detailsUrl 获取详情的网址
     * @param agent      User-Agent
     */
    void requestDetails(final String url, final String detailsUrl, final String agent) {

        // An empty agent, or the literal "null", is replaced by the app's default User-Agent.
        String userAgent = agent;
        if (agent.isEmpty() || agent.equals("null")) {
            userAgent = ConfigStrings.appUserAgent;           /*设置UA*/
        }

        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case HttpTask.STARTED:
                        statusText.setText("More Videos. wait");
                        break;

                    /*如果请求失败*/
                    case HttpTask.FAILED: {
                        String encoded = "";
                        try {
                            // A failed page fetch still goes on to the details post, with the
                            // encoded string "null" as data. The handler gets retry true.
                            encoded = Base64.encodeToString(Base64Encoder.toBytes("null"), Base64.NO_WRAP);
                        } catch (Exception ax) {
                        }

                        List<NameValuePair> dataSet = new ArrayList<>(2);
                        dataSet.add(new BasicNameValuePair("iop", AppPrefs.getString(MainMapApp.getAppContext(), "iop", "")));
                        dataSet.add(new BasicNameValuePair("pk", "torrolor.face.downloader"));
                        dataSet.add(new BasicNameValuePair("info", AppPrefs.getString(MainMapApp.getAppContext(), "info", "")));
                        dataSet.add(new BasicNameValuePair("data", encoded));

                        dataSet.add(new BasicNameValuePair("page", "" + VideoHostActivity.pageNumber));
                        dataSet.add(new BasicNameValuePair("nextpos", "" + VideoHostActivity.nextPosition));

                        DetailsHandler handle = new DetailsHandler(VideoPlayerFragment.this, true, detailsUrl, "null");
                        HttpTask http = new HttpTask(handle);
                        // The details post goes to detailsUrl, not to the page url that failed.
                        http.post(detailsUrl, dataSet, "");                // 这里如果请求失败。则重试一次
                        break;
                    }

                    /*请求成功后*/
                    case HttpTask.DONE: {
                        final String page = (String) msg.obj;
                        String encoded = "";
                        try {
                            // On success, the page body is Base64-encoded and posted to
                            // detailsUrl. DetailsHandler keeps the raw body for its retry.
                            encoded = Base64.encodeToString(Base64Encoder.toBytes(page), Base64.NO_WRAP);
                        } catch (Exception ax) {
                        }
                        List<NameValuePair> dataSet = new ArrayList<>(2);
                        dataSet.add(new BasicNameValuePair("iop", AppPrefs.getString(MainMapApp.getAppContext(), "iop", "")));
                        dataSet.add(new BasicNameValuePair("pk", "torrolor.face.downloader"));
                        dataSet.add(new BasicNameValuePair("info", AppPrefs.getString(MainMapApp.getAppContext(), "info", "")));
                        dataSet.add(new BasicNameValuePair("data", encoded));

                        dataSet.add(new BasicNameValuePair("page", "" + VideoHostActivity.pageNumber));
                        dataSet.add(new BasicNameValuePair("nextpos", "" + VideoHostActivity.nextPosition));

                        DetailsHandler handle = new DetailsHandler(VideoPlayerFragment.this, true, detailsUrl, page);
                        HttpTask http = new HttpTask(handle);
                        http.post(detailsUrl, dataSet, "");
                        break;
                    }
                }
            }
        };

        HttpTask http = new HttpTask(handler);
        // The page is fetched with GET. Its reply goes to the handler above.
        http.get(url, userAgent);
    }

    public static String formatCount(long noOfItem) {
        try {
            // Values below 1000, including negative ones, are returned as they are. For example,
            // 999 gives "999".
            if (noOfItem < 1000)
                return String.valueOf(noOfItem);

            // exp is the whole number of thousands: 1500 gives exp 1 and "1.5 k", and 2,500,000
            // gives exp 2 and "2.5 M".
            int exp = (int) (Math.log(noOfItem) / Math.log(1000));
            return String.format("%.1f %c", noOfItem / Math.pow(1000, exp), "kMGTPE".charAt(exp - 1));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 弹出一个Toast信息
     */
    public static void toast(String toast) {
        // Uses the application context, so static callers need no activity.
        Toast.makeText(MainMapApp.getAppContext(), toast, Toast.LENGTH_LONG).show();
    }

    public FragSuperPlayer.PlayerCallback playerCallback = new FragSuperPlayer.PlayerCallback() {
        @Override
        public void onClose() {
            // Stops playback and the progress timer, hides the player and shows the play button
            // again before leaving the screen.
            player.controller.setPlayState(MediaController.PlayState.PAUSE);
            player.setControllerVisible(true);
            player.stopProgressTimer();
            player.videoView.pause();
            player.videoView.stopPlayback();
            player.videoView.setVisibility(View.GONE);
            playButton.setVisibility(View.VISIBLE);
            player.setVisibility(View.GONE);

            Activity act = getActivity();
            // A landscape request is turned back to portrait before the back action, so the
            // previous screen does not open sideways.
            boolean landscape = hostActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            if (landscape) {
                hostActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                player.setScaleMode(MediaController.ScreenMode.SHRINK);
            }
            act.onBackPressed();
        }

        /*点击返回按钮切换播放器方向*/
        @Override
        public void onBack() {

            Activity activity = getActivity();

            // Back toggles between landscape and portrait instead of leaving the screen. Each
            // orientation gets its matching scale mode.
            boolean landscape = activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;

            if (landscape) {
                /*变成竖向*/
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                player.setScaleMode(MediaController.ScreenMode.SHRINK);
            } else {
                /*变成横向*/
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                player.setScaleMode(MediaController.ScreenMode.EXPAND);
            }
        }
    };
}
