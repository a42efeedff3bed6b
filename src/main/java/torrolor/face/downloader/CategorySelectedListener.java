/*
 * Switches four image buttons between two visible pairs as the spinner's selection moves, using
 * only the position; zone is stored and never read.
 */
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
    // Android also calls onItemSelected for the spinner's first selection when it is laid out, so
    // the buttons are set without a user tap; position 2, for example, shows the first and second
    // buttons.
    if (position == 0)
    {
      // GONE rather than INVISIBLE, so the hidden pair takes no layout space.
      this.firstButton.setVisibility(View.GONE);
      this.secondButton.setVisibility(View.GONE);
      this.thirdButton.setVisibility(View.VISIBLE);
      this.fourthButton.setVisibility(View.VISIBLE);
      return;
    }
    this.thirdButton.setVisibility(View.GONE);
    this.fourthButton.setVisibility(View.GONE);
    this.firstButton.setVisibility(View.VISIBLE);
    this.secondButton.setVisibility(View.VISIBLE);
  }

  /**
   * Clearing the selection leaves the buttons as they are.
   */
  public final void onNothingSelected(AdapterView<?> parent)
  {
  }
}
