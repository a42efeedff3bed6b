/*
 * Dialog button listener that takes no action on click; the roundZone it is built with is kept in
 * zone and never read.
 */
package torrolor.face.downloader;

import android.content.DialogInterface;

final class AddCategoryCancelListener
  implements DialogInterface.OnClickListener
{
  final roundZone zone;

  AddCategoryCancelListener(roundZone zone)
  {
    this.zone = zone;
  }

  /**
   * Empty handler; a standard dialog button still dismisses the dialog afterwards.
   */
  public final void onClick(DialogInterface dialog, int which)
  {
  }
}
