/*
 * Dialog button listener that closes the dialog and sends the user to the system screen for
 * choosing a Wi-Fi network, started from zone.
 */
package torrolor.face.downloader;

import android.content.DialogInterface;
import android.content.Intent;

final class NoInternetWifiListener
  implements DialogInterface.OnClickListener
{
  final roundZone zone;

  NoInternetWifiListener(roundZone zone)
  {
    this.zone = zone;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
    // The dialog is cancelled before the system Wi-Fi picker screen opens.
    dialog.cancel();
    this.zone.startActivity(new Intent("android.net.wifi.PICK_WIFI_NETWORK"));
  }
}
