package torrolor.face.downloader.main.lib.mob;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;

import torrolor.face.downloader.R;
import torrolor.face.downloader.SplashScreen;

public class OVERLayout extends Service {
    private ImageView iconView;
    private WindowManager windowManager;

    @Override
    public void onCreate() {
        super.onCreate();
        this.windowManager = (WindowManager)this.getSystemService(Context.WINDOW_SERVICE);
        this.iconView = new ImageView(this);
        this.iconView.setImageResource(R.drawable.overlay);
        // FLAG_NOT_FOCUSABLE lets key input still reach the app below.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        // x and y are offsets from the top-left corner.
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.x = 0;
        params.y = 100;
        this.windowManager.addView(this.iconView, params);

        try {

            // Lets the overlay icon be dragged around the screen.
            this.iconView.setOnTouchListener(new View.OnTouchListener() {
                private int startX;
                private int startY;
                private float touchX;
                private float touchY;
                // This is the same params object given to addView, so each drag starts from the
                // last saved position.
                private WindowManager.LayoutParams layoutParams = params;

                @Override
                public final boolean onTouch(View v, MotionEvent event) {
                    switch(event.getAction()) {
                        // It records where the icon and the finger started.
                        case MotionEvent.ACTION_DOWN:
                            this.startX = this.layoutParams.x;
                            this.startY = this.layoutParams.y;
                            this.touchX = event.getRawX();
                            this.touchY = event.getRawY();
                            // The drag keeps every event, so the view counts no click of its own.
                            return true;
                        // The new position is the start plus finger movement:
                        // start x 0 and a 40 px move right gives x 40.
                        case MotionEvent.ACTION_MOVE:
                            this.layoutParams.x = this.startX + (((int)(event.getRawX() - this.touchX)));
                            this.layoutParams.y = this.startY + (((int)(event.getRawY() - this.touchY)));
                            OVERLayout.this.windowManager.updateViewLayout(OVERLayout.this.iconView, this.layoutParams);
                            return true;
                        // A lift within the touch slop of where the finger went
                        // down is a tap and clicks; a longer move was a drag.
                        case MotionEvent.ACTION_UP:
                            int slop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
                            if (Math.abs(event.getRawX() - this.touchX) <= slop && Math.abs(event.getRawY() - this.touchY) <= slop)
                                v.performClick();
                            return true;
                        default:
                            return false;
                    }
                }
            });

            this.iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    Intent i = new Intent(OVERLayout.this.getBaseContext(), SplashScreen.class);
                    // NEW_TASK is required when an activity is started from a Service context.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    OVERLayout.this.startActivity(i);
                }
            });

        } catch (Exception ignored) {
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(this.iconView != null) {
            this.windowManager.removeView(this.iconView);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
