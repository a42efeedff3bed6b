/*
 * Launcher activity that shows the splash layout, then after SPLASH_MILLIS starts roundZone and
 * finishes itself.
 */
package torrolor.face.downloader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

/**
 * The launcher: shows the splash, then hands on to the home screen.
 */
public class SplashScreen extends Activity {

    /**
     * 1.5 seconds.
     */
    private static final long SPLASH_MILLIS = 1500;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(SplashScreen.this, roundZone.class));
                // Finishing removes the splash from the back stack, so Back from roundZone does
                // not return here.
                finish();
            }
        }, SPLASH_MILLIS);
    }
}
