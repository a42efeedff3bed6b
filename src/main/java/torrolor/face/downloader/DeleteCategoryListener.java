/*
 * Button handler that hands the spinner's current row id to roundZone.runCategoryAction and closes
 * the dialog afterwards.
 */
package torrolor.face.downloader;

import android.app.Dialog;
import android.view.View;
import android.widget.Spinner;

final class DeleteCategoryListener
  implements View.OnClickListener
{
  final roundZone zone;
  final Spinner spinner;
  final Dialog dialog;

  DeleteCategoryListener(roundZone zone, Spinner spinner, Dialog dialog)
  {
    this.zone = zone;
    this.spinner = spinner;
    this.dialog = dialog;
  }

  public final void onClick(View view)
  {
    // An empty spinner gives AdapterView.INVALID_ROW_ID, Long.MIN_VALUE, and casting that to int
    // yields 0.
    long selectedId = this.spinner.getSelectedItemId();
    // Passes fixed code 9 and the selected row id narrowed from long to int, then closes the
    // dialog.
    roundZone.runCategoryAction(this.zone, 9, (int)selectedId);
    this.dialog.dismiss();
  }
}
