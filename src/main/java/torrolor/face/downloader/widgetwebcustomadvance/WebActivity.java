/*
 * Hosts one web view that opens a bundled asset page. It shows loading progress in a dialog and
 * puts the page title in the action bar subtitle in green. Page errors go to a bundled error page
 * that gets the code, message and URL as query parameters. Download requests open a dialog with
 * two routes: the app's own launcher, or the system DownloadManager through startDownload.
 * Lifecycle and back events are passed to the view, and onDestroy detaches and destroys it.
 */
package torrolor.face.downloader.widgetwebcustomadvance;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import torrolor.face.downloader.R;
import torrolor.face.downloader.main.DownloadStarter;
import torrolor.face.downloader.main.DownloadUtils;
import torrolor.face.downloader.main.DownloadLink;
import torrolor.face.downloader.mobile.AppPrefs;
import torrolor.face.downloader.mobile.download.DownloadLauncher;
import torrolor.face.downloader.mobile.download.DownloadPaths;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class WebActivity extends Activity implements AdvancedWebView.WebViewListener{
	private AdvancedWebView webView;
	ProgressDialog progressDialog;
	Context context;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webapp2_customwebvi_activity);
		progressDialog = new ProgressDialog(this);
		context = this;
		getActionBar().setTitle("WebApp Beta Version");
		webView = (AdvancedWebView)findViewById(R.id.webview);
		AppPrefs.putString(context, "avplang",null);
		// Registers this activity for the view's load, error and download callbacks, which are the
		// WebViewListener methods below.
		webView.setListener(this, this);
		webView.setupView();
		webView.setupSettings(webView.getSettings());
		webView.setupGlobal();
		webView.finishSetup();
			
			webView.setWebViewClient(new WebViewClient(){
	    		 
					@Override
					public void onPageFinished(WebView view, String url) {
						 Toast.makeText(WebActivity.this, "Finished loading", Toast.LENGTH_SHORT).show();
					}
				});
			
				webView.setWebChromeClient(new WebChromeClient()
				{
					@Override
					@SuppressWarnings("deprecation")
					public void onReceivedTitle(WebView view, String title)
					{
						super.onReceivedTitle(view, title);
						// The page title is put into font markup and rendered through
						// Html.fromHtml.
						getActionBar().setSubtitle(Html.fromHtml("<font color='#00FF00'>" + title + " </font>"));
					}
				});
			
			webView.addHttpHeader("X-Requested-With", "");
			webView.loadUrl("file:///android_asset/jsonhtml.html?ux=");
			
	}
	
	 @Override
	    @SuppressLint("NewApi")
	    protected void onResume() {
	            super.onResume();
	            webView.onResume();
	    }

	    @Override
	    @SuppressLint("NewApi")
	    protected void onPause() {
	            webView.onPause();
	            super.onPause();
	    }
	 
	@Override
	protected void onDestroy() {
		
        AdvancedWebView webView=this.webView;
   		// If the view has no parent, the cast call throws and is ignored, so destroy still runs.
   		try {
            ((ViewGroup) webView.getParent()).removeView(webView);
        } catch (Exception e) {
        }
   		 try {
             webView.removeAllViews();
         } catch (Exception ex) {
         }
       
   		// Destroy comes after detaching and before super.onDestroy.
   		webView.destroy();
		super.onDestroy();
	} 
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		  webView.onActivityResult(requestCode, resultCode, intent);
	}
	
	@Override
	public void onBackPressed() {
		// The activity only goes back through super when the view's onBackPressed returns true;
		// false means the press is consumed.
		if (!webView.onBackPressed())return;
		super.onBackPressed();
	}

	@Override
	public void onLoadStarted() {}

	@Override
	public void onLoadFinished() {
    	// Closes the dialog that onLoadProgress shows again on each progress update.
    	progressDialog.dismiss();
	}

	@Override
	public void onLoadProgress(int progress) {
		 // Runs on every progress callback: the dialog is restyled and shown again with the new
		 // percentage, e.g. "Loading:40 %".
		 progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
         progressDialog.setTitle("Progress Request");
         progressDialog.setMessage("Loading:"+progress+" %");
         progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFD4D9D0")));
         progressDialog.setIndeterminate(false);
         progressDialog.show();
		
	}

	@Override
	public void onPageError(int code, String message, String uri) {

		AlertDialog.Builder alert = new AlertDialog.Builder(WebActivity.this);
        alert.setMessage(message).setPositiveButton(R.string.ok, null);
        alert.setTitle("Error");
        alert.show();
		
        String url = "";      
          try {
              // The message and the failing URL are encoded, so the page reads each field whole.
              // If encoding fails, url stays empty.
              message = URLEncoder.encode(message, "UTF-8");
              url = URLEncoder.encode(uri, "UTF-8");
          }catch (UnsupportedEncodingException ignore) {  }
           
          // Replaces the current page with the bundled error page; e.g. code 404 gives
          // ?code=404&error=...&url=....
          webView.loadUrl("file:///android_asset/xmlerr.html?code=" + code +"&error=" + message + "&url=" + url);
          Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
		
	}
	
	@Override
	public void onUrlRequested(String url) {
		
	}

	@Override
	public void onDownloadRequested(final String url, final String mimetype,
			String content, final String useragent) {

		// Takes the text after the last slash and cuts it at the first ?, # or &; e.g. a path
		// ending /f/a.zip?x=1#t gives a.zip. With no slash the whole URL is used.
		String filename = url.substring(
		url.lastIndexOf('/') + 1).split("\\?")[0].split("#")[0].split("&")[0];
		
		// A name ending in .apk opens no dialog, so the request is dropped.
		if(filename.endsWith(".apk"))
			{}
			else{
		AlertDialog.Builder builder = new AlertDialog.Builder(WebActivity.this);
		// Null when fileNameOnly rejects the result, e.g. a name ending in a slash.
		final String contentName = fileNameOnly(DownloadUtils.getFileName(content));
		builder.setTitle(R.string.dselect);
		builder.setMessage("Choose Download Manager"+
							"\n" + "For Downloading Content :" + mimetype);
		builder.setCancelable(false).setPositiveButton(R.string.avpdm,
			new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The positive button passes the URL, target folder and content name to the app's
				// own launcher; the user agent and mimetype are not passed.
				DownloadLauncher.download(url,DownloadPaths.downloadDir,contentName);
				Toast.makeText(WebActivity.this, R.string.d_start, Toast.LENGTH_SHORT).show();
				new DownloadStarter(WebActivity.this).start();

			}
		})
		.setNegativeButton(R.string.x86_dmz_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		})
		.setNeutralButton(R.string.anddm, new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				
			
				// The system route names the file after the URL's last path segment unless a
				// content name was found.
				String name = Uri.parse(url).getLastPathSegment();
				new DownloadStarter(WebActivity.this).start();			
				
				
					if (contentName != null) {
						name = contentName;
					}
					startDownload(WebActivity.this, url, useragent,    mimetype, name);

	           }
        });

	builder.create().show();
	}
	
	}


	/**
	 * Sends a URL to the system DownloadManager and saves the file in the public Downloads folder
	 * under the given name, reduced to its last path part. It returns early, without enqueueing or
	 * notifying, when the name is unusable, the link cannot be parsed, or the request rejects the
	 * URI. The request carries the web view's cookies for the URL and the given user agent.
	 */
	public static void startDownload(final Activity activity, String url,
			final String userAgent, final String mimetype, String filename) {
		
		filename = fileNameOnly(filename);
		if (filename == null)
			return;
		
		DownloadLink dl = null;
		try {
			// Any exception while parsing or rewriting the link ends the method silently.
			dl = new DownloadLink(url);
			String path = dl.path;
			final char left_brack = "[".toCharArray()[0];
			final char right_brack = "]".toCharArray()[0];
			final char line = "|".toCharArray()[0];
			char[] charArray = path.toCharArray();

			// On vérifie la présence d'un problème
			boolean problem = false;

			for (char c : charArray) {
				if ((c == left_brack) || (c == right_brack) || (c == line)) {
					problem = true;
					break;
				}

			}

			// On corrige le problème
			if (problem == true) {
				final StringBuilder builder = new StringBuilder("");
				for (char c : charArray) {
					// Each of [ ] | becomes % plus the lowercase hex of its code, e.g. /a[1]|b
					// gives /a%5b1%5d%7cb.
					if ((c == left_brack) || (c == right_brack) || (c == line))
						builder.append('%').append(
								Integer.toHexString(c));
					else
						builder.append(c);
				}
				path = builder.toString();

			}
			dl.path = path;

		} catch (final Exception e) {
			return;
		}

		String downloadUrl = dl.toString();

		final Uri uri = Uri.parse(downloadUrl);

		DownloadManager.Request request = null;
		try {
			// The system request throws IllegalArgumentException for URIs it does not accept, such
			// as non-HTTP schemes, and that ends the method.
			request =  new DownloadManager.Request(uri);
		} catch (final IllegalArgumentException e) {
			return;
		}
		request.setTitle(filename);
		request.setMimeType(mimetype);
		request.setDestinationInExternalPublicDir(
				Environment.DIRECTORY_DOWNLOADS, filename);
		request.allowScanningByMediaScanner();
		request.setDescription(dl.description);
		// Cookies are read for the original URL, not the rewritten one.
		request.addRequestHeader("cookie", CookieManager.getInstance()
				.getCookie(url));
		request.addRequestHeader("NEXTONE", "true");
		request.addRequestHeader("User-Agent", userAgent);
		// The notification shows while downloading and stays after completion.
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		// The request is enqueued with or without a mimetype; only an empty URL skips it.
		if (TextUtils.isEmpty(downloadUrl)) {
			return;
		} else {
			final DownloadManager manager = (DownloadManager) activity
					.getSystemService(Context.DOWNLOAD_SERVICE);

			final DownloadManager.Request r = request;
			// enqueue runs on a new thread, and the notification below does not wait for it.
			new Thread("Browser download") {
				@Override
				public void run() {
					manager.enqueue(r);
				}
			}.start();
		}

		DownloadUtils.notifyDownloadStarted(activity);
	}

	private static String fileNameOnly(String name) {
		if (name == null)
			return null;
		// Keeps only the part after the last / or \, e.g. dir\sub/a.txt gives a.txt.
		String base = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
		// Rejects names that end with a separator or are only . or ..; callers treat null as no
		// usable name.
		if (base.length() == 0 || base.equals(".") || base.equals(".."))
			return null;
		return base;
	}
}
