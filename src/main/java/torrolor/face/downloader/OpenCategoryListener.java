/*
 * Button handler forwarding the spinner's selected row id to roundZone.runCategoryAction, then
 * dismissing the dialog that hosts the spinner.
 */
package torrolor.face.downloader;

import android.app.Dialog;
import android.view.View;
import android.widget.Spinner;

final class OpenCategoryListener
  implements View.OnClickListener
{
  final roundZone zone;
  final Spinner spinner;
  final Dialog dialog;

  OpenCategoryListener(roundZone zone, Spinner spinner, Dialog dialog)
  {
    this.zone = zone;
    this.spinner = spinner;
    this.dialog = dialog;
  }

  public final void onClick(View view)
  {
    // INVALID_ROW_ID, Long.MIN_VALUE, comes back when nothing is selected; its int cast is 0.
    long selectedId = this.spinner.getSelectedItemId();
    // Same as the other spinner handlers but with code 1; the long id is truncated to int.
    roundZone.runCategoryAction(this.zone, 1, (int)selectedId);
    this.dialog.dismiss();
  }
}
