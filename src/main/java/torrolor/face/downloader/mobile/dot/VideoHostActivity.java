package torrolor.face.downloader.mobile.dot;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import torrolor.face.downloader.R;
import torrolor.face.downloader.mobile.AppPrefs;
import torrolor.face.downloader.mobile.crash.CrashHandler;

import org.json.JSONArray;

/**
 * Hosts VideoPlayerFragment and hands it the intent extras, both through static fields on
 * VideoPlayerFragment and through fragment arguments.
 */
public class VideoHostActivity extends AppCompatActivity {
    String jsonText;
    public static JSONArray linkArray;
    public static JSONArray serverArray;
    public static AudioManager audioManager;
    public static Activity currentActivity;
    /**
     * These statics are shared with the fragment and outlive the activity, so onCreate resets them
     * each time.
     */
    public static boolean alreadyFetched;
    public static int nextPosition, pageNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //FIRST LINE OF CODE, TO DETECT AND CATCH ANY CRASH THAT OCCURS IN EVERY ACTIVITY LATER
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(""));

        alreadyFetched = false;
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE); //audio manager for fragment to listen to and act upon volume key presses
        currentActivity = this;
        jsonText = "";

        if (AppPrefs.getBoolean(this, "playmobfull", true)) {
            try {
                requestWindowFeature(Window.FEATURE_NO_TITLE);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                } else {
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
                    getActionBar().hide();
                }
            } catch (Exception ignored) {
            }
        }
        // After the window feature request, which must come before the content.
        setContentView(R.layout.obx_radlay_fragactivity);
        findViewById(R.id.frameLayout);

        // The position starts at 10, and at 0 for a result that was already fetched.
        nextPosition = 10;
        pageNumber = 0;

        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            // getString returns null for a missing extra, so any of these fields may be null.
            VideoPlayerFragment.lastUrl = bundle.getString("videourl");
            try {
                VideoPlayerFragment.customAgent = bundle.getString("EXagent");
                VideoPlayerFragment.customSource = bundle.getString("EXURL");
                VideoPlayerFragment.customPattern = bundle.getString("EXPATTERN");
                VideoPlayerFragment.customMode = bundle.getString("EXFindAll");
            } catch (Exception ex) {
                VideoPlayerFragment.customSource = ""; //no more extra
            }

            try {
                VideoPlayerFragment.screenType = bundle.getString("screen"); //'l' landscape, 'p' portrait, otherwise automatic
            } catch (Exception ex) {
                //ignore
            }

            try {
                // A missing "alreadyfetch" extra throws on equals and is swallowed, which keeps
                // the defaults.
                if (bundle.getString("alreadyfetch").equals("yes")) {
                    alreadyFetched = true;
                    nextPosition = 0;
                }
            } catch (Exception ex) {
                //ignore
            }
        }


        Fragment videoPage = new VideoPlayerFragment();
        Bundle data = new Bundle();
        data.putString("url", VideoPlayerFragment.lastUrl);
        // jsonText is always empty at this point.
        data.putString("JSON", jsonText);
        data.putString("screen", VideoPlayerFragment.screenType);
        videoPage.setArguments(data);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.frameLayout, videoPage);
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
