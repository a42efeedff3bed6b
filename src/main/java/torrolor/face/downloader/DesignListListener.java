package torrolor.face.downloader;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import torrolor.face.downloader.mobile.AppPrefs;

final class DesignListListener
  implements View.OnClickListener
{
  final roundZone zone;
  final LinearLayout listDesingOne;
  final Button listDesingTwo;

  DesignListListener(roundZone zone, LinearLayout listDesingOne, Button listDesingTwo)
  {
    this.zone = zone;
    this.listDesingOne = listDesingOne;
    this.listDesingTwo = listDesingTwo;
  }

  public final void onClick(View view)
  {
    this.listDesingOne.setVisibility(8);
    this.listDesingTwo.setVisibility(0);
    // Stores the string "0" under "desing_row"; DesignCardsListener stores "1" under the same key.
    AppPrefs.putString(roundZone.appContext, "desing_row", "0");
  }
}
