/*
 * Button handler that sends the spinner's selected row id to roundZone.runCategoryAction and then
 * closes the dialog.
 */
package torrolor.face.downloader;

import android.app.Dialog;
import android.view.View;
import android.widget.Spinner;

final class OpenUncategorizedListener
  implements View.OnClickListener
{
  final roundZone zone;
  final Spinner spinner;
  final Dialog dialog;

  OpenUncategorizedListener(roundZone zone, Spinner spinner, Dialog dialog)
  {
    this.zone = zone;
    this.spinner = spinner;
    this.dialog = dialog;
  }

  public final void onClick(View view)
  {
    // Without a selection this is AdapterView.INVALID_ROW_ID, Long.MIN_VALUE, whose int cast is 0.
    long selectedId = this.spinner.getSelectedItemId();
    // Code 3 with the selected row id, cast from long to int; the dialog closes after the call.
    roundZone.runCategoryAction(this.zone, 3, (int)selectedId);
    this.dialog.dismiss();
  }
}
