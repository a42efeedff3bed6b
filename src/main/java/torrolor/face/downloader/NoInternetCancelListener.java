/*
 * Dialog button listener that cancels the dialog it belongs to; its zone field is stored and never
 * read.
 */
package torrolor.face.downloader;

import android.content.DialogInterface;

final class NoInternetCancelListener
  implements DialogInterface.OnClickListener
{
  final roundZone zone;

  NoInternetCancelListener(roundZone zone)
  {
    this.zone = zone;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
    // Cancel rather than dismiss, so any cancel listener on the dialog also runs.
    dialog.cancel();
  }
}
