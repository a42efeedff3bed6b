/*
 * Dialog button listener that adds the typed text as a new category row in table BMCAT of zone's
 * database, then confirms it with a message.
 */
package torrolor.face.downloader;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteException;
import android.widget.EditText;

final class AddCategoryListener
  implements DialogInterface.OnClickListener
{
  final roundZone zone;
  /**
   * The text is read on each click, so the name saved is whatever the field holds when the button
   * is pressed.
   */
  final EditText catInput;

  AddCategoryListener(roundZone zone, EditText catInput)
  {
    this.zone = zone;
    this.catInput = catInput;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
    String category = this.catInput.getText().toString();
    try
    {
      // The name is bound as a parameter, so quotes in it cannot break the SQL; the second column
      // is always '0'.
      this.zone.myDB.execSQL("INSERT INTO BMCAT VALUES(?,'0');", new Object[] { category });
      this.zone.showMessage("Successfully Added Category:, " + category + "!");
      // On SQLiteException no message is shown and the dialog still closes.
      return;
    }
    catch (SQLiteException e)
    {
    }
  }
}
