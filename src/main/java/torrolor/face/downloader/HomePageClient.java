/*
 * WebView client whose only change is a short toast on zone each time a page load finishes.
 */
package torrolor.face.downloader;

import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

final class HomePageClient extends WebViewClient
{
  /**
   * Used as the Context for the toast.
   */
  final roundZone zone;

  HomePageClient(roundZone zone)
  {
    this.zone = zone;
  }

  public final void onPageFinished(WebView view, String url)
  {
    // Duration 0 is Toast.LENGTH_SHORT; it fires for every page the WebView finishes loading.
    Toast.makeText(this.zone, "Finished loading", Toast.LENGTH_SHORT).show();
  }
}
