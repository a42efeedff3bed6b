/*
 * Retry button handler: replays the saved retryInput through roundZone.handleReply, shows a notice
 * and hides the retry view.
 */
package torrolor.face.downloader;

import android.view.View;

final class RetryViewListener
  implements View.OnClickListener
{
  /**
   * The source of retryInput, the message and retryView on each click.
   */
  final roundZone zone;

  RetryViewListener(roundZone zone)
  {
    this.zone = zone;
  }

  public final void onClick(View view)
  {
    // Reruns with the saved retryInput, false and an empty string, then hides the retry view.
    roundZone.handleReply(this.zone, this.zone.retryInput, false, "");
    this.zone.showMessage("Start Retry Service");
    this.zone.retryView.setVisibility(View.GONE);
  }
}
