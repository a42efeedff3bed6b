/*
 * Plays one audio stream in a small draggable overlay widget for as long as the service lives.
 * onCreate builds the widget, creates a fresh MediaPlayer with a User-Agent header and prepares it
 * asynchronously, after which PreparedListener starts playback. A Timer fires ProgressTimerTask
 * every second, and that task posts to ProgressHandler to refresh the time labels and seek bar.
 * The duration the handler stores is used when the user touches the bar to seek. The player and
 * status label are static so those classes can reach them, and onDestroy releases the player and
 * cancels the timer.
 */
package torrolor.face.downloader.mobile.dot;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import torrolor.face.downloader.R;
import torrolor.face.downloader.mobile.AppPrefs;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

public class ldjfdx extends Service implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, View.OnTouchListener {
	private WindowManager windowManager;
    View widgetView;
	/**
	 * Set to null when the widget is closed or the service is destroyed.
	 */
	public static MediaPlayer mediaPlayer;
	/**
	 * Both title and URL are read when the service is created, so they must be set before it
	 * starts.
	 */
	public static String songTitle;
	public static String songUrl;
	public static android.widget.TextView statusText;
	/**
	 * duration is written by ProgressHandler and is zero until the first progress update, so a
	 * seek before then goes to 0 ms.
	 */
	int duration; SeekBar progressBar;  ToggleButton playPauseButton;
	private Boolean unbound = true;
	/**
	 * There is one timer per service instance; it is cancelled in onDestroy and cannot be
	 * scheduled again after that.
	 */
	private Timer progressTimer = new Timer();
	
	@Override
	public IBinder onBind(Intent intent) {
		unbound = false;
		return null;
	}

