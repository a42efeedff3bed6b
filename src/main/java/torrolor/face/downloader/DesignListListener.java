/*
 * Chooser option that closes the design chooser, brings the button back and saves the list choice
 * in app preferences.
 */
package torrolor.face.downloader;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import torrolor.face.downloader.mobile.AppPrefs;

final class DesignListListener
  implements View.OnClickListener
{
  final roundZone zone;
  final LinearLayout designChooser;
  final Button listDesingTwo;

  DesignListListener(roundZone zone, LinearLayout designChooser, Button listDesingTwo)
  {
    this.zone = zone;
    this.designChooser = designChooser;
    this.listDesingTwo = listDesingTwo;
  }

  public final void onClick(View view)
  {
    // Undoes what DesignButtonListener did, chooser GONE and button VISIBLE; only the stored value
    // differs from DesignCardsListener.
    this.designChooser.setVisibility(View.GONE);
    this.listDesingTwo.setVisibility(View.VISIBLE);
    // Stores the string "0" under "desing_row"; DesignCardsListener stores "1" under the same key.
    AppPrefs.putString(roundZone.appContext, "desing_row", "0");
  }
}
