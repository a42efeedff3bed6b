/*
 * Click handler that opens the design chooser and hides the button that opened it;
 * DesignCardsListener and DesignListListener reverse both views.
 */
package torrolor.face.downloader;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

final class DesignButtonListener
  implements View.OnClickListener
{
  /**
   * Stored and never read.
   */
  final roundZone zone;
  final LinearLayout designChooser;
  final Button listDesingTwo;

  DesignButtonListener(roundZone zone, LinearLayout designChooser, Button listDesingTwo)
  {
    this.zone = zone;
    this.designChooser = designChooser;
    this.listDesingTwo = listDesingTwo;
  }

  /**
   * Shows the layout and hides the button; unlike the other two handlers, it saves nothing under
   * "desing_row".
   */
  public final void onClick(View view)
  {
    // Both views switch between VISIBLE and GONE, so the button's space is freed while the chooser
    // is open.
    this.designChooser.setVisibility(View.VISIBLE);
    this.listDesingTwo.setVisibility(View.GONE);
  }
}
