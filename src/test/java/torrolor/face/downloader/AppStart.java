/*
 * Walks the app from its launcher entry through up to five activities under Robolectric, one
 * activity per step. Each step builds the activity from the intent the previous one started and
 * runs the main looper so that loaded content appears. It then prints the shown texts and draws
 * the window into a PNG. The walk ends early when an activity starts nothing within the three idle
 * seconds.
 */
package torrolor.face.downloader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The host's part of a start: launches the manifest's LAUNCHER activity with the replacement
 * server running, follows each activity it starts, prints what each shows and saves a screenshot
 * under target/screens/. Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        TestServer.baseUrl();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(MainMapApp.getAppContext().getPackageName());
        // The first activity that answers the launcher intent is taken, and the same intent is
        // then aimed at it.
        ResolveInfo launcher = MainMapApp.getAppContext().getPackageManager().queryIntentActivities(launch, 0).get(0);
        Intent next = launch.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        File screens = new File("target/screens");
        screens.mkdirs();
        // The five-step bound makes the walk end even if activities keep starting others.
        for (int step = 1; next != null && step <= 5; step++) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(type, next).setup().get();
            // Forty rounds give two seconds of looper clock and two of real sleep, so background
            // loads can finish and post their results back.
            for (int i = 0; i < 40; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(50);
            }
            View decor = activity.getWindow().getDecorView();
            System.out.println("== " + type.getName() + " | title: " + activity.getTitle());
            printTexts(decor);
            // Measuring and laying out at exactly 480 by 800 fixes the size the bitmap is drawn
            // at.
            decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, 480, 800);
            Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            // Files are named by step and activity, for example 2-roundZone.png for a home reached
            // at the second step.
            try (FileOutputStream out = new FileOutputStream(new File(screens, step + "-" + type.getSimpleName() + ".png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            next = shadowOf(activity).getNextStartedActivity();
        }
    }

    /**
     * Skips a hidden view with its whole subtree, and prints each non-empty TextView, buttons and
     * edit fields included, in tree order.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
