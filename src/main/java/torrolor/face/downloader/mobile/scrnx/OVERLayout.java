/*
 * Runs as a service that puts a small draggable image in its own window, floating above other
 * apps. The window is added when the service is created and removed when the service is destroyed.
 * A single layout-params object is shared by the window manager and the touch listener, and each
 * drag writes its new position into that object. A touch that barely moves counts as a tap and
 * opens the roundZone activity.
 */
package torrolor.face.downloader.mobile.scrnx;

import android.app.Service;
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
import torrolor.face.downloader.roundZone;

	public class OVERLayout extends Service
	{
		private WindowManager windowManager;
		private ImageView overlayView;

		@Override
		public void onCreate()
			{
			super.onCreate();

			windowManager = (WindowManager) getSystemService("window");
			overlayView = new ImageView(this);
			overlayView.setImageResource(R.drawable.overlay);
			// TYPE_PHONE lets the window sit above other apps. FLAG_NOT_FOCUSABLE leaves key input
			// with whatever window lies underneath.
			final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
					PixelFormat.TRANSLUCENT);
			// With top-left gravity, x and y are pixel offsets from the screen's top-left corner,
			// so the icon starts 100 px down from the top.
			layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
			layoutParams.x = 0;
			layoutParams.y = 100;
			
			windowManager.addView(overlayView, layoutParams);
			
			// Any exception raised while the listeners are attached is caught and ignored.
			try {
			overlayView.setOnTouchListener(new View.OnTouchListener()
					{
						// The instance initializer below fills this field with the same params
						// object that was given to addView, so moves update the live window.
						private WindowManager.LayoutParams params;
						private int startX;
						private int startY;
						private float touchX;
						private float touchY;

						public final boolean onTouch(View view, MotionEvent event)
							{
							switch (event.getAction())
								{
								// The drag is worked out from the window position and the raw
								// screen point recorded at touch-down.
								case MotionEvent.ACTION_DOWN:
									this.startX = this.params.x;
									this.startY = this.params.y;
									this.touchX = event.getRawX();
									this.touchY = event.getRawY();
									break;
								case MotionEvent.ACTION_UP:
									// A lift after a drag past the touch slop ends as a cancel, so only a
									// tap opens the activity.
									int slop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
									if (Math.abs(event.getRawX() - this.touchX) > slop || Math.abs(event.getRawY() - this.touchY) > slop)
										event.setAction(MotionEvent.ACTION_CANCEL);
									break;
								case MotionEvent.ACTION_MOVE:
									// For example, with a start x of 0 and a finger that moves
									// from raw x 50 to raw x 130, the window moves to x 80.
									this.params.x = this.startX + (int) (event.getRawX() - this.touchX);
									this.params.y = this.startY + (int) (event.getRawY() - this.touchY);
									windowManager.updateViewLayout(overlayView, this.params);
								}
							// Returning false lets the view's own click handling see the event, so
							// an ACTION_UP that was not cancelled fires the click listener.
							return false;
							}

						{
						this.params = layoutParams;
						}

					});
			overlayView.setOnClickListener(new View.OnClickListener()
			{
				public final void onClick(View view)
					{	

					Intent intent = new Intent(OVERLayout.this.getBaseContext(), roundZone.class);
					// NEW_TASK is set because the activity is started from a service context and
					// not from an activity.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					OVERLayout.this.startActivity(intent);
					}
			});
			
			} catch (Exception e) {}
			}

		@Override
		public IBinder onBind(Intent intent)
			{
			// Binding is not supported. The service is meant to be started only.
			return null;
			}

		@Override
		public void onDestroy()
			{
			super.onDestroy();
			if (overlayView != null)
				windowManager.removeView(overlayView);
			}

	}
