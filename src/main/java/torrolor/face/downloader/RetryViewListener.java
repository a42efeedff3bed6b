package torrolor.face.downloader;

import android.view.View;

final class RetryViewListener
  implements View.OnClickListener
{
  final roundZone this$0;

  RetryViewListener(roundZone zone)
  {
    this.this$0 = zone;
  }

  public final void onClick(View view)
  {
    // Reruns with the saved retryInput, false and an empty string, then hides the retry view.
    roundZone.access$2800(this.this$0, this.this$0.retryInput, false, "");
    this.this$0.showMessage("Start Retry Service");
    this.this$0.retryView.setVisibility(8);
  }
}
