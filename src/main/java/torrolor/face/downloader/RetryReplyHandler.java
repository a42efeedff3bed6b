/*
 * Handler that receives status messages for one HttpTask request and, once it ends, closes zone's
 * progress dialog and passes the reply to roundZone.handleReply.
 */
package torrolor.face.downloader;

import android.os.Handler;
import android.os.Message;

import torrolor.face.downloader.mobile.net.HttpTask;

final class RetryReplyHandler extends Handler
{
  final roundZone zone;
  final String requestText;
  final boolean showOptions;

  /**
   * The no-argument Handler constructor ties it to the looper of the creating thread, so
   * handleMessage runs there.
   */
  RetryReplyHandler(roundZone zone, String text)
  {
    this.zone = zone;
    this.requestText = text;
    this.showOptions = true;
  }

  // 1 reports a result without text, 2 carries the result text.
  public final void handleMessage(Message message)
  {
    switch (message.what)
    {
    // Code 0 and unknown codes leave the progress dialog open.
    case HttpTask.STARTED:
      return;
    case HttpTask.FAILED:
    {
      // Closed before handleReply runs, so the dialog is gone whatever handleReply does next.
      this.zone.progressDialog.dismiss();
      // The literal text "null" is sent, not a null reference.
      roundZone.handleReply(this.zone, this.requestText, this.showOptions, "null");
      break;
    }
    case HttpTask.DONE:
    {
      // Code 2 requires message.obj to be a String, or the cast throws.
      String reply = (String)message.obj;
      this.zone.progressDialog.dismiss();
      roundZone.handleReply(this.zone, this.requestText, this.showOptions, reply);
      return;
    }
    default:
      break;
    }
  }
}
