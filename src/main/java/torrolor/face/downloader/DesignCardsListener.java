/*
 * Chooser option that closes the design chooser, shows the button again and saves the cards choice
 * in app preferences.
 */
package torrolor.face.downloader;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import torrolor.face.downloader.mobile.AppPrefs;

final class DesignCardsListener
  implements View.OnClickListener
{
  final roundZone zone;
  final LinearLayout designChooser;
  final Button listDesingTwo;

  DesignCardsListener(roundZone zone, LinearLayout designChooser, Button listDesingTwo)
  {
    this.zone = zone;
    this.designChooser = designChooser;
    this.listDesingTwo = listDesingTwo;
  }

  public final void onClick(View view)
  {
    // Hides the chooser and restores the button exactly as DesignListListener does, so both
    // choices leave the screen alike.
    this.designChooser.setVisibility(View.GONE);
    this.listDesingTwo.setVisibility(View.VISIBLE);
    // Stores the string "1" under "desing_row"; DesignListListener stores "0" under the same key.
    AppPrefs.putString(roundZone.appContext, "desing_row", "1");
  }
}
