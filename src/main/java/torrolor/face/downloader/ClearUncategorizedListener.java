/*
 * Button handler that passes the spinner's selected row id to roundZone.runCategoryAction and then
 * closes the dialog holding the button.
 */
package torrolor.face.downloader;

import android.app.Dialog;
import android.view.View;
import android.widget.Spinner;

final class ClearUncategorizedListener
  implements View.OnClickListener
{
  final roundZone zone;
  final Spinner spinner;
  final Dialog dialog;

  ClearUncategorizedListener(roundZone zone, Spinner spinner, Dialog dialog)
  {
    this.zone = zone;
    this.spinner = spinner;
    this.dialog = dialog;
  }

  public final void onClick(View view)
  {
    // With nothing selected the id is AdapterView.INVALID_ROW_ID, Long.MIN_VALUE, which the int
    // cast turns into 0.
    long selectedId = this.spinner.getSelectedItemId();
    // Code 4 with the selected row id, cast from long to int; the dialog closes after the call.
    roundZone.runCategoryAction(this.zone, 4, (int)selectedId);
    this.dialog.dismiss();
  }
}
