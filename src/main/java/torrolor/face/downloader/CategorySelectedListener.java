package torrolor.face.downloader;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;

/**
 * Spinner listener that keeps exactly one of two button pairs visible.
 */
final class CategorySelectedListener
  implements AdapterView.OnItemSelectedListener
{
  final roundZone zone;
  final ImageButton firstButton;
  final ImageButton secondButton;
  final ImageButton thirdButton;
  final ImageButton fourthButton;

  CategorySelectedListener(roundZone zone, ImageButton firstButton, ImageButton secondButton, ImageButton thirdButton, ImageButton fourthButton)
  {
    this.zone = zone;
    this.firstButton = firstButton;
    this.secondButton = secondButton;
    this.thirdButton = thirdButton;
    this.fourthButton = fourthButton;
  }

  // The first entry shows the third and fourth buttons, any other entry the first and second.
  public final void onItemSelected(AdapterView<?> parent, View view, int position, long id)
  {
    if (position == 0)
    {
      // 8 is View.GONE and 0 is View.VISIBLE, so hidden buttons take no layout space.
      this.firstButton.setVisibility(8);
      this.secondButton.setVisibility(8);
      this.thirdButton.setVisibility(0);
      this.fourthButton.setVisibility(0);
      return;
    }
    this.thirdButton.setVisibility(8);
    this.fourthButton.setVisibility(8);
    this.firstButton.setVisibility(0);
    this.secondButton.setVisibility(0);
  }

  /**
   * Clearing the selection leaves the buttons as they are.
   */
  public final void onNothingSelected(AdapterView<?> parent)
  {
  }
}
