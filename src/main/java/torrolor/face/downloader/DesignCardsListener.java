package torrolor.face.downloader;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import torrolor.face.downloader.mobile.AppPrefs;

final class DesignCardsListener
  implements View.OnClickListener
{
  final roundZone zone;
  final LinearLayout listDesingOne;
  final Button listDesingTwo;

  DesignCardsListener(roundZone zone, LinearLayout listDesingOne, Button listDesingTwo)
  {
    this.zone = zone;
    this.listDesingOne = listDesingOne;
    this.listDesingTwo = listDesingTwo;
  }

  public final void onClick(View view)
  {
    this.listDesingOne.setVisibility(8);
    this.listDesingTwo.setVisibility(0);
    // Stores the string "1" under "desing_row"; DesignListListener stores "0" under the same key.
    AppPrefs.putString(roundZone.appContext, "desing_row", "1");
  }
}
