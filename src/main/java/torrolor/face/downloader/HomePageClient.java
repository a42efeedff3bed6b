package torrolor.face.downloader;

import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

final class HomePageClient extends WebViewClient
{
  final roundZone this$0;

  HomePageClient(roundZone zone)
  {
    this.this$0 = zone;
  }

  public final void onPageFinished(WebView view, String url)
  {
    // Duration 0 is Toast.LENGTH_SHORT; it fires for every page the WebView finishes loading.
    Toast.makeText(this.this$0, "Finished loading", 0).show();
  }
}
