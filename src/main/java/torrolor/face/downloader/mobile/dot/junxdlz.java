/*
 * Shows a floating video player as a draggable overlay window for as long as the service lives.
 * Creating the service inflates and adds the overlay, starts the DLNA service, and wires an
 * optional banner ad, an instant save-and-share button, the play and close buttons, and dragging.
 * Pressing play decodes the static playlistData into categories of named links and hands them to
 * the player view. Player callbacks and configuration changes act on the host activity from
 * SettingList.currentActivity, switching between a 200 dp portrait strip and landscape fullscreen.
 * Closing the video or the overlay stops the service, and destroying the service removes the
 * overlay.
 */
package torrolor.face.downloader.mobile.dot;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.IBinder;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import torrolor.face.downloader.R;
import torrolor.face.downloader.buffer.BufferState;
import torrolor.face.downloader.mobile.AppPrefs;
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
import torrolor.face.downloader.zoom.zone.SettingList;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class junxdlz extends Service {
    private WindowManager windowManager;
    /**
     * Set to false only when a client binds; onBind returns null, so no binder is handed out.
     */
    private Boolean unbound = true;
    View overlayView;
	/**
	 * The detail screen that started the player: SettingList.currentActivity, taken again at each
	 * start of the service and at each use, since the screen is made anew when it turns. The share
	 * chooser, orientation and fullscreen changes go through this activity, the toasts through the
	 * service.
	 */
	Activity hostActivity;
	SuperVideoPlayer videoPlayer;
	View playButton;
	ImageButton closeButton;
	/**
	 * Must hold Base64 text of a JSON playlist when play is pressed; only playVideo reads it.
	 */
	public static String playlistData;
	
	@Override
	public IBinder onBind(Intent intent) {
		unbound = false;
		return null;
	}

	@Override
	@SuppressLint("RtlHardcoded")
	public void onCreate() {
		super.onCreate();
		hostActivity = SettingList.currentActivity;
        windowManager = (WindowManager) this.getSystemService(WINDOW_SERVICE);

        overlayView = LayoutInflater.from(this).inflate(R.layout.videoplayer_activity_main, null);

        // A wrap-content, phone-type window that never takes focus, so key input keeps going to
        // the app underneath; the drag listener below moves the same params object.
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
        		WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.x = 0;
        // The window starts at the top-left corner, 100 px down; dragging changes these values in
        // place.
        params.y = 100;
        
        windowManager.addView(overlayView, params);
        
		videoPlayer = (SuperVideoPlayer) overlayView.findViewById(R.id.video_player_item_1);
		playButton = overlayView.findViewById(R.id.play_btn);
		
        // Routes the player's fullscreen toggle and close actions to the callbacks defined below.
        videoPlayer.videoPlayCallback = playerListener;
		
		DlnaManager.getInstance().initialize();
		
		 // The DLNA service is started after the manager's initialize call, and nothing in this
		 // class stops it.
		 Intent i = new Intent(getApplicationContext(), DLNAService.class);
		 startService(i);
		 
		 // The banner is built only when the adunit preference is on; its unit id comes from the
		 // bnxer preference, and it is placed in the aMdView container.
		 if(AppPrefs.getBoolean(junxdlz.this, "adunit", false)){
        		AdView mAdView = new AdView(junxdlz.this);
				mAdView.setAdSize(AdSize.SMART_BANNER);
				mAdView.setAdUnitId(AppPrefs.getString(junxdlz.this, "bnxer"));
				
				LinearLayout amdView = (LinearLayout) overlayView.findViewById(R.id.aMdView);
				amdView.addView(mAdView);

				AdRequest adRequest = new AdRequest.Builder().build();

				mAdView.loadAd(adRequest);
	    	}
        
        
        try{
        	ImageButton share=(ImageButton) overlayView.findViewById(R.id.instants);
    			// The share button keeps its layout visibility unless the ShareBTMAINW preference
    			// is on; the outer catch swallows any setup failure.
    			if(AppPrefs.getBoolean(junxdlz.this, "ShareBTMAINW", false)){
    	        	share.setVisibility(View.VISIBLE);
    	        	share.setOnClickListener(new View.OnClickListener() {
    					@Override
    					public void onClick(View v) {
    						try{
    							hostActivity = SettingList.currentActivity;
    							// A save happens only once the cached file is fully buffered;
    							// below 100 percent, the toast reports the current percentage
    							// instead.
    							if(BufferState.percent >= 100){
    								String url=BufferState.sourceUrl;
    								String name="Unknown.mp4";
    								try{
    									name=url.substring(url.lastIndexOf('/')+1).split("\\?")[0].split("#")[0].split("&")[0];
    								}catch(Exception e){}
    								String extension="";
    								// An empty name, as from a URL ending in a slash, falls back
    								// to the cache file's name with .mp4 appended, and then to
    								// Unknown.mp4.
    								if (name.isEmpty()){
    									name=BufferState.cachePath.substring(BufferState.cachePath.lastIndexOf('/')+1).split("\\?")[0].split("#")[0].split("&")[0];
    									extension=".mp4";
    								}
    								if(name.isEmpty()){
    									name="Unknown";
    									extension=".mp4";
    								}
    								
    								// The copy goes into mydmbar.downloadDir under the derived
    								// name; the result of FileCopier.copy decides between sharing
    								// and the disabled-service toast.
    								String savedFile=mydmbar.downloadDir+"/"+name+extension;
    								boolean copied=FileCopier.copy(BufferState.cachePath, savedFile);
    								
    								if(copied){
    									Toast.makeText(junxdlz.this, "Instant Save Successfully Video \n"+savedFile, Toast.LENGTH_LONG).show();
    									Intent sendIntent = new Intent();
    									sendIntent.setAction(Intent.ACTION_SEND);
    									sendIntent.setType("*/*");
    									// The saved file is shared as a file URI with a wildcard
    									// type; the subject and text come from the FSSMAIN and
    									// FSTMAIN preferences plus the app_browser string.
    									Uri uri = Uri.fromFile(new File(savedFile));
    									sendIntent.putExtra(Intent.EXTRA_SUBJECT,  AppPrefs.getString(junxdlz.this, "FSSMAIN","" ) + junxdlz.this.getResources().getString(R.string.app_browser));
    									sendIntent.putExtra(Intent.EXTRA_TEXT,AppPrefs.getString(junxdlz.this, "FSTMAIN", junxdlz.this.getResources().getString(R.string.app_browser)) +"\n Watch Unlimited Music On App" );
    									sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
    									hostActivity.startActivity(Intent.createChooser(sendIntent, "Video Save Successfully Now Share Video!"+name));
    								}else{
    									Toast.makeText(junxdlz.this, "This instant Service Disable for this video", Toast.LENGTH_SHORT).show();
    								}
    							}else{
    								Toast.makeText(junxdlz.this, "please wait for complete buffer"+
    							"\n For Instant Save and Share This Video \n"+"current buffer status is "+BufferState.percent+"%", 
    								Toast.LENGTH_LONG).show();
    							}
    							
    						}catch (Exception e) {
    							// A failed save or share is reported, not dropped.
    							Toast.makeText(junxdlz.this, "Share Failed: " + e.getMessage(), Toast.LENGTH_LONG).show();
    						}}});}
    		}catch(Exception e){}
		

		// Play hides itself and the close button, then fills the player from the playlist.
		playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playVideo();
			}
		});
		
		int width = 30;
        int height = 30;
        closeButton = (ImageButton) overlayView.findViewById(R.id.close_one);
        closeButton.setVisibility(View.VISIBLE);
        closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(), junxdlz.class);
				// Stopping its own service runs onDestroy, which removes the overlay.
				stopService(i);
			}
		});
        // The close area is a fixed 30 by 30 px box, placed 3 px from the left and 90 px from the
        // top of its relative-layout parent.
        RelativeLayout.LayoutParams closeParam = new RelativeLayout.LayoutParams(width, height);
    	// Clears right alignment and sets left alignment through a non-zero anchor.
    	closeParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
    	closeParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
    	closeParam.setMargins(3, 80+10, 0, 0);
    	FrameLayout cl=(FrameLayout) overlayView.findViewById(R.id.video_close_view);
    	cl.setLayoutParams(closeParam);
		try{
			// On down, the window position and the raw touch point are recorded; each move sets
			// the position to the start plus the finger's offset, e.g. a start of (0,100) with a
			// touch moving from (50,50) to (80,120) moves the window to (30,170).
			overlayView.setOnTouchListener(new View.OnTouchListener() {
	            private int initialX;
	            private int initialY;
	            private float initialTouchX;
	            private float initialTouchY;

	            @Override
	            public boolean onTouch(View v, MotionEvent event) {
	                switch (event.getAction()) {
	                    case MotionEvent.ACTION_DOWN:
	                        initialX = params.x;
	                        initialY = params.y;
	                        initialTouchX = event.getRawX();
	                        initialTouchY = event.getRawY();
	                        break;
	                    case MotionEvent.ACTION_MOVE:
	                        params.x = initialX
	                                + (int) (event.getRawX() - initialTouchX);
	                        params.y = initialY
	                                + (int) (event.getRawY() - initialTouchY);
	                        windowManager.updateViewLayout(overlayView, params);
	                        break;
	                }
	                // Returning false leaves the event to the view's own handling as well.
	                return false;
	            }
	        });
		}catch(Exception e){}
		
	}

	@Override 
	public void onConfigurationChanged(Configuration newConfig) {        
		super.onConfigurationChanged(newConfig);
		// Without a player view there is nothing to resize.
		if (videoPlayer == null) {
		    return;
		}
		hostActivity = SettingList.currentActivity;
		// Landscape makes the host window fullscreen, stretches the player to the screen and
		// records the width in LayoutState.playerSize; portrait clears fullscreen and no-limits,
		// keeps the full width at 200 dp high, and records that height.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			hostActivity.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			
			hostActivity.getWindow().getDecorView().invalidate();
			
			float fl_playerWidth = DisplayUtils.getScreenWidth(this);
			float fl_playerHeight = DisplayUtils.getScreenHeight(this);

			videoPlayer.getLayoutParams().height = (int) fl_playerHeight;
			videoPlayer.getLayoutParams().width = (int) fl_playerWidth;
			
			LayoutState.playerSize = (int) fl_playerWidth;

		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			WindowManager.LayoutParams attrs = hostActivity.getWindow().getAttributes();
			attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
			hostActivity.getWindow().setAttributes(attrs);
			hostActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

			float fl_playerWidth = DisplayUtils.getScreenWidth(this);
			float fl_playerHeight = DisplayUtils.dpToPx(this,200f);

			videoPlayer.getLayoutParams().height = (int) fl_playerHeight;
			videoPlayer.getLayoutParams().width = (int) fl_playerWidth;
			
			LayoutState.playerSize = (int) fl_playerHeight;
		}
	}
	

	/**
	 * The toggle only requests a new orientation on the host activity and switches the controller
	 * between EXPAND and SHRINK; the resulting configuration change reaches
	 * onConfigurationChanged, which does the resizing.
	 */
	private SuperVideoPlayer.PlayerCallback playerListener = new SuperVideoPlayer.PlayerCallback() {
		@Override
		public void onToggleScreen() {
			hostActivity = SettingList.currentActivity;
			if (hostActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				hostActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				videoPlayer.setScreenMode(MediaController.ScreenMode.SHRINK);
			} else {
				hostActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				videoPlayer.setScreenMode(MediaController.ScreenMode.EXPAND);
			}
		}
		
		// Closes the player, shows the play button, returns a landscape host to portrait, and
		// stops the service, whose onDestroy then removes the overlay.
		@Override
		public void onCloseVideo() {
			hostActivity = SettingList.currentActivity;
			videoPlayer.close();
			playButton.setVisibility(View.VISIBLE);
			videoPlayer.setVisibility(View.GONE);
			if (hostActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				hostActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				videoPlayer.setScreenMode(MediaController.ScreenMode.SHRINK);
			}
			stopSelf();
		}

	};
	
	private void playVideo(){
		
		String playlistUrl = playlistData;
		
		try{
			// The view switches to the player and prepared is reset before parsing, so a failed
			// parse leaves it this way until stopSelf tears the overlay down.
			playButton.setVisibility(View.GONE);
			closeButton.setVisibility(View.GONE);
			videoPlayer.setVisibility(View.VISIBLE);
			videoPlayer.prepared=false;
			
			byte[] data = Base64.decode(playlistUrl.getBytes(), Base64.NO_WRAP);
			String s = new String(data);
			JSONObject rootObj = new JSONObject(s);
			
			ArrayList<MediaCategory> categoryList = new ArrayList<MediaCategory>();
			JSONArray mainArray = rootObj.getJSONArray("result");
			for (int i=0; i<mainArray.length(); i++){
				JSONObject resultObj = mainArray.getJSONObject(i);
				MediaCategory category = new MediaCategory();
				category.name = resultObj.getString("name");
				ArrayList<MediaLink> linkList = new ArrayList<MediaLink>();
				
				JSONArray playerArray = resultObj.getJSONArray("player");
				for (int j=0; j<playerArray.length(); j++){
					JSONObject playerObj = playerArray.getJSONObject(j);
					MediaLink vp = new MediaLink();
					vp.name = playerObj.getString("name");
					vp.url = playerObj.getString("link");
					linkList.add(vp);
				}
				
				category.links = linkList;
				categoryList.add(category);
			}
			
			videoPlayer.setVideoList(categoryList);
			
		}catch (JSONException e) {
			// Only malformed JSON or a missing key stops the service; a null playlistData or
			// invalid Base64 raises an exception this method does not catch.
			stopSelf();
		}
	}


	@Override
	public void onDestroy() {
	    super.onDestroy();
	    // Removing the overlay here detaches the window, which would otherwise stay on screen
	    // after the service ends.
	    if (overlayView != null) windowManager.removeView(overlayView);
	}
}
