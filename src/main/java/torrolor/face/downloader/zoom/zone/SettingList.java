/*
 * Shows the detail screen for one video and fills it from a remote API. It takes the video id,
 * title, date, URL and mode flags from intent extras, or from a Base64 JSON payload in the intent
 * data. The value of partialMode picks the startup path. With "true", VideoService resolves the
 * video and mainHandler waits for its messages. With "other", extraUrl is fetched and matched
 * against a regex first. Any other value calls requestVideo at once, or goes through loadVideoInfo
 * when openMode is set. The requestVideo response fills the views and sets playerUrl and the
 * parallel quality lists, which the play, widget and download buttons read later, and the SQLite
 * database opened in onCreate backs subscriptions and bookmark categories.
 */
package torrolor.face.downloader.zoom.zone;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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
import torrolor.face.downloader.ViewAnimation;
import torrolor.face.downloader.buffer.BufferState;
import torrolor.face.downloader.mobile.AppPrefs;
import torrolor.face.downloader.mobile.net.HttpTask;
import torrolor.face.downloader.mobile.network.VideoService;
import torrolor.face.downloader.mobile.player.PlayerDialog;
import torrolor.face.downloader.mobile.crash.CrashHandler;
import torrolor.face.downloader.mobile.dot.junxdlz;
import torrolor.face.downloader.mobile.dot.VideoPlayerActivity;
import torrolor.face.downloader.mobile.ui.DownloaderDialog;
import torrolor.face.downloader.mobile.ui.HtmlImageGetter;
import torrolor.face.downloader.mobile.scrnx.AdErrorListener;
import torrolor.face.downloader.mydmbar;
import torrolor.face.downloader.support.files.FileCopier;
import torrolor.face.downloader.support.upnp.event.VideoInfo;
import torrolor.face.downloader.zoom.zone.recyclerview.ApiConfig;
import torrolor.face.downloader.zoom.zone.recyclerview.Base64Encoder;
import torrolor.face.downloader.zoom.zone.recyclerview.BookmarkManager;
import torrolor.face.downloader.zoom.zone.recyclerview.DatabaseHelper;
import torrolor.face.downloader.zoom.zone.recyclerview.ImageLoadTask;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingList extends Activity {
	ImageView thumbnail1, thumbnail2, thumbnail3, thumbnail4;
	TextView titleView, descriptionView, description2View, likeView, dislikeView, dateView, statusText;
	LinearLayout videoLayout;
	String videoId, videoTitle, videoDate, videoUrl, playerUrl, thumbUrl1, thumbUrl2, thumbUrl3, thumbUrl4;
	/**
	 * screenMode starts as the text "null" and is replaced by the API's screen value, which the
	 * play button passes to VideoPlayerActivity. extraPass is sent back to the API as ExtraPASS on
	 * every request.
	 */
	String partialMode, screenMode, shareBaseUrl, extraPass, retryToken, userAgent, subscribeData, findAllMode, extraPattern, extraUrl, openMode;
	/**
	 * Parallel lists: the label at index i is shown in the quality dialog, and the URL at the same
	 * index is used when that row is tapped. requestVideo and buildPlayerPayload both insert into
	 * them by index, so they must always grow together.
	 */
	ArrayList<CharSequence> qualityLabels, qualityUrls;
	ImageButton playButton;
	NativeExpressAdView nativeAdView;
	/**
	 * Set in onCreate and used by the click listeners as the context for PlayerDialog, preferences
	 * and the share chooser.
	 */
	public static Activity currentActivity;
	Button widgetPlayButton;
	Cursor bookmarkCursor;
	private BookmarkManager bookmarkManager;
	Context appContext;
	private ActionBar actionBar;
	Dialog loadingDialog;
	private InterstitialAd interstitialAd;
	SQLiteDatabase database;
	/**
	 * Created only when partialMode is "true", on the main looper. Its message codes 1, 2 and 3
	 * decide when the first requestVideo runs.
	 */
	public static android.os.Handler mainHandler;
	/**
	 * isActive is cleared once a request has started from mainHandler, so later delayed fallbacks
	 * do nothing. isPending lets at most one delayed fallback fire. canAutoPlay lets
	 * buildPlayerPayload run at most once.
	 */
	boolean isActive, isPending, canAutoPlay;
	/**
	 * True means the next tap on the subscribe button adds the channel. False means the next tap
	 * removes it.
	 */
	private boolean isSubscribed;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Replaces the default uncaught-exception handler for every thread in the process, not
		// only for this screen.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(""));

		setContentView(R.layout.object_id_name);
		actionBar = getActionBar();
		// Reset so the download button skips the instant-save path until buffering reports 100
		// again for this video.
		BufferState.percent = 0;
		extraPass = "";
		ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#FF2C8112"));
		actionBar.setBackgroundDrawable(colorDrawable);
		videoLayout = (LinearLayout) findViewById(R.id.layoutvideo);
		titleView = (TextView) findViewById(R.id.vidtitle);
		descriptionView = (TextView) findViewById(R.id.des);
		description2View = (TextView) findViewById(R.id.des2);
		likeView = (TextView) findViewById(R.id.like);
		dateView = (TextView) findViewById(R.id.date);
		dislikeView = (TextView) findViewById(R.id.dlike);
		thumbnail1 = (ImageView) findViewById(R.id.videoimg1);
		thumbnail2 = (ImageView) findViewById(R.id.videoimg2);
		thumbnail3 = (ImageView) findViewById(R.id.videoimg3);
		thumbnail4 = (ImageView) findViewById(R.id.videoimg4);

		Intent intent = getIntent();
		isSubscribed = true;
		isActive = true;
		isPending = true;
		canAutoPlay = true;
		Bundle extras = intent.getExtras();
		SettingList.currentActivity = SettingList.this;
		shareBaseUrl = "";
		appContext = SettingList.this;
		screenMode = "null";

		if (extras != null) {
			videoId = extras.getString("vid");
			videoTitle = extras.getString("title");
			videoDate = extras.getString("date");
			videoUrl = extras.getString("url");
			openMode = extras.getString("open");
			partialMode = extras.getString("partial");
			userAgent = extras.getString("EXagent");
			extraUrl = extras.getString("EXURL");
			extraPattern = extras.getString("EXPATTERN");
			findAllMode = extras.getString("EXFindAll");
			dateView.setText(videoDate);
			titleView.setText(videoTitle);
			try {
				extraPass = extras.getString("ExtraPASS");
			} catch (Exception e) {
			}
		}

		qualityLabels = new ArrayList<CharSequence>();
		qualityUrls = new ArrayList<CharSequence>();
		// One dialog is built here and reused for every load. statusText points at its status
		// view, which requestVideo and the "other" handler rewrite as loading moves on.
		loadingDialog = new Dialog(SettingList.this);
		loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		loadingDialog.setContentView(R.layout.dialog_custimg_loading);
		statusText = (TextView) loadingDialog.findViewById(R.id.status);
		statusText.setText("Loading...x..");
		// Colour 0 is fully transparent, so only the dialog's layout is visible.
		ColorDrawable _colorDrawable = new ColorDrawable(0);
		loadingDialog.getWindow().setBackgroundDrawable(_colorDrawable);

		// A data URI carries the prefix followed by Base64 JSON whose keys overwrite the extras.
		// getDataString() returns null when the intent has no data, so replace throws and the
		// catch keeps the extras values.
		try {
			String encodedData = getIntent().getDataString().replace("vvv://", "");
			if (encodedData != null) {
				byte[] decoded = Base64.decode(encodedData.getBytes(), Base64.NO_WRAP);
				String dataJson = new String(decoded);
				JSONObject mainObject = new JSONObject(dataJson);
				videoId = mainObject.getString("vid");
				videoTitle = mainObject.getString("title");
				videoDate = mainObject.getString("date");
				videoUrl = mainObject.getString("url");
				partialMode = mainObject.getString("partial");
				dateView.setText(videoDate);
				titleView.setText(videoTitle);
			}
		} catch (Exception e) {
		}

		if (partialMode.equalsIgnoreCase("true")) {
			// Any resolver left over from an earlier screen is stopped before resolving this
			// videoId. Failures are ignored, because the worker may not exist yet.
			try {
				if (VideoService.worker.isAlive())
					VideoService.worker.stop();
			} catch (Exception e) {
			}
			try {
				VideoService.resolveVideo(videoId);
			} catch (Exception e) {
			}
			// The dialog stays up until a requestVideo response dismisses it. Back can cancel it,
			// but a touch outside it cannot.
			loadingDialog.show();
			loadingDialog.setCancelable(true);
			loadingDialog.setCanceledOnTouchOutside(false);
		}

		nativeAdView = (NativeExpressAdView) findViewById(R.id.Native);
		final ImageButton subcribButton = (ImageButton) findViewById(R.id.subcribz);
		// subscribeData comes from the API's subch field, so a tap before the response arrives
		// fails and shows the retry message. The decoded text is split on '#': fields 0 to 3 form
		// a Channel row and field 1 is its url key. For example, "a#b#c#d" inserts a, b, c, d and
		// checks url b.
		subcribButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					byte[] decoded = Base64.decode(subscribeData.getBytes(), Base64.NO_WRAP);
					String dataList = new String(decoded);
					String[] dataListArray = dataList.split("#");

					if (isSubscribed) {
						String query = "SELECT url FROM Channel WHERE url= ?";
						Cursor cursor;
						cursor = database.rawQuery(query, new String[] { dataListArray[1] });
						boolean channelExists = cursor.getCount() > 0;
						cursor.close();
						// When the channel already exists nothing is inserted, but the button
						// still switches to the subscribed state so the next tap unsubscribes.
						if (channelExists) {
							showMessage("You are Already Subcribed This Channel\nMain Menu>Subcribe(option)for check");
							subcribButton.setBackgroundResource(R.drawable.subcrib);
							isSubscribed = false;
						} else {
							database.execSQL("INSERT INTO Channel VALUES(?,?,?,?);",
									new Object[] { dataListArray[0], dataListArray[1], dataListArray[2], dataListArray[3] });
							subcribButton.setBackgroundResource(R.drawable.subcrib);
							isSubscribed = false;
							showMessage("You are Subcribed This Channel");
						}
					} else {
						// Unsubscribing deletes by url alone, using the same field 1 that the
						// insert used as the key.
						String subUrl = dataListArray[1];
						String query = "DELETE FROM Channel WHERE url= ?";
						database.execSQL(query, new Object[] { subUrl });
						subcribButton.setBackgroundResource(R.drawable.subcribd);
						isSubscribed = true;
						showMessage("You are Unsubcribed This Channel");
					}
				} catch (Exception e) {
					showMessage("Try Again...Later Internet Issue");

				}
			}
		});

		playButton = (ImageButton) findViewById(R.id.imageButton);
		playButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// In partial mode the first tap turns the resolved formats into playerUrl. This
				// happens only when more than one format exists and it has not been done before.
				if (partialMode.equalsIgnoreCase("true")) {
					try {
						if (VideoService.videoFormats.size() > 1) {
							if (canAutoPlay) {
								buildPlayerPayload(0);
							}
						}
					} catch (Exception e) {
					}
				}

				// A playerUrl with the prefix opens the in-app PlayerDialog with the prefix
				// stripped. Any other non-empty value opens VideoPlayerActivity. A null or empty
				// value opens nothing, but the play event is still tracked.
				if (playerUrl != null && playerUrl.startsWith("playerx://")) {
					PlayerDialog playerDialog = new PlayerDialog(currentActivity, playerUrl.replace("playerx://", ""));
					ColorDrawable _colorDrawable = new ColorDrawable(0);
					playerDialog.getWindow().setBackgroundDrawable(_colorDrawable);
					playerDialog.show();
				} else if (playerUrl != null) {
					if (!playerUrl.isEmpty()) {
						Intent playerIntent = new Intent(SettingList.this, VideoPlayerActivity.class);
						playerIntent.putExtra("videourl", playerUrl);
						playerIntent.putExtra("offline", "false");

						playerIntent.putExtra("screen", screenMode);
						startActivity(playerIntent);
					}
				}
				((MainMapApp) getApplication()).trackEvent(SettingList.this, "XML", "Play", videoId);
			}

		});

		widgetPlayButton = (Button) findViewById(R.id.widget_play);
		widgetPlayButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (partialMode.equalsIgnoreCase("true")) {
					try {
						if (VideoService.videoFormats.size() > 1) {
							if (canAutoPlay) {
								buildPlayerPayload(0);
							}
						}
					} catch (Exception e) {
					}

				}
				// The URL is handed over through the static playlistData field of junxdlz before
				// the service starts, so it must be set first.
				if (playerUrl != null)
				{
					if (!playerUrl.isEmpty()) {
						junxdlz.playlistData = playerUrl;
						Intent serviceIntent = new Intent(SettingList.this, junxdlz.class);
						startService(serviceIntent);// service start
					}else{
						Toast.makeText(getApplicationContext(), "Widget Player Unable To Play This Video, Try Again", Toast.LENGTH_LONG).show();
					}

				} else {
					Toast.makeText(getApplicationContext(), "Widget Player Unable To Play This Video, Try Again", Toast.LENGTH_LONG).show();

				}
			}

		});
		Button downloadButton = (Button) findViewById(R.id.button);

		downloadButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// Instant save runs only when buffering reached 100 and the "Vinst" preference
					// is on. A failed copy, any exception, or either condition unmet falls back to
					// the quality dialog.
					if (BufferState.percent >= 100) {
						if (AppPrefs.getBoolean(currentActivity, "Vinst", false)) {
							String desirablePath = BufferState.sourceUrl;
							String fileName, fileExtension = "";

							try {
								// The file name is the last path segment of sourceUrl, cut at the
								// first ?, # or &. For example, ".../clip.mp4?x=1" gives
								// "clip.mp4", with no extension added.
								fileName = desirablePath.substring(desirablePath.lastIndexOf('/') + 1);
								fileName = fileName.split("\\?")[0];
								fileName = fileName.split("#")[0];
								fileName = fileName.split("&")[0];
							} catch (Exception e) {
								fileName = "Unknown.mp4";
							}
							// If the URL gives no name, the cache file's name is used and ".mp4"
							// is added. For example, cachePath "/c/abc" gives "abc.mp4".
							if (fileName.isEmpty()) {
								fileName = BufferState.cachePath.substring(BufferState.cachePath.lastIndexOf('/') + 1);
								fileName = fileName.split("\\?")[0];
								fileName = fileName.split("#")[0];
								fileName = fileName.split("&")[0];
								fileExtension = ".mp4";
							}
							if (fileName.isEmpty()) {
								fileName = "Unknown";
								fileExtension = ".mp4";
							}
							String savedPath = mydmbar.downloadDir + "/" + fileName + fileExtension;
							boolean isCopied = FileCopier.copy(BufferState.cachePath, savedPath);

							if (isCopied) {
								Toast.makeText(currentActivity, "Instant Save Successfully Video at \n" + savedPath, Toast.LENGTH_LONG).show();
								// After a successful copy the share chooser opens unless the
								// "VinstS" preference is false; it defaults to true.
								if (AppPrefs.getBoolean(currentActivity, "VinstS", true)) {
									Intent share = new Intent(android.content.Intent.ACTION_SEND);
									share.setType("*/*");
									Uri uri = Uri.fromFile(new File(savedPath));
									String subject = "" + AppPrefs.getString(currentActivity, "VFSS", "") + getResources().getString(R.string.app_browser);
									String body = AppPrefs.getString(currentActivity, "VFST", getResources().getString(R.string.app_browser)) + "\n Watch Unlimited Music On App";
									share.putExtra(Intent.EXTRA_SUBJECT, subject);
									share.putExtra(Intent.EXTRA_TEXT, body);
									share.putExtra(Intent.EXTRA_STREAM, uri);
									currentActivity.startActivity(Intent.createChooser(share, "Video Save Successfully Now Share Video!" + fileName));
								}
							} else
								showQualityDialog();

						} else
							showQualityDialog();
					} else
						showQualityDialog();
				} catch (Exception e) {
					showQualityDialog();
					StringBuilder sb = new StringBuilder("Amt error to copy file");
					sb.append(e.toString());
				}
				// An interstitial is created on every tap, but only when the "adunit" preference
				// is on. It is shown as soon as it loads, after the download choice above has
				// already happened.
				if (!AppPrefs.getBoolean(appContext, "adunit", false))
					return;

				interstitialAd = new InterstitialAd(appContext);
				interstitialAd.setAdUnitId(AppPrefs.getString(appContext, "fullxer"));
				interstitialAd.setAdListener(new AdErrorListener(appContext) {
					@Override
					public void onAdLoaded() {
						super.onAdLoaded();
						if (interstitialAd.isLoaded()) {
							interstitialAd.show();
							((MainMapApp) getApplication()).trackEvent(SettingList.this, "XML", "INTERSTITIAL", "SUCCESS");
						}
					}

					@Override
					public void onAdFailedToLoad(int errorCode) {
						super.onAdFailedToLoad(errorCode);
					}
				});
				interstitialAd.loadAd(new AdRequest.Builder().build());

			}
		});
		Button bookmarkButton = (Button) findViewById(R.id.bookmark);
		bookmarkButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				showBookmarkDialog();
			}
		});

		Button shareButton = (Button) findViewById(R.id.share);
		shareButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				shareVideo();
			}
		});
		// The database is opened after the listeners are attached. The subscribe and bookmark
		// listeners use it, and clicks are only delivered after onCreate returns.
		DatabaseHelper db = new DatabaseHelper();
		database = db.openDatabase(this);
		// The three startup paths are: resolver messages ("true"), a regex over an extra page
		// ("other"), or a direct request.
		if (partialMode.equals("true")) {
			// Receives progress from the video resolver started above
			mainHandler = new android.os.Handler(Looper.getMainLooper()) {

				@Override
				public void handleMessage(android.os.Message msg) {
					// Code 1 means resolving finished. isActive is cleared, and requestVideo runs
					// with datax "false" so playerUrl stays free for buildPlayerPayload. One
					// second later the worker is stopped. The catch branch re-requests only if
					// showing the toast throws.
					if (msg.what == 1) {
						Toast.makeText(MainMapApp.getAppContext(), "OK...", Toast.LENGTH_SHORT).show();
						if (isActive) {
							new Handler().postDelayed(new Runnable() {

								@Override
								public void run() {
									try {
										Toast.makeText(MainMapApp.getAppContext(), "Done...", Toast.LENGTH_SHORT).show();
									} catch (Exception e) {
										if (openMode == null || openMode.isEmpty()) {
											requestVideo(videoId, "zero", true, null, "true", "OK");
										} else
											loadVideoInfo();
										return;

									}
									try {
										if (VideoService.worker.isAlive())
											VideoService.worker.stop();
									} catch (Exception e) {

									}
								}
							}, 1000);

							// Clearing isActive here makes any pending code 2 or 3 fallback skip
							// its request.
							isActive = false;
							requestVideo(videoId, "zero", true, null, "false", "OK");
						}
					} else if (msg.what == 2) {

						// Code 2 schedules a fallback after 30 seconds. If nothing else has
						// started a request by then, the API is asked with datax "true" so it
						// supplies the player URL.
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								if (isActive) {
									// isPending stays false after the first fallback, so codes 2
									// and 3 together still trigger only one request.
									if (isPending) {
										isPending = false;
										if (openMode == null || openMode.isEmpty()) {
											requestVideo(videoId, "zero", true, null, "true", "null");
										} else
											loadVideoInfo();
									}
								}
							}
						}, 30000);

					} else if (msg.what == 3) {

						// Code 3 is the same fallback, but after 10 seconds.
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								if (isActive) {
									if (isPending) {
										isPending = false;
										if (openMode == null || openMode.isEmpty()) {
											requestVideo(videoId, "zero", true, null, "true", "null");
										} else
											loadVideoInfo();
									}
								}
							}
						}, 10000);

					}
				}
			};
		} else if (partialMode.equals("other")) {

			// HttpTask reports failure as code 1 with the Exception in obj, and success as code 2
			// with the body string.
			String constUrl = extraUrl;
			final String constPattern = extraPattern;
			loadingDialog.show();
			Handler handler = new Handler() {
				@Override
				public void handleMessage(android.os.Message msg) {
					switch (msg.what) {
					case 1:
						Exception error = (Exception) msg.obj;
						requestVideo(videoId, "zero", true, null, "true", "null");
						StringBuilder sb = new StringBuilder("http failed");
						sb.append(error.toString());
						break;
					case 2:

						String resultResponse = (String) msg.obj;
						String patternStr = constPattern;
						// The pattern may arrive Base64 encoded. If decoding throws, the text is
						// used as given.
						try {
							byte[] decoded = android.util.Base64.decode(constPattern.getBytes(), android.util.Base64.NO_WRAP);
							patternStr = new String(decoded);
						} catch (Exception e) {
						}

						try {
							Pattern ptrn = Pattern.compile(patternStr, Pattern.CASE_INSENSITIVE);
							Matcher mtch = ptrn.matcher(resultResponse);
							// Group 1 is sent normally, and the whole match when findAllMode is
							// "All". For example, pattern src="(.*?)" on src="a" gives group()
							// src="a" and group(1) a. Any failure, such as a pattern without group
							// 1, sends "null".
							if (mtch.find()) {
								String realUrl = mtch.group(1);
								statusText.setText("Format Decoding...");
								if (findAllMode.equals("All"))
									requestVideo(videoId, "zero", true, null, "true", mtch.group());
								else
									requestVideo(videoId, "zero", true, null, "true", realUrl);
							} else {
								statusText.setText("Loading FullUP...");
								requestVideo(videoId, "zero", true, null, "true", "null");
							}
						} catch (Exception e) {
							requestVideo(videoId, "zero", true, null, "true", "null");
						}
						break;
					case 0:
					default:
						break;
					}
				}
			};
			new HttpTask(handler).get(constUrl, userAgent);
		} else {

			// Without openMode the request goes straight out. With openMode, that URL is fetched
			// first and its body becomes openParam.
			if (openMode == null || openMode.isEmpty()) {
				requestVideo(videoId, "zero", true, null, "true", "null");
			} else
				loadVideoInfo();

		}
	}

	/**
	 * Builds the player payload first when needed, so resolver formats appear as rows. Tapping a
	 * row with a valid URL opens the downloader choice. The "Try Again" row reshows the loading
	 * dialog and re-requests with retryToken. Anything else shows a toast.
	 */
	private void showQualityDialog() {
		if (partialMode.equalsIgnoreCase("true")) {
			try {
				if (VideoService.videoFormats.size() > 1) {
					if (canAutoPlay) {
						buildPlayerPayload(0);
					}
				}
			} catch (Exception e) {
			}

		}
		AlertDialog.Builder builder = new AlertDialog.Builder(SettingList.this);

		builder.setTitle("Video Quality Option");

		// An empty label list gives a dialog with a title and no rows.
		CharSequence[] arr = new CharSequence[qualityLabels.size()];
		CharSequence[] categories = qualityLabels.toArray(arr);
		builder.setItems(categories, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int item) {
				String url = qualityUrls.get(item).toString();
				if (URLUtil.isValidUrl(url)) {
					DownloaderDialog.showDownloaderChoice(url, appContext);
					Toast.makeText(getApplicationContext(), "Download START NOW", Toast.LENGTH_LONG).show();
				} else {
					if (url.equalsIgnoreCase("Try Again")) {
						loadingDialog.show();
						requestVideo(videoId, "again", true, retryToken, "true", "null");
					} else {
						Toast.makeText(SettingList.this, "Currently This Video Not Avilable For Download- Please Contact Support Team", Toast.LENGTH_LONG).show();
					}
				}
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Builds a plain-text share message whose links carry the video id and URL in Base64, under
	 * shareBaseUrl from the API's share field. A fixed default base is used while that field is
	 * still empty.
	 */
	private void shareVideo() {
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		if (shareBaseUrl.isEmpty()) {
			shareBaseUrl = "http://tinyurl.com";
		}
		sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		// NO_WRAP keeps each value on one line inside the link. For example, "abc" becomes "YWJj".
		String siteId = Base64.encodeToString(videoId.getBytes(), Base64.NO_WRAP);
		String siteUrl = Base64.encodeToString(videoUrl.getBytes(), Base64.NO_WRAP);
		String subject = "Watch/Download Video On " + getResources().getString(R.string.app_browser);
		String body = " Click On -> " + shareBaseUrl + "/video/?app=app&id=" + siteId + "&u=" + siteUrl + "&t=" + videoTitle
				+ "  FREE\nWatch/Play Online or Download Video FREE\n\n if " + "Link Not Work Then Install " + getResources().getString(R.string.app_browser)
				+ " Application \n\n\n Click Here Get " + "Application - " + shareBaseUrl + "/app/?app=app&go=getit&id=" + siteId + "&u=" + siteUrl + "&t="
				+ videoTitle + "\n Watch Unlimited Video On App";

		sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		sendIntent.putExtra(Intent.EXTRA_TEXT, body);
		startActivity(Intent.createChooser(sendIntent, "Share Video!"));
	}

	/**
	 * Shows "Main Category(None)" followed by the first column of every BMCAT row. Picking a
	 * category stores the bookmark and increments that category's count.
	 */
	private void showBookmarkDialog() {
		if (videoId != null) {

			final String title;
			if (videoTitle != null)
				title = videoTitle;
			else
				title = "No Title....";
			// A new BookmarkManager is opened on each call and closed by the dismiss listener
			// below.
			bookmarkManager = new BookmarkManager(this);
			bookmarkManager.open();
			bookmarkCursor = bookmarkManager.queryAll();
			List<String> items = new ArrayList<String>();
			items.add("Main Category(None)");

			String query = "SELECT * FROM BMCAT";
			final Cursor categoryCursor = database.rawQuery(query, null);
			categoryCursor.getCount();
			while (categoryCursor.moveToNext()) {
				items.add(categoryCursor.getString(0));
			}

			final CharSequence[] categories = items.toArray(new String[items.size()]);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Select Bookmark Category For Add Video");
			builder.setItems(categories, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int item) {
					String category = categories[item].toString();
					if (category.equals("Main Category(None)"))
						bookmarkManager.addBookmark(title, videoId, videoDate, videoUrl, "video", null);
					else
						bookmarkManager.addBookmark(title, videoId, videoDate, videoUrl, "video", category);
					// Dialog item i maps to cursor row i-1, because item 0 is the added "None"
					// entry. moveToPosition(-1) returns false, so no count changes for it. For
					// example, item 2 updates row 1, and a count of "4" becomes "5".
					if (categoryCursor.moveToPosition(item - 1)) {
						int count = Integer.parseInt(categoryCursor.getString(1));
						count++;
						String update = "UPDATE BMCAT SET count=? WHERE cat=?";
						database.execSQL(update, new Object[] { String.valueOf(count), category });
					}
					Toast.makeText(SettingList.this, "Bookmark Added Category:" + category, Toast.LENGTH_SHORT).show();
				}
			});
			// The cursors and the bookmark database are used by the item click above, so they are
			// closed once the dialog is gone.
			builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					categoryCursor.close();
					bookmarkCursor.close();
					bookmarkManager.database.close();
				}
			});

			AlertDialog alert = builder.create();
			alert.show();
		} else
			Toast.makeText(SettingList.this, "Not Valid For Bookmark", Toast.LENGTH_SHORT).show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.my_radix_videoid, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The back, bookmark and share menu items run the same actions as the back key and the
		// on-screen buttons.
		switch (item.getItemId()) {
		case R.id.back:
			super.onBackPressed();
			return true;
		case R.id.bookmark:
			showBookmarkDialog();
			return true;
		case R.id.share:
			shareVideo();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}

	}

	/**
	 * GETs the openMode URL with an empty agent. On success the body is URL-encoded and sent as
	 * openParam, so "a b" becomes "a+b". On failure openParam is "error".
	 */
	public final void loadVideoInfo() {
		final Handler handler = new Handler() {

			@Override
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 1:
					requestVideo(videoId, "zero", true, "error", "true", "null");
					break;
				case 0:
				default:
					break;
				case 2:
					String body = (String) msg.obj;
					try {
						body = URLEncoder.encode(body, "utf-8");
					} catch (UnsupportedEncodingException e) {
					}
					requestVideo(videoId, "zero", true, body, "true", "null");

					break;
				}
			}
		};
		new HttpTask(handler).get(openMode, "");
	}

	/**
	 * Posts the request to the API and fills the screen from its JSON reply. tryMode "again" adds
	 * try to the query. onPrimaryHost false moves the request to the backup host. datax "true"
	 * lets the reply set playerUrl. dataText is sent Base64 encoded.
	 */
	public final void requestVideo(String vid, String tryMode, boolean onPrimaryHost, String openParam, final String datax, String dataText) {
		String encodedData = "";
		try {
			// If encoding fails, data is sent as an empty string.
			byte[] dataBytes = Base64Encoder.toBytes(dataText);
			encodedData = Base64.encodeToString(dataBytes, Base64.NO_WRAP);
		} catch (Exception e) {
		}
		String url;
		final String pageUrl;
		// The capacity of 2 is only a starting size; nine pairs follow.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

		nameValuePairs.add(new BasicNameValuePair("iop", "" + AppPrefs.getString(MainMapApp.getAppContext(), "iop", "")));
		nameValuePairs.add(new BasicNameValuePair("pk", "torrolor.face.downloader"));
		nameValuePairs.add(new BasicNameValuePair("info", "" + AppPrefs.getString(MainMapApp.getAppContext(), "info", "")));
		nameValuePairs.add(new BasicNameValuePair("data", encodedData));
		nameValuePairs.add(new BasicNameValuePair("va", "5"));
		nameValuePairs.add(new BasicNameValuePair("datax", datax));
		nameValuePairs.add(new BasicNameValuePair("id", vid));
		nameValuePairs.add(new BasicNameValuePair("ExtraPASS", "" + extraPass));
		nameValuePairs.add(new BasicNameValuePair("try", tryMode));

		// The id, open and datax values go both in the query string and in the POST body.
		if (tryMode.equals("again"))
			url = ApiConfig.apiUrl + "?va=1230&try=" + tryMode + "&des=html&id=" + vid
					+ "&open=" + openParam + "&datax=" + datax;
		else
			url = ApiConfig.apiUrl + "?va=1230&des=html&id=" + vid + "&open="
					+ openParam + "&datax=" + datax;

		// Only the host part is swapped, so the path and query stay the same on the backup host.
		pageUrl = onPrimaryHost ? url : url.replace(ApiConfig.primaryHost, ApiConfig.backupHost);
		
		String statusMsg = onPrimaryHost ? "Loading..." : "Loading...Wait";
		TextView statusView = (TextView) loadingDialog.findViewById(R.id.status);
		statusView.setText(statusMsg);
		// A first-attempt failure retries once on the backup host with retryToken. That retry
		// passes false, so a second failure shows a network toast instead of looping.
		final boolean isFirstAttempt = onPrimaryHost;
		Handler handler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 1:
					Exception error = (Exception) msg.obj;
					StringBuilder sb = new StringBuilder("ok rendo");
					sb.append(error.toString());
					if (isFirstAttempt) {
						loadingDialog.dismiss();

						// retry once against the backup host
						requestVideo(videoId, "zero", false, retryToken, "true", "null");
					} else {
						loadingDialog.dismiss();
						showToast("Intenet/Wifi Net Disconnected\nCheck Network Setting");
					}
					return;
				case 0:
				default:
					return;
				// If any required field is missing, the rest of this block is skipped. The
				// thumbnails, animations and playerUrl steps after it still run.
				case 2:
					loadingDialog.dismiss();
					String body = (String) msg.obj;
					try {
						JSONObject rx = new JSONObject(body);
						likeView.setText(rx.getString("like"));
						dislikeView.setText(rx.getString("dlike"));

						JSONArray results = rx.getJSONArray("result");
						boolean force = rx.getBoolean("force");

						// When force is true, result i is inserted at index i, ahead of rows
						// already present. For example, with "Try Again" at 0 and two results, the
						// results take 0 and 1 and "Try Again" moves to 2.
						if (force) {
							for (int indx = 0; indx < results.length(); indx++) {
								JSONObject data = results.getJSONObject(indx);
								qualityLabels.add(indx, data.getString("name"));
								qualityUrls.add(indx, data.getString("link"));
							}
						}

						JSONObject imgobj = rx.getJSONObject("img");
						thumbUrl1 = imgobj.getString("img");
						thumbUrl2 = imgobj.getString("img1");
						thumbUrl3 = imgobj.getString("img2");
						thumbUrl4 = imgobj.getString("img3");

						// des holds Base64 HTML. It is rendered with HtmlImageGetter for inline
						// images, and its links are made clickable.
						String des = rx.getString("des");
						byte[] data = android.util.Base64.decode(des.getBytes(),
								android.util.Base64.NO_WRAP);
						String s = new String(data);
						final Html.ImageGetter imgGetter = new HtmlImageGetter(
								descriptionView, SettingList.this);
						descriptionView.setText(Html.fromHtml(s, imgGetter, null));
						descriptionView.setLinksClickable(true);
						descriptionView.setMovementMethod(LinkMovementMethod.getInstance());

						String subc = rx.getString("subch");
						subscribeData = subc;
						String des2 = rx.getString("des2");
						data = android.util.Base64.decode(des2.getBytes(),
								android.util.Base64.NO_WRAP);
						s = new String(data);
						description2View.setText(Html.fromHtml(s));
						description2View.setLinksClickable(true);
						description2View.setMovementMethod(LinkMovementMethod
								.getInstance());

						// Colours are applied only when the value starts with '#'. Other values
						// leave the default look.
						String backColor = rx.getString("backcolor");
						if (backColor.startsWith("#"))
							videoLayout.setBackgroundColor(Color
									.parseColor(backColor));

						String toolColor = rx.getString("toolcolor");
						if (toolColor.startsWith("#"))
							actionBar.setBackgroundDrawable(new ColorDrawable(
									Color.parseColor(toolColor)));

						String widget = rx.getString("widget");
						if (widget.equals("true"))
							widgetPlayButton.setVisibility(View.VISIBLE);
						rx.getString("native").equals("true");

						String banner = rx.getString("banner");
						// A banner needs both the API's banner flag and the "adunit" preference.
						// It is added at the bottom of the sls layout.
						if (banner.equals("true")) {
							if (AppPrefs.getBoolean(appContext, "adunit", false)) {
								final AdView adView = new AdView(SettingList.this);
								adView.setAdUnitId(AppPrefs
										.getString(appContext, "bnxer"));
								adView.setAdSize(AdSize.BANNER);
								RelativeLayout bannerParent = (RelativeLayout) findViewById(R.id.sls);
								RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
										RelativeLayout.LayoutParams.MATCH_PARENT,
										RelativeLayout.LayoutParams.WRAP_CONTENT);
								params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
								bannerParent.addView(adView, params);

								AdRequest adRequest = new AdRequest.Builder()
										.build();
								adView.loadAd(adRequest);
							}
						}

						shareBaseUrl = rx.getString("share");
						SettingList.this.screenMode = rx.getString("screen");
					} catch (JSONException e) {
						// The parse error is shown only when the "wmsg" preference holds this
						// exact value. Otherwise it is silent.
						if (AppPrefs.getString(appContext, "wmsg", "o").equals("tilu")) {
							showToast(e.toString());
						}
					}
					// A reply without a like field, or one that is not JSON, closes the screen
					// through onBackPressed after a toast.
					try {
						JSONObject jobj = new JSONObject(body);
						jobj.getString("like");
					} catch (JSONException e) {
						StringBuilder sb3 = new StringBuilder("ok rendo");
						sb3.append(e.toString());
						showToast("Intenet/Wifi Net Slow Or Not Work.... Try Again");
						SettingList.this.onBackPressed();
					}

					// playerUrl is taken from the reply only when datax is "true". A missing
					// player key sets it to null, which disables the play button.
					try {
						JSONObject jobj = new JSONObject(body);
						if (datax.equals("true")) {
							playerUrl = jobj.getString("player");
						}
					} catch (JSONException e) {
						playerUrl = null;
					}

					// Each thumbnail loads in its own ImageLoadTask, so the images appear in
					// whatever order they finish.
					new ImageLoadTask(thumbnail2).execute(new String[] { thumbUrl2 });
					new ImageLoadTask(thumbnail3).execute(new String[] { thumbUrl3 });
					new ImageLoadTask(thumbnail4).execute(new String[] { thumbUrl4 });
					new ImageLoadTask(thumbnail1).execute(new String[] { thumbUrl1 });

					// Animations start right away, while the thumbnails may still be loading.
					animateView(titleView, AnimationType.ZoomInUp);
					animateView(thumbnail1, AnimationType.SlideInLeft);
					animateView(thumbnail2, AnimationType.FlipInX);
					animateView(thumbnail3, AnimationType.FlipInX);
					animateView(thumbnail4, AnimationType.FlipInX);
					animateView(playButton, AnimationType.RollIn);
					animateView(findViewById(R.id.subcribz), AnimationType.Flash);

					return;
				}

			}
		};

		// Reapplied on each request, because a retry may follow a dismissed dialog.
		loadingDialog.setCancelable(true);
		loadingDialog.setCanceledOnTouchOutside(false);
		((MainMapApp) getApplication()).trackEvent(SettingList.this, "Stream", "SettingVideoList",pageUrl);
		// The reply goes to the handler above, with code 1 for failure and code 2 for the body.
		new HttpTask(handler).post(pageUrl, nameValuePairs, "");
	}

	public void showToast(String message) {
		Toast.makeText(SettingList.this, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Exceptions are swallowed, so a failed animation never interrupts the response handling that
	 * calls it.
	 */
	public static void animateView(View view, AnimationType type) {
		try {
			ViewAnimation.newBuilder(type).attachView(view);
		} catch (Exception e) {
		}
		return;
	}

	/**
	 * canAutoPlay is cleared before anything can throw, so this runs at most once. Each resolver
	 * format inserts a URL and label at index, and a "Try Again" pair follows the last one. For
	 * example, index 0 with two formats fills 0 and 1 and puts "Try Again" at 2.
	 */
	private void buildPlayerPayload(int index) throws JSONException {
		JSONObject json = new JSONObject();
		JSONArray results = new JSONArray();
		JSONArray player = new JSONArray();
		canAutoPlay = false;
		for (VideoInfo video : VideoService.videoFormats.values()) {
			qualityUrls.add(index, video.title + video.author);
			qualityLabels.add(index, video.thumbnail);
			try {
				JSONObject data = new JSONObject();
				data.put("name", video.mimeType);
				data.put("link", video.title);
				player.put(data);
			} catch (Exception cr) {
			}
			index++;
		}
		qualityUrls.add(index, "Try Again");
		qualityLabels.add(index, "Try Again1");
		JSONObject videoEntry = new JSONObject();
		videoEntry.put("player", player);
		videoEntry.put("type", "video");
		videoEntry.put("name", "Video1");
		results.put(videoEntry);
		json.put("result", results);
		// The payload has the shape {"result":[{"player":[{name,
		// link}...],"type":"video","name":"Video1"}]}, stored Base64 encoded as playerUrl.
		playerUrl = Base64.encodeToString(json.toString().getBytes(), Base64.NO_WRAP);

	}

	/**
	 * Uses the application context, so the message still shows while this activity is finishing.
	 */
	public void showMessage(String message) {

		Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();

	}
}