	@Override
	@SuppressLint("RtlHardcoded")
	public void onCreate() {
		super.onCreate();
		
        windowManager = (WindowManager) this.getSystemService(WINDOW_SERVICE);

        widgetView = LayoutInflater.from(this).inflate(R.layout.music_player_widget_layout, null);

        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
        		WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.x = 0;
        params.y = 100;
        
        windowManager.addView(widgetView, params);
        
        
        
        statusText=(TextView) widgetView.findViewById(R.id.status);
        
        progressBar = (SeekBar) widgetView.findViewById(R.id.progress);
        // The service itself handles seek bar touches in onTouch.
        progressBar.setOnTouchListener(this);
       
        playPauseButton = (ToggleButton) widgetView.findViewById(R.id.playPauseButton);
        playPauseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					// A checked toggle means pause was requested and unchecking resumes, each only
					// when a player exists, with the label red for pause and purple for play.
					if (playPauseButton.isChecked()) {
						if (mediaPlayer!= null) {
							mediaPlayer.pause();
							statusText.setText("||(Pause)"+songTitle);
							statusText.setTextColor(Color.parseColor("#ff6666"));
						}
					} else {
						if (mediaPlayer != null) {
							mediaPlayer.start();
							statusText.setText("\u25ba"+songTitle+"..");
							statusText.setTextColor(Color.parseColor("#751aff"));
						}
					}
			}
		});
        
        ImageButton closeButton=(ImageButton) widgetView.findViewById(R.id.closebt);
        
        statusText.setText("(Loading)"+songTitle+"...wait");
		String url=songUrl;
		// Each creation replaces the static reference with a new player.
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnBufferingUpdateListener(this);
	    mediaPlayer.setOnCompletionListener(this);
	    
	    TextView starttime = (TextView) widgetView.findViewById(R.id.startt);
		TextView totaltime = (TextView) widgetView.findViewById(R.id.totalt);
	    
		ProgressHandler progressHandler = new ProgressHandler(this, totaltime, starttime);//Create handler object to update the seek  time and  progress 
		ProgressTimerTask progressTimerTask = new ProgressTimerTask(this,progressHandler);//Create new progress timer task
	    
	    Uri uri=Uri.parse(url);
	    Map<String, String> headers = new HashMap<String, String>();
		// The User-Agent comes from the agent preference, falling back to the system http.agent
		// property.
		headers.put("User-Agent", AppPrefs.getString(ldjfdx.this, "agent", System.getProperty("http.agent")));
		// A source that cannot be set is reported and closes the player; only a set source is
		// prepared.
		try {
			mediaPlayer.setDataSource(ldjfdx.this, uri, headers);
			mediaPlayer.prepareAsync();//prepare async to not block main thread
		} catch (IllegalArgumentException e) {
			Toast.makeText(getApplicationContext(), "not set the music correctly!", Toast.LENGTH_LONG).show();
			stopSelf();
		} catch (SecurityException e) {
			Toast.makeText(getApplicationContext(), "not set the music correctly!", Toast.LENGTH_LONG).show();
			stopSelf();
		} catch (IllegalStateException e) {
			Toast.makeText(getApplicationContext(), "not set the music correctly!", Toast.LENGTH_LONG).show();
			stopSelf();
		} catch (IOException e) {
			Toast.makeText(getApplicationContext(), "not set the music correctly!", Toast.LENGTH_LONG).show();
			stopSelf();
		}
		
		//Poll the progress of the media player every second
		progressTimer.schedule(progressTimerTask, 0, 1000);
		// The prepared and error listeners are attached after prepareAsync; the timer task
		// scheduled just above starts at once and repeats every 1000 ms.
		mediaPlayer.setOnPreparedListener(new PreparedListener(this));
		mediaPlayer.setOnErrorListener(new ErrorListener(this));
		
		// Closing releases and clears the shared player before stopping, so onDestroy finds it
		// null and skips a second release.
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mediaPlayer != null) {
					mediaPlayer.release();
					mediaPlayer = null;
				}
				stopSelf();
				Toast.makeText(getApplicationContext(), "Player is Close Long Press By You", Toast.LENGTH_LONG).show();
			}
		});
		
		try{
			widgetView.setOnTouchListener(new View.OnTouchListener() {
	            private int initialX;
	            private int initialY;
	            private float initialTouchX;
	            private float initialTouchY;
	            // This is the same params object the widget was added with, so each drag continues
	            // from where the last one ended.
	            private WindowManager.LayoutParams layoutParams = params;

	            @Override
	            public boolean onTouch(View v, MotionEvent event) {
	                switch (event.getAction()) {
	                    case MotionEvent.ACTION_DOWN:
	                        initialX = layoutParams.x;
	                        initialY = layoutParams.y;
	                        initialTouchX = event.getRawX();
	                        initialTouchY = event.getRawY();
	                        break;
	                    case MotionEvent.ACTION_MOVE:
	                        layoutParams.x = initialX
	                                + (int) (event.getRawX() - initialTouchX);
	                        layoutParams.y = initialY
	                                + (int) (event.getRawY() - initialTouchY);
	                        windowManager.updateViewLayout(widgetView, layoutParams);
	                        break;
	                }
	                return false;
	            }
	        });
		}catch(Exception e){}
		
	    final TextView countdown = (TextView) widgetView.findViewById(R.id.countdown);
	    final LinearLayout amdView = (LinearLayout) widgetView.findViewById(R.id.amdView);
	    final AdView mAdView = new AdView(this);
    	// The AdView is created either way, so the countdown can destroy it; it is sized, added
    	// and loaded only when adunit is on.
    	if(AppPrefs.getBoolean(ldjfdx.this, "adunit", false)){
    			mAdView.setAdSize(AdSize.BANNER);
    			mAdView.setAdUnitId(AppPrefs.getString(ldjfdx.this, "bnxer"));
    			amdView.addView(mAdView);
    			AdRequest adRequest = new AdRequest.Builder().build();
    			mAdView.loadAd(adRequest);
        	}
        
		// 30 s countdown, shown in whole seconds each second, only when a banner was added. At the
		// end the banner is destroyed and its container hidden.
		if (AppPrefs.getBoolean(ldjfdx.this, "adunit", false))
		new CountDownTimer(30000, 1000) {
	        @Override
	        public void onTick(long millisUntilFinished) {
	        	// Shows whole seconds left, truncated, e.g. 12500 ms remaining shows 12.
	        	countdown.setText("Ad Close within :"+millisUntilFinished / 1000);
	        }
	        @Override
	        public void onFinish() {
	        	mAdView.destroy();
	        	amdView.setVisibility(View.GONE);
	        	countdown.setVisibility(View.GONE);
	        }
	     }.start();
		
	}

	
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		// Percent is how much of the stream is buffered, from 0 to 100, shown as the bar's
		// secondary progress.
		progressBar.setSecondaryProgress(percent);
	}
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v.getId() == R.id.progress) {
			if(mediaPlayer !=null){
				SeekBar sb = (SeekBar)v;
				// Maps the bar's 0 to 100 progress to milliseconds with integer division first,
				// e.g. a duration of 245678 and progress 50 give 2456 * 50 = 122800 ms.
				int playPositionInMillisecconds = (duration / 100) * sb.getProgress();
				mediaPlayer.seekTo(playPositionInMillisecconds);
			}
		}
		// Returning false lets the SeekBar still move its thumb.
		return false;
	}
	
	
	/**
	 * Splits milliseconds into hours, minutes and seconds, shows hours only when non-zero and pads
	 * only the seconds, e.g. 3725000 gives 1:2:05 and 61000 gives 1:01.
	 */
	public static String formatTime(long millis) {
		int hours = (int) (millis / (1000 * 60 * 60));
		int minutes = (int) ((millis % (1000 * 60 * 60)) / (1000 * 60));
		int seconds = (int) (((millis % (1000 * 60 * 60)) % (1000 * 60)) / 1000);
		
		String s = (hours > 0) ? hours + ":" : "";
		
		s += minutes + ":";
		s += (seconds < 10) ? "0" + seconds : "" + seconds;
		
		return s;
	}
	
	/**
	 * Works in whole seconds, so 90500 of 181000 ms gives 90 / 181 * 100 = 49.7, truncated to 49.
	 */
	public static int percentPlayed(long currentDurationMillis, long totalDurationMillis) {
		Double percentage = (double) 0;
		
		long userPlayedTime = currentDurationMillis / 1000;
		long totalPlayTime = totalDurationMillis / 1000;
		
		percentage = (((double)(int)userPlayedTime)/(int)totalPlayTime)*100;

		return percentage.intValue();
	}


	/**
	 * Removes the widget, releases the player and stops the progress timer.
	 */
	@Override
	public void onDestroy() {
	    super.onDestroy();
	    if (widgetView != null) windowManager.removeView(widgetView);
	    if (mediaPlayer != null) {
	        mediaPlayer.release();
	        mediaPlayer = null;
	    }
	    // Cancelling stops further progress ticks once the player is gone.
	    progressTimer.cancel();
	}
	
	/**
	 * When prepared, starts playback and seeks to resumePosition if it is above zero.
	 */
	final class ResumePreparedListener implements MediaPlayer.OnPreparedListener {
		private int resumePosition = 0;

		public ResumePreparedListener() {}
		
		@Override
		public void onPrepared(MediaPlayer mp) {
			mp.start();
			if (resumePosition > 0)  mp.seekTo(resumePosition);
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		
	}
}
