/*
 * Shows one music item whose id, title, date, thumbnail URL and optional "open" URL arrive as
 * intent extras, then fills in likes, descriptions, colours, images and the play and download
 * links from a JSON reply fetched through HttpTask. When "open" is set, onCreate first fetches
 * that URL and passes its encoded body (or "error") to loadInfo; otherwise loadInfo runs at once
 * with null. downloadUrl, playUrl and shareUrl are shared state written by loadInfo's handler and
 * read later by the download button, the play button and the share menu item, so those actions
 * only see server values after a successful reply. The play button drives the ldjfdx service
 * through its static fields, and the bookmark item writes through BookmarkManager and the BMCAT
 * table of the database opened in onCreate.
 */
package torrolor.face.downloader.zoom.zone;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;

import torrolor.face.downloader.AnimationType;
import torrolor.face.downloader.MainMapApp;
import torrolor.face.downloader.R;
import torrolor.face.downloader.mobile.AppPrefs;
import torrolor.face.downloader.mobile.net.HttpTask;
import torrolor.face.downloader.mobile.crash.CrashHandler;
import torrolor.face.downloader.mobile.dot.ldjfdx;
import torrolor.face.downloader.mobile.scrnx.AdErrorListener;
import torrolor.face.downloader.mobile.ui.DownloaderDialog;
import torrolor.face.downloader.zoom.zone.recyclerview.ApiConfig;
import torrolor.face.downloader.zoom.zone.recyclerview.BookmarkManager;
import torrolor.face.downloader.zoom.zone.recyclerview.DatabaseHelper;
import torrolor.face.downloader.zoom.zone.recyclerview.ImageLoadTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class okbarxd extends Activity {
    /**
     * Set to this activity in onCreate; the click listeners and the handlers use it for
     * preferences, dialogs and ads.
     */
    private Context context;
    BookmarkManager bookmarkManager;
    /**
     * Opened by DatabaseHelper at the end of onCreate and read and updated by the bookmark menu
     * item.
     */
    SQLiteDatabase database;

    String tag = "okbarxd";

    /**
     * downloadUrl and playUrl stay null until loadInfo's handler parses a reply holding "url" and
     * "play".
     */
    String downloadUrl;
    String playUrl;
    String shareUrl;
    String title;


    ActionBar actionBar;
    LinearLayout layout;


    /**
     * Created anew by each loadInfo call; onBackPressed and the handler dismiss whichever one was
     * made last.
     */
    Dialog loadingDialog;

    ImageView thumbView1,thumbView2,thumbView3,thumbView4;
    TextView titleView,descView,desc2View,likeView,dlikeView,dateView;

    ImageButton playButton;
    private InterstitialAd interstitialAd;
    NativeExpressAdView nativeAdView;


    /**
     * videoId, date, url and open come from intent extras; each stays null when the extras bundle
     * or its key is missing.
     */
    String videoId;
    String date;
    String url;
    String open;



    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.my_radix_musicid);
        // Installs CrashHandler as the default handler for uncaught exceptions on all threads of
        // the process, not only for this screen.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(""));
        titleView = (TextView) findViewById(R.id.vidtitle);
        descView = (TextView) findViewById(R.id.des);
        desc2View = (TextView) findViewById(R.id.des2);
        likeView = (TextView) findViewById(R.id.like);
        dateView = (TextView) findViewById(R.id.date);
        dlikeView = (TextView) findViewById(R.id.dlike);
        thumbView1 = (ImageView) findViewById(R.id.musicimg1);
        thumbView2 = (ImageView) findViewById(R.id.musicimg2);
        thumbView3 = (ImageView) findViewById(R.id.musicimg3);
        thumbView4 = (ImageView) findViewById(R.id.musicimg4);

        layout = (LinearLayout) findViewById(R.id.layoutmusic);
        Bundle bundle = getIntent().getExtras();
        context = okbarxd.this;
        // Starts empty rather than null so the share item can call isEmpty before any reply
        // arrives; loadInfo replaces it with the reply's "share" value.
        shareUrl = "";

        actionBar = getActionBar();
        // Without extras every field stays null and the title and date views keep the layout's
        // text.
        if (bundle != null){
            videoId = bundle.getString("vid");
            title = bundle.getString("title");
            date = bundle.getString("date");
            url = bundle.getString("url");
            open = bundle.getString("open");
            dateView.setText(date);
            titleView.setText(title);
        }

        nativeAdView = (NativeExpressAdView)findViewById(R.id.NativeMusic);

        playButton = (ImageButton)findViewById(R.id.imageButton);
        playButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean isServiceRunning = false;
                        // getRunningServices lists at least this app's own running services, which
                        // is all the ldjfdx lookup below needs.
                        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

                        // The running services are scanned for the player service. If it is found,
                        // its current player is released and dropped before the service is started
                        // again with the new title and URL.
                        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {

                            if (ldjfdx.class.getName().equals(service.service.getClassName())) {
                                isServiceRunning = true;
                                break;
                            }
                        }

                        if (isServiceRunning) {
                            // The static player is released and cleared before stopService, so the
                            // restarted service starts with mediaPlayer set to null.
                            ldjfdx.mediaPlayer.release();
                            ldjfdx.mediaPlayer = null;
                            Intent playIntent = new Intent(okbarxd.this, ldjfdx.class);
                            stopService(playIntent);
                        }
                        // The service takes its title and URL from these static fields instead of
                        // intent extras, so they must be set before startService; if loadInfo has
                        // not finished yet, playUrl is still null here.
                        ldjfdx.songTitle = title;
                        ldjfdx.songUrl = playUrl;
                        Intent playIntent = new Intent(okbarxd.this, ldjfdx.class);
                        startService(playIntent);
                        ((MainMapApp) getApplication()).trackEvent(okbarxd.this,"PLay","Music",playUrl);
                        Toast.makeText(getApplicationContext(), "Music Streaming Started ..Wait", Toast.LENGTH_LONG).show();
                    }});

        Button download = (Button) findViewById(R.id.button);
        download.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only an address that passes URLUtil.isValidUrl is handed to
                        // DownloaderDialog; anything else gets a toast asking the user to retry.
                        if (URLUtil.isValidUrl(downloadUrl)) {
                            DownloaderDialog.showDownloaderChoice(downloadUrl, context);
                        } else {
                            Toast.makeText(okbarxd.this, "Try Again Or Use Latest Version From downloads.example", Toast.LENGTH_LONG).show();
                        }

                        // The interstitial is built on each click, and only when the "adunit"
                        // preference is true; its unit id is the "fullxer" preference, and it
                        // shows itself as soon as it loads, on top of the download choice already
                        // opened.
                        if(AppPrefs.getBoolean(context, "adunit", false)) {
                            interstitialAd = new InterstitialAd(context);
                            interstitialAd.setAdUnitId(AppPrefs.getString(context,"fullxer"));
                            interstitialAd.setAdListener(new AdErrorListener(context) {
                                @Override
                                public void onAdLoaded() {
                                    super.onAdLoaded();
                                    if (interstitialAd.isLoaded()) {
                                        interstitialAd.show();
                                        ((MainMapApp) getApplication()).trackEvent(okbarxd.this, "XML", "INTERSTITIAL", "SUCCESS");
                                    }
                                }
                                @Override
                                public void onAdFailedToLoad(int errorCode) {
                                    super.onAdFailedToLoad(errorCode);
                                }
                            });
                            AdRequest request = new AdRequest.Builder().build();
                            interstitialAd.loadAd(request);
                        }


                         // This toast appears on every click, whether or not the URL passed the
                         // check.
                         Toast.makeText(getApplicationContext(), "Download START NOW", Toast.LENGTH_LONG).show();
                    }});

        // An empty or missing "open" extra skips the pre-fetch, and string concatenation in
        // loadInfo then writes the literal text null: videoId "abc" gives ...&id=abc&open=null.
        if (open == null || open.isEmpty()) {
            loadInfo(null);
        }
        else {
            Handler openHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // what 2 carries the fetched body in obj, 1 signals a failure and 0 is
                    // ignored; loadInfo's handler reads the same codes.
                    switch (msg.what) {
                        case 2:
                            // Result text is URL-encoded before it is passed on as the "open" parameter
                            String result = (String) msg.obj;
                            try {
                                // Encoding keeps the body from breaking the details query string:
                                // a body "a b&c" is sent as open=a+b%26c. If encoding throws, the
                                // raw body is passed on unchanged.
                                result = URLEncoder.encode(result, "utf-8");
                            }catch (UnsupportedEncodingException e){}
                            loadInfo(result);
                            break;
                        case 1:
                            // A failed pre-fetch still loads the details, with open set to the
                            // literal "error".
                            loadInfo("error");
                            break;
                        case 0:
                            break;
                    }
                } // handleMessage method
            };
            final HttpTask task = new HttpTask(openHandler);
            task.get(open,"");
        }

        // The "url" extra is loaded into the first thumbnail at once; a successful reply later
        // starts another load of its "img1" into the same view.
        ImageLoadTask task = new ImageLoadTask(thumbView1);
        task.execute(url);
        DatabaseHelper myDbHelper = new DatabaseHelper();
        database = myDbHelper.openDatabase(okbarxd.this);
    } // on Create Method

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.my_radix_videoid, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.share) {
            // A share link needs the videoId and url extras, as a bookmark needs the videoId.
            if (videoId == null || url == null) {
                Toast.makeText(this, "Not Valid For Share", Toast.LENGTH_SHORT).show();
                return true;
            }

            Intent share = new Intent(android.content.Intent.ACTION_SEND);
            share.setType("text/plain");

            // A reply without a usable "share" value leaves shareUrl empty, so a fixed fallback
            // base is used, and it is also stored for later shares.
            if (shareUrl.isEmpty()) shareUrl = "http://tinyurl.com";
            share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            // Both values are Base64-encoded on one line without breaks, e.g. videoId "abc"
            // becomes "YWJj"; the title goes into the text unencoded.
            String encodedId = Base64.encodeToString(videoId.getBytes(), Base64.NO_WRAP);
            String encodedUrl = Base64.encodeToString(url.getBytes(), Base64.NO_WRAP);
            share.putExtra(Intent.EXTRA_SUBJECT, "Play/Download Music On " + getResources().getString(R.string.app_browser));
            share.putExtra(Intent.EXTRA_TEXT, " Click On -> " + shareUrl + "/music/?app=app&id=" + encodedId + "&u=" + encodedUrl + "&t=" + title + "  FREE" +
                    "\nWatch/Play Online or Download Music FREE" +
                    "\n\n if Link Not Work Then Install " + getResources().getString(R.string.app_browser) + " Application \n\n" +
                    "\n Click Here Get Application - " + shareUrl + "/app/?app=app&go=getit&id=" + encodedId + "&u=" + encodedUrl + "&t=" + title +
                    "\n Watch Unlimited Music On App");

            startActivity(Intent.createChooser(share, "Share Music!"));
            return true;
        } else if (id == R.id.bookmark) {
            if (videoId != null) {
                // A null title is replaced by a placeholder so the bookmark always has one.
                final String bookmarkTitle = (title != null) ? title : "No Title....";
                bookmarkManager = new BookmarkManager(this);
                final Cursor cursor;
                bookmarkManager.open();
                // Entry 0 of the dialog is the fixed "Main Category(None)" item, so dialog
                // position n maps to cursor row n - 1; column 0 of each BMCAT row is used as the
                // category name.
                List<String> labels = new ArrayList<String>();
                labels.add("Main Category(None)");
                String countQuery = "SELECT * FROM BMCAT";
                cursor = database.rawQuery(countQuery, null);
                cursor.getCount();
                while (cursor.moveToNext()) {
                    labels.add(cursor.getString(0));
                }

                // The labels are copied into an array so the click handler can look up the chosen
                // name by its position.
                final CharSequence[] sequences = labels.toArray(new String[labels.size()]);
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setTitle("Select Bookmark Category For Add Music");
                alert.setItems(sequences, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String name = sequences[which].toString();
                        // Choosing the fixed first item stores the bookmark with a null category.
                        if (name.equals("Main Category(None)")) {
                            bookmarkManager.addBookmark(bookmarkTitle,videoId ,date ,url,"music", null);
                        } else {
                            bookmarkManager.addBookmark(bookmarkTitle,videoId ,date ,url,"music", name);
                        }
                        // For position 0 this asks for row -1, moveToPosition returns false and no
                        // count changes. Otherwise column 1 must hold a decimal count, which is
                        // written back plus one: choosing position 2 reads row 1's "3" and stores
                        // "4" for that category name.
                        if (cursor.moveToPosition(which - 1)) {
                            String countText = cursor.getString(1);
                            int count = Integer.parseInt(countText);
                            count = count + 1;
                            database.execSQL("UPDATE BMCAT SET count=? WHERE cat=?", new Object[]{String.valueOf(count), name});
                        }
                        Toast.makeText(okbarxd.this, "Bookmark Added Category:" + name, Toast.LENGTH_SHORT).show();
                    }
                });
                // The category cursor and the bookmark database are used by the item click above,
                // so they are closed once the dialog is gone.
                alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        cursor.close();
                        bookmarkManager.database.close();
                    }
                });
                alert.create().show();
            }//videoId null check
            else {
                Toast.makeText(this, "Not Valid For Bookmark", Toast.LENGTH_SHORT).show();
            }
            return true;
        }else if (id == R.id.back) {
            // Calls the superclass directly, so this path skips the override's toast and the
            // loading-dialog dismissal.
            super.onBackPressed();
            return true;
        }return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the details request from ApiConfig.mPhpUrl, videoId and openParam, shows a
     * transparent loading dialog and fetches the reply through HttpTask; the handler then fills
     * the screen. Each call makes a new dialog and handler, and each branch in onCreate calls it
     * once.
     */
    public final void loadInfo(String openParam){
            final String detailsUrl = ApiConfig.mPhpUrl + "?va=1230&app=main&des=html&id=" + videoId + "&open=" + openParam;
            loadingDialog = new Dialog(okbarxd.this);
            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loadingDialog.setContentView(R.layout.dialog_custimg_loading);
            loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            loadingDialog.show();
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what){
                        case 0:
                            break;
                        case 2:
                            // The dialog is dismissed before parsing, so a malformed reply still
                            // removes it.
                            loadingDialog.dismiss();
                            String result = (String)msg.obj;
                            try {
                                // The keys are read in a fixed order and the first missing one
                                // throws JSONException, leaving every later field untouched: a
                                // reply without "play" sets the likes and downloadUrl but leaves
                                // playUrl, the descriptions, ads, colours and shareUrl as they
                                // were.
                                JSONObject json = new JSONObject(result);
                                String lk = json.getString("like");
                                likeView.setText(lk);
                                String dlk = json.getString("dlike");
                                dlikeView.setText(dlk);
                                downloadUrl = json.getString("url");
                                playUrl = json.getString("play");
                                String des = json.getString("des");
                                // "des" and "des2" hold Base64 text of HTML; the decoded bytes
                                // become a String in the platform charset and are rendered with
                                // clickable links.
                                byte[] desBytes = Base64.decode(des.getBytes(), Base64.NO_WRAP);
                                String desHtml = new String(desBytes);
                                descView.setText(Html.fromHtml(desHtml));
                                descView.setLinksClickable(true);
                                descView.setMovementMethod(LinkMovementMethod.getInstance());

                                String des2 = json.getString("des2");
                                byte[] des2Bytes = Base64.decode(des2.getBytes(), Base64.NO_WRAP);
                                String des2Html = new String(des2Bytes);
                                desc2View.setText(Html.fromHtml(des2Html));
                                desc2View.setLinksClickable(true);
                                desc2View.setMovementMethod(LinkMovementMethod.getInstance());

                                String nativeAd = json.getString("native");
                                nativeAd.equals("true");

                                String banner = json.getString("banner");
                                // A banner is added only when the reply asks for one and the
                                // "adunit" preference is true; it uses the "bnxer" unit id and is
                                // pinned to the bottom of the cbs layout.
                                if(banner.equals("true")){
                                    if (AppPrefs.getBoolean(okbarxd.this, "adunit", false)) {
                                        AdView adView = new AdView(okbarxd.this);
                                        adView.setAdUnitId(AppPrefs.getString(okbarxd.this, "bnxer"));
                                        adView.setAdSize(AdSize.BANNER);
                                        RelativeLayout bannerLayout = (RelativeLayout) findViewById(R.id.cbs);
                                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                        bannerLayout.addView(adView, params);
                                        adView.loadAd(new AdRequest.Builder().build());
                                    }
                                }

                                String back = json.getString("backcolor");
                                // A colour is applied only when the value starts with "#", the hex
                                // form Color.parseColor reads, e.g. "#1a2b3c"; other values leave
                                // the current colour.
                                if(back.startsWith("#")){
                                    layout.setBackgroundColor(Color.parseColor(back));
                                }
                                String tool = json.getString("toolcolor");
                                if(tool.startsWith("#")){
                                    ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor(tool));
                                    actionBar.setBackgroundDrawable(colorDrawable);
                                }

                                shareUrl = json.getString("share");

                            } catch (JSONException err) {
                               // The parse error is shown only when the "wmsg" preference holds
                               // one exact value; with its default "o" nothing is shown.
                               String debug =  AppPrefs.getString(context,"wmsg","o");
                                if(debug.equals("tilu"))
                               Toast.makeText(okbarxd.this, err.toString(), Toast.LENGTH_SHORT).show();
                            }

                            //Image Json Start
                            try {
                                // The reply is parsed again so the images still load when the
                                // first block stopped early; a missing "img" object or key stops
                                // the image loads from that point on.
                                JSONObject jsonObject = new JSONObject(result);
                                JSONObject imgobject = jsonObject.getJSONObject("img");

                                ImageLoadTask taskm = new ImageLoadTask(thumbView1);
                                taskm.execute(imgobject.getString("img1"));

                                ImageLoadTask taskm2 = new ImageLoadTask(thumbView2);
                                taskm2.execute(imgobject.getString("img2"));

                                ImageLoadTask taskm3 = new ImageLoadTask(thumbView3);
                                taskm3.execute(imgobject.getString("img3"));

                                ImageLoadTask taskm4 = new ImageLoadTask(thumbView4);
                                taskm4.execute(imgobject.getString("img4"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            //Image Json End


                            try {
                                // This parse only checks that the reply is JSON with a "like" key;
                                // if it is not, the user is told the network is slow and
                                // onBackPressed closes the screen.
                                JSONObject json = new JSONObject(result);
                                json.getString("like");

                            } catch (JSONException err) {
                                Toast.makeText(okbarxd.this, "Intenet/Wifi Net Slow Try Again", Toast.LENGTH_SHORT).show();
                                onBackPressed();
                            }
                            //Animation Section
                            try {
                                SettingList.animateView(titleView, AnimationType.ZoomInUp);
                                SettingList.animateView(thumbView1, AnimationType.SlideInLeft);
                                SettingList.animateView(thumbView2, AnimationType.FlipInX);
                                SettingList.animateView(thumbView3, AnimationType.FlipInX);
                                SettingList.animateView(thumbView4, AnimationType.FlipInX);
                                SettingList.animateView(playButton, AnimationType.RollIn);
                                SettingList.animateView(descView, AnimationType.Wave);
                                SettingList.animateView(findViewById(R.id.button), AnimationType.Wave);
                                SettingList.animateView(findViewById(R.id.share), AnimationType.Shake);
                            } catch (Exception e) {
                            } // Animation section end
                            break;
                        case 1:
                            // For what 1, obj is cast to Exception for its stack trace; the dialog
                            // is dismissed but the screen stays open.
                            Exception e = (Exception)msg.obj;
                            e.printStackTrace();
                            Toast.makeText(okbarxd.this, "Intenet/Wifi Net Disconnected\nCheck Network Setting", Toast.LENGTH_SHORT).show();
                            loadingDialog.dismiss();
                            break;
                    }
                }
            };
            // These settings are applied after show() and govern the dialog already on screen:
            // back cancels it, a touch outside does not.
            loadingDialog.setCancelable(true);
            loadingDialog.setCanceledOnTouchOutside(false);
            ((MainMapApp) getApplication()).trackEvent(this,"Stream","ControlMusicBARSet",detailsUrl);
            final HttpTask task = new HttpTask(handler);
            task.get(detailsUrl, "");
        }

    @Override
    public void onBackPressed() {
        Toast.makeText(this, "You Click on Back Button", Toast.LENGTH_SHORT).show();
        // The check is needed because loadingDialog stays null until loadInfo runs and may already
        // be dismissed.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onBackPressed();
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
