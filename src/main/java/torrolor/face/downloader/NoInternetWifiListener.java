package torrolor.face.downloader;

import android.content.DialogInterface;
import android.content.Intent;

final class NoInternetWifiListener
  implements DialogInterface.OnClickListener
{
  final roundZone this$0;

  NoInternetWifiListener(roundZone zone)
  {
    this.this$0 = zone;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
    // The dialog is cancelled before the system Wi-Fi picker screen opens.
    dialog.cancel();
    this.this$0.startActivity(new Intent("android.net.wifi.PICK_WIFI_NETWORK"));
  }
}
