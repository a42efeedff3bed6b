/*
 * Chrome client that mirrors each page title into zone's action bar subtitle.
 */
package torrolor.face.downloader;

import android.text.Html;
import android.text.Spanned;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class HomePageChromeClient extends WebChromeClient
{
  final roundZone zone;

  HomePageChromeClient(roundZone zone)
  {
    this.zone = zone;
  }

  public final void onReceivedTitle(WebView view, String title)
  {
    // The base call runs first; a null title would show as the text null, because string
    // concatenation renders null that way.
    super.onReceivedTitle(view, title);
    // Each new page title becomes a green action-bar subtitle; the trailing space sits inside the
    // font tag.
    Spanned subtitle = Html.fromHtml("<font color='#00FF00'>" + title + " </font>");
    this.zone.getSupportActionBar().setSubtitle(subtitle);
  }
}
